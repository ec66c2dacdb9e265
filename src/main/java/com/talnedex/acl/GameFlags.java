/*
 * Shared static flags: enabled starts true, and running starts false, cleared again by reset() or
 * any construction.
 */
package com.talnedex.acl;

public final class GameFlags {
	public static boolean enabled;
	public static boolean running;

	public GameFlags() {
		running = false;
	}

	public static void reset() {
		running = false;
	}
	static
	{
		enabled = true;
		running = false;
	}
}
