/*
 * Replaces SurfaceView's holder with one whose lockCanvas blocks the game thread until the test
 * grants a frame, and whose unlockCanvasAndPost reports each finished frame back. The test calls
 * create to make the drawing bitmap and fire the view's surface callbacks. It then calls step to
 * trade permits with the game thread, one per frame.
 */
package wan.game.vocar.lite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.concurrent.Semaphore;

/**
 * The host's part that Robolectric lacks: a surface that a test creates, and whose canvas the game
 * thread gets one frame at a time, as the test steps it.
 */
@Implements(SurfaceView.class)
public class ShadowGameSurface extends ShadowSurfaceView {
	@RealObject
	private SurfaceView view;
	/**
	 * frames counts frames granted and not yet taken; posted counts frames drawn and not yet
	 * awaited.
	 */
	private final Semaphore frames = new Semaphore(0);
	private final Semaphore posted = new Semaphore(0);
	volatile Bitmap picture;

	private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
		@Override
		public Canvas lockCanvas() {
			// Before create there is no bitmap, so no permit is taken.
			if (picture == null)
				return null;
			try {
				frames.acquire();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return null;
			}
			return new Canvas(picture);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			posted.release();
		}
	};

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return holder;
	}

	/** Makes the surface ready at the view's size and tells the view's callbacks. */
	void create() {
		picture = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
		}
	}

	/** Lets the game thread draw the given number of frames, and waits until it has. */
	void step(int count) {
		frames.release(count);
		// Blocks until exactly count frames have been posted, so an unfinished frame keeps the
		// test waiting.
		posted.acquireUninterruptibly(count);
	}
}
