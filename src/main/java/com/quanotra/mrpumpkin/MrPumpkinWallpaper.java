/*
 * Runs an animated live wallpaper whose engine scatters fading pumpkin images over a surface wider
 * than the screen, each drawn over two light bitmaps, on a black or time-based background.
 * Settings and pumpkin images come from a SQLCipher database. loadSettingData opens it and reads
 * flags, then refreshImageList rebuilds the outer arrBitmapPumpkin array that every pumpkin
 * creation reads. A Timer repeats both steps every 10 s on the handler's thread, and they do real
 * work only when the stored LastUpdateTime setting changed. Each animation step ticks and prunes
 * the three image sets, and draw paints them under the same locks.
 */
package com.quanotra.mrpumpkin;

import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.util.SparseArray;
import android.view.SurfaceHolder;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import net.sqlcipher.database.SQLiteDatabase;

public class MrPumpkinWallpaper extends AnimationWallpaper{
	
	/**
	 * timeSensitive is read from the "timeSensitive" setting. When true, draw paints plain black
	 * and iteration spawns pumpkins over time; otherwise draw uses the time-color bitmap and
	 * iteration spawns nothing.
	 */
	private Boolean timeSensitive=true,festivalSensitive=true;
	/**
	 * These are minutes of the day, from 0 to 24*60 = 1440. maxTime is also the wrap length in
	 * checkValidTime and getValueNow.
	 */
	int minTime = 0,maxTime=24*60;
	/**
	 * This Handler is created with the service, so timer callbacks posted to it run on this
	 * Handler's thread instead of the Timer thread.
	 */
	Handler loadSettingHandler=new Handler();
	private Date currentTime;
	private Date lastLoadSettingTime;
	Runnable loadSettingRunnable=null;
	/**
	 * Holds the latest engine returned by onCreateEngine. The settings timer refreshes this
	 * engine, even when the timer was started by an earlier engine.
	 */
	CoreEngine engine=null;
	
	/**
	 * Shared pumpkin images, replaced as a whole by refreshImageList. Random index picks read it,
	 * so it must hold at least one bitmap before pumpkins are created.
	 */
	SparseArray<Bitmap> arrBitmapPumpkin;
	/**
	 * Holds the LastUpdateTime setting value the images were last built for. It is compared with
	 * the stored setting to decide whether a rebuild is needed.
	 */
	private String lastUpdateTimeStore="";
	
	@Override
    public WallpaperService.Engine onCreateEngine() {
		// Kept in a field so the timer task can reach it.
		engine= new CoreEngine();
        return engine;
    }
	
	public SparseArray<Bitmap> getArrBitmapPumpkin()
	{
		return this.arrBitmapPumpkin;
	}
	
	class CoreEngine extends AnimationEngine {
		
		BroadcastReceiver batteryLevelReceiver;
		Timer loadSettingTimer;
    	DatabaseHelper dbHelper=null;
    	/**
    	 * Stays false until onCreate finishes, which forces the first refresh whatever the stored
    	 * update time is.
    	 */
    	boolean isCreated=false;
    	
    	// size of the live wallpaper
        int height = 0;
        int width = 0;
        int lastHeight = 0;
        int lastWidth = 0;
        int iterationNumber = 1;
        
        /**
         * visibleWidth is the screen width, while width is the virtual drawing width used for
         * random placement.
         */
        int visibleWidth;
        /**
         * A random index into the pumpkin array, chosen at creation. iteration adds it to
         * iterationNumber to set how often pumpkins spawn.
         */
        int bitmapInt;
        int offsetX, offsetY;
        boolean isCharging = false;

        float deltaXRatioPumpkin = 1.0f;
        float deltaYRatioPumpkin = 1.0f;
        float deltaXRatioOther = 1.0f;
        float deltaYRatioOther = 1.0f;
        int brightness = -60;
    	
        // View properties options
        int numberOfPumpkin = 6;
        int minPumpkinWidth = 0;
        int minPumpkinHeight = 0;
        int numberOfOther = 30;
        int numberOfLightning = 18;
        
