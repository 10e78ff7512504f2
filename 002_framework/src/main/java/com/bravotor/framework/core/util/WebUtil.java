/*
 * Builds request parameter maps and grid XML for a web layer. getRequestParameters reads GET query
 * parameters, or a POST body parsed as JSON. toGridXml turns a List of beans into a rows/row/cell
 * document: it reads each column through PropertyUtils, escapes text with xmlESC, formats dates
 * and base-data codes, and adds rowspan counts computed by rowspan and changeRowspanIndex. Tree
 * grids nest rows by depth; getLevel tracks depth in a map of id to level that lasts for one call,
 * and closeRow emits the matching end tags. throwError writes bizCode and bizMsg onto a result
 * object.
 */
package com.bravotor.framework.core.util;

import com.bravotor.framework.core.BusinessException;
import com.bravotor.framework.core.ajax.GridSettings;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.io.output.StringBuilderWriter;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateFormatUtils;

/**
 * web环境用函数集合
 */
public class WebUtil {
    /**
     * Map key under which getPostParams stores the raw request body when that body cannot be
     * parsed as JSON.
     */
    public static final String POST_DATA = "ACWS_POST_DATA";

    /**
     * 从web请求中获得参数。POST是通过流传递的<br>
     * 
     * @param request
     * @return
     */
    public static Map<String, Object> getRequestParameters(HttpServletRequest request) {
        String method = request.getMethod();
        // An instance is needed only because getPostParams is not static.
        WebUtil webUtil = new WebUtil();
        if ("POST".equalsIgnoreCase(method)) {
            return webUtil.getPostParams(request);
        } else if ("GET".equalsIgnoreCase(method)) {
            HashMap<String, Object> ret = new HashMap<String, Object>();
            Enumeration<String> pNames = request.getParameterNames();
            while (pNames.hasMoreElements()) {
                String name = pNames.nextElement();
                String[] vals = request.getParameterValues(name);
                // A parameter with no values is left out of the map entirely.
                if (vals == null || vals.length == 0)
                    continue;

                try {
                    // Only the first value of a repeated parameter is kept, after one more pass
                    // through URLDecoder with UTF-8.
                    MapUtils.safeAddToMap(ret, name, URLDecoder.decode(vals[0], "utf-8"));
                }
                catch (Exception e) {
                    // If decoding throws, for example on a malformed percent sequence, the value
                    // is stored as the container gave it.
                    MapUtils.safeAddToMap(ret, name, vals[0]);
                }
            }

            return ret;
        } else {
            // Any method other than POST or GET yields an empty map, not null.
            return new HashMap<String, Object>();
        }
    }

    /**
     * 转化特殊符号<br>
     * 
     * @param str
     * @return
     */
    public static String xmlESC(Object str) {
        // A null input yields an empty string, so callers can append the result without checking.
        if (str == null)
            return "";

        String xmlStr2ESC = String.valueOf(str);
        // Each ampersand is first swapped for a placeholder, which the single replaceEach pass
        // below then turns into &amp; together with the other symbols.
        xmlStr2ESC = StringUtils.replace(xmlStr2ESC, "&", "_|amp;");
        // In a replaceEach tie, the earlier search string wins, so a CRLF pair becomes a single
        // escaped br; for example "a\r\nb" gives "a&lt;br&gt;b", which reads as a literal <br>
        // once the XML is parsed.
        xmlStr2ESC = StringUtils.replaceEach(xmlStr2ESC, new String[] { "_|amp;", "<", ">", "'", "\"", "\r\n", "\n\r", "\n", "\r" },
                new String[] { "&amp;", "&lt;", "&gt;", "&apos;", "&quot;", "&lt;br&gt;", "&lt;br&gt;", "&lt;br&gt;", "&lt;br&gt;" });
        return xmlStr2ESC;
    }

