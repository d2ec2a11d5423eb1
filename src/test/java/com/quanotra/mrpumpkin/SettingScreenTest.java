/*
 * Drives the MrPumpkinSetting screen through Robolectric. It checks the description shown for each
 * stored "pumpkinMode" value, the turn button switching and saving that value, the select button's
 * toast and wallpaper chooser intent, and the empty options menu. The stored mode is read through
 * DatabaseHelper.
 */
package com.quanotra.mrpumpkin;

import android.app.Application;
import android.app.WallpaperManager;
import android.view.Menu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingScreenTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private MrPumpkinSetting open() {
		// setupActivity creates, starts and resumes the screen, so its layout and stored mode are
		// loaded before any check.
		return Robolectric.setupActivity(MrPumpkinSetting.class);
	}

	private String description(MrPumpkinSetting screen) {
		return ((TextView) screen.findViewById(R.id.textMrPumpkinDesc)).getText().toString();
	}

	@Test
	public void opensWithTheCartoonLookByDefaultAndRequestsAnAd() {
		assertEquals(app.getString(R.string.mrpumpkin_description), description(open()));
		// The logged line "failed to load (2)" under tag DEBUG is taken as proof that an ad was
		// requested; the load fails under the test runtime.
		assertTrue(ShadowLog.getLogsForTag("DEBUG").stream().anyMatch(l -> l.msg.equals("failed to load (2)")));
	}

	@Test
	public void opensWithTheStoredRealLook() {
		// The mode is stored before the screen opens, so the screen must read it at start.
		new DatabaseHelper(app).addSetting(new Setting(0, "pumpkinMode", "real"));
		assertEquals(app.getString(R.string.mrpumpkin_description2), description(open()));
	}

	@Test
	public void turnButtonSwitchesTheLookAndStoresIt() {
		MrPumpkinSetting screen = open();
		DatabaseHelper db = new DatabaseHelper(app);
		screen.findViewById(R.id.buttonTurn).performClick();
		Setting stored = db.getSetting("pumpkinMode");
		assertEquals("real", stored.getValue());
		assertEquals(app.getString(R.string.mrpumpkin_description2), description(screen));
		// A newly opened screen also shows the real text, so the click saved the mode rather than
		// only changing the view.
		assertEquals(app.getString(R.string.mrpumpkin_description2), description(open()));

		screen.findViewById(R.id.buttonTurn).performClick();
		assertEquals("cartoon", db.getSetting("pumpkinMode").getValue());
		// A second click rewrites the same row, with the same ID and one row in all, instead of
		// adding a new one.
		assertEquals(stored.getID(), db.getSetting("pumpkinMode").getID());
		assertEquals(1, db.getSettingsCount());
		assertEquals(app.getString(R.string.mrpumpkin_description), description(open()));
	}

	@Test
	public void selectButtonShowsTheToastAndOpensTheChooser() {
		MrPumpkinSetting screen = open();
		screen.findViewById(R.id.buttonSelectMrPumpkin).performClick();
		assertEquals("Select 'Mr Pumpkin'", ShadowToast.getTextOfLatestToast());
		// The click starts the live wallpaper chooser, read back as the next started activity.
		assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, shadowOf(screen).getNextStartedActivity().getAction());
	}

	@Test
	public void optionsMenuInflates() {
		MrPumpkinSetting screen = open();
		Menu menu = new RoboMenu(screen);
		// onCreateOptionsMenu returns true while adding no items.
		assertTrue(screen.onCreateOptionsMenu(menu));
		assertEquals(0, menu.size());
	}
}
