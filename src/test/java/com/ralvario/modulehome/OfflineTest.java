package com.ralvario.modulehome;

import static com.ralvario.modulehome.HomeTest.STUDENT;
import static com.ralvario.modulehome.HomeTest.await;
import static com.ralvario.modulehome.HomeTest.awaitStarted;
import static com.ralvario.modulehome.HomeTest.history;
import static com.ralvario.modulehome.HomeTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ralvario.ijkplayer.widget.IjkVideoView;
import com.ralvario.modulebase.db.bean.OfflinePlaybackBean;
import com.ralvario.modulebase.db.dao.OfflinePlaybackDao;
import com.ralvario.modulehome.ui.activity.OfflinePlaybackActivity;
import com.ralvario.moduleplayback.PlaybackActivity;
import com.ralvario.testsupport.TestServer;
import com.ralvario.whiteboard.view.SketchView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

/**
 * Offline lessons: the recorded lesson 4-9001, downloaded from the student's first history row.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineTest {

    /**
     * The room number names both the DAO row and the download folder under the external files dir.
     */
    private static final String ROOM = "4-9001";
    /**
     * Kept in a field because only the replay test opens a player, and tearDown must close it even
     * when an assertion fails.
     */
    private ActivityController<PlaybackActivity> playback;

    @Before
    public void setUp() {
        // This is the same route setup HomeTest uses, done before any home screen opens.
        HomeTest.routes();
        // as the login leaves it; the mark file is the user's
        RuntimeEnvironment.getApplication().getSharedPreferences("schoolUser", 0).edit().putString("userId", "1002").commit();
    }

    @After
    public void tearDown() {
        // Undoes download()'s IO scheduler redirect even when a test failed before download()
        // could reset it.
        RxJavaHooks.reset();
        // Some tests switch to the closed port, so a freshly started server is set for whatever
        // runs next.
        server(TestServer.start().address());
        if (playback != null) {
            // The player is taken down in lifecycle order: pause, then stop, then destroy.
            playback.pause().stop().destroy();
        }
        // Lets callbacks posted during teardown run before the next test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void downloadWithVideoShowsProgressThenDone() {
        download(true);
        // 14 files with the teacher video, matching the 14 queued fetches download(true) waits
        // for.
        assertEquals(14, folder().list().length);
        assertTrue(new File(folder(), "teacher-clip.mp4").isFile());
        // The stored size must equal the bytes actually written, summed over the folder's files.
        assertEquals(folderLength(), row().getSize());
    }

    @Test
    public void downloadWithoutVideoShowsProgressThenDone() {
        download(false);
        // One file fewer without the video, matching download(false)'s 13 fetches.
        assertEquals(13, folder().list().length);
        assertFalse(new File(folder(), "teacher-clip.mp4").exists());
        assertEquals(folderLength(), row().getSize());
    }

    @Test
    @Config(qualifiers = "w1280dp-h720dp")
    public void offlineListShowsTheLessonAndItReplaysFromLocalFilesWithTheServerGone() {
        MainActivity home = download(true);
        // The history row's fourth text is its time, which the offline row must repeat unchanged.
        String time = texts(HomeTest.row(history(home), 0)).get(3);
        OfflinePlaybackActivity offline = openOfflineList(home);
        View row = HomeTest.row(offline.findViewById(R.id.offline_recycler_view), 0);
        assertEquals(Arrays.asList("德语入门：第2课 字母", "A1 周末班", "老师：王老师", time, "7.5KB", "删除"), texts(row));

        row.findViewById(R.id.layout_content).performClick();
        Intent intent = awaitStarted(offline);
        // The server goes only after the player's intent is taken, so the replay can only come
        // from local files.
        server("127.0.0.1:1");
        ConnectivityManager cm = (ConnectivityManager) offline.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports a connected Wi-Fi network while the server is unreachable, so the network is up
        // but the server is down.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        playback = Robolectric.buildActivity(PlaybackActivity.class, intent).setup();
        Activity player = playback.get();
        // Answers the player's start-up question with its negative button before playback is
        // awaited.
        answer("是否加载", DialogInterface.BUTTON_NEGATIVE);
        IjkVideoView audio = player.findViewById(R.id.audio_view);
        // The seek bar's progress is in milliseconds, as seekTo's second * 1000 shows, so this
        // waits for at least one second of audio.
        await(() -> audio.getDuration() > 0 && progress(player) >= 1000);
        String local = "file://" + folder() + "/";
        assertEquals(local + "lesson-audio.mp3", audio.getPath());

        // Jumps to 13 s and then plays past 16 s, so the courseware page, its single stroke, the
        // chat message and the teacher clip have all been reached.
        seekTo(player, 13);
        await(() -> progress(player) >= 16000);
        View page = ((ViewPager) player.findViewById(R.id.image_list_viewpager)).getChildAt(0);
        assertEquals("PicassoDrawable", ((ImageView) page.findViewById(R.id.image_courseware)).getDrawable().getClass().getSimpleName());
        assertEquals(1, ((SketchView) page.findViewById(R.id.sketch_view)).curSketchData.strokeRecordList.size());
        await(() -> texts(player.findViewById(R.id.messagesList)).contains("大家好，我们开始上课"));
        assertEquals(local + "teacher-clip.mp4", ((IjkVideoView) player.findViewById(R.id.ijk_video_view)).getPath());
    }

    @Test
    public void deleteRemovesTheFilesAndTheRow() {
        OfflinePlaybackActivity offline = openOfflineList(download(false));
        View row = HomeTest.row(offline.findViewById(R.id.offline_recycler_view), 0);
        // DOWN at x=300, then MOVEs at 250, 200, 150 and 100: a 200px leftward swipe that uncovers
        // the delete button.
        for (float x = 300; x >= 100; x -= 50) {
            touch(row, x == 300 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x);
        }
        touch(row, MotionEvent.ACTION_UP, 100);

        row.findViewById(R.id.tv_delete).performClick();

        // A delete must remove the folder and the row, and show the empty-list view.
        assertFalse(folder().exists());
        assertTrue(new OfflinePlaybackDao(offline).queryByRoomNo(ROOM).isEmpty());
        assertEquals(View.VISIBLE, offline.findViewById(R.id.layout_no_data).getVisibility());
    }

    @Test
    public void downloadWithTheServerGoneShowsReDownloadWhichDownloadsOnceItIsBack() {
        RecyclerView list = history(openHome());
        // The server goes before the click, so the fetch fails and the label turns to "重新下载".
        server("127.0.0.1:1");
        HomeTest.clickInRow(list, 0, R.id.btn_download);
        await(() -> "重新下载".equals(label(list)));

        server(TestServer.start().address());
        // With the server back, tapping the label asks again; the positive answer downloads
        // without the video, as in download().
        HomeTest.row(list, 0).findViewById(R.id.txt_download_finish).performClick();
        answer("是否下载", DialogInterface.BUTTON_POSITIVE);
        await(() -> "缓冲完成".equals(label(list)));
    }

    /** The server goes once the lesson's total is stored: each file fails, the lesson is failed. */
    @Test
    public void filesThatFailLeaveTheLessonFailed() {
        RecyclerView list = history(openHome());
        HomeTest.clickInRow(list, 0, R.id.btn_download);
        // When this dialog shows, the row is already state 2 with its total stored (see
        // download()), so only the file fetches meet the closed port.
        Dialog dialog = dialog("是否下载");
        server("127.0.0.1:1");

        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // Waits for both the label and state 3, which are set in unknown order; a failed lesson
        // must never appear among the finished ones.
        await(() -> "重新下载".equals(label(list)) && row().getIsDownload() == 3);
        assertTrue(new OfflinePlaybackDao(list.getContext()).queryListDownloadDone().isEmpty());
    }

    /** The files are all there, but the row still says downloading, as when the app went before the check. */
    @Test
    public void historyRowWhoseFilesAreAllThereShowsDone() throws Exception {
        // The assertion fails if a folder is left over, so the single file below is the only
        // content.
        assertTrue(folder().mkdirs());
        Files.write(new File(folder(), "audio.json").toPath(), new byte[100]);
        // The stored size 100 equals the one 100-byte file, and state 2 is still downloading; the
        // home row must still read done.
        new OfflinePlaybackDao(RuntimeEnvironment.getApplication()).insert(lesson(ROOM, "王老师", "", 100L, 2));

        assertEquals("缓冲完成", label(history(openHome())));
    }

    /** After a delete the next lesson takes the first row; it has no teacher name or photo. */
    @Test
    public void offlineRowRecycledForALessonWithoutTeacherShowsNoOldTeacher() {
        OfflinePlaybackDao dao = new OfflinePlaybackDao(RuntimeEnvironment.getApplication());
        // The first lesson has a teacher and photo, while the second has null for both.
        dao.insert(lesson(ROOM, "王老师", "http://file.classroom.edu-platform.example/files/avatar.png", 7516L, 1));
        dao.insert(lesson("4-9002", null, null, 7516L, 1));
        OfflinePlaybackActivity offline = Robolectric.buildActivity(OfflinePlaybackActivity.class).setup().get();
        RecyclerView list = offline.findViewById(R.id.offline_recycler_view);
        View row = HomeTest.row(list, 0);
        // Waits for the avatar to load, so the recycled row really holds an old drawable.
        await(() -> ((ImageView) row.findViewById(R.id.image_teacher)).getDrawable() != null);
        for (float x = 300; x >= 100; x -= 50) {
            touch(row, x == 300 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x);
        }
        touch(row, MotionEvent.ACTION_UP, 100);

        row.findViewById(R.id.tv_delete).performClick();

        // Lays the list out again so the remaining lesson gets bound into position 0.
        HomeTest.layoutAll(list);
        View next = HomeTest.row(list, 0);
        assertTrue(texts(next).contains("第1课 发音"));
        assertFalse(texts(next).contains("老师：王老师"));
        assertNull(((ImageView) next.findViewById(R.id.image_teacher)).getDrawable());
    }

    /**
     * Builds a row in the given state; ROOM gets "第2课 字母" and any other room "第1课 发音", with the
     * other arguments fixed.
     */
    private static OfflinePlaybackBean lesson(String roomNo, String teacher, String photo, long size, int state) {
        return new OfflinePlaybackBean("A1 周末班", 1L, 2L, teacher, "", "A1周末班", roomNo.equals(ROOM) ? "第2课 字母" : "第1课 发音", photo, size, "1001", "", roomNo, state);
    }

    @Test
    public void daoKeepsNewDownloadingDoneAndFailed() {
        OfflinePlaybackDao dao = new OfflinePlaybackDao(RuntimeEnvironment.getApplication());
        // Starts in state 0; the tests below then move it through 2 (size stored), 1 (listed as
        // done) and 3 (no longer listed).
        dao.insert(new OfflinePlaybackBean("A1 周末班", 1L, 2L, "王老师", "德语入门", "A1周末班", "第2课 字母", "", 0L, "1001", "", ROOM, 0));
        assertEquals(0, row().getIsDownload());
        dao.update(ROOM, 2, 7516);
        assertEquals(2, row().getIsDownload());
        assertEquals(7516, row().getSize());
        assertTrue(dao.queryListDownloadDone().isEmpty());
        dao.updateIsDownloadFinish(ROOM, 1);
        assertEquals("德语入门", dao.queryListDownloadDone().get(0).getCourseName());
        dao.updateIsDownloadFinish(ROOM, 3);
        assertEquals(3, dao.queryFinishDone(ROOM).get(0).getIsDownload());
        assertTrue(dao.queryListDownloadDone().isEmpty());
        dao.delete(row());
        assertTrue(dao.queryByRoomNo(ROOM).isEmpty());
    }

    private static MainActivity openHome() {
        MainActivity home = HomeTest.openHome(STUDENT);
        // Waits for all 5 history rows, so clicks on row 0 don't hit a list that is still empty.
        await(() -> history(home).getAdapter() != null && history(home).getAdapter().getItemCount() == 5);
        return home;
    }

    /**
     * Downloads the lesson from the first history row, its files fetched one at a time, the last
     * listed first, so that the row's label is seen after each: waiting, bytes so far, done.
     */
    private static MainActivity download(boolean video) {
        MainActivity home = openHome();
        RecyclerView list = history(home);
        HomeTest.clickInRow(list, 0, R.id.btn_download);
        // The label changes as soon as the button is tapped, before the dialog is answered.
        assertEquals("准备下载", label(list));
        Dialog dialog = dialog("是否下载");
        assertEquals(2, row().getIsDownload());

        LinkedBlockingDeque<Runnable> io = new LinkedBlockingDeque<>();
        // The IO scheduler becomes an executor that only queues work, so nothing on IO runs until
        // the test takes it off the deque.
        RxJavaHooks.setOnIOScheduler(s -> Schedulers.from(io::add));
        ((AlertDialog) dialog).getButton(video ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until every file's fetch is queued: 14 with the video, 13 without.
        await(() -> io.size() == (video ? 14 : 13));
        List<String> labels = new ArrayList<>();
        await(() -> {
            // pollLast takes the most recently queued fetch, so the files run last-listed first.
            Runnable fetch = io.pollLast();
            if (fetch != null) {
                fetch.run();
            }
            // The label is recorded after each step, and also after steps where the queue was
            // empty and async results were still arriving.
            labels.add(label(list));
            return labels.contains("缓冲完成");
        });
        // Later IO work runs normally again, before the assertions that could throw.
        RxJavaHooks.reset();
        // At least one label must be a byte count in progress, such as "7.5KB" or "512B".
        assertTrue(labels.toString(), labels.stream().anyMatch(l -> l.matches("[0-9.]+K?B")));
        assertFalse(labels.toString(), labels.contains("重新下载"));
        assertEquals(1, row().getIsDownload());
        return home;
    }

    private static OfflinePlaybackActivity openOfflineList(MainActivity home) {
        home.findViewById(R.id.home_txt_offline).performClick();
        // The offline list is built from the intent the home screen started, then the looper idles
        // so its rows load.
        OfflinePlaybackActivity offline = Robolectric.buildActivity(OfflinePlaybackActivity.class, awaitStarted(home)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return offline;
    }

    private static String label(RecyclerView list) {
        // Lays the list out first so row 0 shows freshly bound text.
        HomeTest.layoutAll(list);
        return ((TextView) HomeTest.row(list, 0).findViewById(R.id.txt_download_finish)).getText().toString();
    }

    /** The shown dialog whose message starts with the given text. */
    private static Dialog dialog(String message) {
        // An array is used because the lambda can't assign a local; if several shown dialogs
        // match, the last one wins.
        Dialog[] found = new Dialog[1];
        await(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && texts(d.getWindow().getDecorView()).stream().anyMatch(t -> t.startsWith(message))) {
                    found[0] = d;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static void answer(String message, int button) {
        ((AlertDialog) dialog(message)).getButton(button).performClick();
    }

    /** Where requests and downloads go; 127.0.0.1:1 is a closed port, the server gone. */
    private static void server(String address) {
        System.setProperty("classroom.server", address);
        System.setProperty("http.proxyPort", address.substring(address.indexOf(':') + 1));
    }

    private static File folder() {
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), ROOM);
    }

    private static long folderLength() {
        long length = 0;
        // Sums only the folder's direct files, not subfolders.
        for (File f : folder().listFiles()) {
            length += f.length();
        }
        return length;
    }

    private static OfflinePlaybackBean row() {
        // The test's precondition is that a ROOM row exists; get(0) throws if none does.
        return new OfflinePlaybackDao(RuntimeEnvironment.getApplication()).queryByRoomNo(ROOM).get(0);
    }

    private static int progress(Activity player) {
        return ((SeekBar) player.findViewById(R.id.app_video_seekBar)).getProgress();
    }

    /** Drags the player's seek bar to a second of the lesson, showing its bars first. */
    private static void seekTo(Activity player, int second) {
        View box = player.findViewById(R.id.app_video_box);
        // The seek bar sits in the bottom bar, so a tap in the middle of the video box shows it
        // first when it is hidden.
        if (player.findViewById(R.id.ll_bottom_bar).getVisibility() != View.VISIBLE) {
            touch(box, MotionEvent.ACTION_DOWN, box.getWidth() / 2f);
            touch(box, MotionEvent.ACTION_UP, box.getWidth() / 2f);
            shadowOf(Looper.getMainLooper()).idle();
        }
        SeekBar bar = player.findViewById(R.id.app_video_seekBar);
        // Maps milliseconds onto the track between the paddings; for example, padding 0, width
        // 1000 and max 100000 put 13 s at x = 1000 * 13000 / 100000 = 130.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * second * 1000f / bar.getMax();
        touch(bar, MotionEvent.ACTION_DOWN, x);
        // Moving out 30px and back makes the touch a drag that ends at x.
        touch(bar, MotionEvent.ACTION_MOVE, x + 30);
        touch(bar, MotionEvent.ACTION_MOVE, x);
        touch(bar, MotionEvent.ACTION_UP, x);
    }

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // The touch lands at the view's vertical middle with no meta keys; recycle returns the
        // event to the pool.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
