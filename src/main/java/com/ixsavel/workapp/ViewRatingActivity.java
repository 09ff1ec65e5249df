/*
 * Shows the ratings recorded for one item, identified by an id and a type passed as intent extras.
 * onCreate reads those extras, binds the views and the shared bottom navigation bar, and then
 * getRatingList shows a modal progress dialog and posts a JSON request from a background thread.
 * That thread hands messagesResultHandler either the parsed reply (what 1) or an error text (what
 * 0). The handler is created as a field, so it runs on the thread that builds the activity, the
 * main thread. It dismisses the dialog, fills ratingList and the header, and attaches a
 * RatingAdapter. updateRatingThumbs is shared by the header and by every list row to show zero to
 * five thumb images.
 */
package com.ixsavel.workapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsavel.classes.AppResponse;
import com.ixsavel.classes.Rating;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.utils.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * ***************************************************************************************
 * Class        : ViewRatingActivity extends Activity implements OnClickListener
 * Description  : ViewRating Activity is used to show list of rating gave for database, product and service.
 *****************************************************************************************
 */
public class ViewRatingActivity extends Activity implements View.OnClickListener {

   // Create object of class
   ViewRatingActivity myContext;

   // String
   String csID = "", csType = "", csSourceName = "";
   /**
    * Both values come from the server reply. The average is read with getInt, so it is a whole
    * number that chooses how many header thumbs are shown.
    */
   int nTotalRating, nAverageRating;
   long nMemberSince;

   // Button
   ImageView btn_cancel;

   // UI element's Variable TextView
   TextView text_name, text_reviews;
   /**
    * These are the five header thumb images; updateRatingThumbs shows the first n of them for the
    * average rating.
    */
   ImageView image_1, image_2, image_3, image_4, image_5;
   /**
    * Gets a RatingAdapter only after a reply holding at least one rating has been parsed.
    */
   ListView ratings_list;
   /**
    * The navigation container that navigationBarInit hands to BottomNavigationBar.
    */
   View navigation;

   // List Of Rating
   ArrayList<Rating> ratingList = new ArrayList<Rating>();

   // Progress Dialog
   ProgressDialog progressDialog;

