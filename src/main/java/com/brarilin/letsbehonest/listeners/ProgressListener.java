/*
 * Paired callbacks for the start and finish of work, each carrying a debug tag.
 */
package com.brarilin.letsbehonest.listeners;

public interface ProgressListener {

    void onProgressStart(String debugTAG);
    void onProgressFinish(String debugTAG);
}
