/*
 * Callback pair reporting a sync's outcome, each receiving its ResponseStatus.
 */
package com.evribex.network;

public interface SyncItemInterface 
{
	void syncFailure(ResponseStatus oStatus);
	void syncSuccess(ResponseStatus oStatus);
}
