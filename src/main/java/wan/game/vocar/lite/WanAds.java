/*
 * Builds one banner ad view, attaches it to the RelativeLayoutAds container of the activity passed
 * in, and starts loading it. The constructor stores the context and calls setup, which finds the
 * container, picks a client id from adSize and screen traits, and requests an ad. A failed load
 * starts another load from the listener. Pause, resume and destroy reach the banner either from
 * the owning activity or from this class's own lifecycle methods.
 */
package wan.game.vocar.lite;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import com.kakao.adfit.ads.AdListener;
import com.kakao.adfit.ads.ba.BannerAdView;

//________KakaoAdFit_______________
public class WanAds extends Activity {

	public Context context = null;
	public BannerAdView bannerView = null;
	public RelativeLayout adContainer;
	public boolean adLoaded = false;
	/**
	 * Stays -1 until setup stores the requested size; createBannerView only compares it against
	 * 250, 100 and 0.
	 */
	public int adSize = -1;
	boolean adHidden = false;
	
	public WanAds(Context context, int adSize){
		this.context = context;
		setup(adSize);
	}
	
	public static boolean isHighDensity(Context context) {
		final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		float density = metrics.density;
		// A density of 3.0 gives true and 2.0 gives false.
		if (density>=2.5)
			return true;
		else
			return false;
	}
	
	public static boolean isLargeScreen(Context context){
		// Masking keeps only the size bits of screenLayout, so both large and xlarge layouts count
		// as large.
		int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		if (screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE){
			return true;
		}
		else
			return false;
	}
		
	public void loadAd(Context context){
		if(bannerView!=null){
			//광고를 허용하지 않는다면 뷰를 숨깁니다.
			if(adHidden){
				bannerView.setVisibility(View.GONE);
			}else{
				bannerView.loadAd();

			}
		}
	}
	
	public void destroyAd(){
		if(bannerView!=null){
			bannerView.destroy();
		}
	}

	public void createBannerView(final Context context){

		bannerView = new BannerAdView(context);
		// The checks run in order: 250 or more uses the 250 id; otherwise a large screen or a size
		// of 100 or more uses LARGE; otherwise a size of 0 or less on a high-density screen uses
		// LARGE. For example, adSize 50 on a normal-size phone with density 3.0 gets SMALL,
		// because the density test needs adSize ≤ 0.
		if (adSize>=250)
			bannerView.setClientId("YOUR_ADFIT_CLIENT_ID_250");
		else if (isLargeScreen(context) || adSize>=100)
			bannerView.setClientId("YOUR_ADFIT_CLIENT_ID_LARGE");
		else if (adSize<=0 && isHighDensity(context))
			bannerView.setClientId("YOUR_ADFIT_CLIENT_ID_LARGE");
		else
			bannerView.setClientId("YOUR_ADFIT_CLIENT_ID_SMALL");

		bannerView.setAdListener(new AdListener() {
			@Override
			public void onAdFailed(int errorCode) {
				adLoaded = false;
				
					try{
						// Every failure starts another load right away, with no delay and no limit
						// on attempts.
						loadAd(context);
					}catch(Exception e){ }

			}

			@Override
			public void onAdLoaded() {
				adLoaded = true;
			}

			@Override
			public void onAdClicked() { }
		});
		
		try{
			// If setup found no container, the exception here is swallowed and the banner is still
			// loaded but not attached.
			adContainer.addView(bannerView);
		}catch(Exception e){ }
	}
	
	public void setup(int adSize){
		
		// With no context nothing is created, so bannerView stays null and every ad method does
		// nothing; a non-null context must be an Activity for the cast below.
		if(context==null){
			return;
		}
		adContainer = ((Activity) context).findViewById(R.id.RelativeLayoutAds);

		this.adSize = adSize;
		createBannerView(context);
		loadAd(context);
	}

	protected void pauseAd(){
		if(bannerView!=null) bannerView.pause();
	}

	public void resumeAd(){
		if(bannerView!=null) bannerView.resume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		pauseAd();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		resumeAd();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		destroyAd();
	}

}
