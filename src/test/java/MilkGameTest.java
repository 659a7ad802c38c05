/*
 * Drives the milking game end to end through a headless MicroEmulator host. startHost boots the
 * MIDlet once before all tests. Most tests send keys through press, which waits for the game's
 * keyReady flag to clear, hands the key code to the canvas, then waits for the flag again. Tests
 * also write the canvas's static fields directly to jump to a state, a day's end or a given farm,
 * then poll with waitFor. Every test shares one running game and its static state, so tests run in
 * name order: job01 must see the first boot, and job15 and job16 end the MIDlet and restart the
 * host.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// The game as MicroEmulator runs it: one headless host, the game's own thread, keys handed to its canvas on the host's event thread.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MilkGameTest {
    /**
     * Key codes as the emulator's canvas receives them. Number keys are passed as characters such
     * as '1', whose char value is the MIDP key code for that key.
     */
    static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SOFT_LEFT = -6;
    /**
     * Each distinct state seen while the host starts, in the order polled. A state that lasts less
     * than one 5 ms poll can be missed.
     */
    static List<Integer> startStates;
    /**
     * Written on the host's event thread and read by the test thread, hence volatile.
     */
    static volatile boolean keyHandedOver;

    @BeforeClass
    public static void startHost() throws Exception {
        // A new list on each call, so a restart records its own sequence.
        startStates = new ArrayList<Integer>();
        // Cleared so the wait below ignores the canvas of a MIDlet that has ended and sees only
        // the one the new host creates.
        GameMIDlet.gameCanvas = null;
        // "--rms memory" keeps the record stores in memory rather than on disk.
        Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "GameMIDlet" });
        waitFor("the main menu", () -> {
            // Logs the state only when it differs from the last entry, so the list reads as a
            // sequence of changes, e.g. [1, 2, 16, 3, 4] in job01.
            if (GameMIDlet.gameCanvas != null && (startStates.isEmpty() || startStates.get(startStates.size() - 1) != MilkGameCanvas.state)) {
                startStates.add((int) MilkGameCanvas.state);
            }
            // State 4 is the main menu, which ends the start-up wait.
            return GameMIDlet.gameCanvas != null && MilkGameCanvas.state == 4;
        });
    }

    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Polls every 5 ms for up to 30 seconds. The failure message carries the state at timeout,
        // to show where the game stopped.
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what + " (state " + MilkGameCanvas.state + ")");
            }
            Thread.sleep(5);
        }
    }

    static void waitForState(int state) throws InterruptedException {
        waitFor("state " + state, () -> MilkGameCanvas.state == state);
    }

    // Presses a key once the game can take it, as the phone's keypad would.
    static void press(int code) throws InterruptedException {
        // Waits until the previous key has been taken. While playing (state 0) it also waits until
        // facing is 0. The fixed 60 ms pause then spaces the keys apart.
        waitFor("the game to take a key", () -> !MilkGameCanvas.keyReady && (MilkGameCanvas.state != 0 || MilkGameCanvas.facing == 0));
        Thread.sleep(60);
        handOver(code);
        // Returns only once keyReady is false again, so the caller's assertions see the game after
        // it took this key.
        waitFor("the key to be taken", () -> !MilkGameCanvas.keyReady);
    }

    // Hands the key to the canvas on the host's event thread, where the host's keys and paint() run.
    static void handOver(int code) throws InterruptedException {
        // Reset before queuing, so the wait cannot pass on an earlier key's flag.
        keyHandedOver = false;
        // callSerially queues the lambda on the event thread, so keyPressed runs in turn with the
        // host's own events rather than on the test thread.
        Display.getDisplay(GameMIDlet.instance).callSerially(() -> {
            GameMIDlet.gameCanvas.keyPressed(code);
            keyHandedOver = true;
        });
        waitFor("the key to be handed over", () -> keyHandedOver);
    }

    static void toMenu() throws InterruptedException {
        // Jumps straight to the menu by writing the state. The wait relies on the game then
        // setting mainCursor to a non-negative item.
        MilkGameCanvas.state = 4;
        waitFor("the menu arrow", () -> MilkGameCanvas.mainCursor >= 0);
    }

    static void choose(int item) throws InterruptedException {
        // Uses only DOWN and relies on the menu wrapping (6 back to 1 in job02) to reach items
        // above the arrow.
        while (MilkGameCanvas.mainCursor != item) {
            press(DOWN);
        }
        press(FIRE);
    }

    static void newGame() throws InterruptedException {
        toMenu();
        choose(1);
        waitForState(0);
    }

    static void pauseChoose(int item) throws InterruptedException {
        press(SOFT_LEFT);
        // State 7 is the pause menu. As the tests use it, item 0 resumes, 1 switches sound, 2
        // opens help and 4 goes back to the main menu.
        waitFor("the pause menu arrow", () -> MilkGameCanvas.state == 7 && MilkGameCanvas.optionCursor >= 0);
        while (MilkGameCanvas.optionCursor != item) {
            press(DOWN);
        }
        press(FIRE);
    }

    static String record(RecordStore store) throws Exception {
        RecordEnumeration records = store.enumerateRecords(null, null, false);
        // ISO-8859-1 maps each byte to one char, so string offsets equal byte offsets in the
        // fixed-width record.
        return new String(store.getRecord(records.nextRecordId()), "ISO-8859-1");
    }

    static void saveFarm(String cows, String machines) {
        // The config record holds three one-char fields, cows, machines and sound, e.g. ("1", "0")
        // with sound 1 gives "101".
        MilkGameCanvas.saveConfig(cows, machines, "" + MilkGameCanvas.soundOn);
        MilkGameCanvas.loadRecords(true, false);
    }

    static void loadGame(String cows, String machines) throws InterruptedException {
        saveFarm(cows, machines);
        toMenu();
        choose(0);
        waitForState(0);
    }

    static int count(boolean machines) {
        int n = 0;
        for (GameState stall : MilkGameCanvas.stalls) {
            // With machines true, counts stalls that have a machine. Otherwise counts living cows:
            // enabled stalls not yet done.
            if (machines ? stall.hasMachine : stall.enabled && !stall.done) {
                n++;
            }
        }
        return n;
    }

    static boolean closed(RecordStore store) {
        try {
            // MIDP throws RecordStoreNotOpenException for this call on a closed store, so this
            // probes the store without changing it.
            store.getNumRecords();
            return false;
        } catch (javax.microedition.rms.RecordStoreNotOpenException expected) {
            return true;
        }
    }

    // The game loop ends and the MIDlet closes both record stores; then the host starts the game anew.
    static void assertGameEndsThenRestart() throws Exception {
        waitFor("the game loop to end", () -> MilkGameCanvas.running);
        waitFor("both record stores to close", () -> closed(MilkGameCanvas.scoreStore) && closed(MilkGameCanvas.configStore));
        // Boots a new host so the later tests in name order have a running game again.
        startHost();
    }

    @Test
    public void job01StartShowsLogosAndLoadingThenMenuAndWritesFirstRecords() throws Exception {
        // The score record is five rows, each a 5-char score and a 3-char name, 40 bytes. Config
        // "001" means no cows, no machines and sound flag 1.
        assertEquals("[1, 2, 16, 3, 4]", startStates.toString());
        assertEquals("001", record(MilkGameCanvas.configStore));
        assertEquals("500  AAA250  BBB200  CCC100  DDD50   EEE", record(MilkGameCanvas.scoreStore));
        // scoreNames[row][0] holds a row's score, so row 1 reads 250.
        assertEquals("250", MilkGameCanvas.scoreNames[1][0]);
    }

    @Test
    public void job02MenuArrowWrapsAndOffersLoadGameOnlyForASavedFarm() throws Exception {
        saveFarm("0", "0");
        toMenu();
        // Forcing -1 makes the game place the arrow again. With no saved cows it lands on item 1.
        MilkGameCanvas.mainCursor = -1;
        waitFor("the first item", () -> MilkGameCanvas.mainCursor == 1);
        press(UP);
        // UP from the first item wraps to the last, Quit at 6.
        assertEquals(6, MilkGameCanvas.mainCursor);
        press(DOWN);
        assertEquals(1, MilkGameCanvas.mainCursor);
        saveFarm("1", "0");
        // Once a cow is saved, item 0 (load game) is reachable above item 1.
        press(UP);
        assertEquals(0, MilkGameCanvas.mainCursor);
    }

    @Test
    public void job03NewGameMakesAOneCowFarmAndSavesIt() throws Exception {
        saveFarm("4", "3");
        // Coins and the saved farm are set first, so the asserts prove that New Game resets them.
        MilkGameCanvas.coins = 500;
        newGame();
        assertEquals(1, count(false));
        assertEquals(0, count(true));
        assertEquals(2, MilkGameCanvas.spareCows);
        assertEquals(0, MilkGameCanvas.coins);
        assertEquals("10" + MilkGameCanvas.soundOn, record(MilkGameCanvas.configStore));
        // Pause item 1 switches the sound, which rewrites the config. The expected value is built
        // after the switch, so it uses the new flag.
        pauseChoose(1);
        assertEquals("switching the sound keeps the new farm", "10" + MilkGameCanvas.soundOn, record(MilkGameCanvas.configStore));
    }

    @Test
    public void job04LoadGameRebuildsTheSavedFarm() throws Exception {
        loadGame("3", "2");
        assertEquals(3, count(false));
        assertEquals(2, count(true));
        assertEquals(32, MilkGameCanvas.cellGrid[1][2]);
        assertEquals(0, MilkGameCanvas.cellGrid[1][3]);
        assertEquals(2, MilkGameCanvas.cellGrid[2][3]);
        assertEquals(0, MilkGameCanvas.cellGrid[2][4]);
    }

    @Test
    public void job05FarmerMilksPoursFeedsAndSwitchesTheMachine() throws Exception {
        loadGame("2", "1");
        // With two cows and one machine, the cows sit in stalls 3 and 4, and stall 4 is the one
        // whose machine FIRE switches.
        GameState machineCow = MilkGameCanvas.stalls[4], handCow = MilkGameCanvas.stalls[3];
        // The farmer cursor starts on the cell where FIRE pours. With milkLoad 0, that pour is
        // blocked.
        press(FIRE);
        assertTrue("pouring with no milk is blocked", MilkGameCanvas.blockedTimer > 0);
        press(DOWN);
        press(FIRE);
        assertEquals(1, machineCow.machineOn);
        press(FIRE);
        assertEquals(0, machineCow.machineOn);
        press(RIGHT);
        assertEquals("the machine bars the stall", 1, MilkGameCanvas.cursorCol);
        press(DOWN);
        press(RIGHT);
        // Two rows down and one right of the start, FIRE hand-milks the cow in stall 3, giving
        // milkLoad 1.
        press(FIRE);
        assertEquals(1, MilkGameCanvas.milkLoad);
        assertEquals(2, handCow.weight);
        press(LEFT);
        press(UP);
        press(UP);
        // Back at the start cell, pouring one load turns it into 10 milk points.
        press(FIRE);
        assertEquals(10, MilkGameCanvas.milkPoints);
        assertEquals(0, MilkGameCanvas.milkLoad);
        press(RIGHT);
        press(RIGHT);
        press(RIGHT);
        // Three steps right of the start, FIRE picks up feed (carryMode 1). FIRE one row down then
        // feeds the machine cow and empties the farmer's hands.
        press(FIRE);
        assertEquals(1, MilkGameCanvas.carryMode);
        byte food = machineCow.filled;
        press(DOWN);
        press(FIRE);
        assertEquals(food + 1, machineCow.filled);
        assertEquals(0, MilkGameCanvas.carryMode);
    }

    @Test
    public void job06FatCowTakesASpareMachineMilksAndTheLastCowEndsTheGame() throws Exception {
        loadGame("2", "1");
        GameState machineCow = MilkGameCanvas.stalls[4], fedCow = MilkGameCanvas.stalls[3];
        // Weight and fedTicks are pushed high so the game loop soon marks this overfed cow done.
        fedCow.weight = 5;
        fedCow.fedTicks = 15;
        waitFor("the fat cow to die", () -> fedCow.done);
        // A dead cow with spares left uses up one spare and leaves deadTimer at 0, so play goes
        // on.
        assertEquals(1, MilkGameCanvas.spareCows);
        assertEquals(0, MilkGameCanvas.deadTimer);
        press(DOWN);
        press(FIRE);
        waitFor("the machine to milk", () -> MilkGameCanvas.milkPoints >= 10);
        // Once the machine cow is done too, no cow is alive, so state 11 follows. deadTimer
        // records the cause as 2, against 1 for running out of spares in the starving test.
        waitForState(11);
        assertTrue(machineCow.done);
        assertEquals("no cow left", 2, MilkGameCanvas.deadTimer);
    }

    @Test
    public void job06RunningMachinesMoveTheMilkDownToTheLowestOne() throws Exception {
        loadGame("3", "3");
        for (int i = 2; i <= 4; i++) {
            // Stalls 2 to 4 hold the three machines. Switching all of them on makes the pipe reach
            // row 3.
            MilkGameCanvas.stalls[i].machineOn = 1;
        }
        waitFor("the pipe down to the third stall", () -> MilkGameCanvas.pipeRow == 3);
    }

    @Test
    public void job06StarvingCowWithNoSpareEndsTheGame() throws Exception {
        loadGame("2", "0");
        // With no spares, an empty trough and weight 1, this cow's death ends the game while stall
        // 4 lives on.
        MilkGameCanvas.spareCows = 0;
        GameState hungryCow = MilkGameCanvas.stalls[3];
        hungryCow.filled = 0;
        hungryCow.weight = 1;
        hungryCow.hungerTicks = 14;
        waitForState(11);
        assertTrue(hungryCow.done);
        assertFalse(MilkGameCanvas.stalls[4].done);
        assertEquals("no lives left", 1, MilkGameCanvas.deadTimer);
    }

    @Test
    public void job07EndOfDayTurnsPointsIntoCoinsAndOpensTheShop() throws Exception {
        newGame();
        MilkGameCanvas.milkPoints = 30;
        // A dayTimer of 238 makes the day end within the wait. The 30 points are added to the 0
        // coins a new game starts with, giving 30 coins, then states 8 and 9 follow.
        MilkGameCanvas.dayTimer = 238;
        waitFor("the tanker to leave", () -> MilkGameCanvas.dayEndTimer == 1);
        waitForState(8);
        waitForState(9);
        assertEquals(30, MilkGameCanvas.coins);
    }

    @Test
    public void job08ShopBuysAMachineSavesTheFarmAndStartsTheNextDay() throws Exception {
        newGame();
        MilkGameCanvas.coins = 350;
        MilkGameCanvas.dayTimer = 200;
        // openShop sets the first choice. The shop state is then written by hand to show it.
        MilkGameCanvas.openShop();
        MilkGameCanvas.state = 9;
        assertEquals(1, MilkGameCanvas.shopChoice);
        press(RIGHT);
        // From 1, RIGHT goes to exit (0), and LEFT from 0 goes to the machine (2).
        assertEquals("exit", 0, MilkGameCanvas.shopChoice);
        press(LEFT);
        assertEquals(2, MilkGameCanvas.shopChoice);
        press(FIRE);
        waitForState(0);
        // 350 - 50 shows the machine cost 300. The bought machine is saved in the config as "11".
        assertEquals(50, MilkGameCanvas.coins);
        assertTrue("the next day starts", MilkGameCanvas.dayTimer < 200);
        assertEquals(32, MilkGameCanvas.cellGrid[1][1]);
        assertEquals("11" + MilkGameCanvas.soundOn, record(MilkGameCanvas.configStore));
    }

    @Test
    public void job09PauseMenuResumesAndQuitsToTheMenu() throws Exception {
        newGame();
        press(SOFT_LEFT);
        waitForState(7);
        // UP from the first pause item wraps to the last, 4.
        press(UP);
        assertEquals(4, MilkGameCanvas.optionCursor);
        press(DOWN);
        assertEquals(0, MilkGameCanvas.optionCursor);
        press(FIRE);
        waitForState(0);
        pauseChoose(4);
        waitForState(4);
    }

    @Test
    public void job10SoundIsSwitchedInBothMenusAndSaved() throws Exception {
        toMenu();
        int sound = MilkGameCanvas.soundOn;
        choose(2);
        assertEquals(1 - sound, MilkGameCanvas.soundOn);
        assertTrue(record(MilkGameCanvas.configStore).endsWith("" + (1 - sound)));
        newGame();
        pauseChoose(1);
        assertEquals(sound, MilkGameCanvas.soundOn);
        assertTrue(record(MilkGameCanvas.configStore).endsWith("" + sound));
    }

    @Test
    public void job11HelpPagesReturnToTheirMenuAndTheFarmer() throws Exception {
        newGame();
        // Moves the farmer down a row, so the check after help proves the farmer's position is
        // kept.
        press(DOWN);
        pauseChoose(2);
        waitForState(5);
        waitFor("the example to move", () -> MilkGameCanvas.animFrame > 0);
        press(FIRE);
        assertEquals(1, MilkGameCanvas.tutorialPage);
        // After LEFT, FIRE on page 1 goes back to page 0. After RIGHT, FIRE turns pages forward
        // again.
        press(LEFT);
        press(FIRE);
        assertEquals(0, MilkGameCanvas.tutorialPage);
        press(RIGHT);
        for (int page = 1; page <= 5; page++) {
            press(FIRE);
            assertEquals(page, MilkGameCanvas.tutorialPage);
        }
        // FIRE past page 5 leaves help for the pause menu it came from, with the farmer still at
        // row 1, column 1.
        press(FIRE);
        waitForState(7);
        assertEquals(1, MilkGameCanvas.cursorCol);
        assertEquals(1, MilkGameCanvas.cursorRow);
        toMenu();
        choose(4);
        waitForState(5);
        // From the main menu's help, key -11 returns to the menu.
        press(-11);
        waitForState(4);
    }

    @Test
    public void job12CreditsReturnOnAnyKey() throws Exception {
        toMenu();
        choose(5);
        waitForState(6);
        press('1');
        waitForState(4);
    }

    @Test
    public void job13TopScoreShowsTheTableAndReturns() throws Exception {
        toMenu();
        choose(3);
        waitForState(12);
        assertFalse(MilkGameCanvas.newHighScore);
        // The table fills in after the state change, so the wait is for its top score to match the
        // loaded names.
        waitFor("the table", () -> MilkGameCanvas.scoreTable[0][0].equals(MilkGameCanvas.scoreNames[0][0]));
        press('0');
        waitForState(4);
    }

    @Test
    public void job14FinalScoreTalliesAndSavesANewHighScore() throws Exception {
        // Reloads the score table so that best is the stored top row, which the new score should
        // push down to row 2.
        MilkGameCanvas.loadRecords(false, true);
        String best = MilkGameCanvas.scoreNames[0][0] + MilkGameCanvas.scoreNames[0][1];
        newGame();
        MilkGameCanvas.coins = 9990;
        MilkGameCanvas.milkPoints = 20;
        // With 9990 coins and 20 points near the day's end, coins reach 10010. The tally then adds
        // 100 for the one living cow, giving 10110.
        MilkGameCanvas.dayTimer = 238;
        waitForState(10);
        press(FIRE);
        waitForState(13);
        waitFor("the tally", () -> MilkGameCanvas.tallyStep == 2);
        press(FIRE);
        waitForState(12);
        assertEquals("coins and 100 for the living cow", 10110, MilkGameCanvas.score);
        assertTrue(MilkGameCanvas.newHighScore);
        assertEquals(0, MilkGameCanvas.rankIndex);
        // Fourteen UPs step the first initial. Three RIGHTs and FIRE then save the table.
        for (int letter = 0; letter < 14; letter++) {
            press(UP);
        }
        press(RIGHT);
        press(RIGHT);
        press(RIGHT);
        press(FIRE);
        waitFor("the saved table", () -> !MilkGameCanvas.newHighScore);
        String table = record(MilkGameCanvas.scoreStore);
        // A five-digit score fills its field, so the first 8 chars have no padding. The old best
        // follows in chars 8 to 16.
        assertEquals("10110\u00d1AA", table.substring(0, 8).replace(" ", ""));
        assertEquals(best, table.substring(8, 16).replace(" ", ""));
    }

    @Test
    public void job15QuitEndsTheMidletAndClosesTheStores() throws Exception {
        toMenu();
        choose(6);
        assertGameEndsThenRestart();
    }

    @Test
    public void job16ImageErrorScreenEndsTheMidletOnAKey() throws Exception {
        toMenu();
        // State 14 is set by hand. The pause lets the game reach that screen before the key
        // arrives.
        MilkGameCanvas.state = 14;
        Thread.sleep(100);
        // Uses handOver, not press, so no keyReady wait follows a key that ends the MIDlet.
        handOver('5');
        assertGameEndsThenRestart();
    }

    @Test
    public void job17HostPauseStopsTheGameAndStartBringsItBack() throws Exception {
        newGame();
        // MIDletBridge calls the lifecycle methods as the host would.
        MIDletBridge.getMIDletAccess(GameMIDlet.instance).pauseApp();
        assertTrue(GameMIDlet.paused);
        int day = MilkGameCanvas.dayTimer;
        // dayTimer must not move while paused, checked over a 600 ms window.
        Thread.sleep(600);
        assertEquals(day, MilkGameCanvas.dayTimer);
        MIDletBridge.getMIDletAccess(GameMIDlet.instance).startApp();
        waitFor("the day to go on", () -> MilkGameCanvas.dayTimer > day);
    }

    @Test
    public void packersKeepFixedWidthFields() throws Exception {
        // Five rows of score and name, padded to 5 and 3 bytes, make 40 bytes. Empty fields come
        // back empty.
        byte[] scores = RecordPacker.pack("99999", "ABC", "7", "D", "", "", "", "", "0", "XYZ");
        assertEquals(40, scores.length);
        assertEquals("99999", RecordPacker.getSlot1(scores));
        assertEquals("ABC", RecordPacker.getSlot2(scores));
        assertEquals("7", RecordPacker.getSlot3(scores));
        assertEquals("D", RecordPacker.getSlot4(scores));
        assertEquals("", RecordPacker.getSlot5(scores));
        assertEquals("0", RecordPacker.getSlot9(scores));
        assertEquals("XYZ", RecordPacker.getSlot10(scores));
        // Three one-char fields concatenate to "530".
        byte[] config = TripleFieldPacker.pack("5", "3", "0");
        assertEquals("530", new String(config));
        assertEquals("3", TripleFieldPacker.getSlot2(config));
    }

    @Test
    public void shopChoiceSkipsWhatIsUnaffordableOrAtFive() throws Exception {
        toMenu();
        MilkGameCanvas.clearStalls();
        MilkGameCanvas.resetCellGrid(5, 0, false);
        MilkGameCanvas.coins = 400;
        MilkGameCanvas.openShop();
        // With five cows, the cow item is skipped and the first choice is the machine.
        assertEquals("five cows: the machine", 2, MilkGameCanvas.shopChoice);
        MilkGameCanvas.clearStalls();
        MilkGameCanvas.resetCellGrid(1, 0, false);
        MilkGameCanvas.coins = 150;
        MilkGameCanvas.openShop();
        assertEquals(1, MilkGameCanvas.shopChoice);
        // With 150 coins, moveShopChoice(3) cannot land on the 300-coin machine, so the choice
        // stays at 1.
        MilkGameCanvas.moveShopChoice(3);
        assertEquals("the machine costs too much", 1, MilkGameCanvas.shopChoice);
        MilkGameCanvas.coins = 50;
        MilkGameCanvas.openShop();
        // At 50 coins, nothing can be bought.
        assertEquals("only exit", 0, MilkGameCanvas.shopChoice);
    }

    @Test
    public void rankScorePlacesAScoreBetweenTwoRows() throws Exception {
        toMenu();
        String[] scores = { "500", "250", "200", "100", "50" };
        for (int row = 0; row < 5; row++) {
            MilkGameCanvas.scoreNames[row][0] = scores[row];
        }
        // 225 falls between 250 and 200, so rankIndex is 2 and 4 - 2 gives the asserted 2.
        MilkGameCanvas.score = 225;
        GameMIDlet.gameCanvas.rankScore();
        assertTrue(MilkGameCanvas.newHighScore);
        assertEquals("third place", 2, 4 - MilkGameCanvas.rankIndex);
        // A score equal to the lowest row's 50 does not rank.
        MilkGameCanvas.score = 50;
        GameMIDlet.gameCanvas.rankScore();
        assertFalse("a tie is not a new high score", MilkGameCanvas.newHighScore);
        // Restores the in-memory table from the store after the edits above.
        MilkGameCanvas.loadRecords(false, true);
    }
}
