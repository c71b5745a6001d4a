package com.evribex.network;

import com.evribex.model.Form;
import com.evribex.model.Section;
import com.evribex.model.Sheet;

import java.util.Vector;

/**
 * Walks the sheets of a form section by section, starting from the given section and sheet
 * indices.
 */
class FormIterator
{
	final Vector<Section> sections;
	public int sheetIndx = 0;
	public int sectionIndx = 0;

	/**
	 * The indices are used as given and must be valid positions in the form.
	 */
	FormIterator(Form form, int sectionIndx, int sheetIndx)
	{
		this.sectionIndx	=	sectionIndx;
		this.sheetIndx		=	sheetIndx;
		this.sections 		=	form.getSections();
	}

	public boolean hasNext()
	{
		if (sections.size() == 0)
		{
			return false;
		}

		Section currentSection = sections.elementAt(sectionIndx);

		// See if there's another sheet in the current section.
		if (this.sheetIndx + 1 < currentSection.getSheets().size())
		{
			return true;
		}

		if ((this.sectionIndx + 1) < this.sections.size())
		{
			// There's another section so we have another sheet.
			return true;
		}

		// This is the end of the form.
		return false;
	}

	public Section getCurrentSection()
	{
		return sections.elementAt(this.sectionIndx);
	}

	public Sheet nextSheet()
	{
		if (sections.isEmpty())
		{
			// Improper use.
			throw new IllegalStateException();
		}

		// At the end of the form the current sheet is returned again rather than throwing, so
		// callers must check hasNext() to stop.
		if (!this.hasNext())
		{
			// No further sheet; stay on the current one.
		}
		else
		{
			Section currentSection = sections.elementAt(this.sectionIndx);
			boolean atEndOfCurrentSection = !(this.sheetIndx + 1 < currentSection.getSheets().size());

			if (atEndOfCurrentSection)
			{
				// Moving to a new section starts at its first sheet. An empty section throws
				// below.
				this.sectionIndx++;
				this.sheetIndx = 0;
			}
			else
			{
				this.sheetIndx++;
			}
		}

		Section section = sections.elementAt(this.sectionIndx);
		Vector<Sheet> sheets = section.getSheets();
		if (sheets.isEmpty())
		{
			// Improper use: call hasNext() first.
			throw new IllegalStateException();
		}
		final Sheet sheet = sheets.elementAt(this.sheetIndx);
		return sheet;
	}
}
