/*
 * Keeps battery samples, charging and discharging sessions, a capped log of live samples and one
 * row of app settings in a local SQLite database, built on SQLiteOpenHelper. The constructor lets
 * the helper create or upgrade the schema, then opens a second handle on the same file, and the
 * other methods use that handle. Writes run on the caller's thread until enableAsync has run;
 * after that, the writers that check ready queue their work in order on one background thread. The
 * settings readers and the per-day history reader first wait for that queue to empty, so they see
 * every write queued before them. Settings are columns of a single row with _id 1, written by
 * column name and read back with fallbacks of false, -1, empty string or null.
 */
package app.battery;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;

import app.battery.rate.AppConstants;
import bralarix.smartcharging.batterysaver.batterydoctor.charginghistory.model.BatteryHistoryItem;
import bralarix.smartcharging.batterysaver.batterydoctor.charginghistory.model.BatteryUseHistoryItem;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One instance owns one direct database handle and, after enableAsync, one executor, and the
 * writers and readers below share both. Reads wait only for writes queued on this same instance,
 * so callers that need to read back their own writes have to use one shared instance.
 */
public class BatteryDatabase extends SQLiteOpenHelper {

    /**
     * _ID is the autoincrement primary key in all five tables. Every settings update targets the
     * row whose _id is 1, which is the row insertDefaultStaticValues inserts.
     */
    private static final String _ID = "_id";

    /**
     * Five tables: a single-row settings table, battery samples grouped by day, charging sessions,
     * discharging sessions, and a live sample log that insertLiveHistory trims.
     */
    private static final String STATIC_VALUE_TABLE = "STATIC_VALUE_TABLE";
    private static final String BATTERY_HISTORY_TABLE = "BATTERY_HISTORY_TABLE";
    private static final String CHARGING_HISTORY_TABLE = "CHARGING_HISTORY_TABLE";
    private static final String DISCHARGING_HISTORY_TABLE = "DISCHARGING_HISTORY_TABLE";
    private static final String LIVE_HISTORY_TABLE = "LIVE_HISTORY_TABLE";

    /**
     * Each column name is used as a ContentValues key when writing and as a cursor lookup name
     * when reading. Renaming a constant changes only the schema that onCreate builds. A database
     * created earlier keeps the old name unless the version passed to super is raised. Until then,
     * getColumnIndex returns -1 for the new name and the field keeps its default.
     */
    private static final String COLUMN_LIVE_HISTORY_TEMP = "COLUMN_LIVE_HISTORY_TEMP";
    private static final String COLUMN_LIVE_HISTORY_VOLT = "COLUMN_LIVE_HISTORY_VOLT";
    private static final String COLUMN_LIVE_HISTORY_CURRENT = "COLUMN_LIVE_HISTORY_CURRENT";
    private static final String COLUMN_LIVE_HISTORY_CURRENT_AVG = "COLUMN_LIVE_HISTORY_CURRENT_AVG";
    private static final String COLUMN_LIVE_TIME = "COLUMN_LIVE_TIME";

    /**
     * Day-history columns. COLUMN_BATTERY_DAY groups rows so they can be read and deleted one day
     * at a time. COLUMN_BATTERY_HISTORY_TAG lets updateBatteryHistory find the rows it rewrites.
     */
    private static final String COLUMN_BATTERY_DAY = "COLUMN_BATTERY_DAY";
    private static final String COLUMN_BATTERY_HISTORY_TIME = "COLUMN_BATTERY_HISTORY_TIME";
    private static final String COLUMN_BATTERY_HISTORY_PERCENT = "COLUMN_BATTERY_HISTORY_PERCENT";
    private static final String COLUMN_BATTERY_HISTORY_TEMP = "COLUMN_BATTERY_HISTORY_TEMP";
    private static final String COLUMN_BATTERY_HISTORY_VOLT = "COLUMN_BATTERY_HISTORY_VOLT";
    private static final String COLUMN_BATTERY_HISTORY_CURRENT = "COLUMN_BATTERY_HISTORY_CURRENT";
    private static final String COLUMN_RAM_HISTORY_PERCENT = "COLUMN_RAM_HISTORY_PERCENT";
    private static final String COLUMN_BATTERY_HISTORY_TAG = "COLUMN_BATTERY_HISTORY_TAG";

    /**
     * Charging-session columns. Each one is filled from a BatteryUseHistoryItem field of the same
     * meaning by insertChargingHistory, and read back into that field by getChargingHistory.
     */
    private static final String COLUMN_CHARGING_HISTORY_MODE = "COLUMN_CHARGING_HISTORY_MODE";
    private static final String COLUMN_CHARGING_HISTORY_STATUS = "COLUMN_CHARGING_HISTORY_STATUS";
    private static final String COLUMN_CHARGING_HISTORY_LEVEL_START = "COLUMN_CHARGING_HISTORY_LEVEL_START";
    private static final String COLUMN_CHARGING_HISTORY_LEVEL_END = "COLUMN_CHARGING_HISTORY_LEVEL_END";
    private static final String COLUMN_CHARGING_HISTORY_DURATION = "COLUMN_CHARGING_HISTORY_DURATION";
    private static final String COLUMN_CHARGING_HISTORY_DURATION_FULL_CHARGE = "COLUMN_CHARGING_HISTORY_DURATION_FULL_CHARGE";
    private static final String COLUMN_CHARGING_HISTORY_DURATION_OVER = "COLUMN_CHARGING_HISTORY_DURATION_OVER";
    private static final String COLUMN_CHARGING_HISTORY_TIME_START = "COLUMN_CHARGING_HISTORY_TIME_START";
    private static final String COLUMN_CHARGING_HISTORY_TIME_SCREEN_OFF = "COLUMN_CHARGING_HISTORY_TIME_SCREEN_OFF";
    private static final String COLUMN_CHARGING_HISTORY_LEVEL_CHARGED_SCREEN_OFF = "COLUMN_CHARGING_HISTORY_LEVEL_CHARGED_SCREEN_OFF";
    private static final String COLUMN_CHARGING_HISTORY_CAPACITY_CHARGED_SCREEN_OFF = "COLUMN_CHARGING_HISTORY_CAPACITY_CHARGED_SCREEN_OFF";
    private static final String COLUMN_CHARGING_HISTORY_CAPACITY_TOTAL = "COLUMN_CHARGING_HISTORY_CAPACITY_TOTAL";

    /**
     * Discharging-session columns. They pair with insertDischargingHistory and
     * getDischargingHistory in the same way that the charging columns pair with their methods.
     */
    private static final String COLUMN_DISCHARGING_TIME_START = "COLUMN_DISCHARGING_TIME_START";
    private static final String COLUMN_DISCHARGING_TOTAL_TIME = "COLUMN_DISCHARGING_TOTAL_TIME";
    private static final String COLUMN_DISCHARGING_TIME_SCREEN_OFF = "COLUMN_DISCHARGING_TIME_SCREEN_OFF";
    private static final String COLUMN_DISCHARGING_LEVEL_START = "COLUMN_DISCHARGING_LEVEL_START";
    private static final String COLUMN_DISCHARGING_LEVEL_END = "COLUMN_DISCHARGING_LEVEL_END";
    private static final String COLUMN_DISCHARGING_LEVEL_USED_SCREEN_OFF = "COLUMN_DISCHARGING_LEVEL_USED_SCREEN_OFF";
    private static final String COLUMN_DISCHARGING_CAPACITY_USED_SCREEN_OFF = "COLUMN_DISCHARGING_CAPACITY_USED_SCREEN_OFF";
    private static final String COLUMN_DISCHARGING_CAPACITY_TOTAL = "COLUMN_DISCHARGING_CAPACITY_TOTAL";
    private static final String COLUMN_DISCHARGING_IDLE_TIME_TOTAL = "COLUMN_DISCHARGING_IDLE_TIME_TOTAL";
    private static final String COLUMN_DISCHARGING_IDLE_LEVEL_TOTAL = "COLUMN_DISCHARGING_IDLE_LEVEL_TOTAL";
    private static final String COLUMN_DISCHARGING_IDLE_CAPACITY_TOTAL = "COLUMN_DISCHARGING_IDLE_CAPACITY_TOTAL";

