/*
 * Runs the whole game on one full-screen MIDP canvas. A splash phase decrypts a bundled resource
 * into a string table and a splash image, shows it for a fixed number of frames, then hands
 * control to the host MIDlet, after which run drives a 40 ms frame loop. Each frame reads the
 * one-frame key edges collected by keyPressed and keyReleased and acts on the current screenState,
 * then advances that screen's timers, camera, actor pools and cutscene, resets the edges and
 * repaints synchronously. Nearly all state is static and shared between the loop thread, the key
 * callbacks and paint, and the key masks alone are guarded by the GameScreen.class monitor.
 * loadStage builds each stage from a bundled table file into fixed actor, enemy and bullet pools,
 * and progress is saved to and restored from a single record store record.
 */
package com.quavara.demon;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Extends Canvas for painting and key input, and runs its own loop as a Runnable. Instance fields
 * hold only the splash timing, the paint counter, the splash image and the cipher and digest
 * working state. Everything else is static, so both constructors and every static helper share one
 * camera, one set of pools and one save state.
 */
public final class GameScreen extends Canvas implements GameData, Runnable
{

    /**
     * Counts the splash paints that have decoded a stringTable entry. It stops at 20, the table's
     * length, so each entry is decoded at most once.
     */
    private int paintCount = 0;
	/**
	 * Draws s four times in black, shifted one pixel up, left, right and down, then once in white
	 * on top, which gives white text with a one-pixel black outline. Anchor 20 is TOP | LEFT.
	 */
	private static final void drawOutlinedText(Graphics g, String s, int x, int y)
	{
		g.setColor(0);
		g.drawString(s, x, y - 1, 20);
		g.drawString(s, x - 1, y, 20);
		g.drawString(s, x + 1, y, 20);
		g.drawString(s, x, y + 1, 20);
		g.setColor(0xffffff);
		g.drawString(s, x, y, 20);
	}
    /**
     * Splash frame length in milliseconds. The constructor that takes a variant sets it to 64.
     */
    private int frameDelay;
    /**
     * Splash duration in milliseconds, set to 2048 by the same constructor, so the splash lasts
     * 2048 / 64 = 32 shown frames.
     */
    private long endTime;
    /**
     * Splash time used so far. It grows by frameDelay only on frames run while the canvas is
     * shown, and with the values above it ends at exactly 2048. verifyCheck0 to verifyCheck2
     * subtract it from their hashes.
     */
    private static long elapsed;
    /**
     * Starts run on a new thread. The phase that runs depends on startedFlag at that moment, so
     * the game loop needs a thread started after the splash has raised the flag.
     */
    public void startThread(){
        new Thread(this).start();
    }
    /**
     * Either plays the splash, while startedFlag is below 1, and returns, or loops forever at one
     * frame per 40 ms. Each frame handles input for screenState, runs the per-screen updates
     * inside their own try block, resets the key edges, repaints synchronously and then busy-waits
     * until the frame deadline.
     */
    public final void run(){
        // splash phase: runs until the splash time has elapsed, then hands over to the game
        if(startedFlag < 1){
            // While the canvas is hidden this loop spins without sleeping and elapsed does not
            // grow, so time spent in the background does not count toward the splash.
            while(elapsed < endTime){
                if(isShown()){
                    long l = System.currentTimeMillis();
                    tick();
                    repaint();
                    serviceRepaints();
                    // Sleeps for the rest of the frame. A frame that took 20 ms sleeps 44 ms at
                    // the 64 ms delay, and a frame that took longer than the delay does not sleep.
                    int spent = (int)(System.currentTimeMillis() - l);
                    if(spent < frameDelay){
                        try{
                            Thread.sleep(frameDelay - spent);
                        }
                        catch(Exception exception){}
                    }
                    // Advances by the nominal frame length, not the measured time, so the splash
                    // lasts a fixed number of shown frames rather than a fixed wall-clock time.
                    elapsed += frameDelay;
                }
            }
            // Raising startedFlag first lets openResource, currentTime and paint leave their
            // splash behaviour before the host's initGame and startGame run. An exception from
            // those calls is dropped, and this thread ends either way.
            markStarted();
            try{
                notifyStart();
            }
            catch(Exception exception1){}
            return;
        }
        try{
            // l1 is the frame deadline, 40 ms after the frame starts. The busy wait at the bottom
            // of the loop holds the loop to that rate.
            long l1 = 0L;
            do{
                l1 = System.currentTimeMillis() + 40L;
                // First pass: reacts to this frame's key edges for the current screen. The bits
                // come from GameUtil.keyToBit. As the hero branches show, 4096 and 16 steer left
                // (facing 1, speed -5) and 0x2000 and 64 steer right.
                switch(screenState){
                    case 2:
                        // The sound prompt. Bits 32, 0x4000 or 32768 set soundState to 0 and start
                        // the music, and 0x10000 sets it to 1. Once soundState has left -1, the
                        // screen moves to 15.
                        if(wasPressed(32) || wasPressed(0x4000) || wasPressed(32768)){
                            soundState = 0;
                            startMusic(bgmPlayer);
                        }
                        if(wasPressed(0x10000)){
                            soundState = 1;
                        }
                        if(soundState != -1){
                            GameUtil.setScreen((byte)15);
                        }
                        break;

                    case 3:
                        // Menu keys are ignored until scrollStep passes 5. The update pass reaches
                        // that after six frames on screen 3, so the menu cannot be used while it
                        // is still sliding in.
                        if(scrollStep > 5){
                            handleMenu();
                        }
                        break;

                    case 5:
                        // Gameplay input. menuBusy blocks all of it. When inputLocked is set, a
                        // scripted scene is running and only skipping and dialog advance are
                        // handled.
                        if(!menuBusy){
                            if(!inputLocked){
                                if(!stageEnded){
                                    Hero hero = player;
                                    // The hero's state selects which keys apply. States 0, 1, 7
                                    // and 22 are the only ones where held direction keys start
                                    // action 2 and where the 128 bit can start the power-up.
                                    switch(hero.state){
                                        case 0:
                                        case 1:
                                        case 7:
                                        case 22:
                                            if(isHeld(4096) || isHeld(16)){
                                                hero.facing = 1;
                                                hero.setSpeed(-5, 0);
                                                hero.setAction((byte)2);
                                            }
                                            if(isHeld(0x2000) || isHeld(64)){
                                                hero.facing = 0;
                                                hero.setSpeed(5, 0);
                                                hero.setAction((byte)2);
                                            }
                                            if(wasPressed(1024) || wasPressed(4)){
                                                hero.setAction((byte)5);
                                            }
                                            if(wasPressed(0x4000) || wasPressed(32)){
                                                hero.attack((byte)20);
                                            }
                                            if(wasPressed(2048) || wasPressed(256)){
                                                hero.setAction((byte)10);
                                            }
                                            if(wasPressed(2)){
                                                hero.facing = 1;
                                                hero.setSpeed(-5, 0);
                                                hero.setAction((byte)5);
                                            }
                                            if(wasPressed(8)){
                                                hero.facing = 0;
                                                hero.setSpeed(5, 0);
                                                hero.setAction((byte)5);
                                            }
                                            // The skill needs hasMap, a skillTimer above 15, at
                                            // least skillCosts[1] in stats[1], and effects[0]
                                            // either in state 2 or inactive. effects[0] has its
                                            // tick and frame rewound so the slot restarts its
                                            // animation. landOnPlatform treats that same slot as
                                            // something actors can stand on.
                                            if(wasPressed(512) && hasMap && hero.skillTimer > 15 && hero.stats[1] >= skillCosts[1] && (effects[0].state == 2 || !effects[0].active)){
                                                hero.skillTimer = 0;
                                                effects[0].tick = 0;
                                                effects[0].frame = 0;
                                                hero.stats[1] -= skillCosts[1];
                                                hero.setAction((byte)9);
                                            }
                                            // Only a stats[2] exactly equal to maxStats[2] starts
                                            // the power-up. drawGame then drains it on a timer.
                                            if(wasPressed(128) && hero.stats[2] == maxStats[2] && !powerUp){
                                                powerUp = true;
                                                hero.setAction((byte)23);
                                            }
                                            break;

                                        case 2:
                                            // Double tap. Each release of a direction key while
                                            // facing the same way as at the previous release adds
                                            // to tapCount. With two or more taps, hasKey and
                                            // enough stats[1], the hero dashes at speed 10 in his
                                            // facing direction and pays skillCosts[1]; otherwise
                                            // the release stops him with action 7. With lastFacing
                                            // already 0, walking right and releasing twice gives
                                            // tapCount 2 on the second release.
                                            if(wasCleared(0x2000) || wasCleared(64) || wasCleared(4096) || wasCleared(16)){
                                                if(hero.lastFacing == hero.facing){
                                                    hero.tapTimer = 0;
                                                    hero.tapCount++;
                                                }
                                                if(hero.tapCount >= 2 && hasKey && hero.stats[1] >= skillCosts[1]){
                                                    hero.setSpeed(hero.facing == 0 ? 10 : -10, 0);
                                                    hero.setAction((byte)8);
                                                    hero.tapCount = 0;
                                                    hero.stats[1] -= skillCosts[1];
                                                } else{
                                                    hero.setSpeed(0, 0);
                                                    hero.setAction((byte)7);
                                                }
                                                hero.lastFacing = hero.facing;
                                            }
                                            if(wasPressed(4096) || wasPressed(16)){
                                                hero.facing = 1;
                                                hero.setSpeed(-5, 0);
                                            }
                                            if(wasPressed(0x2000) || wasPressed(64)){
                                                hero.facing = 0;
                                                hero.setSpeed(5, 0);
                                            }
                                            if(wasPressed(1024) || wasPressed(4)){
                                                hero.setAction((byte)5);
                                            }
                                            if(wasPressed(0x4000) || wasPressed(32)){
                                                hero.attack((byte)20);
                                            }
                                            if(wasPressed(2048) || wasPressed(256)){
                                                hero.setAction((byte)10);
                                            }
                                            if(wasPressed(2)){
                                                hero.facing = 1;
                                                hero.setSpeed(-5, 0);
                                                hero.setAction((byte)5);
                                            }
                                            if(wasPressed(8)){
                                                hero.facing = 0;
                                                hero.setSpeed(5, 0);
                                                hero.setAction((byte)5);
                                            }
                                            if(wasPressed(512) && hasMap && hero.skillTimer > 15 && hero.stats[1] >= skillCosts[1] && (effects[0].state == 2 || !effects[0].active)){
                                                hero.skillTimer = 0;
                                                effects[0].tick = 0;
                                                effects[0].frame = 0;
                                                hero.stats[1] -= skillCosts[1];
                                                hero.setAction((byte)9);
                                            }
                                            // With nothing held, the walk falls back to action 7,
                                            // except while the hero is in state 8, so a dash is
                                            // not cut short here.
                                            if(noKeysDown() && hero.state != 8){
                                                hero.setAction((byte)7);
                                            }
                                            break;

                                        // States 5, 6 and 24 allow turning, the attack with value
                                        // 15 and the skill, but they never start actions 5 or 10.
                                        case 5:
                                        case 6:
                                        case 24:
                                            if(wasPressed(4096) || wasPressed(16)){
                                                hero.facing = 1;
                                                hero.setSpeed(-5, 0);
                                            }
                                            if(wasPressed(0x2000) || wasPressed(64)){
                                                hero.facing = 0;
                                                hero.setSpeed(5, 0);
                                            }
                                            if(wasPressed(0x4000) || wasPressed(32)){
                                                hero.attack((byte)15);
                                            }
                                            if(wasPressed(512) && hasMap && hero.skillTimer > 15 && hero.stats[1] >= skillCosts[1] && (effects[0].state == 2 || !effects[0].active)){
                                                hero.skillTimer = 0;
                                                effects[0].tick = 0;
                                                effects[0].frame = 0;
                                                hero.stats[1] -= skillCosts[1];
                                                hero.setAction((byte)9);
                                            }
                                            if(wasPressed(2)){
                                                hero.facing = 1;
                                                hero.setSpeed(-5, 0);
                                            }
                                            if(wasPressed(8)){
                                                hero.facing = 0;
                                                hero.setSpeed(5, 0);
                                            }
                                            break;

                                        case 10:
                                            // In state 10, any attempt to return to action 1 or 5
                                            // is undone when GameUtil.tileAt reports a non-zero
                                            // tile at the top of the hero's box (x, y - height).
                                            // He therefore stays in action 10 under such a tile.
                                            if(wasPressed(1024) || wasPressed(4)){
                                                hero.setAction((byte)1);
                                                if(GameUtil.tileAt(hero.x, hero.y - hero.height) != 0){
                                                    hero.setAction((byte)10);
                                                }
                                            }
                                            // Held direction keys switch to action 11 with speed 5
                                            // in that direction. Attacks started from this state
                                            // use the value 12.
                                            if(isHeld(4096) || isHeld(16)){
                                                hero.facing = 1;
                                                hero.setSpeed(-5, 0);
                                                hero.setAction((byte)11);
                                            }
                                            if(isHeld(0x2000) || isHeld(64)){
                                                hero.facing = 0;
                                                hero.setSpeed(5, 0);
                                                hero.setAction((byte)11);
                                            }
                                            if(wasPressed(0x4000) || wasPressed(32)){
                                                hero.attack((byte)12);
                                            }
                                            if(wasPressed(2)){
                                                hero.facing = 1;
                                                hero.setAction((byte)5);
                                                hero.setSpeed(-5, 0);
                                                if(GameUtil.tileAt(hero.x, hero.y - hero.height) != 0){
                                                    hero.setAction((byte)10);
                                                }
                                            }
                                            if(wasPressed(8)){
                                                hero.facing = 0;
                                                hero.setAction((byte)5);
                                                hero.setSpeed(5, 0);
                                                if(GameUtil.tileAt(hero.x, hero.y - hero.height) != 0){
                                                    hero.setAction((byte)10);
                                                }
                                            }
                                            break;

                                        // State 11 returns to action 10 with zero speed as soon as
                                        // a direction key is released or no key is held at all.
                                        case 11:
                                            if(wasPressed(4096) || wasPressed(16)){
                                                hero.facing = 1;
                                                hero.setSpeed(-5, 0);
                                            }
                                            if(wasPressed(0x2000) || wasPressed(64)){
                                                hero.facing = 0;
                                                hero.setSpeed(5, 0);
                                            }
                                            if(wasReleased(0x2000) || wasReleased(64) || wasReleased(4096) || wasReleased(16)){
                                                hero.setSpeed(0, 0);
                                                hero.setAction((byte)10);
                                            }
                                            if(wasPressed(1024) || wasPressed(4)){
                                                hero.setAction((byte)1);
                                                if(GameUtil.tileAt(hero.x, hero.y - hero.height) != 0){
                                                    hero.setAction((byte)10);
                                                }
                                            }
                                            if(wasPressed(0x4000) || wasPressed(32)){
                                                hero.attack((byte)12);
                                            }
                                            if(wasPressed(2)){
                                                hero.facing = 1;
                                                hero.setSpeed(-5, 0);
                                                hero.setAction((byte)5);
                                                if(GameUtil.tileAt(hero.x, hero.y - hero.height) != 0){
                                                    hero.setAction((byte)10);
                                                }
                                            }
                                            if(wasPressed(8)){
                                                hero.facing = 0;
                                                hero.setSpeed(5, 0);
                                                hero.setAction((byte)5);
                                                if(GameUtil.tileAt(hero.x, hero.y - hero.height) != 0){
                                                    hero.setAction((byte)10);
                                                }
                                            }
                                            if(noKeysDown()){
                                                hero.setSpeed(0, 0);
                                                hero.setAction((byte)10);
                                            }
                                            break;
                                    }
                                }
                                // These two bits work in every hero state, and still work after
                                // stageEnded: 0x10000 opens the pause menu (16) and 32768 opens
                                // the skill screen (17).
                                if(wasPressed(0x10000)){
                                    GameUtil.setScreen((byte)16);
                                }
                                if(wasPressed(32768)){
                                    GameUtil.setScreen((byte)17);
                                }
                            } else if(inputLocked){
                                if(stageId != 45 && wasPressed(0x10000)){
                                    inputLocked = false;
                                    switch(stageId){
                                        case 0:
                                            actors[actors.length - 3].active = false;
                                            actors[actors.length - 4].active = false;
                                            break;

                                        case 35:
                                            if(!stageEnded){
                                                player.x = 736;
                                                player.y = 176;
                                                cameraX = player.x - 120;
                                                break;
                                            }
                                            cutsceneState = 38;
                                            dialogLine = 5;
                                            inputLocked = false;
                                            shopLocked = false;
                                            break;
                                    }
                                    // Common to every skip: the last two actors are hidden, the
                                    // hero returns to action 1, and the two black panels restart
                                    // from 0 and 160, which drawGame then parts by 12 px per
                                    // paint.
                                    actors[actors.length - 1].active = false;
                                    actors[actors.length - 2].active = false;
                                    player.setAction((byte)1);
                                    fadeY1 = 0;
                                    fadeY2 = 160;
                                    transitionActive = true;
                                }
                                // While a line is waiting, a confirm press advances the dialog.
                                if(cutsceneWait){
                                    nextDialogLine();
                                }
                            }
                        }
                        break;

                    case 6:
                        // Shop navigation wraps over shopTexts.length / 3 entries, three strings
                        // per entry. With six entries, going up from 0 gives 5 and going down from
                        // 5 gives 0. textScroll restarts, so the new entry's description scrolls
                        // in from the right again.
                        if(wasPressed(1024) || wasPressed(4)){
                            textScroll = 0;
                            if(menuCursor > -1 && --menuCursor == -1){
                                menuCursor = (byte)(shopTexts.length / 3 - 1);
                            }
                        } else if(wasPressed(2048) || wasPressed(256)){
                            textScroll = 0;
                            if(menuCursor < shopTexts.length / 3 && ++menuCursor == shopTexts.length / 3){
                                menuCursor = 0;
                            }
                        } else if(wasPressed(0x4000) || wasPressed(32)){
                            // Entries 0 to 5 open a TradeForm and make it the current displayable
                            // in place of this canvas. Entries 3 to 5 need their statBonus count
                            // above zero, and entry 0 needs tradeFlag 0. Otherwise screen 20 shows
                            // the matching messageTexts[6] line, split by GameUtil.splitLines with
                            // width 10.
                            switch(menuCursor){
                                case 0:
                                    if(tradeFlag == 0){
                                        // mode is 1 when the form is opened from the shop and 0
                                        // when it is opened from screen 12.
                                        mode = 1;
                                        dialog = new TradeForm("\u4ea4\u6613", "\u539f\u5730\u590d\u6d3b", 1);
                                        GameMidlet.display.setCurrent(dialog);
                                    } else{
                                        GameUtil.setScreen((byte)20);
                                        messageLines = GameUtil.splitLines(messageTexts[6][0], 10);
                                    }
                                    break;

                                case 1:
                                    dialog = new TradeForm("\u4ea4\u6613", "\u5c0f\u5305\u9ec4\u9b42", 1);
                                    GameMidlet.display.setCurrent(dialog);
                                    break;

                                case 2:
                                    dialog = new TradeForm("\u4ea4\u6613", "\u5927\u5305\u9ec4\u9b42", 2);
                                    GameMidlet.display.setCurrent(dialog);
                                    break;

                                case 3:
                                    if(statBonus[0] > 0){
                                        dialog = new TradeForm("\u4ea4\u6613", "\u751f\u547d\u4e0a\u9650\u503c", 2);
                                        GameMidlet.display.setCurrent(dialog);
                                    } else{
                                        GameUtil.setScreen((byte)20);
                                        messageLines = GameUtil.splitLines(messageTexts[6][3], 10);
                                    }
                                    break;

                                case 4:
                                    if(statBonus[1] > 0){
                                        dialog = new TradeForm("\u4ea4\u6613", "\u9b54\u6cd5\u4e0a\u9650\u503c", 2);
                                        GameMidlet.display.setCurrent(dialog);
                                    } else{
                                        GameUtil.setScreen((byte)20);
                                        messageLines = GameUtil.splitLines(messageTexts[6][4], 10);
                                    }
                                    break;

                                case 5:
                                    if(statBonus[2] > 0){
                                        dialog = new TradeForm("\u4ea4\u6613", "\u80fd\u91cf\u4e0a\u9650\u503c", 2);
                                        GameMidlet.display.setCurrent(dialog);
                                    } else{
                                        GameUtil.setScreen((byte)20);
                                        messageLines = GameUtil.splitLines(messageTexts[6][5], 10);
                                    }
                                    break;
                            }
                        } else if(wasPressed(0x10000)){
                            GameUtil.setScreen((byte)16);
                        }
                        // Clearing here also empties heldKeys, so a key kept down has to be
                        // pressed again before it counts on a later frame.
                        clearKeys();
                        break;

                    case 11:
                        // The continue prompt. 0x10000 returns to the title menu. Confirm rebuilds
                        // the game from the save with resetGame then loadGame, so with no record
                        // the reset values stand. player.y is zeroed so loadStage places the hero
                        // at the stage's first record instead of at spawnX and spawnY, and the
                        // powerUp value just loaded picks which role data file is read.
                        if(wasPressed(0x10000)){
                            GameUtil.setScreen((byte)3);
                        }
                        if(wasPressed(32) || wasPressed(0x4000) || wasPressed(32768)){
                            resetGame();
                            loadGame();
                            player.y = 0;
                            GameUtil.busy = true;
                            if(powerUp){
                                GameUtil.loadRoleData("role.cl");
                            } else{
                                GameUtil.loadRoleData("role1.cl");
                            }
                            GameUtil.setScreen((byte)4);
                            player.stats[0] = maxStats[0];
                            player.state = 1;
                        }
                        clearKeys();
                        break;

                    case 12:
                        // Screen 12 acts on subMenuAction. 0 opens a TradeForm with mode 0 and the
                        // shop cursor reset. 1 returns to play with stats[0] and stats[1] refilled
                        // to their maxima and tradeFlag cleared.
                        if(wasPressed(0x10000)){
                            GameUtil.setScreen((byte)11);
                        } else if(wasPressed(32) || wasPressed(0x4000) || wasPressed(32768)){
                            switch(subMenuAction){
                                case 0:
                                    textScroll = 0;
                                    mode = 0;
                                    menuCursor = 0;
                                    dialog = new TradeForm("\u4ea4\u6613", "\u539f\u5730\u590d\u6d3b", 1);
                                    GameMidlet.display.setCurrent(dialog);
                                    break;

                                case 1:
                                    GameUtil.setScreen((byte)5);
                                    player.stats[0] = maxStats[0];
                                    player.stats[1] = maxStats[1];
                                    tradeFlag = 0;
                                    player.setAction((byte)1);
                                    break;
                            }
                        }
                        break;

                    case 14:
                        // Screen 14 is shown when a blocked exit is reached. Backing out moves the
                        // hero 10 px right, away from the left exit that triggered it. Confirming
                        // opens a TradeForm with menuCursor set to 6, a value the shop switch has
                        // no case for.
                        if(wasPressed(0x10000)){
                            GameUtil.setScreen((byte)5);
                            player.x += 10;
                            player.setAction((byte)1);
                        }
                        if(wasPressed(0x4000) || wasPressed(32) || wasPressed(32768)){
                            menuCursor = 6;
                            dialog = new TradeForm("\u4ea4\u6613", "\u5f00\u901a\u5173\u5361\u573a\u666f", 5);
                            GameMidlet.display.setCurrent(dialog);
                        }
                        break;

                    case 15:
                        // Any newly pressed key leaves screen 15 for the title menu and clears
                        // stageLocked.
                        if(pressedKeys != 0){
                            GameUtil.setScreen((byte)3);
                            stageLocked = false;
                        }
                        break;

                    case 16:
                        // The pause menu uses the same six-frame gate as the title menu, and
                        // 0x10000 resumes play.
                        if(scrollStep > 5){
                            handleMenu();
                            if(wasPressed(0x10000)){
                                GameUtil.setScreen((byte)5);
                            }
                        }
                        break;

                    case 17:
                        if(wasPressed(0x10000)){
                            screenState = 5;
                        }
                        // The skill cursor wraps over the four rows: down from 3 gives 0, and up
                        // from 0 gives 3.
                        if(wasPressed(2048) && ++skillCursor > 3){
                            skillCursor = 0;
                        }
                        if(wasPressed(1024) && --skillCursor < 0){
                            skillCursor = 3;
                        }
                        // Upgrading repeats on every frame while 32, 0x4000 or 0x2000 is held, not
                        // once per press.
                        if(!isHeld(32) && !isHeld(0x4000) && !isHeld(0x2000)){
                            break;
                        }
                        // the gold spent per press grows with the number of digits of the requirement
                        switch((byte)GameUtil.formatNumber((long)playerStats[skillCursor][2]).length){
                            // Worked values, using integer division: a requirement of 50 spends 1
                            // per frame, 500 spends 5, 1000 spends 10, 2000 spends 20 and 16000
                            // spends 100.
                            case 2:
                                upgradeStep = 1;
                                break;

                            case 3:
                                upgradeStep = (byte)(playerStats[skillCursor][2] / 100);
                                break;

                            case 4:
                                upgradeStep = (byte)(playerStats[skillCursor][2] / 1000 * 10);
                                break;

                            case 5:
                                upgradeStep = (byte)(playerStats[skillCursor][2] / 10000 * 100);
                                break;

                            case 6:
                                upgradeStep = (byte)(playerStats[skillCursor][2] / 100000 * 1000);
                                break;
                        }
                        // Near the end of a row the step drops to 1, so progress can land exactly
                        // on the requirement, which the level-up test below needs. With
                        // requirement 1000, progress 995 and step 10, the gap is 5, so 1 is spent
                        // per frame.
                        if(playerStats[skillCursor][2] - playerStats[skillCursor][1] <= upgradeStep){
                            upgradeStep = 1;
                        }
                        // With gold left, the row must be below its maxLevels cap, and rows 2 and
                        // 3 also need hasMap.
                        if(gold > 0){
                            if(playerStats[skillCursor][3] < maxLevels[skillCursor]){
                                if(skillCursor != 2 && skillCursor != 3 || hasMap){
                                    if(playerStats[skillCursor][1] < playerStats[skillCursor][2]){
                                        // When gold cannot cover a full step, all of it is spent.
                                        // Gold 7 with step 10 adds 7 to both counters and leaves
                                        // gold at 0.
                                        if(gold - upgradeStep <= 0){
                                            playerStats[skillCursor][0] += gold;
                                            playerStats[skillCursor][1] += gold;
                                            gold = 0;
                                        } else{
                                            gold -= upgradeStep;
                                            playerStats[skillCursor][0] += upgradeStep;
                                            playerStats[skillCursor][1] += upgradeStep;
                                        }
                                        // Reaching the requirement exactly raises the level. The
                                        // next frame with the key still held then takes the branch
                                        // below.
                                        if(playerStats[skillCursor][1] == playerStats[skillCursor][2]){
                                            playerStats[skillCursor][3]++;
                                        }
                                        break;
                                    }
                                    // Progress is already at the requirement, so the row advances.
                                    // The text for the new level is shown, both counters are
                                    // emptied, and the requirement doubles (500 becomes 1000). For
                                    // rows 1 and 3, weaponPower is set to 10 + 10 × level, so
                                    // level 2 gives 30.
                                    GameUtil.setScreen((byte)20);
                                    messageLines = GameUtil.splitLines(messageTexts[skillCursor][playerStats[skillCursor][3] - 1], 8);
                                    playerStats[skillCursor][0] = 0;
                                    playerStats[skillCursor][1] = 0;
                                    playerStats[skillCursor][2] <<= 1;
                                    if(skillCursor == 1){
                                        weaponPower[0] = (short)(10 + playerStats[skillCursor][3] * 10);
                                    } else if(skillCursor == 3){
                                        weaponPower[1] = (short)(10 + playerStats[skillCursor][3] * 10);
                                    }
                                    clearKeys();
                                    break;
                                }
                                // Rows 2 and 3 without hasMap get a fixed message instead.
                                GameUtil.setScreen((byte)20);
                                messageLines = GameUtil.splitLines("\u6ca1\u6709\u5b66\u4f1a\u7075\u672f\u65e0\u6cd5\u5347\u7ea7", 10);
                                break;
                            }
                            // At the level cap, the row's weapon power is recomputed and the
                            // current level's text is shown.
                            if(skillCursor == 1){
                                weaponPower[0] = (short)(10 + playerStats[skillCursor][3] * 10);
                            } else if(skillCursor == 3){
                                weaponPower[1] = (short)(10 + playerStats[skillCursor][3] * 10);
                            }
                            GameUtil.setScreen((byte)20);
                            messageLines = GameUtil.splitLines(messageTexts[skillCursor][playerStats[skillCursor][3] - 1], 8);
                            clearKeys();
                            break;
                        }
                        // Without gold, rows 0 and 1 show messageTexts[4][0]. Rows 2 and 3 show it
                        // only with hasMap, and otherwise show the fixed message.
                        if(skillCursor != 2 && skillCursor != 3){
                            GameUtil.setScreen((byte)20);
                            messageLines = GameUtil.splitLines(messageTexts[4][0], 8);
                        } else{
                            if(!hasMap){
                                GameUtil.setScreen((byte)20);
                                messageLines = GameUtil.splitLines("\u6ca1\u6709\u5b66\u4f1a\u7075\u672f\u65e0\u6cd5\u5347\u7ea7", 10);
                                break;
                            }
                            GameUtil.setScreen((byte)20);
                            messageLines = GameUtil.splitLines(messageTexts[4][0], 8);
                        }
                        clearKeys();
                        break;

                    case 18:
                        // Screen 18 lets a press nudge the story text by one pixel, on top of the
                        // automatic scroll in the update pass.
                        if(wasPressed(1024)){
                            storyScroll--;
                        }
                        if(wasPressed(2048)){
                            storyScroll++;
                        }
                        if(wasPressed(0x10000)){
                            GameUtil.setScreen((byte)15);
                        }
                        break;

                    case 19:
                        // Each confirm scrolls the tip box up 34 px. Once it passes the last line
                        // (14 px per line), the box resets and play resumes. With 3 lines the
                        // limit is -42, so the second press, reaching -68, closes it.
                        if((wasPressed(32) || wasPressed(0x4000) || wasPressed(32768)) && (listScroll -= 34) < -(tipLines.length * 14)){
                            listScroll = 0;
                            screenState = 5;
                            clearKeys();
                        }
                        break;

                    case 20:
                        if(wasPressed(32) || wasPressed(0x4000) || wasPressed(32768)){
                            // Acknowledging a message. Coming from the title (returnScreen 3), it
                            // starts a new game on the loading screen with a random tip.
                            // Otherwise, with gold at 0 or below it goes to the shop (6), unless
                            // the skill cursor is on row 2 or 3 without hasMap; with gold left, or
                            // in that case, it goes back to returnScreen. A returnScreen of 20
                            // leads to the pause menu.
                            if(returnScreen == 3){
                                resetGame();
                                GameUtil.reloadSprites();
                                GameUtil.loading = true;
                                GameUtil.setScreen((byte)4);
                                randomTip = (byte)GameUtil.random(0, tipTexts.length - 1);
                            } else if(returnScreen != 20){
                                GameUtil.setScreen(gold <= 0 ? skillCursor >= 2 ? hasMap ? (byte)6 : returnScreen : (byte)6 : returnScreen);
                                menuCursor = 1;
                            } else{
                                GameUtil.setScreen((byte)16);
                            }
                        }
                        // 0x10000 goes back to returnScreen, after any confirm handling above.
                        if(wasPressed(0x10000)){
                            GameUtil.setScreen(returnScreen);
                        }
                        clearKeys();
                        break;

                    case 23:
                        // Stage select. Confirm loads the chosen stage. Left and right move
                        // subStage within 1 to maxStage and replay the short transition on screen
                        // 22, which returns here after 13 frames.
                        if(wasPressed(32) || wasPressed(0x4000) || wasPressed(32768)){
                            GameUtil.loading = true;
                            GameUtil.setScreen((byte)4);
                            clearKeys();
                        }
                        if((wasPressed(4096) || wasPressed(16)) && subStage > 1){
                            subStage--;
                            GameUtil.setScreen((byte)22);
                        }
                        if((wasPressed(0x2000) || wasPressed(64)) && subStage < maxStage){
                            subStage++;
                            GameUtil.setScreen((byte)22);
                        }
                        break;

                    case 24:
                        // Screen 24 plays a scene, and a waiting line advances on confirm.
                        if(cutsceneWait){
                            nextDialogLine();
                        }
                        break;

                    case 25:
                        if(wasPressed(0x10000)){
                            GameUtil.setScreen((byte)3);
                            clearKeys();
                        }
                        break;

                    case 26:
                    case 27:
                        if(wasPressed(0x10000)){
                            // helpReturn, set by handleMenu, sends help and about back to the
                            // pause menu when it is 0 and to the title menu otherwise.
                            if(helpReturn == 0){
                                GameUtil.setScreen((byte)16);
                            } else{
                                GameUtil.setScreen((byte)3);
                            }
                        }
                        break;
                }
                try{
                    // Second pass: per-screen updates. An exception here is logged and the loop
                    // carries on, so the key reset and repaint below still run.
                    switch(screenState){
                        case 1:
                            // Logo animation. scrollStep advances every second frame until it is
                            // two short of the layout length. The last frame then holds for 41
                            // frames before the loading screen.
                            if(scrollStep < GameUtil.layouts[0].length - 2){
                                if(++tickCounter > 1){
                                    tickCounter = 0;
                                    scrollStep++;
                                }
                                break;
                            }
                            if(++timer > 40){
                                timer = 0;
                                scrollStep = 0;
                                GameUtil.fadeIndex = 0;
                                GameUtil.setScreen((byte)4);
                            }
                            break;

                        case 3:
                            if(scrollStep < 6){
                                scrollStep++;
                            }
                            break;

                        case 4:
                            // Loading finishes once loadStage sets loadDone. The bar jumps to 200,
                            // and the screen becomes gameplay (5) when fadeMode is 1, which
                            // loadStage sets, or the sound prompt (2) otherwise.
                            if(GameUtil.loadDone){
                                GameUtil.barValue = 200;
                            }
                            if(GameUtil.barValue == 200){
                                GameUtil.setScreen(GameUtil.fadeMode == 1 ? (byte)5 : (byte)2);
                            }
                            break;

                        case 5:
                            if(!menuBusy){
                                // Exits are checked only when the hero is within 20 px of either
                                // side, within 60 px of the top, or within 30 px of the bottom of
                                // the map.
                                if(player.x < 20 || player.x > mapWidth - 20 || player.y < 60 || player.y > mapHeight - 30){
                                    // look for an exit the player has crossed
                                    exitLoop:
                                    for(int exit = (stageTable[stageId].length - 1) / 5; exit >= 0; exit--){
                                        // Each exit record is five shorts: kind, x, y, target
                                        // stage, and the entry record in the target stage whose x
                                        // and y become the arrival point in enterStage. The scan
                                        // starts at record (length - 1) / 5, the last whole
                                        // record, so 10 shorts give records 1 and then 0.
                                        byte kind = (byte)stageTable[stageId][exit * 5];
                                        short exitX = stageTable[stageId][exit * 5 + 1];
                                        short exitY = stageTable[stageId][exit * 5 + 2];
                                        byte target = (byte)stageTable[stageId][exit * 5 + 3];
                                        byte entry = (byte)stageTable[stageId][exit * 5 + 4];
                                        switch(kind){
                                            // Kind 0 leaves to the left at exactly the record's y,
                                            // and kind 1 to the right at that y. Kind 2 leaves
                                            // upward only with hasCrown, kind 3 by falling more
                                            // than 10 px below y, and kind 4 to the right at any
                                            // height.
                                            case 0:
                                                if(player.x < exitX && player.y == exitY){
                                                    // On stage 16 the left exit is held back by screen
                                                    // 14 until altarLit is set.
                                                    if(stageId == 16 && !altarLit){
                                                        GameUtil.setScreen((byte)14);
                                                        messageLines = GameUtil.splitLines(messageTexts[8][0], 14);
                                                        break exitLoop;
                                                    }
                                                    enterStage(target, entry);
                                                    break exitLoop;
                                                }
                                                break;

                                            case 1:
                                                if(player.x > exitX && player.y == exitY){
                                                    enterStage(target, entry);
                                                    break exitLoop;
                                                }
                                                break;

                                            case 2:
                                                if(hasCrown && player.y < exitY){
                                                    enterStage(target, entry);
                                                    break exitLoop;
                                                }
                                                break;

                                            case 3:
                                                if(player.y > exitY + 10){
                                                    enterStage(target, entry);
                                                    break exitLoop;
                                                }
                                                break;

                                            case 4:
                                                if(player.x > exitX){
                                                    enterStage(target, entry);
                                                    break exitLoop;
                                                }
                                                break;
                                        }
                                    }
                                }
                                // The hero updates every frame, even when pauseFlag stops
                                // everything below it.
                                player.update();
                                if(!pauseFlag){
                                    // During the power-up, hero frame 84 starts a camera shake of
                                    // 3.
                                    if(powerUp && player.frameId == 84){
                                        shakeAmount = 3;
                                    }
                                    if(!inputLocked){
                                        if(!stageEnded){
                                            if(stageId == 44){
                                                // On stage 44 the camera first scrolls left by one
                                                // pixel per frame until it drops below 144, and only
                                                // then follows the hero. A hero right of the screen
                                                // or below y 250 takes 5000 damage.
                                                if(autoScroll){
                                                    if(--cameraX < 144){
                                                        autoScroll = false;
                                                    }
                                                } else{
                                                    // The camera chases at 10 px per frame but never
                                                    // moves past a point 35 px beside screen centre.
                                                    // Facing left it stops at player.x - 155, facing right
                                                    // at player.x - 85; a hero at 400 facing right stops
                                                    // it at 315.
                                                    cameraX = player.facing != 1 ? cameraX + 10 : cameraX - 10;
                                                    cameraX = player.facing == 1 ? cameraX >= player.x - 120 - 35 ? cameraX : player.x - 120 - 35 : cameraX <= player.x - 120 + 35 ? cameraX : player.x - 120 + 35;
                                                }
                                                if(player.x > cameraX + 240 || player.y > 250){
                                                    player.hurt((byte)0, (short)5000);
                                                }
                                            } else{
                                                // Other stages use the same chase and clamp as stage
                                                // 44, without its limits on the hero.
                                                cameraX = player.facing != 1 ? cameraX + 10 : cameraX - 10;
                                                cameraX = player.facing == 1 ? cameraX < player.x - 120 - 35 ? player.x - 120 - 35 : cameraX : cameraX > player.x - 120 + 35 ? player.x - 120 + 35 : cameraX;
                                            }
                                        } else{
                                            // After stageEnded the hero does not steer the camera.
                                            // Falling behind its left edge costs 5000, and with
                                            // secretFound the continue prompt (11) opens.
                                            if(player.x - cameraX < 0){
                                                player.hurt((byte)0, (short)5000);
                                                if(secretFound){
                                                    GameUtil.setScreen((byte)11);
                                                }
                                            }
                                            // Each time the camera passes checkpointX[0][n], up to
                                            // three times, the count rises and the game saves.
                                            // loadStage uses this count to resume stage 35.
                                            if(checkpoints[0] < 3 && cameraX > checkpointX[0][checkpoints[0]]){
                                                checkpoints[0]++;
                                                saveGame();
                                            }
                                        }
                                        switch(stageId){
                                            case 34:
                                                // Stage 34 with autoScroll raises the camera one
                                                // pixel per frame. Stage 37 raises it two, kills a
                                                // hero more than 320 px below the camera top, and
                                                // saves at up to two checkpoints taken from
                                                // checkpointX[1].
                                                if(autoScroll){
                                                    cameraY--;
                                                } else{
                                                    cameraY = player.y >= cameraY + 160 ? cameraY : player.y - 160;
                                                    cameraY = player.y <= cameraY + 240 ? cameraY : player.y - 240;
                                                }
                                                break;

                                            case 37:
                                                if(autoScroll){
                                                    cameraY -= 2;
                                                    if(player.y > cameraY + 320){
                                                        player.hurt((byte)0, (short)5000);
                                                    }
                                                    if(checkpoints[1] < 2 && cameraY < checkpointX[1][checkpoints[1]]){
                                                        checkpoints[1]++;
                                                        saveGame();
                                                    }
                                                } else{
                                                    cameraY = player.y >= cameraY + 160 ? cameraY : player.y - 160;
                                                    cameraY = player.y <= cameraY + 240 ? cameraY : player.y - 240;
                                                }
                                                break;

                                            default:
                                                // The default vertical follow keeps the hero between
                                                // 160 and 240 px below the camera top. With cameraY
                                                // 0 and the hero at y 300, the first line keeps 0
                                                // and the second moves the camera to 60.
                                                cameraY = player.y >= cameraY + 160 ? cameraY : player.y - 160;
                                                cameraY = player.y <= cameraY + 240 ? cameraY : player.y - 240;
                                                break;
                                        }
                                        // Clamps the camera to the map, for example at most 720
                                        // for a 960 px wide map. The upper clamp runs last, so a
                                        // map narrower than 240 px or shorter than 320 px leaves a
                                        // negative camera coordinate.
                                        cameraX = cameraX < 0 ? 0 : cameraX;
                                        cameraX = cameraX <= mapWidth - 240 ? cameraX : mapWidth - 240;
                                        cameraY = cameraY < 0 ? 0 : cameraY;
                                        cameraY = cameraY >= mapHeight - 320 ? mapHeight - 320 : cameraY;
                                        // The shake is applied after the clamp, so it can push the
                                        // view a few pixels past the map edge.
                                        shakeScreen(3);
                                    }
                                    // Parallax and all four pools keep updating during scenes.
                                    // Only the camera logic above is skipped while inputLocked is
                                    // set.
                                    scrollBackground();
                                    updateAll(actors);
                                    updateAll(effects);
                                    updateAll(enemies);
                                    updateAll(bullets);
                                    // During a scene, state 53 widens the grey stripes by one each
                                    // frame. Past 30 the view switches to screen 24, and nine
                                    // scaled copies of /role are built, each 2 px smaller per step
                                    // in both directions, so a 40 × 60 image gives 38 × 58 down to
                                    // 22 × 42.
                                    if(inputLocked){
                                        updateCutscene();
                                        if(cutsceneState == 53 && ++fadeWidth > 30){
                                            GameUtil.setScreen((byte)24);
                                            fadeWidth = 30;
                                            GameUtil.fadeSrc[0] = GameUtil.loadImage("/role");
                                            player.animTick = 0;
                                            player.x += 120;
                                            for(int i1 = 1; i1 < 10; i1++){
                                                GameUtil.fadeSrc[i1] = GameUtil.scaleImage(GameUtil.fadeSrc[0], GameUtil.fadeSrc[0].getWidth() - (i1 << 1), GameUtil.fadeSrc[0].getHeight() - (i1 << 1));
                                            }
                                        }
                                        shakeScreen(2);
                                    }
                                }
                            } else{
                                // With menuBusy set, only enemies and bullets move, and updateAll
                                // narrows the enemies further.
                                updateAll(enemies);
                                updateAll(bullets);
                            }
                            break;

                        case 6:
                            // Shop description ticker. It moves 4 px per frame and restarts once
                            // the text, drawn at 240 - textScroll with 14 px per character, has
                            // fully left the screen. Ten characters take (240 + 140) / 4 = 95
                            // frames.
                            if(textScroll < 240 + shopTexts[menuCursor * 3 + 2].length() * 14){
                                textScroll += 4;
                            } else{
                                textScroll = 0;
                            }
                            break;

                        case 16:
                            if(scrollStep < 6){
                                scrollStep++;
                            }
                            break;

                        case 17:
                            // tickCounter cycles from 0 to 11 on the skill screen, and paint
                            // blinks a hint during part of that cycle.
                            if(++tickCounter > 11){
                                tickCounter = 0;
                            }
                            break;

                        case 18:
                            // The story text scrolls up one pixel per frame. From its initial 250
                            // it reaches -300 after 550 frames, about 22 s at 40 ms, and the
                            // screen then moves to 15.
                            if(--storyScroll < -300){
                                GameUtil.setScreen((byte)15);
                            }
                            break;

                        case 22:
                            // Screen 22 waits 13 frames, resets the intro animation and returns to
                            // the stage select.
                            if(++cutTick > 12){
                                cutTick = 0;
                                cutFrame = 0;
                                stageLocked = false;
                                GameUtil.setScreen((byte)23);
                            }
                            break;

                        case 23:
                            // The stage-select backdrop pans 3 px per frame and reverses at both
                            // ends of the map.
                            cameraX += scrollDir;
                            scrollBackground();
                            cameraX = cameraX > mapWidth - 240 ? mapWidth - 240 : cameraX;
                            cameraX = cameraX < 0 ? 0 : cameraX;
                            if(cameraX == 0){
                                scrollDir = 3;
                            } else if(cameraX == mapWidth - 240){
                                scrollDir = -3;
                            }
                            break;

                        case 24:
                            // Scene screen: the stripes narrow by one per frame down to 0, after
                            // which paint draws the scene.
                            updateCutscene();
                            player.update();
                            if(--fadeWidth < 0){
                                fadeWidth = 0;
                            }
                            break;

                        case 30:
                            // Screen 30 holds for 81 frames, about 3.2 s, before the logo
                            // animation begins.
                            if(++timer > 80){
                                timer = 0;
                                GameUtil.setScreen((byte)1);
                            }
                            break;
                    }
                }
                catch(Exception exception2){
                    // The failure is printed and this frame's update is abandoned; the frame still
                    // ends normally below.
                    exception2.printStackTrace();
                }
                // Ends this frame's key edges under the same monitor as keyPressed, keyReleased
                // and clearKeys, so each edge is seen by at most one frame. A key released and
                // pressed again within one frame loses its held bit here even though it is down.
                synchronized(GameScreen.class){
                    heldKeys &= ~clearedKeys;
                    pressedKeys = 0;
                    clearedKeys = 0;
                    releasedKeys = 0;
                }
                // serviceRepaints blocks until paint has run, so drawing finishes inside the
                // frame. The loop then spins without sleeping until the 40 ms deadline, for
                // example for 25 ms after a 15 ms frame.
                repaint();
                serviceRepaints();
                Thread.yield();
                while(l1 > System.currentTimeMillis()){
                    ;
                }
            } while(true);
        }
        catch(Exception exception3){
            exception3.printStackTrace();
        }
    }

