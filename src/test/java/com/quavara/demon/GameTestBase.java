package com.quavara.demon;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;

/**
 * Starts GameMidlet once per test class in MicroEmulator's headless mode and runs each job inside
 * the MIDlet's own class loader, where the job reads the game's statics directly. A job is a static
 * method of the test class that {@link #play} names; it drives the game through its canvas keys.
 */
public abstract class GameTestBase {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    private static ClassLoader gameLoader;
    private static File home;

    @BeforeClass
    public static void startGame() throws Exception {
        if (gameLoader == null) {
            home = File.createTempFile("demon", "home");
            home.delete();
            home.mkdirs();
            System.setProperty("user.home", home.getPath());
            System.setProperty("java.awt.headless", "true");
            gameLoader = startMidlet();
        }
    }

    /** Starts the MIDlet afresh, in a new class loader, on the same file record stores. */
    static ClassLoader startMidlet() throws Exception {
        MIDlet before = MIDletBridge.getCurrentMIDlet();
        Headless.main(new String[] {"--rms", "file", "--resizableDevice", "240", "320", GameMidlet.class.getName()});
        MIDlet midlet;
        while ((midlet = MIDletBridge.getCurrentMIDlet()) == null || midlet == before) {
            Thread.sleep(20);
        }
        return midlet.getClass().getClassLoader();
    }

    /** Runs the named static job of this test class in the game's class loader. */
    protected void play(String job) throws Throwable {
        play(gameLoader, job);
    }

    void play(ClassLoader loader, String job) throws Throwable {
        Method method = loader.loadClass(getClass().getName()).getDeclaredMethod(job);
        method.setAccessible(true);
        try {
            method.invoke(null);
        } catch (InvocationTargetException e) {
            throw e.getTargetException();
        }
    }

    // The helpers below run inside the game's class loader.

    static void press(int keyCode) throws InterruptedException {
        GameMidlet.gameScreen.keyPressed(keyCode);
        Thread.sleep(90);
        GameMidlet.gameScreen.keyReleased(keyCode);
        Thread.sleep(90);
    }

    static void hold(int keyCode, long millis) throws InterruptedException {
        GameMidlet.gameScreen.keyPressed(keyCode);
        Thread.sleep(millis);
        GameMidlet.gameScreen.keyReleased(keyCode);
        Thread.sleep(90);
    }

    /**
     * Presses the key until the screen leaves the given state. A press lands in the next frame, and
     * a frame that stalls (the first music player on a machine without sound takes about a second)
     * can drop it, as it would on a phone.
     */
    static void leaveScreen(int state, int keyCode) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; GameCanvas.screenState == state;) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("still on screen " + state);
            }
            press(keyCode);
        }
    }

    interface Condition {
        boolean holds();
    }

    /** Presses the key until the condition holds: a press that lands in a busy frame is lost. */
    static void pressUntil(int keyCode, String what, Condition condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !condition.holds();) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(what);
            }
            press(keyCode);
        }
    }

    /** The music player exists and is playing, or not. */
    static Condition music(final boolean playing) {
        return new Condition() {
            public boolean holds() {
                return GameCanvas.music != null && (GameCanvas.music.getState() == Player.STARTED) == playing;
            }
        };
    }

    /** A static field of GameCanvas that the tests may not reach by name. */
    static Object field(String name) {
        try {
            Field field = GameCanvas.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Record 1 of the game's record store. */
    static byte[] record(String store) throws Exception {
        RecordStore recordStore = RecordStore.openRecordStore(store, false);
        try {
            return recordStore.getRecord(1);
        } finally {
            recordStore.closeRecordStore();
        }
    }

    /** A row of the phone's screen as last shown. */
    static int[] screenRow(int y) {
        int[] row = new int[240];
        DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage().getRGB(row, 0, 240, 0, y, 240, 1);
        return row;
    }

    /** Waits up to ten seconds for the condition. */
    static void await(String what, Condition condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !condition.holds();) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(what);
            }
            Thread.sleep(20);
        }
    }

    /** Waits for a menu screen to take keys: its input runs from its sixth frame on. */
    static void awaitMenu(int state) throws InterruptedException {
        awaitScreen(state);
        await("menu ready", new Condition() {
            public boolean holds() {
                return GameCanvas.frame > 5;
            }
        });
    }

    /** Waits up to ten seconds for the screen state. */
    static void awaitScreen(int state) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; GameCanvas.screenState != state;) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("screen " + GameCanvas.screenState + ", expected " + state);
            }
            Thread.sleep(20);
        }
    }

    /** Picks the main or pause menu item by moving the cursor down to it, then confirms it. */
    static void select(String item) throws InterruptedException {
        for (int i = 0; !GameCanvas.menuItems[GameCanvas.menuCursor].equals(item); i++) {
            if (i > GameCanvas.menuItems.length) {
                throw new AssertionError("no menu item " + item);
            }
            press(DOWN);
        }
        press(FIRE);
    }

    /** Waits for the loading screen to hand over to play with the region's stage loaded. */
    static void awaitPlay() throws InterruptedException {
        awaitScreen(5);
        await("stage loaded", new Condition() {
            public boolean holds() {
                return GameResources.stageLoaded;
            }
        });
    }

    /** From the main menu: New game, confirming the overwrite question when a save exists. */
    static void newGame() throws InterruptedException {
        select("\u65b0\u6e38\u620f");
        if (GameCanvas.screenState == 20) {
            leaveScreen(20, FIRE);
        }
        awaitPlay();
    }

    /**
     * Loads the region as a fresh entry, the way Continue loads a saved one (hero.posY 0 puts the
     * hero at the region's first exit), for jobs that live in regions far from the start.
     */
    static void enterRegion(int region) throws InterruptedException {
        GameCanvas.regionIndex = (byte) region;
        GameCanvas.hero.posY = 0;
        GameResources.forceLoad = true;
        GameResources.stageLoaded = false;
        GameResources.setScene((byte) 4);
        awaitPlay();
    }

    /** From the start of the MIDlet: splash, logo, sound prompt (sound off), title, main menu. */
    static void toMainMenu() throws InterruptedException {
        while (GameMidlet.gameScreen == null) {
            Thread.sleep(20);
        }
        awaitScreen(2);
        leaveScreen(2, RIGHT_SOFT);
        awaitScreen(15);
        leaveScreen(15, FIRE);
        awaitMenu(3);
    }
}
