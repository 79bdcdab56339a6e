/*
 * Stores CPU usage samples, each a float value with a long time, in a one-table SQLite database
 * and reads them back newest first. Writes run directly on the calling thread until setIsService
 * is called; after that, inserts and trims are queued on one background thread, so they run one at
 * a time in the order they were submitted. close clears that mode and shuts the executor down, so
 * setIsService must be called again before writes are queued once more. trimTable keeps the 10000
 * rows with the highest ids.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import bralarix.smartcharging.batterysaver.batterydoctor.model.UsageItem;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Class handle save data about CPU usage
 */
public class CPUUsageData extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "cpu_usage_v_1.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME = "cpu_usage_table";
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_USAGE = "cpu_usage";
    private static final String COLUMN_TIME = "cpu_usage_time";
    /**
     * The autoincrement id grows with each insert, and both getAllUsage and trimTable use it as
     * the age order instead of the time column; under SQLite affinity rules the declared type
     * "float" gets REAL affinity and "long" gets NUMERIC affinity.
     */
    private static final String CREATE_TABLE_QUERY = "CREATE TABLE " + TABLE_NAME
            + " (" + COLUMN_ID + " integer PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_USAGE + " float, "
            + COLUMN_TIME + " long);";

    /**
     * Chooses between queued and direct writes in insertUsage and trimTable; setIsService sets it
     * and close clears it.
     */
    private boolean isService = false;
    /**
     * Null until the first setIsService call, which creates it; once close has shut it down, the
     * next setIsService replaces it.
     */
    private ExecutorService executor;


    public CPUUsageData(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Get all saved CPU usage, newest first
     *
     * @return ArrayList<UsageItem> CPU usage data
     */
    public ArrayList<UsageItem> getAllUsage() {
        // An empty table leaves moveToFirst false, so the method returns an empty list rather than
        // null.
        ArrayList<UsageItem> mUsageItems = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT * FROM " + TABLE_NAME + " ORDER BY " + COLUMN_ID + " DESC" + ";";
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                float usage = cursor.getFloat(cursor.getColumnIndex(COLUMN_USAGE));
                long usageTime = cursor.getLong(cursor.getColumnIndex(COLUMN_TIME));
                UsageItem mUsageItem = new UsageItem(usage, usageTime);
                mUsageItems.add(mUsageItem);
            } while (cursor.moveToNext());
        }
        cursor.close();
        // The connection is closed after each read, and the next getReadableDatabase or
        // getWritableDatabase call opens it again.
        db.close();
        return mUsageItems;
    }

    /**
     * Insert CPU usage to a table.
     * Do it in background in service.
     *
     * @param usage     CPU usage
     * @param usageTime time to save
     */
    @SuppressLint("StaticFieldLeak")
    public void insertUsage(float usage, long usageTime) {
        // In service mode the method returns before the row is written; in direct mode the row
        // exists once it returns. In either mode a failed insert is not reported to the caller.
        if (isService) {
            // usage and usageTime are captured by the lambda, so the queued task writes the values
            // as they were at call time.
            executor.execute(() -> {
                try {
                    SQLiteDatabase db = this.getWritableDatabase();
                    ContentValues values = new ContentValues();
                    values.put(COLUMN_USAGE, usage);
                    values.put(COLUMN_TIME, usageTime);
                    db.insert(TABLE_NAME, null, values);
                    db.close();
                } catch (Exception e) {
                }
            });
        } else {
            try {
                SQLiteDatabase db = this.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put(COLUMN_USAGE, usage);
                values.put(COLUMN_TIME, usageTime);
                db.insert(TABLE_NAME, null, values);
                db.close();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet, creating the single table.
        db.execSQL(CREATE_TABLE_QUERY);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * This class is running in service.
     * CPU usage saved in one thread at the time
     */
    public void setIsService() {
        // A live executor is reused, so repeated calls keep one thread and one queue order; an
        // executor that close shut down is replaced.
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        // The flag is set after the executor exists, so on this thread a queued path never meets a
        // null executor.
        this.isService = true;
    }

    /**
     * Stops the background thread after queued work finishes, then closes the database.
     * Calling setIsService again starts a new thread.
     */
    @Override
    public synchronized void close() {
        // Cleared before the shutdown, so later insert and trim calls take the direct path instead
        // of submitting to the stopped executor.
        this.isService = false;
        if (executor != null) {
            executor.shutdown();
        }
        super.close();
    }

    /**
     * Remove old CPU usage data, keeping the newest 10000 rows
     */
    @SuppressLint("StaticFieldLeak")
    public void trimTable() {
        // Queued behind any pending inserts, so the trim also counts the rows those inserts add.
        if (isService) {
            executor.execute(() -> {
                try {
                    SQLiteDatabase db = this.getWritableDatabase();
                    // With ids 1 to 10005 the subquery selects 10005 down to 6, and ids 1 to 5 are
                    // deleted; a table of 10000 rows or fewer loses nothing.
                    db.execSQL("DELETE FROM " + TABLE_NAME
                            + " WHERE " + COLUMN_ID + " NOT IN "
                            + "(SELECT " + COLUMN_ID
                            + " FROM " + TABLE_NAME
                            + " ORDER BY " + COLUMN_ID
                            + " DESC LIMIT 10000"
                            + ");");
                    db.close();
                } catch (Exception e) {
                }
            });
        } else {
            try {
                SQLiteDatabase db = this.getWritableDatabase();
                db.execSQL("DELETE FROM " + TABLE_NAME
                        + " WHERE " + COLUMN_ID + " NOT IN "
                        + "(SELECT " + COLUMN_ID
                        + " FROM " + TABLE_NAME
                        + " ORDER BY " + COLUMN_ID
                        + " DESC LIMIT 10000"
                        + ");");
                db.close();
            } catch (Exception e) {
            }
        }

    }
}
