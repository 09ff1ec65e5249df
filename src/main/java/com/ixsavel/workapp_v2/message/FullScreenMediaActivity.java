/*
 * Shows every attachment message of one chat in a swipeable full-screen pager, opened at the
 * message whose ID came in the intent. onCreate reads the chat and message IDs, init loads the
 * chat's attachment messages and wires the views, setPageIndex finds the starting page, and
 * populatePageView builds one MyFragment per message in list order. Each fragment draws an image,
 * an audio placeholder or a video thumbnail, and hands audio or video taps back to the activity's
 * playAudioVideo, which opens the local file in an external viewer. If the chat has no attachments
 * or the message is not among them, the activity closes at once.
 */
package com.ixsavel.workapp_v2.message;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixsavel.database.MessageModuleParser;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.TouchImageView;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.message.classes.AppMessage;

import java.io.File;
import java.util.ArrayList;

public class FullScreenMediaActivity extends FragmentActivity {
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    private ScaleGestureDetector scaleGestureDetector;
    private Matrix matrix = new Matrix();
    String csProductTitle = "";
    TextView product_title;
    ImageView image_remove;
    FullScreenMediaActivity myContext;
    ProgressDialog progressDialog;
    MessageModuleParser messageModuleParser;

    String csChatID = "";
    ViewPager container;
    MyPageAdapter pageAdapter = null;
    boolean isViewOnly = false;
    /**
     * Position in appMessagesList of the page to show; it stays -1 until setPageIndex finds a
     * match, and the pager listener then keeps it on the page the user last selected.
     */
    int nPageIndex = -1;

    ArrayList<AppMessage> appMessagesList;
    String csMessageID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The Holo theme is applied before super.onCreate so it is in place before any view is
        // inflated; newer builds keep the theme they already have.
        if (CommonMethods.isBuildBelowLollipop()) {
            setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
        }
        super.onCreate(savedInstanceState);
        // Pages that the manager restored have no message or activity of their own, so they are
        // removed and populatePageView builds them again.
        if (savedInstanceState != null) {
            FragmentManager fm = getSupportFragmentManager();
            for (Fragment f; (f = fm.findFragmentById(R.id.container)) != null; )
                fm.beginTransaction().remove(f).commitNow();
        }
        setContentView(R.layout.activity_full_screen_media_v2);
        csMessageID = getIntent().getStringExtra("csMessageID");
        csChatID = getIntent().getStringExtra("csChatID");

        // A missing chat ID becomes an empty string so the database query and local path building
        // below get a non-null value.
        if(csChatID == null){
            csChatID = "";
        }