    /**
     * Same escaping as xmlESC but leaves line breaks untouched; it is used when multiline is "0".
     */
    public static String xmlESC2(Object str) {
        if (str == null)
            return "";

        String xmlStr2ESC = String.valueOf(str);
        xmlStr2ESC = StringUtils.replace(xmlStr2ESC, "&", "_|amp;");
        xmlStr2ESC = StringUtils.replaceEach(xmlStr2ESC, new String[] { "_|amp;", "<", ">", "'", "\"" },
                new String[] { "&amp;", "&lt;", "&gt;", "&apos;", "&quot;" });
        return xmlStr2ESC;
    }

    /**
     * 把对象集合转化为xgrid用的xml<br>
     * <pre>
     * fieldSettings的格式
     * 计算时必用:
     * idField:主键字段。用于绑定checkbox的. 例如prodNo
     * colFields：表格列组成字段  例如prodNo,prodNo1
     * colTypes:数据类型 ad日期 at时间 abd基础数据 数字不不填  例如ad,at,,abd(G01),abd(G02)
     * 可变更:
     *  timeFmt="yyyy-MM-dd HH:mm:ss"  时间格式化
     *  dateFmt="yyyy-MM-dd"  时间格式化 
     *  multiline=0时不转换换行  其他值时换行转为&lt;br&gt;
     * 合并单元格用:
     * rowspanFields：合并单元格,多列  例如  “aaBB”
     * colFieldsForRowspan:如果是合并行时应该显示的字段  例如  “prodNo,prodNo1,aa”
     * 层次表格用:(treeId是treeField的第一个值 treePid是treeField的第二个值)
     * treeField:树形字段 例如treeId,treeParentId
     * openField:自启动字段 例如prodNo
     * selectField：选择字段  例如prodNo
     * rowClassField:css字段  例如prodNo
     * iconField:图标列  例如ico字段 值为图标css值 ../skin/icon/ico_m.gif
     * hideFields:隐藏字段 例如prodNo,prodNo1(xml中加入 &lt;userdata name="prodNo"&gt;ProdPlaATmXX111&lt;/userdata&gt;)
     * 
     * </pre>
     * @param datas
     *            对象集合
     * @param gridSettings
     *            必选PK
     * @return 返回xgrid用的xml
     */
    public static String toGridXml(Object datas, GridSettings gridSettings) {
        // datas is cast to List, so any other type fails here with ClassCastException.
        if (gridSettings.isTreeGrid())
            return toTreeGridXml((List) datas, gridSettings);
        else
            return toNormalGridXml((List) datas, gridSettings);
    }

