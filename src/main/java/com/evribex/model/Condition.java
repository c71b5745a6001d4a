/*
 * Describes one rule that compares a form entry's response value with a fixed value, and evaluates
 * a list of such rules against a response. createFromXML builds each rule from SAX attributes.
 * conditionsPass looks up each rule's entry in the response and reads its value only when the row
 * and its sheet are displayed. It then picks a type-specific comparison from ConditionBools, maps
 * the rule's comparison type to one of the resulting flags, and folds the outcomes left to right
 * with AND or OR.
 */
package com.evribex.model;

import com.evribex.utils.CanvasUtils;
import com.evribex.utils.ConditionBools;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONObject;
import org.xml.sax.Attributes;

@SuppressWarnings("serial")
public class Condition implements Serializable {
    private static final String Condition_ATTR_EntryID = "EntryId";
    private static final String Condition_ATTR_Operator = "Operator";
    private static final String Condition_ATTR_Value = "Value";
    private static final String Condition_ATTR_Condition = "ConditionId";
    public final static String TAG_NAME = "Condition";

    private String _value;
    /**
     * Which comparison to apply, one of the Condition_TYPE values 0 to 11; conditionsPass leaves
     * the rule passing for any other value.
     */
    private int _conditionType;
    /**
     * How this rule joins the running result, Condition_TYPE_AND (0) or Condition_TYPE_OR (1);
     * these reuse the numbers of the comparison constants but form a separate set, and any value
     * other than 0 acts as OR.
     */
    private int _operator;
    private long _entryID;

    public static final int Condition_TYPE_Equal = 0;
    public static final int Condition_TYPE_Not_Equal = 1;
    public static final int Condition_TYPE_Less_Than = 2;
    public static final int Condition_TYPE_Less_Than_or_Equal = 3;
    public static final int Condition_TYPE_Greater_Than = 4;
    public static final int Condition_TYPE_Greater_Than_or_Equal = 5;
    public static final int Condition_TYPE_Contains = 6;
    public static final int Condition_TYPE_Starts_With = 7;
    public static final int Condition_TYPE_Ends_With = 8;
    public static final int Condition_TYPE_Does_Not_Contains = 9;
    public static final int Condition_TYPE_Does_Not_Starts_With = 10;
    public static final int Condition_TYPE_Does_Not_Ends_With = 11;
    
    public static final int Condition_TYPE_AND = 0;
    public static final int Condition_TYPE_OR = 1;

    /**
     * The first argument is the comparison type, not the join operator; value is kept untrimmed,
     * and conditionsPass calls trim on it, so it must not be null when evaluated.
     */
    public Condition(int conditionID, int operator, long entryID, String value) {
        _value = value;
        _conditionType = conditionID;
        _operator = operator;
        _entryID = entryID;
    }

    public static Condition createFromXML(Attributes attributes) {
        String value = "";
        int length = attributes.getLength();
        // Absent or empty attributes leave these defaults: Equal comparison, AND join, entry 0 and
        // an empty value.
        int operator = 0, entryID = 0, conditionType = 0;
        for (int i = 0; i < length; i++) {
            String localName = attributes.getLocalName(i);
            String attrValue = attributes.getValue(i);

            if ((attrValue == null) || (attrValue.length() == 0)) {
                continue;
            }

            // Names match case-sensitively on the local name; a repeated attribute overwrites the
            // earlier one.
            if (localName.equals(Condition_ATTR_EntryID)) {
                // Parsed as an int and widened to long, so non-numeric text or a number outside
                // the int range throws NumberFormatException to the caller; Operator and
                // ConditionId fail the same way.
                entryID = Integer.parseInt(attributes.getValue(i));
            } else if (localName.equals(Condition_ATTR_Operator)) {
                operator = Integer.parseInt(attributes.getValue(i));
            } else if (localName.equals(Condition_ATTR_Value)) {
                value = attributes.getValue(i);
            } else if (localName.equals(Condition_ATTR_Condition)) {
                conditionType = Integer.parseInt(attributes.getValue(i));
            }
        }
        return new Condition(conditionType, operator, entryID, value);
    }

    public String getValue() {
        return _value;
    }

    public long getEntryID() {
        return _entryID;
    }

    public int getConditionType() {
        return _conditionType;
    }

    public int getOperator() {
        return _operator;
    }

    public JSONObject toJSONObject(long entryID, boolean isChecked) {
        JSONObject condition = new JSONObject();
        return condition;
    }
    
