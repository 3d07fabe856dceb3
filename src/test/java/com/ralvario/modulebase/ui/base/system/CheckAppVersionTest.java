/*
 * Tests CheckAppVersion: a server version code above the current one opens UpdateVersionDialog
 * with version and notes, an equal code only shows a toast, and a forced update hides the cancel
 * button. Each test gets a fresh singleton, and results are awaited by pumping the main looper,
 * because the check runs asynchronously.
 */
package com.ralvario.modulebase.ui.base.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ralvario.modulebase.R;
import com.ralvario.modulebase.ui.widget.UpdateVersionDialog;
import com.ralvario.testsupport.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class CheckAppVersionTest {

    private CheckAppVersion checker;

    @Before
    public void setUp() throws Exception {
        // the singleton keeps its first context: give each test its own application
        Field singleton = CheckAppVersion.class.getDeclaredField("mCheckAppVersion");
        singleton.setAccessible(true);
        singleton.set(null, null);
        // getCheckAppVersion builds a new instance here because the field was nulled first.
        checker = CheckAppVersion.getCheckAppVersion(RuntimeEnvironment.getApplication());
    }

    /**
     * Polls up to 500 times, sleeping 20 ms and idling the main looper, about ten seconds in all.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Waits on the latest dialog's type, not on any dialog, so only an update dialog counts.
     */
    private static UpdateVersionDialog waitForDialog() throws InterruptedException {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateVersionDialog);
        return (UpdateVersionDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void aNewerVersionShowsTheDialogWithVersionAndContent() throws Exception {
        TestServer.start();
        // Current code 133 is below the test server's, so the dialog should appear, with its
        // cancel button visible.
        checker.checkAppVersion(Constant.OUNA_UPDATE_VERSION_URL, 133);
        UpdateVersionDialog dialog = waitForDialog();
        assertTrue(dialog.isShowing());
        assertEquals("最新版本: 1.6.1", text(dialog, R.id.base_update_version));
        assertTrue(text(dialog, R.id.base_update_content).contains("修复已知问题\n\t优化课堂体验"));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.versionchecklib_version_dialog_cancel).getVisibility());
    }

    @Test
    public void theSameVersionShowsNoDialog() throws Exception {
        TestServer.start();
        // With code 134 no dialog is expected; the third argument leads to a toast, which is the
        // only sign that the check finished.
        checker.checkAppVersion(Constant.OUNA_UPDATE_VERSION_URL, 134, true);
        waitFor(() -> ShadowToast.shownToastCount() > 0);   // "已经是最新版本": the check has run
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aForcedUpdateHasNoCancel() throws Exception {
        MockWebServer web = new MockWebServer();
        // Code 200 beats 133, and forced.tag=1 marks the update as forced; the download URL points
        // to a closed port and is never fetched.
        web.enqueue(new MockResponse().setBody("android.update.version.code=200\nandroid.update.version=2.0\n"
                + "android.update.message=x\nandroid.update.forced.tag=1\nandroid.update.server.url=http://127.0.0.1:1/a.apk\n"));
        String saved = System.getProperty("classroom.server");
        // Cleared, not overridden, and put back in the finally block only if it had a value
        // before.
        System.clearProperty("classroom.server");   // ask this server directly
        try {
            checker.checkAppVersion(web.url("/ouna-android.properties").toString(), 133);
            UpdateVersionDialog dialog = waitForDialog();
            // GONE here against VISIBLE in the first test: the forced tag alone decides the cancel
            // button.
            assertEquals(View.GONE, dialog.findViewById(R.id.versionchecklib_version_dialog_cancel).getVisibility());
        } finally {
            if (saved != null) System.setProperty("classroom.server", saved);
            web.shutdown();
        }
    }
}
