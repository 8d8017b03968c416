/*
 * Drives SearchActivity under Robolectric against a Downloads folder on disk, checking listing
 * order, paging, search, refresh, opening, selection, share, delete, the bottom sheet prompts and
 * the intro tour. Each test creates files with addFile, then starts the activity with
 * startWithRows, which grants read access and waits for the background load, and acts through
 * views, menus or permission results. The load and several UI steps post work to the main looper,
 * so the helpers run the looper before they read any views. Preferences kept by Tracker carry the
 * sheet and tour state across loads within one test.
 */
package com.selsarel.downloads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import co.mobiwise.materialintro.view.MaterialIntroView;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    private File downloads;

    @Before
    public void setUp() {
        downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // mkdirs makes the folder exist even when a test adds no file, as the empty-list test
        // needs.
        downloads.mkdirs();
        // As on a device, Download lies in the external storage that the FileProvider paths name.
        ShadowEnvironment.setExternalStorageDirectory(downloads.getParentFile().toPath());
        // FileProvider keeps the roots it read in a static cache, which outlives each test's folder.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /**
     * Creates an empty file under Downloads, making parent folders for nested paths, and sets its
     * modified time, which decides its place in the list. For example, addFile("sub/Report.PDF",
     * 2000000L) is newer than any file made by addFiles(11).
     */
    private File addFile(String path, long modified) throws IOException {
        File file = new File(downloads, path);
        file.getParentFile().mkdirs();
        file.createNewFile();
        file.setLastModified(modified);
        return file;
    }

    /** Files named file0.txt, file1.txt... the higher the number, the newer. */
    private void addFiles(int count) throws IOException {
        for (int i = 0; i < count; i++) {
            // File i gets 1000000 + i*1000 ms, so file10.txt at 1010000 is newer than file9.txt at
            // 1009000.
            addFile("file" + i + ".txt", 1000000L + i * 1000);
        }
    }

    /**
     * Grants read access before building, so the activity loads at once instead of asking, then
     * waits until the list holds exactly count children. Count includes non-file rows, which is
     * why the empty case waits for 1.
     */
    private SearchActivity startWithRows(final int count) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        final SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return rows(activity).getChildCount() == count;
            }
        });
        return activity;
    }

    /** The background load posts to the main looper: runs it until the condition holds, bounded. */
    private static void idleUntil(Callable<Boolean> condition) throws Exception {
        // Runs up to 300 rounds of 10 ms looper time plus 5 ms of real sleep. The sleep gives work
        // running off the main thread real time to finish between rounds.
        for (int i = 0; i < 300 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
        // Checks once more, so a timeout fails with "timed out" instead of letting the test go on.
        assertTrue("timed out", condition.call());
    }

    /**
     * The container whose children are the list rows; every row count in these tests is read from
     * it.
     */
    private static LinearLayout rows(Activity activity) {
        return (LinearLayout) activity.findViewById(R.id.parentLayout);
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.file_name)).getText().toString();
    }

    /**
     * Gives null when the list is empty or its first child is not a file row, such as the no-files
     * view, so callers can poll it before the load ends.
     */
    private static String firstName(Activity activity) {
        View row = rows(activity).getChildAt(0);
        return row == null || row.getId() != R.id.file ? null : name(row);
    }

    /**
     * Walks depth first from root and adds every view of the given type, root included, to found.
     * It returns that same list.
     */
    private static <T extends View> List<T> all(View root, Class<T> type, List<T> found) {
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                all(((ViewGroup) root).getChildAt(i), type, found);
            }
        }
        return found;
    }

    /**
     * Idles the looper first, so views posted by the code under test exist. It then returns the
     * visible TextViews anywhere in the window whose text equals text exactly.
     */
    private static List<TextView> shown(Activity activity, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        List<TextView> found = new ArrayList<>();
        for (TextView view : all(activity.getWindow().getDecorView(), TextView.class, new ArrayList<TextView>())) {
            if (view.isShown() && text.equals(view.getText().toString())) {
                found.add(view);
            }
        }
        return found;
    }

    /**
     * Reads the state of the BottomSheetBehavior attached to bottom_widget; from() throws if the
     * view has none.
     */
    private static int sheetState(Activity activity) {
        return BottomSheetBehavior.from(activity.findViewById(R.id.bottom_widget)).getState();
    }

    private static void awaitSheet(final Activity activity, final int state) throws Exception {
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return sheetState(activity) == state;
            }
        });
    }

    /**
     * Returns the drawable resource id that Robolectric recorded when the icon was loaded, so
     * icons can be compared as R.drawable ids.
     */
    private static int iconOf(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listsDownloadsNewestFirstWithIconNameAndPath() throws Exception {
        addFiles(11);
        File nested = addFile("sub/Report.PDF", 2000000L);
        addFile(".hidden", 3000000L);

        SearchActivity activity = startWithRows(10);

        View first = rows(activity).getChildAt(0);
        assertEquals("Report.PDF", name(first));
        assertEquals(nested.getAbsolutePath(), ((TextView) first.findViewById(R.id.data)).getText().toString());
        // The icon follows the extension whatever its case: .PDF gets pdf and .txt gets doc.
        assertEquals(R.drawable.pdf, iconOf(first));
        assertEquals("file10.txt", name(rows(activity).getChildAt(1)));
        assertEquals(R.drawable.doc, iconOf(rows(activity).getChildAt(1)));
        assertEquals("file2.txt", name(rows(activity).getChildAt(9)));
    }

    @Test
    public void refusedReadAccessOpensIntroWhoseButtonOpensTheListAgain() {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, request.requestedPermissions);

        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});

        Intent intro = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intro.class.getName(), intro.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Builds Intro from the intent actually sent, then checks that its button starts
        // SearchActivity and finishes Intro.
        Intro introActivity = Robolectric.buildActivity(Intro.class, intro).setup().get();
        introActivity.findViewById(R.id.introButton).performClick();
        assertEquals(SearchActivity.class.getName(),
                shadowOf(introActivity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(introActivity.isFinishing());
    }

    @Test
    public void grantedReadAccessLoadsTheList() throws Exception {
        addFiles(2);
        final SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();

        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "file1.txt".equals(firstName(activity));
            }
        });
    }

    @Test
    public void emptyDownloadsShowsTheNoFilesViewAndHidesTheSheet() throws Exception {
        SearchActivity activity = startWithRows(1);

        assertEquals(1, shown(activity, activity.getString(R.string.no_files)).size());
        assertNull(activity.findViewById(R.id.file));
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, sheetState(activity));
    }

    @Test
    public void scrollingToTheBottomShowsTheNextTenRows() throws Exception {
        addFiles(25);
        final SearchActivity activity = startWithRows(10);
        final InteractiveScrollView scroll = (InteractiveScrollView) activity.findViewById(R.id.scroll_end);

        for (final int expected : new int[]{20, 25}) {
            idleUntil(new Callable<Boolean>() {
                public Boolean call() {
                    // The scroll is repeated on every poll, because the height read here grows as
                    // rows are added.
                    scroll.scrollTo(0, rows(activity).getHeight());
                    return rows(activity).getChildCount() == expected;
                }
            });
        }
        // file0.txt is the oldest, so it ends up as the 25th row.
        assertEquals("file0.txt", name(rows(activity).getChildAt(24)));
        assertNull(activity.findViewById(R.id.load));
    }

    @Test
    public void typingFiltersByNameAndShowsNoResult() throws Exception {
        addFiles(12);
        addFile("Report.pdf", 500000L);
        SearchActivity activity = startWithRows(10);
        SearchView searchView = all(activity.getWindow().getDecorView(), SearchView.class,
                new ArrayList<SearchView>()).get(0);

        // Upper-case REP matches Report.pdf, so the match ignores case.
        searchView.setQuery("REP", false);
        assertEquals(1, rows(activity).getChildCount());
        assertEquals("Report.pdf", firstName(activity));

        // At most 10 matches, newest first.
        searchView.setQuery("File", false);
        assertEquals(10, rows(activity).getChildCount());
        assertEquals("file11.txt", firstName(activity));

        searchView.setQuery("zzz", false);
        // A query with no match shows a message quoting the query and hides the sheet.
        assertEquals(1, shown(activity, "No result found for 'zzz'").size());
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, sheetState(activity));
    }

    @Test
    public void refreshFromMenuAndSwipeRescans() throws Exception {
        addFile("old.txt", 1000000L);
        final SearchActivity activity = startWithRows(1);

        addFile("new.txt", 2000000L);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_refresh));
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "new.txt".equals(firstName(activity)) && rows(activity).getChildCount() == 2;
            }
        });

        addFile("newer.txt", 3000000L);
        // setRefreshing does not call the listener, so the test reads the private mListener field
        // and calls onRefresh itself.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swiperefresh);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "newer.txt".equals(firstName(activity)) && rows(activity).getChildCount() == 3;
            }
        });
        // The spinner must be off once the rescan has ended.
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void tapOpensTheFileThroughTheProviderOrSaysItCannot() throws Exception {
        addFile("sub/report.pdf", 1000000L);
        SearchActivity activity = startWithRows(1);

        rows(activity).getChildAt(0).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The URI keeps the subfolder under the provider's downloads root: sub/report.pdf becomes
        // /downloads/sub/report.pdf.
        assertEquals("content://com.selsarel.downloads.provider/downloads/sub/report.pdf", view.getData().toString());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // checkActivities(true) makes startActivity throw when no activity resolves the intent,
        // which leads to the cannot-open message.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        rows(activity).getChildAt(0).performClick();
        String path = new File(downloads, "sub/report.pdf").getAbsolutePath();
        assertEquals(1, shown(activity, "We are unable to open " + path).size());
    }

    @Test
    public void longPressSelectsAndTapsToggleUntilTheModeEnds() throws Exception {
        addFiles(2);
        SearchActivity activity = startWithRows(2);
        View first = rows(activity).getChildAt(0);
        View second = rows(activity).getChildAt(1);

        assertTrue(first.performLongClick());
        assertEquals("1 selected", activity.mActionMode.getTitle());
        second.performClick();
        assertEquals("2 selected", activity.mActionMode.getTitle());
        first.performClick();
        assertEquals("1 selected", activity.mActionMode.getTitle());
        second.performClick();

        assertNull(activity.mActionMode);
        for (View row : new View[]{first, second}) {
            assertFalse(row.isSelected());
            // The cast fails if the background is not a ColorDrawable, so this also checks the
            // kind of background.
            assertEquals(Color.TRANSPARENT, ((ColorDrawable) row.getBackground()).getColor());
        }
        assertTrue(second.performLongClick());
        assertEquals("1 selected", activity.mActionMode.getTitle());
    }

    /**
     * Leaves the mode running with both rows selected, file1.txt first and then file0.txt.
     */
    private SearchActivity startWithTwoSelected() throws Exception {
        addFiles(2);
        SearchActivity activity = startWithRows(2);
        rows(activity).getChildAt(0).performLongClick();
        rows(activity).getChildAt(1).performClick();
        return activity;
    }

    @Test
    public void shareSendsTheSelectedFilesAndEndsTheMode() throws Exception {
        SearchActivity activity = startWithTwoSelected();

        activity.mActionMode.getMenu().performIdentifierAction(R.id.share, 0);

        // The share goes through a chooser started for a result. The real send intent is its
        // EXTRA_INTENT, which carries one content URI per selected file, with file1.txt first.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("content://com.selsarel.downloads.provider/downloads/file1.txt",
                send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0).toString());
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertEquals(1, shown(activity, "Sharing done").size());
        assertNull(activity.mActionMode);
    }

    /** Presses a button of the confirm dialog; the dialog hands the click on through the looper. */
    private static void answerDialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deleteAsksThenRemovesTheFiles() throws Exception {
        // Granting write access up front lets delete go straight to the confirm dialog without a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File file = addFile("file0.txt", 1000000L);
        SearchActivity activity = startWithRows(1);
        rows(activity).getChildAt(0).performLongClick();

        activity.mActionMode.getMenu().performIdentifierAction(R.id.delete, 0);
        // The negative answer keeps the file and leaves the mode running, so delete can be chosen
        // again.
        answerDialog(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(file.exists());

        activity.mActionMode.getMenu().performIdentifierAction(R.id.delete, 0);
        answerDialog(AlertDialog.BUTTON_POSITIVE);
        assertFalse(file.exists());
        // A single deleted file is named in quotes in the message.
        assertEquals(1, shown(activity, "\"file0.txt\" has been successfully deleted").size());
        assertNull(activity.mActionMode);
    }

    @Test
    public void deleteWithoutWriteAccessAsksForItFirst() throws Exception {
        SearchActivity activity = startWithTwoSelected();

        activity.mActionMode.getMenu().performIdentifierAction(R.id.delete, 0);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(1, shown(activity, "We are unable to delete files without your permission").size());

        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        answerDialog(AlertDialog.BUTTON_POSITIVE);
        // Both files gone leaves Downloads empty.
        assertEquals(0, downloads.list().length);
        assertEquals(1, shown(activity, "The 2 files has been successfully deleted").size());
    }

    @Test
    public void bottomSheetAsksToShareThenToReviewThenRestsFiftyLoads() throws Exception {
        addFiles(1);
        final SearchActivity activity = startWithRows(1);
        final SharedPreferences prefs = Tracker.getSharePreFile(activity);
        final TextView title = (TextView) activity.findViewById(R.id.titleWidget);
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheetState(activity));
        assertEquals(activity.getString(R.string.titleShare), title.getText().toString());

        activity.findViewById(R.id.actionButton).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // RESULT_OK from the share chooser marks the user as having shared and hides the sheet.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        assertTrue(Tracker.isTheUserAlreadyShared(prefs, activity));
        awaitSheet(activity, BottomSheetBehavior.STATE_HIDDEN);

        activity.refresh();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return activity.getString(R.string.titleSupport).equals(title.getText().toString())
                        && sheetState(activity) == BottomSheetBehavior.STATE_COLLAPSED;
            }
        });
        activity.findViewById(R.id.actionButton).performClick();
        Intent review = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, review.getAction());
        // Even a cancelled review result is recorded as reviewed.
        shadowOf(activity).receiveResult(review, Activity.RESULT_CANCELED, null);
        assertTrue(Tracker.isTheUserAlreadyReview(prefs, activity));

        // Cool-down: each load counts and keeps the sheet hidden.
        activity.refresh();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return Tracker.getNumberOfUse(prefs, activity) == 1
                        && sheetState(activity) == BottomSheetBehavior.STATE_HIDDEN;
            }
        });

        // Jumps the count to 50 instead of running 50 loads; the key is the numberOfUse string
        // resource.
        prefs.edit().putInt(activity.getString(R.string.numberOfUse), 50).apply();
        activity.refresh();
        awaitSheet(activity, BottomSheetBehavior.STATE_COLLAPSED);
        assertEquals(activity.getString(R.string.titleShare), title.getText().toString());
        assertFalse(Tracker.isTheUserAlreadyShared(prefs, activity));
        assertEquals(0, (int) Tracker.getNumberOfUse(prefs, activity));
    }

    @Test
    public void introTourShowsOnce() throws Exception {
        addFiles(1);
        final SearchActivity activity = startWithRows(1);
        final String info = "Touch and Hold To Get Rid Of Files You Don't Need Anymore Or To Save Your Important Files To The Cloud";
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shown(activity, info).size() == 1;
            }
        });
        assertTrue(Tracker.introAlreadyShown(Tracker.getSharePreFile(activity), activity));

        addFile("new.txt", 5000000L);
        activity.refresh();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "new.txt".equals(firstName(activity));
            }
        });
        // Gives any delayed tour time to appear before the overlays are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, all(activity.getWindow().getDecorView(), MaterialIntroView.class,
                new ArrayList<MaterialIntroView>()).size());
    }
}
