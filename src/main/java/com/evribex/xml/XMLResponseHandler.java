/*
 * Parses server or on-disk XML with SAX and turns Response, User, Expired, Form, List, Dimension
 * and Role elements into model objects and app settings. startElement pushes each element name
 * onto elementsExtracted and builds objects through processXMLAttributes; characters sends text to
 * the innermost open element; endElement pops that name and attaches the finished child to its
 * parent (Value, Operator or Condition to Entry, Entry to Sheet, Sheet to Section, Section to
 * Form). While a form is open, most form elements are also rebuilt as text in formString, which
 * becomes the form's .fml file when the form closes. The fields hold the object currently open at
 * each nesting level, so one instance handles one parse at a time. The fromDisk flag passed to
 * processXML decides whether forms are written to files or sorted and published when the document
 * ends.
 */
package com.evribex.xml;

import com.evribex.helper.DataStoreHelper;
import com.evribex.model.AppEnvironment;
import com.evribex.model.AppLists;
import com.evribex.model.Condition;
import com.evribex.model.Department;
import com.evribex.model.Entry;
import com.evribex.model.EntryGroup;
import com.evribex.model.EntryValue;
import com.evribex.model.Expired;
import com.evribex.model.Form;
import com.evribex.model.ListData;
import com.evribex.model.ListsDataBase;
import com.evribex.model.MetricDimension;
import com.evribex.model.Operation;
import com.evribex.model.Section;
import com.evribex.model.Sheet;
import com.evribex.model.UserResponse;
import com.evribex.network.ResponseNode;
import com.evribex.utils.AppConfiguration;
import com.evribex.utils.CanvasMetrics;
import com.evribex.utils.FormManager;
import com.evribex.utils.Logger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import com.evribex.utils.DefinedListUtils;

/**
 * Serves as both the SAX content handler and the IHandleXML entry point: processXML hands this
 * instance to the parser, and callers read the results back through the getters.
 */
public class XMLResponseHandler extends DefaultHandler implements IHandleXML {
	private static final String TAG_NAME = "XMLResponseHandler";

	public static final String
		XML_ELEMENT_Department = "Department",
		XML_ELEMENT_FOLDER = "Folder",
		XML_ELEMENT_FORM = "Form",
		XML_ELEMENT_IMAGE = "Image";

	/**
	 * All element names below are matched with equalsIgnoreCase, both in processXMLAttributes and
	 * in endElement.
	 */
	protected static final String
		// XML Element values for parsing files downloaded from server
		XML_ELEMENT_CONDITION = "Condition",
		XML_ELEMENT_DIMENSION = "Dimension",
		XML_ELEMENT_Departments = "Departments",
		XML_ELEMENT_ENTRY = "Entry",
		XML_ELEMENT_ENTRY_PROPERTIES = "EntryProperties",
		XML_ELEMENT_EXPIRED = "Expired",
		XML_ELEMENT_EXPIRED_FEATURE = "Feature",
		XML_ELEMENT_FOLDERS = "Folders",
		XML_ELEMENT_LIST = "List",
		XML_ELEMENT_LISTS = "Lists",
		XML_ELEMENT_OPERATOR = "Operator",
		XML_ELEMENT_PDF_TEMPLATE = "PdfTemplate",
		XML_ELEMENT_RESPONSE = "Response",
		XML_ELEMENT_ROLE = "Role",
		XML_ELEMENT_SECTION = "Section",
		XML_ELEMENT_SHEET = "Sheet",
		XML_ELEMENT_TRANSLATION = "Translation",
		XML_ELEMENT_TRANSLATIONS = "Translations",
		XML_ELEMENT_ToolKit = "Toolkit",
		XML_ELEMENT_USER = "User",
		XML_ELEMENT_VALUE = "Value";

	public static String
		XML_ELEMENT_FORMS = "Forms";

	// XML Attribute keys for parsing names downloaded from server
	private static final String
		XML_ATTRIBUTE_LANGUAGE = "Language",
		XML_ATTRIBUTE_ROLE_NAME = "Name";

