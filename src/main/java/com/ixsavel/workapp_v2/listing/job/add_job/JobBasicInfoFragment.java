/*
 * Runs the first step of a job form, where the user edits basic job details and can attach a file
 * to the job. onCreateView inflates the layout and then runs init, which builds a JobBasicView
 * over it, wires the continue button and registers a FileExplorer callback. setInitValues must run
 * before the view is created, because init reads jobInfo, isFromBusiness and fileExplorer. On
 * continue, the edited JobInfo is read back from JobBasicView and handed to the listener.
 * Attachments flow from the view's attachment option to getFileFromStorage, then FileExplorer, and
 * back into JobBasicView.UploadJobFile.
 */
package com.ixsavel.workapp_v2.listing.job.add_job;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.FileExplorer;
import com.ixsavel.utils.PermissionUtils;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.job.JobInfo;
import com.ixsavel.workapp_v2.listing.job.job_fragment_view.JobBasicView;

import java.io.File;

public class JobBasicInfoFragment extends Fragment implements  View.OnClickListener
{

    /**
     * Bundle keys used by newInstance to store its two strings; onCreate reads them back under the
     * same keys.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private Context myContext;

    /**
     * moveToNextScreen calls this directly, so setListener must run before the continue button can
     * be tapped.
     */
    private OnFragmentInteractionListener mListener;


    TextView text_continue;


    private View parentView;
    /**
     * Holds the job from setInitValues or updateScreenData until moveToNextScreen or
     * getJobInfoForBasic replaces it with the view's edited copy.
     */
    JobInfo jobInfo =null;

    boolean isFromBusiness=false;
    JobBasicView jobBasicView =null;
    /**
     * Must be non-null by onCreateView, because initFileExplorer calls setListener on it with no
     * check.
     */
    FileExplorer fileExplorer=null;

    public JobBasicInfoFragment()
    {
        // Required empty public constructor
    }

    public static JobBasicInfoFragment newInstance(String param1, String param2) {
        JobBasicInfoFragment fragment = new JobBasicInfoFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The fragment manager attaches the returned view itself, so it is inflated with
        // attachToRoot false.
        parentView = inflater.inflate(R.layout.fragment_job_busic_info, container, false);
        init();
        return parentView;
    }



    public void onButtonPressed(Uri uri) {
        if (mListener != null)
        {
            mListener.onFragmentInteraction(uri);
        }
    }

    public void setListener(OnFragmentInteractionListener listener)
    {
        this.mListener = listener;
    }

    /**
     * Call before the fragment's view is created, because basicViewInit and initFileExplorer read
     * these fields during onCreateView.
     */
    public void setInitValues(JobInfo jobInfo, boolean bFlag,FileExplorer fileExplorer)
    {
        this.jobInfo = jobInfo;
        this.isFromBusiness = bFlag;
        this.fileExplorer=fileExplorer;
    }

    /**
     * bFlag is ignored here. If the view is not built yet, the job is only stored, and
     * basicViewInit applies it later.
     */
    public void updateScreenData(JobInfo jobInfo, boolean bFlag)
    {

        this.jobInfo =jobInfo;

        if(this.jobBasicView!=null)
        {
            this.jobBasicView.UpdateInfo(jobInfo);
        }
    }


    /**
     * The context is captured first because basicViewInit passes it to JobBasicView. The file
     * callback is registered after jobBasicView exists, because that callback writes into it.
     */
    public void init()
    {
         myContext = getContext();

        text_continue = parentView.findViewById(R.id.text_continue);
        text_continue.setOnClickListener(this);

        basicViewInit();

        initFileExplorer();
    }

    public void basicViewInit()
    {
        jobBasicView =new JobBasicView(myContext);

        View view=parentView.findViewById(R.id.job_basic_view);

        // Binds the view to the layout first, then fills its fields from jobInfo.
        this.jobBasicView.BasicInfoInit(view,jobInfo,this.isFromBusiness);

        if(this.jobBasicView!=null)
        {
            this.jobBasicView.UpdateInfo(jobInfo);
        }

        // The view's attachment option routes to getFileFromStorage, so the file-picking rules
        // live in this fragment.
        jobBasicView.setListener(new JobBasicView.JobBasicInfoListener() {
            @Override
            public void onAttachmentOption() {
                getFileFromStorage();
            }
        });
    }

    private void openDocument()
    {
       // Limits the document picker to PDF and Word document types, and the intent asks only for
       // openable files.
       String[] docs = new String[]{
                "application/pdf",
                "application/msword",
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                "application/vnd.ms-word.document.macroenabled.12",
        };

         Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_MIME_TYPES, docs);
        startActivity(intent);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.text_continue:
                moveToNextScreen(true);
                break;
        }

    }

    /**
     * If scrollTo is true, the listener's continueButtonPressed receives the job; if false,
     * onUpdate receives it. Nothing happens when the view is missing or getJobInfo returns null.
     */
    public void moveToNextScreen(boolean scrollTo)
    {
        if (jobBasicView!=null && jobBasicView.getJobInfo() != null)
        {
            jobInfo =jobBasicView.getJobInfo();

            if (this.jobInfo  == null)
            {
                return;
            }

            if (scrollTo)
            {

                mListener.continueButtonPressed(jobInfo);

            }
            else
            {
                mListener.onUpdate(jobInfo);
            }
        }
    }

    /**
     * Prefers the view's getBasicInfoForJob result. When the view is absent or that result is
     * null, it returns the job last stored.
     */
    public JobInfo getJobInfoForBasic()
    {
        if(jobBasicView!=null)
        {
            if(jobBasicView.getBasicInfoForJob()!=null)
            {
                jobInfo =jobBasicView.getBasicInfoForJob();

                if (jobInfo  == null) return null;
            }
        }

        return jobInfo;
    }

    public void getFileFromStorage()
    {

            // When isBuildBelowAndroid13 reports true, the file list opens only if
            // checkStoragePermission passes. Otherwise it opens directly.
            if (CommonMethods.isBuildBelowAndroid13()) {
                if (PermissionUtils.checkStoragePermission(myContext)) {
                    fileExplorer.getFilesList();
                }
            } else {
                fileExplorer.getFilesList();
            }

    }

    public void initFileExplorer()
    {

          // For a chosen path, it takes the last path segment as the name, derives the extension
          // with getFileExt, and passes both the path and the extension to jobBasicView.
          fileExplorer.setListener(new FileExplorer.FileExplorerListener() {
              @Override
              public void onFileSelect(String mFilePath) {
                  File file = new File(mFilePath);
                  String fileName = file.getName();

                  String fileExt = CommonMethods.getFileExt(fileName);

                  jobBasicView.UploadJobFile(mFilePath,fileExt);

              }
          });

    }
    /**
     * continueButtonPressed signals the step is done, onUpdate passes the current data along
     * without advancing, and onFragmentInteraction is reached only through onButtonPressed.
     */
    public interface OnFragmentInteractionListener
    {
        void onFragmentInteraction(Uri uri);

        void continueButtonPressed(JobInfo jobInfo);

        void onUpdate(JobInfo jobInfo);
    }

}
