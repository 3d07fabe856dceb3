/*
 * Checks that Util.format fills URL placeholders from a parameter map, percent-encoding values,
 * and drops query pairs whose parameter is missing or whose map is null.
 */
package com.ralvario.modulebase.utils;

import static org.junit.Assert.assertEquals;

import com.ralvario.modulebase.ui.base.system.Constant;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class UtilTest {

    @Test
    public void formatFillsPlaceholdersAndDropsUnfilledQueryPairs() {
        Map<String, Object> params = new HashMap<>();
        params.put("schoolId", "a b&c");

        // "a b&c" becomes "a%20b%26c", and with no oldUserId the "old-user-id" pair is left out
        // altogether.
        assertEquals(Constant.SERVER_URL_API + "schools/a%20b%26c/user-ids", Util.format(Constant.getUserIdUrl(), params));
        params.put("oldUserId", 9);
        assertEquals(Constant.SERVER_URL_API + "schools/a%20b%26c/user-ids?old-user-id=9", Util.format(Constant.getUserIdUrl(), params));
        // A null map is accepted, and a template without placeholders comes back unchanged after
        // the API prefix.
        assertEquals(Constant.SERVER_URL_API + "all-sessions", Util.format(Constant.getUserRoomInfo(), null));
    }
}
