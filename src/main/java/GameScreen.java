/*
 * Drives the menu and its text pages for a canvas, which hands every key to onKey and every paint
 * to paint, so the state kept here decides both what a key does and what gets drawn. That state is
 * the selected item, the shown page, its wrapped lines and the first line on screen. onKey moves
 * the selection around the items or scrolls a page, and select runs an item: it starts the game,
 * toggles a setting, exits, or opens a page whose lines are built once by pageLines and wrap.
 * Strings come from the MIDlet's resources, and a page's title reuses its item's label.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The menu and its pages: high scores, instructions and about. Up and down choose an item or
 * scroll a page; fire takes the item, and any other key leaves a page.
 */
class GameScreen {

	/**
	 * Item indices double as page ids. ITEM_COUNT is the modulus the selection wraps by, so every
	 * item needs a value below it.
	 */
	static final int
		ITEM_NEW_GAME = 0,
		ITEM_HIGH_SCORES = 1,
		ITEM_INSTRUCTIONS = 2,
		ITEM_ABOUT = 3,
		ITEM_VIBRATION = 4,
		ITEM_SOUND = 5,
		ITEM_EXIT = 6,
		ITEM_COUNT = 7,
		NO_PAGE = -1;

	/**
	 * Only select changes these here; settingsChanged is set on each toggle and is never cleared
	 * in this class.
	 */
	HighScores settings = new HighScores();
	boolean settingsChanged;

	private Canvas canvas;
	private int selected = ITEM_NEW_GAME;
	/**
	 * The item whose page is shown, or NO_PAGE for the menu itself.
	 */
	private int page = NO_PAGE;
	/**
	 * Built when a page opens and kept until another opens. firstLine ranges from 0 up to
	 * lines.size() minus linesPerPage(), or stays 0 when all lines fit.
	 */
	private Vector lines;
	private int firstLine;

	public GameScreen(Canvas canvas) {
		this.canvas = canvas;
	}

	private String getString(int string) {
		return MIDlet.instance.resources.getString(string);
	}

	String itemLabel(int item) {
		switch(item) {
		case ITEM_NEW_GAME:
			return getString(Resources.NEW_GAME);
		case ITEM_HIGH_SCORES:
			return getString(Resources.HIGH_SCORES);
		case ITEM_INSTRUCTIONS:
			return getString(Resources.INSTRUCTIONS);
		case ITEM_ABOUT:
			return getString(Resources.ABOUT);
		case ITEM_VIBRATION:
			// The label follows the current setting, so the repaint after a toggle shows its new
			// state.
			return getString(settings.vibrateOn ? Resources.VIBRATION_ON : Resources.VIBRATION_OFF);
		case ITEM_SOUND:
			return getString(settings.soundOn ? Resources.SOUND_ON : Resources.SOUND_OFF);
		default:
			return getString(Resources.EXIT);
		}
	}

	public void onKey(int keyCode, int gameAction) {
		// Number keys 2 and 8 work as up and down alongside the game actions.
		boolean up = gameAction == Canvas.UP || keyCode == Canvas.KEY_NUM2;
		boolean down = gameAction == Canvas.DOWN || keyCode == Canvas.KEY_NUM8;
		// On a page, any key other than up or down returns to the menu, fire included, and
		// selected keeps the page's item.
		if(page != NO_PAGE) {
			if(up) {
				firstLine = Math.max(0, firstLine - 1);
			} else if(down) {
				// Scrolling stops once the last line reaches the bottom: with 20 lines and 8 per
				// page, firstLine reaches 12 at most.
				firstLine = Math.min(Math.max(0, lines.size() - linesPerPage()), firstLine + 1);
			} else {
				page = NO_PAGE;
			}
		} else if(up) {
			// Adding ITEM_COUNT keeps the sum non-negative, so up from item 0 gives (0+7-1)%7 = 6
			// rather than -1.
			selected = (selected + ITEM_COUNT - 1) % ITEM_COUNT;
		} else if(down) {
			selected = (selected + 1) % ITEM_COUNT;
		} else if(gameAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
			select();
		}
	}

	private void select() {
		switch(selected) {
		case ITEM_NEW_GAME:
			MIDlet.instance.showGame();
			break;
		case ITEM_VIBRATION:
			settings.vibrateOn = !settings.vibrateOn;
			settingsChanged = true;
			break;
		case ITEM_SOUND:
			settings.soundOn = !settings.soundOn;
			settingsChanged = true;
			break;
		case ITEM_EXIT:
			MIDlet.quitApp();
			break;
		default:
			// page must be set before pageLines runs, because pageLines chooses its text by page.
			page = selected;
			lines = pageLines();
			firstLine = 0;
		}
	}

