package com.quavara.demon;

import javax.microedition.lcdui.Graphics;

/**
 * Behaviour and drawing are chosen by kind, and state picks the step within that kind. x is the
 * horizontal centre and y the bottom edge, as the rectangles built from x - (width >> 1) and y -
 * height show. Snapping the player with player.y = y - height + 1 puts the player's bottom one
 * pixel below this actor's top edge; every standable kind uses that expression.
 */
public final class Monster extends Actor {

    /**
     * Runs once per frame. A kind with no case here, such as 36, gets no update at all. Several
     * kinds read and write shared GameScreen flags (bossIntro, hitFlag, loadFlag, sceneTriggered,
     * stageEnded), so the order in which actors update decides which write is seen last in a
     * frame.
     */
    public final void updateState() {

        Monster e = null;

        // While verifyCheck1 reports true, no kind moves or animates. updateSwitch has its own
        // separate check.
        if (GameScreen.verifyCheck1()) return;

        int type = kind;
        switch (type) {

        case 0: {
            {
                e = this;
                switch (e.state) {

                    case 0:
                        e.animate(true, e.state, GameUtil.animFrames[e.kind]);
                        {
                            int facing = e.facing;
                            // Facing 2 widens the horizontal trigger from 30 to 54 pixels. The
                            // player must also be below this actor (larger y) and within 120
                            // vertically.
                            byte threshold = facing == 2 ? (byte) 54 : (byte) 30;
                            if (GameUtil.distance(e.x, GameScreen.player.x) < threshold
                                    && GameUtil.distance(e.y, GameScreen.player.y) < 120
                                    && e.y < GameScreen.player.y) {
                                e.setState(1);
                            }
                        }
                        break;

                    case 1:
                        if (e.animate(false, e.state, GameUtil.animFrames[e.kind])) {
                            e.setState(6);
                        }
                        break;

                    case 6:
                        ++e.tick;
                        // Nothing in this class moves the actor out of state 6. It falls by speedY
                        // each frame until another caller sets a new state, and this class never
                        // sets state 22.
                        e.moveBy(0, e.speedY);
                        e.animate(true, 2, GameUtil.animFrames[e.kind]);
                        break;

                    case 22:
                        if (e.animate(false, 3, GameUtil.animFrames[e.kind])) {
                            // Facing 1 respawns: the box shrinks to 0 by 0 and state 4 counts
                            // down. Any other facing removes the actor for good.
                            if (e.facing == 1) {
                                e.setSize(0, 0);
                                e.setState(4);
                            } else {
                                e.alive = false;
                            }
                        }
                        break;

                    case 4:
                        e.animate(true, 4, GameUtil.animFrames[e.kind]);
                        e.timer++;
                        // timer > 50 fires on the 51st frame in state 4. The 25 by 67 box and the
                        // home position are then restored, and the actor rearms in state 0.
                        if (e.timer > 50) {
                            e.timer = 0;
                            e.width = 25;
                            e.height = 67;
                            e.x = e.homeX;
                            e.y = e.homeY;
                            e.setState(0);
                        }
                        break;

                }   // end of state switch
                // Runs after the state step for every state, including the shrunk state 4.
                e.pushPlayer(GameData.animSeq[0]);
            }
            break;
        }

        case 1: {
            {
                e = this;
                switch (e.state) {

                    case 0:
                        e.animate(true, 0, GameUtil.animFrames[e.kind]);
                        break;

                    case 1:
                        if (e.animate(true, 0, GameUtil.animFrames[e.kind])) {
                            // Each completed animation in state 1 takes 5 hp. Starting at 12, the
                            // values go 7, 2, -3, so the third pass sends it to state 2. This kind
                            // never enters state 1 by itself.
                            e.hp -= 5;
                            e.setState(e.hp <= 0 ? 2 : 0);
                        }
                        break;

                    case 2:
                        e.alive = false;
                        GameScreen.spawnSparks((short)e.x, (short)e.y,
                            e.argA, e.argB, e.argC, e.argD, e.argE, e.argF);
                        // This class writes -1 to the stage's tileFlags slot whenever an actor is
                        // removed for good. Other kinds write 2, 4, 5, 8 or 9 for other outcomes.
                        GameScreen.tileFlags[GameScreen.stageId][e.slot] = -1;
                        break;

                    case 4:
                        e.animate(true, 0, GameUtil.animFrames[e.kind]);
                        // The range is 65 pixels horizontally and 20 vertically. Dropping to state
                        // 0 makes the spawn happen once per arming.
                        if (GameUtil.distance(e.x, GameScreen.player.x) < 65
                            && GameUtil.distance(e.y, GameScreen.player.y) <= 20) {
                            e.setState(0);
                            GameScreen.spawnInto(GameScreen.enemies, GameScreen.enemies.length,
                                7, 3, e.x + 20, e.y - 10,
                                0, 0, 0, 0, 0, 0, 5,
                                -1, -1, -1, -1, -1);
                        }
                        break;

                }   // end of state switch
            }
            break;
        }

        case 2: {
            {
                e = this;
                switch (e.state) {

                    case 0:
                        e.animate(true, 0, GameUtil.animFrames[e.kind]);
                        // The vertical test is signed: the player must be more than 5 and fewer
                        // than argB pixels below this actor, so a player above never triggers it.
                        if (GameUtil.distance(e.x, GameScreen.player.x) < e.argA
                                && (GameScreen.player.y - e.y) < e.argB
                                && (GameScreen.player.y - e.y) > 5) {
                            e.setState(1);
                        }
                        // These states return, so the shared animate after the switch runs only
                        // for states 3 and 4.
                        return;

                    case 1:
                        if (e.animate(false, 1, GameUtil.animFrames[e.kind])) {
                            e.setState(2);
                        }
                        return;

                    case 2:
                        if (e.animate(false, 2, GameUtil.animFrames[e.kind])) {
                            // Kind 6 spawns the same effect 20 pixels above the actor instead of
                            // 30 below.
                            GameScreen.spawnInto(GameScreen.effects, GameScreen.effects.length,
                                2, 0, e.x, e.y + 30, 10, 30,
                                0, e.speedY, e.hp, e.facing,
                                -1, -1, -1, -1, -1, -1);
                            e.setState(3);
                        }
                        return;

                    case 3:
                        e.animate(true, 0, GameUtil.animFrames[e.kind]);
                        e.tick++;
                        // State 3 lasts argC + 1 frames. argD == 0 parks the actor in state 4; any
                        // other argD rearms state 0. Kind 6 uses the opposite argD polarity.
                        if (e.tick > e.argC) {
                            e.tick = 0;
                            e.setState(e.argD == 0 ? 4 : 0);
                            // If one-shot, remove from world
                            if (e.argD == 0) {
                                GameScreen.tileFlags[GameScreen.stageId][e.slot] = 4;
                            }
                        }
                        break;

                    case 4:
                        break;

                    case 5:
                        e.animate(true, 0, GameUtil.animFrames[e.kind]);
                        // Same trigger as state 0, plus one extra enemy spawned 40 left and 40
                        // below. Because state 1 follows at once, the spawn happens only once.
                        if (GameUtil.distance(e.x, GameScreen.player.x) < e.argA
                                && (GameScreen.player.y - e.y) < e.argB
                                && (GameScreen.player.y - e.y) > 5) {
                            e.setState(1);
                            GameScreen.spawnInto(GameScreen.enemies, GameScreen.enemies.length,
                                7, 4, e.x - 40, e.y + 40,
                                0, 0, 0, 0, 0, 0, 0,
                                -1, -1, -1, -1, -1);
                        }
                        return;

                    case 6:
                        e.animate(true, 0, GameUtil.animFrames[e.kind]);
                        // loadFlag is shared, and this class never clears it. Only an actor at
                        // exactly x 32 can set it, once the player is more than 14 pixels to its
                        // right and within 120 vertically. From then on every kind 2 actor in
                        // state 6 counts timer2 past argC and fires.
                        if (!GameScreen.loadFlag
                            && GameScreen.player.x > e.x + 14
                            && GameUtil.distance(e.y, GameScreen.player.y) <= 120
                            && e.x == 32) {
                            GameScreen.loadFlag = true;
                        }
                        e.animate(true, 0, GameUtil.animFrames[e.kind]);
                        if (GameScreen.loadFlag) {
                            e.timer2++;
                            if (e.timer2 > e.argC) {
                                e.timer2 = 0;
                                e.setState(1);
                            }
                        }
                        return;

                    case 7:
                        e.animate(true, 0, GameUtil.animFrames[e.kind]);
                        // Mirrors state 6 for an actor at exactly x 592, with the player at least
                        // 30 pixels to its left and within 150. It also spawns one enemy near the
                        // player when it sets loadFlag.
                        if (!GameScreen.loadFlag
                            && GameScreen.player.x <= e.x - 30
                            && GameUtil.distance(e.y, GameScreen.player.y) <= 150
                            && e.x == 592) {
                            GameScreen.loadFlag = true;
                            GameScreen.spawnInto(GameScreen.enemies, GameScreen.enemies.length,
                                7, 7, GameScreen.player.x - 30, GameScreen.player.y - 35,
                                0, 0, 0, 0, 0, 1, 4,
                                0, 0, 0, 0, 0);
                        }
                        e.animate(true, 0, GameUtil.animFrames[e.kind]);
                        if (GameScreen.loadFlag) {
                            e.timer2++;
                            if (e.timer2 > e.argC) {
                                e.timer2 = 0;
                                e.setState(1);
                            }
                        }
                        return;

                    default:
                        return;

                }   // end of state switch
                // States 3 and 4 animate once more
                e.animate(true, 0, GameUtil.animFrames[e.kind]);
            }
            break;
        }

        case 3: {
            {
                e = this;
                switch (e.state) {

                    case 0: {
                        int dir = 0;
                        e.animate(true, 0, GameUtil.animFrames[e.kind]);
                        e.tick++;
                        // tick 1 to 40 moves one way and 41 to 80 the other. At 81 tick resets to
                        // 0 without a move, so a full cycle is 81 frames and the actor returns to
                        // where it started. Facing 1 reverses both halves.
                        if (e.tick <= 40) {
                            dir = 0;
                            e.x = e.facing == 1 ? e.x - e.speedX : e.x + e.speedX;
                        } else if (e.tick > 80) {
                            e.tick = 0;
                        } else if (e.tick > 40) {
                            dir = 1;
                            e.x = e.facing == 1 ? e.x + e.speedX : e.x - e.speedX;
                        }
                        // The nudge has the same sign as the platform's own move in each half, so
                        // a rider is carried along. With facing 0 and dir 0, both move by +speedX.
                        if (GameScreen.overlapsBelow(e, GameScreen.player)) {
                            GameScreen.player.nudge(
                                (e.facing == 0)
                                    ? (dir != 0 ? -e.speedX : e.speedX)
                                    : (dir == 0 ? -e.speedX : e.speedX),
                                0);
                            GameScreen.player.y = e.y - e.height + 1;
                        }
                    }
                    break;

                    case 1:
                        e.animate(true, 0, GameUtil.animFrames[e.kind]);
                        if (GameScreen.overlapsBelow(e, GameScreen.player)) {
                            GameScreen.player.y = e.y - e.height + 1;
                            // Sets the shared bossIntro flag the moment the player lands. Kinds 12
                            // and 14 and updateSwitch also react to or write this flag.
                            e.setState(2);
                            GameScreen.bossIntro = true;
                        }
                        break;

                    case 2:
                        e.animate(true, 0, GameUtil.animFrames[e.kind]);
                        if (GameScreen.bossIntro) {
                            // The right boundary sits 80 pixels inside a 240-wide view: with
                            // cameraX 1000 the actor stops at 1160. Nothing in state 2 moves x
                            // itself.
                            int wall = GameScreen.cameraX + 240 - 80;
                            if (e.x >= wall) {
                                e.x = wall;
                                if (GameScreen.overlapsBelow(e, GameScreen.player)) {
                                    GameScreen.player.setFacing(-1);
                                    GameScreen.player.y = e.y - e.height + 1;
                                }
                            }
                        }
                        break;

                }   // end of state switch
            }
            break;
        }

        case 4: {
            {
                e = this;
                if (GameScreen.overlapsBelow(this, GameScreen.player)) {
                    GameScreen.inside = true;
                    GameScreen.player.y = e.y - e.height + 1;

                    // While the player stands on it, player states 10, 11 and 12 drive it down by
                    // speedY toward argA. Any other state drives it back up toward argB.
                    switch (GameScreen.player.state) {
                        case 10: case 11: case 12:
                            e.animate(true, 1, GameUtil.animFrames[e.kind]);
                            if (e.y < e.argA) {
                                GameScreen.player.y += e.speedY;
                                e.y += e.speedY;
                            }
                            // This is an equality test, so the save is recorded only if y lands
                            // exactly on argA - height. speedY and the limits must line up.
                            if (e.y == e.argA - e.height) {
                                if (GameUtil.canAct) {
                                    // tileFlags is raised to 9 only from 0, so an outcome already
                                    // recorded for this slot is kept. saveSlots still take the new
                                    // x and y, cast to short.
                                    if (GameScreen.tileFlags[GameScreen.stageId][e.slot] == 0) {
                                        GameScreen.tileFlags[GameScreen.stageId][e.slot] = 9;
                                    }
                                    GameScreen.saveSlots[GameScreen.stageId][0] = (short)e.x;
                                    GameScreen.saveSlots[GameScreen.stageId][1] = (short)e.y;
                                }
                            }
                            break;

                        default:
                            e.animate(true, 0, GameUtil.animFrames[e.kind]);
                            if (e.y > e.argB) {
                                e.y -= e.speedY;
                            }
                            // On stage 4 no save is ever recorded at the upper end.
                            if (e.y == e.argB + e.height && GameScreen.stageId != 4) {
                                if (GameUtil.canAct) {
                                    if (GameScreen.tileFlags[GameScreen.stageId][e.slot] == 0) {
                                        GameScreen.tileFlags[GameScreen.stageId][e.slot] = 9;
                                    }
                                    GameScreen.saveSlots[GameScreen.stageId][0] = (short)e.x;
                                    GameScreen.saveSlots[GameScreen.stageId][1] = (short)e.y;
                                }
                            }
                            break;
                    }

                } else {
                    // inside only tracks whether the player is standing on this actor during this
                    // frame.
                    GameScreen.inside = false;
                    // Pick animation toward the player
                    e.animate(true, GameScreen.player.y < e.y ? 0 : 1,
                        GameUtil.animFrames[e.kind]);

                    // A player at or above it and within 20 horizontally pulls it up by speedY
                    // while it is below argB.
                    if (GameScreen.player.y <= e.y
                        && GameUtil.distance(e.x, GameScreen.player.x) < 20
                        && e.y > e.argB) {
                        e.y -= e.speedY;
                    }
                    if (e.y < e.argA && e.y < GameScreen.player.y) {
                        // It returns down four times faster: speedY 3 gives 12 pixels per frame.
                        e.y += e.speedY << 2;
                    }

                    if (e.y == e.argB + e.height || e.y == e.argA - e.height) {
                        if (GameUtil.canAct) {
                            if (GameScreen.tileFlags[GameScreen.stageId][e.slot] == 0) {
                                GameScreen.tileFlags[GameScreen.stageId][e.slot] = 9;
                            }
                            GameScreen.saveSlots[GameScreen.stageId][0] = (short)e.x;
                            GameScreen.saveSlots[GameScreen.stageId][1] = (short)e.y;
                        }
                    }
                }
            }
            break;
        }

        case 5: {
            updateBouncing();
            break;
        }

        case 6: {
            {
                e = this;
                switch (e.state) {

                    case 0:
                        e.animate(true, 0, GameUtil.animFrames[e.kind]);
                        // speedX 8 selects a timed mode driven by the shared loadFlag instead of
                        // by player distance.
                        if (e.speedX == 8) {
                            if (GameScreen.loadFlag) {
                                e.timer2++;
                                // The waits alternate by phase. With argC 150 and altTarget 0, the
                                // first wait is 151 frames. altTarget then becomes 124, so the
                                // next wait is 27 frames, then back to 151.
                                if (e.timer2 > Math.abs(e.argC - e.altTarget)) {
                                    e.timer2 = 0;
                                    if (e.phase == 0) {
                                        e.phase = 1;
                                        e.altTarget = 124;
                                    } else {
                                        e.altTarget = 0;
                                        e.phase = 0;
                                    }
                                    e.setState(1);
                                }
                            }
                        } else if (GameUtil.distance(e.x, GameScreen.player.x) < e.argA
                                && GameUtil.distance(e.y, GameScreen.player.y) < e.argB
                                && e.y > GameScreen.player.y) {
                            // timer2 keeps its count while the player is out of range, so brief
                            // visits add up. This mode needs the player above the actor (smaller
                            // y).
                            e.timer2++;
                            if (e.timer2 > e.argC) {
                                e.timer2 = 0;
                                e.setState(1);
                            }
                        }
                        return;

                    case 1:
                        if (e.animate(false, 1, GameUtil.animFrames[e.kind])) {
                            e.setState(2);
                        }
                        return;

                    case 2:
                        if (e.animate(false, 2, GameUtil.animFrames[e.kind])) {
                            GameScreen.spawnInto(GameScreen.effects, GameScreen.effects.length,
                                2, 0, e.x, e.y - 20, 10, 30,
                                0, e.speedY, e.hp, e.facing,
                                -1, -1, -1, -1, -1, -1);
                            e.setState(3);
                        }
                        return;

                    case 3:
                        e.animate(true, 0, GameUtil.animFrames[e.kind]);
                        e.timer2++;
                        if (e.timer2 > e.argC) {
                            e.timer2 = 0;
                            // Opposite of kind 2: here argD == 0 rearms state 0, and any other
                            // argD parks the actor in state 4 with tileFlags 4.
                            e.setState(e.argD == 0 ? 0 : 4);
                            if (e.argD != 0) {
                                GameScreen.tileFlags[GameScreen.stageId][e.slot] = 4;
                            }
                        }
                        break;

                    case 4:
                        break;

                    case 5:
                        // sceneTriggered is shared. Only an actor at exactly x 444 sets it here,
                        // once the player is more than 20 pixels to its left and within 20
                        // vertically.
                        if (!GameScreen.sceneTriggered
                            && GameScreen.player.x < (e.x - 20)
                            && GameUtil.distance(e.y, GameScreen.player.y) <= 20
                            && e.x == 444) {
                            GameScreen.sceneTriggered = true;
                        }
                        e.animate(true, 0, GameUtil.animFrames[e.kind]);
                        if (GameScreen.sceneTriggered) {
                            e.timer2++;
                            if (e.timer2 > e.argC) {
                                e.timer2 = 0;
                                e.setState(1);
                            }
                        }
                        return;

                    default:
                        return;

                }   // end of state switch
                // States 3 and 4 animate once more
                e.animate(true, 0, GameUtil.animFrames[e.kind]);
            }
            break;
        }

        case 7: {
            // While input is locked, kind 7 does not update, and paint does not draw it.
            if (GameScreen.inputLocked) break;
            {
                e = this;
                switch (e.state) {
                    case 0:
                        e.animate(true, 0, GameUtil.animFrames[e.kind]);
                        // Removed once the camera's left edge is more than 100 pixels past it.
                        if (GameScreen.cameraX > e.x + 100) break;
                        return;
                    case 1:
                        e.animate(true, 1, GameUtil.animFrames[e.kind]);
                        // Counts only while x is left of the view's right edge (cameraX + 240).
                        // After 101 such frames the actor is removed.
                        if (e.x < GameScreen.cameraX + 240) {
                            e.timer++;
                            if (e.timer > 100) {
                                e.timer = 0;
                                break;
                            }
                        }
                        return;
                    case 2:
                        e.animate(true, 2, GameUtil.animFrames[e.kind]);
                        if (e.x < GameScreen.cameraX + 240) {
                            e.timer++;
                            if (e.timer > 100) {
                                e.timer = 0;
                                break;
                            }
                        }
                        return;
                    case 3:
                        e.animate(true, 3, GameUtil.animFrames[e.kind]);
                        // Allows 50 pixels past the right edge and removes the actor after 41
                        // frames.
                        if (e.x < GameScreen.cameraX + 240 + 50) {
                            e.timer++;
                            if (e.timer > 40) {
                                e.timer = 0;
                                break;
                            }
                        }
                        return;
                    case 4:
                        e.animate(true, 4, GameUtil.animFrames[e.kind]);
                        e.timer++;
                        // State 4 removes itself after 41 frames and returns, so it never reaches
                        // the removal after the switch.
                        if (e.timer > 40) {
                            e.timer = 0;
                            e.alive = false;
                        }
                        // While stageEnded, x moves by maxHearts per frame, the same step
                        // updateRunner adds to cameraX, so the actor keeps its place on screen.
                        e.x += GameScreen.stageEnded ? GameScreen.maxHearts : 0;
                        return;
                    case 5:
                        // State 5 is not drawn. The player coming within 80 horizontally and 40
                        // vertically starts the visible state 6.
                        if (GameUtil.distance(e.x, GameScreen.player.x) < 80
                            && GameUtil.distance(e.y, GameScreen.player.y) < 40) {
                            e.setState(6);
                        }
                        return;
                    case 6:
                        e.animate(true, 3, GameUtil.animFrames[e.kind]);
                        if (e.x < GameScreen.cameraX + 240 + 50) {
                            e.timer++;
                            if (e.timer > 40) {
                                e.timer = 0;
                                break;
                            }
                        }
                        return;
                    case 7:
                        e.animate(true, 0, GameUtil.animFrames[e.kind]);
                        // Tracks 30 pixels behind the player. It is removed once that point leaves
                        // the range 288 to cameraX + 260.
                        e.x = GameScreen.player.x - 30;
                        if (e.x <= GameScreen.cameraX + 240 + 20
                            && e.x >= 288) {
                            return;
                        }
                        break;
                    default:
                        return;
                }
                // Reached only when the current state has finished
                e.alive = false;
            }
            break;
        }

        case 8: {
            {
                e = this;
                switch (e.state) {

                    case 0:
                        e.animate(true, 0, GameUtil.animFrames[e.kind]);
                        break;

                    case 1:
                        // Leaves this state only when the animation completes with hp at or below
                        // 0. hp is not reduced here.
                        if (e.animate(true, 1, GameUtil.animFrames[e.kind])
                                && e.hp <= 0) {
                            e.setState(2);
                        }
                        break;

                    case 2:
                        if (e.animate(true, 2, GameUtil.animFrames[e.kind])) {
                            e.alive = false;
                            GameScreen.spawnSparks((short)e.x, (short)e.y,
                                e.argA, e.argB, e.argC, e.argD, e.argE, e.argF);
                            GameScreen.tileFlags[GameScreen.stageId][e.slot] = -1;
                        }
                        break;

                    case 4:
                        e.animate(true, 0, GameUtil.animFrames[e.kind]);
                        // Only horizontal distance counts here, unlike kinds 1 and 9.
                        if (GameUtil.distance(e.x, GameScreen.player.x) < 50) {
                            e.setState(0);
                            GameScreen.spawnInto(GameScreen.enemies, GameScreen.enemies.length,
                                7, 3, e.x, e.y - 50,
                                0, 0, 0, 0, 0, 0, 5,
                                -1, -1, -1, -1, -1);
                        }
                        break;

                }   // end of state switch
            }
            break;
        }

        case 9: {
            {
                e = this;
                switch (e.state) {

                    case 0:
                        // speedX selects the animation row for this kind. The death animation uses
                        // row speedX + 4.
                        e.animate(true, e.speedX, GameUtil.animFrames[e.kind]);
                        break;

                    case 1:
                        // State 1 resolves at once: to state 8 at hp 0 or less, otherwise back to
                        // state 0.
                        e.setState(e.hp <= 0 ? 8 : 0);
                        break;

                    case 2:
                        e.animate(true, 8, GameUtil.animFrames[e.kind]);
                        break;

                    case 4:
                        e.animate(true, e.speedX, GameUtil.animFrames[e.kind]);
                        if (GameUtil.distance(e.x, GameScreen.player.x) < 65
                                && GameUtil.distance(e.y, GameScreen.player.y) <= 20) {
                            e.setState(0);
                            GameScreen.spawnInto(GameScreen.enemies, GameScreen.enemies.length,
                                7, 3, e.x + 20, e.y - 30,
                                0, 0, 0, 0, 0, 0, 5,
                                -1, -1, -1, -1, -1);
                        }
                        break;

                    case 8:
                        if (e.animate(true, e.speedX + 4, GameUtil.animFrames[e.kind])) {
                            GameScreen.spawnSparks((short)e.x, (short)e.y,
                                e.argA, e.argB, e.argC, e.argD, e.argE, e.argF);
                            // Writes 2 instead of -1, and the actor stays alive in state 2 showing
                            // row 8.
                            GameScreen.tileFlags[GameScreen.stageId][e.slot] = 2;
                            e.setState(2);
                        }
                        break;

                }   // end of state switch
            }
            break;
        }

        case 10: {
            {
                e = this;
                // Start falling when nothing is underneath
                if (e.state != 5 && e.state != 9 && e.state != 7) {
                    // States 5, 7 and 9 are exempt from the check. Stage 22 checks only landOnTop.
                    // Other stages fall only with no tile one pixel below, no platform, nothing on
                    // top and no block.
                    if (GameScreen.stageId == 22) {
                        if (-1 == GameScreen.landOnTop(e)) {
                            e.setState(10);
                        }
                    } else if (GameUtil.overlaps(e.x, e.y + 1, e.width, e.height) == 0
                               && !GameScreen.landOnPlatform(e)
                               && -1 == GameScreen.landOnTop(e)
                               && !GameUtil.blocked(e, 0, 0)) {
                        e.setState(10);
                    }
                }
                switch (e.state) {

                    case 0:
                        e.animate(true, 0, GameUtil.animFrames[e.kind]);
                        if (GameUtil.distance(e.x, GameScreen.player.x) < 30
                                && GameUtil.distance(e.y, GameScreen.player.y) < 20) {
                            e.setState(1);
                            GameScreen.spawnInto(GameScreen.enemies, GameScreen.enemies.length,
                                7, 3, e.x, e.y - 40,
                                0, 0, 0, 0, 0, 0, 5,
                                -1, -1, -1, -1, -1);
                        }
                        break;

                    case 1:
                        e.animate(true, 1, GameUtil.animFrames[e.kind]);
                        if (GameUtil.distance(e.x, GameScreen.player.x) < 30
                                && GameUtil.distance(e.y, GameScreen.player.y) < 20) {
                            // In range with the player in neither state 20 nor 12, the actor stays
                            // in state 1. Leaving the range returns it to state 0.
                            if (GameScreen.player.state != 20 && GameScreen.player.state != 12) {
                                break;
                            }
                            e.setState(2);
                            GameScreen.playerHeld = true;
                            break;
                        }
                        e.setState(0);
                        break;

                    case 2:
                        // argA 3 and 4 share row 2; any other value uses row argA + 2.
                        if (e.animate(false, e.argA == 3 || e.argA == 4 ? 2 : e.argA + 2, GameUtil.animFrames[e.kind])) {
                            // timer stops at 22 and fires only on 20, so each grab fires once.
                            // argA 3 and 4 skip the first bullet.
                            if (e.timer < 22) e.timer++;
                            if (e.timer == 20) {
                                if (e.argA != 3 && e.argA != 4) {
                                    GameScreen.spawnInto(GameScreen.bullets, GameScreen.bullets.length,
                                        4, 6, e.x, e.y - 50,
                                        0, 0, 1, 1, 0, 0, e.argA,
                                        0, -1, -1, -1, -1);
                                }
                                GameScreen.spawnInto(GameScreen.bullets, GameScreen.bullets.length,
                                    5, 0, e.x, e.y - 20,
                                    0, 0, 1, 1, 0, 0, e.argA, 2,
                                    -1, -1, -1, -1);
                            }
                        }
                        // The release comes from playerHeld being cleared by another actor.
                        if (!GameScreen.playerHeld) e.setState(5);
                        break;

                    case 5:
                        // timer continues from the value state 2 left. After a full grab (timer
                        // 22), state 5 lasts 9 frames and ends at 31. Every fourth frame shows row
                        // 0 instead of row 5.
                        ++e.timer;
                        if (e.timer % 4 == 0) {
                            e.animate(true, 0, GameUtil.animFrames[e.kind]);
                        } else {
                            e.animate(true, 5, GameUtil.animFrames[e.kind]);
                        }
                        if (e.timer > 30) {
                            e.timer = 0;
                            e.alive = false;
                            // On stage 22 nothing is recorded in tileFlags when the actor goes.
                            if (GameScreen.stageId != 22) {
                                GameScreen.tileFlags[GameScreen.stageId][e.slot] = -1;
                            }
                        }
                        break;

                    case 6:
                        break;

                    case 7:
                        e.animate(true, 0, GameUtil.animFrames[e.kind]);
                        if (GameScreen.player.x < 570) {
                            e.setState(9);
                        }
                        break;

                    case 8:
                        e.animate(true, 0, GameUtil.animFrames[e.kind]);
                        e.moveBy(0, 10);
                        break;

                    case 9:
                        e.animate(true, 0, GameUtil.animFrames[e.kind]);
                        // Only a player in state 15 colliding with a kind 10 actor starts the
                        // 10-pixel-per-frame fall.
                        if (GameScreen.findCollidingType(GameScreen.player) == 10
                                && GameScreen.player.state == 15) {
                            e.setState(8);
                        }
                        e.x -= e.speedX;
                        e.y -= e.speedY;
                        break;

                    case 10:
                        e.animate(true, 0, GameUtil.animFrames[e.kind]);
                        e.moveBy(0, 10);
                        break;

                    case 22:
                        e.setState(0);
                        break;

                }   // end of state switch
            }
            break;
        }

        case 11: {
            {
                e = this;
                switch (e.state) {

                    case 0:
                        e.animate(true, e.state, GameUtil.animFrames[e.kind]);
                        if (GameScreen.overlapsBelow(e, GameScreen.player)) {
                            GameScreen.player.y = e.y - e.height + 1;
                        }
                        if (GameScreen.shopOpen) {
                            // The zero size stops it catching the player while it disappears.
                            // shopOpen is cleared only after the animation completes.
                            e.setSize(0, 0);
                            e.setState(1);
                        }
                        break;

                    case 1:
                        if (e.animate(true, e.state, GameUtil.animFrames[e.kind])) {
                            e.alive = false;
                            GameScreen.shopOpen = false;
                            if (GameScreen.stageId != 22) {
                                GameScreen.tileFlags[GameScreen.stageId][e.slot] = -1;
                            }
                        }
                        break;

                }   // end of state switch
            }
            break;
        }

        case 12: {
            {
                e = this;
                switch (e.state) {

                    case 0:
                        e.animate(true, 0, GameUtil.animFrames[e.kind]);
                        if (GameScreen.collides(e, GameScreen.player)) {
                            // Pushes the player out edge to edge on the side it is on. With x 100,
                            // width 20 and a player 16 wide, the player ends at 82 or 118.
                            GameScreen.player.x = GameScreen.player.x < e.x
                                ? e.x - (e.width >> 1) - (GameScreen.player.width >> 1)
                                : e.x + (e.width >> 1) + (GameScreen.player.width >> 1);
                        }
                        // Opens while the shared bossIntro is set, and closes through state 3 once
                        // it clears.
                        if (GameScreen.bossIntro) {
                            e.setState(1);
                            GameScreen.tileFlags[GameScreen.stageId][e.slot] = 2;
                        }
                        break;

                    case 1:
                        if (e.animate(false, 1, GameUtil.animFrames[e.kind])) {
                            e.setState(2);
                        }
                        break;

                    case 2:
                        e.animate(false, 2, GameUtil.animFrames[e.kind]);
                        if (!GameScreen.bossIntro) {
                            e.setState(3);
                        }
                        break;

                    case 3:
                        if (e.animate(false, 3, GameUtil.animFrames[e.kind])) {
                            e.setState(0);
                        }
                        break;

                }   // end of state switch
            }
            break;
        }

        case 13: {
            {
                e = this;
                // Uses GameUtil.idleFrames, not the per-kind table.
                animate(true, 0, GameUtil.idleFrames);

                if (GameScreen.player.x > e.x - 150) {
                    // Width follows the gap to the player, less 6: at x 300 with the player at 200
                    // the width is 94. Within 100 pixels timer becomes -2 instead of -1.
                    e.width = (short)(Math.abs(e.x - GameScreen.player.x) - 6);
                    e.timer = -1;
                }
                if (GameScreen.player.x > e.x - 100) {
                    e.timer = -2;
                }
                // Runs after the two tests above and overrides them. Width 150 and timer 3 are
                // restored unless the player is within 150 pixels left of x and its vertical span
                // (y - height to y) contains this actor's y.
                if (GameScreen.player.x <= e.x - 150 || GameScreen.player.x > e.x
                    || GameScreen.player.y < e.y || GameScreen.player.y - GameScreen.player.height > e.y) {
                    e.timer = 3;
                    e.width = 150;
                }
            }
            break;
        }

        case 14: {
            {
                e = this;
                switch (e.state) {

                    case 0:
                        if (e.animate(false, e.state, GameUtil.animFrames[e.kind])) {
                            e.setState(1);
                        }
                        break;

                    case 1:
                        e.animate(true, e.state, GameUtil.animFrames[e.kind]);
                        if (GameScreen.collides(e, GameScreen.player)) {
                            GameScreen.player.x = GameScreen.player.x < e.x
                                ? e.x - (e.width >> 1) - (GameScreen.player.width >> 1)
                                : e.x + (e.width >> 1) + (GameScreen.player.width >> 1);
                        }
                        // Done once both spawned actors are gone and all waves were sent
                        if ((GameScreen.spriteSetA + GameScreen.spriteSetB) >= (e.argE << 1)
                            && !GameScreen.actors[GameScreen.objectTable[GameScreen.stageId].length >> 4].alive
                            && !GameScreen.actors[(GameScreen.objectTable[GameScreen.stageId].length >> 4) + 1].alive) {
                            e.setState(2);
                        } else {
                            // The two reserved actors sit at actors[objectTable[stage].length >>
                            // 4] and the next index; with a table length of 160 they are 10 and
                            // 11. Each one is refilled when dead, until its counter reaches argE.
                            if (!GameScreen.actors[GameScreen.objectTable[GameScreen.stageId].length >> 4].alive
                                && GameScreen.spriteSetA < e.argE) {
                                // With argF 1, the first three refills on each side pass 4 instead
                                // of 1 as the first argument. Side A spawns at (argA, argB) and
                                // side B at (argC, argD).
                                ++GameScreen.spriteSetA;
                                GameScreen.actors[GameScreen.objectTable[GameScreen.stageId].length >> 4].configure(
                                    e.argF == 1 && GameScreen.spriteSetA <= 3 ? 4 : 1,
                                    23, e.argA, e.argB, 20, 41, 1, 0, 30, 1,
                                    GameUtil.random(1, 6), GameUtil.random(1, 3),
                                    GameUtil.random(1, 6), GameUtil.random(1, 3),
                                    GameUtil.random(1, 6), GameUtil.random(1, 3));
                            }
                            if (!GameScreen.actors[(GameScreen.objectTable[GameScreen.stageId].length >> 4) + 1].alive
                                && GameScreen.spriteSetB < e.argE) {
                                ++GameScreen.spriteSetB;
                                GameScreen.actors[(GameScreen.objectTable[GameScreen.stageId].length >> 4) + 1].configure(
                                    e.argF == 1 && GameScreen.spriteSetB <= 3 ? 4 : 1,
                                    23, e.argC, e.argD, 20, 41, 1, 0, 30, 0,
                                    GameUtil.random(1, 6), GameUtil.random(1, 3),
                                    GameUtil.random(1, 6), GameUtil.random(1, 3),
                                    GameUtil.random(1, 6), GameUtil.random(1, 3));
                            }
                        }
                        break;

                    case 2:
                        if (e.animate(true, e.state, GameUtil.animFrames[e.kind])) {
                            e.alive = false;
                            // The counters are shared, so they are zeroed before any other spawner
                            // of this kind runs.
                            GameScreen.spriteSetB = 0;
                            GameScreen.spriteSetA = 0;
                            GameScreen.tileFlags[GameScreen.stageId][e.slot] = -1;
                        }
                        break;

                    case 3:
                        // speedX and speedY act as a trigger corner: the player must be within 160
                        // pixels left of speedX and within 100 above speedY.
                        if (GameScreen.player.x < e.speedX
                            && GameScreen.player.x > e.speedX - 160
                            && GameScreen.player.y <= e.speedY
                            && GameScreen.player.y > e.speedY - 100) {
                            e.setState(0);
                        }
                        break;

                    case 4:
                        if (GameUtil.distance(GameScreen.player.x, e.x) < 50) {
                            e.setState(5);
                        }
                        break;

                    case 5:
                        if (e.animate(false, 0, GameUtil.animFrames[e.kind])) {
                            e.setState(6);
                        }
                        break;

                    case 6:
                        e.animate(true, 1, GameUtil.animFrames[e.kind]);
                        if (GameScreen.collides(e, GameScreen.player)) {
                            GameScreen.player.x = GameScreen.player.x < e.x
                                ? e.x - (e.width >> 1) - (GameScreen.player.width >> 1)
                                : e.x + (e.width >> 1) + (GameScreen.player.width >> 1);
                            return;
                        }
                        break;

                    case 7:
                        if (e.animate(false, 0, GameUtil.animFrames[e.kind])) {
                            e.setState(8);
                        }
                        break;

                    case 8:
                        e.animate(true, 1, GameUtil.animFrames[e.kind]);
                        if (GameScreen.collides(e, GameScreen.player)) {
                            GameScreen.player.x = GameScreen.player.x < e.x
                                ? e.x - (e.width >> 1) - (GameScreen.player.width >> 1)
                                : e.x + (e.width >> 1) + (GameScreen.player.width >> 1);
                        }
                        // releaseSignal is cleared by state 9 once the opening animation ends.
                        if (GameScreen.releaseSignal) {
                            e.setState(9);
                        }
                        break;

                    case 9:
                        if (e.animate(true, 2, GameUtil.animFrames[e.kind])) {
                            e.alive = false;
                            GameScreen.releaseSignal = false;
                        }
                        break;

                    case 10:
                        if (GameScreen.bossIntro) {
                            e.setState(5);
                        }
                        break;

                }   // end of state switch
            }
            break;
        }

        case 15: {
            {
                e = this;
                switch (e.state) {

                    case 0:
                        // argA picks a block of three rows: argA 2 uses rows 6, 7 and 8.
                        if (e.animate(true, 0 + e.argA * 3, GameUtil.animFrames[e.kind])) {
                            e.setState(1);
                        }
                        break;

                    case 1:
                        e.animate(true, 1 + e.argA * 3, GameUtil.animFrames[e.kind]);
                        e.timer++;
                        // State 1 lasts speedX + 1 frames and state 2 lasts speedY + 1. Only state
                        // 2 pushes the player.
                        if (e.timer > e.speedX) {
                            e.timer = 0;
                            e.setState(2);
                        }
                        break;

                    case 2:
                        e.animate(true, 2 + e.argA * 3, GameUtil.animFrames[e.kind]);
                        e.timer++;
                        if (e.timer > e.speedY) {
                            e.timer = 0;
                            e.setState(1);
                        }
                        e.pushPlayer(GameData.animSeq[2]);
                        break;

                }   // end of state switch
            }
            break;
        }

        case 16: {
            updateFollow();
            break;
        }

        case 17: {
            updateSwitch();
            break;
        }

        case 18: {
            updateAttack();
            break;
        }

        case 19: {
            {
                e = this;
                switch (e.state) {

                    case 0:
                        if (e.animate(true, 0, GameUtil.animFrames[e.kind])) {
                            e.setState(1);
                        }
                        break;

                    case 1:
                        e.animate(true, 1, GameUtil.animFrames[e.kind]);
                        if (GameScreen.collides(e, GameScreen.player)) {
                            // timer is not reset when contact breaks, so separate touches add up.
                            // The 21st contact frame starts the fall.
                            ++e.timer;
                            if (e.timer > 20) {
                                e.timer = 0;
                                e.setState(2);
                            }
                        }
                        break;

                    case 2:
                        e.moveBy(0, e.speedY);
                        e.animate(true, 1, GameUtil.animFrames[e.kind]);
                        // While falling it hits other actors with 50.
                        GameScreen.hitActors(e, (short)50, false);
                        break;

                    case 22:
                        if (e.animate(true, 2, GameUtil.animFrames[e.kind])) {
                            e.alive = false;
                            GameScreen.tileFlags[GameScreen.stageId][e.slot] = -1;
                        }
                        break;

                }   // end of state switch
            }
            break;
        }

        case 20: {
            {
                e = this;
                switch (e.state) {

                    case 0:
                        e.animate(true, e.state, GameUtil.animFrames[e.kind]);
                        // Only vertical distance counts.
                        if (GameUtil.distance(GameScreen.player.y, e.y) < 80) {
                            e.setState(1);
                        }
                        break;

                    case 1:
                        e.animate(true, e.state, GameUtil.animFrames[e.kind]);
                        e.timer++;
                        // hp serves as the delay here: state 1 lasts hp + 1 frames.
                        if (e.timer > e.hp) {
                            e.timer = 0;
                            e.setState(2);
                        }
                        break;

                    case 2:
                        if (e.animate(true, e.state, GameUtil.animFrames[e.kind])) {
                            e.setState(3);
                        }
                        break;

                    case 3:
                        if (e.animate(true, e.state, GameUtil.animFrames[e.kind])) {
                            e.setState(4);
                        }
                        e.pushPlayer(GameData.animSeq[3]);
                        break;

                    case 4:
                        e.animate(true, e.state, GameUtil.animFrames[e.kind]);
                        e.timer++;
                        if (e.timer > e.argA) {
                            e.timer = 0;
                            e.setState(5);
                            // The actor stays in state 5 afterwards, and the slot records 5.
                            GameScreen.tileFlags[GameScreen.stageId][e.slot] = 5;
                        }
                        e.pushPlayer(GameData.animSeq[3]);
                        break;

                    case 5:
                        e.animate(true, e.state, GameUtil.animFrames[e.kind]);
                        break;

                }   // end of state switch
            }
            break;
        }

        case 21: {
            {
                e = this;
                switch (e.state) {

                    case 0:
                        e.animate(true, 0, GameUtil.animFrames[e.kind]);
                        if (GameScreen.collides(e, GameScreen.player)) {
                            // Zone comes from argA, and pose 24 is set on every frame of contact.
                            GameScreen.player.zone = (byte)e.argA;
                            GameScreen.player.setPose((byte)24);
                        }
                        // On stage 26 a player below y 868 and left of x 55 is pinned at (55,
                        // 875).
                        if (GameScreen.stageId == 26
                            && GameScreen.player.y >= 868
                            && GameScreen.player.x < 55) {
                            GameScreen.player.x = 55;
                            GameScreen.player.y = 875;
                        }
                        break;

                }   // end of state switch
            }
            break;
        }

        case 22: {
            {
                e = this;
                switch (e.state) {

                    case 0:
                        e.animate(true, 0, GameUtil.animFrames[e.kind]);
                        // Moves 1 pixel per frame: up while hitFlag is set, stopping at hp,
                        // otherwise down, stopping at argA. hp is the upper limit and argA the
                        // lower, so hp must be the smaller value.
                        if (GameScreen.hitFlag) {
                            --e.y;
                            if (e.y < e.hp) e.y = e.hp;
                            if (GameScreen.overlapsBelow(e, GameScreen.player)) {
                                GameScreen.player.y = e.y - e.height + 1;
                            }
                        } else {
                            ++e.y;
                            if (e.y > e.argA) e.y = e.argA;
                            if (GameScreen.overlapsBelow(e, GameScreen.player)) {
                                GameScreen.player.y = e.y - e.height + 1;
                            }
                        }
                        if (GameScreen.collides(e, GameScreen.player)) {
                            GameScreen.player.x = GameScreen.player.x < e.x
                                ? e.x - (e.width >> 1) - (GameScreen.player.width >> 1)
                                : e.x + (e.width >> 1) + (GameScreen.player.width >> 1);
                        }
                        break;

                }   // end of state switch
            }
            break;
        }

        case 23: {
            updateSwitch();
            break;
        }

        case 24: {
            {
                e = this;
                switch (e.state) {

                    case 0:
                        e.animate(true, 1, GameUtil.animFrames[e.kind]);
                        break;

                }   // end of state switch
            }
            break;
        }

        case 25: {
            updateFollow();
            break;
        }

        case 26: {
            updateRise();
            break;
        }

        case 27: {
            updateLift();
            break;
        }

        case 28: {
            updateRunner();
            break;
        }

        case 29: {
            updatePlatform();
            break;
        }

        case 30: {
            updateHover();
            break;
        }

        case 31: {
            {
                e = this;
                switch (e.state) {

                    case 0:
                        e.animate(true, 0, GameUtil.animFrames[e.kind]);
                        break;

                }   // end of state switch
            }
            break;
        }

        case 32: {
            {
                e = this;
                animate(true, e.state, GameUtil.animFrames[e.kind]);
            }
            break;
        }

        case 33: {
            updateSpring();
            break;
        }

        case 34: {
            updatePath();
            break;
        }

        case 35: {
            updateChase();
            break;
        }

        case 37: {
            // Pushes every frame, before the state step. Kind 37 uses frame tables of index 5 in
            // both update and paint.
            pushPlayer(GameData.animSeqs[1][2]);
            switch (state) {

                case 0:
                    animate(true, 0, GameUtil.animFrames[5]);
                    ++timer;
                    // Alternating +2 and -2 gives a shake with no net drift over each pair. State
                    // 0 lasts 21 frames.
                    if (timer % 2 == 0) {
                        y += 2;
                    } else {
                        y -= 2;
                    }
                    if (timer > 20) {
                        timer = 0;
                        setState(1);
                        return;
                    }
                    break;

                case 1:
                    animate(true, 0, GameUtil.animFrames[5]);
                    y += 10;
                    // Falls 10 pixels per frame and sets shake 3 once past y 560.
                    if (y > 560) {
                        GameScreen.shakeAmount = 3;
                        setState(2);
                        return;
                    }
                    break;

                case 2:
                    if (animate(true, 2, GameUtil.animFrames[5])) {
                        alive = false;
                    }
                    break;

            }
            break;
        }

        default:
            break;
        }   // end of type switch
    }

