/*
 * Image view that acts as its own click listener, carries a selection flag and offers an
 * onCheckedListener for selection changes. Field initializers run before the constructor body, so
 * construction always takes the first branch: the view starts with the select drawable and the
 * flag set to true.
 */
package com.ixsavel.workapp_v2.listing.CommonViews;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.ixsavel.workapp.R;

import java.util.EventListener;

public class SelectImage extends AppCompatImageView implements View.OnClickListener {

    /**
     * Set only through setListener, so it is still null while the constructor runs.
     */
    private SelectImage.onCheckedListener onCheckedListener;

    public SelectImage(Context context) {
        super(context);
        setOnClickListener(this);

        if (!isSelected) {
            setImageResource(R.drawable.ic_wf_filter_select);
            isSelected = true;
        } else {
            setImageResource(R.drawable.ic_wf_filter_unselect);
            isSelected = false;
        }
        // No listener can be set yet while the view is being constructed
        if (onCheckedListener != null) {
            onCheckedListener.onChecked(isSelected);
        }

    }

    public void setListener(SelectImage.onCheckedListener listener) {
        onCheckedListener = listener;
    }

    private boolean isSelected = false;

    @Override
    public void onClick(View v) {


    }

    /**
     * Receives the new selection flag; it extends EventListener.
     */
    public interface onCheckedListener extends EventListener {
        public void onChecked(boolean checked);
    }
}
