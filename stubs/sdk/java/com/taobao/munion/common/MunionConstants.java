// Stand-in for the Taobao munion SDK's settings: no spdy, no webp.
package com.taobao.munion.common;

public class MunionConstants {
    public static boolean useSpdy = false;
    public static boolean useWebp = false;
}
