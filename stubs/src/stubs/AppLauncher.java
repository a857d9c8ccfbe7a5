/*
 * Stand-in for the phone in the README's start command: starts the server stand-ins, then runs the
 * app under Robolectric from the manifest's launcher activity on a fresh install, through the guide
 * to MainActivity, and prints the texts the screen then shows and the stand-ins' log. Not a test
 * (its name does not end in Test): mvn -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvetor.ktvplantform.app.MainApplication;
import com.ixvetor.ktvplantform.thrifthttp.InitThriftFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        // The stand-ins.
        BackendStub backend = BackendStub.start();
        ImageServerStub.start();
        CloudSearchStub.start();
        GameStub game = GameStub.start(backend);

        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = open(launch);
        System.out.println("[phone] launcher " + screen.getClass().getSimpleName());

        // Through the guide: swipe to the last page and tap it.
        ViewPager guide = find(screen.getWindow().getDecorView(), ViewPager.class);
        guide.setCurrentItem(guide.getAdapter().getCount() - 1);
        idle(1);
        for (int i = 0; i < guide.getChildCount(); i++) {
            if (guide.getChildAt(i).hasOnClickListeners()) {
                guide.getChildAt(i).performClick();
            }
        }
        screen = open(shadowOf(screen).getNextStartedActivity());
        System.out.println("[phone] opened " + screen.getClass().getSimpleName());

        for (int i = 0; i < 500 && InitThriftFactory.hostMap == null; i++) {
            idle(10);
        }
        idle(200);
        MainApplication application = MainApplication.getInstance();
        System.out.println("[phone] token " + application.terminalToken + ", services "
                + (InitThriftFactory.hostMap == null ? "none" : InitThriftFactory.hostMap.size()));
        System.out.println("[phone] screen shows:");
        printTexts(screen.getWindow().getDecorView());
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        game.stop();
        backend.stop();
    }

    private static Activity open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void idle(long millis) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the views that are shown and on screen (not the pager's off-screen pages). */
    private static void printTexts(View view) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = TextUtils.isEmpty(text.getText()) ? text.getHint() : text.getText();
            if (!TextUtils.isEmpty(shown)) {
                System.out.println("  " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
