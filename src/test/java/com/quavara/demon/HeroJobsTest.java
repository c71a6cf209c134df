package com.quavara.demon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Issue 11, the hero: playing a stage. The tests run in name order on one game: a new game with
 * its opening cutscene skipped, then region 0 (empty once the cutscene is over), region 1 (jar,
 * walking enemy, moving platform, switch and door), region 2 and region 5 (a slope); the rules last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HeroJobsTest extends GameTestBase {
    static final int KEY1 = '1', KEY2 = '2', KEY3 = '3', KEY4 = '4', KEY5 = '5', KEY6 = '6', KEY7 = '7', KEY8 = '8',
            KEY9 = '9';
    static final int FLOOR = 244;

    @Test
    public void job01JumpStraightAndDiagonallyAndLandOnTheFloor() throws Throwable {
        play("jump");
    }

    static void jump() throws InterruptedException {
        toMainMenu();
        select("\u65b0\u6e38\u620f");
        leaveScreen(3, FIRE);
        awaitPlay();
        // The user skips the opening cutscene.
        pressUntil(RIGHT_SOFT, "cutscene skipped", new Condition() {
            public boolean holds() {
                return !GameCanvas.inCutscene;
            }
        });
        final Player2 hero = GameCanvas.hero;
        awaitIdle();
        assertEquals(40, hero.posX);
        // 2 and UP jump straight up, 90 px high; 3 jumps to the right and 1 to the left.
        int[] keys = {KEY2, UP, KEY3, KEY1};
        int[] moves = {0, 0, 110, -110};
        for (int i = 0; i < keys.length; i++) {
            int x = hero.posX;
            pressUntil(keys[i], "jumped", new Condition() {
                public boolean holds() {
                    return hero.state != 1 && hero.state != 0;
                }
            });
            int top = hero.posY;
            for (long end = System.currentTimeMillis() + 10000; hero.state != 1;) {
                assertTrue("landed", System.currentTimeMillis() < end);
                top = Math.min(top, hero.posY);
                Thread.sleep(2);
            }
            assertEquals("jump " + i + " rises", FLOOR - 90, top);
            assertEquals("jump " + i + " lands on the floor", FLOOR, hero.posY);
            assertEquals("jump " + i + " goes", moves[i], hero.posX - x);
        }
    }

    @Test
    public void job02CrouchCrouchWalkAndStandUp() throws Throwable {
        play("crouch");
    }

    static void crouch() throws InterruptedException {
        final Player2 hero = GameCanvas.hero;
        int[] downs = {KEY8, DOWN}, ups = {KEY2, UP}, walks = {KEY6, LEFT};
        for (int i = 0; i < 2; i++) {
            pressUntil(downs[i], "crouched", new Condition() {
                public boolean holds() {
                    return hero.state == 10 && hero.height == 33;
                }
            });
            final int x = hero.posX;
            holdUntil(walks[i], "crouch-walked", new Condition() {
                public boolean holds() {
                    return hero.state == 11 && Math.abs(hero.posX - x) >= 30;
                }
            });
            await("crouched again", new Condition() {
                public boolean holds() {
                    return hero.state == 10;
                }
            });
            assertEquals(FLOOR, hero.posY);
            assertEquals(33, hero.height);
            pressUntil(ups[i], "stood up", new Condition() {
                public boolean holds() {
                    return hero.state == 1;
                }
            });
            assertEquals(50, hero.height);
        }
    }

    @Test
    public void job03WalkLeftAndRightAndTheCameraFollows() throws Throwable {
        play("walk");
    }

    static void walk() throws InterruptedException {
        final Player2 hero = GameCanvas.hero;
        holdUntil(RIGHT, "in region 1", new Condition() {
            public boolean holds() {
                return GameCanvas.regionIndex == 1;
            }
        });
        awaitPlay();
        awaitIdle();
        holdUntil(KEY6, "walked right", new Condition() {
            public boolean holds() {
                return hero.state == 2 && hero.posX >= 105;
            }
        });
        awaitIdle();
        assertEquals(0, hero.facing);
        assertEquals("the camera leads the hero by 35 px", hero.posX - 85, GameCanvas.cameraX);
        int x = hero.posX;
        Thread.sleep(200);
        assertEquals("stopped", x, hero.posX);
        holdUntil(LEFT, "walked left", new Condition() {
            public boolean holds() {
                return hero.state == 2 && hero.posX <= 60;
            }
        });
        awaitIdle();
        assertEquals(1, hero.facing);
        assertEquals("the camera follows back", 0, GameCanvas.cameraX);
    }

    @Test
    public void job04AttacksHitTheJarAndTheEnemy() throws Throwable {
        play("attack");
    }

    static void attack() throws InterruptedException {
        final Player2 hero = GameCanvas.hero;
        final Monster jar = GameCanvas.monsters[0];
        assertEquals(1, jar.kind);
        holdUntil(KEY6, "at the jar", new Condition() {
            public boolean holds() {
                return hero.posX >= 80;
            }
        });
        awaitIdle();
        pressUntil(FIRE, "attacked", new Condition() {
            public boolean holds() {
                return hero.state == 20 || !jar.active;
            }
        });
        await("the jar breaks", new Condition() {
            public boolean holds() {
                return !jar.active;
            }
        });
        collectLoot();
        // The moves row at level 1, as the upgrade screen sets it, gives a two-step ground combo:
        // the second hit's spark is variant 1.
        GameCanvas.skills[0][3] = 1;
        for (int tries = 0; hitEnemy(20, false) != 0 || hitEnemy(20, true) != 1; tries++) {
            assertTrue("no two-step combo", tries < 5);
        }
        hitEnemy(12, false);
        hitEnemy(15, false);
    }

    @Test
    public void job05SpellThrowsTheBladeOnceLearned() throws Throwable {
        play("spell");
    }

    static void spell() throws InterruptedException {
        final Player2 hero = GameCanvas.hero;
        final Item enemy = GameCanvas.items[0];
        final Special blade = GameCanvas.specials[0];
        // As the spell pickup and the spell row at level 1 on the upgrade screen do: the second,
        // lower blade reaches the enemy (41 px tall), which the first flies over. The enemy is left
        // weak: one hit ends it.
        GameCanvas.spellLearned = true;
        GameCanvas.skills[2][3] = 1;
        faceEnemy();
        enemy.hp = 10;
        hero.regenTimer = 0;
        final int mp = hero.stats[1];
        pressUntil(KEY9, "cast", new Condition() {
            public boolean holds() {
                return hero.stats[1] < mp;
            }
        });
        assertEquals("the spell costs 30 MP", mp - 30, hero.stats[1]);
        await("the blade flies", new Condition() {
            public boolean holds() {
                return blade.active && blade.state == 6;
            }
        });
        assertEquals(hero.facing, blade.facing);
        assertTrue("the second blade", GameCanvas.specials[2].active);
        final int x = blade.posX, way = hero.facing == 0 ? 1 : -1;
        await("the blades fly on and kill the enemy", new Condition() {
            public boolean holds() {
                return !enemy.active && (blade.posX - x) * way > 20;
            }
        });
        collectLoot();
    }

    @Test
    public void job06DashOnADoubleTapOnceLearned() throws Throwable {
        play("dash");
    }

    static void dash() throws InterruptedException {
        final Player2 hero = GameCanvas.hero;
        holdUntil(KEY6, "walked right", new Condition() {
            public boolean holds() {
                return hero.posX >= 250;
            }
        });
        awaitIdle();
        // As the dash pickup does.
        GameCanvas.dashLearned = true;
        int x = hero.posX, mp = 0;
        boolean dashed = false;
        for (int tries = 0; !dashed; tries++) {
            assertTrue("no dash", tries < 5);
            hero.regenTimer = 0;
            mp = hero.stats[1];
            // Three taps: the first turns the hero round, the next two make the double tap.
            press(KEY4);
            press(KEY4);
            press(KEY4);
            for (long end = System.currentTimeMillis() + 300; !dashed && System.currentTimeMillis() < end;) {
                dashed = hero.state == 8;
                Thread.sleep(1);
            }
        }
        assertEquals("the dash costs 30 MP", mp - 30, hero.stats[1]);
        awaitIdle();
        assertTrue("12 frames of 12 px, besides the steps", x - hero.posX >= 144);
    }

    @Test
    public void job07TransformWithAFullEnergyBarWhichThenDrains() throws Throwable {
        play("transform");
    }

    static void transform() throws InterruptedException {
        final Player2 hero = GameCanvas.hero;
        // As the red souls do.
        hero.stats[2] = GameCanvas.maxStats[2];
        final byte[][] normal = GameResources.roleFlags;
        pressUntil(KEY7, "transformed", new Condition() {
            public boolean holds() {
                return GameCanvas.powerMode;
            }
        });
        await("the power form (role.cl) swapped in", new Condition() {
            public boolean holds() {
                return GameResources.roleFlags != normal && hero.state == 1;
            }
        });
        final byte[][] power = GameResources.roleFlags;
        // 4 every 16 frames; hero.spellCooldown counts the frames (it stops at 50).
        await("drained once", new Condition() {
            public boolean holds() {
                return hero.stats[2] == 96;
            }
        });
        assertEquals(92, awaitChange(2, 96));
        hero.spellCooldown = 0;
        assertEquals(88, awaitChange(2, 92));
        assertFrames(16, hero.spellCooldown);
        hero.stats[2] = 4;
        await("back to normal at 0", new Condition() {
            public boolean holds() {
                return !GameCanvas.powerMode && hero.stats[2] == 0 && GameResources.roleFlags != power
                        && hero.state == 1;
            }
        });
    }

    @Test
    public void job08JumpOntoTheMovingPlatformAndRideIt() throws Throwable {
        play("platform");
    }

    static void platform() throws InterruptedException {
        final Player2 hero = GameCanvas.hero;
        final Monster platform = GameCanvas.monsters[2];
        assertEquals(3, platform.kind);
        holdUntil(KEY6, "under the platform", new Condition() {
            public boolean holds() {
                return hero.posX >= 340;
            }
        });
        final int top = platform.posY - platform.height + 1;
        for (int tries = 0; hero.posY != top; tries++) {
            assertTrue("not on the platform", tries < 10);
            awaitIdle();
            await("the platform overhead", new Condition() {
                public boolean holds() {
                    return Math.abs(platform.posX - hero.posX) < 8;
                }
            });
            press(KEY2);
            awaitIdle();
        }
        final int x = hero.posX, px = platform.posX;
        // The rider also takes a 2 px step right in the frame where the platform's 81-frame cycle
        // restarts without a move.
        await("carried along", new Condition() {
            public boolean holds() {
                return Math.abs(platform.posX - px) >= 10 && Math.abs(platform.posX - px - (hero.posX - x)) <= 2;
            }
        });
        assertEquals(top, hero.posY);
        // On through the switch and the door it opens into region 2.
        holdUntil(KEY6, "in region 2", new Condition() {
            public boolean holds() {
                return GameCanvas.regionIndex == 2;
            }
        });
        awaitPlay();
    }

    @Test
    public void job09WalkUpASlopeAndLandOnIt() throws Throwable {
        play("slope");
    }

    static void slope() throws InterruptedException {
        enterRegion(5);
        final Player2 hero = GameCanvas.hero;
        awaitIdle();
        // Region 5's slope rises from (96, 244) to (160, 180): y = 340 - x on it.
        holdUntil(KEY6, "up the slope", new Condition() {
            public boolean holds() {
                return hero.posX >= 130;
            }
        });
        awaitIdle();
        int y = hero.posY;
        assertTrue("climbed " + y, y < FLOOR - 25);
        Thread.sleep(200);
        assertEquals("stands on it", y, hero.posY);
        pressUntil(KEY2, "jumped", new Condition() {
            public boolean holds() {
                return hero.state != 1 && hero.state != 0;
            }
        });
        awaitIdle();
        assertEquals("landed on the slope", 340 - hero.posX, hero.posY);
        holdUntil(KEY4, "down the slope", new Condition() {
            public boolean holds() {
                return hero.posX <= 60;
            }
        });
        awaitIdle();
        assertEquals(FLOOR, hero.posY);
    }

    @Test
    public void job10HudShowsTheBarsAndSoulsAndMpRegenerates() throws Throwable {
        play("regenerate");
        // HP 150 of 300 on a 52 px bar: 26 px; MP 53 of 100 on 52 px: 27; energy 50 of 100 on
        // 50 px: 25 from x 9; 1234 souls: four 6 px digits.
        for (long end = System.currentTimeMillis() + 1000; !hud(26, 27, 25, 4);) {
            assertTrue("HUD " + hudRead, System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
        play("regenerateToTheTop");
    }

    static void regenerate() throws InterruptedException {
        Player2 hero = GameCanvas.hero;
        hero.stats[0] = 150;
        hero.stats[2] = 50;
        GameCanvas.coins = 1234;
        hero.stats[1] = 47;
        assertEquals(50, awaitChange(1, 47));
        hero.spellCooldown = 0;
        assertEquals(53, awaitChange(1, 50));
        assertFrames(31, hero.spellCooldown);
    }

    static void regenerateToTheTop() throws InterruptedException {
        GameCanvas.hero.stats[1] = 99;
        assertEquals(100, awaitChange(1, 99));
    }

    static String hudRead;

    /** Reads the HUD off the screen: the HP, MP and energy fills and the soul count's digits. */
    static boolean hud(int hp, int mp, int energy, int digits) {
        // The energy fill starts at x 9 and its frame (dark 0x00252b inside) at x 11.
        int hpRun = run(10, 8, 0xdc2828), mpRun = run(15, 8, 0x285ae6), energyRun = run(30, 11, 0x1e6e3c) + 2;
        int white = 0;
        int[] row = screenRow(12);
        for (int x = 188; x < 240; x++) {
            white += (row[x] & 0xffffff) == 0xffffff ? 1 : 0;
        }
        boolean frame = (screenRow(30)[9 + energyRun] & 0xffffff) == 0x00252b;
        hudRead = hpRun + " " + mpRun + " " + energyRun + " " + frame + " " + white / 6;
        return hpRun == hp && mpRun == mp && energyRun == energy && frame && white == digits * 6;
    }

    static int run(int y, int x0, int colour) {
        int[] row = screenRow(y);
        int x = x0;
        while (x < 240 && (row[x] & 0xffffff) == colour) {
            x++;
        }
        return x - x0;
    }

    @Test
    public void rule1DashAndSpellNeedLearningAndMp() throws Throwable {
        play("noDashOrSpell");
    }

    static void noDashOrSpell() throws InterruptedException {
        GameCanvas.dashLearned = false;
        GameCanvas.spellLearned = false;
        tryDashAndSpell("not learned", 100);
        assertEquals(100, GameCanvas.hero.stats[1]);
        GameCanvas.dashLearned = true;
        GameCanvas.spellLearned = true;
        tryDashAndSpell("29 MP", 29);
    }

    /** Three taps on 6 (the first may only turn the hero round), then 9, with the MP given. */
    static void tryDashAndSpell(String why, int mp) throws InterruptedException {
        Player2 hero = GameCanvas.hero;
        awaitIdle();
        hero.regenTimer = 0;
        hero.stats[1] = (short) mp;
        int x = hero.posX;
        press(KEY6);
        press(KEY6);
        press(KEY6);
        awaitIdle();
        assertTrue("three steps, no dash with " + why, hero.posX - x >= 15 && hero.posX - x < 100);
        hero.regenTimer = 0;
        press(KEY9);
        awaitIdle();
        assertEquals("no MP spent with " + why, mp, hero.stats[1]);
    }

    @Test
    public void rule2TheSpellWaitsForItsCooldown() throws Throwable {
        play("cooldown");
    }

    static void cooldown() throws InterruptedException {
        final Player2 hero = GameCanvas.hero;
        final Special blade = GameCanvas.specials[0];
        awaitIdle();
        hero.regenTimer = 0;
        hero.stats[1] = 100;
        pressUntil(KEY9, "cast", new Condition() {
            public boolean holds() {
                return hero.stats[1] < 100;
            }
        });
        await("the blade thrown", new Condition() {
            public boolean holds() {
                return blade.active;
            }
        });
        // The blade is gone at once (as off screen): only the cooldown holds the next spell back.
        blade.active = false;
        press(KEY9);
        assertTrue("within 16 frames", hero.spellCooldown <= 15);
        assertEquals("no spell before the cooldown", 70, hero.stats[1]);
        await("cooled down", new Condition() {
            public boolean holds() {
                return hero.spellCooldown > 15;
            }
        });
        final int mp = hero.stats[1];
        pressUntil(KEY9, "cast again", new Condition() {
            public boolean holds() {
                return hero.stats[1] < mp;
            }
        });
    }

    @Test
    public void rule3TransformNeedsAFullEnergyBar() throws Throwable {
        play("noTransform");
    }

    static void noTransform() throws InterruptedException {
        Player2 hero = GameCanvas.hero;
        awaitIdle();
        hero.stats[2] = (short) (GameCanvas.maxStats[2] - 1);
        press(KEY7);
        press(KEY7);
        assertFalse(GameCanvas.powerMode);
    }

    // Helpers (they run in the game's class loader).

    /** Holds the key down until the condition holds, then lets it go. */
    static void holdUntil(int key, String what, Condition condition) throws InterruptedException {
        GameMidlet.gameScreen.keyPressed(key);
        try {
            await(what, condition);
        } finally {
            GameMidlet.gameScreen.keyReleased(key);
        }
    }

    /** Waits for the hero to stand idle (state 1). */
    static void awaitIdle() throws InterruptedException {
        await("hero idle", new Condition() {
            public boolean holds() {
                return GameCanvas.hero.state == 1;
            }
        });
    }

    /** Waits for hero.stats[stat] to leave the value, and returns the new one. */
    static int awaitChange(int stat, int value) throws InterruptedException {
        short[] stats = GameCanvas.hero.stats;
        for (long end = System.currentTimeMillis() + 10000; stats[stat] == value;) {
            assertTrue("stat " + stat + " stays " + value, System.currentTimeMillis() < end);
            Thread.sleep(1);
        }
        return stats[stat];
    }

    static void assertFrames(int expected, int frames) {
        assertTrue(frames + " frames, expected " + expected, Math.abs(frames - expected) <= 2);
    }

    /** Closes the first-pickup tips while the loot flies to the hero and is taken. */
    static void collectLoot() throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; GameCanvas.screenState == 19 || flyingLoot();) {
            assertTrue("loot not taken", System.currentTimeMillis() < end);
            if (GameCanvas.screenState == 19) {
                press(FIRE);
            }
            Thread.sleep(20);
        }
    }

    static boolean flyingLoot() {
        for (int i = 0; i < GameCanvas.bullets.length; i++) {
            Bullet b = GameCanvas.bullets[i];
            if (b.active && b.kind == 2 && (b.state == 1 || b.state == 2 || b.state == 4)) {
                return true;
            }
        }
        return false;
    }

    /** Walks up to the enemy (items[0]) until it is within 40 px ahead, and waits for the hero to stand. */
    static void faceEnemy() throws InterruptedException {
        final Player2 hero = GameCanvas.hero;
        final Item enemy = GameCanvas.items[0];
        collectLoot();
        awaitIdle();
        final int facing = enemy.posX > hero.posX ? 0 : 1;
        if (Math.abs(enemy.posX - hero.posX) > 40 || hero.facing != facing) {
            holdUntil(facing == 0 ? KEY6 : KEY4, "at the enemy", new Condition() {
                public boolean holds() {
                    return hero.state == 2 && hero.facing == facing && Math.abs(enemy.posX - hero.posX) <= 40
                            || GameCanvas.screenState != 5;
                }
            });
            collectLoot();
            awaitIdle();
        }
        // A press within 4 frames of the last attack would go on with its combo.
        frames(5);
    }

    /** Waits for n frames of play, counted by hero.spellCooldown (which stops at 50). */
    static void frames(final int n) throws InterruptedException {
        GameCanvas.hero.spellCooldown = 0;
        await(n + " frames", new Condition() {
            public boolean holds() {
                return GameCanvas.hero.spellCooldown >= n;
            }
        });
    }

    /**
     * Attacks the enemy from the given hero state (20 on the ground, 12 crouched, 15 in the air)
     * until a hit lands, and returns the hit spark's variant (the combo step). With chain set, 5
     * goes down the moment the previous ground attack ends. The enemy is set to 100 hp before
     * each try, so that it outlives all of them.
     */
    static int hitEnemy(int attackState, boolean chain) throws InterruptedException {
        final Player2 hero = GameCanvas.hero;
        final Item enemy = GameCanvas.items[0];
        for (int tries = 0;; tries++) {
            assertTrue("no hit from state " + attackState, tries < 20);
            if (chain) {
                for (long end = System.currentTimeMillis() + 2000; hero.state == 20 && System.currentTimeMillis() < end;) {
                    Thread.sleep(1);
                }
                chain = false;
            } else {
                // Its blows take 50 HP each: the hero is healed for each try.
                hero.stats[0] = GameCanvas.maxStats[0];
                faceEnemy();
                if (attackState == 12) {
                    pressUntil(KEY8, "crouched", new Condition() {
                        public boolean holds() {
                            return hero.state == 10;
                        }
                    });
                } else if (attackState == 15) {
                    pressUntil(KEY2, "jumped", new Condition() {
                        public boolean holds() {
                            return hero.state == 5;
                        }
                    });
                    await("falling", new Condition() {
                        public boolean holds() {
                            return hero.state == 6 && hero.posY >= 205 || hero.state != 5 && hero.state != 6;
                        }
                    });
                }
            }
            enemy.hp = 100;
            GameMidlet.gameScreen.keyPressed(KEY5);
            int seen = -1, spark = -1;
            for (long end = System.currentTimeMillis() + 600; System.currentTimeMillis() < end && spark < 0;) {
                if (enemy.hp == 100) {
                    seen = hero.state;
                } else {
                    spark = spark();
                }
                Thread.sleep(1);
            }
            GameMidlet.gameScreen.keyReleased(KEY5);
            if (hero.state == 10 || hero.state == 12) {
                pressUntil(KEY2, "stood up", new Condition() {
                    public boolean holds() {
                        return hero.state != 10 && hero.state != 12;
                    }
                });
            }
            if (enemy.hp != 100) {
                assertEquals(attackState, seen);
                assertEquals("hits of attackPower[0]", 0, (100 - enemy.hp) % GameCanvas.attackPower[0]);
                return spark;
            }
        }
    }

    /** The highest variant among the hit sparks (kind 0 Bullets) on screen, or -1. */
    static int spark() {
        int spark = -1;
        for (int i = 0; i < GameCanvas.bullets.length; i++) {
            Bullet b = GameCanvas.bullets[i];
            if (b.active && b.kind == 0) {
                spark = Math.max(spark, b.state);
            }
        }
        return spark;
    }
}
