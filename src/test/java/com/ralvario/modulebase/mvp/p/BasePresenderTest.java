/*
 * Drives BasePresender against a MockWebServer: Retrofit calls made through addSubscription and
 * the two websocket connections, echo and apps. Each test points the classroom.server property at
 * the mock server's port, attaches an Api interface, and records callbacks as strings in a
 * thread-safe list. The await helper pumps the main looper, because results are posted there. The
 * socket test needs its calls in order: echo, stopManager, then apps.
 */
package com.ralvario.modulebase.mvp.p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralvario.modulebase.mvp.m.BaseModel;
import com.ralvario.modulebase.mvp.v.IBaseView;
import com.ralvario.modulebase.retrofit.ApiCallback;
import com.ralvario.modulebase.retrofit.ApiCallback2;
import com.ralvario.modulebase.websocket.AppClientSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import retrofit2.http.GET;
import retrofit2.http.Path;
import rx.Observable;

@RunWith(RobolectricTestRunner.class)
public class BasePresenderTest {

    interface Api {
        @GET("users/{userId}/info")
        Observable<BaseModel<Map<String, String>>> info(@Path("userId") String userId);
    }

    private final MockWebServer server = new MockWebServer();
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Overrides the socket callbacks only to log them; the socket test waits on "open" and
     * "message" entries.
     */
    private final BasePresender<IBaseView, Api> presenter = new BasePresender<IBaseView, Api>() {
        @Override
        public void onOpen(Response response) {
            events.add("open");
        }

        @Override
        public void onMessage(String text) {
            events.add("message " + text);
        }
    };

    /**
     * Static, so the start-up wait runs once per loaded class, not again for each test instance
     * JUnit creates.
     */
    private static boolean startedUp;

    @Before
    public void setUp() throws Exception {
        // App's first start-up fetches the server list, from the closed default port
        if (!startedUp) {
            // The first broadcast from the application marks the end of that start-up fetch, so it
            // can no longer hit the port set below.
            await(() -> !shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
            startedUp = true;
        }
        server.start();
        // Clears the shared socket, so a connection left by an earlier test is not reused.
        AppClientSocket.mWebSocket = null;
        // Set before attachViewApi, and the tests expect every request to land on this server's
        // port.
        System.setProperty("classroom.server", "127.0.0.1:" + server.getPort());
        presenter.attachViewApi(null, Api.class);
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("classroom.server");
        server.shutdown();
    }

    /**
     * Polls up to 1000 times, idling the main looper and then sleeping 10 ms, so a condition gets
     * about ten seconds; a timeout fails the assertion rather than hanging.
     */
    private void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private class Recorder<M> extends ApiCallback<M> {
        @Override
        public void onSuccess(M model) {
            // Logs whether onSuccess ran on the main looper's thread, and the model's toString, so
            // one string checks both.
            events.add("success " + (Looper.myLooper() == Looper.getMainLooper()) + " " + model);
        }

        @Override
        public void onFailure(String msg) {
            events.add("failure " + msg);
        }

        @Override
        public void onFinish() {
            events.add("finish");
        }
    }

    @Test
    public void storeCallReachesTheLocalServerAndDeliversTheModelOnTheMainThread() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"returncode\":\"SUCCESS\",\"message\":\"ok\",\"data\":{\"nickName\":\"Ann\"}}"));

        presenter.addSubscription(presenter.apiStores.info("7"), new Recorder<>());

        await(() -> events.contains("finish"));
        assertEquals("/users/7/info", server.takeRequest().getPath());
        // Expects the body to be parsed into BaseModel fields, with data as a map, and delivered
        // on the main thread ("true").
        assertEquals("success true BaseModel{returncode='SUCCESS', message='ok', data={nickName=Ann}}", events.get(0));
    }

    @Test
    public void serverErrorReachesOnFailureThenOnFinish() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500));

        presenter.addSubscription(presenter.apiStores.info("7"), new Recorder<>());

        await(() -> events.contains("finish"));
        // Exactly two events, failure then finish, so a 500 never reaches onSuccess.
        assertEquals(2, events.size());
        assertTrue(events.get(0), events.get(0).startsWith("failure") && events.get(0).contains("500"));
    }

    @Test
    public void threeArgumentFormMapsOnTheWorkerThread() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"returncode\":\"SUCCESS\"}"));
        Thread main = Thread.currentThread();

        // Only onSuccess is overridden; the third argument maps the model, and here it reports
        // whether the mapping ran on the test's thread.
        presenter.addSubscription(presenter.apiStores.info("7"), new ApiCallback2<Boolean>() {
            @Override
            public void onSuccess(Boolean mappedOnMain) {
                events.add("mapped on main " + mappedOnMain);
            }
        }, model -> Thread.currentThread() == main);

        await(() -> !events.isEmpty());
        // "false" shows that the mapper ran off the main thread, though its result still reached
        // onSuccess.
        assertEquals("mapped on main false", events.get(0));
    }

    @Test
    public void roomSocketAfterStoppedEchoReachesAppsAndExchangesMessages() throws Exception {
        List<String> received = new CopyOnWriteArrayList<>();
        WebSocketListener serverSide = new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                webSocket.send("hello");
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                received.add(text);
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                webSocket.close(code, null);
            }
        };
        // One upgrade is queued per connection: the first serves /websocket/echo, the second
        // /websocket/apps.
        server.enqueue(new MockResponse().withWebSocketUpgrade(serverSide));
        server.enqueue(new MockResponse().withWebSocketUpgrade(serverSide));

        presenter.attachSocketConnectEcho(RuntimeEnvironment.getApplication());
        await(() -> events.contains("message hello"));
        assertEquals("/websocket/echo", server.takeRequest().getPath());
        // The echo socket is stopped before the second connect, and the log is cleared, so the
        // next wait can only be met by the apps socket's own "hello".
        presenter.stopManager();
        events.clear();

        presenter.attachSocketConnect(RuntimeEnvironment.getApplication(), "u1", "r1", "Ann", "tok");
        await(() -> events.contains("message hello"));
        // The four arguments become the query in the order userid, roomid, username, token.
        assertEquals("/websocket/apps?userid=u1&roomid=r1&username=Ann&token=tok", server.takeRequest().getPath());
        // sendMessage returns true here, and the server-side listener collects the text into
        // received.
        assertTrue(presenter.wsManager.sendMessage("hi"));
        await(() -> received.contains("hi"));
        presenter.detachView();
    }
}
