/*
 * Provides the ordering used by request signing: in-place bubble sorts of strings and of key/value
 * pairs by key, both built on one character-code comparison. It also has a helper that hex-encodes
 * a string's MD5 digest.
 */
package com.evvilio.icar.domain.http;

import android.util.Pair;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class StringSort {

	/**
	 * 对字符串数组从小到大排序
	 * 
	 */
	public static String[] getUrlParam(String[] str) {
		// Sorts in place and returns the same array; equal elements keep their relative order.
		for (int k = 0; k < str.length - 1; k++) {
			for (int i = 0; i < str.length - k - 1; i++) {
				if (isMoreThan(str[i], str[i + 1])) {

					String temp = str[i];
					str[i] = str[i + 1];
					str[i + 1] = temp;

				}

			}
		}
		return str;
	}

	/**
	 * 按键名从小到大排序
	 * 
	 */
	public static ArrayList<Pair<String,String>> sort(ArrayList<Pair<String,String>> array) {
		// The same in-place bubble sort, comparing only the pair keys; pairs with equal keys keep
		// their order.
		for (int k = 0; k < array.size() - 1; k++) {
			for (int i = 0; i < array.size() - k - 1; i++) {
				if (isMoreThan(array.get(i).first, array.get(i + 1).first)) {
					Pair<String, String> temp = array.get(i);
					array.set(i,array.get(i + 1));
					array.set(i + 1,temp);

				}

			}
		}
		return array;
	}

	private static boolean isMoreThan(String str1, String str2) {
		// A null or empty string never compares greater in either direction, so no element is ever
		// swapped across one.
		if (str1 == null || str2 == null || "".equals(str1) || "".equals(str2)) {
			return false;
		}
		char[] c1 = str1.toCharArray();
		char[] c2 = str2.toCharArray();
		int temp = Math.min(c1.length, c2.length);
		for (int i = 0; i < temp; i++) {
			if (c1[i] > c2[i])
				return true;
			if (c1[i] < c2[i])
				return false;
		}
		// When one string is a prefix of the other, the longer one is greater, e.g. ab sorts after
		// a.
		if (c1.length > c2.length) {
			return true;
		}
		return false;
	}

	/**
	 * 字符串进行Md5加密
	 * 
	 * @param code
	 *            需要加密的密码
	 * @return 密文
	 */
	public static String stringToMD5(String code) {
		try {
			MessageDigest digest = MessageDigest.getInstance("md5");
			byte[] result = digest.digest(code.getBytes());
			BigInteger bi = new BigInteger(1, result);
			String str = bi.toString(16);

			// BigInteger drops leading zeros, so the hex is left-padded to the 32 digits of a
			// 128-bit digest.
			while (str.length() < 32) {
				str = "0" + str;
			}
			return str;
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("\u6ca1\u6709\u8fd9\u4e2amd5\u7b97\u6cd5\uff01");
		}
	}

}
