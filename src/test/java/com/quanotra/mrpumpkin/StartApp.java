/*
 * Runs the program end to end and prints what it sees. First the settings screen opens as a
 * launcher start, gets one turn click and one select click, and is saved as PNGs before and after.
 * Then WallpaperHost binds the wallpaper, which is made visible and tapped twice, and the main
 * looper is advanced in 3-second steps while the live pumpkin count is printed. Last, one frame of
 * the engine is drawn to a PNG and the host is released.
 */
package com.quanotra.mrpumpkin;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start, run with the README's start command: Robolectric hosts the settings screen
 * as the launcher starts it and the wallpaper as the wallpaper system binds it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		ActivityController<MrPumpkinSetting> controller = Robolectric.buildActivity(MrPumpkinSetting.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().visible();
		MrPumpkinSetting screen = controller.get();
		View root = screen.getWindow().getDecorView();
		TextView desc = screen.findViewById(R.id.textMrPumpkinDesc);
		System.out.println("Settings screen shows: " + desc.getText());
		png(root, "target/start-settings-before.png");
		screen.findViewById(R.id.buttonTurn).performClick();
		System.out.println("After the turn button: " + desc.getText());
		// A new helper reads the mode the turn click just stored.
		System.out.println("Stored pumpkinMode: " + new DatabaseHelper(screen).getSetting("pumpkinMode").getValue());
		png(root, "target/start-settings-after.png");
		screen.findViewById(R.id.buttonSelectMrPumpkin).performClick();
		System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		System.out.println("Intent started: " + shadowOf(screen).getNextStartedActivity().getAction());

		WallpaperHost host = WallpaperHost.bind();
		MrPumpkinWallpaper.CoreEngine engine = host.core();
		System.out.println("Images stored: " + engine.dbHelper.getWallpaperImagesCount() + ", shown: " + host.service.getArrBitmapPumpkin().size());
		System.out.println("Pumpkins alive after binding: " + engine.pumpkins.size());
		// Making the engine visible starts its frame loop; the taps and idling below rely on it
		// running.
		engine.onVisibilityChanged(true);
		System.out.println("Pumpkins alive after becoming visible: " + engine.pumpkins.size());
		host.tap(100, 100);
		System.out.println("Pumpkins alive after a tap at (100,100): " + engine.pumpkins.size());
		host.tap(250, 400);
		System.out.println("Pumpkins alive after a tap at (250,400): " + engine.pumpkins.size());
		for (int second = 3; second <= 15; second += 3) {
			// Each idleFor moves the looper clock 3 s and runs every frame posted in that span.
			// Five passes cover 3 to 15 s.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			System.out.println("Pumpkins alive after " + second + " s: " + engine.pumpkins.size());
		}
		// The frame uses visibleWidth rather than width, matching the area one screen shows.
		Bitmap frame = Bitmap.createBitmap(engine.visibleWidth, engine.height, Bitmap.Config.ARGB_8888);
		engine.draw(new Canvas(frame));
		save(frame, "target/start-wallpaper-frame.png");
		// Without release() the reload timer could post into a later run's main looper.
		host.release();
	}

	private static void png(View root, String path) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		save(bitmap, path);
	}

	private static void save(Bitmap bitmap, String path) throws Exception {
		// The path is relative to the working directory, and FileOutputStream fails if target/
		// does not exist there.
		try (FileOutputStream out = new FileOutputStream(new File(path))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Wrote " + path);
	}
}
