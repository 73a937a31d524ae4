// Stand-in for the exchange API, the statement/icon server and the ad server,
// which can't be reached here. JDK only; every answer is built from the data file.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.Properties;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {
    /** The data file, re-read on every request. */
    public static volatile Path data = Paths.get("stubs/host/server-data.properties");

    private static final Pattern BANNER = Pattern.compile("/btce/banner(\\d+)_size[^/]*\\.png");
    private static final Pattern COIN = Pattern.compile("/btce/currencies/[^/]+\\.png");
    private static final AtomicInteger bannerCount = new AtomicInteger();
    private static boolean started;

    private StandInServer() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length > 0) {
            data = Paths.get(args[0]);
        }
        start();
        System.out.println("stand-in listening on 127.0.0.1:80 and :443, data " + data.toAbsolutePath());
        Thread.currentThread().join();
    }

    /** Starts HTTP on 127.0.0.1:80 and HTTPS on 127.0.0.1:443, once per JVM. */
    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        for (HttpServer s : new HttpServer[] {http, https}) {
            s.createContext("/", StandInServer::handle);
            s.setExecutor(Executors.newCachedThreadPool());
            s.start();
        }
        started = true;
    }

    private static Path dir() {
        return Paths.get(System.getProperty("standin.dir", "stubs/host"));
    }

    private static SSLContext sslContext() throws Exception {
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(dir().resolve("server.p12"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        Provider conscrypt = Security.getProvider("Conscrypt");
        SSLContext ctx = conscrypt != null ? SSLContext.getInstance("TLS", conscrypt) : SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Properties p = new Properties();
            try (InputStream in = Files.newInputStream(data)) {
                p.load(in);
            }
            long now = System.currentTimeMillis() / 1000;
            Matcher banner = BANNER.matcher(path);
            if (path.equals("/api/3/info")) {
                // The exchange's info answer also lists each pair's decimal places, price and
                // amount limits and fee; here every pair has only hidden set to 0.
                StringBuilder sb = new StringBuilder("{\"server_time\":").append(now).append(",\"pairs\":{");
                String sep = "";
                for (String key : new TreeSet<>(p.stringPropertyNames())) {
                    if (key.contains("_")) {
                        sb.append(sep).append('"').append(key).append("\":{\"hidden\":0}");
                        sep = ",";
                    }
                }
                send(ex, 200, "application/json; charset=utf-8", text(sb.append("}}")));
            } else if (path.startsWith("/api/3/ticker/")) {
                // The exchange's ticker takes several pairs joined by hyphens in one path and
                // answers for each; here the whole rest of the path is looked up as one key, so
                // such a request gets the error answer unless the data file has that exact key.
                String pair = path.substring("/api/3/ticker/".length());
                String last = pair.contains("_") ? p.getProperty(pair) : null;
                StringBuilder sb = new StringBuilder();
                if (last != null) {
                    // Only last and updated are given, while the exchange's ticker also gives
                    // high, low, average, both volumes and buy and sell prices.
                    sb.append("{\"").append(pair).append("\":{\"last\":").append(last.trim())
                            .append(",\"updated\":").append(now).append("}}");
                } else {
                    String safe = pair.replace("\\", "\\\\").replace("\"", "\\\"");
                    sb.append("{\"success\":0,\"error\":\"Invalid pair name: ").append(safe).append("\"}");
                }
                send(ex, 200, "application/json; charset=utf-8", text(sb));
            } else if (path.equals("/btce/check_banners_statement.php")) {
                send(ex, 200, "text/html; charset=utf-8", text(p.getProperty("statement", "").trim()));
            } else if (COIN.matcher(path).matches()) {
                send(ex, 200, "image/png", Files.readAllBytes(dir().resolve("coin.png")));
            } else if (path.equals("/btce/max_banner_number_script.php")) {
                int banners = Integer.parseInt(p.getProperty("banners", "0").trim());
                if (banners < 1) {
                    send(ex, 404, null, null);
                } else {
                    int n = bannerCount.getAndIncrement() % banners + 1;
                    send(ex, 200, "text/html; charset=utf-8",
                            text(p.getProperty("answer", n + ";" + p.getProperty("click", "").trim() + n).trim()));
                }
            } else if (banner.matches() && Files.isRegularFile(dir().resolve("banner" + banner.group(1) + ".png"))) {
                send(ex, 200, "image/png", Files.readAllBytes(dir().resolve("banner" + banner.group(1) + ".png")));
            } else {
                send(ex, 404, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, null, null);
        } finally {
            ex.close();
        }
    }

    private static byte[] text(CharSequence s) {
        return s.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (type != null) {
            ex.getResponseHeaders().set("Content-Type", type);
        }
        ex.sendResponseHeaders(status, body == null || body.length == 0 ? -1 : body.length);
        if (body != null && body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
