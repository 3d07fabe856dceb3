/*
 * Empty hooks let callers override only the ones they need; the optional tag still reaches
 * ApiCallback's error log.
 */
package com.ralvario.modulebase.retrofit;

/**
 * ApiCallback whose hooks do nothing unless overridden.
 */
public class ApiCallback2<M> extends ApiCallback<M> {

    public ApiCallback2() {
    }

    public ApiCallback2(String tag) {
        super(tag);
    }

    @Override
    public void onSuccess(M model) {
    }

    @Override
    public void onFailure(String msg) {
    }

    @Override
    public void onFinish() {
    }
}
