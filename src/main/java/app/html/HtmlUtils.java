package app.html;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.jsoup.Connection;
import org.jsoup.helper.DataUtil;
import org.jsoup.helper.HttpConnection;
import org.jsoup.nodes.Document;
import org.jsoup.parser.Parser;
import org.jsoup.safety.Cleaner;
import org.jsoup.safety.Safelist;

/**
 * 基于 jsoup 的 HTML 解析、清理与连接的静态方法。
 */
public class HtmlUtils {
    /**
     * Only static helpers, so there are no instances.
     */
    private HtmlUtils() {
    }

    /**
     * Creates a new {@link Connection} to the given URL.
     *
     * @param url URL to connect to
     * @return the connection
     */
    public static Connection connect(String url) {
        // Only sets up the connection; nothing is fetched until it is executed.
        return HttpConnection.connect(url);
    }

    /**
     * Cleans a body fragment with an empty base URI.
     *
     * @param bodyHtml input untrusted HTML (body fragment)
     * @param whitelist white-list of permitted HTML elements
     * @return cleaned HTML
     * @see #clean(String, String, Safelist)
     */
    public static String clean(String bodyHtml, Safelist whitelist) {
        // With an empty base URI, relative links in the fragment cannot be made absolute.
        return clean(bodyHtml, "", whitelist);
    }

    /**
     * Parses an untrusted body fragment and cleans it with the whitelist.
     *
     * @param bodyHtml untrusted Fragment HTML input
     * @param baseUri base URI of the fragment
     * @param whitelist white-list of permitted HTML elements
     * @return cleaned HTML
     */
    public static String clean(String bodyHtml, String baseUri, Safelist whitelist) {
        Document dirty = parseFragment(bodyHtml, baseUri);
        // The cleaner builds a new document holding only whitelisted elements and attributes, and
        // leaves the dirty document as it was.
        Cleaner cleaner = new Cleaner(whitelist);
        Document clean = cleaner.clean(dirty);
        return clean.body().html();
    }

    /**
     * Parses an untrusted body fragment and cleans it with the whitelist, applying the given output settings.
     *
     * @param bodyHtml untrusted Fragment HTML input
     * @param baseUri base URI of the fragment
     * @param whitelist white-list of permitted HTML elements
     * @param outputSettings settings outputting
     * @return cleaned HTML
     */
    public static String clean(String bodyHtml, String baseUri, Safelist whitelist, Document.OutputSettings outputSettings) {
        Document dirty = parseFragment(bodyHtml, baseUri);
        Cleaner cleaner = new Cleaner(whitelist);
        Document clean = cleaner.clean(dirty);
        // The cleaner returns a new document, so output settings go on it after cleaning; settings
        // on the dirty document would not carry over.
        clean.outputSettings(outputSettings);
        return clean.body().html();
    }

    /**
     * Tests the body fragment against the whitelist.
     *
     * @param bodyHtml HTML to test
     * @param whitelist whitelist to test against
     * @return the result of the check
     */
    public static boolean isValid(String bodyHtml, Safelist whitelist) {
        Document dirty = parseFragment(bodyHtml, "");
        // Nothing is serialised; the result is true only when cleaning would discard nothing from
        // the fragment.
        return new Cleaner(whitelist).isValid(dirty);
    }

    /**
     * Parse a body fragment HTML into a Document.
     *
     * @param bodyHtml body HTML fragment
     * @param baseUri URL to treat as the baseUri for links, src URLs, etc
     * @return Document 表示分析的输入。
     */
    public static Document parseFragment(String bodyHtml, String baseUri) {
        return Parser.parseBodyFragment(bodyHtml, baseUri);
    }

    /**
     * Parse a body fragment HTML into a Document, with an empty base URI.
     *
     * @param bodyHtml body HTML fragment
     * @return Document 表示分析的输入.
     */
    public static Document parseBodyFragment(String bodyHtml) {
        // Parses like parseFragment, with an empty base URI.
        return Parser.parseBodyFragment(bodyHtml, "");
    }

    /**
     * Fetch a URL, and parse it as HTML.
     *
     * @param url URL to fetch
     * @param timeoutMillis value passed to the connection
     * @return The parsed HTML, as a Document.
     * @throws IOException If the load fails.
     * @see Connection
     */
    public static Document parseUrl(URL url, int timeoutMillis) throws IOException {
        Connection con = HttpConnection.connect(url);
        con.timeout(timeoutMillis);
        // Sends a GET request and parses the response; a failed load throws IOException.
        return con.get();
    }

    /**
     * Parse HTML into a Document.
     *
     * @param html HTML to parse
     * @param baseUri base URI of document, for resolving relative URLs.
     *
     * @return Document 表示分析的输入.
     */
    public static Document parse(String html, String baseUri) {
        return Parser.parse(html, baseUri);
    }

    /**
     * Parse HTML into a Document, using the provided {@link Parser}.
     *
     * @param html HTML to parse
     * @param baseUri base URI of document, for resolving relative URLs.
     * @param parser alternate {@link Parser} to use.
     *
     * @return Document 表示分析的输入.
     */
    public static Document parse(String html, String baseUri, Parser parser) {
        // The given parser decides how the input is built into a tree, for example as XML rather
        // than HTML.
        return parser.parseInput(html, baseUri);
    }

    /**
     * Parse HTML into a Document, with an empty base URI.
     *
     * @param html HTML to parse
     *
     * @return Document 表示分析的输入.
     * @see #parse(String, String)
     */
    public static Document parse(String html) {
        // Parses like parse(String, String), with an empty base URI.
        return Parser.parse(html, "");
    }

    /**
     * Parse the contents of a file as HTML.
     *
     * @param in file to load HTML from
     * @param charsetName 字符集 of file contents
     * @param baseUri base URI of document, for resolving relative URLs.
     *
     * @throws IOException if the file could not be read
     * @return Document 表示分析的输入.
     */
    public static Document parse(File in, String charsetName, String baseUri) throws IOException {
        return DataUtil.load(in, charsetName, baseUri);
    }

    /**
     * Parse the contents of a file as HTML. The location of the file is used as the base URI.
     *
     * @param in file to load HTML from
     * @param charsetName 字符集 of file contents
     *
     * @throws IOException if the file could not be read
     * @return Document 表示分析的输入.
     * @see #parse(File, String, String)
     */
    public static Document parse(File in, String charsetName) throws IOException {
        // The file's absolute path is the base URI, so relative links resolve against the file's
        // location.
        return DataUtil.load(in, charsetName, in.getAbsolutePath());
    }

    /**
     * Read an input stream, and parse it to a Document.
     * @param in input stream to read
     * @param charsetName 字符集 of content on the stream
     * @param baseUri base URI of document, for resolving relative URLs.
     *
     * @return Document 表示分析的输入.
     * @throws IOException if the stream could not be read
     */
    public static Document parse(InputStream in, String charsetName, String baseUri) throws IOException {
        return DataUtil.load(in, charsetName, baseUri);
    }

    /**
     * Read an input stream, and parse it to a Document.
     * @param in input stream to read
     * @param charsetName 字符集 of content on the stream
     * @param baseUri base URI of document, for resolving relative URLs.
     * @param parser alternate {@link Parser} to use.
     *
     * @return Document 表示分析的输入.
     * @throws IOException if the stream could not be read
     */
    public static Document parse(InputStream in, String charsetName, String baseUri, Parser parser) throws IOException {
        return DataUtil.load(in, charsetName, baseUri, parser);
    }
}
