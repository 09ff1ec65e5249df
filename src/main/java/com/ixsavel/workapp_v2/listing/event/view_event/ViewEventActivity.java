/*
 * Shows one event listing, loaded by id, with its title, dates, price, address, gallery, like and
 * bookmark bar and contact bar, and offers edit, ticket, cart and share actions. onCreate reads
 * the event id, init wires the views and starts a chain of reference-data checks (event types,
 * then payment gateways, then profile visibility), and only the last step asks AddEditEventInfo
 * for the event. Its onUpdate callback hands the result to setEventViewData, which fills every
 * view and decides from ownership what to show. Like and bookmark changes are kept on the shared
 * eventInfo field and returned to the caller on back.
 */
package com.ixsavel.workapp_v2.listing.event.view_event;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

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
import com.ixsavel.classes.DeliveryInfo;
import com.ixsavel.classes.OptionType;
import com.ixsavel.imagegallery.ScrollGalleryView;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.Logger;
import com.ixsavel.utils.MyGeoLocation;
import com.ixsavel.workapp.BottomNavigationBar;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.GoogleLoginBaseActivity;
import com.ixsavel.workapp_v2.listing.CommonViews.AddCartPopup;
import com.ixsavel.workapp_v2.listing.CommonViews.ViewActivityBar;
import com.ixsavel.workapp_v2.listing.CommonViews.ViewContactBar;
import com.ixsavel.workapp_v2.listing.CommonViews.ViewGalleryLayout;
import com.ixsavel.workapp_v2.listing.ListingOptions;
import com.ixsavel.workapp_v2.listing.event.AddEditEventInfo;
import com.ixsavel.workapp_v2.listing.event.EventInfo;
import com.ixsavel.workapp_v2.listing.event.add_event.AddEventActivity;
import com.ixsavel.workapp_v2.shoping_cart.checkout.MyCheckoutActivity;
import com.ixsavel.workapp_v2.startup.MenuNavigationPanel;
import com.ixsavel.xRefData.xRefTable;

import org.json.JSONObject;

