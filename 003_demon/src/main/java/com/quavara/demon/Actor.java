/*
 * Base for moving game objects: it holds position, size, speed, hit points, a state number and the
 * current animation frame, and provides tile-collision movement helpers that subclasses call from
 * their own update and draw overrides. A state change through setState resets the frame cursor, so
 * the next advanceFrame starts a sequence from its first entry. Each movement helper tests
 * candidate positions with GameResources.getTileFlag and falls back to pixel-by-pixel stepping
 * when the full move is blocked. Each then clamps into the map or camera bounds, and some switch
 * state themselves: to 6 when ground is lost or to 22 on landing. The spawn helpers place effects
 * into the shared GameCanvas.bullets pool.
 */
package com.quavara.demon;

import javax.microedition.lcdui.Graphics;

public class Actor implements GameDataTables
{
    byte    state;
    byte    prevState;
    short   frame;
    /**
     * Previous frames, newest first; advanceFrame shifts it on each call so index 0 holds the
     * frame shown one call earlier, and Player2.draw reads indices 0 to 2 for its trail images.
     */
    byte[]  frameHistory;
    /**
     * Raw sequence entry for the current frame: bit 0 is a flag that Player2.spawnAttackBoxes
     * checks, and the remaining bits give frame.
     */
    int     frameFlags;
    byte    timer;
    byte    facing;
    byte    stateTimer;
    int     posX;
    int     posY;
    short   width;
    short   height;
    /**
     * Spawn position, copied from posX and posY in init and not changed by any movement code here.
     */
    int     startX;
    int     startY;
    int     spareA;
    int     spareB;
    int     spareC;
    int     spareD;
    int     spareE;
    int     spareF;
    int     spareG;
    int     spareH;
    boolean active;
    byte    kind;
    short   speedX;
    short   speedY;
    short   hp;
    short   frameIndex;
    public byte  level;
    public short dataIndex;
    public short param0;
    public short param1;
    public short param2;
    public short param3;
    public short param4;
    public short param5;

    public Actor()
    {
        state = 1;
        // -1 means no frame has been read yet; advanceFrame also yields -1 for raw entries 254 and
        // 255.
        frame = -1;
        frameHistory = new byte[4];
    }

    public final void init(int kind, int stateId, int posX, int posY, int width, int height,
                        int speedX, int speedY, int hp, int dir,
                        int param0, int param1, int param2, int param3,
                        int param4, int param5)
    {
        this.kind = (byte)kind;
        this.posX     = posX;
        this.state  = (byte)stateId;
        this.posY     = posY;
        // The spawn point is copied after posX and posY are assigned, so it equals the starting
        // position.
        this.startX     = this.posX;
        this.startY     = this.posY;
        this.active        = true;
        this.facing     = (byte)dir;
        this.speedX   = (short)speedX;
        this.speedY   = (short)speedY;
        this.hp    = (short)hp;
        this.width = (short)width;
        this.height = (short)height;

        this.param0     = (short)param0;
        this.param1    = (short)param1;
        this.param2     = (short)param2;
        this.param3     = (short)param3;
        this.param4     = (short)param4;
        this.param5     = (short)param5;
    }

    public final void move(int speedX, int speedY)
    {
        this.speedX = (byte) speedX;
        this.speedY = (byte) speedY;
    }

    public final void setSize(int w, int h)
    {
        this.width  = (short) w;
        this.height = (short) h;
    }

    /**
     * Unlike Player2.changeState this sets no size; for the hero it also zeroes speed on every
     * state except 6, so a fall keeps its sideways drift while a landing (22) or the scripted
     * state 26 stops it.
     */
    public final void setState(int newState)
    {
        prevState = state;
        state       = (byte) newState;
        // -1 makes the next advanceFrame increment to index 0, the first entry of the new
        // sequence.
        frameIndex = -1;
        if (this == GameCanvas.hero && state != 6)
        {
            move(0, 0);
        }
        stateTimer = 0;
    }

    /**
     * Steps frames[seq] forward one entry and returns true once it has run past the end; frame
     * then keeps its last value and frameIndex goes back to -1 when looping, so the next call
     * restarts at 0, or stays on the last index so a one-shot sequence holds its final pose and
     * keeps returning true.
     */
    public final boolean advanceFrame(boolean loop, int seq, byte[][] frames)
    {
        for (int i = frameHistory.length - 1; i >= 1; i--)
        {
            frameHistory[i] = frameHistory[i - 1];
        }
        frameHistory[0] = (byte) frame;

        frameIndex++;
        if (frameIndex > frames[seq].length - 1)
        {
            frameIndex = (short) (loop ? -1 : frames[seq].length - 1);
            return true;
        }
        // Entries are signed bytes, so values above 127 arrive negative; the shift drops the flag
        // bit and the correction restores the magnitude: entry 200 is read as -56, -56 >> 1 is
        // -28, and -28 + 128 gives 100, which equals 200 >> 1. Entries 254 and 255 give -1 and are
        // left as is.
        frameFlags  = frames[seq][frameIndex];
        frame       = (short) (frameFlags >> 1);
        if (frame < -1)
        {
            frame += 128;
        }
        return false;
    }

