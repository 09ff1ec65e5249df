/*
 * Shows a chat's image, audio and video attachments in a grid and lets the user pick some and
 * delete them. init loads the attachment messages for the chat ID from the intent and binds them
 * through MediaAdapter. A tap opens FullScreenMediaActivity, while a long press switches into
 * selection mode, which long_click and deleteMessagesList track. The trash icon asks for
 * confirmation, then deleteMessages sends the chosen IDs to the server on a background thread.
 * deleteMessageHandler, back on the main thread, removes local files and database rows and reloads
 * the list, and back leaves selection mode before it closes the screen.
 */
package com.ixsavel.workapp;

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
import com.ixsavel.utils.Logger;
import com.ixsavel.workapp_v2.message.MessagesActivity;
import com.ixsavel.workapp_v2.message.classes.AppMessage;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the click listener for the back and trash icons; onClick dispatches on the view
 * ID.
 */
public class MediaControllerActivity extends Activity implements View.OnClickListener
{
	/**
	 * Chat whose attachments are shown, read from the "csChatID" extra and reused for local file
	 * paths, database queries and the full-screen intent.
	 */
	String csChatID;
	GridView gridViewMedia;
	MediaControllerActivity myContext;
	MessageModuleParser messageModuleParser;
	ProgressDialog progressDialog;
	ImageView back_img,trash_icon;
	RelativeLayout trash_layout;
	/**
	 * True while in selection mode, where taps toggle ticks instead of opening media; a long press
	 * sets it, and removing the last tick, the back key or the back icon clears it.
	 */
	Boolean long_click = false;
	
	
	/**
	 * Messages ticked for deletion, in the order they were picked; getView redraws ticks from it,
	 * and the success handler walks it and then clears it.
	 */
	ArrayList<AppMessage> deleteMessagesList = null;
	/**
	 * Messages the grid shows; the adapter reads this field directly, so reassigning it after a
	 * delete changes what the grid renders.
	 */
	ArrayList<AppMessage> appMessagesList=null;
	
