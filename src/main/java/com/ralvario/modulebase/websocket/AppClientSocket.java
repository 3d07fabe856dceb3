/*
 * Builds and caches a single shared WsManager for the app's websocket connections. Both getters
 * read and fill the same static field, so whichever runs first fixes the URL, reconnect setting
 * and client for every later caller. Each connection uses an OkHttp client from
 * getUnsafeOkHttpClient, whose interceptor can redirect all requests to a server named by a JVM
 * property.
 */
package com.ralvario.modulebase.websocket;

import android.content.Context;

import com.ralvario.modulebase.websocket.wsmanager.WsManager;

import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public class AppClientSocket {

    public static final String TAG = "AppClientSocket";
    /**
     * Shared by both getters; while it is non-null, each getter returns it unchanged.
     */
    public static WsManager mWebSocket;

    public static WsManager getWebSocketApps(Context context, String userId, String roomId, String userName, String target, String token){
        // Once the socket exists, the arguments of later calls are ignored, even if the user, room
        // or host differ.
        if(mWebSocket == null) {
            OkHttpClient okClient;
            // A ping interval of zero turns off OkHttp's periodic websocket pings.
            okClient = getUnsafeOkHttpClient()
                    .pingInterval(0, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .build();
            if (target == null || target.isEmpty()) {
                // No host given: use the default server
                mWebSocket = new WsManager.Builder(context)
                        .wsUrl(String.format("wss://ws.example/websocket/apps?userid=%s&roomid=%s&username=%s&token=%s", userId, roomId, userName, token))
                        .needReconnect(true)
                        .client(okClient)
                        .build();
            } else {
                // The target is placed as the authority, so it may carry a port, for example
                // "host:8443".
                mWebSocket = new WsManager.Builder(context)
                        .wsUrl(String.format("wss://%s/websocket/apps?userid=%s&roomid=%s&username=%s&token=%s", target, userId, roomId, userName, token))
                        .needReconnect(true)
                        .client(okClient)
                        .build();
            }
        }
        return mWebSocket;
    }

    public static WsManager getWebSocketEcho(Context context){
       // If the apps socket was created first, this returns that socket instead of an echo
       // connection.
       if(mWebSocket == null){
           OkHttpClient okClient;
           okClient = getUnsafeOkHttpClient()
                   .pingInterval(0, TimeUnit.SECONDS)
                   .retryOnConnectionFailure(true)
                   .build();

           mWebSocket = new WsManager.Builder(context)
                   .wsUrl("wss://ws.example/websocket/echo")
                   .needReconnect(false)
                   .client(okClient)
                   .build();
       }
       return mWebSocket;
    }

    public static OkHttpClient.Builder getUnsafeOkHttpClient() {
        // Keeps the platform's default certificate and hostname verification
        return new OkHttpClient.Builder().addInterceptor(chain -> {
            // JVM property classroom.server (host:port): every request goes there over http, path and query unchanged
            String server = System.getProperty("classroom.server");
            if (server == null || server.isEmpty()) {
                return chain.proceed(chain.request());
            }
            // For "localhost:8080" this gives host localhost and port 8080; with no port, http
            // defaults to 80.
            HttpUrl target = HttpUrl.get("http://" + server + "/");
            // Only scheme, host and port change, so /websocket/echo keeps its path and query.
            HttpUrl url = chain.request().url().newBuilder().scheme("http").host(target.host()).port(target.port()).build();
            return chain.proceed(chain.request().newBuilder().url(url).build());
        });
    }
}
