/*
 * Reads the first 32 bytes of a file, turns them into an uppercase hex string, and matches that
 * string against a fixed list of byte-prefix signatures to classify the file. getMediaInfo passes
 * the hex header to detectDetail, which fills a MediaTypeInfo with type, category and description.
 * getFileCategory passes it to detectCategory, which sets only the broad type, and
 * getMediaFileType maps that type string to an EMediaFileType constant. Extension lookups through
 * the platform MimeTypeMap are offered as getMimeType and also split headers that the bytes alone
 * cannot tell apart. A lazily created shared object is reached through getInstance, and the
 * detection methods keep no state between calls.
 */
package com.zenlenix.utils;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;

/**
 * Detects file types from the header bytes of a file and from its extension.
 */

public class FileInfoHandlerUtils
{
    /**
     * Holds the one shared object handed out by getInstance and stays null until the first call.
     */
    private static FileInfoHandlerUtils instance = null;

    /**
     * Number of bytes read from the front of each file. Each byte becomes two hex characters, so
     * headers are 64 characters long and a startsWith offset of 2n in the detect methods checks
     * byte n.
     */
    private final int headerLength = 32;


    /**
     * Private so that outside code gets the object only through getInstance.
     */
    private FileInfoHandlerUtils() {
        init();
    }

    /**
     * Returns null for a null or empty array, so callers see the same null for "no header" and "no
     * bytes". Otherwise it emits exactly two uppercase hex characters per byte, in array order.
     */
    private String bytesToHex(byte[] bytes) {
        if(bytes == null || bytes.length <= 0) {
            return null;
        }

        StringBuilder stringBuilder = new StringBuilder();

        int i = 0;
        while(i < bytes.length) {
            // The byte is masked with 255 to drop Java's sign extension, so byte -1 becomes 255
            // and prints as "FF" instead of a negative number.
            String hex = Integer.toHexString(bytes[i] & 255).toUpperCase();
            // Single-digit values get a leading zero: 10 prints as "A" and is written as "0A",
            // which keeps every byte at two characters so hex offsets stay aligned with byte
            // positions.
            if(hex.length() < 2) {
                stringBuilder.append(0);
            }

            stringBuilder.append(hex);
            ++i;
        }

        return stringBuilder.toString();
    }

    /**
     * Returns the text after the last dot in the whole string. It returns "" when the string is
     * null or empty, has no dot, or ends with a dot. For "song.Mp3" it returns "Mp3", and for
     * "file." the dot is the last character, so the result is "". Case is kept, so callers
     * lowercase first if they need to.
     */
    public static String getFileExtension(String url)
    {
        String extension = "";
        if (url == null || url.length() <= 0)
        {
            return extension;
        }
        int index = url.lastIndexOf('.');
        // index > -1 requires a dot, and index < length - 1 rules out a trailing dot, so the
        // substring returned is never empty.
        if (index > -1 && index < url.length() - 1)
        {
            return url.substring(index + 1);
        }

        return extension;
    }

    private void init() {
    }

    /**
     * Maps a path to a MIME type by its extension through the platform MimeTypeMap. It returns ""
     * only for a null or empty path; otherwise it returns null when no mapping exists and the aac
     * fallback does not apply, so callers should test the result with TextUtils.isEmpty. Any
     * exception is logged and the type found so far, possibly null, is returned.
     */
    public static String getMimeType(String path)
    {
        if (TextUtils.isEmpty(path))
        {
            return "";
        }

        String type = null;
        try
        {
            // The path is lowercased before the extension is taken, so "PHOTO.HEIC" looks up
            // "heic".
            String extension = getFileExtension(path.toLowerCase());
            if (!TextUtils.isEmpty(extension))
            {
                MimeTypeMap mmap = MimeTypeMap.getSingleton();
                type = mmap.getMimeTypeFromExtension(extension);
            }
            // Fallback used only when the map gave no type. It tests the original, not lowercased,
            // path, so only a path ending in lowercase "aac" gets "audio/aac" from here.
            if (TextUtils.isEmpty(type) && path.endsWith("aac"))
            {
                type = "audio/aac";
            }
        }
        catch (Exception e)
        {
            LogUtils.logException(e);
        }
        return type;
    }

    /**
     * Lazily creates the shared object. The null test is repeated inside the class lock so that
     * two threads that both saw null before the lock do not each build an object.
     */
    public static FileInfoHandlerUtils getInstance()
    {
        if (instance == null)
        {
            synchronized (FileInfoHandlerUtils.class)
            {
                if (instance == null)
                {
                    instance = new FileInfoHandlerUtils();
                }
            }
        }

        return instance;
    }

    /**
     * Returns the first headerLength bytes as hex. It returns null when the path is null or empty,
     * names nothing, names a directory or other non-file, cannot be read, or when reading throws.
     * A null from here makes both detect methods return null.
     */
    private String readFileHeader(String path)
    {
        if (path == null || path.length() <= 0)
        {
            return null;
        }
        File file = new File(path);
        if (!file.exists())
            return null;

        if (!file.isFile())
            return null;

        if (!file.canRead())
            return null;

        String hexResult = null;
        try
        {
            FileInputStream fis = new FileInputStream(path);
            // A new byte array starts all zero, so a file shorter than 32 bytes leaves the tail as
            // zeros. A 4-byte file yields its 8 hex digits followed by 56 zero characters, still
            // 64 in total.
            byte[] header = new byte[headerLength];
            fis.read(header, 0, headerLength);
            fis.close();

            hexResult = bytesToHex(header);
        }
        catch (Exception e)
        {
            // On any exception hexResult stays null, and the caller treats the file as
            // unrecognised.
            LogUtils.logException(e);
        }
        return hexResult;
    }

