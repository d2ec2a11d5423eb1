/*
 * Supplies the wallpaper's bitmap sets and connects WallpaperImage objects with DatabaseHelper.
 * Instance methods use the stored Context to decode drawable resources into SparseArrays keyed 0,
 * 1, 2 in insertion order, or to build resource URIs. Static methods seed the database with
 * default images and save images while stamping a LastUpdateTime setting. They also turn stored
 * images into ImageRecord rows, re-locking any that have expired along the way.
 */
package com.quanotra.mrpumpkin;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.util.SparseArray;

import com.quanotra.mrpumpkin.model.ImageRecord;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WallpaperImageManager {
	/**
	 * Every instance method needs this for resources; the static database helpers do not use it.
	 */
	private Context context;
	
	public WallpaperImageManager(Context context) {
		this.context=context;
	}
	
	/**
	 * Keys come from size() before each put, so the five bitmaps land at 0 to 4 in the order
	 * listed. Each call decodes new bitmaps, and a resource that cannot be decoded is stored as
	 * null rather than skipped, which keeps the indices stable.
	 */
	public SparseArray<Bitmap> getFrontBitmapList() {
		SparseArray<Bitmap> frontOrnamentsBitmap = new SparseArray<Bitmap>();
		
		frontOrnamentsBitmap.put(frontOrnamentsBitmap.size(), BitmapFactory.decodeResource(context.getResources(), R.drawable.mrpumpkin_200_001));
		
		frontOrnamentsBitmap.put(frontOrnamentsBitmap.size(), BitmapFactory.decodeResource(context.getResources(), R.drawable.mrpumpkin_200_002));
		
		frontOrnamentsBitmap.put(frontOrnamentsBitmap.size(), BitmapFactory.decodeResource(context.getResources(), R.drawable.mrpumpkin_200_003));
		
		frontOrnamentsBitmap.put(frontOrnamentsBitmap.size(), BitmapFactory.decodeResource(context.getResources(), R.drawable.mrpumpkin_200_004));
		
		frontOrnamentsBitmap.put(frontOrnamentsBitmap.size(), BitmapFactory.decodeResource(context.getResources(), R.drawable.mrpumpkin_200_005));

		return frontOrnamentsBitmap;
	}
	
	/**
	 * Same keying as the front list, with a single entry at index 0.
	 */
	public SparseArray<Bitmap> getBackBitmapList() {
		SparseArray<Bitmap> backOrnamentsBitmap = new SparseArray<Bitmap>();
		
		backOrnamentsBitmap.put(backOrnamentsBitmap.size(), BitmapFactory.decodeResource(context.getResources(), R.drawable.pumpkin_200_001));
		
		return backOrnamentsBitmap;
	}
	
	/**
	 * Three bubble bitmaps at indices 0, 1 and 2, decoded anew on every call.
	 */
	public SparseArray<Bitmap> getOtherBitmapList() {
		SparseArray<Bitmap> ornamentsBitmap = new SparseArray<Bitmap>();
		
		ornamentsBitmap.put(ornamentsBitmap.size(), BitmapFactory.decodeResource(context.getResources(), R.drawable.bubble_trans_030));
		ornamentsBitmap.put(ornamentsBitmap.size(), BitmapFactory.decodeResource(context.getResources(), R.drawable.bubble_purple_trans_030));
		ornamentsBitmap.put(ornamentsBitmap.size(), BitmapFactory.decodeResource(context.getResources(), R.drawable.bubble_orange_trans_030));
		
		return ornamentsBitmap;
	}

	/**
	 * One-entry list at index 0, built like the other lists.
	 */
	public SparseArray<Bitmap> getChargeBitmapList() {
		SparseArray<Bitmap> ornamentsBitmap = new SparseArray<Bitmap>();
		
		ornamentsBitmap.put(ornamentsBitmap.size(), BitmapFactory.decodeResource(context.getResources(), R.drawable.mrpumpkin_charging_200_001));
		
		return ornamentsBitmap;
	}
	
	/**
	 * One entry at index 0, decoded freshly on each call.
	 */
	public SparseArray<Bitmap> getSleepBitmapList() {
		SparseArray<Bitmap> ornamentsBitmap = new SparseArray<Bitmap>();
		
		ornamentsBitmap.put(ornamentsBitmap.size(), BitmapFactory.decodeResource(context.getResources(), R.drawable.mrpumpkin_sleeping_200_001));
		
		return ornamentsBitmap;
	}

	/**
	 * Two entries, at index 0 and index 1 in the listed order.
	 */
	public SparseArray<Bitmap> getLightBitmapList() {
		SparseArray<Bitmap> lightBitmap = new SparseArray<Bitmap>();
		
		lightBitmap.put(lightBitmap.size(), BitmapFactory.decodeResource(context.getResources(), R.drawable.light_220));
		lightBitmap.put(lightBitmap.size(), BitmapFactory.decodeResource(context.getResources(), R.drawable.floor_light_210));
		return lightBitmap;
	}

	/**
	 * Thin static lookup by id; whatever the helper returns is passed straight back.
	 */
	public static WallpaperImage getWallpaperImage(DatabaseHelper db, int imageId) {
		return db.getWallpaperImage(imageId);  
	}
	
	/**
	 * The result turns false only when updateWallpaperImage throws. SetLastUpdateTime still runs
	 * afterwards, so the timestamp moves even when the save failed, and anything it throws is not
	 * caught here.
	 */
	public static boolean saveWallpaperImage(DatabaseHelper db, WallpaperImage wallpaperImage) {
		boolean result=true;
		
		try {
			db.updateWallpaperImage(wallpaperImage);
			
		} catch (Exception e) {
			result=false;
		    Log.d("WOW", "saveWallpaperImage Error:'" + wallpaperImage.getName() + "' (In Wallpaper):" + wallpaperImage.getDescription());
		}

		SetLastUpdateTime(db);
		
		return result;
	}


	/**
	 * Builds one ImageRecord per stored image, in the order the helper returns them.
	 */
	public List<ImageRecord> getImageRecordList(DatabaseHelper db) {
		List<ImageRecord> imageRecordList = new ArrayList<ImageRecord>();
		
		ImageRecord imageRecord;
		WallpaperImage wallpaperImage;
		List<WallpaperImage> wallpaperImages=db.getAllWallpaperImages();
	    
		for (int i=0;i<wallpaperImages.size();i++) {
			wallpaperImage=wallpaperImages.get(i);
			
			// expired images get locked again and hidden
			if (wallpaperImage.getExpired()) {
				// Rewriting the criteria reruns ProcessShowCriteria, so the object becomes locked,
				// no longer expired and with an empty status. It is saved before the record is
				// filled, so the returned row already shows it locked and hidden.
				wallpaperImage.setShowCriteria("<Unlock>0</Unlock>");
				wallpaperImage.setIsShow(0);
				db.updateWallpaperImage(wallpaperImage);
			}
				imageRecord = new ImageRecord();
				
				imageRecord.setId(wallpaperImage.getID());
				// Any isShow of 1 or more counts as shown; 0 and negative values hide the record.
				if (wallpaperImage.getIsShow()<1) {
					imageRecord.setShow(false);
				} else {
					imageRecord.setShow(true);
				}
				imageRecord.setBytes(wallpaperImage.getData());
				imageRecord.setSubject(wallpaperImage.getName());
				imageRecord.setMessage(wallpaperImage.getDescription());
				imageRecord.setStatus(wallpaperImage.getStatus());
				imageRecord.setLocked(wallpaperImage.getLocked());
				// Every database-backed record is marked read, unlike the debug list, whose
				// records are all unread.
				imageRecord.setRead(true);
				imageRecord.setFree(wallpaperImage.getIsFree());
				
				imageRecordList.add(imageRecord);
		}
		
		return imageRecordList;
	}
	
	/**
	 * Fixed list of nine sample records that never touches the database. Pictures are given as
	 * android.resource URIs instead of bytes, and each record is hidden and unread.
	 */
	public List<ImageRecord> getDebugImageRecordList() {
		List<ImageRecord> imageRecordList = new ArrayList<ImageRecord>();
		
		ImageRecord imageRecord;
		
		imageRecord = new ImageRecord();
		imageRecord.setId(1);
		imageRecord.setShow(false);
		imageRecord.setPicture(resourceToUri(context, R.drawable.mrpumpkin_200_001).toString());
		imageRecord.setSubject("Regular Pumpkin");
		imageRecord.setMessage("Hi I am a regular pumpkin that every knows me.");
		imageRecord.setStatus("2020-02-17 00:22");
		imageRecord.setRead(false);
		
		imageRecordList.add(imageRecord);
		
		imageRecord = new ImageRecord();
		imageRecord.setId(2);
		imageRecord.setShow(false);
		imageRecord.setPicture(resourceToUri(context, R.drawable.mrpumpkin_200_002).toString());
		imageRecord.setSubject("Flat Pumpkin");
		imageRecord.setMessage("Hello can you see me down here. I am the shortest in my family.");
		imageRecord.setStatus("2020-02-17 00:26");
		imageRecord.setRead(false);
		
		imageRecordList.add(imageRecord);
		
		imageRecord = new ImageRecord();
		imageRecord.setId(3);
		imageRecord.setShow(false);
		imageRecord.setPicture(resourceToUri(context, R.drawable.mrpumpkin_200_003).toString());
		imageRecord.setSubject("Tall Pumpkin");
		imageRecord.setMessage("Although I am tall, I am a pumpkin. I am the tallest among all family members.");
		imageRecord.setStatus("2020-02-17 00:36");
		imageRecord.setRead(false);
		
		imageRecordList.add(imageRecord);
		
		imageRecord = new ImageRecord();
		imageRecord.setId(4);
		imageRecord.setShow(false);
		imageRecord.setPicture(resourceToUri(context, R.drawable.mrpumpkin_200_004).toString());
		imageRecord.setSubject("Sleepy Pumpkin");
		imageRecord.setMessage("Zzzz..ZZzzzz....I am very sleepy now.");
		imageRecord.setStatus("2020-02-17 00:39");
		imageRecord.setRead(false);

		imageRecordList.add(imageRecord);

		imageRecord = new ImageRecord();
		imageRecord.setId(5);
		imageRecord.setShow(false);
		imageRecord.setPicture(resourceToUri(context, R.drawable.mrpumpkin_200_005).toString());
		imageRecord.setSubject("Big Pumpkin");
		imageRecord.setMessage("I am a big pumpkin in this big big world.");
		imageRecord.setStatus("2020-02-17 00:42");
		imageRecord.setRead(false);
		
		imageRecordList.add(imageRecord);

		imageRecord = new ImageRecord();
		imageRecord.setId(6);
		imageRecord.setShow(false);
		imageRecord.setPicture(resourceToUri(context, R.drawable.mrpumpkin_charging_200_001).toString());
		imageRecord.setSubject("Electric Pumpkin");
		imageRecord.setMessage("Wow...so energetic, I can feel the power.");
		imageRecord.setStatus("2020-02-17 00:46");
		imageRecord.setRead(false);
		
		imageRecordList.add(imageRecord);
		
		imageRecord = new ImageRecord();
		imageRecord.setId(7);
		imageRecord.setShow(false);
		imageRecord.setPicture(resourceToUri(context, R.drawable.mrpumpkin_sleeping_200_001).toString());
		imageRecord.setSubject("Dark Pumpkin");
		imageRecord.setMessage("Let me show you my real face in the dark");
		imageRecord.setStatus("2020-02-23 02:40");
		imageRecord.setRead(false);
		
		imageRecordList.add(imageRecord);
		
		imageRecord = new ImageRecord();
		imageRecord.setId(8);
		imageRecord.setShow(false);
		imageRecord.setPicture(resourceToUri(context, R.drawable.mrpumpkin_halloween_200_001).toString());
		imageRecord.setSubject("Halloween Pumpkin");
		imageRecord.setMessage("Happy halloween...I am coming for this festival");
		imageRecord.setStatus("2020-02-23 02:44");
		imageRecord.setRead(false);
		
		imageRecordList.add(imageRecord);

		imageRecord = new ImageRecord();
		imageRecord.setId(9);
		imageRecord.setShow(false);
		imageRecord.setPicture(resourceToUri(context, R.drawable.mrpumpkin_halloween_200_002).toString());
		imageRecord.setSubject("Halloween Pumpkin");
		imageRecord.setMessage("I am coming for the festival too");
		imageRecord.setStatus("2020-02-23 02:45");
		imageRecord.setRead(false);
		
		imageRecordList.add(imageRecord);
		
		return imageRecordList;
	}
	
	
	
    /**
     * Repeat calls with a stored title leave that image unchanged. The bitmap is turned into bytes
     * first and recycled at the end in every case, so callers must not use it afterwards; isShow
     * becomes 1 or 0.
     */
    public static void PrepareImageData(DatabaseHelper db, String title, String message
    		, Bitmap bitmap, boolean isShow, String showCriteria) {
    	WallpaperImage wallpaperImage;
    	
		wallpaperImage = db.getWallpaperImage(title);
		
		// only store images whose title isn't in the database yet
		if (wallpaperImage==null) {
			wallpaperImage = new WallpaperImage(title, message, 
					BitmapManager.BitmapToBytes(bitmap), isShow?1:0, showCriteria);
			
			if (wallpaperImage.getID() > 0) {
				db.updateWallpaperImage(wallpaperImage);
			} else {
				db.addWallpaperImage(wallpaperImage);
			}			
		}

		// Recycling happens even when nothing was stored, which frees the freshly decoded bitmap
		// each PrepareImages call passes in.
		bitmap.recycle();
    }
    
    /**
     * Seeds ten default images: the six with an empty criteria string are shown and come out free,
     * and the four with defaultShowCriteria are hidden and locked. Because PrepareImageData skips
     * existing titles, running this again only adds missing titles and never resets images already
     * stored.
     */
    public static void PrepareImages(DatabaseHelper db, Resources r) {
		// Unlock is nested inside a ShowCriteria root, which still works because
		// getElementsByTagName searches the whole document. Its 0 locks the image without needing
		// an Until date.
		String defaultShowCriteria="<ShowCriteria><Unlock>0</Unlock></ShowCriteria>";
		String title, message;

		title = "Shy Pumpkin";
		message = "Um... I am a bit shy, that's why I turned around.";
		PrepareImageData(db, title, message, BitmapFactory.decodeResource(r, R.drawable.mrpumpkin_back_200_001)
				, true, "");

		title = "Regular Pumpkin";
		message = "Hi I am a regular pumpkin that every knows me.";
		PrepareImageData(db, title, message, BitmapFactory.decodeResource(r, R.drawable.mrpumpkin_200_001)
				, true, "");

		title = "Flat Pumpkin";
		message = "Hello can you see me down here. I am the shortest in my family.";
		PrepareImageData(db, title, message, BitmapFactory.decodeResource(r, R.drawable.mrpumpkin_200_002)
				, true, "");
		
		title = "Tall Pumpkin";
		message = "Although I am tall, I am a pumpkin. I am the tallest among all family members.";
		PrepareImageData(db, title, message, BitmapFactory.decodeResource(r, R.drawable.mrpumpkin_200_003)
				, true, "");
		
		title = "Sleepy Pumpkin";
		message = "Zzzz..ZZzzzz....I am very sleepy now.";
		PrepareImageData(db, title, message, BitmapFactory.decodeResource(r, R.drawable.mrpumpkin_200_004)
				, true, "");

		title = "Big Pumpkin";
		message = "I am a big pumpkin in this big big world.";
		PrepareImageData(db, title, message, BitmapFactory.decodeResource(r, R.drawable.mrpumpkin_200_005)
				, true, "");

		title = "Angry Pumpkin";
		message = "I am so angry that I want to punch on everything...roar...";
		PrepareImageData(db, title, message, BitmapFactory.decodeResource(r, R.drawable.mrpumpkin_angry_200_001)
				, false, defaultShowCriteria);

		title = "Dark Pumpkin";
		message = "Let me show you my real face in the dark. Don't be scared...";
		PrepareImageData(db, title, message, BitmapFactory.decodeResource(r, R.drawable.mrpumpkin_sleeping_200_001)
				, false, defaultShowCriteria);

		title = "Halloween Pumpkin";
		message = "Happy halloween...I am coming for the festival.";
		PrepareImageData(db, title, message, BitmapFactory.decodeResource(r, R.drawable.mrpumpkin_halloween_200_001)
				, false, defaultShowCriteria);

		title = "Electric Pumpkin";
		message = "Wow...so energetic, I can feel the power and I love it very much.";
		PrepareImageData(db, title, message, BitmapFactory.decodeResource(r, R.drawable.mrpumpkin_charging_200_001)
				, false, defaultShowCriteria);
	}
	
	/**
	 * Writes the current local time as a 14-digit yyyyMMddHHmmss string into the LastUpdateTime
	 * setting. For example, hour 9, minute 5 and second 7 end the string with 090507, and zero
	 * padding keeps every part at a fixed width, so the strings sort in time order.
	 */
	public static void SetLastUpdateTime(DatabaseHelper db) {
		int year,month,day,hour,minute,second;
		String timeMark;
		
		Setting lastUpdateTime;
		
		Calendar now = Calendar.getInstance();

		year = now.get(Calendar.YEAR);   
		month = now.get(Calendar.MONTH) + 1; // Note: zero based!  
		day = now.get(Calendar.DAY_OF_MONTH);   
		hour = now.get(Calendar.HOUR_OF_DAY);   
		minute = now.get(Calendar.MINUTE);   
		second = now.get(Calendar.SECOND);   

		timeMark=String.format("%04d", year) + String.format("%02d", month) + String.format("%02d", day)
			+ String.format("%02d", hour) + String.format("%02d", minute) + String.format("%02d", second);
		
		// A missing setting is first added without a value, then given the time mark through the
		// same updateSetting call used for an existing one.
		lastUpdateTime = db.getSetting("LastUpdateTime");
		if (lastUpdateTime!=null) {
			Log.d("WOW", "FOUND LastUpdateTime:" + lastUpdateTime.getValue());
		} else {
			Log.d("WOW", "NO LastUpdateTime");
			lastUpdateTime = new Setting();
			lastUpdateTime.setName("LastUpdateTime");
			db.addSetting(lastUpdateTime);
		}
		lastUpdateTime.setValue(timeMark);
		db.updateSetting(lastUpdateTime);
	}

	public static Uri resourceToUri(Context context, int resID) {
		return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + 
				context.getResources().getResourcePackageName(resID) + '/' +
				context.getResources().getResourceTypeName(resID) + '/' +
				context.getResources().getResourceEntryName(resID) );
	}
	
}
