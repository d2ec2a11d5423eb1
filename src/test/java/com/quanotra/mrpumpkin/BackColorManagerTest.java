/*
 * Checks BackColorManager with two colour pairs over a 0–1440 minute day: one pair at 360 and one
 * at 1080. It covers picking the nearest pair, picking the pairs below and above a time across
 * midnight, and caching the drawn gradient.
 */
package com.quanotra.mrpumpkin;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class BackColorManagerTest {
	private final int[] morning = { Color.RED, Color.BLUE };
	private final int[] evening = { Color.GREEN, Color.WHITE };

	private BackColorManager manager() {
		BackColorManager manager = new BackColorManager(0, 1440);
		manager.AddTimeColor(360, morning);
		manager.AddTimeColor(1080, evening);
		return manager;
	}

	@Test
	public void nearestColourPrefersTheEarlierOnATie() {
		BackColorManager manager = manager();
		// 720 is 360 minutes from each entry, so the tie goes to the earlier one; one minute later
		// the evening entry is nearer.
		assertSame(morning, manager.GetTimeColor(720));
		assertSame(evening, manager.GetTimeColor(721));
		assertSame(morning, manager.GetTimeColor(0));
		// A manager with no entries has nothing to return and yields null.
		assertNull(new BackColorManager(0, 1440).GetTimeColor(5));
	}

	@Test
	public void lowerAndUpperColoursWrapPastMidnightWithTheUpperFaded() {
		BackColorManager manager = manager();
		ArrayList<int[]> night = manager.GetTimeUpperLowerColors(60);
		assertSame(evening, night.get(0));
		// The expected alphas fit 255 times the share of the 720-minute gap from 1080 to 360
		// already passed: at 60 that is 420/720, giving 149; at 1200 it is 120/720, giving 43.
		assertEquals(Color.argb(149, 255, 0, 0), night.get(1)[0]);
		assertEquals(Color.argb(149, 0, 0, 255), night.get(1)[1]);

		ArrayList<int[]> late = manager.GetTimeUpperLowerColors(1200);
		assertSame(evening, late.get(0));
		assertEquals(Color.argb(43, 255, 0, 0), late.get(1)[0]);

		ArrayList<int[]> exact = manager.GetTimeUpperLowerColors(360);
		assertSame(morning, exact.get(0));
		assertSame(morning, exact.get(1));
		// An exact match returns the same pair as both bounds, and a repeat call returns the same
		// list object, so results are cached per time.
		assertSame(exact, manager.GetTimeUpperLowerColors(360));
	}

	@Test
	public void gradientBitmapIsDrawnOnceAndCachedUntilCleared() {
		BackColorManager manager = manager();
		Bitmap bitmap = manager.GetTimeUpperLowerBitmap(360, 10, 100);
		// The first colour of the pair is at the top row and the second at the bottom row.
		assertTrue(Color.red(bitmap.getPixel(5, 0)) > 240 && Color.blue(bitmap.getPixel(5, 0)) < 16);
		assertTrue(Color.blue(bitmap.getPixel(5, 99)) > 240 && Color.red(bitmap.getPixel(5, 99)) < 16);
		assertSame(bitmap, manager.GetTimeUpperLowerBitmap(360, 10, 100));
		manager.Clear();
		assertNotSame(bitmap, manager.GetTimeUpperLowerBitmap(360, 10, 100));
	}
}