    /**
     * From here on, each KEY_ and COLUMN_ constant is a column of the single settings row. Callers
     * pass the matching string as the key argument of saveStatic* and getStatic*. A key that names
     * no column makes an update throw, which is swallowed, so the write is lost silently, and a
     * read returns its fallback.
     */
    private static final String KEY_STATIC_VALUE_FLOAT_1 = "KEY_STATIC_VALUE_FLOAT_1";
    private static final String KEY_STATIC_VALUE_FLOAT_2 = "KEY_STATIC_VALUE_FLOAT_2";
    private static final String KEY_STATIC_VALUE_FLOAT_3 = "KEY_STATIC_VALUE_FLOAT_3";
    private static final String KEY_STATIC_VALUE_FLOAT_4 = "KEY_STATIC_VALUE_FLOAT_4";
    private static final String KEY_STATIC_VALUE_FLOAT_5 = "KEY_STATIC_VALUE_FLOAT_5";
    private static final String KEY_STATIC_VALUE_STRING_1 = "KEY_STATIC_VALUE_STRING_1";
    private static final String KEY_STATIC_VALUE_STRING_2 = "KEY_STATIC_VALUE_STRING_2";
    private static final String KEY_STATIC_VALUE_STRING_3 = "KEY_STATIC_VALUE_STRING_3";
    private static final String KEY_STATIC_VALUE_STRING_4 = "KEY_STATIC_VALUE_STRING_4";
    private static final String KEY_STATIC_VALUE_STRING_5 = "KEY_STATIC_VALUE_STRING_5";
    private static final String KEY_STATIC_VALUE_BOOLEAN_1 = "KEY_STATIC_VALUE_BOOLEAN_1";
    private static final String KEY_STATIC_VALUE_BOOLEAN_2 = "KEY_STATIC_VALUE_BOOLEAN_2";
    private static final String KEY_STATIC_VALUE_BOOLEAN_3 = "KEY_STATIC_VALUE_BOOLEAN_3";
    private static final String KEY_STATIC_VALUE_BOOLEAN_4 = "KEY_STATIC_VALUE_BOOLEAN_4";
    private static final String KEY_STATIC_VALUE_BOOLEAN_5 = "KEY_STATIC_VALUE_BOOLEAN_5";
    private static final String KEY_SHOW_ADS_DIALOG = "KEY_SHOW_ADS_DIALOG";
    private static final String KEY_IS_SHOWED_CHARGING_TIP = "KEY_IS_SHOWED_CHARGING_TIP";
    private static final String KEY_REQUEST_OVERLAY_DO_NOT_ASK_AGAIN = "KEY_REQUEST_OVERLAY_DO_NOT_ASK_AGAIN";
    private static final String KEY_IS_SHOWED_NEW_FEATURE = "KEY_IS_SHOWED_NEW_FEATURE";
    private static final String BATTERY_HISTORY_FIRST_TIME = "BATTERY_HISTORY_FIRST_TIME";
    private static final String BATTERY_HISTORY_LAST_UPDATE_TIME = "BATTERY_HISTORY_LAST_UPDATE_TIME";
    private static final String KEY_HISTORY_LAST_CHARGING_MODE = "KEY_HISTORY_LAST_CHARGING_MODE";
    private static final String KEY_HISTORY_CURRENT_CHARGING_MODE = "KEY_HISTORY_CURRENT_CHARGING_MODE";
    private static final String KEY_HISTORY_TIME_REALLY_FULL = "KEY_HISTORY_TIME_REALLY_FULL";
    private static final String KEY_HISTORY_CHARGING_TIME_START = "KEY_HISTORY_CHARGING_TIME_START";
    private static final String KEY_CAN_UPDATE_CPU_INFO = "KEY_CAN_UPDATE_CPU_INFO";
    private static final String KEY_CAN_UPDATE_RAM_INFO = "KEY_CAN_UPDATE_RAM_INFO";
    private static final String KEY_SKIP_NEW_FEATURE_1 = "KEY_SKIP_NEW_FEATURE_1";
    private static final String KEY_SKIP_NEW_FEATURE_2 = "KEY_SKIP_NEW_FEATURE_2";
    private static final String KEY_CHECK_NEW_FEATURE = "KEY_CHECK_NEW_FEATURE";
    private static final String KEY_STATUS_NORMAL = "KEY_STATUS_NORMAL";
    private static final String KEY_STATUS_HEALTHY = "KEY_STATUS_HEALTHY";
    private static final String KEY_STATUS_OVER = "KEY_STATUS_OVER";
    private static final String KEY_IS_REALLY_FULL = "KEY_IS_REALLY_FULL";
    private static final String KEY_HISTORY_LEVEL_START_CHARGE = "KEY_HISTORY_LEVEL_START_CHARGE";
    private static final String KEY_HISTORY_LAST_LEVEL_START_CHARGE = "KEY_HISTORY_LAST_LEVEL_START_CHARGE";
    private static final String KEY_HISTORY_DURATION = "KEY_HISTORY_DURATION";
    private static final String KEY_HISTORY_DURATION_FULL_CHARGE = "KEY_HISTORY_DURATION_FULL_CHARGE";
    private static final String KEY_IS_CHARGING = "KEY_IS_CHARGING";
    private static final String KEY_HISTORY_LEVEL_END_CHARGE = "KEY_HISTORY_LEVEL_END_CHARGE";
    private static final String KEY_HISTORY_CHARGING_TIME_END = "KEY_HISTORY_CHARGING_TIME_END";
    private static final String KEY_HISTORY_TIME_OVERCHARGED = "KEY_HISTORY_TIME_OVERCHARGED";
    private static final String KEY_HISTORY_LAST_CHARGING_STATUS = "KEY_HISTORY_LAST_CHARGING_STATUS";
    private static final String KEY_LAST_TIME_SCREEN_OFF = "KEY_LAST_TIME_SCREEN_OFF";
    private static final String KEY_TOTAL_TIME_SCREEN_OFF = "KEY_TOTAL_TIME_SCREEN_OFF";
    private static final String KEY_TOTAL_TIME_IDLE_MODE = "KEY_TOTAL_TIME_IDLE_MODE";
    private static final String KEY_TOTAL_LEVEL_IDLE_MODE = "KEY_TOTAL_LEVEL_IDLE_MODE";
    private static final String KEY_TOTAL_CAPACITY_IDLE_MODE = "KEY_TOTAL_CAPACITY_IDLE_MODE";
    private static final String KEY_START_TIME_IDLE_MODE = "KEY_START_TIME_IDLE_MODE";
    private static final String KEY_START_LEVEL_IDLE_MODE = "KEY_START_LEVEL_IDLE_MODE";
    private static final String KEY_START_CAPACITY_IDLE_MODE = "KEY_START_CAPACITY_IDLE_MODE";
    private static final String KEY_HISTORY_CAPACITY_END_CHARGE = "KEY_HISTORY_CAPACITY_END_CHARGE";
    private static final String KEY_TOTAL_CAPACITY_USED_SCREEN_OFF = "KEY_TOTAL_CAPACITY_USED_SCREEN_OFF";
    private static final String KEY_LAST_CAPACITY_SCREEN_OFF = "KEY_LAST_CAPACITY_SCREEN_OFF";
    private static final String KEY_TOTAL_LEVEL_USED_SCREEN_OFF = "KEY_TOTAL_LEVEL_USED_SCREEN_OFF";
    private static final String KEY_LAST_LEVEL_SCREEN_OFF = "KEY_LAST_LEVEL_SCREEN_OFF";
    private static final String KEY_HISTORY_CAPACITY_START_CHARGE = "KEY_HISTORY_CAPACITY_START_CHARGE";
    private static final String COLUMN_ANTI_THEFT_ENABLE = "COLUMN_ANTI_THEFT_ENABLE";
    private static final String COLUMN_ANTI_THEFT_PASS = "COLUMN_ANTI_THEFT_PASS";
    private static final String COLUMN_ANTI_THEFT_UNLOCK_ALERTS_RUNNING = "COLUMN_ANTI_THEFT_UNLOCK_ALERTS_RUNNING";
    private static final String COLUMN_ANTI_THEFT_ALERTS_RUNNING = "COLUMN_ANTI_THEFT_ALERTS_RUNNING";
    private static final String COLUMN_ANTI_THEFT_ALWAYS = "COLUMN_ANTI_THEFT_ALWAYS";
    private static final String COLUMN_ANTI_THEFT_FINGERPRINT_UNLOCK = "COLUMN_ANTI_THEFT_FINGERPRINT_UNLOCK";
    private static final String COLUMN_ANTI_THEFT_SETTING_TIME_OUT = "COLUMN_ANTI_THEFT_SETTING_TIME_OUT";
    private static final String COLUMN_ANTI_THEFT_CURRENT_TIME_OUT = "COLUMN_ANTI_THEFT_CURRENT_TIME_OUT";
    private static final String COLUMN_ANTI_THEFT_SETTING_VOLUME = "COLUMN_ANTI_THEFT_SETTING_VOLUME";
    private static final String COLUMN_ANTI_THEFT_SETTING_VIBRATE = "COLUMN_ANTI_THEFT_SETTING_VIBRATE";
    private static final String COLUMN_ANTI_THEFT_SETTING_FLASH = "COLUMN_ANTI_THEFT_SETTING_FLASH";
    private static final String KEY_FULL_CHARGING_REMINDER_ENABLE = "KEY_FULL_CHARGING_REMINDER_ENABLE";
    private static final String KEY_FULL_REMINDER_VIBRATION = "KEY_FULL_REMINDER_VIBRATION";
    private static final String KEY_FULL_REMINDER_SNOOZE = "KEY_FULL_REMINDER_SNOOZE";
    private static final String KEY_FULL_REMINDER_SOUND = "KEY_FULL_REMINDER_SOUND";
    private static final String KEY_FULL_REMINDER_ALARM_SOUND = "KEY_FULL_REMINDER_ALARM_SOUND";
    private static final String KEY_FULL_REMINDER_ALARM_SOUND_PATH = "KEY_FULL_REMINDER_ALARM_SOUND_PATH";
    private static final String KEY_FULL_CHARGING_REMINDED = "KEY_FULL_CHARGING_REMINDED";
    private static final String KEY_FULL_REMINDER_VOLUME = "KEY_FULL_REMINDER_VOLUME";
    private static final String KEY_BATTERY_FULL_REMIND_LEVEL = "KEY_BATTERY_FULL_REMIND_LEVEL";
    private static final String KEY_BATTERY_LOW_ALARM_ENABLE = "KEY_BATTERY_LOW_ALARM_ENABLE";
    private static final String KEY_BATTERY_LOW_NOTIFIED = "KEY_BATTERY_LOW_NOTIFIED";
    private static final String KEY_BATTERY_LOW_SOUND = "KEY_BATTERY_LOW_SOUND";
    private static final String KEY_BATTERY_LOW_ALARM_SOUND = "KEY_BATTERY_LOW_ALARM_SOUND";
    private static final String KEY_BATTERY_LOW_ALARM_SOUND_PATH = "KEY_BATTERY_LOW_ALARM_SOUND_PATH";
    private static final String KEY_BATTERY_LOW_ALARM_VOLUME = "KEY_BATTERY_LOW_ALARM_VOLUME";
    private static final String KEY_BATTERY_LOW_LEVEL = "KEY_BATTERY_LOW_LEVEL";
    private static final String KEY_BATTERY_TEMP_ALARM_ENABLE = "KEY_BATTERY_TEMP_ALARM_ENABLE";
    private static final String KEY_BATTERY_TEMP_NOTIFIED = "KEY_BATTERY_TEMP_NOTIFIED";
    private static final String KEY_BATTERY_TEMP_SOUND = "KEY_BATTERY_TEMP_SOUND";
    private static final String KEY_BATTERY_TEMP_ALARM_SOUND = "KEY_BATTERY_TEMP_ALARM_SOUND";
    private static final String KEY_BATTERY_TEMP_ALARM_SOUND_PATH = "KEY_BATTERY_TEMP_ALARM_SOUND_PATH";
    private static final String KEY_BATTERY_TEMP_ALARM_VOLUME = "KEY_BATTERY_TEMP_ALARM_VOLUME";
    private static final String KEY_BATTERY_TEMP_LEVEL = "KEY_BATTERY_TEMP_LEVEL";
    private static final String KEY_BATTERY_PLUGGED_TYPE = "KEY_BATTERY_PLUGGED_TYPE";
    private static final String KEY_BATTERY_PLUGIN_ENABLE = "KEY_BATTERY_PLUGIN_ENABLE";
    private static final String KEY_BATTERY_PLUGIN_SOUND = "KEY_BATTERY_PLUGIN_SOUND";
    private static final String KEY_BATTERY_PLUGIN_SOUND_PATH = "KEY_BATTERY_PLUGIN_SOUND_PATH";
    private static final String KEY_BATTERY_PLUGIN_SOUND_VOLUME = "KEY_BATTERY_PLUGIN_SOUND_VOLUME";
    private static final String KEY_BATTERY_UNPLUG_ENABLE = "KEY_BATTERY_UNPLUG_ENABLE";
    private static final String KEY_BATTERY_UNPLUG_SOUND = "KEY_BATTERY_UNPLUG_SOUND";
    private static final String KEY_BATTERY_UNPLUG_SOUND_PATH = "KEY_BATTERY_UNPLUG_SOUND_PATH";
    private static final String KEY_BATTERY_UNPLUG_SOUND_VOLUME = "KEY_BATTERY_UNPLUG_SOUND_VOLUME";
    private static final String COLUMN_ANTI_THEFT_ALARM_SOUND = "COLUMN_ANTI_THEFT_ALARM_SOUND";
    private static final String COLUMN_ANTI_THEFT_ALARM_SOUND_PATH = "COLUMN_ANTI_THEFT_ALARM_SOUND_PATH";
    private static final String KEY_CHARGING_SETTING_ENABLE_WIFI = "KEY_CHARGING_SETTING_ENABLE_WIFI";
    private static final String KEY_CHARGING_SETTING_ENABLE_BLUETOOTH = "KEY_CHARGING_SETTING_ENABLE_BLUETOOTH";
    private static final String KEY_CHARGING_SETTING_ENABLE_SYNC = "KEY_CHARGING_SETTING_ENABLE_SYNC";
    private static final String KEY_CHARGING_SETTING_BRIGHTNESS_VALUE = "KEY_CHARGING_SETTING_BRIGHTNESS_VALUE";
    private static final String KEY_CHARGING_SETTING_TIME_OUT_VALUE = "KEY_CHARGING_SETTING_TIME_OUT_VALUE";
    private static final String KEY_CHARGING_SETTING_ENABLE_HAPTIC = "KEY_CHARGING_SETTING_ENABLE_HAPTIC";
    private static final String KEY_CHARGING_SETTING_SOUND_MODE = "KEY_CHARGING_SETTING_SOUND_MODE";
    private static final String KEY_LANGUAGE_LOCATION = "KEY_LANGUAGE_LOCATION";
    private static final String KEY_LANGUAGE_LOCATION_DEFAULT = "KEY_LANGUAGE_LOCATION_DEFAULT";
    private static final String KEY_SHOWED_LANGUAGE_FIRST = "KEY_SHOWED_LANGUAGE_FIRST";
    private static final String KEY_SYSTEM_FONT = "KEY_SYSTEM_FONT";
    private static final String KEY_CHECK_OPPOSITE_VALUE = "KEY_CHECK_OPPOSITE_VALUE";
    private static final String KEY_MICRO_AMPE_UNIT = "KEY_MICRO_AMPE_UNIT";
    private static final String KEY_CHARGING_MONITOR_ENABLE = "KEY_CHARGING_MONITOR_ENABLE";
    private static final String KEY_CHARGING_MONITOR_STARTED = "KEY_CHARGING_MONITOR_STARTED";
    private static final String KEY_MEMORY_HIGH_NOTIFY_SHOWED = "KEY_MEMORY_HIGH_NOTIFY_SHOWED";
    private static final String KEY_SHOW_CHARGING_HISTORY_ENABLE = "KEY_SHOW_CHARGING_HISTORY_ENABLE";
    private static final String KEY_SHOW_RATE_DIALOG = "KEY_SHOW_RATE_DIALOG";
    private static final String KEY_TEMP_UNIT_C = "KEY_TEMP_UNIT_C";

