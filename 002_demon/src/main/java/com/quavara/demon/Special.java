/*
 * Moves and resolves projectile actors each frame, by kind and then by state, and draws them from
 * the bullet image tables. Kind 0 is the hero's shot. It moves through moveHorizontal with tile
 * collision, damages actors through GameCanvas.damageActors every third frame and ends in state 5.
 * Kinds 1 to 5 hurt the hero: each checks overlap with GameCanvas.hero in its active states and
 * deals damage from things, hp or a weights row. Kind 4 steers toward the point (param0, param1).
 */
package com.quavara.demon;

import javax.microedition.lcdui.Graphics;

/**
 * Projectile sprite: the hero's spell shot, and the shots and hazards that hurt the hero
 */
public final class Special extends Actor {

    /**
     * Only kinds 0 and 4 change state here. Kind 0 does so through its timers and moveHorizontal's
     * switch to 22, and kind 4 turns state 0 into 3. The other kinds keep the state they were
     * spawned with.
     */
    public final void update() {
        switch (kind) {
            case 0:
                switch (state) {
                    default:
                        break;
                    case 2:
                        advanceFrame(true, 2, GameResources.bulletFlags[kind]);
                        // In a cutscene, every eleventh frame cutscene step 51 becomes 48 and puts
                        // the hero into state 2. Outside cutscenes, the blade leaves via state 5
                        // after 201 frames.
                        if (GameCanvas.inCutscene) {
                            if (++timer > 10) {
                                timer = 0;
                                if (GameCanvas.cutsceneStep == 51) {
                                    GameCanvas.cutsceneStep = 48;
                                    GameCanvas.hero.changeState((byte) 2);
                                }
                            }
                        } else if (++spareA > 200) {
                            spareA = 0;
                            setState(5);
                        }
                        break;

                    case 5:
                        // Both counters are cleared before deactivating, so a later run of this
                        // object counts from 0.
                        spareA = 0;
                        timer = 0;
                        active = false;
                        break;

                    case 6:
                        advanceFrame(true, 0, GameResources.bulletFlags[kind]);
                        // In chaseMode, chaseScrollSpeed is added on top of the facing-signed
                        // dx.
                        if (GameCanvas.chaseMode) {
                            // A nonzero facing negates dx, so dx is held as a magnitude. In
                            // chaseMode the scroll speed is added with its own sign: dx 6 with
                            // facing 1 and scroll 2 moves by -4.
                            moveHorizontal((facing != 0 ? -speedX : speedX) + GameCanvas.chaseScrollSpeed);
                        } else {
                            moveHorizontal(facing != 0 ? -speedX : speedX);
                        }
                        // Every third frame deals attackPower[1], doubled when powerMode is
                        // set, so 15 becomes 30.
                        if (++timer > 2) {
                            timer = 0;
                            GameCanvas.damageActors(this, (short) (GameCanvas.powerMode ? GameCanvas.attackPower[1] << 1 : GameCanvas.attackPower[1]), true);
                        }
                        if (!GameCanvas.inCutscene) {
                            // Outside cutscenes the shot is also passed to checkPlayerAttacks on
                            // every frame, on top of the damage that comes every third frame.
                            GameCanvas.checkPlayerAttacks(this);
                        }
                        // Leaving the area that isNearScreen accepts ends the shot through state
                        // 5, which also clears its counters.
                        if (!GameResources.isNearScreen(posX, posY)) {
                            setState(5);
                        }
                        break;

                    case 22:
                        if (advanceFrame(true, 1, GameResources.bulletFlags[kind])) {
                            // After the hit animation, a nonzero param1 returns to state 2 and
                            // zero leaves via state 5.
                            setState(param1 != 0 ? 2 : 5);
                        }
                        break;
                }
                break;

            case 1:
                // Clearing active here does not skip the switch below, so the move and hero check
                // still run on this frame.
                if (!GameResources.isNearScreen(posX, posY) || posY < GameCanvas.cameraY) {
                    active = false;
                }
                switch (state) {
                    default:
                        break;
                    case 0:
                        advanceFrame(true, state, GameResources.bulletFlags[kind]);
                        // In chaseMode the step includes the scroll speed: dx -3 with scroll 2
                        // moves -1 per frame.
                        posX += GameCanvas.chaseMode ? speedX + GameCanvas.chaseScrollSpeed : speedX;
                        if (GameCanvas.actorsOverlap(GameCanvas.hero, this)) {
                            active = false;
                            // A hit deals things[0] in state 0 and a fixed 10 in state 1,
                            // and the shot ends on contact either way.
                            GameCanvas.hero.takeDamage(facing, things[0]);
                        }
                        break;

                    case 1:
                        advanceFrame(true, 0, GameResources.bulletFlags[kind]);
                        posY += speedY;
                        // The falling variant gets no horizontal step of its own and only keeps
                        // pace with the scroll in chaseMode.
                        posX += GameCanvas.chaseMode ? GameCanvas.chaseScrollSpeed : 0;
                        if (GameCanvas.actorsOverlap(GameCanvas.hero, this)) {
                            GameCanvas.hero.takeDamage(facing, (short) 10);
                            active = false;
                        }
                        break;
                }
                break;

            case 2:
                switch (state) {
                    default:
                        break;
                    case 0:
                        // The travel row is facing << 1, which gives row 0 for facing 0 and row 2
                        // for facing 1. Facing 1 moves through moveBy and any other facing through
                        // moveAirborne.
                        advanceFrame(true, facing << 1, GameResources.bulletFlags[kind]);
                        if (facing == 1) {
                            moveBy(0, speedY);
                        } else {
                            moveAirborne(0, speedY);
                        }
                        break;

                    case 4:
                        posY += speedY;
                        advanceFrame(true, facing << 1, GameResources.bulletFlags[kind]);
                        // Falls until it is more than 50 pixels past cameraY + 320.
                        if (posY > GameCanvas.cameraY + 320 + 50) {
                            active = false;
                        }
                        break;

                    case 6:
                        // The hit and end states use the odd row after the travel row, 1 or 3, and
                        // deactivate when it finishes.
                        if (advanceFrame(true, 1 + (facing << 1), GameResources.bulletFlags[kind])) {
                            active = false;
                        }
                        break;

                    case 22:
                        if (advanceFrame(true, 1 + (facing << 1), GameResources.bulletFlags[kind])) {
                            active = false;
                        }
                        break;
                }
                // Rising 50 above the view ends it in any state. Standing on a kind 11 solid
                // sets solidStruck, which that solid reads.
                if (posY < GameCanvas.cameraY - 50) {
                    active = false;
                }
                if (GameCanvas.landOnSolid(this) == 11) {
                    GameCanvas.solidStruck = true;
                }
                // hp doubles as this shot's contact damage.
                hurtHeroOnContact((byte) hp);
                break;

            case 3:
                // Kind 3 always animates row 0 and checks the hero only while near the screen,
                // with weights[1][0] as damage. The move below still runs on the frame it
                // deactivates.
                advanceFrame(true, 0, GameResources.bulletFlags[kind]);
                if (!GameResources.isNearScreen(posX, posY)) {
                    active = false;
                } else {
                    hurtHeroOnContact(weights[1][0]);
                }
                // States 0 and 1 add 4 to dx, so dx 2 moves 6 per frame right in state 0 and 6
                // left in state 1. States 3 and 4 add 3 to dy instead. Other states leave the
                // position unchanged.
                switch (state) {
                    case 0:
                        posX += speedX + 4;
                        posY += speedY;
                        break;

                    case 1:
                        posX -= speedX + 4;
                        posY += speedY;
                        break;

                    case 2:
                        posY += speedY;
                        break;

                    case 3:
                        posX += speedX;
                        posY += speedY + 3;
                        break;

                    case 4:
                        posX -= speedX;
                        posY += speedY + 3;
                        break;
                }
                break;

            case 4:
                if (!GameResources.isNearScreen(posX, posY)) {
                    active = false;
                } else {
                    hurtHeroOnContact(weights[3][0]);
                }
                switch (state) {
                    case 0:
                        advanceFrame(true, 0, GameResources.bulletFlags[kind]);
                        // State 0 aims once at (param0, param1) by setting the signs of dx and dy,
                        // then travels in state 3. dy takes dx's magnitude, so both axes start at
                        // one speed.
                        if (posX < param0) {
                            speedX = (short) Math.abs(speedX);
                        }
                        if (posX > param0) {
                            speedX = (short) -Math.abs(speedX);
                        }
                        if (posY < param1) {
                            speedY = (short) Math.abs(speedX);
                        }
                        // posY equal to param1 counts as above the target and gives a negative dy,
                        // while posX equal to param0 keeps dx's sign. For example, dx -3 from (10,
                        // 100) toward (50, 40) becomes dx 3 and dy -3.
                        if (posY >= param1) {
                            speedY = (short) -Math.abs(speedX);
                        }
                        setState(3);
                        break;

                    case 1:
                        advanceFrame(true, 0, GameResources.bulletFlags[kind]);
                        posX -= speedX;
                        break;

                    case 2:
                        advanceFrame(true, 0, GameResources.bulletFlags[kind]);
                        if (GameCanvas.autoScroll) {
                            // Only while autoScroll, param0 picks one of eight directions for a
                            // positive dx: 0 up, 1 up-left, 2 left, 3 down-left, 4 down, 5
                            // down-right, 6 right, 7 up-right.
                            switch (param0) {
                                default:
                                    break;
                                case 0:
                                    posY -= speedX;
                                    break;

                                case 1:
                                    posX -= speedX;
                                    posY -= speedX;
                                    break;

                                case 2:
                                    posX -= speedX;
                                    break;

                                case 3:
                                    posX -= speedX;
                                    posY += speedX;
                                    break;

                                case 4:
                                    posY += speedX;
                                    break;

                                case 5:
                                    posX += speedX;
                                    posY += speedX;
                                    break;

                                case 6:
                                    posX += speedX;
                                    break;

                                case 7:
                                    posX += speedX;
                                    posY -= speedX;
                                    break;
                            }
                        }
                        break;

                    case 3:
                        // straight line toward (param0, param1) along the longer axis
                        int dist_x = Math.abs(posX - param0);
                        int dist_y = Math.abs(posY - param1);
                        advanceFrame(true, 0, GameResources.bulletFlags[kind]);
                        // Both gaps are measured again each frame, so the minor-axis step is
                        // rescaled as the gap closes, and integer division truncates. With dx 4
                        // and dy -4, gaps 40 and 20 move (4, -2). When both gaps are 0, only dx is
                        // added.
                        if (dist_x >= dist_y) {
                            posX += speedX;
                            if (dist_x != 0) {
                                posY += (speedY * dist_y) / dist_x;
                            }
                        } else if (dist_x <= dist_y) {
                            if (dist_y != 0) {
                                posX += (speedX * dist_x) / dist_y;
                            }
                            posY += speedY;
                        }
                        break;

                    case 4:
                        advanceFrame(true, 0, GameResources.bulletFlags[kind]);
                        posX += speedX;
                        posY += speedY;
                        break;
                }
                break;

            case 5:
                if (!GameResources.isNearScreen(posX, posY)) {
                    active = false;
                } else {
                    // Kind 5 uses weights[2][0] as damage. Its states differ only in animation row
                    // and in whether dy is applied.
                    hurtHeroOnContact(weights[2][0]);
                }
                switch (state) {
                    case 0:
                        advanceFrame(true, 0, GameResources.bulletFlags[kind]);
                        posX += speedX;
                        break;

                    case 1:
                        advanceFrame(true, 1, GameResources.bulletFlags[kind]);
                        posX += speedX;
                        posY += speedY;
                        break;

                    case 2:
                        advanceFrame(true, 2, GameResources.bulletFlags[kind]);
                        posX += speedX;
                        posY += speedY;
                        break;
                }
                break;
        }
    }