        // Order matters: init loads appMessagesList, setPageIndex searches it, and
        // populatePageView needs both the list and the index.
        init();
        setPageIndex();
        populatePageView();
    }

    public void init(){
        myContext = this;
        messageModuleParser = new MessageModuleParser(myContext);
        product_title = (TextView) findViewById(R.id.product_title);
        image_remove = (ImageView) findViewById(R.id.image_remove);
        ImageView screen_close = (ImageView) findViewById(R.id.screen_close);

        container = (ViewPager) findViewById(R.id.container);
        // With saved state turned off, the pager restores no old position or adapter state after
        // recreation, so the start page always comes again from the intent's message ID.
        container.setSaveEnabled(false);

        product_title.setText(this.csProductTitle);
        // The order of this list is the page order, and setPageIndex matches positions in it.
        appMessagesList = messageModuleParser.getAllAttachmentMessage(csChatID);

        screen_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              finish();
            }
        });


        container.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                Log.e(AppConstants.TAG, "Page Index  = "+ position);

                // Only the index is recorded on a swipe; audio or video on the newly selected page
                // plays only when the user taps it.
                nPageIndex = position;

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void populatePageView(){

        // Both an empty list and an unmatched message ID (index still -1) take the else branch.
        if(appMessagesList.size() > 0 && nPageIndex >= 0){
            pageAdapter = new MyPageAdapter(getSupportFragmentManager());

            addFragments();

            container.setAdapter(pageAdapter);
            // The adapter must be set before setCurrentItem, or there are no pages to jump to.
            container.setCurrentItem(nPageIndex);
            AppMessage appMessage = appMessagesList.get(nPageIndex);

            // Auto-play happens once, for the page opened from the intent; for example, opening on
            // an audio message launches the viewer straight away while its page shows the audio
            // placeholder.
            if(appMessage.eAppMessageType == AppMessage.AppMessageType.eVideo
                    || appMessage.eAppMessageType == AppMessage.AppMessageType.eAudio){
                playAudioVideo(appMessage);
            }

        }
        else{
            // The caller gets RESULT_OK with its own intent back even though nothing was shown.
            setResult(RESULT_OK, getIntent());
            finish();
        }
    }

    /**
     * Linear scan with a case-insensitive ID comparison; the first match wins, and with no match
     * nPageIndex keeps its previous value, which is -1 on a fresh start.
     */
    public void setPageIndex(){
        for (int nCount = 0; nCount < appMessagesList.size(); nCount++){
            if (csMessageID.equalsIgnoreCase(appMessagesList.get(nCount).csMessageID)){
                nPageIndex = nCount;
                break;
            }
        }
    }

    /**
     * Every message gets a new fragment bound to this activity, so all pages are built up front;
     * for example, 12 attachments give 12 fragments in the adapter.
     */
    public void addFragments(){
        for (int nCount = 0; nCount < appMessagesList.size(); nCount++) {
            MyFragment fragment = new MyFragment(appMessagesList.get(nCount),this);
            pageAdapter.add(fragment);
        }
    }

    public void playAudioVideo(AppMessage appMessage){
        Intent intent = new Intent(Intent.ACTION_VIEW);

        String localPathVideo = CommonMethods.getLocalFilePath(myContext, appMessage.documentInfo.csDocumentURL, csChatID,true);
        File file_local = new File(localPathVideo);
        if (file_local.exists()) {
            intent.setDataAndType(Uri.fromFile(file_local), "video/*");
            startActivity(intent);
        }

    }


    /**
     * Serves the prebuilt fragments by position instead of creating them in getItem, so the page
     * count is simply the size of the list.
     */
    public  class MyPageAdapter extends FragmentStatePagerAdapter {

        public ArrayList<Fragment> data = new ArrayList<Fragment>();

        public MyPageAdapter(FragmentManager fm) {
            super(fm);
            data = new ArrayList<Fragment>();
        }

        public void add(Fragment fragment) {
            data.add(fragment);
        }

        @Override
        public Fragment getItem(int position) {
            return data.get(position);
        }

        /**
         * Positions at or past the end of the list are ignored.
         */
        public void removeItemAt(int nPosition){
            if(data.size() > nPosition){
                data.remove(nPosition);
            }
        }

        @Override
        public int getCount() {
            return data.size();
        }

    }


    /**
     * One page of the pager, holding its message and the activity that supplies the chat ID, the
     * context and the player.
     */
    public static class MyFragment extends Fragment {
        AppMessage appMessage;
        FullScreenMediaActivity activity;

        /**
         * The framework needs this constructor to re-create a fragment; an instance made this way
         * leaves appMessage and activity null.
         */
        public MyFragment() {

        }

        public MyFragment(AppMessage appMessage, FullScreenMediaActivity activity) {
            this.appMessage = appMessage;
            this.activity = activity;
            // Asks the framework to keep this instance, with its message and activity fields,
            // across configuration changes instead of re-creating it.
            setRetainInstance(true);
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.gallery_page, container, false);

            TouchImageView touchImageView = (TouchImageView) view.findViewById(R.id.touchImageView);
            ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
            ImageView play_video = (ImageView) view.findViewById(R.id.play_video);

            // Images go in the zoomable TouchImageView.
            if (this.appMessage.eAppMessageType == AppMessage.AppMessageType.eImage) {
                // The image is looked up by the file name of the full-size media path, inside this
                // chat's local storage.
                String csLocalImageName = CommonMethods.getFileNameFromPath(this.appMessage.mediaInfo.csMediaFull);
                String csPath = CommonMethods.getLocalPathOfFile(this.activity.myContext, csLocalImageName, this.activity.csChatID, false);
                CommonMethods.ShowImageFromDir(this.activity.myContext, touchImageView, csPath);
                play_video.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);

            }

            else if (this.appMessage.eAppMessageType == AppMessage.AppMessageType.eAudio) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                RelativeLayout.LayoutParams playbtnLayoutParams = (RelativeLayout.LayoutParams) play_video.getLayoutParams();

                // Tablets get a 200x400 dp placeholder and a 70 dp play button; phones get 100x200
                // dp and 50 dp.
                if (getResources().getBoolean(R.bool.isTablet)) {
                    layoutParams.width = CommonMethods.dpToPx(200, this.activity.myContext);
                    layoutParams.height = CommonMethods.dpToPx(400, this.activity.myContext);
                    playbtnLayoutParams.width = CommonMethods.dpToPx(70, this.activity.myContext);
                    playbtnLayoutParams.height = CommonMethods.dpToPx(70, this.activity.myContext);
                } else {
                    layoutParams.width = CommonMethods.dpToPx(100, this.activity.myContext);
                    layoutParams.height = CommonMethods.dpToPx(200, this.activity.myContext);
                    playbtnLayoutParams.width = CommonMethods.dpToPx(50, this.activity.myContext);
                    playbtnLayoutParams.height = CommonMethods.dpToPx(50, this.activity.myContext);
                }

                imageView.setLayoutParams(layoutParams);
                play_video.setLayoutParams(playbtnLayoutParams);

                touchImageView.setVisibility(View.GONE);
                // The play button's visibility is left as the layout sets it.
                imageView.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.audio_file, this.activity.myContext));

            }
            else if (this.appMessage.eAppMessageType == AppMessage.AppMessageType.eVideo) {
                // The thumbnail path is derived from the video's document URL, then resolved by
                // file name in this chat's local storage, the same way as for images.
                String csVideoThumnailPath = CommonMethods.getThumbnailPath(this.appMessage.documentInfo.csDocumentURL);
                String csThumbnailName = CommonMethods.getFileNameFromPath(csVideoThumnailPath);
                String csPath = CommonMethods.getLocalPathOfFile(this.activity.myContext, csThumbnailName, this.activity.csChatID, false);
                CommonMethods.ShowImageFromDir(this.activity.myContext, imageView, csPath);
                touchImageView.setVisibility(View.GONE);
                play_video.setVisibility(View.VISIBLE);
            }

            // Taps on image pages do nothing; audio and video pages both open the external viewer
            // again.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MyFragment.this.appMessage.eAppMessageType == AppMessage.AppMessageType.eAudio) {
                        MyFragment.this.activity.playAudioVideo(MyFragment.this.appMessage);
                    } else if (MyFragment.this.appMessage.eAppMessageType == AppMessage.AppMessageType.eVideo) {
                        MyFragment.this.activity.playAudioVideo(MyFragment.this.appMessage);
                    }
                }
            });

            return view;
        }

        /**
         * Clears the current bitmap first. With a chat ID it shows the local copy of csImage if
         * that file exists and otherwise falls back to ShowImage with the bare name; without a
         * chat ID it goes straight to ShowImage.
         */
        public void setImage(ImageView iv, String csImage) {

            iv.setImageBitmap(null);
            if (activity.csChatID.length() > 0) {
                String path = CommonMethods.getLocalPathOfFile(activity.myContext, csImage, activity.csChatID, true);
                File imgFile = new File(path);
                if (imgFile.exists())
                    CommonMethods.ShowImageFromDir(activity.myContext, iv, imgFile.getAbsolutePath());
                else
                    CommonMethods.ShowImage(activity.myContext, iv, csImage);
            } else {
                CommonMethods.ShowImage(activity.myContext, iv, csImage);
            }
        }
    }
}
