/*
 * Settings screen that routes each row tap to an action: a version check, feedback, recommended
 * apps, about, the protocol page, or logging out. initView finds the views, syncs the push
 * checkbox to the application's stored flag and registers this activity as the click listener for
 * every row. initData then shows the current version. Logging out goes through a confirmation
 * dialog that clears the user, broadcasts the logged-out action, disconnects instant messaging and
 * closes the screen.
 */
package com.jalrarix.sdecoration.ui.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.jalrarix.core.action.ActionTag;
import com.jalrarix.core.activity.BaseCommonActivity;
import com.jalrarix.core.inter.ConfirmDialogListener;
import com.jalrarix.core.task.UpgradeTask;
import com.jalrarix.sdecoration.R;
import com.jalrarix.sdecoration.application.DecorationApplication;
import com.jalrarix.sdecoration.tool.LoginManager;
import com.jalrarix.sdecoration.ui.util.CustomDialogUtil;
import com.jalrarix.sdecoration.ui.view.Topbar;

public class SettingsActivity extends BaseCommonActivity implements
        View.OnClickListener {
    private TextView curVersonView;
    private DecorationApplication mApp;
    private Button logout;
    private Topbar topbar;
    private CheckBox pushMsgCheckBox;

    /**
     * Toggling the checkbox writes straight through to the application's push setting, without
     * asking for confirmation.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            DecorationApplication.getInstance().enablePushNotification(isChecked);
        }
    };

    @Override
    protected void preparedCreate(Bundle savedInstanceState) {
        setContentView(R.layout.setting_layout);

    }

    @Override
    protected void initView() {
        topbar = (Topbar) findViewById(R.id.topbar);
        topbar.setTitle(R.string.text_setting);
        curVersonView = (TextView) findViewById(R.id.cur_verson);
        pushMsgCheckBox = (CheckBox) findViewById(R.id.push_msg);
        // The checked state is set before the listener is attached, so restoring the saved value
        // does not call enablePushNotification back.
        pushMsgCheckBox.setChecked(DecorationApplication.getInstance().isEnablePushNotification());
        pushMsgCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        findViewById(R.id.feedback).setOnClickListener(this);
        findViewById(R.id.check_verson).setOnClickListener(this);
        findViewById(R.id.about).setOnClickListener(this);
        findViewById(R.id.app_recomment).setOnClickListener(this);
        findViewById(R.id.app_protocol).setOnClickListener(this);

        logout = (Button) findViewById(R.id.logout);
        logout.setOnClickListener(this);
    }

    @Override
    protected void initData() {

        // mApp is only assigned here, so the version text and the logout confirmation both depend
        // on initData having run.
        mApp = (DecorationApplication) mApplication;
        curVersonView.setText(getString(R.string.text_cur_verson)
                + mApp.getVersion());
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.check_verson:

                new UpgradeTask(SettingsActivity.this, false).execute();
                break;
            case R.id.feedback:
                intent = new Intent(SettingsActivity.this,
                        FeedbackActivity.class);
                startActivity(intent);
                break;
            case R.id.app_recomment:
                intent = new Intent(SettingsActivity.this,
                        AppRecommendActivity.class);
                intent.putExtra(AppRecommendActivity.INTENT_TITLE, getResources()
                        .getString(R.string.text_app_recommend));
                // The address passed here matches the activity's own default, so the page loads
                // the same either way.
                intent.putExtra(AppRecommendActivity.INTENT_LOADFILE,
                        "http://app.portal.example/client/?app=community&type=android");

                startActivity(intent);
                break;
            case R.id.about:
                intent = new Intent(SettingsActivity.this, AboutActivity.class);
                startActivity(intent);
                break;
            case R.id.app_protocol:
                startActivity(new Intent(SettingsActivity.this, ProtocolActivity.class));
                break;
            case R.id.logout:
                // The same button asks to log out when a user is logged in and otherwise goes to
                // login.
                if (LoginManager.isLogin()) {
                    logout();
                } else {
                    login();
                }
                break;
            default:
                break;
        }
    }

    private void login() {
    }

    private void logout() {
        CustomDialogUtil.showCustomerDialog(this, R.string.app_title,
                R.string.confirm_exit_info, R.string.dialog_button_exit,
                R.string.dialog_button_cancel, new ConfirmDialogListener() {

                    @Override
                    public void onPositive(DialogInterface dialog) {
                        // The user is cleared before the broadcast, so any receiver checking the
                        // application already sees no user.
                        mApp.setUser(null);
                        Intent intent = new Intent(ActionTag.INTENT_ACTION_LOGGED_OUT);
                        sendBroadcast(intent);
                        //退出登录
                        DecorationApplication.getInstance().disconnectIMandCancelAllNotification();
                        finish();
                    }

                    @Override
                    public void onNegative(DialogInterface dialog) {
                        // Cancelling only closes the dialog, and the user stays logged in.
                        dialog.dismiss();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result with request code 1 changes the button, relabelling it with the
        // log-out text; all other results are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    logout.setText("退出登录");
                    break;
                default:
                    break;
            }
        }
    }

}
