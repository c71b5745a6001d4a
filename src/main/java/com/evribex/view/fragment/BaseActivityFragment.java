package com.evribex.view.fragment;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evribex.helper.BaseActivityHelper;
import com.evribex.utils.CanvasMetrics;
import com.evribex.utils.CanvasUtils;
import com.evribex.view.activity.BaseActivity;

/** The base class for all fragments that are attached to BaseActivity */
public abstract class BaseActivityFragment extends Fragment
{
	/** Method returns the Analytics event that should be triggered when this Fragment is first created. */
	protected abstract String getDisplayedEvent();
	
	/**
	 * Stays false until onCreate. Only then does it decide whether the first view creation sends
	 * the displayed event.
	 */
	private boolean recordDisplayedEvent = false;
	
	/** Skip sending any of the displayed events for these views. */
	public static boolean skipAllDisplayedEvents = false;
	
	/** Called when the fragment is created; the displayed event is only recorded when there is no
	 * saved state. */
	@CallSuper
	@Override
	public void onCreate(@Nullable final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// After a restore from saved state, the first view creation sends no event. Every later
		// view creation, such as returning from the back stack, does.
		recordDisplayedEvent = (savedInstanceState == null);
	}
	
	/** Called immediately after onCreateView() has returned, but before any saved state has been
	 * restored in to the view. */
	@CallSuper
	@Override
	public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState)
	{
		// If we should send displayed events, do it now:
		if (recordDisplayedEvent && ! skipAllDisplayedEvents)
			sendDisplayedEvent();
		
		// Send the displayed event on any later view creation:
		recordDisplayedEvent = true;
		super.onViewCreated(view, savedInstanceState);
	}
	
	@CallSuper
	@Override public void onResume()
	{
		super.onResume();
	}
	
	@CallSuper
	@Override public void onViewStateRestored(@Nullable final Bundle savedInstanceState)
	{
		// The action bar is only updated when the host is a BaseActivity, and before the
		// superclass restores state.
		if (getActivity() instanceof BaseActivity)
		{
			BaseActivityHelper.updateActionBarForFragment((BaseActivity) getActivity(),
					((BaseActivity) getActivity()).getBottomBarPosition());
		}
		super.onViewStateRestored(savedInstanceState);
	}
	
	/** Sends the event for notifying analytics tools that this Fragment was displayed on the
	 * screen.  */
	public void sendDisplayedEvent()
	{
		// An empty event name sends nothing.
		if (! CanvasUtils.isEmpty(getDisplayedEvent()))
			CanvasMetrics.sendEvent(getDisplayedEvent());
	}
	
	/** Override this method to do a custom onOptionsItemSelected for fragments and prevent activity
	 * onOptionsItemSelected activity.
	 *
	 * @param item The currently selected item.
	 * @return True if the fragment onOptionsItemSelected was handled.
	 */
	public boolean fragmentOnOptionsItemSelected(final MenuItem item)
	{
		return false;
	}
}
