/*
 * Animates one sprite over a fixed number of ticks and draws it on a canvas. Each tick moves it
 * linearly from its origin by a random offset, grows its radius to 1.5 times the original and sets
 * alpha from its progress, and isDone turns true once currentStep passes steps. Both draw methods
 * skip invisible or off-canvas sprites and use the state the last tick left.
 */
package com.quanotra.mrpumpkin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.lang.ref.SoftReference;

public class RandomImage {
	float x, y, radius;
	int color, alpha;
	private SoftReference<Bitmap> res;
	int  maxAlpha, steps;
	float deltaRadius, origRadius, deltaX, origX, deltaY, origY; 
	int currentStep;
	float fadeInNum, fadeOutNum;
	Bitmap bitmap;
	
	public float getX() {
		return origX;
	}
	
	public float getY() {
		return origY;
	}
	
	public float getRadius() {
		return origRadius;
	}
	
	public RandomImage(Context context, Bitmap bitmap ,float _x, float _y, float _radius,
			int _color, int _maxAlpha, int _steps, float _fadeInNum, float _fadeOutNum, float _xRangeRatio, float _yRangeRatio) {
		x=_x;
		origX=x;
		// Random drift in [-20, 40*ratio-20): ratio 1 gives -20 to 20 and ratio 0.5 gives -20 to
		// 0, so the ratio only stretches the positive side.
		deltaX=(float) (40.0*_xRangeRatio*(Math.random())-20);
		y=_y;
		origY=y;
		deltaY=(float) (40.0*_yRangeRatio*(Math.random())-20);
		
		origRadius=_radius;
		radius=origRadius;
		deltaRadius=0.5f*origRadius;

		color=_color;
		alpha=0;
		maxAlpha=_maxAlpha;
		steps=_steps;

		fadeInNum=_fadeInNum;
		fadeOutNum=_fadeOutNum;
		
		// fall back to the default pumpkin image when no bitmap is given
		if (bitmap==null) {
			// The strong bitmap field keeps this decoded default alive, while a passed-in bitmap
			// is held only through the soft reference.
			this.bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.mrpumpkin_150_001);
			if (this.bitmap!=null) {
				res = new SoftReference<Bitmap>(this.bitmap);
			}
		} else {
			res = new SoftReference<Bitmap>(bitmap);
		}
	}
	
	void tick() {
		currentStep++;
		float progress = (float) currentStep / steps;
		
		radius = origRadius + deltaRadius * progress;

		x = origX + deltaX * progress;
		
		y = origY + deltaY * progress;
		
		// fade in, hold, then fade out over the lifetime
		if (progress <= fadeInNum) {
			// Example: maxAlpha 200, fadeInNum 0.25 and progress 0.1 give 200*4*0.1 = 80; the
			// fade-out branch mirrors this and reaches 0 at progress 1.
			alpha = (int) (maxAlpha * (1.0f / fadeInNum) * progress);
		} else if (progress > fadeInNum && progress < 1.0f - fadeOutNum) {
			alpha = maxAlpha;
		} else {
			alpha = (int) (maxAlpha * (1.0f / fadeOutNum) * (1.0f - progress));
		}		
	}

	boolean isDone() {
		return currentStep > steps;
	}

	public int getWidth() {
		return res.get().getWidth();
	}

	public int getHeight() {
		return res.get().getHeight();
	}

	public void OtherDraw(Bitmap frontOrnamentsBitmap, Paint paint,
			Canvas linesCanvas, float offset, float rotation, 
			int canvasWidth, float xDelta, float yDelta,
			float alphaRatio) {
		if (alpha==0) {
			return;
		}
		// Culls by the sprite's horizontal span in screen space (x plus offset), keeping anything
		// that overlaps 0..canvasWidth.
		if (x-radius > canvasWidth-offset) {
			return;
		}
		if (x+radius < -offset) {
			return;
		}
			
		paint.setAntiAlias(true);
		// The alpha is scaled by alphaRatio and floored. The bitmap is then shifted by half the
		// size difference so its centre matches this image's centre, moved by xDelta and yDelta.
		paint.setAlpha((int)Math.floor(((double)alphaRatio)*(double)alpha));

		// draw the given bitmap centred on this image's bounds
		linesCanvas.drawBitmap(frontOrnamentsBitmap, x+offset+(xDelta+0.5f*(res.get().getWidth()-frontOrnamentsBitmap.getWidth())), y+(yDelta+0.5f*(res.get().getHeight()-frontOrnamentsBitmap.getHeight())), paint);
	}
	

	public void SelfDraw(Paint paint,
			Canvas linesCanvas, float offset, float rotation, 
			int canvasWidth) {
		if (alpha==0) {
			return;
		}
		if (x-radius > canvasWidth-offset) {
			return;
		}
		if (x+radius < -offset) {
			return;
		}
		paint.setAntiAlias(true);
		paint.setAlpha(alpha);
		
		linesCanvas.drawBitmap(res.get(), x+offset, y, paint);
	}	
	
}
