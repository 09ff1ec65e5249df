/*
 * Fetches statistics for one listing from the listingstatistics endpoint and hands the parsed
 * reply to a caller-supplied listener. Each of the three public calls shows a modal progress
 * dialog, builds the same JSON request body, sends it from a new background thread, and posts the
 * outcome to its own Handler. That Handler runs on the thread that created this object, dismisses
 * the shared dialog, and then either parses the reply or shows an error box. The three paths
 * differ only in how the reply is read: as insight counters, as a list of enquiries, or as a list
 * of ratings. A listener is looked up only when the reply is handled, so it must be set before
 * then.
 */
package com.ixsavel.workapp_v3.insight;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ixsavel.classes.AppResponse;
import com.ixsavel.classes.MediaInfo;
import com.ixsavel.classes.OptionType;
import com.ixsavel.classes.Rating;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.utils.Logger;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;
import com.ixsavel.workapp_v2.home.classes.MyRating;
import com.ixsavel.workapp_v2.listing.ListingOptions;
import com.ixsavel.workapp_v2.settings.enquiry.Enquiry;

import java.util.ArrayList;
import java.util.EventListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the context used for the dialog, resource strings, the HTTP helper and the message boxes,
 * plus one optional listener for each kind of reply.
 */
public class StatisticsApiCall {

    private Context myContext;
    /**
     * Set by whichever call method ran last, before its thread starts, so it is non-null by the
     * time any Handler message from that call arrives; every Handler dismisses it before doing
     * anything else.
     */
    private ProgressDialog progressDialog;
    /**
     * Null by default; while null, a successful insight reply is parsed and then dropped silently.
     */
    StatisticsApiCallListener statisticsApiCallListener = null;
    /**
     * Replaced with a fresh list on each successful enquiry reply, and that same list is the one
     * handed to the enquiry listener.
     */
    ArrayList<Enquiry> enquiries = new ArrayList<>();
    StatisticsEnquiryListener statisticsEnquiryListener = null;
    StatisticsRatingListener statisticsRatingListener = null;

    public StatisticsApiCall(Context context) {
        this.myContext = context;
    }

    public void setListener(StatisticsApiCallListener listening) {
        this.statisticsApiCallListener = listening;
    }

    public void setEnquiryListener(StatisticsEnquiryListener listening) {
        this.statisticsEnquiryListener = listening;
    }

    public void setRatingListener(StatisticsRatingListener listening) {
        this.statisticsRatingListener = listening;
    }

    /**
     * Called on the Handler's thread, and only when the reply has status "success" and every
     * required key parses.
     */
    public interface StatisticsApiCallListener extends EventListener {
        void onSuccess(Insight insight);
    }

    /**
     * The list holds one entry per element of the reply's enquiries array; the single Enquiry
     * carries only the listing header fields.
     */
    public interface StatisticsEnquiryListener extends EventListener {
        void onSuccess(ArrayList<Enquiry> enquiries, Enquiry enquiry);
    }

