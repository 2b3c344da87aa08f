/*
 * Routes each request by path suffix; unlike Twitter, it checks no OAuth signature or token, so
 * any credentials pass.
 */
package twitter;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Twitter's web service (sign-in and sharing are not rebuilt), on 127.0.0.1:9780,
 * where the twitter4j.* settings of the tests and of ./start point. It answers twitter4j's OAuth
 * steps (request token, the authorisation page, access token) and keeps each status the app
 * posts. The authorisation page stands for a user who approves: it redirects at once to the
 * app's callback with a verifier.
 */
public class TwitterStandIn {

    public static final int PORT = 9780;

    /** The posts received, as their raw request bodies. */
    public final List<String> posts = new ArrayList<>();
    public volatile String screenName = "pilot";

    private HttpServer server;
    private int requests;

    public static TwitterStandIn start() throws IOException {
        TwitterStandIn twitter = new TwitterStandIn();
        twitter.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 0);
        twitter.server.createContext("/", twitter::handle);
        twitter.server.start();
        return twitter;
    }

    public void stop() {
        server.stop(0);
    }

    public List<String> posts() {
        synchronized (posts) {
            return new ArrayList<>(posts);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        byte[] body = readAll(exchange.getRequestBody());
        if (path.endsWith("/oauth/request_token")) {
            int n;
            synchronized (this) {
                n = ++requests;
            }
            reply(exchange, 200, "oauth_token=req-" + n + "&oauth_token_secret=req-secret&oauth_callback_confirmed=true");
        } else if (path.endsWith("/oauth/authorize") || path.endsWith("/oauth/authenticate")) {
            String token = query == null ? "" : query.replaceAll(".*oauth_token=([^&]*).*", "$1");
            exchange.getResponseHeaders().add("Location",
                    "twitterapp://connect?oauth_token=" + token + "&oauth_verifier=verifier-" + token);
            reply(exchange, 302, "");
        } else if (path.endsWith("/oauth/access_token")) {
            // Gives the same access token and user for any request token or verifier, while
            // Twitter rejects a verifier that does not match.
            reply(exchange, 200, "oauth_token=42-access&oauth_token_secret=access-secret&user_id=42&screen_name=" + screenName);
        } else if (path.contains("/statuses/update")) {
            synchronized (posts) {
                posts.add(new String(body, "ISO-8859-1"));
            }
            // The reply's text is always "posted", not the status sent, unlike Twitter, which
            // echoes the posted text.
            reply(exchange, 200, "{\"created_at\":\"Sun Dec 13 10:00:00 +0000 2026\",\"id\":" + (1000 + posts.size())
                    + ",\"id_str\":\"" + (1000 + posts.size()) + "\",\"text\":\"posted\",\"user\":{\"id\":42,\"screen_name\":\""
                    + screenName + "\",\"created_at\":\"Sun Dec 13 10:00:00 +0000 2026\"}}");
        } else {
            reply(exchange, 404, "{\"errors\":[{\"code\":34,\"message\":\"Sorry, that page does not exist\"}]}");
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes("UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        }
        exchange.close();
    }
}
