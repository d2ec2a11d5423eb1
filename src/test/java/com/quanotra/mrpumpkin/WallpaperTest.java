/*
 * Exercises MrPumpkinWallpaper through WallpaperHost. Binding on first run stores the built-in
 * images and spawns pumpkins. Taps add a pumpkin at the tap point, and visibility starts and stops
 * the frame loop. A timed reload picks up newly shown images and stops once the engine is
 * destroyed. A stored "timeSensitive" of false switches the background to the colour gradient, and
 * battery broadcasts set the charging flag. The last two tests call the time-range and spacing
 * helpers directly. Time is advanced with the shadow main looper, except for the reload tests,
 * which wait in real time. Each bound host is released after its test.
 */
package com.quanotra.mrpumpkin;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Looper;

import java.time.Duration;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
	private WallpaperHost host;

	private MrPumpkinWallpaper.CoreEngine bind() throws Exception {
		host = WallpaperHost.bind();
		return host.core();
	}

	@After
	public void release() {
		// Tests that never bind leave it null.
		if (host != null) {
			host.release();
		}
	}

	private static void idle(long millis) {
		// Moves the looper clock by millis and runs everything posted within that time, including
		// the 40 ms frame steps.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static RandomImage added(MrPumpkinWallpaper.CoreEngine engine, Set<RandomImage> before) {
		// The new pumpkin is what is in the set now but not in the snapshot; exactly one must have
		// appeared.
		Set<RandomImage> added = new HashSet<RandomImage>(engine.pumpkins);
		added.removeAll(before);
		assertEquals(1, added.size());
		return added.iterator().next();
	}

	@Test
	public void firstRunStoresTheBuiltInImagesAndSpawnsPumpkins() throws Exception {
		MrPumpkinWallpaper.CoreEngine engine = bind();
		List<WallpaperImage> images = engine.dbHelper.getAllWallpaperImages();
		assertEquals(10, images.size());
		int shown = 0;
		for (WallpaperImage image : images) {
			// A stored image is shown exactly when it is free, and locked exactly when it is not.
			assertEquals(image.getIsFree(), image.getIsShow() == 1);
			assertEquals(!image.getIsFree(), image.getLocked());
			shown += image.getIsShow();
		}
		assertEquals(6, shown);
		assertEquals(6, host.service.getArrBitmapPumpkin().size());
		// The engine's width is 640, twice the 320 the host attached.
		assertEquals(640, engine.width);
		assertFalse(engine.pumpkins.isEmpty());
	}

	@Test
	public void tapAddsAPumpkinCentredOnTheTapPoint() throws Exception {
		MrPumpkinWallpaper.CoreEngine engine = bind();
		Set<RandomImage> before = new HashSet<RandomImage>(engine.pumpkins);
		host.tap(150, 300);
		RandomImage pumpkin = added(engine, before);
		// The centre of the added pumpkin (position plus half its size) must land within half a
		// pixel of the tap.
		assertEquals(150, pumpkin.getX() + pumpkin.getWidth() / 2, 0.5);
		assertEquals(300, pumpkin.getY() + pumpkin.getHeight() / 2, 0.5);
	}

	@Test
	public void visibleWallpaperAnimatesAndDrawsFrames() throws Exception {
		MrPumpkinWallpaper.CoreEngine engine = bind();
		Set<RandomImage> first = new HashSet<RandomImage>(engine.pumpkins);
		host.tap(160, 235);
		RandomImage tapped = added(engine, first);
		first.add(tapped);
		engine.onVisibilityChanged(true);
		idle(2000);
		// 51 fits one step from the immediate iteration() in onVisibilityChanged plus one per 40
		// ms frame across 2000 ms (50).
		assertEquals(51, tapped.currentStep);
		assertTrue(tapped.alpha > 0);

		// Only the tapped pumpkin is left, so the pixels checked below come from it and the
		// background alone.
		engine.pumpkins.retainAll(Collections.singleton(tapped));
		Bitmap frame = Bitmap.createBitmap(engine.width, engine.height, Bitmap.Config.ARGB_8888);
		engine.draw(new Canvas(frame));
		// A corner far from the pumpkin stays black.
		assertEquals(Color.BLACK, frame.getPixel(0, 0));
		assertNotEquals(Color.BLACK, frame.getPixel(160, 235));
		int beam = frame.getPixel(60, 340);
		assertTrue(Color.red(beam) > 0 && Color.blue(beam) < Color.red(beam));

		idle(14000);
		assertFalse(engine.pumpkins.isEmpty());
		// 14 s later every pumpkin from before has finished and gone, while newer ones keep the
		// set non-empty.
		for (RandomImage old : first) {
			assertFalse(engine.pumpkins.contains(old));
		}

		engine.onVisibilityChanged(false);
		RandomImage pumpkin = engine.pumpkins.iterator().next();
		int step = pumpkin.currentStep;
		idle(2000);
		// Once hidden, the posted frame step is removed, so 2 s of looper time leaves the step
		// unchanged.
		assertEquals(step, pumpkin.currentStep);
	}

	@Test
	public void timedReloadShowsAnImageSavedAfterStart() throws Exception {
		MrPumpkinWallpaper.CoreEngine engine = bind();
		WallpaperImage angry = engine.dbHelper.getWallpaperImage("Angry Pumpkin");
		angry.setIsShow(1);
		assertTrue(WallpaperImageManager.saveWallpaperImage(engine.dbHelper, angry));
		// The wait sleeps in real time and idles the looper between sleeps, for up to 9 s,
		// stopping as soon as the count leaves 6.
		long deadline = System.currentTimeMillis() + 9000;
		while (host.service.getArrBitmapPumpkin().size() == 6 && System.currentTimeMillis() < deadline) {
			Thread.sleep(200);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(7, host.service.getArrBitmapPumpkin().size());
	}

	@Test
	public void aDestroyedEngineStopsReloading() throws Exception {
		MrPumpkinWallpaper.CoreEngine engine = bind();
		host.engine.destroy();
		ShadowLooper.idleMainLooper();
		WallpaperImage angry = engine.dbHelper.getWallpaperImage("Angry Pumpkin");
		angry.setIsShow(1);
		assertTrue(WallpaperImageManager.saveWallpaperImage(engine.dbHelper, angry));
		// 35 rounds of 200 ms give about 7 s of real time with no reload, so the count stays at
		// the first 6.
		for (int i = 0; i < 35; i++) {
			Thread.sleep(200);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(6, host.service.getArrBitmapPumpkin().size());
	}

	@Test
	public void withoutTimeSensitiveTheBackgroundIsTheGradientAndNothingSpawns() throws Exception {
		// The setting is stored before binding, so the engine reads it at start.
		new DatabaseHelper(RuntimeEnvironment.getApplication()).addSetting(new Setting(0, "timeSensitive", "false"));
		MrPumpkinWallpaper.CoreEngine engine = bind();
		int spawned = engine.pumpkins.size();
		engine.onVisibilityChanged(true);
		idle(3000);
		// Over 3 s of frames the count does not grow, so nothing spawns in this mode.
		assertTrue(engine.pumpkins.size() <= spawned);

		engine.pumpkins.clear();
		engine.backColorManager.AddTimeColor(1080, new int[] { Color.RED, Color.BLUE });
		// Clear drops the cached gradient so the next draw is built from the colours just added.
		engine.backColorManager.Clear();
		Bitmap frame = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		engine.draw(new Canvas(frame));
		assertTrue(Color.red(frame.getPixel(50, 0)) > 240 && Color.blue(frame.getPixel(50, 0)) < 16);
		assertTrue(Color.blue(frame.getPixel(50, 99)) > 240 && Color.red(frame.getPixel(50, 99)) < 16);
	}

	@Test
	public void batteryBroadcastSetsTheChargingState() throws Exception {
		MrPumpkinWallpaper.CoreEngine engine = bind();
		int[] states = { BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_STATUS_DISCHARGING, BatteryManager.BATTERY_STATUS_FULL };
		// A full battery counts as charging, and only discharging clears the flag.
		boolean[] charging = { true, false, true };
		for (int i = 0; i < states.length; i++) {
			host.service.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, states[i]));
			ShadowLooper.idleMainLooper();
			assertEquals(charging[i], engine.isCharging);
		}
	}

	@Test
	public void timeRangesWrapPastMidnight() {
		MrPumpkinWallpaper wallpaper = new MrPumpkinWallpaper();
		// Per these cases, a time is valid when it lies strictly after the second minute and
		// before the first, wrapping at 1440. 1320→360 covers 60 and 1380 but not 700; 300→600
		// covers 450 but neither bound.
		assertTrue(wallpaper.checkValidTime(360, 1320, 60));
		assertTrue(wallpaper.checkValidTime(360, 1320, 1380));
		assertFalse(wallpaper.checkValidTime(360, 1320, 700));
		assertTrue(wallpaper.checkValidTime(600, 300, 450));
		assertFalse(wallpaper.checkValidTime(600, 300, 300));
		assertFalse(wallpaper.checkValidTime(600, 300, 600));
		// getValueNow gives the minutes passed since the second argument, wrapping past midnight.
		// From 1320 to 60 is 120 + 60 = 180, from 1320 to 1380 is 60, and from 300 to 450 is 150.
		assertEquals(180, wallpaper.getValueNow(360, 1320, 60));
		assertEquals(60, wallpaper.getValueNow(360, 1320, 1380));
		assertEquals(150, wallpaper.getValueNow(600, 300, 450));
	}

	@Test
	public void aLivePumpkinBlocksItsBandsOnBothAxes() {
		MrPumpkinWallpaper wallpaper = Robolectric.setupService(MrPumpkinWallpaper.class);
		// An engine built directly, with no attach, is enough to call checkValidXY against a
		// hand-made set.
		MrPumpkinWallpaper.CoreEngine engine = wallpaper.new CoreEngine();
		Set<RandomImage> set = new HashSet<RandomImage>();
		assertTrue(engine.checkValidXY(300, 300, set));
		Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		RandomImage image = new RandomImage(wallpaper, bitmap, 300, 300, 100, 0, 200, 1, .1f, .1f, 1, 1);
		set.add(image);
		// A live 100-px image at (300,300) blocks a point when either axis falls in its band: x
		// 260 is blocked even though y is 0, and y 349 is blocked even though x is 0.
		assertFalse(engine.checkValidXY(260, 0, set));
		assertFalse(engine.checkValidXY(0, 349, set));
		assertTrue(engine.checkValidXY(400, 400, set));
		image.tick();
		image.tick();
		// With a single step, two ticks finish the image, and a finished image no longer blocks
		// its bands.
		assertTrue(engine.checkValidXY(260, 300, set));
	}
}
