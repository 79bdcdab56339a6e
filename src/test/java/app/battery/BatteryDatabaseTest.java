/*
 * Checks BatteryDatabase on Robolectric's application context. Settings read back their defaults
 * before any save and keep saved values in a second instance. Per-day battery samples are stored,
 * updated in place and deleted by day. Charging and discharging sessions come back with every
 * field, and live readings are capped at the newest 2000. A new database object is opened before
 * each test. Tests that call enableAsync poll their query through await until the expected row
 * count appears, since their writes may land later.
 */
package app.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.function.Supplier;

import bralarix.smartcharging.batterysaver.batterydoctor.charginghistory.model.BatteryHistoryItem;
import bralarix.smartcharging.batterysaver.batterydoctor.charginghistory.model.BatteryUseHistoryItem;

@RunWith(RobolectricTestRunner.class)
public class BatteryDatabaseTest {
    private BatteryDatabase db;

    @Before
    public void open() {
        db = new BatteryDatabase(RuntimeEnvironment.getApplication());
    }

    /** Waits for the queued writes of an async database. */
    private static <T> List<T> await(Supplier<List<T>> query, int size) throws InterruptedException {
        // Polls up to 500 times, 20 ms apart (about 10 s at most), while the row count differs
        // from size; with size 0 it waits for the list to empty.
        for (int i = 0; i < 500 && query.get().size() != size; i++) Thread.sleep(20);
        // Queries once more and returns that result even when the wait ran out, so the caller's
        // assertion reports any mismatch.
        return query.get();
    }

    @Test
    public void settingsStartAtTheirDefaultsAndKeepWhatIsSaved() {
        // Before any save, each of these keys gives its own default: true, false, 20 and "NA".
        assertTrue(db.getStaticBoolean("KEY_TEMP_UNIT_C"));
        assertFalse(db.getStaticBoolean("KEY_SHOWED_LANGUAGE_FIRST"));
        assertEquals(20, db.getStaticInt("KEY_BATTERY_LOW_LEVEL"));
        assertEquals("NA", db.getStaticString("KEY_LANGUAGE_LOCATION"));

        db.saveStaticBoolean("KEY_SHOWED_LANGUAGE_FIRST", true);
        db.saveStaticInt("KEY_BATTERY_LOW_LEVEL", 15);
        db.saveStaticString("KEY_LANGUAGE_LOCATION", "fr");
        db.saveStaticLong("KEY_HISTORY_CHARGING_TIME_START", 1234567890123L);

        // A second instance over the same application must read back what the first one saved, so
        // the values outlive the object that wrote them.
        BatteryDatabase reopened = new BatteryDatabase(RuntimeEnvironment.getApplication());
        assertTrue(reopened.getStaticBoolean("KEY_SHOWED_LANGUAGE_FIRST"));
        assertEquals(15, reopened.getStaticInt("KEY_BATTERY_LOW_LEVEL"));
        assertEquals("fr", reopened.getStaticString("KEY_LANGUAGE_LOCATION"));
        assertEquals(1234567890123L, reopened.getStaticLong("KEY_HISTORY_CHARGING_TIME_START"));
        // A key with no default and no saved value reads as -1.
        assertEquals(-1, reopened.getStaticInt("NO_SUCH_KEY"));
    }

    @Test
    public void samplesAreKeptPerDayAndTheCurrentRowIsUpdatedInPlace() {
        // As the assertions below read the arguments: day index, time within the day, percent,
        // temperature, voltage, current, memory and a tag.
        db.saveBatteryHistory(new BatteryHistoryItem(0, 8.5f, 80, 31.5f, 4.1f, 450, 60, 2));
        db.saveBatteryHistory(new BatteryHistoryItem(0, 9f, 79, 32f, 4.0f, 400, 61, 3));
        db.saveBatteryHistory(new BatteryHistoryItem(1, 20f, 50, 30f, 3.9f, 300, 55, 2));
        db.saveBatteryHistory(new BatteryHistoryItem(2, 23f, 40, 29f, 3.8f, 200, 50, 2));

        // Replaces day 0's latest row (the 9 h sample with tag 3) instead of adding a row, so day
        // 0 still has two rows and the second now holds 78 % at 9.5.
        db.updateBatteryHistory(new BatteryHistoryItem(0, 9.5f, 78, 33f, 4.0f, 420, 62, 3));

        // Rows come back in the order they were saved, oldest first.
        List<BatteryHistoryItem> today = db.getBatteryHistoryByDay(0);
        assertEquals(2, today.size());
        BatteryHistoryItem first = today.get(0);
        assertEquals(8.5f, first.historyTime, 0f);
        assertEquals(80, first.historyPercent);
        assertEquals(31.5f, first.historyTemp, 0f);
        // Only voltage gets a 0.001 tolerance; the other floats must match exactly.
        assertEquals(4.1f, first.historyVolt, 0.001f);
        assertEquals(450, first.historyCurrent);
        assertEquals(60, first.historyMemory);
        BatteryHistoryItem current = today.get(1);
        assertEquals(3, current.historyTag);
        assertEquals(78, current.historyPercent);
        assertEquals(9.5f, current.historyTime, 0f);

        // Deleting day 2 must leave day 1's single row in place.
        db.deleteBatteryHistoryByDay(2);
        assertTrue(db.getBatteryHistoryByDay(2).isEmpty());
        assertEquals(1, db.getBatteryHistoryByDay(1).size());
    }