    private static String toNormalGridXml(List datas, GridSettings fieldSettings) {
        // //取得主键字段
        String idField = fieldSettings.getIdField();
        // //取得text字段
        String textFields = fieldSettings.getColFields();
        // Empty tokens are kept so that positions line up with colTypes; "a,,b" gives three
        // columns, and the middle one becomes an empty cell.
        String[] colList = StringUtils.splitPreserveAllTokens(textFields, ",");

        // 取得隐藏字段
        String hideFields = fieldSettings.getHideFields();
        // Hidden fields use plain split, so empty entries are dropped because they carry no
        // position.
        String[] hideColList = StringUtils.split(hideFields, ",");
        // 取得列类型
        String colTypes = fieldSettings.getColTypes();
        String[] colTypeList = StringUtils.splitPreserveAllTokens(colTypes, ",");

        // 取得时间格式
        String timeFmt = fieldSettings.getTimeFmt();
        String dateFmt = fieldSettings.getDateFmt();

        // 0时不转换换行 其他值时换行转为<br>
        boolean multiline = !StringUtils.equals(fieldSettings.getMultiline(), "0");

        // The header and the rows element are written before the emptiness check, so even empty
        // input returns a well-formed empty document.
        StringBuffer xml = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>").append("<rows>");

        // 如果没有text字段或者没有值 直接返回
        if ((datas == null) || (datas.size() == 0) || (StringUtils.isBlank(textFields))) {

            xml.append("</rows>");
            return xml.toString();
        }

        // 合并单元格准备
        // [行][列][合并行列,合并行组]
        long[][][] rowspanValue = rowspan(datas, fieldSettings);
        // Maps each column position to its index in rowspanFields, or -1 when that column is not
        // merged.
        int[] rowspanIndex = changeRowspanIndex(fieldSettings);

        int size = datas.size();// 不取层次

        for (int i = 0; i < size; i++) {
            Object currItem = datas.get(i);
            String id = xmlESC(PropertyUtils.getProperty(currItem, idField));
            xml.append("<row id=\"").append(id).append("\" >");
            // 设置隐藏字段内容
            addHideFields(currItem, hideColList, xml);

            int cnt = colList.length;
            for (int j = 0; j < cnt; j++) {
                String key = colList[j];
                // A blank or literal "null" column name still emits an empty cell, so later cells
                // keep their positions.
                if (StringUtils.isBlank(key) || StringUtils.equals(key, "null")) {
                    xml.append("<cell></cell>");
                    continue;
                }
                // 合并行

                long rs = 0;
                if (rowspanValue != null) {
                    int rsIndex = rowspanIndex[j];
                    if (rsIndex >= 0) {
                        // Only the first row of a merged group has a count above 1; rows absorbed
                        // into it hold 1, so they get a plain cell.
                        rs = rowspanValue[i][rsIndex][0];
                    }
                }

                if (rs > 1) {
                    xml.append("<cell rowspan=\"").append(rs).append("\">");
                } else {
                    xml.append("<cell>");
                }

                // 列值判定(日期需要转化格式)
                String colType = j < ArrayUtils.getLength(colTypeList) ? colTypeList[j] : null;
                String text = "";
                if (StringUtils.equals(colType, "ad")) {
                    Object t = PropertyUtils.getProperty(currItem, key);
                    xml.append(formatDateTime(t, dateFmt));
                } else if (StringUtils.equals(colType, "at")) {
                    Object t = PropertyUtils.getProperty(currItem, key);
                    xml.append(formatDateTime(t, timeFmt));
                } else if (StringUtils.startsWith(colType, "abd(")) {
                    // 基础数据处理　　基础数据列必须转化　例如adjustTag_SHOW=基础数据的值
                    String mykey = StringUtils.removeEnd(key, "_SHOW");
                    Object t = PropertyUtils.getProperty(currItem, mykey);
                    String itemCd = colType.split("\\(")[1].split("\\)")[0];
                    xml.append(formatBaseData(t, itemCd));
                } else {
                    Object t = PropertyUtils.getProperty(currItem, key);
                    if (multiline) {
                        text = xmlESC(t);
                    } else {
                        text = xmlESC2(t);
                    }
                    xml.append(text);
                }

                xml.append("</cell>");
            }

            // With both levels equal to 1, closeRow appends exactly one end tag, so each flat row
            // is closed right away.
            closeRow(xml, 1, 1, "</row>");
        }

        xml.append("</rows>");

        return xml.toString();
    }

    /**
     * 在outputData中设置错误代码以及错误信息<br>
     * 
     * @param outputData
     * @param bizCode
     *            必须以E开头
     * @param bizMsg
     */
    public static void throwError(Object outputData, String bizCode, String bizMsg) {

        // The code and message are printed even when outputData is null.
        System.out.println(bizCode + ":" + bizMsg);

        if (outputData == null) {
            return;
        }

        // The check runs after the null return, so a bad code with a null target is not rejected.
        if (!StringUtils.startsWith(bizCode, "E")) {
            throw new IllegalArgumentException("错误编号必须以E开头、实际是" + bizCode);
        }

        // 在outputData中加入错误代码以及错误信息
        PropertyUtils.setProperty(outputData, "bizCode", bizCode);
        PropertyUtils.setProperty(outputData, "bizMsg", bizMsg);
    }
    
    

	/**
	 * 从异常中派遣错误信息
	 * 
	 * @param outputData
	 *            需要
	 * @param bizCode
	 * @param e
	 */
	public static void throwError(Object outputData, String bizCode, Exception e) {
		// A null target or exception does nothing.
		if (outputData == null || e == null) {
			return;
		}
		if (e instanceof BusinessException) {
			// A BusinessException message is shown as is; one nested directly as the cause is also
			// recognised, but no deeper.
			throwError(outputData, bizCode, xmlESC(e.getMessage()));
		} else if (e.getCause() instanceof BusinessException) {
			throwError(outputData, bizCode, xmlESC(e.getCause().getMessage()));
		} else {
			// Any other exception is reported as its full stack trace; xmlESC then turns its line
			// breaks into escaped br.
			StringBuilderWriter w = new StringBuilderWriter();
			PrintWriter pw = new PrintWriter(w);
			e.printStackTrace(pw);
			throwError(outputData, bizCode, xmlESC(w.toString()));
			pw.close();
		}
	}

