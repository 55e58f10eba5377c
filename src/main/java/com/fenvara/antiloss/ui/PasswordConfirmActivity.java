/*
 * Asks for a password over four one-character fields and, on a match with the password stored in
 * AppConfig, opens the activity whose class name came in the activity_from extra. onCreate
 * resolves that class by name and only then builds the views, so without a valid name the screen
 * stays inert. Each field has its own TextWatcher built with this activity; focusInput moves to a
 * chosen field, checkPassword joins the four fields and compares them, and onPasswordWrong clears
 * them all. The back key goes to the home screen and finishes this screen.
 */
package com.fenvara.antiloss.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvara.antiloss.MyApplication;
import com.fenvara.antiloss.config.AppConfig;
import com.fenvara.antiloss.view.TopTitleBar;
import com.fenvara.antilost.R;

public class PasswordConfirmActivity extends Activity {

    private EditText[] passwordEdits;
    private TextView tipText;
    private TextView alertText;
    private TopTitleBar titleBar;
    private AppConfig appConfig;
    /**
     * Set in onCreate from activity_from and used as the target of the intent in checkPassword.
     */
    private Class<?> targetClass = null;
    /**
     * focusInput sets it to the index of the field it focuses, and onPasswordWrong adds one to it.
     */
    private int inputIndex = 0;  // 密码输入的位数
    /**
     * Read once in initViews; later changes to the stored password are not seen by this screen.
     */
    private String savedPassword = null;

    // init title bar
    private void initTitleBar() {
        titleBar = findViewById(R.id.top_title_bar);
        titleBar.setTitle(getResources().getString(R.string.welcome_back));
        titleBar.setLeftButton(0, R.mipmap.left_arrow, new PasswordBackListener(this));
    }

    /**
     * initialize all views and password reader
     */
    private void initViews() {
        initTitleBar();
        tipText = findViewById(R.id.tip_tv);
        alertText = findViewById(R.id.alert_tv);
        appConfig = AppConfig.getInstance(this);
        savedPassword = appConfig.getPassword();
        // The array order 0 to 3 is the order in which checkPassword joins the digits.
        passwordEdits = new EditText[4];
        passwordEdits[0] = findViewById(R.id.pw_edit1);
        passwordEdits[1] = findViewById(R.id.pw_edit2);
        passwordEdits[2] = findViewById(R.id.pw_edit3);
        passwordEdits[3] = findViewById(R.id.pw_edit4);
        // The first field is made focusable, focused and given the soft keyboard, so typing starts
        // there.
        passwordEdits[0].setFocusable(true);
        passwordEdits[0].setFocusableInTouchMode(true);
        passwordEdits[0].requestFocus();
        InputMethodManager inputManager = (InputMethodManager) passwordEdits[0].getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(passwordEdits[0], 0);
        // initialize password reader
        passwordEdits[0].addTextChangedListener(firstDigitWatcher);
        passwordEdits[1].addTextChangedListener(secondDigitWatcher);
        passwordEdits[2].addTextChangedListener(thirdDigitWatcher);
        passwordEdits[3].addTextChangedListener(fourthDigitWatcher);
    }

    /**
     * if user input wrong password ,it'll runs this
     */
    public void onPasswordWrong() {
        alertText.setVisibility(View.VISIBLE);
        alertText.setText(R.string.pwd_input_fail);
        // After a wrong entry all four fields are cleared and focus goes back to the first one.
        // setText fires each field's TextWatcher with empty text.
        this.inputIndex++;
        for (int i = 0; i < 4; i++) {
            passwordEdits[i].setText("");
        }
        passwordEdits[0].requestFocus();
    }

    /**
     * go to next input password row
     */
    public void focusInput(int nextIndex) {
        // Focus moves before the index is recorded, and any wrong-password alert is hidden as
        // typing moves on.
        passwordEdits[nextIndex].requestFocus();
        inputIndex = nextIndex;
        alertText.setVisibility(View.INVISIBLE);
    }

    /**
     * go to target activity after right password
     */
    public void checkPassword() {
        // Joins the fields in order; fields holding 1, 2, 3 and 4 give "1234". An empty field adds
        // nothing, so the joined string is shorter.
        String tempPassword = "" + passwordEdits[0].getText().toString()
                + passwordEdits[1].getText().toString() + passwordEdits[2].getText().toString()
                + passwordEdits[3].getText().toString();
        // savedPassword is the receiver of equals, so it must be set before this runs.
        if (savedPassword.equals(tempPassword)) {
            // The initialized flag on the application instance is cleared before the target
            // activity opens.
            MyApplication.getInstance().initialized = false;
            Intent intent = new Intent(this, targetClass);
            // SINGLE_TOP reuses the target when it is already at the top of the task instead of
            // creating another copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            this.startActivity(intent);
            // Finishing removes this screen, so back from the target does not return to it.
            this.finish();
        } else {
            this.onPasswordWrong();
        }
    }

    // activity start here
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_setting);
        String activityFrom = this.getIntent().getStringExtra("activity_from");
        // A missing extra, like a class that is not found, leaves the views unset and the screen
        // inert.
        if (activityFrom == null || activityFrom.equals("")) {
            return;
        }
        try { // 页面跳转
            // The extra must be a fully qualified class name for Class.forName to resolve it.
            targetClass = Class.forName(activityFrom);
            this.initViews();
        } catch (ClassNotFoundException e1) {
            e1.printStackTrace();
        }
    }

    // check password over four digit
    TextWatcher firstDigitWatcher = new FirstDigitWatcher(this);
    /**
     * Each of the four watchers is attached to its own field in initViews.
     */
    TextWatcher secondDigitWatcher = new SecondDigitWatcher(this);
    TextWatcher thirdDigitWatcher = new ThirdDigitWatcher(this);
    TextWatcher fourthDigitWatcher = new FourthDigitWatcher(this);

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Like MainActivity, back goes to the home screen, but this screen also finishes itself.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            finish();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

}