        int durationOfPumpkin = 300;
        int durationOfOther = 100;
        int durationOfLightning = 50;
        
        int alphaOfPumpkin = 238;
        int alphaOfOther = 192;
        int alphaOfLightning = 128;
        
        // arrary set 
        Set<RandomImage> pumpkins = new HashSet<RandomImage>();
        Set<RandomImage> others = new HashSet<RandomImage>();
        Set<RandomImage> lights = new HashSet<RandomImage>();
        
        SparseArray<Bitmap> arrBitmapLight;
        
        SparseArray<Bitmap> arrBitmapFestival;
        SparseArray<Bitmap> arrBitmapFestivalCharge;
        SparseArray<Bitmap> arrBitmapFestivalSleep;
        SparseArray<Bitmap> arrBitmapFestivalOther;
        
        /**
         * Built with the 0..1440 minute range. onSurfaceChanged and onDestroy clear its colors.
         */
        BackColorManager backColorManager = new BackColorManager(minTime,maxTime);
        int iterationCount = 0;

        Paint paint=new Paint();
        
        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            // init time manager
            loadSettingData();
            createSettingDataTimer();

            // set paint attributes
            paint.setDither(true);
            
            // get device dpi compatibility properties
            float deviceDpiRatio = getResources().getDisplayMetrics().density;
            // The compound assignment truncates to int, so 30 at density 2.75 gives 82.
            numberOfOther *= deviceDpiRatio;
            numberOfLightning *= deviceDpiRatio;

            // set live wallpaper options
            this.setTouchEventsEnabled(true);
            // Builds the image lists while isCreated is still false, so the rebuild always runs
            // here.
            setDisplayPumpkin(MrPumpkinWallpaper.this);
            // setup some properties like top first pumpkin
            double randomInitialBitmapInt = Math.random();
            // Scales a 0..1 random value by the last index. With 5 images, rounding gives 0..4,
            // and the two end values are half as likely as the inner ones.
            randomInitialBitmapInt *= MrPumpkinWallpaper.this.getArrBitmapPumpkin().size() - 1;
            bitmapInt = (int) Math.round(randomInitialBitmapInt);
            
            // init battery receiver for check charge or discharge state and create color list
            prepareBatteryReceive();
            // Adds one black upper/lower color pair at minute 0.
            backColorManager.AddTimeColor(0 * 60 + 0, new int[]{Color.BLACK,Color.BLACK});
            
            isCreated = true;
        }
        
        /**
         * Appends resized copies of the first bitmaps (up to maximum) to the array
         * @param bitmaps
         * @param maximum
         * @param ratio
         */
        public void CloneResizeBitmap(SparseArray<Bitmap> bitmaps, int maximum, float ratio) {
            // max is fixed before appending, so the new copies are not cloned again. For example,
            // 3 bitmaps and maximum 2 append resized copies of keys 0 and 1 at keys 3 and 4.
            int max = Math.min(bitmaps.size(), maximum);
            for (int i = 0; i < max; i++) {
            	bitmaps.put(bitmaps.size(), BitmapManager.resize(bitmaps.get(i), bitmaps.get(i).getWidth() * ratio, bitmaps.get(i).getHeight() *ratio));
            }
        }
        
        /**
         * Appends rotated copies of the first bitmaps (up to maximum) to the array
         * @param bitmaps
         * @param maximum
         * @param angle
         */
        public void CloneRotateBitmap(SparseArray<Bitmap> bitmaps, int maximum, float angle) {
            // Same pattern as above: rotated copies of the first max bitmaps go to the next free
            // keys after the current size.
            int max = Math.min(bitmaps.size(), maximum);
            for (int i = 0; i < max; i++) {
            	bitmaps.put(bitmaps.size(), BitmapManager.rotate(bitmaps.get(i), angle));
            }
        }
        
