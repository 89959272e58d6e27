// Stand-in for the Umeng ad SDK's lazily counted view.
package com.umeng.newxp.view.common;

public interface c {
    void a();
}
