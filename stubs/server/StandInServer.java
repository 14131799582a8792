package server;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Stand-in for the reader app's site server, which can't be had: every request of the app
 * (account, store, shelf, reading and purchase, barrage, comments, donations, comics, bundles,
 * cards, missions, monthly VIP, payment records, messages, feedback, the chat bot's outside
 * service, dialogue novels, web pages and images) under one address, the app's
 * {@code Constants.SERVER} (system property {@code reader.server}, default
 * {@code http://localhost:8790}). State lives in memory, seeded from {@code server/seed.json}.
 * The SMS codes it "sends" are printed to its log. Orders for Alipay, WeChat pay and H5 pay are
 * made and stay unpaid: nothing here marks an order paid.
 */
public final class StandInServer {

    public static final int DEFAULT_PORT = 8790;
    /** Name of the session cookie set at login. */
    static final String SESSION = "sid";

    private static final String PRIVATE_KEY = "MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgEAAoGBAIyWYFn3bEld8c6T3OHowfPFX9cFJh3iZ6ga5K9/k5g2cFkQNCdiJ+OWUdk8x2LaQQyOq6ZVdqXri2pTGYdPRpGhyFQh5+lNoAVEPV645Po7D64dWHQgblw7vInFVjGLZIdNzgeEpfPrP9wB7EAxGIpDC7LODa3SYNnuUavaiq7fAgMBAAECgYAV2/PTSUNPDQpiAl+fyJ8PlirWtfg9QUy4uKXCG+YJDr3dO0XAseRd4KuNSYP+/MyMdUp/LF6sYbllqNIZVdw035+RymxYuhyauw7aT+oLdTDwind0cXeKoHDH+1AnUmxdrl8zk38WHu3/Fvk+hDvZT1k8DZdncgQYFngsR0EYUQJBAJI8iyqQE+4KO/WXGFV1RZhxY+f0oKTPaexPO/x6iUe+0pLeLQBsZW2FLxZ3zvaFmBpZxPu+pdfctRZZzaVVVZ0CQQD2HFsHkaMQ98s5m3ASogRX8Zp3HGeVPxN4/qcrL0zAxBoOeQZQGpCZ3RfRRMW0Ty0qyqorqJex33zCQXVpE8urAkEAjXxmaVfc8IKWYJc/w+8i1stejh3xD4ReR3Sh5TXpfLDzq4WqpK47tCsX0/U3GO1IrLYOEEP00VWJH4bjoQNfQQJAc4BpREsYMW1ppfaKCWSaDz/nE0F0Z3m7xMwWXlELf2hJJkOsL8nX1S4K8H6LHo0OEIgehvDPiH3vSid4V8EfkwJARCilNevfiHGZ3yoFS45wS5gV8KSaoY7cBhBX9KIZWvpkRCp6TaKuOs1YEM9Whd04eIo8cXj0dc7qmlJZTl+KOg==";

    interface Api {
        Object handle(Req r) throws Exception;
    }

    /** An HTML answer. */
    static final class Html {
        final String text;

        Html(String title, String body) {
            text = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                    + "<title>" + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
        }
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final Api api;

        Route(String method, String regex, Api api) {
            this.method = method;
            this.pattern = Pattern.compile(regex);
            this.api = api;
        }
    }

    private static final List<Route> ROUTES = new ArrayList<>();
    private static HttpServer running;
    static Store store;

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("[server] stand-in server on http://localhost:" + port);
    }

    /** Starts the server on port (0 = any free one) and returns its port; a second call reuses it. */
    public static synchronized int start(int port) throws IOException {
        if (running == null) {
            System.setProperty("java.awt.headless", "true");
            store = new Store();
            AccountRoutes.add();
            BookRoutes.add();
            SocialRoutes.add();
            ComicRoutes.add();
            ShopRoutes.add();
            MiscRoutes.add();
            HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
            server.createContext("/", StandInServer::serve);
            server.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "stand-in-server");
                t.setDaemon(true);
                return t;
            }));
            server.start();
            running = server;
        }
        return running.getAddress().getPort();
    }

    /** The SMS code last sent to a phone number (the same code the log shows). */
    public static String sentCode(String mobile) {
        synchronized (store) {
            return store.smsCodes.get(mobile);
        }
    }

    static void on(String method, String regex, Api api) {
        ROUTES.add(new Route(method, regex, api));
    }

    private static void serve(HttpExchange ex) throws IOException {
        Object out = null;
        try {
            Req r = new Req(ex);
            for (Route route : ROUTES) {
                Matcher m = route.pattern.matcher(r.path);
                if ((route.method == null || route.method.equals(r.method)) && m.matches()) {
                    r.m = m;
                    synchronized (store) {
                        r.user = store.users.get(store.sessions.get(r.cookies.get(SESSION)));
                        out = route.api.handle(r);
                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            out = Store.fail("500", "服务器内部错误");
        }
        byte[] body;
        String type;
        if (out instanceof JsonElement) {
            body = out.toString().getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        } else if (out instanceof Html) {
            body = ((Html) out).text.getBytes(StandardCharsets.UTF_8);
            type = "text/html; charset=utf-8";
        } else if (out instanceof byte[]) {
            body = (byte[]) out;
            type = "image/png";
        } else {
            body = "not found".getBytes(StandardCharsets.UTF_8);
            type = "text/plain";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(out == null ? 404 : 200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** One request: path groups, query and form parameters (URL-encoded or multipart), cookies, user. */
    static final class Req {
        final HttpExchange ex;
        final String method, path, base;
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> cookies = new HashMap<>();
        Matcher m;
        Store.User user;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            base = "http://" + (host != null ? host : "localhost:" + ex.getLocalAddress().getPort());
            form(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.startsWith("multipart/")) {
                multipart(body, "--" + ct.substring(ct.indexOf("boundary=") + 9).replace("\"", ""));
            } else {
                form(new String(body, StandardCharsets.UTF_8));
            }
            List<String> cookieHeaders = ex.getRequestHeaders().get("Cookie");
            if (cookieHeaders != null) {
                for (String header : cookieHeaders) {
                    for (String pair : header.split(";")) {
                        int eq = pair.indexOf('=');
                        if (eq > 0) {
                            cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                        }
                    }
                }
            }
        }

        private void form(String s) throws IOException {
            if (s == null || s.isEmpty()) {
                return;
            }
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }

        private void multipart(byte[] body, String boundary) {
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : all.split(Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
                if (split < 0 || !name.find()) {
                    continue;
                }
                String value = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
                byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
                if (part.substring(0, split).contains("filename=")) {
                    files.put(name.group(1), bytes);
                } else {
                    params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
                }
            }
        }

        String p(String name) {
            return params.get(name);
        }

        int i(String name, int def) {
            try {
                return Integer.parseInt(params.get(name).trim());
            } catch (Exception e) {
                return def;
            }
        }

        boolean b(String name) {
            return "true".equals(params.get(name));
        }

        /** Path group n as a number. */
        int g(int n) {
            return Integer.parseInt(m.group(n));
        }

        void setCookie(String name, String value) {
            ex.getResponseHeaders().add("Set-Cookie", name + "=" + value + "; Path=/");
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Decrypts a value the app's RSACodeHelper encrypted; null when it does not decrypt. */
    static String rsa(String value) {
        if (value == null) {
            return null;
        }
        try {
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(value.replace(' ', '+'))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Chapter text as the app's JNIUtil.decryptContent reads it: DES/ECB/PKCS5Padding keyed by the
     * chapter id padded with trailing zeros to 8 characters (first 8 bytes), then Base64.
     */
    static String des(String text, int chapterId) throws Exception {
        StringBuilder key = new StringBuilder(String.valueOf(chapterId));
        while (key.length() < 8) {
            key.append('0');
        }
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key.toString().getBytes(StandardCharsets.US_ASCII), 8), "DES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** Lowercase hex MD5 of the UTF-8 text. */
    static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** A solid placeholder image, its colour taken from the path; digits drawn as blocks when given. */
    static byte[] png(String path, int w, int h, String digits) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int rgb = digits != null ? 0x303a58 : 0x404040 | (path.hashCode() & 0xbfbfbf);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        // 3x5 block digits, one bit per block, rows top to bottom
        int[] font = {0x7b6f, 0x2492, 0x73e7, 0x73cf, 0x5bc9, 0x79cf, 0x79ef, 0x7249, 0x7bef, 0x7bcf};
        for (int d = 0; digits != null && d < digits.length(); d++) {
            int glyph = font[digits.charAt(d) - '0'];
            for (int bit = 0; bit < 15; bit++) {
                if ((glyph >> (14 - bit) & 1) == 1) {
                    for (int y = 0; y < 4; y++) {
                        for (int x = 0; x < 4; x++) {
                            img.setRGB(8 + d * 16 + (bit % 3) * 4 + x, 8 + (bit / 3) * 4 + y, 0xffffff);
                        }
                    }
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
