/*
 * Runs the home screen of a logged-in user against TestServer and checks: the school drawer and
 * switching school, joining the current lesson, history paging and playback, role-based history,
 * and the update dialog. The static helpers build the schoolUser JSON, register routes, open home,
 * pump the main looper until a condition holds, and lay out lists to reach their rows. Other test
 * classes can reuse them. Routes are registered before each test, and the looper is drained after
 * each.
 */
package com.ralvario.modulehome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.ralvario.librouter.Router;
import com.ralvario.librouter.Rule;
import com.ralvario.modulehome.ui.fragment.HomeFragment;
import com.ralvario.modulelogin.LoginActivity;
import com.ralvario.moduleplayback.PlaybackActivity;
import com.ralvario.modulesetting.ui.JoinPwdActivity;
import com.ralvario.testsupport.TestServer;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Two users of school "4": a teacher with role id 501 and a student with role id 601.
     */
    public static final String TEACHER = user("1001", "TEACHER", "501", "王老师");
    public static final String STUDENT = user("1002", "STUDENT", "601", "李同学");

    /**
     * Builds the JSON string that home reads from its "schoolUser" extra; schoolId is always "4",
     * and the avatar URL is fixed.
     */
    public static String user(String userId, String role, String userRoleId, String nickName) {
        return "{\"userId\":\"" + userId + "\",\"schoolId\":\"4\",\"role\":\"" + role + "\",\"userRoleId\":\"" + userRoleId
                + "\",\"nickName\":\"" + nickName + "\",\"avatarUrl\":\"http://file.classroom.edu-platform.example/files/avatar.png\"}";
    }

    /** Starts the server, Picasso's provider as Android would, and the routes as App registers them. */
    public static void routes() {
        TestServer.start();
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Replaces all registered rules with these five, so each navigation in the tests resolves
        // to an activity class.
        Router.registerRouters(() -> Arrays.asList(
                new Rule("home", "main", MainActivity.class),
                new Rule("room", "room_main", com.ralvario.moduleroom.MainActivity.class),
                new Rule("login", "login_main", LoginActivity.class),
                new Rule("setting", "join_room", JoinPwdActivity.class),
                new Rule("playback", "main", PlaybackActivity.class)));
    }

    /** Home as the router opens it for a logged-in user. */
    public static MainActivity openHome(String schoolUser) {
        // Builds home with the Intent, so it goes through its whole start-up with the extra, as a
        // routed start would.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("schoolUser", schoolUser);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * idleFor moves the paused looper's clock 10 ms per round, so delayed posts run as well; 1000
     * rounds give about ten seconds before the assertion fails.
     */
    public static void await(BooleanSupplier done) {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Peeks while waiting so the Intent is not consumed, then takes it once it is there.
     */
    public static Intent awaitStarted(Activity activity) {
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** All texts shown under a view. */
    public static List<String> texts(View view) {
        // Collects the text of every TextView in the tree, shown or not, depth first.
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Lays a list out tall enough to show all its rows. */
    static void layoutAll(RecyclerView list) {
        // EXACTLY 1080 × 4000 gives the list room for every row, so each row has a laid-out child
        // view.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
    }

    /** The view of a list's row; an XRecyclerView shows its refresh header above the rows. */
    static View row(RecyclerView list, int row) {
        return list.getChildAt(list instanceof XRecyclerView ? row + 1 : row);
    }

    static void clickInRow(RecyclerView list, int row, int id) {
        layoutAll(list);
        row(list, row).findViewById(id).performClick();
    }

    /**
     * Returns the first fragment of the given type that home's support fragment manager holds, and
     * fails with the type when none is found.
     */
    public static <T extends Fragment> T fragment(MainActivity home, Class<T> type) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type);
    }

    /**
     * The history list sits in a child fragment of HomeFragment, inside its history container.
     */
    static RecyclerView history(MainActivity home) {
        Fragment history = fragment(home, HomeFragment.class).getChildFragmentManager().findFragmentById(R.id.home_history_container);
        return history.getView().findViewById(R.id.recycler_view);
    }

    @Before
    public void setUp() {
        routes();
    }

    /** Runs what is left on the main looper, such as ButterKnife's click re-enabling. */
    @After
    public void tearDown() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void drawerListsSchoolsAndPickingAnotherSwitchesSchool() {
        MainActivity home = openHome(TEACHER);
        ListView drawer = home.findViewById(R.id.left_drawer);
        TextView schoolName = home.findViewById(R.id.home_txt_school_name);
        RecyclerView sessions = home.findViewById(R.id.home_recycler_session);
        // Home starts on school "4", whose name and two sessions must both arrive before the
        // drawer is read.
        await(() -> "德语校区".equals(schoolName.getText().toString()) && sessions.getAdapter().getItemCount() == 2);
        assertEquals(2, drawer.getAdapter().getCount());

        // Clicking the view of drawer row 1 picks the second school.
        drawer.getAdapter().getView(1, null, drawer).performClick();

        await(() -> "法语校区".equals(schoolName.getText().toString()));
        SharedPreferences prefs = home.getSharedPreferences("schoolUser", 0);
        // Switching school rewrites the stored schoolId, userId and userRoleId with the second
        // school's values.
        assertEquals("6", prefs.getString("schoolId", null));
        assertEquals("2001", prefs.getString("userId", null));
        assertEquals("502", prefs.getString("userRoleId", null));
        await(() -> sessions.getAdapter().getItemCount() == 1);
    }

    @Test
    public void currentSessionJoinButtonOpensTheRoom() {
        MainActivity home = openHome(STUDENT);
        RecyclerView sessions = home.findViewById(R.id.home_recycler_session);
        await(() -> sessions.getAdapter().getItemCount() == 2);

        // Row 0 is the current session, and its join button routes to the room activity.
        clickInRow(sessions, 0, R.id.btn_join_class_room);

        Intent room = awaitStarted(home);
        assertEquals(com.ralvario.moduleroom.MainActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("4-10001", room.getStringExtra("roomId"));
        assertEquals("STUDENT", room.getStringExtra("role"));
        // The userId from the JSON string "1002" travels as an int extra.
        assertEquals(1002, room.getIntExtra("userId", 0));
        assertEquals("0123456789abcdef0123456789abcdef", room.getStringExtra("appId"));
    }

    @Test
    public void historyPagesByFiveAndOpensReadyPlayback() {
        MainActivity home = openHome(STUDENT);
        RecyclerView list = history(home);
        // The first history page holds five lessons.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5);

        layoutAll(list);
        // Ending a scroll while laid out to the last row starts load more, which brings the sixth
        // lesson.
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        await(() -> list.getAdapter().getItemCount() == 6);
        // A down at y 0 followed by an up at y 3000 is a pull down, which refreshes and brings the
        // list back to the first page of five.
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 0, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 3000, 0));
        await(() -> list.getAdapter().getItemCount() == 5);

        // The first history row has its playback ready, so its button routes to PlaybackActivity
        // with the room and teacher ids.
        clickInRow(list, 0, R.id.btn_join_class_room);
        Intent playback = awaitStarted(home);
        assertEquals(PlaybackActivity.class.getName(), playback.getComponent().getClassName());
        assertEquals("4-9001", playback.getStringExtra("roomNo"));
        assertEquals("1001", playback.getStringExtra("teacherId"));

        clickInRow(list, 1, R.id.btn_join_class_room);
        // The second row's playback is not ready: a message appears instead, and no activity
        // starts.
        await(() -> texts(home.getWindow().getDecorView()).contains("正在生成回放中..."));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void historyLoadMoreThatFailedLoadsThatPageWhenTriedAgain() {
        MainActivity home = openHome(STUDENT);
        RecyclerView list = history(home);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5);
        layoutAll(list);
        // Points the client at a closed port so that this load more fails and shows the network
        // error.
        System.setProperty("classroom.server", "127.0.0.1:1");
        try {
            list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
            await(() -> texts(home.getWindow().getDecorView()).contains("网络连接失败"));
        } finally {
            // start() returns the running server's address, so the next request reaches it again.
            System.setProperty("classroom.server", TestServer.start().address());
        }

        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        // The retried load more asks for the same page again and brings the sixth lesson.
        await(() -> list.getAdapter().getItemCount() == 6);
    }

    @Test
    public void historyPathFollowsTheRole() {
        // teachers/501/all-sessions: six ended lessons, first page of five
        RecyclerView teacher = history(openHome(TEACHER));
        await(() -> teacher.getAdapter() != null && teacher.getAdapter().getItemCount() == 5);
        // students/603/all-sessions: the two lessons of that student
        RecyclerView student = history(openHome(user("1003", "STUDENT", "603", "")));
        await(() -> student.getAdapter() != null && student.getAdapter().getItemCount() == 2);
        // users/701/sessions: the open lesson only, and no load more
        RecyclerView other = history(openHome(user("1003", "USER", "701", "")));
        await(() -> other.getAdapter() != null && other.getAdapter().getItemCount() == 1);
        layoutAll(other);
        // Triggers load more on a role that does not page.
        other.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        // Two seconds of looper time, so any posted or delayed load would have run before the
        // count is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, other.getAdapter().getItemCount());
    }

    @Test
    public void updateCheckOffersTheServersNewerVersion() {
        openHome(STUDENT);
        // Home runs the update check on its own start-up; the test waits for a dialog that shows
        // the server's newer version.
        await(() -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("最新版本: 1.6.1"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
