// Stand-in for the configuration web service behind config_credential_url and
// config_credential_url_test, which can't be had here; it is not part of the app. It holds the
// accounts for which OTPs were issued, read from a data file (accounts.tsv beside this folder).
// A GET of /config/ followed by a listed OTP that is not spent answers 200 with that account's
// JSON and spends the OTP; any other OTP answers 404. It prints each request line it serves.
// Runs on the JDK alone: java stubs/server/configserver/ConfigServer.java PORT DATA_FILE
package configserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class ConfigServer {

    private static final String PATH = "/config/";

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), Path.of(args[1]));
    }

    /**
     * Serves the accounts of the data file on localhost:port until the returned server is stopped.
     * Each line of the file: OTP, HINMail, MailServer and Token, separated by tabs; # starts a
     * comment.
     */
    public static HttpServer start(int port, Path dataFile) throws IOException {
        Map<String, String> accounts = new HashMap<>();
        for (String line : Files.readAllLines(dataFile)) {
            String[] fields = line.split("\t");
            if (!line.startsWith("#") && fields.length == 4) {
                accounts.put(fields[0], "{\"HINMail\":" + quote(fields[1]) + ",\"MailServer\":"
                        + quote(fields[2]) + ",\"Token\":" + quote(fields[3]) + "}");
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        // The default executor handles one exchange at a time, so the map needs no lock.
        server.createContext(PATH, exchange -> answer(exchange, accounts));
        server.start();
        System.out.println("Configuration server on http://localhost:" + port + PATH);
        return server;
    }

    private static void answer(HttpExchange exchange, Map<String, String> accounts) throws IOException {
        String otp = exchange.getRequestURI().getPath().substring(PATH.length());
        // A one-time password: the first GET spends it.
        String json = "GET".equals(exchange.getRequestMethod()) ? accounts.remove(otp) : null;
        int status = json != null ? 200 : 404;
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                + exchange.getProtocol() + " -> " + status);
        byte[] body = (json != null ? json : "").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
