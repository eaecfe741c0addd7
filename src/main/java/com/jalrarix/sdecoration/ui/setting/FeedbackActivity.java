/*
 * Collects user feedback text and a contact phone number and submits them to the server. initView
 * wires the top bar's right button to submit and limits the phone field to 11 characters. initData
 * casts the application and shows or hides a hint as the content field empties or fills. submit
 * checks the inputs in order and stops at the first failure, with a toast and focus on that field.
 * When all checks pass it runs a background task that posts the feedback through the application's
 * API and closes the screen on success.
 */
package com.jalrarix.sdecoration.ui.setting;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrarix.core.activity.BaseCommonActivity;
import com.jalrarix.core.http.exception.HtppApiException;
import com.jalrarix.core.http.exception.HttpParseException;
import com.jalrarix.core.http.exception.NetworkUnavailableException;
import com.jalrarix.sdecoration.R;
import com.jalrarix.sdecoration.application.DecorationApplication;
import com.jalrarix.sdecoration.interfaces.DealResultListener;
import com.jalrarix.sdecoration.model.HasHeadResult;
import com.jalrarix.sdecoration.task.HasHeadAsyncTask;
import com.jalrarix.sdecoration.ui.view.Topbar;

import org.apache.commons.lang.StringUtils;

public class FeedbackActivity extends BaseCommonActivity {
    private TextView text_num_tip;
    private EditText contentEditText;
    private EditText phoneEditText;
    private DecorationApplication mApp;
    private Topbar topbar;


    @Override
    protected void preparedCreate(Bundle savedInstanceState) {
        setContentView(R.layout.feedback_layout);

    }

    @Override
    protected void initView() {
        topbar = (Topbar) findViewById(R.id.topbar);
        topbar.setTitle(R.string.text_feedback);
        topbar.setRightButton(getString(R.string.text_submit));
        text_num_tip = (TextView) findViewById(R.id.text_num_tip);
        contentEditText = (EditText) findViewById(R.id.et_feedback);
        phoneEditText = (EditText) findViewById(R.id.et_mobile);
        topbar.setRightListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submit();
            }
        });
        phoneEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
                11) });
    }

    @Override
    protected void initData() {
        // mApp must be set here because submit's background task reads both the API and the
        // logged-in user through it.
        mApp = (DecorationApplication) mApplication;
        contentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    text_num_tip.setVisibility(View.GONE);
                } else {
                    text_num_tip.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    private void submit() {
        // Content is trimmed, so whitespace-only feedback counts as empty; the phone number is not
        // trimmed, so spaces count toward its length.
        final String content = contentEditText.getText().toString().trim();
        final String phone = phoneEditText.getText().toString();
        if (StringUtils.isEmpty(content)) {
            showToast(R.string.text_feedback_null);
            // Clears any leftover whitespace so the field matches the empty value that was just
            // rejected.
            contentEditText.setText("");
            contentEditText.requestFocus();
            return;
        }
        if (StringUtils.isEmpty(phone)) {
            showToast(R.string.msg_phone_empty);
            phoneEditText.requestFocus();
            return;
        }
        // The length filter allows at most 11 characters, so this rejects anything shorter; for
        // example, a 10-digit entry fails here.
        if (phone.length() != 11) {
            showToast(R.string.text_user_contact3);
            phoneEditText.requestFocus();
            return;
        }
        new HasHeadAsyncTask<String>(this, R.string.text_submit_loading, new DealResultListener<String>() {
            @Override
            public void dealResult(String v) {
                showToast(R.string.text_feedback_send_success);
                finish();
            }
        }, "") {
            @Override
            public HasHeadResult onDoInBackgroup() throws NetworkUnavailableException, HtppApiException, HttpParseException {
                // A user who is not logged in is sent with an empty user id.
                return mApp.getApi().Feedback(mApp.getLoginUser() == null ? "" : mApp.getLoginUser().getU_id(), content, phone);
            }
        }.execute();
    }
}
