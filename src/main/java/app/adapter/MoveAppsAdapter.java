/*
 * Shows app entries from items as fixed-width cards with an icon, size and name. The first match
 * of the filter text in the name is coloured with the theme accent. The adapter never adds entries
 * itself: callers fill items and set filter, then notify it. Tapping a card opens that app's
 * details through AppInfoClickListener.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.to.sdcard.pro.R;

import app.base.SizeFormatter;
import app.base.UiUtils;

import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;

import app.model.FileEntry;

public final class MoveAppsAdapter extends RecyclerView.Adapter<MoveAppsAdapter.AppViewHolder> {
    public final Activity activity;
    /**
     * Filled from outside. Binding and getItemCount read it directly, so the list redraws only
     * after a notify call.
     */
    public final ArrayList<FileEntry> items = new ArrayList<>();
    /**
     * Width in pixels forced on every card at inflate time, replacing the layout's own width.
     */
    public final int itemWidth;
    public final int highlightColor;
    /**
     * Expected in lower case, because only the name is lowercased before matching.
     */
    public String filter = "";

    @NonNull
    @Override
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.rv_layout_app, parent, false);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = itemWidth;
        view.setLayoutParams(params);
        return new AppViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AppViewHolder holder, int position) {
        FileEntry appInfo = items.get(position);
        if (appInfo.icon != null)
            holder.iconView.setImageDrawable(appInfo.icon);

        holder.sizeView.setText(SizeFormatter.format(appInfo.size));
        if (filter.isEmpty()) {
            holder.nameView.setText(appInfo.name);
        } else {
            SpannableString highlighted = new SpannableString(appInfo.name);
            // Case-insensitive on the name only. For example, the name "Maps" with the filter "ap"
            // finds index 1 and colours characters 1 to 3, with the end excluded.
            int startIndex = appInfo.name.toLowerCase().indexOf(filter);
            if (startIndex != -1) {
                int endIndex = startIndex + filter.length();
                highlighted.setSpan(
                        new ForegroundColorSpan(highlightColor), startIndex, endIndex, 0);
                holder.nameView.setText(highlighted);
            } else
                holder.nameView.setText(appInfo.name);
        }

        // A new listener per bind captures this row's entry and holder.
        holder.cardView.setOnClickListener(new AppInfoClickListener(this, appInfo, holder));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public MoveAppsAdapter(Activity activity, int itemWidth) {
        this.activity = activity;
        this.itemWidth = itemWidth;
        // Resolved once from the activity theme, so all highlights share it.
        this.highlightColor = UiUtils.resolveThemeAttr(activity, R.attr.colorAccent);
    }

    public static final class AppViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public ImageView iconView;
        public TextView sizeView;
        public MaterialCardView cardView;

        public AppViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.mainView);
            nameView = itemView.findViewById(R.id.tvAppName);
            sizeView = itemView.findViewById(R.id.tvSize);
            iconView = itemView.findViewById(R.id.ivAppIcon);
        }
    }
}
