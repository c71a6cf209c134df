/*
 * Drives the player-controlled hero: update runs a per-tick state machine over numbered states
 * (idle, run, rising, falling, landing, attacks, hit reactions, death, transform, a scripted
 * rise), each advancing its animation from GameResources.roleFlags and calling the movement
 * helpers of Actor. takeDamage and attack are the entry points that push the machine into hit or
 * combo states, and changeState resets the state timer and frame cursor and applies per-state size
 * and speed. update records the last six positions and advanceFrame records recent frames, so draw
 * can render three trail images behind the hero while moving or airborne. Health is stats[0], and
 * shared flags on GameCanvas such as hitInvulnerable, powerMode, inCutscene and freezeUpdate
 * couple this class to the canvas.
 */
package com.quavara.demon;

import javax.microedition.lcdui.Graphics;

public final class Player2 extends Actor
{
    /**
     * stats[0] is the hero's health: takeDamage subtracts from it, and the hit states move to
     * death state 4 once it is zero or below.
     */
    short[] stats;
    /**
     * Grown by 4 for each upgrade bought in PurchaseForm.onPaymentSuccess.
     */
    short[] barWidths;
    byte    regenTimer;
    /**
     * Current step of the attack combo: it indexes the GameCanvas.sequenceData rows to pick each
     * attack's animation, and is passed to GameCanvas.checkItemHits.
     */
    private byte   animIndex;
    /**
     * Positions from the last six updates, newest first; draw reads indices 0, 2 and 5 for its
     * trail.
     */
    private int[]  historyX;
    private int[]  historyY;
    byte    tapCount;
    /**
     * Counts ticks, capped at 10, in the states that increment it, and is reset by attack; a combo
     * only advances while it is below 4.
     */
    private byte   animTick;
    byte    idleTimer;
    byte    spellCooldown;
    byte    powerTimer;
    byte    deathFrame;
    byte    flashTimer;
    /**
     * Starting upward speed of state 24, giving 28, 26, ... down to 0.
     */
    byte    fallSpeed;
    byte    lastFacing;

    public Player2()
    {
        fallSpeed  = 28;
        stats  = new short[3];
        historyX  = new int[6];
        historyY = new int[6];
        width    = 15;
        height   = 50;
    }

