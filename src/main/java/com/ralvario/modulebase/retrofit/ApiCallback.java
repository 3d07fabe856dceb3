/*
 * Turns an RxJava 1 subscription into three hooks. Each item goes to onSuccess, and an error is
 * mapped to a message for onFailure. onFinish closes either path: after onFailure on error, or
 * from onCompleted on success. The tag only prefixes the error log line.
 */
package com.ralvario.modulebase.retrofit;

import com.orhanobut.logger.Logger;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.HttpException;
import rx.Subscriber;

/**
 * A reply goes to onSuccess; an error becomes a readable message for onFailure; onFinish runs
 * after either.
 */
public abstract class ApiCallback<M> extends Subscriber<M> {

    private String tag = "";

    public ApiCallback() {
    }

    public ApiCallback(String tag) {
        this.tag = tag;
    }

    public abstract void onSuccess(M model);

    public abstract void onFailure(String msg);

    public abstract void onFinish();

    @Override
    public void onNext(M model) {
        onSuccess(model);
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        String msg;
        // Checked in this order: HTTP errors show their status code and message, timeouts and
        // connect or unknown-host errors get fixed texts, and anything else uses getMessage, or
        // toString when that is null.
        if (e instanceof HttpException) {
            HttpException httpException = (HttpException) e;
            msg = "服务器错误(" + httpException.code() + " " + httpException.message() + ")";
        } else if (e instanceof SocketTimeoutException) {
            msg = "网络连接超时";
        } else if (e instanceof ConnectException || e instanceof UnknownHostException) {
            msg = "网络连接失败";
        } else {
            msg = e.getMessage() != null ? e.getMessage() : e.toString();
        }
        Logger.d(tag + " " + msg);
        onFailure(msg);
        onFinish();
    }

    @Override
    public void onCompleted() {
        onFinish();
    }
}
