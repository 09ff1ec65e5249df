/*
 * Lets the user pick a birth year on a signup page from a grid of twelve year cells, paged in
 * blocks of twelve that start at 1901. The grid is built once from onCreateView through init and
 * initYearGrid. After that, populateYear redraws all twelve cells from the shared paging state
 * (current_year_offset, current_start_year, current_end_year) and from current_selected_year.
 * Every click comes through onClick, which pages the grid, slides the grid panel open or shut,
 * records a year through updateYearSelection, or hands the chosen year to the listener on
 * continue. Years after the current year minus 13 are grayed and cannot be chosen.
 */
package com.ixsavel.signup;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixsavel.utils.AppAnimation;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.workapp.R;

import java.util.Calendar;

/**
 * The fragment is the single click listener for the year label, the panel, the arrows, all twelve
 * cells and the continue button, and onClick tells them apart by view id.
 */
public class BirthYearFragment extends Fragment implements View.OnClickListener {

    /**
     * Bundle keys under which newInstance stores its two strings and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Set only through setListener, not on attach; onClick calls it without a null check, so it
     * must be set before any view is clicked.
     */
    private OnFragmentInteractionListener mListener;

    private View parentView;
    /**
     * parentContext is the fragment's own context, used for the message box; myContext is the
     * application context, used to resolve colors and drawables.
     */
    private Context parentContext, myContext;

    TextView text_birth_year, text_continue;
    RelativeLayout birth_year_layout;
    LinearLayout year_layout;
    ImageView img_left, img_right;

    TextView text_year_range, text_year_1, text_year_2, text_year_3, text_year_4, text_year_5, text_year_6,
    text_year_7, text_year_8, text_year_9, text_year_10, text_year_11, text_year_12;

    /**
     * First year of the first page; page k covers BASE_YEAR + 12k through BASE_YEAR + 12k + 11.
     */
    int BASE_YEAR = 1901;
    /**
     * Holds BASE_YEAR until initYearGrid replaces it with the current year from Calendar, so any
     * year logic run before that uses 1901.
     */
    int CALANDER_YEAR = BASE_YEAR;

    /**
     * Zero means no year chosen; continue refuses to proceed while it is zero.
     */
    int current_selected_year = 0;

    /**
     * Page index into the twelve-year blocks; the default 9 gives 1901 + 108 = 2009 through 2020,
     * and it is the page shown first when a year was preset, because populateYear only recomputes
     * it when nothing is selected.
     */
    int current_year_offset = 9;
    /**
     * Bounds of the page last drawn; current_start_year stays 0 until the first populateYear,
     * which is how that method recognises the first draw.
     */
    int current_start_year = 0;
    int current_end_year = 0;

    /**
     * Only stores the year; to appear in the label and grid it must be called before the view is
     * created, since init and populateYear read it there.
     */
    public void setInitValues(int current_selected_year){
        this.current_selected_year = current_selected_year;
    }

    /**
     * Wraps the two strings in the arguments bundle, which the fragment framework keeps across
     * recreation and onCreate unpacks.
     */
    public static BirthYearFragment newInstance(String param1, String param2) {
        BirthYearFragment fragment = new BirthYearFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself;
        // parentView must be set before init, which looks up every child from it.
        parentView = inflater.inflate(R.layout.fragment_birth_year,
                container, false);
        init();
        return parentView;
    }