    @Test
    public void sessionsAreStoredWithEveryFigure() throws InterruptedException {
        // From here the writes are queued, so reads go through await until the rows show up.
        db.enableAsync();
        BatteryUseHistoryItem charge = new BatteryUseHistoryItem();
        // Every field gets its own value, so a column swapped with another would fail its
        // assertion.
        charge.timeStartRecord = 1000L;
        charge.chargingMode = 1;
        charge.chargingStatus = 2;
        charge.chargingLevelStart = 20;
        charge.chargingLevelEnd = 100;
        charge.chargingDuration = 3_600_000L;
        charge.chargingDurationFull = 3_000_000L;
        charge.chargingDurationOver = 600_000L;
        charge.chargingCapacityTotal = 3200;
        db.saveChargingHistory(charge);
        BatteryUseHistoryItem discharge = new BatteryUseHistoryItem();
        discharge.timeStartRecord = 5000L;
        discharge.dischargingDuration = 7_200_000L;
        discharge.dischargingLevelStart = 100;
        discharge.dischargingLevelEnd = 70;
        // The screen-off drop is stored negative and must come back with its sign.
        discharge.dischargingLevelUsedScreenOff = -5;
        discharge.dischargingTimeIdleTotal = 1_000_000L;
        db.saveDischargingHistory(discharge);

        BatteryUseHistoryItem c = await(() -> db.getChargingHistory(0), 1).get(0);
        assertEquals(1000L, c.timeStartRecord);
        assertEquals(1, c.chargingMode);
        assertEquals(2, c.chargingStatus);
        assertEquals(20, c.chargingLevelStart);
        assertEquals(100, c.chargingLevelEnd);
        assertEquals(3_600_000L, c.chargingDuration);
        assertEquals(3_000_000L, c.chargingDurationFull);
        assertEquals(600_000L, c.chargingDurationOver);
        assertEquals(3200, c.chargingCapacityTotal);
        BatteryUseHistoryItem d = await(() -> db.getDischargingHistory(0), 1).get(0);
        assertEquals(5000L, d.timeStartRecord);
        assertEquals(7_200_000L, d.dischargingDuration);
        assertEquals(100, d.dischargingLevelStart);
        assertEquals(70, d.dischargingLevelEnd);
        assertEquals(-5, d.dischargingLevelUsedScreenOff);
        assertEquals(1_000_000L, d.dischargingTimeIdleTotal);
    }

    @Test
    public void liveHistoryKeepsTheNewest2000Readings() throws InterruptedException {
        db.enableAsync();
        for (int i = 0; i < 2005; i++) {
            // Readings 0 to 2004 have live times 1000 to 3004, current i and average current i /
            // 2; for example, i = 5 gives current 5 and average 2.
            db.saveLiveHistory(new BatteryHistoryItem(30f, 4f, i, i / 2, 1000L + i));
        }
        // A discharging session is queued after the live readings. Once it reads back, the earlier
        // live writes are taken as done, which relies on the queue running in order.
        db.saveDischargingHistory(new BatteryUseHistoryItem());
        await(() -> db.getDischargingHistory(0), 1);

        List<BatteryHistoryItem> live = db.getLiveHistory();
        // The five oldest readings (times 1000 to 1004) are dropped, so the first left is 1005 and
        // the last is 3004.
        assertEquals(2000, live.size());
        assertEquals(1005L, live.get(0).historyLiveTime);
        assertEquals(5, live.get(0).historyCurrent);
        assertEquals(2, live.get(0).historyCurrentAvg);
        assertEquals(3004L, live.get(1999).historyLiveTime);

        // Clearing is queued too, so await polls until the list is empty.
        db.clearLiveHistoryAsync();
        assertTrue(await(db::getLiveHistory, 0).isEmpty());
    }
}
