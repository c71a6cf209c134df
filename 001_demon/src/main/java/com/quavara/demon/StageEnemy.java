package com.quavara.demon;

import javax.microedition.lcdui.Graphics;

/**
 * One enemy actor whose update and paint branch on type, then on state. Each update call advances
 * one step, and the timings below count update calls as frames. Timers are always zeroed by hand
 * before a state change that needs a fresh count.
 */
public final class StageEnemy extends Actor {
  public final void update() {
    switch (this.type) {
      default:
        return;
      case 0: {
        Actor actor = this;
        switch (actor.state) {
          case 0:
            actor.timer++;
            if (actor.timer > 30) {
              actor.timer = 0;
              actor.setState(1);
            }
            actor.animate(true, 0, GameUtil.animFrames[actor.type]);
            break;

          case 1:
            if (actor.animate(true, 1, GameUtil.animFrames[actor.type])) {
              actor.setState(4);
            }
            break;

          case 2:
            actor.active = false;
            // The leftover spawns 20 px above the actor in the bullets pool and carries
            // paramA..paramD on.
            GameScreen.spawnActor(GameScreen.bullets, GameScreen.bullets.length, 1, 1, actor.x, actor.y - 20, actor.width, actor.height, 0, 0, 0, -1, actor.paramA, actor.paramB, actor.paramC, actor.paramD, -1, -1);
            break;

          case 3:
            if (actor.animate(true, 2, GameUtil.animFrames[actor.type])) {
              // Negative hp leads to the spawn-and-vanish state 2. While stageEnded is set, the
              // actor returns to returnState rather than idle.
              actor.setState(actor.hp < 0 ? 2 : GameScreen.stageEnded ? (int) actor.returnState : 0);
            }
            actor.x += GameScreen.stageEnded ? GameScreen.maxHearts : 0;
            break;

          case 4:
            if (actor.animate(true, 3, GameUtil.animFrames[actor.type])) {
              actor.setState(0);
              GameScreen.spawnActor(GameScreen.effects, GameScreen.effects.length, 1, 0, actor.facing == 0 ? actor.x - 15 : actor.x + 15, actor.y - 30, 12, 12,
                      actor.facing == 0 ? -6 : 6, 7, -1, actor.facing, -1, -1, -1, -1, -1, -1);
            }
            break;

          case 5:
            switch (actor.kind) {
              case 0:
              case 2:
                // kinds 0/2 wake while x lies 50 to 100 px left of cameraX. kinds 1/3 wake while x
                // lies between cameraX - 60 and cameraX + 290. cameraX + 240 is the right edge of
                // the 240-wide view clipped in paint.
                if ((GameScreen.cameraX - 50 > actor.x) && (GameScreen.cameraX < actor.x + 100)) {
                  actor.setState(6);
                }
                break;
              case 1:
              case 3:
                if ((GameScreen.cameraX + 50 + 240 > actor.x) && (GameScreen.cameraX + 240 < actor.x + 300)) {
                  actor.setState(6);
                }
                break;
            }
            // This uses the same reserved slots as type 3. length - 2 serves the left side and
            // length - 1 the right, and each is refilled only when inactive.
            if ((actor.kind == 0 || actor.kind == 2) && (GameScreen.cameraX - 50 > actor.x) && (GameScreen.cameraX < actor.x + 100)
                    && !GameScreen.enemies[GameScreen.enemies.length - 2].active) {
              GameScreen.enemies[GameScreen.enemies.length - 2].init(7, 4, GameScreen.cameraX + 20, 160, 0, 0, 0, 0, 0, 0, 0, -1, -1, -1, -1, -1);
            }
            // This window reaches to cameraX + 340, wider than the wake window above.
            if ((actor.kind == 1 || actor.kind == 3) && (GameScreen.cameraX + 100 + 240 > actor.x) && (GameScreen.cameraX + 240 < actor.x + 300)
                    && !GameScreen.enemies[GameScreen.enemies.length - 1].active) {
              GameScreen.enemies[GameScreen.enemies.length - 1].init(7, 4, GameScreen.cameraX - 30 + 240, 160, 0, 0, 0, 0, 0, 0, 0, -1, -1, -1, -1, -1);
            }
            break;

          case 6:
            actor.animate(true, 0, GameUtil.animFrames[actor.type]);
            actor.x += GameScreen.maxHearts + actor.speedX;
            switch (actor.kind) {
              case 0:
                // kind 0 advances until it passes cameraX + 30, and kind 1 until it is left of
                // cameraX + 190. kinds 2/3 walk for limit frames.
                if (actor.x > GameScreen.cameraX + 30) {
                  actor.setState(7);
                }
                break;
              case 1:
                if (actor.x < GameScreen.cameraX + 240 - 50) {
                  actor.setState(7);
                }
                break;
              case 2:
              case 3:
                actor.timer++;
                if (actor.timer > actor.limit) {
                  actor.timer = 0;
                  actor.setState(7);
                }
                break;
            }
            break;

          case 7:
            actor.x += GameScreen.maxHearts;
            if (actor.animate(true, 3, GameUtil.animFrames[actor.type])) {
              actor.setState(8);
              int shotKind = 0;
              int shotSpeedX = 0;
              int shotSpeedY = 0;
              // kinds 0/1 fire horizontally at ±12 with shotKind 0. kinds 2/3 fire straight down
              // at 12 with shotKind 1.
              switch (actor.kind) {
                case 0:
                  shotKind = 0;
                  shotSpeedX = 12;
                  break;
                case 1:
                  shotSpeedX = -12;
                  shotKind = 0;
                  break;
                case 2:
                case 3:
                  shotSpeedY = 12;
                  shotKind = 1;
                  break;
              }
              GameScreen.spawnActor(GameScreen.effects, GameScreen.effects.length, 1, shotKind, actor.facing == 0 ? actor.x - 15 : actor.x + 15, actor.y - 30, 12, 12,
                      shotSpeedX, shotSpeedY, 0, actor.facing, -1, -1, -1, -1, -1, -1);
            }
            break;

          case 8:
            actor.animate(true, 0, GameUtil.animFrames[actor.type]);
            actor.timer++;
            // timer is pinned at 30, so after the first 30 frames the actor keeps moving at twice
            // speedX plus the scroll offset.
            if (actor.timer > 30) {
              actor.timer = 30;
              actor.x += GameScreen.maxHearts + (actor.speedX << 1);
            } else {
              actor.x += GameScreen.maxHearts;
            }
            // leaves play once it is off screen
            if (actor.x < GameScreen.cameraX - 30 || actor.x > GameScreen.cameraX + 240 + 30) {
              actor.timer = 0;
              actor.active = false;
            }
            break;

          case 16:
            actor.animate(true, 0, GameUtil.animFrames[actor.type]);
            if (GameUtil.finished) {
              actor.active = false;
            }
            break;
        }
        break;
      }

      case 1: {
        Actor actor = this;
        // Touching this enemy zeroes the player's horizontal speed every frame unless invincible
        // is set.
        if (!GameScreen.invincible && GameUtil.collides(actor, GameScreen.player)) {
          GameScreen.player.speedX = 0;
        }
        switch (actor.state) {
          case 0:
            actor.animate(true, 0, GameUtil.animFrames[actor.type]);

            if ((GameUtil.distance(actor.x, GameScreen.player.x) < 100)
                    && (GameUtil.distance(actor.y, GameScreen.player.y) < 40)) {
              actor.setState(1);
            } else if ((GameUtil.distance(actor.x, GameScreen.player.x) < 40)
                    && (GameUtil.distance(actor.y, GameScreen.player.y) < 40)) {
              actor.setState(2);
            }
            break;

          case 1:
            actor.animate(true, 1, GameUtil.animFrames[actor.type]);
            // A speedY of exactly -10 selects the second chase pattern. This speedY is only
            // compared here, never added to y.
            if (actor.speedY == -10) {
              if (actor.y < GameScreen.player.y) {
                actor.moveX(actor.speedX);
                actor.facing = 1;
              } else {
                actor.moveX(GameScreen.player.x < actor.x ? actor.speedX : -actor.speedX);
                actor.facing = (byte) (GameScreen.player.x <= actor.x ? 0 : 1);
              }

              if ((GameUtil.distance(actor.x, GameScreen.player.x) < 40)
                      && (GameScreen.player.y == actor.y)) {
                actor.setState(20);
              }
            } else {
              actor.facing = (byte) (GameScreen.player.x <= actor.x ? 0 : 1);
              actor.moveX(GameScreen.player.x < actor.x ? -actor.speedX : actor.speedX);
              if ((GameUtil.distance(actor.x, GameScreen.player.x) < 40)
                      && (GameUtil.distance(actor.y, GameScreen.player.y) < 40)) {
                actor.setState(2);
              }
            }
            break;

          case 2:
            actor.facing = (byte) (GameScreen.player.x > actor.x ? 1 : 0);
            if (actor.animate(true, 2, GameUtil.animFrames[actor.type])) {
              actor.setState(10);
              break;
            }

            // Hit boxes are only tested while bit 0 of flags is set.
            if ((actor.flags & 1) == 1) {
              short[][] boxes = GameUtil.getHitBoxes(actor.spriteId, GameScreen.bulletTable[actor.type]);
              if (boxes != null) {
                for (int box = 0; box < boxes.length; box++) {

                  if (boxes != null) {
                    int boxW = boxes[box][2];
                    int boxH = boxes[box][3];
                    int boxY = actor.y + boxes[box][1];
                    // Hit-box x offsets are mirrored for facing 1. For example, with x 100, offset
                    // 10 and width 20, facing 1 covers 70..90 and otherwise 110..130.
                    int boxX = actor.facing == 1 ? actor.x - boxes[box][0] - boxW : actor.x + boxes[box][0];
                    // The player box is centred on x with y at its bottom edge: (x - width/2, y -
                    // height, width, height).
                    if (GameUtil.rectOverlap(boxX, boxY, boxW, boxH, GameScreen.player.x - (GameScreen.player.width >> 1), GameScreen.player.y - GameScreen.player.height, GameScreen.player.width,
                            GameScreen.player.height)) {
                      GameScreen.player.knockback(actor.facing, GameData.knockbacks[2]);
                      // Only the first overlapping box applies knockback in a frame.
                      break;
                    }
                  }
                }

              }
            }

            break;

          case 3:
            if (actor.animate(true, 4, GameUtil.animFrames[actor.type])) {
              actor.setState(actor.hp <= 0 ? 7 : 1);
            }
            break;

          case 4:
            actor.animate(true, 3, GameUtil.animFrames[actor.type]);
            if ((GameUtil.distance(actor.x, GameScreen.player.x) < GameData.rangeTable[1])
                    && (GameUtil.distance(GameScreen.player.y, actor.y) < 50)) {
              actor.setState(5);
            }
            break;

          case 5:
            if (actor.animate(true, 5, GameUtil.animFrames[actor.type])) {
              actor.timer = 0;
              actor.setState((GameUtil.distance(actor.x, GameScreen.player.x) < 50) && (GameScreen.player.y == actor.y) ? 20 : 1);
            }
            break;
          case 6:
            actor.setRandomDelay(0, 8);
            actor.animate(true, 0, GameUtil.animFrames[actor.type]);
            break;

          case 7:
            // The push direction follows the player's facing: +5 when facing 0, -5 otherwise.
            GameScreen.player.speedX = (short) (GameScreen.player.facing == 0 ? 5 : -5);
            actor.active = false;
            actor.reset();
            break;

          case 10:
            actor.animate(true, 0, GameUtil.animFrames[actor.type]);
            actor.counter++;
            if (actor.counter > 15) {
              actor.counter = 0;

              if ((GameUtil.distance(actor.x, GameScreen.player.x) < 40)
                      && (GameUtil.distance(actor.y, GameScreen.player.y) < 40)) {
                actor.setState(2);
              } else {
                actor.setState(1);
              }
            }
            break;

          case 11:
            // This fires once. State 6 never returns here, so only one type 7 enemy spawns 200 px
            // below.
            if (GameScreen.cameraY < actor.y + 120) {
              actor.setState(6);
              GameScreen.spawnActor(GameScreen.enemies, GameScreen.enemies.length, 7, 4, actor.facing == 0 ? actor.x - 11 : actor.x + 11, actor.y + 200, 0, 0, 0, 0, 0, 0, 0, -1, -1, -1, -1, -1);
            }

            break;

          case 12:
            actor.animate(true, 0, GameUtil.animFrames[actor.type]);
            if (GameUtil.distance(actor.x, GameScreen.player.x) < 40) {
              actor.setState(13);
            }
            break;

          case 13:
            actor.animate(true, 1, GameUtil.animFrames[actor.type]);
            actor.moveX(GameScreen.stageId == 3 ? 3 : -3);
            break;

          case 20:
            actor.setState(2);
            break;
          case 21:
            // This fires once, spawning a single type 7 enemy 60 px below before idling in state
            // 6.
            if (GameScreen.player.y < actor.y + 250) {
              actor.setState(6);
              GameScreen.spawnActor(GameScreen.enemies, GameScreen.enemies.length, 7, 4, actor.x, actor.y + 60, 0, 0, 0, 0, 0, 0, 0, -1, -1, -1, -1, -1);
            }
            break;
          case 22:
            actor.setState(1);
            break;
          case 23:
            if (actor.animate(true, 5, GameUtil.animFrames[actor.type])) {
              actor.setState(1);
            }
            break;
        }
        break;
      }

      case 2: {
        Actor actor = this;

        switch (actor.state) {
          case 0:
            actor.animate(true, 0, GameUtil.animFrames[actor.type]);

            actor.timer++;
            if (actor.timer > 50) {
              actor.timer = 0;
              actor.setState(2);
            }
            if (actor.hp <= 0) {
              actor.setState(4);
            }
            break;

          case 1:
            actor.animate(true, 1, GameUtil.animFrames[actor.type]);

            actor.timer++;
            if (actor.timer > 35) {
              actor.timer = 0;
              // killCount is the beam end's y and deathCount its x. Paint and the hit test below
              // both read them.
              GameScreen.killCount = 1540;
              // Once hp falls to two thirds of maxHp[0] (60 of 90, for example), every third
              // attack goes to state 9 instead of a beam sweep.
              if (actor.hp <= ((GameData.maxHp[0] / 3) << 1)) {
                actor.cycle++;
                if (actor.cycle > 2) {
                  actor.cycle = 0;
                  actor.setState(9);
                } else if (actor.side == 1) {
                  actor.setState(7);
                } else {
                  actor.setState(8);
                }
              } else if (actor.side == 1) {
                actor.setState(7);
              } else {
                actor.setState(8);
              }
            }

            if (actor.hp <= 0) {
              actor.setState(4);
            }
            break;

          case 2:
            actor.animate(true, 2, GameUtil.animFrames[actor.type]);

            actor.timer++;
            if (actor.timer > 20) {
              actor.timer = 0;

              // side alternates the boss between x = 112 and x = 208. deathCount is set to the
              // same x, so the beam's end point starts directly under the boss.
              if (actor.side == 1) {
                actor.side = 0;
                actor.x = 112;
                GameScreen.deathCount = 112;
              } else {
                actor.x = 208;
                actor.side = 1;
                GameScreen.deathCount = 208;
              }
              actor.setState(1);
            }

            if (actor.hp <= 0) {
              actor.setState(4);
            }
            break;

          case 3:
            break;
          case 4:
            actor.active = false;
            // Three bullets-pool spawns scatter around the boss. Clearing verticalStart ends the
            // state 9/10 phase if death came during it.
            GameScreen.spawnActor(GameScreen.bullets, GameScreen.bullets.length, 1, 1, GameUtil.randomInt(actor.x - 50, actor.x + 50), GameUtil.randomInt(actor.y - 80, actor.y - 200),
                    actor.width, actor.height, 0, 0, 0, -1, actor.paramA, actor.paramB, actor.paramC, actor.paramD, actor.kind, actor.limit);
            GameScreen.spawnActor(GameScreen.bullets, GameScreen.bullets.length, 1, 1, GameUtil.randomInt(actor.x - 50, actor.x + 50), GameUtil.randomInt(actor.y - 80, actor.y - 200),
                    actor.width, actor.height, 0, 0, 0, -1, actor.paramA, actor.paramB, actor.paramC, actor.paramD, actor.kind, actor.limit);
            GameScreen.spawnActor(GameScreen.bullets, GameScreen.bullets.length, 1, 1, GameUtil.randomInt(actor.x - 50, actor.x + 50), GameUtil.randomInt(actor.y - 80, actor.y - 200),
                    actor.width, actor.height, 0, 0, 0, -1, actor.paramA, actor.paramB, actor.paramC, actor.paramD, actor.kind, actor.limit);
            GameScreen.verticalStart = false;
            GameScreen.bossIntro = true;
            break;

          case 5:
            // This waits for the player to reach y 1540, then 31 more frames, then starts a
            // 10-strength shake.
            if (GameScreen.player.y >= 1540) {
              actor.timer++;
              if (actor.timer > 30) {
                GameScreen.shakeAmount = 10;

                actor.timer = 0;
                GameScreen.verticalStart = false;

                actor.setState(6);
              }
            }
            break;
          case 6:
            // This waits for the shake started in state 5 to drain before counting the 21 frames
            // to state 2.
            if (GameScreen.shakeAmount <= 0) {
              actor.timer++;
              if (actor.timer > 20) {
                actor.timer = 0;
                actor.setState(2);
              }
            }

            if (actor.hp <= 0) {
              actor.setState(4);
            }
            break;
          case 7:
            actor.animate(true, 3, GameUtil.animFrames[actor.type]);
            // The beam end sweeps left 3 px a frame. Starting from 208 it passes below 100 after
            // 37 frames (208 - 111 = 97).
            GameScreen.deathCount -= 3;
            if (GameScreen.deathCount < 100) {
              actor.setState(2);
            }

            // beam from the actor to (deathCount, killCount) against the four edges of the player box
            if (GameUtil.lineHitsRect(GameScreen.player.x - (GameScreen.player.width >> 1), GameScreen.player.y - GameScreen.player.height, GameScreen.player.x - (GameScreen.player.width >> 1), GameScreen.player.y, actor.x, actor.y - actor.height + 29, GameScreen.deathCount, GameScreen.killCount)
                    || GameUtil.lineHitsRect(GameScreen.player.x - (GameScreen.player.width >> 1), GameScreen.player.y, GameScreen.player.x + (GameScreen.player.width >> 1), GameScreen.player.y, actor.x, actor.y - actor.height + 29, GameScreen.deathCount, GameScreen.killCount)
                    || GameUtil.lineHitsRect(GameScreen.player.x + (GameScreen.player.width >> 1), GameScreen.player.y - GameScreen.player.height, GameScreen.player.x + (GameScreen.player.width >> 1), GameScreen.player.y, actor.x, actor.y - actor.height + 29, GameScreen.deathCount, GameScreen.killCount)
                    || GameUtil.lineHitsRect(GameScreen.player.x - (GameScreen.player.width >> 1), GameScreen.player.y - GameScreen.player.height, GameScreen.player.x + (GameScreen.player.width >> 1), GameScreen.player.y - GameScreen.player.height, actor.x, actor.y - actor.height + 29, GameScreen.deathCount, GameScreen.killCount)) {
              // Knockback direction is 0 when the player stands left of the beam end, 1 otherwise.
              GameScreen.player.knockback((byte) (GameScreen.player.x < GameScreen.deathCount ? 0 : 1), GameData.hitPowerTable[0][0]);
            }


            if (actor.hp <= 0) {
              actor.setState(4);
            }
            break;

          case 8:
            actor.animate(true, 3, GameUtil.animFrames[actor.type]);
            // The beam end sweeps right 3 px a frame. Starting from 112 it passes 220 after 37
            // frames (112 + 111 = 223).
            GameScreen.deathCount += 3;
            if (GameScreen.deathCount > 220) {
              actor.setState(2);
            }

            // These are the same four edge tests as the left sweep. The beam origin (x, y - height
            // + 29) must match the line drawn in paint.
            if (GameUtil.lineHitsRect(GameScreen.player.x - (GameScreen.player.width >> 1), GameScreen.player.y - GameScreen.player.height, GameScreen.player.x - (GameScreen.player.width >> 1), GameScreen.player.y, actor.x, actor.y - actor.height + 29, GameScreen.deathCount, GameScreen.killCount)
                    || GameUtil.lineHitsRect(GameScreen.player.x - (GameScreen.player.width >> 1), GameScreen.player.y, GameScreen.player.x + (GameScreen.player.width >> 1), GameScreen.player.y, actor.x, actor.y - actor.height + 29, GameScreen.deathCount, GameScreen.killCount)
                    || GameUtil.lineHitsRect(GameScreen.player.x + (GameScreen.player.width >> 1), GameScreen.player.y - GameScreen.player.height, GameScreen.player.x + (GameScreen.player.width >> 1), GameScreen.player.y, actor.x, actor.y - actor.height + 29, GameScreen.deathCount, GameScreen.killCount)
                    || GameUtil.lineHitsRect(GameScreen.player.x - (GameScreen.player.width >> 1), GameScreen.player.y - GameScreen.player.height, GameScreen.player.x + (GameScreen.player.width >> 1), GameScreen.player.y - GameScreen.player.height, actor.x, actor.y - actor.height + 29, GameScreen.deathCount, GameScreen.killCount)) {
              GameScreen.player.knockback((byte) (GameScreen.player.x < GameScreen.deathCount ? 0 : 1), GameData.hitPowerTable[0][0]);
            }


            if (actor.hp <= 0) {
              actor.setState(4);
            }
            break;
          case 9:
            actor.animate(true, 1, GameUtil.animFrames[actor.type]);

            if (GameScreen.shakeAmount <= 0) {
              // verticalStart stays on through state 10 and is cleared when that state ends after
              // 86 frames.
              GameScreen.verticalStart = true;
              actor.setState(10);
            }

            if (actor.hp <= 0) {
              actor.setState(4);
            }
            break;
          case 10:
            actor.animate(true, 3, GameUtil.animFrames[actor.type]);

            // The shake is re-armed every frame of this state, so it lasts for the whole 86-frame
            // phase.
            GameScreen.shakeAmount = 2;

            actor.timer++;
            if (actor.timer > 85) {
              actor.timer = 0;
              actor.setState(2);
              GameScreen.verticalStart = false;
            }


            if (actor.hp <= 0) {
              actor.setState(4);
            }
            break;
        }
        break;
      }
      case 3: {
        Actor actor = this;
        if (actor.state != 0) {
          actor.animate(true, 0, GameUtil.animFrames[actor.type]);
          // Contact hurts the player in every state except the idle state 0 and the fly-off state
          // 22.
          if ((actor.state != 22) && GameScreen.collides(actor, GameScreen.player)) {
            GameScreen.player.knockback((byte) (GameScreen.player.x < actor.x ? 0 : 1), GameData.knockbacks[1]);
          }
        }
        switch (actor.state) {
          default:
            return;
          case 0:
            switch (actor.kind) {
              case 0:
              case 1:
                // kinds 0/1 trigger while x lies 50 to 100 px left of cameraX. kinds 2/3 trigger
                // while x lies between cameraX - 60 and cameraX + 290.
                if ((GameScreen.cameraX - 50 > actor.x) && (GameScreen.cameraX < actor.x + 100)) {

                  actor.setState(2);
                  GameScreen.spawnActor(GameScreen.enemies, GameScreen.enemies.length, 7, 4, GameScreen.cameraX + 20, 160, 0, 0, 0, 0, 0, 0, 0, -1, -1, -1, -1, -1);
                }
                break;


              case 2:
              case 3:
                if ((GameScreen.cameraX + 240 + 50 > actor.x) && (GameScreen.cameraX + 240 < actor.x + 300)) {

                  actor.setState(2);
                  GameScreen.spawnActor(GameScreen.enemies, GameScreen.enemies.length, 7, 4, GameScreen.cameraX - 30 + 240, 160, 0, 0, 0, 0, 0, 0, 0, -1, -1, -1, -1, -1);
                }
                break;

            }

            // The last two enemy slots are reserved, length - 2 for the left-side spawn and length
            // - 1 for the right. Each is filled only when inactive, so at most one of each exists.
            if ((actor.kind == 0) || (actor.kind == 2)) {
              if ((GameScreen.cameraX - 50 > actor.x) && (GameScreen.cameraX < actor.x + 100)) {
                if (!GameScreen.enemies[GameScreen.enemies.length - 2].active) {
                  GameScreen.enemies[GameScreen.enemies.length - 2].init(7, 4, GameScreen.cameraX + 20, 160, 0, 0, 0, 0, 0, 0, 0, -1, -1, -1, -1, -1);
                  break;
                }
              }
            }

            if ((actor.kind != 1) && (actor.kind != 3)) {
              break;
            }
            if (((GameScreen.cameraX + 100 + 240) > actor.x) && ((GameScreen.cameraX + 240) < actor.x + 300)) {
              if (!GameScreen.enemies[GameScreen.enemies.length - 1].active) {
                GameScreen.enemies[GameScreen.enemies.length - 1].init(7, 4, GameScreen.cameraX - 30 + 240, 160, 0, 0, 0, 0, 0, 0, 0, -1, -1, -1, -1, -1);
                break;
              }
            }

            break;
          case 2:
            actor.x += GameScreen.stageEnded ? GameScreen.maxHearts + actor.speedX : actor.speedX;
            actor.timer++;
            // timer is incremented twice per frame, so the 25 threshold is reached after 13
            // frames. On each such step, speedY changes by one according to kind.
            actor.y += actor.speedY;
            actor.timer++;
            if (actor.timer >= 25) {
              actor.timer = 0;
              switch (actor.kind) {
                case 0:
                  actor.speedY--;
                  break;
                case 1:
                  actor.speedY++;
                  break;
                case 2:
                  actor.speedY--;
                  break;
                case 3:
                  actor.speedY++;
                  break;
              }
            }
            if (actor.x > GameScreen.cameraX + 240 + 50) {
              actor.active = false;
            }
            break;
          case 3:
            // This is a one-frame relay. It goes to the death state 4 only when hp is negative,
            // otherwise back to returnState.
            actor.setState(actor.hp < 0 ? 4 : (int) actor.returnState);
            actor.x += GameScreen.maxHearts;
            break;
          case 4:
            actor.active = false;
            GameScreen.spawnActor(GameScreen.bullets, GameScreen.bullets.length, 1, 1, actor.x, actor.y - 20, actor.width, actor.height, 0, 0, 0, -1, actor.paramA, actor.paramB, actor.paramC, actor.paramD, -1, -1);
            break;
          case 16:
            // When stageEnded is set, the trigger box grows from 100 x 120 to 200 x 300.
            if (GameUtil.distance(actor.x, GameScreen.player.x) < (GameScreen.stageEnded ? 200 : 100)) {
              if (GameUtil.distance(actor.y, GameScreen.player.y) < (GameScreen.stageEnded ? 300 : 120)) {
                if (GameScreen.player.y > actor.y + 10) {
                  actor.setState(17);
                  actor.facing = (byte) (GameScreen.player.x < actor.x ? 0 : 1);
                }
              }
            }
            break;
          case 17:
            actor.y += 7;
            // The dive stops 30 px above the player's y and is clamped there.
            if (actor.y > (GameScreen.player.y - 30)) {
              actor.y = GameScreen.player.y - 30;
              actor.setState(18);
            }
            break;

          case 18:

            // During stageEnded the scroll offset is added on top of the 3 px drift. Otherwise the
            // drift is +4 right or -3 left.
            actor.x = GameScreen.stageEnded ? (actor.facing == 1 ? (actor.x + 3) : (actor.x - 3)) + GameScreen.maxHearts : ((actor.facing == 1) ? (actor.x + 4) : (actor.x - 3));

            actor.timer++;
            // Bob cycle: +4 px for timer 1..8, -4 px for 9..16, and a reset on the 17th frame, so
            // the net drift is zero.
            if ((actor.timer > 0) && (actor.timer <= 8)) {
              actor.y += 4;
            } else if (actor.timer > 8 && actor.timer <= 16) {
              actor.y -= 4;
            } else {
              actor.timer = 0;
            }

            if ((GameUtil.distance(actor.x, GameScreen.player.x) < 20)
                    && (GameUtil.distance(actor.y, GameScreen.player.y) < 20)) {
              actor.setState(19);
            }
            break;

          case 19:

            if (actor.phase == 1) {
              actor.y -= 5;
              actor.x -= 5;
            } else {
              actor.y -= 5;
              actor.x += 5;
            }

            actor.timer++;
            if (actor.timer > 20) {
              actor.timer = 0;
              actor.setState(20);
            }
            break;

          case 20:

            actor.timer++;
            if (actor.timer > 10) {
              actor.timer = 0;
              actor.setState(16);
            }


            // phase toggles every frame of this state. State 20 runs 11 frames from timer 0, so
            // phase ends flipped, and the next swoop in state 19 goes the other way.
            if (actor.phase == 1) {
              actor.phase = 0;
            } else {
              actor.phase = 1;
            }
            break;

          case 21:
            if (GameScreen.player.x < 570) {
              actor.setState(22);
            }
            break;

          case 22:
            actor.x -= actor.speedX;
            actor.y -= actor.speedY;
            break;

          case 23:
            if (GameScreen.player.y < actor.y + 100) {
              GameScreen.spawnActor(GameScreen.enemies, GameScreen.enemies.length, 7, 4, actor.facing == 0 ? actor.x - 80 : actor.x + 50, actor.y + 30, 0, 0, 0, 0, 0, 0, 0, -1, -1, -1, -1, -1);
              actor.setState(17);
            }
            break;
        }
        break;
      }

      case 4: {
        Actor actor = this;

        byte nextState;

        switch (actor.state) {
          case 0:
            // Every state sets the box size first. The attack state widens it to 60 x 50 so the
            // contact test below uses the larger box.
            actor.setSize(50, 20);

            actor.animate(true, 1, GameUtil.animFrames[actor.type]);

            if ((GameUtil.distance(actor.x, GameScreen.player.x) < 100) && (actor.y == GameScreen.player.y)) {
              nextState = 1;
            } else {
              // If randomInt(1, 10) returns 5, the enemy wanders in state 5 for a frame. Otherwise
              // it stays idle.
              nextState = (byte) (GameUtil.randomInt(1, 10) == 5 ? 5 : 0);
            }
            actor.setState(nextState);

            break;

          case 1:
            actor.setSize(50, 20);

            actor.animate(true, 1, GameUtil.animFrames[actor.type]);
            actor.facing = (byte) (actor.x < GameScreen.player.x ? 1 : 0);
            actor.moveX(actor.x < GameScreen.player.x ? actor.speedX : -actor.speedX);

            // The attack starts when the horizontal gap is no more than half of both widths
            // combined, 25 + player.width / 2 at the 50 px width, and both stand on the same y.
            if (GameUtil.distance(actor.x, GameScreen.player.x) <= (actor.width >> 1) + (GameScreen.player.width >> 1)
                    && (actor.y == GameScreen.player.y)) {
              actor.setState(2);
            }
            break;

          case 2:
            actor.setSize(60, 50);

            nextState = 0;
            if (actor.animate(false, 2, GameUtil.animFrames[actor.type])) {
              // After animate returns true, the attack holds for 21 more frames before going back
              // to idle.
              actor.timer++;
              if (actor.timer > 20) {
                actor.timer = 0;
                actor.setState(nextState);
              }
            }
            // Contact is tested only on every eleventh frame of the attack, through the phase
            // counter.
            actor.phase++;
            if (actor.phase > 10) {
              actor.phase = 0;
              if (GameScreen.collides(actor, GameScreen.player)) {
                GameScreen.player.knockback((byte) (GameScreen.player.x < actor.x ? 0 : 1), GameData.knockbacks[3]);
              }
            }
            break;

          case 3:
            actor.setSize(50, 20);

            if (actor.animate(true, 3, GameUtil.animFrames[actor.type])) {
              actor.setState(actor.hp < 0 ? 7 : 0);
            }

            break;

          case 4:
            actor.setSize(50, 20);

            actor.animate(true, 1, GameUtil.animFrames[actor.type]);
            if ((GameUtil.distance(actor.x, GameScreen.player.x) < 100) && (actor.y == GameScreen.player.y)) {
              nextState = 1;
            } else {
              nextState = (byte) (GameUtil.randomInt(1, 10) == 5 ? 5 : 0);
            }
            actor.setState(nextState);
            actor.explode();
            break;

          case 5:
            actor.setSize(50, 20);

            actor.animate(true, 1, GameUtil.animFrames[actor.type]);
            nextState = (byte) (GameUtil.randomInt(1, 10) == 5 ? 5 : 0);
            actor.setState(nextState);
            actor.facing = (byte) (GameUtil.randomInt(1, 3) == 1 ? 0 : 1);
            actor.moveX(actor.facing == 1 ? 2 : -2);
            break;

          case 6:
            actor.setSize(50, 20);

            actor.animate(true, 0, GameUtil.animFrames[actor.type]);

            actor.setRandomDelay(0, 10);
            break;

          case 7:
            actor.setSize(50, 20);

            actor.active = false;
            actor.reset();
            break;


          case 22:
            actor.setSize(50, 20);

            actor.animate(true, 0, GameUtil.animFrames[actor.type]);
            actor.setState(0);
            break;

          case 23:
            actor.animate(true, 1, GameUtil.animFrames[actor.type]);
            actor.explode();
            actor.setState(1);
            break;
        }
        break;
      }

      case 5: {
        Actor actor = this;

        switch (actor.state) {
          case 1:
            actor.setSize(22, 50);

            actor.animate(true, 0, GameUtil.animFrames[actor.type]);
            // paramA and paramB are the patrol bounds. The enemy turns when x leaves them, so it
            // may pass a bound by up to speedX.
            if (actor.x < actor.paramA) {
              actor.facing = 1;
            } else if (actor.x > actor.paramB) {
              actor.facing = 0;
            }
            actor.moveX(actor.facing == 1 ? actor.speedX : -actor.speedX);

            byte knockback = GameData.knockbacks[4];
            if (GameUtil.collides(actor, GameScreen.player)) {
              GameScreen.player.knockback((byte) (GameScreen.player.x < actor.x ? 0 : 1), knockback);
            }

            break;

          case 2:
            if (actor.animate(true, 3, GameUtil.animFrames[actor.type])) {
              actor.setState(1);
            }
            break;

          case 3:
            if (actor.animate(true, 1, GameUtil.animFrames[actor.type])) {
              actor.setState(actor.hp < 0 ? 4 : 1);
            }
            break;
          case 4:
            actor.setSize(40, 10);

            if (actor.animate(false, 2, GameUtil.animFrames[actor.type])) {
              // subTimer counts only after animate returns true, then 161 frames pass before state
              // 2.
              actor.subTimer++;
              if (actor.subTimer > 160) {
                actor.subTimer = 0;
                actor.setState(2);
              }
            }
            break;
        }


        // hitFlag is recomputed every frame from whatever type collides with this actor; it is
        // true only for types 17 and 23.
        if ((GameScreen.findCollidingType(actor) != 17) && (GameScreen.findCollidingType(actor) != 23)) {
          GameScreen.hitFlag = false;
        } else {
          GameScreen.hitFlag = true;
        }
        break;
      }

      case 6:
        updateBehaviorB();
        break;

      case 7:
        updateBehaviorC();
        break;

      case 8:
        updateBehaviorD();
        break;
    }
  }

