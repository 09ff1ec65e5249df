/*
 * Shows a profile, either another user's or the signed-in user's own, with header details, a star
 * rating, a contact bar and a strip of listing-category buttons that drive a pager of listing
 * fragments. onCreate reads the profile id and mode from the intent extras. init binds the views
 * and starts the profile request, and the request callback hands the loaded Profile to UpdateView,
 * which hides empty categories, fills the contact bar and selects the All page. The shared state
 * is eManageFragment: button clicks set it, and changePage moves the pager to its value and pushes
 * the profile into the matching fragment. The adapter builds each fragment on demand through a
 * load method that keeps it in a field, and the fragments report back their content height through
 * setPagerSize and their item taps through nextView.
 */
package com.ixsavel.workapp_v2.listing.Profile.viewprofile;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixsavel.classes.CustomViewPager;
import com.ixsavel.database.MessageModuleParser;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonEnum;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.Logger;
import com.ixsavel.utils.MyGeoLocation;
import com.ixsavel.workapp.BottomNavigationBar;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.GoogleLoginBaseActivity;
import com.ixsavel.workapp_v2.account.AccountSettingActivity;
import com.ixsavel.workapp_v2.listing.CommonViews.ViewContactBar;
import com.ixsavel.workapp_v2.listing.ListingOptions;
import com.ixsavel.workapp_v2.listing.business.Business;
import com.ixsavel.workapp_v2.message.classes.Conversation;
import com.ixsavel.workapp_v2.search.WASearchResult;
import com.ixsavel.workapp_v2.startup.MenuNavigationPanel;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The geolocation listener is implemented with empty callbacks. Taps on the category buttons, the
 * scroll arrows, back, edit and add-contact all arrive through the single onClick switch.
 */
public class ViewProfileActivity extends GoogleLoginBaseActivity implements View.OnClickListener, MyGeoLocation.MyGeoLocationListener {


    /**
     * The page currently selected. eNone means no page has been chosen yet, and UpdateView uses
     * that to select eAll on the first load. Button clicks overwrite it at any time.
     */
    ManageFragment eManageFragment= ManageFragment.eNone;
    /**
     * True when the screen shows the signed-in user's own profile. onCreate also forces it on when
     * the ids match. It decides whether the contact bar or the edit button is set up.
     */
    boolean isMyOwnProfile=false;
    /**
     * Set to this at the start of init. Listeners, helpers and MenuNavigationInit use it as their
     * Context, so init has to run before any of them.
     */
    ViewProfileActivity myContext;
    LinearLayout ratingLayout;
    TextView textName, textAddress, textDescription, textRequestStatus;
    ImageView profileImage,  star_1, star_2, star_3, star_4, star_5;
    ImageView btnBusiness, btnAuto, btnClassified, btnJob, btnCommunity,
            btnRVAuto, btnRealEstate, btnWorker, btnWanted, btnAll, btnEvent;
    LinearLayout businessLayout, classifiedLayout, autoLayout, jobLayout, commuinityLayout, rvAutoLayout,
            realEstateLayout, workerLayout, wantedLayout, eventLayout,noListingLayout,allLayout;
    ViewPager view_pager;
    TextView textBusiness,textCommunity,textClassified,textAuto,textProperty,textRV,textWanted,
            textJob,textEvent,textAll,textWorker;

    SectionsPagerAdapter mSectionsPagerAdapter;
    RelativeLayout layoutRequestStatus,listingLayout;
    /**
     * Created only for other users' profiles. UpdateView and the add-contact click use it only on
     * that visitor path.
     */
    ViewContactBar viewContactBar;

    /**
     * Filled from the intent extras. When it is non-empty it is placed in the empty Profile and
     * sent as the request id in init.
     */
    String csProfileId="";
    String csProfileName="";
    View viewContactLayout=null;
    /**
     * Starts as the empty instance made in init and is replaced as a whole by the request result
     * before UpdateView reads it.
     */
    Profile profile;
    RelativeLayout layoutAddContact;
    ImageView addContact;
    Business business;
    /**
     * Created only when the viewed profile is already a contact, so that the contact can be
     * written to the local database.
     */
    MessageModuleParser messageModuleParser = null;
    ImageView btnForwardListing,btnBackListing,btnBack,btnEdit;
    HorizontalScrollView listingsScroll;
    BottomNavigationBar bottomNavigationBar = null;
    View navigation;
    int count = 1;

    /**
     * Each fragment field holds the last instance the pager adapter built through the matching
     * load method. changePage reads these fields to push profile data, and each one stays null
     * until its page is first built.
     */
    BusinessProfileFragment businessProfileFragment = null;
    AutoProfileFragment autoprofileFragment = null;
    WorkerProfileFragment workerprofileFragment = null;
    ClassifiedProfileFragment classifiedprofileFragment = null;
    JobProfileFragment jobprofileFragment = null;
    EventProfileFragment eventProfileFragment = null;
    CommunityProfileFragment communityProfileFragment = null;
    PropertyProfileFragment propertyProfileFragment = null;
    RVAutoProfileFragment rvAutoProfileFragment = null;
    WantedProfileFragment wantedProfileFragment = null;
    AllProfileFragment allProfileFragment=null;
    /**
     * Records how the conversation with this profile was opened. ENQUIRY disables the message icon
     * in the contact bar.
     */
    Conversation.ConversationMode eChatMode = Conversation.ConversationMode.CHAT;

