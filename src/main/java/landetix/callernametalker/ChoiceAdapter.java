package landetix.callernametalker;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import java.util.ArrayList;

/**
 * Rows of one speech setting. A tapped row's value is stored in the default SharedPreferences,
 * under the call key when the screen's "from" extra is "callsettings" and the SMS key otherwise,
 * and the mark moves to that row. A row shows and stores its item as text unless a subclass says
 * otherwise.
 */
public abstract class ChoiceAdapter<T> extends RecyclerView.Adapter<ChoiceAdapter.ChoiceHolder> {
    ArrayList<T> items;
    SharedPreferences preferences;
    String key;

    ChoiceAdapter(ArrayList<T> items, Activity activity, String callKey, String smsKey) {
        this.items = items;
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        key = activity.getIntent().getStringExtra("from").equalsIgnoreCase("callsettings") ? callKey : smsKey;
    }

    String label(T item) {
        return String.valueOf(item);
    }

    String value(T item) {
        return String.valueOf(item);
    }

    @Override
    public ChoiceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChoiceHolder((CheckedTextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.choice_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ChoiceHolder holder, int position) {
        final String value = value(items.get(position));
        holder.row.setText(label(items.get(position)));
        holder.row.setChecked(value.equals(preferences.getString(key, null)));
        holder.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferences.edit().putString(key, value).commit();
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ChoiceHolder extends RecyclerView.ViewHolder {
        CheckedTextView row;

        ChoiceHolder(CheckedTextView row) {
            super(row);
            this.row = row;
        }
    }
}
