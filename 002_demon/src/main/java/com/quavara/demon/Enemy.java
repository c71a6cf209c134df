/*
 * Runs and draws every enemy kind in the game. update hands each frame to one of nine per-type
 * state machines chosen by type. Each machine switches on action, counts frames in inherited
 * fields such as timer, tick and shotTimer, and moves on with setState. The machines read the
 * player, the camera and the boss flags straight from GameScreen statics and write back into them,
 * and they create shots, effects and further enemies through GameScreen.spawnObject. draw renders
 * by type, and for the type 6 boss it also advances timers and can change action, so some of that
 * boss's state only moves while draw is being called.
 */
package com.quavara.demon;

import javax.microedition.lcdui.Graphics;

/**
 * Every mutable field used here, such as action, timer, facing, variant and health, is not
 * declared in this class, so it is inherited from Actor, as are setState, animate, moveHorizontal,
 * die and reset.
 */
public final class Enemy extends Actor{

	/**
	 * Types 0 to 8 each map to one behaviour method; any other type value is left untouched by
	 * update and is only drawn.
	 */
	public final void update(){
		switch(type){
			case 0:
				spirit();
				break;
				
			case 1:
				hermit();
				break;

			case 2:
				wink();
				break;
				
			case 3:
				thrall();
				break;
				
			case 4:
				orb();
				break;
			
			case 5:
				bat();
				break;
			
			case 6:
				avatar();
				break;

			case 7:
				shade();
				break;
			
			case 8:
				rage();
				break;
			default:
				break;
		}
	}


	/**
	 * Type 0. Idle (0) counts 31 frames and goes to 1, whose animation ends in 4, which fires one
	 * shot and returns to 0. States 5 to 8 form a separate pass: wait for the camera, fly in, fire
	 * one orb, then fly off screen.
	 */
	private void spirit(){
		switch(action){
			case 0:
				timer++;
				// timer > 30 means the 31st increment triggers, and timer is reset so the next
				// idle period counts from zero again.
				if(timer > 30){
					timer = 0;
					setState(1);
				}
				animate(true, 0, GameUtil.animations[type]);
				break;
			case 1:
				// Each animate call passes the animation index for its state; a true result is
				// taken as the cue to leave the state.
				if(animate(true, 1, GameUtil.animations[type]))
					setState(4);
				break;
			case 2:
				// Deactivates on the same frame it spawns an effect 20 above its own y, copying
				// size, bounds and hit frames into the new effect.
				active = false;
				GameScreen.spawnObject(GameScreen.effects, GameScreen.effects.length, 1, 1, x, y - 20, width, height, 0, 0, 0, -1, leftBound, rightBound, hitFrameA, hitFrameB, -1, -1);
				break;
			case 3:
				if(animate(true, 2, GameUtil.animations[type]))
					setState((health < 0)? 2: GameScreen.scrolling? nextAction: 0);
				// Adding scrollSpeed while scrolling keeps the enemy fixed relative to the
				// scrolled scene during this state.
				x += GameScreen.scrolling? GameScreen.scrollSpeed: 0;
				break;
			case 4:
				if(animate(true, 3, GameUtil.animations[type])){
					setState(0);
					// The shot starts 15 px to the facing side and 30 above y, with -6 or 6 chosen
					// by facing.
					GameScreen.spawnObject(GameScreen.bullets, GameScreen.bullets.length, 1, 0, (facing == 0)? x - 15: x + 15, y - 30, 12, 12, (facing == 0)? -6: 6, 7, -1, facing, -1, -1, -1, -1, -1, -1);
				}
				break;
			case 5:
				// Waits for the camera to reach the enemy. After the variant check, a type 7 enemy
				// is also spawned straight into one of the last two enemies slots: length - 2 for
				// the left side and length - 1 for the right. This happens on the same frame even
				// if state 6 was just set, and only while that slot is inactive, so each side
				// holds at most one such spawn at a time.
				switch(variant){
					case 0:
					case 2:
						// Variants 0 and 2 trigger when x lies strictly between cameraX - 100 and
						// cameraX - 50; with cameraX 300 that is x 201 to 249.
						if(GameScreen.cameraX - 50 > x && GameScreen.cameraX < x + 100)
							setState(6);
						break;
					case 1:
					case 3:
						// Variants 1 and 3 trigger when x lies strictly between cameraX - 124 and
						// cameraX + 226; the right-side slot spawn below uses a wider bound of
						// cameraX + 276.
						if(GameScreen.cameraX + 50 + 176 > x && GameScreen.cameraX + 176 < x + 300)
							setState(6);
						break;
					default:
						break;
				}
				
				// left
				if((variant == 0 || variant == 2) && GameScreen.cameraX - 50 > x && GameScreen.cameraX < x + 100
						&& !GameScreen.enemies[GameScreen.enemies.length - 2].active)
					GameScreen.enemies[GameScreen.enemies.length - 2].spawnObject(7, 4, GameScreen.cameraX + 20, 104, 0, 0, 0, 0, 0, 0, 0, -1, -1, -1, -1, -1);
				
				// right
				if((variant == 1 || variant == 3) && GameScreen.cameraX + 100 + 176 > x && GameScreen.cameraX + 176 < x + 300
						&& !GameScreen.enemies[GameScreen.enemies.length - 1].active)
					GameScreen.enemies[GameScreen.enemies.length - 1].spawnObject(7, 4, GameScreen.cameraX - 30 + 176, 104, 0, 0, 0, 0, 0, 0, 0, -1, -1, -1, -1, -1);
				break;
			case 6:
				animate(true, 0, GameUtil.animations[type]);
				// speed is added on top of scrollSpeed, so its sign alone sets which way the enemy
				// flies relative to the scrolled scene.
				x += GameScreen.scrollSpeed + speed;
				
				// Variants 0 and 1 stop flying at a camera-relative x (past cameraX + 30, or below
				// cameraX + 126); variants 2 and 3 stop once timer passes maxTimer.
				switch(variant){
					case 0:
						if(x > GameScreen.cameraX + 30)
							setState(7);
						break;
					case 1:
						if(x < GameScreen.cameraX + 176 - 50)
							setState(7);
						break;
					case 2:
						timer++;
						if(timer > maxTimer){
							timer = 0;
							setState(7);
						}
						break;
					case 3:
						timer++;
						if(timer > maxTimer){
							timer = 0;
							setState(7);
						}
						break;
					default:
						break;
				}
				break;
			case 7:
				x += GameScreen.scrollSpeed;
				
				// The orb is fired once, on the frame the shooting animation ends, and state 8 is
				// set first so the shot is not repeated.
				if(animate(true, 3, GameUtil.animations[type])){

					setState(8);
					
					// orbVar, v1 and v2 default to 0. Variants 0 and 1 give orb variant 0 with v1
					// at 12 or -12; variants 2 and 3 give orb variant 1 with v2 at 12.
					byte orbVar = 0;
					int v1 = 0, v2 = 0;
		
					if(variant == 0) {
						orbVar = 0;
						v1 = 12;
					}

					if(variant == 1) {
						orbVar = 0;
						v1 = -12;
					}

					if(variant == 2) {
						orbVar = 1;
						v2 = 12;
					}

					if(variant == 3) {
						orbVar = 1;
						v2 = 12;
					}
					
					GameScreen.spawnObject(GameScreen.bullets, GameScreen.bullets.length, 1, orbVar, (facing == 0)? x - 15: x + 15, y - 30, 12, 12, v1, v2, 0, facing, -1, -1, -1, -1, -1, -1);
			
				}

				break;
			case 8:
				animate(true, 0, GameUtil.animations[type]);	
				timer++;
				
				// For the first 30 frames only scrollSpeed is added. After that, timer is pinned
				// at 30 and twice speed is added too, so the enemy pulls away faster.
				if(timer > 30){
					timer = 30;
					
					x += GameScreen.scrollSpeed + (speed << 1);
				} else
					x += GameScreen.scrollSpeed;
				
				// Leaves the active set once more than 30 px outside cameraX to cameraX + 176,
				// resetting timer for reuse.
				if(x < GameScreen.cameraX - 30 || x > GameScreen.cameraX + 176 + 30){
					timer = 0;
					active = false;
				}
				break;
			// State 16 keeps animating until GameUtil.dialogueClosed becomes true.
			case 16:
				animate(true, 0, GameUtil.animations[type]);
				if(GameUtil.dialogueClosed)
					active = false;
				break;
			default:
				break;
		}
	}


