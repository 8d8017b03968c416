/*
 * Runs as a JUnit test only to print what the screen shows. It seeds the Downloads folder,
 * launches whichever activity the manifest marks as launcher and waits for its list. It then
 * writes file rows as [icon] name path, other rows as their joined text, the sheet's text if it is
 * not hidden, and any tour overlay's text. It asserts nothing, so it passes whatever the screen
 * shows.
 */
package com.selsarel.downloads;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.BottomSheetBehavior;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import co.mobiwise.materialintro.view.MaterialIntroView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the app in its host here: Robolectric opens the manifest's launcher activity with read access
 * to storage, on a copy of the folder given by -Ddownloads as its Downloads folder, and prints what
 * the screen shows. Not part of the test run: mvn -q test -Dtest=Start -Ddownloads=DIR
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Points external storage at the parent of Downloads, so the paths the FileProvider
        // resolves contain that folder.
        ShadowEnvironment.setExternalStorageDirectory(downloads.getParentFile().toPath());
        String folder = System.getProperty("downloads");
        // Without -Ddownloads, the folder stays empty.
        if (folder != null) {
            Path source = new File(folder).toPath();
            try (Stream<Path> paths = Files.walk(source)) {
                for (Path path : paths.filter(Files::isRegularFile).collect(Collectors.toList())) {
                    // Keeps each file's path relative to the source: DIR/a/b.pdf becomes a/b.pdf
                    // under Downloads.
                    Path copy = downloads.toPath().resolve(source.relativize(path).toString());
                    Files.createDirectories(copy.getParent());
                    // COPY_ATTRIBUTES keeps the modified time, which orders the list. Only regular
                    // files are walked, so empty folders are not recreated.
                    Files.copy(path, copy, StandardCopyOption.COPY_ATTRIBUTES);
                }
            }
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcherClass =
                (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcherClass, launcher).setup().get();
        ViewGroup list = (ViewGroup) activity.findViewById(R.id.parentLayout);
        // Stops once any child appears, file row or not. After 300 rounds it simply goes on, with
        // no failure.
        for (int i = 0; i < 300 && list.getChildCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // One more second of looper time lets delayed work, such as a tour overlay, appear before
        // printing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        System.out.println("== " + activity.getTitle() + ": " + downloads);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.getId() == R.id.file) {
                int icon = shadowOf(((ImageView) row.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId();
                System.out.println(String.format("[%s] %s  %s", activity.getResources().getResourceEntryName(icon),
                        text(row.findViewById(R.id.file_name)), text(row.findViewById(R.id.data))));
            } else {
                System.out.println(text(row));
            }
        }
        View sheet = activity.findViewById(R.id.bottom_widget);
        if (BottomSheetBehavior.from(sheet).getState() != BottomSheetBehavior.STATE_HIDDEN) {
            System.out.println("Bottom sheet: " + text(sheet));
        }
        // getTouchables returns only visible, enabled, clickable views, so only an overlay that
        // takes taps is printed.
        List<View> tour = activity.getWindow().getDecorView().findViewById(android.R.id.content)
                .getTouchables().stream().filter(v -> v instanceof MaterialIntroView).collect(Collectors.toList());
        for (View view : tour) {
            System.out.println("Tour: " + text(view));
        }
    }

    /** The texts of a view and its children, joined. */
    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        // Recurses through groups and joins the child texts with " | ". A view that is neither a
        // TextView nor a group gives "", so a row with a name and a path prints "name | path".
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(text.length() > 0 ? " | " : "").append(text(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }
}
