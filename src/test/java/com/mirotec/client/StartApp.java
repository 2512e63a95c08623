package com.mirotec.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mirotec.client.family.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.pluginapi.config.GlobalConfigProvider;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.junit.runners.model.FrameworkMethod;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import stubs.server.Backend;

/**
 * The start command: starts the replacement backend, then runs the app under Robolectric from the
 * manifest's launcher, printing the texts each screen shows and saving a screenshot of it.
 * With -Dstart.account=... -Dstart.password=... it also signs in on the login page.
 * Run: mvn -B test -Dtest=StartApp (or java -cp <test class path> com.mirotec.client.StartApp).
 * Also the helpers the job tests drive the app with.
 */
@RunWith(StartApp.Runner.class)
public class StartApp {

    /** The tests' runner: Robolectric's, legacy graphics (a picture decoded on a background thread is safe only there). */
    public static class Runner extends RobolectricTestRunner {
        /** Android's runtime installs a default uncaught-exception handler before the app starts (it logs and ends the process). */
        private static final Thread.UncaughtExceptionHandler PLATFORM = new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread t, Throwable e) {
                System.err.println("FATAL EXCEPTION: " + t.getName());
                e.printStackTrace();
            }
        };

        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass, defaultInjector().bind(GlobalConfigProvider.class, new GlobalConfigProvider() {
                public Config get() {
                    return new Config.Builder().setApplication(Installed.class).build();
                }
            }).build());
        }

        /** Each test's app starts in a new process, the platform's handler in place before the app's first line. */
        @Override
        protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
            Thread.setDefaultUncaughtExceptionHandler(PLATFORM);
            super.beforeTest(sandbox, method, bootstrappedMethod);
        }
    }

    /** The app as installed on a device: before its Application's onCreate runs, what install and device give it. */
    public static class Installed extends EdugateApplication {
        @Override
        public void onCreate() {
            try {
                installed(this);
            } catch (PackageManager.NameNotFoundException e) {
                throw new IllegalStateException(e);
            }
            super.onCreate();
        }
    }

    /** The permissions the manifest asks for (granted at install), the device's storage, a back camera that records. */
    static void installed(Application app) throws PackageManager.NameNotFoundException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P, ShadowCamcorderProfile.createProfile(
                0, CamcorderProfile.QUALITY_480P, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
                1000000, 30, 720, 480, MediaRecorder.AudioEncoder.AAC, 96000, 44100, 1));
    }

    public static void main(String[] args) {
        org.junit.runner.Result result = JUnitCore.runClasses(StartApp.class);
        for (org.junit.runner.notification.Failure f : result.getFailures()) {
            System.out.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // real pixels in the screenshots
    public void start() throws Exception {
        Activity activity = launcher(null);
        show(activity, "start");
        idle(6000);	// the welcome pages move on by themselves after 5 s
        activity = follow(activity);
        show(activity, "next");
        String account = System.getProperty("start.account");
        if (account != null && activity.findViewById(R.id.login_input_user) != null) {
            activity = follow(signIn(activity, account, System.getProperty("start.password", "")));
            idle(3000);
            show(activity, "signed-in");
        }
    }

    // ---- helpers shared with the job tests

    /** The launcher's activity, from the manifest, with the given extras. */
    public static Activity launcher(Intent extras) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (extras != null) {
            launch.putExtras(extras);
        }
        return launch(launch);
    }

    /** Types the account and password on the login page and taps login; waits for home or a message. */
    public static Activity signIn(final Activity login, String account, String password) throws Exception {
        type(login, R.id.login_input_user, account);
        type(login, R.id.login_input_password, password);
        login.findViewById(R.id.login_login).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(login).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null;
            }
        }, 15000);
        return login;
    }

    /** No stored sign-in: the app's statics and the database helper outlive one test's Application in a sandbox,
     *  so the verify is cleared through the provider (in whichever database the helper holds) and the statics reset. */
    public static void signedOut() {
        android.content.ContentValues none = new android.content.ContentValues();
        none.put("verify", "");
        RuntimeEnvironment.getApplication().getContentResolver()
                .update(android.net.Uri.parse("content://edugate.family/user"), none, null, null);
        EdugateApplication.reset();
    }

    /** A first start through the welcome pages to the login page, then signed in: the activity started next (home). */
    public static Intent signedIn(String account, String password) throws Exception {
        signedOut();
        Activity login = launcher(null);
        idle(6000);
        signIn(login, account, password);
        waitFor(new Callable<Boolean>() {   // a first sign-in in a new JVM can take longer than a refusal's toast
            public Boolean call() {
                return shadowOf(login).peekNextStartedActivity() != null;
            }
        }, 45000);
        Intent home = shadowOf(login).getNextStartedActivity();
        startServices();
        return home;
    }

    /** The services running in the app of this Application (a new one, a new test, starts with none), by class name. */
    private static final Map<String, Service> running = new HashMap<String, Service>();
    private static final Set<ServiceConnection> connected = new HashSet<ServiceConnection>();
    private static Application host;
    private static int startId;

    /** The running instance of the service, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends Service> T service(Class<T> c) {
        return RuntimeEnvironment.getApplication() == host ? (T) running.get(c.getName()) : null;
    }

    /**
     * Does what the system does with the services the app asked to start (Robolectric lists a bind as a start too):
     * the first request creates the service and hands its binder to the connections bound to it, every request goes
     * to the running instance's onStartCommand; a stopped service is destroyed, and a later start creates it anew.
     */
    @SuppressWarnings("unchecked")
    public static void startServices() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        if (app != host) {
            host = app;
            running.clear();
            connected.clear();
        }
        Intent i;
        while ((i = shadowOf(app).getNextStoppedService()) != null) {
            destroy(i.getComponent().getClassName());
        }
        for (String name : new ArrayList<String>(running.keySet())) {
            if (shadowOf(running.get(name)).isStoppedBySelf()) {
                destroy(name);
            }
        }
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            Service s = running.get(i.getComponent().getClassName());
            if (s == null) {
                s = Robolectric.buildService((Class<? extends Service>) Class.forName(i.getComponent().getClassName()), i).create().get();
                running.put(i.getComponent().getClassName(), s);
                IBinder binder = s.onBind(i);
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(i, i.getComponent(), binder);
                for (ServiceConnection c : shadowOf(app).getBoundServiceConnections()) {
                    if (connected.add(c)) {
                        c.onServiceConnected(i.getComponent(), binder);
                    }
                }
            }
            s.onStartCommand(i, 0, ++startId);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void destroy(String name) {
        Service s = running.remove(name);
        if (s != null) {
            connected.clear();   // its connections are unbound: a bind to the new instance gets the new binder
            s.onDestroy();
        }
    }

    /** Starts the activity an intent names, through its whole start-up. */
    @SuppressWarnings("unchecked")
    public static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(c, intent).create();
        if (controller.get().isFinishing()) {   // finished in onCreate: destroyed, never shown
            controller.destroy();
        } else {
            controller.start().postCreate(null).resume().visible().topActivityResumed(true);
        }
        Activity activity = controller.get();
        startServices();
        return activity;
    }

    /** The activity the given one started last (launched), or the same one if it started none. */
    public static Activity follow(Activity from) throws ClassNotFoundException {
        Intent next = null, i;
        while ((i = shadowOf(from).getNextStartedActivity()) != null) {
            next = i;
        }
        return next == null || next.getComponent() == null ? from : launch(next);
    }

    /** Runs the main looper for the given time, letting background answers come in. */
    public static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Runs the main looper until the condition holds or the time is up; returns the condition. */
    public static boolean waitFor(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
        }
        return condition.call();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The texts of the visible text views, one a line (an empty field shows its hint in brackets). */
    public static String texts(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            if (t.getText().length() > 0) {
                out.append(t.getText()).append('\n');
            } else if (t.getHint() != null && t.getHint().length() > 0) {
                out.append('[').append(t.getHint()).append("]\n");
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private static void show(Activity activity, String name) throws Exception {
        System.out.println("=== " + activity.getClass().getSimpleName() + " (" + name + ")");
        System.out.print(texts(activity));
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File(new File(System.getProperty("backend.dir", "target/backend")).getParentFile(), "start");
        dir.mkdirs();
        File png = new File(dir, name + ".png");
        FileOutputStream os = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        os.close();
        System.out.println("screenshot: " + png.getAbsolutePath());
    }
}
