/*
 * Turns screen names into tracking request paths and hands them to a background TrackTask, which
 * start creates and stop ends. Each path is built from three parts: the app and unique ids read in
 * the constructor, the track id read at start, and the previous screen name, so successive screens
 * form a chain. Calling track before start throws.
 */
package jp.co.galterix.android.tracking;

import jp.co.galterix.android.TrackingConfig;
import jp.co.galterix.android.Tracker2;
import jp.co.galterix.android.StringUtils;

/**
 * 画面トラッカーです.
 */
public final class PageTracker implements Tracker2 {
    private TrackTask mTrackTask = null;
    private String mTrackId = null;
    private String mAppId = null;
    private String mUniq = null;
    private TrackingConfig mConfig = null;
    /**
     * Holds the last screen name given to track. It is empty until the first call, so the first
     * path carries an empty _pre_xtrack.
     */
    private String mPreviousTrack;

    public PageTracker(TrackingConfig config) {
        mConfig = config;
        mPreviousTrack = "";
        mAppId = config.getAppId();
        mUniq = config.getUniqueId();
    }

    private String buildUrl(String trackId, String track, String previousTrack) {
        return StringUtils.format("/p/track?_app={0}&_xtid={1}&_xuniq={2}&_xtrack={3}&_pre_xtrack={4}",
                new String[] {
                    mAppId, trackId, mUniq, track, previousTrack
                });
    }

    /**
     * トラッキングタスクを開始します. 既に開始済みのタスクがあれば停止してから新しく開始します.
     * @see PageTracker#stop()
     */
    public final void start() {
        mTrackId = mConfig.getTrackId();

        if (mTrackTask != null) {
            mTrackTask.stopTask();
        }

        mTrackTask = new TrackTask(mConfig.getContext());
        mTrackTask.execute();
    }

    /**
     * トラッキングを行います. 設定でトラッキングが有効な場合のみタスクに渡します.
     * @param track 画面名
     */
    public final void track(String track) {
        if (mTrackId == null) {
            throw new IllegalStateException("tracking task is not started.");
        }

        String log = buildUrl(mTrackId, track, mPreviousTrack);
        // This is updated before the enabled check, so the chain holds even while tracking is off:
        // track("A") then track("B") makes B's path carry A as its previous screen.
        mPreviousTrack = track;

        if (mConfig.isTrackingEnabled()) {
            mTrackTask.enqueue(log);
        }
    }

    /**
     * トラッキングタスクを停止します.
     */
    public final void stop() {
        mTrackTask.stopTask();
        mTrackTask = null;
        mTrackId = null;
    }

    private String getTrackId() {
        return mTrackId;
    }
}
