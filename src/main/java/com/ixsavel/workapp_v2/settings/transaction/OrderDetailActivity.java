/*
 * Shows one order's details for the sale or the purchase side and lets the sale side change order
 * and payment status and rate the buyer. onCreate reads the order id and type from the intent,
 * builds widgets, spinners and bars, then asks TransactionsApiCall for the order. Its listener
 * stores orderInfo, and populateOrderDetails fills the text fields, the item pager, the status
 * spinners and the contact bar. Item paging shares state between currentItem, allItems and
 * allItemFragments; the pager adapter fills allItemFragments as pages are instantiated. Save turns
 * spinner positions into 1-based status ids and sends them with the chosen star count.
 */
package com.ixsavel.workapp_v2.settings.transaction;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixsavel.classes.AppContact;
import com.ixsavel.classes.CustomViewPager;
import com.ixsavel.classes.OptionType;
import com.ixsavel.classes.OrderItem;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.MyGeoLocation;
import com.ixsavel.workapp.BottomNavigationBar;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.GoogleLoginBaseActivity;
import com.ixsavel.workapp_v2.listing.CommonViews.ViewContactBar;
import com.ixsavel.workapp_v2.listing.ListingOptions;
import com.ixsavel.workapp_v2.settings.transaction.classes.OrderInfo;
import com.ixsavel.workapp_v2.settings.transaction.fragments.ItemInfoFragment;
import com.ixsavel.workapp_v2.startup.MenuNavigationPanel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * A single onClick handles the item arrows, back, save, the spinner arrows and the rating stars;
 * the geo location callbacks do nothing here.
 */
public class OrderDetailActivity extends GoogleLoginBaseActivity implements View.OnClickListener,MyGeoLocation.MyGeoLocationListener  {

    /**
     * Star count picked by the user through ratingStarsToFill; it stays 0 until a star is tapped,
     * and changeStatus sends it as a string.
     */
    private int nRating = 0;

    /**
     * Assigned to this in init and used as the context for resources, helpers and bars, so every
     * method that uses it must run after init.
     */
    OrderDetailActivity myContext;


    DrawerLayout drawer;
    /**
     * menu_navigation is the drawer panel that onBackPressed and the menu button open or close;
     * both fields are found in MenuNavigationInit and navigationBarInit.
     */
    View navigation,menu_navigation;

    View viewContactLayout=null;

    /**
     * Replaced with a new instance by getOrderDetails and again by changeStatus, so each request
     * has its own caller object.
     */
    TransactionsApiCall transactionsApiCall;
    //widgets

    TextView textName, textOrderDate, textOrderTotal, textDeliveryAddress, textDeliveryNotes, textPaymentMethod, textPageInfo, textTitle,idName,idRate;
    ImageView btnBack, btnSave,btnPreviousItem,btnNextItem;
    ImageView imgRating1,imgRating2,imgRating3,imgRating4,imgRating5;

    Spinner spinnerOrderStatus, spinnerPaymentStatus;

    ViewPager itemFragmentPager;
    View arrowOrderStatus,arrowPayStatus;
    RelativeLayout itemInfoLayout;

    /**
     * Options are added in id order ("1", "2", ...), so a spinner position plus one equals the
     * option id; getStatusId relies on this.
     */
    ArrayList<OptionType> paymentStatusList = new ArrayList<>();
    ArrayList<OptionType> orderStatusList = new ArrayList<>();

    /**
     * Fragments in the order the pager created or restored them; index i is expected to show
     * allItems.get(i).
     */
    List<ItemInfoFragment> allItemFragments = new ArrayList<>();

    /**
     * getStringExtra returns null for a missing extra, and ChangeLayout calls equalsIgnoreCase on
     * the type, so the launching intent must supply "OrderType".
     */
    String csOrderId = "", csOrderType = "";
    /**
     * Zero-based index of the item on screen, changed only by the item arrows.
     */
    int currentItem = 0;

    /**
     * Replaced by the response's item list in populateOrderDetails; the pager's getCount reads it.
     */
    List<OrderItem> allItems = new ArrayList<>();

