/*
 * Checks BitmapManager's static helpers against real bitmaps under Robolectric. These are the
 * sample-size choice, fitting a drawable into a box with a border and watermark, rotation,
 * per-channel brightness, resizing with a byte round trip, and decoding a file to a fitted size.
 * Colours are compared loosely because scaling and decoding move channels slightly.
 */
package com.quanotra.mrpumpkin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class BitmapManagerTest {

	private static Bitmap filled(int width, int height, int color) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	/**
	 * Compares red, green and blue within 8 and ignores alpha, so small resampling shifts still
	 * pass.
	 */
	private static void assertColor(int expected, int actual) {
		assertEquals(Color.red(expected), Color.red(actual), 8);
		assertEquals(Color.green(expected), Color.green(actual), 8);
		assertEquals(Color.blue(expected), Color.blue(actual), 8);
	}

	@Test
	public void sampleSizeFollowsTheShorterSide() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.outWidth = 4000;
		options.outHeight = 3000;
		// 4000x3000 into 800x600 divides evenly by 5; a box the size of the source needs no
		// sampling and gives 1.
		assertEquals(5, BitmapManager.calculateInSampleSize(options, 800, 600));
		assertEquals(1, BitmapManager.calculateInSampleSize(options, 4000, 3000));
		options.outWidth = 1000;
		// With a 1000x3000 source the width ratio 1000/300 ≈ 3.3 governs, and the expected 4 is
		// that ratio rounded up; the height ratio of 10 would give a far smaller image.
		assertEquals(4, BitmapManager.calculateInSampleSize(options, 300, 300));
	}

	@Test
	public void resourceIsFittedToTheBoxWithAWhiteBorderAndAWatermark() {
		Bitmap framed = BitmapManager.decodeSampledBitmapFromResource(RuntimeEnvironment.getApplication().getResources(),
				R.drawable.pumpkin_logo_512, 10, 400, 200, 0, false, true, false);
		// The square 512 logo in a 400x200 box is limited by the shorter side and comes out
		// 200x200.
		assertEquals(200, framed.getWidth());
		assertEquals(200, framed.getHeight());
		// Pixel 3 from the left lies inside the white border; the centre and the lower-right point
		// are expected to show the logo's colours.
		assertColor(Color.WHITE, framed.getPixel(3, 100));
		assertColor(0xFFBF360C, framed.getPixel(100, 100));
		assertColor(0xFFFB8C00, framed.getPixel(172, 172));
		assertColor(Color.WHITE, framed.getPixel(28, 28));

		Bitmap sampled = BitmapManager.decodeSampledBitmapFromResource(RuntimeEnvironment.getApplication().getResources(),
				R.drawable.pumpkin_logo_512, 10, 520, 520, 0, true, true, false);
		// The second call changes only two flags and a 520x520 box, and the watermark colour is
		// expected near its lower-right corner.
		assertColor(0xFFFB8C00, sampled.getPixel(420, 460));
	}

	@Test
	public void rotateTurnsTheBitmap() {
		Bitmap source = filled(20, 10, Color.RED);
		source.setPixel(0, 0, Color.BLUE);
		Bitmap turned = BitmapManager.rotate(source, 90);
		assertEquals(10, turned.getWidth());
		assertEquals(20, turned.getHeight());
		// Turning 90° moves the top-left pixel to the top-right, so the rotation is clockwise and
		// the width and height swap.
		assertColor(Color.BLUE, turned.getPixel(9, 0));
	}

	@Test
	public void brightnessIsClampedPerChannel() {
		Bitmap source = filled(2, 2, Color.rgb(250, 10, 100));
		int brighter = BitmapManager.doBrightnessLoop(source, 20, 1).getPixel(0, 0);
		// Each channel gets +20 and is clamped at 255: 250 becomes 255, 10 becomes 30 and 100
		// becomes 120.
		assertEquals(Color.rgb(255, 30, 120), brighter);
		Bitmap darker = BitmapManager.doBrightnessLoop(source, -20, 2);
		// The last argument scales the size: 2 doubles the 2-pixel width to 4. With -20, a channel
		// of 10 clamps to 0.
		assertEquals(4, darker.getWidth());
		assertEquals(Color.rgb(230, 0, 80), darker.getPixel(0, 0));
	}

	@Test
	public void resizeAndBytesRoundTrip() {
		Bitmap resized = BitmapManager.resize(filled(100, 50, Color.GREEN), 30, 20);
		assertEquals(30, resized.getWidth());
		assertEquals(20, resized.getHeight());
		// Compressing to bytes and decoding back keeps the 30x20 size and the flat colour.
		Bitmap back = BitmapManager.BytesToBitmap(BitmapManager.BitmapToBytes(resized));
		assertEquals(30, back.getWidth());
		assertEquals(Color.GREEN, back.getPixel(15, 10));
	}

	@Test
	public void fileIsDecodedToTheFittedSize() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "wide.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			filled(400, 200, Color.BLUE).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The 400x200 file keeps its 2:1 shape inside a 100x100 box, giving 100x50; with the
		// fourth argument true the height comes out 100 instead.
		Bitmap fitted = BitmapManager.decodeSampledBitmapFromPath(file.getPath(), 100, 100, false, true);
		assertEquals(100, fitted.getWidth());
		assertEquals(50, fitted.getHeight());
		Bitmap fixed = BitmapManager.decodeSampledBitmapFromPath(file.getPath(), 100, 100, true, true);
		assertEquals(100, fixed.getHeight());
	}
}
