/*
 * Turns one row of measurement text into a name, a number and float readings. setValues is the
 * only path that fills name, number and floatDatas, and isSelected is a separate flag kept
 * alongside.
 */
package com.evlarix.entity;

import java.util.List;

public class MeasureData {
    private String name;
    private String number;
    private List<String> values;
    private float[] floatDatas;
    private boolean isSelected = false;

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public List<String> getValues() {
        return values;
    }

    /**
     * Layout is name, number, readings, then two trailing entries that are skipped.
     * ["a","1","50Hz","60","x","y"] gives {50, 60}. A list with no readings, e.g. ["a","1"],
     * gives {}.
     */
    public void setValues(List<String> values) {
        this.values = values;
        // For a null or one-entry list only values changes; name, number and floatDatas keep their
        // earlier contents.
        if (values == null || values.size() <= 1) {
            return;
        }
        name = values.get(0);
        number = values.get(1);
        // Math.max stops a negative size, so a three-entry list gives length 0 instead of -1.
        float[] fvalues = new float[Math.max(values.size() - 2 - 2, 0)];
        try {
            for (int i = 2, j = 0; i < values.size() - 2; i++, j++) {
                fvalues[j] = Float.parseFloat(values.get(i).toUpperCase().replace("HZ", ""));
            }
            // This is assigned only after every reading parses. If one fails, floatDatas keeps its
            // previous value, which is null on first use.
            floatDatas = fvalues;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public float[] getFloatDatas() {
        return floatDatas;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isSelected() {
        return isSelected;
    }
}
