/*
 * Receives a request's outcome: either the reply object or the exception.
 */
package com.example.littleGame.utils;

public interface HttpResponseCall {
    void onResponse(Object data);

    void onError(Exception e);
}
