/*
 * Plays races on the emulated phone, driven both by keys and by writing GameLoop fields under the
 * loop's lock. race opens a race from the menu after storing the unlocked level, and most tests
 * then call go to start driving. backToMenu runs after each test and quits a race or leaves a name
 * form, so the next test starts at the menu. driveOnto sets the scroll so that the car sits over a
 * chosen map entry, which lets a test trigger an effect without steering.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Form;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The race as a player meets it: from New game on the menu to the score. */
public class RaceTest {

	/**
	 * Values of the loop's state field as the tests compare them; timeUpThenFireRetries expects -1
	 * while driving.
	 */
	static final int STATE_START = 0, STATE_TIME_UP = 1, STATE_WON = 2, STATE_OVER = 3, STATE_SAVE = 4;

	Object loop;

	@BeforeClass
	public static void startGame() throws Exception {
		Phone.start();
	}

	/** Quits a race still on, so that the next test starts at the menu. */
	@After
	public void backToMenu() throws Exception {
		// Two stars quit a race. An ended game may show a name form instead, which is skipped by
		// calling showMenu.
		if (Phone.current().getClass().getName().equals("RacerCanvas"))
			Phone.press('*', '*');
		Phone.waitUntil(() -> Phone.current() instanceof Form
				|| Phone.current().getClass().getName().equals("GameCanvas"));
		if (Phone.current() instanceof Form)
			Phone.call(Phone.midlet, "showMenu");
		Phone.waitFor("GameCanvas");
	}

	/** New game from the menu, with the unlocked level stored first. */
	void race(int unlocked) throws Exception {
		// A newly built HighScores is given the level and saved before New game is chosen.
		// unlocked 2 lets levels 0 to 3 be chosen and starts at 3, shown as Úroveň 4; race(-1)
		// starts at the first level.
		Object settings = Phone.stored();
		Phone.set(settings, "level", unlocked);
		Phone.call(settings, "save");
		MenuTest.choose(0);
		loop = Phone.get(Phone.waitFor("RacerCanvas"), "loop");
	}

	/** Fire, then the countdown. */
	void go() throws Exception {
		Phone.press('5');
		// pendingAnim is 33 just after fire and falls from there; go returns once it reaches -1.
		assertEquals(33, get("pendingAnim"));
		Phone.waitUntil(() -> get("pendingAnim") == -1);
	}

	int get(String name) throws Exception {
		return (Integer) Phone.get(loop, name);
	}

	void waitForState(final int state) throws Exception {
		Phone.waitUntil(() -> get("state") == state);
	}

	/** The level map's first entry of the layer drawn with the image. */
	Object sprite(int layer, int imageId) throws Exception {
		Object map = Phone.get(Phone.type("MIDlet"), "map");
		Object all = Phone.create("Rect");
		Phone.set(all, "width", 1000);
		Phone.set(all, "height", 1000);
		for (Object entry : (Vector<?>) Phone.call(map, "spritesAt", layer, all))
			if ((Integer) Phone.get(entry, "imageId") == imageId)
				return entry;
		throw new AssertionError("no image " + imageId + " on layer " + layer);
	}

	/** Scrolls the map so that the car stands centred on the entry, driving at the speed. */
	void driveOnto(Object entry, int speed) throws Exception {
		// Written under the loop's lock so that a frame never sees the scroll half set.
		synchronized (loop) {
			Object cursor = Phone.get(loop, "cursor");
			// Puts the entry's centre under the point 4+7 and 12 pixels into the cursor. For
			// example, cursor left 80 and an entry at left 200, width 20 give 80+11-200-10 = -119.
			Phone.set(loop, "scrollX", (Integer) Phone.get(cursor, "left") + 4 + 7
					- (Integer) Phone.get(entry, "left") - (Integer) Phone.get(entry, "width") / 2);
			Phone.set(loop, "scrollY", (Integer) Phone.get(cursor, "top") + 12
					- (Integer) Phone.get(entry, "top") - (Integer) Phone.get(entry, "height") / 2);
			Phone.set(loop, "speed", speed);
		}
	}

