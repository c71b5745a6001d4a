/*
 * Shows one row for each field type that can be added and, on a tap, adds a field of that type to
 * the row the presenter reports as selected. The tap records a metrics event, then builds a
 * PDFField owned by the form section of that row's first title field and appends it to the row's
 * second PDF section. It then creates an Entry, links it to the field and to that section's first
 * sheet, redraws the touched section's fields and pops the back stack to leave the list.
 */
package com.evribex.builder;

import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evribex.R;
import com.evribex.model.Entry;
import com.evribex.model.Section;
import com.evribex.model.builder.PDFField;
import com.evribex.model.builder.PDFRow;
import com.evribex.model.builder.PDFSection;
import com.evribex.utils.CanvasMetrics;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;

public class BuilderAddFieldAdapter extends RecyclerView.Adapter<BuilderAddFieldAdapter.BuilderViewHolder>
{
	/**
	 * Field types in display order; position p shows dataSet.get(p), and getItemCount returns this
	 * size.
	 */
	private Vector<PDFField.Type> dataSet;
	BuilderActivity context;

	/**
	 * Holds the name text and icon of one row; the IBuilderViewHolder callbacks shade the row
	 * while it is selected and clear the shade afterwards.
	 */
	public static class BuilderViewHolder extends RecyclerView.ViewHolder implements IBuilderViewHolder
	{
		private View          parentView;
		private ImageView     imageView;
		private TextView      textView;

		public BuilderViewHolder( View viewParent )
		{
			super( viewParent );
			this.parentView = viewParent;
			this.textView = parentView.findViewById( R.id.fieldNameText );
			this.imageView = parentView.findViewById( R.id.fieldIcon );
		}

		@Override
		public void onItemSelected()
		{
			itemView.setBackgroundColor( Color.LTGRAY );
		}

		@Override
		public void onItemClear()
		{
			// Color value 0 is fully transparent, so the row goes back to having no background
			// color.
			itemView.setBackgroundColor( 0 );
		}
	}

	public BuilderAddFieldAdapter( BuilderActivity context, Vector<PDFField.Type> dataSet )
	{
		this.dataSet = dataSet;
		this.context = context;
	}

	@NonNull
	@Override
	public BuilderAddFieldAdapter.BuilderViewHolder onCreateViewHolder( @NonNull ViewGroup parent, int viewType )
	{
		View v = LayoutInflater.from( parent.getContext() ).inflate( R.layout.builder_add_field_list_item, parent, false );
		BuilderAddFieldAdapter.BuilderViewHolder vh = new BuilderAddFieldAdapter.BuilderViewHolder( v );

		return vh;
	}

	@Override
	public void onBindViewHolder( @NonNull BuilderViewHolder holder, final int position )
	{
		// The enum's toString gives the visible name; on a tap the same string becomes both the
		// new field's label and the new entry's label.
		holder.textView.setText( dataSet.get( position ).toString() );
		holder.imageView.setImageResource( PDFField.getResId( dataSet.get( position ) ) );
		holder.parentView.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View view )
			{
				// Reads the type at the holder's adapter position at click time, not the position
				// captured at bind, so a row that has moved since binding still adds the type it
				// shows.
				PDFField.Type selectedFieldType = dataSet.get( holder.getAdapterPosition() );
				Log.i( "BuilderAddFieldAdapter", "Selected Field is: " + selectedFieldType.toString() );

				HashMap< String, String > metricsData = new HashMap<>();
				metricsData.put( "Type", selectedFieldType.toString() );
				CanvasMetrics.sendEventWithParameters( "Builder_Add_Field", metricsData );

				String uuid = UUID.randomUUID().toString();

				PDFRow selectedPDFRow = context.getPresenter().getSelectedPDFRow();

				// The title section must hold at least one field, because firstElement throws
				// NoSuchElementException on an empty Vector.
				PDFField titleField = selectedPDFRow.getTitleSection().getFields().firstElement();
				PDFField newField = new PDFField( titleField.getFormSection() );
				newField.setLabel( selectedFieldType.toString() );
				newField.setPdfType( selectedFieldType );

				// Index 1 is the row's second PDF section; in rows built by addBlankSection this
				// is the field list that starts empty, after the header section.
				PDFSection dataSection = selectedPDFRow.getSections().get( 1 );
				dataSection.getFields().add( newField );

				Entry newEntry = new Entry();
				newEntry.setSourceEntryID( 0L );
				newEntry.setEntryLabel( selectedFieldType.toString() );
				newField.setEntry( newEntry );
				// Runs only after the field has both its PDF type and its entry.
				newField.updateEntryType();

				// Reads the same first title field again by index, so headerSection is the form
				// section the new field was created with.
				PDFField headerField = selectedPDFRow.getTitleSection().getField( 0 );
				Section headerSection = headerField.getFormSection();
				// Links both ways: the sheet holds the entry and the entry records the sheet.
				headerSection.getFirstSheet().addEntry( newEntry );
				newEntry.setSheet( headerSection.getFirstSheet() );

				context.redrawLastTouchedSectionFields();
				context.navController.popBackStack();
			}
		} );
	}

	@Override
	public int getItemCount()
	{
		return dataSet.size();
	}
}
