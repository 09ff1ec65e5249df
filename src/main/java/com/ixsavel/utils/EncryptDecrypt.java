/*
 * Asks the server to encrypt or decrypt one id and delivers the result through
 * EncryptDecryptListener. getKey runs the PUT request on a new thread, then switches to the given
 * activity's UI thread to parse the reply. As a result, getKey's message boxes and listener
 * callbacks run on the UI thread. parseResult turns the JSON result into onGetKey or onFail, and
 * setListener must be called before getKey.
 */
package com.ixsavel.utils;

import android.app.Activity;
import android.content.Context;

import com.ixsavel.classes.AppResponse;
import com.ixsavel.workapp.WorkAppApplication;

import java.util.EventListener;

import org.json.JSONException;
import org.json.JSONObject;

public class EncryptDecrypt {
    Context myContext;
    EncryptDecryptListener encryptDecryptListener = null;

    public EncryptDecrypt(Context context){
        myContext = context;
    }

    /**
     * Sends csKey as the id, with a body shaped like
     * {"data":{"id":csKey,"action":"encrypt"},"lang":code}, using "decrypt" when isEncrypt is
     * false.
     */
    public void getKey(final String csKey, final boolean isEncrypt, final Activity activity){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAppRequest request = new HttpAppRequest(myContext);
                try {
                    JSONObject data = new JSONObject();
                    JSONObject postJsonObject = new JSONObject();

                    data.put("id", csKey);
                    if (isEncrypt)
                        data.put("action", "encrypt");
                    else
                        data.put("action", "decrypt");
                    String langCode = CommonMethods.getLangCode();

                    postJsonObject.put("data", data);
                    postJsonObject.put("lang", langCode);

                    final String csPostData = postJsonObject.toString();
                    String csAPIURL = WorkAppApplication.RELEASE_MODE.getBaseURL() + "/encryption";
                    // This call blocks until the reply arrives, which is why it runs on the worker
                    // thread.
                    final AppResponse response = request.putJSONData(csAPIURL, csPostData, true);


                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Any status other than 200 gives onFail with code "-1" and an empty
                            // reason, without reading the body.
                            if (response.getStatusCode() == 200) {
                                try {

                                    String contentData = response.getContentData();
                                    JSONObject jsonObject = new JSONObject(contentData);
                                    parseResult(jsonObject);

                                } catch (Exception e) {
                                    // A body that is not valid JSON ends up here: the error is
                                    // shown to the user and also reported as onFail with code
                                    // "-1".
                                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                                    encryptDecryptListener.onFail("-1",e.getMessage());
                                }

                            } else {
                                encryptDecryptListener.onFail("-1","");
                            }
                        }
                    });
                } catch (Exception e){
                    // Failures while building the request or during the call are reported the same
                    // way, switched to the UI thread because the message box and listener run
                    // there.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CommonMethods.showMessageBox("", e.getMessage(), myContext);
                            encryptDecryptListener.onFail("-1",e.getMessage());
                        }
                    });
                }
            }
        });

        thread.start();
    }

    /**
     * Expects {"result":{"status":...}}. A "success" status in any letter case passes the value to
     * onGetKey, and "failed" passes the code and reason to onFail. A missing result key or any
     * other status calls neither.
     */
    public void parseResult(JSONObject jsonObject){
        try {
            if (jsonObject.has("result")){
                JSONObject jsonObjectResult = jsonObject.getJSONObject("result");
                if (jsonObjectResult.getString("status").equalsIgnoreCase("success")){
                    String csValue = jsonObjectResult.getString("value");
                    encryptDecryptListener.onGetKey(csValue);
                } else if (jsonObjectResult.getString("status").equalsIgnoreCase("failed")){
                    String csCode = jsonObjectResult.getString("code");
                    String csReason = jsonObjectResult.getString("reason");
                    encryptDecryptListener.onFail(csCode,csReason);
                }
            }
        } catch (JSONException e) {

            // A JSON error here, such as a success result without "value", only shows the message;
            // the listener gets no callback.
            CommonMethods.showMessageBox("", e.getMessage(), myContext);
        }
    }

    public interface EncryptDecryptListener extends EventListener {
        void onGetKey(String key);
        void onFail(String responseCode, String reason);
    }

    public void setListener(EncryptDecryptListener encryptDecryptListener) {
        this.encryptDecryptListener = encryptDecryptListener;
    }
}
