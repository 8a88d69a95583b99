/*
 * Runs a word-and-meaning quiz as a game on an Android SurfaceView, drawn in a fixed 480 by 800
 * space that is scaled to the screen. A thread loops through run(): each frame draws the scrolling
 * background, dashboard, cursor image and the life and score bars, then the part for the current
 * phase, and tick() then advances a counter from which the phase and the time within it are
 * derived. Phases cycle through memorizing a list of words with meanings, a ready prompt, picking
 * a choice by touch under a countdown, and judging that pick, which changes life, score, combo and
 * the list of missed words. Word data, settings, images, totals and music control are static
 * members of MainActivity that this view reads and updates. surfaceChanged() starts the loop, and
 * surfaceDestroyed() and pauseGame() stop it.
 */
package wan.game.vocar.lite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Random;

/**
 * The three SurfaceHolder callbacks split the work: surfaceCreated resets the session values,
 * surfaceChanged computes the scale and starts the loop, and surfaceDestroyed stops it.
 */
public class GameView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
	SoundPool soundPool;
	/**
	 * Indices into sound_id, filled in the constructor and looked up by playSound.
	 */
	private static int correct_sound = 1, wrong_sound = 2, level_up_sound = 3, game_over_sound = 4;
	private int[] sound_id = new int[10];
	private Vibrator vibrator;
	private int time = 0;
	private Canvas canvas;
	private Paint paint;
	/**
	 * Logical drawing size; every coordinate in this class is in this space, run() scales the
	 * canvas by rateWidth and rateHeight, and onTouchEvent divides by rateWidth to map touches
	 * back.
	 */
	final int screenWidth = 480, screenHeight = 800;
	/**
	 * count is the tick counter that tick() grows by default_step and from which status and time
	 * are derived; stage counts level-ups since the last game over and selects the background set
	 * and the life cost per round.
	 */
	private int count = 0, stage = 0;
	private float rateWidth, rateHeight;
	private int screenW, screenH;
	private int combo;
	private static int word_color = 0xFF00FFFF, meaning_color = 0xFFFFFF00;
	private static int word_select_color = 0xFFFF00FF, meaning_select_color = 0xFFFF00FF;
	private static int count_color = 0xFFFF0000, question_color = 0xFF00FFFF, answer_color = 0xFFFFFF00;
	private static int dash_left_color = 0xFFFF0000, dash_right_color = 0xFF0000FF;
	private static int life_around_color = 0xFFFF0000, life_color = 0xFFFF0000, life_shadow_color = 0xFFFFFFFF;
	private static int score_around_color = 0xFF00FFFF, score_color = 0xFF0000FF, score_shadow_color = 0xFFFFFFFF;
	private static int memo_word_color = 0xFF00FFFF, memo_answer_color = 0xFFFFFF00;
	/**
	 * Milliseconds slept per frame; also feeds speed and the dashboard clocks, and is set from
	 * MainActivity.speedValues at each level-up.
	 */
	public static int frameDelay;
	public static int default_step = 10;
	/**
	 * Both run from 0 to 100, and each bar is 4 pixels per point, so a full bar spans the 400
	 * pixels from y 200 to 600.
	 */
	private int life, score;
	private Rect l_rect, r_rect;
	boolean paused = false, finished = false;
	// The lite build: the pro-only paths stay closed and the ads stay on.
	static boolean proVersion = false, proRequired = false;
	/**
	 * -1 while nothing is touched in the select phase, otherwise the slot index set by
	 * onTouchEvent.
	 */
	private int touch_choice = -1;
	private int chosen = 1;
	/**
	 * Tick within the judge phase at which wrong answers are penalized and the combo bonus is
	 * paid.
	 */
	private int judge_tick = 650;
	/**
	 * Current phase, 0 to 3, recomputed by tick().
	 */
	private int status = 0;
	private int countdown = 0;
	private int correct_pos = 0;
	private int show_count = 0, right_count = 0;
	/**
	 * Compared with MainActivity.modeIndex and passed to choices() to pick fonts, colors and which
	 * text is shown.
	 */
	private int eng = 0, kor = 1;
	/**
	 * Hints are drawn only while MainActivity.elapsedTime is below this value.
	 */
	private int wait_num = 60;
	/**
	 * level is how many words the memorize list shows, from 2 up to max_level, and sizes the used
	 * part of memo_ids and bottom.
	 */
	private int max_level = 5, level = 2;
	private int[] memo_ids = new int[max_level];
	private String[] bottom = new String[max_level];
	/**
	 * ch_num is how many choices are offered, 2 or 3; slot 2 is the middle one.
	 */
	private int max_ch = 3, ch_num = 2;
	private int[] choice_ids = new int[max_ch];
	private String[] top = new String[max_ch];
	private String right_meaning, right_answer;
	/**
	 * Current and target x of the cursor image; the target is one of the slot positions set in
	 * judge().
	 */
	private int cursor_x = 190, cursor_target = 190;
	/**
	 * Ids of words answered wrong; fill_answers and fill_memo draw from them and a later right
	 * answer sets an entry to -1.
	 */
	private int missed_max = 50;
	private int[] missed_ids = new int[missed_max];
	private int missed_count = 0;
	/**
	 * Indexed by level: flat and flap give the y of the first word and first meaning, around gives
	 * the row spacing. For level 3 the words land at 200, 320, 440 and the meanings at 250, 370,
	 * 490.
	 */
	private int[] around = { 0, 0, 120, 120, 120, 120 }, flat = { 0, 0, 300, 250, 200, 150 };
	private int[] flap = { 0, 0, 350, 300, 250, 200 };
	private boolean bonus = false;
	private int speed = 0;
	public String[] grade_s;
	Random random;
	private SurfaceHolder holder;
	Thread gameThread;

	/**
	 * Sets up grade labels, surface callbacks, a thread that is not started here, the vibrator and
	 * four loaded sounds.
	 */
	public GameView(Context context){
		super(context);
		grade_s = new String[] {
			getResources().getString(R.string.str_grade_1),
			getResources().getString(R.string.str_grade_2),
			getResources().getString(R.string.str_grade_3),
			getResources().getString(R.string.str_grade_4),
			getResources().getString(R.string.str_grade_5)
		};
		random = new Random();

		holder = getHolder();
		holder.addCallback(this);

		setFocusable(true);
		gameThread = new Thread(this);

		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		sound_id[correct_sound] = soundPool.load(context, R.raw.correct, 1);
		sound_id[wrong_sound] = soundPool.load(context, R.raw.wrong, 1);
		sound_id[level_up_sound] = soundPool.load(context, R.raw.m_cong, 1);
		sound_id[game_over_sound] = soundPool.load(context, R.raw.m_sorry, 1);

		// Left bar spans x 440 to 460 and right bar 460 to 480; both keep a bottom at y 600, where
		// the fuel and goal images are drawn.
		l_rect = new Rect(440, 200, 460, 600);
		r_rect = new Rect(460, 200, 480, 600);
		paint = new Paint();
		paint.setAntiAlias(true);
	}

	/**
	 * Vibrates for num milliseconds only when MainActivity.vibEnabled is set.
	 */
	public void vibrate(int num) {
		if (MainActivity.vibEnabled)
			vibrator.vibrate(num);
	}

	/**
	 * Builds one round: the choices, the correct slot among the first ans_num, the memorize list
	 * that contains the correct word, and the texts of the correct word and meaning.
	 */
	public void pick_answers(int ans_num) {
		fill_answers();
		// correct_pos is chosen before fill_memo() runs, because fill_memo() reads
		// choice_ids[correct_pos].
		correct_pos = random.nextInt(ans_num);
		fill_memo();
		right_answer = MainActivity.wordBank.readWord(choice_ids[correct_pos]);
		right_meaning = MainActivity.wordBank.readMeaning(choice_ids[correct_pos]);
	}

	// picks distinct usable words for the choices, preferring one that was answered wrong before
	public void fill_answers() {
		// Fills each slot with a random id; a slot is redone while its id repeats an earlier slot
		// or fails right_ok, so the bank must hold at least ch_num words that pass.
		int correct = 0;
		int same = 0;
		for (correct = 0; correct < ch_num; correct++) {
			choice_ids[correct] = random.nextInt(MainActivity.wordBank.wordCount);
			for (same = 0; same < correct; same++) {
				if (choice_ids[correct] == choice_ids[same]) {
					break;
				}
			}
			// The inner loop stops early only on a repeat, leaving same below correct.
			boolean once = correct != same;
			if (!right_ok(choice_ids[correct])) {
				once = true;
			}
			if (once) {
				correct--;
			}
		}
		if (missed_count > 0) {
			// Slot that a missed word replaces unless that word is already among the choices.
			int wrong_choice = random.nextInt(ch_num);
			int wrong_try;
			// Up to 10 tries to swap in a previously missed word. Entries set to -1 were later
			// answered correctly and are skipped. A missed word already among the choices stays
			// in its own slot.
			for (wrong_try = 0; wrong_try < 10; wrong_try++) {
				int wrong_num = random.nextInt(missed_count);
				int wrong_id = missed_ids[wrong_num];
				if (wrong_id != -1) {
					for (same = 0; same < ch_num; same++) {
						if (choice_ids[same] == wrong_id) {
							wrong_choice = same;
						}
					}
					choice_ids[wrong_choice] = wrong_id;
					break;
				}
			}
		}
		// With modeIndex eng each choice shows its meaning, with kor its word; any other mode
		// leaves the previous texts.
		for (correct = 0; correct < ch_num; correct++) {
			if (MainActivity.modeIndex == eng) {
				top[correct] = MainActivity.wordBank.readMeaning(choice_ids[correct]);
			} else if (MainActivity.modeIndex == kor) {
				top[correct] = MainActivity.wordBank.readWord(choice_ids[correct]);
			}
		}
	}

	// fills the memorize list with distinct usable words and places the correct word in it
	public void fill_memo() {
		// Each row is redrawn until its id has a word and a meaning, passes right_ok and repeats
		// no earlier row.
		int same;
		int correct = 0;
		for (same = 0; same < level; same++) {
			memo_ids[same] = random.nextInt(MainActivity.wordBank.wordCount);

			boolean again = false;
			if (MainActivity.wordBank.readWord(memo_ids[same]) == null) {
				again = true;
			}
			if (MainActivity.wordBank.readMeaning(memo_ids[same]) == null) {
				again = true;
			}
			if (!right_ok(memo_ids[same])) {
				again = true;
			}
			for (correct = 0; correct < same; correct++) {
				if (memo_ids[same] == memo_ids[correct]) {
					break;
				}
			}
			if (same != correct) {
				again = true;
			}
			if (again)
				same--;
		}
		// The correct word overwrites one random row, so it is always in the list.
		int pos = random.nextInt(level);
		memo_ids[pos] = choice_ids[correct_pos];
		if (missed_count > 0) {
			// A missed word goes at an offset of 1 to level-1 from pos, so it never overwrites the
			// correct word; with level 3, pos 2 and offset 2 it lands in row 1.
			same = random.nextInt(level - 1) + 1;
			for (correct = 0; correct < 10; correct++) {
				int look = random.nextInt(missed_count);
				if (missed_ids[look] == -1) {
					continue;
				}
				if (memo_ids[pos] == missed_ids[look]) {
					continue;
				}
				memo_ids[(pos + same) % level] = missed_ids[look];

				break;
			}
		}
		// Only words are kept as text; items() fetches meanings from memo_ids while drawing.
		for (same = 0; same < level; same++) {
			bottom[same] = MainActivity.wordBank.readWord(memo_ids[same]);
		}
	}

	/**
	 * Does nothing when the game is finished or paused; otherwise restarts the music and the loop.
	 */
	public void resume() {

		if (finished) {
			return;
		}
		if (paused) {
			return;
		}
		MainActivity.resumeBgm();
		startLoop();
	}

	/**
	 * Scale is 1 - width * 0.03, so a width of 10 gives 0.7.
	 */
	void fit_choice(int width) {
		paint.setTextSize(40);
		float set = (float) (1.0 - width / 2.0f * 0.06);
		paint.setTextScaleX(set);
	}

	/**
	 * Scale is 1 - width * 0.01275, so a width of 8 gives about 0.898.
	 */
	void fit_text(int width) {
		paint.setTextSize(45);
		float set = (float) (1.0 - width / 4.0f * 0.051);

		paint.setTextScaleX(set);
	}

	/**
	 * Called every judge-phase frame. A right answer needs a touch and chosen equal to
	 * correct_pos; its effects run once at time 0, while a wrong or missing answer is penalized
	 * once at judge_tick, and the mark is drawn every frame.
	 */
	public void drawFeedback() {
		if (correct_pos == chosen && touch_choice != -1) {
			if (time == 0) {
				playSound(correct_sound);
				// Clears only the first matching entry, so a word missed twice needs two right
				// answers to leave the list.
				for (int i = 0; i < missed_count; i++) {
					if (choice_ids[correct_pos] == missed_ids[i]) {
						missed_ids[i] = -1;
						break;
					}
				}
				combo++;
				// Every 5th correct answer in a row sets bonus, which adds 10 life at time == judge_tick.
				// checks() clears it at the next memorize phase.
				if (combo % 5 == 0)
					bonus = true;
				right_count++;
				// MainActivity.score counts right answers over all sessions and is divided by
				// solvedCount in dashboard() for the total rate.
				MainActivity.score++;
			}
			paint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(150);
			paint.setTextScaleX(2);
			drawOutlinedText(0xFF00FFFF, 240, 550, "O");
			if (combo > 2) {
				paint.setTypeface(Typeface.create(Typeface.SERIF, Typeface.BOLD_ITALIC));
				paint.setTextAlign(Paint.Align.CENTER);
				paint.setTextSize(80);
				paint.setTextScaleX(1);
				drawOutlinedText(0xFFFFFFFF, 240, 400, combo + " Combo!");
			}
			if (bonus && time == judge_tick) {
				playSound(correct_sound);
				life += 10;
				if (life > 100) {
					life = 100;
				}
			}
		} else {
			if (time == judge_tick) {
				playSound(wrong_sound);
				// Once the list holds missed_max - 1 entries the count is held there, so each
				// further miss overwrites the last slot.
				missed_ids[missed_count] = choice_ids[correct_pos];
				missed_count++;
				if (missed_count >= missed_max) {
					missed_count = missed_max - 1;
				}

				vibrate(100);
				life -= 5;
				if (life < 0)
					life = 0;
				combo = 0;
			}

			paint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(150);
			paint.setTextScaleX(2);
			drawOutlinedText(0xFFFF0000, 240, 550, "X");
		}

	}

	/**
	 * Draws the text in black shifted up to 3 pixels in the straight and diagonal directions, 28
	 * copies, then in color on top; uses the paint's current font settings and leaves its color
	 * set to color.
	 */
	public void drawOutlinedText(int color, int x, int y, String msg) {
		paint.setColor(0xFF000000);
		for (int i = -3; i <= 3; i++) {
			canvas.drawText(msg, x - i, y + i, paint);
			canvas.drawText(msg, x + i, y + i, paint);
			canvas.drawText(msg, x + i, y, paint);
			canvas.drawText(msg, x, y + i, paint);
		}
		paint.setColor(color);
		canvas.drawText(msg, x, y, paint);

	}

	// moves the cursor image 5 pixels toward its target
	void cursor() {
		if (cursor_target < cursor_x)
			cursor_x -= 5;
		if (cursor_target > cursor_x)
			cursor_x += 5;
		canvas.drawBitmap(MainActivity.carImage, cursor_x, 700, null);

	}

	/**
	 * Slot 0 is at the left, 1 at the right and 2 lower in the middle, matching the touch bands in
	 * onTouchEvent; a touched slot uses the select color.
	 */
	public void choices(int mode) {
		int[] top_x = { 95, 385, 240 };
		int[] top_y = { 150, 150, 200 };
		paint.setTextAlign(Paint.Align.CENTER);
		if (mode == eng) {
			paint.setTypeface(Typeface.create(Typeface.SERIF, Typeface.ITALIC));
		} else {
			paint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
		}
		for (int top_level = 0; top_level < ch_num; top_level++) {
			int width = MainActivity.wordBank.textWidth(top[top_level]);
			fit_choice(width);
			if (touch_choice == top_level) {
				if (mode == eng) {
					drawOutlinedText(word_select_color, top_x[top_level],
							top_y[top_level], top[top_level]);
				} else {
					drawOutlinedText(meaning_select_color, top_x[top_level],
							top_y[top_level], top[top_level]);
				}
			} else {
				if (mode == eng) {
					drawOutlinedText(word_color, top_x[top_level],
							top_y[top_level], top[top_level]);
				} else {
					drawOutlinedText(meaning_color, top_x[top_level],
							top_y[top_level], top[top_level]);
				}
			}
		}

		// The countdown is hidden on the first frame of the phase, before timer() has set it.
		if (time != 0) {
			paint.setTypeface(Typeface.create(Typeface.SERIF, Typeface.BOLD_ITALIC));
			paint.setTextSize(150);
			paint.setTextScaleX(2);

			paint.setColor(0xFFFF0000);
			drawOutlinedText(count_color, 240, 400, "" + countdown);
		}

	}

	public void congratulations() {
		paint.setTypeface(Typeface.create(Typeface.SERIF, Typeface.BOLD_ITALIC));
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextScaleX(.8f);
		paint.setTextSize(80);
		drawOutlinedText(0xFFFFFFFF, 240, 200, getResources().getString(R.string.str_level_up));
		paint.setTextSize(60);
		drawOutlinedText(0xFFFFFFFF, 240, 300, getResources().getString(R.string.str_cong));
	}

	/**
	 * Draws the status lines over the dashboard image; the title line is squeezed more the longer
	 * the localized string is.
	 */
	void dashboard() {
		canvas.drawBitmap(MainActivity.dashboardImage, 0, 0, null);

		paint.setTextAlign(Paint.Align.LEFT);
		paint.setTextSize(30);
		paint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));

		String str = String.format(getResources().getString(R.string.str_dashboard));
		int n;
		n = str.length();
		float scale_level = 1;
		if (n < 40)
			scale_level = 0.6f;
		else {
			if (n < 50)
				scale_level = 0.55f;
			else {
				if (n < 60)
					scale_level = 0.5f;
				else
					scale_level = 0.45f;
			}
		}
		paint.setTextScaleX(scale_level);
		paint.setColor(0xFF000000);
		canvas.drawText(str, 0, 27, paint);

		// With step 10, count is a multiple of 100 every 10 frames.
		if (count % 100 == 0) {
			MainActivity.moveCount++;
		}
		// frameDelay must be between 1 and 60, or 60/frameDelay is zero and this divides by
		// zero.
		if (count / (60 / frameDelay) % 100 == 0) {
			MainActivity.elapsedTime++;
		}

		// The session time is built from count the same way elapsedTime is counted, then split
		// into hours and minutes.
		String left_text = String.format(getResources().getString(R.string.str_dash_left), grade_s[MainActivity.gradeIndex],
				stage + 1, speed, (count / 100 / (60 / frameDelay) % 1440) / 60,
				(count / 100 / (60 / frameDelay) % 60));

		// MainActivity.elapsedTime is split into days, hours and minutes using 1440 and 60.
		String right_text = String.format(getResources().getString(R.string.str_dash_right), (MainActivity.elapsedTime / 1440),
				(MainActivity.elapsedTime % 1440) / 60, (MainActivity.elapsedTime % 60));
		// Rates are percentages with a zero guard; 3 right out of 4 shown gives 75.0%.
		float session_rate = 0, total_rate = 0;
		if (show_count == 0) {
			session_rate = 0;
		} else {
			session_rate = (float) right_count / show_count * 100;
		}
		if (MainActivity.solvedCount == 0) {
			total_rate = 0;
		} else {
			total_rate = (float) MainActivity.score / MainActivity.solvedCount * 100;
		}

		String session_percent = String.format("%3.1f%%", session_rate);
		String total_percent = String.format("%3.1f%%", total_rate);
		paint.setTextScaleX(0.6f);
		paint.setColor(dash_left_color);
		canvas.drawText(left_text, 0, 57, paint);
		paint.setColor(dash_right_color);
		canvas.drawText(right_text, 290, 57, paint);
		paint.setTextAlign(Paint.Align.RIGHT);
		paint.setColor(dash_left_color);
		canvas.drawText(session_percent, 280, 57, paint);
		paint.setColor(dash_right_color);
		canvas.drawText(total_percent, 460, 57, paint);

	}

	/**
	 * Shows the correct word near the bottom and asks GameActivity to speak it once per phase, at
	 * tick 200.
	 */
	public void question() {
		paint.setTypeface(Typeface.create(Typeface.SERIF, Typeface.BOLD_ITALIC));
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextScaleX(.9f);
		paint.setTextSize(50);
		drawOutlinedText(question_color, 240, 650, right_answer);
		if (time == 200) {
			GameActivity.speak(choice_ids[correct_pos]);
		}
	}

	/**
	 * The meaning is fetched again through pickSense on every frame and stored in right_meaning,
	 * which meaning() shows in later phases.
	 */
	public void answer() {
		question();

		paint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextScaleX(.8f);
		paint.setTextSize(45);
		right_meaning = MainActivity.wordBank.pickSense(choice_ids[correct_pos]);
		fit_text(MainActivity.wordBank.textWidth(right_meaning));
		drawOutlinedText(answer_color, 240, 600, right_meaning);

		if (time == 200) {
			GameActivity.speak(choice_ids[correct_pos]);
		}
	}

	/**
	 * The bar top is 200 + (100 - life) * 4, so life 75 gives a bar from 300 to 600 with its
	 * number 10 pixels above, drawn twice for a shadow.
	 */
	public void life() {
		paint.setColor(life_around_color);
		l_rect.top = 200 + (100 - life) * 4;
		canvas.drawRect(l_rect, paint);

		paint.setTextAlign(Paint.Align.RIGHT);
		paint.setTextScaleX(.8f);
		paint.setTextSize(20);
		paint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));

		paint.setColor(life_shadow_color);
		canvas.drawText(life + "", 461, l_rect.top - 10 +1, paint);
		paint.setColor(life_color);
		canvas.drawText(life + "", 460, l_rect.top - 10, paint);

		canvas.drawBitmap(MainActivity.fuelImage, 440, 600, null);
	}

	public void game_over() {
		paint.setTypeface(Typeface.create(Typeface.SERIF, Typeface.BOLD_ITALIC));
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextScaleX(.8f);
		paint.setTextSize(80);
		drawOutlinedText(0xFFFFFFFF, 240, 200, getResources().getString(R.string.str_game_over));
	}

	/**
	 * The bar top is 600 - score * 4, so score 25 gives a bar from 500 to 600.
	 */
	public void score() {
		paint.setColor(score_around_color);
		r_rect.top = (600) - (score * 4);
		canvas.drawRect(r_rect, paint);

		paint.setTextAlign(Paint.Align.RIGHT);
		paint.setTextScaleX(.8f);
		paint.setTextSize(20);
		paint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));

		paint.setColor(score_shadow_color);
		canvas.drawText(score + "", 481, r_rect.top - 10 + 1, paint);
		paint.setColor(score_color);
		canvas.drawText(score + "", 480, r_rect.top - 10, paint);

		canvas.drawBitmap(MainActivity.goalImage, 460, 600, null);
	}

	/**
	 * Only the select phase reacts, by x alone: halves for two choices, thirds for three, with the
	 * middle third meaning slot 2. Returning false stops further events of the same gesture from
	 * arriving, so each pick comes from a new touch-down.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) (event.getX() / rateWidth);
		if (status == 2) {
			if (ch_num == 2) {
				if (x < 240)
					touch_choice = 0;
				else
					touch_choice = 1;
			}
			if (ch_num == 3) {
				if (x < 167)
					touch_choice = 0;
				else if (x < 313) {
					touch_choice = 2;
				} else {
					touch_choice = 1;
				}
			}
		}
		return false;
	}

	/**
	 * Shows right_meaning where answer() draws it in the judge phase.
	 */
	public void meaning() {
		paint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
		paint.setTextAlign(Paint.Align.CENTER);
		fit_text(MainActivity.wordBank.textWidth(right_meaning));
		drawOutlinedText(answer_color, 240, 600, right_meaning);
	}

	/**
	 * Draws a white prompt at height y using the same fit as the meanings.
	 */
	public void hint(String text, int y) {
		paint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
		paint.setTextAlign(Paint.Align.CENTER);
		fit_text(MainActivity.wordBank.textWidth(text));
		drawOutlinedText(0xFFFFFFFF, 240, y, text);
	}

	/**
	 * In the judge phase with a bonus pending, drops the oil image in the correct slot; count %
	 * 800 equals the phase time here, so it falls 10 pixels per frame from the top.
	 */
	void oil() {
		int[] oil_x = { 45, 335, 190 };
		if (status == 3) {
			if (bonus) {
				for (int i = 0; i < ch_num; i++) {
					if (i == correct_pos) {
						canvas.drawBitmap(MainActivity.oilImage, oil_x[i], count % 800, null);

					}
				}
			}

		}
	}

	/**
	 * Each pass draws one frame, runs the current phase, advances the clock and posts the frame,
	 * then sleeps frameDelay milliseconds.
	 */
	@Override
	public void run() {
		while (true) {
			// stopLoop both interrupts and nulls gameThread. An interrupt during sleep clears the
			// flag and is swallowed below, so the check that gameThread is still this thread is
			// what ends the loop, also when startLoop has already made a new one.
			if (gameThread != Thread.currentThread() || gameThread.isInterrupted()) {
				return;
			}
			// lockCanvas returns null while no surface is available.
			canvas = holder.lockCanvas();
			// While the surface isn't ready no frame is drawn and tick() isn't called, so the
			// phase clock doesn't advance.
			if (canvas != null) {
				// Scales the fixed 480 by 800 drawing to the real surface size.
				canvas.scale(rateWidth, rateHeight);
				drawFrame();
				switch (status) {
				case 0:
					if (MainActivity.elapsedTime < wait_num) {
						// Blinks the hint: it is shown for two out of every three 80-tick blocks,
						// and only while MainActivity.elapsedTime is under wait_num.
						if (time / 80 % 3 != 0) {
							// Indexed by level so the hint sits below the list; with level 3 it is
							// at 610.
							int[] msg_y = { 0, 0, 540, 610, 680, 750 };
							hint(getResources().getString(R.string.str_memorize), msg_y[level]);
						}
					}
					// Builds the round on the first frame of the memorize phase, before items()
					// reads the arrays.
					if (time == 0) {
						pick_answers(ch_num);
					}
					items();
					checks();

					break;
				case 1:
					if (MainActivity.elapsedTime < wait_num) {
						if (time / 80 % 3 != 0) {
							hint(getResources().getString(R.string.str_ready), 270);
						}
					}
					// With kor the meaning is the prompt; with eng the word is.
					if (MainActivity.modeIndex == kor) {
						meaning();
					} else {
						if (MainActivity.modeIndex == eng) {
							question();
						}
					}
					be_ready();
					break;
				case 2:

					if (MainActivity.elapsedTime < wait_num) {
						if (time / 80 % 3 != 0) {
							hint(getResources().getString(R.string.str_select), 270);
						}
					}
					// The prompt is in one form and the choices in the other, so choices() gets
					// the opposite mode value.
					if (MainActivity.modeIndex == kor) {
						meaning();
						choices(eng);
					} else {
						if (MainActivity.modeIndex == eng) {
							question();
							choices(kor);
						}
					}
					timer();

					break;
				case 3:
					// judge() must run before drawFeedback() because it copies touch_choice
					// into chosen at the start of the phase.
					judge();
					drawFeedback();
					answer();

					break;
				}
				// 画面処理終了
				tick();
				holder.unlockCanvasAndPost(canvas);
			}

			try {
				Thread.sleep(frameDelay);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Draws each remembered word with one of its meanings below it, at rows spaced by the arrays
	 * for the current level.
	 */
	public void items() {
		for (int top_level = 0; top_level < level; top_level++) {
			paint.setTypeface(Typeface.create(Typeface.SERIF, Typeface.BOLD_ITALIC));
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextScaleX(.9f);
			paint.setTextSize(50);

			drawOutlinedText(memo_word_color, 240, flat[level] + around[level] * top_level, bottom[top_level]);

			paint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextScaleX(.8f);
			String detail = MainActivity.wordBank.pickSense(memo_ids[top_level]);
			fit_text(MainActivity.wordBank.textWidth(detail));
			drawOutlinedText(memo_answer_color, 240, flap[level] + around[level] * top_level, detail);
		}
	}

	// counts down from 10 during the select phase
	public void timer() {
		// At time 0 the countdown is set to 10 and at once drops to 9, then drops every 80 ticks,
		// reaching 0 at tick 720.
		if (time == 0) {
			countdown = 10;
		}

		if (time % (800 / default_step) == 0) {
			countdown--;
			if (countdown < 1) {
				countdown = 0;
			}
		}
	}

	// at the start of the memorize phase: resets the choice and handles level up or game over
	public void checks() {
		// Runs once, on the first memorize-phase frame after judging, so the last result stays on
		// screen through the judge phase.
		if (time == 0) {
			chosen = 1;
			cursor_target = 190;
			touch_choice = -1;
			bonus = false;
			// Level up resets the round state. speedIndex is held at most 2 and speed uses integer
			// division, for example frameDelay 20 gives 60/20*30 = 90.
			if (score >= 100) {
				stage++;
				score = 0;
				life = 100;
				level = 2;
				ch_num = 2;
				combo = 0;
				missed_count = 0;
				MainActivity.speedIndex++;
				if (MainActivity.speedIndex >= 3) {
					MainActivity.speedIndex = 2;
				}
				frameDelay = MainActivity.speedValues[MainActivity.speedIndex];
				speed = 60 / frameDelay * 30;
			}
			// Game over restores the session values; level and ch_num were reset in judge().
			if (life <= 0) {
				stage = 0;
				score = 0;
				life = 100;
				count = 0;
				missed_count = 0;
			}
		}
	}

	/**
	 * Accepts a word only if it has a meaning that does not start with '=' and fits the width
	 * limit.
	 */
	public boolean right_ok(int word_num) {
		String w = MainActivity.wordBank.readMeaning(word_num);
		if (w == null)
			return false;
		if (w.charAt(0) == '=')
			return false;
		// Meanings wider than 20 are rejected, which keeps the fit_text() scale for them at or above
		// 0.745.
		if (MainActivity.wordBank.textWidth(w) > 20)
			return false;
		return true;
	}

	public void be_ready() {
	}

	// judges the chosen answer, updates life and score and raises the difficulty
	public void judge() {
		// At the start of the judge phase the round is counted and the touched slot is locked in
		// and becomes the cursor target.
		if (time == 0) {
			show_count++;
			MainActivity.solvedCount++;
			if (touch_choice != -1) {
				chosen = touch_choice;
				cursor_target = (new int[] { 45, 335, 190 })[touch_choice];
			}
		}
		// Every judged round, right or wrong, costs stage + 1 life, at most 5, and adds 5 score;
		// at stage 0 twenty rounds reach 100 and a level-up.
		if (time == 0) {
			if (stage < 5) {
				life -= stage + 1;
			} else {
				life -= 5;
			}
			if (life < 0) {
				life = 0;
			}
			score += 5;
			if (score >= 100) {
				score = 100;
			}
		}
		// The level-up text shows for the whole phase while score is 100; checks() resets it at
		// the next memorize phase.
		if (score >= 100) {
			congratulations();
			if (time == 0) {
				playSound(level_up_sound);
			}
		} else if (life <= 0) {
			game_over();
			// At judge_tick + default_step this repeats the game-over sound and again resets level and
			// ch_num.
			if (time == 0 || time == judge_tick + default_step) {
				playSound(game_over_sound);
				level = 2;
				ch_num = 2;
			}
		}

		// Score moves in steps of 5, so the list grows at 30, 60 and 90 and the choices at 50 and
		// 100.
		if (time == 0) {
			if (score != 0) {
				if (score % 30 == 0) {
					level++;
					if (level > max_level) {
						level = max_level;
					}
				}
			}
		}
		if (time == 0) {
			if (score != 0) {
				if (score % 50 == 0) {
					ch_num++;
					if (ch_num > max_ch) {
						ch_num = max_ch;
					}
				}
			}
		}

	}

	/**
	 * Ratios map the logical size to the view; a 720 by 1280 view gives 1.5 and 1.6.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		screenW = getWidth();
		screenH = getHeight();
		rateWidth = screenW / (float) screenWidth;
		rateHeight = screenH / (float) screenHeight;
		if (!paused) {
			if (!finished) {
				startLoop();
			}
		}

	}

	/**
	 * Resets the session values; frameDelay 10 gives speed 20 / 10 * 50 = 100.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		combo = 0;
		life = 100;
		score = 0;
		count = 0;
		// Integer division means a frameDelay above 20 gives speed 0. frameDelay must be set
		// nonzero before the surface is created.
		speed = 20 / frameDelay * 50;
		bonus = false;

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		stopLoop();
	}

	/**
	 * Makes a thread if stopLoop cleared it; a running thread is left alone and only a thread not
	 * alive is started.
	 */
	public void startLoop() {

		if (gameThread == null) {
			gameThread = new Thread(this);
		} else if (gameThread.isAlive()) {
			if (gameThread.isInterrupted()) {
				gameThread.resume();
			}
			return;
		}

		gameThread.start();
	}

	/**
	 * Draws the current phase's tile at count % 800 and the next phase's tile 800 pixels above it,
	 * so the next tile scrolls in; at count 1200 the phase 1 tile is at y 400 and the phase 2 tile
	 * at -400.
	 */
	void background() {
		Bitmap[][] images = MainActivity.roadTiles;
		if (images[stage % 3][(status + 1) % 4] != null) {

			canvas.drawBitmap(images[stage % 3][(status + 1) % 4], 0, count % (800) - (800), null);
		}
		if (images[stage % 3][status] != null) {
			canvas.drawBitmap(images[stage % 3][status], 0, count % 800, null);
		}

	}

	/**
	 * In the judge phase draws rocks in all three slots, skipping the correct slot only when a
	 * choice was touched.
	 */
	void stones() {
		int[] stone_x = { 45, 335, 190 };

		if (status == 3) {
			for (int i = 0; i < max_ch; i++) {
				if (i != correct_pos || touch_choice == -1) {
					canvas.drawBitmap(MainActivity.rockImage, stone_x[i], count % 800, null);
				}
			}
		}
	}

	/**
	 * Background goes first so every later layer draws over it.
	 */
	public void drawFrame() {
		background();
		stones();
		oil();
		dashboard();
		cursor();
		life();
		score();
	}

	/**
	 * Interrupts and drops the thread; run() sees that gameThread no longer matches and returns.
	 */
	public void stopLoop() {
		if (gameThread != null) {
			gameThread.interrupt();
		}

		gameThread = null;
	}

	// advances the tick counter; each phase lasts 800 ticks
	public void tick() {
		count += default_step;
		// Each phase lasts 800 ticks and status cycles 0 memorize, 1 ready, 2 select, 3 judge.
		// Every "time == 0" branch needs default_step to divide 800, and "time == judge_tick" needs it to
		// divide 650; with step 10 a phase is 80 frames.
		status = (count / 800) % 4;
		// For example count 3210 gives status 0 and time 10, the second frame of a memorize phase.
		time = count % 800;
	}

	/**
	 * Returns early only when finished and paused are both set; otherwise stops the music and the
	 * loop.
	 */
	public void pauseGame() {
		if (finished) {
			if (paused) {
				return;
			}
		}
		MainActivity.pauseBgm();

		stopLoop();
	}

	/**
	 * Plays the sound loaded for the index at full volume once, only when
	 * MainActivity.soundEnabled is set.
	 */
	public void playSound(int id) {
		if (MainActivity.soundEnabled)
			soundPool.play(sound_id[id], 1.0f, 1.0f, 0, 0, 1.0f);
	}

}
