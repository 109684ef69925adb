/*
 * A java.util.Stack that calls an optional listener after each push and pop, passing itself. The
 * listener is held in one field and may be null. setOnStackChangeListener swaps it and returns the
 * previous one.
 */
package com.lordaren.util;

public class Stack<T> extends java.util.Stack<T> {
    private static final long serialVersionUID = 1L;

    public interface OnStackChangeListener<T> {
        void onStackChange(Stack<T> stack);
    }

    private OnStackChangeListener<T> mListener = null;

    public Stack(OnStackChangeListener<T> listener) {
        super();
        mListener = listener;
    }

    public Stack() {
        this(null);
    }

    public OnStackChangeListener<T> setOnStackChangeListener(OnStackChangeListener<T> listener) {
        final OnStackChangeListener<T> old = mListener;
        mListener = listener;
        return old;
    }

    @Override
    public T push(T object) {
        super.push(object);
        notifyOnStackChangeListener();
        return object;
    }

    @Override
    public synchronized T pop() {
        T object = super.pop();
        notifyOnStackChangeListener();
        return object;
    }

    /**
     * Public so callers can report changes made through other inherited methods, since only push
     * and pop notify by themselves.
     */
    public void notifyOnStackChangeListener() {
        if(mListener != null)
            mListener.onStackChange(this);
    }
}
