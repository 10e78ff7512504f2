/*
 * Queries the MVC application context, including its ancestor contexts, for HandlerMapping beans,
 * then lookupHandler returns null whatever the request.
 */
package com.bravotor.framework.core.util;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.BeanFactoryUtils;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerMapping;

public class RequestMappingUtils {

    public RequestMappingUtils() {
    }

    public HandlerMethod lookupHandler(HttpServletRequest request) {
        // The flags include prototype-scoped beans and skip eager initialization of factory beans.
        BeanFactoryUtils.beansOfTypeIncludingAncestors(MVCContextHelper.getApplicationContext(), HandlerMapping.class, true, false);
        return null;
    }

}