  private void updateBehaviorB() {
    switch (this.state) {
      case 0:
      {
        if (GameScreen.player.y >= 559) {
          this.timer++;
          if (this.timer > 50) {
            // Starting the slide-in with timer 8 feeds the paint countdown for state 6. Paint
            // draws images[timer] and lowers timer every third paint. Update only animates the
            // sprite once timer reaches 0.
            this.timer = 8;
            this.setState(6);
          }
        }
        break;
      }
      case 1:
        // Below half of maxHp[1] (150 of 300, for example), the boss goes to the column volley,
        // state 10, instead of state 2.
        if (this.animate(true, 1, GameUtil.animFrames[this.type])) {
          this.setState(this.hp < (GameData.maxHp[1] >> 1) ? 10 : 2);
        }
        break;

      case 2:
        this.animate(true, 2, GameUtil.animFrames[this.type]);

        this.timer++;
        if (this.timer > 30) {
          this.timer = 0;
          if (this.side == 1) {    // three shots
            GameScreen.spawnActor(GameScreen.effects, GameScreen.effects.length, 3, 0, this.x + 25, this.y + 60, 10, 10, 5, 5, -1, 0, -1, -1, -1, -1, -1, -1);
            GameScreen.spawnActor(GameScreen.effects, GameScreen.effects.length, 3, 1, this.x + 25, this.y + 60, 10, 10, 5, 5, -1, 0, -1, -1, -1, -1, -1, -1);
            GameScreen.spawnActor(GameScreen.effects, GameScreen.effects.length, 3, 2, this.x + 25, this.y + 60, 10, 10, 5, 5, -1, 0, -1, -1, -1, -1, -1, -1);
          } else {    // two shots
            // subTimer 1 marks a two-shot pattern. State 8 reads it to choose the slide-out (9)
            // over another attack round (2).
            this.subTimer = 1;
            GameScreen.spawnActor(GameScreen.effects, GameScreen.effects.length, 3, 3, this.x + 25, this.y + 60, 10, 10, 5, 5, -1, 0, -1, -1, -1, -1, -1, -1);
            GameScreen.spawnActor(GameScreen.effects, GameScreen.effects.length, 3, 4, this.x + 25, this.y + 60, 10, 10, 5, 5, -1, 0, -1, -1, -1, -1, -1, -1);
          }
          this.cycle++;    // keep track of times attack was initiated
          if (this.cycle > 2) {
            this.cycle = 0;
            this.setState(3);
          }
        }
        break;

      case 3:
        if (this.animate(true, 3, GameUtil.animFrames[this.type])) {
          this.timer++;
          if (this.timer > 10) {
            this.timer = 0;
            this.setState(5);
          }
        }
        break;

      case 4:
        this.timer++;
        if (this.timer > 30) {
          this.timer = 0;
          this.active = false;
          if (GameScreen.maxStage < 3) {
            // Spawning the next enemy depends on maxStage being below 3.
            GameScreen.spawnActor(GameScreen.enemies, GameScreen.enemies.length, 10, 8, this.x + 30, this.y, 40, 40, 8, 8, 0, 0, 4, -1, -1, -1, -1, -1);
          }
        }
        // For the first 8 frames after entering, three bullets-pool spawns land at random spots
        // around the boss each frame.
        if (this.timer < 8) {
          GameScreen.spawnActor(GameScreen.bullets, GameScreen.bullets.length, 1, 1, GameUtil.randomInt(this.x - 50, this.x + 50), GameUtil.randomInt(this.y - 80, this.y - 200), this.width, this.height, 0, 0, 0, -1, this.paramA, this.paramB, this.paramC, this.paramD, this.kind, this.limit);
          GameScreen.spawnActor(GameScreen.bullets, GameScreen.bullets.length, 1, 1, GameUtil.randomInt(this.x - 50, this.x + 50), GameUtil.randomInt(this.y - 80, this.y - 200), this.width, this.height, 0, 0, 0, -1, this.paramA, this.paramB, this.paramC, this.paramD, this.kind, this.limit);
          GameScreen.spawnActor(GameScreen.bullets, GameScreen.bullets.length, 1, 1, GameUtil.randomInt(this.x - 50, this.x + 50), GameUtil.randomInt(this.y - 80, this.y - 200), this.width, this.height, 0, 0, 0, -1, this.paramA, this.paramB, this.paramC, this.paramD, this.kind, this.limit);
        }
        break;

      case 5:
        break;

      case 6:    // slide in
        // This slides down 1 px a frame while x bounces between 30 and 150 at 2 px. It stops at y
        // 416 with x reset to 90.
        if (this.y >= 416) {
          this.y = 416;
          this.x = 90;
          this.setState(7);
        } else {
          if (this.x < 30) {
            this.facing = 0;
          }
          if (this.x > 150) {
            this.facing = 1;
          }
          this.x = this.facing == 0 ? this.x + 2 : this.x - 2;
          this.y++;
        }
        if (this.timer == 0) {
          this.animate(true, 0, GameUtil.animFrames[this.type]);
        }
        break;

      case 7:
        this.animate(true, 0, GameUtil.animFrames[this.type]);
        this.timer++;
        if (this.timer > 10) {
          this.timer = 0;
          this.setState(5);
        }
        break;

      case 8:
        this.animate(true, 0, GameUtil.animFrames[this.type]);
        this.timer++;
        if (this.timer > 30) {
          this.timer = 0;
          this.setState(this.subTimer == 1 ? 9 : 2);
        }
        break;

      case 9:    // slide out
        this.animate(true, 0, GameUtil.animFrames[this.type]);
        // This slides up until y 330. y is lowered one more time on the frame the clamp hits, so
        // the state after this one starts at 329.
        if (this.y <= 330) {
          this.y = 330;
          this.setState(this.hp < (GameData.maxHp[1] >> 1) ? 10 : 13);
        } else {
          if (this.x < 30) {
            this.facing = 0;
          }
          if (this.x > 150) {
            this.facing = 1;
          }
          this.x = this.facing == 0 ? this.x + 2 : this.x - 2;
        }
        this.y--;
        break;

      case 10:
        this.animate(true, 2, GameUtil.animFrames[this.type]);
        // safeSlot is re-rolled every frame but only read on the volley frame. Slots safeSlot and
        // safeSlot + 1 get no spawn, so six of the eight columns fill. Columns sit 27 px apart
        // from cameraX + 30; slot 7, for example, is at cameraX + 219.
        byte safeSlot = (byte) GameUtil.randomInt(0, 6);    // slots safeSlot and safeSlot + 1 stay free
        this.timer++;
        if (this.timer > 40) {
          this.timer = 0;
          for (int slot = 0; slot < 8; slot++) {
            if (slot != safeSlot && slot != safeSlot + 1) {
              GameScreen.spawnActor(GameScreen.enemies, GameScreen.enemies.length, 37, 0, GameScreen.cameraX + 14 + 16 + (slot * 27), GameScreen.cameraY + 100, 27, 33, 10, 10, 0, 0, -1, -1, -1, -1, -1, -1);
            }
          }
          this.cycle++;
          if (this.cycle > 2) {
            this.cycle = 0;
            this.timer = 0;
            // subCounter is cleared because paint reads it as an image index in states 9, 10 and
            // 17.
            this.subCounter = 0;
            this.setState(17);
          }
        }
        break;

      case 11:
        this.animate(true, 0, GameUtil.animFrames[this.type]);
        if (this.y >= 416) {
          this.y = 416;
          this.x = 90;
          if (this.side == 1) {
            this.side = 0;
          } else {
            this.side = 1;
          }
          this.setState(12);
        } else {
          if (this.x < 30) {
            this.facing = 0;
          }
          if (this.x > 150) {
            this.facing = 1;
          }
          this.x = this.facing == 0 ? this.x + 2 : this.x - 2;
          this.y++;
        }
        break;

      case 12:
        this.animate(true, 2, GameUtil.animFrames[this.type]);
        this.timer++;
        if (this.timer > 10) {
          this.timer = 0;
          if (this.side == 1) {
            GameScreen.spawnActor(GameScreen.effects, GameScreen.effects.length, 3, 0, this.x + 25, this.y + 60, 10, 10, 5, 5, -1, 0, -1, -1, -1, -1, -1, -1);
            GameScreen.spawnActor(GameScreen.effects, GameScreen.effects.length, 3, 1, this.x + 25, this.y + 60, 10, 10, 5, 5, -1, 0, -1, -1, -1, -1, -1, -1);
            GameScreen.spawnActor(GameScreen.effects, GameScreen.effects.length, 3, 2, this.x + 25, this.y + 60, 10, 10, 5, 5, -1, 0, -1, -1, -1, -1, -1, -1);
            GameScreen.spawnActor(GameScreen.effects, GameScreen.effects.length, 3, 3, this.x + 25, this.y + 60, 10, 10, 5, 5, -1, 0, -1, -1, -1, -1, -1, -1);
            GameScreen.spawnActor(GameScreen.effects, GameScreen.effects.length, 3, 4, this.x + 25, this.y + 60, 10, 10, 5, 5, -1, 0, -1, -1, -1, -1, -1, -1);
          } else {
            GameScreen.spawnActor(GameScreen.effects, GameScreen.effects.length, 3, 0, this.x + 25, this.y + 60, 10, 10, 5, 5, -1, 0, -1, -1, -1, -1, -1, -1);
            GameScreen.spawnActor(GameScreen.effects, GameScreen.effects.length, 3, 1, this.x + 25, this.y + 60, 10, 10, 5, 5, -1, 0, -1, -1, -1, -1, -1, -1);
            GameScreen.spawnActor(GameScreen.effects, GameScreen.effects.length, 3, 2, this.x + 25, this.y + 60, 10, 10, 5, 5, -1, 0, -1, -1, -1, -1, -1, -1);
          }
          this.cycle++;    // keep track of times attack was initiated
          if (this.cycle > 2) {
            this.cycle = 0;
            this.subCounter = 0;
            this.setState(9);
          }
        }
        break;

      case 13:   // track the player horizontally
        // Steps 3 px toward player.x - 10 and clamps, so x lands exactly on the target and never
        // overshoots. If x already equals the target, the first block adds 3 and clamps back, and
        // the second block does not run, so x stays put and state 14 follows.
        if (this.x <= GameScreen.player.x - 10) {
          this.x += 3;
          if (this.x >= GameScreen.player.x - 10) {
            this.x = GameScreen.player.x - 10;
          }
        }
        if (this.x > GameScreen.player.x - 10) {
          this.x -= 3;
          if (this.x <= GameScreen.player.x - 10) {
            this.x = GameScreen.player.x - 10;
          }
        }
        if (this.x == GameScreen.player.x - 10) {
          this.setState(14);
        }
        break;

      case 14:
        this.timer++;
        if (this.timer > 10) {
          this.timer = 0;
          // liftTimer 10 starts the image countdown that paint runs for state 15.
          this.liftTimer = 10;
          this.setState(15);
        }
        break;

      case 15:
        // This falls 20 px a frame to the floor at y 510. The shake and the contact hit happen
        // only on the first frame there.
        this.y += 20;
        if (this.y > 510) {
          this.y = 510;
          this.timer++;
          if (this.timer == 1) {
            GameScreen.shakeAmount = 6;
            if (GameScreen.collides(this, GameScreen.player)) {
              GameScreen.player.knockback((byte) (GameScreen.player.x < this.x ? 0 : 1), GameData.hitPowerTable[1][1]);
            }
          }
          if (this.timer > 60) {
            this.timer = 0;
            this.subTimer = 0;
            this.setState(16);
          }
        }
        break;

      case 16:
        if (this.y <= 416) {
          this.y = 416;
          this.x = 90;
          if (this.side == 1) {
            this.side = 0;
          } else {
            this.side = 1;
          }
          // Each return to y 416 flips side, which switches between the 3-shot and 5-shot patterns
          // in state 12.
          this.setState(this.hp < (GameData.maxHp[1] >> 1) ? 12 : 7);
        } else {
          if (this.x < 30) {
            this.facing = 0;
          }
          if (this.x > 150) {
            this.facing = 1;
          }
          this.x = this.facing == 0 ? this.x + 2 : this.x - 2;
          this.y--;
        }
        this.animate(true, 0, GameUtil.animFrames[this.type]);
        break;

      case 17:
        this.timer++;
        if (this.timer > 30) {
          this.timer = 0;
          this.setState(13);
        }
        break;
    }
  }

