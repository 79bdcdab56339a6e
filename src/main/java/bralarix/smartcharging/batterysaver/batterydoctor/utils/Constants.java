/*
 * Collects the app's shared constants in one class made only of static fields, with no methods.
 * The fields are string keys and table and column names, int codes for screens, stages, days,
 * alarms, modes and sound pickers, notification and pending-intent numbers, and a few chart and
 * display values. Other code reads the fields directly, so the class has no behaviour of its own
 * beyond static initialization, which runs once when the class is first used and calls
 * Color.parseColor for the colour fields. Most fields are final. About sixteen are not, and these
 * act as process-wide state: any caller can overwrite them, and every later reader sees the
 * change.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.utils;

import android.graphics.Color;

import bralarix.smartcharging.batterysaver.batterydoctor.R;

/**
 * Holds only static members plus the implicit public constructor, so an instance would carry
 * nothing. Fields are read as Constants.NAME, or without the prefix through a static import.
 */
public class Constants {
    /**
     * Milliseconds: 60 * 1000 = 60,000. The product is computed in int arithmetic and then widened
     * to long. That is exact here, and so is ONE_HOUR's 60 * 60 * 1000 = 3,600,000.
     */
    public static final long ONE_MIN = 60 * 1000;
    /**
     * A longer span built the same way overflows before widening. For example, 30 * 24 * 60 * 60 *
     * 1000 = 2,592,000,000 exceeds Integer.MAX_VALUE (2,147,483,647) and wraps to a negative
     * number. Such products need a long operand, such as 1000L.
     */
    public static final long ONE_HOUR = 60 * 60 * 1000;
    /**
     * Both mailto strings hold identical text but are separate fields. Editing one leaves the
     * other unchanged, so code that picks between them keeps getting the same target until both
     * are edited.
     */
    public static final String MAIL_LINK = "mailto:support@mail.example";
    public static final String MAIL_LINK_VIP = "mailto:support@mail.example";
    /**
     * Plain URI strings with no parsing or checking here. A malformed edit only shows up where a
     * caller turns one into a Uri or an Intent.
     */
    public static final String URI_DEVELOPER = "https://developer.example/apps";
    public static final String URI_POLICY = "https://policy.example/privacy-policy";

    /**
     * Not final and starts at 0. It keeps that value until some code assigns it, and every reader
     * shares the one static value. A double divided by this field while it is still 0 gives
     * Infinity or NaN rather than throwing, so a zero here can pass silently into later
     * arithmetic.
     */
    public static double BATTERY_CAPACITY = 0;

    /**
     * The key strings here match their field names. Callers only ever see the text, so renaming a
     * field is harmless. Editing the text, however, changes what is looked up, and anything kept
     * under the old text is no longer found.
     */
    public static final String KEY_CAN_UPDATE_CPU_INFO = "KEY_CAN_UPDATE_CPU_INFO";
    public static final String KEY_CAN_UPDATE_RAM_INFO = "KEY_CAN_UPDATE_RAM_INFO";
    /**
     * Screen codes 0 to 4, all distinct. They are compile-time constants, so javac copies the
     * numbers into every class that uses them. After changing a value, all users must be
     * recompiled, which a full build does.
     */
    public static final int ACTIVITY_RUNNING_APPS = 0;
    public static final int ACTIVITY_BATTERY_MONITOR = 1;
    public static final int ACTIVITY_SMART_CHARGING = 2;
    public static final int ACTIVITY_CPU_MONITOR = 3;
    public static final int ACTIVITY_SMART_CHARGING_MONITOR = 4;

    public static final String KEY_REQUEST_OVERLAY_DO_NOT_ASK_AGAIN = "KEY_REQUEST_OVERLAY_DO_NOT_ASK_AGAIN";
    public static final String BATTERY_INFO = "BATTERY_INFO";
    /**
     * Table and column names as plain strings. Whatever SQL or ContentValues code uses them gets
     * exactly this text, so changing a value renames the table or column as seen by callers.
     */
    public static final String BATTERY_HISTORY_TABLE = "BATTERY_HISTORY_TABLE";
    /**
     * The id column is named "_id", the column name Android's CursorAdapter requires for row ids.
     * The charging, discharging and static-value tables below use the same text, so these id
     * constants are equal strings and can be used interchangeably.
     */
    public static final String COLUMN_BATTERY_HISTORY_ID = "_id";
    public static final String COLUMN_BATTERY_HISTORY_PERCENT = "COLUMN_BATTERY_HISTORY_PERCENT";
    public static final String COLUMN_BATTERY_HISTORY_TIME = "COLUMN_BATTERY_HISTORY_TIME";
    public static final String COLUMN_BATTERY_DAY = "COLUMN_BATTERY_DAY";
    public static final String COLUMN_BATTERY_HISTORY_TAG = "COLUMN_BATTERY_HISTORY_TAG";
    public static final String COLUMN_BATTERY_HISTORY_CURRENT = "COLUMN_BATTERY_HISTORY_CURRENT";
    public static final String COLUMN_BATTERY_HISTORY_VOLT = "COLUMN_BATTERY_HISTORY_VOLT";
    public static final String COLUMN_BATTERY_HISTORY_TEMP = "COLUMN_BATTERY_HISTORY_TEMP";