    /**
     * Draws the current screen. Several screens also advance animation counters here, so those
     * animations run at the paint rate rather than the update rate. Any exception is printed.
     */
    public final void paint(Graphics g){
        if(startedFlag < 1){
			// During the splash, each paint decodes the next stringTable entry, so all 20 are
			// decoded after 20 splash paints.
			if(paintCount < 20)
				{
						stringTable[paintCount] = decodeString(stringTable[paintCount]);
						paintCount++;
				}
            g.setColor(0);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(0xffffff);
			if(splashImage != null)
			{
				// Anchor 3 is HCENTER | VCENTER, which centres the image on the canvas.
				g.drawImage(splashImage, getWidth() / 2, getHeight() / 2, 3);
			}
            return;
        }
        try{
            switch(screenState){
                // Screens without a case, and screens 10 and 22, draw nothing.
                default:
                    return;

                case 30:
                    GameUtil.fillScreen(g, 0xffffff);
                    // Centres the logo on the 240 × 320 screen. Subtraction binds tighter than the
                    // shift, so this is (240 - width) >> 1, and a 100 px wide image lands at x 70.
                    g.drawImage(GameUtil.images[0], 240 - GameUtil.images[0].getWidth() >> 1, 320 - GameUtil.images[0].getHeight() >> 1, 20);
                    return;

                case 1:
                    GameUtil.fillScreen(g, 0xffffff);
                    GameUtil.drawFrame(g, scrollStep, 115, 300, 0, GameUtil.spriteSizes, GameUtil.spriteOffsets, GameUtil.images);
                    return;

                case 12:
                    drawMessageBox(g, true);
                    return;

                case 11:
                    drawGame(g);
                    // The 160 × 120 box is drawn as its 80 px left half at x 40 and the same half
                    // mirrored (transform 2) at x 120, all clipped to the box.
                    g.setClip(40, 100, 160, 120);
                    g.drawImage(GameUtil.dialogBox, 40, 100, 0);
                    g.drawRegion(GameUtil.dialogBox, 0, 0, 80, 120, 2, 120, 100, 20);
                    font.draw(g, "\u662f\u5426\u7ee7\u7eed\u6e38\u620f", -1519571, 78, 143, 240, false, 0);
                    font.draw(g, "\u662f", -1519571, 60, 190, 240, false, 0);
                    font.draw(g, "\u5426", -1519571, 166, 190, 240, false, 0);
                    return;

                case 2:
                    GameUtil.fillScreen(g, 0);
                    g.drawImage(GameUtil.images[0], 0, 30, 0);
                    g.setClip(0, 0, 240, 320);
                    font.draw(g, "\u662f", -2238383, 10, 290, 240, false, 0);
                    font.draw(g, "\u5426", -2238383, 220, 290, 240, false, 0);
                    return;

                case 17:
                    GameUtil.fillScreen(g, 0);
                    GameUtil.drawFrame(g, GameUtil.layouts[0][0] >> 1, 118 + cameraX, 320 + cameraY, 0, GameUtil.spriteSizes, GameUtil.spriteOffsets, GameUtil.images);
                    g.setClip(70, skillCursor * 48 + 62, 14, 17);
                    g.drawImage(GameUtil.images[0], -1, skillCursor * 48 + 62 - 42, 0);
                    g.setClip(19, skillCursor * 48 + 65, 35, 20);
                    g.drawImage(GameUtil.images[0], -17, skillCursor * 48 + 65 - 43, 0);
                    // One row per skill, 48 px apart. The bar width is exp × 124 / required, so
                    // 250 of 500 gives 62 px. The bar is drawn one 1-px column at a time, then two
                    // end pieces at its tip.
                    for(int i = 0; i < playerStats.length; i++){
                        short exp = playerStats[i][0];
                        short required = playerStats[i][2];
                        short progress = playerStats[i][1];
                        short level = playerStats[i][3];
                        int color = -16056064;
                        String name = skillNames[i];
                        if(skillCursor == i){
                            color = -2715865;
                        }
                        GameUtil.drawDigits(g, GameUtil.digitImage, progress, 60, 84 + i * 48, 6, 16, 6, 8);
                        GameUtil.drawDigits(g, GameUtil.digitImage, required, 92, 84 + i * 48, 6, 16, 6, 8);
                        GameUtil.drawDigits(g, GameUtil.digitImage, level, 20, 84 + i * 48, 6, 16, 6, 8);
                        g.setClip(0, 0, 240, 320);
                        font.draw(g, name, color, 23, i * 48 + 64, 240, false, 0);
                        font.draw(g, "/", -3219, 188, i * 48 + 81, 240, false, 1);
                        font.draw(g, "\u7b49\u7ea7:", -3219, 100, i * 48 + 80, 240, false, 0);
                        int barWidth = exp * 124 / required;
                        for(int i4 = 0; i4 < barWidth; i4++){
                            g.setClip(i4 + 94, i * 48 + 66, 1, 11);
                            g.drawImage(GameUtil.images[0], i4 + 94 - 103, i * 48 + 66 - 46, 0);
                        }
                        g.setClip(barWidth + 87, i * 48 + 64, 7, 13);
                        g.drawImage(GameUtil.images[0], barWidth + 87 - 155, i * 48 + 64 - 43, 0);
                        g.setClip(barWidth + 87, i * 48 + 64 + 13, 9, 11);
                        g.drawImage(GameUtil.images[0], barWidth + 87 - 166, i * 48 + 64 - 44 + 13, 0);
                    }
                    GameUtil.drawDigits(g, GameUtil.digitImage, gold, 0, 293, 6, 16, 6, 8);
                    // The hint blinks while tickCounter is 6 to 9 of its 0 to 11 cycle, four
                    // frames in twelve, and only when there is gold.
                    if(gold > 0 && tickCounter > 5 && tickCounter < 10 && gold > 0){
                        g.setClip(0, 0, 240, 320);
                        font.draw(g, "\u8bf7\u63095\u952e", -1519571, 92, 260, 240, false, 0);
                        return;
                    }
                    break;

                case 5:
                    drawGame(g);
                    return;

                case 16:
                    drawGame(g);
                    GameUtil.drawFrame(g, scrollStep, cameraX + 120, cameraY + 300, 0, GameUtil.spriteSizes, GameUtil.spriteOffsets, GameUtil.images);
                    drawMenuList(g, (byte)1);
                    return;

                case 6:
                    GameUtil.fillScreen(g, 0);
                    GameUtil.drawImageRegion(g, GameUtil.images[0], 96, 15, 95, 0, 50, 25);
                    g.setClip(0, 0, 240, 320);
                    // Rows are 30 px apart from y 76. The second string of each entry is
                    // right-aligned at x 230 assuming 14 px per character, so 4 characters start
                    // at x 174. The selected row gets a filled bar behind it.
                    for(int k = 0; k < shopTexts.length / 3; k++){
                        int i2;
                        if(k == menuCursor){
                            i2 = -92413;
                            GameUtil.fillBlock(g, 5, 74 + k * 30, 230, 18, i2);
                        } else{
                            i2 = -1;
                        }
                        font.draw(g, shopTexts[k * 3], i2, 10, 76 + k * 30, 240, false, 0);
                        font.draw(g, shopTexts[k * 3 + 1], i2, 230 - shopTexts[k * 3 + 1].length() * 14, 76 + k * 30, 240, false, 0);
                    }
                    g.setClip(0, 250, 240, 14);
                    // The third string of the selected entry scrolls through a 14 px tall strip at
                    // y 250, positioned by textScroll.
                    font.draw(g, shopTexts[menuCursor * 3 + 2], -1, 240 - textScroll, 250, 240, false, 0);
                    drawSoftKeys(g, false);
                    return;

                case 23:
                    g.setClip(0, 0, 240, 320);
                    GameUtil.fillScreen(g, 0);
                    drawBackground(g);
                    drawMapTiles(g);
                    GameUtil.fillColorRect(g, 0, 0, 0, 240, 50);
                    GameUtil.fillColorRect(g, 0, 0, 180, 240, 140);
                    g.setColor(50943);
                    // pathPoints holds x, y pairs, one per stage node. Segments up to maxStage are
                    // red, and later ones use a second colour with the dotted stroke style set.
                    // With maxStage 3, segments 0 and 1 are red.
                    for(int l = 0; l < pathPoints.length >> 1; l++){
                        if(l < (pathPoints.length >> 1) - 1){
                            g.setClip(0, 0, 240, 320);
                            if(l < maxStage - 1){
                                g.setColor(255, 0, 0);
                                g.drawLine(pathPoints[l << 1], pathPoints[(l << 1) + 1] - 8, pathPoints[l + 1 << 1], pathPoints[(l + 1 << 1) + 1] - 8);
                            } else{
                                g.setColor(1048575);
                                g.drawLine(pathPoints[l << 1], pathPoints[(l << 1) + 1] - 8, pathPoints[l + 1 << 1], pathPoints[(l + 1 << 1) + 1] - 8);
                                g.setStrokeStyle(1);
                            }
                        }
                        GameUtil.drawFrame(g, 22, cameraX + pathPoints[l << 1], pathPoints[(l << 1) + 1] + cameraY, 0, GameUtil.frameSizes[9], GameUtil.frameRects[9], GameUtil.frameImages[9]);
                    }
                    // The marker on the current subStage shows on cutTick 1 to 4 of a cycle that
                    // wraps after 10. On this screen, cutTick advances once per paint.
                    if(++cutTick > 0 && cutTick < 5){
                        GameUtil.drawFrame(g, 23, cameraX + pathPoints[subStage - 1 << 1] + 1, cameraY + pathPoints[(subStage - 1 << 1) + 1] + 1, 0, GameUtil.frameSizes[9], GameUtil.frameRects[9], GameUtil.frameImages[9]);
                    }
                    if(cutTick > 10){
                        cutTick = 0;
                    }
                    GameUtil.drawFrame(g, 24, cameraX + 120 - 25, cameraY + 320 - 30, 1, GameUtil.frameSizes[9], GameUtil.frameRects[9], GameUtil.frameImages[9]);
                    GameUtil.drawFrame(g, 24, cameraX + 120 + 25, cameraY + 320 - 30, 0, GameUtil.frameSizes[9], GameUtil.frameRects[9], GameUtil.frameImages[9]);
                    g.setClip(0, 0, 240, 320);
                    font.draw(g, "\u7b2c", -16726273, 83, 275, 240, false, 0);
                    font.draw(g, "\u5173", -16726273, 143, 275, 240, false, 0);
                    GameUtil.drawDigits(g, GameUtil.digitImage, subStage, 0, 278, 6, 24, 6, 8);
                    g.setClip(0, 0, 240, 320);
                    return;

                case 19:
                    GameUtil.drawFrame(g, 3, cameraX + 120, cameraY + 41, 0, GameUtil.frameSizes[7], GameUtil.frameRects[7], GameUtil.frameImages[7]);
                    g.setClip(0, 0, 240, 38);
                    for(int i3 = 0; i3 < tipLines.length; i3++){
                        font.draw(g, tipLines[i3], -1, 1, listScroll + 5 + (i3 << 4), 240, false, 0);
                    }
                    return;

                case 21:
                    GameUtil.fillScreen(g, 0);
                    g.setColor(0xffffff);
                    // Chapter intro: one animation frame per paint from frameData[9][0], where the
                    // stored value halved gives the frame index. At the last frame it holds there
                    // and switches to screen 22.
                    GameUtil.drawFrame(g, GameUtil.frameData[9][0][cutFrame] >> 1, cameraX + 120, cameraY + 320, 0, GameUtil.frameSizes[9], GameUtil.frameRects[9], GameUtil.frameImages[9]);
                    if(++cutFrame > GameUtil.frameData[9][0].length - 1){
                        cutFrame = (byte)(GameUtil.frameData[9][0].length - 1);
                        GameUtil.setScreen((byte)22);
                        return;
                    }
                    break;

                case 22:
                    return;

                case 24:
                    // Grey stripes cover the scene until fadeWidth reaches 0.
                    drawStripes(g);
                    if(fadeWidth == 0){
                        drawBackground(g);
                        drawMapTiles(g);
                        player.draw(g);
                        GameUtil.drawFrame(g, GameUtil.frameData[9][cutStage + 1][cutFrame] >> 1, cameraX + 120, cameraY + 100, 0, GameUtil.frameSizes[9], GameUtil.frameRects[9], GameUtil.frameImages[9]);
                        // The effect animation starts slow and speeds up. A frame advances every
                        // cutSpeed + 1 paints, and every 11 advances cutSpeed drops by one until
                        // it is 0, so from every 4th paint to every paint. frameData[9][1] plays
                        // once, then frameData[9][2] loops.
                        if(++cutTick > cutSpeed){
                            cutTick = 0;
                            cutFrame++;
                            if(++cutSub > 10){
                                cutSub = 0;
                                if(--cutSpeed <= 0){
                                    cutSpeed = 0;
                                }
                            }
                        }
                        if(cutFrame > GameUtil.frameData[9][cutStage + 1].length - 1){
                            cutFrame = 0;
                            if(cutStage == 0){
                                cutStage = 1;
                            }
                        }
                        if(player.state == 26){
                            g.setClip(0, 0, 240, 320);
                        }
                    }
                    // Letterbox bars, 30 px tall, at the top and bottom. The dialog is drawn
                    // inside the top 50 px.
                    g.setClip(0, 0, 240, 320);
                    g.setColor(0);
                    g.fillRect(0, 0, 240, 30);
                    g.fillRect(0, 290, 240, 30);
                    g.setClip(0, 0, 240, 50);
                    if(cutsceneWait){
                        drawDialog(g);
                        return;
                    }
                    break;

                case 25:
                    {
                        g.setClip(0, 0, 240, 320);
                        g.setColor(120, 120, 120);
                        g.fillRect(0, 0, 240, 320);
                        g.setClip(96, 15, 47, 25);
                        // Credits start lower when there are fewer lines: top = ((320 - lines ×
                        // 22) >> 1) + 190, so 10 lines start at 240. They rise 2 px per paint and
                        // wrap back to offset 420 once the offset is below -(lines × 20).
                        short top = (short)((320 - creditLines.length * 22 >> 1) + 190);
                        creditsScroll -= 2;
                        if(creditsScroll < -creditLines.length * 20){
                            creditsScroll = 420;
                        }
                        g.setClip(0, 50, 240, 220);
                        for(int j4 = 0; j4 < creditLines.length; j4++){
                            // Lines beginning with w or ( use style 1 and are centred as 7 px per
                            // character. Other lines use style 0 and 14 px per character.
                            byte style = (byte)(!creditLines[j4].startsWith("w") && !creditLines[j4].startsWith("(") ? 0 : 1);
                            int charWidth = !creditLines[j4].startsWith("w") && !creditLines[j4].startsWith("(") ? 14 : 7;
                            font.draw(g, creditLines[j4], -1, 240 - creditLines[j4].length() * charWidth >> 1, top + j4 * 20 + creditsScroll, 240, false, style);
                        }
                        g.setClip(0, 0, 240, 320);
                        g.setColor(0);
                        g.fillRect(0, 0, 240, 50);
                        g.fillRect(0, 270, 240, 50);
                        return;
                    }

                case 26:
                    GameUtil.fillScreen(g, 0);
                    g.setClip(96, 15, 47, 25);
                    g.drawImage(GameUtil.images[1], 96, 15, 0);
                    g.setClip(0, 0, 240, 320);
                    for(byte line = 0; line < helpLines.length; line++){
                        font.draw(g, helpLines[line], -1519571, 240 - helpLines[line].length() * 14 >> 1, 65 + line * 20, 240, false, 0);
                    }
                    drawSoftKeys(g, false);
                    return;

                case 27:
                    {
                        GameUtil.fillScreen(g, 0);
                        g.setClip(96, 15, 47, 25);
                        g.drawImage(GameUtil.images[1], 49, 15, 0);
                        short top = (short)((320 - creditLines.length * 22 >> 1) + 190);
                        creditsScroll -= 2;
                        if(creditsScroll < -creditLines.length * 20){
                            creditsScroll = 420;
                        }
                        g.setClip(0, 50, 240, 220);
                        for(int k4 = 0; k4 < creditLines.length; k4++){
                            // Lines whose y falls outside 30 to 290 are skipped.
                            if(top + k4 * 20 + creditsScroll >= 30 && top + k4 * 20 + creditsScroll <= 290){
                                byte style = (byte)(!creditLines[k4].startsWith("w") && !creditLines[k4].startsWith("(") ? 0 : 1);
                                int charWidth = !creditLines[k4].startsWith("w") && !creditLines[k4].startsWith("(") ? 14 : 7;
                                font.draw(g, creditLines[k4], -1519571, 240 - creditLines[k4].length() * charWidth >> 1, top + k4 * 20 + creditsScroll, 240, false, style);
                            }
                        }
                        drawSoftKeys(g, false);
                        return;
                    }

                case 10:
                    return;

                case 15:
                    GameUtil.fillScreen(g, 0);
                    g.drawImage(GameUtil.images[2], 0, 0, 0);
                    // The prompt shows for 10 of every 15 paints. blinkCounter values 1 to 10 draw
                    // it, and reaching 15 restarts the cycle.
                    if(++blinkCounter >= 0 && blinkCounter <= 10){
                        font.draw(g, "\u6309\u4efb\u610f\u952e\u7ee7\u7eed", -2238383, 78, 280, 240, false, 0);
                    }
                    if(blinkCounter >= 15){
                        blinkCounter = 0;
                        return;
                    }
                    break;

                case 3:
                    g.drawImage(GameUtil.images[2], 0, 0, 0);
                    GameUtil.drawFrame(g, scrollStep, cameraX + 120, cameraY + 330, 0, GameUtil.spriteSizes, GameUtil.spriteOffsets, GameUtil.images);
                    drawMenuList(g, (byte)0);
                    return;

                case 4:
                    GameUtil.fillScreen(g, 0);
                    // The bar is 200 px wide at 100 percent, so the number drawn is barValue / 2.
                    // It shows on stage 0 before busy is set, and whenever loading is on.
                    if(stageId == 0 && !GameUtil.busy || GameUtil.loading){
                        g.setColor(150, 0, 0);
                        g.drawRect(20, 280, 200, 6);
                        g.setColor(200, 0, 0);
                        g.fillRect(20, 280, GameUtil.barValue, 6);
                        GameUtil.drawDigits(g, GameUtil.digitImage, GameUtil.barValue >> 1, 0, 262, 6, 16, 6, 8);
                        g.setClip(0, 0, 240, 320);
                        font.draw(g, "%", -1519571, 132, 259, 240, false, 1);
                        font.draw(g, tipTexts[randomTip], -1519571, 240 - tipTexts[randomTip].length() * 14 >> 1, 40, 240, false, 0);
                        return;
                    }
                    break;
            }
        }
        catch(Exception exception){
            exception.printStackTrace();
        }
    }
    /**
     * Shifts the two background strips one pixel against the camera each time the camera has moved
     * 10 px or more since the last shift, so the backdrop moves at about a tenth of the camera
     * speed. A jump of 100 px still shifts only one pixel. The strips start 240 px apart and wrap
     * from beyond -240 to 240 and back.
     */
    private static void scrollBackground(){
        int i = cameraX - lastCameraX;
        if(i >= 10){
            bgOffsetX--;
            bgOffsetX2--;
            scrollAcc++;
            lastCameraX = cameraX;
        }
        if(i <= -10){
            scrollAcc--;
            bgOffsetX++;
            bgOffsetX2++;
            lastCameraX = cameraX;
        }
        if(bgOffsetX < -240){
            bgOffsetX = 240;
        }
        if(bgOffsetX2 < -240){
            bgOffsetX2 = 240;
        }
        if(bgOffsetX > 240){
            bgOffsetX = -240;
        }
        if(bgOffsetX2 > 240){
            bgOffsetX2 = -240;
        }
    }
    /**
     * Jolts cameraY by i in alternating directions on each call. Each time shakeCounter passes
     * shakeAmount, the amount drops by 2. From 3, the camera moves -i, +i, -i, +i, the amount
     * becomes 1, then it moves -i, +i and stops, so the shifts sum to zero.
     */
    private static void shakeScreen(int i){
        if(shakeAmount > 0){
            if(++shakeCounter % 2 == 0){
                cameraY += i;
            } else{
                cameraY -= i;
            }
            if(shakeCounter > shakeAmount){
                shakeAmount -= 2;
                if(shakeAmount < 0){
                    shakeAmount = 0;
                }
                shakeCounter = 0;
            }
        }
    }
    /**
     * Tests actor's box against actor1's. actor1's box is centred on x and ends at y. actor's box
     * is built the same way, except that types 20 and 18 put the whole box on one side of x by
     * facing (type 20 reaches left when facing 1, type 18 when facing 0), and types 22 and 5 start
     * 10 px lower. A width of 40 at x 100 centres to 80 to 120.
     */
    public static boolean collides(Actor actor, Actor actor1){
        short word0 = actor.width;
        short word1 = actor.height;
        int j = (actor.type == 20 || actor.type == 18) ? (actor.facing == (actor.type != 20 ? 0 : 1) ? actor.x - word0 : actor.x) : (actor.x - (word0 >> 1));
        int k = (actor.type == 22 || actor.type == 5) ? ((actor.y - word1) + 10) : (actor.y - word1);
        short word2 = actor1.width;
        short word3 = actor1.height;
        return GameUtil.overlaps(j, k, word0, word1, actor1.x - (word2 >> 1), actor1.y - word3, word2, word3);
    }
    /**
     * Hits enemies touched by actor with weaponPower[1], doubled during the power-up, so 20
     * becomes 40. Only types 1, 9, 8 and 34 outside state 2 take damage, and type 34 also loses
     * 1000 and goes to state 2. Types 16, 17 and 23 put the attacker into state 2 instead, and 17
     * or 23 also set hitFlag. Inactive enemies, enemies in state 4 and actor itself are skipped.
     */
    public static void damageEnemies(Actor actor){
        for(int i = enemies.length; --i >= 0;){
            if(enemies[i].active && enemies[i].state != 4 && actor != enemies[i]){
                if(enemies[i].active && enemies[i].state != 2 && (enemies[i].type == 1 || enemies[i].type == 9 || enemies[i].type == 8 || enemies[i].type == 34)){
                    if(collides(actor, enemies[i])){
                        enemies[i].hp -= powerUp ? weaponPower[1] << 1 : weaponPower[1];
                        enemies[i].setState(1);
                        if(enemies[i].type == 34){
                            enemies[i].hp -= 1000;
                            enemies[i].setState(2);
                        }
                    }
                } else if((enemies[i].type == 16 || enemies[i].type == 17 || enemies[i].type == 23) && collides(actor, enemies[i])){
                    if(enemies[i].type == 17 || enemies[i].type == 23){
                        hitFlag = true;
                    }
                    actor.setState(2);
                }
            }
        }
    }
    /**
     * Returns the type of the first colliding enemy among the listed types, scanning from the
     * highest index, or -1 if there is none. Type 29 counts only in state 1, and a type 32 hit
     * copies its state into actor.facing before returning.
     */
    public static int findCollidingType(Actor actor){
        for(int i = enemies.length; --i >= 0;){
            if(enemies[i].active && enemies[i].state != 4 && actor != enemies[i] && (enemies[i].type == 12 || enemies[i].type == 14 || enemies[i].type == 16 || enemies[i].type == 29 && enemies[i].state == 1 || enemies[i].type == 32 || enemies[i].type == 17 || enemies[i].type == 23 || enemies[i].type == 5 || enemies[i].type == 34 || enemies[i].type == 10) && collides(actor, enemies[i])){
                if(enemies[i].type == 32){
                    actor.facing = enemies[i].state;
                }
                return enemies[i].type;
            }
        }
        return -1;
    }
    /**
     * Both arrays are laid out as x, y, width, height.
     */
    private static boolean overlaps(int ai[], int ai1[]){
        return GameUtil.overlaps(ai[0], ai[1], ai[2], ai[3], ai1[0], ai1[1], ai1[2], ai1[3]);
    }
    /**
     * True when actor1's bottom row (a one-pixel line at y - 1, centred on x) lies within the top
     * 10 px of actor's box.
     */
    public static boolean overlapsBelow(Actor actor, Actor actor1){
        short word0 = actor.width;
        short word1 = actor.height;
        int j = actor.x - (word0 >> 1);
        int k = actor.y - word1;
        short word2 = actor1.width;
        return GameUtil.overlaps(j, k, word0, 10, actor1.x - (word2 >> 1), actor1.y - 1, word2, 1);
    }
    /**
     * Every actor except type 2 whose bottom touches actor's top strip is placed one pixel into
     * actor's top. With actor at y 200 and height 40, the rider's y becomes 161.
     */
    public static void setFloorBelow(Actor actor){
        for(int i = actors.length; --i >= 0;){
            if(actors[i].type != 2 && overlapsBelow(actor, actors[i])){
                actors[i].y = actor.y - actor.height + 1;
            }
        }
    }
    /**
     * Applies damage to every actor colliding with actor. A dashing hero (state 8) knocks
     * back by 20 and drops to state 7 on each hit, and type 35 removes what it touches. Other
     * attackers spawn two hit sparks. With flag set during a cutscene, type 7 goes to state 20.
     */
    public static void hitActors(Actor actor, short damage, boolean flag){
        for(int i = actors.length; --i >= 0;){
            if(actors[i].active && actors[i].state != 4 && collides(actor, actors[i])){
                if(actor == player && actor.state == 8){
                    // A dash into type 2 in state 5, 6 or 2 returns at once, so actors at lower
                    // indices are not hit this call.
                    if(actors[i].type == 2 && (actors[i].state == 5 || actors[i].state == 6 || actors[i].state == 2)){
                        return;
                    }
                    actors[i].hp -= damage;
                    // Types 2, 6, 7, 8 and 0 take the dash damage without state 3 or knockback.
                    if(actors[i].type != 2 && actors[i].type != 6 && actors[i].type != 7 && actors[i].type != 8 && actors[i].type != 0){
                        actors[i].setState(3);
                        // Knockback is 20 px in the hero's facing direction: +20 when he faces 0
                        // and -20 otherwise.
                        actors[i].moveBy(player.facing != 0 ? -20 : 20);
                    }
                    actors[i].onHit();
                    actors[i].showDamage(damage);
                    actor.setState(7);
                    continue;
                } else if(actor.type == 35){
                    actors[i].active = false;
                    actors[i].onRemove();
                } else{
                    // Type 0 in state 5 and type 3 in state 0 also return at once.
                    if(actors[i].type == 0 && actors[i].state == 5 || actors[i].type == 3 && actors[i].state == 0){
                        return;
                    }
                    actors[i].hp -= damage;
                    if(actors[i].type != 2 && actors[i].type != 6 && actors[i].type != 7 && actors[i].type != 8){
                        actors[i].setState(3);
                    }
                    // Two sparks at the target's middle, the second 10 px higher. For type 6 the
                    // point is 24 px right and 55 px lower, the same offset hitActorsInRect uses
                    // for its box.
                    trySpawn(bullets, bullets.length, 0, 0, actors[i].type != 6 ? actors[i].x : actors[i].x + 24, actors[i].type != 6 ? (actors[i].y - (actors[i].height >> 1)) : (actors[i].y + 55) - (actors[i].height >> 1), 0, 0, 0, 0, 0, player.facing, -1, -1, -1, -1, -1, -1);
                    trySpawn(bullets, bullets.length, 3, 0, actors[i].type != 6 ? actors[i].x : actors[i].x + 24, actors[i].type != 6 ? ((actors[i].y - (actors[i].height >> 1)) - 10) : ((actors[i].y + 55) - (actors[i].height >> 1) - 10), 0, 0, 0, 0, 0, 0, -1, -1, -1, -1, -1, -1);
                    // Damage numbers are hidden while a scene holds the input.
                    if(!inputLocked){
                        actors[i].showDamage(damage);
                    }
                }
                if(flag && inputLocked && actors[i].type == 7){
                    actors[i].setState(20);
                }
            }
        }
    }
    /**
     * Puts the first colliding type 34 enemy that is not yet in state 2 into state 2 and returns
     * true. Returns false if there is none.
     */
    public static boolean stompEnemy(Actor actor){
        for(int i = enemies.length; --i >= 0;){
            if(enemies[i].active && enemies[i].state != 4 && enemies[i] != actor && collides(actor, enemies[i]) && enemies[i].type == 34 && enemies[i].state != 2){
                enemies[i].setState(2);
                return true;
            }
        }
        return false;
    }
    /**
     * Melee hit on actors inside the rectangle ai (x, y, width, height). Damage is weaponPower[0],
     * times 1.5 by integer arithmetic during the power-up, so 30 becomes 45.
     */
    public static void hitActorsInRect(int ai[]){
        int ai1[] = new int[4];
        for(int i = actors.length; --i >= 0;){
            if(!actors[i].active || actors[i].state == 4){
                continue;
            }
            ai1[2] = actors[i].width;
            ai1[3] = actors[i].height;
            // Type 6 boxes are centred 24 px right of x and end 55 px below y.
            ai1[0] = actors[i].type != 6 ? actors[i].x - (ai1[2] >> 1) : actors[i].x + 24 - (ai1[2] >> 1);
            ai1[1] = actors[i].type != 6 ? actors[i].y - ai1[3] : (actors[i].y + 55) - ai1[3];
            if(!overlaps(ai, ai1)){
                continue;
            }
            // A target in one of these states ends the scan instead of being skipped, so actors at
            // lower indices take no hit this call.
            if((actors[i].type == 2 && (actors[i].state == 5 || actors[i].state == 6 || actors[i].state == 2)) || (actors[i].type == 7 && (actors[i].state == 8 || actors[i].state == 10 || actors[i].state == 3)) || (actors[i].type == 0 && actors[i].state == 5) || (actors[i].type == 3 && actors[i].state == 0)){
                break;
            }
            actors[i].hp -= powerUp ? (weaponPower[0] * 3) / 2 : weaponPower[0];
            if(actors[i].type != 2 && actors[i].type != 6 && actors[i].type != 7 && actors[i].type != 8){
                actors[i].setState(3);
                // Knockback is 3 px for types 3 and 0, applied directly to x, and 5 px through
                // moveBy for the other types.
                if(actors[i].type == 3 || actors[i].type == 0){
                    actors[i].x = player.facing != 0 ? actors[i].x - 3 : actors[i].x + 3;
                } else{
                    actors[i].moveBy(player.facing != 0 ? -5 : 5);
                }
            }
            // Type 6 in state 5 still loses hp but gets no onHit and no damage number. In other
            // states it goes to state 4 once its hp is below zero.
            if(actors[i].type == 6){
                if(actors[i].state != 5){
                    if(actors[i].hp < 0){
                        actors[i].setState(4);
                    }
                    actors[i].onHit();
                    actors[i].showDamage(powerUp ? (weaponPower[0] * 3) / 2 : weaponPower[0]);
                }
            } else{
                actors[i].onHit();
                actors[i].showDamage(powerUp ? (weaponPower[0] * 3) / 2 : weaponPower[0]);
            }
        }
    }
    /**
     * Melee hit on enemies of types 1, 9, 8, 16, 25 and 34 inside ai, using the same damage rule
     * as hitActorsInRect. Type 34 also loses 1000 and goes to state 2, and every other type gets a
     * spark at its middle.
     */
    public static void hitEnemiesInRect(int ai[]){
        int ai1[] = new int[4];
        for(int i = enemies.length; --i >= 0;){
            if(enemies[i].active && enemies[i].state != 2 && (enemies[i].type == 1 || enemies[i].type == 9 || enemies[i].type == 8 || enemies[i].type == 16 || enemies[i].type == 25 || enemies[i].type == 34)){
                ai1[2] = enemies[i].width;
                ai1[3] = enemies[i].height;
                ai1[0] = enemies[i].x - (ai1[2] >> 1);
                ai1[1] = enemies[i].y - ai1[3];
                if(overlaps(ai, ai1)){
                    enemies[i].hp -= powerUp ? (weaponPower[0] * 3) / 2 : weaponPower[0];
                    enemies[i].setState(1);
                    if(enemies[i].type == 34){
                        enemies[i].hp -= 1000;
                        enemies[i].setState(2);
                    }
                    if(enemies[i].type != 34){
                        trySpawn(bullets, bullets.length, 0, 0, enemies[i].x, enemies[i].y - (enemies[i].height >> 1), 0, 0, 0, 0, 0, 0, -1, -1, -1, -1, -1, -1);
                    }
                }
            }
        }
    }
    /**
     * Initialises the highest-index inactive slot among the first i slots of aactor with the
     * sixteen values and returns true. Returns false when all of them are in use. Passing an i
     * below the array length, as spawnObjects does, keeps spawning inside that prefix.
     */
    public static boolean trySpawn(Actor aactor[], int i, int j, int k, int l, 
            int i1, int j1, int k1, int l1, int i2, int j2, int k2, int l2, 
            int i3, int j3, int k3, int l3, int i4){
        for(int j4 = i; --j4 >= 0;){
            if(!aactor[j4].active){
                aactor[j4].init(j, k, l, i1, j1, k1, l1, i2, j2, k2, l2, i3, j3, k3, l3, i4);
                return true;
            }
        }
        return false;
    }
    /**
     * Checks a one-pixel line at actor's feet against the standable enemy types. On the first
     * overlap, scanning from the highest index, actor is placed one pixel below that enemy's top
     * (two for type 34) and the enemy's type is returned; otherwise -1. An enemy at y 200 with
     * height 30 has its top at 170, so actor.y becomes 171.
     */
    public static int landOnTop(Actor actor){
        short word0 = actor.width;
        int i = actor.x - (word0 >> 1);
        int j = actor.y - 1;
        for(int k = enemies.length; --k >= 0;){
            if(enemies[k].active && actor != enemies[k] && (enemies[k].type == 3 || enemies[k].type == 4 || enemies[k].type == 11 || enemies[k].type == 19 || enemies[k].type == 21 || enemies[k].type == 22 || enemies[k].type == 27 || enemies[k].type == 28 || enemies[k].type == 30 || enemies[k].type == 5 || enemies[k].type == 34)){
                short word1 = enemies[k].width;
                short word2 = enemies[k].height;
                int l = enemies[k].x - (word1 >> 1);
                int i1 = enemies[k].y - word2;
                if(GameUtil.overlaps(i, j, word0, 1, l, i1, word1, word2)){
                    actor.y = enemies[k].type != 34 ? i1 + 1 : i1 + 2;
                    return enemies[k].type;
                }
            }
        }
        return -1;
    }
    /**
     * Lets actor stand on effects[0], the effect the hero's skill restarts. Its box is extended 5
     * px upward so a landing is caught slightly early, and actor.y is set to the effect's y.
     * Nothing can be stood on once stageEnded is set.
     */
    public static boolean landOnPlatform(Actor actor){
        if(stageEnded){
            return false;
        }
        short word0 = actor.width;
        int i = actor.x - (word0 >> 1);
        int j = actor.y - 1;
        if(effects[0].active){
            short word1 = effects[0].width;
            short word2 = effects[0].height;
            int k = effects[0].x - (word1 >> 1);
            int l = effects[0].y - 1;
            if(GameUtil.overlaps(i, j, word0, 1, k, l - 5, word1, word2 + 5)){
                actor.y = l + 1;
                return true;
            }
        }
        return false;
    }
    /**
     * Draws only the tiles under the camera: up to 22 rows from cameraY / 16 and 17 columns from
     * cameraX / 16, trimmed to the map. The shifts by 4 and the 16 × 16 clip assume tileWidth and
     * tileHeight stay 16.
     */
    private static void drawMapTiles(Graphics g){
        try{
            int firstRow = cameraY >> 4;
            int firstCol = cameraX >> 4;
            short rows = mapSizes[(stageId << 1) + 1];
            short cols = mapSizes[stageId << 1];
            // Near the map's end the span stops at the last row or column. With 40 rows and
            // firstRow 25 the span is 14, ending at row 39.
            int rowSpan = firstRow + 21 >= rows ? rows - 1 - firstRow : 21;
            int colSpan = firstCol + 16 >= cols ? cols - 1 - firstCol : 16;
            int lastRow = firstRow + rowSpan;
            int lastCol = firstCol + colSpan;
            for(int k = lastRow + 1; --k >= firstRow;){
                int l = k * tileHeight - cameraY;
                // Row start in GameUtil.tileIndex. mapSizes holds the column count and then the
                // row count for each stage, starting at index 2 × stageId.
                int i1 = k * mapSizes[stageId << 1];
                for(int i4 = lastCol + 1; --i4 >= firstCol;){
                    int j1 = i4 * tileWidth - cameraX;
                    int l3;
                    // A tile value of 0 is empty. Other values are 1-based indexes into the sheet,
                    // read row by row with tileCols tiles per row. Value 13 with 10 columns is
                    // sheet column 2, row 1, so the sheet is drawn shifted by 32 and 16 px under a
                    // 16 × 16 clip.
                    if((l3 = GameUtil.tileIndex[i1 + i4]) > 0){
                        l3--;
                        g.setClip(j1, l, 16, 16);
                        g.drawImage(GameUtil.tileMap, j1 - ((l3 % GameUtil.tileCols) << 4), l - ((l3 / GameUtil.tileCols) << 4), 20);
                    }
                }
            }
        }
        catch(Exception exception1){
            // Any out-of-range index abandons the rest of the tile layer for this paint.
            return;
        }
    }
    /**
     * Paints the stage backdrop behind the tiles, and on stages 24 and above an occasional flash.
     */
    private static void drawBackground(Graphics g){
        GameUtil.fillScreen(g, 0);
        switch(stageId){
            case 1:
            case 2:
            case 3:
            case 9:
            case 11:
            case 12:
            case 14:
            case 15:
            case 16:
            case 17:
            case 19:
            case 21:
                // These stages get a drawn backdrop that scrolls with the camera: a base fill, a
                // 32 px band at the map bottom, pillars every 80 px (a 960 px map gets 11, at x 80
                // to 880) and a banded strip for every 320 px of height.
                g.setClip(0, 0, 240, 320);
                g.setColor(8878158);
                g.fillRect(0 - cameraX, 0 - cameraY, mapWidth, mapHeight);
                g.setColor(3607819);
                g.fillRect(0 - cameraX, (mapHeight - 32) - cameraY, mapWidth, 32);
                int i = mapWidth / 80;
                for(int j1 = 1; j1 < i; j1++){
                    g.setColor(3806483);
                    g.fillRect((j1 * 80) - cameraX, 0 - cameraY, 5, mapHeight);
                    g.setColor(5655600);
                    g.drawLine(((j1 * 80) - 1) - cameraX, 0 - cameraY, ((j1 * 80) - 1) - cameraX, mapHeight - cameraY);
                    g.drawLine(((j1 * 80) + 5) - cameraX, 0 - cameraY, ((j1 * 80) + 5) - cameraX, mapHeight - cameraY);
                }
                int j = mapHeight / 320;
                for(int i1 = 0; i1 < j; i1++){
                    g.setColor(3943451);
                    g.fillRect(0 - cameraX, ((i1 * 320) + 23) + 30 - cameraY, mapWidth, 10);
                    g.setColor(1316116);
                    g.fillRect(0 - cameraX, ((i1 * 320) + 1) + 30 - cameraY, mapWidth, 22);
                    g.fillRect(0 - cameraX, ((i1 * 320) + 33) + 30 - cameraY, mapWidth, 22);
                    g.setColor(6512724);
                    g.drawLine(0 - cameraX, (i1 * 320) + 30 - cameraY, mapWidth, (i1 * 320) + 30 - cameraY);
                    g.drawLine(0 - cameraX, ((i1 * 320) + 32) + 30 - cameraY, mapWidth, ((i1 * 320) + 32) + 30 - cameraY);
                }
                break;

            default:
                // Other stages draw a fixed image at (79, 30) and two copies of the strip image
                // placed by bgOffsetX and bgOffsetX2 at y mapHeight - 90. Stage 22 leaves out the
                // strips.
                g.drawImage(GameUtil.backyImage, 79, 30, 0);
                if(stageId != 22){
                    GameUtil.drawImageRegion(g, GameUtil.backImage, bgOffsetX < 0 ? 0 : bgOffsetX, mapHeight - 90, bgOffsetX <= 0 ? Math.abs(bgOffsetX) : 0, 0, 240 - Math.abs(bgOffsetX), 87);
                    GameUtil.drawImageRegion(g, GameUtil.backImage, bgOffsetX2 < 0 ? 0 : bgOffsetX2, mapHeight - 90, bgOffsetX2 <= 0 ? Math.abs(bgOffsetX2) : 0, 0, 240 - Math.abs(bgOffsetX2), 87);
                }
                break;
        }

        // flashTimer counts paints. On paints 301 to 306 a two-frame flash is drawn at one of four
        // random spots, paint 304 also whitens the whole screen, and the count then restarts.
        if(stageId >= 24 && ++flashTimer > 300){
            if(flashTimer == 304){
                g.setClip(0, 0, 240, 320);
                g.setColor(0xffffff);
                g.fillRect(0, 0, 240, 320);
            }
            switch(GameUtil.random(0, 3)){
                case 0:
                    GameUtil.drawFrame(g, flashFrame, cameraX + 120, cameraY + 320, 0, GameUtil.frameSizes[8], GameUtil.frameRects[8], GameUtil.frameImages[8]);
                    break;

                case 1:
                    GameUtil.drawFrame(g, flashFrame, cameraX + 120 + 20, cameraY + 320 + 50, 1, GameUtil.frameSizes[8], GameUtil.frameRects[8], GameUtil.frameImages[8]);
                    break;

                case 2:
                    GameUtil.drawFrame(g, flashFrame, cameraX + 120 + 100, cameraY + 320 + 100, 0, GameUtil.frameSizes[8], GameUtil.frameRects[8], GameUtil.frameImages[8]);
                    break;

                case 3:
                    GameUtil.drawFrame(g, flashFrame, cameraX + 120 + 150, cameraY + 320 - 20, 0, GameUtil.frameSizes[8], GameUtil.frameRects[8], GameUtil.frameImages[8]);
                    break;
            }
            if(flashTimer > 305){
                flashTimer = 0;
            }
            if(++flashFrame > 1){
                flashFrame = 0;
            }
        }
    }
    /**
     * Eight grey bars start 30 px apart and are fadeWidth wide, so at 30 they cover the full 240
     * px width and at 0 nothing is visible.
     */
    private static void drawStripes(Graphics g){
        for(int i = 0; i < 8; i++){
            g.setClip(i * 30, 0, fadeWidth, 320);
            g.setColor(150, 150, 150);
            g.fillRect(i * 30, 0, fadeWidth, 320);
        }
    }
    /**
     * Steps the scripted scene by one frame. Each state waits on stateTimer, a camera or actor
     * position, or a dialogLine value reached through nextDialogLine, then sets the next state,
     * and setting cutsceneWait lets the player advance the text. loadStage starts stage 0 at state
     * 0, stage 35 at 24 and stage 45 at 39. Scene actors are addressed from the end of the actors
     * array.
     */
    private static void updateCutscene(){
        switch(cutsceneState){
            case 0:
                if(dialogLine == 3){
                    cutsceneState = 1;
                    cutsceneWait = false;
                }
                break;

            case 1:
                // Pans 10 px per frame until the camera is 150 px left of the actor at index
                // length - 3.
                cameraX += 10;
                if(cameraX >= actors[(actors.length - 1) - 2].x - 150){
                    cameraX = actors[(actors.length - 1) - 2].x - 150;
                    cutsceneState = 2;
                }
                break;

            case 2:
                // Two actors walk left 5 px per frame, with the camera locked to the first. Below
                // x 140 the dialog resumes and the actor at length - 2 turns.
                actors[(actors.length - 1) - 2].x -= 5;
                actors[(actors.length - 1) - 3].x -= 5;
                cameraX = actors[(actors.length - 1) - 2].x - 150;
                if(actors[(actors.length - 1) - 2].x < 140){
                    cutsceneState = 3;
                    cutsceneWait = true;
                    actors[(actors.length - 1) - 1].facing = 1;
                }
                break;

            case 3:
                if(++stateTimer > 10){
                    stateTimer = 0;
                    actors[(actors.length - 1) - 1].facing = 1;
                }
                if(dialogLine == 6){
                    cutsceneState = 4;
                    cutsceneWait = false;
                }
                break;

            case 4:
                // States 4 to 7 form one strike. The actor at length - 2 rises 100 px and takes
                // state 7, the actor at length - 3 loses 100 hp and takes state 3, then the
                // striker drops back. State 7 leads to 12, and 12 to 15 repeat the strike on
                // length - 4, ending 10 px right of the start, before moving to 8.
                actors[(actors.length - 1) - 1].setState(2);
                if(++stateTimer > 10){
                    stateTimer = 0;
                    cutsceneState = 5;
                    actors[(actors.length - 1) - 1].y -= 100;
                }
                break;

            case 5:
                actors[(actors.length - 1) - 1].setState(0);
                if(++stateTimer > 10){
                    stateTimer = 0;
                    actors[(actors.length - 1) - 1].setState(7);
                    cutsceneState = 6;
                }
                break;

            case 6:
                if(++stateTimer > 5){
                    stateTimer = 0;
                    actors[(actors.length - 1) - 2].hp -= 100;
                    actors[(actors.length - 1) - 2].setState(3);
                    cutsceneState = 7;
                }
                break;

            case 7:
                actors[(actors.length - 1) - 1].setState(2);
                if(++stateTimer > 10){
                    stateTimer = 0;
                    actors[(actors.length - 1) - 1].y += 100;
                    cutsceneState = 12;
                }
                break;

            case 8:
                actors[(actors.length - 1) - 1].setState(0);
                if(++stateTimer > 20){
                    stateTimer = 0;
                    cutsceneState = 9;
                    player.setState(27);
                }
                break;

            case 9:
                if(++stateTimer > 20){
                    stateTimer = 0;
                    cutsceneWait = true;
                }
                if(dialogLine == 7){
                    cutsceneWait = false;
                    cutsceneState = 10;
                }
                break;

            case 10:
                if(++stateTimer > 20){
                    stateTimer = 0;
                    actors[(actors.length - 1) - 1].facing = 0;
                    cutsceneWait = true;
                }
                if(dialogLine == 9){
                    actors[actors.length - 2].facing = 1;
                    trySpawn(enemies, enemies.length, 35, 2, actors[actors.length - 1].x + 10, actors[actors.length - 1].y - 50, -1, -1, -1, -1, -1, 0, -1, -1, -1, -1, -1, -1);
                    cutsceneWait = false;
                    cutsceneState = 11;
                    actors[actors.length - 1].setState(13);
                }
                break;

            case 11:
                if(++stateTimer > 40){
                    stateTimer = 0;
                    actors[(actors.length - 1) - 1].facing = 1;
                    cutsceneWait = true;
                }
                if(dialogLine == 12){
                    player.setAction((byte)1);
                }
                if(dialogLine == 15){
                    cutsceneWait = false;
                    cutsceneState = 16;
                }
                break;

            case 12:
                actors[(actors.length - 1) - 1].setState(2);
                if(++stateTimer > 10){
                    stateTimer = 0;
                    cutsceneState = 13;
                    actors[(actors.length - 1) - 1].y -= 100;
                    actors[(actors.length - 1) - 1].x += 60;
                }
                break;

            case 13:
                actors[(actors.length - 1) - 1].setState(0);
                if(++stateTimer > 10){
                    stateTimer = 0;
                    actors[(actors.length - 1) - 1].setState(7);
                    cutsceneState = 14;
                }
                break;

            case 14:
                if(++stateTimer > 5){
                    stateTimer = 0;
                    actors[(actors.length - 1) - 3].hp -= 100;
                    actors[(actors.length - 1) - 3].setState(3);
                    cutsceneState = 15;
                }
                break;

            case 15:
                actors[(actors.length - 1) - 1].setState(2);
                if(++stateTimer > 10){
                    stateTimer = 0;
                    actors[(actors.length - 1) - 1].y += 100;
                    actors[(actors.length - 1) - 1].x -= 50;
                    cutsceneState = 8;
                }
                break;

            case 16:
                actors[(actors.length - 1) - 1].setState(2);
                if(++stateTimer > 10){
                    stateTimer = 0;
                    cutsceneState = 17;
                    actors[(actors.length - 1) - 1].y -= 100;
                    actors[(actors.length - 1) - 1].x += 30;
                }
                break;

            case 17:
                actors[(actors.length - 1) - 1].setState(19);
                if(++stateTimer > 10){
                    stateTimer = 0;
                    cutsceneState = 20;
                    cutsceneWait = true;
                }
                break;

            case 18:
                // The actor at length - 2 slides left 10 px per frame and stops at x 50 in state
                // 8.
                actors[(actors.length - 1) - 1].x -= 10;
                if(actors[(actors.length - 1) - 1].x < 50){
                    cutsceneState = 19;
                    actors[(actors.length - 1) - 1].x = 50;
                    actors[(actors.length - 1) - 1].setState(8);
                }
                break;

            case 19:
                if(++stateTimer > 10){
                    stateTimer = 0;
                    cutsceneWait = true;
                }
                if(dialogLine == 17){
                    cutsceneWait = false;
                    cutsceneState = 63;
                    player.setAction((byte)2);
                }
                break;

            case 20:
                if(dialogLine == 16){
                    cutsceneWait = false;
                    cutsceneState = 18;
                    actors[actors.length - 1].setState(16);
                }
                break;

            case 21:
                if(++stateTimer > 10){
                    stateTimer = 0;
                    actors[(actors.length - 1) - 1].setState(2);
                    actors[actors.length - 1].setState(8);
                    cutsceneState = 22;
                }
                break;

            case 22:
                if(++stateTimer > 10){
                    stateTimer = 0;
                    actors[(actors.length - 1) - 1].active = false;
                    actors[actors.length - 1].active = false;
                    cutsceneState = 23;
                }
                break;

            case 23:
                if(++stateTimer > 15){
                    cutsceneWait = true;
                }
                if(dialogLine == 24){
                    inputLocked = false;
                }
                break;

            case 24:
                if(++stateTimer > 1){
                    stateTimer = 0;
                    player.setAction((byte)2);
                    cutsceneState = 25;
                }
                break;

            case 25:
                // Stage 35's scene. The hero walks right 5 px per frame, with the camera 80 px
                // behind, until he is within 100 px of the last actor. He then talks (58), closes
                // to 30 px (59), strikes with two sparks, and the scene continues through 26, 27
                // and 60 to 62.
                player.moveBy(5);
                cameraX = player.x - 80;
                if(GameUtil.distance(player.x, actors[actors.length - 1].x) < 100){
                    cutsceneState = 58;
                    player.setAction((byte)7);
                }
                break;

            case 26:
                if(++stateTimer > 30){
                    stateTimer = 0;
                    cutsceneWait = true;
                }
                if(dialogLine == 8){
                    cutsceneWait = false;
                    actors[actors.length - 1].setState(5);
                    cutsceneState = 27;
                }
                break;

            case 27:
                if(++stateTimer > 75){
                    stateTimer = 0;
                    actors[actors.length - 1].setState(20);
                    cutsceneState = 60;
                }
                break;

            case 28:
                // Waits for the black panels to finish opening (drawGame clears transitionActive)
                // before the next line.
                if(!transitionActive && ++stateTimer > 15){
                    stateTimer = 0;
                    cutsceneWait = true;
                    player.setState(27);
                    cutsceneState = 33;
                    actors[actors.length - 2].setState(23);
                    actors[actors.length - 2].active = true;
                }
                break;

            case 29:
                // The hero walks right with the camera until stageEnded is set, which ends the
                // scene and frees the input.
                player.moveBy(5);
                cameraX += 5;
                if(stageEnded){
                    cutsceneWait = false;
                    inputLocked = false;
                }
                break;

            case 30:
                fadeY1 = 0;
                fadeY2 = 160;
                transitionActive = true;
                cutsceneState = 28;
                // Places the hero 80 px into the screen and 220 px down, restarts the opening
                // panels and moves on to state 28.
                player.x = cameraX + 80;
                player.y = cameraY + 220;
                break;

            case 31:
                cutsceneState = 29;
                player.setAction((byte)2);
                break;

            case 32:
                if(++stateTimer > 8){
                    stateTimer = 0;
                    cutsceneState = 30;
                }
                break;

            case 33:
                if(dialogLine == 1){
                    actors[actors.length - 2].facing = 0;
                    actors[actors.length - 2].setState(13);
                    actors[actors.length - 2].x = (cameraX + 240) - 80;
                    actors[actors.length - 2].y = cameraY + 120;
                    trySpawn(enemies, enemies.length, 35, 2, actors[actors.length - 2].x + 10, actors[actors.length - 2].y - 50, -1, -1, -1, -1, -1, 0, -1, -1, -1, -1, -1, -1);
                    cutsceneWait = false;
                    cutsceneState = 34;
                }
                break;

            case 34:
                if(++stateTimer > 25){
                    stateTimer = 0;
                    cutsceneWait = true;
                }
                if(dialogLine == 4){
                    cutsceneWait = false;
                    cutsceneState = 35;
                }
                break;

            case 35:
                if(++stateTimer > 20){
                    stateTimer = 0;
                    actors[(actors.length - 1) - 1].setState(13);
                    cutsceneState = 36;
                }
                break;

            case 36:
                if(++stateTimer > 5){
                    stateTimer = 0;
                    actors[(actors.length - 1) - 1].active = false;
                    player.setAction((byte)1);
                    cutsceneState = 37;
                }
                break;

            case 37:
                if(++stateTimer > 15){
                    stateTimer = 0;
                    cutsceneState = 38;
                    cutsceneWait = true;
                }
                break;

            case 38:
                if(dialogLine == 5){
                    inputLocked = false;
                    shopLocked = false;
                    stageEnded = true;
                }
                break;

            case 39:
                // Stage 45's opening. The hero faces 1 with speed (-5, 10). After 3 frames and
                // then 13 more, the camera moves to 90 px left of actors[0].
                player.facing = 1;
                player.setAction((byte)2);
                player.setSpeed(-5, 10);
                cutsceneState = 40;
                break;

            case 40:
                if(++stateTimer > 2){
                    stateTimer = 0;
                    cutsceneState = 41;
                }
                break;

            case 41:
                if(++stateTimer > 12){
                    cameraX = actors[0].x - 90;
                    stateTimer = 0;
                    cutsceneState = 42;
                }
                break;

            case 42:
                if(++stateTimer > 20){
                    stateTimer = 0;
                    cutsceneState = 43;
                    actors[0].facing = 1;
                    cutsceneWait = true;
                }
                break;

            case 43:
                if(dialogLine == 9){
                    cutsceneWait = false;
                    cutsceneState = 44;
                }
                break;

            case 44:
                if(++stateTimer > 20){
                    stateTimer = 0;
                    actors[0].setState(0);
                    inputLocked = false;
                }
                break;

            case 45:
                // actors[0] falls by its velocityY plus 4 each frame until it is level with the
                // hero. It then faces 0 when at or right of him and 1 otherwise, and the hero
                // takes the same facing.
                actors[0].y += actors[0].velocityY + 4;
                if(actors[0].y > player.y){
                    actors[0].y = player.y;
                    actors[0].facing = (byte)(actors[0].x >= player.x ? 0 : 1);
                    player.facing = actors[0].facing;
                    cutsceneState = 46;
                }
                break;

            case 46:
                if(++stateTimer > 10){
                    cameraX = actors[0].x - 90;
                    cutsceneWait = true;
                }
                if(dialogLine == 15){
                    stateTimer = 0;
                    cutsceneWait = false;
                    player.setAction((byte)9);
                    cutsceneState = 47;
                }
                break;

            case 47:
                if(++stateTimer > 15){
                    stateTimer = 0;
                    player.setAction((byte)9);
                    cutsceneState = 50;
                }
                break;

            case 48:
                // The hero and the camera move 5 px per frame in his facing direction until he is
                // within 60 px of actors[0], which turns on the power-up and clears stageLocked.
                cameraX += player.facing == 0 ? 5 : -5;
                player.moveBy(player.facing == 0 ? 5 : -5);
                if(GameUtil.distance(player.x, actors[0].x) < 60){
                    cutsceneState = 49;
                    powerUp = true;
                    stageLocked = false;
                    player.setAction((byte)23);
                }
                break;

            case 49:
                if(++stateTimer > 10){
                    stateTimer = 0;
                    player.setAction((byte)20);
                    cutsceneState = 52;
                }
                break;

            case 50:
                if(++stateTimer > 15){
                    stateTimer = 0;
                    player.setAction((byte)9);
                    cutsceneState = 51;
                }
                break;

            default:
                break;

            case 52:
                if(++stateTimer > 50){
                    stateTimer = 0;
                    cutsceneState = 53;
                }
                break;

            case 53:
                // State 53 lasts 128 frames. run also watches this state to widen the stripes and
                // switch to screen 24.
                if(++stateTimer > 127){
                    stateTimer = 0;
                    cutsceneState = 54;
                }
                break;

            case 54:
                if(++stateTimer > 127){
                    stateTimer = 0;
                    cutsceneWait = true;
                }
                if(dialogLine == 16){
                    cutsceneState = 55;
                    cutsceneWait = false;
                }
                break;

            case 55:
                if(!cutsceneWait){
                    cutsceneWait = false;
                    cutsceneState = 56;
                }
                break;

            case 56:
                if(++stateTimer > 80){
                    stateTimer = 0;
                    player.setState(25);
                    cutsceneState = 57;
                }
                break;

            case 58:
                if(++stateTimer > 20){
                    stateTimer = 0;
                    cutsceneWait = true;
                }
                if(dialogLine == 1){
                    cutsceneWait = false;
                    cutsceneState = 59;
                    player.setAction((byte)2);
                }
                break;

            case 59:
                player.moveBy(5);
                cameraX = player.x - 80;
                if(GameUtil.distance(player.x, actors[actors.length - 1].x) < 30){
                    cutsceneState = 26;
                    player.setAction((byte)3);
                    trySpawn(bullets, bullets.length, 0, 0, player.x, player.y - (player.height >> 1), 0, 0, 0, 0, 0, 0, -1, -1, -1, -1, -1, -1);
                    trySpawn(bullets, bullets.length, 3, 0, player.x, (player.y - (player.height >> 1)) - 10, 0, 0, 0, 0, 0, 0, -1, -1, -1, -1, -1, -1);
                }
                break;

            case 60:
                actors[actors.length - 1].x += 5;
                actors[actors.length - 1].y -= 5;
                if(++stateTimer > 10){
                    stateTimer = 0;
                    cutsceneState = 61;
                }
                break;

            case 61:
                if(++stateTimer > 10){
                    stateTimer = 11;
                    cutsceneWait = true;
                }
                if(dialogLine == 10){
                    cutsceneWait = false;
                    cutsceneState = 62;
                }
                break;

            case 62:
                if(++stateTimer < 40){
                    actors[actors.length - 1].x += 5;
                } else{
                    cutsceneWait = true;
                    stateTimer = 41;
                    actors[actors.length - 1].active = false;
                }
                if(dialogLine == 11){
                    stateTimer = 0;
                    cutsceneWait = false;
                    cutsceneState = 31;
                }
                break;

            case 63:
                player.moveBy(5);
                if(++stateTimer > 15){
                    stateTimer = 0;
                    cutsceneState = 64;
                    player.setAction((byte)7);
                }
                break;

            case 64:
                if(++stateTimer > 20){
                    cutsceneWait = true;
                }
                if(dialogLine == 23){
                    cutsceneWait = false;
                    cutsceneState = 21;
                    actors[actors.length - 1].setState(14);
                    actors[actors.length - 1].x = 80;
                }
                break;
        }
        // Scripted camera moves are clamped the same way as the gameplay camera.
        cameraX = cameraX < 0 ? 0 : cameraX;
        cameraX = cameraX <= mapWidth - 240 ? cameraX : mapWidth - 240;
        cameraY = cameraY < 0 ? 0 : cameraY;
        cameraY = cameraY >= mapHeight - 320 ? mapHeight - 320 : cameraY;
    }
    /**
     * Updates the active members from the highest index down. The enemies pool is recognised by
     * identity (aactor == enemies).
     */
    private static void updateAll(Actor aactor[]){
        int i = aactor.length;
        do{
            if(--i < 0){
                break;
            }
            if(aactor[i].active){
                if(aactor == enemies){
                    // while the game is frozen only types 10 and 7 keep moving
                    if(!menuBusy){
                        aactor[i].update();
                    } else if(aactor[i].type == 10 || aactor[i].type == 7){
                        aactor[i].update();
                    }
                } else{
                    aactor[i].update();
                }
            }
        } while(true);
    }
    /**
     * Draws the active members from the highest index down, so index 0 ends up on top.
     */
    private static void drawAll(Actor aactor[], Graphics g){
        int i = aactor.length;
        do{
            if(--i < 0){
                break;
            }
            if(aactor[i].active){
                aactor[i].draw(g);
            }
        } while(true);
    }
    /**
     * On return to the foreground with a returnScreen recorded, restores that screen unless the
     * pause menu is up, and restarts the music when sound is on.
     */
    protected final void showNotify(){
        if(returnScreen != -1){
            if(screenState != 16){
                GameUtil.restoreScreen(returnScreen);
            }
            if(soundState == 0){
                startMusic(bgmPlayer);
            }
        }
    }
    /**
     * The first hide while startedFlag is 1 only advances it to 2. Later hides drop all keys.
     * Unless suspended is set, they send gameplay to the pause menu and other screens to
     * restoreScreen(7). They also stop the music when sound is on.
     */
    protected final void hideNotify(){
        if(startedFlag == 1){
            startedFlag++;
            return;
        }
        clearKeys();
        if(!suspended){
            if(screenState == 5){
                GameUtil.setScreen((byte)16);
            } else{
                GameUtil.restoreScreen((byte)7);
            }
        }
        if(soundState == 0){
            stopMusic(bgmPlayer);
        }
    }
    /**
     * Builds the current stageId. It loads the map data, starts a scripted scene on stages 0, 35
     * and 45, recreates the item, enemy and actor pools from the tables, places the hero and the
     * camera, records and saves progress, picks the stage music, and finally sets loadDone, which
     * the loading screen waits for.
     */
    public static final void loadStage(){
        GameUtil.loadStageData();
        GameUtil.setProgress(10);
        switch(stageId){
            case 0:
                // Stage 0's opening scene starts only while GameUtil.busy is false. enterStage and
                // the continue prompt set it, so arriving at stage 0 by those paths skips the
                // scene.
                if(!GameUtil.busy){
                    dialogLine = 0;
                    dialogGroup = 0;
                    cutsceneState = 0;
                    inputLocked = true;
                    cutsceneWait = true;
                    dialogText = null;
                    dialogText = GameUtil.toLines(dialogTexts[dialogGroup][dialogLine]);
                }
                break;

            case 9:
                GameUtil.mapIndex = 0;
                // Stages 9, 24, 35 and 36 switch the tile sheet to /map0, /map1 or /map2. tileCols
                // is the sheet width in 16 px tiles, so a 320 px sheet gives 20.
                GameUtil.tileMap = GameUtil.loadImage((new StringBuffer("/map")).append(GameUtil.mapIndex).toString());
                GameUtil.tileCols = (short)(GameUtil.tileMap.getWidth() >> 4);
                break;

            case 24:
                GameUtil.mapIndex = 1;
                GameUtil.tileMap = GameUtil.loadImage((new StringBuffer("/map")).append(GameUtil.mapIndex).toString());
                GameUtil.tileCols = (short)(GameUtil.tileMap.getWidth() >> 4);
                break;

            case 35:
                inputLocked = true;
                cutsceneState = 24;
                dialogLine = 0;
                dialogGroup = 1;
                dialogText = null;
                dialogText = GameUtil.toLines(dialogTexts[dialogGroup][dialogLine]);
                GameUtil.mapIndex = 1;
                GameUtil.tileMap = GameUtil.loadImage((new StringBuffer("/map")).append(GameUtil.mapIndex).toString());
                GameUtil.tileCols = (short)(GameUtil.tileMap.getWidth() >> 4);
                break;

            case 36:
                GameUtil.mapIndex = 2;
                GameUtil.tileMap = GameUtil.loadImage((new StringBuffer("/map")).append(GameUtil.mapIndex).toString());
                GameUtil.tileCols = (short)(GameUtil.tileMap.getWidth() >> 4);
                break;

            case 37:
                GameUtil.actionTable[20][0] = GameUtil.actionTable[20][1];
                break;

            case 45:
                cutsceneState = 39;
                inputLocked = true;
                dialogText = null;
                dialogLine = 0;
                dialogGroup = 3;
                dialogText = GameUtil.toLines(dialogTexts[dialogGroup][dialogLine]);
                break;
        }
        GameUtil.setProgress(10);
        // Stage 16's default arrival point is 114 px lower.
        short yOffset = (short)(stageId != 16 ? 0 : 114);
        // A non-zero player.y means the hero arrived through enterStage, and spawnX and spawnY are
        // used. Zero, set by the continue prompt, uses the stage's first record instead. x is
        // assigned first, so both lines still test the old y.
        player.x = player.y != 0 ? spawnX : stageTable[stageId][1];
        player.y = player.y != 0 ? spawnY : stageTable[stageId][2] + yOffset;
        // A hero arriving at x 150 or more faces 1, the leftward facing.
        player.facing = (byte)(player.x >= 150 ? 1 : 0);
        for(int i = 0; i < effects.length; i++){
            if(effects[i].active){
                effects[i].active = false;
            }
        }
        GameUtil.setProgress(10);
        // Items use three shorts each. The bullets pool gets one slot per item plus 20 spare
        // slots, which trySpawn fills with sparks.
        short itemCount = (short)(itemTable[stageId].length / 3);
        bullets = null;
        bullets = createBullets(itemCount);
        initBullets(itemCount);
        enemies = null;
        // Enemy records are 16 shorts each. Stages 22, 45 and 35 get 12, 20 and 30 spare slots for
        // spawns made at run time, and other stages get 5.
        short enemyCount = (short)(spawnTable[stageId].length >> 4);
        short enemySlots;
        switch(stageId){
            default:
                enemySlots = (short)(enemyCount + 5);
                break;

            case 22:
                enemySlots = (short)(enemyCount + 12);
                break;

            case 45:
                enemySlots = (short)(enemyCount + 20);
                break;

            case 35:
                enemySlots = (short)(enemyCount + 30);
                break;
        }
        GameUtil.setProgress(10);
        enemies = createEnemies(enemySlots);
        spawnObjects(enemyCount, spawnTable, (byte)0);
        actors = null;
        short actorCount = (short)(objectTable[stageId].length >> 4);
        // Stages 9, 16, 28 and 32 get two actor slots beyond their records; spawnObjects fills
        // only the first actorCount of them.
        actors = createActors(stageId != 9 && stageId != 16 && stageId != 28 && stageId != 32 ? actorCount : actorCount + 2);
        spawnObjects(actorCount, objectTable, (byte)1);
        GameUtil.setProgress(10);
        // lastStage lets enterStage tell forward travel from going back.
        lastStage = stageId;
        // The game saves the first time a stage listed in saveStages is reached beyond savedStage.
        if(savedStage < stageId){
            for(int k = 0; k < saveStages.length; k++){
                if(stageId == saveStages[k]){
                    savedStage = stageId;
                    saveGame();
                    break;
                }
            }
        }
        GameUtil.setProgress(10);
        // Initial camera: 240 px above the hero, and horizontally 155 px left of him when he faces
        // 1 or 35 px left when he faces 0, then clamped to the map.
        cameraY = player.y - 240;
        cameraX = player.facing == 1 ? player.x - 120 - 35 : player.x - 35;
        cameraX = cameraX < 0 ? 0 : cameraX;
        cameraX = cameraX <= mapWidth - 240 ? cameraX : mapWidth - 240;
        cameraY = cameraY < 0 ? 0 : cameraY;
        cameraY = cameraY >= mapHeight - 320 ? mapHeight - 320 : cameraY;
        bgOffsetX = 0;
        bgOffsetX2 = 240;
        GameUtil.setProgress(10);
        fadeY1 = 0;
        fadeY2 = 160;
        transitionActive = true;
        // Arriving in the middle of an action is normalised: actions 2 and 3 become 1, and actions
        // 11 and 14 become 10.
        switch(player.lastAction){
            case 2:
                player.setAction((byte)1);
                break;

            case 3:
                player.setAction((byte)1);
                break;

            case 11:
                player.setAction((byte)10);
                break;

            case 14:
                player.setAction((byte)10);
                break;
        }
        // Resuming stage 37 at a checkpoint. The camera starts 320 px below the checkpoint's y,
        // the hero is healed and placed 250 px down the screen, and autoScroll restarts the rise.
        if(stageId == 37 && checkpoints[1] >= 1){
            cameraY = checkpointX[1][checkpoints[1] - 1] + 320;
            player.stats[0] = maxStats[0];
            player.y = cameraY + 250;
            player.x = cameraX + 120;
            autoScroll = true;
        }
        // Resuming stage 35 at a checkpoint. The camera goes 240 px left of the checkpoint, the
        // hero is healed, enemies[0] is moved under him, and the stage is marked ended with the
        // input free, which skips the opening scene.
        if(stageId == 35 && checkpoints[0] >= 1){
            cameraX = checkpointX[0][checkpoints[0] - 1] - 240;
            player.stats[0] = maxStats[0];
            player.y = cameraY + 160;
            player.x = cameraX + 120;
            enemies[0].x = player.x;
            enemies[0].y = (player.y + enemies[enemies.length - 1].height) - 1;
            stageEnded = true;
            inputLocked = false;
        }
        // Track choice. Stages 0 to 23 use track 1, 24 to 34 use 2 and 36 to 44 use 3, then stages
        // 8, 22, 35 and 45 are overridden to 4. A new player is created only for a non-zero track,
        // and the current player is started either way.
        if(soundState == 0){
            bgmTrack = 0;
            if(stageId >= 0 && stageId <= 23){
                bgmTrack = 1;
            }
            if(stageId >= 24 && stageId <= 34){
                bgmTrack = 2;
            }
            if(stageId >= 36 && stageId <= 44){
                bgmTrack = 3;
            }
            if(stageId == 8 || stageId == 22 || stageId == 45 || stageId == 35){
                bgmTrack = 4;
            }
            if(bgmTrack != 0){
                stopMusic(bgmPlayer);
                closeMusic(bgmPlayer);
                bgmPlayer = createPlayer((new StringBuffer("back")).append(bgmTrack).append(".mid").toString(), -1);
            }
            startMusic(bgmPlayer);
        }
        // loadDone lets screen 4 finish loading, and fadeMode 1 sends it on to gameplay.
        GameUtil.setProgress(20);
        GameUtil.loadDone = true;
        GameUtil.loading = false;
        GameUtil.fadeMode = 1;
    }
    /**
     * Switches to the given stage, arriving at its record entry. It then shows the loading screen, or
     * first the chapter intro (21) when a chapter's first stage is entered going forward.
     */
    private static void enterStage(byte stage, byte entry){
        GameUtil.busy = true;
        GameUtil.loadDone = false;
        autoScroll = false;
        shopLocked = false;
        loadFlag = false;
        hitFlag = false;
        stageId = stage;
        // The arrival point comes from the entry record of the target stage, five shorts per
        // record.
        spawnX = stageTable[stageId][(entry * 5) + 1];
        spawnY = stageTable[stageId][(entry * 5) + 2];
        // Stage 3 entered without hasCrown through any entry other than 0 arrives 100 px lower.
        if(stageId == 3 && !hasCrown && entry != 0){
            spawnY = (short)(stageTable[stageId][(entry * 5) + 2] + 100);
        }
        boolean flag = false;
        // a stage that opens a new chapter shows the chapter intro first
        for(int i = 0; i < chapterStages.length >> 1; i++){
            // chapterStages holds pairs of a stage id and a chapter number. Only forward travel
            // shows the intro. subStage takes the chapter number, and maxStage follows it unless
            // maxStage is already 6.
            if(stageId == chapterStages[i << 1]){
                if(lastStage < stageId){
                    subStage = chapterStages[(i << 1) + 1];
                    if(maxStage != 6){
                        maxStage = chapterStages[(i << 1) + 1];
                    }
                    GameUtil.setScreen((byte)21);
                    flag = true;
                    break;
                }
                flag = false;
                break;
            }
        }
        if(!flag){
            GameUtil.setScreen((byte)4);
        }
    }
    /**
     * Reads the first count 16-short records for stageId from aword0. Fields 2 and 3 are the position, as
     * the init calls here and elsewhere use them. With pool 0, enemy slot i is filled directly
     * and its spawnFlags entry can change the record. With pool 1, actors are spawned through
     * trySpawn within slots 0 to count - 1.
     */
    private static void spawnObjects(short count, short aword0[][], byte pool){
        for(int i = 0; i < count; i++){
            byte byte1 = (byte)aword0[stageId][i << 4];
            byte byte2 = (byte)aword0[stageId][(i << 4) + 1];
            short word17 = aword0[stageId][(i << 4) + 2];
            short word18 = aword0[stageId][(i << 4) + 3];
            short word19 = aword0[stageId][(i << 4) + 4];
            short word20 = aword0[stageId][(i << 4) + 5];
            short word21 = aword0[stageId][(i << 4) + 6];
            short word22 = aword0[stageId][(i << 4) + 7];
            short word23 = aword0[stageId][(i << 4) + 8];
            byte byte3 = (byte)aword0[stageId][(i << 4) + 9];
            short word24 = aword0[stageId][(i << 4) + 10];
            short word25 = aword0[stageId][(i << 4) + 11];
            short word26 = aword0[stageId][(i << 4) + 12];
            short word27 = aword0[stageId][(i << 4) + 13];
            short word28 = aword0[stageId][(i << 4) + 14];
            short word29 = aword0[stageId][(i << 4) + 15];
            switch(pool){
                case 0:
                    // Type 34 records ignore the per-slot flags.
                    if(byte1 == 34){
                        enemies[i].init(byte1, byte2, word17, word18, word19, word20, word21, word22, word23, byte3, word24, word25, word26, word27, word28, word29);
                    } else{
                        // The spawnFlags value for this stage and slot changes the record. 2, 4
                        // and 5 replace field 1 with the flag. 3 sets field 1 to 0 and y to 150. 8
                        // uses the fixed point (602, 260). 9 takes the position stored in
                        // saveSlots. -1 leaves the slot uninitialised.
                        switch(spawnFlags[stageId][enemies[i].index]){
                            case 2:
                            case 4:
                            case 5:
                                enemies[i].init(byte1, spawnFlags[stageId][enemies[i].index], word17, word18, word19, word20, word21, word22, word23, byte3, word24, word25, word26, word27, word28, word29);
                                break;

                            case 3:
                                enemies[i].init(byte1, 0, word17, 150, word19, word20, word21, word22, word23, byte3, word24, word25, word26, word27, word28, word29);
                                break;

                            case 8:
                                enemies[i].init(byte1, byte2, 602, 260, word19, word20, word21, word22, word23, byte3, word24, word25, word26, word27, word28, word29);
                                break;

                            case 9:
                                enemies[i].init(byte1, byte2, saveSlots[stageId][0], saveSlots[stageId][1], word19, word20, word21, word22, word23, byte3, word24, word25, word26, word27, word28, word29);
                                // On stage 4, a saved position also caps the hero at saved y -
                                // field 5 + 1, so 300 and 40 give 261.
                                if(stageId == 4 && player.y > saveSlots[stageId][1] - word20 + 1){
                                    player.y = saveSlots[stageId][1] - word20 + 1;
                                }
                                break;

                            case -1:
                                break;

                            default:
                                enemies[i].init(byte1, byte2, word17, word18, word19, word20, word21, word22, word23, byte3, word24, word25, word26, word27, word28, word29);
                                break;
                        }
                    }
                    break;

                case 1:
                    // Actors are spawned through trySpawn limited to the first count slots, which
                    // leaves any extra slots beyond the records free.
                    trySpawn(actors, count, byte1, byte2, word17, word18, word19, word20, word21, word22, word23, byte3, word24, word25, word26, word27, word28, word29);
                    break;
            }
        }
    }
    /**
     * Draws the title menu (menuType 0) or the pause menu (1) once scrollStep passes 5. Items are
     * 20 px apart and centred as 14 px per character, so five pause items start at y 90 and five
     * title items 34 px lower at 124. Markers from image 3 or 2 flank the selected item, and the
     * sound item gets its on or off label 30 px right of its left edge.
     */
    private static void drawMenuList(Graphics g, byte menuType){
        if(scrollStep > 5){
            g.setClip(0, 0, 240, 320);
            int i = menuType == 0 ? 3 : 2;
            short top = (short)(menuType == 0 ? (320 - menuItems.length * 28 >> 1) + 34 : 320 - menuItems.length * 28 >> 1);
            g.drawImage(GameUtil.images[i], (240 - menuItems[menuIndex].length() * 14 >> 1) - 15, top + menuIndex * 20, 0);
            g.drawImage(GameUtil.images[i], (240 - menuItems[menuIndex].length() * 14 >> 1) + menuItems[menuIndex].length() * 14 + 2, top + menuIndex * 20, 0);
            g.setClip(0, 0, 240, 320);
            // soundState 1 picks one label, and any other value picks the other.
            soundLabel = soundState == 1 ? "\u5173" : "\u5f00";
            byte byte1 = 0;
            for(byte byte2 = 0; byte2 < menuItems.length; byte2++){
                short word1;
                if(menuItems[byte2].startsWith("\u58f0\u97f3")){
                    byte1 = byte2;
                    word1 = (short)((240 - menuItems[byte2].length() * 14 >> 1) - 3);
                } else{
                    word1 = (short)(240 - menuItems[byte2].length() * 14 >> 1);
                }
                boolean flag2;
                int j;
                if(byte2 == menuIndex){
                    flag2 = false;
                    j = -1;
                } else{
                    if(menuItems[byte2].startsWith("\u8fdb\u5165\u5546\u57ce")){
                        flag2 = true;
                    } else{
                        flag2 = false;
                    }
                    j = -4690935;
                }
                font.draw(g, menuItems[byte2], j, word1, top + byte2 * 20, 240, flag2, 0);
            }
            int k;
            if(menuIndex == byte1){
                k = -1;
            } else{
                k = -4690935;
            }
            font.draw(g, soundLabel, k, (240 - menuItems[byte1].length() * 14 >> 1) + 30, top + byte1 * 20, 240, false, 0);
        }
    }
    /**
     * Moves the cursor with wrap-around and, on confirm, acts on the selected item's text by
     * suffix or prefix match, so the actions follow the contents of menuItems rather than item
     * positions.
     */
    private static void handleMenu(){
        if((wasPressed(1024) || wasPressed(4)) && --menuIndex < 0){
            menuIndex = (short)(menuItems.length - 1);
        }
        if((wasPressed(2048) || wasPressed(256)) && ++menuIndex > menuItems.length - 1){
            menuIndex = 0;
        }
        if(wasPressed(32) || wasPressed(0x4000) || wasPressed(32768)){
            if(menuItems[menuIndex].endsWith("\u5173\u5361\u9009\u62e9")){
                // Stage select reloads effect 9's frames into fresh ten-slot frame arrays,
                // dropping any other slots loaded before. It then restores the saved game with its
                // checkpoints cleared and starts at stage 1 on screen 22.
                Vector vector = GameUtil.loadFrameData("effect9.cl");
                GameUtil.frameRects = new short[10][];
                GameUtil.frameSizes = new short[10][][];
                GameUtil.frameData = new byte[10][][];
                GameUtil.frameRects[9] = (short[])vector.elementAt(0);
                GameUtil.frameSizes[9] = (short[][])vector.elementAt(1);
                GameUtil.frameData[9] = (byte[][])vector.elementAt(3);
                vector.removeAllElements();
                GameUtil.frameImages = new Image[10][1];
                GameUtil.frameImages[9][0] = GameUtil.loadImage("/effect15");
                GameUtil.backyImage = GameUtil.loadImage("/backy0");
                GameUtil.backImage = GameUtil.loadImage("/back0");
                resetGame();
                loadGame();
                GameUtil.reloadSprites();
                subStage = 1;
                savedStage = -1;
                lastStage = -1;
                player.stats[0] = maxStats[0];
                for(int i = 0; i < checkpoints.length; i++){
                    checkpoints[i] = 0;
                }
                GameUtil.setScreen((byte)22);
            } else if(menuItems[menuIndex].endsWith("\u65b0\u6e38\u620f")){
                // With a save present, a new game first asks on screen 20, whose confirm starts it
                // when returnScreen is 3.
                if(!hasSave()){
                    resetGame();
                    GameUtil.reloadSprites();
                    GameUtil.loading = true;
                    GameUtil.setScreen((byte)4);
                    randomTip = (byte)GameUtil.random(0, tipTexts.length - 1);
                } else{
                    GameUtil.setScreen((byte)20);
                    messageLines = GameUtil.splitLines(messageTexts[5][0], 6);
                }
            } else if(menuItems[menuIndex].endsWith("\u7ee7\u7eed")){
                // Continue resets everything and then overlays the save. With no record, the reset
                // values stand.
                resetGame();
                loadGame();
                GameUtil.reloadSprites();
                GameUtil.loading = true;
                player.stats[0] = maxStats[0];
                GameUtil.setScreen((byte)4);
                randomTip = (byte)GameUtil.random(0, tipTexts.length - 1);
            } else if(menuItems[menuIndex].endsWith("\u5e2e\u52a9")){
                if(screenState == 16){
                    helpReturn = 0;
                } else{
                    helpReturn = 1;
                }
                GameUtil.setScreen((byte)26);
            } else if(menuItems[menuIndex].endsWith("\u5173\u4e8e")){
                if(screenState == 16){
                    helpReturn = 0;
                } else{
                    helpReturn = 1;
                }
                GameUtil.setScreen((byte)27);
            } else if(menuItems[menuIndex].startsWith("\u58f0\u97f3")){
                // Turning sound on builds a fresh player for bgmTrack. Turning it off closes the
                // player and drops the reference.
                if(soundState == 1){
                    soundState = 0;
                    startMusic(bgmPlayer = createPlayer((new StringBuffer("back")).append(bgmTrack).append(".mid").toString(), -1));
                } else{
                    soundState = 1;
                    stopMusic(bgmPlayer);
                    closeMusic(bgmPlayer);
                    bgmPlayer = null;
                }
            } else if(menuItems[menuIndex].endsWith("\u9000\u51fa")){
                gameMidlet.destroyApp(true);
            } else if(menuItems[menuIndex].endsWith("\u7ee7\u7eed\u6e38\u620f")){
                GameUtil.setScreen((byte)5);
            } else if(menuItems[menuIndex].endsWith("\u8fdb\u5165\u5546\u57ce")){
                GameUtil.setScreen((byte)6);
                textScroll = 0;
                menuCursor = 0;
            } else if(menuItems[menuIndex].endsWith("\u8fd4\u56de\u4e3b\u83dc\u5355")){
                // Back to the title: rewinds the menu slide-in and loads back0.mid, playing it
                // only when sound is on.
                scrollStep = 0;
                GameUtil.resetTransition();
                GameUtil.setScreen((byte)3);
                stopMusic(bgmPlayer);
                closeMusic(bgmPlayer);
                bgmPlayer = createPlayer("back0.mid", -1);
                if(soundState == 0){
                    startMusic(bgmPlayer);
                }
            }
        }
    }
    /**
     * Draws the speech bubble. On portraitPhase 0 it anchors to the speaker: speaker 0 is the
     * hero, and 1 and 2 are scene actors chosen by stage. Each call moves the anchor up 50 px
     * until it settles 50 px below the camera top near the screen centre, and advances the phase.
     * From phase 3 the portrait, name and text appear, with the text drawn only once the anchor
     * has settled.
     */
    private static void drawDialog(Graphics g){
        try{
            if(portraitPhase == 0){
                switch(speakerIds[dialogGroup][dialogLine]){
                    case 0:
                        portraitX = player.x;
                        portraitY = player.y - 50;
                        // portraitSlide is the text's x. 45 leaves room for a portrait drawn at
                        // the left edge, and 5 puts the mirrored portrait at the right, at x 195.
                        portraitSlide = (short)(player.facing != 0 ? 5 : 45);
                        break;

                    case 1:
                        if(stageId == 0){
                            portraitX = actors[actors.length - 2].x;
                            portraitY = actors[actors.length - 2].y - 50;
                            portraitSlide = (short)(actors[actors.length - 2].facing != 1 ? 5 : 45);
                        } else{
                            portraitX = actors[actors.length - 1].x;
                            portraitY = actors[actors.length - 1].y - 50;
                            portraitSlide = (short)(actors[actors.length - 1].facing != 1 ? 5 : 45);
                        }
                        break;

                    case 2:
                        if(stageId == 35){
                            portraitX = actors[actors.length - 2].x;
                            portraitY = actors[actors.length - 2].y - 50;
                            portraitSlide = (short)(actors[actors.length - 2].facing != 1 ? 5 : 45);
                        } else{
                            portraitX = actors[actors.length - 1].x;
                            portraitY = actors[actors.length - 1].y - 50;
                            portraitSlide = (short)(actors[actors.length - 1].facing != 1 ? 5 : 45);
                        }
                        break;
                }
            }
            GameUtil.drawFrame(g, portraitPhase >= 3 ? 3 : (int)portraitPhase, portraitX, portraitY, 0, GameUtil.frameSizes[7], GameUtil.frameRects[7], GameUtil.frameImages[7]);
            if(portraitPhase >= 3){
                portraitPhase = 3;
                if(portraitSlide == 45){
                    GameUtil.drawImageRegion(g, GameUtil.uiImage, portraitSlide == 5 ? 240 - portraitSlide - 35 : 0, 4, speakerIds[dialogGroup][dialogLine] * 35, 0, 35, 32);
                } else{
                    GameUtil.drawImageRegionFlipped(g, GameUtil.uiImage, portraitSlide == 5 ? 240 - portraitSlide - 40 : 0, 4, speakerIds[dialogGroup][dialogLine] * 35, 0, 35, 32);
                }
                g.setClip(0, 0, 240, 50);
                font.draw(g, speakerNames[speakerIds[dialogGroup][dialogLine]], -1, portraitSlide == 5 ? 240 - portraitSlide - 42 : 0, 35, 240, false, 0);
                if(portraitY == cameraY + 50){
                    for(int i = 0; i < dialogText.length; i++){
                        for(int j = 0; j < dialogText[i].length(); j++){
                            font.draw(g, dialogText[i].substring(j, j + 1), -1, portraitSlide + j * 14, 10 + (i << 4), 240, false, 0);
                        }
                    }
                }
            }
            if((portraitY -= 50) < cameraY + 50){
                portraitY = cameraY + 50;
                portraitX = cameraX + 119;
            }
            portraitPhase++;
        }
        catch(Exception exception1){
            exception1.printStackTrace();
        }
    }
    /**
     * Advances on a confirm press. Past the last line of dialogGroup it clears cutsceneWait, which
     * updateCutscene states watch. Otherwise it loads the next line and replays the portrait intro
     * only when the speaker changes.
     */
    private static void nextDialogLine(){
        try{
            if(!wasPressed(32) && !wasPressed(0x4000) && !wasPressed(32768)){
                return;
            }
            if(++dialogLine >= speakerIds[dialogGroup].length){
                cutsceneWait = false;
                return;
            }
            if(dialogLine >= speakerIds[dialogGroup].length - 1){
                dialogLine = (byte)(speakerIds[dialogGroup].length - 1);
            }
            prevSpeaker = curSpeaker;
            curSpeaker = speakerIds[dialogGroup][dialogLine];
            if(prevSpeaker != curSpeaker){
                portraitPhase = 0;
            }
            dialogText = null;
            dialogText = GameUtil.toLines(dialogTexts[dialogGroup][dialogLine]);
        }
        catch(Exception exception1){
            exception1.printStackTrace();
        }
    }
    /**
     * Builds a looping player for /music/ plus the given name, with the WAV type for names ending
     * in wav and MIDI otherwise, realized and prefetched, at volume 50 for WAV and 60 for MIDI. On
     * any failure the error is printed, and null or a partly set-up player is returned.
     */
    public static Player createPlayer(String s, int i){
        Player player1 = null;
        try{
            // openResource returns null until the splash has ended, so creating a player fails
            // before then.
            musicStream = openResource("".getClass(), (new StringBuffer("/music/")).append(s).toString());
            player1 = s.endsWith("wav") ? Manager.createPlayer(musicStream, "audio/X-wav") : Manager.createPlayer(musicStream, "audio/midi");
            player1.realize();
            player1.prefetch();
            player1.setLoopCount(-1);
            volumeCtrl = (VolumeControl)player1.getControl("VolumeControl");
            if(volumeCtrl != null){
                volumeCtrl.setLevel(!s.endsWith("wav") ? 60 : 50);
            }
        }
        catch(Exception exception){
            System.out.println((new StringBuffer("player: ")).append(s).append(exception).toString());
        }
        return player1;
    }
    /**
     * The right soft key is always drawn. With showLeft the left one is drawn too, blinking for 9 of
     * every 21 paints while gold is above 100.
     */
    private static void drawSoftKeys(Graphics g, boolean showLeft){
        g.setClip(220, 305, 13, 9);
        g.drawImage(GameUtil.buttonImage, 220, 301, 0);
        if(showLeft){
            g.setClip(0, 305, 19, 8);
            g.drawImage(GameUtil.buttonImage, -13, 301, 0);
            if(gold > 100){
                if(++animFrame < 10){
                    g.setClip(0, 305, 19, 4);
                    g.drawImage(GameUtil.buttonImage, -13, 305, 0);
                    g.setClip(0, 309, 19, 4);
                    g.drawRegion(GameUtil.buttonImage, 13, 0, 19, 4, 1, 0, 309, 20);
                }
                if(animFrame > 20){
                    animFrame = 0;
                }
            }
        }
    }
    /**
     * Does nothing for null. Otherwise it stops and then starts the player, printing any exception
     * instead of throwing it.
     */
    private static void startMusic(Player player1){
        try{
            if(player1 == null){
                return;
            }
            player1.stop();
            player1.start();
        }
        catch(Exception exception){
            System.out.println((new StringBuffer("musicPlay: ")).append(exception).toString());
        }
    }
    private static void stopMusic(Player player1){
        try{
            if(player1 == null){
                return;
            }
            // Only a running player is stopped.
            if(player1.getState() == Player.STARTED){
                player1.stop();
            }
        }
        catch(Exception exception){
            System.out.println((new StringBuffer("musicStop: ")).append(exception).toString());
        }
    }
    /**
     * Closes the player so its resources can be released, then hints a garbage collection. Callers
     * replace or null their own reference afterwards, as handleMenu and loadStage do.
     */
    private static void closeMusic(Player player1){
        try{
            if(player1 == null){
                return;
            }
            player1.close();
            player1 = null;
            System.gc();
        }
        catch(Exception exception){
            System.out.println((new StringBuffer()).append(player1).append("musicClose: ").append(exception).toString());
        }
    }
    /**
     * Spawns spark bullets at (word0, word1) in three groups, each a colour and a count: (word2,
     * word3), (word4, word5) and (word6, word7). Each spark gets a random velocity between -8 and
     * 8 on both axes. Once the bullets pool is full, further sparks are dropped without notice.
     */
    public static void spawnSparks(short word0, short word1, short word2, short word3, 
            short word4, short word5, short word6, short word7){
        byte count = 0;
        byte color = 0;
        for(int i = 0; i < 3; i++){
            switch(i){
                case 0:
                    count = (byte)word3;
                    color = (byte)word2;
                    break;

                case 1:
                    count = (byte)word5;
                    color = (byte)word4;
                    break;

                case 2:
                    count = (byte)word7;
                    color = (byte)word6;
                    break;
            }
            for(int j = 0; j < count; j++){
                short dx = (short)GameUtil.random(-8, 8);
                short dy = (short)GameUtil.random(-8, 8);
                trySpawn(bullets, bullets.length, 2, 1, word0, word1, 8, 8, dx, dy, color, 0, -1, -1, -1, -1, -1, -1);
            }
        }
    }
    /**
     * Fills item slots count - 1 down to 0 from itemTable, three shorts per item: a value passed
     * on to init, then x and y. A slot whose itemFlags entry is -1 is left uninitialised.
     */
    private static void initBullets(int i){
        int j = i;
        do{
            if(--j < 0){
                break;
            }
            if(itemFlags[stageId][bullets[j].index] != -1){
                bullets[j].init(2, 11, itemTable[stageId][(j * 3) + 1], itemTable[stageId][(j * 3) + 2], -10, 8, 3, 3, itemTable[stageId][j * 3], 0, 5, -1, -1, -1, -1, -1);
            }
        } while(true);
    }
    /**
     * Writes all progress as one record in the DataBase store. The record holds three stage bytes,
     * gold and bonusScore as ints, every spawnFlags and itemFlags byte, the unlocked booleans,
     * weaponPower, three equip bytes, the bar lengths, playerStats, maxStats and player.stats as
     * shorts, three booleans, the two checkpoint counts, saveSlots and maxStage. loadGame must
     * read the same fields in the same order and widths.
     */
    private static void saveGame(){
        try{
            saveStore = RecordStore.openRecordStore("DataBase", true, 1, false);
            ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
            DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
            dataoutputstream.writeByte(savedStage);
            dataoutputstream.writeByte(stageId);
            dataoutputstream.writeByte(lastStage);
            dataoutputstream.writeInt(gold);
            dataoutputstream.writeInt(bonusScore);
            for(int i = 0; i < spawnFlags.length; i++){
                for(int j = 0; j < spawnFlags[i].length; j++){
                    dataoutputstream.writeByte(spawnFlags[i][j]);
                }
            }
            for(int k = 0; k < itemFlags.length; k++){
                for(int l = 0; l < itemFlags[k].length; l++){
                    dataoutputstream.writeByte(itemFlags[k][l]);
                }
            }
            for(int i1 = 0; i1 < unlocked.length; i1++){
                dataoutputstream.writeBoolean(unlocked[i1]);
            }
            for(int j1 = 0; j1 < weaponPower.length; j1++){
                dataoutputstream.writeShort(weaponPower[j1]);
            }
            dataoutputstream.writeByte(equipSlots[0]);
            dataoutputstream.writeByte(equipSlots[1]);
            dataoutputstream.writeByte(equipSlots[2]);
            for(int k1 = 0; k1 < player.barLengths.length; k1++){
                dataoutputstream.writeShort(player.barLengths[k1]);
            }
            for(int l1 = 0; l1 < playerStats.length; l1++){
                for(int i2 = 0; i2 < playerStats[l1].length; i2++){
                    dataoutputstream.writeShort(playerStats[l1][i2]);
                }
            }
            for(int j2 = 0; j2 < maxStats.length; j2++){
                dataoutputstream.writeShort(maxStats[j2]);
            }
            for(int k2 = 0; k2 < player.stats.length; k2++){
                dataoutputstream.writeShort(player.stats[k2]);
            }
            dataoutputstream.writeBoolean(hasKey);
            dataoutputstream.writeBoolean(hasMap);
            dataoutputstream.writeBoolean(powerUp);
            dataoutputstream.writeByte(checkpoints[0]);
            dataoutputstream.writeByte(checkpoints[1]);
            for(int l2 = 0; l2 < saveSlots.length; l2++){
                for(int i3 = 0; i3 < saveSlots[l2].length; i3++){
                    dataoutputstream.writeShort(saveSlots[l2][i3]);
                }
            }
            dataoutputstream.writeByte(maxStage);
            dataoutputstream.close();
            byte abyte2[] = bytearrayoutputstream.toByteArray();
            bytearrayoutputstream.close();
            // The first save adds an empty record so that record 1, the only one used, exists
            // before setRecord.
            if(saveStore.getNumRecords() == 0){
                saveStore.addRecord(null, 0, 0);
            }
            saveStore.setRecord(1, abyte2, 0, abyte2.length);
        }
        catch(Exception exception){
            System.out.println("Creat the store error");
            exception.printStackTrace();
        }
        finally{
            // The store is closed whether or not writing failed.
            try{
                saveStore.closeRecordStore();
            }
            catch(Exception exception){
            }
        }
    }
    /**
     * Reads record 1 back in saveGame's field order, with step recording progress for the printed
     * error. A short or damaged record stops at the failing field: fields before it are already
     * overwritten and later fields keep their current values. With no record, nothing changes.
     */
    public static void loadGame(){
        int step = 0;
        try{
            saveStore = RecordStore.openRecordStore("DataBase", true, 1, false);
            if(saveStore.getNumRecords() > 0){
                byte abyte0[] = saveStore.getRecord(1);
                step = 1;
                if(abyte0 != null){
                    ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(abyte0);
                    DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
                    step = 2;
                    savedStage = datainputstream.readByte();
                    stageId = datainputstream.readByte();
                    lastStage = datainputstream.readByte();
                    gold = datainputstream.readInt();
                    bonusScore = datainputstream.readInt();
                    step = 3;
                    for(int i = 0; i < spawnFlags.length; i++){
                        for(int j = 0; j < spawnFlags[i].length; j++){
                            spawnFlags[i][j] = datainputstream.readByte();
                        }
                    }
                    step = 4;
                    for(int k = 0; k < itemFlags.length; k++){
                        for(int l = 0; l < itemFlags[k].length; l++){
                            itemFlags[k][l] = datainputstream.readByte();
                        }
                    }
                    step = 5;
                    for(int i1 = 0; i1 < unlocked.length; i1++){
                        unlocked[i1] = datainputstream.readBoolean();
                    }
                    for(int j1 = 0; j1 < weaponPower.length; j1++){
                        weaponPower[j1] = datainputstream.readShort();
                    }
                    step = 6;
                    equipSlots[0] = datainputstream.readByte();
                    equipSlots[1] = datainputstream.readByte();
                    equipSlots[2] = datainputstream.readByte();
                    for(int k1 = 0; k1 < player.barLengths.length; k1++){
                        player.barLengths[k1] = datainputstream.readShort();
                    }
                    step = 7;
                    for(int l1 = 0; l1 < playerStats.length; l1++){
                        for(int i2 = 0; i2 < playerStats[l1].length; i2++){
                            playerStats[l1][i2] = datainputstream.readShort();
                        }
                    }
                    for(int j2 = 0; j2 < maxStats.length; j2++){
                        maxStats[j2] = datainputstream.readShort();
                    }
                    for(int k2 = 0; k2 < player.stats.length; k2++){
                        player.stats[k2] = datainputstream.readShort();
                    }
                    hasKey = datainputstream.readBoolean();
                    hasMap = datainputstream.readBoolean();
                    powerUp = datainputstream.readBoolean();
                    checkpoints[0] = datainputstream.readByte();
                    checkpoints[1] = datainputstream.readByte();
                    for(int l2 = 0; l2 < saveSlots.length; l2++){
                        for(int i3 = 0; i3 < saveSlots[l2].length; i3++){
                            saveSlots[l2][i3] = datainputstream.readShort();
                        }
                    }
                    maxStage = datainputstream.readByte();
                    datainputstream.close();
                    bytearrayinputstream.close();
                }
            }
        }
        catch(Exception exception){
            System.out.println((new StringBuffer("Open the Store ")).append(step).append(exception).toString());
        }
        finally{
            try{
                saveStore.closeRecordStore();
            }
            catch(Exception exception){
            }
        }
    }
    private static void loadGameData(){
        int step = 0;
        try{
            // openResource returns null until startedFlag reaches 1, so this read fails at step 1
            // if it runs during the splash.
            DataInputStream datainputstream = new DataInputStream(openResource("".getClass(), "/data/game.cl"));
            step = 1;
            // Every table has the same layout: a short row count, then for each row a short length
            // and that many shorts. spawnFlags and itemFlags rows are sized alongside, one flag
            // per 16-short enemy record and one per 3-short item, so the constructor's 46-row flag
            // arrays bound the stage count.
            spawnTable = new short[datainputstream.readShort()][];
            step = 35;
            for(int i = 0; i < spawnTable.length; i++){
                spawnTable[i] = new short[datainputstream.readShort()];
                spawnFlags[i] = new byte[spawnTable[i].length >> 4];
                for(int k1 = 0; k1 < spawnTable[i].length; k1++){
                    spawnTable[i][k1] = datainputstream.readShort();
                }
            }
            step = 2;
            objectTable = new short[datainputstream.readShort()][];
            for(int j = 0; j < objectTable.length; j++){
                objectTable[j] = new short[datainputstream.readShort()];
                for(int l1 = 0; l1 < objectTable[j].length; l1++){
                    objectTable[j][l1] = datainputstream.readShort();
                }
            }
            step = 3;
            itemTable = new short[datainputstream.readShort()][];
            for(int k2 = 0; k2 < itemTable.length; k2++){
                itemTable[k2] = new short[datainputstream.readShort()];
                itemFlags[k2] = new byte[itemTable[k2].length / 3];
                for(int i3 = 0; i3 < itemTable[k2].length; i3++){
                    itemTable[k2][i3] = datainputstream.readShort();
                }
            }
            step = 4;
            stageTable = new short[datainputstream.readShort()][];
            for(int l3 = 0; l3 < stageTable.length; l3++){
                stageTable[l3] = new short[datainputstream.readShort()];
                for(int j4 = 0; j4 < stageTable[l3].length; j4++){
                    stageTable[l3][j4] = datainputstream.readShort();
                }
            }
            step = 5;
            spriteTable = new short[datainputstream.readShort()][];
            for(int k3 = 0; k3 < spriteTable.length; k3++){
                spriteTable[k3] = new short[datainputstream.readShort()];
                for(int k4 = 0; k4 < spriteTable[k3].length; k4++){
                    spriteTable[k3][k4] = datainputstream.readShort();
                }
            }
            step = 6;
            effectTable = new short[datainputstream.readShort()][];
            for(int l4 = 0; l4 < effectTable.length; l4++){
                effectTable[l4] = new short[datainputstream.readShort()];
                for(int k5 = 0; k5 < effectTable[l4].length; k5++){
                    effectTable[l4][k5] = datainputstream.readShort();
                }
            }
            step = 7;
            mapSizes = new short[datainputstream.readShort()];
            for(int i5 = 0; i5 < mapSizes.length; i5++){
                mapSizes[i5] = datainputstream.readShort();
            }
            extraTable = new short[datainputstream.readShort()];
            for(int l5 = 0; l5 < extraTable.length; l5++){
                extraTable[l5] = datainputstream.readShort();
            }
            step = 8;
            // These lengths are read as signed bytes, so a count above 127 comes back negative and
            // the allocation fails.
            dataBlobs = new byte[datainputstream.readByte()][];
            for(int j5 = 0; j5 < dataBlobs.length; j5++){
                dataBlobs[j5] = new byte[datainputstream.readByte()];
                for(int j6 = 0; j6 < dataBlobs[j5].length; j6++){
                    dataBlobs[j5][j6] = datainputstream.readByte();
                }
            }
            regionX = new short[datainputstream.readShort()];
            for(int k6 = 0; k6 < regionX.length; k6++){
                regionX[k6] = datainputstream.readShort();
            }
            regionY = new short[datainputstream.readShort()];
            for(int l6 = 0; l6 < regionY.length; l6++){
                regionY[l6] = datainputstream.readShort();
            }
            step = 9;
            bulletTable = new short[datainputstream.readShort()][];
            for(int i7 = 0; i7 < bulletTable.length; i7++){
                bulletTable[i7] = new short[datainputstream.readShort()];
                for(int j7 = 0; j7 < bulletTable[i7].length; j7++){
                    bulletTable[i7][j7] = datainputstream.readShort();
                }
            }
            // One trailing byte is read and discarded.
            datainputstream.readByte();
            step = 10;
            datainputstream.close();
        }
        catch(Exception exception){
            // Any failure prints the step reached, and the tables after it stay unloaded.
            System.out.println((new StringBuffer("read erro    ")).append(step).append("   ").append(exception).toString());
        }
    }
    /**
     * True when the store holds any record. Opening with create set to true makes an empty store
     * on the first call, and errors print and give false.
     */
    public static boolean hasSave(){
        try{
            saveStore = RecordStore.openRecordStore("DataBase", true, 1, false);
            if(saveStore.getNumRecords() > 0){
                saveStore.closeRecordStore();
                return true;
            }
            saveStore.closeRecordStore();
            return false;
        }
        catch(Exception exception){
            exception.printStackTrace();
        }
        return false;
    }
    /**
     * Claims the last free row of slotTable (column 0 is 0), marks it 1 and stores the three
     * values in columns 1 to 3. With all five rows taken, nothing is stored.
     */
    public static final void addStatusEffect(int i, int j, int k){
        int l = slotTable.length;
        do{
            if(--l < 0){
                break;
            }
            if(slotTable[l][0] == 0){
                slotTable[l][0] = 1;
                slotTable[l][1] = (short)i;
                slotTable[l][2] = (short)j;
                slotTable[l][3] = (short)k;
                break;
            }
        } while(true);
    }
    /**
     * Restores new-game values. It clears every spawn and item flag, sets stage 0 and gold 0,
     * weapon power 10 and 10, bar lengths 20, 20 and 50, and skill requirements 500, 1000, 800 and
     * 1000 at level 0. It fills stats[0] and stats[1] to their maxima with stats[2] empty, and
     * clears scene, checkpoint and animation state. player and the flag tables must already exist,
     * which the constructor ensures.
     */
    public static void resetGame(){
        for(int i = 0; i < spawnFlags.length; i++){
            for(int j1 = 0; j1 < spawnFlags[i].length; j1++){
                spawnFlags[i][j1] = 0;
            }
        }
        for(int j = 0; j < itemFlags.length; j++){
            for(int k1 = 0; k1 < itemFlags[j].length; k1++){
                itemFlags[j][k1] = 0;
            }
        }
        stageId = 0;
        autoScroll = false;
        hitFlag = false;
        savedStage = -1;
        lastStage = -1;
        gold = 0;
        bonusScore = 0;
        unlocked = new boolean[8];
        weaponPower = new short[2];
        weaponPower[0] = 10;
        weaponPower[1] = 10;
        shopLocked = false;
        talkFlag = false;
        loadFlag = false;
        equipSlots = new byte[3];
        player.barLengths = new short[3];
        player.barLengths[0] = 20;
        player.barLengths[1] = 20;
        player.barLengths[2] = 50;
        for(int k = 0; k < playerStats.length; k++){
            playerStats[k][0] = 0;
            playerStats[k][1] = 0;
            playerStats[k][3] = 0;
            switch(k){
                case 0:
                    playerStats[k][2] = 500;
                    break;

                case 1:
                    playerStats[k][2] = 1000;
                    break;

                case 2:
                    playerStats[k][2] = 800;
                    break;

                case 3:
                    playerStats[k][2] = 1000;
                    break;
            }
        }
        player.stats[0] = maxStats[0];
        player.stats[1] = maxStats[1];
        player.stats[2] = 0;
        hasKey = false;
        hasMap = false;
        stageEnded = false;
        killCount = 0;
        deathCount = 0;
        bossMode = false;
        secretFound = false;
        maxHearts = 5;
        GameUtil.loadDone = false;
        dialogLine = 0;
        portraitPhase = 0;
        portraitX = 0;
        portraitY = 0;
        prevSpeaker = 0;
        curSpeaker = 0;
        cutsceneWait = false;
        inputLocked = false;
        stageLocked = false;
        flashFrame = 0;
        flashTimer = 0;
        cutFrame = 0;
        cutTick = 0;
        cutSpeed = 3;
        cutSub = 0;
        cutStage = 0;
        checkpoints = new byte[2];
        saveSlots = new short[46][2];
        powerUp = false;
        maxStage = 1;
        player.setAction((byte)1);
    }
    /**
     * Draws a gameplay frame: backdrop, tiles, enemies, effects, actors, hero, the status bars
     * while play is live, bullets, then the scene letterbox or the soft keys, and the opening
     * panels. The stats[1] regeneration, the power-up drain and the glow timers also run here, so
     * they count paints.
     */
    private void drawGame(Graphics g){
        drawBackground(g);
        drawMapTiles(g);
        drawAll(enemies, g);
        drawAll(effects, g);
        drawAll(actors, g);
        player.draw(g);
        if(!inputLocked && !menuBusy){
            Graphics g1 = g;
            Hero f = player;
            GameUtil.drawImageRegion(g1, GameUtil.uiBars[7], 0, 4, 2, 19, 26, 23);
            // The frame around the bars is as long as the longer of the first two bar lengths,
            // built from 38 px pieces, so a length of 100 gives two whole pieces and a 24 px
            // remainder.
            short word0 = f.barLengths[0] >= f.barLengths[1] ? f.barLengths[0] : f.barLengths[1];
            int k = word0 / 38;
            int l = k;
            while(--l >= 0){
                GameUtil.drawImageRegion(g1, GameUtil.uiBars[7], 26 + (l * 38), 4, 78, 16, 38, 23);
            }
            int rest = word0 % 38;
            GameUtil.drawImageRegion(g1, GameUtil.uiBars[7], 26 + (k * 38), 4, 78, 16, rest, 23);
            GameUtil.drawImageRegion(g1, GameUtil.uiBars[7], word0 + 26, 4, 37, 19, 41, 22);
            GameUtil.drawImageRegion(g1, GameUtil.uiBars[7], 8, 0, 10, 11, 9, 6);
            // Fill widths scale the stat to its bar length plus 32. stats[0] of 150 out of 300
            // with a length of 20 gives 150 × 52 / 300 = 26 px.
            int i1 = (f.stats[0] * (f.barLengths[0] + 32)) / maxStats[0];
            GameUtil.drawImageRegion(g1, GameUtil.uiBars[7], f.barLengths[0] + 32 + 8, 8, 32, 14, 4, 3);
            GameUtil.drawImageRegion(g1, GameUtil.uiBars[7], 8, 8, 4, 7, f.barLengths[0] + 32, 3);
            GameUtil.drawImageRegion(g1, GameUtil.uiBars[7], 8, 8, 2, 46, i1, 4);
            GameUtil.drawImageRegion(g1, GameUtil.uiBars[7], i1 + 8, 8, 24, 14, 4, 4);
            int j1 = (f.stats[1] * (f.barLengths[1] + 32)) / maxStats[1];
            GameUtil.drawImageRegion(g1, GameUtil.uiBars[7], 8, 14, 4, 7, f.barLengths[1] + 32, 3);
            GameUtil.drawImageRegion(g1, GameUtil.uiBars[7], f.barLengths[1] + 8 + 32, 14, 32, 14, 4, 3);
            GameUtil.drawImageRegion(g1, GameUtil.uiBars[7], 8, 13, 2, 42, j1, 4);
            GameUtil.drawImageRegion(g1, GameUtil.uiBars[7], j1 + 8, 13, 28, 14, 4, 4);
            // The third bar has no extra 32, so 50 out of 100 on a length of 50 gives 25 px.
            int k1 = (f.stats[2] * f.barLengths[2]) / maxStats[2];
            GameUtil.drawImageRegion(g1, GameUtil.uiBars[7], 2, 28, 36, 12, 9, 7);
            GameUtil.fillColorRect(g1, 1341560, 11, 28, f.barLengths[2], 1);
            GameUtil.fillColorRect(g1, 9515, 11, 30, f.barLengths[2], 4);
            GameUtil.fillColorRect(g1, 1341560, 11, 34, f.barLengths[2], 1);
            GameUtil.drawImageRegion(g1, GameUtil.uiBars[7], 11 + f.barLengths[2] - 5, 28, 52, 12, 6, 7);
            GameUtil.drawImageRegion(g1, GameUtil.uiBars[7], 9, 28, 4, 0, k1, 7);
            g1.setClip(189, 4, 60, 60);
            g1.setColor(7888927);
            g1.drawRoundRect(190, 5, 45, 15, 8, 8);
            g1.setColor(2558729);
            g1.drawRoundRect(191, 6, 43, 13, 8, 8);
            g1.setColor(0);
            g1.fillRoundRect(192, 7, 42, 12, 8, 8);
            GameUtil.drawDigits(g1, GameUtil.digitImage, gold, 94, 9, 6, 16, 6, 8);
            // mana regenerates slowly
            f.regenTimer++;
            // stats[1] gains 3 every 31 paints and is capped at maxStats[1].
            if(f.regenTimer > 30){
                f.regenTimer = 0;
                f.stats[1] += 3;
                if(f.stats[1] > maxStats[1]){
                    f.stats[1] = maxStats[1];
                }
            }
            // the power-up drains energy until it runs out
            if(powerUp){
                f.drainTimer++;
                // Every 16 paints skillCosts[2] is taken from stats[2]. At 0 the power-up ends and
                // action 23 plays again, the same action that started it.
                if(f.drainTimer > 15){
                    f.drainTimer = 0;
                    f.stats[2] -= skillCosts[2];
                    if(f.stats[2] <= 0){
                        f.stats[2] = 0;
                        powerUp = false;
                        f.setAction((byte)23);
                    }
                }
            }
            // A full stats[2] makes the bar glow on glowTimer 1 to 7 of a cycle that restarts
            // after 10. The overlay is tiled in 50 px pieces.
            if(f.stats[2] == maxStats[2]){
                f.glowTimer++;
                if(f.glowTimer < 8 && f.glowTimer > 0){
                    GameUtil.drawImageRegion(g1, GameUtil.barImage, 2, 25, 0, 0, 5, 13);
                    int l1 = f.barLengths[2] / 50;
                    int i2 = l1;
                    while(--i2 >= 0){
                        GameUtil.drawImageRegion(g1, GameUtil.barImage, 7 + (i2 * 50), 25, 5, 0, 50, 13);
                    }
                    int rest2 = f.barLengths[2] % 50;
                    GameUtil.drawImageRegion(g1, GameUtil.barImage, 7 + (l1 * 50), 25, 5, 0, rest2, 13);
                    GameUtil.drawImageRegion(g1, GameUtil.barImage, 7 + (l1 * 50) + rest2, 25, 55, 0, 8, 13);
                }
                if(f.glowTimer > 10){
                    f.glowTimer = 0;
                }
            }
        }
        drawAll(bullets, g);
        // During a scene: the stripes in state 53, the letterbox bars, the dialog while a line
        // waits, and the right soft key on every stage except 45.
        if(inputLocked){
            if(cutsceneState == 53){
                drawStripes(g);
            }
            g.setClip(0, 0, 240, 320);
            g.setColor(0);
            g.fillRect(0, 0, 240, 30);
            g.fillRect(0, 290, 240, 30);
            if(cutsceneWait){
                drawDialog(g);
            }
            if(stageId != 45){
                drawSoftKeys(g, false);
            }
        } else{
            drawSoftKeys(g, true);
        }
        Graphics g2 = g;
        // Opening panels: two 160 px black bands start at 0 and 160 and part by 12 px per paint.
        // The effect ends once the lower band passes 320, after 14 paints (160 + 14 × 12 = 328).
        if(transitionActive){
            g2.setClip(0, fadeY1, 240, 160);
            g2.setColor(0);
            g2.fillRect(0, fadeY1, 240, 160);
            g2.setClip(0, fadeY2, 240, 160);
            g2.setColor(0);
            g2.fillRect(0, fadeY2, 240, 160);
            fadeY1 -= 12;
            fadeY2 += 12;
            transitionActive = fadeY2 <= 320 ? transitionActive : false;
        }
    }
    /**
     * Full-screen message with three nested frames. Lines are centred at 14 px per character, 20
     * px apart from y 30, and the two answer labels sit in the bottom corners.
     */
    private static final void drawMessageBox(Graphics g, boolean flag1){
        GameUtil.fillScreen(g, 0);
        GameUtil.fillBlock(g, 1, 0, 238, 318, 1838080);
        GameUtil.fillBlock(g, 2, 2, 236, 316, 7995392);
        GameUtil.drawBar(g, 3, 3, 234, 314, 853504);
        g.setClip(0, 0, 240, 320);
        for(int i = 0; i < messageLines.length; i++){
            font.draw(g, messageLines[i], -1519571, 240 - 14 * messageLines[i].length() >> 1, 30 + (i * 20), 240, false, 0);
        }
        g.setClip(0, 0, 240, 320);
        font.draw(g, "\u662f", -1519571, 15, 292, 240, false, 0);
        font.draw(g, "\u5426", -1519571, 210, 292, 240, false, 0);
    }
    /**
     * RC4 key schedule over the 256-byte state. Entries are stored as signed bytes, but masking
     * the sum with 0xff keeps j in 0 to 255, because a byte's negative value is congruent to its
     * unsigned value modulo 256. rc4I and rc4J restart at 0.
     */
    private void initCipher(byte abyte0[]){
        for(int i = 0; i < 256; i++){
            rc4State[i] = (byte)i;
        }
        int j = 0;
        for(int k = 0; k < 256; k++){
            j = (j + rc4State[k] + abyte0[k % abyte0.length]) & 0xff;
            byte byte0 = rc4State[k];
            rc4State[k] = rc4State[j];
            rc4State[j] = byte0;
        }
        rc4I = 0;
        rc4J = 0;
    }
    /**
     * Hashes the string's bytes, taken in the platform's default encoding, from last to first.
     * Starting from 147, each step multiplies by 147 and XORs in the byte, wrapping at 32 bits.
     * For "A" (65) the result is 21609 XOR 65 = 21544.
     */
    private static final int hashString(String s){
        byte abyte0[] = s.getBytes();
        int i = 147;
        try{
            int j = abyte0.length;
            while(j > 0){
                j--;
                i = i * 147 ^ abyte0[j];
            }
            return i;
        }
        catch(Exception exception){
            return i;
        }
    }
    /**
     * Returns 0 during the splash and the system clock afterwards.
     */
    public static long currentTime(){
        return startedFlag < 1 ? 0L : System.currentTimeMillis();
    }
    /**
     * Returns null until startedFlag reaches 1. With a class it defers to that class's
     * getResourceAsStream. Without one it adds a missing leading slash so the name is absolute,
     * turning data/x into /data/x.
     */
    public static InputStream openResource(Class class1, String s){
        if(startedFlag < 1){
            return null;
        }
        if(class1 != null){
            return class1.getResourceAsStream(s);
        }
        if(!s.startsWith("/")){
            s = (new StringBuffer()).append("/").append(s).toString();
        }
        return "".getClass().getResourceAsStream(s);
    }
    /**
     * Each character c at position n becomes (c - 1) XOR n. For "bc" that gives 'a' then 'c'.
     */
    private String decodeString(String s){
        char ac[] = new char[s.length()];
        s.getChars(0, s.length(), ac, 0);
        int key = 0;
        for(int i = 0; i < ac.length; i++){
            ac[i] = (char)((ac[i] - 1) ^ key++);
        }
        return new String(ac);
    }
    /**
     * XORs k bytes from abyte0 at offset i with the RC4 keystream into abyte1 at offset j. rc4I
     * and rc4J are saved back, so successive calls continue the same keystream.
     */
    private void rc4Crypt(byte abyte0[], int i, byte abyte1[], int j, int k){
        int l = rc4I;
        int i1 = rc4J;
        for(int j1 = 0; j1 < k; j1++){
            l = (l + 1) & 0xff;
            i1 = (i1 + rc4State[l]) & 0xff;
            byte byte0 = rc4State[l];
            rc4State[l] = rc4State[i1];
            rc4State[i1] = byte0;
            abyte1[j + j1] = (byte)(abyte0[i + j1] ^ rc4State[(rc4State[l] + rc4State[i1]) & 0xff]);
        }
        rc4I = l;
        rc4J = i1;
    }
    /**
     * Starts a SHA-1 digest with the five standard chaining words, a zero bit count, an empty
     * 64-byte block buffer and the 80-word schedule.
     */
    private final void shaReset(){
        shaH0 = 0x67452301;
        shaH1 = 0xefcdab89;
        shaH2 = 0x98badcfe;
        shaH3 = 0x10325476;
        shaH4 = 0;
        shaCount = 0L;
        shaPending = 0;
        shaH4 = 0xc3d2e1f0;
        shaBuffer = new byte[64];
        shaWords = new int[80];
    }
    private static void putInt(byte abyte0[], int i, int j){
        abyte0[i] = (byte)(j >>> 24);
        abyte0[i + 1] = (byte)(j >>> 16);
        abyte0[i + 2] = (byte)(j >>> 8);
        abyte0[i + 3] = (byte)j;
    }
    /**
     * Processes one 64-byte block from offset i. Words 0 to 15 are read big-endian, words 16 to 79
     * are formed by XOR and a left rotation by one, then four 20-round stages with their own
     * mixing functions and constants are added back into the chaining words. shaCount grows by 512
     * bits per block.
     */
    private void shaBlock(byte abyte0[], int i){
        int ai[] = shaWords;
        for(int i2 = 0; i2 < 16; i2++){
            ai[i2] = ((abyte0[i + 0] << 24) | ((abyte0[i + 1] & 0xff) << 16) | ((abyte0[i + 2] & 0xff) << 8) | (abyte0[i + 3] & 0xff));
            i += 4;
        }

        for(int j = 16; j < 80; j++){
            int k = ai[j - 3] ^ ai[j - 8] ^ ai[j - 14] ^ ai[j - 16];
            ai[j] = (k << 1) | (k >>> 31);
        }

        int l = shaH0;
        int i1 = shaH1;
        int j1 = shaH2;
        int k1 = shaH3;
        int l1 = shaH4;
        int j2;
        for(j2 = 0; j2 < 20; j2++){
            int k2 = ((l << 5) | (l >>> 27)) + ((i1 & j1) | (~i1 & k1)) + l1 + ai[j2] + 0x5a827999;
            l1 = k1;
            k1 = j1;
            j1 = (i1 << 30) | (i1 >>> 2);
            i1 = l;
            l = k2;
        }

        for(; j2 < 40; j2++){
            int l2 = ((l << 5) | (l >>> 27)) + (i1 ^ j1 ^ k1) + l1 + ai[j2] + 0x6ed9eba1;
            l1 = k1;
            k1 = j1;
            j1 = (i1 << 30) | (i1 >>> 2);
            i1 = l;
            l = l2;
        }

        for(; j2 < 60; j2++){
            int i3 = ((l << 5) | (l >>> 27)) + ((i1 & j1) | (i1 & k1) | (j1 & k1)) + l1 + ai[j2] + 0x8f1bbcdc;
            l1 = k1;
            k1 = j1;
            j1 = (i1 << 30) | (i1 >>> 2);
            i1 = l;
            l = i3;
        }

        for(; j2 < 80; j2++){
            int j3 = ((l << 5) | (l >>> 27)) + (i1 ^ j1 ^ k1) + l1 + ai[j2] + 0xca62c1d6;
            l1 = k1;
            k1 = j1;
            j1 = (i1 << 30) | (i1 >>> 2);
            i1 = l;
            l = j3;
        }

        shaH0 += l;
        shaH1 += i1;
        shaH2 += j1;
        shaH3 += k1;
        shaH4 += l1;
        shaCount += 512L;
    }
    /**
     * Pads the message and writes the digest into abyte0 at offset i. The bit length is the
     * processed blocks plus 8 per pending byte. A 0x80 byte follows the data, and when more than
     * 56 bytes are then in use, for example with 60 pending, an extra zero-padded block is
     * processed first. The 64-bit length goes big-endian into bytes 56 to 63. The buffers are then
     * freed, so a second call only writes the chaining words again.
     */
    private final void shaFinish(byte abyte0[], int i){
        byte abyte1[] = shaBuffer;
        if(abyte1 != null){
            int j = shaPending;
            long l = shaCount + (j << 3);
            abyte1[j++] = -128;
            if(j > 56){
                while(j < 64){
                    abyte1[j++] = 0;
                }
                shaBlock(abyte1, 0);
                j = 0;
            }
            while(j < 56){
                abyte1[j++] = 0;
            }
            putInt(abyte1, 56, (int)(l >> 32));
            putInt(abyte1, 60, (int)l);
            shaBlock(abyte1, 0);
            shaBuffer = null;
            shaWords = null;
        }
        putInt(abyte0, i, shaH0);
        putInt(abyte0, i + 4, shaH1);
        putInt(abyte0, i + 8, shaH2);
        putInt(abyte0, i + 12, shaH3);
        putInt(abyte0, i + 16, shaH4);
    }
    private final byte[] shaDigest(){
        byte abyte0[] = new byte[20];
        shaFinish(abyte0, 0);
        return abyte0;
    }
    /**
     * Feeds j bytes from offset i. It first tops up a partly filled buffer and processes it, then
     * processes whole 64-byte blocks straight from the input, and keeps the remainder in the
     * buffer. For 100 bytes into an empty buffer, one block is processed and 36 bytes are kept.
     */
    private final void shaUpdate(byte abyte0[], int i, int j){
        if(shaPending > 0){
            int k = 64 - shaPending;
            if(j >= k){
                System.arraycopy(abyte0, i, shaBuffer, shaPending, k);
                shaBlock(shaBuffer, 0);
                shaPending = 0;
                i += k;
                j -= k;
            }
        }
        while(j >= 64){
            shaBlock(abyte0, i);
            i += 64;
            j -= 64;
        }
        System.arraycopy(abyte0, i, shaBuffer, shaPending, j);
        shaPending += j;
    }
    /**
     * Returns the host display's current screen, or null during the splash or when none is set.
     */
    public static Displayable currentDisplayable(){
        return Display.getDisplay(hostMidlet).getCurrent() != null && startedFlag >= 1 ? Display.getDisplay(hostMidlet).getCurrent() : null;
    }
    private void markStarted(){
        startedFlag++;
    }
    /**
     * Reads four bytes at offset i as a big-endian int.
     */
    private static int readInt(byte abyte0[], int i){
        return ((abyte0[i] & 0xff) << 24) | ((abyte0[i + 1] & 0xff) << 16) | ((abyte0[i + 2] & 0xff) << 8) | (abyte0[i + 3] & 0xff);
    }
    /**
     * Opens a sealed blob with the 16-byte key. The blob needs at least 36 bytes and must begin
     * with magic. The RC4 key is the SHA-1 of blob bytes 1 to 7 followed by the key. Bytes 8
     * onward decrypt into a buffer whose last 20 bytes must equal the SHA-1 of blob bytes 0 to 7
     * followed by the rest of the plaintext. The plaintext starts with a length and a marker that
     * must be -1. Any mismatch throws IllegalArgumentException.
     */
    private byte[] decryptData(byte abyte0[], byte abyte1[]){
        int i = abyte1.length;
        if(i >= 36 && abyte1[0] == magic){
            shaReset();
            shaUpdate(abyte1, 1, 7);
            shaUpdate(abyte0, 0, abyte0.length);
            initCipher(shaDigest());
            byte abyte2[] = new byte[i - 8];
            rc4Crypt(abyte1, 8, abyte2, 0, i - 8);
            shaReset();
            shaUpdate(abyte1, 0, 8);
            shaUpdate(abyte2, 0, i - 28);
            byte abyte3[] = shaDigest();
            for(int j = 0; j < 20; j++){
                if(abyte3[j] != abyte2[i - 28 + j]){
                    throw new IllegalArgumentException();
                }
            }

            int k = readInt(abyte2, 0);
            int l = readInt(abyte2, 4);
            // For the 1925-byte buffer there are 1917 plaintext bytes, the digest sits at 1897 to
            // 1916, and a 1889-byte payload is copied into an array of the stated length, which
            // must be at least that large.
            byte abyte4[] = new byte[k];
            if(l == -1){
                System.arraycopy(abyte2, 8, abyte4, 0, i - 36);
                return abyte4;
            } else{
                throw new IllegalArgumentException();
            }
        } else{
            throw new IllegalArgumentException();
        }
    }
    /**
     * Assembles the 16-byte key from two 8-character strings passed through decodeString, then
     * opens the packed buffer. Any failure returns null.
     */
    private byte[] loadPackedData(){
        try{
            byte abyte0[] = new byte[16];
            System.arraycopy(decodeString("6f7127ae").getBytes(), 0, abyte0, 0, 8);
            System.arraycopy(decodeString("9d2;6518").getBytes(), 0, abyte0, 8, 8);
            return decryptData(abyte0, data);
        }
        catch(Exception exception){
            return null;
        }
    }
    /**
     * Unpacks the buffer. The first 80 payload bytes become the 20 stringTable entries, each a
     * big-endian int written as decimal text (bytes 00 00 01 00 give "256"), and the rest is
     * decoded as the splash image. The packed buffer is then released. Any failure, or a missing
     * image, ends the MIDlet.
     */
    private void loadStringTable(){
        try{
            data = loadPackedData();
            int i = 0;
            for(int j = 0; j < stringTable.length; j++){
                stringTable[j] = (new StringBuffer()).append("").append((((data[i + 0] & 0xff) << 24) | ((data[i + 1] & 0xff) << 16) | ((data[i + 2] & 0xff) << 8) | (data[i + 3] & 0xff))).toString();
                i += 4;
            }

            splashImage = Image.createImage(data, 80, data.length - 80);
            data = null;
            if(splashImage == null){
                hostMidlet.notifyDestroyed();
            }
        }
        catch(Exception exception){
            data = null;
            hostMidlet.notifyDestroyed();
        }
    }
    /**
     * Hands over to the host, which must be a GameMidlet for the casts: initGame first, then
     * startGame.
     */
    public void notifyStart() throws Exception{
        ((GameMidlet)hostMidlet).initGame();
        ((GameMidlet)hostMidlet).startGame();
    }
    /**
     * Per-frame hook of the splash loop; it is empty.
     */
    private void tick(){}
    /**
     * Game setup. Order matters: the effect pool and the 46-row flag tables must exist before
     * loadGameData fills their rows, and player must exist before resetGame writes its stats.
     * loadGameData reads through openResource, so this constructor must run after startedFlag
     * reaches 1. Setup ends on screen 30.
     */
    public GameScreen(GameMidlet midlet){
        setFullScreenMode(true);
        gameMidlet = midlet;
        player = new Hero();
        for(int i = 0; i < effects.length; i++){
            effects[i] = new Effect();
        }
        spawnFlags = new byte[46][];
        itemFlags = new byte[46][];
        font = new TextRenderer("bleachDilog.cl");
        loadGameData();
        GameUtil.buttonImage = GameUtil.loadImage("/button");
        resetGame();
        GameUtil.setScreen((byte)30);
    }
    /**
     * Splash setup: 64 ms frames for 2048 ms. It unpacks the string table and image, then makes
     * this canvas current, and startThread then plays the splash.
     */
    public GameScreen(MIDlet midlet, int variant){
        frameDelay = 64;
        endTime = 2048L;
        elapsed = 0L;
        hostMidlet = midlet;
        loadStringTable();
        setFullScreenMode(true);
        Display.getDisplay(hostMidlet).setCurrent(this);
    }
    /**
     * Each slot's index is its array position.
     */
    private static StageEnemy[] createActors(int i){
        StageEnemy astageenemy[] = new StageEnemy[i];
        for(int j = astageenemy.length - 1; j >= 0; j--){
            astageenemy[j] = new StageEnemy();
            astageenemy[j].index = (byte)j;
        }
        return astageenemy;
    }
    /**
     * Each enemy's index is its array position, which spawnObjects uses to look up spawnFlags.
     */
    private static Monster[] createEnemies(int i){
        Monster amonster[] = new Monster[i];
        for(int k = amonster.length; --k >= 0;){
            amonster[k] = new Monster();
            amonster[k].index = (short)k;
        }
        return amonster;
    }
    /**
     * One slot per item plus 20 spares. Each slot's index is its position, which initBullets uses
     * to look up itemFlags.
     */
    private static Bullet[] createBullets(int i){
        Bullet abullet[] = new Bullet[i + 20];
        for(int k = abullet.length - 1; k >= 0; k--){
            abullet[k] = new Bullet();
            abullet[k].index = (short)k;
        }
        return abullet;
    }
    /**
     * Maps the key code to a bit and records a press only if that bit is not already held, so a
     * key counts once until it is released.
     */
    public final void keyPressed(int i){
        int j = GameUtil.keyToBit(i);
        synchronized(GameScreen.class){
            if((heldKeys & j) == 0){
                pressedKeys |= j;
                heldKeys |= j;
            }
        }
    }
    /**
     * Clears the held bit and marks the key both released and cleared. A release without a
     * matching press is ignored.
     */
    public final void keyReleased(int i){
        int j = GameUtil.keyToBit(i);
        synchronized(GameScreen.class){
            if((heldKeys & j) != 0){
                heldKeys ^= j;
                releasedKeys |= j;
                clearedKeys |= j;
            }
        }
    }
    /**
     * static synchronized locks GameScreen.class, the same monitor as the key handlers and the
     * frame-end reset. It drops held keys as well as this frame's edges.
     */
    private static synchronized void clearKeys(){
        pressedKeys = 0;
        heldKeys = 0;
        clearedKeys = 0;
        releasedKeys = 0;
    }
    /**
     * These queries read the masks without the lock. Each read is a single int, and Java int reads
     * are atomic.
     */
    public static boolean noKeysDown(){
        return heldKeys == 0;
    }
    public static boolean wasPressed(int i){
        return (pressedKeys & i) != 0;
    }
    public static boolean isHeld(int i){
        return (heldKeys & i) != 0;
    }
    public static boolean wasReleased(int i){
        return (releasedKeys & i) != 0;
    }
    public static boolean wasCleared(int i){
        return (clearedKeys & i) != 0;
    }
    // integrity checks against the decoded string table
    public static boolean verifyCheck0(){
        // Compares the stored constant with the entry's hash minus elapsed, which is 2048 after
        // the splash. The result is true when they differ.
        return checkA13 != hashString(stringTable[13]) - elapsed;
    }
    public static boolean verifyCheck1(){
        return checkA3 != hashString(stringTable[3]) - elapsed;
    }
    public static boolean verifyCheck2(){
        return checkA15 != hashString(stringTable[15]) - elapsed;
    }

