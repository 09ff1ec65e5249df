/*
 * Shows one rental listing and lets the viewer act on it. onResume starts a server fetch on a
 * worker thread, and getItemtHandler fills the views on the UI thread. That handler also sets the
 * state onClick reads to pick each button's action: the owner flag, folder membership,
 * availability, block status and chat thread. The buttons lead to editing, sharing, adding to or
 * removing from a folder through MyGroups, messaging the owner, calling after a runtime permission
 * check, the website in an embedded WebView, ratings, a full-screen image viewer and an
 * add-to-cart popup. The popup posts through SaveToCart, and saveCartHandler may then open
 * checkout; a successful checkout or folder creation triggers a reload. Clicks do nothing until a
 * load has set csRentItemName, and most also need isAvailable.
 */
package com.ixsavel.workapp;

import android.Manifest;
import android.app.Activity;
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
import com.ixsavel.utils.TimeDifference;
import com.ixsavel.workapp_v2.listing.CommonViews.ShareApp;
import com.ixsavel.workapp_v2.message.classes.GroupInfo;
import com.ixsavel.workapp_v2.settings.enquiry.Enquiry;
import com.ixsavel.xmpp.BlockUnBlockContact;
import com.ixsavel.xmpp.MyXMPP;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for every button, as the map callback that centres on the
 * listing's coordinates, and as the MyGroups listener that receives folder lists and update
 * results.
 */
public class ViewRentItemActivity extends FragmentActivity implements View.OnClickListener, OnMapReadyCallback, MyGroups.MyGroupsListener {
	TextView text_item_name, text_item_price, text_item_price_unit, text_update, text_address, text_description, text_delivery_info,
			text_call, text_website, text_Enquire, text_add_cart, text_entity_status;
	LinearLayout btn_enquire, enquire_popup, message_layout, call_layout, website_layout, rating_layout;
	RelativeLayout btn_add_cart,add_group_layout;
	ViewRentItemActivity myContext;
	/**
	 * The listing state copied from the server response in getItemtHandler; most of these stay
	 * null until the first successful load. The owner and in_groups values are kept as strings and
	 * compared against "1" and "0", not parsed.
	 */
	String csRentItemID = "", csRentItemName = "", csMessageThreadID = "", csLatitude, csLongitude, csCartItem, csUserID, csInGroup,csGroupID,csGroupName,
                    csOwner, csWebsite, csPhone, csEmail,csUserName,csItemPrice,csCurrencyCode,csIsPaypalEnable,csPaypalEmail,
                    csAddress,csTrackingID;
	/**
	 * CHECKOUT_ACTIVITY and ADD_GROUP_INTENT are the request codes onActivityResult matches to
	 * decide whether to reload after a child screen returns.
	 */
	int nSelectedImageIndex = 0,CHECKOUT_ACTIVITY = 3,ADD_GROUP_INTENT=1001;
	ScrollView scrollLayout;
	private Dialog groupDialog;
	ProgressDialog progressDialog;
	MessageModuleParser messageModuleParser;
	LayoutInflater inflator;
    ArrayList<GroupInfo> groupInfoList = new ArrayList<>();
	/**
	 * The images shown by viewImage and passed to FullScreenImage; it is cleared at the start of
	 * every server response so a reload does not keep stale entries.
	 */
	ArrayList<MediaInfo> ItemsImagesList = new ArrayList<MediaInfo>();
	ImageView btn_cancel, img_share, img_add_group;
	WebView webView;
	String csJabberId = "";
    /**
     * bRefresh gates the reload in onResume. isAvailable is true only for a loaded listing that is
     * not deactivated, expired or under review. isBlocked makes the message button ask to unblock
     * first. isSameCountry picks the local or international call-charge warning.
     */
    boolean bRefresh = true,isBlocked = false,isAvailable=false,isSameCountry = false;
	View view_image, navigation;
    ViewImage viewImage;
    BottomNavigationBar bottomNavigationBar = null;
    MyGroups myGroups;

