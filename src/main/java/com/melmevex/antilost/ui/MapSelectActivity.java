/*
 * Shows two map choices and marks the one matching SettingsManager's map type, 0 for the first row
 * and any other value for the second. Tapping a row writes that row's type through SettingsManager
 * and swaps which check mark is visible. onCreate must fetch the SettingsManager before initViews,
 * because initViews reads the map type straight away.
 */
package com.melmevex.antilost.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.fenvara.antilost.R;
import com.melmevex.antilost.BaseActivity;
import com.melmevex.antilost.settings.SettingsManager;
import com.melmevex.antilost.view.TopTitleBar;

public class MapSelectActivity extends BaseActivity {
	private TopTitleBar titleBar;
	private View googleMapLayout;
	private View baiduMapLayout;
	private ImageView googleMapCheck;
	private ImageView baiduMapCheck;
	private SettingsManager settingsManager;
	
	private void setupTitleBar() {
		titleBar = findViewById(R.id.top_title_bar);
		titleBar.setTitle(getResources().getString(R.string.map_select));
	}
	
	private void initViews() {
		setupTitleBar();
		googleMapLayout = findViewById(R.id.layout1);
		baiduMapLayout = findViewById(R.id.layout2);
		googleMapCheck = findViewById(R.id.setting_img1);
		baiduMapCheck = findViewById(R.id.setting_img2);
		
		// Only 0 selects the first row; any nonzero stored type shows the second row as chosen.
		if(settingsManager.getMapType() == 0) {
			googleMapCheck.setVisibility(View.VISIBLE);
			baiduMapCheck.setVisibility(View.GONE);
		} else {
			googleMapCheck.setVisibility(View.GONE);
			baiduMapCheck.setVisibility(View.VISIBLE);
		}
		
		googleMapLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When this type is already stored the tap changes neither the setting nor the
				// check marks.
				if(settingsManager.getMapType() != 0) {
					settingsManager.setMapType(0);
					googleMapCheck.setVisibility(View.VISIBLE);
					baiduMapCheck.setVisibility(View.GONE);
				}
			}
		});
		
		baiduMapLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(settingsManager.getMapType() != 1) {
					settingsManager.setMapType(1);
					googleMapCheck.setVisibility(View.GONE);
					baiduMapCheck.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_select);
		
		settingsManager = SettingsManager.getInstance(this);
		initViews();
	}
}
