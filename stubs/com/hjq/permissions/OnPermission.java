// Stand-in for the XXPermissions library (not served): the result of XXPermissions.request.
package com.hjq.permissions;

import java.util.List;

public interface OnPermission {
    /** Some or all were granted; isAll when every requested permission was. */
    void hasPermission(List<String> granted, boolean isAll);

    /** Some were denied; quick when one of them was denied for good ("don't ask again"). */
    void noPermission(List<String> denied, boolean quick);
}
