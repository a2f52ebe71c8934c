/*
 * Stands in for Apache HttpClient 4's client interface (org.apache.http.client.HttpClient), which
 * Android's legacy HTTP library provided and android-all no longer has. Only its type is used
 * (Volley's HttpClientStack takes one); the app calls none of its methods.
 */
package org.apache.http.client;

public interface HttpClient {
}
