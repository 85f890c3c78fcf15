/*
 * Unchecked exception type that declares no members of its own.
 */
package com.zenlenix.rxjava;

public final class RxRuntimeException extends RuntimeException {

}
