/*
 * Runs the classroom MainActivity under Robolectric for student 1002 joining room 4-10001 by
 * password, with a Peer WebSocket client logged in as teacher 1001 on the same TestServer. Tests
 * either send room messages from the peer and wait for the screen to change, or act on the screen
 * and wait for the peer to receive the matching message from 1002. enter() keeps a fixed order:
 * server, Picasso provider, router injection, the teacher's login and greeting, then the join
 * whose intent builds the room. leave() closes the socket and destroys the room unless it is
 * already gone. The static await idles the main looper between polls and carries every check on
 * messages that arrive asynchronously.
 */
package com.ralvario.moduleroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.allen.library.SuperTextView;
import com.cw.showcase.showcaseview.ShowcaseView;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvario.compiler.RouterInject;
import com.ralvario.emoji.expression.SmileyParser;
import com.ralvario.modulehome.ui.activity.StartClassRoom;
import com.ralvario.moduleroom.mvp.m.UserListModel;
import com.ralvario.moduleroom.ui.adapter.CoursewareViewPagerAdapter;
import com.ralvario.testsupport.TestServer;
import com.ralvario.whiteboard.view.SketchView;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The classroom as join-by-password opens it, for student 1002 in room 4-10001, with teacher 1001
 * in the room as a plain WebSocket client.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomTest {

    /**
     * Used both in the peer's connect URL and as the dest of its room-wide messages.
     */
    private static final String ROOM = "4-10001";

    private ActivityController<MainActivity> controller;
    private MainActivity room;
    private Peer teacher;
    /**
     * Kept so a test can launch the room again with the same join extras.
     */
    private Intent intent;

    /** A second user speaking the room protocol; keeps every message it receives. */
    static class Peer extends WebSocketListener {
        /**
         * OkHttp calls onMessage on its own thread while tests stream over the list, hence a
         * copy-on-write list. Messages are never removed.
         */
        final List<JsonObject> received = new CopyOnWriteArrayList<>();
        final String userId;
        WebSocket ws;

        Peer(String userId, String name) {
            this.userId = userId;
            // The user and room go in the query string. OkHttp queues the login sent next until
            // the socket has opened.
            ws = new OkHttpClient().newWebSocket(new Request.Builder().url("ws://" + TestServer.start().address()
                    + "/websocket/apps?userid=" + userId + "&roomid=" + ROOM + "&username=" + name + "&token=t").build(), this);
            send(129, ROOM, "{\"operatorId\":\"" + userId + "\",\"roomId\":\"" + ROOM + "\"}");
        }

        void send(int type, String dest, String data) {
            // data is spliced in unquoted, so callers pass JSON text; an empty payload is {}.
            ws.send("{\"type\":" + type + ",\"source\":\"" + userId + "\",\"dest\":\"" + dest + "\",\"data\":" + data + "}");
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            received.add(JsonParser.parseString(text).getAsJsonObject());
        }

        /** Waits for a message of this type from user 1002 whose data holds the text; its data. */
        JsonObject await(int type, String holds) {
            // Scans every message received so far, so a second call with the same arguments
            // returns the same first match. An empty holds matches any data.
            return RoomTest.await(() -> received.stream().filter(m -> m.get("type").getAsInt() == type
                    && "1002".equals(m.get("source").getAsString()) && m.get("data").toString().contains(holds))
                    .map(m -> m.getAsJsonObject("data")).findFirst().orElse(null));
        }
    }

    /**
     * Each round idles the main looper for 50 ms of its clock, then sleeps 25 ms. Null and
     * Boolean.FALSE mean not yet; any other value ends the wait and is returned, so the same
     * method serves both conditions and lookups.
     */
    static <T> T await(Supplier<T> value) {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            T v = value.get();
            if (v != null && !Boolean.FALSE.equals(v)) {
                return v;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Fails after 400 rounds, some 10 s of sleeping.
        throw new AssertionError("timed out");
    }

    @Before
    public void enter() {
        // The server must run before the peer connects, since the peer's URL is built from
        // TestServer's address.
        TestServer.start();
        Robolectric.setupContentProvider(PicassoProvider.class);
        RouterInject.inject(MainActivity.class.getName());
        teacher = new Peer("1001", "王老师");
        // The teacher greets only after a login message (129) has come back from the server.
        await(() -> teacher.received.stream().anyMatch(m -> m.get("type").getAsInt() == 129));
        // Sent before the student joins. The first test expects it among the student's chat lines.
        teacher.send(385, ROOM, "{\"sourceId\":\"1001\",\"operatorUserName\":\"王老师\",\"content\":\"大家好\"}");

        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // Joins by password as student 1002 from a plain activity. The room intent arrives
        // asynchronously, hence the await.
        new StartClassRoom().joinClassRoom(1002, "李同学", "", "246810", home);
        intent = await(() -> shadowOf(home).getNextStartedActivity());
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        room = controller.get();
        // Ready once the top bar counts both users and the courseware pager has an adapter.
        await(() -> "2".equals(users()) && room.imageListViewPager.getAdapter() != null);
    }

    @After
    public void leave() {
        teacher.ws.cancel();
        // Some tests finish the room or call leave themselves, so the room is destroyed only while
        // still alive.
        if (!room.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The top bar's user count. */
    private String users() {
        return text(room.userTopView.findViewById(R.id.txt_user_count));
    }

    /** The rows of the chat list, newest first. */
    private List<View> chatRows() {
        // Each position gets a fresh holder bound directly, so rows exist whether or not the list
        // has been laid out. Position 0 is the newest.
        RecyclerView.Adapter adapter = room.messagesList.getAdapter();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(room.messagesList, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(holder.itemView);
        }
        return rows;
    }

    private List<String> chat() {
        return chatRows().stream().map(row -> text(row.findViewById(R.id.chat_message_text))).collect(Collectors.toList());
    }

    private List<View> chatImages() {
        return chatRows().stream().filter(row -> row.findViewById(R.id.chat_message_image) != null
                && row.findViewById(R.id.chat_message_image).getVisibility() == View.VISIBLE).collect(Collectors.toList());
    }

    /** Opens the top bar's user list and reads each row's role label, name and camera icon. */
    private List<String> userList() {
        // Tapping the user count opens a dialog holding the list. Each row is built with no
        // recycled view and read as role:name, plus :camera when the camera icon shows.
        click(room.userTopView.getUserCountView());
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.user_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row.findViewById(R.id.sub_title)) + ":"
                    + ((SuperTextView) row.findViewById(R.id.stv_txt)).getLeftString()
                    + (row.findViewById(R.id.image_video).getVisibility() == View.VISIBLE ? ":camera" : ""));
        }
        return rows;
    }

    /** A tap: bound views ignore a second tap until the main looper has run. */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tool(String name) {
        click(room.roomDrawTools.findViewWithTag(name));
    }

    private SketchView sketch() {
        // The adapter hands out the SketchView of the page on show.
        return ((CoursewareViewPagerAdapter) room.imageListViewPager.getAdapter()).getSketchView();
    }

    private void touch(View view, int action, float x, float y) {
        // Event times of 0 are enough here; idling afterwards runs what the touch posted.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the latest toast (ToastUtils shows it in a view of its own). */
    private static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        // Returns an empty string when no toast has been shown.
        return toast == null ? "" : text(find(toast.getView(), TextView.class));
    }

    /** The first view of that class in the tree. */
    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first in child order, checking the view itself first; null when nothing in the
        // tree matches.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void enteringShowsSlidesChatUsersLikesTeacherAndAsksPermissions() {
        // Loading is over once the teacher's name shows and the progress dialog is gone.
        await(() -> "王老师".equals(text(room.userName)) && !room.progressDialog.isShowing());
        assertEquals(2, room.imageListViewPager.getAdapter().getCount());
        assertEquals("1/2", text(room.txtPageNumber));
        // Only the form of the like count is checked: digits only.
        assertTrue(text(room.txtLikeCount).matches("\\d+"));
        assertTrue(chat().contains("大家好"));
        assertNotNull(room.recyclerMarkList.getAdapter());
        // Confirming the prompt requests camera, microphone and fine location, in that order.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION),
                Arrays.asList(shadowOf(room).getLastRequestedPermission().requestedPermissions));
    }

    @Test
    public void usersAreCountedGroupedAndFollowedIntoVideoSlotsUntilTheyLeave() {
        // The teacher's camera-open message fills the remote video slot with the teacher's name.
        teacher.send(194, ROOM, "{\"name\":\"camera\",\"value\":\"open\",\"operatorId\":\"1001\",\"roomId\":\"" + ROOM + "\"}");
        await(() -> room.remoteVideoLayout.getVisibility() == View.VISIBLE);
        assertEquals("王老师", text(room.remoteVideoName));
        assertEquals(Arrays.asList("教师:王老师:camera", "学生:李同学"), userList());
        // A second login with empty data, then a chat line. Waiting for that line gives the login
        // time to be handled before the list is read again.
        teacher.send(129, ROOM, "{}");
        teacher.send(385, ROOM, "{\"sourceId\":\"1001\",\"content\":\"我回来了\"}");
        await(() -> chat().contains("我回来了"));
        // a re-login (refresh, reconnect) neither doubles the teacher nor fills the second slot
        assertEquals(Arrays.asList("教师:王老师:camera", "学生:李同学"), userList());
        assertEquals(View.GONE, room.localVideoLayout.getVisibility());
        // Tapping the remote slot opens it full screen, and the minimise image closes it again.
        click(room.remoteVideoLayout);
        assertEquals(View.VISIBLE, room.remoteVideoViewContainerFullScreen.getVisibility());
        click(room.imgMinFullScreen);
        assertEquals(View.GONE, room.remoteVideoViewContainerFullScreen.getVisibility());

        // A normal close (code 1000) makes the teacher leave. The count drops to 1, the remote
        // slot hides and the teacher info shows again.
        teacher.ws.close(1000, null);
        await(() -> "1".equals(users()));
        assertEquals(View.GONE, room.remoteVideoLayout.getVisibility());
        assertEquals(View.VISIBLE, room.layoutTeacherInfo.getVisibility());
    }

    @Test
    public void cameraTurnsOnAndOffForOthersAndTheTeacherForcesTheSpeakingMode() {
        // Granting both permissions first lets the camera toggle act without a prompt.
        shadowOf(room.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        View camera = room.userBottomView.getVideoView();
        click(camera);
        // The first tap sends a camera message with value open and puts the student's name on the
        // local slot.
        assertEquals("open", teacher.await(194, "").get("value").getAsString());
        assertEquals("李同学", text(room.localVideoName));
        click(camera);
        // the own slot closes at once, before the server's echo
        assertEquals(View.GONE, room.localVideoLayout.getVisibility());
        teacher.await(194, "close");

        // Pressing swaps the mute button to its pressed background and releasing swaps it back.
        // Both are checked by the drawable resource the background was made from.
        touch(room.layoutMute, MotionEvent.ACTION_DOWN, 5, 5);
        assertEquals(R.drawable.mute_round_bg_press, shadowOf(room.imageMute.getBackground()).getCreatedFromResId());
        touch(room.layoutMute, MotionEvent.ACTION_UP, 5, 5);
        assertEquals(R.drawable.mute_round_bg, shadowOf(room.imageMute.getBackground()).getCreatedFromResId());

        // The teacher's free mode for 1002 sets the speaking mode to auto. The popup then lets the
        // student pick press-to-say.
        teacher.send(224, ROOM, "{\"type\":\"free\",\"controlledUserId\":\"1002\"}");
        await(() -> room.getString(R.string.room_auto_say).equals(room.stvSayMode.getLeftString()));
        click(room.stvSayMode);
        click(shadowOf(room.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.room_pop_press_say));
        assertEquals(room.getString(R.string.room_press_say), room.stvSayMode.getLeftString());
    }

    @Test
    public void chatSendsTextEmojiAndImageToBothUsersAndShowsTheImageFullScreen() throws Exception {
        // The text goes out as a 385 message with its content and also shows in the student's own
        // chat.
        room.messageInput.getInputEditText().setText("你好");
        click(room.messageInput.getButton());
        assertEquals("你好", teacher.await(385, "").get("content").getAsString());
        await(() -> chat().contains("你好"));
        click(room.messageInput.getEmojiButton());
        GridView emoji = (GridView) shadowOf(room.getApplication()).getLatestPopupWindow().getContentView();
        // The first emoji cell is expected to bring the first entry of SmileyParser's text list
        // into the chat.
        emoji.performItemClick(null, 0, 0);
        await(() -> chat().contains(SmileyParser.getInstance().arrTextEMoji[0]));

        // The read permission and a copied PNG let the picker flow run on a real file.
        shadowOf(room.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File image = File.createTempFile("photo", ".png");
        Files.copy(Paths.get("stubs/server/files/avatar.png"), image.toPath(), StandardCopyOption.REPLACE_EXISTING);
        click(room.messageInput.getAttachmentButton());
        // The attachment button starts a picker for a result. Feeding the file's URI back is
        // expected to make the room send a 386 whose mediumUrl ends in .png.
        Intent pick = shadowOf(room).getNextStartedActivityForResult().intent;
        shadowOf(room).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        assertTrue(teacher.await(386, "").getAsJsonObject("content").get("mediumUrl").getAsString().endsWith(".png"));
        // The teacher's reply is awaited so the chat rows are up to date before the image is
        // tapped.
        teacher.send(385, ROOM, "{\"sourceId\":\"1001\",\"operatorUserName\":\"王老师\",\"content\":\"收到\"}");
        await(() -> chat().contains("收到"));

        // Tapping the first image row opens the full-screen viewer, and back closes it.
        click(chatImages().get(0));
        await(() -> room.imageViewPager.getVisibility() == View.VISIBLE);
        // one page per chat image, the own one once
        assertEquals(chatImages().size(), room.imageViewPager.getAdapter().getCount());
        room.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals(View.GONE, room.imageViewPager.getVisibility());
    }

    @Test
    public void whiteboardDrawsUndoesRedoesClearsAndWritesTextForTheOtherUser() {
        click(room.findViewById(R.id.user_btn_tools));
        assertEquals(View.VISIBLE, room.roomDrawTools.getVisibility());
        // A drag with the pen sends a 321 shape of type pencil on whiteboard w_1.
        tool("pen");
        SketchView sketch = sketch();
        touch(sketch, MotionEvent.ACTION_DOWN, 10, 10);
        touch(sketch, MotionEvent.ACTION_MOVE, 40, 30);
        touch(sketch, MotionEvent.ACTION_UP, 60, 50);
        JsonObject pencil = teacher.await(321, "");
        assertEquals("pencil", pencil.get("type").getAsString());
        assertEquals("w_1", pencil.get("whiteboardId").getAsString());

        // A line from the teacher appears on the board. The pro and next tools then send 323 and
        // 324, removing the line and bringing it back.
        teacher.send(321, ROOM, "{\"operatorId\":\"1001\",\"whiteboardId\":\"w_1\",\"shapeId\":\"s1\",\"type\":\"line\",\"color\":\"#ff0000\",\"thickness\":3,\"startX\":1,\"startY\":1,\"endX\":99,\"endY\":99}");
        await(() -> lines() == 1);
        tool("pro");
        teacher.await(323, "");
        await(() -> lines() == 0);
        tool("next");
        teacher.await(324, "");
        await(() -> lines() == 1);
        // Draws the page once before the trash tool clears it. The clear message carries shapeId
        // _blank and leaves no line.
        frame(sketch());
        tool("trash");
        assertEquals("_blank", teacher.await(325, "").get("shapeId").getAsString());
        assertEquals(0, lines());

        // With the text tool, a first tap opens an editor inside the board's parent and a second
        // tap on the board commits the text. It is sent as a 321 containing text and kept as
        // exactly one stroke record.
        tool("text");
        SketchView board = sketch();
        touch(board, MotionEvent.ACTION_DOWN, 20, 20);
        touch(board, MotionEvent.ACTION_UP, 20, 20);
        EditText editor = await(() -> find((View) board.getParent(), EditText.class));
        editor.setText("Hallo");
        touch(board, MotionEvent.ACTION_DOWN, 20, 20);
        touch(board, MotionEvent.ACTION_UP, 20, 20);
        assertEquals("Hallo", teacher.await(321, "\"text\"").get("text").getAsString());
        assertEquals(1, board.curSketchData.strokeRecordList.stream().filter(r -> "Hallo".equals(r.text)).count());

        // The zoom-in tool scales the board's parent to 1.2.
        tool("zoom_big");
        assertEquals(1.2f, ((View) sketch().getParent()).getScaleX(), 0.01f);
    }

    @Test
    public void aRectangleInAShortColourCodeIsDrawnInThatColour() {
        // A three-digit colour is widened by doubling each digit with full alpha, so #09c becomes
        // 0xff0099cc. Type 5 is the record checked for the rectangle.
        teacher.send(321, ROOM, "{\"operatorId\":\"1001\",\"whiteboardId\":\"w_1\",\"shapeId\":\"s9\",\"type\":\"rectangle\",\"color\":\"#09c\",\"thickness\":3,\"startX\":10,\"startY\":10,\"width\":100,\"height\":50}");
        await(() -> sketch().curSketchData.strokeRecordList.stream().anyMatch(r -> r.type == 5 && r.paint.getColor() == 0xff0099cc));
    }

    /** The lines drawn on the shown page. */
    private long lines() {
        return sketch().curSketchData.strokeRecordList.stream().filter(r -> r.type == 3).count();
    }

    /** Draws the view once, as a shown screen does. */
    private static void frame(View view) {
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void drawingToolsOpenAndCloseBeforeTheCoursewareHasLoaded() {
        // Destroys the room opened by enter so it can be launched again against an address that
        // does not answer.
        leave();
        System.setProperty("classroom.server", "127.0.0.1:1"); // nothing answers there: no courseware comes
        try {
            // Relaunches with the saved intent. The tools must open, take the pen and close before
            // any courseware arrives.
            controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
            room = controller.get();
            click(room.findViewById(R.id.user_btn_tools));
            assertEquals(View.VISIBLE, room.roomDrawTools.getVisibility());
            tool("pen");
            tool("close");
            assertEquals(View.GONE, room.roomDrawTools.getVisibility());
        } finally {
            // The property is restored so later tests in the same JVM reach TestServer again.
            System.setProperty("classroom.server", TestServer.start().address());
        }
    }

    @Test
    public void aTapOnTheSlideShowsTheBarsAfterTheGuideIsClosedAndTheNextTapHidesThem() {
        // The guide is searched for in the whole window; closing it leaves the bottom bar
        // invisible.
        ShowcaseView guide = await(() -> find(room.getWindow().getDecorView(), ShowcaseView.class));
        click(guide.getChildAt(guide.getChildCount() - 1)); // its close image
        assertEquals(View.INVISIBLE, room.userBottomView.getBottomVisibility());

        View pager = room.imageListViewPager;
        // A tap in the middle of the pager shows both bars, and a second tap hides them.
        touch(pager, MotionEvent.ACTION_DOWN, pager.getWidth() / 2f, pager.getHeight() / 2f);
        touch(pager, MotionEvent.ACTION_UP, pager.getWidth() / 2f, pager.getHeight() / 2f);
        assertEquals(View.VISIBLE, room.userBottomView.getBottomVisibility());
        assertEquals(View.VISIBLE, room.userTopView.findViewById(com.ralvario.moduleuser.R.id.user_top_layout).getVisibility());
        touch(pager, MotionEvent.ACTION_DOWN, pager.getWidth() / 2f, pager.getHeight() / 2f);
        touch(pager, MotionEvent.ACTION_UP, pager.getWidth() / 2f, pager.getHeight() / 2f);
        assertEquals(View.INVISIBLE, room.userBottomView.getBottomVisibility());

        // a swipe still turns the page and leaves the bars as they are
        for (float x = 0.9f; x > -0.4f; x -= 0.2f) {
            // DOWN at 0.9 of the width, then MOVEs from 0.7 down to -0.3 in steps of 0.2, then UP
            // at -0.3. This leftward drag of 1.2 widths is expected to turn to page 2.
            touch(pager, x > 0.8f ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, pager.getWidth() * x, pager.getHeight() / 2f);
        }
        touch(pager, MotionEvent.ACTION_UP, pager.getWidth() * -0.3f, pager.getHeight() / 2f);
        await(() -> "2/2".equals(text(room.txtPageNumber)));
        // The swipe leaves the bars hidden.
        assertEquals(View.INVISIBLE, room.userBottomView.getBottomVisibility());
    }

    @Test
    public void arrowsTurnThePageForBothUsersAndTheTeachersPageIsFollowed() {
        // The arrow sends a page message (258) naming p_2 and shows 2/2. The teacher's own 258
        // naming p_1 then brings the student back to the first page.
        click(room.imgNextPage);
        assertEquals("p_2", teacher.await(258, "").get("presentationId").getAsString());
        await(() -> "2/2".equals(text(room.txtPageNumber)));

        teacher.send(258, ROOM, "{\"operatorId\":\"1001\",\"presentationId\":\"p_1\"}");
        await(() -> room.imageListViewPager.getCurrentItem() == 0 && "1/2".equals(text(room.txtPageNumber)));
    }

    @Test
    public void aCoursewarePageTheServerRemovesLeavesThePager() {
        // Removing p_2 (257) leaves one page in the adapter.
        teacher.send(257, ROOM, "{\"operatorId\":\"1001\",\"presentationId\":\"p_2\"}");
        await(() -> room.imageListViewPager.getAdapter().getCount() == 1);
        room.imageListViewPager.requestLayout(); // the pager lays out its pages again
        await(() -> room.imageListViewPager.getChildCount() == 1);
    }

    /** Types the note into the mark dialog (opened from the top bar when null) and confirms; null when none opens. */
    private Dialog mark(Dialog dialog, String note) {
        // The latest dialog is remembered so a tap that opens none can be told apart, in which
        // case null is returned.
        if (dialog == null) {
            Dialog shown = ShadowDialog.getLatestDialog();
            click(room.userTopView.findViewById(R.id.image_btn_mark));
            if (ShadowDialog.getLatestDialog() == shown) {
                return null;
            }
            dialog = ShadowDialog.getLatestDialog();
        }
        ((EditText) dialog.findViewById(R.id.dialog_context)).setText(note);
        click(dialog.findViewById(R.id.btn_dialog_determine));
        return dialog;
    }

    @Test
    public void marksNeedANoteAreAddedOnceIn5sListedAndDeleted() {
        RecyclerView marks = room.recyclerMarkList;
        int before = marks.getAdapter().getItemCount();
        // A blank note is refused with a toast. The same dialog then takes the second note, adding
        // one mark.
        Dialog dialog = mark(null, " ");
        await(() -> "请填写标记备注".equals(latestToast()));
        mark(dialog, "重点");
        await(() -> marks.getAdapter().getItemCount() == before + 1);
        // A second mark right after is refused: no dialog opens, and a toast warns against marking
        // too often.
        assertNull(mark(null, "又一个"));
        await(() -> latestToast().startsWith("不要过于频繁的标记"));

        // The new mark sits at the old count's position, the end of the list. Its delete button
        // and a confirm remove it.
        RecyclerView.ViewHolder holder = marks.getAdapter().createViewHolder(marks, 0);
        marks.getAdapter().bindViewHolder(holder, before);
        click(holder.itemView.findViewById(R.id.room_mark_delete));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_determine));
        await(() -> marks.getAdapter().getItemCount() == before);
    }

    @Test
    public void likingTheTeacherCountsOnceAndOnlyOwnLikesGoToChat() {
        // Waits until a like count shows, then reads it as the base.
        int before = Integer.parseInt(await(() -> text(room.txtLikeCount).isEmpty() ? null : text(room.txtLikeCount)));
        // One like raises the count by one and adds a chat line. A second tap is refused with a
        // toast.
        click(room.imageLike);
        await(() -> String.valueOf(before + 1).equals(text(room.txtLikeCount)));
        await(() -> chat().contains("恭喜王老师老师获得一个赞"));
        click(room.imageLike);
        await(() -> "您已经点过赞了".equals(latestToast()));

        // A like the teacher addresses to itself still raises the count, to base + 2, but its
        // message stays out of the chat.
        teacher.send(99, "1001", "{\"likedUserId\":\"1001\",\"message\":\"老师自己点赞\",\"operatorId\":\"1001\"}");
        await(() -> String.valueOf(before + 2).equals(text(room.txtLikeCount)));
        assertFalse(chat().contains("老师自己点赞"));
    }

    /** This user's own login (129) as the presenter hands it to the screen. */
    private void ownLogin(int privilege) throws IOException {
        // Jackson builds the login bean from JSON, and the bean is handed to the screen directly,
        // without the socket.
        room.getSocketLoginUserSuccess(new ObjectMapper().readValue("{\"userId\":\"1002\",\"userName\":\"李同学\",\"role\":\"STUDENT\",\"privilege\":"
                + privilege + "}", UserListModel.UserListBean.class));
    }

    @Test
    public void ownPrivilegeBitsEnableOnlyWhatTheyGrant() throws IOException {
        // With no bits set, the mute control, chat input, attachment, camera and tools are all
        // off.
        ownLogin(0);
        assertEquals(View.GONE, room.layoutMute.getVisibility());
        assertFalse(room.messageInput.getInputEditText().isEnabled());
        assertEquals(View.GONE, room.messageInput.getAttachmentButton().getVisibility());
        assertFalse(room.userBottomView.getVideoView().isEnabled());
        assertFalse(room.findViewById(R.id.user_btn_tools).isEnabled());

        // Bits 1 and 16 show mute and enable the input but leave the camera off. Bits 4 and 128
        // then enable camera and tools and hide mute, so each login replaces the previous state.
        ownLogin(1 | 16);
        assertEquals(View.VISIBLE, room.layoutMute.getVisibility());
        assertTrue(room.messageInput.getInputEditText().isEnabled());
        assertFalse(room.userBottomView.getVideoView().isEnabled());

        ownLogin(4 | 128);
        assertEquals(View.GONE, room.layoutMute.getVisibility());
        assertTrue(room.userBottomView.getVideoView().isEnabled());
        assertTrue(room.findViewById(R.id.user_btn_tools).isEnabled());
    }

    @Test
    public void teacherChangesPrivilegesAtRunTime() {
        // Turning chat off disables the input and sets its hint to the no-chat text.
        teacher.send(193, ROOM, "{\"userId\":\"1002\",\"privilege\":\"chat\",\"enabled\":false}");
        await(() -> !room.messageInput.getInputEditText().isEnabled());
        assertEquals(room.getString(R.string.room_chat_input_hidden_no), room.messageInput.getInputEditText().getHint().toString());
        // The tools are opened first, so the check shows that losing the whiteboard privilege
        // closes them and disables their button.
        click(room.findViewById(R.id.user_btn_tools));
        teacher.send(193, ROOM, "{\"userId\":\"1002\",\"privilege\":\"whiteboard\",\"enabled\":false}");
        await(() -> room.roomDrawTools.getVisibility() == View.GONE);
        assertFalse(room.findViewById(R.id.user_btn_tools).isEnabled());

        teacher.send(193, ROOM, "{\"userId\":\"1002\",\"privilege\":\"chat\",\"enabled\":true}");
        await(() -> room.messageInput.getInputEditText().isEnabled());
    }

    @Test
    public void refreshLogsInAgainAndBackLeavesWith130() {
        RecyclerView.Adapter marks = room.recyclerMarkList.getAdapter();
        // Refresh replaces the mark adapter and logs in again. The teacher sees a second 129 from
        // 1002, while the count stays at 2 and the mark list keeps a single item decoration.
        click(room.userTopView.getRefreshView());
        await(() -> room.recyclerMarkList.getAdapter() != marks);
        await(() -> teacher.received.stream().filter(m -> m.get("type").getAsInt() == 129 && "1002".equals(m.getAsJsonObject("data").get("userId").getAsString())).count() == 2);
        assertEquals("2", users());
        assertEquals(1, room.recyclerMarkList.getItemDecorationCount());

        // Back asks for confirmation; confirming sends 130 with type normalLogout and finishes the
        // room.
        room.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("normalLogout", teacher.await(130, "").get("type").getAsString());
        assertTrue(room.isFinishing());
    }

    @Test
    public void kickedOrLoggedInElsewhereLeavesTheRoom() {
        // A 160 addressed to 1002 makes the room send 130 with type kickedLogout and finish.
        teacher.send(160, "1002", "{}");
        assertEquals("kickedLogout", teacher.await(130, "").get("type").getAsString());
        await(room::isFinishing);

        // A fresh room and teacher are set up inside the test, and a 163 addressed to 1002 also
        // finishes the room.
        leave();
        enter();
        teacher.send(163, "1002", "{}");
        await(room::isFinishing);
    }
}
