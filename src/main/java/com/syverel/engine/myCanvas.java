/*
 * Runs an Android arcade platformer on top of ArcadeCanvas. LogicLoop drives the splash, loader,
 * menu, map setup, pause, controls and ending states, and GameLoop steps a level in play. As the
 * camera moves right, getNewPart builds level geometry into fixed pools of cubes, monsters and
 * effects. Each frame renderScene updates and draws those pools under a 2x zoom centred on the
 * player. Sensor callbacks supply a tilt speed and a shake flag that doControls turns into player
 * input. Progress, best score and coin totals live in a PlayerProfile, and scores and achievements
 * are sent through the OpenFeint API.
 */
package com.syverel.engine;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;

import com.openfeint.api.resource.Achievement;
import com.openfeint.api.resource.Leaderboard;
import com.openfeint.api.resource.Score;
import com.openfeint.api.ui.Dashboard;
import com.galsaria.game.ArcadeCanvas;
import com.galsaria.utils.WordWrap;

/**
 * Nearly all game state is static, so every instance of this view shares one player, one level and
 * one set of pools. The constructor must run engineInit before init(), because init reads the
 * profile that engineInit loads. The class is also the orientation sensor listener, so tilt and
 * shake values arrive on the sensor callback rather than in the game loops.
 */
public class myCanvas extends ArcadeCanvas implements SurfaceHolder.Callback, SensorEventListener {
	//fonts
	static Typeface myFont;	
	
	//engine
	static WordWrap myWordWrap = new WordWrap();
	
	/**
	 * Horizontal offset of the two splash halves in SplashLoop. It starts at 640 and loses a
	 * quarter each frame (640, 480, 360, 270, and so on), so the halves slide together and settle.
	 */
	static int splashX;
	
	//menu related
	public final static byte INITMAP 		= 51;
	/**
	 * Extra GameState values that share one switch with the base class's INMENU, INLOADER and
	 * INGAME. Duplicate case labels do not compile, so all these values must stay distinct from
	 * the base values.
	 */
	public final static byte INPAUSE 		= 52;
	public final static byte INSCORES 		= 53;
	public final static byte INENDING 		= 54;
	public final static byte INCONTROLS 	= 55;
	
	/**
	 * First state after init(). It shows the splash for 72 world ticks and then hands over to
	 * INLOADER.
	 */
	public final static byte INSPLASH2 		= 50;
	
	//menu vars
	static int MenuMode;

	/**
	 * "License error" dialog, built once in engineInit. Its only button dismisses it.
	 */
	public AlertDialog licDialog;
	/**
	 * Runnable whose only work is licDialog.show(), so the show can be passed around as a task.
	 */
	Runnable licPopup;
	
	/**
	 * "What's new" dialog built from R.string.versioninfo; litePopup below shows it the same way
	 * licPopup shows licDialog.
	 */
	public AlertDialog liteDialog;
	Runnable litePopup;
	/**
	 * Drawn at text size 8 in the bottom-left corner of the main menu. It is passed straight to
	 * drawText, so it must be set before the menu first draws.
	 */
	public String myVersion;

	//tilt thing
	public static double TiltXSpeed;

	//profile
	private static final String PROFILEID = "JUMPY";	
	/**
	 * Saved settings and totals under the PROFILEID key: sound toggle, control scheme, handedness,
	 * personal best and lifetime coin count. It is loaded in engineInit and restoreState and saved
	 * in saveState and InitMenu.
	 */
	PlayerProfile activePlayer;

	//world/levels
	static int world;
	/**
	 * In a real game this is 1 to 3 within a world. In the tutorial it is the step index from 0 to
	 * 9, which loadTutorial adds to R.string.tut1 to pick the step's text.
	 */
	static int level;
	/**
	 * Set when a warp cube is used and cleared only by startNewGame. The world-complete
	 * achievements require it to be false.
	 */
	static boolean usedWarp;
	
	//assets
	static Bitmap[] sprites;
	static Bitmap parallax;
	/**
	 * Swapped by world in INITMAP, by InitMenu, initEnding and loadTutorial. In play it is tiled
	 * in 256-pixel strips. In the menu and controls screens it is drawn as one full-screen
	 * rectangle.
	 */
	static Bitmap staticBackground;
	/**
	 * Holds whichever panel the current screen needs: the menu art, the tutorial panel or the
	 * control-scheme previews. Each screen reloads it before use because the previous screen may
	 * have replaced it.
	 */
	static Bitmap imgUI;
	/**
	 * Sheet for the on-screen controls. The jump button is the 60x60 tile at the origin, the
	 * arrows sit at x 60 and 120, the joystick base is the 120x120 tile at y 60, and the knob is
	 * the 48x48 tile beside it.
	 */
	static Bitmap imgJoystick;
	/**
	 * Besides the 240x67 logo, this sheet holds the 197x48 button plate at y 115 and the 48x48
	 * icons at y 67.
	 */
	static Bitmap imgLogo;
	/**
	 * Digit strip for the HUD: glyph n is the 12x12 cell at x n*12 on the top row, cell 10 is the
	 * "x" after the lives icon, and the small labels sit on the row at y 12.
	 */
	static Bitmap imgUIDigits;
	/**
	 * Recycled when INSPLASH2 ends, so it can't be drawn again after that.
	 */
	static Bitmap splash;
	
	//stars/flying cubes
	static int fxCount;
	
	//enemies
	static int monsterCount;
	
	//kill explosions
	static int killBombX;
	/**
	 * Centre used by clearArea. It is set to the player's start in INITMAP and to the save point
	 * on respawn, so enemies near where the player reappears are removed.
	 */
	static int killBombY;

	//board related
	static int cubeCount;
	/**
	 * Besides the tutorial itself, this flag hides the HUD, keeps INITMAP from clearing the map,
	 * and is set by initEnding, so the credits run without a status bar.
	 */
	static boolean inTutorial;
	
	//menu animation
	static int logoY;
	/**
	 * The menu button column and the logo slide with speeds that double each frame. Starting at -1
	 * they move 1, 2, 4, 8, 16, 32 and 64 pixels, so a 96-pixel climb ends on the seventh frame,
	 * clamped to its target.
	 */
	static int buttonY;
	/**
	 * Sign gives the direction. Slide-in code sets it back to 1 on arrival, so the following
	 * slide-out moves the other way with the same doubling.
	 */
	static int logoYSpd;
	static int buttonYSpd;
	/**
	 * Alpha of a black overlay drawn over the whole canvas: 255 is fully black, 0 draws nothing.
	 * Each state fades it at its own rate.
	 */
	static int alphaShade;
	

	//player
	static Player myPlayer;
	/**
	 * Stays false until the first tap jump in the tilt scheme. Until then renderStatusBar shows a
	 * half-transparent jump button as a hint.
	 */
	static boolean hasJumped;
	
	//died counter
	static int diedCounter;
	
	//flags
	public static boolean shaking;
	/**
	 * Set when a coin that was never picked up is removed below y 16, and cleared by startNewGame.
	 * It blocks the "no coin missed" achievements.
	 */
	static boolean missedACoin;
	
	//tutorial vars
	static int tutorX;
	static int tutorY;
	/**
	 * Frames spent walking in the tilt scheme, counted by doControls. Tutorial step 1 needs more
	 * than 32 right-walk frames as well as x past 192.
	 */
	static int tutorWalkRightCount;
	static int tutorWalkLeftCount;
	/**
	 * Frames with the shake flag set. Tutorial step 5 completes after more than 4 of them.
	 */
	static int tutorShakeCount;
	/**
	 * Tutorial step 2 uses this as the alpha of a pulsing jump button. GameLoop adds
	 * tutorialFlashAlphaAdd each frame and flips the sign at 0 and 255.
	 */
	static int tutorialFlashAlpha;
	static int tutorialFlashAlphaAdd;
	
	//level
	static LevelData myLevel;
	/**
	 * Snapshot target for copyLevel and restoreLevel, filled through LevelData.copyData.
	 */
	static LevelData copyLevel;

	//levelparts
	int previousLevelPart = -1;
	
	//tutorial text
	static StringBuffer myTutorial = new StringBuffer();
	
	//arrays
	static FX[] fxList = new FX[128];
	/**
	 * Fixed pool. monsterAdd reuses deleted slots and monsterCount marks how far the update loops
	 * look.
	 */
	static Monster[] monsterList = new Monster[128];
	/**
	 * Fixed pool of 512 cubes (blocks, ledges, gaps, platforms, decorations, secrets and finish
	 * markers). Slots are reused once marked deleted.
	 */
	static Cube[] cubeList = new Cube[512];
	/**
	 * copyLevel fills this with the same Cube references held in cubeList, not duplicates. Changes
	 * made to those objects after the copy also appear in the restored list.
	 */
	static Cube[] cubeListCopy = new Cube[512];
	
	//rects
	static Rect dest = new Rect();
	/**
	 * dest and src are shared by every draw call. Each drawBitmap site sets both just before
	 * drawing, and any new drawing code must do the same.
	 */
	static Rect src = new Rect();
	
	//matrixes
	static Matrix myMatrix = new Matrix();

	//temps
	static int ty;
	/**
	 * Shared scratch coordinates written by many methods, including renderScene, monsterUpdate and
	 * the menu code. A value is only good until the next call that uses them.
	 */
	static int tx;
	/**
	 * GameLoop clears this each frame. Tutorial step 0 sets it so a tap only advances the text and
	 * does not move the player.
	 */
	static boolean blockControls;
	
	//controls
	float joyTouchX;
	/**
	 * Offset of the touch from the joystick centre, measured as centre minus touch. Both are
	 * zeroed each frame in the joystick schemes and renderStatusBar enlarges the stick while
	 * either is nonzero.
	 */
	float joyTouchY;
	/**
	 * Added to the knob's drawn position in renderStatusBar.
	 */
	int joystickX;
	int joystickY;
	
	/**
	 * Indices into myAchievements. Each matches one unlock site in the game code.
	 */
	public static final int STUDENT = 0;
	public static final int CLOUD_RUNNER = 1;
	public static final int WARP    = 2;
	public static final int BUST_A_MOVE = 3;
	public static final int RING_COLLECTOR = 4;
	public static final int JUMPER = 5;
	public static final int SPEEDY_GONZALES = 6;
	public static final int HEAD_HUNTER = 7;
	public static final int LIFE_COLLECTOR = 8;
	public static final int GREAT_JUMPER = 9;
	public static final int SNATCHER = 10;
	public static final int ADVANCED_JUMPER = 11;
	public static final int DIE_HARD = 12;
	public static final int OLD_MCGREEDY = 13;
	public static final int RING_MASTER = 14;
	public static final int ADVANCED_GREAT_JUMPER = 15;
	
	/**
	 * Length of myAchievements. It must be one more than the highest index above.
	 */
	public static final int ACHIEVE_COUNT= 16;
	
	//achievements
	boolean myAchievements[] = new boolean[ACHIEVE_COUNT];
	
	//fx sounds
	public static int FX_SPLASH = -1;
	/**
	 * SoundPool sample ids filled by initSounds. They stay -1 until then.
	 */
	public static int FX_JUMP = -1;
	public static int FX_PICKUP = -1;
	public static int FX_COIN = -1;
	public static int FX_LAND = -1;
	public static int FX_HEADJUMP = -1;
	public static int FX_THUMB = -1;
	public static int FX_MENU = -1;
	public static int FX_DIE = -1;
	public static int FX_GAMEOVER = -1;
	public static int FX_COMPLETE = -1;
	public static int FX_BUMP = -1;
	public static int FX_LIFE = -1;	
	public static int FX_POWERUP = -1;
	public static int FX_SHRINK = -1;
	public static int FX_GROW = -1;
	public static int FX_SHOOT = -1;
	/**
	 * Static so all instances share one pool. initSounds releases the old pool before making a new
	 * one.
	 */
	public static SoundPool mySoundEffects;

	//statics
	public static final int ST_LINE = 0;
	public static final int ST_HORIZONTAL = 1;
	public static final int ST_VERTICAL = 2;
	public static final int ST_CUBE = 3;
	public static final int ST_SINGLE = 4;

	/**
	 * One past ST_SINGLE, the count of the ST_ values above.
	 */
	public static final int ST_PATTERNCOUNT = 5;
	
	/**
	 * When true, completing the third level of a world goes to the ending screen instead of the
	 * next world.
	 */
	public boolean isIllegal=false;
	
	/**
	 * Needs getContext() and the resources to be ready, because engineInit builds dialogs, loads
	 * the splash, the profile and the sounds at once.
	 */
	public myCanvas(Context context, AttributeSet attrs) {
		super(context, attrs);
		engineInit();
	}


