/*
 * Keeps a single order number in a static field shared across screens: the open-order list
 * highlights that order and moves it to the top, and checkout clears it after success. Each setter
 * stores an empty string for a null argument, and the list treats an empty value as no last order.
 */
package com.lordaren.android.module.order;

import com.lordaren.android.util.Order;

import eu.lordaren.api.response.object.OrderObject;

public class LastOrder {
	private static String ORDER_NUMBER = "";	
	/**
	 * @return the ORDER_NUMBER
	 */
	public static String getOrderNumber() {
		return ORDER_NUMBER;
	}
	/**
	 * Clears the ORDER_NUMBER
	 */
	public static void resetOrderNumber() {
		ORDER_NUMBER = "";
	}
	/**
	 * @param orderNumber the ORDER_NUMBER to set
	 */
	public static void setOrderNumber(String orderNumber) {
		if (null != orderNumber) {
			ORDER_NUMBER = orderNumber;
		} else {
			ORDER_NUMBER = "";
		}		
	}	
	
	public static void setOrderNumber(OrderObject order) {
		if (null != order) {
			ORDER_NUMBER = order.getOrderNumber();
		} else {
			ORDER_NUMBER = "";
		}		
	}
	
	public static void setOrderNumber(Order order) {
		if (null != order) {
			ORDER_NUMBER = order.getOrderNumber();
		} else {
			ORDER_NUMBER = "";
		}		
	}
}
