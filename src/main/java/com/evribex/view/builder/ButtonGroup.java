/*
 * A row of up to four icon-and-label buttons that works as a single-choice selector and is
 * configured from XML attributes. Every constructor calls init. init finds the four buttons and
 * their child views, reads the attributes into the count and tint fields, hides the unused buttons
 * and wires the clicks. A click reports its position to the registered listener and then calls
 * setSelected, which repaints all four buttons and stores the choice that getSelected returns.
 */
package com.evribex.view.builder;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.DrawableCompat;

import com.evribex.R;

public class ButtonGroup extends LinearLayout
{
	/**
	 * init fills slots 0 to 3 once. Buttons past the configured count stay in the arrays but
	 * hidden, so loops over all four still reach them.
	 */
	View[] buttons = new View[4];
	Context context;
	ImageView[] images = new ImageView[4];
	TextView[] textViews = new TextView[4];
	private int buttonCount;
	int defaultBorderTint;
	int defaultImageTint;
	private OnPositionChangedListener onPositionChangedListener;
	private int selected;
	int selectedBorderTint;
	int selectedImageTint;
	
	public ButtonGroup(final Context context) throws Exception
	{
		super(context);
		
		this.context = context;
		init(null);
	}
	
	public ButtonGroup(final Context context, @Nullable final AttributeSet attrs) throws Exception
	{
		super(context, attrs, 0);
		
		this.context = context;
		init(attrs);
	}
	
	public ButtonGroup(final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr) throws Exception
	{
		super(context, attrs, defStyleAttr, 0);
		
		this.context = context;
		init(attrs);
	}
	
	public ButtonGroup(final Context context, final AttributeSet attrs, final int defStyleAttr,
	                   final int defStyleRes) throws Exception
	{
		super(context, attrs, defStyleAttr, defStyleRes);
		
		this.context = context;
		init(attrs);
	}
	
	/**
	 * Order matters here. The views must be found before getAttributes writes icons and text into
	 * them, and the tints must be read before the final setSelected paints with them.
	 */
	public void init(final AttributeSet attrs) throws Exception
	{
		inflate(getContext(), R.layout.button_group, this);
		
		buttons[0] = findViewById(R.id.button1);
		buttons[1] = findViewById(R.id.button2);
		buttons[2] = findViewById(R.id.button3);
		buttons[3] = findViewById(R.id.button4);
		
		images[0] = buttons[0].findViewById(R.id.image);
		images[1] = buttons[1].findViewById(R.id.image);
		images[2] = buttons[2].findViewById(R.id.image);
		images[3] = buttons[3].findViewById(R.id.image);
		
		textViews[0] = buttons[0].findViewById(R.id.text);
		textViews[1] = buttons[1].findViewById(R.id.text);
		textViews[2] = buttons[2].findViewById(R.id.text);
		textViews[3] = buttons[3].findViewById(R.id.text);
		
		getAttributes(attrs);
		
		setButtonCount();
		
		
		for (int i = 0; i < 4; i++)
		{
			
			// Mutating gives each background and icon its own drawable state. Without it, the
			// tints set later in setSelected could also change other views that share the same
			// resource.
			buttons[i].getBackground().mutate();
			images[i].getDrawable().mutate();
			
			final int x = i;
			buttons[i].setOnClickListener(new View.OnClickListener()
			{
				@Override public void onClick(final View view)
				{
					// x is a per-button copy of the loop index. The listener hears the new
					// position before the colours change.
					onPositionChangedListener.onPositionChanged(x);
					setSelected(x);
				}
			});
			// Only labels that have text are forced visible. Empty labels keep the visibility
			// given in the layout.
			if (!TextUtils.isEmpty(textViews[i].getText().toString()))
				textViews[i].setVisibility(VISIBLE);
		}
		setSelected(selected);
	}
	
	private void getAttributes(final AttributeSet attrs)
	{
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ButtonGroup, 0, 0);
		
		try
		{
			// The indices are positions in the ButtonGroup styleable. 0 is the count (default 2),
			// 1 to 4 the icons, 5 to 8 the labels, 9 and 10 the default border and icon tints, 11
			// and 13 the selected border and icon tints, and 12 the initial selection (default 0).
			images[0].setImageResource(a.getResourceId(1,
					R.drawable.ic_check_black_24dp));
			images[1].setImageResource(a.getResourceId(2,
					R.drawable.ic_check_black_24dp));
			images[2].setImageResource(a.getResourceId(3,
					R.drawable.ic_check_black_24dp));
			images[3].setImageResource(a.getResourceId(4,
					R.drawable.ic_check_black_24dp));
			
			textViews[0].setText(a.getNonResourceString(5));
			textViews[1].setText(a.getNonResourceString(6));
			textViews[2].setText(a.getNonResourceString(7));
			textViews[3].setText(a.getNonResourceString(8));
			
			buttonCount = a.getInt(0, 2);
			
			selected = a.getInt(12, 0);
			defaultBorderTint = context.getResources().getColor(a.getResourceId(9,
					R.color.black));
			selectedBorderTint = context.getResources().getColor(a.getResourceId(11,
					R.color.colorPrimary));
			defaultImageTint = context.getResources().getColor(a.getResourceId(10,
					R.color.black));
			selectedImageTint = context.getResources().getColor(a.getResourceId(13,
					R.color.colorPrimary));
		}
		
		finally
		{
			a.recycle();
		}
	}
	
	/**
	 * A count of 3 hides only the fourth button, and a count of 2 hides the third and fourth.
	 * Anything above 4 shows all four. A count below 2 throws after this, so construction fails.
	 */
	public void setButtonCount() throws Exception
	{
		if (buttonCount < 4)
			buttons[3].setVisibility(GONE);
		if (buttonCount < 3)
			buttons[2].setVisibility(GONE);
		if (buttonCount < 2)
			throw new Exception("Button count of " + buttonCount + " not supported");
		
	}
	
	/**
	 * Every button is first reset to the default tints, then the chosen one gets the selected
	 * tints. Labels use the icon tint. The index must be 0 to 3 or the array access throws.
	 */
	public void setSelected(final int selected)
	{
		this.selected = selected;
		for (int i = 0; i < 4; i++)
		{
			images[i].setColorFilter(defaultImageTint);
			textViews[i].setTextColor(defaultImageTint);
			DrawableCompat.setTintMode(buttons[i].getBackground(), PorterDuff.Mode.SRC_ATOP);
			DrawableCompat.setTint(buttons[i].getBackground(), defaultBorderTint);
		}
		DrawableCompat.setTint(buttons[this.selected].getBackground(), selectedBorderTint);
		images[this.selected].setColorFilter(selectedImageTint);
		textViews[this.selected].setTextColor(selectedImageTint);
	}
	
	public int getSelected()
	{
		return selected;
	}
	
	public void setOnPositionChangedListener(
			final OnPositionChangedListener onPositionChangedListener)
	{
		this.onPositionChangedListener = onPositionChangedListener;
	}
	
	public interface OnPositionChangedListener
	{
		void onPositionChanged(int position);
	}
}
