/*
 * Abstract base for fragments that inflates the subclass layout, binds its views with ButterKnife
 * and offers shared helpers for toasts, one progress dialog, alert dialogs, snackbars and hiding
 * the keyboard. onCreateView fills the protected fields (screen size, context, root view,
 * preferences) that the helpers build on, so the helpers are meant to run only after it. The
 * progressDialog field is the one dialog that the show and dismiss methods share. onDestroyView
 * always closes it and onPause closes it only when the activity is finishing, while onResume and
 * onPause report the host activity to the Umeng analytics agent.
 */
package com.ralvario.modulebase.ui.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.material.snackbar.Snackbar;
import com.orhanobut.logger.Logger;
import com.ralvario.modulebase.R;
import com.ralvario.modulebase.ui.base.system.Constant;
import com.ralvario.modulebase.ui.widget.BottomSnackbar.BottomSnackBar;
import com.ralvario.modulebase.ui.widget.TopSnackbar.TopSnackBar;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragment extends Fragment {

    protected static final String TAG = BaseFragment.class.getName();

    /**
     * Host activity, set in onCreateView and null before it; every toast and dialog helper builds
     * on it.
     */
    protected Context mContext;

    // 屏幕的宽
    protected int mDeviceWidth = 0;
    // 屏幕的高
    protected int mDeviceHeight = 0;

    /**
     * Root view returned by onCreateView; ButterKnife binds against it.
     */
    protected View mView;

    protected SharedPreferences mSharePre;

    /**
     * Layout resource id that onCreateView inflates as the fragment root.
     */
    protected abstract int getLayout();

    private Unbinder unbinder;        //  用于解绑ButterKnife框架
    /**
     * Builder made by the last getMaterialDialog call; each call replaces it.
     */
    public AlertDialog.Builder materialDialog;
    /**
     * The single progress dialog shared by the show and dismiss methods; null until the first
     * show.
     */
    public ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Reads the full display size in pixels from the activity's window manager; both fields
        // stay 0 until a view has been created.
        WindowManager wm = this.getActivity().getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        mDeviceWidth = metrics.widthPixels;
        mDeviceHeight = metrics.heightPixels;

        Logger.d("屏幕尺寸：" + "w=" + mDeviceWidth + "px   " + "h=" + mDeviceHeight + "px");

        mContext = getActivity();
        // Inflated without attaching (false), because the fragment manager adds the returned view
        // to the container itself.
        mView = inflater.inflate(getLayout(), container, false);
        // Binding must follow inflation because the annotated views are looked up inside mView;
        // the returned Unbinder is released in onDestroyView.
        unbinder = ButterKnife.bind(this, mView);
        // Every subclass shares the same private preferences file, named by
        // Constant.PREFERENCES_SCHOOL_USER.
        mSharePre = getActivity().getSharedPreferences(Constant.PREFERENCES_SCHOOL_USER, Context.MODE_PRIVATE);
        return mView;
    }

    public void toastShow(int stringId) {
        Toast.makeText(mContext, stringId, Toast.LENGTH_SHORT).show();
    }

    public void toastShow(String string) {
        Toast.makeText(mContext, string, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes a showing progress dialog before unbinding, so no dialog outlives the fragment's
        // view.
        dismissProgressDialog();
        // Null when onCreateView never ran, so there is nothing to release.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(getActivity());
        // Dismissed only while the activity is finishing; on an ordinary pause the dialog stays up
        // and is still there on return.
        if (progressDialog != null && getActivity().isFinishing()) {
            dismissProgressDialog();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(getActivity());
    }


    /**
     * progressDialog 的常用配置
     */
    public ProgressDialog showProgressDialog() {
        // A dialog that is still showing is reused and returned as is, while a null or hidden one
        // is replaced by a new dialog with the default message; two quick calls therefore give one
        // dialog, not two.
        if (progressDialog != null) {
            if (!progressDialog.isShowing()) {
                progressDialog = new ProgressDialog(mContext);
                progressDialog.setMessage("加载中");
                progressDialog.show();
            }
        } else {
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage("加载中");
            progressDialog.show();
        }
        return progressDialog;
    }

    /**
     * progressDialog 的常用配置
     * message 显示在进度bar旁边的提示信息
     */
    public ProgressDialog showProgressDialog(CharSequence message) {
        // Same reuse rule as the no-argument version: an already showing dialog keeps its text, so
        // calling with "A" and then "B" still shows "A".
        if (progressDialog != null) {
            if (!progressDialog.isShowing()) {
                progressDialog = new ProgressDialog(mContext);
                progressDialog.setMessage(message);
                progressDialog.show();
            }
        } else {
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage(message);
            progressDialog.show();
        }
        return progressDialog;
    }


    /**
     * 消除 ProgressDialog
     */
    public void dismissProgressDialog() {
        // Only hides the dialog and keeps the instance in the field; the next show call replaces
        // it because it is no longer showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 用于隐藏键盘
     */
    public void hideKeyBoard() {
        // peekDecorView returns null while the window has no decor view yet, and then there is no
        // window token to close the keyboard for.
        View view = getActivity().getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 用于 系统兼容的 弹出提示框
     *
     * @param title            标题 无就传空
     * @param msg              提示框的内容
     * @param negativeBtnText  左侧的Btn的文字 无就传空
     * @param positiveBtnText  右侧的Btn的文字
     * @param positiveListener Btn点击的监听
     */
    public AlertDialog.Builder getMaterialDialog(String title, String msg, @Nullable String negativeBtnText, String positiveBtnText, DialogInterface.OnClickListener positiveListener) {
        // A fresh builder on each call; it is shown here and also returned and stored in
        // materialDialog.
        materialDialog = new AlertDialog.Builder(mContext);
        // A null or empty title falls back to "提示".
        materialDialog.setTitle(title == null || title.isEmpty() ? "提示" : title);
        materialDialog.setMessage(msg);
        // A negative button is always added, with "取消" as the default text and no listener, so it
        // only closes the dialog.
        materialDialog.setNegativeButton(negativeBtnText == null || negativeBtnText.isEmpty() ? "取消" : negativeBtnText, null);
        // The positive button is left out when its text is null or empty, which gives a
        // single-button dialog.
        if (positiveBtnText != null && !positiveBtnText.isEmpty()){
            materialDialog.setPositiveButton(positiveBtnText, positiveListener);
        }
        materialDialog.show();
        return materialDialog;
    }

    /**
     * 屏幕顶部 提示信息
     *
     * @param message 消息内容
     */
    public void topSnackBar(String message) {
        // Anchored to the activity's decor view, so the bar spans the whole window rather than
        // only the fragment's view.
        TopSnackBar snackbar = TopSnackBar.make(getActivity().getWindow().getDecorView(), message, Snackbar.LENGTH_SHORT);
        snackbar.getView().setBackgroundResource(R.color.base_top_background);
        snackbar.setActionTextColor(Color.parseColor("#FF4081"));
        snackbar.show();
    }

    /**
     * 屏幕顶部 成功提示信息
     *
     * @param message 消息内容
     */
    public void topSnackBarSuccess(String message) {
        TopSnackBar snackbar = TopSnackBar.make(getActivity().getWindow().getDecorView(), message, Snackbar.LENGTH_SHORT);
        // The listener body is empty, so the action only adds a visible "Yes" button.
        snackbar.setAction("Yes", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        snackbar.getView().setBackgroundColor(Color.GREEN);
        snackbar.setActionTextColor(Color.parseColor("#FF4081"));
        snackbar.show();
    }

    /**
     * 屏幕底部 提示信息
     *
     * @param message 消息内容
     */
    public void bottomSnackBar(String message){
        // Same colours as topSnackBar, but built with the bottom snackbar widget.
        BottomSnackBar snackbar = BottomSnackBar.make(getActivity().getWindow().getDecorView(), message, Snackbar.LENGTH_SHORT);
        snackbar.getView().setBackgroundResource(R.color.base_top_background);
        snackbar.setActionTextColor(Color.parseColor("#FF4081"));
        snackbar.show();
    }
}
