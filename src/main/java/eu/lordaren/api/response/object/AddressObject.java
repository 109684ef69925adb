/*
 * A serializable postal and customer address. Its fields are read-only through getters. Equality
 * is decided by the address number alone, both against another AddressObject and against a
 * CustomerGetDeliveryPayments.Address, so objects of either kind can be matched across lists.
 */
package eu.lordaren.api.response.object;

import eu.lordaren.api.response.data.CustomerGetDeliveryPayments;

import java.io.Serializable;

public class AddressObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String AddressNumber;

	private String OrderingLock;

	private String DeliveryLock;

	private String CustomerName;

	private String ZipCode;

	private String City;

	private String Street;

	private String Country;

	private String VatNumber;

	private String VatUE;

	private String IdentNumber1;

	private String IdentNumber2;

	private String IdentNumber3;

	public String getAddressNumber() {
		return AddressNumber;
	}

	public String getOrderingLock() {
		return OrderingLock;
	}

	public String getDeliveryLock() {
		return DeliveryLock;
	}

	public String getCustomerName() {
		return CustomerName;
	}

	public String getZipCode() {
		return ZipCode;
	}

	public String getCity() {
		return City;
	}

	public String getStreet() {
		return Street;
	}

	public String getCountry() {
		return Country;
	}

	public String getVatNumber() {
		return VatNumber;
	}

	public String getVatUE() {
		return VatUE;
	}

	public String getIdentNumber1() {
		return IdentNumber1;
	}

	public String getIdentNumber2() {
		return IdentNumber2;
	}

	public String getIdentNumber3() {
		return IdentNumber3;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof AddressObject) {
			// Only the address numbers are compared. This object's number must be non-null, or the
			// call throws NullPointerException; a null number on the other side gives false.
			return getAddressNumber().equals(((AddressObject) o).getAddressNumber());
		} else if (o instanceof CustomerGetDeliveryPayments.Address){
			// Lets an AddressObject match the Address type from the delivery-payments reply when
			// both carry the same number.
			String address = ((CustomerGetDeliveryPayments.Address) o).getAddressNumber();
			return AddressNumber.equals(address);
		} else {
			// Any other type falls back to Object identity.
			return super.equals(o);
		}
	}

	@Override
	public String toString() {
		// For number 7, country X, city Y and street Z, this yields AddressObject(7 (X, Y, Z)).
		// Null fields print as null.
		return "AddressObject(" + getAddressNumber() + " (" + getCountry() + ", " + getCity() + ", " + getStreet() + "))";
	}
}
