/*
 * Checks WebUtil.toGridXml on one row, with column types partly empty, absent, or combined with a
 * tree field, by finding the row's cells in column order in the XML.
 */
package com.bravotor.framework.core.util;

import static org.junit.Assert.assertTrue;

import com.bravotor.framework.core.ajax.GridSettings;

import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class WebUtilTest {

	/** column types as documented: numeric columns left empty, or no column types at all */
	@Test
	public void gridXmlWithEmptyColumnTypes() {
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("ID", "7");
		row.put("AGE", 30);
		row.put("BIRTH", new GregorianCalendar(1990, 4, 1).getTime());
		GridSettings gs = new GridSettings();
		gs.setIdField("ID");
		gs.setColFields("ID,AGE,BIRTH");
		gs.setDateFmt("yyyy-MM-dd");
		// ID and AGE get no type and BIRTH gets "ad", formatted by the date format;
		// GregorianCalendar months count from 0, so 4 is May.
		gs.setColTypes(",,ad");
		String xml = WebUtil.toGridXml(Arrays.asList(row), gs);
		assertTrue(xml, xml.contains("<cell>7</cell><cell>30</cell><cell>1990-05-01</cell>"));
		gs.setColTypes(null);
		xml = WebUtil.toGridXml(Arrays.asList(row), gs);
		assertTrue(xml, xml.contains("<cell>7</cell><cell>30</cell><cell>"));
		row.put("PID", "0");
		gs.setTreeField("ID,PID");
		gs.setColTypes(",,ad");
		xml = WebUtil.toGridXml(Arrays.asList(row), gs);
		// With a tree field set, the cells may carry attributes, so the pattern allows any inside
		// each cell tag.
		assertTrue(xml, xml.matches(".*>7</cell><cell[^>]*>30</cell><cell[^>]*>1990-05-01</cell>.*"));
	}
}
