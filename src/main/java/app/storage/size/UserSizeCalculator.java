/*
 * Sums the storage used by installed packages without the FLAG_SYSTEM flag, and reports the total
 * through a SizeListener. start resets the total and hands scanPackages to a pooled thread. The
 * count is reported from that thread, and the final byte total on the main looper. From API 26,
 * StorageStatsManager is queried synchronously for each volume. Earlier releases use a reflective
 * getPackageSizeInfo call whose asynchronous callbacks share a pending counter, so completion is
 * posted exactly once.
 */
package app.storage.size;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import app.battery.rate.SystemUtils;

public class UserSizeCalculator {

    private final ExecutorService executor = Executors.newFixedThreadPool(10);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private SizeListener listener;
    private Future<?> task = null;
    /**
     * Shared byte total; callbacks add to it and onScanComplete reads it under the instance lock,
     * and start resets it to 0.
     */
    private long totalBytes = 0;
    /**
     * Volatile so that a cancel from another thread is seen by the scan loop and the callbacks.
     */
    private volatile boolean cancelled = false;

    private void runScan(Context context) {
        scanPackages(context);
    }

    public void scanPackages(Context context) {
        // Holds 1 for the scan thread itself, so completion waits until every request has been
        // issued. Two legacy packages raise it to 3. Two callbacks and this thread's final
        // decrement bring it to 0, and whichever comes last posts onScanComplete.
        final AtomicInteger pending = new AtomicInteger(1);
        try {
            onBeforeScan();
            PackageManager pm = context.getPackageManager();
            List<PackageInfo> packages = pm.getInstalledPackages(0);
            List<PackageInfo> filtered = new ArrayList<>();

            for (PackageInfo info : packages) {
                // Keeps only packages whose FLAG_SYSTEM bit is clear, meaning user-installed apps;
                // this list's size goes to onCountKnown.
                if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    filtered.add(info);
                }
            }

            if (listener != null) {
                listener.onCountKnown(filtered.size());
            }

            for (int i = 0; i < filtered.size(); i++) {
                // Returning here bypasses the decrement after the loop, so a cancelled run never
                // reaches onSizeComputed.
                if (cancelled) return;
                PackageInfo pkg = filtered.get(i);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    StorageStatsManager storageStatsManager = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
                    final StorageManager storage = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
                    if (storage == null) {
                        continue;
                    }
                    final List<StorageVolume> volumes = storage.getStorageVolumes();
                    final UserHandle user = android.os.Process.myUserHandle();
                    for (final StorageVolume volume : volumes) {
                        final String uuidStr = volume.getUuid();
                        // UUID.fromString needs the 36-character form. A volume without it is
                        // skipped for this package.
                        if (uuidStr != null && uuidStr.length() != 36) {
                            continue;
                        }
                        // No UUID means the volume is addressed by StorageManager.UUID_DEFAULT.
                        final UUID uuid = uuidStr == null ? StorageManager.UUID_DEFAULT : UUID.fromString(uuidStr);
                        try {
                            // Missing usage-stats permission or a null stats service skips the
                            // volume. The package then adds nothing, yet the scan still completes.
                            if (!SystemUtils.hasUsageStatsPermission(context) || storageStatsManager == null) {
                                continue;
                            }
                            StorageStats stats = storageStatsManager.queryStatsForPackage(uuid, pkg.packageName, user);
                            long cacheSize = stats.getCacheBytes();
                            long dataSize = stats.getDataBytes();
                            long appSize = stats.getAppBytes();
                            // Adds cache, data and app bytes for this package on this volume,
                            // repeating for every volume the query succeeds on.
                            totalBytes += cacheSize + dataSize + appSize;
                        } catch (PackageManager.NameNotFoundException | IOException ignored) {
                        }
                    }
                }else{
                    try {
                        // Raised before the reflective call so the callback's decrement is
                        // balanced; the catch lowers it again when the invoke fails.
                        pending.incrementAndGet();
                        Method getSizeMethod = pm.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
                        getSizeMethod.invoke(pm, pkg.packageName, new IPackageStatsObserver.Stub() {
                            @Override
                            public void onGetStatsCompleted(PackageStats stats, boolean succeeded) {
                                try {
                                    long cacheSize = stats.cacheSize;
                                    long dataSize = stats.dataSize;
                                    long codeSize = stats.codeSize;
                                    synchronized (UserSizeCalculator.this) {
                                        totalBytes += cacheSize + dataSize + codeSize;
                                    }
                                } catch (Exception ignored) {
                                } finally {
                                    // Report once the last outstanding result has arrived
                                    if (pending.decrementAndGet() == 0 && !cancelled) {
                                        // Posts to the main looper, so the listener's
                                        // onSizeComputed runs on the main thread.
                                        mainHandler.post(UserSizeCalculator.this::onScanComplete);
                                    }
                                }
                            }
                        });
                    } catch (Exception ignored) {
                        pending.decrementAndGet();
                    }
                }
            }
        } catch (Exception ignored) {
        }
        // Drops the scan thread's share. This is reached even after an exception escapes the outer
        // try, so a partial total is still delivered.
        if (pending.decrementAndGet() == 0) {
            mainHandler.post(this::onScanComplete);
        }
    }

    public void shutdown(){
        executor.shutdown();
    }

    /**
     * Unlike the system-package variant, this does not call onBeforeScan; the hook runs only
     * inside scanPackages on the worker. Each call replaces the stored Future.
     */
    public void start(Context context) {
        cancelled = false;
        synchronized (this) {
            totalBytes = 0;
        }
        task = executor.submit(() -> runScan(context));
    }

    protected void onScanComplete() {
        long total;
        synchronized (this) {
            total = totalBytes;
        }
        if (listener != null) {
            listener.onSizeComputed(total);
        }
    }

    protected void onBeforeScan() {
        // Optional override
    }

    public void cancel() {
        cancelled = true;
        // Future.cancel(true) interrupts the running scan; otherwise the loop notices the flag
        // before its next package.
        if (task != null && !task.isDone()) {
            task.cancel(true);
        }
    }

    public void setListener(SizeListener listener) {
        this.listener = listener;
    }

}
