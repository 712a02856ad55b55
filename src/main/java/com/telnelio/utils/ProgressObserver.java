/*
 * Routes download progress events to at most one subscriber per module key. A lazily created
 * single instance holds a map from each key to its ProgressSubscriber. The notify methods look up
 * the key and call the matching callback, and do nothing when no subscriber is registered.
 * ModuleDownloadStartTask uses keys of the form courseKey_moduleKey, so subscribers must register
 * under that form to be reached.
 */
package com.telnelio.utils;

import java.util.HashMap;
import java.util.Map;

public class ProgressObserver {

    private static ProgressObserver instance;
    private Map<String, ProgressSubscriber> subscribers;

    private ProgressObserver() {
        subscribers = new HashMap<>();
    }

    public static ProgressObserver getInstance() {
        if (instance == null) {
            instance = new ProgressObserver();
        }
        return instance;
    }

    public void putSubscriber(final String moduleKey, final ProgressSubscriber subscriber) {
        // Registering again under the same key replaces the earlier subscriber.
        subscribers.put(moduleKey, subscriber);
    }

    public void removeSubscriber(final String moduleKey) {
        subscribers.remove(moduleKey);
    }

    public boolean existSubscriber(final String moduleKey) {
        return subscribers.containsKey(moduleKey);
    }

    public void notifyStart(String moduleKey) {
        ProgressSubscriber subscriber = subscribers.get(moduleKey);
        if (subscriber != null) {
            subscriber.onDownloadStart();
        }
    }

    public void notifyProgress(String moduleKey, int total, int progress) {
        ProgressSubscriber subscriber = subscribers.get(moduleKey);
        if (subscriber != null) {
            subscriber.onProgress(total, progress);
        }
    }

    public void notifyFinish(String moduleKey) {
        ProgressSubscriber subscriber = subscribers.get(moduleKey);
        if (subscriber != null) {
            // The subscriber is dropped after finishing, so later events for that key are ignored
            // until something registers again.
            subscriber.onDownloadFinish();
            removeSubscriber(moduleKey);
        }
    }

    public void startProgressTracking(String moduleKey) {
        ProgressSubscriber subscriber = subscribers.get(moduleKey);
        if (subscriber != null) {
            subscriber.startProgressTracking();
        }
    }

    public interface ProgressSubscriber {

        public void onDownloadStart();

        public void onProgress(int totalBytes, int downloadedBytes);

        public void onDownloadFinish();

        public void startProgressTracking();
    }
}
