package standin;

/**
 * Stand-in support, not part of the module: one long-link connection to the "space" server
 * stand-in, as seen by the server. The link client (LinkHelper) implements it; the server calls it
 * to push frames and to tell that the link went down or came back. Implementations must not block:
 * they hand the call over to their own thread.
 */
public interface LinkSession {

    /** A downstream frame on the given channel. */
    void push(String channel, byte[] frame);

    /** The server took the link down; the session is forgotten. */
    void closed();

    /** The server is reachable again; the client may connect anew. */
    void reopened();
}
