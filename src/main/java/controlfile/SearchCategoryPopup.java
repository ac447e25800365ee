/*
 * A drop-down popup for picking one of six search categories, with an optional advanced entry.
 * setupContent inflates the layout once and sizes the window from the parent view and the measured
 * content. It also fills maps keyed by category, which setSelectedCategory and the shared click
 * listener use to swap each row's normal and selected icons. showDropdown places the window under
 * the anchor view, and subclasses react through onCategoryChanged and onAdvancedClick, which run
 * after the popup is dismissed.
 */
package controlfile;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.esclasses.ThemedLayoutInflater;
import com.manager.explorer.ui.theme.ThemeManager;

import java.util.HashMap;
import java.util.Map;

public class SearchCategoryPopup extends PopupWindow implements View.OnKeyListener {

	private Context context;
	/**
	 * A click sets it to one of all, image, music, video, apk or document; setSelectedCategory
	 * stores any non-null key as given.
	 */
	private String selectedCategory = "all";
	private View anchorView;
	private View parentView;

	/**
	 * Horizontal margin in pixels, taken off the popup width and halved for the left offsets in
	 * showDropdown.
	 */
	private int margin = 6;
	private View contentView;

	/**
	 * Maps each clickable row back to its category key for the shared click listener.
	 */
	private Map<View, String> viewToCategory = new HashMap<View, String>();
	private Map<String, ImageView> categoryIcons = new HashMap<String, ImageView>();
	private Map<String, Integer> categoryIconRes = new HashMap<String, Integer>();
	private Map<String, Integer> categorySelectedIconRes = new HashMap<String, Integer>();
	/**
	 * Holds the same resources as categorySelectedIconRes; getCategoryIcon reads this map and
	 * tints the icon white.
	 */
	private Map<String, Integer> categoryClickIconRes = new HashMap<String, Integer>();

	private Rect anchorRect;
	private View separatorView;
	private LinearLayout advancedContainer;

	public SearchCategoryPopup(Context context, View parentView, View currentView, String selectedCategory) {
		super(context);
		this.context = context;
		setAnchor(currentView);
		setParentView(parentView);
		// The parent view must be set before setupContent, which measures it, and
		// setSelectedCategory must come after, since the icon maps are empty until then.
		setupContent();
		if (selectedCategory != null) {
			setSelectedCategory(selectedCategory);
		}
	}

	public void setSelectedCategory(String selectedCategory) {
		if (this.selectedCategory != null) {
			// The old selection gets its normal icon back; a key with no entry is skipped, so an
			// unknown key changes no icon.
			Integer res = categoryIconRes.get(this.selectedCategory);
			if (res != null) {
				Drawable drawable = ThemeManager.getInstance().getDrawable2(res);
				categoryIcons.get(this.selectedCategory).setImageDrawable(drawable);
			}
		}
		this.selectedCategory = selectedCategory != null ? selectedCategory : "all";
		Integer selectedRes = categorySelectedIconRes.get(this.selectedCategory);
		if (selectedRes != null) {
			categoryIcons.get(this.selectedCategory).setImageDrawable(ThemeManager.getInstance().getDrawable2(selectedRes));
		}
	}

