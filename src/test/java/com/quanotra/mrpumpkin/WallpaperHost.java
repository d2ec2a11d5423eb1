/*
 * Stands in for the system side of a live wallpaper connection. bind() starts the service under
 * Robolectric, asks its binder to attach an engine, then idles the main looper so the attach work
 * posted there runs and attachEngine() records the engine handle. core() reads the service's
 * engine field directly. tap() sends a tap command through the handle and idles again, so the
 * engine has handled it on return. bind() must come first, since tap() needs the stored handle.
 */
package com.quanotra.mrpumpkin;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Binder;
import android.os.Handler;
import android.os.Looper;
import android.service.wallpaper.IWallpaperConnection;
import android.service.wallpaper.IWallpaperEngine;
import android.service.wallpaper.IWallpaperService;
import android.service.wallpaper.WallpaperService;
import android.view.Display;
import android.view.WindowManager;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * Does the wallpaper system's part: binds MrPumpkinWallpaper, attaches an engine (320x470) and
 * sends it taps.
 */
class WallpaperHost extends IWallpaperConnection.Stub {
	MrPumpkinWallpaper service;
	/**
	 * Set only through the attachEngine callback; it stays null until bind() has idled the looper.
	 */
	IWallpaperEngine engine;

	static WallpaperHost bind() throws Exception {
		WallpaperHost host = new WallpaperHost();
		host.service = Robolectric.setupService(MrPumpkinWallpaper.class);
		// The binder from onBind is wrapped as the wallpaper service interface, and attach passes
		// this host as the connection, a wallpaper window type, a 320x470 size, an empty padding
		// rect, the default display and the system wallpaper flag.
		IWallpaperService.Stub.asInterface(host.service.onBind(new Intent(WallpaperService.SERVICE_INTERFACE)))
				.attach(host, new Binder(), WindowManager.LayoutParams.TYPE_WALLPAPER, false, 320, 470, new Rect(),
						Display.DEFAULT_DISPLAY, WallpaperManager.FLAG_SYSTEM, null);
		ShadowLooper.idleMainLooper();
		return host;
	}

	MrPumpkinWallpaper.CoreEngine core() {
		return service.engine;
	}

	void tap(int x, int y) throws Exception {
		// Taps go through the engine handle as a wallpaper command with zero z and no extras; the
		// looper idle lets the engine act before the caller checks the pumpkins.
		engine.dispatchWallpaperCommand(WallpaperManager.COMMAND_TAP, x, y, 0, null);
		ShadowLooper.idleMainLooper();
	}

	/** Stops the wallpaper's reload timer from posting into later runs' main looper. */
	void release() {
		// Handler routes its send and post calls through sendMessageAtTime, so answering false
		// there drops each new message without queuing it.
		service.loadSettingHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public boolean sendMessageAtTime(android.os.Message msg, long uptimeMillis) {
				return false;
			}
		};
	}

	/**
	 * Only attachEngine keeps anything; the other callbacks accept and ignore the system's
	 * reports, and setWallpaper hands back null.
	 */
	@Override public void attachEngine(IWallpaperEngine engine, int displayId) { this.engine = engine; }
	@Override public void engineShown(IWallpaperEngine engine) {}
	@Override public android.os.ParcelFileDescriptor setWallpaper(String name) { return null; }
	@Override public void onWallpaperColorsChanged(android.app.WallpaperColors colors, int displayId) {}
	@Override public void onLocalWallpaperColorsChanged(android.graphics.RectF area, android.app.WallpaperColors colors, int displayId) {}
}
