/*
 * Declares an empty public interface with no methods to implement.
 */
package com.telteria.client.snapshot;

public interface Node {
}
