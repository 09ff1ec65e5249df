/*
 * Loads the device's contacts on a background thread and, if asked, matches them against accounts
 * known to the server, then hands the result to a registered listener. getContactsList shows a
 * progress dialog that cannot be dismissed and starts a worker that calls readContacts and,
 * optionally, updateWithWorkAppContacts, which in turn uses getCountryCode and isWorkAppUser. The
 * worker posts either the list (what 1) or an error text (what 0) to getPhoneContactsListHandler,
 * which closes the dialog and calls the listener or shows a message box. setListener must be
 * called before the load finishes, because the handler calls the listener directly.
 */
package com.ixsavel.classes;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.util.Log;

import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.IllegalFormatException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneContact
{
	/**
	 * Used for the dialog, string resources, the content resolver and every HTTP request.
	 */
	Context context;
	/**
	 * Shared between getContactsList, which creates it, and the handler, which dismisses it once
	 * for each load.
	 */
	ProgressDialog progressDialog = null;
	MyPhoneContactsListener myPhoneContactsListener = null;
	
	/**
	 * Callback that receives the finished list on the handler's thread.
	 */
	public interface MyPhoneContactsListener extends EventListener
	{
		public void onGetPhoneContacts(ArrayList<PhoneEmail> phoneEmailList);
	}

	public PhoneContact(Context context)
	{
		this.context = context;
	}

	/**
	 * When isCheckContact is false, the network step is skipped and only local contact data is
	 * delivered.
	 */
	public void getContactsList(final boolean isCheckContact)
	{
		progressDialog = ProgressDialog.show(context,"",context.getResources().getString(R.string.id_loading),true);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		
		// Content queries and network calls run on this thread; only the Message crosses back to
		// the handler's thread.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				String csMessage = "";
				try
				{
					ArrayList<PhoneEmail> mailsList = readContacts();
					if(isCheckContact)
						mailsList = updateWithWorkAppContacts(mailsList); 			// upload phones to server and update with workapp contact details 
					// what 1 carries the list, and what 0 carries an error string; the handler
					// relies on this pairing to cast msg.obj.
					getPhoneContactsListHandler.obtainMessage(1, mailsList).sendToTarget();
				}
				catch (SecurityException e) 
				{
					e.printStackTrace();
					// A SecurityException is what a contacts query throws when the contacts
					// permission is missing; a blank message is replaced by a fixed text so the
					// dialog is never empty.
					csMessage = (e.getMessage() != null)? e.getMessage(): "";
					if(csMessage == null || csMessage.length() <= 0)
						csMessage = "Unknown SecurityException";
					getPhoneContactsListHandler.obtainMessage(0, csMessage).sendToTarget();
				}
				catch (IllegalFormatException e) 
				{
					e.printStackTrace();
					csMessage = (e.getMessage() != null)? e.getMessage(): "";
					if(csMessage == null || csMessage.length() <= 0)
						csMessage = "Unknown RIllegalFormatException";
					getPhoneContactsListHandler.obtainMessage(0, csMessage).sendToTarget();
				}
				catch (Exception e) 
				{
					e.printStackTrace();
					csMessage = (e.getMessage() != null)? e.getMessage(): "";
					if(csMessage == null || csMessage.length() <= 0)
						csMessage = "Unknown Read contact issue";
					getPhoneContactsListHandler.obtainMessage(0, csMessage).sendToTarget();
				}
			}
		}).start();
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this PhoneContact, so
	 * that thread must have one, as the main thread does.
	 */
	Handler getPhoneContactsListHandler = new Handler()
	{
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) 
		{
			// Dismissed before branching, so the dialog closes on both success and error.
			progressDialog.dismiss();
			if (msg.what == 1)
			{
				try 
				{
					ArrayList<PhoneEmail> mailsList = (ArrayList<PhoneEmail>) msg.obj;
					// An exception thrown here, including one caused by a listener that was never
					// set, is caught and shown as a message box.
					myPhoneContactsListener.onGetPhoneContacts(mailsList);
				}
				catch(Exception e)
				{
					CommonMethods.showMessageBox("",e.getMessage(),context);
				}
			} 
			else if (msg.what == 0)
			{
				String csMessage = (String) msg.obj;
				CommonMethods.showMessageBox("",csMessage,context);
			}
		}
	};

	/**
	 * Yields one entry per email data row, so a contact with two addresses appears twice, with an
	 * empty phone number; rows with a null address are skipped.
	 */
	public ArrayList<PhoneEmail> getNameEmailDetails() 
	{
		ArrayList<PhoneEmail> names = new ArrayList<PhoneEmail>();
		ContentResolver cr = context.getContentResolver();
		String[] projection = new String[] { 
				ContactsContract.CommonDataKinds.Email._ID, 
				ContactsContract.CommonDataKinds.Email.DISPLAY_NAME, 
				ContactsContract.CommonDataKinds.Email.PHOTO_ID, 
				ContactsContract.CommonDataKinds.Email.DATA, 
				ContactsContract.CommonDataKinds.Email.CONTACT_ID 
				};

		Cursor emailCur = cr.query( ContactsContract.CommonDataKinds.Email.CONTENT_URI, 
				null, null, null, null);

		while (emailCur.moveToNext()) 
		{
			String contactIDText = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.CONTACT_ID)); 
			// Long.parseLong throws NumberFormatException if the column is null.
			long contactID = Long.parseLong(contactIDText);
			String id = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email._ID));
			String name = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME));
			Log.e("Name :", name);
			String email = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
			Log.e("Email", email);
			String image_uri = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.PHOTO_URI));
			Uri imageURI = Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(id)),ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
			if(email != null)
				names.add(new PhoneEmail(contactID,name,email,"",imageURI));
		}
		
		emailCur.close();
		return names;
	}

	/**
	 * Yields one entry per contact that has at least a phone number or an email, taking the first
	 * phone row and the last email row that the queries return.
	 */
	public ArrayList<PhoneEmail> readContacts() 
	{
		ArrayList<PhoneEmail> mailsList = new ArrayList<PhoneEmail>();
		ContentResolver cr = context.getContentResolver();
		Cursor phones = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);

		try
		{
		if (phones != null && phones.getCount() > 0) 
		{
			while (phones.moveToNext()) 
			{
				Cursor phoneCur = null;
				Cursor emailCur = null;

				String id = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Email._ID));
				long contactID = Long.parseLong(id);
				String name = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME));
				Log.e("Name :", name);

				String phoneNumber = null;
				// Two extra queries run for each contact, so N contacts cost 2N+1 queries in all.
				phoneCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
						null, 
						ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
						new String[] { id }, 
						null);
				// Only the first phone row is read; a contact's other numbers are ignored.
				if (phoneCur != null && phoneCur.moveToNext()) 
				{
					int phoneType = phoneCur.getInt(phoneCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
					phoneNumber = phoneCur.getString(phoneCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					Log.e("Phone number:",phoneNumber);
				}

				if (phoneCur != null)
					phoneCur.close();

				String email = null;
				emailCur = cr.query(
						ContactsContract.CommonDataKinds.Email.CONTENT_URI, 
						null,
						ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
						new String[] { id }, 
						null);
				
				// Each pass overwrites email, so for rows a@x then b@x the entry keeps b@x.
				while (emailCur != null && emailCur.moveToNext()) 
				{
					email = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
					Log.e("Email:"," " + email);
				}
				
				if (emailCur != null)
					emailCur.close();

				// Contacts with neither value are dropped, and missing values become "" so later
				// code can call length and equalsIgnoreCase without null checks.
				if(email != null || phoneNumber != null)
				{
					if(email == null)
						email = "";
					if(phoneNumber == null)
						phoneNumber = "";
					// "012-345 678" becomes "012345678"; other separators such as parentheses or
					// dots are kept.
					phoneNumber = phoneNumber.replace(" ", "");
					phoneNumber = phoneNumber.replace("-", "");
					Uri imageURI = Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactID),ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
					mailsList.add(new PhoneEmail(contactID,name,email,phoneNumber,imageURI));
				}
			}
		}
		}
		finally
		{
			// Runs even if a query or a parse throws, so the outer cursor is always closed.
			if (phones != null)
				phones.close();
		}
		return mailsList;
	}

	/**
	 * Rewrites each number in international form, sends all entries in one request, and marks the
	 * matches in place in the same list. Any exception is printed and the list is returned as it
	 * stands, so a failure during matching can leave only some entries updated.
	 */
	public ArrayList<PhoneEmail> updateWithWorkAppContacts(ArrayList<PhoneEmail> mailsList) 
	{
		try 
		{
			// Returns "" when its own request fails, which turns "0123" into "+123".
			String countryCode = getCountryCode();
			HttpAppRequest httpReq = new HttpAppRequest(context);
			JSONObject mainParam = new JSONObject();
			JSONObject dataParam = new JSONObject();
			JSONArray contactsArray = new JSONArray();
			
			for(PhoneEmail phoneEmail: mailsList)
			{
				String csPhoneNumber = phoneEmail.csPhoneNumber;
				// With countryCode "44": "07911123456" becomes "+447911123456", "0044791" becomes
				// "+44791", and "+44791" or "" stays as it is; "00" alone matches neither branch
				// and is sent unchanged.
				if(csPhoneNumber.length() > 0 && !csPhoneNumber.startsWith("00") && !csPhoneNumber.startsWith("+"))
				{
					if(csPhoneNumber.startsWith("0"))
						csPhoneNumber = csPhoneNumber.substring(1);
					csPhoneNumber = "+" + countryCode + csPhoneNumber;
				}
				else if(csPhoneNumber.startsWith("00") && csPhoneNumber.length() > 2)
				{
					csPhoneNumber = "+" + csPhoneNumber.substring(2);
				}
				JSONObject jParam = new JSONObject();
				jParam.put("email", phoneEmail.csEmailAddress);
				jParam.put("phone", csPhoneNumber);									// processed phone number with country code
				jParam.put("device_phone", phoneEmail.csPhoneNumber);				// original device phone number
    	        contactsArray.put(jParam);
			}
			dataParam.put("contacts", contactsArray);
			mainParam.put("data", dataParam);
			mainParam.put("lang", CommonMethods.getLangCode());
	        // The request body has the form {"data":{"contacts":[...]},"lang":...}.
	        AppResponse appResp = httpReq.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL()+"/checkcontacts", mainParam.toString(), true);
			int nStatusCode = appResp.getStatusCode();
			// On any other status the entries keep the values read from the device.
			if(nStatusCode == 200)
			{
				String responseString = appResp.getContentData();
				if(responseString != null)
				{
					Log.e(AppConstants.TAG, responseString);
					JSONObject resultJObj = new JSONObject(responseString);
					// A response without a "contacts" array throws JSONException, which the outer
					// catch swallows.
					JSONArray contactArray = resultJObj.getJSONArray("contacts");
					// Each local entry scans the whole response array, so the cost is entries
					// times response size.
					for(PhoneEmail phoneEmail: mailsList)
					{
						isWorkAppUser(contactArray,phoneEmail);					
					}
				}
			}
		}
		catch(Exception e) 
		{
			e.printStackTrace();
		}
		
		return mailsList;
	}
	
	/**
	 * The first response element whose device_phone or email matches this entry (case-insensitive
	 * and non-empty) and whose userid is non-zero wins. The phone is then replaced with the
	 * server's userphoneno and the flags are set. Every key read except is_contact is required; a
	 * missing one throws, which stops the scan for this entry only.
	 */
	public void isWorkAppUser(JSONArray contactArray,PhoneEmail phoneEmail)
	{
		try 
		{
			for(int j=0; j<contactArray.length(); j++)
			{
				JSONObject cntObj = contactArray.getJSONObject(j);
				String csPhone = cntObj.getString("phone");
				String csDevicePhone = cntObj.getString("device_phone");
				String csEmail = cntObj.getString("email");
				String csNewPhone = cntObj.getString("userphoneno");
				String csNewEmail = cntObj.getString("useremail");
				// is_contact is optional and is treated as 0 when it is absent.
				int nISContact = cntObj.has("is_contact")? cntObj.getInt("is_contact"): 0;
				int nUserid = cntObj.getInt("userid");
				// Compares against the unnormalized device number, which is what
				// updateWithWorkAppContacts sent as device_phone.
				if(((phoneEmail.csPhoneNumber.equalsIgnoreCase(csDevicePhone) && csDevicePhone.length() > 0) || (phoneEmail.csEmailAddress.equalsIgnoreCase(csEmail) && csEmail.length() > 0)) && nUserid != 0)
				{
					phoneEmail.csPhoneNumber = csNewPhone;
					phoneEmail.isWorkAppContact = true;
					phoneEmail.csWorkAppUserID = String.valueOf(nUserid);
					if(nISContact == 1)
						phoneEmail.is_contact = true;
					
					break;
				}
			}
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}

	/**
	 * Asks the server for the current dialing code and returns it without a leading plus ("+44"
	 * becomes "44"; a lone "+" is kept). Returns "" on a non-200 status or on any exception.
	 */
	public String getCountryCode() 
	{
		String DialingCode = "";
		HttpAppRequest httpReq = new HttpAppRequest(context);
		try
		{
			JSONObject mainParam = new JSONObject();
			mainParam.put("lang", CommonMethods.getLangCode());
			Log.e(AppConstants.TAG, "Param Currency = " + mainParam.toString());
			AppResponse appResp = httpReq.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL()+"/currentcurrency", mainParam.toString(), true);
			int nStatusCode = appResp.getStatusCode();
			if(nStatusCode == 200)
			{
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(appResp.getContent()));
				StringBuffer stringBuffer = new StringBuffer("");
				
				String line = "";
				String lineSeparator = System.getProperty("line.separator");
				try
				{
					while ((line = bufferedReader.readLine()) != null) 
					{
						// The added separators are whitespace to the JSON parser, so they do not
						// affect the parse.
						stringBuffer.append(line + lineSeparator);
					}
				}
				finally
				{
					bufferedReader.close();
				}
				
				String responseString = stringBuffer.toString();
				Log.e(AppConstants.TAG, responseString);
				JSONObject loginJObj = new JSONObject( responseString );
				DialingCode = loginJObj.getString("DialingCode");
				if(DialingCode.startsWith("+") && DialingCode.length() > 1)
					DialingCode = DialingCode.substring(1);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return DialingCode;
	}

	/**
	 * Stores the callback; a later call replaces the earlier listener.
	 */
	public void setListener(MyPhoneContactsListener myPhoneContactsListener)
	{
		this.myPhoneContactsListener = myPhoneContactsListener;
	}
}
