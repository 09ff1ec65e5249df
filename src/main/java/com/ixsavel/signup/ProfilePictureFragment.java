/*
 * Runs the profile-picture step of sign-up: skip, take-photo and choose-photo taps are forwarded
 * to the host listener, which does the camera, gallery and cropping work. The host then calls
 * uploadProfileImage with the chosen image Uri, and UploadFile reports back through
 * onImageUploadDone. The returned large-image URL is then sent in a PUT to the updateuserimage
 * endpoint on a background thread. The result comes back through uploadImageHandler, which
 * dismisses the progress dialog and either moves to the home screen or shows an error. When
 * setInitValues supplied a downloaded image path, the first time the page becomes visible opens
 * the cropper.
 */
package com.ixsavel.signup;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixsavel.classes.AppResponse;
import com.ixsavel.shapeimageview.RoundedImageView;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.utils.UploadFile;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfilePictureFragment extends Fragment implements View.OnClickListener, UploadFile.UploadFileListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    TextView text_skip;
    ImageView reg_profile_image;
    LinearLayout btn_take_photo,btn_chose_photo;



    private OnFragmentInteractionListener mListener;
    private String mParam1;
    private String mParam2;
    private View parentView;
    /**
     * myContext is the application context, used for the path lookup, the HTTP request and message
     * boxes. parentContext is the fragment's own context and is what UploadFile and the progress
     * dialog receive.
     */
    private Context myContext,parentContext;

    UploadFile uploadFile = null;
    ProgressDialog progressDialog ;
    /**
     * Path of an already-downloaded picture; a non-empty value makes the page open the cropper
     * when it becomes visible.
     */
    String csDownloadedImagePath = "";

    public void setInitValues(String csDownloadedImagePath){
        this.csDownloadedImagePath = csDownloadedImagePath;
    }
    /**
     * Guards openBitmapCropper so that repeated visibility changes on the same fragment instance
     * launch it at most once.
     */
    boolean isAlreadyLaunchCropper = false;

    public ProfilePictureFragment() {
        // Required empty public constructor
    }
    public static ProfilePictureFragment newInstance(String param1, String param2) {
        ProfilePictureFragment fragment = new ProfilePictureFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        parentView = inflater.inflate(R.layout.fragment_profile_picture, container, false);
        init();
        return parentView;
    }
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            if (mListener != null) {
                mListener.hideSoftKeyBoard();
                // Both conditions gate the launch: the path must be non-empty and the cropper not
                // yet opened. The flag is set after the call, so a second visibility event does
                // nothing.
                if(csDownloadedImagePath.length()>0){
                    if(!isAlreadyLaunchCropper){
                        mListener.openBitmapCropper();
                        isAlreadyLaunchCropper = true;
                    }
                }

            }
        }
    }

    public void setListener(OnFragmentInteractionListener mListener) {
        this.mListener = mListener;
    }

    public void init(){

        parentContext = getContext();
        myContext = getActivity().getApplicationContext();
        text_skip = (TextView)parentView.findViewById(R.id.text_skip);
        reg_profile_image = (RoundedImageView)parentView.findViewById(R.id.reg_profile_image);
        btn_take_photo = (LinearLayout)parentView.findViewById(R.id.btn_take_photo);
        btn_chose_photo = (LinearLayout)parentView.findViewById(R.id.btn_chose_photo);

        text_skip.setOnClickListener(this);
        btn_take_photo.setOnClickListener(this);
        btn_chose_photo.setOnClickListener(this);




        // Created here with this fragment as its listener, so uploadProfileImage must not be
        // called before onCreateView has run init.
        uploadFile = new UploadFile(parentContext);
        uploadFile.setListener(this);



    }

    /**
     * Converts the content Uri to a filesystem path and starts the upload. Completion arrives
     * later in onImageUploadDone rather than as a return value.
     */
    public void uploadProfileImage(Uri selectedImageUri){
        String selectedPath = CommonMethods.getRealPathFromURI(selectedImageUri,myContext);
        uploadFile.uploadImageOrFile(new File(selectedPath),"user","image/jpg","",true);
    }


    @Override
    public void onClick(View view) {

        int id = view.getId();
        // The keyboard is hidden before any of the three actions runs.
        mListener.hideSoftKeyBoard();
        switch (id) {
            case R.id.text_skip:
                mListener.moveToMyHome();
                break;
            case R.id.btn_take_photo:
                mListener.openCamera();
                break;
            case R.id.btn_chose_photo:
                mListener.openGallery();
                break;


        }
    }


    @Override
    public void onFileUploadDone(JSONObject response) {

    }

    @Override
    public void onFileUploadFailed() {

    }

    @Override
    public void onImageUploadDone(JSONObject response) {

        try {
            // All three URL keys must be present, or getString throws and the JSON error text is
            // shown. The medium URL's validity decides whether the large URL is sent on.
            String csLargeImageUrl = response.getString("largeImageURL");
            String csMediumImageUrl = response.getString("mediumImageURL");
            String csSmallImageUrl = response.getString("smallImageURL");
            Log.e(AppConstants.TAG,"fileURL == "+ csLargeImageUrl);
            if(URLUtil.isValidUrl(csMediumImageUrl)){
                uploadImage(csLargeImageUrl);
            }

        }catch (JSONException e){
            CommonMethods.showMessageBox("",e.getMessage(),myContext);

        }


    }

    public void uploadImage(final String csLargeImageURL){
        // Shown on the calling thread before the worker starts, and the user cannot cancel it;
        // only uploadImageHandler closes it, for every message code.
        progressDialog = ProgressDialog.show(parentContext, "", getResources().getString(R.string.id_uploading_image), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        new Thread(new Runnable() {
            public void run() {
                HttpAppRequest appRequest = new HttpAppRequest(myContext);

                try {
                    JSONObject jsonObject = new JSONObject();
                    JSONObject dataObject = new JSONObject();
                    JSONObject userImageObject = new JSONObject();
                    // The body sent is data.image set to the large image URL, plus a top-level
                    // lang code.
                    dataObject.put("image",csLargeImageURL);

                    jsonObject.put("data",dataObject);
                    jsonObject.put("lang",  CommonMethods.getLangCode());
                    Log.e(AppConstants.TAG, jsonObject.toString());

                    AppResponse appResponse = appRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/updateuserimage",jsonObject.toString(),true);
                    // Any status other than 200 posts code -1, which the handler handles by
                    // dismissing the dialog without showing a message.
                    if (appResponse.getStatusCode() == 200) {
                        InputStream inputStream = appResponse.getContent();
                        BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
                        String inputLine = "";
                        final StringBuffer response = new StringBuffer("");
                        String newLine = System.getProperty("line.separator");
                        try {
                            // Joins the body line by line with the platform line separator before
                            // parsing; the reader is closed in finally even if reading fails.
                            while ((inputLine = in.readLine()) != null) {
                                response.append(inputLine + newLine);
                            }
                        } finally {
                            in.close();
                        }
                        String csServerResponse = response.toString();
                        Log.e(AppConstants.TAG, csServerResponse);
                        JSONObject reponseJSON = new JSONObject(csServerResponse);
                        uploadImageHandler.obtainMessage(1, reponseJSON).sendToTarget();
                    } else {
                        uploadImageHandler.sendEmptyMessage(-1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String csError = myContext.getResources().getString(R.string.id_network_response_failure);
                    uploadImageHandler.obtainMessage(0, csError).sendToTarget();
                }
            }
        }).start();
    }
    /**
     * Built with the no-argument Handler constructor, so it delivers to the looper of the thread
     * that created the fragment. That is what lets handleMessage touch the dialog and call the
     * listener.
     */
    Handler uploadImageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            progressDialog.dismiss();

            if (msg.what == 1) {
                try {
                    JSONObject mainResult = (JSONObject) msg.obj;
                    JSONObject responseBody = mainResult.getJSONObject("result");
                    // Success is a case-insensitive match on result.status. For any other status,
                    // an error appears only when a code field is present, and its text comes from
                    // reason.
                    if (responseBody.getString("status").equalsIgnoreCase("success")) {
                        mListener.moveToMyHome();
                    } else {
                        if (responseBody.has("code")) {
                            responseBody.getString("code");
                            String csError = responseBody.getString("reason");
                            CommonMethods.showMessageBox("",csError,myContext);
                        }
                    }
                } catch (JSONException e) {
                    CommonMethods.showMessageBox("",e.getMessage(),myContext);

                }
            } else if (msg.what == 0) {
                String csError = msg.obj.toString();

                CommonMethods.showMessageBox("",csError,myContext);

            }
        }
    };


    /**
     * Host callbacks: the camera, gallery and cropper work lives in the host, which also decides
     * what moveToMyHome shows.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
        void hideSoftKeyBoard();
        void openCamera();
        void openGallery();
        void moveToMyHome();
        void openBitmapCropper();
        void continueButtonPressed(boolean isFbLogin,String csAuthToken);
    }
}
