/*
 * Shows one business's product listings in a list that does not scroll by itself, with a name
 * search and per-row share actions. The host passes in the Business and a listener, then calls
 * updateScreenData. That logs the current product count and starts an asynchronous load. The load
 * result replaces business.productInfoList, reports a computed height to the host, and then
 * refilters. Every refilter rebuilds filteredListing and installs a new adapter with a fresh
 * non-scrolling layout manager. Facebook link sharing and Messenger sharing work through a
 * CallbackManager that onActivityResult feeds for two request codes.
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
import com.ixsavel.utils.Logger;
import com.ixsavel.utils.NonScrollLayoutManager;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.business.Business;
import com.ixsavel.workapp_v2.listing.product.MyProductInfoList;
import com.ixsavel.workapp_v2.listing.product.ProductListing;
import com.ixsavel.workapp_v2.listing.product.view_product.ViewProductActivity;
import com.ixsavel.xRefData.xRefTable;

import java.util.ArrayList;

public class ProductListFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private View parentView;
    private String mParam1, mParam2;
    /**
     * Host activity captured in init; loading, adapters and sharing depend on it, so they only
     * work after onCreateView.
     */
    private FragmentActivity myContext;
    xRefTable xRefTableObject;
    RecyclerView recycleListing;
    EditText editSearch;
    ImageView imageNext;
    /**
     * One list object for the fragment's life, cleared and refilled in place and handed to each
     * new adapter.
     */
    ArrayList<ProductListing> filteredListing = new ArrayList<>();
    ViewProductListAdapter viewProductListAdapter = null;
    private OnFragmentInteractionListener mListener;
    /**
     * Shared with the host; the load callback writes productInfoList into it.
     */
    Business business;
    ShareDialog shareDialog;
    /**
     * Created on each share and read in onActivityResult; null until the first share.
     */
    CallbackManager callbackManager;

    public ProductListFragment() {
        // Required empty public constructor
    }

    /**
     * Puts both strings in the arguments bundle under the keys that onCreate reads back.
     */
    public static ProductListFragment newInstance(String param1, String param2) {
        ProductListFragment fragment = new ProductListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, such as after using the plain constructor, both params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Uses the same list layout as the other listing fragments; attachToRoot is false because
        // the fragment manager attaches it.
        parentView = inflater.inflate(R.layout.fragment_business_item_list, container, false);
        init();
        return parentView;
    }

    /**
     * Calls the listener only if one was set.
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
     * Stores the business without loading or drawing anything.
     */
    public void setInitValues(Business business) {
        this.business = business;
    }

    public void updateScreenData(Business business) {
        this.business = business;
        // business.productInfoList must already be non-null here, because its size is read before
        // the load starts.
        Logger.errorLog("ItemInfo List size = " + business.productInfoList.size());
        // Needs onCreateView to have run, since the load uses myContext and its callback rebuilds
        // the adapter.
        getProductList();
    }

    public void init() {
        myContext = getActivity();
        xRefTableObject = new xRefTable(myContext);
        recycleListing = parentView.findViewById(R.id.recycleListing);
        editSearch = parentView.findViewById(R.id.editSearch);
        editSearch.setHint(getString(R.string.id_search_product));
        imageNext = parentView.findViewById(R.id.imageNext);
        imageNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Trimmed so surrounding spaces are ignored; a blank query shows every product.
                String searchString = editSearch.getText().toString().trim();
                updateProductList(searchString);
            }
        });
        // Scrolling is disabled on both the manager and the view, so the rows move with the
        // enclosing layout.
        NonScrollLayoutManager manager = new NonScrollLayoutManager(myContext);
        manager.setScrollEnabled(false);
        recycleListing.setLayoutManager(manager);
        recycleListing.setNestedScrollingEnabled(false);
    }

    /**
     * Rebuilds the adapter over filteredListing on every refilter. It always installs a new
     * non-scrolling manager rather than keeping the one from init.
     */
    public void initListAdapter() {
        OptionType optionType = new OptionType(business.csId, business.csName);
        viewProductListAdapter = new ViewProductListAdapter(filteredListing, optionType, myContext);
        NonScrollLayoutManager manager = new NonScrollLayoutManager(myContext);
        manager.setScrollEnabled(false);
        recycleListing.setLayoutManager(manager);
        recycleListing.setAdapter(viewProductListAdapter);
        viewProductListAdapter.setListener(new ViewProductListAdapter.OnAdapterListener() {
            @Override
            public void onOpenListing(ProductListing item) {
                // Opens the product screen and passes the tapped product's id under the extra key
                // "csProductId".
                Intent intent = new Intent(myContext, ViewProductActivity.class);
                intent.putExtra("csProductId", item.csId);
                myContext.startActivity(intent);
            }

            @Override
            public void onFacebook(String link, String quote, String hashtag, String imageUrl, String caption, boolean withHashtag) {
                shareFacebook(link, quote, hashtag, imageUrl, caption, withHashtag);
            }

            @Override
            public void onFacebookMessage(String message) {
                // Shares a bundled drawable as a PNG through Messenger, with a URI built from the
                // package name and 1001 as the request code.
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
     * Registers the result listener before requesting by business.csId, so the callback is ready
     * when the asynchronous result arrives.
     */
    public void getProductList() {
        MyProductInfoList myProductInfoList = new MyProductInfoList(myContext);
        myProductInfoList.setListener(new MyProductInfoList.MyListingListener() {
            @Override
            public void onGetMyList(ArrayList<ProductListing> listing) {
                // Unlike the job list, the updated Business is not handed back through
                // onUpdateListing here; only the height is reported.
                business.productInfoList = listing;

                // The dimension is truncated to int and then multiplied by the full loaded count.
                // For example, 150.5 px and 3 products give 450.
                int viewHeight = (int)myContext.getResources().getDimension(R.dimen.search_row_small_height)
                        * listing.size();
                // The height is reported before the refilter below, and the value added to the row
                // total comes from CommonMethods.dpToPx(65, myContext).
                mListener.updatedHeight(viewHeight
                        + CommonMethods.dpToPx(65, myContext));

                // An empty query shows every loaded product and drops any earlier search text.
                updateProductList("");
            }
        });
        myProductInfoList.getInfoList(business.csId);
    }

    /**
     * Keeps products whose csName contains the query ignoring case, so "Bag" matches "Handbag". An
     * empty query copies all of them in order. business.productInfoList must be non-null.
     */
    public void updateProductList(String searchString) {
        filteredListing.clear();
        if (searchString.length() > 0) {
            for (int i = 0; i < business.productInfoList.size(); i++) {
                ProductListing listing = business.productInfoList.get(i);
                if (listing.csName.toLowerCase().contains(searchString.toLowerCase())) {
                    filteredListing.add(listing);
                }
            }
        } else {
            for (int i = 0; i < business.productInfoList.size(); i++) {
                ProductListing listing = business.productInfoList.get(i);
                filteredListing.add(listing);
            }
        }
        initListAdapter();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
        void onUpdateListing(Business business);
        void updatedHeight(int height);
    }

    /**
     * Sets up the SDK, a new CallbackManager and a ShareDialog tied to this fragment on every
     * call, so results return through this fragment's onActivityResult.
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

            // Errors are printed; success and cancel do nothing.
            @Override
            public void onError(FacebookException error) {
                error.printStackTrace();
            }
        });

        // Shows the dialog only when it can display link content; otherwise nothing is shared and
        // no message is given.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareHashtag hashtag = new ShareHashtag.Builder()
                    .setHashtag(hashtagText).build();
            // The preview image always comes from xRefTable.getLogoURL; the link, hashtag text and
            // quote come from the row.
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

        // Forwards only the two listed codes, and only once a share has created callbackManager.
        if (requestCode == Integer.parseInt("64206") && callbackManager != null) {
            Log.w("facebook request code", "" + requestCode);
            callbackManager.onActivityResult(requestCode, resultCode, data);
        } else if(requestCode == Integer.parseInt("64207") && callbackManager != null) {
            Log.w("facebook request code", "" + requestCode);
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
