/*
 * Binds the basic-info part of a job form to a JobInfo object: name, description, an optional
 * business, one attached document and a list of requirements. The caller builds it with a Context
 * and then calls BasicInfoInit with the inflated view and the job. All widget references and
 * listeners are set there, so the other methods assume it has run. UpdateInfo refills the widgets
 * from a job being edited, and getJobInfo checks that name and description are filled before
 * getBasicInfoForJob writes the fields back into the shared jobInfo. Business choices load into a
 * spinner whose first position is a prompt, while document uploads and deletions report back
 * asynchronously through UploadFile and AddEditJobInfo callbacks.
 */
package com.ixsavel.workapp_v2.listing.job.job_fragment_view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixsavel.classes.DocumentInfo;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.UploadFile;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.ListingOptions;
import com.ixsavel.workapp_v2.listing.business.Business;
import com.ixsavel.workapp_v2.listing.business.MyBusinessList;
import com.ixsavel.workapp_v2.listing.job.AddEditJobInfo;
import com.ixsavel.workapp_v2.listing.job.JobInfo;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/*
This class using to add/edit job basic info
 */

public class JobBasicView implements UploadFile.UploadFileListener{

    // JobBasicInfo Listener
    public interface JobBasicInfoListener{
        /**
         * Called when the add-document button is tapped, or when the plus icon is tapped while no
         * document is attached.
         */
        void onAttachmentOption();
    }
    /**
     * Must be set before the user taps either document control, because both click handlers call
     * it without a null check.
     */
    private JobBasicInfoListener mListener;
    public void setListener(JobBasicInfoListener mListener)
    {
        this.mListener = mListener;
    }

     /*------------------------------------
    Local Variable to hold class object
    ---------------------------------------*/
    Context myContext;
    /**
     * Root of the inflated section; every widget lookup in BasicInfoInit searches inside it.
     */
    View basicInfoView = null;

    /*-------------------
   Define view objects
   --------------------*/
    LinearLayout businessNameLayout;
    TextView textDocumentPath;
    ImageView imgPlus;
    private ImageView btnAddJobRequirement;
    private LinearLayout layoutAddedJobRequirements;
    /**
     * Requirements in the order they were entered. UpdateInfo replaces this with the job's own
     * list object, so later additions and removals change that list directly.
     */
    private ArrayList<String> jobRequirementsList = new ArrayList<>();

    private AutoCompleteTextView editJobRequirement;

    EditText edit_name;
    EditText edit_description;
    RelativeLayout btn_add_job_document;
    /**
     * When true, the spinner is disabled and offers only the job's own business.
     */
    boolean isFromBusiness = false;
    LayoutInflater inflater;
    UploadFile uploadFile = null;
    ArrayAdapter businessAdapter = null;
    /**
     * Spinner position p maps to index p-1 here, because position 0 holds the select prompt.
     */
    ArrayList<Business> businessList = new ArrayList<>();
    /**
     * Null means no business is chosen; getBasicInfoForJob copies this into the job as it is.
     */
    Business selectedBusiness = null;
    Spinner spinnerBusiness;
    JobInfo jobInfo;

    /*-------------------------------------------------------------------------------
    Initialize parent Context. This is the first method to call after we create object
     @context is the context of the activity that contains this class
    --------------------------------------------------------------------------------*/
    public JobBasicView(Context context)
    {
        myContext = context;
    }