	MediaAdapter mediaAdapter = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The theme must be set before super.onCreate and setContentView for it to apply to the
		// inflated layout.
		if (CommonMethods.isBuildBelowLollipop())
			this.setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_media_controller);

		
		Logger.writeErrorLog(this, getClass().getSimpleName() + ": class started");
		
		csChatID = getIntent().getStringExtra("csChatID");
	
		// init uses csChatID, so the extra has to be read first.
		init();
	}
	
	/**
	 * Holds one cell's child views; getView fills a new one for each cell and attaches it as the
	 * view's tag.
	 */
	public static class ViewHolder
	{
		ImageView img_thumbnail,play_video;
		ImageView tick_img;
		TextView text_video_duration;
		RelativeLayout status_bar;
	}
	
	private void init() {
		myContext = this;
		messageModuleParser = new MessageModuleParser(myContext);
		// The list must be loaded before the adapter is built, since getCount calls size on it.
		appMessagesList	=messageModuleParser.getAllAttachmentMessage(csChatID);
		gridViewMedia = (GridView)findViewById(R.id.gridViewMedia);
		back_img = (ImageView)findViewById(R.id.back_img);
		trash_icon = (ImageView) findViewById(R.id.trash_img);
		trash_layout =(RelativeLayout)findViewById(R.id.trash_layout);
		
		deleteMessagesList = new ArrayList<AppMessage>();
		
		// Column width is the screen width split evenly: on a 1080-pixel-wide tablet five columns
		// get 216 pixels each, and on a phone of that width columns get 360. Only the tablet
		// branch sets the column count; the phone branch leaves it as it is.
		if (getResources().getBoolean(R.bool.isTablet)) {
			int width = CommonMethods.getScreenWidth(myContext);
			gridViewMedia.setColumnWidth(width / 5);
			gridViewMedia.setNumColumns(5);
		} else {
			int width = CommonMethods.getScreenWidth(myContext);
			gridViewMedia.setColumnWidth(width / 3);
		}
		back_img.setOnClickListener(this);
		trash_icon.setOnClickListener(this);
		
		// Starts outside selection mode with the trash bar hidden.
		trash_layout.setVisibility(View.GONE);
		long_click = false;
		
		mediaAdapter = new MediaAdapter(myContext, appMessagesList);		
		gridViewMedia.setAdapter(mediaAdapter);
		
}

	
	
	/**
	 * Builds one grid cell per attachment message and wires each cell's tap and long press to the
	 * activity's selection state.
	 */
	public class MediaAdapter extends ArrayAdapter<AppMessage> {
		
		Context context;


		public MediaAdapter(Context context,ArrayList<AppMessage> appMessagesList) {
			super(context, 0,appMessagesList);
			this.context=context;


		}

		/**
		 * Counts the activity's current list rather than the one passed to the constructor, so the
		 * size follows any reassignment of appMessagesList.
		 */
		@Override
		public int getCount()
		{
			
			return appMessagesList.size();
		}

	  private LayoutInflater mInflater;
	    /**
	     * Inflates a new cell on each call and sizes it as a square of the grid's current width
	     * divided by the column count: a 900-pixel grid on a phone gives 300 by 300 cells. It then
	     * sets the tick from deleteMessagesList and fills the thumbnail or duration by message
	     * type.
	     */
	    @Override
	    public View getView(final int position, View convertView, ViewGroup parent)
	    {
	        ViewHolder holder;
	        final AppMessage appMessage = appMessagesList.get(position);
	        final View view =LayoutInflater.from(getContext()).inflate(R.layout.media_controller_cell, parent, false);
	      	         
	        AbsListView.LayoutParams viewParam = (AbsListView.LayoutParams) view.getLayoutParams();
	        
	        Log.e(AppConstants.TAG, "viewParam before = " + viewParam.width);
	        
			if (getResources().getBoolean(R.bool.isTablet))
			{

		        viewParam.width = (gridViewMedia.getWidth()/5);
		        viewParam.height = (gridViewMedia.getWidth()/5);
		        Log.e(AppConstants.TAG, "viewParam after = " + viewParam.width);
		    }else 
		    {
		        viewParam.width = (gridViewMedia.getWidth()/3);
		        viewParam.height =(gridViewMedia.getWidth()/3);
		        Log.e(AppConstants.TAG, "viewParam after = " + viewParam.width);

	        } 
	   
	        
	        holder = new ViewHolder();
	        
	        holder.status_bar = (RelativeLayout)view.findViewById(R.id.status_bar);
	        holder.text_video_duration = (TextView)view.findViewById(R.id.text_video_duration);
	        final ImageView tick_img  = (ImageView)view.findViewById(R.id.tick_img);
	        holder.img_thumbnail = (ImageView)view.findViewById(R.id.img_thumbnail);
	        holder.play_video = (ImageView)view.findViewById(R.id.play_video);
	        view.setTag(holder);
	        
	        // Ticks are redrawn from the selection list, so the selection survives
	        // notifyDataSetChanged and scrolling.
	        if(deleteMessagesList.contains(appMessage))
	        {
	        	tick_img.setVisibility(View.VISIBLE);
	        }
	        else
	        {
	        	tick_img.setVisibility(View.GONE);
	        }
	        	            
            // Images show only a picture and hide the duration bar; audio hides the play badge and
            // shows its duration; video shows its thumbnail file plus the duration.
            if(appMessage.eAppMessageType==AppMessage.AppMessageType.eImage)
            {
            	holder.status_bar.setVisibility(View.GONE);
            	String csFileName= CommonMethods.getFileNameFromPath(appMessage.mediaInfo.csMediumPath);
            	 String filePath = CommonMethods.getLocalPathOfFile(myContext, csFileName,csChatID, false);
            	 // A photo the user sent is kept in the large folder only.
            	 if (!new File(filePath).exists())
            	 	filePath = CommonMethods.getLocalFilePath(myContext, appMessage.mediaInfo.csMediaFull, csChatID, true);
            	 CommonMethods.ShowImageFromDir(myContext,holder.img_thumbnail, filePath);
            	
            }
            else if(appMessage.eAppMessageType==AppMessage.AppMessageType.eAudio)
            {
            	holder.play_video.setVisibility(View.GONE);
            	// Shown as minutes and seconds: 7 gives "00:07", 75 gives "01:15".
            	String durationInSec = CommonMethods.getDurationText(appMessage.documentInfo.nDuration);
            	holder.text_video_duration.setText(durationInSec);
            	
            }
            else if(appMessage.eAppMessageType==AppMessage.AppMessageType.eVideo)
            {
            	// The video thumbnail's file name is derived from the document URL and read from
            	// the chat's local folder; no download is started here.
            	String csFileName= CommonMethods.getFileNameFromPath(CommonMethods.getThumbnailPath(appMessage.documentInfo.csDocumentURL));
           	    String filePath = CommonMethods.getLocalPathOfFile(myContext, csFileName,csChatID, false);
           	    CommonMethods.ShowImageFromDir(myContext, holder.img_thumbnail, filePath);
           	 	
           	 	
           	    String durationInSec = CommonMethods.getDurationText(appMessage.documentInfo.nDuration);
            	holder.text_video_duration.setText(durationInSec);
            }
            

	        // Outside selection mode each of the three types opens the full-screen viewer with the
	        // chat and message IDs; other types do nothing.
	        view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(!long_click)
					{
	            if(appMessage.eAppMessageType==AppMessage.AppMessageType.eImage)
	            {
				    Intent intent=new Intent(myContext,FullScreenMediaActivity.class);
				    intent.putExtra("csChatID",csChatID );
				    intent.putExtra("csMessageID", appMessage.csMessageID);
					startActivity(intent);
	            	
	            }
	            else if(appMessage.eAppMessageType==AppMessage.AppMessageType.eAudio)
	            {
				    Intent intent=new Intent(myContext,FullScreenMediaActivity.class);
				    intent.putExtra("csChatID",csChatID );
				    intent.putExtra("csMessageID", appMessage.csMessageID);
					startActivity(intent);
	            	
	            }
	            else if(appMessage.eAppMessageType==AppMessage.AppMessageType.eVideo)
	            {
	           
				    Intent intent=new Intent(myContext,FullScreenMediaActivity.class);
				    intent.putExtra("csChatID",csChatID );
				    intent.putExtra("csMessageID", appMessage.csMessageID);
					startActivity(intent);
	            }
	            
					}
					else
					{
						// Selection mode: toggle this cell in the delete list
						if(tick_img.getVisibility()==View.VISIBLE)
						{
							tick_img.setVisibility(View.GONE);
							deleteMessagesList.remove(appMessagesList.get(position));
							
							// Removing the last tick leaves selection mode and hides the trash
							// bar.
							if(deleteMessagesList.size() <= 0)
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
	        }
				});
	        
	        // A long press enters selection mode and selects this cell, and the contains check
	        // stops a second long press from adding a duplicate. Returning true consumes the
	        // event, so the tap listener does not also fire and untick the cell.
	        view.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v)
				{
					long_click = true;
					
					if (!deleteMessagesList.contains(appMessagesList.get(position)))
						deleteMessagesList.add(appMessagesList.get(position));
					tick_img.setVisibility(View.VISIBLE);
        			trash_layout.setVisibility(View.VISIBLE);

					
					return true;
				}
			});
	        
	        
            
	        
	        
	        
	        return view;
	    }

	}

	
	
	/**
	 * In selection mode, back clears every tick and redraws the grid instead of leaving; otherwise
	 * the screen closes.
	 */
	@Override
	public void onBackPressed()
	{
		if(long_click)
		{
			long_click = false;
			deleteMessagesList.clear();
			mediaAdapter.notifyDataSetChanged();
			trash_layout.setVisibility(View.GONE);
		}
		else
		{
			finish();
		}
	}
	
	
	@Override
	public void onClick(View view)
	{
		switch(view.getId())
		{
		// Behaves like the back key: it leaves selection mode first and finishes only when nothing
		// is selected.
		case R.id.back_img:
			if(long_click)
			{
				long_click = false;
				deleteMessagesList.clear();
				trash_layout.setVisibility(View.GONE);
				mediaAdapter.notifyDataSetChanged();
			}
			else
			{
				finish();
			}
			break;
			
		case R.id.trash_img:
			// The trash icon does nothing when no message is selected.
			if(deleteMessagesList.size()>0)
			{
				removeMessages();				
			}
			
			break;
		default:
			break;
		}		
	}

	
	/**
	 * Shows a yes/no dialog; only yes calls deleteMessages, and both buttons close the dialog.
	 */
	public void removeMessages()
	{
		try {
			
			String confirmation = String.format(getResources().getString(R.string.id_do_you_want_to_delete_text), getResources().getString(R.string.id_messages));
			
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
			dialogBuilder.setMessage(confirmation);
			dialogBuilder.setTitle(getResources().getString(R.string.id_do_you_want_to_delete));
			dialogBuilder.setPositiveButton(getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					deleteMessages();
					dialog.cancel();
				}
			});
			dialogBuilder.setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			dialogBuilder.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows a progress dialog that cannot be cancelled, then sends a body with data.type
	 * "message", a message_id array holding one {"id": ...} object per selected message, and lang,
	 * using putJSONData to the base URL plus "/mdf". The worker reports to deleteMessageHandler
	 * with what 1 and the parsed JSON on HTTP 200, -1 on any other status, or 0 with an error text
	 * on any exception, including a body that is not valid JSON.
	 */
	public void deleteMessages()
	{
		progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.id_deleting), true);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		
		// Network work runs off the main thread; the handler brings the outcome back to it.
		Thread deleteChatThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				HttpAppRequest httpAppRequest = new HttpAppRequest(myContext);
				try {
					
					JSONObject object = new JSONObject();
					JSONObject json_data = new JSONObject();
					JSONObject jsonObject = new JSONObject();
					json_data.put("type", "message");
					object.put("data", json_data);
					
					JSONArray message_array = new JSONArray();
					for(AppMessage appMessage: deleteMessagesList)
					{
						JSONObject obj = new JSONObject();
						obj.put("id", appMessage.csMessageID);
						message_array.put(obj);
						
					}
					object.put("message_id", message_array);
					object.put("lang", CommonMethods.getLangCode());
					
					Log.e(AppConstants.TAG, "AppMessage Delete Param = " + object.toString());
					
					AppResponse appResponse = httpAppRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/mdf", 
																			object.toString(), true);
					
					if (appResponse.getStatusCode() == 200) {
						// The body is read line by line and rejoined with the platform line
						// separator before parsing.
						BufferedReader reader = new BufferedReader(new InputStreamReader(appResponse.getContent()));
						StringBuffer sb = new StringBuffer("");
						String line = "";
						String NL = System.getProperty("line.separator");
						try {
							while ((line = reader.readLine()) != null) {
								sb.append(line + NL);
							}
						} finally {
							reader.close();
						}

						String content = sb.toString();
						Log.e(AppConstants.TAG, content);

						JSONObject responseObject = new JSONObject(content);
						Log.e(AppConstants.TAG, content);

						deleteMessageHandler.obtainMessage(1, responseObject).sendToTarget();
					}
					else
					{
						deleteMessageHandler.sendEmptyMessage(-1);
					}
					
				} catch (Exception e) {
					
					e.printStackTrace();
					String error = myContext.getResources().getString(R.string.id_network_response_failure);
					deleteMessageHandler.obtainMessage(0, error).sendToTarget();
				}
			}
		});
		deleteChatThread.start();
	}
	
	/**
	 * Created on the main thread with the activity, so it handles messages there and can touch
	 * views and dialogs. Every message dismisses the progress dialog first; what -1 does nothing
	 * more.
	 */
	Handler deleteMessageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			progressDialog.dismiss();

			if (msg.what == 1) {
				try {
					JSONObject jsonObject = (JSONObject) msg.obj;
					if (jsonObject.has("status"))
					{
						// Only a "success" status removes anything locally; any other status
						// leaves files, rows and the selection as they were.
						if (jsonObject.getString("status").equalsIgnoreCase("success"))
						{
							ArrayList<String> msgIds = new ArrayList<String>();
							
							for (int i = 0; i < deleteMessagesList.size(); i++)
							{
								AppMessage deleteMessage = deleteMessagesList.get(i);
								
								// Images use the full-size media path and other types the document
								// URL, both resolved under the chat's folder with the flag set
								// true.
								String path="";
								if (deleteMessage.eAppMessageType == AppMessage.AppMessageType.eImage) 
								{
									path = deleteMessage.mediaInfo.csMediaFull;
								} 
								else {
									path = deleteMessage.documentInfo.csDocumentURL;
								}
								
								String lFilePath = CommonMethods.getLocalFilePath(myContext, path, csChatID, true);
								
								String lThumPath;
								if(deleteMessage.eAppMessageType==AppMessage.AppMessageType.eVideo)
								{
									String videoPath=deleteMessage.documentInfo.csDocumentURL;
									String thumbPath = CommonMethods.getThumbnailPath(videoPath);
									lThumPath = CommonMethods.getLocalFilePath(myContext, thumbPath, csChatID, true);
								}
								else if(deleteMessage.eAppMessageType==AppMessage.AppMessageType.eImage)
								{
									// For images the grid thumbnail is the medium-size local file.
									lThumPath = CommonMethods.getLocalFilePath(myContext, deleteMessage.mediaInfo.csMediumPath, csChatID, false);
								}
								else
								{
									// For other types the thumbnail path equals the file path,
									// so the second delete finds nothing left.
									lThumPath = CommonMethods.getLocalFilePath(myContext, path, csChatID, true);
								}
								
								
								File file = new File(lFilePath);
								File thumb_file=  new File(lThumPath);
								
								// Each file is deleted only if it exists, so a file never
								// downloaded is skipped; the message ID is collected either way.
								if (file.exists()) 
								{
									file.delete();
								}
								
								if(thumb_file.exists())
								{
									thumb_file.delete();
								}
								
								
								msgIds.add(deleteMessage.csMessageID);
								
							}
							
							// Database rows are removed in one call after every file has been
							// handled.
							messageModuleParser.deleteSelectedMessagesFromDB(csChatID, msgIds);
							
							deleteMessagesList.clear();
							// Reloading reassigns the field the adapter reads, so
							// notifyDataSetChanged shows the shortened list.
							appMessagesList = messageModuleParser.getAllAttachmentMessage(csChatID);
							
							// If the chat has no attachments and no messages left,
							// MessagesActivity starts in a new task that clears the back stack,
							// and this screen closes.
							if (appMessagesList.size()>0 || messageModuleParser.getAllMessage(csChatID).size() > 0 )
							{
								mediaAdapter.notifyDataSetChanged();
								
							} else {
								
								Intent i = new Intent(myContext, MessagesActivity.class);
								i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
								startActivity(i);
								finish();
							}
						}
					}
					// An "Error" key shows its text in a message box; this check runs whether or
					// not a status was present.
					if (jsonObject.has("Error")) {
						String code = jsonObject.getString("code");
						String error = jsonObject.getString("Error");
						CommonMethods.showMessageBox("", error, myContext);
					}
				} catch (JSONException je) {
					// A missing or wrongly typed field ends handling and shows the exception text.
					CommonMethods.showMessageBox("", je.getMessage(), myContext);
				}
			}
			else if (msg.what == 0) {
				// what 0 carries the network-failure text set in the worker's catch.
				String error = (String) msg.obj;
				CommonMethods.showMessageBox("", error, myContext);
			}

		}
		
	};
	
	
	
	
		/**
		 * Returns the absolute local path if the file is already in the chat's folder. Otherwise
		 * it creates the parent folders, starts DownloadFileService with the URL and target path,
		 * and returns an empty string, so callers must read empty as a download still pending.
		 */
		public String DownloadFileFromURL(String downloadURL, boolean isFileSending) {

			String fileName = CommonMethods.getFileNameFromPath(downloadURL);

			String downloadPath = CommonMethods.getLocalPathOfFile(myContext,	fileName, csChatID, isFileSending);
			File outputFile = new File(downloadPath);
			if (!outputFile.exists()) {

				outputFile.getParentFile().mkdirs();
				Intent downloadServiceIntent = new Intent(myContext, DownloadFileService.class);
				downloadServiceIntent.putExtra("fileURL", downloadURL);
				downloadServiceIntent.putExtra("downloadPath", outputFile.getAbsoluteFile().toString());

				// To start the service
				myContext.startService(downloadServiceIntent);
				return "";
			} else {
				return outputFile.getAbsoluteFile().toString();
			}
		}
	
	
	
	
	
}
