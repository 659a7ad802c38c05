/*
 * Runs a complete MIDP dairy game on one full-screen Canvas. A background thread ticks the game
 * every 250 ms and then forces a repaint. paint draws whichever screen the static state field
 * selects and, for every screen except play, also reads the pending key and moves to the next
 * state. keyPressed turns key codes into bit flags in keyMask and sets keyReady; each screen
 * consumes them with clearKeys. During play (state 0) the tick updates five stall records laid out
 * on a 6×6 cellGrid, while keys move the player and act on the cell under it. Two record stores
 * hold a three-field config (cows, machines, sound flag) and a five-row score table, which menus,
 * the shop and score entry read and rewrite.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

/**
 * run is the game thread started by the constructor; it, paint and keyPressed all share the static
 * fields below without any locking.
 */
public final class MilkGameCanvas extends Canvas implements Runnable {
	// lives left before a lost cow ends the game
	static byte spareCows;
	// layout directions for drawSpareCows (horizontal, vertical)
	static byte horizontal = 1, vertical = 0;
	// text constants
	static final String[] mainMenuItems = { "Load game", "New Game", "Sound", "Top Score", "Help", "Credits", "Quit" };
	/**
	 * Indexes match optionCursor on the pause screen (state 7); entry 1 gets the sound suffix.
	 */
	static final String[] pauseMenuItems = { "Resume", "Sound", "Help", "Credits", "Quit" };
	static final String[] creditsLines = { "Graphic design", "\u00a9 Design Studio 2004", "", "Idea and development", "\u00a9 Game Studio 2004", "", "www.designstudio.example", "www.gamestudio.example", "", "All rights reserved", "" };
	/**
	 * Seven pages of four lines. Help page n shows entry n along the bottom, and page 5 also shows
	 * entry 6 higher up, so the six help pages cover all seven entries.
	 */
	static final String[][] helpTexts = { { "Milk and feed your", "cows.", "", "" }, { "Use the bucket to", "get milk and take", "it to the tanker.", "" }, { "Or to get food and", "put it in the", "manger.", "" }, {
			"Your cows get fat", "until they die if", "you don't milk", "them." }, {
			"Cows lose weight until", "they die if they aren't", "fed properly or if you", "milk them too often." }, {
			"Remember Use key 5 or", "ACTION to make actions.", " 2,4,6,8 or arrows to", "move." }, { "At times you can buy", "more cows or automatic", "milking machines.", "Good luck!" } };
	// misc
	static Random random = new Random(System.currentTimeMillis());
	/**
	 * Set at the start of every paint call; all the draw helpers write through it, so they only
	 * work while paint is running.
	 */
	static Graphics graphics;
	/**
	 * Both stores are null when openRecordStore failed, which the constructor turns into the
	 * register error screen (state 15).
	 */
	static RecordStore configStore;
	static RecordStore scoreStore;
	static ImageCache resources;
	/**
	 * Created while the splash is in state 16 and passed to loadGameImages in state 3; state 4
	 * sets it back to null on its first frame, which doubles as the one-time trigger for loading
	 * the board images.
	 */
	static ProgressBar gauge;
	/**
	 * Makes a paint call that arrives while another is still running return without drawing;
	 * states 8 and 13 sleep inside paint.
	 */
	volatile boolean painting;
	/**
	 * Set by hideNotify; the run loop clears keyMask once on its next pass and resets this flag.
	 */
	static boolean hidden;
	// game loop state
	static byte state;
	/**
	 * state selects the screen: 0 play, 1, 2, 16 and 3 the splash chain in that order, 4 main
	 * menu, 5 help, 6 credits, 7 pause, 8 day-end coin count, 9 shop, 10 win, 11 game over, 12 top
	 * scores, 13 final tally, 14 and 15 error screens. nextState is where help and credits return:
	 * 4 from the main menu, 7 from the pause menu.
	 */
	static byte nextState;
	/**
	 * An exit flag rather than a running flag: the run loop continues while it is false and
	 * destroys the MIDlet once Quit or a key on an error screen sets it.
	 */
	static boolean running;
	/**
	 * True from a key press until the screen handling it calls clearKeys; keyPressed ignores
	 * further keys meanwhile.
	 */
	static boolean keyReady;
	/**
	 * One bit per key from keyPressed, e.g. 512 for key 5 or code -5, 4 for key 2 or -1, 128 for
	 * key 8 or -2, 16 for key 4 or -3, 32 for key 6 or -4, 16384 and 32768 for codes -7 and -6.
	 */
	static int keyMask;
	/**
	 * 1 when a cow is lost with no spare cows left, 2 when the last active cow is lost; either way
	 * deadDelay then counts 8 ticks (2 s) before the game-over screen.
	 */
	static byte deadTimer;
	static byte deadDelay;
	/**
	 * dayEndTimer becomes 1 when dayTimer reaches 240; dayEndDelay then counts 16 ticks (4 s)
	 * before the day's coin count in state 8.
	 */
	static byte dayEndTimer;
	static byte dayEndDelay;
	/**
	 * Step counters that pace the coin count (state 8) and the final tally (state 13) across paint
	 * calls.
	 */
	static int bonusStep;
	static int tallyStep;
	// timing
	static long lastTickTime;
	/**
	 * Millisecond marks for the menu arrow (150 ms step), the tanker slide (50 ms step) and key
	 * debounce (50 ms).
	 */
	static long flickTimer;
	static long wobbleTimer;
	static long keyTimer;
	/**
	 * Ticks since the current splash screen began; drawSplash and drawSplashPair reset it when
	 * they advance.
	 */
	static long frameCounter;
	// game save data
	static int savedCows;
	static int savedMachines;
	static int soundOn;
	// help screen data
	static byte tutorialPage;
	static int animTick;
	static int animFrame;
	/**
	 * Frame count of each help page's levelData entry: 14, 12, 10, 10, 14 and 1.
	 */
	static int[] frameCounts = { 14, 12, 10, 10, 14, 1 };
	/**
	 * Help animation frames per page. Pages 0, 1, 2 and 4 start each frame with the player's
	 * cursor column and row; pages 1, 2 and 4 add facing plus values used as stall sprite types,
	 * manger level or bucket load, and page 3 holds one stall sprite type per frame.
	 */
	static final byte[][][] levelData = {
			{ { 1, 2, 0 }, { 1, 1, 0 }, { 1, 0, 0 }, { 2, 0, 0 }, { 3, 0, 0 }, { 4, 0, 0 }, { 4, 1, 0 }, { 4, 2, 0 }, { 4, 1, 0 }, { 4, 0, 0 },
					{ 3, 0, 0 }, { 2, 0, 0 }, { 1, 0, 0 }, { 1, 1, 0 } },
			{ { 1, 1, 0, 3, 0 }, { 2, 1, 0, 3, 0 }, { 2, 1, 5, 2, 1 }, { 2, 1, 0, 2, 1 }, { 2, 1, 5, 1, 2 }, { 2, 1, 0, 1, 2 }, { 1, 1, 0, 1, 2 }, { 1, 0, 0, 1, 2 }, { 1, 0, 1, 1, 1 }, { 1, 0, 0, 1, 1 }, { 1, 0, 1, 1, 0 }, { 1, 0, 0, 1, 0 } },
			{ { 4, 0, 0, 0, 0 }, { 4, 0, 3, 0, 1 }, { 4, 0, 0, 0, 1 }, { 4, 0, 3, 0, 2 }, { 4, 0, 0, 0, 2 }, { 4, 1, 0, 0, 2 }, { 4, 1, 4, 1, 1 }, { 4, 1, 0, 1, 1 }, { 4, 1, 4, 2, 0 }, { 4, 1, 0, 2, 0 } },
			{ { 3 }, { 4 }, { 5 }, { 6 }, { 7 }, { 8 }, { 0 }, { 0 }, { 0 }, { 0 } },
			{ { 1, 1, 0, 3, 3 }, { 1, 1, 0, 3, 2 }, { 1, 1, 0, 3, 1 }, { 1, 1, 0, 3, 0 }, { 1, 1, 0, 3, 0 }, { 2, 1, 0, 3, 0 }, { 2, 1, 5, 2, 0 }, { 2, 1, 0, 2, 0 }, { 2, 1, 5, 1, 0 }, { 2, 1, 0, 1, 0 }, { 2, 1, 5, 0, 0 },
					{ 2, 1, 0, 0, 0 }, { 1, 1, 0, 0, 0 }, { 1, 1, 0, 0, 0 } }, { { 1, 1 } } };
	// menu arrow animation frame
	static byte flickFrame;
	// player position and facing
	static byte cursorCol;
	/**
	 * cursorCol is the first index into cellPositions, walkable and cellGrid, cursorRow the
	 * second; a stall, manger or machine cell at cursorRow r belongs to stalls[5 - r].
	 */
	static byte cursorRow;
	/**
	 * Copies taken when help is opened from the pause menu, since the help animation overwrites
	 * cursorCol, cursorRow, facing, milkLoad and carryMode; leaveHelp puts them back.
	 */
	static byte savedCursorCol;
	static byte savedCursorRow;
	/**
	 * Non-zero while an action pose is shown; updateFacingTimer returns it to 0 once idleTimer
	 * runs out, and handleKeyAction ignores keys until then.
	 */
	static byte facing;
	static byte savedFacing;
	static byte idleTimer;
	// points earned this day
	static int milkPoints;
	// points
	static int coins;
	static int pendingCoins;
	/**
	 * Player frame as (column, row) of 30-pixel cells in playerImage, looked up by cursorCol
	 * shifted by facingDeltas[facing] and by cursorRow.
	 */
	static final byte[][][] cowMoves = { { { 0, 1 }, { 1, 1 }, { 1, 1 }, { 1, 1 }, { 1, 1 }, { 1, 1 } }, { { 3, 2 }, { 0, 2 }, { 1, 2 }, { 0, 2 }, { 1, 2 }, { 0, 2 } }, { { 2, 2 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 } },
			{ { 2, 3 }, { 1, 0 }, { 1, 0 }, { 1, 0 }, { 1, 0 }, { 1, 0 } }, { { 3, 3 }, { 0, 3 }, { 1, 3 }, { 0, 3 }, { 1, 3 }, { 0, 3 } }, { { 3, 0 }, { 2, 0 }, { 2, 0 }, { 2, 0 }, { 2, 0 }, { 2, 0 } } };
	/**
	 * Shifts the cowMoves lookup per facing: 0 keeps the column, 1 and 2 take the previous one, 3
	 * to 5 the next one.
	 */
	static final int[] facingDeltas = { 0, -1, -1, 1, 1, 1 };
	/**
	 * Fixed player frames outside normal play: entry 0 while deadTimer runs, entries 1 and 2
	 * alternating during the day end.
	 */
	static final int[][] frameOffsets = { { 3, 1 }, { 2, 1 }, { 3, 2 } };
	/**
	 * stalls[i] is drawn and acted on at grid column 5 - i, so stalls[4] is the stall nearest
	 * column 1. resetCellGrid fills all five before play starts, and the tick code reads them
	 * without null checks.
	 */
	static GameState[] stalls = { null, null, null, null, null };
	/**
	 * Bucket contents 0..4. carryMode says what it holds: 0 nothing, 1 what is taken at cell 8 and
	 * poured into mangers, 2 what is milked at stalls and delivered at cell 16.
	 */
	static byte milkLoad;
	static byte savedMilkLoad;
	/**
	 * Set to 2 by a refused action; drawBucket shows a full red bucket until updateBlocked counts
	 * it back to 0, one per tick.
	 */
	static byte blockedTimer;
	static byte carryMode;
	static byte savedCarry;
	/**
	 * Largest 5 - i over stalls whose machine is running, rebuilt each tick after run resets it to
	 * 0; machine cells with a column index up to it use the moving pipe frame.
	 */
	static int pipeRow;
	static int pipeFrame;
	static int idlePipeFrame;
	static int milkCount;
	/**
	 * Ticks into the current day; 220 starts the tanker frames and 240 (60 s at 250 ms per tick)
	 * ends the day.
	 */
	static int dayTimer;
	/**
	 * Pixels the tanker and the milk count have slid left during the day end.
	 */
	static int wobbleOffset;
	/**
	 * -1 hides the tanker's extra frame strip; otherwise 0..2.
	 */
	static int tankerFrame;
	/**
	 * 0 Exit, 1 buy a cow, 2 buy a machine; indexes shopEnabled and shopCosts.
	 */
	static int shopChoice;
	/**
	 * Highlighted help button: 0 the left one (Quit or Back), 1 the right one (Next or Quit).
	 */
	static int menuColumn;
	static boolean[] shopEnabled = { true, true, true };
	/**
	 * Entries 1 and 2 are the prices of a cow and a machine and also the final bonus per surviving
	 * cow and per machine.
	 */
	static final int[] shopCosts = { 0, 100, 300 };
	/**
	 * -1 means the next menu draw selects the first visible item.
	 */
	static int mainCursor;
	static int optionCursor;
	static boolean newHighScore;
	/**
	 * While ranking, the number of stored scores beaten minus one; after state 13 it is the table
	 * row (0 at top) of the new score, and -1 means no row is being edited.
	 */
	static byte rankIndex;
	/**
	 * Stored table, highest first, as {score text, initials} pairs read from the score store.
	 */
	static String[][] scoreNames = { { "", "" }, { "", "" }, { "", "" }, { "", "" }, { "", "" } };
	/**
	 * Table rebuilt on every frame of state 12 with the new score inserted; this is what gets
	 * saved when OK is confirmed.
	 */
	static String[][] scoreTable = { { "", "" }, { "", "" }, { "", "" }, { "", "" }, { "", "" } };
	static int score;
	/**
	 * Parts of the final tally counted into score: the coins, 100 per surviving cow and 300 per
	 * machine; bonusStalls and bonusMilkStalls count those cows and machines for display.
	 */
	static int pendingPoints;
	static short pendingMilkPoints;
	static short pendingBonusPoints;
	static byte bonusStalls;
	static byte bonusMilkStalls;
	/**
	 * 0..2 selects the letter being edited, 3 selects OK.
	 */
	static byte initialCursor;
	/**
	 * Indexes into alphabet for the three typed letters.
	 */
	static final byte[] initials = { 0, 0, 0, -1 };
	/**
	 * Forty symbols, so changeInitial wraps letters between indexes 0 and 39.
	 */
	static final String[] alphabet = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "\u00d1", "O", "P", "Q", "R", "S", "T", "U", "V", "X", "Y", "Z", "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "_",
			"-", ".", " " };
	/**
	 * Blink phase shared by the typed letters and the score-table row being edited.
	 */
	static boolean cursorVisible;
	static long blinkTime;
	/**
	 * Indexed [cursorCol][cursorRow]. Cells with bit 1 set form the walkway; cells holding 2 are
	 * stalls, entered only by moving right from a column 1 cell that has no machine.
	 */
	static final byte[][] walkable = { { 0, 0, 0, 0, 0, 0 }, { 1, 1, 1, 1, 1, 1 }, { 1, 2, 2, 2, 2, 2 }, { 1, 0, 0, 0, 0, 0 }, { 1, 1, 1, 1, 1, 1 }, { 0, 0, 0, 0, 0, 0 } };
	/**
	 * Indexed like walkable; copied from initialGrid, with stall (2) and machine (32) cells then
	 * set by resetCellGrid. paint draws cells holding 2, 5, 9, 17 and 32, while handleKeyAction
	 * acts on 2, 4, 8, 16 and 32, so mangers, food store and tanker are drawn from one cell and
	 * used from the walkway cell beside it.
	 */
	static final byte[][] cellGrid = new byte[6][6];
	static final byte[][] initialGrid = { { 17, 0, 0, 0, 0, 0 }, { 16, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0 }, { 0, 5, 5, 5, 5, 5 }, { 8, 4, 4, 4, 4, 4 }, { 9, 0, 0, 0, 0, 0 } };
	/**
	 * Top-left pixel of the player's 30×30 sprite for each cell the player can stand on.
	 */
	static final int[][][] cellPositions = { { { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 } }, { { 49, 21 }, { 47, 53 }, { 47, 83 }, { 47, 113 }, { 47, 143 }, { 47, 173 } },
			{ { 78, 23 }, { 66, 53 }, { 66, 83 }, { 66, 113 }, { 66, 143 }, { 66, 173 } }, { { 106, 24 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 } }, { { 135, 26 }, { 137, 53 }, { 137, 83 }, { 137, 113 }, { 137, 143 }, { 137, 173 } }, { { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 } } };
	/**
	 * Pixel anchors for drawing the contents of each cellGrid cell.
	 */
	static final int[][][] slotPositions = { { { 0, 14 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 } }, { { 0, 0 }, { 74, 66 }, { 74, 96 }, { 74, 126 }, { 74, 156 }, { 74, 186 } }, { { 0, 0 }, { 81, 55 }, { 81, 85 }, { 81, 115 }, { 81, 145 }, { 81, 175 } }, { { 0, 0 }, { 119, 59 }, { 119, 89 }, { 119, 119 }, { 119, 149 }, { 119, 179 } }, { { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 } },
			{ { 138, 1 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 } } };
	/**
	 * Offsets into spritesImage per stall sprite type, which is the stall's weight 0..8.
	 */
	static final int[][] cowSpriteOrigins = { { 37, 56 }, { 0, 56 }, { 37, 28 }, { 0, 28 }, { 37, 0 }, { 0, 0 }, { 74, 0 }, { 74, 28 }, { 74, 69 } };
	static final int[][] tailOrigins = { { 0, 84 }, { 0, 107 } };
	static final int[][] shadowOrigins = { { 24, 84 }, { 24, 90 } };
	/**
	 * Indexed by a stall's lives - 1 and count - 1; both counters start at 8 and are decremented
	 * in the same tick, so they are at most 7 by the time they are drawn.
	 */
	static final int[][] coinIconOrigins = { { 37, 90 }, { 37, 90 }, { 37, 90 }, { 37, 90 }, { 45, 90 }, { 53, 90 }, { 61, 90 } };
	static final int[][] eggIconOrigins = { { 38, 85 }, { 38, 85 }, { 38, 85 }, { 38, 85 }, { 44, 85 }, { 44, 85 }, { 51, 85 } };
	/**
	 * Entries used: 0 the manger and 4 the machine icon in spritesImage, 1 the food store and 2
	 * the tanker body in propsImage.
	 */
	static final int[][] bucketOrigins = { { 21, 96 }, { 50, 0 }, { 0, 8 }, { 0, 0 }, { 54, 106 } };
	/**
	 * Stored by column: the rows are left, top, width and height, and column 0 or 1 belongs to
	 * shop choice 1 or 2.
	 */
	static final int[][] buttonRects = { { 10, 10 }, { 91, 133 }, { 61, 61 }, { 41, 41 } };
	// audio players
	static Player partPlayer;
	static Player fasPlayer;
	static Player acpPlayer;
	static Player acmPlayer;
	static Player recPlayer;
	static Player kPlayer;
	static Player errorPlayer;

	/**
	 * Resets state, opens both stores and loads the first splash images before starting the
	 * thread. A missing store leads to error screen 15, and a failed image load to error screen
	 * 14.
	 */
	public MilkGameCanvas() {
		setFullScreenMode(true);
		initGame();
		openStores();
		if (scoreStore == null || configStore == null) {
			state = 15;
			new Thread(this).start();
		} else {
			if (resources.loadAnimatu() == -1) {
				state = 14;
			}
			if (resources.loadKukuxumusu() == -1) {
				state = 14;
			}
			loadRecords(true, true);
			Display.getDisplay(GameMIDlet.instance).setCurrent(this);
			// The run loop neither ticks nor repaints while paused is set, so the game only starts
			// once restoreDisplay clears it.
			GameMIDlet.paused = true;
			new Thread(this).start();
		}
	}

	/**
	 * Clears the paused flag and shows this canvas again, which lets the run loop resume; without
	 * the flag it only repaints.
	 */
	protected final void restoreDisplay() {
		if (GameMIDlet.paused) {
			GameMIDlet.paused = false;
			Display.getDisplay(GameMIDlet.instance).setCurrent(this);
		}
		repaint();
	}

	/**
	 * Only flags the interruption, so that a key pressed before the screen was hidden is not acted
	 * on later.
	 */
	public final void hideNotify() {
		hidden = true;
	}

	public final void showNotify() {
	}

	/**
	 * Each pass repaints and waits for the paint through serviceRepaints; once at least 250 ms
	 * have passed since the last tick it also runs the update for the current state: the farm
	 * simulation in state 0, staged image loading in states 2, 16 and 3, and the help animation in
	 * state 5.
	 */
	public final void run() {
		running = false;
		while (!running) {
			if (!GameMIDlet.paused) {
				long now = System.currentTimeMillis();
				if (250L <= now - lastTickTime) {
					lastTickTime = now;
					frameCounter++;
					if (state == 0) {
						// updatePipe rebuilds pipeRow from the machines still running on this
						// tick.
						pipeRow = 0;
						updateFacingTimer();
						updateCowStates();
						updateCowSpawns();
						updateCowAnimation();
						updatePipe();
						updateBlocked();
						// Once a game-over cause is set the stalls stop updating, and the loop
						// waits out deadDelay (8 ticks, 2 s) before the game-over screen.
						if (deadTimer > 0) {
							if (deadDelay == 0) {
								state = 11;
							} else {
								deadDelay--;
							}
						} else if (dayEndTimer > 0) {
							updateDay();
							if (dayEndDelay == 0) {
								pendingCoins = milkPoints;
								bonusStep = 0;
								state = 8;
							} else {
								dayEndDelay--;
							}
						} else {
							// updateStalls runs before updateDay, so it sees dayTimer == 240 on
							// the tick after the clock reaches it.
							updateStalls();
							updateDay();
						}
					} else if (state != 1) {
						if (state == 2) {
							if (resources.loadMedia() == -1) {
								state = 14;
							}
						} else if (state == 16) {
							if (resources.loadTitle() == -1) {
								state = 14;
							}
							// This bar is the one state 3 draws and passes to loadGameImages.
							gauge = new ProgressBar((short) 94, (short) 6, (short) 11, 5450012, 5450012, 5278990);
						} else if (state == 3) {
							if (resources.loadGameImages(gauge, this) == -1) {
								state = 14;
							}
						} else if (state == 5 && ++animTick == 2) {
							if (++animFrame == frameCounts[tutorialPage]) {
								animFrame = 0;
							}
							animTick = 0;
						}
					}
				}
				// Runs on every pass rather than per tick, since updateWobble keeps its own 50 ms
				// step.
				if (state == 0 && dayEndTimer > 0) {
					updateWobble();
				}
				// Drops any key that was pending when the screen was hidden.
				if (hidden) {
					keyMask = 0;
					hidden = false;
				}
				repaint();
				serviceRepaints();
			}
		}
		GameMIDlet.instance.destroyApp(true);
	}

	/**
	 * In state 0 only drawing happens here, because keyPressed handles play keys directly; every
	 * other state also reads keyReady and keyMask and changes state. States 8 and 13 sleep inside
	 * this call.
	 */
	protected final void paint(Graphics g) {
		graphics = g;
		if (!painting && !GameMIDlet.paused) {
			painting = true;
			switch (state) {
			case 0:
				clearScreen();
				drawSidePanel();
				drawCoinsLabel();
				drawBucket((short) 8, (short) 138);
				drawSpareCows(horizontal);
				// Row index 5 is drawn first and 0 last, so sprites drawn for lower indexes
				// overlap those drawn before them.
				for (int row = 5; row >= 0; row--) {
					for (int col = 0; col < 6; col++) {
						int slotX = slotPositions[row][col][0];
						int slotY = slotPositions[row][col][1];
						switch (cellGrid[row][col]) {
						default:
							break;

						// Column col shows stalls[5 - col], matching resetCellGrid's cellGrid[2][5
						// - i]; for example col 1 shows stalls[4].
						case 2:
							drawStallCell(slotX, slotY, row, col);
							break;

						case 5:
							// The manger drawn in a column shows how full the same column's stall
							// is.
							drawManger(slotX, slotY, stalls[6 - col - 1].filled);
							break;

						case 9:
							drawFoodStore(slotX, slotY);
							break;

						case 17:
							drawTanker(slotX, slotY);
							drawMilkCount();
							break;

						case 32:
							drawMachine(slotX, slotY, row, col);
							break;
						}
					}
				}
				drawCursorSprite();
				break;

			case 1:
				drawSplash(resources.animatuImage, 38, 35);
				break;

			case 2:
				drawSplash(resources.kukuxumusuImage, 38, 54);
				break;

			case 3:
				drawSplashPair(resources.pageImage, 0, 0, resources.titleImage, 5, 174);
				gauge.draw(graphics, (short) 41, (short) 210);
				break;

			case 4:
				// gauge is non-null only on the first menu frame after loading, so the board
				// images load once and the bar is released.
				if (gauge != null) {
					gauge = null;
					if (resources.loadBoardImages() == -1) {
						state = 14;
						break;
					}
					System.gc();
				}
				drawMainMenu();
				if (keyReady) {
					// 512 is select (key 5 or code -5); 4 and 128 are up and down.
					if (keyMask == 512) {
						switch (mainCursor) {
						case 0:
							stopMusic();
							startLevel((byte) 1);
							state = 0;
							break;

						case 1:
							stopMusic();
							// Stores one cow, no machines and the current sound flag, then reloads
							// the config so savedCows is 1 and Load game appears in the menu.
							startLevel((byte) 0);
							state = 0;
							saveConfig("1", "0", new StringBuffer().append("").append(soundOn).toString());
							loadRecords(true, false);
							break;

						case 2:
							toggleSound();
							break;

						case 3:
							// With newHighScore false, the top score screen only shows the table.
							newHighScore = false;
							state = 12;
							break;

						case 4:
							// tankerFrame -1 hides the tanker frame strip, and deadTimer and
							// dayEndTimer are cleared because drawTanker and drawCursorSprite read
							// them.
							tutorialPage = 0;
							menuColumn = 1;
							tankerFrame = -1;
							nextState = 4;
							state = 5;
							animTick = 0;
							animFrame = 0;
							deadTimer = 0;
							dayEndTimer = 0;
							break;

						case 5:
							nextState = 4;
							state = 6;
							break;

						case 6:
							running = true;
							break;
						}
					} else if (keyMask == 4) {
						moveMenuCursor(2);
					} else if (keyMask == 128) {
						moveMenuCursor(3);
					}
					clearKeys();
				}
				break;

			case 5:
				clearScreen();
				drawTanker(slotPositions[0][0][0], slotPositions[0][0][1]);
				drawFoodStore(slotPositions[5][0][0], slotPositions[5][0][1]);
				drawNavButtons();
				if (keyReady) {
					// Codes -10 and -11 leave help at once; select, or the soft key on the
					// highlighted side, presses the highlighted button.
					if (keyMask == 524288 || keyMask == 262144) {
						leaveHelp();
					} else if (keyMask == 512 || menuColumn == 0 && keyMask == 32768 || menuColumn == 1 && keyMask == 16384) {
						if (menuColumn == 0) {
							if (tutorialPage == 0) {
								leaveHelp();
							} else {
								if (--tutorialPage < 0) {
									tutorialPage = 0;
								}
								animTick = 0;
								animFrame = 0;
							}
						} else if (menuColumn == 1) {
							if (tutorialPage == 5) {
								leaveHelp();
							} else {
								if (++tutorialPage == 6) {
									tutorialPage--;
								}
								animTick = 0;
								animFrame = 0;
							}
						}
					} else if (keyMask == 16 || keyMask == 32768) {
						menuColumn = 0;
					} else if (keyMask == 32 || keyMask == 16384) {
						menuColumn = 1;
					}
					clearKeys();
				}
				for (int line = 0; line < 4; line++) {
					drawText(helpTexts[tutorialPage][line], 88, 141 + 14 * line, (byte) 0, (byte) 65);
				}

				// Each page sets the player fields from levelData[tutorialPage][animFrame] and
				// redraws; on page 0 this is skipped if leaveHelp above has just left help in this
				// same call.
				if (tutorialPage == 0 && state == 5) {
					cursorCol = levelData[tutorialPage][animFrame][0];
					cursorRow = levelData[tutorialPage][animFrame][1];
					facing = 0;
					drawManger(slotPositions[3][1][0], slotPositions[3][1][1], (byte) 1);
					drawManger(slotPositions[3][2][0], slotPositions[3][2][1], (byte) 0);
					drawStallSprite(slotPositions[2][1][0], slotPositions[2][1][1], 37, 28, (byte) 3, 24, -2, 0, -5, 6, 0, true);
					drawStallSprite(slotPositions[2][2][0], slotPositions[2][2][1], 37, 28, (byte) 3, 24, -2, 0, -5, 6, 0, true);
					drawCursorSprite();
				} else if (tutorialPage == 1) {
					cursorCol = levelData[tutorialPage][animFrame][0];
					cursorRow = levelData[tutorialPage][animFrame][1];
					facing = levelData[tutorialPage][animFrame][2];
					byte tailType = levelData[tutorialPage][animFrame][3];
					milkLoad = levelData[tutorialPage][animFrame][4];
					// A non-zero load shows the bucket as carrying the stall kind (carryMode 2);
					// page 2 below uses carryMode 1.
					if (milkLoad > 0) {
						carryMode = 2;
					} else {
						carryMode = 0;
					}
					drawBucket((short) 8, (short) 82);
					drawManger(slotPositions[3][1][0], slotPositions[3][1][1], (byte) 1);
					drawStallSprite(slotPositions[2][1][0], slotPositions[2][1][1], 37, 28, tailType, 24, -2, 0, -5, 6, 0, true);
					drawCursorSprite();
				} else if (tutorialPage == 2) {
					cursorCol = levelData[tutorialPage][animFrame][0];
					cursorRow = levelData[tutorialPage][animFrame][1];
					facing = levelData[tutorialPage][animFrame][2];
					byte tailType = levelData[tutorialPage][animFrame][3];
					milkLoad = levelData[tutorialPage][animFrame][4];
					if (milkLoad > 0) {
						carryMode = 1;
					} else {
						carryMode = 0;
					}
					drawBucket((short) 8, (short) 82);
					drawManger(slotPositions[3][1][0], slotPositions[3][1][1], tailType);
					drawStallSprite(slotPositions[2][1][0], slotPositions[2][1][1], 37, 28, (byte) 3, 24, -2, 0, -5, 6, 0, true);
					drawCursorSprite();
				} else if (tutorialPage == 3) {
					cursorCol = 1;
					cursorRow = 1;
					facing = 0;
					byte tailType = levelData[tutorialPage][animFrame][0];
					drawManger(slotPositions[3][1][0], slotPositions[3][1][1], (byte) 3);
					int stallX = slotPositions[2][1][0];
					int stallY = slotPositions[2][1][1];
					int spriteW = 37;
					int spriteH = 28;
					int tailDy = -2;
					int shadowDy = 6;
					boolean showTail = true;
					int shadowIndex = 0;
					// Types 6 to 8 are drawn on top of a base cow sprite with a larger clip
					// shifted up, with no shadow or tail, the same way drawStallCell does it.
					if (tailType == 6 || tailType == 7 || tailType == 8) {
						if (tailType == 6) {
							drawStallSprite(stallX, stallY, 37, 28, (byte) 5, 24, -2, 0, -5, 6, 0, false);
							stallX += 12;
							stallY -= 8;
							spriteW = 31;
							spriteH = 26;
						} else if (tailType == 7) {
							drawStallSprite(stallX, stallY, 37, 28, (byte) 3, 24, -2, 0, -5, 6, 0, false);
							stallX += 4;
							stallY -= 16;
							spriteW = 43;
							spriteH = 41;
						} else if (tailType == 8) {
							drawStallSprite(stallX, stallY, 37, 28, (byte) 1, 24, -2, 0, -5, 6, 0, false);
							stallX--;
							stallY -= 20;
							spriteW = 48;
							spriteH = 45;
						}
						tailDy += 7;
						shadowDy += 12;
						shadowIndex = 1;
						showTail = false;
					} else if (tailType == 0) {
						tailDy += 7;
						shadowDy += 14;
						shadowIndex = 1;
					}
					drawStallSprite(stallX, stallY, spriteW, spriteH, tailType, 24, tailDy, shadowIndex, -5, shadowDy, 0, showTail);
					drawCursorSprite();
				} else if (tutorialPage == 4) {
					cursorCol = levelData[tutorialPage][animFrame][0];
					cursorRow = levelData[tutorialPage][animFrame][1];
					facing = levelData[tutorialPage][animFrame][2];
					byte tailTypeA = levelData[tutorialPage][animFrame][3];
					byte tailTypeB = levelData[tutorialPage][animFrame][4];
					drawManger(slotPositions[3][1][0], slotPositions[3][1][1], (byte) 3);
					drawManger(slotPositions[3][2][0], slotPositions[3][2][1], (byte) 0);
					int tailDyA = -2;
					int shadowDyA = 6;
					int shadowIdxA = 0;
					if (tailTypeA == 0) {
						tailDyA += 7;
						shadowDyA += 14;
						shadowIdxA = 1;
					}
					int tailDyB = -2;
					int shadowDyB = 6;
					int shadowIdxB = 0;
					if (tailTypeB == 0) {
						tailDyB += 7;
						shadowDyB += 14;
						shadowIdxB = 1;
					}
					drawStallSprite(slotPositions[2][1][0], slotPositions[2][1][1], 37, 28, tailTypeA, 24, tailDyA, shadowIdxA, -5, shadowDyA, 0, true);
					drawStallSprite(slotPositions[2][2][0], slotPositions[2][2][1], 37, 28, tailTypeB, 24, tailDyB, shadowIdxB, -5, shadowDyB, 0, true);
					drawCursorSprite();
				} else if (tutorialPage == 5) {
					for (int line = 0; line < 4; line++) {
						drawText(helpTexts[tutorialPage + 1][line], 88, 76 + 14 * line, (byte) 0, (byte) 65);
					}

				}
				break;

			case 6:
				clearScreen();
				for (int line = 0; line < 11; line++) {
					drawText(creditsLines[line], 88, 66 + 14 * line, (byte) 1, (byte) 65);
				}

				// Any key returns to the screen that opened the credits.
				if (keyReady) {
					state = nextState;
					clearKeys();
				}
				break;

			case 7:
				drawPauseMenu();
				if (keyReady) {
					if (keyMask == 512) {
						switch (optionCursor) {
						case 0:
							stopMusic();
							state = 0;
							break;

						case 1:
							toggleSound();
							break;

						case 2:
							// The player fields are saved because the help animation overwrites
							// them; leaveHelp restores them when nextState is 7.
							nextState = 7;
							savedCursorCol = cursorCol;
							savedCursorRow = cursorRow;
							savedCarry = carryMode;
							savedMilkLoad = milkLoad;
							savedFacing = facing;
							tutorialPage = 0;
							menuColumn = 1;
							animTick = 0;
							animFrame = 0;
							state = 5;
							break;

						case 3:
							nextState = 7;
							state = 6;
							break;

						case 4:
							// Returns to the main menu; the farm state stays in the static fields
							// until a new or loaded game replaces it.
							state = 4;
							break;
						}
					} else if (keyMask == 4) {
						moveOptionCursor(2);
					} else if (keyMask == 128) {
						moveOptionCursor(3);
					}
					clearKeys();
				}
				break;

			case 8:
				// The first call only moves to step 1; the second sleeps 500 ms and drops keys
				// pressed so far; from step 2 each frame moves one coin from pendingCoins to
				// coins.
				if (bonusStep == 0) {
					bonusStep++;
				} else if (bonusStep == 1) {
					sleepMillis(500);
					clearKeys();
					bonusStep++;
				}
				// A key during the count adds all remaining coins at once.
				if (keyReady && pendingCoins > 0 && bonusStep == 2) {
					coins += pendingCoins;
					pendingCoins = 0;
					clearScreen();
					drawNavPanel();
					drawPendingCoins();
					clearKeys();
				} else if (pendingCoins == 0) {
					sleepMillis(500);
					// More than 9999 coins wins the game (state 10); otherwise the shop opens
					// before the next day.
					if (coins > 9999) {
						state = 10;
					} else {
						openShop();
						state = 9;
					}
					clearKeys();
				} else {
					clearScreen();
					drawNavPanel();
					if (bonusStep == 2) {
						tickCoins();
					}
					drawPendingCoins();
				}
				break;

			case 9:
				clearScreen();
				drawNavPanel();
				drawCoinTotal();
				drawShopButtons();
				if (keyReady) {
					// Confirm with select, with the -6 soft key while a buy item is highlighted,
					// or with the -7 soft key while Exit is highlighted.
					if (keyMask == 512 || keyMask == 32768 && shopChoice != 0 || keyMask == 16384 && shopChoice == 0) {
						// Buying adds one cow or one machine to the counts that resetCellGrid
						// rebuilds and saves; Exit rebuilds and saves without adding.
						// startLevel(2) then starts the next day with coins and spare cows kept.
						if (shopChoice == 1 || keyMask == 32768 && shopChoice == 1) {
							coins -= shopCosts[1];
							resetCellGrid(1, 0, true);
						} else if (shopChoice == 2 || keyMask == 32768 && shopChoice == 2) {
							coins -= shopCosts[2];
							resetCellGrid(0, 1, true);
						} else {
							resetCellGrid(0, 0, true);
						}
						startLevel((byte) 2);
						state = 0;
					} else if (keyMask == 16 || keyMask == 32768) {
						moveShopChoice(1);
					} else if (keyMask == 32 || keyMask == 16384) {
						moveShopChoice(0);
					} else if (keyMask == 4) {
						moveShopChoice(2);
					} else if (keyMask == 128) {
						moveShopChoice(3);
					}
					clearKeys();
				}
				break;

			case 10:
				clearScreen();
				drawTitleBanner();
				drawText("Congratulations!!!", 88, 87, (byte) 1, (byte) 65);
				drawText("You are the best!", 88, 112, (byte) 0, (byte) 65);
				drawText("- Press any key -", 88, 189, (byte) 7, (byte) 65);
				if (keyReady) {
					bonusStalls = 0;
					bonusMilkStalls = 0;
					pendingMilkPoints = 0;
					pendingBonusPoints = 0;
					score = 0;
					// Example: 450 coins, two surviving cows and one machine give 450, 200 and
					// 300, which state 13 totals as 950.
					pendingPoints = coins;
					for (int i = 4; i >= 0; i--) {
						if (stalls[i] != null) {
							if (stalls[i].enabled && !stalls[i].done) {
								bonusStalls++;
								pendingMilkPoints += shopCosts[1];
							}
							if (stalls[i].hasMachine) {
								bonusMilkStalls++;
								pendingBonusPoints += shopCosts[2];
							}
						}
					}

					tallyStep = 0;
					state = 13;
					clearKeys();
				}
				break;

			case 11:
				clearScreen();
				drawTitleBanner();
				drawText("GAME OVER", 88, 87, (byte) 1, (byte) 65);
				// deadTimer 1 means no spare cows were left; 2 means the last active cow was lost.
				if (deadTimer == 1) {
					drawText("You have no lives left", 88, 112, (byte) 0, (byte) 65);
				} else {
					drawText("You have no cows left", 88, 112, (byte) 0, (byte) 65);
				}
				drawText("- Press any key -", 88, 189, (byte) 7, (byte) 65);
				drawStallSprite(62, 120, 37, 28, (byte) 0, 24, 5, 1, -5, 20, 1, true);
				if (keyReady) {
					bonusStalls = 0;
					bonusMilkStalls = 0;
					pendingMilkPoints = 0;
					pendingBonusPoints = 0;
					score = 0;
					pendingPoints = coins;
					for (int i = 4; i >= 0; i--) {
						if (stalls[i] != null) {
							if (stalls[i].enabled && !stalls[i].done) {
								bonusStalls++;
								pendingMilkPoints += shopCosts[1];
							}
							if (stalls[i].hasMachine) {
								bonusMilkStalls++;
								pendingBonusPoints += shopCosts[2];
							}
						}
					}

					tallyStep = 0;
					state = 13;
					clearKeys();
				}
				break;

			case 12:
				updateBlink();
				clearScreen();
				drawText("TOP SCORE", 88, 77, (byte) 1, (byte) 65);
				// nameIndex advances only on rows that take a stored entry, so inserting the new
				// score at rankIndex pushes later entries down and the last stored entry drops
				// off.
				int nameIndex = 0;
				for (int rowIndex = 0; rowIndex < 5; rowIndex++) {
					if (rankIndex == rowIndex) {
						// The three typed letters become the initials stored with the new score.
						String typed = new StringBuffer().append(alphabet[initials[0]]).append("").append(alphabet[initials[1]]).append("").append(alphabet[initials[2]]).toString();
						drawText(new StringBuffer().append("").append(score).toString(), 82, 90 + 14 * rowIndex, (byte) 1, (byte) 24);
						if (cursorVisible) {
							drawText(typed, 94, 90 + 14 * rowIndex, (byte) 1, (byte) 20);
						}
						scoreTable[rowIndex][0] = new StringBuffer().append("").append(score).toString();
						scoreTable[rowIndex][1] = new StringBuffer().append("").append(typed).toString();
					} else {
						drawText(scoreNames[nameIndex][0], 82, 90 + 14 * rowIndex, (byte) 0, (byte) 24);
						drawText(scoreNames[nameIndex][1], 94, 90 + 14 * rowIndex, (byte) 0, (byte) 20);
						scoreTable[rowIndex][0] = scoreNames[nameIndex][0];
						scoreTable[rowIndex][1] = scoreNames[nameIndex][1];
						nameIndex++;
					}
				}

				if (newHighScore) {
					// Each letter and OK blink while selected and are drawn plainly otherwise.
					if (initialCursor == 0) {
						if (cursorVisible) {
							drawText(alphabet[initials[0]], 57, 189, (byte) 1, (byte) 65);
						}
					} else {
						drawText(alphabet[initials[0]], 57, 189, (byte) 0, (byte) 65);
					}
					if (initialCursor == 1) {
						if (cursorVisible) {
							drawText(alphabet[initials[1]], 67, 189, (byte) 1, (byte) 65);
						}
					} else {
						drawText(alphabet[initials[1]], 67, 189, (byte) 0, (byte) 65);
					}
					if (initialCursor == 2) {
						if (cursorVisible) {
							drawText(alphabet[initials[2]], 77, 189, (byte) 1, (byte) 65);
						}
					} else {
						drawText(alphabet[initials[2]], 77, 189, (byte) 0, (byte) 65);
					}
					if (initialCursor == 3) {
						if (cursorVisible) {
							drawText("OK", 102, 189, (byte) 1, (byte) 65);
						}
					} else {
						drawText("OK", 102, 189, (byte) 0, (byte) 65);
					}
					if (keyReady) {
						if (keyMask == 512) {
							// Saves the rebuilt table and reloads it into scoreNames, leaving this
							// screen in view-only mode.
							if (initialCursor == 3) {
								saveScores(scoreTable[0][0], scoreTable[0][1], scoreTable[1][0], scoreTable[1][1], scoreTable[2][0], scoreTable[2][1], scoreTable[3][0], scoreTable[3][1], scoreTable[4][0],
										scoreTable[4][1]);
								loadRecords(false, true);
								newHighScore = false;
								rankIndex = -1;
								state = 12;
							} else {
								// Select on a letter moves on to the next letter.
								moveInitialCursor(0);
							}
						} else if (keyMask == 16) {
							moveInitialCursor(1);
						} else if (keyMask == 32) {
							moveInitialCursor(0);
						} else if (keyMask == 4) {
							// Up and down cycle the selected letter through alphabet.
							changeInitial(2);
						} else if (keyMask == 128) {
							changeInitial(3);
						}
						clearKeys();
					}
				} else {
					drawText("- Press any key -", 88, 189, (byte) 7, (byte) 65);
					if (keyReady) {
						state = 4;
						clearKeys();
					}
				}
				drawCoinsIcon();
				break;

			case 13:
				// Step 1 sleeps 1 s; at step 2 each frame moves one point into score through
				// tallyPoints, which moves on to step 3 when nothing is left; step 3 ranks the
				// score, and step 4 opens the table.
				if (tallyStep == 0) {
					tallyStep++;
				} else if (tallyStep == 1) {
					sleepMillis(1000);
					tallyStep++;
				}
				// A key at step 2 adds everything still pending at once.
				if (keyReady && tallyStep == 2 && (pendingPoints > 0 || pendingMilkPoints > 0 || pendingBonusPoints > 0)) {
					clearKeys();
					score += pendingPoints + pendingMilkPoints + pendingBonusPoints;
					pendingPoints = 0;
					pendingMilkPoints = 0;
					pendingBonusPoints = 0;
					tallyStep++;
					clearScreen();
					drawTitleBanner();
					drawScorePanel();
				} else if (tallyStep == 3) {
					clearScreen();
					drawTitleBanner();
					rankScore();
					drawScorePanel();
					tallyStep++;
				} else if (tallyStep == 4) {
					sleepMillis(500);
					if (newHighScore) {
						// rankIndex counts from the bottom row, so 4 - rankIndex is the row from
						// the top. Example: 220 beats 50, 100 and 200 but not 250, giving
						// rankIndex 2 and row 2, below 500 and 250.
						rankIndex = (byte) (4 - rankIndex);
						resetInitials();
						if (soundOn == 1) {
							playSound((byte) 0);
						}
					}
					state = 12;
					clearKeys();
				} else {
					clearScreen();
					drawTitleBanner();
					drawScorePanel();
					if (tallyStep == 2) {
						tallyPoints();
					}
				}
				break;

			case 14:
				// The error screens draw straight to the full 176×220 screen without images, and
				// any key exits.
				graphics.setClip(0, 0, 176, 220);
				graphics.setColor(0xff0000);
				graphics.drawString("ERROR:", 1, 1, 20);
				graphics.drawString("Lack of memory.", 1, 15, 20);
				graphics.drawString("Free space.", 1, 30, 20);
				if (keyReady) {
					running = true;
				}
				break;

			case 15:
				graphics.setClip(0, 0, 176, 220);
				graphics.setColor(0xff0000);
				graphics.drawString("ERROR:", 1, 1, 20);
				graphics.drawString("Register error.", 1, 15, 20);
				graphics.drawString("Reinstall the game.", 1, 30, 20);
				if (keyReady) {
					running = true;
				}
				break;

			case 16:
				drawSplash(resources.mediaImage, 43, 80);
				break;
			}
			painting = false;
			return;
		}
	}

	/**
	 * Returns from help; when help was opened from the pause menu it also restores the player
	 * fields the tutorial overwrote.
	 */
	static final void leaveHelp() {
		state = nextState;
		if (state == 7) {
			cursorCol = savedCursorCol;
			cursorRow = savedCursorRow;
			carryMode = savedCarry;
			milkLoad = savedMilkLoad;
			facing = savedFacing;
		}
	}

	static final void openStores() {
		scoreStore = openStore("Score");
		configStore = openStore("Config");
	}

	/**
	 * Opens the named store, creating it if absent; any RecordStoreException yields null.
	 */
	static final RecordStore openStore(String name) {
		try {
			return RecordStore.openRecordStore(name, true);
		} catch (RecordStoreException _ex) {
			return null;
		}
	}

	/**
	 * Reads the first record of each requested store, or adds default values when the store is
	 * empty. Any exception ends the load without a message, keeping whatever fields were already
	 * set.
	 */
	static final void loadRecords(boolean loadConfig, boolean loadScores) {
		try {
			if (loadConfig) {
				RecordEnumeration enumeration;
				byte[] data;
				if ((enumeration = configStore.enumerateRecords(null, null, false)).hasNextElement()) {
					int recordId = enumeration.nextRecordId();
					data = new byte[configStore.getRecordSize(recordId)];
					configStore.getRecord(recordId, data, 0);
				} else {
					// A new install starts with no saved cows or machines and sound on.
					data = TripleFieldPacker.pack("0", "0", "1");
					configStore.addRecord(data, 0, data.length);
				}
				savedCows = Integer.parseInt(TripleFieldPacker.getSlot1(data));
				savedMachines = Integer.parseInt(TripleFieldPacker.getSlot2(data));
				soundOn = Integer.parseInt(TripleFieldPacker.getSlot3(data));
			}
			if (loadScores) {
				RecordEnumeration enumeration;
				byte[] data;
				if ((enumeration = scoreStore.enumerateRecords(null, null, false)).hasNextElement()) {
					int recordId = enumeration.nextRecordId();
					data = new byte[scoreStore.getRecordSize(recordId)];
					scoreStore.getRecord(recordId, data, 0);
				} else {
					data = RecordPacker.pack("500", "AAA", "250", "BBB", "200", "CCC", "100", "DDD", "50", "EEE");
					scoreStore.addRecord(data, 0, data.length);
				}
				scoreNames[0][0] = RecordPacker.getSlot1(data);
				scoreNames[0][1] = RecordPacker.getSlot2(data);
				scoreNames[1][0] = RecordPacker.getSlot3(data);
				scoreNames[1][1] = RecordPacker.getSlot4(data);
				scoreNames[2][0] = RecordPacker.getSlot5(data);
				scoreNames[2][1] = RecordPacker.getSlot6(data);
				scoreNames[3][0] = RecordPacker.getSlot7(data);
				scoreNames[3][1] = RecordPacker.getSlot8(data);
				scoreNames[4][0] = RecordPacker.getSlot9(data);
				scoreNames[4][1] = RecordPacker.getSlot10(data);
			}
			return;
		} catch (RecordStoreFullException _ex) {
			return;
		} catch (Exception _ex) {
			return;
		}
	}

	/**
	 * Overwrites the first config record; it does nothing if the store has no record yet and
	 * swallows errors, so it depends on loadRecords having created one.
	 */
	static final void saveConfig(String cows, String machines, String sound) {
		try {
			RecordEnumeration enumeration;
			if ((enumeration = configStore.enumerateRecords(null, null, false)).hasNextElement()) {
				int recordId = enumeration.nextRecordId();
				byte[] data = TripleFieldPacker.pack(cows, machines, sound);
				configStore.setRecord(recordId, data, 0, data.length);
			}
			return;
		} catch (RecordStoreFullException _ex) {
			return;
		} catch (Exception _ex) {
			return;
		}
	}

	/**
	 * Overwrites the first score record with ten fields: a score and its initials for each of the
	 * five rows, top first.
	 */
	static final void saveScores(String n1, String s1, String n2, String s2, String n3, String s3, String n4, String s4, String n5, String s5) {
		try {
			RecordEnumeration enumeration;
			if ((enumeration = scoreStore.enumerateRecords(null, null, false)).hasNextElement()) {
				int recordId = enumeration.nextRecordId();
				byte[] data = RecordPacker.pack(n1, s1, n2, s2, n3, s3, n4, s4, n5, s5);
				scoreStore.setRecord(recordId, data, 0, data.length);
			}
			return;
		} catch (RecordStoreFullException _ex) {
			return;
		} catch (Exception _ex) {
			return;
		}
	}

	/**
	 * Blocks the calling thread, which is the paint call in states 8 and 13.
	 */
	final void sleepMillis(int millis) {
		try {
			Thread.sleep(millis);
			return;
		} catch (Exception _ex) {
			return;
		}
	}

	/**
	 * Flips the sound flag, silencing any playing sound when turning it off, and saves it with the
	 * current saved cow and machine counts.
	 */
	final void toggleSound() {
		if (soundOn == 1) {
			soundOn = 0;
			stopMusic();
		} else {
			soundOn = 1;
		}
		saveConfig(new StringBuffer().append("").append(savedCows).toString(), new StringBuffer().append("").append(savedMachines).toString(), new StringBuffer().append("").append(soundOn).toString());
	}

	static final void clearKeys() {
		keyReady = false;
		keyMask = 0;
	}

	static final void fillScreen(int color) {
		graphics.setColor(color);
		graphics.setClip(0, 0, 176, 220);
		graphics.fillRect(0, 0, 176, 220);
	}

	/**
	 * Every style uses the same small bold system font; only the colour differs: 0, 6 and 8 grey,
	 * 1, 3, 5 and 9 white, 2, 4 and 7 black. Anchors used are 20 (top-left), 24 (top-right) and 65
	 * (baseline, centred).
	 */
	static final void drawText(String text, int x, int y, byte style, byte anchor) {
		switch (style) {
		case 0:
			graphics.setColor(0xd0d0d0);
			graphics.setFont(Font.getFont(0, 1, 8));
			break;

		case 1:
			graphics.setColor(0xffffff);
			graphics.setFont(Font.getFont(0, 1, 8));
			break;

		case 2:
			graphics.setColor(0);
			graphics.setFont(Font.getFont(0, 1, 8));
			break;

		case 3:
			graphics.setColor(0xffffff);
			graphics.setFont(Font.getFont(0, 1, 8));
			break;

		case 4:
			graphics.setColor(0);
			graphics.setFont(Font.getFont(0, 1, 8));
			break;

		case 5:
			graphics.setColor(0xffffff);
			graphics.setFont(Font.getFont(0, 1, 8));
			break;

		case 6:
			graphics.setColor(0xd0d0d0);
			graphics.setFont(Font.getFont(0, 1, 8));
			break;

		case 7:
			graphics.setColor(0);
			graphics.setFont(Font.getFont(0, 1, 8));
			break;

		case 8:
			graphics.setColor(0xd0d0d0);
			graphics.setFont(Font.getFont(0, 1, 8));
			break;

		case 9:
			graphics.setColor(0xffffff);
			graphics.setFont(Font.getFont(0, 1, 8));
			break;
		}
		graphics.drawString(text, x, y, anchor);
	}

	/**
	 * Advances the splash chain 1 → 2 → 16 → 3 after 12 ticks (3 s), or after 8 ticks (2 s) if a
	 * key has been pressed.
	 */
	static final void drawSplash(Image image, int x, int y) {
		fillScreen(0xffffff);
		graphics.drawImage(image, x, y, 20);
		if (keyReady && frameCounter >= 8L || frameCounter >= 12L) {
			if (state == 1) {
				state = 2;
			} else if (state == 2) {
				state = 16;
			} else if (state == 16) {
				state = 3;
			}
			frameCounter = 0;
			clearKeys();
		}
	}

	/**
	 * Moves on to state 4 once 8 ticks (2 s) have passed, whether or not a key was pressed,
	 * playing sound 1 if sound is on.
	 */
	final void drawSplashPair(Image image, int x1, int y1, Image image1, int x2, int y2) {
		fillScreen(0xffffff);
		graphics.drawImage(image, x1, y1, 20);
		graphics.drawImage(image1, x2, y2, 20);
		if (keyReady && frameCounter >= 8L || frameCounter >= 8L) {
			state++;
			frameCounter = 0;
			if (soundOn == 1) {
				playSound((byte) 1);
			}
			clearKeys();
		}
	}

	static final void drawMainMenu() {
		clearScreen();
		graphics.drawImage(resources.paloImage, 26, 168, 20);
		graphics.drawImage(resources.paloImage, 143, 168, 20);
		graphics.drawImage(resources.titleImage, 5, 174, 20);
		drawMainMenuItems();
	}

	/**
	 * When there is no saved game, drawing starts at item 1 and the cursor can't reach item 0;
	 * item y positions stay at 50 + 15 × index, so the list keeps its place either way.
	 */
	static final void drawMainMenuItems() {
		int first = 0;
		if (savedCows == 0) {
			first = 1;
		}
		if (mainCursor == -1) {
			mainCursor = first;
		}
		for (; first < 7; first++) {
			String suffix = "";
			if (first == 2) {
				if (soundOn == 0) {
					suffix = ": OFF";
				} else {
					suffix = ": ON";
				}
			}
			String label = new StringBuffer().append(mainMenuItems[first]).append(suffix).toString();
			int color;
			if (mainCursor == first) {
				color = 9;
			} else {
				color = 8;
			}
			drawText(label, 49, 50 + 15 * first, (byte) color, (byte) 20);
		}

		drawFlickerIcon(30, 50 + 15 * mainCursor);
	}

	static final void drawPauseMenu() {
		clearScreen();
		drawPauseMenuItems();
	}

	/**
	 * Same layout as the main menu, with five items and no hidden entry.
	 */
	static final void drawPauseMenuItems() {
		int first = 0;
		if (optionCursor == -1) {
			optionCursor = 0;
		}
		for (; first < 5; first++) {
			String suffix = "";
			if (first == 1) {
				if (soundOn == 0) {
					suffix = ": OFF";
				} else {
					suffix = ": ON";
				}
			}
			String label = new StringBuffer().append(pauseMenuItems[first]).append(suffix).toString();
			int color;
			if (optionCursor == first) {
				color = 9;
			} else {
				color = 8;
			}
			drawText(label, 49, 50 + 15 * first, (byte) color, (byte) 20);
		}

		drawFlickerIcon(30, 50 + 15 * optionCursor);
	}

	/**
	 * Three rows show the coins, cows × 100 and machines × 300 as they drain into Total, next to a
	 * cow sprite and a machine icon.
	 */
	final void drawScorePanel() {
		drawText("Points", 30, 67, (byte) 6, (byte) 20);
		drawText("= ", 115, 67, (byte) 6, (byte) 20);
		drawText(new StringBuffer().append("").append(pendingPoints).toString(), 155, 67, (byte) 6, (byte) 24);
		drawText(new StringBuffer().append("x ").append(bonusStalls).toString(), 90, 97, (byte) 6, (byte) 20);
		drawText("= ", 115, 97, (byte) 6, (byte) 20);
		drawText(new StringBuffer().append("").append(pendingMilkPoints).toString(), 155, 97, (byte) 6, (byte) 24);
		drawText(new StringBuffer().append("x ").append(bonusMilkStalls).toString(), 90, 132, (byte) 6, (byte) 20);
		drawText("= ", 115, 132, (byte) 6, (byte) 20);
		drawText(new StringBuffer().append("").append(pendingBonusPoints).toString(), 155, 132, (byte) 6, (byte) 24);
		drawText("+", 105, 144, (byte) 6, (byte) 20);
		graphics.drawLine(120, 150, 155, 150);
		drawText("Total", 30, 157, (byte) 6, (byte) 20);
		drawText("= ", 115, 157, (byte) 6, (byte) 20);
		drawText(new StringBuffer().append("").append(score).toString(), 155, 157, (byte) 6, (byte) 24);
		drawStallSprite(30, 87, 37, 28, (byte) 3, 24, -2, 0, -5, 6, 0, true);
		drawMachineIcon(47, 125);
	}

	/**
	 * Frames the cow or machine picture of the highlighted shop item.
	 */
	static final void drawBuyHint() {
		if (shopChoice == 1) {
			drawSelectionFrame(1);
		} else if (shopChoice == 2) {
			drawSelectionFrame(2);
		}
	}

	/**
	 * Style 3 (white) marks the highlighted button and style 2 (black) the other one.
	 */
	static final void drawShopButtons() {
		if (shopChoice == 0) {
			drawText("Exit", 134, 188, (byte) 3, (byte) 65);
			drawText("Buy", 42, 188, (byte) 2, (byte) 65);
		} else {
			drawText("Exit", 134, 188, (byte) 2, (byte) 65);
			drawText("Buy", 42, 188, (byte) 3, (byte) 65);
			drawBuyHint();
		}
	}

	/**
	 * The left button reads Quit on the first page and the right one Quit on the last, matching
	 * where select leaves help in paint.
	 */
	static final void drawNavButtons() {
		String leftLabel;
		if (tutorialPage == 0) {
			leftLabel = "Quit";
		} else {
			leftLabel = "Back";
		}
		String rightLabel;
		if (tutorialPage == 5) {
			rightLabel = "Quit";
		} else {
			rightLabel = "Next";
		}
		graphics.setClip(0, 0, 176, 220);
		if (menuColumn == 0) {
			drawText(leftLabel, 8, 202, (byte) 3, (byte) 20);
			drawText(rightLabel, 168, 202, (byte) 2, (byte) 24);
		} else if (menuColumn == 1) {
			drawText(leftLabel, 8, 202, (byte) 2, (byte) 20);
			drawText(rightLabel, 168, 202, (byte) 3, (byte) 24);
		}
	}

	/**
	 * Draws two nested rectangles: the inner one outlines exactly width × height, the outer one
	 * sits one pixel further out on every side, giving a two-pixel frame.
	 */
	static final void drawSelectionFrame(int index) {
		graphics.setColor(0xffffff);
		int left = buttonRects[0][index - 1];
		int top = buttonRects[1][index - 1];
		int width = buttonRects[2][index - 1];
		int height = buttonRects[3][index - 1];
		graphics.drawRect(left, top, width - 1, height - 1);
		graphics.drawRect(left - 1, top - 1, width + 1, height + 1);
		graphics.setColor(0);
	}

	static final void drawTitleBanner() {
		graphics.drawImage(resources.mediaImage, 4, 29, 20);
	}

	static final void drawNavPanel() {
		drawTitleBanner();
		graphics.drawImage(resources.shopImage, 10, 50, 20);
	}

	public final void drawPendingCoins() {
		drawText(new StringBuffer().append("").append(pendingCoins).toString(), 105, 57, (byte) 4, (byte) 24);
		drawText(new StringBuffer().append("").append(coins).toString(), 162, 72, (byte) 5, (byte) 24);
	}

	public final void drawCoinTotal() {
		drawText(new StringBuffer().append("").append(coins).toString(), 162, 72, (byte) 5, (byte) 24);
	}

	/**
	 * Keeps the top 45 pixels of the background image and fills the rest with green, leaving the
	 * colour set to black for later draws.
	 */
	static final void clearScreen() {
		graphics.setClip(0, 0, 176, 220);
		graphics.drawImage(resources.backgroundImage, 0, 0, 20);
		graphics.setColor(0x518e0d);
		graphics.fillRect(0, 45, 176, 175);
		graphics.setColor(0);
	}

	static final void drawSidePanel() {
		graphics.setClip(0, 109, 59, 111);
		graphics.drawImage(resources.sideImage, 0, 109, 20);
	}

	/**
	 * Clips to the player's 30×30 cell and shifts playerImage so the chosen frame falls inside it.
	 * Example: cursorCol 1, cursorRow 0, facing 0 reads cowMoves[1][0] = {3, 2}, drawing the sheet
	 * at (49 - 90, 21 - 60).
	 */
	static final void drawCursorSprite() {
		graphics.setClip(cellPositions[cursorCol][cursorRow][0], cellPositions[cursorCol][cursorRow][1], 30, 30);
		int offsetX;
		int offsetY;
		if (deadTimer > 0) {
			offsetX = frameOffsets[0][0] * 30;
			offsetY = frameOffsets[0][1] * 30;
		} else if (dayEndTimer > 0) {
			// True on odd dayEndDelay, so the two end-of-day frames alternate each tick.
			if (dayEndDelay % 2 - 1 == 0) {
				offsetX = frameOffsets[1][0] * 30;
				offsetY = frameOffsets[1][1] * 30;
			} else {
				offsetX = frameOffsets[2][0] * 30;
				offsetY = frameOffsets[2][1] * 30;
			}
		} else {
			offsetX = cowMoves[cursorCol + facingDeltas[facing]][cursorRow][0] * 30;
			offsetY = cowMoves[cursorCol + facingDeltas[facing]][cursorRow][1] * 30;
		}
		graphics.drawImage(resources.playerImage, cellPositions[cursorCol][cursorRow][0] - offsetX, cellPositions[cursorCol][cursorRow][1] - offsetY, 20);
	}

	static final void drawCoinsIcon() {
		graphics.setClip(20, 46, 30, 30);
		graphics.drawImage(resources.playerImage, -40, 16, 20);
	}

	/**
	 * Types 6 to 8 get only the body sprite. Other types also draw a 13×6 shadow and, if showTail
	 * is set, a 21×23 tail, each clipped at its offset from (x, y).
	 */
	static final void drawStallSprite(int x, int y, int clipW, int clipH, byte type, int tailDx, int tailDy, int tailIndex,
			int shadowDx, int shadowDy, int shadowIndex, boolean showTail) {
		if (type != 6 && type != 7 && type != 8) {
			graphics.setClip(x + shadowDx, y + shadowDy, 13, 6);
			int shadowX = shadowOrigins[shadowIndex][0];
			int shadowY = shadowOrigins[shadowIndex][1];
			graphics.drawImage(resources.spritesImage, x + shadowDx - shadowX, y + shadowDy - shadowY, 20);
		}
		graphics.setClip(x, y, clipW, clipH);
		int originX = cowSpriteOrigins[type][0];
		int originY = cowSpriteOrigins[type][1];
		graphics.drawImage(resources.spritesImage, x - originX, y - originY, 20);
		if (type != 6 && type != 7 && type != 8 && showTail) {
			graphics.setClip(x + tailDx, y + tailDy, 21, 23);
			int tailX = tailOrigins[tailIndex][0];
			int tailY = tailOrigins[tailIndex][1];
			graphics.drawImage(resources.spritesImage, x + tailDx - tailX, y + tailDy - tailY, 20);
		}
	}

	/**
	 * Draws the stall in grid column slotIndex, stalls[5 - slotIndex], with the cow's weight as
	 * its sprite type.
	 */
	static final void drawStallCell(int x, int y, int unusedWidth, int slotIndex) {
		byte stallType = stalls[6 - slotIndex - 1].weight;
		int tailDx = -2;
		// While the manger is filled and the cow is active, phase nudges the tail down by 0 or 1
		// pixel as updateCowAnimation toggles it.
		if (stalls[6 - slotIndex - 1].filled > 0 && !stalls[6 - slotIndex - 1].done) {
			tailDx = -2 + stalls[6 - slotIndex - 1].phase;
		}
		int shadowIndex = 6;
		int tailFlag = 0;
		int spriteW = 37;
		int spriteH = 28;
		// The stall's slot value picks the shadow image, entry 0 or 1 of shadowOrigins.
		byte shadowMode = stalls[6 - slotIndex - 1].slot;
		// Locals are passed on by position: tailDx becomes the tail's vertical offset, shadowIndex
		// the shadow's vertical offset and tailFlag the tail image index.
		if (stallType == 6 || stallType == 7 || stallType == 8) {
			if (stallType == 6) {
				drawStallSprite(x, y, 37, 28, (byte) 5, 24, tailDx, 0, -5, 6, shadowMode, false);
				x += 12;
				y -= 8;
				spriteW = 31;
				spriteH = 26;
			} else if (stallType == 7) {
				drawStallSprite(x, y, 37, 28, (byte) 3, 24, tailDx, 0, -5, 6, shadowMode, false);
				x += 4;
				y -= 16;
				spriteW = 43;
				spriteH = 41;
			} else if (stallType == 8) {
				drawStallSprite(x, y, 37, 28, (byte) 1, 24, tailDx, 0, -5, 6, shadowMode, false);
				x--;
				y -= 20;
				spriteW = 48;
				spriteH = 45;
			}
			tailDx += 7;
			shadowIndex += 12;
			tailFlag = 1;
		} else if (stallType == 0) {
			tailDx += 7;
			shadowIndex += 14;
			tailFlag = 1;
		}
		// An icon is shown while lives is non-zero, picked by its value.
		if (stalls[6 - slotIndex - 1].lives > 0) {
			byte eggLeft = stalls[6 - slotIndex - 1].lives;
			int eggX = coinIconOrigins[eggLeft - 1][0];
			int eggY = coinIconOrigins[eggLeft - 1][1];
			graphics.setClip(x - 2, y + 12, 8, 16);
			graphics.drawImage(resources.spritesImage, x - 2 - eggX, y + 12 - eggY, 20);
		}
		if (stalls[6 - slotIndex - 1].count > 0) {
			byte count = stalls[6 - slotIndex - 1].count;
			int countX = eggIconOrigins[count - 1][0];
			int countY = eggIconOrigins[count - 1][1];
			// Higher count values are drawn higher up on the stall: 7 at y + 13, down to 4 and
			// below at y + 22.
			if (count == 7) {
				graphics.setClip(x - 3, y + 13, 5, 4);
				graphics.drawImage(resources.spritesImage, x - 3 - countX, y + 13 - countY, 20);
			} else if (count == 6) {
				graphics.setClip(x - 3, y + 17, 5, 4);
				graphics.drawImage(resources.spritesImage, x - 3 - countX, y + 17 - countY, 20);
			} else if (count == 5) {
				graphics.setClip(x - 3, y + 20, 5, 4);
				graphics.drawImage(resources.spritesImage, x - 3 - countX, y + 20 - countY, 20);
			} else if (count <= 4) {
				graphics.setClip(x - 3, y + 22, 5, 4);
				graphics.drawImage(resources.spritesImage, x - 3 - countX, y + 22 - countY, 20);
			}
		}
		drawStallSprite(x, y, spriteW, spriteH, stallType, 24, tailDx, tailFlag, -5, shadowIndex, shadowMode, true);
	}

	/**
	 * Draws one 6×3 orange bar per level above the manger base. Example: level 2 fills rows from y
	 * + 13 and y + 10.
	 */
	static final void drawManger(int x, int y, byte level) {
		graphics.setClip(x, y, 16, 24);
		int originX = bucketOrigins[0][0];
		int originY = bucketOrigins[0][1];
		graphics.drawImage(resources.spritesImage, x - originX, y - originY, 20);
		graphics.setColor(0xff9900);
		for (byte step = 0; step < level; step++) {
			graphics.fillRect(x + 5, y + 16 - 3 * (step + 1), 6, 3);
		}
		graphics.setColor(0);
	}

	/**
	 * The strip above column 1 is animated when any machine runs (pipeRow > 0); this cell's pipe
	 * moves when slotIndex ≤ pipeRow, and its bar shows the stall's machineFrame. The small square
	 * is red only while the machine is on, its cow active and play not ending.
	 */
	static final void drawMachine(int x, int y, int unusedA, int slotIndex) {
		if (stalls[6 - slotIndex - 1].machineOn == 1 && !stalls[6 - slotIndex - 1].done && stalls[6 - slotIndex - 1].enabled && dayEndTimer == 0 && deadTimer == 0) {
			graphics.setColor(0xff0000);
		} else {
			graphics.setColor(255);
		}
		int fromA;
		if (slotIndex <= pipeRow) {
			fromA = pipeFrame;
		} else {
			fromA = idlePipeFrame;
		}
		int fromB;
		if (pipeRow > 0) {
			fromB = pipeFrame;
		} else {
			fromB = idlePipeFrame;
		}
		graphics.setClip(50, 23, 6, 30);
		int offsetA = 18 + 6 * fromB;
		graphics.drawImage(resources.machineImage, 50 - offsetA, 5, 20);
		int gaugeX = x - 24;
		int gaugeY = y - 13;
		graphics.setClip(gaugeX, gaugeY, 6, 30);
		graphics.drawImage(resources.machineImage, gaugeX - (0 + 6 * fromA), gaugeY - 0, 20);
		int barX = x - 18;
		int barY = y + 11;
		graphics.setClip(barX, barY, 31, 6);
		int barOffset = 0 + 6 * stalls[6 - slotIndex - 1].machineFrame;
		graphics.drawImage(resources.machineImage, barX - 18, barY - barOffset, 20);
		graphics.setClip(x, y, 10, 17);
		int iconX = bucketOrigins[4][0];
		int iconY = bucketOrigins[4][1];
		graphics.drawImage(resources.spritesImage, x - iconX, y - iconY, 20);
		graphics.fillRect(x + 3, y + 3, 4, 5);
	}

	static final void drawMachineIcon(int x, int y) {
		graphics.setColor(255);
		int barX = x - 18;
		int barY = y + 11;
		graphics.setClip(barX, barY, 31, 6);
		graphics.drawImage(resources.machineImage, barX - 18, barY - 6, 20);
		graphics.setClip(x, y, 10, 17);
		int iconX = bucketOrigins[4][0];
		int iconY = bucketOrigins[4][1];
		graphics.drawImage(resources.spritesImage, x - iconX, y - iconY, 20);
		graphics.fillRect(x + 3, y + 3, 4, 5);
		graphics.setClip(0, 0, 128, 128);
	}

	/**
	 * During the day end the tanker slides left by wobbleOffset; tankerFrame -1 leaves out the
	 * 14-pixel frame strip.
	 */
	static final void drawTanker(int x, int y) {
		if (dayEndTimer > 0) {
			x -= wobbleOffset;
		}
		if (tankerFrame + 1 != 0) {
			graphics.setClip(x + 42, y + 23, 14, 40);
			graphics.drawImage(resources.tankerFramesImage, x + 42 - tankerFrame * 14, y + 23, 20);
		}
		graphics.setClip(x, y, 50, 40);
		int originX = bucketOrigins[2][0];
		int originY = bucketOrigins[2][1];
		graphics.drawImage(resources.propsImage, x - originX, y - originY, 20);
	}

	static final void drawFoodStore(int x, int y) {
		graphics.setClip(x, y, 36, 52);
		int originX = bucketOrigins[1][0];
		int originY = bucketOrigins[1][1];
		graphics.drawImage(resources.propsImage, x - originX, y - originY, 20);
	}

	/**
	 * Draws one 13-pixel frame of arrowImage; updateFlicker steps the frame 2, 1, 0 every 150 ms.
	 */
	static final void drawFlickerIcon(int x, int y) {
		y++;
		graphics.setClip(x, y, 13, 11);
		int frameX = flickFrame * 13;
		graphics.drawImage(resources.arrowImage, x - frameX, y, 20);
		updateFlicker();
	}

	/**
	 * Draws up to four bars from the bottom up for milkLoad, orange for carryMode 1 and white
	 * otherwise; a refused action shows all four in red.
	 */
	static final void drawBucket(short x, short y) {
		graphics.drawImage(resources.bucketImage, x, y, 20);
		if (milkLoad != 0 || blockedTimer != 0) {
			byte level;
			if (blockedTimer > 0) {
				graphics.setColor(0xff0000);
				level = 4;
			} else if (carryMode == 1) {
				graphics.setColor(0xff9900);
				level = milkLoad;
			} else {
				graphics.setColor(0xffffff);
				level = milkLoad;
			}
			if (level >= 1) {
				graphics.fillRect(x + 5, y + 26, 20, 3);
			}
			if (level >= 2) {
				graphics.fillRect(x + 4, y + 23, 22, 3);
			}
			if (level >= 3) {
				graphics.fillRect(x + 3, y + 20, 24, 3);
			}
			if (level == 4) {
				graphics.fillRect(x + 3, y + 17, 24, 3);
			}
			graphics.setColor(0);
		}
	}

	/**
	 * The day's milkPoints, slid left with the tanker during the day end.
	 */
	public final void drawMilkCount() {
		int x = 34;
		if (dayEndTimer > 0) {
			x = 34 - wobbleOffset;
		}
		drawText(new StringBuffer().append("").append(milkPoints).toString(), x, 23, (byte) 4, (byte) 24);
	}

	public final void drawCoinsLabel() {
		drawText(new StringBuffer().append("").append(coins).toString(), 41, 123, (byte) 4, (byte) 24);
	}

	/**
	 * One 17×17 icon per spare cow, 18 pixels apart along the chosen direction.
	 */
	public final void drawSpareCows(byte layout) {
		int stepX = 0;
		int stepY = 0;
		for (int index = 0; index < spareCows; index++) {
			if (layout == horizontal) {
				stepX = 18;
			} else if (layout == vertical) {
				stepY = 18;
			}
			graphics.setClip(6 + stepX * index, 172 + stepY * index, 17, 17);
			graphics.drawImage(resources.spritesImage, 6 + stepX * index - 37, 172 + stepY * index - 106, 20);
		}
	}

	/**
	 * Runs on the key event itself during play, so moves and actions don't wait for a tick; keys
	 * are ignored while an action pose shows or the day or game is ending. Every call ends by
	 * clearing the key.
	 */
	final void handleKeyAction() {
		if (facing == 0 && deadTimer == 0 && dayEndTimer == 0) {
			switch (keyMask) {
			case 4:
				// Vertical moves need walkway bit 1 in both the current and the target cell, so
				// the player can't move up or down inside a stall.
				if (cursorRow != 0 && (walkable[cursorCol][cursorRow - 1] & 1) > 0 && (walkable[cursorCol][cursorRow] & 1) > 0) {
					cursorRow--;
				}
				repaint();
				serviceRepaints();
				break;

			case 128:
				// cursorRow - 6 + 1 != 0 means the player is not already on row 5.
				if (cursorRow - 6 + 1 != 0 && (walkable[cursorCol][cursorRow + 1] & 1) > 0 && (walkable[cursorCol][cursorRow] & 1) > 0) {
					cursorRow++;
				}
				repaint();
				serviceRepaints();
				break;

			case 16:
				if (cursorCol != 0 && (walkable[cursorCol - 1][cursorRow] & 1) > 0) {
					cursorCol--;
				}
				repaint();
				serviceRepaints();
				break;

			case 32:
				// A stall cell (walkable 2) can only be entered from a cell whose cellGrid value
				// lacks the machine bit 0x20.
				if (cursorCol - 6 + 1 != 0 && ((walkable[cursorCol + 1][cursorRow] & 1) > 0 || (walkable[cursorCol + 1][cursorRow] & 2) > 0 && (cellGrid[cursorCol][cursorRow] & 0x20) == 0)) {
					cursorCol++;
				}
				repaint();
				serviceRepaints();
				break;

			case 512:
				switch (cellGrid[cursorCol][cursorRow]) {
				default:
					break;

				// Milking needs an empty or stall-kind bucket and an active cow; each press adds
				// one to the bucket, resets the cow's hunger count, marks it milked and costs it
				// one weight.
				case 2:
					if ((carryMode == 0 || carryMode == 2) && !stalls[6 - cursorRow - 1].done) {
						carryMode = 2;
						if (milkLoad < 4) {
							milkLoad++;
							stalls[6 - cursorRow - 1].hungerTicks = 0;
							stalls[6 - cursorRow - 1].milked = 1;
							setFacing((byte) 5, (byte) 1);
							if (soundOn == 1) {
								playSound((byte) 2);
							}
							if (--stalls[6 - cursorRow - 1].weight == 0) {
								// A cow milked down to weight 0 is lost.
								loseCow((byte) 0, stalls[6 - cursorRow - 1], cursorRow);
							}
						} else {
							blockedTimer = 2;
						}
					} else {
						blockedTimer = 2;
					}
					break;

				case 4:
					// Pouring needs a bucket taken at cell 8 and a manger below 4; one unit goes
					// in per press.
					if (carryMode == 1 && stalls[6 - cursorRow - 1].filled < 4) {
						milkLoad--;
						if (milkLoad == 0) {
							carryMode = 0;
						}
						stalls[6 - cursorRow - 1].filled++;
						setFacing((byte) 4, (byte) 1);
						if (soundOn == 1) {
							playSound((byte) 3);
						}
					} else {
						blockedTimer = 2;
					}
					break;

				case 8:
					// Filling needs an empty bucket or one already taken here, and stops at 4.
					if (carryMode == 0 || carryMode == 1) {
						carryMode = 1;
						if (milkLoad < 4) {
							milkLoad++;
							setFacing((byte) 3, (byte) 1);
							if (soundOn == 1) {
								playSound((byte) 2);
							}
						} else {
							blockedTimer = 2;
						}
					} else {
						blockedTimer = 2;
					}
					break;

				case 16:
					// Each unit delivered adds 10 to the day's milkPoints.
					if (carryMode == 2) {
						milkLoad--;
						if (milkLoad == 0) {
							carryMode = 0;
						}
						milkCount++;
						milkPoints += 10;
						setFacing((byte) 1, (byte) 1);
						if (soundOn == 1) {
							playSound((byte) 3);
						}
					} else {
						blockedTimer = 2;
					}
					break;

				case 32:
					// Select toggles the stall's machine, restarting its milking count when it is
					// switched on.
					if (stalls[6 - cursorRow - 1].machineOn == 0) {
						stalls[6 - cursorRow - 1].machineOn = 1;
						stalls[6 - cursorRow - 1].machineTicks = 0;
						setFacing((byte) 2, (byte) 1);
						if (soundOn == 1) {
							playSound((byte) 2);
						}
					} else {
						stalls[6 - cursorRow - 1].machineOn = 0;
						setFacing((byte) 2, (byte) 1);
						if (soundOn == 1) {
							playSound((byte) 3);
						}
					}
					break;
				}
				break;

			// The soft keys, star, hash and codes -10 and -11 all open the pause menu.
			case 16384:
			case 32768:
				state = 7;
				break;

			case 1024:
			case 2048:
			case 4096:
			case 8192:
			case 262144:
			case 524288:
				state = 7;
				break;
			}
			// Any refusal in this call plays the error sound.
			if (blockedTimer > 0 && soundOn == 1) {
				playSound((byte) 6);
			}
		}
		clearKeys();
	}

	/**
	 * Runs each play tick while no game-over or day end is pending. A running machine milks its
	 * cow every 4 ticks (+10 points, -1 weight); without a machine, an empty manger costs 1 weight
	 * every 16 ticks, while a filled one adds 1 weight every 16 ticks not covered by a milking.
	 * Weight 0 or 6 loses the cow.
	 */
	final void updateStalls() {
		for (int i = 0; i < 5; i++) {
			GameState stall = stalls[i];
			int next = 3;
			if (!stall.done && stall.enabled) {
				if (stall.hasMachine && stall.machineOn == 1) {
					if (++stall.machineTicks == 4) {
						stall.machineTicks = 0;
						stall.milked = 1;
						milkCount++;
						milkPoints += 10;
						stall.hungerTicks = 0;
						if (--stall.weight == 0) {
							loseCow((byte) 0, stall, 6 - i - 1);
						}
					}
					// Feeding is used up one manger level per 4 periods of 16 ticks, 64 ticks (16
					// s).
					if (stall.filled != 0 && ++stall.fedTicks == 16) {
						stall.fedTicks = 0;
						if (++stall.fedPeriods == 4) {
							stall.fedPeriods = 0;
							stall.filled--;
						}
					}
				} else {
					// An empty manger restarts the feeding counters, so a refill gets a full
					// period before it counts.
					if (stall.filled == 0) {
						stall.fedTicks = 0;
						stall.fedPeriods = 0;
						if (++stall.hungerTicks == 16) {
							stall.hungerTicks = 0;
							if (--stall.weight == 0) {
								next = 0;
							}
						}
					} else {
						stall.speed++;
						stall.speed %= 2;
						if (++stall.fedTicks == 16) {
							stall.fedTicks = 0;
							// Being milked during the period cancels that period's weight gain.
							if (stall.milked == 1) {
								stall.milked = 0;
							} else {
								if (++stall.weight == 6) {
									next = 6;
								} else {
									next = 3;
								}
								if (++stall.fedPeriods == 4) {
									stall.fedPeriods = 0;
									stall.filled--;
								}
							}
						}
					}
					// next stays 3 unless weight hit 0 (starved) or 6 (overfed); loseCow stores it
					// as the new weight.
					if (next == 0 || next == 6) {
						loseCow((byte) next, stall, 6 - i - 1);
					}
				}
			}
		}
		// Ends the day once dayTimer is 240; run counts down dayEndDelay from here.
		if (dayTimer == 240) {
			dayEndTimer = 1;
			dayEndDelay = 16;
			if (soundOn == 1) {
				playSound((byte) 5);
			}
		}
	}

	/**
	 * Holds an action pose for idleTimer ticks, then returns facing to 0 so handleKeyAction
	 * accepts keys again.
	 */
	static final void updateFacingTimer() {
		if (idleTimer != 0) {
			idleTimer--;
		} else {
			facing = 0;
		}
	}

	/**
	 * After loseCow sets weight 6, the sprite steps 6 → 7 → 8 → 0 over the next three ticks.
	 */
	static final void updateCowStates() {
		for (int i = 4; i >= 0; i--) {
			byte weight;
			if ((weight = stalls[i].weight) == 6) {
				stalls[i].weight++;
			} else if (weight == 7) {
				stalls[i].weight++;
			} else if (weight == 8) {
				stalls[i].weight = 0;
			}
		}

	}

	/**
	 * Counters slot, count and lives run down first, one per tick; only when all three are 0 does
	 * a random roll start one of them.
	 */
	static final void updateCowSpawns() {
		for (int i = 4; i >= 0; i--) {
			if (stalls[i].enabled && !stalls[i].done) {
				if (stalls[i].slot > 0) {
					stalls[i].slot--;
				} else if (stalls[i].count > 0) {
					stalls[i].count--;
				} else if (stalls[i].lives > 0) {
					stalls[i].lives--;
				} else {
					int roll;
					if ((roll = random.nextInt()) < 0) {
						roll = -roll;
					}
					int percent;
					// The roll gives 1..100: 1–9 sets slot to 1 (9%), 10–12 sets lives to 8 (3%),
					// 13 sets count to 8 (1%).
					if ((percent = roll % 100 + 1) < 10) {
						stalls[i].slot = 1;
					} else if (percent < 13) {
						stalls[i].lives = 8;
					} else if (percent < 14) {
						stalls[i].count = 8;
					}
				}
			}
		}

	}

	/**
	 * lives and count also drop here, so on an active stall they can fall by two per tick.
	 */
	static final void updateCowAnimation() {
		for (int i = 4; i >= 0; i--) {
			if (stalls[i].enabled) {
				if (stalls[i].lives > 0) {
					stalls[i].lives--;
				}
				if (stalls[i].count > 0) {
					stalls[i].count--;
				}
				// The tail phase flips on every tick where fedTicks is a multiple of 4, e.g. every
				// tick for a cow whose fedTicks is 0.
				if (stalls[i].fedTicks % 4 == 0) {
					if (stalls[i].phase == 0) {
						stalls[i].phase = 1;
					} else {
						stalls[i].phase = 0;
					}
				}
			}
		}

	}

	/**
	 * idleTimer is in ticks; the callers pass 1, holding a pose for one tick.
	 */
	static final void setFacing(byte newFacing, byte newIdle) {
		facing = newFacing;
		idleTimer = newIdle;
	}

	static final void updateFlicker() {
		long now = System.currentTimeMillis();
		if (150L <= now - flickTimer) {
			flickTimer = now;
			if (--flickFrame < 0) {
				flickFrame = 2;
			}
		}
	}

	static final void updateWobble() {
		long now = System.currentTimeMillis();
		if (50L <= now - wobbleTimer) {
			wobbleTimer = now;
			wobbleOffset++;
		}
	}

	/**
	 * At 220 the tanker frame shows at 0, then cycles 1, 2, 0 on each further tick.
	 */
	static final void updateDay() {
		if (++dayTimer == 220) {
			tankerFrame = 0;
		} else if (dayTimer > 220) {
			tankerFrame = (tankerFrame + 1) % 3;
		}
	}

	static final void updatePipe() {
		// The post-increment test resets the frame after 2, so the pipe cycles 0, 1, 2; machine
		// frames below use the same cycle.
		if (pipeFrame++ - 2 == 0) {
			pipeFrame = 0;
		}
		for (int i = 4; i >= 0; i--) {
			if (stalls[i].hasMachine && stalls[i].machineOn - 1 == 0 && !stalls[i].done && stalls[i].enabled && dayEndTimer == 0 && deadTimer == 0) {
				if (stalls[i].machineFrame++ - 2 == 0) {
					stalls[i].machineFrame = 0;
				}
				// Keeps the largest 5 - i, the grid column of the farthest running machine.
				if (pipeRow < 5 - i) {
					pipeRow = 5 - i;
				}
			}
		}

	}

	static final void updateBlocked() {
		if (blockedTimer > 0) {
			blockedTimer--;
		}
	}

	/**
	 * Direction 2 is up and 3 down; both wrap, and the lower bound skips item 0 when there is no
	 * saved game.
	 */
	static final void moveMenuCursor(int direction) {
		int first = 0;
		if (savedCows == 0) {
			first = 1;
		}
		if (direction == 2) {
			if (mainCursor > first) {
				mainCursor--;
			} else {
				mainCursor = 6;
			}
		} else if (direction == 3) {
			if (mainCursor < 6) {
				mainCursor++;
			} else {
				mainCursor = first;
			}
		}
	}

	static final void moveOptionCursor(int direction) {
		if (direction == 2) {
			if (optionCursor > 0) {
				optionCursor--;
			} else {
				optionCursor = 4;
			}
		} else if (direction == 3) {
			if (optionCursor < 4) {
				optionCursor++;
			} else {
				optionCursor = 0;
			}
		}
	}

	/**
	 * Walks the stored scores from the lowest up and stops at the first one the score does not
	 * beat, so a tie does not place; an unparsable entry counts as 0x2710 (10000). Any beaten
	 * entry makes it a new high score.
	 */
	final void rankScore() {
		rankIndex = -1;
		newHighScore = false;
		for (int i = 4; i >= 0; i--) {
			int parsed;
			try {
				parsed = Integer.parseInt(scoreNames[i][0]);
			} catch (Exception _ex) {
				parsed = 0x2710;
			}
			if (score <= parsed) {
				break;
			}
			rankIndex++;
		}

		if (rankIndex >= 0) {
			newHighScore = true;
		}
	}

	/**
	 * Moves one point per call, coins first, then the cow bonus, then the machine bonus, and
	 * advances tallyStep once all are 0.
	 */
	static final void tallyPoints() {
		if (pendingPoints != 0) {
			pendingPoints--;
			score++;
		} else if (pendingMilkPoints != 0) {
			pendingMilkPoints--;
			score++;
		} else if (pendingBonusPoints != 0) {
			pendingBonusPoints--;
			score++;
		} else {
			tallyStep++;
		}
	}

	/**
	 * Direction 1 moves left and 0 right, within 0..3 without wrapping.
	 */
	static final void moveInitialCursor(int direction) {
		if (direction == 1) {
			if (initialCursor > 0) {
				initialCursor--;
			}
		} else if (direction == 0 && initialCursor < 3) {
			initialCursor++;
		}
	}

	/**
	 * Direction 2 (up) goes forward through alphabet and 3 (down) back, wrapping between 0 and 39.
	 */
	static final void changeInitial(int direction) {
		if (direction == 2) {
			if (initials[initialCursor] < 39) {
				initials[initialCursor]++;
			} else {
				initials[initialCursor] = 0;
			}
		} else if (direction == 3) {
			if (initials[initialCursor] > 0) {
				initials[initialCursor]--;
			} else {
				initials[initialCursor] = 39;
			}
		}
	}

	/**
	 * Starts entry at "AAA" with the first letter selected and visible.
	 */
	static final void resetInitials() {
		initialCursor = 0;
		initials[0] = 0;
		initials[1] = 0;
		initials[2] = 0;
		initials[3] = -1;
		cursorVisible = true;
		blinkTime = System.currentTimeMillis();
	}

	/**
	 * Shown for 500 ms and hidden for 250 ms.
	 */
	static final void updateBlink() {
		if (cursorVisible && System.currentTimeMillis() - blinkTime > 500L) {
			cursorVisible = false;
			blinkTime = System.currentTimeMillis();
		} else if (!cursorVisible && System.currentTimeMillis() - blinkTime > 250L) {
			cursorVisible = true;
			blinkTime = System.currentTimeMillis();
		}
	}

	/**
	 * Gives each surviving cow a fresh stall record with its machine kept, leaving lost cows'
	 * stalls as they were, and disables buying a cow or a machine once all five stalls have one.
	 */
	static final void refillStalls() {
		int active = 0;
		int machines = 0;
		for (int i = 4; i >= 0; i--) {
			if (stalls[i].enabled && !stalls[i].done) {
				active++;
				stalls[i] = new GameState(true, stalls[i].hasMachine, (byte) 3, (byte) 1);
			}
			if (stalls[i].hasMachine) {
				machines++;
			}
		}

		shopEnabled[0] = true;
		if (active == 5) {
			shopEnabled[1] = false;
		} else {
			shopEnabled[1] = true;
		}
		if (machines == 5) {
			shopEnabled[2] = false;
		} else {
			shopEnabled[2] = true;
		}
	}

	/**
	 * Starts at choice 1 and moves forward to the first item that is enabled and affordable; Exit
	 * (0) is never disabled and exempt from cost, so the loop stops there at worst. Example: 150
	 * coins picks 1, 50 coins ends on 0.
	 */
	static final void openShop() {
		refillStalls();
		shopChoice = 1;
		while (!shopEnabled[shopChoice] || coins < shopCosts[shopChoice] && shopChoice != 0) {
			shopChoice = (shopChoice + 1) % 3;
		}
	}

	/**
	 * Direction 0 is right and 1 left: from a buy item either jumps to Exit, and from Exit they
	 * scan forward or backward for the first available item. Directions 2 and 3 (up and down)
	 * switch between the two buy items and do nothing on Exit.
	 */
	static final void moveShopChoice(int direction) {
		if (direction == 0) {
			if (shopChoice != 0) {
				shopChoice = 0;
			} else {
				do {
					shopChoice = (shopChoice + 1) % 3;
					if (!shopEnabled[shopChoice]) {
						continue;
					}
					if (!(coins < shopCosts[shopChoice])) {
						break;
					}
					if (shopChoice == 0) {
						break;
					}
				} while (true);
			}
		} else if (direction == 1) {
			if (shopChoice != 0) {
				shopChoice = 0;
			} else {
				do {
					if (shopChoice == 0) {
						shopChoice = 2;
					} else {
						shopChoice--;
					}
					if (!shopEnabled[shopChoice]) {
						continue;
					}
					if (!(coins < shopCosts[shopChoice])) {
						break;
					}
					if (shopChoice == 0) {
						break;
					}
				} while (true);
			}
		} else if (direction == 2) {
			if (shopChoice != 0) {
				do {
					if (shopChoice == 0) {
						shopChoice = 2;
					} else {
						shopChoice--;
					}
					// Choice 0 is skipped, so up moves between items 1 and 2 only.
					if (shopChoice == 0) {
						shopChoice = 2;
					}
					if (!shopEnabled[shopChoice]) {
						continue;
					}
					if (!(coins < shopCosts[shopChoice])) {
						break;
					}
					if (shopChoice == 0) {
						break;
					}
				} while (true);
			}
		} else if (direction == 3 && shopChoice != 0) {
			do {
				shopChoice = (shopChoice + 1) % 3;
				if (shopChoice == 0) {
					shopChoice++;
				}
			} while (!shopEnabled[shopChoice] || coins < shopCosts[shopChoice] && shopChoice != 0);
		}
	}

	/**
	 * Moves one coin per call from the day's earnings to the purse.
	 */
	public final void tickCoins() {
		if (pendingCoins != 0) {
			pendingCoins--;
			coins++;
		}
	}

	/**
	 * Adds cowCount and machineCount to the surviving cows and all machines, optionally saves the
	 * totals, then reassigns them from stalls[4] down. Example: 2 live cows and 1 machine plus a
	 * bought cow enable stalls[4], [3] and [2] (cellGrid[2][1..3] = 2) and put the machine on
	 * stalls[4] (cellGrid[1][1] = 32).
	 */
	static final void resetCellGrid(int cowCount, int machineCount, boolean save) {
		int cows = cowCount;
		int machines = machineCount;
		for (int i = 4; i >= 0; i--) {
			if (stalls[i] != null) {
				if (stalls[i].enabled && !stalls[i].done) {
					cows++;
				}
				if (stalls[i].hasMachine) {
					machines++;
				}
			}
		}

		if (save) {
			saveConfig(new StringBuffer().append("").append(cows).toString(), new StringBuffer().append("").append(machines).toString(), new StringBuffer().append("").append(soundOn).toString());
			savedCows = cows;
			savedMachines = machines;
		}
		for (int i = 4; i >= 0; i--) {
			boolean enabled = false;
			boolean hasMachine = false;
			if (cows > 0) {
				enabled = true;
				cellGrid[2][5 - i] = 2;
				cows--;
			} else {
				cellGrid[2][5 - i] = 0;
			}
			if (machines > 0) {
				hasMachine = true;
				cellGrid[1][5 - i] = 32;
				machines--;
			} else {
				cellGrid[1][5 - i] = 0;
			}
			stalls[i] = new GameState(enabled, hasMachine, (byte) 3, (byte) 1);
		}

	}

	/**
	 * Marks the stall done with the given weight (0 or 6). A spare cow absorbs the loss; without
	 * one deadTimer becomes 1. active is counted before done is set, so active == 1 means this was
	 * the last cow and deadTimer becomes 2 instead.
	 */
	final void loseCow(byte newWeight, GameState stall, int slotIndex) {
		stall.weight = newWeight;
		stall.hungerTicks = 0;
		if (spareCows != 0) {
			spareCows--;
		} else {
			deadTimer = 1;
			deadDelay = 8;
			if (soundOn == 1) {
				playSound((byte) 4);
			}
		}
		int active = 0;
		for (int i = 4; i >= 0; i--) {
			if (stalls[i].enabled && !stalls[i].done) {
				active++;
			}
		}

		stall.done = true;
		if (active == 1) {
			deadTimer = 2;
			deadDelay = 8;
			if (soundOn == 1) {
				playSound((byte) 4);
			}
		}
	}

	/**
	 * Clearing the stalls makes resetCellGrid count only the cows and machines passed to it.
	 */
	static final void clearStalls() {
		for (int i = 4; i >= 0; i--) {
			stalls[i] = null;
		}

	}

	/**
	 * Restores the fixed cells (tanker, food store, mangers and their action cells) and clears
	 * stall and machine cells before resetCellGrid sets them.
	 */
	static final void resetCellStalls() {
		for (int row = 0; row < 6; row++) {
			for (int col = 0; col < 6; col++) {
				cellGrid[row][col] = initialGrid[row][col];
			}

		}

	}

	/**
	 * Creates and prefetches every sound at start-up; the first failure stops the loop and leaves
	 * the remaining players null, which playSound handles by creating them when needed.
	 */
	final void loadSound() {
		try {
			String midiType = "audio/midi";
			acpPlayer = Manager.createPlayer(getClass().getResourceAsStream("/acp.mid"), midiType);
			acpPlayer.prefetch();
			acmPlayer = Manager.createPlayer(getClass().getResourceAsStream("/acm.mid"), midiType);
			acmPlayer.prefetch();
			recPlayer = Manager.createPlayer(getClass().getResourceAsStream("/rec.mid"), midiType);
			recPlayer.prefetch();
			kPlayer = Manager.createPlayer(getClass().getResourceAsStream("/k.mid"), midiType);
			kPlayer.prefetch();
			partPlayer = Manager.createPlayer(getClass().getResourceAsStream("/part.mid"), midiType);
			partPlayer.prefetch();
			fasPlayer = Manager.createPlayer(getClass().getResourceAsStream("/fas.mid"), midiType);
			fasPlayer.prefetch();
			errorPlayer = Manager.createPlayer(getClass().getResourceAsStream("/error.mid"), midiType);
			errorPlayer.prefetch();
			return;
		} catch (Exception _ex) {
			return;
		}
	}

	/**
	 * stopMusic closes and nulls every player first, so playback normally builds a fresh player
	 * from the resource. Any failure closes everything again and the sound is skipped.
	 */
	final void playSound(byte sound) {
		stopMusic();
		try {
			String midiType = "audio/midi";
			switch (sound) {
			default:
				break;
			case 0:
				if (recPlayer == null) {
					recPlayer = Manager.createPlayer(getClass().getResourceAsStream("/rec.mid"), midiType);
					recPlayer.prefetch();
				}
				recPlayer.start();
				break;

			case 1:
				if (kPlayer == null) {
					kPlayer = Manager.createPlayer(getClass().getResourceAsStream("/k.mid"), midiType);
					kPlayer.prefetch();
				}
				kPlayer.start();
				break;

			case 2:
				if (acpPlayer == null) {
					acpPlayer = Manager.createPlayer(getClass().getResourceAsStream("/acp.mid"), midiType);
					acpPlayer.prefetch();
				}
				acpPlayer.start();
				break;

			case 3:
				if (acmPlayer == null) {
					acmPlayer = Manager.createPlayer(getClass().getResourceAsStream("/acm.mid"), midiType);
					acmPlayer.prefetch();
				}
				acmPlayer.start();
				break;

			case 4:
				if (partPlayer == null) {
					partPlayer = Manager.createPlayer(getClass().getResourceAsStream("/part.mid"), midiType);
					partPlayer.prefetch();
				}
				partPlayer.start();
				break;

			case 5:
				if (fasPlayer == null) {
					fasPlayer = Manager.createPlayer(getClass().getResourceAsStream("/fas.mid"), midiType);
					fasPlayer.prefetch();
				}
				fasPlayer.start();
				break;

			case 6:
				if (errorPlayer == null) {
					errorPlayer = Manager.createPlayer(getClass().getResourceAsStream("/error.mid"), midiType);
					errorPlayer.prefetch();
				}
				errorPlayer.start();
				break;
			}
			return;
		} catch (Exception _ex) {
		}
		stopMusic();
	}

	/**
	 * Stops, closes and nulls each player in turn; an exception ends the pass, leaving later
	 * players open.
	 */
	static final void stopMusic() {
		try {
			if (partPlayer != null) {
				partPlayer.stop();
				partPlayer.close();
				partPlayer = null;
			}
			if (fasPlayer != null) {
				fasPlayer.stop();
				fasPlayer.close();
				fasPlayer = null;
			}
			if (acpPlayer != null) {
				acpPlayer.stop();
				acpPlayer.close();
				acpPlayer = null;
			}
			if (acmPlayer != null) {
				acmPlayer.stop();
				acmPlayer.close();
				acmPlayer = null;
			}
			if (recPlayer != null) {
				recPlayer.stop();
				recPlayer.close();
				recPlayer = null;
			}
			if (kPlayer != null) {
				kPlayer.stop();
				kPlayer.close();
				kPlayer = null;
			}
			if (errorPlayer != null) {
				errorPlayer.stop();
				errorPlayer.close();
				errorPlayer = null;
			}
			return;
		} catch (Exception _ex) {
			return;
		}
	}

	/**
	 * Maps one key code to one keyMask bit. A key arriving within 50 ms of the last one, or while
	 * an earlier key is still unhandled, instead clears the pending key and restarts the 50 ms
	 * window.
	 */
	protected final void keyPressed(int code) {
		if (System.currentTimeMillis() - keyTimer >= 50L && !keyReady) {
			keyTimer = System.currentTimeMillis();
			keyMask = 0;
			switch (code) {
			case 48:
				keyMask |= 1;
				break;

			case 49:
				keyMask |= 2;
				break;

			case 50:
				keyMask |= 4;
				break;

			case 51:
				keyMask |= 8;
				break;

			case 52:
				keyMask |= 0x10;
				break;

			case 53:
				keyMask |= 0x200;
				break;

			case 54:
				keyMask |= 0x20;
				break;

			case 55:
				keyMask |= 0x40;
				break;

			case 56:
				keyMask |= 0x80;
				break;

			case 57:
				keyMask |= 0x100;
				break;

			case 42:
				keyMask |= 0x400;
				break;

			case 35:
				keyMask |= 0x800;
				break;

			case -5:
				keyMask |= 0x200;
				break;

			case -1:
				keyMask |= 4;
				break;

			case -2:
				keyMask |= 0x80;
				break;

			case -3:
				keyMask |= 0x10;
				break;

			case -4:
				keyMask |= 0x20;
				break;

			case -7:
				keyMask |= 0x4000;
				break;

			case -6:
				keyMask |= 0x8000;
				break;

			case -10:
				keyMask |= 0x40000;
				break;

			case -11:
				keyMask |= 0x80000;
				break;
			}
			keyReady = true;
			// During play the key is acted on at once instead of waiting for paint.
			if (state == 0) {
				handleKeyAction();
			}
		} else {
			clearKeys();
			keyTimer = System.currentTimeMillis();
		}
	}

	/**
	 * Puts the game in the first splash state with the menus' cursors unset and loads every sound.
	 */
	final void initGame() {
		resources = new ImageCache();
		state = 1;
		nextState = 4;
		keyMask = 0;
		lastTickTime = 0;
		flickTimer = 0;
		wobbleTimer = 0;
		keyTimer = 0;
		frameCounter = 0;
		mainCursor = -1;
		optionCursor = -1;
		flickFrame = 0;
		newHighScore = false;
		rankIndex = -1;
		loadSound();
	}

	/**
	 * Resets the per-day player, timer and score fields. Mode 0 starts a new farm with one cow,
	 * mode 1 rebuilds the saved farm, and any other value (2 after the shop) keeps coins, spare
	 * cows and stalls for the next day.
	 */
	static final void startLevel(byte mode) {
		mainCursor = -1;
		optionCursor = -1;
		deadTimer = 0;
		deadDelay = 0;
		dayEndTimer = 0;
		dayEndDelay = 0;
		cursorCol = 1;
		cursorRow = 0;
		facing = 0;
		milkLoad = 0;
		blockedTimer = 0;
		carryMode = 0;
		pipeFrame = 0;
		idlePipeFrame = 0;
		dayTimer = 0;
		tankerFrame = -1;
		milkPoints = 0;
		milkCount = 0;
		wobbleOffset = 0;
		switch (mode) {
		case 0:
			spareCows = 2;
			coins = 0;
			shopEnabled[0] = true;
			shopEnabled[1] = true;
			shopEnabled[2] = true;
			resetCellStalls();
			clearStalls();
			resetCellGrid(1, 0, false);
			return;

		case 1:
			spareCows = 2;
			coins = 0;
			loadRecords(true, false);
			shopEnabled[0] = true;
			// Buying a cow or machine is offered only while fewer than five of them are saved.
			if (savedCows < 5) {
				shopEnabled[1] = true;
			} else {
				shopEnabled[1] = false;
			}
			if (savedMachines < 5) {
				shopEnabled[2] = true;
			} else {
				shopEnabled[2] = false;
			}
			resetCellStalls();
			clearStalls();
			resetCellGrid(savedCows, savedMachines, false);
			break;
		}
	}

}
