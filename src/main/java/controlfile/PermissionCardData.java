package controlfile;

import org.json.JSONObject;

/**
 * A "permission" card: asks for a permission the app lacks; its action leads to where it is
 * granted.
 */
public class PermissionCardData extends FunctionCardData {

    public PermissionCardData(String source, JSONObject jsonObject) {
        super(source, jsonObject);
    }
}
