/*
 * Reads and writes the single sign-on mode, stored as a numeric string in AppConfiguration.
 */
package com.evribex.model;

import com.evribex.utils.AppConfiguration;

public class CanvasSSO {
	
	public static String KEY_SSO_TOKEN = "token";
	public static int SSO_DISABLED = 0;
	public static int SSO_APPDIRECT = 1;
	public static int SSO_CANVAS = 2;
	public static int SSO_INVALID_CONFIG = 40000;
	
	public static int getSSO() {
		return Integer.parseInt(AppConfiguration.getSSOEnabled());
	}
	
	public static void setSSO(int sso) {
		AppConfiguration.setSSOEnabled(String.valueOf(sso));
	}
	
	public static void disableSSO() {
		// Only SSO_CANVAS mode is turned off here, and its stored password is cleared with it.
		if (getSSO() == SSO_CANVAS) {
			setSSO(SSO_DISABLED);
			AppConfiguration.setUserPassword("");
		}
	}
}
