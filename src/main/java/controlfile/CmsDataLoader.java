/*
 * Base class for loaders that turn a configuration response stored under cacheKey into a
 * CmsResult. In loadData, CmsDataCenter delivers the response through a callback, the subclass
 * parses it on a background thread, and processResult and listener notification then run on the UI
 * thread. fetchSync returns loadCached's result if there is one; otherwise it reads
 * CmsDataCenter.getData directly and saves a non-empty response to CmsPrefStore. On both paths an
 * empty response falls back to getDefaultValue with source 3 instead of 2, and nothing is parsed
 * if that is empty too.
 */
package controlfile;

import android.text.TextUtils;

import com.manager.explorer.pop.utils.DeviceChecker;
import com.manager.explorer.util.BackgroundExecutor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class CmsDataLoader {
    private String cacheKey;
    private boolean cacheable;

    /**
     * CopyOnWriteArrayList lets notifyListeners iterate while other threads add or remove
     * listeners, without a ConcurrentModificationException.
     */
    private final List<CmsResultListener> listeners = new CopyOnWriteArrayList<>();

    public CmsDataLoader(String cacheKey) {
        this(cacheKey, false);
    }

    public CmsDataLoader(String cacheKey, boolean cache) {
        this.cacheKey = cacheKey;
        this.cacheable = cache;
    }

    public final void loadData() {
        CmsDataCenter.requestData(cacheKey, new CmsDataCenter.DataCallback() {
            @Override
            public void onDataArrive(String cacheKey, final String response) {
                // Responses delivered for any other key are ignored.
                if (CmsDataLoader.this.cacheKey.equals(cacheKey)) {
                    // 2：拉取到的数据，3：默认数据
                    int source = 2;
                    String responseValue = response;
                    if (TextUtils.isEmpty(response)) {
                        responseValue = CmsDataLoader.this.getDefaultValue();
                        source = 3;
                    }

                    if (!TextUtils.isEmpty(responseValue)) {
                        final int s = source;
                        final String r = responseValue;
                        // Parsing runs off the UI thread. The last argument, false, marks this
                        // asynchronous path to parseResponse, while fetchSync passes true.
                        BackgroundExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                final CmsResult result = CmsDataLoader.this.parseResponse(r, s, false);
                                BackgroundExecutor.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        CmsResult processed = processResult(result);
                                        notifyListeners(processed);
                                        // Success is reported from the raw parse result, not the
                                        // processed one, and only when that result carries a
                                        // cmsName.
                                        if (result != null && result.cmsName != null) {
                                            CmsPullReporter.reportPullSuccess(result.cmsName);
                                        }
                                    }
                                });
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Returns on the calling thread and notifies no listeners. A non-null result from loadCached
     * is returned as is and skips processResult.
     */
    public final CmsResult fetchSync() {
        if (TextUtils.isEmpty(cacheKey)) {
            return null;
        }

        // 2：拉取到的数据，3：默认数据
        int source = 2;

        CmsResult result = loadCached();
        if (result != null) {
            return result;
        }

        String response = CmsDataCenter.getData(cacheKey);
        if (TextUtils.isEmpty(response)) {
            response = getDefaultValue();
            source = 3;
        } else {
            // Only fetched responses are handed to CmsPrefStore, never default values. putValue
            // itself stores nothing unless its marker file was present.
            CmsPrefStore.getInstance().putValue(cacheKey, response);
        }

        if (!TextUtils.isEmpty(response)) {
            result = parseResponse(response, source, true);
            // Here processResult runs on the caller's thread, unlike loadData, where it runs on
            // the UI thread.
            result = processResult(result);
            return result;
        }

        return null;
    }

    public boolean isCacheable() {
        return cacheable;
    }

    public void reset() { }

    protected void onError(Exception e) {
        e.printStackTrace();
    }

    protected abstract CmsResult parseResponse(String response, int source, boolean result);

    protected CmsResult processResult(CmsResult result) {
        return result;
    }

    protected String getDefaultValue() {
        return null;
    }

    protected CmsResult loadCached() {
        return null;
    }

    /**
     * updateTs is taken as a number of days and converted to milliseconds before the DeviceChecker
     * check. For example, 2 becomes 2 × 86,400,000 = 172,800,000 ms. The arithmetic is done in
     * long because updateTs is long. A value of -1 always counts as expired.
     */
    protected boolean isExpired(long updateTs) {
        return (updateTs == -1) || DeviceChecker.isTimeElapsed(updateTs * 24 * 3600 * 1000);
    }


    /**
     * Adding a listener that is already registered does nothing, so each listener receives a
     * result once per notification.
     */
    public void addListener(CmsResultListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(CmsResultListener listener) {
        listeners.remove(listener);
    }

    public void notifyListeners(CmsResult result) {
        for (CmsResultListener l : listeners) {
            l.onResult(result);
        }
    }
}
