/*
 * Holds the state that every API request shares. That state is a log tag numbered from a
 * process-wide counter, the lifecycle status (PENDING, then RUNNING, then FINISHED), the
 * server-given request id and the form parameters. Parameters may be added only while PENDING.
 * reset() returns to PENDING and clears the id but keeps the parameters. Subclasses supply the
 * action name and response class, and ResponseStructure is the JSON envelope with Data and Status
 * fields.
 */
package com.lordaren.api;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public abstract class AbstractRequest<T> implements Request<T>, CancelableRequest {

    public static final int DEFAULT_TIMEOUT_CONNECT = 10; // default connect timeout in seconds
    public static final int DEFAULT_TIMEOUT_READ = 60; // default response timeout in seconds

    /**
     * Shared by all requests and starting at 1. Being atomic, it gives distinct numbers even when
     * requests are built concurrently.
     */
    private static final AtomicInteger SEQUENCE = new AtomicInteger(1);

    private ResponseStructure<T> mResponse;

    /**
     * This is set during field initialisation, so getActionName() runs before the subclass
     * constructor body and cannot rely on fields that body sets. The third request for action "X"
     * gets "API Request #003 (X)".
     */
    protected final String TAG = String.format(Locale.UK, "API Request #%03d (%s)", SEQUENCE.getAndIncrement(),
            this.getActionName());

    private Status mStatus = Status.PENDING;
    private String mRequestId = null;
    protected List<NameValuePair> mRequestParams = new ArrayList<NameValuePair>();

    @Override
    public void addParam(String name, String value) throws IllegalStateException, NullPointerException {
        // Checks run in order: status first, then name, then value. An empty string is rejected
        // like null, with NullPointerException.
        if (Status.PENDING != mStatus) {
            throw new IllegalStateException("Request already sent");
        } else if (name == null || name.length() == 0) {
            throw new NullPointerException("name cannot be empty (null or \"\")");
        } else if (value == null || value.length() == 0) {
            throw new NullPointerException("value cannot be empty (null or \"\")");
        }

        mRequestParams.add(new BasicNameValuePair(name, value));
    }

    @Override
    public void addParam(String name, int value) {
        // The number becomes text through String.valueOf (2.5f gives "2.5"). That text is never
        // empty, so only the status and name checks can fail.
        addParam(name, String.valueOf(value));
    }

    @Override
    public void addParam(String name, long value) {
        addParam(name, String.valueOf(value));
    }

    @Override
    public void addParam(String name, float value) {
        addParam(name, String.valueOf(value));
    }

    @Override
    public void addParam(String name, double value) {
        addParam(name, String.valueOf(value));
    }

    /**
     * mRequestParams is not cleared, so executing again sends the earlier parameters plus any
     * added after the reset.
     */
    public void reset() {
        mStatus = Status.PENDING;
        mRequestId = null;
    }

    @Override
    public final Status getStatus() {
        return mStatus;
    }

    protected final void setStatus(Status status) {
        if (status != null) {
            mStatus = status;
        } else {
            throw new NullPointerException();
        }
    }

    @Override
    public final String getRequestId() {
        // The id exists only after a reply carried an X-Request-ID header; it is unset again after
        // reset().
        if (mRequestId != null) {
            return mRequestId;
        }
        throw new IllegalStateException("Request ID is available after calling execute() method");
    }

    protected final void setRequestId(String requestId) {
        // The id is write-once: a second set throws until reset() clears it, and null or empty
        // input is rejected.
        if (mRequestId == null) {
            // request id is accepted only once
            if (requestId != null && requestId.length() > 0) {
                mRequestId = requestId;
            } else {
                throw new NullPointerException();
            }
        } else {
            throw new IllegalStateException("Request ID is already set");
        }
    }

    protected abstract String getActionName();

    protected abstract Class<T> getResponseClass();

    public static final class ResponseStructure<T> {
        @JsonProperty("Data")
        private T mData;

        @JsonProperty("Status")
        private String mStatus;

        public boolean isErrorResponse() {
            // Any Status other than exactly "OK", case included, counts as an error reply.
            return !mStatus.equals("OK");
        }

        public T getData() {
            return mData;
        }
    }
}
