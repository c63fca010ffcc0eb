package com.teltelin.quicpay.ui.model;

/**
 * An Item with a selection state, as SelectableAdapter keeps it.
 */
public class SelectableItem extends Item {

    private boolean isSelected;

    public SelectableItem(Item item, boolean isSelected) {
        super(item.getDevvice_id(), item.getName(), item.getInfo());
        this.isSelected = isSelected;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
