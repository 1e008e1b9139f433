/*
 * Declares an empty public class with no fields or methods.
 */
package com.prirero.android.helpers;

public class CouchTyper {
}
