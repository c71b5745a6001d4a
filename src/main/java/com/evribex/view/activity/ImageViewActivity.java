/*
 * Intercepts the Clear and Edit menu items of the read-only image screen and passes every other
 * item to DrawableSurfaceActivity unchanged.
 */
package com.evribex.view.activity;

import android.content.Intent;
import android.view.MenuItem;

import com.evribex.R;
import com.evribex.CanvasConstants;

/**
 * Shows the image of a photo, drawing or signature field without the drawing tools.
 * DrawableSurfaceActivity hides those tools for this class and, for an editable field, shows
 * Clear, Edit and Photo instead. Photo opens Change Photo and Delete Photo, which the parent
 * already handles.
 */
public class ImageViewActivity extends DrawableSurfaceActivity {

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.clearField) {
			// Clearing the field removes its image, the same way as Delete Photo.
			return super.onOptionsItemSelected(menu.findItem(R.id.deletePhoto));
		} else if (id == R.id.edit) {
			// Draw on the photo in the editor. Its OK result is passed back to the caller by
			// DrawableSurfaceActivity.onActivityResult (request 13).
			Intent intent = new Intent(this, DrawableSurfaceActivity.class);
			// Copies all of this screen's extras into the editor's intent, so the editor starts
			// with the same inputs this screen received.
			intent.putExtras(getIntent());
			startActivityForResult(intent, CanvasConstants.Activity.DRAWABLE);
			return true;
		}
		// All other items go to the parent handler, including Photo and its submenu.
		return super.onOptionsItemSelected(item);
	}
}
