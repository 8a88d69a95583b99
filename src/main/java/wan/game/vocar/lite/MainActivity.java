/*
 * Menu screen and holder of state shared with the game. onCreate decodes every bitmap into static
 * fields, loads settings from the default SharedPreferences, starts looping background music, and
 * labels each button from the loaded settings. Button clicks cycle settings stored in static
 * fields that GameView and GameActivity read; Start loads the word bank and launches GameActivity.
 * Quitting goes through QuitActivity with request code 10, and onDestroy saves settings before
 * releasing music, sounds and bitmaps.
 */
package wan.game.vocar.lite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

public class MainActivity extends Activity implements View.OnClickListener
{
	public static int moveCount;
	public static int elapsedTime;
	public static int solvedCount;
	public static int score;
	public static WordBank wordBank;
	public static Bitmap carImage;
	public static Bitmap rockImage;
	public static Bitmap fuelImage;
	public static Bitmap goalImage;
	public static Bitmap oilImage;
	public static Bitmap dashboardImage;
	/**
	 * GameView.frameDelay values indexed by speedIndex; speedLabels at the same index read slow,
	 * normal, fast. A higher index means a shorter delay: 0 gives 20, 2 gives 5.
	 */
	public static int speedValues[] = new int[]{20, 10, 5};
	public String speedLabels[] = new String[3];
	public String gradeLabels[] = new String[5];
	/**
	 * Fallback when the stored speed index is missing or outside 0 to 2.
	 */
	public static int defaultSpeed;
	public static int speedIndex;
	public static int defaultDicIndex = 2;
	/**
	 * Index into gradeLabels, 0 to 4; it is stored under the "Dic" key, with defaultDicIndex as
	 * the default.
	 */
	public static int gradeIndex = 2;
	public static int modeIndex = 0; // 0: Eng -> Kor, 1: Kor -> Eng
	public static int bgmIndex = 2; // 0: Off, 1: BGM1, 2: BGM2
	public static boolean soundEnabled = true;
	public static boolean vibEnabled = true;
	/**
	 * The BGM button cycles bgmIndex through 0 to maxBgmIndex, so with 2 the order is 0, 1, 2, 0.
	 */
	public static int maxBgmIndex = 2;
	static int roadTypeCount = 3;
	static int roadVariantCount = 4;
	/**
	 * Indexed [road type][variant]; filled in onCreate, then recycled and nulled in onDestroy.
	 */
	public static Bitmap roadTiles[][] = new Bitmap[roadTypeCount][roadVariantCount];

	private Button startButton;
	private Button dicButton;
	private Button modeButton;
	private Button bgmButton;
	private Button soundButton;
	private Button quitButton;
	private Button speedButton;
	private TextView versionText;
	public Resources resources;
	/**
	 * In the gated speed branch, the first click only relabels the button; a second click opens
	 * the link.
	 */
	private boolean proLinkShown = false;
	private SoundPool soundPool;
	private int correctSoundId;
	private Vibrator vibrator;	
	/**
	 * Set by GameActivity while the game is in the background; onResume here uses it to decide on
	 * a relaunch.
	 */
	public static boolean gameBackgrounded = false;
	/**
	 * Starts true so the menu's first onResume does not launch the game; GameActivity.onResume
	 * clears it.
	 */
	public static boolean quitRequested = true;
	private static Context appContext;
	/**
	 * Shared music player; null whenever music is off.
	 */
	public static MediaPlayer bgmPlayer = null;
	private Button vibButton;
	private static WanAds ads = null;
	
	/**
	 * Both helpers do nothing without a player; they are called from onPause and onResume so music
	 * follows the menu's visibility.
	 */
	public static void pauseBgm()
	{
		if ((bgmPlayer != null) && (bgmPlayer.isPlaying()))
			bgmPlayer.pause();
	}
	
	public static void resumeBgm()
	{
		if ((bgmPlayer != null) && (bgmPlayer.isPlaying() == false))
			bgmPlayer.start();
	}
	