    public void update()
    {
    }

    public void draw(Graphics g)
    {
    }

    /**
     * The move is attempted only when GameResources.resolveMapCollision reports false for this
     * offset; otherwise only the map clamp at the end runs.
     */
    public void moveHorizontal(int dir)
    {
        if (!GameResources.resolveMapCollision(this, dir, 0))
        {
            // When the full move hits a tile, step one pixel at a time up to |dir| times, taking
            // each step whose next pixel is free; there is no break, so the actor creeps as far as
            // free pixels allow.
            if (GameResources.getTileFlag(posX + dir, posY, width, height) != 0)
            {
                for (int unused = Math.abs(dir); --unused >= 0; )
                {
                    if (0 == GameResources.getTileFlag(dir < 0 ? posX - 1 : posX + 1, posY, width, height))
                    {
                        posX = dir < 0 ? posX - 1 : posX + 1;
                    }
                }
            }
            else
            {
                posX += dir;
            }
            // With no tile just below, no solid actor and no special surface underneath, the actor
            // starts falling in state 6.
            if ((0 == GameResources.getTileFlag(posX, posY + 1, width, height)) &&
                (-1 == GameCanvas.landOnSolid(this)) && !GameCanvas.landOnSpecial(this))
            {
                setState(6);
            }
        }
        // The clamp runs on every call, even when the collision check skipped the move, keeping
        // posX within 0..mapWidth.
        posX = posX < 0 ? 0 : posX;
        posX = posX > GameCanvas.mapWidth ? (int) GameCanvas.mapWidth : posX;
    }

    /**
     * Moves by dx sideways and dy upward: a positive dy lowers posY, which is how the rising
     * states of Player2 move with it.
     */
    public final void moveBy(int dx, int dy)
    {
        if (GameResources.getTileFlag(posX, posY - dy, width, height) != 0)
        {
            // Blocked vertically: climb one pixel per step, up to dy times, while the tile above
            // is not flag 1; a flag-1 tile switches to falling state 6 instead. A dy of zero or
            // less runs no steps.
            for (int unused = dy; --unused >= 0;)
            {
                if (GameResources.getTileFlag(posX, posY - 1, width, height) != 1)
                {
                    posY--;
                }
                else
                {
                    setState(6);
                } 
            }
        }
        else
        {
            posY -= dy;
        }
        // The sideways test uses the already updated posY.
        if (GameResources.getTileFlag(posX + dx, posY, width, height) != 0)
        {
            // step at most one pixel towards the first free position
            for (int unused = Math.abs(dx); --unused >= 0; )
            {
                if (0 == GameResources.getTileFlag(dx < 0 ? posX - 1 : posX + 1, posY, width, height))
                {
                    posX = dx < 0 ? posX - 1 : posX + 1;
                    break;
                }
            }
        }
        else
        {
            posX += dx;
        }
        posX = posX < 0 ? 0 : posX;
        posX = posX > GameCanvas.mapWidth ? (int) GameCanvas.mapWidth : posX;
        // Only the top edge is clamped, since this method moves upward.
        posY = posY < 0 ? 0 : posY;
    }

    /**
     * Moves with positive dy downward, keeping posY within 0..mapHeight and posX inside a
     * 240-pixel-wide view with a 10-pixel margin: with cameraX 100 the allowed range is 110..330.
     */
    public final void moveClamped(int dx, int dy)
    {
        if (0 != GameResources.getTileFlag(posX, posY + dy, width, height))
        {
            // Pixel stepping without a break: each free step is taken and clamped, up to |dy| of
            // them.
            for (int unused = Math.abs(dy); --unused >= 0; )
            {
                if (0 == GameResources.getTileFlag(posX, dy > 0 ? posY + 1 : posY - 1, width, height))
                {
                    posY = dy > 0 ? posY + 1 : posY - 1;
                    posY = posY < 0 ? 0 : posY;
                    posY = posY > GameCanvas.mapHeight ? (int) GameCanvas.mapHeight : posY;
                }
            }
        }
        else
        {
            posY += dy;
            posY = posY < 0 ? 0 : posY;
            posY = posY > GameCanvas.mapHeight ? (int) GameCanvas.mapHeight : posY;
        }
        // The camera clamp applies only when posX actually changes; a blocked actor with no free
        // pixel is not pulled back into view.
        if (0 == GameResources.getTileFlag(posX + dx, posY, width, height))
        {
            posX += dx;
            posX = posX < GameCanvas.cameraX + 10 ? GameCanvas.cameraX + 10 : posX;
            posX = posX > GameCanvas.cameraX + 240 - 10 ? GameCanvas.cameraX + 240 - 10 : posX;
        }
        else
        {
            for (int unused = Math.abs(dx); --unused >= 0; )
            {
                if (0 == GameResources.getTileFlag(dx < 0 ? posX - 1 : posX + 1, posY, width, height))
                {
                    posX = dx < 0 ? posX - 1 : posX + 1;
                    posX = posX < GameCanvas.cameraX + 10 ? GameCanvas.cameraX + 10 : posX;
                    posX = posX > GameCanvas.cameraX + 240 - 10 ? GameCanvas.cameraX + 240 - 10 : posX;
                }
            }
        }
    }

