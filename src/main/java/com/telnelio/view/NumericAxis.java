package com.telnelio.view;

public class NumericAxis extends Axis {

    protected int minValue = 0;
    protected int maxValue = 100;
    protected int gapValue = 20;
    protected String unit = "%";

    /**
     * Labels run 100%, 80%, ..., 0%, six in all.
     */
    public NumericAxis(boolean horizontal) {
        super(horizontal);

        //Initial load of axis labels, from max down to min
        for(int i = maxValue; i >= minValue; i -= gapValue)
            values.add(i + unit);
    }
}
