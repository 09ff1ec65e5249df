/*
 * Shows the buyer's cart as a pager with one page per seller, loaded from the checkout endpoint.
 * The buyer can edit quantities, delivery details and the payment method, and saves, removals and
 * the final checkout are sent back to the server. Server calls run on worker threads and report
 * back through a Handler or runOnUiThread, which dismisses the shared progressDialog and updates
 * the views. The activity owns sellerArray, currencyRate and nPageIndex, while each MyFragment
 * page edits those same Seller objects and calls back into the activity to recompute the cart
 * total, remove pages or save. The result code tells the caller whether the cart changed:
 * RESULT_OK after a successful save, a removal or a finished checkout, and RESULT_CANCELED when
 * the buyer leaves without any of these.
 */
package com.ixsavel.workapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixsavel.classes.AppResponse;
import com.ixsavel.classes.LocationInfo;
import com.ixsavel.classes.MediaInfo;
import com.ixsavel.classes.OrderItem;
import com.ixsavel.classes.Seller;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.utils.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deprecation warnings are suppressed for the whole class because it uses ProgressDialog and the
 * no-argument Handler constructor.
 */
@SuppressWarnings("deprecation")
public class CheckOutActivity extends FragmentActivity {

	ViewPager cart_pager;
	TextView id_cart_total, text_cart_total, text_previous, text_next, text_seller_count;
	/**
	 * Set to this in init and used as the Context throughout, including by the nested fragment and
	 * adapter classes; it is null until init runs, so nothing may use it earlier.
	 */
	CheckOutActivity myContext;
	/**
	 * One dialog shared by every request in the activity and its pages; each new request replaces
	 * the reference, and the matching handler or UI callback dismisses whichever dialog is
	 * current.
	 */
	ProgressDialog progressDialog;
	View navigation;

	/**
	 * Read from the isPaypal intent extra. It selects the checkout_type sent to /checkout, whether
	 * pages let the buyer change the payment method, and whether checkout opens the web payment
	 * page.
	 */
	boolean isPaypal = false;

	/**
	 * Sum of every seller's grand total converted with currencyRate; updateCartTotal resets it to
	 * zero and rebuilds it on each call.
	 */
	double nCartTotal = 0;
	/**
	 * Buyer currency code from buyer_details. It is only appended as a label to the cart total and
	 * is never used to look up a rate.
	 */
	String csBuyerCurrencyCode = "";
	/**
	 * One entry per seller page, in pager order. Pages edit these Seller objects in place, and
	 * removals must keep this list aligned index for index with the adapter's fragment list.
	 */
	ArrayList<Seller> sellerArray = new ArrayList<Seller>();
	/**
	 * Refilled by autocomplete and copied by the address adapter's filter; it is cleared at the
	 * start of every lookup.
	 */
	ArrayList<LocationInfo> locationList = new ArrayList<LocationInfo>();

	/**
	 * Maps a currency code to the rate read from currency_rates. Entries are added or overwritten
	 * but never removed, and updateCartTotal needs an entry for every seller's currency code.
	 */
	HashMap<String, Double> currencyRate = new HashMap<String, Double>();

	/**
	 * Replaced on every populatePageView call; removePageView edits the current one in place.
	 */
	MyPageAdapter pageAdapter = null;
	/**
	 * Index of the page on screen, kept in step by onPageSelected and by the populate and remove
	 * methods; Next, Previous and the save dialog move relative to it.
	 */
	int nPageIndex = 0;
	/**
	 * Becomes true once a save succeeds or an item or seller is removed on the server, and decides
	 * whether leaving reports RESULT_OK.
	 */
	boolean isUpdated = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme has to be set before super.onCreate and setContentView for it to apply to this
		// window.
		if (CommonMethods.isBuildBelowLollipop()) {
			setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
		}
		try {
			// Passing null instead of savedInstanceState means no fragment or view state is
			// restored, so the pages are always rebuilt from the server response fetched below.
			super.onCreate(null);
			setContentView(R.layout.activity_check_out);
			Logger.writeErrorLog(CheckOutActivity.this, getClass().getSimpleName() + ": class started");
			Bundle extras = getIntent().getExtras();
			isPaypal = getIntent().getBooleanExtra("isPaypal", false);
			// init must run first because navigationBarInit uses myContext, and GetCheckoutList's
			// worker thread and handler use myContext and the views found in init.
			init();
			navigationBarInit();
			GetCheckoutList();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		// Back reports whether the cart changed on the server so the caller can refresh; the
		// original intent is returned in both cases.
		if (isUpdated) {
			setResult(RESULT_OK, getIntent());
			finish();
		} else {
			setResult(RESULT_CANCELED, getIntent());
			finish();
		}
	}

