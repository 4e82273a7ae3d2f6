/*
 * Callbacks for media availability, display start, completion of each item, and completion of all
 * items.
 */
package com.normeto.api;

public interface AdCallback {
    void hasAdMedias();

    void startDisplay();

    void adMediaDisplayFinished(Object data);

    boolean allAdMediaDisplayFinished();
}