	/**
	 * Releases the player and then nulls the field, so later pause and resume calls see no player;
	 * with nothing to stop, it only nulls the field.
	 */
	public static void stopBgm()
	{
		if (bgmPlayer != null)
		{
			if (bgmPlayer.isPlaying())
				bgmPlayer.stop();
			
			bgmPlayer.release();
		}
		bgmPlayer = null;
	}
	
	/**
	 * Each key has a default for first launch. Only the speed index is range-checked, because it
	 * indexes the three-element speedValues and speedLabels arrays; a stored 5, for example,
	 * becomes defaultSpeed. GameView.frameDelay is updated here too.
	 */
	void loadSettings(Context context)
	{
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

	    modeIndex = sharedPref.getInt("Mode", 0);
	    bgmIndex = sharedPref.getInt("BGM", 2);
	    soundEnabled = sharedPref.getBoolean("Sound", true);
	    vibEnabled = sharedPref.getBoolean("Vib", true);
	    speedIndex = sharedPref.getInt("Speed", defaultSpeed);
	    if ((speedIndex < 0) || (speedIndex >= 3))
	    	speedIndex = defaultSpeed;
	    GameView.frameDelay = speedValues[speedIndex];
	    moveCount = sharedPref.getInt("Move", 0);
	    elapsedTime = sharedPref.getInt("Time", 0);
	    solvedCount = sharedPref.getInt("Solve", 0);
	    score = sharedPref.getInt("Score", 0);
	    gradeIndex = sharedPref.getInt("Dic", defaultDicIndex);
	}
	
	/**
	 * Writes the same keys loadSettings reads; commit writes synchronously, and its boolean result
	 * is not checked.
	 */
	void saveSettings(Context context)
	{
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
	    SharedPreferences.Editor editor = sharedPref.edit();
	    
	    editor.putInt("Mode", modeIndex);
	    editor.putInt("BGM", bgmIndex);
	    editor.putBoolean("Sound", soundEnabled);
	    editor.putBoolean("Vib", vibEnabled);
	    editor.putInt("Speed", speedIndex);
	    editor.putInt("Move", moveCount);
	    editor.putInt("Time", elapsedTime);
	    editor.putInt("Solve", solvedCount);
	    editor.putInt("Score", score);
	    editor.putInt("Dic", gradeIndex);
	    
	    editor.commit();
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
	    super.onActivityResult(requestCode, resultCode, data);
	    switch(requestCode) 
	    { 
	        // Request 10 is QuitActivity; RESULT_OK closes the menu, and any other result leaves
	        // it open.
	        case (10) : 	        	
	            if (resultCode == Activity.RESULT_OK) 
	            {
	        		finish();
	            } 
	            
	        break; 
	    } 
	}
	
	
	@Override
	public void onBackPressed() 
	{ 
	   	// Back does not close the menu directly; QuitActivity decides, and its result arrives in
	   	// onActivityResult.
	   	startActivityForResult(new Intent(this, QuitActivity.class), 10);
	} 

