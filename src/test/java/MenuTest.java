/*
 * Drives the menu on the emulated phone with real key presses, then checks what the screen draws
 * and the game's fields as read through Phone. All tests share one game started once, and
 * NAME_ASCENDING runs job1 to job7 in turn. Each test relies on the one before it leaving the menu
 * showing, and job7 quits the game, so it must stay last. choose walks the selection down with the
 * 8 key and counts on the menu wrapping around.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Displayable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** The menu and its items, in the order a player meets them; exit comes last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

	@BeforeClass
	public static void startGame() throws Exception {
		Phone.start();
	}

	@Before
	public void atMenu() throws Exception {
		Phone.waitFor("GameCanvas");
	}

	/** Moves the menu's selection down to the item and takes it. */
	static void choose(int item) throws Exception {
		// The menu's private selection is read by reflection. Seven presses of 8 reach any item,
		// so needing more means the menu is not showing.
		Object screen = Phone.get(Phone.current(), "screen");
		for (int i = 0; (Integer) Phone.get(screen, "selected") != item; i++) {
			assertTrue("not at the menu", i < 7);
			Phone.press('8');
		}
		Phone.press('5');
	}

	static Object images() throws Exception {
		return Phone.get(Phone.get(Phone.type("MIDlet"), "imageBank"), "images");
	}

	@Test
	public void job1StartShowsLoadingScreenThenMenu() throws Exception {
		// A second LoadingCanvas is built directly so that its first frame can be painted and its
		// bar checked while still empty.
		Object loader = Phone.create("LoadingCanvas", "m.sg");
		assertTrue(Phone.screen(loader).contains("nahrávam..."));
		assertFalse("bar empty", Phone.picture.getRGB(88, 115) == 0xFFFFFFFF);
		Object menu = Phone.current();
		Phone.display.setCurrent((Displayable) loader);
		// Waits for the display to leave both the loader and the old menu, then repaints the
		// loader to see its bar full.
		Phone.waitUntil(() -> Phone.current() != menu && Phone.current() != loader);
		Phone.screen(loader);
		assertEquals("bar full", 0xFFFFFFFF, Phone.picture.getRGB(88, 115));
		assertEquals("GameCanvas", Phone.current().getClass().getName());
		// The menu needs two images; job2 expects 60 once a race opens.
		assertEquals(2, ((Object[]) images()).length);
		assertEquals("Infinity Racer\nNová hra\nNajlepšie skóre\nPokyny\nO hre\nVibrácie Zap\nZvuky Zap\nKoniec\n",
				Phone.screen());
	}

	@Test
	public void job2NewGameOpensRaceWithItsImages() throws Exception {
		choose(0);
		Phone.waitFor("RacerCanvas");
		assertEquals(60, ((Object[]) images()).length);
		assertTrue(Phone.screen().startsWith("Úroveň 1\n"));
		// The first star sets quitAsked; the second goes to the loop with it set, and the tests
		// rely on that returning to the menu.
		Phone.press('*', '*');
	}

	@Test
	public void job3HighScoresListsNineNamesAndScores() throws Exception {
		choose(1);
		String scores = Phone.screen();
		for (int i = 1; i <= 9; i++)
			assertTrue(scores, scores.contains(i + ". ???  0\n"));
		Phone.press('5');
		assertTrue(Phone.screen().contains("Nová hra"));
	}

	@Test
	public void job4InstructionsScrollThroughAllTheText() throws Exception {
		choose(2);
		String[] lines = Phone.screen().split("\n");
		assertEquals("Pokyny", lines[0]);
		StringBuilder text = new StringBuilder();
		for (int i = 1; i < lines.length - 1; i++)
			text.append(' ').append(lines[i]);
		// Presses 8 until the screen stops changing. Each press that scrolls adds the new bottom
		// text line, which sits just above the back label.
		for (String before = null; !Phone.screen().equals(before); ) {
			before = Phone.screen();
			Phone.press('8');
			lines = Phone.screen().split("\n");
			if (!Phone.screen().equals(before))
				text.append(' ').append(lines[lines.length - 2]);
		}
		Object resources = Phone.get(Phone.midlet, "resources");
		// The wrapped lines, joined again with single spaces, must give back the whole string 12.
		assertEquals(Phone.call(resources, "getString", 12), text.substring(1));
		// Any key other than up or down leaves a page.
		Phone.press('#');
	}

	@Test
	public void job5AboutShowsTitleCopyrightAndCredits() throws Exception {
		choose(3);
		assertEquals("O hre\nInfinity Racer\n(C) 2003-2004\n\nNaprogramoval:\nPeter Novak\nGrafika:\nMartin Kovac\n"
				+ "Tomas Horak\nSpäť\n", Phone.screen());
		Phone.press('5');
	}

	@Test
	public void job6TogglesAreSavedAndObeyedInTheRace() throws Exception {
		// Both settings are toggled off, yet the stored sound is still on: toggling alone does not
		// save. After one race the stored values follow.
		choose(4);
		choose(5);
		assertTrue(Phone.screen().contains("Vibrácie Vyp\nZvuky Vyp\n"));
		assertEquals(true, Phone.get(Phone.stored(), "soundOn"));
		race(0, 0);
		assertEquals(false, Phone.get(Phone.stored(), "vibrateOn"));
		assertEquals(false, Phone.get(Phone.stored(), "soundOn"));
		choose(4);
		choose(5);
		// With both settings back on, the same race must give one vibration and four tones.
		race(1, 4);
	}

	/** Starts a race, lets the countdown beep and takes a hit, then quits it. */
	private void race(int vibrations, int tones) throws Exception {
		int vibrationsBefore = Phone.vibrations;
		int tonesBefore = ToneCounter.tones;
		choose(0);
		Object loop = Phone.get(Phone.waitFor("RacerCanvas"), "loop");
		Phone.press('5');
		// A pendingAnim of -1 marks the end of the countdown, as go in RaceTest also waits for.
		Phone.waitUntil(() -> (Integer) Phone.get(loop, "pendingAnim") == -1);
		// Calls damage directly to cause a hit without driving into anything.
		Phone.call(loop, "damage", 10);
		assertEquals(vibrations, Phone.vibrations - vibrationsBefore);
		assertEquals(tones, ToneCounter.tones - tonesBefore);
		Phone.press('*', '*');
		Phone.waitFor("GameCanvas");
	}

	@Test
	public void job7ExitSavesChangedSettingsAndQuits() throws Exception {
		choose(4);
		choose(6);
		// Exit ends the MIDlet, seen when the bridge's current MIDlet changes; the vibration
		// setting toggled just before is found stored.
		Phone.waitUntil(() -> MIDletBridge.getCurrentMIDlet() != Phone.midlet);
		assertEquals(false, Phone.get(Phone.stored(), "vibrateOn"));
	}
}
