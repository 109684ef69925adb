/*
 * Runs one API call as an Android AsyncTask that POSTs URL-encoded form fields over HTTPS to
 * "<host>/<action>.json" and reads the JSON reply into a ResponseStructure wrapping the subclass's
 * response class. execute() builds the Jackson target type once and then starts a fresh inner
 * task. The task's onPreExecute marks the request RUNNING on the main thread, doInBackground does
 * the exchange and calls onSuccess, onError or onConnectionError, and onPostExecute marks it
 * FINISHED. Status, request id and parameters are kept by AbstractRequest, and one ObjectMapper is
 * shared by all requests.
 */
package com.lordaren.api;

import android.os.AsyncTask;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;

public abstract class AbstractJsonRequest<T> extends AbstractRequest<T> {

    /**
     * One mapper serves every request. The static block turns off FAIL_ON_UNKNOWN_PROPERTIES, so
     * extra fields in a reply are skipped rather than failing the parse.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final TypeFactory TYPE_FACTORY;
    static {
        MAPPER.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        TYPE_FACTORY = MAPPER.getTypeFactory();
    }

    /**
     * Written by the background thread once a reply is parsed; it stays null until then and after
     * any failure before parsing.
     */
    private ResponseStructure<T> mResponse;
    private AsyncRequest mRequest;
    /**
     * Generic type ResponseStructure<response class>. It is built on the first execute() and
     * reused on later ones.
     */
    private JavaType mResponseJavaType;

    @Override
    public final void execute() {
        if (mResponseJavaType == null) {
            mResponseJavaType =
                    TYPE_FACTORY.constructParametricType(ResponseStructure.class, getResponseClass());
        }

        // A new AsyncTask is created on every call because an AsyncTask instance can be executed
        // only once.
        mRequest = new AsyncRequest();
        mRequest.execute();
    }

    public void onPreExecute() {
    }

    public void onPostExecute() {
    }

    @Override
    public final boolean cancel() {
        // Only a running, not yet cancelled request is cancelled; a PENDING or FINISHED one
        // returns false. cancel(true) may interrupt the worker thread, and onCancel() runs on the
        // caller's thread.
        if (!this.isCancelled() && this.getStatus().equals(Status.RUNNING)) {
            mRequest.cancel(true);

            this.onCancel();
            return true;
        }
        return false;
    }

    @Override
    public final boolean isCancelled() {
        // Before the first execute() there is no task, so the answer is false.
        return mRequest != null ? mRequest.isCancelled() : false;
    }

    @Override
    public T getResponse() {
        // Unwraps the Data field of the envelope, or gives null when no reply has been parsed.
        return mResponse != null ? mResponse.getData() : null;
    }

    @Override
    public void onConnectionError(Throwable ex) {
        // By default a connection failure is reported through the same onError() path as other
        // failures.
        this.onError(ex);
    }

    private class AsyncRequest extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // set state before we jump into background thread
            AbstractJsonRequest.this.setStatus(Request.Status.RUNNING);
            AbstractJsonRequest.this.onPreExecute();
        }

        /**
         * These fixed form fields are sent with every request, followed by the caller's parameters.
         */
        private java.util.List<org.apache.http.NameValuePair> prepareRequestData() {
            final java.util.List<org.apache.http.NameValuePair> request =
                    new java.util.ArrayList<org.apache.http.NameValuePair>();
            request.add(new org.apache.http.message.BasicNameValuePair("Token",
                    "YOUR_TME_API_TOKEN"));
            request.add(new org.apache.http.message.BasicNameValuePair("Language", "PL"));
            request.add(new org.apache.http.message.BasicNameValuePair("Country", "PL"));
            // Caller parameters are appended after the fixed fields without de-duplication, so a
            // caller's own "Language" is sent as a second field.
            request.addAll(mRequestParams);
            return request;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean status = false;

            final Thread currentThread = Thread.currentThread();
            // Pool threads are reused, so priority, name and handler are set again on every run.
            currentThread.setPriority(Thread.MAX_PRIORITY);
            currentThread.setName(TAG);
            // Any uncaught throwable on this thread is passed to onError() instead of ending
            // silently.
            currentThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable ex) {
                    AbstractJsonRequest.this.onError(ex);
                }
            });

            final java.util.List<NameValuePair> data = prepareRequestData();
            HttpsURLConnection conn = null;
            try {
                final java.net.URL url =
                        new java.net.URL(String.format(Locale.US, "%s/%s.json", System.getProperty("lordaren.api.host", "https://api.lordaren.eu"), getActionName()));
                conn = (HttpsURLConnection) url.openConnection();
                conn.setInstanceFollowRedirects(true);
                // The constants are in seconds, so 60 becomes a 60000 ms read timeout and 10
                // becomes a 10000 ms connect timeout.
                conn.setReadTimeout(DEFAULT_TIMEOUT_READ * 1000);
                conn.setConnectTimeout(DEFAULT_TIMEOUT_CONNECT * 1000);
                conn.setUseCaches(false);
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.connect();

                OutputStream output = null;
                try {
                    output = conn.getOutputStream();
                    // The fixed fields and the caller's parameters are written as one
                    // name=value&name=value body. Close failures on the stream are ignored in the
                    // finally block.
                    final UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(data);
                    formEntity.writeTo(output);
                } finally {
                    if (output != null) {
                        try {
                            output.close();
                        } catch (IOException ignore) {
                        }
                    }
                }

                // assign unique request id (which is returned by TME in response header "X-Request-ID")
                // A response without that header leaves the id unset.
                final String requestId = conn.getHeaderField("X-Request-ID");
                if (requestId != null) {
                    setRequestId(requestId);
                }

                // parse JSON
                final java.io.InputStream in = conn.getInputStream();
                // Reading the input stream fails with IOException on an error HTTP status, so only
                // successful replies reach the JSON parse.
                mResponse = MAPPER.<ResponseStructure<T>> readValue(in, mResponseJavaType);

                // A body whose Status is not OK is an error response: it goes to onError(), not
                // onSuccess().
                if (mResponse.isErrorResponse()) {
                    AbstractJsonRequest.this.onError(new IllegalStateException("Error response"));
                } else {
                    status = true;
                }
            } catch (IOException ex) {
                // Jackson parse errors are IOExceptions too, so connect, write, HTTP and malformed
                // JSON failures all end here with status false.
                AbstractJsonRequest.this.onConnectionError(ex);
            } finally {
                if (conn != null) {
                    // close connection and any response stream opened
                    conn.disconnect();
                    conn = null;
                }
            }

            // onSuccess() runs here on the background thread, before onPostExecute() marks the
            // request FINISHED. A request cancelled meanwhile gets no onSuccess().
            if (status && !isCancelled()) {
                // if we received data, dispatch to listener
                AbstractJsonRequest.this.onSuccess(AbstractJsonRequest.this.getResponse());
            }
            // This value reaches onPostExecute, which does not use it beyond the superclass call.
            return status;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // set state before we move out from background thread
            AbstractJsonRequest.this.setStatus(Request.Status.FINISHED);
            // The subclass hook runs on the main thread and already sees FINISHED.
            AbstractJsonRequest.this.onPostExecute();
        }
    }
}
