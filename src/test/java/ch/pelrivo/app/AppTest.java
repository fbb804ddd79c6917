/*
 * Gives every test a fresh MockWebServer on port 8000, which the app reaches through UrlGenerator.
 * It keeps a per-path table of canned responses, filled before or during a test, and a gate that
 * can hold all answers. The app's network results arrive on the main looper, so tests poll with
 * waitFor, which idles that looper between checks.
 */
package ch.pelrivo.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import ch.pelrivo.app.network.UrlGenerator;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Points the app at this machine (UrlGenerator.LOCALHOST) and answers the app server's calls
 * there, each path with the response that the test set for it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Two gebaerdensets and two videosets; the last one has the price "gratis" and no
     * google_kauf_id.
     */
    protected static final String PRODUCTS = "{\"gebaerdensets\": ["
            + "{\"name\": \"Alltag\", \"preis\": \"CHF 5.00\", \"google_kauf_id\": \"set_alltag\"},"
            + "{\"name\": \"Familie\", \"preis\": \"CHF 7.00\", \"google_kauf_id\": \"set_familie\"}],"
            + "\"videosets\": [{\"name\": \"Geschichten\", \"preis\": \"CHF 9.00\", \"google_kauf_id\": \"video_geschichten\"},"
            + "{\"name\": \"Gratis\", \"preis\": \"gratis\"}]}";

    protected final MockWebServer server = new MockWebServer();
    /**
     * Keyed by request path; a later respond for the same path replaces the earlier response.
     */
    private final Map<String, MockResponse> responses = new HashMap<>();
    /** A test that sets a count holds every answer until it counts down. */
    protected volatile CountDownLatch held = new CountDownLatch(0);

    @Before
    public void startServer() throws IOException {
        // A static setting, so it is reset before every test and must be set before the app makes
        // any call.
        UrlGenerator.SERVER = UrlGenerator.LOCALHOST;
        respond("/api/1.1/products", 200, PRODUCTS);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // With the default zero count this returns at once.
                held.await();
                MockResponse response = responses.get(request.getPath());
                // Any path without a response, including a mistyped one, gets 404 instead of
                // hanging.
                return response != null ? response : new MockResponse().setResponseCode(404);
            }
        });
        // The port is fixed, so only one of these servers can run at a time.
        server.start(8000);
    }

    @After
    public void stopServer() throws IOException {
        server.shutdown();
    }

    protected void respond(String path, int code, String body) {
        responses.put(path, new MockResponse().setResponseCode(code).setBody(body));
    }

    /**
     * Runs the main looper until the condition holds, as the app's network callbacks post to it.
     */
    protected static void waitFor(BooleanSupplier condition) {
        // At most 500 rounds with a 10 ms sleep each, about five seconds plus looper work, before
        // the test fails.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }
}
