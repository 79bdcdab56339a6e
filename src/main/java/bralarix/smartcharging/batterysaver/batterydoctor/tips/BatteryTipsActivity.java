/*
 * Shows a fixed, sectioned list of battery tips in a RecyclerView, with a back button, bold
 * toolbar titles and a banner ad for non-premium users. onCreate first creates the shared
 * FontManager, because setupList hands it to TipAdapter and applyTitleStyles uses it. It then sets
 * window colours, builds the list, styles the titles and binds the banner. All tip text comes from
 * string resources fetched while the list is built in onCreate.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.tips;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bralarix.smartcharging.batterysaver.batterydoctor.R;

import base.BaseActivity;

import ads.AdsHelper;

import java.util.ArrayList;
import java.util.List;

import tiplist.BatteryTip;
import tiplist.TipAdapter;

import app.battery.rate.FontManager;
import utils.ThemeUtils;

public class BatteryTipsActivity extends BaseActivity {

    /**
     * Assigned in onCreate before setupList and applyTitleStyles, which both use it.
     */
    private FontManager textStyler;

    // Back button
    private void onBackClicked(View v) {
        // Closes the screen; setupList wires it to btnBack.
        finish();
    }

    // Apply style to toolbar titles
    public void applyTitleStyles() {
        // Both views are looked up by raw int ids instead of R constants. Each id must point at a
        // TextView in activity_battery_tips, or the cast throws ClassCastException.
        textStyler.applyBold((TextView) findViewById(2131363340));
        textStyler.applyBold((TextView) findViewById(2131363341));
    }

    // Create and bind tip list
    public void setupList() {
        // Back button
        findViewById(R.id.btnBack).setOnClickListener(this::onBackClicked);

        // RecyclerView
        RecyclerView recyclerView = findViewById(R.id.rcTips);
        // With this constructor the rows are laid out vertically.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Each section is added as a header followed by its entries, and TipAdapter receives the
        // list in exactly this order.
        List<BatteryTip> tips = new ArrayList<>();

        // Section headers have a title only; entries have a type and two texts
        tips.add(new BatteryTip(getString(2131886213), 0, null, null));
        tips.add(new BatteryTip(null, 1,
                getString(2131886207), getString(2131886208)));
        tips.add(new BatteryTip(null, 0,
                getString(2131886209), getString(2131886210)));
        tips.add(new BatteryTip(null, 1,
                getString(2131886211), getString(2131886212)));

        tips.add(new BatteryTip(getString(2131886220), 0, null, null));
        tips.add(new BatteryTip(null, 1,
                getString(2131886214), getString(2131886215)));
        tips.add(new BatteryTip(null, 0,
                getString(2131886216), getString(2131886217)));
        tips.add(new BatteryTip(null, 1,
                getString(2131886218), getString(2131886219)));

        tips.add(new BatteryTip(getString(2131886227), 0, null, null));
        tips.add(new BatteryTip(null, 0,
                getString(2131886221), getString(2131886222)));
        tips.add(new BatteryTip(null, 1,
                getString(2131886223), getString(2131886224)));
        tips.add(new BatteryTip(null, 0,
                getString(2131886225), getString(2131886226)));

        tips.add(new BatteryTip(getString(2131886232), 0, null, null));
        tips.add(new BatteryTip(null, 0,
                getString(2131886228), getString(2131886229)));
        tips.add(new BatteryTip(null, 1,
                getString(2131886230), getString(2131886231)));

        tips.add(new BatteryTip(getString(2131886237), 0, null, null));
        // Entries use the type values 0, 1 and 2; this is the first entry with 2.
        tips.add(new BatteryTip(null, 2,
                getString(2131886233), getString(2131886234)));
        tips.add(new BatteryTip(null, 1,
                getString(2131886235), getString(2131886236)));

        tips.add(new BatteryTip(getString(2131886244), 0, null, null));
        tips.add(new BatteryTip(null, 1,
                getString(2131886238), getString(2131886239)));
        tips.add(new BatteryTip(null, 0,
                getString(2131886240), getString(2131886241)));
        tips.add(new BatteryTip(null, 1,
                getString(2131886242), getString(2131886243)));

        // The largest section: six entries, all of type 1.
        tips.add(new BatteryTip(getString(2131886259), 0, null, null));
        tips.add(new BatteryTip(null, 1,
                getString(2131886245), getString(2131886246)));
        tips.add(new BatteryTip(null, 1,
                getString(2131886247), getString(2131886248)));
        tips.add(new BatteryTip(null, 1,
                getString(2131886249), getString(2131886250)));
        tips.add(new BatteryTip(null, 1,
                getString(2131886251), getString(2131886252)));
        tips.add(new BatteryTip(null, 1,
                getString(2131886253), getString(2131886254)));
        tips.add(new BatteryTip(null, 1,
                getString(2131886255), getString(2131886256)));

        tips.add(new BatteryTip(getString(2131886268), 0, null, null));
        tips.add(new BatteryTip(null, 1,
                getString(2131886260), getString(2131886261)));
        tips.add(new BatteryTip(null, 0,
                getString(2131886262), getString(2131886263)));
        tips.add(new BatteryTip(null, 2,
                getString(2131886264), getString(2131886265)));
        tips.add(new BatteryTip(null, 1,
                getString(2131886266), getString(2131886267)));

        // Every entry in this section is type 2.
        tips.add(new BatteryTip(getString(2131886275), 0, null, null));
        tips.add(new BatteryTip(null, 2,
                getString(2131886269), getString(2131886270)));
        tips.add(new BatteryTip(null, 2,
                getString(2131886271), getString(2131886272)));
        tips.add(new BatteryTip(null, 2,
                getString(2131886273), getString(2131886274)));

        // Last section. In total the list holds ten headers and 31 entries, 41 rows.
        tips.add(new BatteryTip(getString(2131886206), 0, null, null));
        tips.add(new BatteryTip(null, 1,
                getString(2131886202), getString(2131886203)));
        tips.add(new BatteryTip(null, 2,
                getString(2131886204), getString(2131886205)));


        // Apply adapter
        TipAdapter adapter = new TipAdapter(tips, textStyler);
        // The adapter gets the same FontManager, so rows are styled like the titles.
        recyclerView.setAdapter(adapter);
    }

    // Bind ad banner (or hide for premium users)
    public void setupAdBanner() {
        // Premium users get the banner container hidden with GONE; everyone else gets a banner
        // loaded into it under the tag BatteryTips.
        boolean isPremium = ThemeUtils.isPremium(this);
        if (isPremium) {
            findViewById(R.id.bannerContainer).setVisibility(View.GONE);
        } else {
            AdsHelper.getInstance().showBanner(this, "BatteryTips", findViewById(R.id.bannerContainer), 0);
        }
    }

    // Set status and nav bar colors
    public void applyWindowColors() {
        // Status bar through ThemeUtils, navigation bar directly on the window, both in
        // navigationBackground.
        ThemeUtils.setStatusBarColor(getWindow(), ContextCompat.getColor(this, R.color.navigationBackground));
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.navigationBackground));
    }

    // Lifecycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_tips);

        // Created right after setContentView and before every method that styles text.
        textStyler = new FontManager(this);

        applyWindowColors();
        setupList();
        applyTitleStyles();
        setupAdBanner();
    }
}
