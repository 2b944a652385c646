/*
 * Tests SealHelperImpl over Base64HelperImpl. Sealed text differs from its input, opens back with
 * the same key, and does not open to it with another key. Each use builds a fresh helper, so
 * passing shows that sealing keeps no state between instances.
 */
package com.dalrador.imerando.utils.sealing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SealHelperTest {

    private static SealHelper helper() {
        return new SealHelperImpl(new Base64HelperImpl());
    }

    /**
     * A wrong key may throw or return other text; both count as refusal, and the word refused
     * never equals the plaintext checked.
     */
    private static String openOrFail(String key, String sealed) {
        try {
            return helper().open(key, sealed);
        } catch (Exception e) {
            return "refused";
        }
    }

    @Test
    public void sealedTextOpensOnlyWithItsKey() {
        String sealed = helper().seal("100000000000101", "facebook-token-of-anna");
        assertNotEquals("facebook-token-of-anna", sealed);
        assertEquals("facebook-token-of-anna", helper().open("100000000000101", sealed));
        assertNotEquals("facebook-token-of-anna", openOrFail("200000000000101", sealed));
    }

    @Test
    public void oneHelperOpensTokensSealedUnderKeysOfDifferentLengths() {
        // One opener handles a longer key and then a shorter one, each sealed by a separate
        // helper, so nothing from the first key carries over to the second.
        SealHelper opener = helper();
        String longKey = "10000000000000101";
        String shortKey = "200000000000101";
        assertEquals("token-of-a-long-id", opener.open(longKey, helper().seal(longKey, "token-of-a-long-id")));
        assertEquals("token-of-a-short-id", opener.open(shortKey, helper().seal(shortKey, "token-of-a-short-id")));
    }
}
