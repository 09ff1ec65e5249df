/*
 * Runs an image carousel inside a host view: a pager shows one fragment per image, and a row of up
 * to nine indicator circles mirrors and controls the current page. The caller builds it with a
 * context that must be a FragmentActivity and the view holding the pager, circles and logo,
 * optionally sets isShowNormal, then calls initImageList. That call rebuilds the adapter, sets
 * circle visibility from the list size and fills the pager. Swipes update nSelectedImageIndex and
 * repaint the circles, taps on a circle move the pager, and a tap on a page opens FullScreenImage
 * with the whole list.
 */
package com.ixsavel.workapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixsavel.classes.FreshViewPager;
import com.ixsavel.classes.MediaInfo;
import com.ixsavel.utils.CommonMethods;

import java.util.ArrayList;

public class ViewImage  implements View.OnClickListener{
	
	/**
	 * Looked up in initViewImage; paging is switched on in ViewImageInit.
	 */
	FreshViewPager view_pager;
	/**
	 * Replaced by a new adapter on every ViewImageInit, so it is null until initImageList has run
	 * once.
	 */
	MyPageAdapter pageAdapter;    

	/**
	 * Cast to FragmentActivity in ViewImageInit to reach the support fragment manager.
	 */
	Context myContext = null;
	
	View view_image = null;
	
	/**
	 * Circle count follows this list's full size, while pages are made only for entries that are
	 * non-null and have a non-null csMediumPath.
	 */
	ArrayList<MediaInfo> ImageList=null;
	
	/**
	 * Circles image_1 to image_4 stand for page indices 0 to 3.
	 */
	ImageView image_1;
	ImageView image_2;
	ImageView image_3;
	ImageView image_4;
	
	/**
	 * Circles image_5 to image_9 stand for indices 4 to 8; there is no circle past the ninth page.
	 */
	ImageView image_5;
	ImageView image_6;
	ImageView image_7;
	ImageView image_8;
	ImageView image_9;
	
	ImageView img_business_logo;
	
	RelativeLayout logo_image_layout;
	
	/**
	 * Passed to each page fragment and forwarded to the full-screen view as "Title".
	 */
	String csTitle;
	
	/**
	 * One pager page showing a single MediaInfo, holding the whole list and its own index so a tap
	 * can open the full-screen view at the same image.
	 */
	public static class MyFragment extends Fragment {

		ArrayList<MediaInfo> ImageList=null;
		MediaInfo mediaInfo;
		String csTitle;
		int nImageIndex;
		boolean isShowNormal;
		Context context;

		public MyFragment(ArrayList<MediaInfo> ImageList,MediaInfo mediaInfo,String csTitle,
				int nImageIndex, boolean isShowNormal,Context context)
		{
			this.ImageList = ImageList;
			this.mediaInfo = mediaInfo;
			this.csTitle = csTitle;
			this.nImageIndex = nImageIndex;
			this.isShowNormal = isShowNormal;
			this.context = context;
			// Retaining the instance keeps these constructor-set fields across configuration
			// changes instead of recreating the fragment empty.
			setRetainInstance(true);
		}
		
		/**
		 * With this constructor mediaInfo stays null, so onCreateView returns a blank page with no
		 * click handler.
		 */
		public MyFragment()
		{
			this.ImageList = null;
		}

		
    	@Override
		public void onStart() {
    		super.onStart();
    		
		}

    	@Override
    	public void onAttach(Context context) {
    		super.onAttach(context);
    		this.context = context;
    	}

    	@Override
    	public void onDetach() {
    		super.onDetach();
    		this.context = null;
    	}
    	