    /**
     * Forwards the uri only when a listener has been set, otherwise it is dropped.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    // hide the soft keyboard when this page becomes visible
    @Override
    public void setUserVisibleHint(boolean isFragmentVisible_) {
        super.setUserVisibleHint(isFragmentVisible_);

        // we check that the fragment is becoming visible
        if (isFragmentVisible_) {
            // Unlike onClick, this path tolerates a missing listener.
            if(mListener != null) mListener.hideSoftKeyBoard();
        }
    }

    public void setListener(OnFragmentInteractionListener listener){
        this.mListener = listener;
    }

    /**
     * Needs parentView already inflated and the fragment attached, since getActivity() is
     * dereferenced directly.
     */
    public void init(){

        parentContext = getContext();
        myContext = getActivity().getApplicationContext();

        /* fetch all the views object id here */

        text_birth_year = (TextView)parentView.findViewById(R.id.textBirthYear);
        text_continue = (TextView)parentView.findViewById(R.id.text_continue);

        birth_year_layout = (RelativeLayout)parentView.findViewById(R.id.birthYearLayout);
        year_layout = (LinearLayout)parentView.findViewById(R.id.yearLayout);

        /* set listener to the views here */

        text_birth_year.setOnClickListener(this);
        birth_year_layout.setOnClickListener(this);
        text_continue.setOnClickListener(this);

        // The grid is built before the preset year is written, so the label and the highlighted
        // cell both reflect current_selected_year.
        initYearGrid();

        if(current_selected_year > 0){
            text_birth_year.setText(String.valueOf(current_selected_year));
        }

    }

    public void initYearGrid(){

        // Same view as the one found in init; looking it up again keeps this method usable on its
        // own.
        year_layout = (LinearLayout)parentView.findViewById(R.id.yearLayout);

        img_left = (ImageView)parentView.findViewById(R.id.img_left);
        img_right = (ImageView)parentView.findViewById(R.id.img_right);

        text_year_range = (TextView)parentView.findViewById(R.id.text_year_range);

        text_year_1 = (TextView)parentView.findViewById(R.id.text_year_1);
        text_year_2 = (TextView)parentView.findViewById(R.id.text_year_2);
        text_year_3 = (TextView)parentView.findViewById(R.id.text_year_3);
        text_year_4 = (TextView)parentView.findViewById(R.id.text_year_4);
        text_year_5 = (TextView)parentView.findViewById(R.id.text_year_5);
        text_year_6 = (TextView)parentView.findViewById(R.id.text_year_6);
        text_year_7 = (TextView)parentView.findViewById(R.id.text_year_7);
        text_year_8 = (TextView)parentView.findViewById(R.id.text_year_8);
        text_year_9 = (TextView)parentView.findViewById(R.id.text_year_9);
        text_year_10 = (TextView)parentView.findViewById(R.id.text_year_10);
        text_year_11 = (TextView)parentView.findViewById(R.id.text_year_11);
        text_year_12 = (TextView)parentView.findViewById(R.id.text_year_12);

        img_left.setOnClickListener(this);
        img_right.setOnClickListener(this);

        text_year_1.setOnClickListener(this);
        text_year_2.setOnClickListener(this);
        text_year_3.setOnClickListener(this);
        text_year_4.setOnClickListener(this);
        text_year_5.setOnClickListener(this);
        text_year_6.setOnClickListener(this);
        text_year_7.setOnClickListener(this);
        text_year_8.setOnClickListener(this);
        text_year_9.setOnClickListener(this);
        text_year_10.setOnClickListener(this);
        text_year_11.setOnClickListener(this);
        text_year_12.setOnClickListener(this);

        // Read on every view creation, so the selectable cutoff follows the device clock at that
        // moment.
        Calendar calendar_ = Calendar.getInstance();
        CALANDER_YEAR = calendar_.get(Calendar.YEAR);

        // Must run after CALANDER_YEAR is set, because both the starting page and the graying of
        // cells depend on it.
        populateYear();
    }

