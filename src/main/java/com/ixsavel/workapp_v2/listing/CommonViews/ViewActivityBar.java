/*
 * Drives a row of listing actions (like, bookmark, share, report and a more-options button) inside
 * a view the caller supplies, keeping the current listing's state in fields shared by every
 * handler. The caller constructs it, binds the views with ViewActivityBarInit, registers a
 * ViewListingActivityListener, and then loads state with updateListingActivityInfo, which also
 * draws the icons. A tap on like or bookmark flips the local flag first and then sends the change:
 * likes go through a worker thread whose reply reaches updateLikeHandler, and bookmarks go through
 * UpdateBookmark callbacks; either path either confirms the flip or undoes it before redrawing.
 * Sharing obtains a short URL and opens ShareApp, whose choices are passed to the listener or to
 * an SMS intent, while report opens ReportListingPopup.
 */
package com.ixsavel.workapp_v2.listing.CommonViews;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsavel.classes.AppResponse;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.utils.Logger;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;
import com.ixsavel.workapp_v2.common_api_call.UpdateBookmark;
import com.ixsavel.workapp_v3.GetBitlayURLApiCall;

import java.util.EventListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewActivityBar implements View.OnClickListener {
    View activityView = null;
    /**
     * Toggled by showHideMoreOptionView; a tap on it is forwarded to the listener's
     * onMoreOptionsClicked.
     */
    private View moreOptionsView;
    Context myContext;
    /**
     * Like count shown beside the heart; updateLikeHandler moves it by one only after a successful
     * reply.
     */
    int nLikes = 0;
    boolean isLiked = false;
    boolean isBookmarked = false;
    boolean isOwner = false;
    boolean isEditable = false;
    /**
     * Empty until getURLHandler stores the server's "url"; once set, a share tap skips the
     * /getbitlyurl request.
     */
    String csShareURL = "";
    String csListingId = "";
    String csListingName = "";
    String csListingType = "";
    /**
     * Read only when it is passed on to ShareApp.
     */
    String csTrackingId = "";
    ImageView imageLike,imageBookmark,imageShare,imageReport;
    LayoutInflater inflater;
    TextView textNumLikes;
    View separatorView;
    /**
     * Shared by the like request and the share flow; each flow dismisses the dialog it showed in
     * its own callback.
     */
    ProgressDialog progressDialog;
    /**
     * Only the more-options tap checks this for null; the like, bookmark and share callbacks call
     * it directly, so setListener must run before those actions can complete.
     */
    ViewListingActivityListener viewListingActivityListener = null;

    public ViewActivityBar(Context myContext, LayoutInflater inflater) {
        this.myContext = myContext;
        this.inflater = inflater;
    }

    public void setListener(ViewListingActivityListener viewListingActivityListener) {
        this.viewListingActivityListener = viewListingActivityListener;
    }

    /**
     * Must run before any other method, since every view field starts null and is set only here;
     * each of the five ids must exist in activityView, because findViewById returns null for a
     * missing id and setOnClickListener would then throw.
     */
    public void ViewActivityBarInit(View activityView) {
        this.activityView = activityView;
        moreOptionsView = activityView.findViewById(R.id.moreOptionsView);
        separatorView = activityView.findViewById(R.id.separatorView);
        imageLike = activityView.findViewById(R.id.imageLike);
        imageBookmark = activityView.findViewById(R.id.imageBookmark);
        imageShare = activityView.findViewById(R.id.imageShare);
        imageReport = activityView.findViewById(R.id.imageReport);
        textNumLikes = activityView.findViewById(R.id.textNumLikes);

        imageLike.setOnClickListener(this);
        imageBookmark.setOnClickListener(this);
        imageShare.setOnClickListener(this);
        imageReport.setOnClickListener(this);
        moreOptionsView.setOnClickListener(this);
    }

    /*
     * Hides the bottom separator.
     * */
    public void hideBottomSeparator() {
        separatorView.setVisibility(View.GONE);
    }

    public void showHideMoreOptionView(boolean showHide) {
        moreOptionsView.setVisibility(showHide ? View.VISIBLE : View.GONE);
    }

    /**
     * csListingType must not be null, because equalsIgnoreCase is called on it; RV_POST, matched
     * without regard to case, is stored as AUTO, so every later request and share sends AUTO.
     */
    public void updateListingActivityInfo(boolean isBookmarked, boolean isLiked, boolean isOwner, boolean isEditable, int nLikes,
                                          String csListingId, String csListingName, String csListingType, String csShareURL, String csTrackingId) {
        this.csShareURL = csShareURL;
        this.csListingId = csListingId;
        this.csListingName = csListingName;
        this.csListingType = csListingType;

        if (this.csListingType.equalsIgnoreCase(AppConstants.RV_POST)) {
            this.csListingType = AppConstants.AUTO;
        }

        this.isBookmarked = isBookmarked;
        this.isLiked = isLiked;
        this.isOwner = isOwner;
        this.isEditable = isEditable;
        this.csTrackingId = csTrackingId;
        this.nLikes = nLikes;

        // Owners and editors cannot report their own listing, so the report icon is removed from
        // the layout.
        if (isOwner || isEditable) {
            imageReport.setVisibility(View.GONE);
        } else {
            imageReport.setVisibility(View.VISIBLE);
        }
        updateBookmark();
        updateLike();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.moreOptionsView:
                if (viewListingActivityListener != null) {
                    viewListingActivityListener.onMoreOptionsClicked();
                }
                break;
            case R.id.imageLike:
                // Both keys must be non-empty to act; otherwise the register dialog is shown and
                // the flag is left as it was. The flag flips here, but the icon is redrawn only
                // once the reply arrives.
                if (AppConstants.appContact.csPublicKey.length() > 0 && AppConstants.appContact.csPrivateKey.length() > 0) {
                    isLiked = !isLiked;
                    UpdateLike();
                } else {
                    CommonMethods.showRegisterDialog(myContext);
                }
                break;

            case R.id.imageBookmark:
                if (AppConstants.appContact.csPublicKey.length() > 0 && AppConstants.appContact.csPrivateKey.length() > 0) {
                    // Unlike likes, a bookmark is handled entirely through UpdateBookmark's
                    // success and failure callbacks.
                    isBookmarked = !isBookmarked;
                    UpdateBookmark();
                } else {
                    CommonMethods.showRegisterDialog(myContext);
                }
                break;

            case R.id.imageReport:
                popupForReportListing();
                break;

            case R.id.imageShare:
                // With a stored URL the fetch is skipped; otherwise getURLHandler calls
                // shareListing once the URL has arrived.
                if (csShareURL != null && csShareURL.length() > 0) {
                    shareListing();
                } else {
                    getShareURL();
                }
                break;
        }
    }

    public void updateLike() {
        //Update Like
        if (isLiked) {
            imageLike.setImageResource(R.drawable.ic_favourite_on);
        } else {
            imageLike.setImageResource(R.drawable.ic_favourite_off);
        }

        // A count of zero or less shows empty text instead of "0"; for example nLikes 3 shows "3".
        if (nLikes > 0) {
            textNumLikes.setText(String.valueOf(nLikes));
        } else {
            textNumLikes.setText("");
        }
    }

    public void updateBookmark() {
        if (isBookmarked) {
            imageBookmark.setImageResource(R.drawable.search_bookmark_on);
        } else {
            imageBookmark.setImageResource(R.drawable.search_bookmark_off);
        }
    }

    /*
     * Communication with server
     * */
    public void UpdateLike() {
        // The dialog is created on the calling thread and cannot be dismissed by the user; only
        // updateLikeHandler closes it.
        progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_saving), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        new Thread(new Runnable() {
            public void run() {
                HttpAppRequest httpAppRequest = new HttpAppRequest(myContext);
                AppResponse appResponse;
                String csResponseString;

                try {
                    JSONObject jsonLike = new JSONObject();
                    JSONObject jsonData = new JSONObject();
                    jsonData.put("entity_id", csListingId);
                    jsonData.put("entity_type", csListingType);
                    jsonLike.put("data", jsonData);
                    jsonLike.put("lang", CommonMethods.getLangCode());
                    // isLiked has already been flipped by onClick, so it holds the requested
                    // state: a tap on an unliked listing sends "add".
                    if (isLiked) {
                        jsonLike.put("mode", "add");
                    } else {
                        jsonLike.put("mode", "delete");
                    }
                    Logger.errorLog("Like Param = " + jsonLike.toString());
                    appResponse = httpAppRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/listinglike", jsonLike.toString(), true);
                    // Any status other than 200 becomes code -1, which reverts the flag without
                    // showing a message.
                    if (appResponse.getStatusCode() == 200) {
                        csResponseString = appResponse.getContentData();
                        Logger.errorLog(csResponseString);
                        JSONObject jsonObject = new JSONObject(csResponseString);
                        updateLikeHandler.obtainMessage(1, jsonObject).sendToTarget();
                    } else {
                        updateLikeHandler.sendEmptyMessage(-1);
                    }

                } catch (Exception exp) {
                    exp.printStackTrace();
                    String csErrorMessage = myContext.getResources().getString(R.string.id_network_response_failure);
                    updateLikeHandler.obtainMessage(0, csErrorMessage).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Created without a Looper, so it binds to the thread that constructs this object; for
     * handleMessage to touch views, that must be the UI thread.
     */
    Handler updateLikeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            progressDialog.dismiss();
            // Code 1 applies the reply. For -1 and 0 the optimistic toggle from onClick is undone.
            if (msg.what != 1) {
                isLiked = !isLiked;
            }
            if (msg.what == 1) {
                try {
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    // A reply counts only if its "status" equals "success" in any letter case; any
                    // other reply restores the flag. Example: nLikes 5, tap, reply success gives
                    // onLiked(true), nLikes 6 and the text "6".
                    if (jsonObject.has("status")) {
                        if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                            viewListingActivityListener.onLiked(isLiked);
                            if (isLiked) {
                                nLikes++;
                            } else {
                                nLikes--;
                            }
                        } else {
                            isLiked = !isLiked;
                        }
                    } else {
                        isLiked = !isLiked;
                    }
                    // Redraws from the final flag and count; on code -1 or 0 nothing is redrawn,
                    // which is fine because onClick never changed the icon.
                    updateLike();
                } catch (JSONException e) {
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }
            } else if (msg.what == 0) {
                String strMessage = (String) msg.obj;
                CommonMethods.showMessageBox("", strMessage, myContext);
            }
        }
    };

    /**
     * isBookmarked already holds the requested state when it is passed to UpdateBookmark.
     */
    public void UpdateBookmark() {
        UpdateBookmark updateBookmark = new UpdateBookmark(myContext, csListingId, csListingType);
        updateBookmark.updateBookmarkListener(new UpdateBookmark.UpdateBookmarkListener() {
            @Override
            public void onSuccess() {
                viewListingActivityListener.onBookmark(isBookmarked);
                updateBookmark();
            }

            @Override
            public void onFail() {
                // Restores the state from before the tap; the redraw keeps the icon matching the
                // flag.
                isBookmarked = !isBookmarked;
                updateBookmark();
            }
        });
        updateBookmark.UpdateBookmark(isBookmarked);
    }

    /*
     * Share This Listing
     * */
    public void shareListing() {
        // csShareURL is not read here; a fresh short URL is requested from the listing id and
        // type.
        callAPIForBitleyURL(csListingId, csListingType);
    }

    /**
     * Sends a PUT to /getbitlyurl with {"data":{"id","type"},"lang"} from a worker thread and
     * passes the outcome to getURLHandler on its bound thread.
     */
    public void getShareURL() {
        new Thread(new Runnable() {
            public void run() {
                HttpAppRequest httpAppRequest = new HttpAppRequest(myContext);
                try {
                    JSONObject jsonObject = new JSONObject();
                    JSONObject jsonObject1 = new JSONObject();

                    jsonObject.put("id", csListingId);
                    jsonObject.put("type", csListingType);
                    String strLang = CommonMethods.getLangCode();
                    jsonObject1.put("data", jsonObject);
                    jsonObject1.put("lang", strLang);
                    AppResponse appResponse = httpAppRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/getbitlyurl", jsonObject1.toString(), true);
                    if (appResponse.getStatusCode() == 200) {
                        String csResponseString = appResponse.getContentData();
                        Log.e(AppConstants.TAG, csResponseString);
                        JSONObject jsonObject2 = new JSONObject(csResponseString);
                        getURLHandler.obtainMessage(1, jsonObject2).sendToTarget();
                    } else {
                        // getURLHandler ignores code -1, so a non-200 reply ends the share without
                        // any message.
                        getURLHandler.sendEmptyMessage(-1);
                    }
                } catch (Exception e) {
                    getURLHandler.obtainMessage(0, e.getMessage()).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Handles the share URL response from the server
     */
    Handler getURLHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                try {
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    // Any other shape or status ends here without a message or a share. A
                    // JSONException shows its message in a message box.
                    if (jsonObject.has("result")) {
                        JSONObject jsonObject1 = jsonObject.getJSONObject("result");
                        if (jsonObject1.has("status")) {
                            String csStatus = jsonObject1.getString("status");
                            if (csStatus.equalsIgnoreCase("success")) {
                                // Stored so that the next share tap goes straight to shareListing.
                                csShareURL = jsonObject1.getString("url");
                                shareListing();
                            }
                        }
                    }
                } catch (JSONException e) {
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }

            } else if (msg.what == 0) {
                String strMessage = (String) msg.obj;
                CommonMethods.showMessageBox("", strMessage, myContext);
            }
        }
    };

    /**
     * The report listener is registered with an empty body, so a completed report changes nothing
     * in this bar.
     */
    public void popupForReportListing() {
        ReportListingPopup reportListingPopup = new ReportListingPopup(myContext, inflater);
        reportListingPopup.initPopup(csListingId, csListingName, csListingType);
        reportListingPopup.setListener(new ReportListingPopup.OnReportListener() {
            @Override
            public void onListingReported() {
            }
        });
    }

    /*
     * Share same listing using bitly
     * API call.
     * */
    private void callAPIForBitleyURL(String id, String type) {
        // Casts myContext to Activity, so the context must be an Activity. No dialog is shown for
        // a destroyed activity, and both callbacks null-check before dismissing.
        if (!((Activity) myContext).isDestroyed()){
            progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_loading), true);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        GetBitlayURLApiCall getBitlayURLApiCall = new GetBitlayURLApiCall(myContext, id, type);
        getBitlayURLApiCall.setResponseListner(new GetBitlayURLApiCall.ResponseListner() {
            @Override
            public void onSuccess(String url) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                ShareApp shareApp = new ShareApp(myContext, url, csTrackingId, csListingName, csListingType, isOwner);
                shareApp.setListener(new ShareApp.ShareAppListener() {
                    @Override
                    public void onFacebookShare(String message) {
                        String csActionBarTitle = myContext.getResources().getString(R.string.id_invite_facebook_message);
                        String csCaption = myContext.getResources().getString(com.bitly.R.string.app_name);

                        viewListingActivityListener.onFacebook(message, csActionBarTitle, csCaption, csListingName, csListingType, isOwner);
                    }

                    @Override
                    public void onSMSShare(String message) {

                        // The SMS intent is started only when a messaging app exists; otherwise
                        // the tap does nothing.
                        if (CommonMethods.isDeviceHasMessagingApp(myContext)) {
                            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                            sendIntent.putExtra("sms_body", message);
                            sendIntent.setType("vnd.android-dir/mms-sms");
                            myContext.startActivity(sendIntent);
                        }
                    }

                    @Override
                    public void onMessageShare(String message, boolean isFacebookMessage) {

                        // When the flag is true the message text is not used, and ShareApp's
                        // static helper builds its own post from the listing fields; otherwise the
                        // text goes to the listener.
                        if (isFacebookMessage) {
                            ShareApp.shareCreatedViewedProfilePost(myContext, csListingName, csListingType, csListingId, isOwner, isEditable);
                        } else {
                            viewListingActivityListener.onFacebookMessage(message);
                        }
                    }
                });
                shareApp.openDefaultShare();
            }

            @Override
            public void onFailed() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
        getBitlayURLApiCall.gettingBitlayURL();

    }

    /**
     * Callbacks to the hosting screen: like and bookmark report the confirmed state after a
     * successful server reply, and the share callbacks pass on prepared text.
     */
    public interface ViewListingActivityListener extends EventListener {
        public void onLiked(boolean isLiked);
        public void onBookmark(boolean isBookmarked);
        public void onFacebook(String shareURL, String csActionBarTitle, String csCaption, String csListingName, String csListingType, boolean isOwner);
        public void onFacebookMessage(String message);
        public void onMoreOptionsClicked();
    }
}
