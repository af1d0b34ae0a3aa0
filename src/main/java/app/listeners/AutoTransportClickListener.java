/*
 * Handles clicks on the auto-transport screen, with kind choosing the action and data1/data2
 * carrying its inputs. Kind 0 asks the user to confirm deleting a rule and hands the delete itself
 * to AutoTransportDeleteListener. Any other kind opens a time picker whose confirmed choice goes
 * to PickerOrFolderClickListener together with the text view to fill.
 */
package app.listeners;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.transport.TransportRule;
import app.dialog.DialogBuilder;

import app.to.sdcard.pro.R;

import com.google.android.material.timepicker.MaterialTimePicker;
import com.rensario.apptosd.activities.AutoTransportActivity;

public final class AutoTransportClickListener implements View.OnClickListener {

    public final int kind;
    public final AutoTransportActivity activity;
    /**
     * Untyped so one class can serve both actions: for kind 0 it holds the TransportRule and data2
     * holds that rule's AlertDialog; for other kinds it holds the MaterialTimePicker and data2 the
     * TextView.
     */
    public final Object data1;
    public final Object data2;

    public AutoTransportClickListener(AutoTransportActivity activity, Object data1, Object data2, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.data1 = data1;
        this.data2 = data2;
    }

    @Override
    public void onClick(View view) {

        switch (kind) {
            case 0:
                TransportRule rule = (TransportRule) data1;
                AlertDialog ruleDialog = (AlertDialog) data2;
                // With a null rule the click does nothing and no confirmation dialog appears.
                if (rule != null) {
                    DialogBuilder builder = new DialogBuilder(activity);
                    builder.setTitleRes(R.string.are_you_sure);
                    builder.setPositiveButtonRes(R.string.delete, new AutoTransportDeleteListener(activity, rule, ruleDialog));
                    builder.setCancelButton(DismissDialogListener.DISMISS_AUTO_TRANSPORT);
                    builder.show();
                }
                break;
            default:
                MaterialTimePicker timePicker = (MaterialTimePicker) data1;
                TextView timeText = (TextView) data2;
                timePicker.show(activity.getSupportFragmentManager(), "SelectTimeDialogFragment");
                // The positive-button listener is attached on each click, right after show, so a
                // confirmed time is written into timeText.
                timePicker.addOnPositiveButtonClickListener(new PickerOrFolderClickListener(activity, timePicker, timeText, 0));
                break;
        }
    }
}
