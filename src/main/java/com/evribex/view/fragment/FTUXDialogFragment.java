/*
 * Runs a swipeable onboarding walk-through inside a frameless dialog, then asks for fine location
 * permission. getFragments fills three static arrays (images, titles and body text) and builds one
 * page fragment per title. Each OnboardingFragment reads those arrays by its section number, so
 * the arrays must be filled before the pager attaches its adapter. A page-change listener tracks
 * the current position, reports a metric per page and, on the last page, turns the next button
 * into the way to the permission prompt. Skip and get-started both lead to showLocationPermission,
 * whose buttons dismiss the whole walk-through.
 */
package com.evribex.view.fragment;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evribex.R;
import com.evribex.utils.AppConfiguration;
import com.evribex.utils.CanvasMetrics;
import com.evribex.utils.CanvasUtils;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import com.evribex.CanvasConstants;

/**
 * FTUX walk-through dialog fragment
 */
public class FTUXDialogFragment extends DialogFragment {
    /**
     * Page titles indexed by section number. They are static so the nested static
     * OnboardingFragment can reach them, and an empty entry makes that page hide its title view.
     */
    private static String[] fragmentTitleText;
    private static String[] fragmentContentText;
    /**
     * Page images by section number, read the same way as the titles and filled together with them
     * in getFragments.
     */
    private static Drawable[] images;

    /**
     * Pages built once by getFragments; the list's size decides which position counts as the last
     * screen.
     */
    private List<Fragment> fragments;
    private TemplatePagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    /**
     * Last position reported by onPageSelected. The next button adds one to it to advance, so it
     * must stay in step with the pager.
     */
    private int currentViewPagePosition;
    private boolean isLastScreen;
    /**
     * Captured in onCreate and used later to build the permission prompt and get its inflater.
     */
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drops the dialog frame and applies the app's action-bar theme to the dialog window.
        setStyle(STYLE_NO_FRAME, R.style.AppCompatWithVisibleActionBar);
        context = getContext();
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestFeature only works before content is set, and the dialog gets its content after
        // this method returns the view.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        View fragmentLayout = inflater.inflate(R.layout.ftux_viewpager, container);
        // Fills the static arrays as a side effect, so it has to run before the adapter is
        // attached at the setAdapter call below.
        fragments = getFragments();
        final Button skipButton = (Button) fragmentLayout.findViewById(R.id.skipButton);
        final Button nextButton = (Button) fragmentLayout.findViewById(R.id.nextButton);

        mSectionsPagerAdapter = new TemplatePagerAdapter(getChildFragmentManager(), fragments);
        // Reports the welcome event for page 0 up front; later pages are reported from
        // onPageSelected as the user reaches them.
        sendMetricEvent(0);

        mViewPager = (ViewPager) fragmentLayout.findViewById(R.id.pager);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentViewPagePosition = position;
                // With five pages, position 4 is the last screen: skip is hidden (INVISIBLE, so
                // the layout keeps its space) and next becomes get-started.
                isLastScreen = currentViewPagePosition == fragments.size() - 1;
                skipButton.setVisibility(isLastScreen ? View.INVISIBLE: View.VISIBLE);

