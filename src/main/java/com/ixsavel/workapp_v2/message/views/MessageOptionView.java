/*
 * Turns the save, copy, forward and delete rows of a given option view into taps reported to one
 * registered listener. Build it with a Context, then call MessageOptionViewInit with the view
 * before any other method, since the rest use the views it finds. updateView switches which of two
 * arrows shows, and the save row can be hidden or shown.
 */
package com.ixsavel.workapp_v2.message.views;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;

import com.ixsavel.database.MessageModuleParser;
import com.ixsavel.workapp.R;

import java.util.EventListener;

public class MessageOptionView implements OnClickListener {
	
	Context myContext;
	View parentView = null;
	
	RelativeLayout saveLayout,copyLayout,forwardLayout,deleteLayout;
	View topArrow,bottomArrow;
	
	MessageModuleParser messageModuleParser;
	
	public interface MessageOptionListener extends EventListener {
		void OnSaveClick();
	    void OnForwardClick();
	    void OnCopyClick();
	    void OnDeleteClick();
	}
	/**
	 * Only one listener is held; addListener replaces any earlier one.
	 */
	MessageOptionListener messageOptionListener;
	
	public void addListener(MessageOptionListener msgListener) {
		messageOptionListener = msgListener;
	}
	
	public MessageOptionView(Context context) {
		this.myContext = context;
		
		messageModuleParser = new MessageModuleParser(myContext);
	}
	
	
	public void MessageOptionViewInit(View mView) {
		parentView = mView;
		
		saveLayout = (RelativeLayout)parentView.findViewById(R.id.saveLayout);
		copyLayout = (RelativeLayout)parentView.findViewById(R.id.copyLayout);
		forwardLayout = (RelativeLayout)parentView.findViewById(R.id.forwardLayout);
		deleteLayout = (RelativeLayout)parentView.findViewById(R.id.deleteLayout);
		
		topArrow = parentView.findViewById(R.id.topArrow);
		bottomArrow = parentView.findViewById(R.id.bottomArrow);
		// The bottom arrow starts hidden, leaving only the top one visible until updateView runs.
		bottomArrow.setVisibility(View.GONE);
		
		saveLayout.setOnClickListener(this);
		copyLayout.setOnClickListener(this);
		forwardLayout.setOnClickListener(this);
		deleteLayout.setOnClickListener(this);
	}
	/**
	 * isTop true shows the bottom arrow and hides the top one; false does the reverse, so one
	 * arrow stays visible.
	 */
	public void updateView(boolean isTop ) {
		
		if(isTop) {
			bottomArrow.setVisibility(View.VISIBLE);
			topArrow.setVisibility(View.GONE);
		}else {
			bottomArrow.setVisibility(View.GONE);
			topArrow.setVisibility(View.VISIBLE);
		}
	}
	
	public void hideSaveView() {
		saveLayout.setVisibility(View.GONE);
	}
	public void showSaveView() {
		saveLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		
		// Taps are told apart by view id; any other id does nothing. The listener is called
		// without a null check, so addListener must come before the first tap.
		switch (v.getId()) {
		case R.id.saveLayout:
			messageOptionListener.OnSaveClick();
			break;
		case R.id.copyLayout:
			messageOptionListener.OnCopyClick();
			break;
		case R.id.forwardLayout:
			messageOptionListener.OnForwardClick();
			break;
		case R.id.deleteLayout:
			messageOptionListener.OnDeleteClick();
			break;
		default:
			break;
		}
	}
	
}
