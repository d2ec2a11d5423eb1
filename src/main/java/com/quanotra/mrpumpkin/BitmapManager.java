/*
 * Static helpers for loading, fitting, rotating, recolouring, scaling and serialising Android
 * bitmaps. The two decode methods follow the same path: read only the bounds, fit the target size
 * to the image's aspect ratio, derive a power-free subsample factor with calculateInSampleSize,
 * decode, then optionally scale exactly. The resource variant also frames the image with a white
 * border, stamps a watermark at the bottom-right, and rotates the result via rotate. The
 * brightness helpers and resize all return new bitmaps sized by a scale factor.
 */
package com.quanotra.mrpumpkin;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;

import java.io.ByteArrayOutputStream;

public class BitmapManager {
	
	 /**
	  * Chooses the subsampling factor from the shorter side only. For a 4000x3000 source and a
	  * requested 1000x800, the width is larger, so the factor is ceil(3000/800)=4. When both sides
	  * already fit, it returns 1.
	  */
	 public static int calculateInSampleSize(
	            BitmapFactory.Options options, int reqWidth, int reqHeight) {
	        // Raw height and width of image
	        final int height = options.outHeight;
	        final int width = options.outWidth;
	        int inSampleSize = 1;

	        if (height > reqHeight || width > reqWidth) {

	            if (width > height) {
	                inSampleSize = (int) Math.ceil((double)height / (double)reqHeight);
	            } else {
	                inSampleSize = (int) Math.ceil((double)width / (double)reqWidth);
	            }
	        }
	        return inSampleSize;
	    }
	 
	 public static Bitmap decodeSampledBitmapFromResource(Resources res,
				int resId, int borderSize, int reqWidth, int reqHeight, int backColor, boolean fixedSize, boolean toresize, boolean includeRotate) {
		 
		 
		// First decode with inJustDecodeBounds=true to check dimensions
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes only the dimensions into options. No pixels are allocated, so b is not a usable
		// bitmap here.
		options.inJustDecodeBounds = true;
		Bitmap b = BitmapFactory.decodeResource(res, resId, options);

		int modwidth = reqWidth;
		int modheight = reqHeight;
		// Shrinks one requested side so the box matches the image's aspect ratio. A 1000x500 image
		// asked into 400x400 has 0.5 not greater than 1.0, so the height becomes
		// round(500*400/1000)=200, giving 400x200.
		if (!fixedSize) {

			BitmapFactory.decodeResource(res, resId, options);
			int h = options.outHeight;
			int w = options.outWidth;
			if (((float) h / w) > ((float) modheight / modwidth)) {
				modwidth = Math.round(w * ((float) modheight / h));
			} else {
				modheight = Math.round(h * ((float) modwidth / w));
			}
		}
		

        // The rotated bounding box is computed from the absolute angle, so positive and negative
        // angles give the same size.
        if (includeRotate)
        {
        	// backColor is the rotation angle in degrees
        	double angle = backColor;
        	double rotw = modheight * Math.sin(Math.toRadians(Math.abs(angle)))
                    + modwidth * Math.cos(Math.toRadians(Math.abs(angle)));
        	double roth = modwidth * Math.sin(Math.toRadians(Math.abs(angle))) +
        			 modheight * Math.cos(Math.toRadians(Math.abs(angle)));
        	 
        	 double oldwidth = modwidth;
        	 double oldheight = modheight;
        	 
        	//manteniamo il rapporto
        	 
        	 // the rotated bounds must fit inside the requested size
        	 if (roth / reqHeight > rotw / reqWidth){
        		 double newheight = oldheight / roth * oldheight;
        		 modheight = (int) Math.floor(newheight);
        		 modwidth = (int) Math.floor(oldwidth / oldheight * newheight);
        	 }
        	 else
        	 {
        		 double newwidth = oldwidth / rotw * oldwidth;
        		 modheight = (int) Math.floor(oldheight / oldwidth * newwidth);
        		 modwidth = (int) Math.floor(newwidth);
        	 }
        }

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, modwidth
				- (borderSize * 2), modheight - (borderSize * 2));

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		
		// Decodes with the subsample factor computed from the inner area, the target size minus
		// the border on each side.
		b = BitmapFactory.decodeResource(res, resId, options);