    public static byte mode;
    /**
     * When set, hideNotify leaves the current screen unchanged.
     */
    public static boolean suspended;
    public static TradeForm dialog;
    public static byte menuCursor = 0;
    private static short textScroll = 0;
    public static byte tradeFlag = 0;
    /**
     * Counts for shop entries 3 to 5. A zero count blocks that entry with a message.
     */
    public static byte statBonus[] = {3, 3, 3};
    public static byte subMenuAction;
    /**
     * Tile size. drawMapTiles also shifts by 4 and clips to 16, so these must stay 16.
     */
    public static byte tileHeight = 16;
    public static byte tileWidth = 16;
    /**
     * Pixel size of the current map, used by every camera clamp.
     */
    public static short mapWidth;
    public static short mapHeight;
    /**
     * Top-left corner of the 240 × 320 view, in map pixels.
     */
    public static int cameraX;
    public static int cameraY;
    /**
     * Camera x at the last parallax shift.
     */
    private static int lastCameraX;
    /**
     * Arrival point set by enterStage and used by loadStage when player.y is non-zero.
     */
    private static short spawnX;
    private static short spawnY;
    public static int bgOffsetX = 0;
    public static int bgOffsetX2 = 240;
    /**
     * Level cap for each skill row on the skill screen.
     */
    public static final byte maxLevels[] = {3, 3, 2, 3};
    /**
     * Four skill rows of [bar amount, progress, requirement, level]. The first two rise and reset
     * together, but only the first sets the bar width.
     */
    public static short playerStats[][] = new short[4][4];
    /**
     * Amount spent per frame while upgrading, derived from the requirement's digit count.
     */
    private static byte upgradeStep;
    public static int gold;
    private static int bonusScore;
    private static short skillCursor;
    public static byte stageId = 0;
    public static byte subStage = 1;
    public static byte maxStage = 1;
    private static byte savedStage = -1;
    private static byte lastStage = -1;
    /**
     * Current screen id, which drives the switches in run and paint. It is -1 before the first
     * screen is set.
     */
    public static byte screenState = -1;
    /**
     * Screen to return to. -1 until one is recorded, which also keeps showNotify from restoring
     * anything.
     */
    public static byte returnScreen = -1;
    private static byte helpReturn = -1;
    private static byte timer;
    /**
     * Slide-in step for the menus and frame index for the logo animation.
     */
    public static byte scrollStep;
    private static int tickCounter;
    private static byte shakeCounter;
    public static byte shakeAmount;
    public static short menuIndex;
    private static byte blinkCounter;
    /**
     * -1 until the sound prompt is answered, 0 for sound on and 1 for sound off.
     */
    private static byte soundState = -1;
    public static GameMidlet gameMidlet;
    public static Hero player;
    public static StageEnemy actors[];
    public static byte stageData = 0;
    public static byte screenTransition = 0;
    public static Bullet bullets[];
    /**
     * 30 effect slots. Slot 0 is the skill effect that also serves as a platform.
     */
    public static Effect effects[] = new Effect[30];
    public static Monster enemies[];
    /**
     * Per stage, one byte per enemy record. It is saved with the game and read by spawnObjects.
     */
    public static byte spawnFlags[][];
    public static byte[][] itemFlags;
    public static boolean transitionActive;
    public static String menuItems[];
    public static byte dialogLine;
    /**
     * Portrait animation phase in drawDialog. 0 re-anchors the bubble, and 3 or more shows the
     * full bubble.
     */
    private static byte portraitPhase = 3;
    private static int portraitX;
    private static int portraitY;
    private static byte prevSpeaker = 0;
    private static byte curSpeaker = 0;
    public static byte dialogGroup;
    /**
     * True while a line waits for the player. nextDialogLine clears it after the last line.
     */
    private static boolean cutsceneWait = false;
    /**
     * True while a scripted scene holds the input.
     */
    public static boolean inputLocked = false;
    public static String dialogText[];
    private static short portraitSlide;
    public static byte cutsceneState = 0;
    public static TextRenderer font;
    private static int scrollAcc = 350;
    public static Player bgmPlayer;
    private static VolumeControl volumeCtrl;
    private static InputStream musicStream;
    public static boolean autoScroll;
    public static boolean hitFlag;
    public static boolean loadFlag;
    public static boolean unlocked[];
    private static boolean stageLocked;
    private static String soundLabel;
    public static short creditsScroll = 350;
    public static byte equipSlots[];
    public static byte curEquip;
    private static byte randomTip;
    public static boolean shopOpen;
    private static boolean helpOpen = false;
    public static String tipLines[];
    private static byte listScroll;
    public static short[] weaponPower;
    public static String[] messageLines;
    public static boolean shopLocked;
    private static boolean talkFlag;
    public static int hpBar[] = new int[2];
    public static int mpBar[] = new int[2];
    public static int energyBar[] = new int[2];
    public static boolean menuBusy;
    public static byte moneyRate;
    public static byte levelRate;
    private static short animFrame;
    public static boolean hasKey;
    public static boolean hasMap;
    /**
     * Five rows whose column 0 marks the row as in use. addStatusEffect fills columns 1 to 3.
     */
    private static short slotTable[][] = new short[5][6];
    private static short storyScroll = 250;
    private static short stateTimer;
    public static boolean stageEnded;
    /**
     * Key bitmasks: keys held, plus the pressed, released and cleared edges of the current frame.
     * The key callbacks write them, and they are reset at each frame end under the class monitor.
     */
    private static int heldKeys;
    private static int pressedKeys;
    private static int releasedKeys;
    private static int clearedKeys;
    /**
     * Enemy records per stage, 16 shorts each, read from game.cl.
     */
    private static short spawnTable[][];
    /**
     * Object records per stage, 16 shorts each.
     */
    public static short objectTable[][];
    /**
     * Item records per stage, 3 shorts each.
     */
    private static short itemTable[][];
    /**
     * Exit records per stage, 5 shorts each. Record 0's x and y also give the default arrival
     * point.
     */
    private static short stageTable[][];
    private static short spriteTable[][];
    public static short effectTable[][];
    public static short bulletTable[][];
    /**
     * Two shorts per stage: the map's column count and then its row count, in 16 px tiles.
     */
    public static short mapSizes[];
    private static short extraTable[];
    public static byte dataBlobs[][];
    public static short regionX[];
    public static short regionY[];
    public static int killCount = 0;
    public static int deathCount = 0;
    /**
     * Per stage, an x, y pair used by spawnFlags code 9. resetGame recreates it with 46 rows.
     */
    public static short saveSlots[][];
    public static boolean bossMode = false;
    public static boolean secretFound = false;
    public static boolean noticeShown;
    public static byte maxHearts;
    public static boolean powerUp;
    public static boolean pauseFlag;
    private static int scrollDir = 3;
    private static byte flashFrame;
    private static short flashTimer;
    private static byte cutFrame;
    private static byte cutTick;
    private static byte cutSpeed = 3;
    private static byte cutSub;
    private static byte cutStage;
    /**
     * Caps for player.stats: 300, 100 and 100. The status bars divide by these values.
     */
    public static short[] maxStats = {300, 100, 100};
    public static boolean shopReady;
    public static byte uiLevel;
    /**
     * Index 0 counts camera-x checkpoints, used to resume stage 35. Index 1 counts camera-y
     * checkpoints, used to resume stage 37. Both are saved with the game.
     */
    private static byte checkpoints[] = new byte[2];
    public static boolean hasCrown;
    /**
     * Width of each grey stripe, from 0 to 30.
     */
    private static byte fadeWidth = 0;
    public static byte bgmTrack = 0;
    public static boolean altarLit;
    /**
     * Top edges of the two black panels of the opening effect.
     */
    public static short fadeY1 = 0;
    public static short fadeY2 = 160;