    private void updateBouncing() {

        switch (state) {

        case 3:
            animate(true, 0, GameUtil.animFrames[kind]);
            if (GameScreen.overlapsBelow(this, GameScreen.player)) {
                GameScreen.player.y = y - height + 1;
            }
            if (GameScreen.collides(this, GameScreen.player)) {
                GameScreen.player.x = GameScreen.player.x < x
                    ? x - (width >> 1) - (GameScreen.player.width >> 1)
                    : x + (width >> 1) + (GameScreen.player.width >> 1);

                // The side push is skipped while the block touches a kind 12 actor. On stage 42
                // there is no push while the block is at x 128. On stage 33, x is kept at 118 or
                // more.
                if (GameScreen.findCollidingType(this) != 12) {
                    if (GameScreen.stageId == 42) {
                        if (x != 128) {
                            // player.speedX takes speedX when the player is on the left and
                            // -speedX when on the right.
                            GameScreen.player.speedX = (short) (GameScreen.player.x < x ? speedX : -speedX);
                            setFacing(GameScreen.player.x < x ? speedX : -speedX);
                        }
                    } else if (GameScreen.stageId == 33) {
                        GameScreen.player.speedX = (short) (GameScreen.player.x < x ? speedX : -speedX);
                        setFacing(GameScreen.player.x < x ? speedX : -speedX);
                        if (x < 118) {
                            x = 118;
                        }
                    } else {
                        GameScreen.player.speedX = (short) (GameScreen.player.x < x ? speedX : -speedX);
                        setFacing(GameScreen.player.x < x ? speedX : -speedX);
                    }
                }
            }
            // Touching a kind 17 or 23 switch records the save and holds hitFlag true. Any other
            // frame in state 3 clears it, overriding a value updateSwitch set earlier in the same
            // frame.
            if (GameScreen.findCollidingType(this) == 17 || GameScreen.findCollidingType(this) == 23) {
                if (GameUtil.canAct) {
                    if (GameScreen.tileFlags[GameScreen.stageId][slot] == 0) {
                        GameScreen.tileFlags[GameScreen.stageId][slot] = 9;
                    }
                    GameScreen.saveSlots[GameScreen.stageId][0] = (short)x;
                    GameScreen.saveSlots[GameScreen.stageId][1] = (short)y;
                }
                GameScreen.hitFlag = true;
            } else {
                GameScreen.hitFlag = false;
            }
            break;

        case 6:
            moveBy(0, 10);
            break;

        case 22:
            setState(3);
            break;

        }   // end of state switch
    }

