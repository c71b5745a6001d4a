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

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parses a service response, building Form, list, department, condition and prompt objects while
 * rebuilding the form's markup in _formString. Only form-related elements are echoed into
 * _formString. Response, user, list and configuration data are kept out of it.
 */
public class XMLServiceHandler extends XMLResponseHandler {

    private String TAG_NAME = "XMLServiceHandler";

    /**
     * Each form start tag replaces _ourForm, so after several forms this returns the last one.
     */
    public Form getFormSpec() {
    	return this._ourForm;
    }
    
    @Override
    public void endDocument() throws SAXException {
    }

    /** For a closing element, remove the top of the stack */
    @Override
    public void endElement(String uri, String name, String qName) throws SAXException
    {
        // A close with nothing on the stack means the start and end tags are unbalanced. This
        // raises an unchecked exception rather than a SAXException.
        if(this._elementsExtracted.size() < 1) {
            throw new RuntimeException("Missing element data");            
        } else {
                    
            // The top of the stack sits at index 0.
            this._elementsExtracted.removeElementAt(0);

            // User data is fully taken from the start tag's attributes, so its close needs no
            // work.
            if (!name.equalsIgnoreCase(XML_ELEMENT_USER)) { 
	            if(name.equalsIgnoreCase(XML_ELEMENT_FORM)) {
	            	// The form is finalised before its closing tag is echoed, after all its
	            	// sections have been added.
	            	_ourForm.finalise();
                    _formString.append(this.reconEndElement(name));
	            	
	            } else if(name.equalsIgnoreCase(XML_ELEMENT_LIST)) {
	            	//do not store placeholder lists
	            	if(!_ourList._listVersion.equals("-1")) {
	            		_ourListsDataBase.addList(_ourList);
	            	}
	            	// The list is cleared whether or not it was stored, so the next list starts
	            	// fresh.
	            	_ourList = null;
	            } else if(name.equalsIgnoreCase(XML_ELEMENT_SECTION)) {
	            	if (_ourForm == null) throwException("Unexpected "+name+" found.");                
	            	_ourForm.addSection(_ourSection);
	            	// The parent link is set after the section joins the form. The same pattern is
	            	// used for sheets and entries.
	            	_ourSection._parent = _ourForm;
	            	_ourSection = null;
                    _formString.append(this.reconEndElement(name));
	            } else if(name.equalsIgnoreCase(XML_ELEMENT_SHEET)) {
	            	if (_ourSection == null) throwException("Unexpected "+name+" found.");                
	            	
	            	_ourSection.addSheet(_ourSheet);
	            	_ourSheet._parent = _ourSection;
	            	_ourSheet = null;
	            	// Each sheet gets a new EntryGroup, so group info set on entries in one sheet
	            	// never carries into the next.
	            	_ourEntryGroup = new EntryGroup();
                    _formString.append(this.reconEndElement(name));
	            } else if(name.equalsIgnoreCase(XML_ELEMENT_Departments)) {                  
                    _formString.append(this.reconEndElement(name));

                 
                    // Departments are sorted once all of them have been added. The String
                    // compareTo used here is case-sensitive, so "Zeta" sorts before "alpha".
                    if(_ourForm.departmentVector.size()>1){
                        Collections.sort(_ourForm.departmentVector,new Comparator<Department>() {
                              
                                @Override
                                public int compare(Department object1, Department object2) {
                                      return (object1._name).compareTo(object2._name);
                                }
                        });
                      }
	            } else if(name.equalsIgnoreCase(XML_ELEMENT_Department)) {                  
                    _ourForm.addDepartment(_ourDepartment);
                    _formString.append(this.reconEndElement(name));
                    
	            } else if(name.equalsIgnoreCase(XML_ELEMENT_FOLDERS)) {
                    _formString.append(this.reconEndElement(name));
                } else if(name.equalsIgnoreCase(XML_ELEMENT_FOLDER)) {
                    _formString.append(this.reconEndElement(name));
	            } else if(name.equalsIgnoreCase(XML_ELEMENT_ENTRY))	{
	            	if (_ourSheet == null) throwException("Unexpected "+name+" found.");                
	            	_ourSheet.addEntry(_ourEntry);
	            	_ourEntry.setSheet(_ourSheet);
	            	_ourEntry = null;
                    _formString.append(this.reconEndElement(name));
	            } else if(name.equalsIgnoreCase(XML_ELEMENT_VALUE)) {
	            	if (_ourEntry == null) throwException("Unexpected "+name+" found.");                	            	
	            	_ourEntry.addValue(_ourEntryValue);
	            	_ourEntryValue = null;
                    _formString.append(this.reconEndElement(name));
	            } else if(name.equalsIgnoreCase(XML_ELEMENT_OPERATOR)) {
	            	if (_ourEntry == null) throwException("Unexpected "+name+" found.");                	            	
	            	_ourEntry.addOperation(_ourOperation);
	            	_ourOperation = null;
                    _formString.append(this.reconEndElement(name));
	            } else if(name.equalsIgnoreCase(XML_ELEMENT_CONDITION)) {
                   
	            	// A condition inside an entry belongs to that entry; otherwise it belongs to
	            	// the sheet. This relies on _ourEntry being nulled when each entry closes.
	            	if(_ourEntry != null){
	            		_ourEntry.addCondition(_ourCondition);
	            	} else{	            	
	            		if (_ourSheet == null) throwException("Unexpected "+name+" found.");                	            	
	            		_ourSheet.getConditions().addElement(_ourCondition);	
	            	}
    	            _ourCondition = null;
                    _formString.append(this.reconEndElement(name));
	            	
	            } else if(name.equalsIgnoreCase(XML_ELEMENT_IMAGE)) {
                    if(_ourForm == null) throwException("Unexpected "+name+" found.");
                    // The accumulated image text goes into both the form and the echoed markup,
                    // between the image's start and end tags.
                    _ourForm.setImageString(_imageString.toString());
                    _formString.append(_imageString.toString());
                    _formString.append(this.reconEndElement(name));
                    //reset image buffer
                    _imageString = new StringBuffer();
                    
	            }
            }

        }    

    }

