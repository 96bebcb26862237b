package torvatia.e3lany;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The start command (see README): not part of the test run. Starts the stub server and the
 * launcher activity, answers the first-run country question as a person would (first entry),
 * prints the texts on screen and writes PNGs of the screens under the build directory.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends TestSupport {

    @Test
    public void start() throws IOException {
        Activity activity = startLauncher();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View box = dialog.getWindow().getDecorView();
        settle(box);
        show("Country question", box, "start-country.png");
        ListView list = box.findViewById(R.id.list);
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        View screen = activity.getWindow().getDecorView();
        settle(screen);
        show("Home screen", screen, "start.png");
    }

    /** Waits for the answers: at least 2 s, then until no progress bar is shown. */
    private static void settle(View root) {
        long from = System.currentTimeMillis();
        waitFor(() -> System.currentTimeMillis() - from > 2000 && !busy(root));
    }

    private static boolean busy(View v) {
        if (v instanceof ProgressBar && v.isShown()) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (busy(((ViewGroup) v).getChildAt(i))) return true;
            }
        }
        return false;
    }

    private static void show(String what, View root, String png) throws IOException {
        System.out.println("== " + what + " ==");
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(System.getProperty("start.dir", "target"), png);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("-> " + file);
    }

    /** Prints the texts of the views visible on screen, in layout order. */
    private static void printTexts(View v) {
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
        }
    }
}
