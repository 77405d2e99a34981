/*
 * Drives the managers list, the note form and the content page against the local PHP API server
 * that AppHost launches on each test's data folder. It checks both what the screen shows and what
 * the server's files or SharedPreferences end up holding. Each test writes the JSON the server
 * will serve, starts the server, and builds an activity through Robolectric. It then pumps the
 * main looper with AppHost.waitUntil until the asynchronous result has landed. A test that needs a
 * failing server simply never calls startApi, because OnlineTest only reports the network as
 * connected.
 */
package com.norrovik.school;

import static com.norrovik.school.AppHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkInfo;

import com.google.firebase.messaging.FirebaseMessaging;
import com.norrovik.school.ACTIVITIES.AC_CONTENT;
import com.norrovik.school.ACTIVITIES.AC_MAIN;
import com.norrovik.school.ACTIVITIES.AC_OK;
import com.norrovik.school.ACTIVITIES.AC_SCHOOL_MANAGERS;
import com.norrovik.school.ACTIVITIES.AC_SEND_NOTES;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import res.R;

/** Managers, notes and content, through the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ApiJobsTest extends OnlineTest {
    /**
     * Searches from the window's decor view rather than the content layout, so toolbar titles and
     * snackbar text inside the window count as well.
     */
    private static boolean shows(Activity activity, String text) {
        return contains(activity.getWindow().getDecorView(), text);
    }

    /**
     * Depth-first walk that matches only exact, whole-text equality, so a substring or differently
     * trimmed text does not count; TextView subclasses such as EditText and Button match too.
     */
    private static boolean contains(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (contains(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void managersShowTheCacheFirstThenTheServersListReplacesListAndCache() throws Exception {
        // Seeds the cache key with one row in the same JSON shape the activity later writes back,
        // so the first screen has something to show before any network result.
        preferences.edit().putString("REF_SCHOOL_MANAGERS", "[{\"ID\":\"1\",\"TITLE\":\"قديم\",\"DESC\":\"\",\"IMG\":\"\"}]").apply();
        // Without the server the cached rows stay, with a snackbar instead of the retry view.
        AC_SCHOOL_MANAGERS offline = Robolectric.buildActivity(AC_SCHOOL_MANAGERS.class).setup().get();
        // No server is running yet, so the request is refused; waiting for the offline message
        // proves the load attempt failed before the cached row is checked.
        AppHost.waitUntil(() -> shows(offline, "جهازك غير متصل بشبكة الانترنت"));
        assertTrue(shows(offline, "قديم"));
        assertEquals(View.GONE, offline.findViewById(R.id.retry_view).getVisibility());

        // ID 3 is deliberately second, so reading index 1 of the cache below proves the whole
        // server list was stored in order.
        AppHost.write(data, "managers.json", "[{\"ID\":\"2\",\"TITLE\":\"المدير\",\"DESC\":\"أ. سالم\",\"IMG\":\"\"},"
                + "{\"ID\":\"3\",\"TITLE\":\"الوكيل\",\"DESC\":\"أ. ماجد\",\"IMG\":\"\"}]");
        AppHost.startApi(data);
        AC_SCHOOL_MANAGERS managers = Robolectric.buildActivity(AC_SCHOOL_MANAGERS.class).setup().get();
        RecyclerView list = managers.findViewById(R.id.recycler_view);
        // The count alone can be reached before the rows are bound, so the rendered title is
        // waited for as well.
        AppHost.waitUntil(() -> list.getAdapter().getItemCount() == 2 && shows(managers, "الوكيل"));
        assertTrue(shows(managers, "المدير"));
        // The old cached title must be gone, which shows the server list replaces the cache rather
        // than merging with it.
        assertFalse(shows(managers, "قديم"));
        assertEquals("3", new JSONArray(preferences.getString("REF_SCHOOL_MANAGERS", "")).getJSONObject(1).getString("ID"));
        assertEquals(View.GONE, managers.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void managersEmptyListShowsTheEmptyView() throws Exception {
        AppHost.write(data, "managers.json", "[]");
        AppHost.startApi(data);
        AC_SCHOOL_MANAGERS managers = Robolectric.buildActivity(AC_SCHOOL_MANAGERS.class).setup().get();
        // An empty array from the server is not treated as a failure: the empty view shows and the
        // progress bar is hidden.
        AppHost.waitUntil(() -> managers.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, managers.findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void managersWithoutServerShowRetryAndATapLoadsAgain() throws Exception {
        // The server is not started, so the first load fails and the retry view appears.
        AC_SCHOOL_MANAGERS managers = Robolectric.buildActivity(AC_SCHOOL_MANAGERS.class).setup().get();
        View retry = managers.findViewById(R.id.retry_view);
        AppHost.waitUntil(() -> retry.getVisibility() == View.VISIBLE);
        AppHost.write(data, "managers.json", "[{\"ID\":\"2\",\"TITLE\":\"المدير\",\"DESC\":\"\",\"IMG\":\"\"}]");
        // The server comes up only after the retry view is visible, so the tap is what triggers
        // the second, successful load.
        AppHost.startApi(data);
        retry.performClick();
        RecyclerView list = managers.findViewById(R.id.recycler_view);
        AppHost.waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, retry.getVisibility());
    }

    @Test
    public void noteNeedsANameAndThenAText() throws Exception {
        AppHost.startApi(data);
        AC_SEND_NOTES notes = Robolectric.buildActivity(AC_SEND_NOTES.class).setup().get();
        // Both fields are empty here; the name error appearing first shows the name is validated
        // before the text.
        shadowOf(notes).clickMenuItem(R.id.action_send);
        AppHost.waitUntil(() -> shows(notes, "يجب إدخال اسم المرسل"));
        ((EditText) notes.findViewById(R.id.edt_user_name)).setText("سارة");
        shadowOf(notes).clickMenuItem(R.id.action_send);
        AppHost.waitUntil(() -> shows(notes, "يجب إدخال النص"));
        // read gives an empty string for a missing file, so this proves no note reached the
        // server.
        assertEquals("", AppHost.read(data, "feedback.json"));
    }

    /** Fills the form with a name and the text, and sends it to the API stand-in. */
    private AC_SEND_NOTES sendNote(String text) throws Exception {
        AppHost.startApi(data);
        AC_SEND_NOTES notes = Robolectric.buildActivity(AC_SEND_NOTES.class).setup().get();
        ((EditText) notes.findViewById(R.id.edt_user_name)).setText("سارة");
        ((EditText) notes.findViewById(R.id.edt_message)).setText(text);
        shadowOf(notes).clickMenuItem(R.id.action_send);
        return notes;
    }

    @Test
    public void noteReachesTheServerWithTheTokenAndOpensOk() throws Exception {
        AC_SEND_NOTES notes = sendNote("شكرا للمعلمين");
        // A started activity marks the end of the round trip, after the server has written
        // feedback.json.
        AppHost.waitUntil(() -> shadowOf(notes).peekNextStartedActivity() != null);
        JSONObject note = new JSONArray(AppHost.read(data, "feedback.json")).getJSONObject(0);
        assertEquals("شكرا للمعلمين", note.getString("message"));
        assertEquals("سارة", note.getString("user_name"));
        // The form attaches the messaging SDK's current token as token_id.
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), note.getString("token_id"));
        assertTrue(notes.isFinishing());
        // follow consumes the started intent and opens it, giving the confirmation screen.
        AC_OK ok = AppHost.follow(notes);
        assertEquals("تمت عملية الإرسال بنجاح", ((TextView) ok.findViewById(R.id.ok_message)).getText().toString());
    }

    @Test
    public void aRefusedNoteShowsTheServersMessage() throws Exception {
        // The text is only spaces; the expected toast carries the server's refusal message, so the
        // form forwarded it instead of rejecting it locally.
        AC_SEND_NOTES notes = sendNote("   ");
        AppHost.waitUntil(() -> "يجب إدخال نص الملاحظة".equals(ShadowToast.getTextOfLatestToast()));
        // On refusal the form stays open so the user can edit and resend.
        assertFalse(notes.isFinishing());
    }

    @Test
    public void contentPageQueuesTheWorkerAndMainThenPassesTheStoredText() throws Exception {
        // Markup is stored as the server sends it; the page later shows it with the tags stripped.
        AppHost.write(data, "content.json", "{\"about\":\"<b>مدرستنا</b> منذ 1990\"}");
        AppHost.startApi(data);
        AC_MAIN main = Robolectric.buildActivity(AC_MAIN.class).setup().get();
        main.findViewById(R.id.btn_about).performClick();
        AC_CONTENT first = AppHost.follow(main);
        // On the first visit nothing is stored under "about", so the text view stays hidden while
        // the worker fetches.
        assertEquals(View.GONE, first.findViewById(R.id.content_text).getVisibility());
        // The unique work name is a fixed prefix plus the content code.
        assertEquals(WorkInfo.State.SUCCEEDED, AppHost.awaitWork("APP_CONTENT_WORKER_about"));
        // The raw HTML is stored under a preference key equal to the content code.
        assertEquals("<b>مدرستنا</b> منذ 1990", preferences.getString("about", null));

        // On the second visit main has the stored text, so the page renders it as plain text with
        // the tags removed.
        main.findViewById(R.id.btn_about).performClick();
        AC_CONTENT about = AppHost.follow(main);
        assertEquals("عن المدرسة", about.getSupportActionBar().getTitle());
        assertEquals("مدرستنا منذ 1990", ((TextView) about.findViewById(R.id.content_text)).getText().toString());
    }

    @Test
    public void anUnknownContentCodeStoresNothing() throws Exception {
        AppHost.startApi(data);
        // Opens the content page directly with a code the server does not know.
        AppHost.open(new Intent(app(), AC_CONTENT.class).putExtra("content_code", "unknown"));
        assertEquals(WorkInfo.State.FAILED, AppHost.awaitWork("APP_CONTENT_WORKER_unknown"));
        // A failed fetch writes no key at all, not even an empty one.
        assertFalse(preferences.contains("unknown"));
    }
}
