/*
 * Deletes a Vimeo video on a background thread and reports the outcome through a Handler on the
 * thread that created the instance. deleteVideo calls VimeoAPIRequest.deleteVideo and posts what=1
 * for status 200, or what=0 with the network-failure text otherwise. The handler turns these into
 * onFileDeleted, or into a message box followed by onFileDeleteFailed.
 */
package com.ixsavel.workapp_v2.vimeo;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ixsavel.classes.AppResponse;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.workapp.R;

import java.util.EventListener;

public class VimeoVideoDelete {


    public interface DeleteFileListener extends EventListener
    {
        public void onFileDeleted();
        public void onFileDeleteFailed(String message);
    }
    Context myContext;
    /**
     * Must be set before a success arrives, because the what=1 branch calls it without the null
     * check used for failures.
     */
    DeleteFileListener deleteFileListener = null;
    public VimeoVideoDelete(Context mContext)
    {
        myContext = mContext;
    }

    public void setListener(DeleteFileListener deleteFileListener)
    {
        this.deleteFileListener = deleteFileListener;
    }

    public void deleteVideo(final String csVideoId)
    {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    VimeoAPIRequest vimeoAPIRequest = new VimeoAPIRequest(myContext);
                    // A null AppResponse from a network error makes the status read below throw,
                    // which the catch reports.
                    AppResponse appResponse = vimeoAPIRequest.deleteVideo(csVideoId);
                    // A 200 response posts success; any other code posts a failure.
                    if (appResponse.nResponseCode == 200) {
                        deleteHandler.sendEmptyMessage(1);
                    } else {
                        String csError = myContext.getResources().getString(R.string.id_network_response_failure);
                        deleteHandler.obtainMessage(0, csError).sendToTarget();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    String csError = myContext.getResources().getString(R.string.id_network_response_failure);
                    // An exception shows the network failure text in a message box and also
                    // calls onFileDeleteFailed.
                    deleteHandler.obtainMessage(0, csError).sendToTarget();

                }

            }
        });
        thread.start();
    }



    /**
     * Bound to the Looper of the thread that constructs VimeoVideoDelete, so both callbacks and
     * the message box run there.
     */
    Handler deleteHandler = new Handler()
    {
        @Override
        public void handleMessage(Message message) {
            if(message.what == 1)
            {
                deleteFileListener.onFileDeleted();
            }
            else if(message.what == 0)
            {
                CommonMethods.showMessageBox("", (String)message.obj, myContext);
                if (deleteFileListener != null) {
                    deleteFileListener.onFileDeleteFailed((String)message.obj);
                }
            }
        }
    };

}
