package com.quavara.demon;

import javax.microedition.lcdui.Graphics;

/**
 * Enemy sprite
 */
public final class EnemySprite extends Actor {

    public final void update() {
        switch (type) {
            case 0:
                switch (state) {
                    default:
                        break;
                    case 2: // '\002'
                        status(true, 2, GameData.enemyAnims[type]);
                        // In demo mode, every eleventh frame a pending key 51 becomes 48 and puts
                        // the player into mode 2. Outside demo mode, the enemy leaves via state 5
                        // after 201 frames.
                        if (GameCanvas.demoMode) {
                            if (++timer > 10) {
                                timer = 0;
                                if (GameCanvas.lastKey == 51) {
                                    GameCanvas.lastKey = 48;
                                    GameCanvas.player.setMode((byte) 2);
                                }
                            }
                        } else if (++idleTimer > 200) {
                            idleTimer = 0;
                            setState(5);
                        }
                        break;

                    case 5: // '\005'
                        // Both counters are zeroed here so neither carries into later use of this
                        // actor.
                        idleTimer = 0;
                        timer = 0;
                        active = false;
                        break;

                    case 6: // '\006'
                        status(true, 0, GameData.enemyAnims[type]);
                        // While the view scrolls, scrollSpeed is added on top of the facing-signed
                        // dx.
                        if (GameCanvas.scrolling) {
                            moveHorizontal((facing != 0 ? -dx : dx) + GameCanvas.scrollSpeed);
                        } else {
                            moveHorizontal(facing != 0 ? -dx : dx);
                        }
                        // Every third frame deals attackPower[1], doubled when doubleAttack is
                        // set, so 15 becomes 30.
                        if (++timer > 2) {
                            timer = 0;
                            GameCanvas.applyDamage(this, (short) (GameCanvas.doubleAttack ? GameCanvas.attackPower[1] << 1 : GameCanvas.attackPower[1]), true);
                        }
                        if (!GameCanvas.demoMode) {
                            GameCanvas.checkAttack(this);
                        }
                        if (!GameData.isOnScreen(x, y)) {
                            setState(5);
                        }
                        break;

                    case 22: // '\026'
                        if (status(true, 1, GameData.enemyAnims[type])) {
                            // After the hit animation, a nonzero targetY returns to state 2 and
                            // zero leaves via state 5.
                            setState(targetY != 0 ? 2 : 5);
                        }
                        break;
                }
                break;

            case 1: // '\001'
                // Going off screen or above the view top clears active, but the state below still
                // runs this frame.
                if (!GameData.isOnScreen(x, y) || y < GameCanvas.viewY) {
                    active = false;
                }
                switch (state) {
                    default:
                        break;
                    case 0: // '\0'
                        status(true, state, GameData.enemyAnims[type]);
                        x += GameCanvas.scrolling ? dx + GameCanvas.scrollSpeed : dx;
                        if (GameCanvas.isColliding(GameCanvas.player, this)) {
                            active = false;
                            // A hit deals bulletDamage[0] in state 0 and a fixed 10 in state 1,
                            // and the shot ends on contact either way.
                            GameCanvas.player.hurt(facing, GameTables.bulletDamage[0]);
                        }
                        break;

                    case 1: // '\001'
                        status(true, 0, GameData.enemyAnims[type]);
                        y += dy;
                        x += GameCanvas.scrolling ? GameCanvas.scrollSpeed : 0;
                        if (GameCanvas.isColliding(GameCanvas.player, this)) {
                            GameCanvas.player.hurt(facing, (short) 10);
                            active = false;
                        }
                        break;
                }
                break;

            case 2: // '\002'
                switch (state) {
                    default:
                        break;
                    case 0: // '\0'
                        // Facing doubles the animation index, so facing 1 uses animations 2 and 3
                        // instead of 0 and 1.
                        status(true, 0 + (facing << 1), GameData.enemyAnims[type]);
                        if (facing == 1) {
                            moveLeft(0, dy);
                        } else {
                            moveRight(0, dy);
                        }
                        break;

                    case 4: // '\004'
                        y += dy;
                        status(true, 0 + (facing << 1), GameData.enemyAnims[type]);
                        // Falls until it is more than 50 pixels past viewY + 208.
                        if (y > GameCanvas.viewY + 208 + 50) {
                            active = false;
                        }
                        break;

                    case 6: // '\006'
                        if (status(true, 1 + (facing << 1), GameData.enemyAnims[type])) {
                            active = false;
                        }
                        break;

                    case 22: // '\026'
                        if (status(true, 1 + (facing << 1), GameData.enemyAnims[type])) {
                            active = false;
                        }
                        break;
                }
                // Rising 50 above the view ends it in any state. Standing on tile 11 sets
                // stageCleared.
                if (y < GameCanvas.viewY - 50) {
                    active = false;
                }
                if (GameCanvas.tileUnder(this) == 11) {
                    GameCanvas.stageCleared = true;
                }
                // action doubles as this enemy's contact damage.
                setAnimState((byte) action);
                break;

            case 3:
                status(true, 0, GameData.enemyAnims[type]);
                if (!GameData.isOnScreen(x, y)) {
                    active = false;
                } else {
                    setAnimState(GameTables.projectileDamage[1][0]);
                }
                switch (state) {
                    case 0:
                        // States 0 and 1 move sideways by dx + 4 in opposite directions. States 3
                        // and 4 move by dx with 3 added to dy. All states add dy.
                        x += dx + 4;
                        y += dy;
                        break;

                    case 1:
                        x -= dx + 4;
                        y += dy;
                        break;

                    case 2:
                        y += dy;
                        break;

                    case 3:
                        x += dx;
                        y += dy + 3;
                        break;

                    case 4:
                        x -= dx;
                        y += dy + 3;
                        break;
                }
                break;

            case 4:
                if (!GameData.isOnScreen(x, y)) {
                    active = false;
                } else {
                    setAnimState(GameTables.projectileDamage[3][0]);
                }
                switch (state) {
                    case 0:
                        status(true, 0, GameData.enemyAnims[type]);
                        // State 0 aims once at (slot, targetY) by setting the signs of dx and dy,
                        // then travels in state 3. dy takes dx's magnitude, so both axes start at
                        // one speed.
                        if (x < slot) {
                            dx = (short) Math.abs(dx);
                        }
                        if (x > slot) {
                            dx = (short) -Math.abs(dx);
                        }
                        if (y < targetY) {
                            dy = (short) Math.abs(dx);
                        }
                        if (y >= targetY) {
                            dy = (short) -Math.abs(dx);
                        }
                        setState(3);
                        break;

                    case 1:
                        status(true, 0, GameData.enemyAnims[type]);
                        x -= dx;
                        break;

                    case 2:
                        status(true, 0, GameData.enemyAnims[type]);
                        if (GameCanvas.moveEnabled) {
                            // Only while moveEnabled, slot picks one of eight directions for a
                            // positive dx: 0 up, 1 up-left, 2 left, 3 down-left, 4 down, 5
                            // down-right, 6 right, 7 up-right.
                            switch (slot) {
                                default:
                                    break;
                                case 0: // '\000'
                                    y -= dx;
                                    break;

                                case 1: // '\001'
                                    x -= dx;
                                    y -= dx;
                                    break;

                                case 2: // '\002'
                                    x -= dx;
                                    break;

                                case 3: // '\003'
                                    x -= dx;
                                    y += dx;
                                    break;

                                case 4: // '\004'
                                    y += dx;
                                    break;

                                case 5: // '\005'
                                    x += dx;
                                    y += dx;
                                    break;

                                case 6: // '\006'
                                    x += dx;
                                    break;

                                case 7: // '\007'
                                    x += dx;
                                    y -= dx;
                                    break;
                            }
                        }
                        break;

                    case 3:
                        // straight line toward (slot, targetY) along the longer axis
                        int dist_x = Math.abs(x - slot);
                        int dist_y = Math.abs(y - targetY);
                        status(true, 0, GameData.enemyAnims[type]);
                        // With a gap of 40 across and 10 down and a step of 4, x moves 4 and y
                        // moves 4 * 10 / 40 = 1. A zero long-axis distance means both distances
                        // are zero, so only that axis steps.
                        if (dist_x >= dist_y) {
                            x += dx;
                            if (dist_x != 0) {
                                y += (dy * dist_y) / dist_x;
                            }
                        } else if (dist_x <= dist_y) {
                            if (dist_y != 0) {
                                x += (dx * dist_x) / dist_y;
                            }
                            y += dy;
                        }
                        break;

                    case 4:
                        status(true, 0, GameData.enemyAnims[type]);
                        x += dx;
                        y += dy;
                        break;
                }
                break;

            case 5:
                if (!GameData.isOnScreen(x, y)) {
                    active = false;
                } else {
                    setAnimState(GameTables.projectileDamage[2][0]);
                }
                switch (state) {
                    case 0:
                        status(true, 0, GameData.enemyAnims[type]);
                        x += dx;
                        break;

                    case 1:
                        status(true, 1, GameData.enemyAnims[type]);
                        x += dx;
                        y += dy;
                        break;

                    case 2:
                        status(true, 2, GameData.enemyAnims[type]);
                        x += dx;
                        y += dy;
                        break;
                }
                break;
        }
    }

