package com.TalraVio.network;

import static org.junit.Assert.assertEquals;

import com.TalraVio.Host;
import com.TalraVio.TestBackend;
import com.android.volley.VolleyError;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {

    /**
     * Logs a reply as name, action and whether the body holds "status":"1", and an error as name,
     * "error" and action, so each assertion can compare plain strings.
     */
    private static ResponseListener recording(final List<String> log, final String name) {
        return new ResponseListener() {
            @Override
            public void onResponse(RequestManager.ApiAction action, String response) {
                log.add(name + " " + action + " " + response.contains("\"status\":\"1\""));
            }

            @Override
            public void onError(RequestManager.ApiAction action, VolleyError error) {
                log.add(name + " error " + action);
            }
        };
    }

    @Test
    public void theLaterListenerGetsTheReplyOrTheError() {
        Host.prepare();
        TestBackend.fresh();
        RequestManager manager = RequestManager.getInstance(RuntimeEnvironment.getApplication());
        List<String> log = new ArrayList<>();
        manager.registerListener(RequestManager.ApiAction.HOME, recording(log, "first"));
        manager.registerListener(RequestManager.ApiAction.HOME, recording(log, "second"));

        manager.postRequest(RequestManager.ApiAction.HOME, UrlBuilder.buildUrl("home"), Collections.singletonMap("page", "0"));
        TestBackend.settle();
        // Only "second" shows up, so registering a second listener for HOME leaves the first one
        // unheard.
        assertEquals(Collections.singletonList("second HOME true"), log);

        // Posting a missing file's URL under HOME makes the request fail, and that error also goes
        // to the second listener only.
        manager.postRequest(RequestManager.ApiAction.HOME, UrlBuilder.buildFileUrl("files/none.png"), Collections.<String, String>emptyMap());
        TestBackend.settle();
        assertEquals("second error HOME", log.get(1));

        manager.postRequest(RequestManager.ApiAction.MENU, UrlBuilder.buildUrl("menu"), Collections.<String, String>emptyMap());
        TestBackend.settle();
        // No listener is registered for MENU, so its reply must leave the log at two entries.
        assertEquals(2, log.size());
    }
}