    private void updatePath() {

        switch (state) {

        case 0:
            animate(true, 0, GameUtil.animFrames[kind]);
            // The overlap box height depends on the player's state: full height in state 5, 30 in
            // state 11 and 35 otherwise, each measured down from the player's top.
            switch (GameScreen.player.state) {
                case 5:
                    if (GameUtil.rectsOverlap(x - (width >> 1), y - height, width, height,
                        GameScreen.player.x - (GameScreen.player.width >> 1), GameScreen.player.y - GameScreen.player.height,
                        GameScreen.player.width, GameScreen.player.height)) {
                        GameScreen.player.setPose((byte)6);
                        // The player is slowed by 5 per frame only while moving. State 8 loses 10
                        // per frame.
                        if (GameScreen.player.speedX != 0) {
                            GameScreen.player.x -= 5;
                        }
                    }
                    break;

                case 11:
                    if (GameUtil.rectsOverlap(x - (width >> 1), y - height, width, height,
                        GameScreen.player.x - (GameScreen.player.width >> 1), GameScreen.player.y - GameScreen.player.height,
                        GameScreen.player.width, 30)) {
                        GameScreen.player.x -= 5;
                    }
                    break;

                default:
                    if (GameUtil.rectsOverlap(x - (width >> 1), y - height, width, height,
                        GameScreen.player.x - (GameScreen.player.width >> 1), GameScreen.player.y - GameScreen.player.height,
                        GameScreen.player.width, 35)) {

                        if (GameScreen.player.state == 6 || GameScreen.player.state == 24) {
                            if (GameScreen.player.speedX != 0) {
                                GameScreen.player.x -= 5;
                            }
                        } else if (GameScreen.player.state == 8) {
                            GameScreen.player.x -= 10;
                        } else if (GameScreen.player.state == 2 || GameScreen.player.state == 22) {
                            GameScreen.player.x -= 5;
                        } else if (GameScreen.stageEnded) {
                            // Other player states react only once stageEnded is set: this actor
                            // leaves through state 2 and the player is launched.
                            setState(2);
                            GameScreen.player.launch((byte)0, (short)100);
                        }
                    }
                    break;
            }
            break;

        case 1:
            if (animate(true, 0, GameUtil.animFrames[kind])) {
                // The test is strictly below 0, so hp 0 goes back to state 0.
                setState(hp < 0 ? 2 : 0);
            }
            break;

        case 2:
            if (animate(true, 1, GameUtil.animFrames[kind])) {
                alive = false;
            }
            break;

        }

        // On stage 35 the actor is removed as soon as x leaves the 240-pixel band starting at
        // cameraX.
        if (GameScreen.stageId == 35
            && (x < GameScreen.cameraX || x > GameScreen.cameraX + 240)) {
            alive = false;
        }
    }

