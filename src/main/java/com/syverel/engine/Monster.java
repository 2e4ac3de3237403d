/*
 * Steps one enemy or collectible object a frame at a time. init clears every flag and sets the
 * per-kind size, sprite-sheet offsets, speeds and starting AI state. After that, update runs once
 * per frame: it tests overlap with the player, then advances a per-kind state machine that moves
 * the object, picks its animation frame through xOffset and yOffset, awards score and sets died
 * when the object is finished. checkBlock and checkHitBlock test the object against the first
 * myCanvas.cubeCount entries of the cube array; checkBlock also snaps position and flips speed on
 * contact. The do* sound and shoot flags are only ever raised by update, and init is the only
 * place that lowers them.
 */
package com.syverel.engine;

public class Monster {

    // CONSTANTS
    public static final int WALKER = 0;
    public static final int BLOB = 1;
    public static final int BIRDIE = 2;
    public static final int SPEEDER = 3;
    public static final int SHOOTPOD = 4;
    public static final int PODBULLET = 5;
    public static final int COIN = 8;
    public static final int PICKUP = 9;

    // ENGINE VARIABLES
    boolean visible;
    boolean died;
    /**
     * Starts true, and only init sets it false; nothing in this class sets it back to true.
     */
    boolean deleted = true;
    boolean isDangerous;
    /**
     * Top-left corner in world pixels; ground-based kinds shift y up by h in init, so the y passed
     * to init is their bottom edge.
     */
    int x, y;
    int w, h;
    int myType;
    int myDirection;
    int rotate;
    /**
     * aiState's meaning depends on myType; 999 marks a squashed or finished object. aiCountDown is
     * a per-frame timer used by some states.
     */
    int aiState, aiCountDown;
    int xSpeed, ySpeed;
    boolean onGround;
    boolean hitFloor;
    int floorY;
    int hitFloorY;
    /**
     * Pixel position of the current animation frame in the sprite sheet, stepped in 16s (12s for
     * coins and pickups).
     */
    int xOffset, yOffset;
    /**
     * Signed step for the bird's back-and-forth wing animation; its sign flips at each end of the
     * range.
     */
    int xOffsetAdd;
    int subType;
    int SpriteSet;
    int animDelay;
    int animIncrease;
    int fireDelay;
    /**
     * Rest position; SHOOTPOD uses targetY as the top of its fully raised body.
     */
    int targetX, targetY;
    /**
     * BLOB stores its jump speed per subType in xIncrease and negates it after each landing;
     * BIRDIE and PICKUP use yIncrease as a vertical acceleration that reverses to make a bobbing
     * motion.
     */
    int xIncrease, yIncrease;
    boolean doHitSound;
    boolean doShoot;
    boolean doMoveSound;
    boolean doExplodeSound;
    boolean doFallSound;
    /**
     * Latched true by checkBlock when the object stands on a cube whose bumped flag is set; only
     * init clears it.
     */
    boolean bumped;
    /**
     * Hit points lowered by die; of all the kinds, only SPEEDER starts above zero.
     */
    int energy;