	/**
	 * Accuracy changes are ignored; only readings matter.
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Time and angles of the last shake sample. lastUpdate starts at 0, so the first reading's
	 * time gap is huge and can't count as a shake.
	 */
	long lastUpdate;
	float last_x;
	float last_y;
	float last_z;
	/**
	 * Reads the orientation sensor for two things. values[1] divided by
	 * SensorManager.GRAVITY_EARTH (about 9.81) becomes TiltXSpeed, so a 9.81-degree tilt gives 1.0
	 * and doControls' 0.8 threshold is about 7.8 degrees. Every sample more than 50 ms after the
	 * last one also updates shaking. It takes the change in the summed angles, divides by the
	 * elapsed ms and multiplies by 10000. A summed change of 30 over 60 ms gives exactly 5000,
	 * which is not enough; anything faster sets the flag.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
			TiltXSpeed = event.values[1]/SensorManager.GRAVITY_EARTH;
			
			long curTime = System.currentTimeMillis();
			//check for shake
			if ((curTime - lastUpdate) > 50) {
				long diffTime = (curTime - lastUpdate);
				lastUpdate = curTime;

				float x = event.values[0];
				float y = event.values[1];
				float z = event.values[2];
				
				// Summing x, y and z before subtracting lets opposite changes on two axes cancel
				// out. The measure is of net angle change, not true speed.
				float speed = Math.abs(x+y+z - last_x - last_y - last_z) / diffTime * 10000;

				if (speed > 5000) {
					shaking=true;
				} else {
					shaking=false;  	 
				}
				
				last_x = x;
				last_y = y;
				last_z = z;
			}
		}
	}

	public void engineInit() {
		// Both dialogs are built here, on the view's context, so they exist before anything shows
		// them.
		liteDialog = new AlertDialog.Builder(getContext())
        .setTitle("What's new")
        .setMessage(R.string.versioninfo)
        .setPositiveButton("Okay!", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            dialog.dismiss();                         
            }
        })
        .create();

		
	litePopup  = new Runnable() {
		   @Override
		   public void run() {
		   	liteDialog.show();
		   }
		};
		
		licDialog = new AlertDialog.Builder(getContext())
        .setTitle("License error")
        .setMessage(R.string.licinfo)
        .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();                         
            }
        })
        .create();

		
	licPopup  = new Runnable() {
		   @Override
		   public void run() {
		   	licDialog.show();
		   }
		};
		
		// The splash must be decoded here because SplashLoop and INSPLASH2 draw it before INLOADER
		// loads the rest.
		splash = BitmapFactory.decodeResource(res, R.drawable.spl); 
		splashX = 640;
		
		// The profile is loaded before initSounds and before init(), so playSound and init can
		// read useSFX and personalBest.
		activePlayer = new PlayerProfile();
		activePlayer.loadSettings(getContext(),PROFILEID);

		initSounds();
		
		// Achievement flags only live for this view's lifetime. Each unlock call checks its flag
		// first, so the same achievement is sent at most once per session.
		for (int iDX=myAchievements.length-1; iDX>=0; iDX-=1) {
			myAchievements[iDX]=false;
		}

	}

	
	/**
	 * Builds the runtime objects: font, a fresh 32-slot sprite table, player, both LevelData
	 * objects and new objects in every pool slot. It then plays the splash sound and enters
	 * INSPLASH2. The new sprite table has no bitmaps, so INLOADER must run before any screen that
	 * draws sprites.
	 */
	@Override
	public void init() {
		//set font
		myFont = Typeface.createFromAsset(getAssets(),"fonts/ponderosa.ttf");
		myPaint.setTypeface(myFont);
		//create sprite list
		sprites = new Bitmap[32];

		//stuff
		myPlayer = new Player();
		myLevel = new LevelData();
		copyLevel = new LevelData();

		// The score shown at start is the saved personal best.
		myPlayer.score = activePlayer.personalBest;
		
		//init effects
		for (int iDX=fxList.length-1; iDX>=0; iDX-=1) {
			fxList[iDX] = new FX();
		}
		
		//monsters
		for (int iDX=monsterList.length-1; iDX>=0; iDX-=1) {
			monsterList[iDX] = new Monster();
		}

		
		//set the cubeBoard
		for (int iDX=cubeList.length-1; iDX>=0; iDX-=1) {
			cubeList[iDX] = new Cube();
		}
		
		// FX_SPLASH ignores the sound toggle in playSound, so the splash is always heard.
		playSound(FX_SPLASH,false);
		// INSPLASH2 counts world ticks from this reset, so the 72-tick splash starts here.
		setWorldTicks(0);
		GameState = INSPLASH2;
	}

	
	/**
	 * Handles every GameState except the level in play. Each case both steps and draws its screen.
	 * Touch buttons consume the tap by clearing touchReleased, so one tap triggers one action.
	 */
	@Override
	public final void LogicLoop() {
		switch(GameState) {

			// MenuMode here is 0 for the main page and 1 for the second page. 2 and 3 mean leaving
			// for a new game or the tutorial. 100 and 101 mean switching to page 1 or back to page
			// 0 once the slide-out ends.
			case INMENU:
				//home
				if (MenuMode==0 || MenuMode==1) {
					// Slide-in: the logo rises to 96 above the bottom and the buttons to 0, and
					// the fade drops 8 per frame.
					if (logoY > (displayH-96)) {
						logoY += logoYSpd;
						logoYSpd <<= 1;
						if (logoY<=displayH-96) {
							logoY = displayH-96;
							logoYSpd = 1;	
						}
					}
					if (buttonY > 0) {
						buttonY += buttonYSpd;
						buttonYSpd <<= 1;
						if (buttonY<=0) {
							buttonY = 0;
							buttonYSpd = 1;	
						}
					}
					if (alphaShade > 0) {
						alphaShade-=8;
					}
				} else {
					// Slide-out: the speeds left at 1 by the slide-in now double downward. The
					// fade grows 24 per frame, from 0 to full in 11 frames.
					logoY += logoYSpd;
					buttonY += buttonYSpd;
					logoYSpd <<= 1;
					buttonYSpd <<= 1;
					if (logoY > displayH) {
						logoY = displayH;
					}
					if (buttonY > (displayH+256)) {
						buttonY = displayH+256;
					}
					alphaShade+=24;
					if (alphaShade > 255) {
						alphaShade=255;
					}
					// The chosen action runs only once the buttons are fully off-screen.
					if (buttonY >= (displayH+256)) {
						switch(MenuMode) {
							case 3:
								inTutorial=true;
								world = 1;
								level = 0;
								loadTutorial();
								GameState = INITMAP;
								return;
							case 2:
								// A new game waits for the fade to pass 250 so the switch happens
								// on a black screen.
								if (alphaShade > 250) {
									startNewGame();
									return;
								}
								break;
							// InitMenu rebuilds the backdrop and resets MenuMode to 0, so the
							// target page must be set after the call.
							case 100:
								InitMenu();
								MenuMode = 1;
								break;
							case 101:
								InitMenu();
								MenuMode = 0;
								break;
						}
					}	
				}
				// The menu background is one full-screen bitmap, not the tiled in-game background.
				myPaint.setAlpha(255);
				dest.set(0,0,displayW,displayH);
				src.set(0,0,displayW,displayH);
				theCanvas.drawBitmap(staticBackground,src,dest,myPaint);
				
				// The logo is drawn at x 14 with a y that follows the slide animation.
				tx = 14;
				ty = logoY;
				dest.set(tx,ty,tx+240,ty+67);
				src.set(0,0,240,67);
				theCanvas.drawBitmap(imgLogo,src,dest,myPaint);	

				myPaint.setAlpha(255);
				myPaint.setARGB(255,255,255,255);
				myPaint.setTextSize(24);
				
				// Button plate from the logo sheet, 197x48. Text is centred on x 370, near the
				// plate's middle (272 + 98).
				src.set(0,115,196+1,163);
				// The transition codes are drawn as the page being left, so buttons stay visible
				// while sliding out. Codes 2 and 3 match no page, so nothing is drawn while
				// leaving for play.
				int tmpMode = MenuMode;
				if (tmpMode==100) {
					tmpMode=0;
				} else if (tmpMode==101) {
					tmpMode=1;
				}
				
				switch(tmpMode) {
					case 0:
						//play
						tx = 370-(int)myPaint.measureText(getResources().getString(R.string.menu_play))/2;
						// Buttons sit 56 pixels apart below buttonY, so the whole column moves
						// with the slide.
						ty = buttonY+48;
						dest.set(272,ty-37,272+197,ty+11);	
						theCanvas.drawBitmap(imgLogo,src,dest,myPaint);	
						theCanvas.drawText(getResources().getString(R.string.menu_play),tx,ty,myPaint);
						// The hit box reaches 48 above and 11 below the text baseline, covering
						// the 48-pixel plate.
						if (touchX>268 && touchY>(ty-48) && touchX<473 && touchY<(ty+11) && touchReleased) {
							touchReleased=false;
							inTutorial=false;
							playSound(FX_MENU,false);
							MenuMode=2;      
						}

						//help
						tx = 370-(int)myPaint.measureText(getResources().getString(R.string.menu_help))/2;
						ty += 56;
						dest.set(272,ty-37,272+197,ty+11);	
						theCanvas.drawBitmap(imgLogo,src,dest,myPaint);	
						theCanvas.drawText(getResources().getString(R.string.menu_help),tx,ty,myPaint);
						if (touchX>268 && touchY>(ty-48) && touchX<473 && touchY<(ty+11) && touchReleased) {
							touchReleased=false;
							playSound(FX_MENU,false);
							MenuMode=3;      
						}
						//extra
						tx = 370-(int)myPaint.measureText(getResources().getString(R.string.menu_extra))/2;
						ty += 56;
						dest.set(272,ty-37,272+197,ty+11);	
						theCanvas.drawBitmap(imgLogo,src,dest,myPaint);	
						theCanvas.drawText(getResources().getString(R.string.menu_extra),tx,ty,myPaint);
						if (touchX>268 && touchY>(ty-48) && touchX<473 && touchY<(ty+11) && touchReleased) {
							touchReleased=false;
							playSound(FX_MENU,false);
							MenuMode=100;      
						}
						
						//feint
						tx = 370-(int)myPaint.measureText(getResources().getString(R.string.menu_feint))/2;
						ty += 56;
						dest.set(272,ty-37,272+197,ty+11);	
						theCanvas.drawBitmap(imgLogo,src,dest,myPaint);	
						theCanvas.drawText(getResources().getString(R.string.menu_feint),tx,ty,myPaint);
						if (touchX>268 && touchY>(ty-48) && touchX<473 && touchY<(ty+1) && touchReleased) {
							touchReleased=false;
							playSound(FX_MENU,false);
							Dashboard.open();     
						}

						//icons
						tx = 266;
						// Icon row along the bottom edge, icons 80 pixels apart: controls, sound
						// toggle and an external link.
						ty = displayH-50;
						dest.set(tx,ty,tx+48,ty+48);	
						src.set(96,67,144,115);
						theCanvas.drawBitmap(imgLogo,src,dest,myPaint);
						if (touchX>tx && touchY>ty && touchX<tx+48 && touchY<ty+48 && touchReleased) {
							touchReleased=false;
							playSound(FX_MENU,false);
							//go to controls screen
							initControls();
						}
						tx += 80;
						dest.set(tx,ty,tx+48,ty+48);	
						// The icon shows the current state: the left cell when sound is on, the
						// next cell when it is off.
						if (activePlayer.useSFX) {
							src.set(0,67,48,115);
						} else {
							src.set(48,67,96,115);
						}
						theCanvas.drawBitmap(imgLogo,src,dest,myPaint);
						if (touchX>tx && touchY>ty && touchX<tx+48 && touchY<ty+48 && touchReleased) {
							touchReleased=false;
							// The click plays after the toggle, and playSound checks useSFX, so
							// the click is heard only when sound has just been turned on.
							activePlayer.useSFX=!activePlayer.useSFX;
							playSound(FX_MENU,false);
						}
						tx += 80;
						dest.set(tx,ty,tx+48,ty+48);	
						src.set(144,67,192,115);
						theCanvas.drawBitmap(imgLogo,src,dest,myPaint);
						// The link icon opens an external address in the browser through an
						// ACTION_VIEW intent.
						if (touchX>tx && touchY>ty && touchX<tx+48 && touchY<ty+48 && touchReleased) {
							touchReleased=false;
							playSound(FX_MENU,false);
							String url = "http://twitter.com/examplestudio";
							Intent i = new Intent(Intent.ACTION_VIEW);
							i.setData(Uri.parse(url));
							getParentActivity().startActivity(i);
						}
												
					break;
					case 1:
						//about
						tx = 370-(int)myPaint.measureText(getResources().getString(R.string.menu_about))/2;
						ty = buttonY+48;
						dest.set(272,ty-37,272+197,ty+11);	
						theCanvas.drawBitmap(imgLogo,src,dest,myPaint);	
						theCanvas.drawText(getResources().getString(R.string.menu_about),tx,ty,myPaint);
						if (touchX>268 && touchY>(ty-48) && touchX<473 && touchY<(ty+11) && touchReleased) {
							touchReleased=false;
							// A score of -1 marks the credits as opened from About. INENDING then
							// skips "The end" and the score submission.
							myPlayer.score=-1;							
							// initEnding puts the player at x 32, so the x set next must come
							// after it.
							initEnding();
							myPlayer.x = 480;
						}
						
						//blog
						tx = 370-(int)myPaint.measureText(getResources().getString(R.string.menu_blog))/2;
						ty += 56;
						dest.set(272,ty-37,272+197,ty+11);	
						theCanvas.drawBitmap(imgLogo,src,dest,myPaint);	
						theCanvas.drawText(getResources().getString(R.string.menu_blog),tx,ty,myPaint);
						if (touchX>268 && touchY>(ty-48) && touchX<473 && touchY<(ty+11) && touchReleased) {
							touchReleased=false;
							playSound(FX_MENU,false);
							String url = "http://studio.example/jumpy";
							Intent i = new Intent(Intent.ACTION_VIEW);
							i.setData(Uri.parse(url));
							getParentActivity().startActivity(i);
						}

						//more games
						tx = 370-(int)myPaint.measureText(getResources().getString(R.string.menu_more))/2;
						ty += 56;
						dest.set(272,ty-37,272+197,ty+11);	
						theCanvas.drawBitmap(imgLogo,src,dest,myPaint);	
						theCanvas.drawText(getResources().getString(R.string.menu_more),tx,ty,myPaint);
						if (touchX>268 && touchY>(ty-48) && touchX<473 && touchY<(ty+11) && touchReleased) {
							touchReleased=false;
							playSound(FX_MENU,false);
							String url = "market://search?q=pub:ExampleStudio";
							Intent i = new Intent(Intent.ACTION_VIEW);
							i.setData(Uri.parse(url));
							getParentActivity().startActivity(i);
						}

					break;
				}
			
				
				// Version text, drawn in the bottom-left at size 8.
				myPaint.setAlpha(255);			
				myPaint.setARGB(255,255,255,255);
				myPaint.setTextSize(8);
				tx = 4;
				ty = displayH-8;
				theCanvas.drawText(myVersion,tx,ty+2,myPaint);
				// Back only acts when MenuMode is above 0, so it returns from page 1 and does
				// nothing on page 0. It also turns any transition code into 101.
				if (backPressed && !backLocked) {
					if (MenuMode>0) {
						backLocked=true;
						playSound(FX_MENU,false);
						MenuMode=101;      
					}
				}		
				// The fade is drawn last so it covers the logo and buttons too.
				if (alphaShade>0) {
					myPaint.setARGB(alphaShade,0,0,0);
					theCanvas.drawPaint(myPaint);
				}
				break;
			// Loads every asset in one frame. InitMenu then switches to INMENU, so this state
			// never lasts two frames.
			case INLOADER:
				//load assets
				imgJoystick = BitmapFactory.decodeResource(res, R.drawable.joystick4);
				imgLogo = BitmapFactory.decodeResource(res, R.drawable.logo);
				imgUIDigits = BitmapFactory.decodeResource(res, R.drawable.uigame);
				sprites[0] = BitmapFactory.decodeResource(res, R.drawable.jumpy);
				sprites[1] = BitmapFactory.decodeResource(res, R.drawable.t1);
				staticBackground = BitmapFactory.decodeResource(res, R.drawable.p1);
				sprites[2] = BitmapFactory.decodeResource(res, R.drawable.coins);
				sprites[3] = BitmapFactory.decodeResource(res, R.drawable.a01);
				sprites[4] = BitmapFactory.decodeResource(res, R.drawable.fx);
				// InitMenu uses the tile and background bitmaps and sets GameState, which ends the
				// loader.
				InitMenu();
				break;
			// Draws the splash at rest over white, clipped to two bands: 155 pixels from 100 above
			// centre, then from 55 below centre to the bottom. These match the halves that
			// SplashLoop slides in.
			case INSPLASH2:
				// REPLACE clipping resets whatever clip the last frame left, so the white fill
				// covers the whole canvas.
				theCanvas.clipRect(0, 0, theCanvas.getWidth(), theCanvas.getHeight(), Region.Op.REPLACE);
				myPaint.setARGB(255,255,255,255);
				theCanvas.drawPaint(myPaint);
				theCanvas.clipRect(0, (theCanvas.getHeight()>>1)-100, theCanvas.getWidth(),((theCanvas.getHeight()>>1)-100)+155, Region.Op.REPLACE);
				theCanvas.drawBitmap(splash,(theCanvas.getWidth()>>1)-126,(theCanvas.getHeight()>>1)-100,myPaint);
				theCanvas.clipRect(0, (theCanvas.getHeight()>>1)+55, theCanvas.getWidth(),(theCanvas.getHeight()), Region.Op.REPLACE);
				theCanvas.drawBitmap(splash,(theCanvas.getWidth()>>1)-126,(theCanvas.getHeight()>>1)-100,myPaint);
				// After 72 ticks the splash bitmap is recycled and can't be drawn again, so this
				// state runs only once.
				if (getWorldTicks()>72) {
					GameState = INLOADER;
					splash.recycle();
				}				
				break;
			// Sets up one level and switches to INGAME in the same frame. The tutorial skips the
			// reset parts and plays on the level InitMenu already built, which is why its step
			// thresholds (x 192, 256, 900, 980, 1400) match that layout.
			case INITMAP:
				paused=false;
				if (!inTutorial) {
					destroyMap();
				}
				
				// Worlds 2 to 4 have their own tiles and background. Any other value, including
				// the tutorial's world 1, gets world 1's art.
				switch(world) {
					case 2:
						sprites[1] = BitmapFactory.decodeResource(res, R.drawable.t2);
						staticBackground = BitmapFactory.decodeResource(res, R.drawable.p2);						
						break;
					case 3:
						sprites[1] = BitmapFactory.decodeResource(res, R.drawable.t3);
						staticBackground = BitmapFactory.decodeResource(res, R.drawable.p3);						
						break;
					case 4:
						sprites[1] = BitmapFactory.decodeResource(res, R.drawable.t4);
						staticBackground = BitmapFactory.decodeResource(res, R.drawable.p4);						
						break;
					default:
						sprites[1] = BitmapFactory.decodeResource(res, R.drawable.t1);
						staticBackground = BitmapFactory.decodeResource(res, R.drawable.p1);						
						break;
				}

				// This counter is only set to 80 in GameLoop and zeroed here. The game over and
				// respawn checks use the Player's own diedCounter.
				diedCounter=0;
				hasJumped=false;
				if (!inTutorial) {
					myLevel.worldOffset = 0;
					myLevel.worldNextMonster = 0;
					myLevel.worldNextBlob = 0;
					// Finish distance grows 1000 per world: 6000 in world 1, 9000 in world 4. The
					// 10000 cap applies only from world 5 on.
					myLevel.worldFinish = 5000+world*1000;
					if (myLevel.worldFinish>10000) {
						myLevel.worldFinish = 10000;
					}
					myLevel.finishAdded = false;
					// -1000 puts the warp windows and second finish far left of any reachable x,
					// so only world 1 level 2, whose end area sets them, can trigger them.
					myLevel.warpZone2 = myLevel.warpZone3 = myLevel.warpZone4 = myLevel.secondFinish = -1000;
					myLevel.worldNextCube = 0;
					myLevel.worldNextLedge = 0;
					myLevel.worldNextObstacle = 0;
					myLevel.worldCurrentFloor = displayH - 64;
					// The first secret comes 128 to 255 pixels in (getRandom(128) plus 128), and
					// 2000 further per level above 1. For example, level 3 puts it between 6128
					// and 6255.
					myLevel.worldNextSecret = getRandom(128)+128;
					if (level>1) {
						myLevel.worldNextSecret+= level * 2000;
					}
					// The first powerup needs the camera past 128 + level*1000, so 1128 in level
					// 1.
					myLevel.nextPowerup = 128 + (level*1000);
					
					// Player starts near mid-screen, 2 pixels above the floor line, with 250
					// seconds.
					myPlayer.init((displayW>>1)-10,myLevel.worldCurrentFloor-2);
					myPlayer.setTime(250);
				}
				
				// The first clearArea centre is the start point.
				killBombX=myPlayer.x;
				killBombY=myPlayer.y;				
				// A full black fade that GameLoop removes at 24 per frame.
				alphaShade = 255;
				GameState = INGAME;
				break;
			
			// Draws the frozen scene and HUD under a dark overlay, then the pause buttons.
			// MenuMode 0 slides the buttons in. 1 (resume) and 2 (exit) slide them out and act
			// when they are fully gone. Restart acts at once.
			case INPAUSE:
				renderScene();				
				renderStatusBar();
				if (MenuMode==0) {
					// initPauseMenu puts logoY at -59, which is above this target, so the logo
					// never moves and it is not drawn here.
					if (logoY > (displayH>>1)-48) {
						logoY += logoYSpd;
						logoYSpd <<= 1;
						if (logoY<=(displayH>>1)-48) {
							logoY = (displayH>>1)-48;
							logoYSpd = 1;	
						}
					}
					if (buttonY > (displayH>>1)-96) {
						buttonY += buttonYSpd;
						buttonYSpd <<= 1;
						if (buttonY<=(displayH>>1)-96) {
							buttonY = (displayH>>1)-96;
							buttonYSpd = 1;	
						}
					}
					// Darkens at 8 per frame up to 128, a half-dark overlay that keeps the scene
					// visible.
					if (alphaShade < 128) {
						alphaShade+=8;
					}
				} else {
					// On the way out the overlay fades back at 8 per frame.
					logoY -= logoYSpd;
					buttonY += buttonYSpd;
					logoYSpd <<= 1;
					buttonYSpd <<= 1;
					if (logoY < -128) {
						logoY = -128;
					}
					if (buttonY > (displayH+256)) {
						buttonY = displayH+256;
					}
					if (alphaShade > 0) {
						alphaShade-=8;
					}
					// Modes 1 and 2 act only once the buttons reach displayH+256.
					if (buttonY >= (displayH+256)) {
						switch(MenuMode) {
							
							case 1:
								// initPauseMenu replaced imgUI with the menu art, so the tutorial
								// panel is reloaded before play resumes.
								imgUI = BitmapFactory.decodeResource(res, R.drawable.uitut);
								GameState = INGAME;
								myPaint.setAlpha(255);
								return;
							// Exit to home needs no extra work: InitMenu clears the map and
							// switches state.
							case 2:
								myPaint.setAlpha(255);
								InitMenu();
								return;
						}
					}
					
				}			
				// The overlay is drawn before the buttons so they stay bright.
				if (alphaShade>0) {
					myPaint.setARGB(alphaShade,0,0,0);
					theCanvas.drawPaint(myPaint);
				}
				
				
				myPaint.setAlpha(255);
				myPaint.setARGB(255,255,255,255);
				myPaint.setTextSize(24);
				// Buttons sit 72 apart, centred on the screen.
				src.set(0,115,196+1,163);
				tx = (displayW>>1)-(int)myPaint.measureText(getResources().getString(R.string.menu_play))/2;
				ty = buttonY+48;
				dest.set((displayW>>1)-98,ty-37,(displayW>>1)-98+196+1,ty+11);	

				theCanvas.drawBitmap(imgLogo,src,dest,myPaint);	
				theCanvas.drawText(getResources().getString(R.string.menu_play),tx,ty,myPaint);
				// The hit box starts at the text's left edge and runs 197 pixels right, not at the
				// plate's edge.
				if (touchX>tx && touchY>=(ty-48) && touchX<tx+196+1 && touchY<(ty+11) && touchReleased) {
					touchReleased=false;
					playSound(FX_MENU,false);
					paused=false;
					MenuMode=1;      
				}

				//exit to home
				tx = (displayW>>1)-(int)myPaint.measureText(getResources().getString(R.string.homeexit))/2;
				ty += 72;
				dest.set(0+(displayW>>1)-98,ty-37,(displayW>>1)-98+196+1,ty+11);	
				theCanvas.drawBitmap(imgLogo,src,dest,myPaint);				
				theCanvas.drawText(getResources().getString(R.string.homeexit),tx,ty,myPaint);
				if (touchX>tx && touchY>(ty-48) && touchX<tx+196+1 && touchY<(ty+11) && touchReleased) {
					touchReleased=false;
					playSound(FX_MENU,false);
					MenuMode=2;      
				}
				
				//restart
				tx = (displayW>>1)-(int)myPaint.measureText(getResources().getString(R.string.restart))/2;
				ty += 72;
				dest.set(0+(displayW>>1)-98,ty-37,(displayW>>1)-98+196+1,ty+11);	
				theCanvas.drawBitmap(imgLogo,src,dest,myPaint);				
				theCanvas.drawText(getResources().getString(R.string.restart),tx,ty,myPaint);
				if (touchX>tx && touchY>(ty-48) && touchX<tx+196+1 && touchY<(ty+11) && touchReleased) {
					touchReleased=false;
					playSound(FX_MENU,false);
					// Restart skips the slide-out. startNewGame sets INITMAP, which rebuilds the
					// map next frame.
					startNewGame();
					
				}
				
				
				myPaint.setAlpha(255);
				
			break;
			// Controls screen: shows the chosen scheme's preview with arrows to change it. Back
			// saves nothing itself; InitMenu saves the profile.
			case INCONTROLS:
				myPaint.setAlpha(255);
				dest.set(0,0,displayW,displayH);
				src.set(0,0,displayW,displayH);
				theCanvas.drawBitmap(staticBackground,src,dest,myPaint);
				
				// A 256x148 preview centred a little above the middle.
				tx = (displayW>>1)-128;
				ty = (displayH>>1)-108;
				dest.set(tx,ty,tx+256,ty+148);
				// The previews are stacked in 148-pixel bands of the sheet, one per scheme from 0
				// to 3.
				switch(activePlayer.controlScheme) {
					case 0:
						src.set(0,0,256,148);
						break;
					case 1:
						src.set(0,148,256,296);
						break;
					case 2:
						src.set(0,296,256,444);
						break;
					case 3:
						src.set(0,444,256,592);
						break;
				}

				theCanvas.drawBitmap(imgUI,src,dest,myPaint);	
				
				myPaint.setARGB(255,0,0,0);
				myPaint.setTextSize(10);
				drawStringF(getResources().getString(R.string.controls),-1,ty-16);
				myPaint.setTextSize(12);
				// The text is picked by adding the scheme to R.string.ctrl01, so those string ids
				// must be consecutive in scheme order.
				drawStringF(getResources().getString(R.string.ctrl01+activePlayer.controlScheme),-1,ty+180);

				// The left arrow is shown only above scheme 0, and a tap lowers the scheme by one,
				// never below 0.
				if (activePlayer.controlScheme>0) {
					tx = 16;
					ty = displayH-68;
					dest.set(tx,ty,tx+60,ty+60);
					src.set(60,0,60+60,60);
					theCanvas.drawBitmap(imgJoystick,src,dest,myPaint);	
					
					if (activePlayer.controlScheme>0) {
						if (touchX>=tx && touchY>=ty && touchX<tx+60 && touchY<ty+60 && touchReleased) {
							touchReleased=false;
							playSound(FX_MENU,false);
							activePlayer.controlScheme--;
							if (activePlayer.controlScheme<0) {
								activePlayer.controlScheme = 0;
							}	
						}
					}	
				}

				// The right arrow caps the scheme at 2 without multitouch and at 3 with it, so
				// scheme 3 (stick plus jump button) is only offered where several touches are
				// read.
				if ((!hasMultiTouch && activePlayer.controlScheme<2) || (hasMultiTouch && activePlayer.controlScheme<3)) {
					tx = displayW-84;
					ty = displayH-68;
					dest.set(tx,ty,tx+60,ty+60);
					src.set(120,0,120+60,60);
					theCanvas.drawBitmap(imgJoystick,src,dest,myPaint);	

					if (touchX>=tx && touchY>=ty && touchX<tx+60 && touchY<ty+60 && touchReleased) {
						touchReleased=false;
						playSound(FX_MENU,false);
						activePlayer.controlScheme++;
					
					}	
				}
				
				// This branch does not check backLocked, so it acts on the first frame Back is
				// down.
				if (backPressed) {
					playSound(FX_MENU,false);
					InitMenu();
				}
			break;
				
				
			// Scripted credits run: the player walks right on its own, jumps at three spots and
			// finishes at x 4600. The texts are drawn at fixed world positions that scroll with
			// the camera.
			case INENDING:
				if (backPressed && !backLocked) {
					backLocked = true;
					InitMenu();
					break;
				}			
				
				// Walks right until x 4600, then starts the finish.
				if (myPlayer.x<4600) {
					myPlayer.rightPressed=true;
				} else {
					myPlayer.rightPressed=false;
					myPlayer.initFinish();
				}
				
				// The Player's countdown reaching 1 ends the run. A positive score may become the
				// new personal best before returning to the menu.
				if (myPlayer.finishCountDown==1) {
					//go back to menu!

					if (myPlayer.score>0) {
						if (myPlayer.score>activePlayer.personalBest) {
							activePlayer.personalBest=myPlayer.score;
						}
					}	
					// Credits opened from About (score -1) submit nothing.
					if (myPlayer.score>=0) {
						Score s = new Score(myPlayer.score);
						Leaderboard l = new Leaderboard("491833");
						s.submitTo(l, null);					
					}
					
					InitMenu();
					break;
				}
				
				// The three 20-pixel jump windows start at the x of the credit blocks drawn below
				// (756, 1400, 2640), so the player jumps as each text arrives.
				if (myPlayer.x>750 && myPlayer.x<770) {
					myPlayer.upPressed=true;
				} else if (myPlayer.x>1400 && myPlayer.x<1420) {
					myPlayer.upPressed=true;
				} else if (myPlayer.x>2640 && myPlayer.x<2660) {
					myPlayer.upPressed=true;
				} else {
					myPlayer.upPressed=false;	
				}

				if (myPlayer.upPressed) {
					if (myPlayer.onGround) {
						playSound(FX_JUMP,false);
					}
				}
				
				// The camera only moves right and keeps the player 64 pixels from the left edge.
				if (myPlayer.x-64 > myLevel.worldOffset) {
					myLevel.worldOffset = myPlayer.x - 64;
					if (myLevel.worldOffset < 0) {
						myLevel.worldOffset = 0;
					}
				}		
				
				if (myPlayer.playLanding) {
					playSound(FX_LAND,false);			
					myPlayer.playLanding = false;
				}			
				
				if (myPlayer.playDied) {
					if (myPlayer.lives==0) {
						playSound(FX_GAMEOVER,false);
					} else {
						playSound(FX_DIE,false);
					}					
					myPlayer.playDied = false;
				}						
				
				// The player is updated before drawing, so the frame shows this step's position.
				myPlayer.update(myLevel.worldOffset);
				renderScene();
				myPaint.setTextSize(48);
				myPaint.setARGB(255,255,255,255);
				ty = 80;
				// "The end" and "for now" appear only after a real game with a positive score, not
				// when the credits were opened from About.
				if (myPlayer.score>0) {
					theCanvas.drawText(res.getString(R.string.theend),756-myLevel.worldOffset,ty,myPaint);	
					myPaint.setTextSize(20);
					theCanvas.drawText(res.getString(R.string.fornow),756+64-myLevel.worldOffset,ty+24,myPaint);
				} else {
					myPaint.setTextSize(20);
				}
				
				theCanvas.drawText(res.getString(R.string.credit01),1400-myLevel.worldOffset,ty,myPaint);
				theCanvas.drawText(res.getString(R.string.credit02),1420-myLevel.worldOffset,ty+24,myPaint);
				
				theCanvas.drawText(res.getString(R.string.credit03),2640-myLevel.worldOffset,ty,myPaint);
				theCanvas.drawText(res.getString(R.string.credit04),2700-myLevel.worldOffset,ty+24,myPaint);
				theCanvas.drawText(res.getString(R.string.credit05),2740-myLevel.worldOffset,ty+48,myPaint);
				theCanvas.drawText(res.getString(R.string.credit09),2720-myLevel.worldOffset,ty+72,myPaint);
				
				theCanvas.drawText(res.getString(R.string.credit06),3640-myLevel.worldOffset,ty,myPaint);
				theCanvas.drawText(res.getString(R.string.credit07),3700-myLevel.worldOffset,ty+24,myPaint);
				theCanvas.drawText(res.getString(R.string.credit08),3740-myLevel.worldOffset,ty+48,myPaint);				
			
			break;
		}
		
	}

