/*
 * Checks DatabaseHelper's two tables, settings and wallpaper images, stored in the file
 * setting.db. It covers rows surviving a second helper, lookup by name and by ID, names being
 * unique, updates and deletes going by ID, and how version upgrades and dropDatabase empty a file.
 * Each test counts rows from an empty database.
 */
package com.quanotra.mrpumpkin;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void bothTablesKeepTheirRowsAcrossHelpers() {
		DatabaseHelper db = new DatabaseHelper(app);
		db.addSetting(new Setting(0, "a", "1"));
		db.addWallpaperImage(new WallpaperImage("img", "desc", new byte[] { 4, 5 }, 1, ""));
		// Closing and opening a new helper proves the rows were written to the file, not only held
		// in memory.
		db.close();
		assertTrue(app.getDatabasePath("setting.db").exists());

		DatabaseHelper again = new DatabaseHelper(app);
		Setting a = again.getSetting("a");
		assertEquals("1", a.getValue());
		// The ID read back by name finds the same row when used for lookup by ID.
		assertEquals("a", again.getSetting(a.getID()).getName());
		assertEquals(1, again.getAllSettings().size());
		WallpaperImage img = again.getWallpaperImage("img");
		assertArrayEquals(new byte[] { 4, 5 }, img.getData());
		assertEquals("desc", again.getWallpaperImage(img.getID()).getDescription());
		assertEquals(1, again.getAllWallpaperImages().size());
		// An unknown name gives null, not an empty Setting.
		assertNull(again.getSetting("missing"));
	}

	@Test
	public void namesAreUnique() {
		DatabaseHelper db = new DatabaseHelper(app);
		db.addSetting(new Setting(0, "a", "1"));
		db.addSetting(new Setting(0, "a", "2"));
		db.addWallpaperImage(new WallpaperImage("img", "one", new byte[0], 1, ""));
		db.addWallpaperImage(new WallpaperImage("img", "two", new byte[0], 1, ""));
		// A second add with a name already present leaves the first row as it was, so the count
		// stays 1 and the value stays "1".
		assertEquals(1, db.getSettingsCount());
		assertEquals("1", db.getSetting("a").getValue());
		assertEquals(1, db.getWallpaperImagesCount());
		assertEquals("one", db.getWallpaperImage("img").getDescription());
	}

	@Test
	public void updatesAndDeletesGoByID() {
		DatabaseHelper db = new DatabaseHelper(app);
		Setting a = new Setting(0, "a", "1");
		db.addSetting(a);
		db.addSetting(new Setting(0, "b", "2"));
		// addSetting writes the new row's ID back into the passed object, which the update below
		// depends on.
		assertTrue(a.getID() > 0);
		a.setValue("3");
		assertEquals(1, db.updateSetting(a));
		assertEquals("3", db.getSetting("a").getValue());
		// A Setting with ID 0 matches no row, so the update changes 0 rows even though the name
		// "b" exists.
		assertEquals(0, db.updateSetting(new Setting(0, "b", "4")));
		assertEquals("2", db.getSetting("b").getValue());

		db.addWallpaperImage(new WallpaperImage("img", "desc", new byte[0], 0, ""));
		WallpaperImage img = db.getWallpaperImage("img");
		img.setIsShow(1);
		assertEquals(1, db.updateWallpaperImage(img));
		assertEquals(1, db.getWallpaperImage("img").getIsShow());

		// Deletion uses only the ID: the name "other" is ignored and row "a" goes.
		db.deleteSetting(new Setting(a.getID(), "other", "x"));
		db.deleteWallpaperImage(img);
		assertNull(db.getSetting("a"));
		assertEquals(1, db.getSettingsCount());
		assertEquals(0, db.getWallpaperImagesCount());
	}

	@Test
	public void dropAndUpgradeStartEmpty() {
		DatabaseHelper db = new DatabaseHelper(app);
		db.addSetting(new Setting(0, "a", "1"));
		db.addWallpaperImage(new WallpaperImage("img", "desc", new byte[0], 1, ""));
		// Opening the same file at version 2 leaves both tables empty, so an upgrade discards the
		// stored rows.
		DatabaseHelper upgraded = new DatabaseHelper(app, "setting.db", null, 2);
		assertEquals(0, upgraded.getSettingsCount());
		assertEquals(0, upgraded.getWallpaperImagesCount());
		upgraded.addSetting(new Setting(0, "a", "1"));
		upgraded.close();

		// dropDatabase deletes the file, and a fresh helper afterwards starts with no rows.
		upgraded.dropDatabase();
		assertFalse(app.getDatabasePath("setting.db").exists());
		assertEquals(0, new DatabaseHelper(app).getSettingsCount());

		DatabaseHelper other = new DatabaseHelper(app, "other.db", null, 1);
		other.addSetting(new Setting(0, "b", "2"));
		// Dropping other.db removes only that file; setting.db stays. A count read through the
		// dropped helper afterwards is 0.
		other.dropDatabase();
		assertFalse(app.getDatabasePath("other.db").exists());
		assertTrue(app.getDatabasePath("setting.db").exists());
		assertEquals(0, other.getSettingsCount());
	}
}
