/*
 * Boots the app from its launcher intent in Robolectric while an account server on port 8888 and
 * an instrument server on port 9990 run. start follows each activity the last one launched, then
 * prints the final screen's class and visible texts, along with those of a showing dialog.
 * writeScreenshot draws that screen and dialog into a PNG, and collectTexts and layout are its
 * helpers.
 */
package com.evlarix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlarix.stubs.AccountServer;
import com.evlarix.stubs.InstrumentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README: mvn -B test -Dtest=Start): boots the app the way Android does, from the
 * manifest's launcher activity, with the stand-in servers running on this machine, lets the
 * splash pass, prints the screen that shows and writes it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        AccountServer accountServer = AccountServer.start(8888);
        InstrumentServer instrumentServer = new InstrumentServer().start(9990);
        try {
            // Every media source reports a 10000 ms duration and no preparation delay, so players
            // the screens create can prepare.
            ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(10000, 0));
            Context context = RuntimeEnvironment.getApplication();
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Activity activity = null;
            // Builds at most five screens in turn: when a splash starts its next screen within the
            // idle period, the next pass builds that screen, and the loop ends once a screen
            // starts nothing.
            for (int i = 0; intent != null && i < 5; i++) {
                Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                activity = Robolectric.buildActivity(cls, intent).setup().get();
                // Runs tasks posted with delays of up to two seconds, such as a splash timer,
                // before the started activity is read.
                shadowOf(getMainLooper()).idleFor(2, TimeUnit.SECONDS);
                // Takes the intent this activity started and removes it from the queue, or gives
                // null when it started none.
                intent = shadowOf(activity).getNextStartedActivity();
            }
            System.out.println("Screen: " + activity.getClass().getName());
            List<String> texts = new ArrayList<>();
            collectTexts(activity.getWindow().getDecorView(), texts);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("Dialog: " + dialog.getClass().getName());
                collectTexts(dialog.getWindow().getDecorView(), texts);
            }
            for (String text : texts) {
                System.out.println("  " + text);
            }
            writeScreenshot(activity, dialog, new File("target/screen.png"));
        } finally {
            accountServer.stop();
            instrumentServer.stop();
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        // Returning here skips the whole subtree of an invisible or gone view, and empty texts are
        // left out, so the list holds visible text in depth-first order.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    static void writeScreenshot(Activity activity, Dialog dialog, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A new ARGB_8888 bitmap is transparent, so the white fill shows wherever the decor view
        // draws nothing.
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            View dialogView = dialog.getWindow().getDecorView();
            View content = dialogView.findViewById(android.R.id.content);
            View shown = content != null ? content : dialogView;
            // For example, a 1080-pixel display gives a 972-pixel dialog, and translating by
            // 1080/20 = 54 leaves 54 pixels on each side, while the top offset centres it
            // vertically.
            layout(shown, width * 9 / 10, height);
            // Draws black at 153/255 alpha, about 60 percent, over the activity as a dim layer
            // beneath the dialog.
            canvas.drawColor(0x99000000);
            canvas.save();
            canvas.translate(width / 20f, (height - shown.getMeasuredHeight()) / 2f);
            shown.draw(canvas);
            canvas.restore();
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    /**
     * Width is forced, height takes the content's own up to the limit, and the view is laid out at
     * the origin so the caller's translate places it.
     */
    private static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }
}
