package bralarix.smartcharging.batterysaver.batterydoctor;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

import app.ads2.AppOpenLoadListener;
import bralarix.smartcharging.batterysaver.batterydoctor.ads.AppOpenAdManager;
import bralarix.smartcharging.batterysaver.batterydoctor.ads.OnShowAdCompleteListener;
import bralarix.smartcharging.batterysaver.batterydoctor.appsmanager.model.ItemApkFile;
import bralarix.smartcharging.batterysaver.batterydoctor.appsmanager.model.ItemAppInfo;

/**
 * The application: app-open ads, and the app lists the app manager reuses between visits.
 */
public class BatteryMAXApp extends Application {
    /**
     * Whether an app-open ad may show when the app comes back; cleared before the app sends the
     * user to another app or a system screen, and set again on return.
     */
    public boolean canShowOpenAd = true;
    public boolean splashDone = false;
    private AppOpenAdManager appOpenAdManager;
    private final ArrayList<ItemAppInfo> installedApps = new ArrayList<>();
    private final ArrayList<ItemAppInfo> systemApps = new ArrayList<>();
    private final ArrayList<ItemApkFile> apkFiles = new ArrayList<>();
    private boolean apkFilesScanned = false;

    @Override
    public void onCreate() {
        super.onCreate();
        appOpenAdManager = new AppOpenAdManager(this);
    }

    /** Loads the AdMob and Pangle app-open ads; the listener hears when all networks failed. */
    public void loadAppOpenAd(Activity activity, AppOpenLoadListener listener) {
        appOpenAdManager.loadAd(activity, listener);
    }

    /** Starts the MAX app-open ad, the last fallback of the app-open ad. */
    public void stopAppOpenAd() {
        appOpenAdManager.loadMaxOpenAds();
    }

    public void showAppOpenAd(Activity activity, OnShowAdCompleteListener listener, boolean showOpenAds) {
        appOpenAdManager.showAdIfAvailable(activity, listener, showOpenAds);
    }

    /** Drops the cached app and APK lists, so that the next visit reads them afresh. */
    public void releaseResources() {
        installedApps.clear();
        systemApps.clear();
        apkFiles.clear();
        apkFilesScanned = false;
    }

    public ArrayList<ItemAppInfo> getInstalledApps() {
        return new ArrayList<>(installedApps);
    }

    public void saveInstalledApps(ArrayList<ItemAppInfo> apps) {
        installedApps.clear();
        installedApps.addAll(apps);
    }

    public ArrayList<ItemAppInfo> getSystemApps() {
        return new ArrayList<>(systemApps);
    }

    public void saveSystemApps(ArrayList<ItemAppInfo> apps) {
        systemApps.clear();
        systemApps.addAll(apps);
    }

    /** Lists gathered before usage access is granted lack their sizes, so none is kept. */
    public void onRequestUsagePermission() {
        installedApps.clear();
        systemApps.clear();
    }

    /** The lists stay cached for the next visit of the app manager. */
    public void onAppsManagerDestroyed() {
    }

    /**
     * The .apk files in shared storage, found on the first call and kept (the same list and items)
     * until releaseResources.
     */
    public ArrayList<ItemApkFile> getApkFileList() {
        if (!apkFilesScanned) {
            apkFilesScanned = true;
            findApkFiles(Environment.getExternalStorageDirectory(), getPackageManager());
        }
        return apkFiles;
    }

    private void findApkFiles(File dir, PackageManager packageManager) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) {
                findApkFiles(file, packageManager);
            } else if (file.getName().toLowerCase().endsWith(".apk")) {
                apkFiles.add(readApkFile(file, packageManager));
            }
        }
    }

    private ItemApkFile readApkFile(File file, PackageManager packageManager) {
        String path = file.getAbsolutePath();
        CharSequence name = file.getName();
        String pkg = "";
        String version = "";
        Drawable icon = null;
        boolean installed = false;
        PackageInfo info = packageManager.getPackageArchiveInfo(path, 0);
        if (info != null && info.applicationInfo != null) {
            info.applicationInfo.sourceDir = path;
            info.applicationInfo.publicSourceDir = path;
            pkg = info.packageName;
            version = info.versionName == null ? "" : info.versionName;
            name = info.applicationInfo.loadLabel(packageManager);
            icon = info.applicationInfo.loadIcon(packageManager);
            try {
                packageManager.getPackageInfo(pkg, 0);
                installed = true;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return new ItemApkFile(installed, icon, pkg, name, file.getParent(), path, file.length(), version, file.lastModified());
    }
}
