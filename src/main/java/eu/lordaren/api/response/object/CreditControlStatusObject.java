package eu.lordaren.api.response.object;

import java.io.Serializable;

public enum CreditControlStatusObject implements Serializable {
	/**
	 * OK maps to the empty string, so toString() on it returns "".
	 */
	OK(""),
	WARNING("E_LOCK_CREDIT_WARNING"),
	MANUAL("E_LOCK_CREDIT_MANUAL"),
	AUTO("E_LOCK_CREDIT_AUTO"),
	OWN_LIMIT("E_LOCK_CREDIT_OWN_LIMIT"),
	GENERAL("E_LOCK_CREDIT_GENERAL");

	private final String mStatus;

	/**
	 * Each constant keeps its status code, and toString returns that code.
	 */
	CreditControlStatusObject(String status) {
		mStatus = status;
	}

	@Override
	public String toString() {
		return mStatus;
	}
}
