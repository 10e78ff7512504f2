/*
 * Holds the settings of one grid request as plain mutable fields with getters and setters and no
 * validation: which fields to fetch and how to type and format them, row or page bounds, whether a
 * total count is wanted, and the fields that drive row spanning, tree display, hiding,
 * preselection and row classes. Every string field starts as the empty string, so an unset field
 * reads as blank rather than null unless a setter stores null. The only derived value is the
 * tree-grid flag, which comes from treeField.
 */
package com.bravotor.framework.core.ajax;

import org.apache.commons.lang.StringUtils;

/**
 * grid的设定
 *
 */
public class GridSettings {
	/**
	 * 主键字段
	 */
	private String idField = "";

	/**
	 * 要取出的字段
	 */
	private String colFields = "";

	/**
	 * 字段类型&格式(JSON)
	 */
	private String colTypes = "";

	/**
	 * 开始行号
	 */
	private int startRow = 0;

	/**
	 * 结束行号
	 */
	private int endRow = 0;

	/**
	 * 当前页码
	 */
	private int pageNum = 0;

	/**
	 * 每页行数
	 */
	private int pageSize = 0;

	/**
	 * 是否需要统计总记录数
	 */
	private boolean needCount = true;

	/**
	 * 时间格式
	 */
	private String timeFmt = "";

	/**
	 * 日期格式
	 */
	private String dateFmt = "";

	/**
	 * 跨行显示栏位
	 */
	private String rowspanFields = "";

	/**
	 * 跨行判断栏位
	 */
	private String colFieldsForRowspan = "";

	/**
	 * 树状字段
	 */
	private String treeField = "";

	/**
	 * 树状显示当前节点父节点字段
	 */
	private String pidField = "";

	/**
	 * 隐藏字段&隐藏条件
	 */
	private String hideFields = "";

	/**
	 * 预打开的树节点
	 */
	private String openField = "";

	/**
	 * 预选择的字段
	 */
	private String selectField = "";

	/**
	 * 当前行class字段名
	 */
	private String rowClassField = "";

	/**
	 * 是否为多显示栏位
	 */
	private String multiline = "1";

	/**
	 * 节点图标字段
	 */
	private String iconField = "";

	/**
	 * A grid counts as a tree grid only when treeField holds a non-whitespace character; null, ""
	 * and "  " all give false, so clearing treeField with any of these turns tree mode off.
	 */
	public boolean isTreeGrid() {
		return StringUtils.isNotBlank(this.treeField);
	}

	/**
	 * Defaults to "1" rather than blank; the setter stores any string, including null, without
	 * checking it.
	 */
	public String getMultiline() {
		return this.multiline;
	}

	public void setMultiline(String multiline) {
		this.multiline = multiline;
	}

	public String getIconField() {
		return this.iconField;
	}

	public void setIconField(String iconField) {
		this.iconField = iconField;
	}

	public String getIdField() {
		return idField;
	}

	public void setIdField(String idField) {
		this.idField = idField;
	}

	public String getColFields() {
		return colFields;
	}

	public void setColFields(String colFields) {
		this.colFields = colFields;
	}

	public String getHideFields() {
		return this.hideFields;
	}

	public void setHideFields(String hideFields) {
		this.hideFields = hideFields;
	}

	public String getPidField() {
		return this.pidField;
	}

	public void setPidField(String pidField) {
		this.pidField = pidField;
	}

	public String getOpenField() {
		return this.openField;
	}

	public void setOpenField(String openField) {
		this.openField = openField;
	}

	public String getSelectField() {
		return this.selectField;
	}

	public void setSelectField(String selectField) {
		this.selectField = selectField;
	}

	public String getRowClassField() {
		return this.rowClassField;
	}

	public void setRowClassField(String rowClassField) {
		this.rowClassField = rowClassField;
	}

	public String getColTypes() {
		return colTypes;
	}

	public void setColTypes(String colTypes) {
		this.colTypes = colTypes;
	}

	public String getTimeFmt() {
		return timeFmt;
	}

	public void setTimeFmt(String timeFmt) {
		this.timeFmt = timeFmt;
	}

	public String getDateFmt() {
		return dateFmt;
	}

	public void setDateFmt(String dateFmt) {
		this.dateFmt = dateFmt;
	}

	public String getRowspanFields() {
		return rowspanFields;
	}

	public void setRowspanFields(String rowspanFields) {
		this.rowspanFields = rowspanFields;
	}

	public String getColFieldsForRowspan() {
		return colFieldsForRowspan;
	}

	public void setColFieldsForRowspan(String colFieldsForRowspan) {
		this.colFieldsForRowspan = colFieldsForRowspan;
	}

	public String getTreeField() {
		return treeField;
	}

	public void setTreeField(String treeField) {
		this.treeField = treeField;
	}

	/**
	 * Row bounds and page number and size are stored independently, and nothing here derives one
	 * pair from the other, so setting pageNum does not move startRow or endRow; all four start at
	 * 0.
	 */
	public int getStartRow() {
		return this.startRow;
	}

	public void setStartRow(int startRow) {
		this.startRow = startRow;
	}

	public int getEndRow() {
		return this.endRow;
	}

	public void setEndRow(int endRow) {
		this.endRow = endRow;
	}

	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	/**
	 * Starts as true, so a total count is asked for unless a caller turns it off.
	 */
	public boolean isNeedCount() {
		return needCount;
	}

	public void setNeedCount(boolean needCount) {
		this.needCount = needCount;
	}
}
