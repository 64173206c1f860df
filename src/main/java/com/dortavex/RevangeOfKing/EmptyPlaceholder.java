/*
 * Declares an empty final class with no fields or methods.
 */
package com.dortavex.RevangeOfKing;

public final class EmptyPlaceholder {
}
