/*
 * Holds a country and its VatUE value as a read-only pair, serializable with a fixed
 * serialVersionUID.
 */
package eu.lordaren.api.response.object;

import java.io.Serializable;

public class VatUENumberObject implements Serializable
{
	private static final long serialVersionUID = 7656859828481110589L;
	
	private String Country;	
	private String VatUE;
	
	public String getCountry()
	{
		return Country;
	}
	
	public String getVatUE()
	{
		return VatUE;
	}
}
