/*
 * Declares an empty public class in the view package, with no members.
 */
package com.telteria.client.core.view;

public class DataEvent {
}