    public final void update()
    {
        // The history is shifted before the state machine moves the hero, so index 0 holds the
        // position from the start of this tick.
        for (int i = historyX.length - 1; i >= 1; i--)
        {
            this.historyX[i] = this.historyX[i - 1];
            this.historyY[i] = this.historyY[i - 1];
        }
        this.historyX[0] = posX;
        this.historyY[0] = posY;
        // hitInvulnerable, set by takeDamage, clears on the tick its counter passes 20, that is
        // after 21 updates, and the counter restarts from 0.
        if (GameCanvas.hitInvulnerable && ++GameCanvas.hitInvulnerableTimer > 20)
        {
            GameCanvas.hitInvulnerableTimer = 0;
            GameCanvas.hitInvulnerable = false;
        }
        // Once idleTimer passes 8, tapCount is cleared and idleTimer is pinned at 10, so the clear
        // repeats every tick until something lowers idleTimer.
        idleTimer++;
        if (idleTimer > 8)
        {
            tapCount      = 0;
            idleTimer  = 10;
        }
        // spellCooldown counts up one per tick and saturates at 50.
        spellCooldown++;
        if (spellCooldown > 50)
        {
            spellCooldown = 50;
        }

        switch (state)
        {
            // State 0 loops its animation and counts completed passes in stateTimer, returning to
            // idle on the 11th; idle counts 41 ticks before switching back to 0, so the two
            // alternate while the hero stands still.
            case 0:
                {
                    if (advanceFrame(true, this.state, GameResources.roleFlags))
                    {
                        stateTimer++;
                        if (stateTimer > 10)
                        {
                            stateTimer = 0;
                            changeState((byte)1);
                        }
                    }
                    // Ground check shared by the standing states: no tile just below, no special
                    // surface, no solid actor and no reported collision mean the hero has lost
                    // support and starts falling in state 6.
                    if (0 == GameResources.getTileFlag(posX, posY + 1, width, height) &&
                        !GameCanvas.landOnSpecial(this) && (-1 == GameCanvas.landOnSolid(this))
                        && !GameResources.resolveMapCollision(this, 0, 0))
                    {
                        changeState((byte)6);
                    }
                    break;
                }
            case 1://idle
                {
                    if (animTick < 10)
                    {
                        animTick++;
                    }
                    stateTimer++;
                    if (stateTimer > 40)
                    {
                        stateTimer = 0;
                        changeState((byte)0);
                    }
                    if (0 == GameResources.getTileFlag(posX, posY + 1, width, height) && !GameCanvas.landOnSpecial(this) &&
                        (-1 == GameCanvas.landOnSolid(this)) && !GameResources.resolveMapCollision(this, 0, 0))
                    {
                        changeState((byte)6);
                    }
                    advanceFrame(true, this.state, GameResources.roleFlags);
                    break;
                }
            case 2://run
                {
                    if (animTick < 10)
                    {
                        animTick++;
                    }
                    timer++;
                    if (timer > 3)
                    {
                        timer = 10;
                    }
                    advanceFrame(true, 2, GameResources.roleFlags);
                    moveHorizontal(speedX);
                    break;
                }
            case 3://hitback
                // Hit reaction: 2 pixels of knockback per tick, toward negative x when facing is
                // 0, until the animation ends, then death state 4 if health is gone or idle
                // otherwise; chaseMode suppresses the knockback.
                if (advanceFrame(true, this.state, GameResources.roleFlags))
                {
                    changeState(stats[0] <= 0 ? (byte)4 : (byte)1);
                }
                else if (!GameCanvas.chaseMode)
                {
                    moveHorizontal(facing == 0 ? -2 : 2);
                }
                break;
            case 4:
                // After the death animation completes three passes, the popup text and deathChoice
                // depend on whether a revive is owned (reviveCount, granted by a purchase), the
                // text is wrapped at width 14, and scene 12 is shown.
                if (advanceFrame(true, this.state, GameResources.roleFlags))
                {
                    stateTimer++;
                    if (stateTimer > 2)
                    {
                        stateTimer = 0;
                        if (GameCanvas.reviveCount == 0)
                        {
                            GameCanvas.deathChoice = 0;
                            GameCanvas.popupLines = GameResources.wrapText(GameDataTables.BUY[7][0], 14);
                        }
                        else
                        {
                            GameCanvas.deathChoice = 1;
                            GameCanvas.popupLines = GameResources.wrapText(GameDataTables.BUY[7][1], 14);
                        }
                        GameResources.setScene((byte)12);
                    }
                }
                break;
            case 5:
                {
                    if (animTick < 10)
                    {
                        animTick++;
                    }
                    advanceFrame(false, 5, GameResources.roleFlags);
                    // Rising: 18 - 2 * stateTimer gives 18, 16, ..., 2, 0 over ten ticks; at 0 the
                    // hero switches to falling, and moveBy still runs this tick with speed 0.
                    speedY = speedY < 0 ? (short)0 : (short)(18 - (stateTimer++ << 1));
                    if (speedY <= 0)
                    {
                        changeState((byte)6);
                    }
                    moveBy(speedX, speedY);
                    break;
                }
            case 6:
                {
                    if (animTick < 10)
                    {
                        animTick++;
                    }
                    advanceFrame(true, 6, GameResources.roleFlags);
                    // Falling: speed grows by 2 per tick from 0 and is capped at 12, moving down
                    // through moveAirborne, which also detects the landing.
                    speedY = (short)(stateTimer++ << 1);
                    if (speedY >= 12)
                    {
                        speedY = 12;
                    }
                    moveAirborne(speedX, speedY);
                    break;
                }
            case 7:
                // States 7 and 22 play once and then idle, unless the ground check sends the hero
                // falling first.
                if (advanceFrame(false, this.state, GameResources.roleFlags))
                {
                    changeState((byte)1);
                }
                if (0 == GameResources.getTileFlag(posX, posY + 1, width, height) && !GameCanvas.landOnSpecial(this) &&
                    (-1 == GameCanvas.landOnSolid(this)) && !GameResources.resolveMapCollision(this, 0, 0))
                {
                    changeState((byte)6);
                }
                break;
            case 8:
                {
                    // State 8 lasts 13 ticks, moving by speedX and calling GameCanvas.damageActors
                    // with 10 on each of them, then clears tapCount and plays state 7.
                    stateTimer++;
                    if (stateTimer > 12)
                    {
                        stateTimer = 0;
                        tapCount      = 0;
                        changeState((byte)7);
                    }
                    else
                    {
                        moveHorizontal(speedX);
                        GameCanvas.damageActors(this, (short)10, false);
                    }
                    advanceFrame(true, this.state, GameResources.roleFlags);
                    break;
                }
            case 9: //shoot
                // The shot is spawned only when the animation completes, 20 pixels beyond half the
                // hero's width on the side chosen by facing, at posY - 45.
                if (advanceFrame(true, 9, GameResources.roleFlags))
                {
                    if (GameCanvas.inCutscene == false)
                    {
                        GameCanvas.specials[0].init(0, 6, facing == 1 ? (posX + (width >> 1) + 20) : (posX - (width >> 1) - 20), posY - 45, 50, 5, 12, 12, -1, facing, 200, -1, -1, -1, -1, -1);
                        // skills[2][3] is a skill level: level 1 adds a second projectile at posY
                        // - 25, level 2 a third at posY - 65.
                        if (GameCanvas.skills[2][3] >= 1)
                        {
                            GameCanvas.specials[2].init(0, 6, facing == 1 ? (posX + (width >> 1) + 20) : (posX - (width >> 1) - 20), posY - 25, 50, 5, 12, 12, -1, facing, 200, 0, -1, -1, -1, -1);
                            if (GameCanvas.skills[2][3] >= 2)
                            {
                                GameCanvas.specials[1].init(0, 6, facing == 1 ? (posX + (width >> 1) + 20) : (posX - (width >> 1) - 20), posY - 65, 50, 5, 12, 12, -1, facing, 200, 0, -1, -1, -1, -1);
                            }
                        }
                    }
                    else
                    {
                        GameCanvas.specials[0].init(0, 6, facing == 1 ? (posX + (width >> 1) - 2) : (posX - (width >> 1) + 2), posY - 30, 40, 5, 12, 12, -1, facing, 200, 1, -1, -1, -1, -1);
                    }
                    // prevState is the state from before the shot: from ground states 1, 7 or 22
                    // the hero returns to idle, from any other state it falls.
                    changeState(prevState != 1 && prevState != 7&& prevState != 22 ? (byte)6 : (byte)1);
                }
                break;
            case 10:
                {
                    if (animTick < 10)
                    {
                        animTick++;
                    }
                    advanceFrame(true, this.state, GameResources.roleFlags);
                    if (0 == GameResources.getTileFlag(posX, posY + 1, width, height) && !GameCanvas.landOnSpecial(this) &&
                        (-1 == GameCanvas.landOnSolid(this)) && !GameResources.resolveMapCollision(this, 0, 0))
                    {
                        changeState((byte)6);
                    }
                    break;
                }
            case 11:
                {
                    if (animTick < 10)
                    {
                        animTick++;
                    }
                    advanceFrame(true, this.state, GameResources.roleFlags);
                    moveHorizontal(speedX);
                    break;
                }
            case 12:
                // Ground combo step: its sequence comes from sequenceData[1][animIndex]; while it
                // plays, hit boxes are tested on flagged frames, using the power table in
                // powerMode, and when it ends the hero enters state 10.
                if (advanceFrame(true, GameCanvas.sequenceData[1][animIndex], GameResources.roleFlags))
                {
                    changeState((byte)10);
                }
                else
                {
                    spawnAttackBoxes(GameCanvas.powerMode ? GameCanvas.powerAttackBoxes : GameCanvas.attackBoxes);
                }
                break;
            case 14://hitback
                // Like state 3 but entered from states 10 and 11, returning to 10, and the
                // knockback ignores chaseMode.
                if (advanceFrame(true, this.state, GameResources.roleFlags))
                {
                    changeState(stats[0] <= 0 ? (byte)4 : (byte)10);
                }
                else
                {
                    moveHorizontal(facing == 0 ? -2 : 2);
                }
                break;
            case 15://air attack
                // Air combo step: the sequence comes from sequenceData[2][animIndex], the hero
                // keeps moving through moveAirborne, and hit boxes are tested even on the tick the
                // sequence ends.
                if (advanceFrame(true, GameCanvas.sequenceData[2][animIndex], GameResources.roleFlags))
                {
                    changeState((byte)6);
                }
                speedY = speedY > 8 ? (short)8 : (short)(stateTimer++ << 1);
                moveAirborne(speedX, speedY);
                spawnAttackBoxes(GameCanvas.powerMode ? GameCanvas.powerAttackBoxes : GameCanvas.attackBoxes);
                break;
            case 17: //air hitback
                // Air hit: 11 ticks drifting 2 pixels sideways and 8 down, then death if health is
                // gone or falling otherwise.
                advanceFrame(true, 17, GameResources.roleFlags);
                stateTimer++;
                if (stateTimer > 10)
                {
                    changeState(stats[0] <= 0 ? (byte)4 : (byte)6);
                    stateTimer = 0;
                }
                else
                {
                    moveAirborne(facing == 0 ? -2 : 2, 8);
                }
                break;
            case 20://attack
                // Outside cutscenes the attack uses sequenceData[0][animIndex]; during a cutscene
                // nothing happens until cutsceneStep reaches 49, then sequence 21 plays once, the
                // hero idles and items[0] enters state 21.
                if (!GameCanvas.inCutscene)
                {
                    if (advanceFrame(true, GameCanvas.sequenceData[0][animIndex], GameResources.roleFlags))
                    {
                        changeState((byte)1);
                    }
                    else
                    {
                        spawnAttackBoxes(GameCanvas.powerMode ? GameCanvas.powerAttackBoxes : GameCanvas.attackBoxes);
                    }
                }
                else if (GameCanvas.cutsceneStep >= 49)
                {
                    if (advanceFrame(true, 21, GameResources.roleFlags))
                    {
                        changeState((byte)1);
                        GameCanvas.items[0].setState(21);
                    }
                }
                break;
            case 22:
                if (advanceFrame(false, this.state, GameResources.roleFlags))
                {
                    changeState((byte)1);
                }
                if (0 == GameResources.getTileFlag(posX, posY + 1, width, height) && !GameCanvas.landOnSpecial(this) &&
                    (-1 == GameCanvas.landOnSolid(this)) && !GameResources.resolveMapCollision(this, 0, 0))
                {
                    changeState((byte)6);
                }
                break;
            case 23://transform
                // freezeUpdate stays true for the whole transform animation; on completion the
                // role data matching powerMode is loaded, the flag is cleared and the state from
                // before the transform is restored.
                GameCanvas.freezeUpdate = true;
                if (advanceFrame(true, this.state, GameResources.roleFlags))
                {
                    if (GameCanvas.powerMode)
                    {
                        GameResources.loadRoleData("role.cl");
                    }
                    else
                    {
                        GameResources.loadRoleData("role1.cl");
                    }
                    GameCanvas.freezeUpdate = false;
                    changeState(prevState);
                }
                break;
            case 24:
                {
                    if (animTick < 10)
                    {
                        animTick++;
                    }
                    advanceFrame(false, 5, GameResources.roleFlags);
                    // Same as state 5 but starting from fallSpeed: 28, 26, ..., 0, so 15 ticks of
                    // rising.
                    speedY = speedY < 0 ? (short)0 : (short)(fallSpeed - (stateTimer++ << 1));
                    if (speedY <= 0)
                    {
                        changeState((byte)6);
                    }
                    moveBy(speedX, speedY);
                    break;
                }
            case 25:
                // Scripted rise of 5 pixels per tick until the hero is 70 pixels below the camera
                // top; setState is used, which for the hero also zeroes speed, and draw lowers
                // posY by another 5 while in state 25.
                posY -= 5;
                if (posY <= GameCanvas.cameraY + 70)
                {
                    posY = GameCanvas.cameraY + 70;
                    setState(26);
                }
                break;
            case 27:
                {
                    advanceFrame(true, 24, GameResources.roleFlags);
                    break;
                }
        }
        // Region-specific limits: in region 24 below y 384 posX is held at or under 1110, and in
        // region 32 below y 208 at or under 304.
        if (GameCanvas.regionIndex == 24 && posY > 384 && posX > 1110)
        {
            posX = 1110;
        }
        if (GameCanvas.regionIndex == 32 && posY > 208 && posX > 304)
        {
            posX = 304;
        }
    }

