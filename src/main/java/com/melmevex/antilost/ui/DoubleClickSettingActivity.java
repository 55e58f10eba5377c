/*
 * Lets the user choose between click modes 0 and 1, stored in SettingsManager, and marks the
 * chosen row with a check image. A row tap writes the mode and sends a broadcast only when the
 * mode actually changes. The broadcast carries no extras, so listeners have to read the mode from
 * the stored setting.
 */
package com.melmevex.antilost.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.fenvara.antilost.R;
import com.melmevex.antilost.BaseActivity;
import com.melmevex.antilost.settings.SettingsManager;
import com.melmevex.antilost.view.TopTitleBar;

public class DoubleClickSettingActivity extends BaseActivity {

    private View singleClickLayout, doubleClickLayout;
    private ImageView singleClickCheck, doubleClickCheck;
    private TopTitleBar titleBar;
    private SettingsManager settingsStore;

    private void initTitleBar() {
        titleBar = findViewById(R.id.top_title_bar);
        titleBar.setTitle(getResources().getString(R.string.double_click_set));
    }

    private void initViews() {
        initTitleBar();
        singleClickLayout = findViewById(R.id.layout1);
        doubleClickLayout = findViewById(R.id.layout2);
        singleClickCheck = findViewById(R.id.setting_img1);
        doubleClickCheck = findViewById(R.id.setting_img2);

        // Only 0 checks the first row. Any other stored value checks the second.
        if (settingsStore.getClickMode() == 0) {
            singleClickCheck.setVisibility(View.VISIBLE);
            doubleClickCheck.setVisibility(View.GONE);
        } else {
            singleClickCheck.setVisibility(View.GONE);
            doubleClickCheck.setVisibility(View.VISIBLE);
        }

        singleClickLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the row that is already selected does nothing, so repeated taps send no
                // extra broadcasts.
                if (settingsStore.getClickMode() != 0) {
                    settingsStore.setClickMode(0);
                    singleClickCheck.setVisibility(View.VISIBLE);
                    doubleClickCheck.setVisibility(View.GONE);

                    //通知改变
                    Intent intent = new Intent("com.fenvara.ble.action.audio_record_change");
                    sendBroadcast(intent);
                }
            }
        });

        doubleClickLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Mirrors the first row's handler for mode 1.
                if (settingsStore.getClickMode() != 1) {
                    settingsStore.setClickMode(1);
                    singleClickCheck.setVisibility(View.GONE);
                    doubleClickCheck.setVisibility(View.VISIBLE);

                    //通知改变
                    Intent intent = new Intent("com.fenvara.ble.action.audio_record_change");
                    sendBroadcast(intent);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.double_click_layout);
        // Assigned before initViews because initViews reads the mode right away.
        settingsStore = SettingsManager.getInstance(this);
        initViews();
    }
}
