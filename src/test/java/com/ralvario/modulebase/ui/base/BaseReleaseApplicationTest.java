/*
 * Tests the application's module start-up: loadModuleApplicationService fetches the server's node
 * list and then sends the update-net broadcast. It must also re-create the SmileyParser. Before
 * each test the Constant singleton is nulled by reflection, and IP_URL_MAP is cut back to its
 * "Auto" entry. With the server reachable the map gets its "local" node; with no server it gets
 * the built-in nodes.
 */
package com.ralvario.modulebase.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ralvario.emoji.expression.SmileyParser;
import com.ralvario.modulebase.ui.base.system.Constant;
import com.ralvario.testsupport.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BaseReleaseApplicationTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void resetConstant() throws Exception {
        // The field is private and static, so reflection is the only way to drop the instance an
        // earlier test left.
        Field instance = Constant.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Constant.IP_URL_MAP.clear();
        // The map is static and shared by all tests, so it is reset to its single "Auto" entry;
        // both key lists below begin there.
        Constant.IP_URL_MAP.put("Auto", "Auto");
    }

    private void loadServicesAndWaitForBroadcast() throws InterruptedException {
        BaseReleaseApplication.getInstance().loadModuleApplicationService();
        // Up to 500 rounds of 20 ms sleep plus a main-looper idle, about ten seconds, before the
        // assertion fails.
        for (int i = 0; i < 500 && !updateBroadcastSent(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(updateBroadcastSent());
    }

    private boolean updateBroadcastSent() {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (Constant.BROADCASTRECEIVE_UPDATENET.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void startupLoadsTheServersNodesAndTheSmileyParser() throws Exception {
        String address = TestServer.start().address();
        SmileyParser before = SmileyParser.getInstance();
        loadServicesAndWaitForBroadcast();
        // The assertion compares key lists in order, so the map must keep insertion order: "Auto"
        // first, then the server's node.
        assertEquals(Arrays.asList("Auto", "local"), new ArrayList<>(Constant.IP_URL_MAP.keySet()));
        assertEquals(address, Constant.IP_URL_MAP.get("local"));
        assertNotNull(SmileyParser.getInstance());
        // assertNotSame proves that start-up built a new parser instead of keeping the existing
        // one.
        assertNotSame(before, SmileyParser.getInstance());
    }

    @Test
    public void withoutTheServerTheBuiltInNodesStand() throws Exception {
        String saved = System.getProperty("classroom.server");
        System.setProperty("classroom.server", "127.0.0.1:1");   // nothing listens there
        try {
            loadServicesAndWaitForBroadcast();
        } finally {
            if (saved == null) System.clearProperty("classroom.server");
            else System.setProperty("classroom.server", saved);
        }
        // A failed fetch still ends in the broadcast, with the five built-in nodes added after
        // "Auto" in this order.
        assertEquals(Arrays.asList("Auto", "ct.bj", "cnc.sh", "cnc.sz", "cnc.hk", "cnc.us"),
                new ArrayList<>(Constant.IP_URL_MAP.keySet()));
    }
}
