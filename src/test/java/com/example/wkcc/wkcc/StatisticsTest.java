/*
 * Robolectric tests of the statistics date form and the list it opens, each run after a checker
 * login. A date is set by clicking a row and then searching the newest dialog's view tree for its
 * DatePicker and its confirm button by type and caption. The last test first issues one order,
 * then asks for a range ending today and checks the per-place totals that the list screen shows.
 */
package com.example.wkcc.wkcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class StatisticsTest extends ServerTestBase {

    @Before
    public void logInChecker() throws Exception {
        shadowOf(logIn("checker01", "123456")).clearNextStartedActivities();
    }

    private static View find(View view, Class<?> type, String text) {
        // The cast to TextView happens only when a text is given, so a search by text must name a
        // TextView type such as Button.
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return view;
        }
        // The search is depth first and returns the first match, so when two views match, the one
        // earlier in the tree wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Picks a date in the dialog that the row opens; month is 1-12. */
    private static void pick(StatisticsActivity statistics, int row, int year, int month, int day) {
        click(statistics, row);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View content = dialog.getWindow().getDecorView();
        ((DatePicker) find(content, DatePicker.class, null)).updateDate(year, month - 1, day);
        // The button is found by its caption, so this helper depends on the dialog's confirm
        // label.
        find(content, Button.class, "确定").performClick();
    }

    @Test
    public void datesArePickedOrLeftAlone() throws Exception {
        StatisticsActivity statistics = start(StatisticsActivity.class, null);
        pick(statistics, R.id.start, 2026, 3, 7);
        assertEquals("2026-03-07", text(statistics, R.id.start_time));
        pick(statistics, R.id.end, 2026, 11, 25);
        assertEquals("2026-11-25", text(statistics, R.id.end_time));

        click(statistics, R.id.end);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancelling must close the dialog and keep the previously picked date.
        find(dialog.getWindow().getDecorView(), Button.class, "取消").performClick();
        assertFalse(dialog.isShowing());
        assertEquals("2026-11-25", text(statistics, R.id.end_time));
    }

    @Test
    public void askingNeedsTwoDatesInOrder() throws Exception {
        StatisticsActivity statistics = start(StatisticsActivity.class, null);
        // Each press reports the first unmet condition: missing start, then missing end, then
        // start after end.
        click(statistics, R.id.tongji);
        assertEquals("请选择开始时间", ShadowToast.getTextOfLatestToast());
        pick(statistics, R.id.start, 2026, 12, 11);
        click(statistics, R.id.tongji);
        assertEquals("请选择结束时间", ShadowToast.getTextOfLatestToast());
        pick(statistics, R.id.end, 2026, 12, 10);
        click(statistics, R.id.tongji);
        assertEquals("开始时间不能比结束时间晚", ShadowToast.getTextOfLatestToast());
        // None of the refused presses may open the list screen.
        assertEquals(null, shadowOf(statistics).getNextStartedActivity());
    }

    @Test
    public void listsTheTicketsCheckedPerPlaceBetweenTheDates() throws Exception {
        // Waiting for the started screen makes sure issuing has finished, so the new order counts
        // in today's total.
        waitForStart(issue("100001"));
        // The end date comes from the device clock, so the range reaches the order just issued.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        StatisticsActivity statistics = start(StatisticsActivity.class, null);
        pick(statistics, R.id.start, 2026, 12, 11);
        String[] day = today.split("-");
        // day[1] is 1-12 as pick expects, and pick subtracts one itself.
        pick(statistics, R.id.end, Integer.parseInt(day[0]), Integer.parseInt(day[1]), Integer.parseInt(day[2]));
        click(statistics, R.id.tongji);
        Intent intent = shadowOf(statistics).getNextStartedActivity();
        assertEquals(today, intent.getStringExtra("endtime"));

        // The list screen receives the exact intent the form sent, so its date extras are the ones
        // the form chose.
        StatisticsListActivity list = start(StatisticsListActivity.class, intent);
        ListView rows = (ListView) list.findViewById(R.id.list);
        waitFor(() -> rows.getAdapter().getCount() > 0);
        // checker01 from 2026-12-11 on: o6, o7, o8, o9 and the order just issued; not checker02's o10
        String[][] expected = {{"城市博物馆", "9张"}, {"海洋公园", "5张"}, {"科技馆", "2张"}};
        assertEquals(expected.length, rows.getAdapter().getCount());
        for (int i = 0; i < expected.length; i++) {
            // Rows are built through the adapter with no convertView, which reads each item
            // whether or not it is on screen.
            View row = rows.getAdapter().getView(i, null, rows);
            assertEquals(expected[i][0], ((TextView) row.findViewById(R.id.title)).getText().toString());
            assertEquals(expected[i][1], ((TextView) row.findViewById(R.id.count)).getText().toString());
        }
    }
}