	private void setupContent() {
		setWindowLayoutMode(0, 0);

		// anchorRect is still null here, so it is computed from parentView.
		anchorRect = getAnchorRect(parentView);
		// A parent spanning x 0 to 720 gives a popup 714 pixels wide.
		setWidth(anchorRect.right - anchorRect.left - margin);
		setAnimationStyle(R.style.Animation_longclick_menu);
		View content = ThemedLayoutInflater.wrap(context).inflate(R.layout.search_category, null);
		contentView = content.findViewById(R.id.content_mutiwindow);
		// Measuring with UNSPECIFIED gives the content its natural height, which becomes the
		// window height; the visibility setters below repeat this so the window follows rows being
		// shown or hidden.
		contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		setHeight(contentView.getMeasuredHeight());
		setContentView(content);
		setBackgroundDrawable(context.getResources().getDrawable(R.drawable.blank));

		ImageView bgLeft = (ImageView) contentView.findViewById(R.id.muti_window_bg_left);
		ImageView bgMiddle = (ImageView) contentView.findViewById(R.id.muti_window_bg_middle);
		ImageView bgRight = (ImageView) contentView.findViewById(R.id.muti_window_bg_right);

		bgLeft.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.search_category_bg_left));
		bgMiddle.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.search_category_bg_middle));
		bgRight.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.search_category_bg_right));

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
		// -1 is RelativeLayout.TRUE, pinning the content to the top of its parent.
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);

		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both lookups expect the old and new keys to be among the six registered below;
				// the old icon is reset before selectedCategory is replaced.
				ImageView icon = categoryIcons.get(selectedCategory);
				icon.setImageDrawable(ThemeManager.getInstance().getDrawable2(categoryIconRes.get(selectedCategory).intValue()));
				selectedCategory = viewToCategory.get(v);
				icon = categoryIcons.get(selectedCategory);
				icon.setImageDrawable(ThemeManager.getInstance().getDrawable2(categorySelectedIconRes.get(selectedCategory).intValue()));
				// The popup is already dismissed when the subclass hook receives the new key.
				dismiss();
				onCategoryChanged(selectedCategory);
			}
		};

		// All
		LinearLayout categoryAll = (LinearLayout) contentView.findViewById(R.id.search_category_all_container);
		categoryAll.setOnClickListener(listener);
		viewToCategory.put(categoryAll, "all");
		ImageView img = (ImageView) categoryAll.findViewById(R.id.search_category_all);
		categoryIcons.put("all", img);
		categoryIconRes.put("all", R.drawable.search_category_all);
		categorySelectedIconRes.put("all", R.drawable.search_category_all_click);
		categoryClickIconRes.put("all", R.drawable.search_category_all_click);

		// Images
		LinearLayout categoryImg = (LinearLayout) contentView.findViewById(R.id.search_category_image_container);
		categoryImg.setOnClickListener(listener);
		viewToCategory.put(categoryImg, "image");
		img = (ImageView) categoryImg.findViewById(R.id.search_category_image);
		categoryIcons.put("image", img);
		categoryIconRes.put("image", R.drawable.search_category_image);
		categorySelectedIconRes.put("image", R.drawable.search_category_image_click);
		categoryClickIconRes.put("image", R.drawable.search_category_image_click);

		// Music
		LinearLayout categoryMusic = (LinearLayout) contentView.findViewById(R.id.search_category_music_container);
		categoryMusic.setOnClickListener(listener);
		viewToCategory.put(categoryMusic, "music");
		img = (ImageView) categoryMusic.findViewById(R.id.search_category_music);
		categoryIcons.put("music", img);
		categoryIconRes.put("music", R.drawable.search_category_music);
		categorySelectedIconRes.put("music", R.drawable.search_category_music_click);
		categoryClickIconRes.put("music", R.drawable.search_category_music_click);

		// Video
		LinearLayout categoryVideo = (LinearLayout) contentView.findViewById(R.id.search_category_video_container);
		categoryVideo.setOnClickListener(listener);
		viewToCategory.put(categoryVideo, "video");
		img = (ImageView) categoryVideo.findViewById(R.id.search_category_video);
		categoryIcons.put("video", img);
		categoryIconRes.put("video", R.drawable.search_category_video);
		categorySelectedIconRes.put("video", R.drawable.search_category_video_click);
		categoryClickIconRes.put("video", R.drawable.search_category_video_click);

		// APK
		LinearLayout categoryApk = (LinearLayout) contentView.findViewById(R.id.search_category_apk_container);
		categoryApk.setOnClickListener(listener);
		viewToCategory.put(categoryApk, "apk");
		img = (ImageView) categoryApk.findViewById(R.id.search_category_apk);
		categoryIcons.put("apk", img);
		categoryIconRes.put("apk", R.drawable.search_category_apk);
		categorySelectedIconRes.put("apk", R.drawable.search_category_apk_click);
		categoryClickIconRes.put("apk", R.drawable.search_category_apk_click);

		// Document
		LinearLayout categoryBook = (LinearLayout) contentView.findViewById(R.id.search_category_book_container);
		categoryBook.setOnClickListener(listener);
		viewToCategory.put(categoryBook, "document");
		img = (ImageView) categoryBook.findViewById(R.id.search_category_book);
		categoryIcons.put("document", img);
		categoryIconRes.put("document", R.drawable.search_category_book);
		categorySelectedIconRes.put("document", R.drawable.search_category_book_click);
		categoryClickIconRes.put("document", R.drawable.search_category_book_click);

		separatorView = contentView.findViewById(R.id.search_separator);

		advancedContainer = (LinearLayout) contentView.findViewById(R.id.search_advanced);
		advancedContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				onAdvancedClick();
			}
		});

		setFocusable(true);
	}

	private void setAnchor(View anchor) {
		this.anchorView = anchor;
	}

	public void setParentView(View parentView) {
		this.parentView = parentView;
	}

	private Rect getAnchorRect(View view) {
		// Computed once and cached, so later calls return the first rectangle even if the view has
		// moved.
		if (anchorRect == null) {
			anchorRect = new Rect();
			int[] pos = new int[2];
			view.getLocationInWindow(pos);
			// The view's window position plus its measured size, so the view must already have
			// been measured.
			anchorRect = new Rect(pos[0], pos[1], pos[0] + view.getMeasuredWidth(), pos[1] + view.getMeasuredHeight());
		}
		return anchorRect;
	}

	public void showDropdown() {
		int[] locationResult = new int[2];
		anchorView.getLocationInWindow(locationResult);
		int anchorLeft = locationResult[0];
		parentView.getLocationInWindow(locationResult);
		// offset is how far the anchor sits right of the parent's left edge, both in window
		// coordinates.
		int offset = anchorLeft - locationResult[0];
		// Example: anchor at x 100, parent at x 0, anchor 60 wide and a middle background 20 wide
		// give offset 100, leftWidth 140, dividerWidth 10 and a left piece of 140 - 10 - 3 = 127,
		// which centres the middle piece two thirds of the way across the anchor.
		int leftWidth = offset + anchorView.getWidth() * 2 / 3;
		int dividerWidth = context.getResources().getDrawable(R.drawable.search_category_bg_middle).getIntrinsicWidth() / 2;
		ImageView left = (ImageView) contentView.findViewById(R.id.muti_window_bg_left);
		left.getLayoutParams().width = leftWidth - dividerWidth - margin / 2;
		// Shifting left by offset minus half the margin puts the popup's left edge 3 pixels inside
		// the parent's; with the width cut by the full margin, the popup sits centred across the
		// parent, 12 pixels below the anchor.
		showAsDropDown(anchorView, -(offset - margin / 2), 12);
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Back closes the popup and consumes the event; every other key is passed on.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dismiss();
			return true;
		}
		return false;
	}

	public Drawable getCategoryIcon(String category) {
		if (category == null) {
			category = "all";
		}
		// null maps to all; any other key must be one of the six, since a missing entry throws
		// when unboxed to int.
		int res = categoryClickIconRes.get(category);
		return ThemeManager.getInstance().tintResourceDrawable(res, R.color.white);
	}

	public void setAdvancedVisibility(int visibility) {
		advancedContainer.setVisibility(visibility);
		contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		setHeight(contentView.getMeasuredHeight());
	}

	public void setCategoryTitleVisibility(int visibility) {
		contentView.findViewById(R.id.title).setVisibility(visibility);
		contentView.findViewById(R.id.search_category).setVisibility(visibility);
		contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		setHeight(contentView.getMeasuredHeight());
	}

	public void setSeparatorVisibility(int visibility) {
		separatorView.setVisibility(visibility);
		contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		setHeight(contentView.getMeasuredHeight());
	}

	// Hook for subclasses, called after the popup is dismissed from the advanced entry.
	protected void onAdvancedClick() {

	}

	// Hook for subclasses, called with the newly selected category key.
	protected void onCategoryChanged(String category) {

	}

}