        /**
         * Refresh image list or update new changes from Setting Tool
         * @param wallpaper
         */
        public void refreshImageList(MrPumpkinWallpaper wallpaper)
        {
        	Boolean force=false;
        	 
        	if(wallpaper.getArrBitmapPumpkin()!=null) {
        		Log.d("WOW", "[Wallpaper]:" + wallpaper.getArrBitmapPumpkin().size() + "#"+getArrBitmapPumpkin().size()+"#");
        	}
        	
        	Calendar myCal = Calendar.getInstance(); 
			int nowMonth = myCal.get( Calendar.MONTH ) + 1 ; 
			int nowDate = myCal.get( Calendar.DAY_OF_MONTH );
			
			String LastUpdateTime = "";
			
        	Setting setting=dbHelper.getSetting("LastUpdateTime");
        	
        	if(setting!=null) {
        		LastUpdateTime=setting.getValue();
        	}
        	 
        	Log.d("WOW", "LASTUPDATE:"+LastUpdateTime+"#"+isPreview()+"#");
        	Log.d("WOW", "LASTUPDATESTORE:"+lastUpdateTimeStore+"#"+isPreview()+"#");
        	
        	// Rebuilds when the stored update time differs from the one last built for, or before
        	// onCreate finishes.
        	if(lastUpdateTimeStore.equals(LastUpdateTime)==false || isCreated==false) {
        		force=true;
        	}

        	if(force) {// 當 lastUpdateTime 與 lastUpdateTimeStore 不同時或尚未建立時才更新
        		
        		// Remembers this update time, so later calls skip the rebuild until the setting
        		// changes.
        		lastUpdateTimeStore=LastUpdateTime;
                // Stays null if dbHelper is null, and that null is then assigned to
                // arrBitmapPumpkin.
                SparseArray<Bitmap> arrOriginalBitmapPumpkin =null;

        		if(dbHelper!=null) {
                	arrOriginalBitmapPumpkin = new SparseArray<Bitmap>();
                	List<WallpaperImage> arrWallpaperImages = dbHelper.getAllWallpaperImages();
                	for (int i = 0; i < arrWallpaperImages.size(); i++) {
                		WallpaperImage item = arrWallpaperImages.get(i);
            	    	// Only images with an isShow value of 1 or more are decoded, and they are
            	    	// packed at keys 0..n-1.
            	    	if(item.getIsShow()>=1)
            	    	{
            	    		Bitmap bitmap = BitmapManager.BytesToBitmap(item.getData());
            	    		arrOriginalBitmapPumpkin.put(arrOriginalBitmapPumpkin.size(), bitmap);
            	    	}
            	    }
                	// Falls back to one bundled image so the array is never empty and the random
                	// index math always has index 0.
                	if(arrOriginalBitmapPumpkin.size()<=0) {
                		arrOriginalBitmapPumpkin.put(arrOriginalBitmapPumpkin.size(), BitmapFactory.decodeResource(getResources(), R.drawable.pumpkin_unknown_100_001));
                	}
                	Log.d("WOW", "arrOriginalBitmapPumpkin (Size):" + arrOriginalBitmapPumpkin.size()+"#"+isPreview()+"#");
                }
        		
        		// Keys 0 and 1 are the two bitmaps draw paints under every pumpkin, so both must
        		// be present.
        		arrBitmapLight = new SparseArray<Bitmap>();
        		arrBitmapLight.put(arrBitmapLight.size(), BitmapFactory.decodeResource(getResources(),R.drawable.light_220));
        		arrBitmapLight.put(arrBitmapLight.size(), BitmapFactory.decodeResource(getResources(),R.drawable.floor_light_210));

        		// Reset on each rebuild, so the larger ratios apply only while the check below
        		// holds.
        		deltaXRatioOther = 1.0f;
                deltaYRatioOther = 1.0f;
            	
            	arrBitmapFestival = new SparseArray<Bitmap>();
            	arrBitmapFestivalCharge = new SparseArray<Bitmap>();
            	arrBitmapFestivalSleep = new SparseArray<Bitmap>();
            	arrBitmapFestivalOther = new SparseArray<Bitmap>();
            	
            	// Halloween
            	if (nowMonth == 10 && nowDate >= 29 && nowDate <= 31 )
            	{
            		arrBitmapFestival.put(arrBitmapFestival.size(), BitmapFactory.decodeResource(getResources(),R.drawable.mrpumpkin_halloween_200_001));	
            		arrBitmapFestival.put(arrBitmapFestival.size(), BitmapFactory.decodeResource(getResources(),R.drawable.mrpumpkin_halloween_200_002));
            		arrBitmapFestival.put(arrBitmapFestival.size(), BitmapFactory.decodeResource(getResources(),R.drawable.mrpumpkin_halloween_200_003));
            		arrBitmapFestivalCharge.put(arrBitmapFestivalCharge.size(),BitmapFactory.decodeResource(getResources(),R.drawable.mrpumpkin_charging_halloween_200_001));
                    arrBitmapFestivalSleep.put(arrBitmapFestivalSleep.size(),BitmapFactory.decodeResource(getResources(),R.drawable.mrpumpkin_sleeping_halloween_200_001));
            		arrBitmapFestivalSleep.put(arrBitmapFestivalSleep.size(), BitmapFactory.decodeResource(getResources(),R.drawable.halloween_150_001));
                    
            		deltaXRatioOther = 2.5f;
                    deltaYRatioOther = 8f;
            		
            	}
            	
            	// Replaces the shared array in a single assignment, so readers see either the old
            	// array or the new one.
            	arrBitmapPumpkin = arrOriginalBitmapPumpkin;
            	Log.d("WOW", "arrBitmapPumpkin (Size):" + arrBitmapPumpkin.size() + "#"+isPreview()+"#");
        	}
        }
        