    /**
     * Must run before update, because size, speeds and state are only set here; it also clears
     * every event flag left from an earlier use of the object.
     */
    public void init(int mType, int aX, int aY, int mSpriteSet, int mSubType) {

        deleted = false;
        myType = mType;
        subType = mSubType;
        x = aX;
        y = aY;
        floorY = y;
        targetX = x;
        targetY = y;
        SpriteSet = mSpriteSet;
        visible = true;
        rotate = 0;
        died = false;
        isDangerous = true;
        doHitSound = false;
        doShoot = false;
        doMoveSound = false;
        doExplodeSound = false;
        doFallSound = false;
        energy = 0;
        bumped = false;

        switch (myType) {
            case WALKER:
                aiState = 0; // start idle
                w = 16;
                h = 16;
                myDirection = -1;
                xOffset = 0;
                yOffset = 0;
                ySpeed = 0;

                // subType 1 walks right at 2 px per frame; every other subType walks left.
                if (subType == 1) {
                    xSpeed = 2;
                } else {
                    xSpeed = -2;
                }

                animDelay = 2;
                energy = 0;

                // The passed y is the feet line, so with aY 160 and h 16 the top edge becomes 144.
                y -= h;
                break;

            case BLOB:
                aiState = 0; // start idle
                w = 16;
                h = 16;
                xOffset = 0;
                yOffset = 48;
                xSpeed = 0;
                ySpeed = 0;
                animDelay = 2;

                // Same feet-to-top shift as the walker, done before targetY is copied so the rest
                // position matches the shifted top.
                y -= h;
                targetY = y;

                // Subtypes 0, 1 and 2 jump left fast, left slowly, or straight up. Any other
                // subType keeps whatever xIncrease the object already held, because there is no
                // default branch.
                switch (subType) {
                    case 0:
                        xIncrease = -4;
                        break;

                    case 1:
                        xIncrease = -2;
                        break;

                    case 2:
                        xIncrease = 0;
                        break;
                }
                break;

            case BIRDIE:
                xOffset = 0;
                xOffsetAdd = 16;
                animDelay = 2;
                yOffset = 80;
                w = 16;
                h = 16;
                xSpeed = -2;
                yIncrease = myCanvas.getRandom(2);
                // A zero draw is turned into -1, so the bird never starts with zero vertical
                // acceleration.
                if (yIncrease == 0) {
                    yIncrease--;
                }
                ySpeed = 0;

                aiState = 0;
                aiCountDown = 0;
                break;

            case SPEEDER:
                aiState = 0; // start idle
                w = 16;
                h = 16;
                myDirection = -1;

                xOffset = 0;
                yOffset = 96;
                ySpeed = 0;

                if (subType == 1) {
                    xSpeed = 4;
                } else {
                    xSpeed = -4;
                }

                energy = 2;
                animDelay = 2;
                y -= h;
                break;

            // The pod starts fully sunk with h 0. For aY 100, targetY is 100 and y becomes 116; x
            // also moves right by half the width (8).
            case SHOOTPOD:
                w = 16;
                h = 0;
                targetY = y;
                y += w;
                x += (w / 2);
                xOffset = 0;
                yOffset = 144;
                aiState = 0;
                aiCountDown = 16;
                break;

            // Rises 4 px per frame for 48 frames, about 192 px, before its countdown removes it.
            case PODBULLET:
                w = 8;
                h = 8;
                xOffset = 48;
                yOffset = 144;
                ySpeed = -4;
                aiCountDown = 48;
                break;

            case COIN:
                w = 12;
                h = 12;
                // Picks a random starting frame in 12-pixel steps so that neighbouring coins do
                // not spin in step.
                xOffset = myCanvas.getRandom(4) * 12;
                yOffset = 0;
                aiState = 0;
                break;

            case PICKUP:
                w = 12;
                h = 12;
                xOffset = 0;
                yOffset = 24;
                animDelay = 1;
                animIncrease = 12;
                aiState = 0;
                // Launched upward at 8 px per frame; the bouncing-up state slows it back to zero.
                ySpeed = -8;
                yIncrease = -2;
                break;
        }
    }

    /**
     * Energy drops only while it is positive. A SPEEDER at 2 hit for 1 goes to 1, then 0, then
     * stays at 0; kinds that start at 0 are unaffected. This method never sets died.
     */
    public final void die(int bulletDirection, int bulletDamage, Player myPlayer) {

        if (energy > 0) {
            energy = energy - bulletDamage;
        }
    }

