/*
 * Builds the choices a dependent reference entry may take from an app list column, and keeps that
 * entry's selected value and index in step with its parent entry. updateReferenceData compares the
 * parent's current value and index with the filter last recorded on the child. It then fetches
 * candidates through getReferenceDataValues, and keeps, re-matches or defaults the selection
 * before recording the new filter. getReferenceDataValues either reads a whole column or, when the
 * entry names a reference entry, keeps rows tied to that entry's value. Each candidate is an
 * IndexedDataValue that pairs a row position in the column with its text.
 */
package com.evribex.utils;

import com.evribex.model.AppLists;
import com.evribex.model.Entry;
import com.evribex.model.ListData;
import com.evribex.model.Response;
import com.evribex.model.ResponseData;
import com.evribex.presenter.CanvasField;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;
import com.evribex.CanvasConstants;

public final class ReferenceDataUtil {
    private static final String TAG_NAME = "ReferenceDataUtil";
    /**
     * Returns false when nothing was evaluated: there is no parent, the entry is a drawing,
     * signature or picture, the parent is not in the response tree, or a user-added value has an
     * unchanged filter. Otherwise it returns true, even if the selection stayed the same. It
     * changes referenceData's value, index and stored parent filter in place.
     */
    public static boolean updateReferenceData(Response response, ResponseData referenceData) {
        if (referenceData.getEntry().getParentEntryID() <= 0)
            return false;

        int index;
        boolean needsFilterUpdate;
        String menuValue;

        if (referenceData.getEntry().getEntryType() == Entry.Type.DRAWING || referenceData.getEntry().getEntryType() == Entry.Type.SIGNATURE_CAPTURE || referenceData.getEntry().getEntryType() == Entry.Type.PICTURE_CAPTURE) {
            return false;
        }

        // The parent is looked up with the child's key ID, so a child is compared only with the
        // parent stored under that same key.
        ResponseData parentData = response.getEntryFromTree(referenceData.getEntry().getParentEntryID(), referenceData.getKeyID());
        if (parentData == null) {
            return false;
        }

        String parentValue = parentData.getValue();
        int parentIndex = parentData.getIndex();
        // A hidden parent counts as empty, so hiding the parent changes the filter and makes the
        // child refresh.
        if (!parentData.getDisplayed()) {
            parentValue = "";
        }

        String filter = referenceData.getParentValue();
        int filterIndex = referenceData.getParentIndex();
        if (filter != null) {
            // The filter is stale unless the stored parent value matches case-insensitively and
            // the stored index is either unrecorded (-1) or equal to the parent's index. Example:
            // stored "Red"/2 against parent "red"/2 needs no update, but against "red"/5 it does.
            needsFilterUpdate = !(filter.equalsIgnoreCase(parentValue) && (filterIndex == -1 || parentIndex == filterIndex));
            // A blank parent in a list with a blank default still forces an update when its index
            // is -1, so clearing such a parent is not mistaken for an unchanged filter.
            if (!needsFilterUpdate && parentData.getEntry().isValueListWithBlankDefault() && CanvasUtils.isEmpty(parentValue)) {
                needsFilterUpdate = parentIndex == -1;
            }
        } else {
            // No filter was ever recorded, so any non-null parent value triggers the first update.
            needsFilterUpdate = parentValue != null;
        }

        // Duplicate removal is requested here but only takes effect if the entry itself removes
        // duplicates. The null field vector makes the lookup read the response tree.
        ArrayList<IndexedDataValue> referenceList = getReferenceDataValues(response, referenceData, null, true, false);
        menuValue = referenceData.getValue();
        if (menuValue == null) {
            menuValue = "";
        }

        index = referenceData.getIndex();
        // A value the user typed in is left alone unless the parent changed.
        if (index == CanvasConstants.USER_ADDED_VALUE_INDEX && !needsFilterUpdate) {
            return false;
        }

        // An empty candidate list leaves both the selection and the stored filter untouched, yet
        // the method still returns true.
        if (referenceList.size() > 0) {
            IndexedDataValue firstData = referenceList.get(0);
            boolean selectionMatchesFilter = false;

            if (needsFilterUpdate) {
                // check whether the current selection value exists in the new reference list
                if (menuValue != null && (filter == null || filterIndex == -1)) {
                    for (IndexedDataValue referenceItem : referenceList) {
                        if (filterIndex == -1 && menuValue.length() == 0) {
                            // an empty selection without a filter index is never matched
                            break;
                        }

                        // The first case-insensitive match wins, and its row index replaces the
                        // stored one.
                        if (menuValue.equalsIgnoreCase(referenceItem.getValue())) {
                            selectionMatchesFilter = true;
                            index = referenceItem.getIndex();
                            referenceData.setIndex(index);
                            break;
                        }
                    }
                }
            } else {
                // always find index match first
                for (IndexedDataValue referenceItem : referenceList) {
                    if (index == referenceItem.getIndex()) {
                        selectionMatchesFilter = true;
                        break;
                    }
                }
                // fallback on value match only if index is invalid
                if (!selectionMatchesFilter) {
                    for (IndexedDataValue referenceItem : referenceList) {
                        if (menuValue.equalsIgnoreCase(referenceItem.getValue())) {
                            selectionMatchesFilter = true;
                            index = referenceItem.getIndex();
                            break;
                        }
                    }
                }
            }

            if (!selectionMatchesFilter) { // default something for the user
                String prefixString = "";
                // A hyperlink entry with a default value uses that default as a prefix for the
                // chosen row. For example, a default of "item-" and a row "42" give "item-42".
                if (referenceData.getEntry().getEntryType() == Entry.Type.HYPERLINK && referenceData.getEntry().getDefaultValue().length() > 0) {
                    prefixString = referenceData.getEntry().getDefaultValue();
                }

                IndexedDataValue selectionData = new IndexedDataValue(-1, "");
                // When the entry pulls rows from a reference entry, the row at the parent's own
                // index is the preferred default.
                if (referenceData.getEntry().getRefEntryID() > 0 && parentIndex > -1) {
                    for (IndexedDataValue entry : referenceList) {
                        if (entry.getIndex() == parentIndex) {
                            selectionData = entry;
                            break;
                        }
                    }
                }

                // The parent's row is adopted only when both entries use the same list, the parent
                // keeps duplicates, the filter changed and the entry has no blank default.
                // Otherwise control passes to the first-row or keep-current rules.
                if (parentIndex > -1 && selectionData.getValue().length() > 0 && referenceData.getEntry().getListID() == parentData.getEntry().getListID() && parentData.getEntry().isRemoveDuplicates() == false && needsFilterUpdate && !referenceData.getEntry().isValueListWithBlankDefault()) {
                    if (referenceData.getEntry().getEntryType() == Entry.Type.STATIC_TEXT) {
                        // Carriage returns become newlines for static text.
                        selectionData.setValue(selectionData.getValue().replace("\r", "\n"));
                    }
                    referenceData.setValue(prefixString + selectionData.getValue());
                    referenceData.setIndex(selectionData.getIndex());
                } else {
                    // Multi-choice entries and lists with a blank default are never forced onto
                    // the first row.
                    boolean reset = !referenceData.getEntry().isMultiChoice() && !referenceData.getEntry().isValueListWithBlankDefault();
                    // Inside this branch selectionMatchesFilter is always false, so this is true
                    // when the filter changed or the entry is a hyperlink.
                    boolean defaultIfEmpty = !selectionMatchesFilter && needsFilterUpdate || !selectionMatchesFilter && referenceData.getEntry().getEntryType() == Entry.Type.HYPERLINK;

                    // The first row is chosen when defaulting applies, when the entry is static
                    // text, or when a value list has neither an index nor a value.
                    if (reset && (defaultIfEmpty || referenceData.getEntry().getEntryType() == Entry.Type.STATIC_TEXT || (index == -1 && menuValue.length() == 0 && referenceData.getEntry().getEntryType() == Entry.Type.VALUE_LIST)) ) {
                        referenceData.setValue(prefixString + firstData.getValue());
                        referenceData.setIndex(firstData.getIndex());
                    } else {
                        // A blank-default list is cleared to an empty value and index -1 instead
                        // of keeping a value that no longer matches.
                        if (referenceData.getEntry().isValueListWithBlankDefault()) {
                            menuValue = ""; // do not default to anything on multiValueList if not haveing the default value on
                            index = -1;
                        }
                        referenceData.setValue(menuValue);
                        referenceData.setIndex(index);
                    }
                }
            }

            // Recording the parent value and index here is what lets the next call see an
            // unchanged filter and skip re-matching.
            if (needsFilterUpdate) {
                referenceData.setParentValue(parentValue);
                referenceData.setParentIndex(parentIndex);
            }
        }

        return true;
    }

