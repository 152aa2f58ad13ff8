/*
 * Parses a dot-separated chain of integer IDs, such as "1.2.-1", into an int array, and derives
 * the ancestor IDs by dropping the last element.
 */
package com.cyveno.sysmanage.security.services.impl;

import com.cyveno.sysmanage.security.services.HierarchyResolver;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.util.Assert;

/**
 * 解析层级ID树的字符串
 */
public class DefaultHierarchyResolver implements HierarchyResolver{

	/**
	 * Accepts one or more optionally negative integers joined by single dots with nothing else
	 * around them, so "1..2", "1." and "" are rejected.
	 */
	private static Pattern pattern = Pattern.compile("^(-?\\d+\\.)*-?\\d+$");
	
	/**
	 * 将层级ID树的字符串解析为整型数组，例如
	 * String fullId = "1.2.3";
	 * int[] id = resolve(fullId);
	 * 最终返回的id数组为{1, 2, 3}
	 * @param fullId 层级ID树的字符串（"1.2.3"，"1.2.-1"）
	 * @return id数组
	 */
	@Override
	public int[] resolve(String fullId) {
		Assert.notNull(fullId, "参数fullId不能为null.");
		Matcher matcher = pattern.matcher(fullId);
		if (matcher.find()) {
			String[] ss = fullId.split("\\s*\\.\\s*");
			int[] ids = new int[ss.length];
			for (int i = 0; i < ss.length; i++) {
				// A segment beyond int range, such as "99999999999", passes the pattern but makes
				// parseInt throw NumberFormatException.
				ids[i] = Integer.parseInt(ss[i]);
			}
			return ids;
		} else {
			throw new IllegalArgumentException("fullId必须符合 数字.数字.数字 这样的格式");
		}
	}
	
	/**
	 * 将层级ID树的字符串解析为整型数组，例如
	 * String fullId = "1.2.3";
	 * int[] id = resolveAncestors(fullId);
	 * 最终返回的id数组为{1, 2}
	 * @param fullId 层级ID树的字符串（"1.2.3"，"1.2.-1"）
	 * @return id数组
	 */
	@Override
	public int[] resolveAncestors(String fullId) {
		int[] ids = resolve(fullId);
		int len = ids.length;
		if (len > 0) {
			// For "1.2.3" this copies the first two IDs, giving {1, 2}; a single ID such as "5"
			// yields an empty array.
			int[] ancestors = new int[len - 1];
			System.arraycopy(ids, 0, ancestors, 0, ancestors.length);
			return ancestors;
		}
		return ids;
	}
}
