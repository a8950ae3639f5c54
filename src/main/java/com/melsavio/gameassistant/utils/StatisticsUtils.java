/*
 * Forwards the Me tab's update and rate clicks to the matching StatsReporter calls and adds no
 * logic of its own.
 */
package com.melsavio.gameassistant.utils;

/**
 * The Me tab's analytics events, handed on to StatsReporter.
 */
public class StatisticsUtils {

    public static void onUpdateClick() {
        StatsReporter.reportCheckUpdate();
    }

    public static void onEvaluateClick() {
        StatsReporter.reportEnterCommentPage();
    }
}