	/**
	 * Type 1, a ground enemy. It chases the player, attacks with hit boxes taken from its frame
	 * data, pauses, and repeats; further states handle spawn triggers, a scripted walk-off and
	 * death.
	 */
	private void hermit(){
		
		// Outside cutscenes, overlapping this enemy cancels the player's knockback on every frame
		// of contact.
		if(!GameScreen.cutscene)
			if(GameUtil.collides(this, GameScreen.player)){
				GameScreen.player.knockback = 0;
			}
		
		switch(action){
			case 0:
				animate(true, 0, GameUtil.animations[type]);
									
				// Starts chasing when the player is within 100 horizontally and 40 vertically.
				if(GameUtil.distance(x, GameScreen.player.x) < 100 && GameUtil.distance(y, GameScreen.player.y) < 40){
					setState(1);
				} else if(GameUtil.distance(x, GameScreen.player.x) < 40 && GameUtil.distance(y, GameScreen.player.y) < 40){
					setState(2);
				}
				break;
			case 1:
				animate(true, 1, GameUtil.animations[type]);
				// velocity -10 selects a second chase mode. While the enemy is above the player it
				// always walks right; otherwise it walks toward the player. It only attacks,
				// through state 20, when the player is on exactly the same y.
				if(velocity == -10){
					if(y < GameScreen.player.y){
						moveHorizontal(speed);
						facing = 1;
					}else{
						moveHorizontal(GameScreen.player.x < x? -speed: speed);
						facing = (byte)((GameScreen.player.x > x)? 1: 0);
					}	
					if(GameUtil.distance(x, GameScreen.player.x) < 40 && GameScreen.player.y == y)
						setState(20);
				} else{
					// In the normal mode it turns and walks toward the player each frame, and
					// attacks once within 40 both ways.
					facing = (byte)((GameScreen.player.x > x)? 1: 0);					
					moveHorizontal(GameScreen.player.x < x? -speed: speed);
					if(GameUtil.distance(x, GameScreen.player.x) < 40 && GameUtil.distance(y, GameScreen.player.y) < 40)
						setState(2);
				}
				break;
			case 2:
				facing = (byte)((GameScreen.player.x > x)? 1: 0);
				// The end of the attack animation leads to the pause in state 10; the break skips
				// the hit test on that last frame.
				if(animate(true, 2, GameUtil.animations[type])){
					setState(10);
					break;
				}
				
				// on a hit frame, test each hit box of the frame against the player
				short[][] rects;
				// Bit 1 of frameFlags marks a frame that can hurt. Each rect row holds x offset, y
				// offset, width and height, and when facing is 1 the box is mirrored to x - offset
				// - width. With x 100, offset 10 and width 20, facing 0 gives rectX 110 and facing
				// 1 gives rectX 70. The player's box is centred on player.x and ends at player.y.
				if((frameFlags & 1) == 1 && (rects = GameUtil.frameHitboxes(frame, GameScreen.hitboxes[type])) != null){
					for(int i = 0; i < rects.length; i++){
						if(rects != null){
							short rectW = rects[i][2];
							short rectH = rects[i][3];
							int rectY = y + rects[i][1];
							int rectX = (facing == 1)? x - rects[i][0] - rectW: x + rects[i][0];
							if(GameUtil.rectsOverlap(rectX, rectY, rectW, rectH, GameScreen.player.x - (GameScreen.player.width >> 1), GameScreen.player.y - GameScreen.player.height, GameScreen.player.width, GameScreen.player.height)){
								// Returning after the first overlapping rect deals at most one hit
								// per frame, with damage GameData.initialStats[2].
								GameScreen.player.hit(facing, GameData.initialStats[2]);
								return;
							}
						}
					}
				}
				break;
			case 3:
				if(animate(true, 4, GameUtil.animations[type]))
					setState((health <= 0)? 7: 1);
				break;
			case 4:
				animate(true, 3, GameUtil.animations[type]);
				// GameData.jumpSpeeds[1] serves here as the horizontal trigger distance.
				if(GameUtil.distance(x, GameScreen.player.x) < GameData.jumpSpeeds[1] && GameUtil.distance(GameScreen.player.y, y) < 50)
					setState(5);

				break;
			case 5:
				if(animate(true, 5, GameUtil.animations[type])){
					
					timer = 0;
					// Attacks straight away only when within 50 and on the same y; otherwise it
					// chases.
					setState((GameUtil.distance(x, GameScreen.player.x) < 50 && GameScreen.player.y == y)? 20: 1);
				}
				
				break;
			case 6:
				setWander(0,8);
				animate(true, 0, GameUtil.animations[type]);	
				break;

			case 7:
				// On death the player is pushed by 5 or -5 depending on the player's own facing,
				// and the enemy is deactivated before die runs.
				GameScreen.player.knockback = (short)((GameScreen.player.facing == 0)? 5: -5);
				active = false;
				die();
				break;
			case 10:
				animate(true, 0, GameUtil.animations[type]);
				// tick, not timer, counts this pause: tick > 15 means 16 frames before choosing
				// between attack and chase.
				tick++;
				if(tick > 15){
					tick = 0;
					if(GameUtil.distance(x, GameScreen.player.x) < 40 && GameUtil.distance(y, GameScreen.player.y) < 40)
						setState(2);
					else
						setState(1);
				}
				break;
			case 11:
				// Waits until cameraY is less than y + 120, then switches to wandering and spawns
				// a type 7 enemy 11 px to the facing side and 200 below.
				if(GameScreen.cameraY < y + 120){
					setState(6);
					GameScreen.spawnObject(GameScreen.enemies, GameScreen.enemies.length, 7, 4, (facing == 0)? x - 11: x + 11, y + 200, 0, 0, 0, 0, 0, 0, 0, -1, -1, -1, -1, -1);
				}
				break;
			case 12:
				animate(true, 0, GameUtil.animations[type]);
				if(GameUtil.distance(x, GameScreen.player.x) < 40)
					setState(13);
				break;
			case 13:
				animate(true, 1, GameUtil.animations[type]);
				// Walks off at 3 px per frame: right on level 3 and left on any other level.
				moveHorizontal(GameScreen.levelId == 3? 3: -3);
				break;
			case 20:
				setState(2);
				break;
			case 21:
				// Same trigger as state 11, but tested on the player's y, and the type 7 enemy is
				// spawned 60 below.
				if(GameScreen.player.y < y + 250){
					setState(6);
					GameScreen.spawnObject(GameScreen.enemies, GameScreen.enemies.length, 7, 4, x, y + 60, 0, 0, 0, 0, 0, 0, 0, -1, -1, -1, -1, -1);
				}
				break;
			case 22:
				setState(1);
				break;
			case 23:
				if(animate(true, 5, GameUtil.animations[type]))
					setState(1);
				break;
			default:
				break;
		}
	}
	


	/**
	 * Type 2, a boss with a sweeping beam. It alternates between x 112 and 208, charges, then
	 * sweeps the beam end along y 1540 at 3 px per frame toward the other side. From two thirds
	 * health, every third charge raises a shield instead. Almost every active state checks health
	 * <= 0 and switches to state 4.
	 */
	private void wink(){
		switch(action){
			case 0:
				animate(true, 0, GameUtil.animations[type]);	
				
				timer++;
				// Idle lasts 51 frames before teleporting.
				if(timer > 50){
					timer = 0;
					setState(2);
				}
				
				if(health <= 0)
					setState(4);
				break;
			case 1:
				animate(true, 1, GameUtil.animations[type]);	
				timer++;
				if(timer > 35){
					timer = 0;
					// The beam end always starts at y 1540; beamX was already set to the boss x in
					// state 2.
					GameScreen.beamY = 1540;
					
					// expThresholds[0] is also the health bar maximum, so with a maximum of 90 the
					// limit is 90 / 3 << 1 = 60. Below it, repeatCount counts charges: the first
					// two sweep, and the third resets the count and goes to the shield in state 9.
					if(health <= ((GameData.expThresholds[0] / 3) << 1)){
						repeatCount++;
						if(repeatCount > 2){
							repeatCount = 0;
							setState(9);
						}else{
							// phaseFlag 1 means the boss stands at x 208 and sweeps left (state
							// 7); 0 means it stands at x 112 and sweeps right (state 8).
							if (phaseFlag == 1) {
								setState(7);
							} else {
								setState(8);
							}
						}
					} else {
						if (phaseFlag == 1) {
							setState(7);
						} else {
							setState(8);
						}

					}
				}
				
				
				if(health <= 0)
					setState(4);
				break;
			case 2:
				animate(true, 2, GameUtil.animations[type]);
				timer++;
				if(timer > 20){
					timer = 0;
					// The teleport toggles between the two spots and moves the beam end with it,
					// so each sweep starts under the boss.
					if (phaseFlag == 1) {
						phaseFlag = 0;
						x = 112;
						GameScreen.beamX = 112;
					} else {
						x = 208;
						phaseFlag = 1;
						GameScreen.beamX = 208;
					}

					setState(1);
				}

				
				if(health <= 0)
					setState(4);
				break;
			case 3:
				break;
			case 4:// death
				active = false;
				
				// Spawns three effects at random spots within 50 px sideways of the boss; the
				// state also drops bossShield and sets freezeScreen.
				GameScreen.spawnObject(GameScreen.effects, GameScreen.effects.length, 1, 1, GameUtil.randomInt(x - 50, x + 50), GameUtil.randomInt(y - 80, y - 200), width, height, 0, 0, 0, -1, leftBound, rightBound, hitFrameA, hitFrameB, variant, maxTimer);
				GameScreen.spawnObject(GameScreen.effects, GameScreen.effects.length, 1, 1, GameUtil.randomInt(x - 50, x + 50), GameUtil.randomInt(y - 80, y - 200), width, height, 0, 0, 0, -1, leftBound, rightBound, hitFrameA, hitFrameB, variant, maxTimer);	
				GameScreen.spawnObject(GameScreen.effects, GameScreen.effects.length, 1, 1, GameUtil.randomInt(x - 50, x + 50), GameUtil.randomInt(y - 80, y - 200), width, height, 0, 0, 0, -1, leftBound, rightBound, hitFrameA, hitFrameB, variant, maxTimer);

				GameScreen.bossShield = false;
				GameScreen.freezeScreen = true;
				break;
			
			case 5:
				// Waits for player.y to reach 1540, then 31 more frames, before setting
				// shieldTimer to 10 and dropping bossShield.
				if(GameScreen.player.y >= 1540) {
					timer++;
					if(timer > 30) {
						GameScreen.shieldTimer = 10;
						timer = 0;
						GameScreen.bossShield = false;
						setState(6);
					}
				}
					
				break;
			case 6:
				
				// Waits for shieldTimer to fall to 0 or below, then 21 frames, before the first
				// teleport.
				if(GameScreen.shieldTimer <= 0){
					timer++;
					if(timer > 20){
						timer = 0;
						
						setState(2);
					}
				}
				
				if(health <= 0)
					setState(4);
				break;
			case 7:
				animate(true, 3, GameUtil.animations[type]);
				
				// Moves the beam end 3 px left each frame; from 208 it takes 37 frames to drop
				// below 100 (208 - 111 = 97).
				GameScreen.beamX -= 3;
				
				if(GameScreen.beamX < 100)
					setState(2);
				
				
				// The beam is the line from the boss's eye point (x, y - height + 29) to (beamX,
				// beamY), the same line draw renders. The player's box edges are tested left,
				// bottom, right, then top. The else-if chain gives at most one hit per frame,
				// pushing the player away from beamX with GameData.attackRanges[0][0].
				if(GameUtil.segmentHitsRect(GameScreen.player.x - (GameScreen.player.width >> 1), GameScreen.player.y - GameScreen.player.height, GameScreen.player.x - (GameScreen.player.width >> 1), GameScreen.player.y, x, y - height + 29, GameScreen.beamX, GameScreen.beamY))// left
					GameScreen.player.hit((byte)((GameScreen.player.x < GameScreen.beamX)? 0: 1), GameData.attackRanges[0][0]);
				else if(GameUtil.segmentHitsRect(GameScreen.player.x - (GameScreen.player.width >> 1), GameScreen.player.y, GameScreen.player.x + (GameScreen.player.width >> 1), GameScreen.player.y, x, y - height + 29, GameScreen.beamX, GameScreen.beamY))// bottom
					GameScreen.player.hit((byte)((GameScreen.player.x < GameScreen.beamX)? 0: 1), GameData.attackRanges[0][0]);
				else if(GameUtil.segmentHitsRect(GameScreen.player.x + (GameScreen.player.width >> 1), GameScreen.player.y - GameScreen.player.height, GameScreen.player.x + (GameScreen.player.width >> 1), GameScreen.player.y, x, y - height + 29, GameScreen.beamX, GameScreen.beamY))// right
					GameScreen.player.hit((byte)((GameScreen.player.x < GameScreen.beamX)? 0: 1), GameData.attackRanges[0][0]);
				else if(GameUtil.segmentHitsRect(GameScreen.player.x - (GameScreen.player.width >> 1), GameScreen.player.y - GameScreen.player.height, GameScreen.player.x + (GameScreen.player.width >> 1), GameScreen.player.y - GameScreen.player.height, x, y - height + 29, GameScreen.beamX, GameScreen.beamY))// top
					GameScreen.player.hit((byte)((GameScreen.player.x < GameScreen.beamX)? 0: 1), GameData.attackRanges[0][0]);
				
				
				if(health <= 0)
					setState(4);
				break;
			case 8:
				animate(true, 3, GameUtil.animations[type]);
				
				// Mirror of state 7: moves the beam end 3 px right per frame until beamX passes
				// 220.
				GameScreen.beamX += 3;
				
				if(GameScreen.beamX > 220)
					setState(2);
				
				if(GameUtil.segmentHitsRect(GameScreen.player.x - (GameScreen.player.width >> 1), GameScreen.player.y - GameScreen.player.height, GameScreen.player.x - (GameScreen.player.width >> 1), GameScreen.player.y, x, y - height + 29, GameScreen.beamX, GameScreen.beamY))// left
					GameScreen.player.hit((byte)((GameScreen.player.x < GameScreen.beamX)? 0: 1), GameData.attackRanges[0][0]);
				else if(GameUtil.segmentHitsRect(GameScreen.player.x - (GameScreen.player.width >> 1), GameScreen.player.y, GameScreen.player.x + (GameScreen.player.width >> 1), GameScreen.player.y, x, y - height + 29, GameScreen.beamX, GameScreen.beamY))// bottom
					GameScreen.player.hit((byte)((GameScreen.player.x < GameScreen.beamX)? 0: 1), GameData.attackRanges[0][0]);
				else if(GameUtil.segmentHitsRect(GameScreen.player.x + (GameScreen.player.width >> 1), GameScreen.player.y - GameScreen.player.height, GameScreen.player.x + (GameScreen.player.width >> 1), GameScreen.player.y, x, y - height + 29, GameScreen.beamX, GameScreen.beamY))// right
					GameScreen.player.hit((byte)((GameScreen.player.x < GameScreen.beamX)? 0: 1), GameData.attackRanges[0][0]);
				else if(GameUtil.segmentHitsRect(GameScreen.player.x - (GameScreen.player.width >> 1), GameScreen.player.y - GameScreen.player.height, GameScreen.player.x + (GameScreen.player.width >> 1), GameScreen.player.y - GameScreen.player.height, x, y - height + 29, GameScreen.beamX, GameScreen.beamY))// top
					GameScreen.player.hit((byte)((GameScreen.player.x < GameScreen.beamX)? 0: 1), GameData.attackRanges[0][0]);
				
				if(health <= 0)
					setState(4);
				break;
			case 9:
				animate(true, 1, GameUtil.animations[type]);	
				// Raises bossShield once shieldTimer is 0 or below.
				if(GameScreen.shieldTimer <= 0){
					GameScreen.bossShield = true;
					setState(10);
				}
				
				if(health <= 0)
					setState(4);
				break;
			case 10:
				animate(true, 3, GameUtil.animations[type]);	
				// Pins shieldTimer at 2 on every frame of the 86-frame shield phase; when the
				// phase ends, the shield drops and the boss teleports.
				GameScreen.shieldTimer = 2;
				
				timer++;
				if(timer > 85 ){
					timer = 0;
					setState(2);
					GameScreen.bossShield = false;
				}
				if(health <= 0)
					setState(4);
				
				break;
			default:
				break;
		}
		
	}

