/*
 * Shows a birth-year picker: a grid of twelve year cells, a range header and left/right arrows, in
 * a panel that slides in and out from the bottom. The caller builds it with a Context, registers a
 * listener with setListener, then calls BirthCalenderInit with the inflated layout. That looks up
 * the views, wires the arrows and every cell to onClick, reads the current year and draws the
 * first page. Clicks change the shared page offset or selected year and then call populateYear,
 * which recomputes the page bounds, reports any selection to the listener and repaints all twelve
 * cells. Years after the current year minus thirteen are grayed and cannot be selected.
 */
package com.ixsavel.workapp_v2.account;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsavel.utils.AppAnimation;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.workapp.R;

import java.util.Calendar;
import java.util.EventListener;

public class BirthCalenderView implements View.OnClickListener {

     /**
      * Used only to resolve colors and drawables while repainting the cells.
      */
     Context myContext = null;
     /**
      * Root of the picker panel, set by BirthCalenderInit; every other method reads views from it,
      * so that call must come first.
      */
     View calenderView = null;

    /**
     * Stays null until setListener is called, and populateYear calls it as soon as a year is
     * selected, so a listener must be set before the user can pick a year.
     */
    birthCalenderInfoListener birthCalenderInfoListener = null;
    // EventListener for year selection events
    public interface birthCalenderInfoListener extends EventListener
    {
        /**
         * Receives the selected year as a decimal string, for example "1990".
         */
        void onYearSelected(String birthDate);
    }

    public void setListener(birthCalenderInfoListener listener) {
        birthCalenderInfoListener = listener;
    }

    /**
     * First year of page 0; each page covers twelve consecutive years starting at
     * currentYearOffset * 12 + baseYEAR.
     */
    int baseYEAR = 1901;
    /**
     * Equals baseYEAR only until initYearGrid replaces it with the device's current year, which
     * all cutoff checks then use.
     */
    int calenderYEAR = baseYEAR;
    /**
     * Zero means nothing has been picked yet; together with currentStartYear it tells populateYear
     * that it is drawing the first page.
     */
    int currentSelectedYear = 0;
    /**
     * Page index into the twelve-year blocks; the initial 9 is replaced by the computed first page
     * on the first populateYear call.
     */
    int currentYearOffset = 9;
    /**
     * Bounds of the page on screen, recomputed by every populateYear call and read by the arrow
     * handlers.
     */
    int currentStartYear = 0;
    int current_end_year = 0;
    /**
     * The latest selectable year is calenderYEAR - minimumAge, for example 2011 when the current
     * year is 2024.
     */
    final int minimumAge = 13;

    TextView textYearRange;
    /**
     * textYear1 shows currentStartYear and each following cell shows one year more, up to
     * textYear12 at current_end_year.
     */
    TextView textYear1;
    TextView textYear2;
    TextView textYear3;
    TextView textYear4;
    TextView textYear5;
    TextView textYear6;
    TextView textYear7;
    TextView textYear8;
    TextView textYear9;
    TextView textYear10;
    TextView textYear11;
    TextView textYear12;

    ImageView img_left;
    ImageView img_right;

    public BirthCalenderView(Context context) {
        this.myContext = context;
    }

    /**
     * Entry point after inflation: resolves the arrows and range header first, because
     * initYearGrid attaches listeners to them.
     */
    public void BirthCalenderInit(View view) {
        calenderView = view;
        img_left = (ImageView) calenderView.findViewById(R.id.img_left);
        img_right = (ImageView) calenderView.findViewById(R.id.img_right);
        textYearRange = (TextView) calenderView.findViewById(R.id.text_year_range);

        initYearGrid();
    }

