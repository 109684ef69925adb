/*
 * Contract for requests that can be stopped while running and report that through onCancel().
 */
package com.lordaren.api;

public interface CancelableRequest {

    public boolean cancel();

    public boolean isCancelled();

    public void onCancel();
}
