/*
 * Collects a signup email address twice, checks both entries locally, then asks the server whether
 * the address is available before handing it to the host through the listener. Input flows from
 * the two text fields into moveToNextScreen, which validates and calls checkEmail; the request
 * runs on a worker thread, and the reply comes back as a Message to registrationHandler on the
 * thread that created the fragment. The isCheckingEmail flag and csEmailAddress are shared by
 * these steps, so a second check cannot start while one is pending. setInitValues and setListener
 * should be called before the view is created, because init reads the preset address and Facebook
 * flag only once.
 */
package com.ixsavel.workapp_v2.signup;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixsavel.classes.AppResponse;
import com.ixsavel.classes.OptionType;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.utils.Logger;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.SmallBottomNavigationBar;
import com.ixsavel.workapp.WorkAppApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailFragment extends Fragment implements View.OnClickListener {


    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private Context myContext;

    private OnFragmentInteractionListener mListener;
    private View parentView;

    TextView text_screen_title,text_continue,text_email_status;
    EditText edit_email_address,edit_confirm_email_address;
    ImageView img_remove_email,img_remove_confirm_email;
    ProgressBar check_progress_bar;
    /**
     * Set to true just before checkEmail starts and cleared at the start of every reply in
     * registrationHandler. While it is true, moveToNextScreen returns at once, so repeated taps or
     * keyboard actions start no extra requests.
     */
    boolean isCheckingEmail = false;
    /**
     * Seeds both fields in init, then is overwritten with the trimmed address right before the
     * check. The success branch passes this field on rather than rereading the fields, so the host
     * gets the address that was actually checked, even if the user typed during the request.
     */
    String csEmailAddress="";
    /**
     * When true, init swaps in the confirm-your-email title; otherwise the layout's own title
     * stays.
     */
    boolean isForFaceBook=false;
    private Context parentContext;
    View navigation;
    OptionType selectedIndustryClassification=null;



    public EmailFragment() {

    }

    public static EmailFragment newInstance(String param1, String param2) {
        EmailFragment fragment = new EmailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        parentView = inflater.inflate(R.layout.fragment_email, container, false);

        init();
        navigationBarInit();

        return parentView;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Runs when the host marks this fragment visible or hidden; the null check covers a listener
     * that has not been set yet.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser){
            if (mListener!=null){
                mListener.changeSoftKeyBoardStatus(false);
            }

        }
    }

    public void setListener(OnFragmentInteractionListener listener){
        mListener=listener;

    }

    /**
     * Both values are read only in init, so they take effect only if set before onCreateView runs.
     */
    public void setInitValues(String _csEmailAddress,boolean isforFB){
        csEmailAddress=_csEmailAddress;
        isForFaceBook=isforFB;

    }


    /**
     * Looks up the views, configures both fields for email entry with suggestions and autofill
     * off, and wires the click, text and editor listeners. The preset address is written into the
     * fields last, so the watchers registered above fire and show the clear icons whenever that
     * address is non-empty.
     */
    public void init(){
        parentContext=getContext();
        // myContext is the application context, used for resources and the network helper; message
        // boxes use parentContext, the fragment's own context.
        myContext=getActivity().getApplicationContext();

        text_screen_title=parentView.findViewById(R.id.text_screen_title);
        text_continue=parentView.findViewById(R.id.text_continue);
        text_email_status=parentView.findViewById(R.id.text_email_status);

        edit_email_address=parentView.findViewById(R.id.edit_email_address);
        edit_email_address.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        edit_email_address.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);

        edit_confirm_email_address=parentView.findViewById(R.id.edit_confirm_email_address);
        edit_confirm_email_address.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        edit_confirm_email_address.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);

        img_remove_email=parentView.findViewById(R.id.img_remove_email);
        img_remove_confirm_email=parentView.findViewById(R.id.img_remove_confirm_email);
        check_progress_bar=parentView.findViewById(R.id.check_progress_bar);


        img_remove_email.setOnClickListener(this);
        img_remove_confirm_email.setOnClickListener(this);
        text_continue.setOnClickListener(this);


        edit_email_address.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit hides the previous availability result, so a stale error is not left
                // beside a changed address.
                text_email_status.setVisibility(View.GONE);

                // The clear icon appears only while the field holds text; for example, deleting
                // the last character hides it.
                if (edit_email_address.getText().toString().length()>0) {
                    img_remove_email.setVisibility(View.VISIBLE);
                } else {
                    img_remove_email.setVisibility(View.GONE);
                }
            }
        });

        edit_confirm_email_address.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                text_email_status.setVisibility(View.GONE);

                if (edit_confirm_email_address.getText().toString().length()>0) {
                    img_remove_confirm_email.setVisibility(View.VISIBLE);
                } else {
                    img_remove_confirm_email.setVisibility(View.GONE);
                }
            }
        });

        edit_confirm_email_address.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done or Next on the confirm field submits the same way as the Continue button.
                // Returning true consumes the action, so the keyboard does not handle it again;
                // any other action returns false and is left to the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                    moveToNextScreen();
                    return true;
                }
                return false;
            }
        });


        if (isForFaceBook){
            text_screen_title.setText(getResources().getString(R.string.id_confirm_your_email_address));

        }

        // Setting the text triggers afterTextChanged on both watchers, which updates the clear
        // icons and hides the status line.
        edit_email_address.setText(csEmailAddress);
        edit_confirm_email_address.setText(csEmailAddress);



    }



    /**
     * Attaches the bottom bar to this screen with the REGISTER_REG event name and no button
     * selected; myContext must already be set by init, which is why onCreateView calls init first.
     */
    public void navigationBarInit(){
        navigation=parentView.findViewById(R.id.navigation);

        SmallBottomNavigationBar navInstance = SmallBottomNavigationBar.get(myContext);
        navInstance.navigationBarInit(getActivity(),navigation);
        navInstance.setEventName("REGISTER_REG");
        navInstance.selectButton(SmallBottomNavigationBar.BottomBarOptions.eNone);

    }


    @Override
    public void onClick(View v) {

        int id = v.getId();

        switch (id){

            case R.id.img_remove_email:{

                edit_email_address.setText("");
            }
            break;

            case R.id.img_remove_confirm_email:{

                edit_confirm_email_address.setText("");
            }
            break;

            case R.id.text_continue:{

                moveToNextScreen();
            }
            break;


        }

    }

    /**
     * Runs five checks in order (main field empty, main field invalid, confirm field empty,
     * confirm field invalid, fields differ); the first one that fails shows a message box and
     * stops. The two confirm-field checks share one message. Only when every check passes does it
     * show the checking status, save the address and start the server check.
     */
    public void moveToNextScreen(){

        // A check is already running; its reply decides whether the flow advances.
        if (isCheckingEmail){
            return;
        }

        // Both values are trimmed, so surrounding spaces neither fail validation nor reach the
        // server.
        String email_address=edit_email_address.getText().toString().trim();
        String confirm_email_address=edit_confirm_email_address.getText().toString().trim();

        if (email_address.length()<=0){

            String message=getResources().getString(R.string.id_email_mandatory_enter_valid);
            CommonMethods.showMessageBox("",message,parentContext);
            return;


        } else if (!CommonMethods.isValidEmail(email_address)){

            String message=getResources().getString(R.string.id_email_address_not_valid);
            CommonMethods.showMessageBox("",message,parentContext);
            return;

        } else if (confirm_email_address.length()<=0){

            String message=getResources().getString(R.string.id_please_enter_valid_new_confirm_email);
            CommonMethods.showMessageBox("",message,parentContext);
            return;

        } else if (!CommonMethods.isValidEmail(confirm_email_address)){

            String message=getResources().getString(R.string.id_please_enter_valid_new_confirm_email);
            CommonMethods.showMessageBox("",message,parentContext);
            return;

        }else if (!confirm_email_address.equalsIgnoreCase(email_address)){

            String message=getResources().getString(R.string.id_new_and_confirm_email_does_not_match);
            CommonMethods.showMessageBox("",message,parentContext);
            return;

        }


        text_email_status.setText(getResources().getString(R.string.id_checking_email_availability));
        text_email_status.setTextColor(CommonMethods.getAppColor(R.color.text_gray_color,myContext));
        text_email_status.setVisibility(View.VISIBLE);
        check_progress_bar.setVisibility(View.VISIBLE);
        // The clear icon is hidden while the check runs; every reply in registrationHandler shows
        // it again.
        img_remove_email.setVisibility(View.GONE);

        csEmailAddress = email_address;
        // The flag is set before the thread starts, so a tap that arrives before the reply hits
        // the early return above.
        isCheckingEmail = true;
        checkEmail(email_address);


    }

    /**
     * Runs the request on its own thread and posts the outcome to registrationHandler. HTTP 200
     * posts what=1 with the parsed JSON, and any other status or any exception (including a body
     * that is not JSON) posts what=0 with a message.
     */
    public void checkEmail(final String csEmailAddress){

        Thread AnotherThread = new Thread(new Runnable() {
            public void run() { // run() method - as Thread Entry Point

                HttpAppRequest httpRequest= new HttpAppRequest(myContext);

                try {

                    // Builds the body {"data":{"email":…},"lang":…}, where the language code comes
                    // from CommonMethods.
                    JSONObject jsonData = new JSONObject();
                    JSONObject jsonDataObject = new JSONObject();
                    jsonDataObject.put("email",csEmailAddress);
                    jsonData.put("data",jsonDataObject);
                    jsonData.put("lang", CommonMethods.getLangCode());
                    Logger.writeErrorLog(myContext,"Param checkemail = "+jsonData.toString());

                    String request = WorkAppApplication.RELEASE_MODE.getBaseURL()+"/checkemail";
                    AppResponse resp= httpRequest.putJSONData(request,jsonData.toString(),true);

                    if (resp.getStatusCode()==200) {


                        String csUpdateResult = resp.getContentData();
                        Logger.writeErrorLog(myContext,"resp checkemail csUpdateResult= "+csUpdateResult);


                        // Parsing happens on the worker thread, so only a ready JSONObject crosses
                        // to the handler.
                        JSONObject jsonResult=new JSONObject(csUpdateResult);
                        registrationHandler.obtainMessage(1,jsonResult).sendToTarget();



                    } else {

                        registrationHandler.obtainMessage(0, myContext.getResources().getString(R.string.id_network_response_failure)).sendToTarget();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    String csError = myContext.getResources().getString(R.string.id_network_response_failure);
                    registrationHandler.obtainMessage(0, csError).sendToTarget();
                }

            }
        });
        AnotherThread.start();

    }



    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the fragment. Every reply hides the progress bar and shows the clear icon.
     */
    Handler registrationHandler = new Handler(){
        public void handleMessage(Message msg){

            // Cleared first on every reply, success or error, so the user can always submit again
            // afterwards.
            isCheckingEmail = false;
            check_progress_bar.setVisibility(View.GONE);
            img_remove_email.setVisibility(View.VISIBLE);

            if (msg.what==1){

                try {

                    JSONObject resultJSON = (JSONObject)msg.obj;

                    // A reply without "result" changes nothing beyond the reset above; no message
                    // is shown.
                    if (resultJSON.has("result")){

                        JSONObject contentInfo = resultJSON.getJSONObject("result");

                        // The status is compared ignoring case, and on success the saved
                        // csEmailAddress is passed to the host.
                        if (contentInfo.getString("status").equalsIgnoreCase("success")){


                            text_email_status.setVisibility(View.GONE);

                            if (mListener!=null){


                                mListener.continueButtonPressed(csEmailAddress);
                            }


                        }else if (contentInfo.has("code")){

                            String code = contentInfo.getString("code");
                            String reason = contentInfo.getString("reason");

                            if (code.equalsIgnoreCase("gen_update")) {

                                CommonMethods.showUpdateMessageBox("",reason,parentContext);
                            }
                            else{

                                text_email_status.setText(reason);
                                text_email_status.setTextColor(CommonMethods.getAppColor(R.color.required_color,parentContext));
                            }

                        }

                    }


                } catch (JSONException e) {

                    CommonMethods.showMessageBox("",e.getMessage(),parentContext);
                }


            } else if (msg.what==0){


                String err = (String)msg.obj;
                CommonMethods.showMessageBox("",err,parentContext);
            }
        }
    };


    /**
     * Callbacks the host supplies: continueButtonPressed receives the checked address, and
     * changeSoftKeyBoardStatus is called whenever this page becomes visible.
     */
    public interface OnFragmentInteractionListener {

        void onFragmentInteraction(Uri uri);
        void continueButtonPressed(String csEmailAddress);
        void changeSoftKeyBoardStatus(boolean hideKeyboard);
    }



}
