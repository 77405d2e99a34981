/*
 * Lists arbitrary objects, one platform simple_list_item_1 row each, with the text taken from
 * String.valueOf. Every row shares the one click listener, which receives the tapped view and has
 * to work out for itself which item it shows.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;

import java.util.List;

/** The programs list: one line for each program; a tap goes to the given listener. */
public class ProgramsAdapter extends RecyclerView.Adapter<ProgramsAdapter.Holder> {
    /**
     * Shown through String.valueOf, so each item's toString is the row text and a null item shows
     * as "null".
     */
    private final List<?> items;
    private final View.OnClickListener listener;

    public ProgramsAdapter(RequestManager glide, List<?> items, View.OnClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The root view of simple_list_item_1 is a TextView, which is why onBindViewHolder casts
        // itemView.
        View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        view.setOnClickListener(listener);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ((TextView) holder.itemView).setText(String.valueOf(items.get(position)));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View view) {
            super(view);
        }
    }
}
