/*
 * Shows a share popup for a listing or for the app and sends the chosen text to SMS, email, social
 * apps, in-app messaging or the clipboard, plus static helpers that build share text for created
 * or viewed posts and open ShareMessageActivity. A ShareApp instance is built with the share link
 * and tracking id, then setListener must be called before openSharePopup, because the SMS and
 * Facebook handlers call the listener without a null check. Every option uses the stored share
 * link when it is non-empty and otherwise a default message from resources. Icons for external
 * apps appear only when their package is installed.
 */
package com.ixsavel.workapp_v2.listing.CommonViews;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.plus.PlusShare;
import com.ixsavel.utils.ActivityTracking;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.FireBaseLogs;
import com.ixsavel.utils.Logger;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;
import com.ixsavel.workapp_v2.listing.ListingOptions;
import com.ixsavel.workapp_v2.message.ShareMessageActivity;
import com.ixsavel.workapp_v2.settings.enquiry.Enquiry;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

public class ShareApp
{
	/**
	 * Records which share route the user picked; the popup's click handlers write it into
	 * eShareOption.
	 */
	public enum ShareOptions
	{
		eSMS,
		eEmail,
		eFacebook,
		eTwitter,
		eGooglePlus,
		eWhatsApp,
		eMessage,
		eNone
	}
	
	/**
	 * Callbacks for routes the host screen carries out itself, so this class only builds the text
	 * and leaves the sending to the caller.
	 */
	public interface ShareAppListener extends EventListener
	{
		public void onSMSShare(String csShareMessage);
		public void onFacebookShare(String csShareMessage);
		public void onMessageShare(String csShareMessage, boolean IsProfileShare);
	}
	
	LayoutInflater inflater;
	
	ShareAppListener shareAppListener = null;
	
	TextView textTitle;
	
	/**
	 * Set from the constructor's csId; when non-empty it replaces every default share message, and
	 * copying it also depends on isShareProfile.
	 */
	String csShareLink = "";
	String csiPhoneLink = "";
	String csAndroidLink = "";
	String csWebLink = "";
	/**
	 * When empty, no handler sends a share action to ActivityTracking.
	 */
	String csTrackingId = "";
	String listingType;
	String listingName;
	ShareOptions eShareOption = ShareOptions.eNone;
	/**
	 * Defaults to true, which shows the in-app share icon; false swaps in the other message icon,
	 * hides that icon and makes copy-link fall back to AppConstants.WORKAPP_URL.
	 */
	boolean isShareProfile = true;
	
	Context myContext;
	
	private boolean isOwner;
	private ActivityTracking activityTracking;

	
	public ShareApp(Context context, String csId, String csTrackingId, String listingName, String listingType, boolean isOwner)
	{
		 myContext = context;
		 csShareLink = csId;
		 this.csTrackingId = csTrackingId;
         this.listingName = listingName;
         this.listingType = listingType;
         this.isOwner = isOwner;
		 // The inflater is fetched once here and reused by openSharePopup for the popup layout.
		 inflater = (LayoutInflater) myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		 // Store links used only to build the HTML anchors in the email text when no share link is
		 // set.
		 csiPhoneLink = "https://itunes.apple.com/us/app/app/idAPP_STORE_ID?ls=1&mt=8";
		 csAndroidLink = "https://play.google.com/store/apps/details?id=" + myContext.getPackageName();
		 csWebLink = "https://app.example";
         activityTracking=new ActivityTracking(myContext);

	}

    /**
     * Formats the created-post template with the product label and listing name, then hands off to
     * ShareViaMessage with the PRODUCT type.
     */
    public static void shareCreatedProduct(Context mContext, String listingName, String postID){
        String strBusiness = mContext.getResources().getString(R.string.id_product);
        String msg = mContext.getResources().getString(R.string.id_share_text_for_created_profile_post);
        msg = String.format(msg, strBusiness, listingName);
        ShareViaMessage(mContext, msg, AppConstants.PRODUCT, postID);
    }

