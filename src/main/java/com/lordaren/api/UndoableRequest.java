/*
 * Contract for a request whose effect can be reverted, reporting success as a boolean.
 */
package com.lordaren.api;

public interface UndoableRequest {

    public boolean undo();
}
