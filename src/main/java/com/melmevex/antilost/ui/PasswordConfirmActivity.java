/*
 * Asks for a four-box password before opening the activity class named by the "activity_from"
 * extra. Each box has its own watcher: typing into boxes one to three moves focus to the next box,
 * and typing into the fourth joins all four and compares them with the password from
 * SettingsManager. A match opens the target and closes this screen; a mismatch clears the boxes
 * and starts again from the first. Back, from the key or the title button, sends the user to the
 * home screen instead of the previous activity.
 */
package com.melmevex.antilost.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvara.antilost.R;
import com.melmevex.antilost.MyApplication;
import com.melmevex.antilost.settings.SettingsManager;
import com.melmevex.antilost.view.TopTitleBar;

public class PasswordConfirmActivity extends Activity {
	private TopTitleBar titleBar;
	private EditText pwdEdits[];
	private TextView alertText;
	private TextView tipText;
	/**
	 * Resolved from the extra in onCreate; verifyPassword builds its Intent from it, and it is set
	 * whenever initViews has run.
	 */
	private Class targetClass = null;
	private int focusIndex = 0;
	private String password = null;
	private SettingsManager settingsManager;
	
	TextWatcher firstWatcher = new TextWatcher(){

		@Override
		public void afterTextChanged(Editable s) {
			return;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			return;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Only an insertion reports before == 0; deleting a character or clearing a filled box
			// reports a nonzero before, so focus does not jump forward then.
			if(before == 0) {
				focusEdit(1);
			}
		}
		
	};
	
	TextWatcher secondWatcher = new TextWatcher(){

		@Override
		public void afterTextChanged(Editable s) {
			return;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			return;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if(before == 0) {
				focusEdit(2);
			}
		}
		
	};
	
	TextWatcher thirdWatcher = new TextWatcher(){

		@Override
		public void afterTextChanged(Editable s) {
			return;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			return;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if(before == 0) {
				focusEdit(3);
			}
		}
		
	};
	
	TextWatcher fourthWatcher = new TextWatcher(){

		@Override
		public void afterTextChanged(Editable s) {
			return;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			return;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Typing into the last box is what triggers the check of the whole entry; the other
			// boxes are not checked for being filled.
			if(before == 0) {
				verifyPassword();
			}
		}
		
	};
	
	private void initTitleBar() {
		titleBar = findViewById(R.id.top_title_bar);
		titleBar.setTitle(getResources().getString(R.string.welcome_back));
		titleBar.setLeftButton(0, R.mipmap.left_arrow,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// ACTION_MAIN with CATEGORY_HOME opens the launcher rather than going back
						// within this task.
						Intent mainIntent = new Intent(Intent.ACTION_MAIN);  
		                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		                mainIntent.addCategory(Intent.CATEGORY_HOME);  
		                startActivity(mainIntent);
						PasswordConfirmActivity.this.finish();
					}

				});
	}
	
	private void initViews() {
		initTitleBar();
		tipText = findViewById(R.id.tip_tv);
		alertText = findViewById(R.id.alert_tv);
		settingsManager = SettingsManager.getInstance(this);
		password = settingsManager.getPassword();
	
		pwdEdits = new EditText[4];
		pwdEdits[0] = findViewById(R.id.pw_edit1);
		pwdEdits[1] = findViewById(R.id.pw_edit2);
		pwdEdits[2] = findViewById(R.id.pw_edit3);
		pwdEdits[3] = findViewById(R.id.pw_edit4);
		
		//用于弹出输入法键盘
		pwdEdits[0].setFocusable(true);
		pwdEdits[0].setFocusableInTouchMode(true);
		pwdEdits[0].requestFocus();
		// The first box is focused just before this call, so the soft keyboard opens for it.
		InputMethodManager inputManager = (InputMethodManager)pwdEdits[0].getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
		inputManager.showSoftInput(pwdEdits[0], 0);
		
		pwdEdits[0].addTextChangedListener(firstWatcher);
		pwdEdits[1].addTextChangedListener(secondWatcher);
		pwdEdits[2].addTextChangedListener(thirdWatcher);
		pwdEdits[3].addTextChangedListener(fourthWatcher);
	}
	
	public void showPasswordError() {
		alertText.setVisibility(View.VISIBLE);
		alertText.setText(R.string.pwd_input_fail);
		focusIndex ++;
		for(int i = 0; i < 4; i++) {
			 // Clearing each filled box reports before == 1, so the watchers do not move focus
			 // while the boxes are reset.
			 pwdEdits[i].setText("");
		}
		pwdEdits[0].requestFocus();
	}
	
	public void focusEdit(int index) {
		pwdEdits[index].requestFocus();
		focusIndex = index;
		alertText.setVisibility(View.INVISIBLE);
	}
	
	public void verifyPassword() {
		// Example: boxes holding 1, 2, 3 and 4 give "1234", which must equal the stored string
		// exactly.
		String input = pwdEdits[0].getText().toString() + pwdEdits[1].getText().toString() + pwdEdits[2].getText().toString() + pwdEdits[3].getText().toString();
		if(password.equals(input)) {
			// The application-wide connectionEnabled flag is set to false before the target opens.
			MyApplication.getInstance().connectionEnabled = false;
			Intent it = new Intent(this, targetClass);
			// FLAG_ACTIVITY_SINGLE_TOP reuses the target if it is already on top of the task
			// instead of stacking a second copy.
			it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(it);
			finish();
		} else {
			showPasswordError();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_setting);
		
		String className = getIntent().getStringExtra("activity_from");
		// If the extra is missing or the class cannot be found, initViews never runs, so the
		// screen has no watchers and no title bar button.
		if(className != null && !className.equals("")) {
			try {
				targetClass = Class.forName(className);
				initViews();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Returning true consumes the back key, so the default go-back behaviour does not run
		// after the home screen is opened.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			Intent mainIntent = new Intent(Intent.ACTION_MAIN);  
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mainIntent.addCategory(Intent.CATEGORY_HOME);  
            startActivity(mainIntent);
            finish();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		
		return result;
	}
}
