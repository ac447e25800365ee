/*
 * Popup menu for the audio player, driven by an AudioPresenter that initComponents builds around
 * the hosting PopAudioPlayer; any other context type is rejected. Item names, the item map and
 * resource loading all come from that presenter. Selecting an item stores the position in the
 * presenter and then rebuilds the menu from its names.
 */
package controlfile;

import android.app.Activity;
import android.widget.LinearLayout;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.app.PopAudioPlayer;

import java.util.Map;

public class AudioPopupView extends BasePopupView
{
	private PopAudioPlayer  audioPlayer;
	private AudioPresenter presenter;

	public AudioPopupView(Activity activity, boolean needResize, LinearLayout anchor)
	{
		super(activity, needResize);
		setupMenu();
	}

	protected void setupMenu()
	{
		loadResources();
		setItemTextColor(R.color.white);
	}

	public void refresh()
	{
		setMenuItems(presenter.getItemNames());
	}

	@Override
	protected void initComponents()
	{
		if (!(context instanceof PopAudioPlayer))
		{
			throw new IllegalArgumentException("Need PopAudioPlayer as the first argument");
		}
		audioPlayer = (PopAudioPlayer) context;
		presenter = new AudioPresenter(audioPlayer);
		presenter.initialize();
	}

	@Override
	protected Map<String, MenuEntry> getItemMap()
	{
		return presenter.getItemMap();
	}

	private void loadResources()
	{
		presenter.loadResources();
	}

	public void selectItem(int pos)
	{
		presenter.setSelection(pos);
		refresh();
	}
}
