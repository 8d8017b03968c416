/*
 * Renders file rows into the activity's parentLayout from maps keyed by last-modified time, as
 * built by LinkFileDownload. Row painting, paintLoading and eraseView post their work with
 * runOnUiThread, so they may be called from a worker thread, and the rows appear later in call
 * order. displayEmptyView, displayNoViewFound and removeLoading touch views directly, so they must
 * be called on the UI thread. filterQuery narrows a map before it is displayed. A long press on a
 * row starts selection mode on SearchActivity, and the static focus helpers restyle selected rows.
 */
package com.selsarel.downloads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class Displayer {
    /**
     * Cast to Activity on every view call, and to SearchActivity on long press, so it must be at
     * least an Activity.
     */
    private Context context;

    public Displayer(Context context){
        this.context = context;
    }

    /**
     * Paints the first index entries in the map's key order. An index past the end ends the loop
     * through the caught exception. For example, 3 files with index 5 paint 3 rows.
     */
    public void display(Map<Long, MyKeys> files,int index){
        Set<Long> keyFile = files.keySet();
        for (int i = 0;i < index;i++) {
            try {
                final Long lastModify = (Long) keyFile.toArray()[i];
                paintOneFileView(files.get(lastModify).getFileName(),files.get(lastModify).getAbsolutePath());
            } catch (Exception e) {
                break;
            }
        }
    }
    /**
     * Paints one page of entries, starting at position from, with at most jump rows, and returns
     * how many were painted. For example, 12 entries with from 10 and jump 5 paint 2 rows and
     * return 2, so a caller can tell the last page was reached.
     */
    public int display(Map<Long, MyKeys> files,int from,int jump){
        Set<Long> keyFile = files.keySet();
        int count = 0;
        for (int i = from;i < from + jump;i++) {
            try {
                final Long lastModify = (Long) keyFile.toArray()[i];
                paintOneFileView(files.get(lastModify).getFileName(),files.get(lastModify).getAbsolutePath());
                count++;
            } catch (Exception e) {
                break;
            }
        }
        return count;
    }

    /**
     * Paints every entry in the map's key order.
     */
    public void display(Map<Long, MyKeys> files){
        Set<Long> keyFile = files.keySet();
        for (Long lastModify : keyFile) {
            paintOneFileView(files.get(lastModify).getFileName(), files.get(lastModify).getAbsolutePath());
        }
    }
    public void paintLoading(){
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LinearLayout parent = (LinearLayout) ((Activity) context).findViewById(R.id.parentLayout);
                LinearLayout child = (LinearLayout) ((Activity) context).getLayoutInflater().inflate(R.layout.loading_view, null);
                parent.addView(child);
            }
        });
    }
    /**
     * Looks up the view by id and detaches it from its parent. It works only after the runnable
     * posted by paintLoading has added the view.
     */
    public void removeLoading(){
        View loadingView = ((Activity)context).findViewById(R.id.load);
        ((ViewGroup)loadingView.getParent()).removeView(loadingView);
    }

    /**
     * Rows are built on the UI thread in the order the calls were made.
     */
    private void paintOneFileView(String fileName,String absolutePath){

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LinearLayout parent = (LinearLayout) ((Activity) context).findViewById(R.id.parentLayout);
                LinearLayout child = (LinearLayout) ((Activity) context).getLayoutInflater().inflate(R.layout.file_list_widget, null);
                TextView txt = (TextView) child.findViewById(R.id.file_name);
                ImageView icon = (ImageView) child.findViewById(R.id.icon);
                TextView data = (TextView) child.findViewById(R.id.data);

                child.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        SearchActivity sActivity = (SearchActivity) context;
                        // While an action mode is already active, it returns false so the long
                        // press is not consumed and no second mode starts.
                        if (sActivity.mActionMode != null) {
                            return false;
                        }
                        sActivity.mActionMode = sActivity.startActionMode(FocusMenu.menuFocusCallBack(sActivity));
                        sActivity.getWindow().setStatusBarColor(sActivity.getResources().getColor(R.color.barFocusColor));
                        v.setSelected(true);
                        // The activity's selectedView collection holds the selected rows, and its
                        // size drives the "N selected" title.
                        sActivity.selectedView.add(v);
                        sActivity.mActionMode.setTitle(sActivity.selectedView.size() + " selected");
                        turnOnFocusModeView(v, context);
                        return true;
                    }
                });

                setRightIconFile(icon, fileName);
                txt.setText(fileName);
                data.setText(absolutePath);

                parent.addView(child);
            }
        });

    }
    public void eraseView(){
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LinearLayout parent = (LinearLayout) ((Activity) context).findViewById(R.id.parentLayout);
                parent.removeAllViews();
            }
        });
    }
    /**
     * Returns up to 10 entries whose file name contains the query, ignoring case. They come in
     * descending key order, so newest first for timestamp keys. Scanning stops as soon as the
     * tenth match is added.
     */
    public Map<Long, MyKeys> filterQuery(Map<Long,MyKeys> files,String query){
        Map<Long,MyKeys> result = new TreeMap<Long, MyKeys>(Collections.reverseOrder());
        Set<Long> keyFile = files.keySet();
        int limit = 10;
        for (Long lastModify : keyFile) {
            String fileName = files.get(lastModify).getFileName().toLowerCase();
            if(fileName.indexOf(query.toLowerCase()) != -1){
                result.put(lastModify, files.get(lastModify));
                limit--;
            }
            if(limit <= 0)break;
        }
        return result;
    }
    /**
     * Picks an icon from the lower-cased last dot-separated part of the name. For example,
     * "Scan.JPG" gives "jpg" and the image icon. img, jpg and png share one icon, and any unlisted
     * extension falls back to the doc icon.
     */
    public void setRightIconFile(ImageView imageView, String filename) {
        String extension = LinkFileDownload.getExtension(filename);
        switch (extension) {
            case "pdf":
                imageView.setImageResource(R.drawable.pdf);
                break;
            case "xls":
                imageView.setImageResource(R.drawable.xls);
                break;
            case "zip":
                imageView.setImageResource(R.drawable.zip);
                break;
            case "doc":
                imageView.setImageResource(R.drawable.doc);
                break;
            case "img":
                imageView.setImageResource(R.drawable.img);
                break;
            case "jpg":
                imageView.setImageResource(R.drawable.img);
                break;
            case "png":
                imageView.setImageResource(R.drawable.img);
                break;
            default:
                imageView.setImageResource(R.drawable.doc);
        }
    }
    public void displayEmptyView(String query){
        LinearLayout parent = (LinearLayout) ((Activity) context).findViewById(R.id.parentLayout);
        LinearLayout empty_view = (LinearLayout) ((Activity) context).getLayoutInflater().inflate(R.layout.empty_query,null);
        // MATCH_PARENT makes the message fill parentLayout instead of sitting at the size of a
        // single row.
        empty_view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        TextView empty_text = (TextView)empty_view.findViewById(R.id.empty_text);
        empty_text.setText("No result found for '" + query + "'");
        parent.addView(empty_view);
    }

    public void displayNoViewFound(){
        LinearLayout parent = (LinearLayout) ((Activity) context).findViewById(R.id.parentLayout);
        LinearLayout no_view_found = (LinearLayout) ((Activity) context).getLayoutInflater().inflate(R.layout.no_found_view,null);
        no_view_found.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        parent.addView(no_view_found);
    }

    /**
     * Highlights a selected row's background and file name text. turnOffFocusModeView undoes this.
     */
    public static void turnOnFocusModeView(View v, Context context){
        int backgroundFocusColor = context.getResources().getColor(R.color.backgroundFocusColor);
        int fontFocusColor = context.getResources().getColor(R.color.fontFocusColor);

        v.setBackgroundColor(backgroundFocusColor);
        TextView file_name = (TextView)v.findViewById(R.id.file_name);
        file_name.setTextColor(fontFocusColor);
    }
    /**
     * Restores an unselected row to a transparent background and the normal font color.
     */
    public static void turnOffFocusModeView(View v, Context context){

        int fontColor = context.getResources().getColor(R.color.fontColor);

        v.setBackgroundColor(Color.TRANSPARENT);
        TextView file_name = (TextView)v.findViewById(R.id.file_name);
        file_name.setTextColor(fontColor);
    }
}