    	/**
    	 * A cover image wins over the medium path; isShowNormal picks plain ShowImage over
    	 * ShowImageWithCrop, and with neither path set the view stays empty.
    	 */
    	@Override
    	public View onCreateView(LayoutInflater inflater,final ViewGroup container,final Bundle savedInstanceState) {
    		
    		View view= LayoutInflater.from(getContext()).inflate(R.layout.view_image_fragment, container,false);
    		
    		ImageView image_view = (ImageView) view.findViewById(R.id.image_view);
    		
    		if (mediaInfo != null)
    		{
    			if (isShowNormal)
    			{
    				if (mediaInfo.csImageCover != null && mediaInfo.csImageCover.length() > 0) {
    					CommonMethods.ShowImage(context, image_view, mediaInfo.csImageCover);
    				} else if (mediaInfo.csMediumPath != null && mediaInfo.csMediumPath.length() > 0) {
    					CommonMethods.ShowImage(context, image_view, mediaInfo.csMediumPath);
    				}
    			}
    			else
    			{
    			
    				if (mediaInfo.csImageCover != null && mediaInfo.csImageCover.length() > 0)
    				{
    					CommonMethods.ShowImageWithCrop(context, image_view, mediaInfo.csImageCover);
    				}
    				else if (mediaInfo.csMediumPath != null && mediaInfo.csMediumPath.length() > 0)
    				{
    					CommonMethods.ShowImageWithCrop(context, image_view, mediaInfo.csMediumPath);
    				}
    			}
    			
    			image_view.setOnClickListener(new View.OnClickListener() {
    				
    				@Override
    				public void onClick(View v) {
    					// The index lets the full-screen view open on the tapped image; isViewOnly
    					// is always true from here.
    					Intent intent = new Intent(context,FullScreenImage.class);
    					intent.putExtra("imageIndex", nImageIndex);
    					intent.putExtra("mediaInfoList", ImageList);
    					intent.putExtra("Title", csTitle);
    					intent.putExtra("isViewOnly", true);
    					startActivity(intent);
    				}
    			});
    		}
    		
    		return view;
    	}
    }
	
	/**
	 * Serves fragments from a plain list by position; getRealCount gives the same number as
	 * getCount.
	 */
	public class MyPageAdapter extends FragmentStatePagerAdapter {
       
    	public ArrayList<Fragment> data;

        public MyPageAdapter(FragmentManager fm) {
            super(fm);
            data = new ArrayList<Fragment>();
        }
        
        public void add(Fragment product)
        {
              data.add(product);
        }
        
        
        @Override
        public int getCount()
        {
            return data.size();
        }  
        
        public int getRealCount()
        {
        	    return data.size();
        }          
        
        @Override
        public Fragment getItem(int position)
        {
        	Fragment f = data.get(position);
        	
           	return f;
        }        
    
		/**
		 * Indices at or past the end are ignored, though the pager is still notified.
		 */
		public void removeItemAt(int index)
		{
			if(data.size() > index)
			{
				data.remove(index);
			}
			
			notifyDataSetChanged();
		}
		
		public void removeAll()
		{
			data.clear();
			notifyDataSetChanged();
		}
     }
	
	
	/**
	 * Binds views and listeners at once; no adapter is attached until initImageList runs.
	 */
	public ViewImage(Context context,View view)
	{
		this.myContext = context;
		view_image = view;
		initViewImage();
	}
	
	/**
	 * Read when addFragments builds the pages, so it must be set before initImageList; false means
	 * images are cropped.
	 */
	public boolean isShowNormal = false;
	
	public void setBackgroundColor()
	{
		// Sets the logo area to the app's white.
		logo_image_layout.setBackgroundColor(CommonMethods.getAppColor(android.R.color.white, myContext));
	}
	
