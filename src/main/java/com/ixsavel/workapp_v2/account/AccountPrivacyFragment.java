/*
 * Edits the privacy part of account settings: password change fields, profile visibility and
 * account deletion. The host passes the shared AccountSettingInfo through setInitValues or
 * updateScreenData and a listener through setListener. Continue copies the password fields and the
 * chosen visibility into that model and hands it to the listener without checking them. Visibility
 * options come from CommonMethods and fill a spinner, whose selection listener keeps
 * selectedProfileVisibility in step with the shown choice. Deleting the account goes through
 * DeleteAccountPopup and logs out once the popup reports it.
 */
package com.ixsavel.workapp_v2.account;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixsavel.classes.AccountSettingInfo;
import com.ixsavel.classes.OptionType;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.UploadFile;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.CommonViews.DeleteAccountPopup;

import java.util.ArrayList;

import org.json.JSONObject;

public class AccountPrivacyFragment extends Fragment implements View.OnClickListener, UploadFile.UploadFileListener {
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private OnFragmentInteractionListener mListener;
    private View parentView;

    EditText currentPassword;
    EditText newPassword;
    EditText confirmPassword;
    LinearLayout btnDeleteAccount;
    TextView textContinue;
    AccountSettingInfo accountSettingInfo;

    private Context myContext;


    /**
     * Replaced by populateProfileVisibilityList; its order matches the adapter positions because
     * the adapter is filled from it in order.
     */
    ArrayList<OptionType> profileVisibilityList = new ArrayList<OptionType>();
    ArrayAdapter<String> visibilityAdapter = null;
    Spinner spinner_visibility;
    /**
     * Starts as the first option when the list is non-empty, so continue has a value even before
     * the user touches the spinner.
     */
    OptionType selectedProfileVisibility = null;

    public AccountPrivacyFragment() {
        // Required empty public constructor
    }

    public static AccountPrivacyFragment newInstance(String param1, String param2) {
        AccountPrivacyFragment fragment = new AccountPrivacyFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.fragment_editprivacy_setting, container, false);
        init();
        return parentView;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);

        void onContinueButtonPressed(AccountSettingInfo accountSettingInfo);

        void onUpdateAndExit(AccountSettingInfo accountSettingInfo);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    public void setInitValues(AccountSettingInfo _accountSettingInfo) {
        accountSettingInfo = _accountSettingInfo;
    }

    public void setListener(OnFragmentInteractionListener listener) {
        mListener = listener;
    }


    /**
     * Called from onCreateView after inflation; the activity serves as the context for the
     * adapter, the popup and logout.
     */
    public void init() {
        myContext = getActivity();
        btnDeleteAccount = parentView.findViewById(R.id.btnDeleteAccount);
        currentPassword = parentView.findViewById(R.id.currentPassword);
        newPassword = parentView.findViewById(R.id.newPassword);
        confirmPassword = parentView.findViewById(R.id.confirmPassword);
        spinner_visibility = parentView.findViewById(R.id.spinnerVisibility);
        visibilityAdapter = new ArrayAdapter<String>(myContext, R.layout.spinner_text);
        textContinue = parentView.findViewById(R.id.text_continue);
        textContinue.setOnClickListener(this);
        btnDeleteAccount.setOnClickListener(this);
        populateProfileVisibilityList();
        spinner_visibility.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes profileVisibilityList directly, which holds because
                // spinnerForVisibility adds the names in list order.
                selectedProfileVisibility = profileVisibilityList.get(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Needs the view to exist; with no visibilityOption the spinner keeps its current selection.
     */
    public void updateScreenData(AccountSettingInfo _accountSettingInfo) {
        accountSettingInfo = _accountSettingInfo;
        if(accountSettingInfo.visibilityOption != null) {
            updateVisibilitySpinner(accountSettingInfo.visibilityOption.csOptionID);
        }
    }

    @Override
    public void onClick(View v) {
        int nViewID = v.getId();
        switch (nViewID) {
            case R.id.btnDeleteAccount:
                DeleteAccount();
                break;
            case R.id.text_continue:
                savePrivacyDetail(true);
        }
    }

    /**
     * An empty list leaves the adapter unattached and selectedProfileVisibility null.
     */
    public void populateProfileVisibilityList() {
        profileVisibilityList = CommonMethods.getProfileVisibilityList(myContext);
        if (profileVisibilityList.size() > 0) {
            selectedProfileVisibility = profileVisibilityList.get(0);
            spinnerForVisibility();
        }
    }

    public void spinnerForVisibility() {
        visibilityAdapter.clear();
        for (int i = 0; i < profileVisibilityList.size(); i++) {
            visibilityAdapter.add(profileVisibilityList.get(i).csOptionName);
        }
        spinner_visibility.setSelection(0);
        spinner_visibility.setAdapter(visibilityAdapter);
    }

    /**
     * An empty id returns at once; otherwise the first option whose id matches, ignoring case, is
     * selected, and no match leaves the selection unchanged.
     */
    public void updateVisibilitySpinner(String csOptionId) {
        if (csOptionId.length() <= 0) return;
        for (int i = 0; i < profileVisibilityList.size(); i++) {
            if (profileVisibilityList.get(i).csOptionID.equalsIgnoreCase(csOptionId)) {
                spinner_visibility.setSelection(i);
                break;
            }
        }
    }

    /**
     * The popup gets the context's layout inflater service; logout runs only from its deletion
     * callback.
     */
    public void DeleteAccount() {
        DeleteAccountPopup deleteAccountPopup = new DeleteAccountPopup(myContext,
                (LayoutInflater) myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        deleteAccountPopup.setListener(new DeleteAccountPopup.OnDeleteAccountListener() {
            @Override
            public void onAccountDeleted() {
                CommonMethods.callLogout(myContext);
            }
        });
        deleteAccountPopup.initPopup();
    }

    /**
     * Values are trimmed but not validated, and visibilityOption can be null when no options were
     * loaded. A listener must have been set.
     */
    public void savePrivacyDetail(boolean isContinue) {
        accountSettingInfo.csCurrentPassword = currentPassword.getText().toString().trim();

        accountSettingInfo.csNewPassword = newPassword.getText().toString().trim();
        accountSettingInfo.csConfirmPassword = confirmPassword.getText().toString().trim();
        accountSettingInfo.visibilityOption = selectedProfileVisibility;

        if(isContinue) {
            mListener.onContinueButtonPressed(accountSettingInfo);
        } else {
            mListener.onUpdateAndExit(accountSettingInfo);
        }
    }

    /**
     * Required by UploadFile.UploadFileListener; no upload is started in this fragment, so the
     * three callbacks do nothing.
     */
    @Override
    public void onFileUploadDone(JSONObject jsonObject) {

    }

    @Override
    public void onFileUploadFailed() {

    }

    @Override
    public void onImageUploadDone(JSONObject jsonObject) {

    }
}
