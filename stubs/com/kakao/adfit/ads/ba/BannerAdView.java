/*
 * Stand-in for the AdFit SDK's banner view (an ad service that no registry here serves): a plain,
 * empty View that serves no ad. It keeps what it is told, so that the app's code runs and its use
 * can be seen. loadAd never reports back from inside itself.
 */
package com.kakao.adfit.ads.ba;

import android.content.Context;
import android.view.View;

import com.kakao.adfit.ads.AdListener;

public class BannerAdView extends View {
	public String clientId;
	public AdListener adListener;
	public int loadCount;
	public boolean paused;
	public boolean destroyed;

	public BannerAdView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// It serves no ad, so it takes no room.
		setMeasuredDimension(0, 0);
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd() {
		loadCount++;
	}

	public void pause() {
		paused = true;
	}

	public void resume() {
		paused = false;
	}

	public void destroy() {
		destroyed = true;
	}
}
