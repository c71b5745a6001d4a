package com.evribex.builder;

import com.evribex.model.Form;
import com.evribex.model.Section;
import com.evribex.model.Sheet;
import com.evribex.model.builder.PDFField;
import com.evribex.model.builder.PDFRow;
import com.evribex.model.builder.PDFSection;
import com.evribex.model.builder.PDFTemplate;
import com.evribex.utils.AppConfiguration;
import com.evribex.utils.CanvasUtils;
import com.evribex.utils.Logger;

import java.util.UUID;
import java.util.Vector;

/**
 * Holds the form being edited. Each PDF template row is meant to match one form section at the
 * same index. The selected row is tracked by index through the contract.
 */
public class BuilderActivityPresenter
{
	private static final String TAG_NAME = "BuilderActivityPresenter";

	private BuilderActivityContract builderActivityContract = null;
	private Form form;

	public BuilderActivityPresenter( BuilderActivityContract builderActivityContract )
	{
		this.builderActivityContract = builderActivityContract;
	}

	public PDFRow getSelectedPDFRow()
	{
		// The contract's index must lie inside the template rows, or get() throws.
		return getPDFTemplate().getRows().get( builderActivityContract.getSelectedPDFRowIndex() );
	}

	public void setSelectedPDFRowIndex( PDFRow row )
	{
		// indexOf gives -1 for a row that isn't in the template, and that -1 is passed on
		// unchanged.
		builderActivityContract.setSelectedPDFRowIndex( getPDFTemplate().getRows().indexOf( row ) );
	}

	public Form getForm()
	{
		return form;
	}

	public void setForm( Form form )
	{
		this.form = form;
	}

	public PDFTemplate getPDFTemplate()
	{
		return form.getPdfTemplate();
	}

	/**
	 * Returns false only when a non-empty guid finds no draft. Otherwise a form is loaded or
	 * created, and the result is true.
	 */
	public boolean loadForm( String guid )
	{
		if( !CanvasUtils.isEmpty( guid ) )
		{
			setForm( Form.loadDraft( guid ) );
			if( getForm() == null )
			{
				return false;
			}
		}
		else
		{
			// No draft to load: start a new, untitled form with a time-based id
			guid = String.valueOf( System.currentTimeMillis() );
			setForm( new Form( guid,
					"Untitled App",
					"0",
					0,
					AppConfiguration.getUsername(),
					"",
					0,
					false ) );
			// A new form gets an empty template, so getPDFTemplate() and later row inserts have
			// something to work on.
			PDFTemplate pdfTemplate = new PDFTemplate();
			getForm().setPdfTemplate( pdfTemplate );
		}

		return true;
	}

	/**
	 * Adds a blank section to the Form object and a blank row to the PDF Template object
	 *
	 * @param index the index to add the Section and PDF Row
	 */
	public void addBlankSection( int index )
	{
		Logger.logDebug( "addBlankSection: " + index, TAG_NAME );

		// This is an int hash widened to long, so it can be negative. The same value becomes the
		// id of both the section and its sheet.
		long uuid = UUID.randomUUID().toString().hashCode();

		Section newSection = new Section( String.valueOf( uuid ), "New Section", "0" );
		getForm().addSection( newSection, getSectionIndexOfRow( index ) );

		Sheet newSheet = new Sheet( String.valueOf( uuid ), "New Section", "1", "", "0", "0", 0 );
		newSection.addSheet( newSheet );

		PDFRow newRow = new PDFRow();

		// Row layout: element 0 holds one header field tied to the form section, and element 1
		// holds the data fields. BuilderAddFieldAdapter adds fields at index 1.
		Vector<PDFSection> pdfSections = new Vector<>();
		PDFSection headerSection = new PDFSection();
		Vector<PDFField> headerSectionFields = new Vector<>();
		PDFField headerField = new PDFField( newSection );
		headerField.setLabel( "New Section" );

		headerSectionFields.add( headerField );
		headerSection.setFields( headerSectionFields );
		pdfSections.add( headerSection );

		Vector<PDFField> blankSectionFields = new Vector<>();
		PDFSection blankSection = new PDFSection();
		blankSection.setFields( blankSectionFields );
		pdfSections.add( blankSection );

		newRow.setSections( pdfSections );

		// The row goes in before the row whose section the new section was put before.
		getPDFTemplate().getRows().add( index, newRow );
	}

	public void addNewSectionToForm( String jsonSectionData, int index )
	{
		Form jsonForm = Form.createFromJSON( jsonSectionData, true );

		if( jsonForm == null )
		{
			addBlankSection( index );

			return;
		}

		// The sections go in before the section of the row at index (at the end when index is
		// past the last row). Each row below is inserted at the next index, so the rows keep
		// their order.
		int sectionIndex = getSectionIndexOfRow( index );
		for( Section section : jsonForm.getSections() )
		{
			if( section.getSectionType() == Section.Section_TYPE_MultiSec )
			{
				setSectionName( section );
			}
			getForm().getSections().add( sectionIndex++, section );
		}

		for( PDFRow pdfRow : jsonForm.getPdfTemplate().getRows() )
		{
			getForm().getPdfTemplate().getRows().add( index++, pdfRow );
		}
	}

	/**
	 * The form index of the section shown by row rowIndex, or the section count past the last
	 * row. A grid row's detail section follows its header section, so the two indexes differ.
	 */
	private int getSectionIndexOfRow( int rowIndex )
	{
		if( rowIndex >= getPDFTemplate().getRows().size() )
		{
			return getForm().getSections().size();
		}
		return getForm().getSections().indexOf( getPDFTemplate().getRows().get( rowIndex ).getTitleSection().getFields().firstElement().getFormSection() );
	}

	/**
	 * Picks the first free name, "<name> N", with N starting at 2. For example, with "Parts" and
	 * "Parts 2" taken, the result is "Parts 3", and every sheet name also gets " 3". With no
	 * clash, nothing is renamed.
	 */
	private void setSectionName( Section section )
	{
		String sectionName = section.getSectionName();
		int indexCounter = 1;
		Section oldSection = getForm().getSectionByName( sectionName );

		boolean hasDuplicateSectionName = oldSection != null;

		while( hasDuplicateSectionName )
		{
			indexCounter++;
			sectionName = section.getSectionName() + " " + indexCounter;
			oldSection = getForm().getSectionByName( sectionName );
			hasDuplicateSectionName = oldSection != null;
		}

		if( indexCounter > 1 )
		{
			section.setSectionName( sectionName );

			for( Sheet sheet : section.getSheets() )
			{
				sheet.setSheetName( sheet.getSheetName() + " " + indexCounter );
			}
		}
	}
}
