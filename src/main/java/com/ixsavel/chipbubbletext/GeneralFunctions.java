/*
 * Renders one piece of a chip as a BitmapDrawable from an off-screen TextView styled by a
 * ChipPropery. The numeric type codes match DrawableTag in ChipBubbleEditText, where 1 is
 * TYPE_START and 4 is TYPE_EMPTY. The steps mirror that class's own getBitmapDrawable.
 */
package com.ixsavel.chipbubbletext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixsavel.workapp.R;

public class GeneralFunctions {

    private static BitmapDrawable getBitmapDrawable(final Context context,
                                                    final String string, boolean only_first_letter, int type, ChipPropery chipPropery) {
        final TextView textView = new TextView(context);
        // The chip color fills every piece unless a later branch swaps the background.
        textView.setBackgroundColor(Color.parseColor(chipPropery.getChipColor()));
        textView.setTextSize(chipPropery.getChipTextSize());
        textView.setText(string);
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setPadding(0, 1, 0, 5);
        // Type 1 pieces get 10 pixels of left padding and a background resource recolored with the
        // chip color; the cast assumes that resource inflates to a GradientDrawable.
        if (type == 1 && only_first_letter) {
            textView.setPadding(10, 1, 0, 5);
            textView.setBackgroundResource(R.drawable.textview_background_all_corners_flat);
            GradientDrawable drawable = (GradientDrawable) textView.getBackground();
            drawable.setColor(Color.parseColor(chipPropery.getChipColor()));

        } else if (type == 1) {
            textView.setPadding(10, 1, 0, 5);
            textView.setBackgroundResource(R.drawable.textview_background_all_corners_flat);

            GradientDrawable drawable = (GradientDrawable) textView.getBackground();
            drawable.setColor(Color.parseColor(chipPropery.getChipColor()));
        } else if (only_first_letter) {
            textView.setPadding(0, 1, 0, 5);
            textView.setBackgroundResource(R.drawable.textview_background_all_corners_flat);
            GradientDrawable drawable = (GradientDrawable) textView.getBackground();
            drawable.setColor(Color.parseColor(chipPropery.getChipColor()));
        } else if (type == 4) {
            textView.setPadding(0, 1, 0, 5);
            textView.setBackgroundColor(Color.parseColor("#00FFFFFF"));
        } else {
            textView.setPadding(0, 1, 0, 5);
        }
        // The flag also adds the platform presence_offline icon to the right of the text.
        if (only_first_letter) {
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.presence_offline, 0);
        } else {
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        final int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // Measuring with unspecified specs and laying out at the measured size gives the view its
        // natural size without a parent.
        textView.measure(widthSpec, heightSpec);
        textView.layout(0, 0, textView.getMeasuredWidth(), textView.getMeasuredHeight());
        final Bitmap b = Bitmap.createBitmap(textView.getWidth(), textView.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas c = new Canvas(b);
        c.translate(-textView.getScrollX(), -textView.getScrollY());
        textView.draw(c);
        textView.setDrawingCacheEnabled(true);
        Bitmap cacheBmp = textView.getDrawingCache();
        // The drawing-cache bitmap is copied before the cache is destroyed, so the returned
        // drawable keeps valid pixels.
        Bitmap viewBmp = cacheBmp.copy(Bitmap.Config.ARGB_8888, true);
        textView.destroyDrawingCache();
        final BitmapDrawable bmpDrawable = new BitmapDrawable(context.getResources(), viewBmp);
        // Setting bounds to the intrinsic size lets a span draw the image at its natural
        // dimensions.
        bmpDrawable.setBounds(0, 0, bmpDrawable.getIntrinsicWidth(), bmpDrawable.getIntrinsicHeight());

        return bmpDrawable;
    }

}