    // hurts the player on contact, pushing away from this sprite
    private void setAnimState(byte paramByte) {
        if (GameCanvas.isColliding(this, GameCanvas.player)) {
            GameCanvas.player.hurt((byte) (GameCanvas.player.x >= x ? 1 : 0), paramByte);
        }
    }

    public final void paint(Graphics g) {
        if (GameData.enemyImages[type] == null) {
            return;
        }
        GameData.drawFrame(g, frame, x, y, facing, GameData.enemyFrames[type], GameData.enemyClips[type], GameData.enemyImages[type]);
    }

    public final void moveHorizontal(int dx) {
        // fromX is the leading edge in the direction of travel. If the whole step is free, it is
        // taken in one move.
        int fromX = dx >= 0 ? x + (width >> 1) : x - (width >> 1);
        if (GameData.collisionAt(fromX + dx, y, (width >> 1) - 25, height) == 0) {
            x += dx;
            return;
        }
        // blocked: advance pixel by pixel, switching to state 22 on contact
        int distance = Math.abs(dx);
        while (--distance >= 0) {
            // The edge is recomputed one pixel inside on each pass, since x may have moved.
            fromX = dx >= 0 ? x + (width >> 1) - 1 : x - (width >> 1) + 1;
            if (GameData.collisionAt(fromX, y, (width >> 1) - 25, height) != 0) {
                setState(22);
            } else {
                x = dx >= 0 ? x + 1 : x - 1;
            }
        }
    }
}
