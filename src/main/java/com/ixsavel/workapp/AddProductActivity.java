/*
 * Runs a screen that creates or edits one product of a business. onCreate starts a chain of steps.
 * populateDeliveryOptionList fills the option spinner and calls populateDeliveryTypeList, which
 * fills the type spinner and asks MyInfo for account data. onGetMyData then sets the currency and,
 * when both a business id and a product id are present, calls getProductData, so both spinners are
 * filled before the loaded product selects entries in them. Network calls run on worker threads
 * and post results to Handler fields that update the views. Photos fill a six-slot grid
 * (mediaInfoList) through a queue (UploadImageList) that uploads one file at a time, and
 * addProduct checks the form and sends every field plus the filled slots in one request.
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
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.ixsavel.classes.AppResponse;
import com.ixsavel.classes.Country;
import com.ixsavel.classes.MediaInfo;
import com.ixsavel.classes.OptionType;
import com.ixsavel.dndgridview.DNDAdapter;
import com.ixsavel.dndgridview.DNDGridView;
import com.ixsavel.dndgridview.DNDViewHolder;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.utils.Logger;
import com.ixsavel.utils.MyInfo;
import com.ixsavel.utils.UploadFile;
import com.ixsavel.workapp_v2.home.MyHomeActivity;
import com.ixsavel.xRefData.xRefTable;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddProductActivity extends Activity implements View.OnClickListener, UploadFile.UploadFileListener, MyInfo.MyInfoListener {

    /**
     * These lists are static, so they belong to the class rather than to one screen instance; each
     * load step replaces the whole list.
     */
    public static ArrayList<Country> countryArrayList = new ArrayList<Country>();
    /**
     * Delivery options in spinner order, minus the prompt row: spinner position p maps to index p
     * - 1 here.
     */
    public static ArrayList<OptionType> deliveryOptionList = new ArrayList<OptionType>();
    /**
     * Delivery types in spinner order; this spinner has no prompt row, so spinner position and
     * list index match.
     */
    public static ArrayList<OptionType> deliveryTypeList = new ArrayList<OptionType>();
    /**
     * The grid's slots, always padded to MAX_IMAGES entries by initGridView and updateImageList;
     * an empty MediaInfo marks a free slot.
     */
    ArrayList<MediaInfo> mediaInfoList = new ArrayList<MediaInfo>();
    /**
     * Request codes for startActivityForResult; onActivityResult branches on them, so each one
     * must stay distinct.
     */
    int PHOTO_INTENT = 1;
    int GALLERY_INTENT = 2;
    int MULTI_SELECT_GALLERY_INTENT = 3;
    int FULLSCREEN_INTENT = 4;
    int CONFIRM_INTENT = 5;
    int CROP_INTENT = 6;
    /**
     * Upper bound on grid slots. It also caps how many server images are loaded and how many the
     * multi-select gallery may return.
     */
    int MAX_IMAGES = 6;
    String csBusinessID;
    String csBusinessName;
    String csImageTitle = "";
    String csProductID = "";
    String csProductName = "";
    String csProfileTitleLocal = "";
    /**
     * Absolute path of the file handed to the camera app in TakePhoto; onActivityResult for
     * PHOTO_INTENT reads it back, because the camera result Intent does not carry it.
     */
    String csTempCameraImagePath = "";
    String csDeliveryOption = "";
    String csDeliveryType = "";
    String csCountryWideCharges = "";
    String csInternationalCharges = "";
    /**
     * Remembers which choice AddImage made (camera or gallery), so the permission callbacks resume
     * the right flow after the user answers.
     */
    boolean isPhoto = false;
    /**
     * Read from the launch Intent; after a delete it chooses between opening the home screen and
     * returning a result to the caller.
     */
    boolean isFromView = false;
    AddProductActivity myContext;
    MyInfo myInfo;
    UploadFile uploadFile = null;
    Spinner spinner_delivery_options;
    Spinner spinner_delivery_type;
    LinearLayout profile_image_layout;
    LinearLayout btn_save_product;
    LinearLayout btn_delete_product;
    ArrayAdapter<String> deliveryOptionArrayAdapter = null;
    ArrayAdapter<String> deliveryTypeArrayAdapter = null;
    /**
     * FIFO queue of images waiting to upload. Index 0 is always the file in flight, and
     * onImageUploadDone removes it before starting the next one.
     */
    ArrayList<MediaInfo> UploadImageList = new ArrayList<MediaInfo>();
    /**
     * Horizontal progress dialog whose max is the queue length at start. While it shows and
     * progress is below max, saving, adding photos and editing in full screen are blocked.
     */
    ProgressDialog uploadProgressDialog;
    GridImageAdapter imageInfoAdapter;
    ImageView btn_tick;
    ImageView btn_back;
    ImageView img_profile;
    ProgressDialog progressDialog;
    EditText edit_product_name;
    EditText edit_product_description;
    EditText edit_delivery_instructions;
    EditText edit_stock_received;
    EditText edit_product_price;
    EditText edit_product_tax;
    EditText edit_country_wide_charges;
    EditText edit_world_wide_charges;
    RelativeLayout layout_country_wide_charges;
    RelativeLayout layout_world_wide_charges;
    CheckBox chk_free_product;
    TextView text_currency_name;
    TextView text_retry_upload;
    TextView text_open_stock_on_hand;
    TextView text_close_stock_on_hand;
    TextView text_qty_sold;
    TextView text_country_wide_charges;
    TextView text_world_wide_charges;
    TextView text_title;
    TextView text_add_photo;
    /**
     * Null while the spinner shows its prompt row; addProduct then sends an empty option id.
     */
    public OptionType selectedDeliveryOption = null;
    public OptionType selectedDeliveryType = null;
    xRefTable xRefTableObject = null;
    public Country selectedCurrencyCountry = null;
    public DNDGridView draggableGridView;
    BottomNavigationBar bottomNavigationBar = null;
    View navigation;
    /**
     * Compared against eNone after a successful save to choose between the confirmation screen and
     * a bottom-bar screen.
     */
    BottomNavigationBar.BottomBarOptions eBottomBar = BottomNavigationBar.BottomBarOptions.eNone;
    /**
     * These Handlers are built when the activity is constructed on the main thread, so
     * handleMessage runs there even though getProductData posts from a worker. what 1 carries the
     * parsed JSON, what 0 carries an error string, and any other value only dismisses the loading
     * dialog.
     */
    Handler getProdcutHandler = new Handler() {
        public void handleMessage(Message msg) {
            progressDialog.dismiss();
            if (msg.what == 1) {
                try {
                    JSONObject obj = (JSONObject) msg.obj;
                    if (obj.has("data")) {
                        JSONArray responseArray = obj.getJSONArray("data");
                        // Only the first entry of the "data" array is read; an empty array throws
                        // JSONException, which is shown as a message box below.
                        JSONObject productJSON = responseArray.getJSONObject(0);
                        csBusinessID = productJSON.getString("businessid");
                        String csProductName = productJSON.getString("name");
                        String csProductDescription = productJSON.getString("description");
                        String csDeliveryOptionInd = productJSON.getString("DeliveryChargeOptionInd");
                        String csDeliveryTypeId = productJSON.getString("DeliveryChargeTypeId");
                        String csCountryWideChargeAmt = productJSON.getString("CountryWideDeliveryChargeAmt");
                        String csInternationalChargeAmt = productJSON.getString("InternationalDeliveryChargeAmt");
                        String csProductStock = productJSON.getString("quantity");
                        String csProductPrice = productJSON.getString("price");
                        String csDeliveryInstructions = productJSON.getString("shipping");
                        String csProductSold = productJSON.getString("sold");
                        String csTaxRate = productJSON.getString("TaxRatePerc");

                        // Must run after populateDeliveryOptionList has filled deliveryOptionList;
                        // otherwise no id matches and the spinner stays on the prompt row.
                        updateDeliveryOption(csDeliveryOptionInd);

                        // Shows the country-wide charge row when the option is country-wide alone
                        // or country-wide plus international. Amounts are shown with two decimals,
                        // for example "4.5" becomes "4.50".
                        if (csDeliveryOptionInd.equalsIgnoreCase(AppConstants.COUNTRY_WIDE) || csDeliveryOptionInd.equalsIgnoreCase(AppConstants.COUNTRY_WIDE_INTERNATIONAL)) {
                            layout_country_wide_charges.setVisibility(View.VISIBLE);
                            edit_country_wide_charges.setText(String.format("%.2f", Double.parseDouble(csCountryWideChargeAmt)));
                            updateDeliveryType(csDeliveryTypeId);
                        }
                        // For the combined option both blocks run, so both charge rows appear and
                        // updateDeliveryType is called twice with the same id.
                        if (csDeliveryOptionInd.equalsIgnoreCase(AppConstants.INTERNATIONAL) || csDeliveryOptionInd.equalsIgnoreCase(AppConstants.COUNTRY_WIDE_INTERNATIONAL)) {
                            layout_world_wide_charges.setVisibility(View.VISIBLE);
                            edit_world_wide_charges.setText(String.format("%.2f", Double.parseDouble(csInternationalChargeAmt)));
                            updateDeliveryType(csDeliveryTypeId);
                        }

                        // An empty "quantity" or "sold" string counts as 0. A non-numeric one
                        // throws NumberFormatException, which the JSONException catch does not
                        // handle.
                        int nProductStock = 0;
                        if (csProductStock.length() > 0) {
                            nProductStock = Integer.parseInt(csProductStock);
                        }
                        int nProductSold = 0;
                        if (csProductSold.length() > 0) {
                            nProductSold = Integer.parseInt(csProductSold);
                        }

                        edit_product_name.setText(csProductName);
                        edit_product_description.setText(csProductDescription);
                        edit_delivery_instructions.setText(csDeliveryInstructions);
                        edit_product_price.setText(String.format("%.2f", Double.parseDouble(csProductPrice)));
                        edit_product_tax.setText(csTaxRate);
                        text_open_stock_on_hand.setText(csProductStock);
                        // Closing stock is derived as stock minus sold, for example quantity "10"
                        // and sold "3" show 7. The opening stock text is later read back by
                        // addProduct as the base for new stock.
                        text_close_stock_on_hand.setText(String.valueOf(nProductStock - nProductSold));
                        text_qty_sold.setText(csProductSold);
                        // Only the exact string "0" counts as free. A price such as "0.00" leaves
                        // the checkbox clear and the price field editable.
                        if (csProductPrice.equalsIgnoreCase("0")) {
                            chk_free_product.setChecked(true);
                            edit_product_price.setEnabled(false);
                        } else {
                            chk_free_product.setChecked(false);
                            edit_product_price.setEnabled(true);
                        }

                        // A missing "images" key leaves an empty array, so the loop does nothing.
                        JSONArray array = new JSONArray();
                        if (productJSON.has("images")) {
                            array = productJSON.getJSONArray("images");
                        }
                        for (int i = 0; i < array.length(); i++) {

                            // Stops at MAX_IMAGES so the index never passes the padded slot list;
                            // entries beyond six are ignored.
                            if (i >= MAX_IMAGES) {
                                break;
                            }
                            JSONObject imageObj = array.getJSONObject(i);
                            String csImageTitle = imageObj.getString("title");
                            String csMediaSmall = imageObj.getString("image_thumb");
                            String csMediaMedium = imageObj.getString("image_medium");
                            String csMediaFull = imageObj.getString("image_full");
                            String csMediaCover = imageObj.getString("coverimage");

                            // Entries without a full-size URL leave their slot empty rather than
                            // creating a blank MediaInfo.
                            if (csMediaFull != null && csMediaFull.length() > 0) {

                                // Uses the server's "order" when present, otherwise the 1-based
                                // position; sortImageInfoList then orders the slots by it.
                                int nImageOrder = i + 1;
                                if (imageObj.has("order")) {
                                    nImageOrder = imageObj.getInt("order");
                                }

                                MediaInfo mediaInfo = new MediaInfo(nImageOrder, csMediaCover, csMediaSmall, csMediaMedium, csMediaFull);
                                Logger.errorLog("Position = " + i + " Image URL = " + mediaInfo.csMediumPath);
                                // Replacing in place keeps the list at MAX_IMAGES entries;
                                // remove-then-add at index i swaps the placeholder for the loaded
                                // image.
                                mediaInfoList.remove(i);
                                mediaInfoList.add(i, mediaInfo);
                            }
                        }

                        CommonMethods.sortImageInfoList(mediaInfoList);
                        imageInfoAdapter.notifyDataSetChanged();
                    } else if (obj.has("result")) {
                        JSONObject responseJSON = obj.getJSONObject("result");
                        String csStatus = responseJSON.getString("status");
                        if (!csStatus.equalsIgnoreCase("success")) {
                            if (responseJSON.has("code")) {
                                String csErrorCode = responseJSON.getString("code");
                                String csErrorMessage = responseJSON.getString("reason");
                                CommonMethods.showMessageBox("", csErrorMessage, myContext);
                            }
                        }
                    }
                } catch (JSONException e) {
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }
            } else if (msg.what == 0) {
                String strMessage = (String) msg.obj;
                CommonMethods.showMessageBox("", strMessage, myContext);
            }
        }
    };
    /**
     * Handles the save response on the main thread. what 1 is the parsed body and what 0 an error
     * string. A success status stores the returned id in csProductID and moves on, while a
     * top-level "code" shows the "Error" text.
     */
    Handler addUpdateProdcutHandler = new Handler() {
        public void handleMessage(Message msg) {
            progressDialog.dismiss();
            if (msg.what == 1) {
                try {
                    JSONObject obj = (JSONObject) msg.obj;
                    if (obj.has("result")) {
                        JSONObject responseJSON = obj.getJSONObject("result");
                        String csStatus = responseJSON.getString("status");
                        if (csStatus.equalsIgnoreCase("success")) {

                            // Keeping the returned id means a later save from this screen sends
                            // the same id back.
                            csProductID = responseJSON.getString("id");
                            Intent intent = new Intent(myContext, ConfirmProductAdded.class);
                            intent.putExtra("csProductID", csProductID);
                            intent.putExtra("csProductName", edit_product_name.getText().toString());
                            intent.putExtra("csBusinessID", csBusinessID);
                            intent.putExtra("csBusinessName", csBusinessName);
                            // These four extras come from the fields filled from the launch Intent
                            // in onCreate, not from the values typed into the form.
                            intent.putExtra("csDeliveryOption", csDeliveryOption);
                            intent.putExtra("csDeliveryType", csDeliveryType);
                            intent.putExtra("csCountryWideCharges", csCountryWideCharges);
                            intent.putExtra("csInternationalCharges", csInternationalCharges);
                            // With eNone the confirmation screen opens for a result, and its
                            // return (CONFIRM_INTENT) finishes this screen; otherwise the stored
                            // bottom-bar destination opens instead.
                            if (eBottomBar == BottomNavigationBar.BottomBarOptions.eNone) {
                                startActivityForResult(intent, CONFIRM_INTENT);
                            } else {
                                bottomNavigationBar.openViewScreen(eBottomBar);
                            }
                        }
                    } else if (obj.has("code")) {
                        String csErrorCode = obj.getString("code");
                        String csErrorMessage = obj.getString("Error");
                        CommonMethods.showMessageBox("", csErrorMessage, myContext);
                    }
                } catch (JSONException e) {
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }
            } else if (msg.what == 0) {
                String strMessage = (String) msg.obj;
                CommonMethods.showMessageBox("", strMessage, myContext);
            }
        }
    };
    /**
     * Handles the delete response. On success the screen either opens the home screen as a fresh
     * task or returns "isUpdated" to its caller and finishes. A failure status shows "reason" only
     * when "code" is present.
     */
    Handler deleteProductHandler = new Handler() {
        public void handleMessage(Message msg) {
            progressDialog.dismiss();
            if (msg.what == 1) {
                try {
                    JSONObject obj = (JSONObject) msg.obj;
                    if (obj.has("result")) {
                        JSONObject responseJSON = obj.getJSONObject("result");
                        String csStatus = responseJSON.getString("status");
                        if (csStatus.equalsIgnoreCase("success")) {
                            if (isFromView) {
                                Intent intent = new Intent(myContext, MyHomeActivity.class);
                                // NEW_TASK together with CLEAR_TASK removes the existing back
                                // stack, so Back from home cannot return to the deleted product.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                myContext.startActivity(intent);
                            } else {
                                Intent intent = getIntent();
                                intent.putExtra("isUpdated", true);
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        } else {
                            if (responseJSON.has("code")) {
                                String csErrorCode = responseJSON.getString("code");
                                String csErrorMessage = responseJSON.getString("reason");
                                CommonMethods.showMessageBox("", csErrorMessage, myContext);
                            }
                        }
                    }
                } catch (JSONException e) {
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }
            } else if (msg.what == 0) {
                String strMessage = (String) msg.obj;
                CommonMethods.showMessageBox("", strMessage, myContext);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme must be set before super.onCreate and setContentView, or it does not apply to
        // the inflated layout.
        if (CommonMethods.isBuildBelowLollipop()) {
            setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_product);

        Logger.writeErrorLog(this, getClass().getSimpleName() + ": class started");

        // getExtras() is dereferenced at once, so this screen expects to be started with extras.
        // Missing string keys come back as null, which later checks such as csProductName == null
        // allow for.
        Bundle intentParam = getIntent().getExtras();
        csBusinessID = intentParam.getString("csBusinessID");
        csBusinessName = intentParam.getString("csBusinessName");
        csProductID = intentParam.getString("csProductID");
        csProductName = intentParam.getString("csProductName");
        isFromView = intentParam.getBoolean("isFromView", false);
        csDeliveryOption = intentParam.getString("csDeliveryOption");
        csDeliveryType = intentParam.getString("csDeliveryType");
        csCountryWideCharges = intentParam.getString("csCountryWideCharges");
        csInternationalCharges = intentParam.getString("csInternationalCharges");
        // init must run first because it sets myContext, which initGridView and navigationBarInit
        // use.
        init();
        initGridView();
        navigationBarInit();


        // The loading dialog opened here stays up through the whole startup chain. onGetMyData,
        // onFail or the product handler dismisses it.
        progressDialog = ProgressDialog.show(myContext, "",
                myContext.getResources().getString(R.string.id_loading), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        // Starts the chain; if the reference data reports not updated, the chain stops here and no
        // product is fetched.
        populateDeliveryOptionList();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed without any action; other items go to the default
        // handling.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // When this screen is the only activity in its task, Back asks for confirmation before
        // closing instead of closing right away.
        if (myContext.isTaskRoot()) {
            Log.e(AppConstants.TAG, "This is root activity");
            exitMessage();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Shows a yes/no dialog. Yes finishes the activity and No only closes the dialog; any
     * exception while building it is printed and the screen stays open.
     */
    public void exitMessage() {

        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            alertDialogBuilder.setMessage(getResources().getString(R.string.id_confirm_exit_message));
            alertDialogBuilder.setTitle(getResources().getString(R.string.id_confirm_exit));
            alertDialogBuilder.setPositiveButton(getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    //if this button is clicked, close

                    //current activity
                    AddProductActivity.this.finish();
                    dialog.cancel();

                }
            });

            alertDialogBuilder.setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    //if this button is clicked, just close
                    // the dialog box and do nothing
                    dialog.cancel();
                }
            });

            //create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();

            //show alert dialog
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Binds views, applies values from the launch Intent, and wires every listener. It also sets
     * myContext, which the other methods and the Handlers rely on, so it must run before them.
     */
    public void init() {
        myContext = this;
        text_title = (TextView) findViewById(R.id.textTitle);
        text_country_wide_charges = (TextView) findViewById(R.id.text_country_wide_charges);
        text_world_wide_charges = (TextView) findViewById(R.id.text_world_wide_charges);
        text_close_stock_on_hand = (TextView) findViewById(R.id.text_close_stock_on_hand);
        text_open_stock_on_hand = (TextView) findViewById(R.id.text_open_stock_on_hand);
        text_qty_sold = (TextView) findViewById(R.id.text_qty_sold);
        text_add_photo = (TextView) findViewById(R.id.text_add_photo);
        edit_product_name = (EditText) findViewById(R.id.edit_product_name);
        edit_product_description = (EditText) findViewById(R.id.edit_product_description);
        edit_delivery_instructions = (EditText) findViewById(R.id.edit_delivery_instructions);
        edit_stock_received = (EditText) findViewById(R.id.edit_stock_received);
        edit_product_price = (EditText) findViewById(R.id.edit_product_price);
        edit_product_tax = (EditText) findViewById(R.id.edit_product_tax);
        edit_country_wide_charges = (EditText) findViewById(R.id.edit_country_wide_charges);
        edit_world_wide_charges = (EditText) findViewById(R.id.edit_world_wide_charges);
        profile_image_layout = (LinearLayout) findViewById(R.id.profile_image_layout);
        btn_save_product = (LinearLayout) findViewById(R.id.btn_save_product);
        btn_delete_product = (LinearLayout) findViewById(R.id.btn_delete_product);
        chk_free_product = (CheckBox) findViewById(R.id.chk_free_product);
        text_currency_name = (TextView) findViewById(R.id.text_currency_name);
        text_retry_upload = (TextView) findViewById(R.id.text_retry_upload);
        img_profile = (ImageView) findViewById(R.id.img_profile);
        btn_back = (ImageView) findViewById(R.id.btn_back);
        btn_tick = (ImageView) findViewById(R.id.btn_tick);
        draggableGridView = (DNDGridView) findViewById(R.id.draggableGridView);
        layout_country_wide_charges = (RelativeLayout) findViewById(R.id.layout_country_wide_charges);
        layout_world_wide_charges = (RelativeLayout) findViewById(R.id.layout_world_wide_charges);
        spinner_delivery_options = (Spinner) findViewById(R.id.spinner_delivery_options);
        spinner_delivery_type = (Spinner) findViewById(R.id.spinner_delivery_type);

        // Delivery type id "2" selects the per-order label strings for both charge rows; any other
        // value, or null, selects the per-product labels. The type spinner listener applies the
        // same rule later.
        if (csDeliveryType != null && csDeliveryType.equalsIgnoreCase("2")) {
            text_country_wide_charges.setText(getResources().getString(R.string.id_countrywide_delivery_charges_order));
            text_world_wide_charges.setText(getResources().getString(R.string.id_international_delivery_charges_order));
        } else {
            text_country_wide_charges.setText(getResources().getString(R.string.id_countrywide_delivery_charges_product));
            text_world_wide_charges.setText(getResources().getString(R.string.id_international_delivery_charges_product));
        }

        // Charges passed in the Intent pre-fill the fields. getProductData may overwrite them
        // later with the server amounts.
        if (csCountryWideCharges != null && csCountryWideCharges.length() > 0) {
            edit_country_wide_charges.setText(csCountryWideCharges);
        }
        if (csInternationalCharges != null && csInternationalCharges.length() > 0) {
            edit_world_wide_charges.setText(csInternationalCharges);
        }
        text_title.setText(csBusinessName);

        // With no product name in the Intent, the screen is treated as a new product, so the
        // delete button is hidden.
        if (csProductName == null || csProductName.length() <= 0) {
            btn_delete_product.setVisibility(View.GONE);
        }

        btn_save_product.setOnClickListener(AddProductActivity.this);
        btn_delete_product.setOnClickListener(AddProductActivity.this);
        text_retry_upload.setOnClickListener(myContext);
        btn_back.setOnClickListener(AddProductActivity.this);
        btn_tick.setOnClickListener(myContext);

        myInfo = new MyInfo(myContext);
        myInfo.setListener(myContext);

        // Ticking "free" disables the price field. addProduct then sends "0" as the price whatever
        // the field holds.
        chk_free_product.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                CommonMethods.hideSoftKeyboard(myContext);
                if (isChecked) {
                    CommonMethods.addActionPerformedEventSectionOnFlurry("ADD_PRODUCT", "Free_Option", "Used");
                    edit_product_price.setEnabled(false);
                } else {
                    edit_product_price.setEnabled(true);
                }
            }
        });

        uploadFile = new UploadFile(myContext);
        uploadFile.setListener(myContext);

        // Each change to the name field records the current keyboard input language in
        // csProfileTitleLocal.
        edit_product_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                csProfileTitleLocal = CommonMethods.getInputLanguage(myContext);
                Log.e(AppConstants.TAG, "csProfile Title Locale =  " + csProfileTitleLocal);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                csProfileTitleLocal = CommonMethods.getInputLanguage(myContext);
                Log.e(AppConstants.TAG, "csProfile Title Locale =  " + csProfileTitleLocal);
            }
        });


        // While a finger is down on this multi-line field, the parent is told not to take the
        // touch, so the field can scroll its own text. The flag is cleared again on ACTION_UP.
        // Returning false lets the EditText still handle the event itself.
        edit_product_description.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (v.getId()) {
                    case R.id.edit_product_description:
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        switch (event.getAction() & MotionEvent.ACTION_MASK) {
                            case MotionEvent.ACTION_UP:
                                v.getParent().requestDisallowInterceptTouchEvent(false);
                                break;
                        }
                        break;
                }
                return false;
            }
        });

        edit_delivery_instructions.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (v.getId()) {
                    case R.id.edit_delivery_instructions:
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        switch (event.getAction() & MotionEvent.ACTION_MASK) {
                            case MotionEvent.ACTION_UP:
                                v.getParent().requestDisallowInterceptTouchEvent(false);
                                break;
                        }
                        break;
                }
                return false;
            }
        });


        // The listener is empty; the delivery option and type lists are read straight from
        // xRefTable in the populate methods.
        xRefTableObject = new xRefTable(myContext);
        xRefTableObject.setListener(new xRefTable.xRefTableListener() {
            @Override
            public void onGetXRefData(JSONObject responseObject) {

            }
        });
        // Row 0 is a prompt string, not an option. That is why the listeners and
        // updateDeliveryOption shift indexes by one.
        deliveryOptionArrayAdapter = new ArrayAdapter<String>(myContext, android.R.layout.simple_spinner_dropdown_item);
        deliveryOptionArrayAdapter.add(getResources().getString(R.string.id_delivery_availability));
        spinner_delivery_options.setSelection(0);
        spinner_delivery_options.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) spinner_delivery_options.getSelectedView().findViewById(android.R.id.text1)).setTextColor(Color.BLACK);

                // The prompt row clears the selection and returns early, leaving the charge rows
                // and keyboard as they were.
                if (position == 0) {
                    selectedDeliveryOption = null;
                    return;
                } else {
                    selectedDeliveryOption = deliveryOptionList.get(position - 1);
                    // Hides every dependent view first, then re-shows only what the chosen option
                    // needs. Switching from the combined option to international therefore hides
                    // the country-wide row.
                    layout_country_wide_charges.setVisibility(View.GONE);
                    layout_world_wide_charges.setVisibility(View.GONE);
                    spinner_delivery_type.setVisibility(View.GONE);
                    // The delivery-type spinner is shown for every option except free, pickup only
                    // and not applicable.
                    if (!selectedDeliveryOption.csOptionID.equalsIgnoreCase(AppConstants.FREE)
                            && !selectedDeliveryOption.csOptionID.equalsIgnoreCase(AppConstants.PICKUP_ONLY)
                            && !selectedDeliveryOption.csOptionID.equalsIgnoreCase(AppConstants.NA)) {
                        spinner_delivery_type.setVisibility(View.VISIBLE);
                    }

                    if (selectedDeliveryOption.csOptionID.equalsIgnoreCase(AppConstants.COUNTRY_WIDE)) {
                        layout_country_wide_charges.setVisibility(View.VISIBLE);
                    } else if (selectedDeliveryOption.csOptionID.equalsIgnoreCase(AppConstants.INTERNATIONAL)) {
                        layout_world_wide_charges.setVisibility(View.VISIBLE);
                    } else if (selectedDeliveryOption.csOptionID.equalsIgnoreCase(AppConstants.COUNTRY_WIDE_INTERNATIONAL)) {
                        layout_country_wide_charges.setVisibility(View.VISIBLE);
                        layout_world_wide_charges.setVisibility(View.VISIBLE);
                    }
                }
                CommonMethods.hideSoftKeyboard(myContext);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                CommonMethods.hideSoftKeyboard(myContext);
            }
        });

        deliveryTypeArrayAdapter = new ArrayAdapter<String>(myContext, android.R.layout.simple_spinner_dropdown_item);
        spinner_delivery_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) spinner_delivery_type.getSelectedView().findViewById(android.R.id.text1)).setTextColor(Color.BLACK);

                // No prompt row here, so position indexes deliveryTypeList directly; type "2"
                // switches both charge labels to the per-order strings.
                selectedDeliveryType = deliveryTypeList.get(position);
                if (selectedDeliveryType.csOptionID.equalsIgnoreCase("2")) {
                    text_country_wide_charges.setText(getResources().getString(R.string.id_countrywide_delivery_charges_order));
                    text_world_wide_charges.setText(getResources().getString(R.string.id_international_delivery_charges_order));
                } else {
                    text_country_wide_charges.setText(getResources().getString(R.string.id_countrywide_delivery_charges_product));
                    text_world_wide_charges.setText(getResources().getString(R.string.id_international_delivery_charges_product));
                }
                CommonMethods.hideSoftKeyboard(myContext);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                CommonMethods.hideSoftKeyboard(myContext);
            }
        });
    }

    /**
     * Attaches the shared bottom navigation bar with Home selected. When a product name came in
     * the Intent (editing), the bar is told that saving is required.
     */
    public void navigationBarInit(){

        navigation=findViewById(R.id.navigation);
        bottomNavigationBar = BottomNavigationBar.get(getApplication());
        bottomNavigationBar.navigationBarInit(myContext, navigation);
        bottomNavigationBar.setEventName("ADD_PRODUCT");
        bottomNavigationBar.selectButton(BottomNavigationBar.BottomBarOptions.eHome);

        if(csProductName!=null && csProductName.length()>0 ){
            bottomNavigationBar.setRequiredSave(true);
        }

    }

    /**
     * Only a network failure dismisses the loading dialog here; other failures leave it for the
     * caller's flow.
     */
    @Override
    public void onFail(boolean isNetworkFailure) {
        if (isNetworkFailure) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void onGetMyData(JSONObject responseObj) {
        String csCountryID = "";
        try {
            if (responseObj.has("CountryId")) {
                csCountryID = responseObj.getString("CountryId");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        updateSelectedCountry(csCountryID);
        if (csBusinessID.length() > 0 && csProductID.length() > 0) {
            getProductData();
        } else {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The keyboard is hidden before every button action, so message boxes and dialogs are not
        // covered by it.
        CommonMethods.hideSoftKeyboard(myContext);
        switch (id) {
            case R.id.btn_save_product:
            case R.id.btn_tick:
                addProduct();
                break;
            case R.id.btn_delete_product:
                // Delete checks connectivity before showing its confirmation dialog, so the user
                // is not asked to confirm a request that cannot be sent.
                if (!CommonMethods.isNetworkAvailable(myContext)) {
                    String strMessage = getResources().getString(R.string.id_network_error);
                    CommonMethods.showMessageBox("", strMessage, myContext);
                    return;
                }
                CommonMethods.addActionPerformedEventSectionOnFlurry("ADD_PRODUCT", "ItemInfo", "Deleted");
                RemoveProductMessage();
                break;
            case R.id.text_retry_upload:
                // Retry resumes the queue from its current head, always as a full upload even if
                // the failed one was a cover-only upload.
                startUploading(false);
                text_retry_upload.setVisibility(View.GONE);
                break;
        }
    }


    /**
     * Empty id does nothing. Otherwise the first country whose id matches case-insensitively
     * becomes the currency country and its currency name is shown; with no match the previous
     * selection stays.
     */
    public void updateSelectedCountry(String csCountryID) {
        if (csCountryID.length() <= 0) {
            return;
        }
        countryArrayList = xRefTable.getCountryList(myContext, false);
        for (int i = 0; i < countryArrayList.size(); i++) {
            Country countryObj = countryArrayList.get(i);
            if (countryObj.csCountryID.equalsIgnoreCase(csCountryID)) {
                selectedCurrencyCountry = countryObj;

                if (selectedCurrencyCountry != null) {
                    text_currency_name.setText(selectedCurrencyCountry.csCurrencyName);
                }

                break;
            }
        }
    }

    /**
     * The option list and spinner are filled only when the reference data says it is up to date.
     * Success continues the chain into populateDeliveryTypeList.
     */
    public void populateDeliveryOptionList() {
        if (xRefTable.isDeliveryOptionUpdated(myContext)) {
            deliveryOptionList = xRefTable.getDeliveryOptionList(myContext);
            spinnerForDeliveryOption();
            populateDeliveryTypeList();
        }
    }

    /**
     * Fills the type spinner and then requests account data; onGetMyData continues the chain.
     */
    public void populateDeliveryTypeList() {
        if (xRefTable.isDeliveryTypeUpdated(myContext)) {
            deliveryTypeList = xRefTable.getDeliveryTypeList(myContext);
            spinnerForDeliveryType();
            myInfo.getMyInfo();
        }
    }

    /**
     * Passes the whole slot list and the tapped index to the full-screen viewer. While an upload
     * is still running, the viewer opens with "isViewOnly", so no edit can race the queue.
     */
    public void showFullScreenImage(int index) {
        Intent intent = new Intent(myContext, FullScreenImage.class);
        intent.putExtra("imageIndex", index);
        intent.putExtra("mediaInfoList", mediaInfoList);
        intent.putExtra("Title", edit_product_name.getText().toString());
        if (uploadProgressDialog != null && uploadProgressDialog.isShowing()) {
            if (uploadProgressDialog.getProgress() != uploadProgressDialog.getMax()) {
                intent.putExtra("isViewOnly", true);
            }
        }
        startActivityForResult(intent, FULLSCREEN_INTENT);
    }

    /*FOR IMAGE HANDLING*/

    public void AddImage() {

        // Item 0 is the gallery and item 1 the camera; the handler below maps the index to
        // isPhoto.
        CharSequence[] options = {getResources().getString(R.string.id_choose_a_photo), getResources().getString(R.string.id_choose_from_camera)};
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {


                if (which == 0) {
                    isPhoto = false;
                    TakeStoragePermission();
                } else {
                    isPhoto = true;
                    TakePhotoPermission();
                }

                dialog.dismiss();
            }
        });
        builder.setPositiveButton(getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                //if this button is clicked, just close
                // the dialog box and do nothing
                dialog.cancel();
            }
        });

        builder.show();
    }

    /**
     * The camera path needs both camera and storage permission. It checks camera first and then,
     * through TakeStoragePermission, storage. If the user has refused before (a rationale is due),
     * it sends them to app settings rather than asking again.
     */
    public void TakePhotoPermission() {

        if (ContextCompat.checkSelfPermission(myContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(myContext, Manifest.permission.CAMERA)) {
                String strMessage = getResources().getString(R.string.id_camera_permission_msg);
                CommonMethods.openAppSettings(strMessage, myContext);
            } else {
                // Request code 100 marks the camera permission; onRequestPermissionsResult resumes
                // with the storage check.
                ActivityCompat.requestPermissions(myContext, new String[]{Manifest.permission.CAMERA}, 100);
            }
        } else {
            TakeStoragePermission();
        }
    }

    /**
     * Asks for read storage with request code 200 and returns; the permission callback continues
     * the flow. When already granted, it opens the camera or the multi-select gallery according to
     * isPhoto.
     */
    public void TakeStoragePermission() {
        if (ContextCompat.checkSelfPermission(myContext, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(myContext, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 200);
            return;
        }

        if (isPhoto) {
            TakePhoto();
        } else {
            TakePhotoFromMultiSelectGallery();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Handles the two request codes used above. An empty grantResults array, which happens
        // when the request is interrupted, is treated as a denial.
        switch (requestCode) {
            case 100:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    TakeStoragePermission();
                } else {
                    showPermissionPopup();
                }
                break;
            case 200:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (isPhoto) {
                        TakePhoto();
                    } else {
                        TakePhotoFromMultiSelectGallery();
                    }
                } else {
                    showPermissionPopup();
                }
                break;
        }
    }

    /**
     * Lists only permissions that are still denied and whose rationale is not due, which covers
     * the "don't ask again" case. For example, a camera request with both denied gives "Camera,
     * Storage" once the final ", " is cut. When nothing qualifies, no dialog is shown.
     */
    public void showPermissionPopup() {

        String permission = "";

        if (isPhoto) {
            if (ContextCompat.checkSelfPermission(myContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(myContext, Manifest.permission.CAMERA)) {
                    permission = getResources().getString(R.string.id_camera) + ", ";
                }
            }
        }
        if (ContextCompat.checkSelfPermission(myContext, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(myContext, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                permission += getResources().getString(R.string.id_storage) + ", ";
            }
        }

        if (permission.length() > 0) {
            // Drops the trailing ", " that each appended name carries.
            permission = permission.substring(0, permission.length() - 2);
            permission = String.format(getResources().getString(R.string.id_permission_denied_msg), permission);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            alertDialogBuilder.setMessage(permission);

            alertDialogBuilder.setPositiveButton(getResources().getString(R.string.id_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    //if this button is clicked, just close
                    // the dialog box and do nothing
                    dialog.cancel();
                }
            });

            //create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();

            //show alert dialog
            alertDialog.show();
        }
    }

    /**
     * Single-image picker. Its result is uploaded directly by the GALLERY_INTENT branch, not
     * through the queue.
     */
    public void TakePhotoFromGallery() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, GALLERY_INTENT);
    }

    public void TakePhotoFromMultiSelectGallery() {

        // The number of free slots left is MAX_IMAGES minus the first free index. For example,
        // with slots 0 and 1 filled the index is 2, so the gallery may return up to 4 images.
        int nEmptyIndex = getEmptyIndex();
        int nMaxRange = MAX_IMAGES - nEmptyIndex;

        Intent gallery = new Intent(this, CustomPhotoGalleryActivity.class);
        gallery.putExtra("MAX_RANGE", nMaxRange);
        startActivityForResult(gallery, MULTI_SELECT_GALLERY_INTENT);
    }

    /**
     * Creates the target file and hands its Uri to the camera app through EXTRA_OUTPUT; the photo
     * is read back from that path in onActivityResult. Before Lollipop a plain file Uri is used,
     * later a FileProvider Uri under the app's authority. A null file means nothing is launched.
     */
    public void TakePhoto() {
        try {
            File file = CommonMethods.getPathForCameraImage(this);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (file != null) {
                csTempCameraImagePath = file.getAbsolutePath();
                Uri imageUri = null;
                if (CommonMethods.isBuildBelowLollipop()) {
                    imageUri = Uri.fromFile(new File(csTempCameraImagePath));
                } else {
                    imageUri = FileProvider.getUriForFile(myContext, "com.ixsavel.workapp.provider", file);
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

                startActivityForResult(intent, PHOTO_INTENT);
            }
        } catch (Exception e) {
            Logger.errorLog("R.id.rlHomeCamera :" + e.getMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.e(AppConstants.TAG, "Result Code = " + resultCode);
        Log.e(AppConstants.TAG, "requestCode = " + requestCode);

        if (requestCode == GALLERY_INTENT) {

            if (resultCode == RESULT_OK) {
                // The picked content Uri is resolved to a file path; an empty or null path means
                // the image is skipped silently.
                Uri selectedImage = data.getData();
                Bundle extras = data.getExtras();
                String strImagePath = CommonMethods.getRealPathFromURI(selectedImage, myContext);
                if (strImagePath != null && strImagePath.length() > 0) {
                    uploadFile.uploadImageOrFile(new File(strImagePath), AppConstants.PRODUCT, "image/jpg", "", true);
                }
            }

        } else if (requestCode == MULTI_SELECT_GALLERY_INTENT) {

            if (resultCode == RESULT_OK) {

                ArrayList<String> imagesPathList;
                try {
                    // The gallery returns file paths. Each becomes a queue entry and the queue
                    // restarts from these paths only, because clear() drops anything left over.
                    // Any failure, including missing extras, is shown as a toast.
                    imagesPathList = data.getExtras().getStringArrayList("selectedImages");
                    UploadImageList.clear();
                    for (String path : imagesPathList) {
                        MediaInfo mediaInfo = new MediaInfo(path, "");
                        UploadImageList.add(mediaInfo);
                    }
                    startUploading(false);
                } catch (Exception e) {
                    Toast.makeText(myContext, "Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

        } else if (requestCode == PHOTO_INTENT) {

            if (resultCode == RESULT_OK) {
                // The camera output is copied into the app cache directory and the original is
                // deleted. Only the cache copy is queued, and only if the copy exists.
                File file = new File(csTempCameraImagePath);

                String copyFilePath = myContext.getCacheDir().getAbsolutePath() + "/" + file.getName();
                CommonMethods.copyFile(myContext, csTempCameraImagePath, copyFilePath);
                file.delete();
                file = new File(copyFilePath);
                if (file.exists()) {
                    ArrayList<String> imagesPathList = new ArrayList<String>();
                    imagesPathList.add(copyFilePath);

                    UploadImageList.clear();
                    for (String path : imagesPathList) {
                        MediaInfo mediaInfo = new MediaInfo(path, "");
                        UploadImageList.add(mediaInfo);
                    }
                    startUploading(false);
                }
            }

        } else if (requestCode == FULLSCREEN_INTENT) {

            // The viewer returns the possibly reordered or trimmed slot list, which replaces the
            // grid. If it reports an edit at a valid index, that one image is queued as a
            // cover-only upload.
            ArrayList<MediaInfo> mediaInfoList = (ArrayList<MediaInfo>) data.getSerializableExtra("mediaInfoList");
            updateImageList(mediaInfoList);

            boolean isImageEdited = data.getBooleanExtra("isEdited", false);
            int nMediaIndex = data.getIntExtra("nMediaIndex", -1);
            if (isImageEdited && nMediaIndex >= 0) {
                UploadImageList = new ArrayList<MediaInfo>();
                UploadImageList.add(mediaInfoList.get(nMediaIndex));
                startUploading(true);
            }

        } else if (requestCode == CONFIRM_INTENT) {
            // Whatever the confirmation screen returns, this screen reports "isUpdated" and
            // closes, so the caller can refresh.
            Intent intent = getIntent();
            intent.putExtra("isUpdated", true);
            setResult(RESULT_OK, intent);
            finish();
        } else if (requestCode == CROP_INTENT) {
            if (resultCode == RESULT_OK) {
                Bundle extras = data.getExtras();
                // The returned list replaces the queue wholesale and uploading starts from its
                // first entry.
                UploadImageList = (ArrayList<MediaInfo>) data.getSerializableExtra("mediaInfoList");
                startUploading(false);
            }
        }
    }

    /**
     * Uploads only the queue head. onImageUploadDone chains the rest, so this is called once per
     * batch (or on retry). An empty or null queue does nothing.
     */
    public void startUploading(boolean isCoverOnly) {

        if (UploadImageList != null && UploadImageList.size() > 0) {

            String csMediaFullPath = UploadImageList.get(0).csMediaFull;
            String strOrignalFileName = CommonMethods.getFileNameFromPath(UploadImageList.get(0).csMediaFull);
            File coverFile = null;
            // A cover file is sent only when the head entry has a non-empty cover path.
            if (UploadImageList.get(0).csImageCover != null && UploadImageList.get(0).csImageCover.length() > 0) {
                coverFile = new File(UploadImageList.get(0).csImageCover);
            }

            // UploadFile's own dialog is turned off because this method shows a horizontal one
            // that counts files.
            uploadFile.setShowProgressDialog(false);

            if (isCoverOnly) {
                uploadFile.uploadImageCoverOnly(new File(csMediaFullPath), strOrignalFileName, coverFile, AppConstants.PRODUCT, "image/jpg", UploadImageList.get(0).nRotateAngle);
            } else {

                uploadFile.uploadImageOnServer(new File(csMediaFullPath), coverFile, AppConstants.PRODUCT, "image/jpg", UploadImageList.get(0).nRotateAngle);
            }
            uploadProgressDialog = new ProgressDialog(myContext);
            uploadProgressDialog.setMessage(getResources().getString(R.string.id_uploading_photo_please_wait));
            uploadProgressDialog.setIndeterminate(false);
            uploadProgressDialog.setCancelable(false);
            uploadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            uploadProgressDialog.show();
            uploadProgressDialog.setProgress(0);
            // Max is the batch size and progress counts finished files. For example, three queued
            // images run 0, 1, 2, 3, and the dialog closes at 3.
            uploadProgressDialog.setMax(UploadImageList.size());
        }
    }

    /**
     * Asks for an image title and uploads the image either way. OK keeps the typed text in
     * csImageTitle and Cancel clears it first; errors while building the dialog are shown in a
     * message box.
     */
    public void openTitleDialog(String strImagePath) {

        try {
            final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));

            final EditText input = new EditText(this);
            input.setSingleLine(true);
            alert.setView(input);

            alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                    String strTitle = input.getText().toString();
                    csImageTitle = strTitle;
                    uploadFile.uploadImageOrFile(new File(strImagePath), AppConstants.PRODUCT, "image/jpg", "", true);
                    dialog.cancel();

                }
            });

            alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Canceled.
                    csImageTitle = "";
                    uploadFile.uploadImageOrFile(new File(strImagePath), AppConstants.PRODUCT, "image/jpg", "", true);

                    imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                    dialog.cancel();
                }
            });
            alert.show();

        } catch (Exception e) {
            CommonMethods.showMessageBox("", e.getMessage(), myContext);
        }
    }


    @Override
    public void onImageUploadDone(JSONObject jsonObject) {
        try {
            String csImageFull = jsonObject.getString("largeImageURL");
            String csImageMedium = jsonObject.getString("mediumImageURL");
            String csImageThumbnail = jsonObject.getString("smallImageURL");
            String csImageCover = jsonObject.getString("coverImageURL");

            csImageTitle = "";
            MediaInfo mediaInfo = new MediaInfo(-1, csImageCover, csImageThumbnail, csImageMedium, csImageFull);
            // If the head was already a remote URL, it was an existing image being re-uploaded.
            // Only its cover is refreshed: the cached image is evicted and the slot whose
            // full-image file name matches gets the new cover. A local file instead fills the
            // first free slot.
            if (CommonMethods.isValidURL(UploadImageList.get(0).csMediaFull)) {
                csImageTitle = "";
                CommonMethods.resetPicassoCache(myContext, csImageCover);
                updateImageInfo(csImageCover);
            } else {
                addImageInfo(mediaInfo);
            }


            if (UploadImageList != null && UploadImageList.size() > 0) {
                UploadImageList.remove(0);
                if (UploadImageList.size() > 0) {
                    String csMediaFullPath = UploadImageList.get(0).csMediaFull;
                    File coverFile = null;
                    if (UploadImageList.get(0).csImageCover != null && UploadImageList.get(0).csImageCover.length() > 0) {
                        coverFile = new File(UploadImageList.get(0).csImageCover);
                    }
                    uploadFile.uploadImageOnServer(new File(csMediaFullPath), coverFile, AppConstants.PRODUCT, "image/jpg", UploadImageList.get(0).nRotateAngle);
                }
            }

            if (uploadProgressDialog != null && uploadProgressDialog.isShowing()) {
                // Progress is derived from what is left. With max 3 and one file still queued,
                // progress becomes 2.
                int nCurrentProgress = uploadProgressDialog.getMax() - UploadImageList.size();
                uploadProgressDialog.setProgress(nCurrentProgress);

                if (uploadProgressDialog != null && uploadProgressDialog.isShowing()) {
                    // The dialog is dismissed and nulled only when every file in the batch is
                    // done; the null lets the other checks treat uploading as finished.
                    if (uploadProgressDialog.getProgress() == uploadProgressDialog.getMax()) {
                        uploadProgressDialog.dismiss();
                        uploadProgressDialog = null;
                    }
                }
            }
        } catch (JSONException e) {
            CommonMethods.showMessageBox("", e.getMessage(), myContext);
            csImageTitle = "";
        }
    }

    @Override
    public void onFileUploadDone(JSONObject jsonObject) {

    }

    @Override
    public void onFileUploadFailed() {
        // The failed head stays in the queue, so the retry link restarts from the same file;
        // dismissing the dialog unblocks the form.
        text_retry_upload.setVisibility(View.VISIBLE);
        uploadProgressDialog.dismiss();
        uploadProgressDialog = null;
    }


    /**
     * Empty input keeps the current selection. Otherwise the matching option is stored and the
     * spinner moves to i + 1 to skip the prompt row; with no match nothing changes.
     */
    public void updateDeliveryOption(String csDeliveryOption) {

        if (csDeliveryOption.length() <= 0) {
            return;
        }

        for (int i = 0; i < deliveryOptionList.size(); i++) {
            OptionType optionType = deliveryOptionList.get(i);
            if (optionType.csOptionID.equalsIgnoreCase(csDeliveryOption)) {
                selectedDeliveryOption = optionType;
                spinner_delivery_options.setSelection(i + 1);
                break;
            }
        }
    }


    /**
     * An empty id falls back to the first delivery type; this needs deliveryTypeList to be
     * non-empty. A non-empty id with no match keeps the current selection.
     */
    public void updateDeliveryType(String csDeliveryTypeId) {
        if (csDeliveryTypeId.length() <= 0) {
            selectedDeliveryType = deliveryTypeList.get(0);
            spinner_delivery_type.setSelection(0);
            return;
        }

        for (int i = 0; i < deliveryTypeList.size(); i++) {
            OptionType optionType = deliveryTypeList.get(i);
            if (optionType.csOptionID.equalsIgnoreCase(csDeliveryTypeId)) {
                selectedDeliveryType = optionType;
                spinner_delivery_type.setSelection(i);
                break;
            }
        }
    }


    public void getProductData() {
        // Reuses the startup loading dialog if it is still showing, so two dialogs are not
        // stacked.
        if (progressDialog == null || !progressDialog.isShowing()) {

            progressDialog = ProgressDialog.show(this, "",
                    getResources().getString(R.string.id_loading), true);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }

        // Sends the product id and language code on a worker thread and posts the parsed JSON with
        // what 1. Other HTTP statuses post what -1, which the handler only uses to dismiss the
        // dialog. Any exception posts a failure string with what 0.
        Thread loginThread = new Thread(new Runnable() {
            public void run() {
                HttpAppRequest handler = new HttpAppRequest(myContext);

                try {

                    JSONObject requestJSON = new JSONObject();
                    JSONObject paramJSON = new JSONObject();
                    String strResponse = "";

                    paramJSON = new JSONObject();
                    paramJSON.put("id", csProductID);
                    requestJSON.put("data", paramJSON);
                    requestJSON.put("lang", CommonMethods.getLangCode());
                    Log.e(AppConstants.TAG, "get Prodcut Param = " + requestJSON.toString());
                    AppResponse appResponse = handler.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/apr",
                            requestJSON.toString(), true);
                    int nStatusCode = appResponse.getStatusCode();
                    if (nStatusCode == HttpURLConnection.HTTP_OK) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(appResponse.getContent()));
                        StringBuffer sb = new StringBuffer("");

                        String line = "";
                        String linSep = System.getProperty("line.separator");
                        try {
                            // Rebuilds the body line by line with the platform separator; the
                            // separators do not affect the JSON parse.
                            while ((line = reader.readLine()) != null) {
                                sb.append(line + linSep);
                            }
                        } finally {
                            reader.close();
                        }
                        strResponse = sb.toString();
                        JSONObject responseJSON = new JSONObject(strResponse);
                        Log.e(AppConstants.TAG, strResponse);
                        getProdcutHandler.obtainMessage(1, responseJSON).sendToTarget();
                    } else {
                        getProdcutHandler.sendEmptyMessage(-1);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    String strMessage = getResources().getString(R.string.id_network_response_failure);
                    getProdcutHandler.obtainMessage(0, strMessage).sendToTarget();
                }
            }
        });

        loginThread.start();
    }


    /**
     * Marks name, description and price with the required style, then turns each non-empty one
     * green. Price first has leading zeros stripped: "000" stays required, while "0.5" becomes
     * ".5" and turns green.
     */
    public void updateRequiredFiled() {
        CommonMethods.setViewBackground(edit_product_name, R.drawable.edit_required_box, myContext);
        CommonMethods.setViewBackground(edit_product_description, R.drawable.edit_required_box, myContext);
        CommonMethods.setViewBackground(edit_product_price, R.drawable.edit_required_box, myContext);

        if (edit_product_name.getText().toString().trim().length() > 0) {
            CommonMethods.setViewBackground(edit_product_name, R.drawable.edit_green_box, myContext);
        }

        if (edit_product_description.getText().toString().trim().length() > 0) {
            CommonMethods.setViewBackground(edit_product_description, R.drawable.edit_green_box, myContext);
        }

        if (edit_product_price.getText().toString().trim().replaceAll("^0*", "").trim().length() > 0) {
            CommonMethods.setViewBackground(edit_product_price, R.drawable.edit_green_box, myContext);
        }
    }

    /**
     * Validates and then saves. Checks run in order: network, running upload, registered keys,
     * name and description, charges needed by the delivery option, and price. The first failure
     * shows a message and stops the save.
     */
    public void addProduct() {

        if (!CommonMethods.isNetworkAvailable(myContext)) {
            String strMessage = getResources().getString(R.string.id_network_error);
            CommonMethods.showMessageBox("", strMessage, myContext);
            return;
        }
        if (uploadProgressDialog != null && uploadProgressDialog.isShowing()) {
            if (uploadProgressDialog.getProgress() != uploadProgressDialog.getMax()) {
                String strMessage = getResources().getString(R.string.id_image_uploading_in_process);
                CommonMethods.showMessageBox("", strMessage, myContext);
                return;
            }
        }

        // Saving needs both stored account keys. Without them the registration dialog is shown
        // instead.
        if (AppConstants.appContact.csPublicKey.length() <= 0 || AppConstants.appContact.csPrivateKey.length() <= 0) {
            CommonMethods.showRegisterDialog(myContext);
            return;
        }

        String csProductName = edit_product_name.getText().toString().trim();
        String csProductDescription = edit_product_description.getText().toString().trim();
        String csDeliveryInstructions = edit_delivery_instructions.getText().toString().trim();
        String csProductStock = edit_stock_received.getText().toString().trim();
        String csProductPrice = edit_product_price.getText().toString().trim();
        // The opening stock comes from the label filled by the loaded product. For a new product
        // it holds whatever the layout sets.
        String csProductStockOnHand = text_open_stock_on_hand.getText().toString().trim();
        String csTaxRate = edit_product_tax.getText().toString().trim();
        String csDeliveryOptionId = "";
        if (selectedDeliveryOption != null) {
            csDeliveryOptionId = selectedDeliveryOption.csOptionID;
        }
        String csDeliveryTypeId = "";
        if (selectedDeliveryType != null) {
            csDeliveryTypeId = selectedDeliveryType.csOptionID;
        }
        String csCountryWideCharges = edit_country_wide_charges.getText().toString().trim();
        String csInternationalCharges = edit_world_wide_charges.getText().toString().trim();


        // Field colours are refreshed before the checks, so the user sees which required fields
        // are empty even when the save stops.
        updateRequiredFiled();

        if (csProductName.length() <= 0 && csProductDescription.length() <= 0) {
            String strMessage = getResources().getString(R.string.id_please_enter_name_and_description);
            CommonMethods.showMessageBox("", strMessage, myContext);
            return;
        }
        if (csProductName.length() <= 0) {
            String strMessage = getResources().getString(R.string.id_please_enter_name);
            CommonMethods.showMessageBox("", strMessage, myContext);
            return;
        }
        if (csProductDescription.length() <= 0) {
            String strMessage = getResources().getString(R.string.id_please_enter_description);
            CommonMethods.showMessageBox("", strMessage, myContext);
            return;
        }

        // Country-wide charges are required only for the country-wide and combined options;
        // international charges only for the international and combined options.
        if (selectedDeliveryOption != null && (selectedDeliveryOption.csOptionID.equalsIgnoreCase(AppConstants.COUNTRY_WIDE) ||
                selectedDeliveryOption.csOptionID.equalsIgnoreCase(AppConstants.COUNTRY_WIDE_INTERNATIONAL))) {
            if (edit_country_wide_charges.getText().toString().trim().length() <= 0) {
                String strMessage = getResources().getString(R.string.id_country_wide_charges_missing);
                CommonMethods.showMessageBox("", strMessage, myContext);
                return;
            }
        }

        if (selectedDeliveryOption != null && (selectedDeliveryOption.csOptionID.equalsIgnoreCase(AppConstants.INTERNATIONAL) ||
                selectedDeliveryOption.csOptionID.equalsIgnoreCase(AppConstants.COUNTRY_WIDE_INTERNATIONAL))) {
            if (edit_world_wide_charges.getText().toString().trim().length() <= 0) {
                String strMessage = getResources().getString(R.string.id_international_charges_missing);
                CommonMethods.showMessageBox("", strMessage, myContext);
                return;
            }
        }

        boolean isForFree = chk_free_product.isChecked();
        // Stripping leading zeros turns "0" into "", so a zero price fails the check below unless
        // "free" is ticked. "007" becomes "7" and passes.
        csProductStock = csProductStock.replaceAll("^0*", "");
        csProductPrice = csProductPrice.replaceAll("^0*", "");
        if ((csProductPrice.length() > 0 && !csProductPrice.equalsIgnoreCase("0")) || isForFree) {

            if (csDeliveryOptionId.equalsIgnoreCase(AppConstants.COUNTRY_WIDE) ||
                    csDeliveryOptionId.equalsIgnoreCase(AppConstants.COUNTRY_WIDE_INTERNATIONAL)) {
                // For options that use them, the charges are re-read without trim(); for other
                // options the trimmed values read above are sent.
                csCountryWideCharges = edit_country_wide_charges.getText().toString();
            }

            if (csDeliveryOptionId.equalsIgnoreCase(AppConstants.INTERNATIONAL) ||
                    csDeliveryOptionId.equalsIgnoreCase(AppConstants.COUNTRY_WIDE_INTERNATIONAL)) {
                csInternationalCharges = edit_world_wide_charges.getText().toString();
            }

            CommonMethods.addActionPerformedEventSectionOnFlurry("ADD_PRODUCT", "ItemInfo", "Save");
            // The stock received adds to the stock on hand; the product keeps the sum.
            int nProductStock = (csProductStockOnHand.length() > 0 ? Integer.parseInt(csProductStockOnHand) : 0) + (csProductStock.length() > 0 ? Integer.parseInt(csProductStock) : 0);
            // Stock sent to the server is opening stock plus received stock. For example, "10" on
            // hand plus "05" received becomes 10 + 5 = 15.
            addUpdateProductData(csProductName, csProductDescription, csDeliveryInstructions, String.valueOf(nProductStock), isForFree ? "0" : csProductPrice,
                    csTaxRate, csDeliveryOptionId, csDeliveryTypeId, csCountryWideCharges, csInternationalCharges);

        } else {
            String strMessage = getResources().getString(R.string.id_required_field_must_valid);
            CommonMethods.showMessageBox("", strMessage, myContext);
        }
    }

    /**
     * Shows a saving dialog and sends every field on a worker thread. csProductID and csBusinessID
     * are taken from the fields, and the result is posted to addUpdateProdcutHandler with what 1
     * for a parsed body or 0 for an error string.
     */
    public void addUpdateProductData(final String csProductName, final String csProductDescription, final String csDeliveryInstructions,
                                     final String csProductStock, final String csProductPrice, final String csTaxRate, final String csDeliveryOptionId,
                                     final String csDeliveryTypeId, final String csCountryWideCharges, final String csInternationalCharges) {
        progressDialog = ProgressDialog.show(this, "",
                getResources().getString(R.string.id_saving), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        Thread saveThread = new Thread(new Runnable() {
            public void run() {
                HttpAppRequest handler = new HttpAppRequest(myContext);

                try {

                    JSONObject requestJSON = new JSONObject();
                    JSONObject paramJSON = new JSONObject();
                    paramJSON.put("id", csProductID);
                    paramJSON.put("businessid", csBusinessID);
                    paramJSON.put("name", csProductName);
                    paramJSON.put("description", csProductDescription);
                    paramJSON.put("shipping", csDeliveryInstructions);
                    paramJSON.put("quantity", csProductStock);
                    paramJSON.put("price", csProductPrice);
                    paramJSON.put("TaxRatePerc", csTaxRate);
                    paramJSON.put("DeliveryChargeOptionInd", csDeliveryOptionId);
                    paramJSON.put("DeliveryChargeTypeId", csDeliveryTypeId);
                    paramJSON.put("CountryWideDeliveryChargeAmt", csCountryWideCharges);
                    paramJSON.put("InternationalDeliveryChargeAmt", csInternationalCharges);
                    // The currency key is added only after onGetMyData has matched a country.
                    if (selectedCurrencyCountry != null) {
                        paramJSON.put("currency", selectedCurrencyCountry.csCountryID);
                    }
                    JSONArray imageArray = new JSONArray();
                    // Only filled slots are sent, and order is the 1-based slot position. Slots 0
                    // and 2 filled give orders 1 and 3. The "images" key is left out when no slot
                    // is filled.
                    for (int i = 0; i < mediaInfoList.size(); i++) {
                        if (mediaInfoList.get(i).csMediumPath.length() > 0) {
                            JSONObject imageJSON = new JSONObject();
                            imageJSON.put("url", mediaInfoList.get(i).csMediaFull);
                            imageJSON.put("title", mediaInfoList.get(i).csMediaTitle);
                            imageJSON.put("type", "image");
                            imageJSON.put("order", i + 1);
                            imageArray.put(imageJSON);
                        }
                    }
                    if (imageArray.length() > 0) {
                        paramJSON.put("images", imageArray);
                    }
                    requestJSON.put("data", paramJSON);
                    requestJSON.put("lang", CommonMethods.getLangCode());
                    Log.e(AppConstants.TAG, "add Prodcut Param = " + requestJSON.toString());
                    AppResponse appResponse = handler.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/apr",
                            requestJSON.toString(), true);
                    if (appResponse.getStatusCode() == HttpURLConnection.HTTP_OK) {
                        addUpdateProdcutHandler.obtainMessage(1, new JSONObject(appResponse.getContentData())).sendToTarget();
                    } else {
                        addUpdateProdcutHandler.obtainMessage(0, getResources().getString(R.string.id_network_response_failure)).sendToTarget();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    String strMessage = getResources().getString(R.string.id_network_response_failure);
                    addUpdateProdcutHandler.obtainMessage(0, strMessage).sendToTarget();
                }
            }
        });

        saveThread.start();
    }

    /**
     * Builds the confirmation text by formatting the product word into the delete template; Yes
     * starts deleteProductData.
     */
    public void RemoveProductMessage() {

        try {
            String strMessage = getResources().getString(R.string.id_do_you_want_to_delete_text);
            String DELIVERY_OPTION = getResources().getString(R.string.id_product);
            strMessage = String.format(strMessage, DELIVERY_OPTION);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            alertDialogBuilder.setMessage(strMessage);
            alertDialogBuilder.setTitle(getResources().getString(R.string.id_do_you_want_to_delete));
            alertDialogBuilder.setPositiveButton(getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    deleteProductData();
                    dialog.cancel();

                }
            });

            alertDialogBuilder.setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    //if this button is clicked, just close
                    // the dialog box and do nothing
                    dialog.cancel();
                }
            });

            //create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();

            //show alert dialog
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a delete on a worker thread. The request path is built from URL-encoded user name and
     * password segments, the language code and the product id, and the response is posted to a
     * Handler.
     */
    public void deleteProductData() {
        progressDialog = ProgressDialog.show(this, "",
                getResources().getString(R.string.id_delete_product), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        Thread loginThread = new Thread(new Runnable() {
            public void run() {
                HttpAppRequest handler = new HttpAppRequest(myContext);

                try {

                    String csParam = "";
                    String csLangCode = CommonMethods.getLangCode();
                    csParam = "/username/" + URLEncoder.encode(AppConstants.appContact.csUserName, "utf-8") + "/password/" + URLEncoder.encode(AppConstants.appContact.csPassword) + "/lang/" + csLangCode + "/id/" + csProductID;
                    String strResponse = "";

                    String strUrl = WorkAppApplication.RELEASE_MODE.getBaseURL() + "/apr" + csParam;

                    AppResponse appResponse = handler.deleteJSONData(strUrl, true);

                    int nStatusCode = appResponse.getStatusCode();
                    if (nStatusCode == HttpURLConnection.HTTP_OK) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(appResponse.getContent()));
                        StringBuffer sb = new StringBuffer("");

                        String line = "";
                        String linSep = System.getProperty("line.separator");
                        try {
                            while ((line = reader.readLine()) != null) {
                                sb.append(line + linSep);
                            }
                        } finally {
                            reader.close();
                        }
                        strResponse = sb.toString();
                        JSONObject responseJSON = new JSONObject(strResponse);
                        Log.e(AppConstants.TAG, strResponse);
                        deleteProductHandler.obtainMessage(1, responseJSON).sendToTarget();
                    } else {
                        deleteProductHandler.sendEmptyMessage(-1);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    String strMessage = getResources().getString(R.string.id_network_response_failure);
                    getProdcutHandler.obtainMessage(0, strMessage).sendToTarget();
                }
            }
        });

        loginThread.start();
    }


    /**
     * Rebuilds the adapter with the prompt row first and one row per option, then sets the
     * adapter. Row order must match deliveryOptionList shifted by one.
     */
    public void spinnerForDeliveryOption() {


        deliveryOptionArrayAdapter.clear();

        deliveryOptionArrayAdapter.add(getResources().getString(R.string.id_delivery_availability));


        for (int i = 0; i < deliveryOptionList.size(); i++) {
            OptionType optionType = deliveryOptionList.get(i);
            deliveryOptionArrayAdapter.add(optionType.csOptionName);
        }


        spinner_delivery_options.setSelection(0);
        spinner_delivery_options.setAdapter(deliveryOptionArrayAdapter);

    }

    /**
     * One row per delivery type, in list order. Selection defaults to row 0, or row 1 when the
     * Intent's delivery type is "2", which assumes that type sits second in the list.
     */
    public void spinnerForDeliveryType() {


        deliveryTypeArrayAdapter.clear();


        for (int i = 0; i < deliveryTypeList.size(); i++) {
            OptionType optionType = deliveryTypeList.get(i);
            deliveryTypeArrayAdapter.add(optionType.csOptionName);
        }

        spinner_delivery_type.setAdapter(deliveryTypeArrayAdapter);

        if (csDeliveryType != null && csDeliveryType.equalsIgnoreCase("2")) {
            spinner_delivery_type.setSelection(1);
        } else {
            spinner_delivery_type.setSelection(0);
        }

    }

    /*FOR GRID VIEW*/

    private void initGridView() {
        // Six columns on tablets and three on phones, so six slots form one or two rows.
        if (myContext.getResources().getBoolean(R.bool.isTablet)) {
            draggableGridView.setNumColumns(6);
        } else {
            draggableGridView.setNumColumns(3);
        }


        // Fills every slot with an empty MediaInfo first. Loaded and uploaded images then replace
        // slots by index and the grid always shows MAX_IMAGES cells.
        mediaInfoList.clear();
        for (int i = 0; i < MAX_IMAGES; i++) {
            MediaInfo mediaInfo = new MediaInfo();
            mediaInfoList.add(mediaInfo);
        }

        imageInfoAdapter = new GridImageAdapter(myContext);
        imageInfoAdapter.setCustomArray(mediaInfoList);
        draggableGridView.setAdapter(imageInfoAdapter);
    }

    /**
     * Holder attached to each cell as its tag; the DNDViewHolder base takes the cell position.
     */
    class ViewHolder extends DNDViewHolder {
        ImageView image;
        RelativeLayout layout_image;
        Object data;

        public ViewHolder(int position) {
            super(position);
        }
    }

    /**
     * Feeds mediaInfoList to the drag-and-drop grid. getView inflates a new cell on each call and
     * does not reuse convertView.
     */
    private class GridImageAdapter extends DNDAdapter {


        public GridImageAdapter(Context context) {
            super(context, R.layout.image_cell);
        }

        @Override
        public int getCount() {
            return mediaInfoList.size();
        }

        @Override
        public Object getItem(final int position) {


            return null;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final View view = View.inflate(getContext(), R.layout.image_cell, null);
            ViewHolder holder = new ViewHolder(position);
            holder.image = (ImageView) view.findViewById(R.id.image);
            holder.layout_image = (RelativeLayout) view.findViewById(R.id.layout_image);
            view.setTag(holder);

            // A cell counts as filled when its medium URL is non-empty. Only filled cells are made
            // draggable and record their position in nMediaIndex; empty cells show the add-photo
            // layout.
            if (mediaInfoList.get(position).csMediumPath.length() > 0) {
                setUpDragNDrop(position, view);
                holder.layout_image.setVisibility(View.GONE);
                holder.image.setVisibility(View.VISIBLE);
                mediaInfoList.get(position).nMediaIndex = position;
                Logger.errorLog("Position = " + position);
                Logger.errorLog("Image URL = " + mediaInfoList.get(position).csMediumPath);
                CommonMethods.ShowImage(myContext, holder.image, mediaInfoList.get(position).csMediumPath);
            } else {
                holder.layout_image.setVisibility(View.VISIBLE);
                holder.image.setVisibility(View.GONE);
            }


            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a filled cell opens the viewer. Tapping an empty one offers camera
                    // or gallery, unless an upload is still running.
                    if (mediaInfoList.get(position).csMediumPath.length() > 0) {
                        showFullScreenImage(position);
                    } else {
                        if (uploadProgressDialog != null && uploadProgressDialog.isShowing()) {
                            if (uploadProgressDialog.getProgress() != uploadProgressDialog.getMax()) {
                                String strMessage = getResources().getString(R.string.id_image_uploading_in_process);
                                CommonMethods.showMessageBox("", strMessage, myContext);
                                return;
                            }
                        }
                        AddImage();
                    }
                }
            });
            return view;
        }
    }

    /**
     * Puts the new image into the first free slot and stores a 1-based index, so the first free
     * slot 2 gets nMediaIndex 3.
     */
    public void addImageInfo(MediaInfo mediaInfo) {
        int nEmptyIndex = getEmptyIndex();
        mediaInfo.nMediaIndex = nEmptyIndex + 1;
        mediaInfoList.remove(nEmptyIndex);
        mediaInfoList.add(nEmptyIndex, mediaInfo);
        imageInfoAdapter.notifyDataSetChanged();
    }

    /**
     * Matches slots by the file-name part of the full image path against the new cover's file
     * name. The first match gets the new cover and its local path is cleared.
     */
    public void updateImageInfo(String csNewImagePath) {
        for (int i = 0; i < mediaInfoList.size(); i++) {
            String csCurrentFileName = CommonMethods.getFileNameFromPath(mediaInfoList.get(i).csMediaFull);
            String csNewFileName = CommonMethods.getFileNameFromPath(csNewImagePath);
            if (csCurrentFileName.equalsIgnoreCase(csNewFileName)) {
                mediaInfoList.get(i).csImageCover = csNewImagePath;
                mediaInfoList.get(i).csImageLocalPath = "";
                break;
            }
        }
    }

    /**
     * Returns the first slot whose thumbnail is empty, or the list size when all are filled. For
     * example, thumbnails filled at 0 and 1 give 2, and six filled slots give 6.
     */
    public int getEmptyIndex() {
        int index = 0;
        for (int i = 0; i < mediaInfoList.size(); i++) {
            if (mediaInfoList.get(i).csMediaThumb.length() <= 0) {
                index = i;
                break;
            }
            index += 1;
        }
        return index;
    }

    /**
     * Rebuilds the slots from the given list, keeping at most MAX_IMAGES entries and padding the
     * rest with empty MediaInfo, then redraws the grid.
     */
    public void updateImageList(ArrayList<MediaInfo> temp) {

        mediaInfoList.clear();
        for (int i = 0; i < MAX_IMAGES; i++) {
            if (i < temp.size()) {
                mediaInfoList.add(temp.get(i));
            } else {
                MediaInfo mediaInfo = new MediaInfo();
                mediaInfoList.add(mediaInfo);
            }
        }
        imageInfoAdapter.notifyDataSetChanged();
    }

}
