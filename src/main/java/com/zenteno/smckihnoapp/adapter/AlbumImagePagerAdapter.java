/*
 * Serves one ViewPager page per AppInformationData, each a fragment showing that item's cover
 * image, with long-press drag between pages. instantiateItem caches each live fragment in
 * registeredFragments and connects its click and drag callbacks to the adapter's own listeners, so
 * callers register only once, on the adapter. destroyItem recycles the page bitmap and removes the
 * cache entry. setChange makes getItemPosition report every page as gone so the pager rebuilds
 * them, until getItem builds the last position. The static flags loading and isDrag are shared by
 * all fragments; they decide which page is full size and whether sizing may touch the dark
 * overlay.
 */
package com.zenteno.smckihnoapp.adapter;

import android.content.ClipData;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zenteno.smckihnoapp.R;
import com.zenteno.smckihnoapp.data.AppInformationData;
import com.zenteno.util.ScaleDownDragShadowBuilder;
import com.zenteno.util.ScaleMainImageView;

import java.util.ArrayList;

public class AlbumImagePagerAdapter extends FragmentStatePagerAdapter {

	ArrayList<AppInformationData> list;

	Context mContext;

	/**
	 * While true, getItemPosition returns POSITION_NONE for every page.
	 */
	boolean pagerchange;
	/**
	 * Page fragment whose position and image path come from the "position" and "imagePath"
	 * arguments set in getItem.
	 */
	public static class AlbumIamgeFragment extends Fragment {
		public ScaleMainImageView picImage;
		FrameLayout picImageParent;

		Context context;

		ImageButtonFunc imageButtonFunc;
		DragOnImage dragOnImage;
		
		/**
		 * Receives the source and target page positions, parsed from the view tags during a drag.
		 */
		public interface DragOnImage {
			public void inImage(int sTag, int tTag);

			public void dropImage(int sTag, int tTag);

			public void outImage();
		}

		public void setOnDragOnImage(DragOnImage func) {
			dragOnImage = func;
		}

		
		public interface ImageButtonFunc {
			
			
			public void imageClick(int pos);
		}

		public void setOnImageButtonFunc(ImageButtonFunc func) {
			imageButtonFunc = func;
		}


	
		public void setBringTopPic() {
			if (picImage != null) {
				picImage.bringToFront();
				Log.i("", "picImage bringToFront");
			}
		}

