/*
 * Shows a message screen with Next and cancel buttons and makes no network call. It reads the user
 * name and the isSMS flag from the launching intent, swaps in a mobile-specific message when isSMS
 * is set, and passes the user name on to ResetPasswordThreeActivity when Next is tapped. init
 * assigns myContext, so it must run before navigationBarInit and before any back press.
 */
package com.ixsavel.workapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;

public class ResetPasswordTwoActivity extends Activity {
    ResetPasswordTwoActivity myContext;
    /**
     * Taken from the csUserName extra and forwarded unchanged to ResetPasswordThreeActivity.
     */
    String csUserName = "";
    LinearLayout btn_next;
    TextView text_reset_message;
    /**
     * Defaults to false when the extra is absent, which leaves the layout's own message text in
     * place.
     */
    boolean isSMS = false;
    View navigation;
    ImageView btn_cancel;

    @Override protected void onCreate(Bundle savedInstanceState) {
        if (CommonMethods.isBuildBelowLollipop()) {
            this.setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password_msg);
        // The intent must carry extras, because getString and getBoolean are called on the bundle
        // directly.
        Bundle bundles = getIntent().getExtras();
        csUserName = bundles.getString("csUserName");
        isSMS = bundles.getBoolean("isSMS", false);

        init();
        navigationBarInit();
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    public void onBackPressed() {
        // Back asks for confirmation only when this activity is the root of its task. Otherwise
        // the default back behaviour applies.
        if (myContext.isTaskRoot()) {
            Log.e(AppConstants.TAG, "This is root activity");
            exitMessage();
        } else {
            super.onBackPressed();

        }
    }

    /**
     * Yes finishes the activity and no only closes the dialog. Any exception while building the
     * dialog is printed and ignored.
     */
    public void exitMessage() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            builder.setMessage(getResources().getString(R.string.id_confirm_exit_message)).setTitle(getResources().getString(R.string.id_confirm_exit)).setPositiveButton(getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    finish();
                    dialog.cancel();
                }
            }).setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Called to initialize the class elements.
     */
    public void init() {
        myContext = this;
        //Set fields
        btn_next = (LinearLayout) findViewById(R.id.btn_next);
        text_reset_message = (TextView) findViewById(R.id.text_reset_message);
        btn_cancel = (ImageView) findViewById(R.id.btnCancel);
        // The layout, shared with the v2 step that offers no cancel, hides the button.
        btn_cancel.setVisibility(View.VISIBLE);

        // Only the SMS case replaces the text. Otherwise the message set in the layout is shown.
        if (isSMS) {
            text_reset_message.setText(getResources().getString(R.string.id_password_sent_to_mobile_descp));
        }

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                CommonMethods.hideSoftKeyboard(myContext);
                CommonMethods.addActionPerformedEventOnFlurry("RESET_PASSWORD_RP2", "Next");
                // ResetPasswordThreeActivity sends the user name in its auth object, so it is
                // passed along as the csUserName extra.
                Intent activity = new Intent(myContext, ResetPasswordThreeActivity.class);
                activity.putExtra("csUserName", csUserName);
                startActivity(activity);
                // Finished so that going back from the next screen skips this one.
                finish();
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                CommonMethods.addActionPerformedEventSectionOnFlurry("RESET_PASSWORD_RP2", "Header_Tab_Bar", "Close");
                CommonMethods.hideSoftKeyboard(myContext);
                finish();
            }
        });
    }

    /**
     * Passes myContext, so it depends on init having run first.
     */
    public void navigationBarInit() {
        navigation = findViewById(R.id.navigation);
        BottomNavigationBar ns = BottomNavigationBar.get(this.getApplication());
        ns.navigationBarInit(myContext, navigation);
        ns.setEventName("RESET_PASSWORD_RP2");
        ns.setRequiredSave(false);
    }
}
