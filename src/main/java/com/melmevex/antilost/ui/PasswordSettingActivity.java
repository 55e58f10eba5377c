/*
 * Sets, cancels or changes the four-box password, chosen by the "pwdState" extra: 0 sets, 1
 * cancels, 2 changes. Watchers move focus forward on each insertion, and typing into the fourth
 * box calls onPasswordComplete, which routes to the handler for the mode; each handler reads the
 * boxes through readInput. Handlers compare against savedPassword, loaded once in initViews, or
 * against firstInput from an earlier round, and write results through SettingsManager. Wrong
 * entries in every mode draw on one shared try counter.
 */
package com.melmevex.antilost.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvara.antilost.R;
import com.melmevex.antilost.BaseActivity;
import com.melmevex.antilost.settings.SettingsManager;
import com.melmevex.antilost.view.TopTitleBar;

public class PasswordSettingActivity extends BaseActivity {
	private TopTitleBar titleBar;
	private EditText pwdEdits[];
	private TextView tipText;
	private TextView alertText;
	private int focusIndex = 0;
	private String firstInput;
	private String savedPassword = null;
	/**
	 * Counts down on each wrong entry, and the wrong entry after it reaches 0 closes the screen:
	 * starting at 3, the fourth wrong entry in a row finishes the activity.
	 */
	private int remainingTries = 3;
	private int mode = 0; //0:设置密码 1:取消密码 2:修改密码
	private SettingsManager settingsManager;
	/**
	 * Used only in change mode: 0 while the old password or the first copy of the new one is
	 * taken, 1 while the new one is being confirmed.
	 */
	private int changeStep = 0;
	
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
			// Once focus has moved past this box, any edit to it first empties the first box.
			if(focusIndex > 1) {
				pwdEdits[0].setText("");
			}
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
			if(focusIndex > 2) {
				pwdEdits[0].setText("");
			}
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
			if(before == 0) {
				onPasswordComplete();
			}
		}
		
	};
	
	private void focusEdit(int index) {
		pwdEdits[index].requestFocus();
		focusIndex = index;
		alertText.setVisibility(View.INVISIBLE);
	}
	
	private void setBlankTitle() {
		titleBar = findViewById(R.id.top_title_bar);
		titleBar.setTitle("");
	}
	
	private void setSetPasswordTitle() {
		titleBar = findViewById(R.id.top_title_bar);
		titleBar.setTitle(getResources().getString(R.string.set_pwd));
	}
	

	private void initViews() {
		tipText = findViewById(R.id.tip_tv);
		alertText = findViewById(R.id.alert_tv);
		settingsManager = SettingsManager.getInstance(this);
		savedPassword = settingsManager.getPassword();
	
		pwdEdits = new EditText[4];
		pwdEdits[0] = findViewById(R.id.pw_edit1);
		pwdEdits[1] = findViewById(R.id.pw_edit2);
		pwdEdits[2] = findViewById(R.id.pw_edit3);
		pwdEdits[3] = findViewById(R.id.pw_edit4);
		
		// A missing extra gives -1, which matches no case in onPasswordComplete, so completed
		// entries are then ignored.
		mode = getIntent().getIntExtra("pwdState", -1);
		// This text survives only when mode is not 0, 1 or 2, since each branch below replaces it.
		if(savedPassword.equals("")) {
			tipText.setText(getResources().getString(R.string.set_pwd));
		}
		if(mode == 0) {
			setSetPasswordTitle();
			tipText.setText(getResources().getString(R.string.input_pwd));
		} else if(mode == 1) {
			setBlankTitle();
			tipText.setText(getResources().getString(R.string.cancel_input_pwd));
		} else if(mode == 2) {
			setSetPasswordTitle();
			tipText.setText(getResources().getString(R.string.input_old_pwd));
		}

		//用于弹出输入法键盘
		pwdEdits[0].setFocusable(true);
		pwdEdits[0].setFocusableInTouchMode(true);
		pwdEdits[0].requestFocus();
		InputMethodManager inputManager = (InputMethodManager)pwdEdits[0].getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
		inputManager.showSoftInput(pwdEdits[0], 0);

		pwdEdits[0].addTextChangedListener(firstWatcher);
		pwdEdits[1].addTextChangedListener(secondWatcher);
		pwdEdits[2].addTextChangedListener(thirdWatcher);
		pwdEdits[3].addTextChangedListener(fourthWatcher);
	}
	
	private void handleWrongInput() {
		if(remainingTries == 0) {
			Toast.makeText(getBaseContext(), "错误次数太多，返回上个", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			remainingTries -= 1;
			alertText.setVisibility(View.VISIBLE);
			alertText.setText(R.string.pwd_input_fail);
			// focusIndex is reset before clearing so the second and third watchers'
			// beforeTextChanged checks see 0 and do not also empty the first box during the reset.
			focusIndex = 0;
			clearInputs();
			pwdEdits[0].requestFocus();
		}
	}
	
	private void handleSetPassword() {
		String input = readInput();
		// The first round records the entry and asks for it again; firstInput keeps that value
		// after a mismatch, so later rounds are still compared with it.
		if(TextUtils.isEmpty(firstInput)) {
			tipText.setText(getResources().getString(R.string.input_one_time));
			clearInputs();
			firstInput = input;
		} else {
			if(firstInput.equals(input)) {
				settingsManager.setPassword(firstInput);
				// State 1 marks a password as set; handleClearPassword writes 0 alongside an empty
				// password.
				settingsManager.setPasswordState(1);
				Toast.makeText(getBaseContext(), "密码设置成功", Toast.LENGTH_SHORT).show();
				this.finish();
			} else {
				handleWrongInput();
			}
		}
	}
	
	private void handleClearPassword() {
		final String input = readInput();
		if(input.equals(savedPassword)) {
			savedPassword = "";
	    	settingsManager.setPassword("");
			settingsManager.setPasswordState(0);
	        Toast.makeText(getBaseContext(), "密码取消成功", Toast.LENGTH_SHORT).show();
	        
			finish();
		} else {
			handleWrongInput();
		}
	}
	
	private void handleChangePassword() {
		String input = readInput();
		if(changeStep == 0) {
			// Example with stored "1234": entering "1234" empties savedPassword, so the next
			// entry, say "5678", takes the else branch, becomes firstInput and sets changeStep to
			// 1; entering "5678" again saves it. With no stored password the first entry is
			// already taken as the new one.
			if(!TextUtils.isEmpty(savedPassword)) {
				if(input.equals(savedPassword)) {
					savedPassword = "";
					firstInput = "";
					tipText.setText(getResources().getString(R.string.input_new_pwd));
					clearInputs();
				} else {
					handleWrongInput();
				}
			} else {
				firstInput = input;
				tipText.setText(getResources().getString(R.string.input_Retype_new_pwd));
				clearInputs();
				changeStep = 1;
			}
		} else {
			// A mismatch leaves changeStep at 1 and firstInput unchanged, so the next entry is
			// again checked as the confirmation.
			if(firstInput.equals(input)) {
				settingsManager.setPassword(firstInput);
				settingsManager.setPasswordState(1);
				Toast.makeText(getBaseContext(), "密码修改成功", Toast.LENGTH_SHORT).show();
				this.finish();
			} else {
				handleWrongInput();
			}
		}
	}
	
	private void onPasswordComplete() {
		switch(mode) {
		case 0: 
			handleSetPassword();
			break;
		case 1:
			handleClearPassword();
			break;
		case 2:
			handleChangePassword();
			break;
		default:
			break;
		}
	}
	
	private void clearInputs() {
		for(int i = 0; i < 4; i++) {
			 pwdEdits[i].setText("");
		}
		pwdEdits[0].requestFocus();
	}
	
	private String readInput() {
		String input = "";
		for(int i = 0; i < 4; i++) {
			input += (pwdEdits[i].getText().toString());
		}
		return input;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_setting);
		
		initViews();
	}
}
