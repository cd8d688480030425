package landetix.callernametalker;

/**
 * Ad controller that CallerSettings switches on while paused and off while resumed.
 */
public interface PostbackClient {
    void setEnabled(boolean enabled);
}
