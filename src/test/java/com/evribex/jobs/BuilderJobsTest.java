/*
 * Drives the form builder end to end under Robolectric. Each job signs in through the login
 * screen, opens the create-app template picker, and moves between screens by taking the next
 * started activity and handing its result back. Inside the builder, helpers locate workspace rows,
 * the current bottom sheet of the navigation host, items in that sheet's lists and cards in the
 * palette. They also feed touches and drag events by hand, advancing the main looper between steps
 * so layout and animations run. After publishing, the jobs read the form the fake server stored as
 * XML and compare its sections, entries and attributes.
 */
package com.evribex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evribex.JobTestBase;
import com.evribex.R;
import com.evribex.builder.BuilderActivity;
import com.evribex.service.SubmissionCompletionService;
import com.evribex.view.activity.BaseActivity;
import com.evribex.view.activity.DisplaySheetActivity;
import com.evribex.view.activity.FormManagerActivity;
import com.evribex.view.activity.LoginActivity;
import com.evribex.view.builder.BuilderTemplateSelectionDialogFragment;
import com.evribex.view.fragment.ProgressDialogFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The form builder jobs, each from the launcher after signing in as the admin. */
public class BuilderJobsTest extends JobTestBase {

    /**
     * Walks every picker page and collects each page's subtitle. The fill-out button must be
     * hidden on page 0, the blank app, and shown on every template page. By the asserted order,
     * page 4 is Waiver.
     */
    @Test
    public void createNewAppOffersTheBlankAppAndTheTemplates() {
        BaseActivity base = signIn();
        BuilderTemplateSelectionDialogFragment picker = openTemplatePicker(base);
        ViewPager pager = picker.getView().findViewById(R.id.pager);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // Paging without animation and then idling lets the page's fragment create its view
            // before its subtitle is read.
            pager.setCurrentItem(i, false);
            idle();
            Fragment page = ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(i);
            titles.add(text(page.getView().findViewById(R.id.subTitle)));
            assertEquals(i == 0 ? View.GONE : View.VISIBLE, picker.getView().findViewById(R.id.fillOutButton).getVisibility());
        }
        assertEquals(Arrays.asList("Blank", "Estimate", "Inspection", "Invoice", "Waiver", "Work Order"), titles);

        // "Waiver" opens its template in the builder: the header and a row per section
        pager.setCurrentItem(4, false);
        idle();
        tap(picker.getView().findViewById(R.id.customizeButton));
        // Customize starts the builder, which comes back as the next activity the base started.
        BuilderActivity builder = startNext(base);
        assertEquals("Waiver", text(row(builder, 0).findViewById(R.id.appName)));
        // Four rows: the header at position 0 plus three sections, the third of which shows
        // Release.
        assertEquals(4, builder.getRecyclerView().getAdapter().getItemCount());
        assertNotNull(withText(row(builder, 2), "Release"));
        // Leaving with back and returning the builder's result to the base keeps the app as a
        // draft, which the job then waits to see in the app list.
        builder.onBackPressed();
        deliverResult(base, builder);
        waitFor("the draft in the app list", () -> appRow(base, "Waiver") != null);

