/*
 * Static string and byte helpers: hex and MD5 formatting, byte, short and int packing, full-width
 * to half-width folding, HTML tag and entity handling, Unicode escaping, and resource lookup. The
 * methods are independent of one another. Several catch their own exceptions, log them through
 * LogUtils, and return a fallback value instead of throwing.
 */
package com.zenlenix.utils;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;

import com.zenlenix.BaseActivity;
import com.zenlenix.BaseApplication;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils2 {

	/**
	 * 返回三个字符串中与另外两个不同的那一个<br>
	 * 
	 * @param pa1
	 *            参数一
	 * @param pa2
	 *            参数二
	 * @param standard
	 *            基准字符串
	 * @return 与另外两个不同的那个字符串；三者相同返回null; 三者互不相同返回空字符串
	 */
	public static String selectDifferent(final String pa1, final String pa2,
			String standard) {
		// pa1 and pa2 must not be null, since equals is called on them. For example, ("a", "b",
		// "a") returns "b".
		if (pa1.equals(pa2) && pa2.equals(standard)) {
			return null;
		}

		if (pa1.equals(pa2))
			return standard;

		if (pa1.equals(standard))
			return pa2;

		if (pa2.equals(standard))
			return pa1;

		return "";
	}

	/**
	 * 全角字符转半角字符
	 */
	public static String toHalfWidth(String input) {
		try {
			char chars[] = input.toCharArray();
			for (int i = 0; i < chars.length; i++) {
				if (chars[i] == '\u3000') {
					chars[i] = ' ';
				} else if (chars[i] > '\uff00' && chars[i] < '\uff5f') {
					// 65248 is 0xFEE0, the distance between the full-width forms U+FF01 to U+FF5E
					// and ASCII 0x21 to 0x7E. For example, U+FF21 becomes 'A' (0x41).
					chars[i] = (char) (chars[i] - 65248);

				}
			}
			String returnString = new String(chars);
			return returnString;
		} catch (Exception e) {
			LogUtils.logException(e);
		}
		return input;
	}

	/**
	 * byte[]转int（大端，首字节为最高位）
	 * @param bytes 需要转换成int的byte数组
	 * @return int    byte数组的直接量值
	 */
	public static int bytesToInt(byte[] bytes)
	{
		int value = 0;
		try{
			for (int i = 0; i < bytes.length; i++) {
				// The first byte is shifted by 24, so shorter arrays fill from the top: {0x01,
				// 0x02} gives 0x01020000. The 0xFF mask stops negative bytes from sign-extending.
				// A null array is logged and gives 0.
				value += (bytes[i] & 0xFF) << ((3 - i) * 8);
			}
		}catch(Exception ex){
			LogUtils.logException(ex);
		}
		return value;
	}

	/**
	 * 转换文件的大小格式
	 * 
	 * @param size
	 *            大小
	 * @return String    格式如:0.000M
	 */
	public static String formatMegabytes(float size) {
		DecimalFormat df = new DecimalFormat("0.000");
		float filesize = 0;
		// Bytes to mebibytes: 1572864 formats as "1.500M". DecimalFormat rounds half-even and uses
		// the default locale's decimal separator.
		filesize = ((float) size / (1024 * 1024));
		return (df.format(filesize)) + "M";
	}

	public static String stripPunctuation(String text) {// 去除标点
		// Removes ASCII . , " ? ! : ' and the full-width Chinese period and comma. Other
		// punctuation is kept.
		return Pattern.compile("[.,\"\\?!:'。，]").matcher(text).replaceAll("");
	}

	public static byte[] hexToBytes(final String hexString) {
		try{
			// An odd-length string drops its last digit. Any non-hex pair throws
			// NumberFormatException, which is logged and yields an empty array. "ff" parses to
			// 255, and byteValue turns it into -1.
			byte[] bytes = new byte[hexString.length() / 2];
			for (int i = 0; i < bytes.length; ++i)
				bytes[i] = Integer.valueOf(hexString.substring(i * 2, i * 2 + 2),
					16).byteValue();
			return bytes;
		}catch(Exception ex){
			LogUtils.logException(ex);
			return new byte[0];
		}
	}

	public static String bytesToHex(byte[] bytes) {
		try{
			String hexDigits = "0123456789ABCDEF";
			StringBuffer sb = new StringBuffer(bytes.length * 2);
			for (int i = 0; i < bytes.length; i++) {
				// The right shift sign-extends a negative byte, and the 0x0F mask keeps just the
				// high nibble, so -1 gives "FF". The digits are uppercase.
				sb.append(hexDigits.charAt(bytes[i] >> 4 & 0x0F));
				sb.append(hexDigits.charAt(bytes[i] & 0x0F));
			}
			return sb.toString();
		}catch(Exception ex){
			LogUtils.logException(ex);
			return "";
		}
	}

	public static String md5Hex(String text) {
		String digest = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset. The result is 32 lowercase hex digits,
			// with each byte zero-padded to two. Any failure is swallowed and returns "".
			md.update(text.getBytes());
			byte[] digestBytes = md.digest();
			StringBuffer buffer = new StringBuffer();
			for (int offset = 0; offset < digestBytes.length; offset++) {
				if (Integer.toHexString(digestBytes[offset] & 0XFF).length() == 1) {
					buffer.append("0");
					buffer.append(Integer.toHexString(0xFF & digestBytes[offset]));
				} else {
					buffer.append(Integer.toHexString(0xFF & digestBytes[offset]));
				}
			}

			digest = buffer.toString();
		} catch (Exception e) {

		}
		return digest;
	}

    /**
     * 以小写格式返回md5值的后16位
     */
    public static String md5Half(String text){
        String result="";
        try {
            int bytei = 0;
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(text.getBytes());
            byte[] bytes = messageDigest.digest();
            StringBuffer sb = new StringBuffer("");
            for (int offset = 0; offset < bytes.length; offset++) {
                bytei = bytes[offset];
                if (bytei < 0) {
                    bytei += 256;
                }
                if (bytei < 0x10) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(bytei));
            }
            // Characters 16 to 31 of the 32-digit hex string, that is, the last 8 digest bytes.
            result=sb.toString().substring(16,32);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return result;
    }

	/**
	 * Removes all html markup tags from a html string.
	 * 
	 * @param html
	 *          String that contains html code
	 * @return a plain text string without any html tags and any &nbsp;
	 */
	public static String stripHtmlTags(String html) {
		// A non-greedy match that stops at the first '>'. Since '.' does not match line breaks, a
		// tag spanning lines is left in place, and newlines are only removed afterwards.
		Matcher m = Pattern.compile("<.+?>", Pattern.CASE_INSENSITIVE)
				.matcher(html);
		while (m.find()) {
			// String.replace removes every copy of the matched tag, not just this one. Later
			// matches come from the unmodified original and are harmless once already gone.
			html = html.replace(m.group(), "");
		}

		return html.replaceAll("\\n", "").replaceAll("&nbsp;", "");
	}

	/**
	 * Converts numeric entities (&#39;) to unicode characters.
	 */
	public static String decodeNumericEntities(String text) {
		if (TextUtils.isEmpty(text)) {
			return text;
		}
		Matcher m = Pattern.compile("&#[0-9]*;").matcher(text);
		while (m.find()) {
			String encodingString = m.group();
			if (TextUtils.isEmpty(encodingString)) {
				continue;
			}
			// Html.fromHtml decodes the entity, and replace swaps every copy of it, so "&#39;"
			// becomes "'".
			text = text.replace(encodingString,
					Html.fromHtml(encodingString));
		}
		return text;
	}

	public static String getStringResource(final int resId) {
		// A non-null BaseActivity.instance is preferred, and the application's resources are used
		// otherwise.
		Context ctx = BaseActivity.instance;
		if (ctx != null) return ctx.getString(resId);
		
		return BaseApplication.getInstance().getResources().getString(resId);
	}

	public static String decodeEntities(String text) {
		Matcher m = Pattern.compile("&#[0-9]*;", Pattern.CASE_INSENSITIVE)
				.matcher(text);
		while (m.find()) {
			String encodingString = m.group();
			// A length of 1 or less can never match this pattern, so the check never skips
			// anything.
			if (encodingString == null || encodingString.length() <= 1)
				continue;
			// &#160; is turned into "&nbsp;" rather than being decoded to a non-breaking space.
			if (encodingString.equals("&#160;"))
				text = text.replace(encodingString, "&nbsp;");
			else
				text = text.replace(encodingString, Html.fromHtml(encodingString));
		}
		return text;
	}

	public static byte[] concatBytes(byte[] bs1, byte[] bs2, int length) {
		byte[] b1b2 = null;
		// A positive length fixes the result size. It must be at least bs1.length + bs2.length or
		// the copies throw, and any extra bytes stay zero.
		if (length > 0) {
			b1b2 = new byte[length];
		} else {
			b1b2 = new byte[bs1.length + bs2.length];
		}
		System.arraycopy(bs1, 0, b1b2, 0, bs1.length);
		System.arraycopy(bs2, 0, b1b2, bs1.length, bs2.length);
		return b1b2;

	}

	


	/**
	 * 中文转Unicode转义形式
	 */
	public static String toUnicodeEscapes(String text) {
		String hexCodes[]=new String[text.length()];
		String escaped = "";
		try {
			for (int i=0; i<text.length(); i++){
			      int charCode  =(int)text.charAt(i); //转换到 　Unicode
			      if(text.charAt(i)>255){
			    	  hexCodes[i]=Integer.toHexString(charCode);
			    	  escaped = escaped + "\\u" + hexCodes[i];
			      }
			      else  {
		    	  hexCodes[i] = Integer.toHexString(charCode);
		    	  escaped = escaped + "\\" + hexCodes[i];
			      }
			    }
		} catch (Exception e) {
			LogUtils.logException(e);
			return text;
		}
		return escaped;
	}
	
	public static byte[] shortsToBytes(short[] buf) {
		int len = buf.length;
		byte[] bytes = new byte[len << 1];
		for (int i = 0; i < len; i++) {
			// Big-endian: the high byte comes first, so 0x1234 becomes {0x12, 0x34}.
			bytes[(i << 1) + 0] = (byte) (buf[i] >> 8);
			bytes[(i << 1) + 1] = (byte) (buf[i] >> 0);
		}
		return bytes;
	}

	public static short[] bytesToShorts(byte[] bytes) {
		short[] shorts = new short[bytes.length / 2];
		for (int i = 0; i < shorts.length; i++) {
			// Operator precedence makes this (high << 8) | (low & 0xff). The mask stops a negative
			// low byte from overwriting the high bits, so {0x12, 0x80} gives 0x1280. An odd
			// trailing byte is ignored.
			shorts[i] = (short) (bytes[2 * i] << 8 | bytes[2 * i + 1] & 0xff);
		}
		return shorts;
	}
	
	/**
	 * utf-8编码
	 */
	public static String urlEncode(String text) {
		try {
			if (!TextUtils.isEmpty(text)) {
				// The text is encoded in the default charset, decoded as UTF-8, and then
				// percent-encoded as UTF-8. Spaces become "+", and null or empty input returns "".
				return URLEncoder.encode(new String(text.getBytes(), "UTF-8"), "utf-8");
			}
		} catch (Exception e) {
			LogUtils.logException(e);
		}
		return "";
	}

	public static String unescapeUnicode(String text) {
		Pattern pattern = Pattern.compile("(\\\\u(\\p{XDigit}{4}))");
		Matcher matcher = pattern.matcher(text);
		while (matcher.find()) {
			char ch = (char) Integer.parseInt(matcher.group(2), 16);
			text = text.replace(matcher.group(1), "" + ch);
		}
		return text;
	}
	
}