    /**
     * Color.parseColor turns the six-digit "#RRGGBB" form into an ARGB int with alpha 0xFF, so the
     * stored value is an opaque colour. The call runs during class initialization. On text it
     * cannot parse it throws IllegalArgumentException, and the class then fails to initialize.
     */
    public static int COLOR_LINE = Color.parseColor("#33b87f");
    /**
     * Same text as COLOR_LINE but a separate non-final field, so reassigning one at runtime leaves
     * the other as it was.
     */
    public static int COLOR_RAM_NORMAL = Color.parseColor("#33b87f");
    public static int COLOR_TEMP_MID = Color.parseColor("#ff9900");
    public static int COLOR_TEMP_HIGH = Color.parseColor("#E95E57");
    /**
     * Despite the COLOR_ prefix, this holds a drawable resource id taken from R, not an ARGB
     * colour. Pass it where a resource id is expected, such as a getDrawable call, not where a
     * colour int is expected.
     */
    public static int COLOR_CHART_GRADIENT = R.drawable.gradient_green;
    public static int CHART_ANIMATE_DURATION = 500;
    /**
     * 12 * ONE_MIN = 12 * 60,000 = 720,000 ms, computed once at class initialization. Five times
     * this value is 3,600,000 ms, equal to ONE_HOUR. The field is not final, so a runtime
     * assignment changes it for every later reader.
     */
    public static long MIN_PER_PERCENTAGE = 12 * ONE_MIN;
    public static float LINE_WIDTH = 2f;

    /**
     * Stage codes 0 to 3. These fields are not final, so they are not constant expressions and
     * cannot be switch case labels; comparisons must use if/else. An assignment to any of them at
     * runtime changes what every later comparison sees.
     */
    public static int BATTERY_BEGIN = 0;
    public static int BATTERY_START = 1;
    public static int BATTERY_NORMAL = 2;
    public static int BATTERY_END = 3;
    /**
     * Day indices: today is 0 and the day before yesterday is 2. This is the reverse of
     * HISTORY_TODAY and its siblings further down, which go from 0 for the oldest day to 2 for
     * today. So 0 means today in one set and the day before yesterday in the other, and the two
     * sets must not be mixed.
     */
    public static int BATTERY_TODAY = 0;
    public static int BATTERY_YESTERDAY = 1;
    public static int BATTERY_BEFORE_YESTERDAY = 2;


    public static final String KEY_IS_SHOWED_NEW_FEATURE = "KEY_IS_SHOWED_NEW_FEATURE";
    public static final String KEY_SKIP_NEW_FEATURE_1 = "KEY_SKIP_NEW_FEATURE_1";
    public static final String KEY_SKIP_NEW_FEATURE_2 = "KEY_SKIP_NEW_FEATURE_2";
    public static final String KEY_IS_SHOWED_CHARGING_TIP = "KEY_IS_SHOWED_CHARGING_TIP";
    public static final String KEY_LANGUAGE_LOCATION_DEFAULT = "KEY_LANGUAGE_LOCATION_DEFAULT";
    public static final String KEY_LANGUAGE_LOCATION = "KEY_LANGUAGE_LOCATION";
    public static final String KEY_MICRO_AMPE_UNIT = "KEY_MICRO_AMPE_UNIT";

    /**
     * The screen-off and idle-mode groups each pair a running total key with a last or start key,
     * for time, level and capacity. Like the other keys, only the text matters to callers.
     */
    public static final String KEY_TOTAL_TIME_SCREEN_OFF = "KEY_TOTAL_TIME_SCREEN_OFF";
    public static final String KEY_TOTAL_CAPACITY_USED_SCREEN_OFF = "KEY_TOTAL_CAPACITY_USED_SCREEN_OFF";
    public static final String KEY_TOTAL_LEVEL_USED_SCREEN_OFF = "KEY_TOTAL_LEVEL_USED_SCREEN_OFF";
    public static final String KEY_LAST_TIME_SCREEN_OFF = "KEY_LAST_TIME_SCREEN_OFF";
    public static final String KEY_LAST_CAPACITY_SCREEN_OFF = "KEY_LAST_CAPACITY_SCREEN_OFF";
    public static final String KEY_LAST_LEVEL_SCREEN_OFF = "KEY_LAST_LEVEL_SCREEN_OFF";
    public static final String KEY_TOTAL_CAPACITY_IDLE_MODE = "KEY_TOTAL_CAPACITY_IDLE_MODE";
    public static final String KEY_START_CAPACITY_IDLE_MODE = "KEY_START_CAPACITY_IDLE_MODE";
    public static final String KEY_TOTAL_LEVEL_IDLE_MODE = "KEY_TOTAL_LEVEL_IDLE_MODE";
    public static final String KEY_START_LEVEL_IDLE_MODE = "KEY_START_LEVEL_IDLE_MODE";
    public static final String KEY_TOTAL_TIME_IDLE_MODE = "KEY_TOTAL_TIME_IDLE_MODE";
    public static final String KEY_START_TIME_IDLE_MODE = "KEY_START_TIME_IDLE_MODE";