    private void updateChase() {

        switch (state) {

        case 0:
            animate(true, state, GameUtil.animFrames[kind]);
            if (GameScreen.collides(this, GameScreen.player)) {
                // maxHearts 10 becomes the per-frame scroll step in updateRunner, and fastScroll
                // keeps the rider moving with it.
                setState(1);
                GameScreen.playerCaught = true;
                GameScreen.fastScroll = true;
                GameScreen.maxHearts = 10;
            }
            return;

        case 1:
            if (animate(true, state, GameUtil.animFrames[kind])) {
                setState(2);
            }
            return;

        case 2:
            if (animate(false, state, GameUtil.animFrames[kind])) {
                // timer counts frames on which animate returns true, and the 11th such frame
                // decides. With input locked, the actor is removed instead.
                ++timer;
                if (timer > 10) {
                    timer = 0;
                    if (!GameScreen.inputLocked) {
                        GameScreen.playerCaught = false;
                        setState(3);
                        GameScreen.spawnInto(GameScreen.bullets, GameScreen.bullets.length,
                            6, 0, GameScreen.player.x, GameScreen.player.y,
                            -1, -1, -1, -1, -1, 0,
                            -1, -1, -1, -1, -1, -1);
                    } else {
                        alive = false;
                    }
                }
            }
            // Holds 10 pixels right of the player and 10 below its vertical middle.
            if (!GameScreen.inputLocked) {
                x = GameScreen.player.x + 10;
                y = (GameScreen.player.y - (GameScreen.player.height >> 1)) + 10;
                return;
            }
            return;

        case 3:
            // A fixed 50 by 50 box centred on the player hits actors with 10. It ends when
            // fastScroll is cleared, which updateRunner does past x 16352.
            setSize(50, 50);
            animate(true, state, GameUtil.animFrames[kind]);
            x = GameScreen.player.x;
            y = (GameScreen.player.y - (GameScreen.player.height >> 1)) + 10;
            GameScreen.hitActors(this, (short)10, false);
            GameScreen.stompEnemy(this);
            if (!GameScreen.fastScroll) {
                alive = false;
                return;
            }
            return;

        }
    }

