/*
 * Sends the chosen profile picture URL and description to the server while a progress bar fills,
 * then on success stores them locally and starts MessageService. startProgress starts a ten-second
 * timer that drives the bar and launches the request on a worker thread. The reply reaches
 * saveAccountHandler, which stops the timer, fills the bar and either calls updateUserInfo or
 * reports failure through continueButtonPressed(false, …). setInitValues, setListener and view
 * creation must all happen before startProgress, since the request, timer and handler use
 * csProfilePictureURL, csDescription, progress, countDowntimer and mListener.
 */
package com.ixsavel.workapp_v2.signup;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.ixsavel.classes.AppResponse;
import com.ixsavel.classes.MediaInfo;
import com.ixsavel.services.MessageService;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.utils.MyPreferences;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class FinaliseAccountFragment extends Fragment {


    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    private View parentView;
    ProgressBar progress;
    CountDownTimer countDowntimer=null;
    private Context myContext;

    /**
     * Sent as "image" and "description" in the request, and saved to preferences and the shared
     * contact only after a successful reply.
     */
    String csProfilePictureURL,csDescription;

    public FinaliseAccountFragment() {
    }


    public void setInitValues(String _csProfilePicturURL,String _csDescription){

        csProfilePictureURL=_csProfilePicturURL;
        csDescription=_csDescription;
    }

    public static FinaliseAccountFragment newInstance(String param1, String param2) {
        FinaliseAccountFragment fragment = new FinaliseAccountFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        parentView=inflater.inflate(R.layout.fragment_finalise_account, container, false);
        init();
        return parentView;
    }


    public void init()
    {
        // Here myContext is the activity itself; it is used for the network helper, message boxes
        // and starting the service.
        myContext=getActivity();
        progress =parentView.findViewById(R.id.progress);

        // Returning false declines every drag event on the bar.
        progress.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                return false;
            }
        });
    }



    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }


    /**
     * The timer is started before the request, so the bar moves during the network call and
     * countDowntimer already exists when the handler cancels it.
     */
    public void startProgress(){

        startTimer();
        finaliseAccount();
    }


    public void startTimer(){
        // Ticks every 100 ms for 10 seconds and maps elapsed time to 0–100. For example, with
        // 6,500 ms left the tick sets (10000-6500)/100 = 35. onFinish sets 100 if the reply is
        // slower than the timer.
        countDowntimer = new CountDownTimer(10000, 100){

            @Override
            public void onTick(long millisUntilFinished) {
                int progressValue=(int) (10000-millisUntilFinished)/100;
                progress.setProgress(progressValue);
            }

            @Override
            public void onFinish() {
                progress.setProgress(100);
            }
        };
        countDowntimer.start();

    }


    public void setListener(OnFragmentInteractionListener listener){
        mListener=listener;

    }


    public void finaliseAccount(){

        Thread AnotherThread = new Thread(new Runnable() {
            public void run() { // run() method - as Thread Entry Point

                HttpAppRequest httpRequest= new HttpAppRequest(myContext);

                try {


                    // Builds the body {"data":{"image":…,"description":…},"lang":…}.
                    JSONObject jsonObjectForData = new JSONObject();
                    JSONObject jsonData = new JSONObject();
                    jsonObjectForData.put("image",csProfilePictureURL);
                    jsonObjectForData.put("description",csDescription);


                    jsonData.put("data",jsonObjectForData);
                    jsonData.put("lang", CommonMethods.getLangCode());
                    Log.e(AppConstants.TAG, jsonData.toString());

                    String request = WorkAppApplication.RELEASE_MODE.getBaseURL()+"/updateuserimage";
                    AppResponse resp = httpRequest.putJSONData(request,jsonData.toString(),true);


                    if (resp.getStatusCode()==200) {

                        // Reads the response stream line by line, adding the platform line
                        // separator after each line, and parses the whole text as one JSON object.
                        BufferedReader bufferReader = new BufferedReader(new InputStreamReader(resp.getContent()));
                        StringBuffer stringBuffer = new StringBuffer("");
                        String line = "";

                        String lineSeparator = System.getProperty("line.separator");

                        try {
                            while ((line = bufferReader.readLine()) !=null) {

                                stringBuffer.append(line +lineSeparator);
                            }
                        } finally {
                            bufferReader.close();
                        }
                        String csUpdateResult=stringBuffer.toString();



                        Log.e(AppConstants.TAG,csUpdateResult);

                        JSONObject jsonResult=new JSONObject(csUpdateResult);
                        saveAccountHandler.obtainMessage(1,jsonResult).sendToTarget();


                    } else {

                        // A status other than 200 posts what -1, which the handler reports with an
                        // empty error text.
                        saveAccountHandler.sendEmptyMessage(-1);
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                    String csError = myContext.getResources().getString(R.string.id_network_response_failure);
                    saveAccountHandler.obtainMessage(0, csError).sendToTarget();
                }

            }
        });
        AnotherThread.start();

    }




    /**
     * Runs on the thread that created the fragment. what 1 carries the parsed reply, 0 an error
     * string, and -1 a bad HTTP status.
     */
    Handler saveAccountHandler = new Handler(){
        public void handleMessage(Message msg){

            // Every reply stops the timer and fills the bar, so the bar always ends at 100
            // whatever the outcome.
            countDowntimer.cancel();
            progress.setProgress(100);

            if (msg.what==1){

                try {

                    // Keeps the full bar on screen for one second before the result is acted on.
                    Thread.sleep(1000);
                    JSONObject resultJSON = (JSONObject)msg.obj;
                    JSONObject contentInfo = resultJSON.getJSONObject("result");

                    if (contentInfo.getString("status").equalsIgnoreCase("success")){


                        progress.setProgress(100);
                        updateUserInfo();


                    }else if (contentInfo.has("code")){

                        String code = contentInfo.getString("code");
                        String reason = contentInfo.getString("reason");

                        CommonMethods.showMessageBox("",reason,myContext);


                    }


                } catch (JSONException e) {

                    mListener.continueButtonPressed(false,e.getMessage());
                }
                catch (Exception e) {

                    mListener.continueButtonPressed(false,e.getMessage());

                }


            } else if (msg.what==0){

                String err = (String)msg.obj;
                mListener.continueButtonPressed(false,err);

            }else if (msg.what==-1){

                mListener.continueButtonPressed(false,"");

            }
        }
    };

    /**
     * Saves both values to preferences and to the app-wide contact in AppConstants, starts
     * MessageService, and only then tells the host the account is finished.
     */
    public void updateUserInfo(){

        MyPreferences myPreferences = new MyPreferences(myContext);

        myPreferences.updateProfilePictureURL(csProfilePictureURL);
        myPreferences.updateUserDescription(csDescription);

        AppConstants.appContact.mediaInfo=new MediaInfo(csProfilePictureURL);
        AppConstants.appContact.csDescription=csDescription;

        Intent i = new Intent(myContext, MessageService.class);
        myContext.startService(i);

        mListener.continueButtonPressed(true,"");

    }

    /**
     * continueButtonPressed gets true with an empty error on success, or false with a message,
     * which is empty when the HTTP status was bad.
     */
    public interface OnFragmentInteractionListener {

        void onFragmentInteraction(Uri uri);
        void continueButtonPressed(boolean isFinisehd,String csError);
        void hideSoftKeyBoard();
    }

}
