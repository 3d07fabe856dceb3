/*
 * Drives PlaybackActivity under Robolectric against TestServer. Each test opens a lesson through
 * the router as a list screen would. It then moves the class clock by waiting, seek-bar drags,
 * taps and swipes, and checks slides, whiteboard strokes, chat lines, audio and the teacher clip
 * at known seconds. setUp puts in place the state every open() needs: the server, Picasso's
 * provider, a connected Wi-Fi network, user id 1002 in the schoolUser preferences and the
 * playback/main route. The helpers reduce the screen to plain values: progress() in milliseconds,
 * currentSlide() as a pager index, and strokes() and chat() read from the bound views. idle and
 * waitFor advance the main looper and wall-clock time together, and every check on playback goes
 * through them.
 */
package com.ralvario.moduleplayback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ralvario.ijkplayer.widget.IjkVideoView;
import com.ralvario.librouter.Router;
import com.ralvario.modulebase.db.bean.OfflinePlaybackBean;
import com.ralvario.modulebase.db.dao.OfflinePlaybackDao;
import com.ralvario.librouter.Rule;
import com.ralvario.testsupport.TestServer;
import com.ralvario.whiteboard.view.SketchView;
import com.squareup.picasso.PicassoProvider;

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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

/**
 * Replays the server's recorded lesson 4-9001 (180 s: slide p_1 from 0 s, p_2 from 90 s; shapes
 * at 10, 20, 40 on p_1 and 100 on p_2; chat at 15, 60, 120; teacher clip from 5 s; user 1002's
 * mark at 45 s), opened through playback/main as the history list does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp")
public class PlaybackActivityTest {

    /**
     * Set by open(). It stays null when a test fails before a lesson opens, which is why tearDown
     * checks it.
     */
    private ActivityController<PlaybackActivity> controller;
    private PlaybackActivity activity;

    @Before
    public void setUp() {
        TestServer.start();
        // Robolectric does not start content providers on its own, and Picasso takes its context
        // from PicassoProvider, so it is set up before any slide image loads.
        Robolectric.setupContentProvider(PicassoProvider.class);
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports a connected Wi-Fi network as the active one, so any connectivity check the
        // screen makes sees a usable network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // commit() writes synchronously, so the user id is stored before the activity reads it.
        // 1002 is the user who owns the lesson's mark at 45 s.
        context.getSharedPreferences("schoolUser", Context.MODE_PRIVATE).edit().putString("userId", "1002").commit();
        // Only this one rule is registered. open() navigates to playback/main, and the router
        // resolves it to PlaybackActivity.
        Router.registerRouters(() -> Collections.singletonList(new Rule("playback", "main", PlaybackActivity.class)));
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Takes the activity through the rest of its lifecycle so it does not outlive the test
            // that opened it.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void replayShowsSlidesShapesChatAudioAndTeacherVideoAtTheirSeconds() {
        open("4-9001", true);
        IjkVideoView audio = activity.findViewById(R.id.audio_view);
        // Both conditions are needed: a duration shows the audio has loaded, and 1000 ms of
        // progress shows the class clock is running.
        waitFor(() -> audio.getDuration() > 0 && progress() >= 1000);
        assertEquals("http://record.example/record/data/media/4-9001/lesson-audio.mp3", audio.getPath());
        // At about 1 s only slide p_1 has opened. No shape shows yet (the first is at 10 s) and no
        // chat line (the first is at 15 s).
        assertEquals(0, currentSlide());
        assertEquals(Collections.singleton(0), strokes());
        assertEquals(Collections.emptyList(), chat());

        // Landing at 13 s and waiting to 16 s passes the shape at 10 s and the chat line at 15 s.
        // The teacher clip, which starts at 5 s, is already shown.
        seekTo(13);
        waitFor(() -> progress() >= 16000);
        assertEquals(Collections.singleton(1), strokes());
        assertEquals(Collections.singletonList("大家好，我们开始上课"), chat());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_view_container).getVisibility());
        assertEquals("http://record.example/record/data/video/v/teacher-clip.mp4",
                ((IjkVideoView) activity.findViewById(R.id.ijk_video_view)).getPath());

        // At 91 s the pager has moved to p_2, which opened at 90 s. Every bound page then shows no
        // stroke until p_2's own shape at 100 s, which is checked after the next seek.
        seekTo(88);
        waitFor(() -> progress() >= 91000);
        assertEquals(1, currentSlide());
        assertEquals(Collections.singleton(0), strokes());
        seekTo(98);
        waitFor(() -> progress() >= 101000);
        assertEquals(Collections.singleton(1), strokes());
    }

    @Test
    public void pausePlaySeekAndSpeed() {
        open("4-9001", false);
        assertEquals(View.GONE, activity.findViewById(R.id.video_view_container).getVisibility());
        waitFor(() -> progress() >= 2000);

        // The play button toggles. One click pauses, so 1.5 s of looper and wall time leave the
        // progress unchanged, and a second click resumes.
        activity.findViewById(R.id.app_video_play).performClick();
        int paused = progress();
        idle(1500);
        assertEquals(paused, progress());
        activity.findViewById(R.id.app_video_play).performClick();
        waitFor(() -> progress() > paused);

        // At 63 s the shapes at 10, 20 and 40 s give three strokes on p_1. Both the text line at
        // 15 s and the image line at 60 s show.
        seekTo(62);
        waitFor(() -> progress() >= 63000);
        assertEquals(0, currentSlide());
        assertEquals(Collections.singleton(3), strokes());
        assertEquals(Arrays.asList("大家好，我们开始上课", "image"), chat());

        // The stream button opens the speed list; row 3 is expected to select 2.0x and relabel the
        // button.
        activity.findViewById(R.id.app_video_stream).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.simple_player_select_stream_container).getVisibility());
        ListView speeds = activity.findViewById(R.id.simple_player_select_streams_list);
        speeds.performItemClick(null, 3, 3);
        assertEquals("2.0x", ((TextView) activity.findViewById(R.id.app_video_stream)).getText().toString());
        waitFor(() -> progress() >= 66000);
        // At 2.0x, 4000 ms of class time should pass in about 2 s of wall time. At 1.0x it would
        // take 4 s and break the 3 s limit.
        long start = System.nanoTime();
        int from = progress();
        waitFor(() -> progress() >= from + 4000);
        assertTrue("2.0x runs the class clock twice as fast", System.nanoTime() - start < 3_000_000_000L);
    }

    @Test
    public void markOnTheBarOpensItsPageAndJumpsThere() {
        open("4-9001", true);
        waitFor(() -> progress() >= 1000);
        SeekBar bar = showControls();
        // The bar is drawn once, as on a visible screen. The height is raised to at least 1
        // because Bitmap.createBitmap rejects a zero size.
        bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), Math.max(1, bar.getHeight()), Bitmap.Config.ARGB_8888)));

        // the mark (second 45 of 180) is drawn a quarter along the bar
        touch(bar, MotionEvent.ACTION_DOWN, bar.getPaddingLeft() + bar.getWidth() * 0.25f);
        // Lets the looper show the mark dialog posted by the touch.
        idle(50);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        assertEquals("问候语重点", ((TextView) dialog.findViewById(R.id.mark_note)).getText().toString());
        assertEquals("00:45", ((TextView) dialog.findViewById(R.id.mark_time)).getText().toString());

        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button jumps to the mark at 45 s. The 50 s upper bound makes sure the jump
        // set the position, not later playback. At that point three shapes (10, 20, 40 s) and one
        // chat line (15 s) apply.
        waitFor(() -> progress() >= 46000);
        assertTrue(progress() < 50000);
        assertEquals(Collections.singleton(3), strokes());
        assertEquals(Collections.singletonList("大家好，我们开始上课"), chat());
        // the teacher clip (from 5 s) jumps along: 40 s into it
        int clip = ((IjkVideoView) activity.findViewById(R.id.ijk_video_view)).getCurrentPosition();
        // 45 s of class minus the clip's start at 5 s gives 40 s; the 4 s margin allows for
        // playback while waiting.
        assertTrue("clip at " + clip, clip >= 40000 && clip < 44000);
    }

    @Test
    public void unreachableLessonShowsItsErrorAndCloses() {
        // open() returns straight after setup for any lesson but 4-9001, so no video dialog is
        // answered. The screen is expected to show a toast and finish on its own.
        open("9-9999", false);
        waitFor(() -> activity.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
    }

    @Test
    public void jumpsBackAndForwardRebuildWhatShows() {
        open("4-9001", false);
        waitFor(() -> progress() >= 1000);
        // At 31 s the shapes at 10 and 20 s give two strokes, and the 15 s chat line shows.
        seekTo(30);
        waitFor(() -> progress() >= 31000);
        assertEquals(Collections.singleton(2), strokes());
        assertEquals(Collections.singletonList("大家好，我们开始上课"), chat());

        // back before the first chat line: shapes after 12 s go, the chat empties
        seekTo(12);
        // The upper bound keeps the check before the shape at 20 s comes back. At 13 s only the
        // shape at 10 s is drawn, and the 15 s chat line is gone again.
        waitFor(() -> progress() >= 13000 && progress() < 20000);
        assertEquals(0, currentSlide());
        assertEquals(Collections.singleton(1), strokes());
        assertEquals(Collections.emptyList(), chat());

        // forward onto the second slide: its own shapes, every chat line up to then
        seekTo(125);
        // At 126 s p_2 shows with its shape from 100 s, and the chat holds the lines from 15, 60
        // and 120 s in that order.
        waitFor(() -> progress() >= 126000);
        assertEquals(1, currentSlide());
        assertEquals(Collections.singleton(1), strokes());
        assertEquals(Arrays.asList("大家好，我们开始上课", "image", "Danke!"), chat());
    }

    @Test
    public void teacherClipFollowsASwipeAndASpeedPickedWhilePaused() {
        open("4-9001", true);
        IjkVideoView clip = activity.findViewById(R.id.ijk_video_view);
        waitFor(() -> progress() >= 1000);
        seekTo(13);
        // Waits for the clip to be playing, not only shown, so the swipe below acts on a running
        // clip.
        waitFor(() -> clip.isPlaying() && progress() >= 16000);

        // 0.45 of the width on is about second 61: 56 s into the 60 s clip that starts at 5 s
        View box = activity.findViewById(R.id.app_video_box);
        // DOWN at 0.2 of the width, then MOVEs to 0.4 and 0.65, a horizontal drag of 0.45 of the
        // width. The comparison picks DOWN only for the first point.
        for (float x : new float[]{0.2f, 0.4f, 0.65f}) {
            touch(box, x == 0.2f ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, box.getWidth() * x);
        }
        touch(box, MotionEvent.ACTION_UP, box.getWidth() * 0.65f);
        idle(50);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_view_container).getVisibility());
        // The window of 50 to 60 s covers the expected 56 s into the clip.
        assertTrue("clip at " + clip.getCurrentPosition(), clip.getCurrentPosition() >= 50000 && clip.getCurrentPosition() < 60000);

        // Pauses, then picks the speed in row 1 while paused. The clip is expected to be playing
        // and still shown afterwards.
        activity.findViewById(R.id.app_video_play).performClick();
        activity.findViewById(R.id.app_video_stream).performClick();
        ((ListView) activity.findViewById(R.id.simple_player_select_streams_list)).performItemClick(null, 1, 1);
        assertTrue(clip.isPlaying());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_view_container).getVisibility());
    }

    @Test
    public void firstSwipesUpStartFromTheCurrentBrightnessAndVolume() {
        open("4-9001", false);
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Starts from half the maximum volume and brightness 0.8, so the checks below show the
        // swipes begin from these values.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max / 2, 0);
        WindowManager.LayoutParams window = activity.getWindow().getAttributes();
        window.screenBrightness = 0.8f;
        activity.getWindow().setAttributes(window);

        // a tenth of the box upwards, on the left half (brightness), then on the right (volume)
        View box = activity.findViewById(R.id.app_video_box);
        // For each side, a DOWN at 0.6 of the height and two MOVEs up to 0.5, a rise of a tenth of
        // the box height. An x of 0.1 falls in the left half and 0.9 in the right.
        for (float x : new float[]{0.1f, 0.9f}) {
            touch(box, MotionEvent.ACTION_DOWN, box.getWidth() * x, box.getHeight() * 0.6f);
            touch(box, MotionEvent.ACTION_MOVE, box.getWidth() * x, box.getHeight() * 0.55f);
            touch(box, MotionEvent.ACTION_MOVE, box.getWidth() * x, box.getHeight() * 0.5f);
        }
        // 0.8 plus the tenth covered by the swipe gives 0.9.
        assertEquals(0.9f, activity.getWindow().getAttributes().screenBrightness, 0.01f);
        // Volume rises by a tenth of the maximum, truncated: with a maximum of 15, 7 becomes 7 + 1
        // = 8.
        assertEquals(max / 2 + (int) (0.1f * max), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    /**
     * A lesson saved as the offline list leaves it: audio from second 30 of 240.5, a line replaced
     * and brought back by a redo, a board clear at 40 s, three lines at 41 s and an erase of two of
     * them at 42 s, a notice before a chat line with no content.
     */
    @Test
    public void savedLessonReplaysItsChatShapesAndLateAudio() throws Exception {
        // The saved lesson lives in a folder named after its room number, under the app's external
        // files directory.
        File folder = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "4-9002");
        folder.mkdirs();
        Files.copy(Paths.get("stubs/server/files/lesson-audio.mp3"), folder.toPath().resolve("lesson-audio.mp3"));
        // line is a shape JSON cut off after endX, so each use appends an endX value and the
        // closing braces. drawnAt41 wraps it in a 41 s event, and replace gives each copy its own
        // shapeId.
        String line = "{\"whiteboardId\":\"w_1\",\"shapeId\":\"s_1\",\"type\":\"line\",\"color\":\"#f00\",\"thickness\":3,"
                + "\"startX\":10,\"startY\":10,\"endY\":50,\"endX\":";
        String drawnAt41 = "{\"second\":41,\"type\":321,\"data\":" + line;
        String user = "\"sourceId\":\"1001\",\"operatorUserName\":\"王老师\"";
        // Each pair is a file name and its content. The later assertions expect two strokes by 32
        // s from the events at 1, 2 and 3 s. After the clear at 40 s, three lines at 41 s and the
        // erase of two at 42 s, they expect one.
        String[][] files = {
                {"record.json", "{\"length\":240.5}"},
                {"presentation.json", "[[{\"second\":0,\"type\":288,\"data\":{\"presentationShare\":\"p_1\",\"presentations\":[{\"presentationId\":\"p_1\","
                        + "\"slide\":\"http://file.classroom.edu-platform.example/files/slide-1.png\",\"whiteboardId\":\"w_1\"}]}}]]"},
                {"audio.json", "[[{\"second\":30,\"fileName\":[\"lesson-audio\",\"mp3\"]}]]"},
                {"whiteboard.json", "[[{\"second\":1,\"type\":321,\"data\":" + line + "50}}],[{\"second\":2,\"type\":327,\"data\":"
                        + "{\"whiteboardId\":\"w_1\",\"shapes\":[" + line + "90}]}}],[{\"second\":3,\"type\":324,\"data\":{\"whiteboardId\":\"w_1\"}}],"
                        + "[{\"second\":40,\"type\":325,\"data\":{\"whiteboardId\":\"w_1\"}}],[" + drawnAt41.replace("s_1", "s_3") + "50}}," + drawnAt41.replace("s_1", "s_4") + "50}},"
                        + drawnAt41.replace("s_1", "s_5") + "50}}],"
                        + "[{\"second\":42,\"type\":326,\"data\":{\"whiteboardId\":\"w_1\",\"shapesId\":[\"s_3\",\"s_4\"]}}]]"},
                {"chat.json", "[[{\"second\":31,\"type\":387,\"data\":{" + user + "}}],[{\"second\":32,\"type\":385,\"data\":{" + user + "}}],"
                        + "[{\"second\":33,\"type\":385,\"data\":{" + user + ",\"content\":\"Hallo\"}}]]"}};
        // The saved size is the audio's length plus each written file's. Files.write returns the
        // path it wrote, whose file length is then added.
        long size = new File("stubs/server/files/lesson-audio.mp3").length();
        for (String[] file : files) {
            size += Files.write(folder.toPath().resolve(file[0]), file[1].getBytes(StandardCharsets.UTF_8)).toFile().length();
        }
        // Stores the lesson's row in the offline table, with the summed size and room number
        // 4-9002.
        new OfflinePlaybackDao(RuntimeEnvironment.getApplication()).insert(new OfflinePlaybackBean("", 0L, 0L, "王老师", "德语", "", "第一课", "", size, "1001", "", "4-9002", 1));

        open("4-9002", false);
        IjkVideoView audio = activity.findViewById(R.id.audio_view);
        // 32 s is past the audio's start at 30 s and the chat events at 31 and 32 s.
        waitFor(() -> audio.getDuration() > 0 && progress() >= 32000);
        // A record length of 240.5 s gives a bar maximum of 240000 ms, so the half second is
        // dropped.
        assertEquals(240000, ((SeekBar) activity.findViewById(R.id.app_video_seekBar)).getMax());
        assertEquals(Collections.singleton(2), strokes());
        seekTo(200);
        waitFor(() -> progress() >= 203000);
        // Audio starts at 30 s of class, so at 203 s it is about 173 s in; the check allows a
        // second less.
        assertTrue("audio at " + audio.getCurrentPosition(), audio.isPlaying() && audio.getCurrentPosition() > 172000);
        // The notice at 31 s adds no row, and the line with no content at 32 s shows as an empty
        // text before Hallo.
        assertEquals(Arrays.asList("", "Hallo"), chat());
        assertEquals(Collections.singleton(1), strokes());
    }

    /**
     * Opens the lesson as the history list does; with video, answers the dialog with "load".
     */
    private void open(String roomNo, boolean loadVideo) {
        // A plain activity plays the launching screen, so the router starts PlaybackActivity from
        // it and the intent can be captured.
        Activity history = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle bundle = new Bundle();
        bundle.putString("roomNo", roomNo);
        bundle.putString("courseName", "德语");
        bundle.putString("sessionName", "第一课");
        bundle.putString("teacherId", "1001");
        bundle.putString("teacherName", "王老师");
        bundle.putString("teacherAvatarUrl", "");
        bundle.putString("teacherTag", "");
        // Under Robolectric the start is only recorded. The started intent is taken back and used
        // to build the controller, whose setup runs create, start and resume.
        Router.create().buildRule(new Rule("playback", "main")).withExtra(bundle).navigate(history);
        Intent intent = shadowOf(history).getNextStartedActivity();
        controller = Robolectric.buildActivity(PlaybackActivity.class, intent).setup();
        activity = controller.get();
        // Only 4-9001 is answered through the video dialog; other lessons return right after
        // setup.
        if (!roomNo.equals("4-9001")) {
            return;
        }
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button loads the teacher video and the positive one declines it.
        dialog.getButton(loadVideo ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the click posted without advancing the clock.
        idle(0);
    }

    /**
     * Taps the player to show its bars when they are hidden, and returns the seek bar.
     */
    private SeekBar showControls() {
        View box = activity.findViewById(R.id.app_video_box);
        // A tap toggles the bars, so it is only sent while they are hidden.
        if (activity.findViewById(R.id.ll_bottom_bar).getVisibility() != View.VISIBLE) {
            touch(box, MotionEvent.ACTION_DOWN, box.getWidth() / 2f);
            touch(box, MotionEvent.ACTION_UP, box.getWidth() / 2f);
            idle(50);
        }
        return activity.findViewById(R.id.app_video_seekBar);
    }

    /**
     * Drags the seek bar's thumb to the given second of the class.
     */
    private void seekTo(int second) {
        SeekBar bar = showControls();
        // The thumb's x is the left padding plus the second's share of the track. On a 1000 px
        // track with a 180000 ms maximum, second 45 lands 250 px past the padding.
        float track = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        float x = bar.getPaddingLeft() + track * second * 1000f / bar.getMax();
        touch(bar, MotionEvent.ACTION_DOWN, x);
        // Moving 30 px off and back makes the gesture a drag that ends on x.
        touch(bar, MotionEvent.ACTION_MOVE, x + 30);
        touch(bar, MotionEvent.ACTION_MOVE, x);
        touch(bar, MotionEvent.ACTION_UP, x);
        // The drag must land within half a second of the target.
        assertTrue(Math.abs(bar.getProgress() - second * 1000) < 500);
    }

    private static void touch(View view, int action, float x) {
        touch(view, action, x, view.getHeight() / 2f);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same. The event is recycled once dispatched, since
        // MotionEvent.obtain takes it from a pool.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private int progress() {
        return ((SeekBar) activity.findViewById(R.id.app_video_seekBar)).getProgress();
    }

    private int currentSlide() {
        return ((ViewPager) activity.findViewById(R.id.image_list_viewpager)).getCurrentItem();
    }

    /**
     * Stroke counts of the whiteboards on the bound slide pages.
     */
    private Set<Integer> strokes() {
        Set<Integer> counts = new HashSet<>();
        ViewGroup pager = activity.findViewById(R.id.image_list_viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Each pager child is a bound page holding a SketchView, and a page without sketch
            // data counts as 0. The set merges equal counts, so three empty pages give {0}.
            SketchView sketch = pager.getChildAt(i).findViewById(R.id.sketch_view);
            counts.add(sketch.curSketchData == null ? 0 : sketch.curSketchData.strokeRecordList.size());
        }
        return counts;
    }

    /**
     * Chat lines, oldest first; an image message shows as its URL's file name.
     */
    private List<String> chat() {
        RecyclerView list = activity.findViewById(R.id.messagesList);
        // Measuring and laying out at the current size makes the RecyclerView bind rows for its
        // latest data.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        // Keys are adapter positions in descending order, so the highest position comes first and
        // the oldest line sits at the end of the adapter.
        TreeMap<Integer, String> lines = new TreeMap<>(Collections.reverseOrder());
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            // Only rows with a time view are messages. An image row hides its text view and is
            // read as image.
            if (item.findViewById(R.id.chat_message_time) != null) {
                TextView text = item.findViewById(R.id.chat_message_text);
                lines.put(list.getChildAdapterPosition(item), text.getVisibility() == View.VISIBLE ? text.getText().toString() : "image");
            }
        }
        return new ArrayList<>(lines.values());
    }

    private static void idle(long millis) {
        // idleFor advances the main looper's clock and runs what is due; the sleep lets work on
        // other threads advance in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static void waitFor(BooleanSupplier condition) {
        // Tries up to 400 rounds of 25 ms, about 10 s on both clocks. The condition is then
        // asserted once more, so a timeout fails the test.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            idle(25);
        }
        assertTrue(condition.getAsBoolean());
    }
}
