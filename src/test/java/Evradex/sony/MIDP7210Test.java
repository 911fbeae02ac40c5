/*
 * Drives the MIDP7210 MIDlet under a headless MicroEmulator and checks its menu, settings,
 * highscore store and game play. startMidlet launches it once; the helpers wait on the display,
 * run key and command events on the event thread through serially, and reach straight into static
 * and instance fields of GameCanvas, HighscoreStore and SettingsForm to set up or read game state.
 * Record stores live in memory, so each test that needs known scores first rebuilds them with
 * clearHighscores. Tests share one running MIDlet, so each leaves it on a screen the next can
 * start from.
 */
package Evradex.sony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Drives the MIDlet as MicroEmulator runs it. Tests run in name order: the start screen shows only
 * once, first, and Exit ends the MIDlet, last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MIDP7210Test {

  /**
   * Shared by every test; set once in startMidlet.
   */
  static MIDP7210 midlet;
  static Display display;

  @BeforeClass
  public static void startMidlet() {
    // Set before Headless.main so the emulator opens no window.
    System.setProperty("java.awt.headless", "true");
    // Record stores live in memory for this run only; the tests read and write the MIDlet's static
    // fields directly, so its classes come from the system class loader shared with the tests.
    Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Evradex.sony.MIDP7210"});
    // The emulator starts the MIDlet asynchronously, so the instance is polled for.
    waitUntil(() -> MIDletBridge.getCurrentMIDlet() instanceof MIDP7210);
    midlet = (MIDP7210) MIDletBridge.getCurrentMIDlet();
    display = Display.getDisplay(midlet);
  }

  static void waitUntil(BooleanSupplier condition) {
    // At most 100 polls 50 ms apart, about 5 seconds.
    for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
      try {
        Thread.sleep(50);
      } catch (InterruptedException e) { }
    }
    // Checks once more after the loop, so a condition that turns true on the last sleep still
    // passes.
    assertTrue("timed out", condition.getAsBoolean());
  }

  static <T extends Displayable> T waitForScreen(Class<T> type, String title) {
    // A null title matches a screen of the right type with any title.
    waitUntil(() -> type.isInstance(display.getCurrent())
        && (title == null || title.equals(display.getCurrent().getTitle())));
    return type.cast(display.getCurrent());
  }

  /** Runs an event on the emulator's event thread, after pending paints, as the phone does. */
  static void serially(Runnable event) throws InterruptedException {
    CountDownLatch done = new CountDownLatch(1);
    // countDown runs in finally so the await below returns even when the event throws.
    display.callSerially(() -> {
      try {
        event.run();
      } finally {
        done.countDown();
      }
    });
    // Fails the test if the event has not run within 10 seconds.
    assertTrue(done.await(10, TimeUnit.SECONDS));
  }

  static void press(GameCanvas canvas, int keyCode) throws InterruptedException {
    // Going through serially means the key's effects are complete when press returns.
    serially(() -> canvas.keyPressed(keyCode));
  }

  static void paint(GameCanvas canvas) {
    canvas.repaint();
    // serviceRepaints blocks until the pending paint has run, so state that paint sets is ready
    // for the next key.
    canvas.serviceRepaints();
  }

  /** Chooses a menu item as the phone's select key does. */
  static void choose(int index) throws InterruptedException {
    // When the MIDlet is not on the menu, for example after a game, setting state 1 and calling
    // startApp brings the Menu list back.
    if (MIDP7210.state != 1) {
      MIDP7210.state = 1;
      midlet.startApp();
    }
    List menu = waitForScreen(List.class, "Menu");
    // The handler reads the list's selected index, so it is set before SELECT_COMMAND is sent.
    menu.setSelectedIndex(index, true);
    serially(() -> midlet.commandAction(List.SELECT_COMMAND, menu));
  }

  /** Starts a game; showNotify, on the event thread, resets it and then raises level 0 to 1. */
  static GameCanvas newGame() throws InterruptedException {
    // Without this, a level of 1 left from an earlier game would satisfy the wait below before
    // showNotify runs.
    GameCanvas.level = 0;
    choose(0);
    GameCanvas canvas = waitForScreen(GameCanvas.class, null);
    waitUntil(() -> canvas.thread != null && GameCanvas.level == 1);
    return canvas;
  }

  /** Stops the game thread and clears the screen, so that nothing moves but what the test moves. */
  static GameCanvas stopGame(GameCanvas canvas) throws InterruptedException {
    // Read before stopThread so the join waits on the running thread even if stopThread clears the
    // field.
    Thread thread = canvas.thread;
    canvas.stopThread();
    thread.join();
    // Moves the bird off screen and hides the window and both cars, so a throw hits only what a
    // test sets up.
    canvas.birdX = -100;
    canvas.windowOpen = false;
    canvas.policeCarVisible = false;
    canvas.carVisible = false;
    return canvas;
  }

  /** Ends a game with the given points by a throw at the open window on the last life. */
  static void loseGame(int points) throws InterruptedException {
    GameCanvas canvas = stopGame(newGame());
    GameCanvas.totalPoints = points;
    GameCanvas.lives = 1;
    canvas.windowOpen = true;
    // Key 53 throws; an open window costs a life, and with one life left that ends the game.
    press(canvas, 53);
  }

  static void clearHighscores(int... scores) throws Exception {
    try {
      // A missing store is fine; the catch ignores it.
      RecordStore.deleteRecordStore("dewota7210");
    } catch (RecordStoreNotFoundException e) { }
    for (int i = 0; i < scores.length; i++) {
      // Each score gets the name "p" plus its value, for example 30 becomes "p30".
      addScore("p" + scores[i], scores[i]);
    }
  }

  static void addScore(String name, int points) {
    // Each call opens, loads, adds and closes its own store.
    HighscoreStore store = new HighscoreStore();
    store.loadScores();
    store.addScore(name, points);
    store.closeStore();
  }

  /**
   * Fills the static names and scores arrays that tests then read.
   */
  static void loadScores() {
    HighscoreStore store = new HighscoreStore();
    store.loadScores();
    store.closeStore();
  }

  static String row(Form form, int index) {
    return ((StringItem) form.get(index)).getText();
  }

  @Test
  public void aStartScreenKeyOpensMenu() throws Exception {
    StartScreen start = waitForScreen(StartScreen.class, null);
    // Key -1 is ignored here; only the later key 53 opens the menu.
    start.keyPressed(-1);
    assertSame(start, display.getCurrent());
    serially(() -> start.keyPressed(53));
    List menu = waitForScreen(List.class, "Menu");
    String[] items = {"New game", "Help", "Settings", "Highscores", "Credits", "Exit"};
    assertEquals(items.length, menu.size());
    for (int i = 0; i < items.length; i++) {
      assertEquals(items[i], menu.getString(i));
    }
  }

  @Test
  public void helpAndCreditsGoBackToMenu() throws Exception {
    choose(1);
    Form help = waitForScreen(Form.class, "Help");
    serially(() -> midlet.commandAction(midlet.backCommand, help));
    waitForScreen(List.class, "Menu");
    choose(4);
    Form credits = waitForScreen(Form.class, "Credits");
    serially(() -> midlet.commandAction(midlet.backCommand, credits));
    waitForScreen(List.class, "Menu");
  }

  @Test
  public void settingsSoundOffIsStoredAndUsedByGame() throws Exception {
    choose(2);
    SettingsForm form = waitForScreen(SettingsForm.class, "Settings");
    ((ChoiceGroup) form.get(0)).setSelectedIndex(1, true);
    serially(() -> midlet.commandAction(form.backCommand, form));
    waitForScreen(List.class, "Menu");
    // Set true so the new SettingsForm must read false back from the "option" store.
    SettingsForm.soundOn = true;
    assertEquals(1, ((ChoiceGroup) new SettingsForm().get(0)).getSelectedIndex());
    assertFalse(SettingsForm.soundOn);
    RecordStore options = RecordStore.openRecordStore("option", false);
    assertEquals(1, options.getNumRecords());
    options.closeRecordStore();
    // A new game copies the stored setting into GameCanvas.soundOn.
    GameCanvas.soundOn = true;
    newGame();
    assertFalse(GameCanvas.soundOn);
  }

  @Test
  public void highscoresListBestFirstAndDelete() throws Exception {
    // Inserted lowest first, yet the form lists the best first and pads to ten rows with dashes
    // and 0.
    clearHighscores(30, 50);
    choose(3);
    Form list = waitForScreen(Form.class, "Highscores");
    assertEquals(10, list.size());
    assertEquals("1. p50 50\n", row(list, 0));
    assertEquals("2. p30 30\n", row(list, 1));
    assertEquals("3. -------- 0\n", row(list, 2));
    serially(() -> midlet.commandAction(midlet.deleteCommand, list));
    // Delete shows a new form, so the wait is for the old form object to leave the display.
    waitUntil(() -> display.getCurrent() != list);
    Form cleared = waitForScreen(Form.class, "Highscores");
    assertEquals("1. -------- 0\n", row(cleared, 0));
    assertEquals("2. -------- 0\n", row(cleared, 1));
    serially(() -> midlet.commandAction(midlet.backCommand, cleared));
    waitForScreen(List.class, "Menu");
  }

  @Test
  public void highscoreStoreKeepsTenAndReplacesLowestOnlyWithHigher() throws Exception {
    // Scores 10 to 100; 5 is not above the lowest, 10, and is dropped, while 65 replaces 10.
    clearHighscores(10, 20, 30, 40, 50, 60, 70, 80, 90, 100);
    addScore("low", 5);
    addScore("high", 65);
    HighscoreStore store = new HighscoreStore();
    store.loadScores();
    assertEquals(10, store.countRecords());
    store.closeStore();
    // Sorted best first: 100, 90, 80, 70, 65, 60, 50, 40, 30, 20, so "high" is at index 4 and 20
    // last.
    assertEquals("high", HighscoreStore.names[4]);
    assertEquals(20, HighscoreStore.scores[9]);
  }

  @Test
  public void levelsAdvanceOnRequiredScoreUpToFinalScreen() throws Exception {
    clearHighscores();
    GameCanvas canvas = stopGame(newGame());
    // Past the target count the level ends; one point short of requiredScore it does not advance.
    canvas.targetsShown = canvas.levelTarget + 1;
    canvas.levelScore = canvas.requiredScore - 1;
    paint(canvas);
    press(canvas, -7);
    assertEquals(1, GameCanvas.level);
    // The failed level restarts on 1 with its target count reset.
    assertEquals(0, canvas.targetsShown);
    // Seven successful levels raise the level from 1 to 8, the final screen; one more -5 returns
    // to the menu.
    for (int level = 1; level <= 7; level++) {
      assertEquals(level, GameCanvas.level);
      canvas.targetsShown = canvas.levelTarget + 1;
      canvas.levelScore = canvas.requiredScore;
      paint(canvas);
      press(canvas, -5);
    }
    assertEquals(8, GameCanvas.level);
    paint(canvas);
    press(canvas, -5);
    waitForScreen(List.class, "Menu");
  }

  @Test
  public void newHighscoreFormSavesNameOrDashes() throws Exception {
    clearHighscores(10, 20, 30, 40, 50, 60, 70, 80, 90, 100);
    // 10 is not above the lowest score, 10, so no name is asked for and the menu returns.
    loseGame(10);
    waitForScreen(List.class, "Menu");
    // 15 beats 10, so the name form opens and state is 8.
    loseGame(15);
    HighscoreForm form = waitForScreen(HighscoreForm.class, "Highscores");
    assertEquals(8, MIDP7210.state);
    ((TextField) form.get(0)).setString("Eve");
    serially(() -> midlet.commandAction(form.saveCommand, form));
    waitForScreen(List.class, "Menu");
    loadScores();
    // 15 is now the lowest of the ten, so it sits at index 9.
    assertEquals("Eve", HighscoreStore.names[9]);
    assertEquals(15, HighscoreStore.scores[9]);
    // 25 replaces 15 and lands at index 8, above 20; the empty name is saved as dashes.
    loseGame(25);
    ((TextField) waitForScreen(HighscoreForm.class, "Highscores").get(0)).setString("");
    serially(() -> midlet.commandAction(form.saveCommand, form));
    waitForScreen(List.class, "Menu");
    loadScores();
    assertEquals("--------", HighscoreStore.names[8]);
    assertEquals(25, HighscoreStore.scores[8]);
  }

  @Test
  public void playMovesThrowsScoresAndLosesLives() throws Exception {
    clearHighscores();
    GameCanvas canvas = newGame();
    assertEquals(3, GameCanvas.lives);
    assertEquals(0, GameCanvas.totalPoints);
    // Each row is a digit key and its direction: 54 right, 56 down, 52 left, 50 up.
    int[][] moves = {{54, 1, 0}, {56, 0, 1}, {52, -1, 0}, {50, 0, -1}};
    for (int[] move : moves) {
      int x = canvas.crosshairX, y = canvas.crosshairY;
      canvas.keyPressed(move[0]);
      // The key is held until the game thread has moved the crosshair at least 8 pixels along that
      // direction.
      waitUntil(() -> (canvas.crosshairX - x) * move[1] + (canvas.crosshairY - y) * move[2] >= 8);
      canvas.keyReleased(move[0]);
    }
    stopGame(canvas);
    int[] hand = new int[1], pixel = new int[1];
    // Reads pixel (16, 16) of the hand image to compare with the screen.
    Image.createImage("/Evradex/sony/images/reka.png").getRGB(hand, 0, 1, 16, 16, 1, 1);
    // For crosshair x from 0 to 64 in steps of 4, the pixel at (96, height - 4) must match the
    // hand image.
    for (int x = 0; x <= 64; x += 4) {
      canvas.crosshairX = x;
      Image screen = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
      canvas.paint(screen.getGraphics());
      screen.getRGB(pixel, 0, 1, 96, GameCanvas.screenHeight - 4, 1, 1);
      assertEquals("hand at x " + x, hand[0], pixel[0]);
    }
    // A point placed under the crosshair is hit: 5 total points, 1 level score, and the point is
    // hidden.
    canvas.pointVisible = true;
    canvas.pointX = canvas.crosshairX;
    canvas.pointY = canvas.crosshairY;
    press(canvas, 53);
    assertEquals(5, GameCanvas.totalPoints);
    assertEquals(1, canvas.levelScore);
    assertFalse(canvas.pointVisible);
    // A throw at the open window takes a life, 3 to 2.
    canvas.windowOpen = true;
    press(canvas, 53);
    assertEquals(2, GameCanvas.lives);
    press(canvas, 53);
    canvas.windowOpen = false;
    // With the window shut and the police car shown, throws bring lives from 2 to 0, and the 5
    // points qualify for the empty highscore list.
    canvas.policeCarVisible = true;
    press(canvas, 53);
    assertEquals(1, GameCanvas.lives);
    press(canvas, 53);
    press(canvas, 53);
    assertEquals(0, GameCanvas.lives);
    waitForScreen(HighscoreForm.class, "Highscores");
  }

  @Test
  public void poundLeavesGameForHighscores() throws Exception {
    GameCanvas canvas = newGame();
    // Pound stops the game thread and shows the MIDlet's highscores form.
    press(canvas, GameCanvas.KEY_POUND);
    assertNull(canvas.thread);
    waitUntil(() -> display.getCurrent() == midlet.highscoresForm);
  }

  @Test
  public void zExitDestroysMidlet() throws Exception {
    // Item 5 is Exit; the z prefix keeps this test last.
    choose(5);
    waitUntil(() -> MIDletBridge.getCurrentMIDlet() != midlet);
  }
}
