/*
 * Runs the first page of the event form: the title, description, address and an optional business
 * picker, all written back into a shared EventInfo. The host must call setInitValues before the
 * view is created, because init and addressBarInit read eventInfo. updateScreenData refills the
 * fields later. The business list is fetched through MyBusinessList, and a select entry is placed
 * at index 0. The spinner listener keeps selectedBusiness in step with the list. Continue checks
 * the title and description, copies the fields into eventInfo and passes it to
 * continueButtonPressed, or to onUpdate when moveToNextScreen gets false.
 */
package com.ixsavel.workapp_v2.listing.event.add_event;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixsavel.classes.AddressInfo;
import com.ixsavel.classes.AddressView;
import com.ixsavel.classes.OptionType;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.ListingOptions;
import com.ixsavel.workapp_v2.listing.business.MyBusinessList;
import com.ixsavel.workapp_v2.listing.event.EventInfo;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link EventBasicInfoFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class EventBasicInfoFragment extends Fragment implements View.OnClickListener {


    /**
     * The same instance is shared with the host. The methods here change it in place and hand that
     * same object back.
     */
    EventInfo eventInfo;
    /**
     * Once populateBusinessList has added the select entry, each index here matches the spinner
     * adapter's item at the same index. onItemSelected depends on that match.
     */
    ArrayList<OptionType> businessList = new ArrayList<>();
    /**
     * Holds the current spinner choice. getEventInfoForBasic copies it into
     * eventInfo.selectedBusiness and uses an empty OptionType when this is null.
     */
    OptionType selectedBusiness = null;
    Spinner spinnerBusiness;
    EditText editDescription, editTitle;
    AddressView addressView;
    LinearLayout businessNameLayout;
    ArrayAdapter<String> businessAdapter = null;
    TextView  text_continue;
    Context myContext;

    View FragmentView;

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * moveToNextScreen calls this without a null check, so setListener must run first.
     */
    private OnFragmentInteractionListener mListener;


    public EventBasicInfoFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment EventBasicInfoFragment.
     */
    public static EventBasicInfoFragment newInstance(String param1, String param2) {
        EventBasicInfoFragment fragment = new EventBasicInfoFragment();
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
        FragmentView = inflater.inflate(R.layout.fragment_event_basic_info, container, false);
        // init finds every child view through FragmentView, so FragmentView must be assigned
        // before init runs.
        init();
        return FragmentView;
    }


    public void setListener(OnFragmentInteractionListener listener) {
        mListener = listener;
    }

    /**
     * Only stores the reference. Call it before the view is created, because addressBarInit
     * dereferences eventInfo.
     */
    public void setInitValues(EventInfo eventInfo) {
        this.eventInfo = eventInfo;
    }

    /**
     * Needs the views from init, so it only works after onCreateView. It ends by reselecting the
     * saved business if the list is already loaded.
     */
    public void updateScreenData(EventInfo eventInfo) {
        this.eventInfo = eventInfo;
        editTitle.setText(eventInfo.csName);
        editDescription.setText(eventInfo.csDescription);
        addressView.updateAddressInfo(eventInfo.addressInfo);
        loadBusinessOption();
    }


    public void updateAddressInfo(AddressInfo info) {
        eventInfo.addressInfo = info;
        addressView.updateAddressInfo(eventInfo.addressInfo);
    }


    public void init() {
        myContext = getActivity();

        businessNameLayout= (LinearLayout) FragmentView.findViewById(R.id.businessNameLayout);
        spinnerBusiness = (Spinner) FragmentView.findViewById(R.id.spinnerBusiness);
        text_continue = (TextView) FragmentView.findViewById(R.id.text_continue);

        editTitle = (EditText) FragmentView.findViewById(R.id.editTitle);
        editDescription = (EditText) FragmentView.findViewById(R.id.editDescription);
        // The helper returns the EditText to use, so the field is reassigned to its result.
        editDescription = CommonMethods.getVerticalScrollableEdittext(editDescription, getContext());

        editTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change to the title records the current input language on the listing, so
                // the last language typed is the one kept.
                eventInfo.csListingLanguage = CommonMethods.getInputLanguage(myContext);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                eventInfo.csListingLanguage = CommonMethods.getInputLanguage(myContext);
            }
        });

        text_continue.setOnClickListener(this);
        businessNameLayout.setOnClickListener(this);

        // The adapter and the selection listener must exist before the list is filled, because
        // populateBusinessList ends in spinnerForBusiness, which uses the adapter. On the first
        // creation the list is empty, so it is fetched. If the list was kept from before, it is
        // only redrawn.
        initBusiness();
        if(businessList.size() <=0) {
            getBusinessList();
        }else{
            populateBusinessList();
        }

        // Runs last because it needs FragmentView and eventInfo. It shows a saved address only
        // when one exists.
        addressBarInit();
    }

    public void addressBarInit(){

        addressView =new AddressView(myContext);
        View addressLayout = FragmentView.findViewById(R.id.id_address_layout);
        addressView.AddressViewInit(addressLayout);

        if(eventInfo.addressInfo != null){
            addressView.updateAddressInfo(eventInfo.addressInfo);
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.text_continue:
                moveToNextScreen(true);
                break;

            case R.id.businessNameLayout:
                // With no businesses loaded, a tap shows the optional-listing message and the
                // spinner does not open.
                if(businessList.size() <= 0 ) {
                    CommonMethods.showMessageBox("", myContext.getResources().getString(R.string.id_optional_listing_msg), myContext);
                    return;
                }
                spinnerBusiness.performClick();
                break;

            default:
                break;
        }
    }

    public void moveToNextScreen(boolean isContinueClicked) {

        String title = (editTitle.getText().toString().trim());
        String description = (editDescription.getText().toString().trim());

        // Both fields are trimmed, so text made only of spaces counts as empty. The combined
        // message is checked first. For example, an empty title with a filled description shows
        // only the name prompt.
        if(title.length() <= 0 && description.toString().length() <= 0){
            CommonMethods.showMessageBox("",  getResources().getString(R.string.id_please_enter_name_and_description), myContext);
            return;
        }
        else if(title.length() <= 0){
            CommonMethods.showMessageBox("",  getResources().getString(R.string.id_please_enter_name), myContext);
            return;
        }
        else if(description.length() <= 0){
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_please_enter_description), myContext);
            return;
        }


        // eventInfo is refreshed from the screen only after all three checks pass.
        eventInfo = getEventInfoForBasic();
        if(isContinueClicked) {
            mListener.continueButtonPressed(eventInfo);
        }else{
            mListener.onUpdate(eventInfo);
        }
    }


    public EventInfo getEventInfoForBasic() {

        String title = (editTitle.getText().toString().trim());
        String description = (editDescription.getText().toString().trim());

        eventInfo.addressInfo = addressView.getAddressInfo();
        eventInfo.csName = title;
        eventInfo.csDescription = description;
        // A null selection is replaced by an empty OptionType, so later code can dereference
        // selectedBusiness. If the select entry is chosen, that entry itself is stored.
        eventInfo.selectedBusiness = (selectedBusiness==null? new OptionType("","") : selectedBusiness);

     return  eventInfo;
    }

    // region methods for business list
    public void initBusiness() {
        businessAdapter = new ArrayAdapter<String>(myContext, R.layout.spinner_text);
        spinnerBusiness.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // position indexes businessList directly. This holds because spinnerForBusiness
                // builds the adapter from this same list in the same order.
                selectedBusiness = businessList.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    public void getBusinessList() {

        MyBusinessList myListing = new MyBusinessList(myContext);
        // The listener is registered after the request call. When onGetMyList delivers a list, it
        // replaces businessList and fills the spinner again.
        myListing.getBusinessList("");
        myListing.setListener(new MyBusinessList.MyListingListener() {
            @Override
            public void onGetMyList(ArrayList<OptionType> mBusinessList) {
                businessList = mBusinessList;
                populateBusinessList();

            }
        });
    }

    public void populateBusinessList() {
        if (businessList.size() > 0) {


            // The select entry is inserted only when the first item's ID differs from it, compared
            // without case. This keeps repeated calls from adding duplicates. That entry then
            // becomes the default selection.
            if (!businessList.get(0).csOptionID.equalsIgnoreCase(ListingOptions.getSelectOPtion(myContext).csOptionID)){
                businessList.add(0, ListingOptions.getSelectOPtion(myContext));
            }

            selectedBusiness = businessList.get(0);
            spinnerForBusiness();
        } else {
            // With no businesses, pressing down on the spinner shows the optional-listing message.
            // Returning false lets the spinner still handle the touch as usual.
            spinnerBusiness.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    boolean isActionDown = false;
                    int action = motionEvent.getActionMasked();
                    isActionDown = action == MotionEvent.ACTION_DOWN;
                    if (isActionDown && businessList.size() <= 0) {
                        CommonMethods.showMessageBox("", myContext.getResources().getString(R.string.id_optional_listing_msg), myContext);
                    }
                    return false;
                }
            });
        }
    }

    public void spinnerForBusiness() {
        // Clearing first stops names from piling up in the adapter when the list is filled more
        // than once.
        businessAdapter.clear();
        for (int i = 0; i < businessList.size(); i++) {
            businessAdapter.add(businessList.get(i).csOptionName);
        }
        spinnerBusiness.setAdapter(businessAdapter);
        loadBusinessOption();

    }

    public void loadBusinessOption() {
        if(eventInfo.selectedBusiness != null) {
            for (int i = 0; i < businessList.size(); i++) {
                // Matches the saved business by ID, ignoring case, and selects the first match. If
                // there is no match, or no saved business, the selection from populateBusinessList
                // stays, such as the select entry at index 0.
                if (eventInfo.selectedBusiness.csOptionID.equalsIgnoreCase(businessList.get(i).csOptionID)) {
                    selectedBusiness = businessList.get(i);
                    spinnerBusiness.setSelection(i);
                    break;
                }
            }
        }

    }



    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
        /**
         * continueButtonPressed and onUpdate both receive the same eventInfo instance this
         * fragment changed.
         */
        void continueButtonPressed(EventInfo eventInfo);
        void onUpdate(EventInfo eventInfo);
    }

}
