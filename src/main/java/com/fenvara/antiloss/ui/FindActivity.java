/*
 * Shows and edits the find-me settings of one device, the one whose address comes in the
 * "device_address" extra. Its light toggle and volume bar are loaded from DeviceSettings for that
 * address and saved back in onPause.
 */
package com.fenvara.antiloss.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.fenvara.antiloss.BaseActivity;
import com.fenvara.antiloss.db.DeviceSettings;
import com.fenvara.antiloss.view.TopTitleBar;
import com.fenvara.antilost.R;

/**
 * 防丢器
 *
 * @Description: 展示防丢器显示和设置
 */
public class FindActivity extends BaseActivity {

    private TopTitleBar titleBar;
    String deviceAddress;

    private ToggleButton lightToggle;
    private SeekBar volumeSeekBar;
    private View ringView;

    private void initTitleBar() {
        titleBar = findViewById(R.id.top_title_bar);
        titleBar.setTitle(getResources().getString(R.string.find_me));
    }

    /**
     * Both values are keyed by deviceAddress, so onCreate must read the extra before calling this
     * method.
     */
    private void initViews() {
        initTitleBar();
        lightToggle = findViewById(R.id.select_light_state);
        volumeSeekBar = findViewById(R.id.adjust_volume_seekBar);
        ringView = findViewById(R.id.select_ring);
        boolean isOpenLight = DeviceSettings.isFindLightOn(deviceAddress);
        int volume = DeviceSettings.getFindVolume(deviceAddress);
        lightToggle.setChecked(isOpenLight);
        volumeSeekBar.setProgress(volume);
        ringView.setOnClickListener(new FindRingClickListener(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_layout);

        deviceAddress = getIntent().getStringExtra("device_address");
        initViews();
    }

    /**
     * Saving on every pause, not only on finish, keeps the values even if the activity is later
     * destroyed without returning; the ring row is handled separately by its own listener.
     */
    @Override
    protected void onPause() {
        super.onPause();
        boolean isOpenLight = lightToggle.isChecked();
        int volume = volumeSeekBar.getProgress();
        DeviceSettings.saveFindSettings(deviceAddress, isOpenLight, volume);
    }
}
