/*
 * Asks the user to enter an email address twice, checks it locally, then asks the server whether
 * it is available before handing it to the host. moveToNextScreen runs the local checks. When they
 * pass, it shows a checking status and calls checkEmail, which posts the "/checkemail" request on
 * a background thread. registrationHandler receives the outcome and restores the input widgets. It
 * then either reports the address through OnFragmentInteractionListener.continueButtonPressed or
 * shows the server's reason below the fields. setInitValues can prefill both fields and switch the
 * heading text, and setListener supplies the host callbacks.
 */
package com.ixsavel.signup;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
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
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.utils.Logger;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailFragment extends Fragment implements View.OnClickListener {

    /**
     * Two entry fields with one clear icon each; each icon is shown only while its field has text.
     */
    EditText edit_email_address, edit_confirm_email_address;
    ImageView img_remove_email, img_remove_confirm_email;
    /**
     * Spinner that is visible only while an availability check is running.
     */
    ProgressBar check_progress_bar;
    /**
     * text_email_status shows the checking message in gray or the server's reason in the required
     * color, and any edit hides it again.
     */
    TextView text_add_email,text_continue,text_email_status;

    private Context myContext;
    private View parentView;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;

    public EmailFragment() {
        // Required empty public constructor
    }

    public static EmailFragment newInstance(String param1, String param2) {
        // The two strings go into the arguments Bundle and are read back in onCreate.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        parentView = inflater.inflate(R.layout.fragment_email, container, false);
        init();
        return parentView;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Checks mListener before use, so becoming visible before setListener does nothing.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser)
        {
            if(mListener!=null) {
                mListener.changeSoftKeyBoardStatus(false);
            }
        }
    }

    public void setListener(OnFragmentInteractionListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Holds the prefill value from setInitValues, then is overwritten with the validated address
     * before each check; registrationHandler reports this field, not the parameter of checkEmail.
     */
    String csEmailAddress = "";
    /**
     * Only changes the heading text in init.
     */
    boolean isForFaceBook = false;

    /**
     * Must run before onCreateView, because init copies these values into the views only once.
     */
    public void setInitValues(String csEmailAddress,boolean isForFaceBook) {
        this.csEmailAddress = csEmailAddress;
        this.isForFaceBook = isForFaceBook;
    }

    public void init() {

        // Plain fragment context, used for message boxes, colors and the request.
        myContext = getContext();

        text_add_email = (TextView) parentView.findViewById(R.id.text_add_email);
        text_continue = (TextView) parentView.findViewById(R.id.text_continue);
        text_email_status = (TextView) parentView.findViewById(R.id.text_email_status);

        edit_email_address = (EditText) parentView.findViewById(R.id.edit_email_address);
        edit_confirm_email_address = (EditText) parentView.findViewById(R.id.edit_confirm_email_address);

        img_remove_email = (ImageView) parentView.findViewById(R.id.img_remove_email);
        img_remove_confirm_email = (ImageView) parentView.findViewById(R.id.img_remove_confirm_email);
        check_progress_bar = (ProgressBar) parentView.findViewById(R.id.check_progress_bar);

        // All three clicks are handled in onClick by view id.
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

                // Any edit hides an outdated availability result.
                text_email_status.setVisibility(View.GONE);

                // The clear icon tracks whether the field holds text.
                if(edit_email_address.getText().toString().length()>0)
                    img_remove_email.setVisibility(View.VISIBLE);
                else
                    img_remove_email.setVisibility(View.GONE);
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
                if(edit_confirm_email_address.getText().toString().length()>0)
                    img_remove_confirm_email.setVisibility(View.VISIBLE);
                else
                    img_remove_confirm_email.setVisibility(View.GONE);
            }
        });

        // Done or Next on the keyboard runs the same checks as the Continue button; returning true
        // consumes the action.
        edit_confirm_email_address.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_NEXT)) {
                    moveToNextScreen();
                    return true;
                }
                return false;
            }
        });


        // Only the heading differs in the prefilled flow; both fields must still be filled and
        // match.
        if(isForFaceBook)
            text_add_email.setText(getResources().getString(R.string.id_confirm_your_email_address));

        // Setting the text fires the watchers above, so a non-empty prefill shows both clear
        // icons.
        edit_email_address.setText(csEmailAddress);
        edit_confirm_email_address.setText(csEmailAddress);
    }

    @Override
    public void onClick(View v) {
        // Each clear icon empties its own field, and that field's watcher then hides the icon.
        switch (v.getId())
        {
            case R.id.img_remove_email:
                edit_email_address.setText("");
                break;
            case R.id.img_remove_confirm_email:
                edit_confirm_email_address.setText("");
                break;
            case R.id.text_continue:
                moveToNextScreen();
                break;
        }
    }

    public void moveToNextScreen()
    {
        // Both values are trimmed, so surrounding spaces never affect validation or the address
        // sent.
        String csEmail = edit_email_address.getText().toString().trim();
        String csConfirmEmail = edit_confirm_email_address.getText().toString().trim();

        if (csEmail.length() <= 0)
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_email_mandatory_enter_valid), myContext);
        else if (!CommonMethods.isValidEmail(csEmail))
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_email_address_not_valid), myContext);
        else if (csConfirmEmail.length() <= 0)
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_please_enter_valid_new_confirm_email), myContext);
        else if (!CommonMethods.isValidEmail(csConfirmEmail))
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_please_enter_valid_new_confirm_email), myContext);
        else if (!csConfirmEmail.equalsIgnoreCase(csEmail))
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_new_and_confirm_email_does_not_match), myContext);
        else {

            // While the check runs, the gray checking status and the spinner are shown and the
            // clear icon is hidden; registrationHandler undoes the last two.
            text_email_status.setText(getResources().getString(R.string.id_checking_email_availability));
            text_email_status.setTextColor(CommonMethods.getAppColor(R.color.text_gray_color,myContext));
            text_email_status.setVisibility(View.VISIBLE);

            check_progress_bar.setVisibility(View.VISIBLE);
            img_remove_email.setVisibility(View.GONE);
            // Saved before the request so registrationHandler can report the exact trimmed
            // address.
            csEmailAddress = csEmail;
            checkEmail(csEmail);
        }
    }

    /**
     * Posts {"data": {"email": ...}, "lang": code} to "/checkemail" on a new thread.
     * registrationHandler gets what 1 with the parsed body on HTTP 200. It gets what 0 with the
     * network-failure text for any other status or any exception, including an unparsable body.
     */
    public void checkEmail(final String csEmailAddress) {
        new Thread(new Runnable() {
            public void run() {

                HttpAppRequest objHttp = new HttpAppRequest(myContext);

                try {
                    JSONObject objJsonParams = null;
                    JSONObject objSubJSON = new JSONObject();
                    JSONObject objGeneralJSON = new JSONObject();

                    objSubJSON.put("email", csEmailAddress);


                    objGeneralJSON.put("data", objSubJSON);
                    objGeneralJSON.put("lang", CommonMethods.getLangCode());

                    AppResponse objCipherResponse = objHttp.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/checkemail", objGeneralJSON.toString(), true);

                    if (objCipherResponse.getStatusCode() == HttpURLConnection.HTTP_OK) {

                        // The body is read fully line by line, and the reader is closed even when
                        // reading throws.
                        BufferedReader in = new BufferedReader(new InputStreamReader(objCipherResponse.getContent()));
                        String line = "";
                        StringBuffer response = new StringBuffer("");
                        String NL = System.getProperty("line.separator");
                        try {
                            while ((line = in.readLine()) != null) {
                                response.append(line + NL);
                            }
                        } finally {
                            in.close();
                        }

                        String result = response.toString();
                        // The raw body goes through Logger.errorLog before parsing.
                        Logger.errorLog(result);
                        objJsonParams = new JSONObject(result);

                        registrationHandler.obtainMessage(1, objJsonParams)
                                .sendToTarget();
                    } else {
                        registrationHandler.obtainMessage(0, myContext.getResources().getString(R.string.id_network_response_failure))
                                .sendToTarget();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    String errorMessage = myContext.getResources().getString(R.string.id_network_response_failure);
                    registrationHandler.obtainMessage(0, errorMessage)
                            .sendToTarget();
                }
            }
        }).start();
    }

    /**
     * No-argument Handler, bound to the looper of the thread that builds the fragment, so
     * handleMessage may update views.
     */
    Handler registrationHandler = new Handler() {
        public void handleMessage(Message msg) {

            // For every outcome the spinner is hidden and the clear icon shown again.
            check_progress_bar.setVisibility(View.GONE);
            img_remove_email.setVisibility(View.VISIBLE);

            // what 1 carries the parsed body; what 0 carries a ready error string, shown as is in
            // a message box.
            if (msg.what == 1) {
                try {
                    JSONObject objJsonObject = (JSONObject) msg.obj;
                    if (objJsonObject.has("result")) {
                        objJsonObject = objJsonObject.getJSONObject("result");
                        // Only a case-insensitive "success" status lets the address through to the
                        // host.
                        if(objJsonObject.getString("status").equalsIgnoreCase("success"))
                        {
                            text_email_status.setVisibility(View.GONE);
                            mListener.continueButtonPressed(csEmailAddress);
                        }
                        else
                        {
                            // A failure without "code" changes nothing further on screen.
                            if (objJsonObject.has("code")) {
                                objJsonObject.getString("code");
                                String errorMessage = objJsonObject.getString("reason");
                                // The server's reason replaces the checking text in the required
                                // color, and the user stays on this screen.
                                text_email_status.setText(errorMessage);
                                text_email_status.setTextColor(CommonMethods.getAppColor(R.color.required_color,myContext));
                            }
                        }
                    }

                } catch (JSONException e) {
                    // A missing "status" or a malformed "result" is shown to the user as the
                    // exception message.
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }

            } else if (msg.what == 0)
                CommonMethods.showMessageBox("", (String) msg.obj, myContext);
        }
    };

    /**
     * Host callbacks; continueButtonPressed receives only an address the server accepted.
     */
    public interface OnFragmentInteractionListener {
        void changeSoftKeyBoardStatus(boolean isUsed);
        void onFragmentInteraction(Uri uri);
        void continueButtonPressed(String csEmailAddress);
    }
}
