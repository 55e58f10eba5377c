package com.melmevex.antilost.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.fenvara.antilost.R;
import com.melmevex.antilost.BaseActivity;
import com.melmevex.antilost.settings.SettingsManager;
import com.melmevex.antilost.view.TopTitleBar;

/**
 * Lets the user pick between two map types stored as 0 and 1 in SettingsManager; the check mark
 * shows the current choice.
 */
public class MapSelectActivity extends BaseActivity {
	private TopTitleBar titleBar;
	private View option1Layout;
	private View option2Layout;
	private ImageView option1Check;
	private ImageView option2Check;
	private SettingsManager settingsManager;
	
	private void setupTitleBar() {
		titleBar = findViewById(R.id.top_title_bar);
		titleBar.setTitle(getResources().getString(R.string.map_select));
	}
	
	private void initViews() {
		setupTitleBar();
		option1Layout = findViewById(R.id.layout1);
		option2Layout = findViewById(R.id.layout2);
		option1Check = findViewById(R.id.setting_img1);
		option2Check = findViewById(R.id.setting_img2);
		
		// Any stored value other than 0 shows the second option as selected.
		if(settingsManager.getMapType() == 0) {
			option1Check.setVisibility(View.VISIBLE);
			option2Check.setVisibility(View.GONE);
		} else {
			option1Check.setVisibility(View.GONE);
			option2Check.setVisibility(View.VISIBLE);
		}
		
		option1Layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the already selected option does nothing, so the setting is only written
				// when it changes.
				if(settingsManager.getMapType() != 0) {
					settingsManager.setMapType(0);
					option1Check.setVisibility(View.VISIBLE);
					option2Check.setVisibility(View.GONE);
				}
			}
		});
		
		option2Layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(settingsManager.getMapType() != 1) {
					settingsManager.setMapType(1);
					option1Check.setVisibility(View.GONE);
					option2Check.setVisibility(View.VISIBLE);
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
