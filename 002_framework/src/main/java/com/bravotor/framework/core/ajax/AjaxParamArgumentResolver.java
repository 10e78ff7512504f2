/*
 * Spring MVC argument resolver that, once registered, fills each handler parameter annotated with
 * @AjaxParam by wrapping the request parameters from WebUtil in a new AjaxParams.
 */
package com.bravotor.framework.core.ajax;

import com.bravotor.framework.core.util.WebUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import org.springframework.core.MethodParameter;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;

/**
 * 把请求参数(POST为JSON内容，GET为URL参数)转为@AjaxParam注解的AjaxParams参数
 */
public class AjaxParamArgumentResolver implements HandlerMethodArgumentResolver {

	@Override
	public boolean supportsParameter(MethodParameter parameter) {
		// Only the annotation is checked, so the annotated parameter must be declared as a type
		// that an AjaxParams can be assigned to.
		return parameter.hasParameterAnnotation(AjaxParam.class);
	}

	@Override
	public Object resolveArgument(MethodParameter parameter, ModelAndViewContainer mavContainer,
			NativeWebRequest webRequest, WebDataBinderFactory binderFactory) throws Exception {
		HttpServletRequest request = webRequest.getNativeRequest(HttpServletRequest.class);
		// The parameters are copied into a fresh HashMap, so changes made through AjaxParams do
		// not reach the map WebUtil returned.
		return new AjaxParams(new HashMap<String, Object>(WebUtil.getRequestParameters(request)));
	}
}