    public void reset()
    {

    }

    // Result of a header check: header hex string, extension(s), type and description.
    public class MediaTypeInfo
    {
        /**
         * detectDetail sets this to the whole 64-character header hex, not just the matched
         * prefix. detectCategory sets it only in its RIFF branch.
         */
        public String info;
        public String extra;

        /**
         * Broad kind such as "audio", "video", "image", "text", "web", "msdoc", "pdf", "zip" or
         * "application". getMediaFileType maps it by exact, case-sensitive comparison.
         */
        public String type;
        /**
         * Short format label, usually one or more extensions joined by "/" such as "bmp/dib". In
         * the iWork cases it holds a MIME-like string instead.
         */
        public String category;
        /**
         * Human-readable label copied from fixed text in each branch.
         */
        public String description;
    }

    /**
     * Walks an ordered if-else chain over hex prefixes and returns the first match, so order
     * decides overlapping cases. For example, a header starting "00000014" that carries the 3gp
     * signature at hex offset 8 becomes "3gp", because that test comes before the plain "00000014"
     * mp4 prefix. filePath is used only for the "00000018" and ZIP splits. Returns null for a null
     * or empty header, or when no prefix matches.
     */
    private MediaTypeInfo detectDetail(String headerMatches, String filePath)
    {
        MediaTypeInfo result = null;
        if (headerMatches == null || headerMatches.length() <= 0)
        {
            return result;
        }

        if (headerMatches.startsWith("464F524D"))
        { // .aiff
            result = new MediaTypeInfo();
            result.type = ("audio");
            // Every branch stores the full header string in info, so callers can inspect bytes
            // beyond the matched prefix.
            result.info = (headerMatches);
            result.category = ("aiff");
            result.description = ("Audio Interchange File");
        }
        else if (headerMatches.startsWith("33657361") ||
                headerMatches.startsWith("32303139") ||
                headerMatches.startsWith("0A74696D") ||
                headerMatches.startsWith("5B323031") ||
                headerMatches.startsWith("5B4E6574"))
        {
            result = new MediaTypeInfo();
            // The type here is "txt", unlike the "text" type of the later document branches.
            // detectCategory has no counterpart for these prefixes and returns null for them.
            result.type = ("txt");
            result.info = (headerMatches);
            result.category = ("txt");
            result.description = ("Txt mime");
        }
        else if (headerMatches.startsWith("FFF15080") ||
                headerMatches.startsWith("FFF950A0") ||
                headerMatches.startsWith("FFF15040") ||
                headerMatches.startsWith("FFF16040"))
        { // .aac MPEG-2 ADTS
            // Each of the four prefixes must match all four bytes exactly. A header that starts
            // "FFF1" but differs in a later byte falls through to the later tests.
            result = new MediaTypeInfo();
            result.type = ("audio");
            result.info = (headerMatches);
            result.category = ("aac");
            result.description = ("Adaptive multi-rate ACELP");
        }
        else if (headerMatches.startsWith("2321414D"))
        { // .amr
            result = new MediaTypeInfo();
            result.type = ("audio");
            result.info = (headerMatches);
            result.category = ("amr");
            result.description = ("Adaptive multi-rate ACELP");
        }
        else if (headerMatches.startsWith("2E736E64"))
        { // .au
            result = new MediaTypeInfo();
            result.type = ("audio");
            result.info = (headerMatches);
            result.category = ("au");
            result.description = ("SoundMachine audio file");
        }
        else if (headerMatches.startsWith("4D535F56"))
        { // .cdr/.dvf/.msv
            result = new MediaTypeInfo();
            result.type = ("audio");
            result.info = (headerMatches);
            result.category = ("cdr/dvf/msv");
            result.description = ("Sony compressed voice file");
        }
        else if (headerMatches.startsWith("494433"))
        { // .mp3 with ID3v2
            // container
            result = new MediaTypeInfo();
            // Only three bytes are compared here, fewer than in most branches of this chain.
            result.type = ("audio");
            result.info = (headerMatches);
            result.category = ("mp3");
            result.description = ("Sprint music store audio file");
        }
        else if (headerMatches.startsWith("000000")	&&
                headerMatches.startsWith("667479704D3441", 8))
        {
            // .m4a, 00 00 00 20 66 74 79 70 4D 34 41 20
        	result = new MediaTypeInfo();
            // Offset 8 is byte 4, so this test needs bytes 0 to 2 to be zero and bytes 4 to 10 to
            // match. Byte 3, the "20" in the sample above, is not checked and may take any value.
            result.type = ("audio");
            result.info = (headerMatches);
            result.category = ("m4a");
            result.description = ("Apple lossless audio codec file");
        }
        else if (headerMatches.startsWith("4D546864"))
        { // .midi
            result = new MediaTypeInfo();
            result.type = ("audio");
            result.info = (headerMatches);
            result.category = ("midi");
            result.description = ("Musical instrument digital interface(MIDI)sound");
        }
        else if (headerMatches.startsWith("4D4D4D44"))
        { // .mmf
            result = new MediaTypeInfo();
            result.type = ("audio");
            result.info = (headerMatches);
            result.category = ("mmf");
            result.description = ("Yamaha audio file");
        }
        else if (headerMatches.startsWith("FFFA"))
        { // .mp3 without ID3v2
            // container
            result = new MediaTypeInfo();
            // The "FFFA" and "FFFB" branches each compare only two bytes and give identical
            // results.
            result.type = ("audio");
            result.info = (headerMatches);
            result.category = ("mp3");
            result.description = ("Mpeg audio file");
        }
        else if (headerMatches.startsWith("FFFB"))
        { // .mp3 without ID3v2
            // container
            result = new MediaTypeInfo();
            result.type = ("audio");
            result.info = (headerMatches);
            result.category = ("mp3");
            result.description = ("Mpeg audio file");
        }
        else if (headerMatches.startsWith("0000001C667479706D7033"))
        { // .mp3, 00 00 00 1C 66 74 79 70 6D 70 33
            // Eleven bytes must match here. The earlier "000000" m4a test cannot take this header
            // because its characters from offset 8 differ from the m4a signature.
            result = new MediaTypeInfo();
            result.type = ("audio");
            result.info = (headerMatches);
            result.category = ("mp3");
            result.description = ("Mpeg audio file");
        }
        else if (headerMatches.startsWith("2E7261FD"))
        { // .ra/.ram
            result = new MediaTypeInfo();
            result.type = ("audio");
            result.info = (headerMatches);
            result.category = ("ra/ram");
            result.description = ("Real audio file");
        }
        else if (headerMatches.startsWith("52494646"))
        { // .avi / .wav / .webp
            result = new MediaTypeInfo();
            // The RIFF prefix alone does not decide the kind; the subtype at hex offset 16, byte
            // 8, does. If none of the three subtypes matches, the result is still returned, with
            // type, category and description left null.
            if (headerMatches.startsWith("415649", 16))
            { // .avi
                result.type = ("video");
                result.category = ("avi");
                result.description = ("AVI video file");
            }
            else if (headerMatches.startsWith("57415645", 16))
            {
                result.type = ("audio");
                result.category = ("wav");
                result.description = ("wave audio file");
            }
            else if (headerMatches.startsWith("574542505650", 16))
            { // .webp
                result.type = ("image");
                result.category = ("webp");
                result.description = ("webp file");
            }
            // info is set after the inner tests, so it is filled for every RIFF result, including
            // one with an unmatched subtype.
            result.info = (headerMatches);
        }
        else if (headerMatches.startsWith("4D414320"))
        { // .ape
            result = new MediaTypeInfo();
            result.type = ("audio");
            result.info = (headerMatches);
            result.category = ("ape");
            result.description = ("Lossless audio file");
        }
        else if (headerMatches.startsWith("664C6143"))
        { // .flac
            result = new MediaTypeInfo();
            result.type = ("audio");
            result.info = (headerMatches);
            result.category = ("flac");
            result.description = ("Lossless audio file");
        }
        else if (headerMatches.startsWith("44534420"))
        { // .dsf
            result = new MediaTypeInfo();
            result.type = ("audio");
            result.info = (headerMatches);
            result.category = ("dsf");
            result.description = ("Lossless audio file");
        }
        else if (headerMatches.startsWith("4F676753"))
        { // .ogg
            result = new MediaTypeInfo();
            result.type = ("audio");
            result.info = (headerMatches);
            result.category = ("ogg");
            result.description = ("OGG Vobis audio file");
        }
        else if (headerMatches.startsWith("46524D38"))
        { // .dff
            result = new MediaTypeInfo();
            result.type = ("audio");
            result.info = (headerMatches);
            result.category = ("dff");
            result.description = ("Lossless audio file");
        }
        else if (headerMatches.startsWith("7FFE8001"))
        { // .dts
            result = new MediaTypeInfo();
            result.type = ("audio");
            result.info = (headerMatches);
            result.category = ("dts");
            result.description = ("Lossless audio file");
        }
        else if (headerMatches.startsWith("000000") &&
                headerMatches.startsWith("66747970336770", 8))
        {
            // .3gp
            result = new MediaTypeInfo();
            // Bytes 0 to 2 must be zero and the signature at byte 4 decides. Byte 3 is not
            // checked, so any value from 00 to FF passes.
            result.type = ("video");
            result.info = (headerMatches);
            result.category = ("3gp");
            result.description = ("3rd Generation Partnership Project 3GPP multimedia");
        }
        else if (headerMatches.startsWith("000000") &&
                (headerMatches.startsWith("667479707174", 8) || headerMatches.startsWith("7769646502B2", 8)))
        {
            // .mov
            result = new MediaTypeInfo();
            // Either of two signatures at byte 4 gives "mov", with the same unchecked byte 3 as
            // the 3gp test.
            result.type = ("video");
            result.info = (headerMatches);
            result.category = ("mov");
            result.description = ("QuickTime video");
        }
        else if (headerMatches.startsWith("2E524D46"))
        { // .rm
            result = new MediaTypeInfo();
            result.type = ("video");
            result.info = (headerMatches);
            result.category = ("rm");
            result.description = ("Real media streaming media file");
        }
        else if (headerMatches.startsWith("465743") ||
                headerMatches.startsWith("465753"))
        { // .swf
            // Only three bytes are compared, and the two accepted prefixes differ only in their
            // third byte.
            result = new MediaTypeInfo();
            result.type = ("video");
            result.info = (headerMatches);
            result.category = ("swf");
            result.description = ("Macromedia Shockwave flash file");
        }
        else if (headerMatches.startsWith("44564400"))
        { // .dvr
            result = new MediaTypeInfo();
            result.type = ("video");
            result.info = (headerMatches);
            result.category = ("dvr");
            result.description = ("DVR-Studio stream file");
        }
        else if (headerMatches.startsWith("464C5601"))
        { // .flv
            result = new MediaTypeInfo();
            result.type = ("video");
            result.info = (headerMatches);
            result.category = ("flv");
            result.description = ("Flash video file");
        }
        else if (headerMatches.startsWith("2E524543"))
        { // .ivr
            result = new MediaTypeInfo();
            result.type = ("video");
            result.info = (headerMatches);
            result.category = ("ivr");
            result.description = ("RealPlayer video file (V11 and later)");
        }
        else if (headerMatches.startsWith("1A45DFA3"))
        { // .mkv
            result = new MediaTypeInfo();
            result.type = ("video");
            result.info = (headerMatches);
            result.category = ("mkv");
            result.description = ("Matroska stream file");
        }
        else if (headerMatches.startsWith("00000020667479"))
        {
            // Offset 32 is byte 16. A header reaching this point did not match the earlier
            // "000000" m4a, 3gp or mov tests, so only the value at byte 16 splits audio m4a from
            // video m4v.
            if (headerMatches.startsWith("4D3441", 32))
            { // .m4a
                result = new MediaTypeInfo();
                result.type = ("audio");
                result.info = (headerMatches);
                result.category = ("m4a");
                result.description = ("Matroska stream file");
            }
            else
            {
                result = new MediaTypeInfo();
                result.type = ("video");
                result.info = (headerMatches);
                result.category = ("m4v");
                result.description = ("Matroska stream file");
            }
        }
        else if (headerMatches.startsWith("00000014"))
        { // .mp4
            // Only four bytes are tested, so any header starting "00000014" lands here unless an
            // earlier "000000" signature test matched it.
            result = new MediaTypeInfo();
            result.type = ("video");
            result.info = (headerMatches);
            result.category = ("mp4");
            result.description = ("MPEG video");
        }
        else if (headerMatches.startsWith("00000018"))
        { // HEIC image or .mp4, told apart by the file extension
            result = new MediaTypeInfo();
            // The header cannot separate these cases, so the extension decides. An extension that
            // the platform maps to image/jpeg, image/heic or image/heif gives a HEIC image; any
            // other extension, or none, gives mp4. A null from getMimeType is covered by the
            // isEmpty test.
            String mimeType = getMimeType(filePath);
            if (!TextUtils.isEmpty(mimeType) && ("image/jpeg".equalsIgnoreCase(mimeType)
                    || "image/heic".equalsIgnoreCase(mimeType) || "image/heif".equalsIgnoreCase(mimeType)))
            {
                result.type = ("image");
                result.info = (headerMatches);
                result.category = ("heic");
                result.description = ("heic");
            }
            else
            {
                result.type = ("video");
                result.info = (headerMatches);
                result.category = ("mp4");
                result.description = ("MPEG video");
            }
        }
        else if (headerMatches.startsWith("0000001C667479706D7034") ||
                headerMatches.startsWith("0000001C6674797069736F"))
        { // .mp4
            // The two prefixes share their first eight bytes and differ only in the last three.
            result = new MediaTypeInfo();
            result.type = ("video");
            result.info = (headerMatches);
            result.category = ("mp4");
            result.description = ("Mpeg video file");
        }
        else if (headerMatches.startsWith("000001B3"))
        { // .mpeg
            result = new MediaTypeInfo();
            result.type = ("video");
            result.info = (headerMatches);
            result.category = ("mpeg");
            result.description = ("MPEG video");
        }
        else if (headerMatches.startsWith("000001BA"))
        {
            // .mpg
            // 00 00 01 BA 21 00 06 DD 0C FD BB 11 ...;

            // .vob.
            // 00 00 01 BA C4 00 4E 9D 0E FF B7 01 ...;
            result = new MediaTypeInfo();
            result.type = ("video");
            result.info = (headerMatches);
            result.category = ("mpg/vob");
            result.description = ("dvd/mpeg");
        }
        else if (headerMatches.startsWith("47410018"))
        { // .ts
            result = new MediaTypeInfo();
            result.type = ("video");
            result.info = (headerMatches);
            result.category = ("ts");
            result.description = ("transport stream");
        }
        else if (headerMatches.startsWith("3026B2758E66CF11A6D9"))
        { // .wma .wmv
            result = new MediaTypeInfo();
            // The type is "audio" for every header with this prefix, although the category also
            // names wmv.
            result.type = ("audio");
            result.info = (headerMatches);
            result.category = ("asf/wma/wmv");
            result.description = ("advanced streaming format");
        }
        else if (headerMatches.startsWith("424D"))
        { // .bmp
            // Only two bytes are compared, the same length as the "FFD8" and "FFFA"/"FFFB" tests.
            result = new MediaTypeInfo();
            result.type = ("image");
            result.info = (headerMatches);
            result.category = ("bmp/dib");
            result.description = ("Windows Bitmap/Device-independent bitmap image");
        }
        else if (headerMatches.startsWith("49491A00"))
        { // .crw
            result = new MediaTypeInfo();
            result.type = ("image");
            result.info = (headerMatches);
            result.category = ("crw");
            result.description = ("Canon digital camera raw file");
        }
        else if (headerMatches.startsWith("47494638"))
        { // .gif
            result = new MediaTypeInfo();
            result.type = ("image");
            result.info = (headerMatches);
            result.category = ("gif");
            result.description = ("Graphics interchange format file");
        }
        else if (headerMatches.startsWith("00000100"))
        { // .ico
            // This prefix also begins with "000000", so it is reached only when none of the
            // earlier "000000"-based tests matched.
            result = new MediaTypeInfo();
            result.type = ("image");
            result.info = (headerMatches);
            result.category = ("ico");
            result.description = ("Icon File");
        }
        else if (headerMatches.startsWith("FFD8"))
        { // .jpeg / .jpg.
            result = new MediaTypeInfo();
            result.type = ("image");
            result.info = (headerMatches);
            result.category = ("jpg/jpeg");
            result.description = ("JPEG comressed image file");
        }
        else if (headerMatches.startsWith("89504E47"))
        { // .png
            result = new MediaTypeInfo();
            result.type = ("image");
            result.info = (headerMatches);
            result.category = ("png");
            result.description = ("Immigrativable web image");
        }
        else if (headerMatches.startsWith("01DA0101"))
        { // .rgb
            result = new MediaTypeInfo();
            result.type = ("image");
            result.info = (headerMatches);
            result.category = ("rgb");
            result.description = ("Silicon graphics rgb bitmap");
        }
        else if (headerMatches.startsWith("00000200000000"))
        { // .tga
            // A seven-byte prefix. The "00000100" icon test above cannot take it because the third
            // byte differs.
            result = new MediaTypeInfo();
            result.type = ("image");
            result.info = (headerMatches);
            result.category = ("tga");
            result.description = ("RLE compressed image file");
        }
        else if (headerMatches.startsWith("49492A00"))
        { // .raw
            result = new MediaTypeInfo();
            result.type = ("image");
            result.info = (headerMatches);
            result.category = ("tiffraw");
            result.description = ("Tagged image file format file");
        }
        else if (headerMatches.startsWith("4D4D002B"))
        { // .tiff
            result = new MediaTypeInfo();
            result.type = ("image");
            result.info = (headerMatches);
            result.category = ("tiff");
            result.description = ("Big TIFF files,tagged image file format files");
        }
        else if (headerMatches.startsWith("01000900"))
        { // .wmf
            result = new MediaTypeInfo();
            result.type = ("image");
            result.info = (headerMatches);
            result.category = ("wmf");
            result.description = ("Graphics metafile");
        }
        else if (headerMatches.startsWith("02000900"))
        { // .wmf
            result = new MediaTypeInfo();
            result.type = ("image");
            result.info = (headerMatches);
            result.category = ("wmf");
            result.description = ("Graphics metafile");
        }
        else if (headerMatches.startsWith("4949524F"))
        { // .orf
            result = new MediaTypeInfo();
            result.type = ("image");
            result.info = (headerMatches);
            result.category = ("orf");
            result.description = ("Original CCD image");
        }
        else if (headerMatches.startsWith("3F5F0300"))
        { // .hlp
            result = new MediaTypeInfo();
            // The help, stylesheet, RTF and XML branches all use type "text" and differ in
            // category and description.
            result.type = ("text");
            result.info = (headerMatches);
            result.category = ("hlp");
            result.description = ("Windows help file");
        }
        else if (headerMatches.startsWith("4C4E0200"))
        { // .hlp
            result = new MediaTypeInfo();
            result.type = ("text");
            result.info = (headerMatches);
            result.category = ("hlp");
            result.description = ("Windows help file");
        }
        else if (headerMatches.startsWith("3C3F786D"))
        { // .xsl
            result = new MediaTypeInfo();
            result.type = ("text");
            result.info = (headerMatches);
            result.category = ("xml");
            result.description = ("Windows visual Stylesheet xml file");
        }
        else if (headerMatches.startsWith("7B5C7274"))
        { // .rtf
            result = new MediaTypeInfo();
            result.type = ("text");
            result.info = (headerMatches);
            result.category = ("rtf");
            result.description = ("Rich text format file");
        }
        else if (headerMatches.startsWith("3C3F786D"))
        { // .xml
            result = new MediaTypeInfo();
            result.type = ("text");
            result.info = (headerMatches);
            result.category = ("xml");
            result.description = ("XML document");
        }
        else if (headerMatches.startsWith("3C21444F"))
        { // .htm/.html
            result = new MediaTypeInfo();
            // Four different prefixes all give type "web" and category "htm/html"; only the
            // trailing number in the description tells them apart.
            result.type = ("web");
            result.info = (headerMatches);
            result.category = ("htm/html");
            result.description = ("HyperText Markup Language 3");
        }
        else if (headerMatches.startsWith("3C48544D"))
        { // .htm/.html
            result = new MediaTypeInfo();
            result.type = ("web");
            result.info = (headerMatches);
            result.category = ("htm/html");
            result.description = ("HyperText Markup Language 2");
        }
        else if (headerMatches.startsWith("3C68746D"))
        { // .htm/.html
            result = new MediaTypeInfo();
            result.type = ("web");
            result.info = (headerMatches);
            result.category = ("htm/html");
            result.description = ("HyperText Markup Language 1");
        }
        else if (headerMatches.startsWith("68746D6C"))
        { // .htm/.html
            result = new MediaTypeInfo();
            result.type = ("web");
            result.info = (headerMatches);
            result.category = ("htm/html");
            result.description = ("HyperText Markup Language");
        }
        else if (headerMatches.startsWith("D0CF11E0"))
        { // .doc .xls .ppt
            result = new MediaTypeInfo();
            // One prefix covers doc, xls and ppt, and the header bytes compared here do not
            // separate them.
            result.type = ("msdoc");
            result.info = (headerMatches);
            result.category = ("doc/xls/ppt");
            result.description = ("MS document file");
        }
        else if (headerMatches.startsWith("25504446"))
        { // .pdf
            result = new MediaTypeInfo();
            result.type = ("pdf");
            result.info = (headerMatches);
            result.category = ("pdf");
            result.description = ("Adobe portable document format and forms document");
        }
        else if (headerMatches.startsWith("377ABCAF"))
        { // .7z
            result = new MediaTypeInfo();
            // Every archive branch uses type "zip", and category names the actual format.
            result.type = ("zip");
            result.info = (headerMatches);
            result.category = ("7z");
            result.description = ("7-ZIP compressed file");
        }
        else if (headerMatches.startsWith("1F8B0808"))
        { // .gz
            result = new MediaTypeInfo();
            result.type = ("zip");
            result.info = (headerMatches);
            result.category = ("gz/tgz");
            result.description = ("Gzip archive file");
        }
        else if (headerMatches.startsWith("52617221"))
        { // .rar
            result = new MediaTypeInfo();
            result.type = ("zip");
            result.info = (headerMatches);
            result.category = ("rar");
            result.description = ("RAR archive file");
        }
        else if (headerMatches.startsWith("FD377A58"))
        { // .xz
            result = new MediaTypeInfo();
            result.type = ("zip");
            result.info = (headerMatches);
            result.category = ("xz");
            result.description = ("xz compressed file");
        }
        else if (headerMatches.startsWith("4D535749"))
        { // .wim
            result = new MediaTypeInfo();
            result.type = ("zip");
            result.info = (headerMatches);
            result.category = ("wim");
            result.description = ("Wim compressed file");
        }
        else if (headerMatches.startsWith("536F6674"))
        { // .tar
            result = new MediaTypeInfo();
            result.type = ("zip");
            result.info = (headerMatches);
            result.category = ("tar");
            result.description = ("Tar compressed archive file");
        }
        else if (headerMatches.startsWith("425A6839"))
        { // .bz2
            result = new MediaTypeInfo();
            result.type = ("zip");
            result.info = (headerMatches);
            result.category = ("bz2");
            result.description = ("bz2 compressed file");
        }
        else if (headerMatches.startsWith("504B0304"))
        { // .zip /.jar, also iWork .pages / .numbers packages
            result = new MediaTypeInfo();
            // A ZIP header is split by the path's ending, compared case-sensitively, so
            // "Report.pages" becomes an iWork document while "Report.PAGES" stays a plain zip.
            // filePath cannot be null here because getMediaInfo rejects empty paths first.
            if (filePath.endsWith(".pages"))
            {
                result.type = ("application");
                result.info = (headerMatches);
                result.category = ("application/x-iwork-pages-sffpages");
                result.description = ("macos pages");
            }
            else if (filePath.endsWith(".numbers"))
            {
                result.type = ("application");
                result.info = (headerMatches);
                result.category = ("application/x-iwork-numbers-sffnumbers");
                result.description = ("macos numbers");
            }
            else
            {
                result.type = ("zip");
                result.info = (headerMatches);
                result.category = ("zip/jar");
                result.description = ("ZIP archive file");
            }
        }
        else if (headerMatches.startsWith("4D5A9000"))
        { // .exe/dll/ocx/olb/imm/ime/drv/flt
            // Any header starting with these four bytes is reported as executable, and category
            // lists the extensions that may carry it.
            result = new MediaTypeInfo();
            result.type = ("executable");
            result.info = (headerMatches);
            result.category = ("exe/dll/ocx/olb/imm/ime/drv/flt");
            result.description = ("Executable file");
        }

        // Still null when no prefix matched.
        return result;
    }

