package youtube;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google's sign-in page that YouTube sharing opens (sign-in is not rebuilt), on
 * 127.0.0.1:9781, where the gd145.youtube.auth.url setting of the tests and of ./start points.
 * The page stands for a user who approves: a browser's GET is redirected at once to the
 * request's redirect_uri with a new access token after "#"; any other request gets the page.
 */
public class SignInStandIn {

    public static final int PORT = 9781;

    /** The access tokens handed out, in order. */
    public final List<String> tokens = new ArrayList<>();

    private HttpServer server;

    public static SignInStandIn start() throws IOException {
        SignInStandIn signIn = new SignInStandIn();
        signIn.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 0);
        signIn.server.createContext("/", signIn::handle);
        signIn.server.start();
        return signIn;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        exchange.getRequestBody().readAllBytes();
        String query = exchange.getRequestURI().getRawQuery();
        String redirect = null;
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("redirect_uri=")) {
                redirect = URLDecoder.decode(pair.substring("redirect_uri=".length()), "UTF-8");
            }
        }
        byte[] page = "<html><body>Sign in to share on YouTube</body></html>".getBytes("UTF-8");
        if ("GET".equals(exchange.getRequestMethod()) && redirect != null) {
            String token;
            synchronized (tokens) {
                token = "yt-token-" + (tokens.size() + 1);
                tokens.add(token);
            }
            // No expires_in or state goes back here; Google's implicit flow adds expires_in and
            // echoes state.
            exchange.getResponseHeaders().add("Location", redirect + "#access_token=" + token + "&token_type=Bearer");
            exchange.sendResponseHeaders(302, -1);
        } else {
            exchange.sendResponseHeaders(200, page.length);
            OutputStream out = exchange.getResponseBody();
            out.write(page);
            out.close();
        }
        exchange.close();
    }
}
