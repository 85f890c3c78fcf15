/*
 * Declares an empty final class with no members.
 */
package com.im.clouddrive.page.transfer;

public final class TransferUtils {
}
