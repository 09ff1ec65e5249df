/*
 * Shows one event listing, fetched from the server by the id passed in the launching intent. From
 * it the viewer can message the poster, call them, open their websites in an embedded web view,
 * share, rate, file the event into folders, edit their own event or add tickets to a cart.
 * getViewEventData and SaveToCart run their HTTP requests on background threads and post the
 * parsed JSON to Handlers, which update the views on the main thread. The click handlers depend on
 * the cs* fields and isAvailable that getItemtHandler fills in, so onClick ignores every click
 * until the event name has loaded. Reloads are driven by the bRefresh flag in onResume, by
 * activity results and by the folder callbacks.
 */
package com.ixsavel.workapp;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.ixsavel.classes.AppContact;
import com.ixsavel.classes.AppResponse;
import com.ixsavel.classes.MediaInfo;
import com.ixsavel.database.MessageModuleParser;
import com.ixsavel.utils.ActivityTracking;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.AppWebClient;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.utils.Logger;
import com.ixsavel.utils.MyGroups;
import com.ixsavel.utils.MyInfo;
import com.ixsavel.utils.TimeDifference;
import com.ixsavel.workapp_v2.listing.CommonViews.ShareApp;
import com.ixsavel.workapp_v2.message.classes.GroupInfo;
import com.ixsavel.workapp_v2.settings.enquiry.Enquiry;
import com.ixsavel.xmpp.BlockUnBlockContact;
import com.ixsavel.xmpp.MyXMPP;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.ixsavel.utils.AppConstants.EVENT;
import static com.ixsavel.utils.AppConstants.GROUP_POPUP_HEIGHT_TABLET;
import static com.ixsavel.utils.AppConstants.GROUP_POPUP_WIDTH_TABLET;
import static com.ixsavel.utils.AppConstants.LISTING_DEACTIVATE;
import static com.ixsavel.utils.AppConstants.LISTING_EXPIRE;
import static com.ixsavel.utils.AppConstants.LISTING_UNDER_REVIEW;
import static com.ixsavel.utils.CommonMethods.dpToPx;
import static com.ixsavel.workapp.BottomNavigationBar.BottomBarOptions.eSearch;
import static com.ixsavel.workapp.WorkAppApplication.RELEASE_MODE;

/**
 * The activity is its own click listener, map callback, folder listener and profile-data listener.
 * init passes this same object wherever a listener is registered, so every registered view click
 * ends up in onClick below.
 */
public class ViewEventActivity extends FragmentActivity implements View.OnClickListener, OnMapReadyCallback, MyGroups.MyGroupsListener, MyInfo.MyInfoListener {

    /**
     * Same object as this, assigned at the start of init. It is null until init runs, so nothing
     * that reads it may run earlier in onCreate.
     */
    ViewEventActivity myContext;
    View navigation;
    BottomNavigationBar bottomNavigationBar;

    TextView text_ticket_name, text_call, text_website, text_Enquire, text_add_cart, text_address, text_address_location, text_event_price, text_event_name, text_event_type, text_update_date, text_event_date, text_event_description;
    TextView text_entity_status;
    ImageView img_share, img_add_group, btn_cancel;
    LinearLayout btn_add_cart, enquire_popup, ticket_popup, message_layout, btn_buy_ticket, call_layout, website_layout, btn_enquire, rating_layout, ticket_website_layout;
    LinearLayout ticket_divider_1;
    RelativeLayout add_group_layout;
    WebView webView;

    LayoutInflater inflator;

    /**
     * csEventID comes from the launching intent. csEventName stays empty until the server response
     * is parsed, and onClick uses that emptiness to ignore clicks before the data arrives.
     */
    String csEventID = "", csEventName = "";

    ViewImage viewImage;
    View view_image;

    /**
     * Passed as "imageIndex" when the full-screen image viewer opens, to choose which entry of
     * productImagesList it starts on.
     */
    int nSelectedImageIndex = 0;

    private Dialog groupDialog;
    MyGroups myGroups;
    MyInfo myInfo;

    ScrollView scrollLayout;
    /**
     * Replaced as a whole in onGetMyGroups. Both the folder popup's item-click handler and
     * GroupAdapter.getView read this field rather than a list of their own.
     */
    ArrayList<GroupInfo> groupInfoList = new ArrayList<GroupInfo>();
    ProgressDialog progressDialog;

    ArrayList<MediaInfo> productImagesList = new ArrayList<MediaInfo>();

    String csTicketWebsite;

    String csUserID;
    String csUserName;
    String csItemPrice;
    String csPhone;
    String csEmail;
    String csWebsite;
    String csAddress;
    String csLatitude;
    String csLongitude;
    String csInGroup;
    String csGroupID;
    String csGroupName;
    /**
     * Built in getItemtHandler as the poster's user id, "@" and the messaging domain. It is used
     * for the block check, the chat id lookup and the unblock call.
     */
    String csJabberId = "";
    String csOwner;
    /**
     * Empty means no local conversation with the poster exists. SendMessage opens the existing
     * thread when this is set and starts a new message otherwise.
     */
    String csMessageThreadID = "";
    String csCartItem;
    String csIsPaypalEnable;
    String csPaypalEmail;
    String csTrackingID;
    String csCurrencyCode;

    /**
     * Passed unchanged to CommonMethods.checkDeliveryAvailability when the add-to-cart button is
     * pressed.
     */
    String csDeliveryOption = "2";

    /**
     * 0.0 means the user's position is not yet known. Distance is only computed once both values
     * are non-zero.
     */
    double userLatitude = 0.0;
    double userLongitude = 0.0;
    /**
     * Holds the findDistance result divided by 1000, so a result of 2500 is stored as 2.5. It
     * stays 0 until both the user's and the event's coordinates are known, and the delivery check
     * reads whatever value it has at click time.
     */
    float distance = 0.0f;

    /**
     * Request code for the new-folder screen, matched in onActivityResult so that the event is
     * reloaded after a folder is created.
     */
    int ADD_GROUP_INTENT = 1001;

    /**
     * isBlocked starts from the messaging layer's block list and is cleared once an unblock
     * succeeds. isAvailable turns false for deactivated, expired or under-review listings, and
     * most actions return early while it is false.
     */
    boolean isBlocked = false;
    boolean isAvailable = false;
    String csTicketName;
    /**
     * Set from the server's isSameCountry flag (1 means true). It picks the local or international
     * call-charge warning and is passed to the delivery check.
     */
    boolean isSameCountry = false;

    /**
     * Starts true so that the first onResume loads the event. Code that leaves for a screen which
     * may change the event or the conversation sets it again, so the data is reloaded on return.
     */
    boolean bRefresh = true;

    /**
     * Used only to check whether a conversation with the poster is already stored locally.
     */
    MessageModuleParser messageModuleParser;

    /**
     * Created on the main thread with the no-argument constructor, so it is bound to the main
     * looper and worker threads can post to it safely. what=1 carries the parsed response
     * JSONObject; what=0 carries a failure message string.
     */
    Handler getItemtHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // The progress dialog is dismissed for every message, before "what" is inspected. The
            // image list is cleared before parsing so a reload does not append the same images twice.
            progressDialog.dismiss();
            productImagesList.clear();

