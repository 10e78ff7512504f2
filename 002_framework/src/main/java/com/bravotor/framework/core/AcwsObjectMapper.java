/*
 * Jackson ObjectMapper subclass that adds nothing but a serialVersionUID, so it behaves as a
 * default ObjectMapper.
 */
package com.bravotor.framework.core;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * ACWS的JSON转换器
 */
public class AcwsObjectMapper extends ObjectMapper {
	private static final long serialVersionUID = 6250317342366651592L;
}
