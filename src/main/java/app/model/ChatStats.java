package app.model;

import java.io.Serializable;

/**
 * Counts are primitives and default to zero. lastSeen is boxed and may be null.
 */
public class ChatStats implements Serializable {

    public String userId;
    public String userName;
    public int sentCount;
    public int receivedCount;
    public int unreadCount;
    public Integer lastSeen;

}
