/*
 * Stand-in for the game's native engine and its device: launches EmpireActivity as the host does
 * on a device set up as a phone has it (the app installed with a signing certificate, an Android
 * ID), and lets background work finish as the engine's frame loop would. Each launch is a new
 * process: NativeWrapper's static state and the kept engine calls start empty.
 */
package engine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.Settings;

import com.zalnero.copra.NativeWrapper;
import com.zalnero.empire.EmpireActivity;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public final class Engine {
    private static final PausedExecutorService background = new PausedExecutorService();
    private static Set<Thread> launchThreads = new HashSet<Thread>();
    /** The app's services that are running, by class name. */
    public static final Map<String, ServiceController<?>> running = new HashMap<String, ServiceController<?>>();
    private static int startId;
    private static ActivityController<EmpireActivity> controller;

    private Engine() {}

    public static ActivityController<EmpireActivity> launch() throws Exception {
        for (String name : new String[] {"activity", "clipboardManager"}) {
            Field f = NativeWrapper.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
        Field features = NativeWrapper.class.getDeclaredField("features");
        features.setAccessible(true);
        ((List<?>) features.get(null)).clear();
        ShadowNativeWrapper.calls.clear();
        running.clear();

        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[] {new Signature(Files.readAllBytes(Paths.get("stubs/engine/device-cert.der")))};
        byte[] id = new byte[8];
        new SecureRandom().nextBytes(id);
        String androidId = String.format(Locale.US, "%016x", new java.math.BigInteger(1, id));
        // A phone answers the old Settings.System key from the secure table.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        Settings.System.putString(app.getContentResolver(), Settings.System.ANDROID_ID, androidId);

        ShadowPausedAsyncTask.overrideExecutor(background);
        launchThreads = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
        controller = Robolectric.buildActivity(EmpireActivity.class).setup();
        settle();
        return controller;
    }

    /** The engine's call into Java, then a frame for what it started. */
    public static String call(String method, String param) throws Exception {
        String result = NativeWrapper.cppCallJava(method, param);
        settle();
        return result;
    }

    /** The screen that the app started returns its result. */
    public static void result(int requestCode, int resultCode, Intent data) throws Exception {
        shadowOf(controller.get()).callOnActivityResult(requestCode, resultCode, data);
        settle();
    }

    /**
     * Runs the app's background tasks, waits for the threads it started, and idles the loopers
     * until nothing is left to do.
     */
    public static void settle() throws Exception {
        for (int round = 0; round < 20; round++) {
            boolean busy = background.runAll() > 0;
            busy |= runServices();
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (!launchThreads.contains(t) && t != Thread.currentThread() && !t.isDaemon() && !(t instanceof HandlerThread) && t.isAlive()) {
                    t.join(5000);
                    busy = true;
                    launchThreads.add(t);
                }
            }
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                ShadowLooper shadow = shadowOf(looper);
                if (!shadow.isIdle()) {
                    shadow.idle();
                    busy = true;
                }
            }
            if (!busy) {
                return;
            }
        }
    }

    /** Runs each service that the app started, as the system would, and stops those it stopped. */
    private static boolean runServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        boolean ran = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            print("startService " + intent);
            startService(intent);
            ran = true;
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            print("stopService " + intent);
            ServiceController<?> controller = running.remove(intent.getComponent().getClassName());
            if (controller != null) {
                controller.destroy();
            }
            ran = true;
        }
        return ran;
    }

    /** Delivers an intent to a service of the app, creating the service first if it is not running. */
    @SuppressWarnings("unchecked")
    public static void startService(Intent intent) throws Exception {
        String name = intent.getComponent().getClassName();
        ServiceController<?> controller = running.get(name);
        if (controller == null) {
            controller = Robolectric.buildService((Class<Service>) Class.forName(name), intent).create();
            running.put(name, controller);
        }
        controller.withIntent(intent).startCommand(0, ++startId);
    }

    static void print(String line) {
        if (ShadowNativeWrapper.echo) {
            System.out.println(line);
        }
    }
}
