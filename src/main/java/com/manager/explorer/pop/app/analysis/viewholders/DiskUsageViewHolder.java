/*
 * Binds a disk-usage card that shows six category sizes plus free space as a legend and a pie
 * chart. bindData either shows a spinner while the scan runs, or fills the shared sizes array from
 * the card's values and the block stats of matching storage roots. It then derives the width of a
 * legend bar and calls showCategories. showCategories colours the legend, writes each category row
 * and feeds the pie. bindData must run first, since it sets the context, labels and bar width that
 * the later steps read.
 */
package com.manager.explorer.pop.app.analysis.viewholders;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.ui.theme.ThemeManager;
import com.manager.explorer.util.PathUtils;
import com.manager.fs.util.FileSizeFormatter;

import controlfile.BaseCard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DiskUsageViewHolder extends AnalysisBaseViewHolder {

	/**
	 * Set in each bindData call; screenWidth and the label lookups need it, so nothing may use it
	 * before the first bind.
	 */
	private Context context;

	private LinearLayout leftContainer;
	private LinearLayout rightContainer;
	private Button scanButton;
	private AnalysisResultGeneralPieView pieView;
	private ProgressBar loadingBar;
	private TextView sizeView;
	private TextView labelView;
	private TextView hintText;
	/**
	 * sizeString, sizeView and labelView are scratch fields that updateCategory overwrites for
	 * each row in turn.
	 */
	private String sizeString;
	private String currentPath;
	/**
	 * Width in pixels one legend column can use for a label and its size, computed in bindData.
	 */
	private int barWidth;

	/**
	 * Slots 0 to 5 hold the legend colours and slot 6 holds the free-space colour, matching
	 * pieColorRes.
	 */
	private int[] colors;
	// 0-5: category sizes, 6: remaining space, 7: total space
	private long[] sizes;
	private String[] typeLabels;
	private final int[] pieColorRes = {
		R.color.analysis_result_general_pic_color,
		R.color.analysis_result_general_doc_color,
		R.color.analysis_result_general_music_color,
		R.color.analysis_result_general_app_color,
		R.color.analysis_result_general_video_color,
		R.color.analysis_result_general_other_color,
		R.color.analysis_result_general_free_color
	};

	private final int[] legendViewIds = {
		R.id.analysis_result_general_view_pic,
		R.id.analysis_result_general_view_doc,
		R.id.analysis_result_general_view_music,
		R.id.analysis_result_general_view_app,
		R.id.analysis_result_general_view_video,
		R.id.analysis_result_general_view_other
	};

	private final int[] sizeTextIds = {
		R.id.analysis_result_general_txt_pic_size,
		R.id.analysis_result_general_txt_doc_size,
		R.id.analysis_result_general_txt_music_size,
		R.id.analysis_result_general_txt_app_size,
		R.id.analysis_result_general_txt_video_size,
		R.id.analysis_result_general_txt_other_size
	};

	private final int[] labelTextIds = {
		R.id.analysis_result_general_txt_pic,
		R.id.analysis_result_general_txt_doc,
		R.id.analysis_result_general_txt_music,
		R.id.analysis_result_general_txt_app,
		R.id.analysis_result_general_txt_video,
		R.id.analysis_result_general_txt_other
	};

	public DiskUsageViewHolder(View item) {
		super(item);
		initViews();
		initArrays();
	}

	@Override
	public void bindData(BaseCard baseItem, Context context) {
		this.context = context;
		currentPath = baseItem.getPath();
		// A card shows the spinner only while it has started and not yet finished; a card that
		// never started goes straight to the result layout with whatever values it has.
		boolean showProgress = !baseItem.isFinished() && baseItem.isStarted();
		if (showProgress) {
			leftContainer.setVisibility(View.INVISIBLE);
			rightContainer.setVisibility(View.INVISIBLE);
			loadingBar.setVisibility(View.VISIBLE);
		} else {
			long totalSize = 0;
			// The path "/" counts every storage root; otherwise only roots that the path starts
			// with are added. Each matching root adds the product of the first and third values
			// from getBlockStats.
			for (String storagePath : PathUtils.getStorageRoots()) {
				if (currentPath.startsWith(storagePath) || currentPath.equals("/")) {
					long[] statsFs = FileSizeFormatter.getBlockStats(storagePath);
					totalSize += statsFs[0] * statsFs[2];
				}
			}
			sizes[7] = totalSize;

			// The category sizes are cleared first, so a category the card lacks shows 0. Each
			// present value must be a Long, or the cast throws.
			Arrays.fill(sizes, 0, 6, 0L);
			if (baseItem.getValue("img") != null) {
				sizes[0] = (Long) baseItem.getValue("img");
			}
			if (baseItem.getValue("doc") != null) {
				sizes[1] = (Long) baseItem.getValue("doc");
			}
			if (baseItem.getValue("audio") != null) {
				sizes[2] = (Long) baseItem.getValue("audio");
			}
			if (baseItem.getValue("apk") != null) {
				sizes[3] = (Long) baseItem.getValue("apk");
			}
			if (baseItem.getValue("video") != null) {
				sizes[4] = (Long) baseItem.getValue("video");
			}
			if (baseItem.getValue("other") != null) {
				sizes[5] = (Long) baseItem.getValue("other");
			}

			// Free space is the total minus the six categories. If the categories exceed the
			// total, for example total 100 and categories 120, free becomes 0 and the total is
			// raised to 120, so the pie never gets a negative slice.
			sizes[6] = sizes[7] - (sizes[0] + sizes[1] + sizes[2] + sizes[3] + sizes[4] + sizes[5]);
			if (sizes[6] < 0) {
				sizes[6] = 0;
				sizes[7] = sizes[0] + sizes[1] + sizes[2] + sizes[3] + sizes[4] + sizes[5];
			}

			typeLabels = new String[]{
				context.getString(R.string.diskusage_type_pic),
				context.getString(R.string.diskusage_type_doc),
				context.getString(R.string.diskusage_type_audio),
				context.getString(R.string.diskusage_type_apk),
				context.getString(R.string.diskusage_type_video),
				context.getString(R.string.diskusage_type_other),
				context.getString(R.string.property_size)
			};

			int pieWidth = pieView.getLayoutParams().width;
			// Takes the pie's fixed width and the paired margins and paddings off the screen
			// width, then halves what is left, because the legend has two columns.
			barWidth = (screenWidth() - pieWidth
				- context.getResources().getDimensionPixelSize(R.dimen.dp_20) * 2
				- context.getResources().getDimensionPixelSize(R.dimen.dp_8) * 2
				- context.getResources().getDimensionPixelSize(R.dimen.dp_5) * 2
				- context.getResources().getDimensionPixelSize(R.dimen.analysis_result_general_legend_margin) * 2) / 2;

			String title = baseItem.getPath();
			// A real storage root other than "/" needs no hint; "/" and any other path show the
			// text explaining which storage the data covers.
			if (PathUtils.isStoragePath(title) && !title.equals("/")) {
				hintText.setVisibility(View.GONE);
			} else {
				hintText.setVisibility(View.VISIBLE);
				hintText.setText(context.getString(R.string.analysis_allsdcard_hint));
			}

			showCategories();
		}
	}

	private void initViews() {
		leftContainer = (LinearLayout) this.itemView.findViewById(R.id.analysis_result_general_lin_left);
		rightContainer = (LinearLayout) this.itemView.findViewById(R.id.analysis_result_general_lin_right);
		scanButton = (Button) this.itemView.findViewById(R.id.analysis_result_general_btn_scan);
		pieView = (AnalysisResultGeneralPieView) this.itemView.findViewById(R.id.analysis_result_general_view_pie);
		loadingBar = (ProgressBar) this.itemView.findViewById(R.id.analysis_result_general_prg_loading);
		hintText = (TextView) this.itemView.findViewById(R.id.tv_data_contains);
	}

	private void initArrays() {
		colors = new int[7];
		sizes = new long[8];
	}

	/**
	 * Swaps the spinner for the two legend columns. The colours are applied first because
	 * updatePieChart reads the colors array that applyColors fills.
	 */
	private void showCategories() {
		leftContainer.setVisibility(View.VISIBLE);
		rightContainer.setVisibility(View.VISIBLE);
		loadingBar.setVisibility(View.GONE);
		applyColors();
		for (int i = 0; i < labelTextIds.length; ++i) {
			updateCategory(i);
		}
		updatePieChart();
	}

	/**
	 * Writes the label and formatted size for one category, narrowing the label when the pair is
	 * wider than barWidth.
	 */
	private void updateCategory(int index) {
		sizeString = " " + FileSizeFormatter.formatSize(sizes[index]);
		labelView = (TextView) this.itemView.findViewById(labelTextIds[index]);
		sizeView = (TextView) this.itemView.findViewById(sizeTextIds[index]);

		int textWidth = Math.round(labelView.getPaint().measureText(typeLabels[index]));
		int sizeWidth = Math.round(sizeView.getPaint().measureText(sizeString));

		// Shrink the label, or fall back to the shorter size text when it does not fit
		if (index != labelTextIds.length - 1 && textWidth + sizeWidth > barWidth) {
			int adjustedWidth = barWidth - sizeWidth;
			if (adjustedWidth > 0) {
				ViewGroup.LayoutParams params = labelView.getLayoutParams();
				params.width = adjustedWidth;
				labelView.setLayoutParams(params);
			} else {
				sizeString = " " + sizes[index] / FileSizeFormatter.getUnitDivisor(sizes[index]) + FileSizeFormatter.getUnitName(FileSizeFormatter.getUnitDivisor(sizes[index]));
			}
		}

		sizeView.setText(sizeString);
		labelView.setText(typeLabels[index]);
	}

	/**
	 * Requires each legend view's background to be a GradientDrawable, or the cast fails. Only the
	 * six legend slots are painted, and the free-space colour is stored separately in the last
	 * slot.
	 */
	private void applyColors() {
		for (int i = 0; i < legendViewIds.length; ++i) {
			GradientDrawable shape = (GradientDrawable) this.itemView.findViewById(legendViewIds[i]).getBackground();
			colors[i] = ThemeManager.getInstance().getColor2(pieColorRes[i]);
			shape.setColor(colors[i]);
		}
		colors[colors.length - 1] = ThemeManager.getInstance().getColor2(pieColorRes[pieColorRes.length - 1]);
	}

	private void updatePieChart() {
		List<Integer> colorList = new ArrayList<>();
		List<Long> sizeList = new ArrayList<>();
		float freeRatio = 0.0f;

		// For a storage path the pie gets all seven colours and all eight sizes. The last value
		// passed is the share used by the six categories, as a percent of the total: 30 used of
		// 120 gives 25.0. An app path gets only the app and free colours, with the app, free and
		// total sizes. Any other path passes empty lists and 0.
		if (PathUtils.isStoragePath(currentPath)) {
			for (int color : colors) {
				colorList.add(color);
			}

			long usedSize = 0;
			for (int i = 0; i < sizes.length; ++i) {
				sizeList.add(sizes[i]);
				// Skips slots 6 and 7, so only the six categories count as used.
				if (i < sizes.length - 2) {
					usedSize += sizes[i];
				}
			}

			// A zero total leaves the percent at 0 rather than dividing by zero.
			if (sizeList.get(7) > 0) {
				freeRatio = usedSize * 1.0f / sizeList.get(7) * 100;
			}
		} else if (PathUtils.isAppPath(currentPath)) {
			colorList.add(colors[3]);
			colorList.add(colors[6]);
			sizeList.add(sizes[3]);
			sizeList.add(sizes[6]);
			sizeList.add(sizes[7]);
		}

		pieView.setColorAndData(colorList, sizeList, freeRatio);
	}

	private int screenWidth() {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
