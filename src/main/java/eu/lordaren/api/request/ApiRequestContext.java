/*
 * Wraps no base context, since it passes null to ContextWrapper; it holds only the integer id
 * given at construction and reads it back.
 */
package eu.lordaren.api.request;

import android.content.ContextWrapper;

/**
 * Identifies one posted request: the HTTP clients keep their requests under this context, so it
 * is the key for cancelling them.
 */
public class ApiRequestContext extends ContextWrapper {
	private final int mId;

	public ApiRequestContext(int id) {
		super(null);
		mId = id;
	}

	public int getId() {
		return mId;
	}
}
