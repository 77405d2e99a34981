/*
 * Exercises the screens that work without the API: the splash, the main menu's navigation, the
 * branch details, a program page and the vision page. Each test starts WorkManager with no network
 * and no PHP server. It builds activities through Robolectric, inspects the intents they start
 * through the shadow activity, and opens those intents with AppHost.follow or open as the system
 * would. The main looper is advanced explicitly where a screen waits on a delay, as the splash
 * does.
 */
package com.norrovik.school;

import static com.norrovik.school.AppHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.norrovik.school.ACTIVITIES.AC_BRAN_MAIN;
import com.norrovik.school.ACTIVITIES.AC_CONTENT;
import com.norrovik.school.ACTIVITIES.AC_CONTENT_RR;
import com.norrovik.school.ACTIVITIES.AC_MAIN;
import com.norrovik.school.ACTIVITIES.AC_SCHOOL_MANAGERS;
import com.norrovik.school.ACTIVITIES.AC_SCHOOL_PROGRAM;
import com.norrovik.school.ACTIVITIES.AC_SCHOOL_PROGRAMS;
import com.norrovik.school.ACTIVITIES.AC_SEND_NOTES;
import com.norrovik.school.ACTIVITIES.AC_SPLASH;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import res.R;

/** The screens that need no network. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void setUp() {
        // Offline: the queued pull waits for a network, so a second start meets it still pending.
        AppHost.start(false);
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stop();
    }

    @Test
    public void splashOpensMainAndQueuesThePullOnceHoweverOftenItStarts() throws Exception {
        // The splash is started twice to show that repeated starts leave a single queued pull.
        for (int start = 0; start < 2; start++) {
            AC_SPLASH splash = Robolectric.buildActivity(AC_SPLASH.class).setup().get();
            View logo = splash.findViewById(R.id.img_logo);
            AppHost.waitUntil(() -> logo.getVisibility() == View.VISIBLE);
            assertFalse(splash.isFinishing());
            // Three seconds of virtual time carry the splash past its delay, after which it
            // finishes and starts main.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertTrue(splash.isFinishing());
            assertEquals(AC_MAIN.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        }
        List<WorkInfo> work = WorkManager.getInstance(app()).getWorkInfosForUniqueWork("ONLINE_NOTIFICATION_WORKER").get();
        // A single entry, still enqueued because no network satisfies it, shows that the second
        // start added no new work.
        assertEquals(1, work.size());
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());
        // Colour defaults: five hex digits get their leading zero back.
        assertEquals("#0d47a1", FirebaseRemoteConfig.getInstance().getString("RC_ColorPrimaryDark"));
        assertEquals("#ffffff", FirebaseRemoteConfig.getInstance().getString("RC_TB_MenuIconColor"));
    }

    @Test
    public void eachMainButtonOpensItsScreen() throws Exception {
        AC_MAIN main = Robolectric.buildActivity(AC_MAIN.class).setup().get();
        // Parallel arrays matched by index, so a new button needs an entry in all three.
        int[] buttons = {R.id.btn_branches, R.id.btn_vision, R.id.btn_about, R.id.btn_programs, R.id.btn_managers, R.id.btn_send_note};
        Class<?>[] screens = {AC_BRAN_MAIN.class, AC_CONTENT_RR.class, AC_CONTENT.class, AC_SCHOOL_PROGRAMS.class,
                AC_SCHOOL_MANAGERS.class, AC_SEND_NOTES.class};
        String[] titles = {"فروعنا", "الرؤية والرسالة والأهداف", "عن المدرسة", "البرامج التعليمية للمدرسة",
                "الطاقم الاداري للمدرسة", "مراسلة إدارة التطبيق"};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            // peek leaves the intent in place for follow to consume.
            Intent intent = shadowOf(main).peekNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            if (buttons[i] == R.id.btn_about) {
                assertEquals("about", intent.getStringExtra("content_code"));
                assertEquals("عن المدرسة", intent.getStringExtra("ac_title"));
                // Offline nothing is stored for "about", so main passes the code and title but no
                // content extra.
                assertFalse(intent.hasExtra("content"));
            }
            AppCompatActivity screen = AppHost.follow(main);
            assertEquals(titles[i], screen.getSupportActionBar().getTitle());
        }
    }

    @Test
    public void eachBranchOpensItsOwnDetail() throws Exception {
        AC_BRAN_MAIN branches = Robolectric.buildActivity(AC_BRAN_MAIN.class).setup().get();
        branches.findViewById(R.id.boys_branch).performClick();
        AppCompatActivity boys = AppHost.follow(branches);
        // The expected title includes a trailing space and must match exactly.
        assertEquals("فرع البنين ", boys.getSupportActionBar().getTitle());
        assertEquals(app().getString(R.string.branch_address), ((TextView) boys.findViewById(R.id.address_text)).getText().toString());
        // No app resolves the maps intent yet, so the map button stays hidden.
        assertEquals(View.GONE, boys.findViewById(R.id.map_button).getVisibility());

        // With a maps app installed the map button shows, and a tap opens the school's location.
        ResolveInfo maps = new ResolveInfo();
        maps.activityInfo = new ActivityInfo();
        maps.activityInfo.packageName = "com.google.android.apps.maps";
        maps.activityInfo.name = "Maps";
        // The check happens when the detail screen is created, so the resolve info is registered
        // before the girls branch is opened.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW).setPackage("com.google.android.apps.maps"), maps);
        branches.findViewById(R.id.girls_branch).performClick();
        AppCompatActivity girls = AppHost.follow(branches);
        assertEquals("فرع البنات ", girls.getSupportActionBar().getTitle());
        assertEquals(app().getString(R.string.girls_branch_address), ((TextView) girls.findViewById(R.id.address_text)).getText().toString());
        View mapButton = girls.findViewById(R.id.map_button);
        assertEquals(View.VISIBLE, mapButton.getVisibility());
        mapButton.performClick();
        // The tap starts an intent whose data is the location URI from resources.
        assertEquals(Uri.parse(app().getString(R.string.map_location_uri)), shadowOf(girls).getNextStartedActivity().getData());
    }

    @Test
    public void programPageShowsOnlyTheTextsItIsGiven() throws Exception {
        // Four of the six texts are empty strings, and the page is expected to hide those.
        Intent intent = new Intent(app(), AC_SCHOOL_PROGRAM.class).putExtra("p_id", 1).putExtra("p_res_id", R.drawable.logo)
                .putExtra("p_title", "برنامج القرآن").putExtra("p_T11", "الحفظ").putExtra("p_T12", "")
                .putExtra("p_T21", "").putExtra("p_T22", "التجويد").putExtra("p_T31", "").putExtra("p_T32", "");
        AppCompatActivity program = AppHost.open(intent);
        assertEquals("برنامج القرآن", program.getSupportActionBar().getTitle());
        int[] texts = {R.id.txt_t11, R.id.txt_t12, R.id.txt_t21, R.id.txt_t22, R.id.txt_t31, R.id.txt_t32};
        String[] shown = {"الحفظ", null, null, "التجويد", null, null};
        for (int i = 0; i < texts.length; i++) {
            TextView text = program.findViewById(texts[i]);
            // An empty text leaves its view GONE; a non-empty one is VISIBLE and shows exactly the
            // given string.
            assertEquals(shown[i] == null ? View.GONE : View.VISIBLE, text.getVisibility());
            if (shown[i] != null) assertEquals(shown[i], text.getText().toString());
        }
    }

    @Test
    public void visionPageShowsItsThreeTexts() {
        // Needs no extras: all three texts come from string resources.
        AC_CONTENT_RR page = Robolectric.buildActivity(AC_CONTENT_RR.class).setup().get();
        assertEquals(app().getString(R.string.vision), ((TextView) page.findViewById(R.id.vision_text)).getText().toString());
        assertEquals(app().getString(R.string.mission), ((TextView) page.findViewById(R.id.mission_text)).getText().toString());
        assertEquals(app().getString(R.string.goals), ((TextView) page.findViewById(R.id.goals_text)).getText().toString());
    }
}
