/*
 * Gives Robolectric tests what a device would give the app: WorkManager start-up through the
 * androidx.startup provider, a connected network, and the messaging service callbacks. It also
 * runs a PHP built-in server as the school's API, on the port taken from R.string.base_url. start
 * must run before anything touches WorkManager. stop must run after every test, because
 * WorkManager, Room, Volley and androidx.startup keep static singletons tied to the previous
 * test's Application. The api field is the only state shared across calls: startApi sets it and
 * stopApi clears it, while waitUntil is the polling loop every other wait builds on.
 */
package com.norrovik.school;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.constraints.trackers.Trackers;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.norrovik.school.DB_ROOM.App_DB;
import com.norrovik.school.SERVICES.FCM_Service;

import java.io.File;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import network.VolleySingleton;
import res.R;

/**
 * What the phone does for the app and Robolectric does not: WorkManager's start-up provider, a
 * connected network, the messaging SDK's calls into FCM_Service, and the school's API (the PHP
 * stand-in in stubs/api, on the port of R.string.base_url, with a data folder of its own).
 */
public class AppHost {
    /**
     * The running server process, or null when none is running.
     */
    private static Process api;

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the app's WorkManager; with online, a validated Wi-Fi network is reported first. */
    public static void start(boolean online) {
        if (online) {
            // Both the legacy NetworkInfo and NetworkCapabilities are set, so connectivity checks
            // through either API see a validated Wi-Fi connection carrying internet.
            ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
            shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        }
        // Runs the androidx.startup provider under the app's authority, which initialises
        // WorkManager as the manifest would on a device; it comes after the network setup so
        // WorkManager starts on an already connected device.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.norrovik.school.androidx-startup");
    }

    /** Static singletons outlive each test's Application: WorkManager, Room, Volley and the API go. */
    public static void stop() throws Exception {
        stopApi();
        WorkManagerImpl workManager = WorkManagerImpl.getInstance(app());
        // Awaited, so no work is still queued when the executors are shut down and the database is
        // closed.
        workManager.cancelAllWork().getResult().get();
        ((ExecutorService) workManager.getConfiguration().getExecutor()).shutdownNow();
        ((ExecutorService) workManager.getConfiguration().getTaskExecutor()).shutdownNow();
        workManager.getWorkDatabase().close();
        // These private field names must match the library's own; if one is renamed,
        // getDeclaredField throws NoSuchFieldException and teardown fails.
        clearStatic(WorkManagerImpl.class, "sDefaultInstance");
        clearStatic(WorkManagerImpl.class, "sDelegatedInstance");
        clearStatic(AppInitializer.class, "sInstance");
        // Resetting the shared trackers makes the next WorkManager build new ones on the next
        // Application.
        Trackers.setInstance(null);
        App_DB.getInstance(app()).close();
        // The database is closed before its static is cleared, so the next getInstance builds a
        // fresh database instead of reusing a closed one.
        clearStatic(App_DB.class, "instance");
        clearStatic(VolleySingleton.class, "instance");
    }

    /**
     * Works only on static fields: Field.set ignores the null target for statics, but throws for
     * an instance field.
     */
    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Starts the API stand-in on the data folder, and waits until it answers. */
    public static void startApi(File data) throws Exception {
        // The port is read from the app's base URL, so the server listens where the app sends
        // requests; a URL with port 8080 yields 8080, and one with no explicit port yields -1.
        int port = Uri.parse(app().getString(R.string.base_url)).getPort();
        // Paths are relative to the working directory, so tests must run from the project root
        // where stubs/api and target exist; each start overwrites target/api.log.
        ProcessBuilder builder = new ProcessBuilder("php", "-S", "127.0.0.1:" + port, "-t", "stubs/api")
                .redirectErrorStream(true).redirectOutput(new File("target/api.log"));
        // The server scripts read their data folder from this variable, so each test's temporary
        // folder keeps its files apart.
        builder.environment().put("SCHOOL_API_DATA", data.getAbsolutePath());
        api = builder.start();
        // Polls with a TCP connect every 50 ms for up to 10 s; the first successful connect means
        // PHP is listening, and after the deadline the last connect exception is thrown.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                return;
            } catch (Exception e) {
                if (System.currentTimeMillis() > end) throw e;
                Thread.sleep(50);
            }
        }
    }

    public static void stopApi() throws Exception {
        if (api != null) {
            // Waiting for the process to exit frees the port before the next test starts a server;
            // setting the field to null makes repeated calls no-ops.
            api.destroy();
            api.waitFor();
            api = null;
        }
    }

    public static void write(File data, String name, String json) throws Exception {
        // Overwrites any existing file, and encodes it as UTF-8 so non-ASCII text reaches the
        // server unchanged.
        Files.write(data.toPath().resolve(name), json.getBytes(StandardCharsets.UTF_8));
    }

    public static String read(File data, String name) throws Exception {
        Path file = data.toPath().resolve(name);
        // A missing file reads as an empty string, which tests use to assert that nothing was
        // posted.
        return Files.exists(file) ? new String(Files.readAllBytes(file), StandardCharsets.UTF_8) : "";
    }

    /** Runs the main looper, as a phone would, until the condition holds (30 s at most). */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // The deadline is in wall-clock time and the condition is checked before any idling, so a
        // condition that already holds returns at once.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Advances the looper by 20 ms of virtual time and then sleeps 20 ms of real time, so
            // main-thread callbacks run and background threads such as Volley's and WorkManager's
            // can progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** Waits until the work of that unique name has finished, and gives the newest one's state. */
    public static WorkInfo.State awaitWork(String uniqueName) throws Exception {
        // A one-element array, because the lambda cannot assign a local variable.
        WorkInfo.State[] state = new WorkInfo.State[1];
        waitUntil(() -> {
            try {
                List<WorkInfo> infos = WorkManager.getInstance(app()).getWorkInfosForUniqueWork(uniqueName).get();
                // Records the newest entry's state on every pass; an empty list keeps waiting, so
                // a name that is never enqueued ends in the 30 s timeout.
                state[0] = infos.isEmpty() ? null : infos.get(infos.size() - 1).getState();
                return !infos.isEmpty() && infos.stream().allMatch(info -> info.getState().isFinished());
            } catch (Exception e) {
                // BooleanSupplier cannot throw checked exceptions, so query failures are wrapped.
                throw new RuntimeException(e);
            }
        });
        return state[0];
    }

    /** Runs a database call off the main thread, where Room allows it. */
    public static <T> T inBackground(Callable<T> call) throws Exception {
        // A new thread per call; get blocks the caller and rethrows the callable's failure wrapped
        // in an ExecutionException.
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        return task.get();
    }

    /** The messaging SDK hands the app its token. */
    public static void newToken() {
        // Builds FCM_Service through Robolectric's service lifecycle and hands it the SDK's
        // current token, as a real token refresh would.
        Robolectric.setupService(FCM_Service.class).onNewToken(FirebaseMessaging.getInstance().getToken().getResult());
    }

    /** The messaging SDK hands the app a push. */
    public static void push() {
        // The push carries an empty bundle, so the service's reaction cannot depend on any
        // payload.
        Robolectric.setupService(FCM_Service.class).onMessageReceived(new RemoteMessage(new Bundle()));
    }

    /** Opens the screen that the activity started last, as the system would. */
    public static <T extends Activity> T follow(Activity from) throws Exception {
        // Consumes the intent, so a later follow gets the next started activity; if nothing was
        // started the intent is null and open fails.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return open(intent);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws Exception {
        // The class comes from the component name, so only explicit intents work; a wrong T
        // surfaces as a ClassCastException at the caller.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