		Bitmap b2 = b;
		// Without toresize, the decoded bitmap is drawn as is, and drawBitmap below still
		// stretches it into r.
		if (toresize) {
			 b2 = Bitmap.createScaledBitmap(b, modwidth - (borderSize * 2),
					modheight - (borderSize * 2), false);

		}

    	RectF r = new RectF(borderSize, borderSize, modwidth
				- borderSize , modheight - borderSize);
    	
		// The opaque RGB_565 canvas has no alpha. The white fill shows as the border around r.
		Bitmap dest = Bitmap.createBitmap(modwidth, modheight, Bitmap.Config.RGB_565);
		Canvas c = new Canvas(dest);
		c.drawColor(Color.WHITE);
		
		c.drawBitmap(b2, null, r, null);

		// METTIAMO FILIGRANA

		Bitmap watermark = BitmapFactory.decodeResource(res,
				R.drawable.mrpumpkin_150_001);
		// Fits the watermark's longer side to at most a fifth of the matching side of r. A
		// 150-wide watermark on a 500-wide r gives 500/150<5, so it is scaled to 100 wide, keeping
		// its aspect ratio.
		if (watermark.getWidth() > watermark.getHeight()){
			Log.d("WOW", "resize based on width" + watermark.getWidth() + ":" + r.width());
			if (r.width()/watermark.getWidth()<5){
				float eww = (float) (r.width()/5d);
				float ewh = (eww / watermark.getWidth()) * watermark.getHeight();
				watermark = resize(watermark, eww, ewh);
			}
		}
		else{
			Log.d("WOW", "resize based on height" + watermark.getHeight() + ":" + r.height());
			if (r.height()/watermark.getHeight()<5){
				float ewh = (float) (r.height()/5d);
				float eww = (ewh / watermark.getHeight()) * watermark.getWidth();
				watermark = resize(watermark, eww, ewh);
			}
		}

		// Anchors the watermark's bottom-right corner at the bottom-right of the inner rectangle
		// r.
		c.drawBitmap(watermark, r.width() + borderSize
				- watermark.getWidth(), r.height() + borderSize
				- watermark.getHeight(), null);
		// backColor is reused as the rotation angle even when includeRotate is false.
		Bitmap bReturn = rotate(dest, backColor);
		
		// Both intermediates are recycled after rotate has produced its own copy. When toresize is
		// false, b2 is the decoded bitmap itself.
		b2.recycle();
		dest.recycle();

		return bReturn;
	}

	/**
	 * Same bounds, fit and subsample steps as the resource variant, with no border, watermark or
	 * rotation. The subsample factor uses the full fitted size.
	 */
	public static Bitmap decodeSampledBitmapFromPath(String fileName,
			int reqWidth, int reqHeight, boolean fixedSize, boolean toresize) {

		// First decode with inJustDecodeBounds=true to check dimensions
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		Bitmap b = BitmapFactory.decodeFile(fileName, options);

		int modwidth = reqWidth;
		int modheight = reqHeight;
		if (!fixedSize) {

			BitmapFactory.decodeFile(fileName, options);
			int h = options.outHeight;
			int w = options.outWidth;
			if (((float) h / w) > ((float) modheight / modwidth)) {
				modwidth = Math.round(w * ((float) modheight / h));
			} else {
				modheight = Math.round(h * ((float) modwidth / w));
			}
		}

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, modwidth,
				modheight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		b = BitmapFactory.decodeFile(fileName, options);
		if (toresize) {
			b = Bitmap.createScaledBitmap(b, modwidth, modheight, false);
		}

		return b;
	}
	
