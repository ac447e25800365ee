/*
 * Builds the advanced search dialog with a size row and a date row, each driven by a ScopeOption
 * subclass that writes its choice into the shared sizeRange or dateRange. Construction inflates
 * the layout, creates the dialog, canonicalizes the working path taken from the supplied intent
 * and attaches the two scope handlers, so show can be called right away. On OK the working path
 * and each positive range bound are joined into a "key=value&&..." pattern. That pattern goes back
 * to the SearchListener in a new Intent together with the tab id, while cancel only dismisses.
 */
package controlfile;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.esclasses.ThemedLayoutInflater;
import com.manager.explorer.ui.dialog.BaseDialog;
import com.manager.explorer.util.PathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchDialog {

    /**
     * Package-visible so the scope subclasses can load strings and build their own dialogs with
     * it.
     */
    Context context;
    private BaseDialog dialog;
    private TableLayout conditionView;
    private String workingPath;
    private Intent intent;
    private TextView sizeView = null;
    private TextView dateView = null;
    private SearchListener listener;

    /**
     * The intent must carry the extra CURRENT_WORKING_PATH, which is read during construction, and
     * an extras bundle with SEARCH_TABID, which is read when OK is pressed.
     */
    public SearchDialog(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
        buildDialog();
    }

    /**
     * Order matters: the dialog wraps conditionView, and bindScopeViews then looks up its rows in
     * that same inflated view. The range fields already exist here, because Java runs field
     * initializers before the constructor body.
     */
    private void buildDialog() {
        conditionView = (TableLayout) ThemedLayoutInflater.wrap(context).inflate(R.layout.search_advance_condition, null);
        dialog = new BaseDialog.Builder(context)
                .setTitle(R.string.action_search)
                .setView(conditionView)
                .setPositiveButton(R.string.confirm_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Bundle bundle = new Bundle();
                        //combine the keyword
                        StringBuilder searchBuiler = new StringBuilder();
                        // The pattern always starts with the search path and ends with
                        // recursion=true; e.g. path /sdcard with only an upper size of 102400
                        // gives "searchPath=/sdcard&&maxSize=102400&&recursion=true".
                        searchBuiler.append("searchPath").append("=").append(workingPath);
                        // Only positive bounds are written, so -1 (unset) and 0 (a zero or
                        // unparsable custom value) both mean no limit on that side.
                        if (sizeRange.minValue > 0) {
                            searchBuiler.append("&&").append("minSize").append("=").append(sizeRange.minValue);
                        }
                        if (sizeRange.maxValue > 0) {
                            searchBuiler.append("&&").append("maxSize").append("=").append(sizeRange.maxValue);
                        }
                        if (dateRange.minValue > 0) {
                            searchBuiler.append("&&").append("minDate").append("=").append(dateRange.minValue);
                        }
                        if (dateRange.maxValue > 0) {
                            searchBuiler.append("&&").append("maxDate").append("=").append(dateRange.maxValue);
                        }
                        searchBuiler.append("&&").append("recursion").append("=").append("true");
                        bundle.putString("SEARCH_PATTERN", searchBuiler.toString());
                        Intent intent = new Intent();
                        intent.putExtras(bundle);
                        intent.putExtras(intent);
                        // getExtras on the construction intent must not be null here;
                        // Bundle.getInt gives 0 when the key is missing.
                        int tabId = getIntent().getExtras().getInt("SEARCH_TABID");
                        intent.putExtra("SEARCH_TABID", tabId);
                        // Hands the result to the listener and dismisses the dialog.
                        finish(intent);
                    }
                })
                .setNegativeButton(R.string.confirm_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A null result makes finish dismiss without calling the listener.
                        finish(null);
                    }
                })
                .create();
        resolveWorkingPath();
        bindScopeViews();
    }

    /**
     * Replaces the path with its canonical form when PathUtils reports it as local, so "/a/b/../"
     * becomes "/a". Any failure, such as an IOException from getCanonicalPath, keeps the path as
     * given.
     */
    private void resolveWorkingPath() {
        workingPath = getIntent().getStringExtra("CURRENT_WORKING_PATH");
        try {
            // resolve relative segments such as "/a/b/../"
            if (PathUtils.isLocalPath(workingPath)) {
                File rootFile = new File(workingPath);
                String realWorkingPath = rootFile.getCanonicalPath();
                if (realWorkingPath != null && realWorkingPath.length() > 0) {
                    if (!workingPath.equals(realWorkingPath)) {//fix workingPath
                        workingPath = realWorkingPath;
                    }
                }
            }
        } catch (Exception e) {
            //the exception ignored
        }
    }

    /**
     * Each row first shows entry 0 of its array. The scope objects are not stored, because their
     * constructors attach click listeners to the rows, and those listeners keep them reachable.
     */
    private void bindScopeViews() {
        sizeView = (TextView) conditionView.findViewById(R.id.search_size);
        dateView = (TextView) conditionView.findViewById(R.id.search_date);
        sizeView.setText(context.getResources().getStringArray(R.array.search_size_scope)[0]);
        dateView.setText(context.getResources().getStringArray(R.array.search_date_scope)[0]);

        new SizeScope(this, sizeView, R.array.search_size_scope, R.string.search_size_scope_selection_title);
        new DateScope(this, dateView, R.array.search_date_scope, R.string.search_date_scope_selection_title);
    }

    private Intent getIntent() {
        return intent;
    }

    public void show() {
        dialog.show();
    }

    /**
     * The result is delivered only when both it and a listener exist; the dialog is dismissed in
     * every case.
     */
    public void finish(Intent result) {
        if (null != result && null != listener) {
            listener.onResult(result);
        }
        dialog.dismiss();
    }

    /**
     * Returns this so it can be chained before show.
     */
    public SearchDialog setListener(SearchListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Base of the size and date rows: it keeps the displayed entries, opens a single-choice list
     * on click, and offers a two-field range dialog for custom values. The last entry of the array
     * resource acts as the input item, and custom entries are inserted before it. It is an inner
     * class so it can reach context, which is why subclasses call searchDialog.super(...).
     */
    abstract class ScopeOption {
        protected List<String> options;
        protected int titleRes;
        protected TextView selectedView;
        protected int itemCount = 0;
        /**
         * Index of the last applied entry, restored when the range dialog is cancelled.
         */
        protected int selectedIndex = 0;
        /**
         * Unit indices for the range dialog: minIndex drives the button labeled max and maxIndex
         * the one labeled min, which is why the OK handler passes units[maxIndex] together with
         * the minimum value.
         */
        private int minIndex, maxIndex;

        ScopeOption(final TextView selectedView, int optionsRes, int titleRes) {
            this.titleRes = titleRes;
            options = new ArrayList<String>();
            // Copied into an ArrayList because Arrays.asList is fixed-size and addOption inserts
            // into this list.
            options.addAll(Arrays.asList(context.getResources().getStringArray(optionsRes)));

            View.OnClickListener onClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The list preselects the entry whose text matches the row. A selection
                    // updates the row text before onOptionSelected runs, so the input item shows
                    // its own label while its range dialog is open.
                    BaseDialog.Builder builder = new BaseDialog.Builder(context)
                            .setTitle(ScopeOption.this.titleRes).setSingleChoiceItems(options.toArray(new String[0]), options.indexOf(selectedView.getText()), new
                                    DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            selectedView.setText(options.get(which));
                                            onOptionSelected(which, options.get(which));
                                            dialog.dismiss();
                                        }
                                    });
                    builder.show();
                }
            };

            // Clicks go to the whole parent row when there is one, otherwise to the text view
            // alone; the cast assumes a LinearLayout parent.
            LinearLayout parentLayout = (LinearLayout) selectedView.getParent();
            if (null != parentLayout) {
                parentLayout.setOnClickListener(onClick);
            } else {
                selectedView.setOnClickListener(onClick);
            }
            itemCount = options.size();
            this.selectedView = selectedView;
        }

        protected int getItemCount() {
            return options.size();
        }

        abstract void onOptionSelected(int which, Object object);

        /**
         * Both unit indices reset to the last unit each time a dialog is built, so with KB and MB
         * both buttons start on MB. The fields are prefilled only with values above -1. Nothing is
         * shown here; the caller calls show on the returned builder.
         */
        protected BaseDialog.Builder buildRangeDialog(final String[] units, String title, int minValue, int maxValue) {
            View inputLayout = ThemedLayoutInflater.wrap(context).inflate(R.layout.search_advance_field_scope_input, null);
            final Button minUnitButton = (Button) inputLayout.findViewById(R.id.search_scope_unit_min);
            final Button maxUnitButton = (Button) inputLayout.findViewById(R.id.search_scope_unit_max);
            if (units.length > 0) {
                minIndex = units.length - 1;
                maxIndex = units.length - 1;
            }
            maxUnitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseDialog.Builder builder = new BaseDialog.Builder(context).setTitle(R.string.unit).setSingleChoiceItems(units, minIndex, new
                            DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    minIndex = which;
                                    maxUnitButton.setText(units[minIndex]);
                                    dialog.dismiss();
                                }
                            });
                    builder.show();
                }
            });
            maxUnitButton.setText(units[minIndex]);
            minUnitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseDialog.Builder builder = new BaseDialog.Builder(context).setTitle(R.string.unit).setSingleChoiceItems(units, maxIndex, new
                            DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    maxIndex = which;
                                    minUnitButton.setText(units[maxIndex]);
                                    dialog.dismiss();
                                }
                            });
                    builder.show();
                }
            });
            minUnitButton.setText(units[maxIndex]);
            //bind DataView
            final EditText minInput = (EditText) inputLayout.findViewById(R.id.search_scope_min);
            final EditText maxInput = (EditText) inputLayout.findViewById(R.id.search_scope_max);
            if (minValue > -1) {
                minInput.setText("" + minValue);
            }
            if (maxValue > -1) {
                maxInput.setText("" + maxValue);
            }

            BaseDialog.Builder builder = new BaseDialog.Builder(context).setTitle(title)
                    .setView(inputLayout)
                    .setPositiveButton(R.string.confirm_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Empty or non-integer input keeps 0, which addOption and the OK
                            // pattern treat as no bound.
                            int minValue = 0;
                            int maxValue = 0;
                            try {
                                minValue = Integer.parseInt(minInput.getText().toString());
                            } catch (Exception e) {
                                //ignore the invalidate input
                            }
                            try {
                                maxValue = Integer.parseInt(maxInput.getText().toString());
                            } catch (Exception e) {
                                //ignore the invalidate input
                            }
                            addOption(minValue, units[maxIndex], maxValue, units[minIndex]);
                            dialog.dismiss();
                        }
                    }).setNegativeButton(R.string.confirm_cancel, new
                            DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancel and back both restore the previous entry and rerun
                                    // onOptionSelected with its index, so the range fields match
                                    // the shown entry again instead of the input item.
                                    selectedView.setText(options.get(selectedIndex));
                                    onOptionSelected(selectedIndex, selectedView.getText());
                                    dialog.dismiss();
                                }
                            }).setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            selectedView.setText(options.get(selectedIndex));
                            onOptionSelected(selectedIndex, selectedView.getText());
                        }
                    });
            return builder;
        }

        /**
         * Subclasses set their range first and then call this to add the visible entry. It builds
         * "min unit - max unit" and leaves out any side whose value is not positive: 128, MB, 512,
         * MB gives "128 MB - 512 MB", while 0 and 512 MB give " - 512 MB". The entry goes just
         * before the input item, and size - 2 points at it.
         */
        protected void addOption(int minValue, String maxUnit, int maxValue, String minUnit) {
            String option = (minValue > 0 ? minValue + " " + maxUnit : "") + " - " + (maxValue > 0 ? maxValue + " " + minUnit : "");
            options.add(options.size() - 1, option);
            selectedIndex = getItemCount() - 2;
            selectedView.setText(options.get(selectedIndex));
        }
    }

    /**
     * Receives the result intent only when OK is pressed.
     */
    public interface SearchListener {
        public void onResult(Intent intent);
    }

    /**
     * Shared with SizeScope and DateScope, which write minValue and maxValue into them; -1 means
     * unset.
     */
    FileFilters.RangeFilter sizeRange = new FileFilters.RangeFilter();
    FileFilters.RangeFilter dateRange = new FileFilters.RangeFilter();
}