  private void updateBehaviorC() {
    switch (this.state) {
      default:
        return;

      case 0:
        this.animate(true, 0, GameUtil.animFrames[this.type]);
        this.timer++;
        if (this.timer > 50) {
          this.timer = 0;
          this.setState(8);
        }
        // This bounces inside the view: x turns at cameraX + 60 and cameraX + 180, and y turns at
        // cameraY + 80 and cameraY + 160. cycle holds the vertical direction here.
        if (this.x < GameScreen.cameraX + 60) {
          this.facing = 1;
        } else if (this.x > (GameScreen.cameraX + 240) - 60) {
          this.facing = 0;
        }
        if (this.y < GameScreen.cameraY + 80) {
          this.cycle = 1;
        } else if (this.y > GameScreen.cameraY + 160) {
          this.cycle = 0;
        }
        this.x = this.facing == 0 ? this.x - this.speedX : this.x + this.speedX;
        this.y = this.cycle == 0 ? this.y - this.speedY : this.y + this.speedY;

        if (this.hp <= 0) {
          this.setState(7);
        }
        break;

      case 1:
        if (this.blink == 0) {
          this.blink = 1;
        } else {
          this.blink = 0;
        }
        if (this.animate(true, 1, GameUtil.animFrames[this.type])) {
          this.setState(9);
          GameScreen.spawnActor(GameScreen.effects, GameScreen.effects.length, 4, 0, this.x, this.y, 24, 24, 10, 10, -1, this.facing, GameScreen.player.x, GameScreen.player.y - (GameScreen.player.height >> 1), -1, -1, -1, -1);
        }
        if (this.hp <= 0) {
          this.setState(7);
        }
        break;

      case 2:
        if (this.blink == 0) {
          this.blink = 1;
        } else {
          this.blink = 0;
        }
        if (this.animate(true, 2, GameUtil.animFrames[this.type])) {
          this.setState(3);
          GameScreen.spawnActor(GameScreen.enemies, GameScreen.enemies.length, 14, 7, 55, 208, 15, 96, 0, 0, 0, 0, -1, -1, -1, -1, -1, -1);
          GameScreen.spawnActor(GameScreen.enemies, GameScreen.enemies.length, 14, 7, 315, 208, 15, 96, 0, 0, 0, 0, -1, -1, -1, -1, -1, -1);
        }
        if (this.hp <= 0) {
          this.setState(7);
        }
        break;

      case 3:
        this.animate(true, 3, GameUtil.animFrames[this.type]);
        this.timer++;
        // A drop spawns every fourth frame at a random x from 60 to 310. The rain ends when tick
        // reaches 250.
        if (this.timer > 3) {
          this.timer = 0;
          GameScreen.spawnActor(GameScreen.effects, GameScreen.effects.length, 2, 4, GameUtil.randomInt(60, 310), GameScreen.cameraY, 10, 30, 0, 10, GameData.hitPowerTable[3][2], 0, -1, -1, -1, -1, -1, -1);
        }
        this.tick++;
        if (this.tick >= 250) {
          this.tick = 0;
          this.setState(5);
          GameScreen.bossIntroDone = true;
        }
        if (this.hp <= 0) {
          this.setState(7);
        }
        break;

      case 4:
        if (this.animate(true, 4, GameUtil.animFrames[this.type])) {
          this.setState(0);
        }

        if (this.hp <= 0) {
          this.setState(7);
        }
        break;

      case 5:
        this.facing = 0;
        this.animate(true, 5, GameUtil.animFrames[this.type]);
        this.y += this.speedY + 4;
        if (this.y > 280) {
          this.y = 280;
          this.timer++;
          if (this.timer > 50) {
            this.timer = 0;
            this.setState(0);
          }
        }
        if (this.hp <= 0) {
          this.setState(7);
        }
        break;

      case 6:
        this.animate(true, 5, GameUtil.animFrames[this.type]);
        this.moveX(GameScreen.player.facing == 0 ? 10 : -10);
        break;

      case 7:    // death
        // Only stage 45 starts the cutscene and places the boss and player. On other stages the
        // death animation just loops.
        if (GameScreen.stageId == 45) {
          if (this.animate(true, 7, GameUtil.animFrames[this.type])) {
            this.setState(19);
            GameScreen.sceneScrollX = 0;
            GameScreen.sceneScrollY = 160;
            GameScreen.transitionActive = true;
            GameScreen.inputLocked = true;
            GameScreen.cutsceneState = 45;
            GameScreen.player.setFacing((byte) 1);
            this.x = 192;
            GameScreen.player.x = 128;
          }
        } else {
          this.animate(true, 7, GameUtil.animFrames[this.type]);
        }
        break;

      case 8:
        if (this.animate(true, 8, GameUtil.animFrames[this.type])) {
          // Health is split into thirds of maxHp[3]. With 90, for example: 0..30 is low, 31..60 is
          // middle, and above 60 is high. The low band rains on every fourth pass and otherwise
          // teleports.
          if (this.hp >= 0 && this.hp <= (GameData.maxHp[3] / 3)) {
            this.subCounter++;
            if (this.subCounter > 3) {
              this.subCounter = 0;
              // The boss reappears on the screen half away from the player and faces the player.
              // If the player is within 120 px of both edges, x and facing keep their old values.
              if (GameScreen.player.x <= GameScreen.cameraX + 120) {
                this.x = (GameScreen.cameraX + 240) - 50;
                this.facing = 0;
              } else if (GameScreen.player.x >= (GameScreen.cameraX + 240) - 120) {
                this.x = GameScreen.cameraX + 50;
                this.facing = 1;
              }
              this.setState(1);
              this.y = GameScreen.cameraY + 100;

            } else {
              this.setState(2);
              GameScreen.bossIntroDone = false;
              this.y = 110;
              this.x = 180;
            }
          } else if (this.hp <= ((GameData.maxHp[3] << 1) / 3) && this.hp > (GameData.maxHp[3] / 3)) {
            // blink toggles every frame in states 1, 2 and 10, so which branch runs here depends
            // on how many frames those states lasted.
            if (this.blink == 0) {
              this.setState(10);
              this.y = 100;
              this.x = 176;
            } else {
              if (GameScreen.player.x <= GameScreen.cameraX + 120) {
                this.x = (GameScreen.cameraX + 240) - 50;
                this.facing = 0;
              } else if (GameScreen.player.x >= (GameScreen.cameraX + 240) - 120) {
                this.x = GameScreen.cameraX + 50;
                this.facing = 1;
              }
              this.setState(1);
              this.y = GameScreen.cameraY + 100;
            }
          } else {
            if (GameScreen.player.x <= GameScreen.cameraX + 120) {
              this.x = (GameScreen.cameraX + 240) - 50;
              this.facing = 0;
            } else if (GameScreen.player.x >= (GameScreen.cameraX + 240) - 120) {
              this.x = GameScreen.cameraX + 50;
              this.facing = 1;
            }
            this.setState(1);
            this.y = GameScreen.cameraY + 100;
          }
        }
        if (this.hp <= 0) {
          this.setState(7);
        }
        break;

      case 9:
        this.animate(true, 0, GameUtil.animFrames[this.type]);
        this.timer++;
        if (this.timer > 20) {
          this.timer = 0;
          this.setState(0);
        }
        if (this.hp <= 0) {
          this.setState(7);
        }
        break;

      case 10:
        // timer is tested before it is incremented. bossIntro goes on at the 41st frame and off
        // when the reset happens on the 81st.
        if (this.timer == 40) {
          GameScreen.bossIntro = true;
        }
        if (this.timer >= 80) {
          this.timer = 0;
          this.subCounter++;
          // After the third ring the boss drops (state 5). Otherwise it dashes for 11 frames in
          // state 11 and comes back for another ring.
          if (this.subCounter > 2) {
            this.subCounter = 0;
            this.setState(5);
            GameScreen.bossIntro = false;
          } else {
            this.setState(11);
            GameScreen.bossIntro = false;
          }
        }

        if (this.blink == 0) {
          this.blink = 1;
        } else {
          this.blink = 0;
        }

        this.timer++;
        // The eight orbs spawn on timer 5, 9, 13, ..., 29 and 31. Each passes its direction index
        // 0..7 as a spawn argument, and the offsets form a ring about 75 px across.
        switch (this.timer) {
          case 5:     // above
            GameScreen.spawnActor(GameScreen.effects, GameScreen.effects.length, 4, 2, this.x, this.y - (this.height >> 1) - 50 - 25, 24, 24, 10, 10, -1, 0, 0, -1, -1, -1, -1, -1);
            break;
          case 9:     // upper left
            GameScreen.spawnActor(GameScreen.effects, GameScreen.effects.length, 4, 2, this.x - 50, this.y - (this.height >> 1) - 50, 24, 24, 10, 10, -1, 0, 1, -1, -1, -1, -1, -1);
            break;
          case 13:     // left
            GameScreen.spawnActor(GameScreen.effects, GameScreen.effects.length, 4, 2, this.x - 50 - 25, this.y - (this.height >> 1), 24, 24, 10, 10, -1, 0, 2, -1, -1, -1, -1, -1);
            break;
          case 17:     // lower left
            GameScreen.spawnActor(GameScreen.effects, GameScreen.effects.length, 4, 2, this.x - 50, this.y - (this.height >> 1) + 50, 24, 24, 10, 10, -1, 0, 3, -1, -1, -1, -1, -1);
            break;
          case 21:     // bottom
            GameScreen.spawnActor(GameScreen.effects, GameScreen.effects.length, 4, 2, this.x, this.y - (this.height >> 1) + 50 + 25, 24, 24, 10, 10, -1, 0, 4, -1, -1, -1, -1, -1);
            break;
          case 25:     // lower right
            GameScreen.spawnActor(GameScreen.effects, GameScreen.effects.length, 4, 2, this.x + 50, this.y - (this.height >> 1) + 50, 24, 24, 10, 10, -1, 0, 5, -1, -1, -1, -1, -1);
            break;
          case 29:     // right
            GameScreen.spawnActor(GameScreen.effects, GameScreen.effects.length, 4, 2, this.x + 50 + 25, this.y - (this.height >> 1), 24, 24, 10, 10, -1, 0, 6, -1, -1, -1, -1, -1);
            break;
          case 31:     // upper right
            GameScreen.spawnActor(GameScreen.effects, GameScreen.effects.length, 4, 2, this.x + 50, this.y - (this.height >> 1) - 50, 24, 24, 10, 10, -1, 0, 7, -1, -1, -1, -1, -1);
            break;
        }

        this.animate(true, 3, GameUtil.animFrames[this.type]);
        if (this.hp <= 0) {
          this.setState(7);
        }
        break;

      case 11:    // x-dash
        if (this.x < 112) {
          this.facing = 1;
        } else if (this.x > 256) {
          this.facing = 0;
        }
        // The dash moves at twice speedX and turns at x 112 and 256.
        this.x = this.facing == 0 ? this.x - (this.speedX << 1) : this.x + (this.speedX << 1);
        this.timer++;
        if (this.timer > 10) {
          this.timer = 0;
          this.setState(10);
        }
        this.animate(true, 0, GameUtil.animFrames[this.type]);
        if (this.hp <= 0) {
          this.setState(7);
        }
        break;

      case 13:
        if (this.animate(true, 10, GameUtil.animFrames[this.type])) {
          this.setState(14);
        }
        break;

      case 14:
        this.animate(true, 0, GameUtil.animFrames[this.type]);
        break;

      case 15:
        if (GameUtil.finished) {
          this.active = false;
        }
        break;

      case 16:
        if (this.animate(true, 2, GameUtil.animFrames[this.type])) {
          this.setState(17);
        }
        break;

      case 17:
        this.animate(true, 3, GameUtil.animFrames[this.type]);
        break;

      case 18:
        this.animate(true, 8, GameUtil.animFrames[this.type]);
        break;

      case 19:
        this.animate(true, 5, GameUtil.animFrames[this.type]);
        break;

      case 20:
        this.animate(true, 5, GameUtil.animFrames[this.type]);
        this.moveX(GameScreen.player.facing == 0 ? 10 : -10);
        break;

      case 21:
        this.active = false;
        this.explode();
        break;

      case 22:
        if (GameUtil.finished) {
          this.active = false;
        } else {
          this.setState(15);
        }
        break;
    }
  }

