/*
 * Drives the per-frame behaviour and drawing of nine enemy and boss kinds (0 to 8), each a state
 * machine over the inherited state field: update switches on kind and then on state, with kinds 6,
 * 7 and 8 handed to their own private methods, and draw picks sprite, overlays and health bar the
 * same way. Behaviours read the shared hero, camera and mode flags in GameCanvas, move the actor,
 * spawn shots, debris and helper objects into the canvas pools bullets, specials and monsters, and
 * hurt the hero through takeDamage. Kinds 2 and 6 split their progress across both methods: kind
 * 2's update sets the beam end that draw paints, and for kind 6 draw advances timer, subCounter
 * and liftTimer, flips side and, in state 5, changes state, so both methods must run every frame
 * for that boss to move on.
 */
package com.quavara.demon;

import javax.microedition.lcdui.Graphics;

/**
 * Each instance runs the one behaviour its inherited kind selects, and state numbers are local to
 * each branch, so state 2 means different things in different kinds. Each kind reads its own
 * entries of the inherited tables things, weights and thresholds, for example thresholds[0] for
 * kind 2, thresholds[1] for kind 6, thresholds[2] for kind 8 and thresholds[3] for kind 7.
 */
public final class Item extends Actor {
  // work counters of the behaviours (tick reaches 250 and subTimer 161, so ints)
  int tick, phase, side, cycle, counter, subCounter, subTimer, liftTimer, blink;

