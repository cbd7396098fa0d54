/*
 * A command-line entry point that runs the app once under Robolectric and dumps its main screen.
 * main passes the data file and screenshot path to the nested test class through system
 * properties, because JUnitCore creates that class itself, then exits with 1 on any failure and 0
 * otherwise. The test starts the server, launches MainActivity, and waits up to 15 seconds for the
 * settings. It then prints the header, grid and drawer text and saves a PNG of the window.
 */
package com.lorlazo.app.start;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlazo.app.MainActivity;
import com.lorlazo.app1086.R;
import com.lorlazo.server.ReplacementServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app on its host, Robolectric: the server replacement on 127.0.0.1, MainActivity from the
 * launcher, then prints what the main screen shows and saves a screenshot. Not a test.
 */
public final class StartApp {

    public static void main(String[] args) {
        // The first argument overrides the data file and the second the PNG path; both are
        // optional.
        System.setProperty("start.data", args.length > 0 ? args[0] : AppHost.DATA_FILE);
        System.setProperty("start.png", args.length > 1 ? args[1] : "main-screen.png");
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * The qualifiers give a 360x640dp xhdpi screen, and native graphics mode makes drawing into
     * the bitmap produce real pixels.
     */
    @RunWith(RobolectricTestRunner.class)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Run {

        @Test
        public void run() throws Exception {
            ReplacementServer server = AppHost.startServer(new File(System.getProperty("start.data")));
            AppHost.givePhoneFeatures();
            MainActivity activity = AppHost.launch(null).get();
            // A timeout is only reported; printing goes ahead with whatever has loaded.
            if (!AppHost.awaitSettings(activity, 15000)) {
                System.out.println("The settings did not load.");
            }
            print(activity);
            screenshot(activity, new File(System.getProperty("start.png")));
            server.stop();
        }

        private static void print(MainActivity activity) {
            System.out.println("Action bar: " + activity.getSupportActionBar().getTitle());
            System.out.println("Header:");
            // An id missing from the current header layout returns null and is skipped.
            for (int id : new int[]{R.id.tvEnglishDate, R.id.tvHebrewDateEng, R.id.tvHebrewDateHeb,
                    R.id.tvParsha, R.id.tvParshaHeb, R.id.tvSponsor}) {
                TextView view = (TextView) activity.findViewById(id);
                if (view != null) System.out.println("  " + view.getText());
            }
            System.out.println("Grid:");
            RecyclerView grid = (RecyclerView) activity.findViewById(R.id.navGrid);
            RecyclerView.Adapter adapter = grid.getAdapter();
            for (int i = 0; i < adapter.getItemCount(); i++) {
                // Each grid position is created and bound through the adapter directly, so every
                // item prints, not only those laid out on screen.
                RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(grid, adapter.getItemViewType(i));
                adapter.onBindViewHolder(holder, i);
                TextView overlay = (TextView) holder.itemView.findViewById(R.id.tvItemOverlay);
                // The overlay text is added in brackets only when the overlay view exists and is
                // visible; for example, a badge of 3 prints as Donate [3].
                String badge = overlay != null && overlay.getVisibility() == View.VISIBLE ? " [" + overlay.getText() + "]" : "";
                System.out.println("  " + ((TextView) holder.itemView.findViewById(R.id.tvItem)).getText() + badge
                        + (adapter.getItemViewType(i) == 1 ? " (full width)" : ""));
            }
            System.out.println("Drawer:");
            ListView list = (ListView) activity.findViewById(R.id.listView1);
            // With no drawer list, no rows are printed.
            ListAdapter rows = list == null ? null : list.getAdapter();
            for (int i = 0; rows != null && i < rows.getCount(); i++) {
                View row = rows.getView(i, null, list);
                TextView title = (TextView) row.findViewById(R.id.tvTitle);
                // A row with more left padding than right padding counts as indented and prints
                // four spaces deeper.
                if (title != null) System.out.println("  " + (row.getPaddingLeft() > row.getPaddingRight() ? "    " : "") + title.getText());
            }
        }

        private static void screenshot(MainActivity activity, File file) throws Exception {
            View root = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out width and height, and draw renders the
            // whole window hierarchy into it.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality value of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + file.getAbsolutePath());
        }
    }
}