    /**
     * Same flow as shareCreatedProduct but with the promotion label and the PROMOTION type.
     */
    public static void shareCreatedPromotion(Context mContext, String listingName, String postID){
        String strBusiness = mContext.getResources().getString(R.string.id_promotion);
        String msg = mContext.getResources().getString(R.string.id_share_text_for_created_profile_post);
        msg = String.format(msg, strBusiness, listingName);
        ShareViaMessage(mContext, msg, AppConstants.PROMOTION, postID);
    }

    /**
     * Maps the listing type to a display label, picks the view or created template, and passes the
     * formatted text with the unchanged pType to ShareViaMessage.
     */
    public static void shareCreatedViewedProfilePost(Context mContext, String listingName, String pType, String postID, boolean isViewProfile, boolean isOwner) {
        String pClass = "";
        // Each comparison ignores case; a type matching none of these branches leaves pClass
        // empty, so the template is formatted with an empty label.
        if(pType.equalsIgnoreCase(AppConstants.BUSINESS)) {
            pClass = mContext.getResources().getString(R.string.id_business_profile);
        } else if(pType.equalsIgnoreCase(AppConstants.WORKER)) {
            pClass = mContext.getResources().getString(R.string.id_worker_profile_small);
        } else if(pType.equalsIgnoreCase(AppConstants.MACHINERY)) {
            pClass = mContext.getResources().getString(R.string.id_machinery_profile_small);
        } else if(pType.equalsIgnoreCase(AppConstants.COMMUNITY)) {
            pClass = mContext.getResources().getString(R.string.id_community_profile_small);
        } else if(pType.equalsIgnoreCase(AppConstants.EVENT)) {
            pClass = mContext.getResources().getString(R.string.id_event_post);
        } else if(pType.equalsIgnoreCase(ListingOptions.getJobOption(mContext).csOptionID)) {
            pClass = mContext.getResources().getString(R.string.id_job_post);
        } else if(pType.equalsIgnoreCase(AppConstants.SALE)) {
            pClass = mContext.getResources().getString(R.string.id_sale_post);
        } else if(pType.equalsIgnoreCase(AppConstants.RENT)) {
            pClass = mContext.getResources().getString(R.string.id_rent_post);
        } else if(pType.equalsIgnoreCase(AppConstants.TASK)) {
            pClass = mContext.getResources().getString(R.string.id_task_post);
        }
        String msg = "";
        // Only an owner viewing the profile gets the view template; for example isViewProfile true
        // with isOwner false still uses the created template.
        if(isViewProfile && isOwner) {
            msg = mContext.getResources().getString(R.string.id_share_text_for_view_profile_post);
            msg = String.format(msg, pClass, listingName);
        } else {
            msg = mContext.getResources().getString(R.string.id_share_text_for_created_profile_post);
            msg = String.format(msg, pClass, listingName);
        }
        ShareViaMessage(mContext, msg, pType, postID);
    }

    /**
     * isCreatNewPost set to true selects the view template and false selects the created template;
     * the product label and PRODUCT type are fixed.
     */
    public static void shareViewedProduct(Context mContext, String listingName, String postID, boolean isCreatNewPost){
        String strBusiness = mContext.getResources().getString(R.string.id_product);
        String msg = "";
        if(isCreatNewPost) {
            msg = mContext.getResources().getString(R.string.id_share_text_for_view_profile_post);
            msg = String.format(msg, strBusiness, listingName);
        } else {
            msg = mContext.getResources().getString(R.string.id_share_text_for_created_profile_post);
            msg = String.format(msg, strBusiness, listingName);
        }
        ShareViaMessage(mContext, msg, AppConstants.PRODUCT, postID);
    }

    /**
     * Starts ShareMessageActivity with the text, type and post id under the extras "message",
     * "type" and "id". No new-task flag is added, so mContext needs to be an Activity context for
     * startActivity to work.
     */
    public static void ShareViaMessage(Context mContext, String shareText, String pType, String postID){
        ArrayList<String[]> personIdName = new ArrayList<String[]>();
        Intent intShareMsg = new Intent(mContext, ShareMessageActivity.class);
        intShareMsg.putExtra("message", shareText);
        intShareMsg.putExtra("type", pType);
        intShareMsg.putExtra("id", postID);
        mContext.startActivity(intShareMsg);
    }

