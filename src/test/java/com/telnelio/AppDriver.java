package com.telnelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.octo.android.robospice.SpiceService;
import com.octo.android.robospice.UncachedSpiceService;
import com.telnelio.fragment.ModuleInfoFragment;
import com.telnelio.robospice.service.KFSpiceService;
import com.telnelio.utils.EventTracker;
import com.telnelio.utils.ModuleDownloadStartTask;
import com.telnelio.utils.Preferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Drives the app under Robolectric the way Android would: starts the launcher activity, binds
 * the app's spice services when asked for, and starts each activity the app asks for.
 */
public final class AppDriver {

    private static final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    private AppDriver() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Android creates a bound service and hands its binder over; Robolectric needs to be told.
     * Each test starts as a fresh app process, so the activities, droidparts' static database and
     * the analytics client of the last test go. Android grants the manifest's permissions at install (all of
     * them, for the manifest's targetSdkVersion 21); Robolectric needs to be told.
     */
    public static void bindSpiceServices() {
        started.clear();
        org.droidparts.Injector.tearDown();
        if (EventTracker.mAnalytics != null) {
            EventTracker.mAnalytics.shutdown();
            EventTracker.mAnalytics = null;
        }
        try {
            shadowOf(app()).grantPermissions(app().getPackageManager()
                    .getPackageInfo(app().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
        bindService(UncachedSpiceService.class);
        bindService(KFSpiceService.class);
    }

    private static void bindService(Class<? extends SpiceService> serviceClass) {
        Intent intent = new Intent(app(), serviceClass);
        SpiceService service = Robolectric.buildService(serviceClass, intent).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app(), serviceClass), service.onBind(intent));
    }

    /** Starts the activity that the manifest declares as MAIN/LAUNCHER. */
    public static Activity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app().getPackageName());
        List<ResolveInfo> found = app().getPackageManager().queryIntentActivities(main, 0);
        assertEquals("one launcher activity", 1, found.size());
        return start(main.setClassName(app(), found.get(0).activityInfo.name));
    }

    /** Starts an intent as Android would: an implicit one goes to the one activity declaring it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        String className = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
        if (className == null) {
            List<ResolveInfo> found = app().getPackageManager().queryIntentActivities(intent, 0);
            assertEquals("activities for " + intent.getAction(), 1, found.size());
            className = found.get(0).activityInfo.name;
        }
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(className);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            started.add(controller);
            T activity = (T) controller.get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Stops and destroys every activity started here, as Android does when the app goes away, so
     * that no answer to a request still running reaches the next test. Call it as a test ends.
     */
    public static void closeAll() {
        for (ActivityController<? extends Activity> controller : started) {
            controller.pause().stop().destroy();
        }
        started.clear();
        idle();
    }

    /** Recreates a started activity as Android does on rotation, its state saved and restored. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T recreate(T activity) {
        for (ActivityController<? extends Activity> controller : started) {
            if (controller.get() == activity) {
                T recreated = (T) controller.recreate().get();
                idle();
                return recreated;
            }
        }
        throw new AssertionError("not started here: " + activity);
    }

    /** Waits (in real and looper time) for the app to start its next activity, then starts it. */
    public static <T extends Activity> T follow() {
        final Intent[] next = new Intent[1];
        waitFor("the next activity", () -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return start(next[0]);
    }

    /** Runs the services of the given class that the app has started, as Android would. */
    public static void runServices(Class<? extends Service> type) {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (type.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildService(type, intent).create().startCommand(0, 1);
            }
        }
    }

    /**
     * Downloads a module as the app does: ModuleDownloadStartTask queues it, this plays the system
     * DownloadManager's part (which Robolectric's only records): it fetches the queued request's URL
     * with its headers into its destination, reports it successful and broadcasts DOWNLOAD_COMPLETE,
     * which ModuleDownloadReceiver handles by unzipping the module.
     */
    public static void download(Context context, String course, String curriculum, String chapter, String module,
            String assignment) throws IOException {
        new ModuleDownloadStartTask(context, curriculum, chapter, module, ModuleInfoFragment.Action.LEARN, course)
                .execute(assignment);
        waitFor("the download to be queued", () -> Preferences.getDownloadId(context, module) != -1);
        long id = Preferences.getDownloadId(context, module);
        ShadowDownloadManager.ShadowRequest download = Shadow.extract(
                shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id));
        HttpURLConnection connection = (HttpURLConnection) new URL(download.getUri().toString()).openConnection();
        for (Pair<String, String> header : download.getRequestHeaders())
            connection.setRequestProperty(header.first, header.second);
        try (InputStream in = connection.getInputStream();
             OutputStream out = new FileOutputStream(download.getDestination().getPath())) {
            in.transferTo(out);
        }
        download.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper run, advancing its clock, until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
    }

    /** Lets the app work for a while: its requests run and their answers are shown. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor("the app to settle", () -> System.currentTimeMillis() >= end);
    }

    /** The texts of the visible text views, in layout order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() == 0) {
                text = ((TextView) view).getHint();
            }
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the window into target/screenshots/NAME.png and returns the file. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File(System.getProperty("screenshotDir", "target/screenshots"), name + ".png");
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, os));
        }
        assertNotNull(javax.imageio.ImageIO.read(out));
        return out;
    }
}
