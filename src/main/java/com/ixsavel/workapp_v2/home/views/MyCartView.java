/*
 * Binds one MyCart item to a cart row, showing its name, a price label and an image. Taps on the
 * checkout button are forwarded to MyCartListener.onCheckout with the item's id and seller type.
 * init must run before a click arrives, since onClick reads both the item and the listener.
 */
package com.ixsavel.workapp_v2.home.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixsavel.utils.CommonMethods;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.home.classes.MyCart;

import java.util.EventListener;

public class MyCartView implements View.OnClickListener {
    Context myContext;
    View cartview;

    ImageView imageItem;
    private ProgressBar imageProgressBar;
    MyCart mycartitem;

    TextView textName,textType,textPrice;
    ViewGroup buttonCheckOut;
    private MyCartListener mycartListener=null;
    int CHECK_OUT_INTENT=1;

    public MyCartView(View view, Context context)
    {
        cartview=view;
        myContext=context;
    }

    public void setListener(MyCartListener mycartListener)
    {
        this.mycartListener=mycartListener;
    }


    public void init(MyCart cartItem)
    {
        this.mycartitem =cartItem;
        // A null item returns before any view is looked up, so this call attaches no checkout
        // handler.
        if(mycartitem ==null)
            return;

        textType =cartview.findViewById(R.id.text_ItemType);
        buttonCheckOut =cartview.findViewById(R.id.btn_CheckOut);
        textName =cartview.findViewById(R.id.text_ItemName);
        textPrice =cartview.findViewById(R.id.text_ItemPrice);
        imageItem =cartview.findViewById(R.id.imgCartItem);
        imageProgressBar=cartview.findViewById(R.id.imageProgressBar);

        textName.setText(mycartitem.csName);

        // Price and currency code are joined with one space; for example, 10 and "EUR" give "10
        // EUR".
        textPrice.setText(mycartitem.itemPrice + " " + mycartitem.currencyCode);

        setListingImage();

        // The view object itself is the handler, and onClick acts only when the clicked id is
        // btn_CheckOut.
        buttonCheckOut.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        if(v.getId()==R.id.btn_CheckOut)
        {
            mycartListener.onCheckout(mycartitem.csID, mycartitem.sellerType);

        }

    }

    public void setListingImage()
    {
        String ImageURL= mycartitem.csImageURL;

        // An empty URL shows the avatar drawable and hides the progress bar; otherwise a cropped
        // image load starts.
        if(ImageURL.length()>0) {
            CommonMethods.ShowImageWithCrop(myContext,imageItem,ImageURL);
        }
        else {
            imageItem.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.avatar, myContext));
            imageProgressBar.setVisibility(View.GONE);
        }
    }


    public interface MyCartListener extends EventListener{
        public void onCheckout(String csID, String sellerType);
    }
}
