package landetix.callernametalker;

/**
 * Events of one house-ad load by NativeAdLoader, each passed the ad's type.
 */
public interface ContactEventListener {
    public void onLoaded(String type);
    public void onFailed(String type);
    public void onShown(String type);
    public void onClicked(String type);
    public void onClosed(String type);
    public void onImpression(String type);
}
