/*
 * Contract for an API request with a typed response. Parameters are added before execute(), and
 * the outcome arrives through onSuccess, onError or onConnectionError with status PENDING, RUNNING
 * or FINISHED.
 */
package com.lordaren.api;

public interface Request<T> {

    public static enum Status {
        PENDING, RUNNING, FINISHED
    }

    public void addParam(String name, String value);

    public void addParam(String name, int value);

    public void addParam(String name, float value);

    public void addParam(String name, long value);

    public void addParam(String name, double value);

    public Status getStatus();

    public void execute();

    public void onSuccess(T response);

    public void onError(Throwable ex);

    public void onConnectionError(Throwable ex);

    public T getResponse();

    public String getRequestId();
}
