/*
 * Keeps the app's settings and its battery records in one local SQLite file managed through
 * SQLiteOpenHelper. onCreate builds a one-row STATIC_VALUE_TABLE, with one column per setting, and
 * setStaticValue fills it with defaults. onCreate also builds four history tables: sampled
 * readings, charging sessions, discharging sessions and a rolling live log. The constructor lets
 * the helper create or upgrade the file, then opens its own handle, mDatabase, and every read and
 * write below goes through that handle. The get and update pairs each read or write one named
 * column of the settings row, and booleans are stored as the text "true" or "false". After
 * setIsService, writes are queued on one background thread in call order; before it, update writes
 * run on the caller's thread, and the methods that always use the executor rely on setIsService
 * having run first.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.BatteryManager;
import android.provider.BaseColumns;

import androidx.annotation.NonNull;

import bralarix.smartcharging.batterysaver.batterydoctor.charginghistory.model.BatteryHistoryItem;
import bralarix.smartcharging.batterysaver.batterydoctor.charginghistory.model.BatteryUseHistoryItem;
import bralarix.smartcharging.batterysaver.batterydoctor.utils.Constants;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Each instance owns its own mDatabase handle and, after setIsService, its own executor, so queued
 * writes are ordered only within one instance and not across instances.
 */
public class AppDataBase extends SQLiteOpenHelper {
    /**
     * Used both by the helper's constructor call and by the direct openDatabase path built in the
     * constructor, so both handles point at the same file.
     */
    private final static String DATABASE_NAME = "battery_max_v_1.db";
    /**
     * Raising this makes the helper call onUpgrade on the next open. onUpgrade drops and rebuilds
     * only STATIC_VALUE_TABLE, which returns every setting to its setStaticValue default while the
     * history tables keep their rows.
     */
    private final static int DATABASE_VERSION = 1;
    /**
     * Second handle, opened in the constructor; every query, insert, update and delete in this
     * class uses it rather than the helper's own connection. Stays null if the constructor's try
     * block failed.
     */
    private SQLiteDatabase mDatabase;

    /**
     * Single background thread created only by setIsService; its tasks run one at a time in
     * submission order, so queued writes never overlap one another.
     */
    private ExecutorService executor;
    /**
     * Picks between running the update methods on executor (true) or directly on the caller's
     * thread (false); only setIsService sets it, and nothing clears it.
     */
    private boolean isService = false;

    private final String TAG = "BM_AppDataBase";


    /**
     * The order of steps matters here: the helper must create or upgrade the file before the
     * direct open can find it with its tables. Any exception in these steps is swallowed and
     * leaves mDatabase null.
     */
    public AppDataBase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        try {
            // Built from the app's data directory plus databases/, the default location where
            // SQLiteOpenHelper keeps a database given by plain name.
            String DB_PATH = context.getApplicationInfo().dataDir + "/databases/";
            // The result is discarded; the call is made so the helper creates the file and runs
            // onCreate, or onUpgrade on a version change. Without it, on a fresh install the next
            // line would try to open a file that does not exist yet, because its flags do not
            // include CREATE_IF_NECESSARY.
            getReadableDatabase();
            // NO_LOCALIZED_COLLATORS opens the file read-write without setting up the locale
            // collator; this handle is separate from the one the helper returned above.
            mDatabase = SQLiteDatabase.openDatabase(DB_PATH + DATABASE_NAME, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        } catch (Exception e) {
        }

    }

    /**
     * Maps a sampled history item onto BATTERY_HISTORY_TABLE columns. _id is left out, so an
     * insert gets a fresh id and an update keeps the row's existing id. Both branches of
     * updateBatteryHistory and updateBatteryHistoryNow share this mapping.
     */
    @NonNull
    private static ContentValues getContentValues(BatteryHistoryItem batteryHistoryItem) {
        ContentValues insertValues = new ContentValues();
        insertValues.put("COLUMN_BATTERY_DAY", batteryHistoryItem.historyDay);
        insertValues.put("COLUMN_BATTERY_HISTORY_TIME", batteryHistoryItem.historyTime);
        insertValues.put("COLUMN_BATTERY_HISTORY_PERCENT", batteryHistoryItem.historyPercent);
        insertValues.put("COLUMN_BATTERY_HISTORY_TEMP", batteryHistoryItem.historyTemp);
        insertValues.put("COLUMN_BATTERY_HISTORY_VOLT", batteryHistoryItem.historyVolt);
        insertValues.put("COLUMN_BATTERY_HISTORY_CURRENT", batteryHistoryItem.historyCurrent);
        insertValues.put("COLUMN_RAM_HISTORY_PERCENT", batteryHistoryItem.historyMemory);
        insertValues.put("COLUMN_BATTERY_HISTORY_TAG", batteryHistoryItem.historyTag);
        return insertValues;
    }

