/*
 * Launches the app from its manifest's launcher intent, without the AppTest set-up, and checks the
 * action bar's three tabs and that the tabs and the pager stay in step. The launcher class is
 * looked up at run time, so the test follows whatever the manifest names; the cast to
 * CarAssistantMainActivity fails if that class changes. An optional screenshot is drawn from the
 * decor view after its animations are stopped.
 */
package pl.com.evviria.carassistant.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import pl.com.evviria.carassistant.R;

/**
 * Starts the app as a device does: the manifest's Application, then its launcher activity. With
 * -Dscreenshot=FILE it also writes a picture of the first screen to FILE.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainScreenTest {

    @SuppressWarnings("unchecked")
    @Test
    public void startShowsThreeTabsWithTheirPages() throws Exception {
        ShadowChoreographer.setPaused(true);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Unchecked cast: the class named by the launch intent is loaded by name and assumed to be
        // an activity.
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        CarAssistantMainActivity activity = (CarAssistantMainActivity) Robolectric.buildActivity(launcher, launch).setup().get();
        // Because the choreographer is paused, layout and frames run only as the looper is
        // advanced here.
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);

        ActionBar bar = activity.getSupportActionBar();
        assertEquals(3, bar.getTabCount());
        assertEquals("Record", bar.getTabAt(0).getText());
        assertEquals("Trips", bar.getTabAt(1).getText());
        assertEquals("Settings", bar.getTabAt(2).getText());
        assertTrue(activity.findViewById(R.id.buttonBeginTracking).isShown());

        String file = System.getProperty("screenshot");
        if (file != null) {
            View decor = activity.getWindow().getDecorView();
            stopAnimations(decor); // a drawing outside a frame keeps animations at their first frame
            // The bitmap takes the decor's laid-out size; for the configured 360 × 640 dp screen
            // at xhdpi, that is 720 × 1280 pixels.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }

        // tabs and pages move together
        bar.selectTab(bar.getTabAt(1));
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(1, ((android.support.v4.view.ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        // selectPage moves the pager, and the tab must follow, so the selected tab index becomes
        // 2.
        activity.selectPage(2);
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(2, bar.getSelectedNavigationIndex());

    }

    /**
     * Walks the whole view tree depth-first, clearing each view's animation and each group's
     * layout animation.
     */
    private static void stopAnimations(View view) {
        view.clearAnimation();
        if (view instanceof ViewGroup) {
            ((ViewGroup) view).setLayoutAnimation(null);
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                stopAnimations(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
