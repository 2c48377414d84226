/*
 * Stand-in for the password-recovery server that the app's SetPasswordActivity and
 * ForgotPasswordActivity call; the real one cannot be had. It answers
 * GET /androidpassword/password.cshtml with the query parameters mode, app_id, email and, for
 * mode 0, password:
 *   mode 0 keeps the password for that email and app and mails it there;
 *   mode 1 mails the kept password to that email.
 * Replies: "0" done, "1" email not valid or unknown, "2" password not valid, "3" mode not valid.
 * "Mailing" appends the message to the mail file it names at start. What it keeps lives as long
 * as the process.
 *
 * Run: java stubs/password-server/passwordserver/PasswordServer.java [port] [mail file]
 * (defaults 8089 and password-server-mail.txt); it listens on 127.0.0.1 only.
 */
package passwordserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public class PasswordServer {

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    private final Path mailFile;

    public PasswordServer(Path mailFile) {
        this.mailFile = mailFile;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path mail = Paths.get(args.length > 1 ? args[1] : "password-server-mail.txt").toAbsolutePath();
        start(port, mail);
        System.out.println("Password server on http://127.0.0.1:" + port + "/, mail goes to " + mail);
    }

    public static HttpServer start(int port, Path mailFile) throws IOException {
        PasswordServer passwordServer = new PasswordServer(mailFile);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/androidpassword/password.cshtml", exchange -> {
            byte[] reply = passwordServer.handle(parseQuery(exchange.getRequestURI().getRawQuery()))
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(reply);
            }
        });
        server.start();
        return server;
    }

    /**
     * Computes the reply to one request and does what it says.
     */
    public synchronized String handle(Map<String, String> query) throws IOException {
        String email = query.getOrDefault("email", "");
        String key = query.getOrDefault("app_id", "") + "/" + email.toLowerCase();
        String mode = query.getOrDefault("mode", "");
        if (mode.equals("0")) {
            if (!EMAIL.matcher(email).matches()) return "1";
            String password = query.getOrDefault("password", "");
            if (password.isEmpty()) return "2";
            passwords.put(key, password);
            mail(email, "Your password is: " + password);
            return "0";
        }
        if (mode.equals("1")) {
            String password = passwords.get(key);
            if (!EMAIL.matcher(email).matches() || password == null) return "1";
            mail(email, "Your password is: " + password);
            return "0";
        }
        return "3";
    }

    private void mail(String to, String text) throws IOException {
        Files.writeString(mailFile, "To: " + to + "\n" + text + "\n\n", StandardCharsets.UTF_8,
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }
}