	/**
	 * Splash intro: two copies of the splash, clipped to the same bands as INSPLASH2, come in from
	 * opposite sides. splashX shrinks each frame, and the paint alpha comes from getSplashAlpha.
	 */
	@Override
	public void SplashLoop() {
		theCanvas.clipRect(0, 0, theCanvas.getWidth(), theCanvas.getHeight(), Region.Op.REPLACE);
		myPaint.setARGB(255,255,255,255);
		theCanvas.drawPaint(myPaint);
		myPaint.setAlpha(getSplashAlpha());
		// Dropping a quarter per frame makes the halves slow down as they meet: 640 drops below 1
		// after about 23 frames.
		splashX-=splashX>>2;
		theCanvas.clipRect(0, (theCanvas.getHeight()>>1)-100, theCanvas.getWidth(),((theCanvas.getHeight()>>1)-100)+155, Region.Op.REPLACE);
		// The top band is offset left by splashX and the bottom band right by the same amount.
		theCanvas.drawBitmap(splash,(theCanvas.getWidth()>>1)-(126+splashX),(theCanvas.getHeight()>>1)-100,myPaint);
		theCanvas.clipRect(0, (theCanvas.getHeight()>>1)+55, theCanvas.getWidth(),(theCanvas.getHeight()), Region.Op.REPLACE);
		theCanvas.drawBitmap(splash,((theCanvas.getWidth()>>1)-126)+splashX,(theCanvas.getHeight()>>1)-100,myPaint);
		
	}

