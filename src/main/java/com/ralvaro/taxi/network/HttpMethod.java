/*
 * Selects GET or POST for NetworkManager's sendHttp and sendHttps.
 */
package com.ralvaro.taxi.network;

public enum HttpMethod {
	GET, POST;
	private HttpMethod() {
	}
}
