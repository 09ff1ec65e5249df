/*
 * Sends JSON requests to the Vimeo REST API over HTTPS and wraps each reply in an AppResponse of
 * status code and body stream. checkUploadQuota, createVideo and deleteVideo each pick a path and
 * method and pass them to RunAPIRequest. RunAPIRequest opens a connection through
 * getHttpConnection, which adds the bearer token, a JSON content type and a versioned Accept
 * header, then writes any body and picks the normal or error stream by status. getVideoDetail
 * instead makes an unauthenticated plain HTTP GET to the older per-video JSON endpoint. An
 * IOException in RunAPIRequest, or any exception in getVideoDetail, yields null.
 */
package com.ixsavel.workapp_v2.vimeo;

import android.content.Context;

import com.ixsavel.classes.AppResponse;
import com.ixsavel.utils.CommonEnum;
import com.ixsavel.utils.Logger;
import com.ixsavel.workapp.WorkAppApplication;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class VimeoAPIRequest {
    public static final String ACCESS_TOKEN      	= "YOUR_VIMEO_ACCESS_TOKEN";
	public static final String csVIDEODETAILBASEURL = "http://vimeo.com/api/v2/video/";
	public static final String csBaseURL        	= "https://api.vimeo.com/";
    Context myContext;
    public VimeoAPIRequest(Context mContext) 
	{
		myContext = mContext;
	}

	public AppResponse checkUploadQuota() throws Exception
	{
		String actionType = "GET";
		String csPath = "me";
		// An empty body string makes RunAPIRequest skip writing, so this GET carries no payload.
		return RunAPIRequest(csPath, actionType, "");
	}

	public AppResponse createVideo(long lFileSize, String csTitle) throws Exception
	{
		String actionType = "POST";
		String csPath = "me/videos";

		try {
			JSONObject uploadJO = new JSONObject();
			JSONObject jsonObject = new JSONObject();
			JSONObject privacyJO = new JSONObject();

			uploadJO.put("approach", "tus");
			// The size in bytes is sent up front for the tus approach; the body ends up as
			// {"upload":{"approach":"tus","size":N},"name":title,"privacy":{"view":...}}.
			uploadJO.put("size", lFileSize);

			privacyJO.put("view", "anybody");

			// Beta builds create unlisted videos; every other release mode uses anybody.
			if(WorkAppApplication.RELEASE_MODE== CommonEnum.ReleaseMode.eBeta)
				privacyJO.put("view", "unlisted");
			else
				privacyJO.put("view", "anybody");

			jsonObject.put("upload", uploadJO);
			jsonObject.put("name", csTitle);
			jsonObject.put("privacy", privacyJO);


			String csData = jsonObject.toString();

			return RunAPIRequest(csPath, actionType, csData);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Reached only when building the JSON throws, so callers get null.
		return  null;

	}

	public AppResponse deleteVideo(String csVideoId) throws Exception
	{
		String actionType = "DELETE";
		String csPath = "me/videos/" + csVideoId;
		// A null body means nothing is written for the delete.
		return RunAPIRequest(csPath, actionType, null);
	}

	public AppResponse RunAPIRequest(String csPath, String csMethod, String csData)
	{
		String csURL;
		HttpsURLConnection connection = null;
		try {
			csURL = csBaseURL + csPath;
			connection = getHttpConnection(csURL, csMethod);
			
			// Opening the output stream is what sends a body, so it happens only for non-empty
			// data; the GET and DELETE calls pass empty or null.
			if(csData != null && csData.length() > 0)
			{
				OutputStreamWriter osw = new OutputStreamWriter(connection.getOutputStream());
				osw.write(csData);
				osw.flush();
				osw.close();
			}

			InputStream inputStream;
			int nResponseCode =  connection.getResponseCode();
			// Only status 200 reads getInputStream; every other code, including other 2xx codes,
			// hands getErrorStream to AppResponse.
			if(nResponseCode == 200)
			{
				inputStream = connection.getInputStream();
			}
			else
			{
				inputStream = connection.getErrorStream();
			}
			return new AppResponse(nResponseCode, inputStream);
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Reached after an IOException, so callers must handle a null AppResponse.
		return null;
	}
	
	
	/**
	 * Create custom http connection
	 * @param url : Connection URL.
	 * @return : Return Http connection object.
	 */
	public static HttpsURLConnection getHttpConnection(String url, String actionType){
		HttpsURLConnection conn = null;
		try
		{
			// The cast succeeds only for https URLs. Any failure here, such as a method name that
			// setRequestMethod rejects, is logged and yields null.
			conn = (HttpsURLConnection) new URL(url).openConnection();
			conn.setRequestMethod(actionType);

			conn.setRequestProperty("Authorization", "bearer " + ACCESS_TOKEN);
			conn.setRequestProperty("Content-Type", "application/json");
			conn.setRequestProperty("Accept", "application/vnd.vimeo.*+json;version=3.4");
			
		} catch (Exception e) {
			Logger.errorLog(e.getMessage());
			conn = null;
		}
		return conn;		
	}

	public  AppResponse getVideoDetail(String csVideoId)
	{
		try
		{
			String csVideoDetailURL = csVIDEODETAILBASEURL + csVideoId + ".json";
			// Plain HTTP with no authorization header, unlike RunAPIRequest; e.g. id 123 appends
			// "123.json" to the base.
			HttpURLConnection connection = (HttpURLConnection) new URL(csVideoDetailURL).openConnection();
			InputStream inStream;
			int nResponseCode = connection.getResponseCode();
			if (nResponseCode == 200) {
				inStream = connection.getInputStream();
			} else {
				inStream = connection.getErrorStream();
			}
			AppResponse appResponse = new AppResponse(nResponseCode, inStream);
			Logger.errorLog("Video Detail", appResponse.getContentData());
			return appResponse;
		}
		catch(Exception e)
		{
			Logger.errorLog("VidDetail Error", e.getMessage());
		}
		return null;
	}
}
