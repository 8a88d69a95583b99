/*
 * Opens the menu, prints the text of every TextView found by a depth-first walk of the content
 * view, and renders the whole window into a PNG. setUpHost is shared with the other tests so that
 * the menu's music player can run.
 */
package wan.game.vocar.lite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileOutputStream;

/**
 * The start: opens the menu under Robolectric, the host here, prints its labels and saves its
 * picture to target/menu.png. Run it with: mvn -q test -Dtest=MenuLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuLauncher {
	/** The host's part: Robolectric's MediaPlayer plays nothing until it is told of the media. */
	static void setUpHost() {
		// Every data source, whatever it is, gets a 1000 ms duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	@Test
	public void start() throws Exception {
		setUpHost();
		MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewGroup content = menu.findViewById(android.R.id.content);
		printLabels(content);
		View screen = menu.getWindow().getDecorView();
		// Native graphics mode makes draw produce real pixels; the window takes Robolectric's
		// default display size.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		// The path is relative to the working directory, so the target folder must already exist
		// there.
		try (FileOutputStream out = new FileOutputStream("target/menu.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Menu picture: target/menu.png");
	}

	private static void printLabels(View view) {
		if (view instanceof TextView)
			System.out.println(((TextView) view).getText());
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printLabels(((ViewGroup) view).getChildAt(i));
	}
}