    private final String tag = "BM_AppDataBase";
    /**
     * This handle is opened directly on the helper's file in the constructor, and every method
     * except onCreate and onUpgrade goes through it. If the open throws, it stays null.
     */
    private SQLiteDatabase database;
    /**
     * Set by enableAsync. While it is false, saveBatteryHistory, updateBatteryHistory and the
     * saveStatic* methods write on the caller's thread, and awaitQueuedWrites returns immediately.
     */
    private boolean ready = false;
    /**
     * A single worker thread runs queued tasks one at a time in the order they were submitted, so
     * queued writes land in call order. saveLiveHistory, saveChargingHistory,
     * saveDischargingHistory and clearLiveHistoryAsync post to it without checking ready, so
     * enableAsync must have run before any of them is called.
     */
    private ExecutorService executor;



    public BatteryDatabase(Context app) {
        // The file name and version 1 go to the helper, which compares the version with the one
        // stored in the file to decide whether onCreate or onUpgrade runs.
        super(app, "battery_max_v_1.db", null, 1);
        try {
            // Builds the path to the app's default database directory, the data directory plus
            // databases/, which is where the helper keeps its file. The direct open below
            // therefore reaches the same file.
            String db = app.getApplicationInfo().dataDir + "/databases/";
            // Opening through the helper first creates the tables and the default settings row on
            // a first run, so the direct open finds a complete schema. The returned handle is not
            // kept here, and the helper holds on to its own connection.
            getReadableDatabase();
            // NO_LOCALIZED_COLLATORS skips the locale collator setup. Because OPEN_READWRITE is
            // zero, this flag alone opens the file read-write. Any exception here is swallowed and
            // database stays null.
            database = SQLiteDatabase.openDatabase(db + "battery_max_v_1.db", null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        } catch (Exception ignored) {
        }
    }


    /**
     * The lambda captures the item itself, so its fields are read when the task runs, not when it
     * is queued. Changing the same object after this call changes what gets written.
     */
    public void saveLiveHistory(BatteryHistoryItem record) {
        executor.execute(() -> insertLiveHistory(record));
    }

    /**
     * Each call queues one new row. Nothing here checks whether the same session was already
     * saved, so calling it twice stores two rows.
     */
    public void saveChargingHistory(BatteryUseHistoryItem record) {
        executor.execute(() -> insertChargingHistory(record));
    }

    /**
     * Queued on the same executor as the charging and live writes, so discharging rows land in
     * call order relative to them.
     */
    public void saveDischargingHistory(BatteryUseHistoryItem record) {
        executor.execute(() -> insertDischargingHistory(record));
    }

    /**
     * This is queued behind any live inserts already pending, so samples saved before the call are
     * removed too. Samples saved after it survive.
     */
    public void clearLiveHistoryAsync() {
        executor.execute(this::clearLiveHistory);
    }

    private void clearLiveHistory() {
        try {
            // A null where clause deletes every row. With AUTOINCREMENT the id counter is not
            // reset, so later rows keep getting higher ids than the deleted ones.
            database.delete(LIVE_HISTORY_TABLE, null, null);
        } catch (Exception e) {

        }
    }

    /**
     * Runs on the executor: it inserts one sample, then removes at most one row to keep the table
     * near 2000 rows. Any failure, including in the trim, is swallowed.
     */
    private void insertLiveHistory(BatteryHistoryItem mods) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(COLUMN_LIVE_HISTORY_TEMP, mods.historyTemp);
            contentValues.put(COLUMN_LIVE_HISTORY_VOLT, mods.historyVolt);
            contentValues.put(COLUMN_LIVE_HISTORY_CURRENT, mods.historyCurrent);
            contentValues.put(COLUMN_LIVE_HISTORY_CURRENT_AVG, mods.historyCurrentAvg);
            contentValues.put(COLUMN_LIVE_TIME, mods.historyLiveTime);
            // insert returns -1 on failure instead of throwing, so the trim below still runs even
            // when this row was not stored.
            database.insert(LIVE_HISTORY_TABLE, null, contentValues);


            // Kiểm tra số lượng bản ghi trong LiveHistoryTable
            Cursor cursor = database.rawQuery("SELECT " + _ID + " FROM " + LIVE_HISTORY_TABLE, null);
            // getCount makes the cursor load the whole id column, so this check costs more as the
            // table grows toward its cap.
            int count = cursor.getCount();

            // Nếu có hơn 2000 bản ghi, xóa bản ghi cũ nhất
            if (count > 2000) {
                // The query has no ORDER BY. The first row is whatever SQLite returns first, which
                // for a plain scan of a rowid table is the lowest _id.
                cursor.moveToFirst(); // Bản ghi đầu tiên sẽ là cũ nhất
                // Example: when the 2001st row is inserted, count is 2001, this one id is deleted,
                // and 2000 rows remain. Only one row is removed per call, so a table that already
                // holds more than 2001 rows stays at the same size rather than shrinking.
                int idToDelete = cursor.getInt(cursor.getColumnIndexOrThrow(_ID));
                database.delete(LIVE_HISTORY_TABLE, _ID + " = ?", new String[]{String.valueOf(idToDelete)});
            }

            cursor.close();
        } catch (Exception e) {

        }
    }

    /**
     * Maps the twelve charging fields of the item one to one onto CHARGING_HISTORY_TABLE columns
     * and inserts a new row. A failure is swallowed, so the caller never learns that a session was
     * dropped.
     */
    private void insertChargingHistory(BatteryUseHistoryItem mods) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(COLUMN_CHARGING_HISTORY_MODE, mods.chargingMode);
            contentValues.put(COLUMN_CHARGING_HISTORY_STATUS, mods.chargingStatus);
            contentValues.put(COLUMN_CHARGING_HISTORY_LEVEL_START, mods.chargingLevelStart);
            contentValues.put(COLUMN_CHARGING_HISTORY_LEVEL_END, mods.chargingLevelEnd);
            contentValues.put(COLUMN_CHARGING_HISTORY_DURATION, mods.chargingDuration);
            contentValues.put(COLUMN_CHARGING_HISTORY_DURATION_FULL_CHARGE, mods.chargingDurationFull);
            contentValues.put(COLUMN_CHARGING_HISTORY_DURATION_OVER, mods.chargingDurationOver);
            contentValues.put(COLUMN_CHARGING_HISTORY_TIME_START, mods.timeStartRecord);
            contentValues.put(COLUMN_CHARGING_HISTORY_TIME_SCREEN_OFF, mods.chargingTimeScreenOff);
            contentValues.put(COLUMN_CHARGING_HISTORY_LEVEL_CHARGED_SCREEN_OFF, mods.chargingLevelScreenOff);
            contentValues.put(COLUMN_CHARGING_HISTORY_CAPACITY_CHARGED_SCREEN_OFF, mods.chargingCapacityScreenOff);
            contentValues.put(COLUMN_CHARGING_HISTORY_CAPACITY_TOTAL, mods.chargingCapacityTotal);
            database.insert(CHARGING_HISTORY_TABLE, null, contentValues);
        } catch (Exception e) {

        }
    }

    /**
     * BatteryUseHistoryItem also carries the discharging fields. timeStartRecord is the one field
     * shared with the charging insert, and here it goes into COLUMN_DISCHARGING_TIME_START, which
     * eleven fields fill in all.
     */
    private void insertDischargingHistory(BatteryUseHistoryItem mods) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(COLUMN_DISCHARGING_TIME_START, mods.timeStartRecord);
            contentValues.put(COLUMN_DISCHARGING_TOTAL_TIME, mods.dischargingDuration);
            contentValues.put(COLUMN_DISCHARGING_TIME_SCREEN_OFF, mods.dischargingTimeScreenOff);
            contentValues.put(COLUMN_DISCHARGING_LEVEL_START, mods.dischargingLevelStart);
            contentValues.put(COLUMN_DISCHARGING_LEVEL_END, mods.dischargingLevelEnd);
            contentValues.put(COLUMN_DISCHARGING_LEVEL_USED_SCREEN_OFF, mods.dischargingLevelUsedScreenOff);
            contentValues.put(COLUMN_DISCHARGING_CAPACITY_USED_SCREEN_OFF, mods.dischargingCapacityUsedScreenOff);
            contentValues.put(COLUMN_DISCHARGING_CAPACITY_TOTAL, mods.dischargingCapacityTotal);
            contentValues.put(COLUMN_DISCHARGING_IDLE_TIME_TOTAL, mods.dischargingTimeIdleTotal);
            contentValues.put(COLUMN_DISCHARGING_IDLE_LEVEL_TOTAL, mods.dischargingLevelIdleTotal);
            contentValues.put(COLUMN_DISCHARGING_IDLE_CAPACITY_TOTAL, mods.dischargingCapacityIdleTotal);
            database.insert(DISCHARGING_HISTORY_TABLE, null, contentValues);
        } catch (Exception e) {
        }
    }

    /**
     * This is the executor-side body of saveBatteryHistory. It shares toValues with the direct
     * path, so both paths write identical columns.
     */
    private void insertBatteryHistory(BatteryHistoryItem mods) {
        try {
            ContentValues contentValues = toValues(mods);
            database.insert(BATTERY_HISTORY_TABLE, null, contentValues);
        } catch (Exception e) {

        }
    }

    /**
     * The row is matched by AppConstants.currentHistoryTag as read when this runs on the executor,
     * not when the task was queued, and not by mods.historyTag. Every row carrying that tag is
     * overwritten, and its tag column is set from mods.historyTag.
     */
    private void updateBatteryHistoryRow(BatteryHistoryItem mods) {
        try {
            ContentValues contentValues = toValues(mods);
            // The tag is bound as text. The tag column has integer affinity, so SQLite converts
            // the text to a number before comparing. If no row has the tag, update changes zero
            // rows and nothing is inserted in its place.
            database.update(BATTERY_HISTORY_TABLE, contentValues, COLUMN_BATTERY_HISTORY_TAG + "=?", new String[]{AppConstants.currentHistoryTag + ""});
        } catch (Exception e) {
        }
    }

    /**
     * Stores the boolean as the text true or false, which getStaticBoolean matches exactly with
     * equals("true").
     */
    private void updateStaticBoolean(String key, boolean value) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(key, value + "");
            // Only the row with _id 1 is matched. If that row were missing, update would change
            // zero rows and the value would be lost without an error.
            database.update(STATIC_VALUE_TABLE, contentValues, _ID + "=?", new String[]{"1"});
        } catch (Exception e) {

        }
    }

    /**
     * Stores a float in the settings row. The value stays numeric, so it reads back through
     * getStaticFloat, and getStaticInt or getStaticLong truncate its fraction.
     */
    private void updateStaticFloat(String key, float value) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(key, value);
            database.update(STATIC_VALUE_TABLE, contentValues, _ID + "=?", new String[]{"1"});
        } catch (Exception e) {

        }
    }

    /**
     * Stores an int in the settings row. The executor calls it for saveStaticInt once ready is
     * set.
     */
    private void updateStaticInt(String key, int value) {
        try {
            ContentValues mods = new ContentValues();
            mods.put(key, value);
            database.update(STATIC_VALUE_TABLE, mods, _ID + "=?", new String[]{"1"});
        } catch (Exception e) {

        }
    }

    /**
     * Stores a long, such as a time or a capacity column, in the settings row.
     */
    private void updateStaticLong(String key, long value) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(key, value);
            database.update(STATIC_VALUE_TABLE, contentValues, _ID + "=?", new String[]{"1"});
        } catch (Exception e) {

        }
    }

    /**
     * A null value writes SQL NULL. getStaticString then returns null, and getStaticBoolean on
     * that column returns false because equals throws on null and the exception is caught.
     */
    private void updateStaticString(String column, String value) {
        try {
            ContentValues mods = new ContentValues();
            mods.put(column, value);
            database.update(STATIC_VALUE_TABLE, mods, _ID + "=?", new String[]{"1"});
        } catch (Exception e) {

        }
    }

    /**
     * Closes only the direct handle. The helper's own connection and the executor stay open.
     * Executor tasks that run after this close fail, and their exceptions are swallowed, so
     * pending writes must finish before this is called if they need to land.
     */
    public void closeDatabase() {
        if (database != null)
            database.close();
    }

    /**
     * Runs on the caller's thread at once, even when ready is set. A saveBatteryHistory for the
     * same day that is still queued on the executor is therefore inserted after this delete runs.
     */
    public void deleteBatteryHistoryByDay(int day) {
        try {
            database.delete(BATTERY_HISTORY_TABLE, COLUMN_BATTERY_DAY + "=?", new String[]{day + ""});
        } catch (Exception ignored) {

        }
    }

    public void enableAsync() {
        // After this line, the writers that check ready return before their row is written, and
        // readers that call awaitQueuedWrites block until earlier writes finish.
        executor = Executors.newSingleThreadExecutor();
        // ready is set only after the executor exists, so on this thread no writer sees ready as
        // true while the executor is still null.
        ready = true;
    }

    /** The setting and day-chart reads wait here for the writes queued before them, so they see them. */
    private void awaitQueuedWrites() {
        // The empty task runs only after every task submitted before it, because the executor has
        // one thread and a first-in, first-out queue, and get() blocks the caller until then.
        // Calling a reader from inside a queued task would make it wait on itself. Interruptions
        // and other failures are swallowed, and the read goes ahead.
        if (ready) try {
            executor.submit(() -> { }).get();
        } catch (Exception ignored) {
        }
    }

    /**
     * When ready is set, the insert happens later on the executor. Otherwise it happens now on the
     * caller's thread. Both paths build the same ContentValues through toValues.
     */
    @SuppressLint("StaticFieldLeak")
    public void saveBatteryHistory(BatteryHistoryItem mods) {
        if (ready) {
            executor.execute(() -> insertBatteryHistory(mods));
        } else {
            try {
                ContentValues contentValues = toValues(mods);
                database.insert(BATTERY_HISTORY_TABLE, null, contentValues);
            } catch (Exception ignored) {
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    public void updateBatteryHistory(BatteryHistoryItem mods) {
        if (ready) {
            executor.execute(() -> updateBatteryHistoryRow(mods));
        } else {
            try {
                ContentValues contentValues = toValues(mods);
                database.update(BATTERY_HISTORY_TABLE, contentValues, COLUMN_BATTERY_HISTORY_TAG + "=?", new String[]{AppConstants.currentHistoryTag + ""});
            } catch (Exception ignored) {
            }
        }
    }

    @NonNull
    private static ContentValues toValues(BatteryHistoryItem mods) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_BATTERY_DAY, mods.historyDay);
        contentValues.put(COLUMN_BATTERY_HISTORY_TIME, mods.historyTime);
        contentValues.put(COLUMN_BATTERY_HISTORY_PERCENT, mods.historyPercent);
        contentValues.put(COLUMN_BATTERY_HISTORY_TEMP, mods.historyTemp);
        contentValues.put(COLUMN_BATTERY_HISTORY_VOLT, mods.historyVolt);
        contentValues.put(COLUMN_BATTERY_HISTORY_CURRENT, mods.historyCurrent);
        contentValues.put(COLUMN_RAM_HISTORY_PERCENT, mods.historyMemory);
        contentValues.put(COLUMN_BATTERY_HISTORY_TAG, mods.historyTag);
        return contentValues;
    }

    /**
     * Each saveStatic* method has the same shape: it queues the matching updateStatic* when ready
     * is set, and otherwise runs the identical update inline. A change to one branch has to be
     * made in the other as well.
     */
    @SuppressLint("StaticFieldLeak")
    public void saveStaticBoolean(String key, boolean value) {
        if (ready) {
            executor.execute(() -> updateStaticBoolean(key, value));
        } else {
            try {
                ContentValues contentValues = new ContentValues();
                contentValues.put(key, value + "");
                database.update(STATIC_VALUE_TABLE, contentValues, _ID + "=?", new String[]{"1"});
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Queued or direct, the float ends up in the single settings row. Most float keys are declared
     * float, which gives them REAL affinity in SQLite.
     */
    @SuppressLint("StaticFieldLeak")
    public void saveStaticFloat(String key, float value) {
        if (ready) {
            executor.execute(() -> updateStaticFloat(key, value));
        } else {
            try {
                ContentValues contentValues = new ContentValues();
                contentValues.put(key, value);
                database.update(STATIC_VALUE_TABLE, contentValues, _ID + "=?", new String[]{"1"});
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Ints written here read back through getStaticInt. Writing to a float-declared column stores
     * the number as REAL.
     */
    @SuppressLint("StaticFieldLeak")
    public void saveStaticInt(String key, int value) {
        if (ready) {
            executor.execute(() -> updateStaticInt(key, value));
        } else {
            try {
                ContentValues contentValues = new ContentValues();
                contentValues.put(key, value);
                database.update(STATIC_VALUE_TABLE, contentValues, _ID + "=?", new String[]{"1"});
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Used for long values such as times and capacities. The value ends up in the same single row
     * as all other settings.
     */
    @SuppressLint("StaticFieldLeak")
    public void saveStaticLong(String key, long value) {
        if (ready) {
            executor.execute(() -> updateStaticLong(key, value));
        } else {
            try {
                ContentValues contentValues = new ContentValues();
                contentValues.put(key, value);
                database.update(STATIC_VALUE_TABLE, contentValues, _ID + "=?", new String[]{"1"});
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * With ready false, the update runs on the caller's thread. With ready true, the caller
     * returns before the column changes, and a getStaticString called afterwards waits for it.
     */
    @SuppressLint("StaticFieldLeak")
    public void saveStaticString(String key, String value) {
        if (ready) {
            executor.execute(() -> updateStaticString(key, value));
        } else {
            try {
                ContentValues mods = new ContentValues();
                mods.put(key, value);
                database.update(STATIC_VALUE_TABLE, mods, _ID + "=?", new String[]{"1"});
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Type names such as String and long are not SQLite types. Each column gets an affinity
        // from its declared name, and String and long both get NUMERIC. Text such as true stays
        // text there, but a numeric-looking string is stored as a number, and getString still
        // returns it as text.
        db.execSQL("create table " + STATIC_VALUE_TABLE + "(" + _ID + " integer primary key autoincrement," +
                KEY_STATIC_VALUE_FLOAT_1 + " float," +
                KEY_STATIC_VALUE_FLOAT_2 + " float," +
                KEY_STATIC_VALUE_FLOAT_3 + " float," +
                KEY_STATIC_VALUE_FLOAT_4 + " float," +
                KEY_STATIC_VALUE_FLOAT_5 + " float," +
                KEY_STATIC_VALUE_STRING_1 + " String," +
                KEY_STATIC_VALUE_STRING_2 + " String," +
                KEY_STATIC_VALUE_STRING_3 + " String," +
                KEY_STATIC_VALUE_STRING_4 + " String," +
                KEY_STATIC_VALUE_STRING_5 + " String," +
                KEY_STATIC_VALUE_BOOLEAN_1 + " String," +
                KEY_STATIC_VALUE_BOOLEAN_2 + " String," +
                KEY_STATIC_VALUE_BOOLEAN_3 + " String," +
                KEY_STATIC_VALUE_BOOLEAN_4 + " String," +
                KEY_STATIC_VALUE_BOOLEAN_5 + " String," +
                KEY_SHOW_ADS_DIALOG + " String," +
                KEY_IS_SHOWED_CHARGING_TIP + " String," +
                KEY_REQUEST_OVERLAY_DO_NOT_ASK_AGAIN + " String," +
                KEY_IS_SHOWED_NEW_FEATURE + " String," +
                BATTERY_HISTORY_FIRST_TIME + " String," +
                BATTERY_HISTORY_LAST_UPDATE_TIME + " float," +
                KEY_HISTORY_LAST_CHARGING_MODE + " String," +
                KEY_HISTORY_CURRENT_CHARGING_MODE + " String," +
                KEY_HISTORY_TIME_REALLY_FULL + " long," +
                KEY_HISTORY_CHARGING_TIME_START + " long," +
                KEY_CAN_UPDATE_CPU_INFO + " String," +
                KEY_CAN_UPDATE_RAM_INFO + " String," +
                KEY_SKIP_NEW_FEATURE_1 + " String," +
                KEY_SKIP_NEW_FEATURE_2 + " String," +
                KEY_CHECK_NEW_FEATURE + " String," +
                KEY_STATUS_NORMAL + " float," +
                KEY_STATUS_HEALTHY + " float," +
                KEY_STATUS_OVER + " float," +
                KEY_IS_REALLY_FULL + " String," +
                KEY_HISTORY_LEVEL_START_CHARGE + " integer," +
                KEY_HISTORY_LAST_LEVEL_START_CHARGE + " integer," +
                KEY_HISTORY_DURATION + " long," +
                KEY_HISTORY_DURATION_FULL_CHARGE + " long," +
                KEY_IS_CHARGING + " String," +
                KEY_HISTORY_LEVEL_END_CHARGE + " integer," +
                KEY_HISTORY_CHARGING_TIME_END + " long," +
                KEY_HISTORY_TIME_OVERCHARGED + " float," +
                KEY_HISTORY_LAST_CHARGING_STATUS + " integer," +
                KEY_LAST_TIME_SCREEN_OFF + " long," +
                KEY_TOTAL_TIME_SCREEN_OFF + " long," +
                KEY_TOTAL_TIME_IDLE_MODE + " long," +
                KEY_TOTAL_LEVEL_IDLE_MODE + " integer," +
                KEY_TOTAL_CAPACITY_IDLE_MODE + " long," +
                KEY_START_TIME_IDLE_MODE + " long," +
                KEY_START_LEVEL_IDLE_MODE + " integer," +
                KEY_START_CAPACITY_IDLE_MODE + " long," +
                KEY_HISTORY_CAPACITY_END_CHARGE + " long," +
                KEY_TOTAL_CAPACITY_USED_SCREEN_OFF + " long," +
                KEY_LAST_CAPACITY_SCREEN_OFF + " long," +
                KEY_TOTAL_LEVEL_USED_SCREEN_OFF + " integer," +
                KEY_LAST_LEVEL_SCREEN_OFF + " integer," +
                KEY_HISTORY_CAPACITY_START_CHARGE + " long," +
                COLUMN_ANTI_THEFT_ENABLE + " String," +
                COLUMN_ANTI_THEFT_PASS + " String," +
                COLUMN_ANTI_THEFT_UNLOCK_ALERTS_RUNNING + " String," +
                COLUMN_ANTI_THEFT_ALERTS_RUNNING + " String," +
                COLUMN_ANTI_THEFT_ALWAYS + " String," +
                COLUMN_ANTI_THEFT_FINGERPRINT_UNLOCK + " String," +
                COLUMN_ANTI_THEFT_SETTING_TIME_OUT + " integer," +
                COLUMN_ANTI_THEFT_CURRENT_TIME_OUT + " integer," +
                COLUMN_ANTI_THEFT_SETTING_VOLUME + " integer," +
                COLUMN_ANTI_THEFT_SETTING_VIBRATE + " String," +
                COLUMN_ANTI_THEFT_SETTING_FLASH + " String," +
                KEY_FULL_CHARGING_REMINDER_ENABLE + " String, " +
                KEY_FULL_REMINDER_VIBRATION + " String," +
                KEY_FULL_REMINDER_SNOOZE + " String," +
                KEY_FULL_REMINDER_SOUND + " String," +
                KEY_FULL_REMINDER_ALARM_SOUND + " String," +
                KEY_FULL_REMINDER_ALARM_SOUND_PATH + " String," +
                KEY_FULL_CHARGING_REMINDED + " String," +
                KEY_FULL_REMINDER_VOLUME + " float," +
                KEY_BATTERY_FULL_REMIND_LEVEL + " float," +
                KEY_BATTERY_LOW_ALARM_ENABLE + " String, " +
                KEY_BATTERY_LOW_NOTIFIED + " String, " +
                KEY_BATTERY_LOW_SOUND + " String, " +
                KEY_BATTERY_LOW_ALARM_SOUND + " String, " +
                KEY_BATTERY_LOW_ALARM_SOUND_PATH + " String, " +
                KEY_BATTERY_LOW_ALARM_VOLUME + " float," +
                KEY_BATTERY_LOW_LEVEL + " float," +
                KEY_BATTERY_TEMP_ALARM_ENABLE + " String, " +
                KEY_BATTERY_TEMP_NOTIFIED + " String, " +
                KEY_BATTERY_TEMP_SOUND + " String, " +
                KEY_BATTERY_TEMP_ALARM_SOUND + " String, " +
                KEY_BATTERY_TEMP_ALARM_SOUND_PATH + " String, " +
                KEY_BATTERY_TEMP_ALARM_VOLUME + " float," +
                KEY_BATTERY_TEMP_LEVEL + " float," +
                KEY_BATTERY_PLUGGED_TYPE + " float," +
                KEY_BATTERY_PLUGIN_ENABLE + " String, " +
                KEY_BATTERY_PLUGIN_SOUND + " String, " +
                KEY_BATTERY_PLUGIN_SOUND_PATH + " String, " +
                KEY_BATTERY_PLUGIN_SOUND_VOLUME + " float," +
                KEY_BATTERY_UNPLUG_ENABLE + " String, " +
                KEY_BATTERY_UNPLUG_SOUND + " String, " +
                KEY_BATTERY_UNPLUG_SOUND_PATH + " String, " +
                KEY_BATTERY_UNPLUG_SOUND_VOLUME + " float," +
                COLUMN_ANTI_THEFT_ALARM_SOUND + " String," +
                COLUMN_ANTI_THEFT_ALARM_SOUND_PATH + " String," +
                KEY_CHARGING_SETTING_ENABLE_WIFI + " String," +
                KEY_CHARGING_SETTING_ENABLE_BLUETOOTH + " String," +
                KEY_CHARGING_SETTING_ENABLE_SYNC + " String," +
                KEY_CHARGING_SETTING_BRIGHTNESS_VALUE + " float," +
                KEY_CHARGING_SETTING_TIME_OUT_VALUE + " float," +
                KEY_CHARGING_SETTING_ENABLE_HAPTIC + " String," +
                KEY_CHARGING_SETTING_SOUND_MODE + " float," +
                KEY_LANGUAGE_LOCATION + " String," +
                KEY_LANGUAGE_LOCATION_DEFAULT + " String," +
                KEY_SHOWED_LANGUAGE_FIRST + " String," +
                KEY_SYSTEM_FONT + " String," +
                KEY_CHECK_OPPOSITE_VALUE + " String," +
                KEY_MICRO_AMPE_UNIT + " String," +
                KEY_CHARGING_MONITOR_ENABLE + " String," +
                KEY_CHARGING_MONITOR_STARTED + " String," +
                KEY_MEMORY_HIGH_NOTIFY_SHOWED + " String," +
                KEY_SHOW_CHARGING_HISTORY_ENABLE + " String," +
                KEY_SHOW_RATE_DIALOG + " String," +
                KEY_TEMP_UNIT_C + " String" + ")");
        // The history tables use IF NOT EXISTS, so onUpgrade can call onCreate again without
        // touching recorded history.
        db.execSQL("create table if not exists " + BATTERY_HISTORY_TABLE + "(" + _ID + " integer primary key autoincrement," +
                COLUMN_BATTERY_DAY + " integer," +
                COLUMN_BATTERY_HISTORY_TIME + " float," +
                COLUMN_BATTERY_HISTORY_PERCENT + " integer," +
                COLUMN_BATTERY_HISTORY_TEMP + " float," +
                COLUMN_BATTERY_HISTORY_VOLT + " float," +
                COLUMN_BATTERY_HISTORY_CURRENT + " long," +
                COLUMN_RAM_HISTORY_PERCENT + " long," +
                COLUMN_BATTERY_HISTORY_TAG + " integer" + ")");
        db.execSQL("create table if not exists " + CHARGING_HISTORY_TABLE + "(" + _ID + " integer primary key autoincrement," +
                COLUMN_CHARGING_HISTORY_MODE + " integer," +
                COLUMN_CHARGING_HISTORY_STATUS + " integer," +
                COLUMN_CHARGING_HISTORY_LEVEL_START + " integer," +
                COLUMN_CHARGING_HISTORY_LEVEL_END + " integer," +
                COLUMN_CHARGING_HISTORY_DURATION + " long," +
                COLUMN_CHARGING_HISTORY_DURATION_FULL_CHARGE + " long," +
                COLUMN_CHARGING_HISTORY_DURATION_OVER + " long," +
                COLUMN_CHARGING_HISTORY_TIME_START + " long," +
                COLUMN_CHARGING_HISTORY_TIME_SCREEN_OFF + " long," +
                COLUMN_CHARGING_HISTORY_LEVEL_CHARGED_SCREEN_OFF + " integer," +
                COLUMN_CHARGING_HISTORY_CAPACITY_CHARGED_SCREEN_OFF + " long," +
                COLUMN_CHARGING_HISTORY_CAPACITY_TOTAL + " long" + ")");
        db.execSQL("create table if not exists " + DISCHARGING_HISTORY_TABLE + "(" + _ID + " integer primary key autoincrement," +
                COLUMN_DISCHARGING_TIME_START + " long," +
                COLUMN_DISCHARGING_TOTAL_TIME + " long," +
                COLUMN_DISCHARGING_TIME_SCREEN_OFF + " long," +
                COLUMN_DISCHARGING_LEVEL_START + " integer," +
                COLUMN_DISCHARGING_LEVEL_END + " integer," +
                COLUMN_DISCHARGING_LEVEL_USED_SCREEN_OFF + " integer," +
                COLUMN_DISCHARGING_CAPACITY_USED_SCREEN_OFF + " long," +
                COLUMN_DISCHARGING_CAPACITY_TOTAL + " long," +
                COLUMN_DISCHARGING_IDLE_TIME_TOTAL + " long," +
                COLUMN_DISCHARGING_IDLE_LEVEL_TOTAL + " integer," +
                COLUMN_DISCHARGING_IDLE_CAPACITY_TOTAL + " long" + ")");
        // The live log has no day or tag column. Its rows are trimmed only by insertLiveHistory
        // and removed only by clearLiveHistory.
        db.execSQL("create table if not exists " + LIVE_HISTORY_TABLE + "(" + _ID + " integer primary key autoincrement," +
                COLUMN_LIVE_HISTORY_TEMP + " float," +
                COLUMN_LIVE_HISTORY_VOLT + " float," +
                COLUMN_LIVE_HISTORY_CURRENT + " long," +
                COLUMN_LIVE_HISTORY_CURRENT_AVG + " long," +
                COLUMN_LIVE_TIME + " long" + ")");
        // The default settings row is seeded last, after every table exists, on the same db that
        // the helper passed in.
        insertDefaultStaticValues(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the settings table is dropped, so every setting returns to its default on upgrade.
        // The four history tables are kept because the creates in onCreate skip tables that
        // already exist.
        db.execSQL("DROP TABLE IF EXISTS " + STATIC_VALUE_TABLE);
        onCreate(db);
    }

    /**
     * Builds the one settings row. A value is put for each settings column, so on a fresh install
     * no getter meets SQL NULL.
     */
    private void insertDefaultStaticValues(SQLiteDatabase db) {
        ContentValues values = new ContentValues();

        values.put(KEY_STATIC_VALUE_FLOAT_1, 0);
        values.put(KEY_STATIC_VALUE_FLOAT_2, 0);
        values.put(KEY_STATIC_VALUE_FLOAT_3, 0);
        values.put(KEY_STATIC_VALUE_FLOAT_4, 0);
        values.put(KEY_STATIC_VALUE_FLOAT_5, 0);
        // These hold the five-letter text NULL, not SQL NULL, so getStaticString returns that text
        // for them rather than null.
        values.put(KEY_STATIC_VALUE_STRING_1, "NULL");
        values.put(KEY_STATIC_VALUE_STRING_2, "NULL");
        values.put(KEY_STATIC_VALUE_STRING_3, "NULL");
        values.put(KEY_STATIC_VALUE_STRING_4, "NULL");
        values.put(KEY_STATIC_VALUE_STRING_5, "NULL");
        // Boolean settings are seeded as the text true or false, in the same form
        // updateStaticBoolean writes and getStaticBoolean compares against.
        values.put(KEY_STATIC_VALUE_BOOLEAN_1, "true");
        values.put(KEY_STATIC_VALUE_BOOLEAN_2, "true");
        values.put(KEY_STATIC_VALUE_BOOLEAN_3, "true");
        values.put(KEY_STATIC_VALUE_BOOLEAN_4, "false");
        values.put(KEY_STATIC_VALUE_BOOLEAN_5, "false");
        values.put(KEY_CHARGING_MONITOR_ENABLE, "false");
        values.put(KEY_CHARGING_MONITOR_STARTED, "false");
        values.put(KEY_MEMORY_HIGH_NOTIFY_SHOWED, "false");
        values.put(KEY_SHOW_CHARGING_HISTORY_ENABLE, "false");
        values.put(KEY_TEMP_UNIT_C, "true");
        values.put(KEY_SHOW_RATE_DIALOG, "false");
        values.put(KEY_LANGUAGE_LOCATION_DEFAULT, "NA");
        values.put(KEY_LANGUAGE_LOCATION, "NA");
        values.put(KEY_SHOWED_LANGUAGE_FIRST, "false");
        values.put(KEY_SYSTEM_FONT, "false");
        values.put(KEY_CHECK_OPPOSITE_VALUE, "false");
        // Numeric settings start at zero, which getStatic* readers return as 0 and not as their -1
        // fallback.
        values.put(KEY_STATUS_NORMAL, 0);
        values.put(KEY_STATUS_HEALTHY, 0);
        values.put(KEY_STATUS_OVER, 0);
        values.put(KEY_IS_SHOWED_CHARGING_TIP, "false");
        values.put(KEY_REQUEST_OVERLAY_DO_NOT_ASK_AGAIN, "false");
        values.put(KEY_SHOW_ADS_DIALOG, "false");
        values.put(KEY_IS_SHOWED_NEW_FEATURE, "false");
        values.put(KEY_CAN_UPDATE_CPU_INFO, "true");
        values.put(KEY_CAN_UPDATE_RAM_INFO, "true");
        values.put(KEY_SKIP_NEW_FEATURE_1, "false");
        values.put(KEY_SKIP_NEW_FEATURE_2, "false");
        values.put(KEY_CHECK_NEW_FEATURE, "false");
        values.put(BATTERY_HISTORY_FIRST_TIME, "true");
        values.put(BATTERY_HISTORY_LAST_UPDATE_TIME, 0.0F);
        values.put(KEY_IS_REALLY_FULL, "false");
        values.put(KEY_IS_CHARGING, "false");
        values.put(KEY_HISTORY_LAST_CHARGING_MODE, "NA");
        values.put(KEY_HISTORY_CURRENT_CHARGING_MODE, "NA");
        values.put(KEY_HISTORY_CHARGING_TIME_START, 0);
        values.put(KEY_HISTORY_TIME_REALLY_FULL, 0);
        // These two start levels begin at -1 rather than 0, which is the same number getStaticInt
        // returns when a read fails.
        values.put(KEY_HISTORY_LEVEL_START_CHARGE, -1);
        values.put(KEY_HISTORY_LAST_LEVEL_START_CHARGE, -1);
        values.put(KEY_HISTORY_DURATION, 0);
        values.put(KEY_HISTORY_DURATION_FULL_CHARGE, 0);
        values.put(KEY_HISTORY_LEVEL_END_CHARGE, 0);
        values.put(KEY_HISTORY_CHARGING_TIME_END, 0);
        values.put(KEY_HISTORY_TIME_OVERCHARGED, 0);
        values.put(KEY_HISTORY_LAST_CHARGING_STATUS, 3);
        values.put(KEY_LAST_TIME_SCREEN_OFF, 0);
        values.put(KEY_TOTAL_TIME_SCREEN_OFF, 0);
        values.put(KEY_TOTAL_TIME_IDLE_MODE, 0);
        values.put(KEY_TOTAL_LEVEL_IDLE_MODE, 0);
        values.put(KEY_TOTAL_CAPACITY_IDLE_MODE, 0);
        values.put(KEY_START_TIME_IDLE_MODE, 0);
        values.put(KEY_START_LEVEL_IDLE_MODE, 0);
        values.put(KEY_START_CAPACITY_IDLE_MODE, 0);
        values.put(KEY_TOTAL_LEVEL_USED_SCREEN_OFF, 0);
        values.put(KEY_LAST_LEVEL_SCREEN_OFF, 0);
        values.put(KEY_HISTORY_CAPACITY_START_CHARGE, 0);
        values.put(KEY_HISTORY_CAPACITY_END_CHARGE, 0);
        values.put(KEY_TOTAL_CAPACITY_USED_SCREEN_OFF, 0);
        values.put(KEY_LAST_CAPACITY_SCREEN_OFF, 0);
        values.put(COLUMN_ANTI_THEFT_ENABLE, "false");
        values.put(COLUMN_ANTI_THEFT_PASS, "pass_1234");
        values.put(COLUMN_ANTI_THEFT_ALWAYS, "false");
        values.put(COLUMN_ANTI_THEFT_FINGERPRINT_UNLOCK, "false");
        values.put(COLUMN_ANTI_THEFT_SETTING_TIME_OUT, 8);
        values.put(COLUMN_ANTI_THEFT_SETTING_VOLUME, 80);
        values.put(COLUMN_ANTI_THEFT_SETTING_VIBRATE, "true");
        values.put(COLUMN_ANTI_THEFT_SETTING_FLASH, "true");
        values.put(COLUMN_ANTI_THEFT_ALERTS_RUNNING, "false");
        values.put(COLUMN_ANTI_THEFT_UNLOCK_ALERTS_RUNNING, "false");
        values.put(COLUMN_ANTI_THEFT_CURRENT_TIME_OUT, 0);
        values.put(KEY_FULL_CHARGING_REMINDER_ENABLE, "true");
        values.put(KEY_FULL_CHARGING_REMINDED, "false");
        values.put(KEY_FULL_REMINDER_VIBRATION, "true");
        values.put(KEY_FULL_REMINDER_SNOOZE, "true");
        values.put(KEY_FULL_REMINDER_SOUND, "true");
        values.put(KEY_FULL_REMINDER_ALARM_SOUND, "Oringz");
        values.put(KEY_FULL_REMINDER_ALARM_SOUND_PATH, "oringz.ogg");
        // Volumes and the full and low levels go into float-declared columns. For example, the low
        // level of 20 reads as 20.0 through getStaticFloat and as 20 through getStaticInt.
        values.put(KEY_FULL_REMINDER_VOLUME, 100);
        values.put(KEY_BATTERY_FULL_REMIND_LEVEL, 100);
        values.put(KEY_BATTERY_LOW_ALARM_ENABLE, "true");
        values.put(KEY_BATTERY_LOW_NOTIFIED, "false");
        values.put(KEY_BATTERY_LOW_SOUND, "true");
        values.put(KEY_BATTERY_LOW_ALARM_SOUND, "Power Low");
        values.put(KEY_BATTERY_LOW_ALARM_SOUND_PATH, "power-low.ogg");
        values.put(KEY_BATTERY_LOW_ALARM_VOLUME, 60);
        values.put(KEY_BATTERY_LOW_LEVEL, 20);
        values.put(KEY_BATTERY_PLUGGED_TYPE, 0);
        values.put(KEY_BATTERY_PLUGIN_ENABLE, "false");
        values.put(KEY_BATTERY_PLUGIN_SOUND, "Battery Plugin");
        values.put(KEY_BATTERY_PLUGIN_SOUND_PATH, "battery-plugin.ogg");
        values.put(KEY_BATTERY_PLUGIN_SOUND_VOLUME, 100);
        values.put(KEY_BATTERY_UNPLUG_ENABLE, "false");
        values.put(KEY_BATTERY_UNPLUG_SOUND, "Battery Unplug");
        values.put(KEY_BATTERY_UNPLUG_SOUND_PATH, "battery-unplug.ogg");
        values.put(KEY_BATTERY_UNPLUG_SOUND_VOLUME, 80);
        values.put(KEY_BATTERY_TEMP_ALARM_ENABLE, "true");
        values.put(KEY_BATTERY_TEMP_NOTIFIED, "false");
        values.put(KEY_BATTERY_TEMP_SOUND, "true");
        values.put(KEY_BATTERY_TEMP_ALARM_SOUND, "Beep Warning");
        values.put(KEY_BATTERY_TEMP_ALARM_SOUND_PATH, "beep-warning.ogg");
        values.put(KEY_BATTERY_TEMP_ALARM_VOLUME, 80);
        // The temperature level of 40 is stored in a float-declared column in the same way as the
        // other thresholds.
        values.put(KEY_BATTERY_TEMP_LEVEL, 40);
        values.put(COLUMN_ANTI_THEFT_ALARM_SOUND, "Police");
        values.put(COLUMN_ANTI_THEFT_ALARM_SOUND_PATH, "police.ogg");
        values.put(KEY_CHARGING_SETTING_ENABLE_WIFI, "true");
        values.put(KEY_CHARGING_SETTING_ENABLE_BLUETOOTH, "false");
        values.put(KEY_CHARGING_SETTING_ENABLE_SYNC, "true");
        values.put(KEY_CHARGING_SETTING_BRIGHTNESS_VALUE, 1000);
        values.put(KEY_CHARGING_SETTING_TIME_OUT_VALUE, 15);
        values.put(KEY_CHARGING_SETTING_ENABLE_HAPTIC, "false");
        values.put(KEY_CHARGING_SETTING_SOUND_MODE, 0);
        values.put(KEY_MICRO_AMPE_UNIT, "false");


        // Inserted once. With AUTOINCREMENT on an empty table this row gets _id 1, which is the id
        // every settings update matches.
        db.insert(STATIC_VALUE_TABLE, null, values);
    }


    /**
     * A limit above zero adds LIMIT with no ORDER BY, so rows come in SQLite's scan order; for
     * example, a limit of 5 with 12 rows gives 5. Zero or a negative limit returns every row. This
     * does not wait for queued saveChargingHistory writes. After an exception, the rows read so
     * far are returned, and an empty list is returned when nothing was read.
     */
    public ArrayList<BatteryUseHistoryItem> getChargingHistory(int limit) {
        ArrayList<BatteryUseHistoryItem> records = new ArrayList<>();
        Cursor cursor = null;
        try {
            String query;
            if (limit > 0) {
                query = "SELECT * FROM " + CHARGING_HISTORY_TABLE + " LIMIT " + limit;
                cursor = database.rawQuery(query, null);
            } else {
                cursor = database.query(CHARGING_HISTORY_TABLE, null, null, null, null, null, null);
            }

            // Checking the count skips the loop for an empty table. moveToNext from the starting
            // position before the first row moves onto row 0.
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    BatteryUseHistoryItem batteryRecord = new BatteryUseHistoryItem();
                    // getColumnIndex returns -1 for a missing column, which leaves that field at
                    // the item's default instead of throwing.
                    int columnIndex = cursor.getColumnIndex(_ID);
                    if (columnIndex >= 0) batteryRecord.id = cursor.getInt(columnIndex);

                    columnIndex = cursor.getColumnIndex(COLUMN_CHARGING_HISTORY_MODE);
                    if (columnIndex >= 0) batteryRecord.chargingMode = cursor.getInt(columnIndex);

                    columnIndex = cursor.getColumnIndex(COLUMN_CHARGING_HISTORY_STATUS);
                    if (columnIndex >= 0) batteryRecord.chargingStatus = cursor.getInt(columnIndex);

                    columnIndex = cursor.getColumnIndex(COLUMN_CHARGING_HISTORY_LEVEL_START);
                    if (columnIndex >= 0) batteryRecord.chargingLevelStart = cursor.getInt(columnIndex);

                    columnIndex = cursor.getColumnIndex(COLUMN_CHARGING_HISTORY_LEVEL_END);
                    if (columnIndex >= 0) batteryRecord.chargingLevelEnd = cursor.getInt(columnIndex);

                    columnIndex = cursor.getColumnIndex(COLUMN_CHARGING_HISTORY_DURATION);
                    if (columnIndex >= 0) batteryRecord.chargingDuration = cursor.getLong(columnIndex);

                    columnIndex = cursor.getColumnIndex(COLUMN_CHARGING_HISTORY_DURATION_FULL_CHARGE);
                    if (columnIndex >= 0) batteryRecord.chargingDurationFull = cursor.getLong(columnIndex);

                    columnIndex = cursor.getColumnIndex(COLUMN_CHARGING_HISTORY_DURATION_OVER);
                    if (columnIndex >= 0) batteryRecord.chargingDurationOver = cursor.getLong(columnIndex);

                    columnIndex = cursor.getColumnIndex(COLUMN_CHARGING_HISTORY_TIME_START);
                    if (columnIndex >= 0) batteryRecord.timeStartRecord = cursor.getLong(columnIndex);

                    columnIndex = cursor.getColumnIndex(COLUMN_CHARGING_HISTORY_TIME_SCREEN_OFF);
                    if (columnIndex >= 0) batteryRecord.chargingTimeScreenOff = cursor.getLong(columnIndex);

                    columnIndex = cursor.getColumnIndex(COLUMN_CHARGING_HISTORY_LEVEL_CHARGED_SCREEN_OFF);
                    if (columnIndex >= 0) batteryRecord.chargingLevelScreenOff = cursor.getInt(columnIndex);

                    columnIndex = cursor.getColumnIndex(COLUMN_CHARGING_HISTORY_CAPACITY_CHARGED_SCREEN_OFF);
                    if (columnIndex >= 0) batteryRecord.chargingCapacityScreenOff = cursor.getLong(columnIndex);

                    columnIndex = cursor.getColumnIndex(COLUMN_CHARGING_HISTORY_CAPACITY_TOTAL);
                    if (columnIndex >= 0) batteryRecord.chargingCapacityTotal = cursor.getLong(columnIndex);

                    records.add(batteryRecord);
                }
            }
        } catch (Exception ignored) {
        }
        // The close sits outside the catch, so it also runs after a failure partway through the
        // loop.
        if (cursor != null) {
            cursor.close();
        }
        return records;
    }

    /**
     * This follows the same limit and partial-result rules as getChargingHistory. timeStartRecord is
     * read from the discharging start column.
     */
    public ArrayList<BatteryUseHistoryItem> getDischargingHistory(int limit) {
        ArrayList<BatteryUseHistoryItem> records = new ArrayList<>();
        Cursor cursor = null;
        try {
            String query;
            if (limit > 0) {
                query = "SELECT * FROM " + DISCHARGING_HISTORY_TABLE + " LIMIT " + limit;
                cursor = database.rawQuery(query, null);
            } else {
                cursor = database.query(DISCHARGING_HISTORY_TABLE, null, null, null, null, null, null);
            }

            // Like the charging reader, this does not wait for queued saveDischargingHistory
            // writes, so a session queued just before may be missing.
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    BatteryUseHistoryItem batteryRecord = new BatteryUseHistoryItem();

                    int columnIndex = cursor.getColumnIndex(_ID);
                    if (columnIndex >= 0) batteryRecord.id = cursor.getInt(columnIndex);

                    columnIndex = cursor.getColumnIndex(COLUMN_DISCHARGING_TIME_START);
                    if (columnIndex >= 0) batteryRecord.timeStartRecord = cursor.getLong(columnIndex);

                    columnIndex = cursor.getColumnIndex(COLUMN_DISCHARGING_TOTAL_TIME);
                    if (columnIndex >= 0) batteryRecord.dischargingDuration = cursor.getLong(columnIndex);

                    columnIndex = cursor.getColumnIndex(COLUMN_DISCHARGING_TIME_SCREEN_OFF);
                    if (columnIndex >= 0) batteryRecord.dischargingTimeScreenOff = cursor.getLong(columnIndex);

                    columnIndex = cursor.getColumnIndex(COLUMN_DISCHARGING_LEVEL_START);
                    if (columnIndex >= 0) batteryRecord.dischargingLevelStart = cursor.getInt(columnIndex);

                    columnIndex = cursor.getColumnIndex(COLUMN_DISCHARGING_LEVEL_END);
                    if (columnIndex >= 0) batteryRecord.dischargingLevelEnd = cursor.getInt(columnIndex);

                    columnIndex = cursor.getColumnIndex(COLUMN_DISCHARGING_LEVEL_USED_SCREEN_OFF);
                    if (columnIndex >= 0) batteryRecord.dischargingLevelUsedScreenOff = cursor.getInt(columnIndex);

                    columnIndex = cursor.getColumnIndex(COLUMN_DISCHARGING_CAPACITY_USED_SCREEN_OFF);
                    if (columnIndex >= 0) batteryRecord.dischargingCapacityUsedScreenOff = cursor.getLong(columnIndex);

                    columnIndex = cursor.getColumnIndex(COLUMN_DISCHARGING_CAPACITY_TOTAL);
                    if (columnIndex >= 0) batteryRecord.dischargingCapacityTotal = cursor.getLong(columnIndex);

                    columnIndex = cursor.getColumnIndex(COLUMN_DISCHARGING_IDLE_TIME_TOTAL);
                    if (columnIndex >= 0) batteryRecord.dischargingTimeIdleTotal = cursor.getLong(columnIndex);

                    columnIndex = cursor.getColumnIndex(COLUMN_DISCHARGING_IDLE_LEVEL_TOTAL);
                    if (columnIndex >= 0) batteryRecord.dischargingLevelIdleTotal = cursor.getInt(columnIndex);

                    columnIndex = cursor.getColumnIndex(COLUMN_DISCHARGING_IDLE_CAPACITY_TOTAL);
                    if (columnIndex >= 0) batteryRecord.dischargingCapacityIdleTotal = cursor.getLong(columnIndex);

                    records.add(batteryRecord);
                }
            }
        } catch (Exception ignored) {
        }
        // The cursor is closed whether the loop ended normally or through a swallowed exception.
        if (cursor != null) {
            cursor.close();
        }
        return records;
    }

    /**
     * getColumnIndexOrThrow makes a missing column stop the loop, and the rows read before that
     * are kept. The argument order must match the five-argument BatteryHistoryItem constructor:
     * temperature, voltage, current, average current, time.
     */
    public ArrayList<BatteryHistoryItem> getLiveHistory() {
        // This reader does not call awaitQueuedWrites, so samples still queued by saveLiveHistory
        // may be missing from the list.
        ArrayList<BatteryHistoryItem> records = new ArrayList<>();

        String query = "SELECT * FROM " + LIVE_HISTORY_TABLE;
        // rawQuery sits outside the try. A failure while opening the cursor reaches the caller,
        // while a failure while reading rows only cuts the list short.
        Cursor cursor = database.rawQuery(query, null);

        try {
            // moveToFirst returns false for an empty table, which gives an empty list.
            if (cursor.moveToFirst()) {

                do {
                    records.add(new BatteryHistoryItem((cursor.getFloat(cursor.getColumnIndexOrThrow(COLUMN_LIVE_HISTORY_TEMP))),
                            (cursor.getFloat(cursor.getColumnIndexOrThrow(COLUMN_LIVE_HISTORY_VOLT))),
                            (cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_LIVE_HISTORY_CURRENT))),
                            (cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_LIVE_HISTORY_CURRENT_AVG))),
                            (cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_LIVE_TIME))))
                    );
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {

        }
        if (cursor != null) {
            cursor.close();
        }


        return records;
    }

    public ArrayList<BatteryHistoryItem> getBatteryHistoryByDay(int day) {
        // Waits for queued writes first, so a sample saved or updated just before this call is
        // included.
        awaitQueuedWrites();
        ArrayList<BatteryHistoryItem> records = new ArrayList<>();
        Cursor cursor = null;
        try {
            // day is bound as text, and the integer affinity of the day column converts it before
            // comparing. There is no ORDER BY, so rows come in SQLite's scan order.
            cursor = database.query(BATTERY_HISTORY_TABLE, null, COLUMN_BATTERY_DAY + "=?", new String[]{day + ""}, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    BatteryHistoryItem batteryRecord = new BatteryHistoryItem();

                    int columnIndex = cursor.getColumnIndex(_ID);
                    if (columnIndex >= 0) batteryRecord.id = cursor.getInt(columnIndex);

                    columnIndex = cursor.getColumnIndex(COLUMN_BATTERY_DAY);
                    if (columnIndex >= 0) batteryRecord.historyDay = cursor.getInt(columnIndex);

                    columnIndex = cursor.getColumnIndex(COLUMN_BATTERY_HISTORY_TIME);
                    if (columnIndex >= 0) batteryRecord.historyTime = cursor.getFloat(columnIndex);

                    columnIndex = cursor.getColumnIndex(COLUMN_BATTERY_HISTORY_PERCENT);
                    if (columnIndex >= 0) batteryRecord.historyPercent = cursor.getInt(columnIndex);

                    columnIndex = cursor.getColumnIndex(COLUMN_BATTERY_HISTORY_TEMP);
                    if (columnIndex >= 0) batteryRecord.historyTemp = cursor.getFloat(columnIndex);

                    columnIndex = cursor.getColumnIndex(COLUMN_BATTERY_HISTORY_VOLT);
                    if (columnIndex >= 0) batteryRecord.historyVolt = cursor.getFloat(columnIndex);

                    columnIndex = cursor.getColumnIndex(COLUMN_BATTERY_HISTORY_CURRENT);
                    if (columnIndex >= 0) batteryRecord.historyCurrent = cursor.getLong(columnIndex);

                    columnIndex = cursor.getColumnIndex(COLUMN_RAM_HISTORY_PERCENT);
                    if (columnIndex >= 0) batteryRecord.historyMemory = cursor.getLong(columnIndex);

                    columnIndex = cursor.getColumnIndex(COLUMN_BATTERY_HISTORY_TAG);
                    // The tag is read back so that callers can see which rows updateBatteryHistory
                    // would match.
                    if (columnIndex >= 0) batteryRecord.historyTag = cursor.getInt(columnIndex);

                    records.add(batteryRecord);
                }
            }
        } catch (Exception ignored) {
        }
        if (cursor != null) {
            cursor.close();
        }
        return records;
    }

    public boolean getStaticBoolean(String key) {
        awaitQueuedWrites();
        Cursor cursor = null;
        boolean columnValue = false;
        try {
            // Reads every row of the settings table, and the last match wins. With the single
            // seeded row, the result is that row's value.
            cursor = database.query(STATIC_VALUE_TABLE, null, null, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    int columnIndex = cursor.getColumnIndex(key);
                    if (columnIndex >= 0) {
                        String value = cursor.getString(columnIndex);
                        // Only the exact text true gives true. Any other text, for example TRUE or
                        // 1, gives false. SQL NULL makes equals throw, and the catch returns
                        // false.
                        columnValue = value.equals("true");
                    }
                }
            }
        } catch (Exception ignored) {
            // The return in the catch is evaluated first, then finally closes the cursor, so the
            // cursor is also closed on failure.
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return columnValue;
    }

    public float getStaticFloat(String key) {
        awaitQueuedWrites();
        // -1 is returned when the column is missing, the table is empty or a read fails. A stored
        // -1 looks the same to the caller.
        float floatValue = -1;
        Cursor cursor = null;
        try {
            cursor = database.query(STATIC_VALUE_TABLE, null, null, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    int columnIndex = cursor.getColumnIndex(key);
                    if (columnIndex >= 0) {
                        floatValue = cursor.getFloat(columnIndex);
                    }
                }
            }
        } catch (Exception ignored) {
            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return floatValue;
    }

    public int getStaticInt(String key) {
        awaitQueuedWrites();
        // getInt on a float-declared column drops the fraction, so a stored 20.0 reads as 20. -1
        // is the fallback, as in getStaticFloat.
        int IntValue = -1;
        Cursor cursor = null;
        try {
            cursor = database.query(STATIC_VALUE_TABLE, null, null, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    int columnIndex = cursor.getColumnIndex(key);
                    if (columnIndex >= 0) {
                        IntValue = cursor.getInt(columnIndex);
                    }
                }
            }
        } catch (Exception ignored) {
            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return IntValue;
    }

    public long getStaticLong(String key) {
        awaitQueuedWrites();
        // Long keys hold times and capacities. -1 is the fallback when the column is missing, the
        // table is empty or a read throws.
        long longValue = -1;
        Cursor cursor = null;
        try {
            cursor = database.query(STATIC_VALUE_TABLE, null, null, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    int columnIndex = cursor.getColumnIndex(key);
                    if (columnIndex >= 0) {
                        longValue = cursor.getLong(columnIndex);
                    }
                }
            }
        } catch (Exception ignored) {
            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return longValue;
    }

    public String getStaticString(String key) {
        awaitQueuedWrites();
        // There are three outcomes: the stored text; an empty string when the column is absent or
        // the table is empty; and null when the query or read throws. SQL NULL in the column also
        // comes back as null, through getString.
        String stringValue = "";
        Cursor cursor = null;
        try {
            cursor = database.query(STATIC_VALUE_TABLE, null, null, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    int columnIndex = cursor.getColumnIndex(key);
                    if (columnIndex >= 0) {
                        stringValue = cursor.getString(columnIndex);
                    }
                }
            }
        } catch (Exception ignored) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return stringValue;
    }
}