  private void updateBehaviorD() {
    switch (this.state) {
      default:
        return;

      case 0:
        this.animate(true, 0, GameUtil.animFrames[this.type]);
        if (this.hp <= 0) {
          this.setState(17);
        }
        break;

      case 2:
        this.animate(true, 2, GameUtil.animFrames[this.type]);
        if (this.hp <= 0) {
          this.setState(17);
        }
        break;

      case 3:
        this.animate(true, 3, GameUtil.animFrames[this.type]);
        if (this.hp <= 0) {
          this.setState(17);
        }
        break;

      case 1:
        this.animate(true, 1, GameUtil.animFrames[this.type]);
        if (this.hp <= 0) {
          this.setState(17);
        }
        break;

      case 4:
        this.animate(true, 4, GameUtil.animFrames[this.type]);
        break;

      case 5:
        this.animate(true, 5, GameUtil.animFrames[this.type]);
        if (this.hp <= 0) {
          this.setState(17);
        }
        break;

      case 6:    // follow the player
        this.animate(true, 6, GameUtil.animFrames[this.type]);
        // The two x blocks pull x to player.x + 100 at 2 px a frame and clamp on arrival. When x
        // equals the target, both blocks run but each clamps back, so x holds steady. The y blocks
        // work the same way toward player.y.
        if (this.x >= GameScreen.player.x + 100) {
          this.x -= 2;
          if (this.x < GameScreen.player.x + 100) {
            this.x = GameScreen.player.x + 100;
          }
        }
        if (this.x <= GameScreen.player.x + 100) {
          this.x += 2;
          if (this.x > GameScreen.player.x + 100) {
            this.x = GameScreen.player.x + 100;
          }
        }
        if (this.y <= GameScreen.player.y) {
          this.y += 2;
          if (this.y >= GameScreen.player.y) {
            this.y = GameScreen.player.y;
          }
        } else if (this.y > GameScreen.player.y) {
          this.y -= 2;
          if (this.y <= GameScreen.player.y) {
            this.y = GameScreen.player.y;
          }
        }
        // This clamp runs after the chase, so near the right edge x stays at cameraX + 220 even
        // when player.x + 100 lies further right.
        if (this.x > GameScreen.cameraX + 240 - 20) {
          this.x = GameScreen.cameraX + 240 - 20;
        }

        // The attack starts once the boss is within 10 px of the player's y. Below half of
        // maxHp[2] it alternates states 11 and 9 through phase.
        if (GameUtil.distance(this.y, GameScreen.player.y) < 10) {
          if (this.hp < (GameData.maxHp[2] >> 1)) {
            if (this.phase == 0) {
              this.setState(11);
            } else {
              this.setState(9);
            }
          } else {
            this.setState(9);
          }
        }
        if (this.hp <= 0) {
          this.setState(17);
        }
        break;

      case 7:
        this.animate(true, 7, GameUtil.animFrames[this.type]);
        break;

      case 8:
        this.animate(true, 8, GameUtil.animFrames[this.type]);
        break;

      case 9:
        if (this.hp <= 0) {
          this.setState(17);
        }
        if (this.animate(true, 9, GameUtil.animFrames[this.type])) {
          this.setState(13);
          // tick and phase both flip after every swing animation. tick picks the next shot pattern
          // in state 14, and phase picks charge or swing at low health.
          if (this.tick == 0) {
            this.tick = 1;
          } else {
            this.tick = 0;
          }

          if (this.phase == 0) {
            this.phase = 1;
          } else {
            this.phase = 0;
          }
        }
        break;

      case 10:
        this.animate(true, 10, GameUtil.animFrames[this.type]);
        this.timer++;
        if (this.timer > 30) {
          this.timer = 0;
          this.setState(6);
        } else {
          this.subCounter++;
          if (this.subCounter > 5) {
            this.subCounter = 0;
            // A shot fires every sixth frame during the 31-frame phase. Below a third of maxHp[2],
            // two more spawn above and below.
            GameScreen.spawnActor(GameScreen.effects, GameScreen.effects.length, 5, 0, this.x - 50, this.y - (this.height >> 1) - 15, 13, 5, -8, 8, -1, 0, 0, -1, -1, -1, -1, -1);
            if (this.hp < (GameData.maxHp[2] / 3)) {
              GameScreen.spawnActor(GameScreen.effects, GameScreen.effects.length, 5, 2, this.x - 30, this.y - (this.height >> 1) + 30, 13, 5, -8, 8, -1, 0, 0, -1, -1, -1, -1, -1);
              GameScreen.spawnActor(GameScreen.effects, GameScreen.effects.length, 5, 1, this.x - 30, this.y - (this.height >> 1) - 30, 13, 5, -8, -8, -1, 0, 0, -1, -1, -1, -1, -1);
            }
          }
        }
        if (this.y <= GameScreen.player.y) {
          this.y += 3;
          if (this.y >= GameScreen.player.y) {
            this.y = GameScreen.player.y;
          }
        } else if (this.y > GameScreen.player.y) {
          this.y -= 3;
          if (this.y <= GameScreen.player.y) {
            this.y = GameScreen.player.y;
          }
        }
        if (this.hp <= 0) {
          this.setState(17);
        }
        break;

      case 11:
        this.timer++;
        if (this.timer > 50) {
          this.timer = 0;
          this.setState(10);
          if (this.phase == 0) {
            this.phase = 1;
          } else {
            this.phase = 0;
          }
        }
        if (this.hp <= 0) {
          this.setState(17);
        }
        this.animate(true, 11, GameUtil.animFrames[this.type]);
        break;

      case 12:
        if (this.animate(false, 12, GameUtil.animFrames[this.type])) {
          this.timer++;
          if (this.timer > 2) {
            this.timer = 0;
            this.setState(6);
          }
        }

        if (this.hp <= 0) {
          this.setState(17);
        }
        break;

      case 13:
        this.animate(true, 13, GameUtil.animFrames[this.type]);
        this.timer++;
        if (this.timer > 20) {
          this.timer = 0;
          this.setState(14);
        }
        if (this.hp <= 0) {
          this.setState(17);
        }
        break;

      case 14:
        if (this.animate(true, 14, GameUtil.animFrames[this.type])) {
          if (this.tick == 0) {
            GameScreen.spawnActor(GameScreen.effects, GameScreen.effects.length, 4, 1, this.x, this.y - (this.height >> 1), 24, 24, this.facing == 0 ? 10 : -10, 20, -1, 0, 0, -1, -1, -1, -1, -1);
          } else {
            // The three-way spread is used only below two thirds of maxHp[2]. Otherwise the single
            // shot is aimed by facing.
            if (this.hp < ((GameData.maxHp[2] << 1) / 3)) {
              GameScreen.spawnActor(GameScreen.effects, GameScreen.effects.length, 4, 1, this.x, this.y - (this.height >> 1), 24, 24, 10, 10, -1, 0, 0, -1, -1, -1, -1, -1);
              GameScreen.spawnActor(GameScreen.effects, GameScreen.effects.length, 4, 4, this.x, this.y - (this.height >> 1), 24, 24, -10, -10, -1, 0, 0, -1, -1, -1, -1, -1);
              GameScreen.spawnActor(GameScreen.effects, GameScreen.effects.length, 4, 4, this.x, this.y - (this.height >> 1), 24, 24, -10, 10, -1, 0, 0, -1, -1, -1, -1, -1);
            } else {
              GameScreen.spawnActor(GameScreen.effects, GameScreen.effects.length, 4, 1, this.x, this.y - (this.height >> 1), 24, 24, this.facing == 0 ? 10 : -10, 20, -1, 0, 0, -1, -1, -1, -1, -1);
            }
          }
          this.setState(6);
        }

        if (this.hp <= 0) {
          this.setState(17);
        }
        break;

      case 15:
        this.animate(true, 15, GameUtil.animFrames[this.type]);
        break;

      case 16:
        break;

      case 17:   // death
        this.active = false;
        this.reset();
        // Death opens dialog dialogIds[2][0] and locks input for cutscene 32.
        GameScreen.subMenuAction = 2;
        GameScreen.menuSelection = 0;
        GameScreen.dialogText = null;
        GameScreen.dialogText = GameUtil.loadDialog(GameData.dialogIds[GameScreen.subMenuAction][GameScreen.menuSelection]);
        GameScreen.inputLocked = true;
        GameScreen.cutsceneState = 32;
        GameScreen.player.setFacing((byte) 1);
        break;

      case 18:
        if (GameUtil.finished) {
          this.active = false;
        } else {
          this.setState(0);
        }
        break;

      case 19:
        this.animate(true, 16, GameUtil.animFrames[this.type]);
        break;

      case 20:
        this.animate(true, 11, GameUtil.animFrames[this.type]);
        break;
    }
  }

