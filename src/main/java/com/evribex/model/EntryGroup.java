/*
 * Tags form entries with their role in a postal address, chosen from keywords in the entry label,
 * and rebuilds one address string from response values that share a group id. setGroupInfo is
 * called entry by entry with one shared EntryGroup: a first-line address entry starts a group
 * keyed by its own entry id, and later address parts passed with the same object join that group.
 * getAddressString then takes the first-line value and searches the other responses for each
 * remaining part.
 */
package com.evribex.model;

import com.evribex.utils.CanvasUtils;

import java.io.Serializable;
import java.util.Vector;

public class EntryGroup implements Serializable {

	private long _id;
	private GroupType _type;
	private EntryType _entryType;

	public EntryGroup() {
		this._id = 0;
		this._type = GroupType.UNKNOWN;
		this._entryType = EntryType.UNKNOWN;
	}

	public EntryGroup(long id, GroupType type, EntryType entryType) {
		this._id = id;
		this._type = type;
		this._entryType = entryType;
	}

	public long getGroupID() {
		return this._id;
	}

	public void setGroupID(long id) {
		this._id = id;
	}
	
	public GroupType getGroupType() {
		return this._type;
	}

	public void setGroupType(GroupType type) {
		this._type = type;
	}

	public EntryType getEntryType() {
		return this._entryType;
	}

	public void set_entryType(EntryType entryType) {
		this._entryType = entryType;
	}
	
	/**
	 * Reads and changes group: an ADDRESS_ADDRESS1 entry overwrites its id and type, so a city
	 * entry passed afterwards gets that id. Until the first such entry the type is UNKNOWN and
	 * nothing is set; entries whose role is UNKNOWN are also left untouched. Each tagged entry
	 * gets its own new EntryGroup.
	 */
	public static void setGroupInfo(Entry entry, EntryGroup group) {
		EntryType entryType = getEntryType(entry);
		
		if (entryType == EntryType.ADDRESS_ADDRESS1) {
			// The entry id must be numeric text, or Long.parseLong throws NumberFormatException.
			group.setGroupID(Long.parseLong(entry.getEntryID()));
			group.setGroupType(GroupType.ADDRESS);
		}
	
		if (group.getGroupType() == GroupType.UNKNOWN) {
			return;
		}
		
		if (entryType != EntryType.UNKNOWN) {
			entry.setEntryGroup(new EntryGroup(group.getGroupID(), group.getGroupType(), entryType));
		}
	}
	
	/*
	 * Recognizes an address field by matching the field label. This method
	 * can be used to determine the role of an entry within a data group.
	 */
	public static EntryType getEntryType(Entry entry) {
		if (!CanvasUtils.isEmpty(entry.getEntryLabel())) {
			// Tests run in order on the lowercased label and the first match wins: "Street Address
			// 2" fails the first test because it contains 2 and matches the second, giving
			// ADDRESS_ADDRESS2; "City/State" gives ADDRESS_CITY; "Email Address" matches nothing
			// and stays UNKNOWN.
			String entryLabel = entry.getEntryLabel().toLowerCase();

			if (
					(entryLabel.equals("address")
					|| entryLabel.startsWith("address ")
					|| entryLabel.endsWith(" address")
					|| entryLabel.contains(" address ")
					|| entryLabel.contains("line 1")
					|| entryLabel.contains("street"))
					&& (!entryLabel.contains("2") && !entryLabel.contains("web") && !entryLabel.contains("email") && !entryLabel.contains("e-mail"))
					) {
				return EntryType.ADDRESS_ADDRESS1;
			} else if (
					(entryLabel.contains("address") || entryLabel.contains("line") || entryLabel.contains("street"))
					&& entryLabel.contains("2")
					&& (!entryLabel.contains("web") && !entryLabel.contains("email") && !entryLabel.contains("e-mail"))
					) {
				return EntryType.ADDRESS_ADDRESS2;
			} else if (entryLabel.contains("city") || entryLabel.contains("locality") || entryLabel.contains("town") || entryLabel.contains("region")) {
				return EntryType.ADDRESS_CITY;
			} else if (entryLabel.contains("state") || entryLabel.contains("province") || entryLabel.contains("county") || entryLabel.contains("territory")) {
				return EntryType.ADDRESS_STATE;
			} else if (entryLabel.contains("zip") || entryLabel.contains("postal code") || entryLabel.contains("postcode")) {
				return EntryType.ADDRESS_ZIP;
			}
		}

		return EntryType.UNKNOWN;
	}
	
	/**
	 * Joins the parts with single spaces and skips empty ones, e.g. first line "A", empty second
	 * line, city "B", state "C", zip "D" gives "A B C D"; a null first-line value starts the
	 * string empty, which leaves a leading space.
	 */
	public static String getAddressString(ResponseData entry, Vector<ResponseData> allEntries) {
		EntryGroupAddress address = getGroupAddress(entry, allEntries);
		String addressString = address.getAddress() != null ? address.getAddress().trim() : "";
		
		if (!CanvasUtils.isEmpty(address.getAddress2())) {
			addressString += " " + address.getAddress2().trim();
		}
		
		if (!CanvasUtils.isEmpty(address.getCity())) {
			addressString += " " + address.getCity().trim();
		}
		
		if (!CanvasUtils.isEmpty(address.getState())) {
			addressString += " " + address.getState().trim();
		}

		if (!CanvasUtils.isEmpty(address.getZip())) {
			addressString += " " + address.getZip().trim();
		}

		return addressString;
	}
	
	public static EntryGroupAddress getGroupAddress(ResponseData entry, Vector<ResponseData> allEntries) {
		// The passed entry must already carry an EntryGroup, as must every element of allEntries
		// that getEntryValue examines.
		long groupID = entry.getEntry().getEntryGroup().getGroupID();
		EntryGroupAddress address = new EntryGroupAddress();
		address.setAddress(entry.getValue());
		address.setAddress2(getEntryValue(groupID, EntryType.ADDRESS_ADDRESS2, allEntries));
		address.setCity(getEntryValue(groupID, EntryType.ADDRESS_CITY, allEntries));
		address.setState(getEntryValue(groupID, EntryType.ADDRESS_STATE, allEntries));
		address.setZip(getEntryValue(groupID, EntryType.ADDRESS_ZIP, allEntries));
		return address;
	}

	/**
	 * Stops at the first entry with the matching group id and role, returning "" when that entry's
	 * value is blank even if a later match has text.
	 */
	private static String getEntryValue(long groupID, EntryType entryType, Vector<ResponseData> allEntries) {
		String entryValue = "";
		for (ResponseData entry : allEntries) {
			if (entry.getEntry().getEntryGroup().getGroupID() == groupID
					&& entry.getEntry().getEntryGroup().getEntryType() == entryType) {
				if (entry.getValue() != null && entry.getValue().trim().length() > 0) {
					entryValue = entry.getValue().trim();
				}

				break;
			}
		}

		return entryValue;
	}
	
	/**
	 * Package-private, so only classes in this package can name group types.
	 */
	enum GroupType {
		UNKNOWN,
		ADDRESS
	};
	
	public enum EntryType {
		UNKNOWN,
		ADDRESS_ADDRESS1,
		ADDRESS_ADDRESS2,
		ADDRESS_CITY,
		ADDRESS_STATE,
		ADDRESS_ZIP
	}
}
