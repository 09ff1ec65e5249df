/*
 * Lists the user's purchases in a vertical RecyclerView backed by TransactionHistoryAdapter. The
 * host calls setInitValues once per page of data after the view is created; each call appends the
 * page to allpurchases and builds a new adapter over that same list. The adapter's load-more
 * clicks are passed on to this fragment's own LoadMoreListener, which the host sets to fetch the
 * next page, and on every call after the first the list scrolls near the end of the rows.
 */
package com.ixsavel.workapp_v2.settings.transaction.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.settings.transaction.adapters.TransactionHistoryAdapter;
import com.ixsavel.workapp_v2.settings.transaction.classes.Transaction;
import com.ixsavel.workapp_v2.shoping_cart.classes.WACart;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

public class PurchaseHistoryFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    View FragmentView;
    Context myContext;
    List<Transaction> allpurchases = new ArrayList<>();
    RecyclerView recycleTransactionHistory;

    /**
     * Receives the adapter's load-more clicks; it must be set before the load-more row can be
     * pressed.
     */
    private LoadMoreListener loadMoreListener;
    private boolean isFirstload = true;

    public PurchaseHistoryFragment() {
        // Required empty public constructor
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener)
    {   this.loadMoreListener = loadMoreListener;   }

    private OnFragmentInteractionListener mListener;

    public static PurchaseHistoryFragment newInstance(String param1, String param2) {
        PurchaseHistoryFragment fragment = new PurchaseHistoryFragment();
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
        FragmentView = inflater.inflate(R.layout.fragment_settings_transaction_history, container, false);
        init();
        return FragmentView;
    }

    public void setListener(OnFragmentInteractionListener listener)
    {   mListener = listener;   }

    public interface OnFragmentInteractionListener {
        void onContinueButtonPressed(WACart wacart);
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Appends rather than replaces, so passing the same transactions twice shows them twice. It
     * must run after onCreateView, because building the adapter uses the RecyclerView found in
     * init.
     */
    public void setInitValues(List<Transaction> allpurchases, boolean isHideLoadMore)
    {
        this.allpurchases.addAll(allpurchases);
        initPurchaseHistoryAdapter(isHideLoadMore);
    }

    public void init()
    {
        // Context used by the adapter for resources and for starting the detail screen.
        myContext = getActivity();
        recycleTransactionHistory = FragmentView.findViewById(R.id.recycleTransactionHistory);
    }

    void initPurchaseHistoryAdapter(boolean isHideLoadMore)
    {
        // A new adapter is built on every call, but it always wraps the same allpurchases list,
        // which holds every page loaded so far.
        TransactionHistoryAdapter transactionHistoryAdapter = new TransactionHistoryAdapter(allpurchases, myContext, isHideLoadMore);
        transactionHistoryAdapter.setLoadMoreListener(new TransactionHistoryAdapter.LoadMoreListener() {
            @Override
            public void onLoadMoreClicked() {
                loadMoreListener.onLoadMoreClicked();
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(myContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycleTransactionHistory.setLayoutManager(linearLayoutManager);
        recycleTransactionHistory.setAdapter(transactionHistoryAdapter);
        // The first call leaves the list at the top; later calls jump near the end, for example
        // after a second page brings the list to 20 purchases this scrolls to position 11.
        if(!isFirstload)
            recycleTransactionHistory.scrollToPosition(allpurchases.size()-9);
        isFirstload = false;
    }

    /**
     * Implemented by the host to load more purchases, which then come back through setInitValues.
     */
    public interface LoadMoreListener extends EventListener {
        void onLoadMoreClicked();
    }
}
