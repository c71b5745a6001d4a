/*
 * Shows a bottom-sheet palette of section template cards that can be tapped or dragged into the
 * builder. Each card carries its card type as a tag and records itself as the activity's selected
 * template on touch-down. The card's gesture detector then acts on that selection. A single tap
 * appends a new row at the end of the template's rows, and a long press or a mostly vertical
 * scroll starts a drag. The palette holder also listens to drags and fades a delete area in and
 * out. It ignores drags whose view sits directly in the holder.
 */
package com.evribex.builder;

import android.content.ClipData;
import android.os.Bundle;
import android.view.DragEvent;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.evribex.R;
import com.evribex.utils.Logger;

public class BottomSheetPalette extends Fragment {

    private static final String TAG_NAME = "BottomSheetPalette";

    private BuilderActivity act;

    /**
     * Faded in and out by PaletteDragListener while a drag hovers over the palette holder.
     */
    View deleteArea;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.act = (BuilderActivity) getActivity();
        return inflater.inflate(R.layout.builder_bottom_sheet_palette, container, false);
    }


    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {

        deleteArea = view.findViewById(R.id.deleteArea);

        initBotSheetRowPalette(view);
    }


    /**
     * The selected card view serves as both the drag shadow and the local state, which
     * PaletteDragListener reads back through getLocalState. The clip data is empty. hideOnDrag is
     * false in both calls in this class.
     */
    public static void beginPaletteDragEvent(boolean hideOnDrag, BuilderActivity act) {

        ClipData data = ClipData.newPlainText("", "");
        View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(act.getSelectedPaletteTemplate());
        act.getSelectedPaletteTemplate().startDrag(data, shadowBuilder, act.getSelectedPaletteTemplate(), 0);
        act.getSelectedPaletteTemplate().performHapticFeedback(1);

        if (hideOnDrag) {
            act.getSelectedPaletteTemplate().setVisibility(View.GONE);
        }
    }


    private void initBotSheetRowPalette(View view) {

        // One listener instance is shared by every card. The cards appear in the order of these
        // calls, not in enum order.
        PaletteTouchListener touchEvent = new PaletteTouchListener();

        // add palette cards
        createPaletteCard(view, PaletteCardType.BLANK, touchEvent);
        createPaletteCard(view, PaletteCardType.CUSTOMER_INFO, touchEvent);
        createPaletteCard(view, PaletteCardType.JOB_DESCRIPTION, touchEvent);
        createPaletteCard(view, PaletteCardType.PARTS_USED, touchEvent);
        createPaletteCard(view, PaletteCardType.WORK_COMPLETED, touchEvent);
        createPaletteCard(view, PaletteCardType.INSPECTION, touchEvent);
        createPaletteCard(view, PaletteCardType.BILLING_AND_SHIPPING_ADDRESS, touchEvent);
        createPaletteCard(view, PaletteCardType.FIELD_OBSERVATION, touchEvent);
        createPaletteCard(view, PaletteCardType.TIME_CARD, touchEvent);
        createPaletteCard(view, PaletteCardType.PHOTO_LOG, touchEvent);
        createPaletteCard(view, PaletteCardType.SIGNATURE, touchEvent);

        ViewGroup root = (ViewGroup) view.findViewById(R.id.paletteHolder);
        root.setOnDragListener(new PaletteDragListener());
    }


    private void createPaletteCard(View v, PaletteCardType paletteCardType, PaletteTouchListener touchEvent) {

        LayoutInflater inflater = getLayoutInflater();
        ViewGroup root = (ViewGroup) v.findViewById(R.id.paletteHolder);
        CardView newCard = (CardView) inflater.inflate(R.layout.builder_palette_card_view, root, false);
        // Each inflated card gets a generated ID, because all of them come from the same layout.
        // The tag stores the card type so the card view alone identifies which template it stands
        // for.
        newCard.setId(View.generateViewId());
        newCard.setOnTouchListener(touchEvent);
        newCard.setTag(paletteCardType);
        newCard.setCardBackgroundColor(getResources().getColor(paletteCardType.getColorCode()));

        TextView tv = newCard.findViewById(R.id.paletteText);
        tv.setText(paletteCardType.getName());

        // Grid types show the table icon, and all other types show the labels icon.
        if (paletteCardType.getIsGrid())
            ((ImageView)newCard.findViewById(R.id.paletteImage)).setImageResource(R.drawable.ic_table_sm);
        else
            ((ImageView)newCard.findViewById(R.id.paletteImage)).setImageResource(R.drawable.ic_labels_above_sm);

        root.addView(newCard);
    }


    public final class PaletteTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {

            // Selection happens on ACTION_DOWN, before the detector sees the event, so every later
            // gesture callback acts on the card being touched.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
                act.setSelectedPaletteTemplate(view);

            return paletteGestureDetector.onTouchEvent(motionEvent);
        }
    }


    final GestureDetector paletteGestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) { return true; }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            // A scroll starts a drag only when a card is selected and the horizontal step is under
            // 1.5 px. A step of 0.8 starts it, while a step of 3.0 returns false and starts
            // nothing.
            if (act.getSelectedPaletteTemplate() != null)
                if (Math.abs(distanceX) < 1.5f) {
                    beginPaletteDragEvent(false, act);
                    return true;
                }

            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

            beginPaletteDragEvent(false, act);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {

            Logger.logAlways("onSingleTapUp", TAG_NAME);
            // Passing the current row count as the index adds the new row after all existing rows.
            act.addNewPDFRow(act.getSelectedPaletteTemplate(), act.getPresenter().getPDFTemplate().getRows().size());

            return false;
        }
    });


    /**
     * Each card type holds its card color, display name, raw JSON template resource and whether it
     * is a grid. Every type uses white, and BLANK has a resource ID of 0 with no raw template.
     */
    public enum PaletteCardType {
        BLANK(R.color.white, "Blank", 0, false),
        BILLING_AND_SHIPPING_ADDRESS(R.color.white, "Billing and Shipping Information", R.raw.section_template_billing_and_shipping, false),
        CUSTOMER_INFO(R.color.white, "Customer Info", R.raw.section_template_customer_info, false),
        FIELD_OBSERVATION(R.color.white, "Field Observation", R.raw.section_template_field_observation, false),
        INSPECTION(R.color.white, "Inspection", R.raw.section_template_inspection, true),
        JOB_DESCRIPTION(R.color.white, "Job Description", R.raw.section_template_job_description, false),
        PARTS_USED(R.color.white, "Parts Used", R.raw.section_template_parts_used, true),
        PHOTO_LOG(R.color.white, "Photo Log", R.raw.section_template_photo_log, true),
        SIGNATURE(R.color.white, "Signatures", R.raw.section_template_signature, false),
        TIME_CARD(R.color.white, "Time Card", R.raw.section_template_time_card, true),
        WORK_COMPLETED(R.color.white, "Work Completed", R.raw.section_template_work_completed, true);


        private int colorCode;
        private String name;
        private int jsonFileResourceID = 0;
        private boolean isGrid = false;


        PaletteCardType(int colorCode, String name, int jsonFileResourceID, boolean isGrid) {
            this.colorCode = colorCode;
            this.name = name;
            this.jsonFileResourceID = jsonFileResourceID;
            this.isGrid = isGrid;
        }


        public int getColorCode() {
            return colorCode;
        }


        public String getName() {
            return name;
        }


        public int getJsonFileResourceID() { return jsonFileResourceID; }


        public boolean getIsGrid() { return isGrid; }
    }


    private class PaletteDragListener implements View.OnDragListener {

        /**
         * Logs every drag event this listener receives.
         */
        @Override
        public boolean onDrag(View v, DragEvent event) {

            Logger.logAlways("PaletteDragListener onDrag: " + event.toString(), TAG_NAME);
            View thisColumn = (View) event.getLocalState();

            // A drag without a local view is only logged, and returning true keeps this listener
            // receiving that drag's events.
            if (thisColumn == null) {
                Logger.logAlways("PaletteDragListener NULL onDrag: " + event.toString(), TAG_NAME);
                return true;
            }

            ViewGroup parent = (ViewGroup) thisColumn.getParent();
            int action = event.getAction();

            // A drag whose view has no parent, or whose parent has the holder's ID, is refused,
            // and the delete area is not shown for it. Palette cards are added straight to the
            // holder, so dragged cards fall under this check.
            if (parent == null || parent.getId() == v.getId()) {
                return false;
            }

            switch (action) {
                case DragEvent.ACTION_DRAG_ENDED:
                    hideDeleteArea();
                    break;

                case DragEvent.ACTION_DRAG_ENTERED:
                    showDeleteArea();
                    break;

                case DragEvent.ACTION_DRAG_EXITED:
                    hideDeleteArea();
                    break;
            }

            return true;
        }


        void showDeleteArea() {

            Logger.logAlways("showDeleteArea", TAG_NAME);

            float showDeleteAlpha = 0.9f;

            final int duration = 300;
            // Fades the delete area to 0.9 alpha over 300 ms. Clearing the animator's listener
            // stops a listener left from an earlier animation from firing.
            deleteArea.animate().alpha(showDeleteAlpha).setDuration(duration).setListener(null);
        }


        void hideDeleteArea() {

            Logger.logAlways("hideDeleteArea", TAG_NAME);

            float hideDeleteAlpha = 0.0f;

            final int duration = 300;
            // Fades the delete area to fully transparent over 300 ms, on both drag end and exit.
            // The area stays in the layout, only invisible.
            deleteArea.animate().alpha(hideDeleteAlpha).setDuration(duration).setListener(null);
        }
    }
}
