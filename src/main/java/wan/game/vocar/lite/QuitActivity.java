/*
 * Shows a quit confirmation screen that reports the user's choice to its caller as an activity
 * result. OK finishes with RESULT_OK and Cancel finishes with RESULT_CANCELED, neither passing an
 * Intent. A 1.5-second timer makes both buttons visible. A banner ad is created in onCreate and is
 * paused, resumed and destroyed along with this activity.
 */
package wan.game.vocar.lite;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class QuitActivity extends Activity {

	Context context = null;

	private Button okButton,cancelButton;
	
	SharedPreferences prefs;
	
	/**
	 * Static, so this reference stays set after the activity is gone until the next onCreate
	 * replaces it.
	 */
	static WanAds ads;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		context = this;
		
		// Must come before setContentView, because Android fixes the window features once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.quit);
		
		// Created after setContentView because WanAds looks up its ad container in this activity's
		// layout; a size of 250 selects the 250 client id.
		ads = new WanAds(this, 250);

		okButton = this.findViewById(R.id.buttonOK);

		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_OK, null);
				finish();
			}
		});
		cancelButton = this.findViewById(R.id.buttonCancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED, null);
				finish();
			}
		});
		// Show the buttons only after a short delay
		new CountDownTimer(1500, 1500) {

            // The tick interval equals the total duration, so onTick has no work and only onFinish
            // matters.
            @Override
            public void onFinish() {
            	okButton.setVisibility(View.VISIBLE);
        		cancelButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onTick(long millisUntilFinished) {
            }
        }.start();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// 카카오 애드핏 구현
		try {
			if(ads != null){
				ads.destroyAd();
			}
		} catch (Exception localException) { }
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// 카카오 애드핏 구현
		if(ads != null){
			ads.pauseAd();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// 카카오 애드핏 구현
		if(ads != null){
			ads.resumeAd();
		}
	}

}