    public static final String CHARGING_HISTORY_TABLE = "CHARGING_HISTORY_TABLE";
    public static final String COLUMN_CHARGING_HISTORY_ID = "_id";
    public static final String COLUMN_CHARGING_HISTORY_STATUS = "COLUMN_CHARGING_HISTORY_STATUS";
    public static final String COLUMN_CHARGING_HISTORY_MODE = "COLUMN_CHARGING_HISTORY_MODE";
    public static final String COLUMN_CHARGING_HISTORY_TIME_START = "COLUMN_CHARGING_HISTORY_TIME_START";
    public static final String COLUMN_CHARGING_HISTORY_DURATION = "COLUMN_CHARGING_HISTORY_DURATION";
    public static final String COLUMN_CHARGING_HISTORY_DURATION_FULL_CHARGE = "COLUMN_CHARGING_HISTORY_DURATION_FULL_CHARGE";
    public static final String COLUMN_CHARGING_HISTORY_DURATION_OVER = "COLUMN_CHARGING_HISTORY_DURATION_OVER";
    public static final String COLUMN_CHARGING_HISTORY_LEVEL_START = "COLUMN_CHARGING_HISTORY_LEVEL_START";
    public static final String COLUMN_CHARGING_HISTORY_LEVEL_END = "COLUMN_CHARGING_HISTORY_LEVEL_END";
    public static final String COLUMN_CHARGING_HISTORY_CAPACITY_TOTAL = "COLUMN_CHARGING_HISTORY_CAPACITY_TOTAL";
    public static final String COLUMN_CHARGING_HISTORY_TIME_SCREEN_OFF = "COLUMN_CHARGING_HISTORY_TIME_SCREEN_OFF";
    public static final String COLUMN_CHARGING_HISTORY_LEVEL_CHARGED_SCREEN_OFF = "COLUMN_CHARGING_HISTORY_LEVEL_CHARGED_SCREEN_OFF";
    public static final String COLUMN_CHARGING_HISTORY_CAPACITY_CHARGED_SCREEN_OFF = "COLUMN_CHARGING_HISTORY_CAPACITY_CHARGED_SCREEN_OFF";

    /**
     * Discharging table names follow the same pattern as the charging ones. Its id column reuses
     * "_id", so a cursor over this table works with the same id column as the others.
     */
    public static final String DISCHARGING_HISTORY_TABLE = "DISCHARGING_HISTORY_TABLE";
    public static final String COLUMN_DISCHARGING_HISTORY_ID = "_id";
    public static final String COLUMN_DISCHARGING_TOTAL_TIME = "COLUMN_DISCHARGING_TOTAL_TIME";
    public static final String COLUMN_DISCHARGING_TIME_START = "COLUMN_DISCHARGING_TIME_START";
    public static final String COLUMN_DISCHARGING_LEVEL_START = "COLUMN_DISCHARGING_LEVEL_START";
    public static final String COLUMN_DISCHARGING_LEVEL_USED_SCREEN_OFF = "COLUMN_DISCHARGING_LEVEL_USED_SCREEN_OFF";
    public static final String COLUMN_DISCHARGING_CAPACITY_USED_SCREEN_OFF = "COLUMN_DISCHARGING_CAPACITY_USED_SCREEN_OFF";
    public static final String COLUMN_DISCHARGING_TIME_SCREEN_OFF = "COLUMN_DISCHARGING_TIME_SCREEN_OFF";
    public static final String COLUMN_DISCHARGING_IDLE_TIME_TOTAL = "COLUMN_DISCHARGING_IDLE_TIME_TOTAL";
    public static final String COLUMN_DISCHARGING_IDLE_LEVEL_TOTAL = "COLUMN_DISCHARGING_IDLE_LEVEL_TOTAL";
    public static final String COLUMN_DISCHARGING_IDLE_CAPACITY_TOTAL = "COLUMN_DISCHARGING_IDLE_CAPACITY_TOTAL";
    public static final String COLUMN_DISCHARGING_LEVEL_END = "COLUMN_DISCHARGING_LEVEL_END";
    public static final String COLUMN_DISCHARGING_CAPACITY_TOTAL = "COLUMN_DISCHARGING_CAPACITY_TOTAL";

    public static final String STATIC_VALUE_TABLE = "STATIC_VALUE_TABLE";
    public static final String COLUMN_ID = "_id";
    /**
     * Five numbered slots each for boolean, string and float keys. The type appears only in the
     * key text; nothing here stops a boolean-named key from being used with another type of value.
     */
    public static final String KEY_STATIC_VALUE_BOOLEAN_1 = "KEY_STATIC_VALUE_BOOLEAN_1";
    public static final String KEY_STATIC_VALUE_BOOLEAN_2 = "KEY_STATIC_VALUE_BOOLEAN_2";
    public static final String KEY_STATIC_VALUE_BOOLEAN_3 = "KEY_STATIC_VALUE_BOOLEAN_3";
    public static final String KEY_STATIC_VALUE_BOOLEAN_4 = "KEY_STATIC_VALUE_BOOLEAN_4";
    public static final String KEY_STATIC_VALUE_BOOLEAN_5 = "KEY_STATIC_VALUE_BOOLEAN_5";

