/*
 * Hosts the game screen. It creates a GameView and owns a shared TextToSpeech engine, which the
 * static speak method uses to read words from MainActivity.wordBank. Lifecycle callbacks and
 * dialogs pause and resume the view. It also sets two MainActivity flags, gameBackgrounded and
 * quitRequested; MainActivity reads them on its own resume to decide whether to relaunch this
 * activity. Leaving through a quit path sets quitRequested and finishes.
 */
package wan.game.vocar.lite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.util.Locale;

public class GameActivity extends Activity implements TextToSpeech.OnInitListener
{
    /**
     * Set in onCreate and cleared in onDestroy.
     */
    public static Context appContext;
    /**
     * Static so the static speak method can reach it; it is created in onCreate, so speak relies
     * on that having run.
     */
    static TextToSpeech tts;
    /**
     * True from onCreate until onDestroy; showResumeDialog checks it so no dialog is built for a
     * destroyed activity.
     */
    public static boolean activityAlive;
    boolean paused = false;
    public GameView gameView;
  
    private static WanAds ads = null;
	/**
	 * Returns at once when sound is off. Otherwise it stops any current utterance, resets rate and
	 * pitch to normal, and speaks the word wordBank.readWord returns for n; QUEUE_FLUSH discards
	 * anything still queued.
	 */
	public static void speak(int n)
	{
		if (!MainActivity.soundEnabled)
			return;
		
		if (tts.isSpeaking())
			tts.stop();
		
		tts.setSpeechRate(1.0f);
		tts.setPitch(1.0f);
		tts.speak(MainActivity.wordBank.readWord(n), TextToSpeech.QUEUE_FLUSH, null);
	}
	
	public void pauseGame()
	{
		gameView.pauseGame();
	}
	
	public void resumeGame()
	{
		gameView.resume();
	}
	
	/**
	 * gameView.finished serves as a guard, so only one resume dialog can be open at a time. It is
	 * set before pausing and cleared only by the Yes button. Because the dialog is not cancelable,
	 * Yes is the only way out.
	 */
	public void showResumeDialog()
	{
		if (gameView.finished)
			return;
		
		if (activityAlive == false)
			return;
		
		gameView.finished = true;
		pauseGame();
		
		AlertDialog.Builder alertBuilder;
		
		if (Build.VERSION.SDK_INT >= 23)
			alertBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		else
			alertBuilder = new AlertDialog.Builder(this);
		
		alertBuilder.setCancelable(false);
		alertBuilder.setMessage(getResources().getString(R.string.str_resume_game));
		   
		alertBuilder.setPositiveButton(getResources().getString(android.R.string.yes), new DialogInterface.OnClickListener()
		{
	        @Override
	        public void onClick(DialogInterface dialog, int which) 
	        {
	        	dialog.cancel();
	        	gameView.finished = false;
	        	resumeGame();
	        }
		});
		   
		alertBuilder.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
	    super.onActivityResult(requestCode, resultCode, data);
	    
	    // Request 10: RESULT_OK sets quitRequested so MainActivity will not relaunch the game,
	    // then finishes; RESULT_CANCELED unpauses and resumes.
	    if (requestCode == 10)
	    {
		    if (resultCode == RESULT_OK)
		    {
		    	MainActivity.quitRequested = true;
		    	finish();
		    }
		    else if (resultCode == RESULT_CANCELED) 
		    {
		    	gameView.paused = false;
		    	resumeGame();
		    }
	    }
	}
	
	@Override
	public void onBackPressed() 
	{ 
    	// Marking the view paused first means onPause, which only raises the resume dialog when
    	// gameView.paused is false, will not stack a second dialog over this one.
    	gameView.paused = true;
    	pauseGame();
    	
    	AlertDialog.Builder alertBuilder;
    	
    	if (Build.VERSION.SDK_INT >= 23)
    		alertBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
    	else
    		alertBuilder = new AlertDialog.Builder(this);
    	
    	alertBuilder.setMessage(getResources().getString(R.string.str_back_to_main));
    	
    	
    	// This dialog is cancelable, so the cancel listener handles leaving it with the back key
    	// or a touch outside, resuming play.
    	alertBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() 
    	{
    		@Override
    		public void onCancel(DialogInterface dialog)
    		{
    			gameView.paused = false;
    			resumeGame();
    		}
    	});
        
    	alertBuilder.setPositiveButton(getResources().getString(android.R.string.yes), new DialogInterface.OnClickListener() 
    	{
    		@Override
    		public void onClick(DialogInterface dialog, int which) 
    		{
    	    	// quitRequested keeps MainActivity.onResume from starting the game again after
    	    	// this activity finishes.
    	    	MainActivity.quitRequested = true;
    			finish();
    		}
    	});
    	alertBuilder.setNegativeButton(getResources().getString(android.R.string.no),  new DialogInterface.OnClickListener() 
    	{
    		@Override
    		public void onClick(DialogInterface dialog, int which) 
    		{
    			
    			dialog.cancel();
    			gameView.paused = false;
    			resumeGame();
    		}
    	});
		   
		alertBuilder.show();
    	
	} 

	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		appContext = this;
		
		
	    // Keeps the display on and wakes it while the game runs.
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    
	    // Initialization is asynchronous; onInit is called later with this activity as the
	    // listener.
	    tts = new TextToSpeech(this, this);
		gameView = new GameView(this);
		activityAlive = true;
		
		// In the pro version the view fills the window; otherwise it is added into the
		// FrameLayoutGame container of the game_view layout.
		if (GameView.proVersion == false)
		{
			setContentView(R.layout.game_view);
			FrameLayout layout = findViewById(R.id.FrameLayoutGame);
			layout.addView(gameView);
		}
		else
		{
			setContentView(gameView);
		}
		
		ads = new WanAds(this, 100);
    }
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		// Any exception from destroyAd is swallowed so the rest of the teardown still runs.
		try
		{
			if (ads != null)
				ads.destroyAd();
		}
		catch (Exception e)
		{
			
		}
		
		activityAlive = false;
		appContext = null;
		
		if (tts != null)
			tts.shutdown();
		// The view's SoundPool is released here, with the activity.
		gameView.soundPool.release();
	}
	
	@Override
	public void onInit(int status) 
	{
		// A negative result from isLanguageAvailable means US English is missing or unsupported,
		// so the user is told instead of the language being set.
		if (tts.isLanguageAvailable(Locale.US) < 0)
			Toast.makeText(this, getResources().getString(R.string.str_tts_fail), Toast.LENGTH_LONG).show();
		else
	    	tts.setLanguage(Locale.US);
	}
	
	@Override
	public void onPause() 
	{
		super.onPause();
		
		// If the back-press dialog has not already paused the game, the resume dialog pauses it.
		// gameBackgrounded tells MainActivity the game left the foreground.
		if (gameView != null)
		{
			paused = true;
			if (gameView.paused == false)
				showResumeDialog();
		}
		
		MainActivity.gameBackgrounded = true;
	}
	
	@Override
	public void onRestart() 
	{
		super.onRestart();
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		
		// Clearing both flags means only a quit path taken after this point can stop MainActivity
		// from relaunching the game.
		if (gameView != null)
		{
			paused = false;
			resumeGame();
		}
		
		MainActivity.gameBackgrounded = false;
		MainActivity.quitRequested = false;
	}
	
	@Override
	public void onStart() 
	{
		super.onStart();
	}
}
