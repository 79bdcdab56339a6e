/*
 * Runs a full-screen panel of apps inside an AppsManagerActivity. It filters a caller-owned list
 * of app records into a shown list (user apps, system apps or all), sorts that list in either
 * direction by one of six keys using comparator classes, and feeds it to a RecyclerView adapter.
 * initView must run before any method that touches views, and showViewAppManage rebuilds the list
 * through setSpecifyList, setSortByList and sortAppList in that order. Batch uninstall handles
 * checked rows one at a time: doUninstall opens the system delete screen, and its result callback
 * uses the shared index posUninstall to decide where the scan for the next checked row resumes.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.appsmanager.subview;

import android.annotation.SuppressLint;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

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
import bralarix.smartcharging.batterysaver.batterydoctor.appsmanager.adapter.AdapterAppList;
import bralarix.smartcharging.batterysaver.batterydoctor.appsmanager.model.ItemAppInfo;
import bralarix.smartcharging.batterysaver.batterydoctor.compare.AppSortByCacheDecrease;
import bralarix.smartcharging.batterysaver.batterydoctor.compare.AppSortByCacheIncrease;
import bralarix.smartcharging.batterysaver.batterydoctor.compare.AppSortByDataDecrease;
import bralarix.smartcharging.batterysaver.batterydoctor.compare.AppSortByDataIncrease;
import bralarix.smartcharging.batterysaver.batterydoctor.compare.AppSortByDateDecrease;
import bralarix.smartcharging.batterysaver.batterydoctor.compare.AppSortByDateIncrease;
import bralarix.smartcharging.batterysaver.batterydoctor.compare.AppSortByNameDecrease;
import bralarix.smartcharging.batterysaver.batterydoctor.compare.AppSortByNameIncrease;
import bralarix.smartcharging.batterysaver.batterydoctor.compare.AppSortByPkgSizeDecrease;
import bralarix.smartcharging.batterysaver.batterydoctor.compare.AppSortByPkgSizeIncrease;
import bralarix.smartcharging.batterysaver.batterydoctor.compare.AppSortByTotalSizeDecrease;
import bralarix.smartcharging.batterysaver.batterydoctor.compare.AppSortByTotalSizeIncrease;
import bralarix.smartcharging.batterysaver.batterydoctor.utils.FontsUtils;
import bralarix.smartcharging.batterysaver.batterydoctor.utils.Utils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class SubViewAppManager {

    /**
     * Static and not final, so one value is shared by every instance and outlives any single
     * panel. It is set by showViewAppManage and by the drawer's source buttons, and it holds one
     * of the three SPECIFY_ constants below.
     */
    public static int SPECIFY_BY = 0;
    public static final int SPECIFY_INSTALLED = 0;
    public static final int SPECIFY_SYSTEM = 1;
    public static final int SPECIFY_ALL_APP = 2;

    /**
     * These values are stored in SORT_TYPE and passed to the adapter through setSortType, so they
     * must stay distinct; setSortByList and sortAppList compare against them.
     */
    public static final int SORT_BY_TOTAL_SIZE = 0;
    public static final int SORT_BY_CACHE = 1;
    public static final int SORT_BY_DATA = 2;
    public static final int SORT_BY_PKG_SIZE = 3;
    public static final int SORT_BY_NAME = 4;
    public static final int SORT_BY_TIME = 5;

    private final AppCompatActivity mActivity;
    /**
     * Master list supplied by the caller. The filters only read it, except that showViewAppManage
     * clears the isChecked flag on every entry.
     */
    private final ArrayList<ItemAppInfo> mAllAppsList;
    /**
     * This exact list object is handed to the adapter in initView, so it is cleared and refilled
     * in place and never reassigned; the adapter sees changes after notifyDataSetChanged.
     */
    private final ArrayList<ItemAppInfo> mAllAppsListShow = new ArrayList<>();
    private View subViewAppManage;
    private AdapterAppList mAdapterAppList;
    private RecyclerView recyclerViewAppList;
    private DrawerLayout mDrawerLayout;
    private View viewBtnUninstallApp;
    private View btnUninstallApp;
    private ImageView iconSort;

    private View btnSort;
    private View tbnSelectAll;
    private View imgEmptyContent;

    private boolean isSelectedAll = false;
    /**
     * true selects the Decrease comparators in sortAppList. btn_sort toggles it, and
     * showViewAppManage resets it to true.
     */
    private boolean isSortDecrease = true;

    /**
     * The current sort key, one of the SORT_BY_ constants, read by setSortByList, sortAppList and
     * the adapter.
     */
    private int SORT_TYPE = SORT_BY_TOTAL_SIZE;

    private TextView tvFiltersTitle;
    private TextView tvSortBy;
    private TextView tvSortByTotalSize;
    private TextView tvSortByCacheSize;
    private TextView tvSortByUsageSize;
    private TextView tvSortByAppSize;
    private TextView tvSortByName;
    private TextView tvSortByDate;
    private TextView tvSpecifyBy;
    private TextView tvSpecifyByInstalled;
    private TextView tvSpecifyBySystem;
    private TextView tvSpecifyByAll;
    private View btnSortByTotalSize;
    private View btnSortByCacheSize;
    private View btnSortByUsageSize;
    private View btnSortByAppSize;
    private View btnSortByName;
    private View btnSortByDate;
    private View btnSpecifyByInstalled;
    private View btnSpecifyBySystem;
    private View btnSpecifyByAll;
    private TextView tvTitleManage;
    private TextView tvSortCurrent;
    private TextView tvSpecifyCurrent;

    /**
     * Index into mAllAppsListShow of the row whose detail or uninstall screen is pending. The
     * result callbacks read it, so it must be set before either launcher starts; each callback
     * checks it against the list size before use.
     */
    private int posUninstall;
    public ActivityResultLauncher<Intent> requestUninstallApp;
    public ActivityResultLauncher<Intent> requestUninstallListApp;
    public ActivityResultLauncher<Intent> resultLauncherInfo;

    /**
     * Looked up reflectively and used only on API levels up to 25 in checkCleanSystemCache.
     */
    private Method mGetPackageSizeInfoMethod;

    /**
     * Registers the three result launchers right away, because the activity result API accepts
     * registration only before the activity is started; build this object in onCreate.
     */
    public SubViewAppManager(AppCompatActivity mActivity, ArrayList<ItemAppInfo> mAllAppsList) {
        this.mActivity = mActivity;
        this.mAllAppsList = mAllAppsList;
        registerForActivityResult();
    }

    @SuppressLint("NonConstantResourceId")
    public View.OnClickListener mOnClickListener = view -> {
        int idView = view.getId();
        switch (idView) {
            case R.id.btn_manage_back:
                hideViewAppManage();
                break;
            case R.id.btn_filter_menu:
                mDrawerLayout.openDrawer(GravityCompat.END);
                break;
            case R.id.btn_sort:
                // Flipping the icon 180 degrees around the X axis shows the new direction; the
                // list is then re-sorted with the opposite comparator.
                isSortDecrease = !isSortDecrease;
                if (this.isSortDecrease) {
                    iconSort.setRotationX(0.0f);
                } else {
                    iconSort.setRotationX(180.0f);
                }
                sortAppList();
                mAdapterAppList.setSortType(SORT_TYPE);
                mAdapterAppList.notifyDataSetChanged();
                break;
            case R.id.btn_select_all:
                // Applies only to the rows currently shown, so hidden rows in the master list keep
                // their flags.
                isSelectedAll = !isSelectedAll;
                for (ItemAppInfo itemAppInfo : mAllAppsListShow) {
                    itemAppInfo.isChecked = isSelectedAll;
                }
                mAdapterAppList.setSortType(SORT_TYPE);
                mAdapterAppList.notifyDataSetChanged();
                // The button's selected state is the inverse of isSelectedAll, as it is in
                // initView and showViewAppManage.
                tbnSelectAll.setSelected(!isSelectedAll);
                updateViewUninstallState();
                break;
            case R.id.btn_sort_by_total_size:
                // The sort-key buttons only store the key; setSortByList then updates the
                // highlight and label, re-sorts and refreshes the adapter.
                SORT_TYPE = SORT_BY_TOTAL_SIZE;
                setSortByList();
                break;

            case R.id.btn_sort_by_cache:
                SORT_TYPE = SORT_BY_CACHE;
                setSortByList();
                break;
            case R.id.btn_sort_by_data:
                SORT_TYPE = SORT_BY_DATA;
                setSortByList();
                break;
            case R.id.btn_sort_by_app_size:
                SORT_TYPE = SORT_BY_PKG_SIZE;
                setSortByList();
                break;
            case R.id.btn_sort_by_name:
                SORT_TYPE = SORT_BY_NAME;
                setSortByList();
                break;
            case R.id.btn_sort_by_date:
                SORT_TYPE = SORT_BY_TIME;
                setSortByList();
                break;

            case R.id.btn_sort_by_installed:
                // The source buttons rebuild the shown list from the master list, which also
                // re-sorts it and refreshes the empty icon and the uninstall bar.
                SPECIFY_BY = SPECIFY_INSTALLED;
                setSpecifyList();
                break;
            case R.id.btn_sort_by_system:
                SPECIFY_BY = SPECIFY_SYSTEM;
                setSpecifyList();
                break;
            case R.id.btn_sort_by_all:
                SPECIFY_BY = SPECIFY_ALL_APP;
                setSpecifyList();
                break;

            case R.id.btn_uninstall:
                // Starts the batch scan at the top; the result callback continues it from
                // posUninstall.
                doUninstall(0);
                break;

            default:
                break;
        }
    };

    /**
     * LOCK_MODE_LOCKED_CLOSED stops the filter drawer from being swiped open while the panel is
     * hidden.
     */
    public void disableDrawerSwipe() {
        this.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void enableDrawerSwipe() {
        this.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    /**
     * Returns true when it used up a back action. An open drawer is closed first, leaving the
     * panel in place; a visible panel is faded out and the drawer locked. It returns false when
     * neither applies, so the caller can handle back itself.
     */
    public boolean hideViewAppManage() {
        if (mDrawerLayout.isDrawerOpen(GravityCompat.END)) {
            mDrawerLayout.closeDrawer(GravityCompat.END);
            return true;
        }

        if (subViewAppManage.getVisibility() == View.VISIBLE) {
            Animation slide = AnimationUtils.loadAnimation(mActivity, R.anim.fade_out);
            subViewAppManage.setVisibility(View.GONE);
            subViewAppManage.startAnimation(slide);
            slide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Clearing the animation once it ends leaves no finished animation attached to
                    // the view.
                    subViewAppManage.clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            disableDrawerSwipe();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Looks up and wires every view, so it must run once before showViewAppManage,
     * hideViewAppManage or setFont. The panel and the uninstall bar start hidden, and the drawer
     * starts locked.
     */
    public void initView() {
        subViewAppManage = mActivity.findViewById(R.id.view_app_manage);
        subViewAppManage.setVisibility(View.GONE);
        tvTitleManage = mActivity.findViewById(R.id.title_manage_name);
        tvSortCurrent = mActivity.findViewById(R.id.tv_filters_type);
        tvSpecifyCurrent = mActivity.findViewById(R.id.tv_specify_type);

        mDrawerLayout = mActivity.findViewById(R.id.drawerLayout);
        disableDrawerSwipe();

        NavigationView mNavigationView = mActivity.findViewById(R.id.navigationView);

        recyclerViewAppList = mActivity.findViewById(R.id.recycler_view_app_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
        recyclerViewAppList.setLayoutManager(linearLayoutManager);
        // The adapter receives mAllAppsListShow itself. Row clicks go to onItemManageClick, and
        // checkbox clicks recompute the uninstall bar.
        mAdapterAppList = new AdapterAppList((AppsManagerActivity) mActivity, mAllAppsListShow);
        mAdapterAppList.setAdapterPosClickCallback(this::onItemManageClick);
        mAdapterAppList.setAdapterPosClickCheckCallback(pos -> updateViewUninstallState());
        recyclerViewAppList.setAdapter(mAdapterAppList);

        viewBtnUninstallApp = mActivity.findViewById(R.id.view_btn_uninstall);
        viewBtnUninstallApp.setVisibility(View.GONE);
        btnUninstallApp = mActivity.findViewById(R.id.btn_uninstall);
        btnUninstallApp.setOnClickListener(mOnClickListener);

        imgEmptyContent = mActivity.findViewById(R.id.img_empty_content);

        mActivity.findViewById(R.id.btn_filter_menu).setOnClickListener(mOnClickListener);
        btnSort = mActivity.findViewById(R.id.btn_sort);
        iconSort = mActivity.findViewById(R.id.img_btn_sort);
        btnSort.setOnClickListener(mOnClickListener);
        tbnSelectAll = mActivity.findViewById(R.id.btn_select_all);
        tbnSelectAll.setOnClickListener(mOnClickListener);
        tbnSelectAll.setSelected(!isSelectedAll);

        // The sort and source controls live in the navigation header. If the header is absent, or
        // a lookup throws, those fields stay null. The back button also gets its listener only
        // inside this branch.
        if (mNavigationView.getHeaderCount() > 0) {
            try {
                tvFiltersTitle = mNavigationView.getHeaderView(0).findViewById(R.id.tv_filters_title);
                tvSortBy = mNavigationView.getHeaderView(0).findViewById(R.id.tv_sort_by);
                tvSortByTotalSize = mNavigationView.getHeaderView(0).findViewById(R.id.tv_filters_total_size);
                tvSortByCacheSize = mNavigationView.getHeaderView(0).findViewById(R.id.tv_filters_cache);
                tvSortByUsageSize = mNavigationView.getHeaderView(0).findViewById(R.id.tv_filters_data);
                tvSortByAppSize = mNavigationView.getHeaderView(0).findViewById(R.id.tv_filters_app_size);
                tvSortByName = mNavigationView.getHeaderView(0).findViewById(R.id.tv_filters_name);
                tvSortByDate = mNavigationView.getHeaderView(0).findViewById(R.id.tv_filters_date);
                tvSpecifyBy = mNavigationView.getHeaderView(0).findViewById(R.id.tv_specify_by);
                tvSpecifyByInstalled = mNavigationView.getHeaderView(0).findViewById(R.id.tv_filters_installed);
                tvSpecifyBySystem = mNavigationView.getHeaderView(0).findViewById(R.id.tv_filters_system);
                tvSpecifyByAll = mNavigationView.getHeaderView(0).findViewById(R.id.tv_filters_all);

                btnSortByTotalSize = mNavigationView.getHeaderView(0).findViewById(R.id.btn_sort_by_total_size);
                btnSortByCacheSize = mNavigationView.getHeaderView(0).findViewById(R.id.btn_sort_by_cache);
                btnSortByUsageSize = mNavigationView.getHeaderView(0).findViewById(R.id.btn_sort_by_data);
                btnSortByAppSize = mNavigationView.getHeaderView(0).findViewById(R.id.btn_sort_by_app_size);
                btnSortByName = mNavigationView.getHeaderView(0).findViewById(R.id.btn_sort_by_name);
                btnSortByDate = mNavigationView.getHeaderView(0).findViewById(R.id.btn_sort_by_date);
                btnSpecifyByInstalled = mNavigationView.getHeaderView(0).findViewById(R.id.btn_sort_by_installed);
                btnSpecifyBySystem = mNavigationView.getHeaderView(0).findViewById(R.id.btn_sort_by_system);
                btnSpecifyByAll = mNavigationView.getHeaderView(0).findViewById(R.id.btn_sort_by_all);

                // Initial highlight: total size and all apps, matching the default SORT_TYPE.
                btnSortByTotalSize.setSelected(true);
                btnSpecifyByAll.setSelected(true);
                btnSortByTotalSize.setOnClickListener(mOnClickListener);
                btnSortByCacheSize.setOnClickListener(mOnClickListener);
                btnSortByUsageSize.setOnClickListener(mOnClickListener);
                btnSortByAppSize.setOnClickListener(mOnClickListener);
                btnSortByName.setOnClickListener(mOnClickListener);
                btnSortByDate.setOnClickListener(mOnClickListener);
                btnSpecifyByInstalled.setOnClickListener(mOnClickListener);
                btnSpecifyBySystem.setOnClickListener(mOnClickListener);
                btnSpecifyByAll.setOnClickListener(mOnClickListener);

            } catch (Exception ignored) {

            }
            mActivity.findViewById(R.id.btn_manage_back).setOnClickListener(mOnClickListener);
        }
    }


    /**
     * Records the row index so the requestUninstallApp callback knows which row to check. It then
     * passes the row and two launchers to the activity's detail screen. An out-of-range index
     * throws and is ignored.
     */
    public void onItemManageClick(int pos) {
        try {
            posUninstall = pos;
            ((AppsManagerActivity)mActivity).showDetailApp(mAllAppsListShow.get(pos), requestUninstallApp, resultLauncherInfo);
        } catch (Exception ignored) {

        }
    }

    /**
     * Applies the typefaces to the panel texts and the drawer header texts. If any call throws,
     * the remaining views keep their current font.
     */
    public void setFont(FontsUtils fontsUtils) {
        try {
            fontsUtils.setProductSansBold((TextView) mActivity.findViewById(R.id.title_manage_name));
            fontsUtils.setProductSansRegular((TextView) mActivity.findViewById(R.id.tv_filters_type));
            fontsUtils.setProductSansRegular((TextView) mActivity.findViewById(R.id.tv_filters_space));
            fontsUtils.setProductSansRegular((TextView) mActivity.findViewById(R.id.tv_specify_type));
            fontsUtils.setProductSansBold((TextView) mActivity.findViewById(R.id.tv_uninstall));
            fontsUtils.setProductSansBold(tvFiltersTitle);
            fontsUtils.setProductSansBold(tvSortBy);
            fontsUtils.setProductSansBold(tvSpecifyBy);
            fontsUtils.setProductSansRegular(tvSortByTotalSize);
            fontsUtils.setProductSansRegular(tvSortByCacheSize);
            fontsUtils.setProductSansRegular(tvSortByUsageSize);
            fontsUtils.setProductSansRegular(tvSortByAppSize);
            fontsUtils.setProductSansRegular(tvSortByName);
            fontsUtils.setProductSansRegular(tvSortByDate);
            fontsUtils.setProductSansRegular(tvSpecifyByInstalled);
            fontsUtils.setProductSansRegular(tvSpecifyBySystem);
            fontsUtils.setProductSansRegular(tvSpecifyByAll);
        } catch (Exception ignored) {

        }
    }

    /**
     * Resets the panel for a new viewing: the given source and sort key, descending order, nothing
     * selected, scrolled to the top, and every entry in the master list unchecked. It then slides
     * the panel in, unlocks the drawer and rebuilds the shown list.
     */
    public void showViewAppManage(int spec, int sort) {
        SPECIFY_BY = spec;
        SORT_TYPE = sort;
        isSortDecrease = true;
        isSelectedAll = false;
        tbnSelectAll.setSelected(!isSelectedAll);
        iconSort.setRotationX(0.0f);
        recyclerViewAppList.scrollToPosition(0);
        for (ItemAppInfo info : mAllAppsList) {
            if (info.isChecked) {
                info.isChecked = false;
            }
        }
        // The listener is attached after startAnimation, and onAnimationEnd still fires and clears
        // it, because the end is reported when the animation finishes running.
        Animation slide = AnimationUtils.loadAnimation(mActivity, R.anim.slide_in_left);
        subViewAppManage.setVisibility(View.VISIBLE);
        subViewAppManage.startAnimation(slide);
        slide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                subViewAppManage.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        enableDrawerSwipe();
        setSpecifyList();
    }

    /**
     * Creates the three launchers. requestUninstallApp serves the single-app detail screen,
     * requestUninstallListApp drives the batch chain, and resultLauncherInfo only re-enables
     * foreground ads when it returns.
     */
    private void registerForActivityResult() {
        requestUninstallApp = mActivity.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // If the package is no longer installed, the activity is told to drop it and
                    // the row is removed. If it is still installed, its sizes are read again,
                    // since the detail screen may have changed its storage.
                    if (posUninstall < mAllAppsListShow.size() && !Utils.isAppPresent(mAllAppsListShow.get(posUninstall).appPackage, mActivity)) {
                        ((AppsManagerActivity)mActivity).updateAppList(mAllAppsListShow.get(posUninstall).appPackage);
                        mAllAppsListShow.remove(posUninstall);
                        mAdapterAppList.notifyDataSetChanged();
                        updateViewUninstallState();
                    } else if (posUninstall < mAllAppsListShow.size()) {
                        checkCleanSystemCache(mAllAppsListShow.get(posUninstall));
                    }

                    ((AppsManagerActivity)mActivity).setCanShowAdForeground(true);
                });

        requestUninstallListApp = mActivity.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    ((AppsManagerActivity)mActivity).setCanShowAdForeground(true);
                    // Batch step: when the uninstall succeeded, the next row shifts into
                    // posUninstall, so the scan resumes at the same index; otherwise it resumes
                    // one further on. Example: rows 2 and 5 are checked. Removing row 2 moves row
                    // 5 to index 4, and a scan from 2 finds it. If row 2 is cancelled, the scan
                    // starts at 3. The chain ends when doUninstall finds no more checked rows.
                    if (posUninstall < mAllAppsListShow.size() && !Utils.isAppPresent(mAllAppsListShow.get(posUninstall).appPackage, mActivity)) {
                        ((AppsManagerActivity)mActivity).updateAppList(mAllAppsListShow.get(posUninstall).appPackage);
                        mAllAppsListShow.remove(posUninstall);
                        mAdapterAppList.notifyDataSetChanged();
                        updateViewUninstallState();
                        doUninstall(posUninstall);
                    } else {
                        doUninstall(posUninstall + 1);
                    }
                });

        resultLauncherInfo = mActivity.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> ((AppsManagerActivity)mActivity).setCanShowAdForeground(true));
    }

    /**
     * Highlights the button for SORT_TYPE and shows its label, then re-sorts and refreshes. An
     * unknown value leaves the highlight and order unchanged, but the adapter still receives the
     * value.
     */
    private void setSortByList() {
        switch (SORT_TYPE) {
            case SORT_BY_TOTAL_SIZE:
                tvSortCurrent.setText(R.string.total_size);
                btnSortByTotalSize.setSelected(true);
                btnSortByCacheSize.setSelected(false);
                btnSortByUsageSize.setSelected(false);
                btnSortByAppSize.setSelected(false);
                btnSortByName.setSelected(false);
                btnSortByDate.setSelected(false);
                break;
            case SORT_BY_CACHE:
                tvSortCurrent.setText(R.string.filter_specify_by_size_cache);
                btnSortByTotalSize.setSelected(false);
                btnSortByCacheSize.setSelected(true);
                btnSortByUsageSize.setSelected(false);
                btnSortByAppSize.setSelected(false);
                btnSortByName.setSelected(false);
                btnSortByDate.setSelected(false);
                break;
            case SORT_BY_DATA:
                tvSortCurrent.setText(R.string.filter_specify_by_size_data);
                btnSortByTotalSize.setSelected(false);
                btnSortByCacheSize.setSelected(false);
                btnSortByUsageSize.setSelected(true);
                btnSortByAppSize.setSelected(false);
                btnSortByName.setSelected(false);
                btnSortByDate.setSelected(false);
                break;
            case SORT_BY_PKG_SIZE:
                tvSortCurrent.setText(R.string.filter_specify_by_size_app);
                btnSortByTotalSize.setSelected(false);
                btnSortByCacheSize.setSelected(false);
                btnSortByUsageSize.setSelected(false);
                btnSortByAppSize.setSelected(true);
                btnSortByName.setSelected(false);
                btnSortByDate.setSelected(false);
                break;
            case SORT_BY_NAME:
                tvSortCurrent.setText(R.string.filter_sort_type_name);
                btnSortByTotalSize.setSelected(false);
                btnSortByCacheSize.setSelected(false);
                btnSortByUsageSize.setSelected(false);
                btnSortByAppSize.setSelected(false);
                btnSortByName.setSelected(true);
                btnSortByDate.setSelected(false);
                break;
            case SORT_BY_TIME:
                tvSortCurrent.setText(R.string.filter_sort_type_date);
                btnSortByTotalSize.setSelected(false);
                btnSortByCacheSize.setSelected(false);
                btnSortByUsageSize.setSelected(false);
                btnSortByAppSize.setSelected(false);
                btnSortByName.setSelected(false);
                btnSortByDate.setSelected(true);
                break;
            default:
                break;
        }
        sortAppList();
        mAdapterAppList.setSortType(SORT_TYPE);
        mAdapterAppList.notifyDataSetChanged();
    }

    /**
     * Refills the shown list from the master list, using isUserApp for the installed and system
     * sources. It must fill the list before setSortByList sorts it and before the empty-state and
     * uninstall-bar checks read it. An unknown SPECIFY_BY leaves the list empty.
     */
    private void setSpecifyList() {
        mAllAppsListShow.clear();
        if (SPECIFY_BY == SPECIFY_INSTALLED) {
            btnSpecifyByInstalled.setSelected(true);
            btnSpecifyBySystem.setSelected(false);
            btnSpecifyByAll.setSelected(false);
            tvTitleManage.setText(R.string.installed_apps);
            tvSpecifyCurrent.setText(R.string.installed_apps);
            for (ItemAppInfo itemAppInfo : mAllAppsList) {
                if (itemAppInfo.isUserApp) {
                    mAllAppsListShow.add(itemAppInfo);
                }
            }
        } else if (SPECIFY_BY == SPECIFY_SYSTEM) {
            btnSpecifyByInstalled.setSelected(false);
            btnSpecifyBySystem.setSelected(true);
            btnSpecifyByAll.setSelected(false);
            tvTitleManage.setText(R.string.system_app);
            tvSpecifyCurrent.setText(R.string.system_app);
            for (ItemAppInfo itemAppInfo : mAllAppsList) {
                if (!itemAppInfo.isUserApp) {
                    mAllAppsListShow.add(itemAppInfo);
                }
            }
        } else if (SPECIFY_BY == SPECIFY_ALL_APP) {
            btnSpecifyByInstalled.setSelected(false);
            btnSpecifyBySystem.setSelected(false);
            btnSpecifyByAll.setSelected(true);
            tvTitleManage.setText(R.string.filter_app_source_all);
            tvSpecifyCurrent.setText(R.string.filter_app_source_all);
            mAllAppsListShow.addAll(mAllAppsList);
        }

        setSortByList();
        updateViewUninstallState();
        showIconEmpty();
    }

    /**
     * INVISIBLE rather than GONE keeps the sort and select-all buttons' layout space while the
     * list is empty.
     */
    private void showIconEmpty() {
        if (mAllAppsListShow.isEmpty()) {
            imgEmptyContent.setVisibility(View.VISIBLE);
            btnSort.setVisibility(View.INVISIBLE);
            tbnSelectAll.setVisibility(View.INVISIBLE);
        } else {
            imgEmptyContent.setVisibility(View.GONE);
            btnSort.setVisibility(View.VISIBLE);
            tbnSelectAll.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Picks one of twelve comparators from SORT_TYPE and direction. Collections.sort is stable, so
     * rows with equal keys keep their previous relative order; an unknown SORT_TYPE leaves the
     * list unsorted.
     */
    private void sortAppList() {
        if (isSortDecrease) {
            if (SORT_TYPE == SORT_BY_TOTAL_SIZE) {
                Collections.sort(mAllAppsListShow, new AppSortByTotalSizeDecrease());
            } else if (SORT_TYPE == SORT_BY_CACHE) {
                Collections.sort(mAllAppsListShow, new AppSortByCacheDecrease());
            } else if (SORT_TYPE == SORT_BY_DATA) {
                Collections.sort(mAllAppsListShow, new AppSortByDataDecrease());
            } else if (SORT_TYPE == SORT_BY_PKG_SIZE) {
                Collections.sort(mAllAppsListShow, new AppSortByPkgSizeDecrease());
            } else if (SORT_TYPE == SORT_BY_NAME) {
                Collections.sort(mAllAppsListShow, new AppSortByNameDecrease());
            } else if (SORT_TYPE == SORT_BY_TIME) {
                Collections.sort(mAllAppsListShow, new AppSortByDateDecrease());
            }
        } else {
            if (SORT_TYPE == SORT_BY_TOTAL_SIZE) {
                Collections.sort(mAllAppsListShow, new AppSortByTotalSizeIncrease());
            } else if (SORT_TYPE == SORT_BY_CACHE) {
                Collections.sort(mAllAppsListShow, new AppSortByCacheIncrease());
            } else if (SORT_TYPE == SORT_BY_DATA) {
                Collections.sort(mAllAppsListShow, new AppSortByDataIncrease());
            } else if (SORT_TYPE == SORT_BY_PKG_SIZE) {
                Collections.sort(mAllAppsListShow, new AppSortByPkgSizeIncrease());
            } else if (SORT_TYPE == SORT_BY_NAME) {
                Collections.sort(mAllAppsListShow, new AppSortByNameIncrease());
            } else if (SORT_TYPE == SORT_BY_TIME) {
                Collections.sort(mAllAppsListShow, new AppSortByDateIncrease());
            }
        }
    }

    /**
     * Re-reads one app's storage sizes and re-sorts the shown list. API 26 and later query
     * StorageStatsManager, while older levels call getPackageSizeInfo through reflection with an
     * observer callback. Any failure leaves the old sizes in place.
     */
    private void checkCleanSystemCache(ItemAppInfo itemAppInfo) {
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                StorageStatsManager storageStatsManager = (StorageStatsManager) mActivity.getSystemService(Context.STORAGE_STATS_SERVICE);
                StorageManager storageManager = (StorageManager) mActivity.getSystemService(Context.STORAGE_SERVICE);
                if (storageStatsManager != null && storageManager != null) {
                    List<StorageVolume> storageVolumes = storageManager.getStorageVolumes();
                    UserHandle user = Process.myUserHandle();
                    // Every volume is queried and each result overwrites the sizes, so the last
                    // volume that answers wins. The list is re-sorted after each answer.
                    for (StorageVolume storageVolume : storageVolumes) {
                        try {
                            UUID uuid;
                            String uuidStr = storageVolume.getUuid();
                            // A null volume UUID is mapped to UUID_DEFAULT, the identifier for the
                            // primary internal storage.
                            if (uuidStr == null) {
                                uuid = StorageManager.UUID_DEFAULT;
                            } else {
                                uuid = UUID.fromString(uuidStr);
                            }
                            StorageStats stats = storageStatsManager.queryStatsForPackage(uuid, itemAppInfo.appPackage, user);
                            itemAppInfo.cacheSize = stats.getCacheBytes();
                            itemAppInfo.dataSize = stats.getDataBytes();
                            itemAppInfo.codeSize = stats.getAppBytes();
                            // Total is the sum of the three parts; for example, cache 10, data 20
                            // and app 70 bytes give a total of 100.
                            itemAppInfo.totalSize = itemAppInfo.cacheSize + itemAppInfo.dataSize + itemAppInfo.codeSize;
                            if (mAdapterAppList != null) {
                                sortAppList();
                                mAdapterAppList.notifyDataSetChanged();
                            }
                        } catch (Exception ignored) {

                        }
                    }
                }
            } else {
                try {
                    // If the lookup fails and no earlier lookup succeeded, the field stays null,
                    // so the invoke below throws and the outer catch ends the method.
                    mGetPackageSizeInfoMethod = mActivity.getPackageManager().getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
                } catch (NoSuchMethodException ignored) {

                }
                mGetPackageSizeInfoMethod.invoke(mActivity.getPackageManager(), itemAppInfo.appPackage, new IPackageStatsObserver.Stub() {
                    @Override
                    public void onGetStatsCompleted(PackageStats packageStats, boolean succeeded) {
                        // The observer may be called off the main thread, so the fields are
                        // updated and the adapter is refreshed on the UI thread.
                        mActivity.runOnUiThread(() -> {
                            // Internal and external parts are added per category, and the total is
                            // the sum of the three categories.
                            itemAppInfo.cacheSize = packageStats.cacheSize + packageStats.externalCacheSize;
                            itemAppInfo.dataSize = packageStats.dataSize + packageStats.externalDataSize;
                            itemAppInfo.codeSize = packageStats.codeSize + packageStats.externalCodeSize;
                            itemAppInfo.totalSize = itemAppInfo.cacheSize + itemAppInfo.dataSize + itemAppInfo.codeSize;
                            if (mAdapterAppList != null) {
                                sortAppList();
                                mAdapterAppList.notifyDataSetChanged();
                            }
                        });
                    }
                });
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Finds the first checked row at or after fromPos, stores its index and launches one
     * uninstall. It returns at once, so only one system dialog is open at a time. If no checked
     * row remains, or fromPos is past the end, it does nothing.
     */
    private void doUninstall(int fromPos) {
        for (int i = fromPos; i < mAllAppsListShow.size(); i++) {
            if (mAllAppsListShow.get(i).isChecked) {
                posUninstall = i;
                uninstallAPK(mAllAppsListShow.get(i).appPackage);
                return;
            }
        }
    }

    /**
     * ACTION_DELETE with a package: URI opens the system uninstall confirmation for that package.
     * Foreground ads stay disabled until the requestUninstallListApp callback re-enables them.
     */
    private void uninstallAPK(String packageName) {
        ((AppsManagerActivity)mActivity).setCanShowAdForeground(false);
        Uri packageUri = Uri.parse("package:" + packageName);
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
        requestUninstallListApp.launch(uninstallIntent);
    }

    /**
     * Counts the checked rows in the shown list and animates the uninstall bar only on a change of
     * state. The visibility checks keep repeated calls from replaying the slide animation.
     */
    public void updateViewUninstallState() {
        int countItemChecked = 0;
        for (ItemAppInfo info : mAllAppsListShow) {
            if (info.isChecked) {
                countItemChecked++;
            }
        }

        if (countItemChecked > 0 && viewBtnUninstallApp.getVisibility() != View.VISIBLE) {
            Animation slide = AnimationUtils.loadAnimation(mActivity, R.anim.button_slide_from_bottom);
            viewBtnUninstallApp.setVisibility(View.VISIBLE);
            viewBtnUninstallApp.startAnimation(slide);
            btnUninstallApp.setSelected(true);

        } else if (countItemChecked == 0 && viewBtnUninstallApp.getVisibility() != View.GONE) {
            Animation slide = AnimationUtils.loadAnimation(mActivity, R.anim.button_slide_out_bottom);
            viewBtnUninstallApp.setVisibility(View.GONE);
            viewBtnUninstallApp.startAnimation(slide);
            btnUninstallApp.setSelected(false);
        }
    }

}