    public static final String KEY_STATIC_VALUE_STRING_1 = "KEY_STATIC_VALUE_STRING_1";
    public static final String KEY_STATIC_VALUE_STRING_2 = "KEY_STATIC_VALUE_STRING_2";
    public static final String KEY_STATIC_VALUE_STRING_3 = "KEY_STATIC_VALUE_STRING_3";
    public static final String KEY_STATIC_VALUE_STRING_4 = "KEY_STATIC_VALUE_STRING_4";
    public static final String KEY_STATIC_VALUE_STRING_5 = "KEY_STATIC_VALUE_STRING_5";

    public static final String KEY_STATIC_VALUE_FLOAT_1 = "KEY_STATIC_VALUE_FLOAT_1";
    public static final String KEY_STATIC_VALUE_FLOAT_2 = "KEY_STATIC_VALUE_FLOAT_2";
    public static final String KEY_STATIC_VALUE_FLOAT_3 = "KEY_STATIC_VALUE_FLOAT_3";
    public static final String KEY_STATIC_VALUE_FLOAT_4 = "KEY_STATIC_VALUE_FLOAT_4";
    public static final String KEY_STATIC_VALUE_FLOAT_5 = "KEY_STATIC_VALUE_FLOAT_5";




    //time out mode config
    public static final String CONFIG = "config";
    public static final String KEY_CHARGING_SETTING_ENABLE_WIFI = "KEY_CHARGING_SETTING_ENABLE_WIFI";
    public static final String KEY_CHARGING_SETTING_ENABLE_BLUETOOTH = "KEY_CHARGING_SETTING_ENABLE_BLUETOOTH";
    public static final String KEY_CHARGING_SETTING_BRIGHTNESS_VALUE = "KEY_CHARGING_SETTING_BRIGHTNESS_VALUE";
    public static final String KEY_CHARGING_SETTING_SOUND_MODE = "KEY_CHARGING_SETTING_SOUND_MODE";
    public static final String KEY_CHARGING_SETTING_ENABLE_HAPTIC = "KEY_CHARGING_SETTING_ENABLE_HAPTIC";
    public static final String KEY_CHARGING_SETTING_ENABLE_SYNC = "KEY_CHARGING_SETTING_ENABLE_SYNC";
    public static final String KEY_CHARGING_SETTING_TIME_OUT_VALUE = "KEY_CHARGING_SETTING_TIME_OUT_VALUE";


    //key charging monitor enable
    public static final String KEY_CHARGING_MONITOR_ENABLE = "KEY_CHARGING_MONITOR_ENABLE";
    public static final String KEY_CHARGING_MONITOR_STARTED = "KEY_CHARGING_MONITOR_STARTED";
    public static final String KEY_SHOW_CHARGING_HISTORY_ENABLE = "KEY_SHOW_CHARGING_HISTORY_ENABLE";
    public static final String KEY_IS_REALLY_FULL = "KEY_IS_REALLY_FULL";
    public static final String KEY_IS_CHARGING = "KEY_IS_CHARGING";
    public static final String KEY_HISTORY_CAPACITY_START_CHARGE = "KEY_HISTORY_CAPACITY_START_CHARGE";
    public static final String KEY_HISTORY_CAPACITY_END_CHARGE = "KEY_HISTORY_CAPACITY_END_CHARGE";
    public static final String KEY_HISTORY_CHARGING_TIME_START = "KEY_HISTORY_CHARGING_TIME_START";
    public static final String KEY_HISTORY_CHARGING_TIME_END = "KEY_HISTORY_CHARGING_TIME_END";
    public static final String KEY_HISTORY_DURATION = "KEY_HISTORY_DURATION";
    public static final String KEY_HISTORY_DURATION_FULL_CHARGE = "KEY_HISTORY_DURATION_FULL_CHARGE";
    public static final String KEY_HISTORY_TIME_REALLY_FULL = "KEY_HISTORY_TIME_REALLY_FULL";
    public static final String KEY_HISTORY_TIME_OVERCHARGED = "KEY_HISTORY_TIME_OVERCHARGED";
    public static final String KEY_HISTORY_LEVEL_START_CHARGE = "KEY_HISTORY_LEVEL_START_CHARGE";
    public static final String KEY_HISTORY_LEVEL_END_CHARGE = "KEY_HISTORY_LEVEL_END_CHARGE";

    public static final String KEY_HISTORY_CURRENT_CHARGING_MODE = "KEY_HISTORY_CURRENT_CHARGING_MODE";
    public static final String KEY_HISTORY_LAST_CHARGING_MODE = "KEY_HISTORY_LAST_CHARGING_MODE";
    public static final String KEY_HISTORY_LAST_LEVEL_START_CHARGE = "KEY_HISTORY_LAST_LEVEL_START_CHARGE";
    public static final String KEY_HISTORY_LAST_CHARGING_STATUS = "KEY_HISTORY_LAST_CHARGING_STATUS";

