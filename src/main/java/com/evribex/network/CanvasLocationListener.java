/*
 * Waits for one platform location fix that is accurate enough, writes it through HiddenGPSResult,
 * then unregisters itself. The constructor schedules a LocationTimer to run after timeoutLength
 * milliseconds. onLocationChanged accepts a fix only when its accuracy is strictly below the
 * threshold, cancels that timer and calls handleGotLocation. Listeners share GPSService's
 * mLocationListeners list, and the service stops itself once the last listener has removed itself.
 */
package com.evribex.network;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.evribex.model.ResponseData;
import com.evribex.service.GPSService;

import java.util.Timer;

public class CanvasLocationListener implements LocationListener
{
	LocationManager 	locationManager;
	boolean 			accuracyRequired;
	double 				accuracy;
	Timer 				gpsTimeoutTimer;
	public ResponseData _responseData;

	public GPSService context;


	public CanvasLocationListener( int timeoutLength, double acc, ResponseData responseData,
			LocationManager locMgr, boolean accuracyReq, GPSService context )
	{		
		this.accuracy 		= acc;
		this._responseData 	= responseData;
		this.locationManager= locMgr;
		this.context		= context;
		accuracyRequired 	= accuracyReq;
		
		gpsTimeoutTimer = new Timer();
		gpsTimeoutTimer.schedule( new LocationTimer( this, this.locationManager, this.accuracyRequired, this.accuracy ), timeoutLength );		
	}

	public void handleGotLocation(Location location)
	{
		HiddenGPSResult gpsResult = new HiddenGPSResult( _responseData, accuracyRequired, accuracy, context );
		gpsResult.gotLocation(location);

		locationManager.removeUpdates(this);

		context.mLocationListeners.remove(this);
		// With two listeners registered, the first one to finish leaves a size of 1 and the
		// service keeps running; the second leaves 0 and stops it.
		boolean allListenersAreDone = (context.mLocationListeners.size() < 1);
		if (allListenersAreDone)
		{
			context.stopSelf();
		}
	}
	
    @Override
    public void onLocationChanged(Location location) {
    	// A null location goes straight through, so the field gets "Location Not Found".
    	if( location == null ) {
    		handleGotLocation(location);
    	}
    	else {
	        float curLocAccuracy = location.getAccuracy();
	        if (curLocAccuracy < accuracy) {
	        	gpsTimeoutTimer.cancel();
	        	handleGotLocation(location);
	        }
    	}
    }

    @Override
    public void onProviderDisabled(String provider) {}
    @Override
    public void onProviderEnabled(String provider) {}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}
};
