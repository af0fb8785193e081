/*
 * Tests HttpHelper against a local HttpServer set up as the HTTP proxy, so requests addressed to
 * the remote host arrive here with their full URL. handle records the method, URI, content type
 * and body of the latest request and answers with `reply`. It fails the first `errorReplies`
 * requests with status 500. The callback stores either the parsed JSON or the exception and
 * releases a one-count latch, and await blocks on it for up to ten seconds before the assertions
 * read the recorded request.
 */
package com.sdk.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sdk.exception.ApiException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {

    private HttpServer server;
    private String method;
    private String uri;
    private String body;
    private String contentType;
    /**
     * Default reply: a JSON object with code 0 and msg ok.
     */
    private String reply = "{\"code\":0,\"msg\":\"ok\"}";
    /**
     * Number of leading requests answered with 500; it is decremented on every request, so it goes
     * negative afterwards and later replies stay 200.
     */
    private int errorReplies;

    private Object result;
    /**
     * A fresh latch per test, since JUnit makes a new instance for each test method.
     */
    private final CountDownLatch done = new CountDownLatch(1);

    private final HttpHelper.Callback<JSONObject> callback = new HttpHelper.Callback<JSONObject>() {
        @Override
        public void onError(Exception e) {
            result = e;
            done.countDown();
        }

        @Override
        public <T> void onSuccess(T t) {
            result = t;
            done.countDown();
        }
    };

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back for the proxy setting.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        // Plain-HTTP requests go through the proxy named by these properties, which is how they
        // reach this server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @After
    public void stopServer() {
        // Cleared so that later tests connect directly again.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws java.io.IOException {
        method = exchange.getRequestMethod();
        // Through a proxy the request line carries the absolute URL, so uri includes the scheme
        // and host.
        uri = exchange.getRequestURI().toString();
        contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        // A length of -1 tells HttpServer there is no body, so the write of an empty array below
        // sends nothing.
        exchange.sendResponseHeaders(errorReplies-- > 0 ? 500 : 200, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private Object await() throws InterruptedException {
        // Fails the test if no callback arrives within ten seconds; otherwise returns the JSON or
        // the exception.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return result;
    }

    @Test
    public void getSendsEncodedParametersAndHandsTheJsonOver() throws Exception {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("name", "张三");
        // The empty value, TIMEOUT and PATH are not sent as query parameters; PATH is appended to
        // the default host instead.
        params.put("empty", "");
        params.put("TIMEOUT", "5000");
        params.put("PATH", "user/Info");
        HttpHelper.executeAsync(HttpHelper.HttpMethod.GET, params, callback);
        assertEquals("ok", ((JSONObject) await()).getString("msg"));
        assertEquals("GET", method);
        // Only name remains, percent-encoded as UTF-8.
        assertEquals("http://api.gameservice.example/user/Info?name=%E5%BC%A0%E4%B8%89", uri);
    }

    @Test
    public void postSendsTheParametersInTheBodyWithoutSystemKeys() throws Exception {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("userId", "u1");
        params.put("money", "1.5");
        // HOST overrides the default base address, and like PATH it never appears in the body.
        params.put("HOST", "http://api.gameservice.example/");
        params.put("PATH", "Pay/Draw");
        HttpHelper.executeAsync(HttpHelper.HttpMethod.POST, params, callback);
        assertEquals(0, ((JSONObject) await()).getInt("code"));
        assertEquals("POST", method);
        assertEquals("http://api.gameservice.example/Pay/Draw", uri);
        // The remaining pairs are form-encoded in insertion order, which LinkedHashMap keeps.
        assertEquals("userId=u1&money=1.5", body);
    }

    @Test
    public void aGetRefusedOnceIsRetriedAtTheSameAddress() throws Exception {
        // The first attempt gets a 500, so success shows a second request was sent, and the
        // recorded URI shows it went to the same address.
        errorReplies = 1;
        Map<String, String> params = new LinkedHashMap<>();
        params.put("name", "a");
        params.put("PATH", "user/Info");
        HttpHelper.executeAsync(HttpHelper.HttpMethod.GET, params, callback);
        assertEquals("ok", ((JSONObject) await()).getString("msg"));
        assertEquals("http://api.gameservice.example/user/Info?name=a", uri);
    }

    @Test
    public void aRequestWithoutParametersRefusedOnceIsRetried() throws Exception {
        errorReplies = 1;
        // A null map is accepted, and the retry still happens.
        HttpHelper.executeAsync(HttpHelper.HttpMethod.POST, null, callback);
        assertEquals("ok", ((JSONObject) await()).getString("msg"));
    }

    @Test
    public void anEmptyReplyIsAnError() throws Exception {
        // An empty body with status 200 is reported through onError as an ApiException.
        reply = "";
        Map<String, String> params = new LinkedHashMap<>();
        params.put("PATH", "GetConfig");
        HttpHelper.executeAsync(HttpHelper.HttpMethod.GET, params, callback);
        assertTrue(await() instanceof ApiException);
    }

    @Test
    public void uploadSendsTheFileAsMultipart() throws Exception {
        File file = File.createTempFile("photo", ".jpg");
        Files.write(file.toPath(), "JPEGDATA".getBytes(StandardCharsets.UTF_8));
        Map<String, String> params = new LinkedHashMap<>();
        params.put("userId", "u1");
        // upload takes the path as an argument, and the parameters travel as form fields next to
        // the file part.
        HttpHelper.upload(file, params, "Upload/File", callback);
        assertTrue(await() instanceof JSONObject);
        assertEquals("http://api.gameservice.example/Upload/File", uri);
        assertTrue(contentType.startsWith("multipart/form-data"));
        assertTrue(body.contains("name=\"userId\"") && body.contains("u1"));
        assertTrue(body.contains("filename=\"" + file.getName() + "\"") && body.contains("JPEGDATA"));
        // No PATH key is sent among the parts.
        assertFalse(body.contains("PATH"));
    }
}
