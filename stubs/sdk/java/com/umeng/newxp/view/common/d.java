// Stand-in for the Umeng ad SDK's view that follows the orientation.
package com.umeng.newxp.view.common;

public interface d {
    void a(int orientation);
}
