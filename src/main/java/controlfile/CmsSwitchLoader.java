package controlfile;

/**
 * The remote feature switches.
 */
public class CmsSwitchLoader extends JsonConfigLoader {
    public CmsSwitchLoader() {
        super(EncodedKeys.CMS_SWITCH);
    }
}
