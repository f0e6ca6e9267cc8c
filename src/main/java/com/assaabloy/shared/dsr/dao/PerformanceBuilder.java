/*
 * Collects per-thread name=time entries; getInstance must run first on each thread to create its
 * buffer, and getLog returns then resets it.
 */
package com.assaabloy.shared.dsr.dao;

public class PerformanceBuilder {

	private static PerformanceBuilder builder = new PerformanceBuilder();
	private static ThreadLocal<StringBuilder> logger = new ThreadLocal<StringBuilder>();
	
	private PerformanceBuilder() {
	}
	
	public static PerformanceBuilder getInstance() {
		if (logger.get() == null) logger.set(new StringBuilder());
		return builder;
	}

	public void addLog(String methodName, long time) {
		StringBuilder log = logger.get();
		// Comma only between entries: a=5 then b=7 gives a=5,b=7.
		if (!log.toString().isEmpty()) log.append(",");
		log.append(methodName).append("=").append(time);
	}

	public String getLog() {
		String data = logger.get().toString();
		logger.set(new StringBuilder());
		return data;
	}

}