	/**
	 * Every circle routes its click to this object's onClick, and the page listener keeps the
	 * selected index in step with swipes.
	 */
	public void initViewImage() 
	{
		view_pager = (FreshViewPager) view_image.findViewById(R.id.view_pager);
		
		logo_image_layout = (RelativeLayout) view_image.findViewById(R.id.logo_image_layout);
		
		img_business_logo = (ImageView) view_image.findViewById(R.id.img_business_logo);
		
		image_1 = (ImageView) view_image.findViewById(R.id.image_1);
		image_2 = (ImageView) view_image.findViewById(R.id.image_2);
		image_3= (ImageView) view_image.findViewById(R.id.image_3);
		image_4 = (ImageView) view_image.findViewById(R.id.image_4);
		
		image_5 = (ImageView) view_image.findViewById(R.id.image_5);
		image_6 = (ImageView) view_image.findViewById(R.id.image_6);
		image_7= (ImageView) view_image.findViewById(R.id.image_7);
		image_8 = (ImageView) view_image.findViewById(R.id.image_8);
		image_9 = (ImageView) view_image.findViewById(R.id.image_9);
		
		image_1.setOnClickListener(this);
		image_2.setOnClickListener(this);
		image_3.setOnClickListener(this);
		image_4.setOnClickListener(this);
		
		image_5.setOnClickListener(this);
		image_6.setOnClickListener(this);
		image_7.setOnClickListener(this);
		image_8.setOnClickListener(this);
		image_9.setOnClickListener(this);
		
		view_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state)
			{
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
				
			}

