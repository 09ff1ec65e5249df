/*
 * Runs the signup step where the user enters a password twice and hands the trimmed password to
 * the listener once it is at least six characters long and both entries match. A value passed to
 * setInitValues before the view is built is copied into both fields by init. Each field shows its
 * clear icon only while it holds text. Validation runs from the Continue button or from the
 * Done/Next key on the confirmation field, and any failure is shown in a message box.
 */
package com.ixsavel.workapp_v2.signup;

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
import com.ixsavel.workapp.SmallBottomNavigationBar;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link PasswordFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PasswordFragment extends Fragment implements View.OnClickListener{
    View navigation;
    TextView text_continue;
    EditText edit_password;
    EditText edit_confirm_password;
    ImageView img_remove_password;
    ImageView img_remove_confirm_password;
    /**
     * Holds the prefill value until init copies it into the fields; after that, moveToNextScreen
     * overwrites it with the trimmed field text on every attempt, even one that fails validation.
     */
    String csPassword = "";
    /**
     * Takes effect only if called before onCreateView, because init reads csPassword once when it
     * builds the view.
     */
    public void setInitValues(String csPassword) {
        this.csPassword = csPassword;
    }


    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;

    /**
     * Set only through setListener, so it stays null until the host calls it.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * parentContext is the fragment's own context and is used for message boxes; myContext is the
     * application context and is used for the navigation bar.
     */
    private android.content.Context parentContext;
    private android.content.Context myContext;

    private View parentView;
    public PasswordFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment PasswordFragment.
     */
    // TODO: Rename and change types and number of parameters
    public static PasswordFragment newInstance(String param1, String param2) {
        PasswordFragment fragment = new PasswordFragment();
        // The parameters go into the arguments bundle so that onCreate can read them back after
        // the fragment is recreated.
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the plain constructor instead of
        // newInstance.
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
        // init has to run first because navigationBarInit uses myContext, which init assigns.
        init();
        navigationBarInit();
        return parentView;
    }

    // TODO: Rename method, update argument and hook method into UI event
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the page becomes visible, the listener is called with hideKeyboard set to
        // false.
        if (isVisibleToUser)
        {
            if (mListener != null) {
                mListener.changeSoftKeyBoardStatus(false);
            }
        }
    }

    public void setListener(OnFragmentInteractionListener listener) {
        mListener = listener;
    }

    public void init()
    {
        parentContext = this.getContext();
        // getActivity() must be non-null here, which holds while this runs from onCreateView.
        myContext = this.getActivity().getApplicationContext();

        text_continue = parentView.findViewById(R.id.text_continue);
        edit_password = parentView.findViewById(R.id.edit_password);
        edit_confirm_password = parentView.findViewById(R.id.edit_confirm_password);
        img_remove_password = parentView.findViewById(R.id.img_remove_password);
        img_remove_confirm_password = parentView.findViewById(R.id.img_remove_confirm_password);

        img_remove_password.setOnClickListener(this);
        img_remove_confirm_password.setOnClickListener(this);
        text_continue.setOnClickListener(this);

        // The two watchers keep each clear icon in step with its field, e.g. "a" makes the icon
        // VISIBLE and "" makes it GONE.
        edit_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int i1, int i2) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable editable) {
                if(edit_password.getText().toString().length() > 0){
                    img_remove_password.setVisibility(View.VISIBLE);
                }else {
                    img_remove_password.setVisibility(View.GONE);
                }
            }
        });

        edit_confirm_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int i1, int i2) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable editable) {
                if(edit_confirm_password.getText().toString().length() > 0){
                    img_remove_confirm_password.setVisibility(View.VISIBLE);
                }else {
                    img_remove_confirm_password.setVisibility(View.GONE);
                }
            }
        });

        edit_confirm_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Done and Next on the confirmation field run the same checks as Continue;
                // returning true consumes the action, and any other action returns false so
                // default handling still applies.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                    moveToNextScreen();
                    return true;
                }
                return false;
            }
        });

        // prefill previously entered password
        edit_password.setText(csPassword);
        edit_confirm_password.setText(csPassword);
    }

    public void navigationBarInit()
    {
        navigation = parentView.findViewById(R.id.navigation);
        SmallBottomNavigationBar bottomNavigationBar = SmallBottomNavigationBar.get(myContext);
        bottomNavigationBar.navigationBarInit(getActivity(), navigation);
        bottomNavigationBar.setEventName("REGISTER_REG");
        // Selects the eNone option of the shared bar for this page, with the event name set just
        // above.
        bottomNavigationBar.selectButton(SmallBottomNavigationBar.BottomBarOptions.eNone);
    }

    @Override
    public void onClick(View view) {
        // Clearing a field through its icon also fires that field's watcher, which hides the icon
        // again.
        switch (view.getId())
        {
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

    public void moveToNextScreen()
    {
        // Both values are trimmed first, so "  abc12 " counts as "abc12" (five characters) and is
        // rejected.
        csPassword = edit_password.getText().toString().trim();
        String csConfirmPassword = edit_confirm_password.getText().toString().trim();
        // A length of 5 or less fails, so six characters such as "abcdef" is the shortest password
        // accepted.
        if(csPassword.length() <= 5)
        {
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_password_must_atleast_six_characters), parentContext);
            return;
        }
        // The comparison is exact and case-sensitive but runs after trimming, so "Secret1 "
        // matches "Secret1" and "secret1" does not.
        if(!csConfirmPassword.equals(csPassword))
        {
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_password_not_match), parentContext);
            return;
        }

        // Reached only after both checks pass, and it receives the trimmed password.
        mListener.continueButtonPressed(csPassword);
    }
    /**
     * Receives the interaction events of this fragment.
     */
    public interface OnFragmentInteractionListener {
        // TODO: Update argument type and name
        void onFragmentInteraction(Uri uri);
        void continueButtonPressed(String password);
        /**
         * The Boolean says whether the host should hide the soft keyboard.
         */
        void changeSoftKeyBoardStatus(boolean hideKeyboard);
    }
}
