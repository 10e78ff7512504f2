/*
 * Declares form operations: a paged search using form parameters and grid settings, saving,
 * deleting and fetching a form by id, and initializing a form for a status code.
 */
package com.bravotor.framework.system.service;

import com.bravotor.framework.core.PageData;
import com.bravotor.framework.core.ajax.GridSettings;

import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public interface FormService {
	public PageData searchForm(HashMap formParams,GridSettings gridSettings);
	public boolean saveForm(HashMap formData);
	public boolean deleteForm(String formId);
	public HashMap getFormById(String formId);
	public Map initForm(String formId,String statusCd);
}