    /**
     * Returns true for an empty list; otherwise starts from true and combines each condition's
     * outcome with the running result in list order using that condition's own operator, with no
     * precedence. For example, A (AND, false) then B (OR, true) gives (true && false) || true =
     * true. keyID selects which row of the response tree is read for each entry.
     */
    public static boolean conditionsPass(Vector<Condition> conditions, Response response, long keyID) {
        boolean isConditionMet = true;
        
        if (conditions.isEmpty()) {
            isConditionMet = true;
        } else {
            // Cache the result of sheet.getDisplaySheet per sheet so it is
            // only computed once
            HashMap<String, Boolean> sheetDisplay = new HashMap<String, Boolean>();

            // There are conditions
            for (Condition c : conditions) {
                ResponseData rd = response.getEntryFromTree(c.getEntryID(), keyID);
                Entry entry = null;
                // Stays empty unless the row exists, is displayed, has a value and its sheet is
                // displayed; an empty value sends the check into the empty-field branch below.
                String value = "";

                if (rd != null) {
                    entry = rd.getEntry();

                    if (rd.getDisplayed() && (rd.getValue() != null)) {
                        Boolean isDisplaySheet = false;
                        String sheetId = rd.getEntry().getEntryParentSheet().getSheetID();
                        // The map is local, so caching lasts for one call; the first row seen for
                        // a sheet decides the cached result, and later conditions on that sheet
                        // reuse it whatever their row's key.
                        if (!sheetDisplay.containsKey(sheetId)) {
                            // the sheet is not yet in the map, so call getDisplaySheet
                            // and put the results in the map for future use
                            isDisplaySheet = rd.getEntry().getEntryParentSheet().getDisplaySheet(rd.getKeyID(), response);
                            sheetDisplay.put(sheetId, isDisplaySheet);
                        } else {
                            // the sheet already exists in the map, so just get it back
                            // out
                            isDisplaySheet = sheetDisplay.get(sheetId);
                        }
                        
                        if (isDisplaySheet) {
                            value = rd.getValue().trim();
                        }
                    }
                } else {
                    // If the response doesn't have the entry we need
                    // then fetch the entry from the associated form
                    entry = response.getForm().getEntry(c.getEntryID());
                }

                // Entries of type 23 are compared by the type of their source entry
                int entryType = entry.getEntryType();
                // The source entry is looked up in the root form from AppEnvironment, not in
                // response.getForm(), and only its type is taken; the value still comes from the
                // mirror's own row.
                if (entryType == Entry.Type.MIRROR) {
                    entryType = AppEnvironment.getInstance().getRootForm().getEntry(entry.getSourceEntryID()).getEntryType();
                }

                // Type 9 entries only use their value when they have a list
                if (entryType == Entry.Type.STATIC_TEXT && entry.getListID() > 0) {
                    // No op
                } else if (entryType == Entry.Type.STATIC_TEXT) {
                    // Clearing the value makes an unlisted static text compare as an empty field.
                    value = "";
                }

                String condValue = c.getValue().trim();
                ConditionBools bools = null;

                // An empty condition value is tested first, so when both sides are empty
                // getEmptyConditionValue decides.
                if (CanvasUtils.isEmpty(condValue)) {
                    bools = ConditionBools.getEmptyConditionValue(value);
                } else if (CanvasUtils.isEmpty(value)) {
                    bools = ConditionBools.getEmptyFieldValue(condValue);
                } else {
                    try {
                        // Entry types not listed here, and mirrors whose source has such a type,
                        // use text comparison.
                        switch (entryType) {
                            case Entry.Type.DATE:
                                bools = ConditionBools.getTypeDate(entry, condValue, value);
                                break;
                            case Entry.Type.DECIMAL:
                                bools = ConditionBools.getTypeDecimal(condValue, value);
                                break;
                            case Entry.Type.CHECKBOX:
                                bools = ConditionBools.getTypeCheckbox(condValue, value);
                                break;
                            case Entry.Type.INTEGER:
                                bools = ConditionBools.getTypeInt(condValue, value);
                                break;
                            case Entry.Type.CURRENCY:
                                bools = ConditionBools.getTypeCurrency(condValue, value);
                                break;
                            case Entry.Type.TIME:
                                bools = ConditionBools.getTypeTime(entry, condValue, value);
                                break;
                            case Entry.Type.CALCULATION:
                                bools = ConditionBools.getTypeCalculation(condValue, value, rd, entry);
                                break;
                            case Entry.Type.SUMMATION:
                                bools = ConditionBools.getTypeSummary(condValue, value);
                                break;
                            default:
                                bools = ConditionBools.getTypeText(condValue, value);
                                break;
                        }
                    } catch (Exception e) {
                        // Any exception from a typed comparison falls back to text comparison of
                        // the same two strings; an exception thrown here propagates.
                        bools = ConditionBools.getTypeText(condValue, value);
                    }
                }

                // Stays true for a comparison type outside 0 to 11, so such a rule passes on its
                // own.
                boolean requiredOpMet = true;
                switch (c.getConditionType()) {
                    case Condition.Condition_TYPE_Equal:
                        requiredOpMet = bools.equal;
                        break;
                    case Condition.Condition_TYPE_Not_Equal:
                        // Negated types invert the same flag, so Not_Equal holds whenever equal is
                        // false, including in the empty-value branches.
                        requiredOpMet = !bools.equal;
                        break;
                    case Condition.Condition_TYPE_Less_Than:
                        requiredOpMet = bools.lessThan;
                        break;
                    case Condition.Condition_TYPE_Less_Than_or_Equal:
                        requiredOpMet = bools.lessThan || bools.equal;
                        break;
                    case Condition.Condition_TYPE_Greater_Than:
                        requiredOpMet = bools.greaterThan;
                        break;
                    case Condition.Condition_TYPE_Greater_Than_or_Equal:
                        requiredOpMet = bools.greaterThan || bools.equal;
                        break;
                    case Condition.Condition_TYPE_Contains:
                        requiredOpMet = bools.contains;
                        break;
                    case Condition.Condition_TYPE_Starts_With:
                        requiredOpMet = bools.startsWith;
                        break;
                    case Condition.Condition_TYPE_Ends_With:
                        requiredOpMet = bools.endsWith;
                        break;
                    case Condition.Condition_TYPE_Does_Not_Contains:
                        requiredOpMet = !bools.contains;
                        break;
                    case Condition.Condition_TYPE_Does_Not_Starts_With:
                        requiredOpMet = !bools.startsWith;
                        break;
                    case Condition.Condition_TYPE_Does_Not_Ends_With:
                        requiredOpMet = !bools.endsWith;
                        break;
                }

                // Apply "and" or "or" logic
                isConditionMet = (c.getOperator() == Condition.Condition_TYPE_AND) ? isConditionMet && requiredOpMet : isConditionMet
                        || requiredOpMet;
            }
        }

        return isConditionMet;
    }
}