    /**
     * Three status names as strings. STATUS_LAST_HEALTHY, STATUS_LAST_NORMAL and STATUS_LAST_OVER
     * are int counterparts numbered 0 to 2 in the same order. This class defines no conversion
     * between the two forms.
     */
    public static final String KEY_STATUS_HEALTHY = "KEY_STATUS_HEALTHY";
    public static final String KEY_STATUS_NORMAL = "KEY_STATUS_NORMAL";
    public static final String KEY_STATUS_OVER = "KEY_STATUS_OVER";
    public static final int STATUS_LAST_HEALTHY = 0;
    public static final int STATUS_LAST_NORMAL = 1;
    public static final int STATUS_LAST_OVER = 2;

    public static final String KEY_TEMP_UNIT_C = "KEY_TEMP_UNIT_C";

    /**
     * Plug type names as upper-case strings. String.equals is case-sensitive, so "usb" would not
     * match USB.
     */
    public static final String WIRELESS = "WIRELESS";
    public static final String USB = "USB";
    public static final String AC = "AC";
    public static final String DOCK = "DOCK";
    public static final String KEY_BATTERY_PLUGGED_TYPE = "KEY_BATTERY_PLUGGED_TYPE";
    public static final String KEY_BATTERY_LOW_NOTIFIED = "KEY_BATTERY_LOW_NOTIFIED";
    public static final String KEY_BATTERY_TEMP_NOTIFIED = "KEY_BATTERY_TEMP_NOTIFIED";
    /**
     * Zero is also what BatteryManager's EXTRA_PLUGGED extra reports when no power source is
     * connected. The connected sources are reported there as nonzero ints, not as the strings
     * above.
     */
    public static final int BATTERY_UNPLUGGED = 0;


    /**
     * Notification ids from 1091 to 1097, all distinct. NotificationManager treats a second notify
     * with an id that is already showing as an update of that notification. Distinct ids let each
     * kind show separately; reusing one id for two kinds would make one replace the other.
     */
    public static final int NOTIFICATION_CHARGING_MONITOR = 1091;
    public static final int NOTIFICATION_BATTERY_LOW = 1092;
    public static final int NOTIFICATION_BATTERY_FULL_ALERTS = 1093;
    public static final int NOTIFICATION_ANTI_THEFT = 1094;
    public static final int NOTIFICATION_CHARGE_HISTORY = 1095;
    public static final int NOTIFICATION_MEMORY_HIGH = 1096;
    public static final int NOTIFICATION_TEMP_HIGH = 1097;


    /**
     * Request codes 1 to 7, all distinct. PendingIntent matching includes the request code. Two
     * PendingIntents for the same target with different codes therefore stay separate, instead of
     * one being reused or having its extras replaced by the other.
     */
    public static final int NOTIFICATION_PENDING_INTENT_CHARGING_MONITOR = 1;
    public static final int NOTIFICATION_PENDING_INTENT_BATTERY_LOW = 2;
    public static final int NOTIFICATION_PENDING_INTENT_BATTERY_FULL_ALERTS = 3;
    public static final int NOTIFICATION_PENDING_INTENT_ANTI_THEFT = 4;
    public static final int NOTIFICATION_PENDING_INTENT_CHARGE_HISTORY = 5;
    public static final int NOTIFICATION_PENDING_INTENT_MEMORY_HIGH = 6;
    public static final int NOTIFICATION_PENDING_INTENT_TEMP_HIGH = 7;


    //constant status received
    public static final String BM_TOOLBAR_NOTIFICATION_UPDATE = "BM_TOOLBAR_NOTIFICATION_UPDATE";
    /**
     * Broadcast action strings. IntentFilter matches actions by exact string comparison, so sender
     * and receiver must both take the text from these fields.
     */
    public static final String BM_UPDATE_TIME_COUNT_CHARGING = "BM_UPDATE_TIME_COUNT_CHARGING";
    public static final String BM_HIDE_FULL_DIALOG = "BM_HIDE_FULL_DIALOG";
    public static final String BM_BROADCAST_UPDATE_LIVE_USAGE = "BM_BROADCAST_UPDATE_LIVE_USAGE";


    //battery alarm
    public static final int BATTERY_ALARM_LOW = 0;
    /**
     * Alarm kinds numbered 0 to 3, with BATTERY_ALARM_LOW at 0. The picker codes further down
     * number things differently (BATTERY_LOW_PICK is 2), so a value from one set cannot stand in
     * for the other.
     */
    public static final int BATTERY_ALARM_TEMP = 1;
    public static final int BATTERY_ALARM_PLUG_IN = 2;
    public static final int BATTERY_ALARM_UN_PLUG = 3;
    public static final String EXTRAS_PICK_SOUND_MODE = "EXTRAS_PICK_SOUND_MODE";



