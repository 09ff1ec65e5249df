/*
 * A RelativeLayout that inflates the empty-list layout into itself and lets callers replace its
 * message with setNoListingText. The constructor inflates first and then calls init, so
 * textNoListing is looked up only after the children exist.
 */
package com.ixsavel.workapp_v2.listing.CommonViews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsavel.workapp.R;

public class NoListingLayout extends RelativeLayout {
	Context myContext = null;
	View noListingLayout = null;
	TextView textNoListing;

	public NoListingLayout(Context context) {
		super(context);
		myContext = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// If the system inflater is unavailable, View.inflate attaches the same layout to this
		// view instead.
		if (inflater != null) {
			// With attachToRoot true, inflate returns this view, so noListingLayout is the view
			// itself and lookups search its new children.
			noListingLayout = inflater.inflate(R.layout.layout_no_listing, this, true);
		} else {
			noListingLayout = inflate(myContext, R.layout.layout_no_listing,
					this);
		}
		init();
	}

	void init() {
		textNoListing = (TextView) noListingLayout
				.findViewById(R.id.textNoListing);
	}
	
	public void setNoListingText(String csText){
		// This works only after the constructor has run init, which every constructor shown does.
		textNoListing.setText(csText);
	}
}