   /*
   * *************************************************************************************
   * Method      : onCreate
   * Description :Activity will call on creating time of this activity
   * param       : savedInstanceState
   *                1. Bundle type object
   * return      : void
   * **************************************************************************************
   */
   @Override
   protected void onCreate(Bundle savedInstanceState) {

      // The theme is set before super.onCreate and setContentView so that it applies when the
      // layout is inflated; other builds keep the theme the activity already has.
      if (CommonMethods.isBuildBelowLollipop()) {
         setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
      }
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_view_rating);
      Logger.writeErrorLog(this, getClass().getSimpleName() + ": class started");
      // Extras must be present, because both strings are read from the bundle straight away. They
      // are sent unchanged as the request's id and sourceitemtype.
      Bundle bundle = getIntent().getExtras();
      csID = bundle.getString("csID");
      csType = bundle.getString("csType");
      // init must run first because it sets myContext, which navigationBarInit, the dialogs and
      // the request thread all use.
      init();
      navigationBarInit();
      getRatingList();
   }
   /*
   * *************************************************************************************
   * Method      : OnBackPressed
   * Description :automatically call when Android back button click and this will go back
   *                to previous activity
   * return      : void
   * **************************************************************************************
   */
   @Override
   public void onBackPressed() {
      // The exit confirmation is shown only when no other activity lies below this one in the
      // task; otherwise back pops the screen as usual.
      if (myContext.isTaskRoot()) {
         Log.e(AppConstants.TAG, "This is root activity");
         exitMessage();
      } else
         super.onBackPressed();
   }
   /*
   * *************************************************************************************
   * Method      : exitMessage
   * Description :Give you exit message whether you want to exit or not
   * return      : void
   * **************************************************************************************
   */
   public void exitMessage() {
      // Any exception while building or showing the dialog is printed and swallowed, so back then
      // does nothing.
      try {
         // Wraps the activity in the light device-default dialog theme, so the dialog gets that
         // look whatever the activity's own theme is.
         ContextThemeWrapper builderContext = new ContextThemeWrapper(myContext,
                 android.R.style.Theme_DeviceDefault_Light_Dialog);
         AlertDialog.Builder alert = new AlertDialog.Builder(builderContext);
         alert.setMessage(getResources().getString(R.string.id_confirm_exit_message));
         alert.setTitle(getResources().getString(R.string.id_confirm_exit));
         alert.setPositiveButton(getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
               // Yes ends this activity; since it is the task root, nothing of the app remains
               // below it.
               finish();
               dialog.cancel();
            }
         });
         alert.setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
               dialog.cancel();
            }
         });
         alert.show();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /*
  * *************************************************************************************
  * Method      : init
  * Description : this function is used to init all variable,TextView and get Intent
  *               parameter here and called in onCreate method of this activity
  * return      : void
  * **************************************************************************************
  */
   public void init() {
      // myContext must be set before anything else uses it: the click listener registration below,
      // the navigation bar, the dialogs and the request thread.
      myContext = ViewRatingActivity.this;

      // Find Button
      btn_cancel = (ImageView) findViewById(R.id.btnCancel);
      image_1 = (ImageView) findViewById(R.id.image_1);
      image_2 = (ImageView) findViewById(R.id.image_2);
      image_3 = (ImageView) findViewById(R.id.image_3);
      image_4 = (ImageView) findViewById(R.id.image_4);
      image_5 = (ImageView) findViewById(R.id.image_5);
      text_name = (TextView) findViewById(R.id.text_name);
      text_reviews = (TextView) findViewById(R.id.text_reviews);
      ratings_list = (ListView) findViewById(R.id.ratings_list);

      // The activity itself is the listener, so taps on the cancel image arrive in onClick.
      btn_cancel.setOnClickListener(myContext);
   }
  /* ***************************************************************************************
 * Method      : navigationBarInit
 * Description : call function which is used to create navigation bar here
 * return      : void
 * ****************************************************************************************
 */
   public void navigationBarInit() {
      navigation = findViewById(R.id.navigation);
      // The navigation bar object is fetched through the application, bound to this screen's
      // navigation view, and has its required-save flag turned off here.
      BottomNavigationBar bottom_bar = BottomNavigationBar.get(getApplication());
      bottom_bar.navigationBarInit(myContext, navigation);
      bottom_bar.setRequiredSave(false);
   }
   /*
   * ***************************************************************************************
   * Method      : onClick
   * Description : click event for all button , images or any view
   * View        :   all views
   *                  view for which we want to apply click event
   * return      : void
   * *****************************************************************************************
   */
   @Override
   public void onClick(View view) {
      // Only the cancel image is registered, so btnCancel is the only id handled; it closes the
      // screen without any confirmation.
      switch (view.getId()) {
         case R.id.btnCancel:
            finish();
            break;
      }
   }

  /*
   * ***************************************************************************************
   * Method      : getRatingList
   * Description : call viewrating api Service for get rating list
   * return      : void
   * *****************************************************************************************
   */
   public void getRatingList() {

      // Progress Dialog
      progressDialog = ProgressDialog.show(this, "",
              getResources().getString(R.string.id_loading), true);
      // The user cannot dismiss the dialog, so it stays until messagesResultHandler dismisses it
      // on either outcome.
      progressDialog.setCancelable(false);
      progressDialog.setCanceledOnTouchOutside(false);

      // Create thread to fetch data from server
      Thread thread = new Thread(new Runnable() {
         @Override
         public void run() {

            // Create object of web service request class
            HttpAppRequest httpJsonRequest = new HttpAppRequest(myContext);

            // Builds the request body {"data":{"id":csID,"sourceitemtype":csType},"lang":code}.
            // For example, id "42" and type "product" give data.id "42" and data.sourceitemtype
            // "product".
            try {
               JSONObject data = new JSONObject();
               JSONObject params = new JSONObject();
               JSONObject viewrating = new JSONObject();
               params.put("id", csID);
               params.put("sourceitemtype", csType);
               data.put("data", params);
               data.put("lang", CommonMethods.getLangCode());
               Log.e(AppConstants.TAG, "View Rating Paraam  = " + data);
               // The body is sent with putJSONData to the current release mode's base URL followed
               // by /viewrating. The final true is passed through to HttpAppRequest unchanged.
               AppResponse response = httpJsonRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/viewrating", (data.toString()), true);

               // Only status 200 is parsed; any other status is reported with the generic
               // network-failure text.
               if (response.getStatusCode() == 200) {
                  BufferedReader reader = new BufferedReader(new InputStreamReader(response.getContent()));

                  // Reads the body line by line, adding the platform line separator back after
                  // each line. The reader is closed in finally even when a read fails.
                  StringBuffer sb = new StringBuffer("");
                  String line = "";
                  String NL = System.getProperty("line.separator");
                  try {
                     while ((line = reader.readLine()) != null) {
                        sb.append(line + NL);
                     }
                  } finally {
                     reader.close();
                  }
                  String result = sb.toString();

                  Log.e(AppConstants.TAG, result);

                  // A body that is not a JSON object throws here and falls into the catch, so the
                  // user sees the same network-failure text as for a bad status.
                  JSONObject jsonObject = new JSONObject(result);

                  //Send Fetch Result to Handler
                  messagesResultHandler.obtainMessage(1, jsonObject).sendToTarget();
               } else {

                  //Network error Message
                  String errorMsg = getResources().getString(R.string.id_network_response_failure);
                  messagesResultHandler.obtainMessage(0, errorMsg).sendToTarget();
               }
            } catch (Exception exc) {
               // Any exception from building, sending, reading or parsing ends in a what 0
               // message, so the handler still receives a message and dismisses the dialog.
               exc.printStackTrace();

               //Network error Message
               String errorMsg = getResources().getString(R.string.id_network_response_failure);
               messagesResultHandler.obtainMessage(0, errorMsg).sendToTarget();
            }
         }
      });
      thread.start();
   }

   /*
   * *************************************************************************************
   * Method       : messagesResultHandler
   * Description  : This handler is used for Receiving messages from other threads and
   *                this handler is associated with main thread and as soon as
   *                it receives data from other background threads then it
   *                update corresponding data on UI
   * Param       : message
   *                1. Message object
   * return      : void
   * **************************************************************************************
   */
   Handler messagesResultHandler = new Handler() {
      public void handleMessage(Message message) {

         // The list is cleared at the start of every message, so a reply never adds to ratings
         // from an earlier reply.
         ratingList.clear();

         //Dismiss Progress Dialog
         if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
         }
         // Fetch data result
         if (message.what == 1) {
            try {
               // parsing the json
               JSONObject jsonObject = (JSONObject) message.obj;

               // A reply holding viewrating is treated as success. One holding code instead
               // carries a server error text in its Error field. A reply with neither key changes
               // nothing except clearing the list.
               if (jsonObject.has("viewrating")) {
                  JSONObject Viewrating = jsonObject.getJSONObject("viewrating");
                  // getJSONObject, getJSONArray, getInt, getString and getLong throw JSONException
                  // when a key is missing or has the wrong type. That jumps to the catch, which
                  // shows the exception text.
                  JSONObject SourceDetails = Viewrating.getJSONObject("sourcedetails");
                  JSONArray Ratings = Viewrating.getJSONArray("ratings");
                  nTotalRating = Viewrating.getInt("total_ratings");
                  nAverageRating = Viewrating.getInt("average_rating");
                  csSourceName = SourceDetails.getString("SourceItemName");
                  nMemberSince = SourceDetails.getLong("MemberSince");
                  // Each rating entry goes to the list; a missing field ends parsing with a JSONException
                  for (int nRatingCount = 0; nRatingCount < Ratings.length(); nRatingCount++) {
                     JSONObject ratingJsonObject = Ratings.getJSONObject(nRatingCount);
                     // Each Rating gets the rater id and name, the thumbs count as a string, the
                     // comment and the completion date as a long. The two empty strings and false
                     // are fixed values on this screen.
                     ratingList.add(new Rating(ratingJsonObject.getString("RatersUserId"), "",
                             ratingJsonObject.getString("RatersUserName"), "",
                             ratingJsonObject.getString("RatingThumbsUp"),
                             ratingJsonObject.getString("RatingComment"),
                             ratingJsonObject.getLong("RatingCompletedDate"), false));
                  }
                  text_name.setText(csSourceName);
                  // For example, a total of 7 gives "7 " followed by the review-count label.
                  String stringReview = nTotalRating + " " + getResources().getString(R.string.id_num_review);
                  text_reviews.setText(stringReview);
                  // The average is an int, so 4 shows four header thumbs. Values outside 0 to 5
                  // leave the header images as they were.
                  updateRatingThumbs(image_1, image_2, image_3, image_4, image_5, nAverageRating);
               } else if (jsonObject.has("code")) {
                  jsonObject.getString("code");
                  // The server's Error text is shown in a message box, and the ratings list stays
                  // empty.
                  String errorMsg = jsonObject.getString("Error");
                  CommonMethods.showMessageBox("", errorMsg, myContext);
               }

            } catch (JSONException ex) {
               // The parser's exception message is shown; ratings added before the failing entry
               // remain in ratingList.
               CommonMethods.showMessageBox("", ex.getMessage(), myContext);
            }
         } else if (message.what == 0) {
            //Network error Message
            String errorMsg = (String) message.obj;
            CommonMethods.showMessageBox("", errorMsg, myContext);
            // Returns early, which skips the adapter step below after a network failure.
            return;
         }
         // An adapter is attached only when at least one rating arrived; with none, the list view
         // keeps whatever adapter it already had.
         if (ratingList.size() > 0) {
            RatingAdapter ratingAdapter = new RatingAdapter(myContext, ratingList);
            ratings_list.setAdapter(ratingAdapter);
            // setNotifyOnChange makes the adapter refresh the list when it is changed through the
            // adapter's own methods; notifyDataSetChanged forces the first refresh.
            ratingAdapter.setNotifyOnChange(true);
            ratingAdapter.notifyDataSetChanged();
         }

      }
   };

   /*
      * *************************************************************************************
      * Class       : RatingAdapter
      * Description : Shows the entries of the rating list in the list view
      * **************************************************************************************
      */
   public class RatingAdapter extends ArrayAdapter<Rating> {

      /**
       * Stored on creation; getView inflates through getContext(), which is the same context.
       */
      Context messagesContext;

      /**
       * Backed by the activity's ratingList. Layout resource 0 is passed because getView inflates
       * its own row layout.
       */
      public RatingAdapter(Context context, ArrayList<Rating> ratingList) {
         super(context, 0, ratingList);
         messagesContext = context;
      }

      @Override
      public int getCount() {
         // Counts the outer ratingList, which is the same list given to super.
         return ratingList.size();
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {

         // Rows read straight from the outer ratingList, so their positions match getCount.
         final Rating rating = ratingList.get(position);
         // Inflates a new rating_row for every position without reusing convertView, so each row
         // starts with fresh views.
         View v = LayoutInflater.from(getContext()).inflate(R.layout.rating_row, parent, false);
         ImageView image_1 = (ImageView) v.findViewById(R.id.image_1);
         ImageView image_2 = (ImageView) v.findViewById(R.id.image_2);
         ImageView image_3 = (ImageView) v.findViewById(R.id.image_3);
         ImageView image_4 = (ImageView) v.findViewById(R.id.image_4);
         ImageView image_5 = (ImageView) v.findViewById(R.id.image_5);
         TextView text_date = (TextView) v.findViewById(R.id.text_date);
         TextView text_comments = (TextView) v.findViewById(R.id.text_comments);
         TextView text_name = (TextView) v.findViewById(R.id.text_name);

         text_name.setText(rating.csRatingUserName);
         // The completion date, a long, is turned into text by CommonMethods with its flag set to
         // true.
         text_date.setText(CommonMethods.getDateTimeInString(rating.nRateDateTime, true));
         text_comments.setText(rating.csRatingComments);
         // csRatingThumb is parsed as an int, so "3" shows three thumbs. Text that is not a number
         // throws NumberFormatException while the row is being built.
         updateRatingThumbs(image_1, image_2, image_3, image_4, image_5, Integer.parseInt(rating.csRatingThumb));
         return v;
      }
   }
   /*
    * *************************************************************************************
    * Method      : updateRatingThumbs
    * Description : Shows as many thumb images as the given rating
    * Param       : 1. ImageView 1
    *               2. ImageView 2
    *               3. ImageView 3
    *               4. ImageView 4
    *               5. ImageView 5
    *               6. number of thumbs (0 to 5)
    * return      : void
    * **************************************************************************************
    */
   public void updateRatingThumbs(ImageView ratingImage_1, ImageView ratingImage_2, ImageView ratingImage_3,
                                  ImageView ratingImage_4, ImageView ratingImage_5, int nThumbs) {
      // Shows the first nThumbs images and sets the rest to GONE, so hidden thumbs take no space;
      // for example, 2 shows images 1 and 2 only. A value below 0 or above 5 matches no branch,
      // and every image keeps its visibility.
      if (nThumbs == 0) {
         ratingImage_1.setVisibility(View.GONE);
         ratingImage_2.setVisibility(View.GONE);
         ratingImage_3.setVisibility(View.GONE);
         ratingImage_4.setVisibility(View.GONE);
         ratingImage_5.setVisibility(View.GONE);
      } else if (nThumbs == 1) {
         ratingImage_1.setVisibility(View.VISIBLE);
         ratingImage_2.setVisibility(View.GONE);
         ratingImage_3.setVisibility(View.GONE);
         ratingImage_4.setVisibility(View.GONE);
         ratingImage_5.setVisibility(View.GONE);
      } else if (nThumbs == 2) {
         ratingImage_1.setVisibility(View.VISIBLE);
         ratingImage_2.setVisibility(View.VISIBLE);
         ratingImage_3.setVisibility(View.GONE);
         ratingImage_4.setVisibility(View.GONE);
         ratingImage_5.setVisibility(View.GONE);
      } else if (nThumbs == 3) {
         ratingImage_1.setVisibility(View.VISIBLE);
         ratingImage_2.setVisibility(View.VISIBLE);
         ratingImage_3.setVisibility(View.VISIBLE);
         ratingImage_4.setVisibility(View.GONE);
         ratingImage_5.setVisibility(View.GONE);
      } else if (nThumbs == 4) {
         ratingImage_1.setVisibility(View.VISIBLE);
         ratingImage_2.setVisibility(View.VISIBLE);
         ratingImage_3.setVisibility(View.VISIBLE);
         ratingImage_4.setVisibility(View.VISIBLE);
         ratingImage_5.setVisibility(View.GONE);
      } else if (nThumbs == 5) {
         ratingImage_1.setVisibility(View.VISIBLE);
         ratingImage_2.setVisibility(View.VISIBLE);
         ratingImage_3.setVisibility(View.VISIBLE);
         ratingImage_4.setVisibility(View.VISIBLE);
         ratingImage_5.setVisibility(View.VISIBLE);
      }
   }
}
