/*
 * Turns SAX callbacks for a service response into a tree of model objects. For most start tags,
 * processXMLAttributes builds a new object and holds it in a shared field such as form, section,
 * sheet or entry. On the matching end tag, endElement attaches that object to its parent and
 * clears the field. The parent therefore has to be set when a child closes, so entries must sit
 * inside sheets, sheets inside sections and sections inside forms. Start and end tags are echoed
 * in document order, so the rebuilt markup nests like the input.
 */
package com.evribex.xml;

import com.evribex.model.AppLists;
import com.evribex.model.Department;
import com.evribex.model.EntryGroup;
import com.evribex.model.Form;
import com.evribex.model.FormsDataBase;
import com.evribex.model.ListsDataBase;
import com.evribex.model.Prompt;
import com.evribex.presenter.AppFunctions;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parses a service response, building Form, list, department, condition and prompt objects while
 * rebuilding the form's markup in formString. Only form-related elements are echoed into
 * formString. Response, user, list and configuration data are kept out of it.
 */
public class XMLServiceHandler extends XMLResponseHandler {

    private String TAG_NAME = "XMLServiceHandler";
    /**
     * Element names are compared with equalsIgnoreCase, so "prompt" and "PROMPT" also match these.
     */
    private static final String XML_ELEMENT_CONFIGURATION = "Configuration", XML_ELEMENT_PROMPT = "Prompt";
    /**
     * Cleared on each Forms start tag and created on the first Form start tag after it, from
     * processingString.
     */
    private FormsDataBase _ourFormsDataBase = null;
    /**
     * Starts as null, so Prompt elements are ignored unless a vector has been assigned here.
     */
    private Vector<Prompt> _ourPrompts = null;

    /**
     * Each form start tag replaces form, so after several forms this returns the last one.
     */
    public Form getFormSpec() {
    	return this.form;
    }
    
    /**
     * Nothing runs at document end; each form is finalised on its own closing tag instead.
     */
    @Override
    public void endDocument() throws SAXException {
    }

