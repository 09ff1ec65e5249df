/*
 * Shows the about-us text as HTML in a WebView, with an OK button that closes the screen. The text
 * comes from language data held by xRefTable. If that data is not current yet, an xRefTable
 * request is sent and its listener loads the text once the response carries the language section;
 * otherwise the stored text is loaded at once. A visitor without a user ID gets the small bottom
 * navigation bar. Pressing back on the root of the task asks for confirmation before closing.
 */
package com.ixsavel.workapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.Logger;
import com.ixsavel.workapp_v2.startup.MenuNavigationPanel;
import com.ixsavel.xRefData.xRefTable;

import org.json.JSONObject;

/**
 * Handles its own clicks through View.OnClickListener; only the OK text is registered.
 */
public class AboutUsActivity extends Activity implements View.OnClickListener {
    //
    //All declaration
    //

    View navigation, small_navigation, menu_navigation;
    DrawerLayout drawer;

    //
    //All controls
    //

    WebView webView_aboutUs;
    TextView text_ok;

    //
    //All class object
    //

    AboutUsActivity myContext;
    /**
     * Created in init and used by populateAboutUs to request language data when it is not yet
     * current.
     */
    xRefTable xRefTableObject = null;

    //
    //All other variable
    //

    String csAboutUs = "";



    /**
     * setTheme is called before super.onCreate and setContentView so that the Holo theme applies
     * to the inflated layout. init must run before the other steps because it assigns myContext
     * and the views they use.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //This code run for below lollipop API ..
        if (CommonMethods.isBuildBelowLollipop()) {
            setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        Logger.writeErrorLog(this, getClass().getSimpleName() + ": class started");

        //To initialise the variables
        init();

        // Treats a null or empty user ID as no signed-in user and shows only the small navigation
        // bar.
        if (AppConstants.appContact.csUserID == null || AppConstants.appContact.csUserID.length() <= 0)
            smallNavigationBarInit();

        //To populate data
        populateAboutUs();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.global, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void onBackPressed() {
        // At the root of the task, pressing back would close the app, so a yes/no dialog is shown
        // instead. Otherwise the default back behaviour runs.
        if (myContext.isTaskRoot()) {
            Logger.errorLog("This is root activity");
            exitMessage();
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Yes finishes the activity and No only closes the dialog. Any exception while building or
     * showing the dialog is printed and ignored, so back then does nothing.
     */
    public void exitMessage() {

        try {
            // Create dialog builder
            final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            // Set dialog message and title
            builder.setMessage(getResources().getString(R.string.id_confirm_exit_message));

            builder.setTitle(getResources().getString(R.string.id_confirm_exit));
            builder.setPositiveButton(getResources().getString(R.string.id_yes),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                            dialog.cancel();
                        }
                    });
            builder.setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the HTML with no base URL and no history URL, so relative links in the text have no
     * base to resolve against. The JavaScript, form-data and client settings are applied to the
     * same WebView right after the load call.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void loadWebView(String aboutUs) {
        webView_aboutUs.loadDataWithBaseURL(null, aboutUs, "text/html", "utf-8", null);
        webView_aboutUs.getSettings().setJavaScriptEnabled(true);
        webView_aboutUs.getSettings().setSaveFormData(true);
        webView_aboutUs.setWebViewClient(new MyWebViewClient());
    }

    // Manages the behavior when URLs are loaded
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    /**
     * Must run before populateAboutUs, because the listener registered here is the path that
     * delivers fetched language data to the screen.
     */
    public void init() {
        myContext = this;

        //This code is to make back ground transparent
        webView_aboutUs = (WebView) findViewById(R.id.webView_aboutUs);
        webView_aboutUs.setBackgroundColor(Color.TRANSPARENT);

        text_ok = (TextView) findViewById(R.id.text_ok);
        text_ok.setOnClickListener(this);

        //This object is used to get language data from xRef table
        xRefTableObject = new xRefTable(myContext);
        xRefTableObject.setListener(new xRefTable.xRefTableListener() {

            @Override
            public void onGetXRefData(JSONObject jsonResponse) {
                // Responses without the language section are ignored. When the section is present,
                // it is saved through updateLanguageText first, so getAboutUsText reads the new
                // text; empty text leaves the WebView blank.
                if (jsonResponse.has(xRefTable.TYPE_LANGUAGE)) {
                    xRefTable.updateLanguageText(myContext, jsonResponse);
                    csAboutUs = xRefTable.getAboutUsText(myContext);
                    if (csAboutUs.length() > 0)
                        loadWebView(csAboutUs);
                }
            }
        });
    }

    /**
     * Uses drawer and menu_navigation, which only MenuNavigationInit assigns, so that method must
     * run before a menu click toggles the drawer.
     */
    public void navigationBarInit() {
        //set Navigation Bar Height
        navigation = findViewById(R.id.navigation);

        //To initialise the navigation bar
        BottomNavigationBar navigationBar = BottomNavigationBar.get(getApplication());
        navigationBar.navigationBarInit(myContext, navigation);
        navigationBar.setEventName("SETTINGS");
        navigationBar.selectButton(BottomNavigationBar.BottomBarOptions.eMenu);
        navigationBar.setListener(new BottomNavigationBar.BottomButtonClickListener() {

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
     * The small bar is set up on the view with the navigation id. small_navigation is looked up
     * but not passed to it. No button is shown as selected.
     */
    public void smallNavigationBarInit() {
        small_navigation = findViewById(R.id.small_navigation);

        //set Navigation Bar Height
        navigation = findViewById(R.id.navigation);

        //To initialise the navigation bar
        SmallBottomNavigationBar navigationBar = SmallBottomNavigationBar.get(getApplication());
        navigationBar.navigationBarInit(myContext, navigation);
        navigationBar.setEventName("NEW_USER_WELCOME");
        navigationBar.selectButton(SmallBottomNavigationBar.BottomBarOptions.eNone);
    }

    /**
     * Assigns drawer and menu_navigation, which the bottom bar's menu click relies on.
     */
    public void MenuNavigationInit() {
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        menu_navigation = findViewById(R.id.navigation_panel);

        //To initialise the Menu navigation bar
        MenuNavigationPanel navigationPanel = new MenuNavigationPanel(this, myContext, menu_navigation);
        navigationPanel.navigationPanelInit();
        navigationPanel.setEventName("MY_HOME");
        navigationPanel.setListener(new MenuNavigationPanel.menuClickListener() {

            @Override
            public void onCloseMenu() {
                drawer.closeDrawer(menu_navigation);
            }

            @Override
            public void onGoogleConnect() {

            }
        });
    }

    @Override
    public void onClick(View v) {
        int nId = v.getId();
        // Hides the soft keyboard on every click before acting on it.
        CommonMethods.hideSoftKeyboard(myContext);

        switch (nId) {
            case R.id.text_ok:
                finish();
                break;
        }
    }

    /**
     * Either starts an asynchronous fetch, whose result reaches the screen through the listener
     * set in init, or loads the stored text right away.
     */
    public void populateAboutUs() {
        //Load the about-us text, fetching language data from the xRef table first if needed
        if (!xRefTable.isLanguageTextUpdated(myContext))
            xRefTableObject.getXRefData(xRefTable.TYPE_LANGUAGE);
        else {
            csAboutUs = xRefTable.getAboutUsText(myContext);
            if (csAboutUs.length() > 0)
                loadWebView(csAboutUs);
        }
    }
}