    /**
     * Full detection: reads the header and runs detectDetail with the path, which the "00000018"
     * and ZIP branches need. Returns null for an empty path, a missing or unreadable file, or an
     * unrecognised header.
     */
    public MediaTypeInfo getMediaInfo(String strMediaFile)
    {
        if (TextUtils.isEmpty(strMediaFile))
        {
            return null;
        }

        // The header string is null when the file cannot be read, and detectDetail then returns
        // null immediately.
        String headerMatches = readFileHeader(strMediaFile); // Get header string representation.

        return detectDetail(headerMatches, strMediaFile);
    }

    /**
     * Coarse detection: the same header read, but detectCategory sets only type (plus info for
     * RIFF) and never sees the path. The HEIC-versus-mp4 and iWork-versus-zip splits are therefore
     * not made here.
     */
    public MediaTypeInfo getFileCategory(String strFilePath)
    {
        if (TextUtils.isEmpty(strFilePath))
        {
            return null;
        }

        String headerMatches = readFileHeader(strFilePath); // Get header string representation.

        return detectCategory(headerMatches);
    }

    /**
     * Repeats the grouping of detectDetail but returns only the broad type. Groups are tested in
     * the order audio, RIFF, "00000020667479", video, ASF, image, text, web, msdoc, pdf, archive
     * and executable, and the first match wins. Headers known only to detectDetail, such as the
     * ADTS and text prefixes, give null here.
     */
    private MediaTypeInfo detectCategory(String headerMatches)
    {
        MediaTypeInfo result = null;
        if (headerMatches == null || headerMatches.length() <= 0)
        {
            return result;
        }

        // Audio file
        if (headerMatches.startsWith("FFFA") || headerMatches.startsWith("FFFB")
                || headerMatches.startsWith("494433") || headerMatches.startsWith("464F524D")
                || headerMatches.startsWith("2321414D") || headerMatches.startsWith("2E736E64")
                || headerMatches.startsWith("4D535F56") || headerMatches.startsWith("4D546864")
                || headerMatches.startsWith("4D4D4D44") || headerMatches.startsWith("2E7261FD")
                || headerMatches.startsWith("4D414320") || headerMatches.startsWith("664C6143")
                || headerMatches.startsWith("44534420") || headerMatches.startsWith("4F676753")
                || headerMatches.startsWith("46524D38") || headerMatches.startsWith("7FFE8001")
                || (headerMatches.startsWith("000000") && headerMatches.startsWith("667479704D3441", 8)) /* m4a */
                || headerMatches.startsWith("0000001C667479706D7033") /* mp3 */)
        {
            // Unlike detectDetail, info, category and description stay null in this result; only
            // type is set.
            result = new MediaTypeInfo();
            result.type = ("audio");
        }
        // RIFF container: avi, wav or webp
        else if (headerMatches.startsWith("52494646"))
        {
            result = new MediaTypeInfo();
            // Same byte-8 subtype tests as detectDetail. For an unknown subtype the result has
            // info set but type null, which getMediaFileType turns into EUnknown.
            if (headerMatches.startsWith("415649", 16))
            {
                result.type = ("video");
            }
            else if (headerMatches.startsWith("57415645", 16))
            {
                result.type = ("audio");
            }
            else if (headerMatches.startsWith("574542505650", 16))
            {
                result.type = ("image");
            }
            result.info = (headerMatches);
        }
        else if (headerMatches.startsWith("00000020667479"))
        {
            // As in detectDetail, the value at byte 16 decides between audio and video.
            if (headerMatches.startsWith("4D3441", 32))
            {
                result = new MediaTypeInfo();
                result.type = ("audio");
            }
            else
            {
                result = new MediaTypeInfo();
                result.type = ("video");
            }
        }
        else if ((headerMatches.startsWith("465743") || // swf
                headerMatches.startsWith("465753") || // swf
                headerMatches.startsWith("2E524D46") || // rm
                headerMatches.startsWith("44564400") || // dvr
                headerMatches.startsWith("464C5601") || // flv
                headerMatches.startsWith("2E524543") || // ivr
                headerMatches.startsWith("1A45DFA3") || // mkv
                headerMatches.startsWith("00000014") || // mp4
                headerMatches.startsWith("00000018") || // mp4 or heic
                headerMatches.startsWith("000001B3") || // mpeg
                headerMatches.startsWith("000001BA") || // mpg or vob
                headerMatches.startsWith("47410018") || // ts
                (headerMatches.startsWith("000000") &&
                        headerMatches.startsWith("66747970336770", 8)) /* 3gp */ || (headerMatches.startsWith("000000") &&
                (headerMatches.startsWith("667479707174", 8) || headerMatches
                        .startsWith("7769646502B2", 8 /* .mov */)))
                || headerMatches.startsWith("0000001C667479706D7034")
                || headerMatches.startsWith("0000001C6674797069736F")))
        {
            // Every listed video signature counts as video here, including "00000018", which
            // detectDetail may report as a HEIC image after checking the extension.
            result = new MediaTypeInfo();
            result.type = ("video");
        }
        // asf/wma/wmv
        else if (headerMatches.startsWith("3026B2758E66CF11A6D9"))
        {
            result = new MediaTypeInfo();
            // ASF counts as audio, the same as in detectDetail.
            result.type = ("audio");
        }
        // Image file
        else if (headerMatches.startsWith("424D") ||
                headerMatches.startsWith("FFD8") ||
                headerMatches.startsWith("49491A00") ||
                headerMatches.startsWith("47494638") ||
                headerMatches.startsWith("00000100") ||
                headerMatches.startsWith("89504E47") ||
                headerMatches.startsWith("01DA0101") ||
                headerMatches.startsWith("00000200000000") ||
                headerMatches.startsWith("49492A00") ||
                headerMatches.startsWith("4D4D002B") ||
                headerMatches.startsWith("01000900") ||
                headerMatches.startsWith("02000900") ||
                headerMatches.startsWith("4949524F"))
        {
            result = new MediaTypeInfo();
            // Every image prefix from detectDetail maps to the single type "image".
            result.type = ("image");
        }
        // document file
        else if (headerMatches.startsWith("3F5F0300") || headerMatches.startsWith("4C4E0200") ||
                headerMatches.startsWith("3C3F786D") || headerMatches.startsWith("7B5C7274") ||
                headerMatches.startsWith("3C3F786D"))
        {
            result = new MediaTypeInfo();
            // Help, stylesheet, XML and RTF prefixes count as "text".
            result.type = ("text");
        }
        else if (headerMatches.startsWith("3C21444F") || headerMatches.startsWith("3C48544D") ||
                headerMatches.startsWith("3C68746D") || headerMatches.startsWith("68746D6C"))
        {
            result = new MediaTypeInfo();
            // The four HTML prefixes count as "web".
            result.type = ("web");
        }
        // Document file
        else if (headerMatches.startsWith("D0CF11E0"))
        {
            result = new MediaTypeInfo();
            result.type = ("msdoc");
        }
        // PDF file
        else if (headerMatches.startsWith("25504446"))
        {
            result = new MediaTypeInfo();
            result.type = ("pdf");
        }
        // Compressed file
        else if (headerMatches.startsWith("377ABCAF") || headerMatches.startsWith("1F8B0808") ||
                headerMatches.startsWith("52617221") || headerMatches.startsWith("FD377A58") ||
                headerMatches.startsWith("4D535749") || headerMatches.startsWith("536F6674") ||
                headerMatches.startsWith("425A6839") || headerMatches.startsWith("504B0304"))
        {
            result = new MediaTypeInfo();
            // The ZIP prefix is in this group, so iWork packages also count as "zip" here.
            result.type = ("zip");
        }

        // (MZ file header)executable file
        else if (headerMatches.startsWith("4D5A9000"))
        {
            result = new MediaTypeInfo();
            result.type = ("excutable");
        }

        // Still null when no group matched.
        return result;
    }

