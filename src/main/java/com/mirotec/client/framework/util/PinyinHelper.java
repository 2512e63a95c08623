package com.mirotec.client.framework.util;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.Locale;

/**
 * Pinyin of Chinese names for the letter index of contact lists (pinyin4j does the lookup). The
 * screens name the same two operations in several ways: the first letter of a name
 * (getFirstLetter, getInitial, getPinyin, getPinyinInitial, toPinyin) and the full pinyin of a
 * character (charToPinyin, getCharPinyin), shown as an upper-case letter (formatPinyin,
 * normalizeLetter, pinyinToLetter).
 */
public class PinyinHelper {

	private static PinyinHelper instance = null;
	private static final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
	static {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static synchronized PinyinHelper getInstance() {
		if (instance == null)
			instance = new PinyinHelper();
		return instance;
	}

	/** Full pinyin of the text: each Chinese character by its first reading, other characters kept. */
	public static String charToPinyin(String text) {
		StringBuilder sb = new StringBuilder();
		if (text == null)
			return "";
		for (char c : text.toCharArray()) {
			String[] py = null;
			try {
				py = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				// the format above is valid
			}
			if (py != null && py.length > 0)
				sb.append(py[0]);
			else
				sb.append(c);
		}
		return sb.toString();
	}

	public static String getCharPinyin(String text) {
		return charToPinyin(text);
	}

	/** First letter of the pinyin of a name ("张三" gives "z", "Anna" gives "A", "" for none). */
	public static String getFirstLetter(String name) {
		if (name == null || name.isEmpty())
			return "";
		String py = charToPinyin(name.substring(0, 1));
		return py.isEmpty() ? "" : py.substring(0, 1);
	}

	public static String getInitial(String name) {
		return getFirstLetter(name);
	}

	public static String getPinyin(String name) {
		return getFirstLetter(name);
	}

	public static String getPinyinInitial(String name) {
		return getFirstLetter(name);
	}

	public static String toPinyin(String name) {
		return getFirstLetter(name);
	}

	/** Upper-case first letter of a pinyin, as shown beside a name. */
	public static String formatPinyin(String pinyin) {
		return pinyin == null || pinyin.isEmpty() ? "" : pinyin.substring(0, 1).toUpperCase(Locale.ENGLISH);
	}

	public static String normalizeLetter(String pinyin) {
		return formatPinyin(pinyin);
	}

	public static String pinyinToLetter(String pinyin) {
		return formatPinyin(pinyin);
	}

	/** 1 for A to 26 for Z, 0 for anything that is not a letter. */
	public static int getSortIndex(String letter) {
		String l = formatPinyin(letter);
		return l.matches("[A-Z]") ? l.charAt(0) - 'A' + 1 : 0;
	}
}
