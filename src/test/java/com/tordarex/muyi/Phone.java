package com.tordarex.muyi;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import appserver.AppServer;
import com.sun.net.httpserver.HttpServer;
import com.tordarex.muyi.activity.MainActivity;
import com.tordarex.muyi.activity.SplashActivity;
import com.tordarex.muyi.fragment.MainFragment;
import com.tordarex.muyi.util.AppUtils;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Plays the phone around the app under Robolectric: the app's server on loopback, the launcher's
 * start of SplashActivity, the activities the app starts (MainActivity is one instance) and the
 * results they hand back, and the main looper's clock.
 */
public class Phone {

    public static final Path DATA = Paths.get("stubs/server/data");
    public static final int PORT = 18080;

    public final List<Activity> activities = new ArrayList<>();
    public final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    private HttpServer server;

    public Phone() {
        AppUtils.app = null;
        AppUtils.ad = null;
        AppUtils.cover = null;
        AppUtils.tabs = null;
        AppUtils.notificationParams = null;
        AppUtils.setMainFragment(null);
        MainActivity.isForeground = false;
        // A new app process has a new Glide (the last test's cache folders are gone).
        try {
            java.lang.reflect.Method tearDown = com.bumptech.glide.Glide.class.getDeclaredMethod("tearDown");
            tearDown.setAccessible(true);
            tearDown.invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE);
    }

    public Phone serve(Path dataFile) throws Exception {
        stopServer();
        server = AppServer.start(PORT, dataFile, Paths.get("stubs/server/www").toAbsolutePath());
        return this;
    }

    public void stopServer() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Starts the app from its launcher icon and runs it for the given time. */
    public Phone launch(long millis) throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        start(intent);
        return run(millis);
    }

    /** Ends the app (its MainActivity) and starts it again from the launcher, as a phone does. */
    public Phone relaunch(long millis) throws Exception {
        MainActivity main = find(MainActivity.class);
        if (main != null) {
            controllers.get(activities.indexOf(main)).pause().stop().destroy();
        }
        Phone next = new Phone();
        next.server = server;
        return next.launch(millis);
    }

    /** Lets the main looper's clock run, starting what the app starts and handing results back. */
    public Phone run(long millis) throws Exception {
        for (long t = 0; t <= millis; t += 50) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                Activity starter = activities.isEmpty() ? null : activities.get(activities.size() - 1);
                ShadowActivity.IntentForResult forResult = starter == null ? null : shadowOf(starter).getNextStartedActivityForResult();
                Activity started = start(next);
                if (started != null && forResult != null && forResult.requestCode >= 0) {
                    results.add(new Object[]{started, starter, forResult.intent});
                }
            }
            for (Object[] r : new ArrayList<>(results)) {
                Activity started = (Activity) r[0];
                if (started.isFinishing()) {
                    results.remove(r);
                    shadowOf((Activity) r[1]).receiveResult((Intent) r[2],
                            shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
                }
            }
        }
        return this;
    }

    private final List<Object[]> results = new ArrayList<>();

    /** Recreates the activity of the given type, as a rotation does, and runs it for the given time. */
    public Phone recreate(Class<? extends Activity> type, long millis) throws Exception {
        Activity old = find(type);
        int i = activities.indexOf(old);
        activities.set(i, controllers.get(i).recreate().get());
        for (Object[] r : results) {
            if (r[0] == old) {
                r[0] = activities.get(i);
            }
        }
        return run(millis);
    }

    private Activity start(Intent intent) {
        MainActivity main = find(MainActivity.class);
        if (main != null && intent.getComponent() != null
                && intent.getComponent().getClassName().equals(MainActivity.class.getName())) {
            controllers.get(activities.indexOf(main)).newIntent(intent);
            return null;
        }
        Class<? extends Activity> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (Exception e) {
            return null; // another app's activity (a browser, the dialer, a chooser)
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        activities.add(controller.get());
        controllers.add(controller);
        return controller.get();
    }

    public <T extends Activity> T find(Class<T> type) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (type.isInstance(activities.get(i)) && !activities.get(i).isFinishing()) {
                return type.cast(activities.get(i));
            }
        }
        return null;
    }

    /** The activity on top: the last started one that is not finishing. */
    public Activity top() {
        return find(Activity.class);
    }

    public MainFragment mainFragment() {
        return AppUtils.getMainFragment();
    }
}
