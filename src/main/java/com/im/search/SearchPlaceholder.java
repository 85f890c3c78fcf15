/*
 * Empty class in the search package.
 */
package com.im.search;

public class SearchPlaceholder {
}