	/**
	 * Type 7, a flying boss. Idle drift (0) leads to a choice (8) among an aimed shot (1), a
	 * falling rain with two pillar enemies (2, 3), and an eight-shot ring (10, 11); the rain and
	 * the third ring end in a drop to the floor (5) before drifting again. State 7 starts a
	 * dialogue on level 45, and states 13 to 22 are scripted poses.
	 */
	private void shade(){
		switch(action){
			case 0:
				animate(true, 0, GameUtil.animations[type]);	
				
				timer++;
				if(timer > 50){
					timer = 0;
					setState(8);
				}
				
				
				// Bounces between cameraX + 60 and cameraX + 116 horizontally. repeatCount is
				// reused as the vertical direction: 1 moves down (y grows) once above cameraY +
				// 80, and 0 moves up once below cameraY + 160.
				if(x < GameScreen.cameraX + 60)
					facing = 1;
				else if(x > GameScreen.cameraX + 176 - 60)
					facing = 0;
					
				if (y < GameScreen.cameraY + 80) {
					repeatCount = 1;
				} else if (y > GameScreen.cameraY + 160) {
					repeatCount = 0;
				}					
				x = (facing == 0)? x - speed: x + speed;
				y = (repeatCount == 0)? y - velocity: y + velocity;

				if(health <= 0)
					setState(7);
				break;
			case 1:
				// blinkFlag toggles every frame of states 1, 2 and 10, so its value when the
				// attack ends is what state 8 later reads in the middle health band.
				if(blinkFlag == 0) {
					blinkFlag = 1;
				} else {
					blinkFlag = 0;
				}					

				if(animate(true, 1, GameUtil.animations[type])) {
					setState(9);
					// Fires one shot aimed at the centre of the player's box, then pauses 21
					// frames in state 9.
					GameScreen.spawnObject(GameScreen.bullets, GameScreen.bullets.length, 4, 0, x, y, 24, 24, 10, 10, -1, facing, GameScreen.player.x, GameScreen.player.y - (GameScreen.player.height >> 1), -1, -1, -1, -1);
				}
				
				if(health <= 0)
					setState(7);
				
				break;
			case 2:
				if(blinkFlag == 0) {
					blinkFlag = 1;
				} else {
					blinkFlag = 0;
				}					
				if(animate(true, 2, GameUtil.animations[type])){
					setState(3);
					
					// Spawns two type 14 enemies, 15 by 96, at fixed x 55 and 315 and y 208, then
					// starts the rain.
					GameScreen.spawnObject(GameScreen.enemies, GameScreen.enemies.length, 14, 7, 55, 208, 15, 96, 0, 0, 0, 0, -1, -1, -1, -1, -1, -1);
					GameScreen.spawnObject(GameScreen.enemies, GameScreen.enemies.length, 14, 7, 315, 208, 15, 96, 0, 0, 0, 0, -1, -1, -1, -1, -1, -1);

				}
				
				if(health <= 0)
					setState(7);
				
				break;
			case 3:
				animate(true, 3, GameUtil.animations[type]);
				timer++;
				// Every fourth frame spawns a type 2 shot at a random x from 60 to 310 and y
				// cameraY.
				if(timer > 3){
					timer = 0;
					
					GameScreen.spawnObject(GameScreen.bullets, GameScreen.bullets.length, 2, 4, GameUtil.randomInt(60, 310), GameScreen.cameraY, 10, 30, 0, 10, GameData.attackRanges[3][2], 0, -1, -1, -1, -1, -1, -1);
				}
				
				// After 250 frames of rain the boss descends (state 5) and bossAwake is set.
				patternTimer++;
				if(patternTimer >= 250){
					patternTimer = 0;
					setState(5);
					
					GameScreen.bossAwake = true;
				}

				if(health <= 0)
					setState(7);
				
				break;
			case 4:
				if(animate(true, 4, GameUtil.animations[type]))
					setState(0);
				
				if(health <= 0)
					setState(7);
				break;
			case 5:
				facing = 0;
				animate(true, 5, GameUtil.animations[type]);
				
				// Falls velocity + 4 px per frame, clamps at y 280, then waits 51 frames on the
				// floor before idling.
				y += velocity + 4;
				
				if(y > 280) {
					y = 280;
					timer++;
					
					if(timer > 50) {
						timer = 0;
						setState(0);
					}
				}
				
				if(health <= 0)
					setState(7);
				break;
			case 6:
				animate(true, 5, GameUtil.animations[type]);
				moveHorizontal((GameScreen.player.facing == 0)? 10: -10);

				break;
			case 7:// death
				// Only on level 45 does the animation end in the scripted scene. That scene sets
				// state 19, places the dialogue at (0, 104) with a delay of 45, poses the player,
				// and repositions boss and player at x 192 and 128.
				if(GameScreen.levelId == 45) {
					if(animate(true, 7, GameUtil.animations[type])) {
						setState(19);
						GameScreen.dialogueX = 0;
						GameScreen.dialogueY = 104;
						GameScreen.dialogueReady = true;
						GameScreen.dialogueActive = true;
						GameScreen.dialogueDelay = 45;
						GameScreen.player.setPose((byte)1);
						x = 192;
						GameScreen.player.x = 128;
					}
				} else {
					animate(true, 7, GameUtil.animations[type]);
				}					
				break;
			case 8:
				if(animate(true, 8, GameUtil.animations[type])){
				
					// The health bands use expThresholds[3] as the maximum; with 90 they are 0 to
					// 30, 31 to 60, and above 60. In the lowest band shotTimer counts the choices:
					// three rains from (180, 110), then an aimed shot on the fourth.
					if(health >= 0 && health <= GameData.expThresholds[3] / 3){
						shotTimer++;
						if(shotTimer > 3){
							shotTimer = 0;
							
							// Moves to the side away from the player. If player.x is at or left of
							// cameraX + 120, the boss goes to cameraX + 126 facing 0. Otherwise,
							// if player.x is at least cameraX + 56, it goes to cameraX + 50 facing
							// 1; for cameraX 0 and player.x 150 that is x 50.
							if(GameScreen.player.x <= GameScreen.cameraX + 120){
								x = GameScreen.cameraX + 176 - 50;
								facing = 0;
							}else if(GameScreen.player.x >= GameScreen.cameraX + 176 - 120){
								x = GameScreen.cameraX + 50;
								facing = 1;
							}

							setState(1);
							y = GameScreen.cameraY + 100;
						}else{
							setState(2);
							GameScreen.bossAwake = false;
							y = 110;
							x = 180;
						}
					} else if(health > GameData.expThresholds[3] / 3 && health <= (GameData.expThresholds[3] << 1) / 3){
						// Middle band: a ring from (176, 100) when blinkFlag is 0, otherwise the
						// aimed shot.
						if(blinkFlag == 0) {
							setState(10);
							y = 100;
							x = 176;
						} else {
							if(GameScreen.player.x <= GameScreen.cameraX + 120){
								x = GameScreen.cameraX + 176 - 50;
								facing = 0;
							}else if(GameScreen.player.x >= GameScreen.cameraX + 176 - 120){
								x = GameScreen.cameraX + 50;
								facing = 1;
							}					

							setState(1);
							y = GameScreen.cameraY + 100;
						}						
					} else {
						if(GameScreen.player.x <= GameScreen.cameraX + 120){
							x = GameScreen.cameraX + 176 - 50;
							facing = 0;
						}else if(GameScreen.player.x >= GameScreen.cameraX + 176 - 120){
							x = GameScreen.cameraX + 50;
							facing = 1;
						}					

						setState(1);
						y = GameScreen.cameraY + 100;
					}
				}

				if(health <= 0)
					setState(7);
				break;
			case 9:
				animate(true, 0, GameUtil.animations[type]);
				timer++;
				if(timer > 20){
					timer = 0;
					setState(0);
				}
				
				if(health <= 0)
					setState(7);
				break;
			case 10:
				// freezeScreen is set at timer 40 and cleared at 80, and each ring takes 81
				// frames. shotTimer counts rings, so the third one ends in the descent of state 5
				// instead of the slide in state 11.
				if(timer == 40)
					GameScreen.freezeScreen = true;
				
				if(timer >= 80){
					timer = 0;
					shotTimer++;
					
					if(shotTimer > 2){
						shotTimer = 0;
						setState(5);
						GameScreen.freezeScreen = false;
					}else{
						setState(11);
						GameScreen.freezeScreen = false;
					}
				}

				if(blinkFlag == 0) {
					blinkFlag = 1;
				} else {
					blinkFlag = 0;
				}				

				// fire a ring of shots, one every few frames
				timer++;
				// timer is advanced before the switch, so shots come out at frames 5, 9, 13, 17,
				// 21, 25, 29 and 31. Each is placed 75 px straight or 50 px diagonally from (x, y
				// - height / 2) and tagged 0 to 7 in order: above, upper left, left, lower left,
				// below, lower right, right, upper right.
				switch(timer) {
					case  5:
						GameScreen.spawnObject(GameScreen.bullets, GameScreen.bullets.length, 4, 2, x, y - (height >> 1) - 50 - 25, 24, 24, 10, 10, -1, 0, 0, -1, -1, -1, -1, -1);
						break;
					case 9:
						GameScreen.spawnObject(GameScreen.bullets, GameScreen.bullets.length, 4, 2, x - 50, y - (height >> 1) - 50, 24, 24, 10, 10, -1, 0, 1, -1, -1, -1, -1, -1);
						break;
					case 13:
						GameScreen.spawnObject(GameScreen.bullets, GameScreen.bullets.length, 4, 2, x - 50 - 25, y - (height >> 1), 24, 24, 10, 10, -1, 0, 2, -1, -1, -1, -1, -1);
						break;
					case 17:
						GameScreen.spawnObject(GameScreen.bullets, GameScreen.bullets.length, 4, 2, x - 50, y - (height >> 1) + 50, 24, 24, 10, 10, -1, 0, 3, -1, -1, -1, -1, -1);
						break;
					case 21:
						GameScreen.spawnObject(GameScreen.bullets, GameScreen.bullets.length, 4, 2, x, y - (height >> 1) + 50 + 25, 24, 24, 10, 10, -1, 0, 4, -1, -1, -1, -1, -1);
						break;
					case 25:
						GameScreen.spawnObject(GameScreen.bullets, GameScreen.bullets.length, 4, 2, x + 50, y - (height >> 1) + 50, 24, 24, 10, 10, -1, 0, 5, -1, -1, -1, -1, -1);
						break;
					case 29:
						GameScreen.spawnObject(GameScreen.bullets, GameScreen.bullets.length, 4, 2, x + 50 + 25, y - (height >> 1), 24, 24, 10, 10, -1, 0, 6, -1, -1, -1, -1, -1);
						break;
					case 31:
						GameScreen.spawnObject(GameScreen.bullets, GameScreen.bullets.length, 4, 2, x + 50, y - (height >> 1) - 50, 24, 24, 10, 10, -1, 0, 7, -1, -1, -1, -1, -1);
						break;
					default:
						break;
				}				

				animate(true, 3, GameUtil.animations[type]);	
			
				if(health <= 0)
					setState(7);
				break;
			case 11:
				// Slides at twice speed between x 112 and 256 for 11 frames, then fires another
				// ring.
				if(x < 112)
					facing = 1;
				else if(x > 256)
					facing = 0;
				
				x = (facing == 0)? x - (speed << 1): x + (speed << 1);

				timer++;
				if(timer > 10){
					timer = 0;
					setState(10);
				}

				animate(true, 0, GameUtil.animations[type]);
				
			
				if(health <= 0)
					setState(7);
				break;
			case 13:
				if(animate(true, 10, GameUtil.animations[type]))
					setState(14);
				break;
			case 14:
				animate(true, 0, GameUtil.animations[type]);
				break;
			case 15:
				if(GameUtil.dialogueClosed)
					active = false;
				break;
			case 16:
				if(animate(true, 2, GameUtil.animations[type]))
					setState(17);
				break;
			case 17:
				animate(true, 3, GameUtil.animations[type]);
				break;
			case 18:
				animate(true, 8, GameUtil.animations[type]);
				break;
			case 19:
				animate(true, 5, GameUtil.animations[type]);
				break;
			case 20:
				animate(true, 5, GameUtil.animations[type]);
				moveHorizontal((GameScreen.player.facing == 0)? 10: -10);
				break;
			case 21:
				active = false;
				reset();
				break;
			case 22:
				// Deactivates if the dialogue has closed; otherwise waits in state 15 for that.
				if(GameUtil.dialogueClosed){
					active = false;
				}else{
					setState(15);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Type 3, a flyer. It has a wave entry (0, 2), a loop that dives at the player and climbs back
	 * (16 to 20), and scripted flights (21 to 23).
	 */
	private void thrall(){
		
		// Every state but 0 loops animation 0. Every state but 0 and 22 deals contact damage
		// GameData.initialStats[1], pushing the player away from this enemy's x.
		if(action != 0){
			
			animate(true, 0, GameUtil.animations[type]);
	
			
			if(action != 22)
				if(GameScreen.isTouching(this, GameScreen.player))
					GameScreen.player.hit((byte)((GameScreen.player.x < x) ? 0: 1), GameData.initialStats[1]);
		}
		
		switch(action){
			case 0:
				
				// Variants 0 and 1 wait for the left window (x strictly between cameraX - 100 and
				// cameraX - 50), and variants 2 and 3 for the right one. When it opens, the enemy
				// starts flying (state 2) and spawns a type 7 enemy in any free slot.
				switch(variant){

					case 0:
					case 1:
						// left
						
						if(GameScreen.cameraX - 50 > x && GameScreen.cameraX < x + 100){
							setState(2);
							
							GameScreen.spawnObject(GameScreen.enemies, GameScreen.enemies.length, 7, 4, GameScreen.cameraX + 20, 104, 0, 0, 0, 0, 0, 0, 0, -1, -1, -1, -1, -1);
						}
						
						break;
				
					case 2:
					case 3:
						// right

						if(GameScreen.cameraX + 176 + 50 > x && GameScreen.cameraX + 176 < x + 300){
							setState(2);
							
							GameScreen.spawnObject(GameScreen.enemies, GameScreen.enemies.length, 7, 4, GameScreen.cameraX - 30 + 176, 104, 0, 0, 0, 0, 0, 0, 0, -1, -1, -1, -1, -1);
						}
						
						break;
					default:
						break;
				}
				
				// left
				if(variant == 0 || variant == 2){
					// The reserved last two slots group variants the other way. Variants 0 and 2
					// use the left window and slot length - 2; variants 1 and 3 use the right
					// window, widened to cameraX + 276, and slot length - 1. An active slot is
					// never overwritten.
					if(GameScreen.cameraX - 50 > x && GameScreen.cameraX < x + 100){
						if(!GameScreen.enemies[GameScreen.enemies.length - 2].active)
							GameScreen.enemies[GameScreen.enemies.length - 2].spawnObject(7, 4, GameScreen.cameraX + 20, 104, 0, 0, 0, 0, 0, 0, 0, -1, -1, -1, -1, -1);
					}
				}
								
				// right
				if(variant == 1 || variant == 3){
					if(GameScreen.cameraX + 100 + 176 > x && GameScreen.cameraX + 176 < x + 300){
						if(!GameScreen.enemies[GameScreen.enemies.length - 1].active)
							GameScreen.enemies[GameScreen.enemies.length - 1].spawnObject(7, 4, GameScreen.cameraX - 30 + 176, 104, 0, 0, 0, 0, 0, 0, 0, -1, -1, -1, -1, -1);
					}
				}
				
				break;
			case 2:
				// Moves by speed, plus scrollSpeed while scrolling, and by velocity vertically.
				x += GameScreen.scrolling ? GameScreen.scrollSpeed + speed : speed;
				timer++;
				y += velocity;
				
				// timer advances twice per frame, so from 0 it reaches 26 after 13 frames. Each
				// time it passes 24, velocity changes by one (down for variants 0 and 2, up for 1
				// and 3), bending the path.
				timer++;				
				if(timer >= 25){
					timer = 0;
					
					switch (variant) {
						case 0:
							velocity--;
							break;
						case 1:
							velocity++;
							break;
						case 2:
							velocity--;
							break;
						case 3:
							velocity++;
							break;
						default:
							break;
					}

				}
				
				// Removed once past cameraX + 226; no bound is checked on the left.
				if(x > GameScreen.cameraX + 176 + 50){
					active = false;
				}
				break;

			case 3:
				// Goes at once to 4 when health is below 0, otherwise to nextAction.
				setState((health < 0)? 4: nextAction);
				x += GameScreen.scrollSpeed;
				break;
			case 4:
				active = false;
				GameScreen.spawnObject(GameScreen.effects, GameScreen.effects.length, 1, 1, x, y - 20, width, height, 0, 0, 0, -1, leftBound, rightBound, hitFrameA, hitFrameB, -1, -1);
				break;


			case 16:
				// Starts a dive only when the player is more than 10 below. The catch window is
				// 200 by 300 while scrolling and 100 by 120 otherwise.
				if(GameUtil.distance(x, GameScreen.player.x) < (GameScreen.scrolling ? 200 : 100) && GameUtil.distance(y, GameScreen.player.y) < (GameScreen.scrolling ? 300 : 120) && GameScreen.player.y > y + 10){
					setState(17);
					facing = (byte)((GameScreen.player.x < x)? 0: 1);
				}
				break;
			case 17:
				// Drops 7 px per frame and stops 30 above the player's y.
				y += 7;
				
				if(y > GameScreen.player.y - 30){
					y = GameScreen.player.y - 30;
					setState(18);
				}
				break;
			case 18:
				// Flies 3 px per frame (4 when facing right and not scrolling), plus scrollSpeed
				// while scrolling.
				x = GameScreen.scrolling ? ((facing == 1)? x + 3: x - 3) + GameScreen.scrollSpeed : (facing == 1)? x + 4: x - 3;

				timer++;
				
				// Bobs 4 px down for timer 1 to 8 and 4 px up for 9 to 16. At 17, timer resets
				// with no vertical move, giving a 17-frame cycle.
				if(timer > 0 && timer <= 8)
					y += 4;
				else if(timer > 8 && timer <= 16)
					y -= 4;
				else
					timer = 0;
				
				
				
				// Within 20 px of the player both ways, it breaks off and climbs.
				if(GameUtil.distance(x, GameScreen.player.x) < 20 && GameUtil.distance(y, GameScreen.player.y) < 20)
					setState(19);
				break;
			case 19:
				// Climbs 5 up and 5 sideways, to the left when flip is 1. timer carries over from
				// state 18 at 0 to 16, so the climb lasts from 21 down to 5 frames.
				if(flip == 1){
					y -= 5;
					x -= 5;
				}else {
					y -= 5;
					x += 5;
				}
				timer++;
				if(timer > 20){
					timer = 0;
					setState(20);					
				}
				break;
			case 20:
				// Waits 11 frames, toggling flip every frame; 11 toggles leave flip inverted, so
				// the next climb goes the other way.
				timer++;
				
				if(timer > 10){
					timer = 0;
					setState(16);
				}
				
				if(flip == 1)
					flip = 0;
				else
					flip = 1;
				
				break;
			case 21:
				// Triggered when the player is left of x 560 and above y 175. State 22 then moves
				// by -speed and -velocity each frame, with no exit from that state.
				if(GameScreen.player.x < 560 && GameScreen.player.y < 175)
					setState(22);
				
				break;
			case 22:
				x -= speed;
				y -= velocity;
				break;
			case 23:
				// Once the player is above y + 100, spawns a type 7 enemy 80 px to the left or 50
				// px to the right and dives.
				if(GameScreen.player.y < y + 100){
					GameScreen.spawnObject(GameScreen.enemies, GameScreen.enemies.length, 7, 4, (facing == 0)? x - 80: x + 50, y + 30, 0, 0, 0, 0, 0, 0, 0, -1, -1, -1, -1, -1);
					setState(17);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Type 4, a ground enemy that idles, wanders at random, chases on the same level and slams.
	 * setSize is called in each state, so its hit box is 50 by 20 except 60 by 50 during the slam.
	 */
	private void orb(){
		switch(action){
			case 0:
				setSize(50, 20);
				animate(true, 1, GameUtil.animations[type]);
				// Chases when within 100 and on exactly the same y. Otherwise, randomInt(1, 10)
				// returning 5 starts a wander step, and any other result keeps it idle.
				setState((GameUtil.distance(x, GameScreen.player.x) < 100 && y == GameScreen.player.y)? 1: GameUtil.randomInt(1, 10) == 5? 5: 0);
				break;
			case 1:
				setSize(50, 20);
				animate(true, 1, GameUtil.animations[type]);
				facing = (byte)((x < GameScreen.player.x)? 1: 0);
				moveHorizontal(x < GameScreen.player.x? speed: -speed);
				// Slams when the horizontal gap is at most half of both widths added; with width
				// 50 and a player 20 wide, that is 35.
				if(GameUtil.distance(x, GameScreen.player.x) <= (width >> 1) + (GameScreen.player.width >> 1) && y == GameScreen.player.y)
					setState(2);
				break;
			case 2:
				setSize(60, 50);
				// animate is called with false here; once it reports true, the enemy holds for 21
				// more frames before idling.
				if(animate(false, 2, GameUtil.animations[type])){
					timer++;
					if(timer > 20){
						timer = 0;
						setState(0);
					}
				}
				
				// only test the hit every few frames
				flip++;
				// flip is reused as a counter, so the contact test and damage
				// GameData.initialStats[3] happen only on every eleventh frame of the slam.
				if(flip > 10){
					flip = 0;
					if(GameScreen.isTouching(this, GameScreen.player))
						GameScreen.player.hit((byte)((GameScreen.player.x < x)? 0: 1), GameData.initialStats[3]);
				}
				break;
			case 3:
				setSize(50, 20);
				if(animate(true, 3, GameUtil.animations[type]))
					setState((health < 0)? 7: 0);
				break;
			case 4:
				setSize(50, 20);
				animate(true, 1, GameUtil.animations[type]);
				// Same choice as state 0, followed by reset.
				setState((GameUtil.distance(x, GameScreen.player.x) < 100 && y == GameScreen.player.y)? 1: GameUtil.randomInt(1, 10) == 5? 5: 0);
				reset();
				break;
			case 5:
				setSize(50, 20);
				animate(true, 1, GameUtil.animations[type]);
				setState(GameUtil.randomInt(1, 10) == 5? 5: 0);
				// Faces left when randomInt(1, 3) returns 1, otherwise right, and moves 2 px. The
				// state is rerolled every frame, so wandering lasts a random number of frames.
				facing = (byte)((GameUtil.randomInt(1, 3) == 1)? 0: 1);
				moveHorizontal((facing == 1)? 2: -2);
				break;
			case 6:
				setSize(50, 20);
				animate(true, 0, GameUtil.animations[type]);
				setWander(0, 10);
				break;
			case 7:
				setSize(50, 20);
				active = false;
				die();
				break;
			case 22:
				setSize(50, 20);
				animate(true, 0, GameUtil.animations[type]);
				setState(0);
				break;
			case 23:
				animate(true, 1, GameUtil.animations[type]);
				reset();
				setState(1);
				break;
			default:
				break;
		}
	}

	/**
	 * Type 5, a patroller with states 1 to 4. Any other action does nothing in the switch, but
	 * GameScreen.tileFlag is still rewritten.
	 */
	private void bat(){
		System.out.println(action);
		switch(action){
			case 1:
				setSize(22, 50);
				animate(true, 0, GameUtil.animations[type]);
				
				// patrol between the bounds
				if(x < leftBound)
					facing = 1;
				else if(x > rightBound)
					facing = 0;
				// Turns at leftBound and rightBound, and deals contact damage
				// GameData.initialStats[4].
				moveHorizontal((facing == 1)? speed: -speed);
				
				if(GameUtil.collides(this, GameScreen.player))
					GameScreen.player.hit((byte)((GameScreen.player.x < x)? 0: 1), GameData.initialStats[4]);
				break;
			case 2:
				if(animate(true, 3, GameUtil.animations[type]))
					setState(1);
				break;
			case 3:
				// Only health strictly below 0 leads to state 4.
				if(animate(true, 1, GameUtil.animations[type]))
					setState((health < 0)? 4: 1);
				break;
			case 4:
				// State 4 shrinks the box to 40 by 10. After its non-looping animation, cycleCount
				// must pass 160 before the enemy recovers through state 2.
				setSize(40, 10);
				if(animate(false, 2, GameUtil.animations[type])){
					cycleCount++;
					if(cycleCount > 160){
						cycleCount = 0;
						setState(2);
					}
				}
				break;
			default:
				break;
		}
		
		// tileFlag is set on every call: true only when the tile under this enemy is 17 or 23,
		// false otherwise.
		if(GameScreen.tileUnder(this) != 17 && GameScreen.tileUnder(this) != 23){
			GameScreen.tileFlag = false;
			return;
		}
		GameScreen.tileFlag = true;
	}

	
	/**
	 * Type 6, a boss that fades between points. It waits for the player (0), fades in and descends
	 * (6, 7), and goes through a mist phase driven by draw (5). After that come volleys (8, 2, 3)
	 * or, below half health, a rise (9), rows of falling enemies (10), a tracking slam (13 to 16)
	 * and faster volleys (12).
	 */
	private void avatar(){
		switch(action){
			case 0:
				// Waits for player.y to reach 559, then 51 frames. timer is set to 8 so that draw
				// shows the fade image in state 6 until it has counted timer back to 0, one step
				// per three draws.
				if(GameScreen.player.y >= 559){
					timer++;
					if(timer > 50){
						timer = 8;
						setState(6);
					}
				}
				break;
			case 1:
				// State 1 leads to the wall attack below half of expThresholds[1], and to volleys
				// otherwise.
				if(animate(true, 1, GameUtil.animations[type])){
					if(health < (GameData.expThresholds[1] >> 1))
						setState(10);
					else
						setState(2);
				}
				break;
			case 2:
				animate(true, 2, GameUtil.animations[type]);

				timer++;
				if(timer > 30){
					timer = 0;
					
					// phaseFlag 1 fires shot variants 0 to 2. Otherwise it fires variants 3 and 4
					// and sets cycleCount to 1, which later sends state 8 to the rise of state 9.
					// Three volleys, 31 frames apart, end in state 3.
					if(phaseFlag == 1){
						GameScreen.spawnObject(GameScreen.bullets, GameScreen.bullets.length, 3, 0, x + 25, y + 60, 10, 10, 5, 5, -1, 0, -1, -1, -1, -1, -1, -1);
						GameScreen.spawnObject(GameScreen.bullets, GameScreen.bullets.length, 3, 1, x + 25, y + 60, 10, 10, 5, 5, -1, 0, -1, -1, -1, -1, -1, -1);
						GameScreen.spawnObject(GameScreen.bullets, GameScreen.bullets.length, 3, 2, x + 25, y + 60, 10, 10, 5, 5, -1, 0, -1, -1, -1, -1, -1, -1);
						
					} else {
						cycleCount = 1;
						
						GameScreen.spawnObject(GameScreen.bullets, GameScreen.bullets.length, 3, 3, x + 25, y + 60, 10, 10, 5, 5, -1, 0, -1, -1, -1, -1, -1, -1);
						GameScreen.spawnObject(GameScreen.bullets, GameScreen.bullets.length, 3, 4, x + 25, y + 60, 10, 10, 5, 5, -1, 0, -1, -1, -1, -1, -1, -1);
						
					}

					repeatCount++;
					if(repeatCount > 2){
						repeatCount = 0;
						setState(3);
					}
				}
				
				break;
				
			case 3:
				if(animate(true, 3, GameUtil.animations[type])){

					timer++;
					if(timer > 10){
						timer = 0;
						setState(5);
					}
				}
				
				break;
			case 4:
				// State 4 spawns three effects per frame for timer 1 to 7. At timer 31 it
				// deactivates and adds a type 10 enemy, but only while GameScreen.enemyCount is
				// below 3.
				timer++;	
				if(timer > 30){
					timer = 0;
					active = false;				
					
					if(GameScreen.enemyCount < 3)
						GameScreen.spawnObject(GameScreen.enemies, GameScreen.enemies.length, 10, 8, x + 30, y, 40, 40, 8, 8, 0, 0, 4, -1, -1, -1, -1, -1);
				}	
				
				if(timer < 8){// effects
					GameScreen.spawnObject(GameScreen.effects, GameScreen.effects.length, 1, 1, GameUtil.randomInt(x - 50, x + 50), GameUtil.randomInt(y - 80, y - 200), width, height, 0, 0, 0, -1, leftBound, rightBound, hitFrameA, hitFrameB, variant, maxTimer);
					GameScreen.spawnObject(GameScreen.effects, GameScreen.effects.length, 1, 1, GameUtil.randomInt(x - 50, x + 50), GameUtil.randomInt(y - 80, y - 200), width, height, 0, 0, 0, -1, leftBound, rightBound, hitFrameA, hitFrameB, variant, maxTimer);	
					GameScreen.spawnObject(GameScreen.effects, GameScreen.effects.length, 1, 1, GameUtil.randomInt(x - 50, x + 50), GameUtil.randomInt(y - 80, y - 200), width, height, 0, 0, 0, -1, leftBound, rightBound, hitFrameA, hitFrameB, variant, maxTimer);			
				}

				break;
			case 5:
				break;
			case 6:
				// Descends 1 px per frame while moving 2 px sideways, turning below x 30 and above
				// x 150, until pinned at (90, 416).
				if(y >= 416){
					y = 416;
					x = 90;
						
					setState(7);
				} else {
					if(x < 30)
						facing = 0;
					if(x > 150)
						facing = 1;
					
					x = (facing == 0)? x + 2: x - 2;
					y += 1;				
				}
				
				// The sprite animation only advances once draw has brought timer back to 0.
				if(timer == 0)
					animate(true, 0, GameUtil.animations[type]);
				
				break;
			case 7:
				animate(true, 0, GameUtil.animations[type]);
				timer++;
				if(timer > 10){
					timer = 0;
					// State 5 has no update logic of its own; draw moves three fade images along
					// the mist paths and picks the next state.
					setState(5);
				}
				
				break;
			case 8:
				animate(true, 0, GameUtil.animations[type]);
				timer++;	
				if(timer > 30){
					timer = 0;
					// cycleCount 1, set by a two-shot volley, sends the boss up into the rise.
					setState((cycleCount == 1)? 9: 2);
				}	
				
				break;
				
			case 9:
				animate(true, 0, GameUtil.animations[type]);
					
				// Rises 1 px per frame until cameraY + 5. The y-- also runs on the clamping frame,
				// leaving y at cameraY + 4.
				if(y <= GameScreen.cameraY + 5){
					y = GameScreen.cameraY + 5;
					
					setState((health < (GameData.expThresholds[1] >> 1))? 10: 13); 
				} else {
					if(x < 30)
						facing = 0;
					if(x > 150)
						facing = 1;
					
					x = (facing == 0)? x + 2: x - 2;
				}
				y--;

				break;
			case 10:
				animate(true, 2, GameUtil.animations[type]);
				
				// two neighbouring slots stay free
				byte missSlot = (byte)GameUtil.randomInt(0, 6);
				
				// missSlot is rolled from randomInt(0, 6) every frame, but only the roll on the
				// spawn frame counts. Eight slots at x 30 + 27 * i are filled except missSlot and
				// missSlot + 1; with missSlot 3 the gaps are at x 111 and 138. After three rows,
				// 41 frames apart, state 17 waits 31 frames before tracking.
				timer++;
				if(timer > 40){
					timer = 0;

					for(int i = 0; i < 8; i++)
						if(i != missSlot && i != (missSlot + 1))
							GameScreen.spawnObject(GameScreen.enemies, GameScreen.enemies.length, 37, 0, 30 + (i * 27), GameScreen.cameraY + 50, 27, 33, 10, 10, 0, 0, -1, -1, -1, -1, -1, -1);

					repeatCount++;
					if(repeatCount > 2){
						repeatCount = 0;
						timer = 0;
						shotTimer = 0;
						setState(17);
					}					
				}
								
				break;
			
			case 11:
				animate(true, 0, GameUtil.animations[type]);	
				// Like state 6, but toggles phaseFlag on landing and goes straight to the volleys
				// of state 12.
				if(y >= 416){
					y = 416;
					x = 90;
						
					if(phaseFlag == 1)
						phaseFlag = 0;
					else
						phaseFlag = 1;

					setState(12);
				} else {
					if(x < 30)
						facing = 0;
					if(x > 150)
						facing = 1;
					
					x = (facing == 0)? x + 2: x - 2;
					y++;				
				}
				break;
			case 12:
				animate(true, 2, GameUtil.animations[type]);	

				timer++;
				if(timer > 10){
					timer = 0;
					
					// Volleys every 11 frames: five shots when phaseFlag is 1, three otherwise.
					// After three volleys the boss rises again.
					if(phaseFlag == 1){
						GameScreen.spawnObject(GameScreen.bullets, GameScreen.bullets.length, 3, 0, x + 25, y + 60, 10, 10, 5, 5, -1, 0, -1, -1, -1, -1, -1, -1);
						GameScreen.spawnObject(GameScreen.bullets, GameScreen.bullets.length, 3, 1, x + 25, y + 60, 10, 10, 5, 5, -1, 0, -1, -1, -1, -1, -1, -1);
						GameScreen.spawnObject(GameScreen.bullets, GameScreen.bullets.length, 3, 2, x + 25, y + 60, 10, 10, 5, 5, -1, 0, -1, -1, -1, -1, -1, -1);
						GameScreen.spawnObject(GameScreen.bullets, GameScreen.bullets.length, 3, 3, x + 25, y + 60, 10, 10, 5, 5, -1, 0, -1, -1, -1, -1, -1, -1);
						GameScreen.spawnObject(GameScreen.bullets, GameScreen.bullets.length, 3, 4, x + 25, y + 60, 10, 10, 5, 5, -1, 0, -1, -1, -1, -1, -1, -1);
					} else {
						GameScreen.spawnObject(GameScreen.bullets, GameScreen.bullets.length, 3, 0, x + 25, y + 60, 10, 10, 5, 5, -1, 0, -1, -1, -1, -1, -1, -1);
						GameScreen.spawnObject(GameScreen.bullets, GameScreen.bullets.length, 3, 1, x + 25, y + 60, 10, 10, 5, 5, -1, 0, -1, -1, -1, -1, -1, -1);
						GameScreen.spawnObject(GameScreen.bullets, GameScreen.bullets.length, 3, 2, x + 25, y + 60, 10, 10, 5, 5, -1, 0, -1, -1, -1, -1, -1, -1);
						
					}

					repeatCount++;
					if(repeatCount > 2){
						repeatCount = 0;
						shotTimer = 0;
						setState(9);
					}					
				}

				break;
			case 13:
				// Steps 3 px toward player.x - 10 and snaps onto it instead of overshooting; from
				// x 80 with a target of 90 it goes 83, 86, 89, 90. Exact equality moves to the
				// pause in state 14.
				if(x <= GameScreen.player.x - 10) {
					x += 3;
					
					if(x >= GameScreen.player.x - 10) {
						x = GameScreen.player.x - 10;
					}
				}
				
				if(x > GameScreen.player.x - 10) {
					x -= 3;
					
					if(x <= GameScreen.player.x - 10) {
						x = GameScreen.player.x - 10;
					}
				}
				
				if(x == GameScreen.player.x - 10) {
					setState(14);
				}
				
				break;
			case 14:
				timer++;
				if(timer > 10){
					timer = 0;
					// flashTimer 10 makes draw show the fade image for the first ten draws of the
					// slam.
					flashTimer = 10;
					setState(15);
				}
				break;
			case 15:
				// Drops 20 px per frame to y 510. On the first frame there, it sets shieldTimer to
				// 6 and tests contact once for damage GameData.attackRanges[1][1], then waits 61
				// frames.
				y += 20;
				
				if(y > 510) {
					y = 510;
					timer++;
					
					if(timer == 1) {
						GameScreen.shieldTimer = 6;

						if(GameScreen.isTouching(this, GameScreen.player))
							GameScreen.player.hit((byte)(GameScreen.player.x < x? 0: 1), GameData.attackRanges[1][1]);
					}
					
					if(timer > 60) {
						timer = 0;
						cycleCount = 0;
						setState(16);
					}
				}				
				break;
			case 16:
				// Rises back to (90, 416) and toggles phaseFlag. Below half health it goes to the
				// volleys of state 12; otherwise it returns to the mist phase through state 7.
				if(y <= 416){
					y = 416;
					x = 90;
						
					if(phaseFlag == 1)
						phaseFlag = 0;
					else
						phaseFlag = 1;

					setState(health < (GameData.expThresholds[1] >> 1)? 12: 7);
				} else {
					if(x < 30)
						facing = 0;
					if(x > 150)
						facing = 1;
					
					x = (facing == 0)? x + 2: x - 2;
					y--;				
				}	
				
				animate(true, 0, GameUtil.animations[type]);	
				break;
			case 17:
				timer++;
				if(timer > 30){
					timer = 0;
					setState(13);
				}
				break;
			default:
				break; 
		}
	}

	/**
	 * Type 8, a boss that keeps 100 px ahead of the player and lines up vertically. It attacks
	 * with an aimed shot (9, 13, 14) or, below half health, alternately with a burst (11, 10).
	 * State 17 deactivates it and opens dialogue set 2.
	 */
	private void rage(){
		switch(action){
			case 0:
				animate(true, 0, GameUtil.animations[type]);
				if(health <= 0)
					setState(17);
				break;
			case 1:
				animate(true, 1, GameUtil.animations[type]);
				if(health <= 0)
					setState(17);
				break;
			case 2:
				animate(true, 2, GameUtil.animations[type]);
				if(health <= 0)
					setState(17);
				break;
			case 3:
				animate(true, 3, GameUtil.animations[type]);
				if(health <= 0)
					setState(17);
				break;
			case 4:
				animate(true, 4, GameUtil.animations[type]);
				break;
			case 5:
				animate(true, 5, GameUtil.animations[type]);
				if(health <= 0)
					setState(17);
				break;
			case 6:
				animate(true, 6, GameUtil.animations[type]);
				
				// keep a fixed distance in front of the player
				if(x >= GameScreen.player.x + 100){
					// x approaches player.x + 100 by 2 px per frame and snaps onto it; from 150
					// with a target of 140 it moves to 148. Both ifs run, so on target it steps
					// away and straight back.
					x -= 2;
					if(x < GameScreen.player.x + 100)
						x = GameScreen.player.x + 100;
				}
				if(x <= GameScreen.player.x + 100){
					x += 2;
					if(x > GameScreen.player.x + 100)
						x = GameScreen.player.x + 100;
				}
				
				// y follows player.y at 2 px per frame and is clamped on arrival.
				if(y <= GameScreen.player.y){
					y += 2;
					if(y >= GameScreen.player.y)
						y = GameScreen.player.y;
				} else if(y > GameScreen.player.y){
					y -= 2;
					if(y <= GameScreen.player.y)
						y = GameScreen.player.y;
				}
				
				// x is never allowed past cameraX + 156.
				if(x > GameScreen.cameraX + 176 - 20)
					x = GameScreen.cameraX + 176 - 20;
				
				// Once within 10 px vertically it attacks. Below half of expThresholds[2], flip
				// chooses between the burst (state 11, when flip is 0) and the aimed shot (state
				// 9).
				if(GameUtil.distance(y, GameScreen.player.y) < 10){
					if(health < (GameData.expThresholds[2] >> 1)){
						if(flip == 0)
							setState(11);
						else
							setState(9);
					} else
						setState(9);
				}
				
				if(health <= 0)
					setState(17);
				break;
			case 7:
				animate(true, 7, GameUtil.animations[type]);
				break;
			case 8:
				animate(true, 8, GameUtil.animations[type]);				
				break;
			case 9:
				if(health <= 0)
					setState(17);
				
				// At the end of the wind-up, patternTimer and flip both toggle, so the shot
				// pattern and the low-health attack choice alternate.
				if(animate(true, 9, GameUtil.animations[type])){
					setState(13);
					
					if(patternTimer == 0)
						patternTimer = 1;
					else
						patternTimer = 0;
					
					if(flip == 0)
						flip = 1;
					else
						flip = 0;
				}	
				
				break;
				
			case 10:
				animate(true, 10, GameUtil.animations[type]);	
				timer++;
				if(timer > 30){
					timer = 0;
					setState(6);
				}else{
					shotTimer++;
					if(shotTimer > 5){
						shotTimer = 0;
						
						// Over the 31 frames, a shot leaves every sixth frame 50 px ahead. Below a
						// third of expThresholds[2], two more leave 30 px above and below.
						GameScreen.spawnObject(GameScreen.bullets, GameScreen.bullets.length, 5, 0, x - 50, y - (height >> 1) - 15, 13, 5, -8, 8, -1, 0, 0, -1, -1, -1, -1, -1);
						if(health < (GameData.expThresholds[2] / 3)){
							GameScreen.spawnObject(GameScreen.bullets, GameScreen.bullets.length, 5, 2, x - 30, y - (height >> 1) + 30, 13, 5, -8, 8, -1, 0, 0, -1, -1, -1, -1, -1);
							GameScreen.spawnObject(GameScreen.bullets, GameScreen.bullets.length, 5, 1, x - 30, y - (height >> 1) - 30, 13, 5, -8, -8, -1, 0, 0, -1, -1, -1, -1, -1);
						}
					}
				}

				// Tracks y at 3 px per frame during the burst.
				if(y <= GameScreen.player.y){
					y += 3;
					if(y >= GameScreen.player.y)
						y = GameScreen.player.y;
				} else if(y > GameScreen.player.y){
					y -= 3;
					if(y <= GameScreen.player.y)
						y = GameScreen.player.y;
				}
				
				if(health <= 0)
					setState(17);
				break;
				
			case 11:
				timer++;
				// 51 frames of wind-up, then the burst; flip toggles here too.
				if(timer > 50){
					timer = 0;
					setState(10);
					if(flip == 0)
						flip = 1;
					else
						flip = 0;
				}
				
				if(health <= 0)
					setState(17);
				
				animate(true, 11, GameUtil.animations[type]);
				break;
				
			case 12:
				// After the non-looping animation ends, three more frames pass before chasing
				// again.
				if(animate(false, 12, GameUtil.animations[type])){
				
					timer++;
					if(timer > 2){
						timer = 0;
						setState(6);
					}
				}
				
				if(health <= 0)
					setState(17);
				break;
				
			case 13:
				animate(true, 13, GameUtil.animations[type]);
				
				timer++;
				if(timer > 20)
					{
					timer = 0;
					setState(14);
				}
				
				if(health <= 0)
					setState(17);
				break;
			case 14:
				if(animate(true, 14, GameUtil.animations[type])){
					// patternTimer 0 fires one shot whose first value follows facing. patternTimer
					// 1 fires the same single shot above two thirds health and a three-shot spread
					// below it.
					if(patternTimer == 0)
						GameScreen.spawnObject(GameScreen.bullets, GameScreen.bullets.length, 4, 1, x, y - (height >> 1), 24, 24, (facing == 0)? 10: -10, 20, -1, 0, 0, -1, -1, -1, -1, -1);
					
					else{
						if(health < ((GameData.expThresholds[2] << 1) / 3)){
							GameScreen.spawnObject(GameScreen.bullets, GameScreen.bullets.length, 4, 1, x, y - (height >> 1), 24, 24, 10, 10, -1, 0, 0, -1, -1, -1, -1, -1);
							GameScreen.spawnObject(GameScreen.bullets, GameScreen.bullets.length, 4, 4, x, y - (height >> 1), 24, 24, -10, -10, -1, 0, 0, -1, -1, -1, -1, -1);
							GameScreen.spawnObject(GameScreen.bullets, GameScreen.bullets.length, 4, 4, x, y - (height >> 1), 24, 24, -10, 10, -1, 0, 0, -1, -1, -1, -1, -1);
						}else
							GameScreen.spawnObject(GameScreen.bullets, GameScreen.bullets.length, 4, 1, x, y - (height >> 1), 24, 24, (facing == 0)? 10: -10, 20, -1, 0, 0, -1, -1, -1, -1, -1);
					}
		
					setState(6);
				}
				
				if(health <= 0)
					setState(17);
				break;
			case 15:
				animate(true, 15, GameUtil.animations[type]);
				break;
			case 16:
				break;
				
			case 17:// death
				active = false;

				die();
				
				// Shows the first line of dialogue set 2 with a 32-frame delay and puts the player
				// in pose 1.
				GameScreen.dialogueSet = 2;
				GameScreen.dialogueIndex = 0;
				
				GameScreen.dialogueText = null;				
				GameScreen.dialogueText = GameUtil.loadDialogue(GameData.dialogueLines[GameScreen.dialogueSet][GameScreen.dialogueIndex]);
				
				GameScreen.dialogueActive = true;
				GameScreen.dialogueDelay = 32;
				GameScreen.player.setPose((byte)1);

				break;
				
			case 18:
				// Deactivates once dialogue has closed; otherwise returns to state 0.
				if(GameUtil.dialogueClosed){
					active = false; 
				}else{
					setState(0);
				}
				
				break;
			case 19:
				animate(true, 16, GameUtil.animations[type]);

				break;
			case 20:
				animate(true, 11, GameUtil.animations[type]);
				break;
			default:
				break; 
		}
	}

	/**
	 * Draws by type. debug records the last step reached, so the catch can print where a failure
	 * happened. Type 2 adds the beam, type 6 runs its fade and mist timers, and types 7 and 8 add
	 * health bars under their own conditions.
	 */
	public final void draw(Graphics graphics){
		int debug = 0;
		try{
			switch(type){
				case 2:
					debug = 1;
					if(GameUtil.spriteImages[type] != null)
						GameUtil.drawFrame(graphics, frame, x, y, facing, GameUtil.spriteFrames[type], GameUtil.spriteModules[type], GameUtil.spriteImages[type]);
					debug = 2;
					// No health bar in actions 5 and 6.
					if(action != 5 && action != 6)
						drawHealthBar(graphics, GameData.expThresholds[0]);
					debug = 3;
					switch(action){
						case 7:
						case 8:
							// beam
							graphics.setClip(0, 0, 240, 320);
							// The beam is three parallel lines, shifted -2 to 0 px, from the eye
							// point used by the hit test to the beam end. It is drawn with a clip
							// of 240 by 320 rather than the 176 by 208 used for type 6.
							graphics.setColor(3735502);
							for(int i = 0; i < 3; i++)
								graphics.drawLine(x - GameScreen.cameraX + i - 2, y - height - GameScreen.cameraY + 29, GameScreen.beamX + i - GameScreen.cameraX, GameScreen.beamY - GameScreen.cameraY);
							// tick alternates between 0 and 1 each draw, flipping the beam end
							// between effect frames 54 and 55.
							tick++;
							if(tick > 1)
								tick = 0;
							debug = 4;
							if(GameUtil.effectImages[18] != null)
								GameUtil.drawFrame(graphics, 54 + tick, GameScreen.beamX, GameScreen.beamY, 0, GameUtil.effectFrames[18], GameUtil.effectModules[18], GameUtil.effectImages[18]);
							debug = 5;
							break;
						default:
							break;
					}
					return;
				case 6:
					debug = 6;
					// Every branch of the inner switch returns, so nothing falls through into case
					// 7; a new branch needs its own return.
					if(action != 0)
						drawHealthBar(graphics, GameData.expThresholds[1]);
					debug = 7;
					switch(action){
						case 5:
							// Every third draw advances timer one point along the paths, each
							// point taking three entries of which the first two are x and y. After
							// the last point it starts again. After two passes, phaseFlag toggles,
							// shotTimer resets, and the boss goes to state 9 below half health or
							// to 8 otherwise.
							tick++;
							if(tick > 2){
								tick = 0;
								timer++;
								if(timer > GameData.mistPathA.length / 3 - 1){
									timer = 0;
									repeatCount++;
									if(repeatCount > 1){
										repeatCount = 0;
										if(phaseFlag == 0)
											phaseFlag = 1;
										else
											phaseFlag = 0;
										shotTimer = 0;
										setState(health < (GameData.expThresholds[1] >> 1)? 9: 8);
									}
								}
							}
							debug = 8;
							graphics.setClip(0, 0, 176, 208);
							graphics.drawImage(GameUtil.fadeImage, GameData.mistPathA[timer * 3] - GameScreen.cameraX - 20, GameData.mistPathA[timer * 3 + 1] - GameScreen.cameraY, 0);
							graphics.drawImage(GameUtil.fadeImage, GameData.mistPathB[timer * 3] - GameScreen.cameraX - 20, GameData.mistPathB[timer * 3 + 1] - GameScreen.cameraY, 0);
							graphics.drawImage(GameUtil.fadeImage, GameData.mistPathC[timer * 3] - GameScreen.cameraX - 20, GameData.mistPathC[timer * 3 + 1] - GameScreen.cameraY, 0);
							debug = 9;
							return;
						case 6:
							debug = 10;
							// While timer is above 0 (set to 8 by update), the fade image is shown
							// instead of the sprite. timer drops by one every third draw, so the
							// fade lasts 24 draws.
							if(timer == 0){
								if(GameUtil.spriteImages[type] != null)
									GameUtil.drawFrame(graphics, frame, x + 24, y + 55, facing, GameUtil.spriteFrames[type], GameUtil.spriteModules[type], GameUtil.spriteImages[type]);
								debug = 11;
							} else {
								debug = 12;
								graphics.setClip(0, 0, 176, 208);
								graphics.drawImage(GameUtil.fadeImage, x - GameScreen.cameraX, y - GameScreen.cameraY, 20);
								debug = 13;
							}
							tick++;
							if(tick > 2){
								tick = 0;
								timer--;
								if(timer <= 0)
									timer = 0;
							}
							return;
						case 9:
							debug = 14;
							graphics.setClip(0, 0, 176, 208);
							graphics.drawImage(GameUtil.fadeImage, x - GameScreen.cameraX, y - GameScreen.cameraY, 20);
							debug = 15;
							// shotTimer climbs to 10 while the boss is faded, and action 10 counts
							// it back down one per draw, showing the fade until it reaches 0.
							shotTimer++;
							if(shotTimer >= 10)
								shotTimer = 10;
							return;
						case 10:
							debug = 16;
							if(shotTimer == 0){
								if(GameUtil.spriteImages[type] != null)
									GameUtil.drawFrame(graphics, frame, x + 24, y + 55, facing, GameUtil.spriteFrames[type], GameUtil.spriteModules[type], GameUtil.spriteImages[type]);
							} else {
								graphics.setClip(0, 0, 176, 208);
								graphics.drawImage(GameUtil.fadeImage, x - GameScreen.cameraX, y - GameScreen.cameraY, 20);
							}
							debug = 17;
							shotTimer--;
							if(shotTimer <= 0)
								shotTimer = 0;
							return;
						case 13:
						case 14:
							debug = 18;
							graphics.setClip(0, 0, 176, 208);
							graphics.drawImage(GameUtil.fadeImage, x - GameScreen.cameraX, y - GameScreen.cameraY, 20);
							debug = 19;
							return;
						case 15:
							debug = 20;
							// flashTimer, set to 10 before the slam, likewise shows the fade for
							// ten draws.
							if(flashTimer == 0){
								if(GameUtil.spriteImages[type] != null)
									GameUtil.drawFrame(graphics, frame, x + 24, y + 55, facing, GameUtil.spriteFrames[type], GameUtil.spriteModules[type], GameUtil.spriteImages[type]);
							} else {
								graphics.setClip(0, 0, 176, 208);
								graphics.drawImage(GameUtil.fadeImage, x - GameScreen.cameraX, y - GameScreen.cameraY, 20);
							}
							debug = 21;
							flashTimer--;
							if(flashTimer <= 0)
								flashTimer = 0;
							return;
						case 17:
							debug = 22;
							graphics.setClip(0, 0, 176, 208);
							graphics.drawImage(GameUtil.fadeImage, x - GameScreen.cameraX, y - GameScreen.cameraY, 20);
							debug = 23;
							shotTimer++;
							if(shotTimer >= 10)
								shotTimer = 10;
							return;
						default:
							debug = 24;
							// In actions 8, 2 and 3, the fade image also sits at the first points
							// of mist paths B and C.
							if(action == 8 || action == 2 || action == 3){
								graphics.setClip(0, 0, 176, 208);
								graphics.drawImage(GameUtil.fadeImage, GameData.mistPathB[0] - GameScreen.cameraX - 20, GameData.mistPathB[1] - GameScreen.cameraY, 0);
								graphics.drawImage(GameUtil.fadeImage, GameData.mistPathC[0] - GameScreen.cameraX - 20, GameData.mistPathC[1] - GameScreen.cameraY, 0);
							}
							debug = 25;
							if(GameUtil.spriteImages[type] != null)
								GameUtil.drawFrame(graphics, frame, x + 24, y + 55, facing, GameUtil.spriteFrames[type], GameUtil.spriteModules[type], GameUtil.spriteImages[type]);
							debug = 26;
							return;
					}
				case 7:
					debug = 27;
					// Type 7 shows its bar only on level 45 while no dialogue is active.
					if(GameScreen.levelId == 45 && !GameScreen.dialogueActive)
						drawHealthBar(graphics, GameData.expThresholds[3]);
					debug = 28;
					debug = 29;
					if(GameUtil.spriteImages[type] != null)
						GameUtil.drawFrame(graphics, frame, x, y, facing, GameUtil.spriteFrames[type], GameUtil.spriteModules[type], GameUtil.spriteImages[type]);
					debug = 30;
					return;
				case 8:
					debug = 31;
					// Type 8 hides its bar once health drops below 0.
					if(GameScreen.showBossBar && health >= 0)
						drawHealthBar(graphics, GameData.expThresholds[2]);
					debug = 32;
					if(GameUtil.spriteImages[type] != null)
						GameUtil.drawFrame(graphics, frame, x, y, facing, GameUtil.spriteFrames[type], GameUtil.spriteModules[type], GameUtil.spriteImages[type]);
					debug = 33;
					return;
				default:
					debug = 34;
					if(GameUtil.spriteImages[type] != null)
						GameUtil.drawFrame(graphics, frame, x, y, facing, GameUtil.spriteFrames[type], GameUtil.spriteModules[type], GameUtil.spriteImages[type]);
					break;
			}
		} catch(Exception e){
			System.out.println("gameEnemy -> draw: " + e + " debug = " + debug);
		}
	}

	private void drawHealthBar(Graphics graphics, int maxHealth){
		// The bar is scaled to 130 px of the given maximum; health 45 of 90 gives 65. The 131 by 7
		// clip keeps a health above the maximum from drawing past the outline.
		short barWidth = (short)(health * 130 / maxHealth);
		graphics.setClip(20, 188, 131, 7);
		graphics.setColor(150, 0, 0);
		graphics.drawRect(20, 188, 130, 6);
		graphics.setColor(220, 0, 0);
		graphics.fillRect(21, 189, barWidth, 5);
	}
}
