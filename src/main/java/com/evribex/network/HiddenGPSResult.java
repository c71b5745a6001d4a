/*
 * Turns a location fix into the text stored in a hidden GPS field's ResponseData;
 * CanvasLocationListener uses it, and it also serves as a CanvasLocationTools result. gotLocation
 * decides whether accuracy was met, and setGPSResult writes the text. setGPSResult then removes
 * the field from the app-wide list of visited hidden GPS fields.
 */
package com.evribex.network;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.evribex.model.AppEnvironment;
import com.evribex.model.ResponseData;
import com.evribex.view.activity.CanvasSheetActivity;

public class HiddenGPSResult extends CanvasLocationTools.CanvasLocationResult
{
	private ResponseData _responseData;
	private boolean fieldNeedsAccuracy;
	private double fieldAccuracy;

	Context context;
	
	public HiddenGPSResult( ResponseData responseData, boolean fieldNeedsAccuracy, 
			double fieldAccuracy, Context context )
	{
		this._responseData			= responseData;
		this.fieldNeedsAccuracy 	= fieldNeedsAccuracy;
		this.fieldAccuracy			= fieldAccuracy;
		this.context 				= context;
	}

	private void setGPSResult( Context context, Location location, boolean accuracyReached )
	{		
		// A null location gives "Location Not Found", and a fix that misses the accuracy gives
		// "Location Accuracy Not Met".
		String gpsResult = ( location != null ) ?
				( (accuracyReached ) ? 
						CanvasSheetActivity.locationToText( location ) : "Location Accuracy Not Met" ) :
							"Location Not Found";

		if( _responseData != null ) 
		{
			/*
			 * If the field has already been auto-gathered, don't overwrite it.
			 * But if the field was never auto-gathered, set it with any decent result we got.
			 */
			if( TextUtils.isEmpty( _responseData.getEntryValue() ) || 
					!_responseData.getEntryValue().contains( "Lat" ) )
			{
				_responseData.setEntryValue(gpsResult );
			}
			AppEnvironment.getInstance().m_visitedHiddenGPSFields.remove( _responseData );
		}
	}

	@Override
	public void gotLocation(Location location)
	{
		// nothing to update without a response to write into
		if ( _responseData == null )
		{
			return;
		}

		// Accuracy is met when none is required, or when the fix's accuracy is at most
		// fieldAccuracy. With fieldAccuracy 50, a 50 m fix passes and a 50.1 m fix fails.
		boolean accuracyReached = ( ( location != null && ( !fieldNeedsAccuracy || 
									!(location.getAccuracy() > fieldAccuracy) ) ) ?
									true : false );

		setGPSResult(context, location, accuracyReached);
	}
}
