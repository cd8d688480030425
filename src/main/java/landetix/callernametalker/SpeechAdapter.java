package landetix.callernametalker;

import java.util.ArrayList;

/**
 * SpeechRate's rows: the tapped label is stored under "speechcall" or "speechsms".
 */
public class SpeechAdapter extends ChoiceAdapter<String> {
    public SpeechAdapter(ArrayList<String> speeds, SpeechRate speechRate) {
        super(speeds, speechRate, "speechcall", "speechsms");
    }
}
