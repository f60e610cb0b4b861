/*
 * Checks two device probes against Robolectric's package manager. RootDetectorTool marks the
 * device rooted once a package from its given list is installed. CheckVirtual reports a virtual
 * environment when another package shares the app's uid, and names that package.
 */
package top.statussaver.base.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceChecksTest {

    @Test
    public void listedRootAppMarksDeviceRooted() {
        Application app = RuntimeEnvironment.getApplication();
        List<String> rootApps = Arrays.asList("superuser", "eu.chainfire.supersu");
        RootDetectorTool clean = new RootDetectorTool(app, rootApps);
        assertFalse(clean.isDeviceRooted());
        assertEquals("0x0000", clean.getRootDetailInfo());

        PackageInfo su = new PackageInfo();
        su.packageName = "eu.chainfire.supersu";
        shadowOf(app.getPackageManager()).installPackage(su);
        // A new tool is built after the install, and its detail no longer contains "0x0000".
        RootDetectorTool rooted = new RootDetectorTool(app, rootApps);
        assertTrue(rooted.isDeviceRooted());
        assertFalse(rooted.getRootDetailInfo().contains("0x0000"));
    }

    @Test
    public void hostSharingTheUidIsAVirtualEnvironment() {
        Application app = RuntimeEnvironment.getApplication();
        // 0 while only this app holds its uid.
        assertEquals(0, CheckVirtual.isRunInVirtual(app));

        // A second package on the same uid makes isRunInVirtual positive, and getVirtualName
        // returns that package.
        shadowOf(app.getPackageManager()).setPackagesForUid(android.os.Process.myUid(),
                app.getPackageName(), "com.clone.host");
        assertTrue(CheckVirtual.isRunInVirtual(app) > 0);
        assertEquals("com.clone.host", CheckVirtual.getVirtualName());
    }
}
