/*
 * Response carrying no data beyond the inherited status string.
 */
package eu.lordaren.api.response.data;

import eu.lordaren.api.response.ApiResponse;

public class MessagesSetMessagesStatus extends ApiResponse {
	private static final long serialVersionUID = 1L;
}
