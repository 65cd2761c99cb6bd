package com.valsario.models;

import java.util.ArrayList;
import java.util.List;

/** One day of the driver's earnings: the date, the day's total and its rides. */
public class DayGroup {
    private final String date;
    private final String total;
    private final ArrayList<EarningEntry> entries;

    public DayGroup(String date, String total, ArrayList<EarningEntry> entries) {
        this.date = date;
        this.total = total;
        this.entries = entries;
    }

    public String getDate() {
        return date;
    }

    public String getTotal() {
        return total;
    }

    /** The day's rides, in the order given. */
    public List getEntries() {
        return entries;
    }
}
