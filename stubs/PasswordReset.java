// Stand-in for the PIN-reset web service that unlock.UnlockHandler calls
// (https://password-reset.example/password.groovy?email=...&pass=...), which can't be had here.
// It answers that request on 127.0.0.1:443 with the key store it is given, and records the mail
// the real service would send: the address and the new PIN, one line a request.
// Run: java stubs/PasswordReset.java KEYSTORE.p12 RECORD-FILE (store password changeit).

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PasswordReset {
    public static void main(String[] args) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[0])) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        Path record = Path.of(args[1]);
        Files.deleteIfExists(record);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/password.groovy", exchange -> {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            String email = query.get("email"), pass = query.get("pass");
            int status = 400;
            if (email != null && pass != null) {
                Files.writeString(record, "to=" + email + " pin=" + pass + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                status = 200;
            }
            byte[] body = (status == 200 ? "sent\n" : "email and pass are needed\n").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.out.println("password-reset stand-in listening on https://127.0.0.1:443, recording to " + record);
    }
}