	@Override
	public void processXMLAttributes(String elementName, Attributes atts)
    throws SAXException {
        if(elementName.equalsIgnoreCase(XML_ELEMENT_RESPONSE)) {
            this._ourResponse = com.evribex.network.ResponseNode.createFromXML(atts);

        } else if(elementName.equalsIgnoreCase(XML_ELEMENT_USER)) {
            this._ourUser = com.evribex.model.UserResponse.createFromXML(atts);    
            
        } else if(elementName.equalsIgnoreCase(XML_ELEMENT_FORMS)) {
        	// The forms database is created only when the first form arrives, so a forms element
        	// with no form leaves it null.
        	this._ourFormsDataBase = null;
        } else if(elementName.equalsIgnoreCase(XML_ELEMENT_FORM)) {
            this._ourForm = com.evribex.model.Form.createFromXML(atts);
           _formString.append(this.reconXML(elementName,atts));
            if(_ourFormsDataBase == null) {
            	_ourFormsDataBase = new FormsDataBase(_processingString);
            }
        } else if(elementName.equalsIgnoreCase(XML_ELEMENT_FOLDER)) {
            this._ourForm.folderFromXML(atts);

           _formString.append(this.reconXML(elementName,atts));
        } else if(elementName.equalsIgnoreCase(XML_ELEMENT_LISTS)) {
        	// When AppLists gives back null, a new lists database is created on the first list.
        	this._ourListsDataBase = AppLists.getListsDataBase(null);
        } else if(elementName.equalsIgnoreCase(XML_ELEMENT_LIST)) {
            this._ourList = com.evribex.model.ListData.createFromXML(atts);
        	if(_ourListsDataBase == null) {
        		_ourListsDataBase = new ListsDataBase(_processingString);
        	}
        } else if(elementName.equalsIgnoreCase(XML_ELEMENT_SECTION)) {
            this._ourSection = com.evribex.model.Section.createFromXML(atts);
           _formString.append(this.reconXML(elementName,atts));
        } else if(elementName.equalsIgnoreCase(XML_ELEMENT_SHEET)) {
            this._ourSheet = com.evribex.model.Sheet.createFromXML(atts);
           _formString.append(this.reconXML(elementName,atts));
        } else if(elementName.equalsIgnoreCase(XML_ELEMENT_ENTRY)) {
            this._ourEntry = com.evribex.model.Entry.createFromXML(atts);
           
        	// The entry takes its group info from the current sheet's EntryGroup.
        	EntryGroup.setGroupInfo(_ourEntry,_ourEntryGroup);
           _formString.append(this.reconXML(elementName,atts));
        } else if(elementName.equalsIgnoreCase(XML_ELEMENT_VALUE)) {
            this._ourEntryValue = com.evribex.model.EntryValue.createFromXML(atts);
           _formString.append(this.reconXML(elementName,atts));
        } else if(elementName.equalsIgnoreCase(XML_ELEMENT_Departments)) {
           _formString.append(this.reconXML(elementName,atts));
        } else if(elementName.equalsIgnoreCase(XML_ELEMENT_Department)) {
           this._ourDepartment = com.evribex.model.Department.createFromXML(atts);
          _formString.append(this.reconXML(elementName,atts));
        } else if(elementName.equalsIgnoreCase(XML_ELEMENT_FOLDERS)) {
          _formString.append(this.reconXML(elementName,atts));
        } else if(elementName.equalsIgnoreCase(XML_ELEMENT_FOLDER)) {
          _formString.append(this.reconXML(elementName,atts));
        } else if(elementName.equalsIgnoreCase(XML_ELEMENT_OPERATOR)) {
            this._ourOperation = com.evribex.model.Operation.createFromXML(atts);
           _formString.append(this.reconXML(elementName,atts));
        } else if(elementName.equalsIgnoreCase(XML_ELEMENT_CONDITION)) {
            this._ourCondition = com.evribex.model.SheetCondition.createFromXML(atts);
           _formString.append(this.reconXML(elementName,atts)); 
        } else if(elementName.equalsIgnoreCase(XML_ELEMENT_CONFIGURATION)) {        	
        	// Configuration is applied at once and never echoed into the form markup.
        	AppFunctions.processConfigurationXML(atts);
        } else if(elementName.equalsIgnoreCase(XML_ELEMENT_IMAGE)) {
            // Image attributes are only applied inside a form, but the tag is echoed either way.
            if (this._ourForm != null) {
                this._ourForm.setImageAttributes(atts); 
            }
            _formString.append(this.reconXML(elementName,atts));
        } else if(elementName.equalsIgnoreCase(XML_ELEMENT_PROMPT)) {
            // Prompts are collected only when a prompt collection has been supplied; otherwise
            // they are dropped.
            if (this._ourPrompts != null) {                    
                Prompt prompt = Prompt.createFromXML(atts);
                this._ourPrompts.add(prompt);
                
            }
        }
            
    }
}