    /** For a closing element, remove the top of the stack */
    @Override
    public void endElement(String uri, String name, String qName)
    {
        // A close with no recorded element means the start and end callbacks are out of step, so
        // parsing is aborted.
        if(this.elementsExtracted.size() < 1) {
            throw new RuntimeException("Missing element data");            
        } else {
                    
            // Index 0 is removed, so the most recently opened element is expected at the front of
            // elementsExtracted.
            this.elementsExtracted.removeElementAt(0);

            // A closing User tag falls through every branch, leaving model state and formString
            // untouched.
            if (!name.equalsIgnoreCase(XML_ELEMENT_USER)) { 
	            if(name.equalsIgnoreCase(XML_ELEMENT_FORM)) {
	            	// The form is finalised before its end tag is echoed, after all its sections
	            	// have been attached.
	            	form.finalise();
                    formString.append(this.reconEndElement(name));
	            	
	            } else if(name.equalsIgnoreCase(XML_ELEMENT_LIST)) {
	            	//do not store placeholder lists
	            	if(!listData._listVersion.equals("-1")) {
	            		// A list reaches listsDataBase only when its version is not "-1". listData
	            		// is then cleared either way.
	            		listsDataBase.addList(listData);
	            	}
	            	listData = null;
	            } else if(name.equalsIgnoreCase(XML_ELEMENT_SECTION)) {
	            	// Each guard checks the parent that the next lines use; here form must exist
	            	// before the section is attached.
	            	if (form == null) throwException("Unexpected "+name+" found.");                
	            	form.addSection(section);
	            	// The child keeps a back-reference to its parent as well as being added to it.
	            	section._parent = form;
	            	section = null;
                    formString.append(this.reconEndElement(name));
	            } else if(name.equalsIgnoreCase(XML_ELEMENT_SHEET)) {
	            	if (section == null) throwException("Unexpected "+name+" found.");                
	            	
	            	section.addSheet(sheet);
	            	sheet._parent = section;
	            	sheet = null;
	            	// A fresh EntryGroup is made for each closed sheet. Entries in the next sheet
	            	// are then grouped separately from earlier ones.
	            	entryGroup = new EntryGroup();
                    formString.append(this.reconEndElement(name));
	            } else if(name.equalsIgnoreCase(XML_ELEMENT_Departments)) {                  
                    formString.append(this.reconEndElement(name));

                 
                    // Sorting happens once, when the Departments wrapper closes, after every
                    // Department inside it has been added.
                    if(form.departmentVector.size()>1){
                        Collections.sort(form.departmentVector,new Comparator<Department>() {
                              
                                @Override
                                public int compare(Department object1, Department object2) {
                                      // String.compareTo is case-sensitive and orders by char
                                      // code, so "Zeta" sorts before "alpha".
                                      return (object1._name).compareTo(object2._name);
                                }
                        });
                      }
	            } else if(name.equalsIgnoreCase(XML_ELEMENT_Department)) {                  
                    // No parent check here, so a Department outside any Form relies on form being
                    // set.
                    form.addDepartment(department);
                    formString.append(this.reconEndElement(name));
                    
	            } else if(name.equalsIgnoreCase(XML_ELEMENT_FOLDERS)) {
                    formString.append(this.reconEndElement(name));
                } else if(name.equalsIgnoreCase(XML_ELEMENT_FOLDER)) {
                    formString.append(this.reconEndElement(name));
	            } else if(name.equalsIgnoreCase(XML_ELEMENT_ENTRY))	{
	            	if (sheet == null) throwException("Unexpected "+name+" found.");                
	            	sheet.addEntry(entry);
	            	entry.setSheet(sheet);
	            	// Clearing entry matters beyond tidiness: a later Condition is routed by
	            	// whether entry is null.
	            	entry = null;
                    formString.append(this.reconEndElement(name));
	            } else if(name.equalsIgnoreCase(XML_ELEMENT_VALUE)) {
	            	if (entry == null) throwException("Unexpected "+name+" found.");                	            	
	            	// Values and operators attach to the open entry, so they must close before
	            	// their Entry does.
	            	entry.addValue(entryValue);
	            	entryValue = null;
                    formString.append(this.reconEndElement(name));
	            } else if(name.equalsIgnoreCase(XML_ELEMENT_OPERATOR)) {
	            	if (entry == null) throwException("Unexpected "+name+" found.");                	            	
	            	entry.addOperation(operation);
	            	operation = null;
                    formString.append(this.reconEndElement(name));
	            } else if(name.equalsIgnoreCase(XML_ELEMENT_CONDITION)) {
                   
	            	// A condition inside an entry belongs to that entry; otherwise it belongs to
	            	// the sheet. This relies on entry being nulled when each entry closes.
	            	if(entry != null){
	            		entry.addCondition(condition);
	            	} else{	            	
	            		if (sheet == null) throwException("Unexpected "+name+" found.");                	            	
	            		sheet.getConditions().addElement(condition);	
	            	}
    	            condition = null;
                    formString.append(this.reconEndElement(name));
	            	
	            } else if(name.equalsIgnoreCase(XML_ELEMENT_IMAGE)) {
                    if(form == null) throwException("Unexpected "+name+" found.");
                    // The accumulated image text goes into the echoed markup,
                    // between the image's start and end tags.
                    formString.append(imageString.toString());
                    // For an image, the text gathered in imageString goes out just before the end
                    // tag.
                    formString.append(this.reconEndElement(name));
                    //reset image buffer
                    imageString = new StringBuffer();
                    
	            }
            }

        }    

    }

