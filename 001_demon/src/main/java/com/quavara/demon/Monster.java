/*
 * Runs and draws the stage objects of one actor class: update dispatches on kind to an inline
 * state machine or to a private helper, and draw renders the current frame, with some kinds adding
 * beams, tiled copies or a number. Most steps call advanceFrame with an animation index and treat
 * a true result as the moment to change state through setState, or count timer, tick or timer2
 * against a spawn parameter. Kinds cooperate through static GameCanvas flags and fields, so one
 * actor's write is read by others later in the same frame or in the next. Outcomes go to
 * GameCanvas.monsterStates by regionIndex and dataIndex, and new actors come from
 * GameCanvas.spawnActor.
 */
package com.quavara.demon;

import javax.microedition.lcdui.Graphics;

/**
 * Behaviour and drawing are chosen by kind, and state picks the step within that kind. x is the
 * horizontal centre and y the bottom edge, as the rectangles built from x - (width >> 1) and y -
 * height show. Snapping the player with player.y = y - height + 1 puts the player's bottom one
 * pixel below this actor's top edge; every standable kind uses that expression.
 * The six spawn parameters param0 to param5 mean something different for each kind here; the
 * comments call them argA to argF.
 */
public final class Monster extends Actor {

    // Work counters of this class. timer2 counts past param2 (150 and more), beyond a byte.
    int timer2;
    /**
     * Counts frames for kind 3's patrol, wrapping after 80, and for the cooldown in kind 2's state
     * 3. Kind 0 increments it while falling in state 6, but nothing here reads that count.
     */
    int tick;
    /**
     * Used only by kind 6 in its speedX 8 mode. It flips between 0 and 1 on each shot and picks
     * whether frameIndex is written as 124 or 0.
     */
    int phase;
    /**
     * Index of the current x, y pair while updateAttack walks a path in states 12 to 15. It counts
     * up in the forward states and down in the backward ones.
     */
    int slotIndex;

