/*
 * Shows the help screen: onCreate inflates the setting_help layout and writes a fixed version
 * label into the bound TextView, and the toolbar's left button closes the activity. No presenter
 * or toolbar title is supplied.
 */
package com.ralvario.modulesetting.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.ralvario.modulebase.mvp.p.BasePresender;
import com.ralvario.modulebase.ui.base.MvpBaseActivity;
import com.ralvario.modulesetting.R;
import com.ralvario.modulesetting.R2;

public class HelpActivity extends MvpBaseActivity {

    @BindView(R2.id.about_version)
    TextView txtAboutVersion;

    @Override
    protected BasePresender createPresenter() {
        return null;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_help);
        // txtAboutVersion must already be bound once setContentView returns, otherwise this call
        // throws a NullPointerException.
        txtAboutVersion.setText("V1.6.0");

    }

    @Override
    public String returnToolBarTitle() {
        return null;
    }

    @OnClick(R2.id.toolbar_layout_left)
    public void onClick(View view) {
        if (view.getId() == R.id.toolbar_layout_left) {
            finish();
        }
    }
}
