// Stand-in for the app's backend (the JSON API under /v1/, see Api) and for its media file store
// (Aliyun OSS, see FileStore), which can't be had here. It answers every host name: the JVM's
// http/https proxy settings send the app's calls here unchanged.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * One port takes plain http requests (absolute URIs, as a proxy gets them) and CONNECT tunnels,
 * which it answers with TLS under a certificate for the https hosts the app names. Both are
 * handed on to one in-process HttpServer; every answer closes its connection, so the front
 * sees one request line per connection and percent-encodes the characters a URI refuses.
 */
public final class Backend {

    /** The https hosts that the app's URLs name: the certificate covers these. */
    static final String[] HTTPS_HOSTS = {"api.app.example", "api.doodlemap.example", "api.example",
            "api.rankapp.example", "api.server.example", "api.service.example", "api.stepapp.example",
            "api.stepfriends.example", "api.stepgame.example", "api.stride.example", "api.trailpost.example",
            "api.walkgame.example", "api.walkgroup.example", "app.albumhost.example", "app.albumservice.example",
            "app.backend.example", "app.example", "app.friends-app.example", "app.graffiti-api.example",
            "app.graffiti-map.example", "app.graffiti.example", "app.graffmap.example", "app.keeboo.cn",
            "app.mapnotes.example", "app.roam.example", "app.routes.example", "app.sample.example",
            "app.server.example", "app.service.example", "app.stepapp.example", "app.stepcount.example",
            "app.stepfriends.example", "app.stepgame.example", "app.stepmap.example", "app.stepservice.example",
            "app.walkapp.example", "app.walkmap.example", "app.walkroute.example", "service.example",
            "www.updates.example", "www.walkrace.example"};
    private static final char[] PASSWORD = "stand-in".toCharArray();

