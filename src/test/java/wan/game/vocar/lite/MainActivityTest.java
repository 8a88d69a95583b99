/*
 * Drives the menu activity under Robolectric through its buttons and lifecycle. It checks labels
 * read from stored preferences, each setting button's cycle and side effects, and saving on
 * destroy with restoring on the next open. It also runs the quit confirmation as a QuitActivity
 * started for result, and checks the WanAds banner's client id choice and its load, reload and
 * lifecycle calls on BannerAdView. Settings live in statics on MainActivity and GameView, which
 * the assertions read directly.
 */
package wan.game.vocar.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kakao.adfit.ads.ba.BannerAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private ActivityController<MainActivity> controller;
	private MainActivity menu;

	@Before
	public void setUp() {
		// Robolectric's MediaPlayer plays nothing without media info, and several tests expect the
		// background music to be playing.
		MenuLauncher.setUpHost();
		MainActivity.gameBackgrounded = false;
	}

	private void open() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		menu = controller.get();
	}

	private String label(int id) {
		return ((TextView) menu.findViewById(id)).getText().toString();
	}

	private void click(int id) {
		menu.findViewById(id).performClick();
	}

	@Test
	public void menuOpensWithItsLabelsFromTheStoredSettings() {
		// Going by the grade labels below, Dic 4 is Expert; Speed 2 is Fast, which sets
		// GameView.frameDelay to 5, as the speed test confirms.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("Mode", 1).putInt("BGM", 1).putBoolean("Sound", false).putBoolean("Vib", false)
				.putInt("Speed", 2).putInt("Dic", 4).commit();
		open();

		assertEquals("Grade : Expert", label(R.id.ButtonDic));
		assertEquals("Mode : Korean->English", label(R.id.ButtonMode));
		assertEquals("BGM : BGM1", label(R.id.ButtonBGM));
		assertEquals("Sound : Off", label(R.id.ButtonSound));
		assertEquals("Vibration : Off", label(R.id.ButtonVib));
		assertEquals("Speed : Fast", label(R.id.ButtonSpeed));
		assertEquals("Ver. 1.0", label(R.id.TextVersion));
		// Opening the menu alone sets the game's frame delay and loads its static bitmaps, before
		// any game is started.
		assertEquals(5, GameView.frameDelay);
		assertTrue(MainActivity.bgmPlayer.isPlaying());
		assertEquals(R.raw.lew_bgm1, shadowOf(MainActivity.bgmPlayer).getSourceResId());
		assertEquals(64, MainActivity.dashboardImage.getHeight());
		assertEquals(480, MainActivity.roadTiles[2][3].getWidth());
		RelativeLayout ads = menu.findViewById(R.id.RelativeLayoutAds);
		assertTrue(ads.getChildAt(0) instanceof BannerAdView);
	}

	@Test
	public void gradeButtonCyclesTheFiveGradesAndStartLoadsTheChosenOne() {
		open();
		// Clicks from the default give TOEIC, Expert, Basic, Middle, High; a sixth click and Start
		// load index 3 as TOEIC, so the order is Basic 0, Middle 1, High 2, TOEIC 3, Expert 4, and
		// the default is High.
		String[] names = {"TOEIC", "Expert", "Basic", "Middle", "High"};
		for (String name : names) {
			click(R.id.ButtonDic);
			assertEquals("Grade : " + name, label(R.id.ButtonDic));
		}
		click(R.id.ButtonDic);
		click(R.id.ButtonStart);
		assertEquals(3, MainActivity.gradeIndex);
		assertEquals("invoice", MainActivity.wordBank.readWord(0));
	}

	@Test
	public void modeButtonTogglesTheQuizDirection() {
		open();
		click(R.id.ButtonMode);
		assertEquals("Mode : Korean->English", label(R.id.ButtonMode));
		assertEquals(1, MainActivity.modeIndex);
		click(R.id.ButtonMode);
		assertEquals("Mode : English->Korean", label(R.id.ButtonMode));
		assertEquals(0, MainActivity.modeIndex);
	}

	@Test
	public void bgmButtonCyclesOffBgm1Bgm2AndPlaysTheTrack() {
		open();
		MediaPlayer old = MainActivity.bgmPlayer;
		click(R.id.ButtonBGM);
		assertEquals("BGM : Off", label(R.id.ButtonBGM));
		// Off releases the player: the static goes null and the old player has stopped.
		assertNull(MainActivity.bgmPlayer);
		assertFalse(old.isPlaying());

		click(R.id.ButtonBGM);
		assertEquals("BGM : BGM1", label(R.id.ButtonBGM));
		MediaPlayer first = MainActivity.bgmPlayer;
		assertEquals(R.raw.lew_bgm1, shadowOf(first).getSourceResId());
		// Each track starts looping, and switching tracks stops the previous player.
		assertTrue(first.isPlaying() && first.isLooping());

		click(R.id.ButtonBGM);
		assertEquals("BGM : BGM2", label(R.id.ButtonBGM));
		assertEquals(R.raw.lew_bgm2, shadowOf(MainActivity.bgmPlayer).getSourceResId());
		assertTrue(MainActivity.bgmPlayer.isPlaying());
		assertFalse(first.isPlaying());
	}

	@Test
	public void soundAndVibrationButtonsToggleAndPreviewWhenTurnedOn() {
		open();
		// The menu's private SoundPool, read by reflection to inspect what it played.
		SoundPool sounds = ReflectionHelpers.getField(menu, "soundPool");
		Vibrator vibrator = menu.getSystemService(Vibrator.class);

		click(R.id.ButtonSound);
		click(R.id.ButtonVib);
		assertEquals("Sound : Off", label(R.id.ButtonSound));
		assertEquals("Vibration : Off", label(R.id.ButtonVib));
		assertFalse(MainActivity.soundEnabled || MainActivity.vibEnabled);
		// Turning a setting off gives no preview; turning it on plays the correct-answer sound
		// once and vibrates for 500 ms.
		assertFalse(shadowOf(sounds).wasResourcePlayed(R.raw.correct));
		assertFalse(shadowOf(vibrator).isVibrating());

		click(R.id.ButtonSound);
		click(R.id.ButtonVib);
		assertEquals("Sound : On", label(R.id.ButtonSound));
		assertEquals("Vibration : On", label(R.id.ButtonVib));
		assertTrue(MainActivity.soundEnabled && MainActivity.vibEnabled);
		assertEquals(1, shadowOf(sounds).getResourcePlaybacks(R.raw.correct).size());
		assertEquals(500, shadowOf(vibrator).getMilliseconds());
	}

	@Test
	public void speedButtonCyclesAndSetsTheFrameDelayAtOnce() {
		open();
		// From the default, Slow, clicks run Normal, Fast, Slow, and each sets the frame delay at
		// once, to 10, 5 and 20.
		String[] names = {"Normal", "Fast", "Slow"};
		int[] delays = {10, 5, 20};
		for (int i = 0; i < 3; i++) {
			click(R.id.ButtonSpeed);
			assertEquals("Speed : " + names[i], label(R.id.ButtonSpeed));
			assertEquals(delays[i], GameView.frameDelay);
		}
	}

	@Test
	public void settingsAreSavedOnDestroyAndRestoredAtTheNextStart() {
		open();
		click(R.id.ButtonDic);
		click(R.id.ButtonMode);
		click(R.id.ButtonBGM);
		click(R.id.ButtonSound);
		click(R.id.ButtonVib);
		click(R.id.ButtonSpeed);
		MainActivity.score = 7;
		MainActivity.moveCount = 8;
		MainActivity.elapsedTime = 9;
		MainActivity.solvedCount = 10;
		// Destroying the menu is what saves both the settings and the tallies.
		controller.pause().stop().destroy();
		// The tallies are statics set before destroy and zeroed after it, so the values seen after
		// reopening can only come from storage.
		MainActivity.score = MainActivity.moveCount = MainActivity.elapsedTime = MainActivity.solvedCount = 0;

		open();
		assertEquals("Grade : TOEIC", label(R.id.ButtonDic));
		assertEquals("Mode : Korean->English", label(R.id.ButtonMode));
		assertEquals("BGM : Off", label(R.id.ButtonBGM));
		assertEquals("Sound : Off", label(R.id.ButtonSound));
		assertEquals("Vibration : Off", label(R.id.ButtonVib));
		assertEquals("Speed : Normal", label(R.id.ButtonSpeed));
		assertNull(MainActivity.bgmPlayer);
		assertEquals(7, MainActivity.score);
		assertEquals(8, MainActivity.moveCount);
		assertEquals(9, MainActivity.elapsedTime);
		assertEquals(10, MainActivity.solvedCount);
	}

	private ActivityController<QuitActivity> openQuit() {
		// The menu starts QuitActivity for result with request code 10, and the test builds it
		// from that same intent.
		ShadowActivity.IntentForResult request = shadowOf(menu).getNextStartedActivityForResult();
		assertEquals(10, request.requestCode);
		assertEquals(QuitActivity.class.getName(), request.intent.getComponent().getClassName());
		return Robolectric.buildActivity(QuitActivity.class, request.intent).setup();
	}

	@Test
	public void quitAsksFirstAndOnlyOkClosesTheMenu() {
		open();
		click(R.id.ButtonQuit);
		QuitActivity quit = openQuit().get();
		Button ok = quit.findViewById(R.id.buttonOK);
		Button cancel = quit.findViewById(R.id.buttonCancel);
		// The quit buttons stay hidden for at least 1400 ms and are shown by 1500 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
		assertEquals(View.INVISIBLE, ok.getVisibility());
		assertEquals(View.INVISIBLE, cancel.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(View.VISIBLE, ok.getVisibility());
		assertEquals(View.VISIBLE, cancel.getVisibility());

		cancel.performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(quit).getResultCode());
		// Robolectric does not pass a finished activity's result back, so it is delivered to the
		// menu by hand; a cancel leaves the menu open.
		shadowOf(menu).receiveResult(new Intent(menu, QuitActivity.class), Activity.RESULT_CANCELED, null);
		assertFalse(menu.isFinishing());

		// Back on the menu asks the same question through a second QuitActivity.
		menu.onBackPressed();
		quit = openQuit().get();
		quit.findViewById(R.id.buttonOK).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(quit).getResultCode());
		assertTrue(quit.isFinishing());
		shadowOf(menu).receiveResult(new Intent(menu, QuitActivity.class), Activity.RESULT_OK, null);
		assertTrue(menu.isFinishing());
	}

	private String clientId(Activity activity, int size) {
		// Builds a WanAds for the size and reads the client id the banner was given.
		return new WanAds(activity, size).bannerView.clientId;
	}

	@Test
	public void bannerClientIdFollowsSizeScreenAndDensity() {
		Activity normal = Robolectric.buildActivity(Activity.class).setup().get();
		assertEquals("YOUR_ADFIT_CLIENT_ID_250", clientId(normal, 250));
		assertEquals("YOUR_ADFIT_CLIENT_ID_LARGE", clientId(normal, 100));
		assertEquals("YOUR_ADFIT_CLIENT_ID_SMALL", clientId(normal, 0));
		RuntimeEnvironment.setQualifiers("+xxhdpi");
		Activity dense = Robolectric.buildActivity(Activity.class).setup().get();
		assertEquals("YOUR_ADFIT_CLIENT_ID_LARGE", clientId(dense, 0));
		assertEquals("YOUR_ADFIT_CLIENT_ID_SMALL", clientId(dense, 50));
		// A leading + adds to the current qualifiers, so this activity is large as well as xxhdpi.
		// At xxhdpi alone, size 0 already got the large id and 50 the small one; the large screen
		// lifts 50 to large.
		RuntimeEnvironment.setQualifiers("+large");
		Activity large = Robolectric.buildActivity(Activity.class).setup().get();
		assertEquals("YOUR_ADFIT_CLIENT_ID_LARGE", clientId(large, 50));
	}

	@Test
	public void bannerIsPlacedLoadedReloadedAfterAFailureAndFollowsTheScreen() {
		// Built without an intent; the banner is taken from the static QuitActivity.ads.
		ActivityController<QuitActivity> quit = Robolectric.buildActivity(QuitActivity.class).setup();
		RelativeLayout ads = quit.get().findViewById(R.id.RelativeLayoutAds);
		BannerAdView banner = QuitActivity.ads.bannerView;
		assertSame(banner, ads.getChildAt(0));
		// Setup loads once. The banner never calls its listener, so the failure is fired by hand
		// and must trigger exactly one reload and leave adLoaded false.
		assertEquals(1, banner.loadCount);
		banner.adListener.onAdFailed(1);
		assertEquals(2, banner.loadCount);
		assertFalse(QuitActivity.ads.adLoaded);

		// Activity pause, resume and destroy are expected to reach the banner's own pause, resume
		// and destroy.
		quit.pause();
		assertTrue(banner.paused);
		quit.resume();
		assertFalse(banner.paused);
		quit.pause().stop().destroy();
		assertTrue(banner.destroyed);
	}
}
