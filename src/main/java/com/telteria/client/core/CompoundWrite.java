/*
 * Declares an empty public class that holds no state and has no behaviour.
 */
package com.telteria.client.core;

public class CompoundWrite {
}
