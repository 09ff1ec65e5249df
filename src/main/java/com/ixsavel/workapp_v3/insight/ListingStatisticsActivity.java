/*
 * Screen showing a listing's statistics as three swipeable pages (insight, enquiries, ratings) in
 * a pager, switched by three tab icons. onCreate reads the listing id, name and type from the
 * intent extras, and every page fragment receives them through setInitial when the adapter builds
 * it. The activity keeps a reference to each page it builds. On a tab tap it records the chosen
 * page in statisticsListingFragment, and changePage scrolls the pager, relights the icons and asks
 * that page to fetch its data. The bottom bar and side drawer are wired separately, the bar again
 * on every resume.
 */
package com.ixsavel.workapp_v3.insight;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.ixsavel.classes.CustomViewPager;
import com.ixsavel.classes.OptionType;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.workapp.BottomNavigationBar;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.ListingOptions;
import com.ixsavel.workapp_v2.startup.MenuNavigationPanel;
import com.ixsavel.workapp_v3.insight.fragments.EnquiryFragment;
import com.ixsavel.workapp_v3.insight.fragments.InsightFragment;
import com.ixsavel.workapp_v3.insight.fragments.RatingFragment;

public class ListingStatisticsActivity extends AppCompatActivity implements View.OnClickListener{

    //Global Variables
    ListingStatisticsActivity myContext;

    //Navigation Panel
    View navigation,menu_navigation;
    //Slider
    DrawerLayout drawer;

    ImageView btnBack,btnInsight,btnEnquiries,btnRatings;
    /**
     * Not read anywhere in this class.
     */
    int ADD_RATING_INTENT=1009;

    /**
     * Each reference stays null until the adapter builds that page, so callers check for null
     * before using it.
     */
    InsightFragment insightFragment=null;
    EnquiryFragment enquiryFragment=null;
    RatingFragment ratingFragment=null;
    /**
     * Starts at eInsight to match the pager's default first page; changePage reads it to pick the
     * page and the lit icon.
     */
    StatisticsListingFragment statisticsListingFragment=StatisticsListingFragment.eInsight;
    CustomViewPager accountSettingPager;


