// Stand-in for com.chauthai.swipereveallayout.ViewBinderHelper (not served by any registry): keeps each row's
// open/closed state by key across recycling; only bind, closeLayout and setOpenOnlyOne.
package com.chauthai.swipereveallayout;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ViewBinderHelper {

    private final Set<String> openKeys = new HashSet<>();
    private final Map<String, SwipeRevealLayout> layouts = new HashMap<>();
    private boolean openOnlyOne;

    public void bind(final SwipeRevealLayout layout, final String id) {
        layouts.values().remove(layout);
        layouts.put(id, layout);
        layout.stateListener = new SwipeRevealLayout.OnStateListener() {
            @Override
            public void onStateChanged(boolean open) {
                if (!open) {
                    openKeys.remove(id);
                    return;
                }
                if (openOnlyOne) {
                    for (String key : new HashSet<>(openKeys)) {
                        if (!key.equals(id)) closeLayout(key);
                    }
                }
                openKeys.add(id);
            }
        };
        if (openKeys.contains(id)) layout.open(false);
        else layout.close(false);
    }

    public void closeLayout(String id) {
        openKeys.remove(id);
        SwipeRevealLayout layout = layouts.get(id);
        if (layout != null) layout.close(true);
    }

    public void setOpenOnlyOne(boolean openOnlyOne) {
        this.openOnlyOne = openOnlyOne;
    }
}