	// Objects for forms
	protected Condition condition = null;
	/**
	 * Each of these holds the object for the element now open at its level. It is set at the start
	 * tag and cleared to null at the end tag once attached to its parent, so nested elements can
	 * reach their parent.
	 */
	protected Department department = null;
	protected Entry entry = null;
	protected EntryValue entryValue = null;
	protected Form form = null;
	protected ListData listData = null;
	protected Operation operation = null;
	protected Section section = null;
	protected Sheet sheet = null;

	// Vector list of parsed forms
	private Vector<Form> forms = null;

	// Temporary references for data downloaded from server
	protected ListsDataBase listsDataBase = null;
	/**
	 * formString gathers the rebuilt XML of the current form. The other buffers collect character
	 * data, which SAX may deliver in several chunks for one text node.
	 */
	protected StringBuffer
		formString = new StringBuffer(),
		imageString = new StringBuffer(),
		pdfString = new StringBuffer(),
		entryPropertiesString = new StringBuffer();
	/**
	 * Shared by every Entry of the current sheet through EntryGroup.setGroupInfo; it is replaced
	 * when each Sheet ends, so grouping never spans sheets.
	 */
	protected EntryGroup entryGroup = new EntryGroup();

	// Processed variable element references
	protected final Vector elementsExtracted = new Vector();

	private boolean processingFromDisk = false;
	protected ResponseNode responseNode = null;
	protected UserResponse userResponse = null;
	/**
	 * processingString keeps the raw XML so a List element can build a ListsDataBase from it.
	 */
	protected String failureReason = "", processingString = null;
	private Expired expired = null;
	/**
	 * Language of the Translation element being read; it keys the raw translation text on the
	 * form.
	 */
	private String translationLanguage = "";

	/**
	 * Constructor.
	 */
	public XMLResponseHandler() {
		// Starts from whatever FormManager.getForms returns; if that is null, the first Form start
		// tag creates a new vector.
		forms = FormManager.getForms();
	}

	/**
	 * Constructor.
	 */
	public XMLResponseHandler(Vector<Form> forms) {
		// Parsed forms are added to the caller's vector, and existing entries in it may be marked
		// retired or removed.
		this.forms = forms;
	}

	/**
	 * Gets the array of form definitions returned in the XML.
	 * @return array of form definitions
	 */
	public Vector<Form> getForms() { return forms; }

	/**
	 * Gets the expired items in the XML.
	 * @return expired item details
	 */
	public Expired getExpired() { return expired; }

	/**
	 * Gets the user information returned in the XML.
	 * @return user properties for the user that sent the XML
	 */
	public UserResponse getUserResponse() { return userResponse; }

	/**
	 * Gets the failure reason in the XML.
	 *
	 * @return failure reason
	 */
	public String getFailureReason() {
		return failureReason;
	}

	/**
	 * Sets the failure reason in the XML.
	 *
	 * @param failureReason failure reason
	 */

	public void setFailureReason(String failureReason) {
		this.failureReason = failureReason;
	}

	/**
	 * Sets the data of an XML element.
	 *
	 * @param elementName element name
	 * @param data data to be set
	 */
	private void setElementData(String elementName, String data) {
		// Each branch appends rather than assigns because characters can arrive in pieces. Image
		// and PDF text is kept only while a form is open.
		if (elementName.equalsIgnoreCase(XML_ELEMENT_IMAGE)) {
			if (form != null)
				imageString.append(data);
		} else if (elementName.equalsIgnoreCase(XML_ELEMENT_PDF_TEMPLATE)) {
			if (form != null)
				pdfString.append(data);
		} else if (elementName.equalsIgnoreCase(XML_ELEMENT_TRANSLATION)) {
			// The first chunk for a language creates its raw entry; later chunks are concatenated,
			// so "Hel" then "lo" stores "Hello".
			if (!form.getTranslationsRaw().containsKey(translationLanguage))
				form.addRawTranslation(translationLanguage, data);
			else {
				String translationsRaw = form.getTranslationsRaw().get(translationLanguage);
				form.getTranslationsRaw().put(translationLanguage, String.format("%s%s",translationsRaw,data));
			}
			// The text is also escaped into formString, so the saved form file keeps it as
			// attribute-safe XML.
			formString.append(XMLEncoder.attributeValue(data, '\"', true));
		} else if (elementName.equalsIgnoreCase(XML_ELEMENT_ENTRY_PROPERTIES)) {
			// JSON text is buffered until the EntryProperties end tag, where it is applied to the
			// open entry.
			entryPropertiesString.append(data);
			formString.append(XMLEncoder.attributeValue(data, '\"', true));
		}
	}