    // Switch
    private void updateSwitch() {

        Monster e = null;

        // While verifyCheck0 reports true, switches of kinds 17 and 23 freeze.
        if (GameScreen.verifyCheck0()) return;

        // hitFlag is set here on contact but never cleared here. updateBouncing and the stage 39
        // branch of paint for kind 33 also write it.
        if (GameScreen.collides(this, GameScreen.player)) {
            GameScreen.hitFlag = true;
        }

        switch (state) {

        case 0:
            // hp picks a block of three rows. State 1 always uses row 1.
            animate(true, 0 + 3 * hp, GameUtil.animFrames[kind]);
            if (GameScreen.hitFlag) {
                setState(1);
            }
            return;

        case 1:
            if (animate(false, 1, GameUtil.animFrames[kind])) {
                setState(2);
                GameScreen.bossIntro = true;
            }
            return;

        case 2:
            animate(true, 2 + 3 * hp, GameUtil.animFrames[kind]);
            if (GameScreen.hitFlag) {
                return;
            }
            // Releasing returns to state 0 and clears bossIntro, which kinds such as 12 react to.
            setState(0);
            GameScreen.bossIntro = false;
            return;

        }
    }

    private void updateAttack() {

        switch (state) {

        case 0:
            // argA picks a block of five rows. The cycle is one frame in state 0, argC + 1 frames
            // in 1, the animation in 2, argB + 1 frames in 3 pushing with hp as the speed, then 4
            // and back to 0.
            animate(true, 0 + argA * 5, GameUtil.animFrames[kind]);
            setState(1);
            return;

        case 1:
            ++timer;
            if (timer > argC) {
                timer = 0;
                setState(2);
            }
            animate(true, 1 + argA * 5, GameUtil.animFrames[kind]);
            return;

        case 2:
            if (animate(true, 2 + argA * 5, GameUtil.animFrames[kind])) {
                setState(3);
                return;
            }
            return;

        case 3:
            animate(true, 3 + argA * 5, GameUtil.animFrames[kind]);
            ++timer;
            if (timer > argB) {
                timer = 0;
                setState(4);
            }
            pushPlayer(hp);
            return;

        case 4:
            if (animate(true, 4 + argA * 5, GameUtil.animFrames[kind])) {
                setState(0);
                return;
            }
            return;

        case 5:
            // States 5 to 17 use fixed rows 45 to 51, whatever argA is.
            animate(true, 45, GameUtil.animFrames[kind]);
            return;

        case 6:
            animate(true, 46, GameUtil.animFrames[kind]);
            x = GameScreen.targetX + 12;
            y = GameScreen.targetY;
            return;

        case 7:
            animate(true, 47, GameUtil.animFrames[kind]);
            return;

        case 8:
            animate(true, 48, GameUtil.animFrames[kind]);
            if (GameScreen.hitFlag) {
                setState(9);
                return;
            }
            return;

        case 9:
            animate(true, 49, GameUtil.animFrames[kind]);
            if (GameScreen.hitFlag) {
                return;
            }
            setState(8);
            return;

        case 10:
            animate(true, 50, GameUtil.animFrames[kind]);
            pushPlayer(hp);
            if (GameScreen.findCollidingType(this) == 5) {
                setState(11);
            }
            // Fixes the target that states 6 and 16 follow.
            GameScreen.targetX = 129;
            GameScreen.targetY = 282;
            return;

        case 11:
            animate(true, 50, GameUtil.animFrames[kind]);
            return;

        // Move forward along the first path
        case 12:
            // The 20 by 20 box is reapplied on every forward step.
            setSize(20, 20);
            animate(true, 46, GameUtil.animFrames[kind]);
            // pathUp and pathDown are flat x, y pairs. With 5 pairs, the forward pass reads pairs
            // 0 to 3 and the backward pass reads 4 to 1, so each end pair is read once per round
            // and slotIndex stays in 0 to 4. A path needs at least two pairs.
            x = GameData.pathUp[slotIndex << 1];
            y = GameData.pathUp[(slotIndex << 1) + 1];

            slotIndex++;
            if (slotIndex > (GameData.pathUp.length >> 1) - 2) {
                setState(13);
            }

            // 485, 240 is also where paint starts the line for states 12 and 13; 632, 240 plays
            // the same role for states 14 and 15.
            if (GameUtil.inRect(GameScreen.player.x, GameScreen.player.y,
                GameScreen.player.x, GameScreen.player.y - GameScreen.player.height,
                485, 240, x, y)) {
                GameScreen.player.launch((byte)(GameScreen.player.x < x ? 1 : 0), (short)100);
                return;
            }
            return;

        // Move back along the first path
        case 13:
            animate(true, 46, GameUtil.animFrames[kind]);
            x = GameData.pathUp[slotIndex << 1];
            y = GameData.pathUp[(slotIndex << 1) + 1];

            slotIndex--;
            if (slotIndex <= 0) {
                setState(12);
            }
            if (GameUtil.inRect(GameScreen.player.x, GameScreen.player.y,
                GameScreen.player.x, GameScreen.player.y - GameScreen.player.height,
                485, 240, x, y)) {
                GameScreen.player.launch((byte)(GameScreen.player.x < x ? 1 : 0), (short)100);
                return;
            }
            return;

        // Move forward along the second path
        case 14:
            x = GameData.pathDown[slotIndex << 1];
            y = GameData.pathDown[(slotIndex << 1) + 1];

            slotIndex++;
            if (slotIndex > (GameData.pathDown.length >> 1) - 2) {
                setState(15);
            }
            if (GameUtil.inRect(GameScreen.player.x, GameScreen.player.y,
                GameScreen.player.x, GameScreen.player.y - GameScreen.player.height,
                632, 240, x, y)) {
                GameScreen.player.launch((byte)(GameScreen.player.x < x ? 1 : 0), (short)100);
            }
            animate(true, 46, GameUtil.animFrames[kind]);
            return;

        // Move back along the second path
        case 15:
            x = GameData.pathDown[slotIndex << 1];
            y = GameData.pathDown[(slotIndex << 1) + 1];
            slotIndex--;
            if (slotIndex <= 0) {
                setState(14);
            }

            if (GameUtil.inRect(GameScreen.player.x, GameScreen.player.y,
                GameScreen.player.x, GameScreen.player.y - GameScreen.player.height,
                632, 240, x, y)) {
                GameScreen.player.launch((byte)(GameScreen.player.x < x ? 1 : 0), (short)100);
            }
            animate(true, 46, GameUtil.animFrames[kind]);
            return;

        case 16:
            animate(true, 51, GameUtil.animFrames[kind]);
            x = GameScreen.targetX;
            y = GameScreen.targetY;
            return;

        case 17:
            animate(true, 50, GameUtil.animFrames[kind]);
            break;

        }
    }

