/*
 * Lets the user pick between two map options and marks the one that matches the stored map type: 0
 * shows the check on option one, and any other value shows it on option two. onCreate loads
 * AppConfig before initViews, which reads the map type, sets the two check marks and attaches a
 * separate click listener to each option's layout.
 */
package com.fenvara.antiloss.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.fenvara.antiloss.BaseActivity;
import com.fenvara.antiloss.config.AppConfig;
import com.fenvara.antiloss.view.TopTitleBar;
import com.fenvara.antilost.R;

public class MapSelectActivity extends BaseActivity {

    private View optionOneLayout;
    private View optionTwoLayout;
    ImageView optionOneCheck;
    ImageView optionTwoCheck;
    AppConfig appConfig;
    private TopTitleBar titleBar;

    // init title bar
    private void initTitleBar() {
        titleBar = findViewById(R.id.top_title_bar);
        titleBar.setTitle(getResources().getString(R.string.map_select));
    }

    /**
     * find the two options
     */
    private void initViews() {
        initTitleBar();
        optionOneLayout = findViewById(R.id.layout1);
        optionTwoLayout = findViewById(R.id.layout2);
        optionOneCheck = findViewById(R.id.setting_img1);
        optionTwoCheck = findViewById(R.id.setting_img2);
        // Exactly one check mark is visible; the other is GONE, so it takes up no layout space.
        if (appConfig.getMapType() == 0) {
            optionOneCheck.setVisibility(View.VISIBLE);
            optionTwoCheck.setVisibility(View.GONE);
        } else {
            optionOneCheck.setVisibility(View.GONE);
            optionTwoCheck.setVisibility(View.VISIBLE);
        }
        optionOneLayout.setOnClickListener(new OptionOneClickListener(this));
        optionTwoLayout.setOnClickListener(new OptionTwoClickListener(this));
    }

    // activity create starting point
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_select);
        // appConfig must be set before initViews, which reads the map type from it.
        appConfig = AppConfig.getInstance(this);
        initViews();
    }
}
