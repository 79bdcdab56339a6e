/*
 * Lists APK files obtained from the application object in a RecyclerView and lets the user filter
 * them by install state, sort them by size, name or date in either direction, check them, and
 * delete the checked files. onCreate builds the views, clears every item's checked flag, copies
 * the full list into the displayed list, sorts it and attaches the adapter. Filter buttons in the
 * end-side drawer rebuild displayedApks from allApks, while sort buttons reorder displayedApks in
 * place. Each change is followed by notifyDataSetChanged and, where the contents change, by
 * updateSelection and updateEmptyState. updateSelection recomputes the checked count and size from
 * displayedApks and shows or hides the clean button, whose handler deletes the checked files from
 * disk and from both lists.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.appsmanager;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import bralarix.smartcharging.batterysaver.batterydoctor.BatteryMAXApp;
import bralarix.smartcharging.batterysaver.batterydoctor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import bralarix.smartcharging.batterysaver.batterydoctor.compare.ApkSortByTimeDecrease;
import bralarix.smartcharging.batterysaver.batterydoctor.compare.ApkSortByTimeIncrease;
import bralarix.smartcharging.batterysaver.batterydoctor.compare.ApkSortByNameDecrease;
import bralarix.smartcharging.batterysaver.batterydoctor.compare.ApkSortByNameIncrease;
import bralarix.smartcharging.batterysaver.batterydoctor.compare.ApkSortBySizeDecrease;
import bralarix.smartcharging.batterysaver.batterydoctor.compare.ApkSortBySizeIncrease;

import bralarix.smartcharging.batterysaver.batterydoctor.appsmanager.adapter.AdapterApkFile;

import app.battery.rate.AppDialogs;
import app.battery.rate.FontManager;
import app.battery.rate.SizeFormatter;
import app.battery.rate.SystemUtils;

import bralarix.smartcharging.batterysaver.batterydoctor.appsmanager.model.ItemApkFile;

public class ApkManagerActivity extends AppCompatActivity {
    private AppDialogs apkHelper;
    private AdapterApkFile adapter;
    /**
     * Full list taken from the application in onCreate; each filter rebuilds the displayed list
     * from it, and deletion removes items from it as well.
     */
    private ArrayList<ItemApkFile> allApks;
    /**
     * Visible subset in its current order. The same object is handed to the adapter, so filters
     * clear and refill it rather than assigning a new list. Selection totals, select-all and
     * deletion all work only on this list.
     */
    private ArrayList<ItemApkFile> displayedApks = new ArrayList<>();
    /**
     * Starts true; each tap on the sort button flips it, which makes sortApks pick the other
     * comparator set.
     */
    private boolean sortAscending = true;
    /**
     * Current criterion, compared against the three codes below; the initial 2 equals
     * sortTypeDate, matching the date button that initViews marks as selected.
     */
    private int sortType = 2;
    private int sortTypeSize = 0;
    private int sortTypeName = 1;
    private int sortTypeDate = 2;
    /**
     * Both totals are reset and recomputed from scratch on every updateSelection call; the size is
     * the sum of fileSize over checked displayed items.
     */
    private int selectedCount = 0;
    private double selectedTotalSize = 0;
    private View sortByInstalledButton;
    private View sortByNotInstalledButton;
    private View sortByAllButton;
    private View emptyContentView;
    /**
     * Select-all state; it also chooses between the deselect and select labels.
     */
    private boolean selectAll = false;
    private View selectAllButton;
    private TextView selectAllText;
    private RecyclerView recyclerView;
    private View cleanButtonContainer;
    private TextView cleanButtonText;
    private View cleanButton;
    private View sortButton;
    private ImageView sortIcon;
    private TextView filterTypeText;
    private TextView specifyTypeText;
    private DrawerLayout drawerLayout;
    private TextView filtersTitleText;
    private TextView sortByText;
    private TextView filtersSizeText;
    private TextView filtersNameText;
    private TextView filtersDateText;
    private TextView specifyByText;
    private TextView filtersInstalledText;
    private TextView filtersNotInstalledText;
    private TextView filtersAllText;
    private View sortBySizeButton;
    private View sortByNameButton;
    private View sortByDateButton;
    private FontManager typefaceHelper;
    /**
     * One listener shared by every button; handleClick dispatches on the view id.
     */
    View.OnClickListener clickListener = v -> handleClick(v);


    private void initViews() {
        findViewById(R.id.btn_back).setOnClickListener(clickListener);
        filterTypeText = (TextView) findViewById(R.id.tv_filters_type);
        specifyTypeText = (TextView) findViewById(R.id.tv_specify_type);
        emptyContentView = findViewById(R.id.img_empty_content);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        NavigationView navigationView = (NavigationView) findViewById(R.id.navigationView);
        // The drawer controls live in the navigation header; with no header, all of those fields
        // stay null.
        if (navigationView.getHeaderCount() > 0) {
            // A failed lookup or cast is printed and skipped, leaving the header fields after it
            // unassigned.
            try {
                filtersTitleText = (TextView) navigationView.getHeaderView(0).findViewById(R.id.tv_filters_title);
                sortByText = (TextView) navigationView.getHeaderView(0).findViewById(R.id.tv_sort_by);
                filtersSizeText = (TextView) navigationView.getHeaderView(0).findViewById(R.id.tv_filters_size);
                filtersNameText = (TextView) navigationView.getHeaderView(0).findViewById(R.id.tv_filters_name);
                filtersDateText = (TextView) navigationView.getHeaderView(0).findViewById(R.id.tv_filters_date);
                specifyByText = (TextView) navigationView.getHeaderView(0).findViewById(R.id.tv_specify_by);
                filtersInstalledText = (TextView) navigationView.getHeaderView(0).findViewById(R.id.tv_filters_installed);
                filtersNotInstalledText = (TextView) navigationView.getHeaderView(0).findViewById(R.id.tv_filters_not_installed);
                filtersAllText = (TextView) navigationView.getHeaderView(0).findViewById(R.id.tv_filters_all);

                sortBySizeButton = navigationView.getHeaderView(0).findViewById(R.id.btn_sort_by_size);
                sortByNameButton = navigationView.getHeaderView(0).findViewById(R.id.btn_sort_by_name);
                sortByDateButton = navigationView.getHeaderView(0).findViewById(R.id.btn_sort_by_date);
                sortByInstalledButton = navigationView.getHeaderView(0).findViewById(R.id.btn_sort_by_installed);
                sortByNotInstalledButton = navigationView.getHeaderView(0).findViewById(R.id.btn_sort_by_not_installed);
                sortByAllButton = navigationView.getHeaderView(0).findViewById(R.id.btn_sort_by_all);

                // Mirrors the defaults: sortType starts at date, and the displayed list starts
                // with all files.
                sortByDateButton.setSelected(true);
                sortByAllButton.setSelected(true);

                sortBySizeButton.setOnClickListener(clickListener);
                sortByNameButton.setOnClickListener(clickListener);
                sortByDateButton.setOnClickListener(clickListener);
                sortByInstalledButton.setOnClickListener(clickListener);
                sortByNotInstalledButton.setOnClickListener(clickListener);
                sortByAllButton.setOnClickListener(clickListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        cleanButtonText = (TextView) findViewById(R.id.tv_clean_apk);
        cleanButtonContainer = findViewById(R.id.view_btn_clean_apk);
        // Hidden until updateSelection finds at least one checked item.
        cleanButtonContainer.setVisibility(View.GONE);
        cleanButton = findViewById(R.id.btn_clean_apk);
        cleanButton.setOnClickListener(clickListener);

        findViewById(R.id.btn_filter_menu).setOnClickListener(clickListener);


        sortButton = findViewById(R.id.btn_sort);
        sortIcon = (ImageView) findViewById(R.id.img_btn_sort);
        sortButton.setOnClickListener(clickListener);

        selectAllButton = findViewById(R.id.btn_select_all);
        selectAllButton.setOnClickListener(clickListener);
        selectAllText = (TextView) findViewById(R.id.img_select_all);

    }

    private void handleClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_filter_menu:
                drawerLayout.openDrawer(GravityCompat.END);
                break;
            case R.id.btn_clean_apk:
                deleteSelectedApks();
                break;
            case R.id.btn_select_all:

                // The new state is written to every displayed item, including ones checked one by
                // one, so after a mixed selection the first tap checks all of them.
                selectAll = !selectAll;
                for (ItemApkFile file : displayedApks) {
                    file.isChecked = selectAll;
                }
                adapter.notifyDataSetChanged();
                selectAllText.setText(selectAll ? R.string.deselect_all : R.string.select_all);
                // Recounts so the clean button and its size label follow the bulk change.
                updateSelection();

                break;

            case R.id.btn_sort:
                sortAscending = !sortAscending;
                if (sortAscending) {
                    sortIcon.setRotationX(0);
                } else {
                    // A 180 degree turn about the X axis flips the icon vertically to show the
                    // other direction.
                    sortIcon.setRotationX(180);
                }
                // Only the order changes and the checked flags stay as they are, so the counts
                // need no update.
                sortApks();

                adapter.notifyDataSetChanged();
                break;


            case R.id.btn_sort_by_size:
                // The three criterion buttons act as a radio group, with exactly one marked
                // selected.
                sortType = sortTypeSize;
                sortBySizeButton.setSelected(true);
                sortByNameButton.setSelected(false);
                sortByDateButton.setSelected(false);
                sortApks();

                adapter.notifyDataSetChanged();
                break;

            case R.id.btn_sort_by_name:
                sortType = sortTypeName;
                sortBySizeButton.setSelected(false);
                sortByNameButton.setSelected(true);
                sortByDateButton.setSelected(false);
                sortApks();
                adapter.notifyDataSetChanged();
                break;

            case R.id.btn_sort_by_date:
                sortType = sortTypeDate;
                sortBySizeButton.setSelected(false);
                sortByNameButton.setSelected(false);
                sortByDateButton.setSelected(true);
                sortApks();
                adapter.notifyDataSetChanged();
                break;


            case R.id.btn_sort_by_installed:
                sortByInstalledButton.setSelected(true);
                sortByNotInstalledButton.setSelected(false);
                sortByAllButton.setSelected(false);
                specifyTypeText.setText(R.string.filter_app_source_installed);
                // Rebuilt from allApks so switching filters never loses items. Items hidden by a
                // filter keep their isChecked flag but drop out of the count and cannot be deleted
                // while hidden.
                displayedApks.clear();
                for (ItemApkFile file : allApks) {
                    if (file.isInstalled) {
                        displayedApks.add(file);
                    }
                }
                // A rebuilt list follows allApks order, so it is sorted again with the current
                // criterion and direction.
                sortApks();
                adapter.notifyDataSetChanged();
                // Must come after the rebuild, because the selection totals are read from
                // displayedApks only.
                updateSelection();
                updateEmptyState();
                break;

            case R.id.btn_sort_by_not_installed:
                sortByInstalledButton.setSelected(false);
                sortByNotInstalledButton.setSelected(true);
                sortByAllButton.setSelected(false);
                specifyTypeText.setText(R.string.item_not_installed);
                displayedApks.clear();
                for (ItemApkFile file : allApks) {
                    if (!file.isInstalled) {
                        displayedApks.add(file);
                    }
                }

                sortApks();
                adapter.notifyDataSetChanged();
                updateSelection();
                updateEmptyState();
                break;

            case R.id.btn_sort_by_all:
                sortByInstalledButton.setSelected(false);
                sortByNotInstalledButton.setSelected(false);
                sortByAllButton.setSelected(true);
                specifyTypeText.setText(R.string.filter_specify_by_show_all);
                displayedApks.clear();
                displayedApks.addAll(allApks);
                sortApks();
                adapter.notifyDataSetChanged();
                updateSelection();
                updateEmptyState();
                break;
        }
    }

    private void applyWindowColors() {
        // Paints both the status bar and the navigation bar with the app background colour.
        SystemUtils.setStatusBarColor(getWindow(), getResources().getColor(R.color.color_app_bg));
        getWindow().setNavigationBarColor(getResources().getColor(R.color.color_app_bg));

    }

    private void updateEmptyState() {

        // With no items, the sort and select-all buttons become INVISIBLE rather than GONE, so
        // they keep their space in the layout.
        if (displayedApks.size() == 0) {
            emptyContentView.setVisibility(View.VISIBLE);
            sortButton.setVisibility(View.INVISIBLE);
            selectAllButton.setVisibility(View.INVISIBLE);
        } else {
            emptyContentView.setVisibility(View.GONE);
            sortButton.setVisibility(View.VISIBLE);
            selectAllButton.setVisibility(View.VISIBLE);
        }

    }

    // Sorts the displayed list by the selected criterion and direction, updating the label
    private void sortApks() {
        // The flag only chooses the comparator set: true takes the Decrease classes and false the
        // Increase ones. If sortType matched none of the three codes, neither the list nor the
        // label would change. Example: the defaults, sortAscending true and sortType 2, set the
        // date label and sort with ApkSortByTimeDecrease.
        if (sortAscending){
            if (sortType==sortTypeSize){
                filterTypeText.setText(R.string.filter_sort_type_size);
                Collections.sort(displayedApks, new ApkSortBySizeDecrease());}

                else if (sortType==sortTypeName){
                filterTypeText.setText(R.string.filter_sort_type_name);
                Collections.sort(displayedApks, new ApkSortByNameDecrease());
            }

                else if (sortType==sortTypeDate){
                filterTypeText.setText(R.string.filter_sort_type_date);
                Collections.sort(displayedApks, new ApkSortByTimeDecrease());
            }

        }
        else {
            if (sortType==sortTypeSize){
                filterTypeText.setText(R.string.filter_sort_type_size);
                Collections.sort(displayedApks, new ApkSortBySizeIncrease());}

            else if (sortType==sortTypeName){
                filterTypeText.setText(R.string.filter_sort_type_name);
                Collections.sort(displayedApks, new ApkSortByNameIncrease());
            }

            else if (sortType==sortTypeDate){
                filterTypeText.setText(R.string.filter_sort_type_date);
                Collections.sort(displayedApks, new ApkSortByTimeIncrease());
            }
        }
    }

    /**
     * Deletes the selected files that are shown. The deleted (or already missing) ones leave both
     * lists; allApks is the application's own list, so the app manager's preview loses them too.
     */
    private void deleteSelectedApks() {
        // Iterates over a copy, because removing from displayedApks while iterating it directly
        // would throw ConcurrentModificationException.
        for (ItemApkFile file : new ArrayList<>(displayedApks)) {
            File apk = new File(file.fileAbsolutePath);
            // The && short-circuits, so unchecked files are never touched on disk. A checked file
            // whose delete fails while it still exists stays in both lists and stays checked, so
            // it is still counted afterwards.
            if (file.isChecked && (apk.delete() || !apk.exists())) {
                displayedApks.remove(file);
                allApks.remove(file);
            }
        }
        // Refreshes the rows, then recounts, which hides the clean button once nothing checked is
        // left, and shows the empty view if the list is now empty.
        adapter.notifyDataSetChanged();
        updateSelection();
        updateEmptyState();
    }

    /**
     * A tap on a row toggles its selection, as its check box does.
     */
    public void onInstalledListClick(int position) {
        // position must be a valid index into displayedApks, the list the adapter shows.
        ItemApkFile file = displayedApks.get(position);
        file.isChecked = !file.isChecked;
        adapter.notifyDataSetChanged();
        updateSelection();
    }

    public void onCountChanged(int count) {

    }

    public void applyTypefaces() {
        // Runs after initViews, because the drawer header TextViews used below are fields assigned
        // there.
        typefaceHelper.applyBold((TextView) findViewById(R.id.title_actionbar));
        typefaceHelper.applyBold((TextView) findViewById(R.id.img_select_all));
        typefaceHelper.applyRegular((TextView) findViewById(R.id.tv_filters_type));
        typefaceHelper.applyRegular((TextView) findViewById(R.id.tv_filters_space));
        typefaceHelper.applyRegular((TextView) findViewById(R.id.tv_specify_type));
        typefaceHelper.applyBold((TextView) findViewById(R.id.tv_clean_apk));

        // Errors from the header fields are caught and printed so that the rest of the screen
        // still opens.
        try {
            typefaceHelper.applyBold(filtersTitleText);
            typefaceHelper.applyBold(sortByText);
            typefaceHelper.applyBold(specifyByText);
            typefaceHelper.applyRegular(filtersSizeText);
            typefaceHelper.applyRegular(filtersNameText);
            typefaceHelper.applyRegular(filtersDateText);
            typefaceHelper.applyRegular(filtersInstalledText);
            typefaceHelper.applyRegular(filtersNotInstalledText);
            typefaceHelper.applyRegular(filtersAllText);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public void updateSelection() {
        selectedCount = 0;
        selectedTotalSize = 0;
        // Example: two checked files of 3 and 5 size units give a selectedCount of 2 and a
        // selectedTotalSize of 8.
        for (ItemApkFile file : displayedApks) {
            if (file.isChecked) {
                selectedCount++;
                selectedTotalSize += file.fileSize;
            }
        }

        // The visibility checks limit the slide animation to transitions. The first checked item
        // slides the button in, a second one leaves it as it is, and unchecking the last one
        // slides it out.
        if (selectedCount > 0 && cleanButtonContainer.getVisibility() != View.VISIBLE) {
            Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_slide_from_bottom);
            cleanButtonContainer.setVisibility(View.VISIBLE);
            cleanButtonContainer.startAnimation(anim);
            cleanButton.setSelected(true);
        } else if (selectedCount == 0 && cleanButtonContainer.getVisibility() != View.GONE) {
            Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_slide_out_bottom);
            cleanButtonContainer.setVisibility(View.GONE);
            cleanButtonContainer.startAnimation(anim);
            cleanButton.setSelected(false);
        }

        // Tests the size rather than the count, so checked items whose sizes add up to 0 show the
        // plain clean label. Otherwise the formatted number and its unit fill the
        // clean_now_with_size format.
        if (selectedTotalSize > 0) {
            cleanButtonText.setText(String.format(Locale.getDefault(), getString(R.string.clean_now_with_size),
                    SizeFormatter.formatSizeNumber(selectedTotalSize),
                    SizeFormatter.getSizeUnit(selectedTotalSize, getApplicationContext())));
        } else {
            cleanButtonText.setText(R.string.clean);
        }


    }


    @Override
    public void onBackPressed() {
        // Back closes the end drawer first and leaves the screen only when the drawer is already
        // closed.
        if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
            drawerLayout.closeDrawer(GravityCompat.END);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_apks_manager);
        // Order matters: the font helper must exist before applyTypefaces, and initViews must run
        // before anything uses the view fields.
        typefaceHelper = new FontManager(getApplicationContext());
        apkHelper = new AppDialogs(this, typefaceHelper);
        applyWindowColors();
        initViews();
        applyTypefaces();
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_apk_file);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // The application supplies the list, and the checked flags are reset so that no row starts
        // selected.
        allApks = ((BatteryMAXApp) getApplicationContext()).getApkFileList();

        for (ItemApkFile file : allApks) {
            file.isChecked = false;
        }
        displayedApks.addAll(allApks);
        // Sorted with the defaults, date and sortAscending true, before the adapter is built, so
        // the first layout already shows that order.
        sortApks();

        adapter = new AdapterApkFile(this, this, displayedApks);
        recyclerView.setAdapter(adapter);
        // No updateSelection call is needed here because nothing is checked and initViews already
        // hid the clean button.
        updateEmptyState();
    }
}
