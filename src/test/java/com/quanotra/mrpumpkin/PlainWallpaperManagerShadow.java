package com.quanotra.mrpumpkin;

import android.app.WallpaperManager;

import org.robolectric.annotation.Implements;

/**
 * Replaces Robolectric's own WallpaperManager shadow, which refers to a class that SDK 35 lacks,
 * so that the system's own WallpaperManager runs.
 */
@Implements(WallpaperManager.class)
public class PlainWallpaperManagerShadow {
}
