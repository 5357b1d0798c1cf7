/*
 * Callback interface whose single method receives a result message as a String.
 */
package com.ralvaro.taxi.callback;

public interface ResultCallback {
    public void onResult(String msg);
}
