/*
 * Screen that shows one of two agreement texts, chosen by the integer "SLA" extra, and closes when
 * the toolbar's left area is tapped.
 */
package com.ralvario.modulelogin.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.ralvario.modulelogin.R;

public class SLAInfoActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.login_sla_info);

        // A missing extra gives 0, which matches neither branch, so the layout's own text stays;
        // only 1 and 2 replace it.
        int type = getIntent().getIntExtra("SLA", 0);
        if (type == 1) {
            TextView content = findViewById(R.id.txt_sla_info);
            content.setText(R.string.login_sla1);
        } else if (type == 2) {
            TextView content = findViewById(R.id.txt_sla_info);
            content.setText(R.string.login_sla2);
        }

        LinearLayout layoutBack = findViewById(R.id.toolbar_layout_left);
        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
