/*
 * Edits one device's anti-loss settings, with the device named by the "device_address" extra. The
 * toggles and ring volume load from BleConfigStore in initViews and are written back in onPause,
 * so changes persist only when the screen pauses. The distance choice is different: a tap maps
 * cell 1, 2 or 3 to stored values 2, 8 or 11 in SettingsManager, which takes no device address.
 * The tap also highlights that cell and sends a broadcast. The ring row opens RingListViewActivity
 * with ring_type 0.
 */
package com.melmevex.antilost.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fenvara.antilost.R;
import com.melmevex.antilost.BaseActivity;
import com.melmevex.antilost.data.BleConfigStore;
import com.melmevex.antilost.settings.SettingsManager;
import com.melmevex.antilost.view.TopTitleBar;

public class AntilostActivity extends BaseActivity {
	private ToggleButton antilostToggle, lightToggle;
	private SeekBar volumeSeekBar;
	private View ringView;
	private String deviceAddress;
	private TextView nearView, centreView, farView;

	private TopTitleBar titleBar;

	/**
	 * Turns the three distance cells into levels 1 to 3. Clicks from any other view id are
	 * ignored.
	 */
	private View.OnClickListener distanceClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.dis_near:
					setDistanceLevel(1);
					break;
				case R.id.dis_centre:
					setDistanceLevel(2);
					break;
				case R.id.dis_far:
					setDistanceLevel(3);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Each case gives exactly one cell the yellow background. A level outside 1 to 3 leaves all
	 * three backgrounds unchanged.
	 */
	private void highlightDistance(int level) {
		switch (level) {
			case 1:
				nearView.setBackgroundResource(R.mipmap.cell_back_yellow);
				centreView.setBackgroundResource(R.mipmap.cell_back);
				farView.setBackgroundResource(R.mipmap.cell_back);
				break;
			case 2:
				nearView.setBackgroundResource(R.mipmap.cell_back);
				centreView.setBackgroundResource(R.mipmap.cell_back_yellow);
				farView.setBackgroundResource(R.mipmap.cell_back);
				break;
			case 3:
				nearView.setBackgroundResource(R.mipmap.cell_back);
				centreView.setBackgroundResource(R.mipmap.cell_back);
				farView.setBackgroundResource(R.mipmap.cell_back_yellow);
				break;
		}
	}

	// 近、中、远分别保存为 2、8、11
	private void setDistanceLevel(int level) {
		// 8 is the fallback for a level outside 1 to 3. Example: tapping the far cell passes level
		// 3, which stores 11.
		int disLevel = 8;
		switch (level) {
			case 1:
				disLevel = 2;
				break;
			case 2:
				disLevel = 8;
				break;
			case 3:
				disLevel = 11;
				break;
		}
		highlightDistance(level);
		// SettingsManager is not keyed by deviceAddress, so this level is shared by every device,
		// unlike the toggles and volume.
		SettingsManager.getInstance(this).setDistanceLevel(disLevel);

		// Sent after the save. The intent carries no extras, so a receiver has to read the new
		// level from the stored setting.
		sendDistanceChangedBroadcast();
	}

	private void initTitleBar() {
		titleBar = findViewById(R.id.top_title_bar);
		titleBar.setTitle(getResources().getString(R.string.antilost));
	}

	private void initViews() {
		initTitleBar();
		antilostToggle = findViewById(R.id.select_antilost_state);
		lightToggle = findViewById(R.id.open_ligth_state);
		volumeSeekBar = findViewById(R.id.adjust_volume_seekBar);
		ringView = findViewById(R.id.select_ring);

		// deviceAddress has to be set before initViews runs, which onCreate does.
		boolean isAntilostOpen = BleConfigStore.isAntilostOn(deviceAddress);
		boolean isLightSwitch = BleConfigStore.isLightOn(deviceAddress);
		int volume = BleConfigStore.getRingVolume(deviceAddress);

		antilostToggle.setChecked(isAntilostOpen);
		lightToggle.setChecked(isLightSwitch);
		volumeSeekBar.setProgress(volume);

		ringView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AntilostActivity.this, RingListViewActivity.class);
				intent.putExtra("ring_type", 0);//普通设置(防丢)
				intent.putExtra("device_address", deviceAddress);
				startActivity(intent);
			}
		});

		// The cells are looked up before highlightDistance is called below, because that method
		// dereferences them.
		nearView = findViewById(R.id.dis_near);
		centreView = findViewById(R.id.dis_centre);
		farView = findViewById(R.id.dis_far);

		// Reverses the mapping in setDistanceLevel: 2 highlights near, 11 highlights far, and 8 or
		// any other stored value highlights centre.
		int distanceLevel = SettingsManager.getInstance(this).getDistanceLevel();
		if (distanceLevel == 2) {
			highlightDistance(1);
		} else if (distanceLevel == 11) {
			highlightDistance(3);
		} else {
			highlightDistance(2);
		}

		nearView.setOnClickListener(distanceClickListener);
		centreView.setOnClickListener(distanceClickListener);
		farView.setOnClickListener(distanceClickListener);
	}

	private void sendDistanceChangedBroadcast() {
		Intent intent = new Intent("con.calm.ble.action_alarm_dis_change");
		sendBroadcast(intent);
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
		// Saves on every pause, including when the ring picker opens on top. No toggle or seek bar
		// change is saved before that.
		BleConfigStore.saveSettings(deviceAddress,
				antilostToggle.isChecked(),
				lightToggle.isChecked(),
				volumeSeekBar.getProgress());
	}
}
