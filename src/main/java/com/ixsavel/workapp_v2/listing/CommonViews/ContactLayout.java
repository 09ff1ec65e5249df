/*
 * Drives a contact-details form whose fields are a contact-name spinner of team members, an
 * enquiry-option spinner, a country dial-code picker, two phone fields, email and website. The
 * constructor stores the context, and ContactLayoutInit then finds every view and wires the
 * listeners, so it must run before any method that touches a view. initEnquireSpinner(list) fills
 * both spinners and selects the primary contact, updateContactInfo(ContactInfo) fills the fields
 * from a saved contact, and getContactInfo reads them back into a new ContactInfo. The dial and
 * country codes, the selected member index and userVisibilityStatus are shared by the listeners,
 * the picker dialog and those methods.
 */
package com.ixsavel.workapp_v2.listing.CommonViews;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixsavel.classes.AppContact;
import com.ixsavel.classes.ContactInfo;
import com.ixsavel.classes.Country;
import com.ixsavel.classes.OptionType;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.account.ChangeEmailActivity;
import com.ixsavel.workapp_v2.listing.team.TeamMember;
import com.ixsavel.xRefData.xRefTable;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ContactLayout
{
	CommonMethods.ListingStatus eStatus;
	private Context myContext;
	/**
	 * Saved contact, kept by updateContactInfo(ContactInfo) only when the member list is empty or
	 * community-delegate mode is on; its id picks the spinner entry and its enquiry option is
	 * reapplied by enableFields and disableFields.
	 */
	private ContactInfo contactInfo = null;
	/**
	 * Empty until populateCountryList runs, then sorted by country name; the picker click uses its
	 * size to decide whether to open the dialog.
	 */
	private ArrayList<Country> countryArrayList = new ArrayList<>();
	private TextView text_contact_name;
	private TextView text_country_code;
	private TextView text_country_dial_code;
	private TextView changeEmail;
	private TextView textContactPhone;
	private TextView textPhone;
	private TextView text_email;
	private TextView text_website;
	private EditText editContactPhone;
	private EditText editPhone;
	private EditText edit_email;
	private EditText edit_website;
	private LinearLayout select_country_layout;
	private LinearLayout website_layout;
	private LinearLayout contactPhoneLayout;
	private LinearLayout phoneLayout;
	private LinearLayout enquireLayout;
	private LinearLayout contactNameLayout;
	private LinearLayout contactNameSpinnerLayout;
	private LinearLayout enquireSpinnerLayout;
	private Spinner spinner_contact_name;
	private Spinner spinner_enquiry;
	private View contactInfoView = null;
	private ImageView ivClearEmail;
	/**
	 * Index into teamMemberList and into the contact-name adapter, which are filled in the same
	 * order; getContactInfo and getSelectedTeamMember read it, so it must stay below the list
	 * size.
	 */
	private int nSelectedMemberPosition = 0;
	/**
	 * Current country selection, shared by the picker dialog, updateContactInfoInUI and
	 * getContactInfo; after the picker or updateCountryDialCode the dial code holds no dashes.
	 */
	private String csCountryCode = "";
	private String csDialCode = "";
	private LayoutInflater inflater = null;
	private ArrayList<TeamMember> teamMemberList = new ArrayList<>();
	private ArrayList<OptionType> enquiryOptionList = new ArrayList<>();
	private ArrayAdapter<String> EnquiryAdapter = null;
	private ArrayAdapter<String> TeamMemberAdapter = null;
	/**
	 * Set by setForUpdatedOptionList; switches initEnquireSpinner to the member-count-dependent
	 * option list.
	 */
	private boolean isForUpdatedOptionList = false;
	/**
	 * Set by setFromEventScreen; makes initEnquireSpinner insert a "none" entry at index 0, and
	 * position 0 is then treated as no contact.
	 */
	private boolean isFromEventScreen = false;
	private boolean isFromCommunityDeligate = false;

	//0 interactable, 1 non-interactable, 2 selected owner is the current user

	private int userVisibilityStatus = 0;

	/**
	 * When non-empty it outranks the saved contact's id as the spinner target, but primaryId
	 * outranks both.
	 */
	String csContactId ="";
	/**
	 * Set by setPrimaryContactId; when non-empty updateContactNameSpinner ignores the id it is
	 * given and matches this one instead.
	 */
	String primaryId ="";
	
	/**
	 * The context creates adapters and dialogs, starts activities and opens assets;
	 * hideEnquiryLayout and setEnquiryLayoutVisibility cast it to Activity, so there it must be
	 * one.
	 */
	public ContactLayout(Context context)
	{
		this.myContext = context;
	}
	
	public void ContactLayoutInit(View view, LayoutInflater inflater)
	{
		this.contactInfoView = view;
		this.inflater = inflater;
		text_contact_name = contactInfoView.findViewById(R.id.text_contact_name);
		text_country_code = contactInfoView.findViewById(R.id.text_country_code);
		text_country_dial_code = contactInfoView.findViewById(R.id.text_country_dial_code);
		changeEmail = contactInfoView.findViewById(R.id.emailChange);
		textContactPhone = contactInfoView.findViewById(R.id.textContactPhone);
		textPhone = contactInfoView.findViewById(R.id.textPhone);
		text_email = contactInfoView.findViewById(R.id.text_email);
		text_website = contactInfoView.findViewById(R.id.text_website);
		ivClearEmail = contactInfoView.findViewById(R.id.ivClearEmail);
		// The lambda reads edit_email only when clicked, so assigning the field on the next line
		// is early enough.
		ivClearEmail.setOnClickListener(view1 -> edit_email.setText(""));
		edit_email =  contactInfoView.findViewById(R.id.edit_email);
		// The clear icon shows only while the field has focus and holds text; the focus listener
		// and the text watcher apply the same rule so it updates on either event.
		edit_email.setOnFocusChangeListener((v, hasFocus) -> {
			if (hasFocus && edit_email.getText().toString().length() > 0)
			{
				ivClearEmail.setVisibility(View.VISIBLE);
			} else
			{
				ivClearEmail.setVisibility(View.GONE);
			}
		});
		edit_email.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				if (edit_email.hasFocus() && s.length() > 0)
				{
					ivClearEmail.setVisibility(View.VISIBLE);
				} else
				{
					ivClearEmail.setVisibility(View.GONE);
				}
			}

			@Override
			public void afterTextChanged(Editable s)
			{

			}
		});
		edit_website = contactInfoView.findViewById(R.id.edit_website);
		editContactPhone = contactInfoView.findViewById(R.id.editContactPhone);
		editPhone = contactInfoView.findViewById(R.id.editPhone);
		edit_email.setEnabled(true);
		
		spinner_enquiry = contactInfoView.findViewById(R.id.spinner_enquiry);
		// Both adapters start empty; initEnquireSpinner fills them and attaches them to their
		// spinners.
		EnquiryAdapter = new ArrayAdapter<>(myContext, R.layout.spinner_text);
		spinner_contact_name = contactInfoView.findViewById(R.id.spinner_contact_name);
		TeamMemberAdapter = new ArrayAdapter<String>(myContext, R.layout.spinner_text);
		contactNameSpinnerLayout = contactInfoView.findViewById(R.id.contactNameSpinnerLayout);
		contactNameLayout = contactInfoView.findViewById(R.id.contactNameLayout);
		select_country_layout = contactInfoView.findViewById(R.id.select_country_layout);
		website_layout = contactInfoView.findViewById(R.id.website_layout);
		enquireLayout = contactInfoView.findViewById(R.id.enquireLayout);
		enquireSpinnerLayout = contactInfoView.findViewById(R.id.enquireSpinnerLayout);
		contactPhoneLayout = contactInfoView.findViewById(R.id.contactPhoneLayout);
		phoneLayout = contactInfoView.findViewById(R.id.phoneLayout);
		// A blocked owner (status 1) gets no picker. If countries are not loaded yet the tap only
		// reloads the list, so the dialog opens on the next tap.
		select_country_layout.setOnClickListener(v -> {
            if (userVisibilityStatus == 1)
            {
                return;
            }
            if(countryArrayList.size()>0){
                popupForCountryPost();
            }else {
                populateCountryList();
            }
        });

		// Taps on the wrapping layouts are forwarded so the whole row opens the spinner.
		contactNameSpinnerLayout.setOnClickListener(v -> spinner_contact_name.performClick());
		
		enquireSpinnerLayout.setOnClickListener(v -> spinner_enquiry.performClick());
		
		spinner_contact_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
			{
				// Fields are filled from the chosen member before the enable and disable rules
				// below are applied.
				nSelectedMemberPosition = position;
				setvaluesinTextFields(nSelectedMemberPosition);

				// Position 0 in event mode is the "none" placeholder: phone and country fields are
				// disabled and the return skips the owner checks and the community-delegate lock.
				if(isFromEventScreen && position==0){
					changeFocusFromFields(false);
					return;
                }else {

                    changeFocusFromFields(true);
                    // An owner is matched either by the status text "Owner" (any case) or by the
                    // isOwner flag. For example, the fallback member built by initEnquireSpinner
                    // for an empty list has isOwner set and the app contact's user id, so it ends
                    // with status 2.
                    if (teamMemberList.get(nSelectedMemberPosition).csStatus.equalsIgnoreCase("Owner")
                            || teamMemberList.get(nSelectedMemberPosition).isOwner) {

                        userVisibilityStatus = 1;

                        disableFields();
                        if (teamMemberList.get(nSelectedMemberPosition).csUserID.equalsIgnoreCase(AppConstants.appContact.csUserID)) {
                            userVisibilityStatus = 2;
                        }
                    } else {

                        userVisibilityStatus = 0;

                        enableFields();
                    }
                }

				// Community-delegate mode locks the phone and country fields again after
				// enableFields or changeFocusFromFields may have enabled them.
				if (isFromCommunityDeligate)
				{
					fromCommunityDeligaTeam();
				}
			}

			/**
			 * Set values in edit text fields.
			 */
			private void setvaluesinTextFields(int position) {
				// Reads the field nSelectedMemberPosition rather than the parameter; the listener
				// passes the same value. The contact-phone field gets the number formatted with
				// the dial code, while the plain phone field gets the stored number unchanged.
				ContactInfo contactinfo = teamMemberList.get(nSelectedMemberPosition).contactInfo;
				csCountryCode = contactinfo.csCountryCode;
				csDialCode = contactinfo.csDialCode;
				text_country_code.setText(contactinfo.csCountryCode);
				text_country_dial_code.setText(contactinfo.csDialCode);
				Log.d("mLogs", "setvaluesinTextFields: csPhoneNumber4: " + contactinfo.csPhoneNumber);
				String phoneNumber = CommonMethods.getPhoneNumber(csDialCode, contactinfo.csPhoneNumber);
				editContactPhone.setText(phoneNumber);
				editPhone.setText(contactinfo.csPhoneNumber);
				edit_email.setText(contactinfo.csEmailAddress);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView)
			{
			}
		});
		// Loading countries here lets any dial or country code already set resolve to a country
		// and show in the labels.
		populateCountryList();
		// The current email, trimmed, goes to ChangeEmailActivity under the extra key
		// "csEmailAddress".
		changeEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(myContext, ChangeEmailActivity.class);
				intent.putExtra("csEmailAddress", edit_email.getText().toString().trim());
				myContext.startActivity(intent);
			}
		});
		editContactPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
	}
	
	/**
	 * Keeps the caller's list by reference and may add to it. The enquiry options are built first,
	 * while the list still has its incoming size, so an empty list counts as zero members even
	 * after the fallback member is added below.
	 */
	public void initEnquireSpinner(ArrayList<TeamMember> _teamMemberList)
	{
		this.teamMemberList = _teamMemberList;
		TeamMemberAdapter.clear();

		
		/* Add enquire spinner options */
		initEnquireSpinner();
		
		/* Add primary contact name as contact name option in the spinner */
		
		if(teamMemberList.size() <= 0)
		{
			// With no members, one owner entry is built from AppConstants.appContact. This also
			// overwrites the app contact's email and contactInfo email with its user name.
			TeamMember member = new TeamMember();
			member.csTeamMemberId = "1";
			member.csUserID = AppConstants.appContact.csUserID;
			member.csFirstName = AppConstants.appContact.csFirstName;
			member.csLastName = AppConstants.appContact.csLastName;
			member.csUserName  =  AppConstants.appContact.csFirstName + " " + AppConstants.appContact.csLastName;
			AppConstants.appContact.csEmail = AppConstants.appContact.csUserName;
			AppConstants.appContact.contactInfo.csEmailAddress = AppConstants.appContact.csEmail;
			member.csEmail = AppConstants.appContact.csEmail;
			member.contactInfo = AppConstants.appContact.contactInfo;
			member.isOwner = true;
			teamMemberList.add(member);
		}

		// The placeholder carries only a display name and is inserted after the fallback, so in
		// event mode the list always has at least two entries.
		if(isFromEventScreen){
		    Log.d("logTag", "initEnquireSpinner: adding none team member");
            TeamMember member = new TeamMember();
            member.csUserName = myContext.getString(R.string.id_none);
            teamMemberList.add(0,member);
        }

		// Adapter positions match list indexes one for one; members whose status is "Owner" in any
		// case get an " (owner) " suffix.
		for(int x = 0; x < teamMemberList.size(); x++)
		{
			String memberName = teamMemberList.get(x).csUserName;
			
			/* Append (owner) label to principal contact in list */
			if(teamMemberList.get(x).csStatus.equalsIgnoreCase("Owner"))
			{
				memberName += " (owner) ";
			}
			TeamMemberAdapter.add(memberName);
		}
		
		spinner_contact_name.setAdapter(TeamMemberAdapter);
		// The spinner target is chosen in priority order primaryId, then csContactId, then the
		// saved contact's id.
		String primaryContactId = "";
		if(contactInfo != null)
		{
			primaryContactId = contactInfo.csContactId;
		}

		if(csContactId.length() > 0)
        {
            primaryContactId = csContactId;
        }
		
		updateContactNameSpinner(primaryContactId);
		// If no member matched, nSelectedMemberPosition keeps its earlier value (0 by default) and
		// that member's details are shown.
		updateContactInfo(nSelectedMemberPosition);
	}

	/**
	 * Only moves the spinner; the selection listener then fills the fields and applies the owner
	 * rules.
	 */
	public void selectDelegatedTeamMember(int position){
		spinner_contact_name.setSelection(position);
	}
	
	/**
	 * An empty dial code clears the contact phone. Otherwise the country code is looked up from
	 * the dial code and left unchanged if no country matches, and the email is always taken from
	 * the member.
	 */
	private void updateContactInfo(int nPosition)
	{
		Log.d("CommunityCheck", "updateContactInfo: " + isFromCommunityDeligate);
		csDialCode = teamMemberList.get(nPosition).contactInfo.csDialCode;
		if(csDialCode.length() > 0)
		{
			Country country = getCountryFromDialCode(csDialCode);
			if(country!=null) {
				csCountryCode = country.csCountryCode;
			}
			String phoneNumber = CommonMethods.getPhoneNumber(csDialCode, teamMemberList.get(nPosition).contactInfo.csPhoneNumber);
			Log.d("mLogs", "updateContactInfo: csPhoneNumber1: " + phoneNumber);
			editContactPhone.setText(phoneNumber);
			if (isFromCommunityDeligate)
			{
				fromCommunityDeligaTeam();
			}
		}
		else
		{
			editContactPhone.setText("");
		}
		
		updateContactInfoInUI();
		edit_email.setText(teamMemberList.get(nPosition).contactInfo.csEmailAddress);
	}
	
	/**
	 * Matches members by csUserID, ignoring case; the first match wins, and no match or an empty
	 * id leaves the selection as it is.
	 */
	private void updateContactNameSpinner(String dataBaseId)
	{
		if(primaryId.length() > 0)
        {
            dataBaseId = primaryId;
        }

		if(dataBaseId.length() <= 0)
		{
			return;
		}
		for(int x = 0; x < teamMemberList.size(); x++)
		{
			String databaseIdMember = teamMemberList.get(x).csUserID;
			
			if(databaseIdMember.equalsIgnoreCase(dataBaseId))
			{
				nSelectedMemberPosition = x;
				spinner_contact_name.setSelection(x);
				break;
			}
		}
	}
	
	/**
	 * In updated-list mode, more than one member gives the event option list; one or none gives a
	 * single principal-only option and makes the enquiry rows non-clickable, which nothing in this
	 * class reverses. The selection always resets to 0.
	 */
	private void initEnquireSpinner()
	{
		enquiryOptionList.clear();
		EnquiryAdapter.clear();
		if(isForUpdatedOptionList)
        {

            Log.d("SIZE_CHECK", "initEnquireSpinner: " + teamMemberList.size());
            if (teamMemberList.size() > 1)
             {
                enquiryOptionList = CommonMethods.getQueryOptionListForEvent(myContext);
            }
             else
             {
                 ArrayList<OptionType> principalOnlyOptions  = new ArrayList<>();
                 principalOnlyOptions.add(new OptionType(AppConstants.ENQUIRY_PRINCIPAL_ONLY,myContext.getResources().getString(R.string.id_business_owner)));
                 enquiryOptionList = principalOnlyOptions;
                 enquireLayout.setClickable(false);
                 enquireSpinnerLayout.setClickable(false);

             }
        }

        else
         {
			enquiryOptionList = CommonMethods.getQueryOptionList(myContext);
		}

		Log.d("SIZE_CHECK", "initEnquireSpinner: " + enquiryOptionList.size());
		
		
		for(int x = 0; x < enquiryOptionList.size(); x++)
		{
			EnquiryAdapter.add(enquiryOptionList.get(x).csOptionName);
		}
		spinner_enquiry.setAdapter(EnquiryAdapter);
		spinner_enquiry.setSelection(0);
	}
	
	/**
	 * Selects the first option whose csOptionID equals the id, ignoring case; an empty or unknown
	 * id leaves the current selection.
	 */
	private void updateEnquireSpinner(String enquiryOptionId)
	{
		if(enquiryOptionId.length() <= 0)
		{
			return;
		}
		
		for(int x = 0; x < enquiryOptionList.size(); x++)
		{
			String optionId = enquiryOptionList.get(x).csOptionID;
			if(optionId.equalsIgnoreCase(enquiryOptionId))
			{
				spinner_enquiry.setSelection(x);
				break;
			}
		}
	}
	
	public void showChangeEmailLayout()
	{
		changeEmail.setVisibility(View.VISIBLE);
	}
	
	public void hideContactPhoneLayout()
	{
		contactPhoneLayout.setVisibility(View.GONE);
	}
	
	public void showContactPhoneLayout()
	{
		contactPhoneLayout.setVisibility(View.VISIBLE);
	}
	
	public void hidePhoneLayout()
	{
		phoneLayout.setVisibility(View.GONE);
	}
	
	public void showPhoneLayout()
	{
		phoneLayout.setVisibility(View.VISIBLE);
	}
	public void hideEnquiryLayout()
	{
		// The cast is only for the log text but throws ClassCastException if the context is not an
		// Activity.
		Log.e("logTag", "hideEnquiryLayout: from"+((Activity) myContext).getClass().getSimpleName());
		enquireLayout.setVisibility(View.GONE);
	}

	public void setEnquiryLayoutVisibility(boolean visibility){
        Log.e("logTag", "setEnquiryLayoutVisibility: from"+((Activity) myContext).getClass().getSimpleName()+"and visibility is "+visibility);
        enquireLayout.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
	
	public void hideContactNameLayout()
	{
		contactNameLayout.setVisibility(View.GONE);
	}
	
	public void hideWebsiteLayout()
	{
		website_layout.setVisibility(View.GONE);
	}
	
	public void setContactNameLabel(String label_name)
	{
		text_contact_name.setText(label_name);
	}
	
	public void setContactPhoneLabel(String label_name)
	{
		textContactPhone.setText(label_name);
	}
	public void setPhoneLabel(String label_name)
	{
		textPhone.setText(label_name);
	}
	public void setEmailLabel(String label_name)
	{
		text_email.setText(label_name);
	}
	public void setWebsiteLabel(String label_name)
	{
		text_website.setText(label_name);
	}
	
	public void setEmailEnable()
	{
		edit_email.setEnabled(true);
	}
	
	public void setContactEmail(String emailId)
	{
		edit_email.setText(emailId);
	}
	
	/**
	 * Rebuilds the enquiry options, which may change with the member count, then reselects the
	 * previously chosen option by id; if that id is gone, the selection stays at index 0.
	 */
	public ContactInfo getContactInfo()
	{
        String csSelectedOptionId = "";
        int nEnquiryPosition = spinner_enquiry.getSelectedItemPosition();
        if (nEnquiryPosition >= 0 && nEnquiryPosition < enquiryOptionList.size())
        {
            csSelectedOptionId = enquiryOptionList.get(nEnquiryPosition).csOptionID;
        }
        initEnquireSpinner();
        updateEnquireSpinner(csSelectedOptionId);
        String contactPhone= "";
        // The phone comes from the contact-phone field if it is visible, otherwise from the plain
        // phone field if that is visible, and from the contact-phone field when neither is
        // visible.
        if (contactPhoneLayout.getVisibility() == View.VISIBLE)
        {
            contactPhone = editContactPhone.getText().toString().trim();
        }
        else if (phoneLayout.getVisibility() == View.VISIBLE)
        {
            contactPhone = editPhone.getText().toString().trim();
        }
        else
        {
            contactPhone = editContactPhone.getText().toString().trim();
        }

		String contactEmail = edit_email.getText().toString().trim();
		String website = edit_website.getText().toString().trim();
        OptionType queryOption;
		
		String csContactId = "";
		String csContactName = "";

		
		if(teamMemberList.size() > 0)
		{
			csContactId = teamMemberList.get(nSelectedMemberPosition).csUserID;
            csContactName = teamMemberList.get(nSelectedMemberPosition).csFirstName+" "+teamMemberList.get(nSelectedMemberPosition).csLastName;
		}

		// The event placeholder clears the dial code, country code and name. This also resets this
		// object's shared fields, not just the returned copy.
		if(isFromEventScreen && (nSelectedMemberPosition==0)){
		    csDialCode = "";
		    csCountryCode = "";
		    csContactName = "";
        }

		queryOption = enquiryOptionList.get(spinner_enquiry.getSelectedItemPosition());
		
		ContactInfo contactInfo = new ContactInfo();
		contactInfo.csContactId = csContactId;
		contactInfo.csContactName = csContactName;
		contactInfo.csCountryCode = csCountryCode;
		contactInfo.csDialCode = csDialCode;
		contactInfo.csEmailAddress = contactEmail;
		contactInfo.csWebSite = website;
		contactInfo.csPhoneNumber = contactPhone;
		contactInfo.selectedEnquiryOption = queryOption;

		return contactInfo;
	}

	public TeamMember getSelectedTeamMember()
	{
		// Requires a filled member list, so initEnquireSpinner must run first.
		return teamMemberList.get(nSelectedMemberPosition);
	}
	
	public OptionType getEnquiryOption()
	{
		return enquiryOptionList.get(spinner_enquiry.getSelectedItemPosition());
	}
	
	/**
	 * A passed contact is kept only when there are no members or delegate mode is on; otherwise
	 * the first member's details replace it. For example, with three members and delegate mode
	 * off, member 0's contact is shown whatever was passed.
	 */
	public void updateContactInfo(ContactInfo contact)
	{
		Log.d("Contact_ID_CHECK","updateContactInfo: " + teamMemberList.size());
		if(contact != null && (!(teamMemberList.size()>0)||isFromCommunityDeligate))
		{
			Log.d("Contact_ID_CHECK","updateContactInfo: else");
		    this.contactInfo = contact;
		}
		else
		{
			contact = teamMemberList.get(0).contactInfo;
		}
		
		// With no contact, every field is cleared, the contact phone is disabled and the plain
		// phone stays editable.
		if(contact == null)
		{
			this.csCountryCode = "";
			this.csDialCode = "";
			
			editContactPhone.setText("");
			editPhone.setText("");
			edit_email.setText("");
			edit_website.setText("");
			editContactPhone.setEnabled(false);
			editPhone.setEnabled(true);
			updateContactInfoInUI();
			populateCountryList();
		}
		else
		{	
			
			// The codes are copied first so populateCountryList can resolve the country and drop
			// dashes from the dial code before the phone is formatted.
			this.csCountryCode = contact.csCountryCode;
			this.csDialCode = contact.csDialCode;
			
			populateCountryList();
			
			edit_email.setText(contact.csEmailAddress);
			edit_website.setText(contact.csWebSite);
			//phone number with contact
			if (contactPhoneLayout.getVisibility() == View.VISIBLE)
			{
				if (csDialCode.length() > 0)
				{
					String phoneNumber = CommonMethods.getPhoneNumber(csDialCode, contact.csPhoneNumber);
					Log.d("mLogs", "updateContactInfo: csPhoneNumber2: " + phoneNumber);
					editContactPhone.setText(phoneNumber);
					updateContactInfoInUI();
				}
				else
				{
					Log.d("mLogs", "updateContactInfo: csPhoneNumber3: " + contact.csPhoneNumber);
					editContactPhone.setText(contact.csPhoneNumber);
					updateContactInfoInUI();
				}
			}
			//phone number with out country code
			if (phoneLayout.getVisibility() == View.VISIBLE) {
				editPhone.setText(contact.csPhoneNumber);
			}

			if(contact.selectedEnquiryOption != null)
			{
				updateEnquireSpinner(contact.selectedEnquiryOption.csOptionID);
			}
			Log.d("Contact_ID_CHECK","updateContactInfo: "+ contact.csContactId+" "+contact.csContactName);
			Log.d("Contact_ID_CHECK","updateContactInfo: "+ contact.csContactId+" "+contact.csContactName);
			// Uses the same id priority as initEnquireSpinner, so the spinner follows the contact
			// that was shown.
			String primaryContactId = "";
			if(contact != null)
			{
				primaryContactId = contact.csContactId;
			}

			if(csContactId.length() > 0)
            {
                primaryContactId = csContactId;
            }
			updateContactNameSpinner(primaryContactId);

		}
		Log.d("CommunityCheck", "updateContactInfo: " + isFromCommunityDeligate);
		if (isFromCommunityDeligate)
		{
			fromCommunityDeligaTeam();
		}
	}
	
	/**
	 * A known country code enables the contact phone and shows the dial code with exactly one
	 * leading "+", so "44" and "+44" both show as "+44". Without a code the label shows "00" and
	 * the phone is disabled.
	 */
	private void updateContactInfoInUI()
	{
		if(csCountryCode != null && csCountryCode.length() > 0)
		{
			if(csDialCode.startsWith("+"))
            {
                text_country_dial_code.setText(csDialCode);
            }
            else
            {
                text_country_dial_code.setText("+" + csDialCode);
            }

			text_country_code.setText(csCountryCode);
			editContactPhone.setEnabled(true);
		}
		else
		{
			text_country_dial_code.setText("00");
			text_country_code.setText("");
			editContactPhone.setEnabled(false);
		}
		Log.d("CommunityCheck", "updateContactInfo: " + isFromCommunityDeligate);
		// Runs last because the branch above may have enabled the contact phone, which delegate
		// mode must keep locked.
		if (isFromCommunityDeligate)
		{
			fromCommunityDeligaTeam();
		}
	}
	
	/* 
	 * Country dial code related logic
	 */
	
	/**
	 *populate list of countries with details like country name,code and dial code
	 */
	public void populateCountryList() {
		// Replaces the list on each call, then re-resolves the current dial or country code
		// against the fresh list.
		countryArrayList = xRefTable.getCountryList(myContext,false);
		sortCountryDialCodeList();
		updateCountryDialCode();
	}
	
	/**
	 * Popup menu for selecting country code
	 */
	private void popupForCountryPost()
	{
		// The chosen country's dial code is stored without dashes, so "1-264" becomes "1264"; the
		// phone text itself is not changed.
		AlertDialog.Builder builderSort = new AlertDialog.Builder(myContext);
		final CountryListArrayAdapter arrayAdapter2 = new CountryListArrayAdapter(myContext, countryArrayList);
		builderSort.setAdapter(arrayAdapter2, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				Country item = arrayAdapter2.getItem(which);
				csDialCode = item.csCountryDialCode.replace("-","");
				csCountryCode = item.csCountryCode;
				updateContactInfoInUI();
				dialog.dismiss();
			}
		});
		builderSort.show();
	}
	
	/**
	 * Loads "flags/<code>.png" from assets. On IOException the trace is printed and the stream
	 * stays null, and the stream is closed after decoding.
	 */
	private Bitmap getBitmapFromAsset(String fileName)
	{
		AssetManager assetManager = myContext.getAssets();
		InputStream istr = null;
		try {
			istr = assetManager.open("flags/" + fileName + ".png");
		} catch (IOException e) {
			e.printStackTrace();
		}
		Bitmap bitmap = BitmapFactory.decodeStream(istr);
		if (istr != null) {
			try {
				istr.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}
	
	private void sortCountryDialCodeList()
	{
		// Sorts by String.compareTo, which is case-sensitive, so uppercase initials sort before
		// lowercase; Collections.sort is stable, so equal names keep their order.
		Collections.sort(countryArrayList, new Comparator<Country>()
		{
			public int compare(final Country object1, final Country object2)
			{
				int retVal = 0;

				String csCountryName1 = object1.csCountryName;
				String csCountryName2 = object2.csCountryName;

				if (csCountryName1.compareTo(csCountryName2) < 0)
				{
					retVal = -1;
				} else if (csCountryName1.compareTo(csCountryName2) > 0)
				{
					retVal = 1;
				}
				else
				{
					retVal = 0;
				}
				return retVal;
			}
		});
	}

	/**
	 * Resolve the country from the current dial code (or country code) and refresh the UI.
	 */
	private void updateCountryDialCode()
	{
		// The dial code takes precedence over the country code. When no country matches, both
		// codes stay as they are and the labels are not refreshed here.
		Country country = null;
		if(csDialCode.length() > 0)
		{
			country = getCountryFromDialCode(csDialCode);
		}
		else if(csCountryCode.length() > 0)
		{
			country = getCountryFromCode(csCountryCode);
		}

		if(country != null)
		{
			editContactPhone.setEnabled(true);
			csDialCode = country.csCountryDialCode.replace("-","");
			csCountryCode = country.csCountryCode;
			updateContactInfoInUI();
		}
	}

	private Country getCountryFromCode(String countryCode)
	{
		// Returns the first country whose non-empty code equals the argument, ignoring case.
		for(Country country : countryArrayList)
		{
			String code = country.csCountryCode;
			if(code != null && code.length() > 0 && code.equalsIgnoreCase(countryCode))
			{
				return country;
			}
		}
		return null;
	}

	private Country getCountryFromDialCode(String dialCode)
	{
		/* Strip "+" and "00" international prefixes before comparing */
		if(dialCode.startsWith("+"))
		{
			dialCode = dialCode.substring(1);
		}
		if(dialCode.startsWith("00"))
		{
			dialCode = dialCode.substring(2);
		}

		for(Country country : countryArrayList)
		{
			String countryDialCode = country.csCountryDialCode;
			if(countryDialCode != null && countryDialCode.length() > 0 && countryDialCode.replace("-","").equalsIgnoreCase(dialCode.replace("-","")))
			{
				return country;
			}
		}
		return null;
	}

	/**
	 * Matches against csTeamMemberId, unlike the csUserID matching used elsewhere; each match
	 * selects and fills, so the last match wins.
	 */
	public void loadBusinessContactOption(ContactInfo info)
	{
		for(int x = 0; x < teamMemberList.size(); x++)
		{
			if(info.csContactId.equalsIgnoreCase(teamMemberList.get(x).csTeamMemberId))
			{
				spinner_contact_name.setSelection(x);
				updateContactInfo(x);
			}
		}
	}


	/**
	 * Row views are inflated with the outer class's inflater, so ContactLayoutInit must have run
	 * before the picker opens.
	 */
	public class CountryListArrayAdapter extends ArrayAdapter<Country>
	{
		private final Context context;
		private final List<Country> list;

		CountryListArrayAdapter(Context context, List<Country> list)
		{
			super(context, R.layout.country_code_row, list);
			this.context = context;
			this.list = list;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			// ViewHolder will buffer the assess to the individual fields of the row
			// layout
			ViewHolder holder;

			// Recycle existing view if passed as parameter
			// This will save memory and time on Android
			// This only works if the base layout for all classes are the same
			View rowView = convertView;
			if (rowView == null)
			{
				rowView = inflater.inflate(R.layout.country_code_row, null);

				holder = new ViewHolder();
				holder.text_code = rowView.findViewById(R.id.text_code);
				holder.text_country_name = rowView.findViewById(R.id.text_country_name);
				holder.img_country_flag = rowView.findViewById(R.id.img_country_flag);
				rowView.setTag(holder);
			}
			// A recycled row already carries its holder as the tag, so the lookups above run only
			// for newly inflated rows.
			holder = (ViewHolder) rowView.getTag();

			String dial_country_code;
			dial_country_code = list.get(position).csCountryDialCode;
			dial_country_code = dial_country_code.replace("-","");
			holder.text_code.setText("+" + dial_country_code);

			holder.text_country_name.setText(list.get(position).csCountryName);
			// The flag is decoded from assets on every getView call, using the country code as the
			// file name.
			holder.img_country_flag.setImageBitmap(getBitmapFromAsset(list.get(position).csCountryCode));

			return rowView;
		}

		class ViewHolder
		{
			protected TextView text_code;
			protected ImageView img_country_flag;
			protected TextView  text_country_name;
		}
	}
	/**
	 * Only sets focusable; when the saved contact has an enquiry option, the option with id "3" is
	 * selected.
	 */
	private void disableFields() {
		editContactPhone.setFocusable(true);
		
		if(contactInfo != null)
		{
			if(contactInfo.selectedEnquiryOption != null)
			{

				updateEnquireSpinner("3");
			}
		}
		
	}

	/**
	 * Toggles the country labels, both phone fields and the picker row; the email field is left
	 * alone.
	 */
	private void changeFocusFromFields(boolean focus){
		text_country_code.setEnabled(focus);
		text_country_dial_code.setEnabled(focus);
		editContactPhone.setEnabled(focus);
		editPhone.setEnabled(focus);
		select_country_layout.setEnabled(focus);


    }

	/**
	 * Restores touch focus on email and contact phone and reselects the saved contact's own
	 * enquiry option.
	 */
	private void enableFields() {
		edit_email.setFocusableInTouchMode(true);
		editContactPhone.setFocusable(true);
		editContactPhone.setFocusableInTouchMode(true);

		if(contactInfo != null)
		{
			if(contactInfo.selectedEnquiryOption != null)
			{
				updateEnquireSpinner(contactInfo.selectedEnquiryOption.csOptionID);
			}
		}
	}

	/**
	 * Takes effect on the next option rebuild, so call it before initEnquireSpinner or
	 * getContactInfo.
	 */
	public void setForUpdatedOptionList()
	{
		isForUpdatedOptionList = true;
	}

    /**
     * Must be called before initEnquireSpinner for the "none" placeholder to be inserted.
     */
    public void setFromEventScreen(CommonMethods.ListingStatus eStatus, ArrayList<AppContact> teamMembers) {
        this.eStatus = eStatus;
        isFromEventScreen = true;

    }

	public void setFromCommunityDeligateNumber(boolean isFromCommunityDeligate)
	{
		this.isFromCommunityDeligate = isFromCommunityDeligate;
	}


	public void setPrimaryContactId(String primaryContactId) {
		primaryId=primaryContactId;

	}

	/**
	 * Locks the dial code and phone and stops the picker row from taking clicks; other paths
	 * enable these fields again, which is why callers run this after them.
	 */
	public void fromCommunityDeligaTeam(){
		text_country_dial_code.setEnabled(false);
		text_country_dial_code.setFocusable(false);
		editContactPhone.setEnabled(false);
		editContactPhone.setFocusable(false);
		select_country_layout.setClickable(false);
	}
}