	/**
	 * One frame of play, in order: tutorial progress, input, finish and fall checks, time bonus,
	 * level end, respawn, camera, sounds, player update, timer, level generation, drawing and the
	 * fade. Several branches change GameState and return at once, so the rest of the frame is
	 * skipped.
	 */
	@Override
	public final void GameLoop() {
		blockControls=false;
		
		if (inTutorial) {
			// Pulses between 0 and 255 at 32 per frame, about 8 frames each way.
			tutorialFlashAlpha+=tutorialFlashAlphaAdd;
			if (tutorialFlashAlpha>255) {
				tutorialFlashAlpha=255;
				tutorialFlashAlphaAdd=-tutorialFlashAlphaAdd;
			} else if (tutorialFlashAlpha<0) {
				tutorialFlashAlpha=0;
				tutorialFlashAlphaAdd=-tutorialFlashAlphaAdd;
			}
			
			// Each tutorial step waits for a position or count, then raises level and loads the
			// next step's text. Steps past 8 have no check, so the finish ends the tutorial.
			switch(level) {
				case 0:
					// Step 0 is text only: any tap moves on, and controls are blocked so the tap
					// doesn't move the player.
					blockControls=true;
					if (touchX>0 && touchY>0 && touchReleased) {
						touchReleased=false;
						playSound(FX_MENU,false);
						level++;
						loadTutorial();
					}
					break;
				case 1:
					//walk to the right
					if (myPlayer.x>192 && tutorWalkRightCount>32) {
						playSound(FX_MENU,false);
						level++;
						loadTutorial();
					}
					// Clearing the touch before doControls runs stops a tap from jumping in the
					// tilt scheme during the walk step.
					touchX=-1;
					touchY=-1;
					break;
				case 2:
					//jump!
					if (myPlayer.x>256) {
						level++;
						loadTutorial();
					}
					break;
				case 3:
					//keep walking
					if (myPlayer.x> 900) {
						level++;
						loadTutorial();
					}
					break;
				case 4:
					//jump up
					if (myPlayer.y<myLevel.worldCurrentFloor-64 && myPlayer.x>980) {
						level++;
						loadTutorial();
					}
					break;
				case 5:
					//shake		
					if (tutorShakeCount>4 || myPlayer.y>myLevel.worldCurrentFloor-48) {
						level++;
						loadTutorial();
					}
					break;
				case 6:
					//headjump!		
					if (myPlayer.x>1400) {
						level++;
						loadTutorial();
					}
					break;
				case 7:
					if (myPlayer.x>1680) {
						level++;
						loadTutorial();
					}
					break;
				case 8:
					//get to the end!
					if (myPlayer.x>2000) {
						level++;
						loadTutorial();
					}
					break;
			}
			
		}
		
		// Input is ignored while dead, after finishing and during tutorial step 0, so the player
		// keeps whatever flags were last set.
		if (!myPlayer.Died && !myPlayer.finished && !blockControls) {
			doControls();
		}
		
		if (!paused) {
			// Finish zone: 256 pixels past worldFinish or secondFinish, with y past 128. Input is
			// cleared and the finish starts once the player lands.
			if (myPlayer.y>128 && 
					(
							(myPlayer.x > myLevel.worldFinish && myPlayer.x<myLevel.worldFinish+256) 
							||
							(myPlayer.x > myLevel.secondFinish && myPlayer.x<myLevel.secondFinish+256) 
					)
				) {
				myPlayer.rightPressed=false;
				myPlayer.leftPressed=false;
				myPlayer.upPressed=false;


				// initFinish is only called while not finished, so the sounds play once.
				if (myPlayer.onGround && !myPlayer.finished ) {
					myPlayer.initFinish();	
					playSound(FX_COMPLETE,false);			
					playSound(FX_JUMP,false);			
				}
			}

			// Reaching the top 10 pixels of the world gives the cloud-running achievement.
			if (myPlayer.y<10) {
				if (!myAchievements[CLOUD_RUNNER]) {
					new Achievement("587862").unlock(null);
				}
				myAchievements[CLOUD_RUNNER]=true;
			}
			
			// Falling below the screen either warps or kills. The warp window runs from 48 before
			// to 70 after a warp cube's x, which takes in the empty column getNewPart leaves
			// beside it.
			if (myPlayer.y > displayH) {
				//check for warpzones
				if (myPlayer.x>myLevel.warpZone2-48 && myPlayer.x<myLevel.warpZone2+70) {
					// A warp always goes to level 1 of worlds 2, 3 or 4, and INITMAP builds it
					// next frame.
					world=2;
					level=1;
					GameState = INITMAP;
					usedWarp=true;
					if (!myAchievements[WARP]) {
						new Achievement("587872").unlock(null);
					}
					myAchievements[WARP]=true;
					return;
				} else if (myPlayer.x>myLevel.warpZone3-48 && myPlayer.x<myLevel.warpZone3+70) {
					world=3;
					level=1;
					GameState = INITMAP;
					usedWarp=true;
					if (!myAchievements[WARP]) {
						new Achievement("587872").unlock(null);
					}
					myAchievements[WARP]=true;
					return;
				} else if (myPlayer.x>myLevel.warpZone4-48 && myPlayer.x<myLevel.warpZone4+70) {
					world=4;
					level=1;
					GameState = INITMAP;
					usedWarp=true;
					if (!myAchievements[WARP]) {
						new Achievement("587872").unlock(null);
					}
					myAchievements[WARP]=true;
					return;
				} else {
					// Any fall outside a warp window costs a life.
					myPlayer.die();
				}
			}
			
			// Time bonus: each frame after the finish turns one second into one point until the
			// clock is 0.
			if (myPlayer.finishCountDown>0 && myPlayer.time>0) {
				// Checked during the bonus with the clock still at 200 or more. From 250, world 1
				// level 1 had to be finished within 50 seconds.
				if (level==1 && world==1 && !myAchievements[SPEEDY_GONZALES] && myPlayer.time>=200) {
					//	speedy gonzales
					new Achievement("588092").unlock(null);
					myAchievements[SPEEDY_GONZALES] = true;		
				}		
				
				myPlayer.setTime(myPlayer.time-1);
				myPlayer.addScore(1);
			}
			
			// The Player's countdown at 1 means the finish animation is done. The tutorial returns
			// to the menu with its achievement. A real level waits for the time bonus to drain.
			if (myPlayer.finishCountDown==1) {
				//add level remaining time
				if (inTutorial) {
					InitMenu();
					
					if (!myAchievements[STUDENT]) {
						new Achievement("584522").unlock(null);
					}
					myAchievements[STUDENT]=true;
					
					return;
				} else {
					// A tap skips the bonus count by adding all remaining seconds at once.
					if (touchX>0 && touchY>0 && touchReleased) {
						touchReleased=false;
						myPlayer.addScore(myPlayer.time);
						myPlayer.setTime(0);
					} 
						
					// The clock reaching 0 closes the level: level rises and achievements are
					// checked against the new value, so level 2 means level 1 was just finished.
					if (myPlayer.time==0) {
						level++;

						//achievements
						if (level==2 && world==1 && !myPlayer.hasDied) {
							//advanced jumper
							if (!myAchievements[ADVANCED_JUMPER]) {
								new Achievement("587792").unlock(null);
							}
							myAchievements[ADVANCED_JUMPER] = true;
						}

						// Checked on any world's level 1, against a flag that covers the whole
						// game since the last start.
						if (level==2 && !missedACoin) {
								//snatcher
								if (!myAchievements[SNATCHER]) {
									new Achievement("587852").unlock(null);
								}
								myAchievements[SNATCHER] = true;
								Log.d("jumpy","not missed a coin");
						}
						
						// After three levels, level goes back to 1 and the world rises. The
						// world-complete checks look at the new world, so world 2 means world 1
						// was finished.
						if (level>3) {
							level=1;
							world++;
							if (world==2) {
								if (!myAchievements[JUMPER] && !usedWarp) {
									//finish world 1 without warp
									new Achievement("588062").unlock(null);
									myAchievements[JUMPER] = true;
								}							
								if (!myPlayer.hasDied) {
									//finish world 1 without dying
									if (!myAchievements[DIE_HARD]) {
										new Achievement("587802").unlock(null);
									}
									myAchievements[DIE_HARD] = true;
								}							

								if (!missedACoin) {
									//no coin missed
									if (!myAchievements[OLD_MCGREEDY]) {
										new Achievement("587842").unlock(null);
									}
									myAchievements[OLD_MCGREEDY] = true;
								}
									
							} else if (world==3) {
								//finish world 2 without warp
								if (!usedWarp) {
									if (!myAchievements[GREAT_JUMPER]) {
										new Achievement("588072").unlock(null);
									}
									myAchievements[GREAT_JUMPER] = true;
								}
								
								
							} else if (world==4) {
								//finish world 3 without warp
								if (!usedWarp) {
									if (!myAchievements[ADVANCED_GREAT_JUMPER]) {
										new Achievement("588082").unlock(null);
									}
									myAchievements[ADVANCED_GREAT_JUMPER] = true;
								}
								
							}
								
							// Ends the run after any world, skipping the next one.
							if (isIllegal) {
								initEnding();
								return;
							}	
						}
						// INITMAP is set before initEnding, so the ending's INENDING state wins
						// after world 4.
						GameState = INITMAP;
						if (world>4) {
							initEnding();
						}
						return;
					}
				}
			}

			// The Player's own death countdown at 1: with no lives left the run ends, otherwise
			// the player respawns at the save point.
			if (myPlayer.diedCounter==1) {
				if (myPlayer.lives==0) {
					if (!inTutorial) {
						// Only outside the tutorial; a positive score may replace the personal
						// best, and the score is sent to the main leaderboard.
						if (myPlayer.score>0) {
							if (myPlayer.score>activePlayer.personalBest) {
								activePlayer.personalBest=myPlayer.score;
							}
						}	
						Score s = new Score(myPlayer.score);
						Leaderboard l = new Leaderboard("491833");
						s.submitTo(l, null);
					}
						
					InitMenu();
					return;
				} 
				// Respawn at the save point with a fresh 250 seconds and the camera 64 behind.
				// clearArea then removes non-coin enemies near that point.
				killBombX=myPlayer.saveX;
				killBombY=myPlayer.saveY;
				myPlayer.init(myPlayer.saveX,myPlayer.saveY);	
				myPlayer.setTime(250);
				myLevel.worldOffset = myPlayer.x - 64;
				if (myLevel.worldOffset<0) {
					myLevel.worldOffset = 0;
				}
				// Uses killBombX and killBombY set just above.
				clearArea();
			}
		
			// Camera only moves forward. The joystick scheme keeps the player 128 in from the left
			// edge, the others 64, presumably leaving room for the stick.
			if (activePlayer.controlScheme!=1) {
				if (myPlayer.x-64 > myLevel.worldOffset) {	
					myLevel.worldOffset = myPlayer.x - 64;
				
					if (myLevel.worldOffset < 0) {
						myLevel.worldOffset = 0;
					}
				}		
			} else {
				if (myPlayer.x-128 > myLevel.worldOffset) {	
					myLevel.worldOffset = myPlayer.x - 128;
				
					if (myLevel.worldOffset < 0) {
						myLevel.worldOffset = 0;
					}
				}							
			}
			
			// The Player raises these sound flags and the game clears each one after playing it,
			// so each sound plays once per event.
			if (myPlayer.playLanding) {
				playSound(FX_LAND,false);			
				myPlayer.playLanding = false;
			}
			
			if (myPlayer.playDied) {
				if (myPlayer.lives==0) {
					playSound(FX_GAMEOVER,false);
				} else {
					playSound(FX_DIE,false);
				}					

				myPlayer.playDied = false;
			}			

			if (myPlayer.playShrink) {
				playSound(FX_SHRINK,false);
				myPlayer.playShrink = false;
			}			
			
			// A combo of 2 or 3 outside the tutorial unlocks the double-kill or the three-kill
			// achievement.
			if (myPlayer.comboCount==2 && !inTutorial) {
				//double kill
				if (!myAchievements[BUST_A_MOVE]) {
					new Achievement("587812").unlock(null);
				}
				myAchievements[BUST_A_MOVE] = true;	
			} else if (myPlayer.comboCount==3 && !inTutorial) {
				//head hunter
				if (!myAchievements[HEAD_HUNTER]) {
					new Achievement("587822").unlock(null);
				}
				myAchievements[HEAD_HUNTER] = true;		
			}
			
			//update
			myPlayer.update(myLevel.worldOffset);


			//timer
			if (secondPassed) {
				// secondPassed is set elsewhere once a second. Going below 0 clamps the clock and
				// kills the player.
				myPlayer.time--;

				if (myPlayer.time<0) {
					myPlayer.time=0;
					myPlayer.die();
				}
				myPlayer.setTime(myPlayer.time);						
				secondPassed = false;
			}

			//generate the level ahead
			while (myLevel.worldNextCube < myLevel.worldOffset + displayW) {
				// Parts are added until built geometry reaches one screen past the camera. The
				// first screen is always floor part 0, the rest are random. Once the finish is
				// built, getNewPart moves worldNextCube to twice the offset, which ends this loop
				// for any offset of at least one screen width: offset 4000 on a 480-wide screen
				// gives 8000, past 4480.
				if (myLevel.worldOffset<displayW) {
					getNewPart(0,true,true);
				} else {
					getNewPart(-1,true,true);
				}
			}
			
			// Starts the 80-frame death counter once; INITMAP zeroes it.
			if (myPlayer.Died && diedCounter==0) {
				diedCounter = 80;
			}
			
			//render
			renderScene();
			renderStatusBar();
				
			//misc text popups:
			myPaint.setTextSize(48);
			// Only one banner shows, in this order: game over, then hurry up under 10 seconds,
			// then "go" on the first screen outside the tutorial, then finished.
			if (myPlayer.diedCounter>0 && myPlayer.lives==0) {
				shadedText(-1,displayH>>1,R.string.gameover);
			} else if (myPlayer.time<10 && !myPlayer.finished) {
				shadedText(-1,displayH>>1,R.string.hurryup);
			} else if (myPlayer.x<displayW && !inTutorial) {
				shadedText(-1,displayH>>1,R.string.go);
			} else if (myPlayer.finished) {
				shadedText(-1,displayH>>1,R.string.finished);
			}			
				
			// The tutorial panel glides to y 16, halving the gap each frame. From 640 it goes 328,
			// 172, 94 and so on. When finished it drops with a speed that doubles each frame.
			if (inTutorial) {
				if (!myPlayer.finished) {
					tutorY-=(tutorY-16)>>1;
					logoYSpd=1;
				} else {
					tutorY+=logoYSpd;
					if (tutorY>displayH) {
						tutorY=displayH;
					}
					logoYSpd+=logoYSpd;
				}
				
				myPaint.setAlpha(200);
				tx = tutorX;
				ty = tutorY;
				dest.set(tx,ty,tx+474,ty+141);
				src.set(0,0,474,141);
				theCanvas.drawBitmap(imgUI,src,dest,myPaint);									

				myPaint.setTextSize(12);
				myPaint.setARGB(255,255,255,255);
				
				
				// Text is wrapped into a 432x90 box inside the 474x141 panel, 20 in and 24 down.
				myWordWrap.init(tutorX+20,tutorY+24,432,90);
				myWordWrap.paint(imgUI,myTutorial,theCanvas,myPaint);
				// Back leaves the tutorial straight for the menu.
				if (backPressed && !backLocked) {
					InitMenu();
					return;
				}						
				
			}
				

			// The start-of-level fade shrinks 24 per frame and never goes below 0, then the alpha
			// goes back to 255 for the next drawing.
			if (alphaShade>0) {
				alphaShade-=24;
				if (alphaShade<0) {
					alphaShade=0;
				}
				myPaint.setARGB(alphaShade,0,0,0);
				theCanvas.drawPaint(myPaint);
				myPaint.setAlpha(255);
			}
		} else {
			// paused is set outside this loop. Here it only switches to the pause screen.
			initPauseMenu();
		}
	}


	/**
	 * Stores GameState, the profile key and touchReleased, pauses all sounds and writes the
	 * profile to storage before returning the bundle.
	 */
	@Override
	public Bundle saveState(Bundle saveState) {
        saveState.putInt("GameState", GameState);         
        saveState.putString("PROFILEID", PROFILEID);

        saveState.putBoolean("touchreleased", touchReleased);        
        stopAllSounds();
        if (activePlayer!=null) {		
			activePlayer.saveSettings(getContext(),PROFILEID);
		}
		
        return saveState;
	}

	/**
	 * The stored GameState is read and then overwritten, first by init's INSPLASH2 and then by
	 * INLOADER. A restore therefore always goes through the loader to the menu, never back into a
	 * level.
	 */
	@Override
	public synchronized void restoreState(Bundle savedState) {
		GameState = savedState.getInt("GameState"); 
		
		resetTouch();

 		// init rebuilds every pool, the player and an empty sprite table, so the loader state is
 		// needed before drawing.
 		init();
 		paused = false;
 		if (activePlayer!=null) {		
			activePlayer.loadSettings(this.getContext(),PROFILEID);
		}
 		
 		// INLOADER loads the assets that init() cleared, then opens the menu.
 		GameState=INLOADER;
	}

	/**
	 * Lifecycle hooks with no work; pausing is handled by saveState's sound pause and the paused
	 * flag.
	 */
	public final void onResume() {
	}

	public final void onPause() {
	}
	
	public final void onStop() {
	}
	
	/**
	 * Marks every pool slot deleted and zeroes the counts. The objects stay in place for reuse by
	 * the add methods, so nothing is allocated on the next level.
	 */
	public static final void destroyMap() {
		fxCount=0;
		monsterCount=0;
		cubeCount=0;
		for (int iDX=fxList.length-1; iDX>=0; iDX-=1) {
			fxList[iDX].deleted=true;
		}		
		for (int iDX=monsterList.length-1; iDX>=0; iDX-=1) {
			monsterList[iDX].deleted=true;
		}		
		for (int iDX=cubeList.length-1; iDX>=0; iDX-=1) {
			cubeList[iDX].deleted=true;
		}		
		// Only a hint to the collector; the pools themselves stay allocated.
		System.gc();
	}

	/**
	 * Snapshot for restoreLevel: copies the cube references and the LevelData fields through
	 * copyData.
	 */
	public static void copyLevel() {
		for (int iDX=cubeList.length-1;iDX>=0; iDX-=1) {
			cubeListCopy[iDX] = cubeList[iDX];
		}
		copyLevel.copyData(myLevel);
	}
	
	/**
	 * Puts back the snapshot taken by copyLevel. The copy slots are nulled, so each copy can be
	 * restored only once.
	 */
	public static void restoreLevel() {
		for (int iDX=cubeList.length-1;iDX>=0; iDX-=1) {
			cubeList[iDX] = cubeListCopy[iDX];
			cubeListCopy[iDX] = null;
		}	
		myLevel.copyData(copyLevel);
	}
		
	
	/**
	 * Places one cube of type mType at world position (mX, mY). Callers may stack several cubes at
	 * the same spot, such as a floor block plus a decoration.
	 */
	public static void cubeAdd(int mX,int mY,int mType) {
		int iDX = 0;
		// Takes the first deleted slot below cubeCount. If none is free, it uses slot cubeCount
		// and the count grows by one; with all 512 slots live the cube is not added.
		while (iDX<cubeCount && !cubeList[iDX].deleted) {
			iDX++;
		}

		if (iDX < cubeList.length) {
			cubeList[iDX].init(mX, mY, mType);
		}
		if (iDX == cubeCount && cubeCount<cubeList.length) {
			cubeCount += 1;
		}
	}	
	
	/**
	 * Updates and draws live cubes up to cubeCount with the tile sheet. A cube that reports died
	 * is marked deleted and becomes a free slot for cubeAdd. It runs even while paused.
	 */
	public void cubeUpdate() {
		//for all cubes
		for (int iDX=0; iDX<cubeCount; iDX++) {
			if (!cubeList[iDX].deleted) {
				cubeList[iDX].update(myLevel.worldOffset,myPlayer);			
				if (cubeList[iDX].died) {
					cubeList[iDX].deleted = true;
				} else {
					cubeList[iDX].Paint(myLevel.worldOffset,sprites[1],theCanvas,myPaint);
				}
			}
		}		
	}
	
	/**
	 * Same slot rule as cubeAdd for the 128-slot monster pool. When all slots are live the monster
	 * is dropped.
	 */
	public static void monsterAdd(int mType,int aX,int aY, int mSpriteSet,int mSubType) {
		int iDX = 0;
		while (iDX<monsterCount && !monsterList[iDX].deleted) {
			iDX++;
		}

		if (iDX < monsterList.length) {
			monsterList[iDX].init(mType, aX, aY, mSpriteSet,mSubType);
		}
		if (iDX == monsterCount && monsterCount<monsterList.length) {
			monsterCount += 1;
		}
	}	

	/**
	 * Marks nearby enemies died instead of deleted, so monsterUpdate frees them next frame. Coins
	 * are kept so the player doesn't lose coins to a respawn.
	 */
	public void clearArea() {
		//kill everything but coins around killBombX, killBombY
		for (int iDX=0; iDX<monsterCount; iDX++) {
			if (!monsterList[iDX].deleted) {
				if (monsterList[iDX].myType!=Monster.COIN) {
					// The box is 96 to each side and 80 up or down from the centre.
					if (Math.abs(monsterList[iDX].x-killBombX)<96 && Math.abs(monsterList[iDX].y-killBombY)<80) {
						monsterList[iDX].died = true;
					}
				}
			}	
		}
	}
	
	/**
	 * Steps, then draws, each live monster, and turns the flags the Monster objects raise into
	 * sounds, spawns and achievements. Each flag is cleared after use so it fires once. Monster
	 * updates stop while paused but drawing goes on.
	 */
	public void monsterUpdate() {
		for (int iDX=0; iDX<monsterCount; iDX++) {
			if (!monsterList[iDX].deleted) {

				if (!paused) {
					monsterList[iDX].update(myLevel.worldOffset,myPlayer,cubeList);
				}
				
				// A walker or speeder that was hit plays the head-jump sound. If its energy is 0
				// and the powerup marker is behind the camera, a pickup appears 16 above it.
				if (monsterList[iDX].doHitSound) {
					if (monsterList[iDX].myType==Monster.WALKER || monsterList[iDX].myType==Monster.SPEEDER) {
						playSound(FX_HEADJUMP,false);
						if (monsterList[iDX].energy==0 && myLevel.nextPowerup < myLevel.worldOffset) {
							//create powerup at y
							monsterAdd(Monster.PICKUP, monsterList[iDX].x, monsterList[iDX].y-16, 2, 0);
							playSound(FX_POWERUP,false);
							// The next powerup must wait 2000 plus level*128 pixels of scrolling,
							// 2128 in level 1.
							myLevel.nextPowerup+=2000+(level*128);

						}
					}
					monsterList[iDX].doHitSound = false;
				}
				
				if (monsterList[iDX].doShoot) {
					playSound(FX_SHOOT,false);
					monsterList[iDX].doShoot = false;
				}
				
				// Removed monsters free their slot. A coin still in aiState 0 below y 16 counts as
				// missed. Secret-row coins from the arc pattern sit between y -24 and -16, so
				// skipping them never counts.
				if (monsterList[iDX].died) {
					monsterList[iDX].deleted = true;
					if (monsterList[iDX].myType==Monster.COIN && monsterList[iDX].aiState==0) {
						if (monsterList[iDX].y>16) {
							missedACoin = true;
						}
					}
					// A pickup removed in aiState 99 plays the grow sound.
					if (monsterList[iDX].myType==Monster.PICKUP && monsterList[iDX].aiState==99) {
						playSound(FX_GROW,false);
					}

				} else {
					if (monsterList[iDX].visible) {
						tx = monsterList[iDX].x - myLevel.worldOffset;
						ty = monsterList[iDX].y;
						// A coin in aiState 1 has just been collected. It moves on to 2 so the
						// sound and coin count happen once, then the totals are checked against
						// the 250 and 10000 coin thresholds and the 8-life threshold.
						if (monsterList[iDX].myType==Monster.COIN && monsterList[iDX].aiState==1) {
							playSound(FX_COIN, false);
							monsterList[iDX].aiState = 2;
							activePlayer.ringsCollected++;
							if (activePlayer.ringsCollected>=250) {
								//ring collector
								if (!myAchievements[RING_COLLECTOR]) {
									new Achievement("584532").unlock(null);
								}
								myAchievements[RING_COLLECTOR] = true;
							}							
							if (activePlayer.ringsCollected>=10000) {
								//ring master
								if (!myAchievements[RING_MASTER]) {
									new Achievement("588052").unlock(null);
								}
								myAchievements[RING_MASTER] = true;
							}	
							if (myPlayer.lives>=8) {
								//life collector
								if (!myAchievements[LIFE_COLLECTOR]) {
									new Achievement("587832").unlock(null);
								}
								myAchievements[LIFE_COLLECTOR] = true;
							}
							
						}
						
						// Landing sounds wait until the monster is in the left half of the screen,
						// so only monsters near the zoomed view are heard. The flag stays set
						// until then.
						if (monsterList[iDX].doFallSound && tx<(displayW>>1)) {
							if (monsterList[iDX].myType==Monster.WALKER) {
								playSound(FX_BUMP,false);
							} else {
								playSound(FX_THUMB,false);
							}							
							monsterList[iDX].doFallSound = false;
						}
						
						if (monsterList[iDX].doExplodeSound && monsterList[iDX].myType==Monster.COIN) {
							playSound(FX_LIFE,false);
							monsterList[iDX].doExplodeSound = false;
						}
						
						// A birdie in aiState 998 plays the head-jump sound once and moves on to
						// 999.
						if (monsterList[iDX].myType==Monster.BIRDIE && monsterList[iDX].aiState==998) {
								playSound(FX_HEADJUMP,false);
								monsterList[iDX].aiState =999;
						}
						
						// Under the 2x zoom around a pivot at screen x p, a point at tx ends up at
						// 2*tx - p. With a 480-wide screen and p = 64 only tx below 272 is
						// visible, and this test draws up to tx 303, leaving a margin.
						if (tx-64<(displayW>>1)) {
							dest.set(tx,ty,tx+monsterList[iDX].w,ty+monsterList[iDX].h);
							src.set(monsterList[iDX].xOffset,monsterList[iDX].yOffset,monsterList[iDX].xOffset+monsterList[iDX].w,monsterList[iDX].yOffset+monsterList[iDX].h);
							theCanvas.drawBitmap(sprites[monsterList[iDX].SpriteSet],src,dest,myPaint);
						}
					}
				}
			}		
		}
	}
	
