/*
 * Edits one device's find-me settings, keyed by the "device_address" extra. The light toggle and
 * ring volume load from BleConfigStore when the views are built and are saved together in onPause.
 * The ring row opens RingListViewActivity with ring_type 1, which keeps the find ringtone separate
 * from the anti-loss one.
 */
package com.melmevex.antilost.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.fenvara.antilost.R;
import com.melmevex.antilost.BaseActivity;
import com.melmevex.antilost.data.BleConfigStore;
import com.melmevex.antilost.view.TopTitleBar;

public class FindActivity extends BaseActivity {

    private ToggleButton lightToggle;
    private SeekBar volumeSeekBar;
    private View ringView;
    private String deviceAddress;

    private TopTitleBar titleBar;

    private void initTitleBar() {
        titleBar = findViewById(R.id.top_title_bar);
        titleBar.setTitle(getResources().getString(R.string.find_me));
    }

    private void initViews() {
        initTitleBar();

        lightToggle = findViewById(R.id.select_light_state);
        volumeSeekBar = findViewById(R.id.adjust_volume_seekBar);
        ringView = findViewById(R.id.select_ring);

        // These read the find-specific getters, so the values are independent of the anti-loss
        // light and volume for the same address.
        boolean isFindLightOpen = BleConfigStore.isFindLightOn(deviceAddress);
        int volume = BleConfigStore.getFindRingVolume(deviceAddress);

        lightToggle.setChecked(isFindLightOpen);
        volumeSeekBar.setProgress(volume);

        ringView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FindActivity.this, RingListViewActivity.class);
                // Type 1 selects the find ringtone. AntilostActivity uses 0 for its ringtone.
                intent.putExtra("ring_type", 1);//查找设置
                intent.putExtra("device_address", deviceAddress);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.search_layout);
        deviceAddress = getIntent().getStringExtra("device_address");
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves on every pause, including when the ring picker opens on top. Changes are not saved
        // at the moment they happen.
        BleConfigStore.saveFindSettings(deviceAddress,
                lightToggle.isChecked(),
                volumeSeekBar.getProgress());
    }
}
