package com.bravotor.example.util;

/**
 * An SCF service the example calls through ScfAdapter (its client is the Spring bean exampleScfService).
 */
public interface ExampleScfService {
	/** a greeting for the name */
	String hello(String name);
}
