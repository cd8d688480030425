package landetix.callernametalker;

/**
 * Hears that a FullAd offer was clicked or closed, with the offer's "page" extra.
 */
public interface SpeechCallback {

    void onOfferClicked(String page);
    void onOfferClosed(String page);

}
