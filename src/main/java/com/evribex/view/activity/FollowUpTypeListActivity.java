/*
 * Builds a picker's rows from the loaded follow-up types and returns the chosen type to the caller
 * as an activity result. getListMaster also records, in scrollPosition, the position of the row
 * whose ID was passed in. The other overrides supply the title and an empty subheading, and
 * itemSelected ends the screen with the result.
 */
package com.evribex.view.activity;

import android.content.Intent;

import com.evribex.R;
import com.evribex.model.FollowUpType;
import com.evribex.utils.ListObject;

import java.util.ArrayList;

/**
 * Picks the type of a follow-up from the follow-up types of the defined lists. The type passed in
 * as "ValueListIndex" is highlighted. The choice goes back as "ValueListIndex" (its ID),
 * "ValueListValue" (its description) and "ValueListObject" (the FollowUpType).
 */
public class FollowUpTypeListActivity extends DisplayListActivity {

    @Override
    ArrayList<ListObject> getListMaster() {
        // The default is -1 when the extra is missing, so no row is marked unless a type has that
        // ID.
        long selectedID = getIntent().getLongExtra("ValueListIndex", -1);
        ArrayList<ListObject> listMaster = new ArrayList<>();
        // The types stay in the order of the defined list file.
        for (FollowUpType followUpType : FollowUpType.loadFollowUpTypes()) {
            if (followUpType.getID() == selectedID) {
                // The size before the add is the index the row is about to get; for example, a
                // match on the third type stores 2. If several types match, the last one wins.
                scrollPosition = listMaster.size();
            }
            listMaster.add(new ListObject(followUpType.getID(), followUpType.getDescription(), "", followUpType));
        }
        return listMaster;
    }

    @Override
    String getListSubheading() {
        return "";
    }

    @Override
    String getListTitle() {
        return getString(R.string.followup_type_label);
    }

    @Override
    void itemSelected(ListObject item) {
        Intent data = new Intent();
        data.putExtra("ValueListIndex", item.getId());
        data.putExtra("ValueListValue", item.getValue());
        data.putExtra("ValueListObject", item.getOriginalObject());
        setResult(RESULT_OK, data);
        finish();
    }
}
