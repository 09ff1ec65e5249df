/*
 * Shows the user's cart items as a non-scrolling list and tells its host how much height to allot
 * and when a load ends. MyHomeListing registers cart and failure listeners on a new HomeInfoList,
 * then either forces a refresh or shows a shimmer and requests the list. A reply rebuilds the
 * adapter through initListAdapter. An empty result swaps listingRootView's children for a
 * no-listing view, which restoreListingViews undoes on the next load. A checkout tap on a row goes
 * straight to the host through onOpenCheckOut.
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
import com.ixsavel.workapp_v2.home.adapters.CartListingsAdapter;
import com.ixsavel.workapp_v2.home.classes.MyCart;
import com.ixsavel.workapp_v2.home.classes.baseHomeList;
import com.ixsavel.workapp_v2.listing.CommonViews.NoListingLayout;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link CartListingsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CartListingsFragment extends Fragment {

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private View parentView = null;
    /**
     * MyHomeListing, its callbacks, setNoListingLayout and the checkout relay all call this
     * without a null check. setListener has to come before the first load.
     */
    private OnFragmentInteractionListener mListener;

    private Context myContext ;
    LinearLayout listingRootView ;
    RecyclerView recycleMyCart ;
    private ShimmerLayout shimmerLayout;

    /**
     * Only onGetCartItems replaces this list, and it builds the adapter right after, so the list
     * and adapter always come from the same reply.
     */
    ArrayList<MyCart> myCartItems = new ArrayList<>();
    CartListingsAdapter myCartListingsAdapter = null ;
    /**
     * While the no-listing view is shown, this holds listingRootView's original children. Null
     * means nothing is set aside.
     */
    private ArrayList<View> savedListingViews = null ;

    public CartListingsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment CartListingsFragment.
     */
    public static CartListingsFragment newInstance(String param1, String param2) {
        CartListingsFragment fragment = new CartListingsFragment();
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
        parentView = inflater.inflate(R.layout.fragment_home_my_cart, container, false);
        listingRootView = parentView.findViewById(R.id.listingRootView);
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

    /**
     * The list starts empty and is only filled in onGetCartItems, just before the adapter is
     * created. A non-empty list therefore means myCartListingsAdapter exists, and the size check
     * keeps a refresh from running before any load.
     */
    public void updateListAfterSellerRemoved( String nSelectedId )
    {
        if ( myCartItems.size() > 0 ) {
            myCartListingsAdapter.notifyDataSetChanged();
        }
    }

    public void init() {
        // Every later method relies on this context, so none of them may run before onCreateView
        // has called init.
        myContext = getContext() ;
        recycleMyCart = parentView.findViewById(R.id.recycleMyCart);

        shimmerLayout = parentView.findViewById(R.id.shimmerLayout);
        shimmerLayout.setShimmerColor(getResources().getColor( R.color.loading_animation_color ) );
        shimmerLayout.setAlpha(0.4f) ;
        shimmerLayout.setShimmerAngle(10);
        CommonMethods.showShimmerLayout(shimmerLayout);

        // The guard is needed because onCreateView can run before the host has attached a
        // listener.
        if ( mListener != null )
            mListener.updatedHeight( CommonMethods.dpToPx( 20, myContext ) + CommonMethods.dpToPx( 390, myContext ) );

    }

    public void initListAdapter()
    {
        // A fresh adapter is built on every load instead of updating the old one. Its listener has
        // to be set again each time for that reason.
        myCartListingsAdapter = new CartListingsAdapter( myCartItems, myContext );
        NonScrollLayoutManager mLayoutManager = new NonScrollLayoutManager(myContext);
        mLayoutManager.setScrollEnabled(false);
        recycleMyCart.setLayoutManager(mLayoutManager );
        recycleMyCart.setNestedScrollingEnabled(false);
        recycleMyCart.setAdapter( myCartListingsAdapter );
        myCartListingsAdapter.setListener(new CartListingsAdapter.OnAdapterListener() {

            @Override
            public void onOpenCheckout(String csCartItemId, String csCartItemType)
            {
                // Passes the row's item id and type to the host unchanged; this fragment does not
                // handle checkout itself.
                mListener.onOpenCheckOut( csCartItemId, csCartItemType );
            }
        });

    }

    public void MyHomeListing( boolean isRotationOrBackFromSubFragment, boolean isForceRefresh )
    {
        HomeInfoList homeInfoList = new HomeInfoList( myContext, baseHomeList.ListingType.eCart );

        homeInfoList.addMyCartListener(new HomeInfoList.MyCartListener() {

            @Override
            public void onGetCartItems(ArrayList<MyCart> carts )
            {
                // Puts back any children an earlier empty result removed, before the list is made
                // visible.
                restoreListingViews();
                CommonMethods.hideShimmerLayout(shimmerLayout);
                recycleMyCart.setVisibility(View.VISIBLE);
                myCartItems = carts ;
                initListAdapter();

                // The height is the item count times the cart row dimension, cast to int, plus 20
                // dp. For example, 3 items at 150.5 px each count 150 px per row, giving 450 px
                // plus the padding.
                mListener.updatedHeight( myCartItems.size() * (int)myContext.getResources().getDimension(R.dimen.my_cart_row_height) + CommonMethods.dpToPx( 20, myContext ) );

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
                // A flag other than "0" shows the message and logs out right away. "0" means the
                // inactive-user path, which offers to send a status email first.
                if (!clFlag.equalsIgnoreCase("0")) {
                    CommonMethods.showMessageBox("", message, myContext);
                    CommonMethods.callLogout( myContext );
                } else {
                    popupInActiveUserStatus(message);
                }
            }
        });

        // A forced refresh skips the shimmer, the hidden list and the placeholder height that the
        // normal path sets up. The current rows stay on screen until a reply arrives.
        if ( isForceRefresh )
            homeInfoList.refreshAllListing();
        else {
            restoreListingViews();
            recycleMyCart.setVisibility(View.GONE);
            CommonMethods.showShimmerLayout(shimmerLayout);
            mListener.updatedHeight( CommonMethods.dpToPx( 20, myContext ) + CommonMethods.dpToPx( 390, myContext ) );
            // Both listeners are registered before this call, so a reply delivered even during the
            // call finds them in place.
            homeInfoList.getListing(isRotationOrBackFromSubFragment, 1);
        }

    }

    /**
     * Submit sends a status email before logging out, and Cancel logs out at once. An exception
     * while showing the dialog is only printed, which leaves the user logged in.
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
     * The logout runs when the email callback fires, regardless of the success flag.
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
     * Children are saved only once, so repeated empty results never treat the no-listing view as
     * an original child. The host is told 200 dp plus 10 dp, then onAPICallEnd ends the load.
     */
    void setNoListingLayout()
    {
        NoListingLayout noListingLayout = new NoListingLayout(myContext);
        noListingLayout.setNoListingText(myContext.getResources().getString(R.string.id_no_current_items ));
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
     * When nothing is saved this returns at once. Otherwise it replaces the no-listing view with
     * the saved children in order and resets the field.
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
         * Receives the id and type of the cart item whose checkout was tapped, exactly as the
         * adapter reported them.
         */
        void onOpenCheckOut( String csCartItemId, String csCartItemType  ) ;
        void onAPICallEnd() ;
    }
}
