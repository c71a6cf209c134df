package com.quavara.demon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Issues 4, 5, 11, 16 and 17 (the world): enemies, objects, pickups, travel, the chase and the ending,
 * in play order on one game: regions 1 to 3 from a new game, then regions 8 (on to 9), 35 (on to 36),
 * 44 and 45 entered the way Continue loads them; last a rule of the enemies, in region 9.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldJobsTest extends GameTestBase {

    @Test
    public void job01EnemyWalksAttacksIsHurtDiesAndDropsSoulsTheHeroCollects() throws Throwable {
        play("enemy");
    }

    static void enemy() throws InterruptedException {
        toMainMenu();
        newGame();
        // Back skips the opening cutscene; the exit on the right leads to region 1.
        leaveCutscene();
        walkTo(210);
        awaitPlay();
        assertEquals(1, GameCanvas.regionIndex);
        final Item enemy = GameCanvas.items[0];
        final int startX = enemy.posX;
        walkTo(160);
        await("the enemy walks to the hero", new Condition() {
            public boolean holds() {
                return enemy.posX < startX - 20;
            }
        });
        await("its blow lands", new Condition() {
            public boolean holds() {
                return GameCanvas.hero.stats[0] < GameCanvas.maxStats[0];
            }
        });
        final int coins = GameCanvas.coins;
        for (int i = 0; enemy.hp == 30; i++) {
            assertTrue("the enemy is hit", i < 40);
            press(FIRE);
        }
        for (int i = 0; enemy.active; i++) {
            assertTrue("the enemy dies", i < 40);
            press(FIRE);
        }
        await("its souls are collected", new Condition() {
            public boolean holds() {
                return GameCanvas.coins >= coins + 60;
            }
        });
    }

    @Test
    public void job02TrapHurtsJarBreaksIntoSoulsPlatformCarriesAndSwitchOpensTheDoor() throws Throwable {
        play("objects");
    }

    static void objects() throws InterruptedException {
        final Monster jar = GameCanvas.monsters[0], spike = GameCanvas.monsters[1];
        final Monster platform = GameCanvas.monsters[2], door = GameCanvas.monsters[4];
        // The spike at x 200 falls on a hero who comes under it, then lies rearming for two
        // seconds: time to walk back past it to the left of the jar at x 120.
        walkTo(150);
        await("the spike hangs armed", new Condition() {
            public boolean holds() {
                return spike.state == 0 && spike.posY == spike.startY;
            }
        });
        final int hp = GameCanvas.hero.stats[0];
        walkTo(190);
        await("the spike falls on the hero", new Condition() {
            public boolean holds() {
                return GameCanvas.hero.stats[0] == hp - GameDataTables.fla[0];
            }
        });
        walkTo(80);
        // Facing right the hero's blow reaches the jar: five yellow, a red and a blue soul.
        walkTo(95);
        final int coins = GameCanvas.coins;
        for (int i = 0; jar.active; i++) {
            assertTrue("the jar breaks", i < 20);
            press(FIRE);
        }
        await("its souls fill coins, HP and energy", new Condition() {
            public boolean holds() {
                return GameCanvas.coins == coins + 5 * GameDataTables.pickupValues[2] && GameCanvas.hero.stats[0] == hp
                        && GameCanvas.hero.stats[2] == GameDataTables.pickupValues[1];
            }
        });
        assertEquals(-1, GameCanvas.monsterStates[1][jar.dataIndex]);
        await("the spike rearms", new Condition() {
            public boolean holds() {
                return spike.state == 0 && spike.posY == spike.startY;
            }
        });
        // The platform sweeps x 300..380 at y 180: jump under it until the hero lands on top.
        walkTo(340);
        for (long end = System.currentTimeMillis() + 20000; GameCanvas.hero.posY != platform.posY - 15
                || GameCanvas.hero.state == 5 || GameCanvas.hero.state == 6;) {
            assertTrue("the hero lands on the platform", System.currentTimeMillis() < end);
            if (GameCanvas.hero.posY == 244 && GameCanvas.hero.state < 2) {
                press(UP);
            }
            Thread.sleep(20);
        }
        final int x = GameCanvas.hero.posX, px = platform.posX;
        await("the platform carries him", new Condition() {
            public boolean holds() {
                // The same steps, give or take one unfinished frame.
                return Math.abs(platform.posX - px) > 20
                        && Math.abs(GameCanvas.hero.posX - x - (platform.posX - px)) <= platform.speedX
                        && GameCanvas.hero.posY == platform.posY - 15;
            }
        });
        // Stepping on the switch at x 400 opens the door at 430; the exit beyond leads to region 2.
        walkTo(410);
        await("the door opens", new Condition() {
            public boolean holds() {
                return door.state == 2;
            }
        });
        walkTo(445);
        awaitPlay();
        assertEquals(2, GameCanvas.regionIndex);
    }

    @Test
    public void job03AltarOrbsRaiseMaxHp() throws Throwable {
        play("altar");
    }

    static void altar() throws InterruptedException {
        // The third altar of a stat bursts into four fragments that fly to the HUD, each raising
        // that stat's maximum. Two altars of max HP are taken as passed (saved progress).
        GameCanvas.eventStages[0] = 2;
        final int max = GameCanvas.maxStats[0];
        final short bar = GameCanvas.hero.barWidths[0];
        final Monster altar = GameCanvas.monsters[0];
        assertEquals(10, altar.kind);
        walkTo(135);
        for (int i = 0; !GameCanvas.timeStopped; i++) {
            assertTrue("the blow starts the altar", i < 20);
            press(FIRE);
        }
        await("the fragments raise max HP", new Condition() {
            public boolean holds() {
                return GameCanvas.maxStats[0] == max + 4 * GameDataTables.baseCosts[0];
            }
        });
        assertEquals(bar + 4, GameCanvas.hero.barWidths[0]);
        assertEquals(0, GameCanvas.eventStages[0]);
        await("time runs again", new Condition() {
            public boolean holds() {
                return !GameCanvas.timeStopped && !altar.active;
            }
        });
    }

    @Test
    public void job04SpellBladeFliesAhead() throws Throwable {
        play("spell");
    }

    static void spell() throws InterruptedException {
        // The spell is learned at the altar the region-8 boss leaves (Bullet kind 5, slot 4).
        GameCanvas.spellLearned = true;
        final Special blade = GameCanvas.specials[0];
        final short mp = GameCanvas.hero.stats[1];
        // Facing right, clear of the altar.
        walkTo(145);
        press('9');
        await("the blade is cast", new Condition() {
            public boolean holds() {
                return blade.active && blade.kind == 0 && blade.state == 6;
            }
        });
        assertTrue("it costs MP", GameCanvas.hero.stats[1] < mp);
        final int x = blade.posX;
        await("it flies ahead of the hero and off the screen", new Condition() {
            public boolean holds() {
                return !blade.active && blade.posX > x + 100;
            }
        });
    }

    @Test
    public void job05UpExitLeadsOnOnlyWhenOpen() throws Throwable {
        play("upExit");
    }

    static void upExit() throws InterruptedException {
        // Region 2's up-exit fires above y 200; the spell's altar opens it.
        GameCanvas.upExitOpen = false;
        jumpAndLand();
        assertEquals(2, GameCanvas.regionIndex);
        GameCanvas.upExitOpen = true;
        await("the up-exit leads on", new Condition() {
            public boolean holds() {
                if (GameCanvas.hero.posY == 244) {
                    GameMidlet.gameScreen.keyPressed(UP);
                    GameMidlet.gameScreen.keyReleased(UP);
                }
                return GameCanvas.regionIndex == 3;
            }
        });
        awaitPlay();
        // It leads to region 3's exit 1 (x 200).
        assertEquals(3, GameCanvas.regionIndex);
        assertEquals(200, GameCanvas.hero.posX);
    }

    @Test
    public void job06BossSlidesInAndFiresVolleys() throws Throwable {
        play("boss");
    }

    static void boss() throws InterruptedException {
        enterRegion(8);
        final Item boss = GameCanvas.items[0];
        assertEquals(6, boss.kind);
        // The boss wakes when the hero stands on the floor (y 564), slides in and settles at y 416;
        // the hero waits under it, clear of the exit at x 40.
        walkTo(110);
        final int hp = GameCanvas.hero.stats[0];
        await("the boss slides in", new Condition() {
            public boolean holds() {
                return boss.state == 6;
            }
        });
        await("and settles", new Condition() {
            public boolean holds() {
                return boss.posY == 416;
            }
        });
        await("it fires a volley", new Condition() {
            public boolean holds() {
                return volley() >= 2;
            }
        });
        await("which hits the hero", new Condition() {
            public boolean holds() {
                return GameCanvas.hero.stats[0] < hp;
            }
        });
    }

    /** The boss's shots in flight (Special kind 3). */
    static int volley() {
        int shots = 0;
        for (int i = 0; i < GameCanvas.specials.length; i++) {
            if (GameCanvas.specials[i].active && GameCanvas.specials[i].kind == 3) {
                shots++;
            }
        }
        return shots;
    }

    @Test
    public void job07NewLevelShowsTheLevelMapThenLoads() throws Throwable {
        play("levelMap");
    }

    static void levelMap() throws InterruptedException {
        // Region 8's right exit leads forward into region 9, where level 2 begins.
        walkTo(210);
        await("the level map opens", new Condition() {
            public boolean holds() {
                return GameCanvas.screenState == 23;
            }
        });
        assertEquals(2, GameCanvas.level);
        assertEquals(2, GameCanvas.maxLevel);
        leaveScreen(23, FIRE);
        awaitPlay();
        assertEquals(9, GameCanvas.regionIndex);
    }

    @Test
    public void job08ChaseRideResumesAtItsCheckpointMeetsAWaveAndEndsPastTheBossScene() throws Throwable {
        play("chase");
        // The boss's health bar is drawn on the phone's screen.
        await("its health bar", new Condition() {
            public boolean holds() {
                return (screenRow(291)[100] & 0xffffff) == 0x960000;
            }
        });
        play("chaseEnd");
    }

    static void chase() throws InterruptedException {
        enterRegion(35);
        assertTrue(GameCanvas.inCutscene);
        // Skipping the cutscene drops the hero onto the ride, which starts the chase.
        leaveCutscene();
        final Monster ride = GameCanvas.monsters[0];
        await("the ride starts the chase", new Condition() {
            public boolean holds() {
                return GameCanvas.chaseMode && ride.state == 1;
            }
        });
        final int camera = GameCanvas.cameraX;
        final int x = GameCanvas.hero.posX;
        await("the camera scrolls and the ride carries the hero", new Condition() {
            public boolean holds() {
                return GameCanvas.cameraX > camera + 50 && GameCanvas.hero.posX > x + 50
                        && GameCanvas.hero.posY == ride.posY - ride.height + 1;
            }
        });
        // The first mark is at camera x 7632, a minute of riding: while paused the hero, the
        // ride and the camera are moved to just before it.
        leaveScreen(5, RIGHT_SOFT);
        GameCanvas.hero.posX = ride.posX = 7720;
        GameCanvas.cameraX = 7600;
        leaveScreen(16, RIGHT_SOFT);
        await("the mark is passed", new Condition() {
            public boolean holds() {
                return GameCanvas.cameraX > 7632 + 50;
            }
        });
        // The mark was saved: Continue resumes the chase there.
        leaveScreen(5, RIGHT_SOFT);
        awaitMenu(16);
        select("\u8fd4\u56de\u4e3b\u83dc\u5355");
        awaitMenu(3);
        select("\u7ee7\u7eed");
        awaitPlay();
        assertEquals(35, GameCanvas.regionIndex);
        assertFalse(GameCanvas.inCutscene);
        assertTrue(GameCanvas.chaseMode);
        assertTrue(GameCanvas.cameraX >= 7632 - 240);
        assertTrue(GameCanvas.cameraX < 7632);
        // A wave mark at x 8016 comes into view: a column of kind-34 monsters stands ahead of the
        // camera; the hero rides into it, striking, and one is killed.
        await("a wave ahead of the camera", new Condition() {
            public boolean holds() {
                return wave(true) != null;
            }
        });
        for (long end = System.currentTimeMillis() + 10000; wave(false) == null; press(FIRE)) {
            assertTrue("a wave monster is killed", System.currentTimeMillis() < end);
        }
        // Near the end of the ride the camera stops for the end scene and the boss comes in.
        leaveScreen(5, RIGHT_SOFT);
        GameCanvas.hero.posX = ride.posX = 20920;
        GameCanvas.cameraX = 20800;
        leaveScreen(16, RIGHT_SOFT);
        final Item boss = GameCanvas.items[GameCanvas.items.length - 1];
        await("the end scene", new Condition() {
            public boolean holds() {
                return GameCanvas.eventActive && boss.active;
            }
        });
        cameraStop = GameCanvas.cameraX;
    }

    static int cameraStop;

    static void chaseEnd() throws InterruptedException {
        assertEquals("the camera waits", cameraStop, GameCanvas.cameraX);
        final Monster ride = GameCanvas.monsters[0];
        // Its fall plays the cutscene; after it the ride scrolls on to the end of the chase.
        GameCanvas.items[GameCanvas.items.length - 1].hp = 0;
        await("the cutscene", new Condition() {
            public boolean holds() {
                return GameCanvas.inCutscene;
            }
        });
        for (long end = System.currentTimeMillis() + 30000; GameCanvas.inCutscene; press(FIRE)) {
            assertTrue("the cutscene ends", System.currentTimeMillis() < end);
        }
        await("the chase ends past x 21904", new Condition() {
            public boolean holds() {
                return !GameCanvas.chaseMode && ride.posX > 21904;
            }
        });
        // The exit at x 22000 leads into region 36, where level 5 begins.
        walkTo(22100);
        awaitScreen(23);
        leaveScreen(23, FIRE);
        awaitPlay();
        assertEquals(36, GameCanvas.regionIndex);
    }

    /** A kind-34 wave monster: standing within the view, or killed by the hero's blade. */
    static Monster wave(boolean standing) {
        for (int i = 0; i < GameCanvas.monsters.length; i++) {
            Monster m = GameCanvas.monsters[i];
            if (m.kind == 34 && (standing ? m.active && m.state == 0 && m.posX > GameCanvas.cameraX : m.hp < 0)) {
                return m;
            }
        }
        return null;
    }

    @Test
    public void job08bRaftStartsTheDriftAndTheRightScreenEdgeIsFatal() throws Throwable {
        play("autoScroll");
    }

    static void autoScroll() throws InterruptedException {
        // The hero stands at region 44's right exit (x 600); the raft (monster kind 3) lies at 560.
        enterRegion(44);
        final Monster raft = GameCanvas.monsters[0];
        assertEquals(3, raft.kind);
        walkTo(565);
        assertFalse(GameCanvas.autoScroll);
        press(UP);
        await("the hero lands on the raft", new Condition() {
            public boolean holds() {
                return raft.state == 2 && GameCanvas.hero.posY == raft.posY - raft.height + 1;
            }
        });
        assertTrue("landing starts the drift", GameCanvas.autoScroll);
        // The view drifts left a pixel a frame: 10 px in 10 steps (a busy test thread may miss one).
        final int start = GameCanvas.cameraX;
        int x = start, steps = 0;
        for (long end = System.currentTimeMillis() + 10000; x > start - 10; Thread.sleep(2)) {
            assertTrue("the view drifts", System.currentTimeMillis() < end);
            if (GameCanvas.cameraX != x) {
                x = GameCanvas.cameraX;
                steps++;
            }
        }
        assertTrue(steps + " steps to drift 10 px", steps >= 9 && x >= start - 11);
        // Jumping in place, the hero is left behind on the bank as the raft drifts on beneath
        // him; past the view's right edge he takes the fatal 5000. The chain goes on from the
        // save made on entry: Back on the death offer, then Continue.
        final int hp = GameCanvas.hero.stats[0];
        for (long end = System.currentTimeMillis() + 20000; GameCanvas.hero.posY != 244;) {
            assertTrue("the hero is left on the bank", System.currentTimeMillis() < end);
            if (GameCanvas.hero.posY == raft.posY - raft.height + 1 && GameCanvas.hero.state != 5
                    && GameCanvas.hero.state != 6) {
                press(UP);
            }
            Thread.sleep(20);
        }
        await("beyond the right edge he dies", new Condition() {
            public boolean holds() {
                return GameCanvas.hero.stats[0] == hp - 5000 && GameCanvas.hero.posX > GameCanvas.cameraX + 240;
            }
        });
        awaitScreen(12);
        leaveScreen(12, RIGHT_SOFT);
        leaveScreen(11, FIRE);
        awaitPlay();
        assertEquals(44, GameCanvas.regionIndex);
    }

    @Test
    public void job09FinalTransformationEndingCreditsAndBackToTheMenu() throws Throwable {
        play("ending");
    }

    static void ending() throws InterruptedException {
        enterRegion(45);
        final Item boss = GameCanvas.items[0];
        assertEquals(7, boss.kind);
        // The final boss is met with a dialog that cannot be skipped.
        press(RIGHT_SOFT);
        assertTrue(GameCanvas.inCutscene);
        for (int i = 0; GameCanvas.inCutscene; i++) {
            assertTrue("the dialog ends", i < 60);
            press(FIRE);
        }
        // The fight is not this job: the boss is taken as beaten.
        boss.hp = 0;
        await("its fall starts the closing scene", new Condition() {
            public boolean holds() {
                return GameCanvas.inCutscene && GameCanvas.cutsceneStep >= 45;
            }
        });
        // The hero's blades park at the wall, the hero charges and transforms.
        for (long end = System.currentTimeMillis() + 20000; GameCanvas.screenState == 5;) {
            assertTrue("the screen fades into the transformation", System.currentTimeMillis() < end);
            press(FIRE);
        }
        assertEquals(24, GameCanvas.screenState);
        assertTrue(GameCanvas.powerMode);
        for (long end = System.currentTimeMillis() + 30000; GameCanvas.screenState == 24;) {
            assertTrue("the credits roll", System.currentTimeMillis() < end);
            press(FIRE);
        }
        assertEquals(25, GameCanvas.screenState);
        leaveScreen(25, RIGHT_SOFT);
        awaitMenu(3);
    }

    @Test
    public void rule01EnemyBlowReachesTheHeroOnEitherSide() throws Throwable {
        play("enemyBlowMirrored");
    }

    static void enemyBlowMirrored() throws InterruptedException {
        // Region 9 has two spare item slots: an enemy of kind 1 is placed 60 px to the right of
        // the hero, then one 60 px to the left. Its hit box is mirrored by the side it faces.
        enterRegion(9);
        walkTo(120);
        final int[] sides = {60, -60};
        for (int i = 0; i < sides.length; i++) {
            final int hp = GameCanvas.hero.stats[0];
            GameCanvas.spawnActor(GameCanvas.items, GameCanvas.items.length, 1, 0, GameCanvas.hero.posX + sides[i],
                    244, 20, 41, 2, 0, 30, 1, -1, -1, -1, -1, -1, -1);
            final Item enemy = GameCanvas.items[GameCanvas.items.length - 1];
            await("the blow from x " + sides[i] + " lands", new Condition() {
                public boolean holds() {
                    return GameCanvas.hero.stats[0] < hp;
                }
            });
            assertEquals(sides[i] > 0 ? 0 : 1, enemy.facing);
            enemy.active = false;
        }
    }

    @Test
    public void rule02TheSecondChasePatternClosesInToo() throws Throwable {
        play("secondChasePattern");
    }

    static void secondChasePattern() throws InterruptedException {
        // A kind-1 enemy with speedY -10 chases by its second pattern: on the hero's level, 80 px
        // to his right, it walks up to him and strikes.
        final int hp = GameCanvas.hero.stats[0];
        GameCanvas.spawnActor(GameCanvas.items, GameCanvas.items.length, 1, 0, GameCanvas.hero.posX + 80, 244, 20, 41,
                2, -10, 30, 1, -1, -1, -1, -1, -1, -1);
        final Item enemy = GameCanvas.items[GameCanvas.items.length - 1];
        await("it closes in", new Condition() {
            public boolean holds() {
                return enemy.posX - GameCanvas.hero.posX < 40;
            }
        });
        await("its blow lands", new Condition() {
            public boolean holds() {
                return GameCanvas.hero.stats[0] < hp;
            }
        });
        enemy.active = false;
    }

    // Helpers, run inside the game's class loader.

    /**
     * Walks the hero until his x passes the given x or an exit takes him to another region,
     * confirming any first-pickup tip on the way.
     */
    static void walkTo(int x) throws InterruptedException {
        int key = GameCanvas.hero.posX < x ? RIGHT : LEFT;
        int region = GameCanvas.regionIndex;
        try {
            for (long end = System.currentTimeMillis() + 10000; GameCanvas.regionIndex == region
                    && (key == RIGHT ? GameCanvas.hero.posX < x : GameCanvas.hero.posX > x);) {
                assertTrue("hero at " + GameCanvas.hero.posX + ", not past " + x, System.currentTimeMillis() < end);
                dismissTip();
                GameMidlet.gameScreen.keyPressed(key);
                Thread.sleep(20);
            }
        } finally {
            GameMidlet.gameScreen.keyReleased(key);
        }
        Thread.sleep(90);
    }

    /** Confirms the tip a first pickup of a kind shows (screen 19). */
    static void dismissTip() {
        try {
            if (GameCanvas.screenState == 19) {
                leaveScreen(19, FIRE);
            }
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static void jumpAndLand() throws InterruptedException {
        final int y = GameCanvas.hero.posY;
        press(UP);
        await("the hero jumps", new Condition() {
            public boolean holds() {
                return GameCanvas.hero.posY < y - 60;
            }
        });
        await("and lands", new Condition() {
            public boolean holds() {
                return GameCanvas.hero.posY == y;
            }
        });
    }

    static void leaveCutscene() throws InterruptedException {
        for (int i = 0; GameCanvas.inCutscene; i++) {
            assertTrue("cutscene skipped", i < 20);
            press(RIGHT_SOFT);
        }
    }

    /** Waits up to ten seconds for the condition, confirming any first-pickup tip meanwhile. */
    static void await(String what, Condition condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !condition.holds();) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(what);
            }
            dismissTip();
            Thread.sleep(20);
        }
    }
}
