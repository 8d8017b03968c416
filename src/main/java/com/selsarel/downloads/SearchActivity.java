/*
 * Loads a map of files from LinkFileDownload on a background thread once read permission is
 * granted, then hands it to Displayer, which draws rows that the search box filters and that are
 * paged further each time the scroll view reaches its bottom. Tapping a row opens the file through
 * a FileProvider content URI, or, while mActionMode is set, toggles the row in selectedView so the
 * rows can be shared or deleted. A bottom sheet prompt is chosen from Tracker flags and a use
 * counter, and its button results come back through onActivityResult. The fields files, lastIndex,
 * selectedView, mActionMode and noFileFound are shared by all these paths, and setup must run
 * before any load because the load uses displayer and linkFileDownload.
 */
package com.selsarel.downloads;

import android.Manifest;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import co.mobiwise.materialintro.shape.Focus;
import co.mobiwise.materialintro.shape.FocusGravity;
import co.mobiwise.materialintro.shape.ShapeType;
import co.mobiwise.materialintro.view.MaterialIntroView;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class SearchActivity extends AppCompatActivity {

    /**
     * Recreated by setup on every refresh; the scroll, search and load paths all draw through
     * whichever instance is current.
     */
    private Displayer displayer;
    private SearchView searchView;
    /**
     * Null until the first load in initializeViews; the search listener always filters this full
     * map, never a previous filter result.
     */
    private Map<Long,MyKeys> files;
    private LinkFileDownload linkFileDownload;
    /**
     * Passed to Displayer.display as the paging position and advanced by the count display
     * returns; setup resets it to SearchableValue.START_SEARCH.
     */
    private int lastIndex;
    /**
     * These request codes must stay distinct, since onActivityResult and
     * onRequestPermissionsResult pick their branch only by comparing against them.
     */
    private static final int REVIEWCODE = 288;
    private static final int SHARECODE = 289;
    private static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 290;
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 287;
    private static final int FILE_SHARE_CODE = 344;
    /**
     * When non-null, openFile toggles selection instead of opening the file; delete, share
     * completion and refresh each finish it.
     */
    public ActionMode mActionMode;
    /**
     * Replaced with a new empty list on every initializeViews call, so any selection is dropped
     * when the list reloads; the write-permission callback deletes from this list.
     */
    public ArrayList<View> selectedView;
    /**
     * Starts true and turns false only after a non-empty load; while true, showBottomWidget and
     * setListennerActionWidgetButton do nothing.
     */
    private boolean noFileFound = true;
    /**
     * Threshold for Tracker's use counter in showBottomWidget: below it the counter is incremented
     * and the sheet stays hidden, at or above it the counter is reset and the sheet shows.
     */
    private static final int NUMBER_OF_USE = 50;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setup comes before testPermission because testPermission can call initializeViews at
        // once, and that thread needs displayer and linkFileDownload. The bottom sheet is hidden
        // first so it only appears once a load decides to show it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        hideBottomWidget();
        setup();
        testPermission();
        setScrollViewEvent();
        setupRefresh();
    }

    @Override
    public void onRestart() {
        // Reloads the file list whenever the activity comes back from being stopped; refresh needs
        // searchView, which onCreateOptionsMenu has set by then.
        super.onRestart();
        refresh();
    }

    private void setScrollViewEvent(){
        InteractiveScrollView scroll = (InteractiveScrollView) findViewById(R.id.scroll_end);
        scroll.setOnBottomReachedListener(
                new InteractiveScrollView.OnBottomReachedListener() {
                    @Override
                    public void onBottomReached() {
                        // The empty placeholder view means there is nothing to page, so further
                        // display calls are skipped.
                        if(findViewById(R.id.empty_view) == null) {
                            displayer.paintLoading();
                            // With lastIndex at its start of 10, a display call that returns 10
                            // moves lastIndex to 20, so the next bottom-reached event continues
                            // from there.
                            int jump = displayer.display(files, lastIndex, SearchableValue.START_SEARCH);
                            lastIndex += jump;
                            displayer.removeLoading();
                        }
                    }
                }
        );
    }

    /**
     * files is not cleared here, so after a refresh initializeViews takes its reload path rather
     * than its first-load path.
     */
    private void setup(){
        displayer = new Displayer(this);
        linkFileDownload = new LinkFileDownload();
        lastIndex = SearchableValue.START_SEARCH;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.options_menu, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        // The search item's action view is stored in a field so refresh can later reset and focus
        // it.
        searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        cleanUISearchView(searchView);
        setEvenCloseKeyBoard(searchView);

        searchView.setOnQueryTextListener(SendAndSetUpListener());
        // Links the view to this activity's searchable configuration from the system
        // SearchManager.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Filtering runs on every text change rather than on submit; submitting returns false, leaving
     * the event to the SearchView's default handling.
     */
    private SearchView.OnQueryTextListener SendAndSetUpListener(){
        return new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Rows are erased before filtering, so each keystroke redraws from scratch;
                // deleting characters therefore widens the results again.
                displayer.eraseView();
                Map<Long,MyKeys> filterResult = displayer.filterQuery(files,s);

                if(filterResult.size() > 0){
                    displayer.display(filterResult);
                }else{
                    // An empty result shows the query in the empty view and hides the bottom sheet
                    // so it does not sit over that message.
                    displayer.displayEmptyView(s);
                    hideBottomWidget();
                }

                return false;
            }
        };
    }

    private void cleanUISearchView(SearchView searchView){
        // Keeps the search field expanded instead of collapsing it to an icon.
        searchView.setIconifiedByDefault(false);
        removeIcon(searchView);
    }

    public void removeIcon(SearchView searchView) {

        // These framework-internal view ids have no public constants, so they are looked up by
        // name at runtime; the plate gets a solid color and the magnifier icon is shrunk to zero
        // size.
        int plateId = getResources().getIdentifier("android:id/search_plate", null, null);
        View plate = searchView.findViewById(plateId);
        plate.setBackgroundColor(Color.parseColor("#4183D7"));

        int magId = getResources().getIdentifier("android:id/search_mag_icon", null, null);
        ImageView magImage = (ImageView) searchView.findViewById(magId);
        magImage.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
    }

    private void setEvenCloseKeyBoard(final SearchView searchView){
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus dismisses the keyboard; gaining focus hides the bottom sheet so it
                // does not cover the results being typed for.
                if (!hasFocus) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                } else if (hasFocus) {
                    hideBottomWidget();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // The WRITE branch continues a deletion that deleteFiles could not start without
        // permission, so it rebuilds the same confirm dialog but deletes the rows in selectedView,
        // not the list deleteFiles was given.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                // An empty grantResults means the request was interrupted, so it is handled like a
                // denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    String message;
                    final String successMessage;
                    // Three selected rows give "Delete 3 files?"; a single row uses the name shown
                    // in its file_name view.
                    if(selectedView.size() > 1) {
                        message = "Delete " + selectedView.size() + " files?";
                        successMessage  = "The " + selectedView.size() +" files has been successfully deleted";
                    }else {
                        String filename = ((TextView) selectedView.get(0).findViewById(R.id.file_name)).getText().toString();
                        message = "Delete  \"" + filename + "\"?";
                        successMessage = "\"" + filename + "\"" + " has been successfully deleted";
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);

                    builder.setMessage(message)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Deletion happens only after OK; the action mode is then
                                    // finished so the selection UI goes away whether or not every
                                    // file was removed.
                                    final boolean deleted = deleteFilesHelper(selectedView);
                                    if(mActionMode != null) {
                                        mActionMode.finish();
                                    }
                                    Snackbar mySnackbar = Snackbar.make(findViewById(android.R.id.content),
                                            deleted ? successMessage : "Oops We are unable to delete these files", Snackbar.LENGTH_LONG);
                                    mySnackbar.show();
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    AlertDialog dialog = builder.create();
                    dialog.show();
                    // Dialog buttons exist only after show(), so they are recolored after it.
                    Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

                    positiveButton.setTextColor(getResources().getColor(R.color.darkBlue));
                    negativeButton.setTextColor(getResources().getColor(R.color.darkBlue));

                } else {
                    Snackbar mySnackbar = Snackbar.make(findViewById(android.R.id.content),
                            "We are unable to delete files without your permission", Snackbar.LENGTH_LONG);
                    mySnackbar.show();
                }
                return;
            }
            // Granted read access starts the load; a denial sends the user to Intro and closes
            // this activity.
            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE:{
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initializeViews();
                } else {
                    redirectIntro();

                }
                return;

            }
        }
    }

    /**
     * The row's data view holds the absolute path; the authority is the package name plus
     * ".provider", which must match the app's declared FileProvider.
     */
    public void openFile(View view){
        TextView myText = (TextView) view.findViewById(R.id.data);
        File file = new File(myText.getText().toString());
        Intent target = new Intent(Intent.ACTION_VIEW);
        target.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri contentUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file);
        // The MIME type is left null, so the receiving app is resolved from the content URI alone.
        target.setDataAndType(contentUri, null);
        // Without this grant the receiving app could not read the content URI.
        target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Outside selection mode a tap opens the file; inside it, the tap toggles the row's
        // selection.
        if(mActionMode == null) {
            try {
                startActivity(target);
            } catch (ActivityNotFoundException e) {
                Snackbar mySnackbar = Snackbar.make(findViewById(android.R.id.content),
                        "We are unable to open " + myText.getText().toString(), Snackbar.LENGTH_SHORT);
                mySnackbar.show();
            }
        } else {
            if(view.isSelected()){
                selectedView.remove(view);
                view.setSelected(false);
                Displayer.turnOffFocusModeView(view, this);
                // Deselecting the last row ends selection mode; otherwise the title shows the
                // count, such as "2 selected".
                if(selectedView.size() == 0) {
                    mActionMode.finish();
                }else{
                    mActionMode.setTitle(selectedView.size() + " selected");
                }
            }else{
                view.setSelected(true);
                selectedView.add(view);
                mActionMode.setTitle(selectedView.size() + " selected");
                Displayer.turnOnFocusModeView(view, this);
            }
        }
    }

    /**
     * Each row's path is turned into a content URI and all of them go out in one
     * ACTION_SEND_MULTIPLE through a chooser. The result arrives under FILE_SHARE_CODE, where
     * onActivityResult finishes the action mode.
     */
    public void shareFiles(ArrayList<View> viewsList){
        ArrayList<Uri> uriList = new ArrayList<>();

        for(View view : viewsList){
            TextView myText = (TextView) view.findViewById(R.id.data);
            File file = new File(myText.getText().toString());
            Uri contentUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file);
            uriList.add(contentUri);
        }

        Intent target = new Intent(Intent.ACTION_SEND_MULTIPLE);
        target.putParcelableArrayListExtra(Intent.EXTRA_STREAM,uriList);
        // A wildcard type lets a mix of file kinds be sent together.
        target.setType("*/*");
        target.putExtra(Intent.EXTRA_TEXT, "Sent From https://play.google.com/store/apps/details?id=com.selsarel.downloads");
        target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivityForResult(Intent.createChooser(target, "Share files to.."), FILE_SHARE_CODE);
        } catch (ActivityNotFoundException e) {
            Snackbar mySnackbar = Snackbar.make(findViewById(android.R.id.content),
                    "Oops We are unable to share these files", Snackbar.LENGTH_SHORT);
            mySnackbar.show();
        }
    }

    /**
     * Without write permission the request is made and the flow resumes in
     * onRequestPermissionsResult; with it, a confirm dialog is shown directly. For a list of size
     * one or less, the first row is read for its name, so the list must not be empty.
     */
    public void deleteFiles(final ArrayList<View> viewsList){
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // When a rationale is due, a snackbar explains the need before asking again; both
            // branches make the same request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Snackbar mySnackbar;
                if(viewsList.size() > 1){
                    mySnackbar = Snackbar.make(findViewById(android.R.id.content),
                        "We need your permission to delele those " + viewsList.size() + "files", Snackbar.LENGTH_LONG);
                }else{
                    String filename = ((TextView) viewsList.get(0).findViewById(R.id.file_name)).getText().toString();
                    mySnackbar = Snackbar.make(findViewById(android.R.id.content),
                            "We need your permission to delele \"" + filename + "\"", Snackbar.LENGTH_LONG);
                }
                mySnackbar.show();

                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            }
        }else{
            String message;
            final String successMessage;
            if(viewsList.size() > 1) {
                message = "Delete " + viewsList.size() + " files?";
                successMessage  = "The " + viewsList.size() +" files has been successfully deleted";
            }else {
                String filename = ((TextView) viewsList.get(0).findViewById(R.id.file_name)).getText().toString();
                message = "Delete  \"" + filename + "\"?";
                successMessage = "\"" + filename + "\"" + " has been successfully deleted";
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setMessage(message)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Uses the viewsList captured at the time of the call, not
                            // selectedView.
                            final boolean deleted = deleteFilesHelper(viewsList);
                            if(mActionMode != null) {
                                mActionMode.finish();
                            }
                            Snackbar mySnackbar = Snackbar.make(findViewById(android.R.id.content),
                                    deleted ? successMessage : "Oops We are unable to delete these files", Snackbar.LENGTH_LONG);
                            mySnackbar.show();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            AlertDialog dialog = builder.create();
            dialog.show();
            Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

            positiveButton.setTextColor(getResources().getColor(R.color.darkBlue));
            negativeButton.setTextColor(getResources().getColor(R.color.darkBlue));
        }
    }

    /**
     * Paths are read from the rows before any file is deleted. Returns whether every file was deleted.
     */
    private boolean deleteFilesHelper(ArrayList<View> viewsList){
        ArrayList<File> filesList = new ArrayList<>();

        for(View view : viewsList){
            TextView myText = (TextView) view.findViewById(R.id.data);
            File file = new File(myText.getText().toString());
            filesList.add(file);
        }

        // Starts true, so an empty list reports success.
        boolean deleted = true;
        for(File file : filesList){
             // Every file is tried; a failed one makes the caller's snackbar say so.
             deleted &= file.delete();
        }
        return deleted;
    }

    /**
     * Refresh runs synchronously and the spinner stops at once; the load itself continues on the
     * thread that initializeViews starts, so rows can appear after the spinner is gone.
     */
    public void setupRefresh(){
        final SwipeRefreshLayout mySwipeRefreshLayout =
                (SwipeRefreshLayout)this.findViewById(R.id.swiperefresh);
        mySwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.darkBlue));
        mySwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        refresh();
                        mySwipeRefreshLayout.setRefreshing(false);
                    }
                }
        );
    }

    /**
     * Re-running setup resets the Displayer and paging, and testPermission then reloads the files
     * or asks for permission again.
     */
    public void refresh(){
        setup();
        testPermission();
        // Resets the search field so the reloaded list is not left paired with an old query.
        searchView.setIconified(true);
        searchView.requestFocus();
        if(mActionMode != null){
            mActionMode.finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item returns true, so the event is treated as handled here whichever item it was.
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                SwipeRefreshLayout mySwipeRefreshLayout =
                        (SwipeRefreshLayout)this.findViewById(R.id.swiperefresh);
                mySwipeRefreshLayout.setRefreshing(true);
                refresh();
                mySwipeRefreshLayout.setRefreshing(false);
                break;
            case R.id.search:
                hideBottomWidget();
                SearchView searchView = (SearchView) item.getActionView();
                searchView.requestFocus();
                searchView.requestFocusFromTouch();
                ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                break;
        }
        return true;
    }

    /**
     * A denied permission is requested and the load waits for the READ branch of
     * onRequestPermissionsResult; otherwise the load starts now.
     */
    private void testPermission(){
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
        }else{
           initializeViews();
        }

    }

     /**
      * Reads files off the main thread and posts all drawing back to it with runOnUiThread. The
      * first load draws without erasing; a first load that finds the empty view already present
      * falls through to the reload path and reads the directory a second time. Every later call
      * rereads, erases and redraws.
      */
     public void initializeViews(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                selectedView = new ArrayList<>();

                if(files == null) {
                    files = linkFileDownload.getFilesFromDir();
                    if (files.size() == 0) {
                        displayEmptyViewWithThread();
                        return;
                    } else if (findViewById(R.id.empty_view) == null) {
                        // Set before the UI runnable is posted, so showBottomWidget and the button
                        // setup see files present.
                        noFileFound = false;

                        runOnUiThread(new Runnable() {
                            public void run() {
                                displayer.display(files, lastIndex);
                                showBottomWidget();
                                setListennerActionWidgetButton();
                                showIntro();
                            }
                        });
                        return;
                    }
                }
                // Reload the files and redraw the whole list
                files = linkFileDownload.getFilesFromDir();
                if(files.size() == 0){
                    displayEmptyViewWithThread();

                }else{
                    erraseAndDisplayListView();
                }
            }
        }).start();

    }

    private void redirectIntro(){
        // finish makes sure that Back from Intro does not return to this screen.
        Intent intent = new Intent(this, Intro.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Closes the activity directly, without any other handling.
        finish();
    }

    private void displayEmptyViewWithThread(){
        // noFileFound is set back to true so the bottom sheet stays off while the list is empty.
        runOnUiThread(new Runnable() {
            public void run() {
                displayer.eraseView();
                displayer.displayNoViewFound();
                noFileFound = true;
                hideBottomWidget();
            }
        });
    }

    private void erraseAndDisplayListView(){
        // Same steps as the first load, but earlier rows are erased before the new map is drawn.
        runOnUiThread(new Runnable() {
            public void run() {
                noFileFound = false;
                displayer.eraseView();
                displayer.display(files, lastIndex);
                showBottomWidget();
                setListennerActionWidgetButton();
                showIntro();
            }
        });
    }

    public void hideBottomWidget(){
        LinearLayout bottomWidget = (LinearLayout) findViewById(R.id.bottom_widget);
        // The bottom sheet is controlled through its BottomSheetBehavior state rather than through
        // view visibility.
        BottomSheetBehavior.from(bottomWidget).setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    public void showBottomWidget(){
        // The Tracker flags choose the content: not shared shows the share text, shared without
        // the REVIEWCODE flag shows the support text, both set with a count under 50 only
        // increments the count and stays hidden. At 50 or more, the share flag is turned off and
        // the count reset before showing. For example, a count of 49 is bumped to 50 and the sheet
        // stays hidden; the next load, at 50, shows it.
        if(!noFileFound){
            SharedPreferences sharedPref = Tracker.getSharePreFile(this);
            if(!Tracker.isTheUserAlreadyShared(sharedPref, this)){
                setShareWidgetText();
            }else if(Tracker.isTheUserAlreadyShared(sharedPref, this) && !Tracker.isTheUserAlreadyReview(sharedPref, this)){
                TextView titleWidget = (TextView) findViewById(R.id.titleWidget);
                TextView descriptionWidget = (TextView) findViewById(R.id.descriptionWidget);
                Button actionButton = (Button) findViewById(R.id.actionButton);

                titleWidget.setText(R.string.titleSupport);
                descriptionWidget.setText(R.string.supportAppDescription);
                actionButton.setText(R.string.supportAppCTA);

            }else if(Tracker.isTheUserAlreadyShared(sharedPref, this) && Tracker.isTheUserAlreadyReview(sharedPref, this)
                    && Tracker.getNumberOfUse(sharedPref, this) < NUMBER_OF_USE) {
                Tracker.incrementNumberOfUse(sharedPref, this);
                return;
            }else if(Tracker.isTheUserAlreadyShared(sharedPref, this) && Tracker.isTheUserAlreadyReview(sharedPref, this)
                    && Tracker.getNumberOfUse(sharedPref, this) >= NUMBER_OF_USE){
                Tracker.turnShareOff(sharedPref, this);
                Tracker.resetNumberOfUse(sharedPref, this);
            }else{
                return;
            }
            LinearLayout bottomWidget = (LinearLayout) findViewById(R.id.bottom_widget);
            // Collapsed is the peek state that makes a hidden sheet visible.
            BottomSheetBehavior.from(bottomWidget).setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    /**
     * Also called after the REVIEWCODE result, so the sheet text returns to the share prompt.
     */
    public void setShareWidgetText(){
        TextView titleWidget = (TextView) findViewById(R.id.titleWidget);
        TextView descriptionWidget = (TextView) findViewById(R.id.descriptionWidget);
        Button actionButton = (Button) findViewById(R.id.actionButton);

        titleWidget.setText(R.string.titleShare);
        descriptionWidget.setText(R.string.shareAppDescription);
        actionButton.setText(R.string.shareAppCTA);
    }

    public void setListennerActionWidgetButton(){
        // Binds the action button to match the text showBottomWidget picked; once both Tracker
        // flags are set no new listener is bound, so the last one stays on the button.
        if(!noFileFound){
            Button button = (Button) findViewById(R.id.actionButton);
            SharedPreferences sharedPref = Tracker.getSharePreFile(this);
            if(!Tracker.isTheUserAlreadyShared(sharedPref, this)){

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.selsarel.downloads");
                        sendIntent.setType("text/plain");
                        // SHARECODE lets onActivityResult record the share only when the chooser
                        // returns RESULT_OK.
                        startActivityForResult(Intent.createChooser(sendIntent, getResources().getText(R.string.descriptionGoogleShareWidget)), SHARECODE);
                    }
                });

            }else if(Tracker.isTheUserAlreadyShared(sharedPref, this) && !Tracker.isTheUserAlreadyReview(sharedPref, this)){

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openBrowser(Uri.parse("https://play.google.com/store/apps/details?id=com.selsarel.downloads"));
                    }
                });
            }
        }
    }

    public void openBrowser(Uri url){
        Intent sendIntent = new Intent(Intent.ACTION_VIEW,url);
        // Started for a result so that returning from the page reaches the REVIEWCODE branch of
        // onActivityResult.
        startActivityForResult(sendIntent, REVIEWCODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A share is recorded only on RESULT_OK, while the REVIEWCODE branch sets its flag on any
        // result. FILE_SHARE_CODE always shows "Sharing done" and ends selection mode.
        SharedPreferences sharedPref = Tracker.getSharePreFile(this);
        if(requestCode == SHARECODE){
            if(resultCode  == RESULT_OK){
                Tracker.turnShareOn(sharedPref, this);
                hideBottomWidget();
            }
        }else if(requestCode == REVIEWCODE){
            Tracker.turnReviewOn(sharedPref, this);
            hideBottomWidget();
            setShareWidgetText();
        }else if(requestCode == FILE_SHARE_CODE){
            Snackbar mySnackbar = Snackbar.make(findViewById(android.R.id.content),
                    "Sharing done", Snackbar.LENGTH_LONG);
            if(mActionMode != null) {
                mActionMode.finish();
            }
            mySnackbar.show();
        }
    }

    public void showIntro(){
        // The intro needs read access, at least one file and a Tracker flag saying it has not been
        // shown yet; turnIntroOn then sets that flag so it is shown once.
        Boolean permissionExternalStorage = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;

        Boolean hasFiles = files != null && files.size() > 0;

        SharedPreferences sharedPref = Tracker.getSharePreFile(this);
        Boolean showIntro = Tracker.introAlreadyShown(sharedPref,this);

        if(permissionExternalStorage && hasFiles && !showIntro){
            new MaterialIntroView.Builder(this)
                    .enableDotAnimation(true)
                    .enableIcon(true)
                    .setFocusGravity(FocusGravity.CENTER)
                    .setFocusType(Focus.MINIMUM)
                    .setDelayMillis(500)
                    .enableFadeAnimation(true)
                    .performClick(false)
                    .setTextColor(getResources().getColor(R.color.darkBlue))
                    .setInfoTextSize(25)
                    .setInfoText("Touch and Hold To Get Rid Of Files You Don't Need Anymore Or To Save Your Important Files To The Cloud")
                    .setShape(ShapeType.CIRCLE)
                    .enableDotAnimation(true)
                    .setTarget(findViewById(R.id.file))
                    .setUsageId("intro_card")
                    .show();
            Tracker.turnIntroOn(sharedPref, this);
        }
    }
}
