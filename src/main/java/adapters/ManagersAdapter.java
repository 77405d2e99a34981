/*
 * Binds a list of ManagerItem objects into item_manager rows, each showing a title, a description
 * and an image. The image is loaded through the RequestManager passed to the constructor, and a
 * placeholder drawable is shown until it arrives. Holder looks up the three views once so that
 * binding only sets values.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;

import java.util.List;

import models.ManagerItem;
import res.R;

/** The staff list: image, title and description of each manager. */
public class ManagersAdapter extends RecyclerView.Adapter<ManagersAdapter.Holder> {
    private final RequestManager glide;
    private final Context context;
    /**
     * Not final, because setItems swaps the list; setItems does not notify, so the caller has to
     * refresh the adapter afterwards.
     */
    private List<ManagerItem> items;

    public ManagersAdapter(RequestManager glide, List<ManagerItem> items, Context context) {
        this.glide = glide;
        this.items = items;
        this.context = context;
    }

    public void setItems(List<ManagerItem> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row the list's layout params without
        // adding it to the list twice.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_manager, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ManagerItem item = items.get(position);
        holder.title.setText(item.title);
        holder.desc.setText(item.desc);
        // The placeholder is shown while item.img loads, so a recycled row never keeps the
        // previous manager's picture.
        glide.load(item.img).placeholder(R.drawable.ic_baseline_image_24).into(holder.image);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title, desc;

        Holder(View view) {
            super(view);
            image = view.findViewById(R.id.manager_image);
            title = view.findViewById(R.id.manager_title);
            desc = view.findViewById(R.id.manager_desc);
        }
    }
}
