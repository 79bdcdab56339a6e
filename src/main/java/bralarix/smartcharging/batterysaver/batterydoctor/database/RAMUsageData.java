/*
 * Keeps a history of RAM usage samples, each a float value with a long time, in its own SQLite
 * database and returns them newest first. Its flow matches the CPU usage store. Writes run
 * directly on the calling thread until setIsService is called; after that, inserts and trims go
 * onto a single background thread in the order they were submitted. close switches back to direct
 * writes and shuts that thread down. trimTable caps the table at the 10000 most recent ids.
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

public class RAMUsageData extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "ram_usage_v_1.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME = "ram_usage_table";
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_USAGE = "ram_usage";
    private static final String COLUMN_TIME = "ram_usage_time";
    /**
     * The id column autoincrements, and its descending order is what makes newest-first reads and
     * trimming work; the time column is not used for ordering.
     */
    private static final String CREATE_TABLE_QUERY = "CREATE TABLE " + TABLE_NAME
            + " (" + COLUMN_ID + " integer PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_USAGE + " float, "
            + COLUMN_TIME + " long);";

    /**
     * While true, insertUsage and trimTable submit their work to executor instead of running it on
     * the caller's thread.
     */
    private boolean isService = false;
    /**
     * Created only by setIsService, so it stays null in a helper that has never entered service
     * mode.
     */
    private ExecutorService executor;


    public RAMUsageData(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    /**
     * Reads every row ordered by id descending, so the most recently inserted sample comes first;
     * an empty table gives an empty list.
     */
    public ArrayList<UsageItem> getAllUsage() {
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
        // Closing here means each call opens the database afresh through getReadableDatabase.
        db.close();
        return mUsageItems;
    }

    @SuppressLint("StaticFieldLeak")
    public void insertUsage(float usage, long usageTime) {
        if (isService) {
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
        // Called only when the database file is first created, to build the one table.
        db.execSQL(CREATE_TABLE_QUERY);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Puts the helper into queued mode. An executor that is still running is kept, so pending work
     * stays in order; one stopped by close is replaced with a new single thread.
     */
    public void setIsService() {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        this.isService = true;
    }

    /**
     * Stops the background thread after queued work finishes, then closes the database.
     * Calling setIsService again starts a new thread.
     */
    @Override
    public synchronized void close() {
        // Dropping the flag first sends any later insert or trim down the direct path.
        this.isService = false;
        if (executor != null) {
            executor.shutdown();
        }
        super.close();
    }

    @SuppressLint("StaticFieldLeak")
    public void trimTable() {
        if (isService) {
            executor.execute(() -> {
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
