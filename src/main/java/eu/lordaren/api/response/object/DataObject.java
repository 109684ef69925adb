/*
 * An empty, serializable base type for the Data payload of every response.
 */
package eu.lordaren.api.response.object;

import java.io.Serializable;

public abstract class DataObject implements Serializable {
	private static final long serialVersionUID = 1L;
}
