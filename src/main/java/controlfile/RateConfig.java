/*
 * Loads the rate dialog settings under one encoded key and keeps the last parsed RateConfigData in
 * the public data field. On each successful parse it lets RateDialogHelper reset stored rule state
 * if the scene version changed. getInstance looks the loader up in ModuleRegistry by that same
 * key.
 */
package controlfile;

import com.manager.explorer.pop.app.messagebox.ModuleRegistry;

/**
 * Manages the config of Rate Dialog.
 *
 */
public class RateConfig extends CmsDataLoader {

	public RateConfigData data;

	public RateConfig() {
		super(EncodedKeys.encodedKey13, true);
	}

	@Override
	protected synchronized CmsResult parseResponse(String value, int code, boolean debug) {
		// A parse failure leaves data null, so RateDialogHelper.createRule falls back to its
		// built-in counts until a later parse succeeds.
		ConfigLoader<RateConfigData> parser = new ConfigLoader<>(new RateConfigData());
		try {
			parser.parse(value);
		} catch (Exception e) {
			e.printStackTrace();
			parser.result = null;
		}
		data = parser.result;
		if (data != null) {
			RateDialogHelper.resetIfSceneChanged(data.sceneVersion);
		}
		return data;
	}

	public static RateConfig getInstance() {
		return (RateConfig) ModuleRegistry.getInstance().getHandler(EncodedKeys.encodedKey13);
	}
}