	@Override
	public void onClick(View view)
	{
		boolean isProfree = GameView.proVersion;
		
		switch (view.getId()) 
    	{
		case R.id.ButtonStart:
			// Words for the selected settings are loaded before the game starts.
			wordBank.loadResource(appContext);
			Intent intent = new Intent(this, GameActivity.class);	    
		    startActivity(intent);
			break;
			
	    case R.id.ButtonDic:
	    {
	    	// Wraps after the fifth grade: 4 becomes 0.
	    	gradeIndex++;
	    	gradeIndex = gradeIndex % 5;
	    	
	    	dicButton.setText(resources.getString(R.string.str_grade) + " : " + gradeLabels[gradeIndex]);
	    	break;
	    }	
	      
	    case R.id.ButtonMode:
	    {
	    	// Toggles between 0 and 1; the label shows the new mode.
	    	if (modeIndex == 1)
	    	{
		    	modeButton.setText(resources.getString(R.string.str_type) + " : " + resources.getString(R.string.str_type_eng_kor));
		    	modeIndex = 0;
	    	}
	    	else
	    	{
	    		modeButton.setText(resources.getString(R.string.str_type) + " : " + resources.getString(R.string.str_type_kor_eng));
	    		modeIndex = 1;
	    	}
	    	
	    	break;
	    }	    
	    
	    case R.id.ButtonBGM:
	    {
	    	// With maxBgmIndex 2, going from 2 to 0 turns music off. For any other value the old
	    	// player is stopped and released before a new one is created, so only one player
	    	// exists at a time.
	    	bgmIndex++;
	    	bgmIndex = bgmIndex % (maxBgmIndex + 1);
	    	
	    	if (bgmIndex == 0)
	    	{
		    	bgmButton.setText(resources.getString(R.string.str_bgm) + " : " + "Off");
	    		stopBgm();
	    	}
	    	else
	    	{
	    		stopBgm();
	    		
	    		if (bgmIndex == 1)
	    		{
			    	bgmButton.setText(resources.getString(R.string.str_bgm) + " : " + "BGM1");
		    		bgmPlayer = MediaPlayer.create(getBaseContext(), R.raw.lew_bgm1);
	    		}
	    		
	    		if (bgmIndex == 2)
	    		{
			    	bgmButton.setText(resources.getString(R.string.str_bgm) + " : " + "BGM2");
		    		bgmPlayer = MediaPlayer.create(getBaseContext(), R.raw.lew_bgm2);
	    		}
	    		
	    		// MediaPlayer.create returns a player that is already prepared; calling prepare in
	    		// that state throws IllegalStateException, which is caught here before start.
	    		bgmPlayer.setLooping(true);
	    		
	    		try
	    		{
					bgmPlayer.prepare();
				} 
	    		catch (IllegalStateException e)
	    		{
				} 
	    		catch (IOException e)
	    		{
				}
	    		
	    		bgmPlayer.start();
	    	}
	    	
	    	break;
	    }	  
	    
	    case R.id.ButtonSound:
	    {
	    	if (soundEnabled == false)
	    	{
		    	soundButton.setText(resources.getString(R.string.str_sound) + " : " + resources.getString(R.string.str_on));
		    	soundEnabled = true;	
	    		// The correct sound is played only when sound is switched on, as feedback: full
	    		// volume on both channels, priority 0, no loop, normal rate.
	    		soundPool.play(correctSoundId, 1, 1, 0, 0, 1);
	    	}
	    	else
	    	{
	    		soundButton.setText(resources.getString(R.string.str_sound) + " : " + resources.getString(R.string.str_off));
	    		soundEnabled = false;
	    	}
	    	
	    	break;
	    }
	    
	    case R.id.ButtonVib:
	    {
	    	if (vibEnabled == false)
	    	{
		    	vibButton.setText(resources.getString(R.string.str_vib) + " : " + resources.getString(R.string.str_on));
		    	vibEnabled = true;	
		        // A 500 ms vibration confirms that vibration was switched on.
		        vibrator.vibrate(500);
	    	}
	    	else
	    	{
	    		vibButton.setText(resources.getString(R.string.str_vib) + " : " + resources.getString(R.string.str_off));
	    		vibEnabled = false;
	    	}
	    	
	    	break;
	    }
	    
	    case R.id.ButtonSpeed:
	    {
	        if ((isProfree == false) && GameView.proVersion)
	        {
		        // In this branch the speed never changes. If proRequired is false, the first click
		        // relabels the button and the next opens the pro link; if it is true, a toast is
		        // shown instead.
		        if (GameView.proRequired == false)
		        {
		        	if (proLinkShown)
		        	{
			            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(this.getResources().getString(R.string.str_ver_pro_link)));
			
			            try 
			            {
			            	startActivity(i);
			            } 
			            catch (Exception ex) 
			            {
			            	
			            }
			            
			            break;
		        	}
		        	else
		        	{
		        		speedButton.setText("Download Pro Ver.");
		        		proLinkShown = true;
		                break;
		        	}
		        }
	        	else
	        	{
	        		Toast.makeText(appContext, "You should download Pro Version", Toast.LENGTH_SHORT).show();
	        		break;
	        	}
	        }
	    	
	    	// Cycles 0, 1, 2 and back to 0, and applies the new delay at once: from index 2 the
	    	// next index is 0, which sets frameDelay to 20.
	    	speedIndex++;
	    	speedIndex = speedIndex % 3;
	    	speedButton.setText(getResources().getString(R.string.str_speed) + " : " + speedLabels[speedIndex]);
	    	GameView.frameDelay = speedValues[speedIndex];
	    	break;
	    }
	    
	    case R.id.ButtonQuit:
	    {
	    	// Quit takes the same QuitActivity path as the back key.
	    	startActivityForResult(new Intent(this, QuitActivity.class), 10);
	    	break;
	    }
		}
	}
	    
    
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		appContext = this;
		bgmPlayer = null;
		proLinkShown = false;		
		wordBank = new WordBank();
		resources = this.getResources();
		
		// Rows match roadTypeCount and columns match roadVariantCount, so the loops below cover
		// every entry of roadTiles.
		int roadRes[][] = 
		{ 
			{R.drawable.road1_a, R.drawable.road1_i, R.drawable.road1_y, R.drawable.road1_iii},
			{R.drawable.road2_a, R.drawable.road2_i, R.drawable.road2_y, R.drawable.road2_iii},
			{R.drawable.road3_a, R.drawable.road3_i, R.drawable.road3_y, R.drawable.road3_iii},
		};
		
	    BitmapFactory.Options options = new BitmapFactory.Options();
	    // Marks the decoded pixels as purgeable under memory pressure on older platform releases;
	    // newer releases ignore the flag.
	    options.inPurgeable = true;
	    
		for (int i = 0; i < roadTypeCount; i++)
			for (int j = 0; j < roadVariantCount; j++)
				roadTiles[i][j] = BitmapFactory.decodeResource(resources, roadRes[i][j], options);
		
		carImage = BitmapFactory.decodeResource(resources, R.drawable.car, options);
		rockImage = BitmapFactory.decodeResource(resources, R.drawable.rock, options);
		fuelImage = BitmapFactory.decodeResource(resources, R.drawable.fuel, options);
		goalImage = BitmapFactory.decodeResource(resources, R.drawable.goal, options);
		oilImage = BitmapFactory.decodeResource(resources, R.drawable.oil, options);
		dashboardImage = BitmapFactory.decodeResource(resources, R.drawable.dashboard64, options);
		
		speedLabels[0] = resources.getString(R.string.str_slow);
		speedLabels[1] = resources.getString(R.string.str_normal);
		speedLabels[2] = resources.getString(R.string.str_fast);
		
		gradeLabels[0] = resources.getString(R.string.str_grade_1);
		gradeLabels[1] = resources.getString(R.string.str_grade_2);
		gradeLabels[2] = resources.getString(R.string.str_grade_3);
		gradeLabels[3] = resources.getString(R.string.str_grade_4);
		gradeLabels[4] = resources.getString(R.string.str_grade_5);
		
		// Settings must be loaded before the music starts and the buttons are labeled, since both
		// read bgmIndex and the other fields.
		loadSettings(appContext);
		
		// Music is started only for BGM1 or BGM2; index 0 leaves bgmPlayer null.
		if (bgmIndex != 0)
		{
			if (bgmIndex == 1)
				bgmPlayer = MediaPlayer.create(getBaseContext(), R.raw.lew_bgm1);
			
			if (bgmIndex == 2)
				bgmPlayer = MediaPlayer.create(getBaseContext(), R.raw.lew_bgm2);
			
			
			
			bgmPlayer.setLooping(true);
			
			try
			{
				bgmPlayer.prepare();
			} 
			catch (IllegalStateException e)
			{
			} 
			catch (IOException e)
			{
			}
			
			bgmPlayer.start();
		}			
		
		setContentView(R.layout.main_view);
		
		ads = new WanAds(this, 100);
		
        startButton = findViewById(R.id.ButtonStart);
        startButton.setOnClickListener(this);

        dicButton = findViewById(R.id.ButtonDic);
        dicButton.setOnClickListener(this);
        
        modeButton = findViewById(R.id.ButtonMode);
        modeButton.setOnClickListener(this);
        bgmButton = findViewById(R.id.ButtonBGM);
        bgmButton.setOnClickListener(this);
        
        soundButton = findViewById(R.id.ButtonSound);
        soundButton.setOnClickListener(this);
        
        vibButton = findViewById(R.id.ButtonVib);
        vibButton.setOnClickListener(this);
         
        quitButton = findViewById(R.id.ButtonQuit);
        quitButton.setOnClickListener(this);
        
        speedButton = findViewById(R.id.ButtonSpeed);
        speedButton.setOnClickListener(this);
        
        // Button labels are built from the settings just loaded, so the menu opens showing the
        // saved state.
        dicButton.setText(resources.getString(R.string.str_grade) + " : " + gradeLabels[gradeIndex]);
        if (modeIndex == 0)
        	modeButton.setText(resources.getString(R.string.str_type) + " : " + resources.getString(R.string.str_type_eng_kor));
        else
        	modeButton.setText(resources.getString(R.string.str_type) + " : " + resources.getString(R.string.str_type_kor_eng));
        
        if (bgmIndex == 1)
        	bgmButton.setText(resources.getString(R.string.str_bgm) + " : " + "BGM1");
        else if (bgmIndex == 2)
        	bgmButton.setText(resources.getString(R.string.str_bgm) + " : " + "BGM2");
        else
        	bgmButton.setText(resources.getString(R.string.str_bgm) + " : " + "Off");
        
        if (soundEnabled)
        	soundButton.setText(resources.getString(R.string.str_sound) + " : " + resources.getString(R.string.str_on));
        else
        	soundButton.setText(resources.getString(R.string.str_sound) + " : " + resources.getString(R.string.str_off));
        
        if (vibEnabled)
        	vibButton.setText(resources.getString(R.string.str_vib) + " : " + resources.getString(R.string.str_on));
        else
        	vibButton.setText(resources.getString(R.string.str_vib) + " : " + resources.getString(R.string.str_off));
        
		versionText = findViewById(R.id.TextVersion);
		
		// Stays empty if the package lookup fails, so the label shows just the prefix.
		String version = "";
		
		try 
		{
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			
		}

		if (GameView.proVersion)
		{
			versionText.setText("Pro Ver. " + version );
		}
		else
		{
			versionText.setText("Ver. " + version );
		}
		
		proLinkShown = false;
        speedButton.setText(getResources().getString(R.string.str_speed) + " : " + speedLabels[speedIndex]);
        
		// Up to five streams on the music stream. load is asynchronous, so correctSoundId plays
		// nothing until decoding finishes.
		soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		correctSoundId = soundPool.load(appContext, R.raw.correct, 1);
		vibrator = (Vibrator)appContext.getSystemService(VIBRATOR_SERVICE);
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		// Ad teardown errors are swallowed so settings are still saved and resources released.
		try
		{
			if (ads != null)
				ads.destroyAd();
		}
		catch (Exception e)
		{
			
		}
		
		// Settings are saved first, before the music, sounds and bitmaps are released.
		saveSettings(appContext);
		stopBgm();
		soundPool.release();

		// Each shared bitmap is recycled and its static field nulled, so no field keeps pointing
		// at a recycled bitmap.
		carImage.recycle();
		rockImage.recycle();
		fuelImage.recycle();
		goalImage.recycle();
		oilImage.recycle();
		dashboardImage.recycle();
		
		for (int i = 0; i < roadTypeCount; i++)
		{
			for (int j = 0; j < roadVariantCount; j++)
			{
				roadTiles[i][j].recycle();
				roadTiles[i][j] = null;
			}
		}
		
		carImage = null;
		rockImage = null;
		fuelImage = null;
		goalImage = null;
		oilImage = null;
		dashboardImage = null;
		appContext = null;
	}
	
	@Override
	public void onPause() 
	{
		super.onPause();
		
		// Music stops while the menu is hidden and resumes in onResume.
		pauseBgm();
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		
		resumeBgm();
		// When GameActivity went to the background without a quit request, the game is started
		// again as soon as the menu returns to the front.
		if ((gameBackgrounded) && (quitRequested == false))
		{
		    Intent intent = new Intent(this, GameActivity.class);	    
		    startActivity(intent);
		}
	}
}
