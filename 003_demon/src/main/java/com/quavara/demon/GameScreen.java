/*
 * Runs the game. A fixed-rate loop in run handles whichever screenState is active (splash, title
 * and pause menus, loading, stage map, shop, upgrade screen, popups and world play), then repaints
 * through paint, which switches on the same screenState to draw it. World play advances the
 * player, then either the follow camera or the cutscene script, then the actor, effect, object and
 * bullet pools, while drawWorld scrolls a tile back buffer and paints those pools over it.
 * Per-scene tables are read from one resource stream by loadData in the constructor, and loadScene
 * rebuilds the pools and places the player from them. Progress lives in one record store record
 * that saveGame writes and loadGame reads back in the same field order, and key events from the UI
 * thread are merged into shared bit masks under the class lock.
 */
package com.quavara.demon;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * Nearly all state is static and is shared with GameCore and the actor classes. Each constructor
 * call replaces the static midlet, player and text renderer for every reader.
 */
public final class GameScreen extends Canvas implements GameData, Runnable {
    /**
     * When true, hideNotify leaves the current screen alone. When false, hiding the canvas during
     * world play (screen 5) opens the pause menu (16), and on any other screen it calls
     * GameCore.changeScene(7).
     */
    public static boolean appPaused;
    /**
     * Read only by the type-0 exit of scene 16 in run. Until this is true, that exit opens confirm
     * screen 14 with a message instead of changing scene.
     */
    public static boolean tutorialDone;
    /**
     * Set to 1 when shop item 0 opens its trade form, and to 0 when screen 12's first choice opens
     * the same kind of form.
     */
    public static byte tradeMode;
    public static TradeForm tradeScreen;
    /**
     * Selected shop row. Each row uses three consecutive shopItemTexts entries (name, price,
     * description), so normal values run from 0 to shopItemTexts.length / 3 - 1. Screen 14 sets it
     * to 6 and screen 20 sets it to 1.
     */
    public static byte shopIndex = 0;
    /**
     * Pixel distance the selected item's description has scrolled. Run's second switch adds 4 per
     * frame on screen 6, and changing the selection resets it to 0.
     */
    private static short shopScroll = 0;
    /**
     * Shop item 0 opens its trade form only while this is 0; otherwise it shows a popup. Screen
     * 12's second choice sets it back to 0.
     */
    public static byte shopOpened = 0;
    /**
     * Remaining purchases for shop items 3, 4 and 5. Each opens its trade form only while its
     * entry is above zero, and shows a popup otherwise.
     */
    public static byte[] upgradeCounts = {3, 3, 3};
    public static byte menuChoice;
    /**
     * Tile size in pixels. drawTiles also hard-codes 16-pixel clips and <<4 shifts, so these
     * values and those shifts must stay in step.
     */
    public static byte tileHeight = 16;
    public static byte tileWidth = 16;
    /**
     * Map size in pixels. The camera is clamped to 0..mapWidth-176 and 0..mapHeight-208 (the 176
     * by 208 area every clip uses), and the border check in run compares the player against these
     * values.
     */
    public static short mapWidth;
    public static short mapHeight;
    /**
     * World pixel position of the view's top-left corner. updateCamera, updateScript and the
     * stage-map pan move it, and each of them clamps it to the map.
     */
    public static int cameraX;
    public static int cameraY;
    /**
     * Camera position the tile back buffer currently shows. drawWorld compares it with cameraX and
     * cameraY to shift the buffer and redraw only the uncovered strips, then stores the new
     * position. loadScene sets it after its full redraw, so the first frame does not shift.
     */
    private static int lastCameraY;
    private static int lastCameraX;
    /**
     * Inclusive tile range covering the view, recomputed by drawWorld each frame and clamped to
     * the scene's width and height from sceneSizes.
     */
    private static int firstTileX;
    private static int lastTileX;
    private static int firstTileY;
    private static int lastTileY;
    /**
     * Arrival position taken from the exit entry chosen in setScene. loadScene uses it whenever
     * player.y is nonzero, and the scene's start position when player.y is 0.
     */
    private static short spawnX;
    private static short spawnY;
    public static int scrollMin = 0;
    public static int scrollMax = 240;
    /**
     * Highest level each upgrade row can reach. Row 2 stops at level 2 and the others at 3,
     * compared with upgradeProgress[row][3].
     */
    public static final byte[] upgradeMaxLevels = {3, 3, 2, 3};
    /**
     * One row per upgrade: [0] is the amount drawn on the bar, [1] points invested at this level,
     * [2] points needed, [3] level. resetGame sets the requirements to 500, 1000, 800 and 1000,
     * and each completed level doubles that row's requirement.
     */
    public static short[][] upgradeProgress = new short[4][4];
    /**
     * Gold moved into the selected row per frame while a confirm key is held on screen 17. It is
     * recomputed from the requirement's digit count on every such frame.
     */
    private static byte upgradeStep;
    /**
     * Spent by the upgrade screen and saved with the game. It is drawn on the world HUD, the
     * upgrade screen and, above 100, in the flashing HUD part.
     */
    public static int gold;
    private static int score;
    /**
     * Upgrade row 0..3 under the cursor. Masks 2048 and 1024 move it with wrap-around, and it also
     * picks the popup text row and where screen 20 returns when gold runs out.
     */
    private static short upgradeSelect;
    /**
     * Index into every per-scene table. sceneSizes holds width and height at 2*sceneId and
     * 2*sceneId+1, and tileFlags, pickupFlags and progress hold this scene's persistent state.
     */
    public static byte sceneId = -1;
    /**
     * One-based chapter shown on the stage map. It can be moved only between 1 and maxChapter, and
     * its point in stagePoints is entry chapterSel - 1.
     */
    public static byte chapterSel = 1;
    /**
     * Highest chapter reached. setScene raises it when the player moves forward into a chapter's
     * first scene, except once it is 6, and it decides how many map segments are drawn red.
     */
    public static byte maxChapter = 1;
    /**
     * Highest scene from GameData.indexTable that has been loaded. Passing a new one triggers
     * saveGame.
     */
    private static byte maxScene = -1;
    /**
     * Scene loaded last. setScene shows the stage map only when the new scene number is greater
     * than this, so walking back into a chapter's first scene goes straight to loading.
     */
    private static byte lastScene = -1;
    /**
     * Current screen. Both switches in run and the switch in paint key on it, so a new screen
     * needs a case in each place that should react to it.
     */
    public static byte screenState = -1;
    /**
     * Screen number that showNotify restores, that screen 20 returns to, and whose value 3 makes
     * screen 20 a yes/no question that starts a new game on confirm.
     */
    public static byte dialogState = -1;
    /**
     * Remembers where help or about was opened: 0 from the pause menu (16), 1 from the title menu.
     * Back on screens 26 and 27 returns there.
     */
    private static byte helpPage = -1;
    /**
     * Frame timer shared by the logo screen (1) and the splash screen (30). Each resets it to 0
     * when it moves on.
     */
    private static byte frameCounter;
    /**
     * Logo animation frame on screen 1. Screens 3 and 16 also count it up to 6, and returning to
     * the title menu resets it.
     */
    private static byte menuFrame;
    /**
     * Counter shared by the logo screen (advance every 2 frames) and the upgrade screen (cycle
     * 0..11 for the blinking prompt).
     */
    private static int tickCounter;
    /**
     * Frames since the shake strength last dropped. updateCamera resets it once it exceeds
     * shakeAmount.
     */
    private static byte shakeFrame;
    /**
     * Shake strength. While above zero, each cycle lasts shakeAmount + 1 frames and then the
     * strength drops by 2.
     */
    public static byte shakeAmount;
    /**
     * Index into menuItems. handleMenu wraps it at both ends, and drawMenu draws that item in
     * white without the background flag.
     */
    public static short menuSel;
    private static byte pauseBlink;
    public static GameMidlet midlet;
    public static Player player;
    /**
     * Monster pool, rebuilt by loadScene with one slot per actor block (two more for scenes 9, 16,
     * 28 and 32). The cutscene script addresses slots by their distance from the end of the array.
     */
    public static Monster[] actors;
    public static byte stageMode = 0;
    public static byte stageSub = 0;
    /**
     * Bullet pool, rebuilt per scene: one slot per spawn triple plus 20 free. The first slots hold
     * the scene's pickups, and hits and bursts take free slots through spawnInPool.
     */
    public static Bullet[] bullets;
    /**
     * Fixed pool of five effects created by the constructor. effects[0] is the skill effect: the
     * skill key restarts it, and onGround treats it as a platform.
     */
    public static Effect[] effects = new Effect[5];
    /**
     * Object pool, rebuilt per scene. Slot i holds block i of tileData, and slots past the block
     * count stay free for runtime spawns.
     */
    public static GameObject[] objects;
    /**
     * One byte per object block per scene, allocated by loadData and saved with the game. -1 omits
     * the object when the scene loads, and other values change how spawnObjects places it.
     */
    public static byte[][] tileFlags;
    /**
     * One byte per spawn triple per scene, allocated by loadData and saved. -1 leaves that pickup
     * slot inactive when the scene loads.
     */
    public static byte[][] pickupFlags;
    /**
     * Opening wipe flag. While set, drawWorld draws two 104-pixel black bars and moves them apart
     * 12 pixels per paint.
     */
    public static boolean fading;
    /**
     * Current dialogue line within chapterIdx's row. The cutscene script advances its states when
     * this reaches particular values, and advanceDialog can leave it one past the last line when
     * the dialogue ends.
     */
    public static byte dialogIndex;
    private static byte prevSpeaker = 0;
    private static byte curSpeaker = 0;
    /**
     * Row of GameData.dialogueLines and GameData.skillTable used by the current dialogue.
     * loadScene sets it to 0, 1 or 3 for scenes 0, 35 and 45.
     */
    public static byte chapterIdx;
    /**
     * Whether the dialogue box is drawn and advanceDialog runs. The script toggles it between
     * spoken sections, and advanceDialog clears it after the last line.
     */
    private static boolean showDialog = false;
    /**
     * While true, world play sends input only to the skip key and the dialogue, updateScript runs
     * instead of updateCamera, and the HUD is replaced by black letterbox bars.
     */
    public static boolean cutscene = false;
    /**
     * Left edge of the dialogue text, 45 or 5. The portrait is drawn at x 0 when it is 45, and
     * near the right edge otherwise.
     */
    private static short barX;
    /**
     * State of the cutscene machine in updateScript. loadScene starts it at 0, 24 or 39 depending
     * on the scene, and skipping scene 35 during auto-walk jumps to 38.
     */
    public static byte scriptState = 0;
    public static TextRenderer textRenderer;
    /**
     * Scripted camera mode. In scene 44 the view scrolls left on its own, and in scenes 34 and 37
     * it climbs toward a fixed height instead of following the player. setScene and resetGame
     * clear it, and resuming scene 37 at a checkpoint sets it.
     */
    public static boolean freezeCamera;
    /**
     * Set by attackNearby when an attack touches an object of type 17 or 23. setScene and
     * resetGame clear it.
     */
    public static boolean touchedTrap;
    public static boolean cameraLocked;
    /**
     * Eight flags after resetGame, saved and loaded as booleans in array order.
     */
    public static boolean[] unlockedFlags;
    private static short creditsOffset = 0;
    /**
     * Three bytes saved with the game. resetGame zeroes them.
     */
    public static byte[] upgradeLevels;
    public static byte infoIndex;
    /**
     * Index into GameData.tipTexts for the loading and stage-map screens, picked with
     * GameCore.randomRange whenever a game is started from the menu.
     */
    public static byte loadingTip;
    public static boolean infoShown;
    private static boolean pauseFlash = false;
    private static byte textScroll;
    /**
     * Damage values: [0] is dealt by checkHits and hitBullets, [1] by attackNearby. Completing
     * levels in upgrade rows 1 and 3 sets them to 10 + level * 10, so level 2 gives 30.
     */
    public static short[] attackPower;
    /**
     * Lines drawn centred by screens 12, 14 and 20, filled by GameCore.splitText just before those
     * screens are set.
     */
    public static String[] popupLines;
    public static boolean sceneReady;
    private static boolean extraFlag;
    public static int[] hitBoxA = new int[2];
    public static int[] hitBoxB = new int[2];
    public static int[] hitBoxC = new int[2];
    /**
     * While set, world play updates only the object and bullet pools, only objects of type 10 or 7
     * update, and the HUD bars are not drawn.
     */
    public static boolean battleMode;
    public static byte stageFlag;
    public static byte patternPhase;
    /**
     * Frame counter for the flashing HUD part, cycling through 21 values while gold is above 100.
     */
    private static short flashTimer;
    /**
     * Enables the dash on a double tap. Saved with the game.
     */
    public static boolean hasMagic;
    /**
     * Enables the skill key (mask 512) and upgrades to rows 2 and 3. Saved with the game.
     */
    public static boolean hasSkill;
    /**
     * Frame counter shared by every cutscene state. Each state that moves on resets it, so the
     * next wait starts from zero.
     */
    private static short phaseTimer;
    /**
     * Forced-scroll mode. Manual control is ignored, updateCamera leaves cameraX alone, a player
     * behind the left edge dies, and passing checkpoint x values saves the game. onGround always
     * returns false in this mode.
     */
    public static boolean autoWalk;
    /**
     * Key bit masks from GameCore.keyToMask. Held is what is down now; pressed, released and
     * tapped collect changes since the last frame and are cleared at the end of each run frame, so
     * a press is seen for exactly one frame.
     */
    private static int keysHeld;
    private static int keysPressed;
    private static int keysReleased;
    private static int keysTapped;
    /**
     * Object blocks per scene, 16 shorts each (type, sub and 14 parameters), read by spawnObjects.
     * Their count also sizes tileFlags.
     */
    private static short[][] tileData;
    /**
     * Actor blocks per scene, in the same 16-short layout as tileData.
     */
    public static short[][] objectData;
    /**
     * Pickups per scene as (type, x, y) triples. loadScene rewrites types 2 and 5 to 6 in place
     * before using them.
     */
    private static short[][] spawnData;
    /**
     * Per scene, entries of 5 shorts: exit type, x boundary, y wall, destination scene,
     * destination entry. The x and y values also serve as arrival coordinates, and entry 0's pair
     * is the scene start used when player.y is 0.
     */
    private static short[][] sceneStarts;
    /**
     * Read by loadData and kept, but not consulted by the code of this class.
     */
    private static short[][] triggerData;
    public static short[][] extraData;
    public static short[][] scriptData;
    /**
     * Scene sizes in tiles as (width, height) pairs indexed by 2 * sceneId. The width is also the
     * row stride of GameCore.tileIndex in drawTiles.
     */
    public static short[] sceneSizes;
    private static short[] tableX_short;
    /**
     * Byte rows read with byte-sized counts, unlike every other table in the stream, which uses
     * short counts.
     */
    public static byte[][] textData;
    public static short[] shortData;
    public static int index2 = 0;
    public static int index3 = 0;
    /**
     * A saved (x, y) pair per scene for 46 scenes. An object whose tileFlags value is 9 is placed
     * at this scene's pair when the scene loads.
     */
    public static short[][] progress;
    public static boolean eventFlag = false;
    public static boolean returnOnFall = false;
    public static boolean soundOn;
    public static byte maxLives;
    /**
     * Stage-map pan speed, flipped between +3 and -3 when the camera reaches either end of the
     * map.
     */
    private static int scrollSpeed = 3;
    private static byte animTimer;
    private static byte blinkFrame;
    /**
     * Caps for player.curValues: [0] health, [1] magic. Also the divisor that scales the HUD bars,
     * and saved with the game.
     */
    public static short[] roleBloodMax = {300, 100, 100};
    public static boolean debugOn;
    public static byte extraLevel;
    /**
     * Checkpoint counters: [0] counts forced-scroll x thresholds passed (up to 3) from
     * pairTable[0], [1] counts scene 37 climb thresholds (up to 2) from pairTable[1]. loadScene
     * resumes scenes 35 and 37 at the last one reached.
     */
    private static byte[] chapterUnlocks = new byte[2];
    public static boolean hasBoss;
    /**
     * Tops of the two black bars of the opening wipe. loadScene and the skip and script paths
     * reset them to 0 and 104, which together cover the 208-pixel screen.
     */
    public static short fadeTop = 0;
    public static short fadeBottom = 104;
    /**
     * Holds either the current menu's entries or the lines of the current dialogue line split at
     * pipes, depending on the screen. Screen 19 also scrolls through it.
     */
    public static String[] menuItems;
    /**
     * Opened and closed again inside each of saveGame, loadGame and hasSave; nothing keeps it open
     * between calls.
     */
    private static RecordStore recordStore;
    /**
     * X offsets of the wipe bars drawn by drawWipe: 22 values 0, 8, ..., 168 set by script state
     * 52.
     */
    private static int[] wipeBarX;
    /**
     * Width of each wipe bar, grown by one pixel every 200 ms in script state 53. At 8 the 22 bars
     * cover all 176 pixels.
     */
    private static byte wipeWidth = 0;
    /**
     * Time of the last wipe growth step, from System.currentTimeMillis.
     */
    private static long wipeTime;

    /**
     * Steps run in dependency order: the player and effects must exist before loadData allocates
     * the per-scene flag rows, and resetGame, which clears those rows and sets player values,
     * needs both. The last step requests splash screen 30.
     */
    public GameScreen(GameMidlet midlet) {
        setFullScreenMode(true);
        GameScreen.midlet = midlet;
        player = new Player();
        textRenderer = new TextRenderer("bleachDilog.cl");
        // The effect pool is filled once here and never reallocated; loadScene only deactivates
        // its entries.
        for (int param = 0; param < effects.length; param++) {
            effects[param] = new Effect();
        }
        // Only the outer arrays are made here, with 46 slots; loadData creates one row per scene
        // read from the resource.
        tileFlags = new byte[46][];
        pickupFlags = new byte[46][];
        GameCore.initBuffers();
        loadData();
        GameCore.menuImage = GameCore.loadImage("/button");
        resetGame();
        GameCore.setScene((byte) 30);
    }

    /**
     * Ignores a press while the mask's bit is already held, so key repeat does not create new
     * presses. The lock is shared with run, which clears the per-frame masks at the end of each
     * frame.
     */
    public final void keyPressed(int keyCode) {
        int mask = GameCore.keyToMask(keyCode);
        synchronized (GameScreen.class) {
            if ((keysHeld & mask) == 0) {
                keysPressed |= mask;
                keysHeld |= mask;
            }
        }
    }

    /**
     * Only a held key produces a release; the XOR then clears exactly that bit. The release is
     * recorded in both the released and tapped masks.
     */
    public final void keyReleased(int keyCode) {
        int mask = GameCore.keyToMask(keyCode);
        synchronized (GameScreen.class) {
            if ((keysHeld & mask) != 0) {
                keysHeld ^= mask;
                keysReleased |= mask;
                keysTapped |= mask;
            }
        }
    }

    /**
     * Being a static synchronized method, it takes the same class lock as the blocks in
     * keyPressed, keyReleased and run.
     */
    private static synchronized void clearKeys() {
        keysPressed = 0;
        keysHeld = 0;
        keysTapped = 0;
        keysReleased = 0;
    }

    /**
     * True only when no bit is set in keysHeld. World play uses it to stop walking or to end a
     * sideways move.
     */
    public static boolean allKeysReleased() {
        return keysHeld == 0;
    }

    /**
     * Despite the parameter name, the argument is a bit mask; any matching bit counts, so an ORed
     * mask tests for any of its keys.
     */
    public static boolean isKeyPressed(int keyCode) {
        return (keysPressed & keyCode) != 0;
    }

    /**
     * Also a mask test against keysHeld, which stays set from press until release.
     */
    public static boolean isKeyHeld(int keyCode) {
        return (keysHeld & keyCode) != 0;
    }

    /**
     * True during the frame after a release.
     */
    public static boolean wasReleased(int keyCode) {
        return (keysReleased & keyCode) != 0;
    }

    /**
     * Set at the same moment as keysReleased; run also removes tapped bits from keysHeld at the
     * end of the frame.
     */
    public static boolean wasTapped(int keyCode) {
        return (keysTapped & keyCode) != 0;
    }

