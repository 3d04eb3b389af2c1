package app.core.model;

import android.view.View;

import java.util.Date;

/**
 * A loaded banner view kept for reuse, with the time it was loaded.
 */
public class CachedAd {
    public enum AdSource {
        Facebook,
        Admob
    }

    public View view;
    public Date createdAt;
}
