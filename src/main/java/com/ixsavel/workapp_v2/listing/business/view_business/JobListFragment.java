/*
 * Shows one business's job listings in a list that does not scroll by itself, with a name search
 * and per-row share actions. The host passes in a Business with setInitValues or updateScreenData
 * and a listener with setListener. updateScreenData starts an asynchronous load. Its result
 * replaces business.jobList, resets the filter and reports the updated Business and a computed
 * height back to the host. Each refilter, whether from the search button or a fresh load, refills
 * filteredListing and builds a new adapter over it. Row share taps open a Facebook link dialog or
 * a Messenger share, and onActivityResult passes two request codes on to the dialog's
 * CallbackManager.
 */
package com.ixsavel.workapp_v2.listing.business.view_business;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.facebook.messenger.ShareToMessengerParamsBuilder;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.ixsavel.classes.OptionType;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.NonScrollLayoutManager;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.business.Business;
import com.ixsavel.workapp_v2.listing.job.JobListing;
import com.ixsavel.workapp_v2.listing.job.MyJobInfoList;
import com.ixsavel.workapp_v2.listing.job.view_job.ViewJobActivity;
import com.ixsavel.xRefData.xRefTable;

import java.util.ArrayList;

public class JobListFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Root of the inflated layout; init looks up every child view through it, so it must be set
     * before init runs.
     */
    private View parentView;
    private String mParam1, mParam2;
    /**
     * Host activity captured in init; loading, adapter creation and sharing all use it, so they
     * only work after onCreateView.
     */
    private FragmentActivity myContext;
    xRefTable xRefTableObject;
    RecyclerView recycleListing;
    EditText editSearch;
    ImageView imageNext;
    /**
     * Kept as one list object for the fragment's life: each refilter clears and refills it in
     * place, and each new adapter is handed this same instance.
     */
    ArrayList<JobListing> filteredListing = new ArrayList<>();
    ViewJobListAdapter viewJobListAdapter = null;
    private OnFragmentInteractionListener mListener;
    /**
     * Shared with the host; the load callback writes jobList into it and hands the same object
     * back through onUpdateListing.
     */
    Business business;
    ShareDialog shareDialog;
    /**
     * Replaced on every shareFacebook call and read by onActivityResult; it stays null until the
     * first share, so results that come back earlier are not forwarded.
     */
    CallbackManager callbackManager;

    public JobListFragment() {
        // Required empty public constructor
    }

    /**
     * Stores both strings in the arguments bundle under ARG_PARAM1 and ARG_PARAM2, and onCreate
     * reads them back under the same keys.
     */
    public static JobListFragment newInstance(String param1, String param2) {
        JobListFragment fragment = new JobListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the no-argument constructor rather
        // than newInstance; the two params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view. init must
        // follow inflation because it searches parentView.
        parentView = inflater.inflate(R.layout.fragment_business_item_list, container, false);
        init();
        return parentView;
    }

    /**
     * Does nothing when no listener has been set.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    public void setListener(OnFragmentInteractionListener listener) {
        this.mListener = listener;
    }

    /**
     * Only stores the business; nothing is loaded or shown until updateScreenData or a search
     * runs.
     */
    public void setInitValues(Business business) {
        this.business = business;
    }

    /**
     * Needs onCreateView to have run first, because the load uses myContext and its callback
     * rebuilds the adapter on recycleListing.
     */
    public void updateScreenData(Business business) {
        this.business = business;
        getJobInfoList();
    }

    public void init() {
        myContext = getActivity();
        xRefTableObject = new xRefTable(myContext);
        recycleListing = parentView.findViewById(R.id.recycleListing);
        editSearch = parentView.findViewById(R.id.editSearch);
        editSearch.setHint(getString(R.string.id_search_job));
        imageNext = parentView.findViewById(R.id.imageNext);
        imageNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Trimming makes " dev " search the same as "dev", and an all-space query becomes
                // empty, which shows every job.
                String searchString = editSearch.getText().toString().trim();
                updateListingList(searchString);
            }
        });

        // Scrolling is turned off on the manager and nested scrolling on the view, so the rows
        // move with the enclosing layout instead of inside the list.
        NonScrollLayoutManager manager = new NonScrollLayoutManager(myContext);
        manager.setScrollEnabled(false);
        recycleListing.setLayoutManager(manager);
        recycleListing.setNestedScrollingEnabled(false);
    }

    /**
     * Called after every refilter and builds a fresh adapter each time over the shared
     * filteredListing. The business id and name are wrapped in an OptionType for the adapter.
     */
    public void initPromoListAdapter() {
        OptionType optionType = new OptionType(business.csId, business.csName);
        viewJobListAdapter = new ViewJobListAdapter(filteredListing, optionType, myContext);
        // Installs a plain vertical manager only when none is set, so the non-scrolling manager
        // from init is kept.
        if (recycleListing.getLayoutManager() == null) {
            recycleListing.setLayoutManager(new LinearLayoutManager(myContext));
        }
        recycleListing.setAdapter(viewJobListAdapter);
        viewJobListAdapter.setListener(new ViewJobListAdapter.OnAdapterListener() {
            @Override
            public void onOpenListing(JobListing item) {
                // Opens the job screen and passes the tapped job's id under the extra key
                // "csJobID".
                Intent intent = new Intent(myContext, ViewJobActivity.class);
                intent.putExtra("csJobID", item.csId);
                myContext.startActivity(intent);
            }

            @Override
            public void onFacebook(String link, String quote, String hashtag, String imageUrl, String caption, boolean withHashtag) {
                shareFacebook(link, quote, hashtag, imageUrl, caption, withHashtag);
            }

            @Override
            public void onFacebookMessage(String message) {
                // Builds an android.resource URI for a bundled drawable from the app's package
                // name and shares it as a PNG through Messenger, with 1001 as the request code.
                Uri imageUri =
                        Uri.parse("android.resource://" + myContext.getPackageName() + "/drawable/workapp_share_message");
                ShareToMessengerParamsBuilder builder = ShareToMessengerParams
                        .newBuilder(imageUri, "image/png")
                        ;
                MessengerUtils.shareToMessenger(
                        myContext,
                        1001,
                        builder.build());
            }
        });
    }

    /**
     * The listener is registered before the request is made, so the callback is already in place
     * when the result comes back. Results arrive only through that callback.
     */
    public void getJobInfoList() {
        MyJobInfoList myListingInfoList = new MyJobInfoList(myContext);
        myListingInfoList.setListener(new MyJobInfoList.MyListingListener() {
            @Override
            public void onGetMyList(ArrayList<JobListing> listing) {
                business.jobList = listing;
                // Refilters with an empty query, so the refreshed list shows every job and any
                // earlier search text is not applied.
                updateListingList("");
                mListener.onUpdateListing(business);

                // The dimension is cast to int before multiplying. For example, a row height of
                // 150.5 px becomes 150, and 4 jobs give 600. The count comes from the full loaded
                // list, not the filtered one.
                int viewHeight = (int)myContext.getResources().getDimension(R.dimen.search_row_small_height)
                        * listing.size();
               // The height sent to the host is the row total plus the result of
               // CommonMethods.dpToPx(65, myContext).
               int expectHeight = viewHeight + CommonMethods.dpToPx(65, myContext);
                mListener.updatedHeight(expectHeight);
            }
        });
        myListingInfoList.getListingInfoList(business.csId);
    }

    /**
     * Matches case-insensitively on csName by substring, so "Dev" keeps "Web developer". An empty
     * query copies every job in order. business.jobList must be non-null. The adapter is rebuilt
     * at the end.
     */
    public void updateListingList(String searchString) {
        filteredListing.clear();
        if (searchString.length() > 0) {
            for (int i = 0; i < business.jobList.size(); i++) {
                JobListing listing = business.jobList.get(i);
                if (listing.csName.toLowerCase().contains(searchString.toLowerCase())) {
                    filteredListing.add(listing);
                }
            }
        } else {
            for (int i = 0; i < business.jobList.size(); i++) {
                JobListing listing = business.jobList.get(i);
                filteredListing.add(listing);
            }
        }
        initPromoListAdapter();
    }

    /**
     * Host callbacks: onUpdateListing receives the Business after a load, and updatedHeight
     * receives the pixel height computed for the list.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
        void onUpdateListing(Business business);
        void updatedHeight(int height);
    }

    /**
     * Initializes the SDK and creates a new CallbackManager and ShareDialog on each call,
     * replacing any earlier ones. The dialog is tied to this fragment, so its result returns
     * through this fragment's onActivityResult.
     */
    public void shareFacebook(String link, String quote, String hashtagText, String imageUrl, String caption, boolean withHashtag) {
        FacebookSdk.sdkInitialize(myContext.getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
            }

            @Override
            public void onCancel() {
            }

            // Only errors are acted on, and only by printing the stack trace; success and cancel
            // leave no trace.
            @Override
            public void onError(FacebookException error) {
                error.printStackTrace();
            }
        });

        // The dialog is shown only when it can display link content; otherwise the call ends
        // without any feedback.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareHashtag hashtag = new ShareHashtag.Builder()
                    .setHashtag(hashtagText).build();
            // The preview image comes from xRefTable.getLogoURL, and the link, hashtag text and
            // quote come from the row's callback.
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(link))
                    .setImageUrl(Uri.parse(xRefTable.getLogoURL(myContext)))
                    .setShareHashtag(hashtag)
                    .setQuote(quote)
                    .build();
            shareDialog.show(linkContent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results carrying either of the two codes are forwarded, but only after a share has
        // created callbackManager. All other codes stop after the super call.
        if (requestCode == Integer.parseInt("64206") && callbackManager != null) {
            Log.w("facebook request code", "" + requestCode);
            callbackManager.onActivityResult(requestCode, resultCode, data);
        } else if(requestCode == Integer.parseInt("64207") && callbackManager != null) {
            Log.w("facebook request code", "" + requestCode);
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