	/**
	 * Reconstitutes the XML data.
	 *
	 * @param elementName name of the element to be reconstituted
	 * @param attributes element attributes to be reconstituted
	 * @return reconstituted XML String
	 */
	protected String reconXML(String elementName, Attributes attributes) {
		// Builds only the opening tag, e.g. Entry with id 3 gives <Entry id="3">; endElement
		// appends the matching close tag later.
		String xmlString = "<" + elementName;
		xmlString += reconAttributes(attributes);
		xmlString += ">";

		return xmlString;
	}

	/**
	 * Reconstitutes the XML attributes.
	 *
	 * @param attributes element attributes to be reconstituted
	 * @return reconstituted attributes String
	 */
	private String reconAttributes(Attributes attributes) {
		StringBuilder xmlBuffer = new StringBuilder();
		// Uses each attribute's local name, so any namespace prefix is dropped. A null value is
		// written as an empty pair of quotes.
		for (int i = 0; i < attributes.getLength(); i++) {
			xmlBuffer.append(" ");
			xmlBuffer.append(attributes.getLocalName(i));
			xmlBuffer.append("=\"");
			if (attributes.getValue(i) != null)
				xmlBuffer.append(XMLEncoder.attributeValue(attributes.getValue(i), '\"', true));
			xmlBuffer.append("\"");
		}
		return xmlBuffer.toString();
	}

	/**
	 * Reconstitutes the XML end element.
	 *
	 * @param elementName element name of the element to be reconstituted
	 * @return reconstituted XML end element String
	 */
	protected String reconEndElement(String elementName) {
		return "</" + elementName + ">";
	}

	@Override
	public ResponseNode getResponse() { return responseNode; }