    private void updateFollow() {

        switch (state) {

        case 0:
            animate(true, 0 + argA * 5, GameUtil.animFrames[kind]);
            if (GameScreen.collides(this, GameScreen.player)) {
                // Blocks the player edge to edge on the side the player is on.
                GameScreen.player.x = GameScreen.player.x < x
                    ? x - (width >> 1) - (GameScreen.player.width >> 1)
                    : x + (width >> 1) + (GameScreen.player.width >> 1);
                return;
            }
            return;

        case 1:
            // hp below argB selects row 2 + argA * 5 instead of 1 + argA * 5.
            if (animate(true, hp < argB ? 2 + argA * 5 : 1 + argA * 5, GameUtil.animFrames[kind])) {
                setState(4);
            }
            return;

        case 2:
            animate(true, 4 + argA * 5, GameUtil.animFrames[kind]);
            return;

        case 3:
            if (animate(true, 3 + argA * 5, GameUtil.animFrames[kind])) {
                setState(2);
            }
            // Written on every frame of state 3.
            GameScreen.tileFlags[GameScreen.stageId][slot] = 2;
            return;

        case 4:
            // Leaves this state only with hp strictly below 0.
            if (animate(true, 2 + argA * 5, GameUtil.animFrames[kind]) && hp < 0) {
                setState(3);
            }
            GameUtil.touches(this, GameScreen.player);
            return;

        case 5:
            animate(true, 0 + argA * 5, GameUtil.animFrames[kind]);
            if (GameUtil.distance(x, GameScreen.player.x) < 100) {
                setState(0);
                GameScreen.spawnInto(GameScreen.enemies, GameScreen.enemies.length,
                    7, 3, x - 20, y - 35,
                    0, 0, 0, 0, 0, 0, 5,
                    -1, -1, -1, -1, -1);
            }
            return;

        }
    }