	/**
	 * The text of the shown page, wrapped to the screen's width.
	 */
	private Vector pageLines() {
		Vector text = new Vector();
		if(page == ITEM_HIGH_SCORES) {
			// One line per stored score, for example "1. name  150"; names and scores are read for
			// MAX_SCORES entries.
			for(int i = 0; i < HighScores.MAX_SCORES; i++)
				text.addElement((i + 1) + ". " + settings.names[i] + "  " + settings.scores[i]);
		} else if(page == ITEM_INSTRUCTIONS) {
			wrap(text, getString(Resources.INTRO_TEXT));
		} else {
			text.addElement(Resources.TITLE);
			text.addElement(Resources.COPYRIGHT);
			text.addElement("");
			text.addElement(getString(Resources.CREDITS_PROGRAMMING) + ":");
			text.addElement(getString(Resources.CREDIT_FIRST));
			text.addElement(getString(Resources.CREDITS_GRAPHICS) + ":");
			text.addElement(getString(Resources.CREDIT_SECOND));
			text.addElement(getString(Resources.CREDIT_THIRD));
		}
		return text;
	}

	/**
	 * Breaks the text at spaces into lines that fit the screen; a word wider than the screen
	 * stands on a line of its own.
	 */
	private void wrap(Vector text, String string) {
		// Leaves 4 pixels on each side, matching the left inset paint uses for page lines.
		int width = canvas.getWidth() - 8;
		String line = "";
		int start = 0;
		while(start < string.length()) {
			// A word runs up to the next space or to the end of the text; two spaces in a row give
			// an empty word.
			int end = string.indexOf(' ', start);
			if(end < 0)
				end = string.length();
			String word = string.substring(start, end);
			// The width test applies only when line already holds text, so a word wider than the
			// screen goes onto an empty line and no empty line is emitted.
			if(line.length() > 0 && MIDlet.smallFont.stringWidth(line + " " + word) > width) {
				text.addElement(line);
				line = word;
			} else {
				line = line.length() > 0 ? line + " " + word : word;
			}
			start = end + 1;
		}
		// The last line is always added, so an empty string still yields one empty line.
		text.addElement(line);
	}

	private int linesPerPage() {
		// Takes off two medium-font heights and 8 pixels, then counts small-font lines: a height
		// of 220 with medium 16 and small 12 gives (220-32-8)/12 = 15.
		return (canvas.getHeight() - 2 * MIDlet.mediumFont.getHeight() - 8) / MIDlet.smallFont.getHeight();
	}

	public void paint(Graphics g) {
		// The bank's first image is drawn over the whole screen first, so each paint redraws
		// everything.
		g.drawImage(MIDlet.imageBank.getImage(0), 0, 0, Graphics.TOP | Graphics.LEFT);
		int width = canvas.getWidth();
		int top = 4;
		g.setFont(MIDlet.mediumFont);
		String title = page == NO_PAGE ? Resources.TITLE : itemLabel(page);
		MIDlet.instance.drawShadowString(g, (width - MIDlet.mediumFont.stringWidth(title)) / 2, top, title);
		top += MIDlet.mediumFont.getHeight() + 4;
		g.setFont(MIDlet.smallFont);
		if(page == NO_PAGE) {
			for(int i = 0; i < ITEM_COUNT; i++) {
				String label = itemLabel(i);
				int left = (width - MIDlet.smallFont.stringWidth(label)) / 2;
				if(i == selected) {
					// The highlight goes down before the label so the label is drawn on top of it.
					g.drawImage(MIDlet.imageBank.getImage(1), width / 2, top, Graphics.TOP | Graphics.HCENTER);
				}
				MIDlet.instance.drawShadowString(g, left, top, label);
				top += MIDlet.smallFont.getHeight() + 2;
			}
		} else {
			// Also bounded by lines.size(), because a short page has fewer lines than fit.
			int last = Math.min(lines.size(), firstLine + linesPerPage());
			for(int i = firstLine; i < last; i++) {
				MIDlet.instance.drawShadowString(g, 4, top, (String)lines.elementAt(i));
				top += MIDlet.smallFont.getHeight();
			}
			String back = getString(Resources.BACK);
			MIDlet.instance.drawShadowString(g, width - MIDlet.smallFont.stringWidth(back) - 4,
					canvas.getHeight() - MIDlet.smallFont.getHeight() - 2, back);
		}
	}
}
