/*
 * Runs the feedback screen as a two-page ViewPager: a category page, then a free-text page.
 * Picking a category stores a prefix in feedbackSetTo and raises willSetFeedback. When the text
 * page is selected, the page listener copies that prefix into the field once and clears the flag.
 * The send button hands the text to sendFeedback, which launches a progress screen for result; a
 * successful result thanks the user, pops the navigation stack and returns the pager to page 0.
 * When the arguments ask for other feedback, a standalone text page replaces the activity's
 * container on the back stack, and onBackPressed unwinds that first.
 */
package com.evribex.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.evribex.R;
import com.evribex.helper.BaseActivityHelper;
import com.evribex.helper.UIHelper;
import com.evribex.utils.CanvasMetrics;
import com.evribex.utils.CanvasUtils;
import com.evribex.utils.Logger;
import com.evribex.view.activity.BaseActivity;
import com.evribex.CanvasConstants;
import android.app.Activity;

/**
 * Feedback screen: a category page followed by a free text page.
 */

public class FeedbackFragment extends BaseActivityFragment implements IBaseActivityFragment {
	private static final String TAG = "FeedbackFragment";

    SectionsPagerAdapter mSectionsPagerAdapter;

    ViewPager mViewPager;

	/**
	 * Set by a category tap and cleared by the page listener after it fills the text field once.
	 */
	boolean willSetFeedback = false;
	/**
	 * Prefix for the text field: the category label followed by a colon and a blank line.
	 */
	String feedbackSetTo = "";

    //other feedback
    private final static String FEEDBACK_OTHER = "Feedback_Other";

    //constants
    private final static String FEEDBACK_OTHER_TAG = "Feedback_Other_TAG";
    /**
     * Back-stack entry name for the standalone text page; onBackPressed pops up to and including
     * it.
     */
    private static final String FRAGMENT_TAG = "OtherFeedback_To_Feedback_TAG";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.feedback_fragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        // Uses the child fragment manager, so the pages report this fragment as their parent,
        // which FeedbackFrag1 relies on.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        mViewPager = (ViewPager) view.findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        mViewPager.addOnPageChangeListener(new CustomOnPageChangeListener());
        mViewPager.setBackgroundColor(getResources().getColor(R.color.white));

        //feedback type from the arguments
        String sel = this.getArguments().getString(FEEDBACK_OTHER);
        Logger.logInConsole(TAG, "In onCreate(), feedback type: "+sel);
        // Arguments must be present. The type is compared with the localized feedback_other
        // string, so the caller must pass that same resource text.
        if (getResources().getString(R.string.feedback_other).equals(sel)){
            displayFeedbackOther();
        }