		/**
		 * The long-click starts a drag whose local state is the source tag as a String, and each
		 * image's drag listener reads its own tag as the target. Example: long-pressing page 3's
		 * image carries "3", and entering page 1's image calls inImage(3, 1).
		 */
		public void setDragAndDrop(View v, final ViewGroup parent) {
			Log.i("", "setDragAndDrop : " + v.getTag());
			picImage.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					
					v.startDrag(
							ClipData.newPlainText("1", "" + v.getTag()),
							new ScaleDownDragShadowBuilder(v),
							v.getTag().toString(), 0);
					return true;
				}
			});
			v.setOnDragListener(new View.OnDragListener() {
				@Override
				public boolean onDrag(View v, DragEvent event) {
					ImageView pic;
					String tTag, sTag;
					int sPage, tPage;
					switch (event.getAction()) {
					case DragEvent.ACTION_DRAG_STARTED:

						// Every image with this listener gets ACTION_DRAG_STARTED, so all overlays
						// clear, and isDrag stops the sizing methods from changing them.
						pic = (ScaleMainImageView) v;
						pic.getDrawable().clearColorFilter();
						isDrag = true;

						break;

					case DragEvent.ACTION_DRAG_ENTERED:
						// The local state is the tag String built in onLongClick, so the cast and
						// parseInt hold for drags started from these images.
						sTag = (String) event.getLocalState();
						tTag = v.getTag().toString();

						Log.i("", "sTag : " + sTag);
						Log.i("", "tTag : " + tTag);

						sPage = Integer.parseInt(sTag);
						tPage = Integer.parseInt(tTag);

						
						
						if(dragOnImage != null)
						dragOnImage.inImage(sPage, tPage);
					
						pic = (ImageView) v;
						pic.getDrawable().setColorFilter(
								Color.parseColor("#99000000"),
								PorterDuff.Mode.SRC_ATOP);
						break;
					case DragEvent.ACTION_DROP:
						sTag = (String) event.getLocalState();
						tTag = v.getTag().toString();

						sPage = Integer.parseInt(sTag);
						tPage = Integer.parseInt(tTag);

						isDrag = false;
			
						if(dragOnImage != null)
						dragOnImage.dropImage(sPage, tPage);

						// Returning false reports the drop as not accepted, though dropImage has
						// already run.
						return false;

					case DragEvent.ACTION_DRAG_EXITED:
						pic = (ImageView) v;
						pic.getDrawable().clearColorFilter();
						if(dragOnImage != null)
						dragOnImage.outImage();
						return true;

					// Sent to each image that accepted the drag, so every overlay is cleared and
					// isDrag is reset.
					case DragEvent.ACTION_DRAG_ENDED:
						pic = (ImageView) v;
						pic.getDrawable().clearColorFilter();
						isDrag = false;
						if(dragOnImage != null)
						dragOnImage.outImage();
						break;

					default:
						return false;
						
					}
					return true;
				}
			});
		}

		
		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			if(outState.isEmpty()) {
				outState.putBoolean("bug:fix", true);
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// Without arguments the page acts as position 1 and shows the blank image.
			int nNum = 1;
			if (getArguments() != null)
				nNum = getArguments().getInt("position");

			String imagePath = "";
			if (getArguments() != null)
				imagePath = getArguments().getString("imagePath");

			Log.i("", "onCreateView nNum : " + nNum);
			context = getActivity();
			View v = inflater.inflate(R.layout.main_album_image_layout,
					container, false);
			picImage = (ScaleMainImageView) v
					.findViewById(R.id.album_cd_imageview);
			picImageParent = (FrameLayout) v
					.findViewById(R.id.album_cd_imageview_parent);

			if (imagePath != null && !imagePath.equals("")) {
				picImage.setImageURI(Uri.parse(imagePath));
			} else {
				picImage.setImageResource(R.drawable.main_blank_img);
			}

			// The same position goes on the image, the root view and the image's parent; the click
			// and drag handlers read the image's tag.
			picImage.setTag(nNum);
			v.setTag(Integer.valueOf(nNum));
			picImageParent.setTag(nNum);

			picImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int tag = (Integer) v.getTag();

					if (imageButtonFunc != null)
						imageButtonFunc.imageClick(tag);
				}
			});

			int sdk = Build.VERSION.SDK_INT;
			setDragAndDrop(picImage, container);

			// Only the first page-0 view built after the constructor reset loading gets full size.
			// Every other view, including page 0 built again, gets the weighted size with the
			// overlay.
			if (nNum == 0 && loading == false) {
				loading = true;
					setImageReSize();
			} else {
				setImageOldSize();
			}

			return v;
		}
		
		
		/**
		 * Fills the parent; the overlay is cleared unless a drag is running.
		 */
		private void setImageReSize() {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			picImageParent.setLayoutParams(lp);

			if (isDrag == false)
				picImage.getDrawable().clearColorFilter();
		}

		private void setImageOldSize() {
			// A height of 0 with weight 8 lets the parent LinearLayout share out its height by
			// weight.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 0, (float) 8);
			picImageParent.setLayoutParams(lp);

			if (isDrag == false)
				picImage.getDrawable().setColorFilter(
						Color.parseColor("#99000000"), PorterDuff.Mode.SRC_ATOP);
		}

		
	}

	/**
	 * Static, so the first-page check spans every fragment and adapter; the constructor resets it.
	 */
	public static boolean loading = false;

	/**
	 * Filled by instantiateItem and emptied by destroyItem. clearItem sets it to null, after which the
	 * adapter must not be used.
	 */
	public SparseArray<AlbumIamgeFragment> registeredFragments = new SparseArray<AlbumIamgeFragment>();
	/**
	 * Receives the position from a page image click, forwarded through each fragment's
	 * ImageButtonFunc.
	 */
	UserImageButtonFunc userimageButtonFunc;

	public interface UserImageButtonFunc {
		public void imageClick(int pos);
	}

	public void setOnUserImageButtonFunc(UserImageButtonFunc func) {
		userimageButtonFunc = func;
	}

	public interface DragFunc {
		public void inImage(int sTag, int tTag);

		public void dropImage(int sTag, int tTag);

		public void outImage();
	}

	/**
	 * Receives drag callbacks forwarded from each fragment's DragOnImage; when null they are
	 * dropped.
	 */
	DragFunc dragFunc;

	public void setOnDragFunc(DragFunc func) {
		dragFunc = func;
	}

	/**
	 * pos must be a page that is currently instantiated; otherwise get returns null and this
	 * throws NullPointerException.
	 */
	public ScaleMainImageView getPicView(int pos) {
		return registeredFragments.get(pos).picImage;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	public AlbumImagePagerAdapter(Context context, FragmentManager fm,
			ArrayList<AppInformationData> list) {
		super(fm);
		this.list = list;
		mContext = context;
		loading = false;
	}

	/**
	 * Set while a drag runs, so image sizing leaves the overlays to the drag handlers.
	 */
	public static boolean isDrag = false;
	
	int changePos = -1;
	int changeTarget = -1;

	/**
	 * Stores the two positions and makes all pages report POSITION_NONE until getItem builds the
	 * last page.
	 */
	public void setChange(int sTag, int tTag) {
		pagerchange = true;
		changePos = sTag;
		changeTarget = tTag;
	}

	@Override
	public int getItemPosition(Object object) {
		Log.i("", "albumFragment : " + ((AlbumIamgeFragment) object).getArguments());

		if (pagerchange) {
			return POSITION_NONE;
		} else {
			return POSITION_UNCHANGED;
		}

	}

	int select_language = 0;

	@Override
	public Fragment getItem(int pos) {
		Log.i("", "getItem  : " + pos);

		// A fragment still cached from instantiateItem is handed back instead of a new one.
		if (registeredFragments.get(pos) != null) {
			return (AlbumIamgeFragment) registeredFragments.get(pos);
		}

		else {
			AlbumIamgeFragment fragment = new AlbumIamgeFragment();

			Bundle args = new Bundle();
			args.putInt("position", pos);

			// "K_" is tested first, so an ID holding both markers takes this branch.
			if(list.get(pos).appID.indexOf("K_") >-1){
				SharedPreferences pref2 = mContext.getSharedPreferences(
						"NewSMCKihnoZenteno", 0);
				// The stored language picks one entry of the comma-separated cover list. For
				// example, covers "a.png,b.png" with language 1 give "b.png"; an index past the
				// last entry throws.
				select_language = pref2.getInt(list.get(pos).appID + "_language", 0);
				args.putString("imagePath", list.get(pos).appCoverURI.split("\\,")[select_language]);
			}else if(list.get(pos).appID.indexOf("H_") >-1){
				Log.d("", ":::::::::::::::::::::::::::::::::::::"+list.get(pos).appNfc_CoverURI);
				args.putString("imagePath", list.get(pos).appNfc_CoverURI);
			}else{
				args.putString("imagePath", list.get(pos).appCoverURI);
			}

			fragment.setArguments(args);

			// Only a newly built last page ends the pager change; a cached last page returned
			// above does not.
			if (pos == getCount() - 1)
				pagerchange = false;

				return fragment;
		}

	}

	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * Registers and wires both new fragments from getItem and the ones the pager restores without
	 * calling getItem.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		AlbumIamgeFragment fragment = (AlbumIamgeFragment) super.instantiateItem(container, position);
		registeredFragments.put(position, fragment);
		fragment.setOnImageButtonFunc(new AlbumIamgeFragment.ImageButtonFunc() {
			@Override
			public void imageClick(int pos) {
				if (userimageButtonFunc != null)
					userimageButtonFunc.imageClick(pos);
			}
		});
		fragment.setOnDragOnImage(new AlbumIamgeFragment.DragOnImage() {
			@Override
			public void inImage(int sTag, int tTag) {
				if (dragFunc != null)
					dragFunc.inImage(sTag, tTag);
			}

			@Override
			public void dropImage(int sTag, int tTag) {
				if (dragFunc != null)
					dragFunc.dropImage(sTag, tTag);
			}

			@Override
			public void outImage() {
				if (dragFunc != null)
					dragFunc.outImage();
			}
		});
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The bitmap is recycled here unless it is the shared blank image, so the drawable must not
		// be drawn again.
		AlbumIamgeFragment fragment = (AlbumIamgeFragment) object;
		ImageView picImage = fragment.picImage;

		if (picImage != null) {
			Drawable d = picImage.getDrawable();
			if (d != null) {
				Log.i("", "d is not null");
				if (d instanceof BitmapDrawable && fragment.getArguments() != null
						&& !"".equals(fragment.getArguments().getString("imagePath", ""))) {
					Log.d("", "destroyItem recycle");
					Bitmap b = ((BitmapDrawable) d).getBitmap();
					if (b != null) {
						b.recycle();
					}
				}
				// Detaches the drawable from the view so it no longer calls back into it.
				d.setCallback(null);
			}
			System.gc();
		}

		// Removed after cleanup, so getPicView and setFragmentImageSize no longer reach this page.
		registeredFragments.remove(position);
		Log.i("", "destroyItem : " + position);
		super.destroyItem(container, position, object);
	}

	public void clearItem() {
		Log.i("", "clearItem");
		registeredFragments.clear();
		registeredFragments = null;
	}

	public void setFragmentImageSize(int pos) {
		// Visits every cached page, whatever its position.
		for (int i = 0; i < registeredFragments.size(); i++) {
			if (registeredFragments.valueAt(i) != null)
				registeredFragments.valueAt(i).setImageOldSize();
		}
		// Runs after the loop, so pos ends at full size while every other cached page is shrunk;
		// pos must be cached, or this throws NullPointerException.
		registeredFragments.get(pos).setImageReSize();
	}

}