	/**
	 * Same slot reuse as the other pools for the 128-slot effects pool, but the count stops
	 * growing at 127.
	 */
	public static void fxAdd(int ax, int ay, int aType, int aSubType) {
		int iDX = 0;
		while (!fxList[iDX].deleted && iDX<fxCount) {
			iDX++;
		}
		if (iDX < fxList.length) {
			fxList[iDX].init(ax, ay, aType, aSubType);
		}
		if (iDX == fxCount && fxCount<127) {
			fxCount += 1;
		}
	}	

	/**
	 * Steps live effects unless paused and draws those within the screen box. The paint alpha is
	 * set per effect and not reset here; renderStatusBar sets it again.
	 */
	public void fxUpdate() {
		for (int iDX=0; iDX<fxCount; iDX++) {
			if (!fxList[iDX].deleted) {
				if (!paused) {
					fxList[iDX].update();
				}
				if (fxList[iDX].died) {
					fxList[iDX].deleted = true;
				} else {

					// The canvas state is saved and restored around effects with a nonzero
					// rotation, so any transform applied while drawing them does not leak out.
					if (fxList[iDX].rotation!=0) {
						theCanvas.save();
					}

					
					tx = fxList[iDX].x - myLevel.worldOffset;
					ty = fxList[iDX].y;	
					// Effects are skipped when off-screen, with a 24-pixel margin at the top and
					// left.
					if (ty>=-24 && ty<displayH && tx>-24 && tx<displayW) {
						myPaint.setAlpha(fxList[iDX].alpha);
						dest.set(tx,ty,tx+fxList[iDX].w,ty+fxList[iDX].h);
						src.set(fxList[iDX].animFrame,fxList[iDX].aOffset,fxList[iDX].animFrame+fxList[iDX].w,fxList[iDX].aOffset+fxList[iDX].h);
						theCanvas.drawBitmap(sprites[fxList[iDX].spriteSet],src,dest,myPaint);
					}
					if (fxList[iDX].rotation!=0) {
						theCanvas.restore();
					}
				}
			}		
		}
	}

	/**
	 * Draws the world: the background first, unscaled, then cubes, monsters, the player and
	 * effects, in that layer order. These draw under a matrix that doubles size around the
	 * player's screen position. save and restore keep the zoom away from the HUD drawn afterwards.
	 */
	public final void renderScene() {
		myMatrix.reset();
		// The zoom's vertical pivot is 64 below the player, never lower than 32 above the screen
		// bottom.
		ty = myPlayer.y + 64;
		if (ty>(displayH - 32)) {
			ty = displayH-32;
		}
		//zoom in around the player
		myMatrix.setScale(2.0f,2.0f, myPlayer.x	- myLevel.worldOffset, ty);		

		//render background
		myPaint.setAlpha(255);

		// REPLACE clears any clip left by other drawing, such as drawStringF or the splash bands.
		theCanvas.clipRect(0, 0, displayW, displayH, Region.Op.REPLACE);
		// The background scrolls at a quarter of the camera speed in 256-pixel tiles. At offset
		// 1000, 1000>>2 is 250 and 250%256 is 250, so the first tile starts at -250.
		tx = 0 - ((myLevel.worldOffset>>2)%256);
		while (tx < displayW) {
			theCanvas.drawBitmap(staticBackground,tx,0,null);
			tx += 256;
		}
	theCanvas.save();
			theCanvas.setMatrix(myMatrix);
			// Drawing happens during the updates: cubes and monsters step and draw in one pass, so
			// these calls must come after setMatrix.
			cubeUpdate();
			monsterUpdate();

			//paint player
			myPlayer.Paint(myLevel.worldOffset,sprites[0],theCanvas,myPaint);

			// particles
			fxUpdate();
	theCanvas.restore();
	}

	/**
	 * HUD from the digit strip: lives, 8-digit score, world and level, 2-digit coin count and
	 * 3-digit clock. It is drawn unscaled after renderScene. Then, from tutorial step 3 on and in
	 * real games, the touch overlay for the active control scheme is drawn.
	 */
	public final void renderStatusBar() {
		myPaint.setARGB(255, 255, 255, 255);
		if (!inTutorial) {
			//lives indicator
			ty = 0;
			tx = 8;
			dest.set(tx,ty,tx+16,ty+16);	
			src.set(0,0,16,16);
			theCanvas.drawBitmap(sprites[0],src,dest,myPaint);

			//x image
			ty = 0 + 18;
			dest.set(tx,ty,tx+12,ty+12);	
			// Glyph 10 is the "x" after the lives icon.
			src.set(10*12,0,(10*12)+12,12);
			theCanvas.drawBitmap(imgUIDigits,src,dest,myPaint);
			
			tx += 12;
			dest.set(tx,ty,tx+12,ty+12);	
			// Lives are drawn as one glyph at lives*12, so the glyph strip sets the largest value
			// that can show.
			src.set(myPlayer.lives*12,0,(myPlayer.lives*12)+12,12);
			theCanvas.drawBitmap(imgUIDigits,src,dest,myPaint);
			
			//score label
			tx = 64;
			ty = 8;
			dest.set(tx,ty,tx+40,ty+8);	
			src.set(0,12,0+40,20);
			theCanvas.drawBitmap(imgUIDigits,src,dest,myPaint);
	
			//score
			tx = 64;
			ty += 10;
			// The Player fills scoreboard with one digit per cell; each digit d is drawn from x
			// d*12.
			for (int iDX=0; iDX<8; iDX+=1) {
				dest.set(tx,ty,tx+12,ty+12);	
				src.set(myPlayer.scoreboard[iDX]*12,0,(myPlayer.scoreboard[iDX]*12)+12,12);
				theCanvas.drawBitmap(imgUIDigits,src,dest,myPaint);
				tx += 12;
			}
			
			//level label
			tx = 180;
			ty = 8;
			dest.set(tx,ty,tx+40,ty+8);	
			src.set(40,12,40+40,20);
			theCanvas.drawBitmap(imgUIDigits,src,dest,myPaint);
			
			//world-level
			myPaint.setTextSize(16);
			tx = 180;
			ty += 10;
			dest.set(tx,ty,tx+12,ty+12);	
			src.set((world)*12,0,(world*12)+12,12);
			theCanvas.drawBitmap(imgUIDigits,src,dest,myPaint);
	
			tx += 12;
			dest.set(tx,ty,tx+8,ty+8);	
			// Separator between world and level, taken from the label row.
			src.set(7*16,12,(7*16)+8,20);
			theCanvas.drawBitmap(imgUIDigits,src,dest,myPaint);
	
			tx += 8;
			dest.set(tx,ty,tx+12,ty+12);	
			src.set((level)*12,0,(level*12)+12,12);
			theCanvas.drawBitmap(imgUIDigits,src,dest,myPaint);
	
			//ring indicator
			ty = 2;
			tx = 260;
			dest.set(tx,ty,tx+12,ty+12);	
			src.set(0,0,12,12);
			theCanvas.drawBitmap(sprites[2],src,dest,myPaint);
			ty += 16;
			dest.set(tx,ty,tx+12,ty+12);	
			// Coin count as tens and units: 37 draws glyphs 3 and 7.
			src.set((myPlayer.rings/10)*12,0,((myPlayer.rings/10)*12)+12,12);
			theCanvas.drawBitmap(imgUIDigits,src,dest,myPaint);
			tx += 12;
			dest.set(tx,ty,tx+12,ty+12);	
			src.set((myPlayer.rings%10)*12,0,((myPlayer.rings%10)*12)+12,12);
			theCanvas.drawBitmap(imgUIDigits,src,dest,myPaint);
	
			//time label
			tx = displayW-48-16;
			ty = 8;
			dest.set(tx,ty,tx+32,ty+8);	
			src.set(80,12,80+32,20);
			theCanvas.drawBitmap(imgUIDigits,src,dest,myPaint);
			
			myPaint.setTextSize(16);
			tx = displayW-48- 18;
			ty += 10;
			for (int iDX=0; iDX<3; iDX+=1) {
				dest.set(tx,ty,tx+12,ty+12);	
				src.set(myPlayer.timeboard[iDX]*12,0,(myPlayer.timeboard[iDX]*12)+12,12);
				theCanvas.drawBitmap(imgUIDigits,src,dest,myPaint);
				tx += 12;
			}
			
		}
		
		// Tutorial steps 0 to 2 show no control overlay. Step 2 shows only the pulsing jump
		// button, on the side set by useRightHanded.
		if (inTutorial && level<=2) {
			if (inTutorial && level==2) {
				//flashing jump button
				myPaint.setAlpha(tutorialFlashAlpha);
				ty = displayH - 88;
				if (!activePlayer.useRightHanded) {
					tx = 8;
				} else {
					tx = displayW - 88;
				}
				dest.set(tx,ty,tx+60,ty+60);
				src.set(0,0,60,60);
				theCanvas.drawBitmap(imgJoystick,src,dest,myPaint);	
				myPaint.setAlpha(255);
			}
		} else {
			// Overlay per scheme: 0 shows the jump hint until the first jump, 1 shows the stick, 3
			// shows the stick and jump button, 99 shows a button pad. Scheme 2 draws nothing.
			switch(activePlayer.controlScheme) {
			case 0://tilt!
				if (!hasJumped) {
					myPaint.setAlpha(128);
					ty = displayH - 88;
					if (!activePlayer.useRightHanded) {
						tx = 8;
					} else {
						tx = displayW - 88;
					}
					dest.set(tx,ty,tx+60,ty+60);
					src.set(0,0,60,60);
					theCanvas.drawBitmap(imgJoystick,src,dest,myPaint);	
					myPaint.setAlpha(255);
				} 		
				break;
			case 1://joystick
				tx = 8;
				ty =  displayH - 128;				
				// The stick base grows 8 pixels on each side and goes fully opaque while the touch
				// offset is nonzero.
				if (joyTouchX==0 && joyTouchY==0) {
					myPaint.setAlpha(180);
					dest.set(tx,ty,tx+120,ty+120);	
				} else {
					myPaint.setAlpha(255);
					dest.set(tx-8,ty-8,tx+120+8+8,ty+120+8+8);	
				}
				
				src.set(0,60,120,60+120);
				theCanvas.drawBitmap(imgJoystick,src,dest,myPaint);
							
				// The knob starts 36 pixels inside the base, so a 48-pixel knob sits centred in
				// the 120-pixel base, and it is shifted by joystickX and joystickY.
				tx += 28 + joystickX + 8;
				ty += 28 + joystickY + 8;				
				if (joyTouchX>0 || joyTouchY>0) {
					myPaint.setAlpha(255);
					dest.set(tx-8,ty-8,tx+48+8,ty+48+8);	
				} else {
					myPaint.setAlpha(180);
					dest.set(tx,ty,tx+48,ty+48);	
				}				
				src.set(120,60,120+48,60+48);
				theCanvas.drawBitmap(imgJoystick,src,dest,myPaint);
				
				
				break;
				
			case 3://joystick and jump button
				tx = 8;
				ty =  displayH - 128;				
				if (joyTouchX==0 && joyTouchY==0) {
					myPaint.setAlpha(180);
					dest.set(tx,ty,tx+120,ty+120);	
				} else {
					myPaint.setAlpha(255);
					dest.set(tx-8,ty-8,tx+120+8+8,ty+120+8+8);	
				}
				
				src.set(0,60,120,60+120);
				theCanvas.drawBitmap(imgJoystick,src,dest,myPaint);
							
				tx += 28 + joystickX + 8;
				ty += 28 + joystickY + 8;				
				if (joyTouchX>0 || joyTouchY>0) {
					myPaint.setAlpha(255);
					dest.set(tx-8,ty-8,tx+48+8,ty+48+8);	
				} else {
					myPaint.setAlpha(180);
					dest.set(tx,ty,tx+48,ty+48);	
				}				
				src.set(120,60,120+48,60+48);
				theCanvas.drawBitmap(imgJoystick,src,dest,myPaint);
				
				myPaint.setAlpha(128);
				ty = displayH - 88;
				tx = displayW - 88;
				dest.set(tx,ty,tx+60,ty+60);
				src.set(0,0,60,60);
				theCanvas.drawBitmap(imgJoystick,src,dest,myPaint);	
				myPaint.setAlpha(255);
				break;
			
			// Pad for scheme 99: a 120x60 strip in the corner with a jump button above it.
			// doControls reads the same area.
			case 99://2 landscape buttons
				myPaint.setAlpha(128);
				ty = displayH - 60;
				if (!activePlayer.useRightHanded) {
					tx = 0;
				} else {
					tx = displayW - 120;
				}
				dest.set(tx,ty,tx+120,ty+60);
				src.set(60,0,60+120,60);
				theCanvas.drawBitmap(imgJoystick,src,dest,myPaint);	
				
				tx += 30;
				ty = displayH - 108;
				dest.set(tx,ty,tx+60,ty+60);
				src.set(0,0,60,60);
				theCanvas.drawBitmap(imgJoystick,src,dest,myPaint);	
				
				
				myPaint.setAlpha(255);
				break;
			}			
		}
		
	}

	/**
	 * Draws text at baseline y. An x of -1 centres it on the canvas width.
	 */
	public static final void drawStringF(String txt,int x,int y) {
		int myLength = (int)myPaint.measureText(txt);
		if (x==-1) {
			x = (theCanvas.getWidth()>>1)-(myLength>>1);
		} 
		// REPLACE resets the clip to the whole canvas, so text isn't cut by a clip left from
		// earlier.
		theCanvas.clipRect(0, 0, theCanvas.getWidth(), theCanvas.getHeight(), Region.Op.REPLACE);
		theCanvas.drawText(txt,x,y,myPaint);
	}
	
	/**
	 * Resets to the main menu. The map is cleared and a fixed backdrop level is built: generated
	 * floor, hand-placed blocks, a ledge row, coins and three walkers. The player starts flying at
	 * x 32. The tutorial later plays on this same level. The profile is saved and the lifetime
	 * coin total is sent to its leaderboard on every call.
	 */
	public final void InitMenu() {
		paused=false;
		MenuMode = 0;
		alphaShade=255;

		// Menu art: world 1 tiles, the menu background and the UI sheet.
		sprites[1] = BitmapFactory.decodeResource(res, R.drawable.t1);
		staticBackground = BitmapFactory.decodeResource(res, R.drawable.uiback);
		imgUI = BitmapFactory.decodeResource(res, R.drawable.ui);

		// All pools are cleared before the fixed layout is placed.
		destroyMap();
		myLevel.worldNextCube = 0;
		myLevel.worldNextLedge = 980;
		myLevel.worldNextObstacle = 256;
		myLevel.worldCurrentFloor = displayH - 64;
		myLevel.worldOffset = 0;				
		myLevel.worldNextMonster = 1716;
		myLevel.worldNextBlob = displayW;
		myLevel.worldFinish = 3000;
		myLevel.finishAdded = false;
		myLevel.worldNextSecret = 9000;

	
		// Setting the offset to 2000 makes part 0 lay floor from x 0 to 2000 plus a screen, with
		// its offset-above-240 ledge and obstacle branches active. Part 1 at 3000 adds stairs with
		// coins and walkers. worldFinish 3000 isn't used as an end here because only random parts
		// (-1) build the finish.
		myLevel.worldOffset = 2000;
		getNewPart(0,false,false);
		myLevel.worldOffset = 3000;
		getNewPart(1,true,true);

		myLevel.worldOffset = 0;

		// Six blocks 96 apart from x 256, one block above the floor.
		for (int iDX=6-1;iDX>=0; iDX-=1) {
			cubeAdd(256 + iDX*96, myLevel.worldCurrentFloor-32, Cube.BLOCK);
		}
				
		// Six ledges 64 apart from x 980, 64 above the floor, with a block under the second one
		// and a tower of three blocks on the last.
		for (int iDX=6-1;iDX>=0; iDX-=1) {
			cubeAdd(980 + iDX*64, myLevel.worldCurrentFloor-64, Cube.LEDGE);
			
			if (iDX==1) {
				cubeAdd(980+iDX*64, myLevel.worldCurrentFloor-32, Cube.BLOCK);
			}
			
			if (iDX==6-1) {
				cubeAdd(980+iDX*64, myLevel.worldCurrentFloor-96, Cube.BLOCK);
				cubeAdd(980+iDX*64, myLevel.worldCurrentFloor-128, Cube.BLOCK);
				cubeAdd(980+iDX*64, myLevel.worldCurrentFloor-160, Cube.BLOCK);
			}
		}
		
		// Two rows of three coins 16 above the floor at x 1500 and 1564.
		generateStars(1500,myLevel.worldCurrentFloor-16,1);
		generateStars(1564,myLevel.worldCurrentFloor-16,1);
		
		// Three walkers on the floor at x 1700, 1800 and 1900, with subtype 1 instead of the 0
		// used in generated levels.
		monsterAdd(Monster.WALKER,1700,myLevel.worldCurrentFloor,3,1);
		monsterAdd(Monster.WALKER,1800,myLevel.worldCurrentFloor,3,1);
		monsterAdd(Monster.WALKER,1900,myLevel.worldCurrentFloor,3,1);

		myPlayer.init(32,myLevel.worldCurrentFloor);
		
		buttonY = displayH;
		logoY = displayH;
		buttonYSpd = -1;
		logoYSpd = -1;
		// Flying makes the menu player float over the backdrop rather than walk.
		myPlayer.isFlying=true;
		if (activePlayer != null) {
			activePlayer.saveSettings(getContext(),PROFILEID);
		}		
		// Sends the lifetime coin total each time the menu opens.
		Score s = new Score(activePlayer.ringsCollected); 
		Leaderboard l = new Leaderboard("551014");
		s.submitTo(l, null);		
		GameState = INMENU;
		paused=false;
		System.gc();
	}