    //live history table
    public static final String LIVE_HISTORY_TABLE = "LIVE_HISTORY_TABLE";
    /**
     * Live history columns, including COLUMN_RAM_HISTORY_PERCENT, which breaks the COLUMN_LIVE_
     * naming pattern. Its text still matches its field name like the rest.
     */
    public static final String COLUMN_LIVE_HISTORY_CURRENT = "COLUMN_LIVE_HISTORY_CURRENT";
    public static final String COLUMN_LIVE_HISTORY_CURRENT_AVG = "COLUMN_LIVE_HISTORY_CURRENT_AVG";
    public static final String COLUMN_LIVE_HISTORY_TEMP = "COLUMN_LIVE_HISTORY_TEMP";
    public static final String COLUMN_LIVE_TIME = "COLUMN_LIVE_TIME";
    public static final String COLUMN_LIVE_HISTORY_VOLT = "COLUMN_LIVE_HISTORY_VOLT";
    public static final String COLUMN_LIVE_HISTORY_MEMORY = "COLUMN_LIVE_HISTORY_MEMORY";
    public static final String COLUMN_RAM_HISTORY_PERCENT = "COLUMN_RAM_HISTORY_PERCENT";
    public static final String KEY_MEMORY_HIGH_NOTIFY_SHOWED = "KEY_MEMORY_HIGH_NOTIFY_SHOWED";


    //anti theft table
    public static final String COLUMN_ANTI_THEFT_ENABLE = "COLUMN_ANTI_THEFT_ENABLE";
    public static final String COLUMN_ANTI_THEFT_PASS = "COLUMN_ANTI_THEFT_PASS";
    public static final String COLUMN_ANTI_THEFT_SETTING_TIME_OUT = "COLUMN_ANTI_THEFT_SETTING_TIME_OUT";
    public static final String COLUMN_ANTI_THEFT_CURRENT_TIME_OUT = "COLUMN_ANTI_THEFT_CURRENT_TIME_OUT";
    public static final String COLUMN_ANTI_THEFT_ALWAYS = "COLUMN_ANTI_THEFT_ALWAYS";
    public static final String COLUMN_ANTI_THEFT_SETTING_VOLUME = "COLUMN_ANTI_THEFT_SETTING_VOLUME";
    public static final String COLUMN_ANTI_THEFT_SETTING_VIBRATE = "COLUMN_ANTI_THEFT_SETTING_VIBRATE";
    public static final String COLUMN_ANTI_THEFT_SETTING_FLASH = "COLUMN_ANTI_THEFT_SETTING_FLASH";
    public static final String COLUMN_ANTI_THEFT_ALERTS_RUNNING = "COLUMN_ANTI_THEFT_ALERTS_RUNNING";
    public static final String COLUMN_ANTI_THEFT_FINGERPRINT_UNLOCK = "COLUMN_ANTI_THEFT_FINGERPRINT_UNLOCK";

    public static final String COLUMN_ANTI_THEFT_ALARM_SOUND = "COLUMN_ANTI_THEFT_ALARM_SOUND";
    public static final String COLUMN_ANTI_THEFT_ALARM_SOUND_PATH = "COLUMN_ANTI_THEFT_ALARM_SOUND_PATH";
    public static final String COLUMN_ANTI_THEFT_UNLOCK_ALERTS_RUNNING = "COLUMN_ANTI_THEFT_UNLOCK_ALERTS_RUNNING";
    /**
     * When used as Intent extra keys, the putExtra side and the reading side must use the same
     * text. A reader that finds no extra under the key gets whatever default it passes to the
     * getter.
     */
    public static final String EXTRA_IS_CAN_CALL_BACK_HOME = "EXTRA_IS_CAN_CALL_BACK_HOME";
    public static final String EXTRA_IS_PHONE_UNLOCKED = "EXTRA_IS_PHONE_UNLOCKED";
    public static final String EXTRA_SETTING_FIRST_LANGUAGE = "EXTRA_SETTING_FIRST_LANGUAGE";
    public static final int SETTING_HIGHLIGHT_MONITOR_CHARGING = 0;
    public static final int SETTING_HIGHLIGHT_CHARGE_HISTORY = 1;
    public static final String EXTRA_SETTING_HIGHLIGHT = "EXTRA_SETTING_HIGHLIGHT";

    /**
     * Oldest day first: 0, 1, 2 run from the day before yesterday to today, the opposite order to
     * BATTERY_TODAY and its siblings.
     */
    public static final int HISTORY_BEFORE_YESTERDAY = 0;
    public static final int HISTORY_YESTERDAY = 1;
    public static final int HISTORY_TODAY = 2;

    /**
     * Per-day key strings plus keys for a full flag, last update time and first time. These are
     * text and unrelated in value to the int day indices above.
     */
    public static final String BATTERY_HISTORY_BEFORE_YESTERDAY = "BATTERY_HISTORY_BEFORE_YESTERDAY";
    public static final String BATTERY_HISTORY_YESTERDAY = "BATTERY_HISTORY_YESTERDAY";
    public static final String BATTERY_HISTORY_TODAY = "BATTERY_HISTORY_TODAY";
    public static final String BATTERY_HISTORY_IS_FULL = "BATTERY_HISTORY_IS_FULL";
    public static final String BATTERY_HISTORY_LAST_UPDATE_TIME = "BATTERY_HISTORY_LAST_UPDATE_TIME";
    public static final String BATTERY_HISTORY_FIRST_TIME = "BATTERY_HISTORY_FIRST_TIME";

