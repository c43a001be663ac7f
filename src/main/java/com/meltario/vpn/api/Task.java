package com.meltario.vpn.api;

/**
 * Task to be executed
 */
public interface Task {
	/**
	 * Runs the task's work; it takes no arguments and returns nothing.
	 */
	public void execute();
}
