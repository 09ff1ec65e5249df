/*
 * Binds one MyBookmark to a row view: its name, type label, location and image, plus two tap
 * actions. A tap on the row opens the listing through ListingOptions. A tap on the bookmark icon
 * sends an UpdateBookmark call and, on success, tells MyBookmarkListener to remove the row. init
 * must run first, since the other methods read the bookmark and the views it looks up.
 */
package com.ixsavel.workapp_v2.home.views;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixsavel.utils.CommonMethods;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.common_api_call.UpdateBookmark;
import com.ixsavel.workapp_v2.home.classes.MyBookmark;
import com.ixsavel.workapp_v2.listing.ListingOptions;

import java.util.EventListener;

public class MyBookmarkView{
    Context myContext;
    View listingView;

    ImageView listingImage,imageBookmark;
    ProgressBar imageProgressBar;
    MyBookmark myBookmark;
    TextView textName,textType,textLocation;
    private MyBookmarkListener myBookmarkListener=null;

    public MyBookmarkView(View view, Context context)
    {
        listingView=view;
        myContext=context;
    }

    public void setListener(MyBookmarkListener myBookmarkListener)
    {
        this.myBookmarkListener=myBookmarkListener;
    }

    public void init(MyBookmark bookMark)
    {
        this.myBookmark =bookMark;
        // A null bookmark returns before any view is looked up or any click handler is set.
        if(myBookmark ==null)
            return;

        imageBookmark =listingView.findViewById(R.id.imageBookmark);
        listingImage =listingView.findViewById(R.id.listingImage);
        imageProgressBar=listingView.findViewById(R.id.imageProgressBar);
        textName =listingView.findViewById(R.id.textName);
        textType =listingView.findViewById(R.id.textType);
        textLocation =listingView.findViewById(R.id.textLocation);

        textName.setText(myBookmark.csName);

        // A bookmark whose type id matches the wanted-post option id, ignoring case, shows the
        // wanted option's name; any other type shows its own option name.
        if(myBookmark.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getWantedPostOption(myContext).csOptionID)) {
            textType.setText(ListingOptions.getWantedOption(myContext).csOptionName);
        }
        else {
            textType.setText(myBookmark.listingType.csOptionName);
        }

        textLocation.setText(myBookmark.csLocation);

        setListingImage();

        listingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewListing();
            }
        });

        imageBookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateBookmark();
            }
        });

    }

    public void ViewListing()
    {
        // getViewListingIntent may return null, in which case the tap does nothing.
        Intent intent= ListingOptions.getViewListingIntent(myBookmark.csID,myBookmark.csName,myBookmark.listingType,myContext);
        if(intent!=null)
            myContext.startActivity(intent);
    }
    public void setListingImage()
    {
        String ImageURL= myBookmark.csImageURL;

        // An empty URL shows the avatar drawable and hides the progress bar; otherwise the image
        // is loaded cropped.
        if(ImageURL.length()>0) {
            CommonMethods.ShowImageWithCrop(myContext,listingImage, ImageURL);
        }
        else {
            listingImage.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.avatar, myContext));
            imageProgressBar.setVisibility(View.GONE);
        }
    }

    public void updateBookmark()
    {
        // Sends the listing id and its type id. On success the listener, which must be set by
        // then, is asked to drop the row, while a failure changes nothing here.
        UpdateBookmark updateBookmark=new UpdateBookmark(myContext, myBookmark.csID,myBookmark.listingType.csOptionID);
        updateBookmark.updateBookmarkListener(new UpdateBookmark.UpdateBookmarkListener() {
            @Override
            public void onSuccess() {
                myBookmarkListener.onListingRemove();
            }
            @Override
            public void onFail() {

            }
        });
        updateBookmark.UpdateBookmark(false);
    }

    /**
     * Of these callbacks, only onListingRemove is called by this class.
     */
    public interface MyBookmarkListener extends EventListener{
        public void onListingRemove();
        public void updateRefresh();
        public void getListingInfo(String csID, String csType, String csName);
    }
}
