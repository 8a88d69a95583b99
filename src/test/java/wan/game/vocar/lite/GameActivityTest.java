/*
 * Drives GameActivity the way the menu launches it and steps its game loop through
 * ShadowGameSurface, reading and setting GameView's private fields by reflection. Frame counts
 * follow the phase cycle: 161 frames end in the select phase, where a touch is made, and 80 more
 * reach the judge phase. Other tests force the score or life to reach stage clear, game over and
 * three-choice rounds. The rest cover the back dialog, backgrounding and text-to-speech setup.
 */
package wan.game.vocar.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.kakao.adfit.ads.ba.BannerAdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Locale;
import java.util.Random;

/**
 * Frame f of a game draws phase (f / 80) % 4 at tick 10 * f % 800: memorize, ready, select, judge.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGameSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameActivityTest {
	/** Touch x, in the view's pixels, of the left, right and middle choices. */
	private static final int[] ZONE_X = {40, 280, 160};
	private ActivityController<MainActivity> menuController;
	private ActivityController<GameActivity> controller;
	private GameActivity game;
	private GameView view;
	private ShadowGameSurface surface;
	private Intent startIntent;

	@Before
	public void setUp() {
		// Lets Robolectric's MediaPlayer play, clears the static backgrounded flag and stores
		// Speed 2, so each test starts alike whatever ran before.
		MenuLauncher.setUpHost();
		MainActivity.gameBackgrounded = false;
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("Speed", 2).commit();
	}

	private void start() {
		// The game is opened only as the menu opens it, by clicking Start and replaying the intent
		// the menu started.
		menuController = Robolectric.buildActivity(MainActivity.class).setup();
		menuController.get().findViewById(R.id.ButtonStart).performClick();
		startIntent = shadowOf(menuController.get()).getNextStartedActivity();
		controller = Robolectric.buildActivity(GameActivity.class, startIntent).setup();
		game = controller.get();
		view = game.gameView;
		surface = Shadow.extract(view);
	}

	@After
	public void stopGame() {
		// Guarded for tests that never reach start(); otherwise the game is paused so its loop
		// does not run on past the test.
		if (view != null)
			view.pauseGame();
	}

	private <T> T field(String name) {
		// The unchecked generic return takes the caller's type, so primitive fields come back
		// boxed and are unboxed by the (int) casts at the call sites.
		return ReflectionHelpers.getField(view, name);
	}

	private void touch(int choice) {
		// Sends only an ACTION_DOWN, at the zone's x and a fixed y of 200, with no matching
		// ACTION_UP.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, ZONE_X[choice], 200, 0));
	}

	private int correctWord() {
		int[] choices = field("choice_ids");
		return choices[(int) field("correct_pos")];
	}

	@Test
	public void startOpensTheGameWithTheGradesWordsAndABanner() {
		start();
		assertEquals(GameActivity.class.getName(), startIntent.getComponent().getClassName());
		assertSame(game.findViewById(R.id.FrameLayoutGame), view.getParent());
		RelativeLayout ads = game.findViewById(R.id.RelativeLayoutAds);
		assertTrue(ads.getChildAt(0) instanceof BannerAdView);
		assertEquals(14, MainActivity.wordBank.wordCount);
		assertEquals("abundant", MainActivity.wordBank.readWord(0));
	}

	@Test
	public void aRightAnswerScoresCountsAndIsSpoken() {
		start();
		// The surface must be created before stepping: until then lockCanvas returns null and no
		// frame is counted.
		surface.create();
		// Frames 0 to 160 are drawn; frame 160 is the first of phase 2, select, so the touch below
		// lands while answers are open.
		surface.step(161);
		int word = correctWord();
		touch((int) field("correct_pos"));
		// Frames 161 to 240 follow; frame 240 opens phase 3, judge, where the answer is scored.
		surface.step(80);

		assertEquals(1, MainActivity.score);
		assertEquals(1, (int) field("combo"));
		assertEquals(1, MainActivity.solvedCount);
		assertEquals(99, (int) field("life"));
		assertEquals(5, (int) field("score"));
		assertEquals(25, MainActivity.moveCount);
		assertTrue(MainActivity.elapsedTime > 0);
		TextToSpeech tts = GameActivity.tts;
		assertEquals(MainActivity.wordBank.readWord(word), shadowOf(tts).getLastSpokenText());
	}

	@Test
	public void aWrongAnswerCostsLifeVibratesAndTheWordComesBack() {
		start();
		surface.create();
		surface.step(161);
		int word = correctWord();
		// With two choices at positions 0 and 1, one minus the right position is always the wrong
		// one.
		touch(1 - (int) field("correct_pos"));
		surface.step(145);

		assertEquals(0, MainActivity.score);
		assertEquals(0, (int) field("combo"));
		assertEquals(1, MainActivity.solvedCount);
		assertEquals(94, (int) field("life"));
		assertEquals(100, shadowOf(game.getSystemService(Vibrator.class)).getMilliseconds());
		assertEquals(1, (int) field("missed_count"));

		// Now 321 frames are drawn, so frame 320 starts a new cycle in phase 0, memorize, where
		// the missed word must be among both the choices and the memorized words.
		surface.step(15);
		int[] choices = field("choice_ids");
		int[] memorized = field("memo_ids");
		assertTrue(Arrays.stream(choices, 0, 2).anyMatch(n -> n == word));
		assertTrue(Arrays.stream(memorized, 0, 2).anyMatch(n -> n == word));

		// The missed word never stands twice among the choices.
		ReflectionHelpers.setField(view, "random", new Random(1));
		for (int round = 0; round < 100; round++) {
			view.fill_answers();
			assertNotEquals(choices[0], choices[1]);
		}
	}

	@Test
	public void touchZonesPickChoicesAndTheRoundGrowsWithTheScore() {
		start();
		surface.create();
		surface.step(161);
		touch(0);
		assertEquals(0, (int) field("touch_choice"));
		touch(1);
		assertEquals(1, (int) field("touch_choice"));
		// A score of 25, set before judging, is expected to raise level to 3 while keeping two
		// choices.
		ReflectionHelpers.setField(view, "score", 25);
		surface.step(80);
		assertEquals(3, (int) field("level"));
		assertEquals(2, (int) field("ch_num"));

		surface.step(160);
		ReflectionHelpers.setField(view, "score", 45);
		// After a score of 45 and seven more phases, frame 800 is again in select, with three
		// choices; bottom holds a third entry, and the middle zone at x 160 picks position 2.
		surface.step(400);
		assertEquals(3, (int) field("ch_num"));
		String[] memorized = field("bottom");
		assertNotNull(memorized[2]);
		touch(0);
		assertEquals(0, (int) field("touch_choice"));
		touch(2);
		assertEquals(2, (int) field("touch_choice"));
		touch(1);
		assertEquals(1, (int) field("touch_choice"));
	}

	@Test
	public void stageClearSpeedsUpAndGameOverStartsAgain() {
		// Speed 1 here, so the stage clear's step up to index 2 shows; the menu test labels index
		// 2 Fast, with a frame delay of 5.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("Speed", 1).commit();
		start();
		surface.create();
		ReflectionHelpers.setField(view, "score", 95);
		// A score of 95 carried through a full 320-frame cycle into frame 320 is expected to clear
		// stage 0, refill life and raise the speed.
		surface.step(321);
		assertEquals(1, (int) field("stage"));
		assertEquals(100, (int) field("life"));
		assertEquals(2, MainActivity.speedIndex);
		assertEquals(5, GameView.frameDelay);
		assertEquals(360, (int) field("speed"));

		ReflectionHelpers.setField(view, "life", 1);
		// Frames 321 to 560 end in judge with life 0; the next 80 reach phase 0, where the game
		// restarts at stage 0.
		surface.step(240);
		assertEquals(0, (int) field("life"));
		surface.step(80);
		assertEquals(0, (int) field("stage"));
		assertEquals(100, (int) field("life"));
		assertEquals(2, (int) field("level"));
	}

	private AlertDialog backDialog() {
		game.onBackPressed();
		assertTrue(view.paused);
		assertNull(view.gameThread);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void backAsksNoOrBackResumesAndYesReturnsToTheMenuForGood() {
		start();
		surface.create();
		backDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Dialog buttons deliver their listeners through a Handler message, so the main looper is
		// idled before the result is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(view.paused);
		assertTrue(view.gameThread.isAlive());

		backDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(view.paused);
		assertTrue(view.gameThread.isAlive());

		backDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(game.isFinishing());
		assertTrue(MainActivity.quitRequested);
		controller.pause().stop().destroy();
		menuController.pause().resume();
		assertNull(shadowOf(menuController.get()).getNextStartedActivity());
	}

	@Test
	public void leavingPausesUntilTheResumeDialogAndTheMenuReopensTheGame() {
		start();
		surface.create();
		controller.pause().stop();
		assertTrue(MainActivity.gameBackgrounded);
		assertNull(view.gameThread);
		menuController.pause().resume();
		Intent reopened = shadowOf(menuController.get()).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), reopened.getComponent().getClassName());

		// Returning to the same game does not restart its thread by itself; only the resume
		// dialog's positive button does.
		controller.restart().start().resume();
		assertNull(view.gameThread);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(view.finished);
		assertTrue(view.gameThread.isAlive());
	}

	@Test
	public void textToSpeechSetsUsEnglishOrSaysItIsMissing() {
		start();
		ShadowTextToSpeech tts = shadowOf(GameActivity.tts);
		// The init callback is fired by hand; with no language registered in the shadow, setting
		// US English fails, a toast reports it and no language is set.
		tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals(game.getString(R.string.str_tts_fail), ShadowToast.getTextOfLatestToast());
		assertNull(tts.getCurrentLanguage());

		ShadowTextToSpeech.addLanguageAvailability(Locale.US);
		tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals(Locale.US, tts.getCurrentLanguage());
	}
}
