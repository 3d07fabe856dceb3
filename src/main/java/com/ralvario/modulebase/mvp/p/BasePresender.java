/*
 * Holds the view and one Retrofit API store per server, each built the same way by store(). It
 * collects Rx subscriptions so that detachView can cancel them all together. Subclasses call an
 * attach method for each server they use, then issue requests through addSubscription. A socket
 * started by attachSocketConnect or attachSocketConnectEcho forwards its events to the empty hook
 * methods at the end, which subclasses override. mSharePre is not assigned in this class, so the
 * node lookups fall back to the default unless a subclass sets it first.
 */
package com.ralvario.modulebase.mvp.p;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralvario.modulebase.mvp.v.IBaseView;
import com.ralvario.modulebase.ui.base.system.Constant;
import com.ralvario.modulebase.websocket.AppClientSocket;
import com.ralvario.modulebase.websocket.wsmanager.WsManager;
import com.ralvario.modulebase.websocket.wsmanager.WsStatusListener;

import okhttp3.Response;
import okio.ByteString;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Base of every presenter: the view, one Retrofit store per server, the room / echo socket.
 */
public class BasePresender<V extends IBaseView, A> {

    protected V mView;
    protected A apiStores;
    protected A apiMobileStores;
    protected A apiSsoStores;
    protected A apiClassRoomStores;
    protected A apiFileClassRoomStores;
    protected A apiClassRecordApi;
    protected A apiClassDownloadApi;
    protected SharedPreferences mSharePre;
    protected WsManager wsManager;
    /**
     * Once detachView unsubscribes it, it stays unsubscribed, and RxJava then unsubscribes
     * anything added later at once. A presenter therefore does no more work after detach.
     */
    private final CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    /**
     * Each call builds its own Retrofit instance and OkHttp client. Gson parses response bodies,
     * and the RxJava adapter lets API methods return Observable.
     */
    private A store(String baseUrl, Class<A> api) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(AppClientSocket.getUnsafeOkHttpClient().build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(api);
    }

    public void attachViewApi(V view, Class<A> api) {
        // Every attach method overwrites mView with the view it is given.
        mView = view;
        apiStores = store(Constant.SERVER_URL_API, api);
    }

    public void attachViewApiMobile(V view, Class<A> api) {
        mView = view;
        apiMobileStores = store(Constant.SERVER_URL_API, api);
    }

    public void attachViewSsoApi(V view, Class<A> api) {
        mView = view;
        apiSsoStores = store(Constant.SERVER_URL_SSO_API, api);
    }

    public void attachViewClassRoom(V view, Class<A> api) {
        mView = view;
        String fastNode = mSharePre != null ? mSharePre.getString("fastNode", "") : "";
        // A null or empty node uses the default classroom URL; otherwise the node is formatted
        // into the node template.
        apiClassRoomStores = store(fastNode == null || fastNode.isEmpty() ? Constant.SERVER_URL_CLASSROOM
                : String.format(Constant.SERVER_URL_CLASSROOM_AUTO_NODE, fastNode), api);
    }

    public void attachViewFileClassRoom(V view, Class<A> api) {
        mView = view;
        apiFileClassRoomStores = store(Constant.SERVER_URL_File_CLASSROOM, api);
    }

    public void attachViewRecordApi(V view, Class<A> api) {
        mView = view;
        apiClassRecordApi = store(Constant.RECORD_URL_EVENT, api);
    }

    public void attachViewDownloadApi(V view, Class<A> api) {
        mView = view;
        // Same base URL as the record API, but held in a separate store.
        apiClassDownloadApi = store(Constant.RECORD_URL_EVENT, api);
    }

    public void detachView() {
        mView = null;
        mCompositeSubscription.unsubscribe();
        if (wsManager != null) {
            // Also clears AppClientSocket's shared manager when it is this one.
            stopManager();
        }
    }

    /**
     * Works on an io thread and delivers on the main thread; callable from any thread.
     */
    public <T> void addSubscription(Observable<T> observable, Subscriber<? super T> subscriber) {
        mCompositeSubscription.add(observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber));
    }

    /**
     * As above, with map applied on the io thread before delivery.
     */
    public <T> void addSubscription(Observable<T> observable, Subscriber subscriber, Func1<? super T, ?> map) {
        mCompositeSubscription.add(observable
                .subscribeOn(Schedulers.io())
                .map(map)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber));
    }

    /**
     * fastNode is read the same way as in attachViewClassRoom and is passed on even when empty.
     */
    public void attachSocketConnect(Context context, String userId, String roomId, String userName, String token) {
        String fastNode = mSharePre != null ? mSharePre.getString("fastNode", "") : "";
        startSocket(AppClientSocket.getWebSocketApps(context, userId, roomId, userName, fastNode, token));
    }

    public void attachSocketConnectEcho(Context context) {
        startSocket(AppClientSocket.getWebSocketEcho(context));
    }

    private void startSocket(WsManager manager) {
        wsManager = manager;
        // The listener is set before startConnect so that the first events reach the hooks.
        wsManager.setWsStatusListener(new WsStatusListener() {
            @Override
            public void onOpen(Response response) {
                BasePresender.this.onOpen(response);
            }

            @Override
            public void onMessage(String text) {
                BasePresender.this.onMessage(text);
            }

            @Override
            public void onMessage(ByteString bytes) {
                BasePresender.this.onMessage(bytes);
            }

            @Override
            public void onReconnect() {
                BasePresender.this.onReconnect();
            }

            @Override
            public void onClosing(int code, String reason) {
                BasePresender.this.onClosing(code, reason);
            }

            @Override
            public void onClosed(int code, String reason) {
                BasePresender.this.onClosed(code, reason);
            }

            @Override
            public void onFailure(Throwable t, Response response) {
                BasePresender.this.onFailure(t, response);
            }
        });
        wsManager.startConnect();
    }

    /**
     * Stops the socket and forgets the shared manager, so the next factory call builds the socket
     * it is asked for.
     */
    public void stopManager() {
        // wsManager itself stays set after stopping, so a later detachView stops it again.
        if (wsManager != null) {
            wsManager.stopConnect();
            // Leaves the shared field alone when it already holds a different manager.
            if (AppClientSocket.mWebSocket == wsManager) {
                AppClientSocket.mWebSocket = null;
            }
        }
    }

    /**
     * The hooks do nothing by default; a subclass overrides the ones it needs.
     */
    public void onOpen(Response response) {
    }

    public void onMessage(String text) {
    }

    public void onMessage(ByteString bytes) {
    }

    public void onReconnect() {
    }

    public void onClosing(int code, String reason) {
    }

    public void onClosed(int code, String reason) {
    }

    public void onFailure(Throwable t, Response response) {
    }
}
