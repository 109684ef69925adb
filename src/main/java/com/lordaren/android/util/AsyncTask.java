/*
 * Wraps the platform background task with no progress type, adding status checks and one optional
 * listener that receives the result when the task completes.
 */
package com.lordaren.android.util;

public abstract class AsyncTask<Params, Result> extends android.os.AsyncTask<Params, Void, Result>
{

    private OnTaskFinishListener<Result> mOnTaskFinishListener = null;

    public synchronized boolean isPending()
    {
        return Status.PENDING == getStatus();
    }

    public synchronized boolean isRunning()
    {
        return Status.RUNNING == getStatus();
    }

    public synchronized boolean isFinished()
    {
        return Status.FINISHED == getStatus();
    }

    public void setOnTaskFinishListener(OnTaskFinishListener<Result> listener)
    {
        mOnTaskFinishListener = listener;
    }

    /**
     * Final so subclasses can't bypass the listener call; the platform runs this on the main
     * thread, and not at all for a cancelled task.
     */
    @Override
    protected final void onPostExecute(Result result)
    {
        super.onPostExecute(result);
        if (mOnTaskFinishListener != null)
        {
            mOnTaskFinishListener.onTaskFinish(result);
        }
    }

    public interface OnTaskFinishListener<Result>
    {

        public void onTaskFinish(Result result);
    }

}
