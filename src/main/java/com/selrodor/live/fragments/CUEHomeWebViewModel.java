/*
 * Keeps the home web screen's current URL, which may be null, and whether the log panel is shown,
 * in a ViewModel, so both values outlive configuration changes for as long as the owning scope
 * lives.
 */
package com.selrodor.live.fragments;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModel;

public final class CUEHomeWebViewModel extends ViewModel {
    @Nullable
    private String currentUrl;
    private boolean isLogVisible;

    @Nullable
    public final String getCurrentUrl() {
        return this.currentUrl;
    }

    public final void setCurrentUrl(@Nullable String currentUrl) {
        this.currentUrl = currentUrl;
    }

    public final boolean isLogVisible() {
        return this.isLogVisible;
    }

    public final void setLogVisible(boolean isLogVisible) {
        this.isLogVisible = isLogVisible;
    }
}