        updateActionBar();
    }

    /**
     * displays the feedback
     */
    private void displayFeedbackOther(){
        // replace the fragment in the backstack
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        // Replace the fragment
        fragmentTransaction.replace(R.id.fragmentActivity, FeedbackFrag2.newInstance(2, this), FEEDBACK_OTHER_TAG);
        // The standalone page goes into the activity's container rather than the pager, so its
        // getParentFragment is not this fragment and it sends through the reference given to
        // newInstance. Its tag lets onBackPressed detect it, and this back-stack name lets that
        // entry be popped along with everything above it.
        fragmentTransaction.addToBackStack(FRAGMENT_TAG);
        fragmentTransaction.commit();
    }

    /**
     * Passes the text to the progress screen as LogUserInput; the outcome comes back to
     * onActivityResult under the PROGRESS request code.
     */
    protected void sendFeedback(String feedback) {
        Intent intent = ProgressDialogFragment.getProgressDialogIntent(getActivity());
        // progress type 24: send feedback
        intent.putExtra("ProgressType", CanvasConstants.Process.FEEDBACK);
        intent.putExtra("LogUserInput", feedback);
        startActivityForResult(intent, CanvasConstants.Activity.PROGRESS);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case CanvasConstants.Activity.PROGRESS:
                // Any other result code leaves the pager and the typed text as they are.
                if (resultCode == Activity.RESULT_OK) {
                    CanvasMetrics.sendEvent("Feedback_Submitted");
                    Toast.makeText(getContext(), R.string.feedback_thanks, Toast.LENGTH_LONG).show();
                    ((BaseActivity)getActivity()).moreNavController.popBackStack();
                    // Returns the pager to the category page after the navigation pop.
                    mViewPager.setCurrentItem(0);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed(){
        // Three cases in order. A standalone text page is closed first. Otherwise, past the first
        // page the keyboard is hidden and the pager steps back one page. On the first page the
        // navigation stack is popped.
        final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        if (fragmentManager.findFragmentByTag(FEEDBACK_OTHER_TAG) != null) {
            fragmentManager.popBackStack(FRAGMENT_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else if (mViewPager.getCurrentItem() > 0) {  //not in the first fragment
			// close the keyboard
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
					Context.INPUT_METHOD_SERVICE
			);
			View v = getActivity().getCurrentFocus();
			// With nothing focused, a throwaway view stands in so getWindowToken is never called
			// on null.
			if (v == null) v = new View(getContext());
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

			// From page 1 this animates back to the category page.
			mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1, true);
        } else {
			((BaseActivity) getActivity()).moreNavController.popBackStack();
        }
    }

    @Override
    public void updateActionBar(){
        BaseActivityHelper.setBackActionBar((AppCompatActivity) getActivity(), R.string.feedback_title);
        BaseActivityHelper.hideContextMenu((AppCompatActivity) getActivity());
    }

    @Override
    protected String getDisplayedEvent() {
        return "Feedback_Displayed";
    }


    public class SectionsPagerAdapter extends FragmentPagerAdapter {

		SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 gives the category page with section 1, and position 1 gives the text
            // page with section 2.
            return position == 0
                    ? FeedbackFrag1.newInstance(position + 1, FeedbackFragment.this)
                    : FeedbackFrag2.newInstance(position + 1, FeedbackFragment.this);
        }

        /**
         * Fixed at two pages, matching the two branches of getItem.
         */
        @Override
        public int getCount() { return 2; }

    }

    private class CustomOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int position) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Only the text page needs focus and a possible prefix; selecting page 0 does nothing
            // here.
            if (position == 1) {
                // Reaches the text page's field through the pager's own view tree.
                final EditText feedbackEditText = (EditText) mViewPager.findViewById(
						R.id.feedback).findViewById(R.id.field);
				// Focus and keyboard are posted to the thread's message queue so they run after
				// this selection callback returns.
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						//set focus to the edit text
						feedbackEditText.requestFocus();
						UIHelper.showHideKeyboard(getActivity(), true);
					}
				});
				// Cleared before use, so later visits to the text page keep whatever the user has
				// typed since.
				if (willSetFeedback) {
					willSetFeedback = false;
					// A category label L gives the text "L:\n\n". The cursor lands at its end, the
					// length of L plus three, on the line below the blank line.
					feedbackEditText.setText(feedbackSetTo);
					//set focus to the edit text
					feedbackEditText.requestFocus();
					feedbackEditText.setSelection(feedbackSetTo.length());
					UIHelper.showHideKeyboard(getActivity(), true);
				}
            }
        }
    }

    /**
     * First feedback page, listing the feedback categories
     */
    public static class FeedbackFrag1 extends Fragment {

		private static final String ARG_SECTION_NUMBER = "section_number";

        public FeedbackFrag1() {
        }

		/**
		 * Only the section number is stored; the page finds its FeedbackFragment through
		 * getParentFragment when its view is built.
		 */
		public static FeedbackFrag1 newInstance(int sectionNumber, FeedbackFragment fragment) {
            FeedbackFrag1 feedbackFrag = new FeedbackFrag1();
			Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            feedbackFrag.setArguments(args);
            return feedbackFrag;
        }

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.feedback_frag1, container, false);

			// Assumes this page lives in a FeedbackFragment's child manager; the pager reference
			// is taken once, when the view is created.
			final FeedbackFragment feedbackFragment = (FeedbackFragment) getParentFragment();
			final ViewPager pager = feedbackFragment.mViewPager;

            TextView tooSlow = (TextView) rootView.findViewById(R.id.tooslow);
            tooSlow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
					// Each of the three named categories sets the prefix and the flag, then moves
					// to the text page, where the page listener writes the prefix into the field.
					feedbackFragment.feedbackSetTo = FeedbackFragment.FeedbackFrag1.this.getResources().getString(R.string.feedback_too_slow) + ":\n\n";
					feedbackFragment.willSetFeedback = true;
					pager.setCurrentItem(1, true);
                }
            });
            tooSlow.setText(getResources().getString(R.string.feedback_too_slow));
            tooSlow.setTextColor(getResources().getColor(R.color.black));

            TextView missing = (TextView) rootView.findViewById(R.id.missing);
            missing.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
					feedbackFragment.feedbackSetTo = FeedbackFragment.FeedbackFrag1.this.getResources().getString(R.string.feedback_missing) + ":\n\n";
					feedbackFragment.willSetFeedback = true;
					pager.setCurrentItem(1, true);
                }
            });
            missing.setText(getResources().getString(R.string.feedback_missing));
            missing.setTextColor(getResources().getColor(R.color.black));

            TextView order = (TextView) rootView.findViewById(R.id.order);
            order.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
					feedbackFragment.feedbackSetTo = FeedbackFragment.FeedbackFrag1.this.getResources().getString(R.string.feedback_order) + ":\n\n";
					feedbackFragment.willSetFeedback = true;
					pager.setCurrentItem(1, true);
                }
            });
            order.setText(getResources().getString(R.string.feedback_order));
            order.setTextColor(getResources().getColor(R.color.black));

            TextView other = (TextView) rootView.findViewById(R.id.other);
            other.setText(getResources().getString(R.string.feedback_other));
            other.setTextColor(getResources().getColor(R.color.black));
            // The other category only changes page, so no prefix is written and the field keeps
            // any earlier text.
            other.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
					pager.setCurrentItem(1, true);
                }
            });
            return rootView;
        }
    }

    /**
     * Feedback text entry page
     */
    public static class FeedbackFrag2 extends Fragment {
		private static final String ARG_SECTION_NUMBER = "section_number";

		/**
		 * This holds the FeedbackFragment passed to newInstance. The send button uses the parent
		 * FeedbackFragment when there is one, and this one otherwise.
		 */
		private FeedbackFragment feedbackFragment;

		public FeedbackFrag2() {
        }

        /**
         * Keeps the passed FeedbackFragment in a field, alongside the section number in the
         * arguments.
         */
        public static FeedbackFrag2 newInstance(int sectionNumber, FeedbackFragment fragment) {
			FeedbackFrag2 feedbackFrag = new FeedbackFrag2();
			feedbackFrag.feedbackFragment = fragment;
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            feedbackFrag.setArguments(args);
            return feedbackFrag;
        }

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final View rootView = inflater.inflate(R.layout.feedback_frag3, container, false);

            TextView label = (TextView) rootView.findViewById(R.id.feedback).findViewById(R.id.label);
            label.setText(getResources().getString(R.string.feedback_title));
            // INVISIBLE hides the label's text while keeping its space in the layout.
            label.setVisibility(View.INVISIBLE);

            final EditText field = (EditText) rootView.findViewById(R.id.feedback).findViewById(R.id.field);
            field.setGravity(Gravity.TOP);
            // Shows 8 lines in portrait and 5 in any other orientation.
            field.setLines(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 8 : 5);
            // Input is capped at 500 characters; the filter cuts longer input to that length.
            field.setFilters(new InputFilter[]{new InputFilter.LengthFilter(500)});

            final Button butt1 = (Button) rootView.findViewById(R.id.b1);
            butt1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v){
                    // The text is sent exactly as typed; trimming only decides whether the button
                    // is enabled, not what is sent.
                    String feedback = field.getText().toString();
                    //close keyboard
                    InputMethodManager imm = (InputMethodManager)(field.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
                    imm.hideSoftInputFromWindow(field.getWindowToken(), 0);
					final FeedbackFragment target = getParentFragment() instanceof FeedbackFragment
							? (FeedbackFragment) getParentFragment() : feedbackFragment;
					target.sendFeedback(feedback);
                }
            });
            field.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
					// Send is enabled only when the text holds a non-blank character: "   " trims
					// to empty and disables it, while " a " enables it.
					final boolean shouldEnableButton = !CanvasUtils.isEmpty(s) &&
							!CanvasUtils.isEmpty(s.toString().trim());
                    butt1.setEnabled(shouldEnableButton);
                }
            });
            return rootView;
        }

    }
}
