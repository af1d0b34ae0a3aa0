/*
 * Lists auto-transport rules straight from a cursor over TransportRulesTable. Each card shows the
 * source, destination, formatted time and an enabled switch. reloadRules re-runs the query, swaps
 * the cursor, notifies the list, then closes the old cursor. Until it is first called the cursor
 * is null and the list is empty. Switch changes go to RuleCheckedListener and card taps go to
 * ItemClickListener with type 0, and both read the rule at the holder's current position.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.to.sdcard.pro.R;

import app.base.UiUtils;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.switchmaterial.SwitchMaterial;

import app.transport.TransportRulesDatabase;

public final class TransportRulesAdapter extends RecyclerView.Adapter<TransportRulesAdapter.RuleViewHolder> {

    public final Activity activity;

    /**
     * Null until reloadRules runs; getItemCount returns 0 in that case.
     */
    public Cursor cursor;

    /**
     * When set, it has to be an ItemListener whose owner is an AutoTransportActivity, because
     * ItemClickListener casts it that way.
     */
    public RuleListener listener;

    @NonNull
    @Override
    public RuleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.rv_layout_auto_transport, parent, false);
        return new RuleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RuleViewHolder holder, int position) {

        // Columns read: 1 is the source, 2 is the destination, 3 and 4 go to formatTime, and 6 is
        // the enabled flag, where 1 means on.
        cursor.moveToPosition(position);
        holder.sourceText.setText(cursor.getString(1));
        holder.destinationText.setText(cursor.getString(2));
        holder.timeText.setText(UiUtils.formatTime(cursor.getInt(3), cursor.getInt(4)));
        // No listener while the row is filled, so binding never counts as a user switch.
        holder.stateSwitch.setOnCheckedChangeListener(null);
        holder.stateSwitch.setChecked(cursor.getInt(6) == 1);
        holder.stateSwitch.setOnCheckedChangeListener(ruleCheckedListener(holder));
        holder.cardView.setOnClickListener(ruleClickListener(holder));
    }

    private CompoundButton.OnCheckedChangeListener ruleCheckedListener(RuleViewHolder holder) {
        return new RuleCheckedListener(this, holder);
    }

    private View.OnClickListener ruleClickListener(RuleViewHolder holder) {
        return new ItemClickListener(this, holder, 0);
    }

    @Override
    public int getItemCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    public TransportRulesAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * The old cursor is closed only after the field points at the new one, so every later bind
     * reads the fresh query.
     */
    public void reloadRules(boolean isInitial) {
        Cursor oldCursor = cursor;

        TransportRulesDatabase database = TransportRulesDatabase.getInstance(activity);
        cursor = database.getReadableDatabase().rawQuery("select * from TransportRulesTable", null);
        notifyDataSetChanged();
        if (oldCursor != null) oldCursor.close();
    }

    /**
     * Empty marker; only checked for null and cast.
     */
    public interface RuleListener {

    }

    public static final class RuleViewHolder extends RecyclerView.ViewHolder {
        public TextView sourceText;
        public TextView destinationText;
        public TextView timeText;
        public MaterialCardView cardView;
        public SwitchMaterial stateSwitch;

        public RuleViewHolder(View itemView) {
            super(itemView);
            sourceText = itemView.findViewById(R.id.tvSourceFolder);
            destinationText = itemView.findViewById(R.id.tvDestinationFolder);
            timeText = itemView.findViewById(R.id.tvTime);
            cardView = itemView.findViewById(R.id.mainView);
            stateSwitch = itemView.findViewById(R.id.switchRuleState);
        }
    }
}
