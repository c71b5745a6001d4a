/*
 * Shows a full-screen, three-page onboarding pager with skip and next buttons, and opens the
 * template selection dialog when it is dismissed. getFragments fills the static image and text
 * arrays and creates one page fragment per title. Each AdminFragment reads its image and texts
 * from those arrays by its section number, so the arrays must be filled before any page view is
 * created. A page change listener turns the next button into a final "build" button on the last
 * page. Each page that becomes selected sends a metrics event named after its title.
 */
package com.evribex.view.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evribex.R;
import com.evribex.utils.CanvasMetrics;
import com.evribex.view.builder.BuilderTemplateSelectionDialogFragment;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class FTUXAdminDialogFragment extends DialogFragment {

    /**
     * These arrays are static so that the nested static AdminFragment can read them without a
     * reference to the dialog. They hold whatever the most recent getFragments call stored.
     */
    private static Drawable[] images;
    private static String[] fragmentTitleText;
    private static String[] fragmentSubTitleText;
    private static String[] fragmentDescriptionText;

    private ViewPager mViewPager;
    private TemplatePagerAdapter mSectionsPagerAdapter;
    private List<Fragment> fragments;
    /**
     * Index of the selected page. It starts at 0, is updated only in onPageSelected, and
     * next-button taps add one to it to pick the target page.
     */
    private int currentViewPagePosition;

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        // Stretching the window in onStart, once the dialog exists, makes it fill the screen
        // instead of wrapping its content.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Every dismiss (skip, the last-page button, or any other) leads here. The activity check
        // covers a dialog that is already detached or torn down by a configuration change.
        if (getActivity() != null && !getActivity().isChangingConfigurations()) {
            CanvasMetrics.sendEvent("Builder_Show_Templates");
            new BuilderTemplateSelectionDialogFragment().show(getActivity().getSupportFragmentManager(), "");
        }
    }

    @androidx.annotation.Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup container, @androidx.annotation.Nullable Bundle savedInstanceState) {
        // The no-title feature has to be requested before content is added to the window, so it
        // comes before inflating.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.ftux_admin_viewpager, container);

        // This must run before sendMetricEvent(0) and before any page is created, since both read
        // the arrays it fills.
        fragments = getFragments();

        Button skipButton = (Button) v.findViewById(R.id.skipButton);
        final Button nextButton = (Button) v.findViewById(R.id.nextButton);

        // Send the metrics event for the first page
        sendMetricEvent(0);

        mSectionsPagerAdapter = new TemplatePagerAdapter(getChildFragmentManager(), fragments);

        mViewPager = (ViewPager) v.findViewById(R.id.pager);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Do nothing here
            }

            @Override
            public void onPageSelected(int position) {
                // onPageSelected also fires on swipes, so the button's label and action always
                // follow the page that is shown.
                currentViewPagePosition = position;
                sendMetricEvent(currentViewPagePosition);
                // Index 2 is the third and last page. There the button dismisses the dialog, which
                // through onDismiss opens template selection. Swiping back to page 0 or 1 restores
                // the normal next behaviour.
                if (currentViewPagePosition == 2) {
                    nextButton.setText(R.string.ftux_admin_build_app);
                    nextButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CanvasMetrics.sendEvent("Build_Your_First_App_Tapped");
                            dismiss();
                        }
                    });
                } else {
                    nextButton.setText(getString(R.string.next));
                    nextButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CanvasMetrics.sendEvent("WebSignUp_Onboard_Next_Tapped");
                            // For example, a tap on page 1 selects page 2, which fires
                            // onPageSelected again and replaces this listener with the build one.
                            mViewPager.setCurrentItem(currentViewPagePosition + 1, true);
                        }
                    });
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Do nothing here
            }
        });

        mViewPager.setAdapter(mSectionsPagerAdapter);

        // Bottom indicator
        CirclePageIndicator bottomIndicator = (CirclePageIndicator) v.findViewById(R.id.indicator);
        // The indicator takes its page count from the pager's adapter, so it is attached after
        // setAdapter.
        bottomIndicator.setViewPager(mViewPager);

        final float density = getResources().getDisplayMetrics().density;
        // The radius is given in dp and converted to pixels: at density 2.0, 5 dp becomes 10 px.
        bottomIndicator.setRadius(5 * density);

        bottomIndicator.setPageColor(getResources().getColor(R.color.grey_400));
        bottomIndicator.setFillColor(getResources().getColor(R.color.colorPrimary));
        // A zero stroke draws the dots with no outline; unselected dots use the grey page color
        // and the selected one the primary fill.
        bottomIndicator.setStrokeWidth(0);


        // Set the tap listener for the skip button
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CanvasMetrics.sendEvent("WebSignUp_Onboard_Skip_Tapped");
                dismiss();
            }
        });

        // Set the tap listener for the next button
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CanvasMetrics.sendEvent("WebSignUp_Onboard_Next_Tapped");
                mViewPager.setCurrentItem(currentViewPagePosition + 1, true);
            }
        });

        return v;
    }

    /**
     * Besides returning the pages, this fills the shared static arrays. The page count comes from
     * the title array's length, three here, and page i uses index i of every array.
     */
    private List<Fragment> getFragments(){
        Drawable firstScreen = getResources().getDrawable(R.drawable.ftux_admin_1, null);
        Drawable secondScreen = getResources().getDrawable(R.drawable.ftux_admin_2, null);
        Drawable thirdScreen = getResources().getDrawable(R.drawable.ftux_admin_3, null);

        images = new Drawable[] {firstScreen, secondScreen, thirdScreen};

        fragmentTitleText = new String[] {getString(R.string.ftux_admin_title_welcome), getString(R.string.ftux_admin_title_convert), getString(R.string.ftux_admin_title_submitting)};
        fragmentSubTitleText = new String[] {getString(R.string.ftux_admin_one_stop_shop), getString(R.string.ftux_admin_start_by_using), getString(R.string.ftux_admin_next_publish_and)};
        fragmentDescriptionText = new String[] {getString(R.string.ftux_admin_now_that_youre), getString(R.string.ftux_admin_begin_with_a), getString(R.string.ftux_admin_automatically_email_your)};

        List<Fragment> fList = new ArrayList<>(fragmentTitleText.length);

        for (int i = 0; i < fragmentTitleText.length; i++) {
            fList.add(AdminFragment.newInstance(i));
        }

        return fList;
    }

    public static class AdminFragment extends Fragment {

        private static final String ARG_SECTION_NUMBER = "section_number";
        View rootView;

        public AdminFragment() {}

        public static AdminFragment newInstance(int sectionNumber) {
            AdminFragment fragment = new AdminFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // With no arguments the fragment falls back to the first page's content.
            int sectionNumber = 0;

            if (getArguments() != null) {
                sectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
            }
            // Inflate the layout for this fragment
            rootView = inflater.inflate(R.layout.ftux_admin_viewpager_page, container, false);
            ImageView image = (ImageView)rootView.findViewById(R.id.ftux_image);
            // This reads the dialog's static arrays, so getFragments must already have filled them
            // in this process.
            image.setImageDrawable(images[sectionNumber]);

            TextView title = (TextView) rootView.findViewById(R.id.title);
            TextView subTitle = (TextView) rootView.findViewById(R.id.sub_title);
            TextView description = (TextView) rootView.findViewById(R.id.description);

            title.setText(fragmentTitleText[sectionNumber]);
            subTitle.setText(fragmentSubTitleText[sectionNumber]);
            description.setText(fragmentDescriptionText[sectionNumber]);

            return rootView;
        }
    }

    private void sendMetricEvent(int currentSlidePosition) {
        // The event name is the localized page title with every space turned into an underscore,
        // so the name depends on the device language. For example, a title "Get Started" becomes
        // "Get_Started".
        CanvasMetrics.sendEvent(fragmentTitleText[currentSlidePosition].replace(" ","_"));
    }

    /**
     * The adapter hands back the fragments built in getFragments rather than creating new ones.
     * FragmentPagerAdapter calls getItem only when the child fragment manager has no fragment for
     * that position yet.
     */
    public class TemplatePagerAdapter extends FragmentPagerAdapter {

        List<Fragment> fragments;

        TemplatePagerAdapter(FragmentManager fm, List<Fragment> fragmentsList) {
            super(fm);
            fragments = fragmentsList;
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

}