	public void init() {
		myContext = this;
		cart_pager = (ViewPager) findViewById(R.id.cart_pager);
		// Saving the pager's state is disabled, in line with the null bundle above, so the pager
		// never tries to restore pages by itself.
		cart_pager.setSaveEnabled(false);
		id_cart_total = (TextView) findViewById(R.id.id_cart_total);
		text_cart_total = (TextView) findViewById(R.id.text_cart_total);
		text_previous = (TextView) findViewById(R.id.text_previous);
		text_seller_count = (TextView) findViewById(R.id.text_seller_count);
		text_next = (TextView) findViewById(R.id.text_next);
		// The colon is appended at runtime, so the label in the layout carries none; running init
		// a second time would add another colon.
		id_cart_total.setText(id_cart_total.getText().toString() + ":");

		text_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Next moves only while a later page exists: with 3 sellers it works from index 0
				// or 1 but not from 2. nPageIndex itself changes later, in onPageSelected, and an
				// analytics event is logged first.
				if (nPageIndex < sellerArray.size() - 1) {
					CommonMethods.addActionPerformedEventOnFlurry("CHECKOUT_WITH_PAY_PAL", "Next_Button_Used");
					cart_pager.setCurrentItem((nPageIndex + 1), true);
				}
			}
		});

		text_previous.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Previous mirrors Next and does nothing on the first page; the page index again
				// updates through onPageSelected.
				if (nPageIndex > 0) {
					cart_pager.setCurrentItem((nPageIndex - 1), true);
					CommonMethods.addActionPerformedEventOnFlurry("CHECKOUT_WITH_PAY_PAL", "Previous_Button_Used");
				}
			}
		});
		cart_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageSelected(int position) {
				Log.e(AppConstants.TAG, "Page Index  = " + position);
				nPageIndex = position;
				// Fills the counter template with a one-based page number and the seller count;
				// for example, position 1 of 4 sellers passes 2 and 4.
				String strText = String.format(getResources().getString(R.string.id_seller_num_of_total), String.valueOf(nPageIndex + 1), String.valueOf(sellerArray.size()));
				text_seller_count.setText(strText);
			}
		});
	}

	public void navigationBarInit() {
		navigation = (View) findViewById(R.id.navigation);
		// The shared navigation bar comes from the application and is bound to this screen's
		// navigation view. Its events are tagged with the checkout event name, and its save
		// requirement is switched off.
		BottomNavigationBar bottomNavigationBar = BottomNavigationBar.get(getApplication());
		bottomNavigationBar.navigationBarInit(myContext, navigation);
		bottomNavigationBar.setEventName("CHECKOUT_WITH_PAY_PAL");
		bottomNavigationBar.setRequiredSave(false);
	}

	public void GetCheckoutList() {
		// A non-cancelable dialog blocks input until getCheckoutListHandler dismisses it, and
		// every outcome of the worker thread, including exceptions, ends up in that handler.
		progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.id_loading), true);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				HttpAppRequest httpRequest = new HttpAppRequest(myContext);
				try {
					JSONObject pJsonObject = new JSONObject();
					JSONObject dataObject = new JSONObject();
					JSONObject jsonObjectFilter = new JSONObject();

					// The checkout type sent follows isPaypal: w_paypal when it is set, wo_paypal
					// otherwise.
					if (isPaypal) {
						dataObject.put("checkout_type", "w_paypal");
					} else {
						dataObject.put("checkout_type", "wo_paypal");
					}
					pJsonObject.put("data", dataObject);
					pJsonObject.put("lang", CommonMethods.getLangCode());
					Log.e(AppConstants.TAG, "Param Object = " + pJsonObject.toString());

					AppResponse httpResponse = null;
					// putJSONData sends the body to the checkout endpoint and blocks this worker
					// thread until a response arrives.
					httpResponse = httpRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/checkout", pJsonObject.toString(), true);
					// Only status 200 is parsed. Any other status sends what=-1, which the handler
					// treats like an empty cart.
					if (httpResponse.getStatusCode() == 200) {
						BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getContent()));
						StringBuffer strBuffer = new StringBuffer("");
						String line = null;
						String separator = System.getProperty("line.separator");
						// Lines are joined with the platform line separator, and the reader is
						// closed in finally even if a read throws.
						try {
							while ((line = reader.readLine()) != null) {
								strBuffer.append(line + separator);
							}
						} finally {
							reader.close();
						}
						String strResponse = strBuffer.toString();
						Log.e(AppConstants.TAG, strResponse);
						JSONObject jsonObject = new JSONObject(strResponse);
						// The parsed object goes to the handler as what=1, so turning it into
						// sellers happens on the main thread, where sellerArray and the views are
						// used.
						getCheckoutListHandler.obtainMessage(1, jsonObject).sendToTarget();
					} else {
						getCheckoutListHandler.sendEmptyMessage(-1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception, including invalid JSON or a missing response body, becomes
					// what=0 carrying the exception message for a message box.
					getCheckoutListHandler.obtainMessage(0, e.getMessage()).sendToTarget();
				}
			}
		});
		thread.start();
	}

	/**
	 * Created on the main thread with the no-argument constructor, so its messages run on the main
	 * looper. what is 1 for a parsed response, 0 for an error text and -1 for a non-200 status.
	 */
	Handler getCheckoutListHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			// Clearing first means the list holds only what this response supplies. An error or a
			// non-200 status leaves it empty, and populatePageView at the end then finishes the
			// screen with RESULT_OK.
			sellerArray.clear();
			if (msg.what == 1) {
				try {
					JSONObject jsonObject = (JSONObject) msg.obj;
					if (jsonObject.has("buyer_details")) {
						JSONObject buyer_details = jsonObject.getJSONObject("buyer_details");
						csBuyerCurrencyCode = buyer_details.getString("CurrencyCode");
					}
					if (jsonObject.has("sellers")) {
						JSONArray sellersArray = jsonObject.getJSONArray("sellers");
						// Each seller object becomes one Seller with its items. getString and
						// getJSONArray throw if a listed key is missing, which stops the parse and
						// shows the exception text.
						for (int nSeller = 0; nSeller < sellersArray.length(); nSeller++) {
							JSONObject sellerObject = sellersArray.getJSONObject(nSeller);
							String csSellerId = sellerObject.getString("seller_id");
							String csSellerName = sellerObject.getString("seller_name");
							String csBusinessName = sellerObject.getString("business_name");
							String csBusinessAddress = sellerObject.getString("business_address");
							String csSellerItemValue = sellerObject.getString("seller_items_value");
							String csPaymentMethod = sellerObject.getString("PaymentTypeInd");

							String csBuyerAddress = sellerObject.getString("OrderDeliveryAddress");
							String csDeliveryInstructions = sellerObject.getString("OrderDeliveryInstructions");
							String csBuyerPhone = sellerObject.getString("OrderPhoneNumber");
							String csBuyerEmail = sellerObject.getString("OrderEmailAddress");

							JSONArray orderItemArray = sellerObject.getJSONArray("seller_items");
							ArrayList<OrderItem> orderItemList = new ArrayList<OrderItem>();

							// The seller's currency comes from its items: each item overwrites the
							// value, so the last item's code wins, and a seller with no items
							// keeps an empty code.
							String csCurrencyCode = "";

							for (int i = 0; i < orderItemArray.length(); i++) {
								JSONObject orderItemObject = orderItemArray.getJSONObject(i);
								String csOrderItemId = orderItemObject.getString("OrderItemId");
								String csItemId = orderItemObject.getString("item_id");
								String csItemName = orderItemObject.getString("item_name");
								String csItemPrice = orderItemObject.getString("item_price");
								String csItemQty = orderItemObject.getString("item_qty");
								String csItemType = orderItemObject.getString("item_type");
								String csItemTypeName = orderItemObject.getString("item_type_name");
								String csTaxRate = orderItemObject.getString("OrderItemTaxRatePerc");
								csCurrencyCode = orderItemObject.getString("CurrencyCode");
								String csDeliveryChargesType = orderItemObject.getString("DeliveryChargeTypeId");
								String csDeliveryChargeOption = orderItemObject.getString("DeliveryChargeOptionInd");
								String csDeliveryChargeAmt = orderItemObject.getString("DeliveryChargeAmt");
								String csPaypalEnableInd = orderItemObject.getString("PaypalEnableInd");
								String csPaypalEmail = orderItemObject.getString("PaypalEmail");
								// A missing delivery charge type, sent as JSON null or as the text
								// null, defaults to 1; type 2 later hides the delivery row on the
								// page.
								if (csDeliveryChargesType == null || csDeliveryChargesType.equalsIgnoreCase("null")) {
									csDeliveryChargesType = "1";
								}
								JSONObject objMedia = orderItemObject.getJSONObject("item_image");
								MediaInfo mediaInfo = null;
								// Media info is built only when the image object has a thumb;
								// otherwise the item carries null and no image is loaded for it.
								if (objMedia.has("image_thumb")) {
									String csMediaType = objMedia.getString("title");
									String csMediaThumb = objMedia.getString("image_thumb");
									String csMediaFull = objMedia.getString("image_medium");
									String csMediaLarge = objMedia.getString("image_full");
									mediaInfo = new MediaInfo(-1, csMediaType, csMediaThumb, csMediaFull, csMediaLarge);
								}
								OrderItem orderItem = new OrderItem(csOrderItemId, csItemId, csItemName, csItemPrice, csItemQty, csItemType, csItemTypeName, csCurrencyCode, csDeliveryChargeOption, csDeliveryChargesType, csDeliveryChargeAmt, csPaypalEnableInd, csPaypalEmail, mediaInfo);
								orderItemList.add(orderItem);
							}
							Seller seller = new Seller(csSellerId, csSellerName, csBusinessName, csBusinessAddress, csSellerItemValue, csCurrencyCode, csBuyerPhone, csBuyerEmail, csBuyerAddress, csDeliveryInstructions, csPaymentMethod, orderItemList);
							sellerArray.add(seller);
						}
						// Rates are read only when the response also has sellers, since this block
						// sits inside that branch; new rates merge into the existing map.
						if (jsonObject.has("currency_rates")) {
							JSONArray currencyRateArray = jsonObject.getJSONArray("currency_rates");
							for (int i = 0; i < currencyRateArray.length(); i++) {
								JSONObject currencyObject = currencyRateArray.getJSONObject(i);
								String csCurrencyCode = currencyObject.getString("CurrencyCode");
								double csConvertValue = currencyObject.getDouble("ConvertRate");
								currencyRate.put(csCurrencyCode, csConvertValue);
							}
						}
					} else if (jsonObject.has("result")) {
						JSONObject resultObject = jsonObject.getJSONObject("result");
						String csStatus = resultObject.getString("status");
						if (!csStatus.equalsIgnoreCase("success")) {
							if (resultObject.has("code")) {
								String csResultCode = resultObject.getString("code");
								String csMessage = resultObject.getString("reason");
								CommonMethods.showMessageBox("", csMessage, myContext);
							}
						}
					}
				} catch (JSONException e) {
					// Sellers parsed before the error stay in sellerArray and are still shown by
					// populatePageView below.
					CommonMethods.showMessageBox("", e.getMessage(), myContext);
				}
			} else if (msg.what == 0) {
				CommonMethods.showMessageBox("", (String) msg.obj, myContext);
			}
			// Runs for every message kind and starts on the first page; with no sellers it closes
			// the activity.
			populatePageView(0);
		}
	};

	/**
	 * Converts each seller's stored grand total with the rate for its currency and sums the
	 * results. For example, totals 10.0 and 20.0 at rates 1.0 and 0.5 give 10.00 + 10.00 = 20.00,
	 * shown with two decimals, the buyer currency code and the approximate marker.
	 */
	public void updateCartTotal() {
		nCartTotal = 0;
		for (int i = 0; i < sellerArray.size(); i++) {
			Seller seller = sellerArray.get(i);
			String csCurrencyCode = seller.csCurrencyCode;
			// After a page is built, this holds the unformatted text written by updateSellerTotal,
			// such as 15.5.
			double nConvertValue = Double.parseDouble(seller.csSellerGrandTotalValue);
			double nConvertRate = currencyRate.get(csCurrencyCode);
			double nTotal = nConvertValue * nConvertRate;
			nCartTotal = nCartTotal + nTotal;
		}
		text_cart_total.setText(String.format("%.2f", nCartTotal) + " " + csBuyerCurrencyCode + " " + getResources().getString(R.string.id_approx));
	}

	/**
	 * Called after the seller has already been taken out of sellerArray, so the clamp uses the new
	 * size. With 3 sellers, removing index 2 leaves 2 and moves to index 1, while removing index 0
	 * stays on index 0, now showing the former second seller.
	 */
	public void removePageView(int nPosition) {
		nPageIndex = nPosition;
		if (nPageIndex >= sellerArray.size()) {
			nPageIndex = sellerArray.size() - 1;
		}
		if (sellerArray.size() > 0) {
			// The adapter's fragment list is trimmed at the same index so it stays aligned with
			// sellerArray. notifyDataSetChanged then rebuilds every page, because getItemPosition
			// always returns POSITION_NONE.
			pageAdapter.removeItemAt(nPosition);
			pageAdapter.notifyDataSetChanged();
			cart_pager.setCurrentItem(nPageIndex, true);
			String strText = String.format(getResources().getString(R.string.id_seller_num_of_total), String.valueOf(nPageIndex + 1), String.valueOf(sellerArray.size()));
			text_seller_count.setText(strText);
			updateCartTotal();
		} else {
			// An emptied cart closes the screen and reports a change.
			setResult(RESULT_OK, getIntent());
			finish();
		}
	}

	/**
	 * Builds a fresh adapter with one new page per seller, jumps to the clamped page without
	 * animation, then refreshes the counter and the cart total. With no sellers it finishes with
	 * RESULT_OK instead.
	 */
	public void populatePageView(int nPosition) {
		nPageIndex = nPosition;
		if (nPageIndex >= sellerArray.size()) {
			nPageIndex = sellerArray.size() - 1;
		}
		if (sellerArray.size() > 0) {
			// A new adapter each time discards the pages from any earlier population.
			pageAdapter = new MyPageAdapter(getSupportFragmentManager());
			addFragments();
			cart_pager.setAdapter(pageAdapter);
			cart_pager.setCurrentItem(nPageIndex);
			String strText = String.format(getResources().getString(R.string.id_seller_num_of_total), String.valueOf(nPageIndex + 1), String.valueOf(sellerArray.size()));
			text_seller_count.setText(strText);
			updateCartTotal();
			cart_pager.invalidate();
		} else {
			setResult(RESULT_OK, getIntent());
			finish();
		}
	}

	public void addFragments() {
		for (int i = 0; i < sellerArray.size(); i++) {
			// Each page receives the Seller object from the list itself, so edits made on the page
			// change sellerArray directly.
			MyFragment fragment = new MyFragment(sellerArray.get(i), this);
			pageAdapter.add(fragment);
		}
	}

	private static final String PLACES_API_BASE = "https://maps.googleapis.com/maps/api/place";
	private static final String TYPE_AUTOCOMPLETE = "/autocomplete";
	private static final String OUT_JSON = "/json";
	private static final String API_KEY = "YOUR_GOOGLE_PLACES_API_KEY";

	/**
	 * Sends a blocking request to the Google Places autocomplete service with the input
	 * URL-encoded as UTF-8, and refills locationList from the predictions. It is called from the
	 * address filter's performFiltering, which Android runs off the main thread.
	 */
	public void autocomplete(String input) {
		locationList.clear();
		HttpURLConnection conn = null;
		StringBuilder jsonResults = new StringBuilder();
		try {
			StringBuilder sb = new StringBuilder(PLACES_API_BASE + TYPE_AUTOCOMPLETE + OUT_JSON);
			sb.append("?key=" + API_KEY);
			sb.append("&input=" + URLEncoder.encode(input, "utf8"));
			URL url = new URL(sb.toString());
			conn = (HttpURLConnection) url.openConnection();
			// The body is read in chunks of up to 1024 characters until the stream ends.
			InputStreamReader in = new InputStreamReader(conn.getInputStream());
			int read;
			char[] buff = new char[1024];
			while ((read = in.read(buff)) != -1) {
				jsonResults.append(buff, 0, read);
			}
		} catch (MalformedURLException e) {
			// URL and network errors are only logged. Whatever body was read is still parsed
			// below, and if that is not valid JSON the error is logged and the list stays empty.
			Log.e(AppConstants.TAG, "Error processing Places API URL", e);
		} catch (IOException e) {
			Log.e(AppConstants.TAG, "Error connecting to Places API", e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		try {
			JSONObject jsonObj = new JSONObject(jsonResults.toString());
			JSONArray predsJsonArray = jsonObj.getJSONArray("predictions");
			for (int i = 0; i < predsJsonArray.length(); i++) {
				String csID = predsJsonArray.getJSONObject(i).getString("id");
				String csDescription = predsJsonArray.getJSONObject(i).getString("description");
				String csPlaceID = predsJsonArray.getJSONObject(i).getString("place_id");
				// Each prediction becomes a LocationInfo made of its description and place_id.
				LocationInfo locationInfo = new LocationInfo(csDescription, csPlaceID);
				locationList.add(locationInfo);
			}
		} catch (JSONException e) {
			Log.e(AppConstants.TAG, "Cannot process JSON results", e);
		}
	}

	/**
	 * Suggestions are read from a copy of the activity's locationList, taken on every filter
	 * pass.
	 */
	public static class GooglePlacesAutocompleteAdapter extends ArrayAdapter<LocationInfo> implements Filterable {
		/**
		 * Set only by publishResults, which replaces the whole list instead of adding to it.
		 */
		private ArrayList<LocationInfo> resultList;
		public CheckOutActivity activity;

		public GooglePlacesAutocompleteAdapter(CheckOutActivity context, int textViewResourceId) {
			// The base adapter receives the activity's context and the row layout. Its own item
			// storage is not filled, since getCount, getItem and getView all read resultList.
			super(context.myContext, textViewResourceId);
			activity = context;
		}

		@Override
		public int getCount() {
			return resultList.size();
		}

		@Override
		public LocationInfo getItem(int index) {
			// An index outside the list returns null instead of throwing.
			if (index < resultList.size()) {
				return resultList.get(index);
			}
			return null;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, and convertView is not reused.
			View view = LayoutInflater.from(getContext()).inflate(R.layout.search_location_row, parent, false);
			TextView locationText = (TextView) view.findViewById(R.id.location_description);
			LocationInfo locationObject = null;
			if (resultList.size() > position) {
				locationObject = resultList.get(position);
			}
			if (locationObject != null) {
				locationText.setText(locationObject.csDescription);
			}
			return view;
		}

		@Override
		public Filter getFilter() {
			Filter filter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					FilterResults filterResults = new FilterResults();
					// A null constraint leaves the results empty, so publishResults keeps the
					// previous list and invalidates the dropdown.
					if (constraint != null) {
						activity.autocomplete(constraint.toString());
						// The copy is taken right after the lookup, so a later lookup that clears
						// locationList cannot change results already published.
						ArrayList<LocationInfo> list = new ArrayList<LocationInfo>(activity.locationList);
						filterResults.values = list;
						filterResults.count = list.size();
					}
					return filterResults;
				}

				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					if (results != null && results.values != null) {
						resultList = (ArrayList<LocationInfo>) results.values;
					}
					// A positive count refreshes the dropdown; zero results invalidate it, which
					// hides the suggestions.
					if (results != null && results.count > 0) {
						notifyDataSetChanged();
					} else {
						notifyDataSetInvalidated();
					}
				}
			};
			return filter;
		}
	}

	/**
	 * One page per seller. It shows the seller header, one row per order item with quantity
	 * controls, editable delivery fields and the payment method, and writes edits straight into
	 * its Seller before asking the activity to recompute the cart total.
	 */
	public static class MyFragment extends Fragment {

		public final String SELLER = "EXTRA_MESSAGE";
		CheckOutActivity activity;
		public Seller seller;
		public LayoutInflater inflater;
		ArrayAdapter<String> paymentAdapter = null;
		Spinner spinner_payment_method;

		/**
		 * The Seller and the activity are passed directly to the constructor rather than through
		 * fragment arguments.
		 */
		public MyFragment(Seller seller, CheckOutActivity activity) {
			this.seller = seller;
			this.activity = activity;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

			this.inflater = inflater;
			View rootView = inflater.inflate(R.layout.shoping_seller_layout, container, false);
			RelativeLayout address_layout = (RelativeLayout) rootView.findViewById(R.id.address_layout);
			TextView text_seller = (TextView) rootView.findViewById(R.id.text_seller);
			TextView text_seller_address = (TextView) rootView.findViewById(R.id.text_seller_address);
			TextView text_seller_date = (TextView) rootView.findViewById(R.id.text_seller_date);

			TextView id_seller = (TextView) rootView.findViewById(R.id.id_seller);
			TextView id_address = (TextView) rootView.findViewById(R.id.id_address);
			TextView id_date = (TextView) rootView.findViewById(R.id.id_date);

			TextView seller_total_item_values = (TextView) rootView.findViewById(R.id.seller_total_item_values);
			TextView seller_total_delivery_charges = (TextView) rootView.findViewById(R.id.seller_total_delivery_charges);
			TextView seller_total_tax_summary = (TextView) rootView.findViewById(R.id.seller_total_tax_summary);
			TextView order_for_seller = (TextView) rootView.findViewById(R.id.order_for_seller);
			TextView seller_order_total = (TextView) rootView.findViewById(R.id.seller_order_total);

			TextView id_total_value = (TextView) rootView.findViewById(R.id.id_total_value);
			TextView id_delivery_charges = (TextView) rootView.findViewById(R.id.id_delivery_charges);
			TextView id_tax_amount = (TextView) rootView.findViewById(R.id.id_tax_amount);

			TextView text_submit = (TextView) rootView.findViewById(R.id.text_submit);

			spinner_payment_method = (Spinner) rootView.findViewById(R.id.spinner_payment_method);
			ImageView img_paypal = (ImageView) rootView.findViewById(R.id.img_paypal);
			EditText edit_delivery_email = (EditText) rootView.findViewById(R.id.edit_delivery_email);
			EditText edit_delivery_phone = (EditText) rootView.findViewById(R.id.edit_delivery_phone);
			EditText edit_delivery_instructions = (EditText) rootView.findViewById(R.id.edit_delivery_instructions);
			AutoCompleteTextView edit_delivery_address = (AutoCompleteTextView) rootView.findViewById(R.id.edit_delivery_address);

			ImageView img_remove_seller = (ImageView) rootView.findViewById(R.id.img_remove_seller);
			LinearLayout products_layout = (LinearLayout) rootView.findViewById(R.id.products_layout);
			LinearLayout btnCancel = (LinearLayout) rootView.findViewById(R.id.btnCancel);
			LinearLayout btn_save = (LinearLayout) rootView.findViewById(R.id.btn_save);
			LinearLayout btn_submit = (LinearLayout) rootView.findViewById(R.id.btn_submit);

			// Spinner positions map to payment codes in the listener below: position 0 is pay with
			// PayPal (code 1) and position 1 is pay the seller directly (code 2).
			String[] items = new String[2];
			items[0] = getResources().getString(R.string.id_pay_using_paypal);
			items[1] = getResources().getString(R.string.id_pay_directly_to_seller);
			paymentAdapter = new ArrayAdapter<String>(activity.myContext, android.R.layout.simple_spinner_item, items);
			paymentAdapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
			spinner_payment_method.setAdapter(paymentAdapter);
			spinner_payment_method.setSelection(0);

			id_seller.setText(id_seller.getText().toString() + ":");
			id_address.setText(id_address.getText().toString() + ":");
			id_date.setText(id_date.getText().toString() + ":");

			id_total_value.setText(id_total_value.getText().toString() + ":");
			id_delivery_charges.setText(id_delivery_charges.getText().toString() + ":");
			id_tax_amount.setText(id_tax_amount.getText().toString() + ":");

			// The date shown is the device's current time in seconds, not a date taken from the
			// order.
			text_seller_date.setText(CommonMethods.getDateTimeInString(System.currentTimeMillis() / 1000, true));
			// A non-empty business name fills the header with the business name and address;
			// otherwise the address block is hidden and the seller's own name is shown.
			if (seller.csBusinessName != null && seller.csBusinessName.length() > 0) {
				text_seller.setText(seller.csBusinessName);
				text_seller_address.setText(seller.csBusinessAddress);
			} else {
				address_layout.setVisibility(View.GONE);
				text_seller.setText(seller.csSellerName);
			}
			// This raw value is replaced by the formatted total as soon as updateProductList adds
			// the first row.
			seller_order_total.setText(seller.csSellerGrandTotalValue);
			edit_delivery_email.setText(seller.csBuyerEmail);
			edit_delivery_phone.setText(seller.csBuyerPhone);
			edit_delivery_address.setText(seller.csBuyerAddress);
			edit_delivery_instructions.setText(seller.csDeliveryInstructions);

			// Building the rows also recomputes and displays the seller's totals and stores the
			// grand total on the seller, which updateCartTotal reads.
			updateProductList(products_layout, seller_total_item_values, seller_total_delivery_charges, seller_total_tax_summary, seller_order_total, seller);

			String strOrderTotal = String.format(getResources().getString(R.string.id_order_total_for_seller), seller.csSellerName);
			order_for_seller.setText(strOrderTotal + ":");

			// Checkout is only enabled on the last seller's page
			if (!activity.sellerArray.get(activity.sellerArray.size() - 1).csSellerId.equalsIgnoreCase(seller.csSellerId)) {
				// Sellers are compared by id, ignoring case, against the last entry of
				// sellerArray; every other page shows a gray, disabled submit button.
				btn_submit.setEnabled(false);
				text_submit.setTextColor(CommonMethods.getAppColor(R.color.text_gray_color, activity.myContext));
			} else {
				btn_submit.setEnabled(true);
				text_submit.setTextColor(CommonMethods.getAppColor(android.R.color.white, activity.myContext));
			}

			// Payment code 1 selects the PayPal entry, and any other code, 2 included, selects
			// paying the seller.
			if (seller.csPaymentMethod.equalsIgnoreCase("1")) {
				spinner_payment_method.setSelection(0);
			} else {
				spinner_payment_method.setSelection(1);
			}
			// Only in PayPal mode can the buyer change the method. Otherwise the PayPal image is
			// hidden and the spinner stays disabled, showing the server's choice.
			if (activity.isPaypal) {
				spinner_payment_method.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						// The selected item's text is forced to black on each selection.
						TextView tv1 = ((TextView) spinner_payment_method.getSelectedView().findViewById(android.R.id.text1));
						tv1.setTextColor(0xff000000);
						if (position == 0) {
							seller.csPaymentMethod = "1";
						} else if (position == 1) {
							seller.csPaymentMethod = "2";
						}
						// The chosen code is written into the shared Seller before the cart total
						// is recomputed.
						updateCartDetail(seller);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
			} else {
				img_paypal.setVisibility(View.GONE);
				spinner_payment_method.setEnabled(false);
			}
			// Each address field gets its own suggestion adapter, and every adapter runs lookups
			// through the activity's autocomplete.
			edit_delivery_address.setAdapter(new GooglePlacesAutocompleteAdapter(activity.myContext, R.layout.search_location_row));
			edit_delivery_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					LocationInfo locationObject = (LocationInfo) adapterView.getItemAtPosition(position);
					edit_delivery_address.setText(locationObject.csDescription);
					// Choosing a suggestion stores its description as the seller's delivery
					// address and hides the keyboard.
					seller.csBuyerAddress = locationObject.csDescription;
					CommonMethods.hideSoftKeyboard(activity.myContext);
				}
			});
			edit_delivery_address.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Every keystroke stores the trimmed address on the seller. The setText call
					// after choosing a suggestion fires this watcher as well.
					seller.csBuyerAddress = edit_delivery_address.getText().toString().trim();
					updateCartDetail(seller);
				}
			});
			edit_delivery_phone.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Phone, email and instructions follow the same pattern: each change is
					// trimmed, written into the Seller and followed by a cart total refresh, so a
					// later save sends the latest text.
					seller.csBuyerPhone = edit_delivery_phone.getText().toString().trim();
					updateCartDetail(seller);
				}
			});
			edit_delivery_email.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					seller.csBuyerEmail = edit_delivery_email.getText().toString().trim();
					updateCartDetail(seller);
				}
			});
			edit_delivery_instructions.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					seller.csDeliveryInstructions = edit_delivery_instructions.getText().toString().trim();
					updateCartDetail(seller);
				}
			});

			// Lets the instructions field scroll inside the page
			edit_delivery_instructions.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if (v.getId() == R.id.edit_delivery_instructions) {
						// While the finger is down, the parent may not intercept the touch, so
						// drags scroll the text; ACTION_UP hands interception back. Returning
						// false lets the EditText still handle the event.
						v.getParent().requestDisallowInterceptTouchEvent(true);
						switch (event.getAction() & MotionEvent.ACTION_MASK) {
						case MotionEvent.ACTION_UP:
							v.getParent().requestDisallowInterceptTouchEvent(false);
							break;
						}
					}
					return false;
				}
			});

			img_remove_seller.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CommonMethods.addActionPerformedEventOnFlurry("CHECKOUT_WITH_PAY_PAL", "Whole_Cart_Deleted");
					// Nothing is deleted until the buyer confirms in the dialog.
					confirmRemoveSeller(seller);
				}
			});
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CommonMethods.addActionPerformedEventSectionOnFlurry("CHECKOUT_WITH_PAY_PAL", "My_Cart_Checkout", "Cancel");
					// Cancel behaves like Back: RESULT_OK if anything changed, RESULT_CANCELED
					// otherwise.
					if (activity.isUpdated) {
						Intent intent = activity.getIntent();
						activity.setResult(RESULT_OK, intent);
						activity.finish();
					} else {
						Intent intent = activity.getIntent();
						activity.setResult(RESULT_CANCELED, intent);
						activity.finish();
					}
				}
			});
			btn_save.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Save sends only this seller, in save mode; on success the handler marks the
					// cart updated and offers to move to the next page.
					updateCartDetail(seller);
					ArrayList<Seller> sellerArray = new ArrayList<Seller>();
					sellerArray.add(seller);
					activity.saveCheckOut(sellerArray, false);
				}
			});
			btn_submit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Submit sends every seller in checkout mode, including edits made on other
					// pages, since the pages share these objects.
					activity.saveCheckOut(activity.sellerArray, true);
				}
			});

			return rootView;
		}

		/**
		 * The prompt is filled with the seller's name. Yes calls RemoveItemOrSeller in seller mode
		 * with null views, which that path never reads.
		 */
		public void confirmRemoveSeller(final Seller seller) {
			try {
				String strMessage = String.format(getResources().getString(R.string.id_do_you_want_to_delete_from_cart), seller.csSellerName);
				AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity.myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
				builder.setMessage(strMessage);
				builder.setTitle(getResources().getString(R.string.id_do_you_want_to_delete));
				builder.setPositiveButton(getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						RemoveItemOrSeller(true, null, null, null, null, null, seller, -1);
						dialog.cancel();
					}
				});
				builder.setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				builder.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * When this is the only seller, the activity finishes with RESULT_OK without touching
		 * sellerArray. Otherwise the seller's index is found and used to drop both the list entry
		 * and its page.
		 */
		public void removeSeller(final Seller seller) {
			int nPosition = -1;
			if (activity.sellerArray.size() == 1) {
				Intent intent = activity.getIntent();
				activity.setResult(RESULT_OK, intent);
				activity.finish();
				return;
			}
			// Sellers are matched by id, ignoring case; if no id matches, nothing changes.
			for (int i = 0; i < activity.sellerArray.size(); i++) {
				if (activity.sellerArray.get(i).csSellerId.equalsIgnoreCase(seller.csSellerId)) {
					nPosition = i;
					break;
				}
			}
			if (nPosition >= 0) {
				activity.sellerArray.remove(nPosition);
				activity.removePageView(nPosition);
			}
		}

		/**
		 * Clears and rebuilds all item rows. Each added row recomputes the seller totals, so the
		 * last row leaves the full totals; with no items, this call recomputes nothing.
		 */
		public void updateProductList(LinearLayout products_layout, TextView seller_total_item_values, TextView seller_total_delivery_charges, TextView seller_total_tax_summary, TextView seller_order_total, Seller seller) {
			products_layout.removeAllViews();
			for (int i = 0; i < seller.orderItemList.size(); i++) {
				addProductLayout(products_layout, seller_total_item_values, seller_total_delivery_charges, seller_total_tax_summary, seller_order_total, seller, i);
			}
		}

		/**
		 * Refills the spinner with the two payment entries and selects the first one, code 1.
		 */
		public void SpinnerForPaymentMethod() {
			paymentAdapter.clear();
			paymentAdapter.add(getResources().getString(R.string.id_pay_using_paypal));
			paymentAdapter.add(getResources().getString(R.string.id_pay_directly_to_seller));
			spinner_payment_method.setAdapter(paymentAdapter);
			spinner_payment_method.setSelection(0);
		}

		/**
		 * Builds one item row showing price, delivery charge and subtotal to two decimals with the
		 * item's currency, plus controls that change the shared OrderItem and refresh the seller
		 * and cart totals.
		 */
		public void addProductLayout(LinearLayout products_layout, TextView seller_total_item_values, TextView seller_total_delivery_charges, TextView seller_total_tax_summary, TextView seller_order_total, Seller seller, int nItemIndex) {

			final OrderItem orderItem = seller.orderItemList.get(nItemIndex);
			final View layout = inflater.inflate(R.layout.cart_product_row, null);
			LinearLayout layout_delivery_charges = (LinearLayout) layout.findViewById(R.id.layout_delivery_charges);

			ImageView img_product = (ImageView) layout.findViewById(R.id.img_product);
			ImageView img_plus = (ImageView) layout.findViewById(R.id.img_plus);
			ImageView img_minus = (ImageView) layout.findViewById(R.id.img_minus);
			ImageView img_remove = (ImageView) layout.findViewById(R.id.img_remove);

			TextView id_product = (TextView) layout.findViewById(R.id.id_product);
			TextView id_item_price = (TextView) layout.findViewById(R.id.id_item_price);
			TextView id_delivery_charges = (TextView) layout.findViewById(R.id.id_delivery_charges);
			TextView id_quantity = (TextView) layout.findViewById(R.id.id_quantity);
			TextView id_sub_total = (TextView) layout.findViewById(R.id.id_sub_total);

			final TextView text_product = (TextView) layout.findViewById(R.id.text_product);
			final TextView item_price = (TextView) layout.findViewById(R.id.item_price);
			final TextView text_qty = (TextView) layout.findViewById(R.id.text_qty);
			final TextView text_sub_total = (TextView) layout.findViewById(R.id.text_sub_total);
			final TextView item_delivery_charges = (TextView) layout.findViewById(R.id.item_delivery_charges);

			// Delivery type 2 hides the delivery charge row, but updateSellerTotal still adds that
			// item's charge.
			if (orderItem.csDeliveryChargesType.equalsIgnoreCase("2")) {
				layout_delivery_charges.setVisibility(View.GONE);
			}
			// Sale items have a fixed quantity, so plus and minus are disabled for them.
			if (orderItem.csItemTypeName.equalsIgnoreCase(AppConstants.SALE)) {
				img_minus.setEnabled(false);
				img_plus.setEnabled(false);
			}

			id_product.setText(getResources().getString(R.string.id_product) + ":");
			id_item_price.setText(getResources().getString(R.string.id_item_price) + ":");
			id_delivery_charges.setText(getResources().getString(R.string.id_delivery_charges) + ":");
			id_quantity.setText(getResources().getString(R.string.id_quantity) + ":");
			id_sub_total.setText(getResources().getString(R.string.id_sub_total) + ":");

			text_product.setText(orderItem.csItemName);
			text_qty.setText(orderItem.csItemQty);
			// Quantity, price and delivery charge are parsed from the item's strings; a
			// non-numeric value throws out of onCreateView.
			final int nItemQty = Integer.parseInt(orderItem.csItemQty);
			final double nItemUnitPrice = Double.parseDouble(orderItem.csItemPrice);
			final double nDeliveryCharges = Double.parseDouble(orderItem.csDeliveryCharges);
			item_price.setText(String.format("%.2f", Double.parseDouble(orderItem.csItemPrice)) + " " + orderItem.csCurrencyCode);
			item_delivery_charges.setText(String.format("%.2f", nDeliveryCharges) + " " + orderItem.csCurrencyCode);
			// For example, quantity 3 at 4.50 gives a subtotal of 13.50, followed by the currency
			// code.
			double nSubTotal = nItemQty * nItemUnitPrice;
			text_sub_total.setText(String.format("%.2f", nSubTotal) + " " + orderItem.csCurrencyCode);

			if (orderItem.mediaInfo != null && orderItem.mediaInfo.csMediaThumb.length() > 0) {
				CommonMethods.ShowImage(activity.myContext, img_product, orderItem.mediaInfo.csMediaThumb);
			}
			updateSellerTotal(seller_total_item_values, seller_total_delivery_charges, seller_total_tax_summary, seller_order_total, seller);

			img_plus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CommonMethods.addActionPerformedEventOnFlurry("CHECKOUT_WITH_PAY_PAL", "Quantity_Changed");
					// The current quantity is read back from the row's text rather than from
					// orderItem, and the unit price captured when the row was built is reused.
					int nQty = Integer.parseInt(text_qty.getText().toString());
					nQty = nQty + 1;
					double nSubTotal = nQty * nItemUnitPrice;
					item_price.setText(String.format("%.2f", nItemUnitPrice) + " " + orderItem.csCurrencyCode);
					text_qty.setText(String.valueOf(nQty));
					text_sub_total.setText(String.format("%.2f", nSubTotal) + " " + orderItem.csCurrencyCode);
					// The new quantity is stored in the shared OrderItem, so the totals and later
					// saves use it.
					orderItem.csItemQty = text_qty.getText().toString();
					updateSellerTotal(seller_total_item_values, seller_total_delivery_charges, seller_total_tax_summary, seller_order_total, seller);
					updateCartDetail(seller);
				}
			});

			img_minus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CommonMethods.addActionPerformedEventOnFlurry("CHECKOUT_WITH_PAY_PAL", "Quantity_Changed");
					int nQty = Integer.parseInt(text_qty.getText().toString());
					// Quantity never drops below 1 here; taking an item out is done with the
					// separate remove control.
					if (nQty > 1) {
						nQty = nQty - 1;
					}
					double nSubTotal = nQty * nItemUnitPrice;
					item_price.setText(String.format("%.2f", nItemUnitPrice) + " " + orderItem.csCurrencyCode);
					text_qty.setText(String.valueOf(nQty));
					text_sub_total.setText(String.format("%.2f", nSubTotal) + " " + orderItem.csCurrencyCode);
					orderItem.csItemQty = text_qty.getText().toString();
					updateSellerTotal(seller_total_item_values, seller_total_delivery_charges, seller_total_tax_summary, seller_order_total, seller);
					updateCartDetail(seller);
				}
			});

			img_remove.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CommonMethods.addActionPerformedEventOnFlurry("CHECKOUT_WITH_PAY_PAL", "Line_Item_Deleted");
					// nItemIndex is the item's index when the row was built. Rows are rebuilt
					// after each removal, so the indexes stay in step with orderItemList.
					confirmRemoveItem(products_layout, seller_total_item_values, seller_total_delivery_charges, seller_total_tax_summary, seller_order_total, seller, nItemIndex);
				}
			});

			products_layout.addView(layout);
		}

		/**
		 * Names the item at nItemIndex in the prompt; Yes runs RemoveItemOrSeller in item mode
		 * with the views needed to redraw the page.
		 */
		public void confirmRemoveItem(final LinearLayout products_layout, final TextView seller_total_item_values, final TextView seller_total_delivery_charges, final TextView seller_total_tax_summary, final TextView seller_order_total, final Seller seller, final int nItemIndex) {
			try {
				String strMessage = String.format(getResources().getString(R.string.id_do_you_want_to_delete_from_cart), seller.orderItemList.get(nItemIndex).csItemName);
				AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity.myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
				builder.setMessage(strMessage);
				builder.setTitle(getResources().getString(R.string.id_do_you_want_to_delete));
				builder.setPositiveButton(getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						RemoveItemOrSeller(false, products_layout, seller_total_item_values, seller_total_delivery_charges, seller_total_tax_summary, seller_order_total, seller, nItemIndex);
						dialog.cancel();
					}
				});
				builder.setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				builder.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Asks the server to delete, by OrderItemId, either every item of the seller or only the
		 * item at nItemIndex. On success it updates local state on the UI thread; any other
		 * outcome goes to RemoveItemSellerHandler.
		 */
		public void RemoveItemOrSeller(final boolean isSeller, final LinearLayout products_layout, final TextView seller_total_item_values, final TextView seller_total_delivery_charges, final TextView seller_total_tax_summary, final TextView seller_order_total, final Seller seller, final int nItemIndex) {
			// This replaces the activity's shared progress dialog; the success runnable and the
			// handler both dismiss it.
			activity.progressDialog = ProgressDialog.show(activity.myContext, "", getResources().getString(R.string.id_loading), true);
			activity.progressDialog.setCancelable(false);
			activity.progressDialog.setCanceledOnTouchOutside(false);
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					HttpAppRequest httpRequest = new HttpAppRequest(getContext());
					try {
						JSONObject pJsonObject = new JSONObject();
						JSONObject dataObject = new JSONObject();
						JSONObject jsonObjectFilter = new JSONObject();
						JSONArray itemArray = new JSONArray();
						// Seller mode lists every item id of the seller, while item mode lists
						// just one.
						if (isSeller) {
							ArrayList<OrderItem> orderItemList = seller.orderItemList;
							for (int i = 0; i < orderItemList.size(); i++) {
								OrderItem orderItem = orderItemList.get(i);
								JSONObject itemObject = new JSONObject();
								itemObject.put("OrderItemId", orderItem.csOrderItemId);
								itemArray.put(itemObject);
							}
						} else {
							OrderItem orderItem = seller.orderItemList.get(nItemIndex);
							JSONObject itemObject = new JSONObject();
							itemObject.put("OrderItemId", orderItem.csOrderItemId);
							itemArray.put(itemObject);
						}
						dataObject.put("item", itemArray);
						pJsonObject.put("data", dataObject);
						pJsonObject.put("lang", CommonMethods.getLangCode());
						Log.e(AppConstants.TAG, "Param Remove Item/WASeller = " + pJsonObject.toString());

						AppResponse httpResponse = null;
						httpResponse = httpRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/dfc", pJsonObject.toString(), true);
						if (httpResponse.getStatusCode() == 200) {
							BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getContent()));
							StringBuffer strBuffer = new StringBuffer("");
							String line = null;
							String separator = System.getProperty("line.separator");
							try {
								while ((line = reader.readLine()) != null) {
									strBuffer.append(line + separator);
								}
							} finally {
								reader.close();
							}
							String strResponse = strBuffer.toString();
							Log.e(AppConstants.TAG, strResponse);
							JSONObject jsonObject = new JSONObject(strResponse);
							// The status is read from the nested data object; a missing data key
							// throws and is reported as the generic network failure.
							JSONObject dataObjectResponse = jsonObject.getJSONObject("data");
							String csStatus = dataObjectResponse.getString("status");
							if (csStatus.equalsIgnoreCase("success")) {
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// Order matters here. The item is removed before the
										// totals, cart and rows are rebuilt, and only a seller
										// left with no items is then removed as a whole, which may
										// finish the activity.
										activity.isUpdated = true;
										activity.progressDialog.dismiss();
										if (isSeller) {
											removeSeller(seller);
										} else {
											seller.orderItemList.remove(nItemIndex);
											updateSellerTotal(seller_total_item_values, seller_total_delivery_charges, seller_total_tax_summary, seller_order_total, seller);
											updateCartDetail(seller);
											updateProductList(products_layout, seller_total_item_values, seller_total_delivery_charges, seller_total_tax_summary, seller_order_total, seller);
											if (seller.orderItemList.size() <= 0) {
												removeSeller(seller);
											}
										}
									}
								});
							} else {
								// A non-success status goes to the handler together with the
								// response, so the server's reason can be shown.
								RemoveItemSellerHandler.obtainMessage(1, jsonObject).sendToTarget();
							}
						} else {
							// A non-200 status sends -1, which only dismisses the dialog.
							RemoveItemSellerHandler.sendEmptyMessage(-1);
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Every exception is reported with the generic network-failure string
						// rather than its own message.
						String strMsg = activity.myContext.getResources().getString(R.string.id_network_response_failure);
						RemoveItemSellerHandler.obtainMessage(0, strMsg).sendToTarget();
					}
				}
			});
			thread.start();
		}

		/**
		 * Created on the main thread when the page object is constructed, so messages are handled
		 * there. what is 1 with the response, 0 with an error text and -1 with nothing.
		 */
		Handler RemoveItemSellerHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				activity.progressDialog.dismiss();
				if (msg.what == 1) {
					try {
						JSONObject jsonObject = (JSONObject) msg.obj;
						if (jsonObject.has("data")) {
							JSONObject dataObject = jsonObject.getJSONObject("data");
							String csStatus = dataObject.getString("status");
							if (!csStatus.equalsIgnoreCase("success")) {
								// A failure without a code shows nothing.
								if (dataObject.has("code")) {
									String csResultCode = dataObject.getString("code");
									String csMessage = dataObject.getString("reason");
									CommonMethods.showMessageBox("", csMessage, activity.myContext);
								}
							}
						}
					} catch (JSONException e) {
						CommonMethods.showMessageBox("", e.getMessage(), activity.myContext);
					}
				} else if (msg.what == 0) {
					CommonMethods.showMessageBox("", (String) msg.obj, activity.myContext);
				}
			}
		};

		/**
		 * Adds quantity times unit price plus each item's delivery charge. For example, items (2 x
		 * 5.00, charge 1.00) and (1 x 3.00, charge 0) give items 13.00, delivery 1.00 and grand
		 * total 14.00; the tax line stays 0.00 because nothing adds to it.
		 */
		public void updateSellerTotal(TextView seller_total_item_values, TextView seller_total_delivery_charges, TextView seller_total_tax_summary, TextView seller_order_total, Seller seller) {
			double grandTotal = 0;
			double itemsvalue = 0;
			double totalDeliveryCharges = 0;
			double totalTaxValue = 0;
			for (int i = 0; i < seller.orderItemList.size(); i++) {
				OrderItem orderItem = seller.orderItemList.get(i);
				int nItemQty = Integer.parseInt(orderItem.csItemQty);
				double nItemUnitPrice = Double.parseDouble(orderItem.csItemPrice);
				double nDeliveryCharges = Double.parseDouble(orderItem.csDeliveryCharges);
				double nSubTotal = nItemQty * nItemUnitPrice;
				itemsvalue += nSubTotal;
				totalDeliveryCharges += nDeliveryCharges;
				// The delivery charge is counted once per item line, not once per unit.
				grandTotal = grandTotal + nSubTotal + nDeliveryCharges;
			}
			// The grand total is stored unformatted through String.valueOf, for example 14.0, and
			// updateCartTotal parses it back.
			seller.csSellerGrandTotalValue = String.valueOf(grandTotal);
			// The labels use the seller's currency code, which is the code of its last item in the
			// server response.
			seller_total_item_values.setText(String.format("%.02f", itemsvalue) + " " + seller.csCurrencyCode);
			seller_total_delivery_charges.setText(String.format("%.02f", totalDeliveryCharges) + " " + seller.csCurrencyCode);
			seller_total_tax_summary.setText(String.format("%.02f", totalTaxValue) + " " + seller.csCurrencyCode);
			seller_order_total.setText(String.format("%.02f", grandTotal) + " " + seller.csCurrencyCode);
		}

		/**
		 * Puts the given Seller back at the index of the entry with the same id and then
		 * recomputes the cart total. Since pages are built from the list's own objects, the
		 * position stays the same; an unknown id leaves the list unchanged but still refreshes the
		 * total.
		 */
		public void updateCartDetail(Seller seller) {
			for (int i = 0; i < activity.sellerArray.size(); i++) {
				if (activity.sellerArray.get(i).csSellerId.equalsIgnoreCase(seller.csSellerId)) {
					activity.sellerArray.remove(i);
					activity.sellerArray.add(i, seller);
					break;
				}
			}
			activity.updateCartTotal();
		}
	}

	/**
	 * Pager adapter backed by an explicit fragment list that the activity fills and trims; its
	 * order must match sellerArray.
	 */
	class MyPageAdapter extends FragmentStatePagerAdapter {

		ArrayList<Fragment> mList = null;

		public MyPageAdapter(FragmentManager fm) {
			super(fm);
			mList = new ArrayList<Fragment>();
		}

		public void add(Fragment fragment) {
			mList.add(fragment);
		}

		public void removeLast() {
			// This removal never empties the list and always keeps at least one page.
			if (mList.size() > 1) {
				mList.remove(getCount() - 1);
			}
		}

		public void removeItemAt(int nIndex) {
			// An index outside the list is ignored.
			if (mList.size() > nIndex) {
				mList.remove(nIndex);
			}
		}

		public void removeAll() {
			mList.clear();
		}

		@Override
		public Fragment getItem(int index) {
			return mList.get(index);
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		// Always recreate pages so removed sellers disappear from the pager
		@Override
		public int getItemPosition(Object object) {
			int index = mList.indexOf(object);
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}
	}

	/**
	 * Sends the given sellers with their delivery details, payment method and items to the
	 * save-checkout endpoint, in save or checkout mode, on a worker thread. The response reaches
	 * saveCheckoutHandler as what 1 for a save and 2 for a checkout.
	 */
	public void saveCheckOut(final ArrayList<Seller> sellerArray, final boolean isCheckOut) {
		if (isCheckOut) {
			// The dialog text shows which of the two operations is running.
			progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.id_checkout), true);
		} else {
			progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.id_save), true);
		}
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				HttpAppRequest httpRequest = new HttpAppRequest(myContext);
				try {
					JSONObject pJsonObject = new JSONObject();
					JSONObject dataObject = new JSONObject();
					JSONObject jsonObjectFilter = new JSONObject();

					JSONArray sellerArrayObject = new JSONArray();
					for (int i = 0; i < sellerArray.size(); i++) {
						Seller seller = sellerArray.get(i);
						JSONObject sellerObject = new JSONObject();
						sellerObject.put("seller_id", seller.csSellerId);
						// Null delivery and payment fields are sent as empty strings, so every key
						// is present in each seller object.
						sellerObject.put("delivery_instructions", seller.csDeliveryInstructions == null ? "" : seller.csDeliveryInstructions);
						sellerObject.put("delivery_address", seller.csBuyerAddress == null ? "" : seller.csBuyerAddress);
						sellerObject.put("delivery_phone", seller.csBuyerPhone == null ? "" : seller.csBuyerPhone);
						sellerObject.put("delivery_email", seller.csBuyerEmail == null ? "" : seller.csBuyerEmail);
						sellerObject.put("payment_method", seller.csPaymentMethod == null ? "" : seller.csPaymentMethod);

						JSONArray itemArray = new JSONArray();
						for (int j = 0; j < seller.orderItemList.size(); j++) {
							OrderItem orderItem = seller.orderItemList.get(j);
							JSONObject itemObject = new JSONObject();
							itemObject.put("OrderItemId", orderItem.csOrderItemId);
							itemObject.put("item_qty", orderItem.csItemQty);
							itemObject.put("item_price", orderItem.csItemPrice);
							// The tax rate is always sent as 0, matching the zero tax shown on the
							// pages.
							itemObject.put("OrderItemTaxRatePerc", "0");
							itemObject.put("DeliveryChargeAmt", orderItem.csDeliveryCharges);
							itemObject.put("CurrencyCode", orderItem.csCurrencyCode);
							itemObject.put("PaypalEnableInd", orderItem.csPaypalEnableInd);
							itemObject.put("PaypalEmail", orderItem.csPaypalEmail);
							itemObject.put("item_type", orderItem.csItemType);
							itemObject.put("DeliveryChargeOptionInd", orderItem.csDeliveryChargeOptionId);
							itemObject.put("DeliveryChargeTypeId", orderItem.csDeliveryChargesType);
							itemArray.put(itemObject);
						}
						sellerObject.put("seller_items", itemArray);
						sellerArrayObject.put(sellerObject);
					}
					dataObject.put("sellers", sellerArrayObject);
					pJsonObject.put("data", dataObject);
					pJsonObject.put("lang", CommonMethods.getLangCode());
					if (isCheckOut) {
						pJsonObject.put("mode", "checkout");
					} else {
						pJsonObject.put("mode", "save");
					}
					Log.e(AppConstants.TAG, "Checkout Param = " + pJsonObject.toString());

					AppResponse httpResponse = null;
					httpResponse = httpRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/savecheckout", pJsonObject.toString(), true);
					if (httpResponse.getStatusCode() == 200) {
						BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getContent()));
						StringBuffer strBuffer = new StringBuffer("");
						String line = null;
						String separator = System.getProperty("line.separator");
						try {
							while ((line = reader.readLine()) != null) {
								strBuffer.append(line + separator);
							}
						} finally {
							reader.close();
						}
						String strResponse = strBuffer.toString();
						Log.e(AppConstants.TAG, strResponse);
						JSONObject jsonObject = new JSONObject(strResponse);
						if (isCheckOut) {
							saveCheckoutHandler.obtainMessage(2, jsonObject).sendToTarget();
						} else {
							saveCheckoutHandler.obtainMessage(1, jsonObject).sendToTarget();
						}
					} else {
						// A non-200 status sends -1, which only dismisses the dialog.
						saveCheckoutHandler.sendEmptyMessage(-1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Failures are logged with their message, but the buyer sees only the generic
					// network-failure text.
					Logger.errorLog("Save Checkout Exception = " + e.getMessage());
					String strMsg = myContext.getResources().getString(R.string.id_network_response_failure);
					saveCheckoutHandler.obtainMessage(0, strMsg).sendToTarget();
				}
			}
		});
		thread.start();
	}

	/**
	 * Runs on the main thread. Only a response whose top-level status is success leads to any
	 * action; other parsed responses are dropped without a message.
	 */
	Handler saveCheckoutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			if (msg.what == 1 || msg.what == 2) {
				try {
					JSONObject jsonObject = (JSONObject) msg.obj;
					if (jsonObject.has("status") && jsonObject.getString("status").equalsIgnoreCase("success")) {
						if (msg.what == 2) {
							// With PayPal and a payment link, the payment page opens in
							// WebViewActivity, with its success and cancel links, under request
							// code 1. Otherwise the order counts as processed and the success
							// dialog finishes the screen.
							if (isPaypal && jsonObject.has("paymentUrlMini")) {
								String strPaymentURL = jsonObject.getString("paymentUrlMini");
								String strSuccessURL = jsonObject.getString("successUrl");
								String strCancelURL = jsonObject.getString("cancelUrl");

								Intent intent = new Intent(myContext, WebViewActivity.class);
								intent.putExtra("csPaymentURL", strPaymentURL);
								intent.putExtra("csSuccessURL", strSuccessURL);
								intent.putExtra("csCancelURL", strCancelURL);
								startActivityForResult(intent, 1);
							} else {
								showSuccessPaymentMessage();
							}
						} else if (msg.what == 1) {
							// Only a successful save marks the cart as changed here. A finished
							// checkout closes the screen with RESULT_OK on its own.
							isUpdated = true;
							showSaveSuccessMessage();
						}
					}
				} catch (JSONException e) {
					CommonMethods.showMessageBox("", e.getMessage(), myContext);
				}
			} else if (msg.what == 0) {
				CommonMethods.showMessageBox("", (String) msg.obj, myContext);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e(AppConstants.TAG, "Result Code = " + resultCode);
		Log.e(AppConstants.TAG, "requestCode = " + requestCode);
		// Only a return from the payment page, request code 1, with RESULT_OK and isPaid true
		// closes the screen with RESULT_OK; any other return leaves the buyer on the cart.
		if (requestCode == 1 && resultCode == RESULT_OK && data.getBooleanExtra("isPaid", false)) {
			setResult(RESULT_OK, getIntent());
			finish();
		}
	}

	/**
	 * Pressing OK ends the activity with RESULT_OK, telling the caller the cart changed.
	 */
	public void showSuccessPaymentMessage() {
		new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog)).setTitle(getResources().getString(R.string.id_my_cart_checkout)).setMessage(getResources().getString(R.string.id_checkout_order_processed_successfully)).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = getIntent();
				setResult(RESULT_OK, intent);
				finish();
			}
		}).setIcon(android.R.drawable.ic_dialog_alert).show();
	}

	public void showSaveSuccessMessage() {
		new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog)).setTitle(getResources().getString(R.string.id_my_cart_checkout)).setMessage(getResources().getString(R.string.id_cart_has_been_saved)).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// OK moves to the next seller's page if there is one, so saving page by page leads
				// to the last page, where submit is enabled.
				if (nPageIndex < sellerArray.size() - 1) {
					cart_pager.setCurrentItem((nPageIndex + 1), true);
				}
			}
		}).setIcon(android.R.drawable.ic_dialog_alert).show();
	}
}
