/*
 * Shows a single task listing and lets the viewer like, bookmark, share, contact the owner, open
 * the address in a map app or go to the edit screen. onCreate reads the task id, and init binds
 * the views and registers the xRefTable listener. It then sets up the gallery, activity bar and
 * contact bar, and last calls populateTaskCategoryList. That call loads the task through
 * populateInfo, either at once or after the category list arrives, and AddEditTaskInfo's onUpdate
 * hands the result to setEventViewData, which fills every view. The taskInfo field is the shared
 * state: it is replaced on load, its like and bookmark flags are changed by the activity bar, and
 * onBackPressed returns them to the caller.
 */
package com.ixsavel.workapp_v2.listing.task.view_task;

import android.Manifest;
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
import com.ixsavel.imagegallery.ScrollGalleryView;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.MyGeoLocation;
import com.ixsavel.workapp.BottomNavigationBar;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.GoogleLoginBaseActivity;
import com.ixsavel.workapp_v2.listing.CommonViews.ViewActivityBar;
import com.ixsavel.workapp_v2.listing.CommonViews.ViewContactBar;
import com.ixsavel.workapp_v2.listing.CommonViews.ViewGalleryLayout;
import com.ixsavel.workapp_v2.listing.ListingOptions;
import com.ixsavel.workapp_v2.listing.task.AddEditTaskInfo;
import com.ixsavel.workapp_v2.listing.task.TaskInfo;
import com.ixsavel.workapp_v2.listing.task.add_task.AddTaskActivity;
import com.ixsavel.workapp_v2.startup.MenuNavigationPanel;
import com.ixsavel.xRefData.xRefTable;

import org.json.JSONObject;

/**
 * Handles clicks on the edit button, back image and address text, and implements the geo-location
 * listener with two empty callbacks.
 */
public class ViewTaskActivity extends GoogleLoginBaseActivity implements View.OnClickListener,MyGeoLocation.MyGeoLocationListener {
	/**
	 * Set to this in init and used both as Context and as Activity by the helpers, dialogs and
	 * permission calls; it is null until init runs.
	 */
	ViewTaskActivity myContext;
	LinearLayout editLayout,btnEdit;

	/**
	 * Starts as an empty TaskInfo so the activity bar and the back result can read default values
	 * before the load finishes; setEventViewData replaces it with the loaded object.
	 */
	TaskInfo taskInfo;
	TextView textTitle,textDescription,textAddress,textPrice,textLastUpdate,textTime,textCategory;

	ViewContactBar viewContactBar;
	ViewGalleryLayout viewGalleryLayout;
	ViewActivityBar viewActivityBar;

