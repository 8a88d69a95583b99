/*
 * Stand-in for the AdFit SDK's banner listener (an ad service that no registry here serves):
 * only the callbacks that WanAds implements.
 */
package com.kakao.adfit.ads;

public interface AdListener {
	void onAdLoaded();

	void onAdFailed(int errorCode);

	void onAdClicked();
}
