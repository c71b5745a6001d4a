package com.evribex.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.evribex.R;
import com.evribex.model.Form;
import com.evribex.utils.AppConfiguration;
import com.evribex.utils.CanvasMetrics;
import com.evribex.utils.FormManager;
import com.evribex.view.activity.BaseActivity;

/**
 * This fragment displays a welcome notification for the app setup.  See the
 * R.layout.appsetup_welcome_fragment.xml layout file for implementation details.  You can trigger
 * this fragment by simply creating and displaying it, for example:
 * <p>
 * AppSetupWelcomeFragment fragment = new AppSetupWelcomeFragment();
 */
public class AppSetupWelcomeFragment extends DialogFragment
{
	private View         mainView     = null;
	private boolean      sendEvent    = false;
	/**
	 * Marks the welcome as shown and saves through the activity. It then asks the app list to show
	 * its hint, if that list is the current screen.
	 */
	private View.OnClickListener listener = view -> {

		   // Mark that the Welcome Fragment was shown.
		   AppConfiguration.setShowAppSetup("showed");

		   // Save the configuration change.
		   AppConfiguration.saveConfiguration(getActivity());

    		if (getActivity() != null)
		    {
			    // Only the first child of the apps nav host is checked. The activity must be a
			    // BaseActivity, and the host must hold at least one fragment, or this click
			    // throws.
			    final Fragment fragment = ((BaseActivity) getActivity()).appsNavHostFragment.getChildFragmentManager().getFragments().get(0);
			    if (fragment instanceof AppListFragment)
			    	((AppListFragment) fragment).showWelcomeHint();
		    }
		   // Dismiss the Fragment.
		   dismissAllowingStateLoss();
	   };
	
	@Override public void onCreate(final Bundle savedInstanceState)
	{
		// Set the style of this dialog.
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppCompatWithVisibleActionBar);
		
		// shouldSendEvent must be called before the fragment is created for this event to be sent.
		if(sendEvent)
			CanvasMetrics.sendEvent("AppSetup_Welcome_Displayed");
		
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Creates the view, or returns the already created one.
	 */
	@Nullable @Override public View onCreateView(@NonNull final LayoutInflater inflater,
	                                             @Nullable final ViewGroup container,
	                                             @Nullable final Bundle savedInstanceState)
	{
		// Repeated on every call, so only the Continue button can close the welcome.
		setCancelable(false);

		if (mainView != null)
			return mainView;

		// FormManager.getForms() must hold at least one form here, since firstElement() throws on
		// an empty Vector.
		mainView            = inflater.inflate(R.layout.appsetup_welcome_fragment, null);

		// Setting the callback for this fragment onto the "Continue" button:
		mainView.findViewById(R.id.continueButton).setOnClickListener(listener);

		// Set the user's name in the text:
		((TextView)mainView.findViewById(R.id.hiText)).setText(String.format("Hi %s!", AppConfiguration.getUserFirstName()));

		// Set the name of the first app in the text:
		((TextView)mainView.findViewById(R.id.appText)).setText(String.format("%s is ready for you to fill out.", FormManager.getForms().firstElement().getFormName()));

		return mainView;

	}
	
	public void shouldSendEvent(boolean val)
	{
		sendEvent = val;
	}
	
}
