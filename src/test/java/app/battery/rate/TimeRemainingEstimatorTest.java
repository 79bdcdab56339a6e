/*
 * Checks TimeRemainingEstimator over a Robolectric database. With no stored sessions it falls back
 * to a fixed time per percent. With stored sessions it uses the rate measured for the same
 * charger, or since past unplugs. A charge time given by the platform is returned as it is. Each
 * test seeds the static keys for the current charge's or discharge's start level and time before
 * asking for an estimate. Sessions are written asynchronously, so the tests poll until they read
 * back.
 */
package app.battery.rate;

import static org.junit.Assert.assertEquals;

import android.os.BatteryManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.battery.BatteryDatabase;
import bralarix.smartcharging.batterysaver.batterydoctor.charginghistory.model.BatteryUseHistoryItem;

@RunWith(RobolectricTestRunner.class)
public class TimeRemainingEstimatorTest {
    private BatteryDatabase db;
    private TimeRemainingEstimator estimator;

    @Before
    public void open() {
        db = new BatteryDatabase(RuntimeEnvironment.getApplication());
        estimator = new TimeRemainingEstimator(db);
    }

    @Test
    public void withNoHistoryTheTimePerPercentTableIsUsed() {
        // On battery at 50 % with a 3000 mAh battery: 660,000 ms per percent.
        assertEquals(50 * 660_000L, estimator.getRemainingTimeMs(50, 3000, -1, 0, BatteryManager.BATTERY_STATUS_DISCHARGING));
        // The estimate also leaves the table value it used in BatteryEstimates.lastTimePerPercent.
        assertEquals(660_000L, BatteryEstimates.lastTimePerPercent);
        // On AC at 60 %, plugged in just now: 41 percent to go at 105,000 ms each.
        db.saveStaticInt("KEY_HISTORY_LEVEL_START_CHARGE", 60);
        // The charge started this instant, so the estimate has no progress of its own to measure.
        // The expected 41 levels from 60 % is one more than 100 - 60.
        db.saveStaticLong("KEY_HISTORY_CHARGING_TIME_START", System.currentTimeMillis());
        assertEquals(41 * 105_000L, estimator.getRemainingTimeMs(60, 4000, -1, BatteryManager.BATTERY_PLUGGED_AC, 2));
    }

    @Test
    public void chargingTimeFollowsTheRateOfPastSessionsOfTheSameCharger() throws InterruptedException {
        db.saveStaticInt("KEY_HISTORY_LEVEL_START_CHARGE", 60);
        db.saveStaticLong("KEY_HISTORY_CHARGING_TIME_START", System.currentTimeMillis());
        // Async writes start only after the static keys are saved; the loop below polls until both
        // sessions read back.
        db.enableAsync();
        // The USB session must not count toward an AC estimate; its 10 levels in an hour would
        // give 4.1 h for 41 levels.
        BatteryUseHistoryItem usb = new BatteryUseHistoryItem();
        usb.chargingMode = BatteryManager.BATTERY_PLUGGED_USB;
        usb.chargingLevelStart = 10;
        usb.chargingLevelEnd = 20;
        usb.chargingDuration = 3_600_000L;
        db.saveChargingHistory(usb);
        BatteryUseHistoryItem ac = new BatteryUseHistoryItem();
        ac.chargingMode = BatteryManager.BATTERY_PLUGGED_AC;
        ac.chargingLevelStart = 20;
        ac.chargingLevelEnd = 80;
        ac.chargingDuration = 4 * 3_600_000L;
        // The expected value shows the rate comes from chargingDurationFull (3 h), not
        // chargingDuration (4 h): 20 %/h is 180,000 ms a level, and 41 levels give 7,380,000 ms.
        ac.chargingDurationFull = 3 * 3_600_000L;
        db.saveChargingHistory(ac);
        for (int i = 0; i < 500 && db.getChargingHistory(0).size() < 2; i++) Thread.sleep(20);

        // 60 levels in the measured 3 h: 20 %/h, so 41 levels take 2.05 h.
        long estimate = estimator.getRemainingTimeMs(60, 4000, -1, BatteryManager.BATTERY_PLUGGED_AC, 2);
        assertEquals(7_380_000L, estimate, 20_000L);
        // A charge time that the platform gives is used as it is.
        assertEquals(1_000L, estimator.getRemainingTimeMs(60, 4000, 1_000L, BatteryManager.BATTERY_PLUGGED_AC, 2));
    }

    @Test
    public void dischargeTimeFollowsTheRateSinceThePastUnplugs() throws InterruptedException {
        db.saveStaticInt("KEY_HISTORY_LEVEL_END_CHARGE", 50);
        // The unplug happened just now at 50 %, so the current discharge has no measured drop and
        // the rate must come from the stored session.
        db.saveStaticLong("KEY_HISTORY_CHARGING_TIME_END", System.currentTimeMillis());
        db.enableAsync();
        BatteryUseHistoryItem session = new BatteryUseHistoryItem();
        session.dischargingLevelStart = 100;
        session.dischargingLevelEnd = 80;
        session.dischargingDuration = 2 * 3_600_000L;
        db.saveDischargingHistory(session);
        for (int i = 0; i < 500 && db.getDischargingHistory(0).isEmpty(); i++) Thread.sleep(20);

        // 20 levels in 2 h: 10 %/h, so 50 % lasts 5 h.
        assertEquals(18_000_000L, estimator.getRemainingTimeMs(50, 3000, -1, 0, 3), 50_000L);
    }
}
