/*
 * Checks the user-app and system-app size calculators against packages and storage stats
 * registered in Robolectric shadows. Before each test it adds a primary volume, allows usage-stats
 * access for this app, and installs four packages with known code, data and cache sizes. The
 * calculators report through a SizeListener whose callbacks set total and count. The tests poll
 * for those fields while idling the main looper.
 */
package app.storage.size;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SizeCalculatorsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * -1 means no result yet; await watches only total, so count is read as whatever it holds once
     * total arrives.
     */
    private long total = -1;
    private int count = -1;

    /**
     * Registers one package and its StorageStats under the default volume UUID for the current
     * user; the system flag decides which calculator counts it.
     */
    private void install(String name, boolean system, long code, long data, long cache) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(app.getPackageManager()).installPackage(info);
        StorageStats stats = new StorageStats();
        stats.codeBytes = code;
        stats.dataBytes = data;
        stats.cacheBytes = cache;
        shadowOf((StorageStatsManager) app.getSystemService(Context.STORAGE_STATS_SERVICE))
                .addStorageStats(StorageManager.UUID_DEFAULT, name, Process.myUserHandle(), stats);
    }

    @Before
    public void installPackages() {
        // Adds a mounted primary volume with a null filesystem UUID to the storage shadow.
        shadowOf((StorageManager) app.getSystemService(Context.STORAGE_SERVICE)).addStorageVolume(
                new StorageVolumeBuilder("primary", new File("/storage/emulated/0"), "Internal",
                        Process.myUserHandle(), "mounted").setIsPrimary(true).setFsUuid(null).build());
        // Grants usage-stats access to this app's uid and package through app ops.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // The app itself is a user package with zero sizes, so it adds to the user count but not
        // to the total.
        install(app.getPackageName(), false, 0, 0, 0);
        install("com.example.notes", false, 3_000, 200, 10);
        install("com.example.maps", false, 5_000, 700, 90);
        install("com.android.settings", true, 40_000, 1_000, 500);
    }

    private void await() throws InterruptedException {
        // Polls up to 500 times, 10 ms apart, idling the main looper each time so results posted
        // to it are delivered; if nothing arrives it returns with total still -1.
        for (int i = 0; i < 500 && total < 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private SizeListener listener() {
        return new SizeListener() {
            @Override
            public void onSizeComputed(long size) {
                total = size;
            }

            @Override
            public void onCountKnown(int known) {
                count = known;
            }
        };
    }

    @Test
    public void userAppsAddUpTheirAppDataAndCacheBytes() throws InterruptedException {
        UserSizeCalculator calculator = new UserSizeCalculator();
        calculator.setListener(listener());
        calculator.start(app);
        await();
        // The three user packages are this app, notes and maps.
        assertEquals(3, count);
        // Code plus data plus cache: (3,000 + 200 + 10) + (5,000 + 700 + 90) = 9,000.
        assertEquals(9_000, total);
    }

    @Test
    public void systemAppsAreCountedApart() throws InterruptedException {
        SystemSizeCalculator calculator = new SystemSizeCalculator();
        calculator.setListener(listener());
        calculator.start(app);
        await();
        // Only settings carries the system flag, so the count is 1 and the total is 40,000 + 1,000
        // + 500 = 41,500.
        assertEquals(1, count);
        assertEquals(41_500, total);
    }
}