    /**
     * The current year is read before populateYear because the first page and every validity check
     * depend on calenderYEAR.
     */
    public void initYearGrid() {
        textYear1 = (TextView) calenderView.findViewById(R.id.text_year_1);
        textYear2 = (TextView) calenderView.findViewById(R.id.text_year_2);
        textYear3 = (TextView) calenderView.findViewById(R.id.text_year_3);
        textYear4 = (TextView) calenderView.findViewById(R.id.text_year_4);
        textYear5 = (TextView) calenderView.findViewById(R.id.text_year_5);
        textYear6 = (TextView) calenderView.findViewById(R.id.text_year_6);
        textYear7 = (TextView) calenderView.findViewById(R.id.text_year_7);
        textYear8 = (TextView) calenderView.findViewById(R.id.text_year_8);
        textYear9 = (TextView) calenderView.findViewById(R.id.text_year_9);
        textYear10 = (TextView) calenderView.findViewById(R.id.text_year_10);
        textYear11 = (TextView) calenderView.findViewById(R.id.text_year_11);
        textYear12 = (TextView) calenderView.findViewById(R.id.text_year_12);

        // Attach click listeners to the navigation arrows
        img_left.setOnClickListener(this);
        img_right.setOnClickListener(this);
        // Attach click listeners to the year cells
        textYear1.setOnClickListener(this);
        textYear2.setOnClickListener(this);
        textYear3.setOnClickListener(this);
        textYear4.setOnClickListener(this);
        textYear5.setOnClickListener(this);
        textYear6.setOnClickListener(this);
        textYear7.setOnClickListener(this);
        textYear8.setOnClickListener(this);
        textYear9.setOnClickListener(this);
        textYear10.setOnClickListener(this);
        textYear11.setOnClickListener(this);
        textYear12.setOnClickListener(this);

        calenderYEAR = Calendar.getInstance().get(Calendar.YEAR);

        populateYear();
    }

    /**
     * Toggles the panel: hides it when visible, otherwise shows it.
     */
    public void checkCalenderVisibility() {
        if (calenderView.getVisibility() == View.VISIBLE) {
            hideBirthYearLayout();
        } else {
            showBirthYearLayout();
        }
    }

