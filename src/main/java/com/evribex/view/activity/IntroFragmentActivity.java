/*
 * Runs a four-page intro slider with a circle indicator, a login button and a sign-up button.
 * onCreate wires the pager, adapter, indicator and page listener, then setUpFragments fills three
 * static arrays (icons, titles, texts) that the page fragments and the page listener read by the
 * same 0-based page index. Login hands back RESULT_CANCELED and closes. Sign-up either opens
 * SignUpActivity directly or first makes the user clear saved data through two dialogs. A
 * successful sign-up result closes this screen with RESULT_OK, and showing the intro records
 * metrics events and marks it as displayed in the app environment.
 */
package com.evribex.view.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evribex.R;
import com.evribex.helper.MoreHelper;
import com.evribex.model.AppEnvironment;
import com.evribex.model.CanvasSSO;
import com.evribex.presenter.AppFunctions;
import com.evribex.utils.CanvasMetrics;
import com.viewpagerindicator.CirclePageIndicator;
import com.evribex.CanvasConstants;

public class IntroFragmentActivity extends AppCompatActivity {

    SectionsPagerAdapter mSectionsPagerAdapter;

    ViewPager mViewPager;

    Button signUpButton;

    /**
     * Built by getSignUpListener while the activity is being constructed, so the listener already
     * exists when onCreate attaches it to the button.
     */
    public View.OnClickListener signUpListener = getSignUpListener();