    //Values from the intent extras
    String csListingId="",csListingName="";
    /**
     * Passed unchanged to every fragment's setInitial.
     */
    int eListingType;
    OptionType listingType=null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.statistics_listing);

        //Read values from the intent extras
        Bundle arg=getIntent().getExtras();
        csListingId=arg.getString("csListingId");
        csListingName=arg.getString("csListingName");
        eListingType=arg.getInt("eListingType");
        listingType=(OptionType)arg.getSerializable("listingType");

        // On re-creation the FragmentManager would restore the old page fragments, and
        // FragmentPagerAdapter reuses a restored page instead of calling getItem. The load methods
        // would then never run, so setInitial would be skipped and the fragment references would
        // stay null. Removing them first makes the adapter build fresh pages.
        if (savedInstanceState != null) {
            FragmentManager fm = getSupportFragmentManager();
            // findFragmentById also finds the pages the pager detached (off screen), which getFragments leaves out
            for (Fragment f; (f = fm.findFragmentById(R.id.editsetting_pager)) != null; )
                fm.beginTransaction().remove(f).commitNow();
        }
        //Initialize basic elements
        init();

        //Setting Navigation Menu
        MenuNavigationInit();


    }
    /**
     * Binds the tab buttons and the pager, installs the page adapter, then starts the first
     * insight request.
     */
    public void init() {

        myContext = this;
        btnBack = findViewById(R.id.btn_back);
        accountSettingPager = findViewById(R.id.editsetting_pager);
        btnInsight = findViewById(R.id.btnInsight);
        btnEnquiries = findViewById(R.id.btnEnquiries);
        btnRatings = findViewById(R.id.btnRatings);
        btnBack.setOnClickListener(this);
        btnInsight.setOnClickListener(this);
        btnEnquiries.setOnClickListener(this);
        btnRatings.setOnClickListener(this);
        SectionsPagerAdapter sectionsPagerAdapter=new SectionsPagerAdapter(getSupportFragmentManager());
        accountSettingPager.setAdapter(sectionsPagerAdapter);

        // The result goes to the insight page only if the pager has already built it by the time
        // onSuccess runs; otherwise updateValue is not called.
        StatisticsApiCall statisticsApiCall=new StatisticsApiCall(this);
        statisticsApiCall.setListener(new StatisticsApiCall.StatisticsApiCallListener() {
            @Override
            public void onSuccess(Insight insight) {
                if(insightFragment!=null)
                    insightFragment.updateValue(insight);

            }
        });
        statisticsApiCall.statisticsInsightCall(csListingId,csListingName, ListingOptions.StatisticsOptions.eInsight,listingType);

    }

    /**
     * Called from onResume, so the bottom bar is bound to this screen again each time it returns
     * to the foreground. No bottom button is shown as selected, and the save callback does
     * nothing.
     */
    public void navigationBarInit(){
        navigation = findViewById(R.id.navigation);
        //Navigation Bar Initialize
        BottomNavigationBar bottomNavigationMenuSetting = BottomNavigationBar.get(getApplication());
        bottomNavigationMenuSetting.navigationBarInit(this, navigation);
        bottomNavigationMenuSetting.selectButton(BottomNavigationBar.BottomBarOptions.eNone);
        bottomNavigationMenuSetting.setRequiredSave(false);
        bottomNavigationMenuSetting.setListener(new BottomNavigationBar.BottomButtonClickListener() {
            @Override
            public void onSaveEdit(BottomNavigationBar.BottomBarOptions bottomBarOptions) {
            }

            @Override
            public void onMenuClick() {
                // The menu button toggles the drawer: it closes the drawer when open, otherwise
                // opens it.
                if(drawer.isDrawerOpen(menu_navigation))

                    drawer.closeDrawer(menu_navigation);
                else
                    drawer.openDrawer(menu_navigation);
            }
        });
    }

    public void MenuNavigationInit(){
        drawer = findViewById(R.id.drawer_layout);
        menu_navigation = findViewById(R.id.menu_navigation_panel);
        // Locked closed so a swipe cannot open it; the menu button and the panel's close callback
        // open and close it in code.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        MenuNavigationPanel menuNavigationPanel=new MenuNavigationPanel(this,myContext,menu_navigation);
        menuNavigationPanel.navigationPanelInit();
        menuNavigationPanel.setEventName("MY_HOME");
        menuNavigationPanel.setListener(new MenuNavigationPanel.menuClickListener() {
            @Override
            public void onCloseMenu() {
                drawer.closeDrawer(menu_navigation);
            }
        });
    }
    @Override
    public void onClick(View v) {
        // Hides any open keyboard before handling the tap, whichever button it was.
        CommonMethods.hideSoftKeyboard(myContext);
        switch (v.getId())
        {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btnInsight:
                // Each tab records its page before changePage, which reads that value.
                statisticsListingFragment=StatisticsListingFragment.eInsight;
                changePage();

                break;
            case R.id.btnEnquiries:
                statisticsListingFragment=StatisticsListingFragment.eEnquiry;
                changePage();
                break;
            case R.id.btnRatings:
                statisticsListingFragment=StatisticsListingFragment.eRating;
                changePage();
                break;


        }


    }
    /**
     * Positions 0, 1 and 2 match the getValue numbers of StatisticsListingFragment, so the enum
     * value chosen in onClick is used directly as the pager index.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {


        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public Fragment getItem(int position) {
            switch (position){
                case 0:
                    return loadInsightFragment();
                case 1:
                    return loadEnquiryFragment();
                case 2:
                    return loadRatingFragment();
            }
            // Not reached for positions 0 to 2, and getCount keeps the pager within that range.
            return null;
        }

        @Override
        public int getCount() {
            // Show 3 total pages.
            return 3;
        }
    }
    /**
     * Each call makes a new fragment and overwrites insightFragment, so the field points to the
     * page the adapter built most recently.
     */
    public Fragment loadInsightFragment(){

        insightFragment=new InsightFragment();
        insightFragment.setInitial(eListingType,csListingId,csListingName,listingType);
        insightFragment.setListener(new InsightFragment.OnFragmentInteractionListener() {
            @Override
            public void onRefreshListing(boolean relist) {

            }


        });
        return insightFragment;
    }
    public Fragment loadEnquiryFragment(){

        enquiryFragment=new EnquiryFragment();
        enquiryFragment.setInitial(eListingType,csListingId,csListingName,listingType);
        return enquiryFragment;
    }
    public Fragment loadRatingFragment(){

        ratingFragment=new RatingFragment();
        // Unlike the other pages, the rating page also receives this activity.
        ratingFragment.setInitial(eListingType,csListingId,csListingName,listingType,this);
        ratingFragment.setRatingListener(new RatingFragment.RatingListener() {
            @Override
            public void onViewRating(String ratingId, boolean isAdd) {

            }
        });
        return ratingFragment;

    }

    /**
     * Pairs each tab with its pager position; getValue gives the index passed to setCurrentItem.
     */
    public enum StatisticsListingFragment {
        eInsight(0),
        eEnquiry(1),
        eRating(2);
        private final int value;

        StatisticsListingFragment(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        //get enum from integer;
        public static StatisticsListingFragment fromInteger(int a) {
            switch (a) {
                case 0:
                    return eInsight;
                case 1:
                    return eEnquiry;
                case 2:
                    return eRating;
                default:
                    return eInsight;

            }
        }

    }
    /**
     * Scrolls to the chosen page with animation and turns all three icons off, then lights the
     * chosen one and asks that page to reload. For example, tapping Enquiries sets eEnquiry (value
     * 1), scrolls to page 1, lights the enquiries icon and calls getEnquiryCall. If the page has
     * not been built yet, only the scroll and the icons change.
     */
    public void changePage() {

        accountSettingPager.setCurrentItem(statisticsListingFragment.getValue(),true);
        btnInsight.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.ic_insight_off_v3,myContext));
        btnEnquiries.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.ic_enquiries_off_v3,myContext));
        btnRatings.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.ic_rating_off_v3,myContext));

        if(statisticsListingFragment==StatisticsListingFragment.eInsight)
        {   if(insightFragment!=null)
            {
                // The page re-requests its own data on every tab tap, even when it is already
                // showing.
                insightFragment.getInsightCall(csListingId,csListingName, ListingOptions.StatisticsOptions.eInsight,listingType);
            }
            btnInsight.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.ic_insight_on_v3,myContext));
        }


        else if(statisticsListingFragment==StatisticsListingFragment.eEnquiry) {
            if(enquiryFragment!=null) {
                enquiryFragment.getEnquiryCall(csListingId,csListingName, ListingOptions.StatisticsOptions.eEnquiry,listingType);
            }
            btnEnquiries.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.ic_enquiries_on_v3,myContext));
        }

        else if(statisticsListingFragment==StatisticsListingFragment.eRating)
        {
            if(ratingFragment!=null)
            {
                ratingFragment.getRatingCall(csListingId,csListingName, ListingOptions.StatisticsOptions.eRating,listingType);
            }
            btnRatings.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.ic_rating_on_v3,myContext));
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Done here rather than in onCreate so the bar is set up again each time the screen
        // resumes.
        navigationBarInit();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
