/*
 * Unchecked exception that adds no message, fields or methods of its own.
 */
package com.google.orkut.client.api;

@SuppressWarnings("serial")
public final class CreationException extends RuntimeException {

}
