/*
 * Wraps one OkHttp WebSocket at a time. startConnect opens one unless a socket already exists.
 * Each listener callback is posted to the main looper before it reaches WsStatusListener. After a
 * failure, a reconnect is scheduled with a growing delay, unless reconnecting is off or
 * stopConnect was called. stopConnect closes the socket normally and cancels a pending reconnect.
 */
package com.ralvario.modulebase.websocket.wsmanager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * One OkHttp WebSocket: connects, reconnects after a failure when asked to, sends text, stops,
 * and reports its events on the main thread.
 */
public class WsManager {

    private final String wsUrl;
    private final boolean needReconnect;
    private final OkHttpClient mOkHttpClient;
    /**
     * Status callbacks and reconnects all run through this main-thread handler, so listener code
     * and reconnectCount are touched only on the main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private WsStatusListener wsStatusListener;
    private volatile WebSocket mWebSocket;
    private volatile boolean isConnected;
    /**
     * Set by stopConnect and cleared by startConnect; while it is set, buildConnect opens nothing
     * and failures schedule no reconnect.
     */
    private volatile boolean isManualClose;
    private int reconnectCount;

    private final Runnable reconnectRunnable = new Runnable() {
        @Override
        public void run() {
            if (wsStatusListener != null) {
                wsStatusListener.onReconnect();
            }
            buildConnect();
        }
    };

    private final WebSocketListener mWebSocketListener = new WebSocketListener() {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            // Set on the OkHttp thread before posting, so sendMessage works as soon as the socket
            // is open, even before the listener hears of it.
            isConnected = true;
            mMainHandler.post(() -> {
                reconnectCount = 0;
                if (wsStatusListener != null) {
                    wsStatusListener.onOpen(response);
                }
            });
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            mMainHandler.post(() -> {
                if (wsStatusListener != null) {
                    wsStatusListener.onMessage(text);
                }
            });
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            mMainHandler.post(() -> {
                if (wsStatusListener != null) {
                    wsStatusListener.onMessage(bytes);
                }
            });
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            mMainHandler.post(() -> {
                if (wsStatusListener != null) {
                    wsStatusListener.onClosing(code, reason);
                }
            });
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            // State is cleared on the OkHttp thread first, so a reconnect or startConnect that
            // follows can build a new socket.
            disconnected(webSocket);
            mMainHandler.post(() -> {
                if (wsStatusListener != null) {
                    wsStatusListener.onClosed(code, reason);
                }
            });
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            disconnected(webSocket);
            mMainHandler.post(() -> {
                if (wsStatusListener != null) {
                    wsStatusListener.onFailure(t, response);
                }
                if (needReconnect && !isManualClose) {
                    // The delay grows by one second per failure and caps at five: 1 s, 2 s, 3 s, 4
                    // s, 5 s, 5 s and so on; onOpen resets the count.
                    mMainHandler.postDelayed(reconnectRunnable, Math.min(++reconnectCount, 5) * 1000L);
                }
            });
        }
    };

    private WsManager(Builder builder) {
        wsUrl = builder.wsUrl;
        needReconnect = builder.needReconnect;
        mOkHttpClient = builder.mOkHttpClient;
    }

    private void disconnected(WebSocket webSocket) {
        // Compared by identity so a late event from a replaced socket cannot clear the newer one.
        if (mWebSocket == webSocket) {
            isConnected = false;
            mWebSocket = null;
        }
    }

    /**
     * Synchronized because it is reached both from whichever thread calls startConnect and from
     * the main thread through reconnectRunnable; the null check keeps one socket at a time.
     */
    private synchronized void buildConnect() {
        if (mWebSocket == null && !isManualClose) {
            mWebSocket = mOkHttpClient.newWebSocket(new Request.Builder().url(wsUrl).build(), mWebSocketListener);
        }
    }

    public void setWsStatusListener(WsStatusListener wsStatusListener) {
        this.wsStatusListener = wsStatusListener;
    }

    public void startConnect() {
        isManualClose = false;
        buildConnect();
    }

    public void stopConnect() {
        isManualClose = true;
        mMainHandler.removeCallbacks(reconnectRunnable);
        WebSocket webSocket = mWebSocket;
        if (webSocket != null) {
            // 1000 is the normal closure code. onClosed or onFailure then clears mWebSocket, and
            // because isManualClose is set, no reconnect follows.
            webSocket.close(1000, "normal close");
        }
    }

    public boolean sendMessage(String msg) {
        WebSocket webSocket = mWebSocket;
        // The socket is read into a local once so a concurrent clear cannot null it between
        // checks; false means the text was not queued.
        return isConnected && webSocket != null && webSocket.send(msg);
    }

    public static final class Builder {
        private String wsUrl;
        private boolean needReconnect = true;
        private OkHttpClient mOkHttpClient;

        public Builder(Context context) {
        }

        public Builder wsUrl(String wsUrl) {
            this.wsUrl = wsUrl;
            return this;
        }

        public Builder needReconnect(boolean needReconnect) {
            this.needReconnect = needReconnect;
            return this;
        }

        public Builder client(OkHttpClient client) {
            this.mOkHttpClient = client;
            return this;
        }

        public WsManager build() {
            return new WsManager(this);
        }
    }
}
