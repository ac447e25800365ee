package controlfile;

/**
 * The remote setting values.
 */
public class CmsSettingLoader extends JsonConfigLoader {
    public CmsSettingLoader() {
        super(EncodedKeys.CMS_SETTING);
    }
}
