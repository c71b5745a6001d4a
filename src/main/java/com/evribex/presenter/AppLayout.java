/*
 * Builds the app's screen frame in code. getScreenLayoutWithSpacer inflates a background layout
 * and places a black header bar at the top, sized to the action bar height. The caller's view goes
 * below the header and takes the remaining height, either directly or inside a padded scroll view.
 * Sheet views are vertical bordered containers with an optional blue title and a 1-pixel rule
 * beneath it. The header can show a configured logo from the image store and a menu button wired
 * to the caller's listener. The public static sizes are raw pixel counts shared by these builders,
 * and dp values are converted through the default display's metrics.
 */
package com.evribex.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evribex.R;
import com.evribex.helper.BitmapHelper;
import com.evribex.helper.UIHelper;
import com.evribex.utils.AppConfiguration;
import com.evribex.utils.EvriBexTextStyles;
import com.evribex.utils.ImageDB;
import com.evribex.xml.ImageData;

public class AppLayout
{
	private static final String TAG_NAME = "AppLayout";
	public static int headerHeight = 70;
	public static int headerImageHeight = 50;
	/**
	 * Padding on each side of every header image, so the menu container's height works out to 50 +
	 * 2 * 10 = 70 pixels with the default values.
	 */
	public static int headerImagePadding = 10;
	public static int appIconHeight = 80;
	public static int sheetPadding = 10;
	public static int titlePadding = 5;
	public static int generalSpacing = 10;
	
	/**
	 * Inflating with a null root and attachToRoot false returns a detached layout with no parent
	 * params, which is why callers set its layout params themselves; each call yields a new
	 * instance.
	 */
	public static LinearLayout getBackgroundLayout(Context context) {
        LayoutInflater inflater =
        		(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        LinearLayout linear = (LinearLayout)inflater.inflate(
        		R.layout.linear_with_fixed_focus, null, false);
        return linear;
	}
	// Builds the screen: a header bar on top and the given view below it, optionally
	// wrapped in a scroll view.
	public static LinearLayout getScreenLayoutWithSpacer(Context context, View view, 
			final boolean showHomeButton, View.OnClickListener menuClick,
			boolean scrollView)
	{
        LinearLayout background = getBackgroundLayout(context);

		// The scroll view is created and padded on every call but is only attached when scrollView
		// is true and view is non-null.
		ScrollView mainScrollView = new ScrollView(context);
		mainScrollView.setPadding(sheetPadding, sheetPadding, sheetPadding, sheetPadding);
		// fillViewport stretches content that is shorter than the screen to the scroll view's full
		// height.
		mainScrollView.setFillViewport(true);
		//noinspection ResourceType
		mainScrollView.setId(R.id.appLayoutScrollView);

        background.setPadding(0, 0, 0, 0);
        background.setGravity(Gravity.CENTER_HORIZONTAL);

		// create the header ("title" bar)
        LinearLayout headerLayout = createHeader(context, showHomeButton, menuClick);
		int height = UIHelper.getActionBarHeightPixels(context);
		LinearLayout.LayoutParams headerLayoutParams =
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, height);
		// Weight 0 keeps the header at its fixed height, so only the content below it receives the
		// leftover space.
		headerLayoutParams.weight = 0;
		background.addView(headerLayout, headerLayoutParams);
		
        // With a null view the result holds only the header bar.
        if (view != null)
        {
	        if (scrollView)
	        {
	        	// TableRow.LayoutParams extends LinearLayout.LayoutParams, so a height of 0 with
	        	// weight 1 makes the content fill all vertical space left under the header.
	        	TableRow.LayoutParams scrollViewParams = 
					new TableRow.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 0);
				
				scrollViewParams.weight = 1.0f;

		        // The child wraps its own height, so it can grow taller than the viewport and be
		        // scrolled.
		        mainScrollView.addView(view, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		        background.addView(mainScrollView, scrollViewParams);
	        }
	        else
	        {
	        	TableRow.LayoutParams scrollViewParams = 
						new TableRow.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 0);
					
					scrollViewParams.weight = 1.0f;

			    background.addView(view, scrollViewParams);
	        }
        }

