/*
 * Keeps forms in one list ordered by displayed name and then by version, and makes every change
 * under the list's own lock. addForm replaces an older entry with the same ID before inserting,
 * and removeForm drops the last entry whose ID matches.
 */
package com.evribex.model;

import java.util.Vector;

public class FormsDataBase extends Vector<Form> {
	Vector _extraStuff = new Vector();
	long _createdUTCTime;
	String _inputData;

	public FormsDataBase(String input) {
		_createdUTCTime = System.currentTimeMillis();
		_inputData = input;
	}

	public String getInputData() {
		return _inputData;
	}

	public Form[] getForms() {
		synchronized (this) {
			Form[] formsArray = new Form[size()];
			for (int nCount = 0; nCount < formsArray.length; nCount++) {
				formsArray[nCount] = elementAt(nCount);
			}
			return formsArray;
		}
	}

	public boolean addForm(Form form) {
		Form m;
		int aVal;

		synchronized (this) {

			// An existing entry with the same ID wins only if its version is higher. For example,
			// stored v3 plus a new v2 returns false, while a new v3 removes and replaces it.
			for (int nCount = size() - 1; nCount >= 0; nCount--) {
				m = elementAt(nCount);
				aVal = m.compareIDs(form);
				if (aVal == 0) {
					// identical id's, newer version
					if (m.compareVersions(form) > 0) {
						return false; // existing is newer
					}
					removeElementAt(nCount);
					break;
				}
			}
			// Inserts before the first entry whose name sorts after the new one, or before a
			// same-named entry with a higher version; otherwise the form is appended.
			for (int nCount = 0; nCount < size(); nCount++) {
				m = elementAt(nCount);
				aVal = m.compareNames(form);
				if (aVal > 0) {
					insertElementAt(form, nCount);
					return true;
				}
				if (aVal == 0) {
					// identical names, different id's
					if (m.compareVersions(form) > 0) {
						insertElementAt(form, nCount);
						return true;
					}
				}
			}
			addElement(form);
		}
		return true;
	}

	public boolean removeForm(String formID) {
		synchronized (this) {
			for (int nCount = size() - 1; nCount >= 0; nCount--) {
				Form aCheck = elementAt(nCount);
				if (aCheck.getFormID().equalsIgnoreCase(formID)) {
					removeElementAt(nCount);
					break;
				}
			}
		}
		// Returns true whether or not a form was removed.
		return true;
	}
}