    /*----------------------------------------------
    Initialize DataItem, CustomListener, View & map
     ---------------------------------------------*/
    public void BasicInfoInit(View basicInfoView, JobInfo jobData, boolean isfrombusiness)
    {
        jobInfo = jobData;
        this.basicInfoView = basicInfoView;
        this.isFromBusiness = isfrombusiness;
        // Kept for addJobRequirement, which inflates one row per requirement.
        inflater = (LayoutInflater) myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        textDocumentPath = (TextView) this.basicInfoView.findViewById(R.id.textDocumentPath);
        imgPlus  = (ImageView) this.basicInfoView.findViewById(R.id.img_plus);
        businessNameLayout = (LinearLayout) this.basicInfoView.findViewById(R.id.businessNameLayout);
        btn_add_job_document =(RelativeLayout) this.basicInfoView.findViewById(R.id.btn_add_job_document);
        spinnerBusiness = (Spinner) this.basicInfoView.findViewById(R.id.spinnerBusiness);

        edit_name = (EditText) this.basicInfoView.findViewById(R.id.edit_name);
        edit_description = (EditText) this.basicInfoView.findViewById(R.id.edit_description);
        // The field is replaced by whatever EditText CommonMethods returns, and text is set on
        // that instance afterwards.
        edit_description = CommonMethods.getVerticalScrollableEdittext(edit_description,myContext);
        btnAddJobRequirement = (ImageView) this.basicInfoView.findViewById(R.id.btnAddJobRequirement);
        layoutAddedJobRequirements = (LinearLayout) this.basicInfoView.findViewById(R.id.layoutAddedJobRequirements);
        editJobRequirement = (AutoCompleteTextView) this.basicInfoView.findViewById(R.id.editJobRequirement);

        btnAddJobRequirement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so input made only of spaces becomes empty and addRequirementInList
                // rejects it.
                String reqname = editJobRequirement.getText().toString().trim();
                // The list is checked and updated before a row is inflated, so entering the same
                // text twice adds only one row. The box is cleared only when the text was new.
                if(addRequirementInList(reqname))
                {
                    addJobRequirement(reqname);
                    editJobRequirement.setText("");
                }
            }
        });

        edit_name.setText(jobInfo.csName);
        edit_description.setText(jobInfo.csDescription);
        uploadFile = new UploadFile(myContext);
        uploadFile.setListener(this);

        edit_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The listing language is re-read from the current input on every edit of the
                // name; both callbacks store the same value.
                jobInfo.csListingLanguage = CommonMethods.getInputLanguage(myContext);
            }

            @Override
            public void afterTextChanged(Editable s) {
                jobInfo.csListingLanguage = CommonMethods.getInputLanguage(myContext);
            }
        });


        btn_add_job_document.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //open dialog box
                mListener.onAttachmentOption();

            }
        });
        imgPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The plus icon toggles. Once a document is attached it shows a cross and a tap
                // asks to delete it; otherwise a tap starts attaching one.
                if(jobInfo.documentInfo != null)
                {
                    RemoveFileFromList();
                }
                else
                {
                    //open dialog box
                    mListener.onAttachmentOption();
                }

            }
        });
        businessNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // While no businesses are loaded, tapping the row shows the optional-listing
                // message instead of opening an empty spinner.
                if(businessList.size()<=0)
                {
                    CommonMethods.showMessageBox("",myContext.getResources().getString(R.string.id_optional_listing_msg),myContext);
                }
                else{
                    spinnerBusiness.performClick();
                }

            }
        });

        //Load total Business list for selection
        initBusiness();
        // businessList starts empty on a new instance, so the fetch runs on the first init;
        // initBusiness must come first because filling the spinner uses the adapter it creates.
        if(businessList.size()<=0) {
            getBusinessList();
        }
    }

    /*-----------------------------------------------------------
    Update view when activity is updating existing job
     ----------------------------------------------------------*/
    public void UpdateInfo(JobInfo jobInfo)
    {
        // Must run after BasicInfoInit, since it writes into the widgets found there.
        this.jobInfo = jobInfo;
        edit_name.setText(jobInfo.csName);
        edit_description.setText(jobInfo.csDescription);

        //SHOW DOCUMENT
        if(jobInfo.documentInfo != null)
        {
            textDocumentPath.setText(jobInfo.documentInfo.csDocumentName);
            imgPlus.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.cross_gray_filled, myContext));
        }
        // Selects the job's business if the list already holds it. If the list arrives later,
        // spinnerForBusiness calls loadBusinessOption again.
        if(jobInfo.businessInfo!=null)
            loadBusinessOption();
        //DISABLE BUSINESS SPINNER
        if(isFromBusiness)
            spinnerBusiness.setEnabled(false);

            //DISPLAY ALL CURRENT ADDED REQUIREMENTS

            if (layoutAddedJobRequirements.getChildCount() > 0)
                layoutAddedJobRequirements.removeAllViews();
            // Old rows are cleared first, so calling UpdateInfo twice does not duplicate them.
            // Each requirement in the job's list then gets one row.
            jobRequirementsList = jobInfo.listJobRequirements;
            for(int i=0; i<jobRequirementsList.size(); i++)
            {
                final String currentRequirement = jobRequirementsList.get(i);
                addJobRequirement(currentRequirement);
            }


    }
    //upload job doc file
    public void UploadJobFile(String filepath, String extention)
    {
        String contentType= "";
        String fileName = filepath.substring(filepath.lastIndexOf(".")+1);
        // Only a "PDF" extension, in any case, gets the PDF content type; every other extension is
        // sent as a Word document type.
        if(extention.equalsIgnoreCase("PDF"))
            contentType = "application/pdf";
        else
            contentType = "application/msword";

        // The result arrives later at onFileUploadDone or onFileUploadFailed on this object.
        uploadFile.uploadImageOrFile(new File(filepath), ListingOptions.getJobOption(myContext).csOptionID, contentType, extention,false);

    }

    //inittialize business
    public void initBusiness()
    {
        // Created empty; spinnerForBusiness fills it and attaches it to the spinner.
        businessAdapter = new ArrayAdapter<String>(myContext, R.layout.spinner_text);
        spinnerBusiness.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the prompt and clears the choice; for example, position 3 selects
                // businessList index 2.
                if(position==0){
                    selectedBusiness = null;
                }
                else{
                    selectedBusiness = businessList.get(position -1);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /*------------------
     Load Business list
     -------------------*/
    public void getBusinessList()
    {
        // Opened from a business, the list holds only the job's own business, taken from jobInfo,
        // and the spinner is locked.
        if(isFromBusiness)
        {
            businessList.add(jobInfo.businessInfo);
            populateBusinessList();
            spinnerBusiness.setEnabled(false);
        }
        else{

            MyBusinessList myBusinessList = new MyBusinessList(myContext);
            myBusinessList.bSaveInBusiness = true;
            myBusinessList.setBusinessListener(new MyBusinessList.MyBusinessListingListener() {
                @Override
                public void onGetMyBusinessList(ArrayList<Business> businessList) {
                    // The callback replaces the whole list with the one delivered, then rebuilds
                    // the spinner from it.
                    JobBasicView.this.businessList = businessList;
                    populateBusinessList();
                }
            });
            myBusinessList.getBusinessList("");
        }
    }

    /**
     * With businesses present, the first one becomes the default choice, and spinnerForBusiness
     * may then override it with the job's own business. With none, a touch on the spinner shows
     * the optional-listing message instead.
     */
    public void populateBusinessList() {

        // IF HAS ANY BUSINESS
        if(businessList.size() > 0)
        {
            selectedBusiness = businessList.get(0);
            spinnerForBusiness();
        }
        else
        {
            // NO AVAILABLE BUSINESS
            // CALL SHOWMSGDIALOG WHEN USER CLICK
            spinnerBusiness.setOnTouchListener(new View.OnTouchListener()
            {
                public boolean onTouch(View v, MotionEvent event)
                {
                    // CATCHES THE TOUCH EVENT
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
                    {
                        if(businessList.size()<=0)
                            CommonMethods.showMessageBox("",myContext.getResources().getString(R.string.id_optional_listing_msg),myContext);
                   }

                    // Returning false lets the spinner still handle the touch in its normal way.
                    return false;
                }
            });
        }

    }

    /*-------------------------------
    Custom Spinner for choose business
     -------------------------------*/
    public void spinnerForBusiness()
    {
        // Clearing first lets this run again after a new list arrives without duplicating names.
        businessAdapter.clear();
        // The prompt takes position 0, so each business sits at its list index plus one.
        businessAdapter.add(myContext.getResources().getString(R.string.id_select));
        //Add all business names to the adapter
        for(int i = 0; i < businessList.size(); i++){

            Business businessdocInf = businessList.get(i);
            String string_doc = businessdocInf.csName;
            businessAdapter.add(string_doc);
        }

        spinnerBusiness.setAdapter(businessAdapter);

        // Runs after the adapter is attached, so setSelection points into a filled adapter.
        loadBusinessOption();

    }
    public void loadBusinessOption(){

        if(jobInfo.businessInfo !=null){
            for(int i = 0; i < businessList.size(); i++){
                // Matched by csId, ignoring case; for example, a match at index 0 selects spinner
                // position 1. With no match, the current choice is left alone.
                if(jobInfo.businessInfo.csId.equalsIgnoreCase(businessList.get(i).csId)){
                    selectedBusiness = businessList.get(i);
                    spinnerBusiness.setSelection(i + 1);
                    break;
                }
            }
        }
    }
    // Override Method on Upload Done Success or fail
    @Override
    public void onFileUploadFailed() {

    }

    @Override
    public void onFileUploadDone(JSONObject response) {
        try {

            // A missing key throws JSONException, which is shown as a message box and leaves the
            // job's document unchanged.
            String largeImage = response.getString("largeDocumentURL");
            String fileName = largeImage;
            String fileNameOnly = CommonMethods.getFileNameFromPath(fileName);
            fileName = fileNameOnly;
            // The display name is the file-name part of the returned URL, and the full URL is kept
            // with it.
            jobInfo.documentInfo = new DocumentInfo("", fileName,largeImage);
            textDocumentPath.setText(jobInfo.documentInfo.csDocumentName);
            // The cross icon makes the next tap on it offer deletion instead of a new upload.
            imgPlus.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.cross_gray_filled, myContext));

        } catch (JSONException e) {

            CommonMethods.showMessageBox("", e.getMessage(), myContext);
        }
    }

    @Override
    public void onImageUploadDone(JSONObject response) {

    }

    /*------------------------------------------------
    Verify the entered and selected values from user
     -----------------------------------------------*/
    public JobInfo getJobInfo()
    {
        // Checks run in order: both empty gives a combined message, otherwise the first missing
        // field is named. Any failure returns null, so callers must check for it.
        String jobName = edit_name.getText().toString().trim();
        String jobDescription = edit_description.getText().toString().trim();

        if(jobName.length() <= 0 && jobDescription.toString().length() <= 0   )
        {

            CommonMethods.showMessageBox("", myContext.getResources().getString(R.string.id_please_enter_name_and_description), myContext);

            return null;

        }
        if(jobName.length() <= 0 )
        {
            CommonMethods.showMessageBox("", myContext.getResources().getString(R.string.id_please_enter_name), myContext);
            return null;
        }
        if(jobDescription.length() <= 0 )
        {
            CommonMethods.showMessageBox("", myContext.getResources().getString(R.string.id_please_enter_description), myContext);
            return null;
        }
        return getBasicInfoForJob();
    }

    /*----------------------------------------------
    Return JobInfo obj from entered and selected value
     ----------------------------------------------*/
    public JobInfo getBasicInfoForJob()
    {
        // The fields are read again here rather than relying on earlier state, and trimmed values
        // are stored.
        String jobName = edit_name.getText().toString().trim();
        String jobDescription = edit_description.getText().toString().trim();
        jobInfo.csName = jobName;
        jobInfo.csDescription = jobDescription;
        // Overwrites the business even with null, so choosing the prompt clears it. The address is
        // copied only when a business is chosen, so otherwise the job keeps its previous address.
        jobInfo.businessInfo = selectedBusiness;
        if(selectedBusiness!=null)
            jobInfo.addressInfo = selectedBusiness.addressInfo;
        // Hands over the same list object the rows edit, not a copy.
        jobInfo.listJobRequirements = jobRequirementsList;
        return jobInfo;
    }

