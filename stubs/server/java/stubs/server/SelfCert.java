// Stand-in (stubs/server): the IM server replacement's own TLS identity. It makes a self-signed RSA
// certificate whose subject is "CN=<peer name>" (the name the app's TlsContextFactory looks for in the
// subject) with localhost and 127.0.0.1 as alternative names (OkHttp and HttpURLConnection check those),
// and writes a PKCS#12 trust store holding it, for javax.net.ssl.trustStore. The JDK has no public API
// that makes a certificate, and Bouncy Castle is only on the test class path, so the few DER structures
// of an X.509 v3 certificate are written here and signed with java.security.
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public final class SelfCert {
    public static final char[] PASSWORD = "changeit".toCharArray();
    public final KeyPair keyPair;
    public final X509Certificate certificate;
    /** The last trust store written. */
    public File trustStore;

    public SelfCert(String peerName) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keyPair = generator.generateKeyPair();
        byte[] sha256WithRsa = seq(oid(1, 2, 840, 113549, 1, 1, 11), new byte[]{5, 0});
        byte[] name = seq(tlv(0x31, seq(oid(2, 5, 4, 3), tlv(0x0C, peerName.getBytes(StandardCharsets.UTF_8)))));
        long now = System.currentTimeMillis();
        byte[] validity = seq(time(new Date(now - 86_400_000L)), time(new Date(now + 3650L * 86_400_000L)));
        byte[] altNames = seq(tlv(0x82, "localhost".getBytes(StandardCharsets.US_ASCII)), tlv(0x87, new byte[]{127, 0, 0, 1}));
        byte[] extensions = tlv(0xA3, seq(seq(oid(2, 5, 29, 17), tlv(0x04, altNames))));
        byte[] tbs = seq(tlv(0xA0, tlv(0x02, new byte[]{2})), tlv(0x02, BigInteger.valueOf(now).toByteArray()),
                sha256WithRsa, name, validity, name, keyPair.getPublic().getEncoded(), extensions);
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(keyPair.getPrivate());
        signer.update(tbs);
        byte[] signature = signer.sign();
        byte[] bits = new byte[signature.length + 1];
        System.arraycopy(signature, 0, bits, 1, signature.length);
        byte[] der = seq(tbs, sha256WithRsa, tlv(0x03, bits));
        certificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
    }

    /** Writes a PKCS#12 store that trusts this certificate (password "changeit"). */
    public File writeTrustStore(File file) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setCertificateEntry("im-server", certificate);
        try (OutputStream out = new FileOutputStream(file)) {
            store.store(out, PASSWORD);
        }
        trustStore = file;
        return file;
    }

    private static byte[] time(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return tlv(0x17, format.format(date).getBytes(StandardCharsets.US_ASCII));
    }

    private static byte[] oid(int... arcs) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(arcs[0] * 40 + arcs[1]);
        for (int i = 2; i < arcs.length; i++) {
            int arc = arcs[i];
            int shift = 28;
            while (shift > 0 && (arc >>> shift) == 0) shift -= 7;
            for (; shift > 0; shift -= 7) out.write(0x80 | ((arc >>> shift) & 0x7F));
            out.write(arc & 0x7F);
        }
        return tlv(0x06, out.toByteArray());
    }

    private static byte[] seq(byte[]... parts) {
        return tlv(0x30, parts);
    }

    private static byte[] tlv(int tag, byte[]... parts) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (byte[] part : parts) body.write(part, 0, part.length);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        int length = body.size();
        if (length < 128) {
            out.write(length);
        } else {
            int bytes = length > 0xFFFF ? 3 : length > 0xFF ? 2 : 1;
            out.write(0x80 | bytes);
            for (int i = bytes - 1; i >= 0; i--) out.write(length >>> (8 * i));
        }
        out.write(body.toByteArray(), 0, body.size());
        return out.toByteArray();
    }
}
