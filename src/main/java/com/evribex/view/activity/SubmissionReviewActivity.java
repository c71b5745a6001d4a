package com.evribex.view.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.evribex.R;
import com.evribex.model.Entry;
import com.evribex.model.Form;
import com.evribex.model.Response;
import com.evribex.model.ResponseData;
import com.evribex.model.Section;
import com.evribex.model.Sheet;
import com.evribex.utils.Logger;
import com.evribex.utils.ResponseManager;

import java.util.ArrayList;
import java.util.Vector;
import com.evribex.CanvasConstants;

public class SubmissionReviewActivity extends AppCompatActivity
{
    private static final String TAG_NAME = "SubmissionReviewActivity";

    // ============================================  Inner Classes  ============================================= //
    private class SectionDetails
    {
        public Section section;
        public String keyValue;
        public ResponseData keyResponseData;

        public SectionDetails(Section section, String keyValue, ResponseData keyResponseData)
        {
            this.keyValue = keyValue;
            this.keyResponseData = keyResponseData;
            this.section = section;
        }
    }


    // ============================================  Member Vars  ============================================= //
    // Stack of sections opened for review; the last one is shown by this activity
    private static Vector<SectionDetails> m_displaySections = new Vector<SectionDetails>();
    private ReviewAdapter adapter = null;
    ArrayList<ReviewItem> itemList = new ArrayList<ReviewItem>();
    ListView listView;
    /**
     * Form and response are read once, when the instance is created, from the current ones in
     * ResponseManager.
     */
    Form _form = ResponseManager.getCurrentForm();
    Response _response = ResponseManager.getCurrentResponse();
    // This gets set to false when the user clicks on an item to review
    // its section and set back to true when coming back to review
    private boolean canClickItem = true;


    
    // ============================================  Methods  ============================================= //
    
    // ===== onCreate ===== //
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Logger.logDebug("onCreate", TAG_NAME);

        super.onCreate(savedInstanceState);
                
