/*
 * An activity that shows an attribution page in a WebView. onCreate sets up the action bar, builds
 * a full-size layout with a WebView pushed down by the action bar height, and loads markup from
 * getLibraryHTML. getLibraryHTML adds fixed heading text, then one link paragraph for each entry
 * that getLibraries returns, in insertion order. Tapping home finishes the activity with
 * RESULT_CANCELED.
 */
package com.evribex.view.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.evribex.helper.UIHelper;
import com.evribex.utils.Logger;

import java.util.LinkedHashMap;

public class SimpleWebviewActivity extends AppCompatActivity {
    /**
     * Tag passed to the debug log in onOptionsItemSelected.
     */
    private static final String TAG_NAME = SimpleWebviewActivity.class.getSimpleName();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setup the actionbar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        // initial setup of actionbar
        actionBar.setElevation(20);
        // The title is fixed here, not read from the intent.
        actionBar.setTitle("Libraries We Use");

        LinearLayout.LayoutParams layoutParams;
        LinearLayout layout = new LinearLayout(this);
        layoutParams= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        WebView myWebView = new WebView(this);
        // This second set of params, both MATCH_PARENT, is the one applied to the WebView.
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // A top margin equal to the action bar height pushes the page down below the bar.
        layoutParams.topMargin = UIHelper.getActionBarHeightPixels(this);
        myWebView.setLayoutParams(layoutParams);
        layout.addView(myWebView);
        setContentView(layout);
        // The page is an in-memory string loaded as text/html with a null encoding argument;
        // nothing loads from a URL until a link is tapped.
        myWebView.loadData(getLibraryHTML(), "text/html", null);
    }



    @Override
    protected void onDestroy(){
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Logger.logDebug("onOptionsItemSelected", TAG_NAME);

        // Only home is handled; every other item still returns true, which marks it consumed.
        switch (item.getItemId()) {
            case android.R.id.home:
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
        return true;
    }

    private LinkedHashMap<String, String> getLibraries(){

        // LinkedHashMap keeps insertion order, so the page lists libraries in the order of the put
        // calls; a repeated name would replace the earlier URL in its original slot.
        LinkedHashMap<String, String> librariesMap = new LinkedHashMap<>();

        librariesMap.put("Barcode Scanner", "https://raw.githubusercontent.com/dm77/barcodescanner/master/LICENSE");
        librariesMap.put("DotProgressBar", "https://raw.githubusercontent.com/silvestrpredko/DotProgressBarExample/master/LICENSE.md");
        librariesMap.put("EndlessRecyclerView", "https://raw.githubusercontent.com/yasevich/endless-recycler-view/master/LICENSE");
        librariesMap.put("EventBus", "https://raw.githubusercontent.com/greenrobot/EventBus/master/LICENSE");
        librariesMap.put("Facebook Conceal", "https://raw.githubusercontent.com/facebook/conceal/master/LICENSE");
        librariesMap.put("Facebook Fresco", "https://raw.githubusercontent.com/facebook/fresco/master/LICENSE");
        librariesMap.put("LobsterPicker", "https://raw.githubusercontent.com/LarsWerkman/Lobsterpicker/master/LICENSE");
        librariesMap.put("MaterialProgressBar", "https://raw.githubusercontent.com/DreaminginCodeZH/MaterialProgressBar/master/LICENSE");
        librariesMap.put("Mockito", "https://raw.githubusercontent.com/mockito/mockito/release/1.x/LICENSE");
        librariesMap.put("NumberPicker", "https://raw.githubusercontent.com/ShawnLin013/NumberPicker/master/LICENSE");
        librariesMap.put("PhotoDraweeView", "https://raw.githubusercontent.com/ongakuer/PhotoDraweeView/master/LICENSE");
        librariesMap.put("RecyclerView-FlexibleDivider", "https://raw.githubusercontent.com/yqritc/RecyclerView-FlexibleDivider/master/LICENSE");
        librariesMap.put("Roughike BottomBar", "https://raw.githubusercontent.com/roughike/BottomBar/master/LICENSE");
        librariesMap.put("RoundedCornerProgressBar", "https://raw.githubusercontent.com/akexorcist/Android-RoundCornerProgressBar/master/LICENSE.txt");
        librariesMap.put("Snowfall View", "https://raw.githubusercontent.com/JetradarMobile/android-snowfall/master/LICENSE.txt");
        librariesMap.put("TableFixHeaders", "https://raw.githubusercontent.com/InQBarna/TableFixHeaders/master/LICENSE.txt");
        librariesMap.put("TextDrawable", "https://raw.githubusercontent.com/InQBarna/TableFixHeaders/master/LICENSE.txt");
        librariesMap.put("TokenAutoComplete", "https://raw.githubusercontent.com/splitwise/TokenAutoComplete/master/LICENSE");
        librariesMap.put("ViewPagerIndicator", "https://raw.githubusercontent.com/JakeWharton/ViewPagerIndicator/master/README.md"); // note that README.md contains the ASL
        librariesMap.put("ViewTooltip", "https://github.com/florent37/ViewTooltip?utm_source=android-arsenal.com&utm_medium=referral&utm_campaign=5878");
        return librariesMap;
    }

    private String getLibraryHTML(){
        // Strings are appended raw, so library names and URLs must already be valid inside HTML
        // text and a double-quoted href.
        StringBuilder code = new StringBuilder();
        code.append("<html><head>");
        code.append("<title>Northwind Forms - Libraries We Use</title>");
        code.append("<meta name=\"description\" content=\"Northwind Forms - Libraries We Use\" />");
        code.append("</head>");
        code.append("<br/>");
        code.append("<p><b>Northwind Software, Inc.(D/B/A Northwind Forms)</b></p>");
        code.append("<p><b>Libraries We Use</b></p>");


        code.append("<p>The following sets forth attribution notices for third party software that may be contained in portions of the Northwind Forms ");
        code.append("Android Application.<br/><br/>");
        code.append("We thank the open source community for all of their contributions.<br/>");
        code.append("</p>");

        // Rebuilt on each call; the page is generated once, in onCreate.
        LinkedHashMap<String, String> librariesMap = getLibraries();

        // prepare the library rows
        for(String libraryName: librariesMap.keySet()){
            code.append("<p><a href=\"");
            code.append(librariesMap.get(libraryName));
            code.append("\">");
            code.append(libraryName);
            code.append("</a></p>");
        }
        // Closes the document after the last library row.
        code.append("</body></html>");

        return code.toString();
    }
}
