package landetix.callernametalker;

import java.util.ArrayList;

/**
 * PitchRate's rows: the tapped label is stored under "pitchcall" or "pitchsms".
 */
public class PitchAdapter extends ChoiceAdapter<String> {
    public PitchAdapter(ArrayList<String> items, PitchRate pitchRate) {
        super(items, pitchRate, "pitchcall", "pitchsms");
    }
}
