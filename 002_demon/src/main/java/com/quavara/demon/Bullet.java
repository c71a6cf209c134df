/*
 * Runs short-lived effect actors through a state machine chosen by kind, then by state, each
 * frame, and draws them from the effect image tables indexed by kind. Kinds 0, 1 and 3 play one
 * animation and end, and kind 1 then spawns particles. Kind 2 is a pickup that flies in, homes on
 * the hero and adds coins or stat gains. Kind 6 trails the hero while fastScroll holds. Kinds 4
 * and 5 run a staged scene together through shared GameCanvas fields. Each side writes
 * GameCanvas.eventPhase and eventStages[param0] and polls them to hand control to the other, so
 * the order of these writes matters.
 */
package com.quavara.demon;

import javax.microedition.lcdui.Graphics;

/**
 * Effect sprite: hit effects, soul pickups and scene figures, drawn from the effect images
 */
public final class Bullet extends Actor {

    /**
     * Per-actor homing speed, used only in kind 2 state 2. As an int field it starts at 0, grows
     * while homing and is set back to 0 on arrival, so each homing run starts slow and speeds up.
     * If timer starts at 0, after 6 homing frames it has been raised three times, to 6.
     */
    private int homingSpeed;

    /**
     * Runs one frame of this actor, first by type and then by state. Types 0 and 3 play their
     * animation until advanceFrame returns true, then clear active.
     */
    public final void update() {
        // kind is fixed at spawn. A kind outside 0 to 6 matches no case and stays active without
        // change.
        switch (kind) {
            case 0:
                if (advanceFrame(true, state, GameResources.effectFlags[kind])) {
                    active = false;
                    return;
                }
                break;

            case 1:
                // Kind 1 always plays row 0. When that ends, it deactivates and returns before
                // anything else runs. spawnParticles gets its position narrowed to short and
                // param0 to param5 unchanged.
                if (advanceFrame(true, 0, GameResources.effectFlags[kind])) {
                    active = false;
                    GameCanvas.spawnParticles((short) posX, (short) posY, param0, param1, param2, param3, param4, param5);
                    return;
                }
                break;

            case 2:
                // Pickup states: 1 flies in, 11 waits for the hero to come near, 2 homes on the
                // hero, 4 applies the pickup, and 10 applies a stat gain at the end of the fly-in.
                // Any other state does nothing. hp selects both the animation row and what the
                // pickup gives.
                switch (state) {
                    default:
                        break;
                    case 1:
                        advanceFrame(true, hp, GameResources.effectFlags[kind]);
                        // With param0 0 it moves against (dx, dy) until it reaches a row below the view top.
                        // That row depends on hp: 4, 5 and 6 give 10, 16 and 32 pixels. It
                        // then snaps to x = cameraX + 35 and enters state 10.
                        if (param0 == 0) {
                            posX -= speedX;
                            posY -= speedY;
                            // For hp outside 4 to 6, limitY stays 0, so the fly-in stops only once
                            // posY is less than 0. With cameraY 200 and hp 5, it stops as soon as
                            // posY falls below 216 and is set to 216.
                            int limitY = 0;
                            switch (hp) {
                                case 4:
                                    limitY = GameCanvas.cameraY + 10;
                                    break;
                                case 5:
                                    limitY = GameCanvas.cameraY + 16;
                                    break;
                                case 6:
                                    limitY = GameCanvas.cameraY + 32;
                                    break;
                            }
                            if (posY < limitY) {
                                posY = limitY;
                                posX = GameCanvas.cameraX + 35;
                                setState(10);
                            }
                        } else {
                            // Any other param0 drifts along (dx, dy) for five frames, then home on the
                            // player in state 2.
                            if (++spareA > 4) {
                                // spareA is reset before leaving so a later drift counts from 0
                                // again. The position still advances on the frame that switches to
                                // state 2.
                                spareA = 0;
                                setState(2);
                            }
                            posX += speedX;
                            posY += speedY;
                        }
                        break;

                    case 2:
                        advanceFrame(true, hp, GameResources.effectFlags[kind]);
                        // homingSpeed grows by 2 on every second frame and is passed to moveTowards
                        // for both axes.
                        if (++timer > 1) {
                            homingSpeed += 2;
                            timer = 0;
                        }
                        // The hero is read again on every frame, so the target follows the hero's
                        // movement while the speed keeps rising.
                        GameResources.moveTowards(this, GameCanvas.hero, homingSpeed, homingSpeed);
                        // Arrival must be exact, at the player's x and half a height above the
                        // player's y. The speed is reset and state 4 applies the pickup.
                        if (posX == GameCanvas.hero.posX && posY == GameCanvas.hero.posY - (GameCanvas.hero.height >> 1)) {
                            homingSpeed = 0;
                            setState(4);
                        }
                        break;

                    case 10:
                        // hp - 4 picks the stat index, so hp 5 raises level, max and
                        // current value of stat 1 by the same baseCosts entry. Every fourth such
                        // pickup resets pickupCount and ends the running event.
                        if (advanceFrame(true, 0, GameResources.effectFlags[kind])) {
                            active = false;
                            if (++GameCanvas.pickupCount >= 4) {
                                GameCanvas.pickupCount = 0;
                                GameCanvas.timeStopped = false;
                            }
                            // hp must be 4 to 6 here, because hp - 4 indexes three per-stat
                            // arrays. In this class, state 10 is set only by the param0 0 branch
                            // of state 1.
                            GameCanvas.hero.barWidths[hp - 4]++;
                            GameCanvas.maxStats[hp - 4] += GameDataTables.baseCosts[hp - 4];
                            GameCanvas.hero.stats[hp - 4] += GameDataTables.baseCosts[hp - 4];
                        }
                        break;

                    case 11:
                        advanceFrame(true, hp, GameResources.effectFlags[kind]);
                        // GameResources.distance is taken separately for x and for y against the
                        // hero's centre point, and both must be under 50 before homing resumes.
                        if (GameResources.distance(posX, GameCanvas.hero.posX) < 50 && GameResources.distance(posY, GameCanvas.hero.posY - (GameCanvas.hero.height >> 1)) < 50) {
                            setState(2);
                        }
                        break;

                    case 4:
                        if (advanceFrame(true, 0, GameResources.effectFlags[kind])) {
                            // pickupKind folds both hp ranges onto one kind: hp - 1 below 4, else
                            // hp - 4. Values 3 and 6 both give kind 2. Kind 2 adds gold, kind
                            // 1 refills stat 2 and any other kind refills stat 0, each capped at
                            // its max. pickupValues is always indexed by hp - 1.
                            byte pickupKind = (byte) (hp < 4 ? hp - 1 : hp - 4);
                            if (pickupKind == 2) {
                                // pickupValues needs hp of at least 1. For example, hp 6 gives
                                // kind 2 and adds pickupValues[5] to coins.
                                GameCanvas.coins += GameDataTables.pickupValues[hp - 1];
                            } else if (pickupKind == 1) {
                                GameCanvas.hero.stats[2] += GameDataTables.pickupValues[hp - 1];
                                if (GameCanvas.hero.stats[2] > GameCanvas.maxStats[2]) {
                                    GameCanvas.hero.stats[2] = GameCanvas.maxStats[2];
                                }
                            } else {
                                GameCanvas.hero.stats[0] += GameDataTables.pickupValues[hp - 1];
                                if (GameCanvas.hero.stats[0] > GameCanvas.maxStats[0]) {
                                    GameCanvas.hero.stats[0] = GameCanvas.maxStats[0];
                                }
                            }
                            // Outside cutscenes, the first pickup of each kind switches to state
                            // 19 to show that kind's tip, wrapped with width 12.
                            if (!GameCanvas.inCutscene) {
                                if (!GameCanvas.tipShown[pickupKind]) {
                                    GameCanvas.tipShown[pickupKind] = true;
                                    GameCanvas.screenState = 19;
                                    // Setting screenState to 19 with storyLines filled is how a
                                    // tip is raised. The same three steps recur in kinds 4 and 5
                                    // for tip param0 + 3, and tipShown makes each tip appear once.
                                    GameCanvas.storyLines = GameResources.wrapText(GameDataTables.tipTexts[pickupKind], 12);
                                }
                            }
                            active = false;
                            // Only pickups with param0 5 clear their bulletStates entry for the current
                            // level.
                            if (param0 == 5) {
                                GameCanvas.bulletStates[GameCanvas.regionIndex][dataIndex] = -1;
                            }
                        }
                        break;
                }
                break;

            case 3:
                if (advanceFrame(true, 0, GameResources.effectFlags[kind])) {
                    active = false;
                    return;
                }
                break;

            // Kind 4 anchors the staged scene. Its states run 0 (intro), then 1 (spawn), then 2
            // (wait for eventPhase 2), then 7, then 3 (finish), with 8 for the bursts. State 6 is
            // a holding state that eventPhase 1 releases into 0.
            case 4:
                if (state != 4 && state != 5) {
                    // The actor sits at x = cameraX + 120 and leftSpot at x =
                    // cameraX + 70. Until states 4 and 5, the actor and all three spots are
                    // re-pinned to the view every frame.
                    posX = (GameCanvas.cameraX + 126) - 6;
                    posY = GameCanvas.cameraY + 196;
                    GameCanvas.leftSpot[0] = GameCanvas.cameraX + 76 - 6;
                    GameCanvas.leftSpot[1] = GameCanvas.cameraY + 194;
                    GameCanvas.topSpot[0] = (GameCanvas.cameraX + 126) - 6;
                    GameCanvas.topSpot[1] = GameCanvas.cameraY + 122;
                    GameCanvas.rightSpot[0] = GameCanvas.cameraX + 175 - 6;
                    GameCanvas.rightSpot[1] = GameCanvas.cameraY + 195;
                }
                switch (state) {
                    default:
                        break;
                    case 0:
                        if (advanceFrame(false, 0, GameResources.effectFlags[kind])) {
                            setState(1);
                        }
                        break;

                    case 6:
                        advanceFrame(true, 6, GameResources.effectFlags[kind]);
                        if (GameCanvas.eventPhase == 1) {
                            setState(0);
                        }
                        break;

                    case 1:
                        // Stage 0 spawns nothing, and stage 1 spawns one actor at leftSpot. Stage
                        // 2 spawns two, at topSpot and at leftSpot, which differ by a 0 or 1
                        // argument. Each gets this actor's param0.
                        switch (GameCanvas.eventStages[param0]) {
                            default:
                                break;
                            case 1:
                                GameCanvas.spawnActor(GameCanvas.bullets, GameCanvas.bullets.length, 5, 4, GameCanvas.leftSpot[0], GameCanvas.leftSpot[1], 0, 0, 1, 1, 0, 0, param0, 0, -1, -1, -1, -1);
                                break;

                            case 2:
                                GameCanvas.spawnActor(GameCanvas.bullets, GameCanvas.bullets.length, 5, 4, GameCanvas.topSpot[0], GameCanvas.topSpot[1], 0, 0, 1, 1, 0, 0, param0, 0, -1, -1, -1, -1);
                                GameCanvas.spawnActor(GameCanvas.bullets, GameCanvas.bullets.length, 5, 4, GameCanvas.leftSpot[0], GameCanvas.leftSpot[1], 0, 0, 1, 1, 0, 0, param0, 1, -1, -1, -1, -1);
                                break;
                        }
                        // The state changes in the same frame, so state 1 spawns only once per
                        // pass through the scene.
                        setState(2);
                        break;

                    case 2:
                        // Row 1 loops until a kind 5 figure reaches its spot and sets eventPhase
                        // 2.
                        advanceFrame(true, 1, GameResources.effectFlags[kind]);
                        if (GameCanvas.eventPhase == 2) {
                            setState(7);
                        }
                        break;

                    case 3:
                        // While finishing, every third frame forces eventPhase to 3 unless it is
                        // 4, which leaving state 7 sets. Kind 5 figures in state 4 end on phase 3
                        // and go to their ending on phase 4.
                        if (++timer > 2) {
                            timer = 0;
                            if (GameCanvas.eventPhase != 4) {
                                GameCanvas.eventPhase = 3;
                            }
                        }
                        // At stage 2 the finish chains into bursts in state 8. Otherwise the actor
                        // ends, shows tip param0 + 3 once, and advances eventStages[param0], wrapping
                        // 2 back to 0.
                        if (GameCanvas.eventStages[param0] == 2) {
                            if (advanceFrame(true, 3, GameResources.effectFlags[kind])) {
                                setState(8);
                            }
                        } else {
                            if (advanceFrame(true, 2, GameResources.effectFlags[kind])) {
                                active = false;
                                GameCanvas.timeStopped = false;
                                if (!GameCanvas.tipShown[param0 + 3]) {
                                    GameCanvas.tipShown[param0 + 3] = true;
                                    GameCanvas.screenState = 19;
                                    GameCanvas.storyLines = GameResources.wrapText(GameDataTables.tipTexts[param0 + 3], 12);
                                }
                                GameCanvas.eventPhase = 0;
                                // The stage counts 0, 1, 2 and then wraps. Each finished run makes
                                // the next run spawn one more actor, or start over after stage 2.
                                if (++GameCanvas.eventStages[param0] > 2) {
                                    GameCanvas.eventStages[param0] = 0;
                                }
                            }
                        }
                        break;

                    case 7:
                        if (advanceFrame(true, 7, GameResources.effectFlags[kind])) {
                            setState(3);
                            GameCanvas.eventPhase = 4;
                        }
                        break;

                    case 8:
                        if (advanceFrame(true, 8, GameResources.effectFlags[kind])) {
                            // burstCount is shared through GameCanvas. Each of the first four ends
                            // of the row 8 animation spawns one actor 35 pixels above this one.
                            // The fifth end resets the count to 0, ends the actor and advances the
                            // stage like state 3 does.
                            if (++GameCanvas.burstCount > 4) {
                                GameCanvas.burstCount = 0;
                                active = false;
                                GameCanvas.eventPhase = 0;
                                if (++GameCanvas.eventStages[param0] > 2) {
                                    GameCanvas.eventStages[param0] = 0;
                                }
                            } else {
                                GameCanvas.spawnActor(GameCanvas.bullets, GameCanvas.bullets.length, 2, 1, posX, posY - 35, 5, 5, 30, 30, param0 + 4, 0, 0, -1, -1, -1, -1, -1);
                            }
                        }
                        break;
                }
                break;

            // Kind 5 is a scene figure keyed by param0. param0 is its animation row and its index
            // into eventStages and tipShown. It rises, pauses, moves to the spot its stage picks,
            // then follows eventPhase as set by the kind 4 actor.
            case 5:
                switch (state) {
                    default:
                        break;
                    case 0:
                        advanceFrame(true, param0, GameResources.effectFlags[kind]);
                        posY--;
                        // Rises one pixel a frame until it is 35 above startY. Slots 3 and 4 go
                        // straight to their ending in state 5, and other slots wait in state 1.
                        if (posY < startY - 35) {
                            setState(param0 == 3 || param0 == 4 ? 5 : 1);
                            // eventPhase 1 is what releases a kind 4 actor holding in state 6.
                            GameCanvas.eventPhase = 1;
                        }
                        break;

                    case 1:
                        advanceFrame(true, param0, GameResources.effectFlags[kind]);
                        // timer is reset before the switch, so the count in state 2 starts from 0.
                        if (++timer > 5) {
                            timer = 0;
                            setState(2);
                        }
                        break;

                    case 2:
                        advanceFrame(true, param0, GameResources.effectFlags[kind]);
                        timer++;
                        // A stage outside 0 to 2 leaves the target at (0, 0).
                        int targetX = 0, targetY = 0;
                        switch (GameCanvas.eventStages[param0]) {
                            case 0:
                                targetX = GameCanvas.leftSpot[0];
                                targetY = GameCanvas.leftSpot[1];
                                break;

                            case 1:
                                targetX = GameCanvas.topSpot[0];
                                targetY = GameCanvas.topSpot[1];
                                break;

                            case 2:
                                targetX = GameCanvas.rightSpot[0];
                                targetY = GameCanvas.rightSpot[1];
                                break;
                        }
                        // step 3 pixels per frame toward the spot, clamping on arrival
                        if (posX <= targetX) {
                            posX += 3;
                            if (posX >= targetX) {
                                posX = targetX;
                            }
                        }
                        // Both x branches run when posX equals targetX, but each clamps back, so
                        // an arrived figure stays put. From 103 toward 104: the first branch gives
                        // 106 and clamps to 104, and the second gives 101 and clamps to 104.
                        if (posX >= targetX) {
                            posX -= 3;
                            if (posX <= targetX) {
                                posX = targetX;
                            }
                        }
                        if (posY <= targetY) {
                            posY += 3;
                            if (posY >= targetY) {
                                posY = targetY;
                            }
                        }
                        if (posY >= targetY) {
                            posY -= 3;
                            if (posY <= targetY) {
                                posY = targetY;
                            }
                        }
                        // Reaching the spot sets eventPhase 2, which moves a kind 4 actor waiting
                        // in state 2 on to state 7.
                        if (posX == targetX && posY == targetY) {
                            GameCanvas.eventPhase = 2;
                            setState(4);
                        }
                        break;

                    case 4:
                        advanceFrame(true, param0, GameResources.effectFlags[kind]);
                        // Phase 3 is checked first and ends the figure at once. Phase 4 plays the
                        // ending in state 5 and then shows tip param0 + 3.
                        if (GameCanvas.eventPhase == 3) {
                            active = false;
                            GameCanvas.timeStopped = false;
                        }
                        if (GameCanvas.eventPhase == 4) {
                            setState(5);
                        }
                        break;

                    case 5:
                        if (advanceFrame(true, param0, GameResources.effectFlags[kind])) {
                            active = false;
                            GameCanvas.timeStopped = false;
                            if (!GameCanvas.tipShown[param0 + 3]) {
                                GameCanvas.tipShown[param0 + 3] = true;
                                GameCanvas.screenState = 19;
                                GameCanvas.storyLines = GameResources.wrapText(GameDataTables.tipTexts[param0 + 3], 12);
                            }
                            // Slots 3 and 4 set their completion flags, and slot 4 also sets
                            // upExitOpen.
                            switch (param0) {
                                case 3:
                                    GameCanvas.dashLearned = true;
                                    break;

                                case 4:
                                    GameCanvas.upExitOpen = true;
                                    GameCanvas.spellLearned = true;
                                    break;
                            }
                        }
                        break;
                }
                break;

            case 6:
                advanceFrame(true, 3, GameResources.effectFlags[kind]);
                // Follows the player 8 pixels below their centre and ends once fastScroll is
                // cleared.
                posX = GameCanvas.hero.posX;
                posY = GameCanvas.hero.posY - (GameCanvas.hero.height >> 1) + 8;
                if (!GameCanvas.fastScroll) {
                    active = false;
                }
                break;

        }
    }

    /**
     * Draws the current frame from the effect tables for kind, and skips drawing when the image is
     * null. Any exception is caught and printed with kind, state and frame, so it does not reach
     * the caller.
     */
    public final void draw(Graphics g) {
        try {
            if (GameResources.effectImages[kind] == null) {
                return;
            }
            GameResources.drawActorFrames(g, frame, posX, posY, facing, GameResources.effectFrames[kind], GameResources.effectInfo[kind], GameResources.effectImages[kind]);
        } catch (Exception e) {
            System.out.println((new StringBuffer("type==")).append(kind).append(" ").append("status==").append(state).append(" ").append("curFrame==").append(frame).append(" ").append(e).toString());
        }
    }

}
