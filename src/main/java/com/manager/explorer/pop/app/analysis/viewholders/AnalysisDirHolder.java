package com.manager.explorer.pop.app.analysis.viewholders;

import android.view.View;
import android.widget.ProgressBar;

import com.velvatra.exfile.explorer.exmanager.R;

import controlfile.AnalysisDirFragment2;
import controlfile.AnalysisListAdapter;

import java.util.Locale;

/**
 * A folder row of the folder-size tree: like a file row, with a bar and the share of the
 * analysed space the folder takes.
 */
public class AnalysisDirHolder extends FileItemViewHolder {
	private ProgressBar shareBar;

	public AnalysisDirHolder(View itemView, String listMode) {
		super(itemView, listMode);
		shareBar = (ProgressBar) itemView.findViewById(R.id.analysis_result_dir_grid_item_share_pb);
	}

	@Override
	public void bindFileItem(AnalysisListAdapter.ListItem item, boolean isShareTrans) {
		super.bindFileItem(item, isShareTrans);
		long total = item instanceof AnalysisDirFragment2.SizedItem ? ((AnalysisDirFragment2.SizedItem) item).totalSize : 0;
		long size = Math.max(0, item.file.getSize());
		float share = total > 0 ? size * 100f / total : 0f;
		shareBar.setProgress(Math.round(share));
		pathView.setText(String.format(Locale.US, "%.1f%%", share));
	}
}
