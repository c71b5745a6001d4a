/*
 * IOException subclass with the fixed message "Canceled Sync", so IOException handlers catch it.
 */
package com.evribex.error;

import java.io.IOException;

public class SyncDisconnectedError extends IOException {

	private static final long serialVersionUID = 5199739066841459480L;

	public SyncDisconnectedError(){
		super("Canceled Sync");
	}
}
