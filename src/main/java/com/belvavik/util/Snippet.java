/*
 * Declares an entry point main that does nothing when run.
 */
package com.belvavik.util;

public class Snippet {

	public static void main(String[] args) {
	}
}
