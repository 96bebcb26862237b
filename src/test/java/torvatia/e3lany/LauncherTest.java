/*
 * Starts the activity that the manifest names as launcher, the way a launcher would, and checks
 * that it is a visible HomeActivity showing the home fragment.
 */
package torvatia.e3lany;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;

import torvatia.e3lany.Activity.HomeActivity;
import torvatia.e3lany.Fragment.HomeFragment;

public class LauncherTest extends TestSupport {

    @Test
    public void launcherFromManifestShowsHome() {
        Activity activity = startLauncher();
        assertTrue(activity instanceof HomeActivity);
        assertFalse(activity.isFinishing());
        assertTrue(activity.findViewById(R.id.title).isShown());
        assertTrue(((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fram) instanceof HomeFragment);
    }
}
