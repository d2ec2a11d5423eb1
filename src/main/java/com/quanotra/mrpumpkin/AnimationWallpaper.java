package com.quanotra.mrpumpkin;

import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

/**
 * A wallpaper whose engine animates: while it is visible, each step runs iteration() and then
 * drawFrame(), one step per frame interval.
 */
public abstract class AnimationWallpaper extends WallpaperService {

	protected abstract class AnimationEngine extends Engine {
		/**
		 * 25 frames a second.
		 */
		private static final int FRAME_INTERVAL = 40;
		private Handler mHandler = new Handler();
		private boolean mVisible;
		
		private final Runnable mIteration = new Runnable() {
			public void run() {
				iteration();
				drawFrame();
			}
		};
		
		@Override
		public void onDestroy() {
			super.onDestroy();
			mVisible = false;
			mHandler.removeCallbacks(mIteration);
		}
		
		@Override
		public void onVisibilityChanged(boolean visible) {
			mVisible = visible;
			if (visible) {
				iteration();
				drawFrame();
			} else {
				mHandler.removeCallbacks(mIteration);
			}
		}
		
		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			iteration();
			drawFrame();
		}
		
		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			mVisible = false;
			mHandler.removeCallbacks(mIteration);
		}
		
		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
			super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
			drawFrame();
		}
		
		/**
		 * Draws one frame on the surface.
		 */
		protected abstract void drawFrame();
		
		/**
		 * Schedules the next step while the wallpaper is visible. Subclasses advance their state
		 * first, then call this.
		 */
		protected void iteration() {
			mHandler.removeCallbacks(mIteration);
			if (mVisible) {
				mHandler.postDelayed(mIteration, FRAME_INTERVAL);
			}
		}
	}
}
