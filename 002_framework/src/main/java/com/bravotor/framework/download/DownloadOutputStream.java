/*
 * Wraps a servlet output stream and forwards every write, print and println to it. Strings given
 * to print and println are turned into UTF-8 bytes here rather than by the wrapped stream. flush
 * and close do nothing, so neither call reaches the wrapped stream through this wrapper.
 */
package com.bravotor.framework.download;

import java.io.IOException;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;

/**
 * 收集下载的数据 
 */
public class DownloadOutputStream extends ServletOutputStream {

	private ServletOutputStream outputStream=null;

	/**
	 * The field holds a second DownloadOutputStream around the response's stream, so each call
	 * passes through two layers. An IOException from getOutputStream is rethrown unchecked.
	 */
	public DownloadOutputStream(DownloadResponse response) {
		super();
		try {
			outputStream = new DownloadOutputStream(response.getOutputStream());
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public DownloadOutputStream(ServletOutputStream outputStream) {
		this.outputStream = outputStream;
	}

	public void write(int b) throws IOException {
		outputStream.write(b);
	}

	public void write(byte[] b) throws IOException {
		outputStream.write(b);
	}

	public void write(byte[] b, int off, int len) throws IOException {
		outputStream.write(b, off, len);
	}

	/**
	 * Writes UTF-8 bytes directly instead of delegating to print, so text is encoded the same way
	 * whatever the wrapped stream's own print would do.
	 */
	public void print(String s) throws IOException {
		outputStream.write(s.getBytes("utf-8"));
	}

	public void print(boolean b) throws IOException {
		outputStream.print(b);
	}

	public void print(char c) throws IOException {
		outputStream.print(c);
	}

	public void print(int i) throws IOException {
		outputStream.print(i);
	}

	public void print(long l) throws IOException {
		outputStream.print(l);
	}

	public void print(float f) throws IOException {
		outputStream.print(f);
	}

	public void print(double d) throws IOException {
		outputStream.print(d);
	}

	public void println() throws IOException {
		outputStream.println();
	}

	/**
	 * Declared without throws, so an IOException from either call is wrapped in a
	 * RuntimeException. The text goes out as UTF-8, followed by the wrapped stream's line end.
	 */
	public void println(String s) {
		try {
			outputStream.write(s.getBytes("utf-8"));
			outputStream.println();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public void println(boolean b) throws IOException {
		outputStream.println(b);
	}

	public void println(char c) throws IOException {
		outputStream.println(c);
	}

	public void println(int i) throws IOException {
		outputStream.println(i);
	}

	public void println(long l) throws IOException {
		outputStream.println(l);
	}

	public void println(float f) throws IOException {
		outputStream.println(f);
	}

	public void println(double d) throws IOException {
		outputStream.println(d);
	}

	@Override
	public void flush() throws IOException {
	}

	@Override
	public void close() throws IOException {
	}

	/**
	 * Always reports not ready, and any write listener passed in is ignored.
	 */
	@Override
	public boolean isReady() {
		return false;
	}

	@Override
	public void setWriteListener(WriteListener writeListener) {
	}
}