    public View.OnClickListener loginListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The activity closes only when this prompt call returns false; a true result leaves
            // the intro on screen.
            if(!LoginActivity.promptUserToDisableKillActivities(IntroFragmentActivity.this))
            {
                setResult(
                        RESULT_CANCELED, getIntent());
                finish();
            }
        }
    };

    /**
     * Shared with the static PlaceholderFragment and the page listener, and indexed 0 to 3 by page
     * position; null until setUpFragments runs.
     */
    static Drawable[] images;

    static String[] fragmentText;

    static String[] fragmentTitleText;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intro_fragment_activity);

        // The action bar is kept, but its home-as-up and logo are hidden and its backgrounds are
        // removed below.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        getSupportActionBar().setDisplayUseLogoEnabled(false);

        getSupportActionBar().setDisplayShowCustomEnabled(true);

        // Clear the action bar backgrounds.
        getSupportActionBar().setBackgroundDrawable(null);
        getSupportActionBar().setStackedBackgroundDrawable(null);
        getSupportActionBar().setSplitBackgroundDrawable(null);
        // Set up the pager with its adapter.
        mSectionsPagerAdapter = new SectionsPagerAdapter(
                getSupportFragmentManager());

        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        mViewPager.addOnPageChangeListener(new CustomOnPageChangeListener());

        mViewPager.setBackgroundColor(getResources().getColor(R.color.white));

        CirclePageIndicator titleIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
        titleIndicator.setViewPager(mViewPager);

        float density = getResources().getDisplayMetrics().density;
        // The radius is given in pixels, so 6 dp is scaled by screen density; at density 2.0 the
        // dots get a 12 px radius.
        titleIndicator.setRadius(6 * density);
        titleIndicator.setPageColor(getResources().getColor(R.color.GreyOfficial));
        titleIndicator.setFillColor(getResources().getColor(R.color.colorPrimary));
        titleIndicator.setStrokeWidth(0);

        // Must run before the first-page event below, which reads fragmentTitleText[0] and would
        // fail while the array is still null.
        setUpFragments();

        View loginButton = findViewById(R.id.loginButton);
        loginButton.setOnClickListener(loginListener);

        signUpButton = (Button)findViewById(R.id.signUpButton);
        signUpButton.setOnClickListener(signUpListener);

        // Every time they access the welcome prompt, report that as an event.
        CanvasMetrics.sendEvent("Welcome_Displayed");
        // The page listener reports pages only as they are selected, so the first page,
        // "Customize", is reported here.
        CanvasMetrics.sendEvent("Welcome_Slider_" + fragmentTitleText[0]);

        // Mark the intro as displayed in the app environment.
        AppEnvironment.getInstance().introDisplayed = 1;
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {


            // Pager positions start at 0 but section numbers start at 1; position 2 becomes
            // section 3, which the fragment turns back into index 2, "Share".
            return PlaceholderFragment.newInstance(position + 1);
        }

        /**
         * The page count must not exceed the four entries in each static array, or a page would
         * index past their ends.
         */
        @Override
        public int getCount() {
            // Show 4 total pages.
            return 4;
        }

    }

    private class CustomOnPageChangeListener implements ViewPager.OnPageChangeListener
    {
        @Override
        public void onPageSelected(int position) {

            // The id is looked up across the activity's whole view tree, which includes the views
            // of the pages held by the pager.
            TextView textMessage = (TextView)findViewById(R.id.TrialText);
            textMessage.setText(fragmentText[position]);
            CanvasMetrics.sendEvent("Welcome_Slider_" + fragmentTitleText[position]);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Not using
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Not using
        }
    }

    @Override
    public void onBackPressed() {

        // On any page after the first, Back scrolls one page to the left with animation; on the
        // first page the task moves to the background and the activity is not finished.
        if( mViewPager.getCurrentItem() > 0)
        {
            mViewPager.setCurrentItem(mViewPager.getCurrentItem()-1,true);
        }
        else
        {
            moveTaskToBack(true);
        }
    }

    /**
     * Only a RESULT_OK from the sign-up request closes this screen, passing RESULT_OK on to the
     * caller; any other result leaves the intro open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        if (requestCode == CanvasConstants.Activity.SIGNUP) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, getIntent());
                finish();
            }
        }
    }

    /**
     * Returns the sign-up click handler; act and IntroFragmentActivity.this refer to the same
     * activity.
     */
    public View.OnClickListener getSignUpListener()
    {
        final IntroFragmentActivity act = this;

        return new View.OnClickListener() {

            public void onClick(View v) {
                if(!LoginActivity.promptUserToDisableKillActivities(IntroFragmentActivity.this)) {
                    // With no saved responses, SSO is disabled and sign-up starts at once;
                    // otherwise the user must confirm clearing data twice before sign-up opens.
                    if(AppFunctions.hasNoSavedResponses())
                    {
                        CanvasSSO.disableSSO();
                        Intent signup = new Intent(act,
                                SignUpActivity.class);
                        startActivityForResult(signup, CanvasConstants.Activity.SIGNUP);
                    }
                    else
                    {
                        AlertDialog.Builder alert = new AlertDialog.Builder(IntroFragmentActivity.this);

                        alert.setMessage("In order to create a new account you must first clear your data.");
                        alert.setTitle("Sign Up");
                        alert.setPositiveButton("Clear Data", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                dialog.dismiss();

                                // Runs only after the second prompt from MoreHelper is confirmed:
                                // user data is cleared, a toast is shown, and sign-up starts with
                                // the same request code, so its result still reaches
                                // onActivityResult.
                                DialogInterface.OnClickListener clearDataListener = new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int id)
                                    {
                                        AppFunctions.clearUserData("Manual clear data - Signup");
                                        dialog.dismiss();
                                        Toast.makeText(IntroFragmentActivity.this, "Data cleared!", Toast.LENGTH_SHORT).show();
                                        Intent signUp = new Intent(getApplicationContext(), SignUpActivity.class);
                                        startActivityForResult(signUp,CanvasConstants.Activity.SIGNUP);
                                    }
                                };
                                MoreHelper.promptForClearData(IntroFragmentActivity.this,clearDataListener);
                            }
                        });
                        // Cancelling, tapping outside or pressing Back closes the dialog without
                        // clearing data or starting sign-up.
                        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                dialog.cancel();
                            }
                        });

                        AlertDialog clearData = alert.create();
                        clearData.setCanceledOnTouchOutside(true);
                        clearData.setCancelable(true);
                        clearData.show();
                    }
                }
            }
        };
    }

    /**
     * Loads the four page icons and sets the text arrays; the same index across all three arrays
     * describes one page.
     */
    private void setUpFragments() {

        Drawable customizeIcon = getResources().getDrawable(R.drawable.ic_customize, null);

        Drawable collectIcon = getResources().getDrawable(R.drawable.ic_collect, null);

        Drawable shareIcon = getResources().getDrawable(R.drawable.ic_share, null);

        Drawable learnIcon = getResources().getDrawable(R.drawable.ic_learn, null);

        // The page order must match fragmentTitleText and images, with four entries to match
        // getCount.
        fragmentText =
                new String[]{"Create your own mobile forms that can be filled out on almost any device",
                        "Team members fill them out, including images, signatures, GPS, and more",
                        "Instantly email professional, branded reports to customers and colleagues",
                        "Gain fresh insights into the day to day operations of your business"};

        fragmentTitleText =
                new String[]{"Customize","Collect", "Share", "Learn"};


        images = new Drawable[]{customizeIcon,  collectIcon, shareIcon, learnIcon};

    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {

        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * Left empty and public so the framework can recreate the fragment, which then gets its
         * section number back from its arguments.
         */
        public PlaceholderFragment() {
        }

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            // The section number is stored in the arguments rather than in a field, so it stays
            // with the fragment if it is recreated.
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.intro_fragment,
                    container, false);

            // Turns the 1-based section number back into the 0-based index that the three static
            // arrays use.
            int position = getArguments().getInt(ARG_SECTION_NUMBER) - 1;

            ImageView imageView = (ImageView) rootView.findViewById(R.id.fragImg);
            imageView.setImageDrawable(images[position]);

            TextView subTitle = (TextView) rootView.findViewById(R.id.subTitle);
            subTitle.setText(fragmentTitleText[position]);

            TextView textMessage = (TextView) rootView.findViewById(R.id.TrialText);
            textMessage.setText(fragmentText[position]);


            return rootView;
        }

    }

}
