/*
 * Tests the application object from Robolectric in three areas: the scan of shared storage for APK
 * files, the copy-in/copy-out cache of installed apps, and the ad entry points when no ad ever
 * loads. The first test writes real files under Robolectric's external storage directory and
 * expects the scan to be cached until releaseResources. The ad test collects every callback in one
 * list, so its final assertion checks both which callbacks ran and their order.
 */
package bralarix.smartcharging.batterysaver.batterydoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import app.ads2.AppOpenLoadListener;
import app.ads2.InterstitialAdManager;
import app.ads2.InterstitialDisplayListener;
import bralarix.smartcharging.batterysaver.batterydoctor.ads.AdsConfig;
import bralarix.smartcharging.batterysaver.batterydoctor.ads.NativeAdsView;
import bralarix.smartcharging.batterysaver.batterydoctor.appsmanager.model.ItemApkFile;
import bralarix.smartcharging.batterysaver.batterydoctor.appsmanager.model.ItemAppInfo;

@RunWith(RobolectricTestRunner.class)
public class BatteryMAXAppTest {
    private final BatteryMAXApp app = (BatteryMAXApp) RuntimeEnvironment.getApplication();

    /**
     * Creates any missing parent folders, then writes `bytes` zero bytes, so the file's length
     * equals the argument. For example, 300 gives the fileSize of 300 that is checked for
     * Game.APK.
     */
    private static void write(File file, int bytes) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
    }

    @Test
    public void theApkListHoldsTheApkFilesOfSharedStorageAndNothingElse() throws IOException {
        File storage = Environment.getExternalStorageDirectory();
        // Of the four files, only the two whose names end in .apk, in either case, are expected. A
        // .txt file and a plain file inside a folder named "apk" must be skipped.
        write(new File(storage, "Download/tool.apk"), 1200);
        write(new File(storage, "Backups/old/Game.APK"), 300);
        write(new File(storage, "Download/notes.txt"), 50);
        write(new File(storage, "Download/apk/readme"), 10);

        // Sorting happens on a copy, so the app's cached list keeps its order for the assertSame
        // check below.
        List<ItemApkFile> apks = new ArrayList<>(app.getApkFileList());
        apks.sort(Comparator.comparing(apk -> apk.apkName));
        assertEquals(2, apks.size());
        assertEquals("Game.APK", apks.get(0).apkName);
        assertEquals(300, apks.get(0).fileSize, 0);
        // filePath holds the folder containing the file, while fileAbsolutePath holds the full
        // path of the file itself.
        assertEquals(new File(storage, "Backups/old").getPath(), apks.get(0).filePath);
        assertEquals("tool.apk", apks.get(1).apkName);
        assertEquals(new File(storage, "Download/tool.apk").getAbsolutePath(), apks.get(1).fileAbsolutePath);
        assertFalse(apks.get(1).isInstalled);
        // The same items come back until the caches are released.
        assertSame(app.getApkFileList(), app.getApkFileList());
        // After the release, a fresh scan finds the new file at the storage root: the two earlier
        // APKs plus new.apk make 3.
        app.releaseResources();
        write(new File(storage, "new.apk"), 1);
        assertEquals(3, app.getApkFileList().size());
    }

    @Test
    public void theCachedAppListsAreCopiesAndGoWhenUsageAccessIsAsked() {
        ArrayList<ItemAppInfo> apps = new ArrayList<>();
        apps.add(new ItemAppInfo());
        app.saveInstalledApps(apps);
        // Clearing the caller's list after saving shows that the app keeps its own copy.
        apps.clear();
        ArrayList<ItemAppInfo> cached = app.getInstalledApps();
        assertEquals(1, cached.size());
        cached.clear();
        assertEquals(1, app.getInstalledApps().size());
        // Asking for usage access empties the installed-apps cache.
        app.onRequestUsagePermission();
        assertTrue(app.getInstalledApps().isEmpty());
    }

    @Test
    public void withNoAdAnywhereEveryAdPathCallsBackSoTheCallerMovesOn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> calls = new ArrayList<>();

        // The loader is stopped and the main looper drained, so the queued failure callback runs
        // before the show call.
        app.loadAppOpenAd(activity, () -> calls.add("app-open failed"));
        app.stopAppOpenAd();
        shadowOf(Looper.getMainLooper()).idle();
        app.showAppOpenAd(activity, () -> calls.add("app-open done"), true);

        InterstitialAdManager interstitial = new InterstitialAdManager(activity, new AdsConfig(activity), true, "test");
        interstitial.setDisplayListener(new InterstitialDisplayListener() {
            @Override
            public void onAdShowed() {
                calls.add("shown");
            }

            @Override
            public void onDismissed(boolean displayed) {
                calls.add("dismissed, displayed " + displayed);
            }
        });
        interstitial.initAds();
        interstitial.preloadAds();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(interstitial.isAdReady());
        // With no ad ready, the call still reports true. The listener gets onDismissed(false) but
        // never onAdShowed, so "shown" is absent from the expected list.
        assertTrue(interstitial.showIfCooldownPassed());
        shadowOf(Looper.getMainLooper()).idle();

        NativeAdsView nativeAd = new NativeAdsView(activity);
        nativeAd.setVisibility(View.VISIBLE);
        // With no ad to fill it, the view hides itself, which is why GONE is expected at the end.
        nativeAd.loadAd("test", false, true);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("app-open failed", "app-open done", "dismissed, displayed false"), calls);
        assertEquals(View.GONE, nativeAd.getVisibility());
    }
}
