/*
 * Lets the user crop a list of MediaInfo images one at a time, starting at a given index, with
 * each crop saved as a JPEG. A remote entry is first fetched into a large-image cache directory on
 * a worker thread, and downloadHandler then loads it on the UI thread. loadImageForCrop builds a
 * file URI and a crop target path (csImageCover) for every entry, and initImageView decodes and
 * shows the current one. Saving or skipping moves to the next index; after the last one, the whole
 * list goes back to the caller with RESULT_OK.
 */
package com.ixsavel.workapp;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsavel.classes.MediaInfo;
import com.ixsavel.imagezoomcrop.cropoverlay.CropOverlayView;
import com.ixsavel.imagezoomcrop.photoview.IGetImageBounds;
import com.ixsavel.imagezoomcrop.photoview.PhotoView;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.Logger;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class ImageCropActivity extends Activity implements View.OnClickListener {
    /**
     * Result-intent keys filled by errored(): ERROR is always true there, and ERROR_MSG is set
     * only for a non-null message.
     */
    public static final String ERROR = "error";
    public static final String ERROR_MSG = "error_msg";
    /**
     * Target for the longest side when sampling in getBitmap. Because the sample size is rounded
     * to a power of two, a decoded image can still be larger: a 1300 px side gives ratio 0.79,
     * log-ratio 0.34, which rounds to 0, so scale is 1 and 1300 px is kept.
     */
    private final int IMAGE_MAX_SIZE = 1024;
    /**
     * Bitmap currently shown in the PhotoView; each rotation replaces it with a rotated copy.
     */
    Bitmap bitmap;
    ImageView btn_back, rotateButton;
    CropOverlayView mCropOverlayView;
    TextView text_save_image, text_skip_image;
    PhotoView mImageView;
    View mMoveResizeText;
    private ContentResolver mContentResolver;
    /**
     * Format used by saveOutput, at quality 90.
     */
    private Bitmap.CompressFormat mOutputFormat = Bitmap.CompressFormat.JPEG;
    ProgressBar progress_bar;
    TextView text_image_index;
    /**
     * Kept parallel to mediaInfoList, with the same index for the same image; loadImageForCrop
     * clears and rebuilds it.
     */
    ArrayList<Uri> imagePathUriList = new ArrayList<Uri>();
    ArrayList<MediaInfo> mediaInfoList = new ArrayList<MediaInfo>();
    /**
     * Index into both lists; only saveUploadCroppedImage moves it forward, one step at a time.
     */
    int nCurrentIndex = 0;
    /**
     * isLogo selects initLogo over init for the crop overlay; isEdit is read from the intent but
     * not used in this class.
     */
    boolean isLogo = false, isEdit = false;
    ImageCropActivity myContext;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_image_crop);
        Logger.writeErrorLog(this, this.getClass().getSimpleName() + ": class started");
        mContentResolver = getContentResolver();
        getIntent();

        // The caller must supply this list with an entry at imageIndex, because init indexes it
        // directly at that position.
        mediaInfoList = (ArrayList<MediaInfo>) getIntent().getSerializableExtra("UploadImageList");
        isLogo = getIntent().getBooleanExtra("isLogo", false);
        isEdit = getIntent().getBooleanExtra("isEdit", false);

        nCurrentIndex = getIntent().getIntExtra("imageIndex", 0);
        init();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void init() {
        myContext = this;
        mImageView = (PhotoView) findViewById(R.id.iv_photo);
        mCropOverlayView = (CropOverlayView) findViewById(R.id.crop_overlay);
        btn_back = (ImageView) findViewById(R.id.btn_back);
        progress_bar = (ProgressBar) findViewById(R.id.progress_bar);
        text_image_index = (TextView) findViewById(R.id.text_image_index);

        text_skip_image = (TextView) findViewById(R.id.text_skip_image);
        rotateButton = (ImageView) findViewById(R.id.rotateButton);
        text_save_image = (TextView) findViewById(R.id.text_save_image);
        mMoveResizeText = findViewById(R.id.tv_move_resize_txt);

        btn_back.setOnClickListener(myContext);
        text_skip_image.setOnClickListener(myContext);
        text_save_image.setOnClickListener(myContext);
        rotateButton.setOnClickListener(myContext);

        // Initialise the crop overlay once it has been laid out
        mCropOverlayView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // The listener is never removed, so the overlay is set up again after every layout
            // pass, not only the first.
            @Override
            public void onGlobalLayout() {
                mCropOverlayView.getHeight();
                if (isLogo) {
                    mCropOverlayView.initLogo(myContext);
                } else {
                    mCropOverlayView.init(myContext);
                }
            }
        });

        // Only the entry at nCurrentIndex is checked for a URL. The other entries go through
        // loadImageForCrop with the csImageLocalPath they already hold.
        if (CommonMethods.isValidURL(mediaInfoList.get(nCurrentIndex).csMediaFull)) {
            //download file and set under mediainfo, after that call loadImageForCrop();
            String csDownloadFileUrl = mediaInfoList.get(nCurrentIndex).csMediaFull;
            String fileName = CommonMethods.getFileNameFromPath(csDownloadFileUrl);
            // The cache file is named after the last part of the URL, so two URLs ending in the
            // same file name share one cached file.
            String csStoragePath = CommonMethods.getCacheLargeImageDirectoryPath(myContext) + "/" + fileName;

            //here need to check if file already cached  then set to csImageLocalPath other wise need to download from server then set to csImageLocalPath
            File LocalFile = new File(csStoragePath);
            // On a cache hit, the image loads at once on the UI thread, with no progress bar.
            if (LocalFile.exists() == true) {
                mediaInfoList.get(nCurrentIndex).csImageLocalPath = csStoragePath;
                loadImageForCrop();
            } else {
                // The path is stored before the download starts, so the handler's later
                // loadImageForCrop builds the URI of the file being written now.
                mediaInfoList.get(nCurrentIndex).csImageLocalPath = csStoragePath;
                progress_bar.setVisibility(View.VISIBLE);
                startDownloadFiles(csDownloadFileUrl, csStoragePath);
            }
        } else {
            loadImageForCrop();
        }
        // PhotoView gets its image bounds from the crop overlay through this callback.
        mImageView.setImageBoundsListener(new IGetImageBounds() {
            @Override
            public Rect getImageBounds() {
                return mCropOverlayView.getImageBounds();
            }
        });
    }

    /**
     * Sets csImageCover for every entry, overwriting earlier values, including a skipped entry's
     * original path. It then shows the image at nCurrentIndex.
     */
    public void loadImageForCrop() {
        imagePathUriList.clear();
        if (mediaInfoList != null && mediaInfoList.size() > 0) {
            for (int i = 0; i < mediaInfoList.size(); i++) {
                Uri imageUri = Uri.fromFile(new File(mediaInfoList.get(i).csImageLocalPath));
                imagePathUriList.add(imageUri);
                String csCropFileName = AppConstants.CROP_IMAGE_NAME_PREFIX + CommonMethods.getFileNameFromPath(mediaInfoList.get(i).csImageLocalPath);
                String savaPath = CommonMethods.getExternalWorkAppFolderPath(this) + File.separator + csCropFileName;
                // Crop target in the app cache directory: the crop prefix plus the source file
                // name. saveOutput writes to this path.
                mediaInfoList.get(i).csImageCover = getCacheDir().getPath() + File.separator + csCropFileName;
            }
        }
        initImageView();
    }

    /**
     * Decodes the current URI through getBitmap, which downsamples and applies EXIF rotation. On
     * failure only a toast is shown.
     */
    private void initImageView() {
        bitmap = getBitmap(imagePathUriList.get(nCurrentIndex));
        if (bitmap == null) {
            Toast.makeText(this, "Unable to load image.", Toast.LENGTH_LONG).show();
        }
        BitmapDrawable bitmapDrawble = new BitmapDrawable(getResources(), bitmap);
        mImageView = null;
        mImageView = (PhotoView) findViewById(R.id.iv_photo);
        mImageView.reset();
        setImageScaleAndSet(mImageView, bitmapDrawble);

        // Shows a one-based position: index 0 of three images shows "1/3".
        text_image_index.setText(String.valueOf(nCurrentIndex + 1) + "/" + String.valueOf(imagePathUriList.size()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.text_save_image:
                // Crops and writes the image, then advances or finishes.
                saveUploadCroppedImage(true);
                break;
            case R.id.text_skip_image:
                if (imagePathUriList.size() > nCurrentIndex) {
                    // On skip, the entry's cover points at the original file instead of a cropped
                    // copy, and nothing is written.
                    mediaInfoList.get(nCurrentIndex).csImageCover = CommonMethods.getRealPathFromURI(imagePathUriList.get(nCurrentIndex), myContext);
                }
                saveUploadCroppedImage(false);
                break;
            case R.id.rotateButton:
                if (bitmap == null) break;
                // nRotateAngle goes 0, 90, 180, 270, 0, matching the quarter turns applied to the
                // shown bitmap. Each tap rotates the current bitmap by another 90 degrees.
                if (mediaInfoList.get(nCurrentIndex).nRotateAngle == 270) {
                    mediaInfoList.get(nCurrentIndex).nRotateAngle = 0;
                } else {
                    mediaInfoList.get(nCurrentIndex).nRotateAngle = mediaInfoList.get(nCurrentIndex).nRotateAngle + 90;
                }
                bitmap = CommonMethods.getRotatedBitmap(bitmap, 90);
                BitmapDrawable bitmapDrawble = new BitmapDrawable(getResources(), bitmap);
                mImageView = null;
                mImageView = (PhotoView) findViewById(R.id.iv_photo);
                mImageView.reset();
                setImageScaleAndSet(mImageView, bitmapDrawble);
                break;
        }
    }

    /**
     * Both fit methods are called, but only the second one's return value is used as the base
     * scale. With a fit scale of 0.5, medium becomes 1.0, maximum 1.5, and the image starts at
     * 0.5.
     */
    public void setImageScaleAndSet(PhotoView imageView, Drawable drawable) {
        imageView.setMinimumScaleToFit2(drawable);
        float scale3 = imageView.setMinimumScaleToFit(drawable);
        imageView.setMaximumScale(scale3 * 3);
        imageView.setMediumScale(scale3 * 2);
        // Set the current scale from miniscale to fit
        imageView.setScale(scale3);
        // Set the image
        imageView.setImageDrawable(drawable);
    }

    /**
     * When isSaveImage is false, nothing is written and isSaved stays true. A failed save keeps
     * the same index and shows a toast, so the user can try again.
     */
    private void saveUploadCroppedImage(boolean isSaveImage) {
        boolean isSaved = true;
        if (isSaveImage) {
            isSaved = saveOutput();
        }

        if (isSaved && nCurrentIndex < imagePathUriList.size()) {
            // Only the last index finishes. The caller gets the updated mediaInfoList under
            // "mediaInfoList"; any other index moves on and decodes the next image.
            if (nCurrentIndex >= imagePathUriList.size() - 1) {
                Intent intent = new Intent();
                intent.putExtra("mediaInfoList", mediaInfoList);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                nCurrentIndex = nCurrentIndex + 1;
                initImageView();
            }
        } else {
            Toast.makeText(this, "Unable to save Image into your device.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("restoreState", true);
    }

    /**
     * Decodes in two passes: the first reads only the size, and the second reads the pixels at a
     * power-of-two sample size. It then rotates the image to match its EXIF orientation. It
     * returns null if the stream can't be opened or read.
     */
    private Bitmap getBitmap(Uri uri) {
        try {
            InputStream in = mContentResolver.openInputStream(uri);
            // Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, o);
            in.close();
            int scale = 1;
            if (o.outHeight > IMAGE_MAX_SIZE || o.outWidth > IMAGE_MAX_SIZE) {
                // Takes the number of halvings that brings the longest side nearest to
                // IMAGE_MAX_SIZE. For a 3000 px side, 1024/3000 = 0.34; log(0.34)/log(0.5) = 1.55,
                // which rounds to 2, so scale is 4 and the result is 750 px.
                scale = (int) Math.pow(2, (int) Math.round((Math.log(IMAGE_MAX_SIZE / (double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5))));
            }

            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            in = mContentResolver.openInputStream(uri);
            Bitmap b = BitmapFactory.decodeStream(in, null, o2);
            in.close();

            // Reads EXIF from uri.getPath(), which works for the file URIs built in
            // loadImageForCrop. A missing tag gives 1, normal orientation.
            ExifInterface exif = new ExifInterface(uri.getPath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
            Bitmap bmRotated = null;
            // Only the three rotations are handled; flipped and transposed orientations come back
            // unrotated. The sampled original is recycled once its rotated copy exists.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    bmRotated = rotateImage(b, 90);
                    b.recycle();
                    return bmRotated;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    bmRotated = rotateImage(b, 180);
                    b.recycle();
                    return bmRotated;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    bmRotated = rotateImage(b, 270);
                    b.recycle();
                    return bmRotated;
                default:

            }
            return b;
        } catch (FileNotFoundException e) {
            Logger.errorLog(e.getMessage());
        } catch (IOException e) {
            Logger.errorLog(e.getMessage());
        }
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action-bar home button acts like Back.
            case android.R.id.home:
                super.onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Crops through the PhotoView and compresses the result to the current entry's csImageCover.
     * An IOException or a null entry returns false, which makes the caller keep the same index.
     */
    private boolean saveOutput() {
        Bitmap croppedImage = mImageView.getCroppedImage();
        if (mediaInfoList.get(nCurrentIndex) != null) {
            OutputStream outputStream = null;
            try {
                outputStream = mContentResolver.openOutputStream(CommonMethods.getUriFromPath(mediaInfoList.get(nCurrentIndex).csImageCover));
                if (outputStream != null) {
                    croppedImage.compress(mOutputFormat, 90, outputStream);
                }

            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } finally {
                // Closes the stream on every path before the cropped bitmap is recycled.
                closeSilently(outputStream);
            }
            croppedImage.recycle();
        } else {
            Logger.errorLog("not defined image url");
            return false;
        }

        return true;
    }

    /**
     * Swallows any Throwable from close, so a failed close never changes the save result.
     */
    public void closeSilently(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (Throwable t) {
        }
    }

    /**
     * Builds a new rotated bitmap with filtering turned on; the caller decides whether to recycle
     * the source.
     */
    private Bitmap rotateImage(Bitmap bitmap, float degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Copies in 1 KB chunks until read returns -1; it closes neither stream.
     */
    private static void copyStream(InputStream input, OutputStream output)
            throws IOException {

        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }

    }

    /**
     * Returns RESULT_CANCELED with an empty intent.
     */
    public void userCancelled() {
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    public void errored(String msg) {
        Intent intent = new Intent();
        intent.putExtra(ERROR, true);
        if (msg != null) {
            intent.putExtra(ERROR_MSG, msg);
        }
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    /**
     * Created as a field while the activity is built on the main thread, so handleMessage runs on
     * the UI thread. 1 loads the downloaded image; 0 hides the progress bar and tells the user.
     */
    Handler downloadHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Hidden for both outcomes, so the spinner shown by init never stays on.
            progress_bar.setVisibility(View.GONE);
            switch (msg.what) {
                case 1:
                    // The downloaded file now exists at csImageLocalPath, so the URIs built here
                    // resolve.
                    loadImageForCrop();
                    break;
                case 0:
                    Toast.makeText(myContext, "Unable to download image.", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    /**
     * Runs the download off the UI thread and reports back only through downloadHandler: 1 for
     * success, 0 for failure or any exception.
     */
    public void startDownloadFiles(final String csFileURL, final String DownloadPath) {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    if (DownloadFile(csFileURL, DownloadPath)) {
                        downloadHandler.sendEmptyMessage(1);
                    } else {
                        downloadHandler.sendEmptyMessage(0);
                    }
                } catch (Exception e) {
                    Logger.errorLog(e.getMessage());
                    downloadHandler.sendEmptyMessage(0);
                }
            }
        });
        thread.start();
    }

    /**
     * Writes to a ".tmp" file and renames it only once the copy has finished. A half-finished
     * download therefore never appears at the path that init's exists check takes as cached. Any
     * status other than HTTP 200, and any exception, gives false.
     */
    public boolean DownloadFile(String fileURL, String fileSavePath) {
        Logger.errorLog(AppConstants.TAG, "Download URL = " + fileURL);

        OutputStream output = null;
        HttpURLConnection conn = null;
        InputStream inputStream = null;

        try {
            URL url = new URL(fileURL);
            conn = (HttpURLConnection) url.openConnection();
            conn.connect();

            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                conn.getContentLength();
                // download the file
                inputStream = conn.getInputStream();

                output = new FileOutputStream(fileSavePath + ".tmp");

                byte data[] = new byte[4096];
                int count;
                while ((count = inputStream.read(data)) != -1) {
                    output.write(data, 0, count);
                }
                // Closed before the rename so all bytes are written. Setting it to null stops
                // finally from closing it a second time.
                output.close();
                output = null;
                // The result depends on the rename, so a rename that fails reports failure even
                // though the bytes were downloaded.
                return new File(fileSavePath + ".tmp").renameTo(new File(fileSavePath));
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // streams and connection are released on every path
            try {
                if (output != null) {
                    output.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException ignored) {
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return false;
    }
}
