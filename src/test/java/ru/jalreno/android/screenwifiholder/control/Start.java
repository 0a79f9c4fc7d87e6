/*
 * Opens the activity by the same path as Launcher, then walks the decor view tree depth first and
 * prints one line per widget. It draws the laid-out decor view onto an ARGB bitmap with native
 * graphics, so the PNG shows real pixels.
 */
package ru.jalreno.android.screenwifiholder.control;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import ru.jalreno.android.extensions.ExButton;
import ru.jalreno.android.extensions.ExCheckBox;

/**
 * The start: opens the app under Robolectric, the Android host here, prints what the settings
 * screen shows and saves it as target/screen.png. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class Start
{
	@Test
	public void start() throws Exception
	{
		View screen = Launcher.open().getWindow().getDecorView();
		print(screen);
		// The qualifiers on the class give the window a non-zero size; createBitmap throws on a
		// zero width or height.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory, so the target folder must already exist.
		try (FileOutputStream out = new FileOutputStream("target/screen.png"))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved target/screen.png");
	}

	private static void print(View view)
	{
		// ExCheckBox and ExButton are tested before ViewGroup so each prints as one line instead
		// of its inner views; views matching none of the cases print nothing.
		if (view instanceof ExCheckBox)
			System.out.println((((ExCheckBox)view).isChecked() ? "[x] " : "[ ] ") + ((ExCheckBox)view).getText());
		else if (view instanceof ExButton)
			System.out.println("(" + ((ExButton)view).getText() + ") " + (((ExButton)view).isChecked() ? "on" : "off"));
		else if (view instanceof TextView)
			System.out.println(((TextView)view).getText());
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
				print(((ViewGroup)view).getChildAt(i));
	}
}
