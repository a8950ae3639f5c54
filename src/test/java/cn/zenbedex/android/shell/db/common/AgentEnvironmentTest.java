/*
 * Checks AgentEnvironment's core loading from a directory and its package identity helpers against
 * the Robolectric application. TemporaryFolder gives every test an empty directory and removes it
 * afterwards, so a core file made in one test never reaches another.
 */
package cn.zenbedex.android.shell.db.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import cn.zenbedex.android.shell.db.settings.Constants;

import java.io.File;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AgentEnvironmentTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void loadCoreWithoutCoreFileRecordsDexLoadError() throws Exception {
        assertNull(AgentEnvironment.loadCore(context, dir.getRoot().getPath()));
        // Only the last recorded entry is checked, so the test does not depend on how many errors
        // were recorded before it.
        JSONArray errors = CollectorError.getErrors();
        assertEquals("ERROR_DEX_LOAD", errors.getJSONObject(errors.length() - 1).getString("type"));
    }

    @Test
    public void loadCoreInstantiatesCoreAndDeletesItsFile() throws Exception {
        // The file name is the bytes of Constants.CLASSES_DEX read as UTF-8, which puts the file
        // where loadCore looks; its content stays empty.
        File core = dir.newFile(new String(Constants.CLASSES_DEX, "utf-8"));
        assertNotNull(AgentEnvironment.loadCore(context, dir.getRoot().getPath()));
        // A successful load also removes the core file from the directory.
        assertFalse(core.exists());
    }

    @Test
    public void packageVersionJoinsNameAndVersionName() {
        // The package name and the version name are joined by an underscore; the test build's
        // version name is 1.0.
        assertEquals("com.melsavio.gameassistant_1.0", AgentEnvironment.getPackageVersion(context));
    }

    @Test
    public void signatureMd5IsEmptyWithoutSignatureAndZeroPaddedWithOne() throws Exception {
        assertEquals("", AgentEnvironment.getSignatureMd5(context));

        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        // One signature is set on the package info and installed again through the package manager
        // shadow, so getSignatureMd5 now sees a signature and must return this 32-character
        // lowercase hex string instead of an empty one.
        info.signatures = new Signature[]{new Signature("a".getBytes("utf-8"))};
        shadowOf(context.getPackageManager()).installPackage(info);
        assertEquals("0cc175b9c0f1b6a831c399e269772661", AgentEnvironment.getSignatureMd5(context));
    }
}
