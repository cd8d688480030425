/*
 * Starts the app through the launch intent that the package manager resolves from the manifest,
 * not through a named class, and expects that launcher to be HomeActivity. It then checks the
 * action bar title and the labels of two buttons.
 */
package landetix.callernametalker;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the launcher activity that the manifest names: the README's start command. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherStartsWithTitleAndButtons() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the manifest's launcher is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // The cast fails if the launcher is any class other than HomeActivity. setup() takes the
        // activity through create, start and resume.
        HomeActivity home = (HomeActivity) Robolectric.buildActivity(launcher, launch).setup().get();

        assertEquals("Caller Name Announcer", home.getSupportActionBar().getTitle().toString());
        assertEquals("Caller Name Announcer", ((Button) home.findViewById(R.id.callername)).getText().toString());
        assertEquals("Settings", ((Button) home.findViewById(R.id.callsettings)).getText().toString());
    }
}