    private static String toTreeGridXml(List<Object> datas, GridSettings gridSettings) {
        // 取得树形字段
        String treeField = gridSettings.getTreeField();
        String[] treeFieldList = StringUtils.split(treeField, ",");
        // treeField must split into exactly two non-blank names, such as "treeId,treeParentId";
        // anything else throws.
        if (treeFieldList == null || treeFieldList.length != 2 || StringUtils.isBlank(treeFieldList[0])
                || StringUtils.isBlank(treeFieldList[1])) {
            throw new RuntimeException("treeField配置不正确！(" + treeField + ")");
        }
        String treeId = treeFieldList[0];
        String treePid = treeFieldList[1];

        // //取得主键字段
        String idField = gridSettings.getIdField();
        // //取得text字段
        String textFields = gridSettings.getColFields();
        String[] colList = StringUtils.splitPreserveAllTokens(textFields, ",");

        // 取得隐藏字段
        String hideFields = gridSettings.getHideFields();
        String[] hideColList = StringUtils.split(hideFields, ",");
        // 取得列类型
        String colTypes = gridSettings.getColTypes();
        String[] colTypeList = StringUtils.splitPreserveAllTokens(colTypes, ",");

        // 取得时间格式
        String timeFmt = gridSettings.getTimeFmt();
        String dateFmt = gridSettings.getDateFmt();

        // 0时不转换换行 其他值时换行转为<br>
        boolean multiline = !StringUtils.equals(gridSettings.getMultiline(), "0");

        StringBuffer xml = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>").append("<rows>");

        // 如果没有text字段或者没有值 直接返回
        if ((datas == null) || (datas.size() == 0) || (StringUtils.isBlank(textFields))) {

            xml.append("</rows>");
            return xml.toString();
        }

        // 合并单元格准备
        // [行][列][合并行列,合并行组]
        long[][][] rowspanValue = rowspan(datas, gridSettings);
        int[] rowspanIndex = changeRowspanIndex(gridSettings);

        // Maps each tree id seen so far to its depth, so a child found later can be placed one
        // level below its parent.
        HashMap<String, Integer> levels = new HashMap<String, Integer>();

        int size = datas.size();

        // Depth of the row still left open, used to decide how many end tags to write before the
        // next row starts.
        int lastLvl = 1;

        for (int i = 0; i < size; i++) {
            Object currItem = datas.get(i);

            String did = xmlESC(PropertyUtils.getProperty(currItem, idField));
            String id = xmlESC(PropertyUtils.getProperty(currItem, treeId));
            String pid = xmlESC(PropertyUtils.getProperty(currItem, treePid));

            // Parents must come before their children in datas; a parent not yet seen leaves the
            // child at level 1.
            int currLvl = getLevel(levels, id, pid);

            // 下一个是兄弟或父亲　结束上个节点
            if (i != 0) {
                // Rows are not closed straight away; a deeper next row nests inside the current
                // one, and a sibling or shallower row first closes the right number of open rows.
                closeRow(xml, lastLvl, currLvl, "</row>");
            }

            // The row id comes from idField, while treeId and treePid are used only to compute
            // depth.
            xml.append("<row id=\"").append(did);
            addRowSettings(currItem, gridSettings, xml);

            xml.append("\">");

            // 设置隐藏字段内容
            addHideFields(currItem, hideColList, xml);

            int cnt = colList.length;
            for (int j = 0; j < cnt; j++) {
                String key = colList[j];
                if (StringUtils.isBlank(key) || StringUtils.equals(key, "null")) {
                    xml.append("<cell></cell>");
                    continue;
                }
                // 合并行

                long rs = 0;
                if (rowspanValue != null) {
                    int rsIndex = rowspanIndex[j];
                    if (rsIndex >= 0) {
                        rs = rowspanValue[i][rsIndex][0];
                    }
                }

                if (rs > 1) {
                    xml.append("<cell rowspan=\"").append(rs).append("\" ");
                    // When iconField is set, every cell of the row gets the same image attribute.
                    addCellSettings(currItem, gridSettings, xml);

                    xml.append(">");
                } else {
                    xml.append("<cell ");
                    addCellSettings(currItem, gridSettings, xml);
                    xml.append(">");
                }

                // 列值判定(日期需要转化格式)
                String colType = j < ArrayUtils.getLength(colTypeList) ? colTypeList[j] : null;
                String text = "";
                if (StringUtils.equals(colType, "ad")) {
                    Object t = PropertyUtils.getProperty(currItem, key);
                    xml.append(formatDateTime(t, dateFmt));
                } else if (StringUtils.equals(colType, "at")) {
                    Object t = PropertyUtils.getProperty(currItem, key);
                    xml.append(formatDateTime(t, timeFmt));
                } else if (StringUtils.startsWith(colType, "abd(")) {
                    // 基础数据处理　　基础数据列必须转化　例如adjustTag_SHOW=基础数据的值
                    String mykey = StringUtils.removeEnd(key, "_SHOW");
                    Object t = PropertyUtils.getProperty(currItem, mykey);
                    String itemCd = colType.split("\\(")[1].split("\\)")[0];
                    xml.append(formatBaseData(t, itemCd));
                } else {
                    Object t = PropertyUtils.getProperty(currItem, key);
                    if (multiline) {
                        text = xmlESC(t);
                    } else {
                        text = xmlESC2(t);
                    }
                    xml.append(text);
                }

                xml.append("</cell>");
            }

            lastLvl = currLvl;
        }

        // Closes every row still open, from the last depth down to the root.
        closeRow(xml, lastLvl, 1, "</row>");

        xml.append("</rows>");

        return xml.toString();
    }

