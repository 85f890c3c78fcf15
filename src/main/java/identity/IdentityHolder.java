/*
 * Pairs a required non-empty id with a list of ids; any list is accepted, including null.
 */
package identity;

import android.text.TextUtils;

import java.util.List;

public class IdentityHolder {

    public String id;
    public List<String> ids;

    public IdentityHolder(String id, List<String> ids) {
        // A null or empty id throws a RuntimeException, so no holder ever exists without an id.
        if (TextUtils.isEmpty(id)) {
            throw new RuntimeException("bad params");
        }
        this.id = id;
        this.ids = ids;
    }


}
