/*
 * Shows the app password menu and keeps its two entries in step with whether a password is set.
 * The state is read again from AppConfig on every resume, so the labels update when the user
 * returns from another screen without this one being recreated.
 */
package com.fenvara.antiloss.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.fenvara.antiloss.BaseActivity;
import com.fenvara.antiloss.config.AppConfig;
import com.fenvara.antiloss.view.TopTitleBar;
import com.fenvara.antilost.R;

/**
 * 密码
 *
 */
public class AppPwdActivity extends BaseActivity {
    private TopTitleBar titleBar;
    private TextView openPwdTv,changePwdTv;
    int passwordState = 0;
    private AppConfig settingsManager;

    private void initTitleBar() {
        titleBar = findViewById(R.id.top_title_bar);
        titleBar.setTitle(getResources().getString(R.string.app_psw));

        //返回操作
        titleBar.setLeftView(0, null, new AppPwdBackListener(this));
    }

    /**
     * Must run before onResume, which reads through settingsManager; onCreate calls it, so that
     * order holds.
     */
    public void initViews() {
        settingsManager = AppConfig.getInstance(this);
        openPwdTv=findViewById(R.id.open_pwd_tv);
        changePwdTv=findViewById(R.id.change_pwd_tv);
        openPwdTv.setOnClickListener(new OpenPwdClickListener(this));
        changePwdTv.setOnClickListener(new ChangePwdClickListener(this));

    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.app_pwd_layout);
        initTitleBar();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        passwordState = settingsManager.getPasswordState();
        Log.d("CALM", "getPasswordState---------==:" + passwordState);
        // State 1 means a password is set: the first entry offers to close it and the change entry
        // is black and clickable. Any other value, 0 included, makes the first entry offer to open
        // one and leaves the change entry grey and not clickable.
        if (passwordState == 1) {
            //已经设置了密码
          openPwdTv.setText(getResources().getString(R.string.close_psw));
            changePwdTv.setTextColor(Color.BLACK);
            changePwdTv.setClickable(true);

        } else {
            //没有设置密码
            openPwdTv.setText(getResources().getString(R.string.open_psw));
            changePwdTv.setTextColor(Color.GRAY);
            changePwdTv.setClickable(false);
        }
    }
}