    /**
     * Drawing errors are caught and printed with state and frame, so they do not propagate to the
     * caller.
     */
    public final void draw(Graphics g)
    {
        try
        {
            if (state == 26)
            {
                return;
            }
            if (state == 25)
            {
                // State 25 draws bossImages[deathFrame] clipped to 20x52 at screen coordinates;
                // once posY is within 200 pixels of cameraY, deathFrame advances on each call and
                // holds on the last image.
                GameResources.drawImageClipped(g, GameResources.bossImages[deathFrame], posX - GameCanvas.cameraX, posY - GameCanvas.cameraY - 50, 0, 0, 20, 52);
                posY -= 5;
                if (posY <= GameCanvas.cameraY + 200)
                {
                    deathFrame++;
                    if (deathFrame > GameResources.bossImages.length - 1)
                    {
                        deathFrame = (byte)(GameResources.bossImages.length - 1);
                    }
                }
                return;
            }
            // Trail states: run, rising, falling and landing. Three images are drawn before the
            // hero, oldest first: i = 2 pairs frameHistory[2] with the position 5 updates back, i
            // = 1 pairs frameHistory[1] with 2 back, and i = 0 pairs frameHistory[0] with the
            // start of this tick.
            if ((state == 2) || (state == 6) || (state == 5) || (state == 22) || (state == 7) || (state == 24))
            {
                int sample;
                GameResources.roleImages[0] = GameResources.roleGhosts[2];
                for (int i = 3; --i >= 0;)
                {
                    if (i == 1)
                    {
                        sample = 2;
                    }
                    else if (i == 2)
                    {
                        sample = 5;
                    }
                    else
                    {
                        sample = 0;
                    }
                    // roleImages[0] is switched to each ghost image for its draw and set back to
                    // roleImage afterwards, so the main frame below uses the normal image.
                    GameResources.roleImages[0] = GameResources.roleGhosts[i];
                    GameResources.drawRoleFrame(g, this.frameHistory[i], this.historyX[sample], this.historyY[sample], facing, true);
                }
                GameResources.roleImages[0] = GameResources.roleImage;
            }
            GameResources.drawRoleFrame(g, this.frame, posX, posY, facing, false);
        }
        catch (Exception e)
        {
            System.out.println(new StringBuffer("status==").append(state).append("curFrame ==").append(frame).append("  ").append(e).toString());
        }
    }