    // hurts the player on contact, pushing away from this sprite
    private void hurtHeroOnContact(byte damage) {
        // The direction passed is 1 when the hero's x is at or right of this sprite, so a tie
        // counts as the hero being to the right.
        if (GameCanvas.actorsOverlap(this, GameCanvas.hero)) {
            GameCanvas.hero.takeDamage((byte) (GameCanvas.hero.posX >= posX ? 1 : 0), damage);
        }
    }

    /**
     * Nothing is drawn when the kind's bullet image is null. Unlike Bullet.draw, this does not
     * catch exceptions from drawActorFrames.
     */
    public final void draw(Graphics g) {
        if (GameResources.bulletImages[kind] == null) {
            return;
        }
        GameResources.drawActorFrames(g, frame, posX, posY, facing, GameResources.bulletFrames[kind], GameResources.bulletInfo[kind], GameResources.bulletImages[kind]);
    }

    public final void moveHorizontal(int dx) {
        // The probe starts at the half-width edge on dx's side. A whole step is taken only if the
        // point dx beyond that edge has tile flag 0: width 60 and dx 6 probe posX + 36.
        int fromX = dx >= 0 ? posX + (width >> 1) : posX - (width >> 1);
        if (GameResources.getTileFlag(fromX + dx, posY, (width >> 1) - 25, height) == 0) {
            posX += dx;
            return;
        }
        // blocked: advance pixel by pixel, switching to state 22 on contact
        int distance = Math.abs(dx);
        while (--distance >= 0) {
            // Each step probes one pixel inside the leading edge before moving, so the sprite
            // creeps until that pixel meets a flagged tile. After that, the remaining iterations
            // probe the same point, leave posX unchanged and call setState(22) again.
            fromX = dx >= 0 ? posX + (width >> 1) - 1 : posX - (width >> 1) + 1;
            if (GameResources.getTileFlag(fromX, posY, (width >> 1) - 25, height) != 0) {
                setState(22);
            } else {
                posX = dx >= 0 ? posX + 1 : posX - 1;
            }
        }
    }
}
