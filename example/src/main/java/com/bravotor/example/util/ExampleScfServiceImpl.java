package com.bravotor.example.util;

/**
 * The example's SCF service, answering in this program.
 */
public class ExampleScfServiceImpl implements ExampleScfService {
	@Override
	public String hello(String name) {
		return "你好，" + name;
	}
}
