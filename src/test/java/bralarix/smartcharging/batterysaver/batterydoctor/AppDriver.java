package bralarix.smartcharging.batterysaver.batterydoctor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays the part of Android's activity manager for tests and the start command: starts the
 * activities and services the app asks for, hands results back when a screen started for a result
 * finishes, and lets time pass on the main thread. Every sound is playable, as on a device.
 */
public class AppDriver {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Deque<ShadowActivity.IntentForResult> pendingResults = new ArrayDeque<>();
    /** What the app asked other apps to show (browser, mail, store, system screens), oldest first. */
    public final List<Intent> otherApps = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId;

    public AppDriver() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    /** Starts the app as the launcher does. */
    public Activity launch() {
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) {
        try {
            ComponentName component = intent.getComponent();
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            while (!stack.isEmpty() && current().isFinishing()) finishTop();
            if (!stack.isEmpty()) stack.peek().pause().stop();
            stack.push(controller);
            controller.setup();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /** Lets time pass in small steps, so that work posted from other threads also runs. */
    public void idle(long ms) {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Lets time pass, then carries out what the app asked for meanwhile: a service starts or stops,
     * a finished screen goes (its result to the screen that waits for one), and a screen started
     * in the app opens. Returns the screen now on top.
     */
    public Activity settle(long ms) {
        idle(ms);
        for (int guard = 0; guard < 20; guard++) {
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null) {
                startService(service);
                continue;
            }
            Intent stopped = shadowOf(app).getNextStoppedService();
            if (stopped != null) {
                ServiceController<? extends Service> running = services.remove(stopped.getComponent().getClassName());
                if (running != null) running.destroy();
                continue;
            }
            Activity top = current();
            if (top != null) {
                ShadowActivity.IntentForResult forResult = shadowOf(top).getNextStartedActivityForResult();
                if (forResult != null) {
                    shadowOf(app).getNextStartedActivity();
                    if (!ours(forResult.intent)) {
                        // The user comes back from the other app without an answer.
                        otherApps.add(forResult.intent);
                        shadowOf(top).receiveResult(forResult.intent, Activity.RESULT_CANCELED, null);
                        continue;
                    }
                    pendingResults.push(forResult);
                    start(forResult.intent);
                    idle(ms);
                    continue;
                }
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && ours(next)) {
                start(next);
                idle(ms);
                continue;
            }
            if (next != null) {
                otherApps.add(next);
                continue;
            }
            if (top != null && top.isFinishing()) {
                finishTop();
                idle(ms);
                continue;
            }
            break;
        }
        return current();
    }

    /**
     * The user opens a screen outside the app that the top screen started (a system settings page),
     * then comes back: the top screen stops, gets RESULT_CANCELED if it waits for a result (as from
     * a settings page), and resumes. Returns the outside intent.
     */
    public Intent returnFromOutside() {
        return returnFromOutside(Activity.RESULT_CANCELED, null);
    }

    /** The user answers the permission dialog that the top screen opened. Returns the permissions asked. */
    public String[] answerPermissions(boolean grant) {
        String[] asked = shadowOf(current()).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[asked.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) shadowOf(app).grantPermissions(asked);
        else shadowOf(app).denyPermissions(asked);
        returnFromOutside(Activity.RESULT_OK, new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        return asked;
    }

    private Intent returnFromOutside(int resultCode, Intent result) {
        Activity top = current();
        Intent sent = shadowOf(app).getNextStartedActivity();
        ShadowActivity.IntentForResult forResult = shadowOf(top).getNextStartedActivityForResult();
        stack.peek().pause().stop();
        if (forResult != null) shadowOf(top).receiveResult(forResult.intent, resultCode, result);
        stack.peek().start().resume();
        return sent;
    }

    /** The first request creates the service; every request reaches its onStartCommand. */
    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        try {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = services.get(name);
            if (controller == null) {
                controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                services.put(name, controller);
            }
            controller.withIntent(intent).startCommand(0, ++startId);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private boolean ours(Intent intent) {
        return intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName());
    }

    private void finishTop() {
        ActivityController<? extends Activity> finished = stack.pop();
        ShadowActivity shadow = shadowOf(finished.get());
        finished.pause().stop().destroy();
        Activity below = current();
        if (below == null) return;
        ShadowActivity.IntentForResult waiting = pendingResults.peek();
        if (waiting != null && waiting.intent.getComponent().getClassName().equals(finished.get().getClass().getName())) {
            pendingResults.pop();
            shadowOf(below).receiveResult(waiting.intent, shadow.getResultCode(), shadow.getResultIntent());
        }
        if (!below.isFinishing()) stack.peek().start().resume();
    }

    /** The texts a user sees on the current screen, top to bottom. */
    public List<String> visibleTexts() {
        return texts(current().getWindow().getDecorView());
    }

    /** The texts of the visible views in a tree, top to bottom. */
    static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) texts.add(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }
}
