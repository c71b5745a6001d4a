/*
 * Describes one sheet condition: an entry ID, a comparison operator code, a literal value kept as
 * text, and an AND/OR combination code, all parsed from a Condition element's attributes.
 * createFromXML collects the recognized non-empty attributes, parses the three numeric ones and
 * calls the private constructor, which is the only way to build an instance. operatorToString
 * turns an operator code into its symbol.
 */
package com.evribex.model;

import java.io.Serializable;
import java.util.Vector;

import org.xml.sax.Attributes;

public class SheetCondition implements Serializable
{
    // condition types
    public static final int Condition_TYPE_AND = 0;
    /**
     * The combination codes overlap the operator codes below, so 0 reads as AND in the condition
     * type and as Equal in the operator.
     */
    public static final int Condition_TYPE_OR = 1;
    
    // operators
    public static final int Condition_TYPE_Equal = 0;
    public static final int Condition_TYPE_Not_Equal = 1;
    public static final int Condition_TYPE_Less_Than = 2;
    public static final int Condition_TYPE_Less_Than_or_Equal = 3;
    public static final int Condition_TYPE_Greater_Than = 4;
    public static final int Condition_TYPE_Greater_Than_or_Equal = 5;
    
    //<Condition EntryId="3" 
    //           Operator="0" 
    //           Value="1950000011" 
    //           ConditionId="0" /> 
    
    public static String Condition_ATTR_EntryID = "EntryId";
    public static String Condition_ATTR_Operator = "Operator";
    public static String Condition_ATTR_Value = "Value";
    public static String Condition_ATTR_Condition = "ConditionId";    
    
    
    /**
     * Empty unless createFromXML finds a non-empty Value attribute; it is never parsed, so numbers
     * of any size are kept unchanged.
     */
    String _value = "";
    int _entryID = 0;
    int _conditionType = 0;
    boolean _useValue = false;    // not used yet
    int _operator = 0;
    Vector _extraStuff = new Vector();
    
    long _createdUTCTime;

    
    /**
     * Private, so createFromXML is the only factory; the argument order differs from the field
     * order, with the value last.
     */
    private SheetCondition(int conditionType, int operator, int entryID, String value)
    {
        _value = value;
        _conditionType = conditionType;
        _operator = operator;
        _entryID = entryID;
    }
    
    public String getValue()
    {
        return _value;
    }

    public int getEntryID()
    {
        return _entryID;
    }    
    
    public int getConditionType()
    {
        return _conditionType;
    }        
    
    public int getOperator()
    {
        return _operator;
    }            
    
    static public SheetCondition createFromXML(Attributes atts)
    {
        String conditionTypeString = null;
        String operatorString = null;
        String valueString = "";
        String entryIDString = null;
        
        for (int i=0; i<atts.getLength(); ++i)
        {
            String key = atts.getLocalName(i);
            String value = atts.getValue(i);
            if (value == null || value.length()==0)
            {
                continue;
            }
            
            if (key.equals(Condition_ATTR_EntryID))
            {
                entryIDString = value;
            }            
            else if (key.equals(Condition_ATTR_Operator))
            {
                operatorString = value;               
            }
            else if (key.equals(Condition_ATTR_Value))
            {
                valueString = value;              
            }
            else if (key.equals(Condition_ATTR_Condition))
            {
                // The ConditionId attribute is stored as the condition type.
                conditionTypeString = value;              
            }

        }
        
        // Missing numbers default to 0, giving AND, Equal and entry 0. For the sample element
        // above the result is entry 3, operator 0 (Equal), type 0 (AND) and value "1950000011" as
        // a string.
        int entryID = 0;
        int operator = 0;
        int conditionType = 0;
        
        // A non-numeric attribute throws NumberFormatException to the caller.
        if(conditionTypeString != null)
        {
             conditionType = Integer.parseInt(conditionTypeString);
        }
        
        if(operatorString != null)
        {
             operator = Integer.parseInt(operatorString);
        }        
        
        if(entryIDString != null)
        {
             entryID = Integer.parseInt(entryIDString);
        }
        
        return new SheetCondition(conditionType, operator, entryID, valueString);
    }
    
    public static String operatorToString(int operator)
    {
        // Codes 0 to 5 map to their symbols, so 4 gives ">"; any other code returns a text message
        // instead of throwing.
        switch(operator)
        {
            case Condition_TYPE_Equal:
                return "=";
                
            case Condition_TYPE_Not_Equal:
                return "!=";
                
            case Condition_TYPE_Less_Than:
                return "<";
                
            case Condition_TYPE_Less_Than_or_Equal:
                return "<=";
                
            case Condition_TYPE_Greater_Than:
                return ">";
                
            case Condition_TYPE_Greater_Than_or_Equal:
                return ">=";
                
            default:
                return "Not a Operator";
        }
    }    
}
