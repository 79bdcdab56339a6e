/*
 * Drives the APK file screen, opened from the app manager's APK button, over three files written
 * to the Download folder with chosen sizes and timestamps. The tests check the default order, size
 * sorting, reversing, the installed filter and deleting one selected file. They also check that a
 * clean with nothing selected deletes nothing. Each tap idles the driver so posted work finishes
 * before the next assertion, and row titles come from the recycler via
 * AppsManagerActivityTest.rows.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.appsmanager;

import static bralarix.smartcharging.batterysaver.batterydoctor.appsmanager.AppsManagerActivityTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import bralarix.smartcharging.batterysaver.batterydoctor.AppDriver;
import bralarix.smartcharging.batterysaver.batterydoctor.BatteryMAXApp;
import bralarix.smartcharging.batterysaver.batterydoctor.R;

/** The APK manager, opened from the app manager's APK files section. */
@RunWith(RobolectricTestRunner.class)
public class ApkManagerActivityTest {
    private final BatteryMAXApp app = (BatteryMAXApp) RuntimeEnvironment.getApplication();
    private final AppDriver driver = new AppDriver();
    /**
     * Shared by putApks, which writes here, and the assertions, which check which files remain on
     * disk.
     */
    private final File download = new File(Environment.getExternalStorageDirectory(), "Download");

    /** Puts a.apk (3000 bytes, oldest), c.apk (2000) and b.apk (1000 bytes, newest) in storage. */
    private void putApks() throws IOException {
        // Creates the folder first so that the FileOutputStream calls below can open files inside
        // it.
        download.mkdirs();
        String[] names = {"a.apk", "c.apk", "b.apk"};
        for (int i = 0; i < 3; i++) {
            File file = new File(download, names[i]);
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Sizes fall by 1000 per step: i=0 writes a.apk with 3000 bytes, i=1 writes c.apk
                // with 2000, and i=2 writes b.apk with 1000.
                out.write(new byte[3000 - 1000 * i]);
            }
            // Timestamps rise one minute per file, so b.apk (i=2) is the newest and tops the
            // default list.
            file.setLastModified(1_700_000_000_000L + 60_000L * i);
        }
    }

    private void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        driver.idle(400);
    }

    private static List<String> names(Activity screen) {
        return rows(screen.findViewById(R.id.recycler_view_apk_file), R.id.title_actionbar);
    }

    @Test
    public void listsTheApkFilesSortsThemAndDeletesTheSelectedOne() throws IOException {
        putApks();
        Activity manager = driver.start(new Intent(app, AppsManagerActivity.class));
        driver.idle(3000);
        // The app manager's APK preview already names the newest file, b.apk, before the APK
        // screen is opened.
        assertEquals("b.apk", ((TextView) manager.findViewById(R.id.tv_apk_name_more_1)).getText().toString());
        manager.findViewById(R.id.btn_apk_files).performClick();
        Activity screen = driver.settle(400);
        assertTrue(screen instanceof ApkManagerActivity);

        // Default order is newest first. Sorting by size puts 3000, 2000 and 1000 bytes in that
        // order, and btn_sort then reverses it.
        assertEquals(List.of("b.apk", "c.apk", "a.apk"), names(screen));
        tap(screen, R.id.btn_sort_by_size);
        assertEquals(List.of("a.apk", "c.apk", "b.apk"), names(screen));
        tap(screen, R.id.btn_sort);
        assertEquals(List.of("b.apk", "c.apk", "a.apk"), names(screen));
        // The installed filter leaves no rows here, so the empty-content image appears.
        // btn_sort_by_all brings the three files back before selection.
        tap(screen, R.id.btn_sort_by_installed);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.img_empty_content).getVisibility());
        tap(screen, R.id.btn_sort_by_all);

        // findViewById returns the first matching button, which belongs to the top row, b.apk. Its
        // 1000 bytes show as "Clean 1 KB".
        tap(screen, R.id.btn_item_manage);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.view_btn_clean_apk).getVisibility());
        assertEquals("Clean 1 KB", ((TextView) screen.findViewById(R.id.tv_clean_apk)).getText().toString());
        tap(screen, R.id.btn_clean_apk);
        assertFalse(new File(download, "b.apk").exists());
        assertEquals(List.of("c.apk", "a.apk"), names(screen));
        // Deleting also updates the application's shared APK list, not only the screen's rows.
        // Once nothing is selected, the clean bar hides again.
        assertEquals(2, app.getApkFileList().size());
        assertEquals(View.GONE, screen.findViewById(R.id.view_btn_clean_apk).getVisibility());
    }

    @Test
    public void cleanWithNothingSelectedDeletesNothing() throws IOException {
        putApks();
        Activity screen = driver.start(new Intent(app, ApkManagerActivity.class));
        // Select all pressed twice turns selection on and then off, so the clean below has nothing
        // selected.
        tap(screen, R.id.btn_select_all);
        tap(screen, R.id.btn_select_all);
        tap(screen, R.id.btn_clean_apk);
        assertEquals(3, download.list().length);
        assertEquals(3, names(screen).size());
    }
}
