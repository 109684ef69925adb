/*
 * Holds a payment option's id, name and deposit flag; it prints as its name and equals a String
 * matching its id.
 */
package eu.lordaren.api.response.object;

import java.io.Serializable;

public class PaymentObject implements Serializable
{
    public static final String TYPE_PREPAYMENT = "DP";
    public static final String TYPE_ON_DELIVERY = "ZP";
    
    private static final long serialVersionUID = 2L;
	

	private String PaymentId;
	private String PaymentName;
	private Integer IsDepositPayment;

	public String getPaymentId()
	{
		return PaymentId;
	}
	
	public String getPaymentName()
	{
		return PaymentName;
	}
	
	public boolean isDepositPayment()
	{
		// True only for the value 1; IsDepositPayment must be non-null or this throws
		// NullPointerException.
		return IsDepositPayment.equals( 1 ) ? true : false;
	}

	@Override
	public boolean equals( Object o )
	{
		if( o instanceof String )
		{
			return ( ( String ) o ).equals( getPaymentId() );
		}
		else
		{
			return super.equals( o );
		}
	}
	
	@Override
	public String toString()
	{
		return getPaymentName();
	}
}
