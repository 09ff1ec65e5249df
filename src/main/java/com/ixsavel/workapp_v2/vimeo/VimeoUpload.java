/*
 * Runs a whole Vimeo upload on background threads and reports results through a Handler bound to
 * the thread that created the instance. UploadVideo reads the account's free quota, then creates
 * the video entry to get a tus upload link and page data. It fills a VimeoVideoInfo and hands it
 * to uploadVideo, which streams the file in tus chunks and reports percentage progress straight
 * from the uploading thread. Success posts what=1 carrying the info to onUploadDone, while
 * failures in these two methods post what=0 with a text to onFileUploadFailed.
 * getVideoDetailsFromApi reuses what=1 to deliver fetched details. setListener must be called
 * first, since the handler and the progress calls use the listener without a null check.
 */
package com.ixsavel.workapp_v2.vimeo;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.ixsavel.classes.AppResponse;
import com.ixsavel.utils.CommonEnum;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.Logger;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;
import com.ixsavel.workapp_v2.tus.java.client.TusExecutor;
import com.ixsavel.workapp_v2.tus.java.client.TusFile.TusFileAndroidUpload;
import com.ixsavel.workapp_v2.tus.java.client.TusFile.TusFileClient;
import com.ixsavel.workapp_v2.tus.java.client.TusFile.TusFileUpload;
import com.ixsavel.workapp_v2.tus.java.client.TusFile.TusFileUploader;
import com.ixsavel.workapp_v2.tus.java.client.TusUpload;
import com.ixsavel.workapp_v2.tus.java.client.TusUploader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.EventListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class VimeoUpload {


    /**
     * onUploadDone and onFileUploadFailed arrive through videoUploadHandler; onUploadProgress is
     * called directly from the chunk loop.
     */
    public interface UploadFileListener extends EventListener
    {
        public void onUploadDone(VimeoVideoInfo vimeoVideoInfo);
        public void onFileUploadFailed(String message);
        public void onUploadProgress(int progress);
    }

    public interface UpdateListener extends EventListener
    {
        void onSuccess(String message);
        void onFailure(String message);
    }

    UpdateListener updateListener = null;
    UploadFileListener uploadFileListener = null;
    Context myContext;
    public VimeoUpload(Context mContext)
    {
        myContext = mContext;
    }

    public void setListener(UploadFileListener uploadFileListener)
    {
        this.uploadFileListener = uploadFileListener;
    }

    public void UploadVideo(final String csVideoPath, final String csTitle)
    {
        // Every step below does network I/O, so it runs on a new thread, and results reach the
        // caller only through videoUploadHandler.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try
                {
                    VimeoAPIRequest vimeoAPIRequest = new VimeoAPIRequest(myContext);
                    File uploadFile = new File(csVideoPath);
                    //check upload quota
                    AppResponse appResponse = vimeoAPIRequest.checkUploadQuota();

                    // Any status but 200 posts the response body as the failure text. A null
                    // AppResponse from a network error makes this read throw, and the catch below
                    // reports it.
                    if(appResponse.nResponseCode!=200)
                    {
                        Message message = videoUploadHandler.obtainMessage(0, appResponse.getContentData());
                        videoUploadHandler.sendMessage(message);
                    }
                    else {
                        String csResponse = appResponse.getContentData();
                        Logger.errorLog("csResponse = " + csResponse);
                        JSONObject linkJsonObj = new JSONObject(csResponse);
                        String csUserUri, csUserName, csUserLink;
                        // User uri, name and link are copied into the video info later. A missing
                        // key throws JSONException, which the catch turns into the network-failure
                        // text.
                        csUserUri = linkJsonObj.getString("uri");
                        csUserName = linkJsonObj.getString("name");
                        csUserLink = linkJsonObj.getString("link");
                        JSONObject uploadQuotaJsonObj = linkJsonObj.getJSONObject("upload_quota");
                        JSONObject spaceJsonObjct = uploadQuotaJsonObj.getJSONObject("space");

                        // Free space in bytes, read from upload_quota.space.free.
                        long lFreeSpace = spaceJsonObjct.getLong("free");
                        Logger.errorLog("Videos Quota",linkJsonObj.toString());

                        // The comparison is strictly less than, so a 500-byte file with exactly
                        // 500 bytes free goes to the quota branch. File.length() is 0 for a path
                        // with no file, which passes this check.
                        if (uploadFile.length() < lFreeSpace) {
                            //create video
                            AppResponse videoLinkResponse = vimeoAPIRequest.createVideo(uploadFile.length(), csTitle);
                            // Only 200 counts as a created video.
                            if(videoLinkResponse.nResponseCode!=200)
                            {
                                Message message = videoUploadHandler.obtainMessage(0, videoLinkResponse.getContentData());
                                videoUploadHandler.sendMessage(message);
                            }
                            else {
                                //successfully created video.

                                String csVideoLinkResponse = videoLinkResponse.getContentData();
                                String csVideoLink, csVideoUri, csUploadLink, csEmbedHTML;
                                JSONObject videoLinkJsonObj = new JSONObject(csVideoLinkResponse);

                                csVideoUri = videoLinkJsonObj.getString("uri");
                                csVideoLink = videoLinkJsonObj.getString("link");

                                if(WorkAppApplication.RELEASE_MODE == CommonEnum.ReleaseMode.eBeta)
                                {
                                    // Beta builds drop the last path segment of the link:
                                    // x/123/abc splits into [x, 123, abc], is rebuilt as x/123/,
                                    // and is trimmed to x/123. A link with no '/' leaves the
                                    // builder empty, and the substring then throws into the catch
                                    // below.
                                    String[] strings = csVideoLink.split("/");
                                    StringBuilder videoPlayLink = new StringBuilder();
                                    for(int i = 0; i < strings.length; i++)
                                    {
                                        if(i == strings.length-1)
                                        {
                                            continue;
                                        }
                                        videoPlayLink.append(strings[i]);
                                        videoPlayLink.append('/');
                                    }

                                    csVideoLink = videoPlayLink.toString();
                                    csVideoLink = csVideoLink.substring(0, csVideoLink.length()-1);
                                }

                                JSONObject uploadJsonObj = videoLinkJsonObj.getJSONObject("upload");
                                // upload.upload_link is the tus endpoint that uploadVideo both
                                // creates and resumes against.
                                csUploadLink = uploadJsonObj.getString("upload_link");
                                JSONObject embedObj = videoLinkJsonObj.getJSONObject("embed");
                                csEmbedHTML = embedObj.getString("html");

                                Logger.errorLog("Video Data", videoLinkJsonObj.toString());

                                VimeoVideoInfo vimeoVideoInfo = new VimeoVideoInfo();
                                vimeoVideoInfo.csURI = csVideoUri;
                                vimeoVideoInfo.csLink = csVideoLink;
                                vimeoVideoInfo.csUploadLink = csUploadLink;
                                vimeoVideoInfo.csEmbedLink = csEmbedHTML;
                                vimeoVideoInfo.csUserLink = csUserLink;
                                vimeoVideoInfo.csUserUri = csUserUri;
                                vimeoVideoInfo.csUserName = csUserName;
                                vimeoVideoInfo.csTitle = csTitle;

                                // Called on this same worker thread, with every field above filled
                                // from the two responses.
                                uploadVideo(vimeoVideoInfo, uploadFile);
                            }
                        } else {
                            //user does not have enough space
                            //upload quota exceeded
                            Message message = videoUploadHandler.obtainMessage(0, "");
                            videoUploadHandler.sendMessage(message);
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();

                    // Any exception, including JSON parse errors, is reported with the generic
                    // network-failure string, not the exception's message.
                    String csError = myContext.getResources().getString(R.string.id_network_response_failure);
                    Message message = videoUploadHandler.obtainMessage(0, csError);
                    videoUploadHandler.sendMessage(message);
                }
            }
        });
        thread.start();
    }
    
    /**
     * new Handler() binds to the Looper of the thread that constructs VimeoUpload. That thread
     * must have a Looper, and handleMessage, and so the two listener callbacks, run on it.
     */
    Handler videoUploadHandler = new Handler()
    {
        @Override
        public void handleMessage(Message message) {
            // what=1 carries a VimeoVideoInfo and what=0 a String error; other codes are ignored.
            if(message.what==1)
            {
                VimeoVideoInfo vimeoVideoInfo = (VimeoVideoInfo)message.obj;
                uploadFileListener.onUploadDone(vimeoVideoInfo);
            }
            else if(message.what == 0) {
                String csError = (String)message.obj;
                uploadFileListener.onFileUploadFailed(csError);
            }
        }
    };

	public void setUpdateListener(UpdateListener listener)
	{
		this.updateListener = listener;
	}

	public void uploadVideo(final VimeoVideoInfo  vimeoVideoInfo, final File uploadFile)
	{
        final TusFileClient client;
        try
        {
            client = new TusFileClient();
            // A separate private preferences file named tus holds the fingerprint-to-URL entries
            // written by TusPreferencesURLStore.
            SharedPreferences sharedPreferences = myContext.getSharedPreferences("tus", Context.MODE_PRIVATE);

            client.setUploadCreationURL(new URL(vimeoVideoInfo.csUploadLink));

            // Enable resumable uploads by storing the upload URL in the preferences
            client.enableResuming(new TusPreferencesURLStore(sharedPreferences));
            // The media-store URI is looked up from the file's absolute path, and
            // TusFileAndroidUpload receives both the URI and the path.
            Uri videoURi = CommonMethods.getVideoContentUriFromPath(uploadFile.getAbsolutePath(), myContext);
            final TusFileUpload upload = new TusFileAndroidUpload(videoURi, uploadFile.getAbsolutePath(), myContext);
            System.out.println("Starting upload...");
            TusExecutor executor = new TusExecutor() {
                @Override
                protected void makeAttempt() throws ProtocolException, IOException {
                    // The total size is the denominator for every progress value below.
                    final long totalBytes = upload.getSize();
                    try
                    {
                        // Resume the upload at the given URL if possible, otherwise begin a new one
                        TusFileUploader uploader = client.beginOrResumeUploadFromURL(upload, new URL(vimeoVideoInfo.csUploadLink));
                        uploader.setChunkSize(1024);

                        // The offset is read before each uploadChunk call, so the first report is
                        // the starting offset, which is 0 for a fresh upload. The loop stops once
                        // uploadChunk returns -1.
                        do {
                            // Calculate the progress using the total size of the uploading file and
                            // the current offset.
                            long totalBytesUploaded = uploader.getOffset();
                            Logger.errorLog("Bytes Uploaded", String.valueOf(totalBytesUploaded));
                            // E.g. 512 of 2048 bytes gives 25.0, which is cast to 25. With a total
                            // of 0 the division is 0/0, which is NaN, and the cast gives 0.
                            double dProgress = ((double)totalBytesUploaded/(double)totalBytes) * 100;

                            // This runs on the uploading thread, not through the handler, so a
                            // listener that updates views has to post to the main thread itself.
                            uploadFileListener.onUploadProgress((int)dProgress);
                            Logger.errorLog("Upload Progress",String.valueOf(dProgress));

                        } while(uploader.uploadChunk() > -1);
                        // Allow the HTTP connection to be closed and cleaned up
                        uploader.finish();
                        vimeoVideoInfo.csLocalPath = uploadFile.getAbsolutePath();
                        // The video id is the third element of the uri split on '/': /videos/123
                        // splits into ["", videos, 123], giving 123.
                        String csVideoId = vimeoVideoInfo.csURI.split("/")[2];
                        Logger.errorLog("Video Id", csVideoId);
                        vimeoVideoInfo.csVideoId = csVideoId;
                        // sendMessage may be called from any thread; handleMessage still runs on
                        // the handler's Looper.
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Message message = videoUploadHandler.obtainMessage(1, vimeoVideoInfo);
                                videoUploadHandler.sendMessage(message);
                            }
                        });
                        thread.start();

                    }
                    catch (com.ixsavel.workapp_v2.tus.java.client.ProtocolException e)
                    {
                        Logger.errorLog("PROTOCOL EXCEPTION = " + e.getMessage());
                        Message message = videoUploadHandler.obtainMessage(0, e.getMessage());
                        videoUploadHandler.sendMessage(message);

                    }
                    catch (IOException e)
                    {
                        Logger.errorLog("IOException EXCEPTION = " + e.getMessage());
                        Message message = videoUploadHandler.obtainMessage(0, e.getMessage());
                        videoUploadHandler.sendMessage(message);
                    }
                }

            };
            executor.makeAttempts();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Logger.errorLog("IOException EXCEPTION = " + e.getMessage());
            Message message = videoUploadHandler.obtainMessage(0, e.getMessage());
            videoUploadHandler.sendMessage(message);
        }
	}


    /**
     * Runs the same progress loop as uploadVideo for a caller that already holds an upload and an
     * uploader, and returns false on a tus protocol error. It neither calls finish nor posts any
     * handler message.
     */
    public boolean UploadVideoChunks(TusUpload upload, TusUploader uploader)
    {
        final long totalBytes = upload.getSize();
        try
        {
            do {
                // Calculate the progress using the total size of the uploading file and
                // the current offset.
                long totalBytesUploaded = uploader.getOffset();
                Logger.errorLog("Bytes Uploaded", String.valueOf(totalBytesUploaded));
                double dProgress = ((double)totalBytesUploaded/(double)totalBytes) * 100;
                uploadFileListener.onUploadProgress((int)dProgress);
                Logger.errorLog("Upload Progress",String.valueOf(dProgress));

            } while(uploader.uploadChunk() > -1);


        }
        catch (com.ixsavel.workapp_v2.tus.java.client.ProtocolException e)
        {
            Logger.errorLog("PROTOCOL EXCEPTION = " + e.getMessage());
            return false;

        }
        catch (IOException e)
        {
            Logger.errorLog("IOException EXCEPTION = " + e.getMessage());
        }
        return true;
    }

    /**
     * Fetches public details for videoId from the older JSON endpoint on a new thread and copies
     * thumbnails, ids, user name and links into vimeoVideoInfo. It then posts what=1, so the
     * result reaches onUploadDone just like a finished upload. Failures are only logged, and no
     * callback fires.
     */
    public void getVideoDetailsFromApi(final String videoId, final Context context, final VimeoVideoInfo vimeoVideoInfo)
    {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try
                {
                    String csVideoDetailURL = "http://vimeo.com/api/v2/video/" + videoId +".json";

                    HttpURLConnection connection = (HttpURLConnection) new URL(csVideoDetailURL).openConnection();
                    InputStream inStream;
                    int nResponseCode = connection.getResponseCode();
                    if(nResponseCode == 200)
                        inStream = connection.getInputStream();
                    else
                        inStream = connection.getErrorStream();

                    AppResponse appResponse = new AppResponse(nResponseCode, inStream);

                    String  csVideoDetail = appResponse.getContentData();

                    Logger.errorLog("Vid Details", csVideoDetail);
                    // The body is a JSON array, and only its first element is read.
                    JSONArray jsonArray = new JSONArray(csVideoDetail);
                    JSONObject videoDetailJsonObj = jsonArray.getJSONObject(0);
                    Logger.errorLog("VidDet JSONARRAY", jsonArray.toString());
                    vimeoVideoInfo.csThumbnailMedium = videoDetailJsonObj.getString("thumbnail_medium");
                    vimeoVideoInfo.csThumbnailLarge = videoDetailJsonObj.getString("thumbnail_large");
                    vimeoVideoInfo.csThumbnailSmall = videoDetailJsonObj.getString("thumbnail_small");
                    vimeoVideoInfo.csUserId = videoDetailJsonObj.getString("user_id");
                    // getString also returns numeric fields such as id and user_id in their string
                    // form.
                    vimeoVideoInfo.csVideoId = videoDetailJsonObj.getString("id");
                    vimeoVideoInfo.csUserName = videoDetailJsonObj.getString("user_name");
                    vimeoVideoInfo.csUserLink = videoDetailJsonObj.getString("user_url");
                    vimeoVideoInfo.csLink = videoDetailJsonObj.getString("url");

                    Message message = videoUploadHandler.obtainMessage(1, vimeoVideoInfo);
                    videoUploadHandler.sendMessage(message);

                }
                catch(Exception e)
                {
                    Logger.errorLog("VidDetail Error", e.getMessage());
                }
            }
        });
        thread.start();
    }




}
