/*
 * Plays the game's start-up and main menu as a user would. Each test passes a method name to play,
 * and that method presses keys and waits on the game's static fields. Tests run in name order and
 * share one running game, so each job starts where the one before stopped. The menu from start is
 * browsed next, the sound choice made at start is toggled later, and exit ends the MIDlet, so it
 * runs last.
 */
package com.quavara.demon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Issue 9: start, the main menu and the MIDlet's life, in the order a user meets them. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartAndMenuJobsTest extends GameTestBase {
    /**
     * Menu labels, compared as exact strings with GameCanvas.menuItems and handed to select.
     */
    static final String SOUND = "\u58f0\u97f3:", HELP = "\u5e2e\u52a9", ABOUT = "\u5173\u4e8e", EXIT = "\u9000\u51fa";

    @Test
    public void job1StartShowsSplashLogoSoundPromptTitleAndMenu() throws Throwable {
        play("start");
    }

    static void start() throws InterruptedException {
        // gameScreen stays null until the MIDlet has started, so no screen state can be read
        // before this loop ends.
        while (GameMidlet.gameScreen == null) {
            Thread.sleep(20);
        }
        awaitScreen(1);
        awaitScreen(2);
        // The right soft key at prompt screen 2 is the sound choice that job3 checks.
        leaveScreen(2, RIGHT_SOFT);
        awaitScreen(15);
        leaveScreen(15, FIRE);
        awaitMenu(3);
    }

    @Test
    public void job2MenuListsItsItemsAndTheCursorWraps() throws Throwable {
        play("browseMenu");
    }

    static void browseMenu() throws InterruptedException {
        // No save and no level beyond 1 yet: neither Continue nor Stage select.
        assertArrayEquals(new String[] {"\u65b0\u6e38\u620f", SOUND, HELP, ABOUT, EXIT}, GameCanvas.menuItems);
        press(DOWN);
        assertEquals(1, GameCanvas.menuCursor);
        press(UP);
        press(UP);
        // The cursor wraps: two UPs from 1 go to 0 and then to 4, and a DOWN from 4 goes back to
        // 0.
        assertEquals(4, GameCanvas.menuCursor);
        press(DOWN);
        assertEquals(0, GameCanvas.menuCursor);
    }

    @Test
    public void job3SoundTurnsOnAndOffFromTheMenu() throws Throwable {
        play("toggleSound");
    }

    static void toggleSound() throws InterruptedException {
        // The prompt at start chose silence.
        assertTrue(GameCanvas.music.getState() != Player.STARTED);
        select(SOUND);
        await("music playing", music(true));
        press(FIRE);
        // Turning sound off releases the player, so music becomes null, not merely stopped.
        assertNull(GameCanvas.music);
        press(FIRE);
        await("music playing", music(true));
    }

    @Test
    public void job4HelpAndAboutOpenAndGoBack() throws Throwable {
        play("helpAndAbout");
    }

    static void helpAndAbout() throws InterruptedException {
        select(HELP);
        awaitScreen(27);
        leaveScreen(27, RIGHT_SOFT);
        awaitMenu(3);
        select(ABOUT);
        awaitScreen(28);
        // creditsScroll falls as the credits move, so after 300 ms it must be below this sample.
        short scroll = GameCanvas.creditsScroll;
        Thread.sleep(300);
        assertTrue("the credits scroll", GameCanvas.creditsScroll < scroll);
        leaveScreen(28, RIGHT_SOFT);
        awaitMenu(3);
    }

    @Test
    public void job6HidingHoldsTheScreenAndShowingRestoresIt() throws Throwable {
        play("hideAndShow");
    }

    static void hideAndShow() throws InterruptedException {
        // Showing another Displayable hides the canvas, which sends the game to screen 7 and stops
        // the music.
        GameMidlet.display.setCurrent(new Form("call"));
        awaitScreen(7);
        await("music stopped", music(false));
        GameMidlet.display.setCurrent(GameMidlet.gameScreen);
        awaitScreen(3);
        await("music playing", music(true));
        // pauseApp does nothing.
        GameMidlet.gameScreen.midlet.pauseApp();
        assertEquals(3, GameCanvas.screenState);
    }

    @Test
    public void job7ExitEndsTheMidlet() throws Throwable {
        play("exit");
        // MicroEmulator's bridge no longer reports GameMidlet as the current MIDlet.
        assertFalse(MIDletBridge.getCurrentMIDlet().getClass().getName().equals(GameMidlet.class.getName()));
    }

    static void exit() throws InterruptedException {
        select(EXIT);
    }
}
