/*
 * A serializable customer record with contact details, default payment and delivery settings, and
 * a list of VAT numbers. Every field is exposed only through a getter.
 */
package eu.lordaren.api.response.object;

import java.io.Serializable;
import java.util.ArrayList;

public class CustomerObject implements Serializable {

	private static final long serialVersionUID = 4182170199968628833L;

	private String CustomerNumber;

	private String Currency;

	private String DefaultPayment;

	private String DefaultDelivery;

	/**
	 * A primitive boolean reads false when unset, so a missing flag means not a private customer.
	 */
	private boolean IsPrivateCustomer;

	private String ContactEmail;

	private String ContactTelephone;

	private String ContactFax;

	private String ContactCellPhone;

	/**
	 * The field name differs from its getter, getVatUENumberList. Any mapping that relies on field
	 * names has to use this spelling.
	 */
	private ArrayList<VatUENumberObject> VATUENumbers;

	public String getCustomerNumber() {
		return CustomerNumber;
	}

	public String getCurrency() {
		return Currency;
	}

	public String getDefaultPayment() {
		return DefaultPayment;
	}

	public String getDefaultDelivery() {
		return DefaultDelivery;
	}

	public boolean isPrivateCustomer() {
		return IsPrivateCustomer;
	}

	public String getContactEmail() {
		return ContactEmail;
	}

	public String getContactTelephone() {
		return ContactTelephone;
	}

	public String getContactFax() {
		return ContactFax;
	}

	public String getContactCellPhone() {
		return ContactCellPhone;
	}

	/**
	 * Returns the stored list itself, so changes made by the caller affect this object.
	 */
	public ArrayList<VatUENumberObject> getVatUENumberList() {
		return VATUENumbers;
	}
}