        // Set Title
        String titleBar = "Review Submission";
        // The stack is static and shared by every instance. A non-empty stack means this instance
        // reviews a subsection, and the title is the tapped item's value.
        if (m_displaySections.size() > 0)
        {
            titleBar = m_displaySections.lastElement().keyValue;
        }
                        
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);


        setTitle(titleBar);

        setContentView();
        
        listView = (ListView) findViewById(R.id.list);
        
        generateList();
    }
    
    // ===== setContentView ===== //
    public void setContentView()
    {
        setContentView(R.layout.submission_review);
    }

    // ----- onOptionsItemSelected ----- //
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initializeReviewList()
    {
        final SubmissionReviewActivity activity = this;
        listView.setOnItemClickListener((parent, clickedView, position, id) -> {
            // A subsection is already being reviewed
            if(!canClickItem) {
                return;
            }

            ReviewItem itemClicked = (ReviewItem) parent.getItemAtPosition(position);
            // Only items with response data can be opened
            if (itemClicked.listKeyResponseData == null) {
                return;
            }

            // Now find the section to which the clicked item belongs
            Sheet itemSheet = itemClicked.listKeyResponseData.getEntry().getEntryParentSheet();
            String secId = itemSheet.getSheetMultiSecID();
            Section sectToReview = _form.getSection(secId);
            // Items whose sheet's section ID is not found in the form cannot be opened.
            if (sectToReview == null) {
                return;
            }

            // Push the section onto the stack and open it for review
            SectionDetails sectionDetails = new SectionDetails(sectToReview, itemClicked.value, itemClicked.listKeyResponseData);
            // The section is pushed before the child starts, so the child's onCreate finds it on
            // top of the shared static stack. The matching pop is in onActivityResult.
            m_displaySections.add(sectionDetails);
            // Blocks a second tap from pushing another section before the child activity appears.
            canClickItem = false;
            Intent intent = new Intent(activity, SubmissionReviewActivity.class);
            // Request code 18: review of a subsection
            startActivityForResult(intent, CanvasConstants.Activity.DISPLAY_PREVIEW);
        });

        // The adapter is told whether a subsection is being shown, that is, whether the stack is
        // non-empty.
        adapter = new ReviewAdapter(this, (m_displaySections.size() != 0) ? true : false);
        adapter.setList(itemList);
        listView.setAdapter(adapter);
    }
    
    private void generateList()
    {
        Logger.logDebug("displayPreview", TAG_NAME);
          
        // Determine all of the sections going in the stack
        if (m_displaySections.size() == 0)
        {
            // Stack is empty. Add all sections until reach HandOffAfter or end of sections
            for (Section sect : _form.getSections())
            {
                if (sect != null)
                {
                    // Section "1" is never listed in the top-level review.
                    if (sect.getSectionID().equalsIgnoreCase("1") == false)
                    {
                        addItemsForSection(sect, 0);
                        
                        // Non-binary submissions only: Check if we've reached the hand-off point
                        if (getHandOffAfter(sect) == true && !_response.getFileName().contains(".rml") && !_response.getUpdatedFileName().endsWith(".frml"))
                        {
                            break;
                        }
                    }
                }
            }
        }
        else
        {
            // Add items for specific section (the last section in the stack)
            ResponseData keyResponseData = m_displaySections.elementAt(m_displaySections.size()-1).keyResponseData;
            // Only responses whose parent is the tapped response's ID are listed, so each
            // multi-entry occurrence shows its own answers.
            addItemsForSection(m_displaySections.elementAt(m_displaySections.size()-1).section, keyResponseData.getID());
        }

        initializeReviewList();
    }

    private void addItemsForSection(Section section, long parentResponseID)
    {
        for (int j=0; j<section.getSheets().size(); j++)
        {
            addItemsForSheet(section.getSheets().get(j), parentResponseID);
        }
    }

    private boolean getHandOffAfter(Section sect)
    {
        return FormManagerActivity.handOffAfterSheet(sect.getFirstSheet().getSheetID());
    }
    
    @SuppressLint("SwitchIntDef")
    private void addItemsForSheet(Sheet sheet, long secParentResponseID)
    {
        // Skip sheets with an ID below 2
        int sheetID = Integer.parseInt(sheet.getSheetID());
        // Sheet IDs must be numeric, because Integer.parseInt throws NumberFormatException
        // otherwise.
        if (sheetID < 2)
        {
            return;
        }
                    
        // skip if not visible
        if(!sheet.getDisplaySheet(secParentResponseID, ResponseManager.getCurrentResponse()))
        {
            return;
        }
        
        // Handle multi-entry special, do two columns for each response.
        // Question | Answer 
        // 1        | 1a
        // 1        | 1b 
        // 2        | 2a
        
        // Sheet type 3: multi-entry sheet
        if (sheet.getSheetType() == Sheet.Sheet_TYPE_Multiple)
        {
            // The first entry of a multi-entry sheet supplies the responses listed for it.
            Entry entry = sheet.getEntries().firstElement();
                        
            // Get count first.  Might be zero.
            Vector<ResponseData> allResponseData = ResponseManager.getCurrentResponse().getResponsesForEntry(entry.getEntryIdAsLong(), secParentResponseID);
            // For each response
            if (allResponseData.size() > 0)
            {
                // The header row carries no response data, so the click listener ignores taps on
                // it.
                ReviewItem item = new ReviewItem(sheet.getSheetName(), sheet.getSheetName(), true, null, sheet.getSheetMultiSecID(), null);
                itemList.add(item);
                
                // For each occurrence add a new item
                for (ResponseData responseData : allResponseData)
                {
                    String val = responseData.getValue();
                    item = new ReviewItem(entry.getShortLabel(50), val, false, responseData, String.valueOf(responseData.getID()), responseData);
                    itemList.add(item);
                }
            }
        }
        else
        {
            // single sheet
            boolean addedTitle = false;
            
            Vector<Entry> entries = sheet.getEntries(); 
            
            // for each entry
            for (Entry entry : entries)
            {
                if(!entry.getVisible())
                {
                    continue;
                }
                
                ResponseData responseData = ResponseManager.getCurrentResponse().getResponseForEntry(entry.getEntryID(), secParentResponseID);
                if (responseData == null)
                {
                    continue;
                }
                
                String val = responseData.getValue();
                
                if(!responseData.getDisplayed())
                {
                    continue;
                }
                if (val == null)
                {
                    val = "";
                }
                
                // if this is a widget replace the value with the widget summary
                switch (entry.getEntryType())
                {
                    // For these types the raw value is replaced by "Captured". An empty value
                    // hides the row.
                    case Entry.Type.PICTURE_CAPTURE:
                    case Entry.Type.CHARGE:
                    case Entry.Type.GPS:
                    case Entry.Type.DRAWING:
                    case Entry.Type.SIGNATURE_CAPTURE:
                        if (val.length() == 0)
                            continue;
                        val = "Captured";
                        break;
                    // Skip blank values and values equal to the entry's label
                    case Entry.Type.STATIC_TEXT:
                        // Trimmed and compared ignoring case, so a value "Notes " against the
                        // label "notes" is skipped.
                        if (TextUtils.isEmpty(val.trim()) || (entry.getEntryLabel() != null && val.trim().equalsIgnoreCase(entry.getEntryLabel().trim())))
                        {
                            continue;
                        }
                        break;
                    case Entry.Type.HYPERLINK:
                    {
                        // Fall back to the entry's default value
                        if (val.length() == 0)
                            val = entry.getDefaultValue();
                        break;
                    }
                }
                
                // An entry of type 9 whose value equals its label ends the sheet
                if (entry.getEntryType() == Entry.Type.STATIC_TEXT)
                {
                    if ( entry.getEntryLabel() != null && entry.getEntryLabel().equals(val) )
                        return;
                }

                if (val.length() == 0)
                    continue;
                
                // The sheet header is added just before its first shown entry, so a sheet with
                // nothing to show gets no header.
                if (addedTitle == false)
                {
                    ReviewItem item = new ReviewItem(sheet.getSheetName(), sheet.getSheetName(), true, null, "0", null);
                    itemList.add(item);
                    addedTitle = true;
                }
                          
                ReviewItem item = new ReviewItem(entry.getShortLabel(50), val, false, null, "0", responseData);
                itemList.add(item);
            }
        }  
    }

    // ===== onActivityResult ===== //
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Logger.logDebug("onActivityResult", TAG_NAME);

        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CanvasConstants.Activity.DISPLAY_PREVIEW)
        {
            // User returned from reviewing a subsection. Remove the section
            // from the back stack
            m_displaySections.removeElementAt(m_displaySections.size()-1);
        }
        // Clicks are re-enabled for any returned result, not only request code 18.
        canClickItem = true;
    }
}
