/*
 * Shows and edits the anti-loss settings of one device, whose address arrives in the
 * "device_address" extra. When the screen is built, the alarm toggle, light toggle and volume bar
 * are filled from DeviceSettings for that address. All three are written back together in onPause,
 * so any way of leaving the screen saves them. The alarm distance is not per device but a single
 * AppConfig value, chosen through three cells of which one is highlighted; each pick is saved and
 * broadcast at once.
 */
package com.fenvara.antiloss.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fenvara.antiloss.BaseActivity;
import com.fenvara.antiloss.config.AppConfig;
import com.fenvara.antiloss.db.DeviceSettings;
import com.fenvara.antiloss.view.TopTitleBar;
import com.fenvara.antilost.R;

/**
 * 防丢器
 *
 * @Description: 展示防丢器显示和设置
 */
public class AntilostActivity extends BaseActivity {

    private TopTitleBar titleBar;
    String deviceAddress;

    private ToggleButton antilostStateToggle, lightStateToggle;
    private TextView disNear, disCentre, disFar;
    private SeekBar volumeSeekBar;
    private View ringView;

    /**
     * One listener instance serves all three distance cells and is built with this activity;
     * saveDistance is package-visible so same-package classes can call it.
     */
    private View.OnClickListener disClickListener = new DisClickListener(this);

    /**
     * Gives one cell the yellow background and resets the other two. Cells are numbered 1 near, 2
     * centre and 3 far; any other number matches no case and leaves all backgrounds as they were.
     */
    private void highlightDistance(int distance) {
        switch (distance) {
            case 1:  //near
                disNear.setBackgroundResource(R.mipmap.cell_back_yellow);
                disCentre.setBackgroundResource(R.mipmap.cell_back);
                disFar.setBackgroundResource(R.mipmap.cell_back);
                break;
            case 2:
                disNear.setBackgroundResource(R.mipmap.cell_back);
                disCentre.setBackgroundResource(R.mipmap.cell_back_yellow);
                disFar.setBackgroundResource(R.mipmap.cell_back);
                break;
            case 3:
                disNear.setBackgroundResource(R.mipmap.cell_back);
                disCentre.setBackgroundResource(R.mipmap.cell_back);
                disFar.setBackgroundResource(R.mipmap.cell_back_yellow);
                break;
        }
    }

    /**
     * Maps a cell number to the stored alarm distance: 1 gives 5, 3 gives 11, and 2 or any other
     * number keeps the centre value 8. The highlight changes first and the value is stored before
     * the broadcast, so the new distance is already saved when the broadcast goes out.
     */
    final void saveDistance(int distance) {
        int alarmDistance = 8; //centre
        switch (distance) {
            case 1:  //near
                alarmDistance = 5;
                break;

            case 3:
                alarmDistance = 11;
                break;
        }
        highlightDistance(distance);
        AppConfig.getInstance(this).setAlarmDistance(alarmDistance);
        sendAlarmChangeBroadcast();
    }

    private void initTitleBar() {
        titleBar = findViewById(R.id.top_title_bar);
        titleBar.setTitle(getResources().getString(R.string.antilost));
    }

    private void initViews() {
        initTitleBar();
        antilostStateToggle = findViewById(R.id.select_antilost_state);
        lightStateToggle = findViewById(R.id.open_ligth_state);
        volumeSeekBar = findViewById(R.id.adjust_volume_seekBar);
        ringView = findViewById(R.id.select_ring);
        // These per-device reads are keyed by deviceAddress, so onCreate must read the extra
        // before calling this method.
        boolean isAntilost = DeviceSettings.isAntilostOn(deviceAddress);
        boolean isOpenLight = DeviceSettings.isAntilostLightOn(deviceAddress);
        int volume = DeviceSettings.getAntilostVolume(deviceAddress);
        antilostStateToggle.setChecked(isAntilost);
        lightStateToggle.setChecked(isOpenLight);
        volumeSeekBar.setProgress(volume);
        ringView.setOnClickListener(new RingClickListener(this));
        disNear = findViewById(R.id.dis_near);
        disCentre = findViewById(R.id.dis_centre);
        disFar = findViewById(R.id.dis_far);

        // Reverses the saveDistance mapping: 5 lights cell 1, 11 lights cell 3, and every other
        // stored value, such as 8 or an unexpected 7, lights the centre cell.
        int distance = AppConfig.getInstance(this).getAlarmDistance();
        if (distance == 5) {
            highlightDistance(1);
        } else if (distance == 11) {
            highlightDistance(3);
        } else {
            highlightDistance(2);
        }
        disNear.setOnClickListener(disClickListener);
        disCentre.setOnClickListener(disClickListener);
        disFar.setOnClickListener(disClickListener);
    }

    private void sendAlarmChangeBroadcast() {
        sendBroadcast(new Intent("con.calm.ble.action_alarm_dis_change"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.antilost_layout);

        deviceAddress = getIntent().getStringExtra("device_address");
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, not only on finish, so the current toggle and volume values are
        // stored even if the activity is later destroyed without coming back.
        boolean isAntilost = antilostStateToggle.isChecked();
        boolean isOpenLight = lightStateToggle.isChecked();
        int volume = volumeSeekBar.getProgress();
        DeviceSettings.saveAntilostSettings(deviceAddress, isAntilost, isOpenLight, volume);
    }
}