	/**
	 * Builds the credits run. The floor is laid from 0 to 5000 plus a screen, with no coins or
	 * monsters. The player starts at x 32 and the state is INENDING. inTutorial is set so the HUD
	 * stays hidden.
	 */
	public final void initEnding() {
		
		MenuMode = 0;
		alphaShade=0;

		//credits screen
		sprites[1] = BitmapFactory.decodeResource(res, R.drawable.t1);
		staticBackground = BitmapFactory.decodeResource(res, R.drawable.p1);
		imgUI = BitmapFactory.decodeResource(res, R.drawable.ui);

		destroyMap();
		myLevel.worldNextCube = 0;
		myLevel.worldNextLedge = 980;
		// An obstacle marker of 9000 keeps part 0's single-block obstacles and shootpods off the
		// 4600-pixel credits walk.
		myLevel.worldNextObstacle = 9000;
		myLevel.worldCurrentFloor = displayH - 64;
		myLevel.worldOffset = 0;				
		myLevel.worldNextMonster = 1716;
		myLevel.worldNextBlob = displayW;
		myLevel.worldFinish = 3000;
		myLevel.finishAdded = false;
		myLevel.worldNextSecret = 9000;
	
		// The level is built and the HUD drawn with inTutorial true, and it stays set until the
		// next new game.
		inTutorial = true;
		// Offset 5000 lets part 0 build floor up to 5000 plus a screen, past the 4600 where the
		// credits end.
		myLevel.worldOffset = 5000;
		getNewPart(0,false,false);

		myLevel.worldOffset = 0;

		myPlayer.init(32,myLevel.worldCurrentFloor);
		
		GameState = INENDING;
		paused=false;
		System.gc();
	}
	
	/**
	 * Only sets MenuMode to 1, which the menu shows as its second page.
	 */
	public final void InitScores() {
		MenuMode = 1;
	}
		
	/**
	 * Pause menu: the buttons start one screen down and the logo 59 above the top, with speeds at
	 * -1 so INPAUSE slides the buttons up.
	 */
	public final void initPauseMenu() {
		buttonY = displayH;
		logoY = 0-59;
		buttonYSpd = -1;
		logoYSpd = -1;
		MenuMode = 0;
		// The menu art replaces the tutorial panel. Resuming reloads the panel.
		imgUI = BitmapFactory.decodeResource(res, R.drawable.ui);
		
		GameState = INPAUSE;
	}

	/**
	 * Makes a new SoundPool of up to 14 streams on the music stream and loads each effect, keeping
	 * the returned id in its FX_ field.
	 */
	private void initSounds() {
		// A view made again (a new activity) lets go of the last one's pool.
		if (mySoundEffects != null) {
			mySoundEffects.release();
		}
		// Loading is not synchronous, so a sound played right after this, such as the splash in
		// init, may not be ready yet.
		mySoundEffects = new SoundPool(14, AudioManager.STREAM_MUSIC, 0);
		FX_SPLASH = mySoundEffects.load(getContext(), R.raw.fxsplash, 1);
		FX_JUMP = mySoundEffects.load(getContext(), R.raw.fxjump, 1);
		FX_PICKUP = mySoundEffects.load(getContext(), R.raw.fxpickup, 1);
		FX_COIN = mySoundEffects.load(getContext(), R.raw.fxcoin, 1);
		FX_LAND = mySoundEffects.load(getContext(), R.raw.fxland, 1);
		FX_HEADJUMP = mySoundEffects.load(getContext(), R.raw.fxheadjump, 1);
		FX_THUMB = mySoundEffects.load(getContext(), R.raw.fxthumb, 1);
		FX_MENU = mySoundEffects.load(getContext(), R.raw.fxmenu, 1);
		FX_DIE = mySoundEffects.load(getContext(), R.raw.fxdie, 1);
		FX_GAMEOVER = mySoundEffects.load(getContext(), R.raw.fxgameover, 1);
		FX_COMPLETE = mySoundEffects.load(getContext(), R.raw.fxcomplete, 1);
		FX_BUMP = mySoundEffects.load(getContext(), R.raw.fxbump, 1);
		FX_LIFE = mySoundEffects.load(getContext(), R.raw.fxlife, 1);
		FX_POWERUP = mySoundEffects.load(getContext(), R.raw.fxpowerup, 1);
		FX_SHRINK = mySoundEffects.load(getContext(), R.raw.fxshrink, 1);
		FX_GROW = mySoundEffects.load(getContext(), R.raw.fxgrow, 1);
		FX_SHOOT = mySoundEffects.load(getContext(), R.raw.fxshoot, 1);
	}


	/**
	 * Plays a loaded effect at 0.6 left and 1.0 right volume, priority 1 and normal rate. loop
	 * true repeats it until stopped. Only the splash plays with sound turned off.
	 */
	public void playSound(int sound, boolean loop) {
		if (sound == FX_SPLASH || activePlayer.useSFX) {
			if (loop) {
				mySoundEffects.play(sound, 0.6f, 1.0f, 1,
						-1, 1.0f);
			} else {
				mySoundEffects.play(sound, 0.6f, 1.0f, 1, 0,
						1.0f);
			}
		}
	}	
	
	/**
	 * autoPause pauses every active stream in the pool.
	 */
	public void stopAllSounds() {
		mySoundEffects.autoPause();
	}
		
