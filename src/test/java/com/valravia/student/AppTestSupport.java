package com.valravia.student;

import android.os.Looper;

import com.valravia.student.application.AppContext;
import com.valravia.stub.BackendServer;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static org.robolectric.Shadows.shadowOf;

/** Test helpers: a fresh app start per test, and waiting for answers on the main looper. */
public final class AppTestSupport {

    /** A condition polled while the main looper runs. */
    public interface Cond {
        boolean ok() throws Exception;
    }

    private AppTestSupport() {
    }

    /**
     * Starts the app again as a new process would: the singletons kept in static fields by an
     * earlier test of this sandbox are dropped, then MyApplication.onCreate runs its setup and
     * the app context finishes its asynchronous initialisation.
     */
    public static AppContext restartApp() throws Exception {
        BackendServer.ensureStarted();
        // the requests of an earlier test end in its own state, before that state is dropped
        settle();
        for (Class<?> cls : appClasses()) {
            for (Field field : cls.getDeclaredFields()) {
                int m = field.getModifiers();
                // singletons, and receivers registered by the last process
                if (Modifier.isStatic(m) && !Modifier.isFinal(m) && (field.getType() == cls
                        || android.content.BroadcastReceiver.class.isAssignableFrom(field.getType()))) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // receivers of screens left by an earlier test must not hear this start
        Field broadcasts = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        RuntimeEnvironment.getApplication().onCreate();
        await(() -> AppContext.getInstance().initializeComplete);
        return AppContext.getInstance();
    }

    /** Starts the app and logs the seed user in through UserApi, as the logon screen does. */
    public static AppContext startLoggedIn() throws Exception {
        AppContext app = restartApp();
        app.commonSetting.setFirstStart(1);
        boolean[] logon = new boolean[1];
        android.content.IntentFilter filter = new android.content.IntentFilter("ACTION_LOGON");
        AppContext.getBroadcast().registerReceiver(AppContext.getBroadcast().getReceiver(
                (action, category, bundle) -> logon[0] = category == 1048580), filter);
        com.valravia.student.api.UserApi.loginAuth("13800000000", "123456", null, null);
        await(() -> logon[0]);
        return app;
    }

    /** Waits until the app's requests have been answered and their answers handled. */
    public static void settle() throws Exception {
        com.squareup.okhttp.Dispatcher requests = client().getDispatcher();
        await(() -> requests.getRunningCallCount() == 0);
        idle(100);
    }

    /** The HTTP client the app's requests go through. */
    public static com.squareup.okhttp.OkHttpClient client() throws Exception {
        Field client = com.common.lib.http.AbstractHttpApi.class.getDeclaredField("client");
        client.setAccessible(true);
        return (com.squareup.okhttp.OkHttpClient) client.get(com.valravia.student.common.ServiceApi.getInstance());
    }

    /** Runs the main looper until the condition holds, at most ten seconds. */
    public static void await(Cond cond) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (!cond.ok()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** Runs the main looper past the given delay. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static List<Class<?>> appClasses() throws Exception {
        // the folder the app's classes are loaded from (target/classes under Maven)
        Path root = Paths.get(AppTestSupport.class.getClassLoader()
                .getResource("com/valravia/student/application/AppContext.class").toURI())
                .getParent().getParent().getParent().getParent().getParent();
        try (Stream<Path> files = Files.walk(root)) {
            List<String> names = files.map(p -> root.relativize(p).toString())
                    .filter(n -> n.endsWith(".class") && (n.startsWith("com/valravia") || n.startsWith("com/common")
                            || n.startsWith("me/add1")) && !n.contains("/R$") && !n.endsWith("/R.class"))
                    .map(n -> n.substring(0, n.length() - 6).replace(File.separatorChar, '.'))
                    .collect(Collectors.toList());
            List<Class<?>> classes = new java.util.ArrayList<>();
            for (String name : names) {
                classes.add(Class.forName(name, false, AppTestSupport.class.getClassLoader()));
            }
            return classes;
        }
    }
}
