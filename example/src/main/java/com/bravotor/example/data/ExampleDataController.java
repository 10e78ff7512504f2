/*
 * Spring MVC controller whose five AJAX endpoints each delegate straight to one ExampleDataJobs
 * method and return its map as the response body, converted by the configured message converters.
 */
package com.bravotor.example.data;

import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * The data access jobs of the example, one request each: /example/data/crud.ajax, mappedSql.ajax,
 * rawSql.ajax, twoDataSources.ajax, sequence.ajax (key EXAMPLE_ORDER).
 */
@Controller
@RequestMapping(value = "/example/data")
public class ExampleDataController {

	@Resource
	private ExampleDataJobs exampleDataJobs;

	@RequestMapping(value = "/crud.ajax")
	@ResponseBody
	public Map<String, Object> crud() {
		return exampleDataJobs.crud();
	}

	@RequestMapping(value = "/mappedSql.ajax")
	@ResponseBody
	public Map<String, Object> mappedSql() {
		return exampleDataJobs.mappedSql();
	}

	@RequestMapping(value = "/rawSql.ajax")
	@ResponseBody
	public Map<String, Object> rawSql() throws Exception {
		return exampleDataJobs.rawSql();
	}

	@RequestMapping(value = "/twoDataSources.ajax")
	@ResponseBody
	public Map<String, Object> twoDataSources() {
		return exampleDataJobs.twoDataSources();
	}

	@RequestMapping(value = "/sequence.ajax")
	@ResponseBody
	public Map<String, Object> sequence() {
		return exampleDataJobs.sequence("EXAMPLE_ORDER");
	}
}