    /**
     * Tests the current frame's hit boxes only when bit 0 of frameFlags is set. Each record from
     * GameResources.filterRecords is x offset, y offset, width and height, mirrored about posX
     * when facing is 1: posX 100, offset 10 and width 20 give x 110..130 for facing 0 and 70..90
     * for facing 1. One int[4] is reused for every record.
     */
    private void spawnAttackBoxes(short[] boxTable)
    {
        if ((this.frameFlags & 1) == 1)
        {
            short[][] boxes = GameResources.filterRecords(this.frame, boxTable);
            if (boxes != null)
            {
                int[] box = new int[4];
                for (int i = 0; i < boxes.length; i++)
                {
                    box[2] = boxes[i][2];
                    box[3] = boxes[i][3];
                    box[1] = posY + boxes[i][1];
                    box[0] = facing == 1 ? (posX - boxes[i][0] - box[2]) : (posX + boxes[i][0]);
                    GameCanvas.checkItemHits(box, this.animIndex);
                    GameCanvas.checkMonsterHits(box);
                }
            }
        }
    }

    /**
     * Ignored while invincible or inside the hit invulnerability window. A hit taken during a
     * reaction or death state (3, 4, 14, 17) costs no health, but it still sets hitInvulnerable.
     */
    public final void takeDamage(byte faceDir, short damage)
    {
        if (GameCanvas.invincible == false && GameCanvas.hitInvulnerable == false)
        {
            if ((this.state != 4) && (this.state != 3) && (this.state != 17) && (this.state != 14))
            {
                GameCanvas.spawnActor(GameCanvas.bullets, GameCanvas.bullets.length, 3, 0, posX, posY - (height >> 1) - 10, 0, 0, 0, 0, 0, 0, -1, -1, -1, -1, -1, -1);
                this.stats[0] -= damage;
                // In chaseMode facing is forced to 0, so the knockback of states 14 and 17 goes
                // toward negative x.
                facing = GameCanvas.chaseMode ? (byte)0 : faceDir;
                // Ground states go to hit state 3, airborne states 5, 6 and 24 to air hit 17, and
                // states 10 and 11 to 14; any other state is kept unless health runs out.
                switch (this.state)
                {
                    case 22:
                    case 0:
                    case 1:  // 待机
                    case 2:  // 跑
                    case 7:
                    case 20: // 攻击
                        changeState((byte)3); //普通被攻击
                        break;
                    case 5:
                    case 6: // 落地
                    case 24:
                        changeState((byte)17); //空中被攻击
                        break;
                    case 10:
                    case 11: // 跑
                        changeState((byte)14); //普通被攻击
                        break;
                }

                // Death takes precedence over the hit state chosen above.
                if (this.stats[0] <= 0)
                {
                    changeState((byte)4);
                }
            }
            GameCanvas.hitInvulnerable = true;
        }
    }