    /**
     * The list holds one Rating per element of viewrating.ratings; the MyRating carries the
     * listing header and the rating totals.
     */
    public interface StatisticsRatingListener extends EventListener {
        void onSuccess(ArrayList<Rating> ratings, MyRating rating);
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, so
     * the object must be built on a thread that has one, normally the main thread. Message codes:
     * 1 carries the parsed JSONObject, 0 carries an error string, and -1 marks a non-200 status.
     */
    Handler updateInsightHandler = new Handler() {
        @Override
        public void handleMessage(Message messageResult) {
            // Dismissing first means every outcome, including code -1 and parse failures, removes
            // the dialog. Code -1 matches neither branch below, so it ends here with no message.
            progressDialog.dismiss();

            if (messageResult.what == 1) {
                try {
                    JSONObject jsonObject = (JSONObject) messageResult.obj;
                    // A reply without "status", or with any value other than "success" in any
                    // letter case, ends silently after the dismissal: no listener call and no
                    // message box.
                    if (jsonObject.has("status") && jsonObject.getString("status").equalsIgnoreCase("success")) {

                        // Listing resultant json object
                        Insight insight = new Insight();
                        // Each getJSONObject throws JSONException when the key is missing or is
                        // not an object. The catch below then shows that message, and the listener
                        // is not called.
                        JSONObject insightTemp = jsonObject.getJSONObject("insights");
                        JSONObject listingObject = jsonObject.getJSONObject("ListingDetails");
                        // Enquiry counters are nested inside "insights" in this reply, unlike the
                        // enquiry reply, which has a top-level "enquiries" array.
                        JSONObject enquiryObject = insightTemp.getJSONObject("enquiries");

                        String csListingName = listingObject.getString("listing_name");
                        String csListingType = listingObject.getString("listing_type");
                        String csListingOwner = listingObject.getString("owner_name");
                        String csParentBusiness = listingObject.getString("parent_business");
                        String csListingStatus = listingObject.getString("listing_status");

                        String csInsightViews = insightTemp.getString("views");
                        String csInsightVisitors = insightTemp.getString("visitors");
                        String csInsightActiveTime = insightTemp.getString("active_time");
                        // Read as a double and truncated toward zero by the cast, so 12.8 becomes
                        // 12 and 0.9 becomes 0.
                        int nInsightViewPerMonth = (int) insightTemp.getDouble("views_per_months");
                        String csInsightTotalLikes = insightTemp.getString("total_likes");
                        String csInsightTotalBookmarks = insightTemp.getString("total_bookmarks");
                        // getLong truncates a fractional number; the value is stored as given,
                        // with no unit conversion here.
                        long nInsightCreatedTime = insightTemp.getLong("created");
                        String csInsightWebsiteClicks = insightTemp.getString("websiteClicks");
                        long nInsightRefreshedTime = insightTemp.getLong("refreshed");

                        String csEnquiryCalls = enquiryObject.getString("calls");
                        String csEnquiryEmails = enquiryObject.getString("emails");
                        String csEnquiryChats = enquiryObject.getString("chats");
                        String csEnquiryShares = enquiryObject.getString("shares");

                        insight.csListingName = csListingName;
                        insight.csListingType = csListingType;
                        insight.csListingOwner = csListingOwner;
                        insight.csParentBusiness = csParentBusiness;
                        // Only the string "1", in any case, gives true. Because getString converts
                        // numbers, a JSON 1 also gives true, but 1.0 becomes "1.0" and gives
                        // false, as do "0" and "".
                        insight.isListingStatus = csListingStatus.equalsIgnoreCase("1") ? true : false;
                        insight.views = csInsightViews;
                        insight.visitors = csInsightVisitors;
                        insight.active_time = csInsightActiveTime;
                        insight.views_per_months = nInsightViewPerMonth;
                        insight.total_likes = csInsightTotalLikes;
                        insight.total_bookmarks = csInsightTotalBookmarks;
                        insight.websiteClicks = csInsightWebsiteClicks;
                        insight.created = nInsightCreatedTime;
                        insight.refreshed = nInsightRefreshedTime;
                        insight.calls = csEnquiryCalls;
                        insight.emails = csEnquiryEmails;
                        insight.chats = csEnquiryChats;
                        insight.total_share = csEnquiryShares;

                        // The listener is optional; all parsing above has already succeeded when
                        // it is reached.
                        if (statisticsApiCallListener != null) {
                            statisticsApiCallListener.onSuccess(insight);
                        }
                    }

                } catch (JSONException e) {
                    // Any missing or mistyped key lands here; the raw JSON error text is shown
                    // with an empty title.
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }
            } else if (messageResult.what == 0) // Error received String value
            {
                // The string is the network-failure resource text put there by the worker's catch
                // block.
                String str = (String) messageResult.obj;
                CommonMethods.showMessageBox("", str, myContext);
            }
        }
    };

