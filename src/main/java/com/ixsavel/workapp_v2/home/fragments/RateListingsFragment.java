/*
 * Loads ratings through HomeInfoList and shows a shimmer placeholder while it waits. It then
 * either fills a non-scrolling RecyclerView or swaps in a no-ratings layout. Because the list does
 * not scroll itself, every state change reports a pixel height to the host through
 * OnFragmentInteractionListener.updatedHeight, and onAPICallEnd marks the end of a load that
 * succeeded or came back empty. A failed load either logs the user out or, for error code "0",
 * offers to send a status email and then logs out. The listener must be set before any load,
 * because the load callbacks call it directly.
 */
package com.ixsavel.workapp_v2.home.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.ListingOperations;
import com.ixsavel.utils.NonScrollLayoutManager;
import com.ixsavel.utils.ShimmerLayout;
import com.ixsavel.utils.UserStatusEmail;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.ViewRatingActivity;
import com.ixsavel.workapp_v2.home.HomeInfoList;
import com.ixsavel.workapp_v2.home.adapters.RateListingsAdapter;
import com.ixsavel.workapp_v2.home.classes.MyRating;
import com.ixsavel.workapp_v2.home.classes.baseHomeList;
import com.ixsavel.workapp_v2.listing.CommonViews.NoListingLayout;
import com.ixsavel.workapp_v2.listing.listing;

import java.util.ArrayList;

