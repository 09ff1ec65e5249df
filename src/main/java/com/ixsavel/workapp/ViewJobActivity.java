/*
 * Shows one job posting fetched from the server by the ID passed in the launching intent, and lets
 * the viewer call, message, open the website, see ratings, share, file the job in a folder, or
 * open an attached document. onCreate reads csJobID and binds the views, then onResume loads the
 * posting whenever bRefresh is set. getJobPostData runs the request on a background thread and
 * hands the parsed JSON to getJobPostHandler, which fills the fields such as csOwner, csInGroup,
 * isAvailable and isBlocked that onClick later reads. Folder changes come back through the
 * MyGroups listener or the AddGroup result and trigger a reload, while downloads and calls first
 * pass through runtime permission requests answered in onRequestPermissionsResult.
 */
package com.ixsavel.workapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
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
import com.ixsavel.classes.DocumentInfo;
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
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, map callback and group listener, so every button, every
 * folder popup outcome and map setup are routed back into this single instance and its shared
 * fields.
 */
public class ViewJobActivity extends FragmentActivity implements View.OnClickListener, OnMapReadyCallback, MyGroups.MyGroupsListener
{
	/**
	 * Set to this in init and used as both context and listener everywhere, so it is null until
	 * onCreate has run init.
	 */
	ViewJobActivity myContext;
	/**
	 * csJobID comes from the launch intent; csJobName stays empty until a load succeeds, and
	 * onClick ignores every tap while it is empty.
	 */
	String csJobID="",csJobName="";
	View view_image;
	ViewImage viewImage;
	TextView text_job_name,text_job_type,text_address,text_job_description,text_closing_date,text_job_old,text_view_description,text_website,text_call;
	TextView text_entity_status;
	/**
	 * Filled from the "jobpostdetail" response; csOwner and csInGroup hold "0" or "1" as strings
	 * and are compared case-insensitively.
	 */
	String csUserID,csUserName,csJobPhone,csJobEmail,csJobWebsite,csAddress,csLatitude,csLongitude,csOwner,csInGroup,csGroupID,csTrackingID,csGroupName;
	/**
	 * Non-empty only when a stored local conversation with the poster exists; SendMessage uses it
	 * to choose between reopening that thread and starting a new message.
	 */
	String csMessageThreadID="";
	LinearLayout call_layout,message_layout,website_layout, rating_layout;
	ImageView btn_cancel,img_share,img_add_group;
	LinearLayout btn_enquire;
	TextView text_Enquire;
	LinearLayout enquire_popup;
	LinearLayout btn_view_desc;
	ScrollView scrollLayout;
	WebView webView;
	
	//For create and add group.
	MyGroups myGroups;
	private Dialog groupDialog;
	RelativeLayout add_group_layout;
	/**
	 * Request code for the AddGroup screen; onActivityResult reloads the job only when that screen
	 * returns RESULT_OK.
	 */
	int ADD_GROUP_INTENT = 1001;
	/**
	 * Replaced by the list delivered to onGetMyGroups, with a "-1" new-folder entry appended; the
	 * popup, its adapter and the item click handler all index this same list.
	 */
	ArrayList<GroupInfo> groupInfoList = new ArrayList<GroupInfo>();
	View navigation = null;
	BottomNavigationBar bottomNavigationBar = null;

	/**
	 * Set while parsing images when an entry has the document type; if several such entries exist,
	 * the last one parsed wins.
	 */
	DocumentInfo documentInfo=null;
	/**
	 * Cleared at the start of every handler message and refilled only from image-type entries, so
	 * repeated loads do not duplicate pictures.
	 */
	ArrayList<MediaInfo> ItemsImagesList=new ArrayList<MediaInfo>();
	/**
	 * Closing date as sent by the server, parsed from a decimal string and formatted by
	 * CommonMethods for the closing label.
	 */
	long closingDateTime;

	String csJabberId = "";
	/**
	 * Starts true so the first onResume loads the job; cleared after each load attempt and set
	 * again by actions that open another screen whose changes should show on return.
	 */
	boolean bRefresh = true;
	/**
	 * Taken from MyXMPP for the poster's JID; when true, the message button asks to unblock before
	 * messaging.
	 */
	boolean isBlocked = false;
	/**
	 * False until a load succeeds and also false when the listing is deactivated, expired or under
	 * review; call, message, website, ratings, the enquiry popup and adding to a folder all return
	 * early while it is false.
	 */
	boolean isAvailable = false;

	/**
	 * Chooses between the local and the international call charges message in confirmCallOnMobile.
	 */
	boolean isSameCountry = false;
	
	MessageModuleParser messageModuleParser;

	ProgressDialog progressDialog;

	@Override
	protected void onResume()
	{
		super.onResume();

		bottomNavigationBar.setRequiredSave(false);

		//Check network for webservice
		if(bRefresh)
		{
			if(!CommonMethods.isNetworkAvailable(myContext))
			{
				CommonMethods.showMessageBox("", getResources().getString(R.string.id_network_error), myContext);
			}
			else
			{
				// getString returns null when the extra is missing, hence the null check before
				// the length test.
				if(csJobID!=null && csJobID.length()>0)
				{
					getJobPostData();
				}
			}

			bRefresh = false;
		}
	}

