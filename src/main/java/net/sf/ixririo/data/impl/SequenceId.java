/*
 * Yields S3600-1, S3600-2 and so on for an instance created at 01:00:00, whose second of day is
 * 3600.
 */
package net.sf.ixririo.data.impl;

import java.time.LocalTime;

/**
 * ID生成器 
 * */
public class SequenceId {
	private long base;
	private int seq = 1;
	public SequenceId() {
		base = LocalTime.now().toSecondOfDay();
	}
	
	public String nextId() {
		return "S" + base + "-" + seq++;
	}
}
