package landetix.callernametalker;

/**
 * Receives the text to announce for an incoming message or call.
 */
public interface SpeechCallback {

    void onMessageReceived(String message);
    void onCallReceived(String message);

}
