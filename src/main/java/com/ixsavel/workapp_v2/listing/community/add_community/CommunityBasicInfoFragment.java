package com.ixsavel.workapp_v2.listing.community.add_community;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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

import com.ixsavel.classes.OptionType;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.community.Community;
import com.ixsavel.xRefData.xRefTable;

import java.util.ArrayList;

/**
 * CommunityBasicInfoFragment Class is a Fragment and extends from it is the super class.
 * This is used to collect the basic information about a community.
 */
public class CommunityBasicInfoFragment extends Fragment implements View.OnClickListener {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    //array to store community type
    ArrayList<OptionType> communityListingArrayList = new ArrayList<>();
    ArrayList<OptionType> communityTypeArrayList = new ArrayList<>();
    //instance of Community
    Community community;
    //declare view objects
    EditText edit_description, edit_name;
    Spinner spinner_community_listing_type, spinner_community_type;
    TextView text_continue;
    LinearLayout communityTypeLayout, communityListingTypeLayout;
    //declare array adapters
    ArrayAdapter<String> communityListingTypeAdapter = null, communityTypeAdapter = null;
    private View parentView;
    private OnFragmentInteractionListener mListener;
    private Context parentContext;
    LayoutInflater inflater;

    public CommunityBasicInfoFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment CommunityBasicInfoFragment.
     */
    public static CommunityBasicInfoFragment newInstance(String param1, String param2) {
        CommunityBasicInfoFragment fragment = new CommunityBasicInfoFragment();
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
        parentView = inflater.inflate(R.layout.fragment_community_busic_info, container, false);
        init();
        return parentView;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    public void setListener(OnFragmentInteractionListener mListener) {
        this.mListener = mListener;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);

        void onUpdate(Community community);

        void continueButtonPressed(Community community);
    }

    //using this method updating community information to screen
    public void setInitValues(Community comm) {
        // Only keeps the reference; the screen is filled later by updateScreenData. It must be
        // called before the view is created, because the text and spinner listeners set up in init
        // write into community.
        community = comm;
    }

    /**
     * This is used to update the screen data to UI layout
     */
    public void updateScreenData(Community community) {
        // Needs the views found in init, so it must run after onCreateView.
        this.community = community;
        edit_name.setText(community.csName);
        edit_description.setText(community.csDescription);
        // Stored options are reselected after the spinners are filled, because filling resets each
        // spinner to its first entry.
        loadCommunityListingTypeOption();
        loadCommunityTypeOption();
    }

    /**
     * Reloads both option lists and resets each spinner to its first entry, which for the listing
     * type is the placeholder.
     */
    public void updateCommunityTypeSpinners() {
        populateCommunityListingTypeList();
        populateCommunityTypeList();
    }

    /**
     * This is used to initialize this screen
     */
    public void init() {
        // Runs from onCreateView, so parentView is already inflated and the fragment has a
        // context.
        parentContext = getContext();
        inflater = (LayoutInflater) parentContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //reference view objects
        communityTypeLayout = parentView.findViewById(R.id.communityTypeLayout);
        communityListingTypeLayout = parentView.findViewById(R.id.communityListingTypeLayout);
        spinner_community_type = (Spinner) parentView.findViewById(R.id.spinner_community_type);
        spinner_community_listing_type = (Spinner) parentView.findViewById(R.id.spinner_community_listing_type);
        edit_name = (EditText) parentView.findViewById(R.id.edit_name);
        edit_description = parentView.findViewById(R.id.edit_description);
        edit_description = CommonMethods.getVerticalScrollableEdittext(edit_description, getContext());
        //reference view objects
        text_continue = (TextView) parentView.findViewById(R.id.text_continue);
        text_continue.setOnClickListener(this);
        communityTypeLayout.setOnClickListener(this);
        communityListingTypeLayout.setOnClickListener(this);
        edit_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both callbacks record the current input language on every edit, so community
                // must already be set or this throws.
                community.csProfileLanguage = CommonMethods.getInputLanguage(parentContext);
            }

