/*
 * Checks WallpaperImageManager over a real DatabaseHelper. getImageRecordList turns each stored
 * image into an ImageRecord and relocks images whose window has passed. getDebugImageRecordList
 * points at bundled drawables. saveWallpaperImage stores an image and stamps "LastUpdateTime".
 * PrepareImages adds the built-in images without touching one already stored under the same name.
 * A fresh JUnit instance per test gives each test its own helper.
 */
package com.quanotra.mrpumpkin;

import android.app.Application;
import android.net.Uri;

import com.quanotra.mrpumpkin.model.ImageRecord;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class WallpaperImageManagerTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final DatabaseHelper db = new DatabaseHelper(app);

	@Test
	public void imageRecordListReflectsEachRowAndRelocksExpiredOnes() {
		byte[] bytes = { 1, 2, 3 };
		db.addWallpaperImage(new WallpaperImage("Free", "free one", bytes, 1, ""));
		db.addWallpaperImage(new WallpaperImage("Locked", "locked one", bytes, 0, "<ShowCriteria><Unlock>0</Unlock></ShowCriteria>"));
		// This image is marked shown, but its Until date has long passed, so listing it must
		// relock it.
		db.addWallpaperImage(new WallpaperImage("Expired", "expired one", bytes, 1, "<ShowCriteria><Unlock>3</Unlock><Until>2020-01-01</Until></ShowCriteria>"));

		List<ImageRecord> records = new WallpaperImageManager(app).getImageRecordList(db);
		// Records come back in insertion order, which the three indexes below rely on.
		assertEquals(3, records.size());
		ImageRecord free = records.get(0), locked = records.get(1), expired = records.get(2);
		assertTrue(free.getShow());
		assertTrue(free.getFree());
		assertFalse(free.getLocked());
		assertEquals("Free", free.getSubject());
		assertEquals("free one", free.getMessage());
		assertArrayEquals(bytes, free.getBytes());
		assertEquals(db.getWallpaperImage("Free").getID(), free.getId());
		assertTrue(free.getRead());
		assertFalse(locked.getShow());
		assertTrue(locked.getLocked());
		assertFalse(locked.getFree());
		assertFalse(expired.getShow());
		assertTrue(expired.getLocked());
		// The expired record carries an empty status rather than an Until text.
		assertEquals("", expired.getStatus());

		WallpaperImage saved = db.getWallpaperImage("Expired");
		assertEquals(0, saved.getIsShow());
		// Relocking is written back: the stored row is hidden, its criteria become
		// "<Unlock>0</Unlock>", and it reads locked but no longer expired.
		assertEquals("<Unlock>0</Unlock>", saved.getShowCriteria());
		assertTrue(saved.getLocked());
		assertFalse(saved.getExpired());
	}

	@Test
	public void debugImageRecordsPointAtExistingDrawables() {
		List<ImageRecord> records = new WallpaperImageManager(app).getDebugImageRecordList();
		assertEquals(9, records.size());
		for (int i = 0; i < records.size(); i++) {
			// Debug records are numbered 1 to 9, and each picture is an android.resource URI whose
			// last segment names a real drawable in this package.
			assertEquals(i + 1, records.get(i).getId());
			Uri picture = Uri.parse(records.get(i).getPicture());
			assertEquals("android.resource", picture.getScheme());
			assertEquals(app.getPackageName(), picture.getAuthority());
			assertEquals("drawable", picture.getPathSegments().get(0));
			assertNotEquals(0, app.getResources().getIdentifier(picture.getLastPathSegment(), "drawable", app.getPackageName()));
		}
		assertTrue(records.get(0).getPicture().endsWith("/drawable/mrpumpkin_200_001"));
	}

	@Test
	public void savingAnImageStoresItAndMarksTheUpdateTime() {
		WallpaperImageManager.PrepareImages(db, app.getResources());
		// PrepareImages alone does not stamp the update time; only a save does.
		assertNull(db.getSetting("LastUpdateTime"));
		WallpaperImage dark = db.getWallpaperImage("Dark Pumpkin");
		dark.setIsShow(1);
		assertTrue(WallpaperImageManager.saveWallpaperImage(db, dark));
		assertEquals(1, WallpaperImageManager.getWallpaperImage(db, dark.getID()).getIsShow());
		// The stamp is 14 digits.
		assertTrue(db.getSetting("LastUpdateTime").getValue().matches("\\d{14}"));

		TimeZone zone = TimeZone.getDefault();
		try {
			int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
			// The default zone is offset by 15 minus the UTC hour, so local time reads hour 15.
			// For example, at 09 UTC the zone is GMT+6. Characters 8–9 of the stamp must then read
			// at least 15, which a 12-hour clock would show as 03; "at least" allows for the hour
			// rolling over between the two reads.
			TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 15 - utcHour)));
			WallpaperImageManager.SetLastUpdateTime(db);
			assertTrue(Integer.parseInt(db.getSetting("LastUpdateTime").getValue().substring(8, 10)) >= 15);
		} finally {
			// Restoring the zone keeps later tests in this JVM on the original time.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void prepareImagesLeavesAStoredImageAlone() {
		db.addWallpaperImage(new WallpaperImage("Angry Pumpkin", "mine", new byte[] { 7 }, 1, ""));
		WallpaperImageManager.PrepareImages(db, app.getResources());
		// Ten rows in all means PrepareImages added only the nine built-ins whose names were
		// missing.
		assertEquals(10, db.getWallpaperImagesCount());
		WallpaperImage angry = db.getWallpaperImage("Angry Pumpkin");
		assertEquals("mine", angry.getDescription());
		assertEquals(1, angry.getIsShow());
		assertFalse(angry.getLocked());
		assertTrue(db.getWallpaperImage("Dark Pumpkin").getLocked());
	}
}