    /**
     * Visibility is set before the slide-in starts so the animated view is actually drawn.
     */
    public void showBirthYearLayout() {
        calenderView.setVisibility(View.VISIBLE);
        Animation anim = AppAnimation.inFromBottomAnimation();
        anim.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
            }
        });
        calenderView.startAnimation(anim);
    }

    /**
     * The panel stays visible while it slides out and is set to GONE only in onAnimationEnd, after
     * the motion finishes.
     */
    public void hideBirthYearLayout() {
        Animation anim = AppAnimation.outToBottomAnimation();
        anim.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                calenderView.setVisibility(View.GONE);
            }
        });
        calenderView.startAnimation(anim);
    }

    @Override
    public void onClick(View v) {
        // Every cell and both arrows share this handler and are told apart by view id.
        int viewId = v.getId();
        switch(viewId){
            // Each cell case follows the same pattern: parse the year that populateYear wrote into
            // the cell, ignore it if it is past the cutoff, otherwise store it and repaint, which
            // highlights the cell and notifies the listener.
            case R.id.text_year_1:
                int year1 = Integer.valueOf(textYear1.getText().toString());
                if (!isValidYear(year1)) {
                    break;
                }
                currentSelectedYear = year1;
                populateYear();
                break;

            case R.id.text_year_2:
                int year2 = Integer.valueOf(textYear2.getText().toString());
                if (!isValidYear(year2)) {
                    break;
                }
                currentSelectedYear = year2;
                populateYear();
                break;

            case R.id.text_year_3:
                int year3 = Integer.valueOf(textYear3.getText().toString());
                if (!isValidYear(year3)) {
                    break;
                }
                currentSelectedYear = year3;
                populateYear();
                break;

            case R.id.text_year_4:
                int year4 = Integer.valueOf(textYear4.getText().toString());
                if (!isValidYear(year4)) {
                    break;
                }
                currentSelectedYear = year4;
                populateYear();
                break;

            case R.id.text_year_5:
                int year5 = Integer.valueOf(textYear5.getText().toString());
                if (!isValidYear(year5)) {
                    break;
                }
                currentSelectedYear = year5;
                populateYear();
                break;

            case R.id.text_year_6:
                int year6 = Integer.valueOf(textYear6.getText().toString());
                if (!isValidYear(year6)) {
                    break;
                }
                currentSelectedYear = year6;
                populateYear();
                break;

            case R.id.text_year_7:
                int year7 = Integer.valueOf(textYear7.getText().toString());
                if (!isValidYear(year7)) {
                    break;
                }
                currentSelectedYear = year7;
                populateYear();
                break;

            case R.id.text_year_8:
                int year8 = Integer.valueOf(textYear8.getText().toString());
                if (!isValidYear(year8)) {
                    break;
                }
                currentSelectedYear = year8;
                populateYear();
                break;

            case R.id.text_year_9:
                int year9 = Integer.valueOf(textYear9.getText().toString());
                if (!isValidYear(year9)) {
                    break;
                }
                currentSelectedYear = year9;
                populateYear();
                break;

            case R.id.text_year_10:
                int year10 = Integer.valueOf(textYear10.getText().toString());
                if (!isValidYear(year10)) {
                    break;
                }
                currentSelectedYear = year10;
                populateYear();
                break;

            case R.id.text_year_11:
                int year11 = Integer.valueOf(textYear11.getText().toString());
                if (!isValidYear(year11)) {
                    break;
                }
                currentSelectedYear = year11;
                populateYear();
                break;

            case R.id.text_year_12:
                int year12 = Integer.valueOf(textYear12.getText().toString());
                if (!isValidYear(year12)) {
                    break;
                }
                currentSelectedYear = year12;
                populateYear();
                break;

            case R.id.img_left:
                // Moving back stops once the shown page starts at baseYEAR. The check uses the
                // page's first year, not its last.
                if (currentStartYear <= baseYEAR) {
                    break;
                }
                currentYearOffset--;
                populateYear();
                break;

            // Moves forward only while the page ends before the cutoff. With a current year of
            // 2024, the cutoff is 2011 and the first page is 2009–2020; 2020 is not below 2011, so
            // the arrow does nothing there.
            case R.id.img_right:
                if (current_end_year < (calenderYEAR - minimumAge)) {
                    currentYearOffset++;
                    populateYear();
                } else {
                    break;
                }
                break;
        }
    }

    /**
     * Returns true for years up to calenderYEAR - minimumAge inclusive. In 2024, 2011 passes and
     * 2012 fails. The same test grays cells in populateYear and blocks clicks in onClick.
     */
    public boolean isValidYear(int year) {
        if (year > (calenderYEAR-minimumAge)) {
            return false;
        }
        return true;
    }

    /**
     * Recomputes the page from currentYearOffset, notifies the listener of any selection, updates
     * the range header, then repaints all twelve cells in order.
     */
    public void populateYear() {
        // On the first call, this picks the page holding the cutoff year. For 2024: (2024 - 1901 -
        // 13) / 12 = 110 / 12 = 9, so the page starts at 9 * 12 + 1901 = 2009.
        if (currentSelectedYear == 0 && currentStartYear == 0) {
            currentYearOffset = (calenderYEAR - baseYEAR - minimumAge) / 12;
        }
        // The end year is always start + 11. Page 9 therefore spans 2009–2020, and page 0 spans
        // 1901–1912.
        currentStartYear = currentYearOffset * 12 + baseYEAR;
        current_end_year = currentYearOffset * 12 + baseYEAR + 11;

        // Once a year is selected, this fires on every repaint, including arrow page changes, and
        // always reports the same stored year.
        if (currentSelectedYear != 0) {
            birthCalenderInfoListener.onYearSelected(String.valueOf(currentSelectedYear));
        }
        // After the computation above, both bounds are at least baseYEAR, so the header is written
        // on every call.
        if (current_end_year != 0 && currentStartYear != 0) {
            textYearRange.setText(String.valueOf(currentStartYear) + " - "
                    + String.valueOf(current_end_year));
        }

        // Each cell gets the highlight drawable if it holds the selected year and a transparent
        // background otherwise. It gets gray text if the year is past the cutoff and black
        // otherwise, and then its year. The backgrounds and colors are reset every time because
        // the cells are reused across pages.
        int startYear = currentStartYear;
        if (startYear == currentSelectedYear) {
            CommonMethods.setViewBackground(textYear1, R.drawable.selected_year_bg, myContext);
        } else {
            textYear1.setBackgroundColor(CommonMethods.getAppColor(android.R.color.transparent, myContext));
        }
        if (!isValidYear(startYear)) {
            textYear1.setTextColor(CommonMethods.getAppColor(R.color.text_gray_color, myContext));
        } else {
            textYear1.setTextColor(CommonMethods.getAppColor(android.R.color.black, myContext));
        }
        textYear1.setText(String.valueOf(startYear));

        // startYear advances by one per cell, so cell n shows currentStartYear + n - 1.
        startYear++;
        if (startYear == currentSelectedYear) {
            CommonMethods.setViewBackground(textYear2, R.drawable.selected_year_bg, myContext);
        } else {
            textYear2.setBackgroundColor(CommonMethods.getAppColor(android.R.color.transparent, myContext));
        }
        if (!isValidYear(startYear)) {
            textYear2.setTextColor(CommonMethods.getAppColor(R.color.text_gray_color, myContext));
        } else {
            textYear2.setTextColor(CommonMethods.getAppColor(android.R.color.black, myContext));
        }
        textYear2.setText(String.valueOf(startYear));

        startYear++;
        if (startYear == currentSelectedYear) {
            CommonMethods.setViewBackground(textYear3, R.drawable.selected_year_bg, myContext);
        } else {
            textYear3.setBackgroundColor(CommonMethods.getAppColor(android.R.color.transparent, myContext));
        }
        if (!isValidYear(startYear)) {
            textYear3.setTextColor(CommonMethods.getAppColor(R.color.text_gray_color, myContext));
        } else {
            textYear3.setTextColor(CommonMethods.getAppColor(android.R.color.black, myContext));
        }
        textYear3.setText(String.valueOf(startYear));

        startYear++;
        if (startYear == currentSelectedYear) {
            CommonMethods.setViewBackground(textYear4, R.drawable.selected_year_bg, myContext);
        } else {
            textYear4.setBackgroundColor(CommonMethods.getAppColor(android.R.color.transparent, myContext));
        }
        if (!isValidYear(startYear)) {
            textYear4.setTextColor(CommonMethods.getAppColor(R.color.text_gray_color, myContext));
        } else {
            textYear4.setTextColor(CommonMethods.getAppColor(android.R.color.black, myContext));
        }
        textYear4.setText(String.valueOf(startYear));

        startYear++;
        if (startYear == currentSelectedYear) {
            CommonMethods.setViewBackground(textYear5, R.drawable.selected_year_bg, myContext);
        } else {
            textYear5.setBackgroundColor(CommonMethods.getAppColor(android.R.color.transparent, myContext));
        }
        if (!isValidYear(startYear)) {
            textYear5.setTextColor(CommonMethods.getAppColor(R.color.text_gray_color, myContext));
        } else {
            textYear5.setTextColor(CommonMethods.getAppColor(android.R.color.black, myContext));
        }
        textYear5.setText(String.valueOf(startYear));

        startYear++;
        if (startYear == currentSelectedYear) {
            CommonMethods.setViewBackground(textYear6, R.drawable.selected_year_bg, myContext);
        } else {
            textYear6.setBackgroundColor(CommonMethods.getAppColor(android.R.color.transparent, myContext));
        }
        if (!isValidYear(startYear)) {
            textYear6.setTextColor(CommonMethods.getAppColor(R.color.text_gray_color, myContext));
        } else {
            textYear6.setTextColor(CommonMethods.getAppColor(android.R.color.black, myContext));
        }
        textYear6.setText(String.valueOf(startYear));

        startYear++;
        if (startYear == currentSelectedYear) {
            CommonMethods.setViewBackground(textYear7, R.drawable.selected_year_bg, myContext);
        } else {
            textYear7.setBackgroundColor(CommonMethods.getAppColor(android.R.color.transparent, myContext));
        }
        if (!isValidYear(startYear)) {
            textYear7.setTextColor(CommonMethods.getAppColor(R.color.text_gray_color, myContext));
        } else {
            textYear7.setTextColor(CommonMethods.getAppColor(android.R.color.black, myContext));
        }
        textYear7.setText(String.valueOf(startYear));

        startYear++;
        if (startYear == currentSelectedYear) {
            CommonMethods.setViewBackground(textYear8, R.drawable.selected_year_bg, myContext);
        } else {
            textYear8.setBackgroundColor(CommonMethods.getAppColor(android.R.color.transparent, myContext));
        }
        if (!isValidYear(startYear)) {
            textYear8.setTextColor(CommonMethods.getAppColor(R.color.text_gray_color, myContext));
        } else {
            textYear8.setTextColor(CommonMethods.getAppColor(android.R.color.black, myContext));
        }
        textYear8.setText(String.valueOf(startYear));

        startYear++;
        if (startYear == currentSelectedYear) {
            CommonMethods.setViewBackground(textYear9, R.drawable.selected_year_bg, myContext);
        } else {
            textYear9.setBackgroundColor(CommonMethods.getAppColor(android.R.color.transparent, myContext));
        }
        if (!isValidYear(startYear)) {
            textYear9.setTextColor(CommonMethods.getAppColor(R.color.text_gray_color, myContext));
        } else {
            textYear9.setTextColor(CommonMethods.getAppColor(android.R.color.black, myContext));
        }
        textYear9.setText(String.valueOf(startYear));

        startYear++;
        if (startYear == currentSelectedYear) {
            CommonMethods.setViewBackground(textYear10, R.drawable.selected_year_bg, myContext);
        } else {
            textYear10.setBackgroundColor(CommonMethods.getAppColor(android.R.color.transparent, myContext));
        }
        if (!isValidYear(startYear)) {
            textYear10.setTextColor(CommonMethods.getAppColor(R.color.text_gray_color, myContext));
        } else {
            textYear10.setTextColor(CommonMethods.getAppColor(android.R.color.black, myContext));
        }
        textYear10.setText(String.valueOf(startYear));

        startYear++;
        if (startYear == currentSelectedYear) {
            CommonMethods.setViewBackground(textYear11, R.drawable.selected_year_bg, myContext);
        } else {
            textYear11.setBackgroundColor(CommonMethods.getAppColor(android.R.color.transparent, myContext));
        }
        if (!isValidYear(startYear)) {
            textYear11.setTextColor(CommonMethods.getAppColor(R.color.text_gray_color, myContext));
        } else {
            textYear11.setTextColor(CommonMethods.getAppColor(android.R.color.black, myContext));
        }
        textYear11.setText(String.valueOf(startYear));

        startYear++;
        if (startYear == currentSelectedYear) {
            CommonMethods.setViewBackground(textYear12, R.drawable.selected_year_bg, myContext);
        } else {
            textYear12.setBackgroundColor(CommonMethods.getAppColor(android.R.color.transparent, myContext));
        }
        if (!isValidYear(startYear)) {
            textYear12.setTextColor(CommonMethods.getAppColor(R.color.text_gray_color, myContext));
        } else {
            textYear12.setTextColor(CommonMethods.getAppColor(android.R.color.black, myContext));
        }
        // The last cell receives currentStartYear + 11, which equals current_end_year.
        textYear12.setText(String.valueOf(startYear));
    }
}