    public static String toTreeXml(List<Object> datas, String fieldSettings) {
        return null;
    }

    /**
     * Appends open="1", selected="1" and class fragments to the xml at the current position, taken
     * from the configured fields; open and selected are written only when the value is exactly
     * "1".
     */
    private static void addRowSettings(Object currItem, GridSettings gridSettings, StringBuffer xml) {
        String openField = gridSettings.getOpenField();
        String selectField = gridSettings.getSelectField();
        String rowClassField = gridSettings.getRowClassField();
        // selected="1"(选中)
        // open="1"(展开)
        String open = xmlESC(PropertyUtils.getProperty(currItem, openField));
        String select = xmlESC(PropertyUtils.getProperty(currItem, selectField));
        String rowClass = xmlESC(PropertyUtils.getProperty(currItem, rowClassField));

        if ("1".equals(open)) {
            xml.append(" open=\"1\"");
        }
        if ("1".equals(select)) {
            xml.append(" selected=\"1\"");
        }
        if (StringUtils.isNotBlank(rowClass)) {
            xml.append(" class=\"").append(rowClass).append("\"");
        }
    }

    /**
     * Adds an image attribute naming the icon, and does nothing when iconField or its value is
     * blank.
     */
    private static void addCellSettings(Object currItem, GridSettings gridSettings, StringBuffer xml) {
        String iconField = gridSettings.getIconField();
        if (StringUtils.isBlank(iconField))
            return;

        // ico字段 值为图标css值 ../skin/icon/ico_aaaviwer.gif
        // <cell image="ico_aaaviwer.gif">添 加</cell>
        String icon = xmlESC(PropertyUtils.getProperty(currItem, iconField));
        if (StringUtils.isBlank(icon))
            return;

        if (StringUtils.isNotBlank(icon)) {
            xml.append(" image=\"").append(icon).append("\"");
        }
    }