	@Test
	public void upAndDownChooseAmongUnlockedLevels() throws Exception {
		race(2);
		assertTrue(Phone.screen().startsWith("Úroveň 4\n"));
		// Starting at 3, up wraps to 0 and then climbs to 3 and wraps again; down from 0 wraps to
		// 3, then goes to 2.
		int[] up = {0, 1, 2, 3, 0};
		for (int level : up) {
			Phone.press('2');
			assertEquals(level, get("level"));
		}
		Phone.press('8');
		assertEquals(3, get("level"));
		Phone.press('8');
		assertEquals(2, get("level"));
		assertTrue(Phone.screen().startsWith("Úroveň 3\n"));
	}

	@Test
	public void fireCountsDownThenKeysDrive() throws Exception {
		race(-1);
		Phone.press('5');
		// Keys pressed while the countdown runs must leave speed at 0.
		Phone.waitUntil(() -> get("pendingAnim") == 32);
		Phone.press('2');
		assertEquals("keys wait for the countdown", 0, get("speed"));
		Phone.waitUntil(() -> get("pendingAnim") == -1);
		Phone.press('2', '2', '2', '2');
		assertTrue(get("speed") >= 4);
		int speed = get("speed");
		Phone.press('8');
		assertTrue(get("speed") < speed);
		Object cursor = Phone.get(loop, "cursor");
		int left = (Integer) Phone.get(cursor, "left");
		// Steering needs the key held down; 300 ms moves the cursor far enough to measure.
		Phone.hold('6', 300);
		int right = (Integer) Phone.get(cursor, "left");
		assertTrue(right > left);
		Phone.hold('4', 300);
		assertTrue((Integer) Phone.get(cursor, "left") < right);
		Phone.press('0');
		assertEquals(true, Phone.get(loop, "lightsOn"));
	}

	@Test
	public void powerUpsApplyOnce() throws Exception {
		race(-1);
		go();
		// Each call sets the field to before, drives onto the first layer-5 entry with that image
		// and expects after: image 4 takes energy from 50 to 70.
		takes(2, "lives", 1, 2);
		takes(4, "energy", 50, 70);
		takes(3, "speed", 8, 11);
		takes(5, "speed", 0, -2);
	}

	private void takes(int imageId, String field, int before, int after) throws Exception {
		Object entry = sprite(5, imageId);
		synchronized (loop) {
			driveOnto(entry, 0);
			Phone.set(loop, field, before);
		}
		// The entry hides once it is taken, which marks the moment its effect has applied.
		Phone.waitUntil(() -> !(Boolean) Phone.get(entry, "visible"));
		assertEquals(after, get(field));
		// Driving back onto the hidden entry with the field reset must leave the field unchanged
		// after 300 ms.
		synchronized (loop) {
			driveOnto(entry, 0);
			Phone.set(loop, field, before);
		}
		Thread.sleep(300);
		assertEquals("taken once", before, get(field));
	}

	@Test
	public void offRoadRampsObstaclesAndWalls() throws Exception {
		race(-1);
		go();
		synchronized (loop) { // beside the road, at the map's left edge
			// A scroll of the cursor's left plus 4 puts the car at the map's left edge, off the
			// road, where speed must fall to 3 or less.
			Phone.set(loop, "scrollX", (Integer) Phone.get(Phone.get(loop, "cursor"), "left") + 4);
			Phone.set(loop, "speed", 6);
		}
		Phone.waitUntil(() -> get("speed") <= 3);

		// Image 8 on layer 3 costs energy and sets hit; image 7 on layer 2 gives invincibility and
		// a speed of at least 8; image 9 on layer 4 takes exactly 10 energy and stops the car.
		driveOnto(sprite(3, 8), 6);
		Phone.waitUntil(() -> get("energy") < 100);
		assertEquals(true, Phone.get(loop, "hit"));

		driveOnto(sprite(2, 7), 5);
		Phone.waitUntil(() -> (Boolean) Phone.get(loop, "invincible"));
		assertTrue(get("speed") >= 8);
		Phone.waitUntil(() -> !(Boolean) Phone.get(loop, "invincible"));

		synchronized (loop) {
			driveOnto(sprite(4, 9), 5);
			Phone.set(loop, "energy", 100);
		}
		Phone.waitUntil(() -> get("energy") < 100);
		assertEquals(90, get("energy"));
		assertEquals(0, get("speed"));
	}

