/*
 * Drives a five-game collection on one fixed 176x220 canvas. Key presses and the frame thread
 * change screenState, subState and gameMode, and paint draws whatever those fields describe. Every
 * screen switch follows the same order: clear screenReady, call releaseImages under the old state,
 * set the new state, call loadImages, then call setupScreen. setupScreen paints the static
 * background into the offscreen image, which paint copies first on each frame before drawing the
 * moving parts. Best scores and two on/off settings live in the stats array, saved as one
 * slash-separated text record named "wdb" through RecordStoreHelper. Sound goes through
 * MidiPlayer, with stats[5] passed on every playTrack call.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * A single canvas runs the whole game as a state machine. screenState picks the screen, subState
 * the phase inside a game, and gameMode which of the five games is played. The run thread repaints
 * every 200 ms while needRepaint and screenReady are both true. paint, keyPressed and setupScreen
 * are synchronized on this canvas, so a key press never runs in the middle of a frame. Most game
 * logic advances inside paint, so every painted frame is one game tick.
 */
public class GameCanvas extends Canvas implements Runnable {

	/**
	 * Taken from the MIDlet in the constructor. vibrate is its only user in this class.
	 */
	Display display;

	public static final Font defaultFont = Font.getDefaultFont();
	/**
	 * Help text, the stats screen, the info dialog and the soft key labels all draw with this
	 * small system font.
	 */
	public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);

	public static final Font plainFont = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	public static final Font largeFont = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_LARGE);

	/**
	 * These are the key codes received by keyPressed.
	 */
	public static final int softKeyLeft = -6;

	/**
	 * In menus this key goes back. In a running game (subState 1) and in the in-game menu it only
	 * sets pauseRequested, and the run thread makes the switch on its next pass.
	 */
	public static final int softKeyRight = -7;

	/** BACK KEY */
	public static final int keyBack = -8;

	/** FIRE KEY */
	public static final int keyFire = -5;

	/**
	 * Up and down move menuCursor in the main menu and the in-game menu, wrapping at both ends.
	 */
	public static final int keyUp = -1;
	public static final int keyDown = -2;

	/**
	 * Left and right move gameCursor on game select and the help index, turn help subpages, flip
	 * the settings on the property screen, and steer in gameMode 2 and 3.
	 */
	public static final int keyLeft = -3;
	public static final int keyRight = -4;

	/**
	 * During the opening, '#' skips straight to the main menu and stops the music.
	 */
	public static final int keyHash = 35;

	InputStream inputStream = null;
	/**
	 * Gives access to the single stats record "wdb", which is read as record 1.
	 */
	RecordStoreHelper storage;
	/**
	 * Counts run-loop passes. When it passes 200 it restarts and System.gc runs. That is once
	 * every 201 passes, roughly 40 s at the 200 ms sleep.
	 */
	int frameCounter = 0;
	/**
	 * Width of the red bar under the logo. It grows by 8 per frame, so on the 22nd frame, when the
	 * logo screen ends, it reaches 176, the full width.
	 */
	int loadProgress = 0;
	/**
	 * One generator serves all games. Most draws take Math.abs(nextInt()) % n. The lane offsets in
	 * updateLaneGame(0) add nextInt() % 6 without abs, so they range from -5 to 5.
	 */
	Random random = new Random();

	/**
	 * This is the fixed canvas size. The layout's coordinates are literals laid out for it, so
	 * changing these two fields alone does not resize the layout.
	 */
	final int screenWidth = 176;
	final int screenHeight = 220;

	/**
	 * Copy of stats[5], taken once the stats are loaded and again each time the property screen
	 * opens.
	 */
	int savedSound = 0;
	/**
	 * Persistent settings and records. Indexes 0-4 hold the best score of gameMode 0-4. Index 5 is
	 * a 0/1 toggle passed as the first argument of every MidiPlayer.playTrack call. Index 6 is a
	 * second 0/1 toggle, read by vibrate, and index 7 is only stored. gameMode must stay at 4
	 * or below, so that a best score never overwrites the toggles.
	 */
	int stats[] = new int[8];
	int tick = 0;
	StringBuffer textBuffer;

	public static Image copyrightImage;
	/**
	 * Image slots that loadImages fills and releaseImages sets back to null, one set per screen.
	 * Which ones are non-null depends on the set loaded, so a draw method may use only images its
	 * own set loads, or ones an earlier set leaves in place. putaBener1 is such an image: the menu
	 * set loads it and releaseImages never clears it.
	 */
	Image logoImage, offscreen, blankImage, titleImage, pressKeyImage, tailImage1, tailImage2,
	tailImage3, topBanner, selectIcon, skipImage, backPuta, openAnim, endHead, endBody1,
	endBody2, openFace1, openFace2, textBox, openTextPlay, openText, tailImage4, tailImage5,
	tailImage6, endText, menuPuta1, menuPuta2, menuPuta3, menuEffect1, menuEffect2, menuText,
	menuNum, menuTitle1, menuTitle2, gameIcon, selectMenu, menu2Text, putaBener1, putaBener2,
	gameBox, menu2Arrow, menu2Num, pageMove, propertyImg, propertySelect, readyImage, startImage,
	overImage, game1Back[], game1Head[], game1Shock[], game1FailHair[], game1Body, game1Puta,
	game1Key, game1FailPuta, pointIcon, pointX, pointHeart, countImage, tailImage7, game2Back[],
	game2Body, game2Face, game2Hair, game2FailHair, game2Option, game2Puta[], game2Scarf,
	game2RText, game2Text, game2Line, gameMent, game4Back[], game4Puta, game4Action[], game4Hair,
	game4Option, game5Back[], game5Body[], game5Catch, game5Option, game5Hair, game6Back, game6Puta,
	game6Action, game6Num, endTitle, endMenu, endPoint, endFputa, menuPuta[];

	/**
	 * Reference y for much of the gameMode 1 to 3 playfields. Lanes, door rows, the counter strip
	 * and the conveyor are placed at baseY plus or minus fixed offsets, so changing it moves them
	 * together.
	 */
	final byte baseY = 88;
	final byte tileCode0 = 0, tileCode1 = 1, tileCode2 = 2, tileCode3 = 3, tileCode4 = 4,
	tileCode5 = 5, tileCode6 = 6, tileCode7 = 7, tileCode8 = 8, tileCode9 = 9, tileCode10 = 10,
	tileCode11 = 11, tileCode11b = 11, tileCode12 = 12, tileCode13 = 13, tileCode14 = 14,
	tileCode15 = 15, tileCode16 = 16, tileCode17 = 17, slotA = 0, slotB = 1, slotC = 2, slotD = 3,
	slotE = 4, slotF = 6, slotG = 0, slotH = 1, slotI = 2, slotJ = 3, slotK = 4, slotL = 5,
	slotM = 6, slotN = 7, kindA = 0, kindB = 1, kindC = 2, kindD = 3, kindE = 4, kindF = 5;

	private byte screenState = 0; // 0 = load logo; 1 = press key; 2 = opening; 3 = main menu; 4 =
	// game select; 5 = game; 6 = help; 7 = property;
	// 8 = game status; 9 = recommend; 10 = ending; 11 = exit
	private byte gameMode = 0;
	/**
	 * Only page 0 of the stats screen draws rows, and keys there are read only on page 0.
	 */
	private byte statsPage = 0;
	private byte subState = 0;// 0 = ready ; 1 = game ; 2 = in-game menu ; 3 = pause ; 4 = result

	/**
	 * Phase of the opening and ending animations: 0 walks the character, 1 plays the dialog
	 * frames, and 2 (opening only) scrolls the text.
	 */
	private byte introPhase = 0;
	/**
	 * Counter inside a phase. In phase 1 it selects the dialog frame, 0 to 10. Leaving phase 1
	 * leaves it at 1, which phase 0 reads as "dialog done", so the next walk runs to the far end
	 * instead of stopping again. In phase 2, 0 scrolls the text and 1 holds the last lines and
	 * accepts keys 1 and 2.
	 */
	private byte introStep = 0;
	/**
	 * Frame counter for the logo screen, which ends at 22, and for the blinking press-key image on
	 * the title screen.
	 */
	int introFrame = 0;

	/**
	 * Playfield origin for the gameMode 2 and 4 layouts and both gauges. drawGauge adds gridLeft
	 * to its x, and gridTop places the gameMode 4 board and the gameMode 2 lives digit.
	 */
	final int gridLeft = 28, gridTop = 20, gridRight = 110, gridBottom = 88;

	/**
	 * Highlighted row: 0 to 5 in the main menu and 0 to 3 in the in-game menu. Up and down wrap it
	 * at both ends, and the digit keys set it directly.
	 */
	private byte menuCursor = 0;
	/**
	 * Menu mascot animation. A cursor move sets 1. paint then shows frame two and sets 2, then
	 * frame three with its effects and sets 0. At 0 paint shows the resting frame and clears
	 * needRepaint, so the menu stops repainting until the next key.
	 */
	private byte arrowAnim = 0;
	private int unusedInt = 0;

	/**
	 * Selected game, 0 to 4, on the game-select and help-index screens. drawTitleMenu indexes
	 * highlightRects with it, so it must stay in that range; left and right wrap it.
	 */
	private byte gameCursor = 0;

	private byte blinkToggle = 0;
	private byte blinkFlag = 0;

	private int unusedCounter = 0;
	/**
	 * While true, the stats screen draws a red bar at y 195 that advances 3 px per frame and wraps
	 * at the right edge. After 600 frames it turns itself off and closes dataStream and
	 * connection.
	 */
	boolean progressActive = false;
	private short progressX = 0;
	private int progressTimer = 0;
	String messageLines[] = { null, null, null, null };

	private int unusedQueue = 0;

	/**
	 * x offset of the walking character in the opening and ending. The opening starts it at 100
	 * and the ending sets 15 before it starts.
	 */
	private int scrollX = 100;
	/**
	 * Left edge of the scrolling text in opening phase 2. It starts at the right border and moves
	 * left 8 px per frame.
	 */
	private int titleX = screenWidth;
	int unusedFlag = 0;

	/**
	 * Arguments passed to setPhase when screens change.
	 */
	final int modeOne = 1, modeTwo = 2, modeThree = 3, modeZero = 0;

	boolean keyAllowed = false;
	/**
	 * Holds scrollSpeed while a game is paused. The resume key copies it back and sets this to 0.
	 */
	int savedSpeed = 0;
	/**
	 * Per-game frame counter, reused for the countdown, the gauge pacing in gameMode 0, the hint
	 * bob in gameMode 2 and the result animation. Each user resets it at its own phase boundaries.
	 */
	int frameTimer = 0;
	/**
	 * Gauge value. In gameMode 0 to 3 it rises with time or mistakes, and the game ends at 96, the
	 * full width drawGauge draws. In gameMode 4 it is a time bar, set to 77 for each grid and
	 * drained by scrollSpeed each frame; the game ends at 0 or below.
	 */
	int progressValue = 1;
	int score = 0;
	int scoreBackup = 0;
	/**
	 * Successes in a row; a mistake sets it back to 0. In gameMode 0 the count at exactly 50, 100,
	 * 150, 200 and 300 gives an extra gauge drop.
	 */
	int comboCount = 0;
	/**
	 * Horizontal position, reused per game. In gameMode 1 it is the sliding banner and then the
	 * walker; in gameMode 3 it is the claw, which left and right move 5 px per press.
	 */
	int playerX = 0;
	/**
	 * Pixels per frame for moving objects in gameMode 1 to 3, and timer drain per frame in
	 * gameMode 4. resetGame sets 3 (1 for gameMode 4), the score tables raise it later, and
	 * pausing sets it to 0.
	 */
	int scrollSpeed = 0;
	int startX = 0;
	/**
	 * 0 while the first-play hint is still shown in gameMode 2 and 3. It becomes 1 once the first
	 * tracked item passes, or, in gameMode 2, on any key.
	 */
	byte hintShown = 0;

	// cleared while a key press is being handled, set again after each paint
	boolean canInput = true;

	/**
	 * Queue of seven colour codes 0 to 2 for gameMode 0. handleTap moves entry 0 into activeIndex
	 * and refills entry 6. paint draws entry i at x 95 - 31i, so the next colour to be judged is
	 * at the right end of the row.
	 */
	int tapSequence[] = { 0, 0, 0, 0, 0, 0, 0 };
	final byte tapCodeA = 0, tapCodeB = 1, tapCodeC = 2;
	/**
	 * 0 means the last result was shown and the next tap takes a new colour from the queue. 1 is a
	 * hit waiting to be drawn, which paint resets to 0. 2 is a miss, and paint does not reset it,
	 * so after a miss the next press is judged against the same activeIndex.
	 */
	byte tapState = 0;
	/**
	 * Colour being judged by handleTap. It also picks the shock sprite on a hit and the hair
	 * sprite on a miss.
	 */
	int activeIndex = 0;
	/**
	 * Delays the extra sprite after a hit. paint sets 1 on the hit frame and moves it to 2 later
	 * in that same frame, so game1Puta appears on the next frame and the counter returns to 0.
	 */
	byte flashFrames = 0;
	/**
	 * Misses in a row. Values 1, 2 and more than 2 choose ever wider fail sprites, and a hit
	 * resets it.
	 */
	byte missCount = 0;

	final byte fieldCodeA = 0, fieldCodeB = 1, fieldCodeC = 2, fieldCodeD = 3;
	/**
	 * gameMode 1 character. Slot 0 is 0 for a plain character and 1 otherwise. Slot 1 picks the
	 * game2Hair frame, slot 2 the body and face frames, slot 3 the game2Scarf frame and slot 4 a
	 * game2Option piece. Any nonzero value in slots 1 to 4 is an item that keys 1, 2, 4 and 5 can
	 * clear.
	 */
	int reactionSlots[] = { 0, 0, 0, 0, 0 };
	/**
	 * Outcome for the current character: 0 still walking and undecided, 1 approved after all items
	 * were cleared, 2 rejected or let through with items left, 3 plain character approved. Any
	 * nonzero value makes the character leave at 20 px per frame.
	 */
	int reactionKind = 0;
	/**
	 * One-frame marker that draws the first gameMent frame over the character. It is set by a key
	 * on an empty slot and by the fire key, and cleared after one draw.
	 */
	byte reactionFlag = 0;
	/**
	 * 0 while nothing is judged, 1 after an approval with items left, 2 after the character walked
	 * past undecided. While nonzero, paint lists the items still present.
	 */
	byte reactionDone = 0;

	/**
	 * gameMode 2 lanes, {x, kind} per entry; only rows 0 to 5 are used. leftLanes run on the lower
	 * row and move right by scrollSpeed; rightLanes run on the upper row and move left. Kind 0 is
	 * the one to hit, 1 and 2 cost a life, and 3 is an empty or already-hit slot that is not
	 * drawn.
	 */
	int leftLanes[][] = { { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 },
			{ 0, 0 } }, rightLanes[][] = { { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 },
			{ 0, 0 }, { 0, 0 }, { 0, 0 } };
	/**
	 * hitLeftKind and hitRightKind keep the kind just hit on the upper and lower lanes, to pick
	 * the game4Hair frame. eventKind tells paint what happened this frame: 1 to 3 a press on
	 * upper, lower or both with no hit; 4 and 5 a hit on upper or lower; 6, 7 and 8 a both-lane
	 * press hitting upper only, lower only, or both. paint clears all three each frame. lives
	 * starts at 3 in gameMode 2 and 5 in gameMode 3.
	 */
	byte hitLeftKind = 0, hitRightKind = 0, eventKind = 0, lives = 3;

	/**
	 * Resting length of the gameMode 3 rope, in 3 px segments. A drop lowers it until gridRows * 3
	 * reaches gridSize * 3 + 45, which is 75 px or 25 segments, then resets to this.
	 */
	final int gridSize = 10;
	/**
	 * Current rope length in segments; the claw hangs at y gridRows * 3 + 2.
	 */
	int gridRows = gridSize;
	/**
	 * gameMode 3 drop cycle: 0 idle, 1 lowering, 2 and 3 the two frames of the catch animation,
	 * and 4 a miss, which is handled and reset to 0 within one frame.
	 */
	byte dropState = 0;

	/**
	 * gameMode 3 conveyor, {kind, x} per entry, the reverse of the {x, kind} order of the gameMode
	 * 2 lanes. Only rows 0 to 5 move and draw. Kind 0 is plain, 1 to 5 are odd ones that score
	 * when caught, 9 marks a plain one caught by mistake and 10 an odd one caught.
	 */
	int columnLanes[][] = { { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 } };

	/**
	 * gameMode 4 grid phase: 0 shows the numbered blank grid, 1 covers every cell, and 2 shows the
	 * faces and drains the timer. paint advances 0 to 1 to 2 one frame apart, and a completed grid
	 * sets it back to 0.
	 */
	int selectStage = 0;

	/**
	 * Nine gameMode 4 cells in key order 1 to 9, each {face column 0 to 4 of game6Puta, odd flag}.
	 * A found odd cell becomes face 5 with flag 0, which also draws a gameMent label over it.
	 */
	int cellValues[][] = { { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 },
			{ 0, 0 }, { 0, 0 } };

	/**
	 * Result screen step. 0 shows overImage for 10 frames, then 1 (no new best) or 2 (new best)
	 * animates under the result menu, and 3 leaves for the stats screen.
	 */
	byte resultStage = 0;

	/**
	 * 0 is the help index. 1 to 5 show the text for the game in that index position, and helpPage
	 * - 1 picks the title rectangle from highlightRects.
	 */
	byte helpPage = 0;
	/**
	 * Page within one help topic: topics 1 to 3 have pages 0 and 1, topic 4 has 0 to 2, and topic
	 * 5 has only 0.
	 */
	byte helpSubPage = 0;
	/**
	 * Selected property row. 0 toggles stats[5] and any other value toggles stats[6]; it also
	 * places the arrows.
	 */
	byte propertyCursor = 0;

	String pendingText = null;

	/**
	 * Closed by the stats screen when its progress bar times out.
	 */
	HttpConnection connection = null;
	DataInputStream dataStream = null;

	String mimeType = "application/vnd.smaf";
	/**
	 * Five {x, y, width, height} source rectangles in menu2Text, one 14 px strip per game, used
	 * for the game-select label and the help title.
	 */
	final byte[][] highlightRects = { { 0, 0, 47, 14 }, { 0, 14, 47, 14 }, { 0, 28, 47, 14 },
			{ 0, 42, 47, 14 }, { 0, 56, 47, 14 } };

	public void setPhase(int dataType) {

	}

	/**
	 * Reads record 1 of "wdb" and fills all eight stats entries; each value runs from the previous
	 * slash to the next. For example, "12/0/0/0/0/1/1/0/" gives stats[0] = 12 and stats[5] =
	 * stats[6] = 1. A record with fewer than eight slashes makes indexOf return -1 and substring
	 * throw, and a non-numeric field throws from parseInt. Either exception goes to the caller.
	 */
	public void loadStats() {
		String statsString = new String(storage.loadRecord("wdb", 1));
		int endIndex = 0;
		int startIndex = endIndex;
		endIndex = statsString.indexOf("/", startIndex);
		stats[0] = Integer.parseInt(statsString.substring(startIndex, endIndex));
		endIndex++;
		startIndex = endIndex;
		endIndex = statsString.indexOf("/", startIndex);
		stats[1] = Integer.parseInt(statsString.substring(startIndex, endIndex));
		endIndex++;
		startIndex = endIndex;
		endIndex = statsString.indexOf("/", startIndex);
		stats[2] = Integer.parseInt(statsString.substring(startIndex, endIndex));
		endIndex++;
		startIndex = endIndex;
		endIndex = statsString.indexOf("/", startIndex);
		stats[3] = Integer.parseInt(statsString.substring(startIndex, endIndex));
		endIndex++;
		startIndex = endIndex;
		endIndex = statsString.indexOf("/", startIndex);
		stats[4] = Integer.parseInt(statsString.substring(startIndex, endIndex));
		endIndex++;
		startIndex = endIndex;
		endIndex = statsString.indexOf("/", startIndex);
		stats[5] = Integer.parseInt(statsString.substring(startIndex, endIndex));
		endIndex++;
		startIndex = endIndex;
		endIndex = statsString.indexOf("/", startIndex);
		stats[6] = Integer.parseInt(statsString.substring(startIndex, endIndex));
		endIndex++;
		startIndex = endIndex;
		endIndex = statsString.indexOf("/", startIndex);
		stats[7] = Integer.parseInt(statsString.substring(startIndex, endIndex));
	}

	/**
	 * Writes all eight stats entries in the format loadStats reads, including the trailing slash
	 * that its eighth indexOf needs. Every caller in this class deletes the "wdb" record right
	 * before calling this.
	 */
	public void saveStats() {
		StringBuffer strBuff = new StringBuffer();
		strBuff.append(String.valueOf(stats[0])).append("/")
		.append(String.valueOf(stats[1])).append("/").append(
				String.valueOf(stats[2])).append("/").append(
						String.valueOf(stats[3])).append("/").append(
								String.valueOf(stats[4])).append("/").append(
										String.valueOf(stats[5])).append("/").append(
												String.valueOf(stats[6])).append("/").append(
														String.valueOf(stats[7])).append("/");
		byte rsData[] = strBuff.toString().getBytes();
		storage.saveRecord("wdb", rsData);
	}

	/**
	 * The order matters here. Stats must be loaded before savedSound copies stats[5], and
	 * loadImages with screenState 0 creates the offscreen buffer that setupScreen needs. The frame
	 * thread starts last, so its first repaint finds the images in place.
	 */
	public GameCanvas(Midlet midlet) {
		super();
		setFullScreenMode(true);
		this.midlet = midlet;
		display = Display.getDisplay(this.midlet);

		storage = new RecordStoreHelper();
		// No record means a first run: write zero best scores and both toggles at 1, in the
		// saveStats format, and keep those values in memory.
		if (storage.loadRecord("wdb", 1) == null) {
			StringBuffer strBuff = new StringBuffer();
			stats[0] = 0;
			stats[1] = 0;
			stats[2] = 0;
			stats[3] = 0;
			stats[4] = 0;
			stats[5] = 1;
			stats[6] = 1;
			stats[7] = 0;

			strBuff.append(String.valueOf(stats[0])).append("/").append(
					String.valueOf(stats[1])).append("/").append(
							String.valueOf(stats[2])).append("/").append(
									String.valueOf(stats[3])).append("/").append(
											String.valueOf(stats[4])).append("/").append(
													String.valueOf(stats[5])).append("/").append(
															String.valueOf(stats[6])).append("/").append(
																	String.valueOf(stats[7])).append("/");

			byte writes[] = strBuff.toString().getBytes();
			storage.saveRecord("wdb", writes);
		} else {
			loadStats();
		}

		setPhase(modeZero);
		screenState = 0;
		loadImages();
		// Must come after the load above, which is when stats[5] holds the stored value.
		savedSound = stats[5];

		MidiPlayer.checkTrackNames();

		try {
			// If starting the thread throws, the exception is swallowed and the canvas gets no
			// timed repaints.
			Thread gameThread = new Thread(this);
			gameThread.start();
		} catch (Exception e) {
		}
	}

	/**
	 * Loads the images of the screen described by the current screenState, plus subState and
	 * gameMode inside a game. Callers set the new state first and call this after releaseImages
	 * has run under the old state. Any exception stops loading at that image and is swallowed, so
	 * the remaining fields of the branch keep their old values. States 1 and 6-9 load nothing
	 * here; they draw with images loaded by states 0 and 3.
	 */
	public void loadImages() {
		try {
			if (screenState == 0) {
				// Created with the logo set. setupScreen takes its Graphics on first use and keeps
				// it in g, so every later background is drawn into this one image.
				offscreen = Image.createImage(screenWidth, screenHeight);
				logoImage = Image.createImage(("/uni_logo" + ".png"));
				titleImage = Image.createImage(("/title_1" + ".png"));
				copyrightImage = Image.createImage(("/copyright" + ".png"));
				pressKeyImage = Image.createImage(("/press_key" + ".png"));
				topBanner = Image.createImage(("/bener_top" + ".png"));
				tailImage1 = Image.createImage(("/tail_01" + ".png"));
				tailImage2 = Image.createImage(("/tail_02" + ".png"));
				tailImage3 = Image.createImage(("/tail_03" + ".png"));
			} else if (screenState == 2) {

				openAnim = Image.createImage(("/open_ani1" + ".png"));

				selectIcon = Image.createImage(("/select_icon" + ".png"));

				backPuta = Image.createImage(("/back_puta" + ".png"));
				skipImage = Image.createImage(("/skip" + ".png"));
				endHead = Image.createImage(("/end_head" + ".png"));
				endBody1 = Image.createImage(("/end_body01" + ".png"));
				openFace1 = Image.createImage(("/open_face01" + ".png"));
				openFace2 = Image.createImage(("/open_face02" + ".png"));
				textBox = Image.createImage(("/text_box01" + ".png"));
				openTextPlay = Image.createImage(("/open_textPlay" + ".png"));
				openText = Image.createImage(("/open_text" + ".png"));
			} else if (screenState == 3 || screenState == 4) {
				// Menu set, shared by the main menu, game select, help, property, stats and
				// recommend screens. putaBener1, loaded here, is drawn by drawPanel on the game
				// screens too.
				tailImage1 = Image.createImage(("/tail_01" + ".png"));
				tailImage2 = Image.createImage(("/tail_02" + ".png"));
				tailImage7 = Image.createImage(("/tail_07" + ".png"));

				menuPuta1 = Image.createImage(("/menu_puta01" + ".png"));
				menuPuta2 = Image.createImage(("/menu_puta02" + ".png"));
				menuPuta3 = Image.createImage(("/menu_puta03" + ".png"));
				menuEffect1 = Image.createImage(("/menu_effect01" + ".png"));
				menuEffect2 = Image.createImage(("/menu_effect02" + ".png"));
				menuText = Image.createImage(("/menu_text" + ".png"));

				menuNum = Image.createImage(("/menu_num" + ".png"));
				menuTitle1 = Image.createImage(("/menu_title01" + ".png"));
				menuTitle2 = Image.createImage(("/menu_title02" + ".png"));
				gameIcon = Image.createImage(("/game_icon" + ".png"));
				selectMenu = Image.createImage(("/select_menu" + ".png"));
				menu2Text = Image.createImage(("/menu2_text" + ".png"));
				putaBener1 = Image.createImage(("/puta_bener01" + ".png"));
				putaBener2 = Image.createImage(("/puta_bener02" + ".png"));
				gameBox = Image.createImage(("/game_box" + ".png"));
				menu2Arrow = Image.createImage(("/menu2_arrow" + ".png"));
				menu2Num = Image.createImage(("/menu2_num" + ".png"));
				// Entry 1 is what the property screen draws beside the settings.
				menuPuta = new Image[] { Image.createImage(("/game2_puta01" + ".png")),
						Image.createImage(("/game5_Fputa" + ".png")) };

				selectIcon = Image.createImage(("/select_icon" + ".png"));
				propertyImg = Image.createImage(("/property_img" + ".png"));
				propertySelect = Image.createImage(("/property_select" + ".png"));
				pageMove = Image.createImage(("/page_move" + ".png"));
			}

			else if (screenState == 5) {
				// The result screen is a screenState 5 image set selected by subState 4. Callers
				// therefore switch subState to 4 between releaseImages and loadImages.
				if (subState == 4) {
					overImage = Image.createImage(("/over_img" + ".png"));
					tailImage1 = Image.createImage(("/tail_01" + ".png"));
					tailImage2 = Image.createImage(("/tail_02" + ".png"));
					tailImage4 = Image.createImage(("/tail_04" + ".png"));
					tailImage5 = Image.createImage(("/tail_05" + ".png"));

					endBody1 = Image.createImage(("/end_body01" + ".png"));
					endBody2 = Image.createImage(("/end_body02" + ".png"));
					endHead = Image.createImage(("/end_head" + ".png"));
					endFputa = Image.createImage(("/end_Fputa" + ".png"));
					selectIcon = Image.createImage(("/select_icon" + ".png"));

					endMenu = Image.createImage(("/end_menu" + ".png"));
					endTitle = Image.createImage(("/end_title" + ".png"));
					endPoint = Image.createImage(("/end_point" + ".png"));
					game6Num = Image.createImage(("/game6_num" + ".png"));
				} else {
					// Game sets. Each gameMode loads the pictures its setupScreen and paint
					// branches draw, plus the shared ready, start, digit and point images.
					if (gameMode == 0) {
						tailImage1 = Image.createImage(("/tail_01" + ".png"));

						game1Back = new Image[] { Image.createImage(("/game1_back01" + ".png")),
								Image.createImage(("/game1_back02" + ".png")),
								Image.createImage(("/game1_back03" + ".png")),
								Image.createImage(("/game1_back04" + ".png")),
								Image.createImage(("/game1_back05" + ".png")),
								Image.createImage(("/game1_back06" + ".png")),
								Image.createImage(("/game1_back07" + ".png")),
								Image.createImage(("/game1_back08" + ".png")) };
						game1Head = new Image[] { Image.createImage(("/game1_headR" + ".png")),
								Image.createImage(("/game1_headG" + ".png")),
								Image.createImage(("/game1_headV" + ".png")) };
						game1Shock = new Image[] { Image.createImage(("/game1_shockR" + ".png")),
								Image.createImage(("/game1_shockG" + ".png")),
								Image.createImage(("/game1_shockV" + ".png")) };
						game1FailHair = new Image[] {
								Image.createImage(("/game1_fail_hair01" + ".png")),
								Image.createImage(("/game1_fail_hair02" + ".png")) };
						game1Body = Image.createImage(("/game1_body" + ".png"));
						game1Puta = Image.createImage(("/game1_Bputa" + ".png"));
						game1Key = Image.createImage(("/game1_key" + ".png"));
						game1FailPuta = Image.createImage(("/game1_fail_puta" + ".png"));

						pointIcon = Image.createImage(("/point_icon" + ".png"));
						pointX = Image.createImage(("/point_x" + ".png"));
						countImage = Image.createImage(("/count_img" + ".png"));
						readyImage = Image.createImage(("/ready_img" + ".png"));
						startImage = Image.createImage(("/start_img" + ".png"));
					} else if (gameMode == 1) {
						tailImage7 = Image.createImage(("/tail_07" + ".png"));
						game2Back = new Image[] { Image.createImage(("/game2_back01" + ".png")),
								Image.createImage(("/game2_back02" + ".png")),
								Image.createImage(("/game2_back03" + ".png")),
								Image.createImage(("/game2_back04" + ".png")),
								Image.createImage(("/game2_back05" + ".png")),
								Image.createImage(("/game2_back06" + ".png")),
								Image.createImage(("/game5_back01" + ".png")) };
						game2Body = Image.createImage(("/game2_body" + ".png"));
						game2Face = Image.createImage(("/game2_face" + ".png"));
						game2Hair = Image.createImage(("/game2_hair" + ".png"));
						game2FailHair = Image.createImage(("/game2_fail_hair" + ".png"));
						game2Option = Image.createImage(("/game2_option" + ".png"));
						game2Puta = new Image[] { Image.createImage(("/game2_puta01" + ".png")),
								Image.createImage(("/game2_puta02" + ".png")),
								Image.createImage(("/game2_puta03" + ".png")) };
						game2Scarf = Image.createImage(("/game2_scarf" + ".png"));
						game2RText = Image.createImage(("/game2_Rtext" + ".png"));
						game2Text = Image.createImage(("/game2_text01" + ".png"));

						game2Line = Image.createImage(("/game2_line" + ".png"));
						gameMent = Image.createImage(("/game_ment" + ".png"));
						readyImage = Image.createImage(("/ready_img" + ".png"));
						startImage = Image.createImage(("/start_img" + ".png"));
						countImage = Image.createImage(("/count_img" + ".png"));
						pointIcon = Image.createImage(("/point_icon" + ".png"));
						pointX = Image.createImage(("/point_x" + ".png"));
					} else if (gameMode == 6) {

					} else if (gameMode == 2) {
						tailImage7 = Image.createImage(("/tail_07" + ".png"));
						readyImage = Image.createImage(("/ready_img" + ".png"));
						startImage = Image.createImage(("/start_img" + ".png"));
						countImage = Image.createImage(("/count_img" + ".png"));
						pointIcon = Image.createImage(("/point_icon" + ".png"));
						pointHeart = Image.createImage(("/point_hart" + ".png"));
						pointX = Image.createImage(("/point_x" + ".png"));

						game4Puta = Image.createImage(("/game4_puta" + ".png"));

						game4Hair = Image.createImage(("/game4_hair" + ".png"));
						game4Back = new Image[] { Image.createImage(("/game4_back" + ".png")),
								Image.createImage(("/game4_back01" + ".png")) };

						game4Action = new Image[] { Image.createImage(("/game4_action" + ".png")),
								Image.createImage(("/game4_action01" + ".png")) };

						gameMent = Image.createImage(("/game_ment" + ".png"));
					} else if (gameMode == 3) {
						tailImage7 = Image.createImage(("/tail_07" + ".png"));
						game5Back = new Image[] { Image.createImage(("/game5_back01" + ".png")),
								Image.createImage(("/game5_back02" + ".png")) };
						game5Body = new Image[] { Image.createImage(("/game5_body" + ".png")),
								Image.createImage(("/game5_Cputa" + ".png")),
								Image.createImage(("/game5_Fputa" + ".png")) };
						game5Catch = Image.createImage(("/game5_catch" + ".png"));
						game5Option = Image.createImage(("/game5_option" + ".png"));
						game5Hair = Image.createImage(("/game5_hair" + ".png"));
						game2Text = Image.createImage(("/game2_text01" + ".png"));

						readyImage = Image.createImage(("/ready_img" + ".png"));
						startImage = Image.createImage(("/start_img" + ".png"));
						countImage = Image.createImage(("/count_img" + ".png"));
						pointIcon = Image.createImage(("/point_icon" + ".png"));
						pointHeart = Image.createImage(("/point_hart" + ".png"));
						pointX = Image.createImage(("/point_x" + ".png"));
						gameMent = Image.createImage(("/game_ment" + ".png"));
					} else if (gameMode == 4) {
						// gameMode 4 loads its own selectIcon and topBanner, which setupScreen
						// draws into its background.
						readyImage = Image.createImage(("/ready_img" + ".png"));
						startImage = Image.createImage(("/start_img" + ".png"));
						countImage = Image.createImage(("/count_img" + ".png"));

						game6Back = Image.createImage(("/game6_back" + ".png"));
						game6Num = Image.createImage(("/game6_num" + ".png"));
						game6Puta = Image.createImage(("/game6_puta" + ".png"));

						game6Action = Image.createImage(("/game6_action" + ".png"));
						gameMent = Image.createImage(("/game_ment" + ".png"));

						selectIcon = Image.createImage(("/select_icon" + ".png"));
						topBanner = Image.createImage(("/bener_top" + ".png"));
					}
				}
			}

			else if (screenState == 6 || screenState == 7 || screenState == 8 || screenState == 9) {

			} else if (screenState == 10) {
				// Ending set for drawOpening. It mirrors the opening set, with endText and the
				// tail_04 to tail_06 tiles that drawBackground patterns 4 to 7 use.
				openAnim = Image.createImage(("/open_ani1" + ".png"));
				tailImage4 = Image.createImage(("/tail_04" + ".png"));
				tailImage5 = Image.createImage(("/tail_05" + ".png"));
				tailImage6 = Image.createImage(("/tail_06" + ".png"));
				selectIcon = Image.createImage(("/select_icon" + ".png"));
				topBanner = Image.createImage(("/bener_top" + ".png"));
				backPuta = Image.createImage(("/back_puta" + ".png"));
				skipImage = Image.createImage(("/skip" + ".png"));
				endHead = Image.createImage(("/end_head" + ".png"));
				endBody1 = Image.createImage(("/end_body01" + ".png"));
				openFace1 = Image.createImage(("/open_face01" + ".png"));
				openFace2 = Image.createImage(("/open_face02" + ".png"));
				textBox = Image.createImage(("/text_box01" + ".png"));
				endText = Image.createImage(("/end_text" + ".png"));
			}
		} catch (Exception e) {
		}
		// A collection runs after each load, so the images freed by releaseImages can be reclaimed
		// before the next screen grows.
		System.gc();
	}

	/**
	 * Drops the images of the screen being left so they can be collected before the next set
	 * loads. It must run while screenState, subState and gameMode still describe that screen;
	 * changing them first would clear a different set. State 0 clears only the logo, because
	 * states 1 and 2 keep drawing the images loaded with it.
	 */
	public void releaseImages() {
		if (screenState == 0) {
			blankImage = null;
			logoImage = null;
		} else if (screenState == 1) {
			titleImage = null;
			pressKeyImage = null;
			copyrightImage = null;
		} else if (screenState == 2) {
			// Leaving the opening also drops tailImage1 to tailImage3, which came with the logo
			// set; the menu set loads its own tail tiles.
			openAnim = null;
			tailImage1 = null;
			tailImage2 = null;
			tailImage3 = null;
			selectIcon = null;
			topBanner = null;
			backPuta = null;
			skipImage = null;
			endHead = null;
			endBody1 = null;
			openFace1 = null;
			openFace2 = null;
			textBox = null;
			openTextPlay = null;
			openText = null;
		} else if (screenState == 3 || screenState == 4) {
			// putaBener1 and putaBener2 are not cleared here, which keeps the banner drawPanel
			// uses available on every later screen.
			tailImage1 = null;
			tailImage2 = null;
			tailImage7 = null;
			selectIcon = null;

			menuPuta1 = null;
			menuPuta2 = null;
			menuPuta3 = null;

			menuEffect1 = null;
			menuEffect2 = null;

			menuText = null;
			menuNum = null;
			menuTitle1 = null;
			menuTitle2 = null;
			gameIcon = null;
			selectMenu = null;

			menu2Text = null;
			gameBox = null;
			menu2Arrow = null;
			menu2Num = null;
			menuPuta = null;

			propertyImg = null;
			propertySelect = null;
			pageMove = null;

		} else if (screenState == 5) {
			// subState 4 means the result set is in memory, so that set is cleared instead of a
			// game set. Callers rely on subState still being 4 at this point.
			if (subState == 4) {
				tailImage1 = null;
				tailImage2 = null;
				tailImage4 = null;
				tailImage5 = null;
				endBody1 = null;
				endBody2 = null;
				endHead = null;
				endFputa = null;
				selectIcon = null;
				endMenu = null;
				endTitle = null;
				endPoint = null;
				overImage = null;
				game6Num = null;
			} else {
				if (gameMode == 0) {
					tailImage1 = null;

					game1Back = null;
					game1Head = null;
					game1Shock = null;

					game1Body = null;
					game1Puta = null;
					game1Key = null;
					game1FailPuta = null;
					game1FailHair = null;

					pointIcon = null;
					pointX = null;
					countImage = null;
					readyImage = null;
					startImage = null;
				} else if (gameMode == 1) {
					tailImage7 = null;
					game2Back = null;

					pointIcon = null;
					pointX = null;
					countImage = null;

					game2Body = null;
					game2Face = null;
					game2Hair = null;
					game2FailHair = null;
					game2Option = null;
					game2Puta = null;
					game2Scarf = null;
					game2RText = null;
					game2Text = null;
					game2Line = null;
					gameMent = null;
				} else if (gameMode == 6) {

				} else if (gameMode == 2) {
					tailImage7 = null;
					readyImage = null;
					startImage = null;
					countImage = null;

					pointIcon = null;
					pointHeart = null;
					pointX = null;

					game4Back = null;
					game4Puta = null;
					game4Action = null;
					game4Hair = null;

					gameMent = null;
				} else if (gameMode == 3) {
					tailImage7 = null;
					readyImage = null;
					startImage = null;
					countImage = null;
					pointIcon = null;
					pointHeart = null;
					pointX = null;
					game5Back = null;
					game5Body = null;
					game5Catch = null;
					game5Option = null;
					game5Hair = null;
					gameMent = null;
					game2Text = null;
				} else if (gameMode == 4) {
					readyImage = null;
					startImage = null;
					countImage = null;

					game6Back = null;
					game6Num = null;
					game6Puta = null;
					game6Action = null;
					gameMent = null;

					selectIcon = null;
					topBanner = null;
				}
			}
		} else if (screenState == 10) {
			openAnim = null;
			tailImage4 = null;
			tailImage5 = null;
			tailImage6 = null;
			selectIcon = null;
			topBanner = null;
			backPuta = null;
			skipImage = null;
			endHead = null;
			endBody1 = null;
			openFace1 = null;
			openFace2 = null;
			textBox = null;
			endText = null;
		}
		System.gc();
	}

	/**
	 * stats[6] is the stored on/off setting. duration is in milliseconds, as Display.vibrate takes
	 * it.
	 */
	public void vibrate(int duration) {
		int vibrationSetting = stats[6];
		if (vibrationSetting == 1) {
			display.vibrate(duration);
		}
	}

	/**
	 * Reloads the current screen's images and asks for a full repaint. The offscreen background is
	 * left as it is.
	 */
	public void reloadAndRepaint() {
		loadImages();
		repaint(0, 0, screenWidth, screenHeight);
	}

	Midlet midlet;
	RecordStore rs = null;
	/**
	 * Graphics of the offscreen image, kept once setupScreen first takes it. drawPanelBackground
	 * and drawResult's banner call draw through this field.
	 */
	Graphics g;
	/**
	 * False while a new background is being built; the run thread does not repaint then.
	 */
	boolean screenReady = true;

	/**
	 * Renders the static background of the current screen into the offscreen image.
	 */
	public synchronized void setupScreen() {
		// Cleared first so the run thread skips its repaint while the background is half built.
		// The last line of the method sets it back.
		screenReady = false;
		if (g == null) {
			g = offscreen.getGraphics();
		}

		// A full white clear, so patterns that fill only some columns show white elsewhere instead
		// of the previous screen's pixels.
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0xffffff);
		g.fillRect(0, 0, screenWidth, screenHeight);
		if (screenState == 0) {
			drawBackground(g, 0);
		} else if (screenState == 1) {
			drawBackground(g, 0);
		} else if (screenState == 2) {
			drawBackground(g, 0);
		} else if (screenState == 3) {
			drawBackground(g, 0);
		} else if (screenState == 4) {
			drawBackground(g, 0);
		} else if (screenState == 5) {
			if (gameMode == 0) {
				drawBackground(g, 0);
				// gameMode 0 scene: five ground tiles 43 px apart from x -30 cover the width,
				// followed by the fixed props, the key strip and the gauge trough.
				g.drawImage(game1Back[7], -30, 98, 0);
				g.drawImage(game1Back[7], 13, 98, 0);
				g.drawImage(game1Back[7], 56, 98, 0);
				g.drawImage(game1Back[7], 99, 98, 0);
				g.drawImage(game1Back[7], 142, 98, 0);
				g.drawImage(game1Back[0], 56, 7, 0);
				g.drawImage(game1Back[1], 93, 25, 0);
				g.drawImage(game1Back[2], 145, 0, 0);
				g.drawImage(game1Back[3], 147, 28, 0);
				g.drawImage(game1Back[3], 147, 40, 0);
				g.drawImage(game1Back[4], 56, 49, 0);
				g.drawImage(game1Back[5], 131, 45, 0);
				g.drawImage(game1Back[6], 163, 73, 0);
				g.drawImage(game1Key, 29, 114, 0);
				g.drawImage(game1Back[1], 4, 7, 0);
				g.drawImage(game1Back[1], -48, 7, 0);
				g.drawImage(game1Back[1], 4, 25, 0);
				g.drawImage(game1Back[1], -48, 25, 0);
				g.drawImage(game1Back[1], 4, 51, 0);
				g.drawImage(game1Back[1], -48, 51, 0);
				drawTimerBar(g, 0);
				drawPanel(g);

				// Seven bodies at x 96, 65, ..., -90, one under each head that paint draws at 95 -
				// 31i.
				for (int index = 0; index < 7; index++) {
					g.drawImage(game1Body, 96 - (index * 31), 86, 0);
				}
			} else if (gameMode == 1) {
				// gameMode 1 draws a striped counter at baseY + 29, with a pink part from x 97,
				// and the background pieces over it.
				drawBackground(g, 9);
				g.setColor(0x004184);
				g.fillRect(0, baseY + 29, screenWidth, 19);
				g.setColor(0x84c3c6);
				g.fillRect(0, baseY + 30, screenWidth, 15);
				g.setColor(0xff68a0);
				g.fillRect(97, baseY + 30, 176, 15);
				g.drawImage(game2Back[0], 61, 23, 0);
				g.drawImage(game2Back[1], 20, 21, 0);
				g.drawImage(game2Back[2], 112, 23, 0);
				g.drawImage(game2Back[3], 83, 117, 0);
				drawSprite(game2Back[4], 8, baseY + 33, 0, 0, 23, 10, g);
				drawSprite(game2Back[4], 45, baseY + 33, 0, 0, 23, 10, g);
				drawSprite(game2Back[4], 100, baseY + 33, 23, 0, 23, 10, g);
				g.setClip(0, 0, screenWidth, screenHeight);
				drawTimerBar(g, 13);
				drawPanel(g);
			} else if (gameMode == 2) {
				drawBackground(g, 9);
				int shift = 0;

				// gameMode 2 builds the two door rows, at baseY + 44 and baseY - 19, tile by tile.
				// shift grows 11 px per step and is shared by both rows; it is pulled back at
				// steps 2 and 4 and pushed at step 9. Step 8 skips a lower tile and steps 1 and 3
				// skip upper ones. Source offsets 25 and 12 are edge pieces drawn next to those
				// openings.
				for (int step = 0; step < 13; step++) {

					if (step == 7) {
						drawSprite(game4Back[0], gridLeft + shift + 1, baseY + 44, 25, 0, 12, 14, g);
					} else if (step != 8) {
						if (step == 9) {
							shift += 3;
							drawSprite(game4Back[0], gridLeft + shift, baseY + 44, 12, 0, 13, 14, g);
						} else if (step == 10) {
							drawSprite(game4Back[0], gridLeft + shift, baseY + 44, 0, 0, 12, 14, g);
						} else {
							drawSprite(game4Back[0], gridLeft + shift, baseY + 44, 0, 0, 12, 14, g);
						}
					}

					if (step != 1) {
						if (step == 2) {
							shift--;
							drawSprite(game4Back[0], gridLeft + shift + 1, baseY - 19, 25, 0, 12, 14,
									g);
						} else if (step != 3) {
							if (step == 4) {
								shift -= 7;
								drawSprite(game4Back[0], gridLeft + shift + 10, baseY - 19, 12, 0,
										13, 14, g);
							} else {
								drawSprite(game4Back[0], gridLeft + shift + 10, baseY - 19, 0, 0,
										12, 14, g);
							}
						}
					}

					shift += 11;
				}

				// Extra tiles at fixed offsets fill both ends of the two rows, outside the stepped
				// part.
				drawSprite(game4Back[0], (gridLeft - 29), baseY + 44, 0, 0, 12, 14, g);
				drawSprite(game4Back[0], (gridLeft - 28), baseY + 44, 0, 0, 12, 14, g);
				drawSprite(game4Back[0], (gridLeft - 17), baseY + 44, 0, 0, 12, 14, g);
				drawSprite(game4Back[0], (gridLeft - 6), baseY + 44, 0, 0, 12, 14, g);
				drawSprite(game4Back[0], (gridLeft + 5), baseY + 44, 0, 0, 12, 14, g);
				drawSprite(game4Back[0], (gridLeft + 137), baseY + 44, 0, 0, 12, 14, g);
				drawSprite(game4Back[0], (gridLeft + 126), baseY + 44, 0, 0, 12, 14, g);
				drawSprite(game4Back[0], (gridLeft + 115), baseY + 44, 0, 0, 12, 14, g);
				drawSprite(game4Back[0], (gridLeft - 29), baseY - 19, 0, 0, 12, 14, g);
				drawSprite(game4Back[0], (gridLeft - 28), baseY - 19, 0, 0, 12, 14, g);
				drawSprite(game4Back[0], (gridLeft - 17), baseY - 19, 0, 0, 12, 14, g);
				drawSprite(game4Back[0], (gridLeft - 6), baseY - 19, 0, 0, 12, 14, g);
				drawSprite(game4Back[0], (gridLeft + 5), baseY - 19, 0, 0, 12, 14, g);
				drawSprite(game4Back[0], (gridLeft + 137), baseY - 19, 0, 0, 12, 14, g);
				drawSprite(game4Back[0], (gridLeft + 126), baseY - 19, 0, 0, 12, 14, g);
				drawSprite(game4Back[0], (gridLeft + 115), baseY - 19, 0, 0, 12, 14, g);
				drawSprite(game4Back[0], (gridLeft + 100), baseY - 19, 0, 0, 12, 14, g);
				g.setClip(0, 0, screenWidth, screenHeight);
				drawTimerBar(g, 13);
				drawPanel(g);
			} else if (gameMode == 3) {
				drawBackground(g, 9);
				// Thirty 6 px strips (180 px) run along the top, and eleven 16 px columns (176 px)
				// form the conveyor, each column three 7 px bands deep.
				for (int index = 0; index < 30; index++) {
					g.drawImage(game5Back[1], index * 6, 3, 0);
					if (index < 11) {
						g.drawImage(game5Back[0], index * 16, 106, 0);
						drawSprite(game5Back[0], index * 16, baseY + 36, 0, 11, 16, 7, g);
						drawSprite(game5Back[0], index * 16, baseY + 43, 0, 11, 16, 7, g);
						drawSprite(game5Back[0], index * 16, baseY + 50, 0, 11, 16, 7, g);
						g.setClip(0, 0, screenWidth, screenHeight);
					}
				}

				g.setColor(0x0068a0);
				g.drawLine(0, baseY + 57, screenWidth, baseY + 57);
				drawTimerBar(g, 32);
				drawPanel(g);
			} else if (gameMode == 4) {
				// gameMode 4 uses flat colour panels instead of a tile pattern, then a 120x96
				// board starting at gridLeft.
				g.setColor(0x840084);
				g.fillRect(0, 0, screenWidth, screenHeight);
				g.setColor(0xc6c384);
				g.fillRect(gridLeft, gridTop + 12, 120, 96);
				g.setColor(0xd0ffff);
				g.fillRect(68, gridTop + 12, 40, 32);
				g.fillRect(gridLeft, gridTop + 24, 60, 32);
				g.fillRect(108, gridTop + 44, 40, 32);
				g.fillRect(68, gridTop + 76, 40, 32);
				g.setColor(0xffffc6);
				g.fillRect(gridLeft + 10, gridTop + 3, 79, 4);

				drawPanel(g);

				drawSprite(game6Back, 29, 21, 20, 0, 10, 9, g);
				drawSprite(game6Back, 116, 22, 0, 1, 20, 11, g);
				drawSprite(selectIcon, 1, 1, 0, 0, 20, 21, g);
				g.setClip(0, 0, screenWidth, screenHeight);
				g.drawImage(topBanner, 21, 3, 0);
			}
		} else if (screenState == 6) {
			// A help topic gets the pattern 12 tiles with a black panel; the index reuses the
			// plain menu background.
			if (helpPage != 0) {
				drawBackground(g, 12);

				g.setColor(0, 0, 0);
				drawPanelBackground();
			} else {
				drawBackground(g, 0);
			}
		} else if (screenState == 7) {
			drawBackground(g, 12);
			g.setColor(0, 0, 0);
			drawPanelBackground();
		} else if (screenState == 8) {
			drawBackground(g, 12);
			g.setColor(0, 0, 0);
			drawPanelBackground();
		} else if (screenState == 9) {
			// A white sheet for the recommend dialog; helpSubPage picks the tiles around it.
			if (helpSubPage == 0) {
				drawBackground(g, 12);
			} else {
				drawBackground(g, 0);
			}

			g.setColor(255, 255, 255);
			g.fillRect(8, 23, 160, 153);
		} else if (screenState == 10) {
			drawBackground(g, 4);
		}

		screenReady = true;
	}

	/**
	 * Fills the shared panel area through g with whatever colour the caller set just before.
	 */
	public void drawPanelBackground() {
		g.fillRect(8, 35, 160, 113);
	}

	/**
	 * Draws the w x h region at (x, y) of the image at (destX, destY).
	 */
	public void drawSprite(Image image, int destX, int destY, int x, int y, int w, int h, Graphics g) {
		// The clip confines the image to the w x h frame and stays in force after return, so
		// callers call setClip(0, 0, screenWidth, screenHeight) before drawing full images again.
		// Anchor 20 is TOP | LEFT.
		g.setClip(destX, destY, w, h);
		g.drawImage(image, destX - x, destY - y, 20);
	}

	/**
	 * Dialog scene shared by the opening and the ending: four background figures and the main
	 * character. The skipImage sign appears on every screen except the ending.
	 */
	public void drawEndCharacter(Graphics g) {
		g.drawImage(backPuta, 28, 46, 0);
		g.drawImage(backPuta, 55, 58, 0);
		g.drawImage(backPuta, 83, 42, 0);
		g.drawImage(backPuta, 112, 57, 0);

		if (screenState != 10) {
			g.drawImage(skipImage, 144, 200, 0);
		}

		g.drawImage(endHead, 31, 96, 0);
		g.drawImage(openFace1, 59, 121, 0);
		g.drawImage(endBody1, 57, 132, 0);
	}

	/**
	 * This is the ending sequence (screenState 10), entered with introPhase 1, introStep 0 and
	 * scrollX 15. The dialog runs first. Then phase 0 walks the character from 15 to -85 and sets
	 * screenState 11, which makes paint close the application.
	 */
	public void drawOpening(Graphics g) {
		g.drawImage(offscreen, 0, 0, 0);
		if (introPhase == 0) {

			g.drawImage(backPuta, 28, 46, 0);
			g.drawImage(backPuta, 55, 58, 0);
			g.drawImage(backPuta, 83, 42, 0);
			g.drawImage(backPuta, 112, 57, 0);

			// scrollX moves in steps of 5, so it is a multiple of 10 on every other frame and the
			// two walk frames alternate.
			if (scrollX % 10 == 0) {
				drawSprite(openAnim, 28 + scrollX, 96, 0, 4, 71, 65, g);
			} else {
				drawSprite(openAnim, 28 + scrollX, 96, 72, 0, 75, 65, g);
			}
			// After the dialog, introStep is 1 and scrollX is 15, so the first test fails. The
			// walk then runs from 15 down to -85 in 20 steps before the application is closed.
			if (scrollX <= 30 && introStep == 0) {
				introPhase = 1;
			} else if (scrollX <= -85 && introStep == 1) {
				screenState = 11;
			} else {
				scrollX -= 5;
			}
		}
		else if (introPhase == 1) {
			if (introStep <= 0) {
				drawBackground(g, 5);
				drawEndCharacter(g);
				g.drawImage(textBox, 98, 96, 0);
			} else if (introStep <= 1) {
				drawBackground(g, 6);

				drawEndCharacter(g);
				g.drawImage(textBox, 98, 96, 0);
			} else if (introStep <= 2) {
				drawBackground(g, 7);

				drawEndCharacter(g);
				g.drawImage(textBox, 98, 96, 0);
			} else if (introStep <= 5) {

				drawBackground(g, 7);

				drawEndCharacter(g);
				g.drawImage(textBox, 98, 96, 0);
				g.drawImage(endText, 102, 98, 0);
			} else if (introStep <= 8) {
				drawBackground(g, 7);
				drawEndCharacter(g);
				g.drawImage(openFace2, 63, 131, 0);
				g.drawImage(textBox, 98, 96, 0);
				g.drawImage(endText, 102, 98, 0);
			} else if (introStep <= 9) {
				drawBackground(g, 6);
				drawEndCharacter(g);
				g.drawImage(openFace2, 63, 131, 0);

				g.drawImage(textBox, 98, 96, 0);
				g.drawImage(endText, 102, 98, 0);
			} else {
				// After introStep 10 the dialog ends. introStep++ below leaves it at 1, which
				// phase 0 reads as dialog done.
				introStep = 0;
				introPhase = 0;
				drawBackground(g, 4);
				drawEndCharacter(g);
			}
			introStep++;
		}
		drawSprite(selectIcon, 1, 1, 0, 0, 20, 21, g);

		g.setClip(0, 0, screenWidth, screenHeight);
		g.drawImage(topBanner, 21, 3, 0);

	}

	/**
	 * Shared by game select (screenState 4) and the help index (screenState 6, helpPage 0). It
	 * draws five game icons, the frame around the one at gameCursor, and that entry's label. The
	 * arrow alternates between x 13 and 16 on each frame.
	 */
	public void drawTitleMenu(Graphics g) {

		g.drawImage(offscreen, 0, 0, 0);

		if (screenState == 6) {
			g.drawImage(selectIcon, 48, 6, 0);
			drawSprite(menuText, 73, 12, 0, 14, 45, 14, g);
			g.setClip(0, 0, screenWidth, screenHeight);
		} else {
			g.drawImage(gameBox, 32, 6, 0);
		}

		// Five 44x40 icons cut from one strip at source x 0, 44, 88, 132 and 176: two on top, one
		// centred, two below.
		drawSprite(gameIcon, 11, 46, 0, 0, 44, 40, g);
		drawSprite(gameIcon, 122, 46, 44, 0, 44, 40, g);
		drawSprite(gameIcon, 67, 90, 88, 0, 44, 40, g);
		drawSprite(gameIcon, 11, 121, 132, 0, 44, 40, g);
		drawSprite(gameIcon, 122, 121, 176, 0, 44, 40, g);

		g.setClip(0, 0, screenWidth, screenHeight);
		// The selection frame sits 2 px left of and 3 px above its icon.
		if (gameCursor == 0) {
			g.drawImage(selectMenu, 9, 43, 0);
		} else if (gameCursor == 1) {
			g.drawImage(selectMenu, 120, 43, 0);
		} else if (gameCursor == 2) {
			g.drawImage(selectMenu, 65, 87, 0);
		} else if (gameCursor == 3) {
			g.drawImage(selectMenu, 9, 118, 0);
		} else if (gameCursor == 4) {
			g.drawImage(selectMenu, 120, 118, 0);
		}

		drawSprite(menu2Text, 50, 166, highlightRects[gameCursor][0],
				highlightRects[gameCursor][1], highlightRects[gameCursor][2],
				highlightRects[gameCursor][3], g);
		g.setClip(0, 0, screenWidth, screenHeight);

		if (blinkToggle == 0) {
			g.drawImage(menu2Arrow, 13, 166, 0);
			blinkToggle = 1;
		} else {
			g.drawImage(menu2Arrow, 16, 166, 0);
			blinkToggle = 0;
		}
	}

	public void drawPropertyScreen(Graphics g) {

		g.drawImage(offscreen, 0, 0, 0);
		drawSprite(menuText, 68, 22, 0, 28, 45, 14, g);
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(255, 255, 255);

		// stats[5] chooses which of two labels the first row shows.
		if (stats[5] == 1) {
			drawSprite(propertyImg, 85, 70, 0, 21, 15, 10, g);
		} else {
			drawSprite(propertyImg, 85, 70, 15, 21, 22, 10, g);
		}
		drawSprite(propertyImg, 45, 63, 21, 0, 20, 21, g);
		// The arrows mark the selected row at y = 39 + 20 + 32*propertyCursor + 10, which is 69
		// for row 0 and 101 for row 1.
		drawSprite(propertySelect, 72, 39 + (20 + (propertyCursor * 32)) + 10, 0, 0, 8, 11, g);
		drawSprite(propertySelect, 104, 39 + (20 + (propertyCursor * 32)) + 10, 8, 0, 8, 11, g);

		// Two 16 px slices of menuPuta[1], cut at source x 0 and 22, drawn side by side.
		drawSprite(menuPuta[1], 131, 84, 0, 0, 16, 42, g);
		drawSprite(menuPuta[1], 147, 84, 22, 0, 16, 42, g);
		drawSprite(pageMove, 83, 119, 6, 0, 15, 7, g);
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	public void drawRecommendScreen(Graphics g) {

		g.drawImage(offscreen, 0, 0, 0);

		g.setColor(255, 255, 255);
		drawSprite(menuText, 68, 8, 0, 56, 45, 14, g);
		g.setClip(0, 0, screenWidth, screenHeight);
		drawInfoDialog(g, recommendPage);
		// The screen is static, so repainting stops after this frame until the next key sets
		// needRepaint again.
		needRepaint = false;
	}

	/**
	 * drawInfoDialog draws the text lines for page 1 and the info_text image for any other value;
	 * this field is 0.
	 */
	private static int recommendPage = 0;
	public static final int helpCodeA = 17;
	public static final int helpCodeB = 22;
	/**
	 * Set when the rope, at 20 segments, finds a conveyor item under the claw. hitIndex names that
	 * item until the drop resolves at full length.
	 */
	boolean hitPending = false;
	int hitIndex = 0;
	/**
	 * Set once the gameMode 4 timer has run in selectStage 2. selectCell ignores digit keys until
	 * then, so keys pressed during the reveal frames do nothing.
	 */
	private boolean dropArmed = false;
	/**
	 * The run thread repaints only while this is true. Static screens clear it after drawing, and
	 * keyPressed sets it again unless the game is paused.
	 */
	boolean needRepaint = true;
	/**
	 * One-shot request from key handling. The run thread turns it into needRepaint, so a paused
	 * game gets one frame with the pause box.
	 */
	boolean pauseFlag = false;
	/**
	 * Request to switch to or from the in-game menu. The run thread carries it out on its next
	 * pass and clears it.
	 */
	boolean pauseRequested = false;

	public void drawInfoDialog(Graphics g, int page) {

		try {
			Image pageMoveIcon = Image.createImage(("/page_move" + ".png"));

			if (page == 1) {
				int lineOffset = 0;

				g.setClip(0, 0, screenWidth, screenHeight);
				g.setColor(0x000000);
				g.setFont(smallFont);

				g.drawString("\u7cbe\u5f69\u63a8\u8350", (screenWidth / 2), (25 + (22 * lineOffset)),
						Graphics.HCENTER | Graphics.TOP);

				lineOffset++;
				g.drawString("\u67e5\u770b\u7531\u300a\u661f\u5149\u4e92\u52a8\u300b", (screenWidth / 2), (25 + (22 * lineOffset)),
						Graphics.HCENTER | Graphics.TOP);

				lineOffset++;
				g.drawString("\u63d0\u4f9b\u7684\u7ecf\u5178\u624b\u673a\u6e38\u620f", (screenWidth / 2),
						(25 + (22 * lineOffset)), Graphics.HCENTER | Graphics.TOP);

				lineOffset++;
				g.drawString("\u3002\u9700\u8981\u7f51\u7edc\u8fde\u63a5\uff0c\u662f", (screenWidth / 2),
						(25 + (22 * lineOffset)), Graphics.HCENTER | Graphics.TOP);

				lineOffset++;
				g.drawString("\u5426\u8fde\u63a5\uff1f\uff08\u53ea\u6536GPRS", (screenWidth / 2), (25 + (22 * lineOffset)),
						Graphics.HCENTER | Graphics.TOP);

				lineOffset++;
				g.drawString("\u6570\u636e\u6d41\u91cf\u8d39\uff09", (screenWidth / 2), (25 + (22 * lineOffset)),
						Graphics.HCENTER | Graphics.TOP);

				lineOffset++;
				g.drawString("1. \u662f       2. \u5426", (screenWidth / 2), (25 + (22 * lineOffset)),
						Graphics.HCENTER | Graphics.TOP);

				lineOffset++;

				drawSprite(pageMoveIcon, 58, (27 + (22 * lineOffset)) + 1, 0, 0, 6, 7, g);
			} else {
				g.drawImage(Image.createImage("/info_text.png"), screenWidth / 2, 200 / 2,
						Graphics.HCENTER | Graphics.VCENTER);
			}
		} catch (IOException ex) {

		}
	}

	/**
	 * Draws the help text for the topic in helpPage and the page in helpSubPage. Lines are centred
	 * at x 88 and placed at y 37 + 22n; anchor 17 is TOP | HCENTER. On the row after the text, y
	 * 170, a right arrow at x 108 means a later page exists, and a left arrow at x 58 an earlier
	 * one.
	 */
	public void drawHelpText(Graphics g) {
		g.drawImage(offscreen, 0, 0, 0);
		g.setColor(255, 255, 255);
		g.setFont(smallFont);

		int lineOffset = 0;
		byte Postion = 17;
		int textX = screenWidth / 2;

		if (helpPage == 1) {
			drawSprite(menu2Text, 68, 20, highlightRects[helpPage - 1][0],
					highlightRects[helpPage - 1][1], highlightRects[helpPage - 1][2],
					highlightRects[helpPage - 1][3], g);

			g.setClip(0, 0, screenWidth, screenHeight);
			if (helpSubPage == 0) {
				lineOffset = 0;
				g.drawString("\u7ea2\u7b28\u7b28\u4e3a1\u53f7\u952e,\u7eff", textX, (37 + (22 * lineOffset)), Postion);
				lineOffset++;
				g.drawString("\u7b28\u7b28\u4e3a2\u53f7\u952e,\u7d2b\u7b28", textX, (37 + (22 * lineOffset)),
						Postion);
				lineOffset++;
				g.drawString("\u7b28\u4e3a3\u53f7\u952e. \u73a9\u5bb6\u8981", textX, (37 + (22 * lineOffset)), Postion);
				lineOffset++;
				g.drawString("\u5728\u9650\u5b9a\u65f6\u95f4\u5185,\u5c3d\u91cf", textX, (37 + (22 * lineOffset)),
						Postion);
				lineOffset++;
				g.drawString("\u591a\u591a\u7535\u51fb. \u6e38\u620f\u4e2d", textX, (37 + (22 * lineOffset)), Postion);
				lineOffset++;
				g.drawString("", 23, (37 + (22 * lineOffset)), Postion);

				lineOffset++;

				drawSprite(pageMove, 108, ((37 + (22 * lineOffset)) + 2) - 1, 21, 0, 6, 7, g);
				g.setClip(0, 0, screenWidth, screenHeight);
			} else if (helpSubPage == 1) {
				lineOffset = 0;
				g.drawString(",\u5269\u4f59\u65f6\u95f4\u4f1a\u4e0d\u65ad", textX, (37 + (22 * lineOffset)),
						Postion);
				lineOffset++;
				g.drawString("\u51cf\u5c11,\u5f53\u51c6\u786e\u5730\u7535", textX, (37 + (22 * lineOffset)), Postion);
				lineOffset++;
				g.drawString("\u5230\u7b28\u7b28\u65f6,\u4f1a\u5ef6\u957f", textX, (37 + (22 * lineOffset)),
						Postion);
				lineOffset++;
				g.drawString("\u65f6\u95f4. ", textX, (37 + (22 * lineOffset)), Postion);
				lineOffset++;
				g.drawString("", textX, (37 + (22 * lineOffset)), Postion);
				lineOffset++;
				g.drawString("", textX, (37 + (22 * lineOffset)), Postion);
				lineOffset++;

				drawSprite(pageMove, 58, ((37 + (22 * lineOffset)) + 2) - 1, 0, 0, 6, 7, g);
				g.setClip(0, 0, screenWidth, screenHeight);
			}
		} else if (helpPage == 2) {
			drawSprite(menu2Text, 68, 20, highlightRects[helpPage - 1][0],
					highlightRects[helpPage - 1][1], highlightRects[helpPage - 1][2],
					highlightRects[helpPage - 1][3], g);
			g.setClip(0, 0, screenWidth, screenHeight);

			if (helpSubPage == 0) {
				lineOffset = 0;
				g.drawString("\u5de6\u4fa7\u7b28\u7b28\u4e3a\u6807\u51c6\u7b28", textX, (37 + (22 * lineOffset)), Postion);
				lineOffset++;
				g.drawString("\u7b28,\u628a\u67d3\u53d1\u7684\u7b28\u7b28,", textX, (37 + (22 * lineOffset)), Postion);
				lineOffset++;
				g.drawString("\u4e0d\u826f\u6001\u5ea6,\u4e0d\u826f\u8863", textX, (37 + (22 * lineOffset)), Postion);
				lineOffset++;
				g.drawString("\u7740\u6216\u5e26\u4e0d\u826f\u7269\u54c1\u7684", textX, (37 + (22 * lineOffset)),
						Postion);
				lineOffset++;
				g.drawString("\u7b28\u7b28\u7ea0\u6b63\u4e3a\u6807\u51c6\u7b28", textX, (37 + (22 * lineOffset)),
						Postion);
				lineOffset++;
				g.drawString("", textX, (37 + (22 * lineOffset)), 0);

				lineOffset++;

				drawSprite(pageMove, 108, ((37 + (22 * lineOffset)) + 2) - 1, 21, 0, 6, 7, g);
				g.setClip(0, 0, screenWidth, screenHeight);
			} else if (helpSubPage == 1) {
				lineOffset = 0;
				g.drawString("\u7b28. \u53d1\u578b(1),\u8868\u60c5", textX, (37 + (22 * lineOffset)),
						Postion);
				lineOffset++;
				g.drawString("(2),\u670d\u88c5(4),\u6ca1\u6536", textX, (37 + (22 * lineOffset)),
						Postion);
				lineOffset++;
				g.drawString("(5),\u603b\u5171\u68c0\u67e54\u4e2a", textX, (37 + (22 * lineOffset)),
						Postion);
				lineOffset++;
				g.drawString("\u9879\u76ee\u7136\u540e\u6309(6)\u53f7", textX, (37 + (22 * lineOffset)), Postion);
				lineOffset++;
				g.drawString("\u952e\u5bf9\u7b28\u7b28\u8fdb\u884c\u901a\u8fc7. ", textX, (37 + (22 * lineOffset)), Postion);
				lineOffset++;
				g.drawString("", textX, (37 + (22 * lineOffset)), Postion);
				lineOffset++;

				drawSprite(pageMove, 58, ((37 + (22 * lineOffset)) + 2) - 1, 0, 0, 6, 7, g);
				g.setClip(0, 0, screenWidth, screenHeight);
			}
		} else if (helpPage == 3) {
			drawSprite(menu2Text, 53, 20, highlightRects[helpPage - 1][0],
					highlightRects[helpPage - 1][1], highlightRects[helpPage - 1][2],
					highlightRects[helpPage - 1][3], g);
			g.setClip(0, 0, screenWidth, screenHeight);

			if (helpSubPage == 0) {
				lineOffset = 0;
				g.drawString("\u4ece\u4e0a\u4e0b\u79fb\u52a8\u7684\u7b28\u7b28", textX, (37 + (22 * lineOffset)), Postion);
				lineOffset++;
				g.drawString("\u4e2d,\u8dcc\u843d\u7d2b\u7b28\u7b28. ", textX, (37 + (22 * lineOffset)), Postion);
				lineOffset++;
				g.drawString("\u82e5\u8dcc\u843d\u7ea2\u8272,\u7eff\u8272", textX, (37 + (22 * lineOffset)), Postion);
				lineOffset++;
				g.drawString("\u7b28\u7b28, \u751f\u547d(\u7ea2\u5fc3)", textX, (37 + (22 * lineOffset)),
						Postion);
				lineOffset++;
				g.drawString("\u6570\u4f1a\u51cf\u5c11,\u51cf\u5c11\u81f3", textX, (37 + (22 * lineOffset)), Postion);
				lineOffset++;
				g.drawString("", textX, (37 + (22 * lineOffset)), Postion);

				lineOffset++;

				drawSprite(pageMove, 108, ((37 + (22 * lineOffset)) + 2) - 1, 21, 0, 6, 7, g);
				g.setClip(0, 0, screenWidth, screenHeight);
			} else if (helpSubPage == 1) {

				lineOffset = 0;
				g.drawString("\u96f6\u6e38\u620f\u5c06\u7ed3\u675f. \u5de6", textX, (37 + (22 * lineOffset)), Postion);
				lineOffset++;
				g.drawString("\u65b9\u5411\u952e:\u6253\u5f00\u4e0a\u4fa7\u6728", textX, (37 + (22 * lineOffset)),
						Postion);
				lineOffset++;
				g.drawString("\u677f. \u53f3\u65b9\u5411\u952e:\u6253\u5f00", textX, (37 + (22 * lineOffset)), Postion);
				lineOffset++;
				g.drawString("\u4e0b\u4fa7\u6728\u677f. ", textX, (37 + (22 * lineOffset)), Postion);
				lineOffset++;
				g.drawString("\u786e\u8ba4\u952e:\u540c\u65f6\u6253\u5f00. ", textX, (37 + (22 * lineOffset)), Postion);
				lineOffset++;
				g.drawString("", textX, (37 + (22 * lineOffset)), Postion);
				lineOffset++;

				drawSprite(pageMove, 58, ((37 + (22 * lineOffset)) + 2) - 1, 0, 0, 6, 7, g);
				g.setClip(0, 0, screenWidth, screenHeight);
			}
		} else if (helpPage == 4) {
			drawSprite(menu2Text, 68, 20, highlightRects[helpPage - 1][0],
					highlightRects[helpPage - 1][1], highlightRects[helpPage - 1][2],
					highlightRects[helpPage - 1][3], g);
			g.setClip(0, 0, screenWidth, screenHeight);

			if (helpSubPage == 0) {

				lineOffset = 0;
				g.drawString("\u73a9\u5bb6\u8981\u7b5b\u9009\u51fa", textX, (37 + (22 * lineOffset)), Postion);
				lineOffset++;
				g.drawString("\u6807\u51c6\u7b28\u7b28\u4e4b\u5916\u7684\u6234", textX, (37 + (22 * lineOffset)), Postion);
				lineOffset++;
				g.drawString("\u8033\u7f69\u7684\u53d1\u578b\u4e0d\u540c\u7684,", textX, (37 + (22 * lineOffset)),
						Postion);
				lineOffset++;
				g.drawString("\u9762\u5b54\u4e0d\u540c\u7684\u7b28\u7b28. ", textX, (37 + (22 * lineOffset)), Postion);
				lineOffset++;
				g.drawString("\u82e5\u51fa\u73b0\u5931\u8bef,\u751f\u547d", textX, (37 + (22 * lineOffset)), Postion);
				lineOffset++;
				g.drawString("", textX, (37 + (22 * lineOffset)), Postion);

				lineOffset++;

				drawSprite(pageMove, 108, ((37 + (22 * lineOffset)) + 2) - 1, 21, 0, 6, 7, g);

				g.setClip(0, 0, screenWidth, screenHeight);
			} else if (helpSubPage == 1) {

				lineOffset = 0;
				g.drawString("(\u7ea2\u5fc3) \u6570\u4f1a\u51cf\u5c11,", textX, (37 + (22 * lineOffset)), Postion);
				lineOffset++;
				g.drawString("\u51cf\u5c11\u81f3\u96f6\u6e38\u620f\u5c06\u7ed3", textX, (37 + (22 * lineOffset)), Postion);
				lineOffset++;
				g.drawString("\u675f. \u7528\u5de6\u53f3(\u5de6\u53f3", textX, (37 + (22 * lineOffset)), Postion);
				lineOffset++;
				g.drawString("\u65b9\u5411\u952e)\u65b9\u5411\u952e\u9009\u597d", textX, (37 + (22 * lineOffset)), Postion);
				lineOffset++;
				g.drawString("", textX, (37 + (22 * lineOffset)), Postion);
				lineOffset++;
				g.drawString("", textX, (37 + (22 * lineOffset)), Postion);
				lineOffset++;

				// The middle page of topic 4 shows both arrows.
				drawSprite(pageMove, 108, ((37 + (22 * lineOffset)) + 2) - 1, 21, 0, 6, 7, g);
				drawSprite(pageMove, 58, ((37 + (22 * lineOffset)) + 2) - 1, 0, 0, 6, 7, g);
				g.setClip(0, 0, screenWidth, screenHeight);
			} else if (helpSubPage == 2) {

				lineOffset = 0;
				g.drawString("\u4f4d\u7f6e,\u7136\u540e\u53ca\u65f6\u6309", textX, (37 + (22 * lineOffset)), Postion);
				lineOffset++;
				g.drawString("\u786e\u8ba4\u952e\u7b5b\u9009\u51fa\u4e0d\u826f", textX, (37 + (22 * lineOffset)), Postion);
				lineOffset++;
				g.drawString("\u7b28\u7b28. ", textX, (37 + (22 * lineOffset)), Postion);
				lineOffset++;
				g.drawString("", textX, (37 + (22 * lineOffset)), Postion);
				lineOffset++;
				g.drawString("", textX, (37 + (22 * lineOffset)), Postion);
				lineOffset++;
				g.drawString("", textX, (37 + (22 * lineOffset)), Postion);
				lineOffset++;

				drawSprite(pageMove, 58, ((37 + (22 * lineOffset)) + 2) - 1, 0, 0, 6, 7, g);
				g.setClip(0, 0, screenWidth, screenHeight);
			}
		} else if (helpPage == 5) {
			drawSprite(menu2Text, 63, 20, highlightRects[helpPage - 1][0],
					highlightRects[helpPage - 1][1], highlightRects[helpPage - 1][2],
					highlightRects[helpPage - 1][3], g);
			g.setClip(0, 0, screenWidth, screenHeight);
			if (helpSubPage == 0) {
				lineOffset = 0;
				g.drawString("\u73a9\u5bb6\u8981\u5728\u9650\u5b9a\u65f6\u95f4", textX, (37 + (22 * lineOffset)), Postion);
				lineOffset++;
				g.drawString("\u5185,\u5229\u75281-9\u53f7\u952e,", textX, (37 + (22 * lineOffset)), Postion);
				lineOffset++;
				g.drawString("\u4ece9\u4e2a\u56fe\u4e2d\u62bd\u9009\u51fa", textX, (37 + (22 * lineOffset)), Postion);
				lineOffset++;
				g.drawString("1-3\u4e2a\u9519\u8bef\u7684\u56fe. ", textX, (37 + (22 * lineOffset)), Postion);
				lineOffset++;
				g.drawString("\u8bb0\u4f4f\u8981\u6293\u7d27\u65f6\u95f4\u5662!", textX, (37 + (22 * lineOffset)), Postion);
				lineOffset++;
				g.drawString("", textX, (37 + (22 * lineOffset)), 0);
			}
		}

		// The middle piece of pageMove, source x 6 and 15 px wide, is drawn between the arrow
		// spots on every topic.
		drawSprite(pageMove, 78, 170, 6, 0, 15, 7, g);

		g.setClip(0, 0, screenWidth, screenHeight);
		// Leaves a proportional small font on the screen Graphics for whatever draws next in this
		// frame.
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
				Font.SIZE_SMALL));
	}

	/**
	 * Five labels at x 26, and the best scores stats[0] to stats[4] right-aligned at x 150, one
	 * row per game, 22 px apart from y 37.
	 */
	public void drawStatsScreen(Graphics g) {
		g.drawImage(offscreen, 0, 0, 0);
		drawSprite(menuText, 68, 22, 0, 42, 45, 14, g);
		g.setClip(0, 0, screenWidth, screenHeight);

		g.setColor(255, 255, 255);

		g.setFont(smallFont);

		if (statsPage == 0) {
			int lineOffset = 0;

			g.drawString("\u7535\u51fb\u7b28\u7b28:", 26, (37 + (22 * lineOffset)), 0);
			lineOffset++;
			g.drawString("\u68c0\u67e5\u7b28\u7b28:", 26, (37 + (22 * lineOffset)), 0);
			lineOffset++;

			g.drawString("\u8dcc\u843d\u7b28\u7b28:", 26, (37 + (22 * lineOffset)), 0);
			lineOffset++;
			g.drawString("\u7b5b\u9009\u7b28\u7b28:", 26, (37 + (22 * lineOffset)), 0);
			lineOffset++;
			g.drawString("\u62bd\u9009\u7b28\u7b28:", 26, (37 + (22 * lineOffset)), 0);
			lineOffset++;

			lineOffset = 0;

			g.drawString(stats[0] + "\u4e2a", 150, (37 + (22 * lineOffset)), Graphics.RIGHT
					| Graphics.TOP);
			lineOffset++;

			g.drawString(stats[1] + "\u4e2a", 150, (37 + (22 * lineOffset)), Graphics.RIGHT
					| Graphics.TOP);
			lineOffset++;

			g.drawString(stats[2] + "\u4e2a", 150, (37 + (22 * lineOffset)), Graphics.RIGHT
					| Graphics.TOP);
			lineOffset++;

			g.drawString(stats[3] + "\u4e2a", 150, (37 + (22 * lineOffset)), Graphics.RIGHT
					| Graphics.TOP);
			lineOffset++;

			g.drawString(stats[4] + "\u4e2a", 150, (37 + (22 * lineOffset)), Graphics.RIGHT
					| Graphics.TOP);
		}

		g.setClip(0, 0, screenWidth, screenHeight);
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
				Font.SIZE_SMALL));

		if (progressActive) {
			if (progressX < screenWidth) {
				progressX += 3;
			} else {
				progressX = 0;
			}

			g.setClip(0, 0, screenWidth, screenHeight);
			g.setColor(255, 255, 255);
			g.fillRect(0, 195, screenWidth, 5);
			g.setColor(255, 0, 0);
			g.fillRect(0, 195, progressX, 5);

			progressTimer++;

			// 600 frames at about 200 ms each is roughly two minutes.
			if (progressTimer > 600) {
				progressActive = false;
				progressX = 0;
				progressTimer = 0;

				try {
					dataStream.close();
					connection.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Tiles the 16x16 background pattern with the given number.
	 */
	public void drawBackground(Graphics g, int pattern) {

		// i walks 16 px rows (14 rows, 224 px) and index walks 16 px columns (12 columns, 192 px),
		// enough to cover 176x220. pattern picks the tile image and which columns are drawn.
		// Offsets of -4 or -8 move a column off the 16 px grid.
		int loopWidth = 12;
		int loopHigh = 14;
		for (int i = 0; i < loopHigh; i++) {
			for (int index = 0; index < loopWidth; index++) {

				if (pattern == 0) {
					g.drawImage(tailImage1, index * 16, i * 16, 0);
				} else if (pattern == 1) {
					// The break ends the row right after column 5, so pattern 1 draws a single
					// column shifted 4 px left; pattern 5 does the same with tailImage6.
					if (index == 5) {
						g.drawImage(tailImage3, index * 16 - 4, i * 16, 0);
						break;
					}
				} else if (pattern == 2) {
					if (index == 5) {
						g.drawImage(tailImage2, index * 16 - 8, i * 16, 0);
					}
				} else if (pattern == 3) {

					if (index == 4 || index == 5 || index == 6) {
						g.drawImage(tailImage2, index * 16 - 8, i * 16, 0);
					}
				} else if (pattern == 4) {

					g.drawImage(tailImage4, index * 16, i * 16, 0);
				} else if (pattern == 5) {
					if (index == 5) {
						g.drawImage(tailImage6, index * 16 - 4, i * 16, 0);
						break;
					}
				} else if (pattern == 6) {

					if (index == 5) {
						g.drawImage(tailImage5, index * 16 - 8, i * 16, 0);
					}
				} else if (pattern == 7) {

					if (index == 4 || index == 5 || index == 6) {
						g.drawImage(tailImage5, index * 16 - 8, i * 16, 0);
					}
				} else if (pattern == 8) {
					if (index == 3 || index == 4 || index == 5 || index == 6) {
						g.drawImage(tailImage2, index * 16, i * 16, 0);
					}
				} else if (pattern == 9) {
					g.drawImage(tailImage7, index * 16, i * 16, 0);
				} else if (pattern == 10) {
					// Patterns 10 and 11 draw the same columns as patterns 3 and 7.
					if (index == 4 || index == 5 || index == 6) {
						g.drawImage(tailImage2, index * 16 - 8, i * 16, 0);
					}
				} else if (pattern == 11) {
					if (index == 4 || index == 5 || index == 6) {
						g.drawImage(tailImage5, index * 16 - 8, i * 16, 0);
					}
				} else if (pattern == 12) {
					g.drawImage(tailImage7, index * 16 - 8, i * 16, 0);
				}
			}
		}

	}

	/**
	 * Every branch draws the same banner. In screenState 5 a gameMode outside 0-4 draws nothing.
	 */
	public void drawPanel(Graphics g) {
		if (screenState == 5) {
			if (gameMode == 0) {
				g.drawImage(putaBener1, 20, 164, 0);
				return;
			} else if (gameMode == 1) {
				g.drawImage(putaBener1, 20, 164, 0);
				return;
			} else if (gameMode == 2) {
				g.drawImage(putaBener1, 20, 164, 0);
				return;
			} else if (gameMode == 3) {
				g.drawImage(putaBener1, 20, 164, 0);
				return;
			} else if (gameMode == 4) {
				g.drawImage(putaBener1, 20, 164, 0);
				return;
			}
		} else {
			g.drawImage(putaBener1, 20, 164, 0);
		}
	}

	/**
	 * Draws the 97x8 purple trough the gauge fills, plus the pointIcon and pointX marks, with
	 * pointHeart added for gameMode above 1. drawGauge puts the gauge at gridLeft + 16 = 44 with
	 * at most 96 px, which keeps it inside this trough starting at x 43. In gameMode 0 the trough
	 * is fixed at y 18.
	 */
	public void drawTimerBar(Graphics g, int y) {
		g.setColor(0x8f20a0);
		if (gameMode == 0) {

			g.fillRect(43, 18, 97, 8);
			g.drawImage(pointIcon, 108, 113, 0);
			g.drawImage(pointX, 118, 116, 0);
		} else {
			g.fillRect(43, y, 97, 8);

			if (gameMode > 1) {
				g.drawImage(pointHeart, 82, y - 12, 0);
				g.drawImage(pointX, 93, y - 9, 0);
			}
			g.drawImage(pointIcon, 109, y - 12, 0);
			g.drawImage(pointX, 119, y - 9, 0);
		}
	}

	/**
	 * Shows "ready" then "start" before switching the game to the playing state.
	 */
	public void drawReadyCountdown(Graphics g) {
		// frameTimer 1 to 4 shows ready and 5 to 9 shows start. From 10 the game starts, about two
		// seconds after entry.
		frameTimer++;
		if (frameTimer < 5) {
			g.drawImage(readyImage, 53, 50, 0);
		} else if (frameTimer < 10) {
			g.drawImage(startImage, 53, 50, 0);
		} else if (frameTimer >= 10) {
			// gameMode 1 first slides its banner out. playerX grows 5 per frame from 0 and passes
			// 176 after 36 frames, and then the first character spawns.
			if (gameMode == 1) {
				playerX += 5;
				if (playerX > screenWidth) {
					startImage = null;
					readyImage = null;
					subState = 1;
					frameTimer = 0;
					playReaction(0);
					setPhase(modeTwo);
				}
			} else {
				// gameMode 4 jumps to the cover phase, so its first grid is hidden on the next
				// frame.
				if (gameMode == 4) {
					selectStage = 1;
				}
				// The two images are dropped once used. A replay from the result screen reloads
				// the game set, which brings them back.
				startImage = null;
				readyImage = null;
				subState = 1;
				frameTimer = 0;
				setPhase(modeTwo);
			}
		}
	}

	/**
	 * Draws a three-digit number from the digit strip.
	 */
	public void drawNumber(int x, int y, int value, Graphics g) {
		// Each digit is an 8x9 cell of countImage at source x digit * 8. For example, 127 takes
		// the cells at 8, 16 and 56.
		drawSprite(countImage, x, y, (value / 100) << 3, 0, 8, 9, g);
		int rest = value % 100;
		drawSprite(countImage, x + 8, y, (rest / 10) << 3, 0, 8, 9, g);
		int ones = rest % 10;
		drawSprite(countImage, x + 16, y, ones << 3, 0, 8, 9, g);
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	/**
	 * A gauge of width value at gridLeft + x, 6 px tall; from 70 up it turns pink.
	 */
	public void drawGauge(int x, int y, int value, Graphics g) {
		if (value < 70) {
			g.setColor(0xc6e300);
			g.fillRect(gridLeft + x, y, value, 6);
			g.setColor(0x00a200);
			g.drawRect(gridLeft + x, y, value, 6);
		} else {
			g.setColor(0xff82c6);
			g.fillRect(gridLeft + x, y, value, 6);
			g.setColor(0xff0084);
			g.drawRect(gridLeft + x, y, value, 6);
		}
	}

	/**
	 * Puts every shared counter back to its start and sets up the board for the current gameMode.
	 * subState is set to 0 before the per-game part, which matters for gameMode 2 because
	 * updateLaneGame returns at once while subState is 3.
	 */
	public void resetGame() {
		frameTimer = 0;
		progressValue = 0;
		score = 0;
		comboCount = 0;
		playerX = 0;
		scrollSpeed = 3;
		hintShown = 0;
		subState = 0;
		resultStage = 0;

		if (gameMode == 0) {
			for (int index = 0; index < 7; index++) {
				// Seven random colour codes 0 to 2 form the first queue.
				tapSequence[index] = Math.abs(random.nextInt()) % 3;
			}
			tapState = 0;
			activeIndex = 0;
			flashFrames = 0;
			missCount = 0;
		} else if (gameMode == 1) {

		} else if (gameMode == 4) {
			// The timer bar starts at 77 and drains 1 per frame, and selectCell(11) lays out the
			// first grid with one odd cell.
			progressValue = 77;
			selectStage = 0;
			scrollSpeed = 1;
			selectCell(11);
			keyAllowed = false;
		} else if (gameMode == 2) {
			// Places the first targets and the waiting entries of both lanes.
			updateLaneGame(0);
			hitLeftKind = 0;
			hitRightKind = 0;
			eventKind = 0;
			lives = 3;
		} else if (gameMode == 3) {
			// The claw starts at x 40, and conveyor items start 35 px apart at 0, 35, ..., 175.
			playerX = 40;
			startX = 40;
			gridRows = gridSize;
			for (int index = 0; index < 6; index++) {
				columnLanes[index][0] = 0;
				columnLanes[index][1] = index * 35;
			}
			columnLanes[6][0] = 1;
			lives = 5;
		}
	}

	/**
	 * Judges a press of colour index in gameMode 0 and updates score, combo and gauge.
	 */
	public void handleTap(int index) {
		final int trackId = stats[5];
		// A new colour is taken only in state 0: entry 0 moves into activeIndex, the queue shifts
		// down by one, and a random code fills entry 6.
		if (tapState == 0) {
			activeIndex = tapSequence[0];
			for (int shift = 0; shift < 6; shift++) {
				tapSequence[shift] = tapSequence[shift + 1];
			}
			tapSequence[6] = Math.abs(random.nextInt()) % 3;
		}

		// A hit lowers the gauge by 1. At combo 50, 100, 150, 200 and 300 it drops a further 10,
		// 15, 20, 25 and 30, clamped at 0. With the gauge at 30 and the combo reaching 50, it goes
		// to 29 and then 19. The first hit after a miss only clears missCount, so the combo starts
		// counting again on the hit after it.
		if (activeIndex == index) {
			tapState = 1;
			MidiPlayer.playTrack(trackId, 12);
			score++;
			if (missCount == 0) {
				comboCount++;
			}
			missCount = 0;

			if (progressValue > 0) {
				progressValue--;
			}

			if (comboCount == 50) {
				progressValue -= 10;
				if (progressValue < 0) {
					progressValue = 0;
				}
			} else if (comboCount == 100) {
				progressValue -= 15;
				if (progressValue < 0) {
					progressValue = 0;
				}
			} else if (comboCount == 150) {
				progressValue -= 20;
				if (progressValue < 0) {
					progressValue = 0;
				}
			} else if (comboCount == 200) {
				progressValue -= 25;
				if (progressValue < 0) {
					progressValue = 0;
				}
			} else if (comboCount == 300) {
				progressValue -= 30;
				if (progressValue < 0) {
					progressValue = 0;
				}
			}

		} else {
			// A miss adds 5 to the gauge while it is below 96. At 96 or more, a miss ends the game
			// at once.
			tapState = 2;
			MidiPlayer.playTrack(trackId, 4);

			comboCount = 0;
			missCount++;
			if (progressValue < 96) {
				progressValue += 5;
			} else {
				vibrate(2000);
				progressValue = 0;
				frameTimer = 0;
				// releaseImages runs while subState is still 1, so the game set is cleared;
				// loadImages after subState becomes 4 loads the result set.
				releaseImages();
				subState = 4;
				setPhase(modeThree);
				loadImages();
			}
		}
	}

	/**
	 * step 0 spawns a new character, 1-4 clears a slot, 6 approves, 7 lets it pass.
	 */
	public void playReaction(int step) {
		final int trackId = stats[5];
		// While paused, every step is ignored.
		if (subState == 3) {
			return;
		}

		// A new character starts at x -32 with nothing judged yet.
		if (step == 0) {
			reactionDone = 0;
			reactionFlag = 0;
			playerX = -32;
			reactionKind = 0;

			int randomValue;
			// Values 5 and 7 out of 0 to 9, a one-in-five chance, give a plain character with
			// every slot empty. Otherwise slot 3 is rolled only once score passes 10, and slot 4
			// only once it passes 20.
			if ((randomValue = Math.abs(random.nextInt()) % 10) == 5 || randomValue == 7) {
				reactionSlots[0] = 0;
				reactionSlots[1] = 0;
				reactionSlots[2] = 0;
				reactionSlots[3] = 0;
				reactionSlots[4] = 0;
			} else {
				reactionSlots[0] = 1;
				reactionSlots[1] = Math.abs(random.nextInt()) % 8;
				reactionSlots[2] = Math.abs(random.nextInt()) % 6;
				if (score > 10) {
					reactionSlots[3] = Math.abs(random.nextInt()) % 6;
				}
				if (score > 20) {
					reactionSlots[4] = Math.abs(random.nextInt()) % 3;
				}
			}
		}

		else if (step < 5) {
			// Working an empty slot is a mistake: the gauge gains 5, the combo is lost, and
			// reactionFlag shows the mark for a frame. On a filled slot the item is cleared.
			if (reactionSlots[step] == 0) {
				reactionFlag = 1;
				comboCount = 0;
				progressValue += 5;
				MidiPlayer.playTrack(trackId, 4);
			} else {
				reactionSlots[step] = 0;
				MidiPlayer.playTrack(trackId, 6);
			}
		} else if (step == 6) {
			// When approving, each item still present adds 5 to the gauge and marks the approval
			// as wrong; only a fully cleared character scores. The speed then rises by one at each
			// 20th point, up to 25.
			if (reactionSlots[0] != 0) {
				for (int index = 1; index < 5; index++) {
					if (reactionSlots[index] != 0) {
						reactionDone = 1;
						progressValue += 5;
					}
				}
				if (reactionDone == 0) {
					reactionKind = 1;
					MidiPlayer.playTrack(trackId, 1);
					comboCount++;
					score++;
					if (score % 20 == 0 && scrollSpeed < 25) {
						scrollSpeed++;
					}
				} else {
					reactionKind = 2;
					MidiPlayer.playTrack(trackId, 7);
					comboCount = 0;
				}
			} else {
				// A plain character approved scores, and the speed rises by one at each 10th
				// point.
				reactionKind = 3;
				MidiPlayer.playTrack(trackId, 11);
				comboCount++;
				score++;

				if (score % 10 == 0 && scrollSpeed < 25) {
					scrollSpeed++;
				}
			}
		} else if (step == 7) {
			// The character walked past x 80 undecided. The gauge gains 5 per remaining item plus
			// 5 more, and the combo is lost.
			for (int index = 1; index < 5; index++) {
				if (reactionSlots[index] != 0) {
					progressValue += 5;
				}
			}
			progressValue += 5;
			reactionKind = 2;
			MidiPlayer.playTrack(trackId, 7);
			reactionDone = 2;
			comboCount = 0;
		}
	}

	/**
	 * mode 0 sets up the lanes, 1 hits the upper lane, 2 the lower lane, 3 both.
	 */
	public void updateLaneGame(int mode) {
		// No lane action while paused.
		if (subState == 3) {
			return;
		}

		// Entry 0 of each lane is a target already on screen: lower at x 0, upper at x 156.
		// Entries 1 to 5 wait off-screen about 40 px apart, give or take 5 px, with a random kind
		// from 0 to 3.
		if (mode == 0) {
			leftLanes[0][0] = 0;
			leftLanes[0][1] = 0;
			rightLanes[0][0] = 156;
			rightLanes[0][1] = 0;

			for (int index = 1; index < 6; index++) {
				leftLanes[index][0] = (index * -40) + (random.nextInt() % 6);
				leftLanes[index][1] = Math.abs(random.nextInt()) % 4;
				rightLanes[index][0] = (screenWidth + (index * 40)) + (random.nextInt() % 6);
				rightLanes[index][1] = Math.abs(random.nextInt()) % 4;
			}
		} else if (mode == 1) {
			// An upper press judges only entries whose kind is below 3 and whose x lies between 41
			// and 63. Kind 0 scores; kind 1 or 2 costs a life and 5 gauge. The entry then becomes
			// kind 3, so it cannot be hit twice.
			eventKind = 1;
			for (int index = 0; index < 6; index++) {
				if (rightLanes[index][1] < 3) {
					if (rightLanes[index][0] > 40 && rightLanes[index][0] < 64) {
						if (rightLanes[index][1] == 0) {
							score++;
							comboCount++;
						} else {
							lives--;
							progressValue += 5;
							comboCount = 0;
						}
						eventKind = 4;
						hitLeftKind = (byte) rightLanes[index][1];
						rightLanes[index][1] = 3;
					}
				}
			}
		} else if (mode == 2) {
			// A lower press uses the same rules on leftLanes, with the window at x 89 to 111.
			eventKind = 2;
			for (int index = 0; index < 6; index++) {
				if (leftLanes[index][1] < 3) {
					if (leftLanes[index][0] > 88 && leftLanes[index][0] < 112) {
						if (leftLanes[index][1] == 0) {
							score++;
							comboCount++;
						} else {
							lives--;
							progressValue += 5;
							comboCount = 0;
						}
						eventKind = 5;
						hitRightKind = (byte) leftLanes[index][1];
						leftLanes[index][1] = 3;
					}
				}
			}
		} else if (mode == 3) {
			// A press on both lanes runs both checks. eventKind ends as 3 for no hit, 6 for upper
			// only, 7 for lower only and 8 for both.
			eventKind = 3;
			for (int index = 0; index < 6; index++) {
				if (rightLanes[index][1] < 3) {
					if (rightLanes[index][0] > 40 && rightLanes[index][0] < 64) {
						if (rightLanes[index][1] == 0) {
							score++;
							comboCount++;
						} else {
							lives--;
							progressValue += 5;
							comboCount = 0;
						}
						eventKind = 6;
						hitLeftKind = (byte) rightLanes[index][1];
						rightLanes[index][1] = 3;
					}
				}
			}

			for (int index = 0; index < 6; index++) {
				if (leftLanes[index][1] < 3) {
					if (leftLanes[index][0] > 88 && leftLanes[index][0] < 112) {
						if (eventKind == 6) {
							eventKind = 8;
							hitRightKind = (byte) leftLanes[index][1];
						} else {
							eventKind = 7;
							hitRightKind = (byte) leftLanes[index][1];
						}
						if (leftLanes[index][1] == 0) {
							score++;
							comboCount++;
						} else {
							lives--;
							progressValue += 5;
							comboCount = 0;
						}
						leftLanes[index][1] = 3;
					}
				}
			}
		}

		// Speed changes only when score equals a threshold at this call: 4 at 5, then 5, 6, 7 and
		// 8 at 10, 15, 20 and 25, up to 14 at 600, and 15 for any score above 600.
		if (progressValue < 96) {
			if (score == 5) {
				scrollSpeed = 4;
			} else if (score == 10) {
				scrollSpeed = 5;
			} else if (score == 15) {
				scrollSpeed = 6;
			} else if (score == 20) {
				scrollSpeed = 7;
			} else if (score == 25) {
				scrollSpeed = 8;
			} else if (score == 50) {
				scrollSpeed = 9;
			} else if (score == 80) {
				scrollSpeed = 10;
			} else if (score == 150) {
				scrollSpeed = 11;
			} else if (score == 250) {
				scrollSpeed = 12;
			} else if (score == 400) {
				scrollSpeed = 13;
			} else if (score == 600) {
				scrollSpeed = 14;
			} else if (score > 600) {
				scrollSpeed = 15;
			}
		}
	}

	/**
	 * gameMode 3 speed table, called once per catch. It gives 4 at score 10 up to 14 at 800, and
	 * 15 above 800; scores between thresholds keep the current speed.
	 */
	public void updateLevel() {
		if (subState == 3) {
			return;
		}
		if (progressValue < 96) {
			if (score == 10) {
				scrollSpeed = 4;
			} else if (score == 20) {
				scrollSpeed = 5;
			} else if (score == 30) {
				scrollSpeed = 6;
			} else if (score == 40) {
				scrollSpeed = 7;
			} else if (score == 50) {
				scrollSpeed = 8;
			} else if (score == 80) {
				scrollSpeed = 9;
			} else if (score == 150) {
				scrollSpeed = 10;
			} else if (score == 250) {
				scrollSpeed = 11;
			} else if (score == 400) {
				scrollSpeed = 12;
			} else if (score == 600) {
				scrollSpeed = 13;
			} else if (score == 800) {
				scrollSpeed = 14;
			} else if (score > 800) {
				scrollSpeed = 15;
			}
		}
	}

	/**
	 * Fills the 3x3 grid; mode 11, 12 or 13 places 1, 2 or 3 odd cells.
	 */
	public void generateTargets(int mode) {
		// value is the common face and state a different face, both 0 to 4. The loop rerolls state
		// until the two differ.
		int positions[] = { 0, 0, 0 };
		int value = Math.abs(random.nextInt()) % 5;
		int state;
		for (state = Math.abs(random.nextInt()) % 5; state == value; state = Math.abs(random
				.nextInt()) % 5) {

		}

		// Mode 11 marks only positions[0]. For example, with value 2, state 4 and mode 12 at
		// positions 3 and 7, cells 3 and 7 hold face 4 with flag 1 and the rest hold face 2 with
		// flag 0. Any mode other than 11 to 13 leaves the grid as it was.
		if (mode == 11) {
			positions[0] = Math.abs(random.nextInt()) % 9;
			positions[1] = Math.abs(random.nextInt()) % 9;
			while (positions[0] == positions[1]) {
				positions[1] = Math.abs(random.nextInt()) % 9;
			}
			for (int cell = 0; cell < 9; cell++) {
				if (cell == positions[0]) {
					cellValues[cell][0] = state;
					cellValues[cell][1] = 1;
				} else {
					cellValues[cell][0] = value;
					cellValues[cell][1] = 0;
				}
			}
		} else if (mode == 12) {
			positions[0] = Math.abs(random.nextInt()) % 9;
			positions[1] = Math.abs(random.nextInt()) % 9;
			while (positions[0] == positions[1]) {
				positions[1] = Math.abs(random.nextInt()) % 9;
			}
			for (int cell = 0; cell < 9; cell++) {
				if (cell == positions[0]) {
					cellValues[cell][0] = state;
					cellValues[cell][1] = 1;
				} else if (cell == positions[1]) {
					cellValues[cell][0] = state;
					cellValues[cell][1] = 1;
				} else {
					cellValues[cell][0] = value;
					cellValues[cell][1] = 0;
				}
			}
		} else if (mode == 13) {
			positions[0] = Math.abs(random.nextInt()) % 9;
			positions[1] = Math.abs(random.nextInt()) % 9;
			positions[2] = Math.abs(random.nextInt()) % 9;

			while (positions[0] == positions[1]) {
				positions[1] = Math.abs(random.nextInt()) % 9;
			}

			// The third position is rerolled until it differs from both of the others.
			while (positions[0] == positions[2] || positions[1] == positions[2]) {
				positions[2] = Math.abs(random.nextInt()) % 9;
			}

			for (int cell = 0; cell < 9; cell++) {
				if (cell == positions[0]) {
					cellValues[cell][0] = state;
					cellValues[cell][1] = 1;
				} else if (cell == positions[1]) {
					cellValues[cell][0] = state;
					cellValues[cell][1] = 1;
				} else if (cell == positions[2]) {
					cellValues[cell][0] = state;
					cellValues[cell][1] = 1;
				} else {
					cellValues[cell][0] = value;
					cellValues[cell][1] = 0;
				}
			}
		}
	}

	/**
	 * Values below 10 pick a grid cell; larger values regenerate the grid.
	 */
	public void selectCell(int cell) {
		// Digit keys arrive here as cells 0 to 8, and resetGame passes 11.
		final int trackId = stats[5];
		int next;
		if (cell < 10) {
			// A key counts only while the faces are shown and the timer has run, that is,
			// selectStage 2 with dropArmed set.
			if (selectStage == 2 && dropArmed) {
				// An odd cell becomes face 5 and loses its flag. The scan then looks for any flag
				// left, and next reaches 9 only when none remain.
				if (cellValues[cell][1] == 1) {
					cellValues[cell][0] = 5;
					cellValues[cell][1] = 0;

					for (next = 0; next < 9; next++) {
						if (cellValues[next][1] == 1) {
							break;
						}
					}

					// Grid cleared: score, reset the timer to 77, and lay out a new grid with 1 or
					// 2 odd cells, or 1 to 3 after score 10. selectStage 0 makes paint show the
					// numbered grid and the covers again before keys count.
					if (next == 9) {
						MidiPlayer.playTrack(trackId, 11);
						selectStage = 0;
						dropArmed = false;
						score++;
						progressValue = 77;

						if (score > 10) {
							next = 11 + (Math.abs(random.nextInt()) % 3);
						} else {
							next = 11 + (Math.abs(random.nextInt()) % 2);
						}
						generateTargets(next);

						// Drain speed rises one step per 5 points, from 1 below score 5 to 11 at
						// 50 and above. At score 12 it is 3, so the 77 drains in 26 frames.
						if (score < 5) {
							scrollSpeed = 1;
						} else if (score < 10) {
							scrollSpeed = 2;
						} else if (score < 15) {
							scrollSpeed = 3;
						} else if (score < 20) {
							scrollSpeed = 4;
						} else if (score < 25) {
							scrollSpeed = 5;
						} else if (score < 30) {
							scrollSpeed = 6;
						} else if (score < 35) {
							scrollSpeed = 7;
						} else if (score < 40) {
							scrollSpeed = 8;
						} else if (score < 45) {
							scrollSpeed = 9;
						} else if (score < 50) {
							scrollSpeed = 10;
						} else {
							scrollSpeed = 11;
						}
					}
				} else {
					// Any cell without the flag ends the game. That includes a cell already found,
					// since finding it cleared its flag.
					vibrate(2000);

					selectStage = 0;
					dropArmed = false;
					frameTimer = 0;
					releaseImages();
					subState = 4;
					setPhase(modeThree);
					loadImages();
				}
			}
		} else {
			// Values of 10 and above go straight to generateTargets as its mode.
			generateTargets(cell);
		}
	}

	/**
	 * Runs the result screen for the current game, one step per frame.
	 */
	public void drawResult(Graphics g) {
		if (resultStage == 0) {
			g.drawImage(overImage, 50, 53, 0);
			frameTimer++;
			if (frameTimer == 10) {
				resultStage = 1;
				frameTimer = 0;

				// Only a strictly higher score replaces stats[gameMode]. The record is then
				// rewritten and sound 14 plays; otherwise sound 8 plays.
				if (score > stats[gameMode]) {
					stats[gameMode] = score;
					storage.deleteRecord("wdb");
					saveStats();

					resultStage = 2;
					MidiPlayer.playTrack(stats[5], 14);
				} else {
					MidiPlayer.playTrack(stats[5], 8);
				}
			}
		} else {
			if (resultStage == 1) {
				drawBackground(g, 0);
				drawBackground(g, 10);

				frameTimer++;
				// frameTimer runs 1, then 2 and back to 0, so the two poses alternate every frame.
				if (frameTimer < 2) {
					g.drawImage(endFputa, 85, 63, 0);
				} else if (frameTimer < 3) {
					drawSprite(endFputa, 85, 64, 0, 0, 63, 54, g);
					drawSprite(endFputa, 85, 117, 0, 54, 49, 14, g);
					if (frameTimer == 2) {
						frameTimer = 0;
					}
					g.setClip(0, 0, screenWidth, screenHeight);
				}
				drawSprite(endTitle, 91, 31, 0, 20, 34, 18, g);
			} else if (resultStage == 2) {
				drawBackground(g, 4);
				drawBackground(g, 11);
				frameTimer++;

				if (frameTimer < 2) {
					g.drawImage(endHead, 72, 61, 0);
					g.drawImage(endBody1, 98, 97, 0);
				} else if (frameTimer < 3) {
					g.drawImage(endHead, 72, 62, 0);
					g.drawImage(endBody2, 97, 97, 0);
					if (frameTimer == 2) {
						frameTimer = 0;
					}
				}

				drawSprite(endTitle, 91, 31, 0, 0, 56, 19, g);
			}
			g.setClip(0, 0, screenWidth, screenHeight);
			drawPanel(this.g);
			// screenState is set to 3 only so loadImages fetches the menu set; the stats screen
			// that follows draws with it.
			if (resultStage == 3) {
				subState = 0;
				releaseImages();
				screenState = 3;
				loadImages();
				screenState = 8;
				setupScreen();

				progressActive = false;

				progressX = 0;

				repaint(0, 0, screenWidth, screenHeight);

			} else {
				// Result menu: the current score on the first row and the best score on the
				// second, each as three game6Num digits 6 px apart.
				g.drawImage(endMenu, 32, 106, 0);
				drawSprite(selectIcon, 30, 46, 0, 0, 20, 21, g);
				drawSprite(selectIcon, 30, 77, 0, 0, 20, 21, g);
				drawSprite(endPoint, 48, 43, 0, 0, 38, 13, g);
				drawSprite(endPoint, 48, 74, 0, 13, 39, 13, g);

				// current score
				drawSprite(game6Num, 50, 56, (score / 100) << 3, 0, 8, 7, g);
				drawSprite(game6Num, 56, 56, ((score % 100) / 10) << 3, 0, 8, 7, g);
				drawSprite(game6Num, 62, 56, (score % 10) << 3, 0, 8, 7, g);

				// best score
				drawSprite(game6Num, 50, 87, (stats[gameMode] / 100) << 3, 0, 8, 7, g);
				drawSprite(game6Num, 56, 87, ((stats[gameMode] % 100) / 10) << 3, 0, 8, 7, g);
				drawSprite(game6Num, 62, 87, (stats[gameMode] % 10) << 3, 0, 8, 7, g);

				drawSprite(endPoint, 68, 86, 38, 0, 10, 11, g);
				drawSprite(endPoint, 68, 55, 38, 0, 10, 11, g);

			}
		}
	}

	/**
	 * Draws one frame for the current screenState and, on most screens, moves that screen on by
	 * one tick. It ends by allowing input again and drawing the soft key labels.
	 */
	public synchronized void paint(Graphics graphics) {
		// Logo screen: the logo with a growing red bar for 21 frames, then the title screen.
		if (screenState == 0) {
			introFrame++;

			loadProgress += 8;

			if (introFrame == 1) {
				graphics.setColor(255, 255, 255);
				graphics.fillRect(0, 0, screenWidth, screenHeight);
				graphics.drawImage(logoImage, (screenWidth / 2), (screenHeight / 2), Graphics.HCENTER
						| Graphics.VCENTER);
				graphics.setColor(0xff0000);
				graphics.fillRect(0, 218, loadProgress, 2);

				// Reloads the logo set on the first frame. g is still null then, so the first
				// setupScreen, on frame 22, takes its Graphics from this offscreen image.
				loadImages();
			} else if (introFrame < 22) {
				graphics.setColor(255, 255, 255);
				graphics.fillRect(0, 0, screenWidth, screenHeight);
				graphics.drawImage(logoImage, (screenWidth / 2), (screenHeight / 2), Graphics.HCENTER
						| Graphics.VCENTER);
				graphics.setColor(0xff0000);
				graphics.fillRect(0, 218, loadProgress, 2);
			} else {
				graphics.setColor(255, 255, 255);
				graphics.fillRect(0, 0, screenWidth, screenHeight);
				graphics.drawImage(logoImage, (screenWidth / 2), (screenHeight / 2), Graphics.HCENTER
						| Graphics.VCENTER);
				graphics.setColor(0xff0000);
				graphics.fillRect(0, 218, loadProgress, 2);

				// Releasing under state 0 drops only the logo; the title screen keeps the rest.
				releaseImages();

				screenState = 1;
				setupScreen();

				introFrame = 0;
				MidiPlayer.playTrack(stats[5], 0);
			}
		}
		else if (screenState == 1) {

			graphics.drawImage(offscreen, 0, 0, 0);

			introFrame++;
			graphics.drawImage(titleImage, 30, 56, 20);
			graphics.drawImage(copyrightImage, 88, screenHeight, 33);
			// "press key" blinks every other frame
			if (introFrame == 2) {
				graphics.drawImage(pressKeyImage, 52, 166, 20);

				introFrame = 0;
			}
		}
		else if (screenState == 2) {
			graphics.drawImage(offscreen, 0, 0, 0);

			// Opening timeline: a walk from 100 to 30 in 14 steps, 11 dialog frames, a jump to 15,
			// a walk to -85 in 20 steps, then 58 frames of scrolling text before the final lines
			// hold.
			if (introPhase == 0) {
				graphics.drawImage(backPuta, 28, 46, 0);
				graphics.drawImage(backPuta, 55, 58, 0);
				graphics.drawImage(backPuta, 83, 42, 0);
				graphics.drawImage(backPuta, 112, 57, 0);

				if (scrollX % 10 == 0) {
					drawSprite(openAnim, 28 + scrollX, 96, 0, 4, 71, 65, graphics);
				} else {
					drawSprite(openAnim, 28 + scrollX, 96, 72, 0, 75, 65, graphics);
				}
				if (scrollX <= 30 && introStep == 0) {
					introPhase = 1;
				} else if (scrollX <= -85 && introStep == 1) {
					introPhase = 2;
					introStep = 0;
				} else {
					scrollX -= 5;
				}
			}
			else if (introPhase == 1) {
				if (introStep <= 0) {
					drawBackground(graphics, 1);
					drawEndCharacter(graphics);
					graphics.drawImage(textBox, 98, 96, 0);
				} else if (introStep <= 1) {
					drawBackground(graphics, 2);

					drawEndCharacter(graphics);
					graphics.drawImage(textBox, 98, 96, 0);
				} else if (introStep <= 2) {
					drawBackground(graphics, 3);

					drawEndCharacter(graphics);
					graphics.drawImage(textBox, 98, 96, 0);
				} else if (introStep <= 5) {
					drawBackground(graphics, 3);
					drawEndCharacter(graphics);
					graphics.drawImage(textBox, 98, 96, 0);
					graphics.drawImage(openTextPlay, 102, 98, 0);
				} else if (introStep <= 8) {
					drawBackground(graphics, 3);
					drawEndCharacter(graphics);
					graphics.drawImage(openFace2, 63, 131, 0);
					graphics.drawImage(textBox, 98, 96, 0);
					graphics.drawImage(openTextPlay, 102, 98, 0);
				} else if (introStep <= 9) {
					drawBackground(graphics, 2);

					drawEndCharacter(graphics);
					graphics.drawImage(openFace2, 63, 131, 0);
					graphics.drawImage(textBox, 98, 96, 0);
					graphics.drawImage(openTextPlay, 102, 98, 0);
				} else {
					// The jump of 15 takes scrollX from 30 to 15, and introStep ends at 1, so the
					// walk goes on to -85 instead of stopping again at 30.
					scrollX -= 15;
					introStep = 0;
					introPhase = 0;
					drawBackground(graphics, 1);
					drawEndCharacter(graphics);

				}
				introStep++;
			} else if (introPhase == 2) {
				graphics.drawImage(backPuta, 28, 46, 0);
				graphics.drawImage(backPuta, 55, 58, 0);
				graphics.drawImage(backPuta, 83, 42, 0);
				graphics.drawImage(backPuta, 112, 57, 0);

				if (introStep == 0) {
					drawSprite(openText, titleX, 95, 0, 0, 52, 13, graphics);
					drawSprite(openText, titleX + 50, 112, 0, 13, 162, 13, graphics);
					drawSprite(openText, titleX + 120, 128, 0, 26, 112, 14, graphics);
					drawSprite(openText, titleX + 150, 143, 0, 40, 154, 13, graphics);
					drawSprite(openText, titleX + 300, 110, 0, 53, 107, 15, graphics);
					drawSprite(openText, titleX + 300, 130, 0, 68, 79, 13, graphics);

					// From 176 at 8 px per frame, titleX + 285 goes negative after 58 frames, at
					// titleX -288.
					titleX -= 8;
					// the scrolling text has left the screen; keep only the final lines
					if (titleX + 285 < 0) {
						introStep = 1;
					}
				}
				else if (introStep == 1) {
					drawSprite(openText, 10, 110, 0, 53, 107, 15, graphics);
					drawSprite(openText, 10, 130, 0, 68, 79, 13, graphics);
				}

			}
			graphics.setClip(0, 0, screenWidth, screenHeight);
			if (screenState != 10) {
				graphics.drawImage(skipImage, 144, 200, 0);
			}
		}
		else if (screenState == 3) {
			graphics.drawImage(offscreen, 0, 0, 0);

			// Menu frames draw the pattern 8 columns on top of the copied background.
			drawBackground(graphics, 8);

			// in-game menu
			if (subState == 2) {

				graphics.drawImage(menuTitle2, 0, 1, 0);
				for (int index = 0; index < 4; index++) {
					drawSprite(menuNum, 53, (26 + (20 * index)) + 1, 0, index * 12, 8, 12, graphics);
					if (index == 0) {
						// In the in-game menu, rows 0 and 3 use other labels, at source y 86 and
						// 114; rows 1 and 2 share the main menu's.
						drawSprite(menuText, 61, 26 + (index * 20), 0, 86, 45, 14, graphics);
					} else if (index == 3) {
						drawSprite(menuText, 61, 26 + (index * 20), 0, 114, 45, 14, graphics);
					} else {
						drawSprite(menuText, 61, 26 + (index * 20), 0, index * 14, 45, 14, graphics);
					}

					if (menuCursor == index) {
						drawSprite(menuNum, 54, (26 + (20 * index)) + 1, 9, index * 12, 8, 12,
								graphics);
						if (index == 0) {
							drawSprite(menuText, 61, 26 + (index * 20), 45, 86, 45, 14, graphics);
						} else if (index == 3) {
							drawSprite(menuText, 61, 26 + (index * 20), 45, 114, 45, 14, graphics);
						} else {
							drawSprite(menuText, 61, 26 + (index * 20), 45, index * 14, 45, 14,
									graphics);
						}
					}
				}
			}
			// main menu
			else {
				graphics.drawImage(menuTitle1, 0, 1, 0);

				for (int index = 0; index < 6; index++) {
					drawSprite(menuNum, 53, (26 + (20 * index)) + 1, 0, index * 12, 8, 12, graphics);
					drawSprite(menuText, 61, 26 + (index * 20), 0, index * 14, 45, 14, graphics);

					// The selected row redraws its number and label from the highlighted column of
					// each strip, 9 px and 45 px to the right.
					if (menuCursor == index) {
						drawSprite(menuNum, 54, (26 + (20 * index)) + 1, 9, index * 12, 6, 12,
								graphics);
						drawSprite(menuText, 61, 26 + (index * 20), 45, index * 14, 45, 14, graphics);
					}
				}
			}
			graphics.setClip(0, 0, screenWidth, screenHeight);

			// The select icon follows the cursor at y 22 + 20 * menuCursor.
			graphics.drawImage(selectIcon, 28, (21 + (menuCursor * 20)) + 1, 0);

			if (arrowAnim == 0) {
				graphics.drawImage(menuPuta1, 105, 75, 0);
				needRepaint = false;
			} else if (arrowAnim == 1) {
				graphics.drawImage(menuPuta2, 107, 77, 0);
				arrowAnim = 2;
			} else if (arrowAnim == 2) {
				graphics.drawImage(menuPuta3, 100, 68, 0);
				graphics.drawImage(menuEffect1, 95, 68, 0);
				graphics.drawImage(menuEffect2, 141, 70, 0);
				arrowAnim = 0;
			}
		}
		else if (screenState == 4) {
			drawTitleMenu(graphics);
		}
		else if (screenState == 5) {
			if (gameMode == 0) {
				if (subState == 0) {
					graphics.drawImage(offscreen, 0, 0, 0);

					// gameMode 0 ready phase: the queue is shown while the countdown runs.
					for (int i = 0; i < 7; i++) {
						graphics.drawImage(game1Head[tapSequence[i]], 95 - (i * 31), 63, 0);
					}
					drawReadyCountdown(graphics);
				} else if (subState == 1 || subState == 3) {
					graphics.drawImage(offscreen, 0, 0, 0);
					for (int index = 0; index < 7; index++) {
						graphics.drawImage(game1Head[tapSequence[index]], 95 - (index * 31), 63, 0);
					}

					drawGauge(15, 19, progressValue, graphics);

					// A hit draws the shock once and returns tapState to 0, so the next press
					// takes a new colour. The combo number shows from 2 up.
					if (tapState == 1) {
						graphics.drawImage(game1Shock[activeIndex], 127, 55, 0);
						tapState = 0;
						flashFrames = 1;
						if (comboCount > 1) {
							drawNumber(89, 40, comboCount, graphics);
						}
					} else if (tapState == 2) {
						// The miss sprites widen with missCount; activeIndex 2 draws no extra hair
						// layer.
						if (missCount == 1) {
							graphics.drawImage(game1FailPuta, 128, 57, 0);
							if (activeIndex == 0) {
								graphics.drawImage(game1FailHair[0], 129, 59, 0);
							} else if (activeIndex == 1) {
								graphics.drawImage(game1FailHair[1], 129, 58, 0);
							}
						} else if (missCount == 2) {
							drawSprite(game1FailPuta, 127, 57, 0, 0, 18, 43, graphics);
							drawSprite(game1FailPuta, 145, 57, 18, 0, 2, 43, graphics);
							drawSprite(game1FailPuta, 147, 57, 18, 0, 2, 43, graphics);
							drawSprite(game1FailPuta, 149, 57, 18, 0, 18, 43, graphics);

							if (activeIndex == 0) {
								drawSprite(game1FailHair[0], 128, 58, 0, 0, 18, 24, graphics);
								drawSprite(game1FailHair[0], 146, 58, 18, 0, 2, 24, graphics);
								drawSprite(game1FailHair[0], 148, 58, 18, 0, 2, 24, graphics);
								drawSprite(game1FailHair[0], 150, 58, 18, 0, 18, 24, graphics);
							} else if (activeIndex == 1) {
								drawSprite(game1FailHair[1], 128, 58, 0, 0, 18, 24, graphics);
								drawSprite(game1FailHair[1], 146, 58, 18, 0, 2, 24, graphics);
								drawSprite(game1FailHair[1], 148, 58, 18, 0, 2, 24, graphics);
								drawSprite(game1FailHair[1], 149, 58, 19, 0, 18, 24, graphics);
							}
							graphics.setClip(0, 0, screenWidth, screenHeight);
						} else if (missCount > 2) {
							drawSprite(game1FailPuta, 126, 57, 0, 0, 18, 43, graphics);
							drawSprite(game1FailPuta, 144, 57, 18, 0, 2, 43, graphics);
							drawSprite(game1FailPuta, 146, 57, 18, 0, 2, 43, graphics);
							drawSprite(game1FailPuta, 148, 57, 18, 0, 2, 43, graphics);
							drawSprite(game1FailPuta, 150, 57, 18, 0, 18, 43, graphics);

							if (activeIndex == 0) {
								drawSprite(game1FailHair[0], 127, 58, 0, 0, 18, 24, graphics);
								drawSprite(game1FailHair[0], 145, 58, 18, 0, 2, 24, graphics);
								drawSprite(game1FailHair[0], 147, 58, 18, 0, 2, 24, graphics);
								drawSprite(game1FailHair[0], 149, 58, 18, 0, 2, 24, graphics);
								drawSprite(game1FailHair[0], 151, 58, 18, 0, 18, 24, graphics);
							} else if (activeIndex == 1) {
								drawSprite(game1FailHair[1], 127, 58, 0, 0, 18, 24, graphics);
								drawSprite(game1FailHair[1], 145, 58, 18, 0, 2, 24, graphics);
								drawSprite(game1FailHair[1], 147, 58, 18, 0, 2, 24, graphics);
								drawSprite(game1FailHair[1], 149, 58, 18, 0, 2, 24, graphics);
								drawSprite(game1FailHair[1], 150, 58, 18, 0, 19, 24, graphics);
							}
							graphics.setClip(0, 0, screenWidth, screenHeight);
						}
					}

					drawNumber(124, 113, score, graphics);
					if (flashFrames == 1) {
						flashFrames++;
					} else if (flashFrames == 2) {
						flashFrames = 0;
						graphics.drawImage(game1Puta, 160, 62, 0);
					}

					// Time pressure: while below 96, the gauge creeps up on a schedule set by
					// score. Up to score 100 it rises every n frames, with n falling from 10 to 2;
					// from 100 it rises every frame by 2, 3 or 5. At score 12 that is +1 every 7
					// frames, about 1.4 s.
					if (progressValue < 96) {
						if (score < 5) {
							if (frameTimer % 10 == 0) {
								progressValue += 1;
								frameTimer = 0;
							}
						} else if (score < 10) {
							if (frameTimer % 7 == 0) {
								progressValue++;
								frameTimer = 0;
							}
						} else if (score < 15) {
							if (frameTimer % 7 == 0) {
								progressValue++;
								frameTimer = 0;
							}
						} else if (score < 20) {
							if (frameTimer % 6 == 0) {
								progressValue += 1;
								frameTimer = 0;
							}
						} else if (score < 25) {
							if (frameTimer % 5 == 0) {
								progressValue += 1;
								frameTimer = 0;
							}
						} else if (score < 30) {
							if (frameTimer % 5 == 0) {
								progressValue += 2;
								frameTimer = 0;
							}
						} else if (score < 50) {
							if (frameTimer % 4 == 0) {
								progressValue += 2;
								frameTimer = 0;
							}
						} else if (score < 70) {
							if (frameTimer % 3 == 0) {
								progressValue += 2;
								frameTimer = 0;
							}
						} else if (score < 100) {
							if (frameTimer % 2 == 0) {
								progressValue += 2;
								frameTimer = 0;
							}
						} else if (score < 150) {
							progressValue += 2;
						} else if (score < 200) {
							progressValue += 3;
						} else {
							progressValue += 5;
						}

						// frameTimer stops counting from score 150, where it no longer paces the
						// gauge.
						if (score < 150) {
							frameTimer++;
						}
					} else {
						// Full gauge: vibrate, then move to the result set, with releaseImages
						// called before subState changes.
						vibrate(2000);

						progressValue = 0;
						frameTimer = 0;
						releaseImages();
						subState = 4;
						setPhase(modeThree);
						loadImages();
					}
				} else if (subState == 4) {
					drawResult(graphics);
				}
			}

			else if (gameMode == 1) {
				if (subState == 0) {
					graphics.drawImage(offscreen, 0, 0, 0);
					// gameMode 1 ready phase: the banner and its text slide with playerX while the
					// countdown runs. game2Line shows when frameTimer is a multiple of 3.
					graphics.drawImage(game2Puta[0], playerX, 88, 0);

					if (frameTimer % 3 == 0) {
						graphics.drawImage(game2Line, playerX - 1, 87, 0);
					}
					graphics.drawImage(game2Text, playerX + 10, 70, 0);
					graphics.drawImage(game2Back[5], 135, 81, 0);
					graphics.drawImage(game2Back[6], 148, 81, 0);
					graphics.drawImage(game2Back[6], 164, 81, 0);

					for (int index = 0; index < 5; index++) {
						drawSprite(game2Back[6], 135, 98 + (index * 7), 2, 11, 16, 7, graphics);
						drawSprite(game2Back[6], 148, 98 + (index * 7), 0, 11, 16, 7, graphics);
						drawSprite(game2Back[6], 164, 98 + (index * 7), 0, 11, 16, 7, graphics);
					}
					drawNumber(125, 2, score, graphics);
					drawReadyCountdown(graphics);

				} else if (subState == 1 || subState == 3) {
					graphics.drawImage(offscreen, 0, 0, 0);

					drawNumber(125, 2, score, graphics);
					// Undecided character: slot 0 at 0 draws the plain figure; otherwise each part
					// is drawn from its slot value.
					if (reactionKind == 0) {
						if (reactionSlots[0] == 0) {
							graphics.drawImage(game2Puta[0], playerX, 88, 0);
						} else {
							// Slot 2 values 0 to 2 pick a body column with the first face, 3 adds
							// an option piece, and 4 and 5 reuse body column 1 with face columns 1
							// and 2.
							if (reactionSlots[2] < 3) {
								drawSprite(game2Body, playerX + 9, 115, (reactionSlots[2] * 19), 0,
										19, 15, graphics);
								drawSprite(game2Face, playerX + 9, 99, 0, 0, 18, 18, graphics);
							} else if (reactionSlots[2] == 3) {
								drawSprite(game2Body, playerX + 9, 115, 38, 0, 19, 15, graphics);
								drawSprite(game2Face, playerX + 9, 99, 18, 0, 18, 18, graphics);
								drawSprite(game2Option, playerX + 20, 115, 33, 7, 8, 10, graphics);
							} else {
								drawSprite(game2Body, playerX + 9, 115, 19, 0, 19, 15, graphics);
								drawSprite(game2Face, playerX + 9, 99, (reactionSlots[2] - 3) * 18,
										0, 18, 18, graphics);
							}

							// Slot 1 picks one of the 36 px hair frames.
							drawSprite(game2Hair, playerX, 86, reactionSlots[1] * 36, 0, 36, 28,
									graphics);

							if (reactionSlots[3] < 4) {
								drawSprite(game2Scarf, playerX + 5, 114, reactionSlots[3] * 27, 0,
										27, 9, graphics);
							} else if (reactionSlots[3] == 4) {
								drawSprite(game2Scarf, playerX + 5, 114, 0, 0, 27, 9, graphics);
								drawSprite(game2Option, playerX + 14, 122, 32, 0, 9, 4, graphics);
							} else if (reactionSlots[3] == 5) {
								drawSprite(game2Scarf, playerX + 5, 114, 27, 0, 18, 9, graphics);
							} else {
								drawSprite(game2Scarf, playerX + 5, 114, 0, 0, 27, 9, graphics);
							}

							if (reactionSlots[4] == 1) {
								drawSprite(game2Option, playerX + 18, 100, 0, 0, 15, 20, graphics);
							} else if (reactionSlots[4] == 2) {

								drawSprite(game2Option, playerX + 10, 108, 15, 0, 16, 4, graphics);
							} else if (reactionSlots[4] == 3) {
								drawSprite(game2Option, playerX + 2, 86, 15, 7, 18, 13, graphics);
							}
						}

						if (reactionFlag != 0) {
							drawSprite(gameMent, playerX, 81, 0, 0, 34, 13, graphics);
							reactionFlag = 0;
						}

						// The walker advances scrollSpeed per frame. Past x 80 it is judged as let
						// through.
						playerX += scrollSpeed;
						if (playerX > 80) {
							playReaction(7);
						}
					} else if (reactionKind == 1) {
						graphics.drawImage(game2Puta[2], playerX, 88, 0);
						drawSprite(gameMent, playerX, 81, 34, 0, 40, 13, graphics);
						if (comboCount > 0) {
							drawNumber(playerX - 5, 70, comboCount, graphics);
						}
						// Judged characters leave at 20 px per frame, and once past x 156 the next
						// one spawns.
						playerX += 20;
					} else if (reactionKind == 3) {
						graphics.drawImage(game2Puta[0], playerX, 88, 0);
						drawSprite(gameMent, playerX, 81, 34, 0, 40, 13, graphics);
						if (comboCount > 0) {
							drawNumber(playerX - 5, 70, comboCount, graphics);
						}
						playerX += 20;
					} else if (reactionKind == 2) {
						graphics.drawImage(game2Puta[1], playerX, 88, 0);
						drawSprite(gameMent, playerX, 81, 73, 0, 34, 13, graphics);
						playerX += 20;
					}

					// Labels for the items still present after a wrong decision; a walk-past adds
					// one more label.
					if (reactionDone != 0) {
						if (reactionSlots[1] != 0) {
							drawSprite(game2RText, 116, 23, 0, 0, 21, 11, graphics);
							drawSprite(game2RText, 110, 23, 109, 0, 12, 9, graphics);
						}
						if (reactionSlots[2] != 0) {
							drawSprite(game2RText, 143, 23, 22, 0, 21, 11, graphics);
							drawSprite(game2RText, 134, 23, 109, 0, 12, 9, graphics);
						}
						if (reactionSlots[3] != 0) {
							drawSprite(game2RText, 117, 34, 44, 0, 22, 11, graphics);
							drawSprite(game2RText, 110, 34, 109, 0, 12, 9, graphics);
						}
						if (reactionSlots[4] != 0) {
							drawSprite(game2RText, 143, 34, 66, 0, 20, 11, graphics);
							drawSprite(game2RText, 134, 34, 109, 0, 12, 9, graphics);
						}
						if (reactionDone == 2) {
							drawSprite(game2RText, 116, 51, 87, 0, 21, 11, graphics);
							drawSprite(game2RText, 110, 51, 109, 0, 12, 9, graphics);
						}
					}

					graphics.setClip(0, 0, screenWidth, screenHeight);
					graphics.drawImage(game2Back[5], 135, 81, 0);
					graphics.drawImage(game2Back[6], 148, 81, 0);
					graphics.drawImage(game2Back[6], 164, 81, 0);

					for (int index = 0; index < 5; index++) {
						drawSprite(game2Back[6], 135, 98 + (index * 7), 2, 11, 16, 7, graphics);
						drawSprite(game2Back[6], 148, 98 + (index * 7), 0, 11, 16, 7, graphics);
						drawSprite(game2Back[6], 164, 98 + (index * 7), 0, 11, 16, 7, graphics);
					}
					graphics.setClip(0, 0, screenWidth, screenHeight);

					if (playerX > 156) {
						playReaction(0);
					}

					// Clamp at 96 so the gauge never draws wider than its trough, then end the
					// game once it is full.
					if (progressValue > 96) {
						progressValue = 96;
					}

					drawGauge(16, 13, progressValue, graphics);

					if (progressValue >= 96) {
						vibrate(2000);

						progressValue = 96;
						frameTimer = 0;
						releaseImages();
						subState = 4;
						setPhase(modeThree);
						loadImages();
					}

				} else if (subState == 4) {
					drawResult(graphics);
				}
			} else if (gameMode == 6) {

			} else if (gameMode == 2) {
				if (subState == 0) {
					graphics.drawImage(offscreen, 0, 0, 0);

					// Ready phase: lanes drawn where they start, none moving yet.
					for (int index = 0; index < 6; index++) {
						if (leftLanes[index][0] > -30 && leftLanes[index][0] < 196) {
							if (leftLanes[index][1] < 3) {
								drawSprite(game4Puta, leftLanes[index][0], baseY + 4,
										leftLanes[index][1] * 34, 0, 34, 46, graphics);
							}
						}
						if (rightLanes[index][0] > -30 && rightLanes[index][0] < screenWidth) {
							if (rightLanes[index][1] < 3) {
								drawSprite(game4Puta, rightLanes[index][0], baseY - 59,
										(rightLanes[index][1] + 3) * 34, 0, 34, 46, graphics);
							}
						}
					}
					drawSprite(game4Back[0], gridLeft + 21, baseY - 19, 36, 0, 36, 14, graphics);
					drawSprite(game4Back[0], gridLeft + 69, baseY + 44, 36, 0, 36, 14, graphics);
					graphics.setClip(0, 0, screenWidth, screenHeight);
					drawReadyCountdown(graphics);
					// lives is drawn as one digit cell of countImage, at source x lives << 3.
					drawSprite(countImage, gridLeft + 43, gridTop - 18, lives << 3, 0, 8, 9, graphics);
					drawNumber(125, 2, score, graphics);
				} else if (subState == 1 || subState == 3) {
					graphics.drawImage(offscreen, 0, 0, 0);

					if (progressValue > 96) {
						progressValue = 96;
					}
					drawGauge(16, 13, progressValue, graphics);
					drawSprite(countImage, gridLeft + 43, gridTop - 18, lives << 3, 0, 8, 9, graphics);
					drawNumber(125, 2, score, graphics);

					// Door art per eventKind. The closed door is drawn for a lane that is not
					// acting. A hit adds the action sprites and, for kinds 1 and 2, the matching
					// game4Hair frame.
					if (eventKind == 0) {
						drawSprite(game4Back[0], gridLeft + 21, baseY - 19, 36, 0, 36, 14, graphics);
						drawSprite(game4Back[0], gridLeft + 69, baseY + 44, 36, 0, 36, 14, graphics);
					} else if (eventKind == 1 || eventKind == 4) {
						drawSprite(game4Back[0], gridLeft + 69, baseY + 44, 36, 0, 36, 14, graphics);
						if (eventKind == 4) {
							graphics.setClip(0, 0, screenWidth, screenHeight);
							graphics.drawImage(game4Action[0], gridLeft + 20, baseY - 60, 0);
							graphics.drawImage(game4Action[1], gridLeft + 11, baseY - 64, 0);
							if (hitLeftKind != 0) {
								drawSprite(game4Hair, gridLeft + 21, baseY - 59,
										(hitLeftKind - 1) * 38, 0, 38, 29, graphics);
							}
							MidiPlayer.playTrack(stats[5], 5);
						}
					} else if (eventKind == 2 || eventKind == 5) {
						drawSprite(game4Back[0], gridLeft + 21, baseY - 19, 36, 0, 36, 14, graphics);

						if (eventKind == 5) {
							graphics.setClip(0, 0, screenWidth, screenHeight);
							graphics.drawImage(game4Action[0], gridLeft + 64, baseY + 4, 0);
							graphics.drawImage(game4Action[1], gridLeft + 55, baseY, 0);
							if (hitRightKind != 0) {
								drawSprite(game4Hair, gridLeft + 64, baseY + 5,
										(hitRightKind - 1) * 38, 0, 38, 29, graphics);
							}
							MidiPlayer.playTrack(stats[5], 5);
						}
					} else if (eventKind == 6 || eventKind == 8) {
						graphics.setClip(0, 0, screenWidth, screenHeight);
						graphics.drawImage(game4Action[0], gridLeft + 20, baseY - 60, 0);
						graphics.drawImage(game4Action[1], gridLeft + 11, baseY - 64, 0);
						if (hitLeftKind != 0) {
							drawSprite(game4Hair, gridLeft + 21, baseY - 59,
									(hitLeftKind - 1) * 38, 0, 38, 29, graphics);
						}
						MidiPlayer.playTrack(stats[5], 5);
					}
					if (eventKind == 7 || eventKind == 8) {
						graphics.setClip(0, 0, screenWidth, screenHeight);
						graphics.drawImage(game4Action[0], gridLeft + 64, baseY + 4, 0);
						graphics.drawImage(game4Action[1], gridLeft + 55, baseY, 0);
						if (hitRightKind != 0) {
							drawSprite(game4Hair, gridLeft + 64, baseY + 5, (hitRightKind - 1)
									* 38, 0, 38, 29, graphics);
						}
						MidiPlayer.playTrack(stats[5], 5);
					}

					// Moves and recycles both lanes. A lower entry leaving on the right, or an
					// upper one leaving on the left, adds 5 to the gauge if it was a target nobody
					// hit. It then respawns off-screen with a kind rolled 0 to 4, where 4 becomes
					// 0, so a target comes 2 times in 5.
					for (int index = 0; index < 6; index++) {
						if (leftLanes[index][0] > -40 && leftLanes[index][0] < screenWidth) {
							if (leftLanes[index][1] < 3) {
								drawSprite(game4Puta, leftLanes[index][0], baseY + 4,
										leftLanes[index][1] * 34, 0, 34, 46, graphics);
							}
						} else if (leftLanes[index][0] > screenWidth) {

							if (leftLanes[index][1] == 0) {
								progressValue += 5;
							}
							// x -40 plus 0 to 5 puts a lower entry just left of the screen; upper
							// entries come back at x 216 to 221.
							leftLanes[index][0] = -40 + Math.abs(random.nextInt() % 6);
							leftLanes[index][1] = Math.abs(random.nextInt()) % 5;

							if (leftLanes[index][1] == 4) {
								leftLanes[index][1] = 0;
							}
						}
						leftLanes[index][0] += scrollSpeed;

						if (rightLanes[index][0] > -40 && rightLanes[index][0] < screenWidth) {
							if (rightLanes[index][1] < 3) {
								drawSprite(game4Puta, rightLanes[index][0], baseY - 59,
										(rightLanes[index][1] + 3) * 34, 0, 34, 46, graphics);
							}
						} else if (rightLanes[index][0] < -40) {

							if (rightLanes[index][1] == 0) {
								progressValue += 5;
							}
							rightLanes[index][0] = 216 + Math.abs(random.nextInt() % 6);
							rightLanes[index][1] = Math.abs(random.nextInt()) % 5;

							if (rightLanes[index][1] == 4) {
								rightLanes[index][1] = 0;
							}
						}
						rightLanes[index][0] -= scrollSpeed;
					}

					// Hit effects last a single frame.
					eventKind = 0;
					hitLeftKind = 0;
					hitRightKind = 0;

					// Until the first key, or until the first upper target reaches gridLeft + 10,
					// bobbing markers follow both lane-0 entries.
					if (hintShown == 0) {
						graphics.setClip(0, 0, screenWidth, screenHeight);

						if (rightLanes[0][0] < gridLeft + 10) {
							hintShown = 1;
						}

						if ((frameTimer % 2 == 0)) {
							graphics.drawImage(game4Back[1], rightLanes[0][0] + 9, 12, 0);
							graphics.drawImage(game4Back[1], leftLanes[0][0] + 6, 75, 0);
						} else {
							graphics.drawImage(game4Back[1], rightLanes[0][0] + 9, 10, 0);
							graphics.drawImage(game4Back[1], leftLanes[0][0] + 6, 73, 0);
						}
						if (subState == 1 || subState == 3) {
							frameTimer++;
						}
					}
					// game over when out of lives or the gauge is full
					if (progressValue < 96 && lives <= 0) {
						vibrate(2000);

						lives = 0;
						frameTimer = 0;
						releaseImages();
						subState = 4;
						setPhase(modeThree);
						loadImages();
					} else if (progressValue >= 96) {
						vibrate(2000);

						progressValue = 96;
						lives = 0;
						frameTimer = 0;
						releaseImages();
						subState = 4;
						setPhase(modeThree);
						loadImages();
					}
				} else if (subState == 4) {
					drawResult(graphics);
				}
			} else if (gameMode == 3) {
				if (subState == 0) {
					graphics.drawImage(offscreen, 0, 0, 0);
					drawSprite(countImage, 71, 22, lives << 3, 0, 8, 9, graphics);
					drawNumber(125, 22, score, graphics);

					// The rope is drawn as gridRows 3 px segments from y 5, with the claw at its
					// end.
					for (int index = 0; index < gridRows; index++) {
						drawSprite(game5Catch, playerX + 1, (index * 3) + 5, 0, 0, 4, 3, graphics);
					}
					drawSprite(game5Catch, playerX, 2, 0, 4, 6, 6, graphics);
					drawSprite(game5Catch, playerX - 5, (gridRows * 3) + 2, 30, 0, 16, 13, graphics);
					graphics.setClip(0, 0, screenWidth, screenHeight);
					drawReadyCountdown(graphics);

					// Ready phase: conveyor items shown plain where they start.
					for (int index = 0; index < 6; index++) {
						if (columnLanes[index][1] > -30 && columnLanes[index][1] < screenWidth) {
							graphics.setClip(0, 0, screenWidth, screenHeight);
							graphics.drawImage(game5Body[0], columnLanes[index][1] + 7, baseY, 0);
							drawSprite(game5Option, columnLanes[index][1] + 12, baseY + 11, 0, 0,
									19, 9, graphics);
							drawSprite(game5Hair, columnLanes[index][1], baseY - 15, 0, 0, 32, 26,
									graphics);
						}
					}
				} else if (subState == 1 || subState == 3) {
					graphics.drawImage(offscreen, 0, 0, 0);
					drawSprite(countImage, 71, 22, lives << 3, 0, 8, 9, graphics);
					drawNumber(125, 22, score, graphics);

					for (int index = 0; index < gridRows; index++) {
						drawSprite(game5Catch, playerX + 1, (index * 3) + 5, 0, 0, 4, 3, graphics);
					}
					drawSprite(game5Catch, playerX, 2, 0, 4, 6, 6, graphics);

					for (int index = 0; index < 6; index++) {
						if (columnLanes[index][1] > -30 && columnLanes[index][1] < screenWidth) {
							graphics.setClip(0, 0, screenWidth, screenHeight);
							// Each kind draws the plain figure plus its own odd feature. Kind 9
							// shows game5Body[2] with the first gameMent frame, and kind 10 falls
							// through to the second gameMent frame.
							if (columnLanes[index][0] == 0) {
								if (hintShown == 0 && index == 1) {
									graphics.drawImage(game2Text, columnLanes[index][1] + 11,
											(baseY - 32), 0);
								}
								graphics.drawImage(game5Body[0], columnLanes[index][1] + 7, baseY, 0);
								drawSprite(game5Option, columnLanes[index][1] + 12, baseY + 11, 0,
										0, 19, 9, graphics);
								drawSprite(game5Hair, columnLanes[index][1], baseY - 15, 0, 0, 32,
										26, graphics);
							} else if (columnLanes[index][0] == 1) {
								graphics.drawImage(game5Body[0], columnLanes[index][1] + 7, baseY, 0);
								drawSprite(game5Option, columnLanes[index][1] + 12, baseY + 11, 0,
										0, 19, 9, graphics);
								drawSprite(game5Hair, columnLanes[index][1], baseY - 15, 32, 0, 32,
										26, graphics);
							} else if (columnLanes[index][0] == 2) {
								graphics.drawImage(game5Body[0], columnLanes[index][1] + 7, baseY, 0);
								drawSprite(game5Option, columnLanes[index][1] + 14, baseY + 9, 71,
										0, 4, 3, graphics);
								drawSprite(game5Option, columnLanes[index][1] + 12, baseY + 11, 0,
										0, 19, 9, graphics);
								drawSprite(game5Hair, columnLanes[index][1], baseY - 15, 0, 0, 32,
										26, graphics);
							} else if (columnLanes[index][0] == 3) {
								graphics.drawImage(game5Body[0], columnLanes[index][1] + 7, baseY, 0);
								drawSprite(game5Option, columnLanes[index][1] + 12, baseY + 11, 0,
										0, 19, 9, graphics);
								drawSprite(game5Hair, columnLanes[index][1], baseY - 15, 0, 0, 32,
										26, graphics);

								drawSprite(game5Option, columnLanes[index][1] + 1, baseY + 3, 57,
										0, 7, 8, graphics);
								drawSprite(game5Option, columnLanes[index][1] + 24, baseY + 3, 64,
										0, 7, 8, graphics);
							} else if (columnLanes[index][0] == 4) {
								graphics.drawImage(game5Body[0], columnLanes[index][1] + 7, baseY, 0);
								drawSprite(game5Option, columnLanes[index][1] + 3, baseY + 11, 38,
										0, 19, 9, graphics);
								drawSprite(game5Hair, columnLanes[index][1], baseY - 15, 0, 0, 32,
										26, graphics);
							} else if (columnLanes[index][0] == 5) {
								graphics.drawImage(game5Body[0], columnLanes[index][1] + 7, baseY, 0);
								drawSprite(game5Option, columnLanes[index][1] + 12, baseY + 11, 19,
										0, 19, 9, graphics);
								drawSprite(game5Hair, columnLanes[index][1], baseY - 15, 0, 0, 32,
										26, graphics);
							} else if (columnLanes[index][0] == 9) {
								graphics.drawImage(game5Body[2], columnLanes[index][1], baseY - 15,
										0);
								drawSprite(gameMent, columnLanes[index][1], baseY - 22, 0, 0, 34,
										13, graphics);
							} else {
								drawSprite(gameMent, columnLanes[index][1], baseY - 22, 34, 0, 40,
										13, graphics);
							}
						} else if (columnLanes[index][1] < -35) {
							if (hintShown == 0 && index == 1) {
								hintShown = 1;
							}

							// An odd item that leaves uncaught costs 5 gauge; plain, caught and
							// fail-marked ones do not.
							if (columnLanes[index][0] != 0 && columnLanes[index][0] != 10
									&& columnLanes[index][0] != 9) {
								progressValue += 5;
							}
							// Roll 0 to 8 and map 6 to 8 to 0, so plain comes 4 times in 9 and
							// each odd kind 1 time in 9.
							columnLanes[index][0] = Math.abs(random.nextInt()) % 9;

							if ((columnLanes[index][0] == 6) || columnLanes[index][0] == 7
									|| columnLanes[index][0] == 8) {
								columnLanes[index][0] = 0;
							}
							// Six items 35 px apart span 210 px, so adding 210 puts this one back
							// in line behind the others.
							columnLanes[index][1] += 210;
						}
						columnLanes[index][1] -= scrollSpeed;
					}
					graphics.setClip(0, 0, screenWidth, screenHeight);
					drawGauge(16, 33, progressValue, graphics);

					// Lowering adds 5 segments per frame. From 10, the second frame reaches 20 and
					// looks for an item under the claw; the third reaches 25, that is 75 px, and
					// resolves the drop.
					if (dropState == 1) {
						drawSprite(game5Catch, playerX - 9, (gridRows * 3) + 2, 6, 0, 24, 9, graphics);
						gridRows += 5;

						if (gridRows == 20) {
							for (int index = 0; index < 6; index++) {
								if (columnLanes[index][0] == 9 || columnLanes[index][0] == 10) {
								} else {
									// An item counts when x + 16 lies strictly between playerX - 5
									// and playerX + 15. With the claw at 40, an item at x 20 gives
									// 36 and counts.
									if (columnLanes[index][1] + 16 > (playerX - 10 + 5)
											&& columnLanes[index][1] + 16 < (playerX + 10 + 5)) {
										hitPending = true;
										hitIndex = index;
									}
								}
							}
						} else if ((gridRows * 3) >= (gridSize * 3 + 45)) {
							gridRows = gridSize;

							// A plain item caught is a mistake: it turns into kind 9 and costs a
							// life and 5 gauge. An odd item turns into kind 10 and scores. No item
							// at all is a miss, dropState 4, handled just below.
							if (hitPending) {
								dropState = 2;
								if (columnLanes[hitIndex][0] == 0) {
									columnLanes[hitIndex][0] = 9;
									dropState = 0;
									progressValue += 5;
									lives--;
								} else {
									columnLanes[hitIndex][0] = 10;
									score++;
								}
								hitPending = false;
								hitIndex = 0;
							} else {
								dropState = 4;
							}

							if (dropState == 0 || dropState == 4) {
								MidiPlayer.playTrack(stats[5], 4);
							} else if (dropState == 2) {
								MidiPlayer.playTrack(stats[5], 9);
							}

							if (dropState == 4) {
								progressValue += 5;
								lives--;
								graphics.setClip(0, 0, screenWidth, screenHeight);
								drawSprite(gameMent, playerX - 9, baseY - 22, 0, 0, 34, 13, graphics);
								dropState = 0;
							}
						}
					} else if (dropState == 2) {
						// Two frames of catch animation, with the speed table checked once.
						graphics.setClip(0, 0, screenWidth, screenHeight);
						graphics.drawImage(game5Body[1], playerX - 14, (gridRows * 3) + 3, 0);

						drawSprite(game5Catch, playerX - 5, (gridRows * 3) + 2, 30, 0, 16, 13, graphics);
						dropState = 3;
						updateLevel();
					} else if (dropState == 3) {
						graphics.setClip(0, 0, screenWidth, screenHeight);
						graphics.drawImage(game5Body[1], playerX - 14, (gridRows * 3) + 3, 0);

						drawSprite(game5Catch, playerX - 5, (gridRows * 3) + 2, 30, 0, 16, 13, graphics);
						dropState = 0;
					} else {
						drawSprite(game5Catch, playerX - 5, (gridRows * 3) + 2, 30, 0, 16, 13, graphics);
					}

					// The game ends when lives run out or the gauge is full.
					if (progressValue < 96 && lives <= 0) {
						vibrate(2000);

						lives = 0;
						frameTimer = 0;
						releaseImages();
						subState = 4;
						setPhase(modeThree);
						loadImages();
					} else if (progressValue >= 96) {
						vibrate(2000);

						progressValue = 96;
						lives = 0;
						frameTimer = 0;
						releaseImages();
						subState = 4;
						setPhase(modeThree);
						loadImages();
					}

				} else if (subState == 4) {
					drawResult(graphics);
				}

			} else if (gameMode == 4) {
				if (subState == 0) {
					graphics.drawImage(offscreen, 0, 0, 0);
					graphics.setColor(0x00a284);
					// Timer bar 2 px tall from gridLeft + 11; its width is progressValue, 77 at
					// most.
					graphics.fillRect(gridLeft + 11, gridTop + 4, progressValue, 2);
					drawSprite(game6Num, 136, 23, (score / 100) << 3, 0, 8, 7, graphics);
					drawSprite(game6Num, 142, 23, ((score % 100) / 10) << 3, 0, 8, 7, graphics);
					drawSprite(game6Num, 148, 23, (score % 10) << 3, 0, 8, 7, graphics);

					// Ready phase: the grid with the numbers 1 to 9 over blank faces at source x
					// 185.
					for (int index = 0; index < 9; index++) {
						if (index < 3) {
							drawSprite(game6Puta, gridLeft + (40 * index) + 2, 32, 185, 0,
									37, 32, graphics);
							drawSprite(countImage, gridLeft + (40 * index) + 16, 43,
									(index + 1) << 3, 0, 8, 9, graphics);
						} else if (index < 6) {
							drawSprite(game6Puta, gridLeft + (40 * (index - 3)) + 2, 64, 185,
									0, 37, 32, graphics);
							drawSprite(countImage, gridLeft + (40 * (index - 3)) + 16, 75,
									(index + 1) << 3, 0, 8, 9, graphics);
						} else {
							drawSprite(game6Puta, gridLeft + (40 * (index - 6)) + 2, 96, 185,
									0, 37, 32, graphics);
							drawSprite(countImage, gridLeft + (40 * (index - 6)) + 16, 107,
									(index + 1) << 3, 0, 8, 9, graphics);
						}
					}
					graphics.setClip(0, 0, screenWidth, screenHeight);
					drawReadyCountdown(graphics);
				} else if (subState == 1 || subState == 3) {
					graphics.drawImage(offscreen, 0, 0, 0);
					graphics.setColor(0x00a284);
					graphics.fillRect(gridLeft + 11, gridTop + 4, progressValue, 2);
					drawSprite(game6Num, 136, 23, (score / 100) << 3, 0, 8, 7, graphics);
					drawSprite(game6Num, 142, 23, ((score % 100) / 10) << 3, 0, 8, 7, graphics);
					drawSprite(game6Num, 148, 23, (score % 10) << 3, 0, 8, 7, graphics);

					// One selectStage per frame: first the numbers, then the covers, then the
					// faces.
					if (selectStage == 0) {
						for (int index = 0; index < 9; index++) {
							if (index < 3) {
								drawSprite(game6Puta, gridLeft + (40 * index) + 2, 32, 185, 0,
										37, 32, graphics);
								drawSprite(countImage, gridLeft + (40 * index) + 16, 43,
										(index + 1) << 3, 0, 8, 9, graphics);
							} else if (index < 6) {
								drawSprite(game6Puta, gridLeft + (40 * (index - 3)) + 2, 64,
										185, 0, 37, 32, graphics);
								drawSprite(countImage, gridLeft + (40 * (index - 3)) + 16,
										75, (index + 1) << 3, 0, 8, 9, graphics);
							} else {
								drawSprite(game6Puta, gridLeft + (40 * (index - 6)) + 2, 96,
										185, 0, 37, 32, graphics);
								drawSprite(countImage, gridLeft + (40 * (index - 6)) + 16,
										107, (index + 1) << 3, 0, 8, 9, graphics);
							}
						}
						selectStage = 1;
					} else if (selectStage == 1) {
						graphics.setClip(0, 0, screenWidth, screenHeight);
						for (int index = 0; index < 9; index++) {
							if (index < 3) {
								graphics.drawImage(game6Action, gridLeft + (40 * index) + 5,
										44, 0);
							} else if (index < 6) {
								graphics.drawImage(game6Action, gridLeft + (40 * (index - 3))
										+ 5, 76, 0);
							} else {
								graphics.drawImage(game6Action, gridLeft + (40 * (index - 6))
										+ 5, 108, 0);
							}
						}
						selectStage = 2;
					} else if (selectStage == 2) {
						// Cells 0 to 8 sit 40 px apart in three rows, at y 32, 64 and 96.
						for (int index = 0; index < 9; index++) {
							if (index < 3) {
								drawSprite(game6Puta, gridLeft + (40 * index) + 2, 32,
										(cellValues[index][0] * 37), 0, 37, 32, graphics);

								if (cellValues[index][0] == 5) {
									drawSprite(gameMent, gridLeft + (40 * index) + 2, 43, 34,
											0, 40, 13, graphics);
								}
							} else if (index < 6) {
								drawSprite(game6Puta, gridLeft + (40 * (index - 3)) + 2, 64,
										(cellValues[index][0] * 37), 0, 37, 32, graphics);
								if (cellValues[index][0] == 5) {
									drawSprite(gameMent, gridLeft + (40 * (index - 3)) + 2,
											75, 34, 0, 39, 13, graphics);
								}
							} else {
								drawSprite(game6Puta, gridLeft + (40 * (index - 6)) + 2, 96,
										(cellValues[index][0] * 37), 0, 37, 32, graphics);
								if (cellValues[index][0] == 5) {
									drawSprite(gameMent, gridLeft + (40 * (index - 6)) + 2,
											107, 34, 0, 39, 13, graphics);
								}
							}
						}

						// Each drained frame arms key input. At 0 or below the game ends and input
						// is disarmed.
						if (progressValue > 0) {
							progressValue -= scrollSpeed;
							dropArmed = true;
						} else {
							vibrate(2000);

							progressValue = 0;
							selectStage = 0;
							frameTimer = 0;
							releaseImages();
							subState = 4;
							setPhase(modeThree);
							loadImages();
							dropArmed = false;
						}
					}
				} else if (subState == 4) {
					drawResult(graphics);
				}
			}

			// Any paused game draws a small box with its text, in grey and then red 1 px up and
			// left for a shadow, and stops repainting.
			if (subState == 3) {

				graphics.setClip(0, 0, screenWidth, screenHeight);

				graphics.setColor(255, 255, 255);

				graphics.fillRect(67, 96, 40, 20);

				graphics.setColor(190, 183, 183);

				graphics.drawString("\u6682\u505c", 72 + 1, 97 + 1, 0);

				graphics.setColor(255, 0, 0);

				graphics.drawString("\u6682\u505c", 72, 97, 0);

				needRepaint = false;
			}
		}
		else if (screenState == 6) {
			if (helpPage == 0) {
				drawTitleMenu(graphics);
			} else {
				drawHelpText(graphics);
			}
		}
		else if (screenState == 7) {
			drawPropertyScreen(graphics);
		}
		else if (screenState == 8) {
			drawStatsScreen(graphics);
		}
		else if (screenState == 9) {
			drawRecommendScreen(graphics);
		}
		else if (screenState == 10) {
			drawOpening(graphics);
		}
		else if (screenState == 11) {
			// screenState 11 is the end state: release images, destroy and notify, so the
			// application exits.
			releaseImages();

			try {
				midlet.destroyApp(true);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			midlet.notifyDestroyed();

		}

		canInput = true;

		graphics.setClip(0, 0, screenWidth, screenHeight);

		drawSoftKeys(graphics);
	}

	/**
	 * Labels at the bottom corners, x 3 and x 173 at y 217, chosen by screen. Screens not listed
	 * here, and game phases other than running or paused, get none.
	 */
	public void drawSoftKeys(Graphics graphics) {
		int xLeft = 3;
		int xRight = 173;
		int y = 217;

		int outlineColor = 0x0000;
		int textColor = 0x00ff00;

		String leftText = null;
		String rightText = null;
		switch (screenState) {
			case 3:
				leftText = "\u9009\u62e9";
				if (subState == 2) {
					rightText = "\u8fd4\u56de";
				}
				break;
			case 4:
				leftText = "\u9009\u62e9";
				rightText = "\u8fd4\u56de";
				break;
			case 5:
				if (subState == 3) {
					leftText = "\u7ee7\u7eed";
				} else if (subState == 1) {
					leftText = "\u6682\u505c";
					rightText = "\u83dc\u5355";
				}
				break;
			case 6:
				if (helpPage == 0) {
					leftText = "\u9009\u62e9";
				}
				rightText = "\u8fd4\u56de";
				break;
			case 7:
			case 8:
			case 9:
				rightText = "\u8fd4\u56de";
				break;
		}

		if (leftText != null) {
			drawOutlinedText(graphics, leftText, xLeft, y, outlineColor, textColor,
					Graphics.LEFT | Graphics.BOTTOM);
		}
		if (rightText != null) {
			drawOutlinedText(graphics, rightText, xRight, y, outlineColor, textColor,
					Graphics.RIGHT | Graphics.BOTTOM);
		}
	}

	/**
	 * Eight copies at 1 px offsets in outlineColor form a border, and then the text itself in
	 * textColor goes on top.
	 */
	private void drawOutlinedText(Graphics graphics, String text, int x, int y, int outlineColor,
			int textColor, int anchor) {
		graphics.setColor(outlineColor);
		graphics.setFont(smallFont);
		graphics.drawString(text, x, y - 1, anchor);
		graphics.drawString(text, x + 1, y - 1, anchor);
		graphics.drawString(text, x + 1, y, anchor);
		graphics.drawString(text, x + 1, y + 1, anchor);
		graphics.drawString(text, x, y + 1, anchor);
		graphics.drawString(text, x - 1, y + 1, anchor);
		graphics.drawString(text, x - 1, y, anchor);
		graphics.drawString(text, x - 1, y - 1, anchor);
		graphics.setColor(textColor);
		graphics.drawString(text, x, y, anchor);
	}

	/**
	 * This is the frame thread. Switches between a game and the in-game menu (pauseRequested) are
	 * carried out here, between frames and holding the canvas, not in keyPressed or paint. After
	 * that it repaints when needRepaint and screenReady allow, then sleeps 200 ms, so one tick is
	 * about 200 ms plus drawing time. Any exception ends the loop, and no further frames are
	 * driven from here.
	 */
	public void run() {
		try {
			while (true) {
				// screen changes requested from key handling are done here
				synchronized (this) {
					if (pauseRequested) {

						// In-game menu back to the game: the game set is loaded again and its
						// background rebuilt. Score and board stay as they were, since resetGame
						// is not called.
						if (screenState == 3) {
							if (subState == 2) {
								screenReady = false;
								menuCursor = 0;

								MidiPlayer.playTrack(stats[5], 3);
								releaseImages();
								subState = 1;
								screenState = 5;
								loadImages();
								setupScreen();
								// Pausing sets scrollSpeed to 0, so a game that was paused comes
								// back paused, with pauseFlag giving it one frame for the box.
								if (scrollSpeed == 0) {
									subState = 3;
									pauseFlag = true;
									setPhase(4);
								} else {
									setPhase(modeTwo);
								}
								System.gc();
							}
						} else if (screenState == 5) {
							// Running game to in-game menu: the game images go and the menu set
							// comes in.
							if (subState == 1) {
								releaseImages();
								screenReady = false;
								subState = 2;
								screenState = 3;
								loadImages();
								setupScreen();

								menuCursor = 0;

								setPhase(modeZero);
								System.gc();
							} else if (subState == 3) {
								// A paused game leaves needRepaint false, so it is set again here
								// for the menu to be drawn.
								needRepaint = true;
								releaseImages();
								screenReady = false;
								subState = 2;
								screenState = 3;
								loadImages();
								setupScreen();

								menuCursor = 0;

								setPhase(modeZero);
								System.gc();
							} else if (subState == 4) {
								// From the result screen straight to the main menu, with gameMode
								// back at 0.
								screenReady = false;
								releaseImages();
								screenState = 3;
								subState = 0;
								gameMode = 0;
								menuCursor = 0;
								loadImages();
								setupScreen();

								setPhase(modeZero);
								System.gc();
							}
						}

						pauseRequested = false;
					}
				}

				frameCounter++;

				// pauseFlag becomes a single repaint of the paused frame.
				if (pauseFlag) {
					needRepaint = true;
					pauseFlag = false;
				}

				// No repaint while screenReady is false, that is while the next screen's offscreen
				// background is still being built.
				if (needRepaint && screenReady) {
					repaint(0, 0, screenWidth, screenHeight);
					serviceRepaints();
				}

				if (frameCounter > 200) {
					frameCounter = 0;
					System.gc();
				}

				Thread.sleep(200);
				Thread.yield();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles keys per state. Codes 48-57 are the digit keys 0-9, 35 is '#' and 42 is '*'; the
	 * negative codes are the class constants. needRepaint is cleared on entry and set again at
	 * the end, unless the game is paused.
	 */
	public synchronized void keyPressed(int keyCode) {
		final int keyZero = 48;
		final int keyOne = 49;
		final int keyTwo = 50;
		final int keyThree = 51;
		final int keyFour = 52;
		final int keyFive = 53;
		final int keySix = 54;
		final int keyStar = 42;

		needRepaint = false;

		// canInput is false between a gameMode 0 tap and the next paint, so at most one tap is
		// judged per frame; any other key in that gap is dropped too.
		if (!canInput) {

		} else {
			if (screenState == 0) {

			} else if (screenState == 1) {
				// Any key leaves the title screen. Each screen switch clears screenReady before
				// releasing images, and setupScreen sets it again once the new background is ready.
				screenReady = false;
				releaseImages();
				screenState = 2;
				loadImages();
				setupScreen();

				MidiPlayer.playTrack(stats[5], 15);
			} else if (screenState == 2) {
				if (keyCode == keyHash) {
					screenReady = false;
					releaseImages();
					screenState = 3;
					loadImages();
					setupScreen();
					MidiPlayer.stopTrack();
				} else {
					// Keys 1 and 2 count only once the scrolling text has stopped, at phase 2 step
					// 1. Key 1 goes to the main menu.
					if (introPhase == 2 && introStep == 1) {
						if (keyCode == keyOne) {
							screenReady = false;
							releaseImages();

							screenState = 3;
							loadImages();
							setupScreen();

							MidiPlayer.stopTrack();
						} else if (keyCode == keyTwo) {
							screenReady = false;
							releaseImages();
							// Key 2 starts the ending sequence from its dialog. drawOpening ends
							// it by setting screenState 11, which closes the application.
							screenState = 10;
							introPhase = 1;
							introStep = 0;
							scrollX = 15;
							loadImages();
							setupScreen();

							MidiPlayer.stopTrack();
						}

					}
				}
			}

			else if (screenState == 3) {
				// In-game menu: the right soft key and key 1 return to the game through the run
				// thread.
				if (subState == 2) {
					if (keyCode == softKeyRight) {
						if (!pauseRequested) {
							pauseRequested = true;
						}
					} else if (keyCode == keyDown) {
						if (menuCursor == 3) {
							menuCursor = 0;
						} else {
							menuCursor++;
						}
						MidiPlayer.playTrack(stats[5], 2);
						arrowAnim = 1;
					} else if (keyCode == keyUp) {
						if (menuCursor == 0) {
							menuCursor = 3;
						} else {
							menuCursor--;
						}

						MidiPlayer.playTrack(stats[5], 2);
						arrowAnim = 1;
					}
					else if (keyCode == keyOne) {
						if (!pauseRequested) {
							pauseRequested = true;
						}
					} else if (keyCode == keyTwo) {
						// Keys 2 and 3 open help and settings without releasing images, since
						// those screens draw from the menu set already loaded.
						screenReady = false;
						menuCursor = 1;
						MidiPlayer.playTrack(stats[5], 3);
						screenState = 6;
						setupScreen();
						setPhase(modeOne);
					} else if (keyCode == keyThree) {
						screenReady = false;
						menuCursor = 2;
						MidiPlayer.playTrack(stats[5], 3);
						screenState = 7;
						setupScreen();
						setPhase(modeOne);

						savedSound = stats[5];
					} else if (keyCode == keyFour) {
						// Key 4 abandons the game and returns to the main menu with gameMode 0.
						screenReady = false;

						MidiPlayer.playTrack(stats[5], 3);
						releaseImages();
						screenState = 3;
						subState = 0;
						gameMode = 0;
						menuCursor = 0;
						loadImages();
						setupScreen();

						setPhase(modeZero);
					} else if (keyCode == keyFire || keyCode == softKeyLeft) {
						MidiPlayer.playTrack(stats[5], 3);

						// Fire acts on menuCursor like the matching digit, except that row 0
						// resumes the game here instead of through pauseRequested.
						switch (menuCursor) {
							case 0: {
								screenReady = false;
								releaseImages();
								subState = 1;
								screenState = 5;
								loadImages();
								setupScreen();

								if (scrollSpeed == 0) {
									subState = 3;
									pauseFlag = true;
									setPhase(4);
								} else {
									setPhase(modeTwo);
								}
								break;
							}

							case 1:
								screenReady = false;
								menuCursor = 1;
								MidiPlayer.playTrack(stats[5], 3);

								screenState = 6;
								setupScreen();
								setPhase(modeOne);

								break;
							case 2:
								screenReady = false;
								menuCursor = 2;
								MidiPlayer.playTrack(stats[5], 3);

								screenState = 7;
								setupScreen();
								setPhase(modeOne);
								savedSound = stats[5];
								break;
							case 3:
								screenReady = false;
								releaseImages();
								screenState = 3;
								subState = 0;
								gameMode = 0;
								menuCursor = 0;
								loadImages();
								setupScreen();
								setPhase(modeZero);
								break;
						}
					}
				}
				// main menu
				else {
					if (keyCode == keyDown) {
						if (menuCursor == 5) {
							menuCursor = 0;
						} else {
							menuCursor++;
						}
						MidiPlayer.playTrack(stats[5], 2);
						arrowAnim = 1;
					} else if (keyCode == keyUp) {
						if (menuCursor == 0) {
							menuCursor = 5;
						} else {
							menuCursor--;
						}

						MidiPlayer.playTrack(stats[5], 2);
						arrowAnim = 1;
					}
					else if (keyCode == keyOne) {
						// Key 1 opens game select without calling setupScreen. The offscreen still
						// holds pattern 0, the same background setupScreen draws for state 4, and
						// both screens use the menu set.
						menuCursor = 0;
						screenState = 4;
						setPhase(modeOne);
						MidiPlayer.playTrack(stats[5], 3);

					} else if (keyCode == keyTwo) {
						screenReady = false;
						menuCursor = 1;
						MidiPlayer.playTrack(stats[5], 3);

						screenState = 6;
						setupScreen();
						setPhase(modeOne);

					} else if (keyCode == keyThree) {
						screenReady = false;
						menuCursor = 2;
						MidiPlayer.playTrack(stats[5], 3);

						screenState = 7;
						savedSound = stats[5];

						setupScreen();
						setPhase(modeOne);

					} else if (keyCode == keyFour) {
						screenReady = false;
						menuCursor = 3;
						MidiPlayer.playTrack(stats[5], 3);

						screenState = 8;
						setupScreen();
						setPhase(5);
					} else if (keyCode == keyFive) {
						screenReady = false;
						menuCursor = 4;
						MidiPlayer.playTrack(stats[5], 3);

						screenState = 9;
						setupScreen();
						setPhase(5);
					} else if (keyCode == keySix) {
						screenReady = false;
						menuCursor = 5;
						MidiPlayer.playTrack(stats[5], 3);

						releaseImages();
						screenState = 10;
						introPhase = 1;
						introStep = 0;
						scrollX = 15;
						loadImages();
						setupScreen();

					} else if (keyCode == keyFire || keyCode == softKeyLeft) {
						MidiPlayer.playTrack(stats[5], 3);

						// Fire follows menuCursor: rows 0 to 5 match keys 1 to 6.
						switch (menuCursor) {
							case 0:
								screenReady = false;
								screenState = 4;
								setupScreen();
								setPhase(modeOne);
								break;
							case 1:
								screenReady = false;
								screenState = 6;
								setupScreen();
								setPhase(modeOne);

								break;
							case 2:
								screenReady = false;
								screenState = 7;
								savedSound = stats[5];
								setupScreen();
								setPhase(modeOne);
								break;
							case 3:
								screenReady = false;
								screenState = 8;
								setupScreen();
								setPhase(5);
								break;
							case 4:
								screenReady = false;
								screenState = 9;
								setupScreen();
								setPhase(5);
								break;
							case 5:

								screenReady = false;
								releaseImages();
								screenState = 10;
								introPhase = 1;
								introStep = 0;
								scrollX = 15;
								loadImages();

								setupScreen();
								break;
						}
					}
				}
			} else if (screenState == 4) {
				// Back to the main menu. The images stay, since both screens share the menu set.
				if (keyCode == softKeyRight) {
					screenReady = false;
					MidiPlayer.playTrack(stats[5], 3);

					screenState = 3;

					setupScreen();

					setPhase(modeZero);
					gameCursor = 0;
				}
				else if (keyCode == keyOne) {
					// Digits 1 to 5 start a game directly. resetGame runs after gameMode is set
					// and before loadImages and setupScreen, so the board is ready for the first
					// frame.
					screenReady = false;
					gameCursor = 0;
					MidiPlayer.playTrack(stats[5], 3);

					releaseImages();
					screenState = 5;
					gameMode = 0;

					resetGame();
					loadImages();
					setupScreen();

					setPhase(modeZero);
				}
				else if (keyCode == keyTwo) {
					screenReady = false;
					gameCursor = 1;
					MidiPlayer.playTrack(stats[5], 3);

					releaseImages();
					screenState = 5;
					gameMode = 1;
					resetGame();
					loadImages();
					setupScreen();

					setPhase(modeZero);
				}
				else if (keyCode == keyThree) {
					screenReady = false;
					gameCursor = 2;
					MidiPlayer.playTrack(stats[5], 3);

					releaseImages();
					screenState = 5;
					gameMode = 2;
					resetGame();
					loadImages();
					setupScreen();

					setPhase(modeZero);
				}
				else if (keyCode == keyFour) {
					screenReady = false;
					gameCursor = 3;
					MidiPlayer.playTrack(stats[5], 3);

					releaseImages();
					screenState = 5;
					gameMode = 3;
					resetGame();
					loadImages();
					setupScreen();

					setPhase(modeZero);
				}
				else if (keyCode == keyFive) {
					screenReady = false;
					gameCursor = 4;
					MidiPlayer.playTrack(stats[5], 3);

					releaseImages();
					screenState = 5;
					gameMode = 4;
					resetGame();
					loadImages();
					setupScreen();

					setPhase(modeZero);
				}
				else if (keyCode == keyLeft) {
					if (gameCursor == 0) {
						gameCursor = 4;
					} else {
						gameCursor--;
					}
					MidiPlayer.playTrack(stats[5], 2);

				}
				else if (keyCode == keyRight) {
					if (gameCursor == 4) {
						gameCursor = 0;
					} else {
						gameCursor++;
					}
					MidiPlayer.playTrack(stats[5], 2);

				}
				else if (keyCode == keyFire || keyCode == softKeyLeft) {
					screenReady = false;
					MidiPlayer.playTrack(stats[5], 3);

					// releaseImages runs while screenState is still 4, clearing the menu images
					// before the chosen game's set is loaded.
					releaseImages();
					switch (gameCursor) {
						case 0:
							screenState = 5;
							gameMode = 0;
							break;
						case 1:
							screenState = 5;
							gameMode = 1;
							break;
						case 2:
							screenState = 5;
							gameMode = 2;
							break;
						case 3:
							screenState = 5;
							gameMode = 3;
							break;
						case 4:
							screenState = 5;
							gameMode = 4;
							break;
					}
					resetGame();

					loadImages();
					setupScreen();
					setPhase(modeZero);
				}
			}

			else if (screenState == 5) {
				if (subState == 4) {
					// '*' replays: the result set is dropped while subState is still 4, the game
					// set is loaded and the board reset. setupScreen is not called, because the
					// offscreen still holds this game's background; the result screen did not
					// replace it.
					if (keyCode == keyStar) {
						releaseImages();
						subState = 0;
						loadImages();
						resetGame();
						setPhase(modeZero);
					} else if (keyCode == keyZero) {
						// '0' goes to game select; loadImages under state 4 brings back the menu
						// set.
						screenReady = false;
						releaseImages();
						screenState = 4;
						subState = 0;
						loadImages();
						setupScreen();
						setPhase(modeOne);
					}
				}
				// resume from pause
				else if (subState == 3) {
					// Only the left soft key leaves pause, and the speed saved on pausing is
					// restored.
					if (keyCode == softKeyLeft) {
						subState = 1;

						scrollSpeed = savedSpeed;
						savedSpeed = 0;
					}
				}
				else if (gameMode == 0) {
					if (subState == 1) {
						// A tap blocks further input until the next paint.
						if (keyCode == keyOne) {
							canInput = false;
							handleTap(0);
						} else if (keyCode == keyTwo) {
							canInput = false;
							handleTap(1);
						} else if (keyCode == keyThree) {
							canInput = false;
							handleTap(2);
						} else if (keyCode == softKeyRight) {
							if (!pauseRequested) {
								pauseRequested = true;
							}
						} else if (keyCode == softKeyLeft) {
							subState = 3;

							savedSpeed = scrollSpeed;
							scrollSpeed = 0;
							pauseFlag = true;
						}
					}
				}
				else if (gameMode == 1) {
					if (subState == 1) {
						// Items can be worked on only while the character is undecided. Keys 1, 2,
						// 4 and 5 clear slots 1 to 4, and key 6 approves.
						if (reactionKind == 0) {
							if (keyCode == keyOne) {
								playReaction(1);
							} else if (keyCode == keyTwo) {
								playReaction(2);
							} else if (keyCode == keyFour) {
								playReaction(3);
							} else if (keyCode == keyFive) {
								playReaction(4);
							} else if (keyCode == keySix) {
								playReaction(6);
							} else if (keyCode == keyFire) {
								// Fire only shows the mark for a frame; it judges nothing.
								reactionFlag = 1;
							}
						}

						if (keyCode == softKeyRight) {
							if (!pauseRequested) {
								pauseRequested = true;
							}
						} else if (keyCode == softKeyLeft) {
							subState = 3;

							savedSpeed = scrollSpeed;
							scrollSpeed = 0;
							pauseFlag = true;
						}
					}
				}

				else if (gameMode == 6) {
				}
				else if (gameMode == 2) {
					if (subState == 1) {
						// Left works the upper lane, right the lower lane, and fire both.
						if (keyCode == keyLeft) {
							updateLaneGame(1);
						} else if (keyCode == keyRight) {
							updateLaneGame(2);
						} else if (keyCode == keyFire) {
							updateLaneGame(3);
						} else if (keyCode == softKeyRight) {
							if (!pauseRequested) {
								pauseRequested = true;
							}
						} else if (keyCode == softKeyLeft) {
							subState = 3;

							savedSpeed = scrollSpeed;
							scrollSpeed = 0;
							pauseFlag = true;
						}
						// Any key during play ends the hint.
						hintShown = 1;
					}
				}
				else if (gameMode == 3) {
					if (subState == 1) {
						// Left and right move the claw 5 px, and fire starts a drop.
						if (keyCode == keyLeft) {
							playerX -= 5;
						} else if (keyCode == keyRight) {
							playerX += 5;
						} else  if (keyCode == keyFire) {
							dropState = 1;
						} else if (keyCode == softKeyRight) {
							if (!pauseRequested) {
								pauseRequested = true;
							}
						} else if (keyCode == softKeyLeft) {
							subState = 3;

							savedSpeed = scrollSpeed;
							scrollSpeed = 0;
							pauseFlag = true;
						}
					}
				} 
				else if (gameMode == 4) {
					if (subState == 1) {
						// Digits 1 to 9, codes 49 to 57, pick cells 0 to 8.
						if (keyCode == keyOne) {
							selectCell(0);
						} else if (keyCode == 50) {
							selectCell(1);
						} else if (keyCode == 51) {
							selectCell(2);
						} else if (keyCode == 52) {
							selectCell(3);
						} else if (keyCode == 53) {
							selectCell(4);
						} else if (keyCode == 54) {
							selectCell(5);
						} else if (keyCode == 55) {
							selectCell(6);
						} else if (keyCode == 56) {
							selectCell(7);
						} else if (keyCode == 57) {
							selectCell(8);
						} else if (keyCode == softKeyRight) {
							if (!pauseRequested) {
								pauseRequested = true;
							}
						} else if (keyCode == softKeyLeft) {
							subState = 3;

							savedSpeed = scrollSpeed;
							scrollSpeed = 0;
							pauseFlag = true;
						}
					}
				}
			} else if (screenState == 6) {

				// Help index: keys 1 to 5, or fire on gameCursor, open a topic. Only the
				// background changes, so no images are swapped.
				if (helpPage == 0) {
					if (keyCode == softKeyRight) {
						screenReady = false;
						screenState = 3;
						gameCursor = 0;

						setupScreen();
						setPhase(modeZero);
						MidiPlayer.playTrack(stats[5], 3);

					}
					else if (keyCode == keyOne) {
						screenReady = false;
						gameCursor = 0;
						helpPage = 1;

						setupScreen();
						MidiPlayer.playTrack(stats[5], 3);
						setPhase(5);
					} else if (keyCode == keyTwo) {
						screenReady = false;
						gameCursor = 1;
						helpPage = 2;
						setupScreen();
						MidiPlayer.playTrack(stats[5], 3);

						setPhase(5);
					} else if (keyCode == keyThree) {
						screenReady = false;
						gameCursor = 2;
						helpPage = 3;
						setupScreen();

						MidiPlayer.playTrack(stats[5], 3);

						setPhase(5);
					} else if (keyCode == keyFour) {
						screenReady = false;
						gameCursor = 3;
						helpPage = 4;
						setupScreen();

						MidiPlayer.playTrack(stats[5], 3);

						setPhase(5);
					} else if (keyCode == keyFive) {
						screenReady = false;
						gameCursor = 4;
						helpPage = 5;
						setupScreen();

						MidiPlayer.playTrack(stats[5], 3);

						setPhase(5);
					}
					else if (keyCode == keyLeft) {
						if (gameCursor == 0) {
							gameCursor = 4;
						} else {
							gameCursor--;
						}
						MidiPlayer.playTrack(stats[5], 2);
					}
					else if (keyCode == keyRight) {
						if (gameCursor == 4) {
							gameCursor = 0;
						} else {
							gameCursor++;
						}

						MidiPlayer.playTrack(stats[5], 2);
					}
					else {

						switch (keyCode) {
							case softKeyLeft:
							case keyFire: {
								MidiPlayer.playTrack(stats[5], 3);

								switch (gameCursor) {
									case 0:
										screenReady = false;
										helpPage = 1;

										setupScreen();
										break;
									case 1:
										screenReady = false;
										helpPage = 2;

										setupScreen();
										break;
									case 2:
										screenReady = false;
										helpPage = 3;

										setupScreen();
										break;
									case 3:
										screenReady = false;
										helpPage = 4;

										setupScreen();
										break;
									case 4:
										screenReady = false;
										helpPage = 5;

										setupScreen();
										break;
								}
								setPhase(5);
								break;
							}

						}
					}
				}
				else if (helpPage == 1) {
					// The right soft key or fire goes back to the index and resets the page.
					if (keyCode == softKeyRight || keyCode == keyFire) {
						screenReady = false;
						helpPage = 0;
						helpSubPage = 0;
						setupScreen();
						setPhase(modeOne);

					}
					if (keyCode == keyLeft) {
						if (helpSubPage == 1) {
							helpSubPage = 0;
						}
					}
					else if (keyCode == keyRight) {
						if (helpSubPage == 0) {
							helpSubPage = 1;
						}
					}
				}
				else if (helpPage == 2) {
					if (keyCode == softKeyRight || keyCode == keyFire) {
						screenReady = false;
						helpPage = 0;
						helpSubPage = 0;
						setupScreen();

						setPhase(modeOne);
					}
					if (keyCode == keyLeft) {
						if (helpSubPage == 1) {
							helpSubPage = 0;
						}
					}
					else if (keyCode == keyRight) {
						if (helpSubPage == 0) {
							helpSubPage = 1;
						}
					}
				}
				else if (helpPage == 3) {
					if (keyCode == softKeyRight || keyCode == keyFire) {
						screenReady = false;
						helpPage = 0;
						helpSubPage = 0;
						setupScreen();

						setPhase(modeOne);
					}
					if (keyCode == keyLeft) {
						if (helpSubPage == 1) {
							helpSubPage = 0;
						}
					}
					else if (keyCode == keyRight) {
						if (helpSubPage == 0) {
							helpSubPage = 1;
						}
					}
				}
				else if (helpPage == 4) {

					if (keyCode == softKeyRight || keyCode == keyFire) {
						screenReady = false;
						helpPage = 0;
						helpSubPage = 0;
						setupScreen();
						setPhase(modeOne);
					}
					// this help has three pages
					if (keyCode == keyLeft) {
						if (helpSubPage > 0) {
							helpSubPage--;
						}
					}
					else if (keyCode == keyRight) {
						if (helpSubPage < 2) {
							helpSubPage++;
						}
					}
				}
				else if (helpPage == 5) {
					if (keyCode == softKeyRight || keyCode == keyFire) {
						screenReady = false;
						helpPage = 0;
						helpSubPage = 0;
						setupScreen();
						setPhase(modeOne);
					}
				}
			}
			else if (screenState == 7) {

				// The right soft key leaves without saving. Each left or right press below has
				// already deleted and rewritten the record.
				if (keyCode == softKeyRight) {
					screenReady = false;
					screenState = 3;
					propertyCursor = 0;

					setupScreen();
					setPhase(modeZero);
				}

				switch (keyCode) {
					// Fire rewrites the stats record and returns to the main menu.
					case keyFire:
						screenReady = false;
						storage.deleteRecord("wdb");
						saveStats();

						screenState = 3;
						propertyCursor = 0;
						setupScreen();
						setPhase(modeZero);
						break;
					case keyRight:
							// propertyCursor 0 flips stats[5] and any other value flips stats[6].
							// (x + 1) % 2 turns 0 into 1 and 1 into 0, so left and right act the
							// same.
							if(propertyCursor == 0){
								stats[5] = (stats[5] + 1) % 2;
								if (stats[5] == 1) {
									MidiPlayer.playTrack(stats[5], 2);
								}
							}else{
								stats[6] = (stats[6] + 1) % 2;
								if(stats[6] == 1){
									vibrate(1000);
								}
							}
							storage.deleteRecord("wdb");
							saveStats();
							break;
					case keyLeft:
						if(propertyCursor == 0){
							stats[5] = (stats[5] + 1) % 2;
							if (stats[5] == 1) {
								MidiPlayer.playTrack(stats[5], 2);
							}
						}else{
							stats[6] = (stats[6] + 1) % 2;
							if(stats[6] == 1){
								vibrate(1000);
							}
						}
						storage.deleteRecord("wdb");
						saveStats();
						break;
				}
			}
			else if (screenState == 8) {
				if (statsPage == 0) {
					if (keyCode == softKeyRight) {
						screenReady = false;
						screenState = 3;

						setupScreen();
						setPhase(modeZero);
						MidiPlayer.playTrack(stats[5], 3);
					}
				}
			}
			else if (screenState == 9) {
				if (keyCode == softKeyRight) {
					screenReady = false;
					screenState = 3;

					setupScreen();
					setPhase(modeZero);

				}
			}
		}
		if (subState != 3) {
			needRepaint = true;
		}
	}

	/**
	 * Shown again: repaint, and restart the track the current screen plays, which is 0 for the
	 * title, 15 for the opening and 8 for a result screen.
	 */
	public void showNotify() {
		repaint(0, 0, screenWidth, screenHeight);
		if (screenState == 1) {
			MidiPlayer.playTrack(stats[5], 0);
		} else if (screenState == 2) {
			MidiPlayer.playTrack(stats[5], 15);
		}

		if (subState == 4) {
			MidiPlayer.playTrack(stats[5], 8);
		}

	}

	/**
	 * Hidden: stop the music. A running game also asks for the in-game menu, so it comes back
	 * stopped.
	 */
	public void hideNotify() {
		MidiPlayer.stopTrack();

		if (screenState == 5) {
			if (subState != 1) {
			} else {
				pauseRequested = true;
			}
		}
	}
}
