/*
 * A LinearLayout that shows a checkbox image next to a text label, inflated from one layout. The
 * _isChecked flag picks the checked or unchecked drawable, and each change decodes a new bitmap. A
 * click goes through performClick, which flips the state before the standard click handling, so
 * listeners read the new state. Path and type are plain strings kept for callers and are not used
 * by the view.
 */
package ru.jalreno.android.extensions;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.jalreno.android.screenwifiholder.R;

public class ExCheckBox extends LinearLayout
{
	private LinearLayout containerExCheckbox;
	private boolean _isChecked;
	private TextView mText;
	private ImageView img;
	/**
	 * These strings are stored and returned unchanged, and this class never reads them itself.
	 */
	private String _path;
	private String _type;
	/**
	 * img is looked up before setChecked, which writes to it. A null text keeps whatever label the
	 * layout defines.
	 */
	public ExCheckBox(Context context, String text, boolean isChecked)
	{
		super(context);		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.excheckbox, this);
		containerExCheckbox = (LinearLayout)findViewById(R.id.containerExCheckbox);
		img = (ImageView)findViewById(R.id.img);
		mText = (TextView)findViewById(R.id.txt);
		mText.setTextColor(Color.BLACK);
		if(text != null) mText.setText(text);
		setChecked(isChecked);
		img.setScaleType(ImageView.ScaleType.CENTER);
	}	
	public ExCheckBox(Context context, AttributeSet attrs)
	{		
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.excheckbox, this);
		containerExCheckbox = (LinearLayout)findViewById(R.id.containerExCheckbox);
		img = (ImageView)findViewById(R.id.img);
		mText = (TextView)findViewById(R.id.txt);
		img.setScaleType(ImageView.ScaleType.CENTER);
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ExCheckboxAttributes);
		// This works only because img was found above.
		setChecked(a.getBoolean(R.styleable.ExCheckboxAttributes_checked, false));
		// The text is read before recycle and applied at the end of the constructor.
		CharSequence text = a.getText(R.styleable.ExCheckboxAttributes_text);
		mText.setTextColor(a.getColor(R.styleable.ExCheckboxAttributes_textColor,Color.BLACK));
		a.recycle();
		String xmlProvidedValue = attrs.getAttributeValue("http://schemas.android.com/apk/res/android","textSize");
		if(xmlProvidedValue != null)
		{
			// A reference such as @dimen/size is read as that dimension. Otherwise only digits and
			// dots are kept, so "14sp" becomes 14. The unit is dropped and the number is applied as sp.
			int textSizeRes = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android","textSize",0);
			xmlProvidedValue = xmlProvidedValue.replaceAll("[^\\d\\.]+", ""); 
			if(textSizeRes != 0)
				mText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(textSizeRes));
			else
				mText.setTextSize(Float.parseFloat(xmlProvidedValue));
		}
		// Gravity is applied to the inner container. Integer.decode accepts the 0x form, so "0x11"
		// gives 17, but a name such as "center" throws NumberFormatException.
		xmlProvidedValue = attrs.getAttributeValue("http://schemas.android.com/apk/res/android","gravity");
		if(xmlProvidedValue != null)
		{
			// A compiled layout gives the flags as hex, e.g. 0x00000011 for center.
			containerExCheckbox.setGravity(Integer.decode(xmlProvidedValue)); 
		}
		mText.setText(text);
	}
	/**
	 * The state flips first, so the OnClickListener run by super.performClick sees it. The method
	 * returns super's result.
	 */
	@Override
	public boolean performClick()
	{
		setChecked(!_isChecked);
		return super.performClick();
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
		// Only the inner container is enabled or disabled.
		containerExCheckbox.setEnabled(isEnabled);			
	}
	public void setText(String text) {
		mText.setText(text);
	}
	public String getText()
	{
		return mText.getText().toString();		
	}
	public String getPath()
	{				
		return _path;		
	}
	public void setPath(String value)
	{		
		_path = value;		
	}
	public String getType()
	{		
		return _type;		
	}
	public void setType(String value)
	{	
		_type = value;		
	}	
	public boolean isChecked()
	{			
		return _isChecked;		
	}
	/**
	 * The state is stored before the image is chosen, and a fresh bitmap is decoded on every call,
	 * even when the value is unchanged.
	 */
	public void setChecked(boolean value)
	{
		_isChecked = value;		
		if(_isChecked)
		{
			img.setImageBitmap(Utilities.getBmpFromRes(this.getContext(),R.drawable.checkbox_checked));
		} else
		{
			img.setImageBitmap(Utilities.getBmpFromRes(this.getContext(),R.drawable.checkbox_unchecked));
		}
	}	
	public void setSelectivity()
	{		
		// These flags are set on the ExCheckBox itself.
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
