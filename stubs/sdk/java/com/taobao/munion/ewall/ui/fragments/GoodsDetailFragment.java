// Stand-in for the Taobao munion SDK's goods page.
package com.taobao.munion.ewall.ui.fragments;

import android.app.Fragment;

public class GoodsDetailFragment extends Fragment {
}
