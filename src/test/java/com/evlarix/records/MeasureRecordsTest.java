/*
 * Covers the measurement point records: the add form on the first page, the records page
 * (ViewPager item 1) with its list, empty view, pull-to-refresh, selection, deletion and export,
 * and the model's paged query. fill() submits the form, records(n) adds n points and then pauses
 * and resumes the activity so the list is loaded again, select() enters edit mode with a fresh
 * selection, and dat() gives a row a data file. Rows are read back through MeasureItemInfo's find
 * and count. Rows saved under another user name check that each list holds only the signed-in
 * user's points.
 */
package com.evlarix.records;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.evlarix.R;
import com.evlarix.base.BaseResult;
import com.evlarix.common.Common;
import com.evlarix.entity.MeasureItemInfo;
import com.evlarix.model.IModelResultListener;
import com.evlarix.model.MeasuerModel;
import com.evlarix.view.MainActivity;
import com.evlarix.view.MeasureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static com.evlarix.records.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeasureRecordsTest {
    /**
     * Field ids in the order fill() takes its values: name, add value, the value read back by
     * getDistance, and address.
     */
    private static final int[] FORM = {R.id.edit_measure_name, R.id.edit_measure_add_number,
            R.id.edit_measure_dj, R.id.edit_measure_address};
    private MainActivity a;

    /**
     * values needs at least FORM.length entries; click() idles the looper after the add button, so
     * its toast and started activity are in place when this returns.
     */
    private void fill(String... values) {
        for (int i = 0; i < FORM.length; i++) {
            ((EditText) a.findViewById(FORM[i])).setText(values[i]);
        }
        click(R.id.button_measure_add);
    }

    private static MeasureItemInfo row(String name) {
        // Takes the first row with that name; an empty result throws, which fails the test.
        return MeasureItemInfo.find(MeasureItemInfo.class, "name=?", name).get(0);
    }

    private static long id(Intent measure) {
        assertEquals(MeasureActivity.class.getName(), measure.getComponent().getClassName());
        // Every card tap and successful add must open MeasureActivity; -1 comes back when the
        // intent has no MEASURE_ID.
        return measure.getLongExtra("MEASURE_ID", -1);
    }

    /** Adds points P1..Pn through the form, then shows the records page as it is on return. */
    private RecyclerView records(int n) {
        a = main();
        for (int i = 1; i <= n; i++) {
            fill("P" + i, "2", "5", "A" + i);
        }
        // Each add opens MeasureActivity, so those intents are dropped and later checks see only
        // what the records page starts.
        shadowOf(a).clearNextStartedActivities();
        ((ViewPager) a.findViewById(R.id.viewPager)).setCurrentItem(1);
        reload();
        return a.findViewById(R.id.recycler_measures);
    }

    private static void reload() {
        // The records list is read again on resume, which is how rows saved after setup reach the
        // cards.
        ctl.pause().resume();
        idle();
    }

    /** Long press opens edit mode; select-all twice clears any selection; then the given cards are tapped. */
    private static void select(RecyclerView rv, int... cards) {
        rv.getChildAt(0).performLongClick();
        idle();
        click(R.id.checkbox_all);
        click(R.id.checkbox_all);
        // Indexes are positions among the RecyclerView's current child views, in display order
        // (newest first).
        for (int i : cards) click(rv.getChildAt(i));
    }

    private static boolean checked(View card) {
        ImageView check = card.findViewById(R.id.img_check);
        // Both checks are needed: the check view can be visible while it shows a drawable other
        // than the checked icon.
        return check.getVisibility() == View.VISIBLE
                && shadowOf(check.getDrawable()).getCreatedFromResId() == R.mipmap.ic_measure_checked;
    }

    private static void saved(String name, String user) {
        // The fixed address "x" is why these rows show as "<name>-x" on their cards.
        new MeasureItemInfo(name, "1", "1", "x", user, "2024-01-01 00:00:00").save();
    }

    private static List<String> cards(RecyclerView rv) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            // A card's name view shows name and address joined by a dash, for example "P3-A3".
            texts.add(label(rv.getChildAt(i), R.id.txt_measure_name));
        }
        return texts;
    }

    private static File dat(String name) {
        MeasureItemInfo info = row(name);
        // newDatFile makes a "gear1.DAT" file for the row and returns true on success; its path is
        // then read from the row.
        assertTrue(info.newDatFile(ctl.get(), "gear1.DAT"));
        return new File(info.getDATFilePath());
    }

    @Test
    public void recordsShowOnlyThisUsersPointsNewestFirstAndOpenOnTap() {
        saved("Q1", "13900000000");
        RecyclerView rv = records(3);
        // Two cards per grid row; Q1 belongs to another user and is absent, and P3, the last
        // added, comes first.
        assertEquals(2, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        assertEquals(Arrays.asList("P3-A3", "P2-A2", "P1-A1"), cards(rv));
        click(rv.getChildAt(1));
        // The second card is P2, so the started MeasureActivity must carry P2's database id.
        assertEquals((long) row("P2").getId(), id(shadowOf(a).getNextStartedActivity()));
    }

    @Test
    public void anEmptyListOffersRefreshAndPullingDownReloads() throws Exception {
        RecyclerView rv = records(0);
        View empty = a.findViewById(R.id.empty_view);
        assertEquals(View.VISIBLE, empty.getVisibility());
        saved("N1", USER);
        click(R.id.button_refresh);
        // One row after the refresh button hides the empty view and shows the card.
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(Arrays.asList("N1-x"), cards(rv));

        saved("N2", USER);
        // What a pull-down ends in: the layout calls its refresh listener.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(a.findViewById(R.id.swipeRefreshLayout))).onRefresh();
        idle();
        assertEquals(Arrays.asList("N2-x", "N1-x"), cards(rv));
    }

    @Test
    public void selectedRecordsAreDeletedWithTheirFiles() {
        RecyclerView rv = records(3);
        File p3 = dat("P3"), p1 = dat("P1");
        // Reloaded so the cards hold the rows as they are after their files were created.
        reload();
        rv.getChildAt(0).performLongClick();
        idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.linearlayout_edit).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_bar_cancel).getVisibility());
        click(rv.getChildAt(0));
        click(rv.getChildAt(1));
        // A second tap on a card toggles it off again: P3 stays checked and P2 ends up unchecked.
        click(rv.getChildAt(1));
        assertTrue(checked(rv.getChildAt(0)));
        assertFalse(checked(rv.getChildAt(1)));
        click(R.id.botton_delete);
        assertEquals(text(R.string.delete_ok), toast());
        assertEquals(Arrays.asList("P2-A2", "P1-A1"), cards(rv));
        // Only P3 leaves the table, its DAT file is deleted, and edit mode closes on its own after
        // the delete.
        assertEquals(0, MeasureItemInfo.count(MeasureItemInfo.class, "name=?", new String[]{"P3"}));
        assertFalse(p3.exists());
        assertEquals(View.GONE, a.findViewById(R.id.linearlayout_edit).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.tv_bar_cancel).getVisibility());

        ctl.recreate(); // a turn of the screen: the pages come back from the fragment manager
        idle();
        a = ctl.get();
        rv = a.findViewById(R.id.recycler_measures);
        rv.getChildAt(0).performLongClick();
        idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_bar_cancel).getVisibility());
        // After recreate, select-all checks both remaining cards; cancel leaves edit mode, hides
        // the checks and deletes nothing.
        click(R.id.checkbox_all);
        assertTrue(checked(rv.getChildAt(0)) && checked(rv.getChildAt(1)));
        click(R.id.tv_bar_cancel);
        assertEquals(View.GONE, a.findViewById(R.id.linearlayout_edit).getVisibility());
        assertEquals(View.GONE, rv.getChildAt(0).findViewById(R.id.img_check).getVisibility());
        assertEquals(2, MeasureItemInfo.count(MeasureItemInfo.class));

        // A row that is already gone from the table keeps its files: they go only with the row.
        row("P1").delete();
        select(rv, 1);
        click(R.id.botton_delete);
        // P1's file was made before its row was removed, and it remains after the delete.
        assertTrue(p1.exists());
    }

    @Test
    public void exportSharesTheSelectedDatFiles() throws Exception {
        // Common's paths were fixed when it was loaded (by an earlier test): point the external
        // storage, and the FileProvider's cached roots, at the same place, as on a device.
        ShadowEnvironment.setExternalStorageDirectory(new File(Common.BASE_DIRECTORY).getParentFile().toPath());
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        RecyclerView rv = records(3);
        dat("P3");
        dat("P2");
        reload();
        // Card 2 is P1, which has no DAT file, so export shows a toast and starts nothing.
        select(rv, 2);
        click(R.id.botton_export);
        assertEquals(text(R.string.not_export_file), toast());
        assertNull(shadowOf(a).getNextStartedActivity());

        // Of P3 and P1 only P3 has a file, so a single file goes out as ACTION_SEND with one
        // stream URI.
        select(rv, 0, 2);
        click(R.id.botton_export);
        Intent send = shared(Intent.ACTION_SEND);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.evlarix.provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith(row("P3").getDatFile()));

        select(rv, 0, 1, 2);
        click(R.id.botton_export);
        // All three selected still yields two files (P3 and P2), so the share becomes
        // ACTION_SEND_MULTIPLE with two URIs.
        assertEquals(2, shared(Intent.ACTION_SEND_MULTIPLE).getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    private Intent shared(String action) {
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(text(R.string.str_export), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(action, send.getAction());
        assertEquals("*/*", send.getType());
        return send;
    }

    @Test
    public void pagesCountAllOfThisUsersRows() {
        a = main();
        for (String name : new String[]{"R1", "R2", "R3"}) saved(name, USER);
        saved("Q1", "13900000000");
        List<BaseResult<List<MeasureItemInfo>>> pages = new ArrayList<>();
        // The listener is called before getMeasuersList returns, since pages is read right after
        // with no wait.
        new MeasuerModel().getMeasuersList(2, 2, new IModelResultListener<BaseResult<List<MeasureItemInfo>>>() {
            public void onSuccess(BaseResult<List<MeasureItemInfo>> result) {
                pages.add(result);
            }

            public void onError(int code) {
                fail("error " + code);
            }
        });
        // Total counts only this user's three rows, not Q1; the page of size 2 at index 2 holds
        // the single remaining row, R1, the oldest in newest-first order.
        assertEquals(3, pages.get(0).getTotal());
        assertEquals(1, pages.get(0).getData().size());
        assertEquals("R1", pages.get(0).getData().get(0).getName());
    }

    @Test
    public void addingAPointStoresItForThisUserAndOpensIt() {
        a = main();
        // The address contains non-ASCII text, so the check covers storing it unchanged.
        fill("P1", "2", "5", "北坡");
        assertEquals(text(R.string.msg_measure_add_succeed), toast());
        MeasureItemInfo p1 = row("P1");
        assertEquals(USER, p1.getCreateBy());
        // Joining with "|" lets one assertion cover add value, distance and address, e.g. "2|5|…".
        assertEquals("2|5|北坡", p1.getAddValue() + "|" + p1.getDistance() + "|" + p1.getAddress());
        assertEquals((long) p1.getId(), id(shadowOf(a).getNextStartedActivity()));
        // After a successful add the form resets: name and address empty, the two number fields
        // back to "1".
        String[] reset = {"", "1", "1", ""};
        for (int i = 0; i < FORM.length; i++) {
            assertEquals(reset[i], ((EditText) a.findViewById(FORM[i])).getText().toString());
        }
    }

    @Test
    public void emptyFieldsAndADuplicateNameAreRefused() {
        a = main();
        int[] hints = {R.string.hit_measure_name, R.string.hit_measure_add_number,
                R.string.hit_measure_dianju, R.string.hit_measure_address};
        for (int i = 0; i < FORM.length; i++) {
            String[] values = {"P1", "2", "5", "北坡"};
            // Each round blanks only field i, so the toast must be that field's own hint and each
            // check is shown to fire alone.
            values[i] = "";
            fill(values);
            assertEquals(text(hints[i]), toast());
        }
        // None of the refused adds opened MeasureActivity.
        assertNull(shadowOf(a).getNextStartedActivity());
        saved("P1", "13900000000");
        fill("P1", "2", "5", "北坡"); // another user's name is free
        assertEquals(text(R.string.msg_measure_add_succeed), toast());
        assertNotNull(shadowOf(a).getNextStartedActivity());
        // The same name for the same user is refused even with other values; the two P1 rows are
        // the other user's and this user's.
        fill("P1", "3", "6", "南坡");
        assertEquals(text(R.string.msg_measure_add_error_exist), toast());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(2, MeasureItemInfo.count(MeasureItemInfo.class, "name=?", new String[]{"P1"}));
    }
}
