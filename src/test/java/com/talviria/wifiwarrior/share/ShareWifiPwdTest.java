package com.talviria.wifiwarrior.share;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.talviria.wifiwarrior.stubs.PwdShareServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class ShareWifiPwdTest {
    @Before
    public void start() throws IOException {
        PwdShareServer.start();
        PwdShareServer.clear();
    }

    /**
     * Stops and restarts the server, so each test ends with it running, including the test that
     * stops it and binds its own server on the same address.
     */
    @After
    public void restart() throws IOException {
        PwdShareServer.stop();
        PwdShareServer.start();
    }

    @Test
    public void sharedPasswordIsFoundUntilItIsWithdrawn() {
        ShareWifiPwd share = new ShareWifiPwd("Home", "b1", "secret1");
        // The second entry has an empty password, so the server answers status 0 for it, while b1
        // gets status 1.
        share.addAp("Home", "b2", "");
        assertEquals(0, share.execute());
        assertEquals(1, share.getResultList().get(0).getStatus());
        assertEquals(0, share.getResultList().get(1).getStatus());

        // Both pairs are asked for, but only b1 was stored, so a single result comes back.
        QueryWifiPwd query = new QueryWifiPwd("Home", "b1");
        query.addAP("Home", "b2");
        assertEquals(0, query.execute());
        assertEquals(1, query.getResultList().size());
        assertEquals("secret1", query.getResultList().get(0).getPassword());

        // Built with 1, this share ends as a withdraw: the server removes b1, answers status 1,
        // and a later query for b1 finds nothing.
        ShareWifiPwd withdraw = new ShareWifiPwd(1);
        withdraw.addAp("Home", "b1", null);
        assertEquals(0, withdraw.execute());
        assertEquals(1, withdraw.getResultList().get(0).getStatus());
        QueryWifiPwd again = new QueryWifiPwd("Home", "b1");
        assertEquals(0, again.execute());
        assertTrue(again.getResultList().isEmpty());
    }

    @Test
    public void emptyListsAreNotSent() {
        // An empty name in the query, or a null BSSID in the share, leaves nothing to send, and
        // execute() returns 1.
        QueryWifiPwd query = new QueryWifiPwd("", "b1");
        assertEquals(1, query.execute());
        ShareWifiPwd share = new ShareWifiPwd("Home", null, "x");
        assertEquals(1, share.execute());
    }

    @Test
    public void failedRepliesAndAnUnreachableServerAreReported() throws IOException {
        PwdShareServer.stop();
        assertEquals(-4, new QueryWifiPwd("Home", "b1").execute());
        assertEquals(-4, new ShareWifiPwd("Home", "b1", "p").execute());

        // Binding the same host and port works only because the stub was stopped above.
        // request.php fails with HTTP 500, and sharewifi.php answers 200 with HTML.
        HttpsServer broken = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("api.pwdshare.example"), 443), 0);
        broken.setHttpsConfigurator(new HttpsConfigurator(PwdShareServer.tls()));
        broken.createContext("/request.php", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        broken.createContext("/sharewifi.php", exchange -> {
            byte[] body = "<html>not json</html>".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        broken.start();
        try {
            assertEquals(2, new QueryWifiPwd("Home", "b1").execute());
            assertEquals(-5, new ShareWifiPwd("Home", "b1", "p").execute());
        } finally {
            // Stopped in finally so the @After restart can bind the address again.
            broken.stop(0);
        }
    }
}
