/*
 * Runs a six-step wizard that creates or edits a property listing. A pager shows the basic, price,
 * detail, specs, pictures and created pages, and the activity keeps one shared PropertyInfo that
 * each page's fragment hands back through its listener. Navigation always goes through eProperty
 * and changePage, which move the pager, recolor the step icons and push the current property into
 * the visible fragment. Listings with an id are loaded first and saved section by section as the
 * user continues. Drafts are also saved on a repeating timer. On startup, reference lists are
 * fetched in a fixed chain and the camera, media and storage permissions are requested one after
 * another.
 */
package com.ixsavel.workapp_v2.listing.property.add_property;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixsavel.classes.AddressInfo;
import com.ixsavel.classes.ContactInfo;
import com.ixsavel.classes.CustomViewPager;
import com.ixsavel.classes.OptionType;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.BasicResponse;
import com.ixsavel.utils.CommonEnum;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.ImageVideoPicker;
import com.ixsavel.utils.Logger;
import com.ixsavel.utils.MyGeoLocation;
import com.ixsavel.utils.MyInfo;
import com.ixsavel.utils.PermissionUtils;
import com.ixsavel.workapp.BottomNavigationBar;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.GoogleLoginBaseActivity;
import com.ixsavel.workapp_v2.listing.ListingOptions;
import com.ixsavel.workapp_v2.listing.property.AddEditPropertyInfo;
import com.ixsavel.workapp_v2.listing.property.PropertyInfo;
import com.ixsavel.workapp_v2.listing.property.view_property.ViewPropertyActivity;
import com.ixsavel.workapp_v2.listing.team.MyTeamMemberList;
import com.ixsavel.workapp_v2.listing.team.TeamMember;
import com.ixsavel.workapp_v2.startup.MenuNavigationPanel;
import com.ixsavel.xRefData.xRefTable;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class AddPropertyActivity extends GoogleLoginBaseActivity implements View.OnClickListener, MyGeoLocation.MyGeoLocationListener, MyInfo.MyInfoListener {

		/**
		 * Each value equals the pager position of its page in SectionsPagerAdapter.getItem, so
		 * getValue and fromInteger convert between a step and a pager index.
		 */
		public enum PropertyFragment{
			eBasic(0),
			ePrice(1),
			eDetail(2),
			eSpecs(3),
			ePicture(4),
			eCreated(5);

			private final int value;
			private PropertyFragment(int value) {
				this.value = value;
			}

			public int getValue() {
				return value;
			}

			public static PropertyFragment fromInteger(int x) {
				switch(x) {
					case 0:
						return eBasic;
					case 1:
						return ePrice;
					case 2:
						return eDetail;
					case 3:
						return eSpecs;
					case 4:
						return ePicture;
					case 5:
						return eCreated;
				}
				// Any index outside 0 to 5 falls back to the first page. For example,
				// fromInteger(-1) returns eBasic.
				return eBasic;
			}
		}
		/**
		 * The step being shown or about to be shown. Callers set it before calling changePage, and
		 * saveDraft reads it to decide which fragment holds the latest values.
		 */
		PropertyFragment eProperty = PropertyFragment.eBasic;
		/**
		 * Set to this activity in init. Helpers and listeners use it as their context, so init
		 * must run before any of them.
		 */
		private AddPropertyActivity myContext;
		private ViewPager fragment_pager;
		private DrawerLayout drawer;
		private View menu_navigation;
		private View navigation;
		private ImageView btn_add_basic_info, btn_add_price, btn_add_detail, btn_add_room, btn_add_photo;
		
		private xRefTable xRefTableObject;

		/**
		 * The listing being built. Fragment callbacks and server responses replace it as a whole
		 * object rather than merging into it.
		 */
		private PropertyInfo property;
		/**
		 * Makes sure the bottom bar is told about the draft only once, on the first successful
		 * draft save.
		 */
		private boolean isDraftAlertDialogUpdate = false;
		/**
		 * Given to the basic page whenever the selected business is the placeholder "select"
		 * option. Team lists for a real business go straight to the fragment instead.
		 */
		private ArrayList<TeamMember> teamMembers = new ArrayList<>();

		@Override
		protected void onResume() {
			super.onResume();
			// The bar is fetched from the application and re-bound on every resume, so its
			// listener and selected button point at this activity whenever it returns to the
			// front.
			navigationBarInit();
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_add_property);
			Logger.writeErrorLog(AddPropertyActivity.this, getClass().getSimpleName() + ": class started");
			// The launching intent must carry extras with csPropertyId, because its length is read
			// below. An empty id means a new listing.
			Bundle bundle = getIntent().getExtras();
			csPropertyId = bundle.getString("csPropertyId");
			isDraft = bundle.getBoolean(AppConstants.isDraft);
			// After a recreation, fragments restored into the pager container have none of the
			// listeners set by the load methods. Removing each one with commitNow makes the
			// adapter call getItem again and build fresh, wired fragments.
			if (savedInstanceState != null) {
				FragmentManager fm = getSupportFragmentManager();
				for (Fragment f; (f = fm.findFragmentById(R.id.fragment_pager)) != null; )
					fm.beginTransaction().remove(f).commitNow();
			}
			// init must run before MenuNavigationInit, because init sets myContext and
			// MenuNavigationInit passes it to the panel.
			init();
			MenuNavigationInit();
			// Call Permissions
			TakePhotoPermission();
			// A new listing is always handled as a draft, so the autosave timer starts for it.
			if (csPropertyId.length()<=0)
				isDraft = true;
			if (isDraft) {
				callDraftApiAfterTime();
			}
		}
		
		public void navigationBarInit() {
			navigation = findViewById(R.id.navigation);
			bottomNavigationBar = BottomNavigationBar.get(AddPropertyActivity.this.getApplication());
			bottomNavigationBar.navigationBarInit(myContext, navigation);
			bottomNavigationBar.selectButton(BottomNavigationBar.BottomBarOptions.eAdd);
			// The bottom bar's save handler is empty here; saving is done through the tick button
			// and the page flow instead.
			bottomNavigationBar.setRequiredSave(false);
			bottomNavigationBar.setListener(new BottomNavigationBar.BottomButtonClickListener() {
				@Override
				public void onMenuClick() {
					// The drawer is locked closed, so this menu button is the only way it opens.
					if (drawer.isDrawerOpen(menu_navigation))
						drawer.closeDrawer(menu_navigation);
					else
						drawer.openDrawer(menu_navigation);
				}

				@Override
				public void onSaveEdit(BottomNavigationBar.BottomBarOptions bottomBarOptions) {

				}
			});
		}
		
		public void MenuNavigationInit() {
			drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
			menu_navigation = findViewById(R.id.menu_navigation_panel);
			drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	
			MenuNavigationPanel navigationPanel = new MenuNavigationPanel(AddPropertyActivity.this, myContext, menu_navigation);
			navigationPanel.navigationPanelInit();
			navigationPanel.setEventName("MY_HOME");
			navigationPanel.setListener(new MenuNavigationPanel.menuClickListener() {
	
				@Override
				public void onCloseMenu() {
					drawer.closeDrawer(menu_navigation);
				}
			});
		}
		
		public void init() {
			myContext = this;
			imageVideoPicker = new ImageVideoPicker(this);

			ImageView btn_back = (ImageView) findViewById(R.id.btn_back);
			// With save disabled, the pager does not restore its position. Together with the
			// fragment removal in onCreate, a recreated screen starts again at page 0.
			fragment_pager = (CustomViewPager) findViewById(R.id.fragment_pager);
			fragment_pager.setSaveEnabled(false);
			btn_add_basic_info = (ImageView) findViewById(R.id.btn_add_basic_info);
			btn_add_price = (ImageView) findViewById(R.id.btn_add_price);
			btn_add_detail = (ImageView) findViewById(R.id.btn_add_detail);
			btn_add_room = (ImageView) findViewById(R.id.btn_add_room);
			btn_add_photo = (ImageView) findViewById(R.id.btn_add_photo);
			ImageView btnTick = (ImageView) findViewById(R.id.btnTick);
			textTitle = (TextView) findViewById(R.id.textTitle);

			btn_back.setOnClickListener(this);
			btn_add_basic_info.setOnClickListener(this);
			btn_add_price.setOnClickListener(this);
			btn_add_detail.setOnClickListener(this);
			btn_add_room.setOnClickListener(this);
			btn_add_photo.setOnClickListener(this);

			property = new PropertyInfo();
			// The listing starts with the user's own address and contact details. The contact is a
			// new object, but the address is the same object as in AppConstants.appContact.
			if (AppConstants.appContact.addressInfo != null)
			{
				property.addressInfo = AppConstants.appContact.addressInfo;
				ContactInfo contactInfo = new ContactInfo();
				contactInfo.csPhoneNumber = AppConstants.appContact.contactInfo.csPhoneNumber;
				contactInfo.csEmailAddress = AppConstants.appContact.csUserName;
				contactInfo.csDialCode = AppConstants.appContact.contactInfo.csDialCode;
				property.contactInfo = contactInfo;
			}
			// The currency country comes from the user's country id when one is set.
			if (AppConstants.appContact.contactInfo.csCountryId.length()>0)
				property.currencyCountry = CommonMethods.getSelectedCountry(AppConstants.appContact.contactInfo.csCountryId, myContext);
	
			SectionsPagerAdapter sectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
			fragment_pager.setAdapter(sectionsPagerAdapter);
		
			xRefTableObject = new xRefTable(myContext);
			// Each reference response is identified by the key it contains. It is stored, then the
			// chain continues with the next populate method in this order: delivery options,
			// delivery type, property type, sale type, land size, visibility, inspection methods.
			xRefTableObject.setListener(new xRefTable.xRefTableListener() {
				
				@Override
				public void onGetXRefData(JSONObject jsonObject) {
					if(jsonObject.has(xRefTable.TYPE_DELIVERY_OPTIONS)) {
						xRefTable.updateDeliveryOption(myContext, jsonObject);
						populateDeliveryTypeList();
					}
					else if(jsonObject.has(xRefTable.TYPE_DELIVERY_TYPE)) {
						xRefTable.updateDeliveryType(myContext, jsonObject);
						populatePropertyTypeList();
					}
					else if(jsonObject.has(xRefTable.TYPE_PROPERTY_TYPE)) {
						xRefTable.updatePropertyTypeList(myContext, jsonObject);
						populatePropertySaleTypeList();
					}
					else if(jsonObject.has(xRefTable.TYPE_PROPERTY_SALE_TYPE)) {
						xRefTable.updatePropertySaleTypeList(myContext, jsonObject);
						populateLandSizeTypeList();
					}
					else if(jsonObject.has(xRefTable.TYPE_LAND_SIZE_TYPE)) {
						xRefTable.updateLandSizeTypeList(myContext, jsonObject);
						populateVisibilityList();
					}
					else if(jsonObject.has(xRefTable.TYPE_PROFILE_VISIBILITY)) {
						xRefTable.updateProfileVisibility(myContext, jsonObject);
						populateInspectionMethodsList();
					}
					else if(jsonObject.has(xRefTable.TYPE_PROPERTY_INSPECTION_OPTIONS)) {
						// Inspection methods are requested after visibility, whether visibility
						// was fetched or already cached.
						xRefTable.updatePropertyInspectionMethodsList(myContext, jsonObject);
					}
				}
			});

			// Edit path: the tick button is shown only for listings that are not drafts. The
			// listing is loaded from the server, and the wizard opens on the basic page once the
			// data arrives.
			if (csPropertyId != null && csPropertyId.length()>0) {
				if (isDraft)
					btnTick.setVisibility(View.GONE);
				else
					btnTick.setVisibility(View.VISIBLE);
				btnTick.setOnClickListener(this);
				property.csId = csPropertyId;
				AddEditPropertyInfo addEditPropertyInfo = new AddEditPropertyInfo(myContext, property);
				addEditPropertyInfo.setListener(new AddEditPropertyInfo.AddEditInfoListener() {
					@Override
					public void onUpdate(PropertyInfo propertyInfo) {
						property = propertyInfo;
						textTitle.setText(property.csName);
						eProperty = PropertyFragment.eBasic;
						changePage();
						// For a draft, the loaded name counts as already checked, so saveDraft
						// does not check it again until the user changes it.
						if (isDraft)
							verifiedName = property.csName;
					}

					@Override
					public void onError(String error) {
						Toast.makeText(myContext, error, Toast.LENGTH_LONG).show();
						// If the listing cannot be loaded, the screen closes after showing the
						// error.
						finish();
					}
				});
				addEditPropertyInfo.getListingInfo();
			} else {
				// This is the same address object as appContact's, so setting the street-address
				// flag also changes the user's stored address.
				property.addressInfo= AppConstants.appContact.addressInfo;
				if (property.addressInfo != null)
					property.addressInfo.isShowStreetAddress = true;
			}
			// Starts the reference chain for both new and existing listings.
			populateDeliveryOptionList();
		}

	/**
	 * Each populate step fetches its list only when it is not already stored; otherwise it goes
	 * straight to the next step. The order is therefore the same whether the data comes from the
	 * server or is already cached.
	 */
	public void populateDeliveryOptionList() {
		if(!xRefTable.isDeliveryOptionUpdated(myContext)) {
			xRefTableObject.getXRefData(xRefTable.TYPE_DELIVERY_OPTIONS);
		} else {
			populateDeliveryTypeList();
		}
	}
	public void populateDeliveryTypeList() {
		if(!xRefTable.isDeliveryTypeUpdated(myContext)) {
			xRefTableObject.getXRefData(xRefTable.TYPE_DELIVERY_TYPE);
		} else {
			populatePropertyTypeList();
		}
	}

	public void populatePropertyTypeList() {
		if(!xRefTable.isPropertyTypeListUpdated(myContext)) {
			xRefTableObject.getXRefData(xRefTable.TYPE_PROPERTY_TYPE);
		} else {
			populatePropertySaleTypeList();
		}
	}

	public void populatePropertySaleTypeList() {
		if(!xRefTable.isPropertySaleTypeListUpdated(myContext)) {
			xRefTableObject.getXRefData(xRefTable.TYPE_PROPERTY_SALE_TYPE);
		} else {
			populateLandSizeTypeList();
		}
	}

	/**
	 * Last link of the chain. There is no next step, so a cached list ends the chain here.
	 */
	public void populateInspectionMethodsList() {
		if(!xRefTable.isInspectionTypeListUpdated(myContext)) {
			xRefTableObject.getXRefData(xRefTable.TYPE_PROPERTY_INSPECTION_OPTIONS);
		}
	}

	public void populateLandSizeTypeList() {
		if(!xRefTable.isLandSizeTypeListUpdated(myContext)) {
			xRefTableObject.getXRefData(xRefTable.TYPE_LAND_SIZE_TYPE);
		} else {
			populateVisibilityList();
		}
	}

	public void populateVisibilityList() {
		if(!xRefTable.isProfileVisibilityUpdated(myContext)) {
			xRefTableObject.getXRefData(xRefTable.TYPE_PROFILE_VISIBILITY);
		} else {
			populateInspectionMethodsList();
		}
	}

	@Override
		public void onClick(View view) {
			CommonMethods.hideSoftKeyboard(AddPropertyActivity.this);
			switch (view.getId()) {
				case R.id.btn_back:
					// On the first page, back closes the screen. On any other page, the wizard
					// steps back one position from the pager's current item.
					if (eProperty == PropertyFragment.eBasic)
						finish();
					else {
						eProperty = PropertyFragment.fromInteger(fragment_pager.getCurrentItem() - 1);
						changePage();
					}
					break;
				case R.id.btn_add_basic_info:
					// A saved, non-draft listing can jump to any step. New listings and drafts can
					// only jump backward. For example, from detail (2), tapping price (1) works,
					// but tapping specs (3) does nothing because 2 > 3 fails.
					if (csPropertyId != null && csPropertyId.length()>0 && !isDraft) {
						eProperty = PropertyFragment.eBasic;
						changePage();
					}
					else {
						if (fragment_pager.getCurrentItem() > PropertyFragment.eBasic.getValue()) {
							eProperty = PropertyFragment.eBasic;
							changePage();
						}
					}
					break;
				case R.id.btn_add_price:
					if (csPropertyId != null && csPropertyId.length()>0 && !isDraft) {
						eProperty = PropertyFragment.ePrice;
						changePage();
					}
					else {
						if (fragment_pager.getCurrentItem() > PropertyFragment.ePrice.getValue()) {
							eProperty = PropertyFragment.ePrice;
							changePage();
						}
					}
					break;
				case R.id.btn_add_detail:
					if (csPropertyId != null && csPropertyId.length()>0 && !isDraft) {
						eProperty = PropertyFragment.eDetail;
						changePage();
					}
					else {
						if (fragment_pager.getCurrentItem() > PropertyFragment.eDetail.getValue()) {
							eProperty = PropertyFragment.eDetail;
							changePage();
						}
					}
					break;
				case R.id.btn_add_room:
					if (csPropertyId != null && csPropertyId.length()>0 && !isDraft) {
						eProperty = PropertyFragment.eSpecs;
						changePage();
					}
					else {
						if (fragment_pager.getCurrentItem() > PropertyFragment.eSpecs.getValue()) {
							eProperty = PropertyFragment.eSpecs;
							changePage();
						}
					}
					break;
				case R.id.btn_add_photo:
					if (csPropertyId != null && csPropertyId.length()>0 && !isDraft) {
						eProperty = PropertyFragment.ePicture;
						changePage();
					}
					else {
						if (fragment_pager.getCurrentItem() > PropertyFragment.ePicture.getValue()) {
							eProperty = PropertyFragment.ePicture;
							changePage();
						}
					}
					break;
				case R.id.btnTick:
					// First pulls the visible page's values into the section named by
					// propertyOption. The save then moves to the created page, or closes the
					// screen if the created page is already showing.
					getUpdatedData();
					saveEditedData(true, eProperty);
					break;
			}
		}
		
		@Override
		public void onGetGeoLocation(JSONObject response) {
			try {
				// The address is rebuilt as "city, country", for example "Springfield, Canada".
				// The coordinates come from AppConstants, not from the response. A missing key
				// throws JSONException, and its message is shown in a dialog.
				if (response.has("location")) {
					JSONObject jsonObject = response.getJSONObject("location");
					String csCountryId = jsonObject.getString("countryname");
					String csProvinceId = jsonObject.getString("statename");
					String csSuburbId = jsonObject.getString("city");
					String csFormattedAddress = jsonObject.getString("formatted_address");
					csFormattedAddress = csSuburbId+", "+csCountryId;
					String latitude = String.valueOf(AppConstants.latitude);
					String longitude = String.valueOf(AppConstants.longitude);
					AddressInfo newAddressInfo = new AddressInfo(latitude, longitude, "", csFormattedAddress, true);
					property.addressInfo = newAddressInfo;
				} else if (response.has("Error")) {
					String error_code = response.getString("code");
					String err_msg = response.getString("Error");
					CommonMethods.showMessageBox("", err_msg, myContext);
				}
			} catch (JSONException e) {
				CommonMethods.showMessageBox("", e.getMessage(), myContext);
			}
		}

	@Override
	public void onGetGeoLocationFailed(String error) {
			// An empty error string is ignored and shows no dialog.
			if (error.length()>0)
				CommonMethods.showMessageBox("", error, AddPropertyActivity.this);
	}


	@Override
	public void onGetMyData(JSONObject jObj) {

		// Missing required keys jump to the catch, which only prints the stack trace.
		try {
			String CountryId ="";
			if (jObj.has("CountryId"))
			CountryId =jObj.getString("CountryId");

			String csUserPhoneNo = jObj.getString("UserPhoneNo");

			String UserStreetAddress = jObj.getString("UserStreetAddress");
			String UserAddress = jObj.getString("UserAddress");
			String Userlatitude = jObj.getString("Userlatitude");
			String Userlongitude = jObj.getString("Userlongitude");

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

		@Override
		public void onBackPressed() {
			// An open drawer is closed first. On positions 1 to 4, back steps to the previous
			// page. On page 0 or the created page (5), the default back behavior closes the
			// screen.
			if (drawer.isDrawerOpen(menu_navigation))
				drawer.closeDrawer(menu_navigation);
			else if (fragment_pager.getCurrentItem()>0 && fragment_pager.getCurrentItem() < PropertyFragment.eCreated.getValue()) {
				eProperty = PropertyFragment.fromInteger(fragment_pager.getCurrentItem() - 1);
				changePage();
			}
			else
				super.onBackPressed();
		}
		
		/**
		 * Each load method creates the page's fragment and stores it in a field that changePage,
		 * getUpdatedData and saveDraft use. It then seeds the fragment with the current property
		 * and wires its listener.
		 */
		public Fragment loadBasicInfoFragment() {
			propertyBasicInfoFragment = new PropertyBasicInfoFragment();
			ArrayList<TeamMember> teamMembers = new ArrayList<TeamMember>();
			propertyBasicInfoFragment.setInitValues(property, teamMembers);
			propertyBasicInfoFragment.setListener(new PropertyBasicInfoFragment.OnFragmentInteractionListener() {

				@Override
				public void continueButtonPressed(PropertyInfo propertyinfo) {
					property = propertyinfo;
					CommonMethods.hideSoftKeyboard(myContext);
					moveNext(PropertyFragment.ePrice);
				}

				@Override
				public void onUpdate(PropertyInfo propertyInfo) {
					property = propertyInfo;
				}

				@Override
				public void onBusinessSelected(OptionType info) {
					// Acts only when the chosen business differs from the current one, and needs
					// property.businessInfo to be set. A real business triggers an asynchronous
					// team fetch; choosing the placeholder option refreshes the page at once.
					if (!property.businessInfo.csOptionID.equalsIgnoreCase(info.csOptionID)) {
						property.businessInfo = info;
						if (!property.businessInfo.csOptionID.equalsIgnoreCase(ListingOptions.getSelectOPtion(myContext).csOptionID))
							getTeamMembers(info.csOptionID);
						else
							propertyBasicInfoFragment.updateScreenData(property, teamMembers);
					}
				}

				@Override
				public void onFragmentInteraction(Uri uri) {
					
				}

			});
			// Every page gets the same extras the activity was started with.
			propertyBasicInfoFragment.setArguments(getIntent().getExtras());
			return propertyBasicInfoFragment;
		}
		
		public Fragment loadPriceFragment() {
			propertyPriceFragment = new PropertyPriceFragment();
			propertyPriceFragment.setInitValues(property);
			propertyPriceFragment.setListener(new PropertyPriceFragment.OnFragmentInteractionListener() {
				
				@Override
				public void onContinueButtonPressed(PropertyInfo propertyinfo) {
					property = propertyinfo;
					CommonMethods.hideSoftKeyboard(myContext);
					// moveNext decides whether to save before the move. See moveNext for how that
					// choice is made.
					moveNext(PropertyFragment.eDetail);
				}

				@Override
				public void onFragmentInteraction(Uri uri) {
					
				}

				@Override
				public void onUpdate(PropertyInfo propertyInfo) {
					property = propertyInfo;
				}

			});
			propertyPriceFragment.setArguments(getIntent().getExtras());
			return propertyPriceFragment;
		}

		public Fragment loadBasicDetailFragment() {
			propertyDetailInfoFragment = new PropertyDetailInfoFragment();
			propertyDetailInfoFragment.setInitValues(property);
			propertyDetailInfoFragment.setListener(new PropertyDetailInfoFragment.OnFragmentInteractionListener() {
				
				@Override
				public void onContinueButtonPressed(PropertyInfo propertyinfo) {
					property = propertyinfo;
					moveNext(PropertyFragment.eSpecs);
				}

				@Override
				public void onFragmentInteraction(Uri uri) {
					
				}

				@Override
				public void onUpdate(PropertyInfo propertyInfo) {
					property = propertyInfo;
				}

			});
			propertyDetailInfoFragment.setArguments(getIntent().getExtras());
			return propertyDetailInfoFragment;
		}

		public Fragment loadSpecsFragment() {
			propertySpecsFragment = new PropertySpecsFragment();
			propertySpecsFragment.setInitValues(property);
			propertySpecsFragment.setListener(new PropertySpecsFragment.OnFragmentInteractionListener() {
				
				@Override
				public void onContinueButtonPressed(PropertyInfo propertyinfo) {
					property = propertyinfo;
					moveNext(PropertyFragment.ePicture);
				}

				@Override
				public void onFragmentInteraction(Uri uri) {
					
				}

				@Override
				public void onUpdate(PropertyInfo propertyInfo) {
					property = propertyInfo;
				}

			});
			propertySpecsFragment.setArguments(getIntent().getExtras());
			return propertySpecsFragment;
		}

		public Fragment loadPictureFragment() {
			propertyPicturesFragment = new PropertyPicturesFragment();
			propertyPicturesFragment.setInitValues(property, imageVideoPicker);
			propertyPicturesFragment.setListener(new PropertyPicturesFragment.OnFragmentInteractionListener() {
				
				@Override
				public void onContinueButtonPressed(PropertyInfo propertyinfo) {
				property = propertyinfo;
				// A listing with an id is saved with isExit true, so a successful save leads to
				// the created page. A listing without an id moves there directly.
				if (csPropertyId != null && csPropertyId.length()>0) {
					saveEditedData(true, eProperty);
				} else
					moveNext(PropertyFragment.eCreated);
				}

				@Override
				public void onFragmentInteraction(Uri uri) {
					 
				}

				@Override
				public void onUpdate(PropertyInfo propertyInfo) {
					property = propertyInfo;
				}

				@Override
				public void onTimerCancel() {
					// Stops autosave and clears the id while leaving draft mode. After this,
					// moveNext saves on every step because isDraft is false.
					timer.cancel();
					isDraft = false;
					csPropertyId = "";
				}
			});
			propertyPicturesFragment.setArguments(getIntent().getExtras());
			return propertyPicturesFragment;
		}
		
		public Fragment loadCreatedFragment() {
			propertyCreatedFragment = new PropertyCreatedFragment();
			propertyCreatedFragment.setInitValues(property);
			propertyCreatedFragment.setListener(new PropertyCreatedFragment.OnFragmentInteractionListener() {
				
				@Override
				public void onContinueButtonPressed(PropertyInfo propertyinfo) {
					property = propertyinfo;
					// Opens the view screen for the saved listing's id and closes the wizard.
					Intent i = new Intent(myContext, ViewPropertyActivity.class);
					i.putExtra("csPropertyId", property.csId);
					myContext.startActivity(i);
					finish();
				}

				@Override
				public void onFragmentInteraction(Uri uri) {
					
				}

			});
			propertyCreatedFragment.setArguments(getIntent().getExtras());
			return propertyCreatedFragment;
		}
		
		public void changePage() {
			// All five icons are switched off first, then the current one is switched on; the
			// created page turns all of them on. propertyOption is set to the section the page
			// edits, and the created page leaves it unchanged.
			fragment_pager.setCurrentItem(eProperty.getValue(), true);
			btn_add_basic_info.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.contact_off, myContext));
			btn_add_price.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.price_off, myContext));
			btn_add_detail.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.detail_off, myContext));
			btn_add_room.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.specs_off, myContext));
			btn_add_photo.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.pictures_off, myContext));

			if (eProperty == PropertyFragment.eBasic) {
				if (property != null) {
					if (property.businessInfo != null){
						// A real business loads its team list asynchronously. No business, or the
						// placeholder option, refreshes the page with the teamMembers field.
						if (!property.businessInfo.csOptionID.equalsIgnoreCase(ListingOptions.getSelectOPtion(myContext).csOptionID))
							getTeamMembers(property.businessInfo.csOptionID);
						else
							propertyBasicInfoFragment.updateScreenData(property, teamMembers);
					} else
						propertyBasicInfoFragment.updateScreenData(property, teamMembers);
					propertyOption = PropertyInfo.PropertyOptions.eContact;
				}
				btn_add_basic_info.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.contact_on, myContext));
			} else if (eProperty == PropertyFragment.ePrice) {
				if (property != null) {
					propertyPriceFragment.updateScreenData(property);
				}
				propertyOption = PropertyInfo.PropertyOptions.eCost;
				btn_add_price.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.price_on, myContext));
			} else if (eProperty == PropertyFragment.eDetail) {
				if (property != null) {
					propertyDetailInfoFragment.updateScreenData(property);
				}
				// The detail page maps to the eBasic section, while the basic page maps to
				// eContact.
				propertyOption = PropertyInfo.PropertyOptions.eBasic;
				btn_add_detail.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.detail_on, myContext));
			} else if (eProperty == PropertyFragment.eSpecs) {
				if (property != null) {
					propertySpecsFragment.updateScreenData(property);
				}
				propertyOption = PropertyInfo.PropertyOptions.eSpecifications;
				btn_add_room.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.specs_on, myContext));
			} else if (eProperty == PropertyFragment.ePicture) {
				if (property != null) {
					propertyPicturesFragment.updateScreenData(property);
				}
				propertyOption = PropertyInfo.PropertyOptions.ePhotos;
				btn_add_photo.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.pictures_on, myContext));
			} else if (eProperty == PropertyFragment.eCreated) {
				btn_add_basic_info.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.contact_on, myContext));
				btn_add_price.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.price_on, myContext));
				btn_add_detail.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.detail_on, myContext));
				btn_add_room.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.specs_on, myContext));
				btn_add_photo.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.pictures_on, myContext));
				propertyCreatedFragment.updateScreenData(property);
			}
		}

		/**
		 * Permissions are checked in a chain: camera, then media, then storage below Android 13,
		 * then the popup. A missing permission is requested, and the chain resumes in
		 * onRequestPermissionsResult.
		 */
		public void TakePhotoPermission() {
			if (!PermissionUtils.checkCameraPermission(AddPropertyActivity.this)) {
				PermissionUtils.requestCameraPermission(AddPropertyActivity.this);
			} else {
				PickPhotoPermission();
			}
		}

		public void PickPhotoPermission() {
			if (!PermissionUtils.checkMediaPermission(AddPropertyActivity.this)) {
				PermissionUtils.requestMediaPermission(AddPropertyActivity.this);
			} else {
				if (CommonMethods.isBuildBelowAndroid13()) {
					TakeStoragePermission();
				} else {
					showPermissionPopup();
				}
			}
		}

		public void TakeStoragePermission() {
			if (!PermissionUtils.checkStoragePermission(AddPropertyActivity.this)) {
				PermissionUtils.requestStoragePermission(AddPropertyActivity.this);
			} else {
				showPermissionPopup();
			}
		}

		@Override
		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			// Continue the permission chain according to the request that just finished
			switch (requestCode) {
				// Each request code resumes the chain at the next step, whatever grantResults
				// holds, so a denial does not stop the remaining checks.
				case 541:
					PickPhotoPermission();
					break;
				case 546:
					if (CommonMethods.isBuildBelowAndroid13()) {
						TakeStoragePermission();
					} else {
						showPermissionPopup();
					}
					break;
				case 542:
					showPermissionPopup();
					break;
			}
		}

		/**
		 * Passes the names of the permissions this screen uses to showDeniedMessage. Both outcomes
		 * are ignored here.
		 */
		public void showPermissionPopup() {
			ArrayList<String> arrayList = new ArrayList<String>();
			arrayList.add("CAMERA");
			arrayList.add("MEDIA");
			if (CommonMethods.isBuildBelowAndroid13())
				arrayList.add("STORAGE");
			PermissionUtils.showDeniedMessage(arrayList, myContext, new BasicResponse() {
				@Override
				public void onSuccess() {
				}

				@Override
				public void onFail(String msg) {
				}
			});
		}

		void moveNext(PropertyFragment tempFragment) {
			// Saves before moving when the listing has an id or is no longer a draft. Example: a
			// new listing (id "", isDraft true) just changes page. A listing with id "abc" changes
			// page only after a successful save; on failure it stays put and a message box is
			// shown.
			if (csPropertyId != null && (csPropertyId.length()>0 || !isDraft))
				saveEditedData(false, tempFragment);
			else {
				eProperty = tempFragment;
				changePage();
			}
		}

		void saveEditedData(boolean isExit, PropertyFragment tempFragment) {
			// The uploaded section is propertyOption, meaning the page being left, not the target
			// page. On success, the server's copy replaces property before navigation.
			AddEditPropertyInfo addEditPropertyInfo = new AddEditPropertyInfo(myContext, property);
			addEditPropertyInfo.setUpdateListener(new AddEditPropertyInfo.UpdateListener() {
				@Override
				public void onSuccess(String response, PropertyInfo propertyInfo) {
					property = propertyInfo;
					// isExit true means finish the wizard: go to the created page, or close the
					// screen if already there. isExit false moves to tempFragment.
					if (isExit) {
						if (eProperty == PropertyFragment.eCreated)
							finish();
						else {
							eProperty = PropertyFragment.eCreated;
							changePage();
						}
					} else {
						eProperty = tempFragment;
						changePage();
					}
				}

				@Override
				public void onFailure(String result) {
					CommonMethods.showMessageBox("", result, myContext);
				}
			});
			addEditPropertyInfo.updatePropertyData(propertyOption);
		}

		void getUpdatedData() {
			// Asks the fragment that edits the propertyOption section to hand over its current
			// values without moving on.
			if (propertyOption == PropertyInfo.PropertyOptions.eBasic) {
				propertyDetailInfoFragment.moveToNextScreen(false);
			} else if (propertyOption == PropertyInfo.PropertyOptions.eContact) {
				propertyBasicInfoFragment.moveToNextScreen(false);
			} else if (propertyOption == PropertyInfo.PropertyOptions.eSpecifications) {
				propertySpecsFragment.moveToNextScreen(false);
			} else if (propertyOption == PropertyInfo.PropertyOptions.eCost) {
				propertyPriceFragment.moveToNextScreen(false);
			} else if (propertyOption == PropertyInfo.PropertyOptions.ePhotos) {
				propertyPicturesFragment.moveToNextScreen(false);
			}
		}

		private TextView textTitle;
		private PropertyBasicInfoFragment propertyBasicInfoFragment = null;
		private PropertyPriceFragment propertyPriceFragment = null;
		private PropertyDetailInfoFragment propertyDetailInfoFragment = null;
		private PropertySpecsFragment propertySpecsFragment = null;
		private PropertyPicturesFragment propertyPicturesFragment = null;
		private PropertyCreatedFragment propertyCreatedFragment = null;
		/**
		 * Replaced in onCreate by the id from the intent extras. After onTimerCancel it becomes ""
		 * again.
		 */
		private String csPropertyId = "";
		/**
		 * Starts as eContact, which matches the basic page shown first.
		 */
		private PropertyInfo.PropertyOptions propertyOption = PropertyInfo.PropertyOptions.eContact;

		/**
		 * Positions 0 to 5 match PropertyFragment values. FragmentPagerAdapter calls getItem only
		 * when it has no fragment for a position, so each load method normally runs once per page.
		 */
		public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			switch (position){
				case 0:
					return loadBasicInfoFragment();
				case 1:
					return loadPriceFragment();
				case 2:
					return loadBasicDetailFragment();
				case 3:
					return loadSpecsFragment();
				case 4:
					return loadPictureFragment();
				case 5:
					return loadCreatedFragment();
			}
			return null;
		}

		@Override
		public int getCount() {

		// Must equal the number of PropertyFragment values, or changePage would target a missing
		// page.
		return 6;
		}
	}
		
		/**
		 * Fetches the team list for the business asynchronously and hands it straight to the basic
		 * page.
		 */
		void getTeamMembers(String businessId) {
			MyTeamMemberList myTeamMemberList = new MyTeamMemberList(myContext);
			myTeamMemberList.setListener(new MyTeamMemberList.MyListingListener() {
				@Override
				public void onGetMyList(ArrayList<TeamMember> arrayList) {
					for (int i=0; i<arrayList.size(); i++) {
					}
					propertyBasicInfoFragment.updateScreenData(property, arrayList);
				}
			});
			myTeamMemberList.getTeamMemberList(businessId, CommonEnum.SourceItemType.eBusiness, false);
		}

	@Override
	public void onFail(boolean flag) {

	}

	ImageVideoPicker imageVideoPicker = null;

	private BottomNavigationBar bottomNavigationBar = null;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the autosave task so it stops posting saves once the screen is gone. timer stays
		// null when no draft timer was started.
		if (timer != null)
			timer.cancel();
	}

	private boolean isDraft = false;
	private Timer timer;

	private void callDraftApiAfterTime() {
		// The first run is after 1000 ms, then every 8000 ms (at 1 s, 9 s, 17 s and so on) on the
		// Timer's background thread. The work is posted to the main looper because saveDraft reads
		// fragments and views.
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Execute your method here on every interval
				Log.e("DEVLOG", "BroadCast Sent");
				new Handler(Looper.getMainLooper())
						.post(new Runnable() {

							@Override
							public void run() {
								// isDraft is read again at run time, so drafts stop saving as soon
								// as onTimerCancel clears it, even if a tick is already queued.
								if (AddPropertyActivity.this.isDraft)
									saveDraft();
							}
						});
			}
		}, 1000, 8000);
	}

	/**
	 * The listing name last accepted by the name check. It is compared on each draft tick so the
	 * check runs only after the name changes.
	 */
	private String verifiedName = "";

	private void saveDraft() {
		// A draft is sent only once the detail page exists and the name is not empty.
		if (!checkMandatoryFields()){
			return;
		}

		// The name check is asynchronous and does not hold back this draft save.
		if (!verifiedName.equalsIgnoreCase(property.csName)) {
			checkListingName();
		}

			// The page being shown supplies the latest values and replaces the property set by
			// checkMandatoryFields. On the created page, the detail page's values are kept.
			if (eProperty == PropertyFragment.eBasic) {
				property = propertyBasicInfoFragment.getPropertyInfoForBasic();
			}

			if (eProperty == PropertyFragment.ePrice) {
				property = propertyPriceFragment.getPropertInfoForPayment();
			}

			if (eProperty == PropertyFragment.eDetail) {
				property = propertyDetailInfoFragment.getPropertInfoForDeatil();
			}

			if (eProperty == PropertyFragment.eSpecs) {
				property = propertySpecsFragment.getPropertInfoForSpecs();
			}

			if (eProperty == PropertyFragment.ePicture) {
				property = propertyPicturesFragment.getPropertInfoForPictures();
			}

		Log.e("DEVLOG", "getPropertyInformation: " + property);

		callDraftApi(property);
	}

	private void callDraftApi(PropertyInfo draftInfo) {
		AddEditPropertyInfo addEditPropertyInfo = new AddEditPropertyInfo(myContext, draftInfo);
		addEditPropertyInfo.setListener(new AddEditPropertyInfo.AddEditInfoListener() {
			// The server copy, which carries the listing id, replaces property. The first success
			// turns on the bottom bar's draft alert for that id.
			@Override
			public void onUpdate(PropertyInfo propertyInfo) {
				property = propertyInfo;
				if (!isDraftAlertDialogUpdate) {
					bottomNavigationBar.setShowDraftAlert(true, property.csId);
					isDraftAlertDialogUpdate = true;
				}
			}

			// Errors are ignored; the next timer tick tries again.
			@Override
			public void onError(String error) {

			}
		});
		addEditPropertyInfo.callForApiDraft();
	}

	private boolean checkMandatoryFields(){

		// Besides checking, this replaces property with the detail page's values.
		if (propertyDetailInfoFragment == null)
			return false;
			property = propertyDetailInfoFragment.getPropertInfoForDeatil();

			if (property == null)
				return false;

		if (property.csName.length()<=0){
			return false;
		}
		return true;
	}

	private void checkListingName() {
		ListingOptions listingOptions = new ListingOptions();
		listingOptions.setCheckListingNameListener(new ListingOptions.CheckListingNameListener() {
			@Override
			public void isNameExists(boolean isExists) {
				// verifiedName changes only when the callback reports true. Until then the check
				// is repeated on every draft tick.
				if (isExists){
					verifiedName = property.csName;
				}
			}
		});
		listingOptions.checkListingName(property.csName, ListingOptions.getPropertyOption(myContext).csOptionID);
	}
}
