/*
 * Parses the text form of each list element as an int and returns the values in an array of the
 * same length.
 */
package com.cyveno.sysmanage.security.utils;

import java.util.List;

import org.springframework.util.Assert;
import org.springframework.util.NumberUtils;

public class ArrayUtils {
	/*
	 * 将 List<String> 实例 list 元素的值解析为整数，放置在 int[]中，并返回该数组.此处使用的是
	 * org.springframework.util.NumberUtils. 注意：list 的元素都必须是表示整数的只能是 int 范围内的字符串值.
	 */
	public static int[] stringlistToIntArray(List list) {
		Assert.notNull(list, "List must not be null");
		int[] resultIntArray = new int[list.size()];
		for (int i = 0; i < resultIntArray.length; i++) {
			// Each element is parsed from its String.valueOf text, so a null element or a value
			// outside int range throws and no array is returned.
			Integer intTemp = (Integer) NumberUtils
					.parseNumber(String.valueOf(list.get(i)), Integer.class);
			resultIntArray[i] = intTemp.intValue();
		}
		return resultIntArray;
	}
}
