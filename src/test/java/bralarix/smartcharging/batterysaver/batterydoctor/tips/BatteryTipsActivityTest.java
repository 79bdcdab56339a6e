/*
 * Opens the battery tips screen and checks its title and a 41-row list that mixes section headers
 * with tips. It also checks the texts of the first header and the first tip, and that the banner
 * area is hidden.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.tips;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import bralarix.smartcharging.batterysaver.batterydoctor.R;

@RunWith(RobolectricTestRunner.class)
public class BatteryTipsActivityTest {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheTipsUnderTheirSections() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BatteryTipsActivity.class);
        BatteryTipsActivity activity = Robolectric.buildActivity(BatteryTipsActivity.class, intent).setup().get();
        assertEquals("Battery tips", ((TextView) activity.findViewById(2131363340)).getText().toString());
        RecyclerView list = activity.findViewById(R.id.rcTips);
        // The count includes the section headers as well as the tips.
        assertEquals(41, list.getAdapter().getItemCount());

        // Row 0 is the header of the charging section and row 1 its first tip, which has a title
        // and a description.
        View header = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(activity.getString(R.string.tip_charging), text(header, R.id.tv_tip_header));
        View tip = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(activity.getString(R.string.tip_charging_range), text(tip, R.id.tv_tip_title));
        assertEquals(activity.getString(R.string.tip_charging_range_desc), text(tip, R.id.tv_tip_desc));
        // The banner container is hidden once setup() finishes.
        assertEquals(View.GONE, activity.findViewById(R.id.bannerContainer).getVisibility());
    }
}
