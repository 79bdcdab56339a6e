/*
 * Sums the storage used by installed system packages on a worker thread and reports the package
 * count and the byte total through a TaskCountCallBack, which must be set before execute.
 * doInBackground keeps packages flagged FLAG_SYSTEM, reports their count, then adds each package's
 * cache, data and code bytes into totalSizeFound. On API 26 and later it queries
 * StorageStatsManager for each volume, and onPostExecute reports the total. On older releases it
 * calls getPackageSizeInfo by reflection and waits for each observer, and the observer for the
 * last package reports the total.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.scanapps;

import android.app.Activity;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Process;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import bralarix.smartcharging.batterysaver.batterydoctor.utils.Utils;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

public class TaskScanSystemAppSize extends AsyncTask<Activity, Void, Void> {

    /**
     * Running sum in bytes over all packages and volumes, written by the worker thread or by
     * observer callbacks.
     */
    private long totalSizeFound = 0;
    private TaskCountCallBack taskCallBack;
    /**
     * Name of the last package in the filtered list; the pre-26 observer compares against it to
     * tell that the scan is done.
     */
    private String endPkg;
    private boolean isCancelTask = false;
    /**
     * Set once an observer has sent the total, so that onPostExecute does not send it a second
     * time.
     */
    private volatile boolean isResultSent = false;
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
    public void setCancelTask() {
        isCancelTask = true;
    }


    public void setTaskCallBack(TaskCountCallBack taskCallBack) {
        this.taskCallBack = taskCallBack;
    }

    @Override
    protected Void doInBackground(Activity... voids) {
        try {
            Activity activity = voids[0];
            List<PackageInfo> list = activity.getPackageManager().getInstalledPackages(0);
            List<PackageInfo> arrList = new ArrayList<PackageInfo>();
            PackageManager pm = activity.getPackageManager();
            for (PackageInfo pi : list) {
                // Keeps only packages flagged FLAG_SYSTEM; the user-app scan uses the negated
                // test, so the two scans split the installed list between them.
                if (((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)) {
                    arrList.add(pi);
                }
            }
            //LoadCountApp
            if(taskCallBack!=null){
                // Called on the worker thread before any sizing. An empty list reports 0 here, and
                // onPostExecute later sends a total of 0.
                taskCallBack.sendCountApps(arrList.size());
            }
            for (int i = 0; i < arrList.size(); i++) {
                PackageInfo packageInfo = arrList.get(i);
                // Only the final index sets endPkg; with 40 system packages it is set at i = 39.
                if(i==arrList.size()-1){
                    endPkg = packageInfo.packageName;
                }
                // StorageStatsManager exists from API 26; older releases take the reflective path
                // below.
                if (Build.VERSION.SDK_INT > 25) {
                    //SDK>25
                    StorageStatsManager storageStatsManager = (StorageStatsManager)activity.getSystemService(Context.STORAGE_STATS_SERVICE);
                    StorageManager storageManager = (StorageManager)activity.getSystemService(Context.STORAGE_SERVICE);
                    if (storageManager != null) {
                        List<StorageVolume> storageVolumes = storageManager.getStorageVolumes();

                        UserHandle myUserHandle = Process.myUserHandle();
                        // Each package is queried on every volume and the results are added, so
                        // sizes spread over several volumes count together.
                        for (StorageVolume volume : storageVolumes) {
                            String uuidStr = volume.getUuid();
                            // Stop at the first volume whose id is not a full UUID
                            if (uuidStr != null && uuidStr.length() != 36) {
                                // Because this is a break and not a continue, every volume after
                                // the first non-UUID one is skipped as well.
                                break;
                            }
                            try {
                                // A null id means primary storage, which StorageStatsManager
                                // addresses as UUID_DEFAULT.
                                UUID uuid = uuidStr == null ? StorageManager.UUID_DEFAULT : UUID.fromString(uuidStr);
                                if (Utils.hasUsageStatsPermission(activity)) {
                                    if (storageStatsManager != null) {
                                        StorageStats storageStats = storageStatsManager.queryStatsForPackage(uuid, packageInfo.packageName, myUserHandle);
                                        long cacheSize = storageStats.getCacheBytes();
                                        long dataSize = storageStats.getDataBytes();
                                        long codeSize = storageStats.getAppBytes();
                                        // For example, cache 2,000, data 50,000 and code 300,000
                                        // bytes add 352,000 for this volume.
                                        totalSizeFound = totalSizeFound + cacheSize + dataSize + codeSize;
                                    }
                                }
                            } catch (PackageManager.NameNotFoundException | IllegalArgumentException | IOException e) {}
                        }
                    }
                }else{
                    //SDK<=25
                    try {
                        // getPackageSizeInfo is a hidden PackageManager method, so it is looked up
                        // by name at runtime; if the lookup or the invoke throws, the catch below
                        // skips this package.
                        Method getPackageSizeInfo = pm.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
                        // The observer runs later on a binder thread, and doInBackground waits for
                        // it before moving to the next package.
                        final CountDownLatch statsLatch = new CountDownLatch(1);
                        getPackageSizeInfo.invoke(pm, packageInfo.packageName, new IPackageStatsObserver.Stub() {
                            @Override
                            public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
                                try {
                                    long cacheSize = pStats.cacheSize;
                                    long dataSize = pStats.dataSize;
                                    long codeSize = pStats.codeSize;
                                    totalSizeFound = totalSizeFound + cacheSize + dataSize + codeSize;
                                    // A case-insensitive match on the last package's name marks
                                    // the end, and because the loop waits on each observer, the
                                    // sum already includes every earlier package.
                                    if(endPkg.equalsIgnoreCase(pStats.packageName)){
                                        if(taskCallBack!=null){
                                            taskCallBack.sendResult(totalSizeFound);
                                            isResultSent = true;
                                        }
                                    }
                                } catch (Exception e) {
                                } finally {
                                    // Counting down in finally releases await even when the body
                                    // throws, so the loop can go on to the next package.
                                    statsLatch.countDown();
                                }
                            }
                        });
                        statsLatch.await();
                    } catch (Exception e) {
                    }
                }

            }
        }catch (Exception ex){

        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Runs on the main thread once doInBackground returns and reports the summed total, unless
        // the observer has already reported it.
        if(taskCallBack!=null && !isResultSent){
            taskCallBack.sendResult(totalSizeFound);
        }
    }
}
