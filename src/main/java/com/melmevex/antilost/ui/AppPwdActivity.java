/*
 * Menu screen for the app password. onResume reads the password state from SettingsManager and
 * sets the labels to match: state 1 offers "close" and enables the change row, and any other state
 * offers "open" and greys the change row. Both rows open PasswordSettingActivity with a "pwdState"
 * extra. Reading in onResume picks up changes made on that screen once the user comes back.
 */
package com.melmevex.antilost.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.fenvara.antilost.R;
import com.melmevex.antilost.BaseActivity;
import com.melmevex.antilost.settings.SettingsManager;
import com.melmevex.antilost.view.TopTitleBar;

public class AppPwdActivity extends BaseActivity {
    private TopTitleBar titleBar;
    private TextView openPwdView, changePwdView;
    private SettingsManager passwordManager;
    /**
     * Refreshed on each onResume and 0 before the first one. The open/close row passes it on, so
     * PasswordSettingActivity knows whether to turn the password on or off.
     */
    private int pwdState = 0;

    private void initTitleBar() {
        titleBar = findViewById(R.id.top_title_bar);
        titleBar.setTitle(getResources().getString(R.string.app_psw));
        titleBar.setLeftAction(0, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    public void initViews() {
        // Assigned here because onResume reads passwordManager, and onCreate always runs before
        // onResume.
        passwordManager = SettingsManager.getInstance(this);
        openPwdView = findViewById(R.id.open_pwd_tv);
        changePwdView = findViewById(R.id.change_pwd_tv);

        openPwdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AppPwdActivity.this, PasswordSettingActivity.class);
                intent.putExtra("pwdState", pwdState);
                startActivity(intent);
            }
        });
        changePwdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AppPwdActivity.this, PasswordSettingActivity.class);
                // A fixed 2 asks for change mode. setOnClickListener makes the view clickable, but
                // onResume runs later and calls setClickable(false) when the password is off.
                intent.putExtra("pwdState", 2);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_pwd_layout);
        initTitleBar();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        pwdState = passwordManager.getPasswordState();
        Log.d("CALM", "getPasswordState---------==:" + pwdState);

        // Only the exact value 1 counts as enabled. Every other state takes the off branch.
        if (pwdState == 1) {
            openPwdView.setText(getResources().getString(R.string.close_psw));
            changePwdView.setTextColor(Color.BLACK);
            changePwdView.setClickable(true);
        } else {
            openPwdView.setText(getResources().getString(R.string.open_psw));
            changePwdView.setTextColor(Color.GRAY);
            changePwdView.setClickable(false);
        }
    }
}