	/**
	 * Runs after onCreate, so bottomNavigationBar already exists. The fetch happens only while
	 * bRefresh is true; it is true for the first resume, and SendMessage and the owner's edit path
	 * set it true again so that returning from those screens reloads the listing.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		bottomNavigationBar.setRequiredSave(false);
		if(bRefresh) {
			//check for network availability
			if (!CommonMethods.isNetworkAvailable(myContext)) {
				// Without a network the error is shown, but bRefresh is still cleared below, so
				// the listing is not fetched again on a later resume unless something sets
				// bRefresh back to true.
				CommonMethods.showMessageBox("", getResources().getString(R.string.id_network_error), myContext);
			} else {
				if (csRentItemID != null && csRentItemID.length() > 0)
					getViewRentItemData();
			}
			bRefresh = false;
		}
	}

	//get intent arguments
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme has to be set before super.onCreate and setContentView, or the older Holo
		// theme would not apply to the inflated layout.
		if(CommonMethods.isBuildBelowLollipop()) {
			setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_rent_item);
		Logger.writeErrorLog(this, this.getClass()
				.getSimpleName() + ": class started");
		// Expects the launching intent to carry extras with csRentItemID; with no extras at all,
		// getExtras returns null and the next line throws.
		Bundle bundle = getIntent().getExtras();
		csRentItemID = bundle.getString("csRentItemID");

		// init must run before navigationBarInit, because init assigns myContext, which
		// navigationBarInit passes to the navigation bar.
		init();
		navigationBarInit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// When this screen is the only one in the task, Back asks for confirmation before leaving
		// the app instead of finishing straight away.
		if (myContext.isTaskRoot()) {
			Log.e(AppConstants.TAG, "This is root activity");
			exitMessage();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * A Yes/No dialog; Yes finishes the activity and No only closes the dialog. Any failure while
	 * building the dialog is printed and swallowed, leaving the screen as it was.
	 */
	public void exitMessage() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));

			builder.setMessage(getResources().getString(R.string.id_confirm_exit_message));
			builder.setTitle(getResources().getString(R.string.id_confirm_exit));
			builder.setPositiveButton(getResources().getString(R.string.id_yes),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
							dialog.cancel();
						}
					});
			builder.setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			builder.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binds the layout's views and routes their clicks to onClick. It also creates the MyGroups
	 * helper with this activity as listener and the ViewImage gallery over view_image.
	 */
	public void init() {
		myContext = this;
		inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		messageModuleParser = new MessageModuleParser(myContext);

		view_image = (View) findViewById(R.id.view_image);
		btn_cancel = (ImageView) findViewById(R.id.btnCancel);
		img_add_group = (ImageView) findViewById(R.id.img_add_group);
		img_share = (ImageView) findViewById(R.id.img_share);
		text_item_name = (TextView) findViewById(R.id.text_item_name);
		text_item_price = (TextView) findViewById(R.id.text_item_price);
		text_item_price_unit = (TextView) findViewById(R.id.text_item_price_unit);
		text_update = (TextView) findViewById(R.id.text_update);
		text_address = (TextView) findViewById(R.id.text_address);
		text_description = (TextView) findViewById(R.id.text_description);
		text_delivery_info = (TextView) findViewById(R.id.text_delivery_info);
		text_call = (TextView) findViewById(R.id.text_call);
		text_website = (TextView) findViewById(R.id.text_website);
		text_Enquire = (TextView) findViewById(R.id.text_Enquire);
		text_add_cart = (TextView) findViewById(R.id.text_add_cart);
		text_entity_status = (TextView) findViewById(R.id.text_entity_status);
		btn_enquire = (LinearLayout) findViewById(R.id.btn_enquire);
		enquire_popup = (LinearLayout) findViewById(R.id.enquire_popup);
		message_layout = (LinearLayout) findViewById(R.id.message_layout);
		call_layout = (LinearLayout) findViewById(R.id.call_layout);
		website_layout = (LinearLayout) findViewById(R.id.website_layout);
		rating_layout = (LinearLayout) findViewById(R.id.rating_layout);
		btn_add_cart = (RelativeLayout) findViewById(R.id.btn_add_cart);
		add_group_layout = (RelativeLayout) findViewById(R.id.add_group_layout);
		scrollLayout = (ScrollView) findViewById(R.id.scrollLayout);
		webView = (WebView)findViewById(R.id.webView);

		btn_cancel.setOnClickListener(myContext);
		img_add_group.setOnClickListener(myContext);
		img_share.setOnClickListener(myContext);
		btn_enquire.setOnClickListener(myContext);
		message_layout.setOnClickListener(myContext);
		call_layout.setOnClickListener(myContext);
		website_layout.setOnClickListener(myContext);
		rating_layout.setOnClickListener(myContext);
		btn_add_cart.setOnClickListener(myContext);
		myGroups = new MyGroups(myContext);
		myGroups.setListener(this);
		//for WebView
		webView.setWebViewClient(new AppWebClient());
		// JavaScript is turned on for the embedded browser that shows the listing's website from
		// the website_layout button.
		webView.getSettings().setJavaScriptEnabled(true);

        viewImage = new ViewImage(myContext,view_image);

        //for tablet
		if(getResources().getBoolean(R.bool.isTablet)) {
			viewImage.setBackgroundColor();
			viewImage.isShowNormal = true;
		}
	}

    /**
     * Takes the shared BottomNavigationBar instance from the application, binds it to this
     * screen's navigation view, tags it with this screen's event name and highlights the search
     * button.
     */
    public void navigationBarInit() {
        navigation = (View) findViewById(R.id.navigation);
		bottomNavigationBar = BottomNavigationBar.get(getApplication());
		bottomNavigationBar.navigationBarInit(myContext, navigation);
		bottomNavigationBar.setEventName("VIEW_RENTAL_ITEM");
		bottomNavigationBar.selectButton(BottomNavigationBar.BottomBarOptions.eSearch);
		bottomNavigationBar.setRequiredSave(false);
    }

	// for click action on cancel, send message, call, website
	@Override
	public void onClick(View ObjView) {
		// Every action, Close included, is ignored while csRentItemName is empty, which it is
		// until getItemtHandler has parsed a response. This keeps the branches below from reading
		// fields such as csOwner and csInGroup while they are still null.
		if(csRentItemName != null && csRentItemName.length() > 0) {
			switch (ObjView.getId()) {
				case R.id.btnCancel:
					CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_RENTAL_ITEM", "Header_Tab_Bar", "Close");
					// Close first backs out of the embedded website view; only a second Close,
					// with the WebView hidden, finishes the activity.
					if (webView.getVisibility() == View.VISIBLE) {
						webView.setVisibility(View.GONE);
						scrollLayout.setVisibility(View.VISIBLE);
					} else {
						finish();
					}
					break;
				case R.id.img_share:
					if(!isAvailable)
						return;
					CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_RENTAL_ITEM", "Result", "Shared");
					boolean isOwner = csOwner.equalsIgnoreCase("1");
					ShareApp.shareCreatedViewedProfilePost(myContext, csRentItemName, AppConstants.RENT, csRentItemID, isOwner,true);
					break;
				case R.id.img_add_group:
					// The user counts as signed in only when both keys of AppConstants.appContact
					// are non-empty; otherwise the login screen opens.
					if (AppConstants.appContact.csPublicKey.length() > 0 && AppConstants.appContact.csPrivateKey.length() > 0) {
						// The same icon serves three purposes: the owner edits the listing, a
						// viewer whose listing is not in a folder gets the folder picker, and one
						// whose listing is already in a folder is asked to remove it.
						if(csOwner.equalsIgnoreCase("1")) {
							//edit data
							Intent intent = new Intent(myContext, AddItemRentActivity.class);
							intent.putExtra("csRentItemID", csRentItemID);
							intent.putExtra("csRentItemName", csRentItemName);
							intent.putExtra("isFromView", true);
							startActivity(intent);
						}else if (csInGroup.equalsIgnoreCase("0")) {
							if(!isAvailable)
								return;
							//add to group
							CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_RENTAL_ITEM", "Group_Function", "Used");
							// Only starts the folder query; the result arrives later in
							// onGetMyGroups, or in onGetMyGroupsFailed on error.
							myGroups.getFilteredGroupList(AppConstants.appContact.csUserID, AppConstants.RENT, "notingroups");
						} else {
							//remove from group
							if (!CommonMethods.isNetworkAvailable(myContext)) {
								CommonMethods.showMessageBox("", getResources().getString(R.string.id_network_error), myContext);
							} else {
								CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_RENTAL_ITEM", "Group_Function", "Used");
								UnGroupEntityMessage(csGroupID, csRentItemID, AppConstants.RENT);
							}
						}
					} else {
						CommonMethods.openLoginActivity(myContext);
					}
					break;
				case R.id.btn_enquire:
					if(AppConstants.appContact.csPublicKey.length() > 0 && AppConstants.appContact.csPrivateKey.length() > 0) {
						// Non-owners toggle the enquiry popup that holds the message, call,
						// website and rating actions. Owners get the edit screen instead, with
						// bRefresh set so the edited data is reloaded on return.
						if(csOwner.equalsIgnoreCase("0")) {
							if(!isAvailable)
								return;
							if (enquire_popup.getVisibility() == View.VISIBLE) {
								enquire_popup.setVisibility(View.GONE);
							} else {
								enquire_popup.setVisibility(View.VISIBLE);
							}
						}
						else{
							//Edit Enquiry
							bRefresh = true;
							Intent intent = new Intent(myContext, AddItemRentActivity.class);
							intent.putExtra("csRentItemID", csRentItemID);
							intent.putExtra("csRentItemName", csRentItemName);
							intent.putExtra("isFromView", true);
							startActivity(intent);
						}
					} else {
						CommonMethods.openLoginActivity(myContext);
					}
					break;
				case R.id.message_layout:
					if(!isAvailable)
						return;
					if(AppConstants.appContact.csPublicKey.length() > 0 && AppConstants.appContact.csPrivateKey.length() > 0) {
						// A blocked owner has to be unblocked first; UnBlockMessage confirms this
						// and, through updateContactHandler, goes on to SendMessage when the
						// unblock succeeds.
						if(isBlocked)
							UnBlockMessage();
						else
							SendMessage();
					} else {
						CommonMethods.openLoginActivity(myContext);
					}

					break;
				case R.id.call_layout:
					if(!isAvailable)
						return;
					try {
						// CallOnPhone may only request the permission, in which case the call
						// continues in onRequestPermissionsResult. The popup is hidden either way.
						CallOnPhone();
					} catch (Exception e) {
						e.printStackTrace();
					}
					enquire_popup.setVisibility(View.GONE);
					break;
				case R.id.website_layout:
					if(!isAvailable)
						return;
					if(csWebsite != null && csWebsite.length()>0) {
						// The stored URL is replaced by its formatted form, so repeated clicks
						// pass the already formatted value through formattedUrl again.
						csWebsite = CommonMethods.formattedUrl(csWebsite);
						CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_RENTAL_ITEM", "Website", "Enquired");
						Log.d("WebsiteCheck", "onClick: ViewRentActivity"+csWebsite);
						webView.loadUrl(csWebsite);
						webView.setVisibility(View.VISIBLE);
						// The WebView replaces the scrolling content; Close reverses this swap.
						scrollLayout.setVisibility(View.GONE);
						enquire_popup.setVisibility(View.GONE);
					}
					break;
				case R.id.rating_layout:
					if(!isAvailable)
						return;
					CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_RENTAL_ITEM", "RATINGS", "Enquired");
					Intent intent_rating = new Intent(myContext, ViewRatingActivity.class);
					intent_rating.putExtra("csID", csRentItemID);
					intent_rating.putExtra("csType", AppConstants.RENT);
					startActivity(intent_rating);
					enquire_popup.setVisibility(View.GONE);
					break;
				case R.id.btn_add_cart:
					if(!isAvailable)
						return;
					// Only non-owners can add to the cart, and only signed-in ones. Others get the
					// registration dialog rather than the login screen used by the other buttons.
					if(csOwner.equalsIgnoreCase("0")){
						if (AppConstants.appContact.csPublicKey.length() > 0 && AppConstants.appContact.csPrivateKey.length() > 0) {
							CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_RENTAL_ITEM", "Buy_The_Product", "Adding_To_Cart");
							popupForAddToCart();
						}else{
							//show registration popup...
							CommonMethods.showRegisterDialog(myContext);
						}
					}break;
	            // Both image views open the full-screen viewer at nSelectedImageIndex with the
	            // whole image list, in view-only mode. The viewer opens only when the list has at
	            // least one image.
	            case R.id.img_logo:
                case R.id.img_fullscreen:
                    CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_RENTAL_ITEM", "Larger_Image", "Click_To_View");
                    if (ItemsImagesList.size() > 0) {
                        Intent fullscreenIntent = new Intent(myContext, FullScreenImage.class);
                        fullscreenIntent.putExtra("imageIndex", nSelectedImageIndex);
                        fullscreenIntent.putExtra("mediaInfoList", ItemsImagesList);
                        fullscreenIntent.putExtra("Title", text_item_name.getText().toString());
						fullscreenIntent.putExtra("isViewOnly", true);
                        startActivity(fullscreenIntent);
                    }
                    break;
			}
		}
	}

	/**
	 * Appends a pseudo-folder with ID "-1" that stands for "create a new folder". Because of that
	 * entry the list is never empty when the check below runs, so the picker dialog is always
	 * shown.
	 */
	@Override
	public void onGetMyGroups(ArrayList<GroupInfo> arrayGroupInfo) {
        groupInfoList = arrayGroupInfo;
        //Add an entry for creating a new folder..
        GroupInfo groupInfo = new GroupInfo("-1", getResources().getString(R.string.id_new_folder_with_plus),
                "", "", null, AppConstants.GENERAL_GROUP);
        groupInfoList.add(groupInfo);

        if(groupInfoList.size()>0)
            showAddGroupView();
	}

    /**
     * Called after adding to or removing from a folder. On success the confirmation dialog reloads
     * the listing when dismissed with OK; on failure the listing is reloaded at once so the icon
     * and folder state match the server again.
     */
    @Override
    public void onUpdateMyGroup(boolean bResult) {
        if(bResult)
            AddBookmarkMessage();
        else
            getViewRentItemData();
    }

    @Override
    public void onGetMyGroupsFailed(String csErrorCode, String csErrorResponse) {
        CommonMethods.showMessageBox("", getString(R.string.id_error_code) + " " + csErrorCode + "\n" + getResources().getString(R.string.id_error_reason)
                + " " + csErrorResponse, myContext);
    }

	/**
	 * Zooms the map to level 10 on the listing's coordinates. csLatitude and csLongitude must
	 * already hold numeric strings; before a load they are null, and Double.parseDouble would
	 * throw.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {
		double dLat = Double.parseDouble(csLatitude);
		double dLng = Double.parseDouble(csLongitude);
		googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(dLat, dLng), 10));
	}

	/* For send Message click...
	         * Decided based on Thread Id
	         */
	public void SendMessage() {
		bRefresh = true;
		CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_RENTAL_ITEM", "Message", "Enquired");
		AppContact appMember;

		appMember = new AppContact(csUserID, "", csUserName, "", AppContact.ContactOptions.eContact);
		// The owner's Jabber ID was built in getItemtHandler as userid@XMPP-domain and is
		// converted here to a bare JID for the chat screen.
		appMember.csEJabberedId = MyXMPP.createEntityBareJID(csJabberId);
		ArrayList<AppContact> appMembersList;

		appMembersList = new ArrayList<AppContact>();
		appMembersList.add(appMember);

		// A user without a registered phone number is sent to mobile registration first, with the
		// target contact passed along; no enquiry text is passed in that case.
		if(AppConstants.appContact.contactInfo.csPhoneNumber.length() <= 0)
		{
			Intent intent = new Intent(myContext, RegisterMobileActivity.class);
			intent.putExtra("appContacts", appMembersList);
			startActivity(intent);
		}else {
			String csFirstName = "";
			csFirstName = AppConstants.appContact.csFirstName;
			// Prefilled Enquire Message
			String csEnquireMessage = String.format(getResources().getString(R.string.id_enquire_message_detail_text),
															csFirstName,
															csRentItemName,
															getResources().getString(R.string.id_post));

			// An existing chat thread, kept only when the local message store already holds that
			// conversation, reopens it. Otherwise NewMessageActivity starts a new chat with this
			// one contact preselected.
			if(csMessageThreadID!=null && csMessageThreadID.length() > 0) {
				Intent messageIntent = new Intent(myContext, ViewMessagesActivity.class);
				messageIntent.putExtra("message", csEnquireMessage);
				messageIntent.putExtra("chat_id",csMessageThreadID);
				messageIntent.putExtra("type",AppConstants.RENT);
				messageIntent.putExtra("id",csRentItemID);
				messageIntent.putExtra("csTrackingID",csTrackingID);
				startActivity(messageIntent);
			}else{
				// new message activity run and auto select above selected contact
				Intent intent = new Intent(myContext, NewMessageActivity.class);
				intent.putExtra("message", csEnquireMessage);
				intent.putExtra("appContacts", appMembersList);
				intent.putExtra("type",AppConstants.RENT);
				intent.putExtra("id",csRentItemID);
				intent.putExtra("csTrackingID",csTrackingID);
				intent.putExtra("isEnquire", true);
				startActivity(intent);
			}
		}
		enquire_popup.setVisibility(View.GONE);
	}

    //Show Group names and create dialog
    public void showAddGroupView() {
        LayoutInflater inflater = (LayoutInflater) myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View inflatedLayout = inflater.inflate(R.layout.add_group_popup, null, false);
        TextView txt_popup_title = (TextView) inflatedLayout.findViewById(R.id.popup_title);
        ListView group_list = (ListView) inflatedLayout.findViewById(R.id.group_list);
        ImageView btn_popup_cancel = (ImageView) inflatedLayout.findViewById(R.id.btn_popup_cancel);

        txt_popup_title.setText(getResources().getString(R.string.id_add_to_folder));

        GroupAdapter adapter = new GroupAdapter(myContext, groupInfoList);
        group_list.setAdapter(adapter);
        adapter.setNotifyOnChange(true);

        groupDialog = new Dialog(myContext);
        groupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        groupDialog.setContentView(inflatedLayout);
        groupDialog.show();
        groupDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        //for tablets
        if (getResources().getBoolean(R.bool.isTablet)) {
            int width = CommonMethods.dpToPx(AppConstants.GROUP_POPUP_WIDTH_TABLET, myContext);
            int height = CommonMethods.dpToPx(AppConstants.GROUP_POPUP_HEIGHT_TABLET, myContext);
            groupDialog.getWindow().setLayout(width, height);
        }

        btn_popup_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                groupDialog.dismiss();
            }
        });

        //add to the selected group or create a new group...
        group_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                // The dialog is dismissed before acting, so a second tap cannot fire a second
                // request.
                groupDialog.dismiss();
                GroupInfo groupInfo = groupInfoList.get(position);
                //For New Group
                if (groupInfo.csGroupID.equalsIgnoreCase("-1")) {
                    //new intent with related objects
                    Intent intent = new Intent(myContext, AddGroup.class);
                    intent.putExtra("isFromMessage", false);
					intent.putExtra("csItemId", csRentItemID);
					intent.putExtra("csItemName", csRentItemName);
					intent.putExtra("csItemType", AppConstants.RENT);
                    startActivityForResult(intent, ADD_GROUP_INTENT);
                } else {
					// The chosen folder's name is stored first so AddBookmarkMessage can name it
					// once onUpdateMyGroup reports success.
					csGroupName = groupInfo.csGroupName;
                    myGroups.UpdateGroupEntity(groupInfo.csGroupID, csRentItemID, AppConstants.RENT,true,true);
                }
            }
        });
    }

	//Confirmation message form ungroup an item
	public void UnGroupEntityMessage(final String csGroupID, final String csEntityID, final String csEntityType) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));

			String csMessage = String.format(getResources().getString(R.string.id_do_you_want_to_delete_from_group), csRentItemName,
                    getResources().getString(R.string.id_folder));
			builder.setMessage(csMessage);
			builder.setTitle(getResources().getString(R.string.id_do_you_want_to_delete));
			builder.setPositiveButton(getResources().getString(R.string.id_yes),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
                            myGroups.UpdateGroupEntity(csGroupID, csEntityID, csEntityType,false,true);
							dialog.cancel();
						}
					});
			builder.setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			builder.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Get rent item details from server
	public void getViewRentItemData() {
		if (progressDialog == null || !progressDialog.isShowing()) {
			progressDialog = progressDialog.show(this, "", getResources().getString(R.string.id_loading), true);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		Thread newRegisterThread = new Thread(new Runnable() {
			@Override
			public void run() {
				HttpAppRequest objRequest = new HttpAppRequest(myContext);
				try {
					JSONObject objJsonObject = new JSONObject(), innerParam = new JSONObject();

					innerParam.put("id", csRentItemID);

					objJsonObject.put("data", innerParam);
					objJsonObject.put("lang", CommonMethods.getLangCode());
					Log.e(AppConstants.TAG, "View Rent Item Param = " + objJsonObject.toString());
					AppResponse objResponse = objRequest.putJSONData(
                            WorkAppApplication.RELEASE_MODE.getBaseURL() + "/vri", objJsonObject.toString(), true);

					if (objResponse.getStatusCode() == 200) {
						BufferedReader reader = new BufferedReader(new InputStreamReader(objResponse.getContent()));
						String inputLine;
						StringBuffer response1 = new StringBuffer("");
						String lineSeparator = System.getProperty("line.separator");

						try {
							// The body is read line by line and each line is followed by the
							// platform line separator; JSON parsing ignores those separators.
							while ((inputLine = reader.readLine()) != null) {
								response1.append(inputLine + lineSeparator);
							}
						} finally {
							reader.close();
						}
						String result = response1.toString();
						Log.e(AppConstants.TAG, result);
						JSONObject responseJsonObject = new JSONObject(result);
						getItemtHandler.obtainMessage(1, responseJsonObject).sendToTarget();
					} else {
						getItemtHandler.sendEmptyMessage(-1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					String result = getResources().getString(R.string.id_network_response_failure);
					getItemtHandler.obtainMessage(0, result).sendToTarget();
				}
			}
		});
		newRegisterThread.start();
	}

	/**
	 * Created on the UI thread, so handleMessage runs there and may touch views. Every message
	 * dismisses the progress dialog and clears the image list before branching. A what of -1
	 * therefore only closes the dialog and empties the list, showing no message.
	 */
	Handler getItemtHandler = new Handler() {
		public void handleMessage(Message msg) {
			String csCode = "";
			progressDialog.dismiss();
			ItemsImagesList.clear();
			if (msg.what == 1) {
				try {
					JSONObject responseJsonObject = (JSONObject) msg.obj;
					// A response with rentpostdetail carries the listing. A response with only
					// code is an error: its Error text is shown in a dialog whose OK finishes this
					// activity.
					if (responseJsonObject.has("rentpostdetail")) {
						JSONArray jsonDataArray;
						JSONObject jsonObject;

						jsonDataArray = responseJsonObject.getJSONArray("rentpostdetail");
						// Only the first element of rentpostdetail is read; an empty array throws
						// JSONException, which the catch below shows as a message.
						for (int k = 0; k < 1; k++) {
							jsonObject = jsonDataArray.getJSONObject(k);

							csUserID = jsonObject.getString("userid");
							csUserName = jsonObject.getString("firstname") + " " + jsonObject.getString("lastname");
							csRentItemName = jsonObject.getString("post_title");
							String csDescription = jsonObject.getString("post_description");
							String csDeliveryDate = jsonObject.getString("delivery_instructions");
							csItemPrice = jsonObject.getString("price");
							String csPricePer = jsonObject.getString("price_per");
							String csUpdateTime = jsonObject.getString("update_date");
							csPhone = jsonObject.getString("user_mobilenumber");
							csAddress = jsonObject.getString("area");
							// Joins the area, city and country names, adding each comma only when
							// something came before it. For example, area "A", city "B" and
							// country "C" give "A, B, C", while an empty area gives "B, C".
							csAddress = (csAddress!=null && csAddress.length() > 0) ? (csAddress+", "+ jsonObject.getString("city")) : jsonObject.getString("city");
							csAddress = (csAddress!=null && csAddress.length() > 0) ? (csAddress+", "+ jsonObject.getString("countryname")) : jsonObject.getString("countryname");
							csLatitude = jsonObject.getString("latitude");
							csLongitude = jsonObject.getString("longitude");
							csInGroup = jsonObject.getString("in_groups");
							csGroupID = jsonObject.getString("group_id");
							csOwner = jsonObject.getString("owner");
							csIsPaypalEnable = jsonObject.getString("paypalenable");
							csPaypalEmail = jsonObject.getString("paypalemail");
							csTrackingID = jsonObject.getString("ActivityTrackingId");
							csCurrencyCode = jsonObject.getString("CurrencyCode");
							csMessageThreadID = jsonObject.getString("MessageThreadId");
							String csStatus = jsonObject.getString("status");
							// isSameCountry is later used only to choose the wording of the
							// call-charge warning.
							isSameCountry = (jsonObject.getInt("isSameCountry") == 1) ? true : false;

							//Cart Items
							JSONObject jsonCartObject;
							jsonCartObject = jsonObject.getJSONObject("cart_items");
							csCartItem = jsonCartObject.getString("cart_items");

							//get images list
							JSONArray imagesList;
							imagesList = jsonObject.getJSONArray("images");

							// The owner's chat address is built from the user id and the XMPP
							// domain of the current release mode. That address then drives the
							// block check and the chat thread lookup below.
							csJabberId = csUserID + "@" + WorkAppApplication.RELEASE_MODE.getXMPPDomainURL();

							isBlocked = MyXMPP.isUserBlocked(csJabberId);

							//get the MessageThreadId from the database and check it is available or not
							csMessageThreadID = MyXMPP.getSingleChatId(csJabberId);
							if(!messageModuleParser.isConversationInDB(csMessageThreadID))
								csMessageThreadID = "";

							// Availability is reset to true on every load and cleared for
							// deactivated, expired or under-review listings. That blocks sharing,
							// enquiring, messaging, calling, ratings and the cart, but not the
							// owner's edit path.
							isAvailable = true;
							text_entity_status.setVisibility(View.GONE);

                            if(csStatus.equalsIgnoreCase(AppConstants.LISTING_DEACTIVATE)){
                                text_entity_status.setText(getResources().getString(R.string.id_de_activated));
                                text_entity_status.setVisibility(View.VISIBLE);
                                isAvailable = false;
                            }else if(csStatus.equalsIgnoreCase(AppConstants.LISTING_EXPIRE)) {
                                text_entity_status.setText(getResources().getString(R.string.id_expired));
                                text_entity_status.setVisibility(View.VISIBLE);
                                isAvailable = false;
                            }else if(csStatus.equalsIgnoreCase(AppConstants.LISTING_UNDER_REVIEW)) {
                                text_entity_status.setText(getResources().getString(R.string.id_under_review));
                                text_entity_status.setVisibility(View.VISIBLE);
                                isAvailable = false;
                            }

							//for set values in view
							text_item_name.setText(csRentItemName);
							text_address.setText(csAddress);
							// The price is shown with two decimals followed by the currency code.
							// For example, "12.5" with "EUR" becomes "12.50 EUR". A non-numeric
							// price throws NumberFormatException, which the JSONException catch
							// does not handle.
							text_item_price.setText(String.format("%.2f", Double.parseDouble(csItemPrice)) + " " + csCurrencyCode);
							text_item_price_unit.setText("/"+csPricePer);
							text_description.setText(csDescription);
							text_delivery_info.setText(csDeliveryDate);
							int nLongTime = Integer.parseInt(csUpdateTime);
							// update_date is in seconds. Multiplying by 1000L does the product in
							// long, since 1,700,000,000 seconds times 1000 would overflow an int.
							TimeDifference timeDiff = new TimeDifference(System.currentTimeMillis(),nLongTime*1000L, true, myContext);
							text_update.setText(timeDiff.getDifferenceString());

							// csWebsite is never set from the response here, so unless it is
							// assigned elsewhere the website label is greyed on every load.
							if(csWebsite == null || csWebsite.length() <= 0) {
								text_website.setTextColor(CommonMethods.getAppColor(R.color.text_gray_color,myContext));
							}
							if(csPhone == null || csPhone.length() <= 0) {
								text_call.setTextColor(CommonMethods.getAppColor(R.color.text_gray_color,myContext));
							}
							// For the owner the cart button is hidden, the enquire button reads
							// Edit, and the folder icon becomes an edit icon. For others the
							// folder icon shows whether the item is already in a folder.
							if(csOwner.equalsIgnoreCase("1")){
								btn_add_cart.setVisibility(View.GONE);
								text_Enquire.setText(getResources().getString(R.string.id_edit));
								text_add_cart.setTextColor(CommonMethods.getAppColor(R.color.text_gray_color,myContext));
								img_add_group.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.my_home_edit, myContext));
							}
							else if (csInGroup.equalsIgnoreCase("1")) {
								//remove from group change icon
								img_add_group.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.view_add_group, myContext));
							} else if (csInGroup.equalsIgnoreCase("0")) {
								//add to group change icon
								img_add_group.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.ungroup_icon, myContext));
							}
							//get images list from Server for view image
							int nListSize;
							// At most six images are taken from the response; with nine images,
							// only indexes 0 to 5 are read.
							if (imagesList.length() >= 6)
								nListSize = 6;
							else
								nListSize = imagesList.length();

							for (int l = 0; l < nListSize; l++) {

								// Without an explicit order field, an image's order is its 1-based
								// position; for example, the third entry gets 3. Entries with an
								// empty full-size URL are skipped, so orders can have gaps.
								int nOrder = l + 1;
								JSONObject arrayProductsObject = imagesList.getJSONObject(l);

								String csImageID = arrayProductsObject.getString("id");
								String csImageTitle = arrayProductsObject.getString("title");
								String csThumbnailUrl = arrayProductsObject.getString("image_thumb");
								String csNormalUrl = arrayProductsObject.getString("image_medium");
								String csLargeUrl = arrayProductsObject.getString("image_full");
								String csCoverImage = arrayProductsObject.getString("coverimage");

								//for rarely images throwing null images so that set validation
								if(csLargeUrl != null && csLargeUrl.length() > 0) {
									if (arrayProductsObject.has("order"))
										nOrder = arrayProductsObject.getInt("order");

									MediaInfo mediaInfo = new MediaInfo(nOrder, csCoverImage, csThumbnailUrl, csNormalUrl, csLargeUrl);

									ItemsImagesList.add(mediaInfo);
								}
							}//EOF loop

	                        //initialize ViewImages
	                        if(ItemsImagesList.size() > 0) {
		                        // The list is sorted, presumably by order, before being handed to
		                        // the gallery, so the display order follows the server's order
		                        // values rather than array position.
		                        CommonMethods.sortImageInfoList(ItemsImagesList);
		                        viewImage.initImageList(ItemsImagesList, csRentItemName);
	                        }
						} //EOF loop
					} else if (responseJsonObject.has("code")) {
						csCode = responseJsonObject.getString("code");
						csCode = responseJsonObject.getString("Error");
						showMessageBox("", csCode, myContext);
					}
				}catch (JSONException e) {
					CommonMethods.showMessageBox("", e.getMessage(), myContext);
				}
			}else if(msg.what == 0){
				String result = (String) msg.obj;
				CommonMethods.showMessageBox("", result, myContext);
			}
		}
	};

	/**
	 * Runs on the UI thread and handles SaveToCart's result: what 1 means saved and go to
	 * checkout, 2 means saved only, 0 carries a network failure text. On a success status in data,
	 * the local cart count in csCartItem goes up by one, whatever quantity was saved.
	 */
	Handler saveCartHandler = new Handler() {

		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			// 1 = saved for checkout, 2 = saved only
			if (msg.what == 1 || msg.what == 2)
			{
				try {
					String csCode = "";
					int nCouponCartCount;
					JSONObject couponResponseObject = (JSONObject) msg.obj;
					if (couponResponseObject.has("data")) {
						couponResponseObject = couponResponseObject.getJSONObject("data");
						if (couponResponseObject.getString("status").equalsIgnoreCase("success")) {
							// csCartItem holds the numeric string loaded with the listing. For
							// example, "2" becomes "3" after a successful save.
							nCouponCartCount = Integer.parseInt(csCartItem);
							nCouponCartCount++;
							csCartItem = String.valueOf(nCouponCartCount);

							if (msg.what == 1)
							{
								boolean isPaypalEnable = csIsPaypalEnable.equalsIgnoreCase("1") ? true : false;
								Intent intent = new Intent(myContext, CheckOutActivity.class);
								intent.putExtra("isPaypal", isPaypalEnable);
								// Checkout is started for a result so that a RESULT_OK return
								// reloads the listing in onActivityResult.
								startActivityForResult(intent, CHECKOUT_ACTIVITY);
							}
						}
					} else if (couponResponseObject.has("result")) {
						JSONObject couponResultObject = couponResponseObject.getJSONObject("result");
						if (couponResultObject.getString("status").equalsIgnoreCase("success")) {

						} else if (couponResultObject.has("code")) {
							csCode = couponResultObject.getString("code");
							CommonMethods.showMessageBox("", couponResultObject.getString("reason"), myContext);
						}
					}
				}catch (JSONException e) {
					CommonMethods.showMessageBox("", e.getMessage(), myContext);
				}
			}else if(msg.what == 0){
				String result = (String) msg.obj;
				CommonMethods.showMessageBox("", result, myContext);
			}
		}
	};

	/**
	 * Unlike CommonMethods.showMessageBox, this dialog's OK finishes the activity. It is used when
	 * the server answers the listing request with an error code, leaving nothing to show.
	 */
	public void showMessageBox(String csTitle, String csMessage, Context context){

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				new ContextThemeWrapper(context, android.R.style.Theme_DeviceDefault_Light_Dialog));
		alertDialog
				.setTitle(csTitle)
				.setMessage(csMessage)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int which) {
								finish();
							}
						})
				.setIcon(
						android.R.drawable.ic_dialog_alert)
				.show();
	}

	/**
	 * Builds the add-to-cart dialog for one unit of this item. Delivery charge and tax rate are
	 * fixed at 0 here, so the subtotal is the unit price times the quantity. The PayPal icon is
	 * hidden when the listing reports PayPal disabled.
	 */
	public void popupForAddToCart() {
		View inflatedLayout = inflator.inflate(R.layout.add_cart_popup, null);
		ImageView btn_popup_cancel = (ImageView) inflatedLayout.findViewById(R.id.btn_popup_cancel);
        ImageView img_paypal = (ImageView) inflatedLayout.findViewById(R.id.img_paypal);
        ImageView img_plus = (ImageView) inflatedLayout.findViewById(R.id.img_plus);
        ImageView img_minus = (ImageView) inflatedLayout.findViewById(R.id.img_minus);
		TextView text_seller = (TextView) inflatedLayout.findViewById(R.id.text_seller);
		TextView text_product = (TextView) inflatedLayout.findViewById(R.id.text_product);
        TextView id_delivery_charges = (TextView) inflatedLayout.findViewById(R.id.id_delivery_charges);
        TextView id_quantity = (TextView) inflatedLayout.findViewById(R.id.id_quantity);
        TextView id_sub_total = (TextView) inflatedLayout.findViewById(R.id.id_sub_total);
		TextView item_price = (TextView) inflatedLayout.findViewById(R.id.item_price);
		TextView item_delivery_charges = (TextView) inflatedLayout.findViewById(R.id.item_delivery_charges);
		TextView text_qty = (TextView) inflatedLayout.findViewById(R.id.text_qty);
		TextView tax_rate_percentage = (TextView) inflatedLayout.findViewById(R.id.tax_rate_percentage);
		TextView text_sub_total = (TextView) inflatedLayout.findViewById(R.id.text_sub_total);
		LinearLayout layout_delivery_charges = (LinearLayout) inflatedLayout.findViewById(R.id.layout_delivery_charges);
		LinearLayout btn_save = (LinearLayout) inflatedLayout.findViewById(R.id.btn_save);
		LinearLayout btn_check_out = (LinearLayout) inflatedLayout.findViewById(R.id.btn_check_out);

        id_delivery_charges.setText(id_delivery_charges.getText().toString() + ":");
        id_quantity.setText(id_quantity.getText().toString() + ":");
        id_sub_total.setText(id_sub_total.getText().toString() + ":");

		if(csIsPaypalEnable.equalsIgnoreCase("0"))
			img_paypal.setVisibility(View.GONE);

		// Assumes csItemPrice was loaded and is numeric; the same value was already parsed for the
		// price label in getItemtHandler.
		double nItemUnitPrice = Double.parseDouble(csItemPrice);
		double nDeliveryCharge = 0;
		double nTaxRate = 0;
		text_seller.setText(getResources().getString(R.string.id_by) +" "+ csUserName);
		text_product.setText(text_item_name.getText().toString());

		item_price.setText(String.format("%.2f", Double.parseDouble(csItemPrice)) + " " + csCurrencyCode);
		tax_rate_percentage.setText(getResources().getString(R.string.id_tax_rate_at_price_value) + " " + (int)nTaxRate + "%" + ":");
		item_delivery_charges.setText(String.format("%.2f", nDeliveryCharge) + " " + csCurrencyCode);
		text_sub_total.setText(String.format("%.2f", nItemUnitPrice +nDeliveryCharge) + " " + csCurrencyCode);

		// The final copies let the plus and minus listeners below use these values.
		final double finalNItemUnitPrice = nItemUnitPrice;
		final double finalNDeliveryCharge = nDeliveryCharge;
		//cart popup
		final Dialog cartDialog = new Dialog(myContext);
		cartDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		cartDialog.setContentView(inflatedLayout);
		cartDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		btn_popup_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommonMethods.addActionPerformedEventOnFlurry("ADD_TO_CART", "Exit");
				cartDialog.dismiss();
			}
		});

		img_plus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The quantity shown in text_qty is the only quantity state; each tap parses it,
				// changes it and writes it back. For example, a unit price of 12.50 with quantity
				// 2 becomes 3 and a subtotal of 37.50.
				int nQuantity = Integer.parseInt(text_qty.getText().toString());
				nQuantity = nQuantity + 1;
				double dItemPrice = finalNItemUnitPrice + finalNDeliveryCharge;
				double dSubTotal = dItemPrice * nQuantity;
				text_qty.setText(String.valueOf(nQuantity));
				text_sub_total.setText(String.format("%.2f", dSubTotal) + " " + csCurrencyCode);
			}
		});

		img_minus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int nQuantity = Integer.parseInt(text_qty.getText().toString());
				// The quantity never drops below 1; pressing minus at 1 just redraws the same
				// subtotal.
				if (nQuantity > 1) {
					nQuantity = nQuantity - 1;
				}
				double dItemPrice = finalNItemUnitPrice + finalNDeliveryCharge;
				double dSubTotal = dItemPrice * nQuantity;
				text_qty.setText(String.valueOf(nQuantity));
				text_sub_total.setText(String.format("%.2f", dSubTotal) + " " + csCurrencyCode);
			}
		});

		btn_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommonMethods.addActionPerformedEventOnFlurry("ADD_TO_CART", "Save_The_Cart");
				// Save and checkout both send the quantity currently shown; only the isCheckout
				// flag differs, and it decides whether CheckOutActivity opens after a successful
				// save.
				SaveToCart(csRentItemID, AppConstants.RENT, text_qty.getText().toString(), false);
				cartDialog.dismiss();
			}
		});

		btn_check_out.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommonMethods.addActionPerformedEventOnFlurry("ADD_TO_CART", "Proceed_To_Checkout");
				SaveToCart(csRentItemID, AppConstants.RENT, text_qty.getText().toString(), true);
				cartDialog.dismiss();
			}
		});

		cartDialog.show();
	}

	/**
	 * Posts one cart item (id, type and quantity as a string) in an item array with mode add to
	 * the /atc endpoint on a new thread. The response reaches saveCartHandler as what 1 for
	 * checkout or 2 for save-only; a non-200 status sends what -1, which only dismisses the
	 * progress dialog, and an exception sends what 0 with a failure text.
	 */
	public void SaveToCart(final String csItemID, final String csItemType, final String csItemQuantity, final boolean isCheckout)
	{
		progressDialog = progressDialog.show(this, "", getResources().getString(R.string.id_saving), true);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);

		Thread newRegisterThread = new Thread(new Runnable() {
			@Override
			public void run() {
				HttpAppRequest objRequest = new HttpAppRequest(myContext);
				try {
					JSONObject objJsonObject = new JSONObject(), innerParam = new JSONObject(), dataObject = new JSONObject();

					innerParam.put("id", csItemID);
					innerParam.put("item_type", csItemType);
					innerParam.put("item_qty", csItemQuantity);
					JSONArray jsonItemArray = new JSONArray();
					jsonItemArray.put(innerParam);

					dataObject.put("item", jsonItemArray);
					objJsonObject.put("data", dataObject);
					objJsonObject.put("lang", CommonMethods.getLangCode());
					objJsonObject.put("mode", "add");
					Log.e(AppConstants.TAG, "Save WACart Param = " + objJsonObject.toString());
					AppResponse objResponse = objRequest.putJSONData(
                            WorkAppApplication.RELEASE_MODE.getBaseURL() + "/atc", objJsonObject.toString(), true);

					if (objResponse.getStatusCode() == 200) {
						BufferedReader reader = new BufferedReader(new InputStreamReader(objResponse.getContent()));
						String inputLine;
						StringBuffer response = new StringBuffer("");
						String lineSeparator = System.getProperty("line.separator");

						try {
							while ((inputLine = reader.readLine()) != null) {
								response.append(inputLine + lineSeparator);
							}
						} finally {
							reader.close();
						}
						String result = response.toString();
						Log.e(AppConstants.TAG, result);
						JSONObject responseJsonObject = new JSONObject(result);

						Message obj;
						if(isCheckout)
							obj = saveCartHandler.obtainMessage(1, responseJsonObject);
						else
							obj = saveCartHandler.obtainMessage(2, responseJsonObject);
						obj.sendToTarget();
					} else {
						saveCartHandler.sendEmptyMessage(-1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					String result = getResources().getString(R.string.id_network_response_failure);
					saveCartHandler.obtainMessage(0, result).sendToTarget();
				}
			}
		});
		newRegisterThread.start();
	}

	/**
	 * Reloads the listing after a successful checkout, so the cart count and other data refresh.
	 * It also reloads after a new folder is created in AddGroup, so the folder icon updates.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		Log.e(AppConstants.TAG, "Result Code = "+resultCode);
		Log.e(AppConstants.TAG, "requestCode = "+requestCode);

		//onActivityResult from CheckOutActivity
		if(requestCode == CHECKOUT_ACTIVITY)
		{
			if(resultCode == Activity.RESULT_OK)
			{
				if(csRentItemID !=null && csRentItemID.length() > 0) {
					// Get data for RentItem
					getViewRentItemData();
				}
			}
		}else if(requestCode == ADD_GROUP_INTENT)//for AddGroup activity
        {
            if (resultCode == Activity.RESULT_OK) {
                // Get data for Rent Item
                getViewRentItemData();
            }
        }
	}

	//Bookmark saved message
	public void AddBookmarkMessage() {
		try {
			String csMessage = String.format(getResources().getString(R.string.id_bookmark_saved_in_folder_name), csGroupName);
			AlertDialog.Builder builder = new AlertDialog.Builder(
					new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));

			builder.setMessage(csMessage);
			builder.setPositiveButton(getResources().getString(R.string.id_ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							getViewRentItemData();
							dialog.cancel();
						}
					});
			builder.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//Unblock confirmation message
	public void UnBlockMessage() {
		try {
			String csMessage = String.format(getResources().getString(R.string.id_unblock_and_proceed), csUserName);
			AlertDialog.Builder builder = new AlertDialog.Builder(
					new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));

			builder.setMessage(csMessage);
			builder.setPositiveButton(getResources().getString(R.string.id_unblock),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							BlockUnBlockContact blockModule = new BlockUnBlockContact(myContext);
							blockModule.setListener(new BlockUnBlockContact.BlockUnBlockListener() {
								@Override
								public void onBlockUnBlockResult(boolean isSuccess, boolean isUnBlockWithMessage, String appMember, String csUserID, String csJabberID) {
									if (isSuccess)
										updateContactHandler.sendEmptyMessage(1);
									else
										updateContactHandler.obtainMessage(0, getResources().getString(R.string.id_network_response_failure)).sendToTarget();
								}

								@Override
								public void onBlockListUpdate(boolean isSendBlockedList) {

								}
							});
							blockModule.unblockXMPPUser(csUserID, csUserName, csJabberId);
							dialog.cancel();
						}
					});
			builder.setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			builder.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * On a successful unblock it clears isBlocked locally and continues with SendMessage; on
	 * failure it shows the failure text passed in the message.
	 */
	Handler updateContactHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				isBlocked = false;
				SendMessage();
			} else if (msg.what == 0) {
				String result = (String) msg.obj;
				CommonMethods.showMessageBox("", result, myContext);
			}

		}
	};

    //Custom array adapter for groups
    public class GroupAdapter extends ArrayAdapter<GroupInfo> {

        Context myGroupsContext;

        public GroupAdapter(Context myGroupsContext,
                            ArrayList<GroupInfo> arrayList) {
            super(myGroupsContext, 0, arrayList);

            this.myGroupsContext = myGroupsContext;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Get the data item for this position
            final GroupInfo groupInfo = groupInfoList.get(position);
            View view = LayoutInflater.from(getContext()).inflate(R.layout.add_group_row, parent, false);
            TextView txt_group_name = (TextView) view.findViewById(R.id.txt_group_name);

            //Add Group Name
            txt_group_name.setText(groupInfo.csGroupName);

            return view;
        }
    }

    //methods for call updates
	public void CallOnPhone()
	{

        //Android M Permission check
        if (ContextCompat.checkSelfPermission(myContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(myContext, new String[]{Manifest.permission.CALL_PHONE}, 100);
        } else {
            confirmCallOnMobile();
        }
	}

	/**
	 * Explains a denied phone permission only when the system will no longer ask, that is, when
	 * the permission is denied and no rationale should be shown. Otherwise nothing is shown.
	 */
	public void showPermissionPopup(){
		String csPermissions = "";

		if (ContextCompat.checkSelfPermission(myContext,
				Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED
				&& !ActivityCompat.shouldShowRequestPermissionRationale(myContext, Manifest.permission.CALL_PHONE)) {
			csPermissions += getResources().getString(R.string.id_telephone)+", ";
		}

		if(csPermissions.length()>0){
			// Strips the trailing ", " added after the last permission name. For example,
			// "Telephone, " becomes "Telephone".
			csPermissions = csPermissions.substring(0, csPermissions.length() - 2);
			String csMessage = String.format(getResources().getString(R.string.id_permission_denied_msg), csPermissions);
			AlertDialog.Builder builder = new AlertDialog.Builder(
					new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
			builder.setMessage(csMessage);
			builder.setPositiveButton(getResources().getString(R.string.id_ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});

			builder.show();
		}
	}

    //confirmation message with Proceed or Cancel
    public void confirmCallOnMobile() {
       try {
           AlertDialog.Builder builder = new AlertDialog.Builder(
                   new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));

           if(isSameCountry)
               builder.setMessage(getResources().getString(R.string.id_local_call_mobile_charges));
           else
               builder.setMessage(getResources().getString(R.string.id_international_call_mobile_charges));

           builder.setPositiveButton(getResources().getString(R.string.id_proceed),
                   new DialogInterface.OnClickListener() {
                       @Override
                       public void onClick(DialogInterface dialog, int which) {
                           callOnMobile();
                           dialog.cancel();
                       }
                   });
           builder.setNegativeButton(getResources().getString(R.string.id_cancel), new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
                   dialog.cancel();
               }
           });
           builder.show();
       } catch (Exception e) {
           e.printStackTrace();
       }
   }

	//For Android M Permission
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 100:
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					confirmCallOnMobile();
				} else {
					showPermissionPopup();
				}
				break;
			default:
				break;
		}
	}

    //Call on Mobile
    public void callOnMobile() {
        CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_RENTAL_ITEM", "Call", "Enquired");
        if (csPhone.length() > 0) {
            try {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + csPhone));
                startActivity(callIntent);
            } catch (SecurityException error) {
                Toast.makeText(myContext, error.getMessage(), Toast.LENGTH_LONG).show();
            } catch (Exception error) {
                Toast.makeText(myContext, error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }

        //Enquiry Tracking Log entry
        ActivityTracking activityTracking = new ActivityTracking(this);
        activityTracking.sendAction(csTrackingID,Enquiry.ENQUIRY_TYPE_Call,csPhone);
    }
}