    private void updateRise() {

        switch (state) {

        case 0:
            // State 0 pins the actor to (argA, argB) every frame.
            x = argA;
            y = argB;
            animate(true, 0, GameUtil.animFrames[kind]);
            // hp 0 triggers on horizontal distance and goes to state 1. Any other hp triggers on
            // vertical distance and goes to state 2. Both use 48 pixels.
            if (hp == 0
                ? GameUtil.distance(GameScreen.player.x, x) < 48
                : GameUtil.distance(GameScreen.player.y, y) < 48) {
                setState(hp == 0 ? 1 : 2);
            }
            break;

        case 1:
            animate(true, 1, GameUtil.animFrames[kind]);
            ++timer;
            // Holds for argC + 11 frames.
            if (timer > argC + 10) {
                timer = 0;
                setState(5);
            }
            break;

        case 2:
            animate(true, 2, GameUtil.animFrames[kind]);
            ++timer;
            if (timer > argC + 10) {
                timer = 0;
                setState(4);
            }
            break;

        case 3:
        case 22:
            ++timer;
            // The shake is set on the first frame and again on landing. The actor rises 4 pixels
            // per frame and clamps at argB.
            if (timer == 1) {
                GameScreen.shakeAmount = 5;
            }
            y -= 4;
            if (y < argB) {
                y = argB;
                timer = 0;
                GameScreen.shakeAmount = 5;
                setState(0);
            }
            break;

        case 4:
        case 6:
            animate(true, 3, GameUtil.animFrames[kind]);
            // Moves speedX per frame for 11 frames. State 7 then slides 5 per frame to x 220
            // (facing 1) or x 10, and returns to state 0.
            x += (facing == 0 ? speedX : -speedX);
            ++timer;
            if (timer > 10) {
                timer = 0;
                setState(7);
            }
            break;

        case 5:
            animate(true, 3, GameUtil.animFrames[kind]);
            // Falls speedY per frame; nothing here ends state 5.
            moveBy(0, speedY);
            break;

        case 7:
            if (facing == 1) {
                x += 5;
                if (x > 220) {
                    x = 220;
                    setState(0);
                }
                break;
            }
            x -= 5;
            if (x < 10) {
                x = 10;
                setState(0);
            }
            break;

        }
        // Pushes with animSeq[4] in every state.
        pushPlayer(GameData.animSeq[4]);
    }

    private void updateLift() {

        switch (state) {

        case 0:
            animate(true, 0, GameUtil.animFrames[kind]);
            if (GameScreen.overlapsBelow(this, GameScreen.player)) {
                // The spawn and shake 10 happen once, because state 1 follows at once.
                GameScreen.spawnInto(GameScreen.enemies, GameScreen.enemies.length,
                    14, 7, 5, 1236, 15, 96, 0, 0, 0, 0,
                    -1, -1, -1, -1, -1, -1);
                setState(1);
                GameScreen.shakeAmount = 10;
            }
            break;

        // Wait for the shake to end
        case 1:
            animate(true, 0, GameUtil.animFrames[kind]);
            ++timer;
            // Waits until shakeAmount is back to 0, then sets bossIntro.
            if (GameScreen.shakeAmount == 0) {
                GameScreen.bossIntro = true;
                timer = 0;
                setState(2);
            }
            break;

        case 2:
            animate(true, 2, GameUtil.animFrames[kind]);
            // y is kept between argA and cameraY + 330. Nothing here moves y otherwise.
            if (y < argA) {
                y = argA;
            }
            if (y >= GameScreen.cameraY + 330) {
                y = GameScreen.cameraY + 330;
            }
            if (GameScreen.overlapsBelow(this, GameScreen.player)) {
                GameScreen.player.y = y - height + 1;
            }
            break;

        }
        // Called every frame, whatever the state.
        GameScreen.setFloorBelow(this);
    }

    private void updateRunner() {

        // Before the ride starts (stageEnded false), a player below cameraY + 310 is launched with
        // 5000.
        if (!GameScreen.stageEnded && GameScreen.player.y > GameScreen.cameraY + 320 - 10) {
            GameScreen.player.launch((byte)0, (short)5000);
        }

        switch (state) {

        case 0:
            animate(true, 0, GameUtil.animFrames[kind]);
            if (GameScreen.overlapsBelow(this, GameScreen.player)) {
                setState(1);
                GameScreen.player.y = y - height + 1;
                // Stepping on starts the ride. stageEnded stays true until x passes 21904.
                GameScreen.stageEnded = true;
                return;
            }
            return;

        case 1:
            animate(true, 1, GameUtil.animFrames[kind]);
            if (!GameScreen.playerCaught && GameScreen.stageEnded && !GameScreen.playerHeld) {
                if (!GameScreen.sceneTriggered) {
                    // The camera advances maxHearts per frame (10 after a chase grab, 7 past x
                    // 16352). The player is carried by the same amount unless stompEnemy reports
                    // true while fastScroll is off.
                    GameScreen.cameraX += GameScreen.maxHearts;
                    if (!GameScreen.stompEnemy(GameScreen.player) || GameScreen.fastScroll) {
                        GameScreen.player.nudge(GameScreen.maxHearts, 0);
                    }
                } else {
                    GameScreen.x -= 8;
                    GameScreen.y -= 8;
                }
                if (!GameScreen.inputLocked && !GameScreen.playerHeld) {
                    // Each direction accepts either of two codes. Every held direction moves the
                    // player 5 pixels per frame on top of the scroll.
                    if (GameScreen.isHeld(4096) || GameScreen.isHeld(16)) {
                        GameScreen.player.nudge(-5, 0);
                    }
                    if (GameScreen.isHeld(8192) || GameScreen.isHeld(64)) {
                        GameScreen.player.nudge(5, 0);
                    }
                    if (GameScreen.isHeld(1024) || GameScreen.isHeld(4)) {
                        GameScreen.player.nudge(0, -5);
                    }
                    if ((GameScreen.player.state == 1 || GameScreen.player.state == 0)
                        && (GameScreen.wasPressed(16384) || GameScreen.wasPressed(32))) {
                        GameScreen.player.setState((byte)20);
                    }
                    if (GameScreen.isHeld(2048) || GameScreen.isHeld(256)) {
                        GameScreen.player.nudge(0, 5);
                    }
                    if (GameScreen.wasPressed(512) && GameScreen.hasMap
                        && GameScreen.player.charge > 15
                        && GameScreen.player.ammo[1] >= GameData.ammoCost[1]) {
                        // The effect in slot 0 is reused only once it is in state 2 or dead. The
                        // charge and the ammo cost are taken only then.
                        if (GameScreen.effects[0].state == 2 || !GameScreen.effects[0].alive) {
                            GameScreen.player.charge = 0;
                            GameScreen.effects[0].timer = 0;
                            GameScreen.effects[0].altTarget = 0;
                            GameScreen.player.ammo[1] -= GameData.ammoCost[1];
                            GameScreen.player.setPose((byte)9);
                        }
                    }
                    // Needs ammo[2] at its maximum and is taken only while powerUp is clear.
                    if (GameScreen.wasPressed(128)
                        && GameScreen.player.ammo[2] == GameScreen.maxStats[2] && !GameScreen.powerUp) {
                        GameScreen.powerUp = true;
                        GameScreen.player.setPose((byte)23);
                    }
                }
            }
            // When the view's right edge crosses 21088, the last actor in the table is revived at
            // (21056, 160) in state 12. This happens once, and only while cutsceneState is below
            // 34.
            if (!GameScreen.sceneTriggered && GameScreen.cutsceneState < 34 && GameScreen.cameraX + 240 > 21088) {
                GameScreen.sceneTriggered = true;
                GameScreen.actors[GameScreen.actors.length - 1].alive = true;
                GameScreen.actors[GameScreen.actors.length - 1].setState(12);
                GameScreen.actors[GameScreen.actors.length - 1].x = 21056;
                GameScreen.actors[GameScreen.actors.length - 1].y = 160;
            }
            // Rewritten every frame once x is past 16352.
            if (x > 16352) {
                GameScreen.fastScroll = false;
                GameScreen.maxHearts = 7;
            }
            // Past 21904 the ride ends, and the actor stops following the player.
            if (x > 21904) {
                GameScreen.stageEnded = false;
                facing = 0;
                return;
            }
            // y is the inverse of the rider snap, so the player stays on top. The x tests above
            // use the player's x from the previous frame.
            x = GameScreen.player.x;
            y = (GameScreen.player.y + height) - 1;
            return;

        }
    }

    private void updatePlatform() {

        switch (state) {

        case 0:
            animate(true, 0, GameUtil.animFrames[kind]);
            return;

        case 1:
            animate(true, 1, GameUtil.animFrames[kind]);
            // Removed once its top edge is below cameraY + 240.
            if (y - height > GameScreen.cameraY + 240) {
                alive = false;
                return;
            }
            return;

        }
    }

    private void updateHover() {

        switch (state) {

        case 0:
            animate(true, 0, GameUtil.animFrames[kind]);
            // Counts only while the player stands exactly on top (the snap value). The spawn
            // happens on the first such frame and bossIntro is set after 31. timer is not reset
            // when the player steps off.
            if (GameScreen.player.y == y - height + 1) {
                ++timer;
                if (timer == 1) {
                    GameScreen.spawnInto(GameScreen.enemies, GameScreen.enemies.length,
                        14, 7, 24, 6272, 15, 96, 0, 0, 0, 0,
                        -1, -1, -1, -1, -1, -1);
                }
                if (timer > 30) {
                    timer = 0;
                    GameScreen.bossIntro = true;
                }
            }
            if (GameScreen.bossIntro) {
                setState(2);
            }
            break;

        case 1:
            animate(true, 0, GameUtil.animFrames[kind]);
            break;

        case 2:
            // Outside cameraY + 200 to cameraY + 259, y is reset to cameraY + 260.
            if (y >= GameScreen.cameraY + 260 || y < GameScreen.cameraY + 200) {
                y = GameScreen.cameraY + 260;
            }
            animate(true, 0, GameUtil.animFrames[kind]);
            byte col = (byte) GameScreen.findCollidingType(this);
            // Touching kind 29 stops it in state 1, and kind 32 sets sceneTriggered. Since the
            // flag is shared, any earlier setter also sends it to state 3.
            if (col == 29) {
                setState(1);
            }
            if (col == 32) {
                GameScreen.sceneTriggered = true;
                setState(3);
            }
            if (GameScreen.sceneTriggered) {
                setState(3);
            }
            break;

        case 3:
            if (y >= GameScreen.cameraY + 260) {
                y = GameScreen.cameraY + 260;
            }
            animate(true, 1, GameUtil.animFrames[kind]);
            if (GameScreen.findCollidingType(this) == 29) {
                setState(1);
            }
            break;

        case 4:
            animate(true, 0, GameUtil.animFrames[kind]);
            if (y >= GameScreen.cameraY + 260) {
                setState(2);
            }
            break;

        }
        if (GameScreen.overlapsBelow(this, GameScreen.player)) {
            // In state 3 an unheld rider's facing is set from this actor's facing: 0 gives 1,
            // otherwise -1.
            if (state == 3 && !GameScreen.playerHeld) {
                GameScreen.player.setFacing(facing == 0 ? 1 : -1);
            }
            GameScreen.player.y = y - height + 1;
        }
        GameScreen.setFloorBelow(this);
    }

