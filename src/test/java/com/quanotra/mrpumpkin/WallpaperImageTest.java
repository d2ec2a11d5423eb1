/*
 * Checks how WallpaperImage reads its ShowCriteria XML. Empty criteria make a free image. Unlock 0
 * locks it without expiring it. An Unlock count of days with an Until date opens a window ending
 * on that date: inside it the image is unlocked and shows its Until date as status, and outside it
 * the image is locked and expired. Dates are built from the local calendar as yyyy-MM-dd.
 */
package com.quanotra.mrpumpkin;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class WallpaperImageTest {

	private static WallpaperImage withCriteria(String criteria) {
		return new WallpaperImage("name", "description", new byte[0], 1, criteria);
	}

	private static String untilInDays(int days) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, days);
		return new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
	}

	private static String window(int unlock, String until) {
		return "<ShowCriteria><Unlock>" + unlock + "</Unlock><Until>" + until + "</Until></ShowCriteria>";
	}

	@Test
	public void emptyCriteriaMakeAFreeShownImage() {
		WallpaperImage image = withCriteria("");
		assertTrue(image.getIsFree());
		assertFalse(image.getLocked());
		assertFalse(image.getExpired());
	}

	@Test
	public void unlockZeroLocksWithoutExpiring() {
		WallpaperImage image = withCriteria("<ShowCriteria><Unlock>0</Unlock></ShowCriteria>");
		assertFalse(image.getIsFree());
		assertTrue(image.getLocked());
		assertFalse(image.getExpired());
	}

	@Test
	public void insideTheUntilWindowTheImageShowsWithItsStatus() {
		String until = untilInDays(3);
		WallpaperImage image = withCriteria(window(7, until));
		assertFalse(image.getLocked());
		assertFalse(image.getExpired());
		assertEquals("Until: " + until, image.getStatus());
		// A window ending today still counts as open.
		assertFalse(withCriteria(window(7, untilInDays(0))).getLocked());
	}

	@Test
	public void pastUntilOrBeforeTheWindowTheImageIsLockedAndExpired() {
		WallpaperImage past = withCriteria(window(7, untilInDays(-1)));
		assertTrue(past.getLocked());
		assertTrue(past.getExpired());
		// With Until ten days away and Unlock 2, the window opens eight days from now, so today
		// falls before it.
		WallpaperImage early = withCriteria(window(2, untilInDays(10)));
		assertTrue(early.getLocked());
		assertTrue(early.getExpired());
		assertEquals("", early.getStatus());
	}

	@Test
	public void malformedCriteriaAreOnlyLogged() {
		WallpaperImage image = withCriteria("<ShowCriteria><Unlock>0</Unlock></ShowCriteria>");
		// Truncated XML set after construction is not thrown; a log entry under tag "WOW" appears,
		// and the image then reads neither locked nor free.
		image.setShowCriteria("<ShowCriteria><Unlock>");
		assertFalse(image.getLocked());
		assertFalse(image.getIsFree());
		assertFalse(ShadowLog.getLogsForTag("WOW").isEmpty());
	}
}
