package com.hi.security.function.applock.model.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The lockable apps of the device, as loaded by AppLockState.
 */
public class LockerGroup {
    private final List<LockerItem> items = new ArrayList<LockerItem>();

    public List<LockerItem> getItems() {
        return items;
    }
}
