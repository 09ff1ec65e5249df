/*
 * Shows statistics for one listing (calls, mails, chats, views, visitors, likes, bookmarks,
 * shares, website clicks, dates) and lets the user refresh the listing. getInsightCall fetches an
 * Insight through StatisticsApiCall, and its success callback passes it to updateValue, which
 * fills the labels and formats "last refreshed" with getLastRefreshedDate. Tapping refreshLayout,
 * shown only when the insight reports isListingStatus, runs refreshToBoost: it shows a modal
 * progress dialog, sends a PUT built from the fields set by setInitial on a worker thread and
 * posts the outcome to refreshProfileHandler. The handler closes the dialog and either rewrites
 * the refreshed label or shows a message box. setInitial therefore has to run before a refresh
 * tap; otherwise the request fails and the network-failure message appears.
 */
package com.ixsavel.workapp_v3.insight.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixsavel.classes.AppResponse;
import com.ixsavel.classes.OptionType;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.utils.TimeDifference;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;
import com.ixsavel.workapp_v2.listing.ListingOptions;
import com.ixsavel.workapp_v2.listing.listing;
import com.ixsavel.workapp_v3.insight.Insight;
import com.ixsavel.workapp_v3.insight.StatisticsApiCall;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link InsightFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class InsightFragment extends Fragment implements View.OnClickListener {
    /**
     * Bundle keys written by newInstance; onCreate in this class does not read them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Compared with the post listing type in refreshToBoost to choose the refresh endpoint.
     */
    private int eListingType;
    /**
     * csId is sent as the "id" of the refresh request; both start empty until setInitial.
     */
    private String csListingName = "", csId = "";
    private OptionType listingType;
    private TextView textListingName, textListingStatistics, textListingStatisticsOwner,callCount,mailCount,
            messageCount, textTotalViews, textUniqueVisitors, textDateCreated, textLastRefreshed, textTotalActiveTime,
            textAverageViews, textTotalLikes, textBookMarked, textTotalShare, textClicksToWebsite,enquiryLabel;
    private View parentView;
    private RelativeLayout refreshLayout;

    /**
     * Assigned through setListener.
     */
    private OnFragmentInteractionListener mListener;

    public InsightFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment InsightFragment.
     */
    public static InsightFragment newInstance(String param1, String param2) {
        InsightFragment fragment = new InsightFragment();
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
        parentView = inflater.inflate(R.layout.fragment_insight, container, false);
        // init looks views up in parentView, so it has to run after the inflate above has assigned
        // it.
        init();
        return parentView;
    }

    public void init() {
        // This label's text is fixed once here to the localized enquiries word plus a colon;
        // updateValue never changes it.
        enquiryLabel=(TextView) parentView.findViewById(R.id.listingName);
        enquiryLabel.setText(getActivity().getResources().getString(R.string.id_enquires)+":");
        callCount=(TextView) parentView.findViewById(R.id.tvCallCount);
        mailCount=(TextView)parentView.findViewById(R.id.mailCount);
        messageCount=(TextView) parentView.findViewById(R.id.tvTotalVies);
        textTotalViews = parentView.findViewById(R.id.textTotalViews);
        textUniqueVisitors = parentView.findViewById(R.id.textUniqueVisitors);
        textDateCreated = parentView.findViewById(R.id.textDateCreated);
        textLastRefreshed = parentView.findViewById(R.id.textLastRefreshed);
        textTotalActiveTime = parentView.findViewById(R.id.textTotalActiveTime);
        textAverageViews = parentView.findViewById(R.id.textAverageViews);
        textTotalLikes = parentView.findViewById(R.id.textTotalLikes);
        textBookMarked = parentView.findViewById(R.id.textBookMarked);
        textTotalShare = parentView.findViewById(R.id.textTotalShare);
        refreshLayout = parentView.findViewById(R.id.refreshLayout);
        textListingStatistics = parentView.findViewById(R.id.textListingStatistics);
        textListingName = parentView.findViewById(R.id.textListingName);
        textListingStatisticsOwner = parentView.findViewById(R.id.textListingStatisticsOwner);
        textClicksToWebsite = parentView.findViewById(R.id.textClicksToWebsite);
        // Clicks are routed to onClick, which starts a refresh.
        refreshLayout.setOnClickListener(this);

    }

    /**
     * Stores the id, type and listing kind that refreshToBoost reads when it builds the request,
     * so it must be called before the refresh button can be used.
     */
    public void setInitial(int listingId, String listingOwnerId, String listingName, OptionType listingType) {

        csId = listingOwnerId;
        csListingName = listingName;
        this.listingType = listingType;
        this.eListingType = listingId;

    }

    /**
     * Stores insight even when null, then returns early and leaves the previous view contents;
     * it also returns while the fragment has no view (not created yet, or destroyed after the
     * user left the screen).
     */
    public void updateValue(Insight insight) {
        // Stored before the guard, so a null argument replaces any earlier insight while the
        // labels keep showing it.
        this.insight = insight;

        if (insight == null || getView() == null) {
            return;
        }
        textListingName.setText(insight.csListingName);

        String csTitle = getString(R.string.id_insights_for) + " " + insight.csListingType + " :";
        textListingStatistics.setText(csTitle);
        // The parent business wins when it is non-empty; with parent "" and owner "Sam" the line
        // reads "(Sam)".
        if ((insight.csParentBusiness.length() > 0)) {
            textListingStatisticsOwner.setText("(" + insight.csParentBusiness + ")");
        } else {
            textListingStatisticsOwner.setText("(" + insight.csListingOwner + ")");

        }
        // When isListingStatus is false the refresh button is hidden, so no refresh can be started
        // from this screen.
        if (insight.isListingStatus) {
            refreshLayout.setVisibility(View.VISIBLE);
        } else {
            refreshLayout.setVisibility(View.GONE);
        }
        callCount.setText(insight.calls);
        mailCount.setText(insight.emails);

        messageCount.setText(insight.chats);
        textTotalViews.setText(insight.views);

        textUniqueVisitors.setText(insight.visitors);
        textTotalActiveTime.setText(insight.active_time);

        // Renders as the monthly figure followed by the localized "views / month" words, e.g. "12
        // views / month".
        textAverageViews.setText(insight.views_per_months + " " + getResources().getString(R.string.id_views_small) + " / " + getResources().getString(R.string.id_month_small));
        textTotalLikes.setText(insight.total_likes);
        // The bookmark count is followed by the localized active-users label.
        textBookMarked.setText(insight.total_bookmarks + " " + getResources().getString(R.string.id_active_users));
        textTotalShare.setText(insight.total_share);
        textDateCreated.setText(CommonMethods.getEventDateInString(insight.created));
        textClicksToWebsite.setText(insight.websiteClicks);

        // getLastRefreshedDate is evaluated again for each branch; if its text already contains
        // the localized refreshed word it is shown unchanged, otherwise "REFRESHED " is prefixed,
        // so both forms carry that word.
        if (getLastRefreshedDate(insight.refreshed).contains(getActivity().getResources().getString(R.string.id_refreshed)))
            textLastRefreshed.setText(getLastRefreshedDate(insight.refreshed));
        else
            textLastRefreshed.setText("REFRESHED " + getLastRefreshedDate(insight.refreshed));

    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only refreshLayout is registered with this listener, so other ids are ignored.
        if (id == R.id.refreshLayout) {
            refreshToBoost();
        }
    }


    public interface OnFragmentInteractionListener {
        void onRefreshListing(boolean status);

    }


    public void setListener(OnFragmentInteractionListener listener) {
        mListener = listener;
    }

    public void getInsightCall(String vendorId, String listingId, ListingOptions.StatisticsOptions optionType, OptionType listingType) {
        // The listener is attached before the request starts, and updateValue applies its own null
        // and no-view checks to whatever arrives.
        StatisticsApiCall methodObj = new StatisticsApiCall(getActivity());
        methodObj.setListener(new StatisticsApiCall.StatisticsApiCallListener() {
            @Override
            public void onSuccess(Insight insight) {
                updateValue(insight);
            }
        });
        methodObj.statisticsInsightCall(vendorId, listingId, optionType, listingType);
    }

    /**
     * Last value given to updateValue, null included.
     */
    Insight insight;

    /**
     * updateddate is a time in seconds and is multiplied by 1000 to compare with
     * System.currentTimeMillis. Elapsed days are rounded, and only more than 30 gives the fixed
     * "over xx days ago" text: 30.4 days rounds to 30 and takes the TimeDifference branch, while
     * 30.5 rounds to 31 and gives the fixed text. A negative gap becomes 0 and also takes the
     * TimeDifference branch.
     */
    private String getLastRefreshedDate(long updateddate) {
        long currentTimeInSec = System.currentTimeMillis();
        long updateDate = updateddate * 1000L;

        // Elapsed days since the update, counted only once at least one full day has passed
        float value = (currentTimeInSec - updateDate) / 86400000f;
        value = value >= 1 ? value : 0;

        value=Math.round(value);

        if (value > 30) {
            return (getActivity().getResources().getString(R.string.id_refreshed) + " " + getActivity().getResources().getString(R.string.id_over_xx_days_ago));
        } else {

            TimeDifference timeDifference = new TimeDifference(currentTimeInSec, updateDate,false,getActivity());
            // TimeDifference receives both millisecond times, and its lowercased wording is
            // inserted into the localized "refreshed ... ago" format string.
            return String.format(getActivity().getResources().getString(R.string.id_refreshed_ago), timeDifference.getDifferenceString().toLowerCase());
        }
    }


    /**
     * Created by refreshToBoost and dismissed by refreshProfileHandler, which assumes a refresh
     * has shown it first.
     */
    private ProgressDialog progressDialog;

    public void refreshToBoost() {
        // Non-cancelable and untouchable outside, so only a message handled by
        // refreshProfileHandler closes it.
        progressDialog = ProgressDialog.show(getActivity(), "", getActivity().getResources()
                .getString(R.string.id_refreshing), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        // The network call runs off the UI thread; every outcome returns through
        // refreshProfileHandler, which touches views.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String methodName;
                HttpAppRequest httpAppRequest = new HttpAppRequest(getContext());
                try {
                    JSONObject jsonData = new JSONObject();
                    JSONObject param = new JSONObject();
                    JSONObject locationObj = new JSONObject();
                    // Body sent: {"data":{"id":csId,"type":option id of
                    // listingType},"lang":current language code}; a null listingType throws here
                    // and ends in the catch below.
                    param.put("id", csId);
                    param.put("type", listingType.csOptionID);
                    jsonData.put("data", param);
                    jsonData.put("lang", CommonMethods.getLangCode());
                    Log.e(AppConstants.TAG, "Refresh Param = " + jsonData.toString());

                    // Post listings go to "/refreshpost", every other type to "/refresh".
                    methodName = (eListingType == listing.ListingType.ePost.getValue()) ? "/refreshpost" : "/refresh";

                    AppResponse appResponse = httpAppRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + methodName, jsonData.toString(), true);
                    // Message codes: 1 carries the parsed JSON response, 0 carries a localized
                    // error string.
                    if (appResponse.getStatusCode() == HttpURLConnection.HTTP_OK) {
                        String resultStr = appResponse.getContentData();
                        Log.e(AppConstants.TAG, "Refresh Result = " + resultStr);
                        JSONObject resultObj = new JSONObject(resultStr);
                        // Message codes: 1 carries the parsed JSON response, and 0 carries a
                        // localized error string, also for a non-200 status.
                        refreshProfileHandler.obtainMessage(1, resultObj).sendToTarget();

                    } else {
                        // Any status other than 200 is reported with the same generic network
                        // failure text.
                        String csError = getActivity().getResources().getString(R.string.id_network_response_failure);
                        refreshProfileHandler.obtainMessage(0, csError).sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, including an unparsable body, yields the same code-0 message,
                    // so the dialog is still dismissed.
                    String csError = getActivity().getResources().getString(R.string.id_network_response_failure);
                    refreshProfileHandler.obtainMessage(0, csError).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Built with the no-argument constructor, so messages are handled on the thread that created
     * the fragment, which lets it update views.
     */
    Handler refreshProfileHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dismissed first, so the dialog closes whatever the outcome.
            progressDialog.dismiss();
            if (msg.what == 1) {
                try {
                    JSONObject jsonResult = (JSONObject) msg.obj;
                    // A response without "result" closes the dialog and shows nothing else.
                    if (jsonResult.has("result")) {
                        JSONObject resultObj = jsonResult.getJSONObject("result");
                        if (resultObj.getString("status").equalsIgnoreCase("success")) {
                            // On success the server's "updatedate", in seconds, replaces the
                            // refreshed label, always with the "REFRESHED " prefix.
                            long timestamp = resultObj.getLong("updatedate");
                            textLastRefreshed.setText("REFRESHED " + getLastRefreshedDate(timestamp));
                        } else {
                            // A failure without "code" is silent; with one, the server's "reason"
                            // is shown, and a missing "reason" throws JSONException into the catch
                            // below.
                            if (resultObj.has("code")) {
                                resultObj.getString("code");

                                CommonMethods.showMessageBox("", resultObj.getString("reason"), getActivity());
                            }
                        }
                    }

                } catch (JSONException e) {
                    // JSON errors show the exception text itself in the message box.
                    CommonMethods.showMessageBox("", e.getMessage(), getActivity());
                }
            } else if (msg.what == 0) {
                // Code 0 shows the localized error string prepared on the worker thread.
                CommonMethods.showMessageBox("", (String) msg.obj, getActivity());
            }
        }
    };

}
