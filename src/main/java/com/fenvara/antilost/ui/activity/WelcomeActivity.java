/*
 * Shows the splash screen and lets the user into MainActivity only once privacy-policy consent is
 * stored in SettingSP. When consent is already recorded, MainActivity starts after a two-second
 * delay. Otherwise the consent dialog appears, and only its confirm button records consent and
 * moves on. The dialog's two links swap it for a policy popup or an agreement popup, whose button
 * brings the dialog back.
 */
package com.fenvara.antilost.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.fenvara.antilost.R;
import com.fenvara.antilost.db.sharepreference.SettingSP;
import com.fenvara.antilost.ui.dialog.item.CenterDialog;
import com.fenvara.antilost.ui.popupWindows.PrivacyPolicyPopupWindows;
import com.fenvara.antilost.ui.popupWindows.UserAgreementPopupWindows;
import com.fenvara.antilost.util.AppUtils;

/**
 * 欢迎界面
 */

public class WelcomeActivity extends Activity {
    private TextView tvJump;
    private CenterDialog ppyAndUA;
    /**
     * Created while the activity is built on the main thread, so the runnables posted to it run on
     * the UI thread.
     */
    private Handler handler = new Handler();
    private PrivacyPolicyPopupWindows privacyPolicyPopupWindows;
    private UserAgreementPopupWindows userAgreementPopupWindows;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        initView();
        initData();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving during the wait (Back) drops the timed start, so MainActivity does not open
        // after the user left.
        handler.removeCallbacksAndMessages(null);
    }

    private void initView(){
        ((TextView)findViewById(R.id.tv_vision)).setText(AppUtils.getVersionName(WelcomeActivity.this));
        tvJump = findViewById(R.id.tv_jump);
        // The skip text reopens the consent dialog rather than skipping it, so consent is still
        // needed to go on.
        tvJump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPPYAndUA();
            }
        });
    }

    private void initData(){
        if (!SettingSP.getInstance().getPrivacyPolicy()){
            // The skip text is shown only while consent is pending, so a user who cancelled the
            // dialog can bring it back.
            tvJump.setVisibility(View.VISIBLE);
            showPPYAndUA();
        }else {
            tvJump.setVisibility(View.INVISIBLE);
            // The 2000 ms delay keeps the splash on screen; finish removes this activity so that
            // Back from MainActivity does not return here.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                    finish();
                }
            }, 2000);
        }
    }

    public void showPPYAndUA(){
        // The dialog and its confirm and cancel handler are built once and reused on every later
        // call.
        if (ppyAndUA == null){
            ppyAndUA = new CenterDialog(WelcomeActivity.this,R.layout.dialog_privacypolicy,new int[]{R.id.tv_confirm,R.id.tv_cancel});
            ppyAndUA.setOnCenterItemClickListener(new CenterDialog.OnCenterItemClickListener() {
                @Override
                public void OnCenterItemClick(CenterDialog dialog, View view) {
                    switch (view.getId()){
                        case R.id.tv_cancel:
                            // Cancel only closes the dialog; consent stays unset and the user
                            // stays on this screen until confirming.
                            ppyAndUA.dismiss();
                            break;
                        case R.id.tv_confirm:
                            // Consent is saved before leaving so that the next launch takes the
                            // timed path.
                            SettingSP.getInstance().setPrivacyPolicy(true);
                            startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                            ppyAndUA.dismiss();
                            finish();
                            break;

                    }
                }
            });
        }
        // isShowing keeps the same dialog from being shown twice when the skip text is tapped
        // while it is open.
        if (!ppyAndUA.isShowing()){
            ppyAndUA.show();
        }
        // The link listeners are set again on every call, and each new listener replaces the one
        // before it on the same view.
        ppyAndUA.findViewById(R.id.tv_privacypolicy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPrivacyPolicyPopupWindows();
                ppyAndUA.dismiss();
            }
        });
        ppyAndUA.findViewById(R.id.tv_useragreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showUserAgreementPopupWindows();
                ppyAndUA.dismiss();
            }
        });
    }

    private void showPrivacyPolicyPopupWindows(){
        if (privacyPolicyPopupWindows == null) {
            privacyPolicyPopupWindows = new PrivacyPolicyPopupWindows(WelcomeActivity.this
                    , new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closing the popup brings back the same dialog instance rather than a new
                    // one.
                    ppyAndUA.show();
                    privacyPolicyPopupWindows.dismiss();
                }
            });
        }
        // The popup is anchored to the window's decor view with no offset.
        privacyPolicyPopupWindows.showAsDropDown(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.LEFT, 0,0);
    }

    private void showUserAgreementPopupWindows(){
        if (userAgreementPopupWindows == null) {
            userAgreementPopupWindows = new UserAgreementPopupWindows(WelcomeActivity.this
                    , new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ppyAndUA.show();
                    userAgreementPopupWindows.dismiss();
                }
            });
        }
        userAgreementPopupWindows.showAsDropDown(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.LEFT, 0,0);
    }
}
