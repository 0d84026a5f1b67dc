/*
 * One static flag for the whole process, shared by every widget in it.
 */
package com.elrilia.nextlauncher.widget.contact;

public class ResidentMemoryConfig {
	/**
	 * Whether the host keeps the widget in memory, from create3DWidget's
	 * "gowidget_pemanent_memory".
	 */
	public static boolean residentMemory;
}
