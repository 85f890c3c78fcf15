/*
 * Drives the app's HTTP JSON API against the stub server that ImServerRule provides, in a single
 * test. It clears the static client state and goes offline, then expects the error callback with
 * its network flag set to true. It then goes online and reads the version and its release notes
 * through anonymous JsonRetrofitObserver subclasses. Each answer lands in an AtomicReference
 * because the callbacks run on other threads, while DeviceNetwork.waitFor pumps the main looper
 * until the reference is filled.
 */
package com.im.common.network.retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.im.common.network.DeviceNetwork;
import com.im.model.ServerData.ServerData_getAppVersion;
import com.im.model.ServerData.ServerData_getAppVersionDetail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import stubs.server.ImServerRule;

/**
 * The JSON API over HTTPS (RetrofitApi): the version check and its release notes come back parsed
 * from the server's {"cmd":..,"data":..} answers; offline, the observer hears of a network error
 * and nothing is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpApiTest {
    @Rule
    public final ImServerRule rule = new ImServerRule();

    @Test
    public void versionCheckAndReleaseNotesComeBackParsedAndOfflineIsReported() throws Exception {
        // Clears RetrofitApi's static instance first, so getInstance below builds a client for
        // this test's server rather than reusing one left by an earlier test class.
        DeviceNetwork.forgetEarlierServers();
        DeviceNetwork.goOffline();
        AtomicReference<Object> offline = new AtomicReference<>();
        RetrofitApi.getInstance().getAppVersion(new JsonRetrofitObserver<ServerData_getAppVersion>(-1, false) {
            @Override
            public void handleResult(ServerData_getAppVersion data) {
                offline.set(data);
            }

            @Override
            public void onRequestError(Throwable e, boolean network) {
                // Stores the network flag rather than the throwable, so the assertion below checks
                // that the failure was classed as a network error; handleResult would store a data
                // object instead and fail that assertion.
                offline.set(network);
            }
        }, false);
        DeviceNetwork.waitFor("the offline error", () -> offline.get() != null);
        assertEquals(true, offline.get());

        DeviceNetwork.goOnline();
        AtomicReference<ServerData_getAppVersion> version = new AtomicReference<>();
        RetrofitApi.getInstance().getAppVersion(new JsonRetrofitObserver<ServerData_getAppVersion>(-1, false) {
            @Override
            public void handleResult(ServerData_getAppVersion data) {
                version.set(data);
            }
        }, false);
        DeviceNetwork.waitFor("the version", () -> version.get() != null);
        assertTrue(version.get().isSucc());
        assertEquals("1.6.9", version.get().getData().getVersion());
        assertEquals("2218", version.get().getData().getBuild());

        AtomicReference<ServerData_getAppVersionDetail> detail = new AtomicReference<>();
        // The release-notes request takes its id from the version answer, so it can only run after
        // the version assertions pass.
        RetrofitApi.getInstance().getAppVersionDetail(version.get().getData().getId(),
                new JsonRetrofitObserver<ServerData_getAppVersionDetail>(-1, false) {
                    @Override
                    public void handleResult(ServerData_getAppVersionDetail data) {
                        detail.set(data);
                    }
                });
        DeviceNetwork.waitFor("the release notes", () -> detail.get() != null);
        assertTrue(detail.get().isSucc());
        // Compared as an int here, while the version answer carries the same build as the string
        // "2218".
        assertEquals(2218, detail.get().getData().getBuildNumber());
    }
}
