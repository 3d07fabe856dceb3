/*
 * Drives the settings fragment inside the home activity opened as STUDENT, using HomeTest's
 * helpers to open screens, wait and collect texts. setUp writes a cache file, pushes the user into
 * the fragment, and waits for home's update dialog before any test runs. From then on,
 * ShadowDialog.getLatestDialog returns dialogs that the tests opened. Each action goes through
 * click or join, which idle the main looper, so started intents and dialogs exist before they are
 * asserted. Password joins go through a JoinPwdActivity built from the intent that the fragment
 * started.
 */
package com.ralvario.modulesetting;

import static com.ralvario.modulehome.HomeTest.STUDENT;
import static com.ralvario.modulehome.HomeTest.await;
import static com.ralvario.modulehome.HomeTest.awaitStarted;
import static com.ralvario.modulehome.HomeTest.openHome;
import static com.ralvario.modulehome.HomeTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ralvario.modulebase.ui.widget.UpdateVersionDialog;
import com.ralvario.modulehome.HomeTest;
import com.ralvario.modulehome.MainActivity;
import com.ralvario.modulelogin.LoginActivity;
import com.ralvario.modulesetting.ui.HelpActivity;
import com.ralvario.modulesetting.ui.JoinPwdActivity;
import com.ralvario.modulesetting.ui.SettingFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    /**
     * Set in setUp; its shadow records the intents that the settings rows start.
     */
    private MainActivity home;
    /**
     * The SettingFragment that HomeTest.fragment finds in home.
     */
    private SettingFragment setting;

    @Before
    public void setUp() throws Exception {
        HomeTest.routes();
        home = openHome(STUDENT);
        // Writes 2048 zero bytes (2 KB) into the app's external files directory; the first test
        // expects the clear-cache row's text to contain "KB".
        try (FileOutputStream out = new FileOutputStream(new File(home.getExternalFilesDir(null), "cached.bin"))) {
            out.write(new byte[2048]);
        }
        setting = HomeTest.fragment(home, SettingFragment.class);
        // Fills the fragment with the STUDENT user; joinScreen calls update again when a test
        // needs a different user.
        setting.update(STUDENT);
        // the update offer of home comes first, so later dialogs are the latest
        await(() -> ShadowDialog.getLatestDialog() instanceof UpdateVersionDialog);
    }

    /**
     * Clicks a view in the fragment, then runs everything posted to the main looper, so a dialog
     * or started intent is ready when the caller looks.
     */
    private void click(int id) {
        setting.getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // Runs any work that the last step left queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsShowUserCacheServiceAboutAndHelp() {
        assertTrue(texts(setting.getView().findViewById(R.id.stv_tow_row)).contains("李同学"));
        // texts returns something with contains; toString is used here to match "KB" inside a
        // longer text.
        assertTrue(texts(setting.getView().findViewById(R.id.stv_clear_cache_row)).toString().contains("KB"));

        ViewGroup serviceRow = setting.getView().findViewById(R.id.stv_one_row);
        // Clicks the row's last child rather than the row itself; the resulting dialog must
        // contain the base_service_title string.
        serviceRow.getChildAt(serviceRow.getChildCount() - 1).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(home.getString(R.string.base_service_title)));

        click(R.id.stv_about_row);
        // getNextStartedActivity takes the about intent off the queue, and HelpActivity is then
        // built from it to read the version text.
        Intent about = shadowOf(home).getNextStartedActivity();
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, about).setup().get();
        assertEquals("V1.6.0", ((TextView) help.findViewById(R.id.about_version)).getText().toString());

        click(R.id.stv_help_row);
        Intent browser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The help row opens an ACTION_VIEW intent whose data is exactly the app_help_url string
        // resource.
        assertEquals(home.getString(R.string.app_help_url), browser.getDataString());
    }

    @Test
    public void logoutAsksThenClearsPreferencesAndOpensLogin() {
        // Stores a userId so that the logout can be seen removing it.
        home.getSharedPreferences("schoolUser", 0).edit().putString("userId", "1002").commit();
        click(R.id.btn_exit);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first click only shows the confirm dialog; no activity has been started yet.
        assertNull(shadowOf(home).getNextStartedActivity());

        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // assertEquals on the whole flag value, so the login intent may carry NEW_TASK and
        // CLEAR_TASK and nothing else.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        assertFalse(home.getSharedPreferences("schoolUser", 0).contains("userId"));
    }

    /**
     * With null, the STUDENT user from setUp stays; otherwise the fragment gets a STUDENT with the
     * given id and the name "学员" plus that id, e.g. "学员1003". The join row is then clicked and its
     * intent built into a live JoinPwdActivity.
     */
    private JoinPwdActivity joinScreen(String userId) {
        if (userId != null) {
            setting.update(HomeTest.user(userId, "STUDENT", "603", "学员" + userId));
        }
        click(R.id.stv_password_join_row);
        return Robolectric.buildActivity(JoinPwdActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /**
     * Types the password, taps join and idles the looper.
     */
    private void join(JoinPwdActivity screen, String password) {
        ((EditText) screen.findViewById(R.id.txt_room_pwd)).setText(password);
        screen.findViewById(R.id.btn_join_room).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void joinByPasswordOpensTheRoomWithItsBundle() {
        JoinPwdActivity screen = joinScreen(null);
        join(screen, "246810");

        // Waits for the join screen to start an activity and takes that intent.
        Intent room = awaitStarted(screen);
        assertEquals(com.ralvario.moduleroom.MainActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("4-10001", room.getStringExtra("roomId"));
        assertEquals(1002, room.getIntExtra("userId", 0));
        assertEquals("李同学", room.getStringExtra("fullName"));
        assertEquals("STUDENT", room.getStringExtra("role"));
        assertEquals("1001", room.getStringExtra("teacherId"));
        // Only checks that the begin time is set, since its value is not fixed.
        assertTrue(room.getLongExtra("beginTime", 0) > 0);
        assertEquals("0123456789abcdef0123456789abcdef", room.getStringExtra("appId"));
    }

    @Test
    public void joinChainFailures() {
        // a wrong password ends at room info with the server's message
        JoinPwdActivity screen = joinScreen(null);
        join(screen, "000000");
        await(() -> ShadowToast.getLatestToast() != null
                && texts(ShadowToast.getLatestToast().getView()).contains("房间不存在或密码错误"));
        // After the failure toast, the join screen has started nothing.
        assertNull(shadowOf(screen).getNextStartedActivity());

        // a user the room's school does not know joins under the own id and name
        JoinPwdActivity outsider = joinScreen("1003");
        join(outsider, "112233");
        Intent room = awaitStarted(outsider);
        assertEquals("6-20001", room.getStringExtra("roomId"));
        assertEquals(1003, room.getIntExtra("userId", 0));
        // The name is the one joinScreen built at update time.
        assertEquals("学员1003", room.getStringExtra("fullName"));
    }
}
