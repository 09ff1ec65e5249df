/*
 * Shows a business's classified items in a non-scrolling RecyclerView, where the user can filter
 * them by name and share them. updateScreenData loads the business's whole list through
 * MyClassifedInfoList in one request and stores it on business.classifiedList. The list is then
 * shown unfiltered, and the business and a pixel height are reported to the host. The search
 * button filters the loaded list locally by a case-insensitive name match, without a new request.
 * Row actions open ViewClassifiedActivity, show a Facebook share dialog or send a bundled image to
 * Messenger. onActivityResult hands share results to the CallbackManager made by the last share.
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
import com.ixsavel.workapp_v2.listing.classified.Classified;
import com.ixsavel.workapp_v2.listing.classified.MyClassifedInfoList;
import com.ixsavel.workapp_v2.listing.classified.view_classified.ViewClassifiedActivity;
import com.ixsavel.xRefData.xRefTable;

import java.util.ArrayList;

public class ClassifiedListFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    private View parentView;
    /**
     * Kept as the host activity rather than a plain Context, since MessengerUtils.shareToMessenger
     * takes an Activity.
     */
    private FragmentActivity myContext;

    ImageView imageNext;

    Business business;

    RecyclerView recycleListing;
    EditText editSearch;

    /**
     * The adapter's backing list, cleared and refilled in place by updateListingList.
     */
    ArrayList<Classified> filteredListing = new ArrayList<>();
    ClassifiedListAdapter classifiedListAdapter = null;

    /**
     * Both are recreated on every share; onActivityResult forwards to whichever CallbackManager
     * was created last.
     */
    ShareDialog shareDialog;
    CallbackManager callbackManager;
    xRefTable xRefTableObject;

    public ClassifiedListFragment() {
        // Required empty public constructor
    }

    public static ClassifiedListFragment newInstance(String param1, String param2) {
        ClassifiedListFragment fragment = new ClassifiedListFragment();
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
        parentView = inflater.inflate(R.layout.fragment_business_item_list, container, false);

        init();

        return parentView;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    public void setListener(OnFragmentInteractionListener listener) {
        mListener = listener;
    }

    public void setInitValues(Business business) {
        this.business = business;
    }

    /**
     * Needs init to have run, since the reply path rebuilds the adapter on recycleListing.
     */
    public void updateScreenData(Business business) {
        this.business = business;
        getClassifiedInfoList();
    }

    public void init() {
        myContext = getActivity();
        xRefTableObject = new xRefTable(myContext);
        recycleListing = (RecyclerView) parentView.findViewById(R.id.recycleListing);
        editSearch = (EditText) parentView.findViewById(R.id.editSearch);
        editSearch.setHint(getString(R.string.id_search_classified));

        imageNext = (ImageView) parentView.findViewById(R.id.imageNext);
        imageNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed but not stored, so the next reload through
                // getClassifiedInfoList shows the full list again.
                String csSearchString = editSearch.getText().toString().trim();
                updateListingList(csSearchString);
            }
        });

        NonScrollLayoutManager nestedScrollLayoutManager = new NonScrollLayoutManager(myContext);
        nestedScrollLayoutManager.setScrollEnabled(false);
        recycleListing.setLayoutManager(nestedScrollLayoutManager);
        recycleListing.setNestedScrollingEnabled(false);
    }

    /**
     * Creates a new adapter on every call. It keeps the non-scrolling layout manager from init.
     */
    public void initPromoListAdapter() {
        OptionType optionType = new OptionType(business.csId, business.csName);
        classifiedListAdapter = new ClassifiedListAdapter(filteredListing, optionType, myContext);
        if (recycleListing.getLayoutManager() == null) {
            recycleListing.setLayoutManager(new LinearLayoutManager(myContext));
        }
        recycleListing.setAdapter(classifiedListAdapter);

        classifiedListAdapter.setListener(new ClassifiedListAdapter.OnAdapterListener() {
            @Override
            public void onOpenListing(Classified classifiedListing) {
                Intent openListingActivity = new Intent(myContext, ViewClassifiedActivity.class);
                // The item id is passed to ViewClassifiedActivity under the key csSaleItemID.
                openListingActivity.putExtra("csSaleItemID", classifiedListing.csId)
                ;
                myContext.startActivity(openListingActivity);
            }

            @Override
            public void onFacebook(String csShareURL, String csShareMessage, String csShareHashtag, String csName, String csDescription, boolean isVideoLink) {
                shareFacebook(csShareURL, csShareMessage, csShareHashtag, csName, csDescription, isVideoLink);
            }

            @Override
            public void onFacebookMessage(String message) {

                // Shares the bundled workapp_share_message drawable as a PNG. It is addressed by
                // an android.resource URI built from the app's package name.
                String mimeType = "image/png";
                Uri uri = Uri.parse("android.resource://" + myContext.getPackageName() + "/"
                        + "drawable" + "/workapp_share_message");
                ShareToMessengerParamsBuilder bldr = ShareToMessengerParams.newBuilder(uri, mimeType);
                int requestCode = 1001;
                MessengerUtils.shareToMessenger(
                        myContext,
                        requestCode,
                        bldr.build());
            }
        });
    }

    public void getClassifiedInfoList() {
        // A new loader is made per call, and its single reply replaces classifiedList instead of
        // appending to it.
        MyClassifedInfoList myClassifedInfoList = new MyClassifedInfoList(myContext);
        myClassifedInfoList.setListener(new MyClassifedInfoList.MyListingListener() {
            @Override
            public void onGetMyList(ArrayList<Classified> list) {
                // Replaced wholesale; updateListingList("") then copies every item into
                // filteredListing and builds a new adapter.
                ClassifiedListFragment.this.business.classifiedList = list;
                updateListingList("");

                mListener.onUpdateListing(business);

                // Assumes 140 dp per item plus 65 dp. For example, 3 items give dpToPx(420) +
                // dpToPx(65), which is 1455 px where dpToPx multiplies by 3.
                int height = CommonMethods.dpToPx(list.size() * 140, myContext) + CommonMethods.dpToPx(65, myContext);

                mListener.updatedHeight(height);
            }
        });
        myClassifedInfoList.getListingInfoList(business.csId);
    }

    public void updateListingList(String search) {
        filteredListing.clear();
        // An empty search keeps every item. Otherwise an item is kept when its name contains the
        // text, both lower-cased, so 'bike' matches 'Mountain Bike'; csName must be non-null.
        if (search.length() > 0) {
            for (int i = 0; i < business.classifiedList.size(); i++) {
                Classified classified = business.classifiedList.get(i);
                if (classified.csName.toLowerCase().contains(search.toLowerCase()))
                    filteredListing.add(classified);
            }
        } else {
            for (int i = 0; i < business.classifiedList.size(); i++) {
                Classified classified = business.classifiedList.get(i);
                filteredListing.add(classified);
            }
        }

        // A new adapter is built on each filter or reload rather than notifying the old one.
        initPromoListAdapter();
    }

    public void shareFacebook(String csShareURL, String csShareMessage, String csShareHashtag, String csName, String csDescription, boolean isVideoLink) {
        // The SDK is initialised before the CallbackManager and dialog are created for this share.
        FacebookSdk.sdkInitialize(myContext.getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        // The dialog is built on the fragment, so its result returns through this fragment's
        // onActivityResult.
        shareDialog = new ShareDialog(this);

        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {
                error.printStackTrace();
            }
        });

        // If the dialog cannot show link content, nothing is shared and no feedback is given.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareHashtag sharedHashTag = new ShareHashtag.Builder()
                    .setHashtag(csShareHashtag)
                    .build();

            // The image comes from xRefTable.getLogoURL rather than the listing, and the share
            // message becomes the quote.
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(csShareURL))
                    .setImageUrl(Uri.parse(xRefTable.getLogoURL(myContext)))
                    .setShareHashtag(sharedHashTag)
                    .setQuote(csShareMessage)
                    .build();
            shareDialog.show(linkContent);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both request codes are forwarded the same way, and only once a share has created a
        // CallbackManager.
        if (requestCode == Integer.parseInt("64206")) //Facebook callback
        {
            if (callbackManager != null) {
                Log.w("facebook request code", "" + requestCode);
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == Integer.parseInt("64207")) //Facebook callback
        {
            if (callbackManager != null) {
                Log.w("facebook request code", "" + requestCode);
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public interface OnFragmentInteractionListener {

        void onFragmentInteraction(Uri uri);

        void onUpdateListing(Business business);

        /**
         * The height is in pixels, computed in getClassifiedInfoList from the loaded item count.
         */
        void updatedHeight(int height);
    }
}
