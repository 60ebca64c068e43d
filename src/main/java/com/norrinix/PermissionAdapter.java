/*
 * Fills a RecyclerView with one row per title, inflating the item layout into a Holder and binding
 * the title and description at the same position from the two lists.
 */
package com.norrinix;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norrinix.loader.R;

import java.util.List;

/**
 * One row a permission: its title above its description. The two lists are parallel.
 */
public class PermissionAdapter extends RecyclerView.Adapter<PermissionAdapter.Holder> {
    private final Context context;
    private final List<String> titles;
    private final List<String> descriptions;

    public PermissionAdapter(Context context, List<String> titles, List<String> descriptions) {
        this.context = context;
        this.titles = titles;
        this.descriptions = descriptions;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row to the parent itself.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.reaper_install_permission_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.title.setText(titles.get(position));
        holder.description.setText(descriptions.get(position));
    }

    @Override
    public int getItemCount() {
        // The count follows titles alone, so a shorter descriptions list throws
        // IndexOutOfBoundsException when binding.
        return titles.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView description;

        Holder(View itemView) {
            super(itemView);
            // Looked up once per inflated row, so rebinding a reused row only sets texts.
            title = (TextView) itemView.findViewById(R.id.permission_title);
            description = (TextView) itemView.findViewById(R.id.permission_description);
        }
    }
}
