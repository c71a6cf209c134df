package com.quavara.demon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Issues 12 and 18: upgrades, the pause menu, the shop and its payment form, death, the level
 * paywall and the purchases kept over a restart.
 * The tests run in name order on one game, each from where the one before left it: job1a starts a new
 * game (saved at region 0) and steps into the quiet region 2, where job1b and job2 play; job2 quits
 * to the main menu; job3a continues the save in region 0, where job3b, job3c and job4 play; job4 ends
 * on the main menu; job5 continues and goes to region 16; job6 buys in region 17 and restarts the
 * MIDlet on the same record stores. Payment forms are worked as the phone does:
 * their commands run serially with the display's events.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopAndDeathJobsTest extends GameTestBase {
    static final String SHOP = "\u8fdb\u5165\u5546\u57ce", RESUME = "\u7ee7\u7eed\u6e38\u620f", SOUND = "\u58f0\u97f3:",
            TO_MENU = "\u8fd4\u56de\u4e3b\u83dc\u5355", CONTINUE = "\u7ee7\u7eed", NEW_GAME = "\u65b0\u6e38\u620f",
            UNLOCK = "\u5f00\u901a\u5173\u5361\u573a\u666f";
    static final String NO_SPELL = "\u6ca1\u6709\u5b66\u4f1a\u7075\u672f\u65e0\u6cd5\u5347\u7ea7",
            WAITING = "\u6b63\u5728\u8bf7\u6c42\u4ed8\u8d39,\u8bf7\u7a0d\u5019...", PAID = "\u652f\u4ed8\u6210\u529f!";

    // --- helpers (run inside the game loader) ---

    /**
     * One press as on a phone: the key stays down until a frame has taken it in. Its effect then
     * shows, or a stalled frame dropped it (the game clears its key events at each frame's end).
     */
    static void tap(int keyCode) throws Exception {
        final int bit = GameResources.keyToBit(keyCode);
        GameMidlet.gameScreen.keyPressed(keyCode);
        try {
            await("a frame takes key " + keyCode, new Condition() {
                public boolean holds() {
                    return (((Integer) field("keysPressed")).intValue() & bit) == 0;
                }
            });
        } finally {
            GameMidlet.gameScreen.keyReleased(keyCode);
        }
    }

    /** Taps the key until the condition holds (a dropped press is made again). */
    static void tapUntil(int keyCode, String what, Condition done) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; !done.holds();) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(what);
            }
            tap(keyCode);
        }
    }

    static void leave(final int state, int keyCode) throws Exception {
        tapUntil(keyCode, "still on screen " + state, new Condition() {
            public boolean holds() {
                return GameCanvas.screenState != state;
            }
        });
    }

    static void toScreen(int state, int keyCode) throws Exception {
        tapUntil(keyCode, "screen " + state, onScreen(state));
    }

    /** In the main or pause menu: moves the cursor to the item and confirms until done. */
    static void choose(final String item, String what, Condition done) throws Exception {
        await("menu items", new Condition() {
            public boolean holds() {
                return GameCanvas.menuItems != null;
            }
        });
        tapUntil(DOWN, "menu item " + item, new Condition() {
            public boolean holds() {
                return GameCanvas.menuItems[GameCanvas.menuCursor].equals(item);
            }
        });
        tapUntil(FIRE, what, done);
    }

    static Condition onScreen(final int state) {
        return new Condition() {
            public boolean holds() {
                return GameCanvas.screenState == state;
            }
        };
    }

    /** Moves the upgrade screen's cursor down to the row. */
    static void toRow(final int row) throws Exception {
        tapUntil(DOWN, "row " + row, new Condition() {
            public boolean holds() {
                return ((Short) field("selectedStat")).shortValue() == row;
            }
        });
    }

    /**
     * Holds the key until the screen changes to the given one, then lets the frame that changed it
     * finish (a tap on #, a key the game never reads, is taken in at that frame's end).
     */
    static void holdUntil(int keyCode, int state) throws Exception {
        GameMidlet.gameScreen.keyPressed(keyCode);
        try {
            awaitScreen(state);
        } finally {
            GameMidlet.gameScreen.keyReleased(keyCode);
        }
        tap('#');
    }

    static String popup() {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < GameCanvas.popupLines.length; i++) {
            text.append(GameCanvas.popupLines[i]);
        }
        return text.toString();
    }

    static String text(Form form) {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < form.size(); i++) {
            text.append(((StringItem) form.get(i)).getText());
        }
        return text.toString();
    }

    static void awaitShown(final Displayable displayable) throws InterruptedException {
        await("shown: " + displayable, new Condition() {
            public boolean holds() {
                return GameMidlet.display.getCurrent() == displayable;
            }
        });
    }

    /** A press on a form's command, run as the phone runs it: serially with the display's events. */
    static class CommandPress implements Runnable {
        final Command command;
        final PurchaseForm form = GameCanvas.paymentForm;
        final Displayable shown = GameMidlet.display.getCurrent();
        volatile boolean done;

        CommandPress(String name) throws Exception {
            Field field = PurchaseForm.class.getDeclaredField(name);
            field.setAccessible(true);
            command = (Command) field.get(null);
        }

        public void run() {
            form.commandAction(command, shown);
            done = true;
        }
    }

    /** Presses the payment form's command (one of its private static Command fields). */
    static void command(String name) throws Exception {
        final CommandPress press = new CommandPress(name);
        GameMidlet.display.callSerially(press);
        await("command " + name, new Condition() {
            public boolean holds() {
                return press.done;
            }
        });
    }

    /** The user confirms on the shop, the death offer or the paywall: the payment form opens. */
    static PurchaseForm openForm() throws Exception {
        // The screen stays as it is under the form.
        final PurchaseForm before = GameCanvas.paymentForm;
        tapUntil(FIRE, "payment form", new Condition() {
            public boolean holds() {
                return GameCanvas.paymentForm != before;
            }
        });
        return GameCanvas.paymentForm;
    }

    /**
     * The user buys from the open payment form: Buy, the network notice, OK, which sends the request
     * to the billing service; the form then says it is waiting.
     */
    static PurchaseForm buy(String item, int price) throws Exception {
        final PurchaseForm form = GameCanvas.paymentForm;
        awaitShown(form);
        assertTrue(text(form), text(form).indexOf(item) > 0);
        assertTrue(text(form), text(form).indexOf("\u652f\u4ed8\u91d1\u989d\uff1a" + price + "\u5143") >= 0);
        command("cmdBuy");
        await("network notice", new Condition() {
            public boolean holds() {
                return GameMidlet.display.getCurrent() instanceof Form
                        && "\u8054\u7f51\u63d0\u793a".equals(GameMidlet.display.getCurrent().getTitle());
            }
        });
        command("cmdConfirm");
        awaitShown(form);
        assertTrue(text(form).endsWith(WAITING));
        return form;
    }

    /** Back on the payment form: the canvas comes back. */
    static void back() throws Exception {
        command("cmdBack");
        awaitShown(GameMidlet.gameScreen);
    }

    /** What can be bought: revive, souls, maxima and their stock, the level unlock. */
    static String goods() {
        return GameCanvas.reviveCount + " " + GameCanvas.coins + " " + GameCanvas.maxStats[0] + " "
                + GameCanvas.maxStats[1] + " " + GameCanvas.maxStats[2] + " " + GameCanvas.upgradeStock[0]
                + GameCanvas.upgradeStock[1] + GameCanvas.upgradeStock[2] + " " + GameCanvas.levelUnlocked;
    }

    static void skipCutscene() throws Exception {
        tapUntil(RIGHT_SOFT, "cutscene skipped", new Condition() {
            public boolean holds() {
                return !GameCanvas.inCutscene;
            }
        });
    }

    // --- the jobs ---

    @Test
    public void job1aUpgradeScreenSpendsSoulsAndOffersTheShopWhenOut() throws Throwable {
        play("upgrade");
    }

    static void upgrade() throws Exception {
        toMainMenu();
        choose(NEW_GAME, "new game", onScreen(4));
        awaitPlay();
        // The user skips the opening cutscene; then the test steps into region 2, where nothing attacks.
        skipCutscene();
        enterRegion(2);
        GameCanvas.coins = 1500;
        GameCanvas.spellLearned = true;
        toScreen(17, LEFT_SOFT);
        toScreen(5, RIGHT_SOFT);
        toScreen(17, LEFT_SOFT);
        // Each of the four skills takes souls.
        for (int row = 0; row < 4; row++) {
            toRow(row);
            final int skill = row, coins = GameCanvas.coins;
            tapUntil(FIRE, "souls into row " + row, new Condition() {
                public boolean holds() {
                    return GameCanvas.skills[skill][1] > 0;
                }
            });
            assertEquals(coins - GameCanvas.coins, GameCanvas.skills[row][1]);
        }
        // Attack (row 1) up to its threshold of 1000: level 1, attack power 20, the level message, and
        // the next level needs twice as much.
        toRow(1);
        int coins = GameCanvas.coins + GameCanvas.skills[1][1];
        holdUntil(FIRE, 20);
        assertEquals(1, GameCanvas.skills[1][3]);
        assertEquals(20, GameCanvas.attackPower[0]);
        assertEquals(GameDataTables.BUY[1][0], popup());
        assertEquals(2000, GameCanvas.skills[1][2]);
        assertEquals(coins - 1000, GameCanvas.coins);
        leave(20, FIRE);
        assertEquals(17, GameCanvas.screenState);
        // Out of souls: the message offers the shop, which opens on the soul pack.
        holdUntil(FIRE, 20);
        assertEquals(0, GameCanvas.coins);
        assertEquals(GameDataTables.BUY[4][0], popup());
        leave(20, FIRE);
        assertEquals(6, GameCanvas.screenState);
        assertEquals(1, GameCanvas.shopIndex);
        toScreen(16, RIGHT_SOFT);
        awaitMenu(16);
        toScreen(5, RIGHT_SOFT);
    }

    @Test
    public void job1bUpgradeGuardsTheSpellTheLevelCapAndTheLastSouls() throws Throwable {
        play("upgradeGuards");
    }

    static void upgradeGuards() throws Exception {
        // From play (job1a: no souls left, the cursor on attack).
        toScreen(17, LEFT_SOFT);
        // Without the spell its two rows take nothing, with souls or without, and the message leads
        // back to the upgrade screen, never to the shop.
        GameCanvas.spellLearned = false;
        GameCanvas.coins = 100;
        toRow(2);
        int progress = GameCanvas.skills[2][1];
        toScreen(20, FIRE);
        assertEquals(NO_SPELL, popup());
        assertEquals(100, GameCanvas.coins);
        assertEquals(progress, GameCanvas.skills[2][1]);
        leave(20, FIRE);
        GameCanvas.coins = 0;
        toRow(3);
        toScreen(20, FIRE);
        assertEquals(NO_SPELL, popup());
        leave(20, FIRE);
        assertEquals(17, GameCanvas.screenState);
        // At its level cap a skill takes nothing more.
        GameCanvas.coins = 100;
        GameCanvas.skills[0][3] = GameCanvas.skillMaxLevels[0];
        toRow(0);
        toScreen(20, FIRE);
        assertEquals(GameDataTables.BUY[0][2], popup());
        assertEquals(100, GameCanvas.coins);
        leave(20, FIRE);
        // Fewer souls than a step (20 for attack's threshold of 2000): the last ones go in.
        GameCanvas.coins = 3;
        toRow(1);
        progress = GameCanvas.skills[1][1];
        holdUntil(FIRE, 20);
        assertEquals(0, GameCanvas.coins);
        assertEquals(progress + 3, GameCanvas.skills[1][1]);
        toScreen(17, RIGHT_SOFT);
        toScreen(5, RIGHT_SOFT);
    }

    @Test
    public void job2PauseMenuResumesTogglesSoundHoldsWhenHiddenAndQuits() throws Throwable {
        play("pauseMenu");
    }

    static void awaitLabel(final String label) throws InterruptedException {
        await("sound label " + label, new Condition() {
            public boolean holds() {
                return label.equals(field("soundLabel"));
            }
        });
    }

    static void pauseMenu() throws Exception {
        // From play; the sound is off since the prompt at start.
        toScreen(16, RIGHT_SOFT);
        awaitMenu(16);
        assertArrayEquals(new String[] {SHOP, RESUME, SOUND, "\u5e2e\u52a9", "\u5173\u4e8e", TO_MENU},
                GameCanvas.menuItems);
        toScreen(5, RIGHT_SOFT);
        toScreen(16, RIGHT_SOFT);
        awaitMenu(16);
        awaitLabel("\u5173");
        choose(SOUND, "sound on", music(true));
        awaitLabel("\u5f00");
        tapUntil(FIRE, "sound off", new Condition() {
            public boolean holds() {
                return GameCanvas.music == null;
            }
        });
        awaitLabel("\u5173");
        tapUntil(FIRE, "sound on again", music(true));
        choose(RESUME, "resumed", onScreen(5));
        // The phone hides the game during play: the pause menu comes up and the music stops; showing
        // the game again keeps the pause menu and the music plays on.
        GameMidlet.display.setCurrent(new Form("call"));
        awaitScreen(16);
        await("music stopped", music(false));
        GameMidlet.display.setCurrent(GameMidlet.gameScreen);
        await("music playing", music(true));
        assertEquals(16, GameCanvas.screenState);
        awaitMenu(16);
        choose(TO_MENU, "main menu", onScreen(3));
        await("menu music", music(true));
    }

    /** From the main menu: Continue, skipping the opening cutscene of region 0 if it plays. */
    static void continueGame() throws Exception {
        awaitMenu(3);
        choose(CONTINUE, "continue", onScreen(4));
        awaitPlay();
        skipCutscene();
    }

    static final String[] GOODS = {"\u539f\u5730\u590d\u6d3b", "\u5c0f\u5305\u9ec4\u9b42", "\u5927\u5305\u9ec4\u9b42",
        "\u751f\u547d\u4e0a\u9650\u503c", "\u9b54\u6cd5\u4e0a\u9650\u503c", "\u80fd\u91cf\u4e0a\u9650\u503c"};
    static final int[] PRICES = {1, 1, 2, 2, 2, 2};

    static void toShop() throws Exception {
        toScreen(16, RIGHT_SOFT);
        awaitMenu(16);
        choose(SHOP, "shop", onScreen(6));
    }

    static void toShopRow(final int row) throws Exception {
        tapUntil(DOWN, "shop row " + row, new Condition() {
            public boolean holds() {
                return GameCanvas.shopIndex == row;
            }
        });
    }

    /** From the shop back to play through the pause menu. */
    static void shopToPlay() throws Exception {
        toScreen(16, RIGHT_SOFT);
        awaitMenu(16);
        toScreen(5, RIGHT_SOFT);
    }

    @Test
    public void job3aShopRowsOpenThePaymentFormWhichStaysUnpaid() throws Throwable {
        play("shopUnpaid");
    }

    static void shopUnpaid() throws Exception {
        // From the main menu (job2).
        continueGame();
        String goods = goods();
        toShop();
        assertEquals(0, GameCanvas.shopIndex);
        assertEquals(GOODS.length * 3, GameDataTables.intro.length);
        for (int row = 0; row < GOODS.length; row++) {
            toShopRow(row);
            PurchaseForm form = openForm();
            buy(GOODS[row], PRICES[row]);
            assertTrue(text(form).indexOf(GameDataTables.intro[row * 3 + 1]) > 0);
            // The billing stand-in never answers: nothing is granted.
            assertEquals(goods, goods());
            assertFalse(text(form).endsWith(PAID));
            back();
            assertEquals(6, GameCanvas.screenState);
        }
        toShopRow(0);
        shopToPlay();
    }

    @Test
    public void job3bAPayingServiceGetsEachRowGrantedAndWritesPayData() throws Throwable {
        play("shopPaid");
    }

    static void shopPaid() throws Exception {
        // From play. This test plays a paying billing service: it answers each request the form sends.
        toShop();
        for (int row = 0; row < GOODS.length; row++) {
            toShopRow(row);
            for (int time = 0; time < (row < 3 ? 1 : 3); time++) {
                PurchaseForm form = openForm();
                buy(GOODS[row], PRICES[row]);
                int coins = GameCanvas.coins, stat = Math.max(row - 3, 0);
                int max = GameCanvas.maxStats[stat], bar = GameCanvas.hero.barWidths[stat];
                form.onPaymentSuccess(0, "");
                assertTrue(text(form).endsWith(PAID));
                if (row == 0) {
                    assertEquals(1, GameCanvas.reviveCount);
                } else if (row < 3) {
                    assertEquals(coins + (row == 1 ? 1000 : 2500), GameCanvas.coins);
                } else {
                    // The shop says: max HP +40, max MP and energy +24; the bar grows by 4.
                    assertEquals(max + (row == 3 ? 40 : 24), GameCanvas.maxStats[stat]);
                    assertEquals(bar + 4, GameCanvas.hero.barWidths[stat]);
                    assertEquals(2 - time, GameCanvas.upgradeStock[stat]);
                }
                back();
                assertEquals(6, GameCanvas.screenState);
            }
        }
        // The purchase record holds what was bought.
        DataInputStream record = new DataInputStream(new ByteArrayInputStream(record("payData")));
        assertEquals(1, record.readByte());
        for (int i = 0; i < 3; i++) {
            assertEquals(0, record.readByte());
        }
        assertEquals(GameCanvas.coins, record.readInt());
        for (int i = 0; i < 3; i++) {
            assertEquals(GameCanvas.hero.barWidths[i], record.readShort());
        }
        for (int i = 0; i < 3; i++) {
            assertEquals(GameCanvas.maxStats[i], record.readShort());
        }
        assertFalse(record.readBoolean());
    }

    @Test
    public void job3cShopSellsOneReviveAtATimeAndEachMaximumThrice() throws Throwable {
        play("shopGuards");
    }

    static void shopGuards() throws Exception {
        // In the shop (job3b: a revive held, every maximum bought three times): those rows refuse.
        int[] rows = {0, 3, 4, 5};
        PurchaseForm form = GameCanvas.paymentForm;
        for (int i = 0; i < rows.length; i++) {
            toShopRow(rows[i]);
            toScreen(20, FIRE);
            assertEquals(GameDataTables.BUY[6][rows[i]], popup());
            assertSame(form, GameCanvas.paymentForm);
            toScreen(6, FIRE);
        }
        shopToPlay();
    }

    /** The hero takes a blow as large as his HP once his short guard after the last blow is over. */
    static void die() throws InterruptedException {
        await("hero open to a blow", new Condition() {
            public boolean holds() {
                return !GameCanvas.hitInvulnerable;
            }
        });
        GameCanvas.hero.takeDamage((byte) 0, GameCanvas.hero.stats[0]);
        awaitScreen(12);
    }

    @Test
    public void job4DeathOffersTheReviveThenTheContinueQuestion() throws Throwable {
        play("death");
    }

    static void death() throws Exception {
        // From play, with the revive bought in job3b: use it and stand up with full HP and MP.
        GameCanvas.hero.stats[1] = 1;
        die();
        assertEquals(GameDataTables.BUY[7][1], popup());
        toScreen(5, FIRE);
        assertEquals(0, GameCanvas.reviveCount);
        assertEquals(GameCanvas.maxStats[0], GameCanvas.hero.stats[0]);
        assertEquals(GameCanvas.maxStats[1], GameCanvas.hero.stats[1]);
        assertEquals(1, GameCanvas.hero.state);
        // None held: the offer to buy one opens the form, which stays unpaid; Back on it leads to
        // the continue question, whose confirm reloads the last save (region 0, from the new game).
        die();
        assertEquals(GameDataTables.BUY[7][0], popup());
        openForm();
        buy(GOODS[0], 1);
        assertEquals(0, GameCanvas.reviveCount);
        back();
        awaitScreen(11);
        assertNotNull("the question's box is drawn", GameResources.warnImage);
        toScreen(4, FIRE);
        awaitPlay();
        assertEquals(0, GameCanvas.regionIndex);
        assertEquals(GameCanvas.maxStats[0], GameCanvas.hero.stats[0]);
        // Back on the offer leads to the question too, and Back there to the main menu.
        die();
        toScreen(11, RIGHT_SOFT);
        toScreen(3, RIGHT_SOFT);
    }

    @Test
    public void job5PaywallAtRegion16StaysClosedUnpaidAndOpensWhenPaid() throws Throwable {
        play("paywall");
    }

    /** Waits for the hero to stand at the height (a floor or ledge). */
    static void awaitStanding(final int y) throws InterruptedException {
        await("hero standing at y " + y, new Condition() {
            public boolean holds() {
                return GameCanvas.hero.posY == y && GameCanvas.hero.state != 5 && GameCanvas.hero.state != 6;
            }
        });
    }

    static void jump(int keyCode, int ledge) throws Exception {
        final int y = GameCanvas.hero.posY;
        tapUntil(keyCode, "jump", new Condition() {
            public boolean holds() {
                return GameCanvas.hero.posY < y;
            }
        });
        awaitStanding(ledge);
    }

    static void paywall() throws Exception {
        // From the main menu (job4).
        continueGame();
        toPaywall();
        holdUntil(LEFT, 29);
        assertEquals(GameDataTables.BUY[8][0], popup());
        // Back: the hero steps back; the exit asks again.
        toScreen(5, RIGHT_SOFT);
        holdUntil(LEFT, 29);
        // Unpaid: the payment form waits, Back returns to play, and the exit stays closed.
        openForm();
        buy(UNLOCK, 5);
        back();
        assertFalse(GameCanvas.levelUnlocked);
        awaitScreen(5);
        holdUntil(LEFT, 29);
        assertEquals(16, GameCanvas.regionIndex);
        // Paid (this test plays the paying billing service): the exit opens on region 17.
        openForm();
        buy(UNLOCK, 5).onPaymentSuccess(0, "");
        assertTrue(GameCanvas.levelUnlocked);
        back();
        awaitScreen(5);
        leftToRegion17();
    }

    /**
     * Region 16, fresh: the hero stands below two ledges; the exit at the top left (x 40, y 116)
     * leads on to region 17 only once the levels are unlocked. Up the ledges, to the right of the exit.
     */
    static void toPaywall() throws Exception {
        enterRegion(16);
        awaitStanding(244);
        GameMidlet.gameScreen.keyPressed(RIGHT);
        await("a run-up", new Condition() {
            public boolean holds() {
                return GameCanvas.hero.posX >= 55;
            }
        });
        GameMidlet.gameScreen.keyReleased(RIGHT);
        jump('3', 180);
        jump('1', 116);
    }

    /** Left through the open exit: region 17 is entered without the paywall's question. */
    static void leftToRegion17() throws Exception {
        GameMidlet.gameScreen.keyPressed(LEFT);
        await("region 17", new Condition() {
            public boolean holds() {
                return GameCanvas.regionIndex == 17;
            }
        });
        GameMidlet.gameScreen.keyReleased(LEFT);
        awaitPlay();
    }

    @Test
    public void job6PaidUnlockAndAHeldReviveSurviveARestart() throws Throwable {
        play("buyRevive");
        play(startMidlet(), "paidAfterRestart");
    }

    static void buyRevive() throws Exception {
        // In region 17 (job5), the paying service grants a revive.
        toShop();
        toShopRow(0);
        openForm();
        buy(GOODS[0], 1).onPaymentSuccess(0, "");
        back();
        assertEquals(1, GameCanvas.reviveCount);
    }

    static void paidAfterRestart() throws Exception {
        // The restarted MIDlet reads the purchases back: Continue, and region 16's exit leads on.
        toMainMenu();
        continueGame();
        toPaywall();
        leftToRegion17();
        assertEquals(1, GameCanvas.reviveCount);
    }
}
