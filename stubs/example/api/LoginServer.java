// Stand-in for the app's login server at api.example (not to be had here): an HTTPS server (port
// 443, self-signed certificate made by the build) that stores each email sent to login.php that
// looks like an address and answers {"status": true}, else {"status": false}; it also serves the
// bundled banner as the daily notification's remote image. Start it from the project root with
//   java -cp target/classes example.api.LoginServer target/login-server.p12 changeit
package example.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class LoginServer {
    public final List<String> emails = new CopyOnWriteArrayList<>();
    /** When set (only a test sets it), login.php answers this body in place of its JSON, as a
     *  server failing after it has stored the email would. */
    public volatile String answer;
    final HttpsServer server;

    public LoginServer(int port, String keyStore, String password) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            keys.load(in, password.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keys, password.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress(port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/Projects/bible/login.php", exchange -> {
            String query = exchange.getRequestURI().getRawQuery(), email = "";
            for (String param : query == null ? new String[0] : query.split("&"))
                if (param.startsWith("email="))
                    email = URLDecoder.decode(param.substring(6), StandardCharsets.UTF_8);
            boolean valid = email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
            if (valid)
                emails.add(email);
            send(exchange, "application/json", (answer != null ? answer : "{\"status\": " + valid + "}").getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/Projects/bible/notification_image.php", exchange -> send(exchange, "image/png",
                Files.readAllBytes(Paths.get("src/main/res/drawable-nodpi/bible_notif_banner.png"))));
        server.start();
    }

    static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        new LoginServer(443, args[0], args[1]);
        System.out.println("Login server stand-in: https://api.example/Projects/bible/login.php (port 443)");
    }
}
