/*
 * Tests the chat lists. MessagesListAdapter adds history with date headers, adds to the start,
 * updates and clears. Rows are laid out bottom-up with smileys drawn as images. DialogsList keeps
 * the reversed LinearLayoutManager and the change-animation setting that its adapter chose. Views
 * are measured and laid out by hand so that view holders exist to inspect.
 */
package com.ralvario.modulechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.ralvario.modulechat.dialogs.DialogsList;
import com.ralvario.modulechat.dialogs.DialogsListAdapter;
import com.ralvario.modulechat.messages.MessageHolders;
import com.ralvario.modulechat.messages.MessagesList;
import com.ralvario.modulechat.messages.MessagesListAdapter;
import com.ralvario.moduleroom.bean.Message;
import com.ralvario.moduleroom.bean.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ChatListTest {

    /**
     * 24 × 3600 × 1000 = 86,400,000 ms, so yesterday always falls on the previous calendar day's
     * header.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    @Test
    public void listAddsClearsAndOrdersMessages() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MessagesList list = new MessagesList(activity);
        activity.setContentView(list);
        // "1" is the sender id of this user's own messages; the third argument, null, is passed
        // for the image loader.
        MessagesListAdapter<Message> adapter = new MessagesListAdapter<>("1", new MessageHolders(), null);
        list.setAdapter(adapter);
        User me = new User("1", "me", null, false);
        User other = new User("2", "other", null, false);
        long now = System.currentTimeMillis();
        Message yesterday = new Message("2", other, "old [smiling]", new Date(now - DAY));
        Message today = new Message("2", other, "hello", new Date(now));

        // history arrives oldest first: newest goes to the bottom (position 0), a header per day
        adapter.addClear(Arrays.asList(yesterday, today), true, true);
        // Two messages on two days give two rows plus two date headers: 4.
        assertEquals(4, adapter.getItemCount());
        Message mine = new Message("1", me, "hi", new Date(now));
        adapter.addToStart(mine, true);
        // Today's header already exists, so the new message adds only its own row: 4 + 1 = 5.
        assertEquals(5, adapter.getItemCount());
        // Runs posted adapter work before the manual measure and layout, so the holders match the
        // five items.
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(800, 1200);
        list.layout(0, 0, 800, 1200);
        // position 0 (the own message) is the bottom row, "hello" above it, then today's header
        View bottom = list.findViewHolderForAdapterPosition(0).itemView;
        View above = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("hi", text(bottom));
        assertEquals("hello", text(above));
        // A larger top for position 0 confirms the reversed layout: lower adapter positions sit
        // lower on screen.
        assertTrue(bottom.getTop() > above.getTop());
        // Position 2 is today's date header, which has no user-name view.
        assertTrue(list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.chat_message_user_name) == null);
        // smiley codes are shown as images
        CharSequence old = ((TextView) list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.chat_message_text)).getText();
        // Position 3 is yesterday's message; its one smiley code yields exactly one ImageSpan.
        assertEquals(1, ((Spanned) old).getSpans(0, old.length(), ImageSpan.class).length);

        // An empty list with the same flags clears the adapter, including its headers.
        adapter.addClear(Collections.emptyList(), true, true);
        assertEquals(0, adapter.getItemCount());
        adapter.addToStart(today, false);
        // update finds the row by message id "2", already present through today, and returns true;
        // the count stays at message plus header, 2.
        assertTrue(adapter.update(new Message("2", other, "edited", new Date(now))));
        assertEquals(2, adapter.getItemCount());
    }

    @Test
    public void dialogsListKeepsTheLayoutItsAdapterChose() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DialogsList list = new DialogsList(activity, null);
        list.setAdapter(new DialogsListAdapter<>());
        activity.setContentView(list);
        // The adapter was set before the list was attached to the activity; the layout manager
        // must still be reversed afterwards.
        assertTrue(((LinearLayoutManager) list.getLayoutManager()).getReverseLayout());
        assertFalse(((DefaultItemAnimator) list.getItemAnimator()).getSupportsChangeAnimations());
    }

    private static String text(View row) {
        return ((TextView) row.findViewById(R.id.chat_message_text)).getText().toString();
    }
}
