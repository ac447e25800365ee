/*
 * Bottom panel that holds a PopMenuList inside a scroll view, with two indicator views hinting at
 * content above or below. show makes the panel visible, refreshes the scroll view, hides both
 * indicators and clears scrollable. updateScrollState must follow once the panel has been
 * measured: it sets scrollable from the measured heights and shows the bottom indicator. The
 * scroll callbacks move the indicators only while scrollable is true.
 */
package controlfile;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.esclasses.ESScrollView;
import com.manager.explorer.pop.esclasses.ThemedLayoutInflater;
import com.manager.explorer.ui.theme.ThemeManager;

public class ExtraEditPanel
{
	private BottomToolbar           extraEditView;
	private Context                 context;
	private boolean                 expanded;

	private ESScrollView scrollView;
	private LinearLayout panel;
	private View         topPoint;
	private View         bottomPoint;
	private LinearLayout rootView;

	private ThemeManager theme;
	private Drawable    background;
	boolean scrollable = false;

	public ExtraEditPanel(Context c, boolean needResize)
	{
		this.context = c;
		// The needResize flag is kept as expanded and handed to the PopMenuList.
		this.expanded = needResize;
		rootView = (LinearLayout) ThemedLayoutInflater.wrap(context).inflate(R.layout.extra_edit_bottom, null);
		initViews();
	}

	private void initViews()
	{
		theme = ThemeManager.getInstance();
		background = theme.getDrawable2(R.drawable.toolbar_edit_more_bg);
		extraEditView = new PopMenuList(context, expanded);
		scrollView = (ESScrollView) rootView.findViewById(R.id.extra_edit_scroll);
		topPoint = rootView.findViewById(R.id.point_top);
		bottomPoint = rootView.findViewById(R.id.point_bottom);

		scrollView.getView();
		scrollView.setOnScrollListener(new ESScrollView.OnScrollListener()
		{
			@Override
			public void onScrolledToTop()
			{
				// At the top only the lower indicator shows, at the bottom only the upper one, and
				// both show while scrolling in between.
				if(scrollable) {
					topPoint.setVisibility(View.INVISIBLE);
					bottomPoint.setVisibility(View.VISIBLE);
					scrollView.scrollTo(0, 1);
				}
			}

			@Override
			public void onScrolling()
			{
				if(scrollable) {
					topPoint.setVisibility(View.VISIBLE);
					bottomPoint.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onScrolledToBottom()
			{
				if(scrollable) {
					topPoint.setVisibility(View.VISIBLE);
					bottomPoint.setVisibility(View.INVISIBLE);
				}
			}
		});

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
		                                                              LinearLayout.LayoutParams.WRAP_CONTENT);

		panel =  (LinearLayout) rootView.findViewById(R.id.extra_edit_panel);
		// Layouts without an extra_edit_panel view get the menu added straight to the root.
		if (panel != null) {
			panel.addView(extraEditView.getView(), lp);
		} else {
			rootView.addView(extraEditView.getView(), lp);
		}
	}

	public void show(){
		rootView.setVisibility(View.VISIBLE);
		ESScrollView.refresh(scrollView, panel);
		topPoint.setVisibility(View.INVISIBLE);
		bottomPoint.setVisibility(View.INVISIBLE);

		scrollable = false;
	}

	public void updateScrollState(Animation animation){
		// Overflow is the content height minus the visible height: 600 measured against 400
		// visible gives 200, so the panel scrolls. Only the bottom indicator is turned on here.
		int r = panel.getMeasuredHeight() - scrollView.getHeight();
		if (r > 0) {
			scrollable = true;
		} else {
			scrollable = false;
		}

		if (scrollable) {
			bottomPoint.setVisibility(View.VISIBLE);
		}
	}

	public BottomToolbar getPanel()
	{
		return extraEditView;
	}

	public View getView()
	{
		return rootView;
	}
}