	/**
	 * Processes the attributes of the XML elements.
	 *
	 * @param elementName name of the XML element to be processed
	 * @param attributes XML element attributes to be processed
	 */
	protected void processXMLAttributes(String elementName, Attributes attributes) throws SAXException {
		// The first matching name wins. Response, User, Expired, Feature, Lists, List, Dimension
		// and Role are consumed here and never added to formString.
		if (elementName.equalsIgnoreCase(XML_ELEMENT_RESPONSE))
			responseNode = ResponseNode.createFromXML(attributes);
		else if (elementName.equalsIgnoreCase(XML_ELEMENT_USER)) {
			userResponse = UserResponse.createFromXML(attributes);
		} else if (elementName.equalsIgnoreCase(XML_ELEMENT_EXPIRED)) {
			expired = Expired.createExpiredFromXML(attributes);
		} else if (elementName.equalsIgnoreCase(XML_ELEMENT_EXPIRED_FEATURE)) {
			// Relies on expired having been set by an earlier Expired element.
			expired.createFeatureDescriptionFromXML(attributes);
		} else if (elementName.equalsIgnoreCase(XML_ELEMENT_FORM)) {
			// formString is not cleared here; it is reset when the previous Form ends, so each
			// form's text begins with this tag.
			form = Form.createFromXML(attributes);
			formString.append(reconXML(elementName, attributes));
			if (forms == null)
				forms = new Vector<Form>();
		} else if (elementName.equalsIgnoreCase(XML_ELEMENT_FOLDER)) {
			// Needs an open form.
			form.folderFromXML(attributes);
			formString.append(reconXML(elementName, attributes));
		} else if (elementName.equalsIgnoreCase(XML_ELEMENT_LISTS))
			listsDataBase = AppLists.getListsDataBase(null);
		else if (elementName.equalsIgnoreCase(XML_ELEMENT_LIST)) {
			listData = ListData.createFromXML(attributes);
			// A List without an enclosing Lists gets a fresh store built from the raw XML being
			// processed.
			if (listsDataBase == null)
				listsDataBase = new ListsDataBase(processingString);
		} else if (elementName.equalsIgnoreCase(XML_ELEMENT_SECTION)) {
			section = Section.createFromXML(attributes);
			formString.append(reconXML(elementName, attributes));
		} else if (elementName.equalsIgnoreCase(XML_ELEMENT_SHEET)) {
			sheet = Sheet.createFromXML(attributes);
			formString.append(reconXML(elementName, attributes));
		} else if (elementName.equalsIgnoreCase(XML_ELEMENT_ENTRY)) {
			entry = Entry.createFromXML(attributes);
			// The entry is bound to the current sheet and group before its children arrive, since
			// Value, Operator and Condition attach to it.
			entry.setSheet(sheet);
			EntryGroup.setGroupInfo(entry, entryGroup);
			formString.append(reconXML(elementName, attributes));
		} else if (elementName.equalsIgnoreCase(XML_ELEMENT_VALUE)) {
			entryValue = EntryValue.createFromXML(attributes);
			formString.append(reconXML(elementName, attributes));
		} else if (elementName.equalsIgnoreCase(XML_ELEMENT_Departments)) {
			formString.append(reconXML(elementName, attributes));
		} else if (elementName.equalsIgnoreCase(XML_ELEMENT_Department)) {
			department = Department.createFromXML(attributes);
			formString.append(reconXML(elementName, attributes));
		} else if (elementName.equalsIgnoreCase(XML_ELEMENT_FOLDERS)) {
			formString.append(reconXML(elementName, attributes));
		} else if (elementName.equalsIgnoreCase(XML_ELEMENT_FOLDER)) {
			formString.append(reconXML(elementName, attributes));
		} else if (elementName.equalsIgnoreCase(XML_ELEMENT_OPERATOR)) {
			operation = Operation.createFromXML(attributes);
			formString.append(reconXML(elementName, attributes));
		} else if (elementName.equalsIgnoreCase(XML_ELEMENT_CONDITION)) {
			condition = Condition.createFromXML(attributes);
			formString.append(reconXML(elementName, attributes));
		} else if (elementName.equalsIgnoreCase(XML_ELEMENT_IMAGE)) {
			// Image attributes go to the form only when one is open, but the tag is recorded
			// either way.
			if (form != null)
				form.setImageAttributes(attributes);
			formString.append(reconXML(elementName, attributes));
		} else if (elementName.equalsIgnoreCase(XML_ELEMENT_PDF_TEMPLATE)) {
			formString.append(reconXML(elementName, attributes));
		} else if (elementName.equalsIgnoreCase(XML_ELEMENT_DIMENSION)) {
			// Dimensions become configuration key/value pairs and are not kept in the form text.
			MetricDimension md = MetricDimension.createFromXML(attributes);
			AppConfiguration.setValue(md.getKey(), md.getValue());
		} else if (elementName.equalsIgnoreCase(XML_ELEMENT_ROLE))
			setRoleDescription(attributes);
		else if (elementName.equalsIgnoreCase(XML_ELEMENT_TRANSLATIONS)) {
			formString.append(reconXML(elementName, attributes));
		} else if (elementName.equalsIgnoreCase(XML_ELEMENT_TRANSLATION)) {
			// Matches the attribute name exactly. The last Language attribute wins, and if there
			// is none, the previous language stays in effect.
			for (int i = 0; i < attributes.getLength(); i++) {
				String key = attributes.getLocalName(i);
				if (key.equals(XML_ATTRIBUTE_LANGUAGE)) {
					translationLanguage = attributes.getValue(i);
				}
			}
			formString.append(reconXML(elementName, attributes));
		} else if (elementName.equalsIgnoreCase(XML_ELEMENT_ENTRY_PROPERTIES)) {
			formString.append(reconXML(elementName, attributes));
		}
	}