        // the blank app starts untitled with no rows
        tap(openTemplatePicker(base).getView().findViewById(R.id.customizeButton));
        BuilderActivity blank = startNext(base);
        assertEquals("Untitled App", text(row(blank, 0).findViewById(R.id.appName)));
        // Only the header row, so a blank app starts with no sections.
        assertEquals(1, blank.getRecyclerView().getAdapter().getItemCount());
    }

    /**
     * Builds an app from the blank template through every kind of edit the builder offers,
     * publishes it, and then checks the stored form attribute by attribute.
     */
    @Test
    public void builderEditsAnAppAndPublishesIt() {
        BaseActivity base = signIn();
        tap(openTemplatePicker(base).getView().findViewById(R.id.customizeButton));
        BuilderActivity b = startNext(base);

        // header: app name and a logo picked from the gallery
        tap(row(b, 0));
        ((EditText) sheet(b).findViewById(R.id.appName)).setText("Yard Crew Log");
        // The logo tap starts a chooser for a result. The job answers it with a content URI whose
        // stream is registered on the shadow resolver, so the builder reads those bytes as the
        // picked image.
        tap(sheet(b).findViewById(R.id.logoHolder));
        Intent chooser = shadowOf(b).getNextStartedActivityForResult().intent;
        Uri logo = Uri.parse("content://media/external/images/media/7");
        shadowOf(app.getContentResolver()).registerInputStream(logo, new ByteArrayInputStream(Base64.decode(PNG, 0)));
        shadowOf(b).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(logo));
        idle();
        back(b);

        // palette: tap "Blank", then drop "Customer Info" onto that row
        View blankCard = paletteCard(b, "Blank");
        touch(blankCard, MotionEvent.ACTION_DOWN, 10);
        touch(blankCard, MotionEvent.ACTION_UP, 10);
        dropCard(b, "Customer Info", row(b, 1).getTop() + 5);
        // long-press "New Section" (row 2) and drag it above "Customer Info" (row 1)
        RecyclerView rv = b.getRecyclerView();
        View blank = row(b, 2);
        // y is 10 px into row 2. up is the distance from row 2's top to row 1's top plus 5, so the
        // last move ends 5 px below row 1's top. For example, with row tops at 100 and 200, y is
        // 210, up is 105, and the finger ends at 105.
        float y = blank.getTop() + 10, up = blank.getTop() - row(b, 1).getTop() + 5;
        // Every event of the gesture shares this down time, so the list sees a single gesture.
        long down = SystemClock.uptimeMillis();
        rvTouch(rv, down, MotionEvent.ACTION_DOWN, 100, y);
        // Holding still for 700 ms of looper time lets the long press fire and start the reorder
        // drag before any move arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        // Five moves of up/5 each, with a 50 ms frame after every one, give the drag a gradual
        // path so rows can swap as the dragged row passes row 1.
        for (int k = 1; k <= 5; k++) {
            rvTouch(rv, down, MotionEvent.ACTION_MOVE, 100, y - up * k / 5);
            frame();
        }
        rvTouch(rv, down, MotionEvent.ACTION_UP, 100, y - up);
        frame();
        // and "Parts Used" dropped onto the first row: Parts Used, New Section, Customer Info
        dropCard(b, "Parts Used", row(b, 1).getTop() + 5);

        // section info: title and fields of several types
        tap(row(b, 2));
        ((EditText) sheet(b).findViewById(R.id.titleEditText)).setText("Crew");
        for (String type : new String[] {"Drop Down", "Number", "Calculation", "Date", "Summary"}) {
            tap(sheet(b).findViewById(R.id.addFieldButton));
            tap(item(b, R.id.addFieldRecyclerView, type));
        }
        // drop-down choices, typed in the choice list
        tap(item(b, R.id.fields_recycler_view, "Drop Down"));
        tap(sheet(b).findViewById(R.id.dropDownHolder).findViewById(R.id.right));
        for (String choice : new String[] {"Yes", "No"}) {
            // Each add appends an empty choice at the end of the list. A frame lays it out so the
            // last row's holder exists before its edit text is filled.
            tap(sheet(b).findViewById(R.id.addChoiceButton));
            RecyclerView choices = sheet(b).findViewById(R.id.fields_recycler_view);
            frame();
            EditText edit = choices.findViewHolderForAdapterPosition(choices.getAdapter().getItemCount() - 1).itemView.findViewById(R.id.editText);
            edit.requestFocus();
            edit.setText(choice);
        }
        // Back on the field sheet, the holder shows the choices joined by a comma and a space.
        back(b);
        assertEquals("Yes, No", text(sheet(b).findViewById(R.id.dropDownHolder).findViewById(R.id.right)));
        back(b);
        // number as currency
        tap(item(b, R.id.fields_recycler_view, "Number"));
        tap(sheet(b).findViewById(R.id.currencySwitch));
        back(b);
        // calculation: Number, then plus 1.5
        calculationOfNumberPlus(b, "1.5");
        // date: style and default value
        tap(item(b, R.id.fields_recycler_view, "Date"));
        // The summary style holder picks the date format, and the date-time value holder picks the
        // default.
        tap(sheet(b).findViewById(R.id.summaryStyleHolder).findViewById(R.id.right));
        tap(item(b, R.id.fields_recycler_view, "DD/MM/YYYY"));
        tap(sheet(b).findViewById(R.id.dateTimeValue).findViewById(R.id.right));
        tap(item(b, R.id.fields_recycler_view, "Blank"));
        back(b);
        // summary of the parts' totals, as currency
        tap(item(b, R.id.fields_recycler_view, "Summary"));
        // The summary takes a source section, then a field of that section, then a style. The
        // stored Total it points at lives in Parts Used (Detail).
        tap(sheet(b).findViewById(R.id.summarySectionHolder));
        tap(item(b, R.id.fields_recycler_view, "Parts Used"));
        tap(sheet(b).findViewById(R.id.summaryFieldHolder));
        tap(item(b, R.id.fields_recycler_view, "Total"));
        tap(sheet(b).findViewById(R.id.summaryStyleHolder));
        tap(item(b, R.id.fields_recycler_view, "Currency"));
        // Two backs: out of the Summary field, then out of the section sheet.
        back(b);
        back(b);

        // grid section: a fifth column, made a date through the field types
        tap(row(b, 1));
        tap(((ViewGroup) sheet(b).findViewById(R.id.number_picker_horizontal)).getChildAt(2));
        tap(sheet(b).findViewById(R.id.col5));
        tap(sheet(b).findViewById(R.id.fieldTypeDropDown));
        tap(item(b, R.id.fields_recycler_view, "Date"));
        back(b);
        back(b);

        // swipe "Customer Info" away and confirm
        View customer = row(b, 3);
        float sy = customer.getTop() + customer.getHeight() / 2f;
        down = SystemClock.uptimeMillis();
        rvTouch(rv, down, MotionEvent.ACTION_DOWN, 300, sy);
        // Twelve moves of 25 px take the finger from x 300 to x 0. Twenty frames after the up let
        // the swipe finish and the confirm dialog appear.
        for (int k = 1; k <= 12; k++) {
            rvTouch(rv, down, MotionEvent.ACTION_MOVE, 300 - k * 25, sy);
            frame();
        }
        rvTouch(rv, down, MotionEvent.ACTION_UP, 0, sy);
        for (int k = 0; k < 20; k++) frame();
        // Confirming deletes the section, which is why Customer Info is absent from the stored
        // sections.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));

        // publish from the menu; the app list opens the published app
        shadowOf(b).clickMenuItem(R.id.menuPublish);
        ProgressDialogFragment progress = startNext(b);
        deliverResult(b, progress);
        deliverResult(base, b);
        FormManagerActivity form = startNext(base);
        assertNotNull(form);

        // The grid section is stored as Parts Used plus Parts Used (Detail). Sections are named by
        // their Name attribute and entries by their Label.
        Element stored = server.store().find("Forms", "Name", "Yard Crew Log");
        assertNotNull(stored);
        assertEquals(Arrays.asList("Parts Used", "Parts Used (Detail)", "Crew"), names(stored, "Section"));
        Element crew = section(stored, "Crew");
        assertEquals(Arrays.asList("Drop Down", "Number", "Calculation", "Date", "Summary"), names(crew, "Entry"));
        assertEquals(Arrays.asList("Yes", "No"), attrs(entry(crew, "Drop Down"), "Value", "Value"));
        // The currency number is stored as Type 2 with Style 4, and the summary set to Currency
        // also stores Style 4.
        assertEquals("2|4", entry(crew, "Number").getAttribute("Type") + "|" + entry(crew, "Number").getAttribute("Style"));
        // Two operators: the first refers to the Number entry and has no constant, the second has
        // no entry and holds the constant 1.5, as calculationOfNumberPlus builds them.
        assertEquals(Arrays.asList(entry(crew, "Number").getAttribute("ID"), ""), attrs(entry(crew, "Calculation"), "Operator", "EntryId"));
        assertEquals(Arrays.asList("", "1.5"), attrs(entry(crew, "Calculation"), "Operator", "Value"));
        // DD/MM/YYYY is stored as Style 1, and the Blank default as BLANK.
        assertEquals("1|BLANK", entry(crew, "Date").getAttribute("Style") + "|" + entry(crew, "Date").getAttribute("Default"));
        Element detail = section(stored, "Parts Used (Detail)");
        // The summary's source is the detail section's Total, and the fifth column set to Date is
        // stored with Type 3.
        assertEquals(entry(detail, "Total").getAttribute("ID"), entry(crew, "Summary").getAttribute("SourceEntryId"));
        assertEquals("4", entry(crew, "Summary").getAttribute("Style"));
        assertEquals("3", entry(detail, "Col 5").getAttribute("Type"));
        // The PDF template carries the app name and the logo as an embedded JPEG data URI.
        String pdf = stored.getElementsByTagName("PdfTemplate").item(0).getTextContent();
        assertTrue(pdf.contains("Yard Crew Log") && pdf.contains("data:image/jpeg;base64,"));
    }

    /**
     * Same calculation as above but under the German locale: the constant typed with a decimal
     * comma must reach the server as 1.5.
     */
    @Test
    @Config(qualifiers = "de-rDE")
    public void aDecimalConstantTypedWithTheLocalesCommaIsPublished() {
        BaseActivity base = signIn();
        tap(openTemplatePicker(base).getView().findViewById(R.id.customizeButton));
        BuilderActivity b = startNext(base);
        tap(row(b, 0));
        ((EditText) sheet(b).findViewById(R.id.appName)).setText("Komma");
        back(b);
        View blankCard = paletteCard(b, "Blank");
        touch(blankCard, MotionEvent.ACTION_DOWN, 10);
        touch(blankCard, MotionEvent.ACTION_UP, 10);

        // a calculation of Number plus 1,5, typed as the German keyboard offers it
        tap(row(b, 1));
        for (String type : new String[] {"Number", "Calculation"}) {
            tap(sheet(b).findViewById(R.id.addFieldButton));
            tap(item(b, R.id.addFieldRecyclerView, type));
        }
        calculationOfNumberPlus(b, "1,5");
        back(b);

        shadowOf(b).clickMenuItem(R.id.menuPublish);
        ProgressDialogFragment progress = startNext(b);
        deliverResult(b, progress);
        Element stored = server.store().find("Forms", "Name", "Komma");
        assertNotNull(stored);
        // The constant operator of the Calculation is stored in point form, with no entry ID
        // beside it.
        assertEquals(Arrays.asList("", "1.5"), attrs(entry(section(stored, "New Section"), "Calculation"), "Operator", "Value"));
    }

    /**
     * Signing in as a member without builder rights leaves the create-app button gone.
     */
    @Test
    public void aCompanyMemberWithoutBuilderRightsCannotCreateApps() {
        BaseActivity base = signIn("bob@example.com", "bobpass1");
        assertEquals(View.GONE, base.findViewById(R.id.create_new_app).getVisibility());
    }

    /**
     * Fill out on page 1, Estimate, publishes the template first. The progress fragment's result
     * leads to the form manager, which then opens the first sheet.
     */
    @Test
    public void fillingOutATemplatePublishesItFirst() {
        BaseActivity base = signIn();
        BuilderTemplateSelectionDialogFragment picker = openTemplatePicker(base);
        ((ViewPager) picker.getView().findViewById(R.id.pager)).setCurrentItem(1, false);
        idle();
        tap(picker.getView().findViewById(R.id.fillOutButton));
        ProgressDialogFragment progress = startNext(base);
        deliverResult(base, progress);
        FormManagerActivity form = startNext(base);
        DisplaySheetActivity sheet = startNext(form);

        // Fills Customer Name on the live sheet through the ID of the stored entry, tying the
        // stored XML to the sheet's fields.
        Element stored = server.store().find("Forms", "Name", "Estimate");
        assertNotNull(stored);
        Element customer = section(stored, "Customer Information");
        ((EditText) sheet.findFieldForEntryID(entry(customer, "Customer Name").getAttribute("ID")).getFieldView()).setText("Ada Lane");
        assertEquals(Arrays.asList("Customer Information", "Estimate Details", "Line Items", "Line Items (Detail)", "Totals", "Approval"),
                names(stored, "Section"));
        // Total's operators refer to Quantity and then Unit Price, and Subtotal in Totals takes
        // Total as its source.
        Element items = section(stored, "Line Items (Detail)");
        assertEquals(Arrays.asList(entry(items, "Quantity").getAttribute("ID"), entry(items, "Unit Price").getAttribute("ID")),
                attrs(entry(items, "Total"), "Operator", "EntryId"));
        assertEquals(entry(items, "Total").getAttribute("ID"), entry(section(stored, "Totals"), "Subtotal").getAttribute("SourceEntryId"));

        // the next forms update keeps serving it: after a sync the app is still listed
        shadowOf(base).clickMenuItem(R.id.menuSync);
        waitFor("the sync to start its service", () -> shadowOf(app).peekNextStartedService() != null);
        Intent service = shadowOf(app).getNextStartedService();
        Robolectric.buildService(SubmissionCompletionService.class, service).create().startCommand(0, 1);
        waitFor("the sync to end", () -> base.getSupportFragmentManager().findFragmentByTag("SyncFragment") == null);
        // The app must still be listed after the forms update the sync brings.
        waitFor("the app list to show the app again", () -> appRow(base, "Estimate") != null);
    }

    /**
     * Leaving the Invoice builder at once stores a draft. A confirmed delete from its bottom sheet
     * drops it from the list, shows the toast, and leaves no Invoice form on the server.
     */
    @Test
    public void discardingADraftFromTheAppBottomSheet() {
        BaseActivity base = signIn();
        BuilderTemplateSelectionDialogFragment picker = openTemplatePicker(base);
        ((ViewPager) picker.getView().findViewById(R.id.pager)).setCurrentItem(3, false);
        idle();
        tap(picker.getView().findViewById(R.id.customizeButton));
        BuilderActivity builder = startNext(base);
        builder.onBackPressed();
        deliverResult(base, builder);

        waitFor("the draft in the app list", () -> appRow(base, "Invoice") != null);
        tap(appRow(base, "Invoice"));
        assertEquals("Invoice", text(base.bottomSheet.findViewById(R.id.appName)));
        tap(base.bottomSheet.findViewById(R.id.delete));
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor("the app list to drop the draft", () -> appRow(base, "Invoice") == null);
        assertEquals("Draft successfully deleted.", ShadowToast.getTextOfLatestToast());
        assertNull(server.store().find("Forms", "Name", "Invoice"));
    }

    // ------------------------------------------------------------------ helpers

    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";

    /**
     * Signs in with the admin account the jobs use by default.
     */
    private BaseActivity signIn() {
        return signIn("demo@example.com", "demo1234");
    }

    /**
     * Goes through the login screen and its progress fragment to the base activity. It returns
     * only once the app list adapter exists, so callers can query the list at once.
     */
    private BaseActivity signIn(String user, String password) {
        LoginActivity login = launch();
        typeAndLogin(login, user, password);
        ProgressDialogFragment progress = startNext(login);
        BaseActivity base = land(progress);
        waitFor("the app list", () -> base.appListAdapter != null);
        return base;
    }

    /**
     * Fails unless the create-app button is visible. After tapping it, returns the template picker
     * found among the base's fragments, or fails with "no template picker".
     */
    private static BuilderTemplateSelectionDialogFragment openTemplatePicker(BaseActivity base) {
        View create = base.findViewById(R.id.create_new_app);
        assertEquals(View.VISIBLE, create.getVisibility());
        tap(create);
        for (Fragment f : base.getSupportFragmentManager().getFragments())
            if (f instanceof BuilderTemplateSelectionDialogFragment) return (BuilderTemplateSelectionDialogFragment) f;
        throw new AssertionError("no template picker");
    }

    /**
     * Advances the main looper clock by 50 ms, running posted work and animation frames due in
     * that time. Gestures call it between moves so layout and drag handling keep up.
     */
    private static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * Clicks, then idles the main looper so the click's posted work, such as navigation, finishes
     * before the next step.
     */
    private static void tap(View v) {
        v.performClick();
        idle();
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** The view of the builder's current bottom sheet. */
    private static View sheet(BuilderActivity b) {
        // The nav host's primary navigation fragment is its current destination, so this reads
        // whichever sheet is on top.
        NavHostFragment host = (NavHostFragment) b.getSupportFragmentManager().findFragmentById(R.id.builderNavHostFragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment().getView();
    }

    private static void back(BuilderActivity b) {
        tap(sheet(b).findViewById(R.id.bottomSheetBackButton));
    }

    /**
     * Scrolls the position into view and runs a frame so its holder is laid out. If the position
     * is still not laid out, the holder is null and the call throws.
     */
    private static View row(BuilderActivity b, int position) {
        b.getRecyclerView().scrollToPosition(position);
        frame();
        return b.getRecyclerView().findViewHolderForAdapterPosition(position).itemView;
    }

    /** The clickable view a tap on the list item showing text lands on, in the current sheet. */
    private static View item(BuilderActivity b, int listId, String text) {
        // Scans positions in order, scrolling each into view so off-screen items get holders. The
        // first holder containing the text wins, and the match climbs to its nearest clickable
        // ancestor, since the text view itself may not take the tap.
        RecyclerView list = sheet(b).findViewById(listId);
        for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
            list.scrollToPosition(p);
            frame();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(p);
            View v = holder == null ? null : withText(holder.itemView, text);
            if (v != null) {
                while (!v.isClickable()) v = (View) v.getParent();
                return v;
            }
        }
        throw new AssertionError("no item " + text);
    }

    private static View calculation(BuilderActivity b, int index) {
        // Returns the calcNumber view inside the index-th child of the calculation holder.
        return ((ViewGroup) sheet(b).findViewById(R.id.calculationChildHolder)).getChildAt(index).findViewById(R.id.calcNumber);
    }

    /** Makes the Calculation field Number plus the constant, typed as given; back on the field list after. */
    private static void calculationOfNumberPlus(BuilderActivity b, String constant) {
        // Two add taps make two operator rows. The first row's pick is the Number field from the
        // list. The second row opens a list whose first row holds the edit text for the constant.
        tap(item(b, R.id.fields_recycler_view, "Calculation"));
        tap(sheet(b).findViewById(R.id.addCalculationButton));
        tap(sheet(b).findViewById(R.id.addCalculationButton));
        tap(calculation(b, 0));
        tap(item(b, R.id.fields_recycler_view, "Number"));
        tap(calculation(b, 1));
        // A frame gives position 0 of that list a holder before its edit text is read.
        frame();
        ((EditText) ((RecyclerView) sheet(b).findViewById(R.id.fields_recycler_view)).findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.editText)).setText(constant);
        // Two backs: out of the constant list, then out of the Calculation field, ending on the
        // field list.
        back(b);
        back(b);
    }

    /**
     * Scans the app list like item, but returns the whole row or null, so waitFor can test for a
     * row's presence and for its absence.
     */
    private static View appRow(BaseActivity base, String name) {
        RecyclerView list = base.findViewById(R.id.app_list_recycler);
        for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
            list.scrollToPosition(p);
            frame();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(p);
            if (holder != null && withText(holder.itemView, name) != null) return holder.itemView;
        }
        return null;
    }

    private static View paletteCard(BuilderActivity b, String name) {
        // Looks only at direct children of the palette holder and returns the first card that has
        // the text anywhere inside it.
        ViewGroup holder = sheet(b).findViewById(R.id.paletteHolder);
        for (int i = 0; i < holder.getChildCount(); i++)
            if (withText(holder.getChildAt(i), name) != null) return holder.getChildAt(i);
        throw new AssertionError("no palette card " + name);
    }

    /**
     * A touch at x 10 with its own fresh down time, followed by an idle. A DOWN then UP at the
     * same y is a tap, and a MOVE after a DOWN at another y is a vertical drag.
     */
    private static void touch(View v, int action, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, 10, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
        idle();
    }

    /**
     * Unlike touch, takes the down time from the caller and does not idle, so a series of calls
     * forms one gesture whose pacing the caller sets with frames.
     */
    private static void rvTouch(View v, long down, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * Drags a palette card (the palette starts the drag on a short vertical move) and drops it on
     * the workspace at rvY, delivering the drag events to the window as the system does.
     */
    private static void dropCard(BuilderActivity b, String name, float rvY) {
        View card = paletteCard(b, name);
        // The 50 px vertical move from y 10 to y 60 is what starts the palette's drag.
        touch(card, MotionEvent.ACTION_DOWN, 10);
        touch(card, MotionEvent.ACTION_MOVE, 60);
        View window = b.getWindow().getDecorView();
        int[] at = new int[2];
        // The drop point is 20 px right of the list's left edge and rvY below its top, both in
        // window coordinates. For example, a list at window y 200 with rvY 105 drops at y 305.
        b.getRecyclerView().getLocationInWindow(at);
        // The four events go to the decor view in order (started, location, drop, ended), with the
        // card as local state, idling after each.
        for (int action : new int[] {DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DRAG_LOCATION, DragEvent.ACTION_DROP,
                DragEvent.ACTION_DRAG_ENDED}) {
            window.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action).setX(at[0] + 20).setY(at[1] + rvY)
                    .setLocalState(card).setResult(true).build());
            idle();
        }
        frame();
    }

    private static List<String> names(Element parent, String tag) {
        // Entries are named by their Label, and every other tag by its Name.
        return attrs(parent, tag, tag.equals("Entry") ? "Label" : "Name");
    }

    /**
     * getElementsByTagName searches all descendants in document order, so nested elements count
     * too. A missing attribute comes back as an empty string.
     */
    private static List<String> attrs(Element parent, String tag, String attr) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < parent.getElementsByTagName(tag).getLength(); i++)
            l.add(((Element) parent.getElementsByTagName(tag).item(i)).getAttribute(attr));
        return l;
    }

    private static Element section(Element form, String name) {
        return named(form, "Section", name);
    }

    private static Element entry(Element section, String label) {
        return named(section, "Entry", label);
    }

    /**
     * The index and the element come from the same descendant list, so they line up. With
     * duplicate names the first wins, and a missing name fails the assertion.
     */
    private static Element named(Element parent, String tag, String name) {
        int i = names(parent, tag).indexOf(name);
        assertTrue("no " + tag + " " + name, i >= 0);
        return (Element) parent.getElementsByTagName(tag).item(i);
    }
}
