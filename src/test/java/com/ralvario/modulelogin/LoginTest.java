/*
 * Robolectric tests of login, registration with a verification code, and the agreement links, all
 * run against one ClassroomServer started for the whole class. Network replies come on other
 * threads, so waitFor alternates real sleeps with main-looper time until a condition holds.
 * fillLogin builds or reuses a LoginActivity, fills the form and taps sign-in. goesHome waits for
 * the started home intent and parses its "schoolUser" JSON extra. The tests also check what login
 * leaves in the "schoolUser" preferences.
 */
package com.ralvario.modulelogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvario.librouter.Router;
import com.ralvario.modulebase.ui.base.BaseReleaseApplication;
import com.ralvario.modulebase.ui.base.system.Constant;
import com.ralvario.modulebase.websocket.AppClientSocket;
import com.ralvario.modulehome.HomeTest;
import com.ralvario.librouter.Rule;
import com.ralvario.modulelogin.ui.SLAInfoActivity;
import com.ralvario.modulelogin.ui.SetPwdActivity;
import com.ralvario.modulelogin.ui.VerifyCodeActivity;
import com.ralvario.modulesetting.ui.JoinPwdActivity;
import com.ralvario.modulesetting.ui.SettingFragment;
import com.ralvario.testsupport.TestServer;
import com.squareup.picasso.PicassoProvider;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import classroomserver.ClassroomServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Shared by all tests; the registration test also asks it for the verification code it issued.
     */
    private static ClassroomServer server;

    @BeforeClass
    public static void startServer() {
        // before App's start-up, which loads the server list from it
        server = TestServer.start();
    }

    /**
     * Only the home rule is registered, and it is the target goesHome expects.
     */
    @Before
    public void setUp() {
        // as App registers it
        Router.registerRouters(() -> Collections.singletonList(new Rule("home", "main", com.ralvario.modulehome.MainActivity.class)));
    }

    /**
     * Checks up to 200 times, each after a 50 ms real sleep and 100 ms of looper time: about 10 s
     * of wall time and 20 s of looper time before it fails.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        boolean met = condition.getAsBoolean();
        for (int i = 0; i < 200 && !met; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            met = condition.getAsBoolean();
        }
        assertTrue(met);
    }

    private static void click(Activity activity, int id) {
        // Idling afterwards runs whatever the click posted to the main thread.
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean shows(View view, String text) {
        // A depth-first search for a TextView whose whole text equals the given text; it stops at
        // the first match.
        boolean found = view instanceof TextView && text.equals(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && !found && i < ((ViewGroup) view).getChildCount(); i++) {
            found = shows(((ViewGroup) view).getChildAt(i), text);
        }
        return found;
    }

    private static boolean snackBar(Activity activity, String text) {
        // Searches the entire window, so any view showing the text counts, not just a snackbar.
        return shows(activity.getWindow().getDecorView(), text);
    }

    private static String error(Activity activity, int id) {
        // Gives the text "null" when the field has no error.
        return String.valueOf(((EditText) activity.findViewById(id)).getError());
    }

    private static Intent waitForStart(Activity activity) throws InterruptedException {
        Intent[] started = new Intent[1];
        // An array holds the intent because the lambda can't assign a local.
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    private static LoginActivity fillLogin(String account, String password, boolean agree) {
        return fillLogin(Robolectric.buildActivity(LoginActivity.class).setup().get(), account, password, agree);
    }

    private static LoginActivity fillLogin(LoginActivity activity, String account, String password, boolean agree) {
        ((EditText) activity.findViewById(R.id.txt_user_name)).setText(account);
        ((EditText) activity.findViewById(R.id.txt_user_password)).setText(password);
        ((CheckBox) activity.findViewById(R.id.login_sla)).setChecked(agree);
        click(activity, R.id.btn_sign_in);
        return activity;
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("schoolUser", Context.MODE_PRIVATE);
    }

    private static JSONObject goesHome(Activity activity) throws Exception {
        Intent home = waitForStart(activity);
        assertEquals("com.ralvario.modulehome.MainActivity", home.getComponent().getClassName());
        // Login must clear the task, so back doesn't return to the login screen.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        return new JSONObject(home.getStringExtra("schoolUser"));
    }

    @Test
    public void startupNodeListFillsTheSpinnerAndTheFastestNodeIsSavedAtLogin() throws Exception {
        // Clears the Constant singleton and the socket, so the node list is loaded fresh rather
        // than reused.
        Field instance = Constant.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AppClientSocket.mWebSocket = null;
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Spinner spinner = activity.findViewById(R.id.net_spinner);

        // Starts the module services, which load the node list for the spinner.
        BaseReleaseApplication.getInstance().loadModuleApplicationService();
        // Two entries: "Auto" first, then the server's single node "local".
        waitFor(() -> spinner.getAdapter().getCount() == 2);
        assertEquals("Auto", spinner.getAdapter().getItem(0));
        assertEquals("local", spinner.getAdapter().getItem(1));
        // the echo reply is measured however fast it comes back
        for (int i = 0; i < 100; i++) {
            // About 2 s of real time with the looper idled, so the echo measurement can finish.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        goesHome(fillLogin(activity, "teacher", "teacher123", true));
        // The node saved at login is the test server's own address.
        assertEquals(server.address(), prefs().getString("fastNode", null));
    }

    @Test
    public void loginWritesThePreferencesAndOpensHome() throws Exception {
        LoginActivity activity = fillLogin("teacher", "teacher123", true);

        JSONObject user = goesHome(activity);
        // Five user fields are joined so one assertion covers them all.
        assertEquals("1001/4/TEACHER/501/王老师", user.getString("userId") + "/" + user.getString("schoolId") + "/"
                + user.getString("role") + "/" + user.getString("userRoleId") + "/" + user.getString("nickName"));
        assertEquals("1001/TEACHER/王老师", prefs().getString("userId", null) + "/" + prefs().getString("role", null) + "/" + prefs().getString("nickName", null));
    }

    @Test
    public void studentRoleWinsOverAnEarlierUserRole() throws Exception {
        // This account has more than one role; the student role must be the one sent home.
        LoginActivity activity = fillLogin("multi", "multi123", true);

        JSONObject user = goesHome(activity);
        assertEquals("STUDENT", user.getString("role"));
        assertEquals("603", user.getString("userRoleId"));
    }

    @Test
    public void formChecksStopTheLoginWithTheirMessages() {
        // An empty account triggers the required-field error; below, an empty password and a
        // 4-character one both count as invalid.
        LoginActivity activity = fillLogin("", "teacher123", true);
        assertEquals(activity.getString(R.string.login_error_field_required), error(activity, R.id.txt_user_name));
        String tooShort = activity.getString(R.string.login_error_invalid_password);
        assertEquals(tooShort, error(fillLogin("teacher", "", true), R.id.txt_user_password));
        assertEquals(tooShort, error(fillLogin("teacher", "abcd", true), R.id.txt_user_password));

        // Without the agreement ticked, a snackbar shows and no activity starts.
        activity = fillLogin("teacher", "teacher123", false);
        assertTrue(snackBar(activity, activity.getString(R.string.login_error_sla)));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        LoginActivity activity = fillLogin("student", "wrong-password", true);

        // The message shown is the server's own text, not a local string.
        waitFor(() -> snackBar(activity, "密码错误"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void registerWithCodeAndPasswordReachesHome() throws Exception {
        String tel = "13900000009";
        // Picasso's provider is set up by hand, as Robolectric doesn't start content providers.
        Robolectric.setupContentProvider(PicassoProvider.class);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.txt_register);
        RecyclerView languages = login.findViewById(R.id.register_school_recycler);
        // Measuring and laying out the list creates its view holders, so position 0 can be
        // clicked.
        languages.measure(0, 0);
        languages.layout(0, 0, 1000, 200);
        languages.findViewHolderForAdapterPosition(0).itemView.performClick(); // 法语, school 6
        ((EditText) login.findViewById(R.id.register_txt_user_name)).setText(tel);
        click(login, R.id.btn_register_get_code);

        Intent verify = waitForStart(login);
        assertEquals(tel, verify.getStringExtra("phone"));
        // The code screen gets the school id as an int, while the set-password screen below gets
        // it as the string "6".
        assertEquals(6, verify.getIntExtra("schoolId", 0));
        VerifyCodeActivity code = Robolectric.buildActivity(VerifyCodeActivity.class, verify).setup().get();
        View resend = code.findViewById(R.id.btn_register_get_code);
        assertFalse(resend.isEnabled());
        // The resend button comes back within 61 s of looper time, and a resend disables it again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(resend.isEnabled());
        click(code, R.id.btn_register_get_code);
        assertFalse(resend.isEnabled());
        waitFor(() -> snackBar(code, "验证码已发送"));

        EditText input = code.findViewById(R.id.edit_text_view);
        String right = server.verifyCode(tel);
        // Uses whichever of "0000" and "1111" differs from the right code, so this code is surely
        // wrong.
        input.setText(right.equals("0000") ? "1111" : "0000");
        waitFor(() -> snackBar(code, "验证码错误"));
        // A wrong code clears the input before the right one is typed.
        waitFor(() -> input.getText().length() == 0);
        input.setText(right);
        Intent setPwd = waitForStart(code);
        assertEquals("6", setPwd.getStringExtra("schoolId"));

        SetPwdActivity pwd = Robolectric.buildActivity(SetPwdActivity.class, setPwd).setup().get();
        ((EditText) pwd.findViewById(R.id.txt_user_password)).setText("secret1");
        click(pwd, R.id.btn_sign_in);
        JSONObject user = goesHome(pwd);
        assertEquals("USER", user.getString("role"));
        assertEquals("6", user.getString("schoolId"));
        assertEquals(setPwd.getStringExtra("userId"), user.getString("userId"));

        // the new user's settings fill, and join by password enters the room with the user's name
        HomeTest.routes();
        com.ralvario.modulehome.MainActivity home = HomeTest.openHome(user.toString());
        SettingFragment setting = HomeTest.fragment(home, SettingFragment.class);
        // A new user's name in settings is "试听" followed by the user id, and the room join uses
        // that same name.
        assertTrue(HomeTest.texts(setting.getView().findViewById(com.ralvario.modulesetting.R.id.stv_tow_row)).contains("试听" + user.getString("userId")));
        setting.getView().findViewById(com.ralvario.modulesetting.R.id.stv_password_join_row).performClick();
        JoinPwdActivity join = Robolectric.buildActivity(JoinPwdActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ((EditText) join.findViewById(com.ralvario.modulesetting.R.id.txt_room_pwd)).setText("246810");
        click(join, com.ralvario.modulesetting.R.id.btn_join_room);
        Intent room = HomeTest.awaitStarted(join);
        assertEquals("试听" + user.getString("userId"), room.getStringExtra("fullName"));
        assertTrue(room.getStringExtra("avatarURL").endsWith("/files/avatar.png"));
    }

    @Test
    public void agreementLinksOpenTheirTexts() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.txt_sla_1);
        // Each link's intent is passed into a fresh SLAInfoActivity; txt_sla_1 shows login_sla2's
        // text.
        SLAInfoActivity first = Robolectric.buildActivity(SLAInfoActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        assertEquals(first.getString(R.string.login_sla2), ((TextView) first.findViewById(R.id.txt_sla_info)).getText().toString());

        click(login, R.id.txt_sla_2);
        SLAInfoActivity second = Robolectric.buildActivity(SLAInfoActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        // txt_sla_2 shows login_sla1's text, so the two links are crossed.
        assertEquals(second.getString(R.string.login_sla1), ((TextView) second.findViewById(R.id.txt_sla_info)).getText().toString());
    }
}
