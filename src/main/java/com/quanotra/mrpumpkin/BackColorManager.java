/*
 * Holds gradient colour arrays keyed by an integer time and turns them into vertical gradient
 * backgrounds. AddTimeColor fills the table. GetTimeColor picks the single nearest entry.
 * GetTimeUpperLowerColors finds the entries at or before and at or after a time, wrapping around
 * the _minKey.._maxKey range, and fades the later one by its distance. GetTimeUpperLowerBitmap
 * paints those arrays over white, one gradient on top of the other. Both results are cached per
 * time value, and Clear only empties the bitmap cache.
 */
package com.quanotra.mrpumpkin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.Log;
import android.util.SparseArray;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class BackColorManager {

	/**
	 * Colour stops for each time key. SparseArray keeps keys in ascending order, so the loops
	 * below scan times from earliest to latest.
	 */
	private SparseArray<int[]> TimeColorList = new SparseArray<int[]>();
	/**
	 * Memoised result of GetTimeUpperLowerColors per requested time. Entries are built once and
	 * never replaced.
	 */
	private SparseArray<ArrayList<int[]>> SavedColorList = new SparseArray<ArrayList<int[]>>();
	/**
	 * Rendered backgrounds per requested time, held softly so the system may reclaim them under
	 * memory pressure.
	 */
	private SparseArray<SoftReference<Bitmap>> SavedBitmap = new SparseArray<SoftReference<Bitmap>>();
	
	/**
	 * Bounds of the cyclic time range, used to measure the distance across the wrap when no key
	 * lies on one side of a time.
	 */
	private int _minKey;
	private int _maxKey;
	
	public BackColorManager(int dwn, int up){
		_minKey = dwn;
		_maxKey = up;
	}
	
	public void Clear(){
		SavedBitmap.clear();		
	}

	public boolean AddTimeColor(Integer Time,int[] aColor) {
		TimeColorList.put(Time, aColor);
		return true;
	}
	
	/**
	 * Returns the entry whose key has the smallest absolute distance to Time. The comparison is
	 * strict, so on a tie the earlier key wins. With an empty table the lookup uses Time itself
	 * and finds nothing.
	 */
	public int[] GetTimeColor(Integer Time) {
		int nearestTime = Time;
		int nearestTimeDifference = Integer.MAX_VALUE; 
		for (int i = 0; i < TimeColorList.size(); i++){
			int colortime = TimeColorList.keyAt(i);
			int diff = Math.abs(colortime - Time);
			if (diff < nearestTimeDifference){
				nearestTimeDifference = diff;
				nearestTime = colortime;				
			}
		}
		return TimeColorList.get(nearestTime);
		
	}

	public ArrayList<int[]> GetTimeUpperLowerColors(Integer Time) {
		//devo trovare l'orario piu vicino inferiore e superiore
		
		ArrayList<int[]> TimeColors = SavedColorList.get(Time); 
		if (TimeColors == null){
			TimeColors = new ArrayList<int[]>();
			
			int timeLowMax = Integer.MIN_VALUE;
			int timeLowerDiff = 0;
			int timeUpperMin = Integer.MAX_VALUE;
			int timeUpperDiff = 0;
			int timeMin = Integer.MAX_VALUE;
			int timeMax = Integer.MIN_VALUE;
			
			for (int i = 0; i < TimeColorList.size(); i++){
				int colortime = TimeColorList.keyAt(i);
				int diff = colortime - Time;
				int diffAbs = Math.abs(diff);
				// A key equal to Time counts as both the lower and the upper neighbour, so both
				// distances become 0.
				if (diff <= 0) {
					if (colortime > timeLowMax) {
						timeLowMax = colortime;
						timeLowerDiff = diffAbs;
					}
				}
				if (diff >= 0) {
					if (colortime < timeUpperMin) {
						timeUpperMin = colortime;
						timeUpperDiff = diffAbs;
					}
				}
				// ci salviamo il più piccolo e grande
				if (colortime <= timeMin) {
					timeMin = colortime;
				}
				if (colortime >= timeMax) {
					timeMax = colortime;
				}
			}
			
			// Wrap example with range 0..24, keys 6 and 18, and Time 3: no key is at or below 3,
			// so the lower neighbour becomes 18 at distance (24-18)+(3-0)=9.
			if (timeLowMax==Integer.MIN_VALUE){
				//nulla precedente prendo il più grande
				timeLowerDiff=(_maxKey - timeMax)+(Time - _minKey);
				timeLowMax=timeMax;
			}
			
			// Same wrap on the other side: with Time 20, the upper neighbour becomes 6 at distance
			// (6-0)+(24-20)=10.
			if (timeUpperMin==Integer.MAX_VALUE){
				//nulla dopo prendo il più piccolo
				timeUpperDiff=(timeMin - _minKey)+(_maxKey - Time)  ;
				timeUpperMin=timeMin;
			}
			
			Log.d("WOW", "lower:" + timeLowMax);
			Log.d("WOW", "upper:" + timeUpperMin);
			
			
			// metto i colori
			if (timeLowerDiff == 0){
				TimeColors.add(TimeColorList.get(timeLowMax));
			}
			else
			{
				Log.d("WOW", "lower weight:" + (1-((float)timeLowerDiff / (timeLowerDiff + timeUpperDiff))));
				
				int[] colorLow = TimeColorList.get(timeLowMax);//garantito che non torna nulla
				TimeColors.add(colorLow);
			}
			if (timeUpperDiff == 0){
				TimeColors.add(TimeColorList.get(timeUpperMin));
			}
			else
			{
				// The upper weight grows as Time nears the upper key. With lower distance 3 and
				// upper distance 9, the weight is 1-9/12=0.25. A distance of 0 skips this path, so
				// the sum is never zero here.
				float weightUpper = (1-((float)timeUpperDiff / (timeLowerDiff + timeUpperDiff)));
				Log.d("WOW", "upper weight:" + weightUpper);
				
				int[] colorUp = TimeColorList.get(timeUpperMin);//garantito che non torna nulla
				//metto trasparenza
				int[] newColors =  new int[colorUp.length];
				for(int i=0;i<colorUp.length;i++){
					final int color = colorUp[i];
					int red = (color >>> 16) & 0xFF;
			        int green = (color >>>  8) & 0xFF;
			        int blue = (color >>>  0) & 0xFF;	
			        int alpha = (color >>>  24) & 0xFF;
			        
			    	// Only alpha is scaled. Drawn over the opaque lower gradient, this cross-fades
			    	// the two.
			    	final float newalpha = alpha * weightUpper;
					newColors[i]=Color.argb(Math.round(newalpha), red, green, blue);
					Log.d("WOW", "colorUpper:" + Math.round(newalpha) + "," + red + "," +green+ "," + blue);
				}
				
				TimeColors.add(newColors);
			}
			SavedColorList.append(Time, TimeColors);
		}
		
		return TimeColors;
	}

	/**
	 * A cached bitmap is returned whatever Width and Height are passed, because the cache is keyed
	 * on Time alone.
	 */
	public Bitmap GetTimeUpperLowerBitmap(Integer Time, int Width, int Height) {
		Bitmap b = null;
		
		if(SavedBitmap.get(Time)!=null)
			b =SavedBitmap.get(Time).get(); 
		// Regenerates when there is no entry or the soft reference has been cleared.
		if (b==null){
			b = Bitmap.createBitmap(Width, Height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(b);
			canvas.drawColor(Color.WHITE);
			Paint p = new Paint();
			
			ArrayList<int[]> colorsToDraw = GetTimeUpperLowerColors(Time);
			Log.d("WOW", "time:" + Time);

			for (int i = 0; i < colorsToDraw.size(); i++) {
				int[] colors = colorsToDraw.get(i);
				float[] positions = new float[colors.length];

				for (int k = 0; k < positions.length; k++) {
					// Spreads the stops evenly from top to bottom. Three colours give 0, 0.5 and
					// 1.
					positions[k] = k / ((float) positions.length - 1);
				}

				// Vertical gradient over the full canvas height. The lower array is painted first,
				// then the alpha-faded upper array over it.
				Shader myShader = new LinearGradient(0, 0, 0, canvas.getHeight(), colors, positions,
						Shader.TileMode.CLAMP);
				p.setShader(myShader);
				canvas.drawPaint(p);
			}
			SavedBitmap.append(Time, new SoftReference<Bitmap>(b));
		}

		return b;
	}
}
