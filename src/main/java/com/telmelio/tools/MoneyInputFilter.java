package com.telmelio.tools;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MoneyInputFilter implements InputFilter {

	/**
	 * Allows only digits and dots. Any other input is dropped by returning "".
	 */
	Pattern mPattern = Pattern.compile("([0-9]|\\.)*");

	private static final String POINTER = ".";

	private static final String ZERO = "0";

	private static final int POINTER_LENGTH = 2;
	
	private static final int MAX_VALUE = 100000;
	

	/**
	 * Constructor.
	 */
	public MoneyInputFilter() {
	}

	/**
	 * Returning "" drops the typed text. Returning dest.subSequence(dstart, dend) keeps the
	 * replaced text unchanged.
	 */
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {

		String sourceText = source.toString();
		String destText = dest.toString();
		// The whole text as it would be with the input in place of the replaced part.
		String newText = destText.substring(0, dstart) + sourceText + destText.substring(dend);
		CharSequence resultText = null;
		// 验证删除等按键
		if (TextUtils.isEmpty(sourceText)) {
			resultText = "";
		} else {
			Matcher matcher = mPattern.matcher(source);
			// 已经存在小数点的情况下，只能输入数字
			if (destText.contains(POINTER)) {
				if (!matcher.matches()) {
					resultText = "";
				} else {
					if (POINTER.equals(sourceText)) { // 只能输入一个小数点
						resultText = "";
					} else{
						int index = destText.indexOf(POINTER);
						// Counts the decimals the text would have when the input goes after the point,
						// e.g. a digit typed into "12.34" anywhere after the point gives 3 > 2, so it is refused.
						int length = dstart > index ? newText.length() - index - 1 : 0;
						if (length > POINTER_LENGTH) {
							resultText = dest.subSequence(dstart, dend);
						}
					}
				}
			} else {
				if (!matcher.matches()) {
					resultText = "";
				} else {
					if ((POINTER.equals(sourceText) || ZERO.equals(sourceText))
							&& TextUtils.isEmpty(destText)) { // 第一个不能输入的字符
						// A leading "." or "0" on an empty field becomes "0.".
						resultText = "0" + POINTER;
					}
				}
			}
			if(null == resultText){
				resultText = sourceText;
				try {
					double money = Double.parseDouble(newText);
					// Any total above 100000 is refused by keeping the old text.
					if(money > MAX_VALUE){
						resultText = dest.subSequence(dstart, dend);
					}
				} catch (NumberFormatException e) { // no number, e.g. pasted text with a second point: refused too
					resultText = dest.subSequence(dstart, dend);
				}
			}
		}

		return resultText;
	}
}
