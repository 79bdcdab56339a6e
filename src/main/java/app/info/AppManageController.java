/*
 * Drives the app-management screen: it filters a caller-supplied app list into a shown list, sorts
 * that list, and keeps the RecyclerView, the filter drawer, the select-all toggle and the
 * uninstall bar in step with it. The constructor registers three activity-result launchers, and
 * bindViews must run before any method that touches views. openManageWith then opens the screen
 * with a chosen filter and sort. Click handling goes through one shared listener that dispatches
 * on view id and changes sortType, ascending, filterType or the checked flags. Uninstalls run one
 * at a time: each result callback removes the app if it is gone and then launches the next checked
 * one. Storage sizes are read per app and trigger a re-sort and refresh when they arrive.
 */
package app.info;

import android.annotation.SuppressLint;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;
import android.net.Uri;
import android.os.Build;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import bralarix.smartcharging.batterysaver.batterydoctor.R;
import bralarix.smartcharging.batterysaver.batterydoctor.appsmanager.AppsManagerActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import bralarix.smartcharging.batterysaver.batterydoctor.compare.AppSortByPkgSizeDecrease;
import bralarix.smartcharging.batterysaver.batterydoctor.compare.AppSortByPkgSizeIncrease;
import bralarix.smartcharging.batterysaver.batterydoctor.compare.AppSortByCacheDecrease;
import bralarix.smartcharging.batterysaver.batterydoctor.compare.AppSortByCacheIncrease;
import bralarix.smartcharging.batterysaver.batterydoctor.compare.AppSortByDataDecrease;
import bralarix.smartcharging.batterysaver.batterydoctor.compare.AppSortByDataIncrease;
import bralarix.smartcharging.batterysaver.batterydoctor.compare.AppSortByDateDecrease;
import bralarix.smartcharging.batterysaver.batterydoctor.compare.AppSortByDateIncrease;
import bralarix.smartcharging.batterysaver.batterydoctor.compare.AppSortByNameDecrease;
import bralarix.smartcharging.batterysaver.batterydoctor.compare.AppSortByNameIncrease;
import bralarix.smartcharging.batterysaver.batterydoctor.compare.AppSortByTotalSizeDecrease;
import bralarix.smartcharging.batterysaver.batterydoctor.compare.AppSortByTotalSizeIncrease;

import bralarix.smartcharging.batterysaver.batterydoctor.appsmanager.adapter.AdapterAppList;

import app.battery.rate.FontManager;
import app.battery.rate.SystemUtils;

import bralarix.smartcharging.batterysaver.batterydoctor.appsmanager.model.ItemAppInfo;

/**
 * Works only with an AppsManagerActivity, because several methods cast the activity to it, so any
 * other activity type fails with a ClassCastException at those points.
 */
public class AppManageController {
    private final AppCompatActivity activity;
    /**
     * Holds the caller's list reference directly, so changes to checked flags made here are
     * visible to the caller and the other way round.
     */
    private final ArrayList<ItemAppInfo> allApps;
    /**
     * Static, so the value is shared by every instance and kept between openings: 0 shows user
     * apps, 1 shows non-user apps, 2 shows all.
     */
    public static int filterType;
    /**
     * The same list object is passed to the adapter in bindViews, so every change to it must be
     * followed by a notify call on the adapter.
     */
    private final ArrayList<ItemAppInfo> shownApps = new ArrayList<>();

    private View manageView, uninstallBar, uninstallButton, emptyContent, sortButton, selectAllView;
    private RecyclerView recyclerView;

    private TextView titleName, filterTypeText, specifyTypeText;
    private DrawerLayout drawerLayout;
    private TextView filtersTitle, sortByText, totalSizeText, cacheSizeText, dataSizeText, appSizeText, nameText, dateText, specifyByText, installedText, systemText, allText;
    private View totalSizeButton, cacheButton, dataButton, appSizeButton, nameButton, dateButton, installedButton, systemButton, allButton;
    /**
     * The select-all view's selected state is always set to the inverse of this flag.
     */
    private boolean allSelected = false;
    private ImageView sortIcon;
    /**
     * Set to true by openManageWith and flipped by the sort button; the sort icon is rotated 0
     * degrees when true and 180 degrees when false.
     */
    private boolean ascending = true;
    /**
     * Values 0 to 5 pick total size, cache, data, app size, name and install date, both in
     * sortItems and in updateSortUi.
     */
    private int sortType = 0;

