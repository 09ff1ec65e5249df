/*
 * Collects and checks the sign-up password. There are two fields, each with a clear icon that
 * shows only while the field holds text. A continue action can be reached from a button or from
 * the keyboard's Done/Next key on the confirm field. The host must call setListener, and may call
 * setInitValues before the view is built, because init copies csPassword into both fields.
 * moveToNextScreen trims both entries, requires more than five characters and an exact match, and
 * shows a message box otherwise; on success it hands the trimmed password to the listener's
 * continueButtonPressed.
 */
package com.ixsavel.signup;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixsavel.utils.CommonMethods;
import com.ixsavel.workapp.R;

public class PasswordFragment extends Fragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    EditText edit_password,edit_confirm_password;
    ImageView img_remove_password,img_remove_confirm_password;
    TextView text_continue;

    /**
     * Password used to pre-fill both fields. moveToNextScreen also overwrites it with the trimmed
     * entry, so afterwards it holds the last value submitted.
     */
    String csPassword = "";
    /**
     * Only has an effect on the fields if called before onCreateView, since init reads csPassword
     * once when the view is built.
     */
    public void setInitValues(String csPassword){
        this.csPassword = csPassword;
    }


    private OnFragmentInteractionListener mListener;
    private String mParam1;
    private String mParam2;
    private View parentView;
    private Context myContext;

    public PasswordFragment() {
        // Required empty public constructor
    }
    /**
     * Packs the two strings under param1 and param2 into the arguments bundle, which onCreate
     * reads back; nothing else in this class reads mParam1 or mParam2.
     */
    public static PasswordFragment newInstance(String param1, String param2) {
        PasswordFragment fragment = new PasswordFragment();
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
        parentView = inflater.inflate(R.layout.fragment_password, container, false);
        init();
        return parentView;
    }
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the page becomes visible, the listener is asked to set the soft keyboard status to
        // false. The null check lets this run before setListener has been called.
        if(isVisibleToUser){
            if (mListener != null) {
                mListener.changeSoftKeyBoardStatus(false);
            }
        }
    }

    public void setListener(OnFragmentInteractionListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Must run after parentView is inflated, since every view lookup goes through it; onCreateView
     * calls it right after inflation.
     */
    public void init(){

        myContext = getContext();
        text_continue = (TextView)parentView.findViewById(R.id.text_continue);
        edit_password = (EditText)parentView.findViewById(R.id.edit_password);
        edit_confirm_password = (EditText)parentView.findViewById(R.id.edit_confirm_password);
        img_remove_password = (ImageView)parentView.findViewById(R.id.img_remove_password);
        img_remove_confirm_password = (ImageView)parentView.findViewById(R.id.img_remove_confirm_password);

        img_remove_password.setOnClickListener(this);
        img_remove_confirm_password.setOnClickListener(this);
        text_continue.setOnClickListener(this);


        edit_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Shows the clear icon only when the field is non-empty. Clearing through the icon
                // empties the field, which fires this same callback and hides the icon again.
                if(edit_password.getText().toString().length()>0){
                    img_remove_password.setVisibility(View.VISIBLE);
                }else{
                    img_remove_password.setVisibility(View.GONE);
                }

            }
        });
        edit_confirm_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                if(edit_confirm_password.getText().toString().length()>0){
                    img_remove_confirm_password.setVisibility(View.VISIBLE);
                }else{
                    img_remove_confirm_password.setVisibility(View.GONE);
                }

            }
        });
        edit_confirm_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Done and Next both submit. Returning true marks the action as handled, so the
                // editor's default handling for that action is not performed.
                if ((actionId == EditorInfo.IME_ACTION_DONE)||(actionId == EditorInfo.IME_ACTION_NEXT)) {
                    moveToNextScreen();
                    return true;
                }
                return false;
            }
        });
        // Set after the watchers are attached, so a pre-filled password fires afterTextChanged and
        // shows both clear icons; an empty csPassword leaves them hidden.
        edit_password.setText(this.csPassword);
        edit_confirm_password.setText(this.csPassword);
    }


    @Override
    public void onClick(View view) {

        // Each clear icon empties only its own field; the continue text runs the same validation
        // as the keyboard action.
        switch (view.getId()){
            case R.id.img_remove_password:
                edit_password.setText("");
                break;
            case R.id.img_remove_confirm_password:
                edit_confirm_password.setText("");
                break;
            case R.id.text_continue:
                    moveToNextScreen();
                break;
        }

    }
    public void moveToNextScreen(){
        csPassword = edit_password.getText().toString().trim();
        String csConfirmPassword = edit_confirm_password.getText().toString().trim();
        // The length check applies to the trimmed text and rejects five or fewer characters: "
        // abc12 " trims to 5 characters and is refused, while "abc123" passes. The mismatch check
        // only runs once length passes, so a short password never reports a mismatch.
        if(csPassword.length()<=5){
            CommonMethods.showMessageBox("",getResources().getString(R.string.id_password_must_atleast_six_characters),myContext);
        }else if(!csConfirmPassword.equals(csPassword)){
            CommonMethods.showMessageBox("",getResources().getString(R.string.id_password_not_match),myContext);
        }else{

            mListener.continueButtonPressed(csPassword);

        }

    }

    /**
     * Implemented by the host: continueButtonPressed receives the validated password, and
     * changeSoftKeyBoardStatus is driven from setUserVisibleHint.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
        void changeSoftKeyBoardStatus(boolean isOpen);
        void continueButtonPressed(String csPassword);
    }
}
