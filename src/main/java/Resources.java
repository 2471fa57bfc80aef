/**
 * Lookup contract for localized text. Each implementation maps the integer ids NEW_GAME through
 * SOUND_OFF to strings in its own language. It also holds fixed constants that every language
 * shares, such as the title, slot and step numbers and image bank indices.
 */
public interface Resources {
	/**
	 * Implementations return the entry at this id, so only the constants declared below are valid
	 * arguments.
	 */
	public String getString(int string);
	
    static final String TITLE = "Infinity Racer";
    static final String COPYRIGHT = "(C) 2003-2004";

    /**
     * Ids 0 through 32 are array positions, so each implementation must list exactly 33 strings in
     * this order; inserting an id in the middle shifts every later entry in all languages.
     */
    static final int NEW_GAME = 0;
    static final int HIGH_SCORES = 1;
    static final int INSTRUCTIONS = 2;
    static final int CONTINUE = 3;
    static final int EXIT = 4;
    static final int VIBRATION_ON = 5;
    static final int VIBRATION_OFF = 6;
    static final int LEVEL = 7;
    static final int RETRY = 8;
    static final int GAME_OVER = 9;
    static final int YOU_WIN = 10;
    static final int PAUSE = 11;
    static final int INTRO_TEXT = 12;
    static final int BACK = 13;
    static final int NEXT = 14;
    static final int ABOUT = 15;
    static final int CREDITS_PROGRAMMING = 16;
    static final int CREDITS_GRAPHICS = 17;
    static final int POINTS = 18;
    static final int TOTAL = 19;
    static final int TIME = 20;
    static final int BONUS = 21;
    static final int SUMMARY = 22;
    static final int YES = 23;
    static final int NO = 24;
    static final int QUIT_QUESTION = 25;
    static final int LOADING = 26;
    static final int CREDIT_FIRST = 27;
    static final int CREDIT_SECOND = 28;
    static final int CREDIT_THIRD = 29;
    public final static int ENTER_NAME = 30;
    public final static int SOUND_ON = 31;
    public final static int SOUND_OFF = 32;
    
    /**
     * The slot and step constants simply equal the number in their name; the IMAGE_ constants are
     * indices into the race's image bank.
     */
    public static final int SLOT_0 = 0;
    public static final int SLOT_1 = 1;
    public static final int SLOT_2 = 2;
    public static final int SLOT_3 = 3;
    public static final int SLOT_4 = 4;
    static final int STEP_2 = 2;
    static final int STEP_3 = 3;
    static final int STEP_4 = 4;
    static final int STEP_5 = 5;
    static final int STEP_6 = 6;
    static final int IMAGE_DIGITS = 14;
    static final int IMAGE_CAR = 30;
    /**
     * The three countdown images and the GO image take the consecutive indices 31 to 34.
     */
    static final int IMAGE_COUNTDOWN_1 = 31;
    static final int IMAGE_COUNTDOWN_2 = 32;
    static final int IMAGE_COUNTDOWN_3 = 33;
    static final int IMAGE_COUNTDOWN_GO = 34;
    static final int IMAGE_LIGHTS = 39;
    static final int IMAGE_JUMP = 42;
    static final int IMAGE_ENERGY_FRAME = 54;
    static final int IMAGE_CLOCK_FRAME = 55;
    static final int IMAGE_EXPLOSION = 56;
    static final int IMAGE_ENERGY_BAR = 59;
    
}
