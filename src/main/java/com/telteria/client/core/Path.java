/*
 * Declares an empty public class with no state or methods.
 */
package com.telteria.client.core;

public class Path {
}
