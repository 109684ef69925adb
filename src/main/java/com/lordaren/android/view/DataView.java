/*
 * The common contract for row views that take one model object of type T and render it.
 */
package com.lordaren.android.view;

interface DataView<T> {
	void attachDataToView(T data);
}
