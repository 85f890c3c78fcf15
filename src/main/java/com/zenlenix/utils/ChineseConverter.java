/*
 * Converts Chinese text between traditional and simplified forms using a key=value dictionary
 * loaded from an app asset, with one lazily created instance per direction. The constructor loads
 * the dictionary, then derives the set of prefixes that lets convertText match the longest key
 * greedily. convert picks the instance for the mode, and convertText walks the text one character
 * at a time. appendConverted handles stretches that could not be extended to a longer key.
 */
package com.zenlenix.utils;

import android.content.Context;
import android.text.TextUtils;

import com.zenlenix.BaseApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChineseConverter {
	/**
	 * Asset paths passed to AssetManager.open.
	 */
	private final static String TRADITIONAL_DICT_PATH = "chinesecharacter/totranditional";
	private final static String SIMPLIFIED_DICT_PATH = "chinesecharacter/tosimple";
	public final static int MODE_TRADITIONAL = 1;
	public final static int MODE_SIMPLIFIED = 2;

	/**
	 * Source string to replacement string, as parsed by Properties.load.
	 */
	private final Properties dictionary;
	/**
	 * Strings that are a proper start of some key and either occur in more than one key or are not
	 * keys themselves. While the buffer is one of these, matching keeps extending.
	 */
	private final Set<String> prefixes;
	private static volatile ChineseConverter traditionalInstance;
	private static volatile ChineseConverter simplifiedInstance;
	private final static Object simplifiedLock = new Object();
	private final static Object traditionalLock = new Object();

	/**
	 * If the asset cannot be opened or parsed, the error is logged and the dictionary stays empty.
	 * The instance is still built and cached, and it then returns text unchanged.
	 */
	private ChineseConverter(Context context, String path) {
		dictionary = new Properties();
		prefixes = new HashSet<String>();
		BufferedReader reader = null;
		InputStream ins = null;
		try {
			ins = context.getApplicationContext().getAssets().open(path);
			reader = new BufferedReader(new InputStreamReader(ins));
			dictionary.load(reader);
		} catch (Exception e) {
			LogUtils.logException(e);
		} finally {
			try {
				if (reader != null)
					reader.close();
				if (ins != null)
					ins.close();
			} catch (IOException e) {
				// close failures are ignored
			}
		}
		buildPrefixes();
	}

	private String convertText(String text) {
		StringBuilder result = new StringBuilder();
		StringBuilder transformBuf = new StringBuilder();
		for (int i = 0; i < text.length(); ++i) {
			transformBuf.append(text.charAt(i) + "");

			// While the buffer is the start of a longer key, keep reading characters to
			// try for a longer match.
			if (prefixes.contains(transformBuf.toString())) {
				continue;
			} else if (dictionary.containsKey(transformBuf.toString())) {
				result.append(dictionary.get(transformBuf.toString()));
				transformBuf.setLength(0);
			} else {
				// The newest character broke the match. Everything before it is flushed through
				// appendConverted, and only that character stays in the buffer. With keys "AB" and
				// "ABC", the text "ABD" flushes "AB" as a key and keeps "D".
				CharSequence lastbuf = transformBuf.subSequence(0, transformBuf.length() -1);
				transformBuf.delete(0, transformBuf.length() - 1);
				appendConverted(result, new StringBuilder(lastbuf));
			}
		}
		appendConverted(result, transformBuf);// process last characters in
												// transformBuf;
		return result.toString();
	}

	public static String convert(String text, int mode) {
		if (TextUtils.isEmpty(text))
			return "";
		ChineseConverter converter = getInstance(
				BaseApplication.getInstance(), mode);
		// An unknown mode yields no instance, so the text is returned as given.
		return null == converter ? text : converter.convertText(text);
	}

	private void appendConverted(StringBuilder result, StringBuilder transformBuf) {
		while (transformBuf.length() > 0) {
			// Only the whole buffer is looked up. On a miss the first character is emitted, converted
			// if it is a key itself, and the rest is retried; "ABC" with no key emits "A", then looks up "BC".
			if (dictionary.containsKey(transformBuf.toString())) {
				result.append(dictionary.get(transformBuf.toString()));
				transformBuf.setLength(0);
			} else {
				String first = transformBuf.charAt(0) + "";
				result.append(dictionary.containsKey(first) ? dictionary.get(first) : first);
				transformBuf.delete(0, 1);
			}
		}
	}

	/**
	 * Double-checked locking on a volatile field, with one lock per mode, so each dictionary is
	 * read at most once even under concurrent first calls.
	 */
	private static ChineseConverter getInstance(Context context, int mode) {
		if (MODE_TRADITIONAL == mode) {
			if (null != traditionalInstance)
				return traditionalInstance;
			synchronized (traditionalLock) {
				if (null == traditionalInstance)
					traditionalInstance = new ChineseConverter(context,
							TRADITIONAL_DICT_PATH);
			}
			return traditionalInstance;
		} else if (MODE_SIMPLIFIED == mode) {
			if (null != simplifiedInstance)
				return simplifiedInstance;
			synchronized (simplifiedLock) {
				if (null == simplifiedInstance)
					simplifiedInstance = new ChineseConverter(context,
							SIMPLIFIED_DICT_PATH);
			}
			return simplifiedInstance;
		} else {
			return null;
		}
	}

	public static boolean containsChinese(String text) {
		if (TextUtils.isEmpty(text))
			return false;
		// Matches the CJK Unified Ideographs range U+4E00 to U+9FA5, so one such character
		// anywhere is enough.
		String chinese = "[\u4e00-\u9fa5]";
		Pattern pattern = Pattern.compile(chinese);
		Matcher matcher = pattern.matcher(text);
		return matcher.find();
	}

	private void buildPrefixes() {
		// Counts, for each prefix, how many keys start with it. A key counts toward its own full
		// length too.
		Map<String, Integer> tmp = new HashMap<String, Integer>();
		for (Iterator<?> iter = dictionary.keySet().iterator(); iter.hasNext();) {
			String key = (String) iter.next();
			if (key.length() < 1) {
				continue;
			}
			int i = 0;
			while (i < key.length()) {
				i++;
				String prefix = key.substring(0, i);
				if (tmp.containsKey(prefix)) {
					Integer n = (Integer) tmp.get(prefix);
					n = new Integer(n.intValue() + 1);
					tmp.put(prefix, n);
				} else {
					tmp.put(prefix, new Integer(1));
				}
			}
		}
		Iterator<?> iter = tmp.keySet().iterator();
		while (iter.hasNext()) {
			String prefix = (String) iter.next();
			Integer n = (Integer) tmp.get(prefix);
			// With keys "AB" and "ABC", "A" (count 2, not a key) and "AB" (count 2) become
			// prefixes. "ABC" (count 1, a key) does not, so a match on it is emitted at once.
			if (n.intValue() > 1 || !dictionary.containsKey(prefix)) {
				prefixes.add(prefix);
			}
		}
	}
}
