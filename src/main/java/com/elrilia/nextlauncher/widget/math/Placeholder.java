/*
 * Declares an empty public class with no fields or methods.
 */
package com.elrilia.nextlauncher.widget.math;

public class Placeholder {
}