	/**
	 * Sets the user role from the role name in the specified XML attributes.
	 *
	 * @param attributes XML attributes that should contain the role name
	 */
	private void setRoleDescription(Attributes attributes) {
		// Uses the first Name attribute, or an empty role if none exists, and saves the
		// configuration at once.
		String roleName = "";
		for (int i = 0; i < attributes.getLength(); i++) {
			String key = attributes.getLocalName(i);
			if (key.equals(XML_ATTRIBUTE_ROLE_NAME)) {
				roleName = attributes.getValue(i);
				break;
			}
		}
		AppConfiguration.setUserRole(roleName);
		AppConfiguration.saveConfigNoReload();
	}

	/**
	 * Throws an exception with the specified error message.
	 *
	 * @param errorString error message for the exception
	 */
	protected void throwException (String errorString) {
		// Throws an unchecked exception after logging. Because it is not a SAXException, the catch
		// blocks in processXML(InputStream) do not catch it, and it reaches the caller.
		Logger.logError(errorString, TAG_NAME);
		throw new RuntimeException(errorString);
	}

	@Override
	public void characters(char ch[], int start, int length) throws SAXException {
		super.characters(ch, start, length);

		// Text outside any element has no target and aborts the parse. Text inside elements that
		// setElementData does not handle, such as whitespace between tags, is dropped.
		if (elementsExtracted.size() < 1)
			throw new RuntimeException("Missing element data");
		setElementData((String) elementsExtracted.elementAt(0), new String(ch, start, length));
	}