            @Override
            public void afterTextChanged(Editable s) {
                community.csProfileLanguage = CommonMethods.getInputLanguage(parentContext);
            }
        });
        // The listing type spinner always starts with a placeholder at position 0, so it is never
        // empty even when the option list is not reloaded.
        communityListingTypeAdapter = new ArrayAdapter<String>(parentContext, R.layout.spinner_text);
        communityListingTypeAdapter.add(getResources().getString(R.string.id_please_select_one));
        spinner_community_listing_type.setAdapter(communityListingTypeAdapter);
        spinner_community_listing_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the placeholder and clears the choice. Other positions are shifted
                // by one, so position 3 picks list index 2.
                if (position == 0)
                    community.communityListingType = null;
                else {
                    community.communityListingType = communityListingArrayList.get(position - 1);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // This spinner has no placeholder, so its positions match communityTypeArrayList indexes
        // directly.
        communityTypeAdapter = new ArrayAdapter<String>(parentContext, R.layout.spinner_text);
        spinner_community_type.setAdapter(communityTypeAdapter);
        spinner_community_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                community.communityType = communityTypeArrayList.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Runs last, after the adapters and listeners exist, so the first selections go through
        // the listeners.
        updateCommunityTypeSpinners();
    }

    //handling click events
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.communityTypeLayout) {
            // A tap on the surrounding row opens the spinner drop-down, so the whole row acts as
            // the picker.
            spinner_community_type.performClick();
        } else if (viewId == R.id.communityListingTypeLayout) {
            spinner_community_listing_type.performClick();
        } else if (viewId == R.id.text_continue) {
            moveToNextScreen(true);
        }
    }

    /**
     * This is used to validate fields and move to next screen
     */
    public void moveToNextScreen(boolean isContinueAction) {
        final String communityName = edit_name.getText().toString().trim();
        final String description = edit_description.getText().toString().trim();
        // Fields are checked after trim, so whitespace alone counts as empty. Name and description
        // are checked before the listing type, and the first failure shows one message and stops.
        if (communityName.length() <= 0) {
            if (description.toString().length() <= 0) {
                CommonMethods.showMessageBox("", getResources().getString(R.string.id_please_enter_name_and_description), parentContext);
                return;
            } else {
                CommonMethods.showMessageBox("", getResources().getString(R.string.id_please_enter_name), parentContext);
                return;
            }
        } else if (description.length() <= 0) {
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_please_enter_description), parentContext);
            return;
        } else if (community.communityListingType == null) {
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_community_type_miss), parentContext);
            return;
        }
        // Name and description are written into community only after all checks pass. A failed
        // check leaves them as they were.
        community = getCommunityInfoForBasic();
        // true comes from the continue button, and false only asks the listener to update.
        // mListener must be set through setListener.
        if (isContinueAction)
            mListener.continueButtonPressed(community);
        else
            mListener.onUpdate(community);
    }

    /**
     * This is used to populate community listing type values to an arraylist
     */
    private void populateCommunityListingTypeList() {
        // The listing list and adapter are rebuilt only when xRefTable reports an update.
        // Otherwise they keep their current contents.
        if (xRefTable.isCommunityTypeUpdated(parentContext)) {
            communityListingArrayList = xRefTable.getCommunityTypeList(parentContext);
            spinnerForCommunityListingType();
        }
    }

    /**
     * This is used to load community listing information to spinner
     */
    private void spinnerForCommunityListingType() {
        //clear spinner type list
        communityListingTypeAdapter.clear();
        // The placeholder is re-added first so that list index i stays at spinner position i + 1.
        communityListingTypeAdapter.add(getResources().getString(R.string.id_please_select_one));
        for (int i = 0; i < communityListingArrayList.size(); i++) {
            String temp = communityListingArrayList.get(i).csOptionName;
            //setting the values to the spinner for communty listing type.
            communityListingTypeAdapter.add(temp);
        }
        //setting community list  to spinner
        spinner_community_listing_type.setAdapter(communityListingTypeAdapter);
        // Resets to the placeholder; loadCommunityListingTypeOption restores a stored choice
        // afterwards.
        spinner_community_listing_type.setSelection(0);
    }

    /**
     * This is used to show selected communty listing type to a view
     */
    private void loadCommunityListingTypeOption() {
        // A null listing type leaves the spinner as it is. IDs are compared ignoring case, and if
        // no option matches the selection is unchanged.
        if (community.communityListingType == null)
            return;
        for (int i = 0; i < communityListingArrayList.size(); i++) {
            OptionType option = communityListingArrayList.get(i);
            if (community.communityListingType.csOptionID.equalsIgnoreCase(option.csOptionID)) {
                // Adding one skips the placeholder at position 0.
                spinner_community_listing_type.setSelection(i + 1);
                break;
            }
        }
    }

    /**
     * This is used to get communty types from Community and add those values to list
     */
    private void populateCommunityTypeList() {
        communityTypeArrayList.clear();
        // The list is replaced on every call by the one from Community.getCommunityBasicTypeList.
        communityTypeArrayList = Community.getCommunityBasicTypeList(parentContext);
        spinnerForCommunityType();
    }

    /**
     * This is used to load community type data to spinner
     */
    private void spinnerForCommunityType() {
        //first clear spinner value
        communityTypeAdapter.clear();
        for (int i = 0; i < communityTypeArrayList.size(); i++) {
            String temp = communityTypeArrayList.get(i).csOptionName;
            communityTypeAdapter.add(temp);                                     //setting all values to spinner adapter
        }
        spinner_community_type.setAdapter(communityTypeAdapter);
        // Resets to the first type; loadCommunityTypeOption restores a stored choice afterwards.
        spinner_community_type.setSelection(0);
    }

    /**
     * This is used to load community type value to spinner
     */
    private void loadCommunityTypeOption() {
        for (int i = 0; i < communityTypeArrayList.size(); i++) {
            OptionType option = communityTypeArrayList.get(i);
            // communityType is not null-checked here, so it must be set before updateScreenData
            // runs. No offset is needed, since this spinner has no placeholder.
            if (community.communityType.csOptionID.equalsIgnoreCase(option.csOptionID)) {
                spinner_community_type.setSelection(i);
                break;
            }
        }
    }

    //method used to get basic information values from the screen and updating
    // to community object
    public Community getCommunityInfoForBasic() {
        // Returns the same community instance with name and description overwritten from the
        // trimmed fields.
        final String name = edit_name.getText().toString().trim();
        final String description = edit_description.getText().toString().trim();
        //populate name and description
        community.csName = name;
        community.csDescription = description;
        return community;
    }
}
