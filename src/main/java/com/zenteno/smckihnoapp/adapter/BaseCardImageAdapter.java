/*
 * Pages a ViewPager through a list of SMCArtistInformation entries, with one inflated card page
 * per entry. instantiateItem builds each page by reading a logo image, an optional info image and
 * a card image from the app's external Pictures directory. It takes only the file name from each
 * stored path through getFilePath, then adds the page to the pager, and destroyItem removes it
 * again. The page view itself is the key object, which isViewFromObject compares by identity. The
 * centre button shows an on or off icon by the entry's currentInstalled flag, and on an installed
 * entry a tap asks for confirmation before opening the system uninstall screen for that entry's
 * package.
 */
package com.zenteno.smckihnoapp.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zenteno.smckihnoapp.R;
import com.zenteno.smckihnoapp.data.SMCArtistInformation;

import java.io.File;
import java.util.ArrayList;

public class BaseCardImageAdapter extends PagerAdapter {
	ArrayList<SMCArtistInformation> items;
	private LayoutInflater mInflater;
	Context context;

	/**
	 * Fixed at construction from items.size(), so adding to or removing from the shared list later
	 * does not change the page count the pager sees.
	 */
	int pageCount;

	
	public BaseCardImageAdapter(Context context, ArrayList<SMCArtistInformation> items) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
		this.items = items;	
		pageCount = items.size();
	}

	@Override
	public int getCount() {
		return pageCount;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(View container, final int position) {
		// Inflated with no parent and attached to the pager only at the end of this method, after
		// every child view has been filled.
		View itemView = mInflater.inflate(R.layout.smc_guide_app_page, null);
		ImageButton button = (ImageButton) itemView
				.findViewById(R.id.smc_app_on);
		ImageView logoImage = (ImageView) itemView
				.findViewById(R.id.smc_artist_logo_image);
		ImageView infoImage = (ImageView) itemView
				.findViewById(R.id.smc_artist_info);
		final ImageView cardImage = (ImageView) itemView
				.findViewById(R.id.smc_artist_card_image);
		LinearLayout infoParent = (LinearLayout) itemView
				.findViewById(R.id.artist_info_parent);	

		logoImage.setImageURI(Uri.fromFile(new File(context
				.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
				.getAbsolutePath(), getFilePath(items.get(position).SMCLogoImagePath))));

		
		// The info row is hidden when the path is null, empty, or the text "null" in any letter
		// case; only otherwise is the info image decoded and shown.
		if(items.get(position).SMCInfoImagePath == null || items.get(position).SMCInfoImagePath.equalsIgnoreCase("") ||  items.get(position).SMCInfoImagePath.equalsIgnoreCase("null")){
			infoParent.setVisibility(View.GONE);
		}else{
			infoParent.setVisibility(View.VISIBLE);
			// Joins directory and file name with "/" by hand, where the logo and card images use
			// the two-argument File constructor; both give the same path.
			infoImage.setImageBitmap(BitmapFactory.decodeFile(context
		            .getExternalFilesDir(Environment.DIRECTORY_PICTURES)
		            .getAbsolutePath()+"/"+getFilePath(items.get(position).SMCInfoImagePath)));
		}

		cardImage.setImageURI(Uri.fromFile(new File(context
				.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
				.getAbsolutePath(), getFilePath(items.get(position).SMCCardImagePath))));
		
		// Taps on an entry that is not installed do nothing; position is final so the listener
		// reads the entry this page was built for.
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(items.get(position).currentInstalled){
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setMessage("Do you want to delete the '"+items.get(position).SMCTitle+"' Smart Music Album?");
					builder.setCancelable(false);
					builder.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
									
									// ACTION_DELETE with a package: URI asks the system to
									// uninstall that package; FLAG_ACTIVITY_NEW_TASK lets the
									// screen start from a context that may not be an Activity.
									Intent intent = new Intent(Intent.ACTION_DELETE).setData(Uri.parse("package:"+items.get(position).SMCPackageName));
									 intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									 context.startActivity(intent);
								}
							})
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
								}
							});
					AlertDialog alert = builder.create();
					alert.show();
				}
			}
	});
		
		if(items.get(position).currentInstalled){
			button.setImageResource(R.drawable.guide_main_mycard_middle_icon_on);
		}else{
			button.setImageResource(R.drawable.guide_main_mycard_middle_icon_off);
		}

		
		
		((ViewPager) container).addView(itemView);
		return itemView;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	private static void recycleBitmap(ImageView iv) {
		Drawable d = iv.getDrawable();
		if (d != null) {
			if (d instanceof BitmapDrawable) {
				Bitmap b = ((BitmapDrawable) d).getBitmap();
				b.recycle();
			}
			d.setCallback(null);
		}
	}

	@Override
	public void finishUpdate(View container) {
	}

	/**
	 * Returning null means the pager keeps no adapter state across save and restore.
	 */
	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public void startUpdate(View container) {
	}
	
	/**
	 * Returns the text after the last '/', e.g. "cards/art/logo.png" gives "logo.png"; with no '/'
	 * lastIndexOf gives -1, so the whole string is kept. url must not be null.
	 */
	private String getFilePath(String url){
		String fileName = url.substring(url.lastIndexOf("/")+1);
		Log.i("", "url filename :"+fileName);
		return fileName;
	}

}
