/*
 * Lazily builds one shared stream over System.out; log writes an exception's message, then its
 * stack trace, there.
 */
package com.torbera.util;

import java.io.PrintStream;

public class Log extends PrintStream {

	public static Log instance() {
		if (instance_ == null)
			instance_ = new Log();
		return instance_;
	}

	public void log(Exception e) {
		println(e.getMessage());
		e.printStackTrace(this);
	}
	
	protected Log() {
		super(System.out);
	}
	
	
	protected static Log instance_;
}
