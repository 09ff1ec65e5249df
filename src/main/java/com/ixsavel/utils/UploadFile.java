/*
 * Uploads images, documents and videos to S3 using signed targets issued by the app's backend,
 * with a separate Vimeo path through VimeoUpload. Each public upload call stores the file and its
 * object name in instance fields and can show a blocking progress dialog. It then asks the
 * backend's createsignkey endpoint for targets on a worker thread, and the reply reaches a
 * Handler, which starts the next stage on another worker thread. Images are resized into large,
 * medium and small copies plus an optional cover by parallel threads that the upload methods poll,
 * then sent in the order cover, large, medium, small; documents are sent unchanged. A video is
 * sent as a document, then a thumbnail drawn from it goes through the image path, and the final
 * callback carries the video's result. Every stage reads the same fields, so starting a second
 * upload on one instance before the first ends overwrites state the first is still using.
 */
package com.ixsavel.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;

import com.ixsavel.classes.AppResponse;
import com.ixsavel.classes.S3Upload;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;
import com.ixsavel.workapp_v2.vimeo.VimeoUpload;
import com.ixsavel.workapp_v2.vimeo.VimeoVideoInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.EventListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadFile {
	
    /**
     * Bounding box in pixels for the small copy; ResizeImage keeps the aspect ratio and never
     * enlarges, so these are maxima, not exact sizes.
     */
    public int SMALL_IMAGE_WIDTH = 100;
	public int SMALL_IMAGE_HEIGHT = 100;
	
	/**
	 * Bounding box for the medium copy; ResizeToCover also uses the medium width as both bounds
	 * for the cover.
	 */
	public int MEDIUM_IMAGE_WIDTH = 400;
	public int MEDIUM_IMAGE_HEIGHT = 400;
	
	/**
	 * Bounding box for the large copy that is uploaded as the full image.
	 */
	public int MAXIMUM_IMAGE_WIDTH = 1200;
	public int MAXIMUM_IMAGE_HEIGHT = 1200;
	
	/**
	 * Source of the current upload: the picked image or document, the video, or the generated
	 * video thumbnail.
	 */
	public File imageFile = null;
	/**
	 * Optional cover source; when it and a cover target are non-null, uploadImageOnServer resizes
	 * and uploads it before any other size.
	 */
	public File CoverImageFile = null;
	/**
	 * Results of the resize threads; each stays null until its thread has written the file, and
	 * the matching Upload* method polls it.
	 */
	File coverFile = null;
	File maximumFile = null;
	File smallFile  = null;
	File mediumFile = null;
	/**
	 * Set by a resize thread when ResizeImage returned null, so the matching poll loop stops
	 * waiting instead of spinning forever.
	 */
	boolean isSmallFail = false;
	boolean isMediumFail = false;
	boolean isLargeFail = false;
	boolean isCoverFail = false;
	
	/**
	 * Object name sent as file_name to createsignkey and used as the base of the resized copies'
	 * file names.
	 */
	public  String csFileName = "";
	
	/**
	 * Scheme prefix joined with the bucket host for every S3 upload and every result URL.
	 */
	String csHttp = "https://";
	/**
	 * isImageFile makes signKeyHandler take the four-size path instead of the single-file path;
	 * isVideoFile makes the document handler go on to a thumbnail upload.
	 */
	boolean isImageFile = false;
	boolean isVideoFile = false;
	
	/**
	 * When false, no stage shows or dismisses a dialog; set it before starting an upload.
	 */
	boolean showProgressDialog = true;
	
	Context myContext;
	
	public UploadFile(Context context) {
		this.myContext = context;
	}
	
	/**
	 * The handlers call uploadFileListener without a null check, so it must be set before any
	 * upload reports back.
	 */
	private UploadFileListener uploadFileListener = null;
	private UploadVideoListener uploadVideoListener = null;
	private MediaMissingListener mediaMissingListener = null;
	
	/**
	 * Joins the user id and the current time in milliseconds, e.g. user "u7", time 1234 and ext
	 * "jpg" give "u7_1234.jpg"; two calls in the same millisecond give the same name.
	 */
	public String generateFileName(String ext) {
		return AppConstants.appContact.csUserID+"_"+String.valueOf(System.currentTimeMillis()) + "." + ext;
	}
	
	public String getMaxFilePath(){
		
		return "";
	}
	
	public void setShowProgressDialog(boolean showProgressDialog) {
		this.showProgressDialog = showProgressDialog;
	}
	
	/**
	 * Each stage shows a new dialog into this field, and that stage's handler dismisses it.
	 */
	ProgressDialog progressDialog;

	/**
	 * When true, uploadImageOnServer uploads only the cover and then reports URLs for every size
	 * target.
	 */
	boolean isUploadOnlyCover = false;
	
	/**
	 * Clearing csUploadSuccessJSON makes uploadImageS3ServerHandler report onImageUploadDone
	 * instead of a leftover video result. Name precedence: fileName if non-empty, else a generated
	 * name with ext, else a generated name with the extension read from the file path.
	 */
	public void initImageVariable(File imagePath, String fileName, String ext, boolean bIsImageFile) {
		csUploadSuccessJSON = null;
		this.imageFile = imagePath;

		Log.e(AppConstants.TAG, "uploadImageOrFile Image File Path = " + imageFile.getAbsolutePath());
		
		this.isImageFile = bIsImageFile;
		this.isVideoFile = false;
		
		if (fileName.length() > 0) {
			this.csFileName = fileName;
		} else if (ext.length() > 0) {
			this.csFileName = generateFileName(ext);
		} else {
			ext = CommonMethods.getFileExt(imagePath.getAbsolutePath());
			this.csFileName = generateFileName(ext);
		}
	}
	
	/**
	 * Second half of the video flow, sending the thumbnail through the image path. It leaves
	 * isVideoFile and csUploadSuccessJSON as they are, so the final callback reports the stored
	 * video result rather than the thumbnail's URLs.
	 */
	public void uploadThumbFile(File imagePath, final String resourceType, final String type, final String fileName) {
		
		initThumbVariable(imagePath, fileName);
		
		if (showProgressDialog) {
			progressDialog = ProgressDialog.show(myContext,
					"",
					myContext.getResources().getString(R.string.id_preparing_to_upload),
					true);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		
		// Sends the same request as createSignedKey and posts to signKeyForThumbHandler: what 1
		// carries the parsed reply, -1 a non-200 status, and 0 a reason string for any exception.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				
				HttpAppRequest request = new HttpAppRequest(myContext);
				
				try {
					JSONObject jsonRequestBody = new JSONObject();
					JSONObject jsonParams = new JSONObject();
					JSONObject jsonMetaData = new JSONObject();
					
					jsonParams.put("file_name", csFileName);
					jsonParams.put("resourcetype", resourceType);
					jsonParams.put("file_type", type);

					jsonRequestBody.put("data", jsonParams);
					jsonRequestBody.put("lang", CommonMethods.getLangCode());

					Log.e(AppConstants.TAG, jsonRequestBody.toString());
					
					String url = WorkAppApplication.RELEASE_MODE.getBaseURL()+"/createsignkey";
					
					AppResponse response = request.putJSONData(url, jsonRequestBody.toString(), true);
					
					if (response.getStatusCode() == 200) {

						// Reads the whole body line by line, appending a line separator to each
						// line, and the finally block closes the reader even if reading fails.
						BufferedReader reader = new BufferedReader( new InputStreamReader(response.getContent()));
						StringBuffer strBuffer = new StringBuffer("");
						String line = null;
						String lineSeparator = System.getProperty("line.separator");
						try {
							while ((line = reader.readLine()) != null) {
								strBuffer.append(line + lineSeparator);
							}
						} finally {
							reader.close();
						}
						
						String responseJSON = strBuffer.toString();
						
						JSONObject jsonObject = new JSONObject(responseJSON);
						if (null != signKeyForThumbHandler) {
							signKeyForThumbHandler.obtainMessage(1, jsonObject).sendToTarget();
						}
					} else {
						if (null != signKeyForThumbHandler) {
							signKeyForThumbHandler.sendEmptyMessage(-1);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					String reason = myContext.getResources().getString(R.string.id_network_response_failure);
					if (null != signKeyForThumbHandler) {
						signKeyForThumbHandler.obtainMessage(0, reason).sendToTarget();
					}
				}
			}
		});
		
		thread.start();
	}

	/**
	 * Starts the video flow: signKeyVideoHandler sends the video to its single target, then the
	 * document handler goes on to the thumbnail. Both name and ext are empty, so the name is
	 * generated from the video's own extension.
	 */
	public void uploadVideoFile(File imagePath, final String resourceType, final String type) {
		
		initVideoVariable(imagePath, "", "");
		
		if (showProgressDialog) {
			progressDialog = ProgressDialog.show(myContext,
					"",
					myContext.getResources().getString(R.string.id_preparing_to_upload),
					true);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		
		// Same message codes as the thumbnail request, but sent to signKeyVideoHandler.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				HttpAppRequest request = new HttpAppRequest(myContext);
				try {
					JSONObject jsonRequestBody = new JSONObject();
					JSONObject jsonParams = new JSONObject();
					JSONObject jsonMetaData = new JSONObject();
					
					jsonParams.put("file_name", csFileName);
					jsonParams.put("resourcetype", resourceType);
					jsonParams.put("file_type", type);

					jsonRequestBody.put("data", jsonParams);
					jsonRequestBody.put("lang", CommonMethods.getLangCode());
					
					Log.e(AppConstants.TAG, jsonRequestBody.toString());
					
					String url = WorkAppApplication.RELEASE_MODE.getBaseURL()+"/createsignkey";
					AppResponse response = request.putJSONData(url, jsonRequestBody.toString(), true);
					
					if (response.getStatusCode() == 200) {

						BufferedReader reader = new BufferedReader( new InputStreamReader(response.getContent()));
						StringBuffer strBuffer = new StringBuffer("");
						String line = null;
						String lineSeparator = System.getProperty("line.separator");
						try {
							while ((line = reader.readLine()) != null) {
								strBuffer.append(line + lineSeparator);
							}
						} finally {
							reader.close();
						}
						
						String strMeetAppUsers = strBuffer.toString();
						JSONObject jsonObject = new JSONObject(strMeetAppUsers);
						if (null != signKeyVideoHandler) {
							signKeyVideoHandler.obtainMessage(1, jsonObject).sendToTarget();
						}
					} else {
						if (null != signKeyVideoHandler) {
							signKeyVideoHandler.sendEmptyMessage(-1);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					String reason = myContext.getResources().getString(R.string.id_network_response_failure);
					if (null != signKeyVideoHandler) {
						signKeyVideoHandler.obtainMessage(0, reason).sendToTarget();
					}
				}
			}
		});
		
		thread.start();
	}
	
	/**
	 * Holds the video's upload result while its thumbnail uploads; when non-null, the image
	 * handler reports this instead of the image URLs.
	 */
	JSONObject csUploadSuccessJSON = null;
	
	/**
	 * MIME type sent as file_type; the document handler switches both fields to jpg values before
	 * the thumbnail upload.
	 */
	String csMimeType = "";
	String csExtension = "";
	
	/**
	 * The caller supplies the object name. Only the cover is uploaded, yet the result still lists
	 * URLs for every size target.
	 */
	public void uploadImageCoverOnly(final File imagePath, final String fileName, final File CoverImageFile, final String resourceType, final String type, final int nRotateAngle) {
		uploadImageWithCover(imagePath, fileName, CoverImageFile, resourceType, type, true, nRotateAngle);
	}
	
	/**
	 * Full image upload with an optional cover under a generated name.
	 */
	public void uploadImageOnServer(final File imagePath, final File CoverImageFile, final String resourceType, final String type, final int nRotateAngle) {
		uploadImageWithCover(imagePath, "", CoverImageFile, resourceType, type, false, nRotateAngle);
	}
	
	/**
	 * Rotation in degrees applied to the large, medium and small copies when above 0, never to the
	 * cover. Only uploadImageWithCover sets it, so thumbnail and uploadImageOrFile uploads reuse
	 * the last value.
	 */
	int nRotateAngle = 0;
	
	/**
	 * The MIME type comes from the file's URI and falls back to type. An unresolved extension
	 * becomes "", so with an empty fileName initImageVariable takes the extension from the path.
	 * csMimeType is set before the thread starts because the thread reads it.
	 */
	public void uploadImageWithCover(final File imagePath, final String fileName, final File CoverImageFile, final String resourceType, final String type, final boolean isUploadOnlyCover, final int nRotateAngle) {
		this.isUploadOnlyCover = isUploadOnlyCover;
		this.nRotateAngle = nRotateAngle;
		
		String mimeType = CommonMethods.getMimeType(myContext, CommonMethods.getUriFromPath(imagePath.getAbsolutePath()));
		String ext = CommonMethods.getExtensionFromMimeType(myContext, CommonMethods.getUriFromPath(imagePath.getAbsolutePath()));
		
		if (mimeType == null || mimeType.length() <= 0) {
			mimeType = type;
		}
		
		if (ext == null || ext.length() <= 0) {
			ext = "";
		}
		
		if (null != CoverImageFile) {
			this.CoverImageFile = CoverImageFile;
		} else {
			this.CoverImageFile = null;
		}
		
		this.csExtension = ext;
		this.csMimeType = mimeType;
		Logger.errorLog("Type = " + csExtension);
		
		initImageVariable(imagePath, fileName, ext, true);

		Log.e(AppConstants.TAG, "uploadImageOrFile csFileName = " + fileName);
		
		if (showProgressDialog) {
			progressDialog = ProgressDialog.show(myContext,
					"",
					myContext.getResources().getString(R.string.id_preparing_to_upload),
					true);
			progressDialog.setCancelable(false); 
			progressDialog.setCanceledOnTouchOutside(false);
		}
		
		// Requests the targets off the UI thread and posts to signKeyHandler: 1 with the parsed
		// reply, -1 when createSignedKey returned null, 0 with a reason on any exception,
		// unparseable JSON included.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				HttpAppRequest request = new HttpAppRequest(myContext);
				
				try {
					String responseJSON = createSignedKey(resourceType, csMimeType);
					
					if (null != responseJSON) {
						
						JSONObject jsonObject = new JSONObject(responseJSON);
						if (null != signKeyHandler) {
							signKeyHandler.obtainMessage(1, jsonObject).sendToTarget();
						}
					} else {
						if (null != signKeyHandler) {
							signKeyHandler.sendEmptyMessage(-1);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					String reason = myContext.getResources().getString(R.string.id_network_response_failure);
					if (null != signKeyHandler) {
						signKeyHandler.obtainMessage(0, reason).sendToTarget();
					}
				}
			}
		});
		
		thread.start();
	}
	
	/**
	 * Resolved values win over the arguments: a file whose URI resolves to "image/png" and "png"
	 * uses those, while an unresolved one keeps type and ext as passed. isImageFile later decides
	 * between resizing into sizes and sending one file.
	 */
	public void uploadImageOrFile(final File imagePath, final String resourceType, final String type, final String ext, final boolean isImageFile) {
		String mimeType = CommonMethods.getMimeType(myContext, CommonMethods.getUriFromPath(imagePath.getAbsolutePath()));
		String extType = CommonMethods.getExtensionFromMimeType(myContext, CommonMethods.getUriFromPath(imagePath.getAbsolutePath()));
		
		String mime_type_use = type;
		String ext_use = ext;
		
		if (mimeType != null && mimeType.length() > 0) {
			mime_type_use = mimeType;
		}
		
		if (extType != null && extType.length() > 0) {
			ext_use = extType;
		} else {
			ext_use = ext;
		}
		
		csExtension = ext_use;
		csMimeType = mime_type_use;
		Logger.errorLog("Type = " + csExtension);
		
		initImageVariable(imagePath, "", ext_use, isImageFile);
		Log.e(AppConstants.TAG, "uploadImageOrFile csFileName = " + csFileName);
		
		if (showProgressDialog) {
			progressDialog = ProgressDialog.show(myContext,
					"",
					myContext.getResources().getString(R.string.id_preparing_to_upload),
					true);
			progressDialog.setCancelable(false); 
			progressDialog.setCanceledOnTouchOutside(false);
		}
		
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				HttpAppRequest request = new HttpAppRequest(myContext);
				
				try {
					String responseJSON = createSignedKey(resourceType, csMimeType);
					if (null != responseJSON) {
						JSONObject jsonObject = new JSONObject(responseJSON);
						if (null != signKeyHandler) {
							signKeyHandler.obtainMessage(1, jsonObject).sendToTarget();
						}
					} else {
						if (null != signKeyHandler) {
							signKeyHandler.sendEmptyMessage(-1);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					String reason = myContext.getResources().getString(R.string.id_network_response_failure);
					if (null != signKeyHandler) {
						signKeyHandler.obtainMessage(0, reason).sendToTarget();
					}
				}
			}
		});
		
		thread.start();
	}
	
	/**
	 * Blocking PUT of {"data":{file_name, resourcetype, file_type}, "lang":...} to createsignkey
	 * that returns the body text on status 200 and null on any other status. Network and JSON
	 * errors propagate, so it must run off the UI thread, as the upload threads do. It reads
	 * csFileName, which must already be set.
	 */
	public String createSignedKey(String resourceType, String type) throws Exception {
		String responseJSON = null;
		
		HttpAppRequest request = new HttpAppRequest(myContext);
		JSONObject jsonRequestBody = new JSONObject();
		JSONObject jsonParams = new JSONObject();
		JSONObject jsonMetaData = new JSONObject();
		
		jsonParams.put("file_name", csFileName);
		jsonParams.put("resourcetype", resourceType);
		jsonParams.put("file_type", type);

		jsonRequestBody.put("data", jsonParams);
		jsonRequestBody.put("lang", CommonMethods.getLangCode());

		Log.e(AppConstants.TAG, jsonRequestBody.toString());
		
		String url = WorkAppApplication.RELEASE_MODE.getBaseURL()+"/createsignkey";
		AppResponse response = request.putJSONData(url, jsonRequestBody.toString(), true);
		
		if (response.getStatusCode() == 200) {

			BufferedReader reader = new BufferedReader( new InputStreamReader(response.getContent()));
			StringBuffer strBuffer = new StringBuffer("");
			String line = null;
			String lineSeparator = System.getProperty("line.separator");
			try {
				while ((line = reader.readLine()) != null) {
					strBuffer.append(line + lineSeparator);
				}
			} finally {
				reader.close();
			}
			
			responseJSON = strBuffer.toString();
		}
		
		return responseJSON;
	}
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this object, so an
	 * instance must be created on a thread with a Looper, normally the UI thread. Every handler
	 * here then runs on that thread, which lets it touch dialogs and call listeners.
	 */
	Handler signKeyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			// Closes the preparing dialog before the next stage shows its own.
			if (showProgressDialog) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
			if (msg.what == -1) {
				uploadFileListener.onFileUploadFailed();
			}

			if (msg.what == 1) {
				try {
					JSONObject jsonMain = (JSONObject)msg.obj;
					
					// A reply with "aws" holds per-size signed targets; any other reply is treated
					// as an error with details under "result".
					if (jsonMain.has("aws")) {				
						
						// Images need all four targets; any missing one becomes null.
						if (isImageFile) {
							JSONObject jsonAWS = jsonMain.getJSONObject("aws");
							S3Upload s3UploadSmall = getS3ForSmall(jsonAWS);
							S3Upload s3UploadMedium = getS3ForMedium(jsonAWS);
							S3Upload s3UploadLarge = getS3ForLarge(jsonAWS);
							S3Upload s3UploadCover = getS3ForCover(jsonAWS);
							
							uploadImageOnS3Server(s3UploadSmall, s3UploadMedium, s3UploadLarge, s3UploadCover);
						} else {
							// Non-image files go up unchanged to the large target only.
							JSONObject jsonAWS = jsonMain.getJSONObject("aws");
							S3Upload s3UploadLarge = null;
							if (jsonAWS.has("large")) {
								JSONObject jsonLarge = jsonAWS.getJSONObject("large");
								s3UploadLarge = getS3UploadObject(jsonLarge);
							}
							
							uploadDocumentOnS3Server(s3UploadLarge);
						}
						
					} else {
						/* error occured */

						JSONObject jsonResult = jsonMain.getJSONObject("result");
						String status = jsonResult.getString("status");
						
						// A "gen_update" code shows the update dialog, any other code a plain
						// message; without a code nothing is shown, but the listener still hears
						// of the failure.
						if (jsonResult.has("code")) {
							String code = jsonResult.getString("code");
							String reason = jsonResult.getString("reason");
							if (code.equalsIgnoreCase("gen_update")) {
								CommonMethods.showUpdateMessageBox("", reason, myContext);
							} else {
								CommonMethods.showMessageBox("", reason, myContext);
							}
						}
						
						uploadFileListener.onFileUploadFailed();
					}
					
				} catch (JSONException e) {
					// A malformed reply, such as one missing the result object, ends as a failure
					// that shows the parser's message.
					CommonMethods.showMessageBox("", e.getMessage(), myContext);
					uploadFileListener.onFileUploadFailed();
				}
			} else if (msg.what == 0) {
				// what 0 carries the reason string from the worker thread's catch block.
				CommonMethods.showMessageBox("", (String)msg.obj, myContext);
				
				uploadFileListener.onFileUploadFailed();
			}
		}
	};
	
	/**
	 * Each getS3For* method returns the target under its key in the aws object, or null when the
	 * key is absent; getS3UploadObject can also return null for a malformed target.
	 */
	public S3Upload getS3ForLarge(JSONObject jsonAWS) throws JSONException {
		S3Upload s3UploadLarge = null;
		if (jsonAWS.has("large")) {
			JSONObject jsonLarge = jsonAWS.getJSONObject("large");
			s3UploadLarge = getS3UploadObject(jsonLarge);
		}
		return s3UploadLarge;
	}
	
	public S3Upload getS3ForCover(JSONObject jsonAWS) throws JSONException {
		S3Upload s3UploadCover = null;
		// The cover target is read from the "coverimage" key.
		if (jsonAWS.has("coverimage")) {
			JSONObject jsonCover = jsonAWS.getJSONObject("coverimage");
			s3UploadCover = getS3UploadObject(jsonCover);
		}
		return s3UploadCover;
	}
	
	public S3Upload getS3ForMedium(JSONObject jsonAWS) throws JSONException {
		S3Upload s3UploadMedium = null;
		if (jsonAWS.has("medium")) {
			JSONObject jsonMedium = jsonAWS.getJSONObject("medium");
			s3UploadMedium = getS3UploadObject(jsonMedium);
		}
		return s3UploadMedium;
	}
	
	public S3Upload getS3ForSmall(JSONObject jsonAWS) throws JSONException {
		S3Upload s3UploadSmall = null;
		if (jsonAWS.has("small")) {
			JSONObject jsonSmall = jsonAWS.getJSONObject("small");
			s3UploadSmall = getS3UploadObject(jsonSmall);
		}
		return s3UploadSmall;
	}
	
    /**
     * Each ResizeTo* method starts its own thread and returns at once; the thread sets the result
     * file or the fail flag that the matching Upload* method polls. Small, medium and large copies
     * go to the cache directory as a size prefix plus csFileName, rotated by nRotateAngle.
     */
    public void ResizeToSmall()
    {
    	Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				
				Log.e(AppConstants.TAG, "ResizeToSmall Image File Path = " + imageFile.getAbsolutePath());
				
				smallFile = ResizeImage(imageFile.getAbsolutePath(), "Small_"+csFileName, SMALL_IMAGE_WIDTH, SMALL_IMAGE_HEIGHT, true,true);

				if(null==smallFile)
				{
					isSmallFail = true;
				}			
			} 
		});
    	thread.start();
    }
	
    public void ResizeToMedium()
    {
    	Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				
				Log.e(AppConstants.TAG, "ResizeToMedium Image File Path = " + imageFile.getAbsolutePath());
				
				mediumFile = ResizeImage(imageFile.getAbsolutePath(), "Medium_"+csFileName, MEDIUM_IMAGE_WIDTH, MEDIUM_IMAGE_HEIGHT, true,true);

				if(null==mediumFile)
				{
					isMediumFail = true;
				}				
			}
		});
    	thread.start();
    }
    
    /**
     * The cover is bounded by the medium width on both sides. It keeps its own file name with a
     * cover_ prefix and is never rotated.
     */
    public void ResizeToCover()
    {
    	Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				
				Log.e(AppConstants.TAG, "ResizeToCover Image File Path = " + CoverImageFile.getAbsolutePath());
				
				String csCoverFileName = CommonMethods.getFileNameFromPath(CoverImageFile.getAbsolutePath());
				
				coverFile = ResizeImage(CoverImageFile.getAbsolutePath(), "cover_"+csCoverFileName, MEDIUM_IMAGE_WIDTH, MEDIUM_IMAGE_WIDTH, true, false);

				if(null==coverFile)
				{
					isCoverFail = true;
				}				
			}
		});
    	thread.start();
    }
    
    public void ResizeToMaximum()
    {
    	Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				
				Log.e(AppConstants.TAG, "ResizeToMaximum Image File Path = " + imageFile.getAbsolutePath());
				
				maximumFile = ResizeImage(imageFile.getAbsolutePath(), "large_"+csFileName, MAXIMUM_IMAGE_WIDTH, MAXIMUM_IMAGE_HEIGHT, true,true);

				if(null==maximumFile)
				{
					isLargeFail = true;
				}				
			}
		});
    	thread.start();
    }

	/**
	 * Decodes path, scales it to fit inside width by height with the aspect ratio kept, optionally
	 * rotates it, and writes it into the cache directory under fileName. When isCacheDir is false,
	 * fileName is used as the full path. Returns null if decoding fails.
	 */
	public File ResizeImage(String path, String fileName, int width, int height, boolean isCacheDir, boolean needRotate)
	{
		File resizedImageFile = null;
		Bitmap raw_bm = CommonMethods.decodeFile(path);
		
		if (raw_bm != null) {
			
			Rect rt = calculateResizeRect(raw_bm.getWidth(), raw_bm.getHeight(), width, height);

			if (rt != null) {
				// Scaling happens before rotation, so the box limits the unrotated width and
				// height.
				raw_bm = Bitmap.createScaledBitmap(raw_bm, rt.width(), rt.height(), false);

				if (needRotate && nRotateAngle > 0) {
					raw_bm = CommonMethods.getRotatedBitmap(raw_bm, nRotateAngle);
				}
				if (isCacheDir) {
					resizedImageFile = CommonMethods.putBitmapInDisk(raw_bm, new File(myContext.getCacheDir(), fileName).getAbsolutePath());
				} else {
					resizedImageFile = CommonMethods.putBitmapInDisk(raw_bm, fileName);
				}
			}
		}
		
		return resizedImageFile;
	}
    
    /**
     * Blocks until ResizeToCover finishes, checking every 200 ms, then uploads the cover to the
     * bucket's accelerated S3 host. Returns null when resizing failed, which the caller treats as
     * a failed cover; an interrupt does not end the wait.
     */
    public AppResponse UploadCoverImage(HttpAppRequest request, S3Upload s3UploadCover) throws Exception
    {
    	AppResponse appResponse = null;
    	Log.e(AppConstants.TAG,"Star Uplaoding Large");
		while(true)
		{
			if((null!=coverFile)||(isCoverFail))
				break;
			try 
			{
				Thread.sleep(200);
			}
			catch( InterruptedException e )
			{
			}	
		}    
    	if(coverFile!=null)
		{
    		appResponse = request.uploadS3File(csHttp + s3UploadCover.csBucket+".s3-accelerate.amazonaws.com", s3UploadCover, coverFile);    		
		}
    	
    	return appResponse;
    }
    
    /**
     * Same wait-then-upload as UploadCoverImage but for the large copy; the caller treats status
     * 204 as success.
     */
    public AppResponse UploadFullImage(HttpAppRequest request, S3Upload s3UploadLarge) throws Exception
    {
    	AppResponse appResponse = null;
    	Log.e(AppConstants.TAG,"Star Uplaoding Large");
		while(true)
		{
			if((null!=maximumFile)||(isLargeFail))
				break;
			try 
			{
				Thread.sleep(200);
			}
			catch( InterruptedException e )
			{
			}	
		}    
    	if(maximumFile!=null)
		{
    		appResponse = request.uploadS3File(csHttp + s3UploadLarge.csBucket+".s3-accelerate.amazonaws.com", s3UploadLarge, maximumFile);    		
		}
    	
    	return appResponse;
    }
    
    /**
     * Same wait-then-upload, for the medium copy.
     */
    public AppResponse UploadMediumImage(HttpAppRequest request, S3Upload s3UploadMedium) throws Exception
    {
    	AppResponse appResponse = null;
    	Log.e(AppConstants.TAG,"Init Uplaoding Medium");
		while(true)
		{
			if((null!=mediumFile)||(isMediumFail))
				break;
			try 
			{
				Thread.sleep(200);
			}
			catch( InterruptedException e )
			{
			}	
		}
		if(mediumFile!=null)
		{
			appResponse = request.uploadS3File(csHttp + s3UploadMedium.csBucket+".s3-accelerate.amazonaws.com", s3UploadMedium, mediumFile);    		
		}
		
		return appResponse;
    }
    
    /**
     * Same wait-then-upload, for the small copy.
     */
    public AppResponse UploadSmallImage(HttpAppRequest request, S3Upload s3UploadSmall) throws Exception
    {
    	AppResponse appResponse = null;    	
    	Log.e(AppConstants.TAG,"Init Uplaoding Small");
		while(true)
		{
			if((null!=smallFile)||(isSmallFail))
				break;
			try 
			{
				Thread.sleep(200);
			}
			catch( InterruptedException e )
			{
			}	
		}
    	if(smallFile!=null)
		{
    		appResponse = request.uploadS3File(csHttp + s3UploadSmall.csBucket+".s3-accelerate.amazonaws.com", s3UploadSmall, smallFile);    		
		}
		
    	return appResponse;
    }
	
    /**
     * Shows the uploading dialog, then runs uploadImageOnServer on a worker thread and posts to
     * uploadImageS3ServerHandler: 1 with the result JSON, -1 when it returned null, 0 with a
     * reason on an exception.
     */
    public void uploadImageOnS3Server(final S3Upload s3UploadSmall, final S3Upload s3UploadMedium, final S3Upload s3UploadLarge, final S3Upload s3UploadCover) {
    	
		if (showProgressDialog) {
			progressDialog = ProgressDialog.show(myContext,
					"",
					myContext.getResources().getString(R.string.id_uploading_image),
					true);
			progressDialog.setCancelable(false); 
			progressDialog.setCanceledOnTouchOutside(false);
		}
		
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String responseJSON = uploadImageOnServer(s3UploadSmall, s3UploadMedium, s3UploadLarge, s3UploadCover);
					
					if (null != responseJSON) {
						
						JSONObject jsonObject = new JSONObject(responseJSON);
						if (null != uploadImageS3ServerHandler) {
							uploadImageS3ServerHandler.obtainMessage(1, jsonObject).sendToTarget();
						}
					} else {
						if (null != uploadImageS3ServerHandler) {
							uploadImageS3ServerHandler.sendEmptyMessage(-1);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					String reason = myContext.getResources().getString(R.string.id_network_response_failure);
					if (null != uploadImageS3ServerHandler) {
						uploadImageS3ServerHandler.obtainMessage(0, reason).sendToTarget();
					}
				}
			}
		});
		
		thread.start();
    }

    /**
     * Resetting the result files and flags first keeps a previous run's values from ending the new
     * polls at once. Resizing runs in parallel with the waits, and uploads go in the sequence
     * cover, large, medium, small, each only after the previous one returned 204. Any failure
     * yields null.
     */
    public String uploadImageOnServer(S3Upload s3UploadSmall, S3Upload s3UploadMedium, S3Upload s3UploadLarge, S3Upload s3UploadCover) throws Exception
	{
		AppResponse appResponse  = null;
		String string = null;
		coverFile = null;
		maximumFile = null;
		smallFile  = null;
		mediumFile = null;
		
		isSmallFail = false;
		isMediumFail = false;
		isLargeFail = false;
		isCoverFail = false;
		
		boolean bCoverOk = false;
		// Cover resizing starts only when both a cover file and a cover target exist.
		if(null!=CoverImageFile && null != s3UploadCover)
		{
			ResizeToCover();
		}
		
		if (isUploadOnlyCover == false) {
			ResizeToMaximum();
			ResizeToMedium();
			ResizeToSmall();
		}
		
		HttpAppRequest request = new HttpAppRequest(myContext); 
		
		if (null!=CoverImageFile && null != s3UploadCover) {
			appResponse = UploadCoverImage(request, s3UploadCover);
			if(appResponse!=null && appResponse.getStatusCode()==204)
			{
				bCoverOk = true;
			}
		}
		
		// bCoverOk also stays false when no cover was requested, so the missing-media listener is
		// called in that case too, from this worker thread.
		if(!bCoverOk)
		{
			if (null != mediaMissingListener) {
				mediaMissingListener.onCoverImageFailed();
			}
		}
		
		// Goes on when no cover file was given or the cover upload returned 204; a cover file with
		// no cover target leaves appResponse null, and the method returns null.
		if (null == CoverImageFile || (appResponse!=null && appResponse.getStatusCode()==204)) {
			
			// Cover-only mode stops here but still reports URLs for every size, which needs
			// non-null small, medium and large targets.
			if (isUploadOnlyCover) {
				string = populateUploadPathJSON(s3UploadSmall, s3UploadMedium, s3UploadLarge,
						s3UploadCover);
				return string;
			}

			appResponse = UploadFullImage(request, s3UploadLarge);
			
			if (appResponse != null && appResponse.getStatusCode() == 204) {
				
				appResponse = UploadMediumImage(request, s3UploadMedium);
				
				if (appResponse != null && appResponse.getStatusCode() == 204) {
					
					appResponse = UploadSmallImage(request, s3UploadSmall);
					
					if (appResponse != null && appResponse.getStatusCode() == 204) {
						// After every upload succeeds, only the small and medium cache copies are
						// deleted; the large and cover copies remain.
						smallFile.delete();
						mediumFile.delete();
						
						string = populateUploadPathJSON(s3UploadSmall, s3UploadMedium, s3UploadLarge,
								s3UploadCover);
					}
				}
			}					
		}
		
		return string;
	}
    
	public String populateUploadPathJSON(S3Upload s3UploadSmall,
			S3Upload s3UploadMedium, S3Upload s3UploadLarge, S3Upload s3UploadCover)
			throws Exception {
		JSONObject jsonMain;
		JSONObject jsonMainChild;
		String string;
		
		string = csHttp + s3UploadLarge.csBucket+".s3-accelerate.amazonaws.com" + "/" + s3UploadLarge.csKey;
		String largeImageURL = string;
		string = csHttp + s3UploadMedium.csBucket+".s3-accelerate.amazonaws.com" + "/" + s3UploadMedium.csKey;
		String mediumImageURL = string;
		string = csHttp + s3UploadSmall.csBucket+".s3-accelerate.amazonaws.com" + "/" + s3UploadSmall.csKey;
		String smallImageURL = string;
		String coverImageURL = "";
		if (null != s3UploadCover) {
			string = csHttp + s3UploadCover.csBucket+".s3-accelerate.amazonaws.com" + "/" + s3UploadCover.csKey;
			coverImageURL = string;
		}
		jsonMain = new JSONObject();
		jsonMainChild = new JSONObject();
		jsonMainChild.put("largeImageURL", largeImageURL);
		jsonMainChild.put("mediumImageURL", mediumImageURL);
		jsonMainChild.put("smallImageURL", smallImageURL);
		// The test is on CoverImageFile, not the target, so a cover target with no cover file
		// still gives an empty coverImageURL.
		if (CoverImageFile != null) {
			jsonMainChild.put("coverImageURL", coverImageURL);
		} else {
			jsonMainChild.put("coverImageURL", "");
		}
		jsonMain.put("result", jsonMainChild);
		string = jsonMain.toString();
		return string;
	}

	/**
	 * Final step for images and thumbnails. The dialog is dismissed without an isShowing check, so
	 * it expects the dialog this stage showed.
	 */
	Handler uploadImageS3ServerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (showProgressDialog) {
				progressDialog.dismiss();
			}
			
			if (msg.what == 1) {
				JSONObject jsonMain = (JSONObject)msg.obj;

				if (jsonMain.has("result")) {
					try {
						
						// A stored video result means this upload was that video's thumbnail, so
						// the listener gets the video result through onFileUploadDone.
						if (csUploadSuccessJSON != null) {
							uploadFileListener.onFileUploadDone(csUploadSuccessJSON);
						} else {
							JSONObject jsonMainChild = jsonMain.getJSONObject("result");
							uploadFileListener.onImageUploadDone(jsonMainChild);
						}
						
					} catch (JSONException e) {
						CommonMethods.showMessageBox("", (String)msg.obj, myContext);

						uploadFileListener.onFileUploadFailed();
					}
				}
			} else if (msg.what == 0) {
				CommonMethods.showMessageBox("", (String)msg.obj, myContext);
				
				uploadFileListener.onFileUploadFailed();
			}
			
			if (msg.what == -1) {
				uploadFileListener.onFileUploadFailed();
			}
		}
	};

	/**
	 * Sends imageFile unchanged to the large target; used for documents and for the video itself.
	 */
	public void uploadDocumentOnS3Server(final S3Upload s3UploadLarge) {
		if (showProgressDialog) {
			progressDialog = ProgressDialog.show(myContext,
					"",
					myContext.getResources().getString(R.string.id_upload),
					true);
			progressDialog.setCancelable(false); 
			progressDialog.setCanceledOnTouchOutside(false);
		}
		
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					
					String responseJSON = uploadDocumentOnServer(s3UploadLarge);
					if (null != responseJSON) {
						
						JSONObject jsonObject = new JSONObject(responseJSON);
						if (null != uploadDocumentS3ServerHandler) {
							uploadDocumentS3ServerHandler.obtainMessage(1, jsonObject).sendToTarget();
						}
					} else {
						if (null != uploadDocumentS3ServerHandler) {
							uploadDocumentS3ServerHandler.sendEmptyMessage(-1);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					String reason = myContext.getResources().getString(R.string.id_network_response_failure);
					if (null != uploadDocumentS3ServerHandler) {
						uploadDocumentS3ServerHandler.obtainMessage(0, reason).sendToTarget();
					}
				}
			}
		});
		
		thread.start();
    }

	/**
	 * Returns {"result":{"largeDocumentURL": url}} when the upload answers 204, else null. The
	 * target must be non-null, since its bucket and key are read directly.
	 */
	public String uploadDocumentOnServer(S3Upload s3UploadLarge) throws Exception {
		String string = null;
		
		HttpAppRequest request = new HttpAppRequest(myContext); 
		AppResponse appResponse = request.uploadS3File(csHttp + s3UploadLarge.csBucket+".s3-accelerate.amazonaws.com", s3UploadLarge, imageFile);
		
		if (appResponse.getStatusCode() == 204) {
			string = csHttp + s3UploadLarge.csBucket+".s3-accelerate.amazonaws.com" + "/" + s3UploadLarge.csKey;
			String largeDocumentURL = string;
			JSONObject jsonMain = new JSONObject();
			JSONObject jsonMainChild = new JSONObject();
			jsonMainChild.put("largeDocumentURL", largeDocumentURL);
			jsonMain.put("result", jsonMainChild);
			string = jsonMain.toString();
		}
		
		return string;
	}

	/**
	 * Final step for documents; for a video it stores the result and goes on to the thumbnail
	 * instead of reporting.
	 */
	Handler uploadDocumentS3ServerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (showProgressDialog) {
				progressDialog.dismiss();
			}
			if (msg.what == -1) {
				uploadFileListener.onFileUploadFailed();
			}
			
			if (msg.what == 1) {
				JSONObject jsonMain = (JSONObject)msg.obj;

				if (jsonMain.has("result")) {
					try {
						
						if (isVideoFile) {
							// The thumbnail is sent as jpg, since uploadThumbFile receives
							// csMimeType as file_type.
							csExtension = "jpg";
							csMimeType = "image/jpg";
							csUploadSuccessJSON = jsonMain.getJSONObject("result");
							
							// MINI_KIND asks the platform for a small frame thumbnail. The
							// thumbnail name swaps csFileName's extension for jpg, e.g.
							// "u7_1234.mp4" becomes "u7_1234.jpg".
							Bitmap bThumb = ThumbnailUtils.createVideoThumbnail(imageFile.getAbsolutePath(),
									MediaStore.Images.Thumbnails.MINI_KIND);
							String thumbName = CommonMethods.getFileNameFromPath(csFileName);
							thumbName = thumbName.substring(0, csFileName.lastIndexOf("."));
							thumbName = thumbName + "." + csExtension;
							
							File file = new File(myContext.getCacheDir(), thumbName);
							file = CommonMethods.putBitmapInDisk(bThumb, file.getAbsolutePath());
							
							// onFileUploadDone fires only after this thumbnail has been uploaded.
							uploadThumbFile(file, "message", csMimeType, thumbName);
						} else {
							JSONObject jsonMainChild = jsonMain.getJSONObject("result");
							uploadFileListener.onFileUploadDone(jsonMainChild);
						}
					} catch (JSONException e) {
						CommonMethods.showMessageBox("", (String)msg.obj, myContext);
						
						uploadFileListener.onFileUploadFailed();
					}
				}
			} else if (msg.what == 0) {
				CommonMethods.showMessageBox("", (String)msg.obj, myContext);
				
				uploadFileListener.onFileUploadFailed();
			}
		}
	};
	
    /**
     * Reads the seven fields of one signed target. A missing field makes getString throw; the
     * catch block shows the error, tells the listener the upload failed and returns null, which
     * callers pass on unchanged.
     */
    public S3Upload getS3UploadObject(JSONObject jsonObject)
    {
    	S3Upload s3Upload = null;
    	try 
    	{
			String key = jsonObject.getString("key");
			String acl = jsonObject.getString("acl");
			String contenttype = jsonObject.getString("contenttype");
			String awsid = jsonObject.getString("awsid");
			String policy = jsonObject.getString("policy");
			String sig = jsonObject.getString("sig");
			String bucket = jsonObject.getString("bucket");
			s3Upload = new S3Upload(key,acl,contenttype,awsid,policy,sig,bucket);  
		}
    	catch (JSONException e) 
    	{
			CommonMethods.showMessageBox("", e.getMessage(), myContext);
			uploadFileListener.onFileUploadFailed();
		}
    	return s3Upload;
    }
    
	/**
	 * Fits the source inside the box with the aspect ratio kept, width first then height, and
	 * never enlarges; results are truncated to int. E.g. 3000x2000 into 1200x1200 gives 1200x800,
	 * and 1000x3000 into 400x400 gives 400x1200 after the first step, then 133x400.
	 */
	public Rect calculateResizeRect(float srcWidth, float srcHeight, float destWidth, float destHeight) {
		float width, height;
		width = srcWidth;
		height = srcHeight;
		if (width > destWidth) {
			float scale = destWidth / width;
			height *= scale;
			width *= scale;
		}
		if (height > destHeight) {
			float scale = destHeight / height;
			width *= scale;
			height *= scale;
		}
		return new Rect(0,0,(int)width, (int)height);
	}
    
	/**************************** upload video *******************************************/

	public void initVideoVariable(File videoFilePath, String fileName, String ext) {
		// Marks the upload as a video so signKeyVideoHandler and the document handler take the
		// video path, and clears any stored result from an earlier video. Name precedence matches
		// initImageVariable.
		csUploadSuccessJSON = null;
		
		this.imageFile = videoFilePath;

		this.isImageFile = false;
		this.isVideoFile = true;
		this.csExtension = "jpg";
		
		if (fileName.length() > 0) {
			this.csFileName = fileName;
		} else if (ext.length() > 0) {
			this.csFileName = generateFileName(ext);
		} else {
			
			ext = CommonMethods.getFileExt(videoFilePath.getAbsolutePath());
			this.csFileName = generateFileName(ext);
		}
	}
	
	/**
	 * Runs apart from the S3 flow: hands the file to VimeoUpload and forwards its callbacks to
	 * uploadVideoListener, which must be set first. A null or empty failure reason is passed on as
	 * ""; an exception while starting is only printed, and no callback fires.
	 */
	public void uploadVideoOnVimeoServer(String videoPath, String videoName) {

		try {
			
			VimeoUpload vimeoUpload = new VimeoUpload(myContext);
			vimeoUpload.setListener(new VimeoUpload.UploadFileListener() {
				
				@Override
				public void onUploadDone(VimeoVideoInfo vimeoVideoInfo) {
					uploadVideoListener.onVideoUploadDone(vimeoVideoInfo);
				}
				
				@Override
				public void onUploadProgress(int progress) {
					uploadVideoListener.onShowUploadViewProgress(progress);
				}
				
				@Override
				public void onFileUploadFailed(String reason) {
					if (reason != null && reason.length() > 0) {
						uploadVideoListener.onVideoUploadFailed(reason);
					} else {
						uploadVideoListener.onVideoUploadFailed("");
					}
				}
			});
			
			vimeoUpload.UploadVideo(videoPath, videoName);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void mediaMissingEmail() {
	}
	
	/**
	 * onFileUploadDone receives a document's result or, for a video, the video's result;
	 * onImageUploadDone receives the object built by populateUploadPathJSON.
	 */
	public interface UploadFileListener extends EventListener{
		public void onFileUploadDone(final JSONObject jsonObject);
		public void onFileUploadFailed();
		void onImageUploadDone(final JSONObject jsonResult);
	}
	
	/**
	 * Callbacks for the Vimeo path only.
	 */
	public interface UploadVideoListener extends EventListener{
		public void onShowUploadViewProgress(final int progress);
		public void onVideoUploadDone(VimeoVideoInfo vimeoVideoInfo);
		public void onVideoUploadFailed(String str);
	}
	
	/**
	 * Called on the image worker thread, not the UI thread, whenever no cover was uploaded with
	 * status 204.
	 */
	public interface MediaMissingListener extends EventListener{
		public void onCoverImageFailed();
	}
	
	/**
	 * The two setListener overloads differ only in argument type, so an object implementing both
	 * interfaces needs a cast to pick one.
	 */
	public void setListener(UploadFileListener listener) {
		this.uploadFileListener = listener;
	}
	
	public void setUploadVideoListener(UploadVideoListener listener) {
		this.uploadVideoListener = listener;
	}
	
	public void setListener(MediaMissingListener listener) {
		this.mediaMissingListener = listener;
	}

	
    /******************************  upload thumb on s3 server ************************************/
	
    Handler signKeyForThumbHandler = new Handler() {
		// Handles the thumbnail's createsignkey reply: only the three size targets are read, and
		// the cover target is passed as null, so no cover is resized or uploaded.
		@Override
		public void handleMessage(Message msg) {
			
			if (showProgressDialog) {
				progressDialog.dismiss();
			}
			if (msg.what == -1) {
				uploadFileListener.onFileUploadFailed();
			}

			if (msg.what == 1) {
				try {
					JSONObject jsonMain = (JSONObject)msg.obj;
					
					if (jsonMain.has("aws")) {				
						
						JSONObject jsonAWS = jsonMain.getJSONObject("aws");
						S3Upload s3UploadLarge = null;
						S3Upload s3UploadMedium = null;
						S3Upload s3UploadSmall = null;
						
						if (jsonAWS.has("large")) {
							JSONObject jsonLarge = jsonAWS.getJSONObject("large");
							s3UploadLarge = getS3UploadObject(jsonLarge);
						}
						
						if (jsonAWS.has("medium")) {
							JSONObject jsonMedium = jsonAWS.getJSONObject("medium");
							s3UploadMedium = getS3UploadObject(jsonMedium);
						}
						
						if (jsonAWS.has("small")) {
							JSONObject jsonSmall = jsonAWS.getJSONObject("small");
							s3UploadSmall = getS3UploadObject(jsonSmall);
						}
						
						uploadImageOnS3Server(s3UploadSmall, s3UploadMedium, s3UploadLarge, null);
						
					} else {
						/* error occured */

						JSONObject jsonResult = jsonMain.getJSONObject("result");
						String status = jsonResult.getString("status");
						
						// Unlike signKeyHandler, every error code here shows a plain message.
						if (jsonResult.has("code")) {
							String code = jsonResult.getString("code");
							String reason = jsonResult.getString("reason");
							CommonMethods.showMessageBox("", reason, myContext);
						}
						
						uploadFileListener.onFileUploadFailed();
					}
					
				} catch (JSONException e) {
					CommonMethods.showMessageBox("", e.getMessage(), myContext);
					uploadFileListener.onFileUploadFailed();
				}
			} else if (msg.what == 0) {
				CommonMethods.showMessageBox("", (String)msg.obj, myContext);
				
				uploadFileListener.onFileUploadFailed();
			}
		}
	};
	
	/**
	 * Leaves isVideoFile and csUploadSuccessJSON untouched so the stored video result survives
	 * until the image handler reports it. Clearing the cover and the cover-only flag sends the
	 * thumbnail through all three sizes.
	 */
	public void initThumbVariable(File imagePath, String fileName) {
		this.imageFile = imagePath;
		this.CoverImageFile = null;
		this.isUploadOnlyCover = false;
		this.csFileName = fileName;
	}
	
    /******************************  upload video on s3 server ************************************/
	
    Handler signKeyVideoHandler = new Handler() {
		// Handles the video's createsignkey reply: the video goes to the large target through the
		// document path.
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == -1) {
				uploadFileListener.onFileUploadFailed();
			}
			
			// Here the -1 failure callback fires before the dialog is dismissed.
			if (showProgressDialog) {
				progressDialog.dismiss();
			}

			if (msg.what == 1) {
				try {
					JSONObject jsonMain = (JSONObject)msg.obj;
					
					if (jsonMain.has("aws")) {				
						
						JSONObject jsonAWS = jsonMain.getJSONObject("aws");
						S3Upload s3UploadLarge = null;
						
						if (jsonAWS.has("large")) {
							JSONObject jsonLarge = jsonAWS.getJSONObject("large");
							s3UploadLarge = getS3UploadObject(jsonLarge);
						}
						
						uploadDocumentOnS3Server(s3UploadLarge);
						
					} else {
						/* error occured */

						JSONObject jsonResult = jsonMain.getJSONObject("result");
						String status = jsonResult.getString("status");
						
						if (jsonResult.has("code")) {
							String code = jsonResult.getString("code");
							String reason = jsonResult.getString("reason");
							CommonMethods.showMessageBox("", reason, myContext);
						}
						
						uploadFileListener.onFileUploadFailed();
					}
					
				} catch (JSONException e) {
					CommonMethods.showMessageBox("", e.getMessage(), myContext);
					uploadFileListener.onFileUploadFailed();
				}
			} else if (msg.what == 0) {
				CommonMethods.showMessageBox("", (String)msg.obj, myContext);
				
				uploadFileListener.onFileUploadFailed();
			}
		}
	};
	
	
}
