package com.evribex.view.builder;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evribex.R;
import com.evribex.builder.BuilderHelper;
import com.evribex.helper.BaseActivityHelper;
import com.evribex.helper.UIHelper;
import com.evribex.model.Form;
import com.evribex.model.builder.PDFTemplate;
import com.evribex.network.HTTPHelper;
import com.evribex.utils.CanvasMetrics;
import com.evribex.utils.CanvasUtils;
import com.evribex.view.activity.BaseActivity;
import com.evribex.view.fragment.AppListFragment;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog that lets the user pick a form template to customize or fill out.
 *
 */
public class BuilderTemplateSelectionDialogFragment extends DialogFragment {
	
	private ViewPager mViewPager;
	private View customizeButton;
	private View fillOutButton;
    private View buttonSeparationSpace;
	private View closeDialog;
	private int currentViewPagePosition;
	private TemplatePagerAdapter mSectionsPagerAdapter;
	/**
	 * These are static so the static TemplateFragment can read them. They are indexed by pager
	 * position, are filled by getFragments, and stay null until it runs.
	 */
	private static String[] fragmentTitleText;
	private static Drawable[] images;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_FRAME,R.style.AppCompatWithVisibleActionBar);
	}

	/**
	 * Returns the fragment view and also maintains all the view and event handlers of this view.
	 * Sending the corresponding metrics is also a responsibility of this method.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// requestFeature has to come before the window content is set, which is why it runs before
		// the layout is inflated and returned.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		View v = inflater.inflate(R.layout.builder_template_picker_dialog, container);
		
		// Configure all the view members
		this.customizeButton = v.findViewById(R.id.customizeButton);
		this.fillOutButton = v.findViewById(R.id.fillOutButton);
        this.buttonSeparationSpace = v.findViewById(R.id.buttonSeparationSpace);
		this.closeDialog = v.findViewById(R.id.closeDialog);
		
		// Configure the close X button
		this.closeDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				dismiss();
				CanvasMetrics.sendEvent("AppList_Displayed");
			}
		});
		
		// Each button simply triggers the respective business logic and then sends the corresponding metrics
				
		View.OnClickListener onCustomizeClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                BaseActivity baseActivity =  (BaseActivity) getActivity();
                CanvasMetrics.sendEventWithOneParameter("Builder_Customize_Template", "Name", fragmentTitleText[currentViewPagePosition]);
                // This expects the first child of the apps nav host to be an AppListFragment.
                AppListFragment frag = (AppListFragment) baseActivity.appsNavHostFragment
                        .getChildFragmentManager().getFragments().get(0);

                // On the blank page createFormFromSelectedTemplate returns null, and that null is
                // what launchBuilder receives.
                frag.launchBuilder(createFormFromSelectedTemplate());
                dismiss();
			}
		};
		
		View.OnClickListener onFillOutClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                BaseActivity baseActivity =  (BaseActivity) getActivity();
				// Without a connection nothing is created and the dialog stays open.
				if (HTTPHelper.DataConnectionExists(baseActivity, getString(R.string.builder_no_connection))) {
					Form form = createFormFromSelectedTemplate();
					form.publishDraft((AppListFragment) BaseActivityHelper.getActiveFragment(baseActivity, 0));
					CanvasMetrics.sendEventWithOneParameter("Builder_FillOut_Template", "Name", fragmentTitleText[currentViewPagePosition]);
					dismiss();
				}
			}
			
		};
		
		// Customize is always visible; fill out is hidden on the blank template
		this.fillOutButton.setOnClickListener(onFillOutClick);
		this.customizeButton.setOnClickListener(onCustomizeClick);

		
		// Create the swipable fragments
		List<Fragment> fragments = getFragments();
		mSectionsPagerAdapter = new TemplatePagerAdapter(getChildFragmentManager(), fragments);
		mViewPager = (ViewPager) v.findViewById(R.id.pager);
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The position starts at 0, the blank page, and is only updated here. The switch
				// in createFormFromSelectedTemplate depends on it.
				currentViewPagePosition = position;
				// Hide the "fill out form" button on the "Blank form" page
				fillOutButton.setVisibility(currentViewPagePosition == 0 ? View.GONE : View.VISIBLE);
                buttonSeparationSpace.setVisibility(currentViewPagePosition != 0 ? View.VISIBLE : View.GONE);
				CanvasMetrics.sendEventWithOneParameter("Builder_Select_Template", "Name", fragmentTitleText[position]);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// The page listener is added before the adapter is set.
		mViewPager.setAdapter(mSectionsPagerAdapter);
		mViewPager.setPageMargin(UIHelper.dpToPx(20));
		
		// Manage the page indicator, which requires third party code
		CirclePageIndicator mIndicator = (CirclePageIndicator) v.findViewById(R.id.indicator);
		mIndicator.setViewPager(mViewPager);
		// 5 dp converted to pixels using the screen density.
		mIndicator.setRadius(getResources().getDisplayMetrics().density * 5);
		mIndicator.setPageColor(getResources().getColor(R.color.grey_400));
		mIndicator.setFillColor(getResources().getColor(R.color.colorPrimary));
		mIndicator.setStrokeWidth(0);
		
		return v;
	}
	
	/**
	 * Creates and saves a draft form from the currently selected template.
	 * 
	 * @return the form created from the currently selected template, or null for the blank template
	 */
	private Form createFormFromSelectedTemplate() {
		Form form = null;
		BaseActivity baseActivity =  (BaseActivity) getActivity();
		
		// Generate the JSON from a fetched file based on what the user selected.
		// We can reduce the total number of code paths by checking if the JSON file exists
		String formJSONFromTemplateResource = null;
		// These case numbers must match the order of the titles and images in getFragments.
		// Position 0 and any unlisted position leave the JSON null.
		switch (this.currentViewPagePosition) {
		case 1:
			formJSONFromTemplateResource = BuilderHelper.getRawResourceString(baseActivity, R.raw.form_template_estimate); break;
		case 2:
			formJSONFromTemplateResource = BuilderHelper.getRawResourceString(baseActivity, R.raw.form_template_inspection); break;
		case 3:
			formJSONFromTemplateResource = BuilderHelper.getRawResourceString(baseActivity, R.raw.form_template_invoice); break;
		case 4:
			formJSONFromTemplateResource = BuilderHelper.getRawResourceString(baseActivity, R.raw.form_template_waiver); break;
		case 5:
			formJSONFromTemplateResource = BuilderHelper.getRawResourceString(baseActivity, R.raw.form_template_workorder); break;
		}
		
		// When there is no JSON, nothing is created or saved and null is returned.
		if (!CanvasUtils.isEmpty(formJSONFromTemplateResource)) {
			// The draft is saved before returning, so both the customize and fill-out paths act on
			// a form that is already persisted.
			form = Form.createFromJSON(formJSONFromTemplateResource, true);
			// Use the default company info as the header text
			form.getPdfTemplate().setHeaderText(PDFTemplate.getDefaultCompanyInfo());
			// Persist the new form as a draft
			form.saveDraft();
		}
		
		return form;
	}
	
	/**
	 * Helper that gets the template fragments. This is responsible for defining the icons,
	 * titles, and indirectly the ordering of these fragments.
	 * 
	 * @return an ordered list of builder template fragments
	 */
    private List<Fragment> getFragments(){
    	// First, define the icons - must be in the order we want them to appear
    	Drawable blankCard = this.getResources().getDrawable(R.drawable.builder_template_blank);
    	Drawable estimateCard = this.getResources().getDrawable(R.drawable.builder_template_estimate);
    	Drawable inspectionCard = this.getResources().getDrawable(R.drawable.builder_template_inspection);
    	Drawable invoiceCard = this.getResources().getDrawable(R.drawable.builder_template_invoice);
    	Drawable waiverCard = this.getResources().getDrawable(R.drawable.builder_template_waiver);
    	Drawable workOrderCard = this.getResources().getDrawable(R.drawable.builder_template_workorder);

    	// Next, the titles
		fragmentTitleText =
				new String[]{"Blank", "Estimate", "Inspection", "Invoice", "Waiver", "Work Order"};

		// Then, associate each icon to each title
		images =
    			new Drawable[]{blankCard, estimateCard, inspectionCard, invoiceCard, waiverCard, workOrderCard};

    	// Create the fragments from our list of defined icons and titles 
		List<Fragment> fList = new ArrayList<>(fragmentTitleText.length);
    	// Each fragment stores only its index, and looks up its image and title in the static
    	// arrays when its view is created.
    	for (int i = 0; i < fragmentTitleText.length; i++)
    		fList.add(TemplateFragment.newInstance(i));
    	return fList;
    }
	
    /**
     * Simple FragmentPagerAdapter
     *
     */
	public class TemplatePagerAdapter extends FragmentPagerAdapter {
		List<Fragment> fragments;

		TemplatePagerAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}

	/**
	 * Simple Fragment class
	 *
	 */
	public static class TemplateFragment extends Fragment {
			/**
			 * The fragment argument representing the section number for a
			 * fragment.
			 */
		private static final String ARG_SECTION_NUMBER = "section_number";

		/**
		 * Returns a new instance of this fragment for the given section
		 * number.
		 * 
		 */
		public static TemplateFragment newInstance(int sectionNumber) {
			TemplateFragment fragment = new TemplateFragment();
			Bundle args = new Bundle();
			args.putInt(ARG_SECTION_NUMBER, sectionNumber);
			fragment.setArguments(args);
			return fragment;
		}

		public TemplateFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.builder_template_option,
					container, false);
			// We simply swap out the image/drawable and set the corresponding title for each view pager position
			int argument = getArguments().getInt(ARG_SECTION_NUMBER);
			((ImageView) rootView.findViewById(R.id.fragImg)).setImageDrawable(images[argument]);
			((TextView) rootView.findViewById(R.id.subTitle)).setText(fragmentTitleText[argument]);
			return rootView;
		}
	}
}