    /**
     * Uses the current response held by ResponseManager, which may load it from the autosave file.
     */
    public static ArrayList<IndexedDataValue> getValueListValues(ResponseData refData, Vector<CanvasField> v, boolean removeDuplicates) {
        return getValueListValues(ResponseManager.getCurrentResponse(), refData, v, removeDuplicates);
    }

    /**
     * Returns the choices for a value-list entry and, as a side effect, aligns refData's value and
     * index with them. Any other entry type gets an empty list.
     */
    public static ArrayList<IndexedDataValue> getValueListValues(Response response, ResponseData refData, Vector<CanvasField> v, boolean removeDuplicates) {
        final int Max_SelectionLimit = 15;
        if (refData.getEntry().getEntryType() != Entry.Type.VALUE_LIST)
            return new ArrayList<IndexedDataValue>();

        String dataValue = refData.getValue();
        int dataIndex = refData.getIndex();

        // A missing value falls back to the entry's default; if that is also null, it falls back
        // to the first candidate.
        if (dataValue == null) {
            dataValue = refData.getEntry().getDefaultValue();
        }

        ArrayList<IndexedDataValue> list = getReferenceDataValues(response, refData, v, removeDuplicates, false);

        boolean updateReferenceData = false;
        if (dataValue == null)
            dataValue = list.get(0).getValue();

        for (IndexedDataValue indexedDataValue : list) {
            // A stored index of -1 matches on value alone; otherwise both the index and the
            // case-insensitive value must agree. Example: value "B" with index 3 skips row (1,"B")
            // and matches only (3,"B").
            if ((dataIndex == -1 || dataIndex == indexedDataValue.getIndex()) && indexedDataValue.getValue().equalsIgnoreCase(dataValue)) {
                updateReferenceData = true;
                refData.setValue(dataValue);
                refData.setIndex(indexedDataValue.getIndex());
                break;
            }
        }

        // Defaulting happens only when no match was found, the entry has no blank default, and the
        // entry either does not allow other values or has an empty value.
        if (list.size() > 0 && !updateReferenceData && (!refData.getEntry().isAllowOther() || CanvasUtils.isEmpty(dataValue)) && !refData.getEntry().isValueListWithBlankDefault()) {
            if (refData.getEntry().getSelectFirstValue()) {
                ResponseData parentData = ResponseManager.getCurrentResponse().getEntryFromTree(refData.getEntry().getParentEntryID(), refData.getKeyID());
                // When the entry shares the parent's list and has no stored index, it takes the
                // row at the parent's index. If no row has that index, nothing is set.
                if (parentData != null && dataIndex == -1 && refData.getEntry().getListID() == parentData.getEntry().getListID()) {
                    for (IndexedDataValue indexedDataValue : list) {
                        if (indexedDataValue.getIndex() == parentData.getEntryIndex()) {
                            refData.setEntryValue(indexedDataValue.getValue());
                            refData.setEntryIndex(indexedDataValue.getIndex());
                            break;
                        }
                    }
                } else {
                    // otherwise select the first entry of the list
                    refData.setEntryValue(list.get(0).getValue());
                    refData.setEntryIndex(list.get(0).getIndex());
                }
            } else if (!updateReferenceData && refData.getEntry().isAllowOther() && refData.getIndex() > 0) {
                //if a selected index is not found in a valuelist: treat as new value
                refData.setIndex(CanvasConstants.USER_ADDED_VALUE_INDEX);
            }
        }

        // With a selection limit, only the first 15 candidates are returned, copied into a new
        // list. The value and index updates above have already used the full list.
        if (list.size() > Max_SelectionLimit && refData.getEntry().getHasSelectionLimit()) {
            ArrayList<IndexedDataValue> refDataValues = new ArrayList<IndexedDataValue>(list.subList(0, Max_SelectionLimit));
            return refDataValues;
        } else {
            return list;
        }
    }

