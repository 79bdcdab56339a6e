/*
 * Seeds the last-charge counters and one charge session and one use session, then opens the charge
 * history screen. The test checks the last-charge card and taps the healthy slice of the pie. It
 * then opens the session list and the newest session's detail panel, and backs out three levels.
 * seed must finish its writes and close the database before the activity opens.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.charginghistory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.battery.BatteryDatabase;
import bralarix.smartcharging.batterysaver.batterydoctor.AppDriver;
import bralarix.smartcharging.batterysaver.batterydoctor.R;
import bralarix.smartcharging.batterysaver.batterydoctor.charginghistory.model.BatteryUseHistoryItem;

/** The charge history, opened as the main screen's history tool button opens it. */
@RunWith(RobolectricTestRunner.class)
public class ChargeHistoryJobTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppDriver driver = new AppDriver();

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * The wall-clock sleep spaces taps the same way as the plain back presses at the end of the
     * test.
     */
    private void tap(View view) throws InterruptedException {
        Thread.sleep(550);
        view.performClick();
        driver.idle(1000);
    }

    private void seed() throws InterruptedException {
        long now = System.currentTimeMillis();
        BatteryDatabase db = new BatteryDatabase(app);
        // Healthy 3 and normal 1 give the pie total of "4" and the healthy share of 3 of 4, shown
        // as "75%".
        db.saveStaticInt("KEY_STATUS_HEALTHY", 3);
        db.saveStaticInt("KEY_STATUS_NORMAL", 1);
        db.saveStaticInt("KEY_HISTORY_LAST_CHARGING_STATUS", 0);
        // A start level of 20 and an end level of 85 give "+65%". Charging mode 1 shows as "AC".
        db.saveStaticInt("KEY_HISTORY_LAST_LEVEL_START_CHARGE", 20);
        db.saveStaticInt("KEY_HISTORY_LEVEL_END_CHARGE", 85);
        db.saveStaticLong("KEY_HISTORY_CHARGING_TIME_END", now - 3_600_000L);
        db.saveStaticLong("KEY_HISTORY_DURATION", 5_400_000L);
        db.saveStaticInt("KEY_HISTORY_LAST_CHARGING_MODE", 1);
        // After enableAsync the history saves do not finish on this thread. The loop therefore
        // polls up to 100 times, 20 ms apart, until the discharge row can be read, before closing.
        db.enableAsync();
        BatteryUseHistoryItem charge = new BatteryUseHistoryItem();
        charge.timeStartRecord = now - 9_000_000L;
        charge.chargingDuration = 5_400_000L;
        charge.chargingLevelStart = 20;
        charge.chargingLevelEnd = 85;
        db.saveChargingHistory(charge);
        BatteryUseHistoryItem use = new BatteryUseHistoryItem();
        use.timeStartRecord = now - 3_600_000L;
        use.dischargingDuration = 3_000_000L;
        use.dischargingTimeScreenOff = 1_000_000L;
        use.dischargingLevelStart = 90;
        use.dischargingLevelEnd = 60;
        // The whole use session falls from 90 to 60, or -30%. Subtracting the -12% used with the
        // screen off leaves -18% with the screen on.
        use.dischargingLevelUsedScreenOff = -12;
        db.saveDischargingHistory(use);
        for (int i = 0; i < 100 && db.getDischargingHistory(0).isEmpty(); i++) Thread.sleep(20);
        db.closeDatabase();
    }

    @Test
    public void lastChargePieAndSessionListWithDetailPanel() throws Exception {
        seed();
        Intent intent = new Intent(app, ActivityBatteryHistory.class)
                .putExtra("EXTRA_IS_CAN_CALL_BACK_HOME", false).putExtra("EXTRA_COUNT_SHOW_FULL_AD", 0L);
        Activity screen = driver.start(intent);
        driver.idle(2000);
        assertEquals("Healthy", text(screen, R.id.last_charge_status));
        assertEquals("20%", text(screen, R.id.value_quantity_from));
        assertEquals("85%", text(screen, R.id.value_quantity_to));
        assertEquals("+65%", text(screen, R.id.charged_quantity_value));
        assertEquals("AC", text(screen, R.id.tv_charger_mode));
        assertEquals("3", text(screen, R.id.value_info_healthy));
        assertEquals("4", text(screen, R.id.tv_chart_battery_charge_count));

        // A tap on the ring's left side, inside the healthy slice, shows that slice's share.
        View pie = screen.findViewById(R.id.chart_battery_charge_count);
        long t = SystemClock.uptimeMillis();
        // 8% of the width at mid-height lands on the ring's left edge, which falls inside the
        // healthy slice.
        float x = pie.getWidth() * 0.08f, y = pie.getHeight() / 2f;
        pie.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        pie.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals("75%", text(screen, R.id.tv_chart_battery_charge_count));

        tap(screen.findViewById(R.id.btn_charge_history));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.view_recycler_view).getVisibility());
        RecyclerView list = screen.findViewById(R.id.recycler_view_charging_history);
        // The list holds the charge session and the use session. The use session started later
        // (one hour ago, against 2.5 hours ago), so it sits at position 0 as "Used".
        assertEquals(2, list.getAdapter().getItemCount());
        View newest = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Used", ((TextView) newest.findViewById(R.id.tv_history_type)).getText().toString());
        tap(newest.findViewById(R.id.btn_item_charging_history));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.sub_view_history_information).getVisibility());
        // 60 - 90 gives the "-30%" shown for the use session.
        assertEquals("-30%", text(screen, R.id.tv_history_charged_value));
        assertEquals("-18%", text(screen, R.id.tv_history_screen_on_percent));

        // Each back press closes one level: first the detail panel, then the list, and finally the
        // activity itself.
        screen.onBackPressed();
        assertEquals(View.GONE, screen.findViewById(R.id.sub_view_history_information).getVisibility());
        Thread.sleep(550);
        screen.onBackPressed();
        assertEquals(View.GONE, screen.findViewById(R.id.view_recycler_view).getVisibility());
        Thread.sleep(550);
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }
}
