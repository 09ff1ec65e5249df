package com.ixsavel.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixsavel.classes.AppResponse;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.EventListener;

import org.json.JSONObject;

/**
 * Asks the server for the signed-in user's profile data: CountryId (optional), UserPhoneNo,
 * UserStreetAddress, UserAddress, Userlatitude and Userlongitude. The add and view screens use it
 * for the default phone number, the listing location and distances. The request runs on its own
 * thread and the reply is posted to a handler on the creating thread. The caller owns the loading
 * dialog: onFail(true) tells it to dismiss the dialog.
 */
public class MyInfo {

    Context myContext;
    MyInfoListener myInfoListener = null;

    Handler getMyInfoHandler = new Handler() {
        // A what of 1 carries the reply JSON, 0 a failure text and -1 a non-200 status.
        @Override
        public void handleMessage(Message msg) {
            // AddActivity asks without a listener, only to start the request.
            if (myInfoListener == null)
                return;

            if (msg.what == 1) {
                JSONObject jsonResponse = (JSONObject) msg.obj;
                // An error reply is a result object with code and reason instead of the data.
                if (jsonResponse.has("result")) {
                    JSONObject jsonResult = jsonResponse.optJSONObject("result");
                    if (jsonResult.has("reason"))
                        CommonMethods.showMessageBox("", jsonResult.optString("reason"), myContext);
                    myInfoListener.onFail(true);
                } else {
                    myInfoListener.onGetMyData(jsonResponse);
                }
            } else {
                if (msg.what == 0)
                    CommonMethods.showMessageBox("", (String) msg.obj, myContext);
                myInfoListener.onFail(true);
            }
        }
    };

    public MyInfo(Context context) {
        myContext = context;
    }

    public void setListener(MyInfoListener listener) {
        myInfoListener = listener;
    }

    /**
     * PUTs only the language to /myinfo. The reply is a flat object with the keys listed above.
     */
    public void getMyInfo() {
        new Thread(new Runnable() {
            public void run() {
                HttpAppRequest myHttpConnection = new HttpAppRequest(myContext);
                try {
                    JSONObject jMyInfoParam = new JSONObject();
                    jMyInfoParam.put("lang", CommonMethods.getLangCode());

                    String strMyInfoURL = WorkAppApplication.RELEASE_MODE.getBaseURL() + "/myinfo";

                    AppResponse response = myHttpConnection.putJSONData(strMyInfoURL, jMyInfoParam.toString(), true);
                    if (response.getStatusCode() == 200) {
                        BufferedReader rd = new BufferedReader(new InputStreamReader(response.getContent()));

                        StringBuffer result = new StringBuffer("");
                        String line = "";
                        try {
                            while ((line = rd.readLine()) != null) {
                                result.append(line);
                            }
                        } finally {
                            rd.close();
                        }
                        Log.e(AppConstants.TAG, "My Info = " + result);

                        getMyInfoHandler.obtainMessage(1, new JSONObject(result.toString())).sendToTarget();
                    } else {
                        getMyInfoHandler.sendEmptyMessage(-1);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();

                    String strMessage = myContext.getResources().getString(R.string.id_network_response_failure);
                    getMyInfoHandler.obtainMessage(0, strMessage).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * onFail(true) asks the screen to dismiss its loading dialog.
     */
    public interface MyInfoListener extends EventListener {

        public void onGetMyData(JSONObject jsonObject);

        public void onFail(boolean isDismiss);
    }
}