    public final Api api = new Api();
    public final FileStore files = new FileStore();
    private final ExecutorService threads = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stand-in");
        t.setDaemon(true);
        return t;
    });
    private final ServerSocket front;
    /** The connections open at the front, and when the last one closed. */
    private final AtomicInteger open = new AtomicInteger();
    private volatile long lastClosed;
    private final HttpServer inner;
    private final SSLSocketFactory tls;
    final File trustStore;

    private Backend(int port) throws Exception {
        File dir = Files.createTempDirectory("stand-in").toFile();
        dir.deleteOnExit();
        SSLContext server = certificate(dir);
        tls = server.getSocketFactory();
        trustStore = new File(dir, "trust.p12");
        trustStore.deleteOnExit();
        InetAddress loopback = InetAddress.getLoopbackAddress();
        inner = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        inner.createContext("/", this::handle);
        inner.setExecutor(threads);
        threads.submit(inner::start).get(); // its dispatcher thread is a daemon, like the thread that starts it
        front = new ServerSocket(port, 50, loopback);
        threads.execute(() -> {
            while (!front.isClosed()) {
                try {
                    Socket client = front.accept();
                    client.setTcpNoDelay(true);
                    threads.execute(() -> accept(client));
                } catch (IOException e) {
                    // closed
                }
            }
        });
    }

    /** The port that takes http requests and https CONNECT tunnels. */
    public int port() {
        return front.getLocalPort();
    }

    /**
     * Runs the stand-in in this JVM on a free port and points the JVM's http and https proxy
     * settings and its trust store at it.
     */
    public static Backend start() {
        Backend backend;
        try {
            backend = new Backend(0);
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
        backend.use();
        return backend;
    }

    /**
     * Points the JVM's http and https proxy settings and its trust store at this stand-in (again:
     * another one started in the same JVM, by another class loader, may have taken them).
     */
    public void use() {
        try {
            String port = String.valueOf(port());
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", port);
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", port);
            System.setProperty("javax.net.ssl.trustStore", trustStore.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            // the default SSL context may predate the trust store setting, and under Robolectric it is Conscrypt's,
            // which doesn't read it: https clients that use the defaults get one trusting the certificate
            KeyStore trust = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(trustStore)) {
                trust.load(in, PASSWORD);
            }
            TrustManagerFactory trusted = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trusted.init(trust);
            SSLContext client = SSLContext.getInstance("TLS");
            client.init(null, trusted.getTrustManagers(), null);
            SSLContext.setDefault(client);
            HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server's settings not taken", e);
        }
    }

    /**
     * Waits until no connection has been open for that many milliseconds (ten seconds at most):
     * the calls that clients have under way, and those they make right after, are answered.
     */
    public void quiet(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && (open.get() > 0 || System.currentTimeMillis() - lastClosed < millis)) {
            Thread.sleep(10);
        }
    }

    public void stop() {
        try {
            front.close();
        } catch (IOException e) {
            // already closed
        }
        inner.stop(0);
        threads.shutdownNow();
    }

    /** {@code java server.Backend [port]}: serves on that port (8080 if none) until killed. */
    public static void main(String[] args) throws Exception {
        Backend backend = new Backend(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stand-in server on 127.0.0.1:" + backend.port() + "; run the app with -Dhttp.proxyHost=127.0.0.1"
                + " -Dhttp.proxyPort=" + backend.port() + " -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=" + backend.port()
                + " -Djavax.net.ssl.trustStore=" + backend.trustStore + " -Djavax.net.ssl.trustStorePassword=" + new String(PASSWORD));
        Thread.currentThread().join();
    }

    /** Makes a key and certificate with the JDK's keytool, and a trust store holding the certificate. */
    private SSLContext certificate(File dir) throws Exception {
        File keys = new File(dir, "keys.p12");
        keys.deleteOnExit();
        StringBuilder names = new StringBuilder("SAN=dns:localhost");
        for (String host : HTTPS_HOSTS) {
            names.append(",dns:").append(host);
        }
        String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "stand-in", "-keyalg", "EC",
                "-groupname", "secp256r1", "-sigalg", "SHA256withECDSA", "-dname", "CN=stand-in", "-ext", names.toString(),
                "-validity", "3650", "-storetype", "PKCS12", "-keystore", keys.getPath(),
                "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD))
                .redirectErrorStream(true).start();
        String output = new String(readAll(process.getInputStream()), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IOException("keytool failed: " + output);
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keys)) {
            store.load(in, PASSWORD);
        }
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("stand-in", store.getCertificate("stand-in"));
        try (OutputStream out = new FileOutputStream(new File(dir, "trust.p12"))) {
            trust.store(out, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(store, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }

    private void accept(Socket client) {
        open.incrementAndGet();
        try {
            InputStream in = client.getInputStream();
            String line = readLine(in);
            String headers = "";
            if (line.startsWith("CONNECT ")) {
                while (!readLine(in).isEmpty()) {
                    // the tunnel's headers
                }
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                client.getOutputStream().flush();
                SSLSocket secure = (SSLSocket) tls.createSocket(client, "localhost", client.getPort(), true);
                secure.setUseClientMode(false);
                client = secure;
                line = readLine(client.getInputStream());
                headers = "X-Forwarded-Proto: https\r\n";
            }
            relay(client, line, headers);
        } catch (Exception | Error e) {
            close(client);
        } finally {
            lastClosed = System.currentTimeMillis();
            open.decrementAndGet();
        }
    }

    /** Sends the (mended) request line, the headers that the front adds, and then the rest of the connection to the inner server. */
    private void relay(Socket client, String line, String headers) throws IOException {
        Socket server = new Socket(InetAddress.getLoopbackAddress(), inner.getAddress().getPort());
        server.setTcpNoDelay(true);
        server.getOutputStream().write((encodeTarget(line) + "\r\n" + headers).getBytes(StandardCharsets.ISO_8859_1));
        threads.execute(() -> pipe(client, server));
        pipe(server, client);
    }

    private static void pipe(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                out.flush();
            }
        } catch (IOException e) {
            // the other side closed
        }
        close(from);
        close(to);
    }

    private static void close(Socket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    /** Percent-encodes what java.net.URI refuses in a request target (quotes, spaces, braces, raw bytes). */
    static String encodeTarget(String line) {
        int first = line.indexOf(' ');
        int last = line.lastIndexOf(' ');
        if (first < 0 || last <= first) {
            return line;
        }
        StringBuilder out = new StringBuilder(line.substring(0, first + 1));
        for (int i = first + 1; i < last; i++) {
            char c = line.charAt(i);
            boolean escape = c == '%' && !(i + 2 < last && isHex(line.charAt(i + 1)) && isHex(line.charAt(i + 2)));
            if (!escape && c > ' ' && c < 127 && "\"<>\\^`{|}".indexOf(c) < 0) {
                out.append(c);
            } else {
                out.append('%').append(Character.toUpperCase(Character.forDigit(c >> 4 & 15, 16)))
                        .append(Character.toUpperCase(Character.forDigit(c & 15, 16)));
            }
        }
        return out.append(line.substring(last)).toString();
    }

    private static boolean isHex(char c) {
        return Character.digit(c, 16) >= 0;
    }

    /** One line of ISO-8859-1 text without its line end, read a byte at a time so nothing after it is taken. */
    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int b;
        while ((b = in.read()) >= 0 && b != '\n') {
            if (b != '\r') {
                line.append((char) b);
            }
        }
        if (b < 0 && line.length() == 0) {
            throw new IOException("connection closed");
        }
        return line.toString();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Request request = new Request(exchange);
            String path = request.path;
            if ((path.startsWith("/v1/") || path.startsWith("/download/")) && !"https".equals(request.header("X-Forwarded-Proto"))) {
                synchronized (api) {
                    api.cleartext.add(request.method + " " + path);
                }
            }
            if (path.startsWith("/v1/")) {
                request.send(200, "application/json", api.serve(request));
            } else if (path.startsWith("/activepage/")) {
                request.send(200, "text/html", api.page(request));
            } else {
                files.serve(request);
            }
        } catch (Exception e) {
            e.printStackTrace();
            exchange.getResponseHeaders().set("Connection", "close");
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }
}
