/*
 * Shows a chat's MessageEntity rows with their text and time, and shows the sender's name only
 * when isStuChat is set. A selection set of adapter positions is kept: toggleSelection and
 * clearSelections change it and redraw the affected rows, onBindViewHolder paints selected rows,
 * and getSelectedItems hands the positions back to the screen that deletes them. Taps and long
 * taps are passed on with the position the row has at the moment of the tap.
 */
package adapters;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import database.MessageEntity;
import res.R;

/** A chat's messages, with the selection that AC_CHAT deletes from. */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.Holder> {
    public interface OnItemClickListener {
        void onItemClick(View v, int position);

        void onItemLongClick(View v, int position);
    }

    private final Context context;
    /** A student's chat shows each message's sender. */
    private final boolean isStuChat;
    /**
     * Keyed by adapter position, not message id, so after setMessages the selection points at the
     * same positions in the new list.
     */
    private final SparseBooleanArray selected = new SparseBooleanArray();
    private List<MessageEntity> messages;
    private OnItemClickListener listener;

    public MessageAdapter(List<MessageEntity> messages, Context context, boolean isStuChat) {
        this.messages = messages;
        this.context = context;
        this.isStuChat = isStuChat;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Neither notifies nor clears the selection; the caller does both.
     */
    public void setMessages(List<MessageEntity> messages) {
        this.messages = messages;
    }

    public MessageEntity getItem(int position) {
        return messages.get(position);
    }

    public void toggleSelection(int position) {
        if (selected.get(position)) {
            selected.delete(position);
        } else {
            selected.put(position, true);
        }
        // Re-binds only this row, so its background switches between the selected colour and none.
        notifyItemChanged(position);
    }

    public void clearSelections() {
        selected.clear();
        // Every row is redrawn, since any of them may have been highlighted.
        notifyDataSetChanged();
    }

    public int getSelectedItemCount() {
        return selected.size();
    }

    /** The selected positions, in ascending order. */
    public List<Integer> getSelectedItems() {
        List<Integer> positions = new ArrayList<>();
        // SparseBooleanArray keeps its keys sorted, so reading keyAt in index order yields
        // ascending positions.
        for (int i = 0; i < selected.size(); i++) {
            positions.add(selected.keyAt(i));
        }
        return positions;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_message, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        MessageEntity message = messages.get(position);
        // Set on every bind, because a holder may be recycled from either kind of chat row.
        holder.sender.setVisibility(isStuChat ? View.VISIBLE : View.GONE);
        holder.sender.setText(message.senderName);
        holder.text.setText(message.messageText);
        holder.time.setText(DateFormat.format("yyyy-MM-dd HH:mm", message.messageTime));
        // Colour 0 is fully transparent; it is set explicitly so a recycled holder drops the
        // highlight of the row it showed before.
        holder.itemView.setBackgroundColor(selected.get(position) ? ContextCompat.getColor(context, R.color.selected_row) : 0);
        // The position is read at click time rather than captured at bind time, so it stays right
        // after rows move. setOnItemClickListener must be called before the first tap.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(v, holder.getAdapterPosition()));
        holder.itemView.setOnLongClickListener(v -> {
            listener.onItemLongClick(v, holder.getAdapterPosition());
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView sender, text, time;

        Holder(View view) {
            super(view);
            sender = view.findViewById(R.id.message_sender);
            text = view.findViewById(R.id.message_text);
            time = view.findViewById(R.id.message_time);
        }
    }
}
