/*
 * Shows one conversation of stored messages or notifications and lets the user select and delete
 * them. onCreate reads the intent extras, picks a DAO query by sender or by student, and observes
 * it. Every emission flows through updateMessages or updateStudentMessages, which build the
 * adapter on the first one and refresh it afterwards. Long-clicking an item starts an action mode
 * whose delete item opens a confirm dialog; confirming copies the selected entities into
 * selectedItems, deletes them on chatThread, then finishes the action mode on the UI thread.
 * IS_CHAT_STARTED in preferences is true between onResume and onPause.
 */
package com.norrovik.school.ACTIVITIES;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norrovik.school.DB_ROOM.App_DB;

import java.util.ArrayList;
import java.util.List;

import adapters.MessageAdapter;
import res.R;
import core.Fmessaging;
import helpers.ListDividerDecoration;
import database.MessageDao;
import database.MessageEntity;
import utils.ViewUtils;

public class AC_CHAT extends BaseActivity {
    private RecyclerView recyclerView;
    private MessageAdapter adapter;
    private LinearLayoutManager layoutManager;
    private ActionModeCallback actionModeCallback = new ActionModeCallback();
    private ActionMode actionMode;
    private AlertDialog.Builder dialogBuilder;
    /**
     * Created in the NEW state so the first confirmed deletion can start it directly.
     */
    Thread chatThread = new Thread(() -> deleteSelected());
    /**
     * Snapshot of the entities to delete, filled on the UI thread before chatThread starts and
     * read by deleteSelected.
     */
    private List<MessageEntity> selectedItems;
    /**
     * Set when the screen shows one student's messages, and passed to the adapter.
     */
    private Boolean isStuChat =false;


    @Override
    protected int getLayoutResource() {
        return R.layout.activity_chat;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Type 1, the default, means notifications; any other value means messages, which changes
        // the confirm text and the empty text.
        byte messageType = getIntent().getByteExtra("message_type", (byte) 1);
        String senderId = getIntent().getStringExtra("sender_id");
        String messageSenderName = getIntent().getStringExtra("sender_name");
        long studentId = getIntent().getLongExtra("stu_id", 0);
        String stuName = getIntent().getStringExtra("stu_name");
        // The sender name becomes the screen title and is set before super.onCreate.
        activityTitle=messageSenderName;
        super.onCreate(savedInstanceState);
        preferences.edit().putString("CHAT_SENDER_ID", senderId).apply();
        if (stuName != null) {
            getSupportActionBar().setSubtitle(stuName);
        }
        dialogBuilder = new AlertDialog.Builder(this);
        if (messageType == 1) {
            dialogBuilder.setMessage("هل تريد بالتأكيد حذف الإشعارات المحددة ؟");
            ((TextView) findViewById(R.id.empty_text)).setText("لا توجد إشعارات");
        } else {
            dialogBuilder.setMessage("هل تريد بالتأكيد حذف الرسائل المحددة ؟");
            ((TextView) findViewById(R.id.empty_text)).setText("لا توجد رسائل");

        }

        // Yes runs onConfirmDelete; the null listener on No only dismisses the dialog.
        dialogBuilder.setPositiveButton("نعم", (dialog, which) -> onConfirmDelete(dialog, which));
        dialogBuilder.setNegativeButton("لا", null);

       try{ recyclerView = findViewById(R.id.messages_list);
        layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        String parentId = preferences.getString("REF_USER_ID", "-1");
        MessageDao messageDao = App_DB.getInstance(getApplicationContext()).messageDao();
        // A student id of 0, also the default when the extra is absent, filters the chat by
        // sender; any other id filters by student.
        if (studentId == 0) {
            messageDao.getMessagesBySender(parentId, messageType, senderId).observe(this, messages -> updateMessages(messages));
        } else {
            isStuChat=true;
            messageDao.getMessagesByStudent(parentId, messageType, studentId).observe(this, messages -> updateStudentMessages(messages));
        }
        Fmessaging.clearNotifications(getApplicationContext());
    }
        catch(Exception e){Toast.makeText(getBaseContext(),e.getMessage(),Toast.LENGTH_LONG).show();}
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared when the screen leaves the foreground and set again in onResume.
        preferences.edit().putBoolean("IS_CHAT_STARTED", false).apply();
    }

    @Override
    protected void onResume() {
        super.onResume();
        preferences.edit().putBoolean("IS_CHAT_STARTED", true).apply();
    }

    private void setupAdapter(List<MessageEntity> messages) {
        adapter = new MessageAdapter(messages,this,isStuChat);
        // Five dp converted to pixels for the divider spacing.
        int dp5 =ViewUtils.dpToPx(this,5);

        // Runs once, since setupAdapter is only called while adapter is null; calling it on each
        // update would add another decoration every time.
        recyclerView.addItemDecoration(new ListDividerDecoration(dp5, dp5));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new MessageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // A plain click changes the selection only while something is already selected; a
                // long click always does, and so starts the selection.
                if (adapter.getSelectedItemCount() > 0) {
                    toggleSelection(position);
                }
            }

