/*
 * Wraps a message and its cause in an unchecked exception, so batch failures need no throws
 * clauses.
 */
package com.google.orkut.client.api;

/**
 * Thrown unchecked when the adapter cannot create or run a batch.
 */
@SuppressWarnings("serial")
public final class OrkutAdapterException extends RuntimeException {

  public OrkutAdapterException(String message, Throwable cause) {
    super(message, cause);
  }
}