    /**
     * Runs when the helper first creates the file, and again from onUpgrade. The settings table is
     * a single wide row. Each setting is its own column, named exactly as the key that callers
     * pass to the get and update methods. Adding a setting therefore means adding a column here
     * and a starting value in setStaticValue.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Created without IF NOT EXISTS; this is the only table onUpgrade drops first, so a second
        // run of onCreate does not collide here.
        db.execSQL("create table STATIC_VALUE_TABLE("
                + BaseColumns._ID + " integer primary key autoincrement,"
                + "KEY_STATIC_VALUE_FLOAT_1 float,"
                + "KEY_STATIC_VALUE_FLOAT_2 float,"
                + "KEY_STATIC_VALUE_FLOAT_3 float,"
                + "KEY_STATIC_VALUE_FLOAT_4 float,"
                + "KEY_STATIC_VALUE_FLOAT_5 float,"
                + "KEY_STATIC_VALUE_STRING_1 String,"
                + "KEY_STATIC_VALUE_STRING_2 String,"
                + "KEY_STATIC_VALUE_STRING_3 String,"
                + "KEY_STATIC_VALUE_STRING_4 String,"
                + "KEY_STATIC_VALUE_STRING_5 String,"
                + "KEY_STATIC_VALUE_BOOLEAN_1 String,"
                + "KEY_STATIC_VALUE_BOOLEAN_2 String,"
                + "KEY_STATIC_VALUE_BOOLEAN_3 String,"
                + "KEY_STATIC_VALUE_BOOLEAN_4 String,"
                + "KEY_STATIC_VALUE_BOOLEAN_5 String,"

                //MAIN ACTIVITY
                + "KEY_SHOW_ADS_DIALOG String,"
                + "KEY_IS_SHOWED_CHARGING_TIP String,"
                + "KEY_REQUEST_OVERLAY_DO_NOT_ASK_AGAIN String,"
                + "KEY_IS_SHOWED_NEW_FEATURE String,"

                //BATTERY HISTORY
                + "BATTERY_HISTORY_FIRST_TIME String,"
                + "BATTERY_HISTORY_LAST_UPDATE_TIME float,"

                + "KEY_HISTORY_LAST_CHARGING_MODE String,"
                + "KEY_HISTORY_CURRENT_CHARGING_MODE String,"
                + "KEY_HISTORY_TIME_REALLY_FULL long,"
                + "KEY_HISTORY_CHARGING_TIME_START long,"

                + "KEY_CAN_UPDATE_CPU_INFO String,"
                + "KEY_CAN_UPDATE_RAM_INFO String,"

                + "KEY_SKIP_NEW_FEATURE_1 String,"
                + "KEY_SKIP_NEW_FEATURE_2 String,"
                + "KEY_CHECK_NEW_FEATURE String,"

                + "KEY_STATUS_NORMAL float,"
                + "KEY_STATUS_HEALTHY float,"
                + "KEY_STATUS_OVER float,"
                + "KEY_IS_REALLY_FULL String,"
                + "KEY_HISTORY_LEVEL_START_CHARGE integer,"
                + "KEY_HISTORY_LAST_LEVEL_START_CHARGE integer,"
                + "KEY_HISTORY_DURATION long,"
                + "KEY_HISTORY_DURATION_FULL_CHARGE long,"
                + "KEY_IS_CHARGING String,"
                + "KEY_HISTORY_LEVEL_END_CHARGE integer,"
                + "KEY_HISTORY_CHARGING_TIME_END long,"
                + "KEY_HISTORY_TIME_OVERCHARGED float,"
                + "KEY_HISTORY_LAST_CHARGING_STATUS integer,"
                + "KEY_LAST_TIME_SCREEN_OFF long,"
                + "KEY_TOTAL_TIME_SCREEN_OFF long,"
                + "KEY_TOTAL_TIME_IDLE_MODE long,"
                + "KEY_TOTAL_LEVEL_IDLE_MODE integer,"
                + "KEY_TOTAL_CAPACITY_IDLE_MODE long,"
                + "KEY_START_TIME_IDLE_MODE long,"
                + "KEY_START_LEVEL_IDLE_MODE integer,"
                + "KEY_START_CAPACITY_IDLE_MODE long,"
                + "KEY_HISTORY_CAPACITY_END_CHARGE long,"
                + "KEY_TOTAL_CAPACITY_USED_SCREEN_OFF long,"
                + "KEY_LAST_CAPACITY_SCREEN_OFF long,"
                + "KEY_TOTAL_LEVEL_USED_SCREEN_OFF integer,"
                + "KEY_LAST_LEVEL_SCREEN_OFF integer,"
                + "KEY_HISTORY_CAPACITY_START_CHARGE long,"

                //ANTI THEFT
                + "COLUMN_ANTI_THEFT_ENABLE String,"
                + "COLUMN_ANTI_THEFT_PASS String,"
                + "COLUMN_ANTI_THEFT_UNLOCK_ALERTS_RUNNING String,"
                + "COLUMN_ANTI_THEFT_ALERTS_RUNNING String,"
                + "COLUMN_ANTI_THEFT_ALWAYS String,"
                + "COLUMN_ANTI_THEFT_FINGERPRINT_UNLOCK String,"
                + "COLUMN_ANTI_THEFT_SETTING_TIME_OUT integer,"
                + "COLUMN_ANTI_THEFT_CURRENT_TIME_OUT integer,"
                + "COLUMN_ANTI_THEFT_SETTING_VOLUME integer,"
                + "COLUMN_ANTI_THEFT_SETTING_VIBRATE String,"
                + "COLUMN_ANTI_THEFT_SETTING_FLASH String,"


                //FULL CHARGE REMINDER
                + "KEY_FULL_CHARGING_REMINDER_ENABLE String, "
                + "KEY_FULL_REMINDER_VIBRATION String,"
                + "KEY_FULL_REMINDER_SNOOZE String,"
                + "KEY_FULL_REMINDER_SOUND String,"
                + "KEY_FULL_REMINDER_ALARM_SOUND String,"
                + "KEY_FULL_REMINDER_ALARM_SOUND_PATH String,"
                + "KEY_FULL_CHARGING_REMINDED String,"
                + "KEY_FULL_REMINDER_VOLUME float,"
                + "KEY_BATTERY_FULL_REMIND_LEVEL float,"



                //BATTERY ALARM
                + "KEY_BATTERY_LOW_ALARM_ENABLE String, "
                + "KEY_BATTERY_LOW_NOTIFIED String, "
                + "KEY_BATTERY_LOW_SOUND String, "
                + "KEY_BATTERY_LOW_ALARM_SOUND String, "
                + "KEY_BATTERY_LOW_ALARM_SOUND_PATH String, "
                + "KEY_BATTERY_LOW_ALARM_VOLUME float,"
                + "KEY_BATTERY_LOW_LEVEL float,"
                + "KEY_BATTERY_TEMP_ALARM_ENABLE String, "
                + "KEY_BATTERY_TEMP_NOTIFIED String, "
                + "KEY_BATTERY_TEMP_SOUND String, "

                + "KEY_BATTERY_TEMP_ALARM_SOUND String, "
                + "KEY_BATTERY_TEMP_ALARM_SOUND_PATH String, "
                + "KEY_BATTERY_TEMP_ALARM_VOLUME float,"
                + "KEY_BATTERY_TEMP_LEVEL float,"
                + "KEY_BATTERY_PLUGGED_TYPE float,"

                //BATTERY PLUG STATE
                + "KEY_BATTERY_PLUGIN_ENABLE String, "
                + "KEY_BATTERY_PLUGIN_SOUND String, "
                + "KEY_BATTERY_PLUGIN_SOUND_PATH String, "
                + "KEY_BATTERY_PLUGIN_SOUND_VOLUME float,"

                + "KEY_BATTERY_UNPLUG_ENABLE String, "
                + "KEY_BATTERY_UNPLUG_SOUND String, "
                + "KEY_BATTERY_UNPLUG_SOUND_PATH String, "
                + "KEY_BATTERY_UNPLUG_SOUND_VOLUME float,"

                + "COLUMN_ANTI_THEFT_ALARM_SOUND String,"
                + "COLUMN_ANTI_THEFT_ALARM_SOUND_PATH String,"


                //CHARGING SETTING
                + "KEY_CHARGING_SETTING_ENABLE_WIFI String,"
                + "KEY_CHARGING_SETTING_ENABLE_BLUETOOTH String,"
                + "KEY_CHARGING_SETTING_ENABLE_SYNC String,"
                + "KEY_CHARGING_SETTING_BRIGHTNESS_VALUE float,"
                + "KEY_CHARGING_SETTING_TIME_OUT_VALUE float,"
                + "KEY_CHARGING_SETTING_ENABLE_HAPTIC String,"
                + "KEY_CHARGING_SETTING_SOUND_MODE float,"

                //LANGUAGE
                + "KEY_LANGUAGE_LOCATION String,"
                + "KEY_LANGUAGE_LOCATION_DEFAULT String,"
                + "KEY_SHOWED_LANGUAGE_FIRST String,"

                + "KEY_SYSTEM_FONT String,"

                //SETTING
                + "KEY_CHECK_OPPOSITE_VALUE String,"
                + "KEY_MICRO_AMPE_UNIT String,"
                + "KEY_CHARGING_MONITOR_ENABLE String,"
                + "KEY_CHARGING_MONITOR_STARTED String,"
                + "KEY_MEMORY_HIGH_NOTIFY_SHOWED String,"

                + "KEY_SHOW_CHARGING_HISTORY_ENABLE String,"

                + "KEY_SHOW_RATE_DIALOG String,"
                + "KEY_TEMP_UNIT_C String"
                + ")");

        // Sampled readings grouped by COLUMN_BATTERY_DAY. getBatteryHistoryByDay and
        // deleteBatteryHistoryDay select by day, and updateBatteryHistoryNow rewrites rows by
        // COLUMN_BATTERY_HISTORY_TAG. IF NOT EXISTS lets onUpgrade run onCreate again while this
        // table and its rows stay in place.
        db.execSQL("create table if not exists BATTERY_HISTORY_TABLE("
                + BaseColumns._ID + " integer primary key autoincrement,"
                + "COLUMN_BATTERY_DAY integer,"
                + "COLUMN_BATTERY_HISTORY_TIME float,"
                + "COLUMN_BATTERY_HISTORY_PERCENT integer,"
                + "COLUMN_BATTERY_HISTORY_TEMP float,"
                + "COLUMN_BATTERY_HISTORY_VOLT float,"
                + "COLUMN_BATTERY_HISTORY_CURRENT long,"
                + "COLUMN_RAM_HISTORY_PERCENT long,"
                + "COLUMN_BATTERY_HISTORY_TAG integer)");


        // One row per charging session, written by insertChargingHistory and read back by
        // getAllChargingHistory; the column names here must match the keys used in both of those
        // methods.
        db.execSQL("create table if not exists CHARGING_HISTORY_TABLE("
                + BaseColumns._ID + " integer primary key autoincrement,"
                + "COLUMN_CHARGING_HISTORY_MODE integer,"
                + "COLUMN_CHARGING_HISTORY_STATUS integer,"
                + "COLUMN_CHARGING_HISTORY_LEVEL_START integer,"
                + "COLUMN_CHARGING_HISTORY_LEVEL_END integer,"
                + "COLUMN_CHARGING_HISTORY_DURATION long,"
                + "COLUMN_CHARGING_HISTORY_DURATION_FULL_CHARGE long,"
                + "COLUMN_CHARGING_HISTORY_DURATION_OVER long,"
                + "COLUMN_CHARGING_HISTORY_TIME_START long,"
                + "COLUMN_CHARGING_HISTORY_TIME_SCREEN_OFF long,"
                + "COLUMN_CHARGING_HISTORY_LEVEL_CHARGED_SCREEN_OFF integer,"
                + "COLUMN_CHARGING_HISTORY_CAPACITY_CHARGED_SCREEN_OFF long,"
                + "COLUMN_CHARGING_HISTORY_CAPACITY_TOTAL long)");


        // One row per discharging session, written by insertDischargingHistory and read back by
        // getAllDischargingHistory using the same column names.
        db.execSQL("create table if not exists DISCHARGING_HISTORY_TABLE("
                + BaseColumns._ID + " integer primary key autoincrement,"
                + "COLUMN_DISCHARGING_TIME_START long,"
                + "COLUMN_DISCHARGING_TOTAL_TIME long,"
                + "COLUMN_DISCHARGING_TIME_SCREEN_OFF long,"
                + "COLUMN_DISCHARGING_LEVEL_START integer,"
                + "COLUMN_DISCHARGING_LEVEL_END integer,"
                + "COLUMN_DISCHARGING_LEVEL_USED_SCREEN_OFF integer,"
                + "COLUMN_DISCHARGING_CAPACITY_USED_SCREEN_OFF long,"
                + "COLUMN_DISCHARGING_CAPACITY_TOTAL long,"
                + "COLUMN_DISCHARGING_IDLE_TIME_TOTAL long,"
                + "COLUMN_DISCHARGING_IDLE_LEVEL_TOTAL integer,"
                + "COLUMN_DISCHARGING_IDLE_CAPACITY_TOTAL long)");


        // Rolling log of live readings: insertBatteryHistory keeps it at no more than 2000 rows
        // once full, and deleteAllLiveBatteryHistory empties it.
        db.execSQL("create table if not exists LIVE_HISTORY_TABLE("
                + BaseColumns._ID + " integer primary key autoincrement,"
                + "COLUMN_LIVE_HISTORY_TEMP float,"
                + "COLUMN_LIVE_HISTORY_VOLT float,"
                + "COLUMN_LIVE_HISTORY_CURRENT long,"
                + "COLUMN_LIVE_HISTORY_CURRENT_AVG long,"
                + "COLUMN_LIVE_TIME long)");

        // Inserts the single settings row as soon as its table exists. Every update method targets
        // _id 1, which is the id this first insert receives in a newly created table.
        setStaticValue(db);

    }

    /**
     * Only the settings table is dropped here. The history tables survive because onCreate creates
     * them with IF NOT EXISTS, so edits to their definitions in onCreate do not reach files that
     * already contain those tables.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //Drop table if exist
        db.execSQL("DROP TABLE IF EXISTS STATIC_VALUE_TABLE");
        onCreate(db);
    }

    /**
     * After this call, the update methods hand their work to a new single-thread executor and
     * return at once. insertBatteryHistory, insertChargingHistory, insertDischargingHistory and
     * deleteAllLiveBatteryHistory always use executor, so they rely on this having been called on
     * the same instance.
     */
    public void setIsService() {
        executor = Executors.newSingleThreadExecutor();
        isService = true;
    }

