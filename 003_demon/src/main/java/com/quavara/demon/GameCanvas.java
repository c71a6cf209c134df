/*
 * Runs the whole game screen: a timed splash phase first, then one thread that every 40 ms reads
 * the key bitmasks, advances the scene chosen by screenState, drops that frame's key events and
 * repaints; paint switches on the same screenState to draw it. Gameplay (scene 5) builds each
 * region's monster, item and bullet pools from tables read out of /data/game.cl, moves the camera,
 * updates the pools and steps scripted cutscenes through cutsceneStep and dialogIndex. Public
 * static collision and damage helpers walk the monsters and items pools for a given actor or box.
 * Progress lives in one record-store record that saveGame writes and loadGame reads back in the
 * same field order, and resetGame must run before loadGame because it allocates several of the
 * arrays loadGame fills.
 */
package com.quavara.demon;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements GameDataTables, Runnable {
    /**
     * Records which screen opened the revive PurchaseForm: 1 when it came from the shop's first
     * row, 0 when it came from the death screen (scene 12).
     */
    public static byte purchaseMode;
    /**
     * Gates the left-hand exit of region 16: without it, reaching that exit shows scene 29 with
     * the BUY[8][0] popup instead of changing stage.
     */
    public static boolean levelUnlocked;
    /**
     * When true, hideNotify still clears the keys and stops the music but leaves the current scene
     * as it is.
     */
    public static boolean ignoreHide;
    public static PurchaseForm paymentForm;
    /**
     * Selected shop row, from 0 to intro.length / 3 - 1, wrapping at both ends; the popup and
     * scene 29 handlers also set it (to 1 and 6) before a purchase.
     */
    public static byte shopIndex = 0;
    /**
     * Pixels the selected row's third intro string has moved left. It grows 4 per frame until the
     * text has fully left the 240 px strip, then restarts at 0, and it is reset whenever the
     * selection changes.
     */
    private static short shopTextScroll = 0;
    /**
     * The shop's first row opens the revive PurchaseForm only while this is 0; otherwise it shows
     * the BUY[6][0] popup. The free continue in scene 12 puts it back to 0.
     */
    public static byte reviveCount = 0;
    /**
     * Remaining stock of the three limit upgrades offered at shop rows 3, 4 and 5; when an entry
     * is 0 the row shows a BUY[6] popup instead of a PurchaseForm.
     */
    public static byte[] upgradeStock = {3, 3, 3};
    /**
     * Option chosen in scene 12: 0 opens the revive PurchaseForm, 1 resumes play with stats[0] and
     * stats[1] at their caps.
     */
    public static byte deathChoice;
    /**
     * Pixel size of one map tile as drawTiles uses it to place rows and columns; the clip sizes
     * and source offsets in drawTiles are written for 16.
     */
    public static byte tileHeight = 16;
    public static byte tileWidth = 16;
    /**
     * Map size in pixels; every camera clamp keeps cameraX within 0 to mapWidth - 240 and cameraY
     * within 0 to mapHeight - 320.
     */
    public static short mapWidth;
    public static short mapHeight;
    /**
     * World position of the screen's top-left corner; actors, tiles and floating numbers subtract
     * it to get screen positions.
     */
    public static int cameraX;
    public static int cameraY;
    /**
     * Camera position at the last parallax step; updateParallax moves the clouds by one pixel each
     * time the camera has travelled 10 px from here, then updates it.
     */
    private static int lastParallaxY;
    private static int lastParallaxX;
    /**
     * Entry point picked by changeStage from the target exit record; loadStage places the hero
     * there unless hero.posY is 0, which marks a fresh start.
     */
    private static short spawnX;
    private static short spawnY;
    /**
     * Offsets of the two far clouds relative to the camera, drawn by drawBackground;
     * updateParallax wraps the x offsets between -120 and 360 and never lets cloudY drop below
     * 320.
     */
    private static int cloudY = 400;
    public static int cloudX1 = 120;
    public static int cloudX2 = 360;
    /**
     * Highest level of each of the four skill rows; scene 17 stops putting points into a skill
     * once skills[i][3] reaches this.
     */
    public static final byte[] skillMaxLevels = {3, 3, 2, 3};
    /**
     * Per skill: [0] and [1] points put in so far (always changed together), [2] points needed for
     * the next level, [3] level reached. resetGame sets [2] to 500, 1000, 800 and 1000, and every
     * level-up doubles it.
     */
    public static short[][] skills = new short[4][4];
    /**
     * Coins moved into the selected skill per frame while an upgrade key is held in scene 17;
     * derived from the digit count of skills[s][2].
     */
    private static byte upgradeStep;
    public static int coins;
    /**
     * Saved and loaded with the record as an int; resetGame sets it to 0.
     */
    private static int playTime;
    /**
     * Highlighted skill row in scene 17, kept between 0 and 3 with wrap-around.
     */
    private static short selectedStat;
    /**
     * Current stage. It indexes every per-region table (monsterData, itemData, bulletData,
     * exitData, decorData, mapSizes pairs) and drives the per-region switches in loadStage,
     * drawWeather, drawBackground and the camera code.
     */
    public static byte regionIndex = 0;
    /**
     * Level number shown on the level map (scene 23). maxLevel is the highest one reached; the map
     * only lets level move between 1 and maxLevel.
     */
    public static byte level = 1;
    public static byte maxLevel = 1;
    /**
     * Highest region at which loadStage wrote a save, -1 before any; a region is autosaved only
     * when it lies beyond this.
     */
    private static byte savedStage = -1;
    /**
     * Region most recently built by loadStage, -1 after a reset; changeStage compares the new
     * region with it to tell a forward move from a return.
     */
    private static byte lastStage = -1;
    /**
     * Current scene; both paint and run switch on it. It changes mostly through
     * GameResources.setScene and changeScene, with a few direct assignments (scene 17 and 19
     * returning to 5).
     */
    public static byte screenState = -1;
    /**
     * Used as a scene number to go back to by showNotify, the popup (scene 20) and its confirm
     * logic. It starts at -1, and showNotify does nothing while it is -1.
     */
    public static byte subState = -1;
    /**
     * Where help (scene 27) and about (scene 28) return to: 0 the pause menu (16), 1 the main menu
     * (3).
     */
    private static byte helpReturnMode = -1;
    /**
     * Hold counter of the logo scenes: scene 1 waits 41 frames after its animation ends, scene 30
     * moves on after 81 frames.
     */
    private static byte animTimer;
    /**
     * Animation frame of the logo and menu scenes; the main and pause menus draw and take input
     * only once it exceeds 5.
     */
    public static byte frame;
    /**
     * Tick counter shared by the logo animation, updateWeather, updateSnow and the scene 17 prompt
     * blink. Each of them counts it up and resets it, so it only gives a steady rate when one of
     * them runs per frame.
     */
    private static int frameCounter;
    /**
     * Screen shake: shakePower is the frames per phase and drops by 2 after each phase; shakeTimer
     * counts frames inside the current phase.
     */
    private static byte shakeTimer;
    public static byte shakePower;
    /**
     * Selected row of menuItems; handleMenuInput wraps it at both ends.
     */
    public static short menuCursor;
    /**
     * Blink cycle of the scene 15 prompt: the text shows while it is 0 to 10 and it restarts at
     * 15.
     */
    private static byte blinkTimer;
    /**
     * -1 until the sound question in scene 2 is answered, then 0 for music on and 1 for music off;
     * scene 2 waits for it to leave -1.
     */
    private static byte soundState = -1;
    public static GameMidlet midlet;
    public static Player2 hero;
    /**
     * Item pool of the current region, rebuilt by loadStage. Table entries fill it from index
     * count - 1 down, so the first table entry sits in the top slot; regions 9, 16, 28 and 32 get
     * two spare slots above the table entries.
     */
    public static Item[] items;
    public static byte spawnCountA = 0;
    public static byte spawnCountB = 0;
    /**
     * Bullet and effect pool: the region's table bullets use indexes below their count, and 20
     * extra slots are added for runtime spawns through spawnActor.
     */
    public static Bullet[] bullets;
    /**
     * Thirty actors built once in the constructor; loadStage deactivates all of them. specials[0]
     * is the one landOnSpecial and the spell keys work with.
     */
    public static Special[] specials = new Special[30];
    /**
     * Monster pool rebuilt per region: table monsters at indexes 0 to count - 1, then 5 free slots
     * (12 in region 22, 30 in region 35, 20 in region 45). spawnWave fills free slots from the top
     * index down.
     */
    public static Monster[] monsters;
    /**
     * Saved state of each table monster, per region and indexed by dataIndex. spawnFromTable reads
     * it when the region loads (-1 leaves the monster out, other codes choose its start state or
     * position) and saveGame writes it; loadData sizes each row.
     */
    public static byte[][] monsterStates;
    /**
     * Same for table bullets: initBullets leaves a bullet out when its entry is -1; saved and
     * loaded with the game.
     */
    public static byte[][] bulletStates;
    /**
     * While true, drawGame paints two 160 px black bands starting at curtainTop and curtainBottom
     * and moves them apart 8 px per frame; the flag clears itself once curtainBottom passes 320.
     */
    public static boolean curtainActive;
    /**
     * Rows of the current menu; handleMenuInput chooses the action by how the selected row's text
     * ends (or, for the sound row, begins).
     */
    public static String[] menuItems;
    /**
     * Current line of the dialog script. Cutscene steps wait for it to reach given values, and
     * advanceDialog leaves it equal to the script length when the script is finished.
     */
    public static byte dialogIndex;
    /**
     * Frames since the speech bubble opened for the current speaker; the text appears from frame
     * 3. advanceDialog resets it only when the speaker changes.
     */
    private static byte bubbleFrame = 0;
    /**
     * Bubble anchor: it starts 50 px above the speaker, rises 50 px per paint and then locks at 50
     * px below the top of the screen, horizontally centred.
     */
    private static int bubbleX;
    private static int bubbleY;
    private static byte lastSpeaker = 0;
    private static byte speaker = 0;
    /**
     * Row of GameDataTables.talk and speakers in use: loadStage picks 0 for region 0, 1 for region
     * 35 and 3 for region 45.
     */
    public static byte dialogScript;
    private static boolean dialogVisible = false;
    /**
     * Hands the frame over to updateCutscene: the HUD is hidden, letterbox bars and the dialog are
     * drawn, and the back bit skips the scene outside region 45.
     */
    public static boolean inCutscene = false;
    /**
     * Current talk line split by GameResources.splitBars into rows, drawn 16 px apart.
     */
    public static String[] dialogLines;
    /**
     * Left edge of the dialog text: 45 leaves room for the portrait on the left, 5 puts the
     * portrait and name on the right.
     */
    private static short dialogTextX;
    public static byte cutsceneStep = 0;
    public static TextRenderer textRenderer;
    /**
     * Shared by several effects with different record layouts: (x, y) pairs for the menu snow and
     * sparkles, (x, y, grey) triples for rain, and six-value records in the ending scene. The
     * array is replaced whenever the layout changes (90, 60 or 600 shorts).
     */
    public static short[] particles;
    /**
     * Clouds of the sparkle regions: cloudFarX is a screen x and wraps to 350 below -60,
     * cloudNearX is a world x and wraps 350 px ahead of cameraX once it falls 60 px behind it.
     */
    private static int cloudFarX = 350;
    private static int cloudNearX = 350;
    private static byte sparkleFrame;
    /**
     * Current background player, or null while sound is off or when no player could be created.
     */
    public static Player music;
    private static VolumeControl volumeControl;
    private static InputStream musicStream;
    /**
     * 240×320 off-screen image. The world (background, tiles, decorations, monsters, specials,
     * items, weather) is composed here and copied to the screen with one drawImage; the hero, HUD
     * and bullets are then drawn straight on the screen.
     */
    private static Image backBuffer;
    private static Graphics backGraphics;
    /**
     * 16×16 ARGB block tiled over the screen by drawFlash; fadeStep and the scene 24 update change
     * only its alpha bytes.
     */
    public static int[] flashPixels;
    /**
     * Camera scrolls on its own: to the left in region 44, upward in regions 34 and 37;
     * changeStage clears it.
     */
    public static boolean autoScroll;
    /**
     * Set by checkPlayerAttacks when its attacker overlaps a kind 17 or 23 monster; cleared by
     * changeStage and resetGame.
     */
    public static boolean touchedTrap;
    public static boolean stageEventDone;
    /**
     * Eight flags allocated by resetGame and stored in the save record.
     */
    public static boolean[] tipShown;
    private static boolean fadeDone;
    private static String soundLabel;
    /**
     * Vertical offset of the scrolling credits, lowered 2 px per paint in scenes 25 and 28 and
     * wrapped back to 300.
     */
    public static short creditsScroll = 320;
    /**
     * Three bytes allocated by resetGame and stored in the save record.
     */
    public static byte[] eventStages;
    public static byte pickupCount;
    /**
     * Random index into GameDataTables.thing, shown as a tip on the loading screen.
     */
    private static byte loadingTip;
    public static boolean solidStruck;
    private static boolean initialized = false;
    public static String[] storyLines;
    /**
     * Offset of storyLines in scene 19; each confirm press lowers it by 34 until the text has
     * scrolled away.
     */
    private static byte storyScroll;
    /**
     * Damage values: [0] for checkItemHits and checkMonsterHits, [1] for checkPlayerAttacks. Both
     * start at 10 and become 10 + level × 10 of skill 1 ([0]) or skill 3 ([1]).
     */
    public static short[] attackPower;
    public static String[] popupLines;
    public static boolean eventActive;
    private static boolean eventShown;
    public static int[] leftSpot = new int[2];
    public static int[] topSpot = new int[2];
    public static int[] rightSpot = new int[2];
    /**
     * Freezes play: run skips exits, the hero, the camera and the effects, and only kind 10 and 7
     * monsters and the bullets keep updating; the HUD is hidden as well.
     */
    public static boolean timeStopped;
    public static byte eventPhase;
    public static byte burstCount;
    private static short softKeyBlink;
    /**
     * Enables the double-tap dash while walking (hero state 2).
     */
    public static boolean dashLearned;
    /**
     * Enables the spell bit (512) and the upgrades of skills 2 and 3.
     */
    public static boolean spellLearned;
    /**
     * Up to five rising damage numbers: [0] slot in use, [1] x and [2] y in world pixels, [3]
     * value, [4] age in frames, [5] sideways sway. A slot is freed at age 40.
     */
    private static short[][] floatingNumbers = new short[5][6];
    /**
     * Offset changed in scene 18; once it falls below -300 the game returns to scene 15.
     */
    private static short creditsY = 250;
    /**
     * Frame counter of the current cutscene step; most steps wait until it passes a limit and then
     * reset it.
     */
    private static short cutsceneTimer;
    /**
     * Region 35's chase: the camera no longer follows the hero's facing, falling behind the left
     * edge kills the hero, waves spawn and checkpoints[0] advances as the camera moves on.
     */
    public static boolean chaseMode;
    /**
     * Key bitmasks, one bit per GameResources.keyToBit value: keysHeld while down, keysPressed for
     * presses and keysReleased and keysToRelease for releases since the last frame. The key
     * callbacks write them under the GameCanvas.class lock, and clearKeyEvents clears the events
     * at the end of each frame.
     */
    private static int keysHeld;
    private static int keysPressed;
    private static int keysReleased;
    private static int keysToRelease;
    /**
     * Per-region tables from /data/game.cl. Monster and item entries are 16 shorts (kind, state,
     * x, y, width, height, speedX, speedY, variant, facing, six parameters), bullets 3 (variant,
     * x, y), exits 5 (type, x, y, target region, target exit), decorations 3 (adorn group, x, y).
     */
    private static short[][] monsterData;
    public static short[][] itemData;
    private static short[][] bulletData;
    private static short[][] exitData;
    private static short[][] decorData;
    public static short[][] stageParams;
    public static short[][] enemyAttackBoxes;
    /**
     * Map size of each region in tiles, stored as (columns, rows) pairs at regionIndex × 2.
     */
    public static short[] mapSizes;
    /**
     * (x, y) pairs, one per wall overlay index chosen in drawBackground.
     */
    private static short[] overlayPositions;
    public static byte[][] sequenceData;
    public static short[] attackBoxes;
    public static short[] powerAttackBoxes;
    public static int beamEndY = 0;
    public static int beamEndX = 0;
    /**
     * Per region, a saved (x, y) at which spawnFromTable places a table monster whose stored state
     * is 9; written into the save record.
     */
    public static short[][] savedPositions;
    public static boolean bossAppeared = false;
    public static boolean gameOverPending = false;
    // Item flags that nothing else in the program sets or reads: verticalStart is on during the
    // kind-2 boss's shake phase, bossIntroDone while the kind-7 boss is down after its rain, and
    // finished lets the cutscene figures in their closing states leave play.
    public static boolean verticalStart;
    public static boolean bossIntroDone;
    public static boolean finished;
    /**
     * Next wave of the waveSpawns entry that is on screen; spawnWave resets it when no entry is
     * visible.
     */
    private static byte waveIndex;
    public static boolean fastScroll;
    public static byte chaseScrollSpeed;
    /**
     * Power form: checkPlayerAttacks damage is doubled, box hits deal 1.5 times, stats[2] drains
     * while it lasts and certain hero frames freeze the world; stored in the save record.
     */
    public static boolean powerMode;
    /**
     * When set, run still checks exits and updates the hero but skips the camera, the other
     * actors, weather, floating numbers and the cutscene.
     */
    public static boolean freezeUpdate;
    // The hero's short invulnerability after a hit: Player2 sets the flag and counts 20 frames.
    public static boolean hitInvulnerable;
    public static byte hitInvulnerableTimer;
    public static boolean invincible;
    /**
     * Pan speed of the level map camera, +3 or -3, reversed when the camera reaches either map
     * edge.
     */
    private static int mapScrollSpeed = 3;
    /**
     * Lightning animation frame (0 or 1) and the tick count that schedules each strike in regions
     * 24 and above.
     */
    private static byte lightningFrame;
    private static short lightningTimer;
    /**
     * Animation counters shared by the transition (scene 21), the level map marker (scene 23) and
     * the ending effect (scene 24); resetGame zeroes them.
     */
    private static byte effectFrame;
    private static byte effectTimer;
    private static byte effectDelay = 3;
    private static byte effectDelayTimer;
    private static byte particleTimer;
    private static byte effectStage;
    private static short particleCount = 6;
    /**
     * Caps of hero.stats [0], [1] and [2]: revives refill [0] to its cap, [1] regenerates toward
     * its cap, and power mode needs [2] at its cap. resetGame does not touch these, so they keep
     * their current values into a new game until loadGame reads the saved ones.
     */
    public static short[] maxStats = {300, 100, 100};
    public static boolean bonusGiven;
    public static byte difficulty;
    /**
     * [0] chase checkpoints passed in region 35 (up to 3), [1] climb checkpoints passed in region
     * 37 (up to 2). Each new one saves the game, and loadStage resumes from the last one reached.
     */
    private static byte[] checkpoints = new byte[2];
    /**
     * Opens type 2 exits; in region 3 it also decides whether a non-zero entry exit puts the hero
     * 100 px lower.
     */
    public static boolean upExitOpen;
    // Written and read by the stage objects (Monster): the hero on a lift (inside), the chase
    // and gate flags of the ride, and the beam target that kinds 18 and 33 pass on
    // (targetX, targetY).
    public static boolean inside;
    public static boolean playerCaught;
    public static boolean releaseSignal;
    public static int targetX;
    public static int targetY;
    /**
     * Number n of the back<n>.mid track chosen by loadStage; 0 means the current player is kept.
     */
    public static byte musicTrack = 0;
    /**
     * Tops of the two black curtain bands; loadStage and the cutscene skip reset them to 0 and 160
     * before turning the curtain on.
     */
    public static short curtainTop = 0;
    public static short curtainBottom = 160;
    private static RecordStore recordStore;
    /**
     * Splash frame length and total splash time in milliseconds; only the splash constructor sets
     * them.
     */
    private int frameDelay;
    private long endTime;
    /**
     * Splash time counted so far, in steps of frameDelay, and only while the canvas is shown.
     */
    private static long elapsed;
    /**
     * 0 during the splash and 1 after it; keys and paint are ignored at 0, and the first
     * hideNotify after the splash only raises it to 2.
     */
    private static int startedFlag = 0;
    private static MIDlet hostMidlet;

    /**
     * Sets up the game canvas: back buffer, hero, specials pool, the outer arrays of monsterStates
     * and bulletStates for 46 regions, and the text renderer. loadData has to come after those
     * outer arrays because it allocates their rows, and resetGame after loadData because it zeroes
     * those rows and also needs hero. It ends on scene 30.
     */
    public GameCanvas(GameMidlet midlet) {
        setFullScreenMode(true);
        GameCanvas.midlet = midlet;
        backGraphics = (backBuffer = Image.createImage(240, 320)).getGraphics();
        hero = new Player2();
        for (int i = 0; i < specials.length; i++) {
            specials[i] = new Special();
        }
        monsterStates = new byte[46][];
        bulletStates = new byte[46][];
        textRenderer = new TextRenderer("bleachDilog.cl");
        loadData();
        GameResources.shadowImage = GameResources.loadImage("/button");
        resetGame();
        GameResources.loadData();
        GameResources.setScene((byte) 30);
    }

    /**
     * Splash screen: 64 ms frames until 2048 ms of shown time. It sets up nothing of the game.
     */
    public GameCanvas(GameMidlet midlet, int variant) {
        frameDelay = 64;
        endTime = 2048L;
        elapsed = 0L;
        hostMidlet = midlet;
        setFullScreenMode(true);
        // Shows this canvas at once; the splash is driven by run once showLogo starts the thread.
        Display.getDisplay(hostMidlet).setCurrent(this);
    }

    /**
     * Starts run on a new thread; while startedFlag is still 0 the thread runs the splash phase
     * and then hands over to the midlet.
     */
    public void showLogo() {
        new Thread(this).start();
    }

    /**
     * Ends the splash: paint and the key callbacks start working once this has raised startedFlag
     * to 1.
     */
    private void markStarted() {
        startedFlag++;
    }

    /**
     * Called by run when the splash time is over; any exception it throws is swallowed there.
     */
    public void notifyStart() throws Exception {
        ((GameMidlet) hostMidlet).initGame();
    }

    /**
     * Builds count new monsters, each dataIndex equal to its slot; spawnFromTable uses that index
     * to look up monsterStates for the same table entry.
     */
    private static Monster[] createMonsterArray(int count) {
        Monster[] array;
        int index = (array = new Monster[count]).length;
        while (--index >= 0) {
            array[index] = new Monster();
            array[index].dataIndex = (short) index;
        }
        return array;
    }

    /**
     * Builds count + 20 bullets; the table bullets use the first count slots and the 20 extra stay
     * free for spawnActor.
     */
    private static Bullet[] createBulletArray(int count) {
        Bullet[] array;
        for (int index = (array = new Bullet[count + 20]).length - 1; index >= 0; index--) {
            array[index] = new Bullet();
            array[index].dataIndex = (short) index;
        }
        return array;
    }

    /**
     * Ignored during the splash. A key that is already held sets no new press, so repeated
     * callbacks for a held key do not count as new presses.
     */
    public final void keyPressed(int keyCode) {
        if (startedFlag < 1) {
            return;
        }
        int bit = GameResources.keyToBit(keyCode);
        synchronized (GameCanvas.class) {
            if ((keysHeld & bit) == 0) {
                keysPressed |= bit;
                keysHeld |= bit;
            }
        }
    }

    /**
     * Clears the held bit at once and records the release for this frame in both keysReleased and
     * keysToRelease; a release of a key that was not held is ignored.
     */
    public final void keyReleased(int keyCode) {
        if (startedFlag < 1) {
            return;
        }
        int bit = GameResources.keyToBit(keyCode);
        synchronized (GameCanvas.class) {
            if ((keysHeld & bit) != 0) {
                keysHeld ^= bit;
                keysReleased |= bit;
                keysToRelease |= bit;
            }
        }
    }

    /**
     * Drops all key state, including keys still physically down; they register again only on their
     * next press. The shop, popups and several menus call it so one press acts only once, and
     * hideNotify calls it before leaving the screen.
     */
    private static synchronized void resetKeys() {
        keysPressed = 0;
        keysHeld = 0;
        keysToRelease = 0;
        keysReleased = 0;
    }

    /**
     * Runs once per game frame after the scene logic, so presses and releases last exactly one
     * frame while held bits stay. keysHeld is also masked with the released keys, so a key
     * released and pressed again within one frame ends that frame not held.
     */
    private static synchronized void clearKeyEvents() {
        keysHeld &= ~keysToRelease;
        keysPressed = 0;
        keysToRelease = 0;
        keysReleased = 0;
    }

    /**
     * True when no key at all is down; walking and crouching states use it to stop the hero.
     */
    public static boolean noKeyHeld() {
        return keysHeld == 0;
    }

    /**
     * True if any bit of mask was pressed since the last frame; callers pass one bit per call and
     * combine calls with || for alternative keys.
     */
    public static boolean wasKeyPressed(int mask) {
        return (keysPressed & mask) != 0;
    }

    public static boolean isKeyHeld(int mask) {
        return (keysHeld & mask) != 0;
    }

    public static boolean wasKeyReleased(int mask) {
        return (keysReleased & mask) != 0;
    }

    /**
     * keysToRelease and keysReleased are always set and cleared together, so this gives the same
     * answer as wasKeyReleased.
     */
    public static boolean isReleasePending(int mask) {
        return (keysToRelease & mask) != 0;
    }

    /**
     * Builds count new items, each dataIndex equal to its slot.
     */
    private static Item[] createItemArray(int count) {
        Item[] array;
        for (int index = (array = new Item[count]).length - 1; index >= 0; index--) {
            array[index] = new Item();
            array[index].dataIndex = (byte) index;
        }
        return array;
    }

    /**
     * Draws the scene chosen by screenState. Several cases also advance animation state (credits
     * scroll, effect frames, the dialog bubble, and stat regeneration inside drawGame), so those
     * advance once per paint; run asks for one synchronous paint per 40 ms frame. Exceptions are
     * printed and leave the frame partly drawn.
     */
    public final void paint(Graphics graphics) {
        if (startedFlag < 1) {
            // Until start, only the splash is drawn: black.
            graphics.setColor(0);
            graphics.fillRect(0, 0, getWidth(), getHeight());
            return;
        }
        try {
            switch (screenState) {
                case 1:
                    // Logo animation on white; run steps frame.
                    GameResources.clearScreen(graphics, 16777215);
                    GameResources.drawActorFrames(graphics, frame, 115, 300, 0, GameResources.menuFrames,
                            GameResources.menuTiles, GameResources.sceneImages);
                    return;
                case 2:
                    // Sound question: background image, two one-character choices at the bottom
                    // corners and the snow particles.
                    GameResources.clearScreen(graphics, 0);
                    graphics.drawImage(GameResources.sceneImages[0], 0, 30, 0);
                    graphics.setClip(0, 0, 240, 320);
                    textRenderer.drawText(graphics, "\u662f", -2238383, 10, 290, 240, false, 0);
                    textRenderer.drawText(graphics, "\u5426", -2238383, 220, 290, 240, false, 0);
                    drawParticles(graphics, GameResources.sceneImages[1]);
                    return;
                case 3:
                    // Main menu over its background, with the menu animation, the snow particles
                    // and the menu rows in style 0.
                    graphics.drawImage(GameResources.sceneImages[2], 0, 0, 0);
                    GameResources.drawActorFrames(graphics, frame, cameraX + 120, cameraY + 330, 0, GameResources.menuFrames,
                            GameResources.menuTiles, GameResources.sceneImages);
                    drawParticles(graphics, GameResources.sceneImages[5]);
                    drawMenu(graphics, 0);
                    return;
                case 4:
                    GameResources.clearScreen(graphics, 0);
                    // The progress bar shows on a fresh start in region 0, or whenever
                    // GameResources.forceLoad is set.
                    if (regionIndex == 0 && !GameResources.reloadPending || GameResources.forceLoad) {
                        // Track of the progress bar: six 23 px middle pieces from x 56 and eight
                        // 17 px rail pieces, each cut out of sceneImages[0] by clipping and
                        // offsetting the draw.
                        for (int i = 0; i <= 5; i++) {
                            graphics.setClip(56 + i * 23, 271, 23, 14);
                            graphics.drawImage(GameResources.sceneImages[0], 56 + i * 23 - 14, 270, 0);
                        }
                        for (int i = 0; i <= 7; i++) {
                            graphics.setClip(56 + i * 17, 274, 17, 7);
                            graphics.drawImage(GameResources.sceneImages[0], 56 + i * 17 - 39, 269, 0);
                        }
                        // Left end cap at x 42, and at x 183 the same 14×15 cap mirrored for the
                        // right end.
                        graphics.setClip(42, 270, 14, 15);
                        graphics.drawImage(GameResources.sceneImages[0], 42, 270, 0);
                        graphics.setClip(183, 270, 14, 15);
                        graphics.drawRegion(GameResources.sceneImages[0], 0, 0, 14, 15, Sprite.TRANS_MIRROR, 183, 270,
                                Graphics.TOP | Graphics.LEFT);
                        // Scales progress 0 to 200 onto 0 to 128 px: a progress of 100 gives (100
                        // << 7) / 200 = 64, and the loop draws 63 one-pixel columns from x 56.
                        short barLength = (short) ((GameResources.loadProgress << 7) / 200);
                        for (int i = 0; i < barLength - 1; i++) {
                            graphics.setClip(i + 56, 274, 1, 5);
                            graphics.drawImage(GameResources.sceneImages[0], i + 56 - 39, 274, 0);
                        }
                        graphics.setClip(0, 0, 240, 320);
                        // The percentage is progress / 2, so 200 shows 100.
                        textRenderer.drawText(graphics,
                                new StringBuffer().append(GameResources.loadProgress / 2).toString(), -1519571, 109,
                                259, 240, false, 1);
                        textRenderer.drawText(graphics, "%", -1519571, 132, 259, 240, false, 1);
                        // Tip centred at 14 px per character: a 6-character tip starts at (240 -
                        // 84) >> 1 = 78.
                        textRenderer.drawText(graphics, GameDataTables.thing[loadingTip], -1519571,
                                240 - GameDataTables.thing[loadingTip].length() * 14 >> 1, 40, 240, false, 0);
                        return;
                    }
                    // Otherwise the loading screen shows only the black clear.
                    break;
                case 5:
                    drawGame(graphics);
                    return;
                // Shop: one row per three intro strings, 30 px apart from y 76, the first
                // left-aligned and the second right-aligned; the selected row is outlined and its
                // third string scrolls through the strip at y 250.
                case 6: {
                    drawFrame(graphics, GameResources.sceneImages[1]);
                    GameResources.drawImageClipped(graphics, GameResources.sceneImages[0], 96, 15, 95, 0, 50, 25);
                    graphics.setClip(0, 0, 240, 320);
                    for (int row = 0; row < GameDataTables.intro.length / 3; row++) {
                        int color;
                        if (row == shopIndex) {
                            color = -92413;
                            GameResources.drawOutline(graphics, 5, 74 + row * 30, 230, 18, color);
                        } else {
                            color = -1;
                        }
                        textRenderer.drawText(graphics, GameDataTables.intro[row * 3], color, 10, 76 + row * 30,
                                240, false, 0);
                        // Right-aligned so the text ends at x 230, at 14 px per character.
                        textRenderer.drawText(graphics, GameDataTables.intro[row * 3 + 1], color,
                                230 - GameDataTables.intro[row * 3 + 1].length() * 14, 76 + row * 30, 240,
                                false, 0);
                    }
                    graphics.setClip(0, 250, 240, 14);
                    // Enters from the right edge as shopTextScroll grows, clipped to that single
                    // 14 px line.
                    textRenderer.drawText(graphics, GameDataTables.intro[shopIndex * 3 + 2], -1,
                            240 - shopTextScroll, 250, 240, false, 0);
                    drawParticles(graphics, GameResources.sceneImages[2]);
                    drawSoftKeys(graphics, false);
                    return;
                }
                case 10:
                    return;
                // Game view under a panel made from warnImage and its mirror, with a question and
                // two choices; run's scene 11 handles back and confirm.
                case 11:
                    drawGame(graphics);
                    graphics.setClip(40, 100, 160, 120);
                    graphics.drawImage(GameResources.warnImage, 40, 100, 0);
                    graphics.drawRegion(GameResources.warnImage, 0, 0, 80, 120, Sprite.TRANS_MIRROR, 120, 100,
                            Graphics.TOP | Graphics.LEFT);
                    textRenderer.drawText(graphics, "\u662f\u5426\u7ee7\u7eed\u6e38\u620f", -1519571, 78, 143, 240,
                            false, 0);
                    textRenderer.drawText(graphics, "\u662f", -1519571, 60, 190, 240, false, 0);
                    textRenderer.drawText(graphics, "\u5426", -1519571, 166, 190, 240, false, 0);
                    return;
                case 12:
                    // Full-screen panel with popupLines and two choices.
                    drawConfirmDialog(graphics, true);
                    return;
                case 15:
                    // Title screen: background, the fading flash overlay and, once the fade is
                    // done, a blinking prompt.
                    GameResources.clearScreen(graphics, 0);
                    graphics.drawImage(GameResources.sceneImages[2], 0, 0, 0);
                    drawFlash(graphics);
                    if (fadeDone) {
                        if (++blinkTimer >= 0 && blinkTimer <= 10) {
                            textRenderer.drawText(graphics, "\u6309\u4efb\u610f\u952e\u7ee7\u7eed", -2238383, 78, 280,
                                    240, false, 0);
                        }
                        if (blinkTimer >= 15) {
                            blinkTimer = 0;
                        }
                    }
                    drawParticles(graphics, GameResources.sceneImages[1]);
                    return;
                case 16:
                    // Pause menu drawn over the frozen game view, in style 1.
                    drawGame(graphics);
                    GameResources.drawActorFrames(graphics, frame, cameraX + 120, cameraY + 300, 0, GameResources.menuFrames,
                            GameResources.menuTiles, GameResources.sceneImages);
                    drawMenu(graphics, 1);
                    return;
                // Skill screen: an animation, a cursor at the selected row (rows 48 px apart from
                // y 60), one bar per skill and the coin count.
                case 17:
                    GameResources.clearScreen(graphics, 0);
                    GameResources.drawActorFrames(graphics, GameResources.menuFlags[0][0] >> 1, 118 + cameraX,
                            320 + cameraY, 0, GameResources.menuFrames, GameResources.menuTiles,
                            GameResources.sceneImages);
                    graphics.setClip(70, selectedStat * 48 + 60, 14, 17);
                    graphics.drawImage(GameResources.sceneImages[0], -1, selectedStat * 48 + 60 - 42, 0);
                    graphics.setClip(19, selectedStat * 48 + 63, 35, 20);
                    graphics.drawImage(GameResources.sceneImages[0], -17, selectedStat * 48 + 63 - 43, 0);
                    for (int i = 0; i < skills.length; i++) {
                        drawSkillBar(graphics, skills[i][0], skills[i][2], skills[i][1], skills[i][3], i);
                    }
                    GameResources.drawNumber(graphics, GameResources.injureNumImage, coins, -20, 284, 6, 16, 6, 8);
                    // While coins remain, a prompt shows during ticks 11 to 19 of the 21-tick
                    // frameCounter cycle that run's scene 17 drives.
                    if (coins > 0 && frameCounter > 10 && frameCounter < 20) {
                        graphics.setClip(0, 0, 240, 320);
                        textRenderer.drawText(graphics, "\u8bf7\u63095\u952e", -1519571, 92, 260, 240, false, 0);
                        return;
                    }
                    break;
                case 19:
                    // Story text over an animation, clipped to the top 38 px, 16 px per line and
                    // moved up by storyScroll.
                    GameResources.drawActorFrames(graphics, 3, cameraX + 120, cameraY + 41, 0,
                            GameResources.effectFrames[7], GameResources.effectInfo[7],
                            GameResources.effectImages[7]);
                    graphics.setClip(0, 0, 240, 38);
                    for (int i = 0; i < storyLines.length; i++) {
                        textRenderer.drawText(graphics, storyLines[i], -1, 1, storyScroll + 5 + (i << 4), 240, false,
                                0);
                    }
                    return;
                case 20:
                    // Popup drawn over whatever the screen already shows (no clear): panel,
                    // popupLines centred 20 px apart, and the two choices only when subState is 3.
                    graphics.setClip(40, 100, 160, 120);
                    graphics.drawImage(GameResources.warnImage, 40, 100, 0);
                    graphics.drawRegion(GameResources.warnImage, 0, 0, 80, 120, Sprite.TRANS_MIRROR, 120, 100,
                            Graphics.TOP | Graphics.LEFT);
                    for (int i = 0; i < popupLines.length; i++) {
                        textRenderer.drawText(graphics, popupLines[i], -1519571,
                                240 - 14 * popupLines[i].length() >> 1, 118 + i * 20, 240, false, 0);
                    }
                    if (subState == 3) {
                        textRenderer.drawText(graphics, "\u662f", -1519571, 60, 190, 240, false, 0);
                        textRenderer.drawText(graphics, "\u5426", -1519571, 166, 190, 240, false, 0);
                        return;
                    }
                    break;
                case 21:
                    // Transition animation: one effectFlags[9][0] frame per paint, advanced here;
                    // after the last frame it holds that frame and switches to scene 22.
                    GameResources.clearScreen(graphics, 0);
                    graphics.setColor(16777215);
                    GameResources.drawActorFrames(graphics, GameResources.effectFlags[9][0][effectFrame] >> 1,
                            cameraX + 120, cameraY + 320, 0, GameResources.effectFrames[9],
                            GameResources.effectInfo[9], GameResources.effectImages[9]);
                    if (++effectFrame > GameResources.effectFlags[9][0].length - 1) {
                        effectFrame = (byte) (GameResources.effectFlags[9][0].length - 1);
                        GameResources.setScene((byte) 22);
                        return;
                    }
                    break;
                case 22:
                    // Fades the flash overlay in by 8 alpha per paint; run's scene 22 then
                    // installs a 120-alpha overlay and opens the level map.
                    drawFlash(graphics);
                    fadeStep(1, 8);
                    return;
                case 23:
                    // Level map over the panning world: the world is drawn into the back buffer,
                    // dimmed bands cover the top and bottom, and the level points stored as (x, y)
                    // pairs in cat are joined by a path.
                    backGraphics.setClip(0, 0, 240, 320);
                    GameResources.clearScreen(backGraphics, 0);
                    drawBackground(backGraphics);
                    drawTiles(backGraphics);
                    drawWeather(backGraphics);
                    graphics.drawImage(backBuffer, 0, 0, 0);
                    GameResources.fillRect(graphics, 0, 0, 0, 240, 50);
                    GameResources.fillRect(graphics, 0, 0, 180, 240, 140);
                    graphics.setColor(50943);
                    // cat.length >> 1 points; segment i joins point i to point i + 1, so the last
                    // point starts no segment.
                    for (int i = 0; i < GameDataTables.cat.length >> 1; i++) {
                        if (i < (GameDataTables.cat.length >> 1) - 1) {
                            graphics.setClip(0, 0, 240, 320);
                            // Segments before maxLevel - 1 are drawn red. setStrokeStyle(DOTTED)
                            // is called after its drawLine, so it affects lines drawn afterwards.
                            if (i < maxLevel - 1) {
                                graphics.setColor(255, 0, 0);
                                graphics.drawLine(GameDataTables.cat[i << 1],
                                        GameDataTables.cat[(i << 1) + 1] - 8,
                                        GameDataTables.cat[i + 1 << 1],
                                        GameDataTables.cat[(i + 1 << 1) + 1] - 8);
                            } else {
                                graphics.setColor(1048575);
                                graphics.drawLine(GameDataTables.cat[i << 1],
                                        GameDataTables.cat[(i << 1) + 1] - 8,
                                        GameDataTables.cat[i + 1 << 1],
                                        GameDataTables.cat[(i + 1 << 1) + 1] - 8);
                                graphics.setStrokeStyle(Graphics.DOTTED);
                            }
                        }
                        GameResources.drawActorFrames(graphics, 22, cameraX + GameDataTables.cat[i << 1],
                                GameDataTables.cat[(i << 1) + 1] + cameraY, 0,
                                GameResources.effectFrames[9], GameResources.effectInfo[9],
                                GameResources.effectImages[9]);
                    }
                    // The current level's marker shows for ticks 1 to 4 of an 11-tick effectTimer
                    // cycle.
                    if (++effectTimer > 0 && effectTimer < 5) {
                        GameResources.drawActorFrames(graphics, 23, cameraX + GameDataTables.cat[level - 1 << 1] + 1,
                                cameraY + GameDataTables.cat[(level - 1 << 1) + 1] + 1, 0,
                                GameResources.effectFrames[9], GameResources.effectInfo[9],
                                GameResources.effectImages[9]);
                    }
                    if (effectTimer > 10) {
                        effectTimer = 0;
                    }
                    GameResources.drawActorFrames(graphics, 24, cameraX + 120 - 25, cameraY + 320 - 30, 1,
                            GameResources.effectFrames[9], GameResources.effectInfo[9],
                            GameResources.effectImages[9]);
                    GameResources.drawActorFrames(graphics, 24, cameraX + 120 + 25, cameraY + 320 - 30, 0,
                            GameResources.effectFrames[9], GameResources.effectInfo[9],
                            GameResources.effectImages[9]);
                    graphics.setClip(0, 0, 240, 320);
                    // Level number text between two fixed strings, under the two mirrored
                    // ornaments drawn above.
                    textRenderer.drawText(graphics,
                            new StringBuffer("\u7b2c").append(level).append("\u5173").toString(), -16726273, 99, 275,
                            240, false, 0);
                    drawFlash(graphics);
                    return;
                case 24:
                    // Ending scene: world and hero, then once the fade-out is done an effect
                    // animation whose speed slowly rises and the particles drawn in screen space.
                    drawBackground(backGraphics);
                    drawTiles(backGraphics);
                    graphics.drawImage(backBuffer, 0, 0, 0);
                    hero.draw(graphics);
                    drawFlash(graphics);
                    if (fadeDone) {
                        GameResources.drawActorFrames(graphics,
                                GameResources.effectFlags[9][effectStage + 1][effectFrame] >> 1, cameraX + 120,
                                cameraY + 70, 0, GameResources.effectFrames[9], GameResources.effectInfo[9],
                                GameResources.effectImages[9]);
                        // A frame advances every effectDelay + 1 paints; after every 11 advances
                        // effectDelay drops by one until 0, when the frame advances on every
                        // paint.
                        if (++effectTimer > effectDelay) {
                            effectTimer = 0;
                            effectFrame++;
                            if (++effectDelayTimer > 10) {
                                effectDelayTimer = 0;
                                if (--effectDelay <= 0) {
                                    effectDelay = 0;
                                }
                            }
                        }
                        // At the end of a sequence it loops; the first time stage 0 ends, stage 1
                        // (effectFlags[9][2]) takes over and repeats from then on.
                        if (effectFrame > GameResources.effectFlags[9][effectStage + 1].length - 1) {
                            effectFrame = 0;
                            if (effectStage == 0) {
                                effectStage = 1;
                            }
                        }
                        for (int i = 0; i < particles.length / 6; i++) {
                            GameResources.drawActorFrames(graphics, GameResources.adornFlags[0][sparkleFrame] >> 1,
                                    particles[i * 6 + 2], particles[i * 6 + 3], 0, GameResources.adornFrames,
                                    GameResources.adornTiles, GameResources.backImages);
                        }
                        // Hero state 26 covers the screen with the flash block, whose alpha run's
                        // scene 24 update raises until the credits start.
                        if (hero.state == 26) {
                            graphics.setClip(0, 0, 240, 320);
                            int column = 15;
                            while (--column >= 0) {
                                int row = 20;
                                while (--row >= 0) {
                                    graphics.drawRGB(flashPixels, 0, 16, column << 4, row << 4, 16, 16, true);
                                }
                            }
                        }
                    }
                    // Black letterbox bars 30 px tall, then the clip is narrowed to the top 50 px
                    // for the dialog.
                    graphics.setClip(0, 0, 240, 320);
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 240, 30);
                    graphics.fillRect(0, 290, 240, 30);
                    graphics.setClip(0, 0, 240, 50);
                    if (dialogVisible) {
                        drawDialog(graphics);
                        return;
                    }
                    break;
                // Credits on grey: lines starting with "w" or "(" use font 1 at 7 px per
                // character, others font 0 at 14 px, each centred; black bands hide the text
                // outside y 50 to 270.
                case 25: {
                    graphics.setClip(0, 0, 240, 320);
                    graphics.setColor(120, 120, 120);
                    graphics.fillRect(0, 0, 240, 320);
                    graphics.setClip(96, 15, 47, 25);
                    // top centres the block as if lines were 22 px apart and then moves it 190 px
                    // down; the lines themselves are placed 20 px apart.
                    short top = (short) ((320 - GameDataTables.credits.length * 22 >> 1) + 190);
                    // Scrolls up 2 px per paint and restarts at 300 once the offset is below
                    // -(lines × 20).
                    if ((creditsScroll -= 2) < -GameDataTables.credits.length * 20) {
                        creditsScroll = 300;
                    }
                    graphics.setClip(0, 50, 240, 220);
                    for (int line = 0; line < GameDataTables.credits.length; line++) {
                        byte fontType = (byte) (!GameDataTables.credits[line].startsWith("w")
                                && !GameDataTables.credits[line].startsWith("(") ? 0 : 1);
                        int charWidth = !GameDataTables.credits[line].startsWith("w")
                                && !GameDataTables.credits[line].startsWith("(") ? 14 : 7;
                        textRenderer.drawText(graphics, GameDataTables.credits[line], -1,
                                240 - GameDataTables.credits[line].length() * (byte) charWidth >> 1,
                                top + line * 20 + creditsScroll, 240, false, fontType);
                    }
                    graphics.setClip(0, 0, 240, 320);
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 240, 50);
                    graphics.fillRect(0, 270, 240, 50);
                    return;
                }
                case 27: {
                    drawFrame(graphics, GameResources.sceneImages[0]);
                    graphics.setClip(96, 15, 47, 25);
                    graphics.drawImage(GameResources.sceneImages[1], 96, 15, 0);
                    graphics.setClip(0, 0, 240, 320);
                    // Centres GameDataTables.keys vertically and each line horizontally at 14 px
                    // per character.
                    short top = (short) (320 - GameDataTables.keys.length * 22 >>> 1);
                    for (byte line = 0; line < GameDataTables.keys.length; line++) {
                        textRenderer.drawText(graphics, GameDataTables.keys[line], -1519571,
                                240 - GameDataTables.keys[line].length() * 14 >> 1, top + line * 20, 240, false,
                                0);
                    }
                    drawParticles(graphics, GameResources.sceneImages[2]);
                    drawSoftKeys(graphics, false);
                    return;
                }
                case 28: {
                    drawFrame(graphics, GameResources.sceneImages[0]);
                    graphics.setClip(96, 15, 47, 25);
                    graphics.drawImage(GameResources.sceneImages[1], 49, 15, 0);
                    // Same scrolling credits as scene 25, inside the menu frame, restarting once
                    // the offset is below -(lines × 15).
                    short top = (short) ((320 - GameDataTables.credits.length * 22 >> 1) + 190);
                    if ((creditsScroll -= 2) < -GameDataTables.credits.length * 15) {
                        creditsScroll = 300;
                    }
                    graphics.setClip(0, 50, 240, 220);
                    for (int line = 0; line < GameDataTables.credits.length; line++) {
                        byte fontType = (byte) (!GameDataTables.credits[line].startsWith("w")
                                && !GameDataTables.credits[line].startsWith("(") ? 0 : 1);
                        int charWidth = !GameDataTables.credits[line].startsWith("w")
                                && !GameDataTables.credits[line].startsWith("(") ? 14 : 7;
                        textRenderer.drawText(graphics, GameDataTables.credits[line], -1519571,
                                240 - GameDataTables.credits[line].length() * (byte) charWidth >> 1,
                                top + line * 20 + creditsScroll, 240, false, fontType);
                    }
                    drawParticles(graphics, GameResources.sceneImages[2]);
                    drawSoftKeys(graphics, false);
                    return;
                }
                case 29:
                    drawConfirmDialog(graphics, true);
                    return;
                case 30:
                    GameResources.clearScreen(graphics, 16777215);
                    // Centres sceneImages[0] on white.
                    graphics.drawImage(GameResources.sceneImages[0], 240 - GameResources.sceneImages[0].getWidth() >> 1,
                            320 - GameResources.sceneImages[0].getHeight() >> 1, Graphics.TOP | Graphics.LEFT);
                    return;
                default:
                    return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Moves the background layers one pixel per 10 px of camera travel: both far clouds (cloudX1,
     * cloudX2) shift against the camera and cloudNearX with it. Example: the camera moves right
     * from 100 to 112, so deltaX is 12, both far clouds lose 1, cloudNearX gains 1 and
     * lastParallaxX becomes 112.
     */
    private static void updateParallax() {
        int deltaX = cameraX - lastParallaxX;
        int deltaY = cameraY - lastParallaxY;
        if (deltaX >= 10) {
            cloudX1--;
            cloudX2--;
            cloudNearX++;
            lastParallaxX = cameraX;
        }
        if (deltaX <= -10) {
            cloudNearX--;
            cloudX1++;
            cloudX2++;
            lastParallaxX = cameraX;
        }
        if (deltaY >= 10) {
            cloudY--;
            lastParallaxY = cameraY;
        } else if (deltaY <= -10) {
            cloudY++;
            lastParallaxY = cameraY;
        }
        // Far clouds that leave one side are moved to the other: past -120 on the left they
        // restart at 360, past 360 on the right at -120.
        if (cloudX1 + 120 < 0) {
            cloudX1 = 360;
        }
        if (cloudX2 + 120 < 0) {
            cloudX2 = 360;
        }
        if (cloudX1 - 120 > 240) {
            cloudX1 = -120;
        }
        if (cloudX2 - 120 > 240) {
            cloudX2 = -120;
        }
        // Keeps the far clouds at or below 320.
        if (cloudY <= 320) {
            cloudY = 320;
        }
    }

    /**
     * Moves cameraY up and down by amount on alternate frames while shakePower is above 0. A phase
     * lasts shakePower + 1 frames and then the power drops by 2, so a power of 6 shakes for 7 + 5
     * + 3 = 15 frames. run calls it after clamping the camera, so the shake can take cameraY past
     * the map limits by amount.
     */
    private static void shakeScreen(int amount) {
        if (shakePower > 0) {
            if (++shakeTimer % 2 != 0) {
                cameraY -= amount;
            } else {
                cameraY += amount;
            }
            if (shakeTimer > shakePower) {
                if ((shakePower -= 2) < 0) {
                    shakePower = 0;
                }
                shakeTimer = 0;
            }
        }
    }

    /**
     * Tests actor's box against other's. Boxes normally span posX ± width / 2 and end at posY.
     * Kinds 20 and 18 are anchored at posX and extend to one side: kind 20 leftward when facing 1,
     * kind 18 leftward when facing 0 (posX 100, width 40 gives a left edge of 60 then, 100
     * otherwise). Kinds 22 and 5 have their box moved 10 px down; other always uses the centred
     * box.
     */
    public static boolean actorsOverlap(Actor actor, Actor other) {
        short width = actor.width;
        short height = actor.height;
        int left = actor.kind != 20 && actor.kind != 18 ? actor.posX - (width >> 1)
                : actor.facing == (actor.kind == 20 ? 1 : 0) ? actor.posX - width : actor.posX;
        int top = actor.kind != 22 && actor.kind != 5 ? actor.posY - height : actor.posY - height + 10;
        short otherWidth = other.width;
        short otherHeight = other.height;
        return GameResources.rectsOverlap(left, top, width, height, other.posX - (otherWidth >> 1),
                other.posY - otherHeight, otherWidth, otherHeight);
    }

    /**
     * Applies attacker to every live monster except itself, skipping state 4. Kinds 1, 9, 8 and 34
     * outside state 2 lose attackPower[1], doubled in power mode (20 becomes 40), and go to state
     * 1; kind 34 also loses 1000 hp and ends in state 2. Overlapping kinds 16, 17 and 23 instead
     * put attacker into state 2, and kinds 17 and 23 set touchedTrap.
     */
    public static void checkPlayerAttacks(Actor attacker) {
        int index = monsters.length;
        while (--index >= 0) {
            if (monsters[index].active && monsters[index].state != 4 && attacker != monsters[index]) {
                if (monsters[index].active && monsters[index].state != 2
                        && (monsters[index].kind == 1 || monsters[index].kind == 9 || monsters[index].kind == 8
                        || monsters[index].kind == 34)) {
                    if (actorsOverlap(attacker, monsters[index])) {
                        monsters[index].hp -= powerMode ? attackPower[1] << 1 : attackPower[1];
                        monsters[index].setState(1);
                        if (monsters[index].kind == 34) {
                            monsters[index].hp -= 1000;
                            monsters[index].setState(2);
                        }
                    }
                    continue;
                }
                if (monsters[index].kind != 16 && monsters[index].kind != 17 && monsters[index].kind != 23
                        || !actorsOverlap(attacker, monsters[index])) {
                    continue;
                }
                if (monsters[index].kind == 17 || monsters[index].kind == 23) {
                    touchedTrap = true;
                }
                attacker.setState(2);
            }
        }
    }

    /**
     * Scans from the top index down and returns the kind of the first live monster (not state 4,
     * not actor) that overlaps actor and is one of kinds 12, 14, 16, 17, 23, 5, 34, 10, 32, or 29
     * in state 1; -1 when none does. A kind 32 match also copies its state into actor.facing.
     */
    public static int findTouchingType(Actor actor) {
        int index = monsters.length;
        do {
            if (--index < 0) {
                return -1;
            }
        } while (!monsters[index].active || monsters[index].state == 4 || actor == monsters[index]
                || monsters[index].kind != 12 && monsters[index].kind != 14 && monsters[index].kind != 16
                && (monsters[index].kind != 29 || monsters[index].state != 1) && monsters[index].kind != 32
                && monsters[index].kind != 17 && monsters[index].kind != 23 && monsters[index].kind != 5
                && monsters[index].kind != 34 && monsters[index].kind != 10
                || !actorsOverlap(actor, monsters[index]));
        if (monsters[index].kind == 32) {
            actor.facing = monsters[index].state;
        }
        return monsters[index].kind;
    }

    /**
     * Boxes are {x, y, width, height}.
     */
    private static boolean boxesOverlap(int[] box, int[] other) {
        return GameResources.rectsOverlap(box[0], box[1], box[2], box[3], other[0], other[1], other[2], other[3]);
    }

    /**
     * True when other's bottom pixel row (posY - 1) crosses the top 10 px of actor's box. Example:
     * actor posY 200, height 50 gives the strip 150 to 159; an item with posY 155 has its bottom
     * row at 154 and counts.
     */
    public static boolean overlapsFeet(Actor actor, Actor other) {
        short width = actor.width;
        short height = actor.height;
        int left = actor.posX - (width >> 1);
        int top = actor.posY - height;
        short otherWidth = other.width;
        return GameResources.rectsOverlap(left, top, width, 10, other.posX - (otherWidth >> 1), other.posY - 1,
                otherWidth, 1);
    }

    /**
     * Every item except kind 2, active or not, whose bottom row touches actor's top strip is set
     * to stand on actor: posY becomes actor top + 1, so in the example above the item moves from
     * 155 to 151.
     */
    public static void snapOnTop(Actor actor) {
        int index = items.length;
        while (--index >= 0) {
            if (items[index].kind != 2 && overlapsFeet(actor, items[index])) {
                items[index].posY = actor.posY - actor.height + 1;
            }
        }
    }

    /**
     * Applies damage from attacker to each live item it overlaps, skipping state 4. Some guarded
     * item states end the whole scan with a return, so items at lower indexes are then left
     * untouched. finishBoss, in a cutscene, sends a hit kind 7 item to state 20.
     */
    public static void damageActors(Actor attacker, short damage, boolean finishBoss) {
        int index = items.length;
        while (--index >= 0) {
            if (items[index].active && items[index].state != 4 && actorsOverlap(attacker, items[index])) {
                // The hero in state 8 hits differently: damage, a hit effect and the number, and
                // for kinds other than 2, 6, 7, 8 and 0 state 3 with a 24 px knockback in the
                // hero's facing direction; the hero then goes to state 7.
                if (attacker == hero && attacker.state == 8) {
                    // Kind 2 in states 5, 6 or 2 stops the scan entirely.
                    if (items[index].kind == 2
                            && (items[index].state == 5 || items[index].state == 6 || items[index].state == 2)) {
                        return;
                    }
                    items[index].hp -= damage;
                    if (items[index].kind != 2 && items[index].kind != 6 && items[index].kind != 7
                            && items[index].kind != 8 && items[index].kind != 0) {
                        items[index].setState(3);
                        items[index].moveHorizontal(hero.facing == 0 ? 24 : -24);
                    }
                    items[index].spawnHitEffect((byte) 0);
                    items[index].showDamage(damage);
                    attacker.setState(7);
                    // Skips the finishBoss check below for this item.
                    continue;
                }
                // A kind 36 attacker removes the item and lets it spawn its burst and drops
                // instead of dealing damage.
                if (attacker.kind == 36) {
                    items[index].active = false;
                    items[index].spawnBurstWithDrops();
                } else {
                    // Kind 0 in state 5 and kind 3 in state 0 stop the scan entirely.
                    if (items[index].kind == 0 && items[index].state == 5
                            || items[index].kind == 3 && items[index].state == 0) {
                        return;
                    }
                    items[index].hp -= damage;
                    if (items[index].kind != 2 && items[index].kind != 6 && items[index].kind != 7
                            && items[index].kind != 8) {
                        items[index].setState(3);
                    }
                    // Spawns a kind 0 bullet (facing the hero's way) and a kind 3 bullet 10 px
                    // higher at the item's middle height; kind 6 uses posX + 24 and posY + 55, the
                    // same offset checkItemHits gives its box.
                    spawnActor(bullets, bullets.length, 0, 0,
                            items[index].kind == 6 ? items[index].posX + 24 : items[index].posX,
                            items[index].kind == 6 ? items[index].posY + 55 - (items[index].height >> 1)
                                    : items[index].posY - (items[index].height >> 1),
                            0, 0, 0, 0, 0, hero.facing, -1, -1, -1, -1, -1, -1);
                    spawnActor(bullets, bullets.length, 3, 0,
                            items[index].kind == 6 ? items[index].posX + 24 : items[index].posX,
                            items[index].kind == 6 ? items[index].posY + 55 - (items[index].height >> 1) - 10
                                    : items[index].posY - (items[index].height >> 1) - 10,
                            0, 0, 0, 0, 0, 0, -1, -1, -1, -1, -1, -1);
                    if (!inCutscene) {
                        items[index].showDamage(damage);
                    }
                }
                // Reached by every path except the state 8 hero, which continues above.
                if (finishBoss && inCutscene && items[index].kind == 7) {
                    items[index].setState(20);
                }
            }
        }
    }

    /**
     * Puts the first live kind 34 monster (scanning from the top index, skipping states 2 and 4
     * and actor itself) that overlaps actor into state 2 and returns true; other overlapping ones
     * are left for later calls.
     */
    public static boolean checkStomp(Actor actor) {
        int index = monsters.length;
        do {
            if (--index < 0) {
                return false;
            }
        } while (!monsters[index].active || monsters[index].state == 4 || monsters[index] == actor
                || !actorsOverlap(actor, monsters[index]) || monsters[index].kind != 34
                || monsters[index].state == 2);
        monsters[index].setState(2);
        return true;
    }

    /**
     * Damages every live item hit by box ({x, y, width, height}) with attackPower[0], or 1.5 times
     * that in power mode (20 becomes 30). Item boxes are centred on posX and end at posY, except
     * kind 6, whose box is moved 24 px right and 55 px down.
     */
    public static void checkItemHits(int[] box, byte effect) {
        int[] target = new int[4];
        int index = items.length;
        while (--index >= 0) {
            if (!items[index].active || items[index].state == 4) {
                continue;
            }
            target[2] = items[index].width;
            target[3] = items[index].height;
            target[0] = items[index].kind == 6 ? items[index].posX + 24 - (target[2] >> 1)
                    : items[index].posX - (target[2] >> 1);
            target[1] = items[index].kind == 6 ? items[index].posY + 55 - target[3] : items[index].posY - target[3];
            if (!boxesOverlap(box, target)) {
                continue;
            }
            // Meeting an item in one of these guarded states ends the scan, so items at lower
            // indexes are not hit on this call.
            if (items[index].kind == 2
                    && (items[index].state == 5 || items[index].state == 6 || items[index].state == 2)
                    || items[index].kind == 7
                    && (items[index].state == 8 || items[index].state == 10 || items[index].state == 3)
                    || items[index].kind == 0 && items[index].state == 5
                    || items[index].kind == 3 && items[index].state == 0) {
                break;
            }
            items[index].hp -= powerMode ? attackPower[0] * 3 / 2 : attackPower[0];
            // Kinds 2, 6, 7 and 8 keep their state. Others go to state 3 and are knocked 5 px in
            // the hero's facing direction through moveHorizontal, while kinds 3 and 0 have their x
            // shifted 3 px directly.
            if (items[index].kind != 2 && items[index].kind != 6 && items[index].kind != 7
                    && items[index].kind != 8) {
                items[index].setState(3);
                if (items[index].kind != 3 && items[index].kind != 0) {
                    items[index].moveHorizontal(hero.facing == 0 ? 5 : -5);
                } else {
                    items[index].posX = hero.facing == 0 ? items[index].posX + 3 : items[index].posX - 3;
                }
            }
            // Kind 6 loses hp even in state 5 but shows no effect or number there; outside state 5
            // it goes to state 4 once its hp is below 0.
            if (items[index].kind == 6) {
                if (items[index].state != 5) {
                    if (items[index].hp < 0) {
                        items[index].setState(4);
                    }
                    items[index].spawnHitEffect(effect);
                    items[index].showDamage(powerMode ? attackPower[0] * 3 / 2 : attackPower[0]);
                }
                continue;
            }
            items[index].spawnHitEffect(effect);
            items[index].showDamage(powerMode ? attackPower[0] * 3 / 2 : attackPower[0]);
        }
    }

    /**
     * Hits live monsters of kinds 1, 9, 8, 16, 25 and 34 outside state 2 with the same damage rule
     * as checkItemHits, using the centred box that ends at posY.
     */
    public static void checkMonsterHits(int[] box) {
        int[] target = new int[4];
        int index = monsters.length;
        while (--index >= 0) {
            if (monsters[index].active && monsters[index].state != 2
                    && (monsters[index].kind == 1 || monsters[index].kind == 9 || monsters[index].kind == 8
                    || monsters[index].kind == 16 || monsters[index].kind == 25 || monsters[index].kind == 34)) {
                target[2] = monsters[index].width;
                target[3] = monsters[index].height;
                target[0] = monsters[index].posX - (target[2] >> 1);
                target[1] = monsters[index].posY - target[3];
                if (boxesOverlap(box, target)) {
                    // As in checkPlayerAttacks, kind 34 loses an extra 1000 hp and ends in state 2,
                    // since that state is set last.
                    monsters[index].hp -= powerMode ? attackPower[0] * 3 / 2 : attackPower[0];
                    monsters[index].setState(1);
                    if (monsters[index].kind == 34) {
                        monsters[index].hp -= 1000;
                        monsters[index].setState(2);
                    }
                    // Every hit except on kind 34 spawns a kind 0 bullet at the monster's x and 32
                    // px above the hero's feet.
                    if (monsters[index].kind != 34) {
                        spawnActor(bullets, bullets.length, 0, 0, monsters[index].posX, hero.posY - 32, 0, 0, 0, 0,
                                0, 0, -1, -1, -1, -1, -1, -1);
                    }
                }
            }
        }
    }

    /**
     * Initialises the inactive slot with the highest index below count and returns true; with all
     * of them active it spawns nothing and returns false. A count smaller than pool.length keeps
     * the slots above it out of reach, as spawnFromTable does for items.
     */
    public static boolean spawnActor(Actor[] pool, int count, int kind, int state, int x, int y, int width,
            int height, int speedX, int speedY, int variant, int facing, int param0, int param1, int param2,
            int param3, int param4, int param5) {
        int index = count;
        do {
            if (--index < 0) {
                return false;
            }
        } while (pool[index].active);
        pool[index].init(kind, state, x, y, width, height, speedX, speedY, variant, facing, param0, param1, param2,
                param3, param4, param5);
        return true;
    }

    /**
     * Checks a one-pixel strip at the actor's feet (row posY - 1, actor width) against the solid
     * monster kinds, in ascending index. On the first overlap the actor's posY becomes the solid's
     * top + 1 (top + 2 for kind 34) and the solid's kind is returned, -1 if none. Example: a solid
     * with posY 300 and height 20 has its top at 280, so the actor's posY becomes 281.
     */
    public static int landOnSolid(Actor actor) {
        short width = actor.width;
        short left = (short) (actor.posX - (width >> 1));
        short bottom = (short) (actor.posY - 1);
        for (int index = 0; index < monsters.length; index++) {
            if (monsters[index].active && actor != monsters[index]
                    && (monsters[index].kind == 3 || monsters[index].kind == 4 || monsters[index].kind == 11
                    || monsters[index].kind == 19 || monsters[index].kind == 21 || monsters[index].kind == 22
                    || monsters[index].kind == 27 || monsters[index].kind == 28 || monsters[index].kind == 30
                    || monsters[index].kind == 5 || monsters[index].kind == 34)) {
                short solidWidth = monsters[index].width;
                short solidHeight = monsters[index].height;
                short solidLeft = (short) (monsters[index].posX - (solidWidth >> 1));
                short solidTop = (short) (monsters[index].posY - solidHeight);
                if (GameResources.rectsOverlap(left, bottom, width, 1, solidLeft, solidTop, solidWidth,
                        solidHeight)) {
                    actor.posY = monsters[index].kind == 34 ? solidTop + 2 : solidTop + 1;
                    return monsters[index].kind;
                }
            }
        }
        return -1;
    }

    /**
     * Only specials[0] counts, and never during the chase. Its box starts 6 px above its posY and
     * is its height + 5 tall, so a foot strip slightly above it still lands; the actor's posY then
     * becomes specials[0].posY.
     */
    public static boolean landOnSpecial(Actor actor) {
        if (chaseMode) {
            return false;
        }
        short width = actor.width;
        short left = (short) (actor.posX - (width >> 1));
        short bottom = (short) (actor.posY - 1);
        if (specials[0].active) {
            short platformWidth = specials[0].width;
            short platformHeight = specials[0].height;
            short platformLeft = (short) (specials[0].posX - (platformWidth >> 1));
            short platformTop = (short) (specials[0].posY - 1);
            if (GameResources.rectsOverlap(left, bottom, width, 1, platformLeft, platformTop - 5, platformWidth,
                    platformHeight + 5)) {
                actor.posY = platformTop + 1;
                return true;
            }
        }
        return false;
    }

    /**
     * Draws the visible part of the tile map into graphics with the whole tile sheet under a
     * per-tile clip.
     */
    private static void drawTiles(Graphics graphics) {
        try {
            // Visible window: up to 21 rows (20 full rows plus a partial one) and 16 columns, cut
            // at the map's last row and column. Example: cameraX 100 gives startColumn 6; on a
            // 20-column map 6 + 16 >= 20, so columnSpan becomes 13 and columns 6 to 19 are drawn.
            int startRow = cameraY / 16;
            int startColumn = cameraX / 16;
            int rowSpan = startRow + 21 >= mapSizes[(regionIndex << 1) + 1]
                    ? mapSizes[(regionIndex << 1) + 1] - 1 - startRow : 21;
            int columnSpan = startColumn + 16 >= mapSizes[regionIndex << 1]
                    ? mapSizes[regionIndex << 1] - 1 - startColumn : 16;
            int endRow = startRow + rowSpan;
            int endColumn = startColumn + columnSpan;
            try {
                int row = endRow + 1;
                while (--row >= startRow) {
                    int drawY = row * tileHeight - cameraY;
                    int rowOffset = row * mapSizes[regionIndex << 1];
                    int column = endColumn + 1;
                    while (--column >= startColumn) {
                        int drawX = column * tileWidth - cameraX;
                        int tile;
                        // Cells hold tile number + 1, with 0 meaning empty. Tile t sits in
                        // mapImage at column t % mapColumns and row t / mapColumns; example: cell
                        // 13 with mapColumns 10 gives t 12, column 2, row 1, so the sheet is drawn
                        // 32 px left and 16 px up under the 16×16 clip.
                        if ((tile = GameResources.tileIndices[rowOffset + column]) > 0) {
                            tile--;
                            graphics.setClip(drawX, drawY, 16, 16);
                            graphics.drawImage(GameResources.mapImage,
                                    drawX - (tile % GameResources.mapColumns << 4),
                                    drawY - (tile / GameResources.mapColumns << 4), Graphics.TOP | Graphics.LEFT);
                        }
                    }
                }
                return;
            } catch (Exception ex) {
                // tiles outside the map are skipped
            }
            return;
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
    }

    /**
     * Advances the scripted scenes one frame at a time by cutsceneStep. loadStage starts region 0
     * at step 0, region 35 at step 24 and region 45 at step 39; steps wait on cutsceneTimer or on
     * dialogIndex, which advanceDialog raises as the player confirms lines. The figures are the
     * top item slots, which in regions 0 and 35 hold the first table entries because
     * spawnFromTable fills items from the top.
     */
    private static void updateCutscene() {
        switch (cutsceneStep) {
            // Region 0 opening: once the third line is reached (dialogIndex 3) the dialog is
            // hidden for the camera pan.
            case 0:
                if (dialogIndex == 3) {
                    cutsceneStep = 1;
                    dialogVisible = false;
                }
                break;
            case 1:
                // Pans right 10 px per frame until items[len - 3] sits 150 px from the left edge.
                if ((cameraX += 10) >= items[items.length - 1 - 2].posX - 150) {
                    cameraX = items[items.length - 1 - 2].posX - 150;
                    cutsceneStep = 2;
                }
                break;
            // items[len - 3] and items[len - 4] walk left 5 px per frame with the camera
            // following; once below x 140 the dialog returns.
            case 2:
                items[items.length - 1 - 2].posX -= 5;
                items[items.length - 1 - 3].posX -= 5;
                cameraX = items[items.length - 1 - 2].posX - 150;
                if (items[items.length - 1 - 2].posX < 140) {
                    cutsceneStep = 3;
                    dialogVisible = true;
                    items[items.length - 1 - 1].facing = 1;
                }
                break;
            case 3:
                if (++cutsceneTimer > 10) {
                    cutsceneTimer = 0;
                    items[items.length - 1 - 1].facing = 1;
                }
                if (dialogIndex == 6) {
                    cutsceneStep = 4;
                    dialogVisible = false;
                }
                break;
            // Steps 4 to 7 and 12 to 15 repeat one pattern on items[len - 2]: state 2 for 11
            // frames, 100 px up, state 0 for 11 frames, state 7, then 6 frames later a target
            // loses 100 hp and goes to state 3, then state 2 and back down. The first round hits
            // items[len - 3]; the second, shifted 60 px right, hits items[len - 4].
            case 4:
                items[items.length - 1 - 1].setState(2);
                if (++cutsceneTimer > 10) {
                    cutsceneTimer = 0;
                    cutsceneStep = 5;
                    items[items.length - 1 - 1].posY -= 100;
                }
                break;
            case 5:
                items[items.length - 1 - 1].setState(0);
                if (++cutsceneTimer > 10) {
                    cutsceneTimer = 0;
                    items[items.length - 1 - 1].setState(7);
                    cutsceneStep = 6;
                }
                break;
            case 6:
                if (++cutsceneTimer > 5) {
                    cutsceneTimer = 0;
                    items[items.length - 1 - 2].hp -= 100;
                    items[items.length - 1 - 2].setState(3);
                    cutsceneStep = 7;
                }
                break;
            case 7:
                items[items.length - 1 - 1].setState(2);
                if (++cutsceneTimer > 10) {
                    cutsceneTimer = 0;
                    items[items.length - 1 - 1].posY += 100;
                    cutsceneStep = 12;
                }
                break;
            case 8:
                items[items.length - 1 - 1].setState(0);
                if (++cutsceneTimer > 20) {
                    cutsceneTimer = 0;
                    cutsceneStep = 9;
                    hero.setState(27);
                }
                break;
            case 9:
                if (++cutsceneTimer > 20) {
                    cutsceneTimer = 0;
                    dialogVisible = true;
                }
                if (dialogIndex == 7) {
                    dialogVisible = false;
                    cutsceneStep = 10;
                }
                break;
            case 10:
                if (++cutsceneTimer > 20) {
                    cutsceneTimer = 0;
                    items[items.length - 1 - 1].facing = 0;
                    dialogVisible = true;
                }
                if (dialogIndex == 9) {
                    items[items.length - 2].facing = 1;
                    spawnActor(monsters, monsters.length, 36, 2, items[items.length - 1].posX + 10,
                            items[items.length - 1].posY - 50, -1, -1, -1, -1, -1, 0, -1, -1, -1, -1, -1, -1);
                    dialogVisible = false;
                    cutsceneStep = 11;
                    items[items.length - 1].setState(13);
                }
                break;
            case 11:
                if (++cutsceneTimer > 40) {
                    cutsceneTimer = 0;
                    items[items.length - 1 - 1].facing = 1;
                    dialogVisible = true;
                }
                if (dialogIndex == 12) {
                    hero.changeState((byte) 1);
                }
                if (dialogIndex == 15) {
                    dialogVisible = false;
                    cutsceneStep = 16;
                }
                break;
            case 12:
                items[items.length - 1 - 1].setState(2);
                if (++cutsceneTimer > 10) {
                    cutsceneTimer = 0;
                    cutsceneStep = 13;
                    items[items.length - 1 - 1].posY -= 100;
                    items[items.length - 1 - 1].posX += 60;
                }
                break;
            case 13:
                items[items.length - 1 - 1].setState(0);
                if (++cutsceneTimer > 10) {
                    cutsceneTimer = 0;
                    items[items.length - 1 - 1].setState(7);
                    cutsceneStep = 14;
                }
                break;
            case 14:
                if (++cutsceneTimer > 5) {
                    cutsceneTimer = 0;
                    items[items.length - 1 - 3].hp -= 100;
                    items[items.length - 1 - 3].setState(3);
                    cutsceneStep = 15;
                }
                break;
            case 15:
                items[items.length - 1 - 1].setState(2);
                if (++cutsceneTimer > 10) {
                    cutsceneTimer = 0;
                    items[items.length - 1 - 1].posY += 100;
                    items[items.length - 1 - 1].posX -= 50;
                    cutsceneStep = 8;
                }
                break;
            case 16:
                items[items.length - 1 - 1].setState(2);
                if (++cutsceneTimer > 10) {
                    cutsceneTimer = 0;
                    cutsceneStep = 17;
                    items[items.length - 1 - 1].posY -= 100;
                    items[items.length - 1 - 1].posX += 30;
                }
                break;
            case 17:
                items[items.length - 1 - 1].setState(19);
                if (++cutsceneTimer > 10) {
                    cutsceneTimer = 0;
                    cutsceneStep = 20;
                    dialogVisible = true;
                }
                break;
            case 18:
                items[items.length - 1 - 1].posX -= 10;
                if (items[items.length - 1 - 1].posX < 50) {
                    cutsceneStep = 19;
                    items[items.length - 1 - 1].posX = 50;
                    items[items.length - 1 - 1].setState(8);
                }
                break;
            case 19:
                if (++cutsceneTimer > 10) {
                    cutsceneTimer = 0;
                    dialogVisible = true;
                }
                if (dialogIndex == 17) {
                    dialogVisible = false;
                    cutsceneStep = 63;
                    hero.changeState((byte) 2);
                }
                break;
            case 20:
                if (dialogIndex == 16) {
                    dialogVisible = false;
                    cutsceneStep = 18;
                    items[items.length - 1].setState(16);
                }
                break;
            // Both figures change state, and 11 frames later step 22 takes both out of play.
            case 21:
                if (++cutsceneTimer > 10) {
                    cutsceneTimer = 0;
                    items[items.length - 1 - 1].setState(2);
                    items[items.length - 1].setState(8);
                    cutsceneStep = 22;
                }
                break;
            case 22:
                if (++cutsceneTimer > 10) {
                    cutsceneTimer = 0;
                    items[items.length - 1 - 1].active = false;
                    items[items.length - 1].active = false;
                    cutsceneStep = 23;
                }
                break;
            case 23:
                if (++cutsceneTimer > 15) {
                    dialogVisible = true;
                }
                if (dialogIndex == 24) {
                    inCutscene = false;
                }
                break;
            // Region 35 opening: after two frames the hero starts walking.
            case 24:
                if (++cutsceneTimer > 1) {
                    cutsceneTimer = 0;
                    hero.changeState((byte) 2);
                    cutsceneStep = 25;
                }
                break;
            // The hero walks right 5 px per frame with the camera 80 px behind, stopping in state
            // 7 when within 100 px of items[len - 1].
            case 25:
                hero.moveHorizontal(5);
                cameraX = hero.posX - 80;
                if (GameResources.distance(hero.posX, items[items.length - 1].posX) < 100) {
                    cutsceneStep = 58;
                    hero.changeState((byte) 7);
                }
                break;
            case 26:
                if (++cutsceneTimer > 30) {
                    cutsceneTimer = 0;
                    dialogVisible = true;
                }
                if (dialogIndex == 8) {
                    dialogVisible = false;
                    items[items.length - 1].setState(5);
                    cutsceneStep = 27;
                }
                break;
            // 76 frames later items[len - 1] takes state 20, and step 60 moves it 5 px right and 5
            // px up per frame for 11 frames.
            case 27:
                if (++cutsceneTimer > 75) {
                    cutsceneTimer = 0;
                    items[items.length - 1].setState(20);
                    cutsceneStep = 60;
                }
                break;
            // Waits for the curtain to finish plus 16 frames, then brings items[len - 2] back into
            // play in state 23 with the hero in state 27.
            case 28:
                if (!curtainActive && ++cutsceneTimer > 15) {
                    cutsceneTimer = 0;
                    dialogVisible = true;
                    hero.setState(27);
                    cutsceneStep = 33;
                    items[items.length - 2].setState(23);
                    items[items.length - 2].active = true;
                }
                break;
            // The hero keeps walking right with the camera; this step has no exit of its own and
            // ends the cutscene only once chaseMode is set.
            case 29:
                hero.moveHorizontal(5);
                cameraX += 5;
                if (chaseMode) {
                    dialogVisible = false;
                    inCutscene = false;
                }
                break;
            // Restarts the curtain and puts the hero 80 px from the left and 220 px from the top
            // of the screen.
            case 30:
                curtainTop = 0;
                curtainBottom = 160;
                curtainActive = true;
                cutsceneStep = 28;
                hero.posX = cameraX + 80;
                hero.posY = cameraY + 220;
                break;
            case 31:
                cutsceneStep = 29;
                hero.changeState((byte) 2);
                break;
            case 32:
                if (++cutsceneTimer > 8) {
                    cutsceneTimer = 0;
                    cutsceneStep = 30;
                }
                break;
            case 33:
                if (dialogIndex == 1) {
                    items[items.length - 2].facing = 0;
                    items[items.length - 2].setState(13);
                    items[items.length - 2].posX = cameraX + 240 - 80;
                    items[items.length - 2].posY = cameraY + 120;
                    spawnActor(monsters, monsters.length, 36, 2, items[items.length - 2].posX + 10,
                            items[items.length - 2].posY - 50, -1, -1, -1, -1, -1, 0, -1, -1, -1, -1, -1, -1);
                    dialogVisible = false;
                    cutsceneStep = 34;
                }
                break;
            case 34:
                if (++cutsceneTimer > 25) {
                    cutsceneTimer = 0;
                    dialogVisible = true;
                }
                if (dialogIndex == 4) {
                    dialogVisible = false;
                    cutsceneStep = 35;
                }
                break;
            // items[len - 2] takes state 13 and 6 frames later leaves play while the hero takes
            // state 1.
            case 35:
                if (++cutsceneTimer > 20) {
                    cutsceneTimer = 0;
                    items[items.length - 1 - 1].setState(13);
                    cutsceneStep = 36;
                }
                break;
            case 36:
                if (++cutsceneTimer > 5) {
                    cutsceneTimer = 0;
                    items[items.length - 1 - 1].active = false;
                    hero.changeState((byte) 1);
                    cutsceneStep = 37;
                }
                break;
            case 37:
                if (++cutsceneTimer > 15) {
                    cutsceneTimer = 0;
                    cutsceneStep = 38;
                    dialogVisible = true;
                }
                break;
            case 38:
                if (dialogIndex == 5) {
                    inCutscene = false;
                    eventActive = false;
                    chaseMode = true;
                }
                break;
            // Region 45 opening: the hero turns to facing 1, takes state 2 and is moved 5 px left
            // and 10 px down once.
            case 39:
                hero.facing = 1;
                hero.changeState((byte) 2);
                hero.move(-5, 10);
                cutsceneStep = 40;
                break;
            case 40:
                if (++cutsceneTimer > 2) {
                    cutsceneTimer = 0;
                    cutsceneStep = 41;
                }
                break;
            // After 13 frames the camera jumps to 90 px left of items[0].
            case 41:
                if (++cutsceneTimer > 12) {
                    cameraX = items[0].posX - 90;
                    cutsceneTimer = 0;
                    cutsceneStep = 42;
                }
                break;
            case 42:
                if (++cutsceneTimer > 20) {
                    cutsceneTimer = 0;
                    cutsceneStep = 43;
                    items[0].facing = 1;
                    dialogVisible = true;
                }
                break;
            case 43:
                if (dialogIndex == 9) {
                    dialogVisible = false;
                    cutsceneStep = 44;
                }
                break;
            case 44:
                if (++cutsceneTimer > 20) {
                    cutsceneTimer = 0;
                    items[0].setState(0);
                    inCutscene = false;
                }
                break;
            // items[0] drops by its speedY + 4 per frame until level with the hero; it then takes
            // facing 1 when left of the hero (else 0), and the hero copies that facing.
            case 45:
                items[0].posY += items[0].speedY + 4;
                if (items[0].posY > hero.posY) {
                    items[0].posY = hero.posY;
                    items[0].facing = (byte) (items[0].posX < hero.posX ? 1 : 0);
                    hero.facing = items[0].facing;
                    cutsceneStep = 46;
                }
                break;
            case 46:
                if (++cutsceneTimer > 10) {
                    cameraX = items[0].posX - 90;
                    dialogVisible = true;
                }
                if (dialogIndex == 15) {
                    cutsceneTimer = 0;
                    dialogVisible = false;
                    hero.changeState((byte) 9);
                    cutsceneStep = 47;
                }
                break;
            // The hero takes state 9 again after 16 frames in each of steps 47 and 50.
            case 47:
                if (++cutsceneTimer > 15) {
                    cutsceneTimer = 0;
                    hero.changeState((byte) 9);
                    cutsceneStep = 50;
                }
                break;
            // Hero and camera move 5 px per frame in the facing direction until within 60 px of
            // items[0]. Then power mode starts and a new 16×16 image (mutable images start white)
            // becomes the overlay at alpha 0, ready for the fade run does during step 52.
            case 48:
                cameraX += hero.facing == 0 ? 5 : -5;
                hero.moveHorizontal(hero.facing == 0 ? 5 : -5);
                if (GameResources.distance(hero.posX, items[0].posX) < 60) {
                    cutsceneStep = 49;
                    powerMode = true;
                    fadeDone = false;
                    flashPixels = GameResources.setAlpha(GameResources.getPixels(Image.createImage(16, 16)), 0);
                    hero.changeState((byte) 23);
                }
                break;
            case 49:
                if (++cutsceneTimer > 10) {
                    cutsceneTimer = 0;
                    hero.changeState((byte) 20);
                    cutsceneStep = 52;
                }
                break;
            case 50:
                if (++cutsceneTimer > 15) {
                    cutsceneTimer = 0;
                    hero.changeState((byte) 9);
                    cutsceneStep = 51;
                }
                break;
            // Waits up to 128 frames; meanwhile run fades the overlay in by 3 per frame and, when
            // done, switches to scene 24, whose update keeps calling this method.
            case 52:
                if (++cutsceneTimer > 127) {
                    cutsceneTimer = 0;
                    cutsceneStep = 53;
                }
                break;
            case 53:
                cutsceneStep = 54;
                break;
            case 54:
                if (++cutsceneTimer > 127) {
                    cutsceneTimer = 0;
                    dialogVisible = true;
                }
                if (dialogIndex == 16) {
                    cutsceneStep = 55;
                    dialogVisible = false;
                }
                break;
            case 55:
                if (!dialogVisible) {
                    dialogVisible = false;
                    cutsceneStep = 56;
                }
                break;
            // 81 frames later the hero takes state 25.
            case 56:
                if (++cutsceneTimer > 80) {
                    cutsceneTimer = 0;
                    hero.setState(25);
                    cutsceneStep = 57;
                }
                break;
            case 58:
                if (++cutsceneTimer > 20) {
                    cutsceneTimer = 0;
                    dialogVisible = true;
                }
                if (dialogIndex == 1) {
                    dialogVisible = false;
                    cutsceneStep = 59;
                    hero.changeState((byte) 2);
                }
                break;
            // Walks until within 30 px of items[len - 1], then takes state 3 and spawns a kind 0
            // bullet at its middle height and a kind 3 bullet 10 px above it.
            case 59:
                hero.moveHorizontal(5);
                cameraX = hero.posX - 80;
                if (GameResources.distance(hero.posX, items[items.length - 1].posX) < 30) {
                    cutsceneStep = 26;
                    hero.changeState((byte) 3);
                    spawnActor(bullets, bullets.length, 0, 0, hero.posX, hero.posY - (hero.height >> 1), 0, 0, 0, 0,
                            0, 0, -1, -1, -1, -1, -1, -1);
                    spawnActor(bullets, bullets.length, 3, 0, hero.posX, hero.posY - (hero.height >> 1) - 10, 0, 0,
                            0, 0, 0, 0, -1, -1, -1, -1, -1, -1);
                }
                break;
            case 60:
                items[items.length - 1].posX += 5;
                items[items.length - 1].posY -= 5;
                if (++cutsceneTimer > 10) {
                    cutsceneTimer = 0;
                    cutsceneStep = 61;
                }
                break;
            case 61:
                if (++cutsceneTimer > 10) {
                    cutsceneTimer = 11;
                    dialogVisible = true;
                }
                if (dialogIndex == 10) {
                    dialogVisible = false;
                    cutsceneStep = 62;
                }
                break;
            case 62:
                if (++cutsceneTimer < 40) {
                    items[items.length - 1].posX += 5;
                } else {
                    dialogVisible = true;
                    cutsceneTimer = 41;
                    items[items.length - 1].active = false;
                }
                if (dialogIndex == 11) {
                    cutsceneTimer = 0;
                    dialogVisible = false;
                    cutsceneStep = 31;
                }
                break;
            // The hero walks 5 px per frame for 16 frames, then stops in state 7.
            case 63:
                hero.moveHorizontal(5);
                if (++cutsceneTimer > 15) {
                    cutsceneTimer = 0;
                    cutsceneStep = 64;
                    hero.changeState((byte) 7);
                }
                break;
            case 64:
                if (++cutsceneTimer > 20) {
                    dialogVisible = true;
                }
                if (dialogIndex == 23) {
                    dialogVisible = false;
                    cutsceneStep = 21;
                    items[items.length - 1].setState(14);
                    items[items.length - 1].posX = 80;
                }
                break;
            default:
                break;
        }
        // Clamps the camera to the map after any step moved it.
        cameraX = (cameraX = cameraX < 0 ? 0 : cameraX) > mapWidth - 240 ? mapWidth - 240 : cameraX;
        cameraY = (cameraY = cameraY < 0 ? 0 : cameraY) >= mapHeight - 320 ? mapHeight - 320 : cameraY;
    }

    /**
     * Updates every active actor from the top index down. For the monsters pool, timeStopped lets
     * only kinds 10 and 7 move.
     */
    private static void updateActors(Actor[] actors) {
        int index = actors.length;
        while (--index >= 0) {
            if (actors[index].active) {
                if (actors == monsters) {
                    if (timeStopped) {
                        if (actors[index].kind != 10 && actors[index].kind != 7) {
                            continue;
                        }
                        actors[index].update();
                        continue;
                    }
                    actors[index].update();
                    continue;
                }
                actors[index].update();
            }
        }
    }

    /**
     * Draws active actors from the top index down, so lower indexes end up on top.
     */
    private static void drawActors(Actor[] actors, Graphics graphics) {
        int index = actors.length;
        while (--index >= 0) {
            if (actors[index].active) {
                actors[index].draw(graphics);
            }
        }
    }

    /**
     * On return to the foreground, restores the scene held in subState unless the pause menu (16)
     * is showing, which stays, and restarts the music if sound is on.
     */
    protected final void showNotify() {
        if (subState != -1) {
            if (screenState != 16) {
                GameResources.changeScene(subState);
            }
            if (soundState == 0) {
                playMusic(music);
            }
        }
    }

    /**
     * The first hide after the splash only raises startedFlag to 2. Later hides clear the keys
     * and, unless ignoreHide is set, send gameplay to the pause menu and any other screen to scene
     * 7, which neither paint nor run handles, so nothing advances until showNotify.
     */
    protected final void hideNotify() {
        if (startedFlag == 1) {
            startedFlag++;
            return;
        }
        resetKeys();
        if (!ignoreHide) {
            if (screenState == 5) {
                GameResources.setScene((byte) 16);
            } else {
                GameResources.changeScene((byte) 7);
            }
        }
        if (soundState == 0) {
            stopMusic(music);
        }
    }

    /**
     * Builds the current region: per-region setup, map data, hero placement, new bullet, monster
     * and item pools from the tables, an autosave, camera and curtain, checkpoint resume and
     * music.
     */
    public static final void loadStage() {
        switch (regionIndex) {
            case 0:
                // Region 0 starts the opening cutscene with script 0 unless the stage is being
                // loaded again (reloadPending).
                if (!GameResources.reloadPending) {
                    dialogIndex = 0;
                    dialogScript = 0;
                    cutsceneStep = 0;
                    inCutscene = true;
                    dialogVisible = true;
                    dialogLines = null;
                    dialogLines = GameResources.splitBars(GameDataTables.talk[dialogScript][dialogIndex]);
                }
                break;
            case 9:
                // Regions 9, 24, 35 and 36 switch the tile sheet; mapColumns is its width in 16 px
                // tiles.
                GameResources.mapIndex = 0;
                GameResources.mapColumns = (short) ((GameResources.mapImage = GameResources.loadImage(
                        new StringBuffer("/map").append(GameResources.mapIndex).toString())).getWidth() >> 4);
                break;
            case 24:
                GameResources.mapIndex = 1;
                GameResources.mapColumns = (short) ((GameResources.mapImage = GameResources.loadImage(
                        new StringBuffer("/map").append(GameResources.mapIndex).toString())).getWidth() >> 4);
                break;
            case 35:
                inCutscene = true;
                cutsceneStep = 24;
                dialogIndex = 0;
                dialogScript = 1;
                dialogLines = null;
                dialogLines = GameResources.splitBars(GameDataTables.talk[dialogScript][dialogIndex]);
                GameResources.mapIndex = 1;
                GameResources.mapColumns = (short) ((GameResources.mapImage = GameResources.loadImage(
                        new StringBuffer("/map").append(GameResources.mapIndex).toString())).getWidth() >> 4);
                break;
            case 36:
                GameResources.mapIndex = 2;
                GameResources.mapColumns = (short) ((GameResources.mapImage = GameResources.loadImage(
                        new StringBuffer("/map").append(GameResources.mapIndex).toString())).getWidth() >> 4);
                break;
            case 37:
                GameResources.trapFlags[20][0] = GameResources.trapFlags[20][1];
                break;
            case 45:
                cutsceneStep = 39;
                inCutscene = true;
                dialogLines = null;
                dialogIndex = 0;
                dialogScript = 3;
                dialogLines = GameResources.splitBars(GameDataTables.talk[dialogScript][dialogIndex]);
                break;
            default:
                break;
        }
        GameResources.loadMapData();
        // A fresh start (hero.posY 0) takes x and y from the region's first exit record, 114 px
        // lower in region 16; otherwise the hero goes to the spawn point changeStage chose. posY
        // is still 0 when its own line is evaluated, so both lines take the same branch.
        short yOffset = (short) (regionIndex == 16 ? 114 : 0);
        hero.posX = hero.posY == 0 ? exitData[regionIndex][1] : spawnX;
        hero.posY = hero.posY == 0 ? exitData[regionIndex][2] + yOffset : spawnY;
        // Faces 0 when x is below 150, else 1.
        hero.facing = (byte) (hero.posX < 150 ? 0 : 1);
        for (int i = 0; i < specials.length; i++) {
            if (specials[i].active) {
                specials[i].active = false;
            }
        }
        // Bullet records are 3 shorts, so a 30-short row gives 10 table bullets in a pool of 30.
        short bulletCount = (short) (bulletData[regionIndex].length / 3);
        bullets = null;
        bullets = createBulletArray(bulletCount);
        initBullets(bulletCount);
        monsters = null;
        // Monster entries are 16 shorts; the extra free slots are sized per region for the wave
        // and cutscene spawns.
        short monsterCount = (short) (monsterData[regionIndex].length >> 4);
        short poolSize;
        switch (regionIndex) {
            case 22:
                poolSize = (short) (monsterCount + 12);
                break;
            case 35:
                poolSize = (short) (monsterCount + 30);
                break;
            case 45:
                poolSize = (short) (monsterCount + 20);
                break;
            default:
                poolSize = (short) (monsterCount + 5);
                break;
        }
        monsters = createMonsterArray(poolSize);
        // Must follow createMonsterArray, because spawnFromTable writes table entry i straight
        // into monsters[i].
        spawnFromTable(monsterCount, monsterData, (byte) 0);
        items = null;
        short itemCount = (short) (itemData[regionIndex].length >> 4);
        // Regions 9, 16, 28 and 32 get two item slots above the table entries, which
        // spawnFromTable cannot reach.
        items = createItemArray(regionIndex != 9 && regionIndex != 16 && regionIndex != 28 && regionIndex != 32
                ? itemCount : itemCount + 2);
        spawnFromTable(itemCount, itemData, (byte) 1);
        lastStage = regionIndex;
        // Saves only when the region is one of those in saveRegions and lies beyond the last saved one, so
        // re-entering an earlier stage never writes the record again.
        if (savedStage < regionIndex) {
            for (int i = 0; i < GameDataTables.saveRegions.length; i++) {
                if (regionIndex == GameDataTables.saveRegions[i]) {
                    savedStage = regionIndex;
                    saveGame();
                    break;
                }
            }
        }
        // Places the camera with the hero 240 px below its top, and horizontally 35 px from the
        // left edge when facing 0 or 155 px when facing 1, then clamps. Example: hero.posX 400
        // facing 1 gives cameraX 245.
        cameraY = hero.posY - 240;
        cameraX = (cameraX = (cameraX = hero.facing == 1 ? hero.posX - 120 - 35 : hero.posX - 35) < 0 ? 0 : cameraX)
                > mapWidth - 240 ? mapWidth - 240 : cameraX;
        cameraY = (cameraY = cameraY < 0 ? 0 : cameraY) >= mapHeight - 320 ? mapHeight - 320 : cameraY;
        cloudY = 400;
        cloudX1 = 120;
        cloudX2 = 360;
        curtainTop = 0;
        curtainBottom = 160;
        curtainActive = true;
        // A state carried over from the previous region becomes its resting form: 2 or 3 becomes
        // 1, 11 or 14 becomes 10.
        switch (hero.prevState) {
            case 2:
                hero.changeState((byte) 1);
                break;
            case 3:
                hero.changeState((byte) 1);
                break;
            case 11:
                hero.changeState((byte) 10);
                break;
            case 14:
                hero.changeState((byte) 10);
                break;
            default:
                break;
        }
        // Resuming the climb of region 37 after a checkpoint: camera at the scroll value of the
        // last checkpoint + 320, full stats[0], hero 250 px down and centred, autoscroll on.
        if (regionIndex == 37 && checkpoints[1] >= 1) {
            cameraY = GameDataTables.checkpointScroll[1][checkpoints[1] - 1] + 320;
            hero.stats[0] = maxStats[0];
            hero.posY = cameraY + 250;
            hero.posX = cameraX + 120;
            autoScroll = true;
        }
        // Resuming region 35's chase: camera 240 px before the last checkpoint's x, hero centred
        // with monsters[0] placed so its top is one pixel above the hero's feet, chase on,
        // cutscene off.
        if (regionIndex == 35 && checkpoints[0] >= 1) {
            cameraX = GameDataTables.checkpointScroll[0][checkpoints[0] - 1] - 240;
            hero.stats[0] = maxStats[0];
            hero.posY = cameraY + 160;
            hero.posX = cameraX + 120;
            monsters[0].posX = hero.posX;
            monsters[0].posY = hero.posY + monsters[0].height - 1;
            chaseMode = true;
            inCutscene = false;
        }
        // Track by region: 1 for 0 to 23, 2 for 24 to 34, 3 for 36 to 44, 4 for regions 8, 22, 35
        // and 45; any other region keeps the current player. A non-zero track always builds a new
        // player, even when it is the same track.
        if (soundState == 0) {
            musicTrack = 0;
            if (regionIndex >= 0 && regionIndex <= 23) {
                musicTrack = 1;
            }
            if (regionIndex >= 24 && regionIndex <= 34) {
                musicTrack = 2;
            }
            if (regionIndex >= 36 && regionIndex <= 44) {
                musicTrack = 3;
            }
            if (regionIndex == 8 || regionIndex == 22 || regionIndex == 45 || regionIndex == 35) {
                musicTrack = 4;
            }
            if (musicTrack != 0) {
                stopMusic(music);
                closeMusic(music);
                music = createPlayer(new StringBuffer("back").append(musicTrack).append(".mid").toString(), -1);
            }
            playMusic(music);
        }
        // The loading screen (state 4) waits for GameResources.stageLoaded before jumping the bar to 200 and
        // entering play.
        GameResources.stageLoaded = true;
        GameResources.forceLoad = false;
    }

    /**
     * Starts a move to region stage through entry exit: clears the per-stage flags, marks a reload
     * and reads the spawn point from the target region's exit record (5 shorts each, x and y at +1
     * and +2). It only changes scenes; the region itself is built by loadStage.
     */
    private static void changeStage(byte stage, byte exit) {
        GameResources.reloadPending = true;
        GameResources.stageLoaded = false;
        autoScroll = false;
        eventActive = false;
        stageEventDone = false;
        touchedTrap = false;
        regionIndex = stage;
        spawnX = exitData[regionIndex][exit * 5 + 1];
        spawnY = exitData[regionIndex][exit * 5 + 2];
        // In region 3 a non-zero entry exit puts the hero 100 px lower while upExitOpen is false.
        if (regionIndex == 3 && !upExitOpen && exit != 0) {
            spawnY = (short) (exitData[regionIndex][exit * 5 + 2] + 100);
        }
        int index = 0;
        boolean showLevelMap;
        while (true) {
            // regionLevels holds (stage, level) pairs. Only a forward move into a listed stage
            // shows the level map (scene 21) and updates level. maxLevel only ever rises.
            if (index >= GameDataTables.regionLevels.length >> 1) {
                showLevelMap = false;
                break;
            }
            if (regionIndex != GameDataTables.regionLevels[index << 1]) {
                index++;
                continue;
            }
            if (lastStage < regionIndex) {
                level = GameDataTables.regionLevels[(index << 1) + 1];
                if (maxLevel < GameDataTables.regionLevels[(index << 1) + 1]) {
                    maxLevel = GameDataTables.regionLevels[(index << 1) + 1];
                }
                GameResources.setScene((byte) 21);
                showLevelMap = true;
            } else {
                showLevelMap = false;
            }
            break;
        }
        // A return to an earlier region, or a region not listed, goes straight to the loading
        // screen.
        if (!showLevelMap) {
            GameResources.setScene((byte) 4);
        }
    }

    /**
     * Reads count 16-short entries of table for the current region. For monsters (target 0) entry
     * i goes into monsters[i] and its saved code in monsterStates decides how; for items (target
     * 1) spawnActor puts each entry into the highest free slot below count.
     */
    private static void spawnFromTable(short count, short[][] table, byte target) {
        for (int index = 0; index < count; index++) {
            byte kind = (byte) table[regionIndex][index << 4];
            byte state = (byte) table[regionIndex][(index << 4) + 1];
            short x = table[regionIndex][(index << 4) + 2];
            short y = table[regionIndex][(index << 4) + 3];
            short width = table[regionIndex][(index << 4) + 4];
            short height = table[regionIndex][(index << 4) + 5];
            short speedX = table[regionIndex][(index << 4) + 6];
            short speedY = table[regionIndex][(index << 4) + 7];
            short variant = table[regionIndex][(index << 4) + 8];
            byte facing = (byte) table[regionIndex][(index << 4) + 9];
            short param0 = table[regionIndex][(index << 4) + 10];
            short param1 = table[regionIndex][(index << 4) + 11];
            short param2 = table[regionIndex][(index << 4) + 12];
            short param3 = table[regionIndex][(index << 4) + 13];
            short param4 = table[regionIndex][(index << 4) + 14];
            short param5 = table[regionIndex][(index << 4) + 15];
            switch (target) {
                case 0:
                    // Kind 34 ignores any saved code and always starts from the table.
                    if (kind == 34) {
                        monsters[index].init(kind, state, x, y, width, height, speedX, speedY, variant, facing,
                                param0, param1, param2, param3, param4, param5);
                        break;
                    }
                    // Saved codes: -1 leaves the slot empty, 2, 4 and 5 start the monster in that
                    // state, 3 starts it in state 0 at y 150, 8 at (602, 260), 9 at the region's
                    // savedPositions, and any other code uses the table state.
                    switch (monsterStates[regionIndex][monsters[index].dataIndex]) {
                        case -1:
                            continue;
                        case 2:
                        case 4:
                        case 5:
                            monsters[index].init(kind, monsterStates[regionIndex][monsters[index].dataIndex], x, y,
                                    width, height, speedX, speedY, variant, facing, param0, param1, param2, param3,
                                    param4, param5);
                            continue;
                        case 3:
                            monsters[index].init(kind, 0, x, 150, width, height, speedX, speedY, variant, facing,
                                    param0, param1, param2, param3, param4, param5);
                            continue;
                        case 8:
                            monsters[index].init(kind, state, 602, 260, width, height, speedX, speedY, variant,
                                    facing, param0, param1, param2, param3, param4, param5);
                            continue;
                        case 9:
                            monsters[index].init(kind, state, savedPositions[regionIndex][0],
                                    savedPositions[regionIndex][1], width, height, speedX, speedY, variant, facing,
                                    param0, param1, param2, param3, param4, param5);
                            // In region 4 the hero is lifted so its feet rest on that monster's
                            // top row.
                            if (regionIndex == 4 && hero.posY > savedPositions[regionIndex][1] - height + 1) {
                                hero.posY = savedPositions[regionIndex][1] - height + 1;
                            }
                            continue;
                        default:
                            monsters[index].init(kind, state, x, y, width, height, speedX, speedY, variant, facing,
                                    param0, param1, param2, param3, param4, param5);
                            continue;
                    }
                case 1:
                    spawnActor(items, count, kind, state, x, y, width, height, speedX, speedY, variant, facing,
                            param0, param1, param2, param3, param4, param5);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Draws menuItems centred and 20 px apart once frame is above 5. Style 0 (main menu) uses
     * arrow image 3 and sits 34 px lower, style 1 (pause) uses image 2. Arrows flank the selected
     * row: a 4-character row starts at (240 - 56) >> 1 = 92, so the arrows go at 77 and 150.
     */
    private static void drawMenu(Graphics graphics, int style) {
        if (frame > 5) {
            graphics.setClip(0, 0, 240, 320);
            int arrowImage = style == 0 ? 3 : 2;
            short top = (short) (style == 0 ? (320 - menuItems.length * 28 >> 1) + 34
                    : 320 - menuItems.length * 28 >> 1);
            graphics.drawImage(GameResources.sceneImages[arrowImage],
                    (240 - menuItems[menuCursor].length() * 14 >> 1) - 15, top + menuCursor * 20, 0);
            graphics.drawImage(GameResources.sceneImages[arrowImage],
                    (240 - menuItems[menuCursor].length() * 14 >> 1) + menuItems[menuCursor].length() * 14 + 2,
                    top + menuCursor * 20, 0);
            graphics.setClip(0, 0, 240, 320);
            // The sound row (its text starts with the checked prefix) gets a one-character label
            // chosen by soundState (1 gives the first) 30 px right of its start, and its own text
            // moves 3 px left.
            soundLabel = soundState == 1 ? "\u5173" : "\u5f00";
            byte soundRow = 0;
            for (byte row = 0; row < menuItems.length; row++) {
                short textX;
                if (menuItems[row].startsWith("\u58f0\u97f3")) {
                    soundRow = row;
                    textX = (short) ((240 - menuItems[row].length() * 14 >> 1) - 3);
                } else {
                    textX = (short) (240 - menuItems[row].length() * 14 >> 1);
                }
                boolean marked;
                int color;
                if (row == menuCursor) {
                    marked = false;
                    color = -1;
                } else {
                    // Unselected rows with the shop prefix pass marked = true to drawText.
                    if (menuItems[row].startsWith("\u8fdb\u5165\u5546\u57ce")) {
                        marked = true;
                    } else {
                        marked = false;
                    }
                    color = -4690935;
                }
                textRenderer.drawText(graphics, menuItems[row], color, textX, top + row * 20, 240, marked, 0);
            }
            int color;
            if (menuCursor == soundRow) {
                color = -1;
            } else {
                color = -4690935;
            }
            textRenderer.drawText(graphics, soundLabel, color, (240 - menuItems[soundRow].length() * 14 >> 1) + 30,
                    top + soundRow * 20, 240, false, 0);
        }
    }

    /**
     * Moves menuCursor with wrap-around using bits 1024/4 and 2048/256, then on a confirm bit runs
     * the action of the selected row, found by how its text ends (the sound row by how it begins).
     * The checks run in order and the first match wins.
     */
    private static void handleMenuInput() {
        if ((wasKeyPressed(1024) || wasKeyPressed(4)) && --menuCursor < 0) {
            menuCursor = (short) (menuItems.length - 1);
        }
        if ((wasKeyPressed(2048) || wasKeyPressed(256)) && ++menuCursor > menuItems.length - 1) {
            menuCursor = 0;
        }
        if (wasKeyPressed(32) || wasKeyPressed(16384) || wasKeyPressed(32768)) {
            // Loads the save over a reset game, stores the data, clears level and stage tracking
            // and checkpoints, refills stats[0], and opens the level map through the scene 22
            // transition.
            if (menuItems[menuCursor].endsWith("\u5173\u5361\u9009\u62e9")) {
                resetGame();
                loadGame();
                GameResources.saveData();
                level = 1;
                savedStage = -1;
                lastStage = -1;
                hero.stats[0] = maxStats[0];
                for (int i = 0; i < checkpoints.length; i++) {
                    checkpoints[i] = 0;
                }
                GameResources.setScene((byte) 22);
                return;
            }
            // Without a save record a new game starts right away with a random loading tip; with
            // one, popup BUY[5][0] asks first, and run's scene 20 starts the new game on confirm.
            if (menuItems[menuCursor].endsWith("\u65b0\u6e38\u620f")) {
                if (!hasSaveRecord()) {
                    resetGame();
                    GameResources.saveData();
                    GameResources.forceLoad = true;
                    GameResources.setScene((byte) 4);
                    loadingTip = (byte) GameResources.randomInt(0, GameDataTables.thing.length - 1);
                    return;
                }
                GameResources.setScene((byte) 20);
                popupLines = GameResources.wrapText(GameDataTables.BUY[5][0], 6);
                return;
            }
            // Resumes from the save record at full stats[0] through the loading screen with a
            // random tip.
            if (menuItems[menuCursor].endsWith("\u7ee7\u7eed")) {
                resetGame();
                loadGame();
                GameResources.saveData();
                GameResources.forceLoad = true;
                hero.stats[0] = maxStats[0];
                GameResources.setScene((byte) 4);
                loadingTip = (byte) GameResources.randomInt(0, GameDataTables.thing.length - 1);
                return;
            }
            // Remembers whether help was opened from the pause menu so the back key returns there.
            if (menuItems[menuCursor].endsWith("\u5e2e\u52a9")) {
                if (screenState == 16) {
                    helpReturnMode = 0;
                } else {
                    helpReturnMode = 1;
                }
                GameResources.setScene((byte) 27);
                return;
            }
            if (menuItems[menuCursor].endsWith("\u5173\u4e8e")) {
                if (screenState == 16) {
                    helpReturnMode = 0;
                } else {
                    helpReturnMode = 1;
                }
                GameResources.setScene((byte) 28);
                return;
            }
            if (menuItems[menuCursor].startsWith("\u58f0\u97f3")) {
                // Turning sound on closes the current player and creates a new one; turning it off
                // closes and drops the current one.
                if (soundState == 1) {
                    soundState = 0;
                    closeMusic(music);
                    playMusic(music = createPlayer(
                            new StringBuffer("back").append(musicTrack).append(".mid").toString(), -1));
                    return;
                }
                soundState = 1;
                stopMusic(music);
                closeMusic(music);
                music = null;
                return;
            }
            if (menuItems[menuCursor].endsWith("\u9000\u51fa")) {
                midlet.destroyApp(true);
                return;
            }
            if (menuItems[menuCursor].endsWith("\u7ee7\u7eed\u6e38\u620f")) {
                GameResources.setScene((byte) 5);
                return;
            }
            // Restarts the main menu animation from frame 0 and swaps the music to back0.mid,
            // playing it only when sound is on.
            if (menuItems[menuCursor].endsWith("\u8fd4\u56de\u4e3b\u83dc\u5355")) {
                frame = 0;
                GameResources.setScene((byte) 3);
                stopMusic(music);
                closeMusic(music);
                music = createPlayer("back0.mid", -1);
                if (soundState == 0) {
                    playMusic(music);
                    return;
                }
            } else if (menuItems[menuCursor].endsWith("\u8fdb\u5165\u5546\u57ce")) {
                GameResources.setScene((byte) 6);
                shopTextScroll = 0;
                shopIndex = 0;
            }
        }
    }

    /**
     * Draws the speech bubble, portrait, speaker name and current line. It moves the bubble on
     * each paint, so the opening animation runs at the paint rate.
     */
    private static void drawDialog(Graphics graphics) {
        if (bubbleFrame == 0) {
            // A new bubble starts above its speaker: 0 is the hero, 1 is items[len - 2] in region
            // 0 and items[len - 1] elsewhere, 2 is items[len - 2] in region 35 and items[len - 1]
            // elsewhere. dialogTextX 45 keeps the left side for the portrait.
            switch (GameDataTables.speakers[dialogScript][dialogIndex]) {
                case 0:
                    bubbleX = hero.posX;
                    bubbleY = hero.posY - 50;
                    dialogTextX = (short) (hero.facing == 0 ? 45 : 5);
                    break;
                case 1:
                    if (regionIndex == 0) {
                        bubbleX = items[items.length - 2].posX;
                        bubbleY = items[items.length - 2].posY - 50;
                        dialogTextX = (short) (items[items.length - 2].facing == 1 ? 45 : 5);
                        break;
                    }
                    bubbleX = items[items.length - 1].posX;
                    bubbleY = items[items.length - 1].posY - 50;
                    dialogTextX = (short) (items[items.length - 1].facing == 1 ? 45 : 5);
                    break;
                case 2:
                    if (regionIndex == 35) {
                        bubbleX = items[items.length - 2].posX;
                        bubbleY = items[items.length - 2].posY - 50;
                        dialogTextX = (short) (items[items.length - 2].facing == 1 ? 45 : 5);
                        break;
                    }
                    bubbleX = items[items.length - 1].posX;
                    bubbleY = items[items.length - 1].posY - 50;
                    dialogTextX = (short) (items[items.length - 1].facing == 1 ? 45 : 5);
                    break;
                default:
                    break;
            }
        }
        // Bubble frames 0 to 3 of effect 7; from frame 3 on the open bubble stays.
        GameResources.drawActorFrames(graphics, bubbleFrame >= 3 ? 3 : bubbleFrame, bubbleX, bubbleY, 0,
                GameResources.effectFrames[7], GameResources.effectInfo[7], GameResources.effectImages[7]);
        if (bubbleFrame >= 3) {
            bubbleFrame = 3;
            // The portrait sheet is loaded on first use and dropped by advanceDialog when the
            // script ends.
            if (GameResources.iconImage == null) {
                GameResources.iconImage = GameResources.loadImage("/roleHead");
            }
            // Portrait cell is 35×32 at x = speaker × 35. With text at 45 it is drawn plainly at x
            // 0; otherwise drawFrame with transform 2 puts it at x 195 and the name at x 193.
            if (dialogTextX == 45) {
                GameResources.drawImageClipped(graphics, GameResources.iconImage,
                        dialogTextX == 5 ? 240 - dialogTextX - 35 : 0, 4,
                        GameDataTables.speakers[dialogScript][dialogIndex] * 35, 0, 35, 32);
            } else {
                GameResources.drawFrame(graphics, GameResources.iconImage,
                        dialogTextX == 5 ? 240 - dialogTextX - 40 : 0, 4,
                        GameDataTables.speakers[dialogScript][dialogIndex] * 35, 0, 35, 32, 2);
            }
            graphics.setClip(0, 0, 240, 50);
            textRenderer.drawText(graphics,
                    GameDataTables.names[GameDataTables.speakers[dialogScript][dialogIndex]], -1,
                    dialogTextX == 5 ? 240 - dialogTextX - 42 : 0, 35, 240, false, 0);
            if (bubbleY == cameraY + 50) {
                for (int line = 0; line < dialogLines.length; line++) {
                    for (int character = 0; character < dialogLines[line].length(); character++) {
                        textRenderer.drawText(graphics, dialogLines[line].substring(character, character + 1), -1,
                                dialogTextX + character * 14, 10 + (line << 4), 240, false, 0);
                    }
                }
            }
        }
        // Rises 50 px per paint and snaps to the screen centre (cameraX + 119) when it reaches
        // cameraY + 50.
        if ((bubbleY -= 50) < cameraY + 50) {
            bubbleY = cameraY + 50;
            bubbleX = cameraX + 119;
        }
        bubbleFrame++;
    }

    /**
     * On a confirm bit moves to the next line. Past the last line it hides the dialog and leaves
     * dialogIndex equal to the script length, which cutscene steps test for. The bubble restarts
     * only when the speaker changes.
     */
    private static void advanceDialog() {
        if (wasKeyPressed(32) || wasKeyPressed(16384) || wasKeyPressed(32768)) {
            if (++dialogIndex >= GameDataTables.speakers[dialogScript].length) {
                System.out.println(new StringBuffer("TTTTTTTTTTTTTTTTTT==").append(dialogIndex).toString());
                dialogVisible = false;
                GameResources.iconImage = null;
                return;
            }
            if (dialogIndex >= GameDataTables.speakers[dialogScript].length - 1) {
                dialogIndex = (byte) (GameDataTables.speakers[dialogScript].length - 1);
            }
            lastSpeaker = speaker;
            speaker = GameDataTables.speakers[dialogScript][dialogIndex];
            if (lastSpeaker != speaker) {
                bubbleFrame = 0;
            }
            dialogLines = null;
            dialogLines = GameResources.splitBars(GameDataTables.talk[dialogScript][dialogIndex]);
        }
    }

    private static void drawWeather(Graphics graphics) {
        switch (regionIndex) {
            case 0:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 10:
            case 13:
            case 18:
            case 20:
            case 22:
            case 23:
            case 44: {
                int index = particles.length >> 1;
                while (--index >= 0) {
                    GameResources.drawActorFrames(graphics, GameResources.adornFlags[0][sparkleFrame] >> 1,
                            cameraX + particles[index << 1], cameraY + particles[(index << 1) + 1], 0,
                            GameResources.adornFrames, GameResources.adornTiles, GameResources.backImages);
                }
                GameResources.drawActorFrames(graphics, GameResources.adornFlags[1][0] >> 1, cameraX + cloudFarX,
                        cameraY + 80, 0, GameResources.adornFrames, GameResources.adornTiles,
                        GameResources.backImages);
                GameResources.drawActorFrames(graphics, GameResources.adornFlags[1][0] >> 1, cloudNearX, cameraY + 250,
                        0, GameResources.adornFrames, GameResources.adornTiles, GameResources.backImages);
                return;
            }
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 31:
            case 32:
            case 33:
            case 34:
                graphics.setClip(0, 0, 240, 320);
                for (int i = particles.length / 3 - 1; i >= 0; i--) {
                    graphics.setColor(particles[i * 3 + 2], particles[i * 3 + 2], particles[i * 3 + 2]);
                    graphics.drawLine(particles[i * 3], particles[i * 3 + 1], particles[i * 3] - 4,
                            particles[i * 3 + 1] + 8);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Menu snow: each (x, y) pair shows a 10×10 cell cut out of image at (84, 10).
     */
    private static void drawParticles(Graphics graphics, Image image) {
        for (int i = (particles.length >> 1) - 1; i >= 0; i--) {
            graphics.setClip(particles[i << 1], particles[(i << 1) + 1], 10, 10);
            graphics.drawImage(image, particles[i << 1] - 84, particles[(i << 1) + 1] - 10, 0);
        }
    }

    /**
     * Moves the weather particles for the region groups that drawWeather uses.
     */
    private static void updateWeather() {
        switch (regionIndex) {
            case 0:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 10:
            case 13:
            case 18:
            case 20:
            case 22:
            case 23:
            case 44:
                // sparkleFrame is 0 only when randomInt(0, 30) returns 0.
                sparkleFrame = (byte) GameResources.randomInt(0, 30) == 0 ? (byte) 0 : (byte) 1;
                // Every third frame the far cloud moves 1 px and the near one 2 px left, and each
                // particle drifts 2 px up and left; one that leaves the top restarts at a random x
                // in 120 to 360 and y from randomInt(320, 100). x is tested against the old y
                // before y is replaced, so both restart together.
                if (++frameCounter > 2) {
                    frameCounter = 0;
                    cloudFarX--;
                    cloudNearX -= 2;
                    cloudFarX = cloudFarX < -60 ? 350 : cloudFarX;
                    cloudNearX = cloudNearX < cameraX - 60 ? cameraX + 350 : cloudNearX;
                    for (int i = (particles.length >> 1) - 1; i >= 0; i--) {
                        particles[i << 1] -= 2;
                        particles[(i << 1) + 1] -= 2;
                        particles[i << 1] = particles[(i << 1) + 1] < 0 ? (short) GameResources.randomInt(120, 360)
                                : particles[i << 1];
                        particles[(i << 1) + 1] = particles[(i << 1) + 1] < 0
                                ? (short) GameResources.randomInt(320, 100) : particles[(i << 1) + 1];
                    }
                    return;
                }
                break;
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
                for (int i = particles.length / 3 - 1; i >= 0; i--) {
                    // Drops move 5-8 px left and 10-16 px down per frame. Past y 330 they restart
                    // above the screen with a new grey from rainGreys.
                    particles[i * 3] -= GameResources.randomInt(5, 8);
                    particles[i * 3 + 1] += GameResources.randomInt(10, 16);
                    // The grey and x are chosen while y is still past 330, and y is replaced last,
                    // so all three values restart in the same frame.
                    if (particles[i * 3 + 1] > 330) {
                        particles[i * 3 + 2] = (short) GameDataTables.rainGreys[GameResources.randomInt(0, 2)];
                    }
                    particles[i * 3] = particles[i * 3 + 1] > 330 ? (short) GameResources.randomInt(-100, 350)
                            : particles[i * 3];
                    particles[i * 3 + 1] = particles[i * 3 + 1] > 330 ? (short) GameResources.randomInt(-200, 50)
                            : particles[i * 3 + 1];
                }
                break;
            default:
                break;
        }
    }

    /**
     * Same drift as the sparkle particles, on every second frame and without clouds; used on the
     * menu screens.
     */
    private static void updateSnow() {
        if (++frameCounter > 1) {
            frameCounter = 0;
            for (int i = (particles.length >> 1) - 1; i >= 0; i--) {
                particles[i << 1] -= 2;
                particles[(i << 1) + 1] -= 2;
                particles[i << 1] = particles[(i << 1) + 1] < 0 ? (short) GameResources.randomInt(120, 360)
                        : particles[i << 1];
                particles[(i << 1) + 1] = particles[(i << 1) + 1] < 0 ? (short) GameResources.randomInt(320, 100)
                        : particles[(i << 1) + 1];
            }
        }
    }

    // direction 0 fades the overlay out, otherwise in; fadeDone is set once an alpha limit is reached
    private static void fadeStep(int direction, int speed) {
        if (!fadeDone) {
            int index = flashPixels.length;
            while (--index >= 0) {
                // Alpha is the top byte. Fading out stops at the first pixel whose alpha - speed
                // would reach 0 or less, and that pixel stays as it was; fading in stops before
                // 255. Example: fadeStep(0, 3) from 120 takes 39 calls to reach 3, and the 40th
                // sets fadeDone.
                int alpha = (flashPixels[index] & ~0xffffff) >>> 24;
                if (direction == 0 ? alpha - speed > 0 : alpha + speed < 255) {
                    flashPixels[index] = (direction == 0 ? alpha - speed : alpha + speed) << 24
                            | flashPixels[index] & 0xffffff;
                    continue;
                }
                fadeDone = true;
            }
        }
    }

    /**
     * Covers 240×320 with 15×20 copies of the 16×16 block drawn with alpha, until fadeDone.
     */
    private static void drawFlash(Graphics graphics) {
        if (!fadeDone) {
            graphics.setClip(0, 0, 240, 320);
            int column = 15;
            while (--column >= 0) {
                int row = 20;
                while (--row >= 0) {
                    graphics.drawRGB(flashPixels, 0, 16, column << 4, row << 4, 16, 16, true);
                }
            }
        }
    }

    /**
     * Loads /music/<fileName> as WAV when the name ends in "wav", else as MIDI, realizes and
     * prefetches it, loops it indefinitely and sets volume 50 for WAV or 70 for MIDI when a
     * VolumeControl exists. Errors are printed; the result is null if no player was created, or
     * the player as far as it got when a later step failed.
     */
    public static Player createPlayer(String fileName, int loopCount) {
        Player player = null;
        try {
            musicStream = "".getClass().getResourceAsStream(new StringBuffer("/music/").append(fileName).toString());
            (player = fileName.endsWith("wav") ? Manager.createPlayer(musicStream, "audio/X-wav")
                    : Manager.createPlayer(musicStream, "audio/midi")).realize();
            player.prefetch();
            player.setLoopCount(-1);
            if ((volumeControl = (VolumeControl) player.getControl("VolumeControl")) != null) {
                volumeControl.setLevel(fileName.endsWith("wav") ? 50 : 70);
            }
        } catch (Exception ex) {
            System.out.println(new StringBuffer("player: ").append(fileName).append(ex).toString());
        }
        return player;
    }

    /**
     * Draws skill row row 48 px below the previous one, from y 64. The bar is experience × 124 /
     * maximum px long (250 of 500 gives 62), drawn one column at a time from x 93 and closed by a
     * two-part cap at its end.
     */
    private static void drawSkillBar(Graphics graphics, int experience, int maximum, int progress, int skillLevel,
            int row) {
        int color = -16056064;
        String name = GameDataTables.skill[row];
        if (selectedStat == row) {
            color = -2715865;
        }
        graphics.setClip(0, 0, 240, 320);
        textRenderer.drawText(graphics, name, color, 23, row * 48 + 64, 240, false, 0);
        // Width of the "progress/maximum" text in characters: digits of both numbers plus the
        // slash. "250/500" gives 7, so at 7 px per character it starts at ((240 - 49) >> 1) + 70 =
        // 165.
        byte textLength = (byte) (GameResources.toDigits(progress).length
                + GameResources.toDigits(maximum).length + 1);
        textRenderer.drawText(graphics, new StringBuffer(String.valueOf(progress)).append("/").append(maximum).toString(),
                -3219, (240 - textLength * 7 >> 1) + 70, row * 48 + 84, 240, false, 1);
        textRenderer.drawText(graphics, "\u7b49\u7ea7:", -3219, 100, row * 48 + 84, 240, false, 0);
        textRenderer.drawText(graphics, new StringBuffer().append(skillLevel).toString(), -3219, 135, row * 48 + 84,
                240, false, 1);
        int barLength = experience * 124 / maximum;
        for (int i = 0; i < barLength; i++) {
            graphics.setClip(i + 93, row * 48 + 63, 1, 10);
            graphics.drawImage(GameResources.sceneImages[0], i + 93 - 103, row * 48 + 63 - 46, 0);
        }
        graphics.setClip(barLength + 89, row * 48 + 61, 9, 13);
        graphics.drawImage(GameResources.sceneImages[0], barLength + 89 - 155, row * 48 + 61 - 43, 0);
        graphics.setClip(barLength + 89, row * 48 + 61 + 13, 9, 11);
        graphics.drawImage(GameResources.sceneImages[0], barLength + 89 - 166, row * 48 + 61 - 44 + 13, 0);
    }

    /**
     * The right soft-key icon always shows, the left one only when showLeft; with more than 100
     * coins the left one gets a highlight during ticks 1 to 9 of a 21-tick cycle.
     */
    private static void drawSoftKeys(Graphics graphics, boolean showLeft) {
        graphics.setClip(220, 305, 13, 9);
        graphics.drawImage(GameResources.shadowImage, 220, 301, 0);
        if (showLeft) {
            graphics.setClip(0, 305, 19, 8);
            graphics.drawImage(GameResources.shadowImage, -13, 301, 0);
            if (coins > 100) {
                if (++softKeyBlink < 10) {
                    graphics.setClip(0, 305, 19, 4);
                    graphics.drawImage(GameResources.shadowImage, -13, 305, 0);
                    graphics.setClip(0, 309, 19, 4);
                    graphics.drawRegion(GameResources.shadowImage, 13, 0, 19, 4, Sprite.TRANS_MIRROR_ROT180, 0, 309,
                            Graphics.TOP | Graphics.LEFT);
                }
                if (softKeyBlink > 20) {
                    softKeyBlink = 0;
                }
            }
        }
    }

    /**
     * Clears the back buffer and draws the background image and two clouds into it (adorn group 13
     * after region 23, else 6). The region's wall overlay goes to graphics, which every caller
     * here passes as the back buffer.
     */
    private static void drawBackground(Graphics graphics) {
        Graphics buffer;
        GameResources.clearScreen(buffer = backGraphics, 0);
        buffer.drawImage(GameResources.backgroundImage, 0, 0, 0);
        int cloudFrame = GameResources.adornFlags[regionIndex > 23 ? 13 : 6][0] >> 1;
        int cloudScreenX = cameraX + cloudX1;
        GameResources.drawActorFrames(buffer, cloudFrame, cloudScreenX, cloudY + cameraY, 0, GameResources.adornFrames,
                GameResources.adornTiles, GameResources.backImages);
        int secondCloudFrame = GameResources.adornFlags[regionIndex > 23 ? 13 : 6][2] >> 1;
        int secondCloudScreenX = cameraX + cloudX2;
        GameResources.drawActorFrames(buffer, secondCloudFrame, secondCloudScreenX, cloudY + cameraY, 0,
                GameResources.adornFrames, GameResources.adornTiles, GameResources.backImages);
        // From region 24 on, lightningTimer counts each frame; at ticks 301 to 306 a bolt is drawn
        // at one of four random spots, alternating two frames, with a full white flash at 304, and
        // then the count restarts.
        if (regionIndex >= 24 && ++lightningTimer > 300) {
            if (lightningTimer == 304) {
                buffer.setClip(0, 0, 240, 320);
                buffer.setColor(16777215);
                buffer.fillRect(0, 0, 240, 320);
            }
            switch (GameResources.randomInt(0, 3)) {
                case 0:
                    GameResources.drawActorFrames(buffer, lightningFrame, cameraX + 120, cameraY + 320, 0,
                            GameResources.effectFrames[8], GameResources.effectInfo[8],
                            GameResources.effectImages[8]);
                    break;
                case 1:
                    GameResources.drawActorFrames(buffer, lightningFrame, cameraX + 120 + 20, cameraY + 320 + 50, 1,
                            GameResources.effectFrames[8], GameResources.effectInfo[8],
                            GameResources.effectImages[8]);
                    break;
                case 2:
                    GameResources.drawActorFrames(buffer, lightningFrame, cameraX + 120 + 100, cameraY + 320 + 100, 0,
                            GameResources.effectFrames[8], GameResources.effectInfo[8],
                            GameResources.effectImages[8]);
                    break;
                case 3:
                    GameResources.drawActorFrames(buffer, lightningFrame, cameraX + 120 + 150, cameraY + 320 - 20, 0,
                            GameResources.effectFrames[8], GameResources.effectInfo[8],
                            GameResources.effectImages[8]);
                    break;
                default:
                    break;
            }
            if (lightningTimer > 305) {
                lightningTimer = 0;
            }
            if (++lightningFrame > 1) {
                lightningFrame = 0;
            }
        }
        // Wall overlay index per region; regions not listed have none.
        int overlay = -1;
        switch (regionIndex) {
            case 1:
                overlay = 0;
                break;
            case 2:
                overlay = 1;
                break;
            case 3:
                overlay = 2;
                break;
            case 9:
                overlay = 3;
                break;
            case 11:
                overlay = 4;
                break;
            case 12:
                overlay = 5;
                break;
            case 14:
                overlay = 6;
                break;
            case 15:
                overlay = 7;
                break;
            case 16:
                overlay = 8;
                break;
            case 17:
                overlay = 9;
                break;
            case 19:
                overlay = 10;
                break;
            case 21:
                overlay = 11;
                break;
            case 45:
                overlay = 12;
                break;
            default:
                break;
        }
        if (overlay != -1) {
            GameResources.drawActorFrames(graphics, 0, overlayPositions[overlay << 1], overlayPositions[(overlay << 1) + 1],
                    0, GameResources.wallFrames[overlay], GameResources.wallTiles[overlay],
                    GameResources.backImages);
        }
    }

    /**
     * Stops and then starts the player so it plays whether or not it was running; null is ignored
     * and errors are printed.
     */
    private static void playMusic(Player player) {
        try {
            if (player == null) {
                return;
            }
            player.stop();
            player.start();
        } catch (Exception ex) {
            System.out.println(new StringBuffer("musicPlay: ").append(ex).toString());
        }
    }

    /**
     * Stops only a player in the STARTED state; null is ignored.
     */
    public static final void stopMusic(Player player) {
        try {
            if (player == null || player.getState() != Player.STARTED) {
                return;
            }
            player.stop();
        } catch (Exception ex) {
            System.out.println(new StringBuffer("musicStop: ").append(ex).toString());
        }
    }

    /**
     * Closes the player and asks for garbage collection; callers replace or clear music
     * themselves.
     */
    private static void closeMusic(Player player) {
        try {
            if (player == null) {
                return;
            }
            player.close();
            player = null;
            System.gc();
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append(player).append("musicClose: ").append(ex).toString());
        }
    }

    /**
     * Three passes spawn countA, countB and countC kind 2 bullets (state 1, 8×8) at (x, y) with
     * variantA, variantB and variantC and random speeds in -8 to 8. Counts are cast to byte, and
     * spawns beyond the free bullet slots are dropped.
     */
    public static void spawnParticles(short x, short y, short variantA, short countA, short variantB, short countB,
            short variantC, short countC) {
        byte count = 0;
        byte variant = 0;
        for (int pass = 0; pass < 3; pass++) {
            switch (pass) {
                case 0:
                    count = (byte) countA;
                    variant = (byte) variantA;
                    break;
                case 1:
                    count = (byte) countB;
                    variant = (byte) variantB;
                    break;
                case 2:
                    count = (byte) countC;
                    variant = (byte) variantC;
                    break;
                default:
                    break;
            }
            for (int i = 0; i < count; i++) {
                short speedX = (short) GameResources.randomInt(-8, 8);
                short speedY = (short) GameResources.randomInt(-8, 8);
                spawnActor(bullets, bullets.length, 2, 1, x, y, 8, 8, speedX, speedY, variant, 0, -1, -1, -1, -1, -1,
                        -1);
            }
        }
    }

    /**
     * Recreates the region's table bullets in slots 0 to count - 1 as kind 2, state 11, taking
     * variant, x and y from each 3-short record; a stored state of -1 leaves the slot free.
     */
    private static void initBullets(int count) {
        int index = count;
        while (--index >= 0) {
            if (bulletStates[regionIndex][bullets[index].dataIndex] != -1) {
                bullets[index].init(2, 11, bulletData[regionIndex][index * 3 + 1],
                        bulletData[regionIndex][index * 3 + 2], -10, 8, 3, 3, bulletData[regionIndex][index * 3], 0,
                        5, -1, -1, -1, -1, -1);
            }
        }
    }

    /**
     * Writes the whole progress as one record in the "DataBase" store; the order of writes is the
     * record format and must match loadGame. The record is added empty on the first save and then
     * overwritten as record 1, the id a record store gives its first record.
     */
    private static void saveGame() {
        try {
            recordStore = RecordStore.openRecordStore("DataBase", true, 1, false);
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream output;
            (output = new DataOutputStream(byteStream)).writeByte(savedStage);
            output.writeByte(regionIndex);
            output.writeByte(lastStage);
            output.writeInt(coins);
            output.writeInt(playTime);
            // Array lengths are not stored; reading back depends on the same sizes (table rows
            // from game.cl and the arrays resetGame allocates).
            for (int i = 0; i < monsterStates.length; i++) {
                for (int j = 0; j < monsterStates[i].length; j++) {
                    output.writeByte(monsterStates[i][j]);
                }
            }
            for (int i = 0; i < bulletStates.length; i++) {
                for (int j = 0; j < bulletStates[i].length; j++) {
                    output.writeByte(bulletStates[i][j]);
                }
            }
            for (int i = 0; i < tipShown.length; i++) {
                output.writeBoolean(tipShown[i]);
            }
            for (int i = 0; i < attackPower.length; i++) {
                output.writeShort(attackPower[i]);
            }
            output.writeByte(eventStages[0]);
            output.writeByte(eventStages[1]);
            output.writeByte(eventStages[2]);
            for (int i = 0; i < hero.barWidths.length; i++) {
                output.writeShort(hero.barWidths[i]);
            }
            for (int i = 0; i < skills.length; i++) {
                for (int j = 0; j < skills[i].length; j++) {
                    output.writeShort(skills[i][j]);
                }
            }
            for (int i = 0; i < maxStats.length; i++) {
                output.writeShort(maxStats[i]);
            }
            for (int i = 0; i < hero.stats.length; i++) {
                output.writeShort(hero.stats[i]);
            }
            output.writeBoolean(dashLearned);
            output.writeBoolean(spellLearned);
            output.writeBoolean(powerMode);
            output.writeByte(checkpoints[0]);
            output.writeByte(checkpoints[1]);
            for (int i = 0; i < savedPositions.length; i++) {
                for (int j = 0; j < savedPositions[i].length; j++) {
                    output.writeShort(savedPositions[i][j]);
                }
            }
            output.writeByte(maxLevel);
            output.close();
            byte[] data = byteStream.toByteArray();
            byteStream.close();
            // Creates the record on the first save so setRecord(1, ...) has something to
            // overwrite.
            if (recordStore.getNumRecords() == 0) {
                recordStore.addRecord(null, 0, 0);
            }
            recordStore.setRecord(1, data, 0, data.length);
        } catch (Exception ex) {
            System.out.println("Creat the store error");
            ex.printStackTrace();
        } finally {
            try {
                recordStore.closeRecordStore();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Reads record 1 back in saveGame's order. step records how far it got for the error message;
     * a short or broken record stops at the failing read, leaving the earlier fields loaded and
     * the rest as they were.
     */
    public static void loadGame() {
        int step = 0;
        try {
            if ((recordStore = RecordStore.openRecordStore("DataBase", true, 1, false)).getNumRecords() > 0) {
                byte[] record = recordStore.getRecord(1);
                step = 1;
                if (record != null) {
                    ByteArrayInputStream byteStream = new ByteArrayInputStream(record);
                    DataInputStream input = new DataInputStream(byteStream);
                    step = 2;
                    savedStage = input.readByte();
                    regionIndex = input.readByte();
                    lastStage = input.readByte();
                    coins = input.readInt();
                    playTime = input.readInt();
                    step = 3;
                    // Reads go into arrays that already exist and use their current lengths.
                    // resetGame must have run first, because it allocates tipShown,
                    // attackPower, eventStages, barWidths and savedPositions. Both menu paths and
                    // the continue path call resetGame right before loadGame.
                    for (int i = 0; i < monsterStates.length; i++) {
                        for (int j = 0; j < monsterStates[i].length; j++) {
                            monsterStates[i][j] = input.readByte();
                        }
                    }
                    step = 4;
                    for (int i = 0; i < bulletStates.length; i++) {
                        for (int j = 0; j < bulletStates[i].length; j++) {
                            bulletStates[i][j] = input.readByte();
                        }
                    }
                    step = 5;
                    for (int i = 0; i < tipShown.length; i++) {
                        tipShown[i] = input.readBoolean();
                    }
                    for (int i = 0; i < attackPower.length; i++) {
                        attackPower[i] = input.readShort();
                    }
                    step = 6;
                    eventStages[0] = input.readByte();
                    eventStages[1] = input.readByte();
                    eventStages[2] = input.readByte();
                    for (int i = 0; i < hero.barWidths.length; i++) {
                        hero.barWidths[i] = input.readShort();
                    }
                    step = 7;
                    for (int i = 0; i < skills.length; i++) {
                        for (int j = 0; j < skills[i].length; j++) {
                            skills[i][j] = input.readShort();
                        }
                    }
                    for (int i = 0; i < maxStats.length; i++) {
                        maxStats[i] = input.readShort();
                    }
                    for (int i = 0; i < hero.stats.length; i++) {
                        hero.stats[i] = input.readShort();
                    }
                    dashLearned = input.readBoolean();
                    spellLearned = input.readBoolean();
                    powerMode = input.readBoolean();
                    checkpoints[0] = input.readByte();
                    checkpoints[1] = input.readByte();
                    for (int i = 0; i < savedPositions.length; i++) {
                        for (int j = 0; j < savedPositions[i].length; j++) {
                            savedPositions[i][j] = input.readShort();
                        }
                    }
                    maxLevel = input.readByte();
                    input.close();
                    byteStream.close();
                }
            }
        } catch (Exception ex) {
            System.out.println(new StringBuffer("Open the Store ").append(step).append(ex).toString());
        } finally {
            try {
                recordStore.closeRecordStore();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Spawns kind 34 monsters in waves while the chase camera passes the positions listed in
     * waveSpawns.
     */
    public static void spawnWave() {
        int direction = -1;
        int startX = -1;
        int startY = -1;
        int waveCount = -1;
        int perWave = -1;
        int index = 0;
        // waveSpawns holds five values per entry: direction, x, y, wave count and monsters per
        // wave. The first entry whose x lies strictly inside the visible 240 px strip is used.
        // When none does, waveIndex goes back to 0 and the sequence starts over.
        while (index < GameDataTables.waveSpawns.length / 5) {
            if (cameraX >= GameDataTables.waveSpawns[index * 5 + 1]
                    || cameraX + 240 <= GameDataTables.waveSpawns[index * 5 + 1]) {
                index++;
                continue;
            }
            direction = GameDataTables.waveSpawns[index * 5];
            startX = GameDataTables.waveSpawns[index * 5 + 1];
            startY = GameDataTables.waveSpawns[index * 5 + 2];
            waveCount = GameDataTables.waveSpawns[index * 5 + 3];
            perWave = GameDataTables.waveSpawns[index * 5 + 4];
            break;
        }
        // Spawns one wave per call while waveIndex is at most waveCount, so the waves appear on
        // consecutive frames. Wave w fills slots from monsters.length - 1 - w × perWave downward,
        // 16 px apart in x and 16 px per wave lower (direction 0) or higher. Example: perWave 3,
        // wave 2 uses slots length - 7 to length - 9 at x, x + 16, x + 32 and y + 32; occupied
        // slots are skipped.
        if (direction != -1) {
            if (waveIndex <= waveCount) {
                for (int i = 0; i < perWave; i++) {
                    if (!monsters[monsters.length - 1 - (waveIndex * perWave + i)].active) {
                        monsters[monsters.length - 1 - (waveIndex * perWave + i)].init(34, 0, startX + (i << 4),
                                direction == 0 ? startY + (waveIndex << 4) : startY - (waveIndex << 4), 32, 32, -1,
                                -1, 15, 0, -1, -1, -1, -1, -1, -1);
                    }
                }
                waveIndex++;
            }
        } else {
            waveIndex = 0;
        }
    }

    /**
     * Reads every table from /data/game.cl in a fixed order, each as a count followed by its
     * values (shorts, except the byte-sized sequenceData). It also sizes each region's
     * monsterStates and bulletStates row to its entry count, which is why the constructor creates
     * their outer arrays first. On any error it prints the step reached and returns, leaving later
     * tables unset.
     */
    private static void loadData() {
        int step = 0;
        try {
            DataInputStream input = new DataInputStream("".getClass().getResourceAsStream("/data/game.cl"));
            step = 1;
            monsterData = new short[input.readShort()][];
            step = 35;
            for (int i = 0; i < monsterData.length; i++) {
                monsterData[i] = new short[input.readShort()];
                monsterStates[i] = new byte[monsterData[i].length >> 4];
                for (int j = 0; j < monsterData[i].length; j++) {
                    monsterData[i][j] = input.readShort();
                }
            }
            step = 2;
            itemData = new short[input.readShort()][];
            for (int i = 0; i < itemData.length; i++) {
                itemData[i] = new short[input.readShort()];
                for (int j = 0; j < itemData[i].length; j++) {
                    itemData[i][j] = input.readShort();
                }
            }
            step = 3;
            bulletData = new short[input.readShort()][];
            for (int i = 0; i < bulletData.length; i++) {
                bulletData[i] = new short[input.readShort()];
                bulletStates[i] = new byte[bulletData[i].length / 3];
                for (int j = 0; j < bulletData[i].length; j++) {
                    bulletData[i][j] = input.readShort();
                }
            }
            step = 4;
            exitData = new short[input.readShort()][];
            for (int i = 0; i < exitData.length; i++) {
                exitData[i] = new short[input.readShort()];
                for (int j = 0; j < exitData[i].length; j++) {
                    exitData[i][j] = input.readShort();
                }
            }
            step = 5;
            decorData = new short[input.readShort()][];
            for (int i = 0; i < decorData.length; i++) {
                decorData[i] = new short[input.readShort()];
                for (int j = 0; j < decorData[i].length; j++) {
                    decorData[i][j] = input.readShort();
                }
            }
            step = 6;
            stageParams = new short[input.readShort()][];
            for (int i = 0; i < stageParams.length; i++) {
                stageParams[i] = new short[input.readShort()];
                for (int j = 0; j < stageParams[i].length; j++) {
                    stageParams[i][j] = input.readShort();
                }
            }
            step = 7;
            mapSizes = new short[input.readShort()];
            for (int i = 0; i < mapSizes.length; i++) {
                mapSizes[i] = input.readShort();
            }
            overlayPositions = new short[input.readShort()];
            for (int i = 0; i < overlayPositions.length; i++) {
                overlayPositions[i] = input.readShort();
            }
            step = 8;
            sequenceData = new byte[input.readByte()][];
            for (int i = 0; i < sequenceData.length; i++) {
                sequenceData[i] = new byte[input.readByte()];
                for (int j = 0; j < sequenceData[i].length; j++) {
                    sequenceData[i][j] = input.readByte();
                }
            }
            attackBoxes = new short[input.readShort()];
            for (int i = 0; i < attackBoxes.length; i++) {
                attackBoxes[i] = input.readShort();
            }
            powerAttackBoxes = new short[input.readShort()];
            for (int i = 0; i < powerAttackBoxes.length; i++) {
                powerAttackBoxes[i] = input.readShort();
            }
            step = 9;
            enemyAttackBoxes = new short[input.readShort()][];
            for (int i = 0; i < enemyAttackBoxes.length; i++) {
                enemyAttackBoxes[i] = new short[input.readShort()];
                for (int j = 0; j < enemyAttackBoxes[i].length; j++) {
                    enemyAttackBoxes[i][j] = input.readShort();
                }
            }
            // A final byte is read and not used.
            input.readByte();
            step = 10;
            input.close();
        } catch (Exception ex) {
            System.out.println(new StringBuffer("read erro    ").append(step).append("   ").append(ex).toString());
            return;
        }
        System.out.println("read Suc datas!!!");
    }

    /**
     * Opens the store, creating it if missing, and reports whether it holds any record; errors
     * count as no record.
     */
    public static boolean hasSaveRecord() {
        try {
            if ((recordStore = RecordStore.openRecordStore("DataBase", true, 1, false)).getNumRecords() > 0) {
                recordStore.closeRecordStore();
                return true;
            }
            recordStore.closeRecordStore();
            return false;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Composes a gameplay frame: the world into the back buffer, then hero, HUD, bullets, cutscene
     * bars, soft keys, floating numbers and the curtain on the screen.
     */
    private void drawGame(Graphics graphics) {
        // On these hero frames in power mode only a blurred copy of the last back buffer and the
        // hero are drawn; run skips the other updates on the same frames, so the world holds
        // still.
        if (powerMode && (hero.frame == 49 || hero.frame == 53 || hero.frame == 54 || hero.frame == 56
                || hero.frame == 57 || hero.frame == 84 || hero.frame == 90)) {
            graphics.setClip(0, 0, 240, 320);
            GameResources.drawBlurred(backBuffer, graphics, 0, 0, 240, 320, 110, 1, 3);
            hero.draw(graphics);
            return;
        }
        drawBackground(backGraphics);
        drawTiles(backGraphics);
        // Decorations are (adorn group, x, y) triples, drawn 4 px lower than stored.
        for (int i = decorData[regionIndex].length / 3 - 1; i >= 0; i--) {
            GameResources.drawActorFrames(backGraphics, GameResources.adornFlags[decorData[regionIndex][i * 3]][0] >> 1,
                    decorData[regionIndex][i * 3 + 1], decorData[regionIndex][i * 3 + 2] + 4, 0,
                    GameResources.adornFrames, GameResources.adornTiles, GameResources.backImages);
        }
        // Monsters go under specials and items, and the weather over all of them.
        drawActors(monsters, backGraphics);
        drawActors(specials, backGraphics);
        drawActors(items, backGraphics);
        drawWeather(backGraphics);
        graphics.drawImage(backBuffer, 0, 0, 0);
        hero.draw(graphics);
        if (!inCutscene && !timeStopped) {
            Player2 player = hero;
            // step only labels the progress for the printed error.
            int step = 0;
            try {
                GameResources.drawImageClipped(graphics, GameResources.roleImages[7], 0, 4, 2, 19, 26, 23);
                step = 1;
                // The frame is as wide as the longer of the first two bars: 38 px segments from x
                // 26, then the remainder and an end cap. Example: width 100 gives two segments, a
                // 24 px piece at x 102 and the cap at 126.
                short barWidth = player.barWidths[0] >= player.barWidths[1] ? player.barWidths[0]
                        : player.barWidths[1];
                step = 2;
                int segments = barWidth / 38;
                step = 3;
                int segment = segments;
                while (--segment >= 0) {
                    GameResources.drawImageClipped(graphics, GameResources.roleImages[7], 26 + segment * 38, 4, 78, 16, 38,
                            23);
                }
                step = 4;
                int remainder = barWidth % 38;
                step = 5;
                GameResources.drawImageClipped(graphics, GameResources.roleImages[7], 26 + segments * 38, 4, 78, 16,
                        remainder, 23);
                step = 6;
                GameResources.drawImageClipped(graphics, GameResources.roleImages[7], barWidth + 26, 4, 37, 19, 41, 22);
                step = 7;
                GameResources.drawImageClipped(graphics, GameResources.roleImages[7], 8, 0, 10, 11, 9, 6);
                step = 8;
                // Fill length is stats × (bar width + 32) / cap: 150 of 300 with width 20 gives
                // 150 × 52 / 300 = 26 px.
                int hpLength = player.stats[0] * (player.barWidths[0] + 32) / maxStats[0];
                step = 9;
                GameResources.drawImageClipped(graphics, GameResources.roleImages[7], player.barWidths[0] + 32 + 8, 8, 32,
                        14, 4, 3);
                step = 10;
                GameResources.drawImageClipped(graphics, GameResources.roleImages[7], 8, 8, 4, 7, player.barWidths[0] + 32,
                        3);
                step = 11;
                GameResources.drawImageClipped(graphics, GameResources.roleImages[7], 8, 8, 2, 46, hpLength, 4);
                step = 12;
                GameResources.drawImageClipped(graphics, GameResources.roleImages[7], hpLength + 8, 8, 24, 14, 4, 4);
                step = 13;
                int mpLength = player.stats[1] * (player.barWidths[1] + 32) / maxStats[1];
                step = 14;
                GameResources.drawImageClipped(graphics, GameResources.roleImages[7], 8, 14, 4, 7, player.barWidths[1] + 32,
                        3);
                step = 15;
                GameResources.drawImageClipped(graphics, GameResources.roleImages[7], player.barWidths[1] + 8 + 32, 14, 32,
                        14, 4, 3);
                step = 16;
                GameResources.drawImageClipped(graphics, GameResources.roleImages[7], 8, 13, 2, 42, mpLength, 4);
                step = 17;
                GameResources.drawImageClipped(graphics, GameResources.roleImages[7], mpLength + 8, 13, 28, 14, 4, 4);
                step = 18;
                // stats[2] × barWidths[2] / maxStats[2]: 50 of 100 with width 50 gives 25 px.
                int energyLength = player.stats[2] * player.barWidths[2] / maxStats[2];
                step = 19;
                GameResources.drawImageClipped(graphics, GameResources.roleImages[7], 2, 28, 36, 12, 9, 7);
                step = 20;
                GameResources.fillRect(graphics, 1341560, 11, 28, player.barWidths[2], 1);
                step = 21;
                GameResources.fillRect(graphics, 9515, 11, 29, player.barWidths[2], 5);
                step = 22;
                GameResources.fillRect(graphics, 1341560, 11, 34, player.barWidths[2], 1);
                step = 23;
                GameResources.drawImageClipped(graphics, GameResources.roleImages[7], 11 + player.barWidths[2] - 5, 28, 52,
                        12, 6, 7);
                step = 24;
                GameResources.drawImageClipped(graphics, GameResources.roleImages[7], 9, 28, 4, 0, energyLength, 7);
                step = 25;
                graphics.setClip(188, 5, 26, 17);
                step = 26;
                graphics.drawImage(GameResources.soulBlockImage, 188, 5, Graphics.TOP | Graphics.LEFT);
                step = 27;
                graphics.setClip(214, 5, 26, 17);
                step = 28;
                graphics.drawRegion(GameResources.soulBlockImage, 0, 0, 26, 17, Sprite.TRANS_MIRROR, 214, 5,
                        Graphics.TOP | Graphics.LEFT);
                step = 29;
                GameResources.drawNumber(graphics, GameResources.injureNumImage, coins, 94, 9, 6, 16, 6, 8);
                step = 30;
                // Regenerates stats[1] by 3 every 31 painted frames, capped at maxStats[1]; this
                // rule lives in the paint path.
                player.regenTimer++;
                if (player.regenTimer > 30) {
                    player.regenTimer = 0;
                    player.stats[1] += 3;
                    if (player.stats[1] > maxStats[1]) {
                        player.stats[1] = maxStats[1];
                    }
                }
                // Power mode drains statCosts[2] every 16 frames. At 0 it ends and the hero goes
                // to state 23.
                if (powerMode) {
                    player.powerTimer++;
                    if (player.powerTimer > 15) {
                        player.powerTimer = 0;
                        player.stats[2] -= GameDataTables.statCosts[2];
                        if (player.stats[2] <= 0) {
                            player.stats[2] = 0;
                            powerMode = false;
                            player.changeState((byte) 23);
                        }
                    }
                }
                // At full stats[2] a highlight bar made of 50 px pieces flashes during ticks 1 to
                // 7 of an 11-tick cycle.
                if (player.stats[2] == maxStats[2]) {
                    player.flashTimer++;
                    if (player.flashTimer < 8 && player.flashTimer > 0) {
                        GameResources.drawImageClipped(graphics, GameResources.dpImage, 2, 25, 0, 0, 5, 13);
                        int fullSegments;
                        int segmentIndex = fullSegments = player.barWidths[2] / 50;
                        while (--segmentIndex >= 0) {
                            GameResources.drawImageClipped(graphics, GameResources.dpImage, 7 + segmentIndex * 50, 25, 5,
                                    0, 50, 13);
                        }
                        int rest = player.barWidths[2] % 50;
                        GameResources.drawImageClipped(graphics, GameResources.dpImage, 7 + fullSegments * 50, 25, 5, 0,
                                rest, 13);
                        GameResources.drawImageClipped(graphics, GameResources.dpImage, 7 + fullSegments * 50 + rest, 25,
                                55, 0, 8, 13);
                    }
                    if (player.flashTimer > 10) {
                        player.flashTimer = 0;
                    }
                }
            } catch (Exception ex) {
                System.out.println(new StringBuffer(" ").append(step).append("  ").append(ex).toString());
            }
        }
        // Bullets go straight to the screen, over the HUD.
        drawActors(bullets, graphics);
        // Cutscenes get 30 px black bars top and bottom, the overlay at step 52 and the dialog;
        // the left soft key only shows outside cutscenes.
        if (inCutscene) {
            if (cutsceneStep == 52) {
                drawFlash(graphics);
            }
            graphics.setClip(0, 0, 240, 320);
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 30);
            graphics.fillRect(0, 290, 240, 30);
            if (dialogVisible) {
                drawDialog(graphics);
            }
            if (regionIndex != 45) {
                drawSoftKeys(graphics, false);
            }
        } else {
            drawSoftKeys(graphics, true);
        }
        drawFloatingNumbers(graphics);
        // The bands start at 0 and 160 and need 21 frames for curtainBottom to pass 320; then
        // pending key events are dropped so presses made during the curtain do not act.
        if (curtainActive) {
            graphics.setClip(0, curtainTop, 240, 160);
            graphics.setColor(0);
            graphics.fillRect(0, curtainTop, 240, 160);
            graphics.setClip(0, curtainBottom, 240, 160);
            graphics.setColor(0);
            graphics.fillRect(0, curtainBottom, 240, 160);
            curtainTop -= 8;
            if (!(curtainActive = (curtainBottom += 8) > 320 ? false : curtainActive)) {
                clearKeyEvents();
            }
        }
    }

    /**
     * Takes the highest free slot; with all five in use the number is dropped.
     */
    public static final void addFloatingNumber(int x, int y, int value) {
        int index = floatingNumbers.length;
        do {
            if (--index < 0) {
                return;
            }
        } while (floatingNumbers[index][0] != 0);
        floatingNumbers[index][0] = 1;
        floatingNumbers[index][1] = (short) x;
        floatingNumbers[index][2] = (short) y;
        floatingNumbers[index][3] = (short) value;
    }

    /**
     * Draws each active number at its world position minus the camera, plus its sway: a leading
     * glyph 10 px left, then each digit d cut from x d × 6 of injureNumImage, 7 px apart. On ages
     * not divisible by 8 the image is drawn 8 px higher inside the same 8 px clip, so a different
     * band of the image shows.
     */
    private static void drawFloatingNumbers(Graphics graphics) {
        int index = floatingNumbers.length;
        while (--index >= 0) {
            if (floatingNumbers[index][0] == 1) {
                int screenX = floatingNumbers[index][1] - cameraX;
                int screenY = floatingNumbers[index][4] % 8 != 0 ? floatingNumbers[index][2] - cameraY - 8
                        : floatingNumbers[index][2] - cameraY;
                graphics.setClip(screenX - 10 + floatingNumbers[index][5], floatingNumbers[index][2] - cameraY, 6, 8);
                // Digit glyphs are 6 px wide in injureNumImage and are drawn 7 px apart. The leading
                // glyph starts 66 px in.
                graphics.drawImage(GameResources.injureNumImage, screenX - 10 - 66 + floatingNumbers[index][5], screenY,
                        0);
                byte[] digits = GameResources.toDigits(floatingNumbers[index][3]);
                for (int i = 0; i < digits.length; i++) {
                    graphics.setClip(screenX + floatingNumbers[index][5] + i * 7, floatingNumbers[index][2] - cameraY,
                            6, 8);
                    graphics.drawImage(GameResources.injureNumImage,
                            screenX - digits[i] * 6 + floatingNumbers[index][5] + i * 7, screenY, 0);
                }
            }
        }
    }

    /**
     * Puts progress back to a new game: clears the stored monster and bullet states, stage
     * tracking, coins, skills, flags and effect counters, and allocates new tipShown, attackPower,
     * eventStages, barWidths, particles, checkpoints and savedPositions. maxStats is left as it
     * is.
     */
    public static void resetGame() {
        for (int i = 0; i < monsterStates.length; i++) {
            for (int j = 0; j < monsterStates[i].length; j++) {
                monsterStates[i][j] = 0;
            }
        }
        for (int i = 0; i < bulletStates.length; i++) {
            for (int j = 0; j < bulletStates[i].length; j++) {
                bulletStates[i][j] = 0;
            }
        }
        regionIndex = 0;
        autoScroll = false;
        touchedTrap = false;
        savedStage = -1;
        lastStage = -1;
        coins = 0;
        playTime = 0;
        tipShown = new boolean[8];
        (attackPower = new short[2])[0] = 10;
        attackPower[1] = 10;
        eventActive = false;
        eventShown = false;
        stageEventDone = false;
        eventStages = new byte[3];
        hero.barWidths = new short[3];
        hero.barWidths[0] = 20;
        hero.barWidths[1] = 20;
        hero.barWidths[2] = 50;
        for (int i = 0; i < skills.length; i++) {
            skills[i][0] = 0;
            skills[i][1] = 0;
            skills[i][3] = 0;
            switch (i) {
                case 0:
                    skills[i][2] = 500;
                    break;
                case 1:
                    skills[i][2] = 1000;
                    break;
                case 2:
                    skills[i][2] = 800;
                    break;
                case 3:
                    skills[i][2] = 1000;
                    break;
                default:
                    break;
            }
        }
        hero.stats[0] = maxStats[0];
        hero.stats[1] = maxStats[1];
        hero.stats[2] = 0;
        dashLearned = false;
        spellLearned = false;
        chaseMode = false;
        beamEndY = 0;
        beamEndX = 0;
        bossAppeared = false;
        gameOverPending = false;
        waveIndex = 0;
        chaseScrollSpeed = 5;
        GameResources.stageLoaded = false;
        dialogIndex = 0;
        bubbleFrame = 0;
        bubbleX = 0;
        bubbleY = 0;
        lastSpeaker = 0;
        speaker = 0;
        dialogVisible = false;
        inCutscene = false;
        particles = new short[90];
        fadeDone = false;
        lightningFrame = 0;
        lightningTimer = 0;
        effectFrame = 0;
        effectTimer = 0;
        effectDelay = 3;
        effectDelayTimer = 0;
        particleTimer = 0;
        effectStage = 0;
        particleCount = 6;
        checkpoints = new byte[2];
        savedPositions = new short[46][2];
        powerMode = false;
        maxLevel = 1;
        hero.changeState((byte) 1);
    }

    /**
     * One thread drives both phases: the splash loop, then the game loop without end. Each game
     * frame handles input for the scene, updates the scene, drops this frame's key events,
     * repaints synchronously and waits out the rest of 40 ms.
     */
    public final void run() {
        // splash phase: runs until the splash time has elapsed, then hands over to the game
        if (startedFlag < 1) {
            // elapsed grows by frameDelay per shown frame, not by real time, so the splash lasts
            // 2048 / 64 = 32 frames of at least 64 ms each; time hidden does not count.
            while (elapsed < endTime) {
                if (isShown()) {
                    long frameStart = System.currentTimeMillis();
                    repaint();
                    serviceRepaints();
                    int spent = (int) (System.currentTimeMillis() - frameStart);
                    if (spent < frameDelay) {
                        try {
                            Thread.sleep(frameDelay - spent);
                        } catch (Exception exception) {
                        }
                    }
                    elapsed += frameDelay;
                }
            }
            markStarted();
            try {
                notifyStart();
            } catch (Exception exception1) {
            }
            return;
        }
        while (true) {
            // Deadline of this frame, 40 ms from its start.
            long frameEnd = System.currentTimeMillis() + 40L;
            switch (screenState) {
                // Sound question: a confirm bit turns sound on and starts the music, the back bit
                // (65536) turns it off, and either one leads to scene 15.
                case 2:
                    if (wasKeyPressed(32) || wasKeyPressed(16384) || wasKeyPressed(32768)) {
                        soundState = 0;
                        playMusic(music);
                    }
                    if (wasKeyPressed(65536)) {
                        soundState = 1;
                    }
                    if (soundState != -1) {
                        GameResources.setScene((byte) 15);
                    }
                    break;
                case 3:
                    if (frame > 5) {
                        handleMenuInput();
                    }
                    break;
                // Gameplay input, skipped while time is stopped. Outside cutscenes and the chase,
                // the hero's state decides what each key bit does.
                case 5:
                    if (!timeStopped) {
                        if (!inCutscene) {
                            if (!chaseMode) {
                                Player2 player = hero;
                                // States 0, 1, 7 and 22: held bits 4096/16 or 8192/64 walk 5 px in
                                // state 2, bits 1024/4 start state 5, confirm bits attack(20),
                                // bits 2048/256 start state 10, bits 2 and 8 move 5 px into state
                                // 5, 512 casts the spell and 128 starts power mode.
                                switch (player.state) {
                                    case 0:
                                    case 1:
                                    case 7:
                                    case 22:
                                        if (isKeyHeld(4096) || isKeyHeld(16)) {
                                            player.facing = 1;
                                            player.move(-5, 0);
                                            player.changeState((byte) 2);
                                        }
                                        if (isKeyHeld(8192) || isKeyHeld(64)) {
                                            player.facing = 0;
                                            player.move(5, 0);
                                            player.changeState((byte) 2);
                                        }
                                        if (wasKeyPressed(1024) || wasKeyPressed(4)) {
                                            player.changeState((byte) 5);
                                        }
                                        if (wasKeyPressed(16384) || wasKeyPressed(32)) {
                                            player.attack((byte) 20);
                                        }
                                        if (wasKeyPressed(2048) || wasKeyPressed(256)) {
                                            player.changeState((byte) 10);
                                        }
                                        if (wasKeyPressed(2)) {
                                            player.facing = 1;
                                            player.move(-5, 0);
                                            player.changeState((byte) 5);
                                        }
                                        if (wasKeyPressed(8)) {
                                            player.facing = 0;
                                            player.move(5, 0);
                                            player.changeState((byte) 5);
                                        }
                                        // The spell needs spellLearned, spellCooldown above 15,
                                        // stats[1] of at least statCosts[1] and specials[0] free
                                        // (inactive or in state 2); it resets the cooldown and
                                        // specials[0]'s animation and costs statCosts[1].
                                        if (wasKeyPressed(512) && spellLearned && player.spellCooldown > 15
                                                && player.stats[1] >= GameDataTables.statCosts[1]
                                                && (specials[0].state == 2 || !specials[0].active)) {
                                            player.spellCooldown = 0;
                                            specials[0].frameIndex = 0;
                                            specials[0].timer = 0;
                                            player.stats[1] -= GameDataTables.statCosts[1];
                                            player.changeState((byte) 9);
                                        }
                                        // Power mode needs stats[2] at its cap and starts with
                                        // hero state 23.
                                        if (wasKeyPressed(128) && player.stats[2] == maxStats[2] && !powerMode) {
                                            powerMode = true;
                                            player.changeState((byte) 23);
                                        }
                                        break;
                                    case 2:
                                        // Releasing a direction key while walking counts a tap
                                        // when the facing matches the previous release. Two taps
                                        // with dashLearned and enough stats[1] move the hero 12 px
                                        // into state 8 and cost statCosts[1]; otherwise the hero
                                        // stops in state 7.
                                        if (isReleasePending(8192) || isReleasePending(64) || isReleasePending(4096)
                                                || isReleasePending(16)) {
                                            if (player.lastFacing == player.facing) {
                                                player.idleTimer = 0;
                                                player.tapCount++;
                                            }
                                            if (player.tapCount >= 2 && dashLearned
                                                    && player.stats[1] >= GameDataTables.statCosts[1]) {
                                                player.move(player.facing == 0 ? 12 : -12, 0);
                                                player.changeState((byte) 8);
                                                player.tapCount = 0;
                                                player.stats[1] -= GameDataTables.statCosts[1];
                                            } else {
                                                player.move(0, 0);
                                                player.changeState((byte) 7);
                                            }
                                            player.lastFacing = player.facing;
                                        }
                                        // In state 2 these bits act on presses only; held walking
                                        // continues from the hero's state, and with no key held
                                        // the hero stops in state 7 unless it is dashing.
                                        if (wasKeyPressed(4096) || wasKeyPressed(16)) {
                                            player.facing = 1;
                                            player.move(-5, 0);
                                        }
                                        if (wasKeyPressed(8192) || wasKeyPressed(64)) {
                                            player.facing = 0;
                                            player.move(5, 0);
                                        }
                                        if (wasKeyPressed(1024) || wasKeyPressed(4)) {
                                            player.changeState((byte) 5);
                                        }
                                        if (wasKeyPressed(16384) || wasKeyPressed(32)) {
                                            player.attack((byte) 20);
                                        }
                                        if (wasKeyPressed(2048) || wasKeyPressed(256)) {
                                            player.changeState((byte) 10);
                                        }
                                        if (wasKeyPressed(2)) {
                                            player.facing = 1;
                                            player.move(-5, 0);
                                            player.changeState((byte) 5);
                                        }
                                        if (wasKeyPressed(8)) {
                                            player.facing = 0;
                                            player.move(5, 0);
                                            player.changeState((byte) 5);
                                        }
                                        if (wasKeyPressed(512) && spellLearned && player.spellCooldown > 15
                                                && player.stats[1] >= GameDataTables.statCosts[1]
                                                && (specials[0].state == 2 || !specials[0].active)) {
                                            player.spellCooldown = 0;
                                            specials[0].frameIndex = 0;
                                            specials[0].timer = 0;
                                            player.stats[1] -= GameDataTables.statCosts[1];
                                            player.changeState((byte) 9);
                                        }
                                        if (noKeyHeld() && player.state != 8) {
                                            player.changeState((byte) 7);
                                        }
                                        break;
                                    // States 5, 6 and 24: presses steer 5 px left or right,
                                    // confirm bits attack(15) and the spell is allowed.
                                    case 5:
                                    case 6:
                                    case 24:
                                        if (wasKeyPressed(4096) || wasKeyPressed(16)) {
                                            player.facing = 1;
                                            player.move(-5, 0);
                                        }
                                        if (wasKeyPressed(8192) || wasKeyPressed(64)) {
                                            player.facing = 0;
                                            player.move(5, 0);
                                        }
                                        if (wasKeyPressed(16384) || wasKeyPressed(32)) {
                                            player.attack((byte) 15);
                                        }
                                        if (wasKeyPressed(512) && spellLearned && player.spellCooldown > 15
                                                && player.stats[1] >= GameDataTables.statCosts[1]
                                                && (specials[0].state == 2 || !specials[0].active)) {
                                            player.spellCooldown = 0;
                                            specials[0].frameIndex = 0;
                                            specials[0].timer = 0;
                                            player.stats[1] -= GameDataTables.statCosts[1];
                                            player.changeState((byte) 9);
                                        }
                                        if (wasKeyPressed(2)) {
                                            player.facing = 1;
                                            player.move(-5, 0);
                                        }
                                        if (wasKeyPressed(8)) {
                                            player.facing = 0;
                                            player.move(5, 0);
                                        }
                                        break;
                                    // State 10: bits 1024/4 return to state 1 only when getTileAt
                                    // finds no tile at the hero's head height; otherwise it stays
                                    // in state 10. Held walk bits move 5 px in state 11, and
                                    // confirm bits attack(12).
                                    case 10:
                                        if (wasKeyPressed(1024) || wasKeyPressed(4)) {
                                            player.changeState((byte) 1);
                                            if (GameResources.getTileAt(player.posX, player.posY - player.height) != 0) {
                                                player.changeState((byte) 10);
                                            }
                                        }
                                        if (isKeyHeld(4096) || isKeyHeld(16)) {
                                            player.facing = 1;
                                            player.move(-5, 0);
                                            player.changeState((byte) 11);
                                        }
                                        if (isKeyHeld(8192) || isKeyHeld(64)) {
                                            player.facing = 0;
                                            player.move(5, 0);
                                            player.changeState((byte) 11);
                                        }
                                        if (wasKeyPressed(16384) || wasKeyPressed(32)) {
                                            player.attack((byte) 12);
                                        }
                                        if (wasKeyPressed(2)) {
                                            player.facing = 1;
                                            player.changeState((byte) 5);
                                            player.move(-5, 0);
                                            if (GameResources.getTileAt(player.posX, player.posY - player.height) != 0) {
                                                player.changeState((byte) 10);
                                            }
                                        }
                                        if (wasKeyPressed(8)) {
                                            player.facing = 0;
                                            player.changeState((byte) 5);
                                            player.move(5, 0);
                                            if (GameResources.getTileAt(player.posX, player.posY - player.height) != 0) {
                                                player.changeState((byte) 10);
                                            }
                                        }
                                        break;
                                    // State 11: releasing a walk bit or holding nothing returns to
                                    // state 10; the other keys act as in state 10.
                                    case 11:
                                        if (wasKeyPressed(4096) || wasKeyPressed(16)) {
                                            player.facing = 1;
                                            player.move(-5, 0);
                                        }
                                        if (wasKeyPressed(8192) || wasKeyPressed(64)) {
                                            player.facing = 0;
                                            player.move(5, 0);
                                        }
                                        if (wasKeyReleased(8192) || wasKeyReleased(64) || wasKeyReleased(4096)
                                                || wasKeyReleased(16)) {
                                            player.move(0, 0);
                                            player.changeState((byte) 10);
                                        }
                                        if (wasKeyPressed(1024) || wasKeyPressed(4)) {
                                            player.changeState((byte) 1);
                                            if (GameResources.getTileAt(player.posX, player.posY - player.height) != 0) {
                                                player.changeState((byte) 10);
                                            }
                                        }
                                        if (wasKeyPressed(16384) || wasKeyPressed(32)) {
                                            player.attack((byte) 12);
                                        }
                                        if (wasKeyPressed(2)) {
                                            player.facing = 1;
                                            player.move(-5, 0);
                                            player.changeState((byte) 5);
                                            if (GameResources.getTileAt(player.posX, player.posY - player.height) != 0) {
                                                player.changeState((byte) 10);
                                            }
                                        }
                                        if (wasKeyPressed(8)) {
                                            player.facing = 0;
                                            player.move(5, 0);
                                            player.changeState((byte) 5);
                                            if (GameResources.getTileAt(player.posX, player.posY - player.height) != 0) {
                                                player.changeState((byte) 10);
                                            }
                                        }
                                        if (noKeyHeld()) {
                                            player.move(0, 0);
                                            player.changeState((byte) 10);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                            // Outside cutscenes the back bit pauses (scene 16) and bit 32768 opens
                            // the skill screen (scene 17).
                            if (wasKeyPressed(65536)) {
                                GameResources.setScene((byte) 16);
                            }
                            if (wasKeyPressed(32768)) {
                                GameResources.setScene((byte) 17);
                            }
                        } else if (inCutscene) {
                            // The back bit skips the cutscene outside region 45: region 0 removes
                            // items[len - 3] and items[len - 4]; region 35 places the hero at
                            // (736, 176) before the chase, or after it has begun jumps to its end
                            // state. In every case the hero stands, the last two items leave play
                            // and the curtain replays.
                            if (regionIndex != 45 && wasKeyPressed(65536)) {
                                inCutscene = false;
                                switch (regionIndex) {
                                    case 0:
                                        items[items.length - 3].active = false;
                                        items[items.length - 4].active = false;
                                        break;
                                    case 35:
                                        if (!chaseMode) {
                                            hero.posX = 736;
                                            hero.posY = 176;
                                            cameraX = hero.posX - 120;
                                            break;
                                        }
                                        cutsceneStep = 38;
                                        dialogIndex = 5;
                                        inCutscene = false;
                                        eventActive = false;
                                        break;
                                    default:
                                        break;
                                }
                                hero.changeState((byte) 1);
                                items[items.length - 1].active = false;
                                items[items.length - 2].active = false;
                                curtainTop = 0;
                                curtainBottom = 160;
                                curtainActive = true;
                            }
                            if (dialogVisible) {
                                advanceDialog();
                            }
                        }
                    }
                    break;
                // Shop: bits 1024/4 and 2048/256 move shopIndex with wrap-around; a confirm bit
                // opens a PurchaseForm for the row, or a BUY[6] popup when the revive is used up
                // or an upgrade is sold out; the back bit returns to the pause menu. Keys are
                // reset every shop frame so each press acts once.
                case 6:
                    if (!wasKeyPressed(1024) && !wasKeyPressed(4)) {
                        if (!wasKeyPressed(2048) && !wasKeyPressed(256)) {
                            if (!wasKeyPressed(16384) && !wasKeyPressed(32)) {
                                if (wasKeyPressed(65536)) {
                                    GameResources.setScene((byte) 16);
                                }
                            } else {
                                switch (shopIndex) {
                                    case 0:
                                        if (reviveCount == 0) {
                                            purchaseMode = 1;
                                            paymentForm = new PurchaseForm("\u4ea4\u6613", "\u539f\u5730\u590d\u6d3b", 1);
                                            GameMidlet.display.setCurrent(paymentForm);
                                            break;
                                        }
                                        GameResources.setScene((byte) 20);
                                        popupLines = GameResources.wrapText(GameDataTables.BUY[6][0], 10);
                                        break;
                                    case 1:
                                        paymentForm = new PurchaseForm("\u4ea4\u6613", "\u5c0f\u5305\u9ec4\u9b42", 1);
                                        GameMidlet.display.setCurrent(paymentForm);
                                        break;
                                    case 2:
                                        paymentForm = new PurchaseForm("\u4ea4\u6613", "\u5927\u5305\u9ec4\u9b42", 2);
                                        GameMidlet.display.setCurrent(paymentForm);
                                        break;
                                    case 3:
                                        if (upgradeStock[0] > 0) {
                                            paymentForm = new PurchaseForm("\u4ea4\u6613",
                                                    "\u751f\u547d\u4e0a\u9650\u503c", 2);
                                            GameMidlet.display.setCurrent(paymentForm);
                                            break;
                                        }
                                        GameResources.setScene((byte) 20);
                                        popupLines = GameResources.wrapText(GameDataTables.BUY[6][3], 10);
                                        break;
                                    case 4:
                                        if (upgradeStock[1] > 0) {
                                            paymentForm = new PurchaseForm("\u4ea4\u6613",
                                                    "\u9b54\u6cd5\u4e0a\u9650\u503c", 2);
                                            GameMidlet.display.setCurrent(paymentForm);
                                            break;
                                        }
                                        GameResources.setScene((byte) 20);
                                        popupLines = GameResources.wrapText(GameDataTables.BUY[6][4], 10);
                                        break;
                                    case 5:
                                        if (upgradeStock[2] > 0) {
                                            paymentForm = new PurchaseForm("\u4ea4\u6613",
                                                    "\u80fd\u91cf\u4e0a\u9650\u503c", 2);
                                            GameMidlet.display.setCurrent(paymentForm);
                                            break;
                                        }
                                        GameResources.setScene((byte) 20);
                                        popupLines = GameResources.wrapText(GameDataTables.BUY[6][5], 10);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        } else {
                            shopTextScroll = 0;
                            if (shopIndex < GameDataTables.intro.length / 3
                                    && ++shopIndex == GameDataTables.intro.length / 3) {
                                shopIndex = 0;
                            }
                        }
                    } else {
                        shopTextScroll = 0;
                        if (shopIndex > -1 && --shopIndex == -1) {
                            shopIndex = (byte) (GameDataTables.intro.length / 3 - 1);
                        }
                    }
                    resetKeys();
                    break;
                // Back returns to the main menu with back0.mid. A confirm reloads the save over a
                // reset game; hero.posY 0 makes loadStage start at the region's first exit, and
                // role.cl or role1.cl is loaded to match the saved powerMode.
                case 11:
                    if (wasKeyPressed(65536)) {
                        stopMusic(music);
                        closeMusic(music);
                        music = createPlayer("back0.mid", -1);
                        if (soundState == 0) {
                            playMusic(music);
                        }
                        GameResources.setScene((byte) 3);
                    }
                    if (wasKeyPressed(32) || wasKeyPressed(16384) || wasKeyPressed(32768)) {
                        resetGame();
                        loadGame();
                        hero.posY = 0;
                        GameResources.reloadPending = true;
                        if (powerMode) {
                            GameResources.loadRoleData("role.cl");
                        } else {
                            GameResources.loadRoleData("role1.cl");
                        }
                        GameResources.setScene((byte) 4);
                        hero.stats[0] = maxStats[0];
                        hero.state = 1;
                    }
                    resetKeys();
                    break;
                // Back returns to scene 11; a confirm runs the option in deathChoice.
                case 12:
                    if (wasKeyPressed(65536)) {
                        GameResources.setScene((byte) 11);
                        break;
                    }
                    if (!wasKeyPressed(32) && !wasKeyPressed(16384) && !wasKeyPressed(32768)) {
                        break;
                    }
                    switch (deathChoice) {
                        case 0:
                            shopTextScroll = 0;
                            purchaseMode = 0;
                            shopIndex = 0;
                            paymentForm = new PurchaseForm("\u4ea4\u6613", "\u539f\u5730\u590d\u6d3b", 1);
                            GameMidlet.display.setCurrent(paymentForm);
                            break;
                        case 1:
                            GameResources.setScene((byte) 5);
                            hero.stats[0] = maxStats[0];
                            hero.stats[1] = maxStats[1];
                            reviveCount = 0;
                            hero.changeState((byte) 1);
                            break;
                        default:
                            break;
                    }
                    break;
                // Any key, once the fade-out has finished, opens the main menu.
                case 15:
                    if (fadeDone && keysPressed != 0) {
                        GameResources.setScene((byte) 3);
                        fadeDone = false;
                    }
                    break;
                // Pause menu: the menu keys, plus back to resume play through changeScene.
                case 16:
                    if (frame > 5) {
                        handleMenuInput();
                        if (wasKeyPressed(65536)) {
                            GameResources.changeScene((byte) 5);
                        }
                    }
                    break;
                // Back resumes play by setting screenState directly; bits 2048 and 1024 move
                // selectedStat with wrap-around. While bit 32, 16384 or 8192 is held, coins go
                // into the selected skill every frame.
                case 17: {
                    if (wasKeyPressed(65536)) {
                        screenState = 5;
                    }
                    if (wasKeyPressed(2048) && ++selectedStat > 3) {
                        selectedStat = 0;
                    }
                    if (wasKeyPressed(1024) && --selectedStat < 0) {
                        selectedStat = 3;
                    }
                    if (!isKeyHeld(32) && !isKeyHeld(16384) && !isKeyHeld(8192)) {
                        break;
                    }
                    // Step size from the digit count of the current requirement skills[s][2]: 2
                    // digits give 1, 3 digits the hundreds (500 gives 5, 800 gives 8), 4 digits
                    // the thousands × 10 (1000 gives 10, 2000 gives 20), 5 digits the
                    // ten-thousands × 100.
                    switch ((byte) GameResources.toDigits(skills[selectedStat][2]).length) {
                        case 2:
                            upgradeStep = 1;
                            break;
                        case 3:
                            upgradeStep = (byte) (skills[selectedStat][2] / 100);
                            break;
                        case 4:
                            upgradeStep = (byte) (skills[selectedStat][2] / 1000 * 10);
                            break;
                        case 5:
                            upgradeStep = (byte) (skills[selectedStat][2] / 10000 * 100);
                            break;
                        case 6:
                            upgradeStep = (byte) (skills[selectedStat][2] / 100000 * 1000);
                            break;
                        default:
                            break;
                    }
                    // Near the target the step drops to 1, so progress lands exactly on
                    // skills[s][2]: with 500 needed and 496 put in, 4 is at most 5, so the step
                    // becomes 1.
                    if (skills[selectedStat][2] - skills[selectedStat][1] <= upgradeStep) {
                        upgradeStep = 1;
                    }
                    if (coins > 0) {
                        if (skills[selectedStat][3] < skillMaxLevels[selectedStat]) {
                            if (selectedStat != 2 && selectedStat != 3 || spellLearned) {
                                if (skills[selectedStat][1] < skills[selectedStat][2]) {
                                    // With no more coins than the step, all coins go in and coins
                                    // becomes 0.
                                    if (coins - upgradeStep <= 0) {
                                        skills[selectedStat][0] += coins;
                                        skills[selectedStat][1] += coins;
                                        coins = 0;
                                    } else {
                                        coins -= upgradeStep;
                                        skills[selectedStat][0] += upgradeStep;
                                        skills[selectedStat][1] += upgradeStep;
                                    }
                                    // Reaching the requirement raises the level by one.
                                    if (skills[selectedStat][1] == skills[selectedStat][2]) {
                                        skills[selectedStat][3]++;
                                    }
                                    break;
                                }
                                // Pressing again at the requirement (level still under the cap)
                                // shows the BUY popup of the new level, clears the points, doubles
                                // the requirement and recomputes attack power: skill 1 sets
                                // attackPower[0] and skill 3 attackPower[1], both to 10 + level ×
                                // 10.
                                GameResources.setScene((byte) 20);
                                popupLines = GameResources.wrapText(
                                        GameDataTables.BUY[selectedStat][skills[selectedStat][3] - 1], 8);
                                skills[selectedStat][0] = 0;
                                skills[selectedStat][1] = 0;
                                skills[selectedStat][2] <<= 1;
                                if (selectedStat == 1) {
                                    attackPower[0] = (short) (10 + skills[selectedStat][3] * 10);
                                } else if (selectedStat == 3) {
                                    attackPower[1] = (short) (10 + skills[selectedStat][3] * 10);
                                }
                                resetKeys();
                                break;
                            }
                            // Skills 2 and 3 cannot be raised before the spell is learned.
                            GameResources.setScene((byte) 20);
                            popupLines = GameResources.wrapText(
                                    "\u6ca1\u6709\u5b66\u4f1a\u7075\u672f\u65e0\u6cd5\u5347\u7ea7", 10);
                            break;
                        }
                        // At the level cap the attack power is refreshed and the popup of the last
                        // level shown.
                        if (selectedStat == 1) {
                            attackPower[0] = (short) (10 + skills[selectedStat][3] * 10);
                        } else if (selectedStat == 3) {
                            attackPower[1] = (short) (10 + skills[selectedStat][3] * 10);
                        }
                        GameResources.setScene((byte) 20);
                        popupLines = GameResources.wrapText(
                                GameDataTables.BUY[selectedStat][skills[selectedStat][3] - 1], 8);
                        resetKeys();
                        break;
                    }
                    // No coins: popup BUY[4][0], or for skills 2 and 3 without the spell the
                    // not-learned message.
                    if (selectedStat != 2 && selectedStat != 3) {
                        GameResources.setScene((byte) 20);
                        popupLines = GameResources.wrapText(GameDataTables.BUY[4][0], 8);
                    } else {
                        if (!spellLearned) {
                            GameResources.setScene((byte) 20);
                            popupLines = GameResources.wrapText(
                                    "\u6ca1\u6709\u5b66\u4f1a\u7075\u672f\u65e0\u6cd5\u5347\u7ea7", 10);
                            break;
                        }
                        GameResources.setScene((byte) 20);
                        popupLines = GameResources.wrapText(GameDataTables.BUY[4][0], 8);
                    }
                    resetKeys();
                    break;
                }
                case 18:
                    if (wasKeyPressed(1024)) {
                        creditsY--;
                    }
                    if (wasKeyPressed(2048)) {
                        creditsY++;
                    }
                    if (wasKeyPressed(65536)) {
                        GameResources.setScene((byte) 15);
                    }
                    break;
                // Each confirm scrolls the story up 34 px; once the offset is below
                // -(storyLines.length × 14), play resumes. Example: 5 lines need -70, passed on
                // the third press at -102.
                case 19:
                    if (!wasKeyPressed(32) && !wasKeyPressed(16384) && !wasKeyPressed(32768)
                            || (storyScroll -= 34) >= -(storyLines.length * 14)) {
                        break;
                    }
                    storyScroll = 0;
                    screenState = 5;
                    resetKeys();
                    break;
                // Confirm: subState 3 starts a new game, 20 goes to the pause menu, and 17 returns
                // to the skill screen, or to the shop with row 1 selected when no coins are left,
                // except for skills 2 and 3 without the spell; any other subState is restored.
                // Back restores subState.
                case 20:
                    if (wasKeyPressed(32) || wasKeyPressed(16384) || wasKeyPressed(32768)) {
                        if (subState == 3) {
                            resetGame();
                            GameResources.saveData();
                            GameResources.forceLoad = true;
                            GameResources.setScene((byte) 4);
                            loadingTip = (byte) GameResources.randomInt(0, GameDataTables.thing.length - 1);
                        } else if (subState != 20) {
                            if (subState == 17) {
                                GameResources.setScene(coins <= 0 ? selectedStat >= 2 ? spellLearned ? (byte) 6
                                        : subState : (byte) 6 : subState);
                                shopIndex = 1;
                            } else {
                                GameResources.setScene(subState);
                            }
                        } else {
                            GameResources.setScene((byte) 16);
                        }
                    }
                    if (wasKeyPressed(65536)) {
                        GameResources.setScene(subState);
                    }
                    resetKeys();
                    break;
                // Confirm loads the chosen level; bits 4096/16 and 8192/64 move level within 1 to
                // maxLevel and replay the transition through scene 22.
                case 23:
                    if (wasKeyPressed(32) || wasKeyPressed(16384) || wasKeyPressed(32768)) {
                        GameResources.forceLoad = true;
                        GameResources.setScene((byte) 4);
                        resetKeys();
                    }
                    if ((wasKeyPressed(4096) || wasKeyPressed(16)) && level > 1) {
                        level--;
                        GameResources.setScene((byte) 22);
                    }
                    if (!wasKeyPressed(8192) && !wasKeyPressed(64) || level >= maxLevel) {
                        break;
                    }
                    level++;
                    GameResources.setScene((byte) 22);
                    break;
                case 24:
                    if (dialogVisible) {
                        advanceDialog();
                    }
                    break;
                // Back returns to the main menu with a 60-short particle array for the menu snow.
                case 25:
                case 26:
                    if (wasKeyPressed(65536)) {
                        flashPixels = null;
                        particles = null;
                        particles = new short[60];
                        GameResources.setScene((byte) 3);
                        resetKeys();
                    }
                    break;
                case 27:
                case 28:
                    if (wasKeyPressed(65536)) {
                        if (helpReturnMode == 0) {
                            GameResources.setScene((byte) 16);
                        } else {
                            GameResources.setScene((byte) 3);
                        }
                    }
                    break;
                // Back resumes play with the hero moved 10 px right, away from the left-hand exit
                // it reached, in state 1; confirm opens a PurchaseForm with shopIndex 6.
                case 29:
                    if (wasKeyPressed(65536)) {
                        GameResources.setScene((byte) 5);
                        hero.posX += 10;
                        hero.changeState((byte) 1);
                    }
                    if (!wasKeyPressed(16384) && !wasKeyPressed(32) && !wasKeyPressed(32768)) {
                        break;
                    }
                    shopIndex = 6;
                    paymentForm = new PurchaseForm("\u4ea4\u6613", "\u5f00\u901a\u5173\u5361\u573a\u666f", 5);
                    GameMidlet.display.setCurrent(paymentForm);
                    break;
                default:
                    break;
            }
            try {
                switch (screenState) {
                    // Logo: one frame every two ticks until the second-to-last frame, then 41
                    // frames of hold before scene 2.
                    case 1:
                        if (frame < GameResources.menuFlags[0].length - 2) {
                            if (++frameCounter > 1) {
                                frameCounter = 0;
                                frame++;
                            }
                            break;
                        }
                        if (++animTimer > 40) {
                            animTimer = 0;
                            frame = 0;
                            GameResources.setScene((byte) 2);
                        }
                        break;
                    case 2:
                        updateSnow();
                        break;
                    case 3:
                        if (frame < 6) {
                            frame++;
                        }
                        updateSnow();
                        break;
                    case 4:
                        // Progress grows by a random 1 to 8 per frame and jumps to 200 once the
                        // stage sets GameResources.stageLoaded. A value of exactly 200 ends the loading screen.
                        GameResources.addLoadProgress(GameResources.randomInt(1, 8));
                        if (GameResources.stageLoaded) {
                            GameResources.loadProgress = 200;
                        }
                        if (GameResources.loadProgress == 200) {
                            GameResources.setScene((byte) 5);
                        }
                        break;
                    case 5:
                        if (!timeStopped) {
                            // Exit records are 5 shorts (type, x, y, target region, target exit),
                            // checked from the last down. Type 0 fires when the hero is left of x
                            // at exactly height y, 1 right of x at height y, 2 above y when
                            // upExitOpen, 3 more than 10 px below y, 4 right of x at any height.
                            // The first that fires breaks the loop, except type 3, after which
                            // lower records are still checked.
                            for (int exit = (exitData[regionIndex].length - 1) / 5; exit >= 0; exit--) {
                                byte exitType = (byte) exitData[regionIndex][exit * 5];
                                short exitX = exitData[regionIndex][exit * 5 + 1];
                                short exitY = exitData[regionIndex][exit * 5 + 2];
                                byte targetStage = (byte) exitData[regionIndex][exit * 5 + 3];
                                byte targetExit = (byte) exitData[regionIndex][exit * 5 + 4];
                                if (exitType == 0) {
                                    if (hero.posX < exitX && hero.posY == exitY) {
                                        // Region 16's left-hand exit needs levelUnlocked; without
                                        // it scene 29 offers the purchase.
                                        if (regionIndex == 16) {
                                            if (levelUnlocked) {
                                                changeStage(targetStage, targetExit);
                                                break;
                                            }
                                            GameResources.setScene((byte) 29);
                                            popupLines = GameResources.wrapText(GameDataTables.BUY[8][0], 14);
                                            break;
                                        }
                                        changeStage(targetStage, targetExit);
                                        break;
                                    }
                                } else if (exitType == 1) {
                                    if (hero.posX > exitX && hero.posY == exitY) {
                                        changeStage(targetStage, targetExit);
                                        break;
                                    }
                                } else if (exitType == 2) {
                                    if (upExitOpen && hero.posY < exitY) {
                                        changeStage(targetStage, targetExit);
                                        break;
                                    }
                                } else if (exitType == 3) {
                                    if (hero.posY > exitY + 10) {
                                        changeStage(targetStage, targetExit);
                                    }
                                } else if (exitType == 4 && hero.posX > exitX) {
                                    changeStage(targetStage, targetExit);
                                    break;
                                }
                            }
                            // The hero updates every frame here, even when freezeUpdate is set.
                            hero.update();
                            if (!freezeUpdate) {
                                // Power frames: copyArea here and the early return in drawGame
                                // hold the world, and frame 57 starts a shake of power 6. break
                                // leaves scene 5's update, so no other actor moves on these
                                // frames.
                                if (powerMode && (hero.frame == 49 || hero.frame == 53 || hero.frame == 54
                                        || hero.frame == 56 || hero.frame == 57 || hero.frame == 84
                                        || hero.frame == 90)) {
                                    backGraphics.copyArea(0, 0, 240, 320, 0, 0, Graphics.TOP | Graphics.LEFT);
                                    if (hero.frame == 57) {
                                        shakePower = 6;
                                    }
                                    break;
                                }
                                if (!inCutscene) {
                                    if (!chaseMode) {
                                        if (regionIndex == 44) {
                                            // Region 44 scrolls left 1 px per frame until cameraX
                                            // is below 144; the hero dies (5000 damage) when past
                                            // the right screen edge or lower than y 250.
                                            if (autoScroll) {
                                                if (--cameraX < 144) {
                                                    autoScroll = false;
                                                }
                                            } else {
                                                // Moves 10 px per frame toward the hero's facing but
                                                // never past the point where the hero is 155 px from
                                                // the left edge (facing 1) or 85 px (facing 0).
                                                // Example: hero.posX 500 facing 0 and cameraX 380
                                                // gives 390, 400, 410 and then 415.
                                                cameraX = hero.facing == 1 ? cameraX - 10 : cameraX + 10;
                                                int limitedX;
                                                if (hero.facing == 1) {
                                                    limitedX = cameraX < hero.posX - 120 - 35 ? hero.posX - 120 - 35
                                                            : cameraX;
                                                } else {
                                                    limitedX = cameraX > hero.posX - 120 + 35 ? hero.posX - 120 + 35
                                                            : cameraX;
                                                }
                                                cameraX = limitedX;
                                            }
                                            if (hero.posX > cameraX + 240 || hero.posY > 250) {
                                                hero.takeDamage((byte) 0, (short) 5000);
                                            }
                                        } else {
                                            cameraX = hero.facing == 1 ? cameraX - 10 : cameraX + 10;
                                            int limitedX;
                                            if (hero.facing == 1) {
                                                limitedX = cameraX < hero.posX - 120 - 35 ? hero.posX - 120 - 35
                                                        : cameraX;
                                            } else {
                                                limitedX = cameraX > hero.posX - 120 + 35 ? hero.posX - 120 + 35
                                                        : cameraX;
                                            }
                                            cameraX = limitedX;
                                        }
                                    } else {
                                        // During the chase, falling behind the left edge deals
                                        // 5000 damage, and gameOverPending leads to scene 11.
                                        if (hero.posX - cameraX < 0) {
                                            hero.takeDamage((byte) 0, (short) 5000);
                                            if (gameOverPending) {
                                                GameResources.setScene((byte) 11);
                                            }
                                        }
                                        // Each checkpoint x the camera passes (up to three) is
                                        // counted and saved, so a later resume starts from it.
                                        if (checkpoints[0] < 3
                                                && cameraX > GameDataTables.checkpointScroll[0][checkpoints[0]]) {
                                            checkpoints[0]++;
                                            saveGame();
                                        }
                                        spawnWave();
                                    }
                                    switch (regionIndex) {
                                        case 34:
                                            if (autoScroll) {
                                                cameraY--;
                                                break;
                                            }
                                            cameraY = hero.posY < cameraY + 160 ? hero.posY - 160 : cameraY;
                                            cameraY = hero.posY > cameraY + 240 ? hero.posY - 240 : cameraY;
                                            break;
                                        case 37:
                                            if (autoScroll) {
                                                cameraY -= 2;
                                                if (hero.posY > cameraY + 320) {
                                                    hero.takeDamage((byte) 0, (short) 5000);
                                                }
                                                if (checkpoints[1] < 2
                                                        && cameraY < GameDataTables.checkpointScroll[1][checkpoints[1]]) {
                                                    checkpoints[1]++;
                                                    saveGame();
                                                }
                                                break;
                                            }
                                            cameraY = hero.posY < cameraY + 160 ? hero.posY - 160 : cameraY;
                                            cameraY = hero.posY > cameraY + 240 ? hero.posY - 240 : cameraY;
                                            break;
                                        default:
                                            cameraY = hero.posY < cameraY + 160 ? hero.posY - 160 : cameraY;
                                            cameraY = hero.posY > cameraY + 240 ? hero.posY - 240 : cameraY;
                                            break;
                                    }
                                    cameraX = (cameraX = cameraX < 0 ? 0 : cameraX) > mapWidth - 240
                                            ? mapWidth - 240 : cameraX;
                                    cameraY = (cameraY = cameraY < 0 ? 0 : cameraY) >= mapHeight - 320
                                            ? mapHeight - 320 : cameraY;
                                    shakeScreen(3);
                                }
                                updateParallax();
                                updateActors(items);
                                updateActors(specials);
                                updateActors(monsters);
                                updateActors(bullets);
                                updateWeather();
                                int index = floatingNumbers.length;
                                while (--index >= 0) {
                                    if (floatingNumbers[index][0] == 1) {
                                        floatingNumbers[index][2]--;
                                        floatingNumbers[index][4]++;
                                        if (floatingNumbers[index][4] >= 0 && floatingNumbers[index][4] < 10
                                                || floatingNumbers[index][4] >= 20 && floatingNumbers[index][4] < 30) {
                                            floatingNumbers[index][5]++;
                                        } else if (floatingNumbers[index][4] >= 10 && floatingNumbers[index][4] < 20
                                                || floatingNumbers[index][4] >= 30 && floatingNumbers[index][4] < 40) {
                                            floatingNumbers[index][5]--;
                                        }
                                        if (floatingNumbers[index][4] >= 40) {
                                            floatingNumbers[index][0] = 0;
                                            floatingNumbers[index][4] = 0;
                                            floatingNumbers[index][5] = 0;
                                        }
                                    }
                                }
                                if (inCutscene) {
                                    updateCutscene();
                                    if (cutsceneStep == 52) {
                                        fadeStep(1, 3);
                                        if (fadeDone) {
                                            GameResources.setScene((byte) 24);
                                            GameResources.roleImages = null;
                                            (GameResources.roleImages = new Image[10])[0] = GameResources
                                                    .loadImage("/role");
                                            hero.deathFrame = 0;
                                            hero.posX += 90;
                                            for (int i = 1; i < GameResources.roleImages.length; i++) {
                                                GameResources.roleImages[i] = GameResources.scaleImage(
                                                        GameResources.roleImages[0],
                                                        GameResources.roleImages[0].getWidth() - (i << 1),
                                                        GameResources.roleImages[0].getHeight() - (i << 1));
                                            }
                                            fadeDone = false;
                                            particles = null;
                                            particles = new short[600];
                                            particleCount = 6;
                                            for (int i = 0; i < particles.length / 6; i++) {
                                                particles[i * 6] = (short) GameResources.randomInt(0,
                                                        GameDataTables.exp.length - 1);
                                                particles[i * 6 + 1] = (short) GameResources.randomInt(320, 800);
                                                particles[i * 6 + 2] = (short) GameResources.rotatePoint(cameraX + 120,
                                                        cameraY + 70, particles[i * 6 + 1],
                                                        GameDataTables.exp[particles[i * 6]])[0];
                                                particles[i * 6 + 3] = (short) GameResources.rotatePoint(cameraX + 120,
                                                        cameraY + 70, particles[i * 6 + 1],
                                                        GameDataTables.exp[particles[i * 6]])[1];
                                            }
                                        }
                                    }
                                    shakeScreen(2);
                                }
                            }
                            break;
                        }
                        updateActors(monsters);
                        updateActors(bullets);
                        break;
                    case 6:
                        if (shopTextScroll < 240 + GameDataTables.intro[shopIndex * 3 + 2].length() * 14) {
                            shopTextScroll += 4;
                        } else {
                            shopTextScroll = 0;
                        }
                        updateSnow();
                        break;
                    case 15:
                        fadeStep(0, 3);
                        updateSnow();
                        break;
                    case 16:
                        if (frame < 6) {
                            frame++;
                        }
                        break;
                    case 17:
                        if (++frameCounter > 20) {
                            frameCounter = 0;
                        }
                        break;
                    case 18:
                        if (--creditsY < -300) {
                            GameResources.setScene((byte) 15);
                        }
                        updateSnow();
                        break;
                    case 22:
                        if (++effectTimer > 12) {
                            effectTimer = 0;
                            flashPixels = GameResources.setAlpha(GameResources.getPixels(Image.createImage(16, 16)),
                                    120);
                            effectFrame = 0;
                            fadeDone = false;
                            GameResources.setScene((byte) 23);
                        }
                        break;
                    case 23:
                        cameraX += mapScrollSpeed;
                        updateParallax();
                        if ((cameraX = (cameraX = cameraX > mapWidth - 240 ? mapWidth - 240 : cameraX) < 0 ? 0
                                : cameraX) == 0) {
                            mapScrollSpeed = 3;
                        } else if (cameraX == mapWidth - 240) {
                            mapScrollSpeed = -3;
                        }
                        updateWeather();
                        fadeStep(0, 8);
                        break;
                    case 24:
                        updateCutscene();
                        if (hero.state == 26) {
                            int index = flashPixels.length;
                            while (--index >= 0) {
                                int alpha;
                                if ((alpha = (flashPixels[index] & ~0xffffff) >>> 24) + 5 < 255) {
                                    flashPixels[index] = alpha + 3 << 24 | flashPixels[index] & 0xffffff;
                                    continue;
                                }
                                GameResources.setScene((byte) 25);
                            }
                        }
                        fadeStep(0, 3);
                        hero.update();
                        if (fadeDone) {
                            if (++particleTimer > 1) {
                                particleCount += 6;
                                particleTimer = 0;
                            }
                            if (particleCount > particles.length / 6) {
                                particleCount = (short) (particles.length / 6);
                            }
                            for (int i = 0; i < particleCount; i++) {
                                particles[i * 6]--;
                                particles[i * 6 + 5]++;
                                if (particles[i * 6 + 5] > 5) {
                                    particles[i * 6 + 5] = 0;
                                    particles[i * 6 + 4]++;
                                }
                                particles[i * 6 + 1] -= particles[i * 6 + 4];
                                if (particles[i * 6] < 0) {
                                    particles[i * 6] = (short) (GameDataTables.exp.length - 1);
                                }
                                if (particles[i * 6 + 1] <= 10) {
                                    particles[i * 6] = (short) GameResources.randomInt(0,
                                            GameDataTables.exp.length - 1);
                                    particles[i * 6 + 1] = (short) GameResources.randomInt(320, 800);
                                    particles[i * 6 + 4] = 0;
                                }
                                particles[i * 6 + 2] = (short) GameResources.rotatePoint(cameraX + 120, cameraY + 70,
                                        particles[i * 6 + 1], GameDataTables.exp[particles[i * 6]])[0];
                                particles[i * 6 + 3] = (short) GameResources.rotatePoint(cameraX + 120, cameraY + 70,
                                        particles[i * 6 + 1], GameDataTables.exp[particles[i * 6]])[1];
                            }
                        }
                        break;
                    case 27:
                    case 28:
                        updateSnow();
                        break;
                    case 30:
                        if (++animTimer > 80) {
                            animTimer = 0;
                            GameResources.setScene((byte) 1);
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            clearKeyEvents();
            repaint();
            serviceRepaints();
            Thread.yield();
            // busy-wait until the 40 ms frame is over
            while (frameEnd > System.currentTimeMillis()) {
            }
        }
    }

    private static final void drawFrame(Graphics graphics, Image image) {
        GameResources.clearScreen(graphics, 0);
        GameResources.drawImageClipped(graphics, image, 0, 0, 0, 0, 238, 42);
        GameResources.drawFrame(graphics, image, 0, 272, 0, 0, 238, 42, 1);
    }

    private static final void drawConfirmDialog(Graphics graphics, boolean withChoices) {
        GameResources.clearScreen(graphics, 0);
        GameResources.drawOutline(graphics, 1, 0, 238, 318, 1838080);
        GameResources.drawOutline(graphics, 2, 2, 236, 316, 7995392);
        GameResources.fillInsetRect(graphics, 3, 3, 234, 314, 853504);
        graphics.setClip(0, 0, 240, 320);
        for (int i = 0; i < popupLines.length; i++) {
            textRenderer.drawText(graphics, popupLines[i], -1519571, 240 - 14 * popupLines[i].length() >> 1,
                    30 + i * 20, 240, false, 0);
        }
        textRenderer.drawText(graphics, "\u662f", -1519571, 15, 292, 240, false, 0);
        textRenderer.drawText(graphics, "\u5426", -1519571, 210, 292, 240, false, 0);
    }
}