  /**
   * Runs one frame of this actor. States that play an animation move on once advanceFrame returns
   * true; counted waits use timer, and a test timer > N after timer++ passes on the (N + 1)th
   * frame when timer starts from 0, so timer > 30 is a 31-frame wait. When several checks in one
   * state call setState in the same frame, the last call wins, which is why the hp checks sit at
   * the end of the boss states.
   */
  public final void update() {
    Player2 hero = GameCanvas.hero;
    switch (this.kind) {
      default:
        return;
      // Kind 0 cycles idle (state 0), wind-up (1) and throw (4); states 5 to 8 are an ambush that
      // waits off screen, walks in with the scroll, fires once and leaves, and state 16 idles
      // until the level is finished. State 3 plays animation 2 and then picks by hp, and state 2
      // swaps the actor for a leftover object in bullets. This branch works through an Actor
      // reference, so it uses only inherited fields.
      case 0: {
        Actor actor = this;
        switch (actor.state) {
          case 0:
            // Counting from 0, the idle lasts 31 frames; timer is cleared as the wind-up starts so
            // the next idle counts from 0 again.
            actor.timer++;
            if (actor.timer > 30) {
              actor.timer = 0;
              actor.setState(1);
            }
            actor.advanceFrame(true, 0, GameResources.enemyFlags[actor.kind]);
            break;

          case 1:
            // The wind-up ends with the throw state 4, which fires once and goes straight back to
            // idle.
            if (actor.advanceFrame(true, 1, GameResources.enemyFlags[actor.kind])) {
              actor.setState(4);
            }
            break;

          case 2:
            // This state lasts a single frame because the actor deactivates itself here; the
            // leftover also takes the actor's width and height.
            actor.active = false;
            // The leftover spawns 20 px above the actor in the bullets pool and carries
            // param0..param3 on.
            GameCanvas.spawnActor(GameCanvas.bullets, GameCanvas.bullets.length, 1, 1, actor.posX, actor.posY - 20, actor.width, actor.height, 0, 0, 0, -1, actor.param0, actor.param1, actor.param2, actor.param3, -1, -1);
            break;

          case 3:
            if (actor.advanceFrame(true, 2, GameResources.enemyFlags[actor.kind])) {
              // Negative hp leads to the spawn-and-vanish state 2. While chaseMode is set, the
              // actor returns to prevState rather than idle.
              actor.setState(actor.hp < 0 ? 2 : GameCanvas.chaseMode ? actor.prevState : 0);
            }
            // In chaseMode the actor keeps the same per-frame drift of chaseScrollSpeed that
            // states 7 and 8 add, so it stays in step with the scrolling scene while the animation
            // plays.
            actor.posX += GameCanvas.chaseMode ? GameCanvas.chaseScrollSpeed : 0;
            break;

          case 4:
            if (actor.advanceFrame(true, 3, GameResources.enemyFlags[actor.kind])) {
              actor.setState(0);
              // The throw spawns a kind 1, subtype 0 object in specials, 12 x 12, 15 px to the
              // facing side and 30 px up, with speed (-6, 7) when facing 0 and (6, 7) when facing
              // 1; for posX 200 and facing 1 it starts at (215, posY - 30).
              GameCanvas.spawnActor(GameCanvas.specials, GameCanvas.specials.length, 1, 0, actor.facing == 0 ? actor.posX - 15 : actor.posX + 15, actor.posY - 30, 12, 12,
                      actor.facing == 0 ? -6 : 6, 7, -1, actor.facing, -1, -1, -1, -1, -1, -1);
            }
            break;

          case 5:
            // param4 picks one of four variants (0 to 3) of this enemy.
            switch (actor.param4) {
              case 0:
              case 2:
                // variants 0/2 wake while x lies 50 to 100 px left of cameraX. variants 1/3 wake while x
                // lies between cameraX - 60 and cameraX + 290. cameraX + 240 is the right edge of
                // the 240-wide view clipped in paint.
                if ((GameCanvas.cameraX - 50 > actor.posX) && (GameCanvas.cameraX < actor.posX + 100)) {
                  actor.setState(6);
                }
                break;
              case 1:
              case 3:
                if ((GameCanvas.cameraX + 50 + 240 > actor.posX) && (GameCanvas.cameraX + 240 < actor.posX + 300)) {
                  actor.setState(6);
                }
                break;
            }
            // This runs every frame of state 5 regardless of the switch above and refills a fixed
            // monsters slot (second to last for variants 0/2, last for 1/3) with a kind 7 object
            // whenever that slot is inactive. For variants 1/3 the guard uses cameraX + 340 where
            // the wake test uses cameraX + 290, so the slot can be filled while x is up to 50 px
            // further right than waking allows.
            if ((actor.param4 == 0 || actor.param4 == 2) && (GameCanvas.cameraX - 50 > actor.posX) && (GameCanvas.cameraX < actor.posX + 100)
                    && !GameCanvas.monsters[GameCanvas.monsters.length - 2].active) {
              // Calling init on a fixed slot instead of spawnActor keeps this rule to one object
              // per slot: while that object stays active the test above fails and nothing is
              // re-initialised.
              GameCanvas.monsters[GameCanvas.monsters.length - 2].init(7, 4, GameCanvas.cameraX + 20, 160, 0, 0, 0, 0, 0, 0, 0, -1, -1, -1, -1, -1);
            }
            if ((actor.param4 == 1 || actor.param4 == 3) && (GameCanvas.cameraX + 100 + 240 > actor.posX) && (GameCanvas.cameraX + 240 < actor.posX + 300)
                    && !GameCanvas.monsters[GameCanvas.monsters.length - 1].active) {
              GameCanvas.monsters[GameCanvas.monsters.length - 1].init(7, 4, GameCanvas.cameraX - 30 + 240, 160, 0, 0, 0, 0, 0, 0, 0, -1, -1, -1, -1, -1);
            }
            break;

          case 6:
            actor.advanceFrame(true, 0, GameResources.enemyFlags[actor.kind]);
            // Each walking frame adds the scroll speed plus speedX, so with chaseScrollSpeed 2 and
            // speedX 3 the actor moves 5 px per frame.
            actor.posX += GameCanvas.chaseScrollSpeed + actor.speedX;
            switch (actor.param4) {
              case 0:
                // variant 0 advances until it passes cameraX + 30, and variant 1 until it is left of
                // cameraX + 190. variants 2/3 walk for param5 + 1 frames.
                if (actor.posX > GameCanvas.cameraX + 30) {
                  actor.setState(7);
                }
                break;
              case 1:
                if (actor.posX < GameCanvas.cameraX + 240 - 50) {
                  actor.setState(7);
                }
                break;
              case 2:
              case 3:
                actor.timer++;
                if (actor.timer > actor.param5) {
                  actor.timer = 0;
                  actor.setState(7);
                }
                break;
            }
            break;

          case 7:
            actor.posX += GameCanvas.chaseScrollSpeed;
            // The shot leaves on the frame animation 3 ends, and the actor goes on to state 8 to
            // leave the screen.
            if (actor.advanceFrame(true, 3, GameResources.enemyFlags[actor.kind])) {
              actor.setState(8);
              int shotKind = 0;
              int shotSpeedX = 0;
              int shotSpeedY = 0;
              // variants 0/1 fire horizontally at ±12 with shotKind 0. variants 2/3 fire straight down
              // at 12 with shotKind 1.
              switch (actor.param4) {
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
              // Every variant spawns the shot 15 px to the facing side and 30 px up like the state
              // 4 throw, but with the variant's speed and with shotKind as the subtype.
              GameCanvas.spawnActor(GameCanvas.specials, GameCanvas.specials.length, 1, shotKind, actor.facing == 0 ? actor.posX - 15 : actor.posX + 15, actor.posY - 30, 12, 12,
                      shotSpeedX, shotSpeedY, 0, actor.facing, -1, -1, -1, -1, -1, -1);
            }
            break;

          case 8:
            actor.advanceFrame(true, 0, GameResources.enemyFlags[actor.kind]);
            // For the first 30 frames the actor only rides the scroll; after that timer is held at
            // 30 and each frame also adds twice speedX, so with speedX 3 it moves 6 px per frame
            // plus the scroll until it is 30 px past either edge of the 240-wide view.
            actor.timer++;
            if (actor.timer > 30) {
              actor.timer = 30;
              actor.posX += GameCanvas.chaseScrollSpeed + (actor.speedX << 1);
            } else {
              actor.posX += GameCanvas.chaseScrollSpeed;
            }
            // leaves play once it is off screen
            if (actor.posX < GameCanvas.cameraX - 30 || actor.posX > GameCanvas.cameraX + 240 + 30) {
              actor.timer = 0;
              actor.active = false;
            }
            break;

          case 16:
            actor.advanceFrame(true, 0, GameResources.enemyFlags[actor.kind]);
            // Only GameCanvas.finished ends state 16; until then the actor just loops animation 0.
            if (GameCanvas.finished) {
              actor.active = false;
            }
            break;
        }
        break;
      }

      // Kind 1 is a melee enemy: it waits in state 0, walks toward the hero in state 1, swings in
      // state 2 with per-frame attack boxes, rests in state 10 and re-checks range. States 20, 22
      // and 23 are short relays into the swing or the walk, and states 11, 12, 13 and 21 are
      // scripted entries. Unlike kind 0 it works on an Item reference, so it can use the counter
      // field.
      case 1: {
        Item actor = this;
        // Touching this enemy zeroes the player's horizontal speed every frame unless the hero is
        // invulnerable after a hit (hitInvulnerable).
        if (!GameCanvas.hitInvulnerable && GameCanvas.actorsOverlap(actor, hero)) {
          hero.speedX = 0;
        }
        switch (actor.state) {
          case 0:
            actor.advanceFrame(true, 0, GameResources.enemyFlags[actor.kind]);

            // The chase starts when the hero is under 100 px away horizontally and under 40 px
            // vertically; with the hero 70 px to the side at the same y, the actor enters state 1.
            if ((GameResources.distance(actor.posX, hero.posX) < 100)
                    && (GameResources.distance(actor.posY, hero.posY) < 40)) {
              actor.setState(1);
            } else if ((GameResources.distance(actor.posX, hero.posX) < 40)
                    && (GameResources.distance(actor.posY, hero.posY) < 40)) {
              actor.setState(2);
            }
            break;

          case 1:
            actor.advanceFrame(true, 1, GameResources.enemyFlags[actor.kind]);
            // speedY equal to -10 selects a second chase mode, so in this state speedY serves as a
            // setting rather than a vertical speed. In that mode, while the actor has the smaller
            // posY, it walks at speedX facing 1 whatever side the hero is on; otherwise it walks
            // toward the hero.
            if (actor.speedY == -10) {
              if (actor.posY < hero.posY) {
                actor.moveHorizontal(actor.speedX);
                actor.facing = 1;
              } else {
                actor.moveHorizontal(hero.posX < actor.posX ? -actor.speedX : actor.speedX);
                actor.facing = (byte) (hero.posX <= actor.posX ? 0 : 1);
              }

              // The swing in this mode needs hero.posY exactly equal to posY and goes through the
              // relay state 20.
              if ((GameResources.distance(actor.posX, hero.posX) < 40)
                      && (hero.posY == actor.posY)) {
                actor.setState(20);
              }
            } else {
              // In the normal mode the actor turns and steps by speedX toward the hero every
              // frame; at equal x it faces 0 and steps +speedX.
              actor.facing = (byte) (hero.posX <= actor.posX ? 0 : 1);
              actor.moveHorizontal(hero.posX < actor.posX ? -actor.speedX : actor.speedX);
              if ((GameResources.distance(actor.posX, hero.posX) < 40)
                      && (GameResources.distance(actor.posY, hero.posY) < 40)) {
                actor.setState(2);
              }
            }
            break;

          case 2:
            // facing is refreshed on every frame of the swing, so the boxes below follow the hero
            // if it crosses over mid-swing; at equal x the actor faces 0.
            actor.facing = (byte) (hero.posX > actor.posX ? 1 : 0);
            if (actor.advanceFrame(true, 2, GameResources.enemyFlags[actor.kind])) {
              actor.setState(10);
              break;
            }

            // Attack boxes are only tested while bit 0 of frameFlags is set.
            if ((actor.frameFlags & 1) == 1) {
              // The rows returned for the current frame are read as x offset, y offset, width and
              // height; null means the frame carries no attack box.
              short[][] boxes = GameResources.filterRecords(actor.frame, GameCanvas.enemyAttackBoxes[actor.kind]);
              if (boxes != null) {
                for (int box = 0; box < boxes.length; box++) {

                  if (boxes != null) {
                    int boxW = boxes[box][2];
                    int boxH = boxes[box][3];
                    int boxY = actor.posY + boxes[box][1];
                    // Offsets are given for facing 0 and mirrored for facing 1: with posX 100 and
                    // a row {10, -40, 20, 30}, facing 0 gives a box at x 110 and facing 1 at x 100
                    // - 10 - 20 = 70, both with top at posY - 40.
                    int boxX = actor.facing == 1 ? actor.posX - boxes[box][0] - boxW : actor.posX + boxes[box][0];
                    // The hero's box is centred on hero.posX and stands on hero.posY, with its top
                    // at hero.posY - hero.height.
                    if (GameResources.rectsOverlap(boxX, boxY, boxW, boxH, hero.posX - (hero.width >> 1), hero.posY - hero.height, hero.width,
                            hero.height)) {
                      // The break leaves the box loop after the first box that touches, so one
                      // frame deals at most one hit however many boxes overlap.
                      hero.takeDamage(actor.facing, things[2]);
                      break;
                    }
                  }
                }

              }
            }

            break;

          case 3:
            if (actor.advanceFrame(true, 4, GameResources.enemyFlags[actor.kind])) {
              // Here hp of exactly 0 already leads to the death state 7.
              actor.setState(actor.hp <= 0 ? 7 : 1);
            }
            break;

          case 4:
            actor.advanceFrame(true, 3, GameResources.enemyFlags[actor.kind]);
            // State 4 waits with animation 3 until the hero is within ran[1] px horizontally and
            // under 50 px vertically, then plays animation 5 in state 5.
            if ((GameResources.distance(actor.posX, hero.posX) < ran[1])
                    && (GameResources.distance(hero.posY, actor.posY) < 50)) {
              actor.setState(5);
            }
            break;

          case 5:
            if (actor.advanceFrame(true, 5, GameResources.enemyFlags[actor.kind])) {
              actor.timer = 0;
              // After animation 5 the actor swings (through relay 20) only if the hero is under 50
              // px away at exactly the same y; otherwise it chases.
              actor.setState((GameResources.distance(actor.posX, hero.posX) < 50) && (hero.posY == actor.posY) ? 20 : 1);
            }
            break;
          case 6:
            // State 6 has no exit of its own: it calls moveAirborne(0, 8) and loops animation 0
            // every frame.
            actor.moveAirborne(0, 8);
            actor.advanceFrame(true, 0, GameResources.enemyFlags[actor.kind]);
            break;

          case 7:
            // The hero gets speedX 5 when facing 0 and -5 when facing 1, a push against its
            // facing, in the same frame the actor switches off and spawns its burst and drops.
            hero.speedX = (short) (hero.facing == 0 ? 5 : -5);
            actor.active = false;
            actor.spawnBurstWithDrops();
            break;

          case 10:
            actor.advanceFrame(true, 0, GameResources.enemyFlags[actor.kind]);
            actor.counter++;
            // The rest lasts 16 frames, then the actor swings again if the hero is still within 40
            // x 40, else it resumes the chase.
            if (actor.counter > 15) {
              actor.counter = 0;

              if ((GameResources.distance(actor.posX, hero.posX) < 40)
                      && (GameResources.distance(actor.posY, hero.posY) < 40)) {
                actor.setState(2);
              } else {
                actor.setState(1);
              }
            }
            break;

          case 11:
            // This fires once. State 6 never returns here, so only one kind 7 stage object spawns 200 px
            // below.
            if (GameCanvas.cameraY < actor.posY + 120) {
              actor.setState(6);
              GameCanvas.spawnActor(GameCanvas.monsters, GameCanvas.monsters.length, 7, 4, actor.facing == 0 ? actor.posX - 11 : actor.posX + 11, actor.posY + 200, 0, 0, 0, 0, 0, 0, 0, -1, -1, -1, -1, -1);
            }

            break;

          case 12:
            actor.advanceFrame(true, 0, GameResources.enemyFlags[actor.kind]);
            // States 12 and 13 form a one-way run: once the hero is under 40 px away horizontally
            // the actor walks 3 px per frame, right in region 3 and left elsewhere, and state 13
            // itself never changes state.
            if (GameResources.distance(actor.posX, hero.posX) < 40) {
              actor.setState(13);
            }
            break;

          case 13:
            actor.advanceFrame(true, 1, GameResources.enemyFlags[actor.kind]);
            actor.moveHorizontal(GameCanvas.regionIndex == 3 ? 3 : -3);
            break;

          case 20:
            // States 20 and 22 last one frame each and lead into the swing and the chase.
            actor.setState(2);
            break;
          case 21:
            // This fires once, spawning a single kind 7 stage object 60 px below before idling in state
            // 6.
            if (hero.posY < actor.posY + 250) {
              actor.setState(6);
              GameCanvas.spawnActor(GameCanvas.monsters, GameCanvas.monsters.length, 7, 4, actor.posX, actor.posY + 60, 0, 0, 0, 0, 0, 0, 0, -1, -1, -1, -1, -1);
            }
            break;
          case 22:
            actor.setState(1);
            break;
          case 23:
            // State 23 plays animation 5 once and then chases.
            if (actor.advanceFrame(true, 5, GameResources.enemyFlags[actor.kind])) {
              actor.setState(1);
            }
            break;
        }
        break;
      }

      // Kind 2 is a beam boss that hops between x 112 and 208: state 2 repositions, state 1
      // charges, then state 7 or 8 sweeps the beam, or at low hp states 9 and 10 shake the screen,
      // and each path comes back to state 2. State 4 is death, and states 5 and 6 run the opening
      // once the hero reaches y 1540. States 0, 1, 2 and 6 to 10 end with the hp test so death
      // overrides any other change made that frame.
      case 2: {
        Item actor = this;

        switch (actor.state) {
          case 0:
            actor.advanceFrame(true, 0, GameResources.enemyFlags[actor.kind]);

            actor.timer++;
            // The opening idle lasts 51 frames before the first hop.
            if (actor.timer > 50) {
              actor.timer = 0;
              actor.setState(2);
            }
            if (actor.hp <= 0) {
              actor.setState(4);
            }
            break;

          case 1:
            actor.advanceFrame(true, 1, GameResources.enemyFlags[actor.kind]);

            actor.timer++;
            // The charge lasts 36 frames. beamEndY is reset to 1540 as each attack starts, and
            // neither sweep changes it, so the far end stays on that row during the sweep.
            if (actor.timer > 35) {
              actor.timer = 0;
              // Paint and the hit test below both read the beam end (beamEndX, beamEndY).
              GameCanvas.beamEndY = 1540;
              // Once hp falls to two thirds of thresholds[0] (60 of 90, for example), every third
              // attack goes to state 9 instead of a beam sweep.
              if (actor.hp <= ((thresholds[0] / 3) << 1)) {
                // cycle persists across charges, is cleared only when it passes 2, and does not
                // advance while hp is above the line.
                actor.cycle++;
                if (actor.cycle > 2) {
                  actor.cycle = 0;
                  actor.setState(9);
                } else if (actor.side == 1) {
                  // side 1 means the boss last hopped to x 208, from where state 7 sweeps left;
                  // side 0 means x 112 and the rightward sweep of state 8.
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
            actor.advanceFrame(true, 2, GameResources.enemyFlags[actor.kind]);

            actor.timer++;
            // After 21 frames the boss hops to the other spot and starts charging.
            if (actor.timer > 20) {
              actor.timer = 0;

              // side alternates the boss between x = 112 and x = 208. beamEndX is set to the
              // same x, so the beam's end point starts directly under the boss.
              if (actor.side == 1) {
                actor.side = 0;
                actor.posX = 112;
                GameCanvas.beamEndX = 112;
              } else {
                actor.posX = 208;
                actor.side = 1;
                GameCanvas.beamEndX = 208;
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
            // Death takes one frame: the boss switches off, leaves three debris objects in bullets
            // with x from randomInt(posX - 50, posX + 50) and y from randomInt(posY - 80, posY -
            // 200), each carrying all six params, and sets autoScroll with verticalStart cleared.
            actor.active = false;
            GameCanvas.spawnActor(GameCanvas.bullets, GameCanvas.bullets.length, 1, 1, GameResources.randomInt(actor.posX - 50, actor.posX + 50), GameResources.randomInt(actor.posY - 80, actor.posY - 200),
                    actor.width, actor.height, 0, 0, 0, -1, actor.param0, actor.param1, actor.param2, actor.param3, actor.param4, actor.param5);
            GameCanvas.spawnActor(GameCanvas.bullets, GameCanvas.bullets.length, 1, 1, GameResources.randomInt(actor.posX - 50, actor.posX + 50), GameResources.randomInt(actor.posY - 80, actor.posY - 200),
                    actor.width, actor.height, 0, 0, 0, -1, actor.param0, actor.param1, actor.param2, actor.param3, actor.param4, actor.param5);
            GameCanvas.spawnActor(GameCanvas.bullets, GameCanvas.bullets.length, 1, 1, GameResources.randomInt(actor.posX - 50, actor.posX + 50), GameResources.randomInt(actor.posY - 80, actor.posY - 200),
                    actor.width, actor.height, 0, 0, 0, -1, actor.param0, actor.param1, actor.param2, actor.param3, actor.param4, actor.param5);
            GameCanvas.verticalStart = false;
            GameCanvas.autoScroll = true;
            break;

          case 5:
            // State 5 waits for the hero to reach y 1540, the row the beam ends on, then counts 31
            // frames before starting a shake of power 10.
            if (hero.posY >= 1540) {
              actor.timer++;
              if (actor.timer > 30) {
                GameCanvas.shakePower = 10;

                actor.timer = 0;
                GameCanvas.verticalStart = false;

                actor.setState(6);
              }
            }
            break;
          case 6:
            // State 6 holds until shakePower has come down to 0 or less, then waits 21 more frames
            // before the first hop; this state does not lower shakePower itself.
            if (GameCanvas.shakePower <= 0) {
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
            actor.advanceFrame(true, 3, GameResources.enemyFlags[actor.kind]);
            // From the state 2 value 208, 3 px per frame takes beamEndX to 97 on the 37th frame,
            // the first value under 100, and the boss returns to state 2. The state change comes
            // before the hit test, so that last frame can still hurt.
            GameCanvas.beamEndX -= 3;
            if (GameCanvas.beamEndX < 100) {
              actor.setState(2);
            }

            // beam from the actor to (beamEndX, beamEndY) against the four edges of the player box
            if (GameResources.segmentsIntersect(hero.posX - (hero.width >> 1), hero.posY - hero.height, hero.posX - (hero.width >> 1), hero.posY, actor.posX, actor.posY - actor.height + 29, GameCanvas.beamEndX, GameCanvas.beamEndY)
                    || GameResources.segmentsIntersect(hero.posX - (hero.width >> 1), hero.posY, hero.posX + (hero.width >> 1), hero.posY, actor.posX, actor.posY - actor.height + 29, GameCanvas.beamEndX, GameCanvas.beamEndY)
                    || GameResources.segmentsIntersect(hero.posX + (hero.width >> 1), hero.posY - hero.height, hero.posX + (hero.width >> 1), hero.posY, actor.posX, actor.posY - actor.height + 29, GameCanvas.beamEndX, GameCanvas.beamEndY)
                    || GameResources.segmentsIntersect(hero.posX - (hero.width >> 1), hero.posY - hero.height, hero.posX + (hero.width >> 1), hero.posY - hero.height, actor.posX, actor.posY - actor.height + 29, GameCanvas.beamEndX, GameCanvas.beamEndY)) {
              // The four tests cover the left, bottom, right and top edges in that order, against
              // the segment from (posX, posY - height + 29), the point draw starts its lines from,
              // and any one crossing counts. The hero is pushed to side 0 when left of beamEndX
              // and side 1 otherwise, with weights[0][0] as takeDamage's second argument.
              hero.takeDamage((byte) (hero.posX < GameCanvas.beamEndX ? 0 : 1), weights[0][0]);
            }


            if (actor.hp <= 0) {
              actor.setState(4);
            }
            break;

          case 8:
            actor.advanceFrame(true, 3, GameResources.enemyFlags[actor.kind]);
            // The rightward sweep mirrors state 7: from 112 it passes 220 on the 37th frame, at
            // 223.
            GameCanvas.beamEndX += 3;
            if (GameCanvas.beamEndX > 220) {
              actor.setState(2);
            }

            if (GameResources.segmentsIntersect(hero.posX - (hero.width >> 1), hero.posY - hero.height, hero.posX - (hero.width >> 1), hero.posY, actor.posX, actor.posY - actor.height + 29, GameCanvas.beamEndX, GameCanvas.beamEndY)
                    || GameResources.segmentsIntersect(hero.posX - (hero.width >> 1), hero.posY, hero.posX + (hero.width >> 1), hero.posY, actor.posX, actor.posY - actor.height + 29, GameCanvas.beamEndX, GameCanvas.beamEndY)
                    || GameResources.segmentsIntersect(hero.posX + (hero.width >> 1), hero.posY - hero.height, hero.posX + (hero.width >> 1), hero.posY, actor.posX, actor.posY - actor.height + 29, GameCanvas.beamEndX, GameCanvas.beamEndY)
                    || GameResources.segmentsIntersect(hero.posX - (hero.width >> 1), hero.posY - hero.height, hero.posX + (hero.width >> 1), hero.posY - hero.height, actor.posX, actor.posY - actor.height + 29, GameCanvas.beamEndX, GameCanvas.beamEndY)) {
              hero.takeDamage((byte) (hero.posX < GameCanvas.beamEndX ? 0 : 1), weights[0][0]);
            }


            if (actor.hp <= 0) {
              actor.setState(4);
            }
            break;
          case 9:
            actor.advanceFrame(true, 1, GameResources.enemyFlags[actor.kind]);

            // State 9 plays animation 1 until any running shake has ended, then sets verticalStart
            // and starts the quake of state 10.
            if (GameCanvas.shakePower <= 0) {
              GameCanvas.verticalStart = true;
              actor.setState(10);
            }

            if (actor.hp <= 0) {
              actor.setState(4);
            }
            break;
          case 10:
            actor.advanceFrame(true, 3, GameResources.enemyFlags[actor.kind]);

            // Setting shakePower to 2 on every frame keeps a light shake going for the 86 frames,
            // and clearing verticalStart at the end undoes what state 9 set.
            GameCanvas.shakePower = 2;

            actor.timer++;
            if (actor.timer > 85) {
              actor.timer = 0;
              actor.setState(2);
              GameCanvas.verticalStart = false;
            }


            if (actor.hp <= 0) {
              actor.setState(4);
            }
            break;
        }
        break;
      }
      // Kind 3 is a flier: state 0 waits off screen for the camera and releases a kind 7 object,
      // state 2 flies a bending path, and states 16 to 20 dive at the hero, bob alongside it, pull
      // away and wait before diving again. States 21, 22 and 23 are scripted starts, and states 3
      // and 4 handle hits and death.
      case 3: {
        Item actor = this;
        // Outside state 0 the animation runs here, once per frame, for every state, since no case
        // below calls advanceFrame; contact hurts the hero on every frame except in state 22, with
        // things[1] as takeDamage's second argument.
        if (actor.state != 0) {
          actor.advanceFrame(true, 0, GameResources.enemyFlags[actor.kind]);
          if ((actor.state != 22) && GameCanvas.actorsOverlap(actor, hero)) {
            hero.takeDamage((byte) (hero.posX < actor.posX ? 0 : 1), things[1]);
          }
        }
        switch (actor.state) {
          // A state not listed below, such as 1, gets only the shared animation and contact above.
          default:
            return;
          case 0:
            // param4 picks one of four variants (0 to 3) of this enemy.
            switch (actor.param4) {
              case 0:
              case 1:
                // variants 0/1 trigger while x lies 50 to 100 px left of cameraX. variants 2/3 trigger
                // while x lies between cameraX - 60 and cameraX + 290.
                if ((GameCanvas.cameraX - 50 > actor.posX) && (GameCanvas.cameraX < actor.posX + 100)) {

                  actor.setState(2);
                  // This spawn goes through spawnActor into monsters and is separate from the
                  // fixed-slot init below, so both can happen in the same frame.
                  GameCanvas.spawnActor(GameCanvas.monsters, GameCanvas.monsters.length, 7, 4, GameCanvas.cameraX + 20, 160, 0, 0, 0, 0, 0, 0, 0, -1, -1, -1, -1, -1);
                }
                break;


              case 2:
              case 3:
                if ((GameCanvas.cameraX + 240 + 50 > actor.posX) && (GameCanvas.cameraX + 240 < actor.posX + 300)) {

                  actor.setState(2);
                  GameCanvas.spawnActor(GameCanvas.monsters, GameCanvas.monsters.length, 7, 4, GameCanvas.cameraX - 30 + 240, 160, 0, 0, 0, 0, 0, 0, 0, -1, -1, -1, -1, -1);
                }
                break;

            }

            // The fixed-slot refill pairs variants 0/2 with the left window and 1/3 with the
            // right, while the trigger switch above pairs 0/1 and 2/3. Each break here leaves the
            // state switch as soon as a slot is filled.
            if ((actor.param4 == 0) || (actor.param4 == 2)) {
              if ((GameCanvas.cameraX - 50 > actor.posX) && (GameCanvas.cameraX < actor.posX + 100)) {
                if (!GameCanvas.monsters[GameCanvas.monsters.length - 2].active) {
                  GameCanvas.monsters[GameCanvas.monsters.length - 2].init(7, 4, GameCanvas.cameraX + 20, 160, 0, 0, 0, 0, 0, 0, 0, -1, -1, -1, -1, -1);
                  break;
                }
              }
            }

            // Variants 0 and 2 stop here; variants 1 and 3 go on to the right-window test, whose
            // bound of cameraX + 340 reaches 50 px further than the trigger's cameraX + 290.
            if ((actor.param4 != 1) && (actor.param4 != 3)) {
              break;
            }
            if (((GameCanvas.cameraX + 100 + 240) > actor.posX) && ((GameCanvas.cameraX + 240) < actor.posX + 300)) {
              if (!GameCanvas.monsters[GameCanvas.monsters.length - 1].active) {
                GameCanvas.monsters[GameCanvas.monsters.length - 1].init(7, 4, GameCanvas.cameraX - 30 + 240, 160, 0, 0, 0, 0, 0, 0, 0, -1, -1, -1, -1, -1);
                break;
              }
            }

            break;
          case 2:
            // Horizontal speed is speedX, plus chaseScrollSpeed in chaseMode, so speedX 4 with
            // scroll 2 moves the actor 6 px per frame.
            actor.posX += GameCanvas.chaseMode ? GameCanvas.chaseScrollSpeed + actor.speedX : actor.speedX;
            actor.timer++;
            // timer is incremented twice per frame, so the 25 threshold is reached after 13
            // frames. On each such step, speedY changes by one according to variant.
            actor.posY += actor.speedY;
            actor.timer++;
            if (actor.timer >= 25) {
              actor.timer = 0;
              // Every 13 frames variants 0 and 2 lower speedY by one and variants 1 and 3 raise it
              // by one, so the path keeps bending: starting from speedY 0, variant 1 adds 1 to
              // posY per frame after 13 frames and 2 after 26.
              switch (actor.param4) {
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
            // Only passing 50 px beyond the right edge of the view ends the flight.
            if (actor.posX > GameCanvas.cameraX + 240 + 50) {
              actor.active = false;
            }
            break;
          case 3:
            // This is a one-frame relay. It goes to the death state 4 only when hp is negative,
            // otherwise back to prevState.
            actor.setState(actor.hp < 0 ? 4 : actor.prevState);
            actor.posX += GameCanvas.chaseScrollSpeed;
            break;
          case 4:
            actor.active = false;
            GameCanvas.spawnActor(GameCanvas.bullets, GameCanvas.bullets.length, 1, 1, actor.posX, actor.posY - 20, actor.width, actor.height, 0, 0, 0, -1, actor.param0, actor.param1, actor.param2, actor.param3, -1, -1);
            break;
          case 16:
            // When chaseMode is set, the trigger box grows from 100 x 120 to 200 x 300.
            if (GameResources.distance(actor.posX, hero.posX) < (GameCanvas.chaseMode ? 200 : 100)) {
              if (GameResources.distance(actor.posY, hero.posY) < (GameCanvas.chaseMode ? 300 : 120)) {
                if (hero.posY > actor.posY + 10) {
                  actor.setState(17);
                  actor.facing = (byte) (hero.posX < actor.posX ? 0 : 1);
                }
              }
            }
            break;
          case 17:
            // The dive moves 7 px per frame and is clamped exactly 30 px above the hero's posY;
            // from 60 px above it takes 5 frames, the fifth step reaching 35 and being clamped to
            // 30.
            actor.posY += 7;
            if (actor.posY > (hero.posY - 30)) {
              actor.posY = hero.posY - 30;
              actor.setState(18);
            }
            break;

          case 18:

            // In chaseMode the scroll offset is added on top of the 3 px drift. Otherwise the
            // drift is +4 right or -3 left.
            actor.posX = GameCanvas.chaseMode ? (actor.facing == 1 ? (actor.posX + 3) : (actor.posX - 3)) + GameCanvas.chaseScrollSpeed : ((actor.facing == 1) ? (actor.posX + 4) : (actor.posX - 3));

            // The bob repeats every 17 frames: timer 1 to 8 adds 4 px each frame, 9 to 16 takes
            // them back, and 17 resets timer without moving, so the net drift is zero.
            actor.timer++;
            if ((actor.timer > 0) && (actor.timer <= 8)) {
              actor.posY += 4;
            } else if (actor.timer > 8 && actor.timer <= 16) {
              actor.posY -= 4;
            } else {
              actor.timer = 0;
            }

            // When both gaps are under 20 px the flier breaks off.
            if ((GameResources.distance(actor.posX, hero.posX) < 20)
                    && (GameResources.distance(actor.posY, hero.posY) < 20)) {
              actor.setState(19);
            }
            break;

          case 19:

            // The break-off rises 5 px and moves 5 px sideways per frame until timer passes 20, to
            // the left when phase is 1 and to the right otherwise.
            if (actor.phase == 1) {
              actor.posY -= 5;
              actor.posX -= 5;
            } else {
              actor.posY -= 5;
              actor.posX += 5;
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


            // phase flips on each of the 11 frames of this wait, an odd count, so every pass
            // through state 20 leaves it inverted and the next break-off in state 19 goes the
            // other way.
            if (actor.phase == 1) {
              actor.phase = 0;
            } else {
              actor.phase = 1;
            }
            break;

          case 21:
            // State 21 waits for the hero to be left of x 570, then state 22 moves the actor by
            // -speedX and -speedY every frame with no exit and, as the check above shows, no
            // contact damage.
            if (hero.posX < 570) {
              actor.setState(22);
            }
            break;

          case 22:
            actor.posX -= actor.speedX;
            actor.posY -= actor.speedY;
            break;

          case 23:
            // State 23 waits until hero.posY is under posY + 100, then releases a kind 7 object 80
            // px left or 50 px right depending on facing and 30 px lower, and starts the dive.
            if (hero.posY < actor.posY + 100) {
              GameCanvas.spawnActor(GameCanvas.monsters, GameCanvas.monsters.length, 7, 4, actor.facing == 0 ? actor.posX - 80 : actor.posX + 50, actor.posY + 30, 0, 0, 0, 0, 0, 0, 0, -1, -1, -1, -1, -1);
              actor.setState(17);
            }
            break;
        }
        break;
      }

      // Kind 4 is a ground enemy that idles, sometimes wanders, closes in on a hero at its exact y
      // and strikes. Most states set the collision box every frame because the strike in state 2
      // widens it to 60 x 50 and the others shrink it back to 50 x 20.
      case 4: {
        Item actor = this;

        // nextState is shared scratch for the states that choose between idle, chase and wander.
        byte nextState;

        switch (actor.state) {
          case 0:
            actor.setSize(50, 20);

            actor.advanceFrame(true, 1, GameResources.enemyFlags[actor.kind]);

            // The chase needs the hero under 100 px away horizontally and at exactly the same
            // posY; otherwise state 5 is picked when randomInt(1, 10) returns 5 and state 0 is
            // kept.
            if ((GameResources.distance(actor.posX, hero.posX) < 100) && (actor.posY == hero.posY)) {
              nextState = 1;
            } else {
              nextState = (byte) (GameResources.randomInt(1, 10) == 5 ? 5 : 0);
            }
            actor.setState(nextState);

            break;

          case 1:
            actor.setSize(50, 20);

            actor.advanceFrame(true, 1, GameResources.enemyFlags[actor.kind]);
            actor.facing = (byte) (actor.posX < hero.posX ? 1 : 0);
            actor.moveHorizontal(actor.posX < hero.posX ? actor.speedX : -actor.speedX);

            // The strike starts when the gap is at most half of both widths: actor width 50 and
            // hero width 20 give 25 + 10 = 35 px.
            if (GameResources.distance(actor.posX, hero.posX) <= (actor.width >> 1) + (hero.width >> 1)
                    && (actor.posY == hero.posY)) {
              actor.setState(2);
            }
            break;

          case 2:
            // The strike widens the box to 60 x 50 and calls advanceFrame with false as its first
            // argument.
            actor.setSize(60, 50);

            nextState = 0;
            if (actor.advanceFrame(false, 2, GameResources.enemyFlags[actor.kind])) {
              // Once advanceFrame returns true, the attack holds 21 more frames before going back
              // to idle.
              actor.timer++;
              if (actor.timer > 20) {
                actor.timer = 0;
                actor.setState(nextState);
              }
            }
            // Contact is tested only when phase passes 10, once every 11 frames, so a hero
            // standing in the box is hit at most once per 11 frames, with things[3] as
            // takeDamage's second argument.
            actor.phase++;
            if (actor.phase > 10) {
              actor.phase = 0;
              if (GameCanvas.actorsOverlap(actor, hero)) {
                hero.takeDamage((byte) (hero.posX < actor.posX ? 0 : 1), things[3]);
              }
            }
            break;

          case 3:
            actor.setSize(50, 20);

            if (actor.advanceFrame(true, 3, GameResources.enemyFlags[actor.kind])) {
              // Only hp below 0 leads to the death state 7; hp of exactly 0 returns to idle.
              actor.setState(actor.hp < 0 ? 7 : 0);
            }

            break;

          case 4:
            actor.setSize(50, 20);

            actor.advanceFrame(true, 1, GameResources.enemyFlags[actor.kind]);
            if ((GameResources.distance(actor.posX, hero.posX) < 100) && (actor.posY == hero.posY)) {
              nextState = 1;
            } else {
              nextState = (byte) (GameResources.randomInt(1, 10) == 5 ? 5 : 0);
            }
            actor.setState(nextState);
            // State 4 is the idle check of state 0 plus a burst; it always moves to 0, 1 or 5, so
            // the burst happens once per entry.
            actor.spawnBurst();
            break;

          case 5:
            actor.setSize(50, 20);

            actor.advanceFrame(true, 1, GameResources.enemyFlags[actor.kind]);
            // Wandering re-rolls every frame: state 5 is kept only when randomInt(1, 10) returns
            // 5, facing becomes 0 when randomInt(1, 3) returns 1 and 1 otherwise, and the actor
            // steps 2 px that way.
            nextState = (byte) (GameResources.randomInt(1, 10) == 5 ? 5 : 0);
            actor.setState(nextState);
            actor.facing = (byte) (GameResources.randomInt(1, 3) == 1 ? 0 : 1);
            actor.moveHorizontal(actor.facing == 1 ? 2 : -2);
            break;

          case 6:
            actor.setSize(50, 20);

            actor.advanceFrame(true, 0, GameResources.enemyFlags[actor.kind]);

            // State 6 calls moveAirborne(0, 10) every frame and has no exit of its own.
            actor.moveAirborne(0, 10);
            break;

          case 7:
            actor.setSize(50, 20);

            actor.active = false;
            actor.spawnBurstWithDrops();
            break;


          case 22:
            actor.setSize(50, 20);

            actor.advanceFrame(true, 0, GameResources.enemyFlags[actor.kind]);
            // States 22 and 23 each last one frame: 22 goes back to idle, and 23 bursts and starts
            // the chase without setting the box, which state 1 sets on the next frame.
            actor.setState(0);
            break;

          case 23:
            actor.advanceFrame(true, 1, GameResources.enemyFlags[actor.kind]);
            actor.spawnBurst();
            actor.setState(1);
            break;
        }
        break;
      }

      // Kind 5 patrols between param0 and param1 in state 1 and hurts the hero on contact. A hit
      // plays state 3; with hp below 0 it shrinks its box to 40 x 10 in state 4, then plays
      // animation 3 in state 2 and resumes the patrol. After the state step, and whatever the
      // state, it refreshes GameCanvas.touchedTrap.
      case 5: {
        Item actor = this;

        switch (actor.state) {
          case 1:
            // The patrol box is 22 x 50; state 4 replaces it with 40 x 10 and state 1 restores it.
            actor.setSize(22, 50);

            actor.advanceFrame(true, 0, GameResources.enemyFlags[actor.kind]);
            // param0 and param1 are the patrol bounds. The enemy turns when x leaves them, so it
            // may pass a bound by up to speedX.
            if (actor.posX < actor.param0) {
              actor.facing = 1;
            } else if (actor.posX > actor.param1) {
              actor.facing = 0;
            }
            actor.moveHorizontal(actor.facing == 1 ? actor.speedX : -actor.speedX);

            byte knockback = things[4];
            // Contact is checked on every patrol frame with things[4] as takeDamage's second
            // argument; the first argument is 0 when the hero is left of the actor.
            if (GameCanvas.actorsOverlap(actor, hero)) {
              hero.takeDamage((byte) (hero.posX < actor.posX ? 0 : 1), knockback);
            }

            break;

          case 2:
            if (actor.advanceFrame(true, 3, GameResources.enemyFlags[actor.kind])) {
              actor.setState(1);
            }
            break;

          case 3:
            if (actor.advanceFrame(true, 1, GameResources.enemyFlags[actor.kind])) {
              // Only hp below 0 leads to state 4; hp of exactly 0 resumes the patrol.
              actor.setState(actor.hp < 0 ? 4 : 1);
            }
            break;
          case 4:
            actor.setSize(40, 10);

            if (actor.advanceFrame(false, 2, GameResources.enemyFlags[actor.kind])) {
              // subTimer counts only once advanceFrame returns true; 161 frames pass before state
              // 2.
              actor.subTimer++;
              if (actor.subTimer > 160) {
                actor.subTimer = 0;
                actor.setState(2);
              }
            }
            break;
        }


        // touchedTrap is recomputed every frame from whatever type collides with this actor; it is
        // true only for types 17 and 23.
        if ((GameCanvas.findTouchingType(actor) != 17) && (GameCanvas.findTouchingType(actor) != 23)) {
          // Every kind 5 actor writes this single static flag on every frame, so the value left
          // after a frame comes from whichever kind 5 actor was updated last.
          GameCanvas.touchedTrap = false;
        } else {
          GameCanvas.touchedTrap = true;
        }
        break;
      }

      // Kinds 6, 7 and 8 are bosses with their own methods, each keeping hero in a local and
      // working on this directly.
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

  /**
   * Kind 6 boss: after the hero reaches y 559 it slides in to x 90, y 416 and waits in state 5
   * while draw plays a sequence and picks the next state. Above half of thresholds[1] that is
   * state 8, leading to shot volleys in state 2 or, after a two-shot volley, to the climb in state
   * 9; below half, draw sends it straight to 9. The climb to y 330 leads to the column drop (state
   * 10, below half) or the stomp (13 to 16), which returns to y 416 and to state 7, or to the
   * volleys of state 12 below half.
   */
  private void updateBehaviorB() {
    Player2 hero = GameCanvas.hero;
    switch (this.state) {
      case 0:
      {
        // The intro waits for the hero to reach y 559, then 51 more frames.
        if (hero.posY >= 559) {
          this.timer++;
          if (this.timer > 50) {
            // Starting the slide-in with timer 8 feeds the paint countdown for state 6. Paint
            // draws bossImages[timer] and lowers timer every third paint. Update only animates the
            // sprite once timer reaches 0.
            this.timer = 8;
            this.setState(6);
          }
        }
        break;
      }
      case 1:
        // Below half of thresholds[1] (150 of 300, for example), the boss goes to the column volley,
        // state 10, instead of state 2.
        if (this.advanceFrame(true, 1, GameResources.enemyFlags[this.kind])) {
          // hp exactly at half, such as 150 of 300, takes state 2.
          this.setState(this.hp < (thresholds[1] >> 1) ? 10 : 2);
        }
        break;

      case 2:
        this.advanceFrame(true, 2, GameResources.enemyFlags[this.kind]);

        this.timer++;
        // Every 31 frames a volley leaves 25 px right of and 60 px below posX, posY; the side that
        // draw last chose decides three shots (subtypes 0 to 2) or two (3 and 4), and after the
        // third volley the boss moves to state 3.
        if (this.timer > 30) {
          this.timer = 0;
          if (this.side == 1) {    // three shots
            GameCanvas.spawnActor(GameCanvas.specials, GameCanvas.specials.length, 3, 0, this.posX + 25, this.posY + 60, 10, 10, 5, 5, -1, 0, -1, -1, -1, -1, -1, -1);
            GameCanvas.spawnActor(GameCanvas.specials, GameCanvas.specials.length, 3, 1, this.posX + 25, this.posY + 60, 10, 10, 5, 5, -1, 0, -1, -1, -1, -1, -1, -1);
            GameCanvas.spawnActor(GameCanvas.specials, GameCanvas.specials.length, 3, 2, this.posX + 25, this.posY + 60, 10, 10, 5, 5, -1, 0, -1, -1, -1, -1, -1, -1);
          } else {    // two shots
            // subTimer 1 records that a two-shot volley happened, so the next pass through state 8
            // climbs to state 9 instead of volleying; the stomp clears it in state 15.
            this.subTimer = 1;
            GameCanvas.spawnActor(GameCanvas.specials, GameCanvas.specials.length, 3, 3, this.posX + 25, this.posY + 60, 10, 10, 5, 5, -1, 0, -1, -1, -1, -1, -1, -1);
            GameCanvas.spawnActor(GameCanvas.specials, GameCanvas.specials.length, 3, 4, this.posX + 25, this.posY + 60, 10, 10, 5, 5, -1, 0, -1, -1, -1, -1, -1, -1);
          }
          this.cycle++;    // keep track of times attack was initiated
          if (this.cycle > 2) {
            this.cycle = 0;
            this.setState(3);
          }
        }
        break;

      case 3:
        // After animation 3 the boss waits until timer passes 10 and returns to state 5 for
        // another draw-driven sequence.
        if (this.advanceFrame(true, 3, GameResources.enemyFlags[this.kind])) {
          this.timer++;
          if (this.timer > 10) {
            this.timer = 0;
            this.setState(5);
          }
        }
        break;

      case 4:
        // Starting from timer 0, three debris objects spawn on each frame that timer is below 8:
        // frames 1 to 7 and again on the 31st, when timer has just been reset, 24 in all. On that
        // 31st frame the boss switches off and, while maxLevel is below 3, spawns kind 10 at posX
        // + 30.
        this.timer++;
        if (this.timer > 30) {
          this.timer = 0;
          this.active = false;
          if (GameCanvas.maxLevel < 3) {
            // Spawning the next enemy depends on maxLevel being below 3.
            GameCanvas.spawnActor(GameCanvas.monsters, GameCanvas.monsters.length, 10, 8, this.posX + 30, this.posY, 40, 40, 8, 8, 0, 0, 4, -1, -1, -1, -1, -1);
          }
        }
        if (this.timer < 8) {
          GameCanvas.spawnActor(GameCanvas.bullets, GameCanvas.bullets.length, 1, 1, GameResources.randomInt(this.posX - 50, this.posX + 50), GameResources.randomInt(this.posY - 80, this.posY - 200), this.width, this.height, 0, 0, 0, -1, this.param0, this.param1, this.param2, this.param3, this.param4, this.param5);
          GameCanvas.spawnActor(GameCanvas.bullets, GameCanvas.bullets.length, 1, 1, GameResources.randomInt(this.posX - 50, this.posX + 50), GameResources.randomInt(this.posY - 80, this.posY - 200), this.width, this.height, 0, 0, 0, -1, this.param0, this.param1, this.param2, this.param3, this.param4, this.param5);
          GameCanvas.spawnActor(GameCanvas.bullets, GameCanvas.bullets.length, 1, 1, GameResources.randomInt(this.posX - 50, this.posX + 50), GameResources.randomInt(this.posY - 80, this.posY - 200), this.width, this.height, 0, 0, 0, -1, this.param0, this.param1, this.param2, this.param3, this.param4, this.param5);
        }
        break;

      case 5:
        // The update branch for state 5 is empty; draw advances the sequence and sets the next
        // state, so the boss stays here until painted.
        break;

      case 6:    // slide in
        // The slide-in moves 1 px down and 2 px sideways per frame, facing 0 adding to x and
        // facing 1 subtracting, turning below x 30 and above x 150, until y 416, then snaps to x
        // 90.
        if (this.posY >= 416) {
          this.posY = 416;
          this.posX = 90;
          this.setState(7);
        } else {
          if (this.posX < 30) {
            this.facing = 0;
          }
          if (this.posX > 150) {
            this.facing = 1;
          }
          this.posX = this.facing == 0 ? this.posX + 2 : this.posX - 2;
          this.posY++;
        }
        if (this.timer == 0) {
          this.advanceFrame(true, 0, GameResources.enemyFlags[this.kind]);
        }
        break;

      case 7:
        this.advanceFrame(true, 0, GameResources.enemyFlags[this.kind]);
        // Once in place the boss animates until timer passes 10, then hands over to draw in state
        // 5.
        this.timer++;
        if (this.timer > 10) {
          this.timer = 0;
          this.setState(5);
        }
        break;

      case 8:
        this.advanceFrame(true, 0, GameResources.enemyFlags[this.kind]);
        // State 8 idles 31 frames; subTimer set by a two-shot volley sends it to the climb in
        // state 9, otherwise to another volley round in state 2.
        this.timer++;
        if (this.timer > 30) {
          this.timer = 0;
          this.setState(this.subTimer == 1 ? 9 : 2);
        }
        break;

      case 9:    // slide out
        this.advanceFrame(true, 0, GameResources.enemyFlags[this.kind]);
        // The climb is the slide-in in reverse, 1 px up per frame to y 330; the decrement after
        // the if also runs on the clamping frame, so posY is 329 when the next state starts.
        if (this.posY <= 330) {
          this.posY = 330;
          this.setState(this.hp < (thresholds[1] >> 1) ? 10 : 13);
        } else {
          if (this.posX < 30) {
            this.facing = 0;
          }
          if (this.posX > 150) {
            this.facing = 1;
          }
          this.posX = this.facing == 0 ? this.posX + 2 : this.posX - 2;
        }
        this.posY--;
        break;

      case 10:
        this.advanceFrame(true, 2, GameResources.enemyFlags[this.kind]);
        // safeSlot is drawn again every frame, and only the value drawn on the volley frame is
        // used.
        byte safeSlot = (byte) GameResources.randomInt(0, 6);    // slots safeSlot and safeSlot + 1 stay free
        this.timer++;
        if (this.timer > 40) {
          this.timer = 0;
          // Every 41 frames a volley spawns kind 37 columns, 27 x 33, in the slots other than the
          // two free ones, 27 px apart from cameraX + 30; with safeSlot 3 the gap covers x cameraX
          // + 111 and cameraX + 138. After three volleys the boss clears its counters and waits in
          // state 17.
          for (int slot = 0; slot < 8; slot++) {
            if (slot != safeSlot && slot != safeSlot + 1) {
              GameCanvas.spawnActor(GameCanvas.monsters, GameCanvas.monsters.length, 37, 0, GameCanvas.cameraX + 14 + 16 + (slot * 27), GameCanvas.cameraY + 100, 27, 33, 10, 10, 0, 0, -1, -1, -1, -1, -1, -1);
            }
          }
          this.cycle++;
          if (this.cycle > 2) {
            this.cycle = 0;
            this.timer = 0;
            this.subCounter = 0;
            this.setState(17);
          }
        }
        break;

      case 11:
        this.advanceFrame(true, 0, GameResources.enemyFlags[this.kind]);
        // State 11 descends like the slide-in, but on arrival flips side and fires from state 12.
        if (this.posY >= 416) {
          this.posY = 416;
          this.posX = 90;
          if (this.side == 1) {
            this.side = 0;
          } else {
            this.side = 1;
          }
          this.setState(12);
        } else {
          if (this.posX < 30) {
            this.facing = 0;
          }
          if (this.posX > 150) {
            this.facing = 1;
          }
          this.posX = this.facing == 0 ? this.posX + 2 : this.posX - 2;
          this.posY++;
        }
        break;

      case 12:
        this.advanceFrame(true, 2, GameResources.enemyFlags[this.kind]);
        this.timer++;
        if (this.timer > 10) {
          this.timer = 0;
          // Volleys come every 11 frames: side 1 fires all five subtypes 0 to 4 and side 0 fires 0
          // to 2; after three volleys the boss climbs in state 9.
          if (this.side == 1) {
            GameCanvas.spawnActor(GameCanvas.specials, GameCanvas.specials.length, 3, 0, this.posX + 25, this.posY + 60, 10, 10, 5, 5, -1, 0, -1, -1, -1, -1, -1, -1);
            GameCanvas.spawnActor(GameCanvas.specials, GameCanvas.specials.length, 3, 1, this.posX + 25, this.posY + 60, 10, 10, 5, 5, -1, 0, -1, -1, -1, -1, -1, -1);
            GameCanvas.spawnActor(GameCanvas.specials, GameCanvas.specials.length, 3, 2, this.posX + 25, this.posY + 60, 10, 10, 5, 5, -1, 0, -1, -1, -1, -1, -1, -1);
            GameCanvas.spawnActor(GameCanvas.specials, GameCanvas.specials.length, 3, 3, this.posX + 25, this.posY + 60, 10, 10, 5, 5, -1, 0, -1, -1, -1, -1, -1, -1);
            GameCanvas.spawnActor(GameCanvas.specials, GameCanvas.specials.length, 3, 4, this.posX + 25, this.posY + 60, 10, 10, 5, 5, -1, 0, -1, -1, -1, -1, -1, -1);
          } else {
            GameCanvas.spawnActor(GameCanvas.specials, GameCanvas.specials.length, 3, 0, this.posX + 25, this.posY + 60, 10, 10, 5, 5, -1, 0, -1, -1, -1, -1, -1, -1);
            GameCanvas.spawnActor(GameCanvas.specials, GameCanvas.specials.length, 3, 1, this.posX + 25, this.posY + 60, 10, 10, 5, 5, -1, 0, -1, -1, -1, -1, -1, -1);
            GameCanvas.spawnActor(GameCanvas.specials, GameCanvas.specials.length, 3, 2, this.posX + 25, this.posY + 60, 10, 10, 5, 5, -1, 0, -1, -1, -1, -1, -1, -1);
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
        // The boss closes on hero.posX - 10 at 3 px per frame and clamps so it never overshoots;
        // from x 50 with the hero at 100 it passes 53, 56, up to 89, and clamps 92 to 90 on the
        // 14th frame, then goes to state 14.
        if (this.posX <= hero.posX - 10) {
          this.posX += 3;
          if (this.posX >= hero.posX - 10) {
            this.posX = hero.posX - 10;
          }
        }
        if (this.posX > hero.posX - 10) {
          this.posX -= 3;
          if (this.posX <= hero.posX - 10) {
            this.posX = hero.posX - 10;
          }
        }
        if (this.posX == hero.posX - 10) {
          this.setState(14);
        }
        break;

      case 14:
        // After the pause the stomp starts; liftTimer 10 feeds the image countdown that draw shows
        // in state 15.
        this.timer++;
        if (this.timer > 10) {
          this.timer = 0;
          this.liftTimer = 10;
          this.setState(15);
        }
        break;

      case 15:
        // The stomp falls 20 px per frame to the floor at y 510: from 416 that is 436, 456, 476,
        // 496, then 516 clamped to 510 on the fifth frame.
        this.posY += 20;
        if (this.posY > 510) {
          this.posY = 510;
          this.timer++;
          // timer counts only on the floor, so timer 1 is the landing frame: the shake and the
          // single overlap check happen there, with weights[1][1] as takeDamage's second argument,
          // and 61 floor frames later the boss rises.
          if (this.timer == 1) {
            GameCanvas.shakePower = 6;
            if (GameCanvas.actorsOverlap(this, hero)) {
              hero.takeDamage((byte) (hero.posX < this.posX ? 0 : 1), weights[1][1]);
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
        // The rise moves 1 px up per frame with the same zigzag back to y 416 and x 90, flips
        // side, then fires from state 12 below half of thresholds[1] or idles into state 7
        // otherwise.
        if (this.posY <= 416) {
          this.posY = 416;
          this.posX = 90;
          if (this.side == 1) {
            this.side = 0;
          } else {
            this.side = 1;
          }
          this.setState(this.hp < (thresholds[1] >> 1) ? 12 : 7);
        } else {
          if (this.posX < 30) {
            this.facing = 0;
          }
          if (this.posX > 150) {
            this.facing = 1;
          }
          this.posX = this.facing == 0 ? this.posX + 2 : this.posX - 2;
          this.posY--;
        }
        this.advanceFrame(true, 0, GameResources.enemyFlags[this.kind]);
        break;

      case 17:
        // A 31-frame pause after the column drop before the boss starts tracking the hero.
        this.timer++;
        if (this.timer > 30) {
          this.timer = 0;
          this.setState(13);
        }
        break;
    }
  }

  /**
   * Kind 7 boss: it drifts in state 0 for 51 frames, then in state 8 picks its next attack by
   * health band: an aimed shot after moving to the side away from the hero (state 1), two kind 14
   * objects and a stream of falling objects (states 2 and 3, then the drop in 5), or a ring of
   * eight shots (10) alternating with dashes (11). Most states end with the hp test that leads to
   * death in state 7; the remaining states are scripted poses and exits.
   */
  private void updateBehaviorC() {
    Player2 hero = GameCanvas.hero;
    switch (this.state) {
      default:
        return;

      case 0:
        this.advanceFrame(true, 0, GameResources.enemyFlags[this.kind]);
        this.timer++;
        if (this.timer > 50) {
          this.timer = 0;
          this.setState(8);
        }
        // The drift stays inside the view: facing turns to 1 within 60 px of the left edge and to
        // 0 within 60 px of the right, and cycle switches direction at cameraY + 80 and cameraY +
        // 160, cycle 0 lowering posY by speedY each frame and 1 raising it.
        if (this.posX < GameCanvas.cameraX + 60) {
          this.facing = 1;
        } else if (this.posX > (GameCanvas.cameraX + 240) - 60) {
          this.facing = 0;
        }
        if (this.posY < GameCanvas.cameraY + 80) {
          this.cycle = 1;
        } else if (this.posY > GameCanvas.cameraY + 160) {
          this.cycle = 0;
        }
        this.posX = this.facing == 0 ? this.posX - this.speedX : this.posX + this.speedX;
        this.posY = this.cycle == 0 ? this.posY - this.speedY : this.posY + this.speedY;

        if (this.hp <= 0) {
          this.setState(7);
        }
        break;

      case 1:
        // blink flips on every frame in states 1, 2 and 10, and state 8 later reads it to choose
        // between the ring and a teleport.
        if (this.blink == 0) {
          this.blink = 1;
        } else {
          this.blink = 0;
        }
        if (this.advanceFrame(true, 1, GameResources.enemyFlags[this.kind])) {
          this.setState(9);
          // The shot is kind 4, subtype 0, from the boss position, and is passed hero.posX and the
          // hero's mid-height y; state 9 then rests.
          GameCanvas.spawnActor(GameCanvas.specials, GameCanvas.specials.length, 4, 0, this.posX, this.posY, 24, 24, 10, 10, -1, this.facing, hero.posX, hero.posY - (hero.height >> 1), -1, -1, -1, -1);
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
        if (this.advanceFrame(true, 2, GameResources.enemyFlags[this.kind])) {
          this.setState(3);
          // At the end of animation 2, two kind 14 objects, 15 x 96, appear at fixed x 55 and 315,
          // y 208, and state 3 starts dropping objects.
          GameCanvas.spawnActor(GameCanvas.monsters, GameCanvas.monsters.length, 14, 7, 55, 208, 15, 96, 0, 0, 0, 0, -1, -1, -1, -1, -1, -1);
          GameCanvas.spawnActor(GameCanvas.monsters, GameCanvas.monsters.length, 14, 7, 315, 208, 15, 96, 0, 0, 0, 0, -1, -1, -1, -1, -1, -1);
        }
        if (this.hp <= 0) {
          this.setState(7);
        }
        break;

      case 3:
        this.advanceFrame(true, 3, GameResources.enemyFlags[this.kind]);
        this.timer++;
        // Every 4 frames an object falls from the top of the view, cameraY, at x from
        // randomInt(60, 310), with speed (0, 10) and weights[3][2].
        if (this.timer > 3) {
          this.timer = 0;
          GameCanvas.spawnActor(GameCanvas.specials, GameCanvas.specials.length, 2, 4, GameResources.randomInt(60, 310), GameCanvas.cameraY, 10, 30, 0, 10, weights[3][2], 0, -1, -1, -1, -1, -1, -1);
        }
        this.tick++;
        // tick ends the stream after 250 frames, about 62 objects when timer and tick start at 0,
        // and sets bossIntroDone before the boss drops to the floor in state 5; state 8 clears the
        // flag again when it picks this attack.
        if (this.tick >= 250) {
          this.tick = 0;
          this.setState(5);
          GameCanvas.bossIntroDone = true;
        }
        if (this.hp <= 0) {
          this.setState(7);
        }
        break;

      case 4:
        if (this.advanceFrame(true, 4, GameResources.enemyFlags[this.kind])) {
          this.setState(0);
        }

        if (this.hp <= 0) {
          this.setState(7);
        }
        break;

      case 5:
        this.facing = 0;
        this.advanceFrame(true, 5, GameResources.enemyFlags[this.kind]);
        // The drop adds speedY + 4 to posY per frame down to y 280, then waits 51 frames there
        // before drifting again.
        this.posY += this.speedY + 4;
        if (this.posY > 280) {
          this.posY = 280;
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
        this.advanceFrame(true, 5, GameResources.enemyFlags[this.kind]);
        // States 6 and 20 slide the boss 10 px per frame: right when the hero faces 0 and left
        // when it faces 1.
        this.moveHorizontal(hero.facing == 0 ? 10 : -10);
        break;

      case 7:    // death
        // Only in region 45 does the end of the death animation start the closing cutscene:
        // curtain and cutscene flags are set, the hero changes to state 1, boss and hero are
        // placed at x 192 and 128, and the boss poses in state 19; elsewhere it keeps looping
        // animation 7.
        if (GameCanvas.regionIndex == 45) {
          if (this.advanceFrame(true, 7, GameResources.enemyFlags[this.kind])) {
            this.setState(19);
            GameCanvas.curtainTop = 0;
            GameCanvas.curtainBottom = 160;
            GameCanvas.curtainActive = true;
            GameCanvas.inCutscene = true;
            GameCanvas.cutsceneStep = 45;
            hero.changeState((byte) 1);
            this.posX = 192;
            hero.posX = 128;
          }
        } else {
          this.advanceFrame(true, 7, GameResources.enemyFlags[this.kind]);
        }
        break;

      case 8:
        if (this.advanceFrame(true, 8, GameResources.enemyFlags[this.kind])) {
          // Health is split into thirds of thresholds[3]. With 90, for example: 0..30 is low, 31..60 is
          // middle, and above 60 is high. The low band rains on every fourth pass and otherwise
          // teleports.
          if (this.hp >= 0 && this.hp <= (thresholds[3] / 3)) {
            // In the low band subCounter counts the passes: the first three go to state 2, placing
            // the boss at (180, 110) and clearing bossIntroDone, and the fourth resets the count
            // and teleports for an aimed shot.
            this.subCounter++;
            if (this.subCounter > 3) {
              this.subCounter = 0;
              // With the hero in the left half, up to cameraX + 120, the boss goes to cameraX +
              // 190 facing 0, otherwise to cameraX + 50 facing 1, and in both cases to cameraY +
              // 100.
              if (hero.posX <= GameCanvas.cameraX + 120) {
                this.posX = (GameCanvas.cameraX + 240) - 50;
                this.facing = 0;
              } else if (hero.posX >= (GameCanvas.cameraX + 240) - 120) {
                this.posX = GameCanvas.cameraX + 50;
                this.facing = 1;
              }
              this.setState(1);
              this.posY = GameCanvas.cameraY + 100;

            } else {
              this.setState(2);
              GameCanvas.bossIntroDone = false;
              this.posY = 110;
              this.posX = 180;
            }
          } else if (this.hp <= ((thresholds[3] << 1) / 3) && this.hp > (thresholds[3] / 3)) {
            // The middle band reads blink as the flashing states left it: 0 starts the ring at
            // (176, 100), 1 teleports for an aimed shot.
            if (this.blink == 0) {
              this.setState(10);
              this.posY = 100;
              this.posX = 176;
            } else {
              if (hero.posX <= GameCanvas.cameraX + 120) {
                this.posX = (GameCanvas.cameraX + 240) - 50;
                this.facing = 0;
              } else if (hero.posX >= (GameCanvas.cameraX + 240) - 120) {
                this.posX = GameCanvas.cameraX + 50;
                this.facing = 1;
              }
              this.setState(1);
              this.posY = GameCanvas.cameraY + 100;
            }
          } else {
            // The high band always teleports for an aimed shot.
            if (hero.posX <= GameCanvas.cameraX + 120) {
              this.posX = (GameCanvas.cameraX + 240) - 50;
              this.facing = 0;
            } else if (hero.posX >= (GameCanvas.cameraX + 240) - 120) {
              this.posX = GameCanvas.cameraX + 50;
              this.facing = 1;
            }
            this.setState(1);
            this.posY = GameCanvas.cameraY + 100;
          }
        }
        if (this.hp <= 0) {
          this.setState(7);
        }
        break;

      case 9:
        this.advanceFrame(true, 0, GameResources.enemyFlags[this.kind]);
        // State 9 rests 21 frames after the aimed shot, then drifts again.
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
        // timer is tested before it is incremented. autoScroll goes on at the 41st frame and off
        // when the reset happens on the 81st.
        if (this.timer == 40) {
          GameCanvas.autoScroll = true;
        }
        if (this.timer >= 80) {
          this.timer = 0;
          this.subCounter++;
          // After the third ring the boss drops (state 5). Otherwise it dashes for 10 frames in
          // state 11 (the increment below starts its timer at 1) and comes back for another ring.
          if (this.subCounter > 2) {
            this.subCounter = 0;
            this.setState(5);
            GameCanvas.autoScroll = false;
          } else {
            this.setState(11);
            GameCanvas.autoScroll = false;
          }
        }

        if (this.blink == 0) {
          this.blink = 1;
        } else {
          this.blink = 0;
        }

        this.timer++;
        // After the increment, timer values 5, 9, 13, 17, 21, 25, 29 and 31 each release one kind
        // 4, subtype 2 shot, 75 px out on the axes and 50 px on each axis at the diagonals,
        // measured from the boss's mid-height; the argument after facing numbers them 0 to 7 going
        // counterclockwise on screen from above.
        switch (this.timer) {
          case 5:     // above
            GameCanvas.spawnActor(GameCanvas.specials, GameCanvas.specials.length, 4, 2, this.posX, this.posY - (this.height >> 1) - 50 - 25, 24, 24, 10, 10, -1, 0, 0, -1, -1, -1, -1, -1);
            break;
          case 9:     // upper left
            GameCanvas.spawnActor(GameCanvas.specials, GameCanvas.specials.length, 4, 2, this.posX - 50, this.posY - (this.height >> 1) - 50, 24, 24, 10, 10, -1, 0, 1, -1, -1, -1, -1, -1);
            break;
          case 13:     // left
            GameCanvas.spawnActor(GameCanvas.specials, GameCanvas.specials.length, 4, 2, this.posX - 50 - 25, this.posY - (this.height >> 1), 24, 24, 10, 10, -1, 0, 2, -1, -1, -1, -1, -1);
            break;
          case 17:     // lower left
            GameCanvas.spawnActor(GameCanvas.specials, GameCanvas.specials.length, 4, 2, this.posX - 50, this.posY - (this.height >> 1) + 50, 24, 24, 10, 10, -1, 0, 3, -1, -1, -1, -1, -1);
            break;
          case 21:     // bottom
            GameCanvas.spawnActor(GameCanvas.specials, GameCanvas.specials.length, 4, 2, this.posX, this.posY - (this.height >> 1) + 50 + 25, 24, 24, 10, 10, -1, 0, 4, -1, -1, -1, -1, -1);
            break;
          case 25:     // lower right
            GameCanvas.spawnActor(GameCanvas.specials, GameCanvas.specials.length, 4, 2, this.posX + 50, this.posY - (this.height >> 1) + 50, 24, 24, 10, 10, -1, 0, 5, -1, -1, -1, -1, -1);
            break;
          case 29:     // right
            GameCanvas.spawnActor(GameCanvas.specials, GameCanvas.specials.length, 4, 2, this.posX + 50 + 25, this.posY - (this.height >> 1), 24, 24, 10, 10, -1, 0, 6, -1, -1, -1, -1, -1);
            break;
          case 31:     // upper right
            GameCanvas.spawnActor(GameCanvas.specials, GameCanvas.specials.length, 4, 2, this.posX + 50, this.posY - (this.height >> 1) - 50, 24, 24, 10, 10, -1, 0, 7, -1, -1, -1, -1, -1);
            break;
        }

        this.advanceFrame(true, 3, GameResources.enemyFlags[this.kind]);
        if (this.hp <= 0) {
          this.setState(7);
        }
        break;

      case 11:    // x-dash
        // The dash moves twice speedX per frame, turning below x 112 and above x 256, and returns
        // to the ring with timer 0 so the ring's count starts over.
        if (this.posX < 112) {
          this.facing = 1;
        } else if (this.posX > 256) {
          this.facing = 0;
        }
        this.posX = this.facing == 0 ? this.posX - (this.speedX << 1) : this.posX + (this.speedX << 1);
        this.timer++;
        if (this.timer > 10) {
          this.timer = 0;
          this.setState(10);
        }
        this.advanceFrame(true, 0, GameResources.enemyFlags[this.kind]);
        if (this.hp <= 0) {
          this.setState(7);
        }
        break;

      case 13:
        // State 13 plays animation 10 once and then state 14 holds animation 0; neither checks hp.
        if (this.advanceFrame(true, 10, GameResources.enemyFlags[this.kind])) {
          this.setState(14);
        }
        break;

      case 14:
        this.advanceFrame(true, 0, GameResources.enemyFlags[this.kind]);
        break;

      case 15:
        // State 15 waits for GameCanvas.finished; state 22 leads here unless the level has already
        // finished, in which case it switches off at once.
        if (GameCanvas.finished) {
          this.active = false;
        }
        break;

      case 16:
        if (this.advanceFrame(true, 2, GameResources.enemyFlags[this.kind])) {
          this.setState(17);
        }
        break;

      case 17:
        this.advanceFrame(true, 3, GameResources.enemyFlags[this.kind]);
        break;

      case 18:
        this.advanceFrame(true, 8, GameResources.enemyFlags[this.kind]);
        break;

      case 19:
        this.advanceFrame(true, 5, GameResources.enemyFlags[this.kind]);
        break;

      case 20:
        this.advanceFrame(true, 5, GameResources.enemyFlags[this.kind]);
        this.moveHorizontal(hero.facing == 0 ? 10 : -10);
        break;

      case 21:
        // State 21 switches the boss off and calls spawnBurst rather than spawnBurstWithDrops.
        this.active = false;
        this.spawnBurst();
        break;

      case 22:
        if (GameCanvas.finished) {
          this.active = false;
        } else {
          this.setState(15);
        }
        break;
    }
  }

  /**
   * Kind 8 boss: in state 6 it keeps 100 px right of the hero and closes on its y, and when level
   * with the hero it attacks through state 9 (wind-up, pause in 13, shot in 14) or, below half of
   * thresholds[2], alternately through state 11 (51-frame charge) and 10 (shots while tracking);
   * each attack returns to state 6. Death in state 17 opens a dialog and a cutscene, and the other
   * states mostly play animations.
   */
  private void updateBehaviorD() {
    Player2 hero = GameCanvas.hero;
    switch (this.state) {
      default:
        return;

      case 0:
        this.advanceFrame(true, 0, GameResources.enemyFlags[this.kind]);
        if (this.hp <= 0) {
          this.setState(17);
        }
        break;

      case 2:
        this.advanceFrame(true, 2, GameResources.enemyFlags[this.kind]);
        if (this.hp <= 0) {
          this.setState(17);
        }
        break;

      case 3:
        this.advanceFrame(true, 3, GameResources.enemyFlags[this.kind]);
        if (this.hp <= 0) {
          this.setState(17);
        }
        break;

      case 1:
        this.advanceFrame(true, 1, GameResources.enemyFlags[this.kind]);
        if (this.hp <= 0) {
          this.setState(17);
        }
        break;

      case 4:
        this.advanceFrame(true, 4, GameResources.enemyFlags[this.kind]);
        break;

      case 5:
        this.advanceFrame(true, 5, GameResources.enemyFlags[this.kind]);
        if (this.hp <= 0) {
          this.setState(17);
        }
        break;

      case 6:    // follow the player
        this.advanceFrame(true, 6, GameResources.enemyFlags[this.kind]);
        // x is pulled toward hero.posX + 100 at 2 px per frame and y toward hero.posY at 2 px,
        // each clamped to land exactly; at the target x both tests run, stepping -2 then +2 with
        // clamps, so x stays put.
        if (this.posX >= hero.posX + 100) {
          this.posX -= 2;
          if (this.posX < hero.posX + 100) {
            this.posX = hero.posX + 100;
          }
        }
        if (this.posX <= hero.posX + 100) {
          this.posX += 2;
          if (this.posX > hero.posX + 100) {
            this.posX = hero.posX + 100;
          }
        }
        if (this.posY <= hero.posY) {
          this.posY += 2;
          if (this.posY >= hero.posY) {
            this.posY = hero.posY;
          }
        } else if (this.posY > hero.posY) {
          this.posY -= 2;
          if (this.posY <= hero.posY) {
            this.posY = hero.posY;
          }
        }
        // x is then capped 20 px inside the right edge of the view, which wins over the 100 px
        // offset when the hero is near that edge.
        if (this.posX > GameCanvas.cameraX + 240 - 20) {
          this.posX = GameCanvas.cameraX + 240 - 20;
        }

        // The attack starts once the boss is within 10 px of the player's y. Below half of
        // thresholds[2] it alternates states 11 and 9 through phase.
        if (GameResources.distance(this.posY, hero.posY) < 10) {
          // Below half, phase 0 charges in state 11, which flips phase to 1 on the way to state
          // 10, and phase 1 goes to state 9, which flips it back, so the two attacks take turns.
          if (this.hp < (thresholds[2] >> 1)) {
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
        this.advanceFrame(true, 7, GameResources.enemyFlags[this.kind]);
        break;

      case 8:
        this.advanceFrame(true, 8, GameResources.enemyFlags[this.kind]);
        break;

      case 9:
        if (this.hp <= 0) {
          this.setState(17);
        }
        // At the end of animation 9 the boss pauses in state 13; tick flips on every pass, so
        // state 14 alternates between its two shot patterns, and phase flips as well.
        if (this.advanceFrame(true, 9, GameResources.enemyFlags[this.kind])) {
          this.setState(13);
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
        this.advanceFrame(true, 10, GameResources.enemyFlags[this.kind]);
        // subCounter carries over between visits and fires when it passes 5, so starting from 0
        // the shots come on frames 6, 12, 18, 24 and 30 of the volley.
        this.timer++;
        if (this.timer > 30) {
          this.timer = 0;
          this.setState(6);
        } else {
          this.subCounter++;
          if (this.subCounter > 5) {
            this.subCounter = 0;
            // A shot fires every sixth frame during the 31-frame phase. Below a third of thresholds[2],
            // two more spawn above and below.
            GameCanvas.spawnActor(GameCanvas.specials, GameCanvas.specials.length, 5, 0, this.posX - 50, this.posY - (this.height >> 1) - 15, 13, 5, -8, 8, -1, 0, 0, -1, -1, -1, -1, -1);
            if (this.hp < (thresholds[2] / 3)) {
              GameCanvas.spawnActor(GameCanvas.specials, GameCanvas.specials.length, 5, 2, this.posX - 30, this.posY - (this.height >> 1) + 30, 13, 5, -8, 8, -1, 0, 0, -1, -1, -1, -1, -1);
              GameCanvas.spawnActor(GameCanvas.specials, GameCanvas.specials.length, 5, 1, this.posX - 30, this.posY - (this.height >> 1) - 30, 13, 5, -8, -8, -1, 0, 0, -1, -1, -1, -1, -1);
            }
          }
        }
        // Meanwhile y closes on the hero's at 3 px per frame, clamped to land exactly.
        if (this.posY <= hero.posY) {
          this.posY += 3;
          if (this.posY >= hero.posY) {
            this.posY = hero.posY;
          }
        } else if (this.posY > hero.posY) {
          this.posY -= 3;
          if (this.posY <= hero.posY) {
            this.posY = hero.posY;
          }
        }
        if (this.hp <= 0) {
          this.setState(17);
        }
        break;

      case 11:
        // State 11 charges for 51 frames with animation 11, flips phase and opens the volley of
        // state 10.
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
        this.advanceFrame(true, 11, GameResources.enemyFlags[this.kind]);
        break;

      case 12:
        // State 12 plays animation 12 with false as advanceFrame's first argument, then waits 3
        // more frames before following again.
        if (this.advanceFrame(false, 12, GameResources.enemyFlags[this.kind])) {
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
        this.advanceFrame(true, 13, GameResources.enemyFlags[this.kind]);
        // A 21-frame pause with animation 13 before the shot.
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
        if (this.advanceFrame(true, 14, GameResources.enemyFlags[this.kind])) {
          // tick 0 fires one kind 4, subtype 1 shot with speed (10, 20) when facing 0 and (-10,
          // 20) when facing 1; tick 1 fires that same single shot unless hp is below the line
          // tested next.
          if (this.tick == 0) {
            GameCanvas.spawnActor(GameCanvas.specials, GameCanvas.specials.length, 4, 1, this.posX, this.posY - (this.height >> 1), 24, 24, this.facing == 0 ? 10 : -10, 20, -1, 0, 0, -1, -1, -1, -1, -1);
          } else {
            // The three-way spread is used only below two thirds of thresholds[2]. Otherwise the single
            // shot is aimed by facing.
            if (this.hp < ((thresholds[2] << 1) / 3)) {
              // The spread is one subtype 1 shot at (10, 10) and two subtype 4 shots at (-10, -10)
              // and (-10, 10); with thresholds[2] 90 it starts once hp is under 60.
              GameCanvas.spawnActor(GameCanvas.specials, GameCanvas.specials.length, 4, 1, this.posX, this.posY - (this.height >> 1), 24, 24, 10, 10, -1, 0, 0, -1, -1, -1, -1, -1);
              GameCanvas.spawnActor(GameCanvas.specials, GameCanvas.specials.length, 4, 4, this.posX, this.posY - (this.height >> 1), 24, 24, -10, -10, -1, 0, 0, -1, -1, -1, -1, -1);
              GameCanvas.spawnActor(GameCanvas.specials, GameCanvas.specials.length, 4, 4, this.posX, this.posY - (this.height >> 1), 24, 24, -10, 10, -1, 0, 0, -1, -1, -1, -1, -1);
            } else {
              GameCanvas.spawnActor(GameCanvas.specials, GameCanvas.specials.length, 4, 1, this.posX, this.posY - (this.height >> 1), 24, 24, this.facing == 0 ? 10 : -10, 20, -1, 0, 0, -1, -1, -1, -1, -1);
            }
          }
          this.setState(6);
        }

        if (this.hp <= 0) {
          this.setState(17);
        }
        break;

      case 15:
        this.advanceFrame(true, 15, GameResources.enemyFlags[this.kind]);
        break;

      case 16:
        break;

      case 17:   // death
        // Everything happens in one frame: the boss switches off and spawns its burst and drops,
        // and dialogLines is rebuilt by splitBars from the talk entry that the two indices just
        // set select.
        this.active = false;
        this.spawnBurstWithDrops();
        // Death opens dialog talk[2][0] and locks input for cutscene 32.
        GameCanvas.dialogScript = 2;
        GameCanvas.dialogIndex = 0;
        GameCanvas.dialogLines = null;
        GameCanvas.dialogLines = GameResources.splitBars(talk[GameCanvas.dialogScript][GameCanvas.dialogIndex]);
        GameCanvas.inCutscene = true;
        GameCanvas.cutsceneStep = 32;
        hero.changeState((byte) 1);
        break;

      case 18:
        // State 18 switches the boss off if the level is finished, otherwise restarts it in state
        // 0.
        if (GameCanvas.finished) {
          this.active = false;
        } else {
          this.setState(0);
        }
        break;

      case 19:
        this.advanceFrame(true, 16, GameResources.enemyFlags[this.kind]);
        break;

      case 20:
        this.advanceFrame(true, 11, GameResources.enemyFlags[this.kind]);
        break;
    }
  }

  /**
   * Paints this actor with g, switching on kind, with every position offset by cameraX and
   * cameraY. drawHealthBar leaves the clip on the bar area, and the image branches set it back to
   * the 240 x 320 view before drawing.
   */
  public final void draw(Graphics g) {
    switch (this.kind) {
      case 6:
        if (this.state != 0) {
          // Kind 6 shows its bar in every state except the intro state 0, measured against
          // thresholds[1].
          this.drawHealthBar(g, thresholds[1]);
        }

        switch (this.state) {
          default:

            // In states 8, 2 and 3 two extra images from the first entries of two of the state 5
            // tables are drawn before the sprite, shifted 20 px left like that sequence.
            if ((this.state == 8) || (this.state == 2) || (this.state == 3)) {
              g.setClip(0, 0, 240, 320);
              g.drawImage(GameResources.bossImages[fal[2]], fal[0] - GameCanvas.cameraX - 20,
                      fal[1] - GameCanvas.cameraY, 0);
              g.drawImage(GameResources.bossImages[na[2]], na[0] - GameCanvas.cameraX - 20,
                      na[1] - GameCanvas.cameraY, 0);
            }

            // The sprite is drawn 24 px right of and 55 px below posX, posY, while the image
            // branches place bossImages by their top-left corner at posX, posY.
            GameResources.drawActorFrames(g, this.frame, this.posX + 24, this.posY + 55, this.facing, GameResources.enemyFrames[this.kind], GameResources.enemyInfo[this.kind], GameResources.enemyImages[this.kind]);
            break;

          case 5:
            // Each sequence frame is held for 3 paints: counter counts paints and timer steps
            // through the dva.length / 3 frames. After two full passes cycle resets, side flips,
            // subCounter is cleared for the image run that follows and the state moves on, so with
            // 10 frames this state lasts 60 paints.
            if (++this.counter > 2) {
              this.counter = 0;
              this.timer++;
              if (this.timer > (dva.length / 3) - 1) {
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
                  // Below half of thresholds[1] the sequence leads straight to the climb in state
                  // 9, otherwise to state 8.
                  this.setState(this.hp < (thresholds[1] >> 1) ? 9 : 8);
                }
              }
            }

            g.setClip(0, 0, 240, 320);

            // each table holds (x, y, image) triples per frame
            g.drawImage(GameResources.bossImages[dva[(this.timer * 3) + 2]],
                    dva[this.timer * 3] - GameCanvas.cameraX - 20,
                    dva[(this.timer * 3) + 1] - GameCanvas.cameraY, 0);
            g.drawImage(GameResources.bossImages[fal[(this.timer * 3) + 2]],
                    fal[this.timer * 3] - GameCanvas.cameraX - 20,
                    fal[(this.timer * 3) + 1] - GameCanvas.cameraY, 0);
            g.drawImage(GameResources.bossImages[na[(this.timer * 3) + 2]],
                    na[this.timer * 3] - GameCanvas.cameraX - 20,
                    na[(this.timer * 3) + 1] - GameCanvas.cameraY, 0);

            break;

          case 6:
            // With the starting value 8 the stills run from bossImages[8] down to bossImages[1], 3
            // paints each, 24 paints in all, before the animated sprite shows.
            if (this.timer == 0) {
              GameResources.drawActorFrames(g, this.frame, this.posX + 24, this.posY + 55, this.facing, GameResources.enemyFrames[this.kind], GameResources.enemyInfo[this.kind], GameResources.enemyImages[this.kind]);
            } else {
              g.setClip(0, 0, 240, 320);
              // The TOP | LEFT anchor places the image by its corner,
              // not by the sprite offsets.
              g.drawImage(GameResources.bossImages[this.timer], this.posX - GameCanvas.cameraX, this.posY - GameCanvas.cameraY, Graphics.TOP | Graphics.LEFT);
            }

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
            // Starting from 0 after the state 5 sequence, state 9 shows images 0 to 9 on
            // successive paints and then holds image 10 while the boss climbs.
            g.drawImage(GameResources.bossImages[this.subCounter], this.posX - GameCanvas.cameraX, this.posY - GameCanvas.cameraY, Graphics.TOP | Graphics.LEFT);
            if (++this.subCounter >= 10) {
              this.subCounter = 10;
            }
            break;

          case 10:
            // State 10 plays the same stills backwards from the count state 9 left, 10 down to 1,
            // one per paint, then the sprite once subCounter reaches 0.
            if (this.subCounter == 0) {
              GameResources.drawActorFrames(g, this.frame, this.posX + 24, this.posY + 55, this.facing, GameResources.enemyFrames[this.kind], GameResources.enemyInfo[this.kind], GameResources.enemyImages[this.kind]);
            } else {
              g.setClip(0, 0, 240, 320);
              g.drawImage(GameResources.bossImages[this.subCounter], this.posX - GameCanvas.cameraX, this.posY - GameCanvas.cameraY, Graphics.TOP | Graphics.LEFT);
            }
            if (--this.subCounter <= 0) {
              this.subCounter = 0;
            }
            break;

          case 13:
            g.setClip(0, 0, 240, 320);
            // States 13 and 14 hold the still bossImages[10] in place of the sprite.
            g.drawImage(GameResources.bossImages[10], this.posX - GameCanvas.cameraX, this.posY - GameCanvas.cameraY, Graphics.TOP | Graphics.LEFT);
            break;

          case 14:
            g.setClip(0, 0, 240, 320);
            g.drawImage(GameResources.bossImages[10], this.posX - GameCanvas.cameraX, this.posY - GameCanvas.cameraY, Graphics.TOP | Graphics.LEFT);
            break;

          case 15:
            // During the stomp the stills run from liftTimer 10 down to 1, one per paint, then the
            // sprite; update set liftTimer to 10 as the stomp began.
            if (this.liftTimer == 0) {
              GameResources.drawActorFrames(g, this.frame, this.posX + 24, this.posY + 55, this.facing, GameResources.enemyFrames[this.kind], GameResources.enemyInfo[this.kind], GameResources.enemyImages[this.kind]);
            } else {
              g.setClip(0, 0, 240, 320);
              g.drawImage(GameResources.bossImages[this.liftTimer], this.posX - GameCanvas.cameraX, this.posY - GameCanvas.cameraY, Graphics.TOP | Graphics.LEFT);
            }
            if (--this.liftTimer <= 0) {
              this.liftTimer = 0;
            }
            break;

          case 17:
            g.setClip(0, 0, 240, 320);
            // State 17 counts subCounter up from 0, cleared when the column drop ended, and then
            // holds image 10.
            g.drawImage(GameResources.bossImages[this.subCounter], this.posX - GameCanvas.cameraX, this.posY - GameCanvas.cameraY, Graphics.TOP | Graphics.LEFT);
            if (++this.subCounter >= 10) {
              this.subCounter = 10;
            }
            break;
        }
        break;

      case 7:
        // Kind 7 shows its bar against thresholds[3] only in region 45 and only outside a
        // cutscene.
        if ((GameCanvas.regionIndex == 45) && !GameCanvas.inCutscene) {
          this.drawHealthBar(g, thresholds[3]);
        }
        if ((this.state != 8) && (this.state != 15)) {

          // Except in states 8 and 15, an extra frame from 45 to 55 is drawn first, under the main
          // frame, advancing one per paint and wrapping after 55; this is kind 7's only use of
          // phase.
          GameResources.drawActorFrames(g, 45 + this.phase, this.posX, this.posY, this.facing, GameResources.enemyFrames[this.kind], GameResources.enemyInfo[this.kind], GameResources.enemyImages[this.kind]);
          this.phase++;
          if (this.phase > 10) {
            this.phase = 0;
          }
        }

        GameResources.drawActorFrames(g, this.frame, this.posX, this.posY, this.facing, GameResources.enemyFrames[this.kind], GameResources.enemyInfo[this.kind], GameResources.enemyImages[this.kind]);
        break;

      case 8:
        // The bar shows only while eventActive is set and hp is not negative.
        if (GameCanvas.eventActive && this.hp >= 0) {
          this.drawHealthBar(g, thresholds[2]);
        }
        GameResources.drawActorFrames(g, this.frame, this.posX, this.posY, this.facing, GameResources.enemyFrames[this.kind], GameResources.enemyInfo[this.kind], GameResources.enemyImages[this.kind]);
        break;

      case 2:
        // Kind 2 draws its sprite before the bar so the bar lands on top; the bar is left out in
        // the opening states 5 and 6.
        GameResources.drawActorFrames(g, this.frame, this.posX, this.posY, this.facing, GameResources.enemyFrames[this.kind], GameResources.enemyInfo[this.kind], GameResources.enemyImages[this.kind]);

        if (this.state != 5 && this.state != 6) {
          this.drawHealthBar(g, thresholds[0]);
        }

        switch (this.state) {
          default:
            return;

          case 7:    // beam
          case 8:    // beam
            // The beam is three 1 px lines side by side, starting at x offsets -2 to 0 from the
            // boss at posY - height + 29 and ending at offsets 0 to 2 from (beamEndX, beamEndY),
            // the same segment update tests against the hero.
            g.setClip(0, 0, 240, 320);
            g.setColor(0x38FFCE);
            for (int line = 0; line < 3; line++) {
              g.drawLine(this.posX - GameCanvas.cameraX + line - 2, this.posY - this.height - GameCanvas.cameraY + 29, GameCanvas.beamEndX + line - GameCanvas.cameraX, GameCanvas.beamEndY - GameCanvas.cameraY);
            }
            // counter toggles between 0 and 1 on each paint, so the sprite at the beam end
            // alternates between frames 54 and 55 of trap set 18.
            if (++this.counter > 1) {
              this.counter = 0;
            }
            GameResources.drawActorFrames(g, 54 + this.counter, GameCanvas.beamEndX, GameCanvas.beamEndY, 0, GameResources.trapFrames[18], GameResources.trapInfo[18], GameResources.trapImages[18]);
            break;
        }
        return;

      default:
        // Other kinds draw the current frame at posX, posY from their own enemy tables.
        GameResources.drawActorFrames(g, this.frame, this.posX, this.posY, this.facing, GameResources.enemyFrames[this.kind], GameResources.enemyInfo[this.kind], GameResources.enemyImages[this.kind]);
        break;
    }
  }

  /**
   * Draws a 200 px bar near the bottom of the 240 x 320 view, filled in proportion to hp out of
   * maxValue; maxValue must not be 0, or the integer division throws ArithmeticException.
   */
  private void drawHealthBar(Graphics g, int maxValue) {
    // With hp 45 of 90, w is 45 * 200 / 90 = 100 px; negative hp gives a negative width, and
    // fillRect draws nothing when the width is 0 or less.
    short w = (short) (this.hp * 200 / maxValue);
    // The clip covers x 20 to 221 and y 290 to 301 and is left in place after the call; hp above
    // maxValue would make the fill wider than 200 px, but the clip stops it at x 221.
    g.setClip(20, 290, 202, 12);
    g.setColor(150, 0, 0);
    // drawRect covers width + 1 by height + 1 pixels, so the outline spans 201 x 7, and the fill
    // starts one row lower to sit inside it.
    g.drawRect(21, 291, 200, 6);
    g.setColor(220, 0, 0);
    g.fillRect(21, 292, w, 5);
  }
}
