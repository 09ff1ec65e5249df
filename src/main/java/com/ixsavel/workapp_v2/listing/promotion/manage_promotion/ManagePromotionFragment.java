/*
 * Shows a business's promotions in a searchable list and lets the user add, open or delete them,
 * reporting every change to the host through OnFragmentInteractionListener. The host calls
 * setListener and setInitValues or updateScreenData before the user interacts, because the
 * callbacks use mListener and business without checking them. getPromotionList fetches through
 * MyPromotionList and stores the result in business.promotionList, then updateListingList copies
 * the matching entries into filteredListing and builds a new adapter over it. Deletion has two
 * routes: the adapter's remove callback goes through ListingOperations, and RemoveListingMessage
 * asks for confirmation and then deleteListing sends an HTTP delete on a worker thread that
 * reports back through deleteListingHandler. Both routes drop the row from filteredListing and
 * from business.promotionList, then call onUpdateListing.
 */
package com.ixsavel.workapp_v2.listing.promotion.manage_promotion;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsavel.classes.AppResponse;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.utils.ListingOperations;
import com.ixsavel.utils.Logger;
import com.ixsavel.utils.SwipeableRecyclerViewTouchListener;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;
import com.ixsavel.workapp_v2.listing.business.Business;
import com.ixsavel.workapp_v2.listing.listing;
import com.ixsavel.workapp_v2.listing.promotion.MyPromotionList;
import com.ixsavel.workapp_v2.listing.promotion.PromotionInfo;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ManagePromotionFragment extends Fragment {

    /**
     * Bundle keys shared by newInstance, which writes the two strings, and onCreate, which reads
     * them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    /**
     * Set from getContext in init and replaced by the two-argument updateScreenData; used for
     * requests, dialogs and the adapter.
     */
    private Context myContext;
    private OnFragmentInteractionListener mListener;
    private View parentView;

    EditText editSearch;
    RelativeLayout btnAddListing;
    RecyclerView recycleListing;
    TextView textContinue;
    ImageView imageNext;
    /**
     * business.promotionList holds the full, unfiltered list; it must be set before
     * getPromotionList or any filtering runs.
     */
    Business business;
    /**
     * The adapter is given this same list instance, so removing an entry here and then calling
     * notifyItemRemoved updates the visible rows.
     */
    ArrayList<PromotionInfo> filteredListing = new ArrayList<>();
    PromotionListingAdapter promotionListingAdapter = null;
    ProgressDialog progressDialog;
    /**
     * Kept so that the next initPromoListAdapter can detach the old swipe listener before adding a
     * new one; otherwise each refresh would stack another touch listener on the RecyclerView.
     */
    private SwipeableRecyclerViewTouchListener currentSwipeListener;

    public ManagePromotionFragment() {
        // Required empty public constructor
    }

    /**
     * The arguments Bundle keeps both strings if the system recreates the fragment, and onCreate
     * reads them back.
     */
    public static ManagePromotionFragment newInstance(String param1, String param2) {
        ManagePromotionFragment fragment = new ManagePromotionFragment();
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
        parentView = inflater.inflate(R.layout.fragment_manage_promotion, container, false);
        // init looks up its views inside parentView, so it must run after the inflate above.
        init();

        return parentView;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    public void setListener(OnFragmentInteractionListener listener)
    {
        mListener = listener;
    }

    public void setInitValues(Business business)
    {
        this.business = business;
    }

    /**
     * business.promotionList must be non-null here, because its size is logged before the refetch
     * replaces it.
     */
    public void updateScreenData(Business business)
    {
        this.business = business;
        Logger.errorLog("Promo List size = " + this.business.promotionList.size());
        getPromotionList();
    }

    /**
     * Also swaps the context used for the fetch, for callers that have a different context or call
     * before init has run.
     */
    public void updateScreenData(Business business, Context context)
    {
        this.myContext = context;
        this.business = business;
        getPromotionList();
    }

    /*************************
     * init ui and tasks     *
     *************************/
    public void init()
    {
        myContext = getContext();
        editSearch = (EditText) parentView.findViewById(R.id.editSearch);
        btnAddListing = (RelativeLayout) parentView.findViewById(R.id.btnAddListing);
        textContinue = (TextView) parentView.findViewById(R.id.textContinue);
        recycleListing = (RecyclerView) parentView.findViewById(R.id.recycleListing);
        imageNext = (ImageView) parentView.findViewById(R.id.imageNext);

        btnAddListing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes null here, while the edit action passes the chosen PromotionInfo to the
                // same callback.
                mListener.onAddPromotion(null);
            }
        });

        imageNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyword is trimmed, so a search made only of spaces shows the full list.
                String keyword = editSearch.getText().toString().trim();
                updateListingList(keyword);
            }
        });

        textContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onContinueButtonPressed(business);
            }
        });
    }

    /*****************************
     * init list view with tasks *
     *****************************/
    public void initPromoListAdapter()
    {
        // A new adapter is built on every refresh; it shares filteredListing rather than copying
        // it.
        promotionListingAdapter = new PromotionListingAdapter(filteredListing, true, myContext);
        recycleListing.setLayoutManager(new LinearLayoutManager(myContext));
        recycleListing.setAdapter(promotionListingAdapter);
        promotionListingAdapter.setListener(new PromotionListingAdapter.OnAdapterListener() {
            @Override
            public void onSetHeight(int height) {

            }

            @Override
            public void onRemove(String csPromoID, int position) {
                // Deletes right away through removeListing, without the confirmation dialog of
                // RemoveListingMessage.
                removeListing(csPromoID, position);
            }

            @Override
            public void onUpdate(String csCode, int position) {

            }

            @Override
            public void onOpenListing(PromotionInfo promotionInfo) {
                mListener.onAddPromotion(promotionInfo);
            }
        });

        // Both swipe directions are allowed, but the dismiss callbacks are empty, so a swipe never
        // removes a row.
        SwipeableRecyclerViewTouchListener swipeableRecyclerViewTouchListener = new SwipeableRecyclerViewTouchListener(recycleListing,
                new SwipeableRecyclerViewTouchListener.SwipeListener() {
                    @Override
                    public boolean canSwipeLeft(int position) {
                        return true;
                    }

                    @Override
                    public boolean canSwipeRight(int position) {
                        return true;
                    }

                    @Override
                    public void onDismissedBySwipeLeft(RecyclerView recyclerView, int[] reverseSortedPositions) {
                    }

                    @Override
                    public void onDismissedBySwipeRight(RecyclerView recyclerView, int[] reverseSortedPositions) {
                    }

                    @Override
                    public void onRightSwipe(int swipeDistance) {

                    }
                });
        // The cast applies to getDimension before negation, so a width of 80.6 px becomes 80 and
        // then -80.
        swipeableRecyclerViewTouchListener.nMaxLeftSwipe = (int)getResources().getDimension(R.dimen.row_trash_bg_width) * -1;
        // set swipeable
        if (currentSwipeListener != null)
            recycleListing.removeOnItemTouchListener(currentSwipeListener);
        currentSwipeListener = swipeableRecyclerViewTouchListener;
        recycleListing.addOnItemTouchListener(swipeableRecyclerViewTouchListener);
    }


    public void getPromotionList()
    {
        // The callback replaces business.promotionList, redraws with an empty filter (so any typed
        // search is ignored), and then reports the new list to the host.
        MyPromotionList myListing = new MyPromotionList(myContext);
        myListing.setListener(new MyPromotionList.MyListingListener() {
            @Override
            public void onGetMyList(ArrayList<PromotionInfo> promotionListing) {
                business.promotionList = promotionListing;
                updateListingList("");
                mListener.onUpdateListing(business);
            }
        });

        // Looks up promotions by business.csId, so business must already be set.
        myListing.getPromotionList(business.csId);
    }

    public void updateListingList(String filter)
    {
        // Filtering is a case-insensitive substring match on csName, so "sale" matches "Summer
        // SALE"; an empty filter copies every entry.
        filteredListing.clear();
        if(filter.length() > 0)
        {
            for(int i = 0;i < business.promotionList.size() ;i++) {
                PromotionInfo promotionListing = business.promotionList.get(i);
                if (promotionListing.csName.toLowerCase().contains(filter.toLowerCase()))
                    filteredListing.add(promotionListing);
            }
        }
        else {
            for(int i = 0;i < business.promotionList.size() ;i++) {
                PromotionInfo promotionListing = business.promotionList.get(i);
                filteredListing.add(promotionListing);
            }
        }
        // The adapter is rebuilt even when the contents did not change.
        initPromoListAdapter();
    }

    public void removeListing(final String csListingId, final int nPosition)
    {
        // nPosition indexes filteredListing while csListingId locates the entry in
        // business.promotionList, because the two lists use different indices whenever a filter is
        // active.
        ListingOperations listingOperations = new ListingOperations(myContext);
        listingOperations.setListener(new ListingOperations.APostListingOperationsListener() {
            @Override
            public void onOperationDone(boolean isSuccess) {
                // On failure both lists stay unchanged and no message is shown here.
                if (isSuccess) {
                    filteredListing.remove(nPosition);
                    promotionListingAdapter.notifyItemRemoved(nPosition);
                    removeItemFromList(csListingId);
                    mListener.onUpdateListing(business);
                }
            }
        });
        listingOperations.RemoveListingMessage(AppConstants.PROMOTION, csListingId, listing.ListingType.ePromotion);
    }

    public void removeItemFromList(String csListingId)
    {
        // Matches ids case-insensitively and removes only the first match; the break stops the
        // loop as soon as indices shift. If nothing matches, the list is left as it is.
        for(int i = 0;i < business.promotionList.size();i ++) {
            if (business.promotionList.get(i).csId.equalsIgnoreCase(csListingId)) {
                business.promotionList.remove(i);
                break;
            }
        }
    }

    /*************************
     * remove Promotion *
     ************************/
    public void RemoveListingMessage(final String csPromotionID, final int nPosition)
    {
        try
        {
            // Inserts the promotion label into the delete template string.
            String msg_template = String.format(getResources().getString(R.string.id_do_you_want_to_delete_text), getResources().getString(R.string.id_promotion));

            // The wrapper applies the light device-default dialog theme whatever theme myContext
            // has.
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            builder.setMessage(msg_template);
            builder.setTitle(getResources().getString(R.string.id_do_you_want_to_delete));
            builder.setPositiveButton(getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // User clicked OK button
                    CommonMethods.addActionPerformedEventSectionOnFlurry("DELETE_PROFILE_ALERT", "Request", "Deleted");
                    // The request starts before the dialog closes; deleteListing shows its own
                    // progress dialog.
                    deleteListing(csPromotionID, nPosition);
                    dialog.cancel();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    CommonMethods.addActionPerformedEventSectionOnFlurry("DELETE_PROFILE_ALERT", "Request", "Cancel");
                    dialog.cancel();
                }
            });
            builder.show();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public void deleteListing(final String csPromotionID, final int nPosition)
    {
        // Modal and not cancelable, so the user cannot act while the request runs;
        // deleteListingHandler dismisses it on every outcome.
        progressDialog = ProgressDialog.show(myContext, "", getResources().getString(R.string.id_delete_promotion), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        // The network call runs off the UI thread, and results come back only as messages to
        // deleteListingHandler.
        new Thread(new Runnable() {

            public void run()
            {
                HttpAppRequest httpRequest = new HttpAppRequest(myContext);
                try
                {
                    String locale = CommonMethods.getLangCode();
                    // The id and credentials travel as path segments of the form
                    // /apm/username/…/password/…/lang/…/id/….
                    String ext = "/apm/username/" + URLEncoder.encode(AppConstants.appContact.csUserName, "utf-8") + "/password/" + URLEncoder.encode(AppConstants.appContact.csPassword) + "/lang/" + locale + "/id/" + csPromotionID;
                    AppResponse response = httpRequest.deleteJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + ext, true);
                    // Messages sent: 1 with the position and id on success; 0 with a reason text
                    // when the server gives a code; -1 for a non-200 status, a missing "result",
                    // or a failure without a code.
                    if (response.getStatusCode() == 200)
                    {
                        String data = response.getContentData();
                        JSONObject jObj = new JSONObject(data);
                        if(jObj.has("result"))
                        {
                            JSONObject jObjResult = jObj.getJSONObject("result");
                            if(jObjResult.getString("status").equalsIgnoreCase("success"))
                            {
                                JSONObject jsonMessage = new JSONObject();
                                jsonMessage.put("position", nPosition);
                                jsonMessage.put("id", csPromotionID);
                                Log.e(AppConstants.TAG, data);
                                // A Message carries a single obj, so the position and the id are
                                // packed into one JSONObject.
                                deleteListingHandler.obtainMessage(1, jsonMessage).sendToTarget();
                            }
                            else
                            {
                                if(jObjResult.has("code"))
                                {
                                    jObjResult.getString("code");
                                    // If "reason" is missing, getString throws and the catch below
                                    // sends the generic network failure text instead.
                                    String reason = jObjResult.getString("reason");
                                    deleteListingHandler.obtainMessage(0, reason).sendToTarget();
                                }
                                else
                                    deleteListingHandler.sendEmptyMessage(-1);
                            }
                        }
                        else
                            deleteListingHandler.sendEmptyMessage(-1);
                    }
                    else
                        deleteListingHandler.sendEmptyMessage(-1);
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                    // Any exception, whether from I/O or JSON parsing, becomes message 0 with the
                    // generic network failure string.
                    deleteListingHandler.obtainMessage(0, getResources().getString(R.string.id_network_response_failure)).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Created without a Looper argument, so it is bound to the thread that constructs the
     * fragment, and handleMessage runs there instead of on the worker.
     */
    Handler deleteListingHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            // Dismissed first, so the progress dialog closes for 1, 0 and -1 alike; -1 then shows
            // nothing.
            progressDialog.dismiss();
            if (msg.what == 1)
            {
                try
                {
                    JSONObject jsonMessage = (JSONObject)msg.obj;
                    int nPositon = jsonMessage.getInt("position");
                    String csPromotionID = jsonMessage.getString("id");
                    // The same removal steps as removeListing: remove the row by position from the
                    // shown list, then remove the entry by id from the full list.
                    filteredListing.remove(nPositon);
                    promotionListingAdapter.notifyItemRemoved(nPositon);
                    removeItemFromList(csPromotionID);
                    mListener.onUpdateListing(business);
                }
                catch(JSONException jex)
                {
                    CommonMethods.showMessageBox("", jex.getMessage(), myContext);
                }
            }
            else if(msg.what == 0)
            {
                CommonMethods.showMessageBox("", (String)msg.obj, myContext);
            }
        }
    };

    /**
     * Callbacks the host implements; onAddPromotion gets null for a new promotion or the existing
     * PromotionInfo to edit.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
        void onContinueButtonPressed(Business business);
        void onUpdateListing(Business business);
        void onAddPromotion(PromotionInfo promotionInfo);
    }
}