    /**
     * Classifies by header only, through getFileCategory, and then compares the type with exact,
     * case-sensitive string tests. An empty path, an unreadable file, a null result, a null type,
     * or any string not in the list gives EUnknown.
     */
    public EMediaFileType getMediaFileType(String strFilePath)
    {
        MediaTypeInfo minfo = getFileCategory(strFilePath);
        if (minfo != null && minfo.type != null)
        {
            // compareTo returns 0 only when the two strings are equal character for character.
            if (minfo.type.compareTo("audio") == 0)
            {
                return EMediaFileType.EAudio;
            }
            else if (minfo.type.compareTo("video") == 0)
            {
                return EMediaFileType.EVideo;
            }
            else if (minfo.type.compareTo("avunconfirm") == 0)
            {
                return EMediaFileType.EAVUnconfirm;
            }
            else if (minfo.type.compareTo("image") == 0)
            {
                return EMediaFileType.EImage;
            }
            else if (minfo.type.compareTo("text") == 0)
            {
                return EMediaFileType.ETextDocument;
            }
            else if (minfo.type.compareTo("web") == 0)
            {
                return EMediaFileType.EWebDocument;
            }
            else if (minfo.type.compareTo("pdf") == 0)
            {
                return EMediaFileType.EPDFDocument;
            }
            else if (minfo.type.compareTo("msdoc") == 0)
            {
                return EMediaFileType.EMSDocument;
            }
            else if (minfo.type.compareTo("zip") == 0)
            {
                return EMediaFileType.EZipDocument;
            }
            else if (minfo.type.compareTo("androidexe") == 0)
            {
                return EMediaFileType.EAndroidExecutable;
            }
            else if (minfo.type.compareTo("winexe") == 0)
            {
                return EMediaFileType.EWindowsExecutable;
            }
            else if (minfo.type.compareTo("macexe") == 0)
            {
                return EMediaFileType.EMacExecutable;
            }
            else if (minfo.type.compareTo("iosexe") == 0)
            {
                return EMediaFileType.EiOSExecutable;
            }
            else if (minfo.type.compareTo("dll") == 0)
            {
                return EMediaFileType.EDynamicLib;
            }
            else if (minfo.type.compareTo("slib") == 0)
            {
                return EMediaFileType.EStaticLib;
            }
            else
            {
                // A type string that none of the comparisons above matched.
                return EMediaFileType.EUnknown;
            }
        }

        // Reached when no result came back, or when the result's type is null, as with an unknown
        // RIFF subtype.
        return EMediaFileType.EUnknown;
    }

    /**
     * Coarse file kinds returned by getMediaFileType, which falls back to EUnknown for anything it
     * cannot place.
     */
    public enum EMediaFileType
    {

    	/**
    	 * Declared first, so its ordinal is 0.
    	 */
    	EUnknown,
    	EAudio,
    	EVideo,
    	EAVUnconfirm,
    	EImage,
    	ETextDocument,
    	EWebDocument,
    	EPDFDocument,
    	EMSDocument,
    	EZipDocument,
    	EAndroidExecutable,
    	EWindowsExecutable,
    	EMacExecutable,
    	EiOSExecutable,
    	EDynamicLib,
    	EStaticLib,
    }

}
