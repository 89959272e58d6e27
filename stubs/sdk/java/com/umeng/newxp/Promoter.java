// Stand-in for the Umeng ad SDK's promoted item.
package com.umeng.newxp;

public class Promoter {
    public int image_type = 0;
}
