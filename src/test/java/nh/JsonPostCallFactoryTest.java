/*
 * Checks JsonPostCallFactory against a real JDK HttpServer on a free local port. The handler
 * records the method, the Content-Type header and the body before it replies, so once the response
 * body has been read the recorded line can be compared with the exact POST the call made.
 */
package nh;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.Response;

/** The call posts its JSON body as given and hands back the server's reply. */
@RunWith(RobolectricTestRunner.class)
public class JsonPostCallFactoryTest {

    @Test
    public void postsJsonBodyAndReturnsReply() throws Exception {
        AtomicReference<String> received = new AtomicReference<>();
        // Port 0 lets the system pick a free port; the URL below reads the port back from the
        // server.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/status", exchange -> {
            // This is set before the response headers go out, so it holds its value by the time
            // the client has read the reply.
            received.set(exchange.getRequestMethod() + " "
                    + exchange.getRequestHeaders().getFirst("Content-Type") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] reply = "{\"status\":\"SUCCESS\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/status";
            try (Response response = JsonPostCallFactory.getInstance()
                    .newJsonPostCall(url, "{\"orderid\":\"A1\"}").execute()) {
                assertEquals("{\"status\":\"SUCCESS\"}", response.body().string());
            }
            assertEquals("POST application/json; charset=utf-8 {\"orderid\":\"A1\"}", received.get());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }
}