    /**
     * Resets the timer and frame cursor like Actor.setState, but without its hero speed rule:
     * speed is zeroed only for states 1, 7, 10 and 22, and size becomes 12x50 for 1, 5 and 6 or
     * 10x33 for 10; other states keep the current speed and size.
     */
    public final void changeState(byte newState)
    {
        prevState  = this.state;
        this.state = newState;
        frameIndex  = -1;
        stateTimer = 0;
        switch (this.state)
        {
            case 1: //待机
                move(0, 0);
                // falls through
            case 5:
            case 6: //落地
                setSize(12, 50);
                break;

            case 10:
                move(0, 0);
                setSize(10, 33);
                break;
            case 3: //普通被攻击
            case 14: //普通被攻击
            case 17: //空中被攻击
            case 2: //跑
                break;
            case 7:
            case 22:
                move(0, 0);
                break;
            case 12: //普通攻击连招
            case 15: //空中攻击
                break;
            case 20:
                break;
        }
    }

    /**
     * Starts attack animId (12, 15 or 20) and picks which combo step plays; maxIndex is the last
     * step allowed, being the last entry of the combo row for 12 and 15 or the attack skill level
     * for 20.
     */
    public final void attack(byte animId)
    {
        byte maxIndex = 0; //根据当前技能的动作一致度，选择最大值
        switch (animId)
        {
            case 12: //普通攻击
                maxIndex = (byte)(GameCanvas.sequenceData[1].length - 1);
                break;
            case 15: //空中攻击
                maxIndex = (byte)(GameCanvas.sequenceData[2].length - 1);
                break;
            case 20: //普通攻击
                //攻击等级
                maxIndex = (byte)GameCanvas.skills[0][3];
                // At or above the maximum skill level, the top sequence is copied into slot 2 and
                // maxIndex becomes the level minus one.
                if (GameCanvas.skills[0][3] >= GameCanvas.skillMaxLevels[0])
                {
                    GameCanvas.sequenceData[0][2] = GameCanvas.sequenceData[0][GameCanvas.skillMaxLevels[0]];
                    maxIndex = (byte)(GameCanvas.skills[0][3] - 1);
                }
                break;
        }
        // Only an attack started fewer than 4 counted ticks after the last one advances animIndex,
        // and only up to maxIndex; otherwise the combo restarts at 0. With three entries in
        // sequenceData[1], quick presses of 12 play steps 0, 1, 2, 0. Attack states do not count
        // animTick, so the window runs from when the hero leaves them.
        if ((animTick < 4) && (++animIndex <= maxIndex))
        {
        }
        else
        {
            animIndex = 0;
        }
        animTick = 0;
        changeState(animId);
    }
}