    //anti theft mode
    public static final String ANTI_THEFT_MODE = "ANTI_THEFT_MODE";
    /**
     * Mode codes 0 to 4 with no gaps. Adding a mode as 5 keeps the existing codes stable.
     * Renumbering would change the meaning of any value already passed around or kept.
     */
    public static final int ANTI_THEFT_MODE_ALERT = 0;
    public static final int ANTI_THEFT_MODE_SETTING = 1;
    public static final int ANTI_THEFT_MODE_SETTING_CREATE_NEW_PASS = 2;
    public static final int ANTI_THEFT_MODE_SETTING_UNLOCK = 3;
    public static final int ANTI_THEFT_MODE_SETTING_CHANGE_PASS = 4;

    // key cache
    public static final String KEY_BATTERY_PLUGIN_ENABLE = "KEY_BATTERY_PLUGIN_ENABLE";
    public static final String KEY_BATTERY_UNPLUG_ENABLE = "KEY_BATTERY_UNPLUG_ENABLE";
    public static final String KEY_BATTERY_LOW_ALARM_ENABLE = "KEY_BATTERY_LOW_ALARM_ENABLE";
    public static final String KEY_BATTERY_TEMP_ALARM_ENABLE = "KEY_BATTERY_TEMP_ALARM_ENABLE";
    public static final String KEY_BATTERY_FULL_REMIND_LEVEL = "KEY_BATTERY_FULL_REMIND_LEVEL";
    public static final String KEY_BATTERY_LOW_LEVEL = "KEY_BATTERY_LOW_LEVEL";
    public static final String KEY_BATTERY_LOW_SOUND = "KEY_BATTERY_LOW_SOUND";
    public static final String KEY_BATTERY_TEMP_LEVEL = "KEY_BATTERY_TEMP_LEVEL";
    public static final String KEY_BATTERY_TEMP_SOUND = "KEY_BATTERY_TEMP_SOUND";

    /**
     * Each alert kind has separate sound, sound-path and volume keys. The sound choice and its
     * file path live under different keys, so changing one does not change the other.
     */
    public static final String KEY_BATTERY_LOW_ALARM_SOUND = "KEY_BATTERY_LOW_ALARM_SOUND";
    public static final String KEY_BATTERY_LOW_ALARM_SOUND_PATH = "KEY_BATTERY_LOW_ALARM_SOUND_PATH";
    public static final String KEY_BATTERY_LOW_ALARM_VOLUME = "KEY_BATTERY_LOW_ALARM_VOLUME";

    public static final String KEY_BATTERY_TEMP_ALARM_SOUND = "KEY_BATTERY_TEMP_ALARM_SOUND";
    public static final String KEY_BATTERY_TEMP_ALARM_SOUND_PATH = "KEY_BATTERY_TEMP_ALARM_SOUND_PATH";
    public static final String KEY_BATTERY_TEMP_ALARM_VOLUME = "KEY_BATTERY_TEMP_ALARM_VOLUME";

    public static final String KEY_BATTERY_PLUGIN_SOUND = "KEY_BATTERY_PLUGIN_SOUND";
    public static final String KEY_BATTERY_PLUGIN_SOUND_PATH = "KEY_BATTERY_PLUGIN_SOUND_PATH";
    public static final String KEY_BATTERY_PLUGIN_SOUND_VOLUME = "KEY_BATTERY_PLUGIN_SOUND_VOLUME";
    public static final String KEY_BATTERY_UNPLUG_SOUND = "KEY_BATTERY_UNPLUG_SOUND";
    public static final String KEY_BATTERY_UNPLUG_SOUND_PATH = "KEY_BATTERY_UNPLUG_SOUND_PATH";
    public static final String KEY_BATTERY_UNPLUG_SOUND_VOLUME = "KEY_BATTERY_UNPLUG_SOUND_VOLUME";

    public static final String KEY_FULL_CHARGING_REMINDED = "KEY_FULL_CHARGING_REMINDED";
    public static final String KEY_FULL_CHARGING_REMINDER_ENABLE = "KEY_FULL_CHARGING_REMINDER_ENABLE";
    public static final String KEY_FULL_REMINDER_VIBRATION = "KEY_FULL_REMINDER_VIBRATION";
    public static final String KEY_FULL_REMINDER_SNOOZE = "KEY_FULL_REMINDER_SNOOZE";
    public static final String KEY_FULL_REMINDER_SOUND = "KEY_FULL_REMINDER_SOUND";
    public static final String KEY_FULL_REMINDER_VOLUME = "KEY_FULL_REMINDER_VOLUME";
    public static final String KEY_FULL_REMINDER_ALARM_SOUND = "KEY_FULL_REMINDER_ALARM_SOUND";
    public static final String KEY_FULL_REMINDER_ALARM_SOUND_PATH = "KEY_FULL_REMINDER_ALARM_SOUND_PATH";



    /**
     * Picker codes 0 to 5, declared out of numeric order but with no gaps or repeats: anti-theft
     * 0, full 1, low 2, temp 3, plug-in 4, unplug 5. A new picker should take 6 so it does not
     * collide with any of these.
     */
    public static final int ANTI_THEFT_PICK = 0;
    public static final int BATTERY_PLUG_IN_PICK = 4;
    public static final int BATTERY_UN_PLUG_PICK = 5;
    public static final int BATTERY_FULL_PICK = 1;
    public static final int BATTERY_LOW_PICK = 2;
    public static final int BATTERY_TEMP_PICK = 3;


