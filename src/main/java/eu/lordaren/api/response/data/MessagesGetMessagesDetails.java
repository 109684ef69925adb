package eu.lordaren.api.response.data;

import eu.lordaren.api.response.ApiResponse;
import eu.lordaren.api.response.object.DataObject;
import eu.lordaren.api.response.object.MessageObject;

import java.util.List;

/**
 * Class containing data and its parsed form from query by "messages.getmessagesdetails".
 * Holds data about messages and their details
 *
 */
public class MessagesGetMessagesDetails extends ApiResponse {
	/**
	 * Changing a serialVersionUID stops older serialized instances from being read back.
	 */
	private static final long serialVersionUID = 1520331705554228202L;
	
	// ----------------------------------------------------------------------------------
	// Attributes
	// ----------------------------------------------------------------------------------
	
	private Data Data;

	// ----------------------------------------------------------------------------------
	// Objects
	// ----------------------------------------------------------------------------------
	
	public static class Message extends MessageObject {
		/**
		 * Extends MessageObject with Content and Language, which this response adds per message.
		 */
		private static final long serialVersionUID = 3463759046707523080L;
		
		private String Content;
		private String Language;
		
		/**
		 * Get the content
		 * 
		 * @return
		 */
		public String getContent(){
			return this.Content;
		}
		
		/**
		 * Get the message language
		 * 
		 * @return
		 */
		public String getLanguage(){
			return this.Language;
		}
	}
	
	public static class Data extends DataObject {
		private static final long serialVersionUID = -5423875054570194594L;
		
		/**
		 * Typed with this file's Message, so entries expose getContent and getLanguage.
		 */
		private List<Message> MessageList;

		/**
		 * Get the message list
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
		// Null when the response has no Data key.
		return this.Data;
	}
}
