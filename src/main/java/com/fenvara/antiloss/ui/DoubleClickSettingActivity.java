/*
 * Lets the user pick one of two double-click actions stored in AppConfig, marking the current
 * choice with a check image.
 */
package com.fenvara.antiloss.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.fenvara.antiloss.BaseActivity;
import com.fenvara.antiloss.config.AppConfig;
import com.fenvara.antiloss.view.TopTitleBar;
import com.fenvara.antilost.R;

public class DoubleClickSettingActivity extends BaseActivity {

    private TopTitleBar titleBar;

    private View firstOption, secondOption;
    ImageView firstImg, secondImg;
    AppConfig settingsManager;

    private void initTitleBar() {
        titleBar = findViewById(R.id.top_title_bar);
        titleBar.setTitle(getResources().getString(R.string.double_click_set));
    }

    private void initViews() {
        initTitleBar();
        firstOption = findViewById(R.id.layout1);
        secondOption = findViewById(R.id.layout2);
        firstImg = findViewById(R.id.setting_img1);
        secondImg = findViewById(R.id.setting_img2);

        // Action 0 shows the first mark; any other stored value shows the second, so exactly one
        // mark is visible.
        if (settingsManager.getDoubleClickAction() == 0) {
            firstImg.setVisibility(View.VISIBLE);
            secondImg.setVisibility(View.GONE);
        } else {
            firstImg.setVisibility(View.GONE);
            secondImg.setVisibility(View.VISIBLE);
        }

        // Each option listener is built with this activity; the two images and settingsManager are
        // package-visible.
        firstOption.setOnClickListener(new FirstOptionClickListener(this));

        secondOption.setOnClickListener(new SecondOptionClickListener(this));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.double_click_layout);
        // Must be assigned before initViews, which reads the stored action through it.
        settingsManager = AppConfig.getInstance(this);
        initViews();

    }

}