	/**
	 * Builds the next stretch of level at worldNextCube and moves that marker past it. forcedType
	 * picks a part; -1 picks a random part that differs from the last one and also allows the
	 * finish to be built. addRings and addMonsters allow coins and optional monsters; some parts
	 * place monsters either way. Markers in myLevel (next ledge, obstacle, blob, monster, secret,
	 * powerup) space features apart across calls.
	 */
	public void getNewPart(int forcedType,boolean addRings,boolean addMonsters) {
		// After the finish exists, no more parts are built. Moving the marker far ahead makes the
		// caller's loop stop.
		if (myLevel.finishAdded) {
			myLevel.worldNextCube = (myLevel.worldOffset<<1);
			return;
		}

		// One roll is taken and thrown away before the part is chosen.
		getRandom(100);
		int levelPart;
		
		//select part
		if (forcedType<=-1) {
			// Rolls 0 to 99 until the part differs from the previous one. In worlds 1 and 2: above
			// 90 gives part 12, 81–90 part 1, 73–80 part 2, 67–72 part 3, 59–66 part 4. World 2
			// also uses 45–58 for part 5, 33–44 for part 8 and 21–32 for part 9. Without those,
			// world 1 gives 19–58 to part 10. 9–18 gives part 13 and the rest part 0.
			levelPart = previousLevelPart;
			while (levelPart==previousLevelPart) {
				levelPart = getRandom(100);
				if (world<3) {
					if (levelPart>90) {
						levelPart = 12;
					} else if (levelPart>80) {
						levelPart = 1;
					} else if (levelPart>72) {
						levelPart = 2;
					} else if (levelPart>66) {
						levelPart = 3;
					} else if (levelPart>58) {
						levelPart = 4;
					} else if (levelPart>44 && world>1) {
						levelPart = 5;
					} else if (levelPart>32 && world>1) { 
						levelPart = 8;
					} else if (levelPart>20 && world>1) {
						levelPart = 9;
					} else if (levelPart>18) {
						levelPart = 10;
					} else if (levelPart>8) {
						levelPart = 13;
					} else {
						levelPart = 0;
					}
				} else if (world==3) {
					if (levelPart>90) {
						levelPart = 8;
					} else if (levelPart>80) {
						levelPart = 5;
					} else if (levelPart>65) {
						levelPart = 6;
					} else if (levelPart>50) {
						levelPart = 1;
					} else if (levelPart>45) {
						levelPart = 2;
					} else if (levelPart>35) {
						levelPart = 7;
					} else if (levelPart>25) {
						levelPart = 10;
					} else if (levelPart>20) {
						levelPart = 9;
					} else if (world>3 && levelPart>10) {
						levelPart = 8;
					} else {
						levelPart = 0;
					}
				} else if (world==4) {
					if (levelPart>96) {
						levelPart = 9;
					} else if (levelPart>80) {
						levelPart = 5;
					} else if (levelPart>65) {
						levelPart = 6;
					} else if (levelPart>45) {
						levelPart = 7;
					} else if (levelPart>30) {
						levelPart = 8;
					} else if (levelPart>20) {
						levelPart = 9;
					} else if (levelPart>10) {
						levelPart = 11;
					} else {
						levelPart = 0;
					}
				}
			}
			// Only random picks are remembered, so forced parts don't limit the next random one.
			previousLevelPart = levelPart;
		} else {
			levelPart = forcedType;		
		}

		// No coins within the first 200 pixels of camera travel.
		if (myLevel.worldOffset<200) {
			addRings=false;
		}
		// Monster chances grow with the world: 48 and 20 in world 1, 72 and 32 in world 4.
		int monsterPossibleHigh = 40+world*8;
		int monsterPossibleLow = 16+world*4;
		
		//keep secrets out of the finish area
		if (myLevel.worldNextSecret>myLevel.worldFinish-512) {
			// A secret within 512 of the finish is pushed 2000 past it.
			myLevel.worldNextSecret = myLevel.worldFinish+2000;
		}

		//check if end!
		if (myLevel.worldFinish<myLevel.worldOffset+(displayW<<1) && !myLevel.finishAdded && forcedType==-1) {

			//hidden part
			if (world==1 && level ==2) {
				//stairs up to a hidden item
				int height=1;
				// End area, built once the finish is within two screens of the camera on a random
				// call. In world 1 level 2 it starts with 8 stair columns 32 wide, heights
				// 1,1,2,2,3,3,4,4, since height rises after each even iDX. height is then 5, so
				// the secret below goes 160 above the floor.
				for (int iDX=8-1; iDX>=0; iDX-=1) {
					for (int jDX=height-1; jDX>=0; jDX-=1) {
						cubeAdd(myLevel.worldNextCube, myLevel.worldCurrentFloor-(jDX*32), Cube.BLOCK);
					}
					myLevel.worldNextCube+=32;
					if (iDX%2==0) {
						height++;
					}
				}
				// worldFinish is moved to just past the stairs so the plain floor loop below
				// starts right after them.
				myLevel.worldFinish = myLevel.worldNextCube+128;
				cubeAdd(myLevel.worldNextCube+102, myLevel.worldCurrentFloor-(height*32), Cube.SECRET);
				
				for (int iDX=20-1; iDX>=0;iDX-=1) {
					// Twenty secret cubes along the top edge from 204 past the stairs.
					cubeAdd(myLevel.worldNextCube + 204 + (iDX*32),0,Cube.SECRET);
				}
			}
			
			// Plain floor up to the finish. Each column has a one-in-three decoration chance
			// (getRandom(48)<16) and, with monsters on, a walker chance of monsterPossibleLow out
			// of 160.
			while (myLevel.worldNextCube<myLevel.worldFinish) {
				cubeAdd(myLevel.worldNextCube, myLevel.worldCurrentFloor, Cube.BLOCK);
				if (getRandom(48)<16) {
					cubeAdd(myLevel.worldNextCube, myLevel.worldCurrentFloor, getRandom(2)+Cube.DECORATION);
				}			
				
				if (addMonsters && getRandom(160) < monsterPossibleLow) {
					monsterAdd(Monster.WALKER, myLevel.worldNextCube, myLevel.worldCurrentFloor,3,0);
				}
				
				myLevel.worldNextCube += 32;
			}

			// The finish cube ends the course; worldFinish is set just past it for GameLoop's
			// finish zone.
			cubeAdd(myLevel.worldNextCube, myLevel.worldCurrentFloor, Cube.FINISH);
			myLevel.worldNextCube += 32;
			myLevel.worldFinish = myLevel.worldNextCube;
			// 64 more columns. In world 1 level 2, columns at iDX 24, 20 and 16 get warp cubes of
			// types 9, 10 and 11 on the column before, 32 above the floor. The column itself gets
			// no floor block. iDX 8 holds a second finish.
			for (int iDX=64-1; iDX>=0; iDX-=1) {
				if (world==1 && level ==2) {
					if (iDX==24) {
						cubeAdd(myLevel.worldNextCube-32, myLevel.worldCurrentFloor-32, 9);
						myLevel.warpZone2 = myLevel.worldNextCube-32;
					} else if (iDX==20) {
						cubeAdd(myLevel.worldNextCube-32, myLevel.worldCurrentFloor-32, 10);
						myLevel.warpZone3 = myLevel.worldNextCube-32;
					} else if (iDX==16) {
						cubeAdd(myLevel.worldNextCube-32, myLevel.worldCurrentFloor-32, 11);
						myLevel.warpZone4 = myLevel.worldNextCube-32;
					} else if (iDX==8) {
						// A second finish cube past the warps, recorded for GameLoop's second
						// finish zone.
						cubeAdd(myLevel.worldNextCube, myLevel.worldCurrentFloor, Cube.FINISH);
						myLevel.secondFinish = myLevel.worldNextCube;
					} else {
						cubeAdd(myLevel.worldNextCube, myLevel.worldCurrentFloor, Cube.BLOCK);
						if (getRandom(48)<16) {
							cubeAdd(myLevel.worldNextCube, myLevel.worldCurrentFloor, getRandom(2)+Cube.DECORATION);
						}						
					}
				} else {
					cubeAdd(myLevel.worldNextCube, myLevel.worldCurrentFloor, Cube.BLOCK);
					if (getRandom(48)<16) {
						cubeAdd(myLevel.worldNextCube, myLevel.worldCurrentFloor, getRandom(2)+Cube.DECORATION);
					}					
				}
				myLevel.worldNextCube += 32;
			}
			// From now on getNewPart only moves the marker.
			myLevel.finishAdded = true;

			
		} else {

			//normal parts
			switch(levelPart) {
					case 999:
						for (int iDX=0; iDX<20; iDX+=1) {
							if (iDX!=17&&iDX!=18) {
								cubeAdd(iDX*32, myLevel.worldCurrentFloor, Cube.BLOCK);
							}
						}
						for (int iDX=0; iDX<10; iDX+=1) {
							cubeAdd(0, iDX*32, Cube.BLOCK);
							cubeAdd(19, iDX*32, Cube.BLOCK);
						}						
						break;
					// Part 0 fills to the right screen edge. Each step is a gap one time in eight
					// or 1 to 2 floor blocks; ledges, obstacles, coins and decorations are added
					// once the camera is past 240.
					case 0: //floor with gaps, ledges and obstacles
						while (myLevel.worldNextCube<myLevel.worldOffset + displayW) {
							if (getRandom(64)<8) {
								//gap
								cubeAdd(myLevel.worldNextCube, myLevel.worldCurrentFloor, Cube.GAP);
								
								// A gap has a 2-in-80 chance of a ledge pair above it, but only if
								// the ledge marker is behind. The marker then moves 256 ahead.
								if (getRandom(80)<2 && myLevel.worldOffset>240) {
									//add ledge
									if (myLevel.worldNextLedge < myLevel.worldNextCube) {
										myLevel.worldNextLedge = myLevel.worldNextCube;
										cubeAdd(myLevel.worldNextLedge, myLevel.worldCurrentFloor-64, Cube.LEDGE);
										cubeAdd(myLevel.worldNextLedge+64, myLevel.worldCurrentFloor-64, Cube.LEDGE);
										myLevel.worldNextLedge = myLevel.worldNextCube+256;
									}
									
									if (addRings) {
										generateStars(myLevel.worldNextCube, myLevel.worldCurrentFloor-80, 1);
									}									
								} else {
									if (addRings) {
										if (getRandom(48)<24 && myLevel.worldOffset>240) {
											generateStars(myLevel.worldNextCube, myLevel.worldCurrentFloor-16, 1);
										}
									}									
									if (getRandom(32)<16) {
										cubeAdd(myLevel.worldNextCube, myLevel.worldCurrentFloor, getRandom(2)+Cube.DECORATION);
									}
								}
								// A gap takes 64 pixels.
								myLevel.worldNextCube+=64;
							} else {
								// The second block, when there is one, goes 32 below the floor
								// line.
								int count = getRandom(2)+1; //1 to 2
								for (int iDX=count-1; iDX>=0; iDX-=1) {
									cubeAdd(myLevel.worldNextCube, myLevel.worldCurrentFloor+(iDX*32), Cube.BLOCK);
								}
								
								if (!inTutorial && addRings) {
									generateStars(myLevel.worldNextCube, myLevel.worldCurrentFloor-16, 4);
								}
								
								// Past 240 a solid column may start a ledge 32 ahead with two
								// floor blocks under it. It may also get a blob (world 2 and up,
								// spaced 1024-world*128 apart, 768 in world 2) and pushes the
								// obstacle marker 80 past the ledge.
								if (myLevel.worldOffset>240) {
									if (myLevel.worldNextLedge < myLevel.worldNextCube) {
										myLevel.worldNextLedge = myLevel.worldNextCube+32;
										cubeAdd(myLevel.worldNextLedge, myLevel.worldCurrentFloor-64, Cube.LEDGE);
										myLevel.worldNextCube+=32;
										cubeAdd(myLevel.worldNextCube, myLevel.worldCurrentFloor, Cube.BLOCK);
										myLevel.worldNextCube+=32;
										cubeAdd(myLevel.worldNextCube, myLevel.worldCurrentFloor, Cube.BLOCK);
										if (addMonsters && world>1 && myLevel.worldNextBlob < myLevel.worldNextLedge+32) {
											monsterAdd(Monster.BLOB,myLevel.worldNextLedge+32,myLevel.worldCurrentFloor-64,3,2);
											myLevel.worldNextBlob += (1024-(world*128));
										}
										if (addRings) {
											if (getRandom(48)<24) {
												generateStars(myLevel.worldNextLedge, myLevel.worldCurrentFloor-80, 1);
											} else {
												generateStars(myLevel.worldNextLedge, myLevel.worldCurrentFloor-16, 1);
											}
										}
										
										if (myLevel.worldNextObstacle < myLevel.worldNextLedge+80) {
											myLevel.worldNextObstacle = myLevel.worldNextLedge+80;
										}
										myLevel.worldNextLedge = myLevel.worldNextCube+256;
									} else if (getRandom(100)>90 && myLevel.worldNextObstacle < myLevel.worldNextCube) {
										//add a single cube obstacle
										cubeAdd(myLevel.worldNextCube, myLevel.worldCurrentFloor-32 , Cube.BLOCK);
										// A single block obstacle one above the floor, about one
										// time in ten, at least 64 after the previous one, with a
										// shootpod three times in four when monsters are on.
										myLevel.worldNextObstacle = myLevel.worldNextCube+64;
										//add a monster?
										if (addMonsters && getRandom(64)<48) {
											monsterAdd(Monster.SHOOTPOD,myLevel.worldNextCube, myLevel.worldCurrentFloor-48, 3, 0);
										}
									} else {
										if (getRandom(32)<16) {
											cubeAdd(myLevel.worldNextCube, myLevel.worldCurrentFloor, getRandom(2)+Cube.DECORATION);
										}
									}
								} else {
									if (getRandom(32)<16) {
										cubeAdd(myLevel.worldNextCube, myLevel.worldCurrentFloor, getRandom(2)+Cube.DECORATION);
									}									
								}
								myLevel.worldNextCube+=32;
							}
						}
						
						// At the end of part 0 a monster is added with chance monsterPossibleHigh
						// in 128, only if the monster marker is behind.
						if (!(addMonsters && getRandom(128) < monsterPossibleHigh && myLevel.worldNextMonster < myLevel.worldNextCube)) {
							break;
						}

						// World 1 always gets a walker. Later worlds get a walker half the time,
						// otherwise a blob if the blob marker allows.
						if (world==1 || getRandom(64)<32) {
							monsterAdd(Monster.WALKER,myLevel.worldNextCube-32, myLevel.worldCurrentFloor, 3,0);
						} else if (myLevel.worldNextBlob < myLevel.worldNextCube-32) {
							monsterAdd(Monster.BLOB,myLevel.worldNextCube-32,myLevel.worldCurrentFloor,3,0);
							myLevel.worldNextBlob += (1024-(world*128));
						}
						// The next end-of-part monster can't come within 128 pixels.
						myLevel.worldNextMonster = myLevel.worldNextCube+128;
						
					break;
					// Stairs of 8 columns with the same 1,1,2,2,3,3,4,4 heights as the hidden
					// stairs, each topped with a coin. Up to min(world, 2) walkers stand on steps
					// above the first height.
					case 1: { //rising stairs
						int monstersCount = world;
						if (monstersCount>2) {
							monstersCount = 2;
						}
						int height=1;
						for (int iDX=8-1; iDX>=0; iDX-=1) {
							for (int jDX=height-1; jDX>=0; jDX-=1) {
								cubeAdd(myLevel.worldNextCube, myLevel.worldCurrentFloor-(jDX*32), Cube.BLOCK);
							}	
							
							if (addRings) {
								generateStars(myLevel.worldNextCube, myLevel.worldCurrentFloor-(height*32)-16, 4);
							}
							
							if (height>1 && getRandom(80)<monsterPossibleHigh && monstersCount>0) {
								monsterAdd(Monster.WALKER,myLevel.worldNextCube,myLevel.worldCurrentFloor-(height*32),3,0);								
								monstersCount--;
							}
							
							myLevel.worldNextCube+=32;
							if (iDX%2==0) {
								height++;
							}
						}
						
						// If the secret marker is behind, a secret goes 102 past the stairs at
						// height 160. With coins on, 8 secret cubes and coin arcs go along the
						// top. The next secret waits 3000 to 3255 pixels.
						if (myLevel.worldNextSecret<myLevel.worldNextCube) {
							cubeAdd(myLevel.worldNextCube+102, myLevel.worldCurrentFloor-(height*32), Cube.SECRET);
							if (addRings) {
								for (int jDX=8-1; jDX>=0;jDX-=1) {
									cubeAdd(myLevel.worldNextCube + 204 + (jDX*32),0,Cube.SECRET);
									generateStars(myLevel.worldNextCube + 204 + (jDX*32),64,0);
								}
							}
							myLevel.worldNextSecret = myLevel.worldNextCube+3000+getRandom(256);
						}
						
						// 64 pixels with no floor block, then a coin column and one landing block.
						myLevel.worldNextCube+=64;
						if (addRings) {
							generateStars(myLevel.worldNextCube, myLevel.worldCurrentFloor, 2);
						}
						cubeAdd(myLevel.worldNextCube, myLevel.worldCurrentFloor, Cube.BLOCK);
						myLevel.worldNextCube+=32;
						
					break;
					}
					// Ten-column groups until two screens ahead: a raised block row at floor-64 on
					// columns 3 to 6 and another at floor-128 on columns 4 and 5.
					case 2://floor with a raised block
						while (myLevel.worldNextCube<myLevel.worldOffset + (displayW<<1)) {
							// One coin row height per group: floor, second level or top, each 16
							// above its surface.
							int posCounter = getRandom(3); //0 floor 1 base+1 base+2
							
							for (int iDX=0; iDX<10; iDX+=1) {
								
								int count = getRandom(2)+1; //1 or 2
								for (int lDX=count-1; lDX>=0; lDX-=1) {
									cubeAdd(myLevel.worldNextCube, myLevel.worldCurrentFloor+(lDX*32), Cube.BLOCK);
								}
								
								if (iDX>2 && iDX<7) {
									cubeAdd(myLevel.worldNextCube,myLevel.worldCurrentFloor-64,Cube.BLOCK);
								}
								if (iDX>3 && iDX<6) {
									cubeAdd(myLevel.worldNextCube,myLevel.worldCurrentFloor-128,Cube.BLOCK);
									if (addRings) {
										switch(posCounter) {
											case 0:
												generateStars(myLevel.worldNextCube,myLevel.worldCurrentFloor-16,4);
												break;
											case 1:
												generateStars(myLevel.worldNextCube,myLevel.worldCurrentFloor-80,4);
												break;
											case 2:
												generateStars(myLevel.worldNextCube,myLevel.worldCurrentFloor-144,4);
												break;
										}
									}									
									if (iDX==4||iDX==5) {
										//add monster
										int monsterLine;
										if (world < 5) {
											// In world 1 the roll is 0 to 6, so columns 4 and 5
											// each get a monster three times in seven, and higher
											// worlds raise that.
											monsterLine = getRandom(8-world);
										} else {
											monsterLine = getRandom(3);
										}
										switch(monsterLine) {
											case 0:
												monsterAdd(Monster.WALKER,myLevel.worldNextCube,myLevel.worldCurrentFloor-64,3,0);											
												break;
											case 1:
												monsterAdd(Monster.WALKER,myLevel.worldNextCube,myLevel.worldCurrentFloor-128,3,0);
												break;
											case 2://shooter
												monsterAdd(Monster.SPEEDER,myLevel.worldNextCube,myLevel.worldCurrentFloor,3,0);
												break;
										}
									}
								}
								if (getRandom(32)<16) {
									cubeAdd(myLevel.worldNextCube, myLevel.worldCurrentFloor, getRandom(2)+Cube.DECORATION);
								}

								// Column 5 may get a secret 192 above the floor, with a top row of
								// 10 secret cubes and coin arcs when coins are on.
								if (iDX==5) {
									if (myLevel.worldNextSecret<myLevel.worldNextCube) {
										cubeAdd(myLevel.worldNextCube,myLevel.worldCurrentFloor-192,Cube.SECRET);
										if (addRings) {
											for (int lDX=10-1; lDX>=0;lDX-=1) {
												cubeAdd(myLevel.worldNextCube + (lDX*32),0,Cube.SECRET);
												generateStars(myLevel.worldNextCube + (lDX*32),64,0);
											}
										}
										myLevel.worldNextSecret = myLevel.worldNextCube+3000+getRandom(256);
									}
								}								
								myLevel.worldNextCube+=32;
							}
						}
					break;
					// Ten-column groups until two screens ahead: single-block steps on columns 1,
					// 2, 7 and 8 with coins on 3 to 6 between them.
					case 3:
						while (myLevel.worldNextCube<myLevel.worldOffset + (displayW<<1)) {
							for (int iDX=0; iDX<10; iDX+=1) {
								
								int count = getRandom(2)+1; //1 or 2
								for (int lDX=count-1; lDX>=0; lDX-=1) {
									cubeAdd(myLevel.worldNextCube, myLevel.worldCurrentFloor+(lDX*32), Cube.BLOCK);
								}
								
								if (iDX==1||iDX==2||iDX==7||iDX==8) {
									cubeAdd(myLevel.worldNextCube,myLevel.worldCurrentFloor-32,Cube.BLOCK);
								}
								if (iDX>2 && iDX<7) {
									if (addRings) {
										generateStars(myLevel.worldNextCube,myLevel.worldCurrentFloor-16,4);
									}
								}								
								if (iDX==5) {
									// From world 3 level 3 on, the middle gets a birdie 96 up;
									// earlier it gets a floor walker.
									if (world>3 || (world==3 && level>2)) {
										//add big blob!
										monsterAdd(Monster.BIRDIE,myLevel.worldNextCube+48,myLevel.worldCurrentFloor-96,3,0);
									} else {
										//add little monster on floor
										monsterAdd(Monster.WALKER,myLevel.worldNextCube,myLevel.worldCurrentFloor,3,0);
									}
								}
								
								if (iDX==7) {
									if (addMonsters && getRandom(64) < 48) {
										monsterAdd(Monster.SHOOTPOD,myLevel.worldNextCube,myLevel.worldCurrentFloor-48,3,0);
									}
								}
								
								if (iDX>6 && getRandom(32)<16) {
									cubeAdd(myLevel.worldNextCube, myLevel.worldCurrentFloor, getRandom(2)+Cube.DECORATION);
								}								
								
								myLevel.worldNextCube+=32;
							}
						}
					break;
					 
					// Ten-column groups until two screens ahead: platforms 48 up on columns 1, 3,
					// 6 and 8, each with a coin, and speeders on columns 3 and 5.
					case 4:
						while (myLevel.worldNextCube<myLevel.worldOffset + (displayW<<1)) {
							for (int iDX=0; iDX<10; iDX+=1) {
								
								int count = getRandom(2)+1; //1 or 2
								for (int lDX=count-1; lDX>=0; lDX-=1) {
									cubeAdd(myLevel.worldNextCube, myLevel.worldCurrentFloor+(lDX*32), Cube.BLOCK);
								}
								
								if (iDX==1||iDX==3||iDX==6||iDX==8) {
									cubeAdd(myLevel.worldNextCube,myLevel.worldCurrentFloor-48,Cube.PLATFORM);
									if (addRings) {
										generateStars(myLevel.worldNextCube,myLevel.worldCurrentFloor-64,4);
									}
								}								
								
								if (iDX==3) {
									if (addMonsters && getRandom(64) < 48) {
										monsterAdd(Monster.SHOOTPOD,myLevel.worldNextCube-8,myLevel.worldCurrentFloor-64,3,0);
									}
								}
								
								if (iDX==3 || iDX==5) {
									monsterAdd(Monster.SPEEDER,myLevel.worldNextCube,myLevel.worldCurrentFloor,3,0);
								}
								
								
								if (getRandom(32)<16) {
									cubeAdd(myLevel.worldNextCube, myLevel.worldCurrentFloor, getRandom(2)+Cube.DECORATION);
								}								
								
								myLevel.worldNextCube+=32;
							}
						}						
					break;
					// Two GAP cubes 200 apart, each with a block 64 below. The part takes 400
					// pixels.
					case 5://two gaps
						cubeAdd(myLevel.worldNextCube, myLevel.worldCurrentFloor, Cube.GAP);
						cubeAdd(myLevel.worldNextCube, myLevel.worldCurrentFloor+64, Cube.BLOCK);
						// The first gap may hold a blob in world 2 or a birdie in world 4, and
						// either one moves the blob marker.
						if (getRandom(128) < monsterPossibleHigh && myLevel.worldNextBlob < myLevel.worldNextCube+24) {
							if (world==2) {
								monsterAdd(Monster.BLOB,myLevel.worldNextCube+24,myLevel.worldCurrentFloor,3,2);
								myLevel.worldNextBlob += (1024-(world*128));
							} else if (world==4) {
								monsterAdd(Monster.BIRDIE,myLevel.worldNextCube+48,myLevel.worldCurrentFloor-96,3,0);
								myLevel.worldNextBlob += (1024-(world*128));
							}
						}
						
						myLevel.worldNextCube+=200;
						cubeAdd(myLevel.worldNextCube, myLevel.worldCurrentFloor, Cube.GAP);
						cubeAdd(myLevel.worldNextCube, myLevel.worldCurrentFloor+64, Cube.BLOCK);
						// From world 3 the second gap may hold a blob with a platform on each
						// side.
						if (world>2) {
							if (getRandom(128)<monsterPossibleHigh) {
								monsterAdd(Monster.BLOB,myLevel.worldNextCube+24,myLevel.worldCurrentFloor,3,2);
								cubeAdd(myLevel.worldNextCube-16, myLevel.worldCurrentFloor, Cube.PLATFORM);
								cubeAdd(myLevel.worldNextCube+64, myLevel.worldCurrentFloor, Cube.PLATFORM);
							}
						}
						myLevel.worldNextCube+=200;
					break;
					// A small block-platform-platform-block bridge 96 pixels long at a random
					// height, then 128 pixels of nothing.
					case 6: { //small platform at random height
						myLevel.worldNextCube+=32;
						// The height offset runs from 48 below to 15 above the floor line, since
						// positive y is down.
						int count = 48 - getRandom(64);
						cubeAdd(myLevel.worldNextCube, myLevel.worldCurrentFloor+count, Cube.BLOCK);
						myLevel.worldNextCube+=32;
						cubeAdd(myLevel.worldNextCube, myLevel.worldCurrentFloor+count, Cube.PLATFORM);
						myLevel.worldNextCube+=16;
						cubeAdd(myLevel.worldNextCube, myLevel.worldCurrentFloor+count, Cube.PLATFORM);
						myLevel.worldNextCube+=16;
						cubeAdd(myLevel.worldNextCube, myLevel.worldCurrentFloor+count, Cube.BLOCK);

						myLevel.worldNextCube+=128;
						if (world>3 || (world==3 && level>2)) {
							if (getRandom(80)>65) {
								monsterAdd(Monster.BIRDIE,myLevel.worldNextCube+48,myLevel.worldCurrentFloor-96,3,0);
							}
						}
						
					break;
					}
					// A catcher cube up to 47 above the floor, then 80 pixels on.
					case 7: { //catcher
						int count = -getRandom(48);
						myLevel.worldNextCube+=32;
						cubeAdd(myLevel.worldNextCube, myLevel.worldCurrentFloor+count, Cube.CATCHER);
						myLevel.worldNextCube+=80;
						// A secret is only added when the catcher is more than 32 up, with 10
						// secret cubes along the top.
						if (count<-32) {
							if (myLevel.worldNextSecret<myLevel.worldNextCube) {
								cubeAdd(myLevel.worldNextCube-64, myLevel.worldCurrentFloor+count+64, Cube.SECRET);
								int lDX = 10;
								while (--lDX>=0) {
									cubeAdd(myLevel.worldNextCube + (lDX*32),0,Cube.SECRET);
									if (addRings) {
										generateStars(myLevel.worldNextCube + (lDX*32),64,0);
									}									
								}
								myLevel.worldNextSecret = myLevel.worldNextCube+3000+getRandom(256);
							}
						}
					break;
					}
					// Three pillars 112 apart. Pillar i's top is up to 48+16*i above the floor,
					// with a ledge on top, coins above it and blocks every 32 down to the screen
					// bottom.
					case 8: //pillars
						 myLevel.worldNextCube += 32;
						for (int iDX=0; iDX<3;iDX+=1) {
							int count = myLevel.worldCurrentFloor-getRandom(48+(iDX<<4));
							cubeAdd(myLevel.worldNextCube-16, count - 16, Cube.LEDGE);
							if (addRings) {
								generateStars(myLevel.worldNextCube,count-32,4);
								generateStars(myLevel.worldNextCube+16,count-32,4);
							}
							if (getRandom(32)<16) {
								cubeAdd(myLevel.worldNextCube, myLevel.worldCurrentFloor, getRandom(2)+Cube.DECORATION);
							}							
							
							// The last pillar gets a birdie three times in four, otherwise a
							// shootpod.
							if (iDX==2) {
								if (getRandom(64)<48) {
									monsterAdd(Monster.BIRDIE,myLevel.worldNextCube+48,count-64,3,0);
								} else {
									monsterAdd(Monster.SHOOTPOD,myLevel.worldNextCube,count-32,3,0);
								}
							}
							//fill down to the bottom
							while (count<displayH) {
								cubeAdd(myLevel.worldNextCube,count,Cube.BLOCK);
								count+=32;
							}
							myLevel.worldNextCube+=112;
						}

					break;
					
					// A floor block, then two platform rows of three (64 and 96 up, 16 apart) with
					// coins above. The part takes 400 pixels.
					case 9:
						cubeAdd(myLevel.worldNextCube, myLevel.worldCurrentFloor, Cube.BLOCK);
						cubeAdd(myLevel.worldNextCube, myLevel.worldCurrentFloor, Cube.BLOCK);
						
						cubeAdd(myLevel.worldNextCube+96, myLevel.worldCurrentFloor-64, Cube.PLATFORM);
						cubeAdd(myLevel.worldNextCube+112, myLevel.worldCurrentFloor-64, Cube.PLATFORM);
						cubeAdd(myLevel.worldNextCube+128, myLevel.worldCurrentFloor-64, Cube.PLATFORM);
						if (addRings) {
							generateStars(myLevel.worldNextCube+96, myLevel.worldCurrentFloor-80, 4);
							generateStars(myLevel.worldNextCube+112, myLevel.worldCurrentFloor-80, 4);
							generateStars(myLevel.worldNextCube+128, myLevel.worldCurrentFloor-80, 4);
						}
						
						cubeAdd(myLevel.worldNextCube+220, myLevel.worldCurrentFloor-96, Cube.PLATFORM);
						cubeAdd(myLevel.worldNextCube+236, myLevel.worldCurrentFloor-96, Cube.PLATFORM);
						cubeAdd(myLevel.worldNextCube+252, myLevel.worldCurrentFloor-96, Cube.PLATFORM);
						if (addRings) {
							generateStars(myLevel.worldNextCube+220, myLevel.worldCurrentFloor-112, 4);
							generateStars(myLevel.worldNextCube+236, myLevel.worldCurrentFloor-112, 4);
							generateStars(myLevel.worldNextCube+252, myLevel.worldCurrentFloor-112, 4);
						}
						
						
						myLevel.worldNextCube+=400;
					break;
					
					// Ten flat columns with single steps on 1 and 7, a two-high wall on 4 (a
					// possible shootpod on top) and walkers on 3 and 6.
					case 10:
						for (int iDX=0; iDX<10; iDX+=1) {
							cubeAdd(myLevel.worldNextCube,myLevel.worldCurrentFloor,Cube.BLOCK);
							if (iDX==1) {
								cubeAdd(myLevel.worldNextCube,myLevel.worldCurrentFloor-32,Cube.BLOCK);
							}
							if (addRings) {
								if (iDX==2||iDX==3||iDX==5||iDX==6) {
									generateStars(myLevel.worldNextCube,myLevel.worldCurrentFloor-16,4);
								}
							}									
							if (iDX==4) {
								cubeAdd(myLevel.worldNextCube,myLevel.worldCurrentFloor-32,Cube.BLOCK);
								cubeAdd(myLevel.worldNextCube,myLevel.worldCurrentFloor-64,Cube.BLOCK);
								if (addMonsters && getRandom(64) < 48) {
									monsterAdd(Monster.SHOOTPOD,myLevel.worldNextCube,myLevel.worldCurrentFloor-80,3,0);
								}								
							}
							
							if (iDX==7) {
								cubeAdd(myLevel.worldNextCube,myLevel.worldCurrentFloor-32,Cube.BLOCK);
								cubeAdd(myLevel.worldNextCube,myLevel.worldCurrentFloor-64,Cube.BLOCK);
							}
							
							if (iDX==3 || iDX==6) {
								monsterAdd(Monster.WALKER,myLevel.worldNextCube,myLevel.worldCurrentFloor,3,0);
							}
							
							
							myLevel.worldNextCube+=32;	
						}
					break;					
					
					// Four-column groups until two screens ahead. With coins on, blocks with a
					// coin go on columns 1 and 3, 48 up; with coins off the marker only moves.
					case 11: //advanced jumps
						while (myLevel.worldNextCube<myLevel.worldOffset + (displayW<<1)) {
							for (int iDX=0; iDX<4; iDX+=1) {
								if (addRings) {
									if (iDX==1||iDX==3||iDX==6||iDX==8) {
										cubeAdd(myLevel.worldNextCube,myLevel.worldCurrentFloor-48,Cube.BLOCK);
										
										generateStars(myLevel.worldNextCube,myLevel.worldCurrentFloor-64,4);
									}								
								} 
								myLevel.worldNextCube+=32;	
							}
						}
					break;
					
					// Ten columns: a platform on 1, a two-high wall on 3, a high block row on 2 to
					// 4 with coins, a step on 6, a walker on 2 and a speeder on 5.
					case 12:
						for (int iDX=0; iDX<10; iDX+=1) {
							cubeAdd(myLevel.worldNextCube,myLevel.worldCurrentFloor,Cube.BLOCK);
							if (iDX==1) {
								cubeAdd(myLevel.worldNextCube,myLevel.worldCurrentFloor-64,Cube.PLATFORM);
							}
							if (iDX==3) {
								cubeAdd(myLevel.worldNextCube,myLevel.worldCurrentFloor-32,Cube.BLOCK);
								cubeAdd(myLevel.worldNextCube,myLevel.worldCurrentFloor-64,Cube.BLOCK);								
							}

							if (iDX!=3) {
								if (getRandom(32)<16) {
									cubeAdd(myLevel.worldNextCube, myLevel.worldCurrentFloor, getRandom(2)+Cube.DECORATION);
								}	
							}
							
							if (iDX>1 && iDX<5) {
								cubeAdd(myLevel.worldNextCube,myLevel.worldCurrentFloor-128,Cube.BLOCK);
								if (addRings) {
									generateStars(myLevel.worldNextCube,myLevel.worldCurrentFloor-144,4);
								}
							}	
							if (iDX==6) {
								cubeAdd(myLevel.worldNextCube,myLevel.worldCurrentFloor-32,Cube.BLOCK);
							}
							
							if (iDX==2) {
								monsterAdd(Monster.WALKER,myLevel.worldNextCube,myLevel.worldCurrentFloor,3,0);
							}	
							
							if (iDX==5) {
								monsterAdd(Monster.SPEEDER,myLevel.worldNextCube,myLevel.worldCurrentFloor,3,0);
							}							

							myLevel.worldNextCube += 32;
						}
					
					// After the run, a due secret goes 64 below the floor line two columns back,
					// with the 10-cube top row.
					if (myLevel.worldNextSecret<myLevel.worldNextCube) {
						cubeAdd(myLevel.worldNextCube-64, myLevel.worldCurrentFloor+64, Cube.SECRET);
						int lDX = 10;
						while (--lDX>=0) {
							cubeAdd(myLevel.worldNextCube + (lDX*32),0,Cube.SECRET);
							if (addRings) {
								generateStars(myLevel.worldNextCube + (lDX*32),64,0);
							}									
						}
						myLevel.worldNextSecret = myLevel.worldNextCube+3000+getRandom(256);
					}
					
					break;


				// Twelve columns: low floor for 0 to 6, raised floor from 7, a low platform pair
				// on 2 and 3, a high platform run on 4 to 9, a speeder on the high run and walkers
				// on the raised floor.
				case 13: {
					//double floor with upper section					
						int runs = 12;
						
						for (int iDX=0; iDX<runs; iDX+=1) {
							cubeAdd(myLevel.worldNextCube,myLevel.worldCurrentFloor,Cube.BLOCK);
							
							if (iDX<6) {
								if (getRandom(32)<16) {
									cubeAdd(myLevel.worldNextCube, myLevel.worldCurrentFloor, getRandom(2)+Cube.DECORATION);
								}
							}
							
							if (iDX>6) {
								cubeAdd(myLevel.worldNextCube,myLevel.worldCurrentFloor-32,Cube.BLOCK);
								if (getRandom(32)<16) {
									cubeAdd(myLevel.worldNextCube, myLevel.worldCurrentFloor-32, getRandom(2)+Cube.DECORATION);
								}
							}
							
							if (iDX==2 || iDX==3) {
								cubeAdd(myLevel.worldNextCube,myLevel.worldCurrentFloor-64,Cube.PLATFORM);
								cubeAdd(myLevel.worldNextCube+16,myLevel.worldCurrentFloor-64,Cube.PLATFORM);
								
								if (iDX==2) {
									if (addRings) {
										generateStars(myLevel.worldNextCube, myLevel.worldCurrentFloor-80, 1);
									}
								}
							}
		
							if (iDX>3 && iDX<10) {
								cubeAdd(myLevel.worldNextCube,myLevel.worldCurrentFloor-120,Cube.PLATFORM);
								cubeAdd(myLevel.worldNextCube+16,myLevel.worldCurrentFloor-120,Cube.PLATFORM);
								if (iDX==5) {
									if (addRings) {
										generateStars(myLevel.worldNextCube, myLevel.worldCurrentFloor-136, 1);
									}
								}								
							}

							if (iDX==3) {
								monsterAdd(Monster.SPEEDER,myLevel.worldNextCube,myLevel.worldCurrentFloor-96,3,0);
								if (addRings) {
									generateStars(myLevel.worldNextCube,myLevel.worldCurrentFloor-16,1);
								}	
							}
							
							if (iDX==7 || iDX==10) {
								monsterAdd(Monster.WALKER,myLevel.worldNextCube,myLevel.worldCurrentFloor-32,3,0);
							}
							
							
							myLevel.worldNextCube+=32;
						}
					break;
				}
					
				}
			
		}
	}

