/*
 * Hands the JSON config loader its key for the remote options entry.
 */
package controlfile;

/**
 * The remote options.
 */
public class CmsOptionLoader extends JsonConfigLoader {
    public CmsOptionLoader() {
        super(EncodedKeys.CMS_OPTION);
    }
}