    /**
     * Builds the single defaults row. Booleans are the text "true" or "false", in the form that
     * updateBooleanValue writes and getBooleanValue reads. A column added to onCreate without a
     * put here would start as SQL NULL: getStringValue returns null for it and getBooleanValue
     * reads it as false.
     */
    private void setStaticValue(SQLiteDatabase db) {
        ContentValues insertValues = new ContentValues();
        insertValues.put("KEY_STATIC_VALUE_FLOAT_1", 0);
        insertValues.put("KEY_STATIC_VALUE_FLOAT_2", 0);
        insertValues.put("KEY_STATIC_VALUE_FLOAT_3", 0);
        insertValues.put("KEY_STATIC_VALUE_FLOAT_4", 0);
        insertValues.put("KEY_STATIC_VALUE_FLOAT_5", 0);
        // These hold the four-letter text "NULL", not SQL NULL, so getStringValue returns that
        // text for them.
        insertValues.put("KEY_STATIC_VALUE_STRING_1", "NULL");
        insertValues.put("KEY_STATIC_VALUE_STRING_2", "NULL");
        insertValues.put("KEY_STATIC_VALUE_STRING_3", "NULL");
        insertValues.put("KEY_STATIC_VALUE_STRING_4", "NULL");
        insertValues.put("KEY_STATIC_VALUE_STRING_5", "NULL");
        // Generic boolean slots: the first three start true and the last two start false.
        insertValues.put("KEY_STATIC_VALUE_BOOLEAN_1", "true");
        insertValues.put("KEY_STATIC_VALUE_BOOLEAN_2", "true");
        insertValues.put("KEY_STATIC_VALUE_BOOLEAN_3", "true");
        insertValues.put("KEY_STATIC_VALUE_BOOLEAN_4", "false");
        insertValues.put("KEY_STATIC_VALUE_BOOLEAN_5", "false");

        insertValues.put("KEY_CHARGING_MONITOR_ENABLE", "false");
        insertValues.put("KEY_CHARGING_MONITOR_STARTED", "false");
        insertValues.put("KEY_MEMORY_HIGH_NOTIFY_SHOWED", "false");
        insertValues.put("KEY_SHOW_CHARGING_HISTORY_ENABLE", "false");

        insertValues.put("KEY_TEMP_UNIT_C", "true");

        insertValues.put("KEY_SHOW_RATE_DIALOG", "false");

        // "NA" is stored as ordinary text, so getStringValue returns "NA" until a real value is
        // written.
        insertValues.put("KEY_LANGUAGE_LOCATION_DEFAULT", "NA");
        insertValues.put("KEY_LANGUAGE_LOCATION", "NA");
        insertValues.put("KEY_SHOWED_LANGUAGE_FIRST", "false");
        insertValues.put("KEY_SYSTEM_FONT", "false");
        insertValues.put("KEY_CHECK_OPPOSITE_VALUE", "false");

        insertValues.put("KEY_STATUS_HEALTHY", 0);
        insertValues.put("KEY_STATUS_NORMAL", 0);
        insertValues.put("KEY_STATUS_OVER", 0);
        insertValues.put("KEY_IS_SHOWED_CHARGING_TIP", "false");
        insertValues.put("KEY_REQUEST_OVERLAY_DO_NOT_ASK_AGAIN", "false");
        insertValues.put("KEY_SHOW_ADS_DIALOG", "false");
        insertValues.put("KEY_IS_SHOWED_NEW_FEATURE", "false");
        insertValues.put("KEY_CAN_UPDATE_CPU_INFO", "true");
        insertValues.put("KEY_CAN_UPDATE_RAM_INFO", "true");


        insertValues.put("KEY_SKIP_NEW_FEATURE_1", "false");
        insertValues.put("KEY_SKIP_NEW_FEATURE_2", "false");
        insertValues.put("KEY_CHECK_NEW_FEATURE", "false");


        insertValues.put("BATTERY_HISTORY_FIRST_TIME", "true");
        // Written as a float to match the float type declared for this column; getFloatValue reads
        // it back as 0.0f.
        insertValues.put("BATTERY_HISTORY_LAST_UPDATE_TIME", 0.0F);

        insertValues.put("KEY_IS_REALLY_FULL", "false");
        insertValues.put("KEY_IS_CHARGING", "false");
        insertValues.put("KEY_HISTORY_LAST_CHARGING_MODE", "NA");
        insertValues.put("KEY_HISTORY_CURRENT_CHARGING_MODE", "NA");
        insertValues.put("KEY_HISTORY_CHARGING_TIME_START", 0);
        insertValues.put("KEY_HISTORY_TIME_REALLY_FULL", 0);
        // Start levels begin at -1 while the other counters begin at 0. getIntValue also returns
        // -1 when a key is missing or the read fails, so a caller cannot tell those cases apart by
        // the value alone.
        insertValues.put("KEY_HISTORY_LEVEL_START_CHARGE", -1);
        insertValues.put("KEY_HISTORY_LAST_LEVEL_START_CHARGE", -1);
        insertValues.put("KEY_HISTORY_DURATION", 0);
        insertValues.put("KEY_HISTORY_DURATION_FULL_CHARGE", 0);
        insertValues.put("KEY_HISTORY_LEVEL_END_CHARGE", 0);
        insertValues.put("KEY_HISTORY_CHARGING_TIME_END", 0);
        insertValues.put("KEY_HISTORY_TIME_OVERCHARGED", 0);
        // The stored number is BatteryManager's discharging status code, so getIntValue on this
        // key yields a BatteryManager status value.
        insertValues.put("KEY_HISTORY_LAST_CHARGING_STATUS",
                BatteryManager.BATTERY_STATUS_DISCHARGING);

        insertValues.put("KEY_LAST_TIME_SCREEN_OFF", 0);
        insertValues.put("KEY_TOTAL_TIME_SCREEN_OFF", 0);
        insertValues.put("KEY_TOTAL_TIME_IDLE_MODE", 0);
        insertValues.put("KEY_TOTAL_LEVEL_IDLE_MODE", 0);
        insertValues.put("KEY_TOTAL_CAPACITY_IDLE_MODE", 0);
        insertValues.put("KEY_START_TIME_IDLE_MODE", 0);
        insertValues.put("KEY_START_LEVEL_IDLE_MODE", 0);
        insertValues.put("KEY_START_CAPACITY_IDLE_MODE", 0);
        insertValues.put("KEY_TOTAL_LEVEL_USED_SCREEN_OFF", 0);
        insertValues.put("KEY_LAST_LEVEL_SCREEN_OFF", 0);

        insertValues.put("KEY_HISTORY_CAPACITY_START_CHARGE", 0);
        insertValues.put("KEY_HISTORY_CAPACITY_END_CHARGE", 0);
        insertValues.put("KEY_TOTAL_CAPACITY_USED_SCREEN_OFF", 0);
        insertValues.put("KEY_LAST_CAPACITY_SCREEN_OFF", 0);



        insertValues.put("COLUMN_ANTI_THEFT_ENABLE", "false");
        insertValues.put("COLUMN_ANTI_THEFT_PASS", "pass_1234");
        insertValues.put("COLUMN_ANTI_THEFT_ALWAYS", "false");
        insertValues.put("COLUMN_ANTI_THEFT_FINGERPRINT_UNLOCK", "false");
        insertValues.put("COLUMN_ANTI_THEFT_SETTING_TIME_OUT", 8);
        insertValues.put("COLUMN_ANTI_THEFT_SETTING_VOLUME", 80);
        insertValues.put("COLUMN_ANTI_THEFT_SETTING_VIBRATE", "true");
        insertValues.put("COLUMN_ANTI_THEFT_SETTING_FLASH", "true");
        insertValues.put("COLUMN_ANTI_THEFT_ALERTS_RUNNING", "false");
        insertValues.put("COLUMN_ANTI_THEFT_UNLOCK_ALERTS_RUNNING", "false");
        insertValues.put("COLUMN_ANTI_THEFT_CURRENT_TIME_OUT", 0);

        // FULL CHARGE REMINDER
        insertValues.put("KEY_FULL_CHARGING_REMINDER_ENABLE", "true");
        insertValues.put("KEY_FULL_CHARGING_REMINDED", "false");
        insertValues.put("KEY_FULL_REMINDER_VIBRATION", "true");
        insertValues.put("KEY_FULL_REMINDER_SNOOZE", "true");
        insertValues.put("KEY_FULL_REMINDER_SOUND", "true");
        // Each sound is stored as a display name and a separate file name ending in .ogg. They
        // live in two columns and are written by separate updateStringValue calls, so changing one
        // leaves the other as it was.
        insertValues.put("KEY_FULL_REMINDER_ALARM_SOUND", "Oringz");
        insertValues.put("KEY_FULL_REMINDER_ALARM_SOUND_PATH", "oringz.ogg");
        // Volumes and levels are given as ints but land in columns declared float; getFloatValue
        // returns them as floats, e.g. 100 reads back as 100.0f.
        insertValues.put("KEY_FULL_REMINDER_VOLUME", 100);
        insertValues.put("KEY_BATTERY_FULL_REMIND_LEVEL", 100);

        //BATTERY LOW NOTIFY
        insertValues.put("KEY_BATTERY_LOW_ALARM_ENABLE", "true");
        insertValues.put("KEY_BATTERY_LOW_NOTIFIED", "false");
        insertValues.put("KEY_BATTERY_LOW_SOUND", "true");
        insertValues.put("KEY_BATTERY_LOW_ALARM_SOUND", "Power Low");
        insertValues.put("KEY_BATTERY_LOW_ALARM_SOUND_PATH", "power-low.ogg");
        insertValues.put("KEY_BATTERY_LOW_ALARM_VOLUME", 60);
        insertValues.put("KEY_BATTERY_LOW_LEVEL", 20);


        //BATTERY PLUG STATE
        insertValues.put("KEY_BATTERY_PLUGGED_TYPE", 0);
        insertValues.put("KEY_BATTERY_PLUGIN_ENABLE", "false");
        insertValues.put("KEY_BATTERY_PLUGIN_SOUND", "Battery Plugin");
        insertValues.put("KEY_BATTERY_PLUGIN_SOUND_PATH", "battery-plugin.ogg");
        insertValues.put("KEY_BATTERY_PLUGIN_SOUND_VOLUME", 100);


        insertValues.put("KEY_BATTERY_UNPLUG_ENABLE", "false");
        insertValues.put("KEY_BATTERY_UNPLUG_SOUND", "Battery Unplug");
        insertValues.put("KEY_BATTERY_UNPLUG_SOUND_PATH", "battery-unplug.ogg");
        insertValues.put("KEY_BATTERY_UNPLUG_SOUND_VOLUME", 80);

        //BATTERY TEMP NOTIFY
        insertValues.put("KEY_BATTERY_TEMP_ALARM_ENABLE", "true");
        insertValues.put("KEY_BATTERY_TEMP_NOTIFIED", "false");
        insertValues.put("KEY_BATTERY_TEMP_SOUND", "true");
        insertValues.put("KEY_BATTERY_TEMP_ALARM_SOUND", "Beep Warning");
        insertValues.put("KEY_BATTERY_TEMP_ALARM_SOUND_PATH", "beep-warning.ogg");
        insertValues.put("KEY_BATTERY_TEMP_ALARM_VOLUME", 80);
        insertValues.put("KEY_BATTERY_TEMP_LEVEL", 40);
        insertValues.put("COLUMN_ANTI_THEFT_ALARM_SOUND", "Police");
        insertValues.put("COLUMN_ANTI_THEFT_ALARM_SOUND_PATH", "police.ogg");


        //CHARGING SETTING
        insertValues.put("KEY_CHARGING_SETTING_ENABLE_WIFI", "true");
        insertValues.put("KEY_CHARGING_SETTING_ENABLE_BLUETOOTH", "false");
        insertValues.put("KEY_CHARGING_SETTING_ENABLE_SYNC", "true");
        insertValues.put("KEY_CHARGING_SETTING_BRIGHTNESS_VALUE", 1000);
        insertValues.put("KEY_CHARGING_SETTING_TIME_OUT_VALUE", 15);
        insertValues.put("KEY_CHARGING_SETTING_ENABLE_HAPTIC", "false");
        insertValues.put("KEY_CHARGING_SETTING_SOUND_MODE", 0);

        //SETTING
        insertValues.put("KEY_MICRO_AMPE_UNIT", "false");


        // The returned row id is ignored. If this insert fails, the settings table stays empty:
        // every getter then gives its fallback (-1, "" or false), and every update matches no row.
        db.insert("STATIC_VALUE_TABLE", null, insertValues);
    }


