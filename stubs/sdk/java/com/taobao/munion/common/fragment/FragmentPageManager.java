// Stand-in for the Taobao munion SDK's page stack: it keeps the pages pushed, with their arguments.
package com.taobao.munion.common.fragment;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class FragmentPageManager {
    private static final FragmentPageManager instance = new FragmentPageManager();
    private final List<String> pages = new ArrayList<String>();
    private final List<Bundle> arguments = new ArrayList<Bundle>();

    public static FragmentPageManager getInstance() {
        return instance;
    }

    public void pushPage(String fragmentClassName, Bundle args) {
        pages.add(fragmentClassName);
        arguments.add(args);
    }

    public String getTopPage() {
        return pages.isEmpty() ? null : pages.get(pages.size() - 1);
    }

    public Bundle getTopArguments() {
        return arguments.isEmpty() ? null : arguments.get(arguments.size() - 1);
    }
}
