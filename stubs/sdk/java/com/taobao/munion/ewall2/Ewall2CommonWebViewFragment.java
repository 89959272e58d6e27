// Stand-in for the Taobao munion SDK's web page.
package com.taobao.munion.ewall2;

import android.app.Fragment;

public class Ewall2CommonWebViewFragment extends Fragment {
}
