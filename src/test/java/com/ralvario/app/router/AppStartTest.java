/*
 * Robolectric tests that start the app from its launcher activity against a local test server,
 * started once for the class. Each launch builds MainActivity, checks that it finishes at once,
 * and uses StartApp.follow to get the activity it started. The tests cover first start, a saved
 * login, deep links, and a full path from login through a room to logout. Picasso's content
 * provider is set up before each test so Picasso.get() has a context in the screens under test.
 */
package com.ralvario.app.router;

import static com.ralvario.modulehome.HomeTest.await;
import static com.ralvario.modulehome.HomeTest.awaitStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Spinner;

import com.ralvario.librouter.Router;
import com.ralvario.librouter.Rule;
import com.ralvario.modulehome.HomeTest;
import com.ralvario.modulelogin.LoginActivity;
import com.ralvario.moduleplayback.PlaybackActivity;
import com.ralvario.testsupport.TestServer;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @BeforeClass
    public static void startServer() {
        // One server serves every test in the class.
        TestServer.start();
    }

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    private static void saveLogin() {
        // Mode 0 is MODE_PRIVATE. commit() writes synchronously, so the stored login is there
        // before the next launch reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("schoolUser", 0).edit()
                .putString("userId", "1002").putString("nickName", "李同学").putString("role", "STUDENT")
                .putString("schoolId", "4").putString("userRoleId", "601").commit();
    }

    private static Activity launch(Intent intent) throws Exception {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The launcher only dispatches, so it must already be finishing after setup.
        assertTrue(launcher.isFinishing());
        return StartApp.follow(launcher);
    }

    @Test
    public void firstStartLoadsTheServerListAndOpensLogin() throws Exception {
        // With no saved login and no intent, the first screen is the login activity.
        Activity login = launch(null);

        assertTrue(login instanceof LoginActivity);
        Spinner nodes = login.findViewById(com.ralvario.modulelogin.R.id.net_spinner);
        // The server list fills asynchronously, so the test waits for exactly two entries instead
        // of asserting at once.
        await(() -> nodes.getAdapter().getCount() == 2);
        // App registered the routes
        Router.create().buildRule(new Rule("playback", "main")).navigate(login);
        // The playback/main rule must resolve to PlaybackActivity, checked through the class of
        // the next started activity.
        assertEquals(PlaybackActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void savedLoginOpensHomeWithTheUser() throws Exception {
        saveLogin();
        Activity home = launch(null);

        assertTrue(home instanceof com.ralvario.modulehome.MainActivity);
        // The user travels as a JSON string extra, so the check looks for the userId fragment in
        // it.
        assertTrue(home.getIntent().getStringExtra("schoolUser").contains("\"userId\":\"1002\""));
        // Exact equality: the flags must be NEW_TASK and CLEAR_TASK and nothing else, so home
        // replaces the whole task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getIntent().getFlags());
    }

    @Test
    public void linksJoinTheirRoomOrOpenTheirReplay() throws Exception {
        saveLogin();
        // The link carries only a password, so the room id in the started intent, 4-10001, must
        // come from the app's own lookup.
        Activity home = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("classroom://open?roomPwd=246810")));
        Intent room = awaitStarted(home);
        assertEquals(com.ralvario.moduleroom.MainActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("4-10001", room.getStringExtra("roomId"));

        Activity wrongPassword = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("classroom://open?roomNo=4-10001&teacherId=1001&roomPwd=111111")));
        // A wrong password shows this error text and starts nothing.
        await(() -> HomeTest.texts(wrongPassword.getWindow().getDecorView()).contains("房间不存在或密码错误"));
        assertNull(shadowOf(wrongPassword).getNextStartedActivity());

        // A link with a room number and no password ends in PlaybackActivity, with roomNo passed
        // through unchanged.
        home = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("classroom://open?roomNo=4-9001&teacherId=1001&teacherAvatarUrl=a.png")));
        Intent replay = awaitStarted(home);
        assertEquals(PlaybackActivity.class.getName(), replay.getComponent().getClassName());
        assertEquals("4-9001", replay.getStringExtra("roomNo"));
    }

    @Test
    public void wholePathFromFirstStartToLogout() throws Exception {
        Activity login = launch(null);
        ((EditText) login.findViewById(com.ralvario.modulelogin.R.id.txt_user_name)).setText("student");
        ((EditText) login.findViewById(com.ralvario.modulelogin.R.id.txt_user_password)).setText("student123");
        login.findViewById(com.ralvario.modulelogin.R.id.login_sla).performClick();
        // Signing in only after the fields are filled and login_sla is clicked; follow then yields
        // home.
        login.findViewById(com.ralvario.modulelogin.R.id.btn_sign_in).performClick();
        Activity home = StartApp.follow(login);
        assertTrue(home instanceof com.ralvario.modulehome.MainActivity);
        // Lets pending work settle before the next click.
        StartApp.settle(500);

        home.findViewById(com.ralvario.modulesetting.R.id.stv_password_join_row).performClick();
        Activity join = StartApp.follow(home);
        ((EditText) join.findViewById(com.ralvario.modulesetting.R.id.txt_room_pwd)).setText("246810");
        join.findViewById(com.ralvario.modulesetting.R.id.btn_join_room).performClick();
        Activity room = StartApp.follow(join);
        assertTrue(room instanceof com.ralvario.moduleroom.MainActivity);
        StartApp.settle(1000);

        // Back in the room opens a confirmation dialog. android.R.id.button1 is its positive
        // button, and idling the main looper runs the posted work so the room finishes.
        room.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(room.isFinishing());

        home.findViewById(com.ralvario.modulesetting.R.id.btn_exit).performClick();
        // Confirming exit must start LoginActivity and remove userId from the stored login
        // preferences.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertFalse(home.getSharedPreferences("schoolUser", 0).contains("userId"));
    }
}
