/*
 * Holds the style shared by every chip: a color string that the rendering code parses with
 * Color.parseColor, and a text size it passes to TextView.setTextSize.
 */
package com.ixsavel.chipbubbletext;

public class ChipPropery {
    
    private float chipTextSize;
    private String chipColor;

    public float getChipTextSize() {
        return chipTextSize;
    }

    public void setChipTextSize(float chipTextSize) {
        this.chipTextSize = chipTextSize;
    }

    public String getChipColor() {
        return chipColor;
    }

    public void setChipColor(String chipColor) {
        this.chipColor = chipColor;
    }
}