	/**
	 * textTitle is assigned only inside openSharePopup, so this must be called after the popup has
	 * been opened.
	 */
	public void updatePopupTitle(String csTitle)
	{
		textTitle.setText(csTitle);
	}
	
	public void setShareProfileFlag(boolean isShare)
	{
		this.isShareProfile = isShare;
	}
	
	/**
	 * Builds a new dialog on each call, shows or hides icons by installed apps and flags, sizes
	 * it, wires one click handler per icon, then shows it. csEventName is the analytics section
	 * name every logged event is filed under.
	 */
	public void openSharePopup(final String csEventName)
	{
		
		View popupView = inflater.inflate(R.layout.share_popup, null);
		
		final ImageView imgEmail = (ImageView) popupView.findViewById(R.id.img_email);
		final ImageView imgFacebook = (ImageView) popupView.findViewById(R.id.img_facebook);
		final ImageView imgTwitter = (ImageView) popupView.findViewById(R.id.img_twitter);
		final ImageView imgSMS = (ImageView) popupView.findViewById(R.id.img_sms);
		final ImageView imgWhatsApp = (ImageView) popupView.findViewById(R.id.imgWhatsApp);
		final ImageView imgMessage = (ImageView) popupView.findViewById(R.id.imgMessage);
        final ImageView imgWorkApp = (ImageView) popupView.findViewById(R.id.imgWorkApp);
		final ImageView imgGooglePlus = (ImageView) popupView.findViewById(R.id.img_google_plus);
		final ImageView imgCopyLink = (ImageView) popupView.findViewById(R.id.imgCopyLink);

		
		//check if applications are installed or not
		if(CommonMethods.appInstalledOrNot("com.whatsapp", myContext))
		{
			imgWhatsApp.setVisibility(View.VISIBLE);	
		}
		else
		{
			imgWhatsApp.setVisibility(View.GONE);
		}
		
		if(CommonMethods.appInstalledOrNot("com.facebook.katana", myContext))
		{
			imgFacebook.setVisibility(View.VISIBLE);
		}
		else
		{
			imgFacebook.setVisibility(View.GONE);
		}
		
		if(CommonMethods.appInstalledOrNot("com.twitter.android", myContext))
		{
			imgTwitter.setVisibility(View.VISIBLE);
		}
		else
		{
			imgTwitter.setVisibility(View.GONE);
		}
		
		if(CommonMethods.appInstalledOrNot("com.google.android.apps.plus", myContext))
		{
			imgGooglePlus.setVisibility(View.VISIBLE);
		}
		else
		{
			imgGooglePlus.setVisibility(View.GONE);
		}
		
		if(CommonMethods.appInstalledOrNot("com.google.android.gm", myContext))
		{
			imgEmail.setVisibility(View.VISIBLE);
		}
		else
		{
			imgEmail.setVisibility(View.GONE);
		}
				
		textTitle = (TextView) popupView.findViewById(R.id.popup_title);
		
        // Hidden first, then shown only when isShareProfile is true; the key check below can hide
        // it again, so both conditions must hold for it to appear.
        imgWorkApp.setVisibility(View.GONE);

		if(!isShareProfile)
			imgMessage.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.fb_msg_icon, myContext));
        else {
            imgWorkApp.setVisibility(View.VISIBLE);
        }

        // The in-app share icon stays hidden if either public or private key of
        // AppConstants.appContact is empty.
        if(AppConstants.appContact.csPublicKey.length() <= 0 || AppConstants.appContact.csPrivateKey.length() <= 0) {
            imgWorkApp.setVisibility(View.GONE);
        }
		        
		final Dialog dialog = new Dialog(myContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(popupView);
			
		// Tablets get a taller window, 380 by 360 dp against 380 by 280 dp on phones, converted to
		// pixels with CommonMethods.dpToPx.
		if(myContext.getResources().getBoolean(R.bool.isTablet) )
		{
			dialog.getWindow().setLayout(CommonMethods.dpToPx(380,myContext), CommonMethods.dpToPx(360,myContext));
		}
		else
		{
			dialog.getWindow().setLayout(CommonMethods.dpToPx(380,myContext), CommonMethods.dpToPx(280,myContext));
		}
		imgSMS.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v) 
			{
				// Each handler follows the same order: send a tracking action when an id exists,
				// log analytics, build the text, hand it off, then dismiss the dialog.
				if(csTrackingId.length() > 0)
				{
                      activityTracking.sendAction(csTrackingId, Enquiry.ENQUIRY_TYPE_SHARE, "");
				}
				CommonMethods.addActionPerformedEventSectionOnFlurry(csEventName, "SMS", "Selected_Share_Method");
				// Firebase events are logged only when the release mode's base URL equals this
				// exact API address, compared ignoring case.
				if(WorkAppApplication.RELEASE_MODE.getBaseURL().equalsIgnoreCase("https://api.example/v4_0/rapi")) {
					FireBaseLogs.logEvents(csEventName, "SMS");
				}
				
				eShareOption = ShareOptions.eSMS;
				String csMessage = myContext.getResources().getString(R.string.id_share_workapp_sms_message);
				// With a non-empty share link the resource message is ignored entirely, so the SMS
				// carries only the link.
				String csShareMessage = (csShareLink.length() > 0) ? csShareLink : csMessage;
				shareAppListener.onSMSShare(csShareMessage);
				dialog.dismiss();
			}
		});
		
		imgEmail.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v) 
			{
				if(csTrackingId.length() > 0)
				{
					activityTracking.sendAction(csTrackingId, Enquiry.ENQUIRY_TYPE_SHARE, "");
				}
				eShareOption = ShareOptions.eEmail;
				CommonMethods.addActionPerformedEventSectionOnFlurry(csEventName, "Email", "Selected_Share_Method");
				if(WorkAppApplication.RELEASE_MODE.getBaseURL().equalsIgnoreCase("https://api.example/v4_0/rapi")) {
					FireBaseLogs.logEvents(csEventName, "Email");
				}

                // Wraps each store or web link in an opening anchor tag so the resource template
                // can place six arguments as three open and close tag pairs.
                String csiPhoneHref = "<a href=" + "\"" + csiPhoneLink + "\"" + ">";
                String csAndroidHref = "<a href=" + "\"" + csAndroidLink + "\"" + ">";
                String csWebHref = "<a href=" + "\"" + csWebLink + "\"" + ">";
				String csMessage = myContext.getResources().getString(R.string.id_share_email_message_text);
				csMessage = String.format(csMessage, csiPhoneHref, "</a>", csAndroidHref, "</a>", csWebHref, "</a>");
				String csSubject = myContext.getResources().getString(R.string.id_share_email_subject);
				// When the share link is set, the HTML template and its anchors are dropped and
				// only the link is emailed; the subject is used either way.
				String csShareMessage = (csShareLink.length() > 0) ? csShareLink : csMessage;
				shareEmail(csShareMessage, csSubject);
				dialog.dismiss();
			}
		});
		
		imgFacebook.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v) 
			{
				if(csTrackingId.length() > 0)
				{
					activityTracking.sendAction(csTrackingId, Enquiry.ENQUIRY_TYPE_SHARE, "");
				}
				eShareOption = ShareOptions.eFacebook;
				CommonMethods.addActionPerformedEventSectionOnFlurry(csEventName, "Facebook", "Selected_Share_Method");
				if(WorkAppApplication.RELEASE_MODE.getBaseURL().equalsIgnoreCase("https://api.example/v4_0/rapi")) {
					FireBaseLogs.logEvents(csEventName, "Facebook");
				}
				String csMessage = myContext.getResources().getString(R.string.id_invite_facebook_message);
				String csShareMessage = (csShareLink.length() > 0) ? csShareLink : csMessage;
				// The host listener performs the Facebook share; this class only selects the text.
				shareAppListener.onFacebookShare(csShareMessage);
				dialog.dismiss();
			}
		});
		
		imgTwitter.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v) 
			{
				if(csTrackingId.length() > 0)
				{
					activityTracking.sendAction(csTrackingId, Enquiry.ENQUIRY_TYPE_SHARE, "");
				}
				eShareOption = ShareOptions.eTwitter;
				CommonMethods.addActionPerformedEventSectionOnFlurry(csEventName, "Twitter", "Selected_Share_Method");
				if(WorkAppApplication.RELEASE_MODE.getBaseURL().equalsIgnoreCase("https://api.example/v4_0/rapi")) {
					FireBaseLogs.logEvents(csEventName, "Twitter");
				}
				String csMessage = myContext.getResources().getString(R.string.id_share_workapp_default_message);
				String csShareMessage = (csShareLink.length() > 0) ? csShareLink : csMessage;
				// Passes the text to shareOnTwitter, which returns without doing anything.
				shareOnTwitter(csShareMessage);
				dialog.dismiss();
			}
		});
		
		imgGooglePlus.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v) 
			{
				if(csTrackingId.length() > 0)
				{
					activityTracking.sendAction(csTrackingId, Enquiry.ENQUIRY_TYPE_SHARE, "");

				}
				eShareOption = ShareOptions.eGooglePlus;
				CommonMethods.addActionPerformedEventSectionOnFlurry(csEventName, "Google+", "Selected_Share_Method");
				if(WorkAppApplication.RELEASE_MODE.getBaseURL().equalsIgnoreCase("https://api.example/v4_0/rapi")) {
					FireBaseLogs.logEvents(csEventName, "Google+");
				}
				String csMessage = myContext.getResources().getString(R.string.id_share_workapp_default_message);
				String csShareMessage = (csShareLink.length() > 0) ? csShareLink : csMessage;
				shareGooglePlus(csShareMessage);
				dialog.dismiss();
			}
		});
		
		imgWhatsApp.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// Wrapping the send means a failed start, for example when the package cannot take
				// the intent, shows a toast instead of crashing; the dialog is dismissed in both
				// cases.
				try
				{
					if(csTrackingId.length() > 0)
					{
						activityTracking.sendAction(csTrackingId, Enquiry.ENQUIRY_TYPE_SHARE, "");

					}
					eShareOption = ShareOptions.eWhatsApp;
					// Unlike the other options, the Flurry event is also inside the base URL check
					// here, so it is logged only in that mode.
					if(WorkAppApplication.RELEASE_MODE.getBaseURL().equalsIgnoreCase("https://api.example/v4_0/rapi")) {
						CommonMethods.addActionPerformedEventSectionOnFlurry(csEventName, "WhatsApp+", "Selected_Share_Method");
						FireBaseLogs.logEvents(csEventName, "WhatsApp+");
					}
					String csMessage = myContext.getResources().getString(R.string.id_share_workapp_default_message);
					String csShareMessage = (csShareLink.length() > 0) ? csShareLink : csMessage;
					
					Intent intWhatsApp = new Intent();
					intWhatsApp.setAction(Intent.ACTION_SEND);
					intWhatsApp.putExtra(Intent.EXTRA_TEXT, csShareMessage);
					intWhatsApp.setType("text/plain");
					// Targeting the package sends the text straight to WhatsApp without a chooser.
					intWhatsApp.setPackage("com.whatsapp");
					myContext.startActivity(intWhatsApp);
				}
				catch(Exception e)
				{
					Toast.makeText(myContext, "Please Install WhatsApp!", Toast.LENGTH_LONG).show();
				}
				
				dialog.dismiss();
			}
		});
		
		imgMessage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				try
				{
					if(csTrackingId.length() > 0)
					{
						activityTracking.sendAction(csTrackingId, Enquiry.ENQUIRY_TYPE_SHARE, "");
					}
					String csMessage = myContext.getResources().getString(R.string.id_share_workapp_default_message);
					String csShareMessage = (csShareLink.length() > 0) ? csShareLink : csMessage;
					// false tells the listener this is not a profile share; any exception from the
					// listener is logged and the dialog still closes.
					shareAppListener.onMessageShare(csShareMessage, false);
				}
				catch(Exception e)
				{
					Logger.errorLog(e.getMessage());
				}
				
				dialog.dismiss();
			}
		});

        imgWorkApp.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    String csMessage = myContext.getResources().getString(R.string.id_share_workapp_default_message);
                    String csShareMessage = (csShareLink.length() > 0) ? csShareLink : csMessage;
                    // Same text rule as the message option, but with the profile flag true, and no
                    // tracking action is sent.
                    shareAppListener.onMessageShare(csShareMessage, true);
                }
                catch(Exception e)
                {
                    Logger.errorLog(e.getMessage());
                }

                dialog.dismiss();
            }
        });

		
		dialog.show();
		
		// The listener is attached after show, which still works because clicks can only arrive
		// once the dialog is visible.
		imgCopyLink.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				try
				{
					eShareOption = ShareOptions.eWhatsApp;
					if(WorkAppApplication.RELEASE_MODE.getBaseURL().equalsIgnoreCase("https://api.example/v4_0/rapi")) {
						CommonMethods.addActionPerformedEventSectionOnFlurry(csEventName, "WhatsApp+", "Selected_Share_Method");
						FireBaseLogs.logEvents(csEventName, "WhatsApp+");
					}
					String csMessage = myContext.getResources().getString(R.string.id_share_workapp_default_message);
					// Unlike the other options, the fallback here is the app URL constant, not a
					// resource message, and it is also used whenever isShareProfile is false.
					String csShareMessage = (csShareLink.length() > 0 && isShareProfile) ? csShareLink : AppConstants.WORKAPP_URL;

					setClipboard(myContext, csShareMessage);
				}
				catch(Exception e)
				{
					Toast.makeText(myContext, "Please Install WhatsApp!", Toast.LENGTH_LONG).show();
				}

				dialog.dismiss();
			}
		});

	}
	
	/**
	 * Replaces the primary clip with a plain-text clip labelled "Copied Text" and confirms with a
	 * short toast.
	 */
	@SuppressWarnings("deprecation")
	private void setClipboard(final Context context, final String text) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText("Copied Text", text));
		Toast.makeText(myContext, R.string.copy_link, Toast.LENGTH_SHORT).show();
	}

	public void shareOnTwitter(String csMessage)
	{
		
	}

	/**
	 * Sends the content as a message/rfc822 intent, with HTML anchors converted to spans by
	 * Html.fromHtml so links stay clickable.
	 */
	public void shareEmail(String csContent, String csSubject)
     {
         Intent email = new Intent(android.content.Intent.ACTION_SEND);
         email.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(csContent));
         email.putExtra(android.content.Intent.EXTRA_SUBJECT, csSubject);
         email.setType("message/rfc822");
         
         // Prefer the Gmail app when it can handle the intent
         PackageManager pm = myContext.getPackageManager();
         List<ResolveInfo> matches = pm.queryIntentActivities(email, 0);

         ResolveInfo best = null;
         // Scans every matching activity and keeps the last one whose package ends in ".gm" or
         // whose class name contains "gmail"; with no match the intent is started without a target
         // class.
         for(final ResolveInfo info : matches)
             if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail")) best = info;
         if (best != null)
             email.setClassName(best.activityInfo.packageName, best.activityInfo.name);
         myContext.startActivity(email);
     }
	
	/**
	 * Builds the share intent with the Google Plus PlusShare builder, attaching the text and a
	 * fixed content URL.
	 */
	public void shareGooglePlus(String csContent)
	{
        Intent shareIntent = new PlusShare.Builder(myContext)
		       .setType("text/plain")
		       .setText(csContent)
		       .setContentUrl(Uri.parse("http://www.site.example"))
		       .getIntent();
		
		myContext.startActivity(shareIntent);
	}
	
	/**
	 * Sends the same text as the WhatsApp option but with no package set, so the system picks any
	 * activity that accepts text/plain.
	 */
	public void openDefaultShare()
	{
                String csMessage = myContext.getResources().getString(R.string.id_share_workapp_default_message);
				String csShareMessage = (csShareLink.length() > 0) ? csShareLink : csMessage;
				
				Intent intWhatsApp = new Intent();
				intWhatsApp.setAction(Intent.ACTION_SEND);
				intWhatsApp.putExtra(Intent.EXTRA_TEXT, csShareMessage);
				intWhatsApp.setType("text/plain");
				myContext.startActivity(intWhatsApp);
	}
	
	/**
	 * Must be called before the popup's SMS or Facebook icons are tapped, since those handlers
	 * call this listener directly.
	 */
	public void setListener(ShareAppListener shareAppListener)
	{
		this.shareAppListener = shareAppListener;
	}
}