	/**
	 * Adds coins as COIN monsters using sprite set 2, starting at x tx. Pattern 0 is an arc of 4
	 * coins 24 apart: with floor F they sit at F-80, F-88, F-88 and F-80. 1 is a row of 3 on the
	 * floor line, 2 a column of 5 going up from F-16, 3 a 2x2 block at F-56 and F-32, and 4 a
	 * single coin. It writes the shared ty.
	 */
	public final void generateStars(int tx, int floor, int mPattern) {
	switch(mPattern) {
		// tyAdder steps -8, 0, 8, 0 through the loop, which gives the rise and fall of the arc.
		case 0: //arc
			int tyAdder,tyDirection;
			ty = floor-80;
			tyAdder = -8;
			tyDirection=-8;
			for (int iDX=4-1; iDX>=0; iDX-=1) {
				monsterAdd(Monster.COIN,tx,ty,2,0);
				ty+= tyAdder;
				if (tyAdder<=-8) {
					tyDirection=8;
				} else if (tyAdder>=8) {
					tyDirection=-8;
				}
				tyAdder+=tyDirection;
				tx+=24;
			}
		break;
		case 1: //row
			ty = floor;

			for (int iDX=3-1; iDX>=0; iDX-=1) {
				monsterAdd(Monster.COIN,tx,ty,2,0);
				tx+=24;
			}
		break;
		case 2: //column
			ty = floor-16;
			for (int iDX=5-1; iDX>=0; iDX-=1) {
				monsterAdd(Monster.COIN,tx,ty,2,0);
				ty-=24;
			}
		break;
		
		case 3: //2x2 block
			ty = floor-56;
			for (int iDX=2; iDX>0; iDX-=1) {
				monsterAdd(Monster.COIN,tx,ty,2,0);
				monsterAdd(Monster.COIN,tx+24,ty,2,0);
				ty+=24;
			}

		break;
		case 4: //single
			monsterAdd(Monster.COIN,tx,floor,2,0);
		break;
	}
}

	
	/**
	 * Draws a string resource with a 1-pixel black shadow at baseline ty. A negative tx centres
	 * it. Text entirely off-screen is skipped.
	 */
	public void shadedText(int tx,int ty,int resID) {
		if (tx<0) {
			tx = (displayW>>1)-(int)(myPaint.measureText(res.getString(resID))/2);
		}
		if (tx>displayW || tx + myPaint.measureText(res.getString(resID)) <0) return;
		myPaint.setARGB(255, 0, 0, 0);
		theCanvas.drawText(res.getString(resID),tx+1,ty+1,myPaint);
		myPaint.setARGB(255, 255, 255, 255);
		theCanvas.drawText(res.getString(resID),tx,ty,myPaint);
	}

	/**
	 * Clears the tutorial text and adds the string for the current step, found by adding level to
	 * R.string.tut1, so those ids must be consecutive in step order. Step 0 also sets up art,
	 * panel position, clock and counters; step 2 starts the pulse.
	 */
	public void loadTutorial() {
		myTutorial.delete(0,myTutorial.length());
		switch(level) {
		case 0:
			staticBackground = BitmapFactory.decodeResource(res, R.drawable.p1);
			imgUI = BitmapFactory.decodeResource(res, R.drawable.uitut);
			
			// Centres the 474-pixel panel.
			tutorX = (displayW>>1)-237;
			// Starts the panel two screens down so GameLoop glides it up.
			tutorY = displayH<<1;
			
			// 999 seconds keeps the clock from running out during the tutorial.
			myPlayer.setTime(999);
			tutorWalkLeftCount = tutorWalkRightCount = 0;
			tutorShakeCount=0;
			break;
		case 2:
			tutorialFlashAlpha=0;
			tutorialFlashAlphaAdd=32;
		break;
		}
		
		myTutorial.append(res.getString(R.string.tut1+level));
	}
	
	/**
	 * Loads the scheme previews and opens the controls screen.
	 */
	public void initControls() {
		imgUI = BitmapFactory.decodeResource(res, R.drawable.uipads);
		GameState = INCONTROLS;
	}
	
	/**
	 * Turns the active control scheme's input into the Player's direction and jump flags, then
	 * sets down from the shake flag. Only called while the player is alive, not finished and not
	 * blocked.
	 */
	public final void doControls() {
		switch(activePlayer.controlScheme) {
			case 0://tilt
				// Tilt: a positive reading above 0.8 walks left and below -0.2 walks right, so the
				// two directions need different amounts of tilt. The base class arrow flags work
				// too.
				if (TiltXSpeed>0.8 || leftPressed) {
					myPlayer.rightPressed=false;
					myPlayer.leftPressed=true;
					tutorWalkLeftCount++;
				} else if (TiltXSpeed<-0.2 || rightPressed) {
					myPlayer.leftPressed=false;
					myPlayer.rightPressed=true;
					tutorWalkRightCount++;
				} else {
					myPlayer.leftPressed=false;
					myPlayer.rightPressed=false;
				}
	
				// Any touch jumps; the jump sound plays only from the ground.
				if (touchX>0 && touchY>0) {
					myPlayer.upPressed=true;
					hasJumped = true;
					if (myPlayer.onGround) {
						playSound(FX_JUMP,false);
					}
				} else {
					myPlayer.upPressed=false;	
				}
			
				break;
			case 1: //joystick
				myPlayer.leftPressed=false;
				myPlayer.rightPressed=false;
				myPlayer.upPressed=false;
				
				// Stick centre at (68, displayH-68). The offset is centre minus touch, so a touch
				// at x 20 gives 48, above 32, and walks left.
				tx = 28+40;
				ty = displayH - 128+60;
				joyTouchX = 0;
				joyTouchY = 0;
				if (touched) {
					// An offset beyond 128 on an axis is treated as no input on that axis.
					joyTouchX = tx - touchX;
					joyTouchY = ty - touchY;
					
					if (joyTouchX<-128||joyTouchX>128) {
						joyTouchX = 0;
					}
					
					if (joyTouchY<-128||joyTouchY>128) {
						joyTouchY = 0;
					}
					
					if (joyTouchX>32) {
						myPlayer.leftPressed=true;
					} else if (joyTouchX<-32) {
						myPlayer.rightPressed=true;
					}					
				}
				
				// actionButton1 comes from the base class and is the jump in the stick scheme.
				if (actionButton1) {
					myPlayer.upPressed=true;
				}
				break;
			case 2: //buttons
				if (leftPressed) {
					myPlayer.leftPressed=true;
				} else {
					myPlayer.leftPressed=false;
				}
				if (rightPressed) {
					myPlayer.rightPressed=true;
				} else {
					myPlayer.rightPressed=false;
				}				
				if (upPressed) {
					myPlayer.upPressed=true;
				} else {
					myPlayer.upPressed=false;
				}		
				break;
			case 3: //joystick and jump button (multitouch)
				myPlayer.leftPressed=false;
				myPlayer.rightPressed=false;
				myPlayer.upPressed=false;

				
				tx = 28+40;
				ty = displayH - 128+60;
				joyTouchX = 0;
				joyTouchY = 0;
				if (touched) {
					// Any touch left of x 148 drives the stick. The loop runs from the last touch
					// down, so the lowest-numbered such touch wins.
					for (int iDX=4-1; iDX>=0; iDX-=1) {
						if (mTouchX[iDX]< tx+80 && mTouchX[iDX] >= 0) {
							joyTouchX = tx - mTouchX[iDX];
							joyTouchY = ty - mTouchY[iDX];

							if (joyTouchX<-128||joyTouchX>128) {
								joyTouchX = 0;
							}
							if (joyTouchY<-128||joyTouchY>128) {
								joyTouchY = 0;
							}
						}
					}
					
					if (joyTouchX>32) {
						myPlayer.leftPressed=true;
					} else if (joyTouchX<-32) {
						myPlayer.rightPressed=true;
					}					

					// Any touch in the rightmost 120 pixels jumps, so the stick and jump can be
					// held together.
					for (int iDX=4-1; iDX>=0; iDX-=1) {
						if (mTouchX[iDX]> displayW-120) {
							myPlayer.upPressed=true;
						}
					}
				}
				break;				
			case 99: //2 landscape buttons
				myPlayer.leftPressed=false;
				myPlayer.rightPressed=false;
				myPlayer.upPressed=false;

				// Pad in the bottom corner, 120 square: the outer 48 on each side walks, the
				// middle 24 doesn't, and touches more than 48 above the bottom also jump.
				if (!activePlayer.useRightHanded) {
					if (touchX>0 && touchY>(displayH-120) && touchX<120) {
						if (touchX<48) {
							myPlayer.leftPressed=true;
						} else if (touchX>72) {
							myPlayer.rightPressed=true;
						}
						if (touchY<displayH-48) {
							myPlayer.upPressed=true;
						}
					}
				} else {
					if (touchX>displayW-120 && touchY>(displayH-120)) {
						if (touchX<displayW-72) {
							myPlayer.leftPressed=true;
						} else if (touchX>displayW-48) {
							myPlayer.rightPressed=true;
						}
						if (touchY<displayH-48) {
							myPlayer.upPressed=true;
						}
					}				
				}
				break;								
		}
		
		// Shaking gives the Player's down flag for as long as it lasts, and each frame counts
		// toward tutorial step 5.
		if (shaking) {
			tutorShakeCount++;
			myPlayer.downPressed=true;
		} else {
			myPlayer.downPressed=false;
		}	
	}
	
	/**
	 * Resets for a new run from world 1 level 1: the player, and the missed-coin and warp flags
	 * the achievements read. INITMAP builds the map next frame.
	 */
	public final void startNewGame() {
		world=1;
		level=1;
		inTutorial=false;
		myPlayer.gameReset();
		GameState = INITMAP;
		missedACoin = false;
		usedWarp = false;
	}	

}
