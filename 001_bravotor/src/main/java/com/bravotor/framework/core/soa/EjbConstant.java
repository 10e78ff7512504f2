package com.bravotor.framework.core.soa;

/**
 * 
 * MODULENAME_LIST 模块名称列表
 */
public class EjbConstant {
    
    /**
     * ReadPlatform
     */
    public static final String MK_READPLATFORM = "ReadPlatform";
    
    /**
     * ReadPlatform_Content
     */
    public static final String MK_READPLATFORM_CONTENT = "ReadPlatform_Content";
    
    /**
     * ReadPlatform_Operation
     */
    public static final String MK_READPLATFORM_OPERATION = "ReadPlatform_Operation";
    
    /**
     * ReadPlatform_Business
     */
    public static final String MK_READPLATFORM_BUSINESS = "ReadPlatform_Business";
    
    /**
     * ReadPlatform_User
     */
    public static final String MK_READPLATFORM_USER = "ReadPlatform_User";
    
    /**
     * ReadPlatform_UIC
     */
    public static final String MK_READPLATFORM_UIC = "ReadPlatform_UIC";
    
    /**
     * ReadPlatform_Drm
     */
    public static final String MK_READPLATFORM_DRM = "ReadPlatform_Drm";
    
    /**
     * ReadPlatform_ProductManagement
     */
    public static final String MK_READPLATFORM_PRODUCTMANAGEMENT = "ReadPlatform_ProductManagement";
    
    /**
     * ReadPlatform_Auth
     */
    public static final String MK_READPLATFORM_AUTH = "ReadPlatform_Auth";
    
    /**
     * ReadPlatform_Smsmms
     */
    public static final String MK_READPLATFORM_SMSMMS = "ReadPlatform_Smsmms";
    
    /**
     * ReadPlatform_DisActivity
     */
    public static final String MK_READPLATFORM_DISACTIVITY = "ReadPlatform_DisActivity";
    
    /**
     * ReadPlatform_Search
     */
    public static final String MK_READPLATFORM_SEARCH = "ReadPlatform_Search";
    
    /**
     * ReadPlatform_Report
     */
    public static final String MK_READPLATFORM_REPORT = "ReadPlatform_Report";
    
    /**
     * Report
     */
    public static final String MK_REPORT = "Report";
    
    /**
     * ReadPlatform_AccountBill
     */
    public static final String MK_READPLATFORM_ACCOUNTBILL = "ReadPlatform_AccountBill";
    
    /**
     * ReadPlatform_File
     */
    public static final String MK_READPLATFORM_FILE = "ReadPlatform_File";
    
    /**
     * ReadPlatform_PackageContent
     */
    public static final String MK_READPLATFORM_PACKAGECONTENT = "ReadPlatform_PackageContent";
    
    /**
     * ReadPlatformClient_Operation（给终端读书平台提供的相关运营系统接口）
     */
    public static final String MK_READPLATFORMCLIENT_OPERATION = "ReadPlatformClient_Operation";
    
    /**
     * ReadPlatform_Consumer
     */
    public static final String MK_READPLATFORM_CONSUMER = "ReadPlatform_Consumer";
    
    /**
     * 模块名称列表
     */
    public static final String[] MODULENAME_LIST = {EjbConstant.MK_READPLATFORM,
											        EjbConstant.MK_READPLATFORM_CONTENT,
											        EjbConstant.MK_READPLATFORM_OPERATION,
											        EjbConstant.MK_READPLATFORM_BUSINESS,
											        EjbConstant.MK_READPLATFORM_USER,
											        EjbConstant.MK_READPLATFORM_UIC,
											        EjbConstant.MK_READPLATFORM_DRM,
											        EjbConstant.MK_READPLATFORM_PRODUCTMANAGEMENT, 
											        EjbConstant.MK_READPLATFORM_AUTH,											
											        EjbConstant.MK_READPLATFORM_SMSMMS,							        
											        EjbConstant.MK_READPLATFORM_DISACTIVITY,
											        EjbConstant.MK_READPLATFORM_SEARCH,
											        EjbConstant.MK_READPLATFORM_REPORT,
											        EjbConstant.MK_REPORT,
											        EjbConstant.MK_READPLATFORM_ACCOUNTBILL,
											        EjbConstant.MK_READPLATFORM_FILE,
											        EjbConstant.MK_READPLATFORM_PACKAGECONTENT,
											        EjbConstant.MK_READPLATFORMCLIENT_OPERATION,
											        EjbConstant.MK_READPLATFORM_CONSUMER};

}