    /**
     * Positive dy moves down. Touching a solid actor or special surface ends the fall at once with
     * state 22, which Player2 plays once before idling, and skips the rest of the move.
     */
    public final void moveAirborne(int dx, int dy)
    {
        if (!GameResources.resolveMapCollision(this, dx, dy))
        {
            if (-1 != (byte) GameCanvas.landOnSolid(this) || GameCanvas.landOnSpecial(this))
            {
                setState(22);
                return;
            }
            // The vertical probe passes half the height. If the full drop is blocked, descend one
            // pixel per step while the tile below is free; a blocked step sets state 22 but the
            // loop keeps running.
            if (GameResources.getTileFlag(posX, posY + dy, width, height >> 1) != 0)
            {
                for (int steps = dy; --steps >= 0;)
                {
                    if (GameResources.getTileFlag(posX, posY + 1, width, height >> 1) == 0)
                    {
                        posY++;
                    }
                    else
                    {
                        setState(22);
                    }
                }
            }
            else
            {
                posY += dy;
            }
            if (GameResources.getTileFlag(posX + dx, posY, width, height) != 0)
            {
                // step at most one pixel towards the first free position
                for (int steps = Math.abs(dx); --steps >= 0; )
                {
                    if (0 == GameResources.getTileFlag(dx < 0 ? posX - 1 : posX + 1, posY, width, height))
                    {
                        posX = dx < 0 ? posX - 1 : posX + 1;
                        break;
                    }
                }
            }
            else
            {
                posX += dx;
            }
        }
        // Only the bottom edge is clamped vertically, matching downward motion; posX stays within
        // 0..mapWidth.
        posX = posX < 0 ? 0 : posX;
        posX = posX > GameCanvas.mapWidth ? (int) GameCanvas.mapWidth : posX;
        posY = posY > GameCanvas.mapHeight ? (int) GameCanvas.mapHeight : posY;
    }

    /**
     * Spawns two effects into the bullets pool at the hero's posY - 32, not this actor's; for kind
     * 6 the x is shifted 24 to the right, and the first effect uses the given type and the hero's
     * facing.
     */
    public final void spawnHitEffect(byte type)
    {
        GameCanvas.spawnActor(GameCanvas.bullets, GameCanvas.bullets.length, 0, type, kind == 6 ? posX + 24 : posX, GameCanvas.hero.posY - 32, 0, 0, 0, 0, 0, GameCanvas.hero.facing, -1, -1, -1, -1, -1, -1);
        GameCanvas.spawnActor(GameCanvas.bullets, GameCanvas.bullets.length, 3, 0, kind == 6 ? posX + 24 : posX, GameCanvas.hero.posY - 32, 0, 0, 0, 0, 0, 0, -1, -1, -1, -1, -1, -1);
    }

    /**
     * Places a floating damage number above the actor: with posY 200 and height 50 it appears at y
     * 125, or at y 180 for kind 6, which is also shifted 24 to the right.
     */
    public final void showDamage(int damage)
    {
        GameCanvas.addFloatingNumber(kind == 6 ? posX + 24 : posX, kind == 6 ? posY + 55 - height - 25 : posY - height - 25, damage);
    }

    /**
     * Same burst as spawnBurst, 20 pixels above posY with this actor's size, but forwarding
     * param0..param5 where spawnBurst passes -1.
     */
    public final void spawnBurstWithDrops()
    {
        GameCanvas.spawnActor(GameCanvas.bullets, GameCanvas.bullets.length, 1, 1, posX, posY - 20, width, height, 0, 0, 0, -1, param0, param1, param2, param3, param4, param5);
    }
    
    public final void spawnBurst()
    {
        GameCanvas.spawnActor(GameCanvas.bullets, GameCanvas.bullets.length, 1, 1, posX, posY - 20, width, height, 0, 0, 0, -1, -1, -1, -1, -1, -1, -1);
    }

}
