package mn.btgt.smssender.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.util.ArrayList;

public class  HorizontalImageScroll extends LinearLayout {
	Context myContext;

	/**
	 * Arraylist to Store All Item's String Object
	 */
	ArrayList<String> itemList = new ArrayList<String>();

	/*
	 * A class Constructor
	 */
	public HorizontalImageScroll(Context context) {
		super(context);
		myContext = context;
		this.setGravity(Gravity.CENTER);
	}

	/*
	 * A class Constructor
	 */
	public HorizontalImageScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
		myContext = context;
		this.setGravity(Gravity.CENTER);
	}

	/*
	 * A class Constructor
	 */
	public HorizontalImageScroll(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		myContext = context;
		this.setGravity(Gravity.CENTER);
	}

	/**
	 * Add an Item to Your HorizontalScrollView
	 * 
	 * @param item
	 *            Your Each Item's String Object.
	 */
	public void add(String item) {
		// Index of the new item in itemList.
		int itemId = itemList.size();

		// Add Item Name To The itemList
		itemList.add(item);

		this.setGravity(Gravity.CENTER);
		
		LinearLayout mainLayout = new LinearLayout(myContext);
		mainLayout.setLayoutParams(new LinearLayout.LayoutParams(180, 180));
		mainLayout.setGravity(Gravity.CENTER);
		
		mainLayout.addView(getImageView(itemId));

		// Lastly Add the Item Layout to this Layout
		addView(mainLayout);
	}

	/**
	 * Builds the ImageView showing the image of an item; a long click deletes the image file and hides the view.
	 * 
	 * @param itemId
	 *            to Deciding which Image to Display
	 * @return An ImageView Which Holds the Item's Image
	 */
	ImageView getImageView(final int itemId) {

		// A Variable Which Holds Your Every Item's String Object
		Bitmap itemObj = null;
		
		// Set Every Item's with and height here , Just For Your conveniences
		if (itemId < itemList.size()) {
			itemObj = decodeSampledBitmapFromUri(itemList.get(itemId), 170, 170);
		}
		final ImageView mainImageView = new ImageView(myContext);
		// Defining Layout SettingsSet Your ImageView Width and Height
		LinearLayout.LayoutParams imgParam = new LinearLayout.LayoutParams(170, 170);
		mainImageView.setLayoutParams(imgParam);
		mainImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mainImageView.setImageBitmap(itemObj);
		mainImageView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				File file = new File(itemList.get(itemId));
				file.delete();
				mainImageView.setVisibility(GONE);
				return false;
			}
		});
		return mainImageView;
	}
	
	public Bitmap decodeSampledBitmapFromUri(String path, int reqWidth, int reqHeight) {

	    // First decode with inJustDecodeBounds=true to check dimensions
	    final BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeFile(path, options);

	    // Calculate inSampleSize
	    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

	    // Decode bitmap with inSampleSize set
	    options.inJustDecodeBounds = false;
	    return BitmapFactory.decodeFile(path, options);
	}

	public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
	    // Raw height and width of image
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;

	    if (height > reqHeight || width > reqWidth) {
	        if (width > height) {
	            inSampleSize = Math.round((float)height / (float)reqHeight);
	        } else {
	            inSampleSize = Math.round((float)width / (float)reqWidth);
	        }
	    }
	    return inSampleSize;
	}
}
