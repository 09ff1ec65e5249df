/*
 * Shows the enquiries received for one listing: a header (listing name, type title, owner or
 * parent business) and a vertical list of Enquiry rows, or a "no enquiry" text when there are
 * none. getEnquiryCall starts a StatisticsApiCall request, and its success callback stores both
 * the row list and the header Enquiry in fields before calling updateValue. updateValue renders
 * the header and then initEnquiryAdapter, which picks between the list and the empty text. View
 * references come from init, which onCreateView runs right after inflation, so rendering is
 * skipped until a view exists. setInitial only records identifiers and triggers neither a fetch
 * nor a redraw.
 */
package com.ixsavel.workapp_v3.insight.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsavel.classes.OptionType;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.ListingOptions;
import com.ixsavel.workapp_v2.settings.enquiry.Enquiry;
import com.ixsavel.workapp_v2.settings.enquiry.EnquiryAdapter;
import com.ixsavel.workapp_v3.insight.StatisticsApiCall;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link EnquiryFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class EnquiryFragment extends Fragment {
    /**
     * Bundle keys written by newInstance; onCreate in this class does not read them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private int eListingType;
    /**
     * Start as empty strings and are overwritten only by setInitial.
     */
    private String csListingName = "", csId = "";
    private OptionType listingType;
    private TextView textListingStatistics, textListingName,
            textListingStatisticsOwner, textNoEnquiry;
    private View parentView;
    RecyclerView EnquiryList;
    private OnFragmentInteractionListener mListener;
    /**
     * Replaced as a whole by each successful enquiry response rather than appended to; it starts
     * empty, so rendering before any response shows the empty-state text.
     */
    ArrayList<Enquiry> enquiryArrayList = new ArrayList<>();

    public EnquiryFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment EnquiryFragment.
     */
    public static EnquiryFragment newInstance(String param1, String param2) {
        EnquiryFragment fragment = new EnquiryFragment();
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
        // Inflate the layout for this fragment
        parentView = inflater.inflate(R.layout.fragment_enquiry, container, false);
        // init looks views up in parentView, so it has to run after the inflate above has assigned
        // it.
        init();
        return parentView;
    }

    public void init() {

        textListingStatistics = parentView.findViewById(R.id.textListingStatistics);
        textListingName = parentView.findViewById(R.id.textListingName);
        textListingStatisticsOwner = parentView.findViewById(R.id.textListingStatisticsOwner);
        EnquiryList = parentView.findViewById(R.id.EnquiryList);
        textNoEnquiry = parentView.findViewById(R.id.textNoEnquiry);
    }

    public void onButtonPressed(Uri uri) {
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }


    /**
     * Refreshes the header from the last received enquiry. It does nothing until the first
     * successful response has set enquiry, and while the fragment has no view (not created yet,
     * or destroyed after the user left the screen).
     */
    public void updateValue() {
        if (enquiry == null || getView() == null) {
            return;
        }
        textListingName.setText(enquiry.csListingName);

        String csTitle = getString(R.string.id_insights_for) + " " + enquiry.csListingType + " :";
        textListingStatistics.setText(csTitle);
        // The parent business wins when it is non-empty; with parent "" and owner "Sam" the line
        // reads "(Sam)".
        if ((enquiry.csParentBusiness.length() > 0)) {
            textListingStatisticsOwner.setText("(" + enquiry.csParentBusiness + ")");
        } else {
            textListingStatisticsOwner.setText("(" + enquiry.csListingOwner + ")");

        }

        // The list is refreshed together with the header, using the list stored by the same
        // callback.
        initEnquiryAdapter();
    }

    void initEnquiryAdapter() {
        // With rows, a new adapter and vertical layout manager are attached on every call, so each
        // response is shown in full rather than merged; with zero rows the list is hidden and only
        // textNoEnquiry is shown.
        if (enquiryArrayList.size() > 0) {
            textNoEnquiry.setVisibility(View.GONE);
            EnquiryList.setVisibility(View.VISIBLE);
            EnquiryAdapter arrivalListApiAdapter = new EnquiryAdapter(enquiryArrayList, getActivity());
            LinearLayoutManager linearlayoutManager = new LinearLayoutManager(getActivity());
            linearlayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            EnquiryList.setLayoutManager(linearlayoutManager);

            EnquiryList.setAdapter(arrivalListApiAdapter);
        } else {
            EnquiryList.setVisibility(View.GONE);
            textNoEnquiry.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only stores the values; getEnquiryCall receives its own arguments and does not read these
     * fields.
     */
    public void setInitial(int listingId, String listingOwnerId, String listingName, OptionType listingType) {

        csId = listingOwnerId;
        csListingName = listingName;
        this.listingType = listingType;
        this.eListingType = listingId;

    }

    /**
     * Each call uses a new StatisticsApiCall; the listener is attached before the request starts
     * so the result cannot arrive unobserved. Only the success callback is handled here, so a
     * failed request leaves the current screen unchanged.
     */
    public void getEnquiryCall(String vendorId, String listingId, ListingOptions.StatisticsOptions optionType, OptionType listingType) {
        StatisticsApiCall methodObj = new StatisticsApiCall(getActivity());
        methodObj.setEnquiryListener(new StatisticsApiCall.StatisticsEnquiryListener() {
            @Override
            public void onSuccess(ArrayList<Enquiry> values, Enquiry enquiry) {
                enquiryArrayList = values;
                // The row list and header are stored before updateValue so that it renders a
                // matching pair.
                EnquiryFragment.this.enquiry = enquiry;
                updateValue();
            }
        });
        methodObj.statisticsEnquiryCall(vendorId, listingId, optionType, listingType);
    }

    /**
     * Latest header from a successful response; null until the first one, which is what makes
     * updateValue return early.
     */
    Enquiry enquiry;
}
