/*
 * Creates or edits one for-sale listing. On create it reads the item id and name from the intent
 * extras and asks MyInfo for the account data; onGetMyData then either loads the saved post into
 * the form or, for a new listing, fills the location from the device or the account address. The
 * form fields, spinners and a grid of MAX_IMAGES image slots feed
 * getItemForSaleInfoFromUIAndUpload, which validates them, builds a SaleItem and, after any
 * confirm dialogs, posts it on a worker thread. Each post request (load, save, refresh, activate,
 * delete) runs on a new Thread and reports back through a Handler that dismisses the shared
 * progressDialog and updates the UI on the main thread. Images upload one at a time through
 * UploadFile, with onImageUploadDone starting the next queued file, and a picked Places suggestion
 * starts a coordinate lookup that a save waits for through isPlaceDetailPending.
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
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.ixsavel.classes.ContactInfo;
import com.ixsavel.classes.Country;
import com.ixsavel.classes.LocationInfo;
import com.ixsavel.classes.MediaInfo;
import com.ixsavel.classes.OptionType;
import com.ixsavel.dndgridview.DNDAdapter;
import com.ixsavel.dndgridview.DNDGridView;
import com.ixsavel.dndgridview.DNDViewHolder;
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
import com.ixsavel.workapp_v2.shoping_cart.classes.SaleItem;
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
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddItemSaleActivity extends Activity implements View.OnClickListener, UploadFile.UploadFileListener, MyGeoLocation.MyGeoLocationListener, MyInfo.MyInfoListener, MyGroups.MyGroupsListener, MyContacts.MyContactsListener {
    /**
     * Static, so the list is shared by all instances. It is replaced when the account's data arrives
     * and each time the PayPal box is checked, and the currency spinner positions index it with an
     * offset of one.
     */
    static public ArrayList<Country> countryArrayList = new ArrayList<>();
    /**
     * Static like countryArrayList and replaced in init from xRefTable.getDeliveryOptionList. The
     * delivery spinner shows a prompt at position 0, so spinner position p maps to index p - 1
     * here, and updateDeliveryOption selects index i as position i + 1.
     */
    static public ArrayList<OptionType> deliveryOptionList = new ArrayList<>();
    /**
     * Backing list of the image grid. initGridView and updateImageList keep it at MAX_IMAGES
     * entries, with blank MediaInfo objects in the free slots. A slot counts as filled when its
     * csMediumPath is non-empty for drawing and saving, or its csMediaThumb for getEmptyIndex, and
     * the grid adapter reads this same list object.
     */
    ArrayList<MediaInfo> mediaInfoList = new ArrayList<>();
    /**
     * Set from the server's expires value when a post is loaded or refreshed.
     */
    double nPostExpires = 0.0d;
    /**
     * Request codes passed to startActivityForResult. onActivityResult compares requestCode
     * against these fields to route each result, so they must stay distinct; the permission
     * requests use the separate literals 100 and 200.
     */
    int PHOTO_INTENT = 1;
    int GALLERY_INTENT = 2;
    int MULTI_SELECT_GALLERY_INTENT = 3;
    int FULLSCREEN_INTENT = 4;
    int CONFIRM_INTENT = 5;
    int CROP_INTENT = 6;
    /**
     * Number of image slots. It sizes mediaInfoList, caps how many images a loaded post fills, and
     * bounds the multi-select gallery to MAX_IMAGES minus the first free slot index.
     */
    int MAX_IMAGES = 9;
    /**
     * Set to this in init before any listener or helper is created, since all of them receive it
     * as their context or callback target.
     */
    AddItemSaleActivity myContext;
    String csImageTitle = "";
    /**
     * Null or empty means a new listing. It comes from the intent extras, is replaced by
     * post_sale_item_id after a successful save, and decides whether the save request carries mode
     * edit or add and whether the delete button does anything.
     */
    String csSaleItemID = "";
    String csSaleItemName = "";
    UploadFile uploadFile = null;
    /**
     * True when the camera item was picked in AddImage. Once the storage permission is granted it
     * chooses between TakePhoto and the multi-select gallery, and showPermissionPopup only checks
     * the camera permission when it is set.
     */
    boolean isPhoto = false;
    /**
     * Read from the intent extras; after a successful delete it makes deletePostHandler start
     * MyHomeActivity instead of finishing.
     */
    boolean isFromView = false;
    /**
     * One-shot guard for the location text watcher. Code that writes the location text itself sets
     * this first; the watcher's next onTextChanged clears it and returns, so the coordinates set
     * alongside the text survive instead of being wiped as a user edit.
     */
    boolean isAddressUpdated = false;
    /**
     * True only between loading a saved post and the next visibility spinner callback. That
     * callback then keeps the group or contact restored by showVisibilityOption instead of
     * clearing them, and resets the flag.
     */
    boolean isNewlyLoaded = false;
    /**
     * Tells the shared second spinner which list it shows: true for groupInfoList, false for
     * contactList. Its item listener indexes the matching list with position - 1.
     */
    boolean isGroupSelected = false;
    /**
     * Decides what follows a successful save: eNone, its starting value, opens ConfirmPostActivity
     * for a result, and any other value asks bottomNavigationBar to open that screen.
     */
    BottomNavigationBar.BottomBarOptions eBottomBar = BottomNavigationBar.BottomBarOptions.eNone;
    /**
     * Place id of the picked suggestion. It starts as "0", which is non-empty, so an address
     * filled in by code counts as valid; any edit of the location text not guarded by
     * isAddressUpdated sets it to "", and an empty id makes focus loss and saving blank the
     * location field, which then fails the address check.
     */
    String csPlaceID = "0";
    /**
     * Empty means the coordinates are unknown.
     */
    String csLatitude = "";
    String csLongitude = "";
    /**
     * Set while placeDetail looks up the picked suggestion's coordinates; a save waits until the
     * lookup has ended, whether or not it found them.
     */
    volatile boolean isPlaceDetailPending = false;
    /**
     * The account's own location and address, stored by onGetMyData. They are the fallback when a
     * new listing has no coordinates yet or when device geolocation fails.
     */
    String csAccLatitude = "";
    String csAccLongitude = "";
    String csAccStreetAddress = "";
    String csAccAddress = "";
    /**
     * Input language reported by CommonMethods.getInputLanguage on every change to the name field,
     * and sent as ProfileLanguage on save.
     */
    String csProfileTitleLocal = "";
    /**
     * Absolute path of the file the camera was told to write to. It is set in TakePhoto before
     * launching because the PHOTO_INTENT result carries no path, and read back in
     * onActivityResult.
     */
    String csTempCameraImagePath = "";
    /**
     * Refilled by autocomplete on the filter's worker thread; the adapter copies it before handing
     * results to the UI thread.
     */
    ArrayList<LocationInfo> locationList = new ArrayList<>();
    LocationInfo selectedLocationInfo = null;
    /**
     * Spinner adapters. The currency, delivery and group/contact adapters carry a prompt at
     * position 0 that is not in their backing list, so position p maps to list index p - 1; the
     * visibility adapter instead mirrors profileVisibilityList one to one because its placeholder
     * is inserted into the list.
     */
    ArrayAdapter<String> currencyArrayAdapter = null;
    ArrayAdapter<String> deliveryOptionArrayAdapter = null;
    ArrayAdapter<String> visibilityAdapter = null;
    ArrayAdapter<String> groupOrContactAdapter = null;
    /**
     * Queue of images still to upload. Index 0 is the one in flight; onImageUploadDone removes it
     * and starts the next, an upload that does not succeed is not removed so a retry resends it,
     * and the upload dialog's maximum is the queue size at start.
     */
    ArrayList<MediaInfo> UploadImageList = new ArrayList<>();
    /**
     * Loaded from xRefTable in init. After spinnerForVisibility its index 0 is a placeholder with
     * id "-1", which blocks saving until another option is chosen.
     */
    ArrayList<OptionType> profileVisibilityList = new ArrayList<>();
    /**
     * Fetched through MyGroups and MyContacts the first time group or contact visibility is chosen
     * while the list is empty, then reused.
     */
    ArrayList<GroupInfo> groupInfoList = new ArrayList<>();
    ArrayList<AppContact> contactList = new ArrayList<>();
    /**
     * Runs on the main thread. It receives what 1 with the parsed JSON or what 0 with a message,
     * and any other code, such as the -1 sent for a non-200 status, only dismisses the dialog. The
     * catch blocks of addUpdateItemForSalePost, refreshSaleItemPost and deleteSaleItemPosData also
     * post their what 0 failure text here.
     */
    Handler getSaleItemPostHandler = new Handler() {
        public void handleMessage(Message msg) {
            AddItemSaleActivity.this.progressDialog.dismiss();
            if (msg.what == 1) {
                try {
                    JSONObject response = (JSONObject) msg.obj;
                    // A found post arrives as the first element of salepostdetail; otherwise a
                    // result object carries the error status and reason. Each getString throws if
                    // its key is absent, which lands in the JSONException branch and stops filling
                    // the form part way.
                    if (response.has("salepostdetail")) {
                        JSONObject dataObj = response.getJSONArray("salepostdetail").getJSONObject(0);
                        String csName = dataObj.getString("post_title");
                        String csDescription = dataObj.getString("post_description");
                        String csDeliveryInstructions = dataObj.getString("delivery_instructions");
                        String csIsFree = dataObj.getString("free_item");
                        String csPriceFree = dataObj.getString("price");
                        String csPayPalEnabled = dataObj.getString("paypalenable");
                        String csPayPalEmail = dataObj.getString("paypalemail");
                        String csISDeliveryOptions = dataObj.getString("DeliveryChargeOptionInd");
                        String csDeliveryCCharges = dataObj.getString("CountryWideDeliveryChargeAmt");
                        String csDeliveryICharges = dataObj.getString("InternationalDeliveryChargeAmt");
                        String csStatus = dataObj.getString("status");
                        String csExpires = dataObj.getString("expires");
                        String csStreetAddress = dataObj.getString("street_address");
                        String csAddress = dataObj.getString("address");
                        // The saved coordinates are taken as they are, so a loaded listing can be
                        // saved again without picking a new place.
                        AddItemSaleActivity.this.csLatitude = dataObj.getString("latitude");
                        AddItemSaleActivity.this.csLongitude = dataObj.getString("longitude");
                        AddItemSaleActivity.this.csProfileTitleLocal = dataObj.getString("ProfileLanguage");
                        String csPostVisibilityTypeId = dataObj.getString("PostVisibilityTypeId");
                        String csPostVisibilityItemId = dataObj.getString("PostVisibilityItemId");
                        String csVisibleProfileGroupName = dataObj.getString("visibletogroupname");
                        String csVisibleProfileContactName = dataObj.getString("visibletocontactname");
                        // The order matters. isNewlyLoaded must be set before loadVisibilityOption
                        // moves the spinner, loadVisibilityOption sets the
                        // selectedProfileVisibility that showVisibilityOption reads below, and the
                        // spinner callback fires later on the main thread, where the flag stops it
                        // from clearing the restored group or contact.
                        AddItemSaleActivity.this.isNewlyLoaded = true;
                        AddItemSaleActivity.this.loadVisibilityOption(csPostVisibilityTypeId);
                        // Set just before the location text is written below so the location
                        // watcher skips its clearing once; the name, description and street fields
                        // written in between do not touch that watcher.
                        AddItemSaleActivity.this.isAddressUpdated = true;
                        AddItemSaleActivity.this.edit_item_name.setText(csName);
                        AddItemSaleActivity.this.edit_item_description.setText(csDescription);
                        AddItemSaleActivity.this.edit_delivery_instructions.setText(csDeliveryInstructions);
                        // Price and delivery charges are shown with two decimals, so 12.5 appears
                        // as 12.50 in a locale that writes a dot.
                        AddItemSaleActivity.this.edit_item_price.setText(String.format("%.2f", new Object[]{Double.valueOf(Double.parseDouble(csPriceFree))}));
                        AddItemSaleActivity.this.edit_paypal_email.setText(csPayPalEmail);
                        AddItemSaleActivity.this.nPostExpires = Double.parseDouble(csExpires);
                        AddItemSaleActivity.this.edit_street_address.setText(csStreetAddress);
                        AddItemSaleActivity.this.edit_autocomplete_location.setText(csAddress);
                        // Only the string "1" counts as enabled. Checking the box when it was
                        // unchecked fires its listener, which reloads countryArrayList and
                        // rebuilds the currency spinner.
                        if (csPayPalEnabled == null || !csPayPalEnabled.equalsIgnoreCase("1")) {
                            AddItemSaleActivity.this.chk_paypal_account.setChecked(false);
                            AddItemSaleActivity.this.edit_paypal_email.setEnabled(false);
                        } else {
                            AddItemSaleActivity.this.chk_paypal_account.setChecked(true);
                            AddItemSaleActivity.this.edit_paypal_email.setEnabled(true);
                        }
                        // A free item keeps its price text but disables editing; on save the price
                        // is replaced by 0.
                        if (csIsFree == null || !csIsFree.equalsIgnoreCase("1")) {
                            AddItemSaleActivity.this.chk_free_item.setChecked(false);
                            AddItemSaleActivity.this.edit_item_price.setEnabled(true);
                        } else {
                            AddItemSaleActivity.this.chk_free_item.setChecked(true);
                            AddItemSaleActivity.this.edit_item_price.setEnabled(false);
                        }
                        // Uses the saved item id plus the group and contact names to rebuild the
                        // second spinner's selection for group or contact visibility.
                        AddItemSaleActivity.this.showVisibilityOption(csPostVisibilityItemId, csVisibleProfileGroupName, csVisibleProfileContactName);
                        // A status matching none of the three constants leaves csActivate at its
                        // current value, initially LISTING_DEACTIVATE.
                        if (csStatus.equalsIgnoreCase(AppConstants.LISTING_ACTIVATE)) {
                            AddItemSaleActivity.this.csActivate = AppConstants.LISTING_ACTIVATE;
                        } else if (csStatus.equalsIgnoreCase(AppConstants.LISTING_DEACTIVATE)) {
                            AddItemSaleActivity.this.csActivate = AppConstants.LISTING_DEACTIVATE;
                        } else if (csStatus.equalsIgnoreCase(AppConstants.LISTING_EXPIRE)) {
                            AddItemSaleActivity.this.csActivate = AppConstants.LISTING_EXPIRE;
                        }
                        AddItemSaleActivity.this.updateActivateIcon();
                        // The combined option shows both charge rows, so each of these two checks
                        // accepts it. For example COUNTRY_WIDE_INTERNATIONAL fills both amounts,
                        // while INTERNATIONAL fills only the world-wide one.
                        if (csISDeliveryOptions.equalsIgnoreCase(AppConstants.COUNTRY_WIDE) || csISDeliveryOptions.equalsIgnoreCase(AppConstants.COUNTRY_WIDE_INTERNATIONAL)) {
                            AddItemSaleActivity.this.layout_country_wide_charges.setVisibility(View.VISIBLE);
                            AddItemSaleActivity.this.edit_country_wide_charges.setText(String.format("%.2f", new Object[]{Double.valueOf(Double.parseDouble(csDeliveryCCharges))}));
                        }
                        if (csISDeliveryOptions.equalsIgnoreCase(AppConstants.INTERNATIONAL) || csISDeliveryOptions.equalsIgnoreCase(AppConstants.COUNTRY_WIDE_INTERNATIONAL)) {
                            AddItemSaleActivity.this.layout_world_wide_charges.setVisibility(View.VISIBLE);
                            AddItemSaleActivity.this.edit_world_wide_charges.setText(String.format("%.2f", new Object[]{Double.valueOf(Double.parseDouble(csDeliveryICharges))}));
                        }
                        // Selects the option in the spinner with the prompt offset of one; the
                        // spinner's listener later hides both rows and shows them again for that
                        // option.
                        AddItemSaleActivity.this.updateDeliveryOption(csISDeliveryOptions);
                        // At most MAX_IMAGES images are read. Image i replaces slot i only when
                        // its image_full is non-empty, so a skipped image leaves a blank slot
                        // between filled ones, and order falls back to i + 1 when the entry has
                        // none.
                        JSONArray mediaArray = dataObj.getJSONArray("images");
                        for (int i = 0; i < mediaArray.length() && i < AddItemSaleActivity.this.MAX_IMAGES; i++) {
                            JSONObject obj = mediaArray.getJSONObject(i);
                            obj.getString("id");
                            String csMediaTitle = obj.getString("title");
                            String csMediaThumb = obj.getString("image_thumb");
                            String csMediaMedium = obj.getString("image_medium");
                            String csMediaFull = obj.getString("image_full");
                            String csImageCover = obj.getString("coverimage");
                            if (csMediaFull != null && csMediaFull.length() > 0) {
                                int nOrder = obj.has("order") ? obj.getInt("order") : i + 1;
                                if (csMediaTitle != null) {
                                    csMediaTitle.equalsIgnoreCase("null");
                                }
                                MediaInfo mediaInfo = new MediaInfo(nOrder, csImageCover, csMediaThumb, csMediaMedium, csMediaFull);
                                // Removing and then adding at the same index keeps the list at
                                // MAX_IMAGES entries.
                                AddItemSaleActivity.this.mediaInfoList.remove(i);
                                AddItemSaleActivity.this.mediaInfoList.add(i, mediaInfo);
                            }
                        }
                        // The filled list is passed to CommonMethods.sortImageInfoList before the
                        // grid redraws.
                        CommonMethods.sortImageInfoList(AddItemSaleActivity.this.mediaInfoList);
                        AddItemSaleActivity.this.imageInfoAdapter.notifyDataSetChanged();
                    } else if (response.has("result")) {
                        JSONObject result = response.getJSONObject("result");
                        if (!result.getString("status").equalsIgnoreCase("success") && result.has("code")) {
                            result.getString("code");
                            CommonMethods.showMessageBox("", result.getString("reason"), AddItemSaleActivity.this.myContext);
                        }
                    }
                } catch (JSONException e) {
                    String message = e.getMessage();
                    CommonMethods.showMessageBox("", message, AddItemSaleActivity.this.myContext);
                }
            } else if (msg.what == 0) {
                CommonMethods.showMessageBox("", (String) msg.obj, AddItemSaleActivity.this.myContext);
            }
        }
    };
    /**
     * Runs on the main thread after a save. On success it keeps the returned id, so a later save
     * from this screen is sent as an edit, then hands over to the confirm screen or the bottom
     * bar; a failure status shows the Error text when present.
     */
    Handler addUpdatePostHandler = new Handler() {
        public void handleMessage(Message msg) {
            AddItemSaleActivity.this.progressDialog.dismiss();
            if (msg.what == 1) {
                try {
                    JSONObject response = (JSONObject) msg.obj;
                    if (response.getString("status").equalsIgnoreCase("success")) {
                        AddItemSaleActivity.this.csSaleItemID = response.getString("post_sale_item_id");
                        Intent intent = new Intent(AddItemSaleActivity.this.myContext, ConfirmPostActivity.class);
                        intent.putExtra("csPostID", AddItemSaleActivity.this.csSaleItemID);
                        intent.putExtra("csPostName", AddItemSaleActivity.this.csSaleItemName);
                        intent.putExtra("csPostType", AppConstants.SALE);
                        if (AddItemSaleActivity.this.eBottomBar == BottomNavigationBar.BottomBarOptions.eNone) {
                            AddItemSaleActivity.this.startActivityForResult(intent, AddItemSaleActivity.this.CONFIRM_INTENT);
                        } else {
                            AddItemSaleActivity.this.bottomNavigationBar.openViewScreen(AddItemSaleActivity.this.eBottomBar);
                        }
                    } else if (response.has("Error")) {
                        String csErrorMessage = response.getString("Error");
                        CommonMethods.showMessageBox("", csErrorMessage, AddItemSaleActivity.this.myContext);
                    }
                } catch (JSONException e) {
                    String message = e.getMessage();
                    CommonMethods.showMessageBox("", message, AddItemSaleActivity.this.myContext);
                }
            } else if (msg.what == 0) {
                CommonMethods.showMessageBox("", (String) msg.obj, AddItemSaleActivity.this.myContext);
            } else if (msg.what == 0) {
                CommonMethods.showMessageBox("", (String) msg.obj, AddItemSaleActivity.this.myContext);
            }
        }
    };
    /**
     * On success only the expiry value and the icons change; the form fields stay as they are.
     */
    Handler refreshPostHandler = new Handler() {
        public void handleMessage(Message msg) {
            AddItemSaleActivity.this.progressDialog.dismiss();
            if (msg.what == 1) {
                try {
                    JSONObject response = (JSONObject) msg.obj;
                    if (response.has("result")) {
                        JSONObject result = response.getJSONObject("result");
                        if (result.getString("status").equalsIgnoreCase("success")) {
                            String csExpires = result.getString("expires");
                            AddItemSaleActivity.this.nPostExpires = Double.parseDouble(csExpires);
                            AddItemSaleActivity.this.updateActivateIcon();
                        } else if (result.has("code")) {
                            result.getString("code");
                            CommonMethods.showMessageBox("", result.getString("reason"), AddItemSaleActivity.this.myContext);
                        }
                    }
                } catch (JSONException e) {
                    String message = e.getMessage();
                    CommonMethods.showMessageBox("", message, AddItemSaleActivity.this.myContext);
                }
            } else if (msg.what == 0) {
                CommonMethods.showMessageBox("", (String) msg.obj, AddItemSaleActivity.this.myContext);
            } else if (msg.what == 0) {
                CommonMethods.showMessageBox("", (String) msg.obj, AddItemSaleActivity.this.myContext);
            }
        }
    };
    /**
     * onClick has already flipped csActivate and redrawn the icon before sending, and activatePost
     * sends that flipped value, so a success status only redraws. The status is read with
     * optString at the top level, unlike in the other handlers.
     */
    Handler activateDeativatePostHandler = new Handler() {
        public void handleMessage(Message msg) {
            AddItemSaleActivity.this.progressDialog.dismiss();
            if (msg.what == 1) {
                try {
                    JSONObject response = (JSONObject) msg.obj;
                    if (response.optString("status").equalsIgnoreCase("success")) {
                        AddItemSaleActivity.this.updateActivateIcon();
                    } else if (response.has("result")) {
                        String str;
                        AddItemSaleActivity addItemSaleActivity = AddItemSaleActivity.this;
                        // Revert the toggled status because the server rejected it
                        if (AddItemSaleActivity.this.csActivate.equalsIgnoreCase(AppConstants.LISTING_DEACTIVATE)) {
                            str = AppConstants.LISTING_ACTIVATE;
                        } else {
                            str = AppConstants.LISTING_DEACTIVATE;
                        }
                        addItemSaleActivity.csActivate = str;
                        AddItemSaleActivity.this.updateActivateIcon();
                        JSONObject result = response.getJSONObject("result");
                        if (!result.getString("status").equalsIgnoreCase("success") && result.has("code")) {
                            result.getString("code");
                            CommonMethods.showMessageBox("", result.getString("reason"), AddItemSaleActivity.this.myContext);
                        }
                    }
                } catch (JSONException e) {
                    String message = e.getMessage();
                    CommonMethods.showMessageBox("", message, AddItemSaleActivity.this.myContext);
                }
            } else if (msg.what == 0) {
                CommonMethods.showMessageBox("", (String) msg.obj, AddItemSaleActivity.this.myContext);
            }
        }
    };
    /**
     * On success the screen leaves: with isFromView it starts MyHomeActivity with the given intent
     * flags and returns without calling finish, otherwise it finishes.
     */
    Handler deletePostHandler = new Handler() {
        public void handleMessage(Message msg) {
            AddItemSaleActivity.this.progressDialog.dismiss();
            if (msg.what == 1) {
                try {
                    JSONObject response = (JSONObject) msg.obj;
                    if (response.has("result")) {
                        JSONObject result = response.getJSONObject("result");
                        if (result.getString("status").equalsIgnoreCase("success")) {
                            if (AddItemSaleActivity.this.isFromView) {
                                Intent intent = new Intent(AddItemSaleActivity.this.myContext, MyHomeActivity.class);
                                intent.setFlags(268468224);
                                AddItemSaleActivity.this.myContext.startActivity(intent);
                                return;
                            }
                            AddItemSaleActivity.this.finish();
                        } else if (result.has("code")) {
                            result.getString("code");
                            CommonMethods.showMessageBox("", result.getString("reason"), AddItemSaleActivity.this.myContext);
                        }
                    }
                } catch (JSONException e) {
                    String message = e.getMessage();
                    CommonMethods.showMessageBox("", message, AddItemSaleActivity.this.myContext);
                }
            } else if (msg.what == 0) {
                CommonMethods.showMessageBox("", (String) msg.obj, AddItemSaleActivity.this.myContext);
            }
        }
    };
    /**
     * selectedCurrencyCountry follows the currency spinner; preSelectedCurrencyCountry is the
     * account country's entry found by updateSelectedCountry. When both are set and their country
     * ids differ, addSalePost asks for confirmation before saving, and unchecking PayPal copies
     * the preselected one back.
     */
    public Country selectedCurrencyCountry = null;
    public Country preSelectedCurrencyCountry = null;
    /**
     * Null while the delivery spinner shows its prompt; a non-null option decides which charge
     * amounts are required and sent.
     */
    public OptionType selectedDeliveryOption = null;
    public OptionType selectedDeliveryType = null;
    /**
     * Shared blocking dialog, reassigned by each load or request; every response handler dismisses
     * whichever dialog this field holds at that time.
     */
    ProgressDialog progressDialog;
    /**
     * Upload batch dialog. While it is non-null, showing and short of its maximum, saving and
     * adding images are refused and the full-screen viewer opens view-only.
     */
    ProgressDialog uploadProgressDialog;
    RelativeLayout layout_country_wide_charges;
    RelativeLayout layout_world_wide_charges;
    LinearLayout paypal_layout;
    LinearLayout settings_layout;
    LinearLayout currency_selection_layout;
    LinearLayout btn_save_item;
    EditText edit_item_name;
    EditText edit_item_description;
    EditText edit_country_wide_charges;
    EditText edit_world_wide_charges;
    EditText edit_item_price;
    EditText edit_delivery_instructions;
    EditText edit_paypal_email;
    EditText edit_street_address;
    TextView text_country_wide_charges;
    TextView text_world_wide_charges;
    TextView text_title;
    TextView text_activate;
    TextView text_currency_name;
    TextView text_retry_upload;
    CheckBox chk_free_item;
    CheckBox chk_paypal_account;
    ImageView btn_back;
    ImageView btn_tick;
    ImageView img_activate;
    ImageView img_delete;
    ImageView img_refresh;
    AutoCompleteTextView edit_autocomplete_location;
    Spinner spinner_paypal_currency;
    Spinner spinner_delivery_options;
    Spinner spinner_visibility;
    Spinner spinner_visibility_group;
    TextView text_visibility_detail;
    /**
     * Set to the placeholder by spinnerForVisibility during init, so it is non-null before any
     * save or callback reads it.
     */
    OptionType selectedProfileVisibility = null;
    /**
     * The group or contact the listing is restricted to. Both are cleared when country or
     * world-wide visibility is chosen, and group or contact visibility cannot be saved while the
     * matching one is null.
     */
    GroupInfo selectedGroupInfo = null;
    AppContact selectedContact = null;
    MyGroups myGroups;
    MyContacts myContacts;
    MyInfo myInfo;
    GridImageAdapter imageInfoAdapter;
    DNDGridView draggableGridView;
    xRefTable xRefTableObject = null;
    /**
     * New listings start deactivated; saving a deactivated or expired listing asks whether to
     * activate it first.
     */
    String csActivate = AppConstants.LISTING_DEACTIVATE;
    View navigation;
    BottomNavigationBar bottomNavigationBar = null;

    /**
     * Reads the extras, binds the form, and starts the lookups that finish the set-up: the account
     * data request made in init and, for a new listing, device geolocation.
     */
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so the views are inflated with
        // it.
        if (CommonMethods.isBuildBelowLollipop()) {
            setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_item_sale);
        Logger.writeErrorLog(this, getClass().getSimpleName() + ": class started");
        // Expects an extras bundle; csSaleItemID and csSaleItemName may be absent, which marks a
        // new listing.
        Bundle bundle = getIntent().getExtras();
        this.csSaleItemID = bundle.getString("csSaleItemID");
        this.csSaleItemName = bundle.getString("csSaleItemName");
        this.isFromView = bundle.getBoolean("isFromView", false);
        // init must come first because it sets myContext, which initGridView and navigationBarInit
        // pass on.
        init();
        initGridView();
        navigationBarInit();
        // Only a new listing asks for the device location; an existing one takes its location from
        // the loaded post.
        if (this.csSaleItemID == null || this.csSaleItemID.length() <= 0) {
            MyGeoLocation myLocation = new MyGeoLocation(this.myContext);
            myLocation.setListener(this);
            myLocation.getGeoLocation();
        }
        // This loading dialog is dismissed by onGetMyData for a new listing, by
        // getSaleItemPostHandler once the saved post arrives, since getSaleItemPostData reuses it,
        // or by onFail.
        this.progressDialog = ProgressDialog.show(this.myContext, "", this.myContext.getResources().getString(R.string.id_loading), true);
        this.progressDialog.setCancelable(false);
        this.progressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * The settings menu item is consumed without any action; other items get the default handling.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * When this activity is the root of its task, back asks for confirmation before finishing
     * instead of leaving at once.
     */
    public void onBackPressed() {
        if (this.myContext.isTaskRoot()) {
            Log.e(AppConstants.TAG, "This is root activity");
            exitMessage();
            return;
        }
        super.onBackPressed();
    }

    /**
     * Yes finishes the activity and No only closes the dialog; any exception while building the
     * dialog is printed and ignored.
     */
    public void exitMessage() {
        try {
            AlertDialog.Builder adb = new AlertDialog.Builder(new ContextThemeWrapper(this.myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            adb.setMessage(getResources().getString(R.string.id_confirm_exit_message));
            adb.setTitle(getResources().getString(R.string.id_confirm_exit));
            adb.setPositiveButton(getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    AddItemSaleActivity.this.finish();
                    dialog.cancel();
                }
            });
            adb.setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            adb.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds every view, wires the listeners and fills the delivery and visibility spinners, then
     * starts the account data request. spinnerForVisibility must run before the visibility
     * listener fires, because that listener reads selectedProfileVisibility.
     */
    public void init() {
        // Assigned first because every listener and helper below uses it.
        this.myContext = this;
        this.btn_back = findViewById(R.id.btn_back);
        this.btn_tick = findViewById(R.id.btn_tick);
        this.img_refresh = findViewById(R.id.img_refresh);
        this.img_activate = findViewById(R.id.img_activate);
        this.img_delete = findViewById(R.id.img_delete);
        this.text_country_wide_charges = findViewById(R.id.text_country_wide_charges);
        this.text_world_wide_charges = findViewById(R.id.text_world_wide_charges);
        this.text_title = findViewById(R.id.textTitle);
        this.text_activate = findViewById(R.id.text_activate);
        this.text_currency_name = findViewById(R.id.text_currency_name);
        this.text_retry_upload = findViewById(R.id.text_retry_upload);
        this.text_visibility_detail = findViewById(R.id.text_visibility_detail);
        this.edit_item_name = findViewById(R.id.edit_item_name);
        this.edit_item_description = findViewById(R.id.edit_item_description);
        this.edit_street_address = findViewById(R.id.edit_street_address);
        this.edit_delivery_instructions = findViewById(R.id.edit_delivery_instructions);
        this.edit_item_price = findViewById(R.id.edit_item_price);
        this.edit_world_wide_charges = findViewById(R.id.edit_world_wide_charges);
        this.edit_country_wide_charges = findViewById(R.id.edit_country_wide_charges);
        this.edit_paypal_email = findViewById(R.id.edit_paypal_email);
        this.edit_autocomplete_location = findViewById(R.id.edit_autocomplete_location);
        this.layout_country_wide_charges = findViewById(R.id.layout_country_wide_charges);
        this.layout_world_wide_charges = findViewById(R.id.layout_world_wide_charges);
        this.paypal_layout = findViewById(R.id.paypal_layout);
        this.settings_layout = findViewById(R.id.settings_layout);
        this.currency_selection_layout = findViewById(R.id.currency_selection_layout);
        this.btn_save_item = findViewById(R.id.btn_save_item);
        this.spinner_paypal_currency = findViewById(R.id.spinner_paypal_currency);
        this.spinner_delivery_options = findViewById(R.id.spinner_delivery_options);
        this.spinner_visibility = findViewById(R.id.spinner_visibility);
        this.spinner_visibility_group = findViewById(R.id.spinner_visibility_group);
        this.chk_free_item = findViewById(R.id.chk_free_item);
        this.chk_paypal_account = findViewById(R.id.chk_paypal_account);
        this.draggableGridView = (DNDGridView) findViewById(R.id.draggableGridView);
        this.text_country_wide_charges.setText(getResources().getString(R.string.id_countrywide_delivery_charges_product));
        this.text_world_wide_charges.setText(getResources().getString(R.string.id_international_delivery_charges_product));
        // The refresh, activate and delete controls appear only when an item name came in, which
        // is the edit case.
        if (this.csSaleItemName == null || this.csSaleItemName.length() <= 0) {
            this.settings_layout.setVisibility(View.GONE);
        } else {
            this.text_title.setText(this.csSaleItemName);
            this.settings_layout.setVisibility(View.VISIBLE);
        }
        // All these clicks go to onClick, which switches on the view id.
        this.img_refresh.setOnClickListener(this.myContext);
        this.img_activate.setOnClickListener(this.myContext);
        this.img_delete.setOnClickListener(this.myContext);
        this.text_retry_upload.setOnClickListener(this.myContext);
        this.btn_save_item.setOnClickListener(this);
        this.btn_tick.setOnClickListener(this.myContext);
        this.btn_back.setOnClickListener(this);
        // The price field is only disabled; its text is kept and replaced by 0 at save time.
        this.chk_free_item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    AddItemSaleActivity.this.edit_item_price.setEnabled(false);
                } else {
                    AddItemSaleActivity.this.edit_item_price.setEnabled(true);
                }
            }
        });
        // Checking reloads countryArrayList, rebuilds the currency spinner in sorted order, and
        // shows the currency chooser only when the account country's paypalSupportedInd is not
        // "1". Unchecking falls back to the account country's currency, reselects it in the
        // spinner through loadCurrency, shrinks the PayPal block and hides the chooser.
        this.chk_paypal_account.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                CommonMethods.hideSoftKeyboard(AddItemSaleActivity.this.myContext);
                CommonMethods.addActionPerformedEventOnFlurry("ADD_SALE_ITEM", "PayPal_Enabled");
                if (isChecked) {
                    AddItemSaleActivity.countryArrayList = xRefTable.getCountryList(AddItemSaleActivity.this.myContext, true);
                    AddItemSaleActivity.this.spinnerForCurrencyList();
                    AddItemSaleActivity.this.edit_paypal_email.setEnabled(true);
                    if ((AddItemSaleActivity.this.preSelectedCurrencyCountry != null) && (!AddItemSaleActivity.this.preSelectedCurrencyCountry.paypalSupportedInd.equalsIgnoreCase("1"))) {
                        AddItemSaleActivity.this.currency_selection_layout.setVisibility(View.VISIBLE);
                        AddItemSaleActivity.this.resizePaypalLayout(true);
                    }
                } else {
                    AddItemSaleActivity.this.selectedCurrencyCountry = AddItemSaleActivity.this.preSelectedCurrencyCountry;
                    AddItemSaleActivity.this.text_currency_name.setText(AddItemSaleActivity.this.selectedCurrencyCountry.csCurrencyName);
                    AddItemSaleActivity.this.loadCurrency();
                    AddItemSaleActivity.this.edit_paypal_email.setEnabled(false);
                    AddItemSaleActivity.this.resizePaypalLayout(false);
                    AddItemSaleActivity.this.currency_selection_layout.setVisibility(View.GONE);
                }
            }
        });
        // These helpers report back through this activity's listener methods, such as
        // onImageUploadDone, onGetMyGroups, onGetContacts and onGetMyData.
        this.uploadFile = new UploadFile(this.myContext);
        this.uploadFile.setListener(this.myContext);
        this.myGroups = new MyGroups(this.myContext);
        this.myGroups.setListener(this);
        this.myContacts = new MyContacts(this.myContext);
        this.myContacts.setListener(this);
        this.myInfo = new MyInfo(this.myContext);
        this.myInfo.setListener(this.myContext);
        // Both callbacks store the current input language, so the value saved as ProfileLanguage
        // matches the keyboard language at the last edit of the name.
        this.edit_item_name.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {
                AddItemSaleActivity.this.csProfileTitleLocal = CommonMethods.getInputLanguage(AddItemSaleActivity.this.myContext);
                Log.e(AppConstants.TAG, "csProfile Title Locale =  " + AddItemSaleActivity.this.csProfileTitleLocal);
            }

            public void beforeTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {
            }

            public void afterTextChanged(Editable paramEditable) {
                AddItemSaleActivity.this.csProfileTitleLocal = CommonMethods.getInputLanguage(AddItemSaleActivity.this.myContext);
                Log.e(AppConstants.TAG, "csProfile Title Locale =  " + AddItemSaleActivity.this.csProfileTitleLocal);
            }
        });
        // Stops the parent from intercepting touches while this multi-line field is touched and
        // allows it again when the masked action code equals 1; returning false leaves the event
        // to the field itself.
        this.edit_item_description.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                if (view.getId() == R.id.edit_item_description) {
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                    if ((event.getAction() & 255) == 1) {
                        view.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                return false;
            }
        });
        // Same touch handling as the description field, for the delivery instructions.
        this.edit_delivery_instructions.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                if (view.getId() == R.id.edit_delivery_instructions) {
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                    if ((event.getAction() & 255) == 1) {
                        view.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                return false;
            }
        });
        // Suggestions come from the adapter's filter, which calls autocomplete with the typed
        // text.
        this.edit_autocomplete_location.setAdapter(new GooglePlacesAutocompleteAdapter(this, R.layout.search_location_row));
        this.edit_autocomplete_location.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // A picked suggestion clears the coordinates, so a save waits until placeDetail
                // has looked up the coordinates for this place id.
                AddItemSaleActivity.this.selectedLocationInfo = (LocationInfo) adapterView.getItemAtPosition(position);
                AddItemSaleActivity.this.edit_autocomplete_location.setText(AddItemSaleActivity.this.selectedLocationInfo.csDescription);
                AddItemSaleActivity.this.edit_autocomplete_location.setSelection(AddItemSaleActivity.this.edit_autocomplete_location.getText().toString().length());
                // csPlaceID is assigned after setText because the watcher fired by that setText
                // clears the place id and coordinates; with the order reversed the place id would
                // end up empty.
                AddItemSaleActivity.this.csPlaceID = AddItemSaleActivity.this.selectedLocationInfo.csPlaceId;
                AddItemSaleActivity.this.csLatitude = "";
                AddItemSaleActivity.this.csLongitude = "";
                AddItemSaleActivity.this.isPlaceDetailPending = true;
                AddItemSaleActivity.this.placeDetail(AddItemSaleActivity.this.selectedLocationInfo.csPlaceId);
                CommonMethods.hideSoftKeyboard(AddItemSaleActivity.this.myContext);
            }
        });
        // Any text change not announced through isAddressUpdated counts as a user edit and drops
        // the place id and coordinates, so typed text only becomes valid once a suggestion is
        // picked.
        this.edit_autocomplete_location.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (AddItemSaleActivity.this.isAddressUpdated) {
                    AddItemSaleActivity.this.isAddressUpdated = false;
                    return;
                }
                AddItemSaleActivity.this.csLatitude = "";
                AddItemSaleActivity.this.csPlaceID = "";
                AddItemSaleActivity.this.csLongitude = "";
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
        // Typed text never matched to a suggestion is erased when the field loses focus. For
        // example, typing a town name and tapping another field has already emptied csPlaceID
        // through the watcher, so the text is cleared here.
        this.edit_autocomplete_location.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && AddItemSaleActivity.this.csPlaceID.length() <= 0) {
                    AddItemSaleActivity.this.edit_autocomplete_location.setText("");
                }
            }
        });
        // The prompt added here is replaced when spinnerForDeliveryOption clears and refills the
        // adapter just below.
        this.deliveryOptionArrayAdapter = new ArrayAdapter<>(this.myContext, android.R.layout.simple_spinner_dropdown_item);
        this.deliveryOptionArrayAdapter.add(getResources().getString(R.string.id_delivery_availability));
        this.spinner_delivery_options.setSelection(0);
        deliveryOptionList = xRefTable.getDeliveryOptionList(this.myContext);
        spinnerForDeliveryOption();
        // Position 0 is the prompt and clears the choice without touching the charge rows.
        // Otherwise both rows are hidden first and shown again for the picked option, so switching
        // from the combined option to COUNTRY_WIDE hides the international row.
        this.spinner_delivery_options.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                ((TextView) AddItemSaleActivity.this.spinner_delivery_options.getSelectedView().findViewById(android.R.id.text1)).setTextColor(-16777216);
                OptionType deliveryOption;
                if (position == 0) {
                    AddItemSaleActivity.this.selectedDeliveryOption = null;
                    return;
                }
                // Position 3, for example, picks deliveryOptionList entry 2.
                deliveryOption = AddItemSaleActivity.deliveryOptionList.get(position - 1);
                AddItemSaleActivity.this.selectedDeliveryOption = deliveryOption;
                AddItemSaleActivity.this.layout_country_wide_charges.setVisibility(View.GONE);
                AddItemSaleActivity.this.layout_world_wide_charges.setVisibility(View.GONE);
                if (AddItemSaleActivity.this.selectedDeliveryOption.csOptionID.equalsIgnoreCase(AppConstants.COUNTRY_WIDE)) {
                    AddItemSaleActivity.this.layout_country_wide_charges.setVisibility(View.VISIBLE);
                } else if (AddItemSaleActivity.this.selectedDeliveryOption.csOptionID.equalsIgnoreCase(AppConstants.INTERNATIONAL)) {
                    AddItemSaleActivity.this.layout_world_wide_charges.setVisibility(View.VISIBLE);
                } else if (AddItemSaleActivity.this.selectedDeliveryOption.csOptionID.equalsIgnoreCase(AppConstants.COUNTRY_WIDE_INTERNATIONAL)) {
                    AddItemSaleActivity.this.layout_country_wide_charges.setVisibility(View.VISIBLE);
                    AddItemSaleActivity.this.layout_world_wide_charges.setVisibility(View.VISIBLE);
                }
                CommonMethods.hideSoftKeyboard(AddItemSaleActivity.this.myContext);
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
                CommonMethods.hideSoftKeyboard(AddItemSaleActivity.this.myContext);
            }
        });
        // This adapter is attached to the spinner only in spinnerForCurrencyList, which runs when
        // the PayPal box is checked.
        this.currencyArrayAdapter = new ArrayAdapter<>(this.myContext, android.R.layout.simple_spinner_dropdown_item);
        this.currencyArrayAdapter.add(getResources().getString(R.string.id_paypal_payment_currency));
        this.spinner_paypal_currency.setSelection(0);
        // Position 0 clears the currency; other positions index countryArrayList with p - 1, which
        // lines up because spinnerForCurrencyList sorts the list before building the adapter from
        // it.
        this.spinner_paypal_currency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                ((TextView) AddItemSaleActivity.this.spinner_paypal_currency.getSelectedView().findViewById(android.R.id.text1)).setTextColor(-16777216);
                Country selectedCountry;
                if (position == 0) {
                    AddItemSaleActivity.this.selectedCurrencyCountry = null;
                    return;
                }
                selectedCountry = AddItemSaleActivity.countryArrayList.get(position - 1);
                AddItemSaleActivity.this.selectedCurrencyCountry = selectedCountry;
                CommonMethods.hideSoftKeyboard(AddItemSaleActivity.this.myContext);
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
                CommonMethods.hideSoftKeyboard(AddItemSaleActivity.this.myContext);
            }
        });
        // Created with a listener whose callback does nothing; the lists used on this screen come
        // from xRefTable's static methods.
        this.xRefTableObject = new xRefTable(this.myContext);
        this.xRefTableObject.setListener(new xRefTable.xRefTableListener() {
            @Override
            public void onGetXRefData(JSONObject xRefJSONObject) {

            }
        });
        // The prompt added here is cleared by spinnerForVisibility, which keeps a placeholder in
        // profileVisibilityList instead.
        this.visibilityAdapter = new ArrayAdapter<>(this.myContext, android.R.layout.simple_spinner_dropdown_item);
        this.visibilityAdapter.add(getResources().getString(R.string.id_visible_within_country));
        this.spinner_visibility.setSelection(0);
        this.profileVisibilityList = xRefTable.getProfileVisibilityList(this.myContext);
        spinnerForVisibility();
        // The spinner position indexes profileVisibilityList directly. Work is done only when the
        // picked option differs from selectedProfileVisibility, which is updated before the
        // registration check, so an unregistered user sees the register dialog while the new
        // option stays selected.
        this.spinner_visibility.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                ((TextView) AddItemSaleActivity.this.spinner_visibility.getSelectedView().findViewById(android.R.id.text1)).setTextColor(-16777216);
                // Except right after loading a saved post, every visibility callback discards the
                // chosen group and contact.
                if (!AddItemSaleActivity.this.isNewlyLoaded) {
                    AddItemSaleActivity.this.selectedGroupInfo = null;
                    AddItemSaleActivity.this.selectedContact = null;
                }
                AddItemSaleActivity.this.isNewlyLoaded = false;
                String csOptionID = AddItemSaleActivity.this.profileVisibilityList.get(position).csOptionID;
                if (!AddItemSaleActivity.this.selectedProfileVisibility.csOptionID.equalsIgnoreCase(AddItemSaleActivity.this.profileVisibilityList.get(position).csOptionID)) {
                    AddItemSaleActivity.this.selectedProfileVisibility = AddItemSaleActivity.this.profileVisibilityList.get(position);
                    // A blank public or private key on the shared appContact shows the register
                    // dialog instead of loading groups or contacts.
                    if ((AppConstants.appContact.csPublicKey.length() <= 0) || (AppConstants.appContact.csPrivateKey.length() <= 0)) {
                        CommonMethods.showRegisterDialog(AddItemSaleActivity.this.myContext);
                        return;
                    }
                    // The trailing else belongs to this outer if: country or world-wide visibility
                    // clears the group and contact and hides the second spinner, and any id other
                    // than group or contact also hides it.
                    if ((!csOptionID.equalsIgnoreCase(AppConstants.VISIBILITY_COUNTRY)) && (!csOptionID.equalsIgnoreCase(AppConstants.VISIBILITY_WORLD_WIDE)))
                        if (csOptionID.equalsIgnoreCase(AppConstants.VISIBILITY_GROUP_ID)) {
                            AddItemSaleActivity.this.text_visibility_detail.setText(AddItemSaleActivity.this.getResources().getString(R.string.id_visible_to_group_text));
                            // Groups are fetched only when none are cached, and onGetMyGroups then
                            // builds the spinner; otherwise it is rebuilt from the cache at once.
                            if (AddItemSaleActivity.this.groupInfoList.size() <= 0)
                                AddItemSaleActivity.this.myGroups.getContactGroupList();
                            else
                                AddItemSaleActivity.this.spinnerForGroup();
                            AddItemSaleActivity.this.isGroupSelected = true;
                            AddItemSaleActivity.this.spinner_visibility_group.setVisibility(View.VISIBLE);
                        } else if (csOptionID.equalsIgnoreCase(AppConstants.VISIBILITY_CONTACT_ID)) {
                            AddItemSaleActivity.this.text_visibility_detail.setText(AddItemSaleActivity.this.getResources().getString(R.string.id_visible_to_contact_text));
                            if (AddItemSaleActivity.this.contactList.size() <= 0)
                                AddItemSaleActivity.this.myContacts.getContactsList();
                            else
                                AddItemSaleActivity.this.spinnerForContact();
                            AddItemSaleActivity.this.isGroupSelected = false;
                            AddItemSaleActivity.this.spinner_visibility_group.setVisibility(View.VISIBLE);
                        } else {
                            AddItemSaleActivity.this.spinner_visibility_group.setVisibility(View.GONE);
                        }
                    else {
                        AddItemSaleActivity.this.selectedGroupInfo = null;
                        AddItemSaleActivity.this.selectedContact = null;
                        AddItemSaleActivity.this.text_visibility_detail.setText(AddItemSaleActivity.this.getResources().getString(R.string.id_visible_worldwide_text));
                        AddItemSaleActivity.this.spinner_visibility_group.setVisibility(View.GONE);
                    }
                }
                CommonMethods.hideSoftKeyboard(AddItemSaleActivity.this.myContext);
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
                CommonMethods.hideSoftKeyboard(AddItemSaleActivity.this.myContext);
            }
        });
        // Starts the account request; onGetMyData continues with the country list, the saved post
        // or the default location.
        this.myInfo.getMyInfo();
        // One adapter serves both the group and the contact list; spinnerForGroup and
        // spinnerForContact each clear it and add their own prompt.
        this.groupOrContactAdapter = new ArrayAdapter<>(this.myContext, android.R.layout.simple_spinner_dropdown_item);
        // Position 0 is the prompt and keeps the previous choice. Other positions index the list
        // named by isGroupSelected with p - 1, so position 1 picks the first group or contact.
        this.spinner_visibility_group.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                ((TextView) AddItemSaleActivity.this.spinner_visibility_group.getSelectedView().findViewById(android.R.id.text1)).setTextColor(-16777216);
                if (position == 0) {
                    return;
                }
                if (AddItemSaleActivity.this.isGroupSelected) {
                    AddItemSaleActivity.this.selectedGroupInfo = AddItemSaleActivity.this.groupInfoList.get(position - 1);
                } else {
                    AddItemSaleActivity.this.selectedContact = AddItemSaleActivity.this.contactList.get(position - 1);
                }
                CommonMethods.hideSoftKeyboard(AddItemSaleActivity.this.myContext);
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
                CommonMethods.hideSoftKeyboard(AddItemSaleActivity.this.myContext);
            }
        });
    }

    /**
     * Attaches the bottom bar to this screen with the Add button selected and this screen's event
     * name. When an item name came in, setRequiredSave(true) is passed to it.
     */
    public void navigationBarInit() {
        this.navigation = findViewById(R.id.navigation);
        this.bottomNavigationBar = BottomNavigationBar.get(getApplication());
        this.bottomNavigationBar.navigationBarInit(this.myContext, this.navigation);
        this.bottomNavigationBar.setEventName("ADD_SALE_ITEM");
        this.bottomNavigationBar.selectButton(BottomNavigationBar.BottomBarOptions.eAdd);
        if (this.csSaleItemName != null && this.csSaleItemName.length() > 0) {
            this.bottomNavigationBar.setRequiredSave(true);
        }
    }

    /**
     * The keyboard is hidden before any action.
     */
    public void onClick(View v) {
        CommonMethods.hideSoftKeyboard(this.myContext);
        switch (v.getId()) {
            case R.id.btn_save_item:
            // The save button and the tick both run the same save path.
            case R.id.btn_tick:
                addSalePost();
                break;
            // Needs both keys. csActivate is flipped before activatePost starts its thread because
            // that thread sends the flipped value; the response handler flips it back when the
            // server rejects the change.
            case R.id.img_activate:
                if (AppConstants.appContact.csPublicKey.length() <= 0 || AppConstants.appContact.csPrivateKey.length() <= 0) {
                    CommonMethods.showRegisterDialog(this.myContext);
                } else {
                    this.csActivate = this.csActivate.equalsIgnoreCase(AppConstants.LISTING_ACTIVATE) ? AppConstants.LISTING_DEACTIVATE : AppConstants.LISTING_ACTIVATE;
                    if (this.csActivate.equalsIgnoreCase(AppConstants.LISTING_DEACTIVATE)) {
                        CommonMethods.addActionPerformedEventOnFlurry("ADD_SALE_ITEM", "Post_Deactivated");
                    } else {
                        CommonMethods.addActionPerformedEventOnFlurry("ADD_SALE_ITEM", "Post_Activated");
                    }
                    activatePost();
                    updateActivateIcon();
                }
                break;
            // Deletion needs a network and an existing item id; for a new listing the tap does
            // nothing.
            case R.id.img_delete:
                if (!CommonMethods.isNetworkAvailable(this.myContext)) {
                    CommonMethods.showMessageBox("", getResources().getString(R.string.id_network_error), this.myContext);
                    return;
                } else if (this.csSaleItemID.length() > 0) {
                    CommonMethods.addActionPerformedEventOnFlurry("ADD_SALE_ITEM", "Item_Deleted");
                    removeSaleItemPostMessage();
                    break;
                }
                break;
            // Refreshing needs both keys and a network.
            case R.id.img_refresh:
                if (AppConstants.appContact.csPublicKey.length() <= 0 || AppConstants.appContact.csPrivateKey.length() <= 0) {
                    CommonMethods.showRegisterDialog(this.myContext);
                } else if (!CommonMethods.isNetworkAvailable(this.myContext)) {
                    CommonMethods.showMessageBox("", getResources().getString(R.string.id_network_error), this.myContext);
                } else {
                    CommonMethods.addActionPerformedEventOnFlurry("ADD_SALE_ITEM", "Refresh_Used");
                    refreshSaleItemPost();
                }
                break;
            // Retrying restarts the upload queue from its head, which still holds the image whose
            // upload did not succeed.
            case R.id.text_retry_upload:
                startUploading(false);
                this.text_retry_upload.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Replaces the cached groups and rebuilds the second spinner, which reselects
     * selectedGroupInfo if set.
     */
    public void onGetMyGroups(ArrayList<GroupInfo> _groupInfoList) {
        this.groupInfoList = _groupInfoList;
        if (this.groupInfoList.size() > 0) {
            spinnerForGroup();
        } else {
            Toast.makeText(this.myContext, getResources().getString(R.string.id_no_groups_found), Toast.LENGTH_LONG).show();
        }
    }

    public void onGetMyGroupsFailed(String csError, String csMessage) {
        CommonMethods.showMessageBox("", getString(R.string.id_error_code) + " " + csError + "\n" + getResources().getString(R.string.id_error_reason) + " " + csMessage, this.myContext);
    }

    /**
     * Replaces the cached contacts and rebuilds the second spinner with selectedContact reselected
     * if set.
     */
    public void onGetContacts(ArrayList<AppContact> contactList) {
        this.contactList = contactList;
        if (this.contactList.size() > 0) {
            spinnerForContact();
        } else {
            Toast.makeText(this.myContext, getResources().getString(R.string.id_no_groups_found), Toast.LENGTH_LONG).show();
        }
    }

    public void onGetContactsFailed(String csError, String csMessage) {
        CommonMethods.showMessageBox("", csMessage, this.myContext);
    }

    /**
     * The address text is "city, country" from the response, while the coordinates are read from
     * AppConstants.latitude and AppConstants.longitude. For example city Lyon and country France
     * give "Lyon, France"; the street field is cleared because no street is taken from the
     * response.
     */
    public void onGetGeoLocation(JSONObject response) {
        try {
            if (response.has("location")) {
                JSONObject dataJSONObject = response.getJSONObject("location");
                String csCountryName = dataJSONObject.getString("countryname");
                String csCityName = dataJSONObject.getString("city");
                dataJSONObject.getString("formatted_address");
                String csAddress = csCityName + ", " + csCountryName;
                this.csLatitude = String.valueOf(AppConstants.latitude);
                this.csLongitude = String.valueOf(AppConstants.longitude);
                // Set before the location text is written so the watcher keeps these coordinates.
                this.isAddressUpdated = true;
                this.edit_autocomplete_location.setText(csAddress);
                this.edit_street_address.setText("");
            } else if (response.has("Error")) {
                response.getString("code");
                CommonMethods.showMessageBox("", response.getString("Error"), this.myContext);
            }
        } catch (JSONException e) {
            String message = e.getMessage();
            CommonMethods.showMessageBox("", message, this.myContext);
        }
    }

    /**
     * The account address is used only if its street part is non-empty, and only as far as
     * onGetMyData has stored it; if the account data has not arrived yet, nothing is filled.
     */
    public void onGetGeoLocationFailed(String message) {
        if (message.length() > 0) {
            CommonMethods.showMessageBox("", message, this.myContext);
        }
        if (this.csAccStreetAddress.length() > 0) {
            this.isAddressUpdated = true;
            this.csLatitude = this.csAccLatitude;
            this.csLongitude = this.csAccLongitude;
            this.edit_autocomplete_location.setText(this.csAccAddress);
            this.edit_street_address.setText(this.csAccStreetAddress);
        }
    }

    /**
     * Reads only csActivate. An active listing offers the deactivate action with a green refresh
     * icon; anything else offers activation with a gray refresh icon.
     */
    public void updateActivateIcon() {
        if (this.csActivate.equalsIgnoreCase(AppConstants.LISTING_ACTIVATE)) {
            this.img_activate.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.deactivate_gray, this.myContext));
            this.text_activate.setText(getResources().getString(R.string.id_deactivate_post));
            this.img_refresh.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.refresh_green, this.myContext));
            return;
        }
        this.img_activate.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.activate_gray, this.myContext));
        this.img_refresh.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.refresh_gray, this.myContext));
        this.text_activate.setText(getResources().getString(R.string.id_activate_post));
    }

    /**
     * Passes the whole slot list, blanks included, with the tapped index and the current name.
     * While an upload batch is running the viewer opens view-only, and its result comes back to
     * onActivityResult under FULLSCREEN_INTENT.
     */
    public void showFullScreenImage(int position) {
        Intent intent = new Intent(this.myContext, FullScreenImage.class);
        intent.putExtra("imageIndex", position);
        intent.putExtra("mediaInfoList", this.mediaInfoList);
        intent.putExtra("Title", this.edit_item_name.getText().toString());
        if (!(this.uploadProgressDialog == null || !this.uploadProgressDialog.isShowing() || this.uploadProgressDialog.getProgress() == this.uploadProgressDialog.getMax())) {
            intent.putExtra("isViewOnly", true);
        }
        startActivityForResult(intent, this.FULLSCREEN_INTENT);
    }

    /**
     * The first item goes to the multi-select gallery after the storage permission; the second
     * needs the camera permission, then storage, then opens the camera.
     */
    public void AddImage() {
        CharSequence[] items = new CharSequence[]{getResources().getString(R.string.id_choose_a_photo), getResources().getString(R.string.id_choose_from_camera)};
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this.myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    AddItemSaleActivity.this.isPhoto = false;
                    AddItemSaleActivity.this.TakeStoragePermission();
                } else {
                    AddItemSaleActivity.this.isPhoto = true;
                    AddItemSaleActivity.this.TakePhotoPermission();
                }
                dialog.dismiss();
            }
        }).setPositiveButton(getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).show();
    }

    /**
     * Request code 100 is answered in onRequestPermissionsResult, which goes on to the storage
     * check.
     */
    public void TakePhotoPermission() {
        if (ContextCompat.checkSelfPermission(this.myContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this.myContext, new String[]{Manifest.permission.CAMERA}, 100);
        } else {
            TakeStoragePermission();
        }
    }

    /**
     * Request code 200 is answered in onRequestPermissionsResult; once granted, isPhoto picks the
     * camera or the gallery.
     */
    public void TakeStoragePermission() {
        if (ContextCompat.checkSelfPermission(this.myContext, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this.myContext, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 200);
        } else if (this.isPhoto) {
            TakePhoto();
        } else {
            TakePhotoFromMultiSelectGallery();
        }
    }

    /**
     * Either denial leads to showPermissionPopup; a grant continues the chain just as the check
     * methods would.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 100:
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    showPermissionPopup();
                    return;
                } else {
                    TakeStoragePermission();
                    return;
                }
            case 200:
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    showPermissionPopup();
                    return;
                } else if (this.isPhoto) {
                    TakePhoto();
                    return;
                } else {
                    TakePhotoFromMultiSelectGallery();
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Lists only permissions that are denied and for which no rationale should be shown;
     * permissions that can still be asked for produce no dialog.
     */
    public void showPermissionPopup() {
        String csPermission = "";
        // The camera is considered only on the camera path.
        if (this.isPhoto && ContextCompat.checkSelfPermission(this.myContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(this.myContext, Manifest.permission.CAMERA)) {
            csPermission = getResources().getString(R.string.id_camera) + ", ";
        }
        if (ContextCompat.checkSelfPermission(this.myContext, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(this.myContext, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            csPermission = csPermission + getResources().getString(R.string.id_storage) + ", ";
        }
        if (csPermission.length() > 0) {
            // Drops the trailing ", " left after the last label; with both denied the text is the
            // camera label, a comma and the storage label.
            csPermission = csPermission.substring(0, csPermission.length() - 2);
            String csMessage = String.format(getResources().getString(R.string.id_permission_denied_msg), new Object[]{csPermission});
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this.myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            alertDialogBuilder.setMessage(csMessage);
            alertDialogBuilder.setPositiveButton(getResources().getString(R.string.id_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            alertDialogBuilder.show();
        }
    }

    /**
     * Single-image pick; its result is uploaded directly by onActivityResult under GALLERY_INTENT.
     */
    public void TakePhotoFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, this.GALLERY_INTENT);
    }

    public void TakePhotoFromMultiSelectGallery() {
        // Allows the slots from the first free one onward. With four filled slots getEmptyIndex is
        // 4, so up to 5 more may be picked; a full grid gives 0.
        int nUpperBound = this.MAX_IMAGES - getEmptyIndex();
        Intent intent = new Intent(this, CustomPhotoGalleryActivity.class);
        intent.putExtra("MAX_RANGE", nUpperBound);
        startActivityForResult(intent, this.MULTI_SELECT_GALLERY_INTENT);
    }

    public void TakePhoto() {
        try {
            File photo = CommonMethods.getPathForCameraImage(this);
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Without a file the camera is not launched, and any exception is only logged.
            if (photo != null) {
                this.csTempCameraImagePath = photo.getAbsolutePath();
                // Before Lollipop a plain file URI is passed; later versions get a FileProvider
                // URI for the same file under the app's provider authority.
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, CommonMethods.isBuildBelowLollipop() ? Uri.fromFile(new File(this.csTempCameraImagePath)) : FileProvider.getUriForFile(this.myContext, "com.ixsavel.workapp.provider", photo));
                startActivityForResult(cameraIntent, this.PHOTO_INTENT);
            }
        } catch (Exception e) {
            Logger.errorLog("R.id.rlHomeCamera :" + e.getMessage());
        }
    }

    /**
     * Each branch matches one request code. Gallery, camera and crop results feed UploadImageList
     * and startUploading, while the full-screen result replaces the grid and may re-upload an
     * edited cover.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(AppConstants.TAG, "Result Code = " + resultCode);
        Log.e(AppConstants.TAG, "requestCode = " + requestCode);
        // The single pick is resolved to a file path and uploaded through uploadImageOrFile,
        // outside the UploadImageList queue and its progress dialog.
        if (requestCode == this.GALLERY_INTENT) {
            if (resultCode == Activity.RESULT_OK) {
                Uri selectedImageUri = data.getData();
                data.getExtras();
                final String path = CommonMethods.getRealPathFromURI(selectedImageUri, this.myContext);
                if (path != null && path.length() > 0) {
                    this.uploadFile.uploadImageOrFile(new File(path), AppConstants.SALE, "image/jpg", "", true);
                }
            }
        } else if (requestCode == this.MULTI_SELECT_GALLERY_INTENT) {
            if (resultCode == Activity.RESULT_OK) {
                // The picked paths replace the queue, each wrapped as a MediaInfo with an empty
                // cover; any failure is shown as a toast.
                try {
                    ArrayList<String> files = data.getExtras().getStringArrayList("selectedImages");
                    this.UploadImageList.clear();
                    for (String datapath : files) {
                        MediaInfo mediaInfo = new MediaInfo(datapath, "");
                        this.UploadImageList.add(mediaInfo);
                    }
                    startUploading(false);
                } catch (Exception exception) {
                    Toast.makeText(this.myContext, "Error : " + exception.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        } else if (requestCode == this.PHOTO_INTENT) {
            if (resultCode == Activity.RESULT_OK) {
                // The camera file is copied into the app's cache directory under the same name and
                // the original deleted, and only the copy is queued.
                File tempFileLargeName = new File(this.csTempCameraImagePath);
                final String csLocalImagePath = this.myContext.getCacheDir().getAbsolutePath() + "/" + tempFileLargeName.getName();
                CommonMethods.copyFile(this.myContext, this.csTempCameraImagePath, csLocalImagePath);
                tempFileLargeName.delete();
                File file = new File(csLocalImagePath);
                if (file.exists()) {
                    ArrayList<String> alBulkImageInfo = new ArrayList<>();
                    alBulkImageInfo.add(csLocalImagePath);
                    this.UploadImageList.clear();
                    for (String path2 : alBulkImageInfo) {
                        MediaInfo mediaInfo = new MediaInfo(path2, "");
                        this.UploadImageList.add(mediaInfo);
                    }
                    startUploading(false);
                }
            }
        } else if (requestCode == this.FULLSCREEN_INTENT) {
            // The result code is not checked here; the returned list replaces the grid, padded or
            // cut to MAX_IMAGES.
            final ArrayList<MediaInfo> _mediaInfoList = (ArrayList) data.getSerializableExtra("mediaInfoList");
            updateImageList(_mediaInfoList);
            boolean isEdited = data.getBooleanExtra("isEdited", false);
            int nMediaIndex = data.getIntExtra("nMediaIndex", -1);
            // An edited image is re-sent alone through the cover-only upload, chosen by the index
            // the viewer returns.
            if (isEdited && nMediaIndex >= 0) {
                this.UploadImageList = new ArrayList<>();
                this.UploadImageList.add(_mediaInfoList.get(nMediaIndex));
                startUploading(true);
            }
        } else if (requestCode == this.CONFIRM_INTENT) {
            // Whatever the confirm screen returns, this screen closes and reports RESULT_OK to its
            // caller.
            setResult(Activity.RESULT_OK);
            finish();
        } else if (requestCode == this.CROP_INTENT && resultCode == Activity.RESULT_OK) {
            // The returned list becomes the new queue and is uploaded from its head.
            data.getExtras();
            this.UploadImageList = (ArrayList) data.getSerializableExtra("mediaInfoList");
            startUploading(false);
        }
    }

    /**
     * Starts only the head of UploadImageList; onImageUploadDone sends the rest one by one. An
     * empty or null queue does nothing.
     */
    public void startUploading(boolean isCoverOnly) {
        if (this.UploadImageList != null && this.UploadImageList.size() > 0) {
            String csMediaPath = this.UploadImageList.get(0).csMediaFull;
            String csTitleName = CommonMethods.getFileNameFromPath(this.UploadImageList.get(0).csMediaFull);
            File imageCoverFile = null;
            // A cover file is attached only when csImageCover is a non-empty path.
            if (!(this.UploadImageList.get(0).csImageCover == null || this.UploadImageList.get(0).csImageCover.length() <= 0)) {
                imageCoverFile = new File(this.UploadImageList.get(0).csImageCover);
            }
            // UploadFile's own dialog is turned off because this method shows a determinate one
            // counted in images.
            this.uploadFile.setShowProgressDialog(false);
            // Cover-only uploads also pass csTitleName, derived by
            // CommonMethods.getFileNameFromPath from the image path.
            if (isCoverOnly) {
                this.uploadFile.uploadImageCoverOnly(new File(csMediaPath), csTitleName, imageCoverFile, AppConstants.SALE, "image/jpg", this.UploadImageList.get(0).nRotateAngle);
            } else {
                this.uploadFile.uploadImageOnServer(new File(csMediaPath), imageCoverFile, AppConstants.SALE, "image/jpg", this.UploadImageList.get(0).nRotateAngle);
            }
            this.uploadProgressDialog = new ProgressDialog(this.myContext);
            this.uploadProgressDialog.setMessage(getResources().getString(R.string.id_uploading_photo_please_wait));
            this.uploadProgressDialog.setIndeterminate(false);
            this.uploadProgressDialog.setCancelable(false);
            this.uploadProgressDialog.setProgressStyle(1);
            this.uploadProgressDialog.show();
            this.uploadProgressDialog.setProgress(0);
            // The maximum is the queue length when the batch starts.
            this.uploadProgressDialog.setMax(this.UploadImageList.size());
        }
    }

    /**
     * Asks for an image title, then uploads the file whichever button is pressed; OK keeps the
     * typed title in csImageTitle and Cancel clears it.
     */
    public void openTitleDialog(final String csImagePath) {
        try {
            final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(this.myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            final EditText input = new EditText(this);
            input.setSingleLine(true);
            alert.setView(input);
            alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    String value = input.getText().toString();
                    AddItemSaleActivity.this.csImageTitle = value;
                    AddItemSaleActivity.this.uploadFile.uploadImageOrFile(new File(csImagePath), AppConstants.SALE, "image/jpg", "", true);
                    dialog.cancel();
                }
            });
            alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    AddItemSaleActivity.this.csImageTitle = "";
                    AddItemSaleActivity.this.uploadFile.uploadImageOrFile(new File(csImagePath), AppConstants.SALE, "image/jpg", "", true);
                    imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                    dialog.cancel();
                }
            });
            alert.show();
        } catch (Exception e) {
            CommonMethods.showMessageBox("", e.getMessage(), this.myContext);
        }
    }

    /**
     * Handles one finished upload of the batch; nothing happens unless largeImageURL is a valid
     * URL.
     */
    public void onImageUploadDone(JSONObject pJsonRoot) {
        try {
            String csLageImageURL = pJsonRoot.getString("largeImageURL");
            String csMediumImageURL = pJsonRoot.getString("mediumImageURL");
            String csSmallImageURL = pJsonRoot.getString("smallImageURL");
            String csImageCover = pJsonRoot.getString("coverImageURL");
            // The new MediaInfo holds the four returned URLs with order -1; addImageInfo sets its
            // index from the free slot it fills.
            if (URLUtil.isValidUrl(csLageImageURL)) {
                MediaInfo mediaInfo = new MediaInfo(-1, csImageCover, csSmallImageURL, csMediumImageURL, csLageImageURL);
                // An already uploaded image only had its cover replaced
                if (CommonMethods.isValidURL(this.UploadImageList.get(0).csMediaFull)) {
                    this.csImageTitle = "";
                    CommonMethods.resetPicassoCache(this.myContext, csImageCover);
                    updateImageInfo(csImageCover);
                } else {
                    addImageInfo(mediaInfo);
                }
                // The finished image is removed and, if any remain, the next head is sent with its
                // cover and rotation.
                if (this.UploadImageList != null && this.UploadImageList.size() > 0) {
                    this.UploadImageList.remove(0);
                    if (this.UploadImageList.size() > 0) {
                        String cslocalImagePath = this.UploadImageList.get(0).csMediaFull;
                        File imageCoverFile = null;
                        if (!(this.UploadImageList.get(0).csImageCover == null || this.UploadImageList.get(0).csImageCover.length() <= 0)) {
                            imageCoverFile = new File(this.UploadImageList.get(0).csImageCover);
                        }
                        this.uploadFile.uploadImageOnServer(new File(cslocalImagePath), imageCoverFile, AppConstants.SALE, "image/jpg", this.UploadImageList.get(0).nRotateAngle);
                    }
                }
                if (this.uploadProgressDialog != null && this.uploadProgressDialog.isShowing()) {
                    // Progress counts finished images. With a batch of 3 and 1 left the bar shows
                    // 2; at 0 left it reaches 3, and the dialog closes and is set to null.
                    this.uploadProgressDialog.setProgress(this.uploadProgressDialog.getMax() - this.UploadImageList.size());
                    if (!(this.uploadProgressDialog == null || !this.uploadProgressDialog.isShowing() || this.uploadProgressDialog.getProgress() != this.uploadProgressDialog.getMax())) {
                        this.uploadProgressDialog.dismiss();
                        this.uploadProgressDialog = null;
                    }
                }
            }
        } catch (JSONException e) {
            CommonMethods.showMessageBox("", e.getMessage(), this.myContext);
            this.csImageTitle = "";
        }
    }

    /**
     * Does nothing on this screen.
     */
    public void onFileUploadDone(JSONObject pJsonRoot) {
    }

    /**
     * Shows the retry link and closes the batch dialog; the image at the head of UploadImageList
     * stays there for the retry.
     */
    public void onFileUploadFailed() {
        this.text_retry_upload.setVisibility(View.VISIBLE);
        this.uploadProgressDialog.dismiss();
        this.uploadProgressDialog = null;
        this.csImageTitle = "";
    }

    /**
     * Closes the shared dialog only when asked to and when it is showing.
     */
    public void onFail(boolean doDismissProgress) {
        if (doDismissProgress && this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }

    /**
     * The account fields are read in order, and a missing key throws and skips the later ones,
     * leaving them at their previous values; the rest of the method still runs.
     */
    public void onGetMyData(JSONObject response) {
        String csCountryID = "";
        try {
            if (response.has("CountryId")) {
                csCountryID = response.getString("CountryId");
            }
            response.getString("UserPhoneNo");
            this.csAccStreetAddress = response.getString("UserStreetAddress");
            this.csAccAddress = response.getString("UserAddress");
            this.csAccLatitude = response.getString("Userlatitude");
            this.csAccLongitude = response.getString("Userlongitude");
            if (this.csAccStreetAddress == null) {
                this.csAccStreetAddress = "";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The country list is reloaded here, then the account country is looked up in it.
        countryArrayList = xRefTable.getCountryList(this.myContext, true);
        updateSelectedCountry(csCountryID);
        // An existing listing is loaded next and keeps the loading dialog open; a new listing
        // closes it.
        if (this.csSaleItemID != null && this.csSaleItemID.length() > 0) {
            getSaleItemPostData();
        } else {
            if (this.progressDialog != null && this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
            // Fall back to the account address when no location is known yet
            if (this.csLatitude.length() <= 0) {
                this.isAddressUpdated = true;
                this.csLatitude = this.csAccLatitude;
                this.csLongitude = this.csAccLongitude;
                this.edit_autocomplete_location.setText(this.csAccAddress);
                this.edit_street_address.setText(this.csAccStreetAddress);
            }
        }
    }

    /**
     * Fetches the saved post on a worker thread; getSaleItemPostHandler fills the form on the main
     * thread.
     */
    public void getSaleItemPostData() {
        // Reuses the loading dialog from onCreate when it is still showing, so only one dialog is
        // open.
        if (this.progressDialog == null || !this.progressDialog.isShowing()) {
            this.progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.id_loading), true);
            this.progressDialog.setCancelable(false);
            this.progressDialog.setCanceledOnTouchOutside(false);
        }
        new Thread(new Runnable() {
            public void run() {
                HttpAppRequest req = new HttpAppRequest(AddItemSaleActivity.this.myContext);
                try {
                    JSONObject postDataJSONObject = new JSONObject();
                    JSONObject data = new JSONObject();
                    new JSONObject();
                    data.put("id", AddItemSaleActivity.this.csSaleItemID);
                    postDataJSONObject.put("data", data);
                    postDataJSONObject.put("lang", CommonMethods.getLangCode());
                    // The body is a data object with the item id plus the language code, sent with
                    // putJSONData to the vis path of the base URL.
                    AppResponse response = req.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/vis", postDataJSONObject.toString(), true);
                    if (response.getStatusCode() == 200) {
                        BufferedReader inReader = new BufferedReader(new InputStreamReader(response.getContent()));
                        // The reply is read line by line and rejoined with the platform line
                        // separator before parsing.
                        StringBuffer sb = new StringBuffer("");
                        String lineSeperator = System.getProperty("line.separator");
                        while (true) {
                            String line = inReader.readLine();
                            if (line == null) {
                                break;
                            }
                            sb.append(line + lineSeperator);
                        }
                        inReader.close();
                        String result = sb.toString();
                        Log.e(AppConstants.TAG, result);
                        JSONObject mainJsonObject = new JSONObject(result);
                        AddItemSaleActivity.this.getSaleItemPostHandler.obtainMessage(1, mainJsonObject).sendToTarget();
                        return;
                    }
                    // A non-200 status sends what -1, which the handler answers only by dismissing
                    // the dialog.
                    AddItemSaleActivity.this.getSaleItemPostHandler.sendEmptyMessage(-1);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    AddItemSaleActivity.this.getSaleItemPostHandler.obtainMessage(0, AddItemSaleActivity.this.getResources().getString(R.string.id_network_response_failure)).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Shown when the chosen currency differs from the account country's. Yes continues the save as
     * addSalePost would, including blanking a location without a place id; No leaves the form as
     * it is.
     */
    public void UpdateCurrencyMessage() {
        try {
            AlertDialog.Builder adb = new AlertDialog.Builder(new ContextThemeWrapper(this.myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            adb.setMessage(getResources().getString(R.string.id_currency_changed));
            adb.setPositiveButton(getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (AddItemSaleActivity.this.csPlaceID.length() <= 0) {
                        AddItemSaleActivity.this.edit_autocomplete_location.setText("");
                    }
                    AddItemSaleActivity.this.getItemForSaleInfoFromUIAndUpload();
                    dialog.cancel();
                }
            });
            adb.setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            adb.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks in order: network, an unfinished upload batch, a changed currency, and only then
     * saves. The location text is blanked when no place id is set, so the address check that
     * follows fails for unmatched text.
     */
    public void addSalePost() {
        if (!CommonMethods.isNetworkAvailable(this.myContext)) {
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_network_error), this.myContext);
        } else if (this.uploadProgressDialog != null && this.uploadProgressDialog.isShowing() && this.uploadProgressDialog.getProgress() != this.uploadProgressDialog.getMax()) {
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_image_uploading_in_process), this.myContext);
        } else if (this.preSelectedCurrencyCountry != null && this.selectedCurrencyCountry != null && !this.preSelectedCurrencyCountry.csCountryID.equalsIgnoreCase(this.selectedCurrencyCountry.csCountryID)) {
            UpdateCurrencyMessage();
        } else {
            if (this.csPlaceID.length() <= 0) {
                this.edit_autocomplete_location.setText("");
            }
            CommonMethods.addActionPerformedEventOnFlurry("ADD_SALE_ITEM", "Item_Saved");
            getItemForSaleInfoFromUIAndUpload();
        }
    }

    public void getItemForSaleInfoFromUIAndUpload() {
        // Unregistered users see the register dialog and nothing is read from the form.
        if (AppConstants.appContact.csPublicKey.length() <= 0 || AppConstants.appContact.csPrivateKey.length() <= 0) {
            CommonMethods.showRegisterDialog(this.myContext);
            return;
        }
        // The trimmed name is also kept in csSaleItemName for the confirm screen.
        this.csSaleItemName = this.edit_item_name.getText().toString().trim();
        String csDescription = this.edit_item_description.getText().toString().trim();
        String csDeliveryInstructions = this.edit_delivery_instructions.getText().toString().trim();
        String csPrice = this.edit_item_price.getText().toString().trim();
        String csPayPalEmail = this.edit_paypal_email.getText().toString().trim();
        String csPayPalEnabled = "0";
        if (this.chk_paypal_account.isChecked()) {
            csPayPalEnabled = "1";
        }
        String csIsFree = "0";
        if (this.chk_free_item.isChecked()) {
            csIsFree = "1";
        }
        String csStreetAddress = this.edit_street_address.getText().toString().trim();
        // The address is not trimmed, so text of spaces alone passes the empty check.
        String csAddress = this.edit_autocomplete_location.getText().toString();
        // Validation stops at the first failing rule and shows its message: name and description,
        // address, PayPal email and currency, delivery charges, then visibility.
        if (this.csSaleItemName.length() <= 0 && csDescription.length() <= 0) {
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_please_enter_name_and_description), this.myContext);
        } else if (this.csSaleItemName.length() <= 0) {
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_please_enter_name), this.myContext);
        } else if (csDescription.length() <= 0) {
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_please_enter_description), this.myContext);
        } else if (csAddress.length() <= 0) {
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_provide_valid_address), this.myContext);
        } else if (this.chk_paypal_account.isChecked() && csPayPalEmail.length() <= 0) {
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_paypal_email_missing), this.myContext);
        } else if (!this.chk_paypal_account.isChecked() || CommonMethods.isValidEmail(csPayPalEmail.toString())) {
            if (this.chk_paypal_account.isChecked() && this.selectedCurrencyCountry == null) {
                CommonMethods.showMessageBox("", getResources().getString(R.string.id_invalid_currency), this.myContext);
            } else if (this.selectedDeliveryOption != null && ((this.selectedDeliveryOption.csOptionID.equalsIgnoreCase(AppConstants.COUNTRY_WIDE) || this.selectedDeliveryOption.csOptionID.equalsIgnoreCase(AppConstants.COUNTRY_WIDE_INTERNATIONAL)) && this.edit_country_wide_charges.getText().toString().trim().length() <= 0)) {
                CommonMethods.showMessageBox("", getResources().getString(R.string.id_country_wide_charges_missing), this.myContext);
            } else if (this.selectedDeliveryOption == null || ((!this.selectedDeliveryOption.csOptionID.equalsIgnoreCase(AppConstants.INTERNATIONAL) && !this.selectedDeliveryOption.csOptionID.equalsIgnoreCase(AppConstants.COUNTRY_WIDE_INTERNATIONAL)) || this.edit_world_wide_charges.getText().toString().trim().length() > 0)) {
                // The "-1" placeholder means no visibility was chosen.
                if (this.selectedProfileVisibility.csOptionID.equalsIgnoreCase("-1")) {
                    CommonMethods.showMessageBox("", getResources().getString(R.string.id_select_visibility_option_msg), this.myContext);
                } else if (this.selectedProfileVisibility.csOptionID.equalsIgnoreCase(AppConstants.VISIBILITY_GROUP_ID) && this.selectedGroupInfo == null) {
                    CommonMethods.showMessageBox("", getResources().getString(R.string.id_visibility_group_missing), this.myContext);
                } else if (!this.selectedProfileVisibility.csOptionID.equalsIgnoreCase(AppConstants.VISIBILITY_CONTACT_ID) || this.selectedContact != null) {
                    // All checks passed; the request values are assembled from the form and the
                    // selections.
                    String csStatus = this.csActivate;
                    // The currency country id is sent even with PayPal off whenever a country is
                    // selected, and is empty otherwise.
                    String csCurrencyCountry = this.selectedCurrencyCountry != null ? this.selectedCurrencyCountry.csCountryID : "";
                    String csDeliveryOption = this.selectedDeliveryOption != null ? this.selectedDeliveryOption.csOptionID : "";
                    String csCountryWideCharges = "";
                    // Each charge is sent only for the options that use it; for INTERNATIONAL the
                    // country-wide amount goes out empty.
                    if (!(!csDeliveryOption.equalsIgnoreCase(AppConstants.COUNTRY_WIDE) && !csDeliveryOption.equalsIgnoreCase(AppConstants.COUNTRY_WIDE_INTERNATIONAL))) {
                        csCountryWideCharges = this.edit_country_wide_charges.getText().toString();
                    }
                    String csInternationalCharges = "";
                    if (!(!csDeliveryOption.equalsIgnoreCase(AppConstants.INTERNATIONAL) && !csDeliveryOption.equalsIgnoreCase(AppConstants.COUNTRY_WIDE_INTERNATIONAL))) {
                        csInternationalCharges = this.edit_world_wide_charges.getText().toString();
                    }
                    if (csIsFree.equalsIgnoreCase("1")) {
                        csPrice = "0";
                    }
                    SaleItem saleItem = new SaleItem(this.csSaleItemID, this.csSaleItemName, csDescription, csDeliveryInstructions, csIsFree, csPrice, csStreetAddress, csAddress, csDeliveryOption, csCountryWideCharges, csInternationalCharges, csPayPalEnabled, csPayPalEmail, csCurrencyCountry, csStatus, this.csProfileTitleLocal, this.csLatitude, this.csLongitude);
                    // Only the first slot's medium path is checked. Without an image the user may
                    // still save, and either path continues through the same status check.
                    if (this.mediaInfoList == null || this.mediaInfoList.size() <= 0 || this.mediaInfoList.get(0).csMediumPath.length() <= 0) {
                        NoPhotoAddedMessage(saleItem);
                    } else if (csStatus.equalsIgnoreCase(AppConstants.LISTING_DEACTIVATE) || csStatus.equalsIgnoreCase(AppConstants.LISTING_EXPIRE)) {
                        ActiveSalePostMessage(saleItem);
                    } else {
                        addUpdateItemForSalePost(saleItem);
                    }
                } else {
                    CommonMethods.showMessageBox("", getResources().getString(R.string.id_visibility_contact_missing), this.myContext);
                }
            } else {
                CommonMethods.showMessageBox("", getResources().getString(R.string.id_international_charges_missing), this.myContext);
            }
        } else {
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_paypal_email_address_not_valid), this.myContext);
        }
    }

    /**
     * Save continues with the same status check as the direct path; Add photo just closes the
     * dialog so the user can pick images.
     */
    public void NoPhotoAddedMessage(final SaleItem saleItem) {
        try {
            AlertDialog.Builder adb = new AlertDialog.Builder(new ContextThemeWrapper(this.myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            adb.setMessage(getResources().getString(R.string.id_listing_has_no_additional_image));
            adb.setPositiveButton(getResources().getString(R.string.id_save), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (saleItem.csStatus.equalsIgnoreCase(AppConstants.LISTING_DEACTIVATE) || saleItem.csStatus.equalsIgnoreCase(AppConstants.LISTING_EXPIRE)) {
                        AddItemSaleActivity.this.ActiveSalePostMessage(saleItem);
                    } else {
                        AddItemSaleActivity.this.addUpdateItemForSalePost(saleItem);
                    }
                    dialog.cancel();
                }
            });
            adb.setNegativeButton(getResources().getString(R.string.id_add_photo), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            adb.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Yes changes only the SaleItem's status to activate, leaving csActivate and the icons as they
     * are; No saves with the current status.
     */
    public void ActiveSalePostMessage(final SaleItem saleItem) {
        try {
            AlertDialog.Builder adb = new AlertDialog.Builder(new ContextThemeWrapper(this.myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            adb.setMessage(getResources().getString(R.string.id_would_you_like_to_activate_listing));
            adb.setPositiveButton(getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    saleItem.csStatus = AppConstants.LISTING_ACTIVATE;
                    AddItemSaleActivity.this.addUpdateItemForSalePost(saleItem);
                    dialog.cancel();
                }
            });
            adb.setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    AddItemSaleActivity.this.addUpdateItemForSalePost(saleItem);
                    dialog.cancel();
                }
            });
            adb.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the three required fields with the required background and switches each to the green
     * one once its trimmed text is non-empty.
     */
    public void updateRequiredFiled() {
        CommonMethods.setViewBackground(this.edit_item_name, R.drawable.edit_required_box, this.myContext);
        CommonMethods.setViewBackground(this.edit_item_description, R.drawable.edit_required_box, this.myContext);
        CommonMethods.setViewBackground(this.edit_autocomplete_location, R.drawable.edit_required_box, this.myContext);
        if (this.edit_item_name.getText().toString().trim().length() > 0) {
            CommonMethods.setViewBackground(this.edit_item_name, R.drawable.edit_green_box, this.myContext);
        }
        if (this.edit_item_description.getText().toString().trim().length() > 0) {
            CommonMethods.setViewBackground(this.edit_item_description, R.drawable.edit_green_box, this.myContext);
        }
        if (this.edit_autocomplete_location.getText().toString().trim().length() > 0) {
            CommonMethods.setViewBackground(this.edit_autocomplete_location, R.drawable.edit_green_box, this.myContext);
        }
    }

    /**
     * Sends the listing on a worker thread and reports through addUpdatePostHandler.
     */
    public void addUpdateItemForSalePost(final SaleItem saleItem) {
        this.progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.id_saving), true);
        this.progressDialog.setCancelable(false);
        this.progressDialog.setCanceledOnTouchOutside(false);
        new Thread(new Runnable() {
            public void run() {
                HttpAppRequest req = new HttpAppRequest(AddItemSaleActivity.this.myContext);
                try {
                    // Wait until the picked place's lookup has ended
                    while (AddItemSaleActivity.this.isPlaceDetailPending) {
                        Thread.sleep(100);
                    }
                    JSONObject postDataJSONObject = new JSONObject();
                    JSONObject data = new JSONObject();
                    new JSONObject();
                    data.put("post_sale_item_id", saleItem.csId);
                    data.put("post_option", AppConstants.SALE);
                    data.put("post_title", saleItem.csName);
                    data.put("post_description", saleItem.csDescription);
                    data.put("delivery_instructions", saleItem.csDeliveryInstructions);
                    data.put("free_item", saleItem.csIsFree);
                    data.put("price", saleItem.csPrice);
                    data.put("street_address", saleItem.csStreetAddress);
                    data.put("address", saleItem.csAddress);
                    // Latitude and longitude are read from the activity fields after the wait
                    // rather than from the SaleItem, so coordinates that arrived after the
                    // SaleItem was built are still sent.
                    data.put("latitude", AddItemSaleActivity.this.csLatitude);
                    data.put("longitude", AddItemSaleActivity.this.csLongitude);
                    data.put("paypalenable", saleItem.csPaypal);
                    data.put("paypalemail", saleItem.csPaypalEmail);
                    data.put("PaypalCurrencyCountryId", saleItem.csCurrencyCountry);
                    data.put("DeliveryChargeOptionInd", saleItem.csDeliveryOption);
                    data.put("CountryWideDeliveryChargeAmt", saleItem.csCountryWideCharges);
                    data.put("InternationalDeliveryChargeAmt", saleItem.csInternationalCharges);
                    data.put("ProfileLanguage", saleItem.csProfileLanguage);
                    data.put("status", saleItem.csStatus);
                    // Group and contact visibility add the chosen item's id.
                    data.put("PostVisibilityTypeId", AddItemSaleActivity.this.selectedProfileVisibility.csOptionID);
                    if (AddItemSaleActivity.this.selectedProfileVisibility.csOptionID.equalsIgnoreCase(AppConstants.VISIBILITY_GROUP_ID)) {
                        data.put("PostVisibilityItemId", AddItemSaleActivity.this.selectedGroupInfo.csGroupID);
                    } else if (AddItemSaleActivity.this.selectedProfileVisibility.csOptionID.equalsIgnoreCase(AppConstants.VISIBILITY_CONTACT_ID)) {
                        data.put("PostVisibilityItemId", AddItemSaleActivity.this.selectedContact.csUserID);
                    } else {
                        data.put("ProfileVisibilityItemId", "0");
                    }
                    postDataJSONObject.put("data", data);
                    // Only filled slots are sent, each with order set to its slot index plus 1, so
                    // the grid order becomes the saved order. With slots 0 and 2 filled the orders
                    // are 1 and 3, and the images key is left out when no slot is filled.
                    JSONArray pictureDetailsJArray = new JSONArray();
                    for (int i = 0; i < AddItemSaleActivity.this.mediaInfoList.size(); i++) {
                        MediaInfo mediaInfo = AddItemSaleActivity.this.mediaInfoList.get(i);
                        if (mediaInfo.csMediumPath.length() > 0) {
                            JSONObject pictureJSONObj = new JSONObject();
                            pictureJSONObj.put("url", mediaInfo.csMediaFull);
                            pictureJSONObj.put("title", mediaInfo.csMediaTitle);
                            pictureJSONObj.put("type", "image");
                            pictureJSONObj.put("order", i + 1);
                            pictureDetailsJArray.put(pictureJSONObj);
                        }
                    }
                    if (pictureDetailsJArray.length() > 0) {
                        postDataJSONObject.put("images", pictureDetailsJArray);
                    }
                    postDataJSONObject.put("lang", CommonMethods.getLangCode());
                    // The mode follows csSaleItemID, which a successful add fills in.
                    if (AddItemSaleActivity.this.csSaleItemID.length() > 0) {
                        postDataJSONObject.put("mode", "edit");
                    } else {
                        postDataJSONObject.put("mode", "add");
                    }
                    Log.e(AppConstants.TAG, "Paraam  = " + postDataJSONObject);
                    // The request goes to the addpost path; a 200 reply is parsed and handed to
                    // addUpdatePostHandler.
                    AppResponse response = req.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/addpost", postDataJSONObject.toString(), true);
                    if (response.getStatusCode() == 200) {
                        BufferedReader inReader = new BufferedReader(new InputStreamReader(response.getContent()));
                        StringBuffer sb = new StringBuffer("");
                        String lineSeperator = System.getProperty("line.separator");
                        while (true) {
                            String line = inReader.readLine();
                            if (line == null) {
                                break;
                            }
                            sb.append(line + lineSeperator);
                        }
                        inReader.close();
                        JSONObject mainJsonObject = new JSONObject(sb.toString());
                        Log.e(AppConstants.TAG, sb.toString());
                        AddItemSaleActivity.this.addUpdatePostHandler.obtainMessage(1, mainJsonObject).sendToTarget();
                        return;
                    }
                    AddItemSaleActivity.this.addUpdatePostHandler.sendEmptyMessage(-1);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    AddItemSaleActivity.this.getSaleItemPostHandler.obtainMessage(0, AddItemSaleActivity.this.getResources().getString(R.string.id_network_response_failure)).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Sends the item id and sale type to the refresh path; a non-200 status is reported with the
     * network failure text.
     */
    public void refreshSaleItemPost() {
        this.progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.id_refreshing), true);
        this.progressDialog.setCancelable(false);
        this.progressDialog.setCanceledOnTouchOutside(false);
        new Thread(new Runnable() {
            public void run() {
                HttpAppRequest req = new HttpAppRequest(AddItemSaleActivity.this.myContext);
                try {
                    JSONObject postDataJSONObject = new JSONObject();
                    JSONObject data = new JSONObject();
                    new JSONObject();
                    data.put("id", AddItemSaleActivity.this.csSaleItemID);
                    data.put("type", AppConstants.SALE);
                    postDataJSONObject.put("data", data);
                    postDataJSONObject.put("lang", CommonMethods.getLangCode());
                    AppResponse response = req.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/refreshpost", postDataJSONObject.toString(), true);
                    if (response.getStatusCode() == 200) {
                        BufferedReader inReader = new BufferedReader(new InputStreamReader(response.getContent()));
                        StringBuffer sb = new StringBuffer("");
                        String lineSeperator = System.getProperty("line.separator");
                        while (true) {
                            String line = inReader.readLine();
                            if (line == null) {
                                break;
                            }
                            sb.append(line + lineSeperator);
                        }
                        inReader.close();
                        JSONObject mainJsonObject = new JSONObject(sb.toString());
                        Log.e(AppConstants.TAG, sb.toString());
                        AddItemSaleActivity.this.refreshPostHandler.obtainMessage(1, mainJsonObject).sendToTarget();
                        return;
                    }
                    AddItemSaleActivity.this.refreshPostHandler.obtainMessage(0, AddItemSaleActivity.this.getResources().getString(R.string.id_network_response_failure)).sendToTarget();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    AddItemSaleActivity.this.getSaleItemPostHandler.obtainMessage(0, AddItemSaleActivity.this.getResources().getString(R.string.id_network_response_failure)).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * The dialog text follows the value onClick has just set, and that value is sent as the new
     * status.
     */
    public void activatePost() {
        if (this.csActivate.equalsIgnoreCase(AppConstants.LISTING_DEACTIVATE)) {
            this.progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.id_deactivating), true);
        } else {
            this.progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.id_activating), true);
        }
        this.progressDialog.setCancelable(false);
        this.progressDialog.setCanceledOnTouchOutside(false);
        new Thread(new Runnable() {
            public void run() {
                HttpAppRequest req = new HttpAppRequest(AddItemSaleActivity.this.myContext);
                try {
                    JSONObject postDataJSONObject = new JSONObject();
                    JSONObject data = new JSONObject();
                    new JSONObject();
                    data.put("id", AddItemSaleActivity.this.csSaleItemID);
                    data.put("type", AppConstants.SALE);
                    data.put("status", AddItemSaleActivity.this.csActivate);
                    postDataJSONObject.put("data", data);
                    postDataJSONObject.put("lang", CommonMethods.getLangCode());
                    AppResponse response = req.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/activate", postDataJSONObject.toString(), true);
                    if (response.getStatusCode() == 200) {
                        BufferedReader inReader = new BufferedReader(new InputStreamReader(response.getContent()));
                        StringBuffer sb = new StringBuffer("");
                        String lineSeperator = System.getProperty("line.separator");
                        while (true) {
                            String line = inReader.readLine();
                            if (line == null) {
                                break;
                            }
                            sb.append(line + lineSeperator);
                        }
                        inReader.close();
                        JSONObject mainJsonObject = new JSONObject(sb.toString());
                        Log.e(AppConstants.TAG, sb.toString());
                        AddItemSaleActivity.this.activateDeativatePostHandler.obtainMessage(1, mainJsonObject).sendToTarget();
                        return;
                    }
                    AddItemSaleActivity.this.activateDeativatePostHandler.sendEmptyMessage(-1);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    AddItemSaleActivity.this.activateDeativatePostHandler.obtainMessage(0, AddItemSaleActivity.this.getResources().getString(R.string.id_network_response_failure)).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * The confirmation text comes from a format string filled with the for-sale label; Yes starts
     * the delete, and both buttons record an action event.
     */
    public void removeSaleItemPostMessage() {
        try {
            String csMessage = String.format(getResources().getString(R.string.id_do_you_want_to_delete_text), new Object[]{getResources().getString(R.string.id_for_sale_small)});
            AlertDialog.Builder adb = new AlertDialog.Builder(new ContextThemeWrapper(this.myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            adb.setMessage(csMessage);
            adb.setTitle(getResources().getString(R.string.id_do_you_want_to_delete));
            adb.setPositiveButton(getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    CommonMethods.addActionPerformedEventSectionOnFlurry("DELETE_PROFILE_ALERT", "Request", "Deleted");
                    AddItemSaleActivity.this.deleteSaleItemPosData();
                    dialog.cancel();
                }
            });
            adb.setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    CommonMethods.addActionPerformedEventSectionOnFlurry("DELETE_PROFILE_ALERT", "Request", "Cancel");
                    dialog.cancel();
                }
            });
            adb.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The item id goes under the SalePost key; deletePostHandler leaves the screen on success.
     */
    public void deleteSaleItemPosData() {
        this.progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.id_deleting), true);
        this.progressDialog.setCancelable(false);
        this.progressDialog.setCanceledOnTouchOutside(false);
        new Thread(new Runnable() {
            public void run() {
                HttpAppRequest req = new HttpAppRequest(AddItemSaleActivity.this.myContext);
                try {
                    JSONObject deleteJSONObject = new JSONObject();
                    JSONObject data = new JSONObject();
                    new JSONObject();
                    data.put("SalePost", AddItemSaleActivity.this.csSaleItemID);
                    deleteJSONObject.put("data", data);
                    deleteJSONObject.put("lang", CommonMethods.getLangCode());
                    AppResponse response = req.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/deleteposts", deleteJSONObject.toString(), true);
                    if (response.getStatusCode() == 200) {
                        BufferedReader inReader = new BufferedReader(new InputStreamReader(response.getContent()));
                        StringBuffer sb = new StringBuffer("");
                        String lineSeperator = System.getProperty("line.separator");
                        while (true) {
                            String line = inReader.readLine();
                            if (line == null) {
                                break;
                            }
                            sb.append(line + lineSeperator);
                        }
                        inReader.close();
                        JSONObject mainJsonObject = new JSONObject(sb.toString());
                        Log.e(AppConstants.TAG, sb.toString());
                        AddItemSaleActivity.this.deletePostHandler.obtainMessage(1, mainJsonObject).sendToTarget();
                        return;
                    }
                    AddItemSaleActivity.this.deletePostHandler.sendEmptyMessage(-1);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    AddItemSaleActivity.this.getSaleItemPostHandler.obtainMessage(0, AddItemSaleActivity.this.getResources().getString(R.string.id_network_response_failure)).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Called from the adapter filter's worker thread. It clears locationList and refills it with
     * description and place id pairs from the Places autocomplete service, with the input
     * URL-encoded as UTF-8.
     */
    public void autocomplete(String input) {
        this.locationList.clear();
        StringBuilder jsonResults = new StringBuilder();
        HttpURLConnection conn = null;
        try {
            URL url = new URL("https://maps.googleapis.com/maps/api/place/autocomplete/json?key=YOUR_PLACES_API_KEY" + ("&input=" + URLEncoder.encode(input, "utf8")));
            System.out.println("URL: " + url.getHost() + url.getPath());
            conn = (HttpURLConnection) url.openConnection();
            InputStreamReader in = new InputStreamReader(conn.getInputStream());
            // The reply is read in 1024-character chunks until the stream ends.
            char[] buff = new char[1024];
            while (true) {
                int read = in.read(buff);
                if (read == -1) {
                    break;
                }
                jsonResults.append(buff, 0, read);
            }
        } catch (MalformedURLException e) {
            Log.e(AppConstants.TAG, "Error processing Places API URL", e);
        } catch (IOException e2) {
            Log.e(AppConstants.TAG, "Error connecting to Places API", e2);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // A failed connection leaves the text empty, which makes the JSON parse fail; that is only
        // logged and locationList stays empty.
        try {
            Log.e(AppConstants.TAG, "Location JSON Result" + jsonResults.toString());
            JSONArray predsJsonArray = new JSONObject(jsonResults.toString()).getJSONArray("predictions");
            int lenght = predsJsonArray.length();
            for (int i = 0; i < lenght; i++) {
                String csDescription = predsJsonArray.getJSONObject(i).getString("description");
                String csPlaceID = predsJsonArray.getJSONObject(i).getString("place_id");
                LocationInfo locationInfo = new LocationInfo(csDescription, csPlaceID);
                this.locationList.add(locationInfo);
            }
        } catch (JSONException e3) {
            Log.e(AppConstants.TAG, "Cannot process JSON results", e3);
        }
    }

    /**
     * Runs on its own thread. The coordinates are written, and the save thread's wait ended, only if
     * the place id still matches; a failed lookup leaves the coordinates empty.
     */
    public void placeDetail(final String placeID) {
        // The request and the parsing run on this new thread, reading the reply the same way as
        // autocomplete.
        new Thread() {
            public void run() {
                StringBuilder jsonResults = new StringBuilder();
                HttpURLConnection conn = null;
                try {
                    URL url = new URL(new StringBuilder("https://maps.googleapis.com/maps/api/place/details/json?key=YOUR_PLACES_API_KEY").append("&placeid=").append(URLEncoder.encode(placeID, "utf8")).toString());
                    System.out.println("URL: " + url.getHost() + url.getPath());
                    conn = (HttpURLConnection) url.openConnection();
                    InputStreamReader in = new InputStreamReader(conn.getInputStream());
                    char[] buff = new char[1024];
                    while (true) {
                        int read = in.read(buff);
                        if (read == -1) {
                            break;
                        }
                        jsonResults.append(buff, 0, read);
                    }
                } catch (MalformedURLException e) {
                    Log.e(AppConstants.TAG, "Error processing Places API URL", e);
                } catch (IOException e2) {
                    Log.e(AppConstants.TAG, "Error connecting to Places API", e2);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                try {
                    Log.e(AppConstants.TAG, "Place Detail JSON Result" + jsonResults.toString());
                    // The coordinates come from result.geometry.location and are kept in their
                    // string form.
                    JSONObject predsJsonObject = new JSONObject(jsonResults.toString()).getJSONObject("result");
                    JSONObject geometryJsonObject = predsJsonObject.getJSONObject("geometry");
                    JSONObject pLocationJsonObject = geometryJsonObject.getJSONObject("location");
                    // Ignore the result if another place has been selected meanwhile
                    if (AddItemSaleActivity.this.csPlaceID.equalsIgnoreCase(placeID)) {
                        AddItemSaleActivity.this.csLatitude = pLocationJsonObject.getString("lat");
                        AddItemSaleActivity.this.csLongitude = pLocationJsonObject.getString("lng");
                    }
                } catch (JSONException e3) {
                    Log.e(AppConstants.TAG, "Cannot process JSON results", e3);
                }
                // Outside both try blocks, so a failed read or parse still ends the wait.
                if (AddItemSaleActivity.this.csPlaceID.equalsIgnoreCase(placeID)) {
                    AddItemSaleActivity.this.isPlaceDetailPending = false;
                }
            }
        }.start();
    }

    /**
     * Clears and refills the delivery adapter, prompt first, so spinner position p maps to
     * deliveryOptionList index p - 1.
     */
    public void spinnerForDeliveryOption() {
        this.deliveryOptionArrayAdapter.clear();
        this.deliveryOptionArrayAdapter.add(getResources().getString(R.string.id_delivery_availability));
        for (int i = 0; i < deliveryOptionList.size(); i++) {
            this.deliveryOptionArrayAdapter.add(deliveryOptionList.get(i).csOptionName);
        }
        this.spinner_delivery_options.setSelection(0);
        this.spinner_delivery_options.setAdapter(this.deliveryOptionArrayAdapter);
    }

    /**
     * Positions match list indexes directly here because the placeholder lives in
     * profileVisibilityList. No match leaves both the selection and selectedProfileVisibility
     * unchanged.
     */
    public void loadVisibilityOption(String optionID) {
        for (int i = 0; i < this.profileVisibilityList.size(); i++) {
            if (optionID.equalsIgnoreCase(this.profileVisibilityList.get(i).csOptionID)) {
                this.selectedProfileVisibility = this.profileVisibilityList.get(i);
                this.spinner_visibility.setSelection(i);
                return;
            }
        }
    }

    /**
     * Requires selectedGroupInfo, and spinnerForGroup calls it only when that is set. The match is
     * by group id and lands at i + 1 because of the prompt.
     */
    public void loadVisibilityGroup() {
        for (int i = 0; i < this.groupInfoList.size(); i++) {
            if (this.selectedGroupInfo.csGroupID.equalsIgnoreCase(this.groupInfoList.get(i).csGroupID)) {
                this.spinner_visibility_group.setSelection(i + 1);
                return;
            }
        }
    }

    /**
     * Same as loadVisibilityGroup, matching contacts by user id.
     */
    public void loadVisibilityContact() {
        for (int i = 0; i < this.contactList.size(); i++) {
            if (this.selectedContact.csUserID.equalsIgnoreCase(this.contactList.get(i).csUserID)) {
                this.spinner_visibility_group.setSelection(i + 1);
                return;
            }
        }
    }

    /**
     * Rebuilds the restricted target of a loaded post from its saved id and names; the full group
     * or contact list is fetched or reused, and the spinner then reselects by id.
     */
    public void showVisibilityOption(String csItemID, String csVisibleProfileGroupName, String csVisibleProfileContactName) {
        if (!this.selectedProfileVisibility.csOptionID.equalsIgnoreCase(AppConstants.VISIBILITY_COUNTRY)) {
            if (!this.selectedProfileVisibility.csOptionID.equalsIgnoreCase(AppConstants.VISIBILITY_WORLD_WIDE)) {
                AppContact appContact;
                ContactInfo contactInfo;
                if (this.selectedProfileVisibility.csOptionID.equalsIgnoreCase(AppConstants.VISIBILITY_GROUP_ID)) {
                    this.text_visibility_detail.setText(getResources().getString(R.string.id_visible_to_group_text));
                    // Only the id and name are known from the post, and spinnerForGroup compares
                    // by csGroupID.
                    this.selectedGroupInfo = new GroupInfo(csItemID, csVisibleProfileGroupName, "", "", null, AppConstants.CONTACT_GROUP);
                    this.spinner_visibility_group.setVisibility(View.VISIBLE);
                    this.isGroupSelected = true;
                    if (this.groupInfoList.size() <= 0) {
                        this.myGroups.getContactGroupList();
                    } else {
                        spinnerForGroup();
                    }
                } else if (this.selectedProfileVisibility.csOptionID.equalsIgnoreCase(AppConstants.VISIBILITY_CONTACT_ID)) {
                    this.text_visibility_detail.setText(getResources().getString(R.string.id_visible_to_contact_text));
                    // An AppContact is filled with the saved user id and name and blank or default
                    // values for everything else; loadVisibilityContact compares by csUserID.
                    contactInfo = new ContactInfo();
                    contactInfo.csPhoneNumber = "";
                    appContact = new AppContact();
                    appContact.csUserID = csItemID;
                    appContact.csEJabberedId = null;
                    appContact.csUserName = csVisibleProfileContactName;
                    appContact.csFirstName = "";
                    appContact.csLastName = "";
                    appContact.csNickName = "";
                    appContact.contactInfo = contactInfo;
                    appContact.mediaInfo = null;
                    appContact.nModifiedDate = 0;
                    appContact.isContactAdded = true;
                    appContact.isBlocked = false;
                    appContact.inGroups = false;
                    appContact.has_left = false;
                    this.selectedContact = appContact;
                    this.spinner_visibility_group.setVisibility(View.VISIBLE);
                    this.isGroupSelected = false;
                    if (this.contactList.size() <= 0) {
                        this.myContacts.getContactsList();
                    } else {
                        spinnerForContact();
                    }
                }
                return;
            }
        }
        // Reached only for country and world-wide visibility.
        this.text_visibility_detail.setText(getResources().getString(R.string.id_visible_worldwide_text));
    }

    /**
     * Inserts the "-1" placeholder at the head of profileVisibilityList and mirrors the list in
     * the adapter. Each call inserts another placeholder, and init calls it once.
     */
    public void spinnerForVisibility() {
        this.visibilityAdapter.clear();
        OptionType optionType = new OptionType("-1", getResources().getString(R.string.id_select_visibility));
        this.profileVisibilityList.add(0, optionType);
        for (int i = 0; i < this.profileVisibilityList.size(); i++) {
            this.visibilityAdapter.add(this.profileVisibilityList.get(i).csOptionName);
        }
        // selectedProfileVisibility starts at the placeholder so the visibility listener has an
        // option to compare against.
        this.selectedProfileVisibility = this.profileVisibilityList.get(0);
        this.spinner_visibility.setAdapter(this.visibilityAdapter);
        this.spinner_visibility.setSelection(0);
    }

    /**
     * Clears the shared adapter, adds the prompt and the group names, then reselects the stored
     * group if any.
     */
    public void spinnerForGroup() {
        this.groupOrContactAdapter.clear();
        this.groupOrContactAdapter.add(getResources().getString(R.string.id_select_group));
        for (int i = 0; i < this.groupInfoList.size(); i++) {
            this.groupOrContactAdapter.add(this.groupInfoList.get(i).csGroupName);
        }
        this.spinner_visibility_group.setAdapter(this.groupOrContactAdapter);
        this.spinner_visibility_group.setSelection(0);
        if (this.selectedGroupInfo != null) {
            loadVisibilityGroup();
        }
    }

    /**
     * Same as spinnerForGroup, listing contact names and reselecting selectedContact.
     */
    public void spinnerForContact() {
        this.groupOrContactAdapter.clear();
        this.groupOrContactAdapter.add(getResources().getString(R.string.id_select_contact));
        for (int i = 0; i < this.contactList.size(); i++) {
            this.groupOrContactAdapter.add(this.contactList.get(i).getContactName());
        }
        this.spinner_visibility_group.setAdapter(this.groupOrContactAdapter);
        this.spinner_visibility_group.setSelection(0);
        if (this.selectedContact != null) {
            loadVisibilityContact();
        }
    }

    /**
     * Null selects the prompt. A country missing from countryArrayList leaves the spinner as it
     * is; otherwise it selects i + 1.
     */
    public void loadCurrency() {
        if (this.selectedCurrencyCountry != null) {
            for (int i = 0; i < countryArrayList.size(); i++) {
                if (this.selectedCurrencyCountry.csCountryID.equalsIgnoreCase(countryArrayList.get(i).csCountryID)) {
                    this.spinner_paypal_currency.setSelection(i + 1);
                    return;
                }
            }
            return;
        }
        this.spinner_paypal_currency.setSelection(0);
    }

    /**
     * Finds the account country by id and makes it both the selected and the preselected currency.
     * When its paypalSupportedInd is "1" the currency chooser is hidden and the PayPal block
     * shrinks; no match changes nothing.
     */
    public void updateSelectedCountry(String csCountryID) {
        for (int i = 0; i < countryArrayList.size(); i++) {
            Country country = countryArrayList.get(i);
            if (country.csCountryID.equalsIgnoreCase(csCountryID)) {
                this.selectedCurrencyCountry = country;
                this.preSelectedCurrencyCountry = country;
                this.text_currency_name.setText(this.selectedCurrencyCountry.csCurrencyName);
                this.spinner_paypal_currency.setSelection(i + 1);
                if (!(this.preSelectedCurrencyCountry == null || !this.preSelectedCurrencyCountry.paypalSupportedInd.equalsIgnoreCase("1"))) {
                    this.currency_selection_layout.setVisibility(View.GONE);
                    resizePaypalLayout(false);
                }
                break;
            }
        }
    }

    /**
     * An empty option id, or one not in the list, leaves the selection unchanged.
     */
    public void updateDeliveryOption(String csIsDeliveryOp) {
        if (csIsDeliveryOp.length() > 0) {
            for (int i = 0; i < deliveryOptionList.size(); i++) {
                OptionType deliveryOption = deliveryOptionList.get(i);
                if (deliveryOption.csOptionID.equalsIgnoreCase(csIsDeliveryOp)) {
                    this.selectedDeliveryOption = deliveryOption;
                    this.spinner_delivery_options.setSelection(i + 1);
                    return;
                }
            }
        }
    }

    /**
     * Sorting must come before building the adapter so that spinner position p shows
     * countryArrayList entry p - 1, which the currency listener relies on. Each entry reads as
     * country name, a dash, and currency name.
     */
    public void spinnerForCurrencyList() {
        sortCountryList();
        this.currencyArrayAdapter.clear();
        this.currencyArrayAdapter.add(getResources().getString(R.string.id_paypal_payment_currency));
        for (int i = 0; i < countryArrayList.size(); i++) {
            Country selectedCountryfs = countryArrayList.get(i);
            String csCurrency = selectedCountryfs.csCountryName + " - " + selectedCountryfs.csCurrencyName;
            this.currencyArrayAdapter.add(csCurrency);
        }
        this.spinner_paypal_currency.setSelection(0);
        this.spinner_paypal_currency.setAdapter(this.currencyArrayAdapter);
    }

    /**
     * Sorts in place by csCountryName with String.compareTo, which is case-sensitive: uppercase
     * letters come before lowercase, so "Zambia" sorts ahead of "algeria".
     */
    public void sortCountryList() {
        Collections.sort(countryArrayList, new Comparator<Country>() {
            public int compare(Country o1, Country o2) {
                String x1 = o1.csCountryName;
                String x2 = o2.csCountryName;
                if (x1.compareTo(x2) < 0) {
                    return -1;
                }
                if (x1.compareTo(x2) > 0) {
                    return 1;
                }
                return 0;
            }
        });
    }

    /**
     * Heights in dp are 240 or 150 on tablets and 170 or 110 on phones, the larger one when the
     * currency chooser is shown.
     */
    public void resizePaypalLayout(boolean isHighSize) {
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.paypal_layout.getLayoutParams();
        if (isTablet) {
            if (isHighSize) {
                params.height = CommonMethods.dpToPx(240, this.myContext);
            } else {
                params.height = CommonMethods.dpToPx(150, this.myContext);
            }
        } else if (isHighSize) {
            params.height = CommonMethods.dpToPx(170, this.myContext);
        } else {
            params.height = CommonMethods.dpToPx(110, this.myContext);
        }
        this.paypal_layout.setLayoutParams(params);
    }

    /**
     * Five columns on tablets, three on phones. The list is reset to MAX_IMAGES blank slots and
     * the adapter is given that same list object, so later changes to mediaInfoList show after
     * notifyDataSetChanged.
     */
    private void initGridView() {
        if (getResources().getBoolean(R.bool.isTablet)) {
            this.draggableGridView.setNumColumns(5);
        } else {
            this.draggableGridView.setNumColumns(3);
        }
        this.mediaInfoList.clear();
        for (int i = 0; i < this.MAX_IMAGES; i++) {
            MediaInfo mediaInfo = new MediaInfo();
            this.mediaInfoList.add(mediaInfo);
        }
        if (getResources().getBoolean(R.bool.isTablet)) {
            this.imageInfoAdapter = new GridImageAdapter(this.myContext, R.layout.image_cell_sale);
        } else {
            this.imageInfoAdapter = new GridImageAdapter(this.myContext, R.layout.image_cell);
        }
        this.imageInfoAdapter.setCustomArray(this.mediaInfoList);
        this.draggableGridView.setAdapter(this.imageInfoAdapter);
    }

    /**
     * Fills the first free slot and numbers it from 1, so an image placed in slot 2 gets
     * nMediaIndex 3. Needs a free slot, since with a full grid getEmptyIndex returns the list
     * size.
     */
    public void addImageInfo(MediaInfo mediaInfo) {
        int index = getEmptyIndex();
        mediaInfo.nMediaIndex = index + 1;
        this.mediaInfoList.remove(index);
        this.mediaInfoList.add(index, mediaInfo);
        this.imageInfoAdapter.notifyDataSetChanged();
    }

    /**
     * Finds the first slot whose full image path and the cover URL give equal results from
     * getFileNameFromPath, sets its cover and clears its local path.
     */
    public void updateImageInfo(String csImageCover) {
        for (int index = 0; index < this.mediaInfoList.size(); index++) {
            if (CommonMethods.getFileNameFromPath(this.mediaInfoList.get(index).csMediaFull).equalsIgnoreCase(CommonMethods.getFileNameFromPath(csImageCover))) {
                this.mediaInfoList.get(index).csImageCover = csImageCover;
                this.mediaInfoList.get(index).csImageLocalPath = "";
                return;
            }
        }
    }

    /**
     * Returns the first slot whose thumbnail is empty, or the list size when every slot is filled;
     * with slots 0 to 3 filled it returns 4.
     */
    public int getEmptyIndex() {
        int i = 0;
        while (i < this.mediaInfoList.size() && this.mediaInfoList.get(i).csMediaThumb.length() > 0) {
            i++;
        }
        return i;
    }

    /**
     * Copies the first MAX_IMAGES entries and pads with blank slots; a returned list of 4 gives 4
     * images and 5 blanks.
     */
    public void updateImageList(ArrayList<MediaInfo> _mediaInfoList) {
        this.mediaInfoList.clear();
        int i = 0;
        while (i < this.MAX_IMAGES) {
            if (i < _mediaInfoList.size()) {
                this.mediaInfoList.add(_mediaInfoList.get(i));
            } else {
                this.mediaInfoList.add(new MediaInfo());
            }
            i++;
        }
        this.imageInfoAdapter.notifyDataSetChanged();
    }

    /**
     * Does nothing on this screen, as does onUpdateMyGroup below.
     */
    public void onUpdateMyContacts(boolean isSuccess) {
    }

    public void onUpdateMyGroup(boolean isSuccess) {
    }

    /**
     * Its results are a copy of the activity's locationList, which autocomplete refills on the filter
     * thread; publishResults hands the copy over on the UI thread.
     */
    class GooglePlacesAutocompleteAdapter extends ArrayAdapter<LocationInfo> implements Filterable {
        /**
         * Set by publishResults with the copied list.
         */
        private ArrayList<LocationInfo> resultList;

        public GooglePlacesAutocompleteAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        public int getCount() {
            return this.resultList.size();
        }

        /**
         * Returns null past the end of the current results.
         */
        public LocationInfo getItem(int index) {
            return index < this.resultList.size() ? (LocationInfo) this.resultList.get(index) : null;
        }

        /**
         * Inflates a new row on every call without reusing the old view.
         */
        public View getView(int position, View Oldview, ViewGroup parent) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.search_location_row, parent, false);
            TextView textDescription = (TextView) view.findViewById(R.id.location_description);
            LocationInfo locationInfo = this.resultList.size() > position ? (LocationInfo) this.resultList.get(position) : null;
            if (locationInfo != null) {
                textDescription.setText(locationInfo.csDescription);
            }
            return view;
        }

        public Filter getFilter() {
            return new Filter() {
                // Runs on the filter's worker thread, so the blocking call to autocomplete is made
                // here. A null constraint returns empty results with null values.
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults filterResults = new FilterResults();
                    if (constraint != null) {
                        AddItemSaleActivity.this.autocomplete(constraint.toString());
                        // The copy keeps the published values stable when the next filtering run
                        // clears and refills locationList.
                        ArrayList<LocationInfo> newList = new ArrayList<LocationInfo>(AddItemSaleActivity.this.locationList);
                        filterResults.values = newList;
                        filterResults.count = newList.size();
                    }
                    return filterResults;
                }

                // Keeps the previous list when there are no values; zero results invalidate the
                // dropdown, otherwise it redraws.
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    if (results != null && results.values != null) resultList = (ArrayList<LocationInfo>) results.values;
                    if (results == null || results.count <= 0) {
                        GooglePlacesAutocompleteAdapter.this.notifyDataSetInvalidated();
                    } else {
                        GooglePlacesAutocompleteAdapter.this.notifyDataSetChanged();
                    }
                }
            };
        }
    }

    /**
     * One cell per slot in mediaInfoList. Filled cells show the medium image, are registered for
     * drag and drop and open the full-screen viewer; empty cells show the add layout and open
     * AddImage unless an upload batch is running.
     */
    private class GridImageAdapter extends DNDAdapter {
        public GridImageAdapter(Context context, int layoutId) {
            super(context, layoutId);
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            if (AddItemSaleActivity.this.getResources().getBoolean(R.bool.isTablet)) {
                view = View.inflate(getContext(), R.layout.image_cell_sale, null);
            } else {
                view = View.inflate(getContext(), R.layout.image_cell, null);
            }
            AddItemSaleActivity.ViewHolder holder = new AddItemSaleActivity.ViewHolder(position);
            holder.image = (ImageView) view.findViewById(R.id.image);
            holder.layout_image = (RelativeLayout) view.findViewById(R.id.layout_image);
            view.setTag(holder);
            // Each bind renumbers a filled slot to its position plus 1, so after a reorder the
            // indexes follow the grid.
            if (AddItemSaleActivity.this.mediaInfoList.get(position).csMediumPath.length() > 0) {
                setUpDragNDrop(position, view);
                holder.layout_image.setVisibility(View.GONE);
                holder.image.setVisibility(View.VISIBLE);
                AddItemSaleActivity.this.mediaInfoList.get(position).nMediaIndex = position + 1;
                Logger.errorLog("Position = " + position);
                Logger.errorLog("Image URL = " + AddItemSaleActivity.this.mediaInfoList.get(position).csMediumPath);
                CommonMethods.ShowImage(AddItemSaleActivity.this.myContext, holder.image, AddItemSaleActivity.this.mediaInfoList.get(position).csMediumPath);
            } else {
                holder.layout_image.setVisibility(View.VISIBLE);
                holder.image.setVisibility(View.GONE);
            }
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (AddItemSaleActivity.this.mediaInfoList.get(position).csMediumPath.length() > 0) {
                        AddItemSaleActivity.this.showFullScreenImage(position);
                    } else if (AddItemSaleActivity.this.uploadProgressDialog == null || !AddItemSaleActivity.this.uploadProgressDialog.isShowing() || AddItemSaleActivity.this.uploadProgressDialog.getProgress() == AddItemSaleActivity.this.uploadProgressDialog.getMax()) {
                        AddItemSaleActivity.this.AddImage();
                    } else {
                        CommonMethods.showMessageBox("", AddItemSaleActivity.this.getResources().getString(R.string.id_image_uploading_in_process), AddItemSaleActivity.this.myContext);
                    }
                }
            });
            return view;
        }

        /**
         * The slot count, blanks included.
         */
        public int getCount() {
            return AddItemSaleActivity.this.mediaInfoList.size();
        }

        /**
         * Returns null; cells are built from mediaInfoList by position.
         */
        public Object getItem(int position) {
            return null;
        }
    }

    /**
     * Holder tagged on each cell, passing the cell position to DNDViewHolder as its id.
     */
    class ViewHolder extends DNDViewHolder {
        Object data;
        ImageView image;
        RelativeLayout layout_image;

        public ViewHolder(int id) {
            super(id);
        }
    }
}
