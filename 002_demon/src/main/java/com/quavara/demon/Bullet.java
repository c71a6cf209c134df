package com.quavara.demon;

import javax.microedition.lcdui.Graphics;

/**
 * Actor/NPC sprite
 */
public final class ActorSprite extends Actor {

    private int swayOffset;

    /**
     * Runs one frame of this actor, first by type and then by state. Types 0 and 3 play their
     * animation until status returns true, then clear active.
     */
    public final void update() {
        switch (type) {
            case 0:
                if (status(true, state, GameData.actorAnims[type])) {
                    active = false;
                    return;
                }
                break;

            case 1:
                // When the animation ends, this actor is deactivated and a spawn is placed at its
                // position with its stored parameters.
                if (status(true, 0, GameData.actorAnims[type])) {
                    active = false;
                    GameCanvas.spawnAt((short) x, (short) y, slot, targetY, param3, param4, param5, param6);
                    return;
                }
                break;

            case 2:
                switch (state) {
                    default:
                        break;
                    case 1: // '\001'
                        status(true, action, GameData.actorAnims[type]);
                        // Slot 0 moves against (dx, dy) until it reaches a row below the view top.
                        // That row depends on action: 4, 5 and 6 give 10, 16 and 32 pixels. It
                        // then snaps to x = viewX + 35 and enters state 10.
                        if (slot == 0) {
                            x -= dx;
                            y -= dy;
                            int limitY = 0;
                            switch (action) {
                                case 4:
                                    limitY = GameCanvas.viewY + 10;
                                    break;
                                case 5:
                                    limitY = GameCanvas.viewY + 16;
                                    break;
                                case 6:
                                    limitY = GameCanvas.viewY + 32;
                                    break;
                            }
                            if (y < limitY) {
                                y = limitY;
                                x = GameCanvas.viewX + 35;
                                setState(10);
                            }
                        } else {
                            // Other slots drift along (dx, dy) for five frames, then home on the
                            // player in state 2.
                            if (++stepCount > 4) {
                                stepCount = 0;
                                setState(2);
                            }
                            x += dx;
                            y += dy;
                        }
                        break;

                    case 2: // '\002'
                        status(true, action, GameData.actorAnims[type]);
                        // swayOffset grows by 2 on every second frame and is passed to moveToward
                        // for both axes.
                        if (++timer > 1) {
                            swayOffset += 2;
                            timer = 0;
                        }
                        GameData.moveToward(this, GameCanvas.player, swayOffset, swayOffset);
                        // Arrival must be exact, at the player's x and half a height above the
                        // player's y. The offset is reset and state 4 applies the pickup.
                        if (x == GameCanvas.player.x && y == GameCanvas.player.y - (GameCanvas.player.height >> 1)) {
                            swayOffset = 0;
                            setState(4);
                        }
                        break;

                    case 10: // '\n'
                        // action - 4 picks the stat index, so action 5 raises level, max and
                        // current value of stat 1 by the same statGrowth entry. Every fourth such
                        // pickup resets pickupCount and ends the running event.
                        if (status(true, 0, GameData.actorAnims[type])) {
                            active = false;
                            if (++GameCanvas.pickupCount >= 4) {
                                GameCanvas.pickupCount = 0;
                                GameCanvas.eventRunning = false;
                            }
                            GameCanvas.player.statLevels[action - 4]++;
                            int k;
                            GameCanvas.maxStats[k = action - 4] += GameTables.statGrowth[k];
                            int l;
                            GameCanvas.player.stats[l = action - 4] += GameTables.statGrowth[l];
                        }
                        break;

                    case 11: // '\013'
                        status(true, action, GameData.actorAnims[type]);
                        // Waits until the player's centre is within 50 pixels on both axes, then
                        // homes in.
                        if (GameData.distance(x, GameCanvas.player.x) < 50 && GameData.distance(y, GameCanvas.player.y - (GameCanvas.player.height >> 1)) < 50) {
                            setState(2);
                        }
                        break;

                    case 4: // '\004'
                        if (status(true, 0, GameData.actorAnims[type])) {
                            // v folds both action ranges onto one kind: action - 1 below 4, else
                            // action - 4. Actions 3 and 6 both give kind 2. Kind 2 adds gold, kind
                            // 1 refills stat 2 and any other kind refills stat 0, each capped at
                            // its max. itemValues is always indexed by action - 1.
                            byte v = (byte) (action < 4 ? action - 1 : action - 4);
                            if (v == 2) {
                                GameCanvas.gold += GameTables.itemValues[action - 1];
                            } else if (v == 1) {
                                GameCanvas.player.stats[2] += GameTables.itemValues[action - 1];
                                if (GameCanvas.player.stats[2] > GameCanvas.maxStats[2]) {
                                    GameCanvas.player.stats[2] = GameCanvas.maxStats[2];
                                }
                            } else {
                                GameCanvas.player.stats[0] += GameTables.itemValues[action - 1];
                                if (GameCanvas.player.stats[0] > GameCanvas.maxStats[0]) {
                                    GameCanvas.player.stats[0] = GameCanvas.maxStats[0];
                                }
                            }
                            // Outside demo mode, the first pickup of each kind switches to state
                            // 19 to show that kind's tip, wrapped with width 12.
                            if (!GameCanvas.demoMode) {
                                byte vType = (byte) (action < 4 ? action - 1 : action - 4);
                                if (!GameCanvas.tipShown[vType]) {
                                    GameCanvas.tipShown[vType] = true;
                                    GameCanvas.gameState = 19;
                                    GameCanvas.tipLines = GameData.wrapText(GameTables.tipTexts[vType], 12);
                                }
                            }
                            active = false;
                            // Only slot 5 pickups clear their levelObjects entry for the current
                            // level.
                            if (slot == 5) {
                                GameCanvas.levelObjects[GameCanvas.level][mapIndex] = -1;
                            }
                        }
                        break;
                }
                break;

            case 3:
                if (status(true, 0, GameData.actorAnims[type])) {
                    active = false;
                    return;
                }
                break;

            case 4:
                if (state != 4 && state != 5) {
                    // '~' and 'L' are char codes 126 and 76, so x = viewX + 88 and leftSpot x =
                    // viewX + 38. Until states 4 and 5, the actor and all three spots are
                    // re-pinned to the view every frame.
                    x = (GameCanvas.viewX + ('~' & 0xff)) - 38;
                    y = GameCanvas.viewY + 140;
                    GameCanvas.leftSpot[0] = GameCanvas.viewX + ('L' & 0xff) - 38;
                    GameCanvas.leftSpot[1] = GameCanvas.viewY + 138;
                    GameCanvas.topSpot[0] = (GameCanvas.viewX + 126) - 38;
                    GameCanvas.topSpot[1] = GameCanvas.viewY + 66;
                    GameCanvas.rightSpot[0] = GameCanvas.viewX + 175 - 38;
                    GameCanvas.rightSpot[1] = GameCanvas.viewY + 139;
                }
                switch (state) {
                    default:
                        break;
                    case 0: // '\0'
                        if (status(false, 0, GameData.actorAnims[type])) {
                            setState(1);
                        }
                        break;

                    // eventPhase links this actor with a type 5 actor. 1 means the other has
                    // risen, 2 means it has reached its spot, 4 means it should play its ending,
                    // and 3 means it should end quietly.
                    case 6: // '\006'
                        status(true, 6, GameData.actorAnims[type]);
                        if (GameCanvas.eventPhase == 1) {
                            setState(0);
                        }
                        break;

                    case 1: // '\001'
                        // Stage 1 spawns an effect at the left spot, stage 2 spawns one at the top
                        // and one at the left (indices 0 and 1), and stage 0 spawns none.
                        switch (GameCanvas.eventStages[slot]) {
                            default:
                                break;
                            case 1: // '\001'
                                GameCanvas.spawn(GameCanvas.effects, GameCanvas.effects.length, 5, 4, GameCanvas.leftSpot[0], GameCanvas.leftSpot[1], 0, 0, 1, 1, 0, 0, slot, 0, -1, -1, -1, -1);
                                break;

                            case 2: // '\002'
                                GameCanvas.spawn(GameCanvas.effects, GameCanvas.effects.length, 5, 4, GameCanvas.topSpot[0], GameCanvas.topSpot[1], 0, 0, 1, 1, 0, 0, slot, 0, -1, -1, -1, -1);
                                GameCanvas.spawn(GameCanvas.effects, GameCanvas.effects.length, 5, 4, GameCanvas.leftSpot[0], GameCanvas.leftSpot[1], 0, 0, 1, 1, 0, 0, slot, 1, -1, -1, -1, -1);
                                break;
                        }
                        setState(2);
                        break;

                    case 2: // '\002'
                        status(true, 1, GameData.actorAnims[type]);
                        if (GameCanvas.eventPhase == 2) {
                            setState(7);
                        }
                        break;

                    case 3: // '\003'
                        // Every third frame, eventPhase is set to 3 unless it is already 4.
                        if (++timer > 2) {
                            timer = 0;
                            if (GameCanvas.eventPhase != 4) {
                                GameCanvas.eventPhase = 3;
                            }
                        }
                        // At stage 2 the finish chains into bursts in state 8. Otherwise the actor
                        // ends, shows tip slot + 3 once, and advances eventStages[slot], wrapping
                        // 2 back to 0.
                        if (GameCanvas.eventStages[slot] == 2) {
                            if (status(true, 3, GameData.actorAnims[type])) {
                                setState(8);
                            }
                        } else {
                            if (status(true, 2, GameData.actorAnims[type])) {
                                active = false;
                                GameCanvas.eventRunning = false;
                                if (!GameCanvas.tipShown[slot + 3]) {
                                    GameCanvas.tipShown[slot + 3] = true;
                                    GameCanvas.gameState = 19;
                                    GameCanvas.tipLines = GameData.wrapText(GameTables.tipTexts[slot + 3], 12);
                                }
                                GameCanvas.eventPhase = 0;
                                if (++GameCanvas.eventStages[slot] > 2) {
                                    GameCanvas.eventStages[slot] = 0;
                                }
                            }
                        }
                        break;

                    case 7: // '\007'
                        if (status(true, 7, GameData.actorAnims[type])) {
                            setState(3);
                            GameCanvas.eventPhase = 4;
                        }
                        break;

                    case 8: // '\b'
                        if (status(true, 8, GameData.actorAnims[type])) {
                            // burstCount is shared. The first four completions each spawn an
                            // effect 35 pixels above, and the fifth ends the actor and advances
                            // the stage.
                            if (++GameCanvas.burstCount > 4) {
                                GameCanvas.burstCount = 0;
                                active = false;
                                GameCanvas.eventPhase = 0;
                                if (++GameCanvas.eventStages[slot] > 2) {
                                    GameCanvas.eventStages[slot] = 0;
                                }
                            } else {
                                GameCanvas.spawn(GameCanvas.effects, GameCanvas.effects.length, 2, 1, x, y - 35, 5, 5, 30, 30, slot + 4, 0, 0, -1, -1, -1, -1, -1);
                            }
                        }
                        break;
                }
                break;

            case 5:
                switch (state) {
                    default:
                        break;
                    case 0: // '\0'
                        status(true, slot, GameData.actorAnims[type]);
                        y--;
                        // Rises one pixel a frame until it is 35 above groundY. Slots 3 and 4 go
                        // straight to their ending in state 5, and other slots wait in state 1.
                        if (y < groundY - 35) {
                            setState(slot == 3 || slot == 4 ? 5 : 1);
                            GameCanvas.eventPhase = 1;
                        }
                        break;

                    case 1: // '\001'
                        status(true, slot, GameData.actorAnims[type]);
                        // Waits six frames before flying to the spot.
                        if (++timer > 5) {
                            timer = 0;
                            setState(2);
                        }
                        break;

                    case 2: // '\002'
                        status(true, slot, GameData.actorAnims[type]);
                        timer++;
                        int targetX = 0, targetY = 0;
                        // The target spot follows the stage: 0 is left, 1 is top and 2 is right.
                        // Any other stage leaves the target at (0, 0).
                        switch (GameCanvas.eventStages[slot]) {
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
                        if (x <= targetX) {
                            x += 3;
                            if (x >= targetX) {
                                x = targetX;
                            }
                        }
                        if (x >= targetX) {
                            x -= 3;
                            if (x <= targetX) {
                                x = targetX;
                            }
                        }
                        if (y <= targetY) {
                            y += 3;
                            if (y >= targetY) {
                                y = targetY;
                            }
                        }
                        if (y >= targetY) {
                            y -= 3;
                            if (y <= targetY) {
                                y = targetY;
                            }
                        }
                        if (x == targetX && y == targetY) {
                            // Arrival raises eventPhase to 2, which moves the type 4 actor on to
                            // state 7.
                            GameCanvas.eventPhase = 2;
                            setState(4);
                        }
                        break;

                    case 4: // '\004'
                        status(true, slot, GameData.actorAnims[type]);
                        // Phase 3 ends the actor at once, while phase 4 first plays the ending in
                        // state 5.
                        if (GameCanvas.eventPhase == 3) {
                            active = false;
                            GameCanvas.eventRunning = false;
                        }
                        if (GameCanvas.eventPhase == 4) {
                            setState(5);
                        }
                        break;

                    case 5: // '\005'
                        if (status(true, slot, GameData.actorAnims[type])) {
                            active = false;
                            GameCanvas.eventRunning = false;
                            if (!GameCanvas.tipShown[slot + 3]) {
                                GameCanvas.tipShown[slot + 3] = true;
                                GameCanvas.gameState = 19;
                                GameCanvas.tipLines = GameData.wrapText(GameTables.tipTexts[slot + 3], 12);
                            }
                            // Slots 3 and 4 set their completion flags, and slot 4 also sets
                            // stageCleared.
                            switch (slot) {
                                case 3:
                                    GameCanvas.slotThreeDone = true;
                                    break;

                                case 4:
                                    GameCanvas.stageCleared = true;
                                    GameCanvas.slotFourDone = true;
                                    break;
                            }
                        }
                        break;
                }
                break;

            case 6:
                status(true, 3, GameData.actorAnims[type]);
                // Follows the player 8 pixels below their centre and ends once playerEffectOn is
                // cleared.
                x = GameCanvas.player.x;
                y = GameCanvas.player.y - (GameCanvas.player.height >> 1) + 8;
                if (!GameCanvas.playerEffectOn) {
                    active = false;
                }
                break;

        }
    }

    public final void paint(Graphics g) {
        try {
            if (GameData.actorImages[type] == null) {
                return;
            }
            GameData.drawFrame(g, frame, x, y, facing, GameData.actorFrames[type], GameData.actorClips[type], GameData.actorImages[type]);
        } catch (Exception e) {
            // A failed draw is printed with type, state and frame instead of propagating out of
            // paint.
            System.out.println((new StringBuffer("type==")).append(type).append(" ").append("status==").append(state).append(" ").append("curFrame==").append(frame).append(" ").append(e).toString());
        }
    }

}