            @Override
            public void onItemLongClick(View v, int position) {
                toggleSelection(position);
            }
        });
    }

    // Scrolls to the message after the last seen one, or to the last seen one if it is the newest
    private void scrollToLatest(List<MessageEntity> messages) {
        int teacherLastSeenIndex = -1;
        // Scans from the newest end so the first 'y' found is the latest seen message.
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (messages.get(i).seenStatus == 'y') {
                teacherLastSeenIndex = i;
                break;
            }
        }
        // Example: with 5 messages and the last 'y' at index 2, this scrolls to 3. With the last
        // 'y' at index 4, it stays at 4. With no 'y', the index stays -1 and the target is 0.
        if (teacherLastSeenIndex + 1 == messages.size()) {
            layoutManager.scrollToPosition(teacherLastSeenIndex);
        } else {
            layoutManager.scrollToPosition(teacherLastSeenIndex + 1);
        }

    }

    private void updateMessages(List<MessageEntity> messages) {
        // Only the first emission builds the adapter and scrolls; later emissions keep the scroll
        // position and just swap the list.
        if (adapter == null) {
            setupAdapter(messages);
            scrollToLatest(messages);
        } else {
            adapter.setMessages(messages);
            adapter.notifyDataSetChanged();
        }
        // Checked after every emission, so the empty view appears again once all messages are
        // deleted.
        if (adapter.getItemCount() == 0) {
            findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.empty_view).setVisibility(View.GONE);
        }
    }

    /**
     * Same steps as updateMessages, used for the per-student query.
     */
    private void updateStudentMessages(List<MessageEntity> messages) {
        if (adapter == null) {
            setupAdapter(messages);
            scrollToLatest(messages);
        } else {
            adapter.setMessages(messages);
            adapter.notifyDataSetChanged();
        }
        if (adapter.getItemCount() == 0) {
            findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.empty_view).setVisibility(View.GONE);
        }
    }


    private void toggleSelection(int position) {

        // The first selected item starts the action mode; later toggles reuse it until it is
        // finished.
        if (actionMode == null) {
            actionMode = startSupportActionMode(actionModeCallback);
        }
        Drawable drawable = ((AppCompatImageView) findViewById(androidx.appcompat.R.id.action_mode_close_button)).getDrawable();
        if (drawable != null) {
            // mutate gives this drawable its own state, so the color filter does not reach other
            // users of the same drawable resource.
            drawable.mutate();
            drawable.setColorFilter(getResources().getColor(R.color.action_mode_icon),
                    PorterDuff.Mode.SRC_ATOP);

        }

        updateSelectionCount(position);
    }

    private void onDeleteDone() {
        // Finishing the mode runs onDestroyActionMode, which clears the adapter selection.
        if (actionMode != null) actionMode.finish();
        Toast.makeText(this, "تمت عملية الحذف بنجاح", Toast.LENGTH_LONG).show();
    }

    /**
     * Runs on chatThread, off the UI thread. It deletes the messages that onConfirmDelete took
     * from the selection, so a selection cleared meanwhile, as back does, changes nothing.
     */
    private void deleteSelected() {
        MessageDao messageDao =App_DB.getInstance(getApplicationContext()).messageDao();
        for (int i = selectedItems.size() - 1; i >= 0; i--) {
            messageDao.delete(selectedItems.get(i));

        }

        // The toast and the action mode must be touched on the UI thread, hence runOnUiThread.
        runOnUiThread(() -> onDeleteDone());
    }
    private void onConfirmDelete(DialogInterface dialog, int which) {
        // A thread can only be started once, so later deletions need a fresh one
        if (chatThread.getState() != Thread.State.NEW) {
            chatThread = new Thread(() -> deleteSelected());
        }
        // Entities, not positions, are copied here, so the thread deletes what was selected even
        // if the list changes while it runs.
        selectedItems = new ArrayList<>();
        for (int position : adapter.getSelectedItems()) selectedItems.add(adapter.getItem(position));
        chatThread.start();

    }



    private void updateSelectionCount(int position) {
        adapter.toggleSelection(position);
        int count = adapter.getSelectedItemCount();
        // Deselecting the last item, count going from 1 to 0, ends the action mode; otherwise the
        // title shows the count, such as "3".
        if (count == 0) {
            actionMode.finish();

        } else {
            actionMode.setTitle(String.valueOf(count));
            // invalidate calls onPrepareActionMode, which returns false because the menu never
            // changes.
            actionMode.invalidate();
        }

    }


    /**
     * Drives the selection bar: builds its menu, routes the delete item to the confirm dialog and
     * resets selection state when the bar closes.
     */
    private class ActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.chat_selection, menu);
            ViewUtils.tintMenu(menu,colors.menuIcon);

            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Only the delete item is handled; returning false leaves other items unhandled.
            if (item.getItemId() == R.id.action_delete) {
                dialogBuilder.create().show();
                return true;
            }

            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs whether the mode ends by the last deselection, by onDeleteDone or by the user
            // closing it; the null makes the next toggle start a new mode.
            adapter.clearSelections();
            actionMode = null;
        }
    }
}