    private static RecordStore saveStore;
    /**
     * 20 entries, filled with decimal text by loadStringTable and then transformed by decodeString
     * during the splash. verifyCheck0 to verifyCheck2 hash entries 13, 3 and 15.
     */
    private static String stringTable[] = new String[20];
    /**
     * Packed splash resource. The static initializer fills it, and it is released after unpacking.
     */
    private static byte data[] = new byte[1925];
    /**
     * 0 during the splash, 1 after markStarted, and 2 after the first hideNotify that follows.
     * Several methods hold back until it reaches 1.
     */
    private static int startedFlag = 0;
    private static MIDlet hostMidlet;
    private Image splashImage;
    /**
     * Required first byte of the packed blob.
     */
    private byte magic = 2;
    /**
     * RC4 permutation state, with rc4I and rc4J as its two indexes.
     */
    private final byte rc4State[] = new byte[256];
    private int rc4I;
    private int rc4J;
    private int shaH0;
    private int shaH1;
    private int shaH2;
    private int shaH3;
    private int shaH4;
    /**
     * Bits processed so far in whole 64-byte blocks. shaPending counts the bytes waiting in
     * shaBuffer.
     */
    private long shaCount;
    private int shaPending;
    private byte[] shaBuffer;
    private int[] shaWords;
    private static int checkA0 = -1882539868;
    private static long checkA1 = 1331572579;
    private static int checkA2 = 2000126592;
    private static long checkA3 = -1531294774;
    private static int checkA4 = -1106240528;
    private static long checkA5 = 1331572579;
    private static int checkA6 = -1757983097;
    private static long checkA7 = 3172254;
    private static int checkA8 = 149611364;
    private static long checkA9 = -126577053;
    private static int checkA10 = -128543763;
    private static long checkA11 = -925001499;
    private static int checkA12 = -1867857405;
    private static long checkA13 = 1331572579;
    private static int checkA14 = -1634563036;
    private static long checkA15 = -270746416;
    private static int checkA16 = 423502028;
    private static long checkA17 = -72193853;
    private static int checkA18 = 1068487066;
    private static long checkA19 = 3172254;

    // the packed splash data is read once, before any screen is created
    static{
        // A failed read is ignored without notice, leaving the buffer as it was.
        try{
            InputStream in = "".getClass().getResourceAsStream("/_bb");
            in.read(data);
            in.close();
        }
        catch(Exception exception){}
    }

}
