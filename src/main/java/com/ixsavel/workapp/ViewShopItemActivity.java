/*
 * Shows one shop product, picked by the "csProductID" intent extra, and lets the viewer enquire,
 * call, open the seller's website, rate, share, file the product in a folder or add it to a cart.
 * On the first resume the delivery option and type lists are read from xRefTable, then
 * getViewShopItemData posts the ID to the server on a worker thread and getItemtHandler fills
 * fields and views on the main thread. onClick ignores taps until that load has set csProductName,
 * because most actions read fields it fills. Cart saves take the same worker-thread-then-handler
 * path through SaveToCart and saveCartHandler, and both paths share one progressDialog. Folder
 * changes go through MyGroups callbacks, and MyInfo supplies the user's position used for the
 * delivery distance.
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
import android.content.res.Resources;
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
import android.view.View.OnClickListener;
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
import com.ixsavel.classes.OptionType;
import com.ixsavel.database.MessageModuleParser;
import com.ixsavel.utils.ActivityTracking;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.AppWebClient;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.utils.Logger;
import com.ixsavel.utils.MyGroups;
import com.ixsavel.utils.MyInfo;
import com.ixsavel.workapp_v2.listing.CommonViews.ShareApp;
import com.ixsavel.workapp_v2.message.classes.GroupInfo;
import com.ixsavel.workapp_v2.settings.enquiry.Enquiry;
import com.ixsavel.xRefData.xRefTable;
import com.ixsavel.xmpp.BlockUnBlockContact;
import com.ixsavel.xmpp.MyXMPP;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, map callback, MyGroups listener and MyInfo listener.
 * Nearly all product state is kept in string fields that getItemtHandler overwrites on each
 * successful load.
 */
public class ViewShopItemActivity extends FragmentActivity implements OnClickListener,OnMapReadyCallback,  MyGroups.MyGroupsListener, MyInfo.MyInfoListener{

    /**
     * These fields are filled from the "shopitemdetails" response. csProductName starts empty, and
     * onClick acts only once it is non-empty, so handlers never read these fields before the first
     * load.
     */
    String csUserID,csUserName, csProductName="",csItemPrice,csPhone,csEmail;
	String csWebsite,csAddress,csBusinessID="",csBusinessName="",csMessageThreadID="";
	View view_image,navigation;
	ImageView btn_cancel,img_share,img_add_group;
    TextView text_item_name,text_item_price,text_item_description,text_delivery_info,text_item_seller,text_Enquire,text_add_cart,text_delivery_charges, text_delivery_charges_cost;
	TextView text_address,text_call,text_website,text_delivery_availability;
    LinearLayout btn_enquire,enquire_popup,call_layout,website_layout,message_layout,layout_delivery_info,rating_layout;
    /**
     * Set to this in init and used as the Context and listener everywhere, including inside
     * anonymous callbacks.
     */
    ViewShopItemActivity myContext;
    LayoutInflater inflator;
    /**
     * Start position handed to FullScreenImage with the image list.
     */
    int nSelectedImageIndex=0;
	RelativeLayout btn_add_cart,add_group_layout;
	ProgressDialog  progressDialog;
	MessageModuleParser messageModuleParser;
	ScrollView scrollLayout;
	WebView  webView;
	/**
	 * Replaced wholesale in onGetMyGroups. GroupAdapter and the list click listener both index
	 * into it by row position, so the two must see the same list.
	 */
	ArrayList<GroupInfo>groupInfoList=new ArrayList<GroupInfo>();
	private Dialog groupDialog;
	/**
	 * csInGroup and csOwner hold "0"/"1" flags from the server. They stay null until the first
	 * load, which is why onClick's csProductName guard must come before any equalsIgnoreCase on
	 * them.
	 */
	String csInGroup,csGroupID,csOwner,csTrackingID,csCartItem;
	MyGroups  myGroups;
	ViewImage viewImage;

	/**
	 * Cleared on every getItemtHandler message and refilled with at most six images, so it always
	 * mirrors the latest response.
	 */
	ArrayList<MediaInfo> productImagesList=new ArrayList<MediaInfo>();
	String csProductID="",csJabberId="",csLatitude="",csLongitude="",csGroupName;
	/**
	 * The charge and tax strings start at "0", and the handler resets empty server values to "0",
	 * so Double.parseDouble in popupForAddToCart has a number to parse.
	 */
	String csDeliveryOption="0",csDeliveryType="";
    String csCountryWideCharges="0";
	String csInternationalCharges="0";
	String csCurrencyCode;
	String csTaxRate="0";
	String csIsPaypalEnable,csPaypalEmail;
	
	/**
	 * Both coordinates at 0 mean the user's position is not known yet. init and onGetMyData fill
	 * them.
	 */
	double userLatitude=0,userLongitude=0;
	/**
	 * Result of CommonMethods.findDistance divided by 1000, passed to checkDeliveryAvailability
	 * when the item is added to the cart.
	 */
	float distance = 0;
	boolean isSameCountry=false;
	
	/**
	 * Request codes that onActivityResult uses to tell the checkout result from the new-folder
	 * result.
	 */
	int CHECKOUT_ACTIVITY= 3;
	int ADD_GROUP_INTENT = 1001;
	MyInfo myInfo;

	xRefTable xRefTableObject=null;

	/**
	 * True makes the next onResume reload everything. It starts true for the first load, and
	 * SendMessage and the owner's edit path set it again so the page refreshes on return.
	 */
	boolean bRefresh=true;
	boolean isBlocked=false;
    boolean isAvailable=false;

	/**
	 * These lists are static, so every instance of this activity shares them.
	 * populateDeliveryOptionList and populateDeliveryTypeList replace them from xRefTable before
	 * each load.
	 */
	public static ArrayList<OptionType> deliveryOptionList= new ArrayList<OptionType>();
	public static ArrayList<OptionType> deliveryTypeList= new ArrayList<OptionType>();
	/**
	 * Chosen by updateDeliveryType during a load. popupForAddToCart reads its name, so the popup
	 * relies on a load having set it.
	 */
	public OptionType selectedDeliveryType=null;

	/**
	 * Set in navigationBarInit, which onCreate runs before the first onResume uses it.
	 */
	BottomNavigationBar bottomNavigationBar=null;

	@Override
    protected void onResume() {
		super.onResume();
		bottomNavigationBar.setRequiredSave(false);

		// bRefresh is cleared even when the network is down. A failed first attempt is therefore
		// not retried on the next resume unless something sets the flag again.
		if(bRefresh)
		{
			if(!CommonMethods.isNetworkAvailable(myContext))
				CommonMethods.showMessageBox("", getResources().getString(R.string.id_network_error), myContext);
			else
			{
				// This dialog is reused by getViewShopItemData, which only makes a new one when
				// none is showing, and getItemtHandler dismisses it.
				progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_loading), true);
				progressDialog.setCancelable(false);
				progressDialog.setCanceledOnTouchOutside(false);

				// Starts the chain option list, then type list, then getViewShopItemData. The
				// response handler needs both lists to turn delivery IDs into names.
				populateDeliveryOptionList();
			}

