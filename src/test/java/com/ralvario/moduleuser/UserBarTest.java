/*
 * Builds the user bar and the user overlay directly in a bare activity. user() makes the map shape
 * that addUserList takes, with the same keys as the JSON entries given to setUserList. The first
 * test checks that the count text and the open dialog's list follow adds, a full list replacement,
 * camera and microphone updates, and removals. The second checks that a UserView made in code
 * measures, stays visible and consumes a touch.
 */
package com.ralvario.moduleuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvario.moduleuser.view.UserTopView;
import com.ralvario.moduleuser.view.UserView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class UserBarTest {

    /**
     * Camera and microphone start false, so the later "open" updates are what make the row icons
     * show.
     */
    private static HashMap<String, Object> user(String id, String role) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("userId", id);
        map.put("userName", "user" + id);
        map.put("role", role);
        map.put("camera", false);
        map.put("microphone", false);
        return map;
    }

    @Test
    public void barCountsUsersAndFollowsCameraAndMicrophone() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UserTopView bar = new UserTopView(activity, null);
        activity.setContentView(bar);
        TextView count = bar.findViewById(R.id.txt_user_count);

        // a user arriving before the list itself is counted
        bar.addUserList(user("9", "STUDENT"));
        // Counted even though no list has been set yet.
        assertEquals("1", count.getText().toString());

        bar.setUserList("[{\"userId\":\"1\",\"userName\":\"t\",\"role\":\"TEACHER\",\"camera\":false,\"microphone\":false},"
                + "{\"userId\":\"2\",\"userName\":\"s\",\"role\":\"STUDENT\",\"camera\":false,\"microphone\":false}]");
        // setUserList replaces the list: the count is 2 for the two JSON users, so user 9 from the
        // earlier add is not kept.
        assertEquals("2", count.getText().toString());

        bar.findViewById(R.id.image_btn_user).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ListView list = dialog.findViewById(R.id.user_list);
        // The dialog's list holds the same two users.
        assertEquals(2, list.getAdapter().getCount());

        bar.updateUserList("2", "camera", "open");
        bar.updateUserList("2", "microphone", "open");
        // Position 1 is user 2 in the JSON order; a fresh row is built with no convertView so that
        // it reflects the two updates.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.image_video).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.image_microphone).getVisibility());

        // the open dialog follows users who join and leave
        bar.addUserList(user("3", "STUDENT"));
        assertEquals("3", count.getText().toString());
        assertEquals(3, list.getAdapter().getCount());
        // A null key and value remove user 1: both the count and the open list drop from 3 to 2.
        bar.updateUserList("1", null, null);
        assertEquals("2", count.getText().toString());
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void overlayMadeInCodeHasItsBars() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UserView overlay = new UserView(activity);
        activity.setContentView(overlay);
        // A measure spec of 0 is UNSPECIFIED with size 0 for both dimensions, so measuring must
        // work without a parent size.
        overlay.measure(0, 0);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // True means the overlay consumed the down event at (10,10).
        assertTrue(overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
    }
}
