/*
 * Runs the screen that creates or edits one machinery listing. It reads the listing id and name
 * from the launching Intent, wires the form, the three autocomplete fields and the two visibility
 * spinners in init, and keeps a loading dialog up until MyInfo reports the account's data. With no
 * id, the form is prefilled from the device location or the account address. With an id,
 * getMachineryProfileData fetches the listing, and its handler fills the fields, category,
 * visibility and up to six photo slots. Save, refresh, activate and delete each run one HTTP
 * request on a new thread and pass the parsed JSON to a Handler, which dismisses the shared
 * progressDialog and updates the views.
 */
package com.ixsavel.workapp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.ixsavel.classes.AppContact;
import com.ixsavel.classes.AppResponse;
import com.ixsavel.classes.Category;
import com.ixsavel.classes.ContactInfo;
import com.ixsavel.classes.LocationInfo;
import com.ixsavel.classes.Machinery;
import com.ixsavel.classes.MediaInfo;
import com.ixsavel.classes.OptionType;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.utils.Logger;
import com.ixsavel.utils.MyContacts;
import com.ixsavel.utils.MyGeoLocation;
import com.ixsavel.utils.MyGroups;
import com.ixsavel.utils.MyInfo;
import com.ixsavel.utils.UploadFile;
import com.ixsavel.workapp_v2.home.MyHomeActivity;
import com.ixsavel.workapp_v2.message.classes.GroupInfo;
import com.ixsavel.xRefData.xRefTable;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One activity that serves as its own click listener and as the callback target of UploadFile,
 * MyGeoLocation, MyGroups, MyContacts and MyInfo. Each helper is created in init or onCreate,
 * given this activity as its listener, and reports back through the overridden on... methods
 * below.
 */
