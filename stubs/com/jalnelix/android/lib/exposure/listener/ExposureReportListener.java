package com.jalnelix.android.lib.exposure.listener;

/**
 * Stand-in for the platform exposure-tracking hook (not served by any registry): told which list
 * positions are visible when a report is due.
 */
public interface ExposureReportListener {
    void triggerReport(int firstVisibleItem, int lastVisibleItem);
}