    /**
     * Draws the active screen; screens 2, 10 and 18 draw nothing. Screens 21 and 22 request the
     * next screen from here, so they advance on the next repaint even though run has no work for
     * them.
     */
    public final void paint(Graphics graphics) {
        switch (screenState) {
            case 1:
                GameCore.clearScreen(graphics, 16777215);
                // Screen 1 shows the current logo frame centred at x 88, anchored at y 240.
                GameCore.drawAnimFrame(graphics, menuFrame, 88, 240, 0, GameCore.logoClips, GameCore.logoOffsets, GameCore.uiImages);
                return;
            case 2:
                return;
            case 3:
                GameCore.clearScreen(graphics, 0);
                // The title menu draws uiImages[0] as its background; leaving the shop or upgrade
                // screen reloads that slot with the HUD image before world play.
                graphics.drawImage(GameCore.uiImages[0], 0, 0, 0);
                GameCore.drawRectColor(graphics, 26, 36, 124, 135, 16760576);
                GameCore.drawRectColor(graphics, 27, 37, 122, 133, 4666880);
                GameCore.fillRectColor(graphics, 28, 38, 121, 132, 0);
                drawMenu(graphics);
                return;
            case 4: {
                GameCore.clearScreen(graphics, 0);
                graphics.setColor(150, 0, 0);
                graphics.drawRect(20, 192, 136, 6);
                graphics.setColor(200, 0, 0);
                graphics.fillRect(20, 192, GameCore.loadProgress, 6);
                // loadProgress is the bar width in pixels out of 136, so the percentage is
                // loadProgress * 100 / 136; 102 pixels shows 75.
                GameCore.drawNumber(graphics, GameCore.loadProgress * 100 / 136, 88, 172, 5, 8, 16, 2, GameCore.injureNumImage);
                graphics.setColor(50943);
                graphics.setClip(0, 0, 176, 208);
                // Tip text lines are split at pipes and drawn 16 pixels apart from y 40.
                String[] lines = GameCore.splitPipe(GameData.tipTexts[loadingTip]);
                for (int i = 0; i < lines.length; i++) {
                    // Every line uses the first line's length for centring, at 14 pixels per
                    // character; a 6-character first line starts each line at (176 - 84) / 2 = 46.
                    textRenderer.drawText(graphics, lines[i], -1519571, 176 - lines[0].length() * 14 >> 1, 40 + (i << 4), 176, false, 0);
                }
                return;
            }
            case 5:
                drawWorld(graphics);
                return;
            case 6: {
                GameCore.fillRectColor(graphics, 2, 2, 173, 205, 2162688);
                GameCore.drawRectColor(graphics, 0, 0, 175, 207, 1838080);
                GameCore.drawRectColor(graphics, 1, 1, 172, 204, 7995392);
                graphics.setFont(GameData.titleFont);
                graphics.setColor(11952645);
                graphics.drawString("\u5546\u57ce", (176 - graphics.getFont().stringWidth("\u5546\u57ce") >> 1) + 1, 11, 0);
                graphics.setColor(16089345);
                graphics.drawString("\u5546\u57ce", 176 - graphics.getFont().stringWidth("\u5546\u57ce") >> 1, 10, 0);
                graphics.setClip(0, 0, 176, 208);
                // Shop rows are 19 pixels apart from y 44. The selected row gets an outline and a
                // highlight colour.
                for (int i = 0; i < GameData.shopItemTexts.length / 3; i++) {
                    int color;
                    if (i == shopIndex) {
                        color = -92413;
                        GameCore.drawRectColor(graphics, 5, 44 + i * 19, 166, 18, color);
                    } else {
                        color = -1;
                    }
                    textRenderer.drawText(graphics, GameData.shopItemTexts[i * 3], color, 10, 46 + i * 19, 176, false, 0);
                    // The price is right-aligned to x 166: a 3-character price starts at 166 - 42
                    // = 124.
                    textRenderer.drawText(graphics, GameData.shopItemTexts[i * 3 + 1], color,
                            166 - GameData.shopItemTexts[i * 3 + 1].length() * 14, 46 + i * 19, 176, false, 0);
                }
                // scrolling description of the selected item
                graphics.setClip(0, 170, 176, 14);
                // The description starts at the right edge and moves left as shopScroll grows,
                // clipped to a 14-pixel strip at y 170. Run resets shopScroll once it passes 176
                // plus the text width, so the text re-enters from the right.
                textRenderer.drawText(graphics, GameData.shopItemTexts[shopIndex * 3 + 2], -1, 176 - shopScroll, 170, 176, false, 0);
                drawHud(graphics, false);
                return;
            }
            case 10:
                return;
            case 11:
                drawWorld(graphics);
                GameCore.drawRectColor(graphics, 8, 44, 160, 120, 1838080);
                GameCore.drawRectColor(graphics, 9, 45, 158, 118, 7995392);
                GameCore.fillRectColor(graphics, 10, 46, 157, 117, 853504);
                graphics.setClip(8, 44, 160, 120);
                // Screen 11 draws the live world underneath, then a framed box with one prompt and
                // two choices.
                textRenderer.drawText(graphics, "\u662f\u5426\u7ee7\u7eed\u6e38\u620f", -1519571, 46, 82, 176, false, 0);
                textRenderer.drawText(graphics, "\u662f", -1519571, 60, 108, 176, false, 0);
                textRenderer.drawText(graphics, "\u5426", -1519571, 102, 108, 176, false, 0);
                return;
            case 12:
                // Screens 12 and 14 share the same full-screen popup, filled from popupLines.
                drawConfirmDialog(graphics, true);
                return;
            case 14:
                drawConfirmDialog(graphics, true);
                return;
            case 15:
                GameCore.fillRectColor(graphics, 2, 2, 173, 205, 2162688);
                GameCore.drawRectColor(graphics, 0, 0, 175, 207, 1838080);
                GameCore.drawRectColor(graphics, 1, 1, 172, 204, 7995392);
                // pauseBlink counts paints: the prompt shows on values 1 to 10 and is hidden on 11
                // to 15, then the counter restarts, so it is visible 10 of every 15 paints.
                if (++pauseBlink >= 0 && pauseBlink <= 10) {
                    textRenderer.drawText(graphics, "\u6309\u4efb\u610f\u952e\u7ee7\u7eed", -2238383, 46, 182, 176, false, 0);
                }
                if (pauseBlink >= 15) {
                    pauseBlink = 0;
                }
                break;
            case 16:
                drawWorld(graphics);
                GameCore.drawRectColor(graphics, 26, 36, 124, 135, 16760576);
                GameCore.drawRectColor(graphics, 27, 37, 122, 133, 4666880);
                GameCore.fillRectColor(graphics, 28, 38, 121, 132, 0);
                drawMenu(graphics);
                return;
            case 17:
                GameCore.fillRectColor(graphics, 2, 2, 173, 205, 2162688);
                GameCore.drawRectColor(graphics, 0, 0, 175, 207, 1838080);
                GameCore.drawRectColor(graphics, 1, 1, 172, 204, 7995392);
                graphics.setFont(GameData.titleFont);
                graphics.setColor(11952645);
                graphics.drawString("\u5347\u7ea7", (176 - graphics.getFont().stringWidth("\u5347\u7ea7") >> 1) + 1, 11, 0);
                graphics.setColor(16089345);
                graphics.drawString("\u5347\u7ea7", 176 - graphics.getFont().stringWidth("\u5347\u7ea7") >> 1, 10, 0);
                // The clip shows only a 14 by 17 cursor part of uiImages[0] beside the selected
                // row, rows being 30 pixels apart from y 39.
                graphics.setClip(52, upgradeSelect * 30 + 39, 14, 17);
                graphics.drawImage(GameCore.uiImages[0], 52, upgradeSelect * 30 + 39, 0);
                for (int row = 0; row < upgradeProgress.length; row++) {
                    short exp = upgradeProgress[row][0];
                    short expMax = upgradeProgress[row][2];
                    short points = upgradeProgress[row][1];
                    short level = upgradeProgress[row][3];
                    String name = GameData.upgradeNames[row];
                    int color;
                    if (upgradeSelect == row) {
                        color = -2715865;
                    } else {
                        color = -4019285;
                    }
                    GameCore.drawBox(graphics, 11250603, 70, 41 + row * 30, 85, 10);
                    // Fill width is exp * 83 / expMax + 1, so an empty row shows 1 pixel and a
                    // full one 84 inside the 85-pixel frame; 250 of 500 gives 42.
                    GameCore.fillBox(graphics, 16711680, 71, 42 + row * 30, exp * 83 / expMax + 1, 9);
                    // Points invested and points needed are drawn around a slash, and the level
                    // below them.
                    GameCore.drawNumber(graphics, points, 107, 43 + row * 30, 5, 8, 16, 0, GameCore.injureNumImage);
                    GameCore.drawNumber(graphics, expMax, 121, 43 + row * 30, 5, 8, 16, 1, GameCore.injureNumImage);
                    GameCore.drawNumber(graphics, level, 112, 59 + row * 30, 5, 8, 16, 1, GameCore.injureNumImage);
                    GameCore.drawBox(graphics, 11250603, 8, 39 + row * 30, 34, 15);
                    graphics.setClip(0, 0, 176, 208);
                    textRenderer.drawText(graphics, name, color, 11, row * 30 + 40, 176, false, 0);
                    textRenderer.drawText(graphics, "/", -3219, 110, row * 30 + 40, 176, false, 1);
                    textRenderer.drawText(graphics, "\u7b49\u7ea7:", -3219, 76, row * 30 + 56, 176, false, 0);
                }
                graphics.setClip(104, 177, 8, 16);
                GameCore.drawNumber(graphics, gold, 88, 181, 5, 8, 16, 2, GameCore.injureNumImage);
                // tickCounter cycles 0 to 11 (run, screen 17), so the prompt shows on frames 4
                // to 9 while gold remains.
                if (gold > 0 && tickCounter > 3 && tickCounter < 10) {
                    graphics.setClip(0, 0, 176, 208);
                    textRenderer.drawText(graphics, "\u8bf7\u63095\u952e", -1519571, 60, 163, 176, false, 0);
                    return;
                }
                break;
            case 18:
                return;
            case 19:
                GameCore.drawRectColor(graphics, 0, 0, 175, 45, 15700800);
                GameCore.drawRectColor(graphics, 1, 1, 173, 43, 0);
                GameCore.fillRectColor(graphics, 2, 2, 172, 42, 3674387);
                graphics.setClip(0, 5, 176, 31);
                for (int i = 0; i < menuItems.length; i++) {
                    textRenderer.drawText(graphics, menuItems[i], -1, 1, textScroll + 6 + (i << 4), 176, false, 0);
                }
                return;
            case 20:
                GameCore.drawRectColor(graphics, 8, 44, 160, 120, 1838080);
                GameCore.drawRectColor(graphics, 9, 45, 158, 118, 7995392);
                GameCore.fillRectColor(graphics, 10, 46, 157, 117, 853504);
                graphics.setClip(8, 44, 160, 120);
                // Popup lines are centred at 14 pixels per character, 20 pixels apart from y 62.
                for (int i = 0; i < popupLines.length; i++) {
                    textRenderer.drawText(graphics, popupLines[i], -1519571, 176 - 14 * popupLines[i].length() >> 1, 62 + i * 20, 176, false, 0);
                }
                // The two choice labels appear only for the yes/no question (dialogState 3) that
                // run's screen 20 answers by starting a new game.
                if (dialogState == 3) {
                    textRenderer.drawText(graphics, "\u662f", -1519571, 45, 128, 176, false, 0);
                    textRenderer.drawText(graphics, "\u5426", -1519571, 117, 128, 176, false, 0);
                }
                break;
            case 21:
                GameCore.clearScreen(graphics, 0);
                // Clearing to black and requesting screen 22 here, with 22 requesting 23, chains
                // the chapter change into the stage map over two repaints.
                GameCore.setScene((byte) 22);
                return;
            case 22:
                GameCore.setScene((byte) 23);
                return;
            case 23: {
                GameCore.clearScreen(graphics, 0);
                graphics.setColor(50943);
                graphics.setClip(0, 0, 176, 208);
                String[] lines = GameCore.splitPipe(GameData.tipTexts[loadingTip]);
                for (int i = 0; i < lines.length; i++) {
                    textRenderer.drawText(graphics, lines[i], -1519571, 176 - lines[0].length() * 14 >> 1, 40 + (i << 4), 176, false, 0);
                }
                // stage map: path between stage points, red up to the unlocked stage
                for (int i = 0; i < GameData.stagePoints.length >> 1; i++) {
                    // Segment i joins point i to point i+1, so the loop draws one segment fewer
                    // than there are points; stagePoints holds flat x, y pairs.
                    if (i < (GameData.stagePoints.length >> 1) - 1) {
                        graphics.setClip(0, 0, 176, 208);
                        if (i < maxChapter - 1) {
                            graphics.setColor(255, 0, 0);
                            graphics.drawLine(GameData.stagePoints[i << 1], GameData.stagePoints[(i << 1) + 1],
                                    GameData.stagePoints[i + 1 << 1], GameData.stagePoints[(i + 1 << 1) + 1]);
                        } else {
                            graphics.setColor(1048575);
                            graphics.drawLine(GameData.stagePoints[i << 1], GameData.stagePoints[(i << 1) + 1],
                                    GameData.stagePoints[i + 1 << 1], GameData.stagePoints[(i + 1 << 1) + 1]);
                        }
                    }
                    graphics.setColor(8078343);
                    graphics.fillRoundRect(GameData.stagePoints[i << 1] - 3, GameData.stagePoints[(i << 1) + 1] - 4, 8, 8, 3, 3);
                }
                // animTimer is shared with run's screen-22 delay. Here the box shows on values 1
                // to 4 and the counter restarts after 11, so it blinks 4 paints of 11.
                if (++animTimer >= 0 && animTimer < 5) {
                    graphics.setColor(490351);
                    graphics.drawRect(GameData.stagePoints[chapterSel - 1 << 1] - 6, GameData.stagePoints[(chapterSel - 1 << 1) + 1] - 7, 13, 13);
                }
                if (animTimer > 10) {
                    animTimer = 0;
                }
                graphics.setClip(0, 0, 176, 208);
                textRenderer.drawText(graphics, "\u7b2c", -16726273, 61, 183, 176, false, 0);
                textRenderer.drawText(graphics, "\u5173", -16726273, 101, 183, 176, false, 0);
                // The chapter number is drawn between two fixed characters at y 183.
                GameCore.drawNumber(graphics, chapterSel, 88, 186, 5, 8, 24, 2, GameCore.injureNumImage);
                return;
            }
            case 24:
                // Screen 24 draws only the dialogue box; run advances the script and dialogue on
                // this screen.
                if (showDialog) {
                    drawDialogBox(graphics);
                    return;
                }
                break;
            case 25:
                graphics.setClip(0, 0, 176, 208);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 176, 50);
                graphics.fillRect(0, 158, 176, 50);
                GameCore.clearScreen(graphics, 0);
                graphics.setClip(0, 0, 176, 30);
                graphics.setColor(89478485);
                graphics.fillRect(0, 0, 176, 30);
                graphics.setClip(0, 0, 176, 208);
                graphics.setColor(200, 200, 200);
                // The roll moves up 3 pixels per paint and restarts at 153 once it has scrolled
                // past all rows; with 10 rows that happens below -240.
                if ((creditsOffset -= 3) < -GameData.aboutTexts.length * 24) {
                    creditsOffset = 153;
                }
                graphics.setColor(-1519571);
                graphics.setFont(GameData.textFont);
                for (byte row = 0; row < GameData.aboutTexts.length; row++) {
                    // Row r sits at y = creditsOffset + 40 + 24r and is drawn only when strictly
                    // between 35 and 153, keeping the roll inside the middle band.
                    if (creditsOffset + 40 + row * 24 > 35 && creditsOffset + 40 + row * 24 < 153) {
                        graphics.drawString(GameData.aboutTexts[row], 88, 40 + row * 24 + creditsOffset, 17);
                    }
                }
                return;
            case 26:
                GameCore.clearScreen(graphics, 0);
                graphics.setClip(0, 0, 176, 30);
                graphics.setColor(89478485);
                graphics.fillRect(0, 0, 176, 30);
                graphics.setClip(0, 0, 176, 208);
                graphics.setColor(200, 200, 200);
                graphics.setFont(GameData.titleFont);
                graphics.setColor(11952645);
                graphics.drawString("\u5e2e\u52a9", (176 - graphics.getFont().stringWidth("\u5e2e\u52a9") >> 1) + 1, 11, 0);
                graphics.setColor(16089345);
                graphics.drawString("\u5e2e\u52a9", 176 - graphics.getFont().stringWidth("\u5e2e\u52a9") >> 1, 10, 0);
                graphics.drawString("", 88, 8, 17);
                if ((creditsOffset -= 3) < -GameData.helpTexts.length * 24) {
                    creditsOffset = 153;
                }
                graphics.setColor(-1519571);
                graphics.setFont(GameData.textFont);
                for (byte row = 0; row < GameData.helpTexts.length; row++) {
                    if (creditsOffset + 40 + row * 24 > 35 && creditsOffset + 40 + row * 24 < 153) {
                        graphics.drawString(GameData.helpTexts[row], 88, 40 + row * 24 + creditsOffset, 17);
                    }
                }
                drawHud(graphics, false);
                return;
            case 27:
                GameCore.clearScreen(graphics, 0);
                graphics.setClip(0, 0, 176, 30);
                graphics.setColor(89478485);
                graphics.fillRect(0, 0, 176, 30);
                graphics.setClip(0, 0, 176, 208);
                graphics.setColor(200, 200, 200);
                graphics.setColor(11952645);
                graphics.drawString("\u5173\u4e8e", (176 - graphics.getFont().stringWidth("\u5173\u4e8e") >> 1) + 1, 11, 0);
                graphics.setColor(16089345);
                graphics.drawString("\u5173\u4e8e", 176 - graphics.getFont().stringWidth("\u5173\u4e8e") >> 1, 10, 0);
                if ((creditsOffset -= 3) < -GameData.aboutTexts.length * 24) {
                    creditsOffset = 153;
                }
                graphics.setColor(-1519571);
                graphics.setFont(GameData.textFont);
                for (byte row = 0; row < GameData.aboutTexts.length; row++) {
                    if (creditsOffset + 40 + row * 24 > 35 && creditsOffset + 40 + row * 24 < 153) {
                        graphics.drawString(GameData.aboutTexts[row], 88, 40 + row * 24 + creditsOffset, 17);
                    }
                }
                drawHud(graphics, false);
                return;
            case 30:
                GameCore.clearScreen(graphics, 16777215);
                // Splash screen: the image is centred on white; anchor 20 means top-left in the
                // drawing call.
                graphics.drawImage(GameCore.uiImages[0], 176 - GameCore.uiImages[0].getWidth() >> 1,
                        208 - GameCore.uiImages[0].getHeight() >> 1, 20);
                return;
            default:
                break;
        }
    }

    /**
     * Called once per world frame when no cutscene runs, and by script states 39 to 41. Horizontal
     * follow depends on autoWalk and scene 44, vertical follow on scenes 34 and 37, then both axes
     * are clamped to the map and shake is applied last.
     */
    private static void updateCamera() {
        if (!autoWalk) {
            // Scene 44 has its own horizontal rule: a freeze phase that scrolls the view left, and
            // a kill check against the right edge and a y limit of 250.
            if (sceneId == 44) {
                if (freezeCamera) {
                    // Freeze scrolls one pixel left per frame and ends when cameraX drops below
                    // 211.
                    if (--cameraX < 211) {
                        freezeCamera = false;
                    }
                } else {
                    // The camera slides 10 pixels per frame toward a lead position. Facing 0 caps
                    // it at player.x - 53, facing 1 floors it at player.x - 123, so the player
                    // ends 53 pixels from the left edge or 53 from the right, with more view
                    // ahead. With player.x 400 facing 0, it stops at 347.
                    cameraX = player.facing == 1 ? cameraX - 10 : cameraX + 10;
                    cameraX = player.facing == 1 ? (cameraX < player.x - 88 - 35 ? player.x - 88 - 35 : cameraX) : (cameraX > player.x - 88 + 35 ? player.x - 88 + 35 : cameraX);
                }
                // Being 176 pixels past the camera or below y 250 deals 5000 damage.
                if (player.x > cameraX + 176 || player.y > 250) {
                    player.takeDamage((byte) 0, (short) 5000);
                }
            } else {
                cameraX = player.facing == 1 ? cameraX - 10 : cameraX + 10;
                cameraX = player.facing == 1 ? (cameraX < player.x - 88 - 35 ? player.x - 88 - 35 : cameraX) : (cameraX > player.x - 88 + 35 ? player.x - 88 + 35 : cameraX);
            }
        } else {
            // In forced scroll the player dies when pushed behind the left edge; with returnOnFall
            // the continue screen (11) opens at once.
            if (player.x - cameraX < 0) {
                player.takeDamage((byte) 0, (short) 5000);
                if (returnOnFall) {
                    GameCore.setScene((byte) 11);
                }
            }
            // passing a checkpoint saves the game
            if (chapterUnlocks[0] < 3 && cameraX > GameData.pairTable[0][chapterUnlocks[0]]) {
                // One threshold is counted per frame. loadScene uses the count to restart scene 35
                // at pairTable[0][count - 1] - 176.
                chapterUnlocks[0]++;
                saveGame();
            }
        }
        // Vertical rule per scene; the default keeps the player's feet between 104 and 180 pixels
        // below the top of the view.
        switch (sceneId) {
            case 34:
                if (freezeCamera) {
                    // While frozen, scene 34 raises the view one pixel per frame until cameraY is
                    // 80 and ignores the player's height.
                    if (cameraY > 80) {
                        cameraY--;
                    }
                    break;
                }
                // If the feet are above the band, the view moves up to put them 104 down; if
                // below, to put them 180 down. With player.y 300 and cameraY 100, the second rule
                // gives 120.
                cameraY = player.y < cameraY + 104 ? player.y - 104 : cameraY;
                cameraY = player.y > cameraY + 180 ? player.y - 180 : cameraY;
                break;
            case 37:
                if (freezeCamera) {
                    // Scene 37's frozen climb raises the view 2 pixels per frame until 126, and
                    // falling below the bottom of the view deals 5000 damage.
                    if (cameraY > 126) {
                        cameraY -= 2;
                    }
                    if (player.y > cameraY + 208) {
                        player.takeDamage((byte) 0, (short) 5000);
                    }
                    // Each climb threshold crossed (up to 2) is counted and saved; loadScene
                    // resumes at pairTable[1][count - 1] + 208.
                    if (chapterUnlocks[1] < 2 && cameraY < GameData.pairTable[1][chapterUnlocks[1]]) {
                        chapterUnlocks[1]++;
                        saveGame();
                    }
                    break;
                }
                // Unfrozen, scene 37 uses a tighter lower band of 150 pixels.
                cameraY = player.y < cameraY + 104 ? player.y - 104 : cameraY;
                cameraY = player.y > cameraY + 150 ? player.y - 150 : cameraY;
                break;
            default:
                cameraY = player.y < cameraY + 104 ? player.y - 104 : cameraY;
                cameraY = player.y > cameraY + 180 ? player.y - 180 : cameraY;
                break;
        }
        // Clamping happens before the shake, so the shake can move the view up to 3 pixels past
        // the map's top or bottom for a frame.
        cameraX = cameraX < 0 ? 0 : cameraX;
        cameraX = cameraX > mapWidth - 176 ? mapWidth - 176 : cameraX;
        cameraY = cameraY < 0 ? 0 : cameraY;
        cameraY = cameraY >= mapHeight - 208 ? mapHeight - 208 : cameraY;
        // screen shake, weakening each cycle
        if (shakeAmount > 0) {
            // Odd frames move the view up 3 pixels and even frames down 3, so each pair nets zero.
            if (++shakeFrame % 2 != 0) {
                cameraY -= 3;
            } else {
                cameraY += 3;
            }
            // Each cycle lasts shakeAmount + 1 frames, then the strength drops by 2: a strength of
            // 6 runs 7, 5 and 3 frames, 15 in all.
            if (shakeFrame > shakeAmount) {
                if ((shakeAmount -= 2) < 0) {
                    shakeAmount = 0;
                }
                shakeFrame = 0;
            }
        }
    }

    /**
     * Box-overlap test for two actors, not symmetric: only a1's box has the special cases below,
     * while a2's box is always centred on x with its bottom at y.
     */
    public static boolean hitTest(Actor a1, Actor a2) {
        short w1 = a1.width;
        short h1 = a1.height;
        // Most actors use a box centred on x. Types 20 and 18 extend to one side: type 20 facing 1
        // or type 18 facing 0 spans x - width to x, otherwise x to x + width.
        int x1 = a1.type != 20 && a1.type != 18 ? a1.x - (w1 >> 1) : a1.facing == (a1.type == 20 ? 1 : 0) ? a1.x - w1 : a1.x;
        // Types 22 and 5 have their box lowered by 10 pixels.
        int y1 = a1.type != 22 && a1.type != 5 ? a1.y - h1 : a1.y - h1 + 10;
        short w2 = a2.width;
        short h2 = a2.height;
        return GameCore.rectOverlap(x1, y1, w1, h1, a2.x - (w2 >> 1), a2.y - h2, w2, h2);
    }

    /**
     * Hits objects of types 1, 8, 9 and 34 with attackPower[1]; type 34 takes 1000 more and
     * switches to animation 2. Touching type 16, 17 or 23 puts the attacker into animation 2, and
     * 17 or 23 also set touchedTrap.
     */
    public static void attackNearby(Actor actor) {
        // Scans objects from the last slot down, skipping inactive ones, those in state 4 and the
        // actor itself.
        int j = objects.length;
        while (--j >= 0) {
            if (objects[j].active && objects[j].state != 4 && actor != objects[j]) {
                if (objects[j].active && objects[j].state != 2
                        && (objects[j].type == 1 || objects[j].type == 9 || objects[j].type == 8 || objects[j].type == 34)) {
                    if (hitTest(actor, objects[j])) {
                        objects[j].hp -= attackPower[1];
                        objects[j].setAnim(1);
                        if (objects[j].type == 34) {
                            objects[j].hp -= 1000;
                            objects[j].setAnim(2);
                        }
                    }
                    // Damageable types never fall through to the trap check below.
                    continue;
                }
                // Only touching one of these types changes the attacker, not the object.
                if ((objects[j].type == 16 || objects[j].type == 17 || objects[j].type == 23) && hitTest(actor, objects[j])) {
                    if (objects[j].type == 17 || objects[j].type == 23) {
                        touchedTrap = true;
                    }
                    actor.setAnim(2);
                }
            }
        }
    }

    /**
     * Returns the type of the highest-index active object of the listed types that the actor
     * touches, or -1. Type 29 counts only in state 1.
     */
    public static int findTouchingType(Actor actor) {
        for (int j = objects.length; --j >= 0; ) {
            if (objects[j].active && objects[j].state != 4) {
                if (actor != objects[j] && (objects[j].type == 12 || objects[j].type == 14 || objects[j].type == 16 || objects[j].type == 29 && objects[j].state == 1 || objects[j].type == 32 || objects[j].type == 17 || objects[j].type == 23 || objects[j].type == 5 || objects[j].type == 34 || objects[j].type == 10) && hitTest(actor, objects[j])) {
                    if (objects[j].type == 32) {
                        // A type-32 object also turns the actor to face the object's state value
                        // before its type is returned.
                        actor.facing = objects[j].state;
                    }
                    return objects[j].type;
                }
            }
        }
        return -1;
    }

    /**
     * Both arrays are x, y, width, height.
     */
    private static boolean rectHit(int[] a, int[] b) {
        return GameCore.rectOverlap(a[0], a[1], a[2], a[3], b[0], b[1], b[2], b[3]);
    }

    /**
     * True when a2's feet, a 1-pixel line at a2.y - 1 across its width, fall inside the top 10
     * pixels of a1's box, that is when a2 stands on a1's head.
     */
    public static boolean overlapsBelow(Actor a1, Actor a2) {
        short w1 = a1.width;
        short h1 = a1.height;
        int x1 = a1.x - (w1 >> 1);
        int y1 = a1.y - h1;
        short w2 = a2.width;
        int x2 = a2.x - (w2 >> 1);
        int y2 = a2.y - 1;
        return GameCore.rectOverlap(x1, y1, w1, 10, x2, y2, w2, 1);
    }

    /**
     * Lifts every non-type-2 actor standing on the mover so that it rides on top; the actors'
     * active flags are not checked.
     */
    public static void stopOnPlatform(Actor mover) {
        for (int j = actors.length; --j >= 0; ) {
            if (actors[j].type != 2 && overlapsBelow(mover, actors[j])) {
                // Sets the rider's feet to one pixel below the mover's top, so overlapsBelow still
                // holds on the next frame.
                actors[j].y = mover.y - mover.height + 1;
            }
        }
    }

    /**
     * Damages every active actor not in state 4 that the attacker's box touches, with two rule
     * sets: the player in state 8 (the dash action set in run), and any other attacker.
     */
    public static void damageActors(Actor attacker, short damage, boolean special) {
        int j = actors.length;
        while (--j >= 0) {
            if (actors[j].active && actors[j].state != 4 && hitTest(attacker, actors[j])) {
                // Dash hits knock most actor types back 20 pixels in the player's facing direction
                // and put the player into animation 7 after each hit.
                if (attacker == player && attacker.state == 8) {
                    if (actors[j].type == 2 && (actors[j].state == 5 || actors[j].state == 6 || actors[j].state == 2)) {
                        return;
                    }
                    actors[j].hp -= damage;
                    if (actors[j].type != 2 && actors[j].type != 6 && actors[j].type != 7 && actors[j].type != 8 && actors[j].type != 0) {
                        actors[j].setAnim(3);
                        actors[j].nudge(player.facing == 0 ? 20 : -20);
                    }
                    actors[j].afterHit();
                    attacker.setAnim(7);
                    continue;
                }
                // An attacker of type 35 removes the actor outright instead of damaging it.
                if (attacker.type == 35) {
                    actors[j].active = false;
                    actors[j].reset();
                } else {
                    if (actors[j].type == 0 && actors[j].state == 5 || actors[j].type == 3 && actors[j].state == 0) {
                        return;
                    }
                    actors[j].hp -= damage;
                    if (actors[j].type != 2 && actors[j].type != 6 && actors[j].type != 7 && actors[j].type != 8) {
                        actors[j].setAnim(3);
                    }
                    int ex = actors[j].type == 6 ? actors[j].x + 24 : actors[j].x;
                    int ey = actors[j].type == 6 ? actors[j].y + 55 - (actors[j].height >> 1) : actors[j].y - (actors[j].height >> 1);
                    // A bullet of kind 0 is spawned at the victim's centre; type 6 is offset by 24
                    // and 55 pixels as in checkHits. If the pool is full, nothing is spawned.
                    spawnInPool(bullets, bullets.length, 0, 0, ex, ey, 0, 0, 0, 0, 0, player.facing, -1, -1, -1, -1, -1, -1);
                }
                // In a cutscene, a special hit switches a type-7 actor to animation 20.
                if (special && cutscene && actors[j].type == 7) {
                    actors[j].setAnim(20);
                }
            }
        }
    }

    /**
     * Breaks the highest-index touching type-34 object not yet in state 2 and reports true; at
     * most one object changes per call.
     */
    public static boolean hitBreakable(Actor actor) {
        for (int j = objects.length; --j >= 0; ) {
            if (objects[j].active && objects[j].state != 4 && objects[j] != actor && hitTest(actor, objects[j])
                    && objects[j].type == 34 && objects[j].state != 2) {
                objects[j].setAnim(2);
                return true;
            }
        }
        return false;
    }

    /**
     * Damages actors whose box overlaps the given x, y, width, height box by attackPower[0]; a new
     * 4-element array holds each actor's box.
     */
    public static void checkHits(int[] box) {
        int[] monsterBox = new int[4];
        int j = actors.length;
        while (--j >= 0) {
            if (!actors[j].active || actors[j].state == 4) {
                continue;
            }
            monsterBox[2] = actors[j].width;
            monsterBox[3] = actors[j].height;
            // Type 6 actors have their box shifted 24 pixels right and 55 down from x, y.
            monsterBox[0] = actors[j].type == 6 ? actors[j].x + 24 - (monsterBox[2] >> 1) : actors[j].x - (monsterBox[2] >> 1);
            monsterBox[1] = actors[j].type == 6 ? actors[j].y + 55 - monsterBox[3] : actors[j].y - monsterBox[3];
            if (actors[j].type == 2 && (actors[j].state == 5 || actors[j].state == 6 || actors[j].state == 2)
                    || actors[j].type == 7 && (actors[j].state == 8 || actors[j].state == 10 || actors[j].state == 3)
                    || actors[j].type == 0 && actors[j].state == 5 || actors[j].type == 3 && actors[j].state == 0) {
                break;
            }
            if (rectHit(box, monsterBox)) {
                // Types 2, 6, 7 and 8 take damage without the hurt animation or knockback.
                actors[j].hp -= attackPower[0];
                if (actors[j].type != 2 && actors[j].type != 6 && actors[j].type != 7 && actors[j].type != 8) {
                    actors[j].setAnim(3);
                    // Knockback is 5 pixels through nudge, but types 3 and 0 are shifted 3 pixels
                    // directly.
                    if (actors[j].type != 3 && actors[j].type != 0) {
                        actors[j].nudge(player.facing == 0 ? 5 : -5);
                    } else {
                        actors[j].x = player.facing == 0 ? actors[j].x + 3 : actors[j].x - 3;
                    }
                }
                // Type 6 reacts only outside state 5, and switches to animation 4 once hp falls
                // below zero.
                if (actors[j].type == 6) {
                    if (actors[j].state != 5) {
                        if (actors[j].hp < 0) {
                            actors[j].setAnim(4);
                        }
                        actors[j].afterHit();
                    }
                    continue;
                }
                actors[j].afterHit();
            }
        }
    }

    /**
     * Damages objects of types 1, 8, 9, 16, 25 and 34 that are active, not in state 2 and overlap
     * the x, y, width, height box.
     */
    public static void hitBullets(int[] box) {
        int[] objectBox = new int[4];
        for (int j = objects.length; --j >= 0; ) {
            if (!objects[j].active || objects[j].state == 2 || ((objects[j].type != 1 && objects[j].type != 9 && objects[j].type != 8 && objects[j].type != 16 && objects[j].type != 25 && objects[j].type != 34))) {
                continue;
            }
            objectBox[2] = objects[j].width;
            objectBox[3] = objects[j].height;
            objectBox[0] = objects[j].x - (objectBox[2] >> 1);
            objectBox[1] = objects[j].y - objectBox[3];
            // Type 34 loses attackPower[0] plus 1000; every hit object then gets animation 1, and
            // all but type 34 spawn a kind-0 bullet at their centre.
            if (rectHit(box, objectBox)) {
                objects[j].hp -= attackPower[0];
                if (objects[j].type == 34) {
                    objects[j].hp -= 1000;
                    objects[j].setAnim(2);
                }
                objects[j].setAnim(1);
                if (objects[j].type != 34) {
                    spawnInPool(bullets, bullets.length, 0, 0, objects[j].x, objects[j].y - (objects[j].height >> 1), 0, 0, 0, 0, 0, 0, -1, -1, -1, -1, -1, -1);
                }
            }
        }
    }

    // activates the last inactive entry below capacity
    public static boolean spawnInPool(Actor[] pool, int capacity, int type, int sub, int nx, int ny, int dx, int dy, int ctr, int param, int b0, int b1, int b2, int b3, int b4, int b5, int b6, int cnt) {
        // Only the first capacity slots are considered, scanned from the top, so free slots are
        // used from the end first; spawnObjects relies on this to keep slots above its block count
        // free.
        for (int j = capacity; --j >= 0; ) {
            if (!pool[j].active) {
                pool[j].init(type, sub, nx, ny, dx, dy, ctr, param, b0, b1, b2, b3, b4, b5, b6, cnt);
                return true;
            }
        }
        return false;
    }

    /**
     * Tests a 1-pixel strip at a1's feet against the full box of each active solid object type and
     * returns the first type hit, scanning from the highest index, or -1.
     */
    public static int checkLanding(Actor a1) {
        short w1 = a1.width;
        int x1 = a1.x - (w1 >> 1);
        int y1 = a1.y - 1;
        for (int j = objects.length; --j >= 0; ) {
            if (objects[j].active && a1 != objects[j] && (objects[j].type == 3 || objects[j].type == 4 || objects[j].type == 11 || objects[j].type == 19 || objects[j].type == 21 || objects[j].type == 22 || objects[j].type == 27 || objects[j].type == 28 || objects[j].type == 30 || objects[j].type == 5 || objects[j].type == 34)) {
                short w2 = objects[j].width;
                short h2 = objects[j].height;
                int x2 = objects[j].x - (w2 >> 1);
                int y2 = objects[j].y - h2;
                if (GameCore.rectOverlap(x1, y1, w1, 1, x2, y2, w2, h2)) {
                    // Snaps a1's feet to one pixel below the object's top, or 2 pixels for type
                    // 34.
                    a1.y = objects[j].type == 34 ? y2 + 2 : y2 + 1;
                    return objects[j].type;
                }
            }
        }
        return -1;
    }

    /**
     * Treats only effects[0] as a platform, so standing on the skill effect is possible outside
     * forced scroll.
     */
    public static boolean onGround(Actor a1) {
        if (autoWalk) {
            return false;
        }
        short w1 = a1.width;
        int x1 = a1.x - (w1 >> 1);
        int y1 = a1.y - 1;
        if (effects[0].active) {
            short w2 = effects[0].width;
            short h2 = effects[0].height;
            int x2 = effects[0].x - (w2 >> 1);
            int y2 = effects[0].y - 1;
            // The effect's box is extended 5 pixels upward, so feet just above it still land; the
            // actor is then moved to stand at effects[0].y.
            if (GameCore.rectOverlap(x1, y1, w1, 1, x2, y2 - 5, w2, h2 + 5)) {
                a1.y = y2 + 1;
                return true;
            }
        }
        return false;
    }

    /**
     * Draws tiles x1..x2 and y1..y2 inclusive into the back buffer at their screen positions,
     * filling the area with a background colour first.
     */
    private static final void drawTiles(int x1, int y1, int x2, int y2) {
        int i = 0;
        int j = 0;
        int tileIndex = 0;
        // Scenes below 24 use one background colour, the rest another.
        if (sceneId < 24) {
            GameCore.bufferGraphics.setColor(2762876);
        } else {
            GameCore.bufferGraphics.setColor(65596);
        }
        GameCore.bufferGraphics.setClip((x1 << 4) - cameraX, (y1 << 4) - cameraY, ((x2 - x1) + 1) << 4, ((y2 - y1) + 1) << 4);
        GameCore.bufferGraphics.fillRect((x1 << 4) - cameraX, (y1 << 4) - cameraY, ((x2 - x1) + 1) << 4, ((y2 - y1) + 1) << 4);
        j = y2 + 1;
        try {
            while (--j >= y1) {
                int destY = j * tileHeight - cameraY;
                // GameCore.tileIndex is row-major with the scene width from sceneSizes as stride.
                int offset = j * sceneSizes[sceneId << 1];
                i = x2 + 1;
                while (--i >= x1) {
                    int destX = i * tileWidth - cameraX;
                    // Value 0 is an empty cell; value n draws tile n-1 of mapImage, read in rows
                    // of GameCore.mapWidthTiles tiles.
                    if ((tileIndex = GameCore.tileIndex[offset + i]) > 0) {
                        tileIndex--;
                        GameCore.bufferGraphics.setClip(destX, destY, 16, 16);
                        // The image is offset so the wanted tile lands in the 16 by 16 clip: with
                        // 8 tiles per row, value 11 gives tile 10 at column 2, row 1, drawn at
                        // destX - 32, destY - 16.
                        GameCore.bufferGraphics.drawImage(GameCore.mapImage, destX - ((tileIndex % GameCore.mapWidthTiles) << 4), destY - ((tileIndex / GameCore.mapWidthTiles) << 4), 20);
                    }
                }
            }
        } catch (Exception e) {
            // A failure stops the rest of the strip and logs the tile value and position reached.
            System.out.println("FillBuffer: " + e + " tile: " + tileIndex + " x: " + i + " y: " + j);
        }
    }

    /**
     * Cutscene state machine, one step per frame. Scene 0 runs states 0-23 and 63-64, scene 35
     * runs 24-38 and 58-62, scene 45 runs 39-57. Actors are addressed from the end of the pool, so
     * those slots must hold the cutscene characters.
     */
    private static void updateScript() {
        switch (scriptState) {
            case 0:
                if (dialogIndex == 4) {
                    scriptState = 1;
                    showDialog = false;
                }
                break;
            case 1:
                // Pans right 10 pixels per frame until the view's left edge is 100 pixels before
                // the third-from-last actor.
                if ((cameraX += 10) >= actors[actors.length - 1 - 2].x - 100) {
                    cameraX = actors[actors.length - 1 - 2].x - 100;
                    scriptState = 2;
                }
                break;
            case 2:
                // Two actors walk left 5 pixels per frame with the camera locked to the first;
                // below x 100 the dialogue resumes.
                actors[actors.length - 1 - 2].x -= 5;
                actors[actors.length - 1 - 3].x -= 5;
                cameraX = actors[actors.length - 1 - 2].x - 100;
                if (actors[actors.length - 1 - 2].x < 100) {
                    scriptState = 3;
                    showDialog = true;
                    actors[actors.length - 1 - 1].facing = 1;
                }
                break;
            case 3:
                phaseTimer++;
                actors[actors.length - 1 - 1].facing = 0;
                if (phaseTimer > 10) {
                    phaseTimer = 0;
                }
                if (dialogIndex == 7) {
                    scriptState = 4;
                    showDialog = false;
                }
                break;
            case 4:
                // States 4 to 7 lift the second-to-last actor 70 up and 30 left, switch
                // animations, take 100 hp from the third-from-last actor, then put it back; states
                // 12 to 15 repeat this against the fourth-from-last actor.
                actors[actors.length - 1 - 1].setAnim(2);
                if (++phaseTimer > 10) {
                    phaseTimer = 0;
                    scriptState = 5;
                    actors[actors.length - 1 - 1].y -= 70;
                    actors[actors.length - 1 - 1].x -= 30;
                }
                break;
            case 5:
                actors[actors.length - 1 - 1].setAnim(0);
                if (++phaseTimer > 10) {
                    phaseTimer = 0;
                    actors[actors.length - 1 - 1].setAnim(7);
                    scriptState = 6;
                }
                break;
            case 6:
                if (++phaseTimer > 5) {
                    phaseTimer = 0;
                    actors[actors.length - 1 - 2].hp -= 100;
                    actors[actors.length - 1 - 2].setAnim(3);
                    scriptState = 7;
                }
                break;
            case 7:
                actors[actors.length - 1 - 1].setAnim(2);
                if (++phaseTimer > 10) {
                    phaseTimer = 0;
                    actors[actors.length - 1 - 1].y += 70;
                    actors[actors.length - 1 - 1].x += 30;
                    // From here the sequence jumps to the second strike in state 12.
                    scriptState = 12;
                }
                break;
            case 8:
                // State 8 waits 21 frames; the states up to 11 alternate waits with dialogue and
                // change actor facing and animations.
                actors[actors.length - 1 - 1].setAnim(0);
                if (++phaseTimer > 20) {
                    phaseTimer = 0;
                    scriptState = 9;
                    player.setAnim(27);
                }
                break;
            case 9:
                if (++phaseTimer > 20) {
                    phaseTimer = 0;
                    showDialog = true;
                }
                if (dialogIndex == 7) {
                    showDialog = false;
                    scriptState = 10;
                }
                break;
            case 10:
                if (++phaseTimer > 20) {
                    phaseTimer = 0;
                    actors[actors.length - 1 - 1].facing = 1;
                    showDialog = true;
                }
                if (dialogIndex == 11) {
                    // actors.length - 2 is the same slot as actors.length - 1 - 1 used elsewhere.
                    actors[actors.length - 2].facing = 1;
                    showDialog = false;
                    scriptState = 11;
                    actors[actors.length - 1].setAnim(13);
                }
                break;
            case 11:
                if (++phaseTimer > 40) {
                    phaseTimer = 0;
                    actors[actors.length - 1 - 1].facing = 0;
                    showDialog = true;
                }
                if (dialogIndex == 13) {
                    player.setAction((byte) 1);
                }
                if (dialogIndex == 20) {
                    showDialog = false;
                    scriptState = 16;
                }
                break;
            case 12:
                actors[actors.length - 1 - 1].setAnim(2);
                if (++phaseTimer > 10) {
                    phaseTimer = 0;
                    scriptState = 13;
                    actors[actors.length - 1 - 1].y -= 70;
                }
                break;
            case 13:
                actors[actors.length - 1 - 1].setAnim(0);
                if (++phaseTimer > 10) {
                    phaseTimer = 0;
                    actors[actors.length - 1 - 1].setAnim(7);
                    scriptState = 14;
                }
                break;
            case 14:
                if (++phaseTimer > 5) {
                    phaseTimer = 0;
                    actors[actors.length - 1 - 3].hp -= 100;
                    actors[actors.length - 1 - 3].setAnim(3);
                    scriptState = 15;
                }
                break;
            case 15:
                actors[actors.length - 1 - 1].setAnim(2);
                if (++phaseTimer > 10) {
                    phaseTimer = 0;
                    actors[actors.length - 1 - 1].y += 70;
                    // Back at the start height, the script continues with state 8.
                    scriptState = 8;
                }
                break;
            case 16:
                actors[actors.length - 1 - 1].setAnim(2);
                if (++phaseTimer > 10) {
                    phaseTimer = 0;
                    scriptState = 17;
                    actors[actors.length - 1 - 1].y -= 80;
                    actors[actors.length - 1 - 1].x += 25;
                }
                break;
            case 17:
                actors[actors.length - 1 - 1].setAnim(19);
                if (++phaseTimer > 10) {
                    phaseTimer = 0;
                    scriptState = 20;
                    showDialog = true;
                }
                break;
            case 18:
                // The actor slides left 10 pixels per frame and stops at x 50.
                actors[actors.length - 1 - 1].x -= 10;
                if (actors[actors.length - 1 - 1].x < 50) {
                    scriptState = 19;
                    actors[actors.length - 1 - 1].x = 50;
                    actors[actors.length - 1 - 1].setAnim(8);
                }
                break;
            case 19:
                if (++phaseTimer > 10) {
                    phaseTimer = 0;
                    showDialog = true;
                }
                if (dialogIndex == 23) {
                    showDialog = false;
                    scriptState = 63;
                    player.setAction((byte) 2);
                }
                break;
            case 20:
                if (dialogIndex == 21) {
                    showDialog = false;
                    scriptState = 18;
                    actors[actors.length - 1].setAnim(16);
                }
                break;
            case 21:
                if (++phaseTimer > 10) {
                    phaseTimer = 0;
                    actors[actors.length - 1 - 1].setAnim(2);
                    actors[actors.length - 1].setAnim(8);
                    scriptState = 22;
                }
                break;
            case 22:
                if (++phaseTimer > 10) {
                    phaseTimer = 0;
                    actors[actors.length - 1 - 1].active = false;
                    actors[actors.length - 1].active = false;
                    scriptState = 23;
                }
                break;
            case 23:
                if (++phaseTimer > 15) {
                    showDialog = true;
                }
                if (dialogIndex == 32) {
                    cutscene = false;
                }
                break;
            case 24:
                // Scene 35 starts here: after 2 frames the player walks.
                if (++phaseTimer > 1) {
                    phaseTimer = 0;
                    player.setAction((byte) 2);
                    scriptState = 25;
                }
                break;
            case 25:
                // The player walks right 5 pixels per frame with the camera kept at 50 pixels left
                // and 150 above them, until within 100 pixels of the last actor.
                player.nudge(5);
                cameraY = player.y - 150;
                cameraX = player.x - 50;
                if (GameCore.absDiff(player.x, actors[actors.length - 1].x) < 100) {
                    scriptState = 58;
                    player.setAction((byte) 7);
                }
                break;
            case 26:
                if (++phaseTimer > 30) {
                    phaseTimer = 0;
                    showDialog = true;
                }
                if (dialogIndex == 11) {
                    showDialog = false;
                    actors[actors.length - 1].setAnim(5);
                    scriptState = 27;
                }
                break;
            case 27:
                // Waits 76 frames before the last actor's next animation.
                if (++phaseTimer > 75) {
                    phaseTimer = 0;
                    actors[actors.length - 1].setAnim(20);
                    scriptState = 60;
                }
                break;
            case 28:
                // Waits for the opening wipe to finish, then 15 more frames.
                if (!fading && ++phaseTimer > 15) {
                    phaseTimer = 0;
                    showDialog = true;
                    player.setAnim(27);
                    scriptState = 33;
                    actors[actors.length - 2].setAnim(23);
                    actors[actors.length - 2].active = true;
                }
                break;
            case 29:
                // The player and camera move right together until autoWalk becomes true, which
                // ends the cutscene.
                player.nudge(5);
                cameraX += 5;
                if (autoWalk) {
                    showDialog = false;
                    cutscene = false;
                }
                break;
            case 30:
                // Restarts the opening wipe and places the player 50 pixels right of and 158
                // pixels below the camera.
                fadeTop = 0;
                fadeBottom = 104;
                fading = true;
                scriptState = 28;
                player.x = cameraX + 50;
                player.y = cameraY + 158;
                break;
            case 31:
                scriptState = 29;
                player.setAction((byte) 2);
                break;
            case 32:
                // Waits 9 frames before state 30.
                if (++phaseTimer > 8) {
                    phaseTimer = 0;
                    scriptState = 30;
                }
                break;
            case 33:
                if (dialogIndex == 2) {
                    actors[actors.length - 2].facing = 0;
                    actors[actors.length - 2].setAnim(13);
                    actors[actors.length - 2].x = cameraX + 176 - 30;
                    actors[actors.length - 2].y = cameraY + 120;
                    spawnInPool(objects, objects.length, 35, 2, actors[actors.length - 2].x + 10, actors[actors.length - 2].y - 50, -1, -1, -1, -1, -1, 0, -1, -1, -1, -1, -1, -1);
                    showDialog = false;
                    scriptState = 34;
                }
                break;
            case 34:
                if (++phaseTimer > 25) {
                    phaseTimer = 0;
                    showDialog = true;
                }
                if (dialogIndex == 7) {
                    showDialog = false;
                    scriptState = 35;
                }
                break;
            case 35:
                if (++phaseTimer > 20) {
                    phaseTimer = 0;
                    actors[actors.length - 1 - 1].setAnim(13);
                    scriptState = 36;
                }
                break;
            case 36:
                if (++phaseTimer > 5) {
                    phaseTimer = 0;
                    actors[actors.length - 1 - 1].active = false;
                    player.setAction((byte) 1);
                    scriptState = 37;
                }
                break;
            case 37:
                if (++phaseTimer > 15) {
                    phaseTimer = 0;
                    scriptState = 38;
                    showDialog = true;
                }
                break;
            case 38:
                if (dialogIndex == 9) {
                    cutscene = false;
                    sceneReady = false;
                    autoWalk = true;
                }
                break;
            case 39:
                // Scene 45 starts here: the player moves 5 pixels left and 10 down, and the camera
                // follows for a few frames.
                player.facing = 1;
                player.setAction((byte) 2);
                player.moveBy(-5, 10);
                scriptState = 40;
                updateCamera();
                break;
            case 40:
                updateCamera();
                if (++phaseTimer > 2) {
                    phaseTimer = 0;
                    scriptState = 41;
                }
                break;
            case 41:
                updateCamera();
                if (++phaseTimer > 12) {
                    // The camera is then set to 90 pixels left of actors[0].
                    cameraX = actors[0].x - 90;
                    phaseTimer = 0;
                    scriptState = 42;
                }
                break;
            case 42:
                if (++phaseTimer > 20) {
                    phaseTimer = 0;
                    scriptState = 43;
                    actors[0].facing = 1;
                    showDialog = true;
                }
                break;
            case 43:
                if (dialogIndex == 13) {
                    showDialog = false;
                    scriptState = 44;
                }
                break;
            case 44:
                if (++phaseTimer > 20) {
                    phaseTimer = 0;
                    actors[0].setAnim(0);
                    cutscene = false;
                }
                break;
            case 45:
                // actors[0] drops by its speed plus 4 pixels per frame until level with the
                // player.
                actors[0].y += actors[0].speed + 4;
                if (actors[0].y > player.y) {
                    actors[0].y = player.y;
                    actors[0].facing = (byte) (actors[0].x < player.x ? 1 : 0);
                    player.facing = actors[0].facing;
                    scriptState = 46;
                }
                break;
            case 46:
                if (++phaseTimer > 10) {
                    cameraX = actors[0].x - 80;
                    showDialog = true;
                }
                if (dialogIndex == 22) {
                    phaseTimer = 0;
                    showDialog = false;
                    player.setAction((byte) 9);
                    scriptState = 47;
                }
                break;
            case 47:
                if (++phaseTimer > 15) {
                    phaseTimer = 0;
                    player.setAction((byte) 9);
                    scriptState = 50;
                }
                break;
            case 48:
                // Player and camera move 5 pixels per frame in the facing direction until within
                // 40 pixels of actors[0].
                cameraX += player.facing == 0 ? 5 : -5;
                player.nudge(player.facing == 0 ? 5 : -5);
                if (GameCore.absDiff(player.x, actors[0].x) < 40) {
                    scriptState = 49;
                }
                break;
            case 49:
                if (++phaseTimer > 10) {
                    phaseTimer = 0;
                    player.setAction((byte) 20);
                    scriptState = 52;
                }
                break;
            case 50:
                if (++phaseTimer > 15) {
                    phaseTimer = 0;
                    player.setAction((byte) 9);
                    scriptState = 51;
                }
                break;
            case 52:
                if (++phaseTimer > 20) {
                    phaseTimer = 0;
                    // Offsets 0, 8, ..., 168: one bar start every 8 pixels across the 176-pixel
                    // width.
                    int[] arr = new int[22];
                    for (int i = 0; i < arr.length; i++) {
                        arr[i] = i << 3;
                    }
                    wipeBarX = arr;
                    wipeTime = System.currentTimeMillis();
                    scriptState = 53;
                }
                break;
            case 53:
                // Every 200 ms the bars widen by one pixel; at 8 they cover the screen, about 1.6
                // seconds, and the player is moved 100 right and 16 down before screen 25.
                if (wipeWidth < 8) {
                    if (System.currentTimeMillis() - wipeTime > 200L) {
                        wipeWidth++;
                        wipeTime = System.currentTimeMillis();
                    }
                    break;
                }
                wipeWidth = 0;
                player.x += 100;
                player.y += 16;
                GameCore.setScene((byte) 25);
                scriptState = 54;
                break;
            case 54:
                if (++phaseTimer > 60) {
                    phaseTimer = 0;
                    showDialog = true;
                }
                if (dialogIndex == 24) {
                    scriptState = 55;
                    showDialog = false;
                }
                break;
            case 55:
                if (!showDialog) {
                    showDialog = false;
                    scriptState = 56;
                }
                break;
            case 56:
                // Waits 128 frames, about 5 seconds at the 40 ms frame time.
                if (++phaseTimer > 127) {
                    phaseTimer = 0;
                    scriptState = 57;
                }
                break;
            case 57:
                // Re-requests screen 25 on every frame while this state holds.
                cutscene = false;
                GameCore.setScene((byte) 25);
                break;
            case 58:
                if (++phaseTimer > 20) {
                    phaseTimer = 0;
                    showDialog = true;
                }
                if (dialogIndex == 1) {
                    showDialog = false;
                    scriptState = 59;
                    player.setAction((byte) 2);
                }
                break;
            case 59:
                player.nudge(5);
                cameraX = player.x - 80;
                if (GameCore.absDiff(player.x, actors[actors.length - 1].x) < 30) {
                    scriptState = 26;
                    player.setAction((byte) 3);
                    // Two bullets, kinds 0 and 3, appear at the player's centre, the second 10
                    // pixels higher.
                    spawnInPool(bullets, bullets.length, 0, 0, player.x, player.y - (player.height >> 1), 0, 0, 0, 0, 0, 0, -1, -1, -1, -1, -1, -1);
                    spawnInPool(bullets, bullets.length, 3, 0, player.x, player.y - (player.height >> 1) - 10, 0, 0, 0, 0, 0, 0, -1, -1, -1, -1, -1, -1);
                }
                break;
            case 60:
                // The last actor moves 5 right and 5 up per frame for 11 frames.
                actors[actors.length - 1].x += 5;
                actors[actors.length - 1].y -= 5;
                if (++phaseTimer > 10) {
                    phaseTimer = 0;
                    scriptState = 61;
                }
                break;
            case 61:
                if (++phaseTimer > 10) {
                    // Once shown, phaseTimer is pinned at 11 so the dialogue stays shown every
                    // frame.
                    phaseTimer = 11;
                    showDialog = true;
                }
                if (dialogIndex == 12) {
                    showDialog = false;
                    scriptState = 62;
                }
                break;
            case 62:
                // Entering with phaseTimer at 11, the last actor moves right for 28 frames (140
                // pixels), then the dialogue shows and the actor is removed.
                if (++phaseTimer < 40) {
                    actors[actors.length - 1].x += 5;
                } else {
                    showDialog = true;
                    phaseTimer = 41;
                    actors[actors.length - 1].active = false;
                }
                if (dialogIndex == 14) {
                    phaseTimer = 0;
                    showDialog = false;
                    scriptState = 31;
                }
                break;
            case 63:
                // The player walks right 5 pixels per frame until phaseTimer passes 15.
                player.nudge(5);
                if (++phaseTimer > 15) {
                    phaseTimer = 0;
                    scriptState = 64;
                    player.setAction((byte) 7);
                }
                break;
            case 64:
                if (++phaseTimer > 20) {
                    showDialog = true;
                }
                if (dialogIndex == 30) {
                    showDialog = false;
                    scriptState = 21;
                    actors[actors.length - 1].setAnim(14);
                    actors[actors.length - 1].x = 80;
                }
                break;
            default:
                break;
        }
        // The script moves the camera directly, so it is clamped again here.
        cameraX = cameraX < 0 ? 0 : cameraX;
        cameraX = cameraX > mapWidth - 176 ? mapWidth - 176 : cameraX;
        cameraY = cameraY < 0 ? 0 : cameraY;
        cameraY = cameraY >= mapHeight - 208 ? mapHeight - 208 : cameraY;
    }

    /**
     * Updates active entries from the last slot down. Each entry has its own try block, so one
     * failing update is logged and the rest still run.
     */
    private static void updateAll(Actor[] pool) {
        int j = pool.length;
        while (--j >= 0) {
            try {
                if (pool[j].active) {
                    // In battle mode only objects of type 10 or 7 update; other pools always
                    // update.
                    if (pool == objects) {
                        if (!battleMode) {
                            pool[j].update();
                        } else if (pool[j].type == 10 || pool[j].type == 7) {
                            pool[j].update();
                        }
                    } else {
                        pool[j].update();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One try block covers the loop, so an exception stops painting the remaining lower-index
     * entries for that paint.
     */
    private static void paintAll(Actor[] pool, Graphics graphics) {
        try {
            int j = pool.length;
            while (--j >= 0) {
                if (pool[j].active) {
                    pool[j].paint(graphics);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returning to the foreground restores the screen remembered in dialogState, except on the
     * pause menu.
     */
    protected final void showNotify() {
        if (dialogState != -1 && screenState != 16) {
            GameCore.setScene(dialogState);
        }
    }

    /**
     * Clears all key masks so nothing stays held while the canvas is hidden; during world play it
     * opens the pause menu.
     */
    protected final void hideNotify() {
        clearKeys();
        if (!appPaused) {
            if (screenState == 5) {
                GameCore.setScene((byte) 16);
            } else {
                GameCore.changeScene((byte) 7);
            }
        }
    }

    /**
     * Draws the world: moves the back buffer by the camera change, redraws the uncovered tile
     * strips, then paints objects, effects, actors, the player and bullets, the HUD or letterbox,
     * and the opening wipe.
     */
    private void drawWorld(Graphics graphics) {
        int debugStep = 0;
        try {
            short sceneHeight = sceneSizes[(sceneId << 1) + 1];
            short sceneWidth = sceneSizes[sceneId << 1];
            try {
                // With cameraX 100, the first column is 6 and the last is 276 / 16 = 17, raised to
                // 18 by the remainder and clamped to the scene width.
                firstTileX = cameraX / tileWidth;
                if (firstTileX < 0) {
                    firstTileX = 0;
                }
                firstTileY = cameraY / tileHeight;
                if (firstTileY < 0) {
                    firstTileY = 0;
                }
                lastTileX = (cameraX + 176) / tileWidth;
                if ((cameraX + 176) % tileWidth != 0) {
                    lastTileX++;
                }
                if (lastTileX > sceneWidth - 1) {
                    lastTileX = sceneWidth - 1;
                }
                lastTileY = (cameraY + 208) / tileHeight;
                if ((cameraY + 208) % tileHeight != 0) {
                    lastTileY++;
                }
                if (lastTileY > sceneHeight - 1) {
                    lastTileY = sceneHeight - 1;
                }
            } catch (Exception e) {
                System.out.println("screenchage: " + e);
            }
            debugStep = 1;
            // shift the tile buffer by the camera movement and redraw only the uncovered strips
            if (lastCameraX != cameraX || lastCameraY != cameraY) {
                GameCore.bufferGraphics.setClip(0, 0, 176, 208);
                // The buffer is copied onto itself through the half buffer in two 88-pixel halves.
                // When content moves right, the right half is copied first so the left half's copy
                // does not overwrite it before it is read; moving the other way uses the reverse
                // order.
                if (cameraX < lastCameraX) {
                    GameCore.halfBufferGraphics.drawImage(GameCore.bufferImage, -88, 0, 20);
                    GameCore.bufferGraphics.drawImage(GameCore.halfBufferImage, lastCameraX + 88 - cameraX, lastCameraY - cameraY, 20);
                    GameCore.halfBufferGraphics.drawImage(GameCore.bufferImage, 0, 0, 20);
                    GameCore.bufferGraphics.drawImage(GameCore.halfBufferImage, lastCameraX - cameraX, lastCameraY - cameraY, 20);
                } else {
                    GameCore.halfBufferGraphics.drawImage(GameCore.bufferImage, 0, 0, 20);
                    GameCore.bufferGraphics.drawImage(GameCore.halfBufferImage, lastCameraX - cameraX, lastCameraY - cameraY, 20);
                    GameCore.halfBufferGraphics.drawImage(GameCore.bufferImage, -88, 0, 20);
                    GameCore.bufferGraphics.drawImage(GameCore.halfBufferImage, lastCameraX + 88 - cameraX, lastCameraY - cameraY, 20);
                }
                debugStep = 2;
                // Moving right redraws the columns from the old right edge to lastTileX; moving
                // left redraws from firstTileX to the old left column. Vertical moves do the same
                // with rows.
                if (lastCameraX < cameraX) {
                    debugStep = 3;
                    drawTiles((lastCameraX + 176) / tileWidth, firstTileY, lastTileX, lastTileY);
                    debugStep = 4;
                } else if (lastCameraX > cameraX) {
                    debugStep = 5;
                    drawTiles(firstTileX, firstTileY, lastCameraX / tileWidth, lastTileY);
                    debugStep = 6;
                }
                if (lastCameraY < cameraY) {
                    debugStep = 7;
                    drawTiles(firstTileX, (lastCameraY + 208) / tileHeight, lastTileX, lastTileY);
                    debugStep = 8;
                } else if (lastCameraY > cameraY) {
                    debugStep = 9;
                    drawTiles(firstTileX, firstTileY, lastTileX, (lastCameraY / tileHeight) + 1);
                    debugStep = 10;
                }
            }
            graphics.setClip(0, 0, 176, 208);
            // Anchor 20 places the buffer's top-left at the origin.
            graphics.drawImage(GameCore.bufferImage, 0, 0, 20);
            debugStep = 11;
            // Stored only after a successful draw.
            lastCameraX = cameraX;
            lastCameraY = cameraY;
        } catch (Exception e) {
            System.out.println("Ground_Draw:" + e + " debug = " + debugStep);
        }
        // Later pools draw on top: bullets over the player, the player over actors.
        paintAll(objects, graphics);
        paintAll(effects, graphics);
        paintAll(actors, graphics);
        player.paint(graphics);
        paintAll(bullets, graphics);
        if (!cutscene && !battleMode) {
            try {
                // Health bar width is curValues[0] * (maxValues[0] + 20) / roleBloodMax[0], so a
                // full bar is maxValues[0] + 20 pixels; 150 of 300 with maxValues[0] 20 gives 20.
                int bloodWidth = player.curValues[0] * (player.maxValues[0] + 20) / roleBloodMax[0];
                GameCore.drawClippedImage(graphics, GameCore.uiImages[0], 0, 0, 0, 0, 76, 23);
                GameCore.drawClippedImage(graphics, GameCore.uiImages[0], 8, 5, 0, 27, bloodWidth, 4);
                // The magic bar uses the same formula with index 1, one row lower in the HUD
                // image.
                int magicWidth = player.curValues[1] * (player.maxValues[1] + 20) / roleBloodMax[1];
                GameCore.drawClippedImage(graphics, GameCore.uiImages[0], 8, 10, 0, 23, magicWidth, 4);
                graphics.setClip(125, 4, 60, 60);
                graphics.setColor(7888927);
                graphics.drawRoundRect(126, 5, 45, 15, 8, 8);
                graphics.setColor(2558729);
                graphics.drawRoundRect(127, 6, 43, 13, 8, 8);
                graphics.setColor(0);
                graphics.fillRoundRect(128, 7, 42, 12, 8, 8);
                GameCore.drawNumber(graphics, gold, 149, 9, 5, 8, 16, 2, GameCore.injureNumImage);
                // magic regenerates slowly
                player.animTick++;
                // Magic regenerates in the paint path: every 21 paints it gains 5, capped at
                // roleBloodMax[1].
                if (player.animTick > 20) {
                    player.animTick = 0;
                    player.curValues[1] += 5;
                    if (player.curValues[1] > roleBloodMax[1]) {
                        player.curValues[1] = roleBloodMax[1];
                    }
                }
            } catch (Exception e) {
                System.out.println("gameRole -> drawBlood: " + e + "GameScreen.ROLE_BLOOD[0] = " + roleBloodMax[0]);
            }
        }
        // Cutscenes draw 30-pixel black bars at the top and bottom instead of the HUD bars.
        if (cutscene) {
            graphics.setClip(0, 0, 176, 208);
            graphics.setColor(0);
            graphics.fillRect(0, 0, 176, 30);
            graphics.fillRect(0, 178, 176, 30);
            if (showDialog) {
                drawDialogBox(graphics);
            }
            // The bars are drawn only while state 53 grows them.
            if (scriptState == 53) {
                drawWipe(graphics, wipeBarX);
            }
            // Scene 45 hides the softkey icons during its cutscene.
            if (sceneId != 45) {
                drawHud(graphics, false);
            }
        } else {
            drawHud(graphics, true);
        }
        // The two bars start at 0 and 104, move 12 pixels apart per paint, and fading ends when
        // the lower one passes 208, after 9 paints (104 + 108 = 212).
        if (fading) {
            graphics.setClip(0, fadeTop, 176, 104);
            graphics.setColor(0);
            graphics.fillRect(0, fadeTop, 176, 104);
            graphics.setClip(0, fadeBottom, 176, 104);
            graphics.setColor(0);
            graphics.fillRect(0, fadeBottom, 176, 104);
            fadeTop -= 12;
            fadeBottom += 12;
            if (fadeBottom > 208) {
                fading = false;
            }
        }
    }

    /**
     * Builds the current sceneId: script setup, player placement, fresh bullet, object and actor
     * pools from the scene tables, checkpoint resume, camera setup and a full tile-buffer draw. It
     * sets GameCore.loadFinished once the scene is ready.
     */
    public static final void loadScene() {
        GameCore.releaseResources();
        GameCore.addLoadProgress(5);
        switch (sceneId) {
            case 0:
                // Scene 0's opening cutscene starts only when GameCore.menuLoaded is false, which
                // the new-game path arranges.
                if (!GameCore.menuLoaded) {
                    dialogIndex = 0;
                    chapterIdx = 0;
                    scriptState = 0;
                    cutscene = true;
                    showDialog = true;
                    menuItems = null;
                    menuItems = GameCore.splitPipe(GameData.dialogueLines[chapterIdx][dialogIndex]);
                }
                break;
            case 35:
                cutscene = true;
                scriptState = 24;
                dialogIndex = 0;
                chapterIdx = 1;
                menuItems = null;
                menuItems = GameCore.splitPipe(GameData.dialogueLines[chapterIdx][dialogIndex]);
                break;
            case 45:
                scriptState = 39;
                cutscene = true;
                menuItems = null;
                dialogIndex = 0;
                chapterIdx = 3;
                menuItems = GameCore.splitPipe(GameData.dialogueLines[chapterIdx][dialogIndex]);
                break;
            default:
                break;
        }
        short startY = (short) (sceneId == 16 ? 114 : 0);
        // player.y == 0 marks a fresh start: the scene start from entry 0 of sceneStarts is used,
        // 114 pixels lower in scene 16. Otherwise the exit's arrival point from setScene is used.
        player.x = player.y == 0 ? (int) sceneStarts[sceneId][1] : (int) spawnX;
        player.y = player.y == 0 ? sceneStarts[sceneId][2] + startY : (int) spawnY;
        // The player faces by side: left of x 150 faces 0, otherwise 1.
        player.facing = (byte) (player.x < 150 ? 0 : 1);
        GameCore.addLoadProgress(5);
        for (int i = 0; i < effects.length; i++) {
            if (effects[i].active) {
                effects[i].active = false;
            }
        }
        short limit = (short) (spawnData[sceneId].length / 3);
        bullets = null;
        // One bullet slot per pickup triple plus 20 free; index i ties slot i to pickupFlags entry
        // i.
        Bullet[] tmp = new Bullet[limit + 20];
        for (int i = tmp.length - 1; i >= 0; i--) {
            tmp[i] = new Bullet();
            tmp[i].index = (short) i;
        }
        bullets = tmp;
        GameCore.addLoadProgress(5);
        for (int i = limit; --i >= 0; ) {
            // Collected pickups (flag -1) stay inactive.
            if (pickupFlags[sceneId][bullets[i].index] != -1) {
                // Types 2 and 5 are rewritten to 6 in the shared table, so the change lasts for
                // later loads of the scene in this session.
                if (spawnData[sceneId][i * 3] == 2 || spawnData[sceneId][i * 3] == 5) {
                    spawnData[sceneId][i * 3] = 6;
                }
                bullets[i].init(2, 11, spawnData[sceneId][i * 3 + 1], spawnData[sceneId][i * 3 + 2], -10, 8, 3, 3, spawnData[sceneId][i * 3], 0, 5, -1, -1, -1, -1, -1);
            }
        }
        objects = null;
        // One object per 16-short block plus spare slots: 12 for scene 22, 30 for scene 35, 20 for
        // scene 45 and 5 otherwise, for objects spawned later such as the one in script state 33.
        short tileCount = (short) (tileData[sceneId].length >> 4);
        short capacity;
        switch (sceneId) {
            case 22:
                capacity = (short) (tileCount + 12);
                break;
            case 35:
                capacity = (short) (tileCount + 30);
                break;
            case 45:
                capacity = (short) (tileCount + 20);
                break;
            default:
                capacity = (short) (tileCount + 5);
                break;
        }
        GameObject[] objs = new GameObject[capacity];
        for (int i = objs.length; --i >= 0; ) {
            objs[i] = new GameObject();
            objs[i].index = (short) i;
        }
        objects = objs;
        GameCore.addLoadProgress(5);
        // Objects must exist before actors are spawned because spawnObjects phase 0 fills slot i
        // from block i.
        spawnObjects(tileCount, tileData, (byte) 0);
        GameCore.addLoadProgress(20);
        actors = null;
        short objCount = (short) (objectData[sceneId].length >> 4);
        // Scenes 9, 16, 28 and 32 get two actor slots above the block count.
        int actorCap = sceneId != 9 && sceneId != 16 && sceneId != 28 && sceneId != 32 ? (int) objCount : objCount + 2;
        Monster[] pool = new Monster[actorCap];
        for (int i = pool.length - 1; i >= 0; i--) {
            pool[i] = new Monster();
            pool[i].index = (byte) i;
        }
        actors = pool;
        // Actors go through spawnInPool with the block count as capacity, so block 0 takes slot
        // count-1 and any extra slots stay free.
        spawnObjects(objCount, objectData, (byte) 1);
        lastScene = sceneId;
        // Reaching a scene listed in GameData.indexTable for the first time records it and saves.
        if (maxScene < sceneId) {
            for (int i = 0; i < GameData.indexTable.length; i++) {
                if (sceneId == GameData.indexTable[i]) {
                    maxScene = sceneId;
                    saveGame();
                    break;
                }
            }
        }
        GameCore.addLoadProgress(10);
        // The starting view puts the feet 180 pixels down and the player 123 or 35 pixels from the
        // left depending on facing; the clamp below fixes any map overrun.
        cameraY = player.y - 180;
        cameraX = player.facing == 1 ? player.x - 88 - 35 : player.x - 35;
        scrollMin = 0;
        scrollMax = 240;
        fadeTop = 0;
        fadeBottom = 104;
        fading = true;
        // The player's stageType picks the starting action: 1 for types 2 and 3, 10 for types 11
        // and 14.
        switch (player.stageType) {
            case 2:
                player.setAction((byte) 1);
                break;
            case 3:
                player.setAction((byte) 1);
                break;
            case 11:
                player.setAction((byte) 10);
                break;
            case 14:
                player.setAction((byte) 10);
                break;
            default:
                break;
        }
        // resume at the last reached checkpoint
        if (sceneId == 37 && chapterUnlocks[1] >= 1) {
            // Resuming scene 37 restores full health, puts the view 208 pixels below the last
            // threshold and the player 150 pixels down and centred, with the frozen climb on.
            cameraY = GameData.pairTable[1][chapterUnlocks[1] - 1] + 208;
            player.curValues[0] = roleBloodMax[0];
            player.y = cameraY + 150;
            player.x = cameraX + 88;
            freezeCamera = true;
        }
        // Resuming scene 35 starts forced scroll with the view 176 pixels before the last
        // threshold, skips the cutscene, and moves objects[0] under the player's feet.
        if (sceneId == 35 && chapterUnlocks[0] >= 1) {
            cameraX = GameData.pairTable[0][chapterUnlocks[0] - 1] - 176;
            player.curValues[0] = roleBloodMax[0];
            player.y = cameraY + 104 + 30;
            player.x = cameraX + 88;
            objects[0].x = player.x;
            objects[0].y = player.y + objects[0].height - 1;
            autoWalk = true;
            cutscene = false;
        }
        // Set before the tile draw, which runs in its own try block and logs failures without
        // undoing this.
        GameCore.loadFinished = true;
        short rows = sceneSizes[(sceneId << 1) + 1];
        short cols = sceneSizes[sceneId << 1];
        try {
            // Clamped before the tile range is computed, so the first draw covers exactly the
            // view.
            if (cameraX < 0) {
                cameraX = 0;
            } else if (cameraX > mapWidth - 176) {
                cameraX = mapWidth - 176;
            }
            if (cameraY < 0) {
                cameraY = 0;
            } else if (cameraY > mapHeight - 208) {
                cameraY = mapHeight - 208;
            }
            int x2 = ((cameraX + 176) / tileWidth) > cols - 1 ? cols - 1 : (cameraX + 176) / tileWidth;
            int y2 = ((cameraY + 208) / tileHeight) > rows - 1 ? rows - 1 : (cameraY + 208) / tileHeight;
            // The stored position matches the full draw below, so the first drawWorld does not
            // shift the buffer.
            lastCameraX = cameraX;
            lastCameraY = cameraY;
            drawTiles(cameraX / tileWidth, cameraY / tileHeight, x2, y2);
        } catch (Exception e) {
            System.out.println("bufferInit: " + e + " scene: " + sceneId);
        }
        GameCore.addLoadProgress(136);
    }

    /**
     * Moves to another scene through an exit: resets per-scene flags, sets the arrival point from
     * entry spawnIndex of the new scene's sceneStarts, then shows either the stage map or the
     * loading screen, which loads the scene.
     */
    private static void setScene(byte nextSceneId, byte spawnIndex) {
        // Marking the menu as loaded keeps scene 0's opening cutscene from restarting.
        GameCore.menuLoaded = true;
        GameCore.loadFinished = false;
        freezeCamera = false;
        sceneReady = false;
        cameraLocked = false;
        touchedTrap = false;
        sceneId = nextSceneId;
        // Each entry is 5 shorts, and its x boundary and y wall double as the arrival point.
        spawnX = sceneStarts[sceneId][spawnIndex * 5 + 1];
        spawnY = sceneStarts[sceneId][spawnIndex * 5 + 2];
        // Scene 3 entered by any entry but the first, before the boss flag is set, arrives 100
        // pixels lower.
        if (sceneId == 3 && !hasBoss && spawnIndex != 0) {
            spawnY = (short) (sceneStarts[sceneId][spawnIndex * 5 + 2] + 100);
        }
        boolean triggered = false;
        // entering a new chapter first shows the stage map
        for (int i = 0; i < (GameData.itemIds.length >> 1); i++) {
            if (sceneId != GameData.itemIds[i << 1]) {
                continue;
            }
            // GameData.itemIds holds (scene, chapter) pairs. Only a move to a higher scene number
            // than the last loaded one opens the stage map (21, which chains to 22 and 23).
            if (lastScene < sceneId) {
                chapterSel = GameData.itemIds[(i << 1) + 1];
                // Once maxChapter is 6 it is no longer changed here.
                if (maxChapter != 6) {
                    maxChapter = GameData.itemIds[(i << 1) + 1];
                }
                GameCore.setScene((byte) 21);
                triggered = true;
            }
            break;
        }
        // Any other move goes straight to the loading screen.
        if (!triggered) {
            GameCore.setScene((byte) 4);
        }
    }

    /**
     * Reads count 16-short blocks of the current scene. Phase 0 initialises objects[i] for block
     * i, adjusted by tileFlags; phase 1 fills the actor pool.
     */
    private static void spawnObjects(short count, short[][] blocks, byte phase) {
        for (int i = 0; i < count; i++) {
            // Layout: type, sub, then 14 parameters; the tenth field is narrowed to a byte.
            byte type = (byte) blocks[sceneId][i << 4];
            byte sub = (byte) blocks[sceneId][(i << 4) + 1];
            short p0 = blocks[sceneId][(i << 4) + 2];
            short p1 = blocks[sceneId][(i << 4) + 3];
            short p2 = blocks[sceneId][(i << 4) + 4];
            short p3 = blocks[sceneId][(i << 4) + 5];
            short p4 = blocks[sceneId][(i << 4) + 6];
            short p5 = blocks[sceneId][(i << 4) + 7];
            short p6 = blocks[sceneId][(i << 4) + 8];
            byte p7 = (byte) blocks[sceneId][(i << 4) + 9];
            short p8 = blocks[sceneId][(i << 4) + 10];
            short p9 = blocks[sceneId][(i << 4) + 11];
            short p10 = blocks[sceneId][(i << 4) + 12];
            short p11 = blocks[sceneId][(i << 4) + 13];
            short p12 = blocks[sceneId][(i << 4) + 14];
            short p13 = blocks[sceneId][(i << 4) + 15];
            switch (phase) {
                case 0:
                    // Type 34 ignores tileFlags and is always created as stored.
                    if (type == 34) {
                        objects[i].init(type, sub, p0, p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11, p12, p13);
                        break;
                    }
                    switch (tileFlags[sceneId][objects[i].index]) {
                        // Flag -1 leaves the slot inactive.
                        case -1:
                            break;
                        case 2:
                        case 4:
                        case 5:
                            // Flags 2, 4 and 5 replace the stored sub value.
                            objects[i].init(type, tileFlags[sceneId][objects[i].index], p0, p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11, p12, p13);
                            break;
                        case 3:
                            // Flag 3 forces sub 0 and y 150.
                            objects[i].init(type, 0, p0, 150, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11, p12, p13);
                            break;
                        case 8:
                            // Flag 8 places the object at the fixed position 602, 260.
                            objects[i].init(type, sub, 602, 260, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11, p12, p13);
                            break;
                        case 9:
                            // Flag 9 places it at the scene's saved progress pair; in scene 4 the
                            // player is also raised so the feet are no lower than its top plus
                            // one.
                            objects[i].init(type, sub, progress[sceneId][0], progress[sceneId][1], p2, p3, p4, p5, p6, p7, p8, p9, p10, p11, p12, p13);
                            if (sceneId == 4 && player.y > progress[sceneId][1] - p3 + 1) {
                                player.y = progress[sceneId][1] - p3 + 1;
                            }
                            break;
                        default:
                            objects[i].init(type, sub, p0, p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11, p12, p13);
                            break;
                    }
                    break;
                case 1:
                    // With capacity equal to count, block i lands in slot count-1-i.
                    spawnInPool(actors, count, type, sub, p0, p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11, p12, p13);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Items are 18 pixels apart and vertically centred; with 4 items the first is at (208 - 72) /
     * 2 = 68, and each is centred at 14 pixels per character.
     */
    private static void drawMenu(Graphics graphics) {
        graphics.setClip(0, 0, 176, 208);
        short startY = (short) (208 - menuItems.length * 18 >> 1);
        graphics.setClip(0, 0, 176, 208);
        for (byte i = 0; i < menuItems.length; i++) {
            short drawX = (short) (176 - menuItems[i].length() * 14 >> 1);
            boolean bg;
            int color;
            if (i == menuSel) {
                bg = false;
                color = -1;
            } else {
                // Unselected items whose text starts with the shop entry's text get the background
                // flag.
                bg = menuItems[i].startsWith("\u8fdb\u5165\u5546\u57ce");
                color = -4690935;
            }
            textRenderer.drawText(graphics, menuItems[i], color, drawX, startY + i * 18, 176, bg, 0);
        }
    }

    /**
     * Up and down masks move menuSel with wrap-around; a confirm mask runs the action of the
     * selected item, picked by matching the item text's ending against fixed strings in order.
     */
    private static void handleMenu() {
        // The pre-decrement and pre-increment in the conditions move the selection and test for
        // wrap in one step.
        if ((isKeyPressed(1024) || isKeyPressed(4)) && --menuSel < 0) {
            menuSel = (short) (menuItems.length - 1);
        }
        if ((isKeyPressed(2048) || isKeyPressed(256)) && ++menuSel > menuItems.length - 1) {
            menuSel = 0;
        }
        // Confirm is any of masks 32, 16384 and 32768, the same set the dialogue and popups use.
        if (isKeyPressed(32) || isKeyPressed(16384) || isKeyPressed(32768)) {
            if (menuItems[menuSel].endsWith("\u5173\u5361\u9009\u62e9")) {
                // Chapter select reloads the save and rewrites it, then sets maxChapter to 1,
                // clears maxScene and lastScene, fills health and opens the stage map through
                // screen 22.
                resetGame();
                loadGame();
                GameCore.saveGame();
                maxChapter = 1;
                maxScene = -1;
                lastScene = -1;
                player.curValues[0] = roleBloodMax[0];
                GameCore.setScene((byte) 22);
            } else if (menuItems[menuSel].endsWith("\u65b0\u6e38\u620f")) {
                // With no save a fresh game starts at once; with a save a popup appears, and its
                // confirm starts a fresh game in run.
                if (!hasSave()) {
                    resetGame();
                    GameCore.saveGame();
                    player.y = 0;
                    GameCore.menuLoaded = false;
                    GameCore.setScene((byte) 4);
                    loadingTip = (byte) GameCore.randomRange(0, GameData.tipTexts.length - 1);
                } else {
                    GameCore.setScene((byte) 20);
                    popupLines = GameCore.splitText(GameData.messageTexts[5][0], 6);
                }
            } else if (menuItems[menuSel].endsWith("\u7ee7\u7eed")) {
                resetGame();
                loadGame();
                GameCore.saveGame();
                // player.y = 0 makes loadScene use the start of the saved scene rather than an
                // exit arrival point.
                player.y = 0;
                player.curValues[0] = roleBloodMax[0];
                GameCore.setScene((byte) 4);
                loadingTip = (byte) GameCore.randomRange(0, GameData.tipTexts.length - 1);
            } else if (menuItems[menuSel].endsWith("\u5e2e\u52a9")) {
                // helpPage records where Back should return: 0 to the pause menu, 1 to the title.
                if (screenState == 16) {
                    helpPage = 0;
                    creditsOffset = 153;
                } else {
                    helpPage = 1;
                    creditsOffset = 153;
                }
                GameCore.setScene((byte) 26);
            } else if (menuItems[menuSel].endsWith("\u5173\u4e8e")) {
                if (screenState == 16) {
                    helpPage = 0;
                    creditsOffset = 153;
                } else {
                    helpPage = 1;
                    creditsOffset = 153;
                }
                GameCore.setScene((byte) 27);
            } else if (menuItems[menuSel].endsWith("\u9000\u51fa")) {
                // Destroys the app through the midlet directly.
                midlet.destroyApp(true);
            } else if (menuItems[menuSel].endsWith("\u7ee7\u7eed\u6e38\u620f")) {
                // Resume returns to world play with changeScene rather than setScene.
                GameCore.changeScene((byte) 5);
            } else if (menuItems[menuSel].endsWith("\u8fd4\u56de\u4e3b\u83dc\u5355")) {
                menuFrame = 0;
                // Back to title reloads the menu resources and restarts the title's frame count.
                GameCore.loadMenu();
                GameCore.setScene((byte) 3);
            } else if (menuItems[menuSel].endsWith("\u8fdb\u5165\u5546\u57ce")) {
                GameCore.setScene((byte) 6);
                shopScroll = 0;
                shopIndex = 0;
            }
        }
    }

    /**
     * Draws the dialogue box: framed panel, speaker portrait and name from GameData.skillTable,
     * then each character of menuItems placed one by one. Failures are logged and the frame
     * continues.
     */
    private static void drawDialogBox(Graphics graphics) {
        try {
            // portrait on the side facing away from the speaker
            switch (GameData.skillTable[chapterIdx][dialogIndex]) {
                // Speaker 0 is the player and places the text by the player's facing; speakers 1
                // and 2 use the facing of the last or second-to-last actor, depending on the
                // scene.
                case 0:
                    barX = (short) (player.facing == 0 ? 45 : 5);
                    break;
                case 1:
                    if (sceneId == 0) {
                        barX = (short) (actors[actors.length - 2].facing == 1 ? 45 : 5);
                        break;
                    }
                    barX = (short) (actors[actors.length - 1].facing == 1 ? 45 : 5);
                    break;
                case 2:
                    if (sceneId == 35) {
                        barX = (short) (actors[actors.length - 2].facing == 1 ? 45 : 5);
                        break;
                    }
                    barX = (short) (actors[actors.length - 1].facing == 1 ? 45 : 5);
                    break;
                default:
                    break;
            }
            GameCore.drawRectColor(graphics, 0, 0, 175, 50, 15700800);
            GameCore.drawRectColor(graphics, 1, 1, 173, 48, 0);
            GameCore.fillRectColor(graphics, 2, 2, 172, 47, 3674387);
            // barX 45 puts the portrait at x 0; otherwise the portrait is drawn with transform 2
            // near the right edge. The portrait column is speaker * 35 in roleHeadImage.
            if (barX == 45) {
                GameCore.drawClippedImage(graphics, GameCore.roleHeadImage, barX == 5 ? 176 - barX - 35 : 0, 4, GameData.skillTable[chapterIdx][dialogIndex] * 35, 0, 35, 32);
            } else {
                GameCore.drawRegionFrame(graphics, GameCore.roleHeadImage, barX == 5 ? 176 - barX - 40 : 0, 4, GameData.skillTable[chapterIdx][dialogIndex] * 35, 0, 35, 32, 2);
            }
            graphics.setClip(0, 0, 176, 50);
            // The speaker's name goes under the portrait at y 35.
            textRenderer.drawText(graphics, GameData.characterNames[GameData.skillTable[chapterIdx][dialogIndex]], -1, barX == 5 ? 176 - barX - 42 : 0, 35, 176, false, 0);
            // Characters are drawn 14 pixels apart from barX, rows 16 pixels apart from y 10.
            for (int row = 0; row < menuItems.length; row++) {
                for (int col = 0; col < menuItems[row].length(); col++) {
                    textRenderer.drawText(graphics, menuItems[row].substring(col, col + 1), -1, barX + col * 14, 10 + (row << 4), 176, false, 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On a confirm mask, moves to the next line of chapterIdx's dialogue and splits it into
     * menuItems; past the last line it hides the box and returns with dialogIndex one past the
     * end.
     */
    private static void advanceDialog() {
        try {
            if (!isKeyPressed(32) && !isKeyPressed(16384) && !isKeyPressed(32768)) {
                return;
            }
            // The cutscene script waits for particular dialogIndex values, so the index must move
            // by exactly one per confirm.
            if (++dialogIndex >= GameData.skillTable[chapterIdx].length) {
                showDialog = false;
                return;
            }
            if (dialogIndex >= GameData.skillTable[chapterIdx].length - 1) {
                dialogIndex = (byte) (GameData.skillTable[chapterIdx].length - 1);
            }
            // The previous and current speaker are kept from GameData.skillTable.
            prevSpeaker = curSpeaker;
            curSpeaker = GameData.skillTable[chapterIdx][dialogIndex];
            menuItems = null;
            menuItems = GameCore.splitPipe(GameData.dialogueLines[chapterIdx][dialogIndex]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the softkey icons from menuImage: always the right one, and with flag set also the
     * left one plus a part that flashes while gold is above 100.
     */
    private static void drawHud(Graphics graphics, boolean flag) {
        graphics.setClip(176 - 20, 208 - 15, 13, 9);
        graphics.drawImage(GameCore.menuImage, 176 - 20, 208 - 19, 0);
        if (flag) {
            graphics.setClip(0, 208 - 15, 13 + 6, 8);
            graphics.drawImage(GameCore.menuImage, -13, 208 - 19, 0);
            if (gold > 100) {
                // Shown while flashTimer is 1 to 9 and reset after 21, so it is visible 9 of every
                // 21 paints.
                if (++flashTimer < 10) {
                    graphics.setClip(0, 208 - 15, 13 + 6, 4);
                    graphics.drawImage(GameCore.menuImage, -13, 208 - 15, 0);
                    graphics.setClip(0, 208 - 15 + 4, 13 + 6, 4);
                    graphics.drawRegion(GameCore.menuImage, 13, 0, 19, 4, 1, 0, 208 - 15 + 4, 20);
                }
                if (flashTimer > 20) {
                    flashTimer = 0;
                }
            }
        }
    }

    /**
     * Spawns three groups of bullets at x, y, each with count c and type t, all of kind 2, sub 1
     * and size 8 by 8, with velocities from GameCore.randomRange(-8, 8). Groups stop silently when
     * the bullet pool is full.
     */
    public static void spawnBurst(short x, short y, short t0, short c0, short t1, short c1, short t2, short c2) {
        byte count = 0;
        byte type = 0;
        for (int group = 0; group < 3; group++) {
            switch (group) {
                case 0:
                    count = (byte) c0;
                    type = (byte) t0;
                    break;
                case 1:
                    count = (byte) c1;
                    type = (byte) t1;
                    break;
                case 2:
                    count = (byte) c2;
                    type = (byte) t2;
                    break;
                default:
                    break;
            }
            for (int i = 0; i < count; i++) {
                short ox = x;
                short oy = y;
                short vx = (short) GameCore.randomRange(-8, 8);
                short vy = (short) GameCore.randomRange(-8, 8);
                // Types 2 and 5 become 6, as loadScene does for stored pickups.
                if (type == 2 || type == 5) {
                    type = 6;
                }
                spawnInPool(bullets, bullets.length, 2, 1, ox, oy, 8, 8, vx, vy, type, 0, -1, -1, -1, -1, -1, -1);
            }
        }
    }

    /**
     * Writes the whole progress state as one byte array into record 1. loadGame reads the fields
     * back in exactly this order, so the two methods must change together.
     */
    private static void saveGame() {
        try {
            // The store is created when absent.
            recordStore = RecordStore.openRecordStore("DataBase", true, 1, false);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeByte(maxScene);
            dos.writeByte(sceneId);
            dos.writeByte(lastScene);
            dos.writeInt(gold);
            dos.writeInt(score);
            // Flag rows are written with the lengths loadData gave them, so the resource data must
            // keep the same scene and block counts for an old save to read back.
            for (int i = 0; i < tileFlags.length; i++) {
                for (int j = 0; j < tileFlags[i].length; j++) {
                    dos.writeByte(tileFlags[i][j]);
                }
            }
            for (int i = 0; i < pickupFlags.length; i++) {
                for (int j = 0; j < pickupFlags[i].length; j++) {
                    dos.writeByte(pickupFlags[i][j]);
                }
            }
            for (int i = 0; i < unlockedFlags.length; i++) {
                dos.writeBoolean(unlockedFlags[i]);
            }
            for (int i = 0; i < attackPower.length; i++) {
                dos.writeShort(attackPower[i]);
            }
            dos.writeByte(upgradeLevels[0]);
            dos.writeByte(upgradeLevels[1]);
            dos.writeByte(upgradeLevels[2]);
            for (int i = 0; i < player.maxValues.length; i++) {
                dos.writeShort(player.maxValues[i]);
            }
            for (int i = 0; i < upgradeProgress.length; i++) {
                for (int j = 0; j < upgradeProgress[i].length; j++) {
                    dos.writeShort(upgradeProgress[i][j]);
                }
            }
            for (int i = 0; i < roleBloodMax.length; i++) {
                dos.writeShort(roleBloodMax[i]);
            }
            for (int i = 0; i < player.curValues.length; i++) {
                dos.writeShort(player.curValues[i]);
            }
            dos.writeBoolean(hasMagic);
            dos.writeBoolean(hasSkill);
            dos.writeByte(chapterUnlocks[0]);
            dos.writeByte(chapterUnlocks[1]);
            for (int i = 0; i < progress.length; i++) {
                for (int j = 0; j < progress[i].length; j++) {
                    dos.writeShort(progress[i][j]);
                }
            }
            dos.writeByte(maxChapter);
            dos.close();
            byte[] storage = baos.toByteArray();
            baos.close();
            // Record ids start at 1, so an empty store first gets an empty record that setRecord
            // can then replace.
            if (recordStore.getNumRecords() == 0) {
                recordStore.addRecord(null, 0, 0);
            }
            recordStore.setRecord(1, storage, 0, storage.length);
        } catch (Exception e) {
            System.out.println("Creat the store error");
            e.printStackTrace();
        } finally {
            // The store is closed even after a failed write; close errors are ignored.
            try {
                recordStore.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Reads record 1 into existing arrays, so resetGame must have allocated unlockedFlags,
     * attackPower, upgradeLevels, maxValues and progress first; every caller here runs resetGame
     * before loadGame. With no record the reset values stay.
     */
    public static void loadGame() {
        int stage = 0;
        try {
            recordStore = RecordStore.openRecordStore("DataBase", true, 1, false);
            // An empty store returns early; the finally block still closes it.
            if (recordStore.getNumRecords() <= 0) {
                return;
            }
            byte[] temp = recordStore.getRecord(1);
            stage = 1;
            if (temp == null) {
                return;
            }
            ByteArrayInputStream bais = new ByteArrayInputStream(temp);
            DataInputStream dais = new DataInputStream(bais);
            // stage records how far reading got, for the error log.
            stage = 2;
            maxScene = dais.readByte();
            sceneId = dais.readByte();
            lastScene = dais.readByte();
            gold = dais.readInt();
            score = dais.readInt();
            stage = 3;
            // A short or failed read stops at the first missing field and leaves the earlier
            // fields loaded.
            for (int i = 0; i < tileFlags.length; i++) {
                for (int j = 0; j < tileFlags[i].length; j++) {
                    tileFlags[i][j] = dais.readByte();
                }
            }
            stage = 4;
            for (int i = 0; i < pickupFlags.length; i++) {
                for (int j = 0; j < pickupFlags[i].length; j++) {
                    pickupFlags[i][j] = dais.readByte();
                }
            }
            stage = 5;
            for (int i = 0; i < unlockedFlags.length; i++) {
                unlockedFlags[i] = dais.readBoolean();
            }
            for (int i = 0; i < attackPower.length; i++) {
                attackPower[i] = dais.readShort();
            }
            stage = 6;
            upgradeLevels[0] = dais.readByte();
            upgradeLevels[1] = dais.readByte();
            upgradeLevels[2] = dais.readByte();
            for (int i = 0; i < player.maxValues.length; i++) {
                player.maxValues[i] = dais.readShort();
            }
            stage = 7;
            for (int i = 0; i < upgradeProgress.length; i++) {
                for (int j = 0; j < upgradeProgress[i].length; j++) {
                    upgradeProgress[i][j] = dais.readShort();
                }
            }
            for (int i = 0; i < roleBloodMax.length; i++) {
                roleBloodMax[i] = dais.readShort();
            }
            for (int i = 0; i < player.curValues.length; i++) {
                player.curValues[i] = dais.readShort();
            }
            hasMagic = dais.readBoolean();
            hasSkill = dais.readBoolean();
            chapterUnlocks[0] = dais.readByte();
            chapterUnlocks[1] = dais.readByte();
            for (int i = 0; i < progress.length; i++) {
                for (int j = 0; j < progress[i].length; j++) {
                    progress[i][j] = dais.readShort();
                }
            }
            // The final field matches the last value saveGame writes.
            maxChapter = dais.readByte();
            dais.close();
            bais.close();
        } catch (Exception e) {
            System.out.println("Open the Store " + stage + e);
        } finally {
            try {
                recordStore.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Reads every per-scene table from one resource stream. Each table is a short count followed
     * by entries of a short length and that many shorts; textData uses byte counts. It also sizes
     * tileFlags and pickupFlags per scene.
     */
    private static void loadData() {
        int stage = 0;
        try {
            // The resource path is absolute from the application root; the empty string's Class is
            // only used to call getResourceAsStream.
            DataInputStream in = new DataInputStream("".getClass().getResourceAsStream("/data/game.cl"));
            stage = 1;
            tileData = new short[in.readShort()][];
            stage = 35;
            for (int i = 0; i < tileData.length; i++) {
                tileData[i] = new short[in.readShort()];
                // One tileFlags byte per 16-short object block.
                tileFlags[i] = new byte[tileData[i].length >> 4];
                for (int j = 0; j < tileData[i].length; j++) {
                    tileData[i][j] = in.readShort();
                }
            }
            stage = 2;
            objectData = new short[in.readShort()][];
            for (int i = 0; i < objectData.length; i++) {
                objectData[i] = new short[in.readShort()];
                for (int j = 0; j < objectData[i].length; j++) {
                    objectData[i][j] = in.readShort();
                }
            }
            stage = 3;
            spawnData = new short[in.readShort()][];
            for (int i = 0; i < spawnData.length; i++) {
                spawnData[i] = new short[in.readShort()];
                // One pickupFlags byte per 3-short spawn triple.
                pickupFlags[i] = new byte[spawnData[i].length / 3];
                for (int j = 0; j < spawnData[i].length; j++) {
                    spawnData[i][j] = in.readShort();
                }
            }
            stage = 4;
            sceneStarts = new short[in.readShort()][];
            for (int i = 0; i < sceneStarts.length; i++) {
                sceneStarts[i] = new short[in.readShort()];
                for (int j = 0; j < sceneStarts[i].length; j++) {
                    sceneStarts[i][j] = in.readShort();
                }
            }
            stage = 5;
            triggerData = new short[in.readShort()][];
            for (int i = 0; i < triggerData.length; i++) {
                triggerData[i] = new short[in.readShort()];
                for (int j = 0; j < triggerData[i].length; j++) {
                    triggerData[i][j] = in.readShort();
                }
            }
            stage = 6;
            extraData = new short[in.readShort()][];
            for (int i = 0; i < extraData.length; i++) {
                extraData[i] = new short[in.readShort()];
                for (int j = 0; j < extraData[i].length; j++) {
                    extraData[i][j] = in.readShort();
                }
            }
            stage = 7;
            // sceneSizes is a flat array without inner lengths: (width, height) pairs in tiles.
            sceneSizes = new short[in.readShort()];
            for (int i = 0; i < sceneSizes.length; i++) {
                sceneSizes[i] = in.readShort();
            }
            tableX_short = new short[in.readShort()];
            for (int i = 0; i < tableX_short.length; i++) {
                tableX_short[i] = in.readShort();
            }
            stage = 8;
            textData = new byte[in.readByte()][];
            for (int i = 0; i < textData.length; i++) {
                textData[i] = new byte[in.readByte()];
                for (int j = 0; j < textData[i].length; j++) {
                    textData[i][j] = in.readByte();
                }
            }
            shortData = new short[in.readShort()];
            for (int i = 0; i < shortData.length; i++) {
                shortData[i] = in.readShort();
            }
            scriptData = new short[in.readShort()][];
            for (int i = 0; i < scriptData.length; i++) {
                scriptData[i] = new short[in.readShort()];
                for (int j = 0; j < scriptData[i].length; j++) {
                    scriptData[i][j] = in.readShort();
                }
            }
            // A final byte is read and discarded.
            in.readByte();
            stage = 10;
            in.close();
        } catch (Exception e) {
            // On failure the tables read so far stay and the rest stay null; stage shows where
            // reading stopped.
            System.out.println("read erro    " + stage + "   " + e);
            return;
        }
        System.out.println("read Suc datas!!!");
    }

    public static boolean hasSave() {
        try {
            // Opening with creation enabled means this check also creates an empty store; it
            // reports true only when a record exists.
            recordStore = RecordStore.openRecordStore("DataBase", true, 1, false);
            if (recordStore.getNumRecords() > 0) {
                recordStore.closeRecordStore();
                return true;
            }
            recordStore.closeRecordStore();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Resets all game progress to a new game: clears per-scene flags, money, upgrades and
     * checkpoints, reallocates the arrays loadGame fills, and restores full health and magic. The
     * constructor and every menu path that starts or reloads a game call it.
     */
    public static void resetGame() {
        for (int i = 0; i < tileFlags.length; i++) {
            for (int j = 0; j < tileFlags[i].length; j++) {
                tileFlags[i][j] = 0;
            }
        }
        for (int i = 0; i < pickupFlags.length; i++) {
            for (int j = 0; j < pickupFlags[i].length; j++) {
                pickupFlags[i][j] = 0;
            }
        }
        sceneId = 0;
        freezeCamera = false;
        touchedTrap = false;
        maxScene = -1;
        lastScene = -1;
        gold = 0;
        score = 0;
        // Fresh arrays are allocated, so any reference kept elsewhere to the old ones stops seeing
        // changes.
        unlockedFlags = new boolean[8];
        attackPower = new short[2];
        attackPower[0] = 10;
        attackPower[1] = 10;
        sceneReady = false;
        extraFlag = false;
        cameraLocked = false;
        upgradeLevels = new byte[3];
        player.maxValues = new short[3];
        player.maxValues[0] = 20;
        player.maxValues[1] = 20;
        player.maxValues[2] = 50;
        // Each upgrade row restarts at level 0 with requirements 500, 1000, 800 and 1000.
        for (int i = 0; i < upgradeProgress.length; i++) {
            upgradeProgress[i][0] = 0;
            upgradeProgress[i][1] = 0;
            upgradeProgress[i][3] = 0;
            switch (i) {
                case 0:
                    upgradeProgress[i][2] = 500;
                    break;
                case 1:
                    upgradeProgress[i][2] = 1000;
                    break;
                case 2:
                    upgradeProgress[i][2] = 800;
                    break;
                case 3:
                    upgradeProgress[i][2] = 1000;
                    break;
                default:
                    break;
            }
        }
        // Health and magic start at their caps; index 2 starts empty.
        player.curValues[0] = roleBloodMax[0];
        player.curValues[1] = roleBloodMax[1];
        player.curValues[2] = 0;
        hasMagic = false;
        hasSkill = false;
        autoWalk = false;
        index2 = 0;
        index3 = 0;
        eventFlag = false;
        returnOnFall = false;
        maxLives = 5;
        GameCore.loadFinished = false;
        dialogIndex = 0;
        prevSpeaker = 0;
        curSpeaker = 0;
        showDialog = false;
        cutscene = false;
        animTimer = 0;
        blinkFrame = 0;
        chapterUnlocks = new byte[2];
        // progress is sized for 46 scenes, matching the 46 flag slots made in the constructor.
        progress = new short[46][2];
        maxChapter = 1;
        player.setAction((byte) 1);
    }

    /**
     * Game loop: each pass handles input for the current screen, then per-frame updates, then
     * clears the per-frame key masks, repaints and waits out the rest of 40 ms. Exceptions end the
     * loop.
     */
    public final void run() {
        try {
            while (true) {
                // The deadline is taken before any work, so frame time includes update and paint;
                // a slow frame simply starts the next one at once.
                long frameEnd = System.currentTimeMillis() + 40L;
                switch (screenState) {
                    // Screen 2 is a one-frame step that marks loading done and opens the title.
                    case 2:
                        GameCore.runState = 1;
                        GameCore.loadFinished = true;
                        GameCore.setScene((byte) 3);
                        break;
                    case 3:
                        handleMenu();
                        break;
                    case 5:
                        // Manual control applies only outside battle mode, cutscenes and forced
                        // scroll, and depends on the player's state.
                        if (!battleMode) {
                            if (!cutscene) {
                                if (!autoWalk) {
                                    Player pl = player;
                                    switch (pl.state) {
                                        case 0:
                                        case 1:
                                        case 7:
                                        case 22:
                                            // Held masks 4096 or 16 walk 5 pixels toward negative
                                            // x facing 1, and 8192 or 64 walk the other way facing
                                            // 0.
                                            if (isKeyHeld(4096) || isKeyHeld(16)) {
                                                pl.facing = 1;
                                                pl.moveBy(-5, 0);
                                                pl.setAction((byte) 2);
                                            }
                                            if (isKeyHeld(8192) || isKeyHeld(64)) {
                                                pl.facing = 0;
                                                pl.moveBy(5, 0);
                                                pl.setAction((byte) 2);
                                            }
                                            // Pressed masks pick actions: 1024 or 4 gives action
                                            // 5, 16384 or 32 animation 20, and 2048 or 256 action
                                            // 10.
                                            if (isKeyPressed(1024) || isKeyPressed(4)) {
                                                pl.setAction((byte) 5);
                                            }
                                            if (isKeyPressed(16384) || isKeyPressed(32)) {
                                                pl.setAnimation((byte) 20);
                                            }
                                            if (isKeyPressed(2048) || isKeyPressed(256)) {
                                                pl.setAction((byte) 10);
                                            }
                                            // Masks 2 and 8 combine a 5-pixel step with action 5.
                                            if (isKeyPressed(2)) {
                                                pl.facing = 1;
                                                pl.moveBy(-5, 0);
                                                pl.setAction((byte) 5);
                                            }
                                            if (isKeyPressed(8)) {
                                                pl.facing = 0;
                                                pl.moveBy(5, 0);
                                                pl.setAction((byte) 5);
                                            }
                                            // The skill needs hasSkill, skillTimer above 15,
                                            // enough magic and effects[0] inactive or in state 2.
                                            // It costs spiritValues[1] magic and restarts
                                            // effects[0].
                                            if (isKeyPressed(512) && hasSkill && pl.skillTimer > 15 && pl.curValues[1] >= GameData.spiritValues[1]
                                                    && (effects[0].state == 2 || !effects[0].active)) {
                                                pl.skillTimer = 0;
                                                effects[0].timer = 0;
                                                effects[0].phase = 0;
                                                pl.curValues[1] -= GameData.spiritValues[1];
                                                pl.setAction((byte) 9);
                                            }
                                            break;
                                        case 2:
                                            // a double tap in the same direction dashes
                                            if (wasTapped(8192) || wasTapped(64) || wasTapped(4096) || wasTapped(16)) {
                                                // A tap in the same direction as the last one counts
                                                // toward a dash and restarts tapTimer.
                                                if (pl.lastFacing == pl.facing) {
                                                    pl.tapTimer = 0;
                                                    pl.tapCount++;
                                                }
                                                // The second tap dashes 10 pixels with action 8 if
                                                // magic allows, costing spiritValues[1]; otherwise
                                                // action 7.
                                                if (pl.tapCount >= 2 && hasMagic && pl.curValues[1] >= GameData.spiritValues[1]) {
                                                    pl.moveBy(pl.facing == 0 ? 10 : -10, 0);
                                                    pl.setAction((byte) 8);
                                                    pl.tapCount = 0;
                                                    pl.curValues[1] -= GameData.spiritValues[1];
                                                } else {
                                                    pl.moveBy(0, 0);
                                                    pl.setAction((byte) 7);
                                                }
                                                pl.lastFacing = pl.facing;
                                            }
                                            if (isKeyPressed(4096) || isKeyPressed(16)) {
                                                pl.facing = 1;
                                                pl.moveBy(-5, 0);
                                            }
                                            if (isKeyPressed(8192) || isKeyPressed(64)) {
                                                pl.facing = 0;
                                                pl.moveBy(5, 0);
                                            }
                                            if (isKeyPressed(1024) || isKeyPressed(4)) {
                                                pl.setAction((byte) 5);
                                            }
                                            if (isKeyPressed(16384) || isKeyPressed(32)) {
                                                pl.setAnimation((byte) 20);
                                            }
                                            if (isKeyPressed(2048) || isKeyPressed(256)) {
                                                pl.setAction((byte) 10);
                                            }
                                            if (isKeyPressed(2)) {
                                                pl.facing = 1;
                                                pl.moveBy(-5, 0);
                                                pl.setAction((byte) 5);
                                            }
                                            if (isKeyPressed(8)) {
                                                pl.facing = 0;
                                                pl.moveBy(5, 0);
                                                pl.setAction((byte) 5);
                                            }
                                            if (isKeyPressed(512) && hasSkill && pl.skillTimer > 15 && pl.curValues[1] >= GameData.spiritValues[1]
                                                    && (effects[0].state == 2 || !effects[0].active)) {
                                                pl.skillTimer = 0;
                                                effects[0].timer = 0;
                                                effects[0].phase = 0;
                                                pl.curValues[1] -= GameData.spiritValues[1];
                                                pl.setAction((byte) 9);
                                            }
                                            // With no key held the walk ends in action 7, unless a
                                            // dash just started.
                                            if (allKeysReleased() && pl.state != 8) {
                                                pl.setAction((byte) 7);
                                            }
                                            break;
                                        // States 5, 6 and 24 allow only small sideways steps,
                                        // animation 15 and the skill.
                                        case 5:
                                        case 6:
                                        case 24:
                                            if (isKeyPressed(4096) || isKeyPressed(16)) {
                                                pl.facing = 1;
                                                pl.moveBy(-5, 0);
                                            }
                                            if (isKeyPressed(8192) || isKeyPressed(64)) {
                                                pl.facing = 0;
                                                pl.moveBy(5, 0);
                                            }
                                            if (isKeyPressed(16384) || isKeyPressed(32)) {
                                                pl.setAnimation((byte) 15);
                                            }
                                            if (isKeyPressed(512) && hasSkill && pl.skillTimer > 15 && pl.curValues[1] >= GameData.spiritValues[1]
                                                    && (effects[0].state == 2 || !effects[0].active)) {
                                                pl.skillTimer = 0;
                                                effects[0].timer = 0;
                                                effects[0].phase = 0;
                                                pl.curValues[1] -= GameData.spiritValues[1];
                                                pl.setAction((byte) 9);
                                            }
                                            if (isKeyPressed(2)) {
                                                pl.facing = 1;
                                                pl.moveBy(-5, 0);
                                            }
                                            if (isKeyPressed(8)) {
                                                pl.facing = 0;
                                                pl.moveBy(5, 0);
                                            }
                                            break;
                                        // States 10 and 11 keep the player in action 10 when the
                                        // tile at x, y - height is nonzero, both when trying
                                        // action 1 and after steps taken with masks 2 and 8.
                                        case 10:
                                            if (isKeyPressed(1024) || isKeyPressed(4)) {
                                                pl.setAction((byte) 1);
                                                if (GameCore.tileAtPoint(pl.x, pl.y - pl.height) != 0) {
                                                    pl.setAction((byte) 10);
                                                }
                                            }
                                            // Held sideways masks move 5 pixels and switch to
                                            // action 11.
                                            if (isKeyHeld(4096) || isKeyHeld(16)) {
                                                pl.facing = 1;
                                                pl.moveBy(-5, 0);
                                                pl.setAction((byte) 11);
                                            }
                                            if (isKeyHeld(8192) || isKeyHeld(64)) {
                                                pl.facing = 0;
                                                pl.moveBy(5, 0);
                                                pl.setAction((byte) 11);
                                            }
                                            // The attack masks play animation 12 in these states.
                                            if (isKeyPressed(16384) || isKeyPressed(32)) {
                                                pl.setAnimation((byte) 12);
                                            }
                                            if (isKeyPressed(2)) {
                                                pl.facing = 1;
                                                pl.setAction((byte) 5);
                                                pl.moveBy(-5, 0);
                                                if (GameCore.tileAtPoint(pl.x, pl.y - pl.height) != 0) {
                                                    pl.setAction((byte) 10);
                                                }
                                            }
                                            if (isKeyPressed(8)) {
                                                pl.facing = 0;
                                                pl.setAction((byte) 5);
                                                pl.moveBy(5, 0);
                                                if (GameCore.tileAtPoint(pl.x, pl.y - pl.height) != 0) {
                                                    pl.setAction((byte) 10);
                                                }
                                            }
                                            break;
                                        case 11:
                                            if (isKeyPressed(4096) || isKeyPressed(16)) {
                                                pl.facing = 1;
                                                pl.moveBy(-5, 0);
                                            }
                                            if (isKeyPressed(8192) || isKeyPressed(64)) {
                                                pl.facing = 0;
                                                pl.moveBy(5, 0);
                                            }
                                            // Releasing any sideways key drops back to action 10.
                                            if (wasReleased(8192) || wasReleased(64) || wasReleased(4096) || wasReleased(16)) {
                                                pl.moveBy(0, 0);
                                                pl.setAction((byte) 10);
                                            }
                                            if (isKeyPressed(1024) || isKeyPressed(4)) {
                                                pl.setAction((byte) 1);
                                                if (GameCore.tileAtPoint(pl.x, pl.y - pl.height) != 0) {
                                                    pl.setAction((byte) 10);
                                                }
                                            }
                                            if (isKeyPressed(16384) || isKeyPressed(32)) {
                                                pl.setAnimation((byte) 12);
                                            }
                                            if (isKeyPressed(2)) {
                                                pl.facing = 1;
                                                pl.moveBy(-5, 0);
                                                pl.setAction((byte) 5);
                                                if (GameCore.tileAtPoint(pl.x, pl.y - pl.height) != 0) {
                                                    pl.setAction((byte) 10);
                                                }
                                            }
                                            if (isKeyPressed(8)) {
                                                pl.facing = 0;
                                                pl.moveBy(5, 0);
                                                pl.setAction((byte) 5);
                                                if (GameCore.tileAtPoint(pl.x, pl.y - pl.height) != 0) {
                                                    pl.setAction((byte) 10);
                                                }
                                            }
                                            // With every key up the player stops and returns to
                                            // action 10.
                                            if (allKeysReleased()) {
                                                pl.moveBy(0, 0);
                                                pl.setAction((byte) 10);
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                // Mask 65536 opens the pause menu and 32768 the upgrade screen;
                                // both work during forced scroll.
                                if (isKeyPressed(65536)) {
                                    GameCore.setScene((byte) 16);
                                }
                                if (isKeyPressed(32768)) {
                                    GameCore.setScene((byte) 17);
                                }
                            } else {
                                // skip the cutscene
                                if (sceneId != 45 && isKeyPressed(65536)) {
                                    // Skipping ends the cutscene, frees the script actors, sets
                                    // action 1 and restarts the opening wipe; scene 45 cannot be
                                    // skipped.
                                    cutscene = false;
                                    switch (sceneId) {
                                        case 0:
                                            // Scene 0 also frees the third- and fourth-from-last
                                            // actors used by its script.
                                            actors[actors.length - 3].active = false;
                                            actors[actors.length - 4].active = false;
                                            break;
                                        case 35:
                                            if (!autoWalk) {
                                                player.x = 736;
                                                player.y = 176;
                                                cameraX = player.x - 88;
                                                break;
                                            }
                                            scriptState = 38;
                                            dialogIndex = 5;
                                            cutscene = false;
                                            sceneReady = false;
                                            break;
                                        default:
                                            break;
                                    }
                                    actors[actors.length - 1].active = false;
                                    actors[actors.length - 2].active = false;
                                    player.setAction((byte) 1);
                                    fadeTop = 0;
                                    fadeBottom = 104;
                                    fading = true;
                                }
                                // During a cutscene the confirm masks advance the dialogue while
                                // it is shown.
                                if (showDialog) {
                                    advanceDialog();
                                }
                            }
                        }
                        break;
                    case 6:
                        // Up and down wrap through the shop rows and restart the description
                        // scroll.
                        if (isKeyPressed(1024) || isKeyPressed(4)) {
                            shopScroll = 0;
                            // The row count is shopItemTexts.length / 3, so the last index is one
                            // less.
                            if (shopIndex > -1 && --shopIndex == -1) {
                                shopIndex = (byte) (GameData.shopItemTexts.length / 3 - 1);
                            }
                        } else if (isKeyPressed(2048) || isKeyPressed(256)) {
                            shopScroll = 0;
                            if (shopIndex < GameData.shopItemTexts.length / 3 && ++shopIndex == GameData.shopItemTexts.length / 3) {
                                shopIndex = 0;
                            }
                        } else if (isKeyPressed(16384) || isKeyPressed(32)) {
                            switch (shopIndex) {
                                case 0:
                                    // Shop rows 0 to 5 open a TradeForm as the display's current
                                    // screen or show a popup when unavailable.
                                    if (shopOpened == 0) {
                                        tradeMode = 1;
                                        tradeScreen = new TradeForm("\u4ea4\u6613", "\u539f\u5730\u590d\u6d3b", 1);
                                        GameMidlet.display.setCurrent(tradeScreen);
                                        break;
                                    }
                                    GameCore.setScene((byte) 20);
                                    popupLines = GameCore.splitText(GameData.messageTexts[6][0], 10);
                                    break;
                                case 1:
                                    tradeScreen = new TradeForm("\u4ea4\u6613", "\u5c0f\u5305\u9ec4\u9b42", 1);
                                    GameMidlet.display.setCurrent(tradeScreen);
                                    break;
                                case 2:
                                    tradeScreen = new TradeForm("\u4ea4\u6613", "\u5927\u5305\u9ec4\u9b42", 2);
                                    GameMidlet.display.setCurrent(tradeScreen);
                                    break;
                                case 3:
                                    // Rows 3 to 5 check upgradeCounts before opening their forms.
                                    if (upgradeCounts[0] > 0) {
                                        tradeScreen = new TradeForm("\u4ea4\u6613", "\u751f\u547d\u4e0a\u9650\u503c", 2);
                                        GameMidlet.display.setCurrent(tradeScreen);
                                        break;
                                    }
                                    GameCore.setScene((byte) 20);
                                    popupLines = GameCore.splitText(GameData.messageTexts[6][3], 10);
                                    break;
                                case 4:
                                    if (upgradeCounts[1] > 0) {
                                        tradeScreen = new TradeForm("\u4ea4\u6613", "\u9b54\u6cd5\u4e0a\u9650\u503c", 2);
                                        GameMidlet.display.setCurrent(tradeScreen);
                                        break;
                                    }
                                    GameCore.setScene((byte) 20);
                                    popupLines = GameCore.splitText(GameData.messageTexts[6][4], 10);
                                    break;
                                case 5:
                                    if (upgradeCounts[2] > 0) {
                                        tradeScreen = new TradeForm("\u4ea4\u6613", "\u80fd\u91cf\u4e0a\u9650\u503c", 2);
                                        GameMidlet.display.setCurrent(tradeScreen);
                                        break;
                                    }
                                    GameCore.setScene((byte) 20);
                                    popupLines = GameCore.splitText(GameData.messageTexts[6][5], 10);
                                    break;
                                default:
                                    break;
                            }
                        } else if (isKeyPressed(65536)) {
                            // Leaving the shop reloads the HUD image into uiImages[0], which shop
                            // and upgrade screens reuse, before returning to the pause menu.
                            GameCore.uiImages[0] = GameCore.loadImage("/roleBlood");
                            GameCore.setScene((byte) 16);
                        }
                        // Keys are cleared every shop frame, so holding a key never repeats an
                        // action.
                        clearKeys();
                        break;
                    // Screen 11: Back goes to the title; confirm reloads the save and restarts its
                    // scene with full health.
                    case 11:
                        if (isKeyPressed(65536)) {
                            GameCore.loadMenu();
                            GameCore.setScene((byte) 3);
                        }
                        // player.y = 0 makes loadScene use the scene start rather than an exit
                        // point.
                        if (isKeyPressed(32) || isKeyPressed(16384) || isKeyPressed(32768)) {
                            resetGame();
                            loadGame();
                            player.y = 0;
                            GameCore.menuLoaded = true;
                            GameCore.setScene((byte) 4);
                            player.curValues[0] = roleBloodMax[0];
                            player.state = 1;
                        }
                        clearKeys();
                        break;
                    // Screen 12: Back returns to screen 11; confirm acts on menuChoice.
                    case 12:
                        if (isKeyPressed(65536)) {
                            GameCore.setScene((byte) 11);
                            break;
                        }
                        if (!isKeyPressed(32) && !isKeyPressed(16384) && !isKeyPressed(32768)) {
                            break;
                        }
                        // Choice 0 opens a trade form; choice 1 returns to play with full health
                        // and magic and resets shopOpened.
                        switch (menuChoice) {
                            case 0:
                                shopScroll = 0;
                                tradeMode = 0;
                                shopIndex = 0;
                                tradeScreen = new TradeForm("\u4ea4\u6613", "\u539f\u5730\u590d\u6d3b", 1);
                                GameMidlet.display.setCurrent(tradeScreen);
                                break;
                            case 1:
                                GameCore.setScene((byte) 5);
                                player.curValues[0] = roleBloodMax[0];
                                player.curValues[1] = roleBloodMax[1];
                                shopOpened = 0;
                                player.setAction((byte) 1);
                                break;
                            default:
                                break;
                        }
                        break;
                    // Screen 14 (scene 16 exit blocked): Back returns to play 10 pixels to the
                    // right, away from the exit that opened it; confirm opens a trade form with
                    // shopIndex 6.
                    case 14:
                        if (isKeyPressed(65536)) {
                            GameCore.setScene((byte) 5);
                            player.x += 10;
                            player.setAction((byte) 1);
                        }
                        if (!isKeyPressed(16384) && !isKeyPressed(32) && !isKeyPressed(32768)) {
                            break;
                        }
                        shopIndex = 6;
                        tradeScreen = new TradeForm("\u4ea4\u6613", "\u5f00\u901a\u5173\u5361\u573a\u666f", 5);
                        GameMidlet.display.setCurrent(tradeScreen);
                        break;
                    // Any new key press leaves screen 15 for the title.
                    case 15:
                        if (keysPressed != 0) {
                            GameCore.setScene((byte) 3);
                        }
                        break;
                    // The pause menu uses handleMenu; mask 65536 returns to play.
                    case 16:
                        handleMenu();
                        if (isKeyPressed(65536)) {
                            GameCore.setScene((byte) 5);
                        }
                        break;
                    case 17: {
                        // Back from the upgrade screen sets screenState to 5 directly and reloads
                        // the HUD image.
                        if (isKeyPressed(65536)) {
                            screenState = 5;
                            GameCore.uiImages[0] = null;
                            GameCore.uiImages[0] = GameCore.loadImage("/roleBlood");
                        }
                        // Only masks 2048 and 1024 move the cursor here, wrapping through rows 0
                        // to 3.
                        if (isKeyPressed(2048) && ++upgradeSelect > 3) {
                            upgradeSelect = 0;
                        }
                        if (isKeyPressed(1024) && --upgradeSelect < 0) {
                            upgradeSelect = 3;
                        }
                        // Spending runs every frame a confirm or mask 8192 is held, so gold flows
                        // continuously.
                        if (!isKeyHeld(32) && !isKeyHeld(16384) && !isKeyHeld(8192)) {
                            break;
                        }
                        // the step spent per press scales with the size of the requirement
                        switch ((byte) GameCore.digitsOf(upgradeProgress[upgradeSelect][2]).length) {
                            // The step scales with the requirement: 500 gives 5, 800 gives 8, 1000
                            // gives 10 and 8000 gives 80.
                            case 2:
                                upgradeStep = 1;
                                break;
                            case 3:
                                upgradeStep = (byte) (upgradeProgress[upgradeSelect][2] / 100);
                                break;
                            case 4:
                                upgradeStep = (byte) (upgradeProgress[upgradeSelect][2] / 1000 * 10);
                                break;
                            case 5:
                                upgradeStep = (byte) (upgradeProgress[upgradeSelect][2] / 10000 * 100);
                                break;
                            case 6:
                                upgradeStep = (byte) (upgradeProgress[upgradeSelect][2] / 100000 * 1000);
                                break;
                            default:
                                break;
                        }
                        // When the remainder is no larger than the step, the step drops to 1 so
                        // points end exactly on the requirement; 497 of 500 leaves 3, so the step
                        // is 1.
                        if (upgradeProgress[upgradeSelect][2] - upgradeProgress[upgradeSelect][1] <= upgradeStep) {
                            upgradeStep = 1;
                        }
                        // With gold, spending is refused at the row's level cap and, for rows 2
                        // and 3, without hasSkill.
                        if (gold > 0) {
                            // upgradeMaxLevels caps the level per row (3, 3, 2, 3). Rows 2 and 3 also
                            // need hasSkill.
                            if (upgradeProgress[upgradeSelect][3] < upgradeMaxLevels[upgradeSelect]) {
                                if (upgradeSelect != 2 && upgradeSelect != 3 || hasSkill) {
                                    if (upgradeProgress[upgradeSelect][1] < upgradeProgress[upgradeSelect][2]) {
                                        // If the step would use up all gold, the remaining gold
                                        // goes in and gold becomes 0.
                                        if (gold - upgradeStep <= 0) {
                                            upgradeProgress[upgradeSelect][0] += gold;
                                            upgradeProgress[upgradeSelect][1] += gold;
                                            gold = 0;
                                        } else {
                                            gold -= upgradeStep;
                                            upgradeProgress[upgradeSelect][0] += upgradeStep;
                                            upgradeProgress[upgradeSelect][1] += upgradeStep;
                                        }
                                        // Reaching the requirement raises the level; the next
                                        // press then shows the level message.
                                        if (upgradeProgress[upgradeSelect][1] == upgradeProgress[upgradeSelect][2]) {
                                            upgradeProgress[upgradeSelect][3]++;
                                        }
                                        break;
                                    }
                                    // At a full bar the popup for the new level shows, the bar
                                    // empties and the requirement doubles; rows 1 and 3 update
                                    // attackPower.
                                    GameCore.setScene((byte) 20);
                                    popupLines = GameCore.splitText(GameData.messageTexts[upgradeSelect][upgradeProgress[upgradeSelect][3] - 1], 8);
                                    upgradeProgress[upgradeSelect][0] = 0;
                                    upgradeProgress[upgradeSelect][1] = 0;
                                    upgradeProgress[upgradeSelect][2] <<= 1;
                                    if (upgradeSelect == 1) {
                                        attackPower[0] = (short) (10 + upgradeProgress[upgradeSelect][3] * 10);
                                    } else if (upgradeSelect == 3) {
                                        attackPower[1] = (short) (10 + upgradeProgress[upgradeSelect][3] * 10);
                                    }
                                    clearKeys();
                                    break;
                                }
                                GameCore.setScene((byte) 20);
                                popupLines = GameCore.splitText("\u6ca1\u6709\u5b66\u4f1a\u7075\u672f\u65e0\u6cd5\u5347\u7ea7", 10);
                                break;
                            }
                            // At the level cap the attack value is refreshed and the level's
                            // message is shown instead.
                            if (upgradeSelect == 1) {
                                attackPower[0] = (short) (10 + upgradeProgress[upgradeSelect][3] * 10);
                            } else if (upgradeSelect == 3) {
                                attackPower[1] = (short) (10 + upgradeProgress[upgradeSelect][3] * 10);
                            }
                            GameCore.setScene((byte) 20);
                            popupLines = GameCore.splitText(GameData.messageTexts[upgradeSelect][upgradeProgress[upgradeSelect][3] - 1], 8);
                            clearKeys();
                            break;
                        }
                        // With no gold, rows 0 and 1 show the no-gold popup; rows 2 and 3 first
                        // need hasSkill.
                        if (upgradeSelect != 2 && upgradeSelect != 3) {
                            GameCore.setScene((byte) 20);
                            popupLines = GameCore.splitText(GameData.messageTexts[4][0], 8);
                        } else {
                            if (!hasSkill) {
                                GameCore.setScene((byte) 20);
                                popupLines = GameCore.splitText("\u6ca1\u6709\u5b66\u4f1a\u7075\u672f\u65e0\u6cd5\u5347\u7ea7", 10);
                                break;
                            }
                            GameCore.setScene((byte) 20);
                            popupLines = GameCore.splitText(GameData.messageTexts[4][0], 8);
                        }
                        clearKeys();
                        break;
                    }
                    case 19:
                        // Each confirm scrolls 33 pixels; past the last line play resumes and
                        // menuItems is cleared.
                        if ((isKeyPressed(32) || isKeyPressed(16384) || isKeyPressed(32768))
                                && (textScroll -= 33) < -(menuItems.length * 14)) {
                            textScroll = 0;
                            screenState = 5;
                            menuItems = null;
                            clearKeys();
                        }
                        break;
                    case 20:
                        // Confirm answers the popup: dialogState 3 starts a new game, dialogState
                        // 20 returns to the pause menu, and others return to dialogState.
                        if (isKeyPressed(32) || isKeyPressed(16384) || isKeyPressed(32768)) {
                            // Key code -6 goes through keyReleased so its held bit clears;
                            // clearKeys at the end of this case empties all masks anyway.
                            keyReleased(-6);
                            if (dialogState == 3) {
                                resetGame();
                                GameCore.saveGame();
                                player.y = 0;
                                GameCore.setScene((byte) 4);
                                GameCore.runState = 1;
                                loadingTip = (byte) GameCore.randomRange(0, GameData.tipTexts.length - 1);
                            } else if (dialogState != 20) {
                                // With no gold the popup leads to the shop (6), except for rows 2
                                // and 3 without hasSkill, which return to dialogState. With gold
                                // it returns to dialogState.
                                GameCore.setScene(gold <= 0 ? upgradeSelect >= 2 ? hasSkill ? (byte) 6 : dialogState : (byte) 6 : dialogState);
                                shopIndex = 1;
                            } else {
                                GameCore.setScene((byte) 16);
                            }
                        }
                        // Back returns to dialogState.
                        if (isKeyPressed(65536)) {
                            keyReleased(-7);
                            GameCore.setScene(dialogState);
                        }
                        clearKeys();
                        break;
                    case 23:
                        // Confirm on the stage map starts loading with full health.
                        if (isKeyPressed(32) || isKeyPressed(16384) || isKeyPressed(32768)) {
                            player.y = 0;
                            player.curValues[0] = roleBloodMax[0];
                            GameCore.setScene((byte) 4);
                            clearKeys();
                        }
                        // Sideways masks change chapterSel within 1..maxChapter and replay the
                        // transition through screen 22.
                        if ((isKeyPressed(4096) || isKeyPressed(16)) && chapterSel > 1) {
                            chapterSel--;
                            GameCore.setScene((byte) 22);
                        }
                        if ((isKeyPressed(8192) || isKeyPressed(64)) && chapterSel < maxChapter) {
                            chapterSel++;
                            GameCore.setScene((byte) 22);
                        }
                        break;
                    case 24:
                        // Screen 24 runs only the dialogue; script and player update follow in the
                        // second switch.
                        if (showDialog) {
                            advanceDialog();
                        }
                        break;
                    case 25:
                        if (isKeyPressed(65536)) {
                            GameCore.setScene((byte) 3);
                            clearKeys();
                        }
                        break;
                    // Back from help or about goes to the screen recorded in helpPage.
                    case 26:
                    case 27:
                        if (isKeyPressed(65536)) {
                            if (helpPage == 0) {
                                GameCore.setScene((byte) 16);
                            } else {
                                GameCore.setScene((byte) 3);
                            }
                        }
                        break;
                    default:
                        break;
                }
                // Per-frame timers and world updates that run whatever keys were pressed.
                switch (screenState) {
                    case 1:
                        // The logo advances one frame every 2 frames until its second-to-last
                        // frame, then holds for 41 frames before screen 2.
                        if (menuFrame < GameCore.logoFrames[0].length - 2) {
                            if (++tickCounter > 1) {
                                tickCounter = 0;
                                menuFrame++;
                            }
                            break;
                        }
                        if (++frameCounter > 40) {
                            frameCounter = 0;
                            menuFrame = 0;
                            GameCore.setScene((byte) 2);
                        }
                        break;
                    case 3:
                        if (menuFrame < 6) {
                            menuFrame++;
                        }
                        break;
                    case 4:
                        // Loading waits for GameCore.loadFinished; when runState is 0 the
                        // press-any-key screen comes first.
                        if (GameCore.loadFinished) {
                            if (GameCore.runState == 0) {
                                GameCore.setScene((byte) 15);
                                GameCore.runState = 1;
                                break;
                            }
                            GameCore.setScene((byte) 5);
                            GameCore.loadProgress = 0;
                        }
                        break;
                    case 5:
                        if (!battleMode) {
                            // near the map border: check the scene exits
                            if (player.x < 20 || player.x > mapWidth - 20 || player.y < 60 || player.y > mapHeight - 30) {
                                exits:
                                for (int i = (sceneStarts[sceneId].length - 1) / 5; i >= 0; i--) {
                                    byte type = (byte) sceneStarts[sceneId][i * 5];
                                    short boundary = sceneStarts[sceneId][i * 5 + 1];
                                    short wall = sceneStarts[sceneId][i * 5 + 2];
                                    byte dest = (byte) sceneStarts[sceneId][i * 5 + 3];
                                    byte mode = (byte) sceneStarts[sceneId][i * 5 + 4];
                                    switch (type) {
                                        case 0:
                                            // Type 0 fires left of the boundary only when the feet
                                            // are exactly at the wall height; scene 16 is held by
                                            // the tutorial check.
                                            if (player.x < boundary && player.y == wall) {
                                                if (sceneId == 16 && !tutorialDone) {
                                                    GameCore.setScene((byte) 14);
                                                    popupLines = GameCore.splitText(GameData.messageTexts[8][0], 10);
                                                    break exits;
                                                }
                                                setScene(dest, mode);
                                                break exits;
                                            }
                                            break;
                                        case 1:
                                            if (player.x > boundary && player.y == wall) {
                                                setScene(dest, mode);
                                                break exits;
                                            }
                                            break;
                                        case 2:
                                            // Type 2 fires above the wall only after hasBoss; type
                                            // 3 fires 10 pixels below the wall; type 4 fires right
                                            // of the boundary at any height.
                                            if (hasBoss && player.y < wall) {
                                                setScene(dest, mode);
                                                break exits;
                                            }
                                            break;
                                        case 3:
                                            if (player.y > wall + 10) {
                                                setScene(dest, mode);
                                                break exits;
                                            }
                                            break;
                                        case 4:
                                            if (player.x > boundary) {
                                                setScene(dest, mode);
                                                break exits;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                            // Update order: player, then camera or script, then actors, effects,
                            // objects and bullets.
                            player.update();
                            if (!cutscene) {
                                updateCamera();
                            }
                            if (cutscene) {
                                updateScript();
                            }
                            updateAll(actors);
                            updateAll(effects);
                            updateAll(objects);
                            updateAll(bullets);
                            break;
                        }
                        // Battle mode updates only objects and bullets.
                        updateAll(objects);
                        updateAll(bullets);
                        break;
                    case 6:
                        // The description moves 4 pixels per frame and restarts after travelling
                        // 176 plus its width.
                        if (shopScroll < 176 + GameData.shopItemTexts[shopIndex * 3 + 2].length() * 14) {
                            shopScroll += 4;
                            break;
                        }
                        shopScroll = 0;
                        break;
                    case 16:
                        if (menuFrame < 6) {
                            menuFrame++;
                        }
                        break;
                    case 17:
                        if (++tickCounter > 11) {
                            tickCounter = 0;
                        }
                        break;
                    case 22:
                        // Screen 22 waits 13 frames before the stage map.
                        if (++animTimer > 12) {
                            animTimer = 0;
                            GameCore.setScene((byte) 23);
                        }
                        break;
                    case 23:
                        // stage map background pans back and forth
                        cameraX += scrollSpeed;
                        if (cameraX > mapWidth - 176) {
                            cameraX = mapWidth - 176;
                        }
                        cameraX = cameraX < 0 ? 0 : cameraX;
                        // At either end of the map the pan speed flips sign.
                        if (cameraX == 0) {
                            scrollSpeed = 3;
                            break;
                        }
                        if (cameraX == mapWidth - 176) {
                            scrollSpeed = -3;
                        }
                        break;
                    case 24:
                        // The script runs before the player update here, the reverse of world
                        // play.
                        updateScript();
                        player.update();
                        if (++blinkFrame > 1) {
                            blinkFrame = 0;
                        }
                        break;
                    case 30:
                        // The splash holds 81 frames, about 3.2 seconds, before the logo.
                        if (++frameCounter > 80) {
                            frameCounter = 0;
                            GameCore.setScene((byte) 1);
                        }
                        break;
                    default:
                        break;
                }
                // Held bits of keys released this frame are cleared too, so a key pressed again in
                // the same frame does not stay held.
                synchronized (GameScreen.class) {
                    keysHeld &= ~keysTapped;
                    keysPressed = 0;
                    keysTapped = 0;
                    keysReleased = 0;
                }
                // serviceRepaints makes paint finish before the wait, keeping update and draw in
                // step.
                repaint();
                serviceRepaints();
                Thread.yield();
                // Busy-waits until the deadline.
                while (frameEnd > System.currentTimeMillis()) {
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws one black bar per offset, wipeWidth px wide.
     */
    private static final void drawWipe(Graphics g, int[] offsets) {
        for (int i = 0; i < offsets.length; i++) {
            GameCore.fillRectColor(g, offsets[i], 0, wipeWidth, 208, 0);
        }
    }

    /**
     * Draws the full-screen popup used by screens 12 and 14: a frame, popupLines centred 20 pixels
     * apart from y 30, and two choice labels in the bottom corners.
     */
    private static final void drawConfirmDialog(Graphics g, boolean add) {
        GameCore.drawRectColor(g, 1, 0, 174, 206, 1838080);
        GameCore.drawRectColor(g, 2, 2, 172, 204, 7995392);
        GameCore.fillRectColor(g, 3, 3, 170, 202, 853504);
        g.setClip(0, 0, 176, 208);
        for (int i = 0; i < popupLines.length; i++) {
            textRenderer.drawText(g, popupLines[i], -1519571, (176 - 14 * popupLines[i].length()) >> 1, 30 + (i * 20), 176, false, 0);
        }
        g.setClip(0, 0, 176, 208);
        textRenderer.drawText(g, "\u662f", -1519571, 15, 180, 176, false, 0);
        textRenderer.drawText(g, "\u5426", -1519571, 146, 180, 176, false, 0);
    }
}
