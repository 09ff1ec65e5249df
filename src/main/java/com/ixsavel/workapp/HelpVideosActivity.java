/*
 * Fetches the list of help videos from the server and shows each one as a row with title, duration
 * and thumbnail, opening a tapped video in a viewer that prefers a YouTube app. onCreate sets up
 * the views and the bottom navigation bar, then starts GetHelpVideos only when the network is
 * available. GetHelpVideos shows a blocking progress dialog and runs the request on a background
 * thread. That thread never touches views; it posts to getVideoListHandler with what 1 for parsed
 * JSON, 0 for an error text, or -1 for a non-200 status. The handler closes the dialog, refills
 * HelpVideoList and sets a new adapter; a back press on the task root asks for confirmation before
 * finishing.
 */
package com.ixsavel.workapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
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
import android.widget.ListView;
import android.widget.TextView;

import com.ixsavel.classes.AppResponse;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HelpVideo;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.utils.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelpVideosActivity extends Activity implements View.OnClickListener {

    HelpVideosActivity myContext;
    ListView list_help_videos;
    VideoListAdapter videoListAdapter;
    /**
     * Only the handler writes this list, on the main thread, and it is cleared before each
     * response is read in.
     */
    ArrayList<HelpVideo> HelpVideoList = new ArrayList<HelpVideo>();
    ImageView btn_cancel;
    ProgressDialog progressDialog;
    View navigation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (CommonMethods.isBuildBelowLollipop()) {
            this.setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_videos);

        Logger.writeErrorLog(this, getClass().getSimpleName() + ": class started");
        init();
        navigationBarInit();
        if (!CommonMethods.isNetworkAvailable(myContext)) {
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_network_error), myContext);
        } else {
            // The stored contact's user name and password are passed through to the request
            // method.
            GetHelpVideos(AppConstants.appContact.csUserName, AppConstants.appContact.csPassword);
        }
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

    /**
     * Exit activity, show message if activity is a root activity.
     */
    @Override
    public void onBackPressed() {
        // isTaskRoot is true when no other activity of the task lies beneath this one, so a plain
        // back press would leave the app; a confirmation is asked for instead.
        if (myContext.isTaskRoot()) {
            Log.e(AppConstants.TAG, "This is root activity");
            exitMessage();
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Show message that user is going to exit from application.
     */
    public void exitMessage() {

        try {
            // Any failure while building or showing the dialog is only printed, and the activity
            // then stays open.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            alertDialogBuilder.setMessage(getResources().getString(R.string.id_confirm_exit_message));
            alertDialogBuilder.setTitle(getResources().getString(R.string.id_confirm_exit));

            alertDialogBuilder.setPositiveButton(getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    finish();
                    arg0.cancel();
                }
            });

            alertDialogBuilder.setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alertDialogBuilder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * initialize the views from the layout.
     */
    public void init() {
        myContext = HelpVideosActivity.this;
        list_help_videos = ((ListView) findViewById(R.id.list_help_videos));
        btn_cancel = ((ImageView) findViewById(R.id.btnCancel));

        btn_cancel.setOnClickListener(this);
    }

    /**
     * Set, show or hide the the buttons of the navigation bar.
     */
    public void navigationBarInit() {
        navigation = findViewById(R.id.navigation);
        // The navigation bar object is obtained through the application, and this screen sets it
        // up with its event name, the menu button selected and saving turned off.
        BottomNavigationBar btnBar = BottomNavigationBar.get(getApplication());
        btnBar.navigationBarInit(myContext, navigation);
        btnBar.setEventName("HELP_VIDEOS");
        btnBar.selectButton(BottomNavigationBar.BottomBarOptions.eMenu);
        btnBar.setRequiredSave(false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnCancel) {
            CommonMethods.addActionPerformedEventSectionOnFlurry("HELP_VIDEOS", "Header_Tab_Bar", "Close");
            finish();
        }
    }

    /**
     * GetHelpVideos method call the API and get the list of videos.
     */
    public void GetHelpVideos(String csUsername, String csPassword)
    {
        // The dialog cannot be dismissed by the user, so the screen stays blocked until the
        // handler runs, which happens for every outcome of the thread.
        progressDialog = ProgressDialog.show(this, "",
                getResources().getString(R.string.id_loading_help_videos), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAppRequest objAppRequest = new HttpAppRequest(myContext);
                try {

                    JSONObject jOSentParameters = new JSONObject();
                    JSONObject jOobjContact = new JSONObject();

                    jOSentParameters.put("lang", CommonMethods.getLangCode());

                    AppResponse objResponse = objAppRequest.getJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/hlp", true);

                    // Only a 200 status is read; any other status sends -1, which the handler
                    // turns into an empty list with no message.
                    if (objResponse.getStatusCode() == 200) {
                        BufferedReader streamReader = new BufferedReader(new InputStreamReader(objResponse.getContent()));
                        StringBuffer responseStrBuilder = new StringBuffer("");

                        String inputStr;
                        String newLine = System.getProperty("line.separator");
                        try {
                            // readLine strips line endings, so the system separator is added back;
                            // the reader is closed in the finally block even if reading fails.
                            while ((inputStr = streamReader.readLine()) != null) {
                                responseStrBuilder.append(inputStr + newLine);
                            }
                        } finally {
                            streamReader.close();
                        }

                        String global;
                        global = responseStrBuilder.toString();
                        Log.e(AppConstants.TAG, global);
                        JSONObject jOResponseObject = new JSONObject(global);
                        // The parsed object goes to the main thread as the message payload, and
                        // the return skips the -1 message below.
                        getVideoListHandler.obtainMessage(1, jOResponseObject).sendToTarget();
                        return;
                    }
                    getVideoListHandler.sendEmptyMessage(-1);
                } catch (Exception e) {
                    e.printStackTrace();
                    String errorMsg = myContext.getResources().getString(R.string.id_network_response_failure);
                    getVideoListHandler.obtainMessage(0, errorMsg).sendToTarget();
                }
            }
        }).start();

    }

    /**
     * Handler to get list of videos and show the UI after getting the list.
     */
    Handler getVideoListHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Dismissing first guarantees the dialog closes on every branch, including the -1 case
            // that falls through to an empty list.
            progressDialog.dismiss();
            HelpVideoList.clear();
            if (msg.what == 1) {
                try {
                    String reason = "";
                    JSONObject jOTemp;
                    JSONObject jobjectResponse = (JSONObject) msg.obj;

                    // A "videos" key takes precedence over "result". Each video must have
                    // description, url, videoid and duration; a missing key throws, keeps the
                    // videos parsed so far, and shows the exception text.
                    if (jobjectResponse.has("videos")){
                        JSONArray jOVideos = jobjectResponse.getJSONArray("videos");

                        for (int mVideoIndex =0;mVideoIndex<jOVideos.length();mVideoIndex++)
                        {
                            JSONObject jOVideo = jOVideos.getJSONObject(mVideoIndex);
                            String videodescription = jOVideo.getString("description");
                            String videoURL = jOVideo.getString("url");
                            String videoid = jOVideo.getString("videoid");
                            String videoduration = jOVideo.getString("duration");

                            HelpVideo objHelpVideo = new HelpVideo(videodescription,videoURL,videoid,videoduration);
                            HelpVideoList.add(objHelpVideo);
                        }

                    } else if (jobjectResponse.has("result")) {
                        jOTemp = jobjectResponse.getJSONObject("result");
                        // An error message appears only when the status is not "success" and a
                        // "code" is present; "reason" must then exist too, or the JSON exception
                        // path shows its text instead.
                        if (!jOTemp.getString("status").equalsIgnoreCase("success")) {
                            if (jOTemp.has("code")) {
                                String errCode = jOTemp.getString("code");
                                reason = jOTemp.getString("reason");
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

            // A new adapter is set after every response, errors included, so a failed load leaves
            // an empty or partial list rather than the previous one.
            videoListAdapter = new VideoListAdapter(myContext,HelpVideoList);
            list_help_videos.setAdapter(videoListAdapter);
        }
    };

    /**
     * Asks the package manager which activities can view the URL and pins the intent to the first
     * whose class name contains "youtube", a case-sensitive test; if none matches, the implicit
     * intent is returned unchanged for the system to resolve.
     */
    public static Intent getYouTubeIntent(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent,0);

        for(int i =0; i<resolveInfos.size();i++){
            ResolveInfo resolveInfo = resolveInfos.get(i);
            if(resolveInfo.activityInfo.name.contains("youtube")){
                intent.setClassName(resolveInfo.activityInfo.packageName,resolveInfo.activityInfo.name);
                break;
            }
        }
        return intent;
    }
    /**
     * VideoListAdapter is a custom ArrayAdapter, which shows the help videos with their title, duration and thumbnail.
     */
    public class VideoListAdapter extends ArrayAdapter<HelpVideo> {
        Context timeLineContext;

        public VideoListAdapter(Context context, ArrayList<HelpVideo> videolist) {
            super(context, 0, videolist);
            timeLineContext = context;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Get the data item for this position
            final HelpVideo helpvideo = getItem(position);

            // A fresh row is inflated for every position, and each one gets its own click listener
            // bound to that row's video.
            View v = LayoutInflater.from(getContext()).inflate(R.layout.help_video_row, parent, false);
            TextView videoTitle = (TextView) v.findViewById(R.id.title_video);
            TextView videoTime = (TextView) v.findViewById(R.id.time_video);
            ImageView videoThumbImage = (ImageView) v.findViewById(R.id.image_video);
            ImageView videoPlayButton = (ImageView) v.findViewById(R.id.play_video);

            videoTitle.setText(helpvideo.getVideoTitle());
            videoTime.setText(helpvideo.getVideoDuration());
            final String csVideoURL = helpvideo.getVideoURL();
            // The thumbnail address is built from the video ID on YouTube's image host instead of
            // being taken from the server response.
            final String csVideoThumbURL = "https://img.youtube.com/vi/" + helpvideo.getVideoID() + "/1.jpg";
            CommonMethods.ShowImage(myContext,videoThumbImage,csVideoThumbURL);

            videoPlayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The analytics event is recorded before the viewer is started, so it counts
                    // taps even when launching fails.
                    CommonMethods.addActionPerformedEventOnFlurry("HELP_VIDEOS", "Video_");
                    Intent intent = getYouTubeIntent(myContext,csVideoURL);
                    startActivity(intent);
                }
            });
            return v;
        }
    }



}
