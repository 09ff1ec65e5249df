/*
 * Binds the forward and remove icons of a message action bar to a listener.
 * MessageForwardDeleteViewInit finds both icons in the given view and registers this object as
 * their click handler. onClick then maps the clicked view's id to OnForwardClick or OnDeleteClick,
 * so addListener must be called before either icon is tapped.
 */
package com.ixsavel.workapp_v2.message.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.ixsavel.workapp.R;

import java.util.EventListener;

public class MessageForwardDeleteView implements View.OnClickListener {
    View parentView = null;
    ImageView imageForward,imageRemove;
    MessageForwardDeleteListener mListener;
    Context myContext;

    public MessageForwardDeleteView(Context context){
        this.myContext = context;
    }

    public interface MessageForwardDeleteListener extends EventListener {
        public void OnForwardClick();

        public void OnDeleteClick();
    }

    public void addListener(MessageForwardDeleteListener listener){
        this.mListener = listener;
    }

    public void MessageForwardDeleteViewInit(View view){
        this.parentView = view;

        imageRemove = (ImageView) parentView.findViewById(R.id.imageRemove);
        imageForward = (ImageView) parentView.findViewById(R.id.imageForward);
        imageForward.setOnClickListener(this);
        imageRemove.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Clicks from views with any other id are ignored.
        int id = view.getId();
        if (id == R.id.imageForward) {
            mListener.OnForwardClick();
        } else if (id == R.id.imageRemove) {
            mListener.OnDeleteClick();
        }
    }
}
