// Stand-in for every server the app names (its back end's SOAP addresses, later its HTTP APIs):
// an HTTP proxy on 127.0.0.1 that answers itself. Plain requests come in absolute form; https
// comes as CONNECT host:443, then TLS with the build's key pair (target/tls/server.p12, made by
// keytool from pom.xml, trusted by the tests through javax.net.ssl.trustStore). Nothing is
// forwarded anywhere.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Tests: {@code StandInServer.start()} (free port; sets http(s).proxyHost/Port), then
 * {@code StandInServer.store()} to read what the app sent, {@code StandInServer.stop()}.
 * Files: system properties standin.data (default stubs/server-data.json) and standin.keyStore
 * (default target/tls/server.p12, password changeit), relative to the project folder.
 */
public final class StandInServer {

    private static final String[] PROXY_PROPERTIES = {"http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort"};
    private static final char[] KEY_PASSWORD = "changeit".toCharArray();

    private static StandInServer running;

    private final ServerSocket listener;
    private final Store store;
    private final Soap soap;
    private final Http http;
    private final Aws aws;
    private final SSLSocketFactory tls;

    /** An HTTP reply. */
    static final class Response {
        final int status;
        final String contentType;
        final byte[] body;
        /** Further header lines, "Name: value" each. */
        final String[] headers;

        Response(int status, String contentType, byte[] body, String... headers) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
            this.headers = headers;
        }
    }

    private StandInServer(Store store) throws IOException, GeneralSecurityException {
        this.store = store;
        this.soap = new Soap(store);
        this.http = new Http(store);
        this.aws = new Aws(store);
        this.tls = tlsFactory();
        this.listener = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        daemon(() -> {
            while (!listener.isClosed()) {
                try {
                    Socket client = listener.accept();
                    daemon(() -> serve(client, null));
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
    }

    /** Starts the server (once) with the data file and points the JVM's proxy properties at it. */
    public static synchronized int start() throws IOException, GeneralSecurityException {
        if (running == null) {
            running = new StandInServer(Store.load(Paths.get(System.getProperty("standin.data", "stubs/server-data.json"))));
            String port = String.valueOf(running.listener.getLocalPort());
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", port);
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", port);
        }
        return running.listener.getLocalPort();
    }

    /** Stops the server and clears the proxy properties; its data is dropped. */
    public static synchronized void stop() throws IOException {
        if (running != null) {
            running.listener.close();
            running = null;
            for (String property : PROXY_PROPERTIES) {
                System.clearProperty(property);
            }
        }
    }

    /** The running server's data. */
    public static synchronized Store store() {
        return running.store;
    }

    /** Runs the server until the process is stopped. */
    public static void main(String[] args) throws Exception {
        int port = start();
        System.out.println("Stand-in server on 127.0.0.1:" + port + "; run the app's JVM with -Dhttp.proxyHost=127.0.0.1"
                + " -Dhttp.proxyPort=" + port + " -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=" + port
                + " -Djavax.net.ssl.trustStore=target/tls/trust.p12 -Djavax.net.ssl.trustStorePassword=changeit");
        Thread.currentThread().join();
    }

    private static SSLSocketFactory tlsFactory() throws IOException, GeneralSecurityException {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("standin.keyStore", "target/tls/server.p12")))) {
            keys.load(in, KEY_PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, KEY_PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context.getSocketFactory();
    }

    private static void daemon(Runnable task) {
        Thread thread = new Thread(task, "stand-in server");
        thread.setDaemon(true);
        thread.start();
    }

    /** One request on the connection; for CONNECT, one request inside the TLS tunnel. */
    private void serve(Socket connection, String tunnelHost) {
        try (Socket c = connection) {
            c.setSoTimeout(60000);
            InputStream in = c.getInputStream();
            String[] requestLine = readLine(in).split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
            String method = requestLine[0];
            String target = requestLine[1];
            OutputStream out = c.getOutputStream();
            if (method.equals("CONNECT") && tunnelHost == null) {
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                String host = target.substring(0, target.lastIndexOf(':'));
                // Every tunnelled host is answered with the one key pair from the local key store,
                // so the client sees this server's certificate instead of the real host's.
                SSLSocket secure = (SSLSocket) tls.createSocket(c, host, c.getPort(), true);
                secure.setUseClientMode(false);
                // Only one request is served inside the tunnel before both sockets close, whereas
                // a real proxy tunnel passes any number of requests through to the host.
                serve(secure, host);
                return;
            }
            String url = target.startsWith("/") ? "https://" + tunnelHost + target : target;
            if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
                out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
            }
            // The body is read only by Content-Length: a chunked request body is not decoded,
            // unlike an HTTP/1.1 server, and with no Content-Length it is read as empty.
            byte[] body = readBytes(in, Integer.parseInt(headers.getOrDefault("content-length", "0")));
            write(out, dispatch(method, url, headers, body));
        } catch (Exception e) {
            System.err.println("[stand-in server] " + e);
        }
    }

    /** SOAP by its SOAPAction header, the HTTP APIs by their address. */
    private Response dispatch(String method, String url, Map<String, String> headers, byte[] body) throws Exception {
        if (method.equals("POST") && headers.containsKey("soapaction")) {
            return soap.handle(body);
        }
        Response reply = http.handle(url, body);
        if (reply == null) {
            reply = aws.handle(method, url, headers, body);
        }
        if (reply != null) {
            return reply;
        }
        return new Response(404, "text/plain; charset=utf-8", ("No stand-in for " + method + " " + url).getBytes(StandardCharsets.UTF_8));
    }

    private static void write(OutputStream out, Response response) throws IOException {
        // Only 200 and 404 get their standard reason phrases; any other status, such as a 201 or
        // 400, is sent with "Internal Server Error".
        String reason = response.status == 200 ? "OK" : response.status == 404 ? "Not Found" : "Internal Server Error";
        // Connection: close ends the connection after each reply, where an HTTP/1.1 server would
        // normally keep it open for further requests.
        StringBuilder head = new StringBuilder("HTTP/1.1 " + response.status + " " + reason + "\r\nContent-Type: "
                + response.contentType + "\r\nContent-Length: " + response.body.length + "\r\nConnection: close\r\n");
        for (String header : response.headers) {
            head.append(header).append("\r\n");
        }
        head.append("\r\n");
        out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
        out.write(response.body);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b < 0) {
                throw new IOException("connection closed in the request head");
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        return new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    private static byte[] readBytes(InputStream in, int length) throws IOException {
        byte[] bytes = new byte[length];
        for (int read = 0; read < length; ) {
            int n = in.read(bytes, read, length - read);
            if (n < 0) {
                throw new IOException("connection closed in the request body");
            }
            read += n;
        }
        return bytes;
    }
}
