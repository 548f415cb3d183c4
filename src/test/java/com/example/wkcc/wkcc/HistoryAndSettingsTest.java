/*
 * Robolectric tests, each run after a checker login against the test server, covering the history
 * list, the profile screen and the screens it opens. The helpers count children across all groups
 * of an expandable list, build single child rows through the adapter to read their texts, and send
 * synthetic touch drags to trigger pull-to-refresh. Every asynchronous answer is awaited with
 * waitFor, which idles the main looper, before anything is asserted.
 */
package com.example.wkcc.wkcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.TransitionDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

public class HistoryAndSettingsTest extends ServerTestBase {

    @Before
    public void logInChecker() throws Exception {
        // Logging in opens the check screen; clearing the started activities keeps that intent
        // from being taken for one a test expects.
        shadowOf(logIn("checker01", "123456")).clearNextStartedActivities();
    }

    /**
     * Sums children over every group; for example, groups holding 2, 2 and 1 children give 5.
     */
    private static int children(ExpandableListAdapter adapter) {
        int count = 0;
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            count += adapter.getChildrenCount(i);
        }
        return count;
    }

    private static String childText(ExpandableListView view, int group, int child, int id) {
        // The row is built through the adapter, so it can be read whether or not it is scrolled
        // into view. A null convertView forces a fresh row.
        View row = view.getExpandableListAdapter().getChildView(group, child, false, null, view);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Drags a finger over the list in steps of dy pixels: up (negative) at the end, down at the top. */
    private static void pull(View view, int dy) {
        long t = SystemClock.uptimeMillis();
        // The drag starts at the view's centre, and twenty moves of dy each travel 20*dy pixels in
        // total: -20 drags 400 pixels upward.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 20; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, x, y + dy * i, 0));
        }
        // The UP event at the final position ends the gesture, which is when the pull-to-refresh
        // view decides whether to refresh.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 21, MotionEvent.ACTION_UP, x, y + dy * 20, 0));
    }

    /** Opens SetActivity and waits for the checker's record. */
    private static SetActivity openSettings(Intent intent) throws InterruptedException {
        SetActivity set = start(SetActivity.class, intent);
        // The name field is filled only after the profile answer arrives, so callers get a screen
        // whose record is already loaded.
        waitFor(() -> "checker01".equals(text(set, R.id.name)));
        return set;
    }

    @Test
    public void historyIsGroupedByDayAndPagedByPulling() throws Exception {
        ConfirmListActivity history = start(ConfirmListActivity.class, null);
        PullToRefreshExpandableListView pullList = (PullToRefreshExpandableListView) history.findViewById(R.id.pull_refresh_list);
        ExpandableListView view = pullList.getRefreshableView();
        ExpandableListAdapter adapter = view.getExpandableListAdapter();
        // The first page must arrive before its grouping, day order and expansion are checked.
        waitFor(() -> adapter.getGroupCount() > 0);
        assertEquals(3, adapter.getGroupCount());
        String[] days = {"2026-12-12", "2026-12-11", "2026-12-10"};
        for (int i = 0; i < days.length; i++) {
            assertEquals(days[i], adapter.getGroup(i));
            assertTrue(view.isGroupExpanded(i));
        }
        assertEquals(5, children(adapter));
        assertEquals("城市博物馆", childText(view, 0, 0, R.id.title));
        assertEquals("2026-12-12", childText(view, 0, 0, R.id.play_time));
        assertEquals("2026-12-12 11:20:00", childText(view, 0, 0, R.id.yz_time));
        assertEquals("6张", childText(view, 0, 0, R.id.count));

        // A pull up loads more only from the end of the list, so the last item is scrolled into
        // view first; the next page adds one child, giving 6.
        view.setSelection(view.getCount() - 1);
        waitFor(() -> view.getLastVisiblePosition() == view.getCount() - 1);
        pull(pullList, -20);
        waitFor(() -> children(adapter) == 6);
        view.setSelection(0);
        waitFor(() -> view.getFirstVisiblePosition() == 0);
        // A pull down from the top reloads the first page, which replaces the extra row instead of
        // keeping it, so the count returns to 5.
        pull(pullList, 20);
        waitFor(() -> children(adapter) == 5);

        // With the server stopped, the refresh must fail, show the network toast, and still leave
        // the refreshing state.
        server.stop();
        pull(pullList, 20);
        waitForToast("网络出错，请稍后再试");
        assertFalse(pullList.isRefreshing());
    }

    @Test
    public void profileShowsTheAccountAndTheRoundPhoto() throws Exception {
        SetActivity set = start(SetActivity.class, null);
        ImageView img = (ImageView) set.findViewById(R.id.img);
        // The drawable becomes a TransitionDrawable once Glide starts its fade-in, and layer 1
        // holds the loaded bitmap.
        waitFor(() -> img.getDrawable() instanceof TransitionDrawable);
        assertEquals("checker01", text(set, R.id.name));
        Bitmap photo = ((GlideBitmapDrawable) ((TransitionDrawable) img.getDrawable()).getDrawable(1).getCurrent()).getBitmap();
        // the 64x48 photo, cropped to a round one of 48x48
        assertEquals(48, photo.getWidth());
        assertEquals(48, photo.getHeight());
    }

    @Test
    public void callDialsTheCheckersMobile() throws Exception {
        SetActivity early;
        // The call button is pressed before the profile has arrived, and at that point it must
        // start nothing.
        synchronized (server) { // the server answers nothing while the test holds it
            early = start(SetActivity.class, null);
            click(early, R.id.call);
        }
        assertEquals(null, shadowOf(early).getNextStartedActivity());

        // Once the profile is loaded, the same button starts a call intent carrying the number as
        // a tel: URI.
        SetActivity set = openSettings(null);
        click(set, R.id.call);
        Intent call = shadowOf(set).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000001", call.getDataString());
    }

    @Test
    public void logOutClearsTheKeyAndClosesTheCheckScreen() throws Exception {
        WkConfirmActivity confirm = start(WkConfirmActivity.class, null);
        click(confirm, R.id.set);
        // The check screen's own intent is passed on, so the result fed back later matches that
        // request.
        Intent setIntent = shadowOf(confirm).getNextStartedActivity();
        SetActivity set = openSettings(setIntent);
        click(set, R.id.loginout_btn);
        assertEquals("", UtilsAll.getStringData(set, "userId", ""));
        assertEquals(MainActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
        // Result code 2 is the one the check screen answers by finishing itself, as the
        // receiveResult call below shows.
        assertEquals(2, shadowOf(set).getResultCode());
        assertTrue(set.isFinishing());
        shadowOf(confirm).receiveResult(setIntent, 2, null);
        assertTrue(confirm.isFinishing());
    }

    @Test
    public void settingsRowsOpenTheirScreensAndBackCloses() throws Exception {
        SetActivity set = openSettings(null);
        // The two arrays run in parallel: the row at index i must open the screen at index i.
        int[] rows = {R.id.yzls, R.id.tj, R.id.about, R.id.download};
        Class<?>[] screens = {ConfirmListActivity.class, StatisticsActivity.class, SetupActivity.class, DownLoadActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(set, rows[i]);
            assertEquals(screens[i].getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
        }
        click(set, R.id.back);
        assertTrue(set.isFinishing());
    }

    @Test
    public void aboutAndDownloadLoadTheirPages() {
        // Both screens are web views, so only the last loaded URL is checked, not the rendered
        // content.
        SetupActivity about = start(SetupActivity.class, null);
        assertEquals("http://www.examplecorp.example/about.html?ver=V1.0%20Beta",
                shadowOf((android.webkit.WebView) about.findViewById(R.id.backview)).getLastLoadedUrl());
        DownLoadActivity download = start(DownLoadActivity.class, null);
        assertEquals("示例", text(download, R.id.tv));
        assertEquals("http://www.company.example",
                shadowOf((android.webkit.WebView) download.findViewById(R.id.backview)).getLastLoadedUrl());
    }
}