		// The background fills its parent in both directions.
		TableRow.LayoutParams rowParams =
				new TableRow.LayoutParams();
		rowParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		rowParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        background.setLayoutParams(rowParams);
		return background;
	}
	
	/*
	 * The sheet view is the white portion of the sheet (screen) where the title of the "subsection"
	 * is displayed and the fields are laid out beneath the title.
	 */
	public static LinearLayout getSheetView(Context context, String title) {
		return getSheetView(context, title, false, false);
	}
	public static LinearLayout getSheetView(Context context, String title, boolean blueText,
			boolean hideTitle)
	{
        LinearLayout view = new LinearLayout(context);

        // Grey border with a white background, so viewed content looks like a sheet of paper.
        view.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_sheet));

        view.setOrientation(LinearLayout.VERTICAL);

        TableRow.LayoutParams rowParams =
                new TableRow.LayoutParams();
        rowParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        rowParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        view.setLayoutParams(rowParams);

        // Precondition: title must be non-null. An empty title or hideTitle leaves the sheet
        // without a title and rule.
        if (title.length() > 0 && !hideTitle)
		{
			TextView titleText = getTitleTextView(context, title, blueText);
			view.addView(titleText);

			View line = getLineUnderTitle(context);
			view.addView(line);
		}
				
		return view;
	}

	public static View getLineUnderTitle(Context context)
	{
		TableRow.LayoutParams rowParams = new TableRow.LayoutParams();
		// A 1-pixel-high line drawn in the same blue as the title text.
		rowParams.height = 1;
		View toReturn = new View(context);
		toReturn.setBackgroundColor(Color.argb(255, 46, 113, 146));
		toReturn.setLayoutParams(rowParams);
		return toReturn;
	}
	public static TextView getTitleTextView(Context context, String title, 
											boolean blueText)
	{
		TextView titleText = new TextView(context);
    	titleText.setText(title);
        // blueText only chooses centred or left alignment; the text colour below is the same blue
        // either way.
        if (blueText)
            titleText.setGravity(Gravity.CENTER_HORIZONTAL);
        else
            titleText.setGravity(Gravity.LEFT);
    	titleText.setTextColor(Color.argb(255, 46, 113, 146));
    	EvriBexTextStyles.applyTextStyleH3(titleText);
    	titleText.setHorizontallyScrolling(false);
    	// Bottom padding separates the title text from the rule added after it.
    	titleText.setPadding(0, 0, 0, titlePadding);
    	
    	return titleText;	
	}
	
	/*
	 * Loads the custom logo image, scaled to 42dp, or returns null if there is none.
	 */
	public static Bitmap getHeaderLogo(Context context) {
		Bitmap image = null;

		// get the custom logo image:
		long imageId = 0;
		// Any exception from reading the configuration is ignored and leaves imageId at 0, so no
		// logo is loaded and null is returned.
		try {
			imageId = AppConfiguration.getCustomLogo();
		}
		catch (Exception e)
		{
		}
		if (imageId > 0)
		{
            ImageData logoFromDB = null;

        	logoFromDB = ImageDB.getImageData(imageId);
        	if (logoFromDB != null)
        	{
                DisplayMetrics metrics = getDisplayMetrics(context);
                // For example, at a density of 2.0, 42dp becomes 84 pixels, and 84 is passed as
                // both dimensions to the scaler.
                double logoVerticalDimens = dpToPixels(metrics, 42);

                Bitmap imageFromDB =
						BitmapFactory.decodeByteArray(logoFromDB.data, 0, logoFromDB.data.length);
				image = BitmapHelper.scaleBitMap(imageFromDB, logoVerticalDimens, logoVerticalDimens);
            }
		}
		return image;
	}
	
	/*
	 * The header is the bar present at the top of every screen in this application.
	 * It can show the logo and a menu button.
	 */
	public static LinearLayout createHeader(Context context, 
			final boolean showHMain, View.OnClickListener clickMenu)
	{
		LinearLayout header = new LinearLayout(context);
		header.setBackgroundColor(context.getResources().getColor(R.color.black));
		header.setOrientation(LinearLayout.HORIZONTAL);

        TableRow.LayoutParams rowParams =
                new TableRow.LayoutParams();
        rowParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        header.setLayoutParams(rowParams);

        // The image view is added even when getHeaderLogo returns null, leaving an empty padded
        // view in the header.
        if (showHMain) {
			Bitmap image = getHeaderLogo(context);
            ImageView mainMenuImage = new ImageView(context);
            mainMenuImage.setTag(View.generateViewId());
            mainMenuImage.setImageBitmap(image);
			mainMenuImage.setPadding(headerImagePadding, headerImagePadding,
					 								headerImagePadding, headerImagePadding);

            header.addView(mainMenuImage);
        }
		
		if (clickMenu != null) {
			// The menu icon is decoded from resources on every call and scaled to a square of
			// headerImageHeight pixels with filtering.
			Bitmap menuButton = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.menu_button_new);
            menuButton = Bitmap.createScaledBitmap(menuButton, headerImageHeight,
                    headerImageHeight, true);

            RelativeLayout menu = new RelativeLayout(context);
			// Right gravity on a full-width RelativeLayout pushes the menu button to the right end
			// of the header.
			menu.setGravity(Gravity.RIGHT);
			menu.setLayoutParams(new RelativeLayout.LayoutParams(
										ViewGroup.LayoutParams.FILL_PARENT,
                                        headerImageHeight + 2 * headerImagePadding));

			ImageView btnIcon = new ImageView(context);
            // generateViewId gives an id that does not clash with other generated ids.
            btnIcon.setId(View.generateViewId());
            btnIcon.setImageBitmap(menuButton);
			btnIcon.setOnClickListener(clickMenu);
			btnIcon.setPadding(
					   			headerImagePadding, headerImagePadding,
					   			headerImagePadding, headerImagePadding);
			
			menu.addView(btnIcon);
			
			header.addView(menu);
		}
		
		return header;
	}
	
	public static DisplayMetrics getDisplayMetrics(Context context) {
		DisplayMetrics displayMetrics = new DisplayMetrics();

		// Metrics come from the window manager's default display, not from the context's
		// resources.
		WindowManager window = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		window.getDefaultDisplay().getMetrics(displayMetrics);
		return displayMetrics;
	}

	public static int dpToPixels(Context context, int dp)
	{
		return dpToPixels(getDisplayMetrics(context), dp);
	}
	private static int dpToPixels(DisplayMetrics displayMetrics, int dp) {
		// The result is rounded up; for example, 5dp at a density of 1.5 is 7.5, which becomes 8
		// pixels.
		return (int)Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics));
	}
}
