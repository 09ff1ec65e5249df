/*
 * Collects a first and last name, optionally prefilled, and passes both trimmed values to a
 * listener only when neither is empty; otherwise it shows a message box. Each field has a clear
 * icon that is visible only while the field has text. The Done or Next key on the last-name field
 * submits just like the continue view. setInitValues must run before the view is created, because
 * init reads the preset names and the flag that swaps the heading text. The listener must be set
 * before the page becomes visible or is clicked, since those paths call it without a null check.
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

public class NameFragment extends Fragment implements View.OnClickListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    EditText edit_firstname;
    EditText edit_lastname;
    ImageView img_remove_first_name, img_remove_last_name;
    TextView text_add_name, text_continue;
    String csFirstName = "";
    String csLastName = "";
    /**
     * When true, init replaces the heading text with the confirm-name string.
     */
    boolean isForFaceBook = false;
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    private View parentView;
    private Context myContext;


    public NameFragment() {
    }

    /**
     * Stores values that only init reads, so calling this after the view is built has no visible
     * effect until the view is created again.
     */
    public void setInitValues(String firstNameValue, String lastNameValue, boolean isForFaceBookValue) {
        csFirstName = firstNameValue;
        csLastName = lastNameValue;
        isForFaceBook = isForFaceBookValue;
    }

    /**
     * Stores the strings in the arguments bundle, which onCreate reads back.
     */
    public static NameFragment newInstance(String param1, String param2) {
        NameFragment fragment = new NameFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are missing when the fragment is made with the bare constructor rather than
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
        parentView = inflater.inflate(R.layout.fragment_name, container, false);
        // init reads children of parentView, so the layout must be inflated first.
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
        // Each time the page becomes visible the listener is called with false; mListener must
        // already be set.
        if (isVisibleToUser) {
            mListener.changeSoftKeyBoardStatus(false);
        }
    }

    public void setListener(OnFragmentInteractionListener listener) {
        mListener = listener;
    }


    public void init() {
        myContext = getContext();
        text_add_name = (TextView) parentView.findViewById(R.id.text_add_name);
        text_continue = (TextView) parentView.findViewById(R.id.text_continue);

        edit_firstname = (EditText) parentView.findViewById(R.id.edit_firstname);
        edit_lastname = (EditText) parentView.findViewById(R.id.edit_lastname);

        img_remove_first_name = (ImageView) parentView.findViewById(R.id.img_remove_first_name);
        img_remove_last_name = (ImageView) parentView.findViewById(R.id.img_remove_last_name);

        img_remove_first_name.setOnClickListener(this);
        img_remove_last_name.setOnClickListener(this);
        text_continue.setOnClickListener(this);

        // Each watcher toggles its own field's clear icon after every change, including the
        // setText calls at the end of init.
        edit_firstname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (edit_firstname.getText().toString().length() > 0) {
                    img_remove_first_name.setVisibility(View.VISIBLE);
                } else {
                    img_remove_first_name.setVisibility(View.GONE);
                }

            }
        });

        edit_lastname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (edit_lastname.getText().toString().length() > 0) {
                    img_remove_last_name.setVisibility(View.VISIBLE);
                } else {
                    img_remove_last_name.setVisibility(View.GONE);
                }

            }
        });

        // Only the last-name field submits on Done or Next; actions on the first-name field keep
        // their default handling.
        edit_lastname.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                    moveToNextScreen();
                    return true;
                }
                return false;
            }
        });

        // Without the flag, the heading keeps the text from the layout.
        if (isForFaceBook)
            text_add_name.setText(getResources().getString(R.string.id_confirm_your_name));


        // Focus goes to the first-name field, then both fields are filled. Filling them fires the
        // watchers, so a non-empty preset name shows its clear icon.
        edit_firstname.requestFocus();
        edit_firstname.setText(csFirstName);
        edit_lastname.setText(csLastName);

    }


    @Override
    public void onClick(View v) {
        int viewID = v.getId();
        switch (viewID) {
            case R.id.img_remove_first_name:
                edit_firstname.setText("");
                break;
            case R.id.img_remove_last_name:
                edit_lastname.setText("");
                break;
            case R.id.text_continue:
                moveToNextScreen();
                break;

        }
    }

    /**
     * Both values are trimmed before the check and before being passed on. For " Ann " and "", the
     * first becomes "Ann" but the empty last name shows the message box instead.
     */
    public void moveToNextScreen() {
        String firstName = edit_firstname.getText().toString().trim();
        String lastName = edit_lastname.getText().toString().trim();
        if (firstName.length() > 0 && lastName.length() > 0)
            mListener.continueButtonPressed(firstName, lastName);
        else
            CommonMethods.showMessageBox(getResources().getString(R.string.id_account_settings), getResources().getString(R.string.id_provide_first_last_name), myContext);
    }


    /**
     * Callbacks the host implements to receive the names and to change the keyboard state.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);

        void continueButtonPressed(String firstName, String lastName);

        void changeSoftKeyBoardStatus(boolean isShow);
    }
}
