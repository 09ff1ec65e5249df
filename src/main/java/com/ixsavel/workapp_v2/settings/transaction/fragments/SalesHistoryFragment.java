/*
 * Lists the user's sales in a vertical RecyclerView, using the same TransactionHistoryAdapter as
 * the purchase list. Each setInitValues call, made by the host after onCreateView, adds a page to
 * allSales and sets a fresh adapter over that same list. Load-more clicks from the adapter go to
 * the LoadMoreListener set on this fragment, and isFirstLoad decides whether the list scrolls
 * after the rows are set.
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

public class SalesHistoryFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    View FragmentView;
    Context myContext;
    List<Transaction> allSales = new ArrayList<>();
    RecyclerView recycleTransactionHistory;
    /**
     * Stays true only until the first adapter is built; after that, every reload scrolls toward
     * the newly added rows.
     */
    private boolean isFirstLoad = true;
    /**
     * Receives the adapter's load-more clicks; the host must set it before the load-more row can
     * be pressed.
     */
    private LoadMoreListener loadMoreListener;

    public SalesHistoryFragment() {
        // Required empty public constructor
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener)
    {   this.loadMoreListener = loadMoreListener;   }

    private OnFragmentInteractionListener mListener;

    public static SalesHistoryFragment newInstance(String param1, String param2) {
        SalesHistoryFragment fragment = new SalesHistoryFragment();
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
     * The given sales are added after those already held, so rows accumulate page by page and a
     * repeated page appears twice. The view must already exist, since the adapter is attached to
     * the RecyclerView looked up in init.
     */
    public void setInitValues(List<Transaction> allSales, boolean isHideLoadMore)
    {
        this.allSales.addAll(allSales);
        initSalesHistoryAdapter(isHideLoadMore);
    }

    public void init()
    {
        // Context from the host activity, passed to the adapter and used for the layout manager.
        myContext = getActivity();
        recycleTransactionHistory = FragmentView.findViewById(R.id.recycleTransactionHistory);
    }

    void initSalesHistoryAdapter(boolean isHideLoadMore)
    {
        // Each call replaces the adapter, but the new one wraps the same allSales list, so every
        // page loaded so far stays visible.
        TransactionHistoryAdapter transactionHistoryAdapter = new TransactionHistoryAdapter(allSales, myContext, isHideLoadMore);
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
        // Later loads scroll to nine rows before the end, for example 30 sales after a third page
        // give position 21.
        if(!isFirstLoad)
            recycleTransactionHistory.scrollToPosition(allSales.size()-9);
        isFirstLoad = false;
    }

    /**
     * Implemented by the host to fetch the next page of sales, which then comes back through
     * setInitValues.
     */
    public interface LoadMoreListener extends EventListener{
        void onLoadMoreClicked();
    }
}