    public ActivityResultLauncher<Intent> detailLauncher;
    public ActivityResultLauncher<Intent> uninstallLauncher;
    public ActivityResultLauncher<Intent> returnLauncher;
    /**
     * Filled in only on the pre-Oreo path of loadStorageStats and looked up again on each call.
     */
    private Method sizeInfoMethod;
    /**
     * Position in shownApps of the app whose detail screen or uninstall dialog is open; the result
     * callbacks read it after the other activity returns.
     */
    private int selectedIndex;

    private AdapterAppList adapter;

    //Constructor
    public AppManageController(AppCompatActivity activity, ArrayList<ItemAppInfo> apps) {
        this.activity = activity;
        this.allApps = apps;
        // AndroidX requires registerForActivityResult to be called before the activity reaches
        // STARTED, so the controller has to be built early, for example during onCreate.
        registerLaunchers();
    }

    /**
     * One listener instance is attached to every button in bindViews, and handleClick tells the
     * buttons apart by view id.
     */
    public View.OnClickListener clickListener = v -> handleClick(v);

    /**
     * Sorts shownApps in place and does not notify the adapter; the caller does that. When
     * ascending is true the Decrease comparators are used, otherwise the Increase ones. A sortType
     * outside 0 to 5 leaves the order unchanged.
     */
    private void sortItems() {
        if (ascending) {
            if (sortType == 0) {
                Collections.sort(shownApps, new AppSortByTotalSizeDecrease());
            } else if (sortType == 1) {
                Collections.sort(shownApps, new AppSortByCacheDecrease());
            } else if (sortType == 2) {
                Collections.sort(shownApps, new AppSortByDataDecrease());
            } else if (sortType == 3) {
                Collections.sort(shownApps, new AppSortByPkgSizeDecrease());
            } else if (sortType == 4) {
                Collections.sort(shownApps, new AppSortByNameDecrease());
            } else if (sortType == 5) {
                Collections.sort(shownApps, new AppSortByDateDecrease());
            }
        } else {
            if (sortType == 0) {
                Collections.sort(shownApps, new AppSortByTotalSizeIncrease());
            } else if (sortType == 1) {
                Collections.sort(shownApps, new AppSortByCacheIncrease());
            } else if (sortType == 2) {
                Collections.sort(shownApps, new AppSortByDataIncrease());
            } else if (sortType == 3) {
                Collections.sort(shownApps, new AppSortByPkgSizeIncrease());
            } else if (sortType == 4) {
                Collections.sort(shownApps, new AppSortByNameIncrease());
            } else if (sortType == 5) {
                Collections.sort(shownApps, new AppSortByDateIncrease());
            }
        }
    }

    /**
     * Sets the activity's skip-ad flag to false before launching the system uninstall dialog;
     * onUninstallResult sets it back to true when the dialog returns.
     */
    private void uninstallPackage(String pkg) {
        ((AppsManagerActivity) activity).setSkipAdFlag(false);
        // The system delete action takes the app as a "package:" URI, for example
        // package:com.example.app.
        Uri uri = Uri.parse("package:" + pkg);
        Intent intent = new Intent(Intent.ACTION_DELETE, uri);
        uninstallLauncher.launch(intent);
    }

