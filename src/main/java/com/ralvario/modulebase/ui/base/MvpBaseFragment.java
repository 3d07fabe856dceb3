/*
 * Fragment base that owns presenter P. It is created before super.onCreate so it is already set
 * while that runs, and it is detached in onDestroy. The loading calls map onto BaseFragment's
 * progress dialog, which is hidden after 500 ms.
 */
package com.ralvario.modulebase.ui.base;

import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.Nullable;

import com.ralvario.modulebase.mvp.p.BasePresender;

public abstract class MvpBaseFragment<P extends BasePresender> extends BaseFragment {

    protected P mvpPresenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        mvpPresenter = createPresenter();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //解除Presenter与View的关系 (onDestroyView 之后子类仍会用到)
        if (mvpPresenter != null)
            mvpPresenter.detachView();
    }

    //创建本对象的Presenter
    protected abstract P createPresenter();

    /**
     * 显示加载界面
     */
    public void showLoading() {
        showProgressDialog();
    }

    /**
     * 显示加载界面
     */
    public void showLoading(String msg) {
        showProgressDialog(msg);
    }

    /**
     * 隐藏加载界面
     */
    public void hideLoading() {
        // new Handler() uses the calling thread's looper, so this must be called on a thread that
        // has one, normally the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
            }
        }, 500);
    }
}