    /**
     * Must be called on the thread that owns the Handlers, since it shows a dialog. The body sent
     * is {"data":{"id":csId,"type":listingType.csOptionID},"lang":…,"stat_type":…}. A second call
     * before the first reply overwrites progressDialog.
     */
    public void statisticsInsightCall(final String csId, final String csListingType, final ListingOptions.StatisticsOptions
            statisticsOptions, final OptionType listingType) {
        // Indeterminate dialog with an empty title; the two setters below stop the back key and
        // outside touches from closing it, so only a Handler message can close it.
        progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_loading), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        // A new thread per call keeps the network request off the caller's thread; the Runnable
        // reaches the parameters only because they are final.
        new Thread(new Runnable() {
            public void run() {
                HttpAppRequest jsParser = new HttpAppRequest(myContext);
                try {
                    JSONObject jsonParams = new JSONObject();
                    JSONObject jsonData = new JSONObject();
                    jsonData.put("id", csId);
                    // listingType must be non-null, or the NullPointerException is caught below
                    // and reported as a network failure.
                    jsonData.put("type", listingType.csOptionID);
                    jsonParams.put("data", jsonData);
                    jsonParams.put("lang", CommonMethods.getLangCode());
                    // The three call methods build identical bodies, so which statistics are asked
                    // for comes from this options value; the method chosen only decides which
                    // Handler parses the reply.
                    jsonParams.put("stat_type", ListingOptions.StatisticsOptions.toString(statisticsOptions));

                    AppResponse response;
                    // Logs the full request body at error level before sending.
                    Logger.errorLog("Get Auto Param = " + jsonParams.toString());
                    String url = WorkAppApplication.RELEASE_MODE.getBaseURL() + "/listingstatistics";
                    response = jsParser.putJSONData(url, jsonParams.toString(), true);
                    // Only 200 counts as success. Any other status posts -1, which closes the
                    // dialog without telling the user.
                    if (response.getStatusCode() == 200) {
                        String strResponse = response.getContentData();
                        Logger.errorLog(strResponse);
                        // A body that is not a JSON object throws here. The catch below reports it
                        // with the same network-failure text as a connection error.
                        JSONObject jsonResult = new JSONObject(strResponse);

                        // obtainMessage followed by sendToTarget moves the parsed object to the
                        // Handler's thread, where all UI work and parsing happen.
                        updateInsightHandler.obtainMessage(1, jsonResult).sendToTarget();
                    } else
                        updateInsightHandler.sendEmptyMessage(-1);

                } catch (Exception e) {
                    // Catches every exception from building, sending or reading the request, so
                    // the worker thread never ends without posting a message.
                    e.printStackTrace();
                    // The resource string is read on the worker thread and passed as the message
                    // object for the code 0 branch.
                    final String csemsg = myContext.getResources().getString(R.string.id_network_response_failure);
                    updateInsightHandler.obtainMessage(0, csemsg).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Same dismissal and status handling as the insight Handler, but it reads a top-level
     * "enquiries" array alongside ListingDetails.
     */
    Handler updateEnquiryHandler = new Handler() {
        @Override
        public void handleMessage(Message messageResult) {
            // Runs for every message code, so the dialog closes even when the reply is not used.
            progressDialog.dismiss();

            if (messageResult.what == 1) {
                try {
                    JSONObject jsonObject = (JSONObject) messageResult.obj;
                    if (jsonObject.has("status") && jsonObject.getString("status").equalsIgnoreCase("success")) {

                        JSONObject listingObject = jsonObject.getJSONObject("ListingDetails");
                        JSONArray enquiryArray = jsonObject.getJSONArray("enquiries");

                        String csEnquiryListingName = listingObject.getString("listing_name");
                        String csEnquiryListingType = listingObject.getString("listing_type");
                        String csEnquiryListingOwner = listingObject.getString("owner_name");
                        String csEnquiryParentBusiness = listingObject.getString("parent_business");
                        String csEnquiryListingStatus = listingObject.getString("listing_status");

                        // This Enquiry holds only listing header fields and goes to the listener
                        // as the second argument, separate from the list.
                        Enquiry statisticsEnquiry = new Enquiry();
                        statisticsEnquiry.csListingName = csEnquiryListingName;
                        statisticsEnquiry.csListingType = csEnquiryListingType;
                        statisticsEnquiry.csListingOwner = csEnquiryListingOwner;
                        statisticsEnquiry.csParentBusiness = csEnquiryParentBusiness;
                        statisticsEnquiry.isListingStatus = csEnquiryListingStatus.equalsIgnoreCase("1") ? true : false;

                        // A new list per reply, so enquiries from an earlier call are never mixed
                        // in. An empty array still calls the listener, with an empty list.
                        enquiries = new ArrayList<>();
                        // Entries are read in array order. A missing key in any one entry throws
                        // and aborts the whole reply, leaving the enquiries field holding only the
                        // entries added before the bad one.
                        for (int nTemp = 0; nTemp < enquiryArray.length(); nTemp++) {
                            JSONObject tempObject = enquiryArray.getJSONObject(nTemp);
                            String csEnquirySourceItemId = tempObject.getString("SourceItemId");
                            String csEnquiryActivityTrackingId = tempObject.getString("ActivityTrackingId");
                            String csEnquiryVisitorUserId = tempObject.getString("VisitorUserId");
                            String csEnquiryVisitorFirstName = tempObject.getString("visitorFirstName");
                            String csEnquiryVisitorLastName = tempObject.getString("visitorLastName");
                            String csEnquiryVisitorCountryName = tempObject.getString("visitorCountryName");
                            String csEnquiryActivityTypeId = tempObject.getString("ActivityTypeId");
                            String csEnquiryActivityTypeDesc = tempObject.getString("ActivityTypeDesc");
                            String csEnquiryActivityTypeReference = tempObject.getString("ActivityTypeReference");
                            String csEnquiryThreadId = tempObject.getString("threadId");
                            String csEnquiryThreadType = tempObject.getString("threadType");
                            // RecModDate is required and read as a long; a non-numeric value
                            // throws JSONException.
                            long nEnquiryRecModDate = tempObject.getLong("RecModDate");

                            Enquiry enquiry = new Enquiry();
                            enquiry.csListingId = csEnquirySourceItemId;
                            enquiry.csActivityTrackingId = csEnquiryActivityTrackingId;
                            enquiry.csVisitorUserId = csEnquiryVisitorUserId;
                            enquiry.csVisitorFirstName = csEnquiryVisitorFirstName;
                            enquiry.csVisitorLastName = csEnquiryVisitorLastName;
                            enquiry.csVisitorCountryName = csEnquiryVisitorCountryName;
                            enquiry.csActivityTypeId = csEnquiryActivityTypeId;
                            enquiry.csActivityTypeDesc = csEnquiryActivityTypeDesc;
                            enquiry.csActivityTypeReference = csEnquiryActivityTypeReference;
                            enquiry.csThreadId = csEnquiryThreadId;
                            enquiry.csThreadType = csEnquiryThreadType;
                            enquiry.nRecModDate = nEnquiryRecModDate;

                            // visitorImage is optional. When it is present without "small", the
                            // enquiry keeps no image; when "small" is present, "medium" and
                            // "large" are also required, or the whole reply fails.
                            if (tempObject.has("visitorImage")) {
                                JSONObject visitorImageObj = tempObject.getJSONObject("visitorImage");
                                if (visitorImageObj.has("small")) {
                                    String csEnquirySmall = visitorImageObj.getString("small");
                                    String csEnquiryMedium = visitorImageObj.getString("medium");
                                    String csEnquiryLarge = visitorImageObj.getString("large");

                                    MediaInfo visitorImage = new MediaInfo();
                                    // Marks the media as an image; the three sizes go to thumb,
                                    // medium and full in that order.
                                    visitorImage.isImage = true;
                                    visitorImage.csMediaThumb = csEnquirySmall;
                                    visitorImage.csMediumPath = csEnquiryMedium;
                                    visitorImage.csMediaFull = csEnquiryLarge;
                                    enquiry.visitorImage = visitorImage;
                                }
                            }

                            enquiries.add(enquiry);
                        }

                        // Called even when the array is empty, since the list and the header
                        // Enquiry are built regardless.
                        if (statisticsEnquiryListener != null) {
                            statisticsEnquiryListener.onSuccess(enquiries, statisticsEnquiry);
                        }
                    }

                } catch (JSONException e) {
                    // The JSON error text replaces any enquiry result; the listener is not called.
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }
            } else if (messageResult.what == 0) // Error received String value
            {
                // Same error path as the insight Handler: the worker's failure string is shown
                // with an empty title.
                String str = (String) messageResult.obj;
                CommonMethods.showMessageBox("", str, myContext);
            }
        }
    };

    /**
     * Sends exactly the same request as statisticsInsightCall; only the reply goes to
     * updateEnquiryHandler.
     */
    public void statisticsEnquiryCall(final String csId, final String csListingType, final ListingOptions.StatisticsOptions
            statisticsOptions, final OptionType listingType) {
        // Overwrites the shared dialog field, which this call's Handler will dismiss.
        progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_loading), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        new Thread(new Runnable() {
            public void run() {
                HttpAppRequest jsParser = new HttpAppRequest(myContext);
                try {
                    JSONObject jsonParams = new JSONObject();
                    JSONObject jsonData = new JSONObject();
                    jsonData.put("id", csId);
                    jsonData.put("type", listingType.csOptionID);
                    jsonParams.put("data", jsonData);
                    jsonParams.put("lang", CommonMethods.getLangCode());
                    jsonParams.put("stat_type", ListingOptions.StatisticsOptions.toString(statisticsOptions));


                    AppResponse response;
                    Logger.errorLog("Get Auto Param = " + jsonParams.toString());
                    String url = WorkAppApplication.RELEASE_MODE.getBaseURL() + "/listingstatistics";
                    response = jsParser.putJSONData(url, jsonParams.toString(), true);
                    // As in the insight call, a non-200 status posts -1 and the dialog closes
                    // silently.
                    if (response.getStatusCode() == 200) {
                        String strResponse = response.getContentData();
                        Logger.errorLog(strResponse);
                        JSONObject jsonResult = new JSONObject(strResponse);

                        updateEnquiryHandler.obtainMessage(1, jsonResult).sendToTarget();
                    } else
                        updateEnquiryHandler.sendEmptyMessage(-1);

                } catch (Exception e) {
                    // Every failure is reported to the user as the same network-failure text.
                    e.printStackTrace();
                    final String csemsg = myContext.getResources().getString(R.string.id_network_response_failure);
                    updateEnquiryHandler.obtainMessage(0, csemsg).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Reads ListingDetails and a "viewrating" object whose "ratings" array holds one element per
     * rating.
     */
    Handler updateRatingHandler = new Handler() {
        @Override
        public void handleMessage(Message messageResult) {
            progressDialog.dismiss();

            if (messageResult.what == 1) {
                try {
                    JSONObject jsonObject = (JSONObject) messageResult.obj;
                    if (jsonObject.has("status") && jsonObject.getString("status").equalsIgnoreCase("success")) {

                        JSONObject ratingObject = jsonObject.getJSONObject("viewrating");
                        JSONObject listingObject = jsonObject.getJSONObject("ListingDetails");
                        // Both viewrating and its ratings array must exist, or JSONException
                        // aborts before any field is read.
                        JSONArray ratingsArray = ratingObject.getJSONArray("ratings");

                        String csRatingListingName = listingObject.getString("listing_name");
                        String csRatingListingType = listingObject.getString("listing_type");
                        String csRatingListingOwner = listingObject.getString("owner_name");
                        String csRatingParentBusiness = listingObject.getString("parent_business");
                        String csRatingListingStatus = listingObject.getString("listing_status");

                        String csRatingTotalRatings = ratingObject.getString("total_ratings");
                        // getInt truncates a fractional average, so 4.6 is stored as 4; a
                        // non-numeric value throws.
                        int csRatingAverageRating = ratingObject.getInt("average_rating");

                        MyRating statisticsRating = new MyRating();
                        statisticsRating.csListingName = csRatingListingName;
                        statisticsRating.csListingType = csRatingListingType;
                        statisticsRating.csListingOwner = csRatingListingOwner;
                        statisticsRating.csParentBusiness = csRatingParentBusiness;
                        statisticsRating.isListingStatus = csRatingListingStatus.equalsIgnoreCase("1") ? true : false;
                        statisticsRating.csTotalRatings = csRatingTotalRatings;
                        statisticsRating.csAverageRating = csRatingAverageRating;

                        // Unlike the enquiry path, this list is local and is not kept on the
                        // object after the listener returns.
                        ArrayList<Rating> ratingArray = new ArrayList<>();
                        for (int nTemp = 0; nTemp < ratingsArray.length(); nTemp++) {
                            JSONObject tempObject = ratingsArray.getJSONObject(nTemp);
                            String csRatingRatersUserId = tempObject.getString("RatersUserId");
                            String csRatingtRatingsReminderId = tempObject.getString("RatingsReminderId");
                            String csRatingRatersUserName = tempObject.getString("RatersUserName");
                            String csRatingFirstName = tempObject.getString("firstName");
                            String csRatingRatingThumbsUp = tempObject.getString("RatingThumbsUp");
                            String csRatingComment = tempObject.getString("RatingComment");
                            long nRatingCompletedDate = tempObject.getLong("RatingCompletedDate");
                            // getBoolean accepts a JSON boolean or the strings "true" and "false"
                            // in any case; anything else throws and drops the whole reply.
                            boolean isAllowRateBack = tempObject.getBoolean("allow_rate_back");

                            // The argument order follows the Rating constructor: user id, reminder
                            // id, user name, first name, thumbs value, comment, completed date,
                            // rate-back flag.
                            ratingArray.add(new Rating(csRatingRatersUserId, csRatingtRatingsReminderId, csRatingRatersUserName, csRatingFirstName,
                                    csRatingRatingThumbsUp, csRatingComment, nRatingCompletedDate, isAllowRateBack));
                        }

                        // Reached only after every rating parsed; an empty ratings array gives an
                        // empty list.
                        if (statisticsRatingListener != null) {
                            statisticsRatingListener.onSuccess(ratingArray, statisticsRating);
                        }
                    }

                } catch (JSONException e) {
                    // The listener is skipped, and the JSON error text is shown instead.
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }
            } else if (messageResult.what == 0) // Error received String value
            {
                // The string comes from the worker's catch block in statisticsRatingCall.
                String str = (String) messageResult.obj;
                CommonMethods.showMessageBox("", str, myContext);
            }
        }
    };

    /**
     * Same request as the other two calls; the reply is routed to updateRatingHandler for parsing.
     */
    public void statisticsRatingCall(final String csId, final String csListingType, final ListingOptions.StatisticsOptions
            statisticsOptions, final OptionType listingType) {
        // Modal dialog, closed only by updateRatingHandler or by a later call's Handler through
        // the shared field.
        progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_loading), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        new Thread(new Runnable() {
            public void run() {
                HttpAppRequest jsParser = new HttpAppRequest(myContext);
                try {
                    JSONObject jsonParams = new JSONObject();
                    JSONObject jsonData = new JSONObject();
                    jsonData.put("id", csId);
                    jsonData.put("type", listingType.csOptionID);
                    jsonParams.put("data", jsonData);
                    jsonParams.put("lang", CommonMethods.getLangCode());
                    jsonParams.put("stat_type", ListingOptions.StatisticsOptions.toString(statisticsOptions));


                    AppResponse response;
                    Logger.errorLog("Get Auto Param = " + jsonParams.toString());
                    String url = WorkAppApplication.RELEASE_MODE.getBaseURL() + "/listingstatistics";
                    response = jsParser.putJSONData(url, jsonParams.toString(), true);
                    // Any non-200 status becomes code -1, which closes the dialog and shows
                    // nothing.
                    if (response.getStatusCode() == 200) {
                        String strResponse = response.getContentData();
                        Logger.errorLog(strResponse);
                        JSONObject jsonResult = new JSONObject(strResponse);

                        // Hands the parsed reply to the rating Handler's thread for reading and
                        // the listener call.
                        updateRatingHandler.obtainMessage(1, jsonResult).sendToTarget();
                    } else
                        updateRatingHandler.sendEmptyMessage(-1);

                } catch (Exception e) {
                    e.printStackTrace();
                    final String csemsg = myContext.getResources().getString(R.string.id_network_response_failure);
                    // Code 0 shows this text in a message box once the dialog is dismissed.
                    updateRatingHandler.obtainMessage(0, csemsg).sendToTarget();
                }
            }
        }).start();
    }
}
