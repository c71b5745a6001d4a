/*
 * Lets the user pick the operand of one Operation: position 0 is an input for a constant number,
 * and each later position p lists entry data.get(p-1). A number typed into the input is stored in
 * the operation with useValue true, while empty or unparseable text stores the sentinel
 * Double.MIN_VALUE with useValue false. A tap on an entry stores its id, sets useValue false and
 * pops the back stack. The operation is changed in place and passed to the listener each time any
 * row is bound.
 */
package com.evribex.builder;

import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evribex.R;
import com.evribex.model.Entry;
import com.evribex.model.Operation;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

public class BuilderCalculationValueAdapter  extends RecyclerView.Adapter<BuilderCalculationValueAdapter.BuilderCalculationValueViewHolder>
{
	/**
	 * Edited in place, so the caller holding this Operation sees every change.
	 */
	private Operation selectedOperation;
	private List< Entry> data;

	private BuilderActivity builderActivity;
	private RecyclerViewItemListener recyclerViewItemListener;
	private Entry selectedEntry;

	public interface RecyclerViewItemListener
	{
		void onItemClicked( Operation operation );
	}

	static class BuilderCalculationValueViewHolder extends RecyclerView.ViewHolder
	{
		View parentView;
		TextView textView;
		EditText editText;

		BuilderCalculationValueViewHolder( View parentView )
		{
			super( parentView );
			this.parentView = parentView;
			this.textView = parentView.findViewById( R.id.fieldNameText );
			this.editText = parentView.findViewById( R.id.editText );
		}
	}

	BuilderCalculationValueAdapter( BuilderActivity builderActivity, List< Entry> data,
			Operation selectedOperation, Entry selectedEntry, RecyclerViewItemListener recyclerViewItemListener )
	{
		this.builderActivity = builderActivity;
		this.data = data;
		this.selectedOperation = selectedOperation;
		this.selectedEntry = selectedEntry;
		this.recyclerViewItemListener = recyclerViewItemListener;
	}

	@NonNull
	@Override
	public BuilderCalculationValueAdapter.BuilderCalculationValueViewHolder onCreateViewHolder( @NonNull ViewGroup parent, int viewType )
	{
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.builder_calculation_value_list_item, parent, false);
		BuilderCalculationValueAdapter.BuilderCalculationValueViewHolder vh = new BuilderCalculationValueAdapter.BuilderCalculationValueViewHolder(v);

		return vh;
	}

	@Override
	public void onBindViewHolder( @NonNull BuilderCalculationValueViewHolder holder, final int position )
	{
		// Position 0 is the constant value row; it shows the EditText and hides the label.
		if( position == 0 )
		{
			holder.editText.setVisibility( View.VISIBLE );
			holder.textView.setVisibility( View.GONE );
			// Zeros for all four sides leave the input with no compound drawables.
			holder.editText.setCompoundDrawablesWithIntrinsicBounds( 0, 0, 0, 0);

			if( selectedOperation.getUseValue() )
			{
				String formattedText = "";
				// Double.MIN_VALUE marks "no value" and shows as empty text. The pattern keeps at
				// most six decimals and drops trailing zeros, using the default locale's
				// separator: 2.5 shows "2.5", 3.0 shows "3", and 1/3 shows "0.333333".
				if( selectedOperation.getValue() != Double.MIN_VALUE )
				{
					DecimalFormat df = new DecimalFormat("#.######");
					formattedText = df.format( selectedOperation.getValue() );
				}
				holder.editText.setText( formattedText );
			}

			// Defaults to a dot when the default-locale NumberFormat is not a DecimalFormat and
			// its separator can't be read.
			boolean isDotDecimalSeperator = true;

			NumberFormat numberFormat = NumberFormat.getInstance();

			if( numberFormat instanceof DecimalFormat )
			{
				DecimalFormat decimalFormat = (DecimalFormat) numberFormat;
				isDotDecimalSeperator = decimalFormat.getDecimalFormatSymbols().getDecimalSeparator() != ',';
			}

			// A comma separator can't be typed on the numeric keyboard, so fall back to text input limited to digits
			int inputType = isDotDecimalSeperator
					? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED
					: InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
			if( !isDotDecimalSeperator )
			{
				// This listener accepts only digits, the comma and the minus sign.
				holder.editText.setKeyListener( DigitsKeyListener.getInstance("0123456789,-"));
			}

			holder.editText.setInputType( inputType );

			holder.editText.addTextChangedListener( new TextWatcher() {
				@Override
				public void afterTextChanged( Editable s )
				{
					if( !TextUtils.isEmpty( s ) )
					{
						try
						{
							// For example, "-1,5" is parsed as -1.5 and sets useValue, while
							// "1,2,3" becomes "1.2.3", fails to parse and ends with the sentinel.
							double value = Double.parseDouble( s.toString().replace( ',', '.' ) );
							selectedOperation.setValue( value );
							selectedOperation.setUseValue( true );
							return;
						}
						catch (NumberFormatException e)
						{
							selectedOperation.setValue( 0.0 );
						}
					}
					// Empty or unparseable text lands here. A comma decimal is read as '.', so
					// "1,5" parses; otherwise the 0.0 set in the catch is overwritten by
					// the sentinel.
					selectedOperation.setValue( Double.MIN_VALUE );
					selectedOperation.setUseValue( false );
				}

				@Override
				public void beforeTextChanged( CharSequence s, int start, int count, int after )
				{

				}

				@Override
				public void onTextChanged( CharSequence s, int start, int before, int count )
				{

				}
			});
		}
		else
		{
			holder.editText.setVisibility( View.GONE );
			holder.textView.setVisibility( View.VISIBLE );
			// This local hides the selectedEntry field; it is the entry this row shows, one place
			// behind the adapter position.
			Entry selectedEntry = data.get( position - 1 );
			holder.textView.setText( selectedEntry.getEntryLabel() );

			boolean atLeastOneItemSelectedForSection = false;
			// The check mark shows only when the operation uses an entry rather than a value, its
			// entry id equals this row's, and that id is not -1; for example, with entry id 42 on
			// both sides and useValue false, the row is checked.
			if( !selectedOperation.getUseValue() )
			{
				if( selectedEntry.getEntryIdAsLong() == selectedOperation.getEntryID() )
				{
					atLeastOneItemSelectedForSection = selectedOperation.getEntryID() != -1;
				}
			}

			// Passing 0 removes any check mark left on a recycled view.
			holder.textView.setCompoundDrawablesWithIntrinsicBounds( 0, 0, atLeastOneItemSelectedForSection ? R.drawable.ic_check_black_24dp : 0, 0 );

			holder.textView.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick( View view )
				{
					// Uses the position captured at bind. The stored value is left as it was, and
					// setting useValue to false is what switches the operation to the entry.
					selectedOperation.setEntryID( data.get( position - 1 ).getEntryIdAsLong() );
					selectedOperation.setUseValue( false );
					builderActivity.navController.popBackStack();
				}
			});
		}

		// Runs on every bind, for the value row and for each entry row alike, not only on clicks.
		recyclerViewItemListener.onItemClicked( selectedOperation );
	}

	@Override
	public int getItemCount()
	{
		// Adds one row for the value input, so an empty entry list still gives a count of 1.
		return data.size() + 1;
	}
}
