/*
 * Shows an insights screen with header totals for calls, emails, chats, website clicks and views,
 * above a per-listing list. onCreate binds the RecyclerView to the inner adapter, which reads
 * insighList, then asks InSightInfoList for data by the "listing_title" option with no date range.
 * Its success callback replaces summary and insighList and refreshes the views. The filter button
 * opens FilterInsightsActivity with the current option and dates, and onActivityResult keeps what
 * comes back, requests data again and rewrites the sort and range labels. Tapping a row opens
 * ListingStatisticsActivity for that listing.
 */
package com.ixsavel.workapp_v2.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsavel.classes.OptionType;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.Logger;
import com.ixsavel.workapp.BottomNavigationBar;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.home.classes.InSightModel;
import com.ixsavel.workapp_v2.home.classes.InsightSummary;
import com.ixsavel.workapp_v2.home.classes.ListingDetails;
import com.ixsavel.workapp_v2.home.classes.ListingInsight;
import com.ixsavel.workapp_v2.listing.ListingOptions;
import com.ixsavel.workapp_v2.listing.listing;
import com.ixsavel.workapp_v2.startup.MenuNavigationPanel;
import com.ixsavel.workapp_v3.insight.ListingStatisticsActivity;

import java.util.ArrayList;

public class InsightsActivity extends AppCompatActivity {

    /**
     * Compared against the requestCode in onActivityResult so that only the filter screen's result
     * is handled.
     */
    private final int FILTER_REQ_CODE = 61;
    private BottomNavigationBar bottomNavigationBar;
    private Context myContext;
    private TextView tvCalls,tvEmails,tvMsgs,tvWebsite,tvViews,tvSortBy,tvResultRange;
    /**
     * Shared with the adapter and replaced as a whole by each success callback, so rows always
     * come from the latest response. It starts empty, so the list shows no rows before the first
     * load.
     */
    private ArrayList<InSightModel> insighList = new ArrayList<>();
    private RecyclerAdapter adapter;
    private InSightInfoList inSightInfoList;
    /**
     * Set to the listing_title option in findIDs and replaced by the filter screen's choice. Its
     * csOptionID is the first argument to getListing, and its csOptionName becomes the sort label.
     */
    private OptionType selectedFilterType;
    private InsightSummary summary;
    private View menu_navigation;
    private DrawerLayout drawer;
    /**
     * Unix times held as strings, where an empty string means no bound on that side. They are sent
     * to the filter screen and read back from it.
     */
    private String filterDateFrom = "",filterDateTo= "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insights_v2);

        Logger.writeErrorLog(this, getClass().getSimpleName() + ": class started");
        myContext = this;
        // Must run before the views are used, because it assigns the header TextViews and the
        // default filter option and sets up the drawer panel.
        findIDs();

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        adapter = new RecyclerAdapter();
        recyclerView.setAdapter(adapter);