			@Override
			public void onPageSelected(int position)
			{
				// Keeps the highlight on the circle of the page just shown.
				nSelectedImageIndex = position;
				updateImageCircle();
			}
		});

		
	}

	/**
	 * ViewImageInit resets to the first page, attaches a fresh adapter from the activity's support
	 * fragment manager, then sets circle visibility and the highlight; it reads ImageList, so that
	 * field must be set first.
	 */
	public void ViewImageInit()
	{
		nSelectedImageIndex = 0;
		
		view_pager.setPagingEnabled(true);
		
		pageAdapter = new MyPageAdapter(((FragmentActivity)myContext).getSupportFragmentManager());
		view_pager.setAdapter(pageAdapter);
		
		initImageCircles();
		updateImageCircle();
	}
	
	/**
	 * Zero-based page index shared by onClick, the page listener and updateImageCircle; only
	 * values 0 to 8 light a circle.
	 */
	int nSelectedImageIndex = 0;
	
	// a tap on an indicator circle jumps to the matching page
	@Override
	public void onClick(View view) 
	{
		// Maps circle N to index N-1, so tapping image_3 selects page 2; when the page really
		// changes, the pager's listener repaints the circles.
		int runnerId = view.getId();
		
		switch (runnerId)
		{
			case R.id.image_1:
			{
				nSelectedImageIndex = 0;
				view_pager.setCurrentItem(0);
			}
				break;
			case R.id.image_2:
			{
				nSelectedImageIndex = 1;
				view_pager.setCurrentItem(1);
			}
				break;
			case R.id.image_3:
			{
				nSelectedImageIndex = 2;
				view_pager.setCurrentItem(2);
			}
				break;
			case R.id.image_4:
			{
				nSelectedImageIndex = 3;
				view_pager.setCurrentItem(3);
			}
				break;
			case R.id.image_5:
			{
				nSelectedImageIndex = 4;
				view_pager.setCurrentItem(4);
			}
				break;
			case R.id.image_6:
			{
				nSelectedImageIndex = 5;
				view_pager.setCurrentItem(5);
			}
				break;
			case R.id.image_7:
			{
				nSelectedImageIndex = 6;
				view_pager.setCurrentItem(6);
			}
				break;
			case R.id.image_8:
			{
				nSelectedImageIndex = 7;
				view_pager.setCurrentItem(7);
			}
				break;
			case R.id.image_9:
			{
				nSelectedImageIndex = 8;
				view_pager.setCurrentItem(8);
			}
				break;
	
			default:
				break;
		}
		
	}
	
	public void initImageList(ArrayList<MediaInfo> imageList,String csTitle)
	{
		// The fields are stored first because ViewImageInit sizes the circles from ImageList.
		this.csTitle = csTitle;
		ImageList = imageList;
		ViewImageInit();

		// Called on the adapter ViewImageInit just created.
		pageAdapter.removeAll();

		addFragments();

		// Tells the pager that the pages added just before now exist.
		pageAdapter.notifyDataSetChanged();
	
	}
	
	/**
	 * Uses the cover if present, else the medium path, always cropped; the logo is made visible
	 * even when neither path is set, and mediaInfo must not be null.
	 */
	public void setBusinessLogo(MediaInfo mediaInfo)
	{
		if (mediaInfo.csImageCover != null && mediaInfo.csImageCover.length() > 0) {
			CommonMethods.ShowImageWithCrop(myContext, img_business_logo, mediaInfo.csImageCover);
		} else if (mediaInfo.csMediumPath != null && mediaInfo.csMediumPath.length() > 0) {
			CommonMethods.ShowImageWithCrop(myContext, img_business_logo, mediaInfo.csMediumPath);
		}
		
		img_business_logo.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Each fragment gets i, its position in ImageList rather than in the pager; for a list [a,
	 * null, c] there are two pages, and the second carries index 2.
	 */
	public void addFragments()
	{
		
		for (int i=0;i<ImageList.size();i++)
		{
			MediaInfo media = ImageList.get(i);
	        
			if (media != null) {
	        	
	        	if(media.csMediumPath != null)
	        	{
		        	MyFragment fragment = new MyFragment(ImageList,media,csTitle,i,isShowNormal,myContext);		        		
		        	pageAdapter.add(fragment);
	        	}
	        }
		}
	}
	
	/**
	 * Sizes 0 and 1 hide every circle, and sizes 2 to 9 show the first n (3 shows image_1 to
	 * image_3). A list longer than nine changes no circle, so the state from the layout or an
	 * earlier call stays.
	 */
	public void initImageCircles()
	{
		int nSizeOfList = ImageList.size();
		
		if (nSizeOfList == 0)
		{
			image_1.setVisibility(View.GONE);
			image_2.setVisibility(View.GONE);
			image_3.setVisibility(View.GONE);
			image_4.setVisibility(View.GONE);
			
			image_5.setVisibility(View.GONE);
			image_6.setVisibility(View.GONE);
			image_7.setVisibility(View.GONE);
			image_8.setVisibility(View.GONE);
			image_9.setVisibility(View.GONE);
		}
		else if (nSizeOfList == 1)
		{
			image_1.setVisibility(View.GONE);
			image_2.setVisibility(View.GONE);
			image_3.setVisibility(View.GONE);
			image_4.setVisibility(View.GONE);
		
			image_5.setVisibility(View.GONE);
			image_6.setVisibility(View.GONE);
			image_7.setVisibility(View.GONE);
			image_8.setVisibility(View.GONE);
			image_9.setVisibility(View.GONE);
		}
		else if (nSizeOfList == 2)
		{
			image_1.setVisibility(View.VISIBLE);
			image_2.setVisibility(View.VISIBLE);
			image_3.setVisibility(View.GONE);
			image_4.setVisibility(View.GONE);

			image_5.setVisibility(View.GONE);
			image_6.setVisibility(View.GONE);
			image_7.setVisibility(View.GONE);
			image_8.setVisibility(View.GONE);
			image_9.setVisibility(View.GONE);
			
		}
		else if (nSizeOfList == 3)
		{
			image_1.setVisibility(View.VISIBLE);
			image_2.setVisibility(View.VISIBLE);
			image_3.setVisibility(View.VISIBLE);
			image_4.setVisibility(View.GONE);
		
			image_5.setVisibility(View.GONE);
			image_6.setVisibility(View.GONE);
			image_7.setVisibility(View.GONE);
			image_8.setVisibility(View.GONE);
			image_9.setVisibility(View.GONE);
		}
		else if (nSizeOfList == 4)
		{
			image_1.setVisibility(View.VISIBLE);
			image_2.setVisibility(View.VISIBLE);
			image_3.setVisibility(View.VISIBLE);
			image_4.setVisibility(View.VISIBLE);
		
			image_5.setVisibility(View.GONE);
			image_6.setVisibility(View.GONE);
			image_7.setVisibility(View.GONE);
			image_8.setVisibility(View.GONE);
			image_9.setVisibility(View.GONE);
		}
		else if (nSizeOfList == 5)
		{
			image_1.setVisibility(View.VISIBLE);
			image_2.setVisibility(View.VISIBLE);
			image_3.setVisibility(View.VISIBLE);
			image_4.setVisibility(View.VISIBLE);
			
			image_5.setVisibility(View.VISIBLE);
			image_6.setVisibility(View.GONE);
			image_7.setVisibility(View.GONE);
			image_8.setVisibility(View.GONE);
			image_9.setVisibility(View.GONE);
		}
		else if (nSizeOfList == 6)
		{
			image_1.setVisibility(View.VISIBLE);
			image_2.setVisibility(View.VISIBLE);
			image_3.setVisibility(View.VISIBLE);
			image_4.setVisibility(View.VISIBLE);
			
			image_5.setVisibility(View.VISIBLE);
			image_6.setVisibility(View.VISIBLE);
			image_7.setVisibility(View.GONE);
			image_8.setVisibility(View.GONE);
			image_9.setVisibility(View.GONE);
		}
		else if (nSizeOfList == 7)
		{
			image_1.setVisibility(View.VISIBLE);
			image_2.setVisibility(View.VISIBLE);
			image_3.setVisibility(View.VISIBLE);
			image_4.setVisibility(View.VISIBLE);
			
			image_5.setVisibility(View.VISIBLE);
			image_6.setVisibility(View.VISIBLE);
			image_7.setVisibility(View.VISIBLE);
			image_8.setVisibility(View.GONE);
			image_9.setVisibility(View.GONE);
		}
		else if (nSizeOfList == 8)
		{
			image_1.setVisibility(View.VISIBLE);
			image_2.setVisibility(View.VISIBLE);
			image_3.setVisibility(View.VISIBLE);
			image_4.setVisibility(View.VISIBLE);
			
			image_5.setVisibility(View.VISIBLE);
			image_6.setVisibility(View.VISIBLE);
			image_7.setVisibility(View.VISIBLE);
			image_8.setVisibility(View.VISIBLE);
			image_9.setVisibility(View.GONE);
		}
		else if (nSizeOfList == 9)
		{
			image_1.setVisibility(View.VISIBLE);
			image_2.setVisibility(View.VISIBLE);
			image_3.setVisibility(View.VISIBLE);
			image_4.setVisibility(View.VISIBLE);
			
			image_5.setVisibility(View.VISIBLE);
			image_6.setVisibility(View.VISIBLE);
			image_7.setVisibility(View.VISIBLE);
			image_8.setVisibility(View.VISIBLE);
			image_9.setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * Every circle is first reset to the hollow drawable, then only the one at nSelectedImageIndex
	 * gets the filled drawable; an index outside 0 to 8 leaves all of them hollow.
	 */
	public void updateImageCircle()
	{
		//normal circle
		image_1.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.image_circle_holo, myContext));
		image_2.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.image_circle_holo, myContext));
		image_3.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.image_circle_holo, myContext));
		image_4.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.image_circle_holo, myContext));
		
		image_5.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.image_circle_holo, myContext));
		image_6.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.image_circle_holo, myContext));
		image_7.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.image_circle_holo, myContext));
		image_8.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.image_circle_holo, myContext));
		image_9.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.image_circle_holo, myContext));
		
		//highlight selected
		if (nSelectedImageIndex == 0)
		{
			image_1.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.image_circle_fill, myContext));
		}
		else if (nSelectedImageIndex == 1)
		{
			image_2.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.image_circle_fill, myContext));
		}
		else if (nSelectedImageIndex == 2)
		{
			image_3.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.image_circle_fill, myContext));
		}
		else if (nSelectedImageIndex == 3)
		{
			image_4.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.image_circle_fill, myContext));
		}
		else if (nSelectedImageIndex == 4)
		{
			image_5.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.image_circle_fill, myContext));
		}
		else if (nSelectedImageIndex == 5)
		{
			image_6.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.image_circle_fill, myContext));
		}
		else if (nSelectedImageIndex == 6)
		{
			image_7.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.image_circle_fill, myContext));
		}
		else if (nSelectedImageIndex == 7)
		{
			image_8.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.image_circle_fill, myContext));
		}
		else if (nSelectedImageIndex == 8)
		{
			image_9.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.image_circle_fill, myContext));
		}
		
		
	}
					    
}