    //Drawer
    DrawerLayout drawer;
    /**
     * The drawer and its side panel are set in MenuNavigationInit. Both the back press and the
     * bottom bar's menu button toggle this panel.
     */
    View menu_navigation;

    @Override
    protected void onResume() {
        super.onResume();
        // The bottom bar is bound again on every resume, so its buttons and menu listener refer to
        // this screen whenever it returns to the front.
        navigationBarInit();
    }

    @Override
    public void onBackPressed() {
        // Back closes the drawer first if it is open, so leaving the screen with the drawer open
        // takes a second press.
        if (drawer.isDrawerOpen(menu_navigation)) {
            drawer.closeDrawer(menu_navigation);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pages that the manager restored have neither their fields here nor their listeners, so
        // they are removed and the adapter builds them again through the load methods.
        if (savedInstanceState != null) {
            FragmentManager fm = getSupportFragmentManager();
            // commitNow applies each removal at once, so the next findFragmentById call no longer
            // finds that fragment and the loop ends when the container is empty. A deferred commit
            // would keep returning the same fragment.
            for (Fragment f; (f = fm.findFragmentById(R.id.profileViewPager)) != null; )
                fm.beginTransaction().remove(f).commitNow();
        }
        setContentView(R.layout.activity_view_profile);
        Bundle bundle = getIntent().getExtras();
        // The caller supplies the id, the name and the own-profile flag as extras. The flag
        // defaults to false when it is absent.
        csProfileId = bundle.getString("csProfileId");
        csProfileName = bundle.getString("csProfileName");
        isMyOwnProfile = bundle.getBoolean("isMyOwnProfile",false);
        // When the eChatMode extra is missing, the mode is looked up with id 0.
        eChatMode = Conversation.ConversationMode.getConversationModeById(getIntent().getIntExtra("eChatMode", 0));
        // A case-insensitive match against the signed-in user's id turns on own-profile mode even
        // when the caller passed false.
        if(csProfileId.equalsIgnoreCase(AppConstants.appContact.csUserID))
            isMyOwnProfile =true;
        // init runs before MenuNavigationInit because it sets myContext, which the menu panel is
        // built with.
        init();
        MenuNavigationInit();
    }


    /**
     * Binds views, registers this activity as the click listener, attaches the pager adapter, sets
     * up own-profile or visitor mode, and then fires the profile request. The callbacks of that
     * request drive everything else on screen.
     */
    public void init() {
        myContext=this;

        //Buttons and images
        btnBack = findViewById(R.id.btn_back);
        btnEdit = findViewById(R.id.imageEdit);
        profileImage = findViewById(R.id.profileImage);
        addContact = findViewById(R.id.addContact);
        btnJob=findViewById(R.id.btnJob);
        btnAuto=findViewById(R.id.btnAuto);
        btnBusiness = findViewById(R.id.btnBusiness);
        btnCommunity=findViewById(R.id.btnCommunity);
        btnRVAuto=findViewById(R.id.btnRVAuto);
        btnWanted=findViewById(R.id.btnWanted);
        btnWorker=findViewById(R.id.btnWorker);
        btnAll=findViewById(R.id.btnAll);
        btnClassified=findViewById(R.id.btnClassified);
        btnRealEstate=findViewById(R.id.btnProperty);
        btnEvent=findViewById(R.id.btnEvent);
        btnBackListing = findViewById(R.id.back);
        btnForwardListing = findViewById(R.id.forward);
        // allLayout is registered for clicks, but onClick has no case for its id, so a tap on it
        // falls to the default branch.
        allLayout=findViewById(R.id.allLayout);

        //TextView
        textName = findViewById(R.id.textName);
        textAddress = findViewById(R.id.textAddress);
        textDescription = findViewById(R.id.textDescription);
        textBusiness=findViewById(R.id.textBusiness);
        textAll=findViewById(R.id.textAll);
        textAuto=findViewById(R.id.textAuto);
        textCommunity=findViewById(R.id.textCommunity);
        textClassified=findViewById(R.id.textClassified);
        textEvent = findViewById(R.id.textEvent);
        textJob=findViewById(R.id.textJob);
        textProperty = findViewById(R.id.textProperty);
        textWanted = findViewById(R.id.textWanted);
        textWorker = findViewById(R.id.textWorker);
        textRV = findViewById(R.id.textRV);
        textRequestStatus = findViewById(R.id.textRequestStatus);

        //Star_Images
        star_1 = findViewById(R.id.star_1);
        star_2 = findViewById(R.id.star_2);
        star_3 = findViewById(R.id.star_3);
        star_4 = findViewById(R.id.star_4);
        star_5 = findViewById(R.id.star_5);

        ratingLayout = findViewById(R.id.ratingLayout);

        businessLayout = findViewById(R.id.businessLayout);
        wantedLayout = findViewById(R.id.wantedLayout);
        workerLayout = findViewById(R.id.workerLayout);
        classifiedLayout = findViewById(R.id.classifiedLayout);
        realEstateLayout = findViewById(R.id.realEstateLayout);
        rvAutoLayout = findViewById(R.id.rvAutoLayout);
        eventLayout = findViewById(R.id.eventLayout);
        jobLayout = findViewById(R.id.jobLayout);
        autoLayout = findViewById(R.id.autoLayout);
        commuinityLayout = findViewById(R.id.commuinityLayout);
        noListingLayout = findViewById(R.id.noListingLayout);
        listingLayout = findViewById(R.id.listingLayout);
        layoutAddContact=findViewById(R.id.layoutAddContact);
        viewContactLayout= findViewById(R.id.viewContactLayout);
        layoutRequestStatus=findViewById(R.id.requestStatusLayout);
        listingsScroll=findViewById(R.id.listingsScroll);
        // The field is typed as a plain ViewPager, but the layout element has to be a
        // CustomViewPager for this cast to succeed.
        view_pager = (CustomViewPager) findViewById(R.id.profileViewPager);

        // The empty Profile gives changePage and the click handler a non-null object before the
        // request returns. It is replaced in the result callback.
        profile = new Profile();
        business=new Business();



        btnClassified.setOnClickListener(this);
        btnBusiness.setOnClickListener(this);
        btnAuto.setOnClickListener(this);
        btnJob.setOnClickListener(this);
        btnRVAuto.setOnClickListener(this);
        btnWanted.setOnClickListener(this);
        btnRealEstate.setOnClickListener(this);
        btnEvent.setOnClickListener(this);
        btnCommunity.setOnClickListener(this);
        btnWorker.setOnClickListener(this);
        btnAll.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        btnForwardListing.setOnClickListener(this);
        btnBackListing.setOnClickListener(this);
        addContact.setOnClickListener(this);
        allLayout.setOnClickListener(this);
        // Create the adapter that will return a fragment for each listing section.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        view_pager.setAdapter(mSectionsPagerAdapter);

        // Visitors get the contact bar and no edit button. On the own profile the contact bar and
        // the add-contact row are hidden, and the edit button opens account settings.
        if(!isMyOwnProfile)
        {
            btnEdit.setVisibility(View.GONE);
            initContactLayoutBar();
        }
        else
        {
            viewContactLayout.setVisibility(View.GONE);
            layoutAddContact.setVisibility(View.GONE);
            btnEdit.setOnClickListener(this);
        }

        // No request is made for a null or empty id. The header then stays blank and the pages
        // never receive profile data.
        if(csProfileId!=null&&csProfileId.length()>0){

            profile.csId=csProfileId;
            // The request object gets the empty Profile carrying only the id. UpdateView runs only
            // when the listener reports a result, not during init.
            MyProfileResultList myProfileResultList = new MyProfileResultList(myContext, profile);
            myProfileResultList.setListener(new MyProfileResultList.MyListingListener() {
                @Override
                public void onGetSearchResult(Profile results) {
                    // The returned Profile replaces the field first, because UpdateView and later
                    // changePage calls read it from there.
                    profile = results;
                    UpdateView();
                }

                @Override
                public void onProfileVisbilityOFF() {
                    // A profile whose visibility is off collapses the screen to the status message
                    // without any further update.
                    hideViews();
                }

                @Override
                public void onlyGetListing(ArrayList<WASearchResult> mArrListResult) {

                }
            });
            // The request is made with the id of the business listing option.
            myProfileResultList.getProfileInfo(ListingOptions.getBusinessOption(myContext).csOptionID);
        }
    }

    /**
     * Builds the contact bar inside the visitor layout. The call icon is always hidden, and in
     * ENQUIRY mode the message icon is disabled as well.
     */
    public void initContactLayoutBar()
    {
        viewContactBar=new ViewContactBar(myContext);
        viewContactLayout= findViewById(R.id.viewContactLayout);
        viewContactBar.ViewContactBarInit(viewContactLayout);
        viewContactBar.hideCallIcon();

        if(eChatMode == Conversation.ConversationMode.ENQUIRY){
            viewContactBar.disableMessageIcon();
        }
    }

    @Override
    public void onClick(View view) {
        // Category buttons only set eManageFragment and call changePage. The pager move, the icon
        // states and the data push all happen there.
        switch (view.getId()) {
            case R.id.btnClassified:
                eManageFragment= ManageFragment.eClassified;
                changePage();
                break;
            case R.id.btnBusiness:
                eManageFragment= ManageFragment.eBusiness;
                changePage();
                break;
            case R.id.btnAuto:
                eManageFragment= ManageFragment.eAuto;
                changePage();
                break;
            case R.id.btnJob:
                eManageFragment= ManageFragment.eJob;
                changePage();
                break;
            case R.id.btnEvent:
                eManageFragment= ManageFragment.eEvent;
                changePage();
                break;
            case R.id.btnCommunity:
                eManageFragment= ManageFragment.eCommunity;
                changePage();
                break;
            case R.id.btnWanted:
                eManageFragment= ManageFragment.eWanted;
                changePage();
                break;
            case R.id.btnWorker:
                eManageFragment= ManageFragment.eWorker;
                changePage();
                break;
            case R.id.btnRVAuto:
                eManageFragment= ManageFragment.eRvAuto;
                changePage();
                break;
            case R.id.btn_back:
                finish();
                break;
            case R.id.btnProperty:
                eManageFragment= ManageFragment.eRealEstate;
                changePage();
                break;
            case R.id.btnAll:
                eManageFragment= ManageFragment.eAll;
                changePage();
                break;
            case R.id.imageEdit:
                Intent intent=new Intent(myContext,AccountSettingActivity.class);
                myContext.startActivity(intent);
                break;
            case R.id.forward:
                // The arrow buttons scroll the category strip 130 pixels right or left per tap.
                listingsScroll.smoothScrollBy(130,0);
                break;
            case R.id.back:
                listingsScroll.smoothScrollBy(-130,0);
                break;
            case R.id.addContact:
                // A message is sent through the contact bar only when the profile is not yet a
                // contact. This button is hidden on the own profile, where viewContactBar is never
                // created.
                if(!profile.isContact)
                    viewContactBar.sendMessage();
                break;
            default:
                break;
        }
    }

    /**
     * Attaches the bottom bar to this screen with the menu button selected and saving turned off.
     * Its menu callback opens or closes the drawer, so MenuNavigationInit must have set the drawer
     * before the first tap.
     */
    public void navigationBarInit() {
        navigation = findViewById(R.id.navigation);
        bottomNavigationBar = BottomNavigationBar.get(getApplication());
        bottomNavigationBar.navigationBarInit(myContext, navigation);
        bottomNavigationBar.selectButton(BottomNavigationBar.BottomBarOptions.eMenu);
        bottomNavigationBar.setRequiredSave(false);
        bottomNavigationBar.setListener(new BottomNavigationBar.BottomButtonClickListener() {
            @Override
            public void onMenuClick() {
                if (drawer.isDrawerOpen(menu_navigation)) {
                    drawer.closeDrawer(menu_navigation);
                } else {
                    drawer.openDrawer(menu_navigation);
                }
            }

            @Override
            public void onSaveEdit(BottomNavigationBar.BottomBarOptions bottomBarOptions) {
            }
        });
    }

    /**
     * Finds the drawer and the side panel and sets up the panel's content. The panel's close
     * request closes the drawer.
     */
    public void MenuNavigationInit() {
        drawer =  findViewById(R.id.drawer_layout);
        menu_navigation = findViewById(R.id.menu_navigation_panel);
        final MenuNavigationPanel menuNavigationPanel = new MenuNavigationPanel(ViewProfileActivity.this, myContext, menu_navigation);
        menuNavigationPanel.navigationPanelInit();
        menuNavigationPanel.setEventName("MY_HOME");
        menuNavigationPanel.setListener(new MenuNavigationPanel.menuClickListener() {
            @Override
            public void onCloseMenu() {
                drawer.closeDrawer(menu_navigation);
            }
        });
    }

    /**
     * Fills the screen from the loaded profile. The header name, address and image are set before
     * the visibility check, so they still show when the rest is hidden.
     */
    public void UpdateView() {

        textName.setText(CommonMethods.stripSlashes(profile.csName));
        textAddress.setText(profile.csAddress);
        if (profile.appContact.mediaInfo != null) {
            CommonMethods.ShowImage(myContext,profileImage,profile.appContact.mediaInfo.csMediumPath);
        }
        // When visibility is not allowed, the method stops after hideViews. The category strip,
        // contact bar and rating are then never configured.
        if(!profile.isProfileVisibilityAllowed)
        {
            hideViews();
            return;
        }
        textDescription.setText(profile.csDescription);
        // This runs before the contact check below, so for a connected profile the connected text
        // set there overrides the text set here.
        updateRequestStatus(profile.appContact.eMessageRequest);
        // Only the business page falls back to eNone when its category is empty. The selection
        // step below then switches to the All page instead of staying on a hidden business page.
        if (!profile.hasBusinessProfiles)
        {
            if (eManageFragment == ManageFragment.eBusiness)
                eManageFragment= ManageFragment.eNone;
            businessLayout.setVisibility(View.GONE);
        }

        // Each category button row is hidden when the profile has no entries of that kind. Nothing
        // here shows a row again, so a later refresh can only hide more rows.
        if (!profile.hasJobPosts)
        {
            jobLayout.setVisibility(View.GONE);
        }

        if (!profile.hasEventPosts)
        {
            eventLayout.setVisibility(View.GONE);
        }

        if (!profile.hasRVPosts){
            rvAutoLayout.setVisibility(View.GONE);
        }

        if (!profile.hasRealEstatePosts){
            realEstateLayout.setVisibility(View.GONE);
        }
        if (!profile.hasWorkerProfiles){
            workerLayout.setVisibility(View.GONE);
        }
        if (!profile.hasWantedPosts){
            wantedLayout.setVisibility(View.GONE);
        }
        if (!profile.hasCommunityProfiles){
            commuinityLayout.setVisibility(View.GONE);
        }
        if (!profile.hasAutoPosts){
            autoLayout.setVisibility(View.GONE);
        }
        if (!profile.hasSalePosts){
            classifiedLayout.setVisibility(View.GONE);
        }

        // The empty state appears only when every flag is false, including task posts, promotions
        // and products, which have no button of their own. A profile with only products, for
        // example, still shows the strip and the All page.
        if(!profile.hasBusinessProfiles && !profile.hasAutoPosts && !profile.hasRealEstatePosts &&!profile.hasCommunityProfiles &&
                !profile.hasWantedPosts && !profile.hasWorkerProfiles && !profile.hasTaskPosts && !profile.hasEventPosts && !profile.hasJobPosts
                &&!profile.hasPromotions && !profile.hasProducts &&!profile.hasSalePosts){
            noListingLayout.setVisibility(View.VISIBLE);
            listingLayout.setVisibility(View.GONE);
            allLayout.setVisibility(View.GONE);
        }else{
            // The first successful load selects the All page. A later refresh keeps whatever page
            // the user has picked.
            if(eManageFragment== ManageFragment.eNone) {
                eManageFragment = ManageFragment.eAll;
                changePage();
            }
        }
        if(!isMyOwnProfile)
        {

            // For an existing contact, the add button is hidden, the contact is stored through
            // MessageModuleParser with the true flag, and the status row shows the connected text.
            if(profile.isContact) {
                addContact.setVisibility(View.GONE);
                messageModuleParser = new MessageModuleParser(myContext);
                messageModuleParser.addUpdateContactInDB(profile.appContact, true);
                textRequestStatus.setText(myContext.getResources().getString(R.string.id_connected));
                layoutRequestStatus.setVisibility(View.VISIBLE);
            }
            // Hands the bar the profile's contact details, same-country flag, tracking id, the
            // "View_Your_Profile" event name, the profile id and name, and the profile listing
            // option.
            viewContactBar.updateContactInfo(profile.contactInfos,profile.contactInfo,profile.isSameCountry,
                    profile.csTrackingID, "View_Your_Profile",profile.csId,profile.csName,
                    ListingOptions.getProfileOption(myContext),"");
            viewContactBar.setContactStatus(profile.isContact);
            viewContactBar.setEnumValueForMessageRequest(profile.appContact.eMessageRequest);

            // A request sent from the bar marks the status as pending through updateRequestStatus,
            // which also hides the add button. A failure shows its reason in a message box.
            viewContactBar.setMessageRequestListener(new ViewContactBar.MessageRequestListener() {
                @Override
                public void onRequestSent() {
                    updateRequestStatus(CommonEnum.MessageRequestOptions.ePending);
                }

                @Override
                public void onFailure(String strReason) {
                    CommonMethods.showMessageBox("",strReason,myContext);
                }
            });
            viewContactBar.setSubject(myContext.getString(R.string.id_discovering_your_profile));

        }
        // The rating is refreshed last, and only for profiles whose visibility is allowed.
        updateRating();
    }

    /**
     * Replaces the body with the "not allowed" status line. Listings, the empty-state layout, the
     * contact bar, the add button and the rating are hidden, while the header stays visible.
     */
    private void hideViews() {

        layoutRequestStatus.setVisibility(View.VISIBLE);
        textRequestStatus.setText(myContext.getResources().getString(R.string.id_profile_visibility_not_allowed));
        noListingLayout.setVisibility(View.GONE);
        listingLayout.setVisibility(View.GONE);
        viewContactLayout.setVisibility(View.GONE);
        addContact.setVisibility(View.GONE);
        ratingLayout.setVisibility(View.GONE);

    }

    /**
     * Hides the row and all stars, then shows one star for each whole point reached. An
     * averageRating of 3 shows stars one to three; 0 or less keeps the whole row hidden.
     */
    public void updateRating() {
        ratingLayout.setVisibility(View.GONE);
        star_1.setVisibility(View.GONE);
        star_2.setVisibility(View.GONE);
        star_3.setVisibility(View.GONE);
        star_4.setVisibility(View.GONE);
        star_5.setVisibility(View.GONE);

        if (profile.averageRating > 0) {
            ratingLayout.setVisibility(View.VISIBLE);
            if (profile.averageRating >= 1)
                star_1.setVisibility(View.VISIBLE);
            if (profile.averageRating >= 2)
                star_2.setVisibility(View.VISIBLE);
            if (profile.averageRating >= 3)
                star_3.setVisibility(View.VISIBLE);
            if (profile.averageRating >= 4)
                star_4.setVisibility(View.VISIBLE);
            if (profile.averageRating >= 5)
                star_5.setVisibility(View.VISIBLE);

        }
    }
    /**
     * Builds a new business page each time the adapter asks for one and stores it in
     * businessProfileFragment for changePage. Item taps go to nextView, height reports go to
     * setPagerSize, and the page receives this activity's intent extras as arguments.
     */
    public Fragment loadBusinessFragment() {
        businessProfileFragment = new BusinessProfileFragment();
        businessProfileFragment.setInitValues();
        businessProfileFragment.setListener(new BusinessProfileFragment.OnFragmentInteractionListener() {
            @Override
            public void onBusinessSelected(WASearchResult business) {
                nextView(business);
            }

            @Override
            public void onupdateHeight(int nHight) {
                setPagerSize(nHight);
            }

            @Override
            public void onFragmentInteraction(Uri uri) {

            }
        });
        businessProfileFragment.setArguments(getIntent().getExtras());
        return businessProfileFragment;
    }

    /**
     * Same pattern as the business page: a new job page is kept in jobprofileFragment, its taps
     * open the listing and its height reports resize the pager.
     */
    public Fragment loadJobFragment() {
        jobprofileFragment = new JobProfileFragment();
        jobprofileFragment.setInitValues();
        jobprofileFragment.setListener(new JobProfileFragment.OnFragmentInteractionListener() {
            @Override
            public void onBusinessSelected(WASearchResult business) {
                nextView(business);
            }

            @Override
            public void onUpdateHeight(int nHight) {
                setPagerSize(nHight);
            }

            @Override
            public void onFragmentInteraction(Uri uri) {

            }
        });
        jobprofileFragment.setArguments(getIntent().getExtras());
        return jobprofileFragment;
    }

    /**
     * Builds the event page the same way, kept in eventProfileFragment, with taps opening the
     * listing and heights resizing the pager.
     */
    public Fragment loadEventFragment() {
        eventProfileFragment = new EventProfileFragment();
        eventProfileFragment.setInitValues();
        eventProfileFragment.setListener(new EventProfileFragment.OnFragmentInteractionListener() {
            @Override
            public void onBusinessSelected(WASearchResult business) {
                nextView(business);
            }

            @Override
            public void onUpdateHeight(int nHight) {
                setPagerSize(nHight);
            }

            @Override
            public void onFragmentInteraction(Uri uri) {

            }
        });
        eventProfileFragment.setArguments(getIntent().getExtras());
        return eventProfileFragment;
    }

    /**
     * Builds the worker page the same way, kept in workerprofileFragment.
     */
    public Fragment loadWorkerFragment() {
        workerprofileFragment = new WorkerProfileFragment();
        workerprofileFragment.setInitValues();
        workerprofileFragment.setListener(new WorkerProfileFragment.OnFragmentInteractionListener() {
            @Override
            public void onBusinessSelected(WASearchResult business) {
                nextView(business);
            }

            @Override
            public void onUpdateHeight(int nHight) {
                setPagerSize(nHight);
            }

            @Override
            public void onFragmentInteraction(Uri uri) {

            }
        });
        workerprofileFragment.setArguments(getIntent().getExtras());
        return workerprofileFragment;
    }

    /**
     * Builds the wanted page the same way, kept in wantedProfileFragment.
     */
    public Fragment loadWantedFragment() {
        wantedProfileFragment = new WantedProfileFragment();
        wantedProfileFragment.setInitValues();
        wantedProfileFragment.setListener(new WantedProfileFragment.OnFragmentInteractionListener() {
            @Override
            public void onBusinessSelected(WASearchResult business) {
               nextView(business);
            }

            @Override
            public void onUpdateHeight(int nHight) {
                setPagerSize(nHight);
            }

            @Override
            public void onFragmentInteraction(Uri uri) {

            }
        });
        wantedProfileFragment.setArguments(getIntent().getExtras());
        return wantedProfileFragment;
    }

    /**
     * Builds the RV page the same way, kept in rvAutoProfileFragment.
     */
    public Fragment loadRVFragment() {
        rvAutoProfileFragment = new RVAutoProfileFragment();
        rvAutoProfileFragment.setInitValues();
        rvAutoProfileFragment.setListener(new RVAutoProfileFragment.OnFragmentInteractionListener() {
            @Override
            public void onBusinessSelected(WASearchResult business) {
                nextView(business);
            }

            @Override
            public void onUpdateHeight(int nHight) {
                setPagerSize(nHight);
            }

            @Override
            public void onFragmentInteraction(Uri uri) {

            }
        });
        rvAutoProfileFragment.setArguments(getIntent().getExtras());
        return rvAutoProfileFragment;
    }

    /**
     * Builds the community page the same way, kept in communityProfileFragment.
     */
    public Fragment loadCommunityFragment() {
        communityProfileFragment = new CommunityProfileFragment();
        communityProfileFragment.setInitValues();
        communityProfileFragment.setListener(new CommunityProfileFragment.OnFragmentInteractionListener() {
            @Override
            public void onBusinessSelected(WASearchResult business) {

               nextView(business);
            }

            @Override
            public void onUpdateHeight(int nHight) {
                setPagerSize(nHight);
            }

            @Override
            public void onFragmentInteraction(Uri uri) {

            }
        });
        communityProfileFragment.setArguments(getIntent().getExtras());
        return communityProfileFragment;
    }

    /**
     * Builds the auto page the same way, kept in autoprofileFragment.
     */
    public Fragment loadAutoFragment() {
        autoprofileFragment = new AutoProfileFragment();
        autoprofileFragment.setInitValues();
        autoprofileFragment.setListener(new AutoProfileFragment.OnFragmentInteractionListener() {
            @Override
            public void onBusinessSelected(WASearchResult business) {

                nextView(business);
            }

            @Override
            public void onUpdateHeight(int nHight) {
                setPagerSize(nHight);
            }

            @Override
            public void onFragmentInteraction(Uri uri) {

            }
        });
        autoprofileFragment.setArguments(getIntent().getExtras());
        return autoprofileFragment;
    }

    /**
     * Builds the classified page the same way, kept in classifiedprofileFragment. Its listener
     * simply declares the height callback first.
     */
    public Fragment loadClassifiedFragment() {
        classifiedprofileFragment = new ClassifiedProfileFragment();
        classifiedprofileFragment.setInitValues();
        classifiedprofileFragment.setListener(new ClassifiedProfileFragment.OnFragmentInteractionListener() {
            @Override
            public void onUpdateHeight(int nHight) {
                setPagerSize(nHight);
            }

            @Override
            public void onBusinessSelected(WASearchResult business) {
               nextView(business);
            }

            @Override
            public void onFragmentInteraction(Uri uri) {

            }

        });
        classifiedprofileFragment.setArguments(getIntent().getExtras());
        return classifiedprofileFragment;
    }

    /**
     * Builds the property page the same way, kept in propertyProfileFragment, and serves the
     * real-estate button.
     */
    public Fragment loadPropertyFragment() {
        propertyProfileFragment = new PropertyProfileFragment();
        propertyProfileFragment.setInitValues();
        propertyProfileFragment.setListener(new PropertyProfileFragment.OnFragmentInteractionListener() {
            @Override
            public void onBusinessSelected(WASearchResult business) {
              nextView(business);
            }

            @Override
            public void onUpdateHeight(int nHight) {
                setPagerSize(nHight);
            }

            @Override
            public void onFragmentInteraction(Uri uri) {

            }
        });
        propertyProfileFragment.setArguments(getIntent().getExtras());
        return propertyProfileFragment;
    }

    /**
     * Unlike the other pages, the All page is not given setInitValues before its listener is
     * attached. Otherwise taps and heights are routed the same way.
     */
    public Fragment loadAllFragment() {
        allProfileFragment = new AllProfileFragment();
        allProfileFragment.setListener(new AllProfileFragment.OnFragmentInteractionListener() {
            @Override
            public void onBusinessSelected(WASearchResult business) {
                nextView(business);
            }

           @Override
            public void onUpdateHeight(int nHight) {
                setPagerSize(nHight);
            }

            @Override
            public void onFragmentInteraction(Uri uri) {

            }
        });
        allProfileFragment.setArguments(getIntent().getExtras());
        return allProfileFragment;
    }



    /**
     * Maps pager positions to listing pages through the declaration order of ManageFragment.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // Looks up the page by enum index, while changePage moves the pager by getValue. The
            // two agree only because each value equals its index, for example eAuto sits at index
            // 7 and has value 7.
            ManageFragment eFragment = ManageFragment.values()[position];
            switch (eFragment) {
                case eBusiness:
                    return loadBusinessFragment();
                case eJob:
                    return loadJobFragment();
                case  eAuto:
                    return loadAutoFragment();
                case eRvAuto:
                    return loadRVFragment();
                case eEvent:
                    return loadEventFragment();
                case eWanted:
                    return loadWantedFragment();
                case eWorker:
                    return loadWorkerFragment();
                case eCommunity:
                    return loadCommunityFragment();
                case eClassified:
                    return loadClassifiedFragment();
                case eRealEstate:
                    return loadPropertyFragment();
                case eAll:
                    return loadAllFragment();
                default:
                    // Only eNone could reach this branch, and getCount keeps its position out of
                    // range.
                    return null;
            }
        }

        @Override
        public int getCount() {
            // Eleven pages, eBusiness through eAll. eNone, with value 11, has no page.
            return 11;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // No titles are returned, because the category button strip takes the place of pager
            // tabs.
            return null;
        }

    }

    /**
     * Moves the pager to the selected page with animation and resets every category icon to its
     * off image. It then lights the selected icon, shows its label and pushes the current profile
     * into that page's fragment.
     */
    public void changePage() {
        view_pager.setCurrentItem(eManageFragment.getValue(),true);
        btnBusiness.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.business_white,myContext));
        btnJob.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.jobs_white,myContext));
        btnAuto.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.ic_auto_off,myContext));
        btnClassified.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.classifieds_white,myContext));
        btnRealEstate.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.ic_realestate_off,myContext));
        btnCommunity.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.community_white,myContext));
        btnEvent.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.events_white,myContext));
        btnRVAuto.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.ic_rv_white,myContext));
        btnWanted.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.ic_wanted_off,myContext));
        btnWorker.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.workers_white,myContext));
        btnAll.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.all_icon_off,myContext));

        // The All branch skips the data push when its fragment has not been built yet.
        if(eManageFragment== ManageFragment.eAll)
        {
            if (profile != null) {
                if(allProfileFragment!=null)
                    allProfileFragment.updateScreenData(profile);
            }
            btnAll.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.all_icon_on,myContext));
            textAll.setVisibility(View.VISIBLE);
        }
        // The remaining pages form one else-if chain. Since eAll is handled above and eNone
        // matches nothing, at most one branch of this chain runs.
        if(eManageFragment== ManageFragment.eBusiness)
        {
            if (profile != null) {
                businessProfileFragment.updateScreenData(profile);
            }
            btnBusiness.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.ic_business_onn,myContext));
            textBusiness.setVisibility(View.VISIBLE);
        }
        else if(eManageFragment == ManageFragment.eAuto)
        {
            if (profile != null) {
                autoprofileFragment.updateScreenData(profile);
            }
            btnAuto.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.ic_auto_onn,myContext));
            textAuto.setVisibility(View.VISIBLE);
        }
        else if(eManageFragment == ManageFragment.eClassified)
        {
            if (profile != null) {
                classifiedprofileFragment.updateScreenData(profile);
            }
            btnClassified.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.ic_classified_onn,myContext));
            textClassified.setVisibility(View.VISIBLE);
        }
        else if(eManageFragment == ManageFragment.eWorker)
        {
            if (profile != null) {
                workerprofileFragment.updateScreenData(profile);
            }
            btnWorker.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.ic_worker_onn,myContext));
            textWorker.setVisibility(View.VISIBLE);
        }
        else if(eManageFragment == ManageFragment.eCommunity)
        {
            if (profile != null) {
                communityProfileFragment.updateScreenData(profile);
            }
            btnCommunity.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.ic_community_on,myContext));
            textCommunity.setVisibility(View.VISIBLE);
        }
        else if(eManageFragment == ManageFragment.eEvent)
        {
            if (profile != null) {
                eventProfileFragment.updateScreenData(profile);
            }
            btnEvent.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.ic_event_icon,myContext));
            textEvent.setVisibility(View.VISIBLE);
        }
        else if(eManageFragment == ManageFragment.eJob)
        {
            if (profile != null) {
                jobprofileFragment .updateScreenData(profile);
            }
            btnJob.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.ic_job_onn,myContext));
            textJob.setVisibility(View.VISIBLE);
        }
        else if(eManageFragment == ManageFragment.eRealEstate)
        {
            if (profile != null) {
                propertyProfileFragment.updateScreenData(profile);
            }
            btnRealEstate.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.ic_realestate_onn,myContext));
            textProperty.setVisibility(View.VISIBLE);
        }
        else if(eManageFragment == ManageFragment.eWanted){
            if (profile != null) {
                wantedProfileFragment.updateScreenData(profile);
            }
            btnWanted.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.ic_wanted_on,myContext));
            textWanted.setVisibility(View.VISIBLE);
        }
        else if(eManageFragment == ManageFragment.eRvAuto)
        {
            if (profile != null) {
                rvAutoProfileFragment.updateScreenData(profile);
            }
            btnRVAuto.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.ic_rv_on,myContext));
            textRV.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the pager's height to the pixel height that a page reports, so the pager fits that
     * page's content. The cast requires the pager's parent to be a RelativeLayout.
     */
    public void setPagerSize(int nHeight) {
        Logger.errorLog("nHight = " + nHeight);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view_pager.getLayoutParams();
        layoutParams.height = nHeight;
        view_pager.setLayoutParams(layoutParams);
    }

    /**
     * Opens the detail screen for a tapped listing using its id, name and type. When no intent is
     * returned for that type, the tap does nothing.
     */
    public void nextView(WASearchResult listingResult)
    {
        Intent intent = ListingOptions.getViewListingIntent(listingResult.csId,listingResult.csName,listingResult.listingType, myContext);
        if (intent != null) {
            startActivity(intent);
        }
    }
    /**
     * Page identifiers. Each value equals its declaration index, which the pager adapter relies
     * on, and eNone marks that no page is selected.
     */
    public enum ManageFragment {
        eBusiness(0),
        eJob(1),
        eWanted(2),
        eWorker(3),
        eEvent(4),
        eClassified(5),
        eRealEstate(6),
        eAuto(7),
        eCommunity(8),
        eRvAuto(9),
        eAll(10),
        eNone(11);

        private final int value;

        ManageFragment(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Converts an integer back to a page. 11 and any number outside 0 to 11, whether negative
         * or larger, give eNone.
         */
        public static ManageFragment fromInteger(int n) {
            switch (n) {
                case 0:
                    return eBusiness;
                case 1:
                    return eJob;
                case 2:
                    return eWanted;
                case 3:
                    return eWorker;
                case 4:
                    return eEvent;
                case 5:
                    return eClassified;
                case 6:
                    return eRealEstate;
                case 7:
                    return eAuto;
                case 8:
                    return eCommunity;
                case 9:
                    return eRvAuto;
                case 10:
                    return eAll;
                case 11:
                    return eNone;
                default:
                    return eNone;
            }
        }
    }

    /**
     * Required by MyGeoLocationListener; both geolocation callbacks do nothing on this screen.
     */
    @Override
    public void onGetGeoLocation(JSONObject jsonObject) {

    }

    @Override
    public void onGetGeoLocationFailed(String message) {

    }

    /**
     * Sets the status text to pending first, then picks the visibility. No activity or accepted
     * hides the status row; pending shows it and hides add-contact; any other value leaves the row
     * as it was but with the pending text.
     */
    private void updateRequestStatus(CommonEnum.MessageRequestOptions eMessageRequest) {
        textRequestStatus.setText(myContext.getResources().getString(R.string.id_request_pending));

        switch (eMessageRequest) {
            case eNoActivity:
                    layoutRequestStatus.setVisibility(View.GONE);
                    break;

            case ePending:
                layoutRequestStatus.setVisibility(View.VISIBLE);
                addContact.setVisibility(View.GONE);
                break;
            case  eAccepted:
                layoutRequestStatus.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }
}