	@Override
	public void endDocument() throws SAXException {
		Logger.logVerbose("Ending Document", TAG_NAME);
		super.endDocument();

		// Sorting and publishing happen only for disk loads. Forms are ordered by lower-cased
		// name, with ties broken by numeric form ID, so "Audit" id 12 and "audit" id 5 sort as 5
		// then 12. The IDs must parse as longs.
		if (processingFromDisk && forms != null) {
			Collections.sort(forms, new Comparator<Form>() {
				@Override
				public int compare(Form form1, Form form2) {
					int result = form1.getFormName().toLowerCase().compareTo(form2.getFormName().toLowerCase());
					return result == 0 ? Long.valueOf(form1.getFormID()).compareTo(Long.valueOf(form2.getFormID())) : result;
				}
			});
			FormManager.setForms(forms);
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String tag) {
		// Pops the innermost name pushed by startElement before acting on the element that ends.
		if (elementsExtracted == null || elementsExtracted.size() < 1)
			throw new RuntimeException("Missing element data");
		elementsExtracted.removeElementAt(0);

		if (localName.equalsIgnoreCase(XML_ELEMENT_USER)) {
			// Publishes the parsed user to the environment before refreshing the canvas metrics
			// that depend on it.
			AppEnvironment.getInstance().setUser(userResponse);
			CanvasMetrics.setUserAttributes();
		} else if (localName.equalsIgnoreCase(XML_ELEMENT_FORM)) {
			form.finalise();
			formString.append(reconEndElement(localName));

			// Version "-1" removes the form, and the form itself is never added to the list. Any
			// draft is re-saved under a timestamp ID with version "0", so it outlives the removed
			// definition.
			if (form.getFormVersion().equals("-1")) {
				if (form.hasDraft()) {
					Form draftTemp = Form.loadDraft(form.getFormID());
					draftTemp.deleteDraft();
					draftTemp.setFormID(String.valueOf(System.currentTimeMillis()));
					draftTemp.setFormVersion("0");
					draftTemp.saveDraft();
				}
	
				// Without saved responses, both the .fml and .dml files go and the form leaves the
				// list. Otherwise the file is only soft-deleted and the listed form is marked
				// retired.
				if (DataStoreHelper.getSavedResponseCount(form.getFormID()) == 0) {
					Logger.logAlways("Deleting FormFile since no savedResponses: form_" + form.getFormID(), TAG_NAME);
					DataStoreHelper.deleteFormFile(AppEnvironment.getInstance().getConcealedDirectory(), "form_" + form.getFormID() + ".fml");
					DataStoreHelper.deleteFormFile(AppEnvironment.getInstance().getConcealedDirectory(), "form_" + form.getFormID() + ".dml");
					for (Form formTemp: forms) {
						if (formTemp.getFormID().equalsIgnoreCase(form.getFormID())) {
							// Breaking right after the removal stops the loop from iterating the
							// changed vector again.
							forms.remove(formTemp);
							break;
						}
					}
				} else {
					DataStoreHelper.softDeleteFormFile(AppEnvironment.getInstance().getConcealedDirectory(), "form_" + form.getFormID());
					Logger.logAlways("Marking file for deletion: form_" + form.getFormID(), TAG_NAME);
					for (Form formTemp: forms) {
						if (formTemp.getFormID().equalsIgnoreCase(form.getFormID())) {
							formTemp.setStatus("retired");
							break;
						}
					}
				}
			} else if (!form.getUsername().equalsIgnoreCase(AppConfiguration.getUsername()) && form.getUsername().length() != 0) {
				Logger.logAlways("Deleting form_" + form.getFormID() + ".fml and form_" + form.getFormID() + ".dml", TAG_NAME);
				DataStoreHelper.deleteFormFile(AppEnvironment.getInstance().getConcealedDirectory(), "form_" + form.getFormID() + ".fml");
				DataStoreHelper.deleteFormFile(AppEnvironment.getInstance().getConcealedDirectory(), "form_" + form.getFormID() + ".dml");
			} else {
				forms.add(form);
				// On a disk load, an existing .dml marker means the form was soft-deleted earlier,
				// so it is listed as retired and no file is written.
				if (processingFromDisk) {
					File deleteFile = new File(AppEnvironment.getInstance().getConcealedDirectory(), "form_" + form.getFormID() + ".dml");
					if (deleteFile.exists())
						form.setStatus("retired");
				} else {
					File formFile = new File(AppEnvironment.getInstance().getConcealedDirectory(), "form_" + form.getFormID() + ".fml");
					File formDeleteFile = new File(AppEnvironment.getInstance().getConcealedDirectory(), "form_" + form.getFormID() + ".dml");
					// On a server load, the old definition and any deletion marker are removed
					// before the new file is written.
					if (formFile.exists()) {
						Logger.logAlways("Deleting existing form: " + formFile.getName(), TAG_NAME);
						formFile.delete();
					}
					if (formDeleteFile.exists()) {
						Logger.logAlways("Deleting form previously marked for deletion: " + formDeleteFile.getName(), TAG_NAME);
						formDeleteFile.delete();
					}
	
					String fileName = "form_" + form.getFormID() + ".fml";
					Logger.logDebug("Saving form def: " + fileName, TAG_NAME);
					// Retires other forms with the same parent ID and a lower numeric version. For
					// example, with parent P at version 2 already listed, a new version 3 retires
					// version 2. The ID check skips the form just added.
					for (Form formTemp: forms) {
						if (formTemp.getParentFormID().equalsIgnoreCase(form.getParentFormID()) &&
							!formTemp.getFormID().equalsIgnoreCase(form.getFormID()) &&
							Integer.parseInt(formTemp.getFormVersion()) < Integer.parseInt(form.getFormVersion()))
							formTemp.setStatus("retired");
					}
					// Writes the rebuilt XML using the platform default charset.
					DataStoreHelper.saveStringToFile(AppEnvironment.getInstance().getConcealedDirectory(), fileName, formString.toString().getBytes(), true);
				}
			}

			// Clears the buffer and the open form so the next Form starts fresh.
			formString = new StringBuffer();
			form = null;
		} else if (localName.equalsIgnoreCase(XML_ELEMENT_LIST)) {
			// List version "-1" deletes the list's files and drops it from AppLists; any other
			// version adds it to the store.
			if (listData._listVersion.equals("-1")) {
				DataStoreHelper.deleteListFiles(listData.getID());
				AppLists.removeList(listData.getID());
			} else
				listsDataBase.addList(listData);
			listData = null;
		} else if (localName.equalsIgnoreCase(XML_ELEMENT_SECTION)) {
			if (form == null)
				throwException("Unexpected " + localName + " found.");
			// Links both ways, with the section keeping a back pointer to its form.
			form.addSection(section);
			section._parent = form;
			section = null;
			formString.append(reconEndElement(localName));
		} else if (localName.equalsIgnoreCase(XML_ELEMENT_SHEET)) {
			if (section == null)
				throwException("Unexpected " + localName + " found.");
			section.addSheet(sheet);
			sheet._parent = section;
			sheet = null;
			// A new group per sheet keeps entry grouping from carrying into the next sheet.
			entryGroup = new EntryGroup();
			formString.append(reconEndElement(localName));
		} else if (localName.equalsIgnoreCase(XML_ELEMENT_Departments)) {
			formString.append(reconEndElement(localName));
			// Sorts by name only after every Department child has been added, and only when there
			// are at least two.
			if (form.departmentVector.size() > 1) {
				Collections.sort(form.departmentVector, new Comparator<Department>() {
					@Override
					public int compare(Department department1, Department department2) {
						return department1._name.compareTo(department2._name);
					}
				});
			}
		} else if (localName.equalsIgnoreCase(XML_ELEMENT_Department)) {
			form.addDepartment(department);
			formString.append(reconEndElement(localName));
		} else if (localName.equalsIgnoreCase(XML_ELEMENT_FOLDERS)) {
			formString.append(reconEndElement(localName));
		} else if (localName.equalsIgnoreCase(XML_ELEMENT_FOLDER)) {
			formString.append(reconEndElement(localName));
		} else if (localName.equalsIgnoreCase(XML_ELEMENT_ENTRY)) {
			if (sheet == null)
				throwException("Unexpected " + localName + " found.");
			// Both label checks are independent, so a receipt label containing EMPLOYEE_ID and
			// LOCATION_ID records this entry for both defined lists.
			sheet.addEntry(entry);
			entry.setSheet(sheet);
			if (entry.isHiddenGPS())
				form.setGpsHidden(true);
			if (entry.getReceiptLabel().contains("EMPLOYEE_ID"))
				form.setDefinedListEntry(DefinedListUtils.DEFINED_LIST_EMPLOYEE_LIST_ID, entry.getEntryIdAsLong());
			if (entry.getReceiptLabel().contains("LOCATION_ID"))
				form.setDefinedListEntry(DefinedListUtils.DEFINED_LIST_LOCATION_LIST_ID, entry.getEntryIdAsLong());
			entry = null;
			formString.append(reconEndElement(localName));
		} else if (localName.equalsIgnoreCase(XML_ELEMENT_VALUE)) {
			if (entry == null)
				throwException("Unexpected " + localName + " found.");
			entry.addValue(entryValue);
			entryValue = null;
			formString.append(reconEndElement(localName));
		} else if (localName.equalsIgnoreCase(XML_ELEMENT_OPERATOR)) {
			if (entry == null)
				throwException("Unexpected " + localName + " found.");
			entry.addOperation(operation);
			operation = null;
			formString.append(reconEndElement(localName));
		} else if (localName.equalsIgnoreCase(XML_ELEMENT_CONDITION)) {
			// A Condition inside an Entry belongs to that entry; otherwise it joins the current
			// sheet's condition list.
			if (entry != null)
				entry.addCondition(condition);
			else {
				if (sheet == null)
					throwException("Unexpected " + localName + " found.");
				sheet.getConditions().addElement(condition);
			}
			condition = null;
			formString.append(reconEndElement(localName));
		} else if (localName.equalsIgnoreCase(XML_ELEMENT_IMAGE)) {
			if (form == null)
				throwException("Unexpected " + localName + " found.");
			// The image text is copied between the tags as received, without escaping.
			formString.append(imageString.toString());
			formString.append(reconEndElement(localName));
			imageString = new StringBuffer();
		} else if (localName.equalsIgnoreCase(XML_ELEMENT_PDF_TEMPLATE)) {
			if (form == null)
				throwException("Unexpected " + localName + " found.");
			// The PDF template is stored on the form and wrapped in CDATA in the saved file.
			form.setPdfTemplateJSONString(pdfString.toString());
			formString.append("<![CDATA[");
			formString.append(pdfString.toString());
			formString.append("]]>");
			formString.append(reconEndElement(localName));
			pdfString = new StringBuffer();
		} else if (localName.equalsIgnoreCase(XML_ELEMENT_TRANSLATIONS)) {
			formString.append(reconEndElement(localName));
		} else if (localName.equalsIgnoreCase(XML_ELEMENT_TRANSLATION)) {
			formString.append(reconEndElement(localName));
		} else if (localName.equalsIgnoreCase(XML_ELEMENT_ENTRY_PROPERTIES)) {
			// An empty properties body leaves the entry unchanged; the buffer is reset in either
			// case.
			if (entryPropertiesString.length() > 0)
				entry.applyJSONProperties(entryPropertiesString.toString());
			entryPropertiesString = new StringBuffer();
			formString.append(reconEndElement(localName));
		}
	}

	@Override
	public void startDocument() throws SAXException {
		Logger.logVerbose("Starting Document", TAG_NAME);
		super.startDocument();
	}

	@Override
	public void startElement(String namespaceURI, String localName, String tag, Attributes attributes)
																	throws SAXException {
		// An empty local name falls back to the qualified tag, so the stack and dispatch always
		// have a name.
		if ("".equals(localName))
			localName = tag;
		// Pushing first means characters for this element, and for any text before its first
		// child, target this name.
		elementsExtracted.insertElementAt(localName, 0);
		processXMLAttributes(localName, attributes);
	}

	@Override
	public boolean processXML(String processingString, boolean fromDisk) {
		Logger.logDebug("processXML", TAG_NAME);

		int start;

		// Logs the XML in 1000-character slices. For 2500 characters, the loop logs 0–1000 and
		// 1000–2000, stops at start 2000 because 2000 < 1500 fails, and the last call logs the
		// remaining 500. Under 1000 characters, the loop is skipped and the whole string is logged
		// once.
		for (start = 0; start < processingString.length() - 1000; start += 1000)
			Logger.logVerbose(processingString.substring(start, start + 1000), TAG_NAME, false, false);
		Logger.logVerbose(processingString.substring(start), TAG_NAME, false, true);
		this.processingString = processingString;
		this.processingFromDisk = fromDisk;

		// The string is re-encoded with the platform default charset before parsing.
		return processXML(new ByteArrayInputStream(processingString.getBytes()));
	}

	/**
	 * Processes the specified XML.
	 *
	 * @param processingString XML data to process
	 * @return true if the XML was properly processed, false if it was not
	 */
	@Override
	public boolean processXML(String processingString) {
		// Treated as a server response, so forms are written to files.
		return processXML(processingString, false);
	}

	/**
	 * Processes the specified XML.
	 *
	 * @param processingString XML data to process
	 * @return true if the XML was properly processed, false if it was not
	 */
	@Override
	public boolean processXML(String processingString, long entityCount) {
		// The entity count is ignored.
		return processXML(processingString);
	}

	/**
	 * Processes the specified XML.
	 *
	 * @param is InputStream containing the XML
	 * @return true if the XML was properly processed, false if it was not
	 */
	public boolean processXML(InputStream is) {
        SAXParserFactory spf = SAXParserFactory.newInstance();
        try {
			// Namespace awareness makes the parser fill in localName, which the element handlers
			// dispatch on.
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			XMLReader reader = sp.getXMLReader();
			// Turns off resolution of external general and parameter entities for this reader.
			disableFeature(reader, "http://xml.org/sax/features/external-general-entities");
			disableFeature(reader, "http://xml.org/sax/features/external-parameter-entities");
			sp.parse(is, this);
			return true;
		} catch (SAXException se) {
			// Parse and read failures are logged and reported as false.
			Logger.logAlways(se.getMessage(), TAG_NAME);
			return false;
		} catch (IOException ie) {
			Logger.logAlways(ie.getMessage(), TAG_NAME);
			return false;
		} catch (ParserConfigurationException pce) {
			Logger.logAlways(pce.getMessage(), TAG_NAME);
			return true;
		}
	}

	/**
	 * Turns off a parser feature, ignoring parsers that do not support it.
	 *
	 * @param reader reader used by the parser
	 * @param feature feature URI to disable
	 */
	private static void disableFeature(XMLReader reader, String feature) {
		// A parser that rejects the feature keeps its default, and parsing goes ahead.
		try {
			reader.setFeature(feature, false);
		} catch (SAXException ignored) {
			// feature not supported by this parser
		}
	}
}
