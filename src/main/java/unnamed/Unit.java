/*
 * Defines a pooled world actor whose kind, chosen through setKind, selects its animation, bounds,
 * draw layer and per-tick behaviour: projectiles, pickups, timed blasts, spawners, turrets and
 * drop markers. Each update advances the sprite, counts the timer down and calls onFinish when it
 * runs out, applies velocity, the eased launch move (ending in onStop) and the timed glide from
 * setStart, then runs the kind's own logic. setState runs entry actions and restarts stateTime,
 * and explode spreads damage by calling onHit on the player, enemies and other units. Positions,
 * velocities and lift are 16.16 fixed point, turned into pixels with >> 16 in paint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Unit extends Actor {
    /**
     * Countdown in milliseconds. While positive, update subtracts dt and calls onFinish once it
     * reaches zero or below. setKind sets -1, and any value of zero or less leaves the countdown
     * off.
     */
    public int timer;
    /**
     * Milliseconds spent so far in the glide started by setStart. It is reset to zero when the
     * glide passes its duration.
     */
    private int elapsed;
    /**
     * Length of the glide in milliseconds. Zero means no glide is running, so update skips the
     * interpolation step.
     */
    private int duration;
    /**
     * Height above the ground in 16.16 pixels. paint raises the sprite by lift >> 16 and shrinks
     * the shadow from it. For kinds -21, 70 and 71 it also serves as a falling countdown, reduced
     * by 3000 per millisecond.
     */
    private int lift;
    /**
     * Reference height in pixels. The launch move multiplies the eased lift by it, and paint
     * compares lift against it to size the shadow.
     */
    private int scale;
    /**
     * Velocity in 16.16 units per millisecond. update moves the unit by velX * dt and velY * dt
     * every tick.
     */
    private int velX;
    private int velY;
    /**
     * Amount of launch move left. update subtracts moveStep * dt, and the move ends with onStop
     * once this reaches zero or below.
     */
    private int moveRemaining;
    private int moveStep;
    /**
     * Point the glide ends at. Kind 31 also stores its aim point here, and kind -5 draws its
     * marker here.
     */
    private int targetX;
    private int targetY;
    /**
     * Position saved by setStart. The glide blends from this point to targetX, targetY.
     */
    private int startX;
    private int startY;
    /**
     * Index of the route point that kind 32 has last reached. onFinish increments it one segment
     * at a time.
     */
    private int stepIndex;
    /**
     * Kind 72 counts the enemies it has created here and stops creating them at 11. Kind 31 starts
     * it at 3.
     */
    public int count;
    /**
     * Enemy owned by this unit. Kinds 30 and 31 create it passive in setKind, kind 33 re-creates
     * it whenever it is inactive, and for the pool units scanned by kind 72 a non-null value marks
     * a unit that already has an enemy.
     */
    public Enemy target;
    /**
     * Second enemy owned alongside target. Kinds 30 and 31 create it in setKind, and kind 33
     * spawns it at anchor 1 of its animation.
     */
    private Enemy linked;

    public final boolean isTimed() {
        // True only while the countdown is running. Both 0 and the -1 set by setKind read as not
        // timed.
        return 0 < this.timer;
    }

    /**
     * Starts a glide from the current position to (x, y) over time milliseconds. Coordinates are
     * 16.16. update blends linearly between the saved start and the target each tick until elapsed
     * passes time.
     */
    public final void setStart(int x, int y, int time) {
        this.startX = this.posX;
        this.startY = this.posY;
        this.targetX = x;
        this.targetY = y;
        this.elapsed = 0;
        this.duration = time;
    }

    /**
     * Starts a launch move with 16.16 velocity (vx, vy). dist is used up at moveStep = dist / step
     * per millisecond, so the move lasts about step milliseconds. For example, dist 65536 and step
     * 500 give moveStep 131, which runs out after 501 ms. targetX and targetY hold where the
     * velocity will have carried the unit by then.
     */
    public final void launch(int vx, int vy, int dist, int step, int scale) {
        this.velX = vx;
        this.velY = vy;
        this.moveRemaining = dist;
        // A positive lift marks the unit as airborne until the first update replaces it with the
        // eased value.
        this.lift = 1;
        this.scale = scale;
        this.moveStep = this.moveRemaining / step;
        this.targetX = this.posX + (this.velX * step);
        this.targetY = this.posY + (this.velY * step);
    }

    public final boolean isFinished() {
        // State 5 is entered through setState(5), which releases the unit from the world and,
        // unless it is dying, hides and deactivates it.
        return this.state == 5;
    }

    public final boolean isWaiting() {
        return this.state == 4;
    }

    public final boolean isIdle() {
        return this.state == 0;
    }

    public final boolean isRetreating() {
        return this.state == 6;
    }

    /**
     * Reinitialises the unit as kind newKind. Every motion, timer, link and state field is first
     * set back to a neutral value, so nothing from the previous kind survives. Then the kind
     * switch applies its own setup. Kinds not listed deactivate and return before active is set.
     */
    public final void setKind(int newKind) {
        this.kind = (short) newKind;
        // A fresh animation from the shared cache, so no frame or busy state carries over from the
        // previous kind.
        this.sprite = this.world.map.newAnimation();
        this.state = 0;
        this.stateTime = 0;
        this.visible = true;
        this.timer = -1;
        setLayer(0);
        this.velX = 0;
        this.velY = 0;
        this.moveRemaining = 0;
        this.moveStep = 0;
        this.stepIndex = 0;
        setBounds(0, 0, 0, 0);
        this.elapsed = 0;
        this.duration = 0;
        this.lift = 0;
        this.scale = 0;
        this.targetX = 0;
        this.targetY = 0;
        this.startX = 0;
        this.startY = 0;
        this.target = null;
        this.linked = null;
        this.count = 0;
        switch (newKind) {
            case -23:
                this.sprite.play(488, true, true);
                setLayer(99);
                break;
            case -22:
                this.sprite.play(506, true, true);
                // A 10000 ms life with a constant drift of -3000 and -5000 per millisecond in
                // 16.16, about 46 and 76 pixels per second toward smaller x and y.
                this.timer = 10000;
                setLayer(50);
                this.velX = -3000;
                this.velY = -5000;
                break;
            case -21:
                // The marker starts a full screen height up and falls at 3000 per millisecond. For
                // a height of 320 pixels, lift is 20971520 and reaches zero after about 6991 ms,
                // when update spawns a -22 unit and starts an 800 ms timer.
                this.scale = this.world.game.getHeight();
                this.lift = this.scale << 16;
                this.sprite.play(505, true, true);
                setBounds(-8, -64, 16, 64);
                break;
            case -20:
                this.sprite.play(497, true, true);
                break;
            case -17:
                this.sprite.play(6, true, true);
                // Stays hidden until its timer expires. onFinish then shows it and plays the
                // blast.
                this.visible = false;
                break;
            case -16:
                setBounds(-8, -8, 16, 16);
                this.sprite.play(329, true, true);
                break;
            case -15:
                this.sprite.play(512, true, true);
                setLayer(5);
                break;
            case -14:
                this.sprite.play(508, true, true);
                setLayer(5);
                break;
            case -13:
                this.sprite.play(513, true, true);
                setLayer(5);
                break;
            case -12:
            case -11:
            case -10:
            case -9:
            case -8:
            case -7: {
                // Shared pickup setup. Each kind picks its animation, -12 keeping the default, and
                // takes its bounds from frame 1 of that animation.
                SpriteCache cache = this.world.map;
                int anim = 511;
                switch (newKind) {
                    case -11:
                        anim = 509;
                        break;
                    case -10:
                        anim = 510;
                        break;
                    case -9:
                        anim = 512;
                        break;
                    case -8:
                        anim = 508;
                        break;
                    case -7:
                        anim = 513;
                        break;
                }
                setBounds(cache.frameX(anim, 1), cache.frameY(anim, 1), cache.frameWidth(anim, 1), cache.frameHeight(anim, 1));
                this.sprite.play(anim, true, true);
                setLayer(5);
                // setState has no entry action for 3, so this only records the state. onStop later
                // uses state 3 to start the 20000 ms timer that ends the pickup.
                setState(3);
                break;
            }
            case -6:
                this.timer = 6000;
                // Copies the primary target's position at creation time. The unit does not follow
                // later moves.
                this.targetX = this.world.primaryTarget().posX;
                this.targetY = this.world.primaryTarget().posY;
                this.sprite.play(7, true, true);
                setLayer(5);
                break;
            case -5:
                // With a timer of 1, onFinish runs on the first update with dt of at least 1,
                // unless the spawner overrides the timer, as handleTarget does with 7500.
                this.timer = 1;
                this.sprite.play(489, true, true);
                break;
            case -3:
                this.sprite.play(392, true, true);
                break;
            case -2:
                this.sprite.play(46, true, false);
                setLayer(40);
                break;
            case -1:
                this.sprite.play(6, true, false);
                setLayer(40);
                break;
            case 0:
            // These kinds need no sprite setup and are still activated.
            case 72:
            case 73:
                break;
            case 30:
                setBounds(-16, -32, 32, 32);
                // budget acts as a pool of 1500. Both linked enemies are placed at 16.16 offsets
                // from the unit; for example 2162688 is 33 pixels to the right and 1310720 is 20
                // pixels down.
                this.maxBudget = 1500;
                this.budget = this.maxBudget;
                this.sprite.play(380, true, false);
                this.target = this.world.create(4, this.posX + 2162688, this.posY + 1310720, -1, -1);
                this.target.setPassive(true);
                this.target.team = this.team;
                this.linked = this.world.create(6, this.posX + 2949120, this.posY - 196608, -1, -1);
                this.linked.setPassive(true);
                this.linked.team = this.team;
                break;
            case 31:
                setBounds(-8, -8, 16, 16);
                this.sprite.play(350, true, false);
                // A timer of 0 keeps the countdown off until setState(0) gives it a jittered
                // value.
                this.timer = 0;
                this.target = this.world.create(4, this.posX + -851968, this.posY + 655360, -1, -1);
                this.target.setPassive(true);
                this.target.team = this.team;
                this.linked = this.world.create(3, this.posX + 786432, this.posY + -65536, -1, -1);
                this.linked.setPassive(true);
                this.linked.team = this.team;
                this.count = 3;
                break;
            case 32:
                setBounds(-50, -40, 100, 46);
                this.sprite.play(556, true, true);
                // Timer 1 fires onFinish on the first tick, which starts stepping along the route.
                this.timer = 1;
                setLayer(-23);
                break;
            case 33: {
                setBounds(-16, -32, 32, 32);
                this.maxBudget = 8;
                this.budget = this.maxBudget;
                SpriteCache cache = this.world.map;
                // If animation 514 has anchors on frame 0, the spawn point becomes anchor 2
                // converted to 16.16. Otherwise the spawn point already set is kept.
                if (cache.anchorCount(514, 0) != 0) {
                    this.spawnX = cache.anchorX(514, 0, 2) << 16;
                    this.spawnY = cache.anchorY(514, 0, 2) << 16;
                }
                int[] anims = {516, 515, 517};
                // The random value indexes the three-element animation array.
                int pick = this.world.game.random(0, 2);
                this.sprite.play(anims[pick], true, true);
                break;
            }
            case 34:
            case 35: {
                this.maxBudget = 8;
                this.budget = this.maxBudget;
                int anim;
                if (newKind == 35) {
                    anim = 0;
                    setBounds(-14, -45, 32, 32);
                } else {
                    anim = 551;
                    setBounds(-16, -40, 32, 32);
                }
                this.sprite.play(anim, true, true);
                break;
            }
            case 38:
                this.sprite.play(456, true, true);
                // Bounds follow frame 0 of the animation. Layer -999 places the unit at the far
                // end of the layer order.
                fitToFrame(456, 0);
                setLayer(-999);
                break;
            case 39:
                this.sprite.play(456, true, true);
                fitToFrame(456, 0);
                setLayer(-999);
                break;
            case 40:
                this.sprite.play(456, true, true);
                fitToFrame(456, 0);
                setLayer(-999);
                break;
            case 41:
            case 51:
                setBounds(-17, -16, 34, 17);
                this.sprite.play(386, true, true);
                break;
            case 42:
            case 43:
                setBounds(-17, -16, 34, 17);
                this.sprite.play(389, true, true);
                break;
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
                setBounds(-10, -10, 20, 20);
                this.sprite.play(24, true, true);
                break;
            case 50:
                setBounds(-8, -26, 16, 26);
                this.sprite.play(3, false, true);
                // budget serves as this unit's health: onHit subtracts damage, and state 6 drains
                // it further.
                this.budget = 1000;
                break;
            case 70:
            case 71:
                // Same drop start as kind -21. update re-arms the drop whenever the player enters
                // the unit's zone.
                this.scale = this.world.game.getHeight();
                this.lift = this.scale << 16;
                this.sprite.play(507, true, true);
                setBounds(-8, -64, 16, 64);
                break;
            default:
                // Returning here skips active = true, so an unknown kind leaves the unit inactive.
                deactivate();
                return;
        }
        this.active = true;
    }

    public final void deactivate() {
        this.active = false;
    }

    /**
     * Advances one tick of dt milliseconds. The frame before sprite.advance is kept so
     * handleTarget can detect entry into a frame. A timer that runs out calls onFinish and returns
     * at once, skipping movement and kind logic for that tick.
     */
    public final void update(int dt) {
        int lastFrame = this.sprite.current;
        this.sprite.advance(dt);
        // Kinds 30 and 31 wake from idle or firing into state 1 while at least one of their two
        // linked enemies is not retreating.
        if ((this.kind == 30 || this.kind == 31)
                && (this.state == 0 || this.state == 2)
                && (!this.target.isRetreating() || !this.linked.isRetreating())) {
            setState(1);
        }

        if (this.timer > 0) {
            this.timer -= dt;
            if (this.timer <= 0) {
                onFinish();
                return;
            }
        }

        // Velocity is 16.16 per millisecond. For example, velX -3000 with dt 20 moves -60000, just
        // under one pixel.
        moveTo(this.posX + (this.velX * dt), this.posY + (this.velY * dt));
        if (this.moveRemaining > 0) {
            this.moveRemaining -= this.moveStep * dt;
            if (this.moveRemaining <= 0) {
                onStop();
                this.lift = 0;
            } else {
                // While the launch move runs, the height is the eased remaining move times scale.
                this.lift = MathUtil.easeOut(this.moveRemaining) * this.scale;
            }
        }

        if (this.duration > 0) {
            this.elapsed += dt;
            // blend is the 16.16 fraction elapsed / duration. For duration 8000 and elapsed 2000
            // it is 16384, so the position is three quarters start and one quarter target.
            int blend = MathUtil.div(MathUtil.clamp(0, this.duration << 16, this.elapsed << 16), this.duration << 16);
            moveTo(MathUtil.mul(this.startX, 65536 - blend) + MathUtil.mul(this.targetX, blend),
                    MathUtil.mul(this.startY, 65536 - blend) + MathUtil.mul(this.targetY, blend));
            // The glide ends only after elapsed passes duration. Clearing duration stops this
            // block from running again.
            if (this.elapsed > this.duration) {
                this.duration = 0;
                this.elapsed = 0;
            }
        }

        switch (this.kind) {
            case -21:
                // While lift is positive the marker falls. On landing it spawns a -22 unit,
                // switches animation, and sets an 800 ms timer whose onFinish creates the enemy
                // and deactivates the marker.
                if (this.lift > 0) {
                    this.lift -= dt * 3000;
                    if (this.lift <= 0) {
                        this.world.spawn(-22, this.posX, this.posY);
                        this.lift = 0;
                        this.sprite.play(385, true, true);
                        this.timer = 800;
                    }
                }
                break;
            case -16:
                Player player = this.world.player;
                // The pickup is handed to the world as soon as the player overlaps it.
                if (player.overlaps(this)) {
                    this.world.collect(this);
                }
                break;
            case -5:
                if (this.state == 3) {
                    // Falls linearly from scale to the ground over 500 ms of state 3. With scale
                    // 400, a stateTime of 250 gives 200 pixels. Reaching zero enters state 2,
                    // which explodes.
                    this.lift = (500 - this.stateTime) * this.scale / 500;
                    this.lift <<= 16;
                    if (this.lift <= 0) {
                        setState(2);
                    }
                }
                break;
            case 30:
            case 31:
                handleTarget(dt, lastFrame);
                break;
            case 33:
                // Calls meter.play(2) when it is not already playing, during the first 3072 ms of
                // each 4096 ms of stateTime, while the unit is neither waiting nor finished.
                // explode stops channel 2.
                if (!isFinished() && !isWaiting() && !this.world.game.meter.isPlaying(2) && 3072 > this.stateTime % 4096) {
                    this.world.game.meter.play(2);
                }

                if (isWaiting()) {
                    // setState(4) gives dying units a 2000 ms timer, so the swap happens about 150
                    // ms after entering state 4.
                    if (this.timer < 1850) {
                        this.sprite.play(514, true, true);
                    }
                    break;
                }

                // Spawns only while budget is left and the player is within 200 pixels (13107200
                // is 200 << 16) but not within 64 pixels (4194304).
                if (!isFinished() && this.budget > 0 && inRange(this.world.player, 13107200) && !inRange(this.world.player, 4194304)) {
                    if ((this.target == null || !this.target.active)
                            && this.world.game.random(0, 50) == 0) {
                        int cx = this.world.map.anchorX(514, 0, 0);
                        int cy = this.world.map.anchorY(514, 0, 0);
                        this.target = this.world.create(4, this.posX + (cx << 16), this.posY + (cy << 16), -1, -1);
                        if (this.target != null) {
                            this.target.routeIndex = -2;
                            this.target.onStop();
                            // budget drops only when create returned an enemy, so a failed spawn
                            // costs nothing.
                            this.budget--;
                        }
                    }

                    if (this.linked == null || !this.linked.active) {
                        if (this.world.game.random(0, 50) == 0) {
                            int cx = this.world.map.anchorX(514, 0, 1);
                            int cy = this.world.map.anchorY(514, 0, 1);
                            this.linked = this.world.create(4, this.posX + (cx << 16), this.posY + (cy << 16), -1, -1);
                            if (this.linked != null) {
                                this.linked.routeIndex = -2;
                                this.linked.onStop();
                                this.budget--;
                            }
                        }
                    }
                }
                break;
            case 34:
                if (isWaiting() && this.timer < 1850) {
                    this.sprite.play(552, false, true);
                }
                break;
            case 35:
                if (isWaiting() && this.timer < 1850) {
                    this.sprite.play(1, false, true);
                }
                break;
            case 38:
            case 39:
            case 40:
                // Armed only while idle. Overlap by the player, or any living enemy whose pixel
                // position lies inside the bounds, enters state 2, which explodes with type 5.
                if (this.state != 0) break;

                if (this.world.player.overlaps(this)) {
                    setState(2);
                    break;
                }

                Enemy[] enemies = this.world.enemies;
                for (int idx = 0; idx != enemies.length; idx++) {
                    Enemy enemy = enemies[idx];
                    if (enemy.isDead() || !blocks(enemy.posX >> 16, enemy.posY >> 16, 1, 1)) continue;
                    setState(2);
                    break;
                }
                break;
            case 41:
            case 42:
            case 43:
            case 51:
                updateWalk(dt);
                break;
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
                // State 1 with a dead player drops the pickup for this kind, adds a point and
                // plays the closing animation in state 4. Otherwise, once the player's state is no
                // longer 5, the state goes back to 0 directly, without setState, so no entry
                // action runs and stateTime is not reset.
                if (this.state == 1) {
                    player = this.world.player;
                    if (player.isDead()) {
                        int pickup = -1;
                        this.world.game.meter.play(5);
                        setState(4);
                        this.sprite.play(23, false, false);
                        switch (this.kind) {
                            case 44:
                                pickup = -10;
                                break;
                            case 45:
                                pickup = -12;
                                break;
                            case 46:
                                pickup = -7;
                                break;
                            case 47:
                                pickup = -9;
                                break;
                            case 48:
                                pickup = -8;
                                break;
                            case 49:
                                pickup = -11;
                                break;
                        }
                        if (pickup != -1) {
                            this.world.spawnPickup(pickup, this.posX, this.posY);
                        }
                        this.world.score++;
                    } else if (player.state != 5) {
                        this.state = 0;
                    }
                } else if (this.state == 4 && !this.sprite.busy) {
                    setState(5);
                }
                break;
            case 50:
                if (this.state == 6) {
                    // Once hit below 700, budget drains by dt / 4 per tick, so going from 699 to
                    // below zero takes about 2800 ms. The animation changes below 350, and below
                    // zero the unit enters state 2.
                    this.budget -= dt >> 2;
                    if (this.budget < 350) {
                        this.sprite.play(5, false, true);
                    }
                    if (this.budget < 0) {
                        setState(2);
                    }
                } else if (this.state == 2) {
                    // The blast follows 300 ms after entering state 2.
                    if (this.stateTime > 300) {
                        explode(25, 1500, 48, 2);
                        setState(4);
                        this.sprite.play(361, true, false);
                    }
                } else if (this.state == 4 && !this.sprite.busy) {
                    // Detach is called before attach, and then state 5 releases the unit.
                    this.world.detach(this);
                    this.world.attach(this);
                    setState(5);
                }
                break;
            case 70:
            case 71: {
                // Each zone entry in the sequence takes 7 shorts, and the first four are read as
                // x1, y1, x2, y2. The drop re-arms only when the player is in the zone, no drop is
                // falling, the timer has run out, and the trigger allows it; kind 71 ignores the
                // trigger.
                this.visible = this.sprite.busy;
                player = this.world.player;
                Sequence seq = this.world.sequences.getView(this.world.level);
                Trigger trigger = player.trigger;
                short[] zones = seq.zones;
                int zone = this.routeIndex * 7;
                boolean free = trigger == null;
                if (trigger != null) {
                    // The trigger allows a drop when its type is not 2 or its count is zero.
                    free = trigger.type != 2 || trigger.count == 0;
                }
                if (this.kind == 71) {
                    free = true;
                }
                if (free
                        && this.timer <= 0
                        && this.lift <= 0
                        && player.isInRect(zones[zone], zones[zone + 1],
                        zones[zone + 2] - zones[zone],
                        zones[zone + 3] - zones[zone + 1])) {
                    this.scale = this.world.game.getHeight();
                    this.lift = this.scale << 16;
                    this.sprite.play(507, true, true);
                }

                if (this.lift > 0) {
                    this.lift -= dt * 3000;
                    if (this.lift <= 0) {
                        this.world.spawn(-22, this.posX, this.posY);
                        this.lift = 0;
                        this.sprite.play(23, true, false);
                        int pickup;
                        if (this.kind == 70) {
                            pickup = -8;
                        } else {
                            int pick = this.world.game.random(0, 3);
                            if (pick == 0) pickup = -7;
                            else if (pick == 1) pickup = -8;
                            else if (pick == 2) pickup = -9;
                            else pickup = -10;
                        }
                        this.world.spawnPickup(pickup, this.posX, this.posY);
                        // A 20000 ms cooldown. Its onFinish sets timer to -1 so the next drop can
                        // arm.
                        this.timer = 20000;
                    }
                }

                // Kind 70 calls world.advance when isClear returns false for its zone and ready
                // returns true.
                if (this.kind == 70 && !this.world.isClear(zones[zone], zones[zone + 1], zones[zone + 2], zones[zone + 3]) && this.world.ready()) {
                    this.world.advance();
                }
                // Returning skips the common tail, so these kinds are never deactivated there and
                // stateTime does not advance.
                return;
            }
            case 72:
                // Until 11 enemies exist, each free pool unit without a target gets one. Counts 0
                // to 3 create type 4, 4 and 5 type 2, 6 and 7 type 7, 8 and 9 type 9, and 10 type
                // 10.
                if (this.count >= 11) {
                    short[] zones = this.world.sequences.getView(this.world.level).zones;
                    int zone = this.routeIndex * 7;
                    if (!this.world.isClear(zones[zone], zones[zone + 1], zones[zone + 2], zones[zone + 3])
                            && this.world.ready()) {
                        this.world.advance();
                        return;
                    }
                } else {
                    Unit[] units = this.world.units;
                    for (int idx = 0; idx < units.length; idx++) {
                        Unit unit = units[idx];
                        if (!unit.isFree() || this.count >= 11 || unit.target != null) continue;
                        int enemyType = 4;
                        if (this.count > 9) {
                            enemyType = 10;
                        } else if (this.count > 7) {
                            enemyType = 9;
                        } else if (this.count > 5) {
                            enemyType = 7;
                        } else if (this.count > 3) {
                            enemyType = 2;
                        }
                        unit.target = this.world.create(enemyType, unit.posX, unit.posY, unit.routeId, unit.routeIndex);
                        this.count++;
                    }
                }
                return;
            case 73:
                // The finished enemy is dropped so the unit no longer points at it.
                if (this.target != null && this.target.isFinished()) {
                    this.target = null;
                }
                return;
        }

        // Common tail: a finished state 4 animation enters state 5. Otherwise a unit whose sprite
        // has stopped and whose timer has run out hides and deactivates.
        if (this.state == 4 && !this.sprite.busy) {
            setState(5);
        } else if (!this.sprite.busy && this.timer <= 0) {
            this.visible = false;
            deactivate();
        }
        this.stateTime += dt;
    }

    /**
     * Turret logic for kinds 30 and 31. The checks run in priority order, and the first one that
     * matches returns. lastFrame is the frame before this tick's advance.
     */
    public final void handleTarget(int dt, int lastFrame) {
        // State 8 plays its animation once, then goes back to alert state 1.
        if (this.kind == 31 && this.state == 8) {
            if (!this.sprite.busy) {
                setState(1);
                this.sprite.play(535, true, true);
            }
            return;
        }

        // Fires once per entry into frame 13 (lastFrame was another frame). The spawned -5 unit
        // gets a 7500 ms timer but an 8000 ms glide toward the point picked in setState(2). When
        // the timer runs out, onFinish starts a 500 ms fall, so it lands as the glide ends.
        if (this.kind == 31 && this.state == 2 && lastFrame != 13 && this.sprite.current == 13) {
            int spawnId = this.world.spawn(-5, this.posX, this.posY);
            if (spawnId >= 0) {
                this.world.unitAt(spawnId).timer = 7500;
                this.world.unitAt(spawnId).setStart(this.targetX, this.targetY, 8000);
            }
            return;
        }

        // When the state's animation finishes, states 0 and 2 swap, which cycles between idle and
        // firing.
        if (this.state == 0 && !this.sprite.busy) {
            setState(2);
            return;
        }

        if (this.state == 2 && !this.sprite.busy) {
            setState(0);
            return;
        }

        // Reached only while the idle animation is still busy. The player within 120 pixels (kind
        // 31) or 100 pixels (kind 30) raises the alert.
        if (this.state == 0) {
            int range = this.kind == 31 ? 120 : 100;
            if (inRange(this.world.player, range << 16)) {
                setState(1);
            }
            return;
        }

        // An alerted kind 31 hands player contact to the world.
        if (this.state == 1 && this.kind == 31) {
            if (this.world.player.overlaps(this)) {
                this.world.handleContact(this);
            }
            return;
        }

        // Dying kind 30 swaps animation after the first 150 ms of its 2000 ms timer.
        if (isWaiting() && this.kind == 30 && this.timer < 1850) {
            this.sprite.play(377, false, true);
        }
    }

    /**
     * Walk logic for kinds 41, 42, 43 and 51. Idle units watch their zone, state 7 plays a timed
     * sequence while holding focus, state 1 reacts to the player, and state 4 finishes into 5.
     */
    public final void updateWalk(int dt) {
        if (this.state == 0) {
            if (!this.world.ready()) {
                return;
            }

            short[] zones = this.world.sequences.getView(this.world.level).zones;
            int zone = this.routeIndex * 7;
            // routeIndex -1 gives -7 here, meaning no zone, so the unit stays idle.
            if (zone != -7) {
                if (this.kind == 43 || this.kind == 51) {
                    // Kinds 43 and 51 check the zone with isAreaFree and the others with isClear.
                    // A false result starts state 7 and takes the world focus.
                    if (!this.world.isAreaFree(zones[zone], zones[zone + 1], zones[zone + 2], zones[zone + 3])) {
                        setState(7);
                        this.world.setFocus(this);
                    }
                } else {
                    if (!this.world.isClear(zones[zone], zones[zone + 1], zones[zone + 2], zones[zone + 3])) {
                        setState(7);
                        this.world.setFocus(this);
                    }
                }
            }
        } else if (this.state == 7) {
            // Between 1000 and 3000 ms of state 7 the animation is set every tick. From 3000 to
            // 3200 ms focus is released if this unit holds it, and the unit moves to state 6.
            if (this.stateTime >= 1000 && this.stateTime <= 3000) {
                this.sprite.play(this.kind == 41 || this.kind == 51 ? 388 : 391, false, true);
            } else if (this.stateTime >= 3000 && this.stateTime <= 3200) {
                if (this.world.focus == this) {
                    this.world.setFocus(null);
                }
                setState(6);
            } else if (this.stateTime >= 3200) {
                this.stateTime = 3200;
            }
        } else if (this.state == 1) {
            Player player = this.world.player;
            if (player.isDead()) {
                this.world.game.meter.play(5);
                setState(4);
                this.sprite.play(this.kind == 41 || this.kind == 51 ? 387 : 390, false, false);
            } else if (player.state != 5) {
                // Assigned directly, without setState, so stateTime keeps running and no entry
                // action runs.
                this.state = 6;
            }
        } else if (this.state == 4 && !this.sprite.busy) {
            this.world.detach(this);
            this.world.attach(this);
            setState(5);
        }
    }

    /**
     * Called from update when the timer runs out. Each kind chooses what happens next.
     */
    public final void onFinish() {
        switch (this.kind) {
            case -21:
                // The world-wide spawn type alternates between 18 and 19 on each call.
                this.world.nextSpawnType = this.world.nextSpawnType == 18 ? 19 : 18;
                Enemy spawned;
                if ((spawned = this.world.create(this.world.nextSpawnType, this.posX, this.posY, -1, -1)) != null) {
                    spawned.setMode((byte) 6);
                }
                if (this.world.focus == this) {
                    this.world.setFocus(null);
                }
                this.visible = false;
                deactivate();
                break;
            case -17:
                // Reveals the delayed blast and shakes. Once this non-looping animation stops, the
                // update tail deactivates the unit because its timer is no longer positive.
                this.sprite.play(361, true, false);
                this.visible = true;
                this.world.shake();
                this.world.game.vibrate();
                this.world.addEffect(this.posX >> 16, this.posY >> 16, 1);
                break;
            case -6:
            case -3:
            // State 2 explodes -6 and -3 and makes kind 31 pick a new aim point.
            case 31:
                setState(2);
                break;
            case -5:
                // Starts the 500 ms fall from 400 pixels (26214400 is 400 << 16).
                this.scale = 400;
                this.lift = 26214400;
                setState(3);
                break;
            case 32:
                // Route stepping runs only when the unit has a route and routeIndex is -1, as set
                // by resetRoute. At the last point the unit stops and spawns a 150 ms delayed
                // blast. Otherwise it sets velocity toward the next point and a timer equal to the
                // segment time, so onFinish runs again on arrival.
                if (this.routeId != -1 && this.routeIndex == -1) {
                    Sequence seq = this.world.sequences.getView(this.world.level);
                    if (this.stepIndex >= seq.pointCount(this.routeId) - 1) {
                        this.velX = 0;
                        this.velY = 0;
                        int spawnId = this.world.spawn(-17, this.posX, this.posY);
                        if (spawnId >= 0) {
                            Unit blast = this.world.unitAt(spawnId);
                            blast.timer = 150;
                            blast.setLayer(4);
                        }
                        this.sprite.play(555, true, true);
                    } else {
                        this.sprite.play(557, true, true);
                        this.stepIndex++;
                        // velocity towards the next route point
                        // Route deltas are shifted left by 8 here and by 8 more below, so the
                        // velocity ends up in 16.16 units per millisecond, the same units that
                        // update() multiplies by dt.
                        int[] steps = new int[]{
                                seq.pointX(this.routeId, this.stepIndex) - seq.pointX(this.routeId, this.stepIndex - 1) << 8,
                                seq.pointY(this.routeId, this.stepIndex) - seq.pointY(this.routeId, this.stepIndex - 1) << 8};
                        int length = MathUtil.sumOf(steps);
                        // With a zero length, stepTime stays 1, so the division is defined and the
                        // next step comes after 1 ms.
                        int stepTime = 1;
                        if (length != 0) {
                            // Each 5120 of length (20 pixels) takes 1000 ms. For example, a
                            // length of 10240 gives 2000 ms, and velX becomes (dx << 16) / 2000;
                            // a length of 2560 gives 500 ms.
                            stepTime = length * 1000 / 5120;
                            steps[0] <<= 8;
                            steps[1] <<= 8;
                        }
                        this.velX = steps[0] / stepTime;
                        this.velY = steps[1] / stepTime;
                        this.timer = stepTime;
                    }
                }
                break;
            case 38:
            case 39:
            case 40:
                setState(2);
                break;
            case 70:
            case 71:
                // Ends the 20000 ms cooldown so update can arm the next drop.
                this.timer = -1;
                break;
            default:
                // Other kinds end in state 5, which releases them.
                setState(5);
                break;
        }
    }

    /**
     * Called by update when a launch move runs out. Each kind decides whether it settles, stops or
     * explodes.
     */
    public final void onStop() {
        switch (this.kind) {
            case -20:
                this.velX = 0;
                this.velY = 0;
                this.sprite.play(558, true, true);
                break;
            case -15:
            case -14:
            case -13:
                break;
            case -12:
            case -11:
            case -10:
            case -9:
            case -8:
            case -7:
                // A pickup landing from its launch starts its 20000 ms life. When that expires,
                // the default onFinish enters state 5.
                if (this.state == 3) {
                    this.timer = 20000;
                    setState(0);
                }
                break;
            case -6:
                // Stops the drift and clears the busy flag. The 6000 ms timer still controls when
                // the unit explodes.
                this.sprite.busy = false;
                this.velX = 0;
                this.velY = 0;
                break;
            default:
                // Other kinds enter state 2, which explodes the ones that have a blast.
                setState(2);
                break;
        }
    }

    /**
     * Runs update only for the listed kinds. Every other kind is left untouched by this call. The
     * missing break only falls into an empty default.
     */
    public final void updateIfActive(int dt) {
        switch (this.kind) {
            case -22:
            case -21:
            case -20:
            case -19:
            case -18:
            case -17:
            case 30:
            case 33:
            case 34:
            case 35:
            case 41:
            case 42:
            case 43:
            case 51:
                update(dt);
            default:
                break;
        }
    }

    public final void paint(Graphics graphics) {
        Sequence seq = this.world.sequences.getView(this.world.level);
        SpriteCache cache = this.world.map;
        // Screen position is the view origin plus the pixel position minus the camera's pixel
        // position.
        int x = seq.viewX + (this.posX >> 16) - (seq.cameraX >> 16);
        int y = seq.viewY + (this.posY >> 16) - (seq.cameraY >> 16);
        int shadowWidth = 8;
        int minShadowHeight = 2;
        switch (this.kind) {
            case -21:
                shadowWidth = 16;
                minShadowHeight = 8;
                break;
            case -20: {
                int dx = 0;
                int dy = 0;
                int anim = this.sprite.animation;
                int frame = this.sprite.current;
                if (cache.anchorCount(anim, frame) != 0) {
                    dx = cache.anchorX(anim, frame, 0);
                    dy = cache.anchorY(anim, frame, 0);
                }
                // Emits effect 0 at anchor 0 of the current frame, raised by the same lift used
                // for the sprite.
                this.world.addEffect((this.posX >> 16) + dx, (this.posY - this.lift >> 16) + dy, 0);
                break;
            }
            case -5:
                shadowWidth = 12;
                minShadowHeight = 1;
                // Until it explodes, the marker at the aim point shows level 2 during the first
                // third of the glide and level 1 up to two thirds. For an 8000 ms glide that is up
                // to 2666 ms and up to 5333 ms. With no glide running, both tests fail and the
                // level is 0.
                if (this.state != 2) {
                    int level = 0;
                    if (this.elapsed * 3 < this.duration) {
                        level = 2;
                    } else if (this.elapsed * 3 >> 1 < this.duration) {
                        level = 1;
                    }
                    this.world.playEffect(level, this.targetX >> 16, this.targetY >> 16);
                }
                // In state 0 only the marker is drawn. The sprite appears once onFinish starts the
                // fall in state 3.
                if (this.state == 0) {
                    return;
                }
                break;
            case 31:
                if (this.state == 2 && this.sprite.current == 13) {
                    this.world.drawLine(this.posX, this.posY, this.posX, this.posY - 7864320);
                }
                break;
        }
        // shadow shrinks as the unit is lifted
        if (this.lift > 0 && this.scale > 0) {
            int lifted = this.lift >> 16;
            // The shadow width is shadowWidth scaled by the share of scale not yet lifted, and its
            // height is one less. For shadowWidth 8 and scale 400, a lift of 200 pixels gives 4 by
            // 3, while at 300 pixels the height of 1 is below minShadowHeight, so no shadow is drawn.
            int width = (this.scale - lifted) * shadowWidth / this.scale;
            int height = width - 1;
            if (height >= minShadowHeight) {
                graphics.setColor(0);
                graphics.fillArc(x - (width >> 1), y - (height >> 1), width, height, 0, 360);
            }
        }
        // Drawn after the shadow, so the sprite sits on top and is raised by the lift.
        cache.drawFrame(graphics, this.sprite, x, y - (this.lift >> 16));
    }

    /**
     * Draws a countdown bar from timer. It appears at the unit's screen position, slides to a
     * corner, and grows in width as the timer falls.
     */
    public final void paintBar(Graphics graphics) {
        Sequence seq = this.world.sequences.getView(this.world.level);
        int x = (this.posX >> 16) - (seq.cameraX >> 16);
        int y = (this.posY >> 16) - (seq.cameraY >> 16);
        int x2 = seq.viewX + x;
        int y2 = seq.viewY + y;

        // Width is 375 - 75 * timer / 1024, capped at 40. At timer 5000 it is 9, and it reaches
        // the cap of 40 by about 4580.
        int barWidth = Math.min(375 - (75 * this.timer >> 10), 40);
        int cornerX = this.world.game.getWidth() - 40;
        int barX = cornerX;
        int barY = 32;
        // While timer is above 4000 the bar sits at the unit. Between 4000 and 3000 it slides
        // linearly to (screen width - 40, 32); for example at 3500 it is halfway. Below 3000 it
        // stays at the corner.
        if (5000 - this.timer < 1000) {
            barX = x2;
            barY = y2;
        } else {
            int slide = 5000 - this.timer - 1000;
            if (slide < 1000) {
                barX = (cornerX - x2) * slide / 1000 + x2;
                barY = (32 - y2) * slide / 1000 + y2;
            }
        }

        graphics.setColor(12403010);
        graphics.drawRect(barX - 11, barY + 7, barWidth - 1, 11);
        graphics.setColor(0);
        graphics.fillRect(barX - 10, barY + 8, barWidth - 2, 10);
        // The number is drawn only once the bar is at least 30 wide. It shows timer / 1000 + 1, so
        // 2500 shows 3.
        if (barWidth >= 30) {
            Font game = this.world.game;
            game.drawString(graphics, game.formatNumber(this.timer / 1000 + 1),
                    game.getFont(2), barX + 15, barY + 9, Graphics.TOP | Graphics.RIGHT);
        }
        if (this.timer < 5000) {
            this.world.map.drawSprite(graphics, 31, barX, barY);
        }
    }

    /**
     * Runs the entry action for newState and then records it. The actions read this.state before
     * it changes, and stateTime restarts at zero.
     */
    public final void setState(int newState) {
        // Re-entering the current state is a no-op, so animations, timers and stateTime are not
        // restarted.
        if (this.state == newState) {
            return;
        }
        switch (newState) {
            case 0:
                if (this.kind == 31) {
                    this.sprite.play(350, true, true);
                    // Kind 31 waits a jittered countdown around 6000 ms. Its onFinish then enters
                    // state 2 and fires.
                    this.timer = jitter(6000, 1500);
                } else if (this.kind == 30) {
                    this.sprite.play(380, true, false);
                }
                break;
            case 1:
                // On alert, linked enemies that are retreating are made active again.
                if (this.kind == 30 || this.kind == 31) {
                    if (this.target.isRetreating()) {
                        this.target.setPassive(false);
                    }
                    if (this.linked.isRetreating()) {
                        this.linked.setPassive(false);
                    }
                }
                if (this.kind == 31) {
                    this.sprite.play(348, true, true);
                    // The countdown is switched off while alerted, so the unit does not fire on
                    // its own.
                    this.timer = -1;
                } else if (this.kind == 30) {
                    this.sprite.play(378, true, true);
                }
                break;
            case 2:
                if (this.kind == 31) {
                    Actor player = this.world.player;
                    // The aim point is the player's position plus up to 40 pixels each way.
                    int rx = this.world.game.random(-40, 40);
                    int ry = this.world.game.random(-40, 40);
                    this.targetX = player.posX + (rx << 16);
                    this.targetY = player.posY + (ry << 16);
                    this.sprite.play(349, true, false);
                    this.timer = -1;
                } else if (this.kind == 30) {
                    this.sprite.play(379, true, false);
                } else if (this.kind == -3) {
                    explode(25, 1550, 48, 2);
                } else if (this.kind == -6) {
                    explode(25, 1550, 64, 3);
                    this.world.signal(-1);
                    deactivate();
                } else if (this.kind == -5) {
                    explode(25, 2000, 48, 4);
                } else if (this.kind == 38 || this.kind == 39 || this.kind == 40) {
                    explode(25, 1550, 48, 5);
                }
                break;
            case 4:
                // A dying unit is attached, awards 1, and gets the 2000 ms timer that drives the
                // 1850 ms animation swap.
                if (isDying()) {
                    this.world.attach(this);
                    this.world.award(1);
                    this.timer = 2000;
                }
                break;
            case 5:
                // Units that are not dying are hidden and deactivated. Dying ones stay visible and
                // give up the focus only while the player is neither finished nor waiting.
                this.world.release(this);
                boolean alive = !this.world.player.isFinished() && !this.world.player.isWaiting();
                if (isDying()) {
                    if (alive && this.world.focus == this) {
                        this.world.setFocus(null);
                    }
                } else {
                    this.visible = false;
                    deactivate();
                }
                break;
            case 8:
                this.sprite.play(536, true, false);
                this.timer = -1;
                break;
        }
        this.state = newState;
        this.stateTime = 0;
    }

    /**
     * Applies blast damage to the player, active enemies and unit kinds within radius pixels, then
     * plays the blast and shakes. type is passed to each onHit, so receivers can react to the
     * source.
     */
    public final void explode(int minDamage, int maxDamage, int radius, int type) {
        this.world.game.meter.stop(2);
        this.world.game.meter.play(6);
        this.world.game.vibrate();
        this.velX = 0;
        this.velY = 0;
        int range = radius << 16;
        // The squared radius is also kept in 16.16; for radius 48 it is 2304 << 16.
        int rangeSq = radius * radius << 16;
        Enemy[] enemies = this.world.enemies;
        Unit[] units = this.world.units;
        // damage falls off with the squared distance, but not below the minimum
        if (inRange(this.world.player, range) && !this.world.player.isHidden()) {
            int dx = this.posX - this.world.player.posX;
            int dy = this.posY - this.world.player.posY;
            // Damage is maxDamage scaled down by the squared distance over the squared radius,
            // with minDamage as the floor. With radius 48 and maxDamage 1550, a target at half the
            // radius takes about 1550 - 1550/4 = 1163, and one at the edge takes the floor of 25.
            int falloff = maxDamage - MathUtil.div(MathUtil.mul(maxDamage, MathUtil.mul(dx, dx) + MathUtil.mul(dy, dy)), rangeSq);
            int damage = falloff < minDamage ? minDamage : falloff;
            this.world.player.onHit(damage, type, this);
        }

        // An enemy is hit only if it is active, within range, and not covered from the blast
        // point.
        for (int idx = 0; idx < enemies.length; idx++) {
            if (enemies[idx].active
                    && inRange(enemies[idx], range)
                    && !enemies[idx].isCovered(this.posX, this.posY)) {
                int dx = this.posX - enemies[idx].posX;
                int dy = this.posY - enemies[idx].posY;
                int falloff = maxDamage - MathUtil.div(MathUtil.mul(maxDamage, MathUtil.mul(dx, dx) + MathUtil.mul(dy, dy)), rangeSq);
                int damage = falloff < minDamage ? minDamage : falloff;
                enemies[idx].onHit(damage, type, this);
            }
        }

        // Only units whose kind Actor.isUnitKind accepts take damage.
        for (int idx = 0; idx < units.length; idx++) {
            if (units[idx].active
                    && Actor.isUnitKind(units[idx].kind)
                    && inRange(units[idx], range)) {
                int dx = this.posX - units[idx].posX;
                int dy = this.posY - units[idx].posY;
                int falloff = maxDamage - MathUtil.div(MathUtil.mul(maxDamage, MathUtil.mul(dx, dx) + MathUtil.mul(dy, dy)), rangeSq);
                int damage = falloff < minDamage ? minDamage : falloff;
                units[idx].onHit(damage, type, this);
            }
        }

        this.sprite.play(361, true, false);
        // Type 3 adds four delayed secondary blasts, as many as the unit pool has room for. Each
        // -17 unit stays invisible until its 150, 250, 325 or 400 ms timer runs out, and then its
        // onFinish shows it, shakes the view and vibrates.
        if (type == 3) {
            int spawnA = this.world.spawn(-17, this.posX - 983040, this.posY + 983040);
            if (spawnA >= 0) {
                Unit blast = this.world.unitAt(spawnA);
                blast.timer = 150;
                blast.setLayer(4);
            }
            int spawnB = this.world.spawn(-17, this.posX + 983040, this.posY - 786432);
            if (spawnB >= 0) {
                Unit blast = this.world.unitAt(spawnB);
                blast.timer = 250;
                blast.setLayer(4);
            }
            int spawnC = this.world.spawn(-17, this.posX + 786432, this.posY + 655360);
            if (spawnC >= 0) {
                Unit blast = this.world.unitAt(spawnC);
                blast.timer = 325;
                blast.setLayer(4);
            }
            int spawnD = this.world.spawn(-17, this.posX - 655360, this.posY - 983040);
            if (spawnD >= 0) {
                Unit blast = this.world.unitAt(spawnD);
                blast.timer = 400;
                blast.setLayer(4);
            }
        }
        // The layer is set after the secondary blasts are spawned, and the shake and effect follow
        // last.
        setLayer(4);
        this.world.shake();
        this.world.addEffect(this.posX >> 16, this.posY >> 16, 1);
    }

    /**
     * Reacts to damage by kind. Several kinds respond only to particular blast types, which allows
     * chain reactions.
     */
    public final void onHit(int damage, int type, Actor hitter) {
        switch (this.kind) {
            case -3:
                // Aims at its own position and explodes in place.
                this.targetX = this.posX;
                this.targetY = this.posY;
                setState(2);
                break;
            case 30:
            case 33:
            case 34:
            case 35:
                // Only type 3 blasts (from kind -6) put these units into the dying state 4. Focus
                // is taken only when no other unit holds it.
                if (type == 3) {
                    setState(4);
                    if (this.world.focus == null) {
                        this.world.setFocus(this);
                    }
                }
                break;
            case 31:
                // A hit while idle or firing raises the alert.
                if (this.state == 0 || this.state == 2) {
                    setState(1);
                }
                break;
            case 38:
            case 39:
            case 40:
                // Type 2 blasts (kinds -3 and 50) and type 4 blasts (kind -5) arm a 300 ms fuse.
                // Its onFinish enters state 2, which explodes with type 5.
                if (type == 2 || type == 4) {
                    this.timer = 300;
                }
                break;
            case 50:
                this.budget -= damage;
                // A hit from an actor of the player's kind spawns a -1 unit at this position.
                if (hitter.kind == this.world.player.kind) {
                    this.world.spawn(-1, this.posX, this.posY);
                }
                // Only an idle unit enters the draining state 6 once budget is below 700.
                if (this.state == 0 && this.budget < 700) {
                    setState(6);
                    this.sprite.play(4, true, true);
                }
                break;
        }
    }

    /**
     * Lets a kind 32 unit start stepping again. routeIndex -1 is the condition onFinish checks,
     * and timer 1 makes onFinish run on the next update. stepIndex is kept.
     */
    public final void resetRoute() {
        if (this.kind == 32) {
            this.routeIndex = -1;
            this.timer = 1;
        }
    }

    public final void fitToFrame(int anim, int frame) {
        // Leaves the bounds unchanged when there is no world or cache, or the animation or frame
        // index is negative.
        if (this.world == null || anim < 0 || frame < 0) return;
        SpriteCache cache = this.world.map;
        if (cache == null) return;

        setBounds(cache.frameX(anim, frame), cache.frameY(anim, frame), cache.frameWidth(anim, frame), cache.frameHeight(anim, frame));
    }
}