	@Override
	public void processXMLAttributes(String elementName, Attributes atts)
    throws SAXException {
        if(elementName.equalsIgnoreCase(XML_ELEMENT_RESPONSE)) {
            // Response and User start tags build their own objects and, unlike form elements, are
            // not echoed.
            this.responseNode = com.evribex.network.ResponseNode.createFromXML(atts);

        } else if(elementName.equalsIgnoreCase(XML_ELEMENT_USER)) {
            this.userResponse = com.evribex.model.UserResponse.createFromXML(atts);    
            
        } else if(elementName.equalsIgnoreCase(XML_ELEMENT_FORMS)) {
        	// Resetting here ties one FormsDataBase to one Forms element; the next Form start tag
        	// builds it.
        	this._ourFormsDataBase = null;
        } else if(elementName.equalsIgnoreCase(XML_ELEMENT_FORM)) {
            this.form = com.evribex.model.Form.createFromXML(atts);
           // The start tag is echoed right after the Form object is built, before any child
           // markup.
           formString.append(this.reconXML(elementName,atts));
            if(_ourFormsDataBase == null) {
            	_ourFormsDataBase = new FormsDataBase(processingString);
            }
        } else if(elementName.equalsIgnoreCase(XML_ELEMENT_FOLDER)) {
            // Folder attributes go onto the current form. The later FOLDER branch is never
            // reached, because this one matches first.
            this.form.folderFromXML(atts);

           formString.append(this.reconXML(elementName,atts));
        } else if(elementName.equalsIgnoreCase(XML_ELEMENT_LISTS)) {
        	// Each Lists element takes the database from AppLists. If that returns null, the List
        	// branch creates one from processingString.
        	this.listsDataBase = AppLists.getListsDataBase(null);
        } else if(elementName.equalsIgnoreCase(XML_ELEMENT_LIST)) {
            this.listData = com.evribex.model.ListData.createFromXML(atts);
        	if(listsDataBase == null) {
        		listsDataBase = new ListsDataBase(processingString);
        	}
        } else if(elementName.equalsIgnoreCase(XML_ELEMENT_SECTION)) {
            this.section = com.evribex.model.Section.createFromXML(atts);
           formString.append(this.reconXML(elementName,atts));
        } else if(elementName.equalsIgnoreCase(XML_ELEMENT_SHEET)) {
            this.sheet = com.evribex.model.Sheet.createFromXML(atts);
           formString.append(this.reconXML(elementName,atts));
        } else if(elementName.equalsIgnoreCase(XML_ELEMENT_ENTRY)) {
            this.entry = com.evribex.model.Entry.createFromXML(atts);
           
        	// The entry is linked to the sheet-wide entryGroup, which endElement renews when each
        	// sheet closes.
        	EntryGroup.setGroupInfo(entry,entryGroup);
           formString.append(this.reconXML(elementName,atts));
        } else if(elementName.equalsIgnoreCase(XML_ELEMENT_VALUE)) {
            this.entryValue = com.evribex.model.EntryValue.createFromXML(atts);
           formString.append(this.reconXML(elementName,atts));
        } else if(elementName.equalsIgnoreCase(XML_ELEMENT_Departments)) {
           formString.append(this.reconXML(elementName,atts));
        } else if(elementName.equalsIgnoreCase(XML_ELEMENT_Department)) {
           this.department = com.evribex.model.Department.createFromXML(atts);
          formString.append(this.reconXML(elementName,atts));
        } else if(elementName.equalsIgnoreCase(XML_ELEMENT_FOLDERS)) {
          formString.append(this.reconXML(elementName,atts));
        } else if(elementName.equalsIgnoreCase(XML_ELEMENT_FOLDER)) {
          formString.append(this.reconXML(elementName,atts));
        } else if(elementName.equalsIgnoreCase(XML_ELEMENT_OPERATOR)) {
            this.operation = com.evribex.model.Operation.createFromXML(atts);
           formString.append(this.reconXML(elementName,atts));
        } else if(elementName.equalsIgnoreCase(XML_ELEMENT_CONDITION)) {
            this.condition = com.evribex.model.Condition.createFromXML(atts);
           formString.append(this.reconXML(elementName,atts)); 
        } else if(elementName.equalsIgnoreCase(XML_ELEMENT_CONFIGURATION)) {        	
        	// Configuration attributes go straight to AppFunctions and are kept out of both
        	// formString and the form.
        	AppFunctions.processConfigurationXML(atts);
        } else if(elementName.equalsIgnoreCase(XML_ELEMENT_IMAGE)) {
            // Image attributes reach the form only if one is open, but the start tag is echoed
            // either way.
            if (this.form != null) {
                this.form.setImageAttributes(atts); 
            }
            formString.append(this.reconXML(elementName,atts));
        } else if(elementName.equalsIgnoreCase(XML_ELEMENT_PROMPT)) {
            if (this._ourPrompts != null) {                    
                // Each prompt is built from its attributes alone; prompts have no end-tag
                // handling.
                Prompt prompt = Prompt.createFromXML(atts);
                this._ourPrompts.add(prompt);
                
            }
        }
            
    }
}
