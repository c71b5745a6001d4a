/*
 * Creates or restyles text views, buttons and edit texts with shared colours, padding and the body
 * text style. Each create method builds a new widget and then calls the matching style method, so
 * a change to styleTextView or styleButton reaches every widget made here.
 */
package com.evribex.presenter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evribex.R;
import com.evribex.utils.EvriBexTextStyles;

public class AppUIStyles
{
	public static TextView createStyledTextView(Context context, String textStr)
	{
		TextView textView = new TextView(context);
		textView.setText(textStr);
		styleTextView(textView);
		
		return textView;
	}
	
	/**
	 * The text is set before the input type. A positive maxLength replaces any existing filters
	 * with a single length filter; zero or a negative value leaves the current filters as they
	 * are.
	 */
	public static void styleEditText(String text, int maxLength, int inputType, EditText editText)
	{
		editText.setText(text);
    	editText.setInputType(inputType);
    	if (maxLength > 0)
    	{
    		InputFilter[] filterArray = new InputFilter[1];
    		filterArray[0] = new InputFilter.LengthFilter(maxLength);
    		editText.setFilters(filterArray);
    	}
	}
	
	public static Button createStyledButton(Context context, String title)
	{
		Button button = new Button(context);
		button.setText(title);
		button.setClickable(true);
        button.setBackgroundResource(R.drawable.button);
        styleButton(button);

		return button;
	}

	/**
	 * Starts from a normal styled button, then the given drawable replaces its default button
	 * background.
	 */
	public static Button createStyledButtonForPopup(Context context, String title, Drawable background)
	{
		Button button = createStyledButton(context, title);
		button.setTextColor(Color.WHITE);
		button.setGravity(Gravity.CENTER);
		// Make the padding zero so that the text is exactly in the middle and not lowered.
		button.setPadding(0, 0, 0, 0);
		button.setBackground(background);

		return button;
	}
	
	/**
	 * Sets only text and clickability; unlike createStyledButton, no background or text style is
	 * applied.
	 */
	public static void styleControlButton(String title, Button button)
	{
		button.setText(title);
		button.setClickable(true);
	}
	
	public static void styleTextView(TextView textView)
	{
		textView.setTextColor(Color.DKGRAY);
		// Padding is in pixels: left 5, top 5, right 10, bottom 5.
		textView.setPadding(5, 5, 10, 5);
		
		EvriBexTextStyles.applyTextStyleBody(textView);
		textView.setHorizontallyScrolling(false);
	}
	
	public static void styleButton(Button button)
	{
		EvriBexTextStyles.applyTextStyleBody(button);
	}
}