        inSightInfoList = new InSightInfoList(InsightsActivity.this);
        inSightInfoList.addStatsInfoListner(new InSightInfoList.StatsInfoListner() {
            @Override
            public void onSuccess(InsightSummary listInSightModels, ArrayList<InSightModel> models) {
                // Both fields are replaced before setDataInViews, which reads the summary and,
                // through the adapter, the list.
                InsightsActivity.this.summary = listInSightModels;
                InsightsActivity.this.insighList = models;
                setDataInViews();
            }
            @Override
            public void onCallFail(String errorCode, String errorMessage) {
            }
        });
        // The first load uses the same option that findIDs set as default, with both dates empty,
        // meaning no range.
        inSightInfoList.getListing("listing_title", "","");
    }

    /**
     * Copies the summary totals into the header and has the adapter rebind every row from
     * insighList. It needs a non-null summary, so it is only called from the success callback.
     */
    private void setDataInViews() {
        tvCalls.setText(summary.getTotal_calls());
        tvEmails.setText(summary.getTotal_emails());
        tvMsgs.setText(summary.getTotal_chats());
        tvWebsite.setText(summary.getTotal_website_clicks());
        tvViews.setText(summary.getTotal_views());
        adapter.notifyDataSetChanged();
    }

    /**
     * Looks up the header views, sets the default filter option and then builds the menu drawer.
     */
    private void findIDs() {
        selectedFilterType = new OptionType("listing_title", getString(R.string.id_listing_title));
        tvCalls = findViewById(R.id.tvCalls);
        tvEmails  = findViewById(R.id.tvEmails);
        tvMsgs = findViewById(R.id.tvMsgs);
        tvWebsite = findViewById(R.id.tvWebsite);
        tvViews = findViewById(R.id.tvViews);
        tvSortBy = findViewById(R.id.tvSortBy);
        tvResultRange = findViewById(R.id.tvResultRange);
        MenuNavigationInit();
    }

    /**
     * Acts on the back and filter button ids; any other view id falls through the switch and does
     * nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;

            case R.id.btnFilter:
                Intent intent = new Intent(InsightsActivity.this, FilterInsightsActivity.class);
                // The filter screen gets the current option and dates so it can start from the
                // current state, and it returns them under the same keys.
                intent.putExtra("selectedOptionType", selectedFilterType);
                intent.putExtra("filterDateFrom", String.valueOf(filterDateFrom));
                intent.putExtra("filterDateTo", String.valueOf(filterDateTo));
                startActivityForResult(intent, FILTER_REQ_CODE);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume rather than once, so the bottom bar selects Home again and
        // refreshes its unread count whenever the screen comes back.
        navigationBarInit();
    }
    public void MenuNavigationInit()
    {
        drawer = (DrawerLayout)findViewById(R.id.drawer_layout);
        menu_navigation = (View)findViewById(R.id.menu_navigation_panel);
        // Locking closed stops the user from swiping the drawer open. The openDrawer call in
        // onMenuClick still opens it, because lock mode only limits user gestures.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        MenuNavigationPanel rMenuNavigation = new MenuNavigationPanel(this, this, menu_navigation);
        rMenuNavigation.navigationPanelInit();
        rMenuNavigation.setEventName("MY_HOME");
        rMenuNavigation.setListener(new MenuNavigationPanel.menuClickListener() {
            @Override
            public void onCloseMenu() {
                drawer.closeDrawer(menu_navigation);
            }
        });
    }
    public void navigationBarInit()
    {
        View navigationBar = (View)findViewById(R.id.navigation);
        bottomNavigationBar = BottomNavigationBar.get(getApplication());
        bottomNavigationBar.navigationBarInit(this, navigationBar);
        bottomNavigationBar.setEventName("MY_HOME");
        bottomNavigationBar.selectButton(BottomNavigationBar.BottomBarOptions.eHome);
        bottomNavigationBar.updateUnReadMessage();
        bottomNavigationBar.setRequiredSave(false);
        bottomNavigationBar.setListener(new BottomNavigationBar.BottomButtonClickListener() {
            @Override
            public void onMenuClick() {
                // The bottom bar's menu button toggles the drawer: it closes it if open and opens
                // it otherwise.
                boolean drawerOpen = drawer.isDrawerOpen(menu_navigation);
                if (drawerOpen) {
                    drawer.closeDrawer(menu_navigation);
                } else {
                    drawer.openDrawer(menu_navigation);
                }
            }
            @Override
            public void onSaveEdit(BottomNavigationBar.BottomBarOptions eOption) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed filter result leaves the current option, dates and labels
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == FILTER_REQ_CODE) {
                // With RESULT_OK, the filter screen is expected to return an Intent carrying all
                // three extras.
                Bundle extras = data.getExtras();
                selectedFilterType = (OptionType) extras.getSerializable("selectedOptionType");
                filterDateFrom = extras.getString("filterDateFrom");
                filterDateTo = extras.getString("filterDateTo");

                // "0" means no date was chosen
                if (filterDateFrom.equalsIgnoreCase("0")) {
                    filterDateFrom = "";
                }
                if (filterDateTo.equalsIgnoreCase("0")) {
                    filterDateTo = "";
                }

                // The new data arrives later through the listener set in onCreate; the labels
                // below are updated at once.
                inSightInfoList.getListing(selectedFilterType.csOptionID, filterDateFrom, filterDateTo);
                tvSortBy.setText(selectedFilterType.csOptionName);

                // Builds the range label from the two bounds. For example, with only
                // filterDateFrom set, the label is the id_from string, a space and that time
                // formatted as dd-MM-yyyy.
                String range = "";
                // With both bounds empty, whether they arrived empty or as "0", the label reads
                // id_life_time.
                if (filterDateFrom.equalsIgnoreCase("") && filterDateTo.equalsIgnoreCase("")) {
                    range = getString(R.string.id_life_time);
                } else {
                    if (!filterDateFrom.equalsIgnoreCase("") && !filterDateTo.equalsIgnoreCase("")) {
                        long fromTime = Long.parseLong(filterDateFrom);
                        long tillTime = Long.parseLong(filterDateTo);
                        // Both bounds are set, so the label is the two dd-MM-yyyy dates joined by
                        // " - ".
                        range = CommonMethods.unixToStringDateTime(fromTime, "dd-MM-yyyy")+" - "+ CommonMethods.unixToStringDateTime(tillTime, "dd-MM-yyyy");
                        tvResultRange.setText(range);
                        // Returns early because the label is already set here; the setText after
                        // the branches would only repeat it.
                        return;
                    } else if (!filterDateFrom.equalsIgnoreCase("")) {
                        long fromTime = Long.parseLong(filterDateFrom);
                        range = getString(R.string.id_from) + " " + CommonMethods.unixToStringDateTime(fromTime, "dd-MM-yyyy");
                    } else if (!filterDateTo.equalsIgnoreCase("")) {
                        long tillTime = Long.parseLong(filterDateTo);
                        range = getString(R.string.id_till) + " " + CommonMethods.unixToStringDateTime(tillTime, "dd-MM-yyyy");
                    }
                }
                // Covers the lifetime case and the two single-bound cases.
                tvResultRange.setText(range);

            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // bottomNavigationBar is only assigned in onResume, so it can still be null if the
        // activity is destroyed before it was ever resumed.
        if (bottomNavigationBar != null)
            bottomNavigationBar.unRegisterBroadCastReciver();
    }

    /**
     * Binds each entry of insighList to a row showing the listing's name and its five counters.
     */
    public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.MyHolderView> {

        @Override
        public MyHolderView onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_insights_recyclerview, parent, false);
            return new MyHolderView(itemView);
        }

        @Override
        public void onBindViewHolder(MyHolderView holder, final int position) {
            Log.e(getClass().getSimpleName(), "onBindViewHolder: " + position);
            // Kept final because the click lambda below captures details.
            final ListingDetails details = insighList.get(position).getListingDetails();
            final ListingInsight listingInsight = insighList.get(position).getListingInsight();
            holder.listingName.setText(details.listing_name);
            // Counters go through String.valueOf, so they are shown as text.
            holder.tvCallCount.setText(String.valueOf(listingInsight.calls));
            holder.tvEmailCount.setText(String.valueOf(listingInsight.emails));
            holder.tvMsgCount.setText(String.valueOf(listingInsight.chats));
            holder.tvWebsiteCount.setText(String.valueOf(listingInsight.websiteClicks));
            holder.tvTotalVies.setText(String.valueOf(listingInsight.views));

            // The four sub-areas hand their taps to the root view, so a tap anywhere on the row
            // opens the statistics screen.
            holder.rl_view1.setOnClickListener(v -> holder.rlRootView.performClick());
            holder.rl_view2.setOnClickListener(v -> holder.rlRootView.performClick());
            holder.rl_view3.setOnClickListener(v -> holder.rlRootView.performClick());
            holder.rl_view4.setOnClickListener(v -> holder.rlRootView.performClick());

            holder.rlRootView.setOnClickListener(v -> {
                Intent intent = new Intent(InsightsActivity.this, ListingStatisticsActivity.class);
                // The listing's type code becomes an OptionType, then a listing.ListingType. The
                // OptionType is passed as an extra, and the enum is passed through its getValue()
                // result.
                OptionType listingType = ListingOptions.getListingType(details.listing_type, myContext);
                listing.ListingType eListingType = CommonMethods.getEListingType(listingType, myContext);
                intent.putExtra("csListingId", details.listing_id);
                intent.putExtra("csListingName", details.listing_name);
                intent.putExtra("listingType", listingType);
                intent.putExtra("eListingType", eListingType.getValue());
                startActivity(intent);
            });
        }

        @Override
        public int getItemCount() {
            return insighList.size();
        }

        /**
         * Holds the row views, looked up once per inflated item and reused whenever the row is
         * rebound.
         */
        public class MyHolderView extends RecyclerView.ViewHolder {
            TextView listingName, tvCallCount, tvEmailCount, tvMsgCount, tvWebsiteCount, tvTotalVies;
            View rlRootView, rl_view1, rl_view2, rl_view3, rl_view4;

            public MyHolderView(View itemView) {
                super(itemView);
                listingName = itemView.findViewById(R.id.listingName);
                tvCallCount = itemView.findViewById(R.id.tvCallCount);
                tvEmailCount = itemView.findViewById(R.id.tvEmailCount);
                tvMsgCount = itemView.findViewById(R.id.tvMsgCount);
                tvWebsiteCount = itemView.findViewById(R.id.tvWebsiteCount);
                tvTotalVies = itemView.findViewById(R.id.tvTotalVies);
                rlRootView = itemView.findViewById(R.id.rlRootView);
                rl_view1 = itemView.findViewById(R.id.rl_view1);
                rl_view2 = itemView.findViewById(R.id.rl_view2);
                rl_view3 = itemView.findViewById(R.id.rl_view3);
                rl_view4 = itemView.findViewById(R.id.rl_view4);
            }
        }
    }
}
