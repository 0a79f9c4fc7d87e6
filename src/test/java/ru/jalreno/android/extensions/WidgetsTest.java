/*
 * Builds ExButton and ExCheckBox from Robolectric attribute sets and from constructor arguments,
 * then checks what their inner views show. Clicks go to the inner view a finger would touch.
 * One-element arrays capture what each click listener saw, which shows the widget has changed
 * state before its listener runs. An image's state is judged by one pixel of its bitmap, and a
 * background by the resource id its drawable came from.
 */
package ru.jalreno.android.extensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import ru.jalreno.android.screenwifiholder.R;

/** The widgets as a layout's attributes or a caller build them; images checked by their pixels. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest
{
	/**
	 * Expected pixel colours of the switch images, as the tests below assert them: GREEN for on,
	 * RED for an ExButton toggle that is off, GREY for an unchecked ExCheckBox.
	 */
	private static final int GREEN = Color.rgb(0x2E, 0x7D, 0x32);
	private static final int GREY = Color.rgb(0xBD, 0xBD, 0xBD);
	private static final int RED = Color.rgb(0xC6, 0x28, 0x28);
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Reads pixel (1, 1) of the ImageView's bitmap; the NATIVE graphics mode on the class gives
	 * decoded bitmaps real pixels to read. Throws ClassCastException if the image holds anything
	 * but a BitmapDrawable.
	 */
	private static int colour(View parent, int imageId)
	{
		return ((BitmapDrawable)((ImageView)parent.findViewById(imageId)).getDrawable()).getBitmap().getPixel(1, 1);
	}

	/**
	 * Gives the drawable resource id the background was inflated from, so a selector can be
	 * compared with R.drawable ids.
	 */
	private static int background(View container)
	{
		return shadowOf(container.getBackground()).getCreatedFromResId();
	}

	@Test
	public void toggleFromAttributesFlipsOnClickBeforeItsListener()
	{
		// 20sp reads back as 20 px because Robolectric's default display is mdpi with font scale
		// 1; color "3" gives the green selector, as the last assertion of this block shows.
		AttributeSet attrs = Robolectric.buildAttributeSet()
				.addAttribute(R.attr.toggle, "true").addAttribute(R.attr.textOn, "On").addAttribute(R.attr.textOff, "Off")
				.addAttribute(R.attr.textColor, "#0000ff").addAttribute(R.attr.selected, "true").addAttribute(R.attr.color, "3")
				.addAttribute(R.attr.marquee, "true").addAttribute(android.R.attr.textSize, "20sp").build();
		final ExButton button = new ExButton(context, attrs);
		View container = button.findViewById(R.id.exbutton_img);
		TextView text = (TextView)button.findViewById(R.id.exbutton_txt);
		assertEquals(20f, text.getTextSize(), 0.01f);
		assertEquals("Off", button.getText());
		assertEquals(RED, colour(button, R.id.exbutton_imgSwitcher));
		assertEquals(Color.BLUE, text.getCurrentTextColor());
		assertEquals(TextUtils.TruncateAt.MARQUEE, text.getEllipsize());
		assertTrue(container.isSelected());
		assertEquals(R.drawable.exbutton_green_selector, background(container));

		// A one-element array lets the anonymous listener write a result that the test reads
		// afterwards.
		final String[] seen = new String[1];
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				seen[0] = button.isChecked() + " " + button.getText();
			}
		});
		// The inner container flips the checked state and the text before calling the listener, so
		// the listener sees "true On" and the image turns green.
		container.performClick();
		assertEquals("true On", seen[0]);
		assertEquals(GREEN, colour(button, R.id.exbutton_imgSwitcher));
		container.performClick();
		assertEquals("false Off", seen[0]);
		assertEquals(RED, colour(button, R.id.exbutton_imgSwitcher));

		button.setButtonColor(ExButton.BUTTON_COLOR_YELLOW);
		// A value of 4 leaves the yellow selector from the previous call in place.
		button.setButtonColor(4);
		assertEquals(R.drawable.exbutton_yellow_selector, background(container));
	}

	@Test
	public void plainButtonKeepsItsLabelAndActsOnItsContainer()
	{
		final ExButton button = new ExButton(context, "Go", false);
		View container = button.findViewById(R.id.exbutton_img);
		final boolean[] clicked = new boolean[1];
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				clicked[0] = true;
			}
		});
		container.performClick();
		assertTrue(clicked[0]);
		assertFalse(button.isChecked());
		assertEquals("Go", button.getText());
		assertEquals(R.drawable.exbutton_red_selector, background(container));

		// Width, visibility and enabled state are forwarded to the container, while the ExButton
		// itself stays VISIBLE.
		button.setWidth(100);
		button.setVisibility(View.GONE);
		button.setEnabled(false);
		assertEquals(100, container.getLayoutParams().width);
		assertEquals(View.GONE, container.getVisibility());
		assertEquals(View.VISIBLE, button.getVisibility());
		assertFalse(container.isEnabled());
	}

	@Test
	public void checkBoxFromAttributesTogglesBeforeItsListener()
	{
		AttributeSet attrs = Robolectric.buildAttributeSet()
				.addAttribute(R.attr.text, "Hold").addAttribute(R.attr.textColor, "#0000ff").addAttribute(R.attr.checked, "true")
				.addAttribute(android.R.attr.textSize, "14sp").addAttribute(android.R.attr.gravity, "center").build();
		// The gravity attribute lands on the inner LinearLayout, not on the box itself.
		final ExCheckBox box = new ExCheckBox(context, attrs);
		TextView text = (TextView)box.findViewById(R.id.txt);
		assertEquals(14f, text.getTextSize(), 0.01f);
		assertEquals(Gravity.CENTER, ((LinearLayout)box.findViewById(R.id.containerExCheckbox)).getGravity());
		assertEquals("Hold", box.getText());
		assertEquals(Color.BLUE, text.getCurrentTextColor());
		assertTrue(box.isChecked());
		assertEquals(GREEN, colour(box, R.id.img));

		final boolean[] seen = new boolean[1];
		box.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				seen[0] = box.isChecked();
			}
		});
		// Unlike ExButton, the box is clicked directly; it unchecks before the listener runs, so
		// the listener reads false.
		box.performClick();
		assertFalse(seen[0]);
		assertFalse(box.isChecked());
		assertEquals(GREY, colour(box, R.id.img));
	}
}
