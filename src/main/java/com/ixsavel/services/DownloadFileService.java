package com.ixsavel.services;

import android.app.IntentService;
import android.content.Intent;

import com.ixsavel.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class DownloadFileService extends IntentService {

	private static final String TAG = "DownloadFileService";
	DownloadFileService myContext;
	//URL to destination path, and the queue of URLs to download
	HashMap<String,String> URLToPathMap=new HashMap<String,String>();
	ArrayList<String> FileURLs=new ArrayList<String>();
	
	public DownloadFileService() {

		super("DownloadFileService");
	}
	@Override
	protected void onHandleIntent(Intent intent){
		//Service is Started
		myContext=this;
		
	}
	

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent!=null){
			//Intent will have the URL and File Path
			String fileURL = intent.getStringExtra("fileURL");
			String downloadPath = intent.getStringExtra("downloadPath");
			synchronized(FileURLs){
			if(URLToPathMap.get(fileURL)==null){
				//Add the file to the list of files for download
				URLToPathMap.put(fileURL, downloadPath);
				
				//If we are not in Loop Start loop
				if(FileURLs.size()<=0){
					FileURLs.add(fileURL);
					//We do this then all the future files will get added to this list
					startDownloadFiles();
				}else{
					FileURLs.add(fileURL);
				}
			}
			}
		}

		return START_STICKY;
		
	}

	
	public void startDownloadFiles(){
		new Thread(new Runnable(){

			@Override
			public void run() {
				// Keep Processing in ArrayList else Stop if Empty
				try{
					while(true){
						String fileURL;
						String path;
						synchronized(FileURLs){
							if(FileURLs.size()<=0) break;
							fileURL=FileURLs.get(0);
							path=URLToPathMap.get(fileURL);
						}
						DownloadFile(fileURL,path);
						synchronized(FileURLs){
							URLToPathMap.remove(fileURL);
							FileURLs.remove(0);
							if(FileURLs.size()<=0) break;
						}
					}
				}
				catch(Exception e){
					e.printStackTrace();
				}
				
			}
			
		}).start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	public void DownloadFile(String sourcePath, String destinationPath){
    	int count;
    	//Source Path
    	URL url;
    	Logger.errorLog(TAG,"Download URL = "+sourcePath);
    	//Destination Path 
    	OutputStream output=null;
    	InputStream input=null;
    	HttpURLConnection urlConnection=null;
		//Get the download url using the source Path
    	try{
    		url = new URL(sourcePath);
    		urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();

            if(urlConnection.getResponseCode()==HttpURLConnection.HTTP_OK){
	            urlConnection.getContentLength();
            
	            // download the file
	            input = urlConnection.getInputStream();
	            
				output = new FileOutputStream(destinationPath);
				byte data[] = new byte[4096];
				while ((count = input.read(data)) != -1) {
					output.write(data, 0, count);
				}
				//Success
            }else{
	            throw new IOException("HTTP response "+urlConnection.getResponseCode());
            }
    		
    	}
    	catch(Exception e){
    		e.printStackTrace();
    		Logger.errorLog(TAG,"Download failed = "+sourcePath+" : "+e);
    		if(output!=null)
    			new File(destinationPath).delete();
    	}
    	finally{
			try {
				if (output != null)
					output.close();
				if (input != null)
					input.close();
			} catch (IOException ignored) {
			}

			if (urlConnection != null){
				urlConnection.disconnect();
			}
    	}
    	
    }
    
}
