package landetix.callernametalker;

/**
 * Speech settings, each passed as a plain string value.
 */
public interface ContactEventListener {
    public void setLanguage(String lang);
    public void setPitch(String pitchs);
    public void setSpeechRate(String speechrate);
    public void setVolume(String volume);
    public void setUtteranceId(String utteringid);
    public void setVoice(String voicename);
}
