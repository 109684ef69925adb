/*
 * Two price kinds, NET and GROSS, whose toString returns the constant's own name as a string.
 */
package eu.lordaren.api.response.object;

import java.io.Serializable;

public enum PriceTypeObject implements Serializable
{
	NET("NET"), GROSS("GROSS"); 
	
	private static final long serialVersionUID = 1L;
	
	private String mValue;
	
	private PriceTypeObject( String value )
	{
		mValue = value;
	}
	
	@Override
	public String toString()
	{
		return mValue;
	}
}
