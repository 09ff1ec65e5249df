/*
 * Shows a business's products as a list and lets the user add or edit them in AddProductActivity.
 * onCreate reads the business and delivery settings from the launching intent, and each refresh
 * posts a JSON request on a background thread. The JSON reply goes back through a Handler, which
 * updates the shared fields and either attaches ProductInfoAdapter or shows an empty-state prompt.
 * If the shop is not digital, the user is asked to enable it first; a successful enable call then
 * opens the add-product screen.
 */
package com.ixsavel.workapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsavel.classes.AppResponse;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.utils.Logger;
import com.ixsavel.workapp_v2.listing.product.Product;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManageProductsActivity extends Activity implements View.OnClickListener {
	/**
	 * Set to this activity in init(); the dialogs, requests and handlers use it as their Context,
	 * so init() must run before any of them.
	 */
	ManageProductsActivity myContext;
	/**
	 * Filled from intent extras in onCreate and forwarded unchanged in every AddProductActivity
	 * intent.
	 */
	String csBusinessID, csBusinessName;
	ImageView btn_cancel;
	ListView list_manage_products;
	RelativeLayout products_layout, emptyLayout;
	LinearLayout btn_add_new_products, btn_empty_add_new_products;
	/**
	 * Shared by both handlers, which clear it on each reply, and by ProductInfoAdapter, whose
	 * getView reads rows from this same list.
	 */
	ArrayList<Product> productInfoList = new ArrayList<Product>();
	/**
	 * Replaced by each request method and dismissed by the matching handler; it cannot be
	 * cancelled, so it stays up until the background thread posts a message.
	 */
	ProgressDialog progressDialog;
	Product selectedProduct = null;
	boolean isDigitalShop;
	
	/**
	 * These "" defaults are overwritten in onCreate, and an absent extra leaves them null; the
	 * delivery fields may also be replaced by the server's profile_data.
	 */
	String csDeliveryOption = "", csDeliveryType = "", csCountryWideCharges = "", csInternationalCharges = "";
	/**
	 * Starts true so the first onResume loads data; it is set true again before opening the add
	 * screen, so returning from there reloads.
	 */
	boolean bRefresh = true;
	/**
	 * Request code passed to startActivityForResult by the edit button and matched in
	 * onActivityResult.
	 */
	int EDIT_PRODUCT_INTENT = 1;
	
	@Override
    protected void onResume() {
    	super.onResume();
    	// bottomNavigationBar is assigned in navigationBarInit() during onCreate, which runs
    	// before onResume, so it is non-null here.
    	bottomNavigationBar.setRequiredSave(false);
    	if (bRefresh) {
    		if (!CommonMethods.isNetworkAvailable(myContext)) {
    			CommonMethods.showMessageBox("", getResources().getString(
    					R.string.id_network_error), myContext);
    		} else {
				// A shop that is not digital gets the enable prompt instead of a product request.
				if (!isDigitalShop) {
					DigitalShopOffMessage();
				} else {
					GetProductsList();	    					
				}
			}
    		// Cleared even when the network check fails, so a later resume does not retry unless
    		// bRefresh is set again.
    		bRefresh = false;
    	}
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// The theme is set before super.onCreate and setContentView so the inflated views pick it
		// up.
		if (CommonMethods.isBuildBelowLollipop())
			this.setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_products);
		
		Logger.writeErrorLog(this,	this.getClass().getSimpleName() + ": class started");
		
        // The launching intent must carry extras; getExtras() returns null without them, and the
        // next call would then throw.
        Bundle bundle = getIntent().getExtras();
        csBusinessID = bundle.getString("csBusinessID");
        csBusinessName = bundle.getString("csBusinessName");
        // Defaults to false when the extra is missing, which leads onResume to the enable prompt.
        isDigitalShop = bundle.getBoolean("isDigitalShop", false);
        csDeliveryOption = bundle.getString("csDeliveryOption");
        csDeliveryType = bundle.getString("csDeliveryType");
        csCountryWideCharges = bundle.getString("csCountryWideCharges");
        csInternationalCharges = bundle.getString("csInternationalCharges");
        
		init();
		navigationBarInit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings)
			return true;
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onBackPressed() {
		// When this is the task's root activity, leaving would close the app, so the user is asked
		// to confirm first.
		if (myContext.isTaskRoot()) {
			Log.e(AppConstants.TAG, "This is root activity");
			exitMessage();
		} else {
			super.onBackPressed();
		}
	}
	
	public void exitMessage() {
		try {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(
					myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
			alertDialogBuilder.setMessage(getResources().getString(R.string.id_confirm_exit_message));
			alertDialogBuilder.setTitle(getResources().getString(R.string.id_confirm_exit));
			alertDialogBuilder.setPositiveButton(getResources().getString(
					R.string.id_yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Yes finishes the activity; No only closes the dialog.
					finish();
					dialog.cancel();
				}
			});
			alertDialogBuilder.setNegativeButton(getResources().getString(
					R.string.id_no), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			alertDialogBuilder.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void init() {
		myContext = this;
		emptyLayout = (RelativeLayout) findViewById(R.id.emptyLayout);
		btn_add_new_products = (LinearLayout) findViewById(R.id.btn_add_new_products);
		btn_empty_add_new_products = (LinearLayout) findViewById(R.id.btn_empty_add_new_products);
		products_layout = (RelativeLayout) findViewById(R.id.products_layout);
		btn_cancel = (ImageView) findViewById(R.id.btnCancel);
		list_manage_products = (ListView) findViewById(R.id.list_manage_products);
		
		// The activity itself is the listener, and onClick dispatches on the view id.
		btn_cancel.setOnClickListener(myContext);
		btn_add_new_products.setOnClickListener(myContext);
		btn_empty_add_new_products.setOnClickListener(myContext);
	}
	
	View navigation;
	BottomNavigationBar bottomNavigationBar = null;
	public void navigationBarInit() {
		navigation = (View) findViewById(R.id.navigation);
		bottomNavigationBar = BottomNavigationBar.get(getApplication());
		bottomNavigationBar.navigationBarInit(myContext, navigation);
		bottomNavigationBar.setEventName("MANAGE_PRODUCT");
		bottomNavigationBar.selectButton(BottomNavigationBar.BottomBarOptions.eSearch);
		bottomNavigationBar.setRequiredSave(false);
	}
	
	/**
	 * Yes sends the enable request through EnableDigitalShop; No closes the screen, because
	 * products cannot be managed for this shop.
	 */
	public void DigitalShopOffMessage() {
		try {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));

			// The format string receives the business name; for example, with csBusinessName
			// "Cafe", the %s placeholder in the resource becomes "Cafe".
			alertDialogBuilder.setMessage(String.format(getResources().getString(
					R.string.id_digital_shop_to_enable_message), csBusinessName));
			alertDialogBuilder.setPositiveButton(
					getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							EnableDigitalShop();
							dialog.cancel();
						}
					});
			alertDialogBuilder.setNegativeButton(
					getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							finish();
							dialog.cancel();
						}
					});
			alertDialogBuilder.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shown when a product list reply leaves productInfoList empty; Yes opens the add screen, and
	 * No finishes the activity.
	 */
	public void EmptyProductListMessage() {
		try {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));

			alertDialogBuilder.setMessage(String.format(getResources().getString(
					R.string.id_no_products_add_new_product_alert), csBusinessName));
			alertDialogBuilder.setPositiveButton(
					getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							gotoAddProduct();
							dialog.cancel();
						}
					});
			alertDialogBuilder.setNegativeButton(
					getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							finish();
							dialog.cancel();
						}
					});
			alertDialogBuilder.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCancel:
			CommonMethods.addActionPerformedEventSectionOnFlurry("MANAGE_PRODUCT", "Header_Tab_Bar", "Close");
			finish();
			break;
		case R.id.btn_add_new_products:
		// Both add buttons lead to the same place: the one in the list layout and the one in the
		// empty layout.
		case R.id.btn_empty_add_new_products:
			gotoAddProduct();
			break;
		}
	}
	
	public void gotoAddProduct() {
		CommonMethods.addActionPerformedEventSectionOnFlurry("MANAGE_PROMOTION", "ItemInfo", "Add_New");
		// The isDigitalShop check is repeated here because this is also reached from the
		// empty-list prompt and the enable handler.
		if (!isDigitalShop) {
			CommonMethods.showMessageBox("", getResources().getString(R.string.id_add_shop_item_is_disabled), myContext);
		} else {
			// Makes onResume reload the list when the user returns from the add screen, since this
			// path does not use startActivityForResult.
			bRefresh = true;
			Intent intent = new Intent(myContext, AddProductActivity.class);
			intent.putExtra("csBusinessID", csBusinessID);
			intent.putExtra("csBusinessName", csBusinessName);
			// An empty product id and name start AddProductActivity with no existing product; the
			// edit button passes real values instead.
			intent.putExtra("csProductID", "");
			intent.putExtra("csProductName", "");
			intent.putExtra("csDeliveryOption", csDeliveryOption);
			intent.putExtra("csDeliveryType", csDeliveryType);
			intent.putExtra("csCountryWideCharges", csCountryWideCharges);
			intent.putExtra("csInternationalCharges", csInternationalCharges);
			startActivity(intent);
		}
	}
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the activity, so
	 * handleMessage runs where views may be touched. It receives what 1 with the parsed JSON, what
	 * 0 with an error string, or what -1 after a non-200 reply.
	 */
	Handler getShopUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed first, so every reply releases the non-cancellable dialog, including what
			// -1, which matches neither branch below.
			progressDialog.dismiss();
			productInfoList.clear();
			if (msg.what == 1) {
				try {
					JSONObject json = (JSONObject) msg.obj;

					if (json.has("status")) {
						String status = json.getString("status");
						// On a top-level status of success, the local flag is updated without
						// another request, and the add screen opens straight away.
						if (status.equalsIgnoreCase("success")) {
							isDigitalShop = true;
							gotoAddProduct();
						}
					} else if (json.has("result")) {
						JSONObject result = json.getJSONObject("result");
						if (result.getString("status")
								.equalsIgnoreCase("success")) {

						} else {
							if (result.has("code")) {
								String code = result.getString("code");
								String reason = result.getString("reason");
								// The code "gen_update" gets the update-style message box; any
								// other code shows its reason in a plain box.
								if (code.equalsIgnoreCase("gen_update")) {
									CommonMethods.showUpdateMessageBox("", reason, myContext);
								} else {
									CommonMethods.showMessageBox("", reason, myContext);
								}
							}
						}
					}

				} catch (JSONException e) {
					// A malformed reply shows the parser's own message text.
					CommonMethods.showMessageBox("", e.getMessage(), myContext);
				}
			} else if (msg.what == 0) {
				CommonMethods.showMessageBox("", (String) msg.obj, myContext);
			}
			
			// The empty layout or the list is shown depending on the contents of productInfoList
			// at this point.
			if (productInfoList.size() > 0) {
				emptyLayout.setVisibility(View.GONE);
				products_layout.setVisibility(View.VISIBLE);
				ProductInfoAdapter productInfoAdapter = new ProductInfoAdapter(myContext, productInfoList);
				list_manage_products.setAdapter(productInfoAdapter);
				productInfoAdapter.setNotifyOnChange(true);
			} else {
				emptyLayout.setVisibility(View.VISIBLE);
				products_layout.setVisibility(View.GONE);
			}
		}
	};
	
	/**
	 * Runs the network call on a new thread and passes the result to getShopUpdateHandler on the
	 * UI thread.
	 */
	public void EnableDigitalShop() {
		progressDialog = ProgressDialog.show(this, "", getResources().getString(
				R.string.id_loading), true);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);

		Thread t1 = new Thread(new Runnable() {

			public void run() {
				AppResponse response;
				HttpAppRequest request = new HttpAppRequest(myContext);
				try {
					JSONObject mainObj = new JSONObject();
					JSONObject obj = new JSONObject();
					obj.put("id", csBusinessID);
					// The request body has the form
					// {"data":{"id":<csBusinessID>,"shop":1},"lang":<language code>}.
					obj.put("shop", 1);
					mainObj.put("data", obj);
					mainObj.put("lang", CommonMethods.getLangCode());

					response = request.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/setshop", mainObj.toString(), true);

					if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
						BufferedReader reader = new BufferedReader(
								new InputStreamReader(response.getContent()));
						StringBuffer buffer = new StringBuffer("");
						String str = "";
						String separator = System.getProperty("line.separator");
						try {
							// Each line is rejoined with the platform separator; for example, the
							// lines "{" and "}" become "{\n}\n" where the separator is "\n".
							// JSONObject accepts the trailing whitespace.
							while ((str = reader.readLine()) != null) {
								buffer.append(str + separator);
							}
						} finally {
							reader.close();
						}
						String responseContentstr = buffer.toString();
						
						Log.e(AppConstants.TAG, responseContentstr);
						
						JSONObject responseContent = new JSONObject(
								responseContentstr);
						Message msg = getShopUpdateHandler.obtainMessage(1,
								responseContent);
						msg.sendToTarget();
					} else {
						// A non-200 status sends what -1, which the handler only uses to dismiss
						// the dialog and set visibility.
						getShopUpdateHandler.sendEmptyMessage(-1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					String strMessage = myContext.getResources().getString(
							R.string.id_network_response_failure);
					Message msg = getShopUpdateHandler.obtainMessage(0,
							strMessage);
					msg.sendToTarget();
				}
			}
		});
		t1.start();
	}
	
	/**
	 * Handles replies to GetProductsList. Unlike the enable handler, an empty result here opens
	 * the add-product prompt rather than only showing the empty layout.
	 */
	Handler getProductListHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			productInfoList.clear();
			if (msg.what == 1) {
				try {
					JSONObject json = (JSONObject) msg.obj;
					
					// A profile_data object replaces the delivery settings forwarded to
					// AddProductActivity; each getString throws JSONException if its key is
					// absent, which skips the rest of the parse.
					if (json.has("profile_data")) {
						JSONObject json1 = json.getJSONObject("profile_data");
						csDeliveryType = json1.getString("DeliveryChargeTypeId");
						csCountryWideCharges = json1.getString("CountryWideDeliveryChargeAmt");
						csInternationalCharges = json1.getString("InternationalDeliveryChargeAmt");
					}
					
					if (json.has("data")) {
						JSONArray products = json.getJSONArray("data");
						// Each entry is read field by field; a missing field raises a JSONException
						for (int i = 0; i < products.length(); i++) {
							JSONObject product = products.getJSONObject(i);
							String id = product.getString("id");
							String name = product.getString("name");
							int visitors = product.getInt("visitors");
							int visits = product.getInt("visits");
							int actions = product.getInt("actions");
							int sold = product.getInt("sold");
							double price = product.getDouble("price");
							String currencyCode = product.getString("CurrencyCode");
						}
					} else if (json.has("result")) {
						JSONObject result = json.getJSONObject("result");
						if (result.getString("status")
								.equalsIgnoreCase("success")) {

						} else {
							if (result.has("code")) {
								String code = result.getString("code");
								String reason = result.getString("reason");
								CommonMethods.showMessageBox("", reason, myContext);
							}
						}
					}

				} catch (JSONException e) {
					CommonMethods.showMessageBox("", e.getMessage(), myContext);
				}
			} else if (msg.what == 0) {
				CommonMethods.showMessageBox("", (String) msg.obj, myContext);
			}
			
			if (productInfoList.size() > 0) {
				emptyLayout.setVisibility(View.GONE);
				products_layout.setVisibility(View.VISIBLE);
				ProductInfoAdapter productInfoAdapter = new ProductInfoAdapter(myContext, productInfoList);
				list_manage_products.setAdapter(productInfoAdapter);
				productInfoAdapter.setNotifyOnChange(true);
			} else {
				// Because productInfoList was cleared at the top, any reply that adds no products
				// ends here, errors included.
				EmptyProductListMessage();
			}
		}
	};
		
	/**
	 * Mirrors EnableDigitalShop but posts to the /mpd path with only the business id, and it
	 * reports a non-200 status as what 0 with the failure text.
	 */
	public void GetProductsList() {
		progressDialog = ProgressDialog.show(this, "",
				getResources().getString(R.string.id_loading), true);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);

		Thread t1 = new Thread(new Runnable() {

			public void run() {
				AppResponse response;
				HttpAppRequest request = new HttpAppRequest(myContext);
				try {
					JSONObject mainObj = new JSONObject();
					JSONObject obj = new JSONObject();
					obj.put("id", csBusinessID);
					mainObj.put("data", obj);
					mainObj.put("lang", CommonMethods.getLangCode());

					response = request.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL()
							+ "/mpd", mainObj.toString(), true);

					if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
						BufferedReader reader = new BufferedReader(
								new InputStreamReader(response.getContent()));
						StringBuffer buffer = new StringBuffer("");
						String str = "";
						String separator = System.getProperty("line.separator");
						try {
							while ((str = reader.readLine()) != null) {
								buffer.append(str + separator);
							}
						} finally {
							reader.close();
						}
						String responseContentstr = buffer.toString();
						
						Log.e(AppConstants.TAG, responseContentstr);
						
						JSONObject responseContent = new JSONObject(
								responseContentstr);
						Message msg = getProductListHandler.obtainMessage(1,
								responseContent);
						msg.sendToTarget();
					} else {
						getProductListHandler.obtainMessage(0, myContext.getResources().getString(
								R.string.id_network_response_failure)).sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
					String strMessage = myContext.getResources().getString(
							R.string.id_network_response_failure);
					Message msg = getProductListHandler.obtainMessage(0,
							strMessage);
					msg.sendToTarget();
				}
			}
		});
		t1.start();
	}
	
	/**
	 * Inner class, so it reads productInfoList and the business fields of the enclosing activity
	 * directly.
	 */
	public class ProductInfoAdapter extends ArrayAdapter<Product> {
		Context manageProductsContext;

		public ProductInfoAdapter(Context context, ArrayList<Product> productInfoList) {
			// Resource id 0 is passed because getView inflates its own row layout and never uses
			// ArrayAdapter's default view.
			super(context, 0, productInfoList);
			manageProductsContext = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Product productInfo = productInfoList.get(position);
			// A new row is inflated on every call and convertView is ignored, so each row's views
			// and listener are bound to this position's product.
			View listItemView = LayoutInflater.from(getContext()).inflate(
					R.layout.my_product_row, parent, false);

			ImageView btnEdit = (ImageView) listItemView
					.findViewById(R.id.img_edit);

			TextView txt_product_name = (TextView) listItemView
					.findViewById(R.id.text_product_name);
			TextView txt_product_price = (TextView) listItemView
					.findViewById(R.id.text_product_price);
			TextView txt_visitors = (TextView) listItemView
					.findViewById(R.id.text_visitors);
			TextView txt_visits = (TextView) listItemView
					.findViewById(R.id.text_visits);
			TextView txt_actions = (TextView) listItemView
					.findViewById(R.id.text_actions);
			TextView txt_sold = (TextView) listItemView
					.findViewById(R.id.text_sold);

			txt_product_name.setText(productInfo.csName);

			btnEdit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View clickedView) {
					CommonMethods.addActionPerformedEventSectionOnFlurry("MANAGE_PROMOTION", "ItemInfo", "Edited");
					Intent intent = new Intent(myContext, AddProductActivity.class);
					intent.putExtra("csBusinessID", csBusinessID);
					intent.putExtra("csBusinessName", csBusinessName);
					intent.putExtra("csProductID", productInfo.csId);
					intent.putExtra("csProductName", productInfo.csName);
					intent.putExtra("csDeliveryOption", csDeliveryOption);
					intent.putExtra("csDeliveryType", csDeliveryType);
					intent.putExtra("csCountryWideCharges", csCountryWideCharges);
					intent.putExtra("csInternationalCharges", csInternationalCharges);
					// Started for a result with EDIT_PRODUCT_INTENT, unlike the add path, so
					// onActivityResult decides whether to reload.
					startActivityForResult(intent, EDIT_PRODUCT_INTENT);
				}
			});
			return listItemView;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e(AppConstants.TAG, "Result Code = " + resultCode);
		Log.e(AppConstants.TAG, "requestCode = " + requestCode);
		// The list is reloaded only if the editor returns RESULT_OK with a data intent whose
		// isUpdated extra is true; a missing isUpdated extra reads as false.
		if ((requestCode == EDIT_PRODUCT_INTENT) && (resultCode == Activity.RESULT_OK)) {
			if (data.getExtras().getBoolean("isUpdated")) {
				if (!CommonMethods.isNetworkAvailable(myContext)) {
					CommonMethods.showMessageBox(
							"",
							getResources().getString(R.string.id_network_error),
							myContext);
				} else {
					GetProductsList();
				}
			}
		}
	}
}
