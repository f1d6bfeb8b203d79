/*
 * Sends HTTP requests to one server that Main.start(0) launches on the first call. That server is
 * shared by every later test in the JVM. Each response comes back as its status code plus the body
 * parsed as JSON.
 */
package support;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.solnetro.Main;

/**
 * Calls the routes of one server that Main starts on a free port for all tests.
 */
public class Api {
    private static HttpServer server;
    private static final HttpClient client = HttpClient.newHttpClient();

    public record Answer(int status, JsonNode json) {
    }

    /**
     * The method is synchronized so that tests running at the same moment start only one server.
     * Port 0 lets the system choose a free port, which is read back from the server's address.
     */
    private static synchronized String base() throws Exception {
        if (server == null) {
            server = Main.start(0);
        }
        return "http://localhost:" + server.getAddress().getPort();
    }

    public static Answer get(String pathAndQuery) throws Exception {
        return send(HttpRequest.newBuilder(URI.create(base() + pathAndQuery)).GET());
    }

    public static Answer post(String pathAndQuery, String json) throws Exception {
        return send(HttpRequest.newBuilder(URI.create(base() + pathAndQuery)).POST(HttpRequest.BodyPublishers.ofString(json)));
    }

    private static Answer send(HttpRequest.Builder request) throws Exception {
        HttpResponse<String> response = client.send(request.build(), HttpResponse.BodyHandlers.ofString());
        // The body must be JSON; any other body makes readTree throw, and the status code is then
        // lost.
        return new Answer(response.statusCode(), new ObjectMapper().readTree(response.body()));
    }
}
