/*
 * Runs the signup step where the user picks a profile photo: the skip, camera and gallery buttons
 * hand off to the listener, and the first time the page is shown with a downloaded image path set,
 * it opens the cropper once. uploadProfileImage turns a content Uri into a File and uploads it
 * through UploadFile. When the upload succeeds, onImageUploadDone passes the large image URL to
 * continueButtonPressed. uploadImage sends an image URL to the /updateuserimage endpoint on a
 * worker thread and posts the outcome to uploadImageHandler, which dismisses the progress dialog
 * created by uploadImage, so uploadImage must always be called before that handler receives a
 * message.
 */
package com.ixsavel.workapp_v2.signup;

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
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.utils.UploadFile;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.SmallBottomNavigationBar;
import com.ixsavel.workapp.WorkAppApplication;

import java.io.File;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ProfilePictureFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ProfilePictureFragment extends Fragment implements View.OnClickListener, UploadFile.UploadFileListener{

    View navigation;
    TextView text_skip;
    ImageView reg_profile_image;
    LinearLayout btn_take_photo;
    LinearLayout btn_chose_photo;
    ProgressDialog progressDialog;
    UploadFile uploadFile = null;
    /**
     * A non-empty value set through setInitValues before the page becomes visible triggers the
     * cropper.
     */
    String csDownloadedImagePath = "";
    /**
     * Guards the cropper so it opens at most once for each fragment instance, however often the
     * page becomes visible again.
     */
    boolean isAlreadyLaunchCropper = false;
    public void setInitValues(String csDownloadedImagePath) {
        this.csDownloadedImagePath = csDownloadedImagePath;
    }
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;

    /**
     * Assigned only by setListener; onClick does nothing until it is set.
     */
    private OnFragmentInteractionListener mListener;
    private android.content.Context parentContext;
    private android.content.Context myContext;

    private View parentView;
    public ProfilePictureFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ProfilePictureFragment.
     */
    // TODO: Rename and change types and number of parameters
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
        // Inflate the layout for this fragment
        parentView = inflater.inflate(R.layout.fragment_profile_picture, container, false);
        init();
        navigationBarInit();
        return parentView;
    }

    // TODO: Rename method, update argument and hook method into UI event
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser)
        {
            if (mListener != null) {
                // The keyboard is hidden every time the page becomes visible, not only on the
                // first time.
                mListener.hideSoftKeyBoard();
                if(csDownloadedImagePath.length() > 0 && isAlreadyLaunchCropper == false) {
                    mListener.openBitmapCropper();
                    isAlreadyLaunchCropper = true;
                }
            }
        }
    }

    public void setListener(OnFragmentInteractionListener listener) {
        mListener = listener;
    }

    public void init()
    {
        parentContext = this.getContext();
        myContext = this.getActivity().getApplicationContext();

        text_skip = (TextView) parentView.findViewById(R.id.text_skip);
        reg_profile_image = (ImageView) parentView.findViewById(R.id.reg_profile_image);
        btn_take_photo = (LinearLayout) parentView.findViewById(R.id.btn_take_photo);
        btn_chose_photo = (LinearLayout) parentView.findViewById(R.id.btn_chose_photo);

        text_skip.setOnClickListener(this);
        btn_take_photo.setOnClickListener(this);
        btn_chose_photo.setOnClickListener(this);

        // Built with the host context; the fragment registers as the listener so upload results
        // come back through the UploadFileListener callbacks below.
        uploadFile = new UploadFile(parentContext);
        uploadFile.setListener(this);
    }

    public void uploadProfileImage(Uri selectedImage)
    {
        // The content Uri is resolved to a file system path before a File can be built for the
        // upload.
        String tempPath = CommonMethods.getRealPathFromURI(selectedImage, myContext);
        File selectedFile = new File(tempPath);

        // Sends the file with MIME type image/jpg; the result arrives asynchronously in
        // onImageUploadDone.
        uploadFile.uploadImageOrFile(selectedFile, "user", "image/jpg", "", true);
    }

    public void navigationBarInit()
    {
        navigation = parentView.findViewById(R.id.navigation);
        SmallBottomNavigationBar bottomNavigationBar = SmallBottomNavigationBar.get(myContext);
        bottomNavigationBar.navigationBarInit(getActivity(), navigation);
        bottomNavigationBar.setEventName("REGISTER_REG");
        bottomNavigationBar.selectButton(SmallBottomNavigationBar.BottomBarOptions.eNone);
    }

    @Override
    public void onClick(View view) {
        int nViewID = view.getId();
        // With no listener, a click is dropped entirely, including the keyboard hiding.
        if(mListener == null)
            return;

        mListener.hideSoftKeyBoard();
        switch (nViewID)
        {
            case R.id.text_skip:
                // Skipping passes an empty image URL, the same call a successful upload makes with
                // a real URL.
                mListener.continueButtonPressed("");
                break;
            case R.id.btn_take_photo:
                mListener.openCamera();
                break;
            case R.id.btn_chose_photo:
                mListener.openGallery();
                break;
        }
    }

    public interface OnFragmentInteractionListener {
        // TODO: Update argument type and name
        void onFragmentInteraction(Uri uri);
        void continueButtonPressed(String imageURL);
        void moveToMyHome();
        void hideSoftKeyBoard();
        void openBitmapCropper();
        void openCamera();
        void openGallery();
    }

    @Override
    public void onImageUploadDone(JSONObject responseObject) {
        try {
            // getString throws JSONException when a key is missing, which sends control to the
            // catch block and its message box.
            String fileURL = responseObject.getString("largeImageURL");
            String mediumFileURL = responseObject.getString("mediumImageURL");
            responseObject.getString("smallImageURL");

            Log.e(AppConstants.TAG, "fileURL == " +fileURL);

            // The listener is told to continue only when mediumImageURL is a well-formed URL, but
            // it receives the large URL; otherwise nothing happens.
            if (URLUtil.isValidUrl(mediumFileURL))
            {
                mListener.continueButtonPressed(fileURL);
            }
        } catch (JSONException e) {
            CommonMethods.showMessageBox("", e.getMessage(), myContext);
        }
    }

    @Override
    public void onFileUploadDone(JSONObject responseObject) {}
    @Override
    public void onFileUploadFailed() {}

    public void uploadImage(String csLargeImageURL)
    {
        // The dialog is shown and made non-cancelable before the worker starts, so the user cannot
        // dismiss it while the request is running; uploadImageHandler dismisses it.
        progressDialog = ProgressDialog.show(parentContext, "", this.getResources().getString(R.string.id_uploading_image), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        new Thread(new Runnable() {
            public void run() {
                HttpAppRequest httpRequest = new HttpAppRequest(myContext);
                try {

                    JSONObject userDetailsObject = new JSONObject();
                    JSONObject mainObject = new JSONObject();
                    JSONObject requestObject = new JSONObject();

                    // Builds a body of the form {"data":{"image":url},"lang":code}, using the
                    // language code from CommonMethods.
                    requestObject.put("image", csLargeImageURL);
                    mainObject.put("data", requestObject);
                    mainObject.put("lang", CommonMethods.getLangCode());

                    Log.e(AppConstants.TAG, mainObject.toString());

                    AppResponse appResponse = httpRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/updateuserimage", mainObject.toString(), true);

                    // Only HTTP 200 is parsed; any other status posts what = -1, for which the
                    // handler only dismisses the dialog.
                    if(appResponse.getStatusCode() == HttpURLConnection.HTTP_OK) {
                        String csContent = appResponse.getContentData();
                        Log.e(AppConstants.TAG, csContent);

                        JSONObject jsonObject = new JSONObject(csContent);

                        // The parsed reply is posted with what = 1 so it is handled on the
                        // handler's thread rather than this worker thread.
                        uploadImageHandler.obtainMessage(1, jsonObject).sendToTarget();
                    } else {
                        uploadImageHandler.sendEmptyMessage(-1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String csResult = myContext.getResources().getString(R.string.id_network_response_failure);
                    uploadImageHandler.obtainMessage(0, csResult).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * A Handler built with no arguments uses the Looper of the thread that constructs the
     * fragment, which is where handleMessage runs.
     */
    Handler uploadImageHandler = new Handler()
    {
        public void handleMessage(Message msg) {
            progressDialog.dismiss();
            if(msg.what == 1)
            {
                try {
                    // A what = 1 reply must hold a "result" object with a "status" string; a
                    // missing key lands in the catch block below.
                    JSONObject jsonObject = ((JSONObject) msg.obj).getJSONObject("result");
                    String csStatus = jsonObject.getString("status");
                    // The status is compared without regard to case, so "SUCCESS" also moves on to
                    // the home screen.
                    if (csStatus.equalsIgnoreCase("success")) {
                        mListener.moveToMyHome();
                    }else{
                        // On a non-success status, a reason is shown only when the result also
                        // holds "code"; otherwise the user sees nothing beyond the dismissed
                        // dialog.
                        if(jsonObject.has("code")){
                            jsonObject.getString("code");
                            String reason = jsonObject.getString("reason");
                            CommonMethods.showMessageBox("", reason, myContext);
                        }
                    }

                }catch (JSONException e){
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }
            }
            else if(msg.what == 0)
            {
                // For what = 0, msg.obj is the failure string prepared by the worker thread.
                CommonMethods.showMessageBox("", (String)msg.obj, myContext);
            }
        }
    };
}
