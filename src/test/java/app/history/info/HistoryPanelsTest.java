/*
 * Renders history records into the two history panels of a bare Robolectric activity and reads
 * back the text of their TextViews. The charge test stores a session through an async
 * BatteryDatabase and polls until it reads back, so the panel shows what storage returned. The
 * discharge test binds an unsaved record straight to HistoryInfoPanel, with two different first
 * arguments.
 */
package app.history.info;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.battery.BatteryDatabase;
import app.battery.rate.FontManager;
import bralarix.smartcharging.batterysaver.batterydoctor.R;
import bralarix.smartcharging.batterysaver.batterydoctor.charginghistory.model.BatteryUseHistoryItem;

@RunWith(RobolectricTestRunner.class)
public class HistoryPanelsTest {
    private static final long HOUR = 3_600_000L;
    private AppCompatActivity activity;

    @Before
    public void start() {
        // A plain AppCompatActivity gives each test a window; each test sets the panel layout as
        // its content.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /**
     * The id must name a TextView in the current content, otherwise the cast or the lookup fails.
     */
    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void sessionPanelShowsAStoredChargesFigures() throws InterruptedException {
        BatteryUseHistoryItem charge = new BatteryUseHistoryItem();
        charge.timeStartRecord = 1_700_000_000_000L;
        charge.chargingDuration = 2 * HOUR;
        charge.chargingLevelStart = 20;
        charge.chargingLevelEnd = 80;
        charge.chargingStatus = 0;
        // Going by the assertions, mode 2 (BatteryManager's USB value) shows as USB and status 0
        // shows as Healthy.
        charge.chargingMode = 2;
        charge.chargingCapacityTotal = 3000;
        BatteryDatabase db = new BatteryDatabase(activity);
        db.enableAsync();
        db.saveChargingHistory(charge);
        // Read with argument 100 and polled every 20 ms, up to 500 tries, until the async write
        // appears.
        List<BatteryUseHistoryItem> rows = db.getChargingHistory(100);
        for (int i = 0; i < 500 && rows.isEmpty(); i++) {
            Thread.sleep(20);
            rows = db.getChargingHistory(100);
        }

        // The layout must be the activity's content before the panel is built, because the
        // assertions find its views through the activity.
        activity.setContentView(R.layout.layout_battery_history_panel);
        new BatteryHistoryPanel(activity, new FontManager(activity)).showRecord(rows.get(0));

        assertEquals(View.VISIBLE, activity.findViewById(R.id.sub_view_history_information).getVisibility());
        assertEquals("Charged", text(R.id.tv_history_type));
        assertEquals("Healthy", text(R.id.tv_history_charging_status));
        assertEquals("USB", text(R.id.tv_history_charging_mode));
        assertEquals("20%", text(R.id.tv_history_level_start));
        assertEquals("80%", text(R.id.tv_history_level_end));
        // The charged value is end minus start, 80 - 20 = 60, with a plus sign.
        assertEquals("+60%", text(R.id.tv_history_charged_value));
        assertEquals("+3000mAh", text(R.id.tv_history_charged_capacity));
        // 60 levels over 2 h gives 30.0 % an hour, shown with one decimal.
        assertEquals("+30.0% /h", text(R.id.tv_history_charged_rate_value));
        // 7,200,000 ms is written as hours, then two-digit minutes and seconds.
        assertEquals("2h 00m 00s", text(R.id.tv_history_charged_time_value));
    }

    @Test
    public void screenOnShareOfADischargeLeavesOutTheScreenOffDrop() {
        // 90% to 60% in 3 h, 12% of it used over 1 h with the screen off (stored negative).
        BatteryUseHistoryItem discharge = new BatteryUseHistoryItem();
        discharge.dischargingDuration = 3 * HOUR;
        discharge.dischargingLevelStart = 90;
        discharge.dischargingLevelEnd = 60;
        discharge.dischargingLevelUsedScreenOff = -12;
        discharge.dischargingTimeScreenOff = HOUR;

        activity.setContentView(R.layout.layout_history_info_panel);
        HistoryInfoPanel panel = new HistoryInfoPanel(activity, new FontManager(activity));
        panel.bindRecord(15, discharge);
        // With first argument 15 the screen-off drop is left out: 30 levels used minus 12 off
        // gives 18, shown as negative.
        assertEquals("-18%", text(R.id.tv_charged_normal_value));
        // The rate is taken over the screen-on time, 3 h minus 1 h off: 18 / 2 = 9.0 % an hour.
        assertEquals("-9.0% /h", text(R.id.tv_charged_healthy_value));
        panel.bindRecord(14, discharge);
        // With first argument 14 the full drop, 90 - 60 = 30, is shown.
        assertEquals("-30%", text(R.id.tv_charged_normal_value));
    }
}
