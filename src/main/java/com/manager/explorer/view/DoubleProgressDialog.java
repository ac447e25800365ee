/*
 * Drives a two-bar progress view, with one bar for the current item and one for the whole job,
 * from progress reports. Reports arrive through progressListener, which turns each ProgressInfo
 * into calls on the public setters. Each setter stores a value in a field and sends a numbered
 * message to handler, and handleMessage then reads those fields and updates the views. Because
 * handler is built in the constructor, its messages run on the constructing thread's looper, so
 * views change there even when reports come from another thread. A few methods change views
 * directly instead and so must be called on that thread themselves.
 */
package com.manager.explorer.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.util.PathUtils;
import com.manager.explorer.util.StringUtils;
import com.manager.fs.FileItem;
import com.manager.fs.util.FileSizeFormatter;

import controlfile.ClipboardHelper;
import controlfile.BackupSettings;
import controlfile.DownloadTask;

import java.math.BigDecimal;

public class DoubleProgressDialog extends BaseView {

	private String mainMessage;
	private String subMessage;
	private String currentName;
	private TextView messageView, currentMessageView, secondaryMessageView;
	private TextView fromView, toView;
	private View fromToPanel;
	private View timeRemainingPanel;
	private TextView timeRemainingView;
	private TextView speedView;
	private ProgressBar totalProgressBar;
	private TextView totalPercentView;
	private View itemPanel;
	private View totalPanel;
	private ProgressBar itemProgressBar;
	private TextView itemTitleView;
	private TextView totalTitleView;
	private TextView itemPercentView, completedCountView, totalCountView;
	/**
	 * When true, sizes in messages go through FileSizeFormatter; when false the raw number is
	 * shown.
	 */
	boolean useReadableSize = true;
	private long itemSize, itemDone;
	private int completedCount, totalCount;
	/**
	 * remainingEstimate, startTime and estimateState hold the smoothing state of
	 * formatRemainingTime; estimateState -1 means no estimate yet, otherwise it holds the whole
	 * seconds elapsed since the estimate was taken.
	 */
	private long remainingEstimate;
	private long startTime;
	private int estimateState = -1;

	/**
	 * Hold bytes when the report shows sizes and item counts otherwise, as chosen in
	 * progressListener; messages 1 and 4 scale them onto totalProgressBar.
	 */
	private long totalSize = 0, totalDone = 0;
	public final Handler handler;
	/**
	 * Replace mainMessage and subMessage when non-null, but they are read only when message 5 is
	 * handled.
	 */
	String overrideMessage = null;
	String overrideSubMessage = null;

	private View promptPanel;
	public TextView promptCleanerView;

