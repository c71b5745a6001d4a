package com.evribex.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.evribex.R;
import com.evribex.utils.AppConfiguration;
import com.evribex.utils.CanvasMetrics;

/**
 * This fragment displays a notification that the app setup is done and is dismissed when the
 * "Continue" button is pressed.  See the R.layout.appsetup_done_fragment.xml layout file for
 * implementation details.  You can trigger this fragment by simply creating and displaying it, for example:
 * <p>
 * Fragment fragment = new AppSetupDoneFragment();
 */
public class AppSetupDoneFragment extends DialogFragment
{
	private View         mainView     = null;
	private boolean      sendEvent    = false;
	/**
	 * Clears the setup flag with an empty string, saves with no activity, and then dismisses.
	 * Allowing state loss lets the dismissal go through even after the activity has saved its
	 * state.
	 */
	private View.OnClickListener listener = view -> {

		   // Clear the app setup flag.
		   AppConfiguration.setShowAppSetup("");

		   // Save the configuration change.
		   AppConfiguration.saveConfiguration(null);

		   // Dismiss the Fragment.
		   dismissAllowingStateLoss();
	   };
	
	@Override public void onCreate(final Bundle savedInstanceState)
	{
		// Set the style of this dialog.
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppCompatWithVisibleActionBar);
		
		// shouldSendEvent must be called before the fragment is created. A later call does not
		// send this event.
		if (sendEvent)
			CanvasMetrics.sendEvent("AppSetup_WellDone_Displayed");
		
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Creates the view, or returns the already created one.
	 */
	@Nullable @Override public View onCreateView(@NonNull final LayoutInflater inflater,
	                                             @Nullable final ViewGroup container,
	                                             @Nullable final Bundle savedInstanceState)
	{
		// Repeated on every call, so back or an outside touch never closes the dialog. Only the
		// Continue button dismisses it.
		setCancelable(false);

		// The cached view already has its click listener attached.
		if (mainView != null)
			return mainView;

		mainView            = inflater.inflate(R.layout.appsetup_done_fragment, null);

		// Setting the callback for this fragment onto the "Continue" button:
		mainView.findViewById(R.id.continueButton).setOnClickListener(listener);
		
		return mainView;
	}
	
	public void shouldSendEvent(boolean val)
	{
		sendEvent = val;
	}
	
}
