package com.elrilia.nextlauncher.widget.contact;

/**
 * A global switch read by the model loading tasks to pick the plain item classes.
 */
public class Config {
	public static boolean useAlternateImpl;
}