    /**
     * Returns the first candidate. Because the blank default is allowed, the placeholder with
     * index -1 appears only when the entry's list, or its reference entry's value, cannot be
     * found.
     */
    public static IndexedDataValue getReferenceDataValue(ResponseData referenceData, Vector<CanvasField> v, boolean removeDuplicates) {
        ArrayList<IndexedDataValue> refDataList = getReferenceDataValues(referenceData, v, removeDuplicates, false);

        if (refDataList.size() > 0)
            return refDataList.get(0);

        return new IndexedDataValue(-1, "");
    }

    public static ArrayList<IndexedDataValue> getReferenceDataValues(ResponseData referenceData, Vector<CanvasField> v, boolean removeDuplicates, boolean noDefaultBlank) {
        return getReferenceDataValues(ResponseManager.getCurrentResponse(), referenceData, v, removeDuplicates, noDefaultBlank);
    }

    /**
     * Returns the candidate rows for referenceData as index and value pairs. The index is the row
     * position in the list column, so it can be compared with indices stored on other entries that
     * use the same list. An empty result gets one blank row at index 0 unless noDefaultBlank is
     * set.
     */
    public static ArrayList<IndexedDataValue> getReferenceDataValues(Response response, ResponseData referenceData, Vector<CanvasField> v, boolean removeDuplicates, boolean noDefaultBlank) {
        ArrayList<IndexedDataValue> refDataValues = new ArrayList<IndexedDataValue>();
        // Duplicates are removed only if the caller asks for it and the entry is also configured
        // for it.
        removeDuplicates = removeDuplicates && referenceData.getEntry().isRemoveDuplicates();
        ArrayList<IndexedDataValue> refDataList = null;

        ListData thisList = AppLists.getList(referenceData.getEntry().getListID());
        Entry entry = referenceData.getEntry();

        if (thisList == null) {
            return refDataValues;
        }

        if (entry.getRefEntryID() > 0) {
            // look for the data field in the fields
            ResponseData parentRefData = null;

            // A matching on-screen field's response data is used first; the response tree is the
            // fallback.
            if (v != null) {
                for (CanvasField tmpField : v) {
                    if (tmpField.getEntry().getEntryIdAsLong() == entry.getRefEntryID()) {
                        parentRefData = tmpField.getResponseData();
                        break;
                    }
                }
            }
            if (parentRefData == null) {
                // use data from the response in case we do not have a field
                parentRefData = response.getEntryFromTree(entry.getRefEntryID(), referenceData.getKeyID());
            }

            if (parentRefData != null && parentRefData.getValue() != null) {
                Entry refEntry = parentRefData.getEntry();
                // A hidden reference entry counts as empty, so it matches only rows whose parent
                // value is blank.
                String parentRefValue = parentRefData.getDisplayed() ? parentRefData.getValue() : "";

                // if both entries have same list id, then we need to check and see if the dependent field contains the parent field value in the list
                if (refEntry.getListID() == entry.getListID()) {
                    // When the parent is not a value list, or it removes duplicates, every row
                    // with the parent's value is added. A value-list parent that keeps duplicates
                    // is limited to its own row index when it has one.
                    boolean shouldCheckIndex = parentRefData.getEntry().getEntryType() != Entry.Type.VALUE_LIST || refEntry.isRemoveDuplicates();
                    ArrayList<IndexedDataValue> defaultList;

                    // A parent that itself depends on another entry has its rows computed
                    // recursively without a blank default; otherwise its full column is used.
                    if (parentRefData.getEntry().getParentEntryID() > 0) {
                        defaultList = ReferenceDataUtil.getReferenceDataValues(response, parentRefData, v, false, true);
                    } else {
                        defaultList = ReferenceDataUtil.fetchFilteredListForColumn(parentRefData.getEntry().getListID(), parentRefData.getEntry().getListColumn(), "", "");
                    }

                    ArrayList<IndexedDataValue> refList = ReferenceDataUtil.fetchFilteredListForColumn(entry.getListID(), entry.getListColumn(), "", "");

                    // drop the selected index if the value at that index no longer matches
                    if (parentRefData.getEntryIndex() >= 0) {
                        for (IndexedDataValue idv : defaultList) {
                            if (idv.getIndex() == parentRefData.getEntryIndex()) {
                                if (!idv.getValue().equalsIgnoreCase(parentRefData.getEntryValue())) {
                                    // This clears the parent's stored index in place, so later
                                    // checks treat the parent as having no index.
                                    parentRefData.setEntryIndex(-1);
                                    break;
                                }
                            }
                        }
                    }

                    for (IndexedDataValue idv : defaultList) {
                        if (parentRefValue.equalsIgnoreCase(idv.getValue()) && refList.size() > 0) {
                            // The parent's row position selects the row at the same position in
                            // this entry's column. For example, parent value "North" at row 4
                            // yields row 4 here. This depends on refList holding the full column
                            // in row order.
                            IndexedDataValue data = refList.get(idv.getIndex());

                            boolean index_add = true;
                            if (removeDuplicates) {
                                for (IndexedDataValue dataValue : refDataValues) {
                                    // Duplicates here are compared case-insensitively, unlike the
                                    // pass over refDataList below.
                                    if (dataValue.getValue().equalsIgnoreCase(data.getValue())) {
                                        index_add = false;
                                        break;
                                    }
                                }
                            } else {
                                index_add = idv.getIndex() == parentRefData.getIndex() || parentRefData.getIndex() < 0 || shouldCheckIndex;
                            }

                            if (index_add) {
                                refDataValues.add(data);
                            }
                        }
                    }
                } else {    // otherwise filter this list by the parent's column value
                    // The lists differ, so this entry's list is filtered to rows where the
                    // reference entry's column, read from this list, equals the parent value.
                    refDataList = fetchFilteredListForColumn(entry.getListID(), entry.getListColumn(), refEntry.getListColumn(), parentRefValue);
                }
            } else {
                return refDataValues;
            }
        } else {
            // Without a reference entry, the whole column is the candidate list.
            refDataList = getRefDataColumnValues(referenceData.getEntry().getListID(), referenceData.getEntry().getListColumn());
        }

        // do this in case both the reference field and the list needs to exclude duplicate values
        if (refDataList != null) {
            for (IndexedDataValue idv : refDataList) {
                boolean index_add = true;
                if (removeDuplicates) {
                    String data = idv.getValue();
                    for (IndexedDataValue dataValue : refDataValues) {
                        // This comparison is case-sensitive, so "a" and "A" are both kept in this
                        // pass.
                        if (dataValue.getValue().equals(data)) {
                            index_add = false;
                            break;
                        }
                    }
                }
                if (index_add) {
                    refDataValues.add(idv);
                }
            }
        }

        if (refDataValues.size() == 0 && !noDefaultBlank) {
            // The blank placeholder uses index 0, unlike the -1 placeholders elsewhere, so it
            // lines up with the first row position.
            refDataValues.add(new IndexedDataValue(0, ""));
        }

        return refDataValues;
    }