	int nSelectedImageIndex=0;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// A theme must be applied before super.onCreate and setContentView create the views, so
		// this check comes first.
		if(CommonMethods.isBuildBelowLollipop())
		{
			this.setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
		}

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_job);

		Logger.writeErrorLog(this, getClass().getSimpleName() +": class started");

		// The launching intent must carry extras, since getExtras() is dereferenced directly.
		csJobID=getIntent().getExtras().getString("csJobID");

		// init must run first because it sets myContext, which navigationBarInit passes to the
		// bar.
		init();
		navigationBarInit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings)
		{
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed()
	{
		// When this screen is the only activity in its task, back asks for exit confirmation
		// instead of closing straight away.
		if (myContext.isTaskRoot())
		{
			Log.e(AppConstants.TAG, "This is root activity");
			exitMessage();
		}
		else
		{
			super.onBackPressed();
		}
	}

	public void exitMessage()
	{
		try
		{
			android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
			builder.setMessage(getResources().getString(R.string.id_confirm_exit_message));
			builder.setTitle(getResources().getString(R.string.id_confirm_exit));
			builder.setPositiveButton(getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					finish();
					dialog.cancel();
				}
			});
			builder.setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.cancel();
				}
			});
			builder.show();
		}catch(Exception e)
		{e.printStackTrace();}
	}
	
	/**
	 * Binds the views, makes this activity the click listener for the header and enquiry controls,
	 * creates the MyGroups helper with this as its listener, enables JavaScript in the embedded
	 * web view used for the job's website, and prepares the image pager.
	 */
	public void init()
	{
		myContext=this;
		
		messageModuleParser = new MessageModuleParser(ViewJobActivity.this);
		
		view_image=findViewById(R.id.view_image);
		btn_cancel=findViewById(R.id.btnCancel);
		img_add_group=findViewById(R.id.img_add_group);

		img_share=findViewById(R.id.img_share);
		text_job_name=findViewById(R.id.text_job_name);
		text_job_type=findViewById(R.id.text_job_type);
		text_job_old=findViewById(R.id.text_job_old);
		text_address=findViewById(R.id.text_address);
		text_closing_date=findViewById(R.id.text_closing_date);
		text_job_description=findViewById(R.id.text_job_description);
		text_view_description=findViewById(R.id.text_view_description);
		text_call=findViewById(R.id.text_call);
		text_website=findViewById(R.id.text_website);
		rating_layout = findViewById(R.id.rating_layout);
		
		text_Enquire=findViewById(R.id.text_Enquire);
		
		text_entity_status = findViewById(R.id.text_entity_status);
		
		btn_enquire=findViewById(R.id.btn_enquire);
		enquire_popup=findViewById(R.id.enquire_popup);
		message_layout=findViewById(R.id.message_layout);
		call_layout=findViewById(R.id.call_layout);
		website_layout=findViewById(R.id.website_layout);
		btn_view_desc=findViewById(R.id.btn_view_desc);
		add_group_layout=findViewById(R.id.add_group_layout);

		scrollLayout = findViewById(R.id.scrollLayout);
		webView = findViewById(R.id.webView);
		
		btn_cancel.setOnClickListener(myContext);
		img_add_group.setOnClickListener(myContext);
		img_share.setOnClickListener(myContext);
		btn_enquire.setOnClickListener(myContext);
		message_layout.setOnClickListener(myContext);
		call_layout.setOnClickListener(myContext);
		website_layout.setOnClickListener(myContext);
		rating_layout.setOnClickListener(myContext);
		btn_view_desc.setOnClickListener(myContext);
		
		myGroups = new MyGroups(myContext);
		myGroups.setListener(this);

		// Links from the website are handled by AppWebClient inside webView rather than by an
		// outside browser.
		webView.setWebViewClient(new AppWebClient());
		webView.getSettings().setJavaScriptEnabled(true);

		viewImage = new ViewImage(myContext, view_image);
		viewImage.setBackgroundColor();
		viewImage.isShowNormal=true;
	}

	public void navigationBarInit()
	{
		navigation=findViewById(R.id.navigation);

		// The bar is obtained from the application object and then bound to this screen's
		// navigation view, tagged with the screen's event name and shown with the search tab
		// selected.
		bottomNavigationBar = BottomNavigationBar.get(getApplication());
		bottomNavigationBar.navigationBarInit(myContext,navigation);
		bottomNavigationBar.setEventName("VIEW_A_JOB");
		bottomNavigationBar.selectButton(BottomNavigationBar.BottomBarOptions.eSearch);
		bottomNavigationBar.setRequiredSave(false);
	}
	
	@Override
	public void onClick(View v)
	{
		// Every branch below reads fields filled by a load, such as csOwner and csInGroup, which
		// are null until then, so taps are ignored until csJobName has been set.
		if(csJobName!=null && csJobName.length() > 0)
		{
			switch (v.getId())
			{
				
			case R.id.btnCancel:
				CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_A_JOB", "Header_Tab_Bar", "Close");

				// Close first backs out of the website view to the details; only a second press,
				// with the web view hidden, finishes the activity.
				if(webView.getVisibility() == View.VISIBLE) {
					webView.setVisibility(View.GONE);
					scrollLayout.setVisibility(View.VISIBLE);
				}
				else {
					finish();
				}
				break;
			
			case R.id.img_share:
				CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_A_JOB", "Result", "Shared");
				// Only "1" marks the viewer as owner; the share helper receives that flag together
				// with the job name, type and ID.
				boolean isOwner = csOwner.equalsIgnoreCase("1");
				ShareApp.shareCreatedViewedProfilePost(myContext,csJobName, AppConstants.JOB, csJobID, isOwner ,true);
				break;
				
			case R.id.btn_enquire:
				// Both stored keys must be non-empty; otherwise the login screen opens instead of
				// the enquiry.
				if((AppConstants.appContact.csPublicKey.length()>0)&&(AppConstants.appContact.csPrivateKey.length()>0))
				{
					// A non-owner toggles the enquiry popup. Any other owner value opens the edit
					// screen, with bRefresh set so edits are shown when this screen resumes.
					if(csOwner.equalsIgnoreCase("0"))
					{
						if(!isAvailable)
						{
							return;
						}

						if(enquire_popup.getVisibility() == View.VISIBLE)
						{
							enquire_popup.setVisibility(View.GONE);
						}
						else
						{
							enquire_popup.setVisibility(View.VISIBLE);
						}

					}
					else
					{
						bRefresh = true;

						Intent redirectScreen = new Intent(myContext, AddJobActivity.class);
						redirectScreen.putExtra("csJobID",csJobID);
						redirectScreen.putExtra("csJobName",csJobName);
						redirectScreen.putExtra("isFromView", true);
						startActivity(redirectScreen);
					}
				}
				else
				{
					CommonMethods.openLoginActivity(myContext);
				}
				
				break;

			case R.id.btn_view_desc:
				CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_A_JOB", "Position_Description", "Click_To_View");

				if(documentInfo!=null)
				{
					// The file name is everything after the last "/", so ".../docs/brief.pdf"
					// gives "brief.pdf"; with no slash, lastIndexOf returns -1 and the whole URL
					// is used. A copy already in the app folder is opened without downloading
					// again.
					String filename=documentInfo.csDocumentURL.substring(documentInfo.csDocumentURL.lastIndexOf("/") + 1,
							documentInfo.csDocumentURL.length());
					String filePath=CommonMethods.getExternalWorkAppFolderPath()+"/"+filename;

					File fFile=new File(filePath);
					if(fFile.exists())
					{
						OpenDocumentFile(filePath);
					}
					else
					{
						DownloadDocument();
					}
				}

				break;
				
			case R.id.call_layout:
				if(!isAvailable)
				{
					return;
				}

				try
				{
					// Exceptions from the permission check or dialog are only printed, and the
					// popup is hidden either way.
					CallOnPhone();
				}catch(Exception e){e.printStackTrace();}

				enquire_popup.setVisibility(View.GONE);

				break;
				
			case R.id.message_layout:
				if(!isAvailable)
				{
					return;
				}

				if((AppConstants.appContact.csPublicKey.length()>0)&&(AppConstants.appContact.csPrivateKey.length()>0))
				{
					// A blocked poster must be unblocked first; on success updateContactHandler
					// clears isBlocked and continues into SendMessage.
					if(isBlocked)
					{
						UnBlockMessage();
					}
					else
					{
						SendMessage();
					}
				}
				else
				{
					CommonMethods.openLoginActivity(myContext);
				}
				
				break;

			case R.id.rating_layout:
				if(!isAvailable)
				{
					return;
				}
				else
				{
					CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_A_JOB", "RATINGS", "Enquired");
				}

				Intent intent = new Intent(myContext, ViewRatingActivity.class);
				intent.putExtra("csID",csJobID);
				intent.putExtra("csType", AppConstants.JOB);
				startActivity(intent);

				enquire_popup.setVisibility(View.GONE);

				break;
			
			case R.id.img_fullscreen:

				CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_A_JOB", "Larger_Image", "Click_To_View");

				// Full screen opens only when images exist, starting at nSelectedImageIndex and
				// passing the whole list with the job title.
				if(ItemsImagesList.size()>0)
				{
					Intent imageIntent = new Intent(myContext, FullScreenImage.class);
					imageIntent.putExtra("imageIndex",nSelectedImageIndex);
					imageIntent.putExtra("mediaInfoList",ItemsImagesList);
					imageIntent.putExtra("Title",text_job_name.getText().toString());
					imageIntent.putExtra("isViewOnly",true);
					startActivity(imageIntent);
				}
				
				break;
				
			case R.id.website_layout:
				if(!isAvailable)
				{
					return;
				}

				// An empty website does nothing. Otherwise the formatted address is stored back
				// and loaded inside webView, which replaces the details scroll view until Close is
				// pressed.
				if(csJobWebsite.length()>0)
				{
					csJobWebsite = CommonMethods.formattedUrl(csJobWebsite);

					CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_A_JOB", "Website", "Enquired");

					Log.d("WebsiteCheck","onClick: ViewJobActivity" + csJobWebsite);
					webView.loadUrl(csJobWebsite);
					webView.setVisibility(View.VISIBLE);
					scrollLayout.setVisibility(View.GONE);
					enquire_popup.setVisibility(View.GONE);
				}

				break;

		// The owner is sent to the edit screen. A non-owner with csInGroup "0" fetches the groups
		// that do not yet hold the item, and the answer arrives in onGetMyGroups to show the
		// popup; any other value asks to remove the job from csGroupID.
		case R.id.img_add_group:
			if ((AppConstants.appContact.csPublicKey.length() > 0) && (AppConstants.appContact.csPrivateKey.length() > 0))
			{
				if (csOwner.equalsIgnoreCase("1"))
				{
					Intent redirectScreen = new Intent(myContext, AddJobActivity.class);
					redirectScreen.putExtra("csJobID", csJobID);
					redirectScreen.putExtra("csJobName", csJobName);
					redirectScreen.putExtra("isFromView", true);
					startActivity(redirectScreen);
				}
				else
				{
					if (csInGroup.equalsIgnoreCase("0"))
					{
						if (!isAvailable)
						{
							return;
						}

						CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_A_JOB", "Group_Function", "Used");

						myGroups.getFilteredGroupList(AppConstants.appContact.csUserID, AppConstants.JOB, "notingroups");
					}
					else
					{
						if (CommonMethods.isNetworkAvailable(myContext))
						{
							CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_A_JOB", "Group_Function", "Used");

							UnGroupEntityMessage(csGroupID, csJobID, AppConstants.JOB);
						}
						else
						{
							CommonMethods.showMessageBox("", getResources().getString(R.string.id_network_error), myContext);
						}
					}
				}
			}
			else
			{
				CommonMethods.openLoginActivity(myContext);
			}

			break;
			}
		}
	}

	/**
	 * The "-1" entry added here is the new-folder row that opens AddGroup when picked. Because of
	 * it the list always has at least one item, so the popup is always shown.
	 */
	@Override
	public void onGetMyGroups(ArrayList<GroupInfo> groupInfoList)
	{
		this.groupInfoList = groupInfoList;

		GroupInfo groupInfo = new GroupInfo("-1",getResources().getString(R.string.id_new_folder_with_plus),"","",null,AppConstants.GENERAL_GROUP);
		this.groupInfoList.add(groupInfo);

		if(this.groupInfoList.size() > 0)
		{
			showAddGroupView();
		}
	}

	/**
	 * A true flag shows the saved-in-folder confirmation, whose OK reloads the job; otherwise the
	 * job reloads at once so the folder icon and membership state stay current.
	 */
	@Override
	public void onUpdateMyGroup(boolean isBookmark)
	{
		if(isBookmark)
		{
			AddBookmarkMessage();
		}
		else
		{
			getJobPostData();
		}
	}

	@Override
	public void onGetMyGroupsFailed(String csErrorCode, String csErrorReason)
	{
		CommonMethods.showMessageBox("",getString(R.string.id_error_code) + " " + csErrorCode + "\n"
				+ getResources().getString(R.string.id_error_reason) + " " + csErrorReason,myContext);
	}

	@Override
	public void onMapReady(GoogleMap googleMap)
	{
		// Depends on a load having set csLatitude and csLongitude; parseDouble throws on null or
		// non-numeric text. The camera then centres on that point at zoom level 10.
		double latitude = Double.parseDouble(csLatitude);
		double longitude = Double.parseDouble(csLongitude);

		LatLng location = new LatLng(latitude, longitude);
		googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 10));
	}

	/**
	 * The download starts at once when storage access is already granted. Otherwise request code
	 * 100 is used, and onRequestPermissionsResult starts the same download after a grant.
	 */
	public void DownloadDocument()
	{
		// Ask the user for storage permission before downloading.
		if (ContextCompat.checkSelfPermission(myContext, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		{
			ActivityCompat.requestPermissions(myContext, new String[]
					{
							android.Manifest.permission.READ_EXTERNAL_STORAGE
					}, 100);

		}
		else
		{
			new DownloadTask(myContext).execute(documentInfo.csDocumentURL);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults)
	{
		// Codes 100 and 200 match the storage and call requests made in DownloadDocument and
		// CallOnPhone. A grant resumes the action that was interrupted, and a refusal goes to
		// showPermissionPopup.
		switch (requestCode)
		{

			case 100:
			{
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					new DownloadTask(myContext).execute(documentInfo.csDocumentURL);

				}
				else
				{
					showPermissionPopup(false);

				}

				return;
			}

			case 200:
			{
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					confirmCallOnMobile();

				}
				else
				{
					showPermissionPopup(true);

				}

				return;
			}
		}
	}

	/**
	 * The dialog appears only when the permission is still denied and the system would not show a
	 * rationale, which after a refusal means further requests would not reach the user. The reason
	 * then points them to grant it manually.
	 */
	public void showPermissionPopup(boolean isCall)
	{
		String csRequestedPermission = "";
		boolean isPermissionDenied = false;

		if(isCall)
		{
			if ((ContextCompat.checkSelfPermission(myContext, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) && !(ActivityCompat.shouldShowRequestPermissionRationale(myContext,android.Manifest.permission.CALL_PHONE)))
			{
				isPermissionDenied = true;
				csRequestedPermission = getResources().getString(R.string.id_telephone) + ", ";
			}
		}
		else
		{
			if ((ContextCompat.checkSelfPermission(myContext, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) && !(ActivityCompat.shouldShowRequestPermissionRationale(myContext, android.Manifest.permission.READ_EXTERNAL_STORAGE)))
			{
				isPermissionDenied = true;
				csRequestedPermission = getResources().getString(R.string.id_storage) + ", ";
			}
		}

		if(isPermissionDenied)
		{
			if(csRequestedPermission.length()>0)
			{
				// Strips the trailing ", " added above, so "Storage, " becomes "Storage" before it
				// is formatted into the denial message.
				csRequestedPermission = csRequestedPermission.substring(0, csRequestedPermission.length()-2);
			}

			String csMessage = String.format(getResources().getString(R.string.id_permission_denied_msg),csRequestedPermission);

			android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
			builder.setMessage(csMessage);
			builder.setPositiveButton(getResources().getString(R.string.id_ok), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.cancel();
				}
			});

			builder.show();
		}
	}

	/**
	 * Sets bRefresh so returning from the messaging screens reloads the job. Without a registered
	 * phone number the user first goes to mobile registration with the poster as the pending
	 * contact. Otherwise the prefilled enquiry text is built from the user's first name, the job
	 * name and the post label, and the popup is hidden in every case.
	 */
	public void SendMessage()
	{
		bRefresh = true;

		CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_A_JOB", "Message", "Enquired");

		AppContact appContact = new AppContact(csUserID, "", csUserName, "", AppContact.ContactOptions.eContact);
		// The poster's bare JID, built from userid and the XMPP domain during the load, identifies
		// the chat partner.
		appContact.csEJabberedId = MyXMPP.createEntityBareJID(csJabberId);

		ArrayList<AppContact> appContacts = new ArrayList<>();
		appContacts.add(appContact);
		
		if(AppConstants.appContact.contactInfo.csPhoneNumber.length()<=0)
		{
			Intent mobileRegistrationScreen = new Intent(myContext,RegisterMobileActivity.class);
			mobileRegistrationScreen.putExtra("appContacts", appContacts);
			startActivity(mobileRegistrationScreen);
		}
		else
		{
			String csMessage = String.format(getResources().getString(R.string.id_enquire_message_detail_text),AppConstants.appContact.csFirstName, csJobName, getResources().getString(R.string.id_post));
			
			// An existing local thread opens directly; otherwise a new message screen is started
			// for the poster, flagged as an enquiry and carrying the tracking ID.
			if((csMessageThreadID!=null)&&(csMessageThreadID.length()>0))
			{
				//Open message room
				Intent i = new Intent(myContext,ViewMessagesActivity.class);
				i.putExtra("message", csMessage);
				i.putExtra("chat_id", csMessageThreadID);
				i.putExtra("type", AppConstants.JOB);
				i.putExtra("id", csJobID);
				i.putExtra("csTrackingID",csTrackingID);
				startActivity(i);
			}
			else
			{
				//Send new message
				Intent messageScreen = new Intent(myContext,NewMessageActivity.class);
				messageScreen.putExtra("message", csMessage);
				messageScreen.putExtra("appContacts", appContacts);
				messageScreen.putExtra("type", AppConstants.JOB);
				messageScreen.putExtra("id", csJobID);
				messageScreen.putExtra("csTrackingID",csTrackingID);
				messageScreen.putExtra("isEnquire", true);
				startActivity(messageScreen);
			}
		}
		
		enquire_popup.setVisibility(View.GONE);
	}
	
	/**
	 * Shows a progress dialog the user cannot dismiss, then posts
	 * {"data":{"id":csJobID},"lang":...} to the base URL plus "/vjo" on a background thread. An
	 * HTTP 200 body is parsed and sent as what 1, any other status as what -1, and any exception
	 * as what 0 with a failure text, so the handler always receives exactly one message.
	 */
	public void getJobPostData()
	{
		progressDialog = ProgressDialog.show(ViewJobActivity.this, "", getResources().getString(R.string.id_loading), true);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		
		new Thread(new Runnable()
		{
			public void run()
			{
				HttpAppRequest uHttpAppRequest = new HttpAppRequest(myContext);
				
				try
				{
					JSONObject paramsObj =new JSONObject();

					JSONObject uJsonObject= new JSONObject();
					JSONObject data = new JSONObject();
					data.put("id", csJobID);
					uJsonObject.put("data",data);
					uJsonObject.put("lang", CommonMethods.getLangCode());

					Log.e(AppConstants.TAG,"View Job Post Param = "+ uJsonObject.toString());
					
					String csAction = "vjo";

					AppResponse appResponse = uHttpAppRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL()+"/"+csAction, uJsonObject.toString(),true);
					
					if (appResponse.getStatusCode()==HttpURLConnection.HTTP_OK)
					{
						BufferedReader reader = new BufferedReader(new InputStreamReader(appResponse.getContent()));
						StringBuffer buffer = new StringBuffer("");
						// Each line gets the platform separator back, which does not affect JSON
						// parsing.
						String csLineSeparator = System.getProperty("line.separator");
						String line = null;
						try
						{
							while ((line = reader.readLine()) != null)
							{
								buffer.append(line + csLineSeparator);
							}
						}
						finally
						{
							reader.close();
						}
						String result = buffer.toString();
						
						JSONObject orgJsonObj =  new JSONObject(result);
						
						Log.e(AppConstants.TAG, result);
						
						getJobPostHandler.obtainMessage(1, orgJsonObj).sendToTarget();
						
						return;
					}
					
					getJobPostHandler.sendEmptyMessage(-1);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					
					String csMessage = myContext.getResources().getString(R.string.id_network_response_failure);
					getJobPostHandler.obtainMessage(0, csMessage).sendToTarget();
				}
			}
		}).start();
	}
	
	/**
	 * Created during construction on the main thread, so handleMessage runs there and may update
	 * views and dialogs.
	 */
	Handler getJobPostHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Dismissing first means every outcome, including the -1 status case that does nothing
			// else, closes the loading dialog.
			progressDialog.dismiss();
			
			ItemsImagesList.clear();
			
			if (msg.what == 1)
			{
				try
				{

					JSONObject orgJsonObj = (JSONObject) msg.obj;
					if(orgJsonObj.has("jobpostdetail"))
					{
						JSONArray jsonArray=orgJsonObj.getJSONArray("jobpostdetail");
						{
							// Only the first element of "jobpostdetail" is read, and every key
							// below must be present, or getString throws and the JSONException
							// branch shows its message.
							JSONObject deptObj=jsonArray.getJSONObject(0);
							
							csUserID=deptObj.getString("userid");
							csUserName=deptObj.getString("firstname") +" "+deptObj.getString("lastname");
							String csNameType=deptObj.getString("post_type");
							csJobName=deptObj.getString("post_title");
							String csAbout=deptObj.getString("post_description");
							csJobPhone=deptObj.getString("post_phone");
							csJobEmail=deptObj.getString("post_email");
							csJobWebsite=deptObj.getString("post_website");
							
							String csClosingDate=deptObj.getString("closing_date");
							String csUpdateDate=deptObj.getString("update_date");
							
							csAddress=deptObj.getString("area");
							// Area, city and country are joined: "Kew", "Melbourne", "Australia"
							// gives "Kew Melbourne, Australia"; an empty area gives "Melbourne,
							// Australia", and empty area and city give just the country.
							csAddress=(csAddress!=null && csAddress.length()>0)?csAddress+ " "+deptObj.getString("city"):deptObj.getString("city");
							csAddress=(csAddress!=null && csAddress.length()>0)?csAddress+ ", "+deptObj.getString("countryname"):deptObj.getString("countryname");

							csLatitude=deptObj.getString("latitude");
							csLongitude=deptObj.getString("longitude");

							csInGroup = deptObj.getString("in_groups");
							csGroupID = deptObj.getString("group_id");
							csOwner = deptObj.getString("owner");
							csTrackingID = deptObj.getString("ActivityTrackingId");
							csMessageThreadID = deptObj.getString("MessageThreadId");
							
							String status = deptObj.getString("status");
							
							isSameCountry = deptObj.getInt("isSameCountry")==1;

							csJabberId = csUserID + "@" + WorkAppApplication.RELEASE_MODE.getXMPPDomainURL();
							isBlocked = MyXMPP.isUserBlocked(csJabberId);

							// The thread ID sent by the server is replaced by the local chat ID
							// for the poster's JID, and that is cleared unless the conversation is
							// stored in the local database.
							csMessageThreadID = MyXMPP.getSingleChatId(csJabberId);
							if(!messageModuleParser.isConversationInDB(csMessageThreadID))
							{
								csMessageThreadID = "";
							}

							// Any of the three statuses shows its label and makes the listing
							// unavailable; otherwise the label stays hidden and the actions are
							// enabled.
							isAvailable = true;
							text_entity_status.setVisibility(View.GONE);
							if(status.equalsIgnoreCase(AppConstants.LISTING_DEACTIVATE))
							{
								text_entity_status.setText(getResources().getString(R.string.id_de_activated));
								text_entity_status.setVisibility(View.VISIBLE);

								isAvailable = false;
							}
							if(status.equalsIgnoreCase(AppConstants.LISTING_EXPIRE))
							{
								text_entity_status.setText(getResources().getString(R.string.id_expired));
								text_entity_status.setVisibility(View.VISIBLE);

								isAvailable = false;
							}
							else if(status.equalsIgnoreCase(AppConstants.LISTING_UNDER_REVIEW))
							{
								text_entity_status.setText(getResources().getString(R.string.id_under_review));
								text_entity_status.setVisibility(View.VISIBLE);

								isAvailable = false;
							}
							
							
							text_view_description.setText(getResources().getString(R.string.id_view_position_description));
							text_job_name.setText(csJobName);
							text_job_type.setText(getResources().getString(R.string.id_vacancy_type));
							text_address.setText(csAddress);
							text_job_description.setText(csAbout);
							
							// Both times are parsed as int. The update time is in seconds and is
							// scaled by 1000 to milliseconds before TimeDifference builds the age
							// text.
							closingDateTime=Integer.parseInt(csClosingDate);
							
							long updateDateTime = Integer.parseInt(csUpdateDate);

							TimeDifference timeDifference = new TimeDifference(System.currentTimeMillis(),updateDateTime*1000,true,myContext);
							text_job_old.setText(timeDifference.getDifferenceString());
							
							text_closing_date.setText(getResources().getString(R.string.id_closing)+" "+
									CommonMethods.getDateTimeInString(closingDateTime, true));
							
							JSONArray jsonArray1=deptObj.getJSONArray("images");
							// Image entries keep their array position plus one as their order, and
							// the list is sorted before use; a document-type entry becomes
							// documentInfo; other types are ignored.
							for(int nIndex1=0;nIndex1<jsonArray1.length();nIndex1++)
							{
								JSONObject deptObj1=jsonArray1.getJSONObject(nIndex1);
								String nImageType = deptObj1.getString("image_type");
								String thumb_csImageUrl = deptObj1.getString("image_thumb");
								String medium_csImageUrl = deptObj1.getString("image_medium");
								String full_csImageUrl = deptObj1.getString("image_full");
								String title=deptObj1.getString("title");
								String csID = deptObj1.getString("id");
								if(nImageType.equalsIgnoreCase(MediaInfo.MEDIA_TYPE_IMAGE))
								{
									ItemsImagesList.add(new MediaInfo(nIndex1+1, csID, title, thumb_csImageUrl, medium_csImageUrl, full_csImageUrl));
								}
								else if(nImageType.equalsIgnoreCase(MediaInfo.MEDIA_TYPE_DOCUMENT))
								{
									documentInfo=new DocumentInfo(csID, title, full_csImageUrl);
								}
							}
							
							// The pager is initialised only when at least one image exists.
							if(ItemsImagesList.size()>0)
							{
								CommonMethods.sortImageInfoList(ItemsImagesList);
								viewImage.initImageList(ItemsImagesList, csJobName);
							}

							if(documentInfo==null)
							{
								btn_view_desc.setVisibility(View.GONE);
							}
							else
							{
								btn_view_desc.setVisibility(View.VISIBLE);
							}

							// A missing website or phone only greys the label; the tap handlers
							// still run and do nothing for empty values.
							if(csJobWebsite == null ||csJobWebsite.length()<=0)
							{
								text_website.setTextColor(CommonMethods.getAppColor(R.color.text_gray_color,myContext));
							}

							if(csJobPhone == null ||csJobPhone.length()<=0)
							{
								text_call.setTextColor(CommonMethods.getAppColor(R.color.text_gray_color,myContext));
							}

							// Owners see Edit on the enquire button and an edit icon on the folder
							// button; for others the icon follows csInGroup, and values other than
							// "0" or "1" leave it unchanged.
							if(csOwner.equalsIgnoreCase("1"))
							{
								text_Enquire.setText(getResources().getString(R.string.id_edit));
								img_add_group.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.my_home_edit,myContext));
							}
							else
							{
								if(csInGroup.equalsIgnoreCase("1"))
								{
									img_add_group.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.view_add_group,myContext));
								}
								else if(csInGroup.equalsIgnoreCase("0"))
								{
									img_add_group.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.ungroup_icon,myContext));
								}
							}
						}
					}
					else if(orgJsonObj.has("code"))
					{
						String code=orgJsonObj.getString("code");
						String Error=orgJsonObj.getString("Error");
						showMessageBox("",Error,myContext);
					}
				}
				catch (JSONException e)
				{
					// Parse errors are shown with the CommonMethods message box, which leaves the
					// screen open.
					CommonMethods.showMessageBox("",e.getMessage(),myContext);
				}
			}
			else if (msg.what == 0)
			{
				CommonMethods.showMessageBox("",(String) msg.obj,myContext);
			}
		}
	};

	/**
	 * Unlike CommonMethods.showMessageBox, pressing OK here finishes the activity, so it is used
	 * only when the job cannot be shown.
	 */
	public void showMessageBox(String csTitle,String csMessage,Context uContext)
	{
		new AlertDialog.Builder(new ContextThemeWrapper(uContext, android.R.style.Theme_DeviceDefault_Light_Dialog))
		.setTitle(csTitle)
		.setMessage(csMessage).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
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
	 * Builds the add-to-folder popup from groupInfoList. On tablets it is sized from the dp
	 * constants, while on phones it keeps the dialog's default size.
	 */
	public void showAddGroupView()
	{
		LayoutInflater inflater = (LayoutInflater) myContext.getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.add_group_popup, null);

		final TextView popup_title = view.findViewById(R.id.popup_title);
		ListView group_list = view.findViewById(R.id.group_list);

		ImageView btn_popup_cancel = view.findViewById(R.id.btn_popup_cancel);

		popup_title.setText(getResources().getString(R.string.id_add_to_folder));

		GroupAdapter groupAdapter = new GroupAdapter(myContext, groupInfoList);
		group_list.setAdapter(groupAdapter);
		groupAdapter.setNotifyOnChange(true);

		groupDialog = new Dialog(myContext);
		groupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		groupDialog.setContentView(view);
		groupDialog.show();
		groupDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		if(getResources().getBoolean(R.bool.isTablet))
		{
			int nWidth = CommonMethods.dpToPx(AppConstants.GROUP_POPUP_WIDTH_TABLET, myContext);
			int nHeight = CommonMethods.dpToPx(AppConstants.GROUP_POPUP_HEIGHT_TABLET, myContext);

			groupDialog.getWindow().setLayout(nWidth,nHeight);
		}

		btn_popup_cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				groupDialog.dismiss();
			}
		});

		group_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				groupDialog.dismiss();

				// Picking the "-1" row opens AddGroup for a result; any other row stores
				// csGroupName for the later confirmation and asks MyGroups to add the job, whose
				// answer comes back through onUpdateMyGroup.
				GroupInfo groupInfo = groupInfoList.get(position);
				if (groupInfo.csGroupID.equalsIgnoreCase("-1"))
				{
					Intent groupScreen = new Intent(myContext, AddGroup.class);
					groupScreen.putExtra("isFromMessage", false);
					groupScreen.putExtra("csItemId", csJobID);
					groupScreen.putExtra("csItemName", csJobName);
					groupScreen.putExtra("csItemType", AppConstants.JOB);
					startActivityForResult(groupScreen, ADD_GROUP_INTENT);
				}
				else
				{
					csGroupName = groupInfo.csGroupName;

					myGroups.UpdateGroupEntity(groupInfo.csGroupID, csJobID, AppConstants.JOB, true, true);
				}
			}
		});
	}

	/**
	 * Rows show each group's name and are read from the outer groupInfoList, the same list
	 * instance passed to the constructor, so positions match the adapter's items.
	 */
	public class GroupAdapter extends ArrayAdapter<GroupInfo>
	{
		Context myGroupsContext;

		public GroupAdapter(Context context, ArrayList<GroupInfo> groupInfoList)
		{
			super(context, 0, groupInfoList);
			this.myGroupsContext = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			GroupInfo groupInfo = groupInfoList.get(position);

			View rowView = LayoutInflater.from(getContext()).inflate(R.layout.add_group_row, parent, false);

			TextView txt_group_name = (TextView) rowView.findViewById(R.id.txt_group_name);
			txt_group_name.setText(groupInfo.csGroupName);

			return rowView;
		}
	}

	//Leave group Scenario
	public void UnGroupEntityMessage(final String csGroupID, final String csEntityID, final String csEntityType)
	{
		try
		{
			// Asks before removing the job from csGroupID; Yes calls UpdateGroupEntity with the
			// add flag false, and the reload then follows in onUpdateMyGroup.
			android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
			String csMessage = String.format(getResources().getString(R.string.id_do_you_want_to_delete_from_group),csJobName,
					getResources().getString(R.string.id_folder));
			builder.setMessage(csMessage);

			builder.setTitle(getResources().getString(R.string.id_do_you_want_to_delete));
			builder.setPositiveButton(getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					myGroups.UpdateGroupEntity(csGroupID, csEntityID, csEntityType, false, true);
					dialog.cancel();
				}
			});
			builder.setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.cancel();
				}
			});
			builder.show();
		}catch(Exception e)
		{e.printStackTrace();}
	}

	/**
	 * Does nothing when the file is missing. The type is chosen by ending: "brief.pdf" opens as
	 * PDF, while "brief.docx" opens as a Word file. If no viewer can handle it, the exception is
	 * caught and a toast explains the format is not supported.
	 */
	public void OpenDocumentFile(String filePath)
	{
		File file=new File(filePath);
		
		if(file.exists())
		{
			try {
			if (filePath.endsWith("pdf")||filePath.endsWith("PDF"))
			{
				// The mime type is chosen from the file extension.
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), "application/pdf");
				
				startActivity(intent);
			}
			else
			{
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				// Any other document is opened as a Microsoft Word file.
				intent.setDataAndType(Uri.fromFile(file), "application/msword");
				startActivity(intent);
			}
			}catch (Exception e)
			{
				Toast.makeText(myContext,getResources().getString(R.string.id_file_format_not_support),Toast.LENGTH_LONG).show();
			}
		}
	}
	/**
	 * onPreExecute takes a wake lock, shows the progress dialog and computes csCachePath on the
	 * main thread before doInBackground writes the file there. onPostExecute then releases the
	 * lock and dismisses the dialog. It opens the file on a null result, or toasts the error text
	 * otherwise.
	 */
	private class DownloadTask extends AsyncTask<String, Integer, String> 
	 {
		 private Context context;
		 private PowerManager.WakeLock mWakeLock;
		 private String csFileName="",csCachePath="";
		 
		 public DownloadTask(Context context)
		 {
		     this.context = context;
		 }

		 @Override
		 protected String doInBackground(String... sUrl)
		 {
		     InputStream input = null;
		     FileOutputStream output = null;
		     HttpURLConnection connection = null;
		     boolean bCompleted = false;
		     
		     try
		     {
		         // The URL is read from documentInfo rather than from sUrl; both hold the same
		         // value, since every execute call passes documentInfo.csDocumentURL.
		         URL url = new URL(documentInfo.csDocumentURL);
		         connection = (HttpURLConnection) url.openConnection();
		         connection.connect();
		   
		         // expect HTTP 200 OK, so we don't mistakenly save error report
		         // instead of the file
		         if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
		         {
		             // A non-200 reply returns its status text without creating a file, so
		             // onPostExecute reports it instead of opening an error page as a document.
		             return "Server returned HTTP " + connection.getResponseCode() + " "
		                     + connection.getResponseMessage();
		         }
		   
		         // this will be useful to display download percentage
		         // might be -1: server did not report the length
		         int fileLength = connection.getContentLength();
		   
		         // download the file
		         input = connection.getInputStream();
		         
		         // csCachePath is already set because onPreExecute runs before doInBackground.
		         output = new FileOutputStream(csCachePath);
		   
		         byte[] data = new byte[4096];
		         long total = 0;
		         int count;
		         while ((count = input.read(data)) != -1)
		         {
		             // allow canceling
		             if (isCancelled())
		             {
		                 input.close();

		                 return null;
		             }
		             total += count;
		             // publishing the progress....
		             if (fileLength > 0) // only if total length is known
		                 publishProgress((int) (total * 100 / fileLength));
		             output.write(data, 0, count);
		         }
		         bCompleted = true;
		     }
		     catch (Exception e)
		     {
		         return e.toString();
		     }
		     finally
		     {
		         try
		         {
		             if (output != null)
		                 output.close();
		             if (input != null)
		                 input.close();
		         }
		         catch (IOException ioe)
		         {
		         }

		         // A failed or cancelled transfer deletes the partial file, so a later tap on the
		         // description button does not find and open an incomplete copy.
		         if (!bCompleted && output != null)
		             new File(csCachePath).delete();
		   
		         if (connection != null)
		             connection.disconnect();
		     }
		     return null;
		 }
		 
		 @Override
		 protected void onPreExecute()
		 {
		     super.onPreExecute();
		   
		     // take CPU lock to prevent CPU from going off if the user
		     // presses the power button during download
		     PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		     mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,getClass().getName());
		     mWakeLock.acquire();
		     
		     progressDialog = ProgressDialog.show(myContext, "", getResources().getString(R.string.id_loading), true);
			 progressDialog.setCancelable(false);
			 progressDialog.setCanceledOnTouchOutside(false);
			 
			 csFileName=documentInfo.csDocumentURL.substring(documentInfo.csDocumentURL.lastIndexOf("/") + 1,
					 documentInfo.csDocumentURL.length());
			 
			 csCachePath=CommonMethods.getExternalWorkAppFolderPath()+"/"+csFileName;
		 }
		 
		 @Override
		 protected void onProgressUpdate(Integer... progress)
		 {
		     super.onProgressUpdate(progress);
		 }

		 @Override
		 protected void onPostExecute(String result)
		 {
		     // Runs on the main thread after a successful or failed download; a cancelled task
		     // does not reach this method.
		     mWakeLock.release();
		     progressDialog.dismiss();
		     if (result != null)
		         Toast.makeText(context,"Download error: "+result, Toast.LENGTH_LONG).show();
		     else
		         OpenDocumentFile(csCachePath);
		 }		
		   
	}


	public void UnBlockMessage()
	{
		//Show Alert
		try
		{
			// The confirmation text names the poster; Unblock starts the unblock request, and No
			// just closes the dialog.
			String csMessage = String.format(getResources().getString(R.string.id_unblock_and_proceed), csUserName);
			android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
			builder.setMessage(csMessage);
			builder.setPositiveButton(getResources().getString(R.string.id_unblock), new DialogInterface.OnClickListener()
			{
			public void onClick(DialogInterface dialog, int which)
			{
				BlockUnBlockContact blockUnBlockContact = new BlockUnBlockContact(ViewJobActivity.this.myContext);
				blockUnBlockContact.setListener(new BlockUnBlockContact.BlockUnBlockListener()
				{
					@Override
					public void onBlockUnBlockResult(boolean success, boolean isUnblocked, String csJabberID, String csUserName, String csMsg)
					{
						if (success)
						{
							// Results are passed to updateContactHandler so the follow-up and any
							// dialog run on the thread that handler was created on.
							updateContactHandler.sendEmptyMessage(1);
						}
						else
						{
							updateContactHandler.obtainMessage(0, getResources().getString(R.string.id_network_response_failure)).sendToTarget();
						}
					}

					@Override
					public void onBlockListUpdate(boolean isReceived)
					{
					}
				});
				blockUnBlockContact.unblockXMPPUser(csUserID, csUserName, csJabberId);
				
				dialog.cancel();
			}
			});
			builder.setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.cancel();
				}
			});
			builder.show();
		}
		catch(Exception e)
		{
			e.printStackTrace();	
		}	
	}

	/**
	 * On success, clears isBlocked and continues with SendMessage; on failure, shows the network
	 * failure text and leaves the poster blocked.
	 */
	Handler updateContactHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if(msg.what==1)
			{
				isBlocked=false;
				SendMessage();
			}
			else if(msg.what==0)
			{
				CommonMethods.showMessageBox("",(String)msg.obj,myContext);
			}
		}
	};

	/**
	 * Calls need CALL_PHONE. Request code 200 is used when it is missing, and a grant continues to
	 * confirmCallOnMobile from onRequestPermissionsResult.
	 */
	public void CallOnPhone()
	{
		// Ask the user for permission to call someone.
		if (ContextCompat.checkSelfPermission(myContext, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
		{
			ActivityCompat.requestPermissions(myContext, new String[]
					{
							android.Manifest.permission.CALL_PHONE
					}, 200);

		}
		else
		{
			confirmCallOnMobile();
		}
	}

	public void confirmCallOnMobile() {
		//Show Alert
		try
		{
			android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));

			// isSameCountry, read from the server, decides whether the local or the international
			// charges warning is shown before dialling.
			if(isSameCountry) {
				builder.setMessage(getResources().getString(R.string.id_local_call_mobile_charges));
			}
			else {
				builder.setMessage(getResources().getString(R.string.id_international_call_mobile_charges));
			}

			builder.setPositiveButton(getResources().getString(R.string.id_proceed), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					callOnMobile();
					dialog.cancel();
				}
			});
			builder.setNegativeButton(getResources().getString(R.string.id_cancel), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.cancel();
				}
			});

			builder.show();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public void callOnMobile()
	{
		CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_A_JOB", "Call", "Enquired");

		// An empty phone number does nothing beyond logging the event.
		if (csJobPhone.length()>0)
		{
			try
			{
				// ACTION_CALL dials immediately without the dialer screen, which is why the
				// permission and confirmation come first. After the call starts, the enquiry is
				// reported with csTrackingID and the number.
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				callIntent.setData(Uri.parse("tel:"+csJobPhone));
				startActivity(callIntent);

				//Send message to server about call
				ActivityTracking activityTracking = new ActivityTracking(ViewJobActivity.this);
				activityTracking.sendAction(csTrackingID, Enquiry.ENQUIRY_TYPE_Call, csJobPhone);
			}
			catch(SecurityException s)
			{
				Toast.makeText(myContext,s.getMessage(),Toast.LENGTH_LONG).show();
			}
			catch(Exception e)
			{
				Toast.makeText(myContext,e.getMessage(),Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.e(AppConstants.TAG, "Result Code = "+resultCode);
		Log.e(AppConstants.TAG, "requestCode = "+requestCode);

		// Only a successful return from AddGroup reloads, so the folder icon reflects the new
		// membership.
		if (requestCode == ADD_GROUP_INTENT && resultCode == RESULT_OK)
		{
			getJobPostData();
		}
	}

	/**
	 * csGroupName was set when the folder was picked in the popup. OK reloads the job so the
	 * folder state and icon are refreshed.
	 */
	public void AddBookmarkMessage()
	{
		//Show Alert
		try
		{
			String csMessage = String.format(getResources().getString(R.string.id_bookmark_saved_in_folder_name),
					csGroupName);
			android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
			builder.setMessage(csMessage);
			builder.setPositiveButton(getResources().getString(R.string.id_ok), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					getJobPostData();
					dialog.cancel();
				}
			});
			builder.show();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

}