	xRefTable xRefTableObject;
	/**
	 * Filled from the "csTaskID" extra; when it is null or empty, populateInfo loads nothing and
	 * the screen stays blank.
	 */
	String csTaskId = "";
	/**
	 * Stays null until the first Facebook share, so onActivityResult checks it before forwarding
	 * anything.
	 */
	CallbackManager callbackManager;
	ShareDialog shareDialog;
	DrawerLayout drawer;
	MenuNavigationPanel menuNavigationPanel;
	View menu_navigation;
	BottomNavigationBar bottomNavigationBar = null;
	View navigation;
	ImageView bottomSearchImage,backImage;
	View viewContactLayout;
	private ScrollGalleryView scrollGalleryView;
	/**
	 * The formatted address set in setEventViewData, which the map dialog later puts into its
	 * intent.
	 */
	private String csAddress;



	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the bottom bar's button selection and listener are set again
		// whenever the activity returns to the foreground.
		navigationBarInit();
	}

	@Override
	protected void onCreate(Bundle saved_instance_state) {
		super.onCreate(saved_instance_state);
		setContentView(R.layout.activity_view_task_v2);

		Intent intent = getIntent();

		Bundle bundle = intent.getExtras();
		// The launching intent must carry the task id under "csTaskID", the same key this screen
		// uses when it opens AddTaskActivity.
		csTaskId  = bundle.getString("csTaskID");

		init();
		// Must follow init, because drawer and menu_navigation are assigned only here, and
		// onBackPressed and the bottom bar's menu callback both read them.
		MenuNavigationInit();
	}
	public void init() {
		// Assigned first because xRefTable, the bars and the category check all take myContext.
		myContext = this;
		taskInfo = new TaskInfo();
		editLayout = findViewById(R.id.editLayout);
		btnEdit = findViewById(R.id.btnEdit);

		bottomSearchImage = findViewById(R.id.bottom_search_icon);
		textTitle = findViewById(R.id.textTaskTitle);
		textDescription = findViewById(R.id.textDescription);
		textAddress = findViewById(R.id.textAddress);
		textPrice = findViewById(R.id.textPrice);
		textLastUpdate = findViewById(R.id.textLastUpdate);
		textTime = findViewById(R.id.textTime);
		textCategory = findViewById(R.id.textCategory);

		backImage = findViewById(R.id.btn_back);

		btnEdit.setOnClickListener(this);
		backImage.setOnClickListener(this);
		textAddress.setOnClickListener(this);

		// The listener is attached before populateTaskCategoryList runs at the end of init, so an
		// asynchronous category response is not missed.
		xRefTableObject = new xRefTable(myContext);
		xRefTableObject.setListener(new xRefTable.xRefTableListener() {
			@Override
			public void onGetXRefData(JSONObject jsonObject) {
				// A task-category response stores the list and then loads the task itself
				// (populateInfo). A profile-visibility response also loads it, and
				// populateTaskCategoryList loads it directly when the list is already stored.
				if (jsonObject.has(xRefTable.TYPE_TASK_CATEGORY)) {
					xRefTable.updateTaskCategoryList(myContext, jsonObject);
					populateInfo();
				} else if (jsonObject.has(xRefTable.TYPE_PROFILE_VISIBILITY)) {
					xRefTable.updateProfileVisibility(myContext, jsonObject);
					populateInfo();
				}
			}
		});

        // Blanks every text field until setEventViewData fills them with the loaded task.
        resetTextViews();

		initGalleryBar();
		// Initialised with the still-empty taskInfo; setEventViewData calls
		// updateListingActivityInfo again once real data exists.
		initListingActivityBar();
		initContactLayoutBar();

		// Kept last because it may call populateInfo straight away, and the load result needs
		// every view and bar already set up.
		populateTaskCategoryList();

    }

    public void resetTextViews() {
		textLastUpdate.setText("");
		textAddress.setText("");
		textTitle.setText("");
		textDescription.setText("");
		textPrice.setText("");
		textTime.setText("");
		textCategory.setText("");
    }

	@Override
	public void onBackPressed() {
		// Back first closes an open drawer and goes no further, so leaving the screen takes a
		// second press.
		if(drawer.isDrawerOpen(menu_navigation)){
			drawer.closeDrawer(menu_navigation);
			return;
		}
		// The result carries the task id and the current like and bookmark flags, which the
		// activity bar listener keeps up to date, and is returned with RESULT_OK.
		Intent in = new Intent();
		in.putExtra("id",csTaskId);
		in.putExtra("isLiked",taskInfo.isLiked);
		in.putExtra("isBookMarked",taskInfo.isBookmarked);
		setResult(RESULT_OK,in);
		super.onBackPressed();
	}

	public void navigationBarInit() {
		navigation = findViewById(R.id.navigation);
		bottomNavigationBar = BottomNavigationBar.get(getApplication());
		bottomNavigationBar.navigationBarInit(myContext,navigation);
		bottomNavigationBar.selectButton(BottomNavigationBar.BottomBarOptions.eSearch);
		bottomNavigationBar.setRequiredSave(false);
		bottomNavigationBar.setListener(new BottomNavigationBar.BottomButtonClickListener() {
			@Override
			public void onSaveEdit(BottomNavigationBar.BottomBarOptions bottomBarOptions) {
			}

			@Override
			public void onMenuClick() {
				if(drawer.isDrawerOpen(menu_navigation)){
					drawer.closeDrawer(menu_navigation);
				}else{
					drawer.openDrawer(menu_navigation);
				}
			}
		});
	}

	public void MenuNavigationInit() {
		drawer = findViewById(R.id.drawer_layout);

		menu_navigation = findViewById(R.id.menu_navigation_panel);
		// Locked closed so the user cannot swipe the drawer open; the bottom bar's menu button can
		// still open it programmatically.
		drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		menuNavigationPanel = new MenuNavigationPanel(this, myContext, menu_navigation);
		menuNavigationPanel.navigationPanelInit();
		menuNavigationPanel.setEventName("VIEW_A_TASK");
		menuNavigationPanel.setListener(new MenuNavigationPanel.menuClickListener() {
			@Override
			public void onCloseMenu() {
				drawer.closeDrawer(menu_navigation);
			}
		});
	}


    public void populateTaskCategoryList() {
		// When the category list is not stored yet, the request is asynchronous and the xRefTable
		// listener calls populateInfo when the response arrives.
		if (!xRefTable.isTaskCategoryListUpdated(myContext)) {
			xRefTableObject.getXRefData(xRefTable.TYPE_TASK_CATEGORY);
		} else {
			populateInfo();
		}
	}

    public void populateInfo() {
        if (csTaskId != null && csTaskId.length() > 0) {
            // Only the id is set on the current object before it is handed to AddEditTaskInfo; the
            // other fields arrive in onUpdate.
            taskInfo.csId = csTaskId;
            AddEditTaskInfo addEditInfo = new AddEditTaskInfo(myContext,taskInfo);
            addEditInfo.setListener(new AddEditTaskInfo.AddEditInfoListener() {
                @Override
                public void onUpdate(TaskInfo taskInfo) {
                    // The parameter shadows the field; setEventViewData stores it, so later reads
                    // of the field see the loaded task.
                    setEventViewData(taskInfo);
                }

                @Override
                public void onError(String csMessage) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(myContext,
                            android.R.style.Theme_DeviceDefault_Light_Dialog));
                    dialog.setMessage(csMessage);
                    dialog.setPositiveButton(getResources().getString(R.string.id_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            arg0.cancel();
                            // Closes the screen after a load error, since it has nothing to show.
                            finish();
                        }
                    });
                    dialog.show();
                }
            });
            addEditInfo.getTaskViewData();
        }
    }

	public void initGalleryBar() {
		viewGalleryLayout = new ViewGalleryLayout(myContext);
		View v = findViewById(R.id.viewGalleryLayout);
		viewGalleryLayout.ViewGalleryLayoutInit(v,getSupportFragmentManager());
	}

	public void initListingActivityBar() {
		viewActivityBar = new ViewActivityBar(myContext,(LayoutInflater) myContext.getSystemService
				(Context.LAYOUT_INFLATER_SERVICE));
		View v = findViewById(R.id.activityLayout);
		viewActivityBar.ViewActivityBarInit(v);

		// Reads the default flags and ids of the empty taskInfo here; the loaded values are
		// applied later in setEventViewData.
		viewActivityBar.updateListingActivityInfo(taskInfo.isBookmarked, taskInfo.isLiked, taskInfo.isOwner,
				taskInfo.isEditing_allowed, taskInfo.totalLikes, taskInfo.csId, taskInfo.csName,
				ListingOptions.getTaskOption(myContext).csOptionID, taskInfo.csShareURL, taskInfo.csTrackingID);

		viewActivityBar.setListener(new ViewActivityBar.ViewListingActivityListener() {
			@Override
			public void onLiked(boolean isLiked) {
				// Keeps the field in step with the bar so onBackPressed reports the latest state.
				taskInfo.isLiked = isLiked;
			}

			@Override
			public void onBookmark(boolean isBookMarked) {
				taskInfo.isBookmarked = isBookMarked;
			}

			@Override
			public void onFacebook(String postURL, String postTitle, String csHashtag,
								   String postDescription, String imageURL,boolean isEventFavorite) {
				// Only the URL, title and hashtag are passed on; the description, image URL and
				// favourite flag are ignored.
				shareFacebook(postURL,postTitle,csHashtag);
			}

			@Override
			public void onFacebookMessage(String gif_url) {
				ShareToMessengerParamsBuilder shareToMessengerParamsBuilder =
						ShareToMessengerParams.newBuilder(Uri.parse("android.resource://"+myContext.getPackageName()+"/drawable/workapp_share_message"),"image/png");
				MessengerUtils.shareToMessenger(myContext,1001,shareToMessengerParamsBuilder.build());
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

	/**
	 * Casts the drawable to BitmapDrawable, so resId must name a bitmap resource; any other
	 * drawable type throws ClassCastException.
	 */
	private Bitmap toBitmap(int resId) {
		BitmapDrawable btm_drawable=(BitmapDrawable) getResources().getDrawable(resId);
		Bitmap bmp = btm_drawable.getBitmap();
		return bmp;
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnEdit:
				Intent intent = new Intent(myContext, AddTaskActivity.class);
				// Passes the id under the same "csTaskID" key that onCreate reads.
				intent.putExtra("csTaskID",taskInfo.csId);
				myContext.startActivity(intent);
				break;
			case R.id.btn_back:
				onBackPressed();
				break;

			case R.id.textAddress:
				// Address clicks do nothing until a task with address data has loaded.
				if (taskInfo.addressInfo == null) {
					return;
				}
				// When the street address may be shown, or the viewer may edit, the dialog uses
				// the map prompt; otherwise it uses the street-privacy prompt. Both dialogs open
				// the map with csAddress.
				if (CommonMethods.isShowStreetAddress(taskInfo.addressInfo) || taskInfo.isEditing_allowed) {
						dialogAlert(true);
					return;
				}
				dialogAlert(false);
				break;
			default:
				break;
		}
	}

	public void setEventViewData(TaskInfo taskInfo) {
		this.taskInfo = taskInfo;


		csAddress = CommonMethods.getFormattedAddress(taskInfo.addressInfo);

		// A missing currency country gives an empty currency name, but paymentInterval and
		// selectedCategory are read without checks and must be non-null.
		String csCurrencyName = this.taskInfo.currencyCountry != null ? this.taskInfo.currencyCountry.csCurrencyName : "";
		// The price text is the formatted budget, a space, and then the interval's option name.
		String csPriceValue = CommonMethods.getFormattedPrice(this.taskInfo.nTaskBudgetAmount, csCurrencyName, this.taskInfo.paymentInterval, true) + " " + this.taskInfo.paymentInterval.csOptionName;

		textTitle.setText(taskInfo.csName);
		textDescription.setText(taskInfo.csDescription);
		textPrice.setText(csPriceValue);
		textCategory.setText(this.taskInfo.selectedCategory.csOptionName);
		SpannableString spanableString = CommonMethods.getUnderlineString(taskInfo.addressInfo, csAddress);
		textAddress.setText(spanableString);

		// csOwnerID must be non-null; the viewer counts as owner when it matches the signed-in
		// user's id ignoring case, or when either server flag is set.
		if (this.taskInfo.csOwnerID.equalsIgnoreCase(AppConstants.appContact.csUserID) || this.taskInfo.isOwner || this.taskInfo.isEditing_allowed) {
			// Owner or editor: no enquiry bar, show the edit option instead
			viewContactLayout.setVisibility(View.GONE);
			editLayout.setVisibility(View.VISIBLE);
		} else {
			// Any other viewer gets the enquiry bar, filled with the business, the contact
			// details, the task name as subject and the task images.
			viewContactBar.updateBusinessInfo(this.taskInfo.selectedBusiness, this.taskInfo.csOwnerID);
			viewContactBar.updateContactInfo(this.taskInfo.contactInfos, taskInfo.contactInfo,
					this.taskInfo.isSameCountry, this.taskInfo.csTrackingID, "VIEW_A_TASK",
					taskInfo.csId, taskInfo.csName, ListingOptions.getTaskOption(myContext), this.taskInfo.csOwnerID);
			viewContactBar.setSubject(taskInfo.csName);
			viewContactBar.groupImagesForEnquiry(taskInfo.mediaInfoList);
		}

		textLastUpdate.setText(CommonMethods.getLastRefreshedDate(this.taskInfo.updateDate,myContext));
		// Shows the task's period as the start text, the short "to" string and the end text.
		setEventDateTime(this.taskInfo.nStartDate, this.taskInfo.nEndDate);

		viewGalleryLayout.updateGalleryView(null, taskInfo.mediaInfoList, "", this.taskInfo.averageRating,null);
		// The rating is made clickable only when the average is above zero.
		if(this.taskInfo.averageRating > 0) {
			viewGalleryLayout.updateRatingClick(taskInfo.csId, ListingOptions.getTaskOption(myContext).csOptionID);
		}

        viewActivityBar.updateListingActivityInfo(this.taskInfo.isBookmarked, this.taskInfo.isLiked, this.taskInfo.isOwner,
                this.taskInfo.isEditing_allowed, this.taskInfo.totalLikes, taskInfo.csId, taskInfo.csName,
                ListingOptions.getTaskOption(myContext).csOptionID, this.taskInfo.csShareURL,
                this.taskInfo.csTrackingID);

		// Asks for the phone-call permission after each load if it is not already granted.
		CallPermission();

		// eStatus must be non-null; the status layout is shown only for tasks under review and is
		// never hidden again here.
		if(taskInfo.eStatus.equals(CommonMethods.ListingStatus.eUnderReview)){
			findViewById(R.id.statusLayout).setVisibility(View.VISIBLE);
		}

	}

	public void CallPermission() {
		if (ContextCompat.checkSelfPermission(myContext, Manifest.permission.CALL_PHONE)
				!= PackageManager.PERMISSION_GRANTED) {
			// The request code 100 is matched in onRequestPermissionsResult.
			ActivityCompat.requestPermissions(myContext,
					new String[]{Manifest.permission.CALL_PHONE},
					100);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 100:
				// A grant does nothing, while a denial or an empty result, such as a cancelled
				// request, leads to showPermissionPopup.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				} else {
					showPermissionPopup();
				}
				break;
		}
	}

	public void showPermissionPopup() {
		String message = "", permission_names = "";
		if (ContextCompat.checkSelfPermission(myContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
			// After a denial, a false rationale result means the system will not ask again, so
			// only then is the user told to change it.
			boolean isNeverAsked = !ActivityCompat.shouldShowRequestPermissionRationale(myContext, Manifest.permission.CALL_PHONE);
			if (isNeverAsked) {
				// Each name gets a trailing ", " that the substring below removes; with one name,
				// "Name, " becomes "Name".
				permission_names += getResources().getString(R.string.id_telephone) + ", ";
			}
		}
		// An empty list means there is nothing to report, so no dialog is shown.
		if (permission_names.length() > 0) {
			permission_names = permission_names.substring(0, permission_names.length() - 2);
			message = String.format(getResources().getString(R.string.id_permission_denied_msg), permission_names);
			AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(myContext,
					android.R.style.Theme_DeviceDefault_Light_Dialog));
			dialog.setMessage(message);
			dialog.setPositiveButton(getResources().getString(R.string.id_ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					arg0.cancel();
				}
			});
			dialog.show();
		}
	}

	public void setEventDateTime(long nStartTime, long nEndTime) {
		String csStartDate = CommonMethods.getTaskDateTimeInString(nStartTime);
		String csEndDate =  CommonMethods.getTaskDateTimeInString(nEndTime);
		// For example, a start text A and end text B give "A <to> B", where <to> is the
		// id_to_small string.
		String csText = csStartDate + " " + getString(R.string.id_to_small) + " " + csEndDate;
		textTime.setText(csText);
	}

	public void shareFacebook(String postURL, String postTitle, String csHashtag) {
		// Each share initialises the SDK and builds a new CallbackManager and ShareDialog,
		// replacing those from any earlier share.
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

		// When the dialog cannot show link content, the share silently does nothing.
		if (ShareDialog.canShow(ShareLinkContent.class)) {

			String csQuote;

			// Owners and editors get a different quote template from other viewers; both are
			// filled with the task-post label and the task name.
			if(taskInfo.csOwnerID.equalsIgnoreCase(AppConstants.appContact.csUserID) || (taskInfo.isOwner  || taskInfo.isEditing_allowed)){
				csQuote = String.format(myContext.getResources().getString(R.string.id_share_text_for_view_profile_post),
						getString(R.string.id_task_post), taskInfo.csName);
			}else{
				csQuote = String.format(myContext.getResources().getString(R.string.id_share_text_for_created_profile_post),
						getString(R.string.id_task_post), taskInfo.csName);
			}

			ShareHashtag shareHashtag = new ShareHashtag.Builder()
					.setHashtag(csHashtag)
					.build();
			ShareLinkContent content = new ShareLinkContent.Builder()
					.setContentUrl(Uri.parse(postURL))
					.setImageUrl(Uri.parse(xRefTable.getLogoURL(myContext)))
					.setShareHashtag(shareHashtag)
					.setQuote(csQuote)
					.build();
			shareDialog.show(content);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results with either of these two request codes go to the callback manager, but only
		// after a share has created it.
		if (requestCode == Integer.parseInt("64206") && callbackManager != null) {
			Log.w("facebook request code", "" + requestCode);
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}else if(requestCode == Integer.parseInt("64207") && callbackManager != null){
			Log.w("facebook request code", "" + requestCode);
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void dialogAlert(boolean hasAddress) {
		String message;
		if (hasAddress) {
			message = getResources().getString(R.string.id_google_maps_alert_title);
		} else {
			message = getResources().getString(R.string.id_google_maps_street_privacy_alert);
		}

		new AlertDialog.Builder(new ContextThemeWrapper(myContext,
				android.R.style.Theme_DeviceDefault_Light_Dialog))
				.setMessage(message)
				.setPositiveButton(R.string.id_yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Builds a geo URI whose query is the encoded address followed by a label
						// in parentheses, and hands it to any app that can view it.
						Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
								Uri.parse("geo:0,0?q=" + Uri.encode(csAddress) + " ("
										+ Uri.encode(csAddress + ")")));
						startActivity(intent);
						dialog.dismiss();
					}
				}).setNegativeButton(R.string.id_no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
				.setIcon(android.R.drawable.ic_dialog_alert)
				.show();
	}

    @Override
    public void onGetGeoLocation(JSONObject jsonObject) {

    }

    @Override
    public void onGetGeoLocationFailed(String response) {

    }
}
