/*
 * Tells the user that a temporary password was sent, then hands the username on to
 * ResetPasswordNewActivity. The intent supplies the username and whether the password went by SMS.
 * In the SMS case a mobile-specific message replaces the layout's own text. Next starts the
 * new-password screen and finishes this one, and back on a task's only activity asks for
 * confirmation before exiting.
 */
package com.ixsavel.workapp_v2.reset_password;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.workapp.R;

public class SendTempPasswordMsgActivity extends Activity {

    View navigation;
    SendTempPasswordMsgActivity myContext;
    TextView text_reset_message;
    LinearLayout btn_next;

    String csUserName = "";
    /**
     * False unless the intent says otherwise; true selects the mobile message in init.
     */
    boolean isSMS = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (CommonMethods.isBuildBelowLollipop()){
            setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password_msg);
        // Expects a csUserName extra; a missing isSMS extra reads as false.
        Bundle extras = getIntent().getExtras();

        csUserName = extras.getString("csUserName");
        isSMS = extras.getBoolean("isSMS",false);
        init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed ()
    {
        // myContext is set in init before back can reach this check.
        if (myContext.isTaskRoot())
        {
            Log.e(AppConstants.TAG, "This is root activity");
            exitMessage();
        }
        else {
            super.onBackPressed();
        }
    }

    /**Ask For Exit Confirmation*/
    public void exitMessage(){
        try{
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext,android.R.style.Theme_DeviceDefault_Light_Dialog));
            builder.setMessage(getResources().getString(R.string.id_confirm_exit_message));
            builder.setTitle(getResources().getString(R.string.id_confirm_exit));
            builder.setPositiveButton(getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    // Yes finishes the activity and closes the dialog; No only closes it; failures
                    // to show it are printed and ignored.
                    finish();
                    dialog.cancel();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.id_no),new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    dialog.cancel();
                }
            });
            builder.show();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    public void init(){

        myContext = this;

        btn_next = (LinearLayout) findViewById(R.id.btn_next);
        text_reset_message = (TextView)findViewById(R.id.text_reset_message);

        // Only the SMS case changes the text.
        if (isSMS)
            text_reset_message.setText(getResources().getString(R.string.id_password_sent_to_mobile_descp));

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                CommonMethods.hideSoftKeyboard(myContext);
                // Records the Next action under RESET_PASSWORD_RP2.
                CommonMethods.addActionPerformedEventOnFlurry("RESET_PASSWORD_RP2", "Next");

                Intent mIntent = new Intent(myContext,ResetPasswordNewActivity.class);
                mIntent.putExtra("csUserName",csUserName);
                startActivity(mIntent);
                // Finishing removes this screen, so back from the new-password screen skips it.
                finish();
            }
        });
    }
}