    private static ArrayList<IndexedDataValue> getRefDataColumnValues(long listID, String columnName) {
        ArrayList<IndexedDataValue> referenceDataList = new ArrayList<IndexedDataValue>();

        ListData thisList = AppLists.getList(listID);
        Vector<String> thisColumn = thisList.getColumnByName(columnName);
        for (String refDataString : thisColumn) {
            referenceDataList.add(new IndexedDataValue(referenceDataList.size(), refDataString));
        }
        return referenceDataList;
    }

    /**
     * With an empty filterData the whole column is returned, numbered by position. Otherwise only
     * rows whose filterData column equals filterValue (ignoring case) are returned, keeping their
     * original row numbers. Example: a filter column [A,B,A] with value "a" gives rows 0 and 2.
     */
    private static ArrayList<IndexedDataValue> fetchFilteredListForColumn(long listID, String columnName, String filterData, String filterValue) {
        ArrayList<IndexedDataValue> entryList = new ArrayList<IndexedDataValue>();
        ListData thisList = AppLists.getList(listID);
        if (thisList == null) {
            return entryList;
        }
        Vector<String> thisColumn = thisList.getColumnByName(columnName);

        if (filterData.length() > 0) {
            Vector<String> parentList = thisList.getColumnByName(filterData);
            int index = 0;
            for (String stringValue : parentList) {
                if (stringValue.equalsIgnoreCase(filterValue)) {
                    entryList.add(new IndexedDataValue(index, thisColumn.elementAt(index)));
                }
                index += 1;
            }
        } else {
            for (String columnEntry : thisColumn) {
                entryList.add(new IndexedDataValue(entryList.size(), columnEntry));
            }
        }

        return entryList;
    }
}
