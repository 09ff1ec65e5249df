/*
 * Fragment that lists an account's payment gateways and lets the user add or delete them before
 * continuing. updateScreenData stores the AccountSettingInfo and fetches the list through
 * PaymentGatewayOperations, whose callback rebuilds the RecyclerView adapter and its swipe touch
 * listener. Adding goes through PaymentGatewayActivity and fetches again on RESULT_OK. Deleting
 * asks for confirmation, calls the delete operation, then updates both the shown list and
 * accountSettingInfo.paymentGatewayList before fetching again. Continue hands the same
 * AccountSettingInfo to the host through continueButtonPressed.
 */
package com.ixsavel.workapp_v2.account;

import android.app.Activity;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsavel.classes.AccountSettingInfo;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.SwipeableRecyclerViewTouchListener;
import com.ixsavel.workapp.R;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link AccountPaymentGatewayFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AccountPaymentGatewayFragment extends Fragment implements View.OnClickListener {
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Replaced on every completed fetch; null until the first fetch returns.
     */
    PaymentGatewayListingAdapter paymentGatewayListingAdapter = null;

    private String mParam1;
    private String mParam2;
    /**
     * parentContext (from getContext) builds the operations and dialogs; myContext (from
     * getActivity) builds the adapter and layout manager.
     */
    private Context parentContext;

    RelativeLayout btnAddListing;
    RecyclerView recycleListing;
    TextView textContinue;
    AccountSettingInfo accountSettingInfo;
    /**
     * Replaced by the list each fetch returns; removeListing removes from it by row position.
     */
    ArrayList<AccountSettingInfo> accountSettingInfoArrayList = new ArrayList<>();

    private OnFragmentInteractionListener mListener;

    private View parentView;
    private Context myContext;
    /**
     * Remembers the swipe listener now attached so the next rebuild can detach it.
     */
    private SwipeableRecyclerViewTouchListener mSwipeTouchListener;

    public AccountPaymentGatewayFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment AccountPaymentGatewayFragment.
     */
    public static AccountPaymentGatewayFragment newInstance(String param1, String param2) {
        AccountPaymentGatewayFragment fragment = new AccountPaymentGatewayFragment();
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
        parentView = inflater.inflate(R.layout.fragment_edit_payment_gateway, container, false);
        // init reads parentView, so it must run after the inflate above.
        init();
        return parentView;
    }

    /**
     * No fetch starts here; the list stays empty until the host calls updateScreenData or an add
     * returns with RESULT_OK.
     */
    public void init() {
        parentContext = getContext();
        myContext = getActivity();

        btnAddListing = parentView.findViewById(R.id.btnAddListing);
        recycleListing = parentView.findViewById(R.id.recycleListing);
        textContinue = parentView.findViewById(R.id.text_continue);

        btnAddListing.setOnClickListener(this);
        textContinue.setOnClickListener(this);
    }


    public void setListener(OnFragmentInteractionListener listener) {
        mListener = listener;
    }

    public void setInitValues(AccountSettingInfo accountSettingInfo) {
        this.accountSettingInfo = accountSettingInfo;
    }

    /**
     * Forwards the Uri only when a listener has been set.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAddListing:
                // The request code must match the check in onActivityResult.
                startActivityForResult(new Intent(getActivity(), PaymentGatewayActivity.class), AppConstants.INTENT_ADD_PAYMENT_GATEWAY);
                break;
            case R.id.text_continue:
                moveToNextScreen();
                break;
            default:

        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        // Only a successful return from the add screen triggers a new fetch; a cancelled add
        // leaves the list as it is.
        if (requestCode == AppConstants.INTENT_ADD_PAYMENT_GATEWAY && resultCode == Activity.RESULT_OK) {
            data.getStringExtra("dummy");
            getPaymentGatewayList();
        }

    }

    /**
     * Must run after onCreateView, because the fetch callback sets an adapter on recycleListing.
     */
    public void updateScreenData(AccountSettingInfo accountSettingInfo) {
        this.accountSettingInfo = accountSettingInfo;
        getPaymentGatewayList();
    }


    /**
     * The list arrives through onGetPaymentGatewayList, which replaces accountSettingInfoArrayList
     * and rebuilds the adapter. Each call makes a new PaymentGatewayOperations built with the
     * current accountSettingInfo.
     */
    public void getPaymentGatewayList() {

        PaymentGatewayOperations paymentGatewayOperations = new PaymentGatewayOperations(parentContext, accountSettingInfo);
        paymentGatewayOperations.setListener(new PaymentGatewayOperations.GetPaymentGatewayListener() {
            @Override
            public void onGetPaymentGatewayList(ArrayList<AccountSettingInfo> accountSettingInfos) {

                accountSettingInfoArrayList = accountSettingInfos;
                initPaymentGatewayListAdapter(accountSettingInfoArrayList);
            }
        });
        paymentGatewayOperations.getPaymentGatewayList();

    }


    /**
     * Builds a new adapter and layout manager on every call instead of updating the old ones. Of
     * the adapter callbacks, only onRemove does anything; onUpdate and onOpenListing are empty.
     */
    public void initPaymentGatewayListAdapter(ArrayList<AccountSettingInfo> accountSettingInfoArrayList) {
        paymentGatewayListingAdapter = new PaymentGatewayListingAdapter(accountSettingInfoArrayList, myContext);
        recycleListing.setLayoutManager(new LinearLayoutManager(myContext));
        recycleListing.setAdapter(paymentGatewayListingAdapter);

        // Listener on adapter
        paymentGatewayListingAdapter.setListener(new PaymentGatewayListingAdapter.OnAdapterListener() {
            @Override
            public void onUpdate(String csListingId, int nPosition) {
            }

            @Override
            public void onRemove(String csListingId, int nPosition) {

                removeListing(csListingId, nPosition);
            }

            @Override
            public void onOpenListing(AccountSettingInfo mAccountSettingInfo) {
            }
        });

        // Listener on Swipe
        SwipeableRecyclerViewTouchListener swipeTouchListener =
                new SwipeableRecyclerViewTouchListener(recycleListing,
                        new SwipeableRecyclerViewTouchListener.SwipeListener() {
                            // Every row may be swiped in either direction.
                            @Override
                            public boolean canSwipeRight(int position) {
                                return true;
                            }

                            @Override
                            public boolean canSwipeLeft(int position) {
                                return true;

                            }


                            // The dismiss and right-swipe callbacks are empty, so no swipe changes
                            // data here; deletion goes through the adapter's onRemove.
                            @Override
                            public void onDismissedBySwipeLeft(RecyclerView recyclerView, int[] reverseSortedPositions) {
                            }

                            @Override
                            public void onDismissedBySwipeRight(RecyclerView recyclerView, int[] reverseSortedPositions) {
                            }

                            @Override
                            public void onRightSwipe(int position) {
                            }
                        });
        // getDimension returns pixels as a float; the int cast truncates before doubling and
        // negating, so a width of 80.6 px gives a left-swipe limit of -160.
        swipeTouchListener.nMaxLeftSwipe = -2 * (int) getResources().getDimension(R.dimen.row_trash_bg_width);
        // Without removing the previous listener, each fetch would add one more touch listener to
        // the same RecyclerView.
        if (mSwipeTouchListener != null) {
            recycleListing.removeOnItemTouchListener(mSwipeTouchListener);
        }
        mSwipeTouchListener = swipeTouchListener;
        recycleListing.addOnItemTouchListener(swipeTouchListener);
    }


    /**
     * Asks for confirmation in a light device-default dialog. Only Yes sends the delete, and the
     * lists change only when the callback reports bRemoved true; onFail is empty, so a failed
     * delete leaves list and screen unchanged. An exception while building or showing the dialog
     * is printed, and no dialog appears.
     */
    public void removeListing(final String csListingId, final int nPosition) {

        try {
            AlertDialog.Builder builder15 = new AlertDialog.Builder(new ContextThemeWrapper(parentContext,
                    android.R.style.Theme_DeviceDefault_Light_Dialog));
            builder15.setMessage(parentContext.getResources().getString(R.string.id_delete_payment_gateway));
            builder15.setPositiveButton(parentContext.getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    PaymentGatewayOperations paymentGatewayOperations = new PaymentGatewayOperations(parentContext, accountSettingInfo);
                    paymentGatewayOperations.setOnDeletePaymentGateway(new PaymentGatewayOperations.DeletePaymentGatewayListener() {

                        @Override
                        public void deletePaymentGatewayListener(boolean bRemoved) {
                            if (bRemoved) {

                                // Example: deleting the row at position 2 removes index 2 from the
                                // local list and tells the adapter row 2 is gone;
                                // removeItemFromList then drops the entry with the same id from
                                // accountSettingInfo, and a new fetch rebuilds the adapter.
                                accountSettingInfoArrayList.remove(nPosition);
                                paymentGatewayListingAdapter.notifyItemRemoved(nPosition);
                                removeItemFromList(csListingId);
                                getPaymentGatewayList();
                            }
                        }

                        @Override
                        public void onFail() {

                        }
                    });
                    paymentGatewayOperations.deletePaymentGateway(csListingId);
                    // Closes the dialog right after the delete is sent, without waiting for its
                    // callback.
                    dialog.cancel();
                }
            });
            builder15.setNegativeButton(parentContext.getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            builder15.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches ids ignoring case and removes only the first match; an id that is not present leaves
     * the list unchanged. Breaking right after remove stops the loop before it walks the shifted
     * indexes.
     */
    public void removeItemFromList(String csPaymentGatewayId) {
        for (int i = 0; i < accountSettingInfo.paymentGatewayList.size(); i++) {
            if (accountSettingInfo.paymentGatewayList.get(i).csPaymentGatewayId.equalsIgnoreCase(csPaymentGatewayId)) {
                accountSettingInfo.paymentGatewayList.remove(i);
                break;
            }
        }
    }


    /**
     * Passes the same AccountSettingInfo on; setListener must have been called before Continue is
     * tapped, because mListener is used without a null check.
     */
    public void moveToNextScreen() {
        mListener.continueButtonPressed(accountSettingInfo);

    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);

        void continueButtonPressed(AccountSettingInfo accountSettingInfo);
    }
}
