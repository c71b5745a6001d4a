/*
 * Contract for a drawing surface that a screen can load bitmaps into, read back, clear, recolour
 * and check for changes, with the drawn bounds and pause and resume hooks tied to the host's
 * lifecycle.
 */
package com.evribex.view.activity;

import android.graphics.Bitmap;

public interface DrawableSurface
{
	enum SurfaceFlags
	{
		DEFAULT,
		SAMSUNG,
		SIGNATURE,
		IMAGE_UNDERLAY
	}
	
	void setFlags(SurfaceFlags flag);

	int getBoundTop();
	int getBoundBottom();
	int getBoundLeft();
	int getBoundRight();
	
	Bitmap getBitmap();
	void load(Bitmap frameBuffBmp);
	void loadBgImage(String bitmapPath);
	void loadBgImage(Bitmap bmp);
	void clearAndSetClean();
	void changeColor(int argb);
	int getExtraSpaceUsed();
	boolean isSurfaceDirty();
	boolean startedDirty();
	void onPause();
	void onResume();

}
