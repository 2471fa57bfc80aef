/*
 * Shows a form with a ten-character name field and one OK command, and makes itself current as
 * soon as it is built. commandAction does not check which command fired. On any command it adds
 * the typed name with the score to a newly built HighScores, saves it and shows the menu.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Asks for the name of a new high score; on confirm the score is stored and the menu follows.
 */
class NameEntryForm extends Form implements CommandListener {

	int score;
	TextField name;

	public NameEntryForm(int score) {
		super(Resources.TITLE);
		this.score = score;
		Resources resources = MIDlet.instance.resources;
		name = new TextField(resources.getString(Resources.ENTER_NAME), "", 10, TextField.ANY);
		append(name);
		addCommand(new Command(resources.getString(Resources.NEXT), Command.OK, 1));
		setCommandListener(this);
		Display.getDisplay(MIDlet.instance).setCurrent(this);
	}

	public void commandAction(Command command, Displayable displayable) {
		HighScores hs = new HighScores();
		hs.addScore(name.getString(), score);
		hs.save();
		MIDlet.instance.showMenu();
	}
}
