/*
 * Turns the date choice of the search dialog into a millisecond window stored in the shared
 * dateRange of the owning SearchDialog, where -1 on either end means no bound. Preset items
 * compute their window from a cached local-midnight calendar. The trailing input item opens the
 * range dialog of the base class, and the custom entries it inserts are later read back by
 * parseDateRange through parseDays. getBaseCalendar keeps its first result, so every later window
 * is measured from the midnight of the day it was first asked for.
 */
package controlfile;

import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.ui.dialog.BaseDialog;
import com.manager.explorer.util.StringUtils;

import java.util.Calendar;

class DateScope extends SearchDialog.ScopeOption {

    /**
     * Placeholder values; getBaseCalendar overwrites all three with the current date on its first
     * call.
     */
    private int baseYear = 2011;
    int baseMonth = 1;
    int baseDay = 1;
    private String dayUnit;
    private String weekUnit;
    Calendar baseCalendar = null;

    DateScope(SearchDialog searchDialog, TextView selectedView, int valuesRes, int titleRes) {
        searchDialog.super(selectedView, valuesRes, titleRes);
        this.searchDialog = searchDialog;
    }

    /**
     * Builds the calendar once, at 00:00:00 of the current day in the default time zone.
     * Calendar.set with six fields does not touch MILLISECOND, so the base keeps the sub-second
     * part of the moment it was created.
     */
    private Calendar getBaseCalendar() {
        if (baseCalendar == null) {
            baseCalendar = Calendar.getInstance();
            baseYear = baseCalendar.get(Calendar.YEAR);
            baseMonth = baseCalendar.get(Calendar.MONTH);
            baseDay = baseCalendar.get(Calendar.DAY_OF_MONTH);
            baseCalendar.set(baseYear, baseMonth, baseDay, 0, 0, 0);
        }
        return baseCalendar;
    }

    /**
     * Custom entries also fall below the last index, because addOption inserts them before the
     * input item, so they reach the final else branch of the preset chain.
     */
    @Override
    void onOptionSelected(int which, Object object) {
        dayUnit = searchDialog.context.getString(R.string.date_days);
        weekUnit = searchDialog.context.getString(R.string.date_weeks);
        if (which < getItemCount() - 1) {//-1 because , item count include "input" option
            selectedIndex = which;
            // Both ends are cleared first, so a branch that sets only one bound (such as option 6)
            // leaves the other one open, and option 0 leaves no date filter at all.
            searchDialog.dateRange.minValue = -1;
            searchDialog.dateRange.maxValue = -1;
            if (which == 0) {
            } else if (which == 1) {//Today
                // Today runs from midnight to now; the upper end is read fresh on each selection,
                // while the lower end comes from the cache.
                searchDialog.dateRange.minValue = getBaseCalendar().getTimeInMillis();
                searchDialog.dateRange.maxValue = Calendar.getInstance().getTimeInMillis();
            } else if (which == 2) {//Yesterday
                // One day is 86,400,000 ms, so with a midnight of T the window is [T - 86400000,
                // T].
                searchDialog.dateRange.minValue = getBaseCalendar().getTimeInMillis() - 24 * 60 * 60 * 1000L;
                searchDialog.dateRange.maxValue = getBaseCalendar().getTimeInMillis();
            } else if (which == 3) {
                //calculate the start time of this week
                int dayOfWeek = getBaseCalendar().get(Calendar.DAY_OF_WEEK);
                // DAY_OF_WEEK is 1 for Sunday, so the week starts on Sunday: on a Wednesday (4)
                // the lower end is midnight minus 3 days.
                searchDialog.dateRange.minValue = getBaseCalendar().getTimeInMillis() - (dayOfWeek - 1) * 24 * 60 * 60 * 1000L;
                searchDialog.dateRange.maxValue = Calendar.getInstance().getTimeInMillis();
            } else if (which == 4) {
                //calculate the start time of this month
                int dayOfMonth = getBaseCalendar().get(Calendar.DAY_OF_MONTH);
                // On day 15 of the month the lower end is midnight minus 14 days, which is the 1st
                // at 00:00.
                searchDialog.dateRange.minValue = getBaseCalendar().getTimeInMillis() - (dayOfMonth - 1) * 24 * 60 * 60 * 1000L;
                searchDialog.dateRange.maxValue = Calendar.getInstance().getTimeInMillis();
            } else if (which == 5) {
                //calculate the start time of this year
                int dayOfYear = getBaseCalendar().get(Calendar.DAY_OF_YEAR);
                // On day 100 of the year the lower end is midnight minus 99 days, which is 1
                // January at 00:00.
                searchDialog.dateRange.minValue = getBaseCalendar().getTimeInMillis() - (dayOfYear - 1) * 24 * 60 * 60 * 1000L;
                searchDialog.dateRange.maxValue = Calendar.getInstance().getTimeInMillis();
            } else if (which == 6) {
                //everything before the start of this year
                int dayOfYear = getBaseCalendar().get(Calendar.DAY_OF_YEAR);
                searchDialog.dateRange.minValue = -1;
                searchDialog.dateRange.maxValue = getBaseCalendar().getTimeInMillis() - (dayOfYear - 1) * 24 * 60 * 60 * 1000L;
            } else {//manual selection,click for add customize value,which item may be "a d AGO" or "n d - m d"
                // A custom entry holds the text that addOption built from two day counts, and it
                // is turned back into a window here.
                parseDateRange((String) object);
            }
        } else {
            // The input item opens the range dialog with a single unit, the days string, prefilled
            // with 365 and 730.
            BaseDialog.Builder builder = buildRangeDialog(new String[]{dayUnit},
                    searchDialog.context.getString(R.string.search_date_scope_input_title), 365, 365 + 365);
            builder.show();
        }
    }