/*------------------------------------------------------------
    Delete Document file
     ------------------------------------------------------------*/

    public void RemoveFileFromList() {
        try {
            // The dialog builder is wrapped in a light device-default dialog theme.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));

            // set dialog message
            alertDialogBuilder
                    .setMessage(myContext.getResources().getString(R.string.id_delete_file_text))
                    .setPositiveButton(myContext.getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            // The URL is captured before the request. The view changes only when
                            // onUpdate arrives, and that job then replaces the local one; an error
                            // leaves the view as it was.
                            String serverFileName = jobInfo.documentInfo.csDocumentURL;

                            //Delete From Server

                            AddEditJobInfo addEditJobInfo = new AddEditJobInfo(myContext,jobInfo);
                            addEditJobInfo.setListener(new AddEditJobInfo.AddEditInfoListener() {
                                @Override
                                public void onUpdate(JobInfo jobInfo) {
                                    //SET text after file delete from server
                                    JobBasicView.this.jobInfo = jobInfo;
                                    textDocumentPath.setText(myContext.getResources().getString(R.string.id_upload_position_description));
                                    imgPlus.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.new_add_icon, myContext));
                                }

                                @Override
                                public void onError(String errorMsg) {

                                }
                            });
                            addEditJobInfo.DeleteImage(serverFileName);

                            // The dialog closes at once, without waiting for the server's answer.
                            dialog.cancel();
                        }
                    })
                    .setNegativeButton(myContext.getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();

            // show it
            alertDialog.show();

        } catch (Exception e) {
            // Any exception while building or showing the dialog is printed and then swallowed.
            e.printStackTrace();
        }
    }

    public void addJobRequirement(final String currentRequirement) {
        // Inflated with no parent, then added at the end of the requirements layout.
        final View row = inflater.inflate(R.layout.row_task_category, null);
        ImageView imgRemove = (ImageView) row.findViewById(R.id.imgRemove);
        TextView textName = (TextView) row.findViewById(R.id.textName);
        textName.setText(currentRequirement);

        imgRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row and its text are removed together; List.remove(Object) drops the first
                // equal entry.
                layoutAddedJobRequirements.removeView(row);
                jobRequirementsList.remove(currentRequirement);
            }
        });
        layoutAddedJobRequirements.addView(row);
    }

    /**
     * Returns true only when the text is non-empty and new and was appended, which tells the
     * caller to add a row.
     */
    private boolean addRequirementInList(String reqname) {
        if(reqname.length() > 0 && ! jobRequirementsList.contains(reqname))
        {
            jobRequirementsList.add(reqname);
            return true;
        }
        return false;
    }
}
