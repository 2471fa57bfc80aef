/*
 * Checks the high-score table through the MIDlet's showScore and through a HighScores built
 * directly. The first test fills in the name form and fires its Next command through the phone's
 * DisplayAccess, the way a key press would arrive, then reads the table from the menu's page. A
 * score of 0 must go straight to the menu. The second test writes the scores array in place,
 * relying on addScore shifting that same array.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

/** The score at the end of a game, as GameLoop hands it to the MIDlet. */
public class ScoreTest {

	@BeforeClass
	public static void startGame() throws Exception {
		Phone.start();
	}

	@Test
	public void qualifyingScoreAsksForNameShownInHighScores() throws Exception {
		Phone.call(Phone.midlet, "showScore", 150);
		Form form = (Form) Phone.waitFor("NameEntryForm");
		TextField name = (TextField) form.get(0);
		assertEquals("Zadaj meno:", name.getLabel());
		name.setString("Ana");
		// Displayable keeps its commands private, so reflection reads them to get the form's only
		// command.
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		Command next = (Command) ((Vector<?>) commands.invoke(form)).elementAt(0);
		assertEquals("Ďalej", next.getLabel());
		Phone.access().commandAction(next, form);
		Phone.waitFor("GameCanvas");
		MenuTest.choose(1);
		assertTrue(Phone.screen().contains("1. Ana  150\n2. ???  0\n"));
		Phone.press('5');

		final Object menu = Phone.current();
		Phone.call(Phone.midlet, "showScore", 0);
		// Waits for a new menu screen, not the one left, so a display that never changed does not
		// pass.
		Phone.waitUntil(() -> Phone.current() != menu && !(Phone.current() instanceof Form)
				&& Phone.current().getClass().getName().equals("GameCanvas"));
	}

	@Test
	public void scoresStayInOrderAndATieWithTheLowestDoesNotQualify() throws Exception {
		Object highScores = Phone.stored();
		int[] scores = (int[]) Phone.get(highScores, "scores");
		// Scores run from 90 down to 10. Adding 50 puts Eva at index 4, ahead of the 50 already
		// there, and drops the 10.
		for (int i = 0; i < scores.length; i++)
			scores[i] = 90 - 10 * i;
		Phone.call(highScores, "addScore", "Eva", 50);
		assertArrayEquals(new int[] {90, 80, 70, 60, 50, 50, 40, 30, 20}, scores);
		assertEquals("Eva", ((String[]) Phone.get(highScores, "names"))[4]);
		Phone.call(highScores, "addScore", "Ivo", 100);
		assertEquals("Ivo", ((String[]) Phone.get(highScores, "names"))[0]);
		// After Ivo's 100 the lowest score is 30, so 30 does not qualify and 31 does: a tie with
		// the lowest is not enough.
		assertFalse((Boolean) Phone.call(highScores, "qualifies", 30));
		assertTrue((Boolean) Phone.call(highScores, "qualifies", 31));
	}
}