    BottomNavigationBar bottomNavigationBar=null;
    ViewContactBar viewContactBar;

    ArrayAdapter<String> orderStatusAdapter=null,paymentStatusAdapter=null;
    /**
     * Null until order details arrive, so changeStatus does nothing before then.
     */
    OrderInfo orderInfo=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail_v2);

        csOrderId = getIntent().getStringExtra("OrderId");
        csOrderType = getIntent().getStringExtra("OrderType");

        // init runs first because it sets myContext and every widget the later steps use, and the
        // order request runs last so the response finds views, adapters and the contact bar built.
        init();
        navigationBarInit();
        MenuNavigationInit();
        getOrderDetails(csOrderId);
    }

    void init()
    {
        myContext=this;

        textTitle=findViewById(R.id.textTitle);
        idName=findViewById(R.id.idName);
        textName =  findViewById(R.id.textName);
        textOrderDate = findViewById(R.id.textOrderDate);
        textOrderTotal = findViewById(R.id.textOrderTotal);
        spinnerOrderStatus = findViewById(R.id.spinnerOrderStatus);
        textDeliveryAddress = findViewById(R.id.textDeliveryAddress);
        textDeliveryNotes = findViewById(R.id.textDeliveryNotes);
        textPaymentMethod = findViewById(R.id.textPaymentMethod);
        spinnerPaymentStatus = findViewById(R.id.spinnerPaymentStatus);
        textPageInfo = findViewById(R.id.textPageInfo);
        btnBack = findViewById(R.id.btnBack);
        btnSave = findViewById(R.id.btnSave);
        idRate = findViewById(R.id.idRate);
        itemInfoLayout =findViewById(R.id.itemInfoLayout);
        arrowOrderStatus = findViewById(R.id.arrorOrderStatus);
        arrowPayStatus = findViewById(R.id.arrowPayStatus);
        // The layout view must be a CustomViewPager or this cast throws ClassCastException.
        itemFragmentPager = (CustomViewPager) findViewById(R.id.itemFragmentPager);
        imgRating1 =  findViewById(R.id.imgRating1);
        imgRating2= findViewById(R.id.imgRating2);
        imgRating3= findViewById(R.id.imgRating3);
        imgRating4= findViewById(R.id.imgRating4);
        imgRating5= findViewById(R.id.imgRating5);
        btnNextItem= findViewById(R.id.btnItemNext);
        btnPreviousItem= findViewById(R.id.btnItemPrevious);



        //Set the item navigation arrow click listener
        btnPreviousItem.setOnClickListener(this);
        // The star images are not registered here; ChangeLayout registers them only for sale
        // orders.
        btnNextItem.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        btnSave.setOnClickListener(this);

        //set open spinner option on arrow click
        arrowOrderStatus.setOnClickListener(this);
        arrowPayStatus.setOnClickListener(this);
        viewContactLayout = findViewById(R.id.viewContactLayout);
        //adapter to manage list of status for spinner
        initOrderStatusAdapter();
        initPaymentStatusAdapter();
        // Called after every findViewById above because it changes the title, labels, arrows,
        // spinners and save button.
        ChangeLayout(csOrderType);
        initContactLayoutBar();
    }


    @Override
    public void onBackPressed() {
        // Back first closes an open menu drawer; the activity only closes when the drawer is
        // already shut.
        if (drawer.isDrawerOpen(menu_navigation))
            drawer.closeDrawer(menu_navigation);
        else {
            super.onBackPressed();
        }
    }


    public void navigationBarInit() {
        navigation = findViewById(R.id.navigation);
        bottomNavigationBar = BottomNavigationBar.get(getApplication());
        bottomNavigationBar.navigationBarInit(myContext,navigation);
        // The Menu tab is highlighted, and its click toggles the drawer through the listener
        // below.
        bottomNavigationBar.selectButton(BottomNavigationBar.BottomBarOptions.eMenu);

        bottomNavigationBar.setRequiredSave(false);
        bottomNavigationBar.setListener(new BottomNavigationBar.BottomButtonClickListener() {

            @Override
            public void onMenuClick() {
                // Toggle: a second tap on the menu button closes the drawer it opened.
                if (drawer.isDrawerOpen(menu_navigation)) {
                    drawer.closeDrawer(menu_navigation);
                } else {
                    drawer.openDrawer(menu_navigation);
                }
            }

            @Override
            public void onSaveEdit(BottomNavigationBar.BottomBarOptions option) {
            }
        });
    }

    public void MenuNavigationInit() {
        drawer = findViewById(R.id.drawer_layout);
        menu_navigation = findViewById(R.id.menu_navigation_panel);
        MenuNavigationPanel menuNavigationPanel=new MenuNavigationPanel(OrderDetailActivity.this,myContext,menu_navigation);
        menuNavigationPanel.navigationPanelInit();
        menuNavigationPanel.setEventName("MY_HOME");
        menuNavigationPanel.setListener(new MenuNavigationPanel.menuClickListener() {
            @Override
            public void onCloseMenu() {
                // Closing from inside the panel goes through the same drawer used by back and the
                // menu button.
                drawer.closeDrawer(menu_navigation);

            }
        });
    }

    @Override
    public void onClick(View view) {

        // Star ids only arrive here for sale orders, since only then are their listeners set;
        // views with no case are ignored.
        switch(view.getId())
        {
            case R.id.btnItemNext:
                showNextItem();
                break;
            case R.id.btnItemPrevious:
                showPreviousItem();
                break;
            case R.id.btnBack:
                onBackPressed();
                break;
            case R.id.btnSave:
                changeStatus();
                break;
            case R.id.arrowPayStatus:
                // The arrow icons next to the spinners open the matching dropdown via
                // performClick.
                spinnerPaymentStatus.performClick();
                break;
            case R.id.arrorOrderStatus:
                spinnerOrderStatus.performClick();
                break;
            case R.id.imgRating1:
                ratingStarsToFill(1);
                break;
            case R.id.imgRating2:
                ratingStarsToFill(2);
                break;
            case R.id.imgRating3:
                ratingStarsToFill(3);
                break;
            case R.id.imgRating4:
                ratingStarsToFill(4);
                break;
            case R.id.imgRating5:
                ratingStarsToFill(5);
                break;
        }
    }

    void ChangeLayout(String orderType)
    {
        // The type is matched case-insensitively against the id_sale string; a sale shows buyer
        // labels and enables star rating, while any other type becomes read-only.
        if (orderType.equalsIgnoreCase(myContext.getResources().getString(R.string.id_sale))){

            textTitle.setText(myContext.getResources().getString(R.string.id_my_sales_details));
            idName.setText(myContext.getResources().getString(R.string.id_buyer) +" :");
            idRate.setText(myContext.getResources().getString(R.string.id_rate_buyer));
            initRatingClicks();
        }
        else{
            // INVISIBLE keeps the arrows' space, while GONE on the save button removes it from the
            // layout.
            arrowPayStatus.setVisibility(View.INVISIBLE);
            arrowOrderStatus.setVisibility(View.INVISIBLE);
            spinnerOrderStatus.setEnabled(false);
            spinnerPaymentStatus.setEnabled(false);
            btnSave.setVisibility(View.GONE);
        }
    }

    public  void initContactLayoutBar()
    {

        viewContactBar=new ViewContactBar(myContext);
        // Looks up the same view id as init and hands it to the contact bar to build its content.
        viewContactLayout=this.findViewById(R.id.viewContactLayout);
        viewContactBar.ViewContactBarInit(viewContactLayout);
    }


    void getOrderDetails(String csOrderId) {
        transactionsApiCall = new TransactionsApiCall(myContext);
        // The listener is registered before the request so the callback has a receiver; on failure
        // nothing changes and the screen keeps its empty widgets.
        transactionsApiCall.setOrderDetailsListener(new TransactionsApiCall.OrderDetailsListener() {
            @Override
            public void onGetOrderDetails(OrderInfo orderInfo) {
               // Stored before populating because updateRatingThumbs, updateContactData and
               // changeStatus read the field, not the parameter.
               OrderDetailActivity.this.orderInfo=orderInfo;
                populateOrderDetails(orderInfo);
            }

            @Override
            public void onGetDetailsFailed() {

            }
        });
        transactionsApiCall.getOrderDetails(csOrderId);
    }

    void populateOrderDetails(OrderInfo response) {
        // Draws the seller rating from the server; inside, the stars are also disabled when rating
        // is not allowed.
        updateRatingThumbs(imgRating1,imgRating2,imgRating3,imgRating4,imgRating5,response.SellerRating);
        textName.setText(response.contact.getContactName());
        textOrderDate.setText(CommonMethods.getDateFromTimeStamp(response.csOrderDate));
        // Amount and currency code joined by a space, for example "25.00" and "USD" give "25.00
        // USD".
        textOrderTotal.setText(response.csOrderAmount + " " + response.csCurrencyCode);

        textDeliveryAddress.setText(response.csDeliveryAddress);
        // An empty delivery note is replaced by the localized "not available" text.
        textDeliveryNotes.setText(!response.csDeliveryNotes.equalsIgnoreCase("") && !response.csDeliveryNotes.equalsIgnoreCase(null) ?
                response.csDeliveryNotes : OrderDetailActivity.this.myContext.getResources().getString(R.string.id_delivery_instructions_not_available));

        textPaymentMethod.setText(response.csPaymentMethod);

        // Must be set before the adapter is attached, since getCount returns allItems.size().
        allItems = response.items;

        initItemInfoAdapter();
        // On first load currentItem is 0; updateItemsData reads allItemFragments at that index, so
        // it needs the pager to have produced the page.
        updateItemsData(currentItem);



        // Server status text is matched against the localized labels to pick the spinner position.
        loadorderStatusOption(response.csOrderStatus);

        loadPaymentStatusOption(response.csPaymentStatus);

        // Runs after allItems is set because the contact subject uses the first item's name.
        updateContactData(response.contact,response.isSameCountry);

    }

    /**
     * Called from the adapter's getItem; each new fragment is appended here, and instantiateItem's
     * contains check keeps it from being added twice.
     */
    Fragment loadItemInfoFragment() {
        ItemInfoFragment fragment = new ItemInfoFragment();
        allItemFragments.add(fragment);
        return fragment;
    }

    void initItemInfoAdapter() {
        // A new adapter is built on each load, with getCount following the current allItems.
        SectionsPagerAdapter adapter = new SectionsPagerAdapter(getSupportFragmentManager());
        itemFragmentPager.setAdapter(adapter);
    }

    /**
     * The arrow visibility is decided from allItemFragments, which grows only as the pager
     * instantiates pages (new or restored). The page label and the data lookup are decided from
     * allItems. An empty item list hides the whole item section and skips everything below.
     */
    void updateItemsData(int position) {
        if (allItems.size() == 0) {
            itemInfoLayout.setVisibility(View.GONE);
            return;
        }

        // Compares with the fragment count: with 3 fragments, currentItem 2 hides next and
        // currentItem 0 hides previous. With one fragment the first branch matches and shows
        // previous, which the check at the end hides again.
        if (currentItem == (allItemFragments.size() - 1)) {
            btnNextItem.setVisibility(View.INVISIBLE);
            btnPreviousItem.setVisibility(View.VISIBLE);
        } else if (currentItem == 0) {
            btnNextItem.setVisibility(View.VISIBLE);
            btnPreviousItem.setVisibility(View.INVISIBLE);
        } else {
            btnPreviousItem.setVisibility(View.VISIBLE);
            btnNextItem.setVisibility(View.VISIBLE);
        }

        //set the data on screen
        ItemInfoFragment itemInfoFragment = allItemFragments.get(position);
        // Every caller passes currentItem as position, so the fragment, item and label all refer
        // to the same page.
        OrderItem orderItem = allItems.get(position);
        itemInfoFragment.updateScreenData(orderItem);

        // Label is 1-based: currentItem 1 with 3 items shows "< 2 of 3 >".
        textPageInfo.setText("< " + (currentItem + 1) + " of " + allItems.size() + " >");
        if (allItemFragments.size() == 1) {
            btnPreviousItem.setVisibility(View.INVISIBLE);
            btnPreviousItem.setVisibility(View.INVISIBLE);
        }
    }

    void showNextItem() {
        // Stops at the last fragment; with no fragments size - 1 is -1, so the next check is what
        // stops an empty list.
        if (currentItem == (allItemFragments.size() - 1)) return;
        if (allItemFragments.size() == 0) return;

        currentItem = currentItem + 1;
        // The pager is moved first, then arrows, label and fragment data are refreshed for the new
        // index.
        itemFragmentPager.setCurrentItem(currentItem);
        updateItemsData(currentItem);
    }

    void showPreviousItem() {
        // Stops at the first item, so currentItem never goes below 0.
        if (currentItem == 0) return;

        currentItem = currentItem - 1;
        itemFragmentPager.setCurrentItem(currentItem);
        updateItemsData(currentItem);
    }

    void initPaymentStatusList() {

        // Unpaid is id "1" at position 0 and paid is id "2" at position 1.
        OptionType paymentOption = new OptionType("1", myContext.getResources().getString(R.string.id_unpaid));
        paymentStatusList.add(paymentOption);

        paymentOption = new OptionType("2", this.myContext.getResources().getString(R.string.id_paid));
        paymentStatusList.add(paymentOption);
    }

    void initOrderStatusList() {
        // New, completed and canceled become ids 1, 2 and 3 at positions 0, 1 and 2.
        OptionType orderOption = new OptionType("1", myContext.getResources().getString(R.string.id_new));
        orderStatusList.add(orderOption);

        orderOption = new OptionType("2", this.myContext.getResources().getString(R.string.id_completed));
        orderStatusList.add(orderOption);

        orderOption = new OptionType("3", this.myContext.getResources().getString(R.string.id_canceled));
        orderStatusList.add(orderOption);
    }


    void initOrderStatusAdapter() {

        initOrderStatusList();
        // The adapter starts empty with the screen's own text layout; populateOrderStatusSpinner
        // fills it.
        orderStatusAdapter = new ArrayAdapter<String>(OrderDetailActivity.this,R.layout.order_detail_spinner_text);

        // Selections are not acted on immediately; changeStatus reads the selected position only
        // when save is tapped.
        spinnerOrderStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        populateOrderStatusSpinner();
    }

    public void populateOrderStatusSpinner() {

        // Clearing first lets the method run again without duplicating options.
        orderStatusAdapter.clear();


        for (int nLoop = 0; nLoop < orderStatusList.size(); nLoop++)
            orderStatusAdapter.add(orderStatusList.get(nLoop).csOptionName);

        spinnerOrderStatus.setAdapter(orderStatusAdapter);
        // Starts at the first option until loadorderStatusOption picks the real status.
        spinnerOrderStatus.setSelection(0);
    }


    void loadorderStatusOption(String orderStatus) {
        // Matching is case-insensitive; a status matching none of the three strings leaves the
        // current selection.
        if (orderStatus.equalsIgnoreCase(myContext.getResources().getString(R.string.id_new))) {
            spinnerOrderStatus.setSelection(0);
        } else if (orderStatus.equalsIgnoreCase(myContext.getResources().getString(R.string.id_completed))) {
            spinnerOrderStatus.setSelection(1);
        } else if (orderStatus.equalsIgnoreCase(myContext.getResources().getString(R.string.id_cancelled))) {
            spinnerOrderStatus.setSelection(2);
        }
    }

    void initPaymentStatusAdapter() {
        initPaymentStatusList();
        // Same custom text layout as the order status adapter, filled by
        // populatePaymentStatusSpinner.
        paymentStatusAdapter = new ArrayAdapter<String>(OrderDetailActivity.this,R.layout.order_detail_spinner_text);
        spinnerPaymentStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        populatePaymentStatusSpinner();

    }

    public void populatePaymentStatusSpinner() {

        // Clearing first lets the method run again without duplicating options.
        paymentStatusAdapter.clear();


        for (int nLoop = 0; nLoop < paymentStatusList.size(); nLoop++)
            paymentStatusAdapter.add(paymentStatusList.get(nLoop).csOptionName);

        spinnerPaymentStatus.setAdapter(paymentStatusAdapter);
        spinnerPaymentStatus.setSelection(0);
    }


    void loadPaymentStatusOption(String paymentStatus) {
        // Only unpaid and paid are recognized; any other status leaves position 0.
        if (paymentStatus.equalsIgnoreCase(myContext.getResources().getString(R.string.id_unpaid))) {
            spinnerPaymentStatus.setSelection(0);
        } else if (paymentStatus.equalsIgnoreCase(myContext.getResources().getString(R.string.id_paid))) {
            spinnerPaymentStatus.setSelection(1);
        }
    }

    int getStatusId(Spinner spinnerStatus) {
        // ArrayAdapter uses the position as item id, so "Completed" at position 1 gives 2. With no
        // selection AdapterView returns INVALID_ROW_ID, Long.MIN_VALUE, whose int cast is 0,
        // giving 1.
        return (int) spinnerStatus.getSelectedItemId() + 1;
    }


    void changeStatus() {
        // The reminder id and allow-rating flag sent below come from orderInfo, so nothing is sent
        // before details load.
        if (orderInfo == null) return;
        int orderStatusId = getStatusId(spinnerOrderStatus);
        int paymentStatusId = getStatusId(spinnerPaymentStatus);

        transactionsApiCall = new TransactionsApiCall(myContext);
        // nRating is sent as text, "0" when no star was tapped.
        transactionsApiCall.changeOrderStatus(csOrderId, orderStatusId, paymentStatusId,
                orderInfo.csRatingReminderId,String.valueOf(nRating),orderInfo.bAllowRating);

    }

    void updateContactData(AppContact contactInfo,int isSameCountry) {


        ArrayList<AppContact> contacts = new ArrayList<>();
        contacts.add(contactInfo);
        // Any nonzero value means same country.
        boolean bSameCountry = (isSameCountry == 0) ? false : true;
        // With a first item named "Lamp" the subject is "Lamp " plus the transaction label; with
        // no items it is the label alone.
        String csSubjectName = (allItems.size() > 0 ? allItems.get(0).csItemName + " " : "") + myContext.getResources().getString(R.string.id_transaction_information);
        // Uses the order id from orderInfo rather than the intent extra, so orderInfo must be set
        // first, as populateOrderDetails ensures.
        viewContactBar.updateContactInfo(contacts, null, bSameCountry,  "", "", "", "", ListingOptions.getProfileOption(myContext), orderInfo.csOrderId);
        viewContactBar.setSubject(csSubjectName);
    }
    /**
     * Draws a 0–5 rating as that many star_vertical_1 images followed by black stars; any other
     * value leaves the images unchanged. It then disables all five stars when rating is not
     * allowed or the reminder id is null or empty, so a disabled star does not fire onClick.
     */
    public void updateRatingThumbs(ImageView imgRating1,ImageView imgRating2,
                                   ImageView imgRating3,ImageView imgRating4,
                                   ImageView imgRating5, int Rating) {

        if (Rating == 0) {
            imgRating1.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_black, myContext));
            imgRating2.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_black, myContext));
            imgRating3.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_black, myContext));
            imgRating4.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_black, myContext));
            imgRating5.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_black, myContext));
        } else if (Rating == 1) {
            imgRating1.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.star_vertical_1, myContext));
            imgRating2.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_black, myContext));
            imgRating3.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_black, myContext));
            imgRating4.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_black, myContext));
            imgRating5.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_black, myContext));
        } else if (Rating == 2) {
            imgRating1.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.star_vertical_1, myContext));
            imgRating2.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.star_vertical_1, myContext));
            imgRating3.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_black, myContext));
            imgRating4.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_black, myContext));
            imgRating5.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_black, myContext));
        } else if (Rating == 3) {
            imgRating1.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.star_vertical_1, myContext));
            imgRating2.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.star_vertical_1, myContext));
            imgRating3.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.star_vertical_1, myContext));
            imgRating4.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_black, myContext));
            imgRating5.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_black, myContext));
        } else if (Rating == 4) {
            imgRating1.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.star_vertical_1, myContext));
            imgRating2.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.star_vertical_1, myContext));
            imgRating3.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.star_vertical_1, myContext));
            imgRating4.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.star_vertical_1, myContext));
            imgRating5.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_black, myContext));

        } else if (Rating == 5) {
            imgRating1.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.star_vertical_1, myContext));
            imgRating2.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.star_vertical_1, myContext));
            imgRating3.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.star_vertical_1, myContext));
            imgRating4.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.star_vertical_1, myContext));
            imgRating5.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.star_vertical_1, myContext));
        }

        //disable stars if rating is not allowed or there is no rating reminder id
        if(!orderInfo.bAllowRating || orderInfo.csRatingReminderId == null || orderInfo.csRatingReminderId.length()<=0) {
            imgRating1.setEnabled(false);
            imgRating2.setEnabled(false);
            imgRating3.setEnabled(false);
            imgRating4.setEnabled(false);
            imgRating5.setEnabled(false);
        }
    }
    /**
     * Called only from ChangeLayout for sale orders, so purchase orders never reach
     * ratingStarsToFill.
     */
    private void initRatingClicks()
    {
        imgRating1.setOnClickListener(this);
        imgRating2.setOnClickListener(this);
        imgRating3.setOnClickListener(this);
        imgRating4.setOnClickListener(this);
        imgRating5.setOnClickListener(this);
    }
    /**
     * Records the tapped count and redraws with single_star_filled, a different drawable from the
     * server rating's star_vertical_1; a position outside 1–5 updates nRating but no images.
     */
    private void ratingStarsToFill(int position){
        nRating=position;
        switch (position){
            case 1:
                imgRating1.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_filled, myContext));
                imgRating2.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_black, myContext));
                imgRating3.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_black, myContext));
                imgRating4.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_black, myContext));
                imgRating5.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_black, myContext));
                break;
            case 2:
                imgRating1.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_filled, myContext));
                imgRating2.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_filled, myContext));
                imgRating3.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_black, myContext));
                imgRating4.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_black, myContext));
                imgRating5.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_black, myContext));
                break;
            case 3:
                imgRating1.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_filled, myContext));
                imgRating2.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_filled, myContext));
                imgRating3.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_filled, myContext));
                imgRating4.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_black, myContext));
                imgRating5.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_black, myContext));
                break;
            case 4:
                imgRating1.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_filled, myContext));
                imgRating2.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_filled, myContext));
                imgRating3.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_filled, myContext));
                imgRating4.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_filled, myContext));
                imgRating5.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_black, myContext));
                break;
            case 5:
                imgRating1.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_filled, myContext));
                imgRating2.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_filled, myContext));
                imgRating3.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_filled, myContext));
                imgRating4.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_filled, myContext));
                imgRating5.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_filled, myContext));
                break;
        }
    }


    /**
     * Location results are not used on this screen.
     */
    @Override
    public void onGetGeoLocation(JSONObject geoLocation) {

    }

    @Override
    public void onGetGeoLocationFailed(String message) {

    }

    /**
     * Gives one page per order item. getItem makes a fresh fragment only when the FragmentManager
     * has none for that position, and instantiateItem also collects fragments the manager
     * restored, so allItemFragments covers every page shown.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return loadItemInfoFragment();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object fragment = super.instantiateItem(container, position);
            // A fragment from getItem is already in the list through loadItemInfoFragment, so the
            // check adds only restored ones.
            if (!allItemFragments.contains(fragment))
                allItemFragments.add((ItemInfoFragment) fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            // A null item list gives zero pages instead of throwing.
            return allItems==null?0:allItems.size();
        }
    }

}
