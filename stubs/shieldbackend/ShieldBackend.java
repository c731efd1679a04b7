// A local stand-in for the device-signal SDK's backend, for the runs (okhttp's mockwebserver over
// HTTPS, its certificate from okhttp-tls, issued by its own CA named issuerName). Every request
// must carry a valid X-Signature (SHA-256 of its URL, X-Timestamp and the app's secret), else 401.
// GET serves the config JSON it was given (500 while it has none); POST and PUT are kept in
// received and answered 200.
package shieldbackend;

import java.io.Closeable;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

public final class ShieldBackend implements Closeable {
    public final HeldCertificate root;
    public final List<RecordedRequest> received = new CopyOnWriteArrayList<>();
    private final MockWebServer server = new MockWebServer();
    private final String secret;
    private volatile String config;

    public ShieldBackend(String issuerName, String secret) throws IOException {
        this.secret = secret;
        root = new HeldCertificate.Builder().certificateAuthority(0).commonName(issuerName).build();
        HeldCertificate certificate = new HeldCertificate.Builder()
                .signedBy(root)
                .addSubjectAlternativeName("localhost")
                .addSubjectAlternativeName(InetAddress.getByName("localhost").getCanonicalHostName())
                .build();
        server.useHttps(new HandshakeCertificates.Builder()
                .heldCertificate(certificate, root.certificate()).build().sslSocketFactory(), false);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return answer(request);
            }
        });
        server.start();
    }

    public HttpUrl url(String path) {
        return server.url(path);
    }

    public void setConfig(String config) {
        this.config = config;
    }

    private MockResponse answer(RecordedRequest request) {
        String expected = sha256(request.getRequestUrl() + request.getHeader("X-Timestamp") + secret);
        if (!expected.equals(request.getHeader("X-Signature"))) {
            return new MockResponse().setResponseCode(401).setBody("bad signature");
        }
        if ("GET".equals(request.getMethod())) {
            String current = config;
            return current == null
                    ? new MockResponse().setResponseCode(500).setBody("no config to serve")
                    : new MockResponse().setBody(current);
        }
        received.add(request);
        return new MockResponse().setBody("{}");
    }

    private static String sha256(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%064x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void close() throws IOException {
        server.shutdown();
    }
}