    /**
     * Writes one userdata element for each non-blank hidden field name; fields whose escaped value
     * is blank are skipped.
     */
    private static void addHideFields(Object currItem, String[] hideFields, StringBuffer xml) {
        if (hideFields == null) {
            return;
        }
        int cnt = hideFields.length;
        for (int j = 0; j < cnt; j++) {
            String key = hideFields[j];
            if (!StringUtils.isBlank(key)) {
                String val = xmlESC(PropertyUtils.getProperty(currItem, key));
                if (StringUtils.isBlank(val)) {
                    continue;
                }
                xml.append("<userdata name=\"").append(key).append("\">");
                xml.append(val);
                xml.append("</userdata>");
            }
        }
    }

    // 前进0 或者 关闭几层
    private static void closeRow(StringBuffer xgridXML, int lastLvl, int currLvl, String endtag) {
        // Closes lastLvl - currLvl + 1 rows. For example, going from 2 to 3 (a child) closes 0,
        // from 3 to 3 (a sibling) closes 1, and from 3 to 1 closes 3.
        int cls = lastLvl - currLvl + 1;

        for (int j = 0; j < cls; j++) {
            xgridXML.append(endtag);
        }
    }

    /**
     * A blank id or parent id counts as a root and is not recorded. Otherwise the id gets its
     * parent's level plus 1, or 1 if the parent is unknown; a repeated id overwrites its level.
     * For example, A under ROOT gives 1, B under A gives 2, and C under B gives 3.
     */
    private static int getLevel(HashMap<String, Integer> levels, String id, String pid) {
        if (StringUtils.isBlank(id) || StringUtils.isBlank(pid)) {
            return 1;
        }

        Integer lvl = levels.get(pid);

        int currLvl = 1;// 默认根目录

        if (lvl == null) {
            levels.put(id, currLvl);
        } else {
            currLvl = lvl + 1;
            levels.put(id, currLvl);// 记录id所对应的层次
        }

        return currLvl;
    }

    // 日期格式化
    private static String formatDateTime(Object d, String format) {
        // A Date is formatted directly, a non-blank String is parsed by DateUtil.parseDate first,
        // and anything else, including null, yields "".
        if (d instanceof Date) {
            return DateFormatUtils.format((Date) d, format);
        } else if (d instanceof String && StringUtils.isNotBlank((String) d)) {
            return DateFormatUtils.format(DateUtil.parseDate((String) d), format);
        } else {
            return "";
        }
    }

    private static String formatBaseData(Object id, String baseDataId) {
        String val = String.valueOf(id);
        if (StringUtils.isBlank(val) || StringUtils.isBlank(baseDataId)) {
            return "";
        }
        // The text is looked up through BaseDataUtils.getText with the base-data code and the
        // value's string form.
        return BaseDataUtils.getText(baseDataId, String.valueOf(id));
    }

