/*
 * Shows a grid of one chat's image, audio and video attachments and lets the user select some of
 * them and delete them on the server and on the device. init loads the attachment messages for the
 * chat ID from the intent and binds them through MediaAdapter. A tap opens the full-screen viewer,
 * while a long press starts a selection mode kept in long_click and deleteMessagesList. The trash
 * icon asks for confirmation, and deleteMessages sends the selected IDs from a background thread.
 * deleteMessageHandler then runs on the main thread, removes the local files and database rows,
 * and reloads the list.
 */
package com.ixsavel.workapp_v2.message;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsavel.classes.AppResponse;
import com.ixsavel.database.MessageModuleParser;
import com.ixsavel.services.DownloadFileService;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;
import com.ixsavel.workapp_v2.message.classes.AppMessage;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaControllerActivity extends Activity implements View.OnClickListener 
{
	GridView gridViewMedia;
	ImageView back_img, trash_icon;
	String csChatID;
	RelativeLayout trash_layout;
	/**
	 * True while the grid is in selection mode. A long press sets it; the back key, the back icon
	 * or deselecting the last cell clears it.
	 */
	Boolean long_click = false;
	/**
	 * Messages currently ticked for deletion. getView checks membership with contains, so ticks
	 * survive each redraw.
	 */
	ArrayList<AppMessage> deleteMessagesList = null;
	/**
	 * Attachment messages of the chat. MediaAdapter reads this field directly, so replacing it
	 * after a deletion changes what the grid shows on the next notifyDataSetChanged.
	 */
	ArrayList<AppMessage> appMessagesList = null;
	MediaControllerActivity myContext;
	MessageModuleParser messageModuleParser;
	ProgressDialog progressDialog;
	MediaAdapter mediaAdapter = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// The theme is set before super.onCreate and setContentView so the inflated views pick it
		// up.
		if (CommonMethods.isBuildBelowLollipop())
		{
			setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
		}

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_media_controller_v2);
		Intent intent = getIntent();
		// getStringExtra returns null when the extra is absent. The chat ID feeds the database
		// query and every local file path below.
		csChatID = intent.getStringExtra("csChatID");
		init();
	}
		
	private void init()
	{
		myContext = this;
		messageModuleParser = new MessageModuleParser(myContext);
		appMessagesList = messageModuleParser.getAllAttachmentMessage(csChatID);
		gridViewMedia = (GridView) findViewById(R.id.gridViewMedia);
		back_img = (ImageView) findViewById(R.id.back_img);
		trash_icon = (ImageView)findViewById(R.id.trash_img);
		trash_layout = (RelativeLayout)findViewById(R.id.trash_layout);
		deleteMessagesList = new ArrayList<AppMessage>();
		// On tablets the grid gets five columns of a fifth of the screen width each. On phones
		// only the width is set, a third of the screen, so a 1080-pixel screen gives 360-pixel
		// columns, and the column count is not set here.
		if (getResources().getBoolean(R.bool.isTablet)) 
		{
			int nWidth = CommonMethods.getScreenWidth(myContext);
			gridViewMedia.setColumnWidth(nWidth / 5);
			gridViewMedia.setNumColumns(5);
		} 
		else 
		{
			int nWidth = CommonMethods.getScreenWidth(myContext);
			gridViewMedia.setColumnWidth(nWidth / 3);
		} 
				
		back_img.setOnClickListener(this);
		trash_icon.setOnClickListener(this);
		// Selection mode starts off, with the trash bar hidden.
		trash_layout.setVisibility(View.GONE);
		long_click = false;
		mediaAdapter = new MediaAdapter(myContext, appMessagesList);
		gridViewMedia.setAdapter(mediaAdapter);
	}

	@Override
	public void onBackPressed() 
	{
		// While selecting, back leaves selection mode instead of closing the screen.
		// notifyDataSetChanged redraws the cells so their ticks disappear.
		if(long_click)
		{
			long_click = false;
			deleteMessagesList.clear();
			mediaAdapter.notifyDataSetChanged();
			trash_layout.setVisibility(View.GONE);
		}
		else
			finish();
	}
	
	/**
	 * An ArrayAdapter whose getCount and getView both index the outer appMessagesList, not the
	 * list handed to super. This is why reassigning that field is enough to show a reloaded list.
	 */
	public class MediaAdapter extends ArrayAdapter<AppMessage> 
	{
		Context context;
		private LayoutInflater mInflater;
		public MediaAdapter(Context context, ArrayList<AppMessage> items) 
		{
			super(context, 0, items);
			this.context = context;
		}
		
		@Override
		public int getCount() 
		{
			// Count and positions come from the same list that getView indexes, so the two always
			// agree.
			return appMessagesList.size();
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			final AppMessage appMessage = appMessagesList.get(position);
			// A new cell is inflated on every call and convertView is not reused, so each cell
			// gets its own listeners bound to its position. Inflating with the parent and false
			// yields GridView layout params, which is what makes the cast below hold.
			View v = LayoutInflater.from(getContext()).inflate(R.layout.media_controller_cell,parent,false);
			AbsListView.LayoutParams viewParam = (AbsListView.LayoutParams) v.getLayoutParams();
			Log.e(AppConstants.TAG, "viewParam before = " + viewParam.width);
			// Each cell is made square, with a side equal to the grid's current width divided by
			// the column count. For example, a 900-pixel-wide grid on a phone gives 300×300 cells.
			if (getResources().getBoolean(R.bool.isTablet)) 
			{
				viewParam.width = gridViewMedia.getWidth() / 5;
				viewParam.height = gridViewMedia.getWidth() / 5;
				Log.e(AppConstants.TAG, "viewParam after = " + viewParam.width);
			}
			else
			{
				viewParam.width = gridViewMedia.getWidth() / 3;
				viewParam.height = gridViewMedia.getWidth() / 3;
				Log.e(AppConstants.TAG, "viewParam after = " + viewParam.width);
			}
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.status_bar = (RelativeLayout)v.findViewById(R.id.status_bar);
			viewHolder.text_video_duration = (TextView)v.findViewById(R.id.text_video_duration);
			// The tick is kept as a final local, not in the holder, so this cell's click and
			// long-click listeners can toggle it.
			final ImageView tick_img = (ImageView)v.findViewById(R.id.tick_img);
			viewHolder.img_thumbnail = (ImageView)v.findViewById(R.id.img_thumbnail);
			viewHolder.play_video = (ImageView)v.findViewById(R.id.play_video);
			v.setTag(viewHolder);
			
			// The tick mirrors deleteMessagesList, so a redraw after notifyDataSetChanged shows or
			// clears it.
			if(deleteMessagesList.contains(appMessage))
				tick_img.setVisibility(View.VISIBLE);
			else
				tick_img.setVisibility(View.GONE);
			
			// Image cells hide the status bar that carries the duration. Audio cells hide only the
			// play icon and show no thumbnail. Video cells show a thumbnail, the play icon and the
			// duration.
			if( appMessage.eAppMessageType == AppMessage.AppMessageType.eImage )
			{
				viewHolder.status_bar.setVisibility(View.GONE);
			
				// Only the file name of the medium-size path is kept; it is then looked up in the
				// chat's local folder.
				String csFilePath = CommonMethods.getFileNameFromPath(appMessage.mediaInfo.csMediumPath);
				String csLocalPath = CommonMethods.getLocalPathOfFile(myContext, csFilePath, csChatID, false);
				// A photo the user sent is kept in the large folder only.
				if (!new File(csLocalPath).exists())
					csLocalPath = CommonMethods.getLocalFilePath(myContext, appMessage.mediaInfo.csMediaFull, csChatID, true);
				CommonMethods.ShowImageFromDir(myContext, viewHolder.img_thumbnail, csLocalPath);

			}
			else if ( appMessage.eAppMessageType == AppMessage.AppMessageType.eAudio )
			{
				viewHolder.play_video.setVisibility(View.GONE);
				String duration_text = "";
				// Minutes and seconds. For example, 7 gives "00:07" and 75 gives "01:15".
				duration_text = CommonMethods.getDurationText(appMessage.documentInfo.nDuration);
				
				viewHolder.text_video_duration.setText(duration_text);
			}
			else if ( appMessage.eAppMessageType == AppMessage.AppMessageType.eVideo ) 
			{							
				// A video's thumbnail path is derived from its document URL, then found locally by
				// file name, as for images.
				String csThumbPath = CommonMethods.getThumbnailPath(appMessage.documentInfo.csDocumentURL);
				String csFilePath = CommonMethods.getFileNameFromPath(csThumbPath);
				String csLocalPath = CommonMethods.getLocalPathOfFile(myContext, csFilePath, csChatID, false);
				CommonMethods.ShowImageFromDir(myContext, viewHolder.img_thumbnail, csLocalPath);
					
				String duration_text = "";
				duration_text = CommonMethods.getDurationText(appMessage.documentInfo.nDuration);
					
				viewHolder.text_video_duration.setText(duration_text);
				}
			
			v.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// Outside selection mode, every media type opens FullScreenMediaActivity with
					// the chat and message IDs; the three branches send the same extras.
					if( !long_click )
					{
						if( appMessage.eAppMessageType == AppMessage.AppMessageType.eImage )
						{
							Intent intent = new Intent(myContext, FullScreenMediaActivity.class);
							intent.putExtra("csChatID", csChatID);
							intent.putExtra("csMessageID", appMessage.csMessageID);
							startActivity(intent);
						}
						else if( appMessage.eAppMessageType == AppMessage.AppMessageType.eAudio )
						{
							Intent intent = new Intent(myContext, FullScreenMediaActivity.class);
							intent.putExtra("csChatID", csChatID);
							intent.putExtra("csMessageID", appMessage.csMessageID);
							startActivity(intent);
						}
						else if( appMessage.eAppMessageType == AppMessage.AppMessageType.eVideo )
						{
							Intent intent = new Intent(myContext, FullScreenMediaActivity.class);
							intent.putExtra("csChatID", csChatID);
							intent.putExtra("csMessageID", appMessage.csMessageID);
							startActivity(intent);
						}
					}
					else
						if( tick_img.getVisibility() == View.VISIBLE ) 
						{
							// In selection mode a tap toggles the cell. Removing the last selected
							// item also hides the trash bar and leaves selection mode.
							tick_img.setVisibility(View.GONE);
							deleteMessagesList.remove(appMessagesList.get(position));
							if( deleteMessagesList.size() <= 0 ) 
							{
								trash_layout.setVisibility(View.GONE);
								long_click = false;
							}
						} 
						else 
						{
							tick_img.setVisibility(View.VISIBLE);
							trash_layout.setVisibility(View.VISIBLE);
							deleteMessagesList.add(appMessagesList.get(position));							
						}
				}
			});
			
			v.setOnLongClickListener(new View.OnLongClickListener() 
			{
				@Override
				public boolean onLongClick(View v) 
				{
					// A long press enters selection mode and ticks this cell. The contains check
					// stops an already selected cell from being added twice, and returning true
					// consumes the press so the tap listener does not also fire.
					long_click = true;
					if (!deleteMessagesList.contains(appMessagesList.get(position)))
						deleteMessagesList.add(appMessagesList.get(position));
					tick_img.setVisibility(View.VISIBLE);
					trash_layout.setVisibility(View.VISIBLE);
					return true;
				}
			});
			return v;
		}
	}
	
	public void onClick(View v)
	{
		switch(v.getId())
		{
		// The back icon behaves like the back key: it first cancels a selection, and only then
		// closes the screen.
		case R.id.back_img:
			if(long_click)
			{
				long_click = false;
	    		deleteMessagesList.clear();
	    		trash_layout.setVisibility(View.GONE);
	    		mediaAdapter.notifyDataSetChanged();
			}
			else
				finish();
				
			break;
		case R.id.trash_img:
			// With nothing selected, the trash icon does nothing.
			if( deleteMessagesList.size() > 0)
			{
				removeMessages();
			}
			break;
		}
	}
	
	/**
	 * Asks for confirmation. Only the Yes button calls deleteMessages; No just closes the dialog.
	 */
	public void removeMessages()
	{
		try
		{
			String csFmt = getResources().getString(R.string.id_do_you_want_to_delete_text);
		    String csAlertText = String.format(csFmt, getResources().getString(R.string.id_messages));

			AlertDialog.Builder dialog = new AlertDialog.Builder(
					new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
			dialog.setMessage(csAlertText);
			dialog.setTitle(getResources().getString(R.string.id_do_you_want_to_delete));
			dialog.setPositiveButton(getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which) 
				{
					deleteMessages();
					dialog.cancel();
				}
			});
			dialog.setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which) 
				{
					dialog.cancel();
				}
			});
			dialog.show();
		} 
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void deleteMessages()
	{
	    // A modal, non-cancellable progress dialog stays until deleteMessageHandler dismisses it.
	    // That handler does so first for every result code.
	    progressDialog = ProgressDialog.show(
				MediaControllerActivity.this, "",
				getResources().getString(R.string.id_deleting), true);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		
		// The network call runs off the main thread. Results reach deleteMessageHandler, which is
		// created with the activity and so runs on the main thread.
		new Thread(new Runnable() 
		{
			@Override
			public void run()
			{
				HttpAppRequest httpReq = new HttpAppRequest(myContext);
				
				try
				{
					// Builds a body of the form
					// {"data":{"type":"message"},"message_id":[{"id":"..."},...],"lang":"..."},
					// with one id entry per selected message.
					JSONObject jObj = new JSONObject();
		    		JSONObject subObj = new JSONObject();
		    		JSONObject roomObj = new JSONObject();
		    		subObj.put("type", "message");
		    		jObj.put("data",subObj);
		    		JSONArray messageArray = new JSONArray();
		    		for(int msg = 0; msg < deleteMessagesList.size(); msg++)
					{
		    			JSONObject msgObj = new JSONObject();
		    			AppMessage appMessage = deleteMessagesList.get(msg);
		    			msgObj.put("id", appMessage.csMessageID);
		    			messageArray.put(msgObj);
					}
		    		jObj.put("message_id", messageArray);
		    		
		    		jObj.put("lang", CommonMethods.getLangCode());
		    		Log.e(AppConstants.TAG,"AppMessage Delete Param = " + jObj.toString());
					// The request is sent with PUT to the release base URL plus this path.
					AppResponse appResponse = httpReq.putJSONData(
							WorkAppApplication.RELEASE_MODE.getBaseURL() + "/mdf",
							jObj.toString(), true);
					
					// Only an HTTP 200 body is read. Any other status sends what -1, which only
					// dismisses the progress dialog.
					if (appResponse.getStatusCode() == HttpURLConnection.HTTP_OK)
					{
						BufferedReader responseBR = new BufferedReader(
								new InputStreamReader(appResponse.getContent()));
						StringBuffer responseSB = new StringBuffer("");
						String line = "";
						// The body is joined line by line. If it is not valid JSON, new JSONObject
						// throws and the catch below reports a network failure.
						String NL = System.getProperty("line.separator");
						try {
							while ((line = responseBR.readLine()) != null) {
								responseSB.append(line + NL);
							}
						} finally {
							responseBR.close();
						}
						String responseStr = responseSB.toString();
						Log.e(AppConstants.TAG, responseStr);
						JSONObject responseObj = new JSONObject(responseStr);
						Log.e(AppConstants.TAG, responseStr);
						deleteMessageHandler.obtainMessage(1, responseObj).sendToTarget();
					} 
					else 
					{
						deleteMessageHandler.sendEmptyMessage(-1);
					}
				} 
				catch (Exception exception) 
				{
					// Any exception here, including one while building or parsing JSON, is shown
					// to the user as the network failure text via what 0.
					exception.printStackTrace();
					String errmsg = myContext.getResources().getString(R.string.id_network_response_failure);
					deleteMessageHandler.obtainMessage(0, errmsg).sendToTarget();
				}
			}
}).start();
	}
	/**
	 * Result codes: 1 carries the parsed response object, 0 carries an error string, and -1
	 * carries nothing.
	 */
	Handler deleteMessageHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			progressDialog.dismiss();
			if (msg.what == 1)
			{
				try
				{
					JSONObject jObj = (JSONObject) msg.obj;
					// The status is compared without regard to case. The Error key is checked
					// separately afterwards, so one response may trigger both cleanup and a
					// message box.
					if (jObj.has("status") && jObj.getString("status").equalsIgnoreCase("success"))
					{
						//delete the message files and reload the media list
						ArrayList<String> deleteMessageIDList = new ArrayList<String>();
						for(int i = 0; i < deleteMessagesList.size(); i++)
						{
							AppMessage appMessage = deleteMessagesList.get(i);
							String csOriginalPath = "";
							String csThumbPath = "";
							String csImagePath = "";
							// Images use their full media path and other types use their document
							// URL; both are resolved against the chat folder with the flag set to
							// true.
							if (appMessage.eAppMessageType == AppMessage.AppMessageType.eImage)
								csOriginalPath = appMessage.mediaInfo.csMediaFull;
							else
								csOriginalPath = appMessage.documentInfo.csDocumentURL;
							
							csImagePath = CommonMethods.getLocalFilePath(myContext,
									csOriginalPath, csChatID, true);
							
							if (appMessage.eAppMessageType == AppMessage.AppMessageType.eVideo) {
								String thumbimgpath = CommonMethods.getThumbnailPath(appMessage.documentInfo.csDocumentURL);
								csThumbPath = CommonMethods.getLocalFilePath(myContext,
										thumbimgpath, csChatID, true);
							} else if (appMessage.eAppMessageType == AppMessage.AppMessageType.eImage) {
								// For images the grid thumbnail is the medium-size local file.
								csThumbPath = CommonMethods.getLocalFilePath(myContext,
										appMessage.mediaInfo.csMediumPath, csChatID, false);
							} else {
								// For audio the thumbnail path equals the full file
								// path. The second exists() check then finds the file already gone
								// and skips it.
								csThumbPath = CommonMethods.getLocalFilePath(myContext,
										csOriginalPath, csChatID, true);
							}
							// Each file is deleted only if it exists; the result of delete is not
							// checked.
							File fileimg = new File(csImagePath);
							File filethumb = new File(csThumbPath);
							if (fileimg.exists()) {
								fileimg.delete();
							}
							if (filethumb.exists()) {
								filethumb.delete();
							}
							// IDs are collected so the database rows can be removed in one call
							// after the loop.
							deleteMessageIDList.add(appMessage.csMessageID);
						}
						messageModuleParser.deleteSelectedMessagesFromDB(csChatID, deleteMessageIDList);
						deleteMessagesList.clear();
						// The list is reloaded from the database. If the chat has no attachments
						// and no messages left, the messages screen opens in a new, cleared task
						// and this screen finishes; otherwise the grid is redrawn.
						appMessagesList = messageModuleParser.getAllAttachmentMessage(csChatID);
						if(appMessagesList.size() > 0 || messageModuleParser.getAllMessage(csChatID).size() > 0)
							mediaAdapter.notifyDataSetChanged();
						else
						{
							Intent intent = new Intent(myContext, MessagesActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(intent);
							finish();
						}
					}
					if (jObj.has("Error"))
					{
						// getString throws JSONException when "code" is missing; the catch below
						// then shows that exception's message.
						String errCode = jObj.getString("code");
						String errMsg = jObj.getString("Error");
						CommonMethods.showMessageBox("", errMsg, myContext);
					}
				}
				catch (JSONException e)
				{
					CommonMethods.showMessageBox("", e.getMessage(), myContext);
				}
			}
			else if (msg.what == 0)
			{
				String errmsg = (String) msg.obj;
				CommonMethods.showMessageBox("", errmsg, myContext);
			}
		}

	};
	
	/**
	 * Returns the absolute local path when the file already exists. Otherwise it creates the
	 * parent folders, starts DownloadFileService with the URL and target path, and returns an
	 * empty string at once, before any download has finished.
	 */
	public String DownloadFileFromURL(String path, boolean checkInternal) {
		String localPath = "";
		localPath = CommonMethods.getFileNameFromPath(path);
		String getLocalPath = CommonMethods.getLocalPathOfFile(this,
				localPath, csChatID, checkInternal);
		File file = new File(getLocalPath);
		if (!file.exists()) {
			file.getParentFile().mkdirs();
			Intent intent = new Intent(myContext, DownloadFileService.class);
			intent.putExtra("fileURL", path);
			intent.putExtra("downloadPath", file.getAbsoluteFile().toString());
			myContext.startService(intent);
			return "";
		}
		return file.getAbsoluteFile().toString();

	}
	
	/**
	 * Holds the views found in a freshly inflated cell and is set as that cell's tag.
	 */
	public static class ViewHolder
	{
		TextView text_video_duration;
		RelativeLayout status_bar;
		ImageView img_thumbnail, play_video;
		ImageView tick_img;
	}
}
