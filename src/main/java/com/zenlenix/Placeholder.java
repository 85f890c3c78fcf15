/*
 * An empty class that declares no fields or methods.
 */
package com.zenlenix;

public class Placeholder {
}
