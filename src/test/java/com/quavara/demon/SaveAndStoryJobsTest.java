package com.quavara.demon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Issue 10: new game, cutscenes and tips, autosave, continue after a restart, stage select. The
 * tests run in name order on one game: job1 leaves region 0's intro running; job2 walks into region
 * 1; job3 walks on to region 3, then passes the first checkpoint of the chase (35) and of the climb
 * (37) and leaves the game paused there; job4 restarts the MIDlet and continues at that checkpoint;
 * job5 and job6 go on in the restarted game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveAndStoryJobsTest extends GameTestBase {
    static final String NEW_GAME = "\u65b0\u6e38\u620f", CONTINUE = "\u7ee7\u7eed", STAGE_SELECT = "\u5173\u5361\u9009\u62e9";
    static final String[] MENU_WITH_SAVE = {NEW_GAME, CONTINUE, "\u58f0\u97f3:", "\u5e2e\u52a9", "\u5173\u4e8e", "\u9000\u51fa"};
    /** What job3 saved, for job4: the two MIDlets' class loaders share the system properties. */
    static final String SAVED = "demon.saved";
    /**
     * The saved record of "DataBase": byte 1 is the region; it ends with the two checkpoint counts
     * (chase, climb), 46 saved positions (184 bytes) and maxLevel.
     */
    static final String SAVE = "DataBase";
    private static ClassLoader restarted;

    @Test
    public void job1NewGameAsksBeforeOverwritingThenLoadsRegion0AndItsIntro() throws Throwable {
        play("newGameOverSave");
    }

    static void newGameOverSave() throws InterruptedException {
        toMainMenu();
        // No save yet: no question. Region 0 is a save region, so the first game leaves a save.
        choose(NEW_GAME);
        assertTrue("no question without a save", GameCanvas.screenState != 20);
        awaitPlay();
        toMenuFromPlay();
        // A save but no level beyond 1: Continue, no stage select.
        awaitMenuItems(MENU_WITH_SAVE);
        choose(NEW_GAME);
        final String[] question = GameResources.wrapText(GameDataTables.BUY[5][0], 6);
        await("the overwrite question", new Condition() {
            public boolean holds() {
                return GameCanvas.screenState == 20 && Arrays.equals(question, GameCanvas.popupLines);
            }
        });
        leaveScreen(20, RIGHT_SOFT);
        awaitMenuItems(MENU_WITH_SAVE);
        choose(NEW_GAME);
        int[] screen = confirmIntoLoading();
        assertEquals("bar frame", 0xff8c00, screen[275 * 240 + 45] & 0xffffff);
        // Nothing but the tip and the percent is drawn on the black around them.
        assertTrue("tip text", hasInk(screen, 40, 60));
        assertTrue("percent text", hasInk(screen, 255, 270));
        awaitPlay();
        assertEquals(0, GameCanvas.regionIndex);
        assertTrue(GameCanvas.inCutscene);
        assertTrue((Boolean) field("dialogVisible"));
        assertArrayEquals(GameResources.splitBars(GameDataTables.talk[0][0]), GameCanvas.dialogLines);
    }

    @Test
    public void job2ConfirmShowsTheNextLineBackSkipsAndTheFirstPickupTipShowsOnce() throws Throwable {
        play("cutsceneAndTip");
    }

    static void cutsceneAndTip() throws InterruptedException {
        for (int line = 1; line <= 2; line++) {
            final byte shown = GameCanvas.dialogIndex;
            pressUntil(FIRE, "next line", new Condition() {
                public boolean holds() {
                    return GameCanvas.dialogIndex != shown;
                }
            });
            assertEquals(line, GameCanvas.dialogIndex);
            await("line " + line + " shown", new Condition() {
                public boolean holds() {
                    return Arrays.equals(GameResources.splitBars(GameDataTables.talk[0][GameCanvas.dialogIndex]),
                            GameCanvas.dialogLines);
                }
            });
        }
        pressUntil(RIGHT_SOFT, "skipped", new Condition() {
            public boolean holds() {
                return !GameCanvas.inCutscene;
            }
        });
        await("cast hidden", new Condition() {
            public boolean holds() {
                return !GameCanvas.items[GameCanvas.items.length - 1].active;
            }
        });
        // Into region 1, whose yellow soul at x 160 comes to the hero: its kind's tip shows.
        GameMidlet.gameScreen.keyPressed(RIGHT);
        try {
            awaitLong("the tip panel", new Condition() {
                public boolean holds() {
                    // The pickup sets the screen first, then the text.
                    return GameCanvas.screenState == 19 && GameCanvas.storyLines != null;
                }
            });
        } finally {
            GameMidlet.gameScreen.keyReleased(RIGHT);
        }
        assertEquals(1, GameCanvas.regionIndex);
        assertArrayEquals(GameResources.wrapText(GameDataTables.tipTexts[2], 12), GameCanvas.storyLines);
        leaveScreen(19, FIRE);
        assertEquals(5, GameCanvas.screenState);
        // A second yellow soul, dropped the way loot is: coins, no tip.
        final int coins = GameCanvas.coins;
        GameCanvas.spawnParticles((short) GameCanvas.hero.posX, (short) (GameCanvas.hero.posY - 40), (short) 3,
                (short) 1, (short) 0, (short) 0, (short) 0, (short) 0);
        await("the second soul picked up", new Condition() {
            public boolean holds() {
                assertEquals("no second tip", 5, GameCanvas.screenState);
                return GameCanvas.coins > coins;
            }
        });
    }

    @Test
    public void job3AutosaveWritesOnSaveRegionsAndTheChaseAndClimbCheckpoints() throws Throwable {
        play("autosave");
    }

    static void autosave() throws Exception {
        // Regions 1 and 2 are no save regions: the record stays at region 0 until region 3.
        GameMidlet.gameScreen.keyPressed(RIGHT);
        try {
            awaitLong("region 2", new Condition() {
                public boolean holds() {
                    return GameCanvas.regionIndex == 2 && GameCanvas.screenState == 5 && GameResources.stageLoaded;
                }
            });
            assertEquals(0, record(SAVE)[1]);
            awaitLong("region 3", new Condition() {
                public boolean holds() {
                    return GameCanvas.regionIndex == 3 && GameCanvas.screenState == 5 && GameResources.stageLoaded;
                }
            });
        } finally {
            GameMidlet.gameScreen.keyReleased(RIGHT);
        }
        assertEquals(3, record(SAVE)[1]);
        // Spend some coins on the moves row, so the next saves hold skills of their own.
        leaveScreen(5, LEFT_SOFT);
        assertEquals(17, GameCanvas.screenState);
        pressUntil(FIRE, "coins spent", new Condition() {
            public boolean holds() {
                return GameCanvas.skills[0][1] > 0;
            }
        });
        leaveScreen(17, RIGHT_SOFT);
        // Region 34 leads into the chase region 35: the level map of level 4, then the save.
        enterRegion(34);
        GameMidlet.gameScreen.keyPressed(RIGHT);
        try {
            awaitScreen(23);
        } finally {
            GameMidlet.gameScreen.keyReleased(RIGHT);
        }
        assertEquals(4, GameCanvas.maxLevel);
        leaveScreen(23, FIRE);
        awaitPlay();
        byte[] record = record(SAVE);
        assertEquals(35, record[1]);
        assertEquals("maxLevel saved", 4, record[record.length - 1]);
        assertEquals(0, record[record.length - 187]);
        // Skipping the intro drops the hero onto the ride, which starts the chase.
        pressUntil(RIGHT_SOFT, "skipped", new Condition() {
            public boolean holds() {
                return !GameCanvas.inCutscene;
            }
        });
        await("the chase", new Condition() {
            public boolean holds() {
                return GameCanvas.chaseMode;
            }
        });
        // The ride needs a minute to reach the first mark: it is moved to just before it.
        GameCanvas.hero.posX = GameDataTables.checkpointScroll[0][0] + 90;
        GameCanvas.cameraX = GameDataTables.checkpointScroll[0][0] - 30;
        await("checkpoint 1", new Condition() {
            public boolean holds() {
                return ((byte[]) field("checkpoints"))[0] == 1;
            }
        });
        // Paused, the game has finished writing before the record is read.
        leaveScreen(5, RIGHT_SOFT);
        record = record(SAVE);
        assertEquals(35, record[1]);
        assertEquals("chase checkpoint saved", 1, record[record.length - 187]);
        // On to the climb (Continue's resetGame ends a chase the same way); 37 is a save region.
        GameCanvas.chaseMode = false;
        leaveScreen(16, RIGHT_SOFT);
        enterRegion(37);
        assertEquals(37, record(SAVE)[1]);
        // Up onto the hover: standing on it starts the climb.
        GameMidlet.gameScreen.keyPressed(RIGHT);
        try {
            await("at the hover", new Condition() {
                public boolean holds() {
                    return GameCanvas.hero.posX > 150;
                }
            });
        } finally {
            GameMidlet.gameScreen.keyReleased(RIGHT);
        }
        pressUntil(UP, "on the hover", new Condition() {
            public boolean holds() {
                return GameCanvas.hero.posY == GameCanvas.monsters[0].posY - GameCanvas.monsters[0].height + 1;
            }
        });
        await("the climb", new Condition() {
            public boolean holds() {
                return GameCanvas.autoScroll;
            }
        });
        // The climb, too, is moved to just below its first mark.
        GameCanvas.hero.posY = GameDataTables.checkpointScroll[1][0] + 30 + 245;
        GameCanvas.cameraY = GameDataTables.checkpointScroll[1][0] + 30;
        await("climb checkpoint 1", new Condition() {
            public boolean holds() {
                return ((byte[]) field("checkpoints"))[1] == 1;
            }
        });
        leaveScreen(5, RIGHT_SOFT);
        record = record(SAVE);
        assertEquals(37, record[1]);
        assertEquals("climb checkpoint saved", 1, record[record.length - 186]);
        System.setProperty(SAVED, savedState());
    }

    @Test
    public void job4ContinueAfterARestartResumesTheSavedGame() throws Throwable {
        restarted = startMidlet();
        play(restarted, "continueSaved");
    }

    static void continueSaved() throws InterruptedException {
        toMainMenu();
        awaitMenuItems(new String[] {NEW_GAME, CONTINUE, STAGE_SELECT, "\u58f0\u97f3:", "\u5e2e\u52a9",
                "\u5173\u4e8e", "\u9000\u51fa"});
        choose(CONTINUE);
        awaitPlay();
        assertEquals(System.getProperty(SAVED), savedState());
        assertEquals("full HP", GameCanvas.maxStats[0], GameCanvas.hero.stats[0]);
        assertTrue("climb resumed at checkpoint 1", GameCanvas.autoScroll
                && GameCanvas.cameraY <= GameDataTables.checkpointScroll[1][0] + 320);
        leaveScreen(5, RIGHT_SOFT);
    }

    @Test
    public void job5StageSelectPicksALevelUpToTheLastReachedAndLoadsIt() throws Throwable {
        play(restarted, "stageSelect");
    }

    static void stageSelect() throws Exception {
        awaitPauseMenu();
        choose("\u8fd4\u56de\u4e3b\u83dc\u5355");
        awaitMenu(3);
        choose(STAGE_SELECT);
        awaitScreen(23);
        assertEquals(1, GameCanvas.level);
        press(LEFT);
        assertEquals("not below 1", 1, GameCanvas.level);
        // Each step replays the map (22, then 23) on the level's start region.
        int[] starts = {0, 9, 24, 35};
        for (int level = 2; level <= 5; level++) {
            if (level <= 4) {
                leaveScreen(23, RIGHT);
            } else {
                press(RIGHT);
            }
            awaitScreen(23);
            assertEquals("up to maxLevel 4", Math.min(level, 4), GameCanvas.level);
            assertEquals(starts[GameCanvas.level - 1], GameCanvas.regionIndex);
            if (level == 3) {
                // The map of level 3, reached from level 2's region 9, shows the sky of regions 24 on.
                int[] sky = new int[1];
                GameResources.backgroundImage.getRGB(sky, 0, 1, 0, 0, 1, 1);
                assertEquals("the sky of regions 24 on", 0x46285a, sky[0] & 0xffffff);
            }
        }
        leaveScreen(23, LEFT);
        awaitScreen(23);
        assertEquals(3, GameCanvas.level);
        leaveScreen(23, FIRE);
        awaitPlay();
        assertEquals(24, GameCanvas.regionIndex);
        assertEquals(24, record(SAVE)[1]);
    }

    @Test
    public void job6RulesEarlierSaveRegionsWriteNothingAndRegion45CannotBeSkipped() throws Throwable {
        play(restarted, "rules");
    }

    static void rules() throws Exception {
        // Back through 23 into 22, a save region below the saved 24: the record keeps 24.
        GameMidlet.gameScreen.keyPressed(LEFT);
        try {
            awaitLong("region 22", new Condition() {
                public boolean holds() {
                    return GameCanvas.regionIndex == 22 && GameCanvas.screenState == 5 && GameResources.stageLoaded;
                }
            });
        } finally {
            GameMidlet.gameScreen.keyReleased(LEFT);
        }
        assertEquals(24, record(SAVE)[1]);
        // On into 24 again: the map of level 3 shows, and the highest level reached stays 4.
        GameMidlet.gameScreen.keyPressed(RIGHT);
        try {
            awaitLong("the level map", new Condition() {
                public boolean holds() {
                    return GameCanvas.screenState == 23;
                }
            });
        } finally {
            GameMidlet.gameScreen.keyReleased(RIGHT);
        }
        assertEquals(3, GameCanvas.level);
        assertEquals("the highest level reached", 4, GameCanvas.maxLevel);
        enterRegion(45);
        assertTrue(GameCanvas.inCutscene);
        press(RIGHT_SOFT);
        assertTrue("no skip in region 45", GameCanvas.inCutscene);
    }

    // Helpers, run inside the game's class loader.

    /** Skips the cutscene, then back to the main menu through the pause menu. */
    static void toMenuFromPlay() throws InterruptedException {
        pressUntil(RIGHT_SOFT, "skipped", new Condition() {
            public boolean holds() {
                return !GameCanvas.inCutscene;
            }
        });
        leaveScreen(5, RIGHT_SOFT);
        awaitPauseMenu();
        choose("\u8fd4\u56de\u4e3b\u83dc\u5355");
        awaitMenu(3);
    }

    /** select, then confirm again should the game have dropped the press. */
    static void choose(String item) throws InterruptedException {
        byte state = GameCanvas.screenState;
        select(item);
        leaveScreen(state, FIRE);
    }

    /** Waits up to thirty seconds: long enough to walk across a few regions on a busy machine. */
    static void awaitLong(String what, Condition condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; !condition.holds();) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(what);
            }
            Thread.sleep(20);
        }
    }

    /**
     * Waits for the main menu to list the items and take keys. The list is made after the screen
     * has changed, and the frame count that gates the keys is not reset on every way in.
     */
    static void awaitMenuItems(final String[] items) throws InterruptedException {
        await("menu " + Arrays.toString(items), new Condition() {
            public boolean holds() {
                return GameCanvas.screenState == 3 && Arrays.equals(items, GameCanvas.menuItems)
                        && GameCanvas.frame > 5;
            }
        });
    }

    /** The same for the pause menu, whose frame count is reset only after the screen has changed. */
    static void awaitPauseMenu() throws InterruptedException {
        await("the pause menu", new Condition() {
            public boolean holds() {
                return GameCanvas.screenState == 16 && GameCanvas.menuItems != null
                        && GameCanvas.menuItems.length == 6 && GameCanvas.frame > 5;
            }
        });
    }

    /** What a save keeps, apart from HP (Continue refills it). */
    static String savedState() {
        StringBuffer s = new StringBuffer();
        s.append("region ").append(GameCanvas.regionIndex).append(" coins ").append(GameCanvas.coins);
        s.append(" skills ").append(Arrays.deepToString(GameCanvas.skills));
        s.append(" flags ").append(Arrays.toString(GameCanvas.tipShown));
        s.append(" pickups ").append(Arrays.deepToString(GameCanvas.bulletStates));
        s.append(" objects ").append(Arrays.deepToString(GameCanvas.monsterStates));
        s.append(" attack ").append(Arrays.toString(GameCanvas.attackPower));
        s.append(" bars ").append(Arrays.toString(GameCanvas.hero.barWidths));
        s.append(" max ").append(Arrays.toString(GameCanvas.maxStats));
        s.append(" mp ").append(GameCanvas.hero.stats[1]).append(" energy ").append(GameCanvas.hero.stats[2]);
        s.append(" learned ").append(GameCanvas.dashLearned).append(GameCanvas.spellLearned);
        s.append(" maxLevel ").append(GameCanvas.maxLevel);
        s.append(" checkpoints ").append(Arrays.toString((byte[]) field("checkpoints")));
        return s.toString();
    }

    /**
     * Confirms the question and paints the loading screen into an image as soon as the game is on
     * it: the loading takes only a few frames here.
     */
    static int[] confirmIntoLoading() throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; GameCanvas.screenState == 20;) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("still on screen 20");
            }
            GameMidlet.gameScreen.keyPressed(FIRE);
            for (long wait = System.currentTimeMillis() + 500; GameCanvas.screenState == 20
                    && System.currentTimeMillis() < wait;) {
                Thread.sleep(2);
            }
            GameMidlet.gameScreen.keyReleased(FIRE);
        }
        // The screen changes first; its image is loaded next, and the loading itself starts after.
        while (GameCanvas.screenState == 4
                && (GameResources.sceneImages == null || GameResources.sceneImages[0] == null)) {
            Thread.sleep(2);
        }
        assertEquals("the loading screen", 4, GameCanvas.screenState);
        Image image = Image.createImage(240, 320);
        GameMidlet.gameScreen.paint(image.getGraphics());
        int[] rgb = new int[240 * 320];
        image.getRGB(rgb, 0, 240, 0, 0, 240, 320);
        return rgb;
    }

    static boolean hasInk(int[] screen, int top, int bottom) {
        for (int i = top * 240; i < bottom * 240; i++) {
            if ((screen[i] & 0xffffff) != 0) {
                return true;
            }
        }
        return false;
    }
}
