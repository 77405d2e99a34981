/*
 * Drives one scripted walkthrough on top of AppHost, where start and startApi bring up the app and
 * its API and the finally block's stop tears both down even when a step throws. Each screen is
 * reached by clicking a real view, and AppHost.follow then gives the activity that the previous
 * one launched, so the steps must run in this order and each depends on the one before. The shot
 * helper settles the main looper before drawing. Steps that depend on lists, network results or
 * workers wait on waitUntil or awaitWork instead.
 */
package com.norrovik.school;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.norrovik.school.ACTIVITIES.AC_SPLASH;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import res.R;

/**
 * Starts the app under Robolectric, from the launcher's AC_SPLASH into AC_MAIN and each screen it
 * offers, then a new token, a push and the notification's chat, as a phone would; a PNG of each
 * screen goes to target/screens. The API stand-in runs on $SCHOOL_API_DATA, or on an empty folder.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /**
     * Relative path, so the PNGs land under the directory the test runs from; run creates it
     * before the first shot.
     */
    private final File screens = new File("target/screens");

    @Test
    public void run() throws Exception {
        String data = System.getenv("SCHOOL_API_DATA");
        screens.mkdirs();
        AppHost.start(true);
        AppHost.startApi(data != null ? new File(data) : Files.createTempDirectory("school-api").toFile());
        try {
            AC_SPLASH splash = Robolectric.buildActivity(AC_SPLASH.class).setup().get();
            // The logo may become visible only after the first frames, so the first picture waits
            // for it rather than for a fixed time.
            AppHost.waitUntil(() -> splash.findViewById(R.id.img_logo).getVisibility() == View.VISIBLE);
            shot(splash, "01_splash");
            // Advances the main looper's clock by three seconds so the splash's delayed hand-off
            // runs; follow then picks up the activity it started.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            Activity main = AppHost.follow(splash);
            shot(main, "02_main");

            Activity branches = open(main, R.id.btn_branches, "03_branches");
            branches.findViewById(R.id.boys_branch).performClick();
            shot(AppHost.follow(branches), "04_boys_branch");
            // The boys screen stays open: this click is on the branches screen itself, and follow
            // again reads what branches started.
            branches.findViewById(R.id.girls_branch).performClick();
            shot(AppHost.follow(branches), "05_girls_branch");
            open(main, R.id.btn_vision, "06_vision");
            // The first visit queues APP_CONTENT_WORKER; the next one shows what it stored.
            open(main, R.id.btn_about, "07_about_first");
            System.out.println("APP_CONTENT_WORKER: " + AppHost.awaitWork("APP_CONTENT_WORKER_about"));
            open(main, R.id.btn_about, "08_about");
            open(main, R.id.btn_programs, "09_programs");
            // A null name skips the picture here, because the managers list is still loading and
            // shot only settles about 200 ms of looper time.
            Activity managers = open(main, R.id.btn_managers, null);
            AppHost.waitUntil(() -> managers.findViewById(R.id.progress_bar).getVisibility() != View.VISIBLE);
            shot(managers, "10_managers");

            Activity notes = open(main, R.id.btn_send_note, null);
            ((EditText) notes.findViewById(R.id.edt_user_name)).setText("ولي أمر");
            ((EditText) notes.findViewById(R.id.edt_message)).setText("ملاحظة من تشغيل التطبيق");
            shot(notes, "11_send_note");
            shadowOf(notes).clickMenuItem(R.id.action_send);
            // Sending either finishes the note screen or starts another one; only the second case
            // yields the 12_ok picture.
            AppHost.waitUntil(() -> notes.isFinishing() || shadowOf(notes).peekNextStartedActivity() != null);
            if (shadowOf(notes).peekNextStartedActivity() != null) shot(AppHost.follow(notes), "12_ok");

            // The token comes first so its worker has finished before the push is handled.
            AppHost.newToken();
            System.out.println("FCM_TOKEN_WORKER: " + AppHost.awaitWork("FCM_TOKEN_WORKER"));
            AppHost.push();
            System.out.println("ONLINE_NOTIFICATION_WORKER: " + AppHost.awaitWork("ONLINE_NOTIFICATION_WORKER"));
            List<Notification> shown = shadowOf(AppHost.app().getSystemService(NotificationManager.class)).getAllNotifications();
            System.out.println("notifications: " + shown.size() + (shown.isEmpty() ? "" : ", number " + shown.get(0).number));
            if (!shown.isEmpty()) {
                // Opens the intent saved in the notification's content intent, as tapping the
                // notification would.
                Activity chat = AppHost.open(shadowOf(shown.get(0).contentIntent).getSavedIntent());
                RecyclerView list = chat.findViewById(R.id.messages_list);
                AppHost.waitUntil(() -> list.getAdapter() != null);
                shot(chat, "13_chat");
                // With an empty API folder the chat may have no messages, and then the select and
                // delete steps are skipped.
                if (list.getAdapter().getItemCount() > 0) {
                    AppHost.waitUntil(() -> list.findViewHolderForAdapterPosition(0) != null);
                    // A long click selects the first message, which brings up the delete action.
                    list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
                    shot(chat, "14_chat_selected");
                    // The delete action sits in the window's bar rather than in the content view,
                    // so it is looked up from the decor view.
                    chat.getWindow().getDecorView().findViewById(R.id.action_delete).performClick();
                    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                    // Deletion lands asynchronously, so the wait is for the count to drop by one
                    // from the value read just after confirming.
                    int before = list.getAdapter().getItemCount();
                    AppHost.waitUntil(() -> list.getAdapter().getItemCount() == before - 1);
                    shot(chat, "15_chat_after_delete");
                }
            }
        } finally {
            AppHost.stop();
        }
    }

    /**
     * Clicks a button on main and returns the screen it launched; a null name leaves the picture
     * to the caller.
     */
    private Activity open(Activity main, int button, String name) throws Exception {
        main.findViewById(button).performClick();
        Activity screen = AppHost.follow(main);
        if (name != null) shot(screen, name);
        return screen;
    }

    /** Lets pending work (images, lists) land, then draws the window into a PNG. */
    private void shot(Activity activity, String name) throws Exception {
        // Ten rounds give 200 ms of looper time and about 300 ms of wall time, and the real sleeps
        // let background threads post their results before drawing.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(30);
        }
        View root = activity.getWindow().getDecorView();
        // The size comes from the laid-out decor view; a width or height of zero would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(screens, name + ".png"))) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen " + name + ": " + activity.getClass().getSimpleName());
    }
}