    public void populateYear(){

        // On the first draw with no preset year, this picks the page holding the latest selectable
        // year, CALANDER_YEAR - 13: when CALANDER_YEAR - 1914 is 111, integer division gives
        // offset 9, so the page 2009 to 2020 contains the cutoff 2012.
        if(current_selected_year == 0 && current_start_year == 0) {
            current_year_offset = (CALANDER_YEAR - BASE_YEAR - 13) / 12;
        }

        // Offset 9 gives 1901 + 108 = 2009 as the first cell and 2009 + 11 = 2020 as
        // current_end_year, which the arrow handlers use as paging bounds.
        int start_year = (BASE_YEAR + (current_year_offset * 12));
        current_start_year = start_year;
        current_end_year = BASE_YEAR + (current_year_offset * 12) + 11;

        // Keeps the year label in step with the selection on every redraw.
        if(current_selected_year != 0){
            text_birth_year.setText(String.valueOf(current_selected_year));
        }

        // Header shows the page bounds, for example "2009 - 2020".
        text_year_range.setText(String.valueOf(start_year) + " - " +String.valueOf(current_end_year));

        // Each cell follows the same three steps: highlight it if it holds the selected year,
        // otherwise set a transparent background so a highlight from a previous page or selection
        // is cleared.
        if(start_year == current_selected_year){
            CommonMethods.setViewBackground(text_year_1, R.drawable.selected_year_bg, myContext);
        }else{
            text_year_1.setBackgroundColor(CommonMethods.getAppColor(android.R.color.transparent, myContext));
        }

        // Years after the cutoff are drawn gray; updateYearSelection uses the same comparison to
        // ignore taps on them.
        if(start_year > CALANDER_YEAR - 13)
            text_year_1.setTextColor(CommonMethods.getAppColor(R.color.text_gray_color, myContext));
        else
            text_year_1.setTextColor(CommonMethods.getAppColor(android.R.color.black, myContext));

        // The text written here is what updateYearSelection later parses to learn the tapped year.
        text_year_1.setText(String.valueOf(start_year));
        // Each following cell shows one year more than the previous one.
        start_year++;

        if(start_year == current_selected_year){
            CommonMethods.setViewBackground(text_year_2, R.drawable.selected_year_bg, myContext);
        }else{
            text_year_2.setBackgroundColor(CommonMethods.getAppColor(android.R.color.transparent, myContext));
        }

        if(start_year > CALANDER_YEAR - 13)
            text_year_2.setTextColor(CommonMethods.getAppColor(R.color.text_gray_color, myContext));
        else
            text_year_2.setTextColor(CommonMethods.getAppColor(android.R.color.black, myContext));

        text_year_2.setText(String.valueOf(start_year));
        start_year++;

        if(start_year == current_selected_year){
            CommonMethods.setViewBackground(text_year_3, R.drawable.selected_year_bg, myContext);
        }else{
            text_year_3.setBackgroundColor(CommonMethods.getAppColor(android.R.color.transparent, myContext));
        }

        if(start_year > CALANDER_YEAR - 13)
            text_year_3.setTextColor(CommonMethods.getAppColor(R.color.text_gray_color, myContext));
        else
            text_year_3.setTextColor(CommonMethods.getAppColor(android.R.color.black, myContext));

        text_year_3.setText(String.valueOf(start_year));
        start_year++;

        if(start_year == current_selected_year){
            CommonMethods.setViewBackground(text_year_4, R.drawable.selected_year_bg, myContext);
        }else{
            text_year_4.setBackgroundColor(CommonMethods.getAppColor(android.R.color.transparent, myContext));
        }

        if(start_year > CALANDER_YEAR - 13)
            text_year_4.setTextColor(CommonMethods.getAppColor(R.color.text_gray_color, myContext));
        else
            text_year_4.setTextColor(CommonMethods.getAppColor(android.R.color.black, myContext));

        text_year_4.setText(String.valueOf(start_year));
        start_year++;

        if(start_year == current_selected_year){
            CommonMethods.setViewBackground(text_year_5, R.drawable.selected_year_bg, myContext);
        }else{
            text_year_5.setBackgroundColor(CommonMethods.getAppColor(android.R.color.transparent, myContext));
        }

        if(start_year > CALANDER_YEAR - 13)
            text_year_5.setTextColor(CommonMethods.getAppColor(R.color.text_gray_color, myContext));
        else
            text_year_5.setTextColor(CommonMethods.getAppColor(android.R.color.black, myContext));

        text_year_5.setText(String.valueOf(start_year));
        start_year++;

        if(start_year == current_selected_year){
            CommonMethods.setViewBackground(text_year_6, R.drawable.selected_year_bg, myContext);
        }else{
            text_year_6.setBackgroundColor(CommonMethods.getAppColor(android.R.color.transparent, myContext));
        }

        if(start_year > CALANDER_YEAR - 13)
            text_year_6.setTextColor(CommonMethods.getAppColor(R.color.text_gray_color, myContext));
        else
            text_year_6.setTextColor(CommonMethods.getAppColor(android.R.color.black, myContext));

        text_year_6.setText(String.valueOf(start_year));
        start_year++;

        if(start_year == current_selected_year){
            CommonMethods.setViewBackground(text_year_7, R.drawable.selected_year_bg, myContext);
        }else{
            text_year_7.setBackgroundColor(CommonMethods.getAppColor(android.R.color.transparent, myContext));
        }

        if(start_year > CALANDER_YEAR - 13)
            text_year_7.setTextColor(CommonMethods.getAppColor(R.color.text_gray_color, myContext));
        else
            text_year_7.setTextColor(CommonMethods.getAppColor(android.R.color.black, myContext));

        text_year_7.setText(String.valueOf(start_year));
        start_year++;

        if(start_year == current_selected_year){
            CommonMethods.setViewBackground(text_year_8, R.drawable.selected_year_bg, myContext);
        }else{
            text_year_8.setBackgroundColor(CommonMethods.getAppColor(android.R.color.transparent, myContext));
        }

        if(start_year > CALANDER_YEAR - 13)
            text_year_8.setTextColor(CommonMethods.getAppColor(R.color.text_gray_color, myContext));
        else
            text_year_8.setTextColor(CommonMethods.getAppColor(android.R.color.black, myContext));

        text_year_8.setText(String.valueOf(start_year));
        start_year++;

        if(start_year == current_selected_year){
            CommonMethods.setViewBackground(text_year_9, R.drawable.selected_year_bg, myContext);
        }else{
            text_year_9.setBackgroundColor(CommonMethods.getAppColor(android.R.color.transparent, myContext));
        }

        if(start_year > CALANDER_YEAR - 13)
            text_year_9.setTextColor(CommonMethods.getAppColor(R.color.text_gray_color, myContext));
        else
            text_year_9.setTextColor(CommonMethods.getAppColor(android.R.color.black, myContext));

        text_year_9.setText(String.valueOf(start_year));
        start_year++;

        if(start_year == current_selected_year){
            CommonMethods.setViewBackground(text_year_10, R.drawable.selected_year_bg, myContext);
        }else{
            text_year_10.setBackgroundColor(CommonMethods.getAppColor(android.R.color.transparent, myContext));
        }

        if(start_year > CALANDER_YEAR - 13)
            text_year_10.setTextColor(CommonMethods.getAppColor(R.color.text_gray_color, myContext));
        else
            text_year_10.setTextColor(CommonMethods.getAppColor(android.R.color.black, myContext));

        text_year_10.setText(String.valueOf(start_year));
        start_year++;

        if(start_year == current_selected_year){
            CommonMethods.setViewBackground(text_year_11, R.drawable.selected_year_bg, myContext);
        }else{
            text_year_11.setBackgroundColor(CommonMethods.getAppColor(android.R.color.transparent, myContext));
        }

        if(start_year > CALANDER_YEAR - 13)
            text_year_11.setTextColor(CommonMethods.getAppColor(R.color.text_gray_color, myContext));
        else
            text_year_11.setTextColor(CommonMethods.getAppColor(android.R.color.black, myContext));

        text_year_11.setText(String.valueOf(start_year));
        start_year++;

        if(start_year == current_selected_year){
            CommonMethods.setViewBackground(text_year_12, R.drawable.selected_year_bg, myContext);
        }else{
            text_year_12.setBackgroundColor(CommonMethods.getAppColor(android.R.color.transparent, myContext));
        }

        if(start_year > CALANDER_YEAR - 13)
            text_year_12.setTextColor(CommonMethods.getAppColor(R.color.text_gray_color, myContext));
        else
            text_year_12.setTextColor(CommonMethods.getAppColor(android.R.color.black, myContext));

        // The twelfth cell holds start + 11, equal to current_end_year, so no further increment is
        // needed.
        text_year_12.setText(String.valueOf(start_year));

    }

