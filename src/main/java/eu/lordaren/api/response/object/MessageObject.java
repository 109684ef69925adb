/*
 * Carries the id, read status, read and receipt dates, and subject of one message, and identifies
 * messages by id alone.
 */
package eu.lordaren.api.response.object;

import java.io.Serializable;
import java.util.Date;

/**
 * Object to hold message details.
 */
public class MessageObject implements Serializable
{
    
    private static final long serialVersionUID = -594900959204274444L;
    
    private int MessageId;
    
    private MessageStatus MessageStatus;
    
    private Date DateRead;
    
    private Date DateOfReceipt;
    
    private String Subject;
    
    public int getMessageId()
    {
        return MessageId;
    }
    
    public MessageStatus getMessageStatus()
    {
        return MessageStatus;
    }
    
    public Date getDateRead()
    {
        return DateRead;
    }
    
    public Date getDateOfReceipt()
    {
        return DateOfReceipt;
    }
    
    public String getSubject()
    {
        return Subject;
    }

    @Override
    public boolean equals(Object object)
    {
        if(object instanceof MessageObject){
            // Only MessageId is compared: two messages with id 7 are equal even if their status,
            // dates or subject differ.
            return getMessageId() == ((MessageObject)object).getMessageId();
        }
        else{
            return super.equals(object);
        }
    }
    
    public static enum MessageStatus
    {
        READ,
        UNREAD;
    }
}
