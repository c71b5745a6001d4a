/*
 * Holds the five address parts that EntryGroup.getGroupAddress fills and getAddressString joins.
 * Each part starts as an empty string, but the setters store null as given, and setAddress
 * receives the raw response value.
 */
package com.evribex.model;

import java.io.Serializable;

public class EntryGroupAddress implements Serializable {
	private String _address = "";
	private String _address2 = "";
	private String _state = "";
	private String _city = "";
	private String _zip = "";
	
	public String getAddress() {
		return this._address;
	}

	public void setAddress(String _address) {
		this._address = _address;
	}

	public String getAddress2() {
		return this._address2;
	}

	public void setAddress2(String _address2) {
		this._address2 = _address2;
	}

	public String getCity() {
		return this._city;
	}

	public void setCity(String _city) {
		this._city = _city;
	}

	public String getState() {
		return this._state;
	}

	public void setState(String _state) {
		this._state = _state;
	}

	public String getZip() {
		return this._zip;
	}

	public void setZip(String _zip) {
		this._zip = _zip;
	}
}
