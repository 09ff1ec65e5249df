/*
 * Lets the user answer four yes/no questions about a business being added (options, promotions,
 * team, job) and saves the business. Each answer is stored as a flag in the shared
 * `business.businessOption`. The host must call `setListener`, and must call `setInitValues` or
 * `updateScreenData` with a non-null business. Because `updateScreenData` touches views, it must
 * come after `onCreateView` has run `init`. Taps go through `onClick`, which flips one flag and
 * redraws that pair of radio images. Continuing marks the business under review, saves it through
 * `AddEditBusiness`, and hands the saved result to the listener's `onContinueButtonPressed`.
 */
package com.ixsavel.workapp_v2.listing.business.add_business;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixsavel.utils.CommonMethods;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.business.AddEditBusiness;
import com.ixsavel.workapp_v2.listing.business.Business;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link BusinessOptionsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class BusinessOptionsFragment extends Fragment implements View.OnClickListener {
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1="param1";
    /**
     * Bundle keys that `newInstance` writes and `onCreate` reads back into `mParam1` and
     * `mParam2`.
     */
    private static final String ARG_PARAM2="param2";

    /**
     * Host callbacks. `onClick` and `addBusinessInfo` reach `onContinueButtonPressed` without a
     * null check, so the listener must be set before the user can continue.
     */
    private OnFragmentInteractionListener mListener;

    private View parentView;
    /**
     * The business being edited, shared by the refresh methods, the click handlers and the save
     * paths. It stays null until `setInitValues` or `updateScreenData` supplies one, so no tap or
     * `update*` call may happen before that. Its `businessOption` must also be non-null.
     */
    private Business business=null;

    /**
     * Captured in `init`. It is used both to load the radio drawables and to build
     * `AddEditBusiness`.
     */
    private Context myContext;
    /**
     * Row containers whose visibility `updateScreenData` switches by business type.
     */
    private RelativeLayout options_layout, promotions_layout,team_layout;
    private  TextView text_continue,text_options_title,text_options,text_promotions,text_team;
    /**
     * Each yes/no pair acts as a two-image radio group: one shows `radio_on` and the other
     * `radio_off`.
     */
    private ImageView image_options_yes ,image_options_no,image_promotions_yes,image_promotions_no,image_team_yes,image_team_no;
    private ImageView  image_job_no,image_job_yes;
    /**
     * Tap targets for each answer. All of them are wired to this fragment's `onClick`.
     */
    private LinearLayout options_yes_layout,options_no_layout,promotions_yes_layout,promotions_no_layout,team_yes_layout,team_no_layout;
    private LinearLayout job_yes_layout,job_no_layout;
    private String mParam1;
    private String mParam2;

    public BusinessOptionsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment BusinessOptionsFragment.
     */
    public static BusinessOptionsFragment newInstance(String param1, String param2) {
        // Putting the values in the arguments bundle, not in fields, lets them survive when the
        // system recreates the fragment.
        BusinessOptionsFragment fragment = new BusinessOptionsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the empty constructor instead of
        // `newInstance`.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        parentView = inflater.inflate(R.layout.fragment_business_options, container, false);
        // `init` must run after inflation because every lookup searches `parentView`'s children.
        init();
        return parentView;
    }

    /**
     * Forwards the URI only when a listener has been set; otherwise the call does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    public void setListener(OnFragmentInteractionListener listener){
        mListener=listener;
    }

    /**
     * Only stores the business and does not touch any view. This makes it safe before
     * `onCreateView`, but the screen stays stale until `updateScreenData` runs.
     */
    public void setInitValues(Business info){
        business =info;
    }

    public void init(){
        // Taken at view-creation time, when the fragment is attached, so it is non-null for later
        // drawable loads.
        myContext=getContext();
        options_layout= parentView.findViewById(R.id.options_layout);
        promotions_layout= parentView.findViewById(R.id.promotions_layout);
        team_layout= parentView.findViewById(R.id.team_layout);
        text_continue= parentView.findViewById(R.id.text_continue);

        text_options_title= parentView.findViewById(R.id.text_options_title);
        text_options= parentView.findViewById(R.id.text_options);
        text_promotions= parentView.findViewById(R.id.text_promotions);
        text_team= parentView.findViewById(R.id.text_team);

        image_options_yes= parentView.findViewById(R.id.image_options_yes);
        image_options_no= parentView.findViewById(R.id.image_options_no);
        image_promotions_yes= parentView.findViewById(R.id.image_promotions_yes);
        image_promotions_no= parentView.findViewById(R.id.image_promotions_no);
        image_team_yes= parentView.findViewById(R.id.image_team_yes);
        image_team_no= parentView.findViewById(R.id.image_team_no);

        image_job_yes= parentView.findViewById(R.id.image_job_yes);
        image_job_no= parentView.findViewById(R.id.image_job_no);

        image_job_yes= parentView.findViewById(R.id.image_job_yes);
        image_job_no= parentView.findViewById(R.id.image_job_no);

        options_yes_layout= parentView.findViewById(R.id.options_yes_layout);
        options_no_layout= parentView.findViewById(R.id.options_no_layout);
        promotions_yes_layout= parentView.findViewById(R.id.promotions_yes_layout);
        promotions_no_layout= parentView.findViewById(R.id.promotions_no_layout);
        team_yes_layout= parentView.findViewById(R.id.team_yes_layout);
        team_no_layout= parentView.findViewById(R.id.team_no_layout);
        job_yes_layout= parentView.findViewById(R.id.job_yes_layout);
        job_no_layout= parentView.findViewById(R.id.job_no_layout);

        job_yes_layout= parentView.findViewById(R.id.job_yes_layout);
        job_no_layout= parentView.findViewById(R.id.job_no_layout);

        // Every registered view routes to `onClick`, which tells them apart by view id.
        text_continue.setOnClickListener(this);

        options_yes_layout.setOnClickListener(this);
        options_no_layout.setOnClickListener(this);
        promotions_yes_layout.setOnClickListener(this);
        promotions_no_layout.setOnClickListener(this);
        team_yes_layout.setOnClickListener(this);
        team_no_layout.setOnClickListener(this);

        job_yes_layout.setOnClickListener(this);
        job_no_layout.setOnClickListener(this);
    }

    /**
     * Needs the views bound by `init` and a non-null `info`. It also replaces the stored business,
     * so later taps edit this new object.
     */
    public void updateScreenData( Business info){
        business =info;
        // Set visible first; the type check below may then hide it.
        options_layout.setVisibility(View.VISIBLE);

        // `csOptionID` is compared ignoring case. A recruitment agency sees only the team
        // question: the options and promotions rows and their description texts are hidden.
        if(business.businessTypeOption!=null && business.businessTypeOption.csOptionID.equalsIgnoreCase(Business.BUSINESS_RECRUITMENT_AGENCY)){
            options_layout.setVisibility(View.GONE);
            text_options.setVisibility(View.GONE);
            promotions_layout.setVisibility(View.GONE);
            text_promotions.setVisibility(View.GONE);

            text_team.setVisibility(View.VISIBLE);
            team_layout.setVisibility(View.VISIBLE);
        }else {
            // Every other type, including a null type option, shows all three sections.
            options_layout.setVisibility(View.VISIBLE);
            text_options.setVisibility(View.VISIBLE);
            promotions_layout.setVisibility(View.VISIBLE);
            text_promotions.setVisibility(View.VISIBLE);

            text_team.setVisibility(View.VISIBLE);
            team_layout.setVisibility(View.VISIBLE);
        }

        // With no type option, the title texts and radio images keep whatever they already show.
        if(business.businessTypeOption!=null){
            // Picks the options wording by type. Auto and RV auto share the vehicle-listing texts,
            // digital shop and other share the digital-shop texts, real estate gets the property
            // texts, and any other type keeps the existing text.
            if(business.businessTypeOption.csOptionID.equalsIgnoreCase(Business.BUSINESS_AUTO) ||
                    business.businessTypeOption.csOptionID.equalsIgnoreCase(Business.BUSINESS_RV_AUTO) ){
                text_options_title.setText(getResources().getString(R.string.id_create_vehicle_listings_q));
                text_options.setText(getResources().getString(R.string.id_create_vehicle_listings_desc));
            }else if(business.businessTypeOption.csOptionID.equalsIgnoreCase(Business.BUSINESS_DIGITAL_SHOP)  ||
                    business.businessTypeOption.csOptionID.equalsIgnoreCase(Business.BUSINESS_OTHER)){
                text_options_title.setText(getResources().getString(R.string.id_setup_digital_shop_q));
                text_options.setText(getResources().getString(R.string.id_setup_digital_shop_desc));
            }else if(business.businessTypeOption.csOptionID.equalsIgnoreCase(Business.BUSINESS_REAL_ESTATE)){
                text_options_title.setText(getResources().getString(R.string.id_list_properties_q));
                text_options.setText(getResources().getString(R.string.id_list_properties_desc));
            }
            // Redraws all four radio pairs from the current flags so the screen matches the
            // supplied business.
            updateOption();
            updateTeam();
            updatePromotions();
            updateJob();
        }
    }

    @Override
    public void onClick(View view) {
        // Each yes/no case sets one flag and redraws only its own pair. For example, tapping
        // `team_no_layout` sets `isTeamAdd` to false, then `updateTeam` shows `radio_on` on
        // `image_team_no` and `radio_off` on `image_team_yes`.
        switch (view.getId()){
            // Continue saves straight away through `addBusinessInfo`.
            case R.id.text_continue:{
                addBusinessInfo();
                break;
            }
            case R.id.options_yes_layout:{
                business.businessOption.isOptionEnable=true;
                updateOption();
                break;
            }
            case R.id.options_no_layout:{
                business.businessOption.isOptionEnable=false;
                updateOption();
                break;
            }
            case R.id.promotions_yes_layout:{
                business.businessOption.isPromotionAdd=true;
                updatePromotions();
                break;
            }
            case R.id.promotions_no_layout:{
                business.businessOption.isPromotionAdd=false;
                updatePromotions();
                break;
            }
            case R.id.team_yes_layout:{
                business.businessOption.isTeamAdd=true;
                updateTeam();
                break;
            }
            case R.id.team_no_layout:{
                business.businessOption.isTeamAdd=false;
                updateTeam();
                break;
            }
            case R.id.job_yes_layout:{
                business.businessOption.isJobAdd=true;
                updateJob();
                break;
            }
            case R.id.job_no_layout:{
                business.businessOption.isJobAdd=false;
                updateJob();
                break;
            }
        }
    }

    /**
     * The timer is cancelled and the status set to under review only when a listener is present;
     * the save below runs either way.
     */
    public void moveToNextScreen(){
        if(mListener!=null){
            mListener.onTimerCancel();
            business.eStatus = CommonMethods.ListingStatus.eUnderReview;
        }

        // The listener is attached before `addInfo` starts so the save result can be delivered.
        AddEditBusiness addInfo=new AddEditBusiness(myContext,business);
        addInfo.setListener(new AddEditBusiness.AddEditInfoListener() {
            @Override
            public void onUpdate(Business info) {
                // Passes the saved business on but does not replace the `business` field, unlike
                // `addBusinessInfo`.
                mListener.onContinueButtonPressed(info);
            }

            @Override
            public void onError(String errStr) {

            }
        });
        // Starts the save; the outcome arrives in `onUpdate` or `onError` above.
        addInfo.addInfo();
    }

    /**
     * True shows `radio_on` on yes and `radio_off` on no; false swaps them. Exactly one image of
     * the pair is ever on.
     */
    public void updateOption(){
        if(business.businessOption.isOptionEnable){
            image_options_yes.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.radio_on, myContext));
            image_options_no.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.radio_off, myContext));
        }else {
            image_options_yes.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.radio_off, myContext));
            image_options_no.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.radio_on, myContext));
        }
    }

    /**
     * Same two-image radio logic as `updateOption`, driven by `isPromotionAdd`.
     */
    public void updatePromotions(){
        if(business.businessOption.isPromotionAdd){
            image_promotions_yes.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.radio_on, myContext));
            image_promotions_no.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.radio_off, myContext));
        }else {
            image_promotions_yes.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.radio_off, myContext));
            image_promotions_no.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.radio_on, myContext));
        }
    }

    /**
     * Same two-image radio logic, driven by `isTeamAdd`.
     */
    public void updateTeam(){
        if(business.businessOption.isTeamAdd){
            image_team_yes.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.radio_on, myContext));
            image_team_no.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.radio_off, myContext));
        }else {
            image_team_yes.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.radio_off, myContext));
            image_team_no.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.radio_on, myContext));
        }
    }

    /**
     * Same two-image radio logic, driven by `isJobAdd`.
     */
    public void updateJob(){
        if(business.businessOption.isJobAdd){
            image_job_yes.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.radio_on, myContext));
            image_job_no.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.radio_off, myContext));
        }else {
            image_job_yes.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.radio_off, myContext));
            image_job_no.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.radio_on, myContext));
        }
    }

    /**
     * Clears all four answers before saving, so skipping saves the business with every option
     * turned off.
     */
    public void skipOptionScreen(){
        business.businessOption.isOptionEnable=false;
        business.businessOption.isTeamAdd=false;
        business.businessOption.isPromotionAdd=false;
        business.businessOption.isJobAdd=false;
        addBusinessInfo();
    }

    public void addBusinessInfo(){
        // The status is set before building `AddEditBusiness`, so the saved business is always
        // marked under review on this path.
        business.eStatus = CommonMethods.ListingStatus.eUnderReview;
        AddEditBusiness addInfo=new AddEditBusiness(myContext,business);
        addInfo.setListener(new AddEditBusiness.AddEditInfoListener() {
            @Override
            public void onUpdate(Business info) {
                // Keeps the saved instance, so any later edit in this fragment works on what was
                // stored.
                business =info;
                mListener.onContinueButtonPressed(business);
            }

            @Override
            public void onError(String errStr) {

            }
        });
        addInfo.addInfo();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Generic URI hook, reached only through `onButtonPressed`.
         */
        void onFragmentInteraction(Uri uri);
        /**
         * Receives the saved business once `AddEditBusiness` reports success.
         */
        void onContinueButtonPressed(Business info);
        /**
         * Called from `moveToNextScreen` before the save.
         */
        void onTimerCancel();
    }
}