  public final void paint(Graphics g) {
    if (GameScreen.verifyCheck1()) {
      return;
    }
    switch (this.type) {
      case 6:
        if (this.state != 0) {
          this.drawHealthBar(g, GameData.maxHp[1]);
        }

        switch (this.state) {
          default:

            // States 8, 2 and 3 keep the first frame of the B and C effect images on screen.
            if ((this.state == 8) || (this.state == 2) || (this.state == 3)) {
              g.setClip(0, 0, 240, 320);
              g.drawImage(GameUtil.images[GameData.effectPosB[2]], GameData.effectPosB[0] - GameScreen.cameraX - 20,
                      GameData.effectPosB[1] - GameScreen.cameraY, 0);
              g.drawImage(GameUtil.images[GameData.effectPosC[2]], GameData.effectPosC[0] - GameScreen.cameraX - 20,
                      GameData.effectPosC[1] - GameScreen.cameraY, 0);
            }

            GameUtil.drawSprite(g, this.spriteId, this.x + 24, this.y + 55, this.facing, GameUtil.offsetX[this.type], GameUtil.offsetY[this.type], GameUtil.frameCounts[this.type]);
            break;

          // This state's logic runs in paint, not update. Every third paint advances timer one
          // frame through the effect tables. After two passes it flips side and leaves for state
          // 8, or for state 9 below half health.
          case 5:
            if (++this.counter > 2) {
              this.counter = 0;
              this.timer++;
              // Each table holds (x, y, image) triples, so it has length / 3 frames. A 30-entry
              // table gives timer 0..9 before the wrap.
              if (this.timer > (GameData.effectPosA.length / 3) - 1) {
                this.timer = 0;
                this.cycle++;
                if (this.cycle > 1) {
                  this.cycle = 0;
                  if (this.side == 0) {
                    this.side = 1;
                  } else {
                    this.side = 0;
                  }

                  this.subCounter = 0;
                  this.setState(this.hp < (GameData.maxHp[1] >> 1) ? 9 : 8);
                }
              }
            }

            g.setClip(0, 0, 240, 320);

            // each table holds (x, y, image) triples per frame
            g.drawImage(GameUtil.images[GameData.effectPosA[(this.timer * 3) + 2]],
                    GameData.effectPosA[this.timer * 3] - GameScreen.cameraX - 20,
                    GameData.effectPosA[(this.timer * 3) + 1] - GameScreen.cameraY, 0);
            g.drawImage(GameUtil.images[GameData.effectPosB[(this.timer * 3) + 2]],
                    GameData.effectPosB[this.timer * 3] - GameScreen.cameraX - 20,
                    GameData.effectPosB[(this.timer * 3) + 1] - GameScreen.cameraY, 0);
            g.drawImage(GameUtil.images[GameData.effectPosC[(this.timer * 3) + 2]],
                    GameData.effectPosC[this.timer * 3] - GameScreen.cameraX - 20,
                    GameData.effectPosC[(this.timer * 3) + 1] - GameScreen.cameraY, 0);

            break;

          case 6:
            if (this.timer == 0) {
              GameUtil.drawSprite(g, this.spriteId, this.x + 24, this.y + 55, this.facing, GameUtil.offsetX[this.type], GameUtil.offsetY[this.type], GameUtil.frameCounts[this.type]);
            } else {
              g.setClip(0, 0, 240, 320);
              // Anchor 20 is TOP | LEFT in MIDP Graphics, so the image is placed by its corner,
              // not by the sprite offsets.
              g.drawImage(GameUtil.images[this.timer], this.x - GameScreen.cameraX, this.y - GameScreen.cameraY, 20);
            }

            // timer counts down every third paint and stops at 0. The sprite takes over from the
            // image at that point.
            if (++this.counter > 2) {
              this.counter = 0;
              this.timer--;
              if (this.timer <= 0) {
                this.timer = 0;
              }
            }
            break;

          case 9:
            g.setClip(0, 0, 240, 320);
            g.drawImage(GameUtil.images[this.subCounter], this.x - GameScreen.cameraX, this.y - GameScreen.cameraY, 20);
            // The image index climbs one per paint and stops at 10.
            if (++this.subCounter >= 10) {
              this.subCounter = 10;
            }
            break;

          case 10:
            if (this.subCounter == 0) {
              GameUtil.drawSprite(g, this.spriteId, this.x + 24, this.y + 55, this.facing, GameUtil.offsetX[this.type], GameUtil.offsetY[this.type], GameUtil.frameCounts[this.type]);
            } else {
              g.setClip(0, 0, 240, 320);
              g.drawImage(GameUtil.images[this.subCounter], this.x - GameScreen.cameraX, this.y - GameScreen.cameraY, 20);
            }
            // The image index counts down one per paint. The sprite is drawn once it reaches 0.
            if (--this.subCounter <= 0) {
              this.subCounter = 0;
            }
            break;

          case 13:
            g.setClip(0, 0, 240, 320);
            g.drawImage(GameUtil.images[10], this.x - GameScreen.cameraX, this.y - GameScreen.cameraY, 20);
            break;

          case 14:
            g.setClip(0, 0, 240, 320);
            g.drawImage(GameUtil.images[10], this.x - GameScreen.cameraX, this.y - GameScreen.cameraY, 20);
            break;

          case 15:
            if (this.liftTimer == 0) {
              GameUtil.drawSprite(g, this.spriteId, this.x + 24, this.y + 55, this.facing, GameUtil.offsetX[this.type], GameUtil.offsetY[this.type], GameUtil.frameCounts[this.type]);
            } else {
              g.setClip(0, 0, 240, 320);
              g.drawImage(GameUtil.images[this.liftTimer], this.x - GameScreen.cameraX, this.y - GameScreen.cameraY, 20);
            }
            if (--this.liftTimer <= 0) {
              this.liftTimer = 0;
            }
            break;

          case 17:
            g.setClip(0, 0, 240, 320);
            g.drawImage(GameUtil.images[this.subCounter], this.x - GameScreen.cameraX, this.y - GameScreen.cameraY, 20);
            if (++this.subCounter >= 10) {
              this.subCounter = 10;
            }
            break;
        }
        break;

      case 7:
        // The health bar shows only on stage 45 while input is not locked.
        if ((GameScreen.stageId == 45) && !GameScreen.inputLocked) {
          this.drawHealthBar(g, GameData.maxHp[3]);
        }
        if ((this.state != 8) && (this.state != 15)) {

          // The overlay sprite 45 + phase cycles 0..10, one step per paint, except in states 8 and
          // 15.
          GameUtil.drawSprite(g, 45 + this.phase, this.x, this.y, this.facing, GameUtil.offsetX[this.type], GameUtil.offsetY[this.type], GameUtil.frameCounts[this.type]);
          this.phase++;
          if (this.phase > 10) {
            this.phase = 0;
          }
        }

        GameUtil.drawSprite(g, this.spriteId, this.x, this.y, this.facing, GameUtil.offsetX[this.type], GameUtil.offsetY[this.type], GameUtil.frameCounts[this.type]);
        break;

      case 8:
        // The bar shows only while shopLocked is set and hp is not negative.
        if (GameScreen.shopLocked && this.hp >= 0) {
          this.drawHealthBar(g, GameData.maxHp[2]);
        }
        GameUtil.drawSprite(g, this.spriteId, this.x, this.y, this.facing, GameUtil.offsetX[this.type], GameUtil.offsetY[this.type], GameUtil.frameCounts[this.type]);
        break;

      case 2:
        GameUtil.drawSprite(g, this.spriteId, this.x, this.y, this.facing, GameUtil.offsetX[this.type], GameUtil.offsetY[this.type], GameUtil.frameCounts[this.type]);

        if (this.state != 5 && this.state != 6) {
          this.drawHealthBar(g, GameData.maxHp[0]);
        }

        switch (this.state) {
          default:
            return;

          case 7:    // beam
          case 8:    // beam
            g.setClip(0, 0, 240, 320);
            g.setColor(0x38FFCE);
            // Three lines offset -2..0 px make the beam 3 px wide. The origin y - height + 29
            // matches the hit test in update.
            for (int line = 0; line < 3; line++) {
              g.drawLine(this.x - GameScreen.cameraX + line - 2, this.y - this.height - GameScreen.cameraY + 29, GameScreen.deathCount + line - GameScreen.cameraX, GameScreen.killCount - GameScreen.cameraY);
            }
            // counter alternates 0 and 1, flickering the beam tip between sprites 54 and 55.
            if (++this.counter > 1) {
              this.counter = 0;
            }
            GameUtil.drawSprite(g, 54 + this.counter, GameScreen.deathCount, GameScreen.killCount, 0, GameUtil.effectOffsetX[18], GameUtil.effectOffsetY[18], GameUtil.effectFrames[18]);
            break;
        }
        return;

      default:
        GameUtil.drawSprite(g, this.spriteId, this.x, this.y, this.facing, GameUtil.offsetX[this.type], GameUtil.offsetY[this.type], GameUtil.frameCounts[this.type]);
        break;
    }
  }

  private void drawHealthBar(Graphics g, int maxValue) {
    // The bar width is scaled to 200 px. For example, hp 45 of maxValue 90 gives w = 45 * 200 / 90
    // = 100. hp is multiplied before dividing, so integer division does not zero out small ratios.
    short w = (short) (this.hp * 200 / maxValue);
    g.setClip(20, 290, 202, 12);
    g.setColor(150, 0, 0);
    g.drawRect(21, 291, 200, 6);
    g.setColor(220, 0, 0);
    g.fillRect(21, 292, w, 5);
  }
}
