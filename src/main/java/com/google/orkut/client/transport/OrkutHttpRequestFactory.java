/*
 * Wraps each given body in a new OrkutHttpRequest and holds no state of its own.
 */
package com.google.orkut.client.transport;

/**
 * Creates {@link OrkutHttpRequest} objects.
 * 
 */
public final class OrkutHttpRequestFactory implements HttpRequestFactory {
	public final HttpRequest getHttpRequest(byte[] requestBody) {
		return new OrkutHttpRequest(requestBody);
	}
}