			bRefresh=false;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so it applies to the views inflated by
		// setContentView.
		if(CommonMethods.isBuildBelowLollipop())
			setTheme(android.R.style.Theme_Holo_Light_NoActionBar);

		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_view_shop_item);
		Logger.writeErrorLog(this, getClass().getSimpleName()+": class started");
		
	    // The launching intent must carry extras with "csProductID". getExtras() is dereferenced
	    // directly.
	    csProductID=getIntent().getExtras().getString("csProductID");
        // init must run first because it sets myContext, which navigationBarInit passes to the
        // bottom bar.
        init();
        navigationBarInit();
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed with no action, and other items go to the default
        // handling.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

	@Override
	public void onBackPressed() {
		// When this activity is the task root, back would leave the app, so the user is asked to
		// confirm. Otherwise back behaves as normal.
		if(myContext.isTaskRoot())
		{
			Log.e(AppConstants.TAG, "This is root activity");
			exitMessage();
		}
		else
			super.onBackPressed();
	}
	
	
	/**
	 * Confirmation dialog where Yes finishes the activity and No only closes the dialog.
	 */
	public void exitMessage()
	{
		try
		{
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
			// Setting Dialog Message
			alertDialog.setMessage(getResources().getString(R.string.id_confirm_exit_message));
			alertDialog.setTitle(getResources().getString(R.string.id_confirm_exit));
			alertDialog.setPositiveButton(getResources().getString(R.string.id_yes),new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
					dialog.cancel();
				}
			});
			alertDialog.setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();						
				}
			});
			// Showing Alert Message
			alertDialog.show();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}		
	}
	
	/**
	 * Binds the layout views, makes this activity the click listener for all tappable controls,
	 * and creates the image viewer, group and location helpers. onCreate calls it before any data
	 * is loaded.
	 */
	public void init()
	{		  
		myContext=this;
		inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		messageModuleParser=new MessageModuleParser(myContext);
				
	    view_image=findViewById(R.id.view_image);
	    btn_cancel=(ImageView)findViewById(R.id.btnCancel);
	    img_add_group=(ImageView)findViewById(R.id.img_add_group);
	    img_share=(ImageView)findViewById(R.id.img_share);
        text_item_name=(TextView)findViewById(R.id.text_item_name);
		text_item_price=(TextView)findViewById(R.id.text_item_price);
        text_item_seller=(TextView)findViewById(R.id.text_item_seller);
		text_address=(TextView)findViewById(R.id.text_address);
		text_item_description=(TextView)findViewById(R.id.text_item_description);
		text_delivery_info=(TextView)findViewById(R.id.text_delivery_info);
		text_call=(TextView)findViewById(R.id.text_call);
		text_website=(TextView)findViewById(R.id.text_website);
		text_Enquire=(TextView)findViewById(R.id.text_Enquire);
		text_add_cart=(TextView)findViewById(R.id.text_add_cart);

		text_delivery_availability=(TextView)findViewById(R.id.text_delivery_availability);
		text_delivery_charges=(TextView)findViewById(R.id.text_delivery_charges);
		text_delivery_charges_cost=(TextView)findViewById(R.id.text_delivery_charges_cost);

		btn_enquire=(LinearLayout)findViewById(R.id.btn_enquire);	
		enquire_popup=(LinearLayout)findViewById(R.id.enquire_popup);
		message_layout=(LinearLayout)findViewById(R.id.message_layout);
		call_layout=(LinearLayout)findViewById(R.id.call_layout);
		website_layout=(LinearLayout)findViewById(R.id.website_layout);
		rating_layout=(LinearLayout)findViewById(R.id.rating_layout);
		layout_delivery_info=(LinearLayout)findViewById(R.id.layout_delivery_info);

		add_group_layout=(RelativeLayout)findViewById(R.id.add_group_layout);
		btn_add_cart=(RelativeLayout)findViewById(R.id.btn_add_cart);
		scrollLayout=(ScrollView)findViewById(R.id.scrollLayout);
		webView=(WebView)findViewById(R.id.webView);

		btn_cancel.setOnClickListener(myContext);
		img_add_group.setOnClickListener(myContext);
		img_share.setOnClickListener(myContext);
		btn_enquire.setOnClickListener(myContext);
		rating_layout.setOnClickListener(myContext);
		btn_add_cart.setOnClickListener(myContext);
		message_layout.setOnClickListener(myContext);		
		call_layout.setOnClickListener(myContext);		
		website_layout.setOnClickListener(myContext);
	
      
	   // ViewImage draws the product images inside view_image. On tablets it switches to its plain
	   // background and normal display mode.
	   viewImage=new ViewImage(myContext,view_image);

		if(getResources().getBoolean(R.bool.isTablet))
		{
			viewImage.setBackgroundColor();
			viewImage.isShowNormal=true;
		}



	   myGroups= new MyGroups(myContext);
	   myGroups.setListener(this);	
	   
	   // No cached position, so MyInfo is asked for the user's data and onGetMyData fills the
	   // coordinates later. Otherwise the cached AppConstants values are used at once.
	   if(AppConstants.latitude==0 && AppConstants.longitude==0)
		{
		   myInfo=new MyInfo(myContext);
		   myInfo.setListener(myContext);
		   myInfo.getMyInfo();			
		}					
		else
		{
			userLatitude=AppConstants.latitude;
			userLongitude=AppConstants.longitude;
		}
		
		// The WebView shows the seller's website in place of the scroll layout. AppWebClient
		// handles its page loads, and JavaScript is enabled for those pages.
		webView.setWebViewClient(new AppWebClient());
		webView.getSettings().setJavaScriptEnabled(true);

		xRefTableObject=new xRefTable(myContext);
		// The listener ignores the data. The delivery lists are read through xRefTable's static
		// methods, not through this instance.
		xRefTableObject.setListener(new xRefTable.xRefTableListener() {
			@Override
			public void onGetXRefData(JSONObject jsonObject) {

			}
		});

	}
	
	/**
	 * Binds the shared bottom navigation bar to this screen, tags its events with
	 * "VIEW_SHOP_ITEMS" and highlights the search button.
	 */
	public void navigationBarInit() {
		navigation = findViewById(R.id.navigation);

		bottomNavigationBar=BottomNavigationBar.get(getApplication());
		bottomNavigationBar.navigationBarInit(myContext,navigation);
		bottomNavigationBar.setEventName("VIEW_SHOP_ITEMS");
		bottomNavigationBar.selectButton(BottomNavigationBar.BottomBarOptions.eSearch);
		bottomNavigationBar.setRequiredSave(false);
	}
	
	@Override
	public void onClick(View v) {	
	
		// The product name is non-empty only after a successful load, so until then every tap is
		// ignored. This keeps the switch away from null flags such as csOwner.
		if(csProductName!=null && csProductName.length()>0)
		{
			switch (v.getId()) {
	
			case R.id.btnCancel:
				CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_SHOP_ITEMS","Header_Tab_Bar","Close");
				// Close first leaves the website view and returns to the product. Only a second
				// close finishes the activity.
				if(webView.getVisibility()==View.VISIBLE)
				{
					webView.setVisibility(View.GONE);
					scrollLayout.setVisibility(View.VISIBLE);					
				}
				else
					finish();
			
				break;
				
			case R.id.img_fullscreen:		
				CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_SHOP_ITEMS","Larger_Image","Click_To_View");
				// Opens the full-screen viewer only when the load produced at least one image,
				// starting at nSelectedImageIndex.
				if(productImagesList.size()>0)
				{					
					Intent intent=new Intent(myContext,FullScreenImage.class);
					intent.putExtra("imageIndex",nSelectedImageIndex );
					intent.putExtra("mediaInfoList",productImagesList );
					intent.putExtra("Title", text_item_name.getText().toString());
					intent.putExtra("isViewOnly", true);
					startActivity(intent);	
				}				
				break;
				
			case R.id.img_add_group:			         

				// Non-empty public and private keys on the app contact serve as the signed-in
				// test. Without them the tap opens login.
				if(AppConstants.appContact.csPublicKey.length()>0 && AppConstants.appContact.csPrivateKey.length()>0)
				{					
					// For the owner this button opens the product editor. For others, csInGroup
					// "0" starts adding to a folder and any other value asks to remove the product
					// from csGroupID.
					if(csOwner.equalsIgnoreCase("1"))
					{
						Intent intent = new Intent(myContext, AddProductActivity.class);  
						intent.putExtra("csProductID", csProductID);  
						intent.putExtra("csProductName",csProductName);
						intent.putExtra("csBusinessID",csBusinessID);
						intent.putExtra("csBusinessName",csBusinessName);
						intent.putExtra("isFromView",true);  
						startActivity(intent); 
					}
					else if(csInGroup.equalsIgnoreCase("0"))
					{
					    // isAvailable is false when the server status is "0" or "2", and these
					    // actions then do nothing.
					    if(!isAvailable)
					        return;

						CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_SHOP_ITEMS","Group_Function", "Used");
						// Asks MyGroups for the user's product folders. The answer arrives in
						// onGetMyGroups, which shows the folder picker.
						myGroups.getFilteredGroupList(AppConstants.appContact.csUserID, AppConstants.PRODUCT, "notingroups");							
					}
					else
					{
						if(!CommonMethods.isNetworkAvailable(myContext))
                            CommonMethods.showMessageBox("", getResources().getString(R.string.id_network_error), myContext);
                        else
                        {
                            CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_SHOP_ITEMS","Group_Function", "Used");
                            UnGroupEntityMessage(csGroupID,csProductID,AppConstants.PRODUCT);
                        }
					}				
				}
				else
					CommonMethods.openLoginActivity(myContext);
				
				break;	
				
			case R.id.img_share:		
				if(!isAvailable)
					return;

				CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_SHOP_ITEMS","Result","Shared");
				// The owner flag is passed on so the share can treat the owner's own product
				// differently.
				boolean isOwner=csOwner.equalsIgnoreCase("1");
                ShareApp.shareViewedProduct(myContext,csProductName,csProductID,isOwner);
		
				break;
				
			case R.id.btn_enquire:		
				
				if(AppConstants.appContact.csPublicKey.length()>0 && AppConstants.appContact.csPrivateKey.length()>0)
				{
					// A non-owner toggles the popup holding call, website and message actions. The
					// owner gets the editor instead, with bRefresh set so returning reloads the
					// edited product.
					if(csOwner.equalsIgnoreCase("0"))
					{
						if(enquire_popup.getVisibility()==View.VISIBLE)					
							enquire_popup.setVisibility(View.GONE);					
						else					
							enquire_popup.setVisibility(View.VISIBLE);										
					}
					else
					{
						bRefresh=true;
						Intent intent = new Intent(myContext, AddProductActivity.class);  
						intent.putExtra("csProductID", csProductID);  
						intent.putExtra("csProductName",csProductName );
						intent.putExtra("csBusinessID", csBusinessID);
						intent.putExtra("csBusinessName", csBusinessName);
						intent.putExtra("isFromView", true);  
						startActivity(intent); 
					}						
				}
				else	
				{
					CommonMethods.openLoginActivity(myContext);
					break;
				}								
				break;
				
			case R.id.btn_add_cart:
                if(!isAvailable)
                    return;

				// For the owner the cart button is hidden after a load, and a tap does nothing
				// here.
				if(csOwner.equalsIgnoreCase("0"))
				{	
					if(AppConstants.appContact.csPublicKey.length()>0 && AppConstants.appContact.csPrivateKey.length()>0)
					{
						CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_AN_EVENT","Buy_The_Product","Adding_To_Cart");
						
						// An empty string means the product can be delivered to this user, judged
						// from country, the delivery option and the distance in km. Any other text
						// is the reason it cannot.
						String csChkDeliveryMsg=CommonMethods.checkDeliveryAvailability( myContext, csProductName, isSameCountry, csDeliveryOption, distance);
						
						// If delivery is not possible the message box offers to contact the
						// seller. Otherwise the quantity popup opens.
						if(csChkDeliveryMsg.length()>0)
							showFailedAddCartMessageBox(csChkDeliveryMsg);
						else
							popupForAddToCart();												
					}
					else
						CommonMethods.showRegisterDialog(myContext);
				}						
							
				break;	
				
			case R.id.message_layout:			

				if(AppConstants.appContact.csPublicKey.length()>0 && AppConstants.appContact.csPrivateKey.length()>0)
				{
					// A blocked seller must be unblocked first. UnBlockMessage goes on to
					// SendMessage once the unblock succeeds.
					if(isBlocked)
						UnBlockMessage();
					else
						SendMessage();
				}
				else	
				{
					CommonMethods.openLoginActivity(myContext);
					break;
				}					
							
				break;
				
			case R.id.call_layout:
				
				CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_SHOP_ITEMS","Call","Enquired");
				
			    	// CallOnPhone may only request the permission. The call itself then continues
			    	// in onRequestPermissionsResult.
			    	try {
						CallOnPhone();						
					} catch (Exception e) {
						e.printStackTrace();
					}
					
			    
				// The enquiry popup is closed whether or not the call went ahead.
				enquire_popup.setVisibility(View.GONE);
				break;		
				
			case R.id.website_layout:
				
				// An empty website makes the tap do nothing. The handler greys the label in that
				// case. formattedUrl's result is stored back, so a later tap reuses the formatted
				// address.
				if(csWebsite.length()>0)
				{
					csWebsite= CommonMethods.formattedUrl(csWebsite);
					CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_SHOP_ITEMS","Website","Enquired");
					Log.d("WebsiteCheck", "onClick: ViewShopItemActivity" + csWebsite);
					webView.loadUrl(csWebsite);					
					webView.setVisibility(View.VISIBLE);
					scrollLayout.setVisibility(View.GONE);
					enquire_popup.setVisibility(View.GONE);
				}
				
				break;

			case R.id.rating_layout:

                // Opens the ratings screen for this product, keyed by csProductID and the PRODUCT
                // type.
                if(!isAvailable)
                    return;

					CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_SHOP_ITEMS","RATINGS","Enquired");
					Intent intent = new Intent(myContext, ViewRatingActivity.class);
					intent.putExtra("csID", csProductID);
					intent.putExtra("csType",AppConstants.PRODUCT);
					startActivity(intent);
					enquire_popup.setVisibility(View.GONE);
					break;
			}		
		
		}
		
	}
	
	/**
	 * Called by MyGroups with the user's folders. A row with ID "-1" is appended as the "new
	 * folder" choice, so the picker always has at least that row.
	 */
	@Override
	public void onGetMyGroups(ArrayList<GroupInfo> groupInfoList) {
		this.groupInfoList=groupInfoList;
		
		GroupInfo myGroupInfo=new GroupInfo("-1",getResources().getString(R.string.id_new_folder_with_plus),"","",null,AppConstants.GENERAL_GROUP);

		this.groupInfoList.add(myGroupInfo);
		
		if(this.groupInfoList.size()>0)		
			showAddGroupView();
		
	}
	
	@Override
	public void onUpdateMyGroup(boolean isBookmark) {

		// true leads to the saved-in-folder confirmation, whose OK reloads. false reloads at once
		// so the folder flag and icon match the server.
		if(isBookmark)
			AddBookmarkMessage();
		else
			getViewShopItemData();
	}

	@Override
	public void onGetMyGroupsFailed(String errorCode, String errorReason) {

		// Shows the error code and reason from MyGroups on two lines.
		CommonMethods.showMessageBox("", getString(R.string.id_error_code)+" "+errorCode+"\n"+getResources().getString(R.string.id_error_reason)+" "+errorReason, myContext);
		
	}
		
		
	/**
	 * Expects csLatitude and csLongitude to already hold numbers from a load, and centres the map
	 * there at zoom level 10.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {
		
		double latitude=Double.parseDouble(csLatitude);
		double longitude=Double.parseDouble(csLongitude);		
	   
		googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 10));
		
	}


	@Override
	public void onFail(boolean isDismiss)
	{
		// MyInfo decides through isDismiss whether the loading dialog should be closed.
		if(isDismiss)
		{
			if(progressDialog!=null && progressDialog.isShowing())
				progressDialog.dismiss();
		}
	}

	/**
	 * Receives the user's own data from MyInfo. This can arrive before or after the product load,
	 * so the distance is computed here only when the product coordinates are already known.
	 */
	@Override
	public void onGetMyData(JSONObject jsonObject)
	{

		try
		{
			// These locals shadow the product coordinate fields, which is why the fields below are
			// read through this.
			String csLatitude=jsonObject.getString("Userlatitude");
			String csLongitude=jsonObject.getString("Userlongitude");					

			userLatitude=Double.parseDouble(csLatitude);
			userLongitude=Double.parseDouble(csLongitude);

			if(this.csLatitude!=null && this.csLatitude.length()>0)
			{
				distance = CommonMethods.findDistance(userLatitude, userLongitude,Double.parseDouble(this.csLatitude),Double.parseDouble(this.csLongitude));
				// Example: findDistance giving 2500 makes distance 2.5.
				distance=distance/1000;
				Logger.errorLog("Distance = "+distance);
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Opens a chat with the seller about this product. bRefresh is set so returning from the chat
	 * reloads the page.
	 */
	public void SendMessage()
	{				
		bRefresh=true;

		CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_SHOP_ITEMS","Message","Enquired");
		
		AppContact appContact = null;

		appContact = new AppContact(csUserID, "", csUserName, "", AppContact.ContactOptions.eContact);
		// The seller's XMPP address is built from csJabberId, which the load sets to
		// "userid@domain".
		appContact.csEJabberedId=MyXMPP.createEntityBareJID(csJabberId);

		
		ArrayList<AppContact> appContacts = new ArrayList<AppContact>();
		appContacts.add(appContact);

		// A user without a registered phone number is sent to register it first, with the seller
		// contact passed along.
		if(AppConstants.appContact.contactInfo.csPhoneNumber.length()<=0)
		{		
			Intent intent=new Intent(myContext, RegisterMobileActivity.class);
			intent.putExtra("appContacts",appContacts);
			startActivity(intent);
		}
		else
		{			
			String typeName=getResources().getString(R.string.id_product);			
			// The prefilled enquiry text is formatted from the user's first name, the product name
			// and the localised word for product.
			String message = String.format(getResources().getString(R.string.id_enquire_message_detail_text), AppConstants.appContact.csFirstName,csProductName,typeName);
			// An existing local conversation continues in ViewMessagesActivity. Otherwise
			// NewMessageActivity starts one marked as an enquiry. The load clears
			// csMessageThreadID when the chat is not in the local database.
			if(csMessageThreadID!=null && csMessageThreadID.length()>0)
			{
				Intent intent = new Intent(myContext, ViewMessagesActivity.class);
				intent.putExtra("message", message);
				intent.putExtra("chat_id", csMessageThreadID);
				intent.putExtra("type", AppConstants.PRODUCT);
				intent.putExtra("id", csProductID);
				intent.putExtra("csTrackingID", csTrackingID);
				startActivity(intent);
			}
			else
			{
				Intent intent = new Intent(myContext, NewMessageActivity.class);
				intent.putExtra("message", message);
				intent.putExtra("appContacts", appContacts);
				intent.putExtra("type", AppConstants.PRODUCT);
				intent.putExtra("id", csProductID);
				intent.putExtra("csTrackingID", csTrackingID); 
				intent.putExtra("isEnquire", true);
				startActivity(intent);
			}							 
		}
		
		enquire_popup.setVisibility(View.GONE);
	    
	}

	public void populateDeliveryOptionList()
	{
		// Goes on only when xRefTable reports the cached option list as updated. Otherwise the
		// chain toward getViewShopItemData stops here.
		if(xRefTable.isDeliveryOptionUpdated(myContext))
		{
			deliveryOptionList = xRefTable.getDeliveryOptionList(myContext);
			populateDeliveryTypeList();
		}
	}

	public void populateDeliveryTypeList()
	{
		if(xRefTable.isDeliveryTypeUpdated(myContext))
		{
			deliveryTypeList = xRefTable.getDeliveryTypeList(myContext);

			// The product load starts only after both lookup lists are in place, and only when
			// there is a product ID.
			if(csProductID!=null && csProductID.length()>0)
				getViewShopItemData();
		}
	}

	/**
	 * Sets selectedDeliveryType from the type ID. An empty ID takes the first entry, so the list
	 * must not be empty. An ID with no match leaves the previous selection in place.
	 */
	public void updateDeliveryType(String deliveryID)
	{
		if (deliveryID.length()<=0)
		{
			selectedDeliveryType=deliveryTypeList.get(0);
			return;
		}

		for (int i = 0; i < deliveryTypeList.size(); i++)
		{
			OptionType deliveryType = deliveryTypeList.get(i);

			if (deliveryType.csOptionID.equalsIgnoreCase(deliveryID))
			{
				selectedDeliveryType=deliveryType;
				break;
			}
		}
	}
	
	/**
	 * Builds the folder picker from groupInfoList. On tablets the dialog gets a fixed size
	 * converted from dp, and on phones it keeps the default size.
	 */
	public void showAddGroupView()
	{
	    LayoutInflater inflater = (LayoutInflater) myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View view=inflater.inflate(R.layout.add_group_popup, null);
	    TextView popup_title = (TextView) view.findViewById(R.id.popup_title);
	    ListView group_list = (ListView) view.findViewById(R.id.group_list);
	    ImageView btn_popup_cancel=(ImageView) view.findViewById(R.id.btn_popup_cancel);
	    
	    popup_title.setText(getResources().getString(R.string.id_add_to_folder));
	    
	    GroupAdapter adapter=new GroupAdapter(myContext, groupInfoList);
	    group_list.setAdapter(adapter);
	    adapter.setNotifyOnChange(true);
	    
	    groupDialog = new Dialog(myContext);
	    groupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    groupDialog.setContentView(view);
	    groupDialog.show();
	    groupDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	    
	    if(getResources().getBoolean(R.bool.isTablet))
	    {	    	            	         
            int width=CommonMethods.dpToPx(AppConstants.GROUP_POPUP_WIDTH_TABLET,myContext);
            int height= CommonMethods.dpToPx(AppConstants.GROUP_POPUP_HEIGHT_TABLET,myContext);
            groupDialog.getWindow().setLayout(width,height);
            	    	
	    }

	    
	    btn_popup_cancel.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View arg0) {
				groupDialog.dismiss();		
			}
		});
	    		
		group_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View clickedView, int position, long arg3) {
																				
				// The dialog is closed before acting so it is gone whether the choice updates a
				// folder or opens another screen.
				groupDialog.dismiss();
								
				GroupInfo groupInfo=groupInfoList.get(position);
												
				// A real folder stores its name for AddBookmarkMessage and adds the product
				// through MyGroups. The "-1" row opens AddGroup for a result, and onActivityResult
				// reloads when a folder was created.
				if(!groupInfo.csGroupID.equalsIgnoreCase("-1"))
				{
					csGroupName=groupInfo.csGroupName;
					myGroups.UpdateGroupEntity(groupInfo.csGroupID,csProductID,AppConstants.PRODUCT,true,true);
				}	
				else
				{
					Intent intent=new Intent(myContext, AddGroup.class);
					intent.putExtra("isFromMessage", false);
					intent.putExtra("csItemId",csProductID);
					intent.putExtra("csItemName",csProductName );
					intent.putExtra("csItemType",AppConstants.PRODUCT);
					startActivityForResult(intent, ADD_GROUP_INTENT);
				}
					
							
			}
		
		});	    	    	   
	}
	/**
	 * Asks before taking the product out of its folder. Yes passes the IDs to MyGroups with false
	 * in the fourth argument, while the add path passes true. The result comes back through
	 * onUpdateMyGroup.
	 */
	public void UnGroupEntityMessage(final String csGroupID,final String csEntityID,final String csEntityType) {
		   
	    try
	    {
	      AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
	      
	      alertDialog.setMessage(String.format(getResources().getString(R.string.id_do_you_want_to_delete_from_group), csProductName,getResources().getString(R.string.id_folder)));
	      alertDialog.setTitle(getResources().getString(R.string.id_do_you_want_to_delete));
	      	     	      
	      alertDialog.setPositiveButton(getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener() {
	 
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	        	myGroups.UpdateGroupEntity(csGroupID,csEntityID,csEntityType,false,true);
	        	dialog.cancel();	
	        }
	    });
	      
	      alertDialog.setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {
	      
	        public void onClick(DialogInterface dialog, int which) 
	        {        	
	        	dialog.cancel();

	        }
	    });
	      
	      alertDialog.show();
	      	    	      
	    }
	    catch(Exception e)
	    {
	      e.printStackTrace();
	    }		   
	  }
	
	
	/**
	 * Loads the product from the server on a worker thread. The result reaches getItemtHandler as
	 * what 1 with the parsed JSON, -1 for a non-200 status, or 0 with a message for any exception.
	 */
	public void getViewShopItemData()
	{
		// onResume may already show the dialog, so a second one is created only when none is
		// showing.
		if(progressDialog==null || !progressDialog.isShowing())
		{
			progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.id_loading), true);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				HttpAppRequest httpRequest = new HttpAppRequest(myContext);
				
				try {
							JSONObject jsonObjectParam = new JSONObject();
							JSONObject jsonObjectData=new JSONObject();
						     JSONObject jsonObject = new JSONObject();

							// Request body shape is {"data":{"id":productID},"lang":code}, sent to
							// the base URL plus "/vsi".
							jsonObjectData.put("id",csProductID);							
						    jsonObjectParam.put("data",jsonObjectData);
						    jsonObjectParam.put("lang",CommonMethods.getLangCode());

						    Log.e(AppConstants.TAG, "View Shop Item Param = "+jsonObjectParam.toString());

					String url=WorkAppApplication.RELEASE_MODE.getBaseURL()+"/vsi";
					AppResponse appResponse=httpRequest.putJSONData(url,jsonObjectParam.toString(),true);

					if(appResponse.getStatusCode()==HttpURLConnection.HTTP_OK)
					{
						// Reads the whole response body line by line, adding a line separator
						// after each line, then parses it as one JSON object.
						BufferedReader reader = new BufferedReader(new InputStreamReader(appResponse.getContent()));
						String line = "";
						StringBuffer responseBuffer = new StringBuffer("");
						String NEW_LINE=System.getProperty("line.separator");
						try {
							while ((line = reader.readLine()) != null) {
								responseBuffer.append(line+NEW_LINE);
							}
						} finally {
							reader.close();
						}

						Log.e(AppConstants.TAG, responseBuffer.toString());

						jsonObject=new JSONObject(responseBuffer.toString());
						
						getItemtHandler.obtainMessage(1,jsonObject).sendToTarget();		
						
					}
					else
						getItemtHandler.sendEmptyMessage(-1);
				} 
				catch (Exception e)
				{
					e.printStackTrace();
					// The resource lookup runs on the worker thread. Only the ready string is
					// handed to the handler.
					String errorMessage = getResources().getString(R.string.id_network_response_failure);					
					getItemtHandler.obtainMessage(0,errorMessage).sendToTarget();
				}
			}
		});
		
		thread.start();
	}
	
	/**
	 * The Handler is created while the activity is constructed on the main thread, so
	 * handleMessage runs on the main thread and may touch views.
	 */
	Handler getItemtHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {

            // Every outcome dismisses the dialog and clears the image list, including what -1,
            // which shows nothing else.
            progressDialog.dismiss();
            productImagesList.clear();
			
			if(msg.what==1)
			{			    
				try {
					
					JSONObject jsonObject=(JSONObject)msg.obj ;		
								
					if(jsonObject.has("shopitemdetails"))
					{
						JSONArray jsonArray=jsonObject.getJSONArray("shopitemdetails");
						// Only the first element of "shopitemdetails" is used.
						jsonObject = jsonArray.getJSONObject(0);	
						
						csUserID=jsonObject.getString("userid");
						csUserName=jsonObject.getString("username");
						csBusinessID=jsonObject.getString("businessid");
						csBusinessName=jsonObject.getString("business_name");
						csProductName=jsonObject.getString("name");

						String csDescription=jsonObject.getString("description");
						String csDelivery=jsonObject.getString("shipping");
						
						csItemPrice=jsonObject.getString("price");						
						csPhone=jsonObject.getString("phone");
						csEmail=jsonObject.getString("email");
						csWebsite=jsonObject.getString("website");
						csAddress=jsonObject.getString("area");
						// Area, city and country are joined with ", ". Example: empty area, city
						// "Pune", country "India" gives "Pune, India".
						csAddress=(csAddress!=null && csAddress.length()>0)?csAddress+", "+jsonObject.getString("city"):jsonObject.getString("city");
						csAddress=(csAddress!=null && csAddress.length()>0)?csAddress+", "+jsonObject.getString("countryname"):jsonObject.getString("countryname");
						csLatitude=jsonObject.getString("latitude");
						csLongitude=jsonObject.getString("longitude");
						
						csInGroup=jsonObject.getString("in_groups");
						csGroupID=jsonObject.getString("group_id");
						csOwner=jsonObject.getString("owner");
												
						csIsPaypalEnable=jsonObject.getString("paypalenable");
						csPaypalEmail=jsonObject.getString("paypalemail");
						
						// Only the number of cart entries is kept, as a string. saveCartHandler
						// increases it after each successful save.
						csCartItem=String.valueOf(jsonObject.getJSONArray("cart_items").length());

						csTrackingID=jsonObject.getString("ActivityTrackingId");
						
						csDeliveryOption=jsonObject.getString("DeliveryChargeOptionInd");
						csDeliveryType=jsonObject.getString("DeliveryChargeTypeId");
						csCountryWideCharges=jsonObject.getString("CountryWideDeliveryChargeAmt");
						csInternationalCharges=jsonObject.getString("InternationalDeliveryChargeAmt");
						csCurrencyCode=jsonObject.getString("CurrencyCode");
						csTaxRate=jsonObject.getString("TaxRatePerc");
						csMessageThreadID=jsonObject.getString("MessageThreadId");

						String csProductStatus=jsonObject.getString("status");
                        // Status "0" or "2" makes the product unavailable and turns off share,
                        // rating, add-to-cart and folder-add. Any other status counts as
                        // available.
                        isAvailable=!(csProductStatus.equalsIgnoreCase("0") || csProductStatus.equalsIgnoreCase("2"));

						String csGlobalMsg=jsonObject.getString("isSameCountry");						
						// isSameCountry is only ever set to true here, so it keeps true across
						// reloads once set.
						if(csGlobalMsg!=null && csGlobalMsg.equalsIgnoreCase("1"))
							isSameCountry = true;
						
						JSONArray imagesJsonArray = jsonObject.getJSONArray("images");
					
						csJabberId= csUserID+ "@"+ WorkAppApplication.RELEASE_MODE.getXMPPDomainURL();	
						
						// The blocked state and chat thread are looked up locally by the seller's
						// address. The local chat ID replaces the server's MessageThreadId, and it
						// is cleared when that conversation is not stored, so SendMessage starts a
						// new chat.
						isBlocked=MyXMPP.isUserBlocked(csJabberId);
						csMessageThreadID=MyXMPP.getSingleChatId(csJabberId);
                        if(!messageModuleParser.isConversationInDB(csMessageThreadID))
                            csMessageThreadID="";

						text_item_name.setText(csProductName);
						text_address.setText(csAddress);
						text_item_seller.setText(getResources().getString(R.string.id_by)+" "+csBusinessName);						
						// Price shown with two decimals and the currency code. Example: "12.5"
						// with "USD" gives "12.50 USD". A non-numeric price raises
						// NumberFormatException, caught below.
						text_item_price.setText(String.format("%.2f",Double.parseDouble(csItemPrice))+" "+csCurrencyCode);
						text_item_description.setText(csDescription);
						text_delivery_info.setText(csDelivery);

						if(csCountryWideCharges.length()<=0)
							csCountryWideCharges="0";

						if(csInternationalCharges.length()<=0)
							csInternationalCharges="0";

                        if(csDeliveryOption==null)
                            csDeliveryOption="";

                        if(csDeliveryType==null)
                            csDeliveryType="";

						// This must run before any add-to-cart popup, which reads
						// selectedDeliveryType's name.
						updateDeliveryType(csDeliveryType);
						
						// NA or an empty option hides the delivery section. The texts below are
						// still filled.
						if(csDeliveryOption.equalsIgnoreCase(AppConstants.NA))
							layout_delivery_info.setVisibility(View.GONE);
						else if(csDeliveryOption.length()<=0)
							layout_delivery_info.setVisibility(View.GONE);

						// Free or pickup-only delivery shows only the option name, with no charge
						// lines.
						if(csDeliveryOption.equalsIgnoreCase(AppConstants.FREE) || csDeliveryOption.equalsIgnoreCase(AppConstants.PICKUP_ONLY))
						{
							text_delivery_availability.setText(getResources().getString(R.string.id_delivery_availability)+  ": "+getDeliveryOptionName(csDeliveryOption));
							text_delivery_charges.setVisibility(View.GONE);
							text_delivery_charges_cost.setVisibility(View.GONE);
						}
						else
						{
							text_delivery_availability.setText(getResources().getString(R.string.id_delivery_availability)+  ": "+getDeliveryOptionName(csDeliveryOption));

							String deliveryCharges="";
							// Country-wide and international charges are joined with three spaces.
							// Example: both kinds, "5" and "20" in EUR gives "<country-wide name>
							// 5.00 EUR   <international name>  20.00 EUR".
							if(csDeliveryOption.equalsIgnoreCase(AppConstants.COUNTRY_WIDE) || csDeliveryOption.equalsIgnoreCase(AppConstants.COUNTRY_WIDE_INTERNATIONAL))
							{
								deliveryCharges=getDeliveryOptionName(AppConstants.COUNTRY_WIDE)+"  "+ String.format("%.2f",Double.parseDouble(csCountryWideCharges))+" "+csCurrencyCode;
							}

							if(csDeliveryOption.equalsIgnoreCase(AppConstants.INTERNATIONAL) || csDeliveryOption.equalsIgnoreCase(AppConstants.COUNTRY_WIDE_INTERNATIONAL))
							{
                                if(deliveryCharges.length()>0)
                                    deliveryCharges=deliveryCharges+"   ";

								deliveryCharges=deliveryCharges+getDeliveryOptionName(AppConstants.INTERNATIONAL)+"  "+ String.format("%.2f",Double.parseDouble(csInternationalCharges))+" "+csCurrencyCode;

							}

							// An option that is neither free, pickup nor a charged kind shows a
							// zero charge, such as "0.00 EUR".
							if(deliveryCharges.length()<=0)
								deliveryCharges="0.00" + " "+csCurrencyCode;


							text_delivery_charges.setText(getDeliveryTypeName(csDeliveryType)+":");
							text_delivery_charges_cost.setText(deliveryCharges);
						}
						
						// A missing website or phone only greys the label. The taps are checked
						// again in onClick and callOnMobile.
						if(csWebsite==null || csWebsite.length()<=0)
							text_website.setTextColor(CommonMethods.getAppColor(R.color.text_gray_color,myContext));
							
						if(csPhone==null ||	csPhone.length()<=0)
							text_call.setTextColor(CommonMethods.getAppColor(R.color.text_gray_color,myContext));
						
						// The owner sees Edit on the enquire button, no cart button, and an edit
						// icon on the folder button. Others get a folder icon chosen by csInGroup,
						// "1" and "0" each with their own drawable.
						if(csOwner.equalsIgnoreCase("1"))
						{
							text_Enquire.setText(getResources().getString(R.string.id_edit));
							btn_add_cart.setVisibility(View.GONE);
						    text_add_cart.setTextColor(CommonMethods.getAppColor(R.color.text_gray_color,myContext));
						    img_add_group.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.my_home_edit, myContext));
						}	
						else
						{
						    if(csInGroup.equalsIgnoreCase("1"))
                                img_add_group.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.view_add_group,myContext));
							else if(csInGroup.equalsIgnoreCase("0"))
                                img_add_group.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.ungroup_icon,myContext));
						}
							
																
						// At most six images are read. Entries without a full-size image are
						// skipped. The order is the "order" value when present, else position plus
						// one, and the list is sorted before it reaches the viewer.
						for(int i=0;i<imagesJsonArray.length() && i<6;i++)
						{
							JSONObject tempJsonObject = imagesJsonArray.getJSONObject(i);	
							
							String Mid = tempJsonObject.getString("id");
							String Mtitle = tempJsonObject.getString("title");
							String MthumbnailImage = tempJsonObject.getString("image_thumb");
							String MpreviewImage = tempJsonObject.getString("image_medium");
							String MlargeImage = tempJsonObject.getString("image_full");
							String McoverImage = tempJsonObject.getString("coverimage");

							if(MlargeImage!=null && MlargeImage.length()>0)
							{
								int nOrder=i+1;
								
								if(tempJsonObject.has("order"))
									nOrder=tempJsonObject.getInt("order");
								
								MediaInfo imageInfo=new MediaInfo(nOrder, McoverImage, MthumbnailImage, MpreviewImage, MlargeImage);
								productImagesList.add(imageInfo);								
							}
						}	
						
						if(productImagesList.size()>0)
						{
							CommonMethods.sortImageInfoList(productImagesList);
							viewImage.initImageList(productImagesList,csProductName);
						}

						// Zero for both user coordinates means the user position isn't known yet.
						// onGetMyData computes the distance when it arrives later, so both arrival
						// orders end with distance set, unless the product has no latitude (a shop without a place).
						if(userLatitude!=0 && userLongitude!=0 && csLatitude.length()>0)
						{
							distance = CommonMethods.findDistance(userLatitude, userLongitude,Double.parseDouble(csLatitude),Double.parseDouble(csLongitude));
							distance=distance/1000;
							Logger.errorLog("Distance = "+distance);
						}					
					}
					else if(jsonObject.has("code"))
					{
						String csCode=jsonObject.getString("code");
						String csError=jsonObject.getString("Error");
						showMessageBox("", csError, myContext);					
					}
					
				} 
				catch (JSONException | NumberFormatException e) {
					CommonMethods.showMessageBox("", e.getMessage(), myContext);					
				}
			}
			else if(msg.what==0)
			{
				String errorMessage=(String)msg.obj;
				CommonMethods.showMessageBox("", errorMessage, myContext);
			}
			        	
        }
    };

	/**
	 * Alert whose OK finishes the activity. It is used when the server returns an error for the
	 * product, so the user leaves a page that could not load.
	 */
	public void showMessageBox(String csTitle,String csMessage,Context context)
	{
	    new AlertDialog.Builder(new ContextThemeWrapper(context, android.R.style.Theme_DeviceDefault_Light_Dialog))
	    .setTitle(csTitle)	    	
	    .setMessage(csMessage)
	    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() 
	    {

	           @Override
	           public void onClick(DialogInterface dialog, int which) 
	           {
	           	 finish();
	           }
	    })	    
	    .setIcon(android.R.drawable.ic_dialog_alert)
	    .show();	 
	}

	/**
	 * "0" or an empty ID gives the first option's name. An ID with no match gives an empty string.
	 * Example: "3" finds the entry whose csOptionID is "3".
	 */
	public String getDeliveryOptionName(String optionID)
	{
		String optionName="";

		if (optionID.equalsIgnoreCase("0") || optionID.length()<=0)
			return deliveryOptionList.get(0).csOptionName;

		for (int i = 0; i < deliveryOptionList.size(); i++)
		{
			OptionType deliveryOption = deliveryOptionList.get(i);

			if (deliveryOption.csOptionID.equalsIgnoreCase(optionID))
			{
				optionName = deliveryOption.csOptionName;
				break;
			}
		}

		return optionName;
	}

	/**
	 * An empty ID gives the first type's name. An ID with no match gives an empty string, which
	 * the handler then shows followed by ":".
	 */
	public String getDeliveryTypeName(String typeID)
	{
		String typeName="";


		if (typeID.length()<=0)
		{
			typeName=deliveryTypeList.get(0).csOptionName;
			return typeName;
		}

		for (int i = 0; i < deliveryTypeList.size(); i++)
		{
			OptionType deliveryType = deliveryTypeList.get(i);

			if (deliveryType.csOptionID.equalsIgnoreCase(typeID))
			{
				typeName = deliveryType.csOptionName;
				break;
			}
		}

		return typeName;
	}

    /**
     * Quantity popup before saving to the cart. The delivery charge is the country-wide amount for
     * buyers in the same country and the international amount for others, and it counts once per
     * order, not per unit.
     */
    public void popupForAddToCart()
    {
        View view=inflator.inflate(R.layout.add_cart_popup, null);
        ImageView btn_popup_cancel=(ImageView)view.findViewById(R.id.btn_popup_cancel);
		ImageView img_paypal=(ImageView)view.findViewById(R.id.img_paypal);
		final ImageView img_plus=(ImageView)view.findViewById(R.id.img_plus);
		final ImageView img_minus=(ImageView)view.findViewById(R.id.img_minus);
        TextView text_seller=(TextView)view.findViewById(R.id.text_seller);
        TextView text_product=(TextView)view.findViewById(R.id.text_product);

		TextView id_delivery_charges=(TextView)view.findViewById(R.id.id_delivery_charges);
		TextView id_quantity=(TextView)view.findViewById(R.id.id_quantity);
		TextView id_sub_total=(TextView)view.findViewById(R.id.id_sub_total);


		TextView item_price=(TextView)view.findViewById(R.id.item_price);
		TextView item_delivery_charges=(TextView)view.findViewById(R.id.item_delivery_charges);
		final TextView text_qty=(TextView)view.findViewById(R.id.text_qty);
		TextView tax_rate_percentage=(TextView)view.findViewById(R.id.tax_rate_percentage);
		final TextView text_sub_total=(TextView)view.findViewById(R.id.text_sub_total);

		LinearLayout layout_delivery_charges=(LinearLayout)view.findViewById(R.id.layout_delivery_charges);
		LinearLayout btn_save=(LinearLayout)view.findViewById(R.id.btn_save);
        LinearLayout btn_check_out=(LinearLayout)view.findViewById(R.id.btn_check_out);

		final double nTaxRate=Double.parseDouble(csTaxRate);
		final double nItemUnitDeliverCharges=isSameCountry?Double.parseDouble(csCountryWideCharges):Double.parseDouble(csInternationalCharges);
		final double nItemUnitPrice= Double.parseDouble(csItemPrice);

		id_delivery_charges.setText(selectedDeliveryType.csOptionName+":");
		// The labels' layout text gets a trailing ":" appended each time the popup is built, and
		// each build inflates a fresh view.
		id_quantity.setText(id_quantity.getText().toString()+":");
		id_sub_total.setText(id_sub_total.getText().toString()+":");

		// The PayPal mark is hidden only when the flag is exactly "0".
		if(csIsPaypalEnable.equalsIgnoreCase("0"))
			img_paypal.setVisibility(View.GONE);
		
        text_seller.setText(getResources().getString(R.string.id_by)+" "+csUserName);
        text_product.setText(text_item_name.getText().toString());
		item_price.setText(String.format("%.2f",Double.parseDouble(csItemPrice))+" "+csCurrencyCode);
		item_delivery_charges.setText(String.format("%.2f",nItemUnitDeliverCharges)+" "+csCurrencyCode);
		// The tax rate is shown as a label. The subtotals here add a tax of zero.
		tax_rate_percentage.setText(getResources().getString(R.string.id_tax_rate_at_price_value)+" "+nTaxRate+"%:");
		// The first subtotal is one unit plus delivery. Example: price 10, delivery 3 gives
		// "13.00".
		text_sub_total.setText(String.format("%.2f",(nItemUnitPrice+nItemUnitDeliverCharges))+ " "+csCurrencyCode);
		
        final Dialog uploadDocumentDialog = new Dialog(myContext);
        uploadDocumentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        uploadDocumentDialog.setContentView(view);
        uploadDocumentDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        
        btn_popup_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				CommonMethods.addActionPerformedEventOnFlurry("ADD_TO_CART","Exit");			
				uploadDocumentDialog.dismiss();					
			}
		});

		img_plus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Reads the current quantity from the text, adds one and recomputes. Example:
				// price 10, delivery 3, quantity 2 to 3 gives 30 + 0 + 3 = "33.00".
				int nQty=Integer.parseInt(text_qty.getText().toString());
				nQty=nQty+1;

				double nChargeForItem=(nItemUnitPrice*nQty);
				double nTaxCharges=0;
				double nSubTotal=nChargeForItem+nTaxCharges+nItemUnitDeliverCharges;

				text_qty.setText(String.valueOf(nQty));
				text_sub_total.setText(String.format("%.2f",nSubTotal) + " "+ csCurrencyCode);

			}
		});

		img_minus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				int nQty=Integer.parseInt(text_qty.getText().toString());
				// Quantity never drops below 1. At 1, minus only recomputes the same total.
				nQty=nQty>1?nQty-1:nQty;

				double nChargeForItem=(nItemUnitPrice*nQty);
				double nTaxCharges=0;
				double nSubTotal=nChargeForItem+nTaxCharges+nItemUnitDeliverCharges;

				text_qty.setText(String.valueOf(nQty));
				text_sub_total.setText(String.format("%.2f",nSubTotal) + " "+ csCurrencyCode);

			}
		});
       
        btn_save.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				CommonMethods.addActionPerformedEventOnFlurry("ADD_TO_CART","Save_The_Cart");
				// The quantity is sent as the text shown. false means save only and true means go
				// on to checkout after saving.
				SaveToCart(csProductID,AppConstants.PRODUCT,text_qty.getText().toString(),false);
		        uploadDocumentDialog.dismiss();	
				
			}
		});
        
        btn_check_out.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				CommonMethods.addActionPerformedEventOnFlurry("ADD_TO_CART","Proceed_To_Checkout");
				SaveToCart(csProductID,AppConstants.PRODUCT,text_qty.getText().toString(),true);
		        uploadDocumentDialog.dismiss();	
				
			}
		});

        uploadDocumentDialog.show();  
	        
    }
    

   /**
    * Posts one cart line, {"data":{"item":[{id,item_type,item_qty}]},"lang",..,"mode":"add"}, to
    * "/atc" on a worker thread. saveCartHandler gets what 1 for checkout, 2 for save only, -1 for
    * a non-200 status and 0 on any exception.
    */
   public void SaveToCart(final String csItemID,final String csItemType,final String csQuantity,final boolean isCheckout)
   {
       // Replaces whatever dialog the field held. saveCartHandler dismisses this one.
       progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.id_saving), true);
       progressDialog.setCancelable(false);
       progressDialog.setCanceledOnTouchOutside(false);
       
       Thread thread = new Thread(new Runnable() {
           
           @Override
           public void run() {
               
        	   HttpAppRequest httpRequest = new HttpAppRequest(myContext);
               
               try {
            	   JSONObject jsonObjectParam = new JSONObject();
            	   JSONObject jsonObjectData=new JSONObject();
                JSONObject jsonObject = new JSONObject();
                     
                JSONObject jsonObjectItem = new JSONObject();       
                jsonObjectItem.put("id",csItemID);
				jsonObjectItem.put("item_type",csItemType);
				jsonObjectItem.put("item_qty", csQuantity);

                JSONArray jsonArraItem=new JSONArray();
                jsonArraItem.put(jsonObjectItem);

                jsonObjectData.put("item", jsonArraItem);
			       
                   jsonObjectParam.put("data",jsonObjectData);
                   jsonObjectParam.put("lang",CommonMethods.getLangCode());
					jsonObjectParam.put("mode", "add");

                   Log.e(AppConstants.TAG, "Save WACart Param = "+jsonObjectParam.toString());

					String url=WorkAppApplication.RELEASE_MODE.getBaseURL()+"/atc";
					AppResponse appResponse=httpRequest.putJSONData(url,jsonObjectParam.toString(),true);

               	if(appResponse.getStatusCode()==HttpURLConnection.HTTP_OK)
               	{
                   BufferedReader reader = new BufferedReader(new InputStreamReader(appResponse.getContent()));
                   String line = "";
                   StringBuffer responseBuffer = new StringBuffer("");
                   String NEW_LINE=System.getProperty("line.separator");
                   try {
                       while ((line = reader.readLine()) != null) {
                           responseBuffer.append(line+NEW_LINE);
                       }
                   } finally {
                       reader.close();
                   }

                   Log.e(AppConstants.TAG, responseBuffer.toString());

                   jsonObject=new JSONObject(responseBuffer.toString());
                   
                   if(isCheckout)
                       saveCartHandler.obtainMessage(1,jsonObject).sendToTarget();  
                   else
                       saveCartHandler.obtainMessage(2,jsonObject).sendToTarget();   
               		}
               	else
               		saveCartHandler.sendEmptyMessage(-1);
               } 
               catch (Exception e)
               {
                   e.printStackTrace();
				   String errorMessage = getResources().getString(R.string.id_network_response_failure);
				   saveCartHandler.obtainMessage(0,errorMessage).sendToTarget();
               }
           }
       });
       
       thread.start();
   }
	 
	 Handler saveCartHandler = new Handler(){
	        @Override
	        public void handleMessage(Message msg) {

	            // Dismissed first for every outcome. A -1 result shows nothing else.
	            progressDialog.dismiss();
	        	
				if(msg.what==1 || msg.what==2)
				{
				    try {
					JSONObject jsonObject=(JSONObject)msg.obj ;		
								
				    	// A "data" reply with status "success" counts one more cart entry. For
				    	// what 1 it opens checkout, passing whether PayPal is enabled for this
				    	// seller.
				    	if(jsonObject.has("data"))
						{
				    		jsonObject=jsonObject.getJSONObject("data");							
				    		String csStatus=jsonObject.getString("status");
				    						    	
				    		if(csStatus.equalsIgnoreCase("success"))
				    		{
				    			// csCartItem comes from the load as the cart array length.
				    			// Example: "2" becomes "3".
				    			int nCartItem=Integer.parseInt(csCartItem)+1;				    		
				    			csCartItem=String.valueOf(nCartItem);

								if(msg.what==1) {

									boolean isPaypal=csIsPaypalEnable.equalsIgnoreCase("1");

											Intent i=new Intent(myContext,CheckOutActivity.class);
											i.putExtra("isPaypal", isPaypal);
											startActivityForResult(i, CHECKOUT_ACTIVITY);
									}
				    		}	    		 			
				    	}
				    	else if(jsonObject.has("result"))
				    	{
				    		jsonObject=jsonObject.getJSONObject("result");							
							String csStatus=jsonObject.getString("status");
							
							if(csStatus.equalsIgnoreCase("success"))
							{
								
							}
							else if(jsonObject.has("code"))
							{
								String csCode=jsonObject.getString("code");
								String csError=jsonObject.getString("reason");
								CommonMethods.showMessageBox("", csError, myContext);								
							}																
				    	}
				    						    						    	
					} 
					catch (JSONException e) {
						CommonMethods.showMessageBox("", e.getMessage(), myContext);					
					}					
				}			
				else if(msg.what==0)
				{
					String errorMessage=(String)msg.obj;
					CommonMethods.showMessageBox("", errorMessage, myContext);
				}  
	        }
	    };


	    @Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {

			Log.e(AppConstants.TAG, "Result Code = " + resultCode);
			Log.e(AppConstants.TAG, "requestCode = " + requestCode);

			// A successful checkout or a newly created folder both reload the product so the cart
			// count, folder flag and icons match the server.
			if (requestCode == CHECKOUT_ACTIVITY) {
				if (resultCode == RESULT_OK) {

					if(csProductID!=null && csProductID.length()>0)
						getViewShopItemData();
				}
			}			
			else if (requestCode == ADD_GROUP_INTENT) {
				if (resultCode == RESULT_OK) {
					getViewShopItemData();
				}
			}	
		}
	    
	    /**
	     * Folder picker adapter. Rows show only the folder name and are inflated fresh on each
	     * call, without reusing convertView.
	     */
	    public class GroupAdapter  extends ArrayAdapter<GroupInfo>{

	    	Context myGroupsContext;
	    	
			public GroupAdapter(Context context, ArrayList<GroupInfo>groupInfoList) {
				super(context, 0, groupInfoList);	
				myGroupsContext=context;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				// Reads the activity's groupInfoList, the same list passed to the super
				// constructor, so positions match the click listener.
				GroupInfo groupInfo=groupInfoList.get(position);

				View rowView = LayoutInflater.from(getContext()).inflate(R.layout.add_group_row, parent, false);
				TextView txt_group_name=(TextView)rowView.findViewById(R.id.txt_group_name);		           
				   	
				txt_group_name.setText(groupInfo.csGroupName);		     	         

				return rowView;
			}		

	    }

		/**
		 * Tells the user the product was saved in csGroupName, the name stored when the folder was
		 * picked. OK reloads the product before closing the dialog.
		 */
		public void AddBookmarkMessage() {
			   
		    try
		    {  	 
		    	
		    	String message=String.format(getResources().getString(R.string.id_bookmark_saved_in_folder_name), csGroupName);		    	
		    	
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
		      
				alertDialog.setMessage(message);
		      
				alertDialog.setPositiveButton(getResources().getString(R.string.id_ok), new DialogInterface.OnClickListener() {
				 
		        public void onClick(DialogInterface dialog, int which) {
		        	getViewShopItemData();
		       		dialog.cancel();	
		        }
		      });		      	      	      		      		 
		      alertDialog.show();		      	    	      
		    }
		    catch(Exception e)
		    {
		      e.printStackTrace();
		    }		   
		  }


		/**
		 * Asks to unblock the seller before messaging. Yes starts the XMPP unblock, whose result
		 * goes through updateContactHandler.
		 */
		public void UnBlockMessage() {
		   
		    try
		    {  	 
		    	
		    	String message=String.format(getResources().getString(R.string.id_unblock_and_proceed), csUserName);		    	
		    	
		          AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
		      
		          alertDialog.setMessage(message);
		      
		          alertDialog.setPositiveButton(getResources().getString(R.string.id_unblock), new DialogInterface.OnClickListener() {
				 
		        public void onClick(DialogInterface dialog, int which) {

					BlockUnBlockContact blockUnBlockContact=new BlockUnBlockContact(myContext);
					blockUnBlockContact.setListener(new BlockUnBlockContact.BlockUnBlockListener() {
						@Override
						public void onBlockUnBlockResult(boolean isSuccess, boolean isBlock, String csJID, String csID, String csMessage) {
							// Both outcomes go through the handler, so SendMessage and the error
							// box run on the main thread whatever thread delivers this callback.
							if(isSuccess)
								updateContactHandler.sendEmptyMessage(1);
							else
								updateContactHandler.obtainMessage(0, getResources().getString(R.string.id_network_response_failure)).sendToTarget();
						}

						@Override
						public void onBlockListUpdate(boolean isUpdate) {

						}
					});

					blockUnBlockContact.unblockXMPPUser(csUserID,csUserName,csJabberId);

		       		dialog.cancel();	
		        }
		        });
					
					alertDialog.setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {
			      
		        public void onClick(DialogInterface dialog, int which) 
		        {  		        	
		        	dialog.cancel();
		        }
		      });
		      		      
			      alertDialog.show();		      	    	      
			    }
			    catch(Exception e)
			    {
			      e.printStackTrace();
			    }		   
			  }

			/**
			 * On success the seller is marked unblocked here too, so the next message tap does not
			 * ask again, and the chat opens at once.
			 */
			Handler updateContactHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {

					if(msg.what==1)
					{
						isBlocked=false;
						SendMessage();
					}
					else if(msg.what==0)
					{
						String errorMessage=(String)msg.obj;
						CommonMethods.showMessageBox("", errorMessage, myContext);
					}
				}
			};

			@Override
			public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
				// Request code 100 is the one CallOnPhone uses. A grant goes on to the call
				// confirmation, and a denial may explain how to enable the permission.
				switch (requestCode) {
					case 100:
						if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
							confirmCallOnMobile();
						} else  {
							showPermissionPopup();
						}
					default:
						break;
				}
			}

			/**
			 * Shows a notice only when the call permission is denied and the system will no longer
			 * show a rationale, that is when asking again would not bring up the prompt.
			 */
			public void showPermissionPopup()
			{
				String csPermissionName="";

				if (ContextCompat.checkSelfPermission(myContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(myContext, Manifest.permission.CALL_PHONE))
				{
					csPermissionName+=getResources().getString(R.string.id_telephone) + ", ";
				}

				if(csPermissionName.length()>0)
				{
					// Drops the trailing ", " added after each permission name. Example:
					// "Telephone, " becomes "Telephone".
					csPermissionName=csPermissionName.substring(0,csPermissionName.length()-2);

					String message=String.format(getResources().getString(R.string.id_permission_denied_msg),csPermissionName);

					AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));

					alertDialog.setMessage(message);

					alertDialog.setPositiveButton(getResources().getString(R.string.id_ok), new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {

							dialog.cancel();
						}
					});

					alertDialog.show();
				}
			}

			/**
			 * Without CALL_PHONE the system prompt is shown and the flow continues in
			 * onRequestPermissionsResult. Otherwise the confirmation dialog opens at once.
			 */
			public void CallOnPhone()
			{
				if (ContextCompat.checkSelfPermission(myContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(myContext,new String[]{Manifest.permission.CALL_PHONE},100);
				}
				else
					confirmCallOnMobile();
			}

			public void confirmCallOnMobile()
			{
				try
				{
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));

					// The warning about call charges depends on whether the load marked the seller
					// as in the same country.
					if(isSameCountry)
						alertDialog.setMessage(getResources().getString(R.string.id_local_call_mobile_charges));
					else
						alertDialog.setMessage(getResources().getString(R.string.id_international_call_mobile_charges));

					alertDialog.setPositiveButton(getResources().getString(R.string.id_proceed), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							callOnMobile();
							dialog.cancel();
						}
					});

					alertDialog.setNegativeButton(getResources().getString(R.string.id_cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});

					alertDialog.show();


				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}

	/**
	 * ACTION_CALL dials at once, without the dialer asking again. An empty phone skips the call.
	 * Any exception is shown as a toast.
	 */
	public void callOnMobile()
	{
		CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_AN_EVENT","Call","Enquired");
		String csMsg="";
		
        if(csPhone.length()>0)
        {
           	try{
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + csPhone));
            startActivity(callIntent);
			} catch (SecurityException e) {
				csMsg = e.getMessage();
				Toast.makeText(myContext, csMsg, Toast.LENGTH_LONG).show();
			} catch (Exception e) {
				csMsg = e.getMessage();
				Toast.makeText(myContext, csMsg, Toast.LENGTH_LONG).show();
			}
        }
        
		// The call enquiry is sent to activity tracking with the tracking ID from the load,
		// whether or not a call was placed.
		ActivityTracking activityTracking=new ActivityTracking(this);
		activityTracking.sendAction(csTrackingID,Enquiry.ENQUIRY_TYPE_Call,csPhone);      
	}
	
	
	/**
	 * Shows why the product cannot be delivered. OK leads into messaging the seller, through the
	 * unblock step when the seller is blocked.
	 */
	public void showFailedAddCartMessageBox(String csMessage)
	{
	    new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog))
	    .setTitle("")	    	
	    .setMessage(csMessage)
	    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() 
	    {

	           @Override
	           public void onClick(DialogInterface dialog, int which) 
	           {

				   if(isBlocked)
					   UnBlockMessage();
				   else
					   SendMessage();

	           		dialog.dismiss();
	           	
	           }
	    })
	    .setIcon(android.R.drawable.ic_dialog_alert)
	    .show();
	 
	}

	
}
