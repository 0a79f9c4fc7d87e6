/*
 * A LinearLayout that inflates either a plain or a toggle layout into itself, then configures an
 * inner container view that takes the clicks and the colored background. Both constructors
 * inflate, look up the views and call InitContainer before setButtonColor, because both methods
 * write to that container. A click on the container flips the checked state through setChecked and
 * then calls performClick on the ExButton, so listeners on the outer view run after the text and
 * switch image change. setChecked does nothing while toggleImg is null.
 */
package ru.jalreno.android.extensions;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.jalreno.android.screenwifiholder.R;

public class ExButton extends LinearLayout
{
	/**
	 * The four color codes are the only values setButtonColor accepts. The XML color attribute is
	 * read as an integer and matched against these codes.
	 */
	public static final int BUTTON_COLOR_RED = 0;
	public static final int BUTTON_COLOR_YELLOW = 1;
	public static final int BUTTON_COLOR_BLUE = 2;
	public static final int BUTTON_COLOR_GREEN = 3;
	/**
	 * The view found by id exbutton_img. It receives the click listener, background, enabled,
	 * selected and visibility changes, not the ExButton itself.
	 */
	private LinearLayout container;
	private TextView mText;
	private ImageView toggleImg;
	private boolean _isToggleButton;
	/**
	 * These texts are shown by setChecked. In the constructors that take a Context and a flag,
	 * they stay null until setTextOn or setTextOff is called.
	 */
	private String textOn;
	private String textOff;
	private boolean _isChecked;
	private int _color;
	/**
	 * Must run after inflation, because it looks up the container by id. The listener calls
	 * setChecked before performClick, so an OnClickListener set on the ExButton reads the new
	 * isChecked value.
	 */
	private void InitContainer(boolean isFocusable, boolean isFocusableInTouchMode, boolean isClickable, boolean isEnabled, boolean isSelected)
	{
		container = (LinearLayout)findViewById(R.id.exbutton_img);
		container.setGravity(Gravity.CENTER);
		container.setFocusable(isFocusable);
		container.setFocusableInTouchMode(isFocusableInTouchMode);
		container.setClickable(isClickable);
		container.setEnabled(isEnabled);
		container.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v)
			{
				setChecked(!_isChecked);
				performClick();
			}			
		});
		container.setSelected(isSelected);
	}
	/**
	 * Builds the view for the code constructors. The inflated layout depends on the flag, and
	 * toggleImg is assigned only for the toggle layout. For a plain button toggleImg therefore
	 * stays null, and setChecked leaves both the text and the state alone.
	 */
	private void Init(Context context, boolean isToggleButton)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate((isToggleButton ? R.layout.exbutton_toggle : R.layout.exbutton), this);
		if(isToggleButton)
			toggleImg = (ImageView)findViewById(R.id.exbutton_imgSwitcher);
		mText = (TextView)findViewById(R.id.exbutton_txt);
		mText.setTextColor(Color.BLACK);
		InitContainer(false,false,true,true,false);
		// Needs the container that InitContainer has just assigned. Called earlier, it would reach
		// a null field.
		setButtonColor(BUTTON_COLOR_RED);
		_isToggleButton = isToggleButton;
		// On a toggle this shows textOff, which is still null on this path, and the switch-off
		// image.
		setChecked(false);
		if(_isToggleButton)
		{
			toggleImg.setImageBitmap(Utilities.getBmpFromRes(this.getContext(),R.drawable.exbutton_switch_off));
			toggleImg.setScaleType(ImageView.ScaleType.CENTER);
		}
	}
	public ExButton(Context context, boolean isToggleButton)
	{
		super(context);
		Init(context,isToggleButton);		
	}
	public ExButton(Context context, String text, boolean isToggleButton)
	{
		super(context);
		Init(context,isToggleButton);		
		// Runs after Init, so the unchecked text set there does not overwrite it. On a toggle, the
		// next setChecked call replaces this text.
		if(text != null) mText.setText(text);
	}
	public ExButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);				
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ExButtonAttributes);
		// Read before inflating, because it chooses which layout is inflated.
		_isToggleButton = a.getBoolean(R.styleable.ExButtonAttributes_toggle, false);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate((_isToggleButton ? R.layout.exbutton_toggle : R.layout.exbutton), this);
		mText = (TextView)findViewById(R.id.exbutton_txt);
		// Looked up for both layouts. If the plain layout has no view with this id, toggleImg is
		// null and setChecked becomes a no-op.
		toggleImg = (ImageView)findViewById(R.id.exbutton_imgSwitcher);
		if(_isToggleButton)
		{
			toggleImg.setImageBitmap(Utilities.getBmpFromRes(this.getContext(),R.drawable.exbutton_switch_off));
			toggleImg.setScaleType(ImageView.ScaleType.CENTER);
		}
		textOn = (String)a.getText(R.styleable.ExButtonAttributes_textOn);
		textOff = (String)a.getText(R.styleable.ExButtonAttributes_textOff);
		// A toggle starts unchecked, so it shows textOff and ignores text. _isChecked stays
		// false because setChecked is not called here.
		CharSequence sequence = _isToggleButton ? textOff : a.getText(R.styleable.ExButtonAttributes_text);
		// Black is the default when the textColor attribute is absent.
		mText.setTextColor(a.getColor(R.styleable.ExButtonAttributes_textColor,Color.BLACK));
		if(a.getBoolean(R.styleable.ExButtonAttributes_marquee, false))
		{				
			mText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			mText.setSingleLine(true); 
			mText.setHorizontallyScrolling(true);
			// A marquee only scrolls while its TextView is selected, so it is selected here.
			mText.setSelected(true);
			mText.setHorizontalFadingEdgeEnabled(true);
		}
		// android:textSize is not part of ExButtonAttributes, so it is read raw from the attribute
		// set.
		String xmlProvidedValue = attrs.getAttributeValue("http://schemas.android.com/apk/res/android","textSize");
		if(xmlProvidedValue != null)
		{
			// A reference such as @dimen/size is read as that dimension. Otherwise only digits and
			// dots are kept, so "18sp" becomes 18. The unit is dropped and the number is applied as sp.
			int textSizeRes = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android","textSize",0);
			xmlProvidedValue = xmlProvidedValue.replaceAll("[^\\d\\.]+", ""); 
			if(textSizeRes != 0)
				mText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(textSizeRes));
			else
				mText.setTextSize(Float.parseFloat(xmlProvidedValue));
		}
		// These defaults match the code constructors: not focusable, clickable and enabled.
		// Boolean.parseBoolean yields true only for "true" in any letter case, so any other string
		// gives false.
		boolean isFocusable = false;
		boolean isFocusableInTouchMode = false;
		boolean isClickable = true;
		boolean isEnabled = true;
		xmlProvidedValue = attrs.getAttributeValue("http://schemas.android.com/apk/res/android","enabled");
		if(xmlProvidedValue != null)
			isEnabled = Boolean.parseBoolean(xmlProvidedValue);
		xmlProvidedValue = attrs.getAttributeValue("http://schemas.android.com/apk/res/android","focusable");
		if(xmlProvidedValue != null)
			isFocusable = Boolean.parseBoolean(xmlProvidedValue);
		xmlProvidedValue = attrs.getAttributeValue("http://schemas.android.com/apk/res/android","focusableInTouchMode");
		if(xmlProvidedValue != null)
			isFocusableInTouchMode = Boolean.parseBoolean(xmlProvidedValue);
		xmlProvidedValue = attrs.getAttributeValue("http://schemas.android.com/apk/res/android","clickable");
		if(xmlProvidedValue != null)
			isClickable = Boolean.parseBoolean(xmlProvidedValue);		
		boolean isSelected = a.getBoolean(R.styleable.ExButtonAttributes_selected,false);
		InitContainer(isFocusable,isFocusableInTouchMode,isClickable,isEnabled,isSelected);
		// A value outside 0–3, such as 5, makes setButtonColor return early. The container then
		// has no color background, and _color keeps its default of 0.
		setButtonColor(a.getInteger(R.styleable.ExButtonAttributes_color, BUTTON_COLOR_RED));
		a.recycle();
		// The text was read before recycle and is applied last.
		mText.setText(sequence);
	}
	@Override
	public void setVisibility(int visibility)
	{		
		// The container's visibility changes, while the ExButton's own visibility stays as it was.
		container.setVisibility(visibility);
	}
	public void setTextSize(float size)
	{
		mText.setTextSize(size);
	}
	public void setTypeface(Typeface typeFace)
	{
		mText.setTypeface(typeFace);		
	}
	
	@Override
	public void setEnabled(boolean isEnabled)
	{
		container.setEnabled(isEnabled);			
	}
	public void setText(String text) {
		mText.setText(text);
	}
	public String getText()
	{
		return mText.getText().toString();		
	}
	public void setTextOff(String text) {
		textOff = text;
	}
	public String getTextOff()
	{
		return textOff;		
	}
	public void setTextOn(String text) {
		textOn = text;
	}
	public String getTextOn()
	{
		return textOn;		
	}
	public boolean isToggleButton()
	{
		return _isToggleButton;
	}
	public int getButtonColor()
	{
		return _color;
	}
	public void setWidth(int width)
	{
		// Width is in pixels and height wraps the content. The params object is
		// LinearLayout.LayoutParams, reached through the inherited nested class name.
		container.setLayoutParams(new LayoutParams(width, LayoutParams.WRAP_CONTENT));		
	}
	public void setButtonColor(int value)
	{
		// For example, 2 selects the blue selector, while 4 or -1 returns before _color is stored.
		if(value<0||value>3) return;
		_color = value;
		switch (_color) {
		case BUTTON_COLOR_BLUE:
			container.setBackgroundResource(R.drawable.exbutton_blue_selector);
			break;
		case BUTTON_COLOR_GREEN:
			container.setBackgroundResource(R.drawable.exbutton_green_selector);
			break;
		case BUTTON_COLOR_RED:
			container.setBackgroundResource(R.drawable.exbutton_red_selector);
			break;
		case BUTTON_COLOR_YELLOW:
			container.setBackgroundResource(R.drawable.exbutton_yellow_selector);
			break;
		}
	}
	public boolean isChecked()
	{			
		return _isChecked;		
	}
	public void setChecked(boolean value)
	{
		// The state is not stored when there is no switch image, so isChecked stays false on a
		// plain button. Each call decodes a fresh bitmap through Utilities.
		if(toggleImg == null)return;
		_isChecked = value;
		if(_isChecked)
		{			
			mText.setText(textOn);
			toggleImg.setImageBitmap(Utilities.getBmpFromRes(this.getContext(),R.drawable.exbutton_switch_on));
		} else
		{
			mText.setText(textOff);
			toggleImg.setImageBitmap(Utilities.getBmpFromRes(this.getContext(),R.drawable.exbutton_switch_off));
		}
	}	
	public void setSelectivity()
	{		
		// These flags go on the ExButton itself, while clicks are handled by the inner container.
		setFocusable(true);
		setClickable(true);
		setFocusableInTouchMode(true);
	}
	public void setUnselective()
	{		
		setFocusable(false);
		setClickable(false);
		setFocusableInTouchMode(false);
	}
}
