package eu.lordaren.api.response.data;

import eu.lordaren.api.response.ApiResponse;
import eu.lordaren.api.response.object.DataObject;
import eu.lordaren.api.response.object.MessageObject;

import java.util.List;

/**
 * Class containing data and its parsed form from query by "messages.getmessages".
 * Holds data about messages
 *
 */
public class MessagesGetMessages extends ApiResponse {
	/**
	 * Changing a serialVersionUID stops older serialized instances from being read back.
	 */
	private static final long serialVersionUID = -3652745639528539431L;
	
	// ----------------------------------------------------------------------------------
	// Attributes
	// ----------------------------------------------------------------------------------
	
	private Data Data;

	// ----------------------------------------------------------------------------------
	// Objects
	// ----------------------------------------------------------------------------------
	
	public static class Message extends MessageObject {
		/**
		 * Adds no fields to MessageObject. The details response has its own Message with content.
		 */
		private static final long serialVersionUID = 6287250787443439638L;
	}
	
	public static class Data extends DataObject {
		private static final long serialVersionUID = 597690708591820879L;
		
		/**
		 * Null when MessageList is missing, and empty when the response sends an empty array.
		 */
		private List<Message> MessageList;

		/**
		 * Get the list of messages
		 * 
		 * @return
		 */
		public List<Message> getMessageList(){
			return this.MessageList;
		}
	}
	
	/**
	 * Get the data object
	 * 
	 * @return
	 */
	public Data getData(){
		return this.Data;
	}
}
