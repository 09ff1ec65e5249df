/*
 * Final screen of the reset flow. It receives the username and new password from
 * ResetPasswordNewActivity. When the login button is tapped, it starts LoginActivity_V3 in a fresh
 * task, passing both values and flags that mark the start as coming from a password reset. Back on
 * the task's only activity asks for exit confirmation first. navigationBarInit wires a bottom
 * navigation bar to this screen under the RESET_PASSWORD_RP4 event name.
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

import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.workapp.BottomNavigationBar;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v3.activity.LoginActivity_V3;

public class ResetPasswordSuccessMsgActivity extends Activity {

    View navigation;
    ResetPasswordSuccessMsgActivity myContext;
    LinearLayout btn_login;

    /**
     * Both come from the intent extras and are only forwarded to the login screen.
     */
    String csUserName, csNewPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (CommonMethods.isBuildBelowLollipop()){
            setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password_success_msg);

        // Expects csUserName and csNewPassword extras, as ResetPasswordNewActivity sets them.
        Bundle extras = getIntent().getExtras();

        csUserName = extras.getString("csUserName");
        csNewPassword = extras.getString("csNewPassword");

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
        // myContext is set in init, called from onCreate, so it is in place before back can be
        // pressed.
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
                    // Yes finishes the activity and closes the dialog; No only closes the dialog;
                    // a failure to build the dialog is just printed.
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

        btn_login = (LinearLayout) findViewById(R.id.btn_login);

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                CommonMethods.hideSoftKeyboard(myContext);
                // Records the Login action under RESET_PASSWORD_RP4 before leaving.
                CommonMethods.addActionPerformedEventOnFlurry("RESET_PASSWORD_RP4", "Login");

                Intent mIntent = new Intent(myContext,LoginActivity_V3.class);
                // Both flags are set to true and sent with the username and new password for the
                // login screen to read.
                mIntent.putExtra("from_new_user",true);
                mIntent.putExtra("from_reset_password",true);
                mIntent.putExtra("csUserName",csUserName);
                mIntent.putExtra("csNewPassword",csNewPassword);
                // NEW_TASK with CLEAR_TASK removes the existing activities in the task before
                // login starts, so back from login cannot reach the reset screens.
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(mIntent);
                finish();
            }
        });
    }

    public void navigationBarInit()
    {
        navigation = (View) findViewById(R.id.navigation);

        BottomNavigationBar mBottomBar = BottomNavigationBar.get(getApplication());
        // The bar is initialised with this activity and the navigation view before its event name,
        // selected button and save setting are applied.
        mBottomBar.navigationBarInit(myContext,navigation);
        mBottomBar.setEventName("RESET_PASSWORD_RP4");
        mBottomBar.selectButton(BottomNavigationBar.BottomBarOptions.eMenu);
        mBottomBar.setRequiredSave(false);
    }
}