    /**
     * The smaller day count is the nearer point in time, so minValue days ago sets the upper
     * timestamp and maxValue days ago sets the lower one: with base B, 7 and 30 give [B - 30 days,
     * B - 7 days]. A value of 0, which is also what an unparsable field yields, leaves that end as
     * it was.
     */
    @Override
    protected void addOption(int minValue, String maxUnit, int maxValue, String minUnit) {
        if (minValue > 0) {
            searchDialog.dateRange.maxValue = getBaseCalendar().getTimeInMillis() - minValue * 24L * 60 * 60 * 1000;
        }
        if (maxValue > 0) {
            searchDialog.dateRange.minValue = getBaseCalendar().getTimeInMillis() - maxValue * 24L * 60 * 60 * 1000;
        }
        super.addOption(minValue, maxUnit, maxValue, minUnit);
    }


    /**
     * Splits on " - "; the left part is the nearer count and sets maxValue, and the right part
     * sets minValue. " - 30 days" splits into an empty string and "30 days", so only minValue is
     * set. Text with no right part, such as "7 days - ", splits into one element, and the last
     * else branch sets minValue from it.
     */
    void parseDateRange(String scope) {
        //paser the exist date range
        String[] dateRangeStrings = scope.split(" - ");
        if (null != dateRangeStrings && dateRangeStrings.length == 2) {
            searchDialog.dateRange.minValue = getBaseCalendar().getTimeInMillis() - parseDays(dateRangeStrings[1]);
            if (dateRangeStrings[0].length() > 0) {
                searchDialog.dateRange.maxValue = getBaseCalendar().getTimeInMillis() - parseDays(dateRangeStrings[0]);
            }
        } else if (scope.startsWith(" - ")) {
            searchDialog.dateRange.maxValue = getBaseCalendar().getTimeInMillis() - parseDays(dateRangeStrings[0]);
        } else {
            searchDialog.dateRange.minValue = getBaseCalendar().getTimeInMillis() - parseDays(dateRangeStrings[0]);
        }
    }

    /**
     * Returns the span in ms for a number followed by the days or weeks unit; e.g. a prefix
     * parsing to 3 before the days unit gives 3 * 86,400,000 = 259,200,000. The unit must come
     * after at least one character, and weeks are tried only when the days unit is absent. Blank
     * or unitless text returns -1, which callers subtract as is.
     */
    long parseDays(String selectionText) {
        dayUnit = searchDialog.context.getString(R.string.date_days);
        weekUnit = searchDialog.context.getString(R.string.date_weeks);
        long sizeUnit = -1;
        if (null != selectionText && selectionText.trim().length() >= 1) {
            int sizeUnitPos = selectionText.indexOf(dayUnit);
            if (sizeUnitPos > 0) {//the unit is days
                sizeUnit = StringUtils.parseNumber(selectionText.substring(0, sizeUnitPos)) * 24L * 60 * 60 * 1000;
            } else {
                sizeUnitPos = selectionText.indexOf(weekUnit);
                if (sizeUnitPos > 0) {//the unit is weeks
                    sizeUnit = StringUtils.parseNumber(selectionText.substring(0, sizeUnitPos)) * 7L * 24 * 60 * 60 * 1000;
                }
            }
        }
        return sizeUnit;
    }

    /**
     * The same SearchDialog that was passed to the constructor; it supplies the shared dateRange
     * and the Context used for strings and dialogs.
     */
    final SearchDialog searchDialog;
}