	@Test
	public void finishShowsSummaryAndFireStartsNextLevel() throws Exception {
		race(-1);
		go();
		// The test relies on 400 ms of up reaching the first level's finish. The summary shows the
		// round's points and a total equal to them.
		Phone.hold('2', 400);
		waitForState(STATE_SAVE);
		int points = get("roundScore");
		assertTrue(points >= 100);
		assertEquals("Súhrn\nbodov: " + points + "\nspolu: " + points + "\n", Phone.screen());
		Phone.press('5');
		// Fire on the summary stores level 0 for the first level, and the loop moves on to level
		// 1.
		assertEquals(0, Phone.get(Phone.stored(), "level"));
		assertEquals(1, get("level"));
		assertTrue(Phone.screen().startsWith("Úroveň 2\n"));
	}

	@Test
	public void timeUpThenFireRetries() throws Exception {
		race(-1);
		go();
		// A timeLeft of 3 lets the clock run out quickly.
		Phone.set(loop, "timeLeft", 3);
		waitForState(STATE_TIME_UP);
		assertTrue(Phone.screen().startsWith("Skús znovu\n"));
		Phone.press('5');
		assertEquals("driving again", -1, get("state"));
		assertEquals(0, get("level"));
		// A retry stays on the same level and refills the clock to more than 170.
		assertTrue(get("timeLeft") > 170);
	}

	@Test
	public void energyAtZeroCostsALifeThenTheGame() throws Exception {
		race(-1);
		go();
		driveOnto(sprite(4, 9), 10);
		// A death is under way once deathStep leaves -1; lives then read 1 and energy is back at
		// 100.
		Phone.waitUntil(() -> get("deathStep") != -1);
		assertEquals(1, get("lives"));
		waitForState(STATE_START);
		assertEquals(100, get("energy"));
		assertTrue(Phone.screen().startsWith("Úroveň 1\n"));

		// With no lives left the next death ends the game; a score of 0 then goes to the menu
		// without a name form.
		Phone.set(loop, "lives", 0);
		go();
		driveOnto(sprite(4, 9), 10);
		waitForState(STATE_OVER);
		assertEquals("Koniec hry!\nbodov: 0\n", Phone.screen());
		Phone.press('5');
		Phone.waitFor("GameCanvas");
		assertFalse("a score of 0 asks for no name", Phone.current() instanceof Form);
	}

	@Test
	public void pastTheLastLevelYouWin() throws Exception {
		// unlocked 16 starts at level 17. Reaching the finish entry there leads to STATE_WON, and
		// fire on that then brings the name form.
		race(16);
		assertEquals(17, get("level"));
		go();
		driveOnto(sprite(1, 6), 0);
		waitForState(STATE_SAVE);
		Phone.press('5');
		assertEquals(17, Phone.get(Phone.stored(), "level"));
		assertEquals(STATE_WON, get("state"));
		assertTrue(Phone.screen().startsWith("Vyhral si!\nbodov: "));
		Phone.press('5');
		Phone.waitFor("NameEntryForm");
	}

	@Test
	public void pauseAndTheQuitQuestion() throws Exception {
		race(-1);
		go();
		Object racer = Phone.current();
		// Hiding the canvas behind another screen and showing it again pauses the race; the key 1
		// then resumes it.
		Phone.display.setCurrent(new Form("other"));
		Phone.waitFor("javax.microedition.lcdui.Form");
		Phone.display.setCurrent((javax.microedition.lcdui.Displayable) racer);
		Phone.waitFor("RacerCanvas");
		assertEquals("Pauza\nÚroveň: 1\nbodov: 0\n", Phone.screen());
		Phone.press('1');
		assertFalse(Phone.screen().contains("Pauza"));

		Phone.press('*');
		assertEquals("Koniec hry?\nÁno\nNie\n", Phone.screen());
		// Answering with 1 clears quitAsked, so the race goes on.
		Phone.press('1');
		assertEquals(false, Phone.get(loop, "quitAsked"));
		Phone.press('*', '*');
		Phone.waitFor("GameCanvas");
	}
}
