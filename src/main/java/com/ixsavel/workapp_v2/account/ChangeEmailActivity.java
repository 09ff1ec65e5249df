/*
 * Lets the user request a change of account email. The current address arrives as the
 * "csEmailAddress" intent extra and fills the first field; the user types a new address, its
 * confirmation and the password. The change button validates the input locally, copies it into an
 * AccountSettingInfo and hands it to AddEditAccountInfo.ChangeEmail. That call's onUpdate callback
 * opens EmailVerificationActivity with the new address and closes this screen. The bottom
 * navigation bar is rebound on every resume with no tab selected.
 */
package com.ixsavel.workapp_v2.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.ixsavel.classes.AccountSettingInfo;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.workapp.BottomNavigationBar;
import com.ixsavel.workapp.EmailVerificationActivity;
import com.ixsavel.workapp.R;

import java.util.ArrayList;

public class ChangeEmailActivity extends AppCompatActivity implements  View.OnClickListener {

    Context myContext = null;
    ImageView btnBack = null;
    LinearLayout btnChangeEmail = null;
    EditText currentEmail = null;
    EditText newEmail = null;
    EditText confirmEmail = null;
    EditText newPassword = null;
    ImageView img_eye = null;
    AccountSettingInfo accountSettingInfo = null;
    View navigation = null;
    String csEmailAddress = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_email_activity);

        // Read before init() because init copies it into the current-email field.
        csEmailAddress = getIntent().getStringExtra("csEmailAddress");
        init();
    }

    /**
     * Must run after setContentView, since every field is looked up from the inflated layout.
     */
    public void init() {
        myContext = this;
        accountSettingInfo = new AccountSettingInfo();

        currentEmail = (EditText) findViewById(R.id.currentEmail);
        newEmail = (EditText) findViewById(R.id.newEmail);
        confirmEmail = (EditText) findViewById(R.id.confirmEmail);
        newPassword = (EditText) findViewById(R.id.passwordConfirm);
        img_eye = (ImageView) findViewById(R.id.img_eye_password);

        btnBack = (ImageView) findViewById(R.id.btn_back);
        btnChangeEmail = (LinearLayout)findViewById(R.id.btn_change_email);

        currentEmail.setText(csEmailAddress);

        btnBack.setOnClickListener(this);
        img_eye.setOnClickListener(this);
        btnChangeEmail.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        navigationBarInit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_change_email:
                ChangeEmailAddress();
                break;

            case R.id.img_eye_password:
                // Only the exact text-plus-password type is switched to visible; any other input
                // type is reset to hidden.
                if (newPassword.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                    newPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    newPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }

                // Puts the cursor back at the end of the text after the input type changes.
                newPassword.setSelection(newPassword.getText().length());
                break;

            default:
                break;
        }
    }

    /**
     * Runs from onResume, so the navigation bar instance is bound to this activity's view each
     * time it returns to the foreground; eNone leaves no tab highlighted.
     */
    public void navigationBarInit() {
        navigation = findViewById(R.id.navigation);
        BottomNavigationBar bNavigationBar = BottomNavigationBar.get(getApplication());
        bNavigationBar.navigationBarInit(this, navigation);
        bNavigationBar.selectButton(BottomNavigationBar.BottomBarOptions.eNone);
        bNavigationBar.setRequiredSave(false);
    }

    public void ChangeEmailAddress() {
        CommonMethods.hideSoftKeyboard(this);
        CommonMethods.addActionPerformedEventOnFlurry("REGISTER_REG", "Register");

        if (!CommonMethods.isNetworkAvailable(myContext)) {
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_network_error), myContext);
            return;
        }

        // Declared final because the anonymous listener below reads csNewEmail; the current
        // address itself is not validated.
        final String csCurrentEmail = currentEmail.getText().toString().trim();
        final String csNewEmail = newEmail.getText().toString().trim();
        String csConfirmEmail = confirmEmail.getText().toString().trim();
        String csCurrentPassword = newPassword.getText().toString().trim();

        if (!CommonMethods.isValidEmail(csNewEmail)) {
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_please_enter_valid_new_email), myContext);
            return;
        }

        if (!CommonMethods.isValidEmail(csConfirmEmail)) {
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_please_enter_valid_new_confirm_email), myContext);
            return;
        }

        if (!csNewEmail.equalsIgnoreCase(csConfirmEmail)) {
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_new_and_confirm_email_does_not_match), myContext);
            return;
        }

        // Lengths 0 to 5 after trimming are rejected, so "abc12" fails and "abc123" passes.
        if (csCurrentPassword.length() <= 5) {
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_password_must_atleast_six_characters), myContext);
            return;
        }

        accountSettingInfo.csMerchantEmail = csCurrentEmail;
        accountSettingInfo.csNewEmail = csNewEmail;
        accountSettingInfo.csConfirmPassword = csConfirmEmail;
        accountSettingInfo.csCurrentPassword = csCurrentPassword;

        AddEditAccountInfo addEditAccountInfo = new AddEditAccountInfo(myContext, accountSettingInfo);
        addEditAccountInfo.setListener(new AddEditAccountInfo.AddEditAccountInfoListener() {

            @Override
            public void onUpdate(boolean bIsSuccess) {
                // The new address goes to the verification screen under the same extra key that
                // this activity reads.
                Intent intent = new Intent(myContext, EmailVerificationActivity.class);
                intent.putExtra("csEmailAddress", csNewEmail);
                startActivity(intent);

                // Finishing here keeps the back button from returning to the filled-in form.
                finish();
            }

            @Override
            public void onGetPaymentGatewayList(ArrayList<AccountSettingInfo> paymentGatewayList) {
            }

            @Override
            public void onGetAccountInfo(AccountSettingInfo result) {
            }
        });

        addEditAccountInfo.ChangeEmail();
    }
}
