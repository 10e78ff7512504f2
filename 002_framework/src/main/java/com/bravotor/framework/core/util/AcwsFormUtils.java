/*
 * Builds the field layout of a form version for one form status, as nested maps for the page to
 * render. getFormSettings resolves the current version and seeds a FORMINFO with parent id "0".
 * getChildFields then fills that map's FIELDS list and recurses into every acws-table field,
 * passing a child FORMINFO with the table's id and CSS. One baseDataMap is passed through the
 * whole recursion, so each selection list is loaded once per call and returned under BASEDATA. In
 * view status ("1"), the default rows in defaultViewTypes decide the read-only element type and
 * the starting options.
 */
package com.bravotor.framework.core.util;

import com.bravotor.framework.system.dao.BaseDataDetailDao;
import com.bravotor.framework.system.dao.FormDao;
import com.bravotor.framework.system.dao.FormFieldDao;
import com.bravotor.framework.system.dao.FormVerDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class AcwsFormUtils {
    private static final String KEY_BASEDATA = "BASEDATA";
    private static final String KEY_FORMINFO = "FORMINFO";
    private static final String KEY_FIELDS = "FIELDS";
    
    /**
     * Each row holds an edit-state element type, the type shown in view status, the default view
     * options as JSON text, and a comma-separated list of names.
     */
    private static String[][] defaultViewTypes = {
        {"easyui-combobox", "acws-span", "{}", "textField"},
        {"easyui-combotree", "acws-span", "{}", "textField"},
        {"easyui-linkbutton", "easyui-linkbutton", "{}", ""},
        {"easyui-numberbox", "acws-span", "{}", ""},
        {"easyui-filebox", "acws-span", "{}", ""},
        {"acws-table", "acws-table", "{}", ""},
        {"acws-upload", "acws-img", "{maxHeight:130,maxWidth:130}", "FILE_TYPE,service,height,width,maxHeight,maxWidth"},
        {"acws-span", "acws-span", "{}", "textField"}
    };
    
    /**
     * Commas wrap both ends so a lookup of ","+type+"," matches whole entries only; for example
     * "acws-span" matches, while "span" or a null type (",null,") does not.
     */
    private static final String READONLY_TYPE = ",acws-table,acws-span,easyui-linkbutton,img,";
    
    /**
     * 根据表单Id和当前表单实例的状态，生成表单信息列表。
     * @param formId
     * @param formStatusCd 表单实例的当前状态
     * @return Map-> 
     *  {"FORMINFO": {"PARENT_FIELD_ID": "字段id", "WFO_FORM_VER_ID": "输入值", "WFO_FORM_STATUS_CD": 当前实例状态},
     *  "FIELDS": [
     *            {"KEY": "字段变量"", "NAME": "字段名"", "TYPE": "字段类型", "VALID": "校验规则", "STATUS": "display states", "BASEDATAID": "选择项集合id", "MEMO": "备注"},
     *            {...}
     *  ]} 
     */
    public static Map<String,Object> getFormSettings(String formId, String formStatusCd){
        // Blank input, or a version with no fields for this status, gives null rather than an
        // empty map.
        if (StringUtils.isBlank(formId) || StringUtils.isBlank(formStatusCd)){
            return null;
        }

        Map<String,Object> formInfos = new HashMap<String, Object>();
        Map<String,List> baseDataMap = new HashMap<String, List>();
            
        FormDao formDao = (FormDao)ApplicationContextHelper.getBean("formDaoImpl");
        FormFieldDao formFieldDao = (FormFieldDao) ApplicationContextHelper.getBean("formFieldDaoImpl");
        
        //查当前表单Id的表单数据
        String verId = formDao.getFormCurrentVerId(formId);
        // This query only checks that fields exist; getChildFields runs the same query again to
        // build the list.
        List<Map> fieldList = formFieldDao.getFormFieldStatusList(verId, formStatusCd);
        
        if(fieldList==null || fieldList.size()==0){
            return null;
        }
    
        //表单信息
        FormVerDao formVerDao = (FormVerDao)ApplicationContextHelper.getBean("formVerDaoImpl");
        Map<String, Object> formInfo = formVerDao.getRecordById(verId);
        
        Map<String, Object> myFormInfo = new HashMap<String, Object>();
        // "0" marks the top level, so getChildFields queries by form version instead of by parent
        // field.
        myFormInfo.put("PARENT_FIELD_ID", "0");
        myFormInfo.put("WFO_FORM_VER_ID", formInfo.get("WFO_FORM_VER_ID"));
        myFormInfo.put("WFO_FORM_STATUS_CD", formStatusCd);
        formInfos.put(KEY_FORMINFO, myFormInfo);
        
        //查字段及basedata
        getChildFields(formInfos, baseDataMap);
        formInfos.put(KEY_BASEDATA, baseDataMap);
        return formInfos;
    }
    
    /**
     * 
     * @param parentFieldInfo 父元素数据（为1级元素时，则parentFieldInfo=FORMINFO）
     *      {FIELDS:[],
     *          FORMINFO:{
     *              PARENT_FIELD_ID:'0', //父字段id
     *              WFO_FORM_VER_ID:formVerId, //表单Ver id
     *              WFO_FORM_STATUS_CD:formStatusCd, //表单当前状态
     *              TD_T_CSS:"", //字段标题Td样式 
     *              TD_TS_CSS:"" //字段内容Td样式
     *          }
     *      }
     */
    private static void getChildFields(Map<String, Object> parentFieldInfo, Map<String,List> baseDataMap){
        if(parentFieldInfo==null || parentFieldInfo.isEmpty()){
            throw new IllegalArgumentException("参数异常getChildFields()的parentFieldInfo不能为空。");
        }
        
        if(baseDataMap==null){
            throw new IllegalArgumentException("参数异常getChildFields()的baseDataMap未初始化。");
        }
        
        // The FORMINFO carries the version, the parent field, the status and the inherited title
        // and content cell CSS; the CSS may be absent at the top level.
        Map<String,Object> myFormInfo = (Map<String,Object>)parentFieldInfo.get(KEY_FORMINFO);
        String formVerId = (String)myFormInfo.get("WFO_FORM_VER_ID");
        String parentFieldId = (String)myFormInfo.get("PARENT_FIELD_ID");
        String formStatusCd = (String)myFormInfo.get("WFO_FORM_STATUS_CD");
        String globTdTCss = (String)myFormInfo.get("TD_T_CSS");
        String globTdTsCss = (String)myFormInfo.get("TD_TS_CSS");
        
        //配置项不正确
        if(StringUtils.isBlank(formVerId) || StringUtils.isBlank(parentFieldId) || StringUtils.isBlank(formStatusCd) || baseDataMap==null){
            throw new IllegalArgumentException("元素参数设置不正确：WFO_FORM_VER_ID="+formVerId+",PARENT_FIELD_ID="+parentFieldId
                    + ",WFO_FORM_STATUS_CD="+formStatusCd+",TD_T_CSS="+globTdTCss+",TD_TS_CSS="+globTdTsCss
                    + (baseDataMap==null ? ",baseDataMap is null)" : ""));
        }
        
        FormFieldDao formFieldDao = (FormFieldDao) ApplicationContextHelper.getBean("formFieldDaoImpl");
        List<Map> fieldList = null;
        // Top-level fields are found by version id, and the fields of a table by that table's
        // field id.
        if("0".equals(parentFieldId)){
            fieldList = formFieldDao.getFormFieldStatusList(formVerId, formStatusCd);
        }else{
            fieldList = formFieldDao.getFormFieldStatusList2(parentFieldId, formStatusCd);
        }
        
        //判断表是否有字段，无字段的表不显示
        if(fieldList==null || fieldList.size()==0){
            return;
        }
        
        List<Map<String, Object>> fields = new ArrayList<Map<String, Object>>();
        // The list is attached before the loop, so each field map added below is already part of
        // the result.
        parentFieldInfo.put(KEY_FIELDS, fields);
        
        BaseDataDetailDao baseDataDetailDao = (BaseDataDetailDao)ApplicationContextHelper.getBean("baseDataDetailDaoImpl");
            
        for(Map fieldInfoSrc : fieldList){
            Map<String, Object> fieldInfo = new HashMap<String, Object>();
            fields.add(fieldInfo);
            
            String fieldId = (String)fieldInfoSrc.get("WFO_FORM_FIELD_ID");
            String eltype = (String)fieldInfoSrc.get("EL_TYPE");
            String viewtype = (String)fieldInfoSrc.get("VIEW_TYPE");
            String baseId = (String)fieldInfoSrc.get("BASEDATAID");
            String status = (String)fieldInfoSrc.get("STATUS");
            String options = (String)fieldInfoSrc.get("OPTIONS");
            String viewOptions = (String)fieldInfoSrc.get("VIEW_OPTIONS");
            String editOptions = (String)fieldInfoSrc.get("EDIT_OPTIONS");

            boolean isReadOnly = false;
            
            //字段ElType为固定的只读状态的类型，则status强制为“只读”，且不替换其元素类型
            if(READONLY_TYPE.indexOf(","+eltype+",")>-1){
                status = "1";
                isReadOnly = true;
            }
            
            //系统定义元素信息（查看状态）
            HashMap optionsMap = null;
            // Status "1" is view. Any other status takes the edit path below, but only "2" picks
            // up EDIT_CSS further down.
            if("1".equals(status)){
                String[] viewSetting = getViewSetting(eltype);
                
                //view模式下替换部分元素类型为只读类型
                if(!isReadOnly){
                    // Editable types get a view replacement; example: "easyui-combobox" with no
                    // VIEW_TYPE becomes "acws-span".
                    eltype = getViewType(eltype, viewtype, viewSetting);
                }
                optionsMap = getViewOptions(options, viewOptions, viewSetting);
            }
            //编辑元素信息
            else{
                // The field's own OPTIONS are copied in after EDIT_OPTIONS, and only when they are
                // not blank.
                optionsMap = JsonUtil.toHashMap(editOptions);
                if(StringUtils.isNotBlank(options)){
                    MapUtils.deepCopy(optionsMap, JsonUtil.toHashMap(options));
                }
            }
            
            String ctdTCss = "";
            String ctdTsCss = "";
            if("acws-table".equals(eltype)){
                String showType = (String)optionsMap.get("SHOW_TYPE");
                if(StringUtils.isBlank(showType)){
                    optionsMap.put("SHOW_TYPE", "1");
                }
                ctdTCss = (String)optionsMap.get("TD_T_CSS");
                // Each table CSS falls back from the field's option to the parent's inherited
                // value, then to "t" (or "ts" below). The resolved local value, not the fallback,
                // is what the child FORMINFO inherits.
                ctdTCss = StringUtils.isBlank(ctdTCss) ? globTdTCss : ctdTCss;
                if(StringUtils.isBlank(ctdTCss)){
                    optionsMap.put("TD_T_CSS", "t");
                }else{
                    optionsMap.put("TD_T_CSS", ctdTCss);
                }
                
                ctdTsCss = (String)optionsMap.get("TD_TS_CSS");
                ctdTsCss = StringUtils.isBlank(ctdTsCss) ? globTdTsCss : ctdTsCss;
                if(StringUtils.isBlank(ctdTsCss)){
                    optionsMap.put("TD_TS_CSS", "ts");
                }else{
                    optionsMap.put("TD_TS_CSS", ctdTsCss);
                }
                
                // Tables get defaults of one column, one row and RETURN "0" when these options are
                // blank.
                String colSpan = (String)optionsMap.get("COLSPAN");
                if(StringUtils.isBlank(colSpan)){
                    optionsMap.put("COLSPAN", "1");
                }
                
                String rowSpan = (String)optionsMap.get("ROWSPAN");
                if(StringUtils.isBlank(rowSpan)){
                    optionsMap.put("ROWSPAN", "1");
                }
                
                String needReturn = (String)optionsMap.get("RETURN");
                if(StringUtils.isBlank(needReturn)){
                    optionsMap.put("RETURN", "0");
                }
            }
            
            String css = (String)fieldInfoSrc.get("CSS");
            String viewCss = (String)fieldInfoSrc.get("VIEW_CSS");
            String editCss = (String)fieldInfoSrc.get("EDIT_CSS");
            
            // Field CSS wins; when it is blank, VIEW_CSS is used for status "1" and EDIT_CSS for
            // "2", and any other status leaves it blank.
            if(StringUtils.isBlank(css)){
                if("1".equals(status)){
                    css = viewCss;
                }else if("2".equals(status)){
                    css = editCss;
                }
            }
            
            List<Map<String, Object>> baseDetails = null;
            
            //baseData信息,只读模式不需要在前端显示的select项
            if(StringUtils.isNotBlank(baseId) && !"0".equals(baseId) && !baseDataMap.containsKey(baseId) && !"1".equals(status)){
                baseDetails = baseDataDetailDao.getBaseDataDetailList(baseId);
                baseDataMap.put(baseId, baseDetails);
            }
            
            fieldInfo.put("KEY", fieldInfoSrc.get("DT_KEY"));
            fieldInfo.put("NAME", fieldInfoSrc.get("DT_NAME"));
            fieldInfo.put("TYPE", eltype);
            fieldInfo.put("VALID", fieldInfoSrc.get("VALID"));
            fieldInfo.put("STATUS", status);
            fieldInfo.put("BASEDATAID", baseId);
            fieldInfo.put("MEMO", fieldInfoSrc.get("MEMO"));
            fieldInfo.put("OPTIONS", optionsMap);
            fieldInfo.put("STYLES", fieldInfoSrc.get("STYLES"));
            fieldInfo.put("SCRIPTS", fieldInfoSrc.get("SCRIPTS"));
            fieldInfo.put("VAL", fieldInfoSrc.get("VAL"));
            
            // View-status fields read their list straight from the DAO, which is not cached.
            // Others use the cached list, which is null, and so gives "", when the id was blank or
            // "0".
            fieldInfo.put("SHOWVAL", getBaseDataShowValue("1".equals(status) ? baseDataDetailDao.getBaseDataDetailList(baseId) : baseDataMap.get(baseId), String.valueOf(fieldInfoSrc.get("VAL"))));
            fieldInfo.put("CSS", css);
            //如果本字段是表格，则需要获取该表格的子字段。
            if("acws-table".equals(eltype)){
                // A fresh map is used so that the child FORMINFO does not overwrite the one stored
                // for this level. The locals read from the parent stay as they were for the
                // remaining fields.
                myFormInfo = new HashMap<String, Object>();
                myFormInfo.put("PARENT_FIELD_ID", fieldId);
                myFormInfo.put("WFO_FORM_VER_ID", formVerId);
                myFormInfo.put("WFO_FORM_STATUS_CD", formStatusCd);
                myFormInfo.put("TD_T_CSS", ctdTCss);
                myFormInfo.put("TD_TS_CSS", ctdTsCss);
                fieldInfo.put(KEY_FORMINFO, myFormInfo);
                // Recursion ends when a table has no child fields, since the query then comes back
                // empty.
                getChildFields(fieldInfo, baseDataMap);
            }
        }
    }
    
    /**
     * Copies only the four table and cell CSS keys into a new map, and gives null for a null or
     * empty input.
     */
    private static Map<String,Object> getTableInfo(Map<String,Object> formInfo){
        if(formInfo == null || formInfo.size()==0) return null;
        HashMap<String, Object> myFormInfo = new HashMap<String, Object>();
        myFormInfo.put("TABLE_CSS", formInfo.get("TABLE_CSS"));
        myFormInfo.put("TD_CSS", formInfo.get("TD_CSS"));
        myFormInfo.put("TD_T_CSS", formInfo.get("TD_T_CSS"));
        myFormInfo.put("TD_TS_CSS", formInfo.get("TD_TS_CSS"));
        return myFormInfo;
    }
    
    /**
     * Returns the VAL of the first entry whose ID, compared as a string, equals value; example: ID
     * 3 matches "3". No match, a null list or a blank value gives "".
     */
    private static String getBaseDataShowValue(List<Map<String, Object>> baseData, String value){
        if(baseData==null || StringUtils.isBlank(value)){
            return "";
        }
        for(Map<String, Object> d : baseData){
            Object id = d.get("ID");
            if(id!=null && String.valueOf(id).equals(value)){
                return String.valueOf(d.get("VAL"));
            }
        }
        return "";
    }
    
    /**
     * 从默认配置中，查找对应的符合type的行，
     * @param type ElType字段值
     * @return 查找到，则返回对应设置行，否则返回null
     */
    private static String[] getViewSetting(String type){
        if(StringUtils.isBlank(type)) return null;
        for(String[] setting : defaultViewTypes){
            if(StringUtils.equals(type, setting[0])){
                return setting;
            }
        }
        return null;
    }
    
    /**
     * 获取字段满足查看状态的类型值。
     * @param type 字段在编辑状态的类型值
     * @param viewType 字段自定义的查看状态类型值
     * @param viewSetting type对应的默认配置 
     * @return 查看状态类型值
     */
    private static String getViewType(String type, String viewType, String[] viewSetting){
        String eltype = "";
        // A field's own VIEW_TYPE comes first, then the default row's view type, then "acws-span";
        // example: an unknown type with no VIEW_TYPE gives "acws-span".
        if(StringUtils.isNotBlank(viewType)){
            eltype = viewType;
        }else if(viewSetting!=null){
            eltype = viewSetting[1];
        }
        if(StringUtils.isBlank(eltype)){
             eltype = "acws-span";
        }
        return eltype;
    }
    
    private static HashMap getViewOptions(String options, String viewOptions, String[] viewSetting){
        // Blank inputs become "{}" so that each step always has JSON text to parse.
        if(StringUtils.isBlank(options)) options = "{}";
        if(StringUtils.isBlank(viewOptions)) viewOptions = "{}";
        String defaultOptions = viewSetting==null ? "" : viewSetting[2];
        if(viewSetting==null || StringUtils.isBlank(viewSetting[2])){
            defaultOptions = "{}";
        }
        // Options are copied into the map in this order: the type's default, then VIEW_OPTIONS,
        // then OPTIONS; example: "acws-upload" starts from maxHeight 130 and maxWidth 130.
        HashMap optionsMap = JsonUtil.toHashMap(defaultOptions);
        MapUtils.deepCopy(optionsMap, JsonUtil.toHashMap(viewOptions));
        MapUtils.deepCopy(optionsMap, JsonUtil.toHashMap(options));
        return optionsMap;
    }
}