    /**
     * Callbacks the host provides: a generic uri hand-off, hiding the soft keyboard, and receiving
     * the chosen year from continue.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
        void hideSoftKeyBoard();
        void continueButtonPressed(int selected_year);
    }

    @Override
    public void onClick(View v) {
        int im = v.getId();
        // Runs for every click before dispatch, which is why mListener must be non-null here.
        mListener.hideSoftKeyBoard();
        switch(im){
            case R.id.textBirthYear:
            case R.id.birthYearLayout: {
                // hideBirthYearLayout sets GONE only when its slide-down ends, so a tap during
                // that animation still sees VISIBLE and starts another hide.
                if (year_layout.getVisibility() == View.VISIBLE)
                    hideBirthYearLayout();
                else
                    showBirthYearLayout();
            }
            break;
            case R.id.img_left:
            {
                // Stops at the first page, 1901 to 1912, whose start equals BASE_YEAR.
                if(current_start_year > BASE_YEAR){
                    current_year_offset--;
                    populateYear();
                }
            }
            break;
            case R.id.img_right:
            {
                // Moves forward only while the page ends before the cutoff: with a cutoff of 2012,
                // the page 2009 to 2020 has end 2020, which is not below 2012, so it is the last
                // page.
                if(current_end_year < CALANDER_YEAR - 13 ){
                    current_year_offset++;
                    populateYear();
                }

            }
            break;
            case R.id.text_year_1:
            {
                // All twelve cells share one handler that reads the year from the tapped view's
                // text.
                updateYearSelection(text_year_1);
            }
            break;
            case R.id.text_year_2:
            {
                updateYearSelection(text_year_2);
            }
            break;
            case R.id.text_year_3:
            {
                updateYearSelection(text_year_3);
            }
            break;
            case R.id.text_year_4:
            {
                updateYearSelection(text_year_4);
            }
            break;
            case R.id.text_year_5:
            {
                updateYearSelection(text_year_5);
            }
            break;
            case R.id.text_year_6:
            {
                updateYearSelection(text_year_6);
            }
            break;
            case R.id.text_year_7:
            {
                updateYearSelection(text_year_7);
            }
            break;
            case R.id.text_year_8:
            {
                updateYearSelection(text_year_8);
            }
            break;
            case R.id.text_year_9:
            {
                updateYearSelection(text_year_9);
            }
            break;
            case R.id.text_year_10:
            {
                updateYearSelection(text_year_10);
            }
            break;
            case R.id.text_year_11:
            {
                updateYearSelection(text_year_11);
            }
            break;
            case R.id.text_year_12:
            {
                updateYearSelection(text_year_12);
            }
            break;
            case R.id.text_continue:
            {
                // A positive selection goes to the host; otherwise a message from
                // R.string.id_provide_year_of_birth is shown with an empty title and the page
                // stays.
                if(current_selected_year > 0)
                    mListener.continueButtonPressed(current_selected_year);
                else
                    CommonMethods.showMessageBox("", getResources().getString(R.string.id_provide_year_of_birth), parentContext);
            }
            break;

        }
    }

    public void updateYearSelection(TextView text_view){
        // The text always holds digits written by populateYear, so parsing it gives the cell's
        // year.
        int year = Integer.valueOf(text_view.getText().toString());
        // Gray years are ignored, so the selection and the grid stay unchanged.
        if(year > CALANDER_YEAR - 13){
            return;
        }else
            current_selected_year = year;

        // Redraws the same page, since the offset is not touched, moving the highlight to the new
        // cell and updating the label.
        populateYear();
    }

    public void showBirthYearLayout(){

        // Made visible before the slide-up starts so the animation can be seen.
        year_layout.setVisibility(View.VISIBLE);

        final Animation animSlideUp = AppAnimation.inFromBottomAnimation();
        animSlideUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });
        // The empty listener callbacks leave the panel visible after the slide-up ends.
        year_layout.startAnimation(animSlideUp);

    }

    public void hideBirthYearLayout(){
        final Animation animSlideDown = AppAnimation.outToBottomAnimation();
        animSlideDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removed from layout only once the slide-down finishes; hiding it earlier would
                // cut the animation off.
                year_layout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        year_layout.startAnimation(animSlideDown);

    }
}