    private void updateSpring() {

        switch (state) {

        case 0:
            animate(true, 0, GameUtil.animFrames[kind]);
            if (GameUtil.touches(this, GameScreen.player)
                && GameScreen.player.state == 2) {
                // The player's speedX follows the player's own facing, positive for facing 0.
                GameScreen.player.speedX = (short) (GameScreen.player.facing == 0 ? speedX : -speedX);
                setFacing(GameScreen.player.x < x ? speedX : -speedX);
            }
            // On stage 39, a player inside x 215 to 219 at y 132 or above is launched. Paint of
            // this kind applies the same window to the spring itself.
            if (GameScreen.stageId == 39 && GameScreen.player.x > 214
                && GameScreen.player.x < 220 && GameScreen.player.y <= 132) {
                GameScreen.player.launch(facing, (short)200);
            }
            if (GameScreen.stageId == 38) {
                // targetX and targetY are written by paint of this kind on stage 38, so these
                // checks use values from the last drawn frame. targetY is 215 only while x is past
                // 600.
                if (GameUtil.distance(GameScreen.player.x, GameScreen.targetX) < 10 && GameScreen.targetY != 215) {
                    GameScreen.player.launch(facing, (short)200);
                }
                if (GameScreen.player.x > GameScreen.targetX + 10 && GameScreen.player.y > 230) {
                    GameScreen.player.launch(facing, (short)200);
                }
                // Only exactly y 260 with x past 602 records 8 in the slot.
                if (x > 602 && y == 260) {
                    GameScreen.tileFlags[GameScreen.stageId][slot] = 8;
                    return;
                }
                return;
            }
            return;

        case 6:
            animate(true, 0, GameUtil.animFrames[kind]);
            moveBy(0, 10);
            return;

        case 22:
            animate(true, 0, GameUtil.animFrames[kind]);
            setState(0);
            return;

        }
    }

    /**
     * Several branches below write game state while drawing (targetX, targetY, hitFlag, a player
     * launch), so for kinds 18 and 33 drawing is part of the behaviour. Any exception is printed
     * with the kind and not rethrown, so paint returns normally.
     */
    public final void paint(Graphics g) {
        try {
            switch (kind) {
                case 7:
                    if (GameScreen.inputLocked || state == 5) break;
                    GameUtil.drawFrame(g, sprite, x, y, facing,
                        GameUtil.frameWidths[kind], GameUtil.frameHeights[kind],
                        GameUtil.frameOffsets[kind]);
                    // The full 240 by 320 clip is set before drawing outside the sprite frame.
                    g.setClip(0, 0, 240, 320);
                    if (state != 4) {
                        // Draws argA as text 7 left of and 16 above the actor, in screen
                        // coordinates (world minus camera). Nothing is drawn in state 4.
                        GameScreen.font.drawText(g, new StringBuffer().append(argA).toString(), 0xFF000000, (x - 7) - GameScreen.cameraX, (y - 16) - GameScreen.cameraY, 240, false, 0);
                        break;
                    }
                    break;
                case 18:
                    GameUtil.drawFrame(g, sprite, x, y, facing,
                        GameUtil.frameWidths[kind], GameUtil.frameHeights[kind],
                        GameUtil.frameOffsets[kind]);
                    g.setClip(0, 0, 240, 320);
                    g.setColor(0x38FFCE);
                    switch (state) {
                        case 10:
                            // Each beam is three 1-pixel lines side by side, making it 3 pixels
                            // wide.
                            for (int i = 0; i < 3; i++) {
                                g.drawLine((x - GameScreen.cameraX) + i, (y - GameScreen.cameraY) - 10, (x - GameScreen.cameraX) + i, (272 - GameScreen.cameraY) + 8);
                            }
                            break;
                        case 11:
                            // Sets targetY while drawing; state 11's beam ends at 438.
                            GameScreen.targetY = 438;
                            for (int i = 0; i < 3; i++) {
                                g.drawLine((x - GameScreen.cameraX) + i, y - GameScreen.cameraY, (x - GameScreen.cameraX) + i, (432 - GameScreen.cameraY) + 6);
                            }
                            break;
                        case 12:
                        case 13:
                            for (int i = 0; i < 3; i++) {
                                g.drawLine((485 - GameScreen.cameraX) + i, 240 - GameScreen.cameraY, ((x - 2) + i) - GameScreen.cameraX, (y - 3) - GameScreen.cameraY);
                            }
                            break;
                        case 14:
                        case 15:
                            for (int i = 0; i < 3; i++) {
                                g.drawLine((632 - GameScreen.cameraX) + i, 240 - GameScreen.cameraY, ((x - 2) + i) - GameScreen.cameraX, (y - 3) - GameScreen.cameraY);
                            }
                            break;
                    }
                    break;
                case 29:
                    if (state == 0) {
                        // Draws count + 1 copies 70 apart: height 96 gives 66, so 67 copies. A
                        // height of 0 throws ArithmeticException, which the catch prints.
                        short count = (short) (6336 / height);
                        int segment = count + 1;
                        while (--segment >= 0) {
                            GameUtil.drawFrame(g, sprite, x, y + (segment * 70), facing, GameUtil.frameWidths[kind], GameUtil.frameHeights[kind], GameUtil.frameOffsets[kind]);
                        }
                    } else {
                        GameUtil.drawFrame(g, sprite, x, y, facing, GameUtil.frameWidths[kind], GameUtil.frameHeights[kind], GameUtil.frameOffsets[kind]);
                    }
                    break;
                case 31: {
                    // 13 copies 92 apart cover offsets 0 to 1104, and one more sits at 1136.
                    int column = 13;
                    while (--column >= 0) {
                        GameUtil.drawFrame(g, sprite, x + (column * 92), y, facing, GameUtil.frameWidths[kind], GameUtil.frameHeights[kind], GameUtil.frameOffsets[kind]);
                    }
                    GameUtil.drawFrame(g, sprite, (x + 1104) + 32, y, facing, GameUtil.frameWidths[kind], GameUtil.frameHeights[kind], GameUtil.frameOffsets[kind]);
                    return;
                }
                case 33:
                    GameUtil.drawFrame(g, sprite, x, y, facing, GameUtil.frameWidths[kind], GameUtil.frameHeights[kind], GameUtil.frameOffsets[kind]);
                    if (GameScreen.stageId == 38) {
                        // targetY is 215 past x 600, else 96; updateSpring reads both values.
                        GameScreen.targetY = x > 600 ? (short) 215 : (short) 96;
                        GameScreen.targetX = x;
                        g.setClip(0, 0, 240, 320);
                        g.setColor(0x38FFCE);
                        for (int i = 0; i < 3; i++) {
                            g.drawLine((x - GameScreen.cameraX) + (width >> 1) - 2, ((y - (height >> 1)) - GameScreen.cameraY) - 8 + i, 669 - GameScreen.cameraX, ((y - (height >> 1)) - 8) - GameScreen.cameraY + i);
                        }
                        for (int i = 0; i < 3; i++) {
                            g.drawLine(((GameScreen.targetX - GameScreen.cameraX) + (width >> 1)) - 5 + i, (GameScreen.targetY - GameScreen.cameraY) - 6, ((GameScreen.targetX - GameScreen.cameraX) + (width >> 1)) - 5 + i, ((y - (height >> 1)) - GameScreen.cameraY) - 8);
                        }
                        g.fillArc((x + 6) - GameScreen.cameraX, (y - (height >> 1)) - 12 - GameScreen.cameraY, 10, 10, 0, 360);
                    }
                    if (GameScreen.stageId == 39) {
                        g.setClip(0, 0, 240, 320);
                        g.setColor(0x38FFCE);
                        // The bar is 65 high while the spring sits in the window x 215 to 219 at y
                        // 132 or above, else 90.
                        int barHeight = (x <= 214 || x >= 220 || y > 132) ? 90 : 65;
                        g.fillRect(227 - GameScreen.cameraX, 40 - GameScreen.cameraY, 3, barHeight);
                        if (x > 214 && x < 220 && y <= 132) {
                            if (GameScreen.player.x > 214 && GameScreen.player.y <= 132) {
                                GameScreen.player.launch(facing, (short) 100);
                            }
                            GameScreen.hitFlag = true;
                            g.fillRect(226 - GameScreen.cameraX, (y - (height >> 1)) - GameScreen.cameraY - 8, 110, 3);
                            g.fillArc(220 - GameScreen.cameraX, (y - (height >> 1)) - 12 - GameScreen.cameraY, 10, 10, 0, 360);
                            break;
                        } else {
                            GameScreen.hitFlag = false;
                            break;
                        }
                    }
                    break;
                case 35:
                    switch (state) {
                        case 2:
                            // State 2 draws five copies 50 apart, starting 50 above y.
                            for (int i = 0; i < 5; i++) {
                                GameUtil.drawFrame(g, sprite, x - 12, (y - 50) + (i * 50), facing, GameUtil.frameWidths[kind], GameUtil.frameHeights[kind], GameUtil.frameOffsets[kind]);
                            }
                            break;
                        default:
                            GameUtil.drawFrame(g, sprite, x, y, facing, GameUtil.frameWidths[kind], GameUtil.frameHeights[kind], GameUtil.frameOffsets[kind]);
                            break;
                    }
                    break;
                case 37:
                    // Uses the frame tables of index 5, matching the update.
                    GameUtil.drawFrame(g, sprite, x, y, facing, GameUtil.frameWidths[5], GameUtil.frameHeights[5], GameUtil.frameOffsets[5]);
                    break;
                default:
                    GameUtil.drawFrame(g, sprite, x, y, facing, GameUtil.frameWidths[kind], GameUtil.frameHeights[kind], GameUtil.frameOffsets[kind]);
                    break;
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("type==").append(kind).append(" ").append(e).toString());
        }
    }

    /**
     * Launches the player away from this actor: side 0 when the player is left of x, 1 otherwise.
     * Does nothing without a collision.
     */
    private void pushPlayer(short speed) {
        if (GameScreen.collides(this, GameScreen.player)) {
            int side = GameScreen.player.x < x ? 0 : 1;
            GameScreen.player.launch((byte)side, speed);
        }
    }
}
