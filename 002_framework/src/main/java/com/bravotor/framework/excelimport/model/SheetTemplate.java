package com.bravotor.framework.excelimport.model;

import java.io.Serializable;
import java.util.List;

/**
 * Holds one parsed sheet template: the target sheet name, the data start row as unparsed text, and
 * the column rules in settings-row order. The setter keeps the caller's list reference and does
 * not copy it.
 */
public  class SheetTemplate implements Serializable {

	private static final long serialVersionUID = 5576072368257241003L;

	private String sheetName;
	/**
	 * This is kept as text. Callers must parse it and handle a blank or non-numeric value
	 * themselves.
	 */
	private String beginRow;
	private List<ColTemplate> colTemplates;

	public String getSheetName() {
		return sheetName;
	}

	public void setSheetName(String sheetName) {
		this.sheetName = sheetName;
	}

	public String getBeginRow() {
		return beginRow;
	}

	public void setBeginRow(String beginRow) {
		this.beginRow = beginRow;
	}

	public List<ColTemplate> getColTemplates() {
		return colTemplates;
	}

	public void setColTemplates(List<ColTemplate> colTemplates) {
		this.colTemplates = colTemplates;
	}

}