    /**
     * Culls the object once it is behind the view, computes hitPlayer, then runs the per-kind
     * state machine. All contact effects on the player, such as dying, bouncing, scoring and
     * growing, are applied directly to myPlayer here.
     */
    public void update(int worldOffset, Player myPlayer, Cube[] cubeList) {
        boolean hitPlayer = false;
        int plw = 16;
        int plh = 16;
        int plx, ply;

        plx = myPlayer.x;
        ply = myPlayer.y;
        // With worldOffset 500, a 16-wide object at x 450 has its right edge at 466, which is less
        // than 468, so it is marked dead and nothing else runs this frame.
        if (x + w < worldOffset - 32) {
            died = true;
        } else {
            // A big player is tested as a 32x32 box, shifted 8 px up and left around the same
            // centre as the normal 16x16 box.
            if (myPlayer.isBig) {
                plw = 32;
                plh = 32;
                plx -= 8;
                ply -= 8;
            }

            if (!myPlayer.Died) {
                // Overlap with the player's current box.
                if (plx + plw >= x && plx < x + w && ply + plh > y && ply < y + h) {
                    hitPlayer = true;
                }
                // Overlap with where the player will be after its current speed, so a fast player
                // cannot pass through in one frame; the right edge here always uses width 16.
                if ((plx + 16) + myPlayer.xSpeed > x && plx + myPlayer.xSpeed < x + w && ply + plh + myPlayer.ySpeed > y
                        && ply + myPlayer.ySpeed < y + h) {
                    hitPlayer = true;
                }
            }

            switch (myType) {
                case WALKER:
                    switch (aiState) {
                        case 0: // idle
                            // Wakes only when the player is to the left and within 320 px.
                            if (myPlayer.x < x && myPlayer.x > (x - 320)) {
                                aiState = 1;
                            }
                            break;

                        case 1: // walking
                            // gravity
                            if (ySpeed < 13) {
                                ySpeed++;
                            }

                            x += xSpeed;
                            y += ySpeed;

                            // animation
                            if (animDelay > 0) {
                                animDelay--;
                            } else {
                                animDelay = 1;
                                xOffset = xOffset + 16;
                                if (xOffset > 80) {
                                    xOffset = 0;
                                }
                            }

                            // Row 0 faces left and row 16 faces right, chosen by the sign of
                            // xSpeed.
                            if (xSpeed < 0) {
                                yOffset = 0;
                            } else {
                                yOffset = 16;
                            }

                            if (hitPlayer) {
                                // check if player above walker
                                if ((myPlayer.ySpeed > 0 || myPlayer.ySpeed == -6) && myPlayer.y < y) {
                                    // Places the player 12 px above the walker and bounces it up
                                    // at 6 px per frame.
                                    myPlayer.y = y - 12;
                                    myPlayer.ySpeed = -6;
                                    aiState = 999;
                                    xOffset = 0;
                                    yOffset = 32;
                                    animDelay = 1;
                                    doHitSound = true;
                                    // Score grows with the combo: the third chained stomp gives 3
                                    // * 15 = 45.
                                    myPlayer.comboCount++;
                                    myPlayer.addScore(myPlayer.comboCount * 15);

                                    // flash combo count
                                    if (myPlayer.comboCount > 1) {
                                        myCanvas.fxAdd(x, y - 8, FX.COMBO, myPlayer.comboCount);
                                    } else {
                                        myCanvas.fxAdd(x, y - 8, FX.SCORE, 1);
                                    }
                                } else {
                                    myPlayer.die();
                                }
                            }
                            // Lands the walker on cubes, stops it at walls and reports whether it
                            // stands on a bumped cube.
                            checkBlock(cubeList);
                            // A bumped cube knocks the walker off: it reverses, hops up at 6 and
                            // spins away for 5 points.
                            if (bumped) {
                                xSpeed = -xSpeed;
                                ySpeed = -6;
                                onGround = false;
                                aiState = 2;
                                doFallSound = true;
                                myPlayer.addScore(5);
                                xOffset = 0;
                            }
                            break;

                        case 2: // spinning away
                            // Falls with speed capped at 14 and is removed once below displayH.
                            if (ySpeed < 14) {
                                ySpeed++;
                            }
                            y += ySpeed;
                            if (y > myCanvas.displayH) {
                                died = true;
                            }
                            break;

                        case 999: // squashed flat
                            // Advances 16 per frame with no delay: 16, 32, 48, 64, 80; it is
                            // removed on the fifth update.
                            xOffset = xOffset + 16;
                            if (xOffset > 64) {
                                died = true;
                            }
                    }
                    break; // end WALKER

                case BLOB:
                    switch (aiState) {
                        case 0: // blowing up
                            // Contact kills the player while inflating and while flying; the
                            // deflating state has no contact check.
                            if (hitPlayer) {
                                myPlayer.die();
                            }

                            if (animDelay > 0) {
                                animDelay--;
                            } else {
                                animDelay = 1;
                                xOffset = xOffset + 16;
                                // After the fifth frame step it launches with an upward speed of
                                // 10 and the horizontal speed stored for its subType.
                                if (xOffset > 64) {
                                    // start flying
                                    aiState = 1;
                                    xOffset = 0;
                                    yOffset = 64;
                                    ySpeed = -10;
                                    xSpeed = xIncrease;
                                    onGround = false;
                                }
                            }
                            break;

                        case 1: // flying
                            if (hitPlayer) {
                                myPlayer.die();
                            }

                            // gravity
                            if (ySpeed < 8) {
                                ySpeed++;
                            }

                            y += ySpeed;
                            x += xSpeed;
                            checkBlock(cubeList);
                            // onGround is set by checkBlock and cleared only at launch. Negating
                            // xIncrease makes the next jump go the other way.
                            if (onGround) {
                                doFallSound = true;
                                aiState = 2;
                                xIncrease = -xIncrease;
                            }
                            break;

                        case 2: // deflating
                            // Plays the deflate row, then returns to the inflate row (48) to start
                            // the cycle again.
                            if (animDelay > 0) {
                                animDelay--;
                            } else {
                                animDelay = 1;
                                xOffset = xOffset + 16;
                                if (xOffset > 64) {
                                    xOffset = 0;
                                    yOffset = 48;
                                    aiState = 0;
                                }
                            }
                            break;
                    }
                    break; // end BLOB

                case BIRDIE: // move up and down as it moves left
                    switch (aiState) {
                        case 0: // idle - wobbling
                            if (animDelay > 0) {
                                animDelay--;
                            } else {
                                animDelay = 2;
                                xOffset = xOffset + xOffsetAdd;
                                // With w 16 the frame moves 0, 16, 32, then back, reversing at
                                // each end.
                                if (xOffset == w * 2 || xOffset == 0) {
                                    xOffsetAdd = -xOffsetAdd;
                                }
                            }
                            x += xSpeed;
                            y += ySpeed;

                            // With yIncrease 1, ySpeed runs 1, 2, 3, then the step flips and it
                            // runs 2, 1, 0, -1, -2, -3 and flips again, giving a wave motion
                            // between about -3 and 3.
                            ySpeed += yIncrease;
                            if ((ySpeed > 2 && yIncrease > 0) || (ySpeed < -2 && yIncrease < 0)) {
                                yIncrease = -yIncrease;
                            }

                            // Uses the same stomp rule and combo scoring as the walker; any other
                            // contact kills the player.
                            if (hitPlayer) {
                                // check if player above birdie
                                if ((myPlayer.ySpeed > 0 || myPlayer.ySpeed == -6) && myPlayer.y < y) {
                                    myPlayer.y = y - 12;
                                    myPlayer.ySpeed = -6;
                                    aiState = 998;
                                    xOffset = w * 3;
                                    yOffset = 80;
                                    animDelay = 1;
                                    xSpeed = 0;

                                    // flash combo count
                                    myPlayer.comboCount++;
                                    myPlayer.addScore(myPlayer.comboCount * 15);

                                    if (myPlayer.comboCount > 1) {
                                        myCanvas.fxAdd(x, y - 8, FX.COMBO, myPlayer.comboCount);
                                    } else {
                                        myCanvas.fxAdd(x, y - 8, FX.SCORE, 1);
                                    }
                                } else {
                                    myPlayer.die();
                                }
                            }
                            break;

                        // Falls with speed capped at 12 until it is two widths below displayH.
                        case 999: // dead
                            y += ySpeed;
                            if (ySpeed < 12) {
                                ySpeed++;
                            }
                            if (y > (myCanvas.displayH + w * 2)) {
                                died = true;
                            }
                    }
                    break;

                case SPEEDER:
                    switch (aiState) {
                        case 0: // idle
                            if (myPlayer.x < x && myPlayer.x > (x - 320)) {
                                aiState = 1;
                            }
                            break;

                        case 1: // walking
                            // gravity
                            if (ySpeed < 13) {
                                ySpeed++;
                            }

                            x += xSpeed;
                            y += ySpeed;

                            // animation
                            if (animDelay > 0) {
                                animDelay--;
                            } else {
                                // animDelay is reset to 0, so after the first delay the speeder
                                // changes frame on every update, twice as fast as the walker.
                                animDelay = 0;
                                xOffset = xOffset + 16;
                                if (xOffset > 80) {
                                    xOffset = 0;
                                }
                            }

                            if (xSpeed < 0) {
                                yOffset = 96;
                            } else {
                                yOffset = 112;
                            }

                            // A first stomp only stuns, for 16 frames, with no score; any other
                            // contact kills the player.
                            if (hitPlayer) {
                                // check if player above speeder
                                if ((myPlayer.ySpeed > 0 || myPlayer.ySpeed == -6) && myPlayer.y < y) {
                                    myPlayer.y = y - 12;
                                    myPlayer.ySpeed = -6;
                                    xOffset = 0;
                                    yOffset = 128;
                                    animDelay = 1;
                                    doHitSound = true;
                                    aiCountDown = 16;
                                    aiState = 3;
                                } else {
                                    myPlayer.die();
                                }
                            }

                            checkBlock(cubeList);
                            if (bumped) {
                                xSpeed = -xSpeed;
                                ySpeed = -6;
                                onGround = false;
                                aiState = 2;
                                doFallSound = true;
                                myPlayer.addScore(5);
                                xOffset = 0;
                            }
                            break;

                        case 2: // spinning away
                            if (ySpeed < 14) {
                                ySpeed++;
                            }
                            y += ySpeed;
                            if (y > myCanvas.displayH) {
                                died = true;
                            }
                            break;

                        case 3: // stunned
                            // Stands still while counting down, then resumes walking on the
                            // left-facing row.
                            if (aiCountDown > 0) {
                                aiCountDown--;
                            } else {
                                aiState = 1;
                                yOffset = 96;
                            }

                            // A second stomp during the stun squashes it for comboCount * 20
                            // points. Contact from the side while stunned does nothing.
                            if (hitPlayer) {
                                // check if player above speeder
                                if ((myPlayer.ySpeed > 0 || myPlayer.ySpeed == -6) && myPlayer.y < y) {
                                    myPlayer.y = y - 12;
                                    myPlayer.ySpeed = -6;
                                    xOffset = 0;
                                    yOffset = 128;
                                    animDelay = 1;
                                    doHitSound = true;
                                    aiState = 999;
                                    myPlayer.comboCount++;
                                    myPlayer.addScore(myPlayer.comboCount * 20);

                                    // flash combo count
                                    if (myPlayer.comboCount > 1) {
                                        myCanvas.fxAdd(x, y - 8, FX.COMBO, myPlayer.comboCount);
                                    } else {
                                        myCanvas.fxAdd(x, y - 8, FX.SCORE, 2);
                                    }
                                }
                            }
                            break;

                        case 999: // squashed flat
                            xOffset = xOffset + 16;
                            if (xOffset > 64) {
                                died = true;
                            }
                    }
                    break; // end SPEEDER

                case SHOOTPOD:
                    // Harmless while hidden in the pod (state 0) and while sinking (state 5);
                    // deadly in the rising, open and closing states.
                    if (hitPlayer) {
                        if (aiState != 0 && aiState != 5) {
                            myPlayer.die();
                        }
                    }

                    switch (aiState) {
                        case 0: // in pod
                            // Waits 16 frames after init, or 32 frames after each full cycle, as
                            // set when the pod closes.
                            if (aiCountDown > 0) {
                                aiCountDown--;
                            } else {
                                aiState = 1;
                                animDelay = 1;
                            }
                            break;

                        case 1: // rising up
                            // Grows 2 px per frame while moving up, so it takes 8 frames to reach
                            // h 16. It is then clamped to targetY.
                            h = h + 2;
                            y -= 2;

                            if (h >= 16) {
                                h = 16;
                                y = targetY;
                                aiState = 2;
                            }
                            break;

                        case 2: // opening up
                            // animDelay is 1 from the rise, so there is one frame of delay before
                            // the frames 16 and 32 play on consecutive updates.
                            if (animDelay > 0) {
                                animDelay--;
                            } else {
                                xOffset = xOffset + 16;
                                if (xOffset >= 32) {
                                    xOffset = 32;
                                    aiState = 3;
                                    aiCountDown = 12;

                                    // add bullet
                                    myCanvas.monsterAdd(PODBULLET, x + 4, y + 8, SpriteSet, 0);
                                    doShoot = true;
                                }
                            }
                            break;

                        case 3: // waiting for bullet to move away
                            if (aiCountDown > 0) {
                                aiCountDown--;
                            } else {
                                aiState = 4;
                            }
                            break;

                        case 4: // closing pod
                            // animDelay is already 0 here, so the pod closes 16 px per frame.
                            if (animDelay > 0) {
                                animDelay--;
                            } else {
                                xOffset = xOffset - 16;
                                if (xOffset <= 0) {
                                    xOffset = 0;
                                    aiState = 5;
                                    aiCountDown = 32;
                                }
                            }
                            break;

                        case 5: // sinking back into pod
                            y += 2;
                            h -= 2;

                            // Starting from targetY, the ninth step reaches targetY + 18, which is
                            // clamped to targetY + 16 with h 0.
                            if (y > targetY + 16) {
                                y = targetY + 16;
                                h = 0;
                                aiState = 0;
                            }
                            break;
                    }
                    break; // end SHOOTPOD

                case PODBULLET:
                    y += ySpeed;
                    // The countdown and the contact check both run on the same frame, so a bullet
                    // can still kill the player on its last frame.
                    aiCountDown--;
                    if (aiCountDown <= 0) {
                        died = true;
                    }
                    if (hitPlayer) {
                        myPlayer.die();
                    }
                    break;

                case COIN:
                    // A coin overlapping any non-fake cube is removed at once, for example when a
                    // cube ends up on top of it.
                    if (checkHitBlock(cubeList)) {
                        aiState = 999;
                        died = true;
                    } else {
                        switch (aiState) {
                            case 0: // rotating
                                // Cycles through frames 0, 12, 24 and 36, waiting 2 updates
                                // between steps.
                                if (animDelay > 0) {
                                    animDelay--;
                                } else {
                                    animDelay = 2;
                                    xOffset = xOffset + 12;
                                    if (xOffset > 36) {
                                        xOffset = 0;
                                    }
                                }

                                // Collecting adds one ring and 10 points. The 100th ring resets
                                // the count to 0 and adds a life, with lives capped at 9.
                                if (hitPlayer) {
                                    aiState = 1;
                                    xOffset = 0;
                                    yOffset = 12;
                                    myPlayer.rings++;
                                    myPlayer.addScore(10);
                                    myCanvas.fxAdd(x, y - 8, FX.SCORE, 0);
                                    if (myPlayer.rings > 99) {
                                        myPlayer.rings = 0;
                                        myPlayer.lives++;
                                        if (myPlayer.lives > 9) {
                                            myPlayer.lives = 9;
                                        }
                                        myCanvas.fxAdd(x, y - 8, FX.LIFE, 0);
                                        doExplodeSound = true;
                                    }
                                }
                                break;

                            case 2: // rising and fading out
                                y -= 2;

                                if (animDelay > 0) {
                                    animDelay--;
                                } else {
                                    animDelay = 2;
                                    xOffset = xOffset + 12;
                                    if (xOffset > 36) {
                                        aiState = 999;
                                        died = true;
                                    }
                                }
                                break;
                        }
                    }
                    break;

                case PICKUP:
                    // animDelay toggles between 1 and 0 each update, so the ySpeed++ below happens
                    // only every other frame.
                    if (animDelay > 0) {
                        animDelay--;
                    } else {
                        animDelay = 1;
                    }

                    switch (aiState) {
                        case 0: // bouncing up
                            // From -8 the rise slows by 1 every second frame, about 16 frames to
                            // stop. It then switches to bobbing and starts moving down at 2.
                            if (ySpeed < 0) {
                                if (animDelay == 0) {
                                    ySpeed++;
                                }
                            } else {
                                aiState = 1;
                                yIncrease = -1;
                                ySpeed = 2;
                            }
                            y += ySpeed;
                            break;

                        case 1: // bob up and down
                            // ySpeed steps by 1 and is clamped to the range -2 to 2, reversing at
                            // each limit.
                            ySpeed += yIncrease;
                            if (ySpeed > 2) {
                                ySpeed = 2;
                                yIncrease = -1;
                            } else if (ySpeed < -2) {
                                ySpeed = -2;
                                yIncrease = 1;
                            }
                            y += ySpeed;

                            // Lets cubes stop the bobbing pickup.
                            checkBlock(cubeList);

                            // Emits one sparkle per frame, with a small random vertical jitter.
                            myCanvas.fxAdd(x + 4, y + 8 - myCanvas.getRandom(4), FX.SPARKLE, 1);

                            // Touching it makes the player big and removes the pickup.
                            if (hitPlayer) {
                                myPlayer.isBig = true;
                                aiState = 99;
                                died = true;
                            }
                            break;
                    }
                    break; // end PICKUP

                default:
                    break;
            }
        }
    }

