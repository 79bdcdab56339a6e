/*
 * Sums the storage used by installed non-system packages on a worker thread and reports the count
 * and the byte total through a TaskCountCallBack. The flow follows the system-app scan, except
 * that setCancelTask can stop it: the loop checks the flag before each package, and no result is
 * sent once the flag is set. On API 26 and later, StorageStatsManager is read inline and
 * onPostExecute sends the sum. On older releases each reflective getPackageSizeInfo call is not
 * awaited, so the observer for the last package sends the result, possibly after doInBackground
 * has returned.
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

public class TaskScanUserAppSize extends AsyncTask<Activity, Void, Void> {

    private TaskCountCallBack taskCallBack;
    /**
     * Sum in bytes; on older releases only observer callbacks change it, holding the task's lock.
     */
    private long totalSizeFound = 0;
    private String endPkg;
    /**
     * Volatile because the worker and the observer threads read it, so a set made from any thread
     * becomes visible to them.
     */
    private volatile boolean isCancelTask = false;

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
                // Negated FLAG_SYSTEM test: only packages without the system flag are sized here.
                if (!((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)) {
                    arrList.add(pi);
                }
            }
            //LoadCountApp
            if(taskCallBack!=null){
                taskCallBack.sendCountApps(arrList.size());
            }
            for (int i = 0; i < arrList.size(); i++) {
                // Checked once per package, so a cancel lets the current package finish; observers
                // already requested still run but send nothing.
                if (isCancelTask) {
                    break;
                }
                PackageInfo packageInfo = arrList.get(i);
                if(i==arrList.size()-1){
                    // endPkg stays null when the list is empty or when a cancel breaks the loop
                    // before the last index.
                    endPkg = packageInfo.packageName;
                }
            if (Build.VERSION.SDK_INT > 25) {
                //SDK>25
                StorageStatsManager storageStatsManager = (StorageStatsManager)activity.getSystemService(Context.STORAGE_STATS_SERVICE);
                StorageManager storageManager = (StorageManager)activity.getSystemService(Context.STORAGE_SERVICE);

                if (storageManager != null) {
                    List<StorageVolume> storageVolumes = storageManager.getStorageVolumes();


                    UserHandle myUserHandle = Process.myUserHandle();
                    for (StorageVolume volume : storageVolumes) {
                        String uuidStr = volume.getUuid();
                            // Stop at the first volume whose id is not a full UUID
                            if (uuidStr != null && uuidStr.length() != 36) {
                                break;
                            }
                            try {
                                // A null id means primary storage, queried as UUID_DEFAULT.
                                UUID uuid = uuidStr == null ? StorageManager.UUID_DEFAULT : UUID.fromString(uuidStr);
                                if (Utils.hasUsageStatsPermission(activity) && storageStatsManager != null) {
                                    StorageStats storageStats = storageStatsManager.queryStatsForPackage(uuid, packageInfo.packageName, myUserHandle);
                                    long cacheSize = storageStats.getCacheBytes();
                                    long dataSize = storageStats.getDataBytes();
                                    long codeSize = storageStats.getAppBytes();
                                    // For example, cache 1,000, data 4,000 and code 20,000 bytes
                                    // add 25,000 for this volume.
                                    totalSizeFound = totalSizeFound + cacheSize + dataSize + codeSize;
                                }
                            } catch (PackageManager.NameNotFoundException | IllegalArgumentException | IOException e) {}
                    }
                }
            }else{
                //SDK<=25
                try {
                Method getPackageSizeInfo = pm.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
                // The loop does not wait for this observer, so requests go out back to back and
                // the callbacks arrive later on other threads.
                getPackageSizeInfo.invoke(pm, packageInfo.packageName, new IPackageStatsObserver.Stub() {
                    @Override
                    public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
                        try {
                            long cacheSize = pStats.cacheSize;
                            long dataSize = pStats.dataSize;
                            long codeSize = pStats.codeSize;
                            long total;
                            // Several callbacks can run at once, so the add is done under the
                            // lock; total keeps the sum as of this callback for the report below.
                            synchronized (TaskScanUserAppSize.this) {
                                totalSizeFound = totalSizeFound + cacheSize + dataSize + codeSize;
                                total = totalSizeFound;
                            }
                        // Only the callback for the last listed package sends a result, with
                        // whatever sum has built up by then, and it sends nothing after a cancel.
                        if(endPkg.equalsIgnoreCase(pStats.packageName)){
                            if(taskCallBack!=null && !isCancelTask){
                                taskCallBack.sendResult(total);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    }
                });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }catch(Exception e)

    {
        e.printStackTrace();
    }
				return null;
}

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Runs on the main thread and, on API 26 and later or when no packages were listed,
        // reports the total summed when doInBackground returned.
        if(taskCallBack!=null && !isCancelTask && (Build.VERSION.SDK_INT > 25 || endPkg == null)){
            taskCallBack.sendResult(totalSizeFound);
        }
    }

    @Override
    protected void onPreExecute () {
        super.onPreExecute();
    }
}