/**
 * The returned bitmap has the size of the rotated bounding box. Filtering smooths the edges at
 * non-right angles.
 */
public static Bitmap rotate(Bitmap source, float angle)
{
      Matrix matrix = new Matrix();
      matrix.postRotate(angle);
      return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                          matrix, true);
}

/**
 * Adds value to each RGB channel pixel by pixel, clamping to 0..255 and keeping alpha. A red of
 * 230 with value 40 becomes 255. The result is then scaled by scale.
 */
public static Bitmap doBrightnessLoop(Bitmap src, int value, float scale)
{
     // image size
     int width = src.getWidth();
     int height = src.getHeight();
     // create output bitmap
     Bitmap bmOut = Bitmap.createBitmap(width, height, src.getConfig());
     // color information
     int A, R, G, B;
     int pixel;
     
     // scan through all pixels
     for(int x = 0; x < width; ++x) {
         for(int y = 0; y < height; ++y) {
             // get pixel color
             pixel = src.getPixel(x, y);
             A = Color.alpha(pixel);
             R = Color.red(pixel);
             G = Color.green(pixel);
             B = Color.blue(pixel);
             // increase/decrease each channel
             R += value;
             if(R > 255) { R = 255; }
             else if(R < 0) { R = 0; }

             G += value;
             if(G > 255) { G = 255; }
             else if(G < 0) { G = 0; }

             B += value;
             if(B > 255) { B = 255; }
             else if(B < 0) { B = 0; }
             // apply new pixel color to output bitmap
             bmOut.setPixel(x, y, Color.argb(A, R, G, B));
         }
     }
     
     return resize(bmOut,width * scale,height * scale);
 }	

public static Bitmap doBrightness(Bitmap src, int value, float scale) {
	
    return changeBitmapContrastBrightness(src,1,value,scale);
}

/**
 * The matrix multiplies R, G and B by contrast and adds brightness, leaving alpha unchanged.
 * doBrightness passes contrast 1, so only the offset applies.
 */
public static Bitmap changeBitmapContrastBrightness(Bitmap bmp, float contrast, float brightness, float scale)
{
    ColorMatrix cm = new ColorMatrix(new float[]
    {
        contrast, 0, 0, 0, brightness,
        0, contrast, 0, 0, brightness,
        0, 0, contrast, 0, brightness,
        0, 0, 0, 1, 0
    });
    
    int width = bmp.getWidth();
    int height = bmp.getHeight();
    
    Bitmap ret = Bitmap.createBitmap(width, height, bmp.getConfig());

    Canvas canvas = new Canvas(ret);

    Paint paint = new Paint();
    paint.setColorFilter(new ColorMatrixColorFilter(cm));
    canvas.drawBitmap(bmp, 0, 0, paint);
	return resize(ret, width*scale, height*scale);
}
/**
 * Scale factors are target over current size. filter is false, so pixels are sampled without
 * smoothing.
 */
public static Bitmap resize(Bitmap mBitmap , float newWidth, float newHeight){

    Matrix m = new Matrix();
    m.postScale(newWidth / mBitmap.getWidth(), newHeight / mBitmap.getHeight());

    mBitmap=Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), m, false);

	return mBitmap;
	
}
public static byte[] BitmapToBytes(Bitmap pb)
{
	ByteArrayOutputStream stream = new ByteArrayOutputStream();
	// PNG is lossless, so the quality argument has no effect on the bytes.
	pb.compress(Bitmap.CompressFormat.PNG, 100, stream);
	byte[] byteArray = stream.toByteArray();
	return byteArray;
}

public static Bitmap BytesToBitmap(byte[] pb)
{
	// Decodes the whole array. Bytes that are not a decodable image yield null.
	return BitmapFactory.decodeByteArray(pb, 0, pb.length);
}

}
