/*
 * Builds flat rows of ID and PID text and checks that TreeUtils.toTreeList and
 * filterChildTreeByIds place a child listed before its parent; ids renders the returned nodes so
 * that a whole result compares as one string.
 */
package com.bravotor.framework.core.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class TreeUtilsTest {

	/**
	 * Each argument "id:pid" becomes one row map, so "3:1" gives ID 3 under PID 1.
	 */
	private static List<Map<String, Object>> rows(String... idPids) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (String idPid : idPids) {
			Map<String, Object> row = new HashMap<String, Object>();
			row.put("ID", idPid.split(":")[0]);
			row.put("PID", idPid.split(":")[1]);
			rows.add(row);
		}
		return rows;
	}

	/**
	 * Prints each node's ID, then its non-empty "child" list in parentheses, space-separated; 3
	 * under 1, beside 2, prints "1(3) 2".
	 */
	private static String ids(List<?> nodes) {
		StringBuilder ret = new StringBuilder();
		for (Object node : nodes) {
			List<?> child = (List<?>) ((Map<?, ?>) node).get("child");
			ret.append(((Map<?, ?>) node).get("ID")).append(child == null || child.isEmpty() ? "" : "(" + ids(child) + ")").append(' ');
		}
		return ret.toString().trim();
	}

	/** rows of children listed before their parent: no row is lost, each child is placed under its parent */
	@Test
	public void childrenBeforeTheirParent() {
		// The expected text has no parentheses: all four rows come back in one list, 1 followed by
		// its children 3 and 4, then 2.
		assertEquals("1 3 4 2", ids(TreeUtils.toTreeList(rows("3:1", "1:0", "2:0", "4:1"), "0", "ID", "PID")));
		// Asking for 3 and 2 also keeps 3's parent 1, with 3 nested under it.
		assertEquals("1(3) 2", ids(TreeUtils.filterChildTreeByIds(rows("3:1", "1:0", "2:0"), "ID", "PID",
				Arrays.asList("3", "2"), null, null, null)));
	}
}
