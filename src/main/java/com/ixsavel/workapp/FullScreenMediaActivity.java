/*
 * Shows every attachment message of one chat in a swipeable full-screen pager and opens it at the
 * message whose ID came with the launch intent. onCreate reads the IDs and then must call init,
 * setPageIndex and populatePageView in that order, because init loads appMessagesList and
 * setPageIndex needs that list. populatePageView then needs the index that setPageIndex found.
 * populatePageView wraps each message in a MyFragment held by MyPageAdapter, and each fragment
 * draws an image, audio or video page from the message type. A tap on an audio or video page calls
 * back into playAudioVideo on the activity. If the list is empty or the ID is not found, the
 * activity returns RESULT_OK and finishes without showing anything.
 */
package com.ixsavel.workapp;

import android.app.ProgressDialog;
import android.content.Context;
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

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixsavel.database.MessageModuleParser;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.Logger;
import com.ixsavel.utils.TouchImageView;
import com.ixsavel.workapp_v2.message.classes.AppMessage;

import java.io.File;
import java.util.ArrayList;

public class FullScreenMediaActivity extends FragmentActivity {
    private ScaleGestureDetector scaleGestureDetector;
    private Matrix matrix = new Matrix();
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    private static final int SWIPE_MIN_DISTANCE = 120;