    /**
     * Fills cacheSize, dataSize, codeSize and totalSize on the given item, then re-sorts and
     * refreshes the list if the adapter exists. On API 26 and later it asks StorageStatsManager
     * directly. On older versions it calls getPackageSizeInfo by reflection and receives the sizes
     * in an asynchronous callback. Any exception is swallowed, so the item keeps its earlier
     * sizes.
     */
    private void loadStorageStats(ItemAppInfo info) {
        try {

            // SDK levels above N_MR1 (25) start at Oreo (26), the level where StorageStatsManager
            // exists.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                StorageStatsManager statsManager = (StorageStatsManager) activity.getSystemService(Context.STORAGE_STATS_SERVICE);
                StorageManager storageManager = (StorageManager) activity.getSystemService(Context.STORAGE_SERVICE);
                // With either system service missing the method returns with no sizes changed.
                if (statsManager == null || storageManager == null) return;
                List<StorageVolume> volumes = storageManager.getStorageVolumes();
                UserHandle user = android.os.Process.myUserHandle();
                // The sizes are queried once per storage volume, and each successful answer
                // overwrites the values from the one before. The item therefore keeps the sizes
                // from the last volume that answered.
                for (StorageVolume volume : volumes) {
                    try {
                        String uuidStr = volume.getUuid();
                        // A null UUID from StorageVolume marks the primary shared storage, and
                        // StorageManager.UUID_DEFAULT is the UUID that queryStatsForPackage
                        // accepts for it.
                        UUID uuid = (uuidStr == null) ? StorageManager.UUID_DEFAULT : UUID.fromString(uuidStr);

                        // This call can throw, for example when the package is not on this volume
                        // or the app lacks usage-stats access; the inner catch skips just that
                        // volume and moves on to the next.
                        StorageStats stats = statsManager.queryStatsForPackage(uuid, info.appPackage, user);

                        long cache = stats.getCacheBytes();
                        long data = stats.getDataBytes();
                        long app = stats.getAppBytes();
                        // Total is the plain sum of the three parts, for example 10 MB cache + 40
                        // MB data + 50 MB app = 100 MB.
                        long total = cache + data + app;

                        info.cacheSize = cache;
                        info.dataSize = data;
                        info.codeSize = app;
                        info.totalSize = total;

                        // Re-sorting after each update keeps a size-based sort correct as sizes
                        // arrive, at the cost of a full sort and redraw for each volume of each
                        // app.
                        if (adapter != null) {
                            sortItems();
                            adapter.notifyDataSetChanged();
                        }

                    } catch (Exception ignored) {
                    }
                }
            } else {

                // Before Android O, sizes come from the hidden getPackageSizeInfo method
                try {
                    // A NoSuchMethodException is ignored here, so sizeInfoMethod stays as it was;
                    // if that leaves it null, the invoke below throws and the outer catch ends the
                    // call.
                    sizeInfoMethod = activity.getPackageManager().getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
                } catch (NoSuchMethodException ignored) {
                }

                // The observer is called back asynchronously, so the sizes are not set yet when
                // this method returns.
                sizeInfoMethod.invoke(activity.getPackageManager(), info.appPackage, new IPackageStatsObserver.Stub() {
                    @Override
                    public void onGetStatsCompleted(PackageStats stats, boolean succeeded) {
                        // On a failed query or null stats the item keeps its previous sizes.
                        if (!succeeded || stats == null) return;
                        // The callback may arrive off the main thread, so the item and adapter
                        // updates are posted to the UI thread, where RecyclerView changes must
                        // happen.
                        activity.runOnUiThread(() -> {
                        // Each figure adds the internal and external parts, for example 2 MB
                        // internal cache + 1 MB external cache gives a cacheSize of 3 MB.
                        long cache = stats.cacheSize + stats.externalCacheSize;
                        long data = stats.dataSize + stats.externalDataSize;
                        long app = stats.codeSize + stats.externalCodeSize;
                        long total = cache + data + app;

                        info.cacheSize = cache;
                        info.dataSize = data;
                        info.codeSize = app;
                        info.totalSize = total;

                        if (adapter != null) {
                            sortItems();
                            adapter.notifyDataSetChanged();
                        }
                        });
                    }
                });
            }
        } catch (Exception ignored) {
        }
    }


    /**
     * Launches the uninstall dialog for the first checked app at or after startIndex, and records
     * its position in selectedIndex for onUninstallResult. If none is checked the loop ends with
     * nothing launched, which ends the uninstall chain.
     */
    private void uninstallFrom(int startIndex) {
        for (int i = startIndex; i < shownApps.size(); i++) {
            if (shownApps.get(i).isChecked) {
                selectedIndex = i;
                uninstallPackage(shownApps.get(i).appPackage);
                return;
            }
        }
    }

    /**
     * Lint flags switching on R.id values because library-module ids are not constants, so the
     * warning is suppressed here.
     */
    @SuppressLint("NonConstantResourceId")
    private void handleClick(View v) {

        switch (v.getId()) {

            case R.id.btn_filter_menu:

                drawerLayout.openDrawer(GravityCompat.END);
                break;

            case R.id.btn_manage_back:

                handleBack();
                break;

            case R.id.btn_select_all:

                // Select-all is a toggle: the first press checks every shown app, and the next
                // press unchecks them all.
                allSelected = !allSelected;

                for (ItemAppInfo app : shownApps) {
                    app.isChecked = allSelected;
                }

                adapter.setSortType(sortType);
                adapter.notifyDataSetChanged();
                // The selected state is the inverse of allSelected, matching how bindViews and
                // openManageWith set it.
                selectAllView.setSelected(!allSelected);
                updateUninstallBar();

                break;

            case R.id.btn_sort:

                // The press only flips the direction and keeps sortType; the icon rotation mirrors
                // the new direction.
                ascending = !ascending;

                if (ascending) {
                    sortIcon.setRotationX(0f);
                } else {
                    sortIcon.setRotationX(180f);
                }

                sortItems();
                adapter.setSortType(sortType);
                adapter.notifyDataSetChanged();
                break;

            case R.id.btn_uninstall:
                // Starts the chain at the top of the list; onUninstallResult continues it after
                // each dialog closes.
                uninstallFrom(0);
                break;


            case R.id.btn_sort_by_total_size:

                sortType = 0;
                updateSortUi();
                break;

            case R.id.btn_sort_by_cache:

                sortType = 1;
                updateSortUi();
                break;

            case R.id.btn_sort_by_data:

                sortType = 2;
                updateSortUi();
                break;

            case R.id.btn_sort_by_app_size:

                sortType = 3;
                updateSortUi();
                break;

            case R.id.btn_sort_by_name:

                sortType = 4;
                updateSortUi();
                break;

            case R.id.btn_sort_by_date:

                sortType = 5;
                updateSortUi();
                break;

            case R.id.btn_sort_by_installed:

                filterType = 0;
                applyFilter();
                break;

            case R.id.btn_sort_by_system:

                filterType = 1;
                applyFilter();
                break;

            case R.id.btn_sort_by_all:

                filterType = 2;
                applyFilter();
                break;
        }
    }

    /**
     * The adapter passes in the count, but the bar recounts the checked items itself, so that
     * argument is not used here.
     */
    private void onSelectionChanged(int selectedCount) {
        updateUninstallBar();
    }

    /**
     * Runs when the detail screen opened by openDetail returns. If the app is no longer installed
     * it is removed from the activity's data and from the shown list. Otherwise its storage sizes
     * are loaded again so any change appears in the list.
     */
    private void onDetailResult(ActivityResult result) {


        // The bounds check guards against the list having shrunk since openDetail stored
        // selectedIndex.
        if (selectedIndex < shownApps.size() && !SystemUtils.isPackageInstalled(shownApps.get(selectedIndex).appPackage, activity)) {
            ((AppsManagerActivity) activity).removeApp(shownApps.get(selectedIndex).appPackage);

            shownApps.remove(selectedIndex);

            adapter.notifyDataSetChanged();

            updateUninstallBar();

        } else if (selectedIndex < shownApps.size()) {
            // Reloading sizes also re-sorts the list, so the row can move to a new position.
            loadStorageStats(shownApps.get(selectedIndex));
        }

        ((AppsManagerActivity) activity).setSkipAdFlag(true);
    }

    /**
     * Continues the one-at-a-time uninstall chain. If the app is gone, its row is removed and the
     * search restarts at the same index, because the later rows have shifted up by one. If it is
     * still installed, for example because the dialog was cancelled, the search moves past it.
     * Example: with rows 1 and 3 checked, removing row 1 moves the old row 3 to index 2, and
     * uninstallFrom(1) finds it there.
     */
    private void onUninstallResult(ActivityResult result) {

        ((AppsManagerActivity) activity).setSkipAdFlag(true);

        // Whether the uninstall took effect is read from the package manager and not from the
        // result code.
        if (selectedIndex < shownApps.size() && !SystemUtils.isPackageInstalled(shownApps.get(selectedIndex).appPackage, activity)) {
            ((AppsManagerActivity) activity).removeApp(shownApps.get(selectedIndex).appPackage);

            shownApps.remove(selectedIndex);
            adapter.notifyDataSetChanged();
            updateUninstallBar();
            // A removed app is no longer in shownApps, so its checked flag cannot stop the chain
            // from continuing.
            uninstallFrom(selectedIndex);
        } else {
            // Skipping to selectedIndex + 1 means a still-installed app is not offered again, so
            // cancelling does not loop.
            uninstallFrom(selectedIndex + 1);
        }
    }

    private void onReturnResult(ActivityResult result) {
        ((AppsManagerActivity) activity).setSkipAdFlag(true);
    }

    /**
     * Each launcher routes its result to a matching handler; openDetail passes the detail and
     * return launchers to the activity, and uninstallPackage uses the uninstall launcher.
     */
    private void registerLaunchers() {
        {
            detailLauncher = activity.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    result -> onDetailResult(result));
        }

        {
            uninstallLauncher = activity.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    result -> onUninstallResult(result));
        }

        {
            returnLauncher = activity.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    result -> onReturnResult(result));
        }
    }

    /**
     * Marks only the drawer button that matches sortType as selected and shows its label, then
     * re-sorts and refreshes the list. It reads drawer views that bindViews sets only when the
     * navigation header exists.
     */
    private void updateSortUi() {

        switch (sortType) {

            case 0:
                filterTypeText.setText(R.string.total_size);
                totalSizeButton.setSelected(true);
                cacheButton.setSelected(false);
                dataButton.setSelected(false);
                appSizeButton.setSelected(false);
                nameButton.setSelected(false);
                dateButton.setSelected(false);
                break;
            case 1:
                filterTypeText.setText(R.string.filter_specify_by_size_cache);
                totalSizeButton.setSelected(false);
                cacheButton.setSelected(true);
                dataButton.setSelected(false);
                appSizeButton.setSelected(false);
                nameButton.setSelected(false);
                dateButton.setSelected(false);
                break;
            case 2:
                filterTypeText.setText(R.string.filter_specify_by_size_data);
                totalSizeButton.setSelected(false);
                cacheButton.setSelected(false);
                dataButton.setSelected(true);
                appSizeButton.setSelected(false);
                nameButton.setSelected(false);
                dateButton.setSelected(false);
                break;
            case 3:
                filterTypeText.setText(R.string.filter_specify_by_size_app);
                totalSizeButton.setSelected(false);
                cacheButton.setSelected(false);
                dataButton.setSelected(false);
                appSizeButton.setSelected(true);
                nameButton.setSelected(false);
                dateButton.setSelected(false);
                break;
            case 4:
                filterTypeText.setText(R.string.filter_sort_type_name);
                totalSizeButton.setSelected(false);
                cacheButton.setSelected(false);
                dataButton.setSelected(false);
                appSizeButton.setSelected(false);
                nameButton.setSelected(true);
                dateButton.setSelected(false);
                break;
            case 5:
                filterTypeText.setText(R.string.filter_sort_type_date);
                totalSizeButton.setSelected(false);
                cacheButton.setSelected(false);
                dataButton.setSelected(false);
                appSizeButton.setSelected(false);
                nameButton.setSelected(false);
                dateButton.setSelected(true);
                break;
        }

        // This is the point where sortType actually takes effect on the list order, including when
        // applyFilter calls this method.
        sortItems();
        adapter.setSortType(sortType);
        adapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds shownApps from allApps for the current filterType, updates the drawer buttons and
     * titles, then sorts, updates the uninstall bar and updates the empty view. Items keep their
     * checked flags across a filter change, so the uninstall bar only counts the ones that are
     * still shown.
     */
    private void applyFilter() {

        // Clearing first means that with a filterType outside 0 to 2 the list stays empty and the
        // empty view is shown.
        shownApps.clear();

        if (filterType == 0) {
            installedButton.setSelected(true);
            systemButton.setSelected(false);
            allButton.setSelected(false);
            titleName.setText(R.string.installed_apps);
            specifyTypeText.setText(R.string.installed_apps);
            for (ItemAppInfo app : allApps) {
                if (app.isUserApp) {
                    shownApps.add(app);
                }
            }
        } else if (filterType == 1) {

            installedButton.setSelected(false);
            systemButton.setSelected(true);
            allButton.setSelected(false);
            titleName.setText(R.string.system_app);
            specifyTypeText.setText(R.string.system_app);

            for (ItemAppInfo app : allApps) {
                if (!app.isUserApp) {
                    shownApps.add(app);
                }
            }
        } else if (filterType == 2) {

            installedButton.setSelected(false);
            systemButton.setSelected(false);
            allButton.setSelected(true);
            titleName.setText(R.string.filter_app_source_all);
            specifyTypeText.setText(R.string.filter_app_source_all);

            shownApps.addAll(allApps);
        }

        // Sorting must follow the rebuild, because the new items arrive in allApps order.
        updateSortUi();
        updateUninstallBar();
        updateEmptyState();
    }

    /**
     * With no apps shown, the sort and select-all controls become INVISIBLE and not GONE, so they
     * keep their place in the layout.
     */
    private void updateEmptyState() {

        if (shownApps.isEmpty()) {
            emptyContent.setVisibility(View.VISIBLE);
            sortButton.setVisibility(View.INVISIBLE);
            selectAllView.setVisibility(View.INVISIBLE);
            return;
        }

        emptyContent.setVisibility(View.GONE);
        sortButton.setVisibility(View.VISIBLE);
        selectAllView.setVisibility(View.VISIBLE);

    }

    /**
     * Counts the checked apps in shownApps and slides the bar in or out. The animation runs only
     * when the visibility actually changes, so repeated calls with the same state cause no
     * flicker.
     */
    public void updateUninstallBar() {
        int totalSelected = 0;

        for (ItemAppInfo app : shownApps) {
            if (app.isChecked) {
                ++totalSelected;
            }
        }

        if (totalSelected > 0) {
            if (uninstallBar.getVisibility() != View.VISIBLE) {
                Animation anim = AnimationUtils.loadAnimation(activity, R.anim.button_slide_from_bottom);
                uninstallBar.setVisibility(View.VISIBLE);
                uninstallBar.startAnimation(anim);
                uninstallButton.setSelected(true);
            }
        } else {
            if (uninstallBar.getVisibility() != View.GONE) {
                Animation anim = AnimationUtils.loadAnimation(activity, R.anim.button_slide_out_bottom);
                uninstallBar.setVisibility(View.GONE);
                uninstallBar.startAnimation(anim);
                uninstallButton.setSelected(false);
            }
        }
    }

    public void lockDrawer() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void unlockDrawer() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    /**
     * Returns true when it consumed the back press: it closes the end drawer first, else it hides
     * the manage view and relocks the drawer. It returns false when neither is showing, so the
     * activity can handle the press itself.
     */
    public boolean handleBack() {

        if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
            drawerLayout.closeDrawer(GravityCompat.END);
            return true;
        }

        // The view is set to GONE before the fade starts; the animation still draws over it, and
        // onAnimationEnd clears it afterwards.
        if (manageView.getVisibility() == View.VISIBLE) {

            Animation anim = AnimationUtils.loadAnimation(activity, R.anim.fade_out);

            manageView.setVisibility(View.GONE);
            manageView.startAnimation(anim);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    manageView.clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // Locking keeps the filter drawer from being swiped open while the manage view is
            // hidden.
            lockDrawer();
            return true;
        }

        return false;
    }

    //Btn back and views
    public void bindViews() {
        //Views
        manageView = activity.findViewById(R.id.view_app_manage);
        // The manage view starts hidden and is shown only through openManageWith.
        manageView.setVisibility(View.GONE);

        titleName = activity.findViewById(R.id.title_manage_name);
        filterTypeText = activity.findViewById(R.id.tv_filters_type);
        specifyTypeText = activity.findViewById(R.id.tv_specify_type);

        drawerLayout = activity.findViewById(R.id.drawerLayout);
        // The drawer stays locked closed until openManageWith unlocks it.
        lockDrawer();
        NavigationView navigationView = activity.findViewById(R.id.navigationView);
        recyclerView = activity.findViewById(R.id.recycler_view_app_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        // The adapter reads shownApps directly, so the list must always be changed in place and
        // never replaced with a new list.
        adapter = new AdapterAppList((AppsManagerActivity) activity, shownApps);
        adapter.setAdapterPosClickCallback(this::openDetail);
        adapter.setAdapterPosClickCheckCallback(this::onSelectionChanged);
        recyclerView.setAdapter(adapter);

        uninstallBar = activity.findViewById(R.id.view_btn_uninstall);
        uninstallBar.setVisibility(View.GONE);

        uninstallButton = activity.findViewById(R.id.btn_uninstall);
        uninstallButton.setOnClickListener(clickListener);

        emptyContent = activity.findViewById(R.id.img_empty_content);

        activity.findViewById(R.id.btn_filter_menu).setOnClickListener(clickListener);
        sortButton = activity.findViewById(R.id.btn_sort);
        sortIcon = activity.findViewById(R.id.img_btn_sort);
        sortButton.setOnClickListener(clickListener);

        selectAllView = activity.findViewById(R.id.btn_select_all);
        selectAllView.setOnClickListener(clickListener);
        // Starts as selected because allSelected is false.
        selectAllView.setSelected(!allSelected);

        //Filters NavigationView
        if (navigationView.getHeaderCount() > 0) {
            // Any failed cast or missing view in the header stops the lookups here, leaving the
            // later fields null; updateSortUi and applyFilter then throw when they reach them.
            try {
                filtersTitle = (TextView) navigationView.getHeaderView(0).findViewById(R.id.tv_filters_title);
                sortByText = (TextView) navigationView.getHeaderView(0).findViewById(R.id.tv_sort_by);
                totalSizeText = (TextView) navigationView.getHeaderView(0).findViewById(R.id.tv_filters_total_size);
                cacheSizeText = (TextView) navigationView.getHeaderView(0).findViewById(R.id.tv_filters_cache);
                dataSizeText = (TextView) navigationView.getHeaderView(0).findViewById(R.id.tv_filters_data);
                appSizeText = (TextView) navigationView.getHeaderView(0).findViewById(R.id.tv_filters_app_size);
                nameText = (TextView) navigationView.getHeaderView(0).findViewById(R.id.tv_filters_name);
                dateText = (TextView) navigationView.getHeaderView(0).findViewById(R.id.tv_filters_date);
                specifyByText = (TextView) navigationView.getHeaderView(0).findViewById(R.id.tv_specify_by);
                installedText = (TextView) navigationView.getHeaderView(0).findViewById(R.id.tv_filters_installed);
                systemText = (TextView) navigationView.getHeaderView(0).findViewById(R.id.tv_filters_system);
                allText = (TextView) navigationView.getHeaderView(0).findViewById(R.id.tv_filters_all);

                totalSizeButton = navigationView.getHeaderView(0).findViewById(R.id.btn_sort_by_total_size);
                cacheButton = navigationView.getHeaderView(0).findViewById(R.id.btn_sort_by_cache);
                dataButton = navigationView.getHeaderView(0).findViewById(R.id.btn_sort_by_data);
                appSizeButton = navigationView.getHeaderView(0).findViewById(R.id.btn_sort_by_app_size);
                nameButton = navigationView.getHeaderView(0).findViewById(R.id.btn_sort_by_name);
                dateButton = navigationView.getHeaderView(0).findViewById(R.id.btn_sort_by_date);
                installedButton = navigationView.getHeaderView(0).findViewById(R.id.btn_sort_by_installed);
                systemButton = navigationView.getHeaderView(0).findViewById(R.id.btn_sort_by_system);
                allButton = navigationView.getHeaderView(0).findViewById(R.id.btn_sort_by_all);

                // Matches the initial state shown in the drawer: total-size sort and the all-apps
                // filter.
                totalSizeButton.setSelected(true);
                allButton.setSelected(true);

                totalSizeButton.setOnClickListener(clickListener);
                cacheButton.setOnClickListener(clickListener);
                dataButton.setOnClickListener(clickListener);
                appSizeButton.setOnClickListener(clickListener);
                nameButton.setOnClickListener(clickListener);
                dateButton.setOnClickListener(clickListener);
                installedButton.setOnClickListener(clickListener);
                systemButton.setOnClickListener(clickListener);
                allButton.setOnClickListener(clickListener);

            } catch (Exception ignored) {
            }

            // The back button's listener is attached only when the navigation view has a header.
            activity.findViewById(R.id.btn_manage_back).setOnClickListener(clickListener);
        }
    }

    /**
     * Stores the tapped position before opening the detail screen, so onDetailResult can find the
     * row when that screen returns. A position outside the list throws, and the catch ignores it.
     */
    public void openDetail(int pos) {
        try {
            selectedIndex = pos;
            ((AppsManagerActivity) activity).openAppDetail(shownApps.get(pos), detailLauncher, returnLauncher);
        } catch (Exception ignored) {
        }
    }

    /**
     * All font calls sit in one try block, so the first one that throws skips the rest; the drawer
     * TextViews are null if bindViews did not find the header.
     */
    public void applyTextStyles(FontManager fontManager) {

        try {
            fontManager.applyBold((TextView) activity.findViewById(R.id.title_manage_name));
            fontManager.applyRegular((TextView) activity.findViewById(R.id.tv_filters_type));
            fontManager.applyRegular((TextView) activity.findViewById(R.id.tv_filters_space));
            fontManager.applyRegular((TextView) activity.findViewById(R.id.tv_specify_type));
            fontManager.applyBold((TextView) activity.findViewById(R.id.tv_uninstall));
            fontManager.applyBold(filtersTitle);
            fontManager.applyBold(sortByText);
            fontManager.applyBold(specifyByText);
            fontManager.applyRegular(totalSizeText);
            fontManager.applyRegular(cacheSizeText);
            fontManager.applyRegular(dataSizeText);
            fontManager.applyRegular(appSizeText);
            fontManager.applyRegular(nameText);
            fontManager.applyRegular(dateText);
            fontManager.applyRegular(installedText);
            fontManager.applyRegular(systemText);
            fontManager.applyRegular(allText);
        } catch (Exception ignored) {
        }
    }

    /**
     * Resets direction, scroll position and all checked flags, shows the manage view with a
     * slide-in, unlocks the drawer and then applies the filter. Because applyFilter calls
     * updateSortUi, the new sort is applied in the same step.
     */
    public void openManageWith(int filterType, int sort) {

        AppManageController.filterType = filterType;
        this.sortType = sort;
        ascending = true;
        sortIcon.setRotationX(0f);
        recyclerView.scrollToPosition(0);
        allSelected = false;
        selectAllView.setSelected(!allSelected);

        // Flags are cleared on allApps and not only on shownApps, so checks hidden by an earlier
        // filter do not come back after a filter change.
        for (ItemAppInfo app : allApps) {
            if (app.isChecked) {
                app.isChecked = false;
            }
        }

        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.slide_in_left);

        manageView.setVisibility(View.VISIBLE);
        manageView.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                manageView.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Unlocking before applyFilter lets the filter drawer open while the manage view is
        // showing; handleBack locks it again.
        unlockDrawer();
        applyFilter();
    }
}
