/*
 * Lets the user pick images, or videos when the "isLoadImages" extra is false, from external media
 * storage and returns their file paths. init queries the MediaStore files table newest first,
 * fills galleryImages and binds it to a grid through ImageAdapter. Tapping a cell toggles that
 * item's isSelected flag and adds its path to selectedImagePaths, or removes it. The select button
 * returns that list as the "selectedImages" extra with RESULT_OK, while back returns
 * RESULT_CANCELED. The toggle keeps the flags and the path list in step.
 */
package com.ixsavel.workapp;

import android.app.Activity;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.Logger;

import java.util.ArrayList;

public class CustomPhotoGalleryActivity extends Activity {
    CustomPhotoGalleryActivity myContext;
    private GridView grdImages;
    private Button btnSelect;
    private ImageAdapter imageAdapter;
    /**
     * Row count of the media query; after init it equals the size of galleryImages, and the
     * adapter reports it as its item count.
     */
    private int count;
    boolean isLoadImages = true;
    public ArrayList<GalleryImage> galleryImages = new ArrayList<CustomPhotoGalleryActivity.GalleryImage>();
    private ArrayList<String> selectedImagePaths = new ArrayList<String>();
    int MAX_RANGE = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custome_photo_gallery);
        Logger.writeErrorLog(this, getClass().getSimpleName() + ": class started");
        isLoadImages = getIntent().getBooleanExtra("isLoadImages", true);
        init();
    }

    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    private void init() {
        myContext = this;
        grdImages = (GridView) findViewById(R.id.grdImages);
        btnSelect = (Button) findViewById(R.id.btnSelect);

        String[] proj = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};
        String[] projection = { MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.DATE_ADDED,
                MediaStore.Files.FileColumns.MEDIA_TYPE,
                MediaStore.Files.FileColumns.MIME_TYPE,
                MediaStore.Files.FileColumns.TITLE };
        // The filter is built only from MEDIA_TYPE constants, so no selection arguments are
        // needed; one query returns either images or videos, never both.
        String selection = isLoadImages ? MediaStore.Files.FileColumns.MEDIA_TYPE + "="+ MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE : MediaStore.Files.FileColumns.MEDIA_TYPE + "="+ MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;

        Uri queryUri = MediaStore.Files.getContentUri("external");

        CursorLoader cursorLoader = new CursorLoader(
                this,
                queryUri,
                projection,
                selection,
                null, // Selection args (none).
                MediaStore.Files.FileColumns.DATE_ADDED + " DESC" // Sort order.
        );

        // loadInBackground is called directly, so the query runs synchronously inside onCreate
        // before the grid is shown.
        Cursor cursor = cursorLoader.loadInBackground();
        // The _ID column index is looked up once; the DATA index is looked up on every row but is
        // the same each time.
        int image_column_index = cursor.getColumnIndex(MediaStore.Files.FileColumns._ID);
        count = cursor.getCount();
        for (int i = 0; i < count; i++) {
            cursor.moveToPosition(i);
            int dataColumnIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
            GalleryImage galleryImage = new GalleryImage(cursor.getInt(image_column_index), cursor.getString(dataColumnIndex));
            galleryImages.add(galleryImage);
        }
        imageAdapter = new ImageAdapter(myContext, galleryImages);
        grdImages.setAdapter(imageAdapter);
        cursor.close();

        btnSelect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With nothing selected the activity stays open and shows a toast that matches the
                // mode.
                if (selectedImagePaths.size() <= 0){
                    if(isLoadImages) {
                        Toast.makeText(getApplicationContext(), "Please select at least one image", Toast.LENGTH_LONG).show();
                    }else{
                        Toast.makeText(getApplicationContext(), "Please select at least one video", Toast.LENGTH_LONG).show();
                    }
                    }else {
                    Log.d("SelectedImages", selectedImagePaths.toString());

                    Intent intent = new Intent();
                    intent.putStringArrayListExtra("selectedImages", selectedImagePaths);

                    setResult(RESULT_OK, intent);

                    finish();
                }
            }
        });
    }

    /**
     * Compares paths ignoring case and removes only the first match; if the path is absent,
     * nothing changes.
     */
    public void removeFromSelected(String ID) {
        for (int i = 0; i < selectedImagePaths.size(); i++) {
            if (selectedImagePaths.get(i).equalsIgnoreCase(ID)) {
                selectedImagePaths.remove(i);
                break;
            }
        }
    }

    public class ImageAdapter extends ArrayAdapter<GalleryImage> {
        public ImageAdapter(Context context, ArrayList<GalleryImage> imageArrayList) {
            super(context, 0, imageArrayList);
        }

        public int getCount() {
            return count;
        }

        public GalleryImage getItem(int position) {
            return galleryImages.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new cell is inflated on every call and convertView is never reused, so each view
            // gets its own holder and listeners.
            final ViewHolder holder = new ViewHolder();
            View view = LayoutInflater.from(getContext()).inflate(R.layout.gallery_cell, parent, false);
            holder.img_thumbnail = (ImageView) view.findViewById(R.id.img_thumbnail);
            holder.tick_img = (ImageView) view.findViewById(R.id.tick_img);
            holder.imgPlayVideo = (ImageView) view.findViewById(R.id.imgPlayVideo);
            view.setTag(holder);

            // Cells are square: five per row on tablets and three otherwise. For a 900 px grid
            // that gives 180 px or 300 px, measured from the grid's width when the cell is bound.
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (getResources().getBoolean(R.bool.isTablet)) {
                layoutParams.width = grdImages.getWidth() / 5;
                layoutParams.height = grdImages.getWidth() / 5;
            } else {
                layoutParams.width = grdImages.getWidth() / 3;
                layoutParams.height = grdImages.getWidth() / 3;
            }


            // Both views take the position as their id, so cells at the same position share ids.
            holder.tick_img.setId(position);
            holder.img_thumbnail.setId(position);

            holder.tick_img.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ImageView imageView = (ImageView) v;
                    updateTickImage(holder.tick_img, position);
                }
            });
            holder.img_thumbnail.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    updateTickImage(holder.tick_img, position);
                }
            });

            // Glide loads the path asynchronously; any Throwable is swallowed, so an unreadable
            // file leaves a blank cell rather than stopping the grid. The play icon is shown only
            // in video mode.
            try {
                CommonMethods.decodeFileWithSize(galleryImages.get(position).ImagePath, 100);
                Glide.with(myContext).load(galleryImages.get(position).ImagePath).asBitmap().fitCenter().into(holder.img_thumbnail);
                if (isLoadImages)
                    holder.imgPlayVideo.setVisibility(View.GONE);
                else
                    holder.imgPlayVideo.setVisibility(View.VISIBLE);
            } catch (Throwable e) {
            }


            // Cells are rebuilt from scratch, so the tick is restored from isSelected each time a
            // cell is bound.
            if (galleryImages.get(position).isSelected) {
                holder.tick_img.setVisibility(View.VISIBLE);
            } else {
                holder.tick_img.setVisibility(View.GONE);
            }
            holder.id = position;
            return view;
        }

        /**
         * Deselecting is always allowed. In video mode, selecting also requires MediaPlayer to
         * open the file, and if it returns null nothing changes; the video must also last 300 s or
         * less.
         */
        public void updateTickImage(ImageView tick_img, int position) {
            if (galleryImages.get(position).isSelected) {
                tick_img.setVisibility(View.GONE);
                galleryImages.get(position).isSelected = false;
                removeFromSelected(galleryImages.get(position).ImagePath);
            } else {

                if (!isLoadImages) {
                    MediaPlayer mp = MediaPlayer.create(myContext, Uri.parse(galleryImages.get(position).ImagePath));
                    if (mp == null) {
                        return;
                    }
                    int duration = mp.getDuration();
                    mp.release();
                    //convert millis to seconds; videos longer than five minutes are rejected
                    int videoDurationInSec = duration / 1000;
                    if (videoDurationInSec > 300) {
                        Toast.makeText(myContext, getResources().getString(R.string.id_video_size_max_five_minutes), Toast.LENGTH_LONG).show();
                        return;
                    }
                }

                tick_img.setVisibility(View.VISIBLE);
                galleryImages.get(position).isSelected = true;
                selectedImagePaths.add(galleryImages.get(position).ImagePath);
            }
        }
    }

    /**
     * One media row: ImageId comes from _ID and ImagePath from DATA, and isSelected starts false.
     */
    private class GalleryImage {
        public GalleryImage(int ImageId, String ImagePath) {
            this.ImageId = ImageId;
            this.ImagePath = ImagePath;
        }

        public int ImageId;
        public String ImagePath;
        public boolean isSelected = false;
    }

    /**
     * Holds a cell's three image views; id is set to the cell's position when it is bound.
     */
    class ViewHolder {
        ImageView img_thumbnail, tick_img, imgPlayVideo;
        int id;
    }
}
