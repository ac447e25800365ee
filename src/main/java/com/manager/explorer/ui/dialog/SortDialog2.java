/*
 * Shows a sort dialog laid out as a grid of two rows by three columns. initViews hides the
 * unrelated panels and the fourth column, then fills each cell from SortMenuAdapter. A click on a
 * cell looks up its position in sortItems, stores the matching sort type in AppSettings and
 * reports it to the SortSelectedListener.
 */
package com.manager.explorer.ui.dialog;

import android.content.Context;
import android.view.View;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.AppSettings;
import com.manager.explorer.pop.esclasses.ThemedLayoutInflater;
import android.util.Pair;

import java.util.LinkedList;
import java.util.List;

public class SortDialog2 extends BaseDialog {
	private View sortPanel;
	private View row1;
	private View row2;
	private SortMenuAdapter gridAdapter;
	private final int columnCount = 3;
	private SortSelectedListener listener;
	// grid cell position -> sort type
	static List<Pair<Integer, Integer>> sortItems = new LinkedList<>();
	static {
		// Each pair holds a grid position and its sort type; for example, cell 1 maps to type 2
		// and cell 3 maps to type 1.
		sortItems.add(new Pair<>(0, 0));
		sortItems.add(new Pair<>(1, 2));
		sortItems.add(new Pair<>(2, 4));
		sortItems.add(new Pair<>(3, 1));
		sortItems.add(new Pair<>(4, 3));
		sortItems.add(new Pair<>(5, 5));
	}

	public SortDialog2(Context context) {
		super(context);
		setTitle(R.string.action_sort);
		initViews();
	}
	protected void initViews() {
		View gridContainer = ThemedLayoutInflater.wrap(mContext).inflate(R.layout.dialog_grid_view, null);
		gridContainer.findViewById(R.id.view).setVisibility(View.GONE);
		gridContainer.findViewById(R.id.sort_divider).setVisibility(View.GONE);
		sortPanel = gridContainer.findViewById(R.id.sort);
		View sortTitlePanel = sortPanel.findViewById(R.id.sort_title_panel);
		// The fourth cell is hidden in the title and in both rows so the visible grid matches
		// columnCount.
		sortTitlePanel.findViewById(R.id.grid4).setVisibility(View.GONE);
		sortPanel.findViewById(R.id.row1).findViewById(R.id.grid4).setVisibility(View.GONE);
		sortPanel.findViewById(R.id.row2).findViewById(R.id.grid4).setVisibility(View.GONE);
		row1 = sortPanel.findViewById(R.id.row1);
		row2 = sortPanel.findViewById(R.id.row2);
		gridAdapter = new SortMenuAdapter(mContext);
		bindRow(row1, 0);
		bindRow(row2, 1);
		setContentView(gridContainer);
	}

	public interface SortSelectedListener {
		void onSortSelected(int sortType);
	}
	public void setOnSortListener(SortSelectedListener listener) {
		this.listener = listener;
	}

	/**
	 * A cell's position is rowIdx * 3 + column, so row1 yields positions 0 to 2 and row2 yields 3
	 * to 5.
	 */
	private void bindRow(View row, int rowIdx) {
		bindCell(row.findViewById(R.id.grid1), rowIdx * columnCount + 0);
		bindCell(row.findViewById(R.id.grid2), rowIdx * columnCount + 1);
		bindCell(row.findViewById(R.id.grid3), rowIdx * columnCount + 2);
	}

	private void bindCell(View cell, final int position) {
		// The layout's cell is passed to the adapter as the view to reuse. The view it returns is
		// the one that receives the click.
		final View anchor = gridAdapter.getView(position, cell, null);
		anchor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a listener, a click neither saves the sort type nor reports it. For
				// example, the middle cell of row2 is position 4, which stores type 3.
				if (listener != null) {
					for (Pair<Integer, Integer> item : sortItems) {
						if (item.first == position) {
							AppSettings.getInstance().setSortType(item.second);
							listener.onSortSelected(item.second);
							break;
						}
					}
				}
			}
		});
	}
}