    public static final int MAX_LIVE_VALUE = 30;

    //admob
    public static final String ADMOB_OPEN_ID = "ADMOB_OPEN_ID";
    /**
     * Key strings for ad flags, limits and last-shown times. Only the key names are held here; no
     * limit or time value lives in this class.
     */
    public static final String ENABLE_ADMOB_NO_LIMIT = "ENABLE_ADMOB_NO_LIMIT";
    public static final String ENABLE_GIFT_ADS = "ENABLE_GIFT_ADS";
    public static final String LIMIT_AD_FREQUENCY = "LIMIT_AD_FREQUENCY";
    public static final String LIMIT_AD_OPEN_TIME_DISTANCE = "LIMIT_AD_OPEN_TIME_DISTANCE";
    public static final String LAST_TIME_SHOW_OPEN = "LAST_TIME_SHOW_OPEN";
    public static final String LAST_TIME_SHOW_FULL = "LAST_TIME_SHOW_FULL";
    public static final String LIMIT_AD_TIME_DISTANCE = "LIMIT_AD_TIME_DISTANCE";
    public static final String EXTRA_COUNT_SHOW_FULL_AD = "EXTRA_COUNT_SHOW_FULL_AD";

    //facebook
    public static final String META_NATIVE_ID = "ads_utils_native_fan_id";
    public static final String META_FULL_ID = "ads_utils_full_fan_id";

    public static final String ADMOB_NATIVE_ID = "ads_utils_native_am_id";
    public static final String ADMOB_FULL_ID = "ads_utils_full_am_id";

    public static final String EXTRA_SHOW_BUTTON_SETTING = "EXTRA_SHOW_BUTTON_SETTING";

    public static final String BM_BROADCAST_ANTI_THEFT = "BM_BROADCAST_ANTI_THEFT";
    public static final String BM_BROADCAST_ANTI_THEFT_STOP_ALERTS = "BM_BROADCAST_ANTI_THEFT_STOP_ALERTS";

    /**
     * Six update keys with lower-case text that differs from the field names. For example,
     * UPDATE_INTRODUCTION's text is "key_update_content".
     */
    public static final String UPDATE_VERSION_CODE = "key_update_version_code";
    public static final String UPDATE_INTRODUCTION = "key_update_content";
    public static final String UPDATE_STORE_URL = "key_update_store_url";
    public static final String UPDATE_BANNER_URI = "key_update_banner_uri";
    public static final String UPDATE_REQUIRED = "key_update_required";
    public static final String UPDATE_FORCE = "key_update_force";

    public static final String LIST_OLD_APP = "key_list_old_app";
    /**
     * Each extension includes the leading dot. A suffix test on a name like "app.xapk" matches
     * only EXTENSION_XAPK, because its last four characters are "xapk", not ".apk".
     */
    public static final String EXTENSION_APK = ".apk";
    public static final String EXTENSION_APKS = ".apks";
    public static final String EXTENSION_XAPK = ".xapk";
    public static final String EXTENSION_AAB = ".aab";

    public static final String SHOW_GUI_AD = "SHOW_GUI_AD";
    /**
     * SHOW_AD_CHARGING's text, "show_smart_charging", differs from its field name, while
     * SHOW_GUI_AD's text matches its own. A lookup by text must use these exact strings.
     */
    public static final String SHOW_AD_CHARGING = "show_smart_charging";

    public static final String KEY_CHECK_NEW_FEATURE = "KEY_CHECK_NEW_FEATURE";
    public static final String KEY_CHECK_OPPOSITE_VALUE = "KEY_CHECK_OPPOSITE_VALUE";
    public static final String KEY_SHOW_RATE_DIALOG = "KEY_SHOW_RATE_DIALOG";
    public static final String KEY_SHOW_ADS_DIALOG = "KEY_SHOW_ADS_DIALOG";
    public static final String KEY_SYSTEM_FONT = "KEY_SYSTEM_FONT";
    public static final String KEY_SHOWED_LANGUAGE_FIRST = "KEY_SHOWED_LANGUAGE_FIRST";
    public static final String LIMIT_AD_FREQUENCY_MAIN = "LIMIT_AD_FREQUENCY_MAIN";
    public static final String LIMIT_AD_FREQUENCY_MAIN_DELAY = "LIMIT_AD_FREQUENCY_MAIN_DELAY";
    public static final String LIMIT_AD_FREQUENCY_MAIN_NORMAL = "LIMIT_AD_FREQUENCY_MAIN_NORMAL";
    public static final String LIMIT_RELOAD_ADMOB_MAIN = "LIMIT_RELOAD_ADMOB_MAIN";
    public static final String LIMIT_RELOAD_ADMOB_SUB = "LIMIT_RELOAD_ADMOB_SUB";
    /**
     * FONT_CONFIG's text is upper case. AD_CONFIG's text is "ads_config" and CONFIG above is
     * "config", so the three config keys follow different casing.
     */
    public static final String FONT_CONFIG = "FONT_CONFIG";
    public static final String AD_CONFIG = "ads_config";

    /**
     * Key whose text matches its field name. No result-mode values are defined next to it in this
     * class.
     */
    public static final String RESULT_MODE = "RESULT_MODE";

}
