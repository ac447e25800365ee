package controlfile;

/**
 * The general remote-config entry.
 */
public class CmsConfigLoader extends JsonConfigLoader {
    public CmsConfigLoader() {
        super(EncodedKeys.CMS_CONFIG);
    }
}