    /**
     * Appends a sampled reading as a new row. With isService set, the insert is queued on executor
     * and this method returns before it runs; otherwise it runs on the calling thread. In both
     * cases failures are swallowed and the new row id is not reported.
     */
    @SuppressLint("StaticFieldLeak")
    public void updateBatteryHistory(BatteryHistoryItem batteryHistoryItem) {
        if (isService) {
            executor.execute(() -> {
                try {
                    // The values are built inside the task, so the item's fields are read when the
                    // task runs, not when it is queued; any change made to the same object in
                    // between is what gets stored.
                    ContentValues insertValues = getContentValues(batteryHistoryItem);
                    mDatabase.insert("BATTERY_HISTORY_TABLE", null, insertValues);
                } catch (Exception e) {
                }
            });
        } else {
            // Synchronous branch: the caller waits until SQLite has finished the insert.
            try {
                ContentValues insertValues = getContentValues(batteryHistoryItem);
                mDatabase.insert("BATTERY_HISTORY_TABLE", null, insertValues);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Overwrites, rather than inserts, every BATTERY_HISTORY_TABLE row whose tag equals
     * Constants.BATTERY_END, across all days; when no row has that tag, nothing changes. The new
     * values include the item's own tag and day, so writing a tag other than BATTERY_END moves the
     * row out of this method's reach.
     */
    @SuppressLint("StaticFieldLeak")
    public void updateBatteryHistoryNow(BatteryHistoryItem batteryHistoryItem) {
        if (isService) {
            executor.execute(() -> {
                try {
                    ContentValues insertValues = getContentValues(batteryHistoryItem);
                    // The constant is turned into text by string concatenation; SQLite applies the
                    // integer column's affinity to the bound argument, so the text matches rows
                    // that store the same number.
                    mDatabase.update("BATTERY_HISTORY_TABLE", insertValues, "COLUMN_BATTERY_HISTORY_TAG=?",
                            new String[]{"" + Constants.BATTERY_END});
                } catch (Exception e) {
                }
            });
        } else {
            try {
                ContentValues insertValues = getContentValues(batteryHistoryItem);
                mDatabase.update("BATTERY_HISTORY_TABLE", insertValues, "COLUMN_BATTERY_HISTORY_TAG=?",
                        new String[]{"" + Constants.BATTERY_END});
            } catch (Exception e) {
            }
        }
    }

    /**
     * Empties the live log on executor whatever isService says, so setIsService must have run
     * first. The call returns before the delete runs, and any insertBatteryHistory queued after it
     * runs after the delete.
     */
    public void deleteAllLiveBatteryHistory() {
        executor.execute(() -> {
            try {
                mDatabase.delete("LIVE_HISTORY_TABLE", null, null);
            } catch (Exception e) {
            }
        });
    }


    /**
     * Removes every sampled row for one day value. It runs on the caller's thread even when
     * isService is set, so it is not ordered with writes still waiting on executor.
     */
    public void deleteBatteryHistoryDay(int day) {
        try {
            mDatabase.delete("BATTERY_HISTORY_TABLE", "COLUMN_BATTERY_DAY=?",
                    new String[]{"" + day});
        } catch (Exception e) {
        }
    }

    /**
     * Returns that day's rows in the order the cursor gives them, each copied into a new
     * BatteryHistoryItem; a day with no rows gives an empty list, never null.
     */
    public ArrayList<BatteryHistoryItem> getBatteryHistoryByDay(int day) {
        ArrayList<BatteryHistoryItem> listHistoryItems = new ArrayList<>();
        Cursor cursor = null;
        try {
            // The day is bound as text, e.g. 3 becomes "3". COLUMN_BATTERY_DAY has integer
            // affinity, so SQLite converts the argument and matches rows stored as 3.
            cursor = mDatabase.query("BATTERY_HISTORY_TABLE", null, "COLUMN_BATTERY_DAY=?",
                    new String[]{"" + day}, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {

                    BatteryHistoryItem historyItem = new BatteryHistoryItem();

                    // Each column index is checked for -1 before it is read, so a column missing
                    // from the table leaves that field at the item's default instead of throwing.
                    int columnId = cursor.getColumnIndex(BaseColumns._ID);
                    if (columnId >= 0) {
                        historyItem.id = cursor.getInt(columnId);
                    }

                    int columnIndexDay = cursor.getColumnIndex("COLUMN_BATTERY_DAY");
                    if (columnIndexDay >= 0) {
                        historyItem.historyDay = cursor.getInt(columnIndexDay);
                    }
                    int columnIndexBatteryHistoryTime = cursor.getColumnIndex("COLUMN_BATTERY_HISTORY_TIME");
                    if (columnIndexBatteryHistoryTime >= 0) {
                        historyItem.historyTime = cursor.getFloat(columnIndexBatteryHistoryTime);
                    }
                    int columnIndexBatteryHistoryPercent = cursor.getColumnIndex("COLUMN_BATTERY_HISTORY_PERCENT");
                    if (columnIndexBatteryHistoryPercent >= 0) {
                        historyItem.historyPercent = cursor.getInt(columnIndexBatteryHistoryPercent);
                    }

                    int columnIndexBatteryHistoryTemp = cursor.getColumnIndex("COLUMN_BATTERY_HISTORY_TEMP");
                    if (columnIndexBatteryHistoryTemp >= 0) {
                        historyItem.historyTemp = cursor.getFloat(columnIndexBatteryHistoryTemp);
                    }
                    int columnIndexBatteryHistoryVolt = cursor.getColumnIndex("COLUMN_BATTERY_HISTORY_VOLT");
                    if (columnIndexBatteryHistoryVolt >= 0) {
                        historyItem.historyVolt = cursor.getFloat(columnIndexBatteryHistoryVolt);
                    }

                    int columnIndexBatteryHistoryCurrent = cursor.getColumnIndex("COLUMN_BATTERY_HISTORY_CURRENT");
                    if (columnIndexBatteryHistoryCurrent >= 0) {
                        historyItem.historyCurrent = cursor.getLong(columnIndexBatteryHistoryCurrent);
                    }
                    int columnIndexHistoryMemory = cursor.getColumnIndex("COLUMN_RAM_HISTORY_PERCENT");
                    if (columnIndexHistoryMemory >= 0) {
                        historyItem.historyMemory = cursor.getLong(columnIndexHistoryMemory);
                    }
                    int columnIndexBatteryHistoryTag = cursor.getColumnIndex("COLUMN_BATTERY_HISTORY_TAG");
                    if (columnIndexBatteryHistoryTag >= 0) {
                        historyItem.historyTag = cursor.getInt(columnIndexBatteryHistoryTag);
                    }
                    listHistoryItems.add(historyItem);
                }
            }
        } catch (Exception e) {

        }
        // Closed outside the try, so a failed read still releases the cursor and returns the items
        // added before the failure.
        if (cursor != null) {
            cursor.close();
        }
        return listHistoryItems;
    }

    /**
     * Reads one named setting as an int. The query fetches the whole settings table, and the loop
     * keeps the value from the last row, which is the only row in normal use. Returns -1 when the
     * table is empty, when nameKey is not a column, or when the query fails, so a stored -1 looks
     * the same as a failure.
     */
    public int getIntValue(String nameKey) {
        Cursor cursor = null;
        try {
            int intValue = -1;
            cursor = mDatabase.query("STATIC_VALUE_TABLE", null, null, null,
                    null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    int columnindex = cursor.getColumnIndex(nameKey);
                    if (columnindex >= 0) {
                        intValue = cursor.getInt(columnindex);
                    }
                }
            }
            return intValue;
        } catch (Exception e) {
            return -1;
        } finally {
            // Runs on both return paths, the normal one and the -1 fallback, so the cursor is
            // always released.
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * Loads the whole live log, in cursor order, through the five-argument BatteryHistoryItem
     * constructor. getColumnIndexOrThrow throws on a missing column; the catch then ends the loop
     * and returns the items read so far.
     */
    public ArrayList<BatteryHistoryItem> getAllBatteryHistoryLive() {
        ArrayList<BatteryHistoryItem> listHistoryItems = new ArrayList<>();
        String selectQuery = "SELECT * FROM LIVE_HISTORY_TABLE";
        // This query runs before the try block, so an exception here propagates to the caller
        // instead of producing an empty list.
        Cursor cursor = mDatabase.rawQuery(selectQuery, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    float temp = cursor.getFloat(cursor.getColumnIndexOrThrow("COLUMN_LIVE_HISTORY_TEMP"));
                    float volt = cursor.getFloat(cursor.getColumnIndexOrThrow("COLUMN_LIVE_HISTORY_VOLT"));
                    long current = cursor.getLong(cursor.getColumnIndexOrThrow("COLUMN_LIVE_HISTORY_CURRENT"));
                    int currentAvg = cursor.getInt(cursor.getColumnIndexOrThrow("COLUMN_LIVE_HISTORY_CURRENT_AVG"));
                    long time = cursor.getLong(cursor.getColumnIndexOrThrow("COLUMN_LIVE_TIME"));

                    BatteryHistoryItem item = new BatteryHistoryItem(temp, volt, current, currentAvg, time);
                    listHistoryItems.add(item);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {

        }
        if (cursor != null) {
            cursor.close();
        }
        return listHistoryItems;
    }

    /**
     * Appends one live reading and trims the table inside a single queued task, so no other queued
     * write runs between the two steps. It always uses executor, so setIsService must have run
     * first.
     */
    public void insertBatteryHistory(BatteryHistoryItem batteryHistoryItem) {
        executor.execute(() -> {
            try {

                // Create ContentValues to map the column names to their values
                ContentValues values = new ContentValues();
                values.put("COLUMN_LIVE_HISTORY_TEMP", batteryHistoryItem.historyTemp);
                values.put("COLUMN_LIVE_HISTORY_VOLT", batteryHistoryItem.historyVolt);
                values.put("COLUMN_LIVE_HISTORY_CURRENT", batteryHistoryItem.historyCurrent);
                values.put("COLUMN_LIVE_HISTORY_CURRENT_AVG", batteryHistoryItem.historyCurrentAvg);
                values.put("COLUMN_LIVE_TIME", batteryHistoryItem.historyLiveTime);

                // Insert a new row in the database, with the values from the ContentValues object
                mDatabase.insert("LIVE_HISTORY_TABLE", null, values);

                // Counts rows by fetching every _id after the insert. When the count exceeds 2000,
                // one row is deleted. Example: with the table at 2000 rows, the insert makes 2001,
                // and since 2001 > 2000 one row goes, leaving 2000 again.
                String query = "SELECT _id FROM LIVE_HISTORY_TABLE";
                Cursor cursor = mDatabase.rawQuery(query, null);
                int rowCount = cursor.getCount();
                if (rowCount > 2000) {
                    // Get the first row ID
                    cursor.moveToFirst();
                    // Deletes the row that the unsorted cursor returns first; its _id is read as
                    // an int and passed back as text in the delete's selection argument.
                    int firstRowID = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));

                    // Delete the first row
                    mDatabase.delete("LIVE_HISTORY_TABLE", "_id = ?", new String[]{String.valueOf(firstRowID)});
                }
                // Close the cursor
                cursor.close();

            } catch (Exception e) {
            }
        });
    }

    /**
     * Writes one setting column on the row with _id 1. key must be a column name from onCreate; an
     * unknown key makes update throw, the catch swallows it, and nothing changes. With isService
     * set, the write is queued, so a getIntValue called right after can still read the old value.
     */
    @SuppressLint("StaticFieldLeak")
    public void updateIntValue(String key, int value) {
        if (isService) {
            executor.execute(() -> {
                try {
                    ContentValues insertValues = new ContentValues();
                    insertValues.put(key, value);
                    // When no row has _id 1, update matches nothing and reports no error.
                    mDatabase.update("STATIC_VALUE_TABLE", insertValues,
                            "_id=?", new String[]{"1"});
                } catch (Exception e) {
                }
            });
        } else {
            try {
                ContentValues insertValues = new ContentValues();
                insertValues.put(key, value);
                mDatabase.update("STATIC_VALUE_TABLE", insertValues,
                        "_id=?", new String[]{"1"});
            } catch (Exception e) {
            }
        }
    }


    /**
     * Float counterpart of updateIntValue: queued or immediate by the same isService rule, and
     * read back through getFloatValue.
     */
    @SuppressLint("StaticFieldLeak")
    public void updateFloatValue(String key, float value) {
        if (isService) {
            executor.execute(() -> {
                try {
                    {
                        ContentValues insertValues = new ContentValues();
                        insertValues.put(key, value);
                        mDatabase.update("STATIC_VALUE_TABLE", insertValues,
                                "_id=?", new String[]{"1"});
                    }
                } catch (Exception e) {
                }
            });
        } else {
            try {
                ContentValues insertValues = new ContentValues();
                insertValues.put(key, value);
                mDatabase.update("STATIC_VALUE_TABLE", insertValues,
                        "_id=?", new String[]{"1"});
            } catch (Exception e) {
            }
        }

    }


    /**
     * Long counterpart, meant for columns declared long. Under SQLite's type rules those columns
     * have NUMERIC affinity, so whole numbers are stored as integers and getLongValue returns them
     * unchanged.
     */
    @SuppressLint("StaticFieldLeak")
    public void updateLongValue(String key, long longValue) {
        if (isService) {
            executor.execute(() -> {
                try {

                    ContentValues insertValues = new ContentValues();
                    insertValues.put(key, longValue);
                    mDatabase.update("STATIC_VALUE_TABLE", insertValues,
                            "_id=?", new String[]{"1"});

                } catch (Exception e) {
                }
            });
        } else {
            try {
                ContentValues insertValues = new ContentValues();
                insertValues.put(key, longValue);
                mDatabase.update("STATIC_VALUE_TABLE", insertValues,
                        "_id=?", new String[]{"1"});
            } catch (Exception e) {
            }
        }
    }

    /**
     * Stores the text as given. A null stringValue puts SQL NULL into the column; getStringValue
     * then returns null and getBooleanValue reads it as false.
     */
    @SuppressLint("StaticFieldLeak")
    public void updateStringValue(String key, String stringValue) {
        if (isService) {
            executor.execute(() -> {
                try {
                    ContentValues insertValues = new ContentValues();
                    insertValues.put(key, stringValue);
                    mDatabase.update("STATIC_VALUE_TABLE", insertValues,
                            "_id=?", new String[]{"1"});
                } catch (Exception e) {
                }
            });
        } else {
            try {
                ContentValues insertValues = new ContentValues();
                insertValues.put(key, stringValue);
                mDatabase.update("STATIC_VALUE_TABLE", insertValues,
                        "_id=?", new String[]{"1"});
            } catch (Exception e) {
            }

        }

    }


    /**
     * Booleans are kept as the text "true" or "false", produced by booleanValue + "", to match
     * setStaticValue's defaults and the exact string comparison in getBooleanValue.
     */
    @SuppressLint("StaticFieldLeak")
    public void updateBooleanValue(String key, boolean booleanValue) {
        if (isService) {
            executor.execute(() -> {
                try {
                    ContentValues insertValues = new ContentValues();
                    insertValues.put(key, booleanValue + "");
                    mDatabase.update("STATIC_VALUE_TABLE", insertValues,
                            "_id=?", new String[]{"1"});
                } catch (Exception e) {
                }
            });
        } else {
            try {
                ContentValues insertValues = new ContentValues();
                insertValues.put(key, booleanValue + "");
                mDatabase.update("STATIC_VALUE_TABLE", insertValues,
                        "_id=?", new String[]{"1"});
            } catch (Exception e) {
            }

        }

    }


    /**
     * Returns "" when the table is empty or nameKey is not a column, but null when the query
     * throws, so callers face two different fallbacks; a column holding SQL NULL also gives null.
     */
    public String getStringValue(String nameKey) {
        Cursor cursor = null;
        try {
            String stringValue = "";

            cursor = mDatabase.query("STATIC_VALUE_TABLE", null, null, null,
                    null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    int columnindex = cursor.getColumnIndex(nameKey);
                    if (columnindex >= 0) {
                        stringValue = cursor.getString(columnindex);
                    }
                }
            }
            return stringValue;
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * Long reader with the same pattern as getIntValue: -1 for a missing column, an empty table or
     * a failed query.
     */
    public long getLongValue(String nameKey) {
        Cursor cursor = null;
        try {
            long longValue = -1;
            cursor = mDatabase.query("STATIC_VALUE_TABLE", null, null, null,
                    null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    int columnindex = cursor.getColumnIndex(nameKey);
                    if (columnindex >= 0) {
                        longValue = cursor.getLong(columnindex);
                    }
                }
            }
            return longValue;
        } catch (Exception e) {
            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * Float reader returning -1f on a missing column, empty table or failure; values put as ints
     * in setStaticValue, such as KEY_BATTERY_LOW_LEVEL at 20, come back as 20.0f.
     */
    public float getFloatValue(String nameKey) {
        Cursor cursor = null;
        try {
            float floatValue = -1;
            cursor = mDatabase.query("STATIC_VALUE_TABLE", null, null, null,
                    null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    int columnindex = cursor.getColumnIndex(nameKey);
                    if (columnindex >= 0) {
                        floatValue = cursor.getFloat(columnindex);
                    }
                }
            }
            return floatValue;
        } catch (Exception e) {
            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The starting value "false" makes a missing column or an empty table read as false. Only the
     * exact lowercase text "true" counts as true, so "True" or "1" read as false. A column holding
     * SQL NULL makes equals throw on null, and the catch returns false.
     */
    public boolean getBooleanValue(String nameKey) {
        Cursor cursor = null;
        try {
            String stringValue = "false";
            cursor = mDatabase.query("STATIC_VALUE_TABLE", null, null, null,
                    null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    int columnindex = cursor.getColumnIndex(nameKey);
                    if (columnindex >= 0) {
                        stringValue = cursor.getString(columnindex);
                    }
                }
            }
            return stringValue.equals("true");
        } catch (Exception e) {
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Queues one charging-session row built from the item's charging fields. It always runs on
     * executor, so setIsService must have run, and the method returns before the row exists.
     */
    public void insertChargingHistory(BatteryUseHistoryItem item) {
        executor.execute(() -> {
            try {

                ContentValues values = new ContentValues();
                values.put("COLUMN_CHARGING_HISTORY_MODE", item.chargingMode);
                values.put("COLUMN_CHARGING_HISTORY_STATUS", item.chargingStatus);
                values.put("COLUMN_CHARGING_HISTORY_LEVEL_START", item.chargingLevelStart);
                values.put("COLUMN_CHARGING_HISTORY_LEVEL_END", item.chargingLevelEnd);
                values.put("COLUMN_CHARGING_HISTORY_DURATION", item.chargingDuration);
                values.put("COLUMN_CHARGING_HISTORY_DURATION_FULL_CHARGE", item.chargingDurationFull);
                values.put("COLUMN_CHARGING_HISTORY_DURATION_OVER", item.chargingDurationOver);
                // timeStartRecord is the one start-time field shared by charging and discharging
                // rows; the same item field feeds the start column of both tables.
                values.put("COLUMN_CHARGING_HISTORY_TIME_START", item.timeStartRecord);
                values.put("COLUMN_CHARGING_HISTORY_TIME_SCREEN_OFF", item.chargingTimeScreenOff);
                values.put("COLUMN_CHARGING_HISTORY_LEVEL_CHARGED_SCREEN_OFF", item.chargingLevelScreenOff);
                values.put("COLUMN_CHARGING_HISTORY_CAPACITY_CHARGED_SCREEN_OFF", item.chargingCapacityScreenOff);
                values.put("COLUMN_CHARGING_HISTORY_CAPACITY_TOTAL", item.chargingCapacityTotal);

                mDatabase.insert("CHARGING_HISTORY_TABLE", null, values);
            } catch (Exception e) {
            }
        });
    }



    /**
     * Queues one discharging-session row; same executor rule and the same return-before-write
     * timing as insertChargingHistory.
     */
    public void insertDischargingHistory(BatteryUseHistoryItem item) {
        executor.execute(() -> {
            try {
                ContentValues values = new ContentValues();
                values.put("COLUMN_DISCHARGING_TIME_START", item.timeStartRecord);
                values.put("COLUMN_DISCHARGING_TOTAL_TIME", item.dischargingDuration);
                values.put("COLUMN_DISCHARGING_TIME_SCREEN_OFF", item.dischargingTimeScreenOff);
                values.put("COLUMN_DISCHARGING_LEVEL_START", item.dischargingLevelStart);
                values.put("COLUMN_DISCHARGING_LEVEL_END", item.dischargingLevelEnd);
                values.put("COLUMN_DISCHARGING_LEVEL_USED_SCREEN_OFF", item.dischargingLevelUsedScreenOff);
                values.put("COLUMN_DISCHARGING_CAPACITY_USED_SCREEN_OFF", item.dischargingCapacityUsedScreenOff);
                values.put("COLUMN_DISCHARGING_CAPACITY_TOTAL", item.dischargingCapacityTotal);
                values.put("COLUMN_DISCHARGING_IDLE_TIME_TOTAL", item.dischargingTimeIdleTotal);
                values.put("COLUMN_DISCHARGING_IDLE_LEVEL_TOTAL", item.dischargingLevelIdleTotal);
                values.put("COLUMN_DISCHARGING_IDLE_CAPACITY_TOTAL", item.dischargingCapacityIdleTotal);
                mDatabase.insert("DISCHARGING_HISTORY_TABLE", null, values);
            } catch (Exception e) {

            }
        });
    }

    /**
     * When number > 0, the result is limited to that many rows in table order; e.g. 10 builds
     * "SELECT * FROM DISCHARGING_HISTORY_TABLE LIMIT 10". When number is 0 or negative, every row
     * is returned. Because the limit is an int and only positive values reach the concatenation,
     * the SQL text only ever gains a positive decimal number.
     */
    public ArrayList<BatteryUseHistoryItem> getAllDischargingHistory(int number) {
        ArrayList<BatteryUseHistoryItem> listItems = new ArrayList<>();

        Cursor cursor = null;
        try {
            if (number > 0) {
                String sql = "SELECT * FROM DISCHARGING_HISTORY_TABLE LIMIT " + number;
                cursor = mDatabase.rawQuery(sql, null);
            } else {
                cursor = mDatabase.query("DISCHARGING_HISTORY_TABLE", null, null, null, null, null, null);
            }
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {

                    // Fields whose column is missing from the cursor keep BatteryUseHistoryItem's
                    // defaults, as do the item's charging fields, which this table does not store.
                    BatteryUseHistoryItem item = new BatteryUseHistoryItem();

                    int columnId = cursor.getColumnIndex(BaseColumns._ID);
                    if (columnId >= 0) {
                        item.id = cursor.getInt(columnId);
                    }

                    int columnTimeStart = cursor.getColumnIndex("COLUMN_DISCHARGING_TIME_START");
                    if (columnTimeStart >= 0) {
                        item.timeStartRecord = cursor.getLong(columnTimeStart);
                    }
                    int columnTotalTime = cursor.getColumnIndex("COLUMN_DISCHARGING_TOTAL_TIME");
                    if (columnTotalTime >= 0) {
                        item.dischargingDuration = cursor.getLong(columnTotalTime);
                    }

                    int columnTimeScreenOff = cursor.getColumnIndex("COLUMN_DISCHARGING_TIME_SCREEN_OFF");
                    if (columnTimeScreenOff >= 0) {
                        item.dischargingTimeScreenOff = cursor.getLong(columnTimeScreenOff);
                    }

                    int columnLevelStart = cursor.getColumnIndex("COLUMN_DISCHARGING_LEVEL_START");
                    if (columnLevelStart >= 0) {
                        item.dischargingLevelStart = cursor.getInt(columnLevelStart);
                    }

                    int columnLevelEnd = cursor.getColumnIndex("COLUMN_DISCHARGING_LEVEL_END");
                    if (columnLevelEnd >= 0) {
                        item.dischargingLevelEnd = cursor.getInt(columnLevelEnd);
                    }

                    int columnLevelUsedScreenOff = cursor.getColumnIndex("COLUMN_DISCHARGING_LEVEL_USED_SCREEN_OFF");
                    if (columnLevelUsedScreenOff >= 0) {
                        item.dischargingLevelUsedScreenOff = cursor.getInt(columnLevelUsedScreenOff);
                    }

                    int columnCapacityUsedScreenOff = cursor.getColumnIndex("COLUMN_DISCHARGING_CAPACITY_USED_SCREEN_OFF");
                    if (columnCapacityUsedScreenOff >= 0) {
                        item.dischargingCapacityUsedScreenOff = cursor.getLong(columnCapacityUsedScreenOff);
                    }

                    int columnCapacityTotal = cursor.getColumnIndex("COLUMN_DISCHARGING_CAPACITY_TOTAL");
                    if (columnCapacityTotal >= 0) {
                        item.dischargingCapacityTotal = cursor.getLong(columnCapacityTotal);
                    }

                    int columnTimeIdleTotal = cursor.getColumnIndex("COLUMN_DISCHARGING_IDLE_TIME_TOTAL");
                    if (columnTimeIdleTotal >= 0) {
                        item.dischargingTimeIdleTotal = cursor.getLong(columnTimeIdleTotal);
                    }
                    int columnLevelIdleTotal = cursor.getColumnIndex("COLUMN_DISCHARGING_IDLE_LEVEL_TOTAL");
                    if (columnLevelIdleTotal >= 0) {
                        item.dischargingLevelIdleTotal = cursor.getInt(columnLevelIdleTotal);
                    }

                    int columnCapacityIdleTotal = cursor.getColumnIndex("COLUMN_DISCHARGING_IDLE_CAPACITY_TOTAL");
                    if (columnCapacityIdleTotal >= 0) {
                        item.dischargingCapacityIdleTotal = cursor.getLong(columnCapacityIdleTotal);
                    }

                    listItems.add(item);
                }
            }
        } catch (Exception e) {

        }
        // Closed after the try, so a read that fails partway still releases the cursor and returns
        // the items collected before the failure.
        if (cursor != null) {
            cursor.close();
        }

        return listItems;
    }

    /**
     * Mirror of getAllDischargingHistory for CHARGING_HISTORY_TABLE. It uses the same number rule,
     * the same missing-column checks and the same partial list on failure, and it leaves the
     * item's discharging fields at their defaults.
     */
    public ArrayList<BatteryUseHistoryItem> getAllChargingHistory(int number) {
        ArrayList<BatteryUseHistoryItem> listItems = new ArrayList<>();

        Cursor cursor = null;
        try {
            if (number > 0) {
                String sql = "SELECT * FROM CHARGING_HISTORY_TABLE LIMIT " + number;
                cursor = mDatabase.rawQuery(sql, null);
            } else {
                cursor = mDatabase.query("CHARGING_HISTORY_TABLE", null, null, null, null, null, null);
            }
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {

                    BatteryUseHistoryItem item = new BatteryUseHistoryItem();

                    int columnId = cursor.getColumnIndex(BaseColumns._ID);
                    if (columnId >= 0) {
                        item.id = cursor.getInt(columnId);
                    }

                    int columnIndexChargingMode = cursor.getColumnIndex("COLUMN_CHARGING_HISTORY_MODE");
                    if (columnIndexChargingMode >= 0) {
                        item.chargingMode = cursor.getInt(columnIndexChargingMode);
                    }
                    int columnIndexChargingStatus = cursor.getColumnIndex("COLUMN_CHARGING_HISTORY_STATUS");
                    if (columnIndexChargingStatus >= 0) {
                        item.chargingStatus = cursor.getInt(columnIndexChargingStatus);
                    }

                    int columnIndexLevelStart = cursor.getColumnIndex("COLUMN_CHARGING_HISTORY_LEVEL_START");
                    if (columnIndexLevelStart >= 0) {
                        item.chargingLevelStart = cursor.getInt(columnIndexLevelStart);
                    }
                    int columnIndexLevelEnd = cursor.getColumnIndex("COLUMN_CHARGING_HISTORY_LEVEL_END");
                    if (columnIndexLevelEnd >= 0) {
                        item.chargingLevelEnd = cursor.getInt(columnIndexLevelEnd);
                    }
                    int columnIndexDuration = cursor.getColumnIndex("COLUMN_CHARGING_HISTORY_DURATION");
                    if (columnIndexDuration >= 0) {
                        item.chargingDuration = cursor.getLong(columnIndexDuration);
                    }
                    int columnDurationFull = cursor.getColumnIndex("COLUMN_CHARGING_HISTORY_DURATION_FULL_CHARGE");
                    if (columnDurationFull >= 0) {
                        item.chargingDurationFull = cursor.getLong(columnDurationFull);
                    }
                    int columnDurationOver = cursor.getColumnIndex("COLUMN_CHARGING_HISTORY_DURATION_OVER");
                    if (columnDurationOver >= 0) {
                        item.chargingDurationOver = cursor.getLong(columnDurationOver);
                    }

                    int columnTimeStart = cursor.getColumnIndex("COLUMN_CHARGING_HISTORY_TIME_START");
                    if (columnTimeStart >= 0) {
                        item.timeStartRecord = cursor.getLong(columnTimeStart);
                    }

                    int columnIndexTimeScreenOff = cursor.getColumnIndex("COLUMN_CHARGING_HISTORY_TIME_SCREEN_OFF");
                    if (columnIndexTimeScreenOff >= 0) {
                        item.chargingTimeScreenOff = cursor.getLong(columnIndexTimeScreenOff);
                    }
                    int columnLevelScreenOff = cursor.getColumnIndex("COLUMN_CHARGING_HISTORY_LEVEL_CHARGED_SCREEN_OFF");
                    if (columnLevelScreenOff >= 0) {
                        item.chargingLevelScreenOff = cursor.getInt(columnLevelScreenOff);
                    }
                    int columnCapacityScreenOff = cursor.getColumnIndex("COLUMN_CHARGING_HISTORY_CAPACITY_CHARGED_SCREEN_OFF");
                    if (columnCapacityScreenOff >= 0) {
                        item.chargingCapacityScreenOff = cursor.getLong(columnCapacityScreenOff);
                    }

                    int columnCapacityTotal = cursor.getColumnIndex("COLUMN_CHARGING_HISTORY_CAPACITY_TOTAL");
                    if (columnCapacityTotal >= 0) {
                        item.chargingCapacityTotal = cursor.getLong(columnCapacityTotal);
                    }

                    listItems.add(item);
                }
            }
        } catch (Exception e) {

        }
        if (cursor != null) {
            cursor.close();
        }

        return listItems;
    }

    /**
     * Closes only mDatabase; the connection the helper opened through getReadableDatabase is a
     * separate handle. Tasks still waiting on executor also use mDatabase, so any task that runs
     * after this call finds it closed, and its failure is swallowed.
     */
    public void closeDatabase() {
        if (mDatabase != null) {
            mDatabase.close();
        }
    }
}
