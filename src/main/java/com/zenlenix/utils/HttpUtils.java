/*
 * Performs HTTP and HTTPS GET requests: downloadFileByGet streams a response body into a file, and
 * fetchContent reads a body as text. Both set a fixed User-Agent and timeouts, turn off automatic
 * redirects and follow Location headers themselves, opening a fresh connection for each hop. HTTPS
 * connections get a TLS socket factory from createSocketFactory and the default hostname verifier.
 * Exceptions are caught, so callers see false or null.
 */
package com.zenlenix.utils;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class HttpUtils {
    private static final String USER_AGENT = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_7_0) AppleWebKit/535.11 (KHTML, like Gecko) Chrome/17.0.963.56 Safari/535.11";
    /**
     * 8 * 0x400 = 8192 bytes per read.
     */
    private static final int BUFFER_SIZE = 8 * 0x400;

    /**
     * redirectCount starts at 1 and the loop runs while it is below this, so at most three
     * redirects are followed.
     */
    private static final int MAX_REDIRECTS = 4;

    private static final int CONNECT_TIMEOUT = 5000;
    private static final int READ_TIMEOUT = 10000;

    /**
     * Returns null if TLS setup fails. setSSLSocketFactory then throws on null, and the caller's
     * catch turns that into a failed request.
     */
    private static SSLSocketFactory createSocketFactory() {
        SSLSocketFactory sslSocketFactory = null;
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            // default trust managers: server certificates are validated
            sc.init(null, null, new SecureRandom());
            sslSocketFactory = sc.getSocketFactory();
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        return sslSocketFactory;
    }

    /**
     * Plain download with no extra request headers.
     */
    public static boolean downloadFile(String url, String filePath) {
        return downloadFileByGet(url, filePath, null);
    }

    /**
     * Returns true only after the whole body is copied. Any exception, including a missing
     * Location or a failed connection, gives false.
     */
    public static boolean downloadFileByGet(String url, String filePath, Map<String, String> map) {
        boolean bRet = false;
        if (null == url || null == filePath) {
            return false;
        }

        FileOutputStream outputStream = null;
        InputStream inputStream = null;

        HttpURLConnection httpURLConnection = null;
        try {
            // The file is opened before connecting, so it is created or truncated even when the
            // download then fails.
            outputStream = new FileOutputStream(filePath);

            URL u = new URL(url);
            httpURLConnection = (HttpURLConnection) u.openConnection();

            if (url.toLowerCase().startsWith("https://")) {
                HttpsURLConnection _httpsURLConnection = (HttpsURLConnection) httpURLConnection;
                _httpsURLConnection.setSSLSocketFactory(createSocketFactory());
                _httpsURLConnection.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
            }

            // optional default is GET
            httpURLConnection.setRequestMethod("GET");
            //add request header
            httpURLConnection.setRequestProperty("User-Agent", USER_AGENT);
            // Extra headers go only on the first request. Redirected connections carry only the
            // User-Agent.
            if (null != map && map.size() > 0) {
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    httpURLConnection.addRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            // set timeout
            httpURLConnection.setConnectTimeout(CONNECT_TIMEOUT);
            httpURLConnection.setReadTimeout(READ_TIMEOUT);
            httpURLConnection.setInstanceFollowRedirects(false);

            // handle http/https protocol redirect manually
            int responseCode = httpURLConnection.getResponseCode();
            int redirectCount = 1;
            // 300-399 leave a remainder below 100 and count as redirects. Example: 302 % 300 = 2
            // follows, while 200 % 300 = 200 stops.
            while (redirectCount < MAX_REDIRECTS && (responseCode % 300) < 100) {
                String redirectedUrl = httpURLConnection.getHeaderField("Location");
                if (null != redirectedUrl && redirectedUrl.length() > 0) {
                    httpURLConnection.disconnect();

                    u = new URL(redirectedUrl);
                    httpURLConnection = (HttpURLConnection) u.openConnection();

                    if (redirectedUrl.toLowerCase().startsWith("https://")) {
                        HttpsURLConnection _httpsURLConnection = (HttpsURLConnection) httpURLConnection;
                        _httpsURLConnection.setSSLSocketFactory(createSocketFactory());
                        _httpsURLConnection.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
                    }

                    // optional default is GET
                    LogUtils.debug("HttpUtils", "downloadFileByGet:redirect:" + redirectedUrl);
                    httpURLConnection.setRequestMethod("GET");
                    //add request header
                    httpURLConnection.setRequestProperty("User-Agent", USER_AGENT);
                    // set timeout
                    httpURLConnection.setConnectTimeout(CONNECT_TIMEOUT);
                    httpURLConnection.setReadTimeout(READ_TIMEOUT);

                    responseCode = httpURLConnection.getResponseCode();
                    redirectCount++;
                } else {
                    // A redirect status without a target aborts the download through the catch
                    // below.
                    throw new Exception("redirect location empty");
                }
            }

            inputStream = httpURLConnection.getInputStream();

            byte[] bytes = new byte[BUFFER_SIZE];
            int length;
            // Reads until end of stream. Each chunk is flushed as it is written.
            while ((length = inputStream.read(bytes)) > 0) {
                outputStream.write(bytes, 0, length);
                outputStream.flush();
            }

            bRet = true;
        } catch (Exception e) {
        } finally {
            // Each stream is closed in its own try so a failing close does not skip the others.
            try {
                if (null != inputStream) {
                    inputStream.close();
                    inputStream = null;
                }
            } catch (Exception e) {
            }

            try {
                if (null != outputStream) {
                    outputStream.close();
                    outputStream = null;
                }
            } catch (Exception e) {
            }

            if (null != httpURLConnection) {
                httpURLConnection.disconnect();
                httpURLConnection = null;
            }
        }

        return bRet;
    }

    /**
     * Returns the body with line breaks removed, because readLine strips them. Returns null on a
     * null URL or any failure before the reader is created.
     */
    private String fetchContent(String urlString) {
        if (null == urlString) {
            return null;
        }

        HttpURLConnection conn = null;
        BufferedReader br = null;
        StringBuilder sb = null;
        try {
            URL url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();

            if (urlString.toLowerCase().startsWith("https://")) {
                HttpsURLConnection _httpsURLConnection = (HttpsURLConnection) conn;
                _httpsURLConnection.setSSLSocketFactory(createSocketFactory());
                _httpsURLConnection.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
            }

            conn.setRequestMethod("GET");
            conn.setRequestProperty("User-Agent", USER_AGENT);
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setInstanceFollowRedirects(false);

            int responseCode = conn.getResponseCode();
            int redirectCount = 1;
            // Same redirect rule as in downloadFileByGet.
            while (redirectCount < MAX_REDIRECTS && (responseCode % 300) < 100) {
                String redirectedUrl = conn.getHeaderField("Location");
                if (null != redirectedUrl && redirectedUrl.length() > 0) {
                    conn.disconnect();

                    url = new URL(redirectedUrl);
                    conn = (HttpURLConnection) url.openConnection();

                    if (redirectedUrl.toLowerCase().startsWith("https://")) {
                        HttpsURLConnection httpsURLConnection = (HttpsURLConnection) conn;
                        httpsURLConnection.setSSLSocketFactory(createSocketFactory());
                        httpsURLConnection.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
                    }

                    conn.setRequestMethod("GET");
                    conn.setRequestProperty("User-Agent", USER_AGENT);
                    conn.setConnectTimeout(CONNECT_TIMEOUT);
                    conn.setReadTimeout(READ_TIMEOUT);

                    responseCode = conn.getResponseCode();
                    redirectCount++;
                } else {
                    throw new Exception("redirect location empty");
                }
            }

            InputStream inputStream = conn.getInputStream();
            String contentType = conn.getContentType();

            // Falls back to UTF-8 when the response has no Content-Type or no charset parameter.
            String charset = "UTF-8";
            Pattern pattern = Pattern.compile("charset=\\S*");
            Matcher matcher = null != contentType ? pattern.matcher(contentType) : null;
            if (null != matcher && matcher.find()) {
                // Example: "text/html; charset=ISO-8859-1" gives "ISO-8859-1". \S* also takes any
                // trailing non-space characters.
                charset = matcher.group().replace("charset=", "");
            }

            br = new BufferedReader(new InputStreamReader(inputStream, charset));

            sb = new StringBuilder();
            String line;
            while (null != (line = br.readLine())) {
                sb.append(line);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            if (null != br) {
                try {
                    br.close();
                } catch (IOException e) {
                    LogUtils.logException(e);
                }
            }

            if (null != conn) {
                conn.disconnect();
            }
        }

        // sb is non-null once reading starts, so an error partway through returns the text read so
        // far.
        if (null != sb) {
            return sb.toString();
        }

        return null;
    }
}