    /**
     * Runs once per frame. A kind with no case here, such as 36, gets no update at all. Several
     * kinds read and write shared GameCanvas flags (autoScroll, touchedTrap, stageEventDone,
     * eventActive, chaseMode), so the update order of the actors decides which write is seen last in a
     * frame.
     */
    public final void update() {

        // Each inline case points e at this before using it, so e.posX and posX are the same
        // field. The delegating cases and a few inline ones use the fields directly.
        Monster e = null;

        int type = kind;
        switch (type) {

        // Kind 0 waits for the player to pass underneath and then drops. After its removal
        // animation it either respawns at its start point (facing 1) or goes for good.
        case 0: {
            {
                e = this;
                switch (e.state) {

                    case 0:
                        // In state 0 the animation index is the state itself, 0, looped while the
                        // trigger test below runs.
                        e.advanceFrame(true, e.state, GameResources.trapFlags[e.kind]);
                        {
                            int facing = e.facing;
                            // Facing 2 widens the horizontal trigger to 54 pixels, and other
                            // facings use 30. A player 40 pixels away sets it off only for facing
                            // 2.
                            byte threshold = facing == 2 ? (byte) 54 : (byte) 30;
                            // All three tests must hold: horizontal distance under the threshold,
                            // vertical distance under 120, and the player's bottom lower than this
                            // actor's, since y grows downward here.
                            if (GameResources.distance(e.posX, GameCanvas.hero.posX) < threshold
                                    && GameResources.distance(e.posY, GameCanvas.hero.posY) < 120
                                    && e.posY < GameCanvas.hero.posY) {
                                e.setState(1);
                            }
                        }
                        break;

                    case 1:
                        // Plays animation 1 once. A true result from advanceFrame moves on to the
                        // falling state 6.
                        if (e.advanceFrame(false, e.state, GameResources.trapFlags[e.kind])) {
                            e.setState(6);
                        }
                        break;

                    case 6:
                        // Falls by speedY through moveAirborne while looping animation 2. Nothing
                        // in this class moves kind 0 from state 6 to state 22.
                        ++e.tick;
                        e.moveAirborne(0, e.speedY);
                        e.advanceFrame(true, 2, GameResources.trapFlags[e.kind]);
                        break;

                    case 22:
                        // State 22 plays animation 3 once. A facing 1 actor shrinks to zero size
                        // and waits in state 4 to respawn; any other facing is deactivated without
                        // a monsterStates write.
                        if (e.advanceFrame(false, 3, GameResources.trapFlags[e.kind])) {
                            if (e.facing == 1) {
                                e.setSize(0, 0);
                                e.setState(4);
                            } else {
                                e.active = false;
                            }
                        }
                        break;

                    case 4:
                        e.advanceFrame(true, 4, GameResources.trapFlags[e.kind]);
                        // After 51 frames in state 4 (timer passes 50) the actor rearms. Its size
                        // goes back to a fixed 25 by 67, not to its spawn size, and it returns to
                        // startX, startY and state 0.
                        e.timer++;
                        if (e.timer > 50) {
                            e.timer = 0;
                            e.width = 25;
                            e.height = 67;
                            e.posX = e.startX;
                            e.posY = e.startY;
                            e.setState(0);
                        }
                        break;

                }   // end of state switch
                // Runs after the state switch in every state. Any overlap with the player
                // therefore calls takeDamage through pushPlayer with fla[0], even while the actor
                // is falling.
                e.pushPlayer(GameDataTables.fla[0]);
            }
            break;
        }

        // Kind 1 is a breakable object. Hits come through state 1, and state 4 waits for the
        // player before it becomes an ordinary state 0 object.
        case 1: {
            {
                e = this;
                switch (e.state) {

                    case 0:
                        // State 0 only loops animation 0, and no branch in this case leaves it.
                        e.advanceFrame(true, 0, GameResources.trapFlags[e.kind]);
                        break;

                    case 1:
                        // Each completed loop of animation 0 in state 1 removes 5 hp and settles
                        // the state at once. With hp 12 one pass leaves 7 and returns to 0; with
                        // hp 5 the pass leaves 0 and starts state 2.
                        if (e.advanceFrame(true, 0, GameResources.trapFlags[e.kind])) {
                            e.hp -= 5;
                            e.setState(e.hp <= 0 ? 2 : 0);
                        }
                        break;

                    case 2:
                        e.active = false;
                        // The six spawn parameters are handed unchanged to spawnParticles at the
                        // actor's position, which is cast to short.
                        GameCanvas.spawnParticles((short)e.posX, (short)e.posY,
                            e.param0, e.param1, e.param2, e.param3, e.param4, e.param5);
                        // This class writes -1 to the stage's monsterStates slot whenever an actor is
                        // removed for good. Other kinds write 2, 4, 5, 8 or 9 for other outcomes.
                        GameCanvas.monsterStates[GameCanvas.regionIndex][e.dataIndex] = -1;
                        break;

                    case 4:
                        e.advanceFrame(true, 0, GameResources.trapFlags[e.kind]);
                        // The trigger box is under 65 pixels horizontally and at most 20
                        // vertically. It fires once, because the actor leaves state 4, and it
                        // spawns into monsters an actor with leading arguments 7 and 3, placed 20
                        // pixels right and 10 pixels up.
                        if (GameResources.distance(e.posX, GameCanvas.hero.posX) < 65
                            && GameResources.distance(e.posY, GameCanvas.hero.posY) <= 20) {
                            e.setState(0);
                            GameCanvas.spawnActor(GameCanvas.monsters, GameCanvas.monsters.length,
                                7, 3, e.posX + 20, e.posY - 10,
                                0, 0, 0, 0, 0, 0, 5,
                                -1, -1, -1, -1, -1);
                        }
                        break;

                }   // end of state switch
            }
            break;
        }

        // Kind 2 fires a projectile downward at a player below it. States 5, 6 and 7 are
        // alternative start states that lead into the same wind-up in state 1.
        case 2: {
            {
                e = this;
                switch (e.state) {

                    case 0:
                        e.advanceFrame(true, 0, GameResources.trapFlags[e.kind]);
                        // The player must be within argA horizontally and between 6 and argB - 1
                        // pixels below. With argB 100, a player 50 pixels lower triggers it and
                        // one 3 pixels lower does not.
                        if (GameResources.distance(e.posX, GameCanvas.hero.posX) < e.param0
                                && (GameCanvas.hero.posY - e.posY) < e.param1
                                && (GameCanvas.hero.posY - e.posY) > 5) {
                            e.setState(1);
                        }
                        return;

                    case 1:
                        // The wind-up animation 1 plays once, then the firing animation 2. The
                        // shot is spawned on the frame that animation 2 reports done.
                        if (e.advanceFrame(false, 1, GameResources.trapFlags[e.kind])) {
                            e.setState(2);
                        }
                        return;

                    case 2:
                        if (e.advanceFrame(false, 2, GameResources.trapFlags[e.kind])) {
                            // The projectile goes into specials 30 pixels below the actor, with 10
                            // and 30 as its next arguments. This actor's speedY, hp and facing are
                            // handed on to it.
                            GameCanvas.spawnActor(GameCanvas.specials, GameCanvas.specials.length,
                                2, 0, e.posX, e.posY + 30, 10, 30,
                                0, e.speedY, e.hp, e.facing,
                                -1, -1, -1, -1, -1, -1);
                            e.setState(3);
                        }
                        return;

                    case 3:
                        // Cooldown: tick counts frames in state 3. Once it passes argC the actor
                        // goes back to state 0 for a non-zero argD, or parks in state 4 for argD
                        // 0.
                        e.advanceFrame(true, 0, GameResources.trapFlags[e.kind]);
                        e.tick++;
                        if (e.tick > e.param2) {
                            e.tick = 0;
                            e.setState(e.param3 == 0 ? 4 : 0);
                            // If one-shot, remove from world
                            if (e.param3 == 0) {
                                GameCanvas.monsterStates[GameCanvas.regionIndex][e.dataIndex] = 4;
                            }
                        }
                        break;

                    case 4:
                        break;

                    case 5:
                        e.advanceFrame(true, 0, GameResources.trapFlags[e.kind]);
                        // State 5 uses the state 0 trigger. It also spawns an actor with leading
                        // arguments 7 and 4, 40 pixels left of and 40 below this one, as it starts
                        // the wind-up.
                        if (GameResources.distance(e.posX, GameCanvas.hero.posX) < e.param0
                                && (GameCanvas.hero.posY - e.posY) < e.param1
                                && (GameCanvas.hero.posY - e.posY) > 5) {
                            e.setState(1);
                            GameCanvas.spawnActor(GameCanvas.monsters, GameCanvas.monsters.length,
                                7, 4, e.posX - 40, e.posY + 40,
                                0, 0, 0, 0, 0, 0, 0,
                                -1, -1, -1, -1, -1);
                        }
                        return;

                    case 6:
                        e.advanceFrame(true, 0, GameResources.trapFlags[e.kind]);
                        // stageEventDone is shared, and this class never clears it. Only an actor at
                        // exactly x 32 can set it, once the player is more than 14 pixels to its
                        // right and within 120 vertically. From then on every kind 2 actor in
                        // state 6 counts timer2 past argC and fires.
                        if (!GameCanvas.stageEventDone
                            && GameCanvas.hero.posX > e.posX + 14
                            && GameResources.distance(e.posY, GameCanvas.hero.posY) <= 120
                            && e.posX == 32) {
                            GameCanvas.stageEventDone = true;
                        }
                        e.advanceFrame(true, 0, GameResources.trapFlags[e.kind]);
                        if (GameCanvas.stageEventDone) {
                            // With argC 150 the shot starts 151 frames after stageEventDone is
                            // first seen. After the shot, state 3 leads only to 0 or 4, so the
                            // shared flag times only the first shot.
                            e.timer2++;
                            if (e.timer2 > e.param2) {
                                e.timer2 = 0;
                                e.setState(1);
                            }
                        }
                        return;

                    case 7:
                        e.advanceFrame(true, 0, GameResources.trapFlags[e.kind]);
                        // Mirrors state 6 for an actor at exactly x 592, with the player at least
                        // 30 pixels to its left and within 150. It also spawns one enemy near the
                        // player when it sets stageEventDone.
                        if (!GameCanvas.stageEventDone
                            && GameCanvas.hero.posX <= e.posX - 30
                            && GameResources.distance(e.posY, GameCanvas.hero.posY) <= 150
                            && e.posX == 592) {
                            GameCanvas.stageEventDone = true;
                            // The spawned actor is placed 30 pixels left of the player's x and 35
                            // pixels above the player's feet, with leading arguments 7 and 7.
                            GameCanvas.spawnActor(GameCanvas.monsters, GameCanvas.monsters.length,
                                7, 7, GameCanvas.hero.posX - 30, GameCanvas.hero.posY - 35,
                                0, 0, 0, 0, 0, 1, 4,
                                0, 0, 0, 0, 0);
                        }
                        e.advanceFrame(true, 0, GameResources.trapFlags[e.kind]);
                        if (GameCanvas.stageEventDone) {
                            e.timer2++;
                            if (e.timer2 > e.param2) {
                                e.timer2 = 0;
                                e.setState(1);
                            }
                        }
                        return;

                    default:
                        return;

                }   // end of state switch
                // States 3 and 4 animate once more
                e.advanceFrame(true, 0, GameResources.trapFlags[e.kind]);
            }
            break;
        }

        // Kind 3 is a platform. State 0 patrols back and forth carrying the player, state 1 waits
        // to be stepped on, and state 2 is held back by a wall while autoScroll is set.
        case 3: {
            {
                e = this;
                switch (e.state) {

                    case 0: {
                        // Ticks 1 to 40 move one way by speedX, ticks 41 to 80 move the other way,
                        // and tick 81 resets to 0 without a move. With speedX 2 and facing 0 it
                        // goes 80 pixels right and back; facing 1 starts leftward.
                        int dir = 0;
                        e.advanceFrame(true, 0, GameResources.trapFlags[e.kind]);
                        e.tick++;
                        if (e.tick <= 40) {
                            dir = 0;
                            e.posX = e.facing == 1 ? e.posX - e.speedX : e.posX + e.speedX;
                        } else if (e.tick > 80) {
                            e.tick = 0;
                        } else if (e.tick > 40) {
                            dir = 1;
                            e.posX = e.facing == 1 ? e.posX + e.speedX : e.posX - e.speedX;
                        }
                        // The rider moves by the same signed step as the platform. Facing 0 with
                        // dir 0 gives +speedX, facing 1 with dir 0 gives -speedX, and dir 1
                        // reverses each. The feet are then snapped to the top.
                        if (GameCanvas.overlapsFeet(e, GameCanvas.hero)) {
                            GameCanvas.hero.moveClamped(
                                (e.facing == 0)
                                    ? (dir != 0 ? -e.speedX : e.speedX)
                                    : (dir == 0 ? -e.speedX : e.speedX),
                                0);
                            GameCanvas.hero.posY = e.posY - e.height + 1;
                        }
                    }
                    break;

                    case 1:
                        e.advanceFrame(true, 0, GameResources.trapFlags[e.kind]);
                        if (GameCanvas.overlapsFeet(e, GameCanvas.hero)) {
                            GameCanvas.hero.posY = e.posY - e.height + 1;
                            // Sets the shared autoScroll flag the moment the player lands. Kinds 12
                            // and 14 and updateSwitch also react to or write this flag.
                            e.setState(2);
                            GameCanvas.autoScroll = true;
                        }
                        break;

                    case 2:
                        e.advanceFrame(true, 0, GameResources.trapFlags[e.kind]);
                        if (GameCanvas.autoScroll) {
                            // The wall sits 160 pixels right of cameraX (240 - 80), so with
                            // cameraX 400 it is at 560. x is only ever lowered to the wall here,
                            // and a rider is moved 1 pixel left per frame while the platform is
                            // there.
                            int wall = GameCanvas.cameraX + 240 - 80;
                            if (e.posX >= wall) {
                                e.posX = wall;
                                if (GameCanvas.overlapsFeet(e, GameCanvas.hero)) {
                                    GameCanvas.hero.moveHorizontal(-1);
                                    GameCanvas.hero.posY = e.posY - e.height + 1;
                                }
                            }
                        }
                        break;

                }   // end of state switch
            }
            break;
        }

        // Kind 4 is a lift whose travel follows the player's state. Player states 10 to 12 send it
        // down toward argA, any other state on it sends it up toward argB, and off it the lift
        // drifts toward the player.
        case 4: {
            {
                e = this;
                if (GameCanvas.overlapsFeet(this, GameCanvas.hero)) {
                    // inside is shared and is written on every frame by each kind 4 actor. With
                    // two such actors, the later one in update order decides the value.
                    GameCanvas.inside = true;
                    GameCanvas.hero.posY = e.posY - e.height + 1;

                    // The snap above runs first, so in the down branch the player and the lift
                    // then move by the same speedY and stay in contact.
                    switch (GameCanvas.hero.state) {
                        case 10: case 11: case 12:
                            e.advanceFrame(true, 1, GameResources.trapFlags[e.kind]);
                            if (e.posY < e.param0) {
                                GameCanvas.hero.posY += e.speedY;
                                e.posY += e.speedY;
                            }
                            // This is an equality test, so it fires only if the speedY steps land
                            // exactly on argA - height. From y 300 with speedY 4 and argA - height
                            // at 380, it is hit after 20 frames; with speedY 3 the steps go 378,
                            // 381 and pass over it.
                            if (e.posY == e.param0 - e.height) {
                                if (GameResources.stageLoaded) {
                                    // monsterStates is raised to 9 only from 0, so an outcome already
                                    // recorded for this slot is kept. savedPositions still take the new
                                    // x and y, cast to short.
                                    if (GameCanvas.monsterStates[GameCanvas.regionIndex][e.dataIndex] == 0) {
                                        GameCanvas.monsterStates[GameCanvas.regionIndex][e.dataIndex] = 9;
                                    }
                                    GameCanvas.savedPositions[GameCanvas.regionIndex][0] = (short)e.posX;
                                    GameCanvas.savedPositions[GameCanvas.regionIndex][1] = (short)e.posY;
                                }
                            }
                            break;

                        default:
                            e.advanceFrame(true, 0, GameResources.trapFlags[e.kind]);
                            // The up branch rises by speedY while below argB, and the exact match
                            // it records is argB + height. On stage 4 this branch records nothing.
                            if (e.posY > e.param1) {
                                e.posY -= e.speedY;
                            }
                            if (e.posY == e.param1 + e.height && GameCanvas.regionIndex != 4) {
                                if (GameResources.stageLoaded) {
                                    if (GameCanvas.monsterStates[GameCanvas.regionIndex][e.dataIndex] == 0) {
                                        GameCanvas.monsterStates[GameCanvas.regionIndex][e.dataIndex] = 9;
                                    }
                                    GameCanvas.savedPositions[GameCanvas.regionIndex][0] = (short)e.posX;
                                    GameCanvas.savedPositions[GameCanvas.regionIndex][1] = (short)e.posY;
                                }
                            }
                            break;
                    }

                } else {
                    // Off the lift, animation 0 or 1 is chosen by whether the player's feet are
                    // above or below the lift's bottom, and two moves follow.
                    GameCanvas.inside = false;
                    // Pick animation toward the player
                    e.advanceFrame(true, GameCanvas.hero.posY < e.posY ? 0 : 1,
                        GameResources.trapFlags[e.kind]);

                    // A player whose feet are at or above the lift's bottom, within 20 pixels
                    // horizontally, draws it up by speedY while the lift is still below argB.
                    if (GameCanvas.hero.posY <= e.posY
                        && GameResources.distance(e.posX, GameCanvas.hero.posX) < 20
                        && e.posY > e.param1) {
                        e.posY -= e.speedY;
                    }
                    // While the lift is above argA and higher than the player, it descends four
                    // times faster: speedY 2 gives 8 pixels per frame.
                    if (e.posY < e.param0 && e.posY < GameCanvas.hero.posY) {
                        e.posY += e.speedY << 2;
                    }

                    // Either end position, argB + height or argA - height, records 9 and saves x,
                    // y when it is matched exactly.
                    if (e.posY == e.param1 + e.height || e.posY == e.param0 - e.height) {
                        if (GameResources.stageLoaded) {
                            if (GameCanvas.monsterStates[GameCanvas.regionIndex][e.dataIndex] == 0) {
                                GameCanvas.monsterStates[GameCanvas.regionIndex][e.dataIndex] = 9;
                            }
                            GameCanvas.savedPositions[GameCanvas.regionIndex][0] = (short)e.posX;
                            GameCanvas.savedPositions[GameCanvas.regionIndex][1] = (short)e.posY;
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

        // Kind 6 mirrors kind 2 but fires at a player above it. The delay is counted in timer2,
        // and speedX 8 selects an event-timed mode.
        case 6: {
            {
                e = this;
                switch (e.state) {

                    case 0:
                        e.advanceFrame(true, 0, GameResources.trapFlags[e.kind]);
                        // speedX 8 selects a timed mode driven by the shared stageEventDone instead of
                        // by player distance.
                        if (e.speedX == 8) {
                            if (GameCanvas.stageEventDone) {
                                e.timer2++;
                                // The wait ends once timer2 passes |argC - frameIndex|, with frameIndex
                                // the animation step advanced above. The 124 or 0 written to it below is
                                // undone at once by setState, which resets frameIndex to -1.
                                if (e.timer2 > Math.abs(e.param2 - e.frameIndex)) {
                                    e.timer2 = 0;
                                    // phase alternates between 0 and 1 on each shot in the speedX
                                    // 8 mode, so consecutive shots write 124 and 0 into frameIndex
                                    // in turn.
                                    if (e.phase == 0) {
                                        e.phase = 1;
                                        e.frameIndex = 124;
                                    } else {
                                        e.frameIndex = 0;
                                        e.phase = 0;
                                    }
                                    e.setState(1);
                                }
                            }
                        } else if (GameResources.distance(e.posX, GameCanvas.hero.posX) < e.param0
                                && GameResources.distance(e.posY, GameCanvas.hero.posY) < e.param1
                                && e.posY > GameCanvas.hero.posY) {
                            // timer2 counts only frames with the player in range and is not
                            // cleared when the player leaves. The argC delay can therefore build
                            // up over several approaches.
                            e.timer2++;
                            if (e.timer2 > e.param2) {
                                e.timer2 = 0;
                                e.setState(1);
                            }
                        }
                        return;

                    case 1:
                        if (e.advanceFrame(false, 1, GameResources.trapFlags[e.kind])) {
                            e.setState(2);
                        }
                        return;

                    case 2:
                        if (e.advanceFrame(false, 2, GameResources.trapFlags[e.kind])) {
                            // The shot spawns 20 pixels above the actor, not below as in kind 2,
                            // with the same argument layout.
                            GameCanvas.spawnActor(GameCanvas.specials, GameCanvas.specials.length,
                                2, 0, e.posX, e.posY - 20, 10, 30,
                                0, e.speedY, e.hp, e.facing,
                                -1, -1, -1, -1, -1, -1);
                            e.setState(3);
                        }
                        return;

                    case 3:
                        e.advanceFrame(true, 0, GameResources.trapFlags[e.kind]);
                        e.timer2++;
                        if (e.timer2 > e.param2) {
                            e.timer2 = 0;
                            // Opposite of kind 2: here argD == 0 rearms state 0, and any other
                            // argD parks the actor in state 4 with monsterStates 4.
                            e.setState(e.param3 == 0 ? 0 : 4);
                            if (e.param3 != 0) {
                                GameCanvas.monsterStates[GameCanvas.regionIndex][e.dataIndex] = 4;
                            }
                        }
                        break;

                    case 4:
                        break;

                    case 5:
                        // eventActive is shared. Only an actor at exactly x 444 sets it here,
                        // once the player is more than 20 pixels to its left and within 20
                        // vertically.
                        if (!GameCanvas.eventActive
                            && GameCanvas.hero.posX < (e.posX - 20)
                            && GameResources.distance(e.posY, GameCanvas.hero.posY) <= 20
                            && e.posX == 444) {
                            GameCanvas.eventActive = true;
                        }
                        e.advanceFrame(true, 0, GameResources.trapFlags[e.kind]);
                        if (GameCanvas.eventActive) {
                            e.timer2++;
                            if (e.timer2 > e.param2) {
                                e.timer2 = 0;
                                e.setState(1);
                            }
                        }
                        return;

                    default:
                        return;

                }   // end of state switch
                // States 3 and 4 animate once more
                e.advanceFrame(true, 0, GameResources.trapFlags[e.kind]);
            }
            break;
        }

        // Kind 7 is a short-lived actor whose states differ mainly in how long they last. Draw
        // shows argA as text above it except in state 4, and hides it in state 5.
        case 7: {
            // During a cutscene it neither updates nor draws, and its timers stay where they are.
            if (GameCanvas.inCutscene) break;
            {
                e = this;
                switch (e.state) {
                    case 0:
                        e.advanceFrame(true, 0, GameResources.trapFlags[e.kind]);
                        // State 0 ends once the camera is more than 100 pixels right of the actor.
                        // Breaking out of the switch reaches the deactivation at the end of the
                        // case.
                        if (GameCanvas.cameraX > e.posX + 100) break;
                        return;
                    case 1:
                        e.advanceFrame(true, 1, GameResources.trapFlags[e.kind]);
                        // timer counts only while x is left of the view's right edge (cameraX +
                        // 240) and keeps its value when the actor leaves view. So 101 on-screen
                        // frames end states 1 and 2.
                        if (e.posX < GameCanvas.cameraX + 240) {
                            e.timer++;
                            if (e.timer > 100) {
                                e.timer = 0;
                                break;
                            }
                        }
                        return;
                    case 2:
                        e.advanceFrame(true, 2, GameResources.trapFlags[e.kind]);
                        if (e.posX < GameCanvas.cameraX + 240) {
                            e.timer++;
                            if (e.timer > 100) {
                                e.timer = 0;
                                break;
                            }
                        }
                        return;
                    case 3:
                        e.advanceFrame(true, 3, GameResources.trapFlags[e.kind]);
                        // States 3 and 6 use a 50 pixel margin past the right edge and end after
                        // 41 counted frames.
                        if (e.posX < GameCanvas.cameraX + 240 + 50) {
                            e.timer++;
                            if (e.timer > 40) {
                                e.timer = 0;
                                break;
                            }
                        }
                        return;
                    case 4:
                        e.advanceFrame(true, 4, GameResources.trapFlags[e.kind]);
                        // State 4 counts 41 frames whether or not it is in view. It then
                        // deactivates itself directly instead of through the break.
                        e.timer++;
                        if (e.timer > 40) {
                            e.timer = 0;
                            e.active = false;
                        }
                        // While chaseMode is set, x moves by chaseScrollSpeed per frame, the same step
                        // updateRunner adds to cameraX, so the actor keeps its place on screen.
                        e.posX += GameCanvas.chaseMode ? GameCanvas.chaseScrollSpeed : 0;
                        return;
                    case 5:
                        // State 5 does not animate. Within 80 pixels horizontally and under 40
                        // vertically it switches to state 6.
                        if (GameResources.distance(e.posX, GameCanvas.hero.posX) < 80
                            && GameResources.distance(e.posY, GameCanvas.hero.posY) < 40) {
                            e.setState(6);
                        }
                        return;
                    case 6:
                        e.advanceFrame(true, 3, GameResources.trapFlags[e.kind]);
                        if (e.posX < GameCanvas.cameraX + 240 + 50) {
                            e.timer++;
                            if (e.timer > 40) {
                                e.timer = 0;
                                break;
                            }
                        }
                        return;
                    case 7:
                        e.advanceFrame(true, 0, GameResources.trapFlags[e.kind]);
                        // State 7 tracks 30 pixels left of the player each frame. It stays while x
                        // is at most cameraX + 260 and at least 288, and outside that range it is
                        // removed; with cameraX 100, x from 288 to 360 keeps it.
                        e.posX = GameCanvas.hero.posX - 30;
                        if (e.posX <= GameCanvas.cameraX + 240 + 20
                            && e.posX >= 288) {
                            return;
                        }
                        break;
                    default:
                        return;
                }
                // Reached only when the current state has finished
                e.active = false;
            }
            break;
        }

        // Kind 8 is a variant of kind 1 with its own animations. State 1 gives way to the death
        // state 2 only when a loop ends with hp at or below 0.
        case 8: {
            {
                e = this;
                switch (e.state) {

                    case 0:
                        e.advanceFrame(true, 0, GameResources.trapFlags[e.kind]);
                        break;

                    case 1:
                        if (e.advanceFrame(true, 1, GameResources.trapFlags[e.kind])
                                && e.hp <= 0) {
                            e.setState(2);
                        }
                        break;

                    case 2:
                        if (e.advanceFrame(true, 2, GameResources.trapFlags[e.kind])) {
                            e.active = false;
                            GameCanvas.spawnParticles((short)e.posX, (short)e.posY,
                                e.param0, e.param1, e.param2, e.param3, e.param4, e.param5);
                            GameCanvas.monsterStates[GameCanvas.regionIndex][e.dataIndex] = -1;
                        }
                        break;

                    case 4:
                        e.advanceFrame(true, 0, GameResources.trapFlags[e.kind]);
                        // Only a horizontal distance under 50 counts here. The spawn with leading
                        // arguments 7 and 3 appears 50 pixels above the actor.
                        if (GameResources.distance(e.posX, GameCanvas.hero.posX) < 50) {
                            e.setState(0);
                            GameCanvas.spawnActor(GameCanvas.monsters, GameCanvas.monsters.length,
                                7, 3, e.posX, e.posY - 50,
                                0, 0, 0, 0, 0, 0, 5,
                                -1, -1, -1, -1, -1);
                        }
                        break;

                }   // end of state switch
            }
            break;
        }

        // Kind 9 uses speedX as its animation index, so one kind covers several looks. After it is
        // destroyed it stays active, showing animation 8.
        case 9: {
            {
                e = this;
                switch (e.state) {

                    case 0:
                        e.advanceFrame(true, e.speedX, GameResources.trapFlags[e.kind]);
                        break;

                    case 1:
                        // State 1 resolves in one frame. hp at or below 0 starts the destruction
                        // in state 8; anything else returns to state 0.
                        e.setState(e.hp <= 0 ? 8 : 0);
                        break;

                    case 2:
                        e.advanceFrame(true, 8, GameResources.trapFlags[e.kind]);
                        break;

                    case 4:
                        e.advanceFrame(true, e.speedX, GameResources.trapFlags[e.kind]);
                        if (GameResources.distance(e.posX, GameCanvas.hero.posX) < 65
                                && GameResources.distance(e.posY, GameCanvas.hero.posY) <= 20) {
                            e.setState(0);
                            GameCanvas.spawnActor(GameCanvas.monsters, GameCanvas.monsters.length,
                                7, 3, e.posX + 20, e.posY - 30,
                                0, 0, 0, 0, 0, 0, 5,
                                -1, -1, -1, -1, -1);
                        }
                        break;

                    case 8:
                        // The destruction animation is speedX + 4, so speedX 1 plays animation 5.
                        if (e.advanceFrame(true, e.speedX + 4, GameResources.trapFlags[e.kind])) {
                            GameCanvas.spawnParticles((short)e.posX, (short)e.posY,
                                e.param0, e.param1, e.param2, e.param3, e.param4, e.param5);
                            // Records 2 rather than -1 and stays active in state 2.
                            GameCanvas.monsterStates[GameCanvas.regionIndex][e.dataIndex] = 2;
                            e.setState(2);
                        }
                        break;

                }   // end of state switch
            }
            break;
        }

        // Kind 10 reacts in two steps. Closeness moves it to state 1, and a nearby player in state
        // 20 or 12 then stops time in state 2 while it fires.
        case 10: {
            {
                e = this;
                // Start falling when nothing is underneath
                if (e.state != 5 && e.state != 9 && e.state != 7) {
                    // States 5, 7 and 9 are exempt from the check. Stage 22 checks only landOnSolid.
                    // Other stages fall only with no tile one pixel below, no platform, nothing on
                    // top and no block.
                    if (GameCanvas.regionIndex == 22) {
                        if (-1 == GameCanvas.landOnSolid(e)) {
                            e.setState(10);
                        }
                    } else if (GameResources.getTileFlag(e.posX, e.posY + 1, e.width, e.height) == 0
                               && !GameCanvas.landOnSpecial(e)
                               && -1 == GameCanvas.landOnSolid(e)
                               && !GameResources.resolveMapCollision(e, 0, 0)) {
                        e.setState(10);
                    }
                }
                switch (e.state) {

                    case 0:
                        e.advanceFrame(true, 0, GameResources.trapFlags[e.kind]);
                        if (GameResources.distance(e.posX, GameCanvas.hero.posX) < 30
                                && GameResources.distance(e.posY, GameCanvas.hero.posY) < 20) {
                            e.setState(1);
                            // Spawns an actor with leading arguments 7 and 3, 40 pixels above, as
                            // it enters state 1.
                            GameCanvas.spawnActor(GameCanvas.monsters, GameCanvas.monsters.length,
                                7, 3, e.posX, e.posY - 40,
                                0, 0, 0, 0, 0, 0, 5,
                                -1, -1, -1, -1, -1);
                        }
                        break;

                    case 1:
                        e.advanceFrame(true, 1, GameResources.trapFlags[e.kind]);
                        if (GameResources.distance(e.posX, GameCanvas.hero.posX) < 30
                                && GameResources.distance(e.posY, GameCanvas.hero.posY) < 20) {
                            // Breaking without a state change keeps it in state 1 while the player
                            // stays close in any other pose. Leaving the range drops it back to
                            // state 0.
                            if (GameCanvas.hero.state != 20 && GameCanvas.hero.state != 12) {
                                break;
                            }
                            e.setState(2);
                            // timeStopped is shared, and updateRunner and updateHover also test
                            // it. This actor sets it but does not clear it.
                            GameCanvas.timeStopped = true;
                            break;
                        }
                        e.setState(0);
                        break;

                    case 2:
                        // For argA 3 or 4 the animation index is 2; for other values it is argA +
                        // 2, so argA 1 plays animation 3.
                        if (e.advanceFrame(false, e.param0 == 3 || e.param0 == 4 ? 2 : e.param0 + 2, GameResources.trapFlags[e.kind])) {
                            // timer stops at 22, so it equals 20 on exactly one frame and the
                            // spawns happen once per stay in state 2. argA 3 and 4 skip the first
                            // shot and fire only the second.
                            if (e.timer < 22) e.timer++;
                            if (e.timer == 20) {
                                if (e.param0 != 3 && e.param0 != 4) {
                                    GameCanvas.spawnActor(GameCanvas.bullets, GameCanvas.bullets.length,
                                        4, 6, e.posX, e.posY - 50,
                                        0, 0, 1, 1, 0, 0, e.param0,
                                        0, -1, -1, -1, -1);
                                }
                                GameCanvas.spawnActor(GameCanvas.bullets, GameCanvas.bullets.length,
                                    5, 0, e.posX, e.posY - 20,
                                    0, 0, 1, 1, 0, 0, e.param0, 2,
                                    -1, -1, -1, -1);
                            }
                        }
                        // The release comes from timeStopped being cleared by another actor.
                        if (!GameCanvas.timeStopped) e.setState(5);
                        break;

                    case 5:
                        ++e.timer;
                        // Every fourth timer value shows animation 0 and the rest show animation
                        // 5, so it flickers until timer passes 30.
                        if (e.timer % 4 == 0) {
                            e.advanceFrame(true, 0, GameResources.trapFlags[e.kind]);
                        } else {
                            e.advanceFrame(true, 5, GameResources.trapFlags[e.kind]);
                        }
                        if (e.timer > 30) {
                            e.timer = 0;
                            e.active = false;
                            // On stage 22 nothing is recorded in monsterStates when the actor goes.
                            if (GameCanvas.regionIndex != 22) {
                                GameCanvas.monsterStates[GameCanvas.regionIndex][e.dataIndex] = -1;
                            }
                        }
                        break;

                    case 6:
                        break;

                    case 7:
                        e.advanceFrame(true, 0, GameResources.trapFlags[e.kind]);
                        // State 7 waits for the player to go left of x 570. It then drifts by
                        // -speedX, -speedY per frame in state 9.
                        if (GameCanvas.hero.posX < 570) {
                            e.setState(9);
                        }
                        break;

                    case 8:
                        e.advanceFrame(true, 0, GameResources.trapFlags[e.kind]);
                        e.moveAirborne(0, 10);
                        break;

                    case 9:
                        e.advanceFrame(true, 0, GameResources.trapFlags[e.kind]);
                        // In state 9 it drops into state 8 once the player touches a kind 10 actor
                        // while in state 15. States 8 and 10 fall by 10 through moveAirborne.
                        if (GameCanvas.findTouchingType(GameCanvas.hero) == 10
                                && GameCanvas.hero.state == 15) {
                            e.setState(8);
                        }
                        e.posX -= e.speedX;
                        e.posY -= e.speedY;
                        break;

                    case 10:
                        e.advanceFrame(true, 0, GameResources.trapFlags[e.kind]);
                        e.moveAirborne(0, 10);
                        break;

                    case 22:
                        // State 22 returns straight to state 0.
                        e.setState(0);
                        break;

                }   // end of state switch
            }
            break;
        }

        // Kind 11 is a platform that vanishes once GameCanvas.solidStruck is set.
        case 11: {
            {
                e = this;
                switch (e.state) {

                    case 0:
                        // State 0 loops animation 0 and snaps a standing player to its top.
                        e.advanceFrame(true, e.state, GameResources.trapFlags[e.kind]);
                        if (GameCanvas.overlapsFeet(e, GameCanvas.hero)) {
                            GameCanvas.hero.posY = e.posY - e.height + 1;
                        }
                        if (GameCanvas.solidStruck) {
                            // The zero size stops it catching the player while it disappears.
                            // solidStruck is cleared only after the animation completes.
                            e.setSize(0, 0);
                            e.setState(1);
                        }
                        break;

                    case 1:
                        // As with kind 10, stage 22 keeps no record of it.
                        if (e.advanceFrame(true, e.state, GameResources.trapFlags[e.kind])) {
                            e.active = false;
                            GameCanvas.solidStruck = false;
                            if (GameCanvas.regionIndex != 22) {
                                GameCanvas.monsterStates[GameCanvas.regionIndex][e.dataIndex] = -1;
                            }
                        }
                        break;

                }   // end of state switch
            }
            break;
        }

        // Kind 12 is a gate that blocks the player from either side until autoScroll opens it.
        case 12: {
            {
                e = this;
                switch (e.state) {

                    case 0:
                        e.advanceFrame(true, 0, GameResources.trapFlags[e.kind]);
                        if (GameCanvas.actorsOverlap(e, GameCanvas.hero)) {
                            // Places the player against whichever side the player came from. With
                            // x 100, width 20 and player width 16, a player at 95 is set to 100 -
                            // 10 - 8 = 82, and one at 105 to 118.
                            GameCanvas.hero.posX = GameCanvas.hero.posX < e.posX
                                ? e.posX - (e.width >> 1) - (GameCanvas.hero.width >> 1)
                                : e.posX + (e.width >> 1) + (GameCanvas.hero.width >> 1);
                        }
                        // Opens while the shared autoScroll is set, and closes through state 3 once
                        // it clears.
                        if (GameCanvas.autoScroll) {
                            e.setState(1);
                            // monsterStates gets 2 on each opening, and closing again does not
                            // undo it.
                            GameCanvas.monsterStates[GameCanvas.regionIndex][e.dataIndex] = 2;
                        }
                        break;

                    case 1:
                        // States 1 and 3 play animations 1 and 3 once. State 2 holds animation 2,
                        // and since only state 0 pushes the player, the gate blocks nothing while
                        // open.
                        if (e.advanceFrame(false, 1, GameResources.trapFlags[e.kind])) {
                            e.setState(2);
                        }
                        break;

                    case 2:
                        e.advanceFrame(false, 2, GameResources.trapFlags[e.kind]);
                        if (!GameCanvas.autoScroll) {
                            e.setState(3);
                        }
                        break;

                    case 3:
                        if (e.advanceFrame(false, 3, GameResources.trapFlags[e.kind])) {
                            e.setState(0);
                        }
                        break;

                }   // end of state switch
            }
            break;
        }

        // Kind 13 reshapes itself each frame from the player's position. Its width shrinks to the
        // gap to the player while the player is in a 150 pixel band to its left and level with it.
        case 13: {
            {
                e = this;
                // Uses GameResources.idleFrames, not the per-kind table.
                advanceFrame(true, 0, GameResources.idleFrames);

                if (GameCanvas.hero.posX > e.posX - 150) {
                    // Example: x 500 and player at 420 give width 74, and since 420 > 400, timer
                    // -2. The reset below overrides both when the player is outside the band.
                    e.width = (short)(Math.abs(e.posX - GameCanvas.hero.posX) - 6);
                    e.timer = -1;
                }
                if (GameCanvas.hero.posX > e.posX - 100) {
                    e.timer = -2;
                }
                // The reset case covers a player 150 or more pixels left, right of x, or not
                // spanning y (feet above it or head below it). It restores timer 3 and width 150.
                if (GameCanvas.hero.posX <= e.posX - 150 || GameCanvas.hero.posX > e.posX
                    || GameCanvas.hero.posY < e.posY || GameCanvas.hero.posY - GameCanvas.hero.height > e.posY) {
                    e.timer = 3;
                    e.width = 150;
                }
            }
            break;
        }

        // Kind 14 is a barrier that also runs waves. In state 1 it refills two reserved actor
        // slots until each has spawned argE times, then opens once both are dead.
        case 14: {
            {
                e = this;
                switch (e.state) {

                    case 0:
                        if (e.advanceFrame(false, e.state, GameResources.trapFlags[e.kind])) {
                            e.setState(1);
                        }
                        break;

                    case 1:
                        e.advanceFrame(true, e.state, GameResources.trapFlags[e.kind]);
                        if (GameCanvas.actorsOverlap(e, GameCanvas.hero)) {
                            GameCanvas.hero.posX = GameCanvas.hero.posX < e.posX
                                ? e.posX - (e.width >> 1) - (GameCanvas.hero.width >> 1)
                                : e.posX + (e.width >> 1) + (GameCanvas.hero.width >> 1);
                        }
                        // Done once both spawned actors are gone and all waves were sent
                        if ((GameCanvas.spawnCountA + GameCanvas.spawnCountB) >= (e.param4 << 1)
                            && !GameCanvas.items[GameCanvas.itemData[GameCanvas.regionIndex].length >> 4].active
                            && !GameCanvas.items[(GameCanvas.itemData[GameCanvas.regionIndex].length >> 4) + 1].active) {
                            e.setState(2);
                        } else {
                            // The two reserved actors sit at items[itemData[regionIndex].length >>
                            // 4] and the next index; with a table length of 160 they are 10 and
                            // 11. Each one is refilled when dead, until its counter reaches argE.
                            if (!GameCanvas.items[GameCanvas.itemData[GameCanvas.regionIndex].length >> 4].active
                                && GameCanvas.spawnCountA < e.param4) {
                                ++GameCanvas.spawnCountA;
                                // The first argument is 4 for the first three spawns of the slot
                                // when argF is 1, and 1 otherwise. Slot A starts at argA, argB and
                                // slot B at argC, argD. The tenth argument is 1 for slot A and 0
                                // for slot B, and the last six are random.
                                GameCanvas.items[GameCanvas.itemData[GameCanvas.regionIndex].length >> 4].init(
                                    e.param5 == 1 && GameCanvas.spawnCountA <= 3 ? 4 : 1,
                                    23, e.param0, e.param1, 20, 41, 1, 0, 30, 1,
                                    GameResources.randomInt(1, 6), GameResources.randomInt(1, 3),
                                    GameResources.randomInt(1, 6), GameResources.randomInt(1, 3),
                                    GameResources.randomInt(1, 6), GameResources.randomInt(1, 3));
                            }
                            if (!GameCanvas.items[(GameCanvas.itemData[GameCanvas.regionIndex].length >> 4) + 1].active
                                && GameCanvas.spawnCountB < e.param4) {
                                ++GameCanvas.spawnCountB;
                                GameCanvas.items[(GameCanvas.itemData[GameCanvas.regionIndex].length >> 4) + 1].init(
                                    e.param5 == 1 && GameCanvas.spawnCountB <= 3 ? 4 : 1,
                                    23, e.param2, e.param3, 20, 41, 1, 0, 30, 0,
                                    GameResources.randomInt(1, 6), GameResources.randomInt(1, 3),
                                    GameResources.randomInt(1, 6), GameResources.randomInt(1, 3),
                                    GameResources.randomInt(1, 6), GameResources.randomInt(1, 3));
                            }
                        }
                        break;

                    case 2:
                        if (e.advanceFrame(true, e.state, GameResources.trapFlags[e.kind])) {
                            e.active = false;
                            // The counters live on GameCanvas, so every kind 14 actor shares them.
                            // Clearing them here readies them for the next wave run.
                            GameCanvas.spawnCountB = 0;
                            GameCanvas.spawnCountA = 0;
                            GameCanvas.monsterStates[GameCanvas.regionIndex][e.dataIndex] = -1;
                        }
                        break;

                    case 3:
                        // State 3 reuses speedX and speedY as the bottom-right corner of a box.
                        // With speedX 800 and speedY 300, the player needs x from 641 to 799 and y
                        // from 201 to 300.
                        if (GameCanvas.hero.posX < e.speedX
                            && GameCanvas.hero.posX > e.speedX - 160
                            && GameCanvas.hero.posY <= e.speedY
                            && GameCanvas.hero.posY > e.speedY - 100) {
                            e.setState(0);
                        }
                        break;

                    case 4:
                        // State 4 moves on within 50 pixels horizontally. States 5 and 7 play
                        // animation 0 once before blocking in states 6 and 8.
                        if (GameResources.distance(GameCanvas.hero.posX, e.posX) < 50) {
                            e.setState(5);
                        }
                        break;

                    case 5:
                        if (e.advanceFrame(false, 0, GameResources.trapFlags[e.kind])) {
                            e.setState(6);
                        }
                        break;

                    case 6:
                        e.advanceFrame(true, 1, GameResources.trapFlags[e.kind]);
                        if (GameCanvas.actorsOverlap(e, GameCanvas.hero)) {
                            GameCanvas.hero.posX = GameCanvas.hero.posX < e.posX
                                ? e.posX - (e.width >> 1) - (GameCanvas.hero.width >> 1)
                                : e.posX + (e.width >> 1) + (GameCanvas.hero.width >> 1);
                            return;
                        }
                        break;

                    case 7:
                        if (e.advanceFrame(false, 0, GameResources.trapFlags[e.kind])) {
                            e.setState(8);
                        }
                        break;

                    case 8:
                        e.advanceFrame(true, 1, GameResources.trapFlags[e.kind]);
                        if (GameCanvas.actorsOverlap(e, GameCanvas.hero)) {
                            GameCanvas.hero.posX = GameCanvas.hero.posX < e.posX
                                ? e.posX - (e.width >> 1) - (GameCanvas.hero.width >> 1)
                                : e.posX + (e.width >> 1) + (GameCanvas.hero.width >> 1);
                        }
                        // releaseSignal is cleared when state 9's animation ends, not on the frame
                        // it is seen.
                        if (GameCanvas.releaseSignal) {
                            e.setState(9);
                        }
                        break;

                    case 9:
                        if (e.advanceFrame(true, 2, GameResources.trapFlags[e.kind])) {
                            e.active = false;
                            GameCanvas.releaseSignal = false;
                        }
                        break;

                    case 10:
                        // State 10 waits for autoScroll, then runs the state 5 and 6 sequence.
                        if (GameCanvas.autoScroll) {
                            e.setState(5);
                        }
                        break;

                }   // end of state switch
            }
            break;
        }

        // Kind 15 is a hazard with three animations per look, and argA picks the set: argA 2 uses
        // animations 6, 7 and 8.
        case 15: {
            {
                e = this;
                switch (e.state) {

                    case 0:
                        if (e.advanceFrame(true, 0 + e.param0 * 3, GameResources.trapFlags[e.kind])) {
                            e.setState(1);
                        }
                        break;

                    case 1:
                        e.advanceFrame(true, 1 + e.param0 * 3, GameResources.trapFlags[e.kind]);
                        // State 1 lasts speedX + 1 frames and state 2 lasts speedY + 1,
                        // alternating without end. Only state 2 pushes the player, with fla[2].
                        e.timer++;
                        if (e.timer > e.speedX) {
                            e.timer = 0;
                            e.setState(2);
                        }
                        break;

                    case 2:
                        e.advanceFrame(true, 2 + e.param0 * 3, GameResources.trapFlags[e.kind]);
                        e.timer++;
                        if (e.timer > e.speedY) {
                            e.timer = 0;
                            e.setState(1);
                        }
                        e.pushPlayer(GameDataTables.fla[2]);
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
                        // Kind 19 plays animation 0 once, then waits in state 1.
                        if (e.advanceFrame(true, 0, GameResources.trapFlags[e.kind])) {
                            e.setState(1);
                        }
                        break;

                    case 1:
                        e.advanceFrame(true, 1, GameResources.trapFlags[e.kind]);
                        if (GameCanvas.actorsOverlap(e, GameCanvas.hero)) {
                            // timer counts frames with the player overlapping and is not cleared
                            // when the player steps off, so 21 overlapping frames in total start
                            // the fall.
                            ++e.timer;
                            if (e.timer > 20) {
                                e.timer = 0;
                                e.setState(2);
                            }
                        }
                        break;

                    case 2:
                        e.moveAirborne(0, e.speedY);
                        e.advanceFrame(true, 1, GameResources.trapFlags[e.kind]);
                        // While falling it calls damageActors with 50 each frame. State 22 plays
                        // animation 2, then removes the actor and records -1.
                        GameCanvas.damageActors(e, (short)50, false);
                        break;

                    case 22:
                        if (e.advanceFrame(true, 2, GameResources.trapFlags[e.kind])) {
                            e.active = false;
                            GameCanvas.monsterStates[GameCanvas.regionIndex][e.dataIndex] = -1;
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
                        e.advanceFrame(true, e.state, GameResources.trapFlags[e.kind]);
                        // Kind 20 wakes when the player is within 80 pixels vertically, whatever
                        // the horizontal distance.
                        if (GameResources.distance(GameCanvas.hero.posY, e.posY) < 80) {
                            e.setState(1);
                        }
                        break;

                    case 1:
                        e.advanceFrame(true, e.state, GameResources.trapFlags[e.kind]);
                        e.timer++;
                        // hp serves as the delay, so state 1 lasts hp + 1 frames.
                        if (e.timer > e.hp) {
                            e.timer = 0;
                            e.setState(2);
                        }
                        break;

                    case 2:
                        if (e.advanceFrame(true, e.state, GameResources.trapFlags[e.kind])) {
                            e.setState(3);
                        }
                        break;

                    case 3:
                        if (e.advanceFrame(true, e.state, GameResources.trapFlags[e.kind])) {
                            e.setState(4);
                        }
                        // States 3 and 4 push with fla[3]. State 4 holds for argA + 1 frames, then
                        // records 5 and rests in state 5.
                        e.pushPlayer(GameDataTables.fla[3]);
                        break;

                    case 4:
                        e.advanceFrame(true, e.state, GameResources.trapFlags[e.kind]);
                        e.timer++;
                        if (e.timer > e.param0) {
                            e.timer = 0;
                            e.setState(5);
                            GameCanvas.monsterStates[GameCanvas.regionIndex][e.dataIndex] = 5;
                        }
                        e.pushPlayer(GameDataTables.fla[3]);
                        break;

                    case 5:
                        e.advanceFrame(true, e.state, GameResources.trapFlags[e.kind]);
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
                        // Kind 21 acts only on the player and never changes state.
                        e.advanceFrame(true, 0, GameResources.trapFlags[e.kind]);
                        if (GameCanvas.actorsOverlap(e, GameCanvas.hero)) {
                            // fallSpeed takes argA, and pose 24 is set on every frame of contact.
                            GameCanvas.hero.fallSpeed = (byte)e.param0;
                            GameCanvas.hero.changeState((byte)24);
                        }
                        // On stage 26 only, a player at or below y 868 and left of x 55 is moved
                        // to (55, 875).
                        if (GameCanvas.regionIndex == 26
                            && GameCanvas.hero.posY >= 868
                            && GameCanvas.hero.posX < 55) {
                            GameCanvas.hero.posX = 55;
                            GameCanvas.hero.posY = 875;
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
                        e.advanceFrame(true, 0, GameResources.trapFlags[e.kind]);
                        // Moves 1 pixel per frame: up while touchedTrap is set, stopping at hp,
                        // otherwise down, stopping at argA. hp is the upper limit and argA the
                        // lower, so hp must be the smaller value.
                        if (GameCanvas.touchedTrap) {
                            --e.posY;
                            // With hp 200 and argA 300, a full trip in either direction takes 100
                            // frames.
                            if (e.posY < e.hp) e.posY = e.hp;
                            if (GameCanvas.overlapsFeet(e, GameCanvas.hero)) {
                                GameCanvas.hero.posY = e.posY - e.height + 1;
                            }
                        } else {
                            ++e.posY;
                            if (e.posY > e.param0) e.posY = e.param0;
                            if (GameCanvas.overlapsFeet(e, GameCanvas.hero)) {
                                GameCanvas.hero.posY = e.posY - e.height + 1;
                            }
                        }
                        // The snap and the side push both run every frame. A player standing on it
                        // rides it, and a player walking into its side is placed against it, as
                        // with kind 12.
                        if (GameCanvas.actorsOverlap(e, GameCanvas.hero)) {
                            GameCanvas.hero.posX = GameCanvas.hero.posX < e.posX
                                ? e.posX - (e.width >> 1) - (GameCanvas.hero.width >> 1)
                                : e.posX + (e.width >> 1) + (GameCanvas.hero.width >> 1);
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
                        // Kind 24 loops animation 1 in state 0 and does nothing else. Kind 31
                        // below does the same with animation 0.
                        e.advanceFrame(true, 1, GameResources.trapFlags[e.kind]);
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
                        e.advanceFrame(true, 0, GameResources.trapFlags[e.kind]);
                        break;

                }   // end of state switch
            }
            break;
        }

        case 32: {
            {
                e = this;
                // Kind 32 loops the animation numbered by its state.
                advanceFrame(true, e.state, GameResources.trapFlags[e.kind]);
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

        // Kind 37 shakes in place for 21 frames, then drops until past y 560 with a screen shake.
        // It removes itself after its last animation.
        case 37: {
            // Pushes with weights[1][2] before the state switch, in every state including the end
            // animation.
            pushPlayer(GameDataTables.weights[1][2]);
            switch (state) {

                case 0:
                    // Kind 37 uses kind 5's animation flags here and kind 5's frames in draw.
                    advanceFrame(true, 0, GameResources.trapFlags[5]);
                    ++timer;
                    // Starting from timer 0, the offsets run -2, +2 and so on. The 21st frame is
                    // odd, so the actor ends 2 pixels above its start before falling.
                    if (timer % 2 == 0) {
                        posY += 2;
                    } else {
                        posY -= 2;
                    }
                    if (timer > 20) {
                        timer = 0;
                        setState(1);
                        return;
                    }
                    break;

                case 1:
                    advanceFrame(true, 0, GameResources.trapFlags[5]);
                    // Falls 10 pixels per frame. The first frame past y 560 sets shakePower 3 and
                    // starts the end animation.
                    posY += 10;
                    if (posY > 560) {
                        GameCanvas.shakePower = 3;
                        setState(2);
                        return;
                    }
                    break;

                case 2:
                    if (advanceFrame(true, 2, GameResources.trapFlags[5])) {
                        active = false;
                    }
                    break;

            }
            break;
        }

        default:
            break;
        }   // end of type switch
    }

    /**
     * Kind 5 is a block the player can stand on and push sideways. State 6 falls, and state 22
     * settles back into state 3.
     */
    private void updateBouncing() {

        switch (state) {

        case 3:
            advanceFrame(true, 0, GameResources.trapFlags[kind]);
            if (GameCanvas.overlapsFeet(this, GameCanvas.hero)) {
                GameCanvas.hero.posY = posY - height + 1;
            }
            // A player walking into a side is placed against it and given speedX in the push
            // direction, and the block moves the same way. A player on the left gives +speedX to
            // both.
            if (GameCanvas.actorsOverlap(this, GameCanvas.hero)) {
                GameCanvas.hero.posX = GameCanvas.hero.posX < posX
                    ? posX - (width >> 1) - (GameCanvas.hero.width >> 1)
                    : posX + (width >> 1) + (GameCanvas.hero.width >> 1);

                // A block touching a kind 12 actor does not move. Stage 42 holds a block at
                // exactly x 128 in place, and stage 33 keeps x at 118 or more.
                if (GameCanvas.findTouchingType(this) != 12) {
                    if (GameCanvas.regionIndex == 42) {
                        if (posX != 128) {
                            GameCanvas.hero.speedX = (short) (GameCanvas.hero.posX < posX ? speedX : -speedX);
                            moveHorizontal(GameCanvas.hero.posX < posX ? speedX : -speedX);
                        }
                    } else if (GameCanvas.regionIndex == 33) {
                        GameCanvas.hero.speedX = (short) (GameCanvas.hero.posX < posX ? speedX : -speedX);
                        moveHorizontal(GameCanvas.hero.posX < posX ? speedX : -speedX);
                        if (posX < 118) {
                            posX = 118;
                        }
                    } else {
                        GameCanvas.hero.speedX = (short) (GameCanvas.hero.posX < posX ? speedX : -speedX);
                        moveHorizontal(GameCanvas.hero.posX < posX ? speedX : -speedX);
                    }
                }
            }
            // Touching a kind 17 or 23 switch records the save and holds touchedTrap true. Any other
            // frame in state 3 clears it, overriding a value updateSwitch set earlier in the same
            // frame.
            if (GameCanvas.findTouchingType(this) == 17 || GameCanvas.findTouchingType(this) == 23) {
                if (GameResources.stageLoaded) {
                    if (GameCanvas.monsterStates[GameCanvas.regionIndex][dataIndex] == 0) {
                        GameCanvas.monsterStates[GameCanvas.regionIndex][dataIndex] = 9;
                    }
                    GameCanvas.savedPositions[GameCanvas.regionIndex][0] = (short)posX;
                    GameCanvas.savedPositions[GameCanvas.regionIndex][1] = (short)posY;
                }
                GameCanvas.touchedTrap = true;
            } else {
                GameCanvas.touchedTrap = false;
            }
            break;

        case 6:
            moveAirborne(0, 10);
            break;

        case 22:
            setState(3);
            break;

        }   // end of state switch
    }

    /**
     * Kind 34 blocks the player in a pose-dependent way. Most poses are nudged 5 or 10 pixels
     * left, and while chaseMode is set, any pose not listed calls takeDamage and removes this
     * actor.
     */
    private void updatePath() {

        switch (state) {

        case 0:
            advanceFrame(true, 0, GameResources.trapFlags[kind]);
            switch (GameCanvas.hero.state) {
                case 5:
                    // Player state 5 is checked against the player's full box and switched to
                    // state 6. A moving player is also moved 5 pixels left.
                    if (GameResources.rectsOverlap(posX - (width >> 1), posY - height, width, height,
                        GameCanvas.hero.posX - (GameCanvas.hero.width >> 1), GameCanvas.hero.posY - GameCanvas.hero.height,
                        GameCanvas.hero.width, GameCanvas.hero.height)) {
                        GameCanvas.hero.changeState((byte)6);
                        if (GameCanvas.hero.speedX != 0) {
                            GameCanvas.hero.posX -= 5;
                        }
                    }
                    break;

                case 11:
                    // For player state 11 only the top 30 pixels of the player count; the default
                    // branch uses the top 35.
                    if (GameResources.rectsOverlap(posX - (width >> 1), posY - height, width, height,
                        GameCanvas.hero.posX - (GameCanvas.hero.width >> 1), GameCanvas.hero.posY - GameCanvas.hero.height,
                        GameCanvas.hero.width, 30)) {
                        GameCanvas.hero.posX -= 5;
                    }
                    break;

                default:
                    if (GameResources.rectsOverlap(posX - (width >> 1), posY - height, width, height,
                        GameCanvas.hero.posX - (GameCanvas.hero.width >> 1), GameCanvas.hero.posY - GameCanvas.hero.height,
                        GameCanvas.hero.width, 35)) {

                        if (GameCanvas.hero.state == 6 || GameCanvas.hero.state == 24) {
                            if (GameCanvas.hero.speedX != 0) {
                                GameCanvas.hero.posX -= 5;
                            }
                        } else if (GameCanvas.hero.state == 8) {
                            // Player state 8 is moved 10 pixels left and states 2 and 22 are moved
                            // 5. States 6 and 24 are moved 5 only while speedX is non-zero.
                            GameCanvas.hero.posX -= 10;
                        } else if (GameCanvas.hero.state == 2 || GameCanvas.hero.state == 22) {
                            GameCanvas.hero.posX -= 5;
                        } else if (GameCanvas.chaseMode) {
                            // Other player states react only once chaseMode is set: this actor
                            // leaves through state 2 and the player is launched.
                            setState(2);
                            GameCanvas.hero.takeDamage((byte)0, (short)100);
                        }
                    }
                    break;
            }
            break;

        case 1:
            if (advanceFrame(true, 0, GameResources.trapFlags[kind])) {
                // State 1 returns to 0 after one loop, unless hp is below 0, which starts the exit
                // in state 2.
                setState(hp < 0 ? 2 : 0);
            }
            break;

        case 2:
            if (advanceFrame(true, 1, GameResources.trapFlags[kind])) {
                active = false;
            }
            break;

        }

        // On stage 35 the actor is removed in any state once x leaves the range cameraX to cameraX
        // + 240.
        if (GameCanvas.regionIndex == 35
            && (posX < GameCanvas.cameraX || posX > GameCanvas.cameraX + 240)) {
            active = false;
        }
    }

    /**
     * Kind 35 grabs the player. Contact sets playerCaught, fastScroll and a scroll step of 10; it
     * rides along in state 2 and then, in state 3, follows the player as a box that calls
     * damageActors.
     */
    private void updateChase() {

        switch (state) {

        case 0:
            // State 0 loops the animation numbered by its own state.
            advanceFrame(true, state, GameResources.trapFlags[kind]);
            if (GameCanvas.actorsOverlap(this, GameCanvas.hero)) {
                // chaseScrollSpeed 10 becomes the per-frame scroll step in updateRunner, and fastScroll
                // keeps the rider moving with it.
                setState(1);
                GameCanvas.playerCaught = true;
                GameCanvas.fastScroll = true;
                GameCanvas.chaseScrollSpeed = 10;
            }
            return;

        case 1:
            if (advanceFrame(true, state, GameResources.trapFlags[kind])) {
                setState(2);
            }
            return;

        case 2:
            if (advanceFrame(false, state, GameResources.trapFlags[kind])) {
                // timer counts frames on which advanceFrame returns true, and the 11th such frame
                // decides. With input locked, the actor is removed instead.
                ++timer;
                if (timer > 10) {
                    timer = 0;
                    // inCutscene decides the end. Outside a cutscene the player is freed and a
                    // bullets actor with leading arguments 6 and 0 is spawned at the player's
                    // feet; during one, this actor is removed and playerCaught stays set.
                    if (!GameCanvas.inCutscene) {
                        GameCanvas.playerCaught = false;
                        setState(3);
                        GameCanvas.spawnActor(GameCanvas.bullets, GameCanvas.bullets.length,
                            6, 0, GameCanvas.hero.posX, GameCanvas.hero.posY,
                            -1, -1, -1, -1, -1, 0,
                            -1, -1, -1, -1, -1, -1);
                    } else {
                        active = false;
                    }
                }
            }
            if (!GameCanvas.inCutscene) {
                // While holding the player it sits 10 pixels right of the player and 10 below
                // mid-height. A player y of 200 with height 40 gives 190.
                posX = GameCanvas.hero.posX + 10;
                posY = (GameCanvas.hero.posY - (GameCanvas.hero.height >> 1)) + 10;
                return;
            }
            return;

        case 3:
            // A fixed 50 by 50 box centred on the player hits actors with 10. It ends when
            // fastScroll goes false, which updateRunner does past x 16352.
            setSize(50, 50);
            advanceFrame(true, state, GameResources.trapFlags[kind]);
            posX = GameCanvas.hero.posX;
            posY = (GameCanvas.hero.posY - (GameCanvas.hero.height >> 1)) + 10;
            GameCanvas.damageActors(this, (short)10, false);
            // checkStomp is called with this actor, and its result is not used here.
            GameCanvas.checkStomp(this);
            if (!GameCanvas.fastScroll) {
                active = false;
                return;
            }
            return;

        }
    }

    // Switch
    private void updateSwitch() {

        Monster e = null;

        // touchedTrap is set here on contact but never cleared here. updateBouncing and the stage 39
        // branch of paint for kind 33 also write it.
        if (GameCanvas.actorsOverlap(this, GameCanvas.hero)) {
            GameCanvas.touchedTrap = true;
        }

        // Contact sets touchedTrap, which moves state 0 to 1. State 1 plays once and sets
        // autoScroll, and state 2 holds while touchedTrap stays set.
        switch (state) {

        case 0:
            // hp picks a set of three looks: hp 1 uses animations 3 and 5 in states 0 and 2. The
            // one-shot state 1 always plays animation 1.
            advanceFrame(true, 0 + 3 * hp, GameResources.trapFlags[kind]);
            if (GameCanvas.touchedTrap) {
                setState(1);
            }
            return;

        case 1:
            if (advanceFrame(false, 1, GameResources.trapFlags[kind])) {
                setState(2);
                GameCanvas.autoScroll = true;
            }
            return;

        case 2:
            advanceFrame(true, 2 + 3 * hp, GameResources.trapFlags[kind]);
            // This method never clears touchedTrap, so state 2 ends only after another writer,
            // such as updateBouncing or the stage 39 drawing of kind 33, sets it false.
            if (GameCanvas.touchedTrap) {
                return;
            }
            // Releasing returns to state 0 and clears autoScroll, which kinds such as 12 react to.
            setState(0);
            GameCanvas.autoScroll = false;
            return;

        }
    }

    /**
     * Kind 18 cycles a five-step attack in states 0 to 4. Its other states are fixed poses driven
     * by GameCanvas.targetX and targetY, which draw for kinds 18 and 33 writes.
     */
    private void updateAttack() {

        switch (state) {

        case 0:
            // argA picks a group of five animations, so argA 2 uses 10 to 14. Groups up to argA 8
            // stay below the fixed animations 45 to 51 used by the later states.
            advanceFrame(true, 0 + param0 * 5, GameResources.trapFlags[kind]);
            // State 0 lasts exactly one frame.
            setState(1);
            return;

        case 1:
            ++timer;
            // State 1 waits argC + 1 frames, and state 3 then pushes, with hp as the strength, for
            // argB + 1 frames. State 4 returns to 0 after one loop.
            if (timer > param2) {
                timer = 0;
                setState(2);
            }
            advanceFrame(true, 1 + param0 * 5, GameResources.trapFlags[kind]);
            return;

        case 2:
            if (advanceFrame(true, 2 + param0 * 5, GameResources.trapFlags[kind])) {
                setState(3);
                return;
            }
            return;

        case 3:
            advanceFrame(true, 3 + param0 * 5, GameResources.trapFlags[kind]);
            ++timer;
            if (timer > param1) {
                timer = 0;
                setState(4);
            }
            pushPlayer(hp);
            return;

        case 4:
            if (advanceFrame(true, 4 + param0 * 5, GameResources.trapFlags[kind])) {
                setState(0);
                return;
            }
            return;

        case 5:
            advanceFrame(true, 45, GameResources.trapFlags[kind]);
            return;

        case 6:
            advanceFrame(true, 46, GameResources.trapFlags[kind]);
            // Sits 12 pixels right of targetX at targetY. On stage 38, draw for kind 33 sets
            // targetX to that actor's x and targetY to 215 or 96.
            posX = GameCanvas.targetX + 12;
            posY = GameCanvas.targetY;
            return;

        case 7:
            advanceFrame(true, 47, GameResources.trapFlags[kind]);
            return;

        case 8:
            advanceFrame(true, 48, GameResources.trapFlags[kind]);
            // States 8 and 9 follow touchedTrap: a set flag moves the actor to 9, and a clear one
            // moves it back to 8.
            if (GameCanvas.touchedTrap) {
                setState(9);
                return;
            }
            return;

        case 9:
            advanceFrame(true, 49, GameResources.trapFlags[kind]);
            if (GameCanvas.touchedTrap) {
                return;
            }
            setState(8);
            return;

        case 10:
            advanceFrame(true, 50, GameResources.trapFlags[kind]);
            pushPlayer(hp);
            // Touching a kind 5 actor moves it to state 11, where draw sets targetY 438 and draws
            // a beam down to that y.
            if (GameCanvas.findTouchingType(this) == 5) {
                setState(11);
            }
            // targetX and targetY are rewritten to 129, 282 on every frame in state 10.
            GameCanvas.targetX = 129;
            GameCanvas.targetY = 282;
            return;

        case 11:
            advanceFrame(true, 50, GameResources.trapFlags[kind]);
            return;

        // Move forward along the first path
        case 12:
            // Only state 12 sets the 20 by 20 size; the other path states keep whatever size is
            // current.
            setSize(20, 20);
            advanceFrame(true, 46, GameResources.trapFlags[kind]);
            // imm and im are flat x, y pairs. With 5 pairs, the forward pass reads pairs
            // 0 to 3 and the backward pass reads 4 to 1, so each end pair is read once per round
            // and slotIndex stays in 0 to 4. A path needs at least two pairs.
            posX = GameDataTables.imm[slotIndex << 1];
            posY = GameDataTables.imm[(slotIndex << 1) + 1];

            slotIndex++;
            if (slotIndex > (GameDataTables.imm.length >> 1) - 2) {
                setState(13);
            }

            // The hit test crosses the player's vertical segment, from feet to head, with the
            // segment from (485, 240) to the actor, the same line draw paints for states 12 and
            // 13. A hit calls takeDamage with 100, using side 1 when the player is left of the
            // actor.
            if (GameResources.segmentsIntersect(GameCanvas.hero.posX, GameCanvas.hero.posY,
                GameCanvas.hero.posX, GameCanvas.hero.posY - GameCanvas.hero.height,
                485, 240, posX, posY)) {
                GameCanvas.hero.takeDamage((byte)(GameCanvas.hero.posX < posX ? 1 : 0), (short)100);
                return;
            }
            return;

        // Move back along the first path
        case 13:
            advanceFrame(true, 46, GameResources.trapFlags[kind]);
            posX = GameDataTables.imm[slotIndex << 1];
            posY = GameDataTables.imm[(slotIndex << 1) + 1];

            slotIndex--;
            if (slotIndex <= 0) {
                setState(12);
            }
            if (GameResources.segmentsIntersect(GameCanvas.hero.posX, GameCanvas.hero.posY,
                GameCanvas.hero.posX, GameCanvas.hero.posY - GameCanvas.hero.height,
                485, 240, posX, posY)) {
                GameCanvas.hero.takeDamage((byte)(GameCanvas.hero.posX < posX ? 1 : 0), (short)100);
                return;
            }
            return;

        // Move forward along the second path
        case 14:
            // The second path works the same way over im, with its beam anchored at (632, 240).
            // Here the animation advances after the hit test rather than before.
            posX = GameDataTables.im[slotIndex << 1];
            posY = GameDataTables.im[(slotIndex << 1) + 1];

            slotIndex++;
            if (slotIndex > (GameDataTables.im.length >> 1) - 2) {
                setState(15);
            }
            if (GameResources.segmentsIntersect(GameCanvas.hero.posX, GameCanvas.hero.posY,
                GameCanvas.hero.posX, GameCanvas.hero.posY - GameCanvas.hero.height,
                632, 240, posX, posY)) {
                GameCanvas.hero.takeDamage((byte)(GameCanvas.hero.posX < posX ? 1 : 0), (short)100);
            }
            advanceFrame(true, 46, GameResources.trapFlags[kind]);
            return;

        // Move back along the second path
        case 15:
            posX = GameDataTables.im[slotIndex << 1];
            posY = GameDataTables.im[(slotIndex << 1) + 1];
            slotIndex--;
            if (slotIndex <= 0) {
                setState(14);
            }

            if (GameResources.segmentsIntersect(GameCanvas.hero.posX, GameCanvas.hero.posY,
                GameCanvas.hero.posX, GameCanvas.hero.posY - GameCanvas.hero.height,
                632, 240, posX, posY)) {
                GameCanvas.hero.takeDamage((byte)(GameCanvas.hero.posX < posX ? 1 : 0), (short)100);
            }
            advanceFrame(true, 46, GameResources.trapFlags[kind]);
            return;

        case 16:
            advanceFrame(true, 51, GameResources.trapFlags[kind]);
            // State 16 sits exactly on targetX, targetY with animation 51, and state 17 only loops
            // animation 50.
            posX = GameCanvas.targetX;
            posY = GameCanvas.targetY;
            return;

        case 17:
            advanceFrame(true, 50, GameResources.trapFlags[kind]);
            break;

        }
    }

    /**
     * Used by kinds 16 and 25. State 0 blocks the player, states 1 and 4 animate before resolving,
     * state 3 records 2 and leads to the resting state 2, and state 5 waits for the player.
     */
    private void updateFollow() {

        switch (state) {

        case 0:
            advanceFrame(true, 0 + param0 * 5, GameResources.trapFlags[kind]);
            if (GameCanvas.actorsOverlap(this, GameCanvas.hero)) {
                GameCanvas.hero.posX = GameCanvas.hero.posX < posX
                    ? posX - (width >> 1) - (GameCanvas.hero.width >> 1)
                    : posX + (width >> 1) + (GameCanvas.hero.width >> 1);
                return;
            }
            return;

        case 1:
            // With hp below argB, the group's second animation plays instead of the first: argA 0,
            // argB 10 and hp 4 give animation 2.
            if (advanceFrame(true, hp < param1 ? 2 + param0 * 5 : 1 + param0 * 5, GameResources.trapFlags[kind])) {
                setState(4);
            }
            return;

        case 2:
            advanceFrame(true, 4 + param0 * 5, GameResources.trapFlags[kind]);
            return;

        case 3:
            if (advanceFrame(true, 3 + param0 * 5, GameResources.trapFlags[kind])) {
                setState(2);
            }
            // monsterStates is written 2 on every frame of state 3, not just once.
            GameCanvas.monsterStates[GameCanvas.regionIndex][dataIndex] = 2;
            return;

        case 4:
            // State 4 moves to state 3 only when a loop ends with hp below 0. Meanwhile
            // resolveActorCollision is applied to the player every frame.
            if (advanceFrame(true, 2 + param0 * 5, GameResources.trapFlags[kind]) && hp < 0) {
                setState(3);
            }
            GameResources.resolveActorCollision(this, GameCanvas.hero);
            return;

        case 5:
            advanceFrame(true, 0 + param0 * 5, GameResources.trapFlags[kind]);
            // Within 100 pixels horizontally it becomes a blocking state 0 actor and spawns an
            // actor with leading arguments 7 and 3, 20 pixels left and 35 above.
            if (GameResources.distance(posX, GameCanvas.hero.posX) < 100) {
                setState(0);
                GameCanvas.spawnActor(GameCanvas.monsters, GameCanvas.monsters.length,
                    7, 3, posX - 20, posY - 35,
                    0, 0, 0, 0, 0, 0, 5,
                    -1, -1, -1, -1, -1);
            }
            return;

        }
    }

    /**
     * Kind 26 is anchored at argA, argB in state 0. When the player comes near, after a delay it
     * either falls (hp 0) or slides sideways and returns (other hp).
     */
    private void updateRise() {

        switch (state) {

        case 0:
            // State 0 pins x, y to argA, argB on every frame, which also undoes where state 7 left
            // it.
            posX = param0;
            posY = param1;
            advanceFrame(true, 0, GameResources.trapFlags[kind]);
            // hp 0 measures horizontal distance and goes to state 1; any other hp measures
            // vertical distance and goes to state 2. Both use a 48 pixel range.
            if (hp == 0
                ? GameResources.distance(GameCanvas.hero.posX, posX) < 48
                : GameResources.distance(GameCanvas.hero.posY, posY) < 48) {
                setState(hp == 0 ? 1 : 2);
            }
            break;

        case 1:
            advanceFrame(true, 1, GameResources.trapFlags[kind]);
            ++timer;
            // Both waits last argC + 11 frames, so argC 20 gives 31.
            if (timer > param2 + 10) {
                timer = 0;
                setState(5);
            }
            break;

        case 2:
            advanceFrame(true, 2, GameResources.trapFlags[kind]);
            ++timer;
            if (timer > param2 + 10) {
                timer = 0;
                setState(4);
            }
            break;

        case 3:
        case 22:
            // States 3 and 22 rise 4 pixels per frame until above argB, shaking with power 5 on
            // their first frame when timer starts at 0, and again on arrival. From 100 pixels
            // below argB, the 26th frame passes it and is clamped.
            ++timer;
            if (timer == 1) {
                GameCanvas.shakePower = 5;
            }
            posY -= 4;
            if (posY < param1) {
                posY = param1;
                timer = 0;
                GameCanvas.shakePower = 5;
                setState(0);
            }
            break;

        case 4:
        case 6:
            advanceFrame(true, 3, GameResources.trapFlags[kind]);
            // States 4 and 6 slide by speedX in the facing direction, rightward for facing 0, for
            // 11 frames. State 7 then moves the actor 5 pixels per frame the other way, stopping
            // at x 10 for facing 0 or x 220 for facing 1.
            posX += (facing == 0 ? speedX : -speedX);
            ++timer;
            if (timer > 10) {
                timer = 0;
                setState(7);
            }
            break;

        case 5:
            advanceFrame(true, 3, GameResources.trapFlags[kind]);
            moveAirborne(0, speedY);
            break;

        case 7:
            if (facing == 1) {
                posX += 5;
                if (posX > 220) {
                    posX = 220;
                    setState(0);
                }
                break;
            }
            posX -= 5;
            if (posX < 10) {
                posX = 10;
                setState(0);
            }
            break;

        }
        // Pushes with fla[4] in every state.
        pushPlayer(GameDataTables.fla[4]);
    }

    /**
     * Kind 27 is a lift that starts when stood on. It spawns an actor with leading arguments 14
     * and 7 at (5, 1236), shakes the screen, waits for the shake to end, then keeps its y in a
     * range set by argA and the camera.
     */
    private void updateLift() {

        switch (state) {

        case 0:
            advanceFrame(true, 0, GameResources.trapFlags[kind]);
            if (GameCanvas.overlapsFeet(this, GameCanvas.hero)) {
                GameCanvas.spawnActor(GameCanvas.monsters, GameCanvas.monsters.length,
                    14, 7, 5, 1236, 15, 96, 0, 0, 0, 0,
                    -1, -1, -1, -1, -1, -1);
                setState(1);
                GameCanvas.shakePower = 10;
            }
            break;

        // Wait for the shake to end
        case 1:
            advanceFrame(true, 0, GameResources.trapFlags[kind]);
            ++timer;
            // Waits until shakePower is back to 0, then sets autoScroll.
            if (GameCanvas.shakePower == 0) {
                GameCanvas.autoScroll = true;
                timer = 0;
                setState(2);
            }
            break;

        case 2:
            advanceFrame(true, 2, GameResources.trapFlags[kind]);
            // In state 2, y is held from argA up to cameraY + 330; with cameraY 900 the lowest
            // value is 1230.
            if (posY < param0) {
                posY = param0;
            }
            if (posY >= GameCanvas.cameraY + 330) {
                posY = GameCanvas.cameraY + 330;
            }
            if (GameCanvas.overlapsFeet(this, GameCanvas.hero)) {
                GameCanvas.hero.posY = posY - height + 1;
            }
            break;

        }
        // snapOnTop runs after every state, including states 0 and 1.
        GameCanvas.snapOnTop(this);
    }

    /**
     * Kind 28 is the ride. Stepping on it sets chaseMode; in state 1 it scrolls the camera and
     * reads the player's keys, and it stops following the player past x 21904.
     */
    private void updateRunner() {

        // Before the ride starts (chaseMode false), a player below cameraY + 310 is launched with
        // 5000.
        if (!GameCanvas.chaseMode && GameCanvas.hero.posY > GameCanvas.cameraY + 320 - 10) {
            GameCanvas.hero.takeDamage((byte)0, (short)5000);
        }

        switch (state) {

        case 0:
            advanceFrame(true, 0, GameResources.trapFlags[kind]);
            if (GameCanvas.overlapsFeet(this, GameCanvas.hero)) {
                setState(1);
                GameCanvas.hero.posY = posY - height + 1;
                // Stepping on starts the ride. chaseMode stays true until x passes 21904.
                GameCanvas.chaseMode = true;
                return;
            }
            return;

        case 1:
            advanceFrame(true, 1, GameResources.trapFlags[kind]);
            // The ride moves only while playerCaught is clear, chaseMode is set and timeStopped is
            // clear. The key handling inside is skipped along with it.
            if (!GameCanvas.playerCaught && GameCanvas.chaseMode && !GameCanvas.timeStopped) {
                if (!GameCanvas.eventActive) {
                    // The camera advances chaseScrollSpeed per frame (10 after a chase grab, 7 past x
                    // 16352). The player is carried by the same amount unless checkStomp reports
                    // true while fastScroll is off.
                    GameCanvas.cameraX += GameCanvas.chaseScrollSpeed;
                    if (!GameCanvas.checkStomp(GameCanvas.hero) || GameCanvas.fastScroll) {
                        GameCanvas.hero.moveClamped(GameCanvas.chaseScrollSpeed, 0);
                    }
                } else {
                    // While eventActive is set, the camera stays put and the two cloud positions
                    // move 8 pixels left per frame instead.
                    GameCanvas.cloudX1 -= 8;
                    GameCanvas.cloudX2 -= 8;
                }
                if (!GameCanvas.inCutscene && !GameCanvas.timeStopped) {
                    // Each direction accepts either of two key codes and moves the player 5 pixels
                    // through moveClamped. Opposite directions held together cancel out.
                    if (GameCanvas.isKeyHeld(4096) || GameCanvas.isKeyHeld(16)) {
                        GameCanvas.hero.moveClamped(-5, 0);
                    }
                    if (GameCanvas.isKeyHeld(8192) || GameCanvas.isKeyHeld(64)) {
                        GameCanvas.hero.moveClamped(5, 0);
                    }
                    if (GameCanvas.isKeyHeld(1024) || GameCanvas.isKeyHeld(4)) {
                        GameCanvas.hero.moveClamped(0, -5);
                    }
                    // A player in state 1 or 0 with either of two keys newly pressed switches to
                    // state 20.
                    if ((GameCanvas.hero.state == 1 || GameCanvas.hero.state == 0)
                        && (GameCanvas.wasKeyPressed(16384) || GameCanvas.wasKeyPressed(32))) {
                        GameCanvas.hero.setState(20);
                    }
                    if (GameCanvas.isKeyHeld(2048) || GameCanvas.isKeyHeld(256)) {
                        GameCanvas.hero.moveClamped(0, 5);
                    }
                    // The spell also needs specials[0] to be in state 2 or inactive. It then
                    // resets the cooldown and that actor's timer and frameIndex, and takes
                    // statCosts[1] from stats[1].
                    if (GameCanvas.wasKeyPressed(512) && GameCanvas.spellLearned
                        && GameCanvas.hero.spellCooldown > 15
                        && GameCanvas.hero.stats[1] >= GameDataTables.statCosts[1]) {
                        if (GameCanvas.specials[0].state == 2 || !GameCanvas.specials[0].active) {
                            GameCanvas.hero.spellCooldown = 0;
                            GameCanvas.specials[0].timer = 0;
                            GameCanvas.specials[0].frameIndex = 0;
                            GameCanvas.hero.stats[1] -= GameDataTables.statCosts[1];
                            GameCanvas.hero.changeState((byte)9);
                        }
                    }
                    // Needs hero.stats[2] at its maximum and is taken only while powerMode is clear.
                    if (GameCanvas.wasKeyPressed(128)
                        && GameCanvas.hero.stats[2] == GameCanvas.maxStats[2] && !GameCanvas.powerMode) {
                        GameCanvas.powerMode = true;
                        GameCanvas.hero.changeState((byte)23);
                    }
                }
            }
            // When the view's right edge crosses 21088, the last actor in the table is revived at
            // (21056, 160) in state 12. This happens once, and only while cutsceneStep is below
            // 34.
            if (!GameCanvas.eventActive && GameCanvas.cutsceneStep < 34 && GameCanvas.cameraX + 240 > 21088) {
                GameCanvas.eventActive = true;
                GameCanvas.items[GameCanvas.items.length - 1].active = true;
                GameCanvas.items[GameCanvas.items.length - 1].setState(12);
                GameCanvas.items[GameCanvas.items.length - 1].posX = 21056;
                GameCanvas.items[GameCanvas.items.length - 1].posY = 160;
            }
            // Written on every state 1 frame past x 16352. A scroll step of 10 set by a later grab
            // is replaced by 7 on the next runner update.
            if (posX > 16352) {
                GameCanvas.fastScroll = false;
                GameCanvas.chaseScrollSpeed = 7;
            }
            // Returning before the follow step leaves the runner at its last x, y once chaseMode
            // ends.
            if (posX > 21904) {
                GameCanvas.chaseMode = false;
                facing = 0;
                return;
            }
            // This is the inverse of the snap used elsewhere. With y = player y + height - 1,
            // player y = y - height + 1 holds, so the player keeps standing on it.
            posX = GameCanvas.hero.posX;
            posY = (GameCanvas.hero.posY + height) - 1;
            return;

        }
    }

    /**
     * Kind 29 only animates in state 0. In state 1 it animates and is removed once its top is
     * below cameraY + 240.
     */
    private void updatePlatform() {

        switch (state) {

        case 0:
            advanceFrame(true, 0, GameResources.trapFlags[kind]);
            return;

        case 1:
            advanceFrame(true, 1, GameResources.trapFlags[kind]);
            if (posY - height > GameCanvas.cameraY + 240) {
                active = false;
                return;
            }
            return;

        }
    }

    /**
     * Kind 30 carries the player. Standing on it in state 0 spawns an actor with leading arguments
     * 14 and 7 at (24, 6272) and sets autoScroll after 31 frames; states 2 and 3 then keep it near
     * the lower part of the view.
     */
    private void updateHover() {

        switch (state) {

        case 0:
            advanceFrame(true, 0, GameResources.trapFlags[kind]);
            // Counts only while the player stands exactly on top (the snap value). The spawn
            // happens on the first such frame and autoScroll is set after 31. timer is not reset
            // when the player steps off.
            if (GameCanvas.hero.posY == posY - height + 1) {
                ++timer;
                if (timer == 1) {
                    GameCanvas.spawnActor(GameCanvas.monsters, GameCanvas.monsters.length,
                        14, 7, 24, 6272, 15, 96, 0, 0, 0, 0,
                        -1, -1, -1, -1, -1, -1);
                }
                if (timer > 30) {
                    timer = 0;
                    GameCanvas.autoScroll = true;
                }
            }
            if (GameCanvas.autoScroll) {
                setState(2);
            }
            break;

        case 1:
            advanceFrame(true, 0, GameResources.trapFlags[kind]);
            break;

        case 2:
            // Any y outside cameraY + 200 to cameraY + 259 is reset to cameraY + 260. With cameraY
            // 1000, a y from 1200 to 1259 stays, and anything else goes to 1260.
            if (posY >= GameCanvas.cameraY + 260 || posY < GameCanvas.cameraY + 200) {
                posY = GameCanvas.cameraY + 260;
            }
            advanceFrame(true, 0, GameResources.trapFlags[kind]);
            byte col = (byte) GameCanvas.findTouchingType(this);
            // Touching kind 29 stops it in state 1, and kind 32 sets eventActive. Since the
            // flag is shared, any earlier setter also sends it to state 3.
            if (col == 29) {
                setState(1);
            }
            if (col == 32) {
                GameCanvas.eventActive = true;
                setState(3);
            }
            if (GameCanvas.eventActive) {
                setState(3);
            }
            break;

        case 3:
            // State 3 only clamps y from below.
            if (posY >= GameCanvas.cameraY + 260) {
                posY = GameCanvas.cameraY + 260;
            }
            advanceFrame(true, 1, GameResources.trapFlags[kind]);
            if (GameCanvas.findTouchingType(this) == 29) {
                setState(1);
            }
            break;

        case 4:
            advanceFrame(true, 0, GameResources.trapFlags[kind]);
            // State 4 waits until y is at or below cameraY + 260, then switches to state 2.
            if (posY >= GameCanvas.cameraY + 260) {
                setState(2);
            }
            break;

        }
        if (GameCanvas.overlapsFeet(this, GameCanvas.hero)) {
            // In state 3, unless timeStopped is set, the rider is moved 1 pixel by this actor's
            // facing: right for facing 0, otherwise left.
            if (state == 3 && !GameCanvas.timeStopped) {
                GameCanvas.hero.moveHorizontal(facing == 0 ? 1 : -1);
            }
            GameCanvas.hero.posY = posY - height + 1;
        }
        // snapOnTop runs in every state, after the rider is handled.
        GameCanvas.snapOnTop(this);
    }

    /**
     * Kind 33 is a block the player pushes while in state 2. On stages 38 and 39 it also checks
     * the player against hazards tied to its drawing.
     */
    private void updateSpring() {

        switch (state) {

        case 0:
            advanceFrame(true, 0, GameResources.trapFlags[kind]);
            // When resolveActorCollision reports true and the player is in state 2, the player's
            // speedX is set from the player's own facing, and the block moves away from the
            // player.
            if (GameResources.resolveActorCollision(this, GameCanvas.hero)
                && GameCanvas.hero.state == 2) {
                GameCanvas.hero.speedX = (short) (GameCanvas.hero.facing == 0 ? speedX : -speedX);
                moveHorizontal(GameCanvas.hero.posX < posX ? speedX : -speedX);
            }
            // On stage 39, a player with x from 215 to 219 and y at or above 132 gets takeDamage
            // with 200, using this actor's facing as the side.
            if (GameCanvas.regionIndex == 39 && GameCanvas.hero.posX > 214
                && GameCanvas.hero.posX < 220 && GameCanvas.hero.posY <= 132) {
                GameCanvas.hero.takeDamage(facing, (short)200);
            }
            if (GameCanvas.regionIndex == 38) {
                // On stage 38 the player is hit near targetX unless targetY is 215, which draw
                // sets when this actor is past x 600. The player is also hit when more than 10
                // pixels right of targetX and below y 230.
                if (GameResources.distance(GameCanvas.hero.posX, GameCanvas.targetX) < 10 && GameCanvas.targetY != 215) {
                    GameCanvas.hero.takeDamage(facing, (short)200);
                }
                if (GameCanvas.hero.posX > GameCanvas.targetX + 10 && GameCanvas.hero.posY > 230) {
                    GameCanvas.hero.takeDamage(facing, (short)200);
                }
                // monsterStates 8 is written on each frame the block sits past x 602 at exactly y
                // 260.
                if (posX > 602 && posY == 260) {
                    GameCanvas.monsterStates[GameCanvas.regionIndex][dataIndex] = 8;
                    return;
                }
                return;
            }
            return;

        case 6:
            advanceFrame(true, 0, GameResources.trapFlags[kind]);
            // State 6 falls by 10, and state 22 returns to state 0 the same frame.
            moveAirborne(0, 10);
            return;

        case 22:
            advanceFrame(true, 0, GameResources.trapFlags[kind]);
            setState(0);
            return;

        }
    }

    /**
     * Several branches below write game state while drawing (targetX, targetY, touchedTrap, a player
     * launch), so for kinds 18 and 33 drawing is part of the behaviour. Any exception is printed
     * with the kind and not rethrown, so paint returns normally.
     */
    public final void draw(Graphics g) {
        try {
            switch (kind) {
                // Kind 7 hides during a cutscene and in state 5. Otherwise it draws argA as text
                // in 0xFF000000, 7 pixels left and 16 above its anchor, except in state 4.
                case 7:
                    if (GameCanvas.inCutscene || state == 5) break;
                    GameResources.drawActorFrames(g, frame, posX, posY, facing,
                        GameResources.trapFrames[kind], GameResources.trapInfo[kind],
                        GameResources.trapImages[kind]);
                    // The clip is reset to the full 240 by 320 screen before the extra drawing.
                    // Subtracting the camera offsets turns world coordinates into screen ones.
                    g.setClip(0, 0, 240, 320);
                    if (state != 4) {
                        GameCanvas.textRenderer.drawText(g, new StringBuffer().append(param0).toString(), 0xFF000000, (posX - 7) - GameCanvas.cameraX, (posY - 16) - GameCanvas.cameraY, 240, false, 0);
                        break;
                    }
                    break;
                case 18:
                    GameResources.drawActorFrames(g, frame, posX, posY, facing,
                        GameResources.trapFrames[kind], GameResources.trapInfo[kind],
                        GameResources.trapImages[kind]);
                    g.setClip(0, 0, 240, 320);
                    g.setColor(0x38FFCE);
                    switch (state) {
                        case 10:
                            // State 10 draws a 3 pixel wide vertical beam from 10 pixels above the
                            // actor down to world y 280.
                            for (int i = 0; i < 3; i++) {
                                g.drawLine((posX - GameCanvas.cameraX) + i, (posY - GameCanvas.cameraY) - 10, (posX - GameCanvas.cameraX) + i, (272 - GameCanvas.cameraY) + 8);
                            }
                            break;
                        case 11:
                            // State 11 sets targetY 438 and draws its beam down to that same y
                            // (432 + 6).
                            GameCanvas.targetY = 438;
                            for (int i = 0; i < 3; i++) {
                                g.drawLine((posX - GameCanvas.cameraX) + i, posY - GameCanvas.cameraY, (posX - GameCanvas.cameraX) + i, (432 - GameCanvas.cameraY) + 6);
                            }
                            break;
                        case 12:
                        case 13:
                            for (int i = 0; i < 3; i++) {
                                // States 12 and 13 draw the beam from (485, 240) to the actor, and
                                // states 14 and 15 from (632, 240). These are the segments
                                // updateAttack tests against the player.
                                g.drawLine((485 - GameCanvas.cameraX) + i, 240 - GameCanvas.cameraY, ((posX - 2) + i) - GameCanvas.cameraX, (posY - 3) - GameCanvas.cameraY);
                            }
                            break;
                        case 14:
                        case 15:
                            for (int i = 0; i < 3; i++) {
                                g.drawLine((632 - GameCanvas.cameraX) + i, 240 - GameCanvas.cameraY, ((posX - 2) + i) - GameCanvas.cameraX, (posY - 3) - GameCanvas.cameraY);
                            }
                            break;
                    }
                    break;
                case 29:
                    if (state == 0) {
                        // In state 0 it draws count + 1 copies, 70 pixels apart going down: height
                        // 96 gives count 66 and 67 copies. A height of 0 throws
                        // ArithmeticException, which the catch below prints.
                        short count = (short) (6336 / height);
                        int segment = count + 1;
                        while (--segment >= 0) {
                            GameResources.drawActorFrames(g, frame, posX, posY + (segment * 70), facing, GameResources.trapFrames[kind], GameResources.trapInfo[kind], GameResources.trapImages[kind]);
                        }
                    } else {
                        GameResources.drawActorFrames(g, frame, posX, posY, facing, GameResources.trapFrames[kind], GameResources.trapInfo[kind], GameResources.trapImages[kind]);
                    }
                    break;
                case 31: {
                    int column = 13;
                    // Draws 13 copies 92 pixels apart, from x to x + 1104, then one more 32 pixels
                    // past the last, at x + 1136.
                    while (--column >= 0) {
                        GameResources.drawActorFrames(g, frame, posX + (column * 92), posY, facing, GameResources.trapFrames[kind], GameResources.trapInfo[kind], GameResources.trapImages[kind]);
                    }
                    GameResources.drawActorFrames(g, frame, (posX + 1104) + 32, posY, facing, GameResources.trapFrames[kind], GameResources.trapInfo[kind], GameResources.trapImages[kind]);
                    return;
                }
                case 33:
                    GameResources.drawActorFrames(g, frame, posX, posY, facing, GameResources.trapFrames[kind], GameResources.trapInfo[kind], GameResources.trapImages[kind]);
                    if (GameCanvas.regionIndex == 38) {
                        // On stage 38, targetY is 215 past x 600 and 96 otherwise, and targetX
                        // follows this actor. updateAttack and updateSpring read these values.
                        GameCanvas.targetY = posX > 600 ? 215 : 96;
                        GameCanvas.targetX = posX;
                        g.setClip(0, 0, 240, 320);
                        g.setColor(0x38FFCE);
                        for (int i = 0; i < 3; i++) {
                            // A horizontal beam runs from the actor to x 669 and a vertical one
                            // from targetY down to that beam, and a 10 pixel circle is filled at
                            // the actor.
                            g.drawLine((posX - GameCanvas.cameraX) + (width >> 1) - 2, ((posY - (height >> 1)) - GameCanvas.cameraY) - 8 + i, 669 - GameCanvas.cameraX, ((posY - (height >> 1)) - 8) - GameCanvas.cameraY + i);
                        }
                        for (int i = 0; i < 3; i++) {
                            g.drawLine(((GameCanvas.targetX - GameCanvas.cameraX) + (width >> 1)) - 5 + i, (GameCanvas.targetY - GameCanvas.cameraY) - 6, ((GameCanvas.targetX - GameCanvas.cameraX) + (width >> 1)) - 5 + i, ((posY - (height >> 1)) - GameCanvas.cameraY) - 8);
                        }
                        g.fillArc((posX + 6) - GameCanvas.cameraX, (posY - (height >> 1)) - 12 - GameCanvas.cameraY, 10, 10, 0, 360);
                    }
                    if (GameCanvas.regionIndex == 39) {
                        g.setClip(0, 0, 240, 320);
                        g.setColor(0x38FFCE);
                        // On stage 39, a bar at x 227 starting at y 40 is 90 tall, or 65 when the
                        // actor has x from 215 to 219 and y at or above 132.
                        int barHeight = (posX <= 214 || posX >= 220 || posY > 132) ? 90 : 65;
                        g.fillRect(227 - GameCanvas.cameraX, 40 - GameCanvas.cameraY, 3, barHeight);
                        if (posX > 214 && posX < 220 && posY <= 132) {
                            // In that position it calls takeDamage with 100 on a player with x
                            // over 214 and y at or above 132, sets touchedTrap, and draws a 110
                            // pixel beam with an end circle. In any other position touchedTrap is
                            // cleared on every frame it is drawn.
                            if (GameCanvas.hero.posX > 214 && GameCanvas.hero.posY <= 132) {
                                GameCanvas.hero.takeDamage(facing, (short) 100);
                            }
                            GameCanvas.touchedTrap = true;
                            g.fillRect(226 - GameCanvas.cameraX, (posY - (height >> 1)) - GameCanvas.cameraY - 8, 110, 3);
                            g.fillArc(220 - GameCanvas.cameraX, (posY - (height >> 1)) - 12 - GameCanvas.cameraY, 10, 10, 0, 360);
                            break;
                        } else {
                            GameCanvas.touchedTrap = false;
                            break;
                        }
                    }
                    break;
                case 35:
                    switch (state) {
                        case 2:
                            // State 2 draws five copies 12 pixels left of the anchor, starting 50
                            // above it and going down every 50 pixels.
                            for (int i = 0; i < 5; i++) {
                                GameResources.drawActorFrames(g, frame, posX - 12, (posY - 50) + (i * 50), facing, GameResources.trapFrames[kind], GameResources.trapInfo[kind], GameResources.trapImages[kind]);
                            }
                            break;
                        default:
                            GameResources.drawActorFrames(g, frame, posX, posY, facing, GameResources.trapFrames[kind], GameResources.trapInfo[kind], GameResources.trapImages[kind]);
                            break;
                    }
                    break;
                case 37:
                    GameResources.drawActorFrames(g, frame, posX, posY, facing, GameResources.trapFrames[5], GameResources.trapInfo[5], GameResources.trapImages[5]);
                    break;
                default:
                    GameResources.drawActorFrames(g, frame, posX, posY, facing, GameResources.trapFrames[kind], GameResources.trapInfo[kind], GameResources.trapImages[kind]);
                    break;
            }
        } catch (Exception e) {
            // Prints "type==" with the kind and the exception, then returns normally.
            System.out.println(new StringBuffer().append("type==").append(kind).append(" ").append(e).toString());
        }
    }

    /**
     * On overlap, calls takeDamage with side 0 when the player is left of this actor and 1
     * otherwise, passing speed as the second argument. Callers pass fla entries, weights[1][2] or
     * hp.
     */
    private void pushPlayer(short speed) {
        if (GameCanvas.actorsOverlap(this, GameCanvas.hero)) {
            int side = GameCanvas.hero.posX < posX ? 0 : 1;
            GameCanvas.hero.takeDamage((byte)side, speed);
        }
    }
}
