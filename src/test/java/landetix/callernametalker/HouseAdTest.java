/*
 * Checks, under Robolectric, the house ad on CallOptions. One test serves files from
 * stubs/adserver through a local HTTP server bound to the host and port of ad_server_url, then
 * checks the filled ad slot and where its button leads. The other runs with no server at all and
 * expects the ad slot to stay empty while the screen keeps working.
 */
package landetix.callernametalker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/** The app's own ads, from the stand-in ad server in stubs/adserver at the ad_server_url setting. */
@RunWith(RobolectricTestRunner.class)
public class HouseAdTest {

    @Test
    public void adFromTheServerIsShownAndItsButtonOpensTheLink() throws Exception {
        URI base = URI.create(RuntimeEnvironment.getApplication().getString(R.string.ad_server_url));
        HttpServer server = HttpServer.create(new InetSocketAddress(base.getHost(), base.getPort()), 0);
        server.createContext("/", exchange -> {
            // The request path is appended to stubs/adserver, so the ad JSON and any image link
            // relative to it resolve to files there.
            Path file = Paths.get("stubs/adserver", exchange.getRequestURI().getPath());
            byte[] body = Files.readAllBytes(file);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            final CallOptions options = Robolectric.buildActivity(CallOptions.class).setup().get();
            final LinearLayout slot = (LinearLayout) options.findViewById(R.id.adview);
            // The ad arrives after setup returns, so the test idles the looper until the slot has
            // a child view.
            TestSupport.idleUntil(() -> slot.getChildCount() > 0);
            assertEquals("Flash Alerts", ((TextView) slot.findViewById(R.id.native_ad_title)).getText().toString());
            assertEquals("Blink the camera light on every call.", ((TextView) slot.findViewById(R.id.native_ad_body)).getText().toString());
            Button button = (Button) slot.findViewById(R.id.native_ad_call_to_action);
            assertEquals("Get it", button.getText().toString());

            button.performClick();
            Intent link = shadowOf(options).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, link.getAction());
            assertEquals("https://example.com/flash-alerts", link.getDataString());
        } finally {
            // Stopping in finally keeps a failed assertion from leaving the port bound for later
            // tests.
            server.stop(0);
        }
    }

    @Test
    public void withNoServerTheScreenRetriesOnceAndStillWorks() throws Exception {
        final CallOptions options = Robolectric.buildActivity(CallOptions.class).setup().get();
        // The loader's type turning to "1" marks the single retry; the sleep and the final idle
        // then let that retry fail and deliver its answer.
        TestSupport.idleUntil(() -> "1".equals(options.adLoader.type));
        Thread.sleep(300);
        TestSupport.idleUntil(() -> true);
        // After both attempts fail the slot stays empty, and the check box below still stores its
        // value.
        assertEquals(0, ((LinearLayout) options.findViewById(R.id.adview)).getChildCount());
        options.callerNameCheckBox.performClick();
        assertTrue(TestSupport.prefs().getBoolean("callername", false));
    }
}