    /**
     * Returns on the first non-fake cube among the first myCanvas.cubeCount entries that overlaps
     * the object. The comparisons are strict, so boxes that only touch at an edge do not count.
     */
    public boolean checkHitBlock(Cube[] cubeList) {
        int i;

        for (i = 0; i < myCanvas.cubeCount; i++) {
            if (!cubeList[i].fake) {

                // check if monster overlaps block
                if (x + w > cubeList[i].x && x < cubeList[i].x + cubeList[i].w
                        && y + h > cubeList[i].y && y < cubeList[i].y + cubeList[i].h) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * For each non-fake cube it runs up to three tests: landing on top, hitting the underside
     * (solid cubes only), and side walls (solid cubes only). Each test checks both the current
     * position and the position after the current speed, so fast objects are caught before they
     * pass through.
     */
    public void checkBlock(Cube[] cubeList) {
        int i;

        // see what it's hitting
        for (i = 0; i < myCanvas.cubeCount; i++) {
            if (!cubeList[i].fake) {
                // Horizontal overlap, with the object's right edge and the cube's right edge both
                // pulled in 4 px, so an object barely past a corner does not land on it.
                if (((x + w) - 4 > cubeList[i].x && x < (cubeList[i].x + cubeList[i].w) - 4)
                        || (((x + w) - 4) + xSpeed > cubeList[i].x && x + xSpeed < (cubeList[i].x + cubeList[i].w) - 4)) {
                    // The feet must lie within the cube's top 16 px now or after ySpeed, while
                    // moving down or still. For a cube at y 200 and h 16, y is snapped to 184.
                    if (((y + h) >= cubeList[i].y && (y + h) < (cubeList[i].y + 16) && ySpeed >= 0)
                            || (((y + h) + ySpeed) >= cubeList[i].y && ((y + h) + ySpeed) < (cubeList[i].y + 16)
                                    && ySpeed >= 0)) {
                        // falling onto a block
                        y = cubeList[i].y - h;
                        onGround = true;
                        ySpeed = 0;
                        if (cubeList[i].bumped) {
                            bumped = true;
                        }
                    }

                    // Only for solid cubes, and only while moving up or still. The object is
                    // placed at the cube's y plus the object's own h, which with a 16-tall cube at
                    // 200 gives 216.
                    if (cubeList[i].solid) {
                        if (((y < (cubeList[i].y + cubeList[i].h))
                                && (y < cubeList[i].y + cubeList[i].h - 16) && ((y + 16) > cubeList[i].y)
                                && (ySpeed <= 0))
                                || (((y + ySpeed) < (cubeList[i].y + cubeList[i].h)) && (y + ySpeed < (cubeList[i].y + cubeList[i].h) - 16)
                                        && (((y + 16) + ySpeed) > cubeList[i].y) && ySpeed <= 0)) {

                            // bumping head on block
                            y = cubeList[i].y + h;
                            onGround = true;
                            ySpeed = 0;

                        }
                    }
                }

                if (cubeList[i].solid) {
                    // Vertical overlap, inset 4 px. Because a landing already set y + h to the
                    // cube top and ySpeed to 0, the cube being stood on fails this test and does
                    // not act as a wall.
                    if ((((y + h) - 4) > (cubeList[i].y) && (y < cubeList[i].y + cubeList[i].h - 4))
                            || (((y + h) - 4 + ySpeed) > (cubeList[i].y) && (y + ySpeed < (cubeList[i].y + cubeList[i].h) - 4))) {
                        // The right edge is within the cube's first 16 px now or after moving, so
                        // the object is put 16 px left of the cube and any rightward speed is
                        // reversed.
                        if ((x + w >= cubeList[i].x && (x + w < (cubeList[i].x + 16)))
                                || (((x + 16) + xSpeed) >= cubeList[i].x && ((x + 16) + xSpeed) < (cubeList[i].x + 16))) {
                            // hit brick going right
                            x = cubeList[i].x - 16;
                            if (xSpeed > 0) {
                                xSpeed = -xSpeed;
                            }
                        }
                        // The left edge is within the cube's last 16 px now or after moving, so
                        // the object is put at the cube's right edge and any leftward speed is
                        // reversed.
                        if (((x > cubeList[i].x + cubeList[i].w - 16) && (x <= (cubeList[i].x + cubeList[i].w)))
                                || (((x + xSpeed) > cubeList[i].x + cubeList[i].w - 16) && (x + xSpeed <= (cubeList[i].x + cubeList[i].w)))) {
                            // hit brick going left
                            x = cubeList[i].x + cubeList[i].w;
                            if (xSpeed < 0) {
                                xSpeed = -xSpeed;
                            }
                        }
                    }
                }
            }
        }
    }
}
