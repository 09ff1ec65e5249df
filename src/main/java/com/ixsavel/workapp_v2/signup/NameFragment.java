/*
 * Collects a first and last name in a signup step and passes the trimmed pair to the host through
 * OnFragmentInteractionListener. setInitValues must run before the view is created, because init,
 * called from onCreateView, copies the stored names into the fields and uses the Facebook flag to
 * change the title. Each field has a clear button that is shown only while it holds text. The
 * continue button and the keyboard's Done or Next action on the last-name field both go through
 * moveToNextScreen, which requires both names to be non-blank.
 */
package com.ixsavel.workapp_v2.signup;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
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
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixsavel.utils.CommonMethods;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.SmallBottomNavigationBar;

public class NameFragment extends Fragment implements View.OnClickListener {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    View navigation;
    EditText edit_firstname, edit_lastname;
    ImageView img_remove_first_name, img_remove_last_name;
    TextView text_continue, text_screen_title;
    String csFirstName = "";
    String csLastName = "";
    /**
     * When true, init shows the confirm-your-name title instead of the layout's own title.
     */
    boolean isForFaceBook = false;
    private String mParam1;
    private String mParam2;

    private Context myContext;
    private Context parentContext;
    private View parentView;
    private OnFragmentInteractionListener mListener;

    /**
     * Takes effect only if called before onCreateView, since init reads these fields once.
     */
    public void setInitValues(String firstName, String lastName, boolean forFaceBook) {
        csFirstName = firstName;
        csLastName = lastName;
        isForFaceBook = forFaceBook;
    }

    public NameFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment NameFragment.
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
        init();
        return parentView;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Guarded against a null listener, so visibility changes before setListener is called are
     * ignored.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (mListener != null) {
                mListener.changeSoftKeyBoardStatus(false);
            }
        }
    }

    public interface OnFragmentInteractionListener {
        /**
         * Receives both names already trimmed and non-empty.
         */
        void continueButtonPressed(String firstName, String lastName);

        void changeSoftKeyBoardStatus(boolean status);

        void onFragmentInteraction(Uri uri);
    }

    public void setListener(OnFragmentInteractionListener listener) {
        mListener = listener;
    }

    /**
     * Watchers are added before the preset names are set, so the clear buttons match the initial
     * text.
     */
    public void init() {
        parentContext = getContext();
        myContext = getActivity().getApplicationContext();
        text_screen_title = (TextView) parentView.findViewById(R.id.text_screen_title);
        text_continue = (TextView) parentView.findViewById(R.id.text_continue);
        edit_firstname = (EditText) parentView.findViewById(R.id.edit_firstname);
        // Replaces the layout's input type with plain text plus the no-suggestions flag. Together with the
        // autofill exclusion below, the keyboard and autofill do not offer name completions.
        edit_firstname.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        edit_firstname.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
        edit_lastname = (EditText) parentView.findViewById(R.id.edit_lastname);
        edit_lastname.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        edit_lastname.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
        img_remove_first_name = (ImageView) parentView.findViewById(R.id.img_remove_first_name);
        img_remove_last_name = (ImageView) parentView.findViewById(R.id.img_remove_last_name);

        img_remove_first_name.setOnClickListener(this);
        img_remove_last_name.setOnClickListener(this);
        text_continue.setOnClickListener(this);
        edit_firstname.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is hidden as soon as the field becomes empty.
                if (edit_firstname.getText().toString().length() > 0) {
                    img_remove_first_name.setVisibility(View.VISIBLE);
                } else {
                    img_remove_first_name.setVisibility(View.GONE);
                }
            }
        });

        edit_lastname.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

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

        // Only the last-name field submits from the keyboard; Done or Next on the first-name field
        // falls through to the default handling.
        edit_lastname.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if ((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_NEXT)) {
                    moveToNextScreen();
                    return true;
                }
                return false;
            }
        });

        if (isForFaceBook) {
            text_screen_title.setText(getResources().getString(R.string.id_confirm_your_name));
        }

        // The first-name field is focused even when names are preset, so the user starts at the
        // top.
        edit_firstname.requestFocus();
        edit_firstname.setText(csFirstName);
        edit_lastname.setText(csLastName);
    }

    /**
     * Reads parentView, so it can only run after onCreateView; onCreateView in this class does not
     * call it.
     */
    public void navigationBarInit() {
        navigation = (View) parentView.findViewById(R.id.navigation);
        SmallBottomNavigationBar theNavigation = SmallBottomNavigationBar.get(myContext);
        theNavigation.navigationBarInit(getActivity(), navigation);
        theNavigation.setEventName("REGISTER_REG");
        theNavigation.selectButton(SmallBottomNavigationBar.BottomBarOptions.eNone);
    }


    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.text_continue:
                moveToNextScreen();
                break;
            case R.id.img_remove_first_name:
                edit_firstname.setText("");
                break;
            case R.id.img_remove_last_name:
                edit_lastname.setText("");
                break;
        }
    }

    /**
     * Trimming means whitespace-only input fails, for example "  " becomes "", while " Ann " is
     * passed on as "Ann".
     */
    public void moveToNextScreen() {
        String firstName = edit_firstname.getText().toString().trim();
        String lastName = edit_lastname.getText().toString().trim();
        if (firstName.length() > 0 && lastName.length() > 0) {
            // Requires setListener to have been called, because mListener is used here without a
            // null check.
            mListener.continueButtonPressed(firstName, lastName);
        } else {
            CommonMethods.showMessageBox(getResources().getString(R.string.id_account_settings), getResources().getString(R.string.id_provide_first_last_name), parentContext);
        }
    }
}