            if (msg.what == 1) {

                try {

                    JSONObject mainJsonObject = (JSONObject) msg.obj;

                    // A successful response has an "eventpostdetail" array, and only its first
                    // element is read. An error response instead has "code" and "Error" keys.
                    if (mainJsonObject.has("eventpostdetail")) {

                        JSONArray array = mainJsonObject.getJSONArray("eventpostdetail");

                        JSONObject jsonObject = array.getJSONObject(0);

                        csUserID = jsonObject.getString("userid");
                        csUserName = jsonObject.getString("firstname") + " " + jsonObject.getString("lastname");
                        csEventName = jsonObject.getString("post_title");
                        String csEventType = jsonObject.getString("post_type_name");
                        String csUpdateDate = jsonObject.getString("update_date");
                        String csEventStartDate = jsonObject.getString("event_start_date");
                        String csEventEndDate = jsonObject.getString("event_end_date");
                        String csEventDescription = jsonObject.getString("post_description");

                        csItemPrice = jsonObject.getString("price");

                        csPhone = jsonObject.getString("post_phone");
                        csEmail = jsonObject.getString("post_email");
                        csWebsite = jsonObject.getString("post_website");
                        csAddress = jsonObject.getString("area");
                        // Builds the short location from area, city and country, skipping a
                        // leading empty part. For example, area "Old Town", city "Springfield" and
                        // country "Freedonia" give "Old Town, Springfield, Freedonia", while an
                        // empty area gives "Springfield, Freedonia".
                        csAddress = (csAddress != null && csAddress.length() > 0) ? (csAddress + ", " + jsonObject.getString("city")) : jsonObject.getString("city");
                        csAddress = (csAddress != null && csAddress.length() > 0) ? (csAddress + ", " + jsonObject.getString("countryname")) : jsonObject.getString("countryname");
                        String csFullAddress = jsonObject.getString("address");

                        csLatitude = jsonObject.getString("latitude");
                        csLongitude = jsonObject.getString("longitude");

                        csInGroup = jsonObject.getString("in_groups");
                        csGroupID = jsonObject.getString("group_id");

                        csOwner = jsonObject.getString("owner");

                        csTicketName = jsonObject.getString("event_ticket_available_name");
                        csTicketWebsite = jsonObject.getString("event_ticket_website");
                        csIsPaypalEnable = jsonObject.getString("paypalenable");
                        csPaypalEmail = jsonObject.getString("paypalemail");
                        csTrackingID = jsonObject.getString("ActivityTrackingId");
                        csCurrencyCode = jsonObject.getString("CurrencyCode");
                        String csItemNature = jsonObject.getString("status");

                        csMessageThreadID = jsonObject.getString("MessageThreadId");

                        isSameCountry = (jsonObject.getInt("isSameCountry") == 1);

                        // The cart count is nested in its own object. It is kept as a numeric
                        // string and incremented in saveCartHandler after each successful add.
                        JSONObject jsonCartObject = jsonObject.getJSONObject("cart_items");
                        csCartItem = jsonCartObject.getString("cart_items");

                        JSONArray jsonMediaArray = jsonObject.getJSONArray("images");

                        // For a user id of "42" this gives "42@" followed by the messaging domain
                        // of the current release mode.
                        csJabberId = csUserID + "@" + RELEASE_MODE.getXMPPDomainURL();
                        isBlocked = MyXMPP.isUserBlocked(csJabberId);

                        // Replaces the thread id from the server with the local chat id for this
                        // contact. The next check blanks it when that conversation is not stored,
                        // so SendMessage falls back to starting a new message.
                        csMessageThreadID = MyXMPP.getSingleChatId(csJabberId);

                        if (!messageModuleParser.isConversationInDB(csMessageThreadID)) {
                            csMessageThreadID = "";
                        }
                        text_event_name.setText(csEventName);
                        text_event_type.setText(csEventType);
                        text_address_location.setText(csAddress);
                        // %.2f uses the default locale, so a price of "12.5" with currency "EUR"
                        // shows as "12.50 EUR", with the device's decimal separator. A non-numeric
                        // price throws NumberFormatException, which the JSONException catch below
                        // does not cover.
                        text_event_price.setText(String.format("%.2f", Double.parseDouble(csItemPrice)) + " " + csCurrencyCode);
                        text_event_description.setText(csEventDescription);
                        text_address.setText(csFullAddress);

                        // An empty website or phone only greys out the label. The click handlers
                        // check the string length again before acting.
                        if (csWebsite == null || csWebsite.length() <= 0) {
                            text_website.setTextColor(CommonMethods.getAppColor(R.color.text_gray_color, myContext));
                        }

                        if (csPhone == null || csPhone.length() <= 0) {
                            text_call.setTextColor(CommonMethods.getAppColor(R.color.text_gray_color, myContext));
                        }

                        // Availability is reset to true on each load and then cleared by a
                        // matching status. Deactivated is tested on its own, and expired or under
                        // review are tested as a pair. Any other status leaves the status label
                        // hidden and the listing usable.
                        isAvailable = true;
                        text_entity_status.setVisibility(View.GONE);
                        if (csItemNature.equalsIgnoreCase(LISTING_DEACTIVATE)) {
                            text_entity_status.setText(getResources().getString(R.string.id_de_activated));
                            text_entity_status.setVisibility(View.VISIBLE);
                            isAvailable = false;
                        }

                        if (csItemNature.equalsIgnoreCase(LISTING_EXPIRE)) {
                            text_entity_status.setText(getResources().getString(R.string.id_expired));
                            text_entity_status.setVisibility(View.VISIBLE);
                            isAvailable = false;
                        } else if (csItemNature.equalsIgnoreCase(LISTING_UNDER_REVIEW)) {
                            text_entity_status.setText(getResources().getString(R.string.id_under_review));
                            text_entity_status.setVisibility(View.VISIBLE);
                            isAvailable = false;
                        }

                        // The server sends these times as whole seconds. The update time is
                        // multiplied by 1000 so TimeDifference gets milliseconds; a value of 1000
                        // seconds becomes 1000000 ms.
                        long timeStamp = Integer.parseInt(csUpdateDate);
                        long sTimeStamp = Integer.parseInt(csEventStartDate);
                        long eTimeStamp = Integer.parseInt(csEventEndDate);
                        setEventDateTime(sTimeStamp, eTimeStamp);
                        TimeDifference timeDifference = new TimeDifference(System.currentTimeMillis(), timeStamp * 1000l, true, myContext);

                        text_update_date.setText(timeDifference.getDifferenceString());

                        // The buy-ticket button stays visible when there is a ticket name or when
                        // csIsPaypalEnable is anything other than "0". With a name but no ticket
                        // website, the name is only greyed out. With no name, the ticket-website
                        // row and its divider are hidden, so the cart path is all that remains.
                        if ((csTicketName != null && csTicketName.length() > 0) || !csIsPaypalEnable.equalsIgnoreCase("0")) {
                            if (csTicketName != null && csTicketName.length() > 0) {
                                text_ticket_name.setText(csTicketName);

                                if (csTicketWebsite == null || csTicketWebsite.length() <= 0) {
                                    text_ticket_name.setTextColor(CommonMethods.getAppColor(R.color.text_gray_color, myContext));
                                }

                            } else {
                                ticket_website_layout.setVisibility(View.GONE);
                                ticket_divider_1.setVisibility(View.GONE);
                            }
                        } else {
                            btn_buy_ticket.setVisibility(View.GONE);
                        }

                        if (csWebsite == null || csWebsite.length() <= 0) {
                            text_website.setTextColor(CommonMethods.getAppColor(R.color.text_gray_color, myContext));
                        }
                        if (csPhone == null || csPhone.length() <= 0) {
                            text_call.setTextColor(CommonMethods.getAppColor(R.color.text_gray_color, myContext));
                        }

                        // For the poster's own event the cart button is hidden, the enquire button
                        // becomes an edit button and the folder icon becomes an edit icon. onClick
                        // reads csOwner again to route those buttons to AddEventActivity. For
                        // other events, in_groups "1" or "0" picks the folder icon.
                        if (csOwner.equalsIgnoreCase("1")) {
                            btn_add_cart.setVisibility(View.GONE);
                            text_add_cart.setTextColor(CommonMethods.getAppColor(R.color.text_gray_color, myContext));
                            text_Enquire.setText(getResources().getString(R.string.id_edit));
                            img_add_group.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.my_home_edit, myContext));
                        } else {
                            if (csInGroup.equalsIgnoreCase("1")) {
                                img_add_group.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.view_add_group, myContext));
                            } else if (csInGroup.equalsIgnoreCase("0")) {
                                img_add_group.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.ungroup_icon, myContext));
                            }
                        }

                        // Reads at most the first six media entries and skips any with an empty
                        // full-size image. An entry without "order" takes its position plus one,
                        // so the third entry gets order 3.
                        for (int i = 0; (i < jsonMediaArray.length()) && (i < 6); i++) {
                            JSONObject jsonMediaObject = jsonMediaArray.getJSONObject(i);
                            String csID = jsonMediaObject.getString("id");
                            String csTitle = jsonMediaObject.getString("title");
                            String imageThumb = jsonMediaObject.getString("image_thumb");
                            String imageNormal = jsonMediaObject.getString("image_medium");
                            String imageFull = jsonMediaObject.getString("image_full");
                            String csType = jsonMediaObject.getString("coverimage");

                            if (imageFull != null && imageFull.length() > 0) {
                                int nOrder;
                                if (jsonMediaObject.has("order")) {
                                    nOrder = jsonMediaObject.getInt("order");
                                } else {
                                    nOrder = i + 1;
                                }
                                MediaInfo mediaInfo = new MediaInfo(nOrder, csType, imageThumb, imageNormal, imageFull);
                                productImagesList.add(mediaInfo);
                            }
                        }

                        // Sorting happens only when at least one image was kept, and viewImage is
                        // only given a list in that case. With no images it keeps whatever it
                        // showed before.
                        if (productImagesList.size() > 0) {
                            CommonMethods.sortImageInfoList(productImagesList);
                            viewImage.initImageList(productImagesList, csEventName);
                        }

                        // Distance needs both the user's position and the event's coordinates.
                        // onGetMyData does the same calculation, so whichever of the two responses
                        // arrives second is the one that fills in distance.
                        if (userLatitude != 0.0 && userLongitude != 0.0 && csLatitude.length() > 0) {
                            distance = CommonMethods.findDistance(userLatitude, userLongitude, Double.parseDouble(csLatitude), Double.parseDouble(csLongitude));
                            distance = distance / 1000;
                            Logger.errorLog("Distance = " + distance);
                        }

                    } else if (mainJsonObject.has("code")) {

                        // This goes through the activity's own showMessageBox, whose OK button
                        // closes the screen. A server error therefore ends the view.
                        String csCode = mainJsonObject.getString("code");
                        String csError = mainJsonObject.getString("Error");
                        showMessageBox("", csError, myContext);
                    }
                } catch (JSONException e) {
                    // A missing key aborts parsing at that point. Fields assigned before it keep
                    // their new values, and the rest keep their old ones.
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }

            } else if (msg.what == 0) {
                // what=0 comes from getViewEventData for a non-200 status or any exception, with
                // the failure text already resolved.
                String jsonString = (String) msg.obj;

                CommonMethods.showMessageBox("", jsonString, myContext);
            }
        }
    };

    /**
     * Receives SaveToCart results: what=1 means save and go to checkout, what=2 means save only,
     * and what=0 carries a failure message.
     */
    Handler saveCartHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            progressDialog.dismiss();

            if (msg.what == 1 || msg.what == 2) {

                try {

                    JSONObject mainJsonObject = (JSONObject) msg.obj;

                    // Success arrives as {"data":{"status":...}}. A refusal arrives as
                    // {"result":{"status":...,"code":...,"reason":...}}.
                    if (mainJsonObject.has("data")) {
                        JSONObject dataJsonObject = mainJsonObject.getJSONObject("data");

                        String csStatus = dataJsonObject.getString("status");

                        if (csStatus.equalsIgnoreCase("success")) {

                            // Keeps the local cart count in step without a reload. A count of "3"
                            // becomes "4". This assumes csCartItem holds a number, because
                            // parseInt throws otherwise.
                            int nCartItem = Integer.parseInt(csCartItem);
                            nCartItem++;
                            csCartItem = String.valueOf(nCartItem);

                            if (msg.what == 1) {
                                // Only the checkout path opens CheckOutActivity. isPaypal is true
                                // only when the flag is "1", and the RESULT_OK result triggers a
                                // reload in onActivityResult.
                                boolean isPaypal = csIsPaypalEnable.equalsIgnoreCase("1");
                                Intent intent = new Intent(myContext, CheckOutActivity.class);
                                intent.putExtra("isPaypal", isPaypal);
                                startActivityForResult(intent, CHECKOUT_ACTIVITY);
                            }
                        }

                    } else if (mainJsonObject.has("result")) {

                        JSONObject dataJsonObject = mainJsonObject.getJSONObject("result");

                        String csStatus = dataJsonObject.getString("status");

                        // A failed result is only reported when it carries a "code". A failure
                        // without one is dropped silently.
                        if (!csStatus.equalsIgnoreCase("success")) {
                            if (dataJsonObject.has("code")) {

                                String csCode = dataJsonObject.getString("code");
                                String csError = dataJsonObject.getString("reason");
                                CommonMethods.showMessageBox("", csError, myContext);

                            }
                        }
                    }

                } catch (JSONException e) {
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }

            } else if (msg.what == 0) {
                String jsonString = (String) msg.obj;

                CommonMethods.showMessageBox("", jsonString, myContext);
            }
        }
    };

    /**
     * what=1 means the poster has been unblocked, so the local block flag is cleared and the
     * pending message flow continues through SendMessage. what=0 shows the failure text. Any other
     * value, such as the -1 that updateContact posts for a non-200 status, matches neither branch
     * and is ignored.
     */
    Handler updateContactHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 1) {

                isBlocked = false;

                SendMessage();

            } else if (msg.what == 0) {
                String jsonString = (String) msg.obj;

                CommonMethods.showMessageBox("", jsonString, myContext);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        // Tells the shared bottom bar on every resume that this screen has nothing to save.
        bottomNavigationBar.setRequiredSave(false);
        // The flag is cleared even when the network is down. The load is then not retried on the
        // next resume unless some action sets bRefresh again.
        if (bRefresh) {
            if (!CommonMethods.isNetworkAvailable(myContext)) {
                CommonMethods.showMessageBox("", getResources().getString(R.string.id_network_error), myContext);
            } else {
                if (csEventID != null && csEventID.length() > 0) {
                    getViewEventData();
                }
            }

            bRefresh = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView to take effect, which
        // is why this comes first.
        if (CommonMethods.isBuildBelowLollipop()) setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_view_event);
        Logger.writeErrorLog(this, getClass().getSimpleName() + ": class started");

        // The launching intent must carry extras with "csEventID". getExtras() returns null when
        // there are none, and this line would then throw.
        csEventID = getIntent().getExtras().getString("csEventID");

        // init must run before navigationBarInit, because init assigns myContext, which
        // navigationBarInit passes to the bottom bar.
        init();

        navigationBarInit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        // When this screen is the task's root, Back would leave the app, so the user is asked to
        // confirm first. Otherwise Back behaves as usual.
        if (myContext.isTaskRoot()) {
            Log.e(AppConstants.TAG, "This is root activity");
            // current activity is root activity
            exitMessage();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Yes finishes the activity and No only closes the dialog. Any exception while building the
     * dialog is printed and swallowed, so Back then does nothing.
     */
    public void exitMessage() {

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));

            builder.setMessage(getResources().getString(R.string.id_confirm_exit_message));
            builder.setTitle(getResources().getString(R.string.id_confirm_exit));

            builder.setPositiveButton(getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface di, int i) {
                    finish();
                    di.cancel();
                }
            });

            builder.setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface di, int i) {

                    di.cancel();
                }
            });
            builder.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void init() {

        // Assigned first because every following step uses it as a Context or a listener.
        myContext = this;
        messageModuleParser = new MessageModuleParser(myContext);
        inflator = (LayoutInflater) myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        btn_cancel = (ImageView) findViewById(R.id.btnCancel);
        img_share = (ImageView) findViewById(R.id.img_share);
        img_add_group = (ImageView) findViewById(R.id.img_add_group);
        view_image = findViewById(R.id.view_image);

        text_event_name = (TextView) findViewById(R.id.text_event_name);
        text_event_type = (TextView) findViewById(R.id.text_event_type);
        text_update_date = (TextView) findViewById(R.id.text_update_date);
        text_event_date = (TextView) findViewById(R.id.text_event_date);
        text_event_price = (TextView) findViewById(R.id.text_event_price);
        text_event_description = (TextView) findViewById(R.id.text_event_description);
        text_address = (TextView) findViewById(R.id.text_address);
        text_address_location = (TextView) findViewById(R.id.text_address_location);

        text_Enquire = (TextView) findViewById(R.id.text_Enquire);
        text_add_cart = (TextView) findViewById(R.id.text_add_cart);
        text_entity_status = (TextView) findViewById(R.id.text_entity_status);
        text_call = (TextView) findViewById(R.id.text_call);
        text_website = (TextView) findViewById(R.id.text_website);
        text_ticket_name = (TextView) findViewById(R.id.text_ticket_name);
        btn_enquire = (LinearLayout) findViewById(R.id.btn_enquire);
        btn_buy_ticket = (LinearLayout) findViewById(R.id.btn_buy_ticket);
        enquire_popup = (LinearLayout) findViewById(R.id.enquire_popup);
        ticket_popup = (LinearLayout) findViewById(R.id.ticket_popup);
        message_layout = (LinearLayout) findViewById(R.id.message_layout);
        call_layout = (LinearLayout) findViewById(R.id.call_layout);
        website_layout = (LinearLayout) findViewById(R.id.website_layout);
        rating_layout = (LinearLayout) findViewById(R.id.rating_layout);
        ticket_website_layout = (LinearLayout) findViewById(R.id.ticket_website_layout);
        btn_add_cart = (LinearLayout) findViewById(R.id.btn_add_cart);
        ticket_divider_1 = (LinearLayout) findViewById(R.id.ticket_divider_1);
        add_group_layout = (RelativeLayout) findViewById(R.id.add_group_layout);

        scrollLayout = (ScrollView) findViewById(R.id.scrollLayout);
        webView = (WebView) findViewById(R.id.webView);

        // All these views share onClick, which tells them apart by view id.
        btn_cancel.setOnClickListener(myContext);
        img_add_group.setOnClickListener(myContext);
        img_share.setOnClickListener(myContext);
        btn_enquire.setOnClickListener(myContext);
        btn_buy_ticket.setOnClickListener(myContext);
        message_layout.setOnClickListener(myContext);
        call_layout.setOnClickListener(myContext);
        website_layout.setOnClickListener(myContext);
        ticket_website_layout.setOnClickListener(myContext);
        btn_add_cart.setOnClickListener(myContext);
        rating_layout.setOnClickListener(myContext);

        myGroups = new MyGroups(myContext);
        myGroups.setListener(this);

        // A known global position is used directly when either coordinate is non-zero. Otherwise
        // MyInfo is asked for the user's data, and the coordinates arrive later in onGetMyData.
        if ((AppConstants.latitude != 0.0) || (AppConstants.longitude != 0.0)) {
            userLatitude = AppConstants.latitude;
            userLongitude = AppConstants.longitude;
        } else {
            myInfo = new MyInfo(myContext);
            myInfo.setListener(myContext);
            myInfo.getMyInfo();
        }

        // Websites open inside this screen: the web view is shown and the scroll layout hidden,
        // and btnCancel reverses that. JavaScript is enabled so that such pages can run their
        // scripts.
        webView.setWebViewClient(new AppWebClient());
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        viewImage = new ViewImage(myContext, view_image);

        // On tablets the image viewer gets a background colour and shows the normal-size image
        // instead of the default.
        if (getResources().getBoolean(R.bool.isTablet)) {
            viewImage.setBackgroundColor();
            viewImage.isShowNormal = true;
        }

    }

    public void navigationBarInit() {
        navigation = findViewById(R.id.navigation);

        // The bottom bar is one shared instance obtained through the application. It is bound to
        // this activity's navigation view, tagged with the screen's analytics name and set to show
        // the search tab as selected.
        bottomNavigationBar = BottomNavigationBar.get(this.getApplication());
        bottomNavigationBar.navigationBarInit(myContext, navigation);
        bottomNavigationBar.setEventName("VIEW_AN_EVENT");
        bottomNavigationBar.selectButton(eSearch);
        bottomNavigationBar.setRequiredSave(false);
    }

    @Override
    public void onClick(View v) {

        // Before the event has loaded every click is ignored. This also keeps csOwner and the
        // other fields from being read while they are still null.
        if (csEventName == null || csEventName.length() <= 0)
            return;

        switch (v.getId()) {
            case R.id.btn_enquire:

                // The user counts as logged in only when both key strings are non-empty. Otherwise
                // the login screen opens.
                if (AppConstants.appContact.csPublicKey.length() > 0 && AppConstants.appContact.csPrivateKey.length() > 0) {
                    // Visitors toggle the enquire popup, but only while the listing is available.
                    // The owner is sent to the edit screen instead, and bRefresh is set so the
                    // edited event is reloaded on return.
                    if (csOwner.equalsIgnoreCase("0")) {
                        if (!isAvailable)
                            return;
                        if (enquire_popup.getVisibility() == View.VISIBLE) {
                            enquire_popup.setVisibility(View.GONE);
                        } else {
                            enquire_popup.setVisibility(View.VISIBLE);
                        }
                    } else {
                        bRefresh = true;
                        Intent intent = new Intent(myContext, AddEventActivity.class);
                        intent.putExtra("csEventID", csEventID);
                        intent.putExtra("csEventName", csEventName);
                        intent.putExtra("isFromView", true);
                        startActivity(intent);
                    }
                } else {
                    CommonMethods.openLoginActivity(myContext);
                }

                break;

            case R.id.btn_buy_ticket:

                if (!isAvailable)
                    return;
                // Opens or closes the ticket popup, hiding it when it is showing and showing it
                // otherwise.
                if (ticket_popup.getVisibility() == View.VISIBLE) {
                    ticket_popup.setVisibility(View.GONE);
                } else {
                    ticket_popup.setVisibility(View.VISIBLE);
                }

                break;
            case R.id.ticket_website_layout:

                if (!isAvailable)
                    return;
                if (csTicketWebsite.length() > 0) {
                    if (!csTicketWebsite.startsWith("www.") && !csTicketWebsite.startsWith("http://") && !csTicketWebsite.startsWith("https://")) {
                        csTicketWebsite = "www." + csTicketWebsite;
                    }
                    if (!csTicketWebsite.startsWith("http://") && !csTicketWebsite.startsWith("https://")) {
                        csTicketWebsite = "http://" + csTicketWebsite;
                    }
                    CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_AN_EVENT", "Other_Site", "Buy_Tickets");
                    webView.loadUrl(csTicketWebsite);
                    webView.setVisibility(View.VISIBLE);
                    scrollLayout.setVisibility(View.GONE);
                    enquire_popup.setVisibility(View.GONE);
                }

                break;
            case R.id.message_layout:

                if (!isAvailable)
                    return;
                if (AppConstants.appContact.csPublicKey.length() > 0 && AppConstants.appContact.csPrivateKey.length() > 0) {
                    // A blocked poster must be unblocked first. UnBlockMessage leads back into
                    // SendMessage through updateContactHandler once the unblock succeeds.
                    if (isBlocked) {
                        UnBlockMessage();
                    } else {
                        SendMessage();
                    }
                } else {
                    CommonMethods.openLoginActivity(myContext);
                }
                break;
            case R.id.website_layout:

                if (!isAvailable)
                    return;
                if (csWebsite.length() > 0) {
                    // The formatted URL is written back to csWebsite before loading, so later
                    // clicks reuse it.
                    csWebsite = CommonMethods.formattedUrl(csWebsite);
                    CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_AN_EVENT", "Website", "Enquired");
                    Log.d("WebsiteCheck", "onClick: ViewEventActivity"+csWebsite);
                    webView.loadUrl(csWebsite);
                    webView.setVisibility(View.VISIBLE);
                    scrollLayout.setVisibility(View.GONE);
                    enquire_popup.setVisibility(View.GONE);
                }

                break;
            case R.id.rating_layout:

                if (!isAvailable)
                    return;

                CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_AN_EVENT", "RATINGS", "Enquired");
                // Ratings are looked up by the event id together with the EVENT type constant.
                Intent intent = new Intent(myContext, ViewRatingActivity.class);
                intent.putExtra("csID", csEventID);
                intent.putExtra("csType", EVENT);
                startActivity(intent);

                enquire_popup.setVisibility(View.GONE);

                break;
            case R.id.call_layout:

                if (!isAvailable)
                    return;

                // Any exception from the permission check or the dialog is printed and ignored.
                // The enquire popup is hidden either way.
                try {

                    CallOnPhone();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                enquire_popup.setVisibility(View.GONE);
                break;

            case R.id.img_logo:
            case R.id.img_fullscreen:

                CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_AN_EVENT", "Larger_Image", "Click_To_View");

                // Does nothing when no images were loaded. Otherwise the whole image list, the
                // start index and the title are passed to the viewer in view-only mode.
                if (productImagesList.size() > 0) {

                    Intent fullImageIntent = new Intent(myContext, FullScreenImage.class);

                    fullImageIntent.putExtra("imageIndex", nSelectedImageIndex);
                    fullImageIntent.putExtra("mediaInfoList", productImagesList);
                    fullImageIntent.putExtra("Title", text_event_name.getText().toString());
                    fullImageIntent.putExtra("isViewOnly", true);
                    startActivity(fullImageIntent);

                }
                break;
            case R.id.img_add_group:

                if (AppConstants.appContact.csPublicKey.length() > 0 && AppConstants.appContact.csPrivateKey.length() > 0) {

                    // For the owner this icon is the edit button set up in getItemtHandler, so it
                    // opens the same edit screen as the enquire button.
                    if (csOwner.equalsIgnoreCase("1")) {
                        bRefresh = true;
                        Intent addEventIntent = new Intent(myContext, AddEventActivity.class);
                        addEventIntent.putExtra("csEventID", csEventID);
                        addEventIntent.putExtra("csEventName", csEventName);
                        addEventIntent.putExtra("isFromView", true);
                        startActivity(addEventIntent);
                    } else {
                        // When the event is in no folder, the user's folders that do not contain
                        // it are requested. The list is expected back through the listener methods
                        // below, and onGetMyGroups then opens the folder popup.
                        if (csInGroup.equalsIgnoreCase("0")) {

                            if (!isAvailable)
                                return;

                            CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_AN_EVENT", "Group_Function", "Used");

                            myGroups.getFilteredGroupList(AppConstants.appContact.csUserID, EVENT, "notingroups");
                        } else {

                            // Only the removal path checks the network here; it confirms with
                            // UnGroupEntityMessage before removing.
                            if (!CommonMethods.isNetworkAvailable(myContext)) {
                                CommonMethods.showMessageBox("", getResources().getString(R.string.id_network_error), myContext);
                                return;
                            }
                            CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_AN_EVENT", "Group_Function", "Used");
                            UnGroupEntityMessage(csGroupID, csEventID, EVENT);
                        }
                    }
                } else {
                    CommonMethods.openLoginActivity(myContext);
                }

                break;
            case R.id.img_share:

                if (!isAvailable)
                    return;
                CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_AN_EVENT", "Result", "Shared");
                // Tells the share helper whether the viewer is the poster, which it receives as
                // isMySelf.
                boolean isMySelf = csOwner.equalsIgnoreCase("1");

                ShareApp.shareCreatedViewedProfilePost(myContext, csEventName, EVENT, csEventID, isMySelf, true);
                break;
            case R.id.btnCancel:
                CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_AN_EVENT", "Header_Tab_Bar", "Close");

                // With a website showing, close first dismisses the web view and brings the
                // details back. Only a second press, or a press with no website showing, finishes
                // the activity.
                if (webView.getVisibility() == View.VISIBLE) {
                    webView.setVisibility(View.GONE);
                    scrollLayout.setVisibility(View.VISIBLE);
                } else {
                    finish();
                }
                break;

            case R.id.btn_add_cart:
                if (!isAvailable)
                    return;
                // Only visitors can add to the cart. The delivery check returns an empty string
                // when delivery is possible, which opens the cart popup, and a message otherwise,
                // which is shown instead.
                if (csOwner.equalsIgnoreCase("0")) {
                    if (AppConstants.appContact.csPublicKey.length() <= 0 && AppConstants.appContact.csPrivateKey.length() <= 0) {
                        CommonMethods.showRegisterDialog(myContext);
                    } else {
                        CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_AN_EVENT", "Buy_The_Product", "Adding_To_Cart");

                        String csRemovalMessage = CommonMethods.checkDeliveryAvailability(myContext, csEventName, isSameCountry, csDeliveryOption, distance);

                        if (csRemovalMessage.length() > 0) {
                            showFailedAddCartMessageBox(csRemovalMessage);
                        } else {
                            popupForAddToCart();
                        }
                    }
                }

                break;
        }

    }

    /**
     * The OK button does more than close: it continues into messaging the poster, unblocking first
     * if needed, so a refused delivery turns into an enquiry.
     */
    public void showFailedAddCartMessageBox(String csMsg) {
        new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog)).setTitle("").setMessage(csMsg).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                if (isBlocked) {
                    UnBlockMessage();
                } else {
                    SendMessage();
                }
                dialog.dismiss();
            }
        }).setIcon(android.R.drawable.ic_dialog_alert).show();

    }

    @Override
    public void onGetMyGroups(ArrayList<GroupInfo> groupInfoList) {
        // The list passed in becomes the field, and a sentinel row with id "-1" is appended for
        // creating a new folder. After that the list is never empty, so the popup opens even when
        // the user has no folders and offers just the new-folder row.
        this.groupInfoList = groupInfoList;

        // Append the "new folder" option at the end of the list
        GroupInfo item = new GroupInfo("-1", getResources().getString(R.string.id_new_folder_with_plus), "", "", null, AppConstants.GENERAL_GROUP);
        this.groupInfoList.add(item);

        if (this.groupInfoList.size() > 0) {
            showAddGroupView();
        }
    }

    @Override
    public void onUpdateMyGroup(boolean bIsBookmarkAdded) {
        // True leads to the "saved in folder" dialog, which reloads when dismissed. False reloads
        // straight away so the folder icon matches the new state.
        if (bIsBookmarkAdded) {
            AddBookmarkMessage();
        } else {
            getViewEventData();
        }
    }

    @Override
    public void onGetMyGroupsFailed(String csErrorCode, String csErrorReason) {
        // Shows the error code and the reason on two lines, each after its localised label.
        CommonMethods.showMessageBox("", getString(R.string.id_error_code) + " " + csErrorCode + "\n" + getResources().getString(R.string.id_error_reason) + " " + csErrorReason, myContext);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Uses the event's coordinates, so this needs a parsed event. If csLatitude is still null
        // or not numeric, parseDouble throws.
        double latitude = Double.parseDouble(csLatitude);
        double longitude = Double.parseDouble(csLongitude);

        LatLng coordinates = new LatLng(latitude, longitude);
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(coordinates, 10));
    }

    @Override
    public void onFail(boolean status) {
        // Only dismisses the progress dialog when status is true and a dialog is showing. A false
        // status leaves everything as it is.
        if (status) {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }

    @Override
    public void onGetMyData(JSONObject jsonObject) {
        try {

            String csUserLatitude = jsonObject.getString("Userlatitude");
            String csUserLongitude = jsonObject.getString("Userlongitude");

            // The user's position comes as strings. A non-numeric value throws
            // NumberFormatException, which the JSONException catch does not cover.
            userLatitude = Double.parseDouble(csUserLatitude);
            userLongitude = Double.parseDouble(csUserLongitude);

            // Computes distance here only if the event's coordinates have already been parsed.
            // Otherwise getItemtHandler computes it when the event arrives.
            if (csLatitude != null && csLatitude.length() > 0) {
                distance = CommonMethods.findDistance(userLatitude, userLongitude, Double.parseDouble(csLatitude), Double.parseDouble(csLongitude));
                distance = distance / 1000;
                Logger.errorLog("Distance = " + distance);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void SendMessage() {
        // Set first so that the event reloads when the user returns from the messaging screens.
        bRefresh = true;
        CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_AN_EVENT", "Message", "Enquired");

        // Builds a one-item contact list for the poster, whose messaging id is derived from
        // csJabberId. Both the phone-registration screen and the new-message screen take this
        // list.
        AppContact appContact = new AppContact(csUserID, "", csUserName,
                "", AppContact.ContactOptions.eContact);

        appContact.csEJabberedId = MyXMPP.createEntityBareJID(csJabberId);

        ArrayList<AppContact> selectedContactList = new ArrayList<>();
        selectedContactList.add(appContact);

        // A user without a registered phone number goes to phone registration, carrying the poster
        // as the intended recipient, instead of messaging straight away.
        if (AppConstants.appContact.contactInfo.csPhoneNumber.length() <= 0) {
            Intent otpIntent = new Intent(myContext, RegisterMobileActivity.class);
            otpIntent.putExtra("appContacts", selectedContactList);
            startActivity(otpIntent);
        } else {
            String message = getResources().getString(R.string.id_enquire_message_detail_text);
            // Fills the enquiry template with the user's first name, the event name and the
            // localised word for a post.
            message = String.format(message, AppConstants.appContact.csFirstName, csEventName, getResources().getString(R.string.id_post));

            if (csMessageThreadID != null && csMessageThreadID.length() > 0) {

                Intent viewMessageIntent = new Intent(myContext, ViewMessagesActivity.class);
                viewMessageIntent.putExtra("message", message);
                viewMessageIntent.putExtra("chat_id", csMessageThreadID);
                viewMessageIntent.putExtra("type", AppConstants.EVENT);
                viewMessageIntent.putExtra("id", csEventID);
                viewMessageIntent.putExtra("csTrackingID", csTrackingID);
                startActivity(viewMessageIntent);

            } else {
                Intent newMessageIntent = new Intent(myContext, NewMessageActivity.class);
                newMessageIntent.putExtra("message", message);
                newMessageIntent.putExtra("appContacts", selectedContactList);
                newMessageIntent.putExtra("type", AppConstants.EVENT);
                newMessageIntent.putExtra("id", csEventID);
                newMessageIntent.putExtra("csTrackingID", csTrackingID);
                newMessageIntent.putExtra("isEnquire", true);
                startActivity(newMessageIntent);
            }

        }
        // Runs on every path, including the registration path, so the enquire popup always closes.
        enquire_popup.setVisibility(View.GONE);
    }

    /**
     * Builds the folder picker from groupInfoList, including the trailing new-folder row. Picking
     * a real folder adds the event to it. Picking the new-folder row opens AddGroup for a result.
     */
    public void showAddGroupView() {
        LayoutInflater inflater = (LayoutInflater) myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popUpLayout = inflater.inflate(R.layout.add_group_popup, null);

        TextView popup_title = (TextView) popUpLayout.findViewById(R.id.popup_title);
        ListView group_list = (ListView) popUpLayout.findViewById(R.id.group_list);
        ImageView btn_popup_cancel = (ImageView) popUpLayout.findViewById(R.id.btn_popup_cancel);

        popup_title.setText(getResources().getString(R.string.id_add_to_folder));

        GroupAdapter adapter = new GroupAdapter(myContext, groupInfoList);
        group_list.setAdapter(adapter);
        adapter.setNotifyOnChange(true);

        groupDialog = new Dialog(myContext);
        groupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        groupDialog.setContentView(popUpLayout);
        groupDialog.show();
        // The window exists once the dialog is showing, so the soft-input mode and the tablet size
        // are applied after show().
        groupDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        if (getResources().getBoolean(R.bool.isTablet)) {
            // The tablet sizes are in dp and are converted to pixels for this device before being
            // applied.
            groupDialog.getWindow().setLayout(dpToPx(GROUP_POPUP_WIDTH_TABLET, myContext), dpToPx(GROUP_POPUP_HEIGHT_TABLET, myContext));
        }

        btn_popup_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                groupDialog.dismiss();
            }
        });

        group_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The dialog is dismissed before acting, so it is gone before either the folder
                // update or the new screen starts.
                groupDialog.dismiss();

                GroupInfo item = groupInfoList.get(position);
                // The "-1" id marks the new-folder row added in onGetMyGroups. The chosen folder's
                // name is kept in csGroupName for the confirmation text in AddBookmarkMessage.
                if (!item.csGroupID.equalsIgnoreCase("-1")) {
                    csGroupName = item.csGroupName;
                    myGroups.UpdateGroupEntity(item.csGroupID, csEventID, EVENT, true, true);
                } else {
                    Intent intent = new Intent(myContext, AddGroup.class);
                    intent.putExtra("isFromMessage", false);
                    intent.putExtra("csItemId", csEventID);
                    intent.putExtra("csItemName", csEventName);
                    intent.putExtra("csItemType", EVENT);
                    // The result code is checked in onActivityResult, which reloads the event on
                    // RESULT_OK.
                    startActivityForResult(intent, ADD_GROUP_INTENT);
                }
            }
        });
    }

    /**
     * Renders each folder as a row showing only its name. getView reads the enclosing activity's
     * groupInfoList by position, which is the same list given to the constructor.
     */
    public class GroupAdapter extends ArrayAdapter<GroupInfo> {

        Context myGroupsContext;

        public GroupAdapter(Context myGroupsContext, ArrayList<GroupInfo> groupInfoList) {
            super(myGroupsContext, 0, groupInfoList);
            this.myGroupsContext = myGroupsContext;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Get the data item for this position
            GroupInfo item = groupInfoList.get(position);
            // A new row is inflated for every position instead of reusing convertView.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.add_group_row, parent, false);

            TextView txt_group_name = (TextView) convertView.findViewById(R.id.txt_group_name);

            txt_group_name.setText(item.csGroupName);

            // Return the completed view to render on screen
            return convertView;
        }
    }

    /**
     * Asks for confirmation before removing the event from its folder. Yes calls UpdateGroupEntity
     * with the fourth argument false, where the folder-picker path passes true. Dialog build
     * failures are printed and swallowed.
     */
    public void UnGroupEntityMessage(final String csGroupID, final String csEntityID, final String csEntityType) {

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));

            String csMessage = String.format(getResources().getString(R.string.id_do_you_want_to_delete_from_group), csEventName, getResources().getString(R.string.id_folder));

            builder.setMessage(csMessage);
            builder.setTitle(getResources().getString(R.string.id_do_you_want_to_delete));

            builder.setPositiveButton(getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface di, int i) {
                    myGroups.UpdateGroupEntity(csGroupID, csEntityID, csEntityType, false, true);
                    di.cancel();
                }
            });

            builder.setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface di, int i) {

                    di.cancel();
                }
            });
            builder.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a blocking progress dialog, then fetches the event on a new thread. The result is
     * always posted to getItemtHandler, whose first step dismisses the dialog, so every outcome
     * closes it.
     */
    public void getViewEventData() {
        progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.id_loading), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        new Thread(new Runnable() {
            @Override
            public void run() {

                HttpAppRequest appRequest = new HttpAppRequest(myContext);
                try {

                    JSONObject dataJsonObject = new JSONObject();
                    JSONObject mainJsonObject = new JSONObject();
                    JSONObject secondJsonObject = new JSONObject();

                    // The request body is {"data":{"id":<event id>},"lang":<language code>}.
                    secondJsonObject.put("id", csEventID);

                    mainJsonObject.put("data", secondJsonObject);
                    mainJsonObject.put("lang", CommonMethods.getLangCode());

                    Log.e(AppConstants.TAG, "View Event Param = " + mainJsonObject.toString());

                    AppResponse response = appRequest.putJSONData(RELEASE_MODE.getBaseURL() + "/vev", mainJsonObject.toString(), true);

                    // Handle the response.
                    if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                        // Reads the whole body line by line, adding the platform line separator
                        // after each line. The reader is closed even when a read fails, and the
                        // resulting text is parsed as one JSON object.
                        BufferedReader reader = new BufferedReader(new InputStreamReader(response.getContent()));

                        StringBuffer buf = new StringBuffer("");
                        String line = "";
                        String NL = System.getProperty("line.separator");

                        try {
                            while ((line = reader.readLine()) != null) {
                                buf.append(line + NL);
                            }
                        } finally {
                            reader.close();
                        }

                        String json = buf.toString();

                        Log.e(AppConstants.TAG, json);

                        JSONObject tempJsonObject = new JSONObject(json);

                        getItemtHandler.obtainMessage(1, tempJsonObject).sendToTarget();

                    } else {
                        // A non-200 status posts what=0 with the network-failure message.
                        getItemtHandler.obtainMessage(0, myContext.getResources().getString(R.string.id_network_response_failure)).sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String csResponseFailure = myContext.getResources().getString(R.string.id_network_response_failure);
                    getItemtHandler.obtainMessage(0, csResponseFailure).sendToTarget();
                }
            }
        }).start();


    }

    /**
     * Expects getEventDateTimeInString to give at least five space-separated tokens, with the date
     * in the first three and the time in the next two; fewer tokens throw
     * ArrayIndexOutOfBoundsException. For a start of "A B C D E" and an end of "A B C F G", the
     * text becomes "A B C", the localised "from", "D E", the localised "till" and "F G". Different
     * dates show both full strings joined by " - ".
     */
    public void setEventDateTime(long sTimeStamp, long eTimeStamp) {
        String startDate = CommonMethods.getEventDateTimeInString(sTimeStamp);
        String endtDate = CommonMethods.getEventDateTimeInString(eTimeStamp);

        String preStartDate[] = startDate.split(" ");
        String preEndDate[] = endtDate.split(" ");

        String eventStartDate = preStartDate[0].toString() + " " + preStartDate[1].toString() + " " + preStartDate[2].toString();
        String eventEndDate = preEndDate[0].toString() + " " + preEndDate[1].toString() + " " + preEndDate[2].toString();

        String eventStartTime = preStartDate[3].toString() + " " + preStartDate[4].toString();
        String eventEndTime = preEndDate[3].toString() + " " + preEndDate[4].toString();

        // The date parts are compared ignoring case; when they match the event is treated as a
        // single-day event.
        if (eventStartDate.equalsIgnoreCase(eventEndDate)) {
            startDate = eventStartDate + " " + getResources().getString(R.string.id_from) + " " + eventStartTime + " " + getResources().getString(R.string.id_till) + " " + eventEndTime;
        } else {
            startDate = startDate + " - " + endtDate;
        }

        text_event_date.setText(startDate);

    }

    /**
     * Unlike CommonMethods.showMessageBox, the OK button here finishes the activity, so it is only
     * used where the screen cannot go on.
     */
    public void showMessageBox(String csTitle, String csMessage, Context context) {
        new AlertDialog.Builder(new ContextThemeWrapper(context, android.R.style.Theme_DeviceDefault_Light_Dialog)).setTitle(csTitle).setMessage(csMessage).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                finish();

            }
        }).setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    /**
     * Builds a cart popup for one ticket at the event's unit price, with 0% tax and zero delivery
     * charges. The plus and minus buttons recompute the subtotal from the quantity text, and Save
     * and Checkout both pass the shown quantity to SaveToCart.
     */
    public void popupForAddToCart() {

        View popUpLayout = inflator.inflate(R.layout.add_cart_popup, null);

        ImageView btn_popup_cancel = (ImageView) popUpLayout.findViewById(R.id.btn_popup_cancel);
        ImageView img_paypal = (ImageView) popUpLayout.findViewById(R.id.img_paypal);
        ImageView img_plus = (ImageView) popUpLayout.findViewById(R.id.img_plus);
        ImageView img_minus = (ImageView) popUpLayout.findViewById(R.id.img_minus);

        TextView text_seller = (TextView) popUpLayout.findViewById(R.id.text_seller);
        TextView text_product = (TextView) popUpLayout.findViewById(R.id.text_product);

        TextView id_delivery_charges = (TextView) popUpLayout.findViewById(R.id.id_delivery_charges);
        TextView id_quantity = (TextView) popUpLayout.findViewById(R.id.id_quantity);
        TextView id_sub_total = (TextView) popUpLayout.findViewById(R.id.id_sub_total);

        TextView item_price = (TextView) popUpLayout.findViewById(R.id.item_price);
        TextView item_delivery_charges = (TextView) popUpLayout.findViewById(R.id.item_delivery_charges);
        TextView text_qty = (TextView) popUpLayout.findViewById(R.id.text_qty);
        TextView tax_rate_percentage = (TextView) popUpLayout.findViewById(R.id.tax_rate_percentage);
        TextView text_sub_total = (TextView) popUpLayout.findViewById(R.id.text_sub_total);

        LinearLayout layout_delivery_charges = (LinearLayout) popUpLayout.findViewById(R.id.layout_delivery_charges);
        LinearLayout btn_save = (LinearLayout) popUpLayout.findViewById(R.id.btn_save);
        LinearLayout btn_check_out = (LinearLayout) popUpLayout.findViewById(R.id.btn_check_out);

        // The layout is inflated fresh each time, so adding the colon here never doubles it up.
        id_delivery_charges.setText(id_delivery_charges.getText().toString() + ":");
        id_quantity.setText(id_quantity.getText().toString() + ":");
        id_sub_total.setText(id_sub_total.getText().toString() + ":");

        // The payment icon is hidden only when the flag is exactly "0".
        if (csIsPaypalEnable.equalsIgnoreCase("0"))
            img_paypal.setVisibility(View.GONE);

        // Parsed once and captured by the button listeners. A non-numeric price throws here and
        // the popup does not open.
        final double nItemUnitPrice = Double.parseDouble(csItemPrice);

        text_seller.setText(getResources().getString(R.string.id_by) + " " + csUserName);
        text_product.setText(text_event_name.getText().toString());
        item_price.setText(String.format("%.2f", Double.parseDouble(csItemPrice)) + " " + csCurrencyCode);
        tax_rate_percentage.setText(getResources().getString(R.string.id_tax_rate_at_price_value) + " 0%:");
        item_delivery_charges.setText(String.format("%.2f", 0.0) + " " + csCurrencyCode);
        text_sub_total.setText(String.format("%.2f", nItemUnitPrice + 0.00) + " " + csCurrencyCode);

        final Dialog uploadDocumentDialog = new Dialog(myContext);
        uploadDocumentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        uploadDocumentDialog.setContentView(popUpLayout);
        uploadDocumentDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        btn_popup_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonMethods.addActionPerformedEventOnFlurry("ADD_TO_CART", "Exit");
                uploadDocumentDialog.dismiss();
            }
        });

        img_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The quantity is read back from the label. With a unit price of 15.00 and
                // quantity 2, a press gives 3 and a subtotal of 45.00. Delivery stays 0.00 at any
                // quantity.
                int temp = Integer.parseInt(text_qty.getText().toString());
                temp++;
                double nQuantity = temp;
                double nUnitPrice = nItemUnitPrice + 0.00;
                double nTotalPrice = nQuantity * nUnitPrice;
                double nTotalDelCharges = nQuantity * 0.00;
                text_qty.setText(String.valueOf(temp));
                text_sub_total.setText(String.format("%.2f", nTotalPrice) + " " + csCurrencyCode);
                item_delivery_charges.setText(String.format("%.2f", nTotalDelCharges) + " " + csCurrencyCode);
            }
        });

        img_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int temp = Integer.parseInt(text_qty.getText().toString());
                // The quantity never goes below 1. At 1 a press leaves the quantity as it is and
                // rewrites the same totals.
                if (temp > 1)
                    temp--;

                double nQuantity = temp;
                double nUnitPrice = nItemUnitPrice + 0.00;
                double nTotalPrice = nQuantity * nUnitPrice;
                double nTotalDelCharges = nQuantity * 0.00;

                text_qty.setText(String.valueOf(temp));
                text_sub_total.setText(String.format("%.2f", nTotalPrice) + " " + csCurrencyCode);
                item_delivery_charges.setText(String.format("%.2f", nTotalDelCharges) + " " + csCurrencyCode);
            }
        });

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonMethods.addActionPerformedEventOnFlurry("ADD_TO_CART", "Save_The_Cart");

                // Save and Checkout differ only in the final flag, which SaveToCart turns into
                // what=2 or what=1 for saveCartHandler.
                SaveToCart(csEventID, EVENT, text_qty.getText().toString(), false);
                uploadDocumentDialog.dismiss();
            }
        });

        btn_check_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonMethods.addActionPerformedEventOnFlurry("ADD_TO_CART", "Proceed_To_Checkout");

                SaveToCart(csEventID, EVENT, text_qty.getText().toString(), true);
                uploadDocumentDialog.dismiss();
            }
        });

        uploadDocumentDialog.show();

    }

    /**
     * Adds one item line to the server cart on a background thread behind a blocking progress
     * dialog. saveCartHandler dismisses the dialog for every result. The csEventID parameter hides
     * the field of the same name.
     */
    public void SaveToCart(String csEventID, String csType, String csQty, final boolean isCheckOut) {
        progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.id_saving), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        new Thread(new Runnable() {
            @Override
            public void run() {

                HttpAppRequest appRequest = new HttpAppRequest(myContext);
                try {

                    JSONObject dataJsonObject = new JSONObject();
                    JSONObject mainJsonObject = new JSONObject();
                    JSONObject secondJsonObject = new JSONObject();
                    JSONObject thirdJsonObject = new JSONObject();

                    // The request body is
                    // {"data":{"item":[{"id","item_type","item_qty"}]},"lang":...,"mode":"add"},
                    // with the quantity sent as the label's string.
                    thirdJsonObject.put("id", csEventID);
                    thirdJsonObject.put("item_type", csType);
                    thirdJsonObject.put("item_qty", csQty);

                    JSONArray array = new JSONArray();
                    array.put(thirdJsonObject);

                    dataJsonObject.put("item", array);

                    mainJsonObject.put("data", dataJsonObject);
                    mainJsonObject.put("lang", CommonMethods.getLangCode());
                    mainJsonObject.put("mode", "add");

                    Log.e(AppConstants.TAG, "Save WACart Param = " + mainJsonObject.toString());

                    AppResponse response = appRequest.putJSONData(RELEASE_MODE.getBaseURL() + "/atc", mainJsonObject.toString(), true);

                    // Handle the response.
                    if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(response.getContent()));

                        StringBuffer buf = new StringBuffer("");
                        String line = "";
                        String NL = System.getProperty("line.separator");

                        try {
                            while ((line = reader.readLine()) != null) {
                                buf.append(line + NL);
                            }
                        } finally {
                            reader.close();
                        }

                        String json = buf.toString();

                        Log.e(AppConstants.TAG, json);

                        JSONObject tempObject = new JSONObject(json);

                        // The checkout flag is carried in "what" because the handler is shared and
                        // needs it to decide whether to open CheckOutActivity.
                        if (isCheckOut) {
                            saveCartHandler.obtainMessage(1, tempObject).sendToTarget();
                        } else {
                            saveCartHandler.obtainMessage(2, tempObject).sendToTarget();
                        }

                    } else {
                        saveCartHandler.obtainMessage(0, myContext.getResources().getString(R.string.id_network_response_failure)).sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String csResponseFailure = myContext.getResources().getString(R.string.id_network_response_failure);
                    saveCartHandler.obtainMessage(0, csResponseFailure).sendToTarget();
                }
            }
        }).start();

    }

    /**
     * Request code for CheckOutActivity, matched in onActivityResult.
     */
    int CHECKOUT_ACTIVITY = 3;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.e(AppConstants.TAG, "Result Code = " + resultCode);
        Log.e(AppConstants.TAG, "requestCode = " + requestCode);

        // A finished checkout reloads the event only when an id is present. A created folder
        // always reloads. Other request codes and non-OK results do nothing.
        if (requestCode == CHECKOUT_ACTIVITY) {
            if (resultCode == RESULT_OK) {
                if (csEventID != null && csEventID.length() > 0) {
                    getViewEventData();
                }
            }
        } else if (requestCode == ADD_GROUP_INTENT) {
            if (resultCode == RESULT_OK) {
                getViewEventData();
            }
        }
    }

    /**
     * Confirms the folder save using csGroupName from the folder picker. OK reloads the event so
     * the folder icon shows its new state.
     */
    public void AddBookmarkMessage() {

        try {
            String csMessage = String.format(getResources().getString(R.string.id_bookmark_saved_in_folder_name), csGroupName);

            AlertDialog.Builder builder = new AlertDialog.Builder(
                    new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));

            builder.setMessage(csMessage);

            builder.setPositiveButton(getResources().getString(R.string.id_ok), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface di, int i) {
                    getViewEventData();
                    di.cancel();
                }
            });
            builder.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks whether to unblock the poster before messaging. On Yes the unblock request starts, and
     * its listener posts to updateContactHandler: 1 on success, which goes on to SendMessage, and
     * 0 with a failure text otherwise. Going through the Handler puts that follow-up on the main
     * thread.
     */
    public void UnBlockMessage() {

        try {
            String csHead = String.format(getResources().getString(R.string.id_unblock_and_proceed), csUserName);

            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));

            builder.setMessage(csHead);

            builder.setPositiveButton(getResources().getString(R.string.id_unblock), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface di, int i) {

                    BlockUnBlockContact blockUnBlockContact = new BlockUnBlockContact(myContext);
                    blockUnBlockContact.setListener(new BlockUnBlockContact.BlockUnBlockListener() {
                        @Override
                        public void onBlockUnBlockResult(boolean isSuccess, boolean isBlocked, String csJabberId, String csUserName, String csMessage) {

                            if ((isSuccess)) {
                                updateContactHandler.sendEmptyMessage(1);
                            } else {
                                updateContactHandler.obtainMessage(0, getResources().getString(R.string.id_network_response_failure)).sendToTarget();
                            }
                        }

                        @Override
                        public void onBlockListUpdate(boolean isUpdated) {

                        }
                    });
                    blockUnBlockContact.unblockXMPPUser(csUserID, csUserName, csJabberId);

                    di.cancel();
                }
            });

            builder.setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface di, int i) {

                    di.cancel();
                }
            });
            builder.show();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends the unblock request for the poster's user id, as
     * {"data":[{"id":...}],"lang":...,"mode":"unblock"}, on a background thread. The result goes
     * to updateContactHandler: 1 with the response on HTTP 200, -1 for any other status and 0 with
     * a failure text on an exception.
     */
    public void updateContact() {

        new Thread(new Runnable() {
            @Override
            public void run() {

                HttpAppRequest appRequest = new HttpAppRequest(myContext);
                try {

                    JSONObject dataJsonObject = new JSONObject();
                    JSONObject mainJsonObject = new JSONObject();
                    JSONObject secondJsonObject = new JSONObject();
                    JSONObject thirdJsonObject = new JSONObject();

                    JSONArray array = new JSONArray();
                    thirdJsonObject.put("id", csUserID);

                    array.put(thirdJsonObject);

                    mainJsonObject.put("data", array);
                    mainJsonObject.put("lang", CommonMethods.getLangCode());
                    mainJsonObject.put("mode", "unblock");

                    Log.e(AppConstants.TAG, "Send AppMessage Param =  " + mainJsonObject.toString());

                    AppResponse response = appRequest.putJSONData(RELEASE_MODE.getBaseURL() + "/cbu", mainJsonObject.toString(), true);

                    // Handle the response.
                    if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(response.getContent()));

                        StringBuffer buf = new StringBuffer("");
                        String line = "";
                        String NL = System.getProperty("line.separator");

                        try {
                            while ((line = reader.readLine()) != null) {
                                buf.append(line + NL);
                            }
                        } finally {
                            reader.close();
                        }

                        String json = buf.toString();

                        JSONObject tempObject = new JSONObject(json);

                        Log.e(AppConstants.TAG, json);

                        updateContactHandler.obtainMessage(1, tempObject).sendToTarget();

                    } else {
                        updateContactHandler.sendEmptyMessage(-1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String csResponseFailure = myContext.getResources().getString(R.string.id_network_response_failure);
                    updateContactHandler.obtainMessage(0, csResponseFailure).sendToTarget();
                }
            }
        }).start();


    }

    /**
     * Calls need the CALL_PHONE permission. Without it the system prompt is shown with request
     * code 100, and onRequestPermissionsResult continues from there. With it the charge warning is
     * shown straight away.
     */
    public void CallOnPhone() {
        if (ContextCompat.checkSelfPermission(myContext, Manifest.permission.CALL_PHONE) != PackageManager
                .PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(myContext, new String[]{Manifest.permission.CALL_PHONE}, 100);
        } else {
            confirmCallOnMobile();
        }
    }

    public void confirmCallOnMobile() {
        try {

            AlertDialog.Builder builder = new AlertDialog.Builder(
                    new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));

            // The warning text depends on whether the poster is in the user's country; Proceed
            // places the call.
            if (isSameCountry) {
                builder.setMessage(getResources().getString(R.string.id_local_call_mobile_charges));
            } else {
                builder.setMessage(getResources().getString(R.string.id_international_call_mobile_charges));
            }

            builder.setPositiveButton(getResources().getString(R.string.id_proceed), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int i) {

                    callOnMobile();
                    di.cancel();
                }
            });

            builder.setNegativeButton(getResources().getString(R.string.id_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int i) {

                    di.cancel();
                }
            });

            builder.show();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 100:

                // A grant goes on to the charge warning. A denial, or an empty result array, goes
                // to showPermissionPopup.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    confirmCallOnMobile();
                } else {
                    showPermissionPopup();
                }
                break;
            default:
                break;
        }
    }

    public void showPermissionPopup() {
        String csPermissions = "";
        // The label is added only when the permission is still denied and the platform reports
        // that no rationale should be shown, so nothing is shown after a plain denial.
        if ((ContextCompat.checkSelfPermission(myContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) && (!ActivityCompat.shouldShowRequestPermissionRationale(myContext, Manifest.permission.CALL_PHONE))) {
            csPermissions = getResources().getString(R.string.id_telephone) + ", ";
        }
        if (csPermissions.length() > 0) {
            // Drops the trailing ", " left after the last label, so a single label "Telephone, "
            // becomes "Telephone".
            csPermissions = csPermissions.substring(0, csPermissions.length() - 2);

            String csPermiHead = String.format(getResources().getString(R.string.id_permission_denied_msg), csPermissions);
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));

            builder.setMessage(csPermiHead);

            builder.setPositiveButton(getResources().getString(R.string.id_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int i) {
                    di.cancel();
                }
            });
            builder.show();
        }
    }

    /**
     * Dials directly with ACTION_CALL, which relies on the permission checked in CallOnPhone. An
     * empty phone number skips the call.
     */
    public void callOnMobile() {
        CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_AN_EVENT", "Call", "Enquired");

        if (csPhone.length() > 0) {
            try {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + csPhone));
                startActivity(callIntent);
                // The call action is tracked only after startActivity returns. If the call cannot
                // start, the exception is shown as a toast and nothing is tracked.
                new ActivityTracking(this).sendAction(csTrackingID, Enquiry.ENQUIRY_TYPE_Call, csPhone);
            } catch (SecurityException e) {
                Toast.makeText(myContext, e.getMessage(), Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                Toast.makeText(myContext, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }

        // Hidden whether or not a call was placed.
        enquire_popup.setVisibility(View.GONE);
    }
}
