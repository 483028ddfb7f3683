/*
 * Starts the backend, prepares the app's system services, launches LoginPageActivity and waits
 * until the session holds an app name from the settings reply. It then prints the visible texts
 * and hints of the screen's view tree and renders the decor view at 1080 by 1920 into a PNG under
 * target, using native graphics so the drawing is real.
 */
package start;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norbemex.manrecharge.activity.LoginPageActivity;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import session.AppSession;
import testsupport.TestBackend;

/**
 * The start command (README): starts the backend stand-in, launches the launcher screen, prints
 * what it shows and writes a screenshot to target/start-screen.png. Surefire runs it only when
 * asked for by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The restart also sets the base-URL system property to the backend's port the first time,
        // so it must run before the activity is built.
        System.out.println("Backend stand-in at " + TestBackend.restart().baseUrl());
        TestBackend.prepareApp();
        LoginPageActivity activity = Robolectric.buildActivity(LoginPageActivity.class).setup().get();
        // The app name arrives from the backend on another thread, so the screen is printed only
        // once the session holds it.
        TestBackend.await(() -> !AppSession.getSetting("appname").isEmpty());
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen " + activity.getClass().getSimpleName() + " shows:");
        print(root);
        // A decor view that was never attached to a real window has no size, so it is measured and
        // laid out at exactly 1080 by 1920 before drawing into a bitmap of the same size.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap screen = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // The path is relative to the working directory, so the target folder must already exist
        // there.
        try (OutputStream out = new FileOutputStream("target/start-screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start-screen.png");
    }

    /**
     * Walks the tree depth first; an invisible view is skipped together with all of its children,
     * an EditText prints its hint in brackets, and another TextView prints only when its text is
     * non-empty.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText) {
            System.out.println("  [" + ((EditText) view).getHint() + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