	public final BackupSettings progressListener = new BackupSettings() {

		@Override
		public void onProgress(final DownloadTask worker, final BackupSettings.ProgressInfo info) {
			// States 1 and 4 come before any transfer. State 4 shows a connecting message with the
			// known total size or a loading text, and state 1 shows the count found so far. Both
			// make the bars indeterminate because no total exists yet.
			if (info.state == 1 || info.state == 4) {
				String amountTransfered = (useReadableSize ? FileSizeFormatter.formatSize(info.doneSize)
						: String.valueOf(info.doneSize));
				String additionalMessage = info.showSize ? context.getString(
						R.string.task_progress_multi_item_message_size, amountTransfered) : "";
				if (info.state == 4) {
					String calculated = "";
					if (info.totalSize < 1) {
						calculated = context.getString(R.string.progress_loading);
					} else {
						calculated = FileSizeFormatter.formatSize(info.totalSize);
					}
					setMessages(context.getString(R.string.progress_connecting),
							context.getString(R.string.task_progress_single_item_message,
									calculated));
				} else {
					setMessages(
							context.getString(R.string.cal_file_count_and_size),
							context.getString(R.string.task_progress_multi_item_message, info.doneCount,
									additionalMessage));
				}
				// In this phase the done count is also shown as the total count, so the total
				// number grows as items are found.
				setTotalCount(((int) info.doneCount));
				handler.post(new Runnable() {

					@Override
					public void run() {
						itemPanel.setVisibility(View.VISIBLE);
						itemPercentView.setVisibility(View.GONE);
						itemProgressBar.setIndeterminate(true);
						totalProgressBar.setIndeterminate(true);

						if (info.showSize && info.sizeKnown && info.showTimeRemaining) {
							// With an amount of 0, formatRemainingTime returns 00:00:00 without
							// touching its smoothing state.
							timeRemainingView.setText(formatRemainingTime(0, 0));
							timeRemainingPanel.setVisibility(View.VISIBLE);
						} else {
							timeRemainingPanel.setVisibility(View.GONE);
						}
					}
				});

			} else {
				// The panel is only ever hidden here; nothing in this listener shows it again.
				if (!info.fromToShown) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							fromToPanel.setVisibility(View.GONE);
						}
					});
				}

				// Update sizes
				if (info.showSize) {
					/*
					 * If total display is showing total size
					 */
					if (info.totalSize > 0) {
						// Totals track bytes when sizes are shown and item counts otherwise, so
						// the same bar and percent serve both; a zero or negative total leaves the
						// previous value in place.
						setTotalSize(info.totalSize);
					}
					if (info.doneSize >= 0) {
						setTotalDone(info.doneSize);
					}
				} else {
					if (info.totalCount > 0) {
						setTotalSize(info.totalCount);
					}
					if (info.doneCount >= 0) {
						setTotalDone(info.doneCount);
					}
				}
				// The item bar gets its own size only when sizes are shown, and a subProgress of 0
				// is skipped, so the bar keeps its last position until real progress arrives.
				if (info.subTotal > 0 && info.showSize) {
					setItemSize(info.subTotal);
				}
				if (info.subProgress > 0) {
					setItemDone(info.subProgress);
				}
				if (info.totalCount > 0) {
					setTotalCount(((int) info.totalCount));
				}
				if (info.doneCount > 0) {
					setCompletedCount(((int) info.doneCount));
				}

				// Update labels
				String newPath = PathUtils.getFileName(info.currentPath);

				// Virtual or mapped paths are looked up through ClipboardHelper to show that
				// file's own name; an explicit currentName in the report wins over both.
				if (PathUtils.isVirtualPath(info.currentPath) || PathUtils.isMappedPath(info.currentPath)) {
					FileItem decryptedFile = ClipboardHelper.getInstance().findFile(
							info.currentPath);
					if (decryptedFile != null)
						newPath = decryptedFile.getName();
				}
				if (info.currentName != null) {
					newPath = info.currentName;
				}
				// Three layouts follow: not started (item bar spinning, total hidden), exactly one
				// item (item bar only), and several items (both bars).
				if (!info.started) {
					// Set before setMessages so that message 5 already sees the new name.
					currentName = newPath;
					// Displays indeterminate progress for the sub-item
					// because it hasn't started counting yet
					handler.post(new Runnable() {
						@Override
						public void run() {
							totalPanel.setVisibility(View.GONE);
							itemPanel.setVisibility(View.VISIBLE);
							itemProgressBar.setVisibility(View.VISIBLE);
							itemProgressBar.setIndeterminate(true);
							itemPercentView.setVisibility(View.GONE);
							itemTitleView.setText(R.string.task_progress_title);
						}
					});

					setMessages(context.getString(R.string.task_progress_message_name, info.title),
							null);
				} else if (info.totalCount == 1) {
					// Activate item progress and deactivate total progress
					String formattedSize = getStringRes(R.string.progress_loading);
					// Falls back to the report's total size only while no item size is set, e.g.
					// itemSize 0 and totalSize 4,194,304 give an item size of 4 MB, and message 7
					// sets the bar maximum.
					if (info.totalSize > 0 && itemSize <= 0) {
						setItemSize(info.totalSize);
					}
					if (itemSize > 0) {
						formattedSize = (useReadableSize ? FileSizeFormatter.formatSize(itemSize)
								: String.valueOf(itemSize));
					}

					setMessages(
							context.getString(R.string.task_progress_message_name, info.title),
							(info.showSize ? context.getString(R.string.task_progress_single_item_message, formattedSize)
									: null));

					handler.post(new Runnable() {
						@Override
						public void run() {
							totalPanel.setVisibility(View.GONE);
							itemPanel.setVisibility(View.VISIBLE);
							itemProgressBar.setVisibility(View.VISIBLE);
							itemProgressBar.setIndeterminate(false);
							itemTitleView.setText(R.string.task_progress_title);
							if (info.showSize && info.sizeKnown && info.showTimeRemaining) {
								// The remaining amount is itemSize minus the bytes done, e.g.
								// itemSize 10,485,760, doneSize 0 and speed 102,400 give 102 s,
								// shown as 00:01:42.
								timeRemainingView.setText(formatRemainingTime(itemSize - info.doneSize,
										info.speed));
								timeRemainingPanel.setVisibility(View.VISIBLE);
								speedView.setText(FileSizeFormatter.formatSize(info.speed) + "/s");
							}

							itemPercentView.setVisibility(View.VISIBLE);
							if (!info.sizeKnown) {
								itemPercentView.setVisibility(View.GONE);
								itemProgressBar.setIndeterminate(true);
							}

							// A finished single item keeps its percent or done text visible even
							// when its size is unknown.
							if (completedCount == 1) {
								itemPercentView.setVisibility(View.VISIBLE);
							}

							// This overrides the visibility set above, so in the single-item case
							// showTimeRemaining alone decides whether the panel shows.
							if (info.showTimeRemaining) {
								timeRemainingPanel.setVisibility(View.VISIBLE);
							} else {
								timeRemainingPanel.setVisibility(View.GONE);
							}
						}
					});

				} else if (info.totalCount > 1) {

					currentName = newPath;
					handler.post(new Runnable() {
						@Override
						public void run() {
							totalPanel.setVisibility(View.VISIBLE);
							itemPanel.setVisibility(View.VISIBLE);
							itemProgressBar.setVisibility(View.VISIBLE);
							itemProgressBar.setIndeterminate(false);
							itemPercentView.setVisibility(View.VISIBLE);
							if (!info.sizeKnown) {
								itemPercentView.setVisibility(View.GONE);
								itemProgressBar.setIndeterminate(true);
							}
							if (info.showSize && info.sizeKnown && info.showTimeRemaining) {
								// The multi-item estimate uses the stored totalSize against the
								// report's done size.
								timeRemainingView.setText(formatRemainingTime(totalSize - info.doneSize,
										info.speed));
								timeRemainingPanel.setVisibility(View.VISIBLE);
								speedView.setText(FileSizeFormatter.formatSize(info.speed) + "/s");
							}
						}
					});

					String formattedSize = (useReadableSize ? FileSizeFormatter.formatSize(totalSize)
							: String.valueOf(totalSize));

					String additionalMessage = info.showSize ? context.getString(
							R.string.task_progress_multi_item_message_size, formattedSize) : "";
					setMessages(
							context.getString(R.string.task_progress_message_name, info.title),
							context.getString(R.string.task_progress_multi_item_message, info.totalCount,
									additionalMessage));
				}
			}
		}
	};

	@Override
	protected int getLayoutResId() {
		return R.layout.double_progress;
	}

	public DoubleProgressDialog(Activity activity, String from, String to) {
		super(activity);

		// A Handler built without a looper argument binds to the current thread's looper, so the
		// dialog must be constructed on a thread that has one.
		handler = new Handler() {
			// Shared by both bars: once either size passes Integer.MAX_VALUE it becomes 100 and
			// stays, so every later maximum and progress value is divided by 100 to fit the int
			// range of ProgressBar, e.g. 5,000,000,000 bytes give a maximum of 50,000,000.
			int divisor = 1;

			private void setTextOrSkip(TextView view, String text) {
				if (view != null) {
					view.setText(text);
				}
			}

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					totalProgressBar.setIndeterminate(false);
					if (totalSize > Integer.MAX_VALUE) {
						divisor = 100;
					}
					totalProgressBar.setMax(((int) (totalSize / divisor)));
					break;
				case 4:
					totalProgressBar.setProgress(((int) (totalDone / divisor)));
					// computePercent rounds to two decimals and the cast drops the fraction, e.g.
					// 1 of 3 gives 33.33, shown as 33%.
					totalPercentView.setText(String.valueOf((int) computePercent(totalDone,
							totalSize))
							+ "%");
					break;
				case 5:
					if (overrideMessage != null) {
						messageView.setText(overrideMessage);
					} else {
						messageView.setText(mainMessage);
					}

					if (overrideSubMessage != null) {
						secondaryMessageView.setVisibility(View.VISIBLE);
						secondaryMessageView.setText(overrideSubMessage);
					} else if (subMessage != null && !"".equals(subMessage)) {
						secondaryMessageView.setVisibility(View.VISIBLE);
						secondaryMessageView.setText(subMessage);
					} else {
						secondaryMessageView.setVisibility(View.GONE);
					}

					// Shown after the main message as " : name"; a null name clears it.
					currentMessageView.setText(currentName == null ? null : " : " + currentName);
					break;
				case 6:
					itemPanel.setVisibility(View.GONE);
					break;
				case 7:
					if (itemSize > Integer.MAX_VALUE) {
						divisor = 100;
					}
					itemProgressBar.setMax(((int) (itemSize / divisor)));
					break;
				case 8:
					itemProgressBar.setProgress(((int) (itemDone / divisor)));
					String percent = String.valueOf((int) computePercent(itemDone, itemSize)) + "%";

					itemPercentView.setText(percent);
					break;
				case 9:
					setTextOrSkip(completedCountView, String.valueOf(completedCount));
					// When all items are done the percent is replaced by the done text, in the
					// item view for one item or the total view for several; with both counts at 0
					// the total percent is hidden instead.
					if (completedCount == totalCount) {
						if (totalCount == 1) {
							itemPercentView.setVisibility(View.VISIBLE);
							itemPercentView.setText(R.string.task_waiting_done);
						} else if (totalCount > 1) {
							totalPercentView.setVisibility(View.VISIBLE);
							totalPercentView.setText(R.string.task_waiting_done);
						} else if (totalCount <= 0) {
							totalPercentView.setVisibility(View.GONE);
						}
					}
					break;
				case 10:
					setTextOrSkip(totalCountView, String.valueOf(totalCount));
					break;
				case 11:
					// Resets the view: both bars spin and all texts are cleared, with
					// setTextOrSkip skipping any view that is null.
					totalProgressBar.setIndeterminate(true);
					itemProgressBar.setIndeterminate(true);
					setTextOrSkip(messageView, null);
					setTextOrSkip(currentMessageView, null);
					setTextOrSkip(fromView, null);
					setTextOrSkip(toView, null);
					setTextOrSkip(totalPercentView, null);
					setTextOrSkip(itemPercentView, null);
					setTextOrSkip(completedCountView, null);
					setTextOrSkip(totalCountView, null);
					break;
				case 12:
					String text = null;
					// Null or empty text hides the prompt panel; any other object is shown through
					// String.valueOf.
					if (msg.obj != null) {
						text = String.valueOf(msg.obj);
					}
					if (StringUtils.isEmpty((CharSequence) text)) {
						promptPanel.setVisibility(View.GONE);
					} else {
						promptPanel.setVisibility(View.VISIBLE);
						((TextView) promptPanel.findViewById(R.id.prompt_message)).setText(text);
					}
					break;
				case 13:
					totalProgressBar.setIndeterminate(false);
					itemProgressBar.setIndeterminate(false);
					break;
				}
			}
		};

		this.messageView = (TextView) this.findViewById(R.id.message);
		this.secondaryMessageView = (TextView) this.findViewById(R.id.message_t);
		this.currentMessageView = (TextView) this.findViewById(R.id.curr_message);
		this.fromToPanel = this.findViewById(R.id.from_to_panel);
		this.timeRemainingPanel = this.findViewById(R.id.time_remaining_panel);
		this.timeRemainingView = (TextView) this.findViewById(R.id.time_remaining);
		this.speedView = (TextView) this.findViewById(R.id.speed);

		// A null or empty from or to hides both the value view and its label view.
		if (from != null && !"".equals(from)) {
			fromView = (TextView) this.findViewById(R.id.from);
			fromView.setText(from);
		} else {
			fromView = (TextView) this.findViewById(R.id.from);
			fromView.setVisibility(View.GONE);
			findViewById(R.id.from_).setVisibility(View.GONE);
		}

		if (to != null && !"".equals(to)) {
			toView = (TextView) this.findViewById(R.id.to);
			toView.setText(to);
		} else {
			toView = (TextView) this.findViewById(R.id.to);
			toView.setVisibility(View.GONE);
			findViewById(R.id.to_).setVisibility(View.GONE);
		}

		itemTitleView = (TextView) this.findViewById(R.id.item_progress_title);
		totalTitleView = (TextView) this.findViewById(R.id.total_progress_title);
		totalPercentView = (TextView) this.findViewById(R.id.total_percent);
		totalProgressBar = (ProgressBar) this.findViewById(R.id.total_progress_bar);
		itemPanel = this.findViewById(R.id.item_progress_panel);
		totalPanel = this.findViewById(R.id.total_progress_panel);
		itemPercentView = (TextView) this.findViewById(R.id.item_percent);
		completedCountView = (TextView) this.findViewById(R.id.num_completed);
		totalCountView = (TextView) this.findViewById(R.id.num_total);
		itemProgressBar = (ProgressBar) this.findViewById(R.id.item_progress_bar);
		promptPanel = this.findViewById(R.id.prompt);

		promptCleanerView = (TextView) findViewById(R.id.prompt_cleaner_tv);
		promptCleanerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.cancel();
				}
				if (context instanceof FileExplorerActivity) {
					((FileExplorerActivity) context).openPath("clean://");
				} else {
					Intent intent = new Intent(context, FileExplorerActivity.class);
					intent.setData(Uri.parse("clean://"));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(intent);
					Activity activity = getActivity();
					if (activity != null) {
						activity.finish();
					}
				}
			}
		});
	}

	/**
	 * The strings are read only when message 5 runs, so two quick calls may show only the later
	 * pair.
	 */
	public void setMessages(String mainMessage, String subMessage) {
		this.mainMessage = mainMessage;
		this.subMessage = subMessage;
		this.handler.sendEmptyMessage(5);
	}

	/**
	 * Sends no message, so the override appears only on the next setMessages call.
	 */
	public void setOverrideMessages(String message, String subMessage) {
		this.overrideMessage = message;
		this.overrideSubMessage = subMessage;
	}

	public void setTotalSize(long size) {
		this.totalSize = size;
		this.handler.sendEmptyMessage(1);
	}

	public void setTotalDone(long done) {
		this.totalDone = done;
		this.handler.sendEmptyMessage(4);
	}

	public void setItemSize(long size) {
		this.itemSize = size;
		this.handler.sendEmptyMessage(7);
	}

	public void setItemDone(long done) {
		this.itemDone = done;
		this.handler.sendEmptyMessage(8);
	}

	public void setCompletedCount(int completedCount) {
		this.completedCount = completedCount;
		this.handler.sendEmptyMessage(9);
	}

	/**
	 * The completion check of message 9 runs only from setCompletedCount, so a new total count
	 * alone does not show the done text.
	 */
	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
		this.handler.sendEmptyMessage(10);
	}

	public void setUseReadableSize(boolean useReadableSize) {
		this.useReadableSize = useReadableSize;
	}

	/**
	 * The text goes to the prompt panel through message 12; currentMessageView is filled only from
	 * currentName in message 5.
	 */
	public void setCurrentName(final String text) {
		handler.sendMessage(handler.obtainMessage(12, text));
	}

	/**
	 * This and the following visibility and text methods change views directly rather than through
	 * handler, so callers must be on the thread that owns the views.
	 */
	public void setTimeRemainingVisibility(int visibility) {
		timeRemainingPanel.setVisibility(visibility);
	}

	public void clearTimeRemaining() {
		timeRemainingView.setText("");
		speedView.setText("");
	}

	public void setItemPanelVisibility(final int visibility) {
		itemPanel.setVisibility(visibility);
	}

	public void setTotalPanelVisibility(final int visibility) {
		totalPanel.setVisibility(visibility);
	}

	public void stopIndeterminate() {
		handler.sendEmptyMessage(13);
	}

	public void showPromptCleaner() {
		promptCleanerView.setVisibility(View.VISIBLE);
	}

	public DialogInterface dialog;

	/**
	 * Stores the dialog that the prompt-cleaner click cancels; no listener is registered here.
	 */
	public void setOnCancelListener(DialogInterface dialog) {
		this.dialog = dialog;
	}

	private double computePercent(long progress, long progressMax) {

		// A zero on either side gives 0, which also avoids dividing by zero; otherwise e.g. 512 of
		// 2,048 gives 25.0.
		if (progress != 0 && progressMax != 0) {
			double percent = 0.0f;
			float percentFloat = (float) progress / (float) progressMax * 100;
			try {
				// The BigDecimal keeps the float's binary value and is then rounded half up to two
				// places.
				percent = new BigDecimal(percentFloat).setScale(2, BigDecimal.ROUND_HALF_UP)
						.doubleValue();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return percent;
		} else {
			return 0;
		}
	}

	/**
	 * amt is bytes left and speed is bytes per second, so their quotient is whole seconds,
	 * formatted as hh:mm:ss with hours simply growing past two digits.
	 */
	private String formatRemainingTime(long amt, final int speed) {
		if (amt <= 0) {
			return "00:00:00";
		}

		// A speed of 0 or less shows the computing text rather than dividing by zero.
		if (speed <= 0) {
			return context.getString(R.string.msg_computing);
		}

		amt = amt / speed;

		// Estimates above 15 s are smoothed. The first is stored with the time it was taken, and
		// later calls count down from it by elapsed whole seconds instead of following each new
		// speed sample. After a call that finds 5 or more seconds elapsed, the next call takes a
		// fresh estimate. E.g. a stored 120 s, checked 3 s later with a new value of 140, shows
		// 117.
		if (amt > 15) {
			if (estimateState == -1) {
				remainingEstimate = amt;
				startTime = System.currentTimeMillis();
				estimateState = 0;
			} else if (estimateState < 5) {
				double interval = System.currentTimeMillis() - (double) startTime;
				interval = Math.round(interval / 1000);
				int remaining = (int) (remainingEstimate - interval);
				if (remaining > 0)
					amt = remaining;
				estimateState = (int) interval;
			} else {
				remainingEstimate = amt;
				startTime = System.currentTimeMillis();
				estimateState = 0;
			}
		}

		// E.g. 3,725 s give h 1, m 2 and s 5, shown as 01:02:05.
		int h = (int) (amt / 3600);
		amt -= h * 3600;
		int m = (int) (amt / 60);
		amt -= m * 60;
		int s = (int) (amt);

		return (h < 10 ? "0" + h : h) + ":" + (m < 10 ? "0" + m : m) + ":" + (s < 10 ? "0" + s : s);
	}
}