                if(isLastScreen) {
                    nextButton.setPadding(0, 0, 32, 0);
                    nextButton.setText(R.string.ftux_get_started);
                    // The listener is replaced on every selection, so the button's action matches
                    // the page currently shown.
                    nextButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CanvasMetrics.sendEvent("FTL_Onboard_Get_Started_Tapped");
                            showLocationPermission();
                        }
                    });
                } else {
                    nextButton.setText(R.string.next);
                    nextButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CanvasMetrics.sendEvent("FTL_Onboard_Next_Tapped");
                            mViewPager.setCurrentItem(currentViewPagePosition + 1, true);}
                    });
                }

                sendMetricEvent(currentViewPagePosition);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }
        });

        // Attached after the listener is registered and after getFragments has filled the arrays
        // the pages read.
        mViewPager.setAdapter(mSectionsPagerAdapter);

        CirclePageIndicator mIndicator = (CirclePageIndicator) fragmentLayout.findViewById(R.id.indicator);
        mIndicator.setViewPager(mViewPager);

        // Turns density-independent units into pixels: at density 2.0 the 5dp dot radius becomes
        // 10 pixels.
        final float density = getResources().getDisplayMetrics().density;
        mIndicator.setRadius(5 * density);
        mIndicator.setPageColor(getResources().getColor(R.color.grey_400));
        mIndicator.setFillColor(getResources().getColor(R.color.colorPrimary));
        mIndicator.setStrokeWidth(0);

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CanvasMetrics.sendEvent("FTL_Onboard_Skip_Tapped");
                showLocationPermission();
            }
        });

        // Initial action for the first page; onPageSelected swaps it out whenever the page
        // changes.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CanvasMetrics.sendEvent("FTL_Onboard_Next_Tapped");
                mViewPager.setCurrentItem(currentViewPagePosition + 1, true);
            }
        });

        return fragmentLayout;
    }

    /**
     * Shows a rationale dialog built from the prompt layout with new text and image. Positive asks
     * the system for fine location through the hosting activity and then dismisses the
     * walk-through. Negative only dismisses it, so either choice ends onboarding.
     */
    private void showLocationPermission() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogLayout = inflater.inflate(R.layout.fragment_freemium_prompt, null);
        TextView blurbText = (TextView) dialogLayout.findViewById(R.id.freemiumBlurb);
        ImageView starImage = (ImageView) dialogLayout.findViewById(R.id.freemiumImageView);

        blurbText.setText(getResources().getString(R.string.ftux_location_permission_rationale));
        starImage.setImageResource(R.drawable.losing_userfeat_star);

        AlertDialog dialog = builder.setView(dialogLayout)
                .setPositiveButton(R.string.freemium_got_it, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // request code 2: fine location
                        ActivityCompat.requestPermissions(getActivity(),
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                CanvasConstants.PermissionRequest.LOCATION);
                        // Closes this walk-through dialog fragment, not just the alert, once the
                        // request has been made.
                        dismiss();
                    }
                })
                .setNegativeButton(R.string.prompt_review_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dismiss();
                    }
                })
                .create();

        dialog.show();

        // Alert buttons exist only after show, so the button is looked up here rather than on the
        // builder.
        Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        negativeButton.setAllCaps(true);
    }

    /**
     * Maps a page position to its analytics event: 0 welcome, 1 app list, 2 typing, 3 submit and 4
     * ready. Any other value sends nothing.
     */
    private void sendMetricEvent(int i) {
        switch (i) {
            case 0:
                CanvasMetrics.sendEvent("FTL_Onboard_Welcome");
                break;
            case 1:
                CanvasMetrics.sendEvent("FTL_Onboard_AppList");
                break;

            case 2:
                CanvasMetrics.sendEvent("FTL_Onboard_Typing");
                break;

            case 3:
                CanvasMetrics.sendEvent("FTL_Onboard_Submit");
                break;

            case 4:
                CanvasMetrics.sendEvent("FTL_Onboard_Ready");
                break;
        }
    }

    /**
     * Loads the page drawables and strings, stores them in the static arrays and creates one
     * OnboardingFragment per title entry, passing the index as its section number. The first title
     * is formatted with the user's first name. The three middle titles are empty, so those pages
     * show only an image and body text.
     */
    private List<Fragment> getFragments() {
        Drawable ftuxPhoneFeatures = getResources().getDrawable(R.drawable.ftux_phone_features, null);
        Drawable ftuxAppsListGroup = getResources().getDrawable(R.drawable.ftux_apps_list_group, null);
        Drawable ftuxSubFlowGroup = getResources().getDrawable(R.drawable.ftux_sub_flow_group, null);
        Drawable ftuxSubFlowFillGroup = getResources().getDrawable(R.drawable.ftux_sub_flow_fill_group, null);
        Drawable ftuxPersonPhone = getResources().getDrawable(R.drawable.ftux_person_phone, null);

        images = new Drawable[] {
                ftuxPhoneFeatures, ftuxAppsListGroup, ftuxSubFlowGroup, ftuxSubFlowFillGroup,
                ftuxPersonPhone, ftuxPersonPhone
        };

        fragmentTitleText = new String[] {
                getString(R.string.welcome_name, AppConfiguration.getUserFirstName()),
                "",
                "",
                "",
                getString(R.string.ftux_one_last_thing_title)
        };

        fragmentContentText = new String[] {
                getString(R.string.ftux_evribex_gives),
                getString(R.string.ftux_when_you_log_in),
                getString(R.string.ftux_enter_info),
                getString(R.string.ftux_tap_next),
                getString(R.string.ftux_one_last_thing_body)
        };

        // Page count follows the title array, here five, so section numbers run from 0 to 4.
        List<Fragment> fragments = new ArrayList<>(fragmentTitleText.length);

        // create the fragments from the resources
        for (int i = 0; i < fragmentTitleText.length; i++) {
            fragments.add(OnboardingFragment.newInstance((i)));
        }

        return fragments;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NotNull String permissions[], @NotNull int[] grantResults) {
        // Every permission result is reported before the request code is inspected.
        CanvasMetrics.sendPermissionRequestMetric(requestCode, permissions, grantResults);

        switch (requestCode) {
            case CanvasConstants.PermissionRequest.LOCATION: {
                // An empty result array counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    CanvasMetrics.sendEvent("LocationServices_Authorized");
                } else {
                    CanvasMetrics.sendEvent("LocationServices_Denied");
                }
            }
        }
    }

    /**
     * One onboarding page. Its section number is kept in the arguments bundle and selects the
     * image, scale type, title and body from the outer class's static arrays.
     */
    public static class OnboardingFragment extends Fragment {
        private static final String ARG_SECTION_NUMBER = "section_number";
        View rootView;

        public OnboardingFragment() {
        }

        public static OnboardingFragment newInstance(int sectionNumber) {
            OnboardingFragment feedbackFrag = new OnboardingFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            feedbackFrag.setArguments(args);

            return feedbackFrag;
        }

        @Override
        public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Falls back to the first page when no arguments are present.
            int args = 0;

            if (getArguments() != null) {
                args = getArguments().getInt(ARG_SECTION_NUMBER);
            }

            rootView = inflater.inflate(R.layout.ftux_viewpager_page, container, false);

            ImageView ftuxImage = (ImageView) rootView.findViewById(R.id.ftux_image);
            ftuxImage.setImageDrawable(images[args]);

            // Pages 1 to 3 anchor the image to the end of its view, and pages 0 and 4 center it.
            // Any other number keeps the layout's scale type.
            switch (args) {
                case 1:
                    ftuxImage.setScaleType(ImageView.ScaleType.FIT_END);
                    break;
                case 2:
                    ftuxImage.setScaleType(ImageView.ScaleType.FIT_END);
                    break;
                case 3:
                    ftuxImage.setScaleType(ImageView.ScaleType.FIT_END);
                    break;
                case 4:
                    ftuxImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    break;
                case 0:
                    ftuxImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    break;
            }

            TextView ftuxTitleText = (TextView) rootView.findViewById(R.id.ftux_title);
            TextView ftuxBodyText = (TextView) rootView.findViewById(R.id.ftux_text);

            // GONE takes the title out of the layout, so the body moves up on the untitled pages 1
            // to 3.
            if (CanvasUtils.isEmpty(fragmentTitleText[args])) {
                ftuxTitleText.setVisibility(View.GONE);
            } else {
                ftuxTitleText.setVisibility(View.VISIBLE);
            }

            ftuxTitleText.setText(fragmentTitleText[args]);
            ftuxBodyText.setText(fragmentContentText[args]);

            return rootView;
        }
    }
    /**
     * Fragment pager adapter for the onboarding pages
     */
    public class TemplatePagerAdapter extends FragmentPagerAdapter {
        /**
         * The pre-built page list; this adapter never creates pages itself.
         */
        List<Fragment> fragments;

        TemplatePagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        /**
         * FragmentPagerAdapter calls this only when the child fragment manager holds no fragment
         * for the position yet. The position must be within the list.
         */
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
