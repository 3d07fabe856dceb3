/*
 * Base for screens. onCreate stores the activity reference, opens the shared preferences and
 * registers with AppManager. Each setContentView overload then binds ButterKnife and fills the
 * optional toolbar title. onResume and onPause report to the analytics agent, and onDestroy
 * dismisses the progress dialog, unbinds and unregisters. The other methods are helpers for
 * subclasses: toasts, a single progress dialog, alerts, snackbars, the keyboard and runtime
 * permissions.
 */
package com.ralvario.modulebase.ui.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.material.snackbar.Snackbar;
import com.ralvario.modulebase.R;
import com.ralvario.modulebase.ui.base.system.AppManager;
import com.ralvario.modulebase.ui.base.system.Constant;
import com.ralvario.modulebase.ui.widget.BottomSnackbar.BottomSnackBar;
import com.ralvario.modulebase.ui.widget.TopSnackbar.TopSnackBar;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Same object as this, set in onCreate so inner classes and lambdas in subclasses can use it
     * as a Context.
     */
    protected Activity mActivity;

    /**
     * Private preferences file named by Constant.PREFERENCES_SCHOOL_USER; null until onCreate has
     * run.
     */
    protected SharedPreferences mSharePre;

    private Unbinder unbinder;        //  用于解绑ButterKnife框架
    public AlertDialog.Builder materialDialog;
    /**
     * Holds at most one live dialog: showProgressDialog replaces it only once it has stopped
     * showing, and onDestroy dismisses it.
     */
    public ProgressDialog progressDialog;

    /**
     * 工具栏标题, 为空时不设置
     */
    public abstract String returnToolBarTitle();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        mSharePre = getSharedPreferences(Constant.PREFERENCES_SCHOOL_USER, Context.MODE_PRIVATE);
        // Paired with removeActivity in onDestroy so AppManager's stack does not keep destroyed
        // activities.
        AppManager.getAppManager().addActivity(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Binding runs after super so the inflated views exist when ButterKnife and findViewById
        // look for them.
        onContentViewSet();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onContentViewSet();
    }

    // binds the committed ButterKnife bindings and sets the shared toolbar's title
    private void onContentViewSet() {
        unbinder = ButterKnife.bind(this);
        TextView title = findViewById(R.id.toolbar_title);
        // Only layouts that include R.id.toolbar_title get a title, and a null return leaves that
        // view as it is; returnToolBarTitle is called twice here.
        if (title != null && returnToolBarTitle() != null) {
            title.setText(returnToolBarTitle());
            title.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPause call so the analytics agent can time each visible span of this
        // screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed during teardown so a dialog that is still showing is not left on a destroyed
        // window.
        dismissProgressDialog();
        if (unbinder != null) {
            unbinder.unbind();
        }
        AppManager.getAppManager().removeActivity(this);
    }

    public void toastShow(int stringId) {
        Toast.makeText(this, stringId, Toast.LENGTH_SHORT).show();
    }

    public void toastShow(String string) {
        Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
    }

    /**
     * progressDialog 的常用配置
     */
    public ProgressDialog showProgressDialog() {
        return showProgressDialog("加载中");
    }

    /**
     * progressDialog 的常用配置
     * message 显示在进度bar旁边的提示信息
     */
    public ProgressDialog showProgressDialog(CharSequence message) {
        // A dialog that is still showing is returned unchanged and keeps its old message; the
        // message argument only takes effect when nothing is showing.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(message);
            progressDialog.show();
        }
        return progressDialog;
    }

    /**
     * 消除 ProgressDialog
     */
    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 用于隐藏键盘
     */
    public void hideKeyBoard() {
        // peekDecorView returns null while the window has no decor view yet, and then there is no
        // window token to hide the keyboard from.
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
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
     * @param positiveListener 右侧Btn点击的监听
     * @param negativeListener 左侧Btn点击的监听
     */
    public AlertDialog.Builder getMaterialDialog(String title, String msg, @Nullable String negativeBtnText, String positiveBtnText,
                                                 DialogInterface.OnClickListener positiveListener, @Nullable DialogInterface.OnClickListener negativeListener) {
        materialDialog = new AlertDialog.Builder(this);
        // A null or empty title falls back to the default text. The negative button always
        // appears, with a default label when none is given. The positive button is added only when
        // its text is non-empty, so a blank label drops that button along with its listener.
        materialDialog.setTitle(title == null || title.isEmpty() ? "提示" : title);
        materialDialog.setMessage(msg);
        materialDialog.setNegativeButton(negativeBtnText == null || negativeBtnText.isEmpty() ? "取消" : negativeBtnText, negativeListener);
        if (positiveBtnText != null && !positiveBtnText.isEmpty()) {
            materialDialog.setPositiveButton(positiveBtnText, positiveListener);
        }
        // The dialog is already shown here; calling show on the returned builder again would open
        // a second copy.
        materialDialog.show();
        return materialDialog;
    }

    /**
     * 屏幕顶部 提示信息
     *
     * @param message 消息内容
     */
    public void topSnackBar(String message) {
        // Anchored on the decor view, and TopSnackBar moves it to the top when the layout params
        // allow; bottomSnackBar uses the same background and action colour.
        TopSnackBar snackbar = TopSnackBar.make(getWindow().getDecorView(), message, Snackbar.LENGTH_SHORT);
        snackbar.getView().setBackgroundResource(R.color.base_top_background);
        snackbar.setActionTextColor(Color.parseColor("#FF4081"));
        snackbar.show();
    }

    /**
     * 屏幕底部 提示信息
     *
     * @param message 消息内容
     */
    public void bottomSnackBar(String message) {
        BottomSnackBar snackbar = BottomSnackBar.make(getWindow().getDecorView(), message, Snackbar.LENGTH_SHORT);
        snackbar.getView().setBackgroundResource(R.color.base_top_background);
        snackbar.setActionTextColor(Color.parseColor("#FF4081"));
        snackbar.show();
    }

    public boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void showDialog(Context context, String permission, int requestCode) {
        showDialog(context, new String[]{permission}, requestCode);
    }

    /**
     * 说明后申请运行时权限, 结果回到 onRequestPermissionsResult
     */
    public void showDialog(Context context, final String[] permissions, final int requestCode) {
        // The message lists the permissions one per line, and the only button is the positive one.
        // requestPermissions always targets this activity, even when context is another one.
        new AlertDialog.Builder(context)
                .setTitle(R.string.base_permission_title)
                .setMessage(getString(R.string.base_permission_content, TextUtils.join("\n", permissions)))
                .setPositiveButton(R.string.base_permission_ok, (dialog, which) ->
                        ActivityCompat.requestPermissions(BaseActivity.this, permissions, requestCode))
                .show();
    }
}
