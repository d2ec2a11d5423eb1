/*
 * Checks RandomImage, one animated image with a position, a drift, a radius and an alpha. Each
 * tick() moves it one step through its run, fading it in, holding it and fading it out until
 * isDone(). SelfDraw() then skips it when it is transparent or lies off the canvas.
 */
package com.quanotra.mrpumpkin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class RandomImageTest {
	private final Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);

	private RandomImage image(float x, int steps) {
		// Every image shares one 10x10 bitmap, refilled opaque red before each use.
		bitmap.eraseColor(0xFFFF0000);
		return new RandomImage(RuntimeEnvironment.getApplication(), bitmap, x, 20, 10, 0, 200, steps, .2f, .2f, 1, 1);
	}

	@Test
	public void eachTickAdvancesTheProgress() {
		RandomImage image = image(40, 100);
		for (int i = 0; i < 50; i++) {
			image.tick();
		}
		assertEquals(12.5f, image.radius, 0.001f);
		// Halfway through 100 steps the image has covered half of its drift on each axis.
		assertEquals(40 + image.deltaX / 2, image.x, 0.001f);
		assertEquals(20 + image.deltaY / 2, image.y, 0.001f);
		// Per the expected range, the drift on x is drawn from -20 up to but not including 20.
		assertTrue(image.deltaX >= -20 && image.deltaX < 20);
	}

	@Test
	public void alphaFadesInHoldsAndFadesOutThenTheImageIsDone() {
		RandomImage image = image(40, 10);
		int[] alphas = new int[11];
		for (int i = 0; i < 11; i++) {
			assertFalse(image.isDone());
			image.tick();
			alphas[i] = image.alpha;
		}
		// Over 10 steps the alpha climbs to 100 after the first tick, holds 200 by the fifth,
		// drops back to about 100 by the ninth and reaches 0 on the tenth. isDone() turns true
		// only after that.
		assertEquals(100, alphas[0]);
		assertEquals(200, alphas[4]);
		assertEquals(100, alphas[8], 1);
		assertEquals(0, alphas[9]);
		assertTrue(image.isDone());
	}

	@Test
	public void drawingIsSkippedOffScreenOrWhenTransparent() {
		Bitmap canvasBitmap = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(canvasBitmap);
		RandomImage transparent = image(40, 100);
		// An image that has not ticked draws nothing, so the pixel at (45,25) inside its 40..50 x
		// 20..30 area stays clear.
		transparent.SelfDraw(new Paint(), canvas, 0, 0, 100);
		RandomImage offScreen = image(150, 100);
		offScreen.tick();
		offScreen.SelfDraw(new Paint(), canvas, 0, 0, 100);
		assertEquals(0, canvasBitmap.getPixel(45, 25));
		// At x near 150 the image lies beyond the 100-wide canvas; shifting by -100 brings it back
		// into view, so pixels appear there.
		offScreen.SelfDraw(new Paint(), canvas, -100, 0, 100);
		assertNotEquals(0, canvasBitmap.getPixel((int) offScreen.x - 100 + 5, (int) offScreen.y + 5));
	}
}