public class AddMachineryProfileActivity extends Activity implements View.OnClickListener, UploadFile.UploadFileListener, MyGeoLocation.MyGeoLocationListener, MyGroups.MyGroupsListener,
                                        MyContacts.MyContactsListener, MyInfo.MyInfoListener
{
    /**
     * Set to this as the first step of init, so it is non-null before any listener or helper below
     * receives it. Anonymous listeners, worker threads and handlers use it as their Context.
     */
    AddMachineryProfileActivity myContext;
    EditText edit_machinery_name, edit_machinery_description, edit_street_address, edit_machinery_phone, edit_machinery_email, edit_machinery_website;
    AutoCompleteTextView edit_autocomplete_location, edit_machinery_category, edit_machinery_sub_category;
    ImageView btn_tick, img_refresh, img_activate, img_delete;
    TextView text_activate, text_title, text_visibility_detail;
    ProgressDialog progressDialog;
    MyGroups myGroups;
    MyContacts myContacts;
    ImageView btn_back;
    UploadFile uploadFile = null;
    LinearLayout settings_layout;

    /**
     * Six fixed photo slots. Slot k shows image_k once a photo occupies it; until then,
     * layout_imagek stays visible as a tap target for adding a photo.
     */
    ImageView image_1, image_2, image_3, image_4, image_5, image_6;
    RelativeLayout layout_image1, layout_image2, layout_image3, layout_image4, layout_image5, layout_image6;

    /**
     * A null or empty csMachineryID marks a new listing. It is read from the Intent and replaced
     * with the server's id after a successful save. csMachineryName feeds the title and is
     * overwritten from the name field on save.
     */
    String csMachineryID, csMachineryName;

    LinearLayout btn_save_profile;
    View navigation;

    /**
     * Photos in slot order. Index k is drawn into slot k+1, and every entry is sent as the images
     * array when the listing is saved.
     */
    ArrayList<MediaInfo> mediaInfoList = new ArrayList<MediaInfo>();
    ArrayList<Category> categoryList = new ArrayList<Category>();
    ArrayList<Category> subCategoryList = new ArrayList<Category>();

    /**
     * Request codes for startActivityForResult. onActivityResult compares against them to tell a
     * gallery pick, a camera shot, a return from the full-screen viewer and a return from the
     * confirm screen apart.
     */
    int PHOTO_INTENT = 1;
    int GALLERY_INTENT = 2;
    int FULLSCREEN_INTENT = 3;
    int CONFIRM_INTENT = 4;

    Spinner spinner_visibility, spinner_visibility_group;
    /**
     * Holds LISTING_ACTIVATE, LISTING_DEACTIVATE or LISTING_EXPIRE. A new listing starts
     * deactivated, so its first save goes through ActiveMachineryProfileMessage, which asks
     * whether to activate it.
     */
    String csActivate = AppConstants.LISTING_DEACTIVATE;
    String csProfileTitleLocal = "";
    /**
     * Parsed from the server's expires value. While it is above zero, the refresh button returns
     * early and does nothing.
     */
    double nProfileExpires = 0.0;
    boolean isFromView = false;
    /**
     * Set by the profile handler just before it selects the stored visibility option. The spinner
     * callback reads it once and resets it, so that one selection does not wipe the group or
     * contact loaded with the listing.
     */
    boolean isNewlyLoaded = false;
    boolean isCategoryFromServer = false;

    /**
     * Chooses what the second spinner holds. True means position p maps to groupInfoList; false
     * means it maps to contactList.
     */
    boolean isGroupSelected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // setTheme must run before super.onCreate and setContentView so the layout inflates with
        // that theme. On older builds this swaps in the Holo light theme without an action bar.
        if (CommonMethods.isBuildBelowLollipop())
        {
            setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_machinery_profile);

        //  Log file
        Logger.writeErrorLog(this, this.getClass().getSimpleName() + ": class started");

        // Extras are read before init because init uses csMachineryName to set the title and to
        // decide whether the settings row is shown.
        Bundle  extras = getIntent().getExtras();
                csMachineryID = extras.getString("csMachineryID");
                csMachineryName = extras.getString("csMachineryName");
                isFromView = extras.getBoolean("isFromView", false);

        // Order matters. init sets myContext and the listeners, initUploadImages finds the photo
        // slots that LoadImage will draw into, and the navigation bar setup needs myContext.
        init();
        initUploadImages();
        navigationBarInit();

        // Only a new listing asks for the device location. onGetGeoLocation or
        // onGetGeoLocationFailed then fills the address, racing with onGetMyData, which applies
        // the account address only if no latitude has been set yet.
        if (csMachineryID == null || csMachineryID.length() <= 0)
        {
            MyGeoLocation myGeoLocation = new MyGeoLocation(myContext);
            myGeoLocation.setListener(this);
            myGeoLocation.getGeoLocation();
        }

        // Blocks the form until the account data arrives. onGetMyData dismisses it for a new
        // listing. For an existing one, getMachineryProfileData keeps it showing and its handler
        // dismisses it. onFail dismisses it when asked to.
        progressDialog = ProgressDialog.show(myContext, "",
                                            myContext.getResources().getString(R.string.id_loading), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The settings menu item is consumed here with no further action; all other items fall
        // through to the default handling.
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
        // When this screen is the only activity in its task, Back asks for confirmation before
        // finishing. Otherwise Back returns to the previous activity as usual.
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
            // The dialog uses a light device-default dialog theme through a ContextThemeWrapper,
            // so its look does not depend on the activity theme.
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            builder.setMessage(getResources().getString(R.string.id_confirm_exit_message));
            builder.setTitle(getResources().getString(R.string.id_confirm_exit));
            builder.setPositiveButton(getResources().getString(R.string.id_yes),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                // Yes finishes the activity; No only closes the
                                                // dialog and leaves the form as it is.
                                                finish();
                                                dialog.cancel();
                                            }
                                        });

            builder.setNegativeButton(getResources().getString(R.string.id_no),
                                        new DialogInterface.OnClickListener()
                                        {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        });

            AlertDialog alert = builder.show();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Binds the views, registers the helpers, and installs the watchers and adapters that keep the
     * selected place, category, subcategory and visibility in step with the text the user sees. It
     * ends by starting the account-data request that drives the rest of the loading.
     */
    public void init()
    {
        // Must be the first assignment, since every setOnClickListener and setListener call below
        // passes myContext.
        myContext = this;
        btn_back = (ImageView)findViewById(R.id.btn_back);
        btn_tick = (ImageView)findViewById(R.id.btn_tick);
        img_refresh = (ImageView)findViewById(R.id.img_refresh);
        img_activate = (ImageView)findViewById(R.id.img_activate);
        img_delete = (ImageView)findViewById(R.id.img_delete);

        edit_machinery_name = (EditText) findViewById(R.id.edit_machinery_name);
        edit_machinery_description = (EditText) findViewById(R.id.edit_machinery_description);
        edit_street_address = (EditText) findViewById(R.id.edit_street_address);
        edit_machinery_phone = (EditText) findViewById(R.id.edit_machinery_phone);
        edit_machinery_email = (EditText) findViewById(R.id.edit_machinery_email);
        edit_machinery_website = (EditText) findViewById(R.id.edit_machinery_website);
        edit_autocomplete_location = (AutoCompleteTextView) findViewById(R.id.edit_autocomplete_location);
        edit_machinery_category = (AutoCompleteTextView) findViewById(R.id.edit_machinery_category);
        edit_machinery_sub_category = (AutoCompleteTextView) findViewById(R.id.edit_machinery_sub_category);
        text_title = (TextView) findViewById(R.id.textTitle);
        text_activate = (TextView) findViewById(R.id.text_activate);
        text_visibility_detail = (TextView) findViewById(R.id.text_visibility_detail);

        settings_layout = (LinearLayout) findViewById(R.id.settings_layout);
        btn_save_profile = (LinearLayout) findViewById(R.id.btn_save_profile);
        spinner_visibility = (Spinner) findViewById(R.id.spinner_visibility);
        spinner_visibility_group = (Spinner) findViewById(R.id.spinner_visibility_group);

        // The settings row, which holds refresh, activate and delete, only appears when a listing
        // name was passed in, which is when an existing listing is opened.
        if (csMachineryName != null && csMachineryName.length() > 0)
        {
            text_title.setText(csMachineryName);
            settings_layout.setVisibility(View.VISIBLE);
        }
        else
        {
            settings_layout.setVisibility(View.GONE);
        }

        // The save button and the check icon both route to the same save branch in onClick, along
        // with back, refresh, activate and delete.
        btn_tick.setOnClickListener(myContext);
        btn_back.setOnClickListener(myContext);
        img_refresh.setOnClickListener(myContext);
        img_activate.setOnClickListener(myContext);
        img_delete.setOnClickListener(myContext);
        btn_save_profile.setOnClickListener(myContext);

        myGroups = new MyGroups(myContext);
        myGroups.setListener(this);

        myContacts = new MyContacts(myContext);
        myContacts.setListener(this);

        uploadFile = new UploadFile(myContext);
        uploadFile.setListener(myContext);

        myInfo = new MyInfo(myContext);
        myInfo.setListener(myContext);

        // Each edit to the name records the current input language in csProfileTitleLocal. The
        // value saved as ProfileLanguage is therefore the keyboard language in use at the last
        // change to the name.
        edit_machinery_name.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                csProfileTitleLocal = CommonMethods.getInputLanguage(myContext);
                Log.e(AppConstants.TAG, "csProfile Title Locale =  " + csProfileTitleLocal);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                csProfileTitleLocal = CommonMethods.getInputLanguage(myContext);
                Log.e(AppConstants.TAG, "csProfile Title Locale =  " + csProfileTitleLocal);
            }
        });

        // While a finger is down on the multi-line description, the parent is told not to
        // intercept touches, so dragging scrolls the text rather than the page. ACTION_UP hands
        // control back. Returning false lets the field handle the event normally.
        edit_machinery_description.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (v.getId() == R.id.edit_machinery_description)
                {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK)
                    {
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                return false;
            }
        });

        // Suggestions come from the Places autocomplete service through
        // GooglePlacesAutocompleteAdapter's filter, which runs the network call on the filter's
        // worker thread.
        edit_autocomplete_location.setAdapter(new GooglePlacesAutocompleteAdapter(this, R.layout.search_location_row));
        edit_autocomplete_location.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                selectedLocationInfo = (LocationInfo) adapterView.getItemAtPosition(position);
                // setText fires the location watcher, which clears csPlaceID. The place id is
                // assigned only afterwards, so the chosen place survives. The coordinates are
                // emptied until placeDetail fills them from a separate thread.
                edit_autocomplete_location.setText(selectedLocationInfo.csDescription);
                edit_autocomplete_location.setSelection(edit_autocomplete_location.getText().toString().length());

                csPlaceID = selectedLocationInfo.csPlaceId;
                csLatitude = "";
                csLongitude = "";
                placeDetail(selectedLocationInfo.csPlaceId);
            }
        });

        // Any text change clears the place id and coordinates, unless isAddressUpdated was set
        // just before a setText done by code. That flag is consumed by the first change. For
        // example, onGetGeoLocation sets the flag and then the text, so its coordinates stay.
        edit_autocomplete_location.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3)
            {
                if (isAddressUpdated)
                {
                    isAddressUpdated = false;
                }
                else
                {
                    csLatitude = "";
                    csPlaceID = "";
                    csLongitude = "";
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // On losing focus, text with no place id is erased. csPlaceID starts as "0", so an address
        // filled in by code is kept until the user edits it.
        edit_autocomplete_location.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean b)
            {
                if (!b)
                {
                    if (csPlaceID.length() <= 0)
                    {
                        edit_autocomplete_location.setText("");
                    }
                }
            }
        });

        // The category list comes from xRefTable and is the source that
        // CategoryAutocompleteAdapter filters.
        categoryList = xRefTable.getMachineCategoryList(myContext);
        edit_machinery_category.setAdapter(new CategoryAutocompleteAdapter(this, R.layout.search_location_row));
        edit_machinery_category.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                Category category = (Category) adapterView.getItemAtPosition(position);

                // Picking the category that is already selected keeps the subcategory. Picking a
                // different one shows the subcategory field, empties it (its watcher then drops
                // selectedSubCategory), stores the new category and loads its subcategories.
                if (selectedCategory == null || !category.csCategoryID.equalsIgnoreCase(selectedCategory.csCategoryID))
                {
                    edit_machinery_sub_category.setVisibility(View.VISIBLE);
                    edit_machinery_sub_category.setText("");

                    selectedCategory = (Category) adapterView.getItemAtPosition(position);
                    getSubCategoryList();
                }

                // The flag is raised before setText so the category watcher keeps selectedCategory
                // rather than treating the replacement text as typing.
                isCateogryUpdated = true;
                edit_machinery_category.setText(selectedCategory.csCategoryName);
                edit_machinery_category.setSelection(edit_machinery_category.getText().length());
                CommonMethods.hideSoftKeyboard(myContext);
            }
        });
        edit_machinery_category.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count)
            {
                // Typing in the category field discards the selected category, empties the
                // subcategory list and hides the subcategory field. Only a text change made by
                // code after setting isCateogryUpdated is let through, once.
                if (isCateogryUpdated)
                {
                    isCateogryUpdated = false;
                }
                else
                {
                    selectedCategory = null;
                    subCategoryList.clear();
                    edit_machinery_sub_category.setVisibility(View.GONE);

                    Log.e(AppConstants.TAG, " Classification Changed");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // Runs on both gaining and losing focus. If no category is selected, the subcategory field
        // is hidden and emptied, so no subcategory can remain without its parent.
        edit_machinery_category.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (selectedCategory == null)
                {
                    subCategoryList.clear();
                    edit_machinery_sub_category.setVisibility(View.GONE);
                    edit_machinery_sub_category.setText("");
                }
            }
        });

        edit_machinery_sub_category.setAdapter(new SubCategoryAutocompleteAdapter(this, R.layout.search_location_row));
        edit_machinery_sub_category.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                // The flag is raised before setText at the next step, so the subcategory watcher
                // keeps this selection.
                selectedSubCategory = (Category) adapterView.getItemAtPosition(position);
                isSubCateogryUpdated = true;

                edit_machinery_sub_category.setText(selectedSubCategory.csCategoryName);
                edit_machinery_sub_category.setSelection(edit_machinery_sub_category.getText().length());
                CommonMethods.hideSoftKeyboard(myContext);
            }
        });
        edit_machinery_sub_category.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count)
            {
                // Mirrors the category watcher. Typing clears selectedSubCategory, and a text
                // change made by code after the flag is set is ignored once.
                if (isSubCateogryUpdated)
                {
                    isSubCateogryUpdated = false;
                }
                else
                {
                    selectedSubCategory = null;
                    Log.e(AppConstants.TAG, " Classification Changed");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // A subcategory field with text but no selection is emptied on any focus change, so only a
        // chosen entry can remain.
        edit_machinery_sub_category.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (selectedSubCategory == null)
                {
                    edit_machinery_sub_category.setText("");
                }
            }
        });


        // An xRefTable instance with an empty listener. The lists used on this screen come from
        // xRefTable's static getters instead.
        xRefTableObject = new xRefTable(myContext);
        xRefTableObject.setListener(new xRefTable.xRefTableListener()
        {
            @Override
            public void onGetXRefData(JSONObject result)
            {
            }
        });

        // Starts with a single entry; spinnerForVisibility later clears the adapter and refills it
        // from profileVisibilityList.
        visibilityAdapter = new ArrayAdapter<String>(myContext, android.R.layout.simple_spinner_dropdown_item);
        visibilityAdapter.add(getResources().getString(R.string.id_visible_within_country));
        spinner_visibility.setSelection(0);
        spinner_visibility.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // A selection made by the user drops any chosen group or contact. One made by the
                // profile handler, with isNewlyLoaded set, keeps them. In both cases the flag is
                // reset.
                if (!isNewlyLoaded)
                {
                    selectedGroupInfo = null;
                    selectedContact = null;
                }
                isNewlyLoaded = false;

                String csOptionID = profileVisibilityList.get(position).csOptionID;
                // Nothing below runs when the chosen option equals the current one, which is also
                // why a selection made by code after loadVisibilityOption has already updated
                // selectedProfileVisibility changes nothing.
                if (selectedProfileVisibility.csOptionID.equalsIgnoreCase(profileVisibilityList.get(position).csOptionID) == false)
                {
                    selectedProfileVisibility = profileVisibilityList.get(position);
                    // The new option is stored before this check, so an unregistered user sees the
                    // register dialog, but the choice is still recorded and the detail text is not
                    // updated.
                    if (AppConstants.appContact.csPublicKey.length() <= 0 || AppConstants.appContact.csPrivateKey.length() <= 0)
                    {
                        CommonMethods.showRegisterDialog(myContext);
                        return;
                    }

                    // Country and worldwide visibility need no group or contact, so the selections
                    // are dropped and the second spinner is hidden.
                    if (csOptionID.equalsIgnoreCase(AppConstants.VISIBILITY_COUNTRY) || csOptionID.equalsIgnoreCase(AppConstants.VISIBILITY_WORLD_WIDE))
                    {
                        selectedGroupInfo = null;
                        selectedContact = null;
                        text_visibility_detail.setText(getResources().getString(R.string.id_visible_worldwide_text));
                        spinner_visibility_group.setVisibility(View.GONE);
                    }
                    else if (csOptionID.equalsIgnoreCase(AppConstants.VISIBILITY_GROUP_ID))
                    {
                        text_visibility_detail.setText(getResources().getString(R.string.id_visible_to_group_text));
                        // The group list is fetched once. The first time, onGetMyGroups builds the
                        // spinner when the list arrives; later, the cached list is used directly.
                        if (groupInfoList.size() <= 0)
                        {
                            myGroups.getContactGroupList();
                        }
                        else
                        {
                            spinnerForGroup();
                        }
                        isGroupSelected = true;
                        spinner_visibility_group.setVisibility(View.VISIBLE);
                    }
                    else if (csOptionID.equalsIgnoreCase(AppConstants.VISIBILITY_CONTACT_ID))
                    {
                        text_visibility_detail.setText(getResources().getString(R.string.id_visible_to_contact_text));
                        // The same pattern for contacts. onGetContacts builds the spinner after
                        // the first fetch, and the cached contactList is reused afterwards.
                        if (contactList.size() <= 0)
                        {
                            myContacts.getContactsList();
                        }
                        else
                        {
                            spinnerForContact();
                        }
                        isGroupSelected = false;
                        spinner_visibility_group.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        spinner_visibility_group.setVisibility(View.GONE);
                    }
                }
                CommonMethods.hideSoftKeyboard(myContext);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                CommonMethods.hideSoftKeyboard(myContext);
            }
        });
        // The stored visibility options fill the spinner; the account's data then ends the loading:
        // onGetMyData fills a new profile or loads the one edited.
        profileVisibilityList = xRefTable.getProfileVisibilityList(myContext);
        spinnerForVisibility();
        myInfo.getMyInfo();

        // One adapter serves both groups and contacts. spinnerForGroup and spinnerForContact each
        // clear it and rebuild it with a prompt at position 0.
        groupOrContactAdapter = new ArrayAdapter<String>(myContext, android.R.layout.simple_spinner_dropdown_item);
        spinner_visibility_group.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Position 0 is the select-group or select-contact prompt, so list entries are
                // shifted by one. For example, position 3 picks groupInfoList.get(2) or
                // contactList.get(2), depending on isGroupSelected.
                if (position == 0)
                {
                    return;
                }

                if (isGroupSelected)
                {
                    selectedGroupInfo = groupInfoList.get(position - 1);
                }
                else
                {
                    selectedContact = contactList.get(position - 1);
                }
                CommonMethods.hideSoftKeyboard(myContext);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                CommonMethods.hideSoftKeyboard(myContext);
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        // The keyboard is hidden before any click is handled, so dialogs and pickers open over a
        // clear screen.
        CommonMethods.hideSoftKeyboard(myContext);
        switch (v.getId())
        {
            case R.id.btn_save_profile:
            case R.id.btn_tick:

                if (!CommonMethods.isNetworkAvailable(myContext))
                {
                    CommonMethods.showMessageBox("", getResources().getString(R.string.id_network_error), myContext);
                    return;
                }

                // Location text that never resolved to a place id is emptied here, so the address
                // check in getMachineryInfoFromUIAndUpload rejects it with the valid-address
                // message.
                if (csPlaceID.length() <= 0)
                {
                    edit_autocomplete_location.setText("");
                }

                CommonMethods.addActionPerformedEventOnFlurry("ADD_MACHINERY_PROFILE", "Changes_Saved");
                getMachineryInfoFromUIAndUpload();
                break;

            case R.id.img_refresh:

                // Refresh needs registration keys, a network connection and an expiry value of
                // zero or less. Any other case returns before a request is sent.
                if (AppConstants.appContact.csPublicKey.length() <= 0 || AppConstants.appContact.csPrivateKey.length() <= 0)
                {
                    CommonMethods.showRegisterDialog(myContext);
                    return;
                }

                if (!CommonMethods.isNetworkAvailable(myContext))
                {
                    CommonMethods.showMessageBox("", getResources().getString(R.string.id_network_error), myContext);
                    return;
                }

                if (nProfileExpires > 0)
                {
                    return;
                }

                CommonMethods.addActionPerformedEventSectionOnFlurry("ADD_MACHINERY_PROFILE", "Profile", "Refreshed");
                refreshMachineryProfile();
                break;

            case R.id.img_activate:

                if (AppConstants.appContact.csPublicKey.length() <= 0 || AppConstants.appContact.csPrivateKey.length() <= 0)
                {
                    CommonMethods.showRegisterDialog(myContext);
                    return;
                }

                // The status is toggled before the request is sent, and activateProfile sends this
                // new value. Any status other than activate, including expire, becomes
                // activate. Only activate becomes deactivate.
                csActivate = csActivate.equalsIgnoreCase(AppConstants.LISTING_ACTIVATE) ? AppConstants.LISTING_DEACTIVATE : AppConstants.LISTING_ACTIVATE;
                if (csActivate.equalsIgnoreCase(AppConstants.LISTING_DEACTIVATE))
                {
                    CommonMethods.addActionPerformedEventSectionOnFlurry("ADD_MACHINERY_PROFILE", "Profile", "Deactivated");
                }
                else
                {
                    CommonMethods.addActionPerformedEventSectionOnFlurry("ADD_MACHINERY_PROFILE", "Profile", "Activated");
                }

                activateProfile();
                updateActivateIcon();
                break;

            case R.id.img_delete:

                if (!CommonMethods.isNetworkAvailable(myContext))
                {
                    CommonMethods.showMessageBox("", getResources().getString(R.string.id_network_error), myContext);
                    return;
                }

                // Delete is offered only for a listing that already has an id; a new, unsaved
                // listing has nothing to delete on the server.
                if (csMachineryID.length() > 0)
                {
                    CommonMethods.addActionPerformedEventSectionOnFlurry("ADD_MACHINERY_PROFILE", "Profile", "Deleted");
                    RemoveMachineryProfileMessage();
                }
                break;

            // Tapping a filled photo opens the full-screen viewer at that slot's index (0 to 5),
            // which matches the photo's position in mediaInfoList.
            case R.id.image_1:
                showFullScreenImage(0);
                break;

            case R.id.image_2:
                showFullScreenImage(1);
                break;

            case R.id.image_3:
                showFullScreenImage(2);
                break;

            case R.id.image_4:
                showFullScreenImage(3);
                break;

            case R.id.image_5:
                showFullScreenImage(4);
                break;

            case R.id.image_6:
                showFullScreenImage(5);
                break;

            // Tapping any empty slot opens the add-photo dialog. The new photo goes to the next
            // free slot, whichever placeholder was tapped, because uploads are appended to
            // mediaInfoList.
            case R.id.layout_image1:
            case R.id.layout_image2:
            case R.id.layout_image3:
            case R.id.layout_image4:
            case R.id.layout_image5:
            case R.id.layout_image6:

                if (AppConstants.appContact.csPublicKey.length() <= 0 || AppConstants.appContact.csPrivateKey.length() <= 0)
                {
                    CommonMethods.showRegisterDialog(myContext);
                    return;
                }

                csImageTitle = "";
                AddImage();
                break;
        }
    }

    /**
     * Replaces the cached group list. A non-empty list rebuilds the second spinner, which also
     * reselects a group loaded with the listing. An empty list only shows a toast.
     */
    @Override
    public void onGetMyGroups(ArrayList<GroupInfo> groupInfoList)
    {
        this.groupInfoList = groupInfoList;
        if (groupInfoList.size() > 0)
        {
            spinnerForGroup();
        }
        else
        {
            Toast.makeText(myContext, getResources().getString(R.string.id_no_groups_found), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onGetMyGroupsFailed(String errCode, String errReason) {
        CommonMethods.showMessageBox("", getString(R.string.id_error_code) + " " + errCode + "\n" + getResources().getString(R.string.id_error_reason) + " " + errReason, myContext);
    }

     /**
      * Replaces the cached contact list. A non-empty list rebuilds the spinner and reselects the
      * stored contact, if any.
      */
     @Override
    public void onGetContacts(ArrayList<AppContact> contactList)
    {
        this.contactList = contactList;
        if (contactList.size() > 0)
        {
            spinnerForContact();
        }
        else
        {
            Toast.makeText(myContext, getResources().getString(R.string.id_no_groups_found), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onGetContactsFailed(String errCode, String errReason)
    {
        CommonMethods.showMessageBox("", errReason, myContext);
    }

    /**
     * Adds an uploaded photo. The three size URLs from the upload result go into a new MediaInfo
     * with id -1 and an empty title, which is appended, and its medium image is drawn into the
     * next slot. For example, with two photos present the new one is index 2, so image_3. A
     * seventh photo is kept in the list but gets no slot.
     */
    @Override
    public void onImageUploadDone(JSONObject result)
    {
        try
        {
            String csProfileImage = result.getString("largeImageURL");
            String csMediumURL = result.getString("mediumImageURL");
            String csSmallURL = result.getString("smallImageURL");

            csImageTitle = "";
            MediaInfo mediaInfo = new MediaInfo(-1, "", csSmallURL, csMediumURL, csProfileImage);
            mediaInfoList.add(mediaInfo);
            LoadImage(csMediumURL, mediaInfoList.size() - 1);
        }
        catch (JSONException ex)
        {
            CommonMethods.showMessageBox("", ex.getMessage(), myContext);
            csImageTitle = "";
        }
    }

    @Override
    public void onFileUploadDone(JSONObject result)
    {

    }

    /**
     * A failed upload only resets the pending title; no photo is added.
     */
    @Override
    public void onFileUploadFailed()
    {
        csImageTitle = "";
    }

    /**
     * On success, the address field shows "city, country" and the coordinates are taken from
     * AppConstants.latitude and longitude. isAddressUpdated is set before setText so the location
     * watcher keeps them, and the street field is emptied. A result with Error shows that text
     * instead.
     */
    @Override
    public void onGetGeoLocation(JSONObject result)
    {
        try
        {
            if (result.has("location"))
            {
                JSONObject obj = result.getJSONObject("location");

                String csCountryName = obj.getString("countryname");
                String csCity = obj.getString("city");
                String csFormatedAddress = obj.getString("formatted_address");
                String csAddress = csCity + ", " + csCountryName;

                csLatitude = String.valueOf(AppConstants.latitude);
                csLongitude = String.valueOf(AppConstants.longitude);
                isAddressUpdated = true;
                edit_autocomplete_location.setText(csAddress);
                edit_street_address.setText("");
            }
            else if (result.has("Error"))
            {
                String code = result.getString("code");
                CommonMethods.showMessageBox("", result.getString("Error"), myContext);
            }
        }
        catch (JSONException ex)
        {
            CommonMethods.showMessageBox("", ex.getMessage(), myContext);
        }
    }

    /**
     * When the device location cannot be found, the account address is used if it has a street
     * part. The flag is set first so the coordinates copied from the account survive the setText.
     */
    @Override
    public void onGetGeoLocationFailed(final String csError)
    {
        if (csError.length() > 0)
        {
            CommonMethods.showMessageBox("", csError, myContext);
        }

        if (csAccStreetAddress.length() > 0)
        {
            isAddressUpdated = true;
            csLatitude = csAccLatitude;
            csLongitude = csAccLongitude;
            edit_autocomplete_location.setText(csAccAddress);
            edit_street_address.setText(csAccStreetAddress);
        }
    }

    /**
     * Dismisses the loading dialog only when the helper asks for it; otherwise the dialog stays
     * up.
     */
    @Override
    public void onFail(boolean hideProgress)
    {
        if (hideProgress)
        {
            if (progressDialog != null && progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Reads the account's phone and address fields. A JSONException stops the reading, keeping the
     * values read so far and the earlier defaults for the rest. A new listing gets the phone, the
     * account user name as email and, unless geolocation already set a latitude, the account
     * address. An existing listing is fetched next.
     */
    @Override
    public void onGetMyData(JSONObject result)
    {
        String csPhoneNumber = "";
        try
        {
            if (result.has("CountryId"))
            {
                String csISDCode = result.getString("CountryId");
            }
            csPhoneNumber = result.getString("UserPhoneNo");
            csAccStreetAddress = result.getString("UserStreetAddress");
            csAccAddress = result.getString("UserAddress");
            csAccLatitude = result.getString("Userlatitude");
            csAccLongitude = result.getString("Userlongitude");

            if (csAccStreetAddress == null)
            {
                csAccStreetAddress = "";
            }
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }

        if (csMachineryID == null || csMachineryID.length() <= 0)
        {
            if (progressDialog != null && progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }

            // Prefills only a new listing's contact fields. The email field receives the user name
            // of the global appContact.
            edit_machinery_phone.setText(csPhoneNumber);
            edit_machinery_email.setText(AppConstants.appContact.csUserName);

            // An empty csLatitude means geolocation has not filled the address yet, so the account
            // address is used. If geolocation answers later, it overwrites the address again.
            if (csLatitude.length() <= 0)
            {
                isAddressUpdated = true;
                csLatitude = csAccLatitude;
                csLongitude = csAccLongitude;
                edit_autocomplete_location.setText(csAccAddress);
                edit_street_address.setText(csAccStreetAddress);
            }
        }
        else
        {
            // The loading dialog is still showing at this point, so getMachineryProfileData reuses
            // it rather than opening a second one.
            getMachineryProfileData();
        }
    }

    /**
     * An active listing shows the deactivate action and a green refresh icon. Deactivated and
     * expired listings both show the activate action and a gray refresh icon.
     */
    public void updateActivateIcon()
    {
        if (csActivate.equalsIgnoreCase(AppConstants.LISTING_ACTIVATE))
        {
            img_activate.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.deactivate_gray, myContext));
            text_activate.setText(getResources().getString(R.string.id_deactivate_profile));
            img_refresh.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.refresh_green, myContext));
        }
        else
        {
            img_activate.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.activate_gray, myContext));
            img_refresh.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.refresh_gray, myContext));
            text_activate.setText(getResources().getString(R.string.id_activate_profile));
        }
    }

    /**
     * Inserts a prompt option with id "-1" at index 0 of profileVisibilityList itself, so spinner
     * position k and list index k always name the same option. Each call inserts another prompt,
     * so it is called once, from init. Saving with the prompt selected is rejected.
     */
    public void spinnerForVisibility()
    {
        visibilityAdapter.clear();
        OptionType optionType = new OptionType("-1", getResources().getString(R.string.id_select_visibility));
        profileVisibilityList.add(0, optionType);
        for (int k = 0; k < profileVisibilityList.size(); k ++)
        {
            visibilityAdapter.add(profileVisibilityList.get(k).csOptionName);
        }
        selectedProfileVisibility = profileVisibilityList.get(0);
        spinner_visibility.setAdapter(visibilityAdapter);
        spinner_visibility.setSelection(0);
    }

    /**
     * Fills the second spinner with the prompt followed by the groups, so group k sits at position
     * k+1. If a group was loaded with the listing, loadVisibilityGroup moves the selection to it.
     */
    public void spinnerForGroup()
    {
        groupOrContactAdapter.clear();
        groupOrContactAdapter.add(getResources().getString(R.string.id_select_group));
        for (int k = 0; k < groupInfoList.size(); k ++)
        {
            groupOrContactAdapter.add(groupInfoList.get(k).csGroupName);
        }
        spinner_visibility_group.setAdapter(groupOrContactAdapter);
        spinner_visibility_group.setSelection(0);

        if (selectedGroupInfo != null)
        {
            loadVisibilityGroup();
        }
    }

    /**
     * Same layout for contacts: the prompt, then contact k at position k+1. loadVisibilityContact
     * restores a contact loaded with the listing.
     */
    public void spinnerForContact()
    {
        groupOrContactAdapter.clear();
        groupOrContactAdapter.add(getResources().getString(R.string.id_select_contact));
        for (int k = 0; k < contactList.size(); k ++)
        {
            groupOrContactAdapter.add(contactList.get(k).getContactName());
        }
        spinner_visibility_group.setAdapter(groupOrContactAdapter);
        spinner_visibility_group.setSelection(0);

        if (selectedContact != null)
        {
            loadVisibilityContact();
        }
    }

    /**
     * Passes the whole photo list, the tapped index and the current name to the viewer. The list
     * it returns replaces mediaInfoList in onActivityResult.
     */
    public void showFullScreenImage(int index)
    {
        Intent intent = new Intent(myContext, FullScreenImage.class);
        intent.putExtra("imageIndex", index);
        intent.putExtra("mediaInfoList", mediaInfoList);
        intent.putExtra("Title", edit_machinery_name.getText().toString());
        startActivityForResult(intent, FULLSCREEN_INTENT);
    }

    /**
     * Item 0 picks from the gallery through the storage permission path; item 1 takes a photo
     * through the camera permission path. Cancel closes the dialog without doing anything.
     */
    public void AddImage()
    {
        CharSequence[] items = new CharSequence[2];
                       items[0] = getResources().getString(R.string.id_choose_a_photo);
                       items[1] = getResources().getString(R.string.id_choose_from_camera);

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
        final CharSequence[] choiceList = items;
        builder.setItems(choiceList, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                if (which == 0)
                {
                    TakeStoragePermission();
                }
                else
                {
                    TakePhotoPermission();
                }
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.show();
    }

    public void TakePhotoPermission()
    {
        // Request code 100 is matched in onRequestPermissionsResult, which opens the camera only
        // once the user grants the permission.
        if (ContextCompat.checkSelfPermission(myContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(myContext, new String[]{Manifest.permission.CAMERA},
                100);
        }
        else
        {
            TakePhoto();
        }
    }

    public void TakeStoragePermission()
    {
        // Request code 200 pairs the storage permission with the gallery picker in
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(myContext, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(myContext, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    200);
        }
        else
        {
            TakePhotoFromGallery();
        }
    }

    /**
     * A denial, or an empty result when the request was cancelled, does nothing; the user has to
     * tap a slot again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        switch (requestCode)
        {
            case 100:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    TakePhoto();
                }
                break;

            case 200:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    TakePhotoFromGallery();
                }
                break;
        }
    }

    public void TakePhotoFromGallery()
    {
        // ACTION_PICK on external image content, restricted to image types, returns a content Uri
        // in the result Intent.
        Intent cameraIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
               cameraIntent.setType("image/*");
        startActivityForResult(cameraIntent, GALLERY_INTENT);
    }

    /**
     * Creates the target file, saves its path in csTempCameraImagePath for onActivityResult, and
     * asks the camera app to write there. Older builds get a file Uri; newer ones get a
     * FileProvider Uri under this app's authority. When no file can be created, no camera is
     * started.
     */
    public void TakePhoto()
    {
        try
        {
            File photoFile = CommonMethods.getPathForCameraImage(this);
            final Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

            if (photoFile != null)
            {
                csTempCameraImagePath = photoFile.getAbsolutePath();
                Uri photoURI = null;
                if (CommonMethods.isBuildBelowLollipop())
                {
                    photoURI = Uri.fromFile(new File(csTempCameraImagePath));
                }
                else
                {
                    photoURI = FileProvider.getUriForFile(myContext, "com.ixsavel.workapp.provider", photoFile);
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(intent, PHOTO_INTENT);
            }
        }
        catch (Exception ex)
        {
            Logger.errorLog("R.id.rlHomeCamera :" + ex.getMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Every result is logged before it is dispatched on the request code.
        Log.e(AppConstants.TAG, "Result Code = " + resultCode);
        Log.e(AppConstants.TAG, "requestCode = " + requestCode);

        if (requestCode == GALLERY_INTENT)
        {
            if (resultCode == RESULT_OK)
            {
                // The picked content Uri is resolved to a file path. An empty or null path is
                // skipped, and otherwise the file is uploaded as a machinery image;
                // onImageUploadDone then places it.
                Uri selectedImageURIGallery = data.getData();
                String imageCacheCamera = CommonMethods.getRealPathFromURI(selectedImageURIGallery, myContext);

                if (imageCacheCamera != null && imageCacheCamera.length() > 0)
                {
                    uploadFile.uploadImageOrFile(new File(imageCacheCamera), AppConstants.MACHINERY, "image/jpg", "", true);
                }
            }
        }
        else if (requestCode == PHOTO_INTENT)
        {
            if (resultCode == RESULT_OK)
            {
                // The camera's file is copied into the cache directory under the same name and the
                // original is deleted. Only the copy is uploaded, and only if it exists.
                File f = new File(csTempCameraImagePath);
                String imageCacheCamera = myContext.getCacheDir().getAbsolutePath() + "/" + f.getName();
                CommonMethods.copyFile(myContext, csTempCameraImagePath, imageCacheCamera);
                f.delete();

                File imagePath = new File(imageCacheCamera);
                if (imagePath.exists() && imageCacheCamera != null && imageCacheCamera.length() > 0)
                {
                    uploadFile.uploadImageOrFile(new File(imageCacheCamera), AppConstants.MACHINERY, "image/jpg", "", true);
                }
            }
        }
        else if (requestCode == FULLSCREEN_INTENT)
        {
            // The viewer returns the possibly edited list, and populateImageList redraws all six
            // slots from it.
            mediaInfoList = (ArrayList<MediaInfo>)data.getSerializableExtra("mediaInfoList");
            populateImageList();
        }
        else if (requestCode == CONFIRM_INTENT)
        {
            // Whatever the confirm screen returns, this screen reports RESULT_OK to its caller and
            // closes.
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Asks for an optional image title and then uploads the file. OK stores the typed title in
     * csImageTitle; Cancel clears it. Both buttons upload and hide the keyboard.
     */
    public void openTitleDialog(final String csImagePath)
    {
        try
        {
            final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            final EditText input = new EditText(this);
                           input.setSingleLine(true);
            alert.setView(input);
            alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    csImageTitle = input.getText().toString();
                    uploadFile.uploadImageOrFile(new File(csImagePath), AppConstants.MACHINERY, "image/jpg", "", true);

                    imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                    dialog.cancel();
                }
            });
            alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    csImageTitle = "";
                    uploadFile.uploadImageOrFile(new File(csImagePath), AppConstants.MACHINERY, "image/jpg", "", true);

                    imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                    dialog.cancel();
                }
            });
            alert.show();
        }
        catch (Exception ex)
        {
            CommonMethods.showMessageBox("", ex.getMessage(), myContext);
        }
    }

    /**
     * Binds the six image views and six placeholders and routes their taps to onClick, where image
     * taps open the viewer and placeholder taps add a photo.
     */
    public void initUploadImages()
    {
        image_1 = (ImageView)findViewById(R.id.image_1);
        image_2 = (ImageView)findViewById(R.id.image_2);
        image_3 = (ImageView)findViewById(R.id.image_3);
        image_4 = (ImageView)findViewById(R.id.image_4);
        image_5 = (ImageView)findViewById(R.id.image_5);
        image_6 = (ImageView)findViewById(R.id.image_6);

        layout_image1 = (RelativeLayout)findViewById(R.id.layout_image1);
        layout_image2 = (RelativeLayout)findViewById(R.id.layout_image2);
        layout_image3 = (RelativeLayout)findViewById(R.id.layout_image3);
        layout_image4 = (RelativeLayout)findViewById(R.id.layout_image4);
        layout_image5 = (RelativeLayout)findViewById(R.id.layout_image5);
        layout_image6 = (RelativeLayout)findViewById(R.id.layout_image6);

        image_1.setOnClickListener(this);
        image_2.setOnClickListener(this);
        image_3.setOnClickListener(this);
        image_4.setOnClickListener(this);
        image_5.setOnClickListener(this);
        image_6.setOnClickListener(this);

        layout_image1.setOnClickListener(this);
        layout_image2.setOnClickListener(this);
        layout_image3.setOnClickListener(this);
        layout_image4.setOnClickListener(this);
        layout_image5.setOnClickListener(this);
        layout_image6.setOnClickListener(this);
    }

    /**
     * Resets every slot to its placeholder and then redraws one image per list entry. After a
     * photo is removed in the viewer, the rest move down, and the freed slot at the end shows its
     * placeholder again.
     */
    public void populateImageList()
    {
        image_1.setVisibility(View.GONE);
        layout_image1.setVisibility(View.VISIBLE);
        image_2.setVisibility(View.GONE);
        layout_image2.setVisibility(View.VISIBLE);
        image_3.setVisibility(View.GONE);
        layout_image3.setVisibility(View.VISIBLE);
        image_4.setVisibility(View.GONE);
        layout_image4.setVisibility(View.VISIBLE);
        image_5.setVisibility(View.GONE);
        layout_image5.setVisibility(View.VISIBLE);
        image_6.setVisibility(View.GONE);
        layout_image6.setVisibility(View.VISIBLE);

        for (int k = 0; k < mediaInfoList.size(); k ++)
        {
            LoadImage(mediaInfoList.get(k).csMediumPath, k);
        }
    }

    /**
     * Index 0 to 5 maps to image_1 to image_6. The image is loaded from the URL, the view is shown
     * and its placeholder hidden. Any other index changes nothing.
     */
    public void LoadImage(String csImageURL, int index)
    {
        if (index == 0)
        {
            CommonMethods.ShowImage(myContext, image_1, csImageURL);
            image_1.setVisibility(View.VISIBLE);
            layout_image1.setVisibility(View.GONE);
        }
        else if (index == 1)
        {
            CommonMethods.ShowImage(myContext, image_2, csImageURL);
            image_2.setVisibility(View.VISIBLE);
            layout_image2.setVisibility(View.GONE);
        }
        else if (index == 2)
        {
            CommonMethods.ShowImage(myContext, image_3, csImageURL);
            image_3.setVisibility(View.VISIBLE);
            layout_image3.setVisibility(View.GONE);
        }
        else if (index == 3)
        {
            CommonMethods.ShowImage(myContext, image_4, csImageURL);
            image_4.setVisibility(View.VISIBLE);
            layout_image4.setVisibility(View.GONE);
        }
        else if (index == 4)
        {
            CommonMethods.ShowImage(myContext, image_5, csImageURL);
            image_5.setVisibility(View.VISIBLE);
            layout_image5.setVisibility(View.GONE);
        }
        else if (index == 5)
        {
            CommonMethods.ShowImage(myContext, image_6, csImageURL);
            image_6.setVisibility(View.VISIBLE);
            layout_image6.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the listing id and type to the refresh endpoint on a worker thread. A 200 response is
     * read and parsed and posted as what 1; other statuses and exceptions post what 0 with the
     * network-failure text. refreshProfileHandler then applies the new expiry.
     */
    public void refreshMachineryProfile()
    {
        progressDialog = ProgressDialog.show(this, "",
                getResources().getString(R.string.id_refreshing), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        new Thread(new Runnable()
        {
            public void run()
            {
                HttpAppRequest httpAppRequest = new HttpAppRequest(myContext);
                try
                {
                    JSONObject jsonObject = new JSONObject();
                    JSONObject params = new JSONObject();
                    JSONObject info = new JSONObject();

                    params.put("id", csMachineryID);
                    params.put("type", AppConstants.MACHINERY);
                    jsonObject.put("data", params);
                    jsonObject.put("lang", CommonMethods.getLangCode());

                    AppResponse response = httpAppRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/refresh", jsonObject.toString(), true);
                    if (response.getStatusCode() == 200)
                    {
                        // The body is read line by line, with the platform line separator
                        // re-added, and the reader is closed in finally even if reading fails.
                        BufferedReader br = new BufferedReader(new InputStreamReader(response.getContent()));
                        String strLine = "";
                        StringBuffer responseData = new StringBuffer("");
                        String line = System.getProperty("line.separator");
                        try
                        {
                            while ((strLine = br.readLine()) != null)
                            {
                                responseData.append(strLine + line);
                            }
                        }
                        finally
                        {
                            br.close();
                        }

                        String csResult = responseData.toString();
                        JSONObject jsonObjectResult = new JSONObject(csResult);
                        Log.e(AppConstants.TAG, csResult);
                        refreshProfileHandler.obtainMessage(1, jsonObjectResult).sendToTarget();
                    }
                    else
                    {
                        refreshProfileHandler.obtainMessage(0, getResources().getString(R.string.id_network_response_failure)).sendToTarget();
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                    refreshProfileHandler.obtainMessage(0, getResources().getString(R.string.id_network_response_failure)).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Sends csActivate as the new status. onClick has already toggled it, so the request carries
     * the state the user asked for. The dialog text is picked from that same value.
     */
    public void activateProfile()
    {
        if (csActivate.equalsIgnoreCase(AppConstants.LISTING_DEACTIVATE))
        {
            progressDialog = ProgressDialog.show(this, "",
                    getResources().getString(R.string.id_deactivating), true);
        }
        else
        {
            progressDialog = ProgressDialog.show(this, "",
                    getResources().getString(R.string.id_activating), true);
        }

        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        new Thread(new Runnable()
        {
            public void run()
            {
                HttpAppRequest httpAppRequest = new HttpAppRequest(myContext);
                try
                {
                    JSONObject jsonObject = new JSONObject();
                    JSONObject params = new JSONObject();
                    JSONObject info = new JSONObject();

                    params.put("id", csMachineryID);
                    params.put("type", AppConstants.MACHINERY);
                    params.put("status", csActivate);
                    jsonObject.put("data", params);
                    jsonObject.put("lang", CommonMethods.getLangCode());

                    AppResponse response = httpAppRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/activate", jsonObject.toString(), true);
                    if (response.getStatusCode() == 200)
                    {
                        BufferedReader br = new BufferedReader(new InputStreamReader(response.getContent()));
                        String strLine = "";
                        StringBuffer responseData = new StringBuffer("");
                        String line = System.getProperty("line.separator");
                        try
                        {
                            while ((strLine = br.readLine()) != null)
                            {
                                responseData.append(strLine + line);
                            }
                        }
                        finally
                        {
                            br.close();
                        }

                        String csResult = responseData.toString();
                        JSONObject jsonObjectResult = new JSONObject(csResult);
                        Log.e(AppConstants.TAG, csResult);
                        activateDeativateProfileHandler.obtainMessage(1, jsonObjectResult).sendToTarget();
                    }
                    else
                    {
                        // A non-200 status posts what -1. activateDeativateProfileHandler has no
                        // branch for it beyond dismissing the dialog, so no message is shown.
                        activateDeativateProfileHandler.sendEmptyMessage(-1);
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                    activateDeativateProfileHandler.obtainMessage(0, getResources().getString(R.string.id_network_response_failure)).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Reuses the loading dialog from onCreate when it is still showing and opens a new one
     * otherwise. The request posts to the same endpoint used for saving, but with only the id and
     * language.
     */
    public void getMachineryProfileData()
    {
        if (progressDialog == null || progressDialog.isShowing() == false)
        {
            progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.id_loading), true);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }

        new Thread(new Runnable()
        {
            public void run()
            {
                HttpAppRequest httpAppRequest = new HttpAppRequest(myContext);
                try
                {
                    JSONObject jsonObject = new JSONObject();
                    JSONObject params = new JSONObject();
                    JSONObject info = new JSONObject();

                    params.put("id", csMachineryID);
                    jsonObject.put("data", params);
                    jsonObject.put("lang", CommonMethods.getLangCode());

                    AppResponse response = httpAppRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/ama", jsonObject.toString(), true);
                    Log.e(AppConstants.TAG, jsonObject.toString());

                    if (response.getStatusCode() == 200)
                    {
                        BufferedReader br = new BufferedReader(new InputStreamReader(response.getContent()));
                        String strLine = "";
                        StringBuffer responseData = new StringBuffer("");
                        String line = System.getProperty("line.separator");
                        try
                        {
                            while ((strLine = br.readLine()) != null)
                            {
                                responseData.append(strLine + line);
                            }
                        }
                        finally
                        {
                            br.close();
                        }

                        String csResult = responseData.toString();
                        JSONObject jsonObjectResult = new JSONObject(csResult);
                        Log.e(AppConstants.TAG, csResult);
                        getMachineryProfileHandler.obtainMessage(1, jsonObjectResult).sendToTarget();
                    }
                    else
                    {
                        getMachineryProfileHandler.sendEmptyMessage(-1);
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                    // Exceptions are posted to refreshProfileHandler, whose what 0 branch
                    // dismisses the shared progressDialog and shows the failure text.
                    refreshProfileHandler.obtainMessage(0, getResources().getString(R.string.id_network_response_failure)).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Reads the form and validates it in a fixed order: registration keys, name and description
     * together, name, description, address, email format if given, visibility choice, then group
     * or contact. The first failure shows its message and stops. For example, an empty name and an
     * empty description produce one combined message.
     */
    public void getMachineryInfoFromUIAndUpload()
    {
        if (AppConstants.appContact.csPublicKey.length() <= 0 || AppConstants.appContact.csPrivateKey.length() <= 0)
        {
            CommonMethods.showRegisterDialog(myContext);
            return;
        }

        csMachineryName = edit_machinery_name.getText().toString().trim();
        String csDescription = edit_machinery_description.getText().toString().trim();
        String csContactNumber = edit_machinery_phone.getText().toString().trim();
        String csEmail = edit_machinery_email.getText().toString().trim();
        String csWebside = edit_machinery_website.getText().toString().trim();
        String csStreetAddress = edit_street_address.getText().toString().trim();
        String csAddress = edit_autocomplete_location.getText().toString().trim();

        // The required fields are recolored before validation, so after a failed save the user can
        // see which of name, description and location are still empty.
        updateRequiredFiled();
        if (csMachineryName.length() <= 0 && csDescription.toString().length() <= 0)
        {
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_please_enter_name_and_description), myContext);
            return;
        }
        else if (csMachineryName.length() <= 0)
        {
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_please_enter_name), myContext);
            return;
        }
        else if (csDescription.length() <= 0)
        {
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_please_enter_description), myContext);
            return;
        }
        else if (csAddress.length() <= 0)
        {
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_provide_valid_address), myContext);
            return;
        }
        else if (csEmail.length() > 0 && CommonMethods.isValidEmail(csEmail) == false)
        {
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_email_address_not_valid), myContext);
            return;
        }
        else if (selectedProfileVisibility.csOptionID.equalsIgnoreCase("-1"))
        {
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_select_visibility_option_msg), myContext);
            return;
        }
        else if (selectedProfileVisibility.csOptionID.equalsIgnoreCase(AppConstants.VISIBILITY_GROUP_ID) && selectedGroupInfo == null)
        {
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_visibility_group_missing), myContext);
            return;
        }
        else if (selectedProfileVisibility.csOptionID.equalsIgnoreCase(AppConstants.VISIBILITY_CONTACT_ID) && selectedContact == null)
        {
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_visibility_contact_missing), myContext);
            return;
        }

        // Missing category and subcategory are sent as empty ids. A deactivated or expired listing
        // first asks whether to activate; an active one is saved straight away.
        String csStatus = csActivate;
        String csCategoryId = (selectedCategory != null) ? selectedCategory.csCategoryID : "";
        String csSubCategoryId = (selectedSubCategory != null) ? selectedSubCategory.csCategoryID : "";
        Machinery machineryInfo = new Machinery(csMachineryID, csMachineryName, csDescription, csCategoryId,
                                                csSubCategoryId,
                                                csContactNumber, csEmail, csWebside, csStreetAddress, csAddress, csStatus, csProfileTitleLocal,  csLatitude, csLongitude);

        if (csStatus.equalsIgnoreCase(AppConstants.LISTING_DEACTIVATE) || csStatus.equalsIgnoreCase(AppConstants.LISTING_EXPIRE))
        {
            ActiveMachineryProfileMessage(machineryInfo);
        }
        else
        {
            addUpdateMachineryProfile(machineryInfo);
        }
    }

    /**
     * Yes sets only the Machinery object's status to activate before saving; csActivate itself is
     * not changed here. No saves with the status as it was.
     */
    public void ActiveMachineryProfileMessage(final Machinery machinery)
    {
        try
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            builder.setMessage(getResources().getString(R.string.id_would_you_like_to_activate_listing));
            builder.setPositiveButton(getResources().getString(R.string.id_yes),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            machinery.csStatus = AppConstants.LISTING_ACTIVATE;
                            addUpdateMachineryProfile(machinery);
                            dialog.cancel();
                        }
                    });

            builder.setNegativeButton(getResources().getString(R.string.id_no),
                    new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id) {
                            addUpdateMachineryProfile(machinery);
                            dialog.cancel();
                        }
                    });

            AlertDialog alert = builder.show();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * All three required fields are set to the required background, and each non-empty one, after
     * trimming, is switched to the green background.
     */
    public void updateRequiredFiled()
    {
        CommonMethods.setViewBackground(edit_machinery_name, R.drawable.edit_required_box, myContext);
        CommonMethods.setViewBackground(edit_machinery_description, R.drawable.edit_required_box, myContext);
        CommonMethods.setViewBackground(edit_autocomplete_location, R.drawable.edit_required_box, myContext);

        if (edit_machinery_name.getText().toString().trim().length() > 0)
        {
            CommonMethods.setViewBackground(edit_machinery_name, R.drawable.edit_green_box, myContext);
        }

        if (edit_machinery_description.getText().toString().trim().length() > 0)
        {
            CommonMethods.setViewBackground(edit_machinery_description, R.drawable.edit_green_box, myContext);
        }

        if (edit_autocomplete_location.getText().toString().trim().length() > 0)
        {
            CommonMethods.setViewBackground(edit_autocomplete_location, R.drawable.edit_green_box, myContext);
        }
    }

    /**
     * Builds the save request from the Machinery object. Latitude and longitude come from the
     * activity fields. The visibility item id is the group id, the contact's user id, or "0" for
     * other options. The images array is sent only when there is at least one photo, with each
     * entry's full-size URL, title and type.
     */
    public void addUpdateMachineryProfile(final Machinery machinery)
    {
        progressDialog = ProgressDialog.show(this, "",
                getResources().getString(R.string.id_save_profile), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        new Thread(new Runnable()
        {
            public void run()
            {
                HttpAppRequest httpAppRequest = new HttpAppRequest(myContext);
                try
                {
                    JSONObject jsonObject = new JSONObject();
                    JSONObject params = new JSONObject();
                    JSONObject info = new JSONObject();

                    params.put("id", machinery.csId);
                    params.put("name", machinery.csName);
                    params.put("description", machinery.csDescription);
                    params.put("phone", machinery.csPhone);
                    params.put("email", machinery.csEmail);
                    params.put("website", machinery.csWebsite);
                    params.put("street_address", machinery.csStreetAddress);
                    params.put("address", machinery.csAddress);
                    params.put("status", machinery.csStatus);
                    params.put("latitude", csLatitude);
                    params.put("longitude", csLongitude);
                    params.put("machine_category", machinery.csCategoryId);
                    params.put("machine_subcategory", machinery.csSubCategoryId);
                    params.put("ProfileLanguage", machinery.csProfileLanguage);
                    params.put("ProfileVisibilityTypeId", selectedProfileVisibility.csOptionID);

                    // Validation has already ensured that the group or contact matching the chosen
                    // visibility option is non-null before this thread runs.
                    if (selectedProfileVisibility.csOptionID.equalsIgnoreCase(AppConstants.VISIBILITY_GROUP_ID))
                    {
                        params.put("ProfileVisibilityItemId", selectedGroupInfo.csGroupID);
                    }
                    else if (selectedProfileVisibility.csOptionID.equalsIgnoreCase(AppConstants.VISIBILITY_CONTACT_ID))
                    {
                        params.put("ProfileVisibilityItemId", selectedContact.csUserID);
                    }
                    else
                    {
                        params.put("ProfileVisibilityItemId", "0");
                    }

                    JSONArray images = new JSONArray();
                    for (int k = 0; k < mediaInfoList.size(); k ++)
                    {
                        MediaInfo mediaInfo = mediaInfoList.get(k);
                        JSONObject media = new JSONObject();
                        media.put("url", mediaInfo.csMediaFull);
                        media.put("title", mediaInfo.csMediaTitle);
                        media.put("type", "image");
                        images.put(media);
                    }
                    if (images.length() > 0)
                    {
                        params.put("images", images);
                    }

                    jsonObject.put("data", params);
                    jsonObject.put("lang", CommonMethods.getLangCode());
                    Log.e(AppConstants.TAG, "Machinery Param = " + jsonObject.toString());

                    AppResponse response = httpAppRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/ama", jsonObject.toString(), true);
                    if (response.getStatusCode() == 200)
                    {
                        BufferedReader br = new BufferedReader(new InputStreamReader(response.getContent()));
                        String strLine = "";
                        StringBuffer responseData = new StringBuffer("");
                        String line = System.getProperty("line.separator");
                        try
                        {
                            while ((strLine = br.readLine()) != null)
                            {
                                responseData.append(strLine + line);
                            }
                        }
                        finally
                        {
                            br.close();
                        }

                        String csResult = responseData.toString();
                        Log.e(AppConstants.TAG, "Add Machine Result = " + csResult);
                        JSONObject jsonObjectResult = new JSONObject(csResult);
                        // The handler decides what to do with the parsed result. A non-200 status
                        // posts what -1, which that handler has no branch for.
                        addUpdateMachineryProfileHandler.obtainMessage(1, jsonObjectResult).sendToTarget();
                    }
                    else
                    {
                        addUpdateMachineryProfileHandler.sendEmptyMessage(-1);
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                    refreshProfileHandler.obtainMessage(0, getResources().getString(R.string.id_network_response_failure)).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Builds the confirmation text by formatting the delete message with the machinery word. Yes
     * starts the delete request; No only closes the dialog. Each button logs its own event through
     * CommonMethods.
     */
    public void RemoveMachineryProfileMessage()
    {
        try
        {
            String csDeleteText = String.format(getResources().getString(R.string.id_do_you_want_to_delete_text), getResources().getString(R.string.id_machinery_small));
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            builder.setMessage(csDeleteText);
            builder.setTitle(getResources().getString(R.string.id_do_you_want_to_delete));
            builder.setPositiveButton(getResources().getString(R.string.id_yes),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            CommonMethods.addActionPerformedEventSectionOnFlurry("DELETE_PROFILE_ALERT",
                                               "Request", "Deleted");

                            deleteMachineryProfileData();
                            dialog.cancel();
                        }
                    });

            builder.setNegativeButton(getResources().getString(R.string.id_no),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            CommonMethods.addActionPerformedEventSectionOnFlurry("DELETE_PROFILE_ALERT",
                                               "Request", "Cancel");
                            dialog.cancel();
                        }
                    });

            AlertDialog alert = builder.show();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Deletes through an HTTP DELETE with the language and id in the path. It follows the same
     * read-parse-post pattern as the other requests and reports to deleteMachineryProfileHandler.
     */
    public void deleteMachineryProfileData()
    {
        progressDialog = ProgressDialog.show(this, "",
                getResources().getString(R.string.id_deleting), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        new Thread(new Runnable()
        {
            public void run()
            {
                HttpAppRequest httpAppRequest = new HttpAppRequest(myContext);
                try
                {
                    // For example, language code "en" and id "42" give "/ama/lang/en/id/42", which
                    // is appended to the base URL of the current release mode.
                    String csEndingURL = "/ama/lang/" + CommonMethods.getLangCode() + "/id/"  + csMachineryID;
                    AppResponse response = httpAppRequest.deleteJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + csEndingURL, true);
                    if (response.getStatusCode() == 200)
                    {
                        BufferedReader br = new BufferedReader(new InputStreamReader(response.getContent()));
                        String strLine = "";
                        StringBuffer responseData = new StringBuffer("");
                        String line = System.getProperty("line.separator");
                        try
                        {
                            while ((strLine = br.readLine()) != null)
                            {
                                responseData.append(strLine + line);
                            }
                        }
                        finally
                        {
                            br.close();
                        }

                        String csResult = responseData.toString();
                        JSONObject jsonObjectResult = new JSONObject(csResult);
                        Log.e(AppConstants.TAG, csResult);
                        deleteMachineryProfileHandler.obtainMessage(1, jsonObjectResult).sendToTarget();
                    }
                    else
                    {
                        deleteMachineryProfileHandler.sendEmptyMessage(-1);
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                    refreshProfileHandler.obtainMessage(0, getResources().getString(R.string.id_network_response_failure)).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Created as a field, so it is bound to the main thread's looper when the activity is
     * constructed, and worker threads can update views through it. Every message first dismisses
     * the shared progressDialog. A success result stores the new expiry and redraws the icons; any
     * other result shows its reason.
     */
    Handler refreshProfileHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            progressDialog.dismiss();
            if (msg.what == 1)
            {
                try
                {
                    JSONObject jsonObject = (JSONObject)msg.obj;
                    if (jsonObject.has("result"))
                    {
                        JSONObject result = jsonObject.getJSONObject("result");
                        if (result.getString("status").equalsIgnoreCase("success"))
                        {
                            String csProfileExpire = result.getString("expires");
                            // The expiry is parsed from its string. A positive value disables
                            // further refreshes through the check in onClick.
                            nProfileExpires = Double.parseDouble(csProfileExpire);
                            updateActivateIcon();
                        }
                        else if (result.has("code"))
                        {
                            String csCode = result.getString("code");
                            CommonMethods.showMessageBox("", result.getString("reason"), myContext);
                        }
                    }
                }
                catch (JSONException ex)
                {
                    CommonMethods.showMessageBox("", ex.getMessage(), myContext);
                }
            }
            else if (msg.what == 0)
            {
                CommonMethods.showMessageBox("", (String)msg.obj, myContext);
            }
            else if (msg.what == 0)
            {
                CommonMethods.showMessageBox("", (String)msg.obj, myContext);
            }
        }
    };

    /**
     * A top-level status of success keeps the toggle made in onClick. A response carrying a result
     * object undoes that toggle and shows the reason when the result did not succeed. For example,
     * an expired listing toggled to activate is set to deactivate by this undo, not back to
     * expire.
     */
    Handler activateDeativateProfileHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            progressDialog.dismiss();
            if (msg.what == 1)
            {
               try
               {
                   JSONObject jsonResult = (JSONObject)msg.obj;
                   if (jsonResult.optString("status").equalsIgnoreCase("success"))
                   {
                       updateActivateIcon();
                   }
                   else if (jsonResult.has("result"))
                   {
                       csActivate = csActivate.equalsIgnoreCase(AppConstants.LISTING_DEACTIVATE) ? AppConstants.LISTING_ACTIVATE : AppConstants.LISTING_DEACTIVATE;
                       updateActivateIcon();

                       JSONObject result = jsonResult.getJSONObject("result");
                       if (result.getString("status").equalsIgnoreCase("success") == false)
                       {
                           if (result.has("code"))
                           {
                               String csCode = result.getString("code");
                               CommonMethods.showMessageBox("", result.getString("reason"), myContext);
                           }
                       }
                   }
               }
               catch (JSONException ex)
               {
                   CommonMethods.showMessageBox("", ex.getMessage(), myContext);
               }
            }
            else if (msg.what == 0)
            {
                CommonMethods.showMessageBox("", (String)msg.obj, myContext);
            }
        }
    };

    /**
     * Fills the form from the first entry of the data array, including the fields, coordinates,
     * language, category, visibility, status and photos. A result object without success shows its
     * reason.
     */
    Handler getMachineryProfileHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            progressDialog.dismiss();
            if (msg.what == 1)
            {
                try
                {
                    String csName, csDescription, csPhone, csEmail, csWebsite, csStreetAddress, csAddress, csExpires, csStatus;
                    String csProfileVisibilityTypeId, csProfileVisibilityItemID, csVisibleToGroupName, csVisibleToContactName;
                    String csCategoryId, csCategoryName, csSubCategoryId, csSubCategoryName;

                    JSONObject jsonResult = (JSONObject)msg.obj;
                    if (jsonResult.has("data"))
                    {
                        JSONArray jsonArray = jsonResult.getJSONArray("data");
                        JSONObject json = jsonArray.getJSONObject(0);

                        csName = json.getString("name");
                        csDescription = json.getString("description");
                        csPhone = json.getString("phone");
                        csEmail = json.getString("email");
                        csWebsite = json.getString("website");
                        csStreetAddress = json.getString("street_address");
                        csAddress = json.getString("address");
                        csLatitude = json.getString("latitude");
                        csLongitude = json.getString("longitude");
                        csProfileTitleLocal = json.getString("ProfileLanguage");
                        csExpires = json.getString("expires");
                        csStatus = json.getString("status");
                        csProfileVisibilityTypeId = json.getString("ProfileVisibilityTypeId");
                        csProfileVisibilityItemID = json.getString("ProfileVisibilityItemId");
                        csVisibleToGroupName = json.getString("visibletogroupname");
                        csVisibleToContactName = json.getString("visibletocontactname");

                        csCategoryId = json.getString("machine_category");
                        csCategoryName = json.getString("machine_category_name");
                        csSubCategoryId = json.getString("machine_subcategory");
                        csSubCategoryName = json.getString("machine_subcategory_name");

                        isCategoryFromServer = true;

                        // An empty id or "0" means no category. Otherwise the matching list entry
                        // is selected, then subcategories are loaded, then the subcategory is
                        // looked up. That lookup needs the loaded list, so the order cannot
                        // change.
                        if (csCategoryId.length() > 0 && csCategoryId.equalsIgnoreCase("0") == false)
                        {
                            selectedCategory = new Category(csCategoryId, csCategoryName);
                            loadCategoryType(csCategoryId);
                            getSubCategoryList();
                            edit_machinery_sub_category.setVisibility(View.VISIBLE);
                        }
                        if (csSubCategoryId.length() > 0 && csSubCategoryId.equalsIgnoreCase("0") == false)
                        {
                            selectedSubCategory = new Category(csSubCategoryId, csSubCategoryName);
                            loadSubCategoryType(csSubCategoryId);
                        }

                        // A listing without an images key is treated as having no photos.
                        JSONArray jsonImages = new JSONArray();
                        if (json.has("images"))
                        {
                            jsonImages = json.getJSONArray("images");
                        }

                        nProfileExpires = Double.parseDouble(csExpires);
                        // Set before the address setText, so the location watcher keeps the
                        // coordinates just read from the response. The other fields have no
                        // watcher that reads this flag.
                        isAddressUpdated = true;
                        text_title.setText(csName);
                        edit_machinery_name.setText(csName);
                        edit_machinery_description.setText(csDescription);
                        edit_machinery_phone.setText(csPhone);
                        edit_machinery_email.setText(csEmail);
                        edit_machinery_website.setText(csWebsite);
                        edit_street_address.setText(csStreetAddress);
                        edit_autocomplete_location.setText(csAddress);

                        // Lets the visibility spinner's next selection callback keep the group or
                        // contact set below.
                        isNewlyLoaded = true;

                        //  Visibility option
                        loadVisibilityOption(csProfileVisibilityTypeId);
                        if (selectedProfileVisibility.csOptionID.equalsIgnoreCase(AppConstants.VISIBILITY_COUNTRY) ||
                            selectedProfileVisibility.csOptionID.equalsIgnoreCase(AppConstants.VISIBILITY_WORLD_WIDE))
                        {
                            text_visibility_detail.setText(getResources().getString(R.string.id_visible_worldwide_text));
                        }
                        else if (selectedProfileVisibility.csOptionID.equalsIgnoreCase(AppConstants.VISIBILITY_GROUP_ID))
                        {
                            text_visibility_detail.setText(getResources().getString(R.string.id_visible_to_group_text));
                            selectedGroupInfo = new GroupInfo(csProfileVisibilityItemID, csVisibleToGroupName, "", "", null, AppConstants.CONTACT_GROUP);
                            spinner_visibility_group.setVisibility(View.VISIBLE);
                            isGroupSelected = true;
                            if (groupInfoList.size() <= 0)
                            {
                                myGroups.getContactGroupList();
                            }
                            else
                            {
                                spinnerForGroup();
                            }
                        }
                        else if (selectedProfileVisibility.csOptionID.equalsIgnoreCase(AppConstants.VISIBILITY_CONTACT_ID))
                        {
                            text_visibility_detail.setText(getResources().getString(R.string.id_visible_to_contact_text));
                            // Only csUserID is used to find this contact in loadVisibilityContact,
                            // and it is sent back as the visibility item id on save. The remaining
                            // fields are filled with empty or default values.
                            ContactInfo contactInfo = new ContactInfo();
                            contactInfo.csPhoneNumber = "";
                            selectedContact = new AppContact();
                            selectedContact.csUserID = csProfileVisibilityItemID;
                            selectedContact.csEJabberedId = null;
                            selectedContact.csUserName = csVisibleToContactName;
                            selectedContact.csFirstName = "";
                            selectedContact.csLastName = "";
                            selectedContact.csNickName = "";
                            selectedContact.contactInfo = contactInfo;
                            selectedContact.mediaInfo = null;
                            selectedContact.nModifiedDate = 0;
                            selectedContact.isContactAdded = true;
                            selectedContact.isBlocked = false;
                            selectedContact.inGroups = false;
                            selectedContact.has_left = false;
                            spinner_visibility_group.setVisibility(View.VISIBLE);
                            isGroupSelected = false;
                            if (contactList.size() <= 0)
                            {
                                myContacts.getContactsList();
                            }
                            else
                            {
                                spinnerForContact();
                            }
                        }

                        // The listing's status is copied into csActivate. An unknown value leaves
                        // the previous state in place. The icons are redrawn afterwards either
                        // way.
                        if (csStatus.equalsIgnoreCase(AppConstants.LISTING_ACTIVATE))
                        {
                            csActivate = AppConstants.LISTING_ACTIVATE;
                        }
                        else if (csStatus.equalsIgnoreCase(AppConstants.LISTING_DEACTIVATE))
                        {
                            csActivate = AppConstants.LISTING_DEACTIVATE;
                        }
                        else if (csStatus.equalsIgnoreCase(AppConstants.LISTING_EXPIRE))
                        {
                            csActivate = AppConstants.LISTING_EXPIRE;
                        }
                        updateActivateIcon();

                        // Each photo is appended to mediaInfoList and drawn into the next slot. A
                        // missing title or the text "null" becomes an empty title.
                        for (int k = 0; k < jsonImages.length(); k ++)
                        {
                            JSONObject jsonImage = jsonImages.getJSONObject(k);

                            String csTitle = jsonImage.getString("title");
                            String csSmallURL = jsonImage.getString("image_thumb");
                            String csMediumURL = jsonImage.getString("image_medium");
                            String csLargeURL = jsonImage.getString("image_full");
                            csTitle = (csTitle == null || csTitle.equalsIgnoreCase("null")) ? "" : csTitle;

                            MediaInfo mediaInfo = new MediaInfo(-1, csTitle, csSmallURL, csMediumURL, csLargeURL);
                            mediaInfoList.add(mediaInfo);
                            LoadImage(csMediumURL, mediaInfoList.size() - 1);
                        }
                    }
                    else if (jsonResult.has("result"))
                    {
                        JSONObject result = jsonResult.getJSONObject("result");
                        if (result.getString("status").equalsIgnoreCase("success") == false)
                        {
                            if (result.has("code"))
                            {
                                String csCode = result.getString("code");
                                CommonMethods.showMessageBox("", result.getString("reason"), myContext);
                            }
                        }
                    }
                }
                catch (JSONException ex)
                {
                    CommonMethods.showMessageBox("", ex.getMessage(), myContext);
                }
            }
            else if (msg.what == 0)
            {
                CommonMethods.showMessageBox("", (String)msg.obj, myContext);
            }
        }
    };

    /**
     * On success, the returned id becomes csMachineryID, and the confirm screen opens with the id,
     * name and type; its result closes this screen. A reason is shown only when the result has no
     * status field at all.
     */
    Handler addUpdateMachineryProfileHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            progressDialog.dismiss();
            if (msg.what == 1)
            {
                try
                {
                    JSONObject jsonObject = (JSONObject)msg.obj;
                    if (jsonObject.has("result"))
                    {
                        JSONObject result = jsonObject.getJSONObject("result");
                        if (result.has("status"))
                        {
                            if (result.getString("status").equalsIgnoreCase("success"))
                            {
                                csMachineryID = result.getString("id");
                                Intent intent = new Intent(myContext, ConfirmProfileActivity.class);
                                intent.putExtra("csProfileID", csMachineryID);
                                intent.putExtra("csProfileName", csMachineryName);
                                intent.putExtra("csProfileType", AppConstants.MACHINERY);
                                startActivityForResult(intent, CONFIRM_INTENT);
                            }
                        }
                        else if (result.has("reason"))
                        {
                            CommonMethods.showMessageBox("", result.getString("reason"), myContext);
                        }
                    }
                }
                catch (JSONException ex)
                {
                    CommonMethods.showMessageBox("", ex.getMessage(), myContext);
                }
            }
            else if (msg.what == 0)
            {
                CommonMethods.showMessageBox("", (String)msg.obj, myContext);
            }
            else if (msg.what == 0)
            {
                CommonMethods.showMessageBox("", (String)msg.obj, myContext);
            }
        }
    };

    /**
     * On success, a delete started from the view screen clears the task and opens home, because
     * the view screen showed the deleted listing. Otherwise this screen simply finishes. A failed
     * result shows its reason.
     */
    Handler deleteMachineryProfileHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            progressDialog.dismiss();
            if (msg.what == 1)
            {
                try
                {
                    JSONObject jsonObject = (JSONObject)msg.obj;
                    if (jsonObject.has("result"))
                    {
                        JSONObject result = jsonObject.getJSONObject("result");
                        if (result.getString("status").equalsIgnoreCase("success"))
                        {
                            if (isFromView)
                            {
                                Intent intent = new Intent(myContext, MyHomeActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                myContext.startActivity(intent);
                            }
                            else
                            {
                                finish();
                            }
                        }
                        else if (result.has("code"))
                        {
                            String csCode = result.getString("code");
                            CommonMethods.showMessageBox("", result.getString("reason"), myContext);
                        }
                    }
                }
                catch (JSONException ex)
                {
                    CommonMethods.showMessageBox("", ex.getMessage(), myContext);
                }
            }
            else if (msg.what == 0)
            {
                CommonMethods.showMessageBox("", (String)msg.obj, myContext);
            }
        }
    };

    /**
     * The shared bottom bar is attached to this screen's navigation view, with this screen's event
     * name and the add button marked as selected.
     */
    public void navigationBarInit()
    {
        navigation = findViewById(R.id.navigation);
        BottomNavigationBar bottomNavigationBar = BottomNavigationBar.get(this.getApplication());
        bottomNavigationBar.navigationBarInit(myContext, navigation);
        bottomNavigationBar.setEventName("ADD_MACHINERY_PROFILE");
        bottomNavigationBar.selectButton(BottomNavigationBar.BottomBarOptions.eAdd);
    }
    /**
     * The pending photo title, reset after each upload attempt.
     */
    String csImageTitle = "";
    /**
     * Set by TakePhoto and read in onActivityResult to find the file the camera wrote.
     */
    String csTempCameraImagePath = "";

    /**
     * Starts as "0", so an address filled in by code passes the focus and save checks. Typing
     * empties it, and picking a suggestion sets it to that place's id. Coordinates are empty
     * strings when unknown.
     */
    String csPlaceID = "0";
    String csLatitude = "";
    String csLongitude = "";

    /**
     * One-shot flags. Code sets one just before its own setText, and the matching watcher consumes
     * it so that change does not clear the selection.
     */
    boolean isAddressUpdated = false;
    boolean isCateogryUpdated = false;
    boolean isSubCateogryUpdated = false;

    /**
     * The account address from onGetMyData, used when no device location is available.
     */
    String csAccLatitude = "";
    String csAccLongitude = "";
    String csAccStreetAddress = "";
    String csAccAddress = "";

    LocationInfo selectedLocationInfo = null;
    /**
     * Scratch list filled by autocomplete and copied into the filter results, so the adapter never
     * holds this list itself.
     */
    ArrayList<LocationInfo> locationList = new ArrayList<LocationInfo>();

    /**
     * Runs on the filter's worker thread. It queries the Places autocomplete service for cities
     * matching the input and fills locationList with each prediction's description and place id.
     * On a network error the buffer stays empty, parsing it throws JSONException, and the error is
     * logged, leaving the list empty.
     */
    public void autocomplete(String input)
    {
        locationList.clear();

        HttpURLConnection conn = null;
        StringBuilder jsonResults = new StringBuilder();
        try
        {
            StringBuilder sb = new StringBuilder("https://maps.googleapis.com/maps/api/place/autocomplete/json");
            sb.append("?key=YOUR_PLACES_API_KEY");
            // The input is URL-encoded; for example, "New York" is sent as "New+York".
            sb.append("&input=" + URLEncoder.encode(input, "utf8"));
            sb.append("&types=(cities)");

            URL url = new URL(sb.toString());
            conn = (HttpURLConnection) url.openConnection();

            InputStreamReader in = new InputStreamReader(conn.getInputStream());

            int read;
            // The response is read in chunks of 1024 characters until the reader returns -1.
            char[] buff = new char[1024];
            while ((read = in.read(buff)) != -1) {
                jsonResults.append(buff, 0, read);
            }
        } catch (MalformedURLException e)
        {
            Log.e(AppConstants.TAG, "Error processing Places API URL", e);
        } catch (IOException e)
        {
            Log.e(AppConstants.TAG, "Error connecting to Places API", e);
        } finally
        {
            if (conn != null)
            {
                conn.disconnect();
            }
        }

        try
        {
            // Create a JSON object hierarchy from the results
            Log.e(AppConstants.TAG, "Location JSON Result" + jsonResults.toString());
            JSONObject jsonObj = new JSONObject(jsonResults.toString());
            JSONArray predsJsonArray = jsonObj.getJSONArray("predictions");

            // Extract the Place descriptions from the results
            for (int i = 0; i < predsJsonArray.length(); i++)
            {
                String description = predsJsonArray.getJSONObject(i).getString("description");
                String place_id = predsJsonArray.getJSONObject(i).getString("place_id");

                LocationInfo locationInfo = new LocationInfo(description, place_id);
                locationList.add(locationInfo);
            }
        } catch (JSONException e)
        {
            Log.e(AppConstants.TAG, "Cannot process JSON results", e);
        }
    }

    /**
     * Looks up a place's coordinates on its own thread. The details response is read, and
     * geometry.location's lat and lng are stored as strings only if the place is still the
     * selected one. Errors are logged and the coordinates stay empty.
     */
    public void placeDetail(final String placeID)
    {
        Thread thread = new Thread()
        {
            @Override
            public void run()
            {
                HttpURLConnection conn = null;
                StringBuilder jsonResults = new StringBuilder();
                try
                {
                    StringBuilder sb = new StringBuilder("https://maps.googleapis.com/maps/api/place/details/json");
                    sb.append("?key=YOUR_PLACES_API_KEY");
                    sb.append("&placeid=" + URLEncoder.encode(placeID, "utf8"));

                    URL url = new URL(sb.toString());
                    conn = (HttpURLConnection) url.openConnection();

                    InputStreamReader in = new InputStreamReader(conn.getInputStream());
                    int read;
                    char[] buff = new char[1024];
                    while ((read = in.read(buff)) != -1) {
                        jsonResults.append(buff, 0, read);
                    }
                } catch (MalformedURLException e) {
                    Log.e(AppConstants.TAG, "Error processing Places API URL", e);
                } catch (IOException e) {
                    Log.e(AppConstants.TAG, "Error connecting to Places API", e);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }

                try
                {
                    // Create a JSON object hierarchy from the results
                    Log.e(AppConstants.TAG, "Place Detail JSON Result" + jsonResults.toString());
                    JSONObject jsonObj = new JSONObject(jsonResults.toString());
                    JSONObject objResult = jsonObj.getJSONObject("result");
                    JSONObject objGeometry = objResult.getJSONObject("geometry");
                    JSONObject objLocation = objGeometry.getJSONObject("location");

                    // Only apply the coordinates if the place is still the selected one
                    if (csPlaceID.equalsIgnoreCase(placeID))
                    {
                        csLatitude = objLocation.getString("lat");
                        csLongitude = objLocation.getString("lng");
                    }
                }
                catch (JSONException e)
                {
                    Log.e(AppConstants.TAG, "Cannot process JSON results", e);
                }
            }
        };
        thread.start();
    }

    /**
     * Shows place suggestions. resultList is replaced with a fresh copy each time the filter
     * publishes results.
     */
    class GooglePlacesAutocompleteAdapter extends ArrayAdapter<LocationInfo> implements Filterable
    {
        private ArrayList<LocationInfo> resultList;

        public GooglePlacesAutocompleteAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        @Override
        public int getCount() {
            return resultList.size();
        }

        @Override
        public LocationInfo getItem(int index)
        {
            // An index past the end returns null rather than throwing.
            return (index < resultList.size()) ? resultList.get(index) : null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            // A new row is inflated on every call, without reusing convertView, and a missing
            // entry leaves the row text empty.
            View rowView = layoutInflater.inflate(R.layout.search_location_row, parent, false);

            TextView text_description = (TextView) rowView.findViewById(R.id.location_description);
            LocationInfo locationInfo = (resultList.size() > position) ? resultList.get(position) : null;
            if (locationInfo != null)
            {
                text_description.setText(locationInfo.csDescription);
            }

            return rowView;
        }

        @Override
        public Filter getFilter() {
            Filter filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint)
                {
                    // A null constraint returns results with count 0, which publishResults turns
                    // into an invalidated list.
                    FilterResults filterResults = new FilterResults();
                    if (constraint != null)
                    {
                        // Retrieve the autocomplete results.
                        autocomplete(constraint.toString());

                        // Assign the data to the FilterResults
                        ArrayList<LocationInfo> copyList = new ArrayList<LocationInfo>(locationList);
                        // A copy, so the next autocomplete call does not change these results.
                        filterResults.values = copyList;
                        filterResults.count = copyList.size();
                    }
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results)
                {
                    // The list is replaced only when results carry values. A count of 0
                    // invalidates the dropdown; more than 0 refreshes it.
                    if (results != null && results.values != null)
                        resultList = (ArrayList<LocationInfo>) results.values;
                    if (results != null && results.count > 0) {
                        notifyDataSetChanged();
                    }
                    else
                    {
                        notifyDataSetInvalidated();
                    }
                }
            };
            return filter;
        }
    }

    /**
     * Cached after the first fetch and reused whenever the group or contact option is chosen
     * again.
     */
    ArrayList<GroupInfo> groupInfoList = new ArrayList<GroupInfo>();
    ArrayList<AppContact> contactList = new ArrayList<AppContact>();

    ArrayAdapter<String> visibilityAdapter = null;
    ArrayAdapter<String> groupOrContactAdapter = null;

    /**
     * After spinnerForVisibility, index 0 is the "-1" prompt, and the list order matches the
     * spinner order.
     */
    ArrayList<OptionType> profileVisibilityList = new ArrayList<OptionType>();
    GroupInfo selectedGroupInfo = null;
    Category selectedCategory = null;
    Category selectedSubCategory = null;
    AppContact selectedContact = null;
    /**
     * Set to the prompt by spinnerForVisibility in init. The spinner listener and the save checks
     * read its id without a null test, so it must be set before either runs.
     */
    OptionType selectedProfileVisibility = null;
    xRefTable xRefTableObject = null;

    /**
     * Offers categories whose name contains the typed text as a substring. String.contains is
     * case-sensitive, so "Ex" matches "Excavator" but not "excavator".
     */
    class CategoryAutocompleteAdapter extends ArrayAdapter<Category> implements Filterable
    {
        private ArrayList<Category> autoCompleteCategoryList = new ArrayList<Category>();

        public CategoryAutocompleteAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        @Override
        public int getCount() {
            return autoCompleteCategoryList.size();
        }

        @Override
        public Category getItem(int index)
        {
            return (index < autoCompleteCategoryList.size()) ? autoCompleteCategoryList.get(index) : null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            View rowView = layoutInflater.inflate(R.layout.search_location_row, parent, false);

            TextView text_description = (TextView) rowView.findViewById(R.id.location_description);
            Category category = (autoCompleteCategoryList.size() > position) ? autoCompleteCategoryList.get(position) : null;
            if (category != null)
            {
                text_description.setText(category.csCategoryName);
            }

            return rowView;
        }

        @Override
        public Filter getFilter() {
            Filter filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint)
                {
                    FilterResults filterResults = new FilterResults();
                    if (constraint != null)
                    {
                        // Do Autosuggestion, in a new list, so the list the dropdown shows is not
                        // changed on this worker thread.
                        ArrayList<Category> filteredList = new ArrayList<Category>();
                        for (Category category : categoryList)
                        {
                            if (category.csCategoryName.contains(constraint))
                            {
                                filteredList.add(category);
                            }
                        }

                        // Assign the data to the FilterResults
                        filterResults.values = filteredList;
                        filterResults.count = filteredList.size();
                    }
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results)
                {
                    // The adapter takes the new list here, on the UI thread.
                    if (results != null && results.values != null)
                        autoCompleteCategoryList = (ArrayList<Category>) results.values;
                    if (results != null && results.count > 0) {
                        notifyDataSetChanged();
                    }
                    else
                    {
                        notifyDataSetInvalidated();
                    }
                }
            };
            return filter;
        }
    }

    /**
     * Replaces subCategoryList with the subcategories of the selected category. With no category
     * selected, the previous list is left as it is.
     */
    public void getSubCategoryList()
    {
        if (selectedCategory != null)
        {
            subCategoryList = xRefTable.getMachineSubCategoryList(myContext, selectedCategory.csCategoryID);
        }
    }

    /**
     * Same filtering as the category adapter, but over subCategoryList, which holds only the
     * subcategories of the selected category.
     */
    class SubCategoryAutocompleteAdapter extends ArrayAdapter<Category> implements Filterable
    {
        private ArrayList<Category> autoCompleteSubCategoryList = new ArrayList<Category>();

        public SubCategoryAutocompleteAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        @Override
        public int getCount() {
            return autoCompleteSubCategoryList.size();
        }

        @Override
        public Category getItem(int index)
        {
            return (index < autoCompleteSubCategoryList.size()) ? autoCompleteSubCategoryList.get(index) : null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            View rowView = layoutInflater.inflate(R.layout.search_location_row, parent, false);

            TextView text_description = (TextView) rowView.findViewById(R.id.location_description);
            Category category = (autoCompleteSubCategoryList.size() > position) ? autoCompleteSubCategoryList.get(position) : null;
            if (category != null)
            {
                text_description.setText(category.csCategoryName);
            }

            return rowView;
        }

        @Override
        public Filter getFilter() {
            Filter filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint)
                {
                    FilterResults filterResults = new FilterResults();
                    if (constraint != null)
                    {
                        // Do Autosuggestion, in a new list, so the list the dropdown shows is not
                        // changed on this worker thread.
                        ArrayList<Category> filteredList = new ArrayList<Category>();
                        for (Category category : subCategoryList)
                        {
                            if (category.csCategoryName.contains(constraint))
                            {
                                filteredList.add(category);
                            }
                        }

                        // Assign the data to the FilterResults
                        filterResults.values = filteredList;
                        filterResults.count = filteredList.size();
                    }
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results)
                {
                    // The adapter takes the new list here, on the UI thread.
                    if (results != null && results.values != null)
                        autoCompleteSubCategoryList = (ArrayList<Category>) results.values;
                    if (results != null && results.count > 0) {
                        notifyDataSetChanged();
                    }
                    else
                    {
                        notifyDataSetInvalidated();
                    }
                }
            };
            return filter;
        }
    }

    MyInfo myInfo = null;
    /**
     * Finds the option with this id, ignoring case, and selects it in both the field and the
     * spinner; index k is valid in both because they are built from the same list. An id that is
     * not found leaves the current choice.
     */
    public void loadVisibilityOption(String csProfID)
    {
        for (int k = 0; k < profileVisibilityList.size(); k ++)
        {
            if (csProfID.equalsIgnoreCase(profileVisibilityList.get(k).csOptionID))
            {
                selectedProfileVisibility = profileVisibilityList.get(k);
                spinner_visibility.setSelection(k);
                break;
            }
        }
    }

    /**
     * Moves the spinner to the stored group. The +1 skips the prompt, so groupInfoList index 2
     * becomes position 3. A group that is not in the list leaves the prompt selected.
     */
    public void loadVisibilityGroup()
    {
        for (int k = 0; k < groupInfoList.size(); k ++)
        {
            if (selectedGroupInfo.csGroupID.equalsIgnoreCase(groupInfoList.get(k).csGroupID))
            {
                spinner_visibility_group.setSelection(k + 1);
                break;
            }
        }
    }

    /**
     * Replaces selectedCategory with the matching list entry and sets the text, with the flag
     * raised first so the watcher keeps the selection. If no entry matches, the category built
     * from the server's id and name stays selected and the text is unchanged.
     */
    public void loadCategoryType(String csProfID)
    {
        for (int k = 0; k < categoryList.size(); k ++)
        {
            if (csProfID.equalsIgnoreCase(categoryList.get(k).csCategoryID))
            {
                selectedCategory = categoryList.get(k);
                isCateogryUpdated = true;
                edit_machinery_category.setText(selectedCategory.csCategoryName);
                break;
            }
        }
    }

    /**
     * Needs subCategoryList to be loaded already by getSubCategoryList. It selects the matching
     * subcategory and sets its text behind the same one-shot flag.
     */
    public void loadSubCategoryType(String csProfID)
    {
        for (int k = 0; k < subCategoryList.size(); k ++)
        {
            if (csProfID.equalsIgnoreCase(subCategoryList.get(k).csCategoryID))
            {
                selectedSubCategory = subCategoryList.get(k);
                isSubCateogryUpdated = true;
                edit_machinery_sub_category.setText(selectedSubCategory.csCategoryName);
                break;
            }
        }
    }

    /**
     * Matches the stored contact by user id, ignoring case, and selects position k+1 to skip the
     * prompt.
     */
    public void loadVisibilityContact()
    {
        for (int k = 0; k < contactList.size(); k ++)
        {
            if (selectedContact.csUserID.equalsIgnoreCase(contactList.get(k).csUserID))
            {
                spinner_visibility_group.setSelection(k + 1);
                break;
            }
        }
    }

    /**
     * Required by the contacts and groups listener interfaces; updates are not acted on here.
     */
    @Override
    public void onUpdateMyContacts(boolean updated) {

    }

    @Override
    public void onUpdateMyGroup(boolean updated) {

    }
}
