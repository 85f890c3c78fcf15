package com.im.common.network.tcp.tls;

import android.text.TextUtils;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * @ClassName: TlsContextFactory
 * @Description: TlsContextFactory
 */
public final class TlsContextFactory {

	/**
     * Lazy-loaded cache of SSLContext instances, keyed by domain.
     */
    private static final Map<String, SSLContext> contextCache = new HashMap<String, SSLContext>();

    /** The TLS protocol to use for the TLS socket factories. */
    private static final String TLS_PROTOCOL = "TLSv1.2";
    
    private TlsContextFactory() {
    	
    }

    /**
     * Returns the cached SSLContext for the given domain, creating it on
     * first use.
     * 
     * @param base
     *            The domain the server certificate must name, directly or as a parent domain.
     * @return An SSLContext for the given domain.
     */
    public static SSLContext getContext(final String base) {
        // Locking on the HashMap makes lookup plus creation atomic, so each base gets exactly one
        // context.
        synchronized (contextCache) {
            SSLContext context = contextCache.get(base);
            // Lazy-load SSLContexts when requested and cache them for the
            // domain.
            if (context == null) {
                context = createContext(base);
                contextCache.put(base, context);
            }
            return context;
        }
    }

    /**
     * Creates an SSLContext that accepts a server certificate chain trusted by
     * the platform whose leaf certificate names the given domain or a subdomain
     * of it and which is currently valid.
     * <p>
     * This is the providing end for the caching members of this helper class.
     * 
     * @param base
     *            The domain the server certificate must name, directly or as a parent domain.
     * @return An initialized SSLContext.
     */
    static SSLContext createContext(final String base) {
        try {
            // The platform trust manager is looked up once per context and shared by every
            // handshake it serves.
            final X509TrustManager platformTrustManager = platformTrustManager();
            TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager() {
                public X509Certificate[] getAcceptedIssuers() {
                    return platformTrustManager.getAcceptedIssuers();
                }
                public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                    // not implemented, only for server
                }
                public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                    // The platform chain check runs first and throws if the chain is untrusted,
                    // before any subject matching.
                    platformTrustManager.checkServerTrusted(certs, authType);
                    boolean valid = false;
                    // Only the leaf certificate identifies the server; its common name or one of
                    // its DNS names must equal the base or be a subdomain of it, and it must be
                    // inside its validity period. For example, base "example.com" matches
                    // "CN=api.example.com, O=...".
                    if (certs != null && certs.length > 0 && matchesBase(certs[0], base)) {
                        try {
                            certs[0].checkValidity();
                            valid = true;
                        } catch (Exception e) {
                            // expired or not yet valid
                        }
                    }
                    if (valid) {
                        // return directly
                        return;
                    }
                    // throw cert exception when all other case are failed.
                    throw new CertificateException();
                }
            } };
            SSLContext context = SSLContext.getInstance(TLS_PROTOCOL);
            // Null key managers mean no client certificate is offered. A null SecureRandom selects
            // the default source.
            context.init(null, trustAllCerts, null);
            return context;
        } catch (Exception e) {
            // Wrapped in Error, so callers catching Exception will not catch it. Nothing is cached
            // for this base when it is thrown.
            throw new Error("Failed to initialize the client-side SSLContext", e);
        }
    }

    /** One attribute of an RFC 2253 subject, read in turn, so an escaped "CN=" inside a value is not one. */
    private static final Pattern SUBJECT_ATTRIBUTE = Pattern.compile("\\G(?:^|[,+])([^=]+)=((?:[^,+\\\\]|\\\\.)*)");

    private static boolean matchesBase(X509Certificate cert, String base) throws CertificateException {
        if (TextUtils.isEmpty(base)) {
            return false;
        }
        String expected = base.toLowerCase(Locale.US);
        // The subject's common names count too.
        Matcher rdn = SUBJECT_ATTRIBUTE.matcher(cert.getSubjectX500Principal().getName());
        while (rdn.find()) {
            if ("CN".equals(rdn.group(1)) && namesBase(rdn.group(2), expected)) {
                return true;
            }
        }
        Collection<List<?>> altNames = cert.getSubjectAlternativeNames();
        if (altNames == null) {
            return false;
        }
        for (List<?> entry : altNames) {
            // Type 2 is a dNSName entry.
            if (entry == null || entry.size() < 2 || !Integer.valueOf(2).equals(entry.get(0))
                    || !(entry.get(1) instanceof String)) {
                continue;
            }
            if (namesBase((String) entry.get(1), expected)) {
                return true;
            }
        }
        return false;
    }

    /** Whether a certificate's name is the lower-case base itself or a subdomain of it. */
    private static boolean namesBase(String name, String expected) {
        String lower = name.toLowerCase(Locale.US);
        return lower.equals(expected) || lower.endsWith("." + expected);
    }

    private static X509TrustManager platformTrustManager() throws Exception {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore selects the platform's default trust store.
        factory.init((KeyStore) null);
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                return (X509TrustManager) manager;
            }
        }
        throw new IllegalStateException("No X509TrustManager available");
    }
}