public class ViewEventActivity extends GoogleLoginBaseActivity implements View.OnClickListener,
		MyGeoLocation.MyGeoLocationListener {
	
	//views
	ViewEventActivity myContext;
	LayoutInflater inflater;
	View viewContactLayout = null;
	MenuNavigationPanel menuNavigationPanel;
	/**
	 * Stays null until shareFacebook runs, which is why onActivityResult checks it before
	 * forwarding results.
	 */
	CallbackManager callbackManager;
	ShareDialog shareDialog;

	LinearLayout editLayout;
	LinearLayout btnEdit;
	LinearLayout btnAddToCart;
	LinearLayout btnBuyTicket;
	TextView textTitle;
	TextView textDate;
	TextView textTime;
	TextView textAddress;
	TextView textPrice;
	TextView ticket;
	TextView textDescription;
	TextView textLastUpdate;
	ImageView backImage;
	
	ViewGalleryLayout viewGalleryLayout;
	ViewContactBar viewContactBar;
	ViewActivityBar viewActivityBar;

	ImageView bottomSearchImage;
	
	//data variables
	xRefTable xRefTableObject;
	/**
	 * Starts as an empty EventInfo so the activity bar can be built before loading;
	 * setEventViewData later replaces it with the loaded object, and the bar listeners write their
	 * flags onto whichever object is current.
	 */
	EventInfo eventInfo;
	/**
	 * Stays empty if no id is passed, and populateInfo then does nothing.
	 */
	String csEventId = "";
	/**
	 * Stays 0 until both the user and the event have a latitude; it is passed to the delivery
	 * check when adding to the cart.
	 */
	float distance = 0;
	DrawerLayout drawer;
	View menu_navigation;
	View navigation;
	BottomNavigationBar bottomNavigationBar = null;
	/**
	 * Formatted event address, set in setEventViewData and used by the maps dialog.
	 */
	private String csAddress;
	private ScrollGalleryView scrollGalleryView;
	
	@Override
	protected void onResume() {
		super.onResume();
		navigationBarInit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_event_v2);
		// The starting intent must carry the "csEventID" extra, because getExtras() is
		// dereferenced at once.
		csEventId = getIntent().getExtras().getString("csEventID");
		init();
		// Runs after init, so drawer and menu_navigation are null during init; the bottom bar
		// listener and onBackPressed use them only later.
		MenuNavigationInit();
	}

	public void init(){
		myContext = this;
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		eventInfo = new EventInfo();
		
		editLayout = findViewById(R.id.editLayout);
		btnEdit = findViewById(R.id.btnEdit);
		btnBuyTicket = findViewById(R.id.btnBuyTicket);
		btnAddToCart = findViewById(R.id.btnAddToCart);
		bottomSearchImage = findViewById(R.id.bottom_search_icon);
		textTitle = (TextView) findViewById(R.id.textEventTittle);
		textDescription = (TextView) findViewById(R.id.textDescription);
		textAddress = (TextView) findViewById(R.id.textAddress);
		textPrice = (TextView) findViewById(R.id.textPrice);
		ticket = (TextView) findViewById (R.id.ticket);
		textLastUpdate = (TextView) findViewById(R.id.textLastUpdate);
		textDate = findViewById(R.id.textDate);
		textTime = findViewById(R.id.textTime);
		backImage = (ImageView) findViewById(R.id.btn_back);
		
		btnEdit.setOnClickListener(this);
		textAddress.setOnClickListener(this);
		backImage.setOnClickListener(this);
		btnAddToCart.setOnClickListener(this);
		btnBuyTicket.setOnClickListener(this);

		xRefTableObject = new xRefTable(myContext);
		// Each reference-data response is routed by the key it contains and moves the chain one
		// step on: event types lead to the gateway check, gateways to the visibility check, and
		// visibility to populateInfo.
		xRefTableObject.setListener(new xRefTable.xRefTableListener() {
			@Override
			public void onGetXRefData(JSONObject reference) {
				if (reference.has(xRefTable.TYPE_EVENT_TYPES)) {
					xRefTable.updateEventType(myContext, reference);
					populateGatewayList();
				} else if (reference.has(xRefTable.TYPE_PAYMENT_GATEWAY)) {
					xRefTable.updatePaymentGatewayList(myContext, reference);
					populateVisibilityList();
				} else if (reference.has(xRefTable.TYPE_PROFILE_VISIBILITY)) {
					xRefTable.updateProfileVisibility(myContext, reference);
					populateInfo();
				}
			}
		});
		
		// The gallery, activity and contact bars are built before the data chain starts, because
		// setEventViewData writes into all three once the event arrives.
		resetTextViews();
		initGalleryBar();
		initListingActivityBar();
		initContactLayoutBar();
		populateEventTypeList();
	}
	
	public void resetTextViews(){
		textLastUpdate.setText("");
		textAddress.setText("");
		textTitle.setText("");
		textDescription.setText("");
		textPrice.setText("");
		textDate.setText("");
		textTime.setText("");
	}

	public void navigationBarInit() {
		navigation = findViewById(R.id.navigation);
		// The bar is shared through the application, so its listener and selected button are reset
		// here each time this screen resumes.
		bottomNavigationBar = BottomNavigationBar.get(getApplication());
		bottomNavigationBar.navigationBarInit(myContext, navigation);

		bottomNavigationBar.selectButton(BottomNavigationBar.BottomBarOptions.eSearch);
		// The bar has nothing to save on this view-only screen.
		bottomNavigationBar.setRequiredSave(false);

		bottomNavigationBar.setListener(new BottomNavigationBar.BottomButtonClickListener() {
			@Override
			public void onMenuClick() {
				if (drawer.isDrawerOpen(menu_navigation))
					drawer.closeDrawer(menu_navigation);
				else
					drawer.openDrawer(menu_navigation);
			}

			@Override
			public void onSaveEdit(BottomNavigationBar.BottomBarOptions option) {
			}

		});
	}
	
	@Override
	public void onBackPressed(){
		if(drawer.isDrawerOpen(menu_navigation)){
			drawer.closeDrawer(menu_navigation);
		} else {
			Intent intent = new Intent();
			intent.putExtra("id", csEventId);
			intent.putExtra("isLiked", eventInfo.isLiked);
			intent.putExtra("isBookMarked", eventInfo.isBookmarked);
			setResult(Activity.RESULT_OK, intent);
			super.onBackPressed();
		}
	}
	
	public void MenuNavigationInit(){
		drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		menu_navigation = findViewById(R.id.menu_navigation_panel);
		// Locked closed, the drawer cannot be swiped open and opens only through the bottom bar
		// menu button.
		drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		menuNavigationPanel = new MenuNavigationPanel(this, myContext, menu_navigation);
		menuNavigationPanel.navigationPanelInit();
		
		menuNavigationPanel.setEventName("VIEW_AN_EVENT");

		menuNavigationPanel.setListener(new MenuNavigationPanel.menuClickListener() {
			@Override
			public void onCloseMenu() {
				drawer.closeDrawer(menu_navigation);
			}
		});
	}
	
	/**
	 * First link of the loading chain. If event types are cached it moves straight on; if not, it
	 * fetches them and the xRefTable listener continues the chain when the data comes back.
	 */
	public void populateEventTypeList(){
		if (!xRefTable.isEventTypeUpdated(myContext))
			xRefTableObject.getXRefData(xRefTable.TYPE_EVENT_TYPES);
		else 
			populateGatewayList();
	}
	
	/**
	 * Second link: payment gateways, skipped when already cached.
	 */
	public void populateGatewayList(){
		if (!xRefTable.isPaymentGatewayListUpdated(myContext))
			xRefTableObject.getXRefData(xRefTable.TYPE_PAYMENT_GATEWAY);
		else
			populateVisibilityList();
	}
	
	/**
	 * Third link: profile visibility, after which the event itself is loaded.
	 */
	public void populateVisibilityList(){
		if (!xRefTable.isProfileVisibilityUpdated(myContext))
			xRefTableObject.getXRefData(xRefTable.TYPE_PROFILE_VISIBILITY);
		else
			populateInfo();
	}
	
	/**
	 * Loads the event only when an id was given. A successful load fills the screen; on an error
	 * the message is shown, and OK closes the activity because there is nothing to display.
	 */
	public void populateInfo(){
		if (csEventId != null && csEventId.length() > 0){
			eventInfo.csId = csEventId;
			AddEditEventInfo addEditEventInfo = new AddEditEventInfo(myContext, eventInfo);
			addEditEventInfo.setListener(new AddEditEventInfo.AddEditInfoListener() {
				@Override
				public void onUpdate(EventInfo info) {
					setEventViewData(info);
				}

				@Override
				public void onError(String error) {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
					alertDialog.setMessage(error);
					alertDialog.setPositiveButton(getResources().getString(R.string.id_ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							finish();
						}
					});
					alertDialog.show();
				}
			});
			addEditEventInfo.getEventInfo();
		}
	}
	
	/**
	 * Attaches the gallery helper to its layout and gives it the fragment manager it needs to host
	 * the gallery.
	 */
	public void initGalleryBar() {
		viewGalleryLayout = new ViewGalleryLayout(myContext);
		View layoutView = findViewById(R.id.viewGalleryLayout);
		viewGalleryLayout.ViewGalleryLayoutInit(layoutView, getSupportFragmentManager());
	}
	
	public void initListingActivityBar() {		
		viewActivityBar = new ViewActivityBar(myContext, inflater);
		View activityLayout = findViewById(R.id.activityLayout);
		viewActivityBar.ViewActivityBarInit(activityLayout);
				
		// Called here with the empty placeholder, so the bar starts with default flags;
		// setEventViewData calls it again with the loaded values.
		viewActivityBar.updateListingActivityInfo(eventInfo.isBookmarked, 
				eventInfo.isLiked, eventInfo.isOwner, eventInfo.isEditing_allowed,
				eventInfo.totalLikes, eventInfo.csId, eventInfo.csName, 
				ListingOptions.getEventOption(myContext).csOptionID, eventInfo.csBitlyURL 
				, eventInfo.csTrackingID);

		viewActivityBar.setListener(new ViewActivityBar.ViewListingActivityListener() {
			@Override
			public void onLiked(boolean isLiked) {
				// Keeps the flag on eventInfo so that onBackPressed can return it to the caller.
				eventInfo.isLiked = isLiked;
			}

			@Override
			public void onBookmark(boolean isBookmarked) {
				eventInfo.isBookmarked = isBookmarked;
			}

			@Override
			public void onFacebook(String csId, String csOptionId, String csTrackingId, String csName, String bitlink,
								   boolean isOwner) {
				shareFacebook(csId, csOptionId, csTrackingId, csName, bitlink, isOwner);
			}
			
			@Override
			public void onFacebookMessage(String data) {

				// Shares a fixed bundled image as a PNG through Messenger, with request code 1001.
				ShareToMessengerParamsBuilder builder =
						ShareToMessengerParams.newBuilder(Uri.parse("android.resource://" + myContext.getPackageName() + "/drawable/workapp_share_message"),"image/png");
				MessengerUtils.shareToMessenger(
						myContext,
						1001,
						builder.build());
			}

			@Override
			public void onMoreOptionsClicked() {

			}
		});
	}
	
	public void initContactLayoutBar() {
		viewContactBar = new ViewContactBar(myContext);
		viewContactLayout = findViewById(R.id.viewContactLayout);
		viewContactBar.ViewContactBarInit(viewContactLayout);
	}
	
	private Bitmap toBitmap(int drawable) {
        return ((BitmapDrawable) getResources().getDrawable(drawable)).getBitmap();
    }
	
	@Override
	public void onClick(View view) {
		// Dispatches the clicks of the edit, back, address, add-to-cart and buy-ticket views,
		// which init registered on this activity.
		switch (view.getId()) {
			case R.id.btnEdit: {
				Intent intent = new Intent(myContext, AddEventActivity.class);
				intent.putExtra("csEventID", eventInfo.csId);
				myContext.startActivity(intent);
				break;
			}

			case R.id.btn_back: 
				onBackPressed();
				break;

			case R.id.textAddress:
				// No address is loaded yet, so the tap does nothing.
				if (eventInfo.addressInfo == null)
					return;
				// Shows the privacy wording only when the street address is hidden and the user
				// cannot edit the listing; both dialogs still offer to open maps.
				if (!CommonMethods.isShowStreetAddress(eventInfo.addressInfo)
						&& !eventInfo.isEditing_allowed)
					dialogAlert(false);
				else
					dialogAlert(true);
				break;
				
			case R.id.btnAddToCart:
				CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_AN_EVENT", "Buy_The_Product", "Adding_To_Cart");
				// Any non-empty result is a reason the item cannot be delivered, shown instead of
				// the cart popup; an empty result lets the popup open.
				String result = CommonMethods.checkDeliveryAvailability(myContext, eventInfo.csName, eventInfo.isSameCountry, "2", distance);
				if (result.length() > 0) {
					showFailedAddCartMessageBox(result);
					return;
				}
				popupForAddToCart();
				break;
				
			case R.id.btnBuyTicket:
				// The ticket website opens in whatever app handles a view intent; with an empty
				// website nothing happens (setEventViewData also hides the button then).
				if (eventInfo != null && eventInfo.csTicketWebsite.length() > 0) {
					Intent i = new Intent(Intent.ACTION_VIEW);
					CommonMethods.addActionPerformedEventSectionOnFlurry(eventInfo.csName, "Website", "Enquired");
					i.setData(Uri.parse(eventInfo.csTicketWebsite));
					myContext.startActivity(i);
				}
				break;

			default:
				break;
		}
	}
	
	public void setEventViewData(EventInfo info) {
		// Replaces the placeholder with the loaded object, so the activity-bar listeners and
		// onBackPressed work on the real data from here on.
		eventInfo = info;
		String csCountryName = "", csCurrency = "";
		
		if (eventInfo.csTicketWebsite.length() <= 0)
			btnBuyTicket.setVisibility(View.GONE);
		
		csAddress = CommonMethods.getFormattedAddress(eventInfo.addressInfo);
		
		// Without a currency country the name and symbol stay empty, so a price still shows, just
		// with no symbol.
		if (eventInfo.currencyCountry != null) {
            csCountryName = eventInfo.currencyCountry.csCurrencyName;
            csCurrency = eventInfo.currencyCountry.csCurrencySymbol;
        }
		
		// A zero price hides both the price and its label; otherwise the text is the symbol, a
		// space and the formatted price.
		if (CommonMethods.isPriceZero(eventInfo.csTicketPrice)) {
			textPrice.setVisibility(View.GONE);
			ticket.setVisibility(View.GONE);
		} else {
			textPrice.setVisibility(View.VISIBLE);
			ticket.setVisibility(View.VISIBLE);
			String csPrice = CommonMethods.getFormattedPrice(eventInfo.csTicketPrice, csCountryName, null, true);
			textPrice.setText(csCurrency + " " + csPrice);
		}

		if (!eventInfo.isSellThroughWorkApp)
			btnAddToCart.setVisibility(View.GONE);

		textTitle.setText(eventInfo.csName);
		textDescription.setText(eventInfo.csDescription);

		SpannableString content = CommonMethods.getUnderlineString(eventInfo.addressInfo, csAddress);
		textAddress.setText(content);

		// The contact bar is shown only to a viewer who is not the owner, not marked as owner and
		// not allowed to edit. In every other case the contact, cart and ticket controls are
		// hidden and the edit panel is shown.
		if(!eventInfo.csOwnerID.equalsIgnoreCase(AppConstants.appContact.csUserID) && !eventInfo.isOwner && !eventInfo.isEditing_allowed) {
			viewContactBar.updateBusinessInfo(eventInfo.selectedBusiness, eventInfo.csPrimaryContactUserId);
			viewContactBar.updateContactInfo(eventInfo.contactInfos, eventInfo.contactInfo, eventInfo.isSameCountry,
					eventInfo.csTrackingID, "VIEW_AN_EVENT",
					eventInfo.csId, eventInfo.csName, ListingOptions.getEventOption(myContext), eventInfo.csOwnerID);
			viewContactBar.setSubject(eventInfo.csName);
			viewContactBar.groupImagesForEnquiry(eventInfo.mediaInfoList);
		}
    	else {
    		viewContactLayout.setVisibility(View.GONE);
    		btnAddToCart.setVisibility(View.GONE);
    		btnBuyTicket.setVisibility(View.GONE);
    		editLayout.setVisibility(View.VISIBLE);
    	}
		
		textLastUpdate.setText(CommonMethods.getLastRefreshedDate(eventInfo.updateDate, myContext));
		
		setEventDateTime(eventInfo.nStartDateTime, eventInfo.nEndDateTime);
		
		// The gallery is given the media list and average rating; the rating opens its reviews
		// only when it is above zero.
		viewGalleryLayout.updateGalleryView(null, eventInfo.mediaInfoList, "", eventInfo.averageRating,
                null);
		
		if (eventInfo.averageRating > 0) {
            viewGalleryLayout.updateRatingClick(eventInfo.csId, ListingOptions.getEventOption(myContext).csOptionID);
        }
		// Refreshes the activity bar with the loaded flags and the event's share URL.
		viewActivityBar.updateListingActivityInfo(eventInfo.isBookmarked, eventInfo.isLiked, eventInfo.isOwner, eventInfo.isEditing_allowed,
                eventInfo.totalLikes, eventInfo.csId, eventInfo.csName,
                ListingOptions.getEventOption(myContext).csOptionID, info.csShareURL, eventInfo.csTrackingID);
		
		// Distance is worked out only when both the user and the event have a latitude; the
		// longitudes are parsed as well, so they must hold numbers too. The result of findDistance
		// is divided by 1000 before it is stored.
		if (AppConstants.appContact.addressInfo.csLatitude.length() > 0 && eventInfo.addressInfo.csLatitude.length() >0) {
			distance = (CommonMethods.findDistance(Double.parseDouble(AppConstants.appContact.addressInfo.csLatitude), Double.parseDouble(AppConstants.appContact.addressInfo.csLongitude), 
					   Double.parseDouble(eventInfo.addressInfo.csLatitude), Double.parseDouble(eventInfo.addressInfo.csLongitude)) / 1000 );
			Logger.errorLog("Distance = " + distance);
		}

		// Asks for the phone-call permission once the contact bar may offer calls.
		CallPermission();
		if (info.eStatus.equals(CommonMethods.ListingStatus.eUnderReview))
			findViewById(R.id.statusLayout).setVisibility(View.VISIBLE);
	}

	
	public void CallPermission(){
		// Request code 100 ties the answer to the case in onRequestPermissionsResult.
		if (ContextCompat.checkSelfPermission(myContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
			ActivityCompat.requestPermissions(myContext, new String[]{Manifest.permission.CALL_PHONE}, 100);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
		case 100:
			// A grant needs no further action; any denial, or an empty result array, goes on to
			// showPermissionPopup.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				return;
			
			showPermissionPopup();
		}
	}
	
	/**
	 * Builds a comma-separated list of permissions the user has permanently refused (not granted
	 * and no rationale to show), strips the last ", " and puts it into the denied-permission
	 * message. With only the phone permission, "Telephone, " becomes "Telephone". An empty list
	 * shows no dialog.
	 */
	public void showPermissionPopup(){
		String message = "";
		
		if (ContextCompat.checkSelfPermission(myContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
			if (!ActivityCompat.shouldShowRequestPermissionRationale(myContext, Manifest.permission.CALL_PHONE)) {
				message =  getResources().getString(R.string.id_telephone) + ", ";
			}
		
		if (message.length() > 0) {
			message = message.substring(0, message.length() - 2);
			message = String.format(getResources().getString(R.string.id_permission_denied_msg), message);
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
			alertDialog.setMessage(message);
			alertDialog.setPositiveButton(getResources().getString(R.string.id_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			alertDialog.show();
		}
	}

	/**
	 * When start and end share a date the two lines read "date from" and "start till end";
	 * otherwise the first line gives the start date and time and the second gives " - " with the
	 * end date and time. The dates come from the local-date helper and the times from the GMT-time
	 * helper.
	 */
	public void setEventDateTime(long nStartDateTime, long nEndDateTime) {
		String csDate = CommonMethods.getLocalDateTimeInAmericanFormatForEvent(nStartDateTime, true);
		String csEndDate = CommonMethods.getLocalDateTimeInAmericanFormatForEvent(nEndDateTime, true);
		String csTime = CommonMethods.getGMTTimeInString(nStartDateTime);
		String csEndTime = CommonMethods.getGMTTimeInString(nEndDateTime);

		if (csDate.equalsIgnoreCase(csEndDate)) {
			textDate.setText(csDate + " from ");
			textTime.setText(csTime + " till " + csEndTime);
		} else {
			textDate.setText(csDate + " at " + csTime);
			textTime.setText(" - " + csEndDate + " at " + csEndTime);
		}
	}

	/**
	 * Plain alert with an OK button that only closes it.
	 */
	public void showFailedAddCartMessageBox(String csStatus) {
		AlertDialog.Builder adb = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
		adb.setTitle("");
		adb.setMessage(csStatus);
		adb.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		adb.setIcon(android.R.drawable.ic_dialog_alert);
		adb.show();
	}
	
	public void popupForAddToCart() {    
        // The cart entry always uses pick-up-only delivery with an empty label.
        DeliveryInfo delivery = new DeliveryInfo();
        delivery.deliveryOption = new OptionType(AppConstants.PICKUP_ONLY, "");
        AddCartPopup addCartPopup = new AddCartPopup(myContext, inflater);
        addCartPopup.initPopup(eventInfo.csId, eventInfo.csName, ListingOptions.getEventOption(myContext).csOptionID,
                eventInfo.csTicketPrice, eventInfo.currencyCountry.csCurrencyName, eventInfo.isSameCountry, delivery);
        addCartPopup.setListener(new AddCartPopup.OnAddCartListener() {
            @Override
            public void onCheckOut(String csSellerId, String csOption) {
                Intent intent = new Intent(myContext, MyCheckoutActivity.class);
                intent.putExtra("SellerID", csSellerId);
                intent.putExtra("SellerType", csOption);
                startActivityForResult(intent, AppConstants.INTENT_CHECKOUT_ACTIVITY);
            }
        });
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		Log.e(AppConstants.TAG, "Result Code = " + resultCode);
		Log.e(AppConstants.TAG, "requestCode = " + requestCode);

		// Results with the request codes 64206 and 64207 go to the Facebook callback manager,
		// which exists only after a share has been started.
		if (requestCode == Integer.parseInt("64206") && callbackManager != null) {
			Log.w("facebook request code", "" + requestCode);
			callbackManager.onActivityResult(requestCode, resultCode, intent);
		} else if (requestCode == Integer.parseInt("64207") && callbackManager != null) {
			Log.w("facebook request code", "" + requestCode);
			callbackManager.onActivityResult(requestCode, resultCode, intent);
		} else if (requestCode == AppConstants.INTENT_CHECKOUT_ACTIVITY && resultCode == RESULT_OK) {
            // After a successful checkout the event is loaded again, so the screen shows fresh
            // data.
            populateInfo();
		}
	}

	public void shareFacebook(String csId, String csOptionId, String csTrackingId, String csName, String hashtag, boolean isOwner) {
		// The SDK, the callback manager and the dialog are created again on each share, and the
		// new callback manager replaces the one used by onActivityResult.
		FacebookSdk.sdkInitialize(getApplicationContext());
		callbackManager = CallbackManager.Factory.create();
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

		if (ShareDialog.canShow(ShareLinkContent.class)) {
			String quote;
			// Non-owners get the text for sharing someone else's post; owners and editors get the
			// text for their own post. Both are filled with the event label and the event name.
			if (!eventInfo.csOwnerID.equalsIgnoreCase(AppConstants.appContact.csUserID) && !eventInfo.isOwner
					&& !eventInfo.isEditing_allowed) {
				quote = String.format(myContext.getResources().getString(R.string.id_share_text_for_created_profile_post),
						getString(R.string.id_event_post), eventInfo.csName);
			} else {
				quote = String.format(myContext.getResources().getString(R.string.id_share_text_for_view_profile_post),
						getString(R.string.id_event_post), eventInfo.csName);
			}

			ShareHashtag shareHashtag = new ShareHashtag.Builder().setHashtag(hashtag).build();
			ShareLinkContent linkContent = null;

			// The first argument is used as the content URL, the logo from reference data as the
			// image, and the last argument as the hashtag.
			linkContent = new ShareLinkContent.Builder()
					.setContentUrl(Uri.parse(csId))
					.setImageUrl(Uri.parse(xRefTable.getLogoURL(myContext)))
					.setShareHashtag(shareHashtag)
					.setQuote(quote)
					.build();

			shareDialog.show(linkContent);
		}
	}

	public void dialogAlert(boolean isShowAddress) {
		// True gives the normal open-in-maps question; false gives the street-privacy version. A
		// yes in either case starts a geo search for the formatted address.
		String alertMessage = isShowAddress ?
				getResources().getString(R.string.id_google_maps_alert_title) :
				getResources().getString(R.string.id_google_maps_street_privacy_alert);

		AlertDialog.Builder adb = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
		adb.setMessage(alertMessage);
		adb.setPositiveButton(R.string.id_yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
						"geo:0,0?q=" + Uri.encode(csAddress) + " (" + Uri.encode(csAddress + ")")));
				startActivity(intent);
				dialog.dismiss();
			}
		});

		adb.setNegativeButton(R.string.id_no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		adb.setIcon(android.R.drawable.ic_dialog_alert);
		adb.show();
	}

	@Override
	public void onGetGeoLocationFailed(String errorMessage) {

	}

	@Override
	public void onGetGeoLocation(JSONObject jsonObject) {

	}

}
