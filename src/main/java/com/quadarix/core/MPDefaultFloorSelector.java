/*
 * Keeps its own copy of the floor list and the selected floor index. It rebuilds one TextView
 * button per floor whenever the list is replaced. Every change to the views is posted to the
 * view's message queue, so callers on other threads only update the fields. A click first tells
 * the listener, then marks the clicked floor's button as selected.
 */
package com.quadarix.core;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The floor selector MapControl shows when the app sets none: a column of floor buttons, top floor
 * first, at the end side of the map.
 */
public class MPDefaultFloorSelector extends LinearLayout implements MPFloorSelectorInterface {

    private final List<MPFloor> floors = new ArrayList<>();
    private FloorSelectedListener listener;
    /**
     * Starts at Integer.MAX_VALUE, so no button is marked until a floor index is set, unless a
     * floor really has that index.
     */
    private int selectedFloorIndex = Integer.MAX_VALUE;

    public MPDefaultFloorSelector(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.END | Gravity.CENTER_VERTICAL);
        setLayoutParams(params);
        setVisibility(GONE);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setOnFloorSelectionChangedListener(FloorSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void setList(List<MPFloor> floorList) {
        floors.clear();
        if (floorList != null) {
            floors.addAll(floorList);
        }
        // The list is copied right away, but the buttons are rebuilt later on the view's thread.
        post(this::rebuild);
    }

    @Override
    public void show(boolean show) {
        // Stays hidden while the list is empty, even when show(true) is asked for.
        post(() -> setVisibility(show && !floors.isEmpty() ? VISIBLE : GONE));
    }

    @Override
    public void setSelectedFloorByZIndex(int floorIndex) {
        selectedFloorIndex = floorIndex;
        // The new index is stored at once, while the button highlight is updated in a posted task.
        post(this::markSelected);
    }

    @Override
    public void zoomLevelChanged(float zoomLevel) {
    }

    List<MPFloor> getFloors() {
        return floors;
    }

    private void rebuild() {
        removeAllViews();
        // The loop adds floors from the end of the list, so the last floor ends up on top. For
        // example, the list [0, 1, 2] gives the buttons 2, 1, 0 from top to bottom.
        for (int i = floors.size() - 1; i >= 0; i--) {
            final MPFloor floor = floors.get(i);
            TextView button = new TextView(getContext());
            // A floor with no display name shows its index instead.
            button.setText(floor.getDisplayName() != null ? floor.getDisplayName() : String.valueOf(floor.getFloorIndex()));
            button.setGravity(Gravity.CENTER);
            // 8 dp is converted to pixels, so a display density of 2 gives 16 px of padding on
            // each side.
            int pad = (int) (8 * getResources().getDisplayMetrics().density);
            button.setPadding(pad, pad, pad, pad);
            // The tag stores the floor index as an Integer, and markSelected compares against it.
            button.setTag(floor.getFloorIndex());
            button.setOnClickListener(v -> onFloorClicked(floor));
            addView(button);
        }
        // The buttons have just been replaced, so the current selection is applied to them again.
        markSelected();
    }

    private void onFloorClicked(MPFloor floor) {
        if (listener != null) {
            listener.onFloorSelected(floor);
        }
        // The listener hears of the click before the highlight moves, and the highlight itself
        // only changes in a later posted task.
        setSelectedFloorByZIndex(floor.getFloorIndex());
    }

    private void markSelected() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Compares boxed Integer values, so a button matches when its tag equals the stored
            // index.
            boolean selected = Integer.valueOf(selectedFloorIndex).equals(child.getTag());
            child.setSelected(selected);
            child.setBackgroundColor(selected ? Color.LTGRAY : Color.TRANSPARENT);
        }
    }
}
