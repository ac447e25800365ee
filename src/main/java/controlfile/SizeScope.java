/*
 * Maps the size choice of the search dialog to a byte range in the shared sizeRange, where -1
 * means unbounded. Presets set fixed byte bounds, and the trailing input item opens the KB/MB
 * range dialog. Custom entries that addOption inserts are read back later by parseSizeRange and
 * parseSize.
 */
package controlfile;

import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.ui.dialog.BaseDialog;
import com.manager.explorer.util.StringUtils;

class SizeScope extends SearchDialog.ScopeOption {
    SizeScope(SearchDialog searchDialog, TextView selectedView, int valuesRes, int titleRes) {
        searchDialog.super(selectedView, valuesRes, titleRes);
        this.searchDialog = searchDialog;
    }

    @Override
    void onOptionSelected(int which, Object object) {
        //click for add customize value
        if (which < getItemCount() - 1) {
            selectedIndex = which;
            // Both ends are reset, so option 0 means no size filter and a one-sided preset leaves
            // the other end open.
            searchDialog.sizeRange.minValue = -1;
            searchDialog.sizeRange.maxValue = -1;
            if (which == 1) {
                // A lower bound of 0 is not written into the search pattern, so this preset only
                // caps the size at 102,400 bytes.
                searchDialog.sizeRange.minValue = 0;
                searchDialog.sizeRange.maxValue = 100 * 1024;
            } else if (which == 2) {
                searchDialog.sizeRange.minValue = 100 * 1024;
                searchDialog.sizeRange.maxValue = 1024 * 1024;
            } else if (which == 3) {
                searchDialog.sizeRange.minValue = 1024 * 1024;
                searchDialog.sizeRange.maxValue = 16 * 1024 * 1024;
            } else if (which == 4) {
                searchDialog.sizeRange.minValue = 16 * 1024 * 1024;
                searchDialog.sizeRange.maxValue = 128 * 1024 * 1024;
            } else if (which == 5) {
                searchDialog.sizeRange.minValue = 128 * 1024 * 1024;
                // From 134,217,728 bytes (128 MB) up, with no upper limit.
                searchDialog.sizeRange.maxValue = -1;
            } else {
                parseSizeRange((String) object);
            }
        } else {
            // The unit list is KB then MB, and the dialog opens prefilled with 128 and 512.
            BaseDialog.Builder builder = buildRangeDialog(new String[]{"KB", "MB"}, searchDialog.context.getString(R.string.search_size_scope_input_title), 128, 512);
            builder.show();
        }
    }

    /**
     * Converts each value with its unit: 128 KB gives 131,072 bytes and 512 MB gives 536,870,912
     * bytes. A value of 0 stores 0, which counts as no bound later. A unit other than KB or MB
     * leaves that field as it was.
     */
    @Override
    protected void addOption(int minValue, String maxUnit, int maxValue, String minUnit) {
        if ("KB".equalsIgnoreCase(maxUnit)) {
            searchDialog.sizeRange.minValue = minValue * 1024L;
        } else if ("MB".equalsIgnoreCase(maxUnit)) {
            searchDialog.sizeRange.minValue = minValue * 1024L * 1024;
        }
        if ("KB".equalsIgnoreCase(minUnit)) {
            searchDialog.sizeRange.maxValue = maxValue * 1024L;
        } else if ("MB".equalsIgnoreCase(minUnit)) {
            searchDialog.sizeRange.maxValue = maxValue * 1024L * 1024;
        }
        super.addOption(minValue, maxUnit, maxValue, minUnit);
    }

    /**
     * " - 512 MB" splits into an empty string and "512 MB", so the minimum becomes -1 and the
     * maximum 536,870,912. "128 MB - " splits into one element and sets only the minimum.
     */
    void parseSizeRange(String scope) {
        //paser the exist size range
        String[] sizeRangeString = scope.split(" - ");
        if (null != sizeRangeString && sizeRangeString.length == 2) {
            searchDialog.sizeRange.minValue = parseSize(sizeRangeString[0]);
            searchDialog.sizeRange.maxValue = parseSize(sizeRangeString[1]);
        } else if (scope.startsWith(" - ")) {
            searchDialog.sizeRange.maxValue = parseSize(sizeRangeString[0]);
        } else {
            searchDialog.sizeRange.minValue = parseSize(sizeRangeString[0]);
        }
    }

    /**
     * Multiplies the number before the first "KB", or else the first "MB", by 1024 or 1,048,576.
     * Blank text, or text without a unit after at least one character, gives -1.
     */
    long parseSize(String scope) {
        long sizeUnit = -1;
        if (null != scope && scope.trim().length() >= 1) {
            int sizeUnitPos = scope.indexOf("KB");
            if (sizeUnitPos > 0) {//the unit is "KB"
                sizeUnit = StringUtils.parseNumber(scope.substring(0, sizeUnitPos)) * 1024L;
            } else {
                sizeUnitPos = scope.indexOf("MB");
                if (sizeUnitPos > 0) {//the unit is "MB"
                    sizeUnit = StringUtils.parseNumber(scope.substring(0, sizeUnitPos)) * 1048576L;
                }
            }
        }
        return sizeUnit;
    }

    final SearchDialog searchDialog;
}
