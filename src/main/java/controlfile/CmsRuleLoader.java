package controlfile;

/**
 * The remote display rules.
 */
public class CmsRuleLoader extends JsonConfigLoader {
    public CmsRuleLoader() {
        super(EncodedKeys.CMS_RULE);
    }
}
