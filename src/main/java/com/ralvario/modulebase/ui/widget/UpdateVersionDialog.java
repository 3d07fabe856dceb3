/*
 * Dialog built from its own layout. Its views are looked up once in the constructor, and the
 * setters write text straight into them. setTitle is overridden to fill the layout's title view,
 * not the window title.
 */
package com.ralvario.modulebase.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralvario.modulebase.R;

/**
 * 版本更新对话框; 按钮 id 为更新库约定的 versionchecklib_version_dialog_commit / cancel
 */
public class UpdateVersionDialog extends Dialog {

    private final TextView mTitle;
    private final TextView mVersion;
    private final TextView mContent;
    private final Button mConfirm;
    private final Button mCancel;

    public UpdateVersionDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.base_update_version_dialog);
        mTitle = findViewById(R.id.base_update_title);
        mVersion = findViewById(R.id.base_update_version);
        mContent = findViewById(R.id.base_update_content);
        // The layout must define all five ids; a missing one leaves its field null, and the
        // matching setter then throws.
        mConfirm = findViewById(R.id.versionchecklib_version_dialog_commit);
        mCancel = findViewById(R.id.versionchecklib_version_dialog_cancel);
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitle.setText(title);
    }

    public void setConfirm(String text) {
        mConfirm.setText(text);
    }

    public void setCancel(String text) {
        mCancel.setText(text);
    }

    public void setVersion(String version) {
        mVersion.setText(version);
    }

    public void setContent(String content) {
        mContent.setText(content);
    }

    /**
     * 强制更新时隐藏取消按钮
     */
    public void setCancelVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the cancel button also gives up its space in the layout.
        mCancel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
