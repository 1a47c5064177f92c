package com.google.orkut.client.transport;

/**
 * Factory for getting {@link HttpRequest} objects.
 * 
 */
public interface HttpRequestFactory {
	/**
	 * Retrieves the {@link HttpRequest} object.
	 * 
	 * @param requestBody
	 *            The body of the HTTP request in bytes
	 * @return the {@link HttpRequest} object
	 */
	HttpRequest getHttpRequest(byte[] requestBody);

}
