package com.evribex.helper;

import com.evribex.model.AppEnvironment;
import com.evribex.model.Entry;
import com.evribex.model.Form;
import com.evribex.model.Response;
import com.evribex.model.ResponseData;
import com.evribex.model.Section;
import com.evribex.model.Sheet;
import com.evribex.utils.ResponseManager;
import com.evribex.view.activity.CanvasSheetActivity;

public class TOCHelper {

    /**
     * Rebuilds the required list from scratch. Only visited, currently displayed sheets whose list
     * details fail are re-added, all checked with entry ID 0.
     */
    public static void checkVisitedScreenReqsForTOC(Response response, Form form) {
        // If condition screens are visted then check to see if required screens either become (or cease) to become required
        response.getRequiredScreens().clear();
        for (Section section : form.getSections()) {
            {
                if (section == null) continue;
                for (Sheet sheet : section.getSheets()) {
                    // If we have not visited this screen yet we dont need to perform a runtime valdation
                    if (response.getVisitedScreens().contains(sheet.getSheetID())) {
                        if (sheet.getDisplaySheet(0, response)) // if sheet is currently displayed
                        {
                            if (response.validateListDetailsRequiredness(form, sheet, 0))
                                ;
                            else {
                                // List detail has a required screen with no records
                                response.getRequiredScreens().add(sheet.getSheetID());
                            }
                        }
                    }
                }
            }
        }
    }

    public static boolean checkRequiredForTOC(CanvasSheetActivity activity, long entryID) {
        Response response = ResponseManager.getCurrentResponse();
        response.getRequiredScreens().clear();

        Form form = response.getForm();
        for (Section section : form.getSections()) {
            if (section == null) continue;
            // Multi-section sections are skipped, so their sheets never become required here.
            if (section.getSectionType() == Section.Section_TYPE_MultiSec) continue;
            for (Sheet sheet : section.getSheets())
                checkRequiredForTOC(sheet, entryID);
        }

        // Required screens are marked visited so later visited-based checks include them.
        for (String id : response.getRequiredScreens()) {
            if (response.getVisitedScreens().contains(id) == false)
                response.getVisitedScreens().add(id);
        }
        // If there are not required screens then this response is valid and complete

        if (response.getRequiredScreens().isEmpty() == false)
            return showRequiredFieldsMissingMessage(activity);

        return true;

    }

    public static void checkRequiredForTOC(Sheet sheet, long entryID) {
        // No-op while inside a list, which leaves the required list untouched.
        if (AppEnvironment.getInstance().getInsideList()) {
            return;
        }
        // Validate required
        Response response = ResponseManager.getCurrentResponse();
        Form form = ResponseManager.getCurrentForm();
        if (sheet != null) {

            // Removed first so a sheet that now passes drops out. It is re-added only when a check
            // fails.
            response.getRequiredScreens().remove(sheet.getSheetID());
            // A hidden sheet cannot be required. Instead, the stored responses of its first entry
            // are removed.
            if (!sheet.getDisplaySheet(entryID, ResponseManager.getCurrentResponse())) {
                // Sheet is hidden: drop the responses of its first entry
                for (ResponseData rd : ResponseManager.getCurrentResponse().getResponsesForEntry(sheet.getEntries().firstElement().getEntryIdAsLong())) {
                    ResponseManager.getCurrentResponse().removeResponse(rd);
                }
            } else if (!response.validateSheetRequiredness(sheet, entryID)
                    && !response.getRequiredScreens().contains(sheet.getSheetID())) {
                response.getRequiredScreens().add(sheet.getSheetID());
            } else if (!response.validateListDetailsRequiredness(form, sheet, entryID)) {
                // List detail has a required screen with no records
                response.getRequiredScreens().add(sheet.getSheetID());
            }
        }
    }


    private static boolean showRequiredFieldsMissingMessage(CanvasSheetActivity CSActivity) {

        CanvasSheetActivity.updateDrawers(CSActivity);

        EvriBexDialogHelper.showMessage(CSActivity,
                "Required Fields Missing",
                "There are required fields that are missing values",
                "OK",
                null);
        return false;
    }

}