        /**
         * Refresh image list or update new changes from Setting Tool
         * @param wallpaper
         */
        
        public void setDisplayPumpkin(MrPumpkinWallpaper wallpaper)
        {
        	// Only forwards the call. The timer reaches it through the engine field.
        	refreshImageList(wallpaper);
        }
       
        @Override 
        public void onDestroy() {
        	// Clears the colors before the base cleanup, then unregisters the battery receiver and
        	// stops the timer so neither fires after destruction.
        	backColorManager.Clear();
            super.onDestroy();
            unregisterReceiver(batteryLevelReceiver);
            loadSettingTimer.cancel();
        }

        /**
         * Broadcast receiver to determine charging state
         */
        public void prepareBatteryReceive() {
        	batteryLevelReceiver = new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {
                	// Reset first, so any status other than charging or full reads as not
                	// charging, including a missing extra (-1).
                	isCharging = false;
                    int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                    boolean charging = status == BatteryManager.BATTERY_STATUS_CHARGING;
                    boolean full = status == BatteryManager.BATTERY_STATUS_FULL;
                    isCharging = charging || full;
                }
            };

            // Battery change broadcasts are sticky, so registering delivers the current state
            // right away.
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            registerReceiver(batteryLevelReceiver, intentFilter);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int widthLayout, int heightLayout) {

            // clear time manager color pair list
            backColorManager.Clear();
            
            this.height = heightLayout;
            if (this.isPreview()) {
            	this.width = widthLayout;
            } else {
            	// Outside preview the virtual width is twice the layout width, so 1080 becomes
            	// 2160 and pumpkins spread across the scrolled home screen.
            	this.width = widthLayout * 2;
            }
            visibleWidth = widthLayout;
            
            // Tries numberOfPumpkin spawns. createRandomPumpkin skips a spawn when its random spot
            // conflicts or the set is full, so fewer may appear.
            for (int i = 0; i < numberOfPumpkin; i++) {
                createRandomPumpkin();
            }
            super.onSurfaceChanged(holder, format, widthLayout, heightLayout);
            // Recorded after super, so they hold the sizes just applied.
            lastWidth = width;
            lastHeight = height;
        	
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
            // Pixel offsets let draw shift images as the home screen scrolls.
            offsetX = xPixelOffset;
            offsetY = yPixelOffset;
            super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
        }

        @Override
        public Bundle onCommand(String action, int x, int y, int z, Bundle extras, boolean resultRequested) {
            if (WallpaperManager.COMMAND_TAP.equals(action)) {
                // Uses <=, so a tap can add one pumpkin beyond numberOfPumpkin, a count that
                // random spawning never exceeds.
                if (pumpkins.size() <= numberOfPumpkin) {
                    SparseArray<Bitmap> arr=MrPumpkinWallpaper.this.arrBitmapPumpkin;

                    int imageIndex = (int) Math.round(Math.random() * (arr.size() - 1));
                    Bitmap image = arr.get(imageIndex);
                    // Integer halves of the image size, subtracted so the image is centered on the
                    // tap. A 200x150 image tapped at (500,400) with zero offsets starts at
                    // (400,325).
                    int imageTrueRadius = Math.round(image.getWidth() / 2);
                    int imageTrueHeight = Math.round(image.getHeight() / 2);
                    // Tap coordinates are screen-based; subtracting the scroll offsets maps them
                    // into the virtual surface.
                    int randomX = x - offsetX - imageTrueRadius;
                    int randomY = y - offsetY - imageTrueHeight;
                    // create pumpkin by x, y and image index, and other default properties
                    createBitmap(randomX, randomY, imageIndex, alphaOfPumpkin, .1f, .1f, durationOfPumpkin, pumpkins, arr, deltaXRatioPumpkin, deltaYRatioPumpkin);
                }
            }
            return super.onCommand(action, x, y, z, extras, resultRequested);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder surfaceHolder) {
            super.onSurfaceDestroyed(surfaceHolder);
            try {
            	Log.d("WOW", "onSurfaceDestroyed");
            	// Closes the database that the settings timer also uses. Errors are logged and
            	// ignored.
            	dbHelper.close();
    		} catch (Exception e) {
    			Log.d("ERROR", "onSurfaceDestroyed:" + e.getMessage() );
    		}
        }        

        @Override
        protected void drawFrame() {
        	Exception exception=null;
            final SurfaceHolder holder = getSurfaceHolder();
            try 
            {
	            Canvas canvas = null;
	            try 
	            {
	                // Locking the holder keeps locking the canvas and drawing on it together for
	                // this surface.
	                synchronized (holder)
	                {
	                    canvas = holder.lockCanvas();
	
	                    if (canvas != null)
	                    {
	                        draw(canvas);
	                    }
	                }
	            } 
	            finally 
	            {
	                // Unlocks in finally, so the canvas is posted even when draw throws.
	                if (canvas != null) {
	                    holder.unlockCanvasAndPost(canvas);
	                }
	            }
            } catch(Exception ex)
            {
            	exception=ex;
            }
            // Exceptions are logged and swallowed, so one bad frame does not stop later frames.
            if(exception!=null )
            {
            	Log.d("ERROR", exception.getMessage() );
            }
        }

        void draw(Canvas canvas) {
            canvas.save();
            
            Paint paint=new Paint();
            paint.setDither(true);
            // Painting order sets the layering: background, then others, then lights, then each
            // pumpkin over its own two lights.
            if (timeSensitive==true)
            {
            	canvas.drawColor(Color.BLACK);
            } else {
            	// This local paint is used only for the background; the images below use the
            	// engine's shared paint.
            	canvas.drawBitmap(backColorManager.GetTimeUpperLowerBitmap(1080, canvas.getWidth(), canvas.getHeight()), 0, 0, paint);
            }
            

            synchronized (others) {
                for (RandomImage other : others) {
                    other.SelfDraw(this.paint, canvas, offsetX, offsetY, visibleWidth);
                }
            }

            synchronized (lights) {
                for (RandomImage light : lights) {
                    light.SelfDraw(this.paint, canvas, offsetX, offsetY, visibleWidth);
                }
            }

            // Requires refreshImageList to have run, since it fills these keys.
            Bitmap lightBitmap = arrBitmapLight.get(0);
            Bitmap floorLightBitmap = arrBitmapLight.get(1);

            synchronized (pumpkins) {
                for (RandomImage pumpkin : pumpkins) {
                    // draw light from pumpkin to ground
                	pumpkin.OtherDraw(lightBitmap, this.paint, canvas, offsetX, offsetY, visibleWidth, 0, 0, 1 / 3f);
                	// The second light's vertical offset is half the pumpkin height minus a third
                	// of the floor light height. For heights 200 and 210 that is 100 − 70 = 30.
                	pumpkin.OtherDraw(floorLightBitmap, this.paint, canvas, offsetX, offsetY, visibleWidth, 0, (pumpkin.getHeight() / 2f - floorLightBitmap.getHeight() / 3f), 1 / 3f);
                    
                	// draw pumpkin on light
                    pumpkin.SelfDraw(this.paint, canvas, offsetX, offsetY, visibleWidth);
                }
            }
            
            canvas.restore();
        }

        @Override
        protected void iteration() {
            synchronized (lights) {
                // Removal goes through the iterator, so the set can shrink while it is being
                // walked.
                Iterator<RandomImage> iterator = lights.iterator();

                while (iterator.hasNext()) {
                    RandomImage light = iterator.next();
                    light.tick();
                    if (light.isDone()) {
                        iterator.remove();
                    }
                }
            }

            synchronized (pumpkins) {
                Iterator<RandomImage> iterator = pumpkins.iterator();

                while (iterator.hasNext()) {
                    RandomImage pumpkin = iterator.next();
                    pumpkin.tick();
                    if (pumpkin.isDone()) {
                        iterator.remove();
                    }
                }
            }

            synchronized (others) {
                Iterator<RandomImage> iterator = others.iterator();

                while (iterator.hasNext()) {
                    RandomImage other = iterator.next();
                    other.tick();
                    if (other.isDone()) {
                        iterator.remove();
                    }
                }
            }
            // Counts every step, including steps where nothing spawns.
            iterationCount++;

            if (timeSensitive) {            	
                // Spawns on every (iterationNumber + bitmapInt)-th step. With iterationNumber 1
                // and bitmapInt 2 that is every third step, subject to the limit and spacing
                // checks in createRandomPumpkin.
                if (iterationCount % (iterationNumber + bitmapInt) == 0) {
                    createRandomPumpkin();
                }
            }
            super.iteration();
        }

        /**
         * @param X
         * @param Y
         * @param existingSet
         * @return
         * true - No Conflict
         * false - Conflict
         */
        boolean checkValidXY(int X, int Y, Set<RandomImage> existingSet) {
        	
            boolean result = true;

            // A null or empty set never conflicts.
            if (existingSet == null || existingSet.size() == 0) {
                return result;
            }
            for (Iterator<RandomImage> iterator = existingSet.iterator(); iterator.hasNext(); ) {
                RandomImage image = iterator.next();
                if (!image.isDone()) {
                    // A conflict arises when either axis, not both, is within half the existing
                    // image's radius. Done images are ignored.
                    if ((Math.abs(image.getX() - (X)) < image.getRadius() / 2f) || (Math.abs(image.getY() - (Y)) < image.getRadius() / 2f)) {
                        result = false;
                        break;
                    }
                }
            }

            return result;
        }

        void createRandomPumpkin() {
            // create random X and Y
            Random r = new Random();
            // nextInt needs a positive bound, so width and height must exceed the minimum sizes.
            // The first call comes from onSurfaceChanged, after both are set.
            int randomX = r.nextInt(width-minPumpkinWidth);
            int randomY = r.nextInt(height-minPumpkinHeight);
            // The random point is drawn first, then rejected if the set is full or the point is
            // too close to a live pumpkin.
            if (pumpkins.size() < numberOfPumpkin && checkValidXY(randomX, randomY,pumpkins)) {
                SparseArray<Bitmap> arr = MrPumpkinWallpaper.this.arrBitmapPumpkin;

                Log.d("WOW", "arr = arrBitmapPumpkin Size:" + MrPumpkinWallpaper.this.arrBitmapPumpkin.size()+"#"+isPreview()+"#");
                Log.d("WOW", "arr Size:" + arr.size()+"#"+isPreview()+"#");
                // Same rounding scheme as in onCreate, giving indices 0..size-1.
                int imageIndex = (int) Math.round(Math.random() * (arr.size() - 1));
                
                // create pumpkin by x, y and image index, and other default properties
                createBitmap(randomX, randomY, imageIndex, alphaOfPumpkin, .1f, .1f, durationOfPumpkin, pumpkins, arr, deltaXRatioPumpkin, deltaYRatioPumpkin);
            }
        }
        
        void createRandomOther() {
        	double sy=Math.round(height/2.2);
            // create random X and Y
            Random r = new Random();
            int randomX = r.nextInt(width);
            int randomY = r.nextInt(height);
        }

        // get gradient color
        int getColor(float position) {
            // Maps position 0..1 to a full-saturation hue of 0..360 degrees, so 0.5 gives hue 180.
            float h = 360f * position;
            float s = 1f;
            float v = 1f;
            return Color.HSVToColor(new float[]{h, s, v});
        }

        /**
         * Create and random time of pumpkin
         *
         * @param X
         * @param Y
         * @param imageIndex
         * @param maxAlpha
         * @param fadeInNum
         * @param fadeOutNum
         * @param durationUnit
         * @param existingSet
         * @param arr
         * @param xRangeRatio
         * @param yRangeRatio
         */
        void createBitmap(int X, int Y, int imageIndex, int maxAlpha, float fadeInNum, float fadeOutNum, int durationUnit, Set<RandomImage> existingSet, SparseArray<Bitmap> arr, float xRangeRatio, float yRangeRatio) {
        	
        	// get the pumpkin actual width, except margin rect
            float iWidth = arr.get(imageIndex).getWidth();
            
            // calculate color from the Y and the height of the whole background, with a small random shift, wrapped into 0..1
            float position = (((float) Y) / (float) height) + 0.05f - (float) (Math.random() * 0.1f);
            // Y=540 on a height of 1080 gives 0.5, plus 0.05, minus up to 0.1, so 0.45 to 0.55.
            // Values below 0 gain 1 and values above 1 lose 1, which keeps the hue within one
            // wrap.
            if (position < 0f) {
            	position += 1f;
            }
            int color = getColor(position > 1f ? position - 1f : position);
            
            // Adds 0 to 19 units, so pumpkins created together do not expire together.
            int durationAdd = (int) (Math.random() * 20);
            
            // create a pumpkin with calculation properties
            RandomImage image = new RandomImage(MrPumpkinWallpaper.this, arr.get(imageIndex), X, Y, iWidth, color, maxAlpha, durationUnit + durationAdd, fadeInNum, fadeOutNum, xRangeRatio, yRangeRatio);
            // Adds the image under the same lock that draw and iteration hold.
            synchronized (existingSet) {
                existingSet.add(image);
            }
        }

        
        public void loadSettingData()
        {
        	String LastUpdateTime="";
        	
        	// Loads the SQLCipher native libraries before any database access. dbHelper is created
        	// once and then reused.
        	SQLiteDatabase.loadLibs(getApplicationContext());
            if(dbHelper==null)
    		{
            	dbHelper = new DatabaseHelper(getApplicationContext());
    		}
        	Setting setting=dbHelper.getSetting("timeSensitive");
        	if(setting!=null)
        	{
        		// parseBoolean gives false for any value other than "true", ignoring case.
        		timeSensitive=Boolean.parseBoolean(setting.getValue());
        	}
        	else
        	{
        		Log.d("WOW", "NO 'Time Sensitive' (In Wallpaper)");
        	}
        	setting=dbHelper.getSetting("LastUpdateTime");
        	if(setting!=null) {
        		LastUpdateTime=setting.getValue();
        	}
        	boolean Refresh = false;
        	
        	Log.d("WOW", "LASTUPDATE:"+LastUpdateTime+"#"+isPreview()+"#");
        	Log.d("WOW", "LASTUPDATESTORE:"+lastUpdateTimeStore+"#"+isPreview()+"#");
        	
        	// Same test as in refreshImageList, but this method leaves lastUpdateTimeStore
        	// unchanged. refreshImageList must run afterwards for the next check to see a match.
        	if(lastUpdateTimeStore.equals(LastUpdateTime)==false || isCreated==false) {
        		Refresh = true;
        	}
        	
        	if(Refresh) {
        		Log.d("WOW", "Meed refresh");
        		Log.d("WOW", "PrepareImages Start#"+isPreview()+"#");
        		Log.d("WOW", "PrepareImages isCreated:'"+isCreated);        		
        		// Prepares the image rows in the database before refreshImageList reads them.
        		WallpaperImageManager.PrepareImages(dbHelper,getResources());
        		Log.d("WOW", "PrepareImages End#"+isPreview()+"#");
        	} else {
        		Log.d("WOW", "No need refresh");
        	}
        }
        
        public void createSettingDataTimer()
        {
        	TimerTask loadSettingTimerTask = new TimerTask(){
				@Override
				public void run() 
				{
					// Set on the Timer thread and read later on the handler's thread.
					currentTime=new Date();
					loadSettingHandler.post(new Runnable() {
						public void run() 
		        		{
							// The first run always reloads.
							if(lastLoadSettingTime==null)
							{
				    			loadSettingData();
				    			Log.d("WOW", "Engine SetDisplayPumpkin (null)#"+isPreview()+"#");
				    			engine.setDisplayPumpkin(MrPumpkinWallpaper.this);
				    			lastLoadSettingTime=currentTime;
				    		}
							else
							{
								Calendar date = Calendar.getInstance();
				    			  
								date.setTime(currentTime); 
								date.add(Calendar.SECOND, -10); 
								
								Date tenSecondsBeforeDate=date.getTime();
								// Reloads only when the last reload's timestamp is more than 10 s
								// before this tick's, compared to the millisecond.
								if(tenSecondsBeforeDate.compareTo(lastLoadSettingTime)>0)
								{
									loadSettingData();
									Log.d("WOW", "Engine SetDisplayPumpkin#"+isPreview()+"#");
									engine.setDisplayPumpkin(MrPumpkinWallpaper.this);
					    			lastLoadSettingTime=currentTime;
								}
							}
		        		}
		            });
				}
			};
			// A non-daemon timer with its first run after 5 s and then every 10 s, until onDestroy
			// cancels it.
			loadSettingTimer = new Timer(false);
			loadSettingTimer.scheduleAtFixedRate(loadSettingTimerTask, 5000, 10000);
        }
        
    }
	
	/**
	 * Returns minutes since midnight, so 13:45 gives 825.
	 */
	int getTimeValue()
    {
    	Date date = new Date();
    	Calendar now = GregorianCalendar.getInstance();
    	now.setTime(date);
    	
    	int nowValue = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		
    	return nowValue;
    }
    
    boolean checkValidTime(int paramMaxTime, int paramMinTime, int value)
    {
    	// the range wraps past midnight
    	if (paramMinTime > paramMaxTime) {
	    	// For min 1320 and max 360: with value 60, min becomes -120 and 60 lies in (-120,
	    	// 360); with value 1380, max becomes 1800 instead. Both bounds are exclusive.
	    	if (paramMinTime > value) {
	    		paramMinTime -= maxTime;
	    	} else {
	    		paramMaxTime += maxTime;
	    	}
    	}
    	
    	return value > paramMinTime && value < paramMaxTime;
    }
    
    int getValueNow(int paramMaxTime, int paramMinTime, int value)
    {
    	// the range wraps past midnight
    	if (paramMinTime > paramMaxTime) {
    		if (paramMinTime > value) {
    			paramMinTime -= maxTime;
    		}
    	}
    	
    	// Minutes elapsed since the range start. For min 1320, max 360 and value 60 this is 60 −
    	// (−120) = 180; for value 1380 it is 60.
    	int nowValue = value - paramMinTime;
    	return nowValue;
    }
}