    // 逐列比较相邻行的值，值相同且上一列属于同一组时合并到该组的起始行
    private static long[][][] rowspan(List datas, GridSettings fieldSettings) {
        // Returns null when there are no rows, no settings or no rowspanFields; callers then emit
        // no rowspan at all.
        if ((datas == null) || (datas.size() == 0)) {
            return null;
        }
        if (fieldSettings == null) {
            return null;
        }
        if (StringUtils.isBlank(fieldSettings.getRowspanFields())) {
            return null;
        }

        String rowspanFields = fieldSettings.getRowspanFields();
        String[] rowspanList = StringUtils.split(rowspanFields, ",");

        int cntDatas = datas.size();
        int cntRowspan = rowspanList.length;

        // [行][列][合并行列,合并行组]
        long[][][] ret = new long[cntDatas][cntRowspan][2];

        // Holds the group number of the previous row in the column to the left; -1 means no left
        // column applies.
        long prevRowPrevColGroup = -1;
        // Group numbers keep rising across all columns and are never reset, so groups from
        // different columns never share a number.
        long currGroup = 0;
        // The value at the start row of the current group; each later row is compared against it
        // rather than against its immediate neighbour.
        Object calcValue = null;// 计算用的值
        Object currValue = null;
        int calcRowIndex = 0;// 计算行的行号
        // 逐列
        for (int j = 0; j < cntRowspan; j++) {
            // 每行
            for (int i = 0; i < cntDatas; i++) {
                currValue = PropertyUtils.getProperty(datas.get(i), rowspanList[j]);

                if (i == 0) {
                    // 第一行
                    prevRowPrevColGroup = -1;
                    // Each column begins with a new group of size 1 at row 0.
                    ret[i][j][0] = 1;
                    ret[i][j][1] = (++currGroup);
                    calcRowIndex = 0;// 计算行的行号
                    // 作为下下个计算值
                    calcValue = PropertyUtils.getProperty(datas.get(i), rowspanList[j]);
                } else {
                    // 得到上一列的分组值
                    if (j == 0) {
                        prevRowPrevColGroup = -1;
                    } else {
                        prevRowPrevColGroup = ret[i - 1][j - 1][1];
                    }

                    if (i == 0) {
                        continue;// 第一行已经取得
                    }

                    // A row joins the group only if its value matches and the column to the left
                    // did not start a new group here. For example, with a=[X,X,Y] and b=[1,1,1], a
                    // gets counts [2,-,1], while b gets [2,-,1] too, because row 2 starts a new
                    // group in a. ObjectUtils.equals treats two nulls as equal.
                    if (ObjectUtils.equals(calcValue, currValue) // 值相同&&
                            && ((j == 0) || (ret[i][j - 1][1] == prevRowPrevColGroup))) // 上列相同
                    {
                        ret[i][j][0] = 1;// 一次
                        ret[i][j][1] = currGroup;// 记录分组
                        // The count is kept on the group's start row; this is the value the grid
                        // emits as rowspan.
                        ret[calcRowIndex][j][0]++;// 合并+1
                    } else {
                        // A new group starts at this row, with this row's value as the new
                        // comparison value.
                        calcRowIndex = i;
                        ret[i][j][0] = 1;
                        ret[i][j][1] = (++currGroup);
                        // 作为下下个计算值
                        calcValue = PropertyUtils.getProperty(datas.get(i), rowspanList[j]);
                    }
                }
            }
        }
        return ret;
    }

    /**
     * For each name in colFieldsForRowspan, gives its index in rowspanFields or -1. For example,
     * "prodNo,prodNo1,aa" against "aa" gives [-1,-1,0]. The callers index the result by position
     * in colFields, so both lists must list columns in the same positions.
     */
    private static int[] changeRowspanIndex(GridSettings fieldSettings) {
        if (fieldSettings == null) {
            return null;
        }

        String textFields = fieldSettings.getColFieldsForRowspan();
        String[] colList = StringUtils.splitPreserveAllTokens(textFields, ",");

        String rowspanFields = fieldSettings.getRowspanFields();
        String[] rowspanList = StringUtils.split(rowspanFields, ",");

        int cntCol = colList.length;
        int[] ret = new int[cntCol];

        for (int i = 0; i < cntCol; i++) {
            ret[i] = ArrayUtils.indexOf(rowspanList, colList[i]);
        }

        return ret;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private Map getPostParams(HttpServletRequest request) {
        BufferedReader in = null;
        try {
            StringBuffer strb = new StringBuffer();
            // The body is read as UTF-8 both here and in the InputStreamReader below.
            request.setCharacterEncoding("utf-8");
            in = new BufferedReader(new InputStreamReader(request.getInputStream(), "utf-8"));

            String line;
            while ((line = in.readLine()) != null) {
                // Each line is URL-decoded and joined without line breaks, so a plus sign becomes
                // a space and multi-line bodies are concatenated.
                line = URLDecoder.decode(line, "UTF-8");
                strb.append(line);
            }
            String result = strb.toString();
            // 空内容按空json处理，无法解析为json时原样放入POST_DATA
            result = StringUtils.isBlank(result) ? "{}" : result;
            try {
                return JsonUtil.toHashMap(result);
            } catch (Exception e) {
                HashMap ret = new HashMap();
                // A body that is not JSON is returned whole under POST_DATA.
                ret.put(POST_DATA, result);
                return ret;
            }
        } catch (Exception e) {
            // Read and decode failures are rethrown unchecked, wrapping the original exception.
            throw new RuntimeException(e);
        } finally {
            try {
                // Errors while closing are ignored so that they cannot replace the result or the
                // original exception.
                in.close();
            } catch (Exception e2) {
            }
        }

    }

}
