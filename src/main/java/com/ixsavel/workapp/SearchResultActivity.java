/*
 * Shows paged search results for a Search passed in the launching intent, and lets the user refine
 * the query, switch between freshest and closest sort, open an advanced-search drawer and file
 * results into folders. Every search goes through getSearchResults, which builds a JSON request on
 * a background thread and posts the parsed reply or an error text to searchResultHandler on the
 * main thread. That handler merges rows into whatsFreshDataArrayList, which the list adapter and
 * the paging logic both read. Callers set isNewSearch before calling getSearchResults: new
 * searches restart at page 1, and scrolling to the end bumps nPageNumber, guarded by
 * isSearchInProgress. Folder actions go through MyGroups, whose listener callbacks open a folder
 * picker or rerun the search.
 */
package com.ixsavel.workapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixsavel.classes.AppResponse;
import com.ixsavel.classes.BillBoard;
import com.ixsavel.classes.Search;
import com.ixsavel.classes.SearchResultInfo;
import com.ixsavel.classes.WhatsFreshData;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.utils.Logger;
import com.ixsavel.utils.MyGroups;
import com.ixsavel.utils.TimeDifference;
import com.ixsavel.workapp_v2.message.classes.GroupInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Search Result Activity
 */
public class SearchResultActivity extends Activity implements
		View.OnClickListener, AdvanceSearchPanel.navigationPanelClickListener,
		MyGroups.MyGroupsListener {
	/**
	 * Set to this in init; the inner adapters, listeners and dialogs use it as their context, so
	 * nothing that runs before init may read it.
	 */
	SearchResultActivity myContext;
	LayoutInflater inflater;
	// Top View
	ImageView btn_cancel;

	ImageView img_advance;
	ImageView img_clear;
	ImageView img_freshest;
	ImageView img_closest;
	ImageView img_search;
	LinearLayout layout_freshest;
	LinearLayout layout_closest;


	AutoCompleteTextView search_keyword;
	SwipeRefreshLayout swipeRefreshLayout;

	ListView list_search_results;

	// Right View
	DrawerLayout drawer;
	View advance_search_navigation_panel;
	// Filter View
	AdvanceSearchPanel advanceSearchPanelObject;

	/**
	 * Current search criteria, read by the request builder and changed by the sort buttons and the
	 * worldwide prompt; the advanced panel replaces it outright. It must be assigned before init
	 * runs, because init ends with updateSearchString, which reads it.
	 */
	Search search = null;
	/**
	 * Result row whose folder icon was tapped last; the folder picker and the AddGroup launch read
	 * its ID, name and type.
	 */
	SearchResultInfo selectedSRInfo = null;
	/**
	 * Folder picked in the popup; when it is non-null and an update succeeds, the saved-in-folder
	 * box is shown, and that box's OK button clears it.
	 */
	GroupInfo selectedGroupInfo = null;

	// Control
	SearchResultInfoAdapter searchResultInfoAdapter = null;
	/**
	 * Rows of both kinds, results and billboards, in display order; the handler appends each page
	 * here, and the adapter's getCount and getView read this list directly.
	 */
	ArrayList<WhatsFreshData> whatsFreshDataArrayList = new ArrayList<WhatsFreshData>();
	/**
	 * Folder choices for the popup; onGetMyGroups replaces it with the listener's list plus a
	 * trailing new-folder entry.
	 */
	ArrayList<GroupInfo> groupInfoList = new ArrayList<GroupInfo>();
	/**
	 * Filled by autocomplete on the filter's worker thread and copied before the copy is handed to
	 * the dropdown.
	 */
	ArrayList<String> suggestedStrings = new ArrayList<String>();
	/**
	 * Query text sent with each request: set from the initial search, a picked suggestion, the
	 * keyboard search action or the advanced panel, and blanked by resetSearch.
	 */
	String csSuggestedString = "";

	/**
	 * Paging state taken from the reply summary; initResultIndex resets all four only when a new
	 * search returns rows. Only nTotalResults and nPageNumber drive later requests; the other two
	 * are just stored.
	 */
	int nTotalResults = 0;
	int nLastResultIndex = -1;
	int nNumberOfPages = -1;
	int nPageNumber = 1;

	/**
	 * True while a page request started by scrolling is outstanding, so onScroll does not start
	 * duplicate loads; the handler clears it on every reply.
	 */
	boolean isSearchInProgress = false;
	/**
	 * True makes getSearchResults restart at page 1 and lets a non-empty reply replace the list;
	 * false appends the next page.
	 */
	boolean isNewSearch = true;
	/**
	 * Request code for the view and edit screens started from result rows; onActivityResult only
	 * logs it.
	 */
	int ACTIVITY_INTENT = 1;
	// Group Popup
	private Dialog groupDialog;
	MyGroups myGroups;
	ListView group_list;
	GroupAdapter groupInfoAdapter;

	// Add group request code
	int ADD_GROUP_INTENT = 1003;

	/**
	 * Text of the last query whose reply carried rows; it goes back into the search box when a new
	 * search comes back empty.
	 */
	String csLastSearchQuery = "";

	View navigation;
	BottomNavigationBar bottomNavigationBar = null;
	/**
	 * Created by getSearchResults only for first-page requests that are not pull-to-refresh, and
	 * dismissed by the handler.
	 */
	ProgressDialog progressDialog;

	/* Handler Defined */
	Handler searchResultHandler = new Handler() {
		// The handler is built with the no-argument constructor while the activity is being
		// constructed, so it runs on the main thread's looper and may touch views here. A what of
		// 1 carries the parsed JSON reply and 0 an error text. The -1 sent for a non-OK status
		// matches neither branch, so for it only the spinners stop and the list is refreshed.
		@Override
		public void handleMessage(Message msg) {

			// Runs for every message kind, so the pull-to-refresh spinner, the progress dialog and
			// the paging guard are released even when the reply fails.
			swipeRefreshLayout.setRefreshing(false);
			progressDialog.dismiss();
			isSearchInProgress = false;
			if (msg.what == 1) {
				try {
					JSONObject jobject = (JSONObject) msg.obj;
					if (jobject.has("data")) {
						JSONArray jsonArray = jobject.getJSONArray("data");
						Log.e("Robin Log", "Result" + jobject.toString());
						// A new search that returns rows replaces the old list and resets paging.
						// One that returns nothing keeps the old rows on screen and puts the box
						// back to the last query that produced rows, or clears the box when that
						// query equals the one just searched.
						if (isNewSearch && jsonArray.length() > 0) {
							whatsFreshDataArrayList.clear();
							initResultIndex();
							csLastSearchQuery = search_keyword.getText()
									.toString();
						} else if (isNewSearch) {
							if (csLastSearchQuery
									.equalsIgnoreCase(search.csQuery)) {
								search_keyword.setText("");
							} else {
								search_keyword.setText(csLastSearchQuery);
							}
						}

						// If the list ends with a result entry whose ID is empty, that entry is
						// dropped before the page is appended; the adapter draws such an entry as
						// a loading row.
						if (whatsFreshDataArrayList.size() > 0
								&& whatsFreshDataArrayList.get(whatsFreshDataArrayList.size() - 1).searchResultInfo != null
								&& whatsFreshDataArrayList
										.get(whatsFreshDataArrayList.size() - 1).searchResultInfo.csID
										.length() <= 0) {
							whatsFreshDataArrayList
									.remove(whatsFreshDataArrayList.size() - 1);
						}
						int nDataLen = jsonArray.length();
						WhatsFreshData whatsFreshData = null;
						BillBoard billBoard = null;

						// Each item is either a billboard built from the ad fields or a result.
						// getString throws on any missing key, which stops the page part-way and
						// ends in the JSONException message below.
						for (int nIndex = 0; nIndex < nDataLen; nIndex++) {
							JSONObject jsonObject = jsonArray
									.getJSONObject(nIndex);
							String csType = jsonObject.getString("type");

							if (csType.equalsIgnoreCase(AppConstants.BILLBOARD)) {
								String csAdID = jsonObject.getString("ad_id");
								String csImageID = jsonObject
										.getString("adimage_id");
								String csImageURL = jsonObject
										.getString("image");
								String csLinkURL = jsonObject.getString("url");
								String csLabel = jsonObject
										.getString("listing_name");
								String csImageType = jsonObject
										.getString("ImageTypeId");
								boolean isFullWidth = false;

								// An ImageTypeId of "15" marks the billboard as full width; any
								// other value leaves it false.
								if (csImageType.equalsIgnoreCase("15")) {
									isFullWidth = true;
								}
								billBoard = new BillBoard(csAdID, csImageID,
										csImageURL, csLinkURL, "", "", csLabel,
										isFullWidth);
								whatsFreshData = new WhatsFreshData(null,
										billBoard);
								whatsFreshDataArrayList.add(whatsFreshData);
							} else {

								String csID = jsonObject.getString("id");
								String csName = jsonObject.getString("name");
								String csDescription = jsonObject
										.getString("description");
								String csPrice = jsonObject.getString("price");
								String csLocation = jsonObject
										.getString("location");
								String csUpdateTime = jsonObject
										.getString("updatedate");
								String csInGroup = jsonObject
										.getString("in_groups");
								String csGroupId = jsonObject
										.getString("group_id");
								String csOwener = jsonObject.getString("owner");
								String csCurrencyCode = jsonObject
										.getString("CurrencyCode");
								String csPostType = jsonObject
										.getString("post_type");
								String csEventDate = jsonObject
										.getString("CommunityTypeDesc");
								// updatedate is treated as seconds, since the adapter multiplies
								// it by 1000L. Long.decode also reads a 0x or # prefix as hex and
								// a leading zero as octal, so "010" gives 8.
								long nUpdateTime = Long.decode(csUpdateTime);

								String csImageURL = jsonObject
										.getString("image");
								// The raw image string read above is replaced by getImageURL's
								// pick from the nested image object; reading it first still makes
								// the image key required.
								csImageURL = getImageURL(jsonObject, csType);
								// The result entry carries no billboard; the trailing empty
								// strings, zeros and false fill constructor arguments that this
								// reply does not supply.
								whatsFreshData = new WhatsFreshData(
										new SearchResultInfo(csID, csName,
												csDescription, csType, csPrice,
												csLocation, csImageURL, nUpdateTime,
												csInGroup, csGroupId, csOwener, "",
												csCurrencyCode, csPostType, csEventDate,
												"", 0, 0, 0, 0, false), null);
								whatsFreshDataArrayList.add(whatsFreshData);
							}
						}
						// Summary values are taken only when this page had rows, so an empty page
						// keeps the totals from the previous one.
						if (jobject.has("summary") && jsonArray.length() > 0) {
							JSONObject summaryJsonObject = jobject
									.getJSONObject("summary");
							nTotalResults = summaryJsonObject
									.getInt("totalresults");
							nLastResultIndex = summaryJsonObject
									.getInt("resultto");
							nNumberOfPages = summaryJsonObject
									.getInt("totalpages");
						}
						// This condition holds whenever the list has any row, so the dialogs below
						// appear only when the list is still empty after merging.
						if ((whatsFreshDataArrayList.size() > 0 && nTotalResults > whatsFreshDataArrayList
								.size())
								|| whatsFreshDataArrayList.size() > 0) {

						} else {

							// When the search is already worldwide and sorted by freshest there is
							// nothing wider to try, so a plain no-results box is shown; otherwise
							// the user is offered a worldwide freshest search.
							if (search.csWorldWide.equalsIgnoreCase("1")
									&& search.csSortType
											.equalsIgnoreCase(AppConstants.FRESHEST)) {
								noResultMessageBox("",
										getResources()
												.getString(
														R.string.id_no_records_found_on_search));

							} else {
								getFreshestResultMessageBox();
							}
						}
					} else if (jobject.has("code")) {
						// A reply without data but with a code is treated as a server error, and
						// only its Error text is shown.
						String csErrorCode = jobject.getString("code");
						String csErrorMessage = jobject.getString("Error");
						CommonMethods.showMessageBox("", csErrorMessage,
								myContext);
					}
				} catch (JSONException e) {

					// Malformed JSON or a missing key ends here and shows the parser's message;
					// rows already added from this page stay in the list.
					CommonMethods.showMessageBox("", e.getMessage(), myContext);
				}
			} else if (msg.what == 0) {
				CommonMethods.showMessageBox("", (String) msg.obj, myContext);
			}
			// The adapter is created on the first reply and bound to the shared list; later
			// replies only notify it, since it reads whatsFreshDataArrayList directly.
			if (searchResultInfoAdapter == null) {
				searchResultInfoAdapter = new SearchResultInfoAdapter(
						myContext, whatsFreshDataArrayList);
				list_search_results.setAdapter(searchResultInfoAdapter);
				searchResultInfoAdapter.setNotifyOnChange(true);
			} else {
				searchResultInfoAdapter.notifyDataSetChanged();
			}
		}
	};

	// Menu
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The settings item is consumed with no action; every other item goes to the default
		// handling.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	// On Create methods

	@Override
	protected void onResume() {
		super.onResume();
		// Set again on every resume, not only in navigationBarInit, so the flag is false after
		// returning from another screen.
		bottomNavigationBar.setRequiredSave(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme has to be set before super.onCreate and setContentView for the inflated views
		// to use it.
		if (CommonMethods.isBuildBelowLollipop()) {
			setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_result);

		Logger.writeErrorLog(this, getClass().getSimpleName() + ": class started");


		Bundle extras = getIntent().getExtras();

		// The launching intent must carry a serializable Search under "search"; init below reads
		// it through updateSearchString.
		search = (Search) extras.getSerializable("search");

		// Order matters: init sets myContext and the views, which navigationBarInit and
		// navigationPanelInit then use, and the drawer panel view must be found before the
		// advanced panel is built on it.
		init();
		navigationBarInit();

		initNavigationDrawer();
		navigationPanelInit();

		csSuggestedString = search.csQuery;
		csLastSearchQuery = search.csQuery;
		// init has set isNewSearch to true, so this first request starts at page 1 and shows the
		// progress dialog.
		getSearchResults(csSuggestedString, false);

	}

	@Override
	public void onBackPressed() {
		// When this screen is the task root it only logs that; back handling is otherwise the
		// default.
		if (myContext.isTaskRoot()) {
			Log.e(AppConstants.TAG, "This is root activity");
		}
		super.onBackPressed();
	}

	// Init Views and Action listners
	public void init() {
		// Wires the views and listeners; search must already be set, because this method ends with
		// updateSearchString.
		myContext = this;
		inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Top View
		btn_cancel = (ImageView) findViewById(R.id.btnCancel);

		img_advance = (ImageView) findViewById(R.id.img_advance);
		img_search = (ImageView) findViewById(R.id.img_search);
		img_clear = (ImageView) findViewById(R.id.img_clear);
		img_freshest = (ImageView) findViewById(R.id.img_freshest);
		img_closest = (ImageView) findViewById(R.id.img_closest);
		layout_freshest = (LinearLayout)findViewById(R.id.layout_freshest);
		layout_closest = (LinearLayout)findViewById(R.id.layout_closest);

		search_keyword = (AutoCompleteTextView) findViewById(R.id.search_keyword);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);

		list_search_results = (ListView) findViewById(R.id.list_search_results);

		layout_freshest.setOnClickListener(this);
		layout_closest.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		img_advance.setOnClickListener(this);
		img_search.setOnClickListener(this);
		img_clear.setOnClickListener(this);

		// This activity is the MyGroups listener, so folder fetches and updates come back through
		// onGetMyGroups, onUpdateMyGroup and onGetMyGroupsFailed.
		myGroups = new MyGroups(myContext);
		myGroups.setListener(this);
		isNewSearch = true;

		// Search Suggestion
		search_keyword
				.setAdapter(new SearchSuggestionAutocompleteAdapter(
						this,
						R.layout.search_location_row));
		// Picking a suggestion fills the box, moves the cursor to its end and runs a new search
		// with that text.
		search_keyword.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				csSuggestedString = (String) parent.getItemAtPosition(position);
				search_keyword.setText(csSuggestedString);
				search_keyword.setSelection(csSuggestedString.length());
				isNewSearch = true;
				getSearchResults(csSuggestedString, false);

			}
		});

		search_keyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// The keyboard search action logs an analytics event and runs a new search with
				// the typed text; returning false leaves the default editor handling in place.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					CommonMethods.addActionPerformedEventSectionOnFlurry(
							"ADVANCED_SEARCH_SLIDE_MENU",
							"Search_Keyword", "Refined");
					csSuggestedString = search_keyword.getText().toString();
					isNewSearch = true;
					getSearchResults(csSuggestedString, false);

				}
				return false;
			}
		});

		list_search_results.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			// Loads the next page when the last row is visible and the row count differs from
			// nTotalResults. For example, with 20 rows all visible and a total of 45, page 2 is
			// requested. With an empty list both sides are 0, so nothing is requested.
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Load the next page when the end of the list is reached
				if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
					if ((nTotalResults) != (firstVisibleItem + visibleItemCount)) {
						if (!isSearchInProgress) {
							// The guard is set here, before the thread starts, and the handler
							// clears it, so repeated scroll callbacks start only one request.
							isSearchInProgress = true;
							isNewSearch = false;
							// The page is incremented before the call while isNewSearch is false,
							// so getSearchResults keeps this number instead of resetting it to 1.
							nPageNumber++;
							getSearchResults(csSuggestedString, false);
						}
					}
				}

			}

		});

		swipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// A pull-to-refresh is a new search run with isRefresh true, which skips
						// the progress dialog because the refresh spinner is already showing.
						isNewSearch = true;
						getSearchResults(csSuggestedString, true);
					}
				});

		updateSearchString();
	}

	/**
	 * Builds the search box hint from the first type in this chain found in csSearchType by
	 * substring match, so a value naming both a business and a job gets the business label. The
	 * label's first letter is capitalised and the query appended, for example a query of plumber
	 * gives "<label>: plumber".
	 */
	public void updateSearchString() {

		String sTypePath = "";
		if (search.csSearchType.contains(AppConstants.BUSINESS)) {
			sTypePath = getResources().getString(R.string.id_businessess);

		} else if (search.csSearchType.contains(AppConstants.WORKER)) {
			sTypePath = getResources().getString(R.string.id_workers);

		} else if (search.csSearchType.contains(AppConstants.JOB)) {
			sTypePath = getResources().getString(R.string.id_jobs);

		} else if (search.csSearchType.contains(AppConstants.TASK)) {
			sTypePath = getResources().getString(R.string.id_tasks);

		} else if (search.csSearchType.contains(AppConstants.MACHINERY)) {
			sTypePath = getResources().getString(R.string.id_machinery);

		} else if (search.csSearchType.contains(AppConstants.COMMUNITY)) {
			sTypePath = getResources().getString(R.string.id_view_community);

		} else if (search.csSearchType.contains(AppConstants.CLASSIFIEDS)) {
			sTypePath = getResources().getString(R.string.id_classifieds);

		} else if (search.csSearchType.contains(AppConstants.EVENT)) {
			sTypePath = getResources().getString(R.string.id_event_small);

		} else if (search.csSearchType.contains(AppConstants.RENT)) {
			sTypePath = getResources().getString(R.string.id_rentals);

		} else {
			sTypePath = getResources().getString(R.string.id_all);
		}
		sTypePath = CommonMethods.capitalizeFirstLetterSentence(sTypePath);
		sTypePath = sTypePath
				+ ": "
				+ (search.csQuery == null ? "" : search.csQuery);
		search_keyword.setHint(sTypePath);

	}

	// Bottom navigation init
	public void navigationBarInit() {
		navigation = findViewById(R.id.navigation);
		// The bar is taken from the application, bound to this screen's navigation view and
		// highlighted on the search tab.
		bottomNavigationBar = BottomNavigationBar.get(getApplication());
		bottomNavigationBar.navigationBarInit(myContext, navigation);
		bottomNavigationBar.setEventName("SEARCH_RESULT");
		bottomNavigationBar
				.selectButton(BottomNavigationBar.BottomBarOptions.eSearch);
		bottomNavigationBar.setRequiredSave(false);
	}

	// Navigation drawer methods
	public void initNavigationDrawer() {
		drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		advance_search_navigation_panel = findViewById(R.id.advance_search_navigation_panel);
		addDrawerListener();
	}

	// Navigation panel methods
	public void navigationPanelInit() {
		// The panel is given the same Search object this screen uses and reports back through
		// onAdvanceSearchButtonClick and onSearchButtonClick.
		advanceSearchPanelObject = new AdvanceSearchPanel(myContext,
				advance_search_navigation_panel, search, "");
		advanceSearchPanelObject.setListener(this);
		advanceSearchPanelObject.navigationPanelInit();

	}

	// click methods
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The soft keyboard is hidden on every click before the branch is chosen.
		CommonMethods.hideSoftKeyboard(myContext);
		switch (id) {
		case R.id.btnCancel:
			CommonMethods.addActionPerformedEventSectionOnFlurry(
					"SEARCH_RESULT",
					"Header_Tab_Bar", "Close");
			finish();
			break;
		case R.id.img_advance:
			CommonMethods.addActionPerformedEventSectionOnFlurry(
					"ADVANCED_SEARCH_SLIDE_MENU",
					"Advanced_Search", "Accessed");
			// The panel is refilled from the current search before the drawer opens, so it
			// reflects sort or worldwide changes made on this screen.
			advanceSearchPanelObject.populateSearch();
			drawer.openDrawer(advance_search_navigation_panel);
			break;
		case R.id.img_clear:
			resetSearch();
			break;
		case R.id.layout_closest:
			// The two sort options act as a radio pair: the chosen one gets the selected circle
			// and the other the unselected one, then a new search runs with the same query text.
			isNewSearch = true;
			search.csSortType = AppConstants.DISTANCE;
			img_closest.setImageDrawable(CommonMethods.getAppImageDrawable(
					R.drawable.selected_circle, myContext));
			img_freshest.setImageDrawable(CommonMethods.getAppImageDrawable(
					R.drawable.un_select_circle, myContext));
			getSearchResults(csSuggestedString, false);
			break;
		case R.id.layout_freshest:

			isNewSearch = true;
			search.csSortType = AppConstants.FRESHEST;
			img_freshest.setImageDrawable(CommonMethods.getAppImageDrawable(
					R.drawable.selected_circle, myContext));

			img_closest.setImageDrawable(CommonMethods.getAppImageDrawable(
					R.drawable.un_select_circle, myContext));
			getSearchResults(csSuggestedString, false);
			break;
		default:
			break;
		}
	}

	@Override
	public void onAdvanceSearchButtonClick() {
		drawer.closeDrawer(advance_search_navigation_panel);
	}

	/*
	 * RIGHT DRAWER
	 */

	@Override
	public void onSearchButtonClick(Search _newSearch) {
		// The panel hands back a Search that replaces the current one; its query becomes the text
		// sent, and a new search starts at page 1.
		drawer.closeDrawer(advance_search_navigation_panel);
		search = _newSearch;
		csSuggestedString = search.csQuery;
		isNewSearch = true;
		getSearchResults(csSuggestedString, false);
	}

	@Override
	public void onGetMyGroups(ArrayList<GroupInfo> _groupInfoList) {
		groupInfoList = _groupInfoList;
		// Appends an entry with ID "-1" and the new-folder label to the listener's list, so the
		// picker always offers to create a folder; the list is never empty after this, so the
		// popup always opens.
		GroupInfo groupInfo = new GroupInfo(
				"-1",
				getResources()
						.getString(
								R.string.id_new_folder_with_plus),
				"", "", null,
				AppConstants.GENERAL_GROUP);
		groupInfoList.add(groupInfo);
		if (groupInfoList.size() > 0) {
			showAddGroupView();
		}
	}

	@Override
	public void onUpdateMyGroup(boolean isUpdated) {
		// A successful update with a folder picked shows the saved-in-folder box, whose OK reruns
		// the search; in every other case the search reruns at once, which refreshes the folder
		// icons from the server.
		if (isUpdated && selectedGroupInfo != null) {
			AddBookmarkMessage();
		} else {
			isNewSearch = true;
			getSearchResults(csSuggestedString, false);
		}
	}

	@Override
	public void onGetMyGroupsFailed(String csErrorCode, String csErrorReason) {
		// Shows the error code and the reason on two lines.
		CommonMethods.showMessageBox("", getString(R.string.id_error_code)
				+ " " + csErrorCode + "\n"
				+ getResources().getString(R.string.id_error_reason) + " "
				+ csErrorReason, myContext);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Results from the view, edit and AddGroup screens are only logged; the list is not
		// refreshed here.
		Log.e(AppConstants.TAG, "Result Code = " + resultCode);
		Log.e(AppConstants.TAG, "requestCode = " + requestCode);
	}

	public void AddBookmarkMessage() {
		try {
			// Formats the picked folder's name into the saved message, so selectedGroupInfo must
			// be set; any failure while building the box is printed and ignored.
			String csDeleteEntity = String
					.format(getResources()
							.getString(
									R.string.id_bookmark_saved_in_folder_name),
							selectedGroupInfo.csGroupName);
			AlertDialog.Builder builder = new AlertDialog.Builder(
					new ContextThemeWrapper(myContext,
							android.R.style.Theme_DeviceDefault_Light_Dialog));

			builder.setMessage(csDeleteEntity);
			builder.setPositiveButton(
					getResources().getString(R.string.id_ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// Clearing the selection before rerunning the search keeps a later
							// folder removal from showing this box again.
							selectedGroupInfo = null;
							isNewSearch = true;
							getSearchResults(csSuggestedString, false);
							dialog.cancel();

						}
					});
			builder.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * All Searches
	 */

	// Reset Search
	public void resetSearch() {
		// Clears the box and sends an empty query while search.csQuery itself stays as it is; the
		// hint is rebuilt only when that query is already empty, and both branches leave
		// csSuggestedString empty.
		search_keyword.setText("");
		if (search.csQuery.length() > 0) {
			csSuggestedString = search.csQuery;
			csSuggestedString = "";
		} else {
			updateSearchString();
			csSuggestedString = "";
		}
		isNewSearch = true;
		getSearchResults(csSuggestedString, false);
	}

	// Init Result Index
	public void initResultIndex() {
		// Called by the handler only when a new search returns rows, so a failed or empty new
		// search keeps the old counters.
		nTotalResults = 0;
		nLastResultIndex = -1;
		nNumberOfPages = -1;
		nPageNumber = 1;
	}

	/*
	 * Search Result
	 */

	// Get search results
	public void getSearchResults(final String csSuggestedString,
			final boolean isRefresh) {
		// A new search always restarts at page 1; otherwise the page set by onScroll is used. The
		// progress dialog is shown only for the first page of a request that is not a refresh, so
		// paging and pull-to-refresh run without it.
		nPageNumber = (isNewSearch) ? 1 : nPageNumber;
		if (!(nPageNumber > 1) && !isRefresh) {
			progressDialog = ProgressDialog.show(this, "", getResources()
					.getString(R.string.id_searching), true);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		// The request runs on a new thread that does not touch views; results reach the screen
		// only through searchResultHandler messages.
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpAppRequest httpAppRequestObject = new HttpAppRequest(
						myContext);

				try {
					JSONObject jsonObject = new JSONObject();
					JSONObject dataObject = new JSONObject();
					JSONObject keyObject = new JSONObject();
					dataObject.put("id", search.csSearchID);
					dataObject.put("query", csSuggestedString);
					// An empty latitude, or one that parses to zero, sends an empty location;
					// otherwise the pair is sent as "(lat,lng)", so 12.5 and 77.1 give
					// "(12.5,77.1)". A non-numeric latitude throws and is reported as a network
					// failure.
					if (search.csLatitude.length() <= 0
							|| Double.parseDouble(search.csLatitude) == 0) {
						dataObject.put("location", "");
					} else {
						dataObject.put("location", "(" + search.csLatitude
								+ "," + search.csLongitude + ")");

					}
					dataObject.put("formatted_address", search.csLocation);
					dataObject.put("worldwide", search.csWorldWide);
					dataObject.put("save", search.csSaveSearch);
					dataObject.put("minprice", search.minPrice);
					dataObject.put("maxprice", search.maxPrice);
					dataObject.put("sort", search.csSortType);
					dataObject.put("order", search.csOrder);
					// csSearchType holds a JSON array as text and is parsed back into an array;
					// null or empty sends an empty array.
					if (search.csSearchType != null
							&& search.csSearchType.length() > 0) {
						JSONArray jsonArray = new JSONArray(
								search.csSearchType);
						dataObject.put("search_type", jsonArray);
					} else {
						dataObject.put("search_type", new JSONArray());
					}
					dataObject.put("distance", search.distance);
					// The page number is read when the thread runs, not when getSearchResults was
					// called.
					dataObject.put("page", nPageNumber);
					jsonObject.put("data", dataObject);
					jsonObject.put("lang", CommonMethods.getLangCode());

					Log.e(AppConstants.TAG, "Search Paraam  = " + jsonObject);
					Log.e("Robin Log", "Search Paraam  = " + jsonObject);
					// The body is sent to the schv2 path under the configured base URL; only HTTP
					// 200 is parsed and handed on as what 1, and any other status posts what -1.
					AppResponse appResponse = httpAppRequestObject
							.putJSONData(WorkAppApplication.RELEASE_MODE
									.getBaseURL() + "/schv2", jsonObject
									.toString(), true);

					if (appResponse.getStatusCode() == HttpURLConnection.HTTP_OK) {
						String csResponse = appResponse.getContentData();
						Log.e(AppConstants.TAG, csResponse);
						jsonObject = new JSONObject(csResponse);
						searchResultHandler.obtainMessage(1, jsonObject)
								.sendToTarget();
					} else {
						searchResultHandler.sendEmptyMessage(-1);
					}

				} catch (Exception e) {
					e.printStackTrace();
					// Any failure, whether building the JSON, making the call or parsing the
					// reply, is reported as the generic network-failure text with what 0.
					String csError = myContext
							.getResources()
							.getString(
									R.string.id_network_response_failure);
					searchResultHandler.obtainMessage(0, csError)
							.sendToTarget();
				}
			}
		}).start();

	}

	/*
	 * Alert Messages
	 */

	public void getFreshestResultMessageBox() {
		// Yes makes the search worldwide with freshest sort, updates the sort circles and runs a
		// new search. No closes the screen only when no rows are shown. The box cannot be
		// dismissed any other way.
		AlertDialog alertDialog = new AlertDialog.Builder(
				new ContextThemeWrapper(myContext,
						android.R.style.Theme_DeviceDefault_Light_Dialog))
				.setMessage(
						getResources().getString(
								R.string.id_search_worldwide_msg))
				.setCancelable(false)
				.setPositiveButton(R.string.id_yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								search.csWorldWide = "1";
								isNewSearch = true;
								search.csSortType = AppConstants.FRESHEST;
								img_freshest.setImageDrawable(CommonMethods
										.getAppImageDrawable(
												R.drawable.selected_circle,
												myContext));
								img_closest
										.setImageDrawable(CommonMethods
												.getAppImageDrawable(
														R.drawable.un_select_circle,
														myContext));

								getSearchResults(csSuggestedString, false);

							}

						}).setNegativeButton(R.string.id_no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (whatsFreshDataArrayList.size() > 0) {

						} else {
							finish();
						}
						
					}
				})
				.setIcon(android.R.drawable.ic_dialog_alert).show();
	}

	public void noResultMessageBox(String csMessageBoxTitle, String csMessage) {

		// The title and message are used as given; OK closes the screen when the list is empty and
		// otherwise only dismisses the box.
		AlertDialog alertDialog = new AlertDialog.Builder(
				new ContextThemeWrapper(myContext,
						android.R.style.Theme_DeviceDefault_Light_Dialog))
				.setTitle(csMessageBoxTitle)
				.setMessage(csMessage)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (whatsFreshDataArrayList.size() > 0) {

								} else {
									finish();
								}
							}
						}).setIcon(android.R.drawable.ic_dialog_alert).show();

	}

	public void UnGroupEntityMessage(final String csItemName,
									 final String csGroupId, final String csEntityId,
									 final String csEntityType) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					new ContextThemeWrapper(myContext,
							android.R.style.Theme_DeviceDefault_Light_Dialog));
			// Asks before removing the item from its folder; Yes passes false where the add path
			// passes true, and the outcome comes back through onUpdateMyGroup.
			String csDeleteEntity = String.format(getResources().getString(R.string.id_do_you_want_to_delete_from_group), csItemName,getResources().getString(R.string.id_folder));
			builder.setMessage(csDeleteEntity);
			builder.setTitle(getResources().getString(R.string.id_do_you_want_to_delete));
			builder.setPositiveButton(
					getResources().getString(R.string.id_yes),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							myGroups.UpdateGroupEntity(csGroupId, csEntityId,
									csEntityType, false, true);
							dialog.cancel();

						}
					});
			builder.setNegativeButton(getResources().getString(R.string.id_no),
					new DialogInterface.OnClickListener() {
						@Override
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
	 * Builds the folder picker from groupInfoList on each call; on tablets the window gets a fixed
	 * size converted from dp.
	 */
	public void showAddGroupView() {
		View view = inflater.inflate(R.layout.add_group_popup, null);
		TextView tv_popup_action_title = (TextView) view
				.findViewById(R.id.popup_title);
		group_list = (ListView) view.findViewById(R.id.group_list);
		ImageView btn_popup_cancel = (ImageView) view
				.findViewById(R.id.btn_popup_cancel);
		tv_popup_action_title.setText(getResources().getString(
				R.string.id_add_to_folder));

		groupInfoAdapter = new GroupAdapter(myContext, groupInfoList);
		group_list.setAdapter(groupInfoAdapter);
		groupInfoAdapter.setNotifyOnChange(true);
		groupDialog = new Dialog(myContext);
		groupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		groupDialog.setContentView(view);
		groupDialog.show();
		groupDialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		if (getResources().getBoolean(R.bool.isTablet)) {
			groupDialog.getWindow().setLayout(

					CommonMethods.dpToPx(
							AppConstants.GROUP_POPUP_WIDTH_TABLET, myContext),
					CommonMethods.dpToPx(
							AppConstants.GROUP_POPUP_HEIGHT_TABLET, myContext));
		}

		btn_popup_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				groupDialog.dismiss();
			}
		});

		group_list
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapter,
											final View v, int position, long id) {
						groupDialog.dismiss();

						// Picking the "-1" entry opens AddGroup with the tapped item's ID, name
						// and type so it can be filed in a new folder; any other entry adds the
						// item to that folder through MyGroups. Both paths read selectedSRInfo,
						// which was set when the folder icon was tapped.
						selectedGroupInfo = groupInfoList.get(position);
						if (selectedGroupInfo.csGroupID.equalsIgnoreCase("-1")) {
							Intent addGroupIntent = new Intent(myContext,
									AddGroup.class);
							addGroupIntent.putExtra("isFromMessage", false);
							addGroupIntent.putExtra("csItemId",
									selectedSRInfo.csID);
							addGroupIntent.putExtra("csItemName",
									selectedSRInfo.csName);
							addGroupIntent.putExtra("csItemType",
									selectedSRInfo.csType);
							startActivityForResult(addGroupIntent,
									ADD_GROUP_INTENT);

						} else {

							myGroups.UpdateGroupEntity(
									selectedGroupInfo.csGroupID,
									selectedSRInfo.csID,
									selectedSRInfo.csType, true, true);

						}
					}
				});
	}

	// Auto Complete
	public void autocomplete(String _input) {

		// Runs synchronously on the filter's worker thread and refills suggestedStrings from the
		// data array of the ssg reply, one query per item. Clearing first means a non-OK status
		// leaves the list empty; an exception leaves it partly filled and posts the
		// network-failure text to the search handler.
		suggestedStrings.clear();
		HttpAppRequest httpAppRequestObject = new HttpAppRequest(myContext);

		try {

			JSONObject jsonObject = new JSONObject();
			JSONObject dataObject = new JSONObject();
			JSONObject keyObject = new JSONObject();
			dataObject.put("query", _input);
			jsonObject.put("data", dataObject);
			jsonObject.put("lang", CommonMethods.getLangCode());

			Log.e(AppConstants.TAG, "Search Suggest Param" + jsonObject.toString());
			AppResponse appResponse = httpAppRequestObject
					.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL()
							+ "/ssg", jsonObject.toString(), true);

			if (appResponse.getStatusCode() == HttpURLConnection.HTTP_OK) {

				// Unlike the search request, the body is read from the raw stream line by line,
				// each line followed by the platform line separator, and the reader is closed even
				// if reading fails.
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(appResponse.getContent()));
				StringBuffer stringBuffer = new StringBuffer("");
				String line = "";
				String sLineSeparator = System.getProperty("line.separator");
				try {
					while ((line = reader.readLine()) != null) {
						stringBuffer.append(line + sLineSeparator);
					}
				} finally {
					reader.close();
				}

				String csResponse = stringBuffer.toString();
				Log.e(AppConstants.TAG, csResponse);
				JSONObject oAutoPredictionsJson = new JSONObject(csResponse);
				JSONArray oAutoPredictionArry = oAutoPredictionsJson.getJSONArray("data");

				// Extract the suggested queries from the results

				for (int i = 0; i < oAutoPredictionArry.length(); i++) {

					JSONObject obj = oAutoPredictionArry.getJSONObject(i);
					String location = obj.getString("query");
					suggestedStrings.add(location);
				}


			} else {

			}

		} catch (Exception e) {
			e.printStackTrace();

			String csError = myContext.getResources().getString(
					R.string.id_network_response_failure);
			searchResultHandler.obtainMessage(0, csError).sendToTarget();
		}

	}

	// Group Entity
	public class GroupAdapter extends ArrayAdapter<GroupInfo> {

		Context myGroupsContext;

		/**
		 * getView reads the activity's groupInfoList, the same list passed in here, and inflates a
		 * new row on every call instead of reusing convertView.
		 */
		public GroupAdapter(Context context, ArrayList<GroupInfo> groupInfoList) {
			super(context, 0, groupInfoList);
			myGroupsContext = context;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Get the data item for this position
			final GroupInfo group_list = groupInfoList.get(position);
			View row = convertView;
			row = LayoutInflater.from(getContext()).inflate(
					R.layout.add_group_row, parent, false);
			TextView txt_group_name = (TextView) row
					.findViewById(R.id.txt_group_name);
			txt_group_name.setText(group_list.csGroupName);

			return row;
		}

	}

	// Search Result Holder
	public class SearchResultInfoAdapter extends ArrayAdapter<WhatsFreshData> {

		Context manageProductsContext;

		public SearchResultInfoAdapter(Context context,
				ArrayList<WhatsFreshData> users) {
			super(context, 0, users);
			manageProductsContext = context;
		}

		@Override
		public int getCount() {
			// Counts the activity's list directly, so rows the handler adds are seen as soon as
			// notifyDataSetChanged runs.
			return whatsFreshDataArrayList.size();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Get the data item for this position
			final WhatsFreshData whatsFreshData = whatsFreshDataArrayList
					.get(position);

			View row = convertView;
			final SearchResultInfo searchResultInfo = whatsFreshData.searchResultInfo;
			final BillBoard billBoard = whatsFreshData.billBoard;

			// There are three row kinds: a result with an ID uses search_result_row, a result with
			// an empty ID uses a loading row, and a billboard uses its image cell. An entry with
			// neither part returns convertView unchanged.
			if (whatsFreshData.searchResultInfo != null) {
				if (searchResultInfo.csID != null
						&& searchResultInfo.csID.length() > 0) {
					row = LayoutInflater.from(getContext()).inflate(
							R.layout.search_result_row, parent, false);
					addSearchRow(row, searchResultInfo);
				} else {
					row = LayoutInflater.from(getContext()).inflate(
							R.layout.loading_row, parent, false);
				}
			} else if (whatsFreshData.billBoard != null) {

				row = LayoutInflater.from(getContext()).inflate(
						R.layout.whats_fresh_billboard_cell, parent, false);

				ImageView img_billboard = (ImageView) row
						.findViewById(R.id.img_billboard);
				CommonMethods.ShowImage(myContext, img_billboard,
						billBoard.Image);
			}

			return row;
		}

		public void addSearchRow(View row, final SearchResultInfo searchResultInfo) {
			ImageView group_image = (ImageView) row
					.findViewById(R.id.group_image);

			ImageView profile_image_group_member = (ImageView) row
					.findViewById(R.id.profile_image_group_member);
			TextView text_price = (TextView) row.findViewById(R.id.text_price);
			TextView text_description = (TextView) row
					.findViewById(R.id.text_description);
			TextView text_time = (TextView) row.findViewById(R.id.text_time);
			TextView txt_type = (TextView) row
					.findViewById(R.id.text_type);
			TextView text_address = (TextView) row
					.findViewById(R.id.text_address);

			/*
			 * Populating Data into search_result_row
			 */
			text_description.setText(searchResultInfo.csDescription);
			text_address.setText(searchResultInfo.csLocation);

			// The price is hidden when it is empty or exactly "0"; otherwise it is shown with two
			// decimals and the currency code, so "1500" with EUR gives "1500.00 EUR".
			// String.format uses the default locale, so the decimal mark can differ.
			if (searchResultInfo.csPrice.length() > 0
					&& !searchResultInfo.csPrice.equalsIgnoreCase("0")) {
				double number = Double.parseDouble(searchResultInfo.csPrice);
				text_price.setText(String.format("%.2f", number) + " "
						+ searchResultInfo.csCurrencyCode);
			} else {
				text_price.setText("");
			}

			// The update time is in seconds; 1000L keeps the product in long arithmetic so it can
			// be compared with the current time in milliseconds.
			TimeDifference timeDiffObj = new TimeDifference(System
					.currentTimeMillis(), searchResultInfo.nUpdateTime * 1000L,
					false, myContext);
			text_time.setText(timeDiffObj.getDifferenceString());

			if (searchResultInfo.csImageURL.length() > 0) {
				CommonMethods.ShowImage(myContext,
						profile_image_group_member,
						searchResultInfo.csImageURL);
			} else {
				profile_image_group_member.setImageDrawable(CommonMethods
						.getAppImageDrawable(R.drawable.avatar, myContext));
			}

			// text_type
			if (searchResultInfo.csType.equalsIgnoreCase(AppConstants.JOB)) {
				// Jobs with post_type "1" show as a vacancy and other jobs as a tender; community
				// rows add their description, and a type not matched below keeps the layout's
				// text.
				if (searchResultInfo.csPostType.equalsIgnoreCase("1")) {
					txt_type.setText(getResources().getString(
							R.string.id_job_small)
							+ " "
							+ getResources().getString(
									R.string.id_vacancy_type));
				} else {
					txt_type.setText(getResources().getString(
							R.string.id_tender_type));
				}

			} else if (searchResultInfo.csType
					.equalsIgnoreCase(AppConstants.EVENT)) {
				txt_type.setText(getResources().getString(
						R.string.id_event_small));
			} else if (searchResultInfo.csType
					.equalsIgnoreCase(AppConstants.SALE)) {
				txt_type.setText(getResources().getString(
						R.string.id_for_sale_small));
			} else if (searchResultInfo.csType
					.equalsIgnoreCase(AppConstants.RENT)) {
				txt_type.setText(getResources().getString(
						R.string.id_for_rent_small));
			} else if (searchResultInfo.csType
					.equalsIgnoreCase(AppConstants.BUSINESS)) {
				txt_type.setText(getResources().getString(
						R.string.id_business_small));
			} else if (searchResultInfo.csType
					.equalsIgnoreCase(AppConstants.WORKER)) {
				txt_type.setText(getResources().getString(
						R.string.id_view_worker));
			} else if (searchResultInfo.csType
					.equalsIgnoreCase(AppConstants.MACHINERY)) {
				txt_type.setText(getResources().getString(
						R.string.id_machinery_small));
			} else if (searchResultInfo.csType
					.equalsIgnoreCase(AppConstants.COMMUNITY)) {
				txt_type.setText(getResources().getString(
						R.string.id_view_community)
						+ "-" + searchResultInfo.csCommunityDesc);
			} else if (searchResultInfo.csType
					.equalsIgnoreCase(AppConstants.PRODUCT)) {
				txt_type.setText(getResources().getString(R.string.id_product));
			} else if (searchResultInfo.csType
					.equalsIgnoreCase(AppConstants.TASK)) {
				txt_type.setText(getResources().getString(R.string.id_tasks));
			}

			/* populating markGroupItem Icon */
			if (searchResultInfo.csOwner.equalsIgnoreCase("1")) {
				// Owner rows show the edit icon, rows already in a folder the grouped icon and the
				// rest the ungroup icon; the click handler below checks in the same order.
				group_image.setImageDrawable(CommonMethods
						.getAppImageDrawable(R.drawable.my_home_edit,
								myContext));
			} else if (searchResultInfo.csInGroup.equalsIgnoreCase("1")) {
				group_image.setImageDrawable(CommonMethods
						.getAppImageDrawable(R.drawable.view_add_group,
								myContext));
			} else {

				group_image.setImageDrawable(CommonMethods.getAppImageDrawable(
						R.drawable.ungroup_icon, myContext));
			}

			group_image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Nothing happens until both user keys are set. Owners go to the edit screen
					// for the item's type, a business with startActivity and the rest for a
					// result. Other users add the item to a folder when in_groups is "0" and are
					// asked to remove it otherwise; both paths run only when the network is
					// available.
					if (AppConstants.appContact.csPublicKey.length() <= 0
							|| AppConstants.appContact.csPrivateKey.length() <= 0) {
					} else {
						if (searchResultInfo.csOwner.equalsIgnoreCase("1")) {
							if (searchResultInfo.csType
									.equalsIgnoreCase(AppConstants.JOB)) {
								Intent editJobIntent = new Intent(myContext,
										AddJobActivity.class);
								editJobIntent.putExtra("csJobID",
										searchResultInfo.csID);
								editJobIntent.putExtra("csJobName",
										searchResultInfo.csName);

								startActivityForResult(editJobIntent,
										ACTIVITY_INTENT);

							} else if (searchResultInfo.csType
									.equalsIgnoreCase(AppConstants.EVENT)) {
								Intent editEventIntent = new Intent(myContext,
										AddEventActivity.class);
								editEventIntent.putExtra("csEventID",
										searchResultInfo.csID);
								editEventIntent.putExtra("csEventName",
										searchResultInfo.csName);

								startActivityForResult(editEventIntent,
										ACTIVITY_INTENT);

							} else if (searchResultInfo.csType
									.equalsIgnoreCase(AppConstants.SALE)) {
								Intent editSaleIntent = new Intent(myContext,
										AddItemSaleActivity.class);
								editSaleIntent.putExtra("csSaleItemID",
										searchResultInfo.csID);
								editSaleIntent.putExtra("csSaleItemName",
										searchResultInfo.csName);

								startActivityForResult(editSaleIntent,
										ACTIVITY_INTENT);

							} else if (searchResultInfo.csType
									.equalsIgnoreCase(AppConstants.RENT)) {
								Intent editRentIntent = new Intent(myContext,
										AddItemRentActivity.class);
								editRentIntent.putExtra("csRentItemID",
										searchResultInfo.csID);
								editRentIntent.putExtra("csRentItemName",
										searchResultInfo.csName);

								startActivityForResult(editRentIntent,
										ACTIVITY_INTENT);
							} else if (searchResultInfo.csType
									.equalsIgnoreCase(AppConstants.BUSINESS)) {
								Intent editBusinessIntent = new Intent(
										myContext,
										AddBusinessProfileActivity.class);
								editBusinessIntent.putExtra("csBusinessID",
										searchResultInfo.csID);
								editBusinessIntent.putExtra("csBusinessName",
										searchResultInfo.csName);

								startActivity(editBusinessIntent);
							} else if (searchResultInfo.csType
									.equalsIgnoreCase(AppConstants.WORKER)) {
								Intent editWorkerIntent = new Intent(myContext,
										AddWorkerProfileActivity.class);
								editWorkerIntent.putExtra("csWorkerID",
										searchResultInfo.csID);
								editWorkerIntent.putExtra("csWorkerName",
										searchResultInfo.csName);

								startActivityForResult(editWorkerIntent,
										ACTIVITY_INTENT);
							} else if (searchResultInfo.csType
									.equalsIgnoreCase(AppConstants.MACHINERY)) {
								Intent editMachinertIntent = new Intent(
										myContext,
										AddMachineryProfileActivity.class);
								editMachinertIntent.putExtra("csMachineryID",
										searchResultInfo.csID);
								editMachinertIntent.putExtra("csMachineryName",
										searchResultInfo.csName);

								startActivityForResult(editMachinertIntent,
										ACTIVITY_INTENT);
							}
							if (searchResultInfo.csType
									.equalsIgnoreCase(AppConstants.COMMUNITY)) {
								Intent editCommunityIntent = new Intent(
										myContext,
										AddCommunityProfileActivity.class);
								editCommunityIntent.putExtra("csCommunityID",
										searchResultInfo.csID);
								editCommunityIntent.putExtra("csCommunityName",
										searchResultInfo.csName);
								startActivityForResult(editCommunityIntent,
										ACTIVITY_INTENT);
							}
							if (searchResultInfo.csType
									.equalsIgnoreCase(AppConstants.PRODUCT)) {
								Intent editProductIntent = new Intent(myContext,
										AddProductActivity.class);
								editProductIntent.putExtra("csProductID",
										searchResultInfo.csID);
								editProductIntent.putExtra("csProductName",
										searchResultInfo.csName);
								editProductIntent.putExtra("csBusinessID", "");

								startActivityForResult(editProductIntent,
										ACTIVITY_INTENT);
							}
							if (searchResultInfo.csType
									.equalsIgnoreCase(AppConstants.TASK)) {
								Intent editTaskIntent = new Intent(myContext,
										AddTaskActivity.class);
								editTaskIntent.putExtra("csTaskId",
										searchResultInfo.csID);
								editTaskIntent.putExtra("csTaskName",
										searchResultInfo.csName);

								startActivityForResult(editTaskIntent,
										ACTIVITY_INTENT);
							}
						}

						else {

							if (searchResultInfo.csInGroup.equalsIgnoreCase("0")) {
								selectedSRInfo = searchResultInfo;
								if (!CommonMethods
										.isNetworkAvailable(myContext)) {
									CommonMethods
											.showMessageBox(
													"",
													getResources()
															.getString(
																	R.string.id_network_error),
													myContext);
								} else {
									// Fetches the user's folders filtered for this type with the
									// notingroups flag; the reply opens the picker through
									// onGetMyGroups.
									myGroups.getFilteredGroupList(
											AppConstants.appContact.csUserID,
											searchResultInfo.csType,
											"notingroups");
								}

							} else {

								if (!CommonMethods
										.isNetworkAvailable(myContext)) {
									CommonMethods
											.showMessageBox(
													"",
													getResources()
															.getString(
																	R.string.id_network_error),
													myContext);
								} else {
									// selectedSRInfo is set before the confirmation box, so the
									// removal and the later refresh refer to this row.
									selectedSRInfo = searchResultInfo;
									UnGroupEntityMessage(
											searchResultInfo.csName,
											searchResultInfo.csGroupID,
											selectedSRInfo.csID,
											selectedSRInfo.csType);
								}
							}
						}
					}
				}
			});

			// Tapping the row opens the view screen for its type with its ID, and tasks also get
			// the name; a type not matched does nothing.
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (searchResultInfo.csType
							.equalsIgnoreCase(AppConstants.JOB)) {
						Intent viewJobIntent = new Intent(myContext,
								ViewJobActivity.class);
						viewJobIntent.putExtra("csJobID", searchResultInfo.csID);
						startActivityForResult(viewJobIntent, ACTIVITY_INTENT);

					} else if (searchResultInfo.csType
							.equalsIgnoreCase(AppConstants.EVENT)) {
						Intent viewEventIntent = new Intent(myContext,
								ViewEventActivity.class);
						viewEventIntent.putExtra("csEventID",
								searchResultInfo.csID);
						startActivityForResult(viewEventIntent, ACTIVITY_INTENT);
					} else if (searchResultInfo.csType
							.equalsIgnoreCase(AppConstants.SALE)) {
						Intent viewSaleIntent = new Intent(myContext,
								ViewSaleItemActivity.class);
						viewSaleIntent.putExtra("csSaleItemID",
								searchResultInfo.csID);
						startActivityForResult(viewSaleIntent, ACTIVITY_INTENT);
					} else if (searchResultInfo.csType
							.equalsIgnoreCase(AppConstants.RENT)) {
						Intent viewRentIntent = new Intent(myContext,
								ViewRentItemActivity.class);
						viewRentIntent.putExtra("csRentItemID",
								searchResultInfo.csID);
						startActivityForResult(viewRentIntent, ACTIVITY_INTENT);
					} else if (searchResultInfo.csType
							.equalsIgnoreCase(AppConstants.BUSINESS)) {
						Intent viewBusinessIntent = new Intent(myContext,
								ViewBusinessProfileActivity.class);
						viewBusinessIntent.putExtra("csBusinessID",
								searchResultInfo.csID);
						startActivityForResult(viewBusinessIntent,
								ACTIVITY_INTENT);
					} else if (searchResultInfo.csType
							.equalsIgnoreCase(AppConstants.WORKER)) {
						Intent viewWorkerIntent = new Intent(myContext,
								ViewWorkerProfileActivity.class);
						viewWorkerIntent.putExtra("csWorkerID",
								searchResultInfo.csID);
						startActivityForResult(viewWorkerIntent,
								ACTIVITY_INTENT);
					} else if (searchResultInfo.csType
							.equalsIgnoreCase(AppConstants.MACHINERY)) {
						Intent viewMachineryIntent = new Intent(myContext,
								ViewMachineryProfileActivity.class);
						viewMachineryIntent.putExtra("csMachineryID",
								searchResultInfo.csID);

						startActivityForResult(viewMachineryIntent,
								ACTIVITY_INTENT);

					} else if (searchResultInfo.csType
							.equalsIgnoreCase(AppConstants.COMMUNITY)) {

						Intent viewCommunityIntent = new Intent(myContext,
								ViewCommunityProfileActivity.class);
						viewCommunityIntent.putExtra("csCommunityID",
								searchResultInfo.csID);
						startActivityForResult(viewCommunityIntent,
								ACTIVITY_INTENT);
					} else if (searchResultInfo.csType
							.equalsIgnoreCase(AppConstants.PRODUCT)) {

						Intent viewProductIntent = new Intent(myContext,
								ViewShopItemActivity.class);
						viewProductIntent.putExtra("csProductID",
								searchResultInfo.csID);
						startActivityForResult(viewProductIntent,
								ACTIVITY_INTENT);
					} else if (searchResultInfo.csType
							.equalsIgnoreCase(AppConstants.TASK)) {
						Intent viewTaskIntent = new Intent(myContext,
								ViewTaskActivity.class);
						viewTaskIntent.putExtra("csTaskID",
								searchResultInfo.csID);
						viewTaskIntent.putExtra("csTaskName",
								searchResultInfo.csName);
						startActivityForResult(viewTaskIntent, ACTIVITY_INTENT);
					}
				}
			});
		}

	}

	// Image
	public String getImageURL(JSONObject jsonObject, String csType) {
		// Returns "" unless the image value is a JSON object with an image_thumb key. In that case
		// image_medium is used, replaced by a non-empty coverimage for jobs and businesses. If
		// image_full or coverimage is missing, the exception is printed and the medium URL already
		// read is returned.
		String csImageURLStr = "";
		String csImageObject = "";
		try {
			csImageObject = jsonObject.getString("image");
			if (CommonMethods.isValidJSONObject(csImageObject)
					&& csImageObject.length() > 0) {
				JSONObject imageJsonObject = jsonObject.getJSONObject("image");
				if (imageJsonObject.has("image_thumb")) {
					String csImageURLStrThumbObject = imageJsonObject
							.getString("image_thumb");

					csImageURLStr = imageJsonObject.getString("image_medium");
					String csImageURLStrBigObject = imageJsonObject
							.getString("image_full");
					String coverimageObject = imageJsonObject
							.getString("coverimage");

					if ((csType.equalsIgnoreCase(AppConstants.JOB) || csType
							.equalsIgnoreCase(AppConstants.BUSINESS))
							&& coverimageObject.length() > 0) {
						csImageURLStr = coverimageObject;
					}
				}
			}

			else {

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return csImageURLStr;
	}

	// add drawer
	public void addDrawerListener() {

	}

	/* AutoCompleteTextView */
	class SearchSuggestionAutocompleteAdapter extends ArrayAdapter<String>
			implements Filterable {
		/**
		 * Replaced by publishResults with each new suggestion list; getCount, getItem and getView
		 * all read it.
		 */
		private ArrayList<String> resultList;

		public SearchSuggestionAutocompleteAdapter(Context context,
				int textViewResourceId) {
			super(context, textViewResourceId);
		}

		@Override
		public int getCount() {
			return resultList.size();
		}

		@Override
		public String getItem(int index) {

			// A position past the end gives an empty string instead of throwing.
			return (resultList.size() > index) ? resultList.get(index) : "";
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = LayoutInflater.from(getContext()).inflate(
					R.layout.search_location_row, parent, false);
			TextView txt_location_description = (TextView) row
					.findViewById(R.id.location_description);
			txt_location_description.setText("");

			String locationDescription = "";
			if (resultList.size() > position) {
				locationDescription = resultList.get(position);
			}
			if (locationDescription != null) {
				txt_location_description.setText(locationDescription);
			}

			return row;
		}

		@Override
		public Filter getFilter() {
			// performFiltering runs on the Filter's worker thread, so the blocking autocomplete
			// call stays off the main thread; publishResults runs on the main thread and swaps in
			// the new list. A null constraint gives empty results.
			Filter filter = new Filter() {
				@Override
				protected FilterResults performFiltering(
						CharSequence constraint) {
					FilterResults filterResults = new FilterResults();
					if (constraint != null) {
						autocomplete(constraint.toString());
						// The results carry a copy of suggestedStrings, so the next
						// autocomplete call does not change the list the dropdown reads.
						ArrayList<String> filteredList = new ArrayList<String>(suggestedStrings);

						// Assign the data to the FilterResults
						filterResults.values = filteredList;
						filterResults.count = filteredList.size();
					}
					return filterResults;
				}

				@Override
				protected void publishResults(CharSequence constraint,
						FilterResults results) {
					if (results != null && results.values != null) {
						resultList = (ArrayList<String>) results.values;
					}
					// A non-empty result refreshes the dropdown; zero suggestions invalidate it so
					// that it closes.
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

}