public class RateListingsFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    private ShimmerLayout shimmerLayout;
    private View parentView;
    private Context myContext;
    RecyclerView recycleListing;
    ArrayList<MyRating> myRatings=new ArrayList<>();
    RateListingsAdapter rateListingsAdapter=null;
    LinearLayout listingRootView;
    /**
     * Holds the children of listingRootView that were taken out while the empty-state layout is
     * shown; restoreListingViews puts them back and then empties this list.
     */
    private ArrayList<View> detachedViews=new ArrayList<>();

    public RateListingsFragment() {
        // Required empty public constructor
    }

    /**
     * Stores both strings in the arguments Bundle so that onCreate reads them back, including
     * after the system recreates the fragment.
     */
    public static RateListingsFragment newInstance(String param1, String param2) {
        RateListingsFragment fragment = new RateListingsFragment();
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
        parentView=inflater.inflate(R.layout.fragment_home_my_listing, container, false);
        listingRootView=parentView.findViewById(R.id.listingRootView);
        // A fresh layout was just inflated, so views detached from an earlier layout must not be
        // re-added to this one.
        detachedViews.clear();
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
     * Reloads with the shimmer placeholder and passes isInitLoad as the refresh flag; this path
     * never takes the refresh-all branch.
     */
    public void updateScreenData(boolean isInitLoad) {
        MyHomeListing(isInitLoad,false);
    }


    /**
     * Needs parentView, so it only works after inflation in onCreateView. It starts the shimmer
     * and, when a listener is set, reports the placeholder height of dpToPx(20) + dpToPx(390)
     * pixels.
     */
    public void init()
    {
        myContext=getContext();
        recycleListing =parentView.findViewById(R.id.recycleListing);

        shimmerLayout=parentView.findViewById(R.id.shimmerLayout);
        shimmerLayout.setShimmerColor(getResources().getColor(R.color.loading_animation_color));
        shimmerLayout.setAlpha(0.40f);
        shimmerLayout.setShimmerAngle(10);
        CommonMethods.showShimmerLayout(shimmerLayout);

        if(mListener!=null) {
            int nHeight = CommonMethods.dpToPx(20, myContext) + CommonMethods.dpToPx(390, myContext);
            mListener.updatedHeight(nHeight);
        }
    }

    /**
     * Builds a new adapter over the current myRatings on every call, so the rows shown are
     * whatever list myRatings refers to at that moment. Scrolling is turned off in both the layout
     * manager and nested scrolling; the fragment reports its full height to the host instead.
     */
    public void initListAdapter()
    {
        rateListingsAdapter=new RateListingsAdapter(myRatings,myContext);
        NonScrollLayoutManager nonScrollLayoutManager=new NonScrollLayoutManager(myContext);
        nonScrollLayoutManager.setScrollEnabled(false);

        recycleListing.setLayoutManager(nonScrollLayoutManager);
        recycleListing.setNestedScrollingEnabled(false);
        recycleListing.setAdapter(rateListingsAdapter);
        rateListingsAdapter.setListener(new RateListingsAdapter.OnAdapterListener() {
            // Opens ViewRatingActivity for the tapped rating, passing its id and type as the csID
            // and csType extras.
            @Override
            public void onViewRating(String csID, String csType) {
                Intent intent=new Intent(myContext, ViewRatingActivity.class);
                intent.putExtra("csID",csID);
                intent.putExtra("csType",csType);
                myContext.startActivity(intent);
            }
        });
    }

    /**
     * When isRefreshAll is set, this skips the placeholder and calls refreshAllListing. Otherwise
     * it hides the list, shows the shimmer and requests page 1 with isRefresh. Results arrive in
     * onGetRatings or onNoListing, and failures arrive in onCallFail.
     */
    public void MyHomeListing(boolean isRefresh,boolean isRefreshAll)
    {
        HomeInfoList infoListing=new HomeInfoList(myContext, baseHomeList.ListingType.eRating);

        infoListing.addMyRatingsListener(new HomeInfoList.MyRatingsListener() {
            @Override
            public void onGetRatings(ArrayList<MyRating> myRatingsArray) {
                // Undoes any earlier empty-state swap first; otherwise the RecyclerView would
                // still be detached from listingRootView.
                restoreListingViews();
                recycleListing.setVisibility(View.VISIBLE);

                CommonMethods.hideShimmerLayout(shimmerLayout);

                // The field now refers to the list object handed over by HomeInfoList, so
                // removeListing edits that same list.
                myRatings=myRatingsArray;

                initListAdapter();
                mListener.onAPICallEnd();

               // The height is the row dimension times the row count, plus 20dp. For example, 3
               // ratings with a 100px row and 20dp converting to 40px give 3*100+40 = 340px.
               int nHeight=((int)myContext.getResources().getDimension(R.dimen.my_rating_row_height)) *myRatings.size()+CommonMethods.dpToPx(20, myContext);
               mListener.updatedHeight(nHeight);
            }

            @Override
            public void onNoListing() {
                // An empty result replaces the list area with a message layout; setNoListingLayout
                // also reports the height and calls onAPICallEnd.
                CommonMethods.hideShimmerLayout(shimmerLayout);
                setNoListingLayout();
            }
        });
        infoListing.addHomeInfoListListener(new HomeInfoList.HomeInfoListListener() {
            @Override
            public void onCallFail(String csErrorCode, String csErrorText) {

                // error code "0" asks the inactive user to send a status email
                if(!csErrorCode.equalsIgnoreCase("0"))
                {
                    // Any code other than "0" shows the server text and then logs the user out.
                    CommonMethods.showMessageBox("",csErrorText,myContext);
                    CommonMethods.callLogout(myContext);
                }
                else {
                    popupInActiveUserStatus(csErrorText);
                }
            }
        });

        if(isRefreshAll) {
            infoListing.refreshAllListing();
        }
        else {
            restoreListingViews();
            recycleListing.setVisibility(View.GONE);

            CommonMethods.showShimmerLayout(shimmerLayout);
            int nHeight = CommonMethods.dpToPx(20, myContext) + CommonMethods.dpToPx(390, myContext);
            mListener.updatedHeight(nHeight);

            infoListing.getListing(isRefresh, 1);
        }
    }
    /**
     * Submit sends the status email, which logs out when it completes, and Cancel logs out at
     * once. Any exception while building or showing the dialog is printed and swallowed, and in
     * that case no dialog appears and no logout happens.
     */
    public void popupInActiveUserStatus(String csMessage)
    {
        try {
            new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog))
                    .setMessage(csMessage)
                    .setPositiveButton(R.string.id_submit, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            sendInActiveEmail();

                        }})
                    .setNegativeButton(R.string.id_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            CommonMethods.callLogout(myContext);

                        }})
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Logs out as soon as the email callback fires, whether or not the send succeeded.
     */
    public void sendInActiveEmail()
    {
        UserStatusEmail statusEmail=new UserStatusEmail(myContext);
        statusEmail.setListener(new UserStatusEmail.UserStatusEmailListener() {
            @Override
            public void onSendEmail(boolean isSuccess) {
                CommonMethods.callLogout(myContext);
            }
        });

        statusEmail.popupSendStatusEmail(AppConstants.appContact.csUserName);
    }

    /**
     * The host implements this. updatedHeight receives the pixel height for each state, and
     * onAPICallEnd fires after the ratings or the empty state are shown but not after a failed
     * call.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
        void updatedHeight(int height);
        void onAPICallEnd();

    }

    /**
     * Removes a listing through ListingOperations. Only on success does it drop the entry at
     * nPosition from myRatings and animate its removal, and nPosition must still be a valid index
     * into myRatings when the callback runs.
     */
    public void removeListing(String csListingID, int nPosition) {
        ListingOperations listingOperations=new ListingOperations(myContext);
        listingOperations.setListener(new ListingOperations.APostListingOperationsListener() {
            @Override
            public void onOperationDone(boolean isSuccess) {
                if(isSuccess) {
                    myRatings.remove(nPosition);
                    rateListingsAdapter.notifyItemRemoved(nPosition);
                }
            }
        });
        listingOperations.RemoveListingMessage(AppConstants.AUTO,csListingID, listing.ListingType.ePost);
    }

    /**
     * Calling restoreListingViews before collecting the children means a second call in a row
     * collects the original children again, not the message layout.
     */
    void setNoListingLayout()
    {
        NoListingLayout noListingLayout=new NoListingLayout(myContext);
        noListingLayout.setNoListingText(myContext.getResources().getString(R.string.id_no_current_ratings));

        restoreListingViews();
        // Children are copied out before removeAllViews so that the original children can be
        // re-added later in the same order.
        for(int i=0;i<listingRootView.getChildCount();i++) {
            detachedViews.add(listingRootView.getChildAt(i));
        }
        listingRootView.removeAllViews();
        listingRootView.addView(noListingLayout);

        // Reports dpToPx(200) + dpToPx(10) pixels as the height of the message layout.
        int nHeight= CommonMethods.dpToPx(200, myContext) +CommonMethods.dpToPx(10, myContext);
        mListener.updatedHeight(nHeight);
        mListener.onAPICallEnd();
    }

    /**
     * Does nothing unless the empty state is showing. Otherwise it replaces the root's children
     * with the saved views in their original order.
     */
    private void restoreListingViews()
    {
        if(detachedViews.isEmpty()) {
            return;
        }
        listingRootView.removeAllViews();
        for(View view : detachedViews) {
            listingRootView.addView(view);
        }
        detachedViews.clear();
    }
}
