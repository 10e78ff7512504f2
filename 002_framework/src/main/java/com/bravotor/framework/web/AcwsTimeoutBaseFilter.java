/*
 * Base for servlet filters that lets some URIs through directly: the root "/", any path containing
 * /default/, /img/ or /images/, and any path ending in .js or .css.
 */
package com.bravotor.framework.web;

import javax.servlet.Filter;
import javax.servlet.http.HttpServlet;

import org.apache.commons.lang3.StringUtils;

public abstract class AcwsTimeoutBaseFilter extends HttpServlet implements Filter {
    private static final long serialVersionUID = 1L;

    /**
     * 判断是否可以直接访问uri
     * @param uriL
     * @return
     */
    protected boolean canDirectAccessUri(String uriL){
        if (StringUtils.equals(uriL, "/")) return true;

        // Matches these segments anywhere in the URI, case-sensitively.
        if (StringUtils.containsAny(uriL, "/default/", "/img/", "/images/")) return true;
        if (StringUtils.endsWithAny(uriL, ".js", ".css")) return true;

        return false;
    }
}
