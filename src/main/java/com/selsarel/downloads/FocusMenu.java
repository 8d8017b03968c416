/*
 * Builds the ActionMode callback that SearchActivity uses while rows are selected. It inflates
 * focus_menu, passes the activity's selectedView list to shareFiles or deleteFiles on a click, and
 * on exit undoes the selection. It reads and clears the activity's selectedView and mActionMode
 * fields, so both must stay valid for as long as the mode runs.
 */
package com.selsarel.downloads;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

/**
 * The action mode of a long-press selection: share or delete the selected rows.
 */
public class FocusMenu {

    public static ActionMode.Callback menuFocusCallBack(final SearchActivity activity){
        return new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                mode.getMenuInflater().inflate(R.menu.focus_menu, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false tells Android that nothing in the menu changed, so it is not
                // rebuilt on each prepare.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.share:
                        activity.shareFiles(activity.selectedView);
                        return true;
                    case R.id.delete:
                        activity.deleteFiles(activity.selectedView);
                        return true;
                }
                // Items other than share and delete are reported as not handled.
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Turns every selected row back so a later long press starts a new selection.
                for(View view : activity.selectedView){
                    Displayer.turnOffFocusModeView(view, activity);
                    view.setSelected(false);
                }
                activity.selectedView.clear();
                // A null field is how the activity can tell that no mode is running.
                activity.mActionMode = null;
                // Puts the status bar back to the theme's colorPrimaryDark.
                activity.getWindow().setStatusBarColor(activity.getResources().getColor(R.color.colorPrimaryDark));
            }
        };
    }
}