    String csProductTitle = "";
    String csChatID = "";
    ViewPager container;
    FullScreenMediaActivity myContext;
    TextView product_title;
    ImageView image_remove;
    ProgressDialog progressDialog;
    MessageModuleParser messageModuleParser;
    ArrayList<AppMessage> appMessagesList;
    MyPageAdapter pageAdapter = null;
    boolean isViewOnly = false;
    /**
     * Stays -1 when no message matches csMessageID, and populatePageView treats -1 as a reason to
     * close; after that, onPageSelected keeps it equal to the visible page.
     */
    int nPageIndex = -1;
    String csMessageID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (CommonMethods.isBuildBelowLollipop()) {
            this.setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
        }
        super.onCreate(savedInstanceState);
        // Pages that the manager restored have no message or activity of their own, so they are
        // removed and populatePageView builds them again.
        if (savedInstanceState != null) {
            FragmentManager fm = getSupportFragmentManager();
            // commitNow removes each fragment at once, so the next findFragmentById call sees the
            // next one; with an asynchronous commit the same fragment would keep being found and
            // the loop would not end.
            for (Fragment f; (f = fm.findFragmentById(R.id.container)) != null; )
                fm.beginTransaction().remove(f).commitNow();
        }
        setContentView(R.layout.activity_full_screen_media);
        Logger.writeErrorLog(FullScreenMediaActivity.this, getClass().getSimpleName() + ": class started");
        csMessageID = getIntent().getStringExtra("csMessageID");
        csChatID = getIntent().getStringExtra("csChatID");
        // A null chat ID becomes empty, so the later string calls and the length check in setImage
        // have a value to work on.
        if (csChatID == null) {
            csChatID = "";
        }
        init();
        setPageIndex();
        populatePageView();
    }

    /**
     * Initialize all the controls on the activity. All the references of the controls are also set in this method.
     */
    public void init() {
        myContext = FullScreenMediaActivity.this;
        messageModuleParser = new MessageModuleParser(myContext);
        product_title = ((TextView) findViewById(R.id.product_title));

        image_remove = ((ImageView) findViewById(R.id.image_remove));
        ImageView screen_close = ((ImageView) findViewById(R.id.screen_close));

        container = ((ViewPager) findViewById(R.id.container));
        // The pager does not save its own state, so that, together with the fragment removal in
        // onCreate, a restored activity rebuilds its pages from the database.
        container.setSaveEnabled(false);

        product_title.setText(csProductTitle);

        // The order of this list is the page order, and every index used later (nPageIndex,
        // adapter position) refers to it.
        appMessagesList = messageModuleParser.getAllAttachmentMessage(csChatID);

        screen_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FullScreenMediaActivity.this.finish();
            }
        });

        container.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.e(AppConstants.TAG, "Page Index  = " + position);
                nPageIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * populatePageView method will call after all the pages of the gallery activity is set and this method will set the adapter for the view pager.
     */
    public void populatePageView() {
        // For example, with three attachments and the requested message at index 2, three
        // fragments are added and the pager opens on page 2; if nothing matched, nPageIndex is
        // still -1 and the else branch closes the activity.
        if (appMessagesList.size() > 0 && nPageIndex >= 0) {
            pageAdapter = new MyPageAdapter(getSupportFragmentManager());
            addFragments();
            container.setAdapter(pageAdapter);
            container.setCurrentItem(nPageIndex);
            AppMessage appMessage = appMessagesList.get(nPageIndex);
            if (appMessage.eAppMessageType == AppMessage.AppMessageType.eVideo || appMessage.eAppMessageType == AppMessage.AppMessageType.eAudio) {
            }
        } else {
            Intent i = getIntent();
            // The caller's own launch intent is handed back unchanged as the result.
            setResult(RESULT_OK, i);
            finish();
        }
    }

    /**
     * This method will set the index of the page showing the message with csMessageID.
     */
    public void setPageIndex() {
        AppMessage appMsg;
        for (int i = 0; i < appMessagesList.size(); i++) {
            appMsg = appMessagesList.get(i);
            // The match ignores case, and the break keeps the first match if two messages share an
            // ID.
            if (csMessageID.equalsIgnoreCase(appMsg.csMessageID)) {
                nPageIndex = i;
                break;
            }
        }
    }

    /**
     * This method will add the view for the pages in the view pager.
     */
    public void addFragments() {
        MyFragment obj;
        for (int i = 0; i < appMessagesList.size(); i++) {
            // All fragments are built up front and hold this activity, so getItem always returns
            // these same instances rather than creating pages on demand.
            obj = new MyFragment(appMessagesList.get(i), this);
            pageAdapter.add(obj);
        }
    }

    /**
     * When clicked on a video or audio page of the gallery, this method will open the locally stored file in a player.
     */
    public void playAudioVideo(AppMessage message) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        String url = message.documentInfo.csDocumentURL;
        // Nothing is launched unless the file is already stored locally; a missing file leaves the
        // tap without effect.
        File f = new File(CommonMethods.getLocalFilePath(myContext, url, csChatID, true));
        if (f.exists()) {
            if (CommonMethods.isBuildBelowMashmallow())
                i.setDataAndType(Uri.fromFile(f), "video/*");
            else {
                Uri videoURI = FileProvider.getUriForFile(myContext, myContext.getApplicationContext().getPackageName() + ".provider", f);
                i.setDataAndType(videoURI, "video/*");
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            startActivity(i);
        }
    }


    /**
     * This is the adapter for the view pager which will add the fragments in the view pager.
     */
    public class MyPageAdapter extends FragmentStatePagerAdapter {
        /**
         * Positions in this list are pager positions: getCount and getItem both read it directly.
         */
        public ArrayList<Fragment> data = new ArrayList<Fragment>();

        public MyPageAdapter(FragmentManager fm) {
            super(fm);
            data = new ArrayList<Fragment>();

        }

        public void add(Fragment object) {
            data.add(object);
        }


        public int getCount() {
            // Get the number of dynamic views
            return data.size();
        }

        public Fragment getItem(int position) {
            return data.get(position);
        }

        public void removeItemAt(int index) {
            // An index at or past the end is ignored instead of raising an error.
            if (data.size() > index)
                data.remove(index);
        }
    }

    /**
     * This is the custom fragment class for all the pages of the gallery.
     */
    public static class MyFragment extends Fragment {
        AppMessage appMessage;
        FullScreenMediaActivity activity;

        /**
         * setRetainInstance keeps this instance, and so its message and activity fields, across
         * configuration changes.
         */
        public MyFragment(AppMessage appMessage, FullScreenMediaActivity activity) {
            this.appMessage = appMessage;
            this.activity = activity;
            this.setRetainInstance(true);
        }

        /**
         * A fragment built this way has no message or activity, which is why onCreate discards the
         * fragments the manager restores.
         */
        public MyFragment() {

        }

        public void onStart() {
            super.onStart();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.gallery_page, container, false);
            TouchImageView image = (TouchImageView) view.findViewById(R.id.touchImageView);
            ImageView img = (ImageView) view.findViewById(R.id.imageView);
            ImageView play_video = (ImageView) view.findViewById(R.id.play_video);

            // Only the image, audio and video types change the inflated page; any other type shows
            // the layout as inflated.
            if (appMessage.eAppMessageType == AppMessage.AppMessageType.eImage) {
                // The local path comes from the file name of the full-size media; the video branch
                // below instead looks up a thumbnail derived from the document URL, passing false
                // as the last argument.
                String url = CommonMethods.getFileNameFromPath(appMessage.mediaInfo.csMediaFull);
                String path = CommonMethods.getLocalPathOfFile(activity.myContext, url, activity.csChatID, true);
                CommonMethods.ShowImageFromDir(activity.myContext, image, path);
                play_video.setVisibility(View.GONE);
                img.setVisibility(View.GONE);
            } else if (appMessage.eAppMessageType == AppMessage.AppMessageType.eAudio) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img.getLayoutParams();
                RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) play_video.getLayoutParams();
                // Tablets get double the phone sizes for the audio icon (200 by 400 dp against 100
                // by 200 dp) and a larger play button (70 against 50 dp), converted to pixels by
                // dpToPx.
                if (getResources().getBoolean(R.bool.isTablet)) {
                    params.width = CommonMethods.dpToPx(200, activity.myContext);
                    params.height = CommonMethods.dpToPx(400, activity.myContext);

                    params1.width = CommonMethods.dpToPx(70, activity.myContext);
                    params1.height = CommonMethods.dpToPx(70, activity.myContext);
                } else {
                    params.width = CommonMethods.dpToPx(100, activity.myContext);
                    params.height = CommonMethods.dpToPx(200, activity.myContext);

                    params1.width = CommonMethods.dpToPx(50, activity.myContext);
                    params1.height = CommonMethods.dpToPx(50, activity.myContext);
                }
                img.setLayoutParams(params);
                play_video.setLayoutParams(params1);
                image.setVisibility(View.GONE);
                img.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.audio_file, activity.myContext));
            } else if (appMessage.eAppMessageType == AppMessage.AppMessageType.eVideo) {
                String url = CommonMethods.getFileNameFromPath(CommonMethods.getThumbnailPath(appMessage.documentInfo.csDocumentURL));
                String path = CommonMethods.getLocalPathOfFile(activity.myContext, url, activity.csChatID, false);
                CommonMethods.ShowImageFromDir(activity.myContext, img, path);
                image.setVisibility(View.GONE);
                play_video.setVisibility(View.VISIBLE);
            }

            // The whole page takes the tap, but only audio and video pages react to it; image
            // pages ignore it.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (appMessage.eAppMessageType == AppMessage.AppMessageType.eAudio) {
                        activity.playAudioVideo(appMessage);
                    } else if (appMessage.eAppMessageType == AppMessage.AppMessageType.eVideo) {
                        activity.playAudioVideo(appMessage);
                    }
                }
            });

            return view;
        }

        /**
         * Sets the image on the imageview control, from the local file if it exists, otherwise from the given source.
         *
         * @param context   Application Context
         * @param imageView Imageview control to set the image.
         * @param csJID     Name or URL of the image to show.
         */
        public void setImage(Context context, ImageView imageView, String csJID) {

            // The old bitmap is cleared first so a stale picture is not shown while the new one
            // loads. The local file is used only when a chat ID is set and the file exists;
            // otherwise csJID itself is passed to ShowImage.
            imageView.setImageBitmap(null);
            if (activity.csChatID.length() > 0) {
                String path = CommonMethods.getLocalPathOfFile(context, csJID, activity.csChatID, true);
                File file = new File(path);
                if (file.exists()) {
                    CommonMethods.ShowImageFromDir(activity.myContext, imageView, file.getAbsolutePath());
                } else {
                    CommonMethods.ShowImage(activity.myContext, imageView, csJID);
                }
            } else {
                CommonMethods.ShowImage(activity.myContext, imageView, csJID);
            }

        }

    }

}
