/*
 * Checks FacebookPermissionsFetcher and Promise. fetch turns the promise from fetchPictureUrls
 * into a return value by polling until either listener stores a result: a list of NameValue on
 * success, or a TokenError. The first test sets the current AccessToken and later clears it
 * part-way through, and the expected error types follow from that.
 */
package com.dalrador.imerando.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalrador.imerando.AppTestSupport;
import com.facebook.AccessToken;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class AuthTest extends AppTestSupport {

    private static final String LIAM_TOKEN = "EAA0C28Ju3mc1w8hDb26uS0HGS38Je66Gp1IatdzGB3UdCuB";

    @Test
    public void pictureFetchesSettleOnceEveryRequestHasAnswered() throws Exception {
        AccessToken.setCurrentAccessToken(new AccessToken(LIAM_TOKEN, "app", "100000000000101", null, null, null, null, null));
        // This constructor takes only ids. With the current token set, both pictures resolve, in
        // request order.
        List<NameValue> found = (List<NameValue>) fetch(new FacebookPermissionsFetcher(Arrays.asList("300000000000111", "300000000000121")));
        assertEquals(2, found.size());
        assertTrue(found.get(1).value.endsWith("/pictures/300000000000121"));
        // Maya's photo answers with an OAuthException; the token is gone before the second request, a denial
        List<String> ids = new AbstractList<String>() {
            @Override
            public String get(int index) {
                // get(1) clears the current token as the fetcher reads the second id, so that
                // request goes without one. The result must still be the ExpiredTokenError from
                // the first answer.
                if (index == 1) AccessToken.setCurrentAccessToken(null);
                return index == 0 ? "300000000000211" : "300000000000111";
            }

            @Override
            public int size() {
                return 2;
            }
        };
        assertTrue(fetch(new FacebookPermissionsFetcher(LIAM_TOKEN, ids)) instanceof ExpiredTokenError);
        // The current token is still null from the list above, so even with a token passed in, the
        // fetch ends in MissingTokenError.
        assertTrue(fetch(new FacebookPermissionsFetcher(LIAM_TOKEN, Collections.singletonList("300000000000111"))) instanceof MissingTokenError);
    }

    @Test
    public void promiseReachesItsListenerBeforeOrAfterSettling() {
        List<String> seen = new ArrayList<>();
        Promise<String, String> resolved = new Promise<>();
        // This listener writes to a throwaway list, so seen receives exactly one entry from each
        // of the other four.
        resolved.then(record(new ArrayList<String>()));
        resolved.then(record(seen));
        resolved.resolve("a");
        // A listener added after resolve is still called with "a"; the same holds after reject.
        resolved.then(record(seen));
        Promise<String, String> rejected = new Promise<>();
        rejected.then(record(seen));
        rejected.reject("x");
        rejected.then(record(seen));
        assertEquals(Arrays.asList("ok a", "ok a", "error x", "error x"), seen);
    }

    private static Object fetch(FacebookPermissionsFetcher fetcher) throws Exception {
        // Holder array so the anonymous listener can store the outcome; null means not settled
        // yet.
        final Object[] outcome = {null};
        fetcher.fetchPictureUrls().then(new Promise.Listener<List<NameValue>, TokenError>() {
            @Override
            public void onSuccess(List<NameValue> values) {
                outcome[0] = values;
            }

            @Override
            public void onError(TokenError error) {
                outcome[0] = error;
            }
        });
        await(() -> outcome[0] != null);
        return outcome[0];
    }

    private static Promise.Listener<String, String> record(final List<String> seen) {
        return new Promise.Listener<String, String>() {
            @Override
            public void onSuccess(String value) {
                seen.add("ok " + value);
            }

            @Override
            public void onError(String error) {
                seen.add("error " + error);
            }
        };
    }
}
