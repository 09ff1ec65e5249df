/*
 * Binds one MyRating to a rating row: the item name, a "user - date" line, the comments and a row
 * of five star images showing the rating value. A tap anywhere on the row calls
 * MyRatingsListener.RatingInfo, so the listener must be set before any tap. init must be called
 * first, since it looks up every view used here.
 */
package com.ixsavel.workapp_v2.home.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsavel.utils.CommonMethods;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.home.classes.MyRating;

import java.util.EventListener;

public class MyRatingsView implements View.OnClickListener {
    Context myContext;
    View ratingview;
    TextView textListingName,textUserNameDate, textRatingComments;
    ImageView image1,image2,image3,image4,image5;
    MyRating myRating;
    CommonMethods.ListingStatus eStatus=CommonMethods.ListingStatus.eActivate;
    private MyRatingsListener myratingsListener=null;


    public MyRatingsView(View view, Context context)
    {
        ratingview=view;
        myContext=context;
    }

    public void setListener(MyRatingsListener myratingsListener)
    {
        this.myratingsListener=myratingsListener;
    }

    public void init(MyRating ratingitem)
    {
        this.myRating=ratingitem;
        // A null rating returns before any view is bound or any click handler is set.
        if(myRating ==null)
            return;

        textListingName=ratingview.findViewById(R.id.textListingName);
        textUserNameDate =ratingview.findViewById(R.id.textUserNameDate);
        textRatingComments=ratingview.findViewById(R.id.textRatingComments);
        image1=ratingview.findViewById(R.id.image_1);
        image2=ratingview.findViewById(R.id.image_2);
        image3=ratingview.findViewById(R.id.image_3);
        image4=ratingview.findViewById(R.id.image_4);
        image5=ratingview.findViewById(R.id.image_5);


        textListingName.setText(myRating.csRatingItemName);
        // Joins the user name and the formatted nRateDateTime with " - ".
        textUserNameDate.setText(myRating.csRatingUserName+" - "+ CommonMethods.getDateTimeInString(myRating.nRateDateTime,true));
        textRatingComments.setText(myRating.csRatingComments);

        // csRatingThumb must be a decimal integer string. Otherwise Integer.parseInt throws
        // NumberFormatException, and it does so before the row click handler is set.
        updateRatingThumbs(image1,image2,image3,image4,image5,Integer.parseInt(myRating.csRatingThumb));

        // Row taps go through this anonymous listener, not through the class's own onClick.
        ratingview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myratingsListener.RatingInfo();
            }
        });
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Shows the first csThumb star images and hides the rest with GONE, so hidden stars take no
     * space. For example, 3 shows images 1 to 3 and hides 4 and 5. A value outside 0 to 5 matches
     * no branch and leaves every image's visibility unchanged.
     */
    public void updateRatingThumbs(ImageView image1,ImageView image2,ImageView image3,ImageView image4,ImageView image5,int csThumb)
    {
        if(csThumb==0) {
            image1.setVisibility(View.GONE);
            image2.setVisibility(View.GONE);
            image3.setVisibility(View.GONE);
            image4.setVisibility(View.GONE);
            image5.setVisibility(View.GONE);
        }
        else if(csThumb==1) {
            image1.setVisibility(View.VISIBLE);
            image2.setVisibility(View.GONE);
            image3.setVisibility(View.GONE);
            image4.setVisibility(View.GONE);
            image5.setVisibility(View.GONE);
        }
        else if(csThumb==2) {
            image1.setVisibility(View.VISIBLE);
            image2.setVisibility(View.VISIBLE);
            image3.setVisibility(View.GONE);
            image4.setVisibility(View.GONE);
            image5.setVisibility(View.GONE);
        }
        else if(csThumb==3) {
            image1.setVisibility(View.VISIBLE);
            image2.setVisibility(View.VISIBLE);
            image3.setVisibility(View.VISIBLE);
            image4.setVisibility(View.GONE);
            image5.setVisibility(View.GONE);
        }
        else if(csThumb==4) {
            image1.setVisibility(View.VISIBLE);
            image2.setVisibility(View.VISIBLE);
            image3.setVisibility(View.VISIBLE);
            image4.setVisibility(View.VISIBLE);
            image5.setVisibility(View.GONE);
        }
        else if(csThumb==5) {
            image1.setVisibility(View.VISIBLE);
            image2.setVisibility(View.VISIBLE);
            image3.setVisibility(View.VISIBLE);
            image4.setVisibility(View.VISIBLE);
            image5.setVisibility(View.VISIBLE);
        }
    }

    /**
     * RatingInfo is called with no arguments on every row tap.
     */
    public interface MyRatingsListener extends EventListener{
        public void RatingInfo();
    }
}
