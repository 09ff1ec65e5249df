/*
 * Shows the user's bookmarked listings inside a host that sizes the fragment from the heights it
 * reports. After setListener, the host calls updateScreenData, which runs MyHomeListing.
 * MyHomeListing shows a shimmer placeholder and asks HomeInfoList for bookmarks. A reply either
 * builds a non-scrolling RecyclerView through initListAdapter or swaps in a no-listing view
 * through setNoListingLayout. Removing a row shrinks the list and the reported height, and falls
 * back to the empty view when the last row goes. Account failures end in a logout, either at once
 * or after the inactive-user dialog.
 */
package com.ixsavel.workapp_v2.home.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.ixsavel.utils.NonScrollLayoutManager;
import com.ixsavel.utils.ShimmerLayout;
import com.ixsavel.utils.UserStatusEmail;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.home.HomeInfoList;
import com.ixsavel.workapp_v2.home.adapters.BookmarkListingsAdapter;
import com.ixsavel.workapp_v2.home.classes.MyBookmark;
import com.ixsavel.workapp_v2.home.classes.baseHomeList;
import com.ixsavel.workapp_v2.listing.CommonViews.NoListingLayout;
import com.ixsavel.workapp_v2.listing.auto.AutoListing;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link BookmarkListingsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class BookmarkListingsFragment extends Fragment {

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private View parentView = null;
    /**
     * Every path except init and onButtonPressed calls this without a null check. setListener must
     * therefore run before a load starts or a row can be removed.
     */
    private OnFragmentInteractionListener mListener;

    private Context  myContext ;
    LinearLayout listingRootView ;
    RecyclerView recycleListing ;
    private ShimmerLayout shimmerLayout;

    ArrayList<MyBookmark> myBookmarks = new ArrayList<>() ;

    BookmarkListingsAdapter bookmarkListingsAdapter = null ;
    /**
     * Holds listingRootView's children while the no-listing view replaces them. Null means the
     * normal children are attached and nothing is saved.
     */
    private ArrayList<View> savedListingViews = null ;

    public BookmarkListingsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment BookmarkListingsFragment.
     */
    public static BookmarkListingsFragment newInstance(String param1, String param2) {
        BookmarkListingsFragment fragment = new BookmarkListingsFragment();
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
        parentView = inflater.inflate(R.layout.fragment_home_my_listing, container, false);
        listingRootView = parentView.findViewById(R.id.listingRootView);
        // A freshly inflated hierarchy has nothing saved yet. Clearing the field keeps
        // restoreListingViews from re-adding views of a destroyed hierarchy.
        savedListingViews = null ;
        init();
        return parentView;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    public void setListener( OnFragmentInteractionListener listener )
    {
        mListener = listener ;
    }

    public void updateScreenData( boolean isRotationOrBackFromSubFragment )
    {
        MyHomeListing( isRotationOrBackFromSubFragment, false );
    }

    public void init() {
        myContext = getContext() ;
        recycleListing = parentView.findViewById(R.id.recycleListing);

        shimmerLayout = parentView.findViewById(R.id.shimmerLayout);
        shimmerLayout.setShimmerColor(getResources().getColor(R.color.loading_animation_color));
        shimmerLayout.setAlpha(0.4f);
        shimmerLayout.setShimmerAngle(10);
        CommonMethods.showShimmerLayout(shimmerLayout);


        // The placeholder height is 20 dp plus 390 dp, the same value MyHomeListing reports while
        // loading. The null check lets this run from onCreateView before the host has called
        // setListener.
        if ( mListener != null )
            mListener.updatedHeight( CommonMethods.dpToPx( 20, myContext ) + CommonMethods.dpToPx( 390, myContext ) );
    }

    public void initListAdapter()
    {
        bookmarkListingsAdapter = new BookmarkListingsAdapter( myBookmarks, myContext );
        NonScrollLayoutManager mLayoutManager = new NonScrollLayoutManager(myContext);
        mLayoutManager.setScrollEnabled(false);
        recycleListing.setLayoutManager(mLayoutManager );
        recycleListing.setNestedScrollingEnabled(false);
        recycleListing.setAdapter( bookmarkListingsAdapter );
        bookmarkListingsAdapter.setListener(new BookmarkListingsAdapter.OnAdapterListener() {
            @Override
            public void onUpdate(String csSelectedId, int nPosition) {

            }

            @Override
            public void onRemove(String csSelectedId, int nPosition) {
                // The row is removed by its adapter position. notifyItemRangeChanged then rebinds
                // the rows that moved up so their positions match again; removing position 1 of 4
                // leaves 3 rows and rebinds from 1.
                myBookmarks.remove( nPosition ) ;
                bookmarkListingsAdapter.notifyItemRemoved(nPosition);
                bookmarkListingsAdapter.notifyItemRangeChanged(nPosition, myBookmarks.size());

                // The new height is the row count times the row dimension, truncated to int, plus
                // 20 dp. For example, 2 rows at 120 px give 240 px plus the padding. Removing the
                // last row shows the empty view, which reports its own height.
                if ( myBookmarks.size() > 0 )
                    mListener.updatedHeight( myBookmarks.size() * (int)myContext.getResources().getDimension(R.dimen.my_bookmark_row_height) + CommonMethods.dpToPx( 20, myContext ) );
                else
                    setNoListingLayout();
            }

            @Override
            public void onOpenListing(AutoListing autoListing)
            {
            }
        });

    }

    public void MyHomeListing( boolean isRotationOrBackFromSubFragment, boolean isForceRefresh )
    {
        //---Send API---
        HomeInfoList homeInfoList = new HomeInfoList( myContext, baseHomeList.ListingType.eBookmark );

        homeInfoList.addBookmarkListener(new HomeInfoList.MyBookMarksListener(){

            @Override
            public void onGetBookmarks(ArrayList<MyBookmark> bookmarks)
            {
                // Restoring first means an empty result from an earlier load no longer covers the
                // list that is about to be shown.
                restoreListingViews();
                recycleListing.setVisibility(View.VISIBLE);
                CommonMethods.hideShimmerLayout(shimmerLayout);
                myBookmarks = bookmarks ;
                initListAdapter();

                // An empty list delivered here reports only the 20 dp padding, because this path
                // never switches to the no-listing view.
                mListener.updatedHeight( myBookmarks.size() * (int)myContext.getResources().getDimension(R.dimen.my_bookmark_row_height) + CommonMethods.dpToPx( 20, myContext ) );

                mListener.onAPICallEnd();
            }

            @Override
            public void onNoListing()
            {
                CommonMethods.hideShimmerLayout(shimmerLayout);
                setNoListingLayout();
            }

        });

        homeInfoList.addHomeInfoListListener(new HomeInfoList.HomeInfoListListener() {
            @Override
            public void onCallFail(String clFlag, String message) {
                // Any flag other than "0" shows the message and logs out at once. "0" instead
                // offers the inactive-user dialog.
                if (!clFlag.equalsIgnoreCase("0")) {
                    CommonMethods.showMessageBox("", message, myContext);
                    CommonMethods.callLogout( myContext );
                } else {
                    popupInActiveUserStatus(message);
                }
            }
        });

        // Before the request, any saved children come back and the view enters its loading state:
        // shimmer on, list hidden, placeholder height reported.
        restoreListingViews();
        CommonMethods.showShimmerLayout(shimmerLayout);
        recycleListing.setVisibility(View.GONE);
        mListener.updatedHeight( CommonMethods.dpToPx( 20, myContext ) + CommonMethods.dpToPx( 390, myContext ) );
        homeInfoList.getListing(isRotationOrBackFromSubFragment, 1) ;

    }

    /**
     * Both buttons end in a logout: Submit goes through sendInActiveEmail first, and Cancel logs
     * out directly. An exception while building or showing the dialog is printed and swallowed, so
     * the user is neither prompted nor logged out.
     */
    public void popupInActiveUserStatus( String message )
    {
        try {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));

            dialogBuilder.setMessage(message).setPositiveButton(R.string.id_submit, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sendInActiveEmail();
                }
            }).setNegativeButton(R.string.id_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    CommonMethods.callLogout( myContext );
                }
            }).setIcon(android.R.drawable.ic_dialog_alert).show();

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs out as soon as the email callback fires, whatever success holds. The popup receives the
     * user name kept in AppConstants.appContact.
     */
    public void sendInActiveEmail()
    {
        UserStatusEmail email = new UserStatusEmail( myContext );
        email.setListener(new UserStatusEmail.UserStatusEmailListener() {
            @Override
            public void onSendEmail(boolean success) {
                CommonMethods.callLogout( myContext );
            }
        });
        email.popupSendStatusEmail( AppConstants.appContact.csUserName );
    }

    /**
     * Children are saved only when nothing is saved yet; otherwise a second empty result would
     * save the no-listing view and lose the originals. The host then gets 200 dp plus 10 dp, and
     * onAPICallEnd closes the load.
     */
    void setNoListingLayout()
    {
        NoListingLayout noListingLayout = new NoListingLayout(myContext);
        noListingLayout.setNoListingText(myContext.getResources().getString(R.string.id_no_current_bookmarks ));
        if ( savedListingViews == null ) {
            savedListingViews = new ArrayList<>();
            for ( int i = 0; i < listingRootView.getChildCount(); i++ )
                savedListingViews.add( listingRootView.getChildAt(i) );
        }
        listingRootView.removeAllViews();
        listingRootView.addView(noListingLayout);

        mListener.updatedHeight( CommonMethods.dpToPx( 200, myContext ) + CommonMethods.dpToPx( 10, myContext ) );

        mListener.onAPICallEnd();
    }

    /**
     * Does nothing when nothing is saved. Otherwise it re-adds the saved children in their
     * original order and clears the field so the next empty result saves afresh.
     */
    private void restoreListingViews()
    {
        if ( savedListingViews == null )
            return;
        listingRootView.removeAllViews();
        for ( View v : savedListingViews )
            listingRootView.addView( v );
        savedListingViews = null;
    }

    /**
     * Callbacks from this fragment to its host.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
        void updatedHeight( int nHeight ) ;
        /**
         * Fires after the final height has been reported, for a filled list or an empty one, but
         * not from onCallFail.
         */
        void onAPICallEnd() ;
    }
}
