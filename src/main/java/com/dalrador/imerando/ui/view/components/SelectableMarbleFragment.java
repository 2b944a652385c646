/*
 * Lets the user select marbles up to a limit by tapping and mark one selected marble as accepted
 * by long pressing, storing both as flags on each Suggestion. The counters and flags here track
 * totals, and syncWithCurrentMarble redraws the overlay and tick whenever the shown marble
 * changes. Every tap, and every long press that changes something, reports to the
 * SelectionListener whether a marble is accepted.
 */
package com.dalrador.imerando.ui.view.components;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.dalrador.imerando.R;
import com.dalrador.imerando.ui.model.Suggestion;

/**
 * A marble counts toward selectedCount while its selected flag is set, up to selectionLimit (5). A
 * long press also sets accepted on one marble, shown by a red overlay.
 */
public class SelectableMarbleFragment extends MarbleFragment {
    private int selectedCount;
    private int selectionLimit;
    /**
     * Set by a long press and cleared when the accepted marble is tapped or long pressed again.
     */
    private boolean hasAccepted;
    /**
     * Mirrors the tick and overlay visibility, so sync changes them only when needed.
     */
    private boolean actionVisible;
    private SelectionListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        selectedCount = 0;
        selectionLimit = 5;
    }

    @Override
    protected void initViews() {
        actionImageView.setImageResource(R.drawable.tick_icon);
        actionImageView.setContentDescription(getString(R.string.action_select));
    }

    @Override
    protected void showFirstMarble() {
        super.showFirstMarble();
        if (marbles != null && marbles.size() >= 1) {
            syncWithCurrentMarble();

            // Every marble already selected (saved photos) is counted when the list is shown; the
            // count starts at 0 from onCreate.
            for (Suggestion suggestion : marbles)
                if (suggestion.selected)
                    selectedCount++;
        }
    }

    @Override
    protected void onMarbleChanged() {
        syncWithCurrentMarble();
    }

    @Override
    protected void onMarbleTapped() {
        Suggestion currentSuggestion = marbles.get(currentIndex);
        // A tap on the accepted marble only removes the acceptance: it stays selected, the count
        // is unchanged and the overlay turns back to black.
        if (currentSuggestion.accepted) {
            hasAccepted = false;
            currentSuggestion.accepted = false;
            overlayImageView.setImageResource(R.color.black);
        } else if (currentSuggestion.selected) {
            setActionVisible(false);
            currentSuggestion.selected = false;
            selectedCount--;
        } else if (selectedCount < selectionLimit) {
            selectedCount++;
            setActionVisible(true);
            currentSuggestion.selected = true;
        } else {
            Toast.makeText(getContext(), "Selection limit reached", Toast.LENGTH_SHORT).show();
        }

        if (listener != null)
            listener.onSelectionChanged(hasAccepted);
    }

    @Override
    protected void onMarbleLongPressed() {
        Suggestion currentSuggestion = marbles.get(currentIndex);

        if (currentSuggestion.accepted) {
            hasAccepted = false;
            currentSuggestion.accepted = false;
            overlayImageView.setImageResource(R.color.black);
        } else if (currentSuggestion.selected || selectedCount < selectionLimit) {
            // The earlier accepted marble is a different one, since the current one was handled
            // above, and its overlay is redrawn by sync when it is shown again.
            if (hasAccepted)
                clearAcceptedSelection();

            hasAccepted = true;
            currentSuggestion.accepted = true;
            if (!currentSuggestion.selected) {
                selectedCount++;
                currentSuggestion.selected = true;
            }

            overlayImageView.setImageResource(R.color.imerandoRed);
            if (!actionVisible)
                setActionVisible(true);
        } else {
            Toast.makeText(getContext(), "Selection limit reached", Toast.LENGTH_SHORT).show();
            return;
        }

        if (listener != null)
            listener.onSelectionChanged(hasAccepted);
    }

    private void syncWithCurrentMarble() {
        Suggestion currentSuggestion = marbles.get(currentIndex);
        // Red marks the accepted marble, and the tick and overlay show only for selected marbles.
        if (currentSuggestion.accepted)
            overlayImageView.setImageResource(R.color.imerandoRed);
        else
            overlayImageView.setImageResource(R.color.black);

        if (currentSuggestion.selected && !actionVisible) {
            setActionVisible(true);
        } else if (!currentSuggestion.selected && actionVisible) {
            setActionVisible(false);
        }
    }

    private void setActionVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;

        this.actionVisible = visible;
        overlayImageView.setVisibility(visibility);
        actionImageView.setVisibility(visibility);
    }

    public interface SelectionListener {
        void onSelectionChanged(boolean hasAccepted);
    }

    /**
     * Clears only the first accepted marble found. Its selected flag and the count stay, so it
     * remains selected.
     */
    private void clearAcceptedSelection() {
        for (Suggestion s : marbles) {
            if (s.accepted) {
                s.accepted = false;
                break;
            }
        }

        hasAccepted = false;
    }
}
