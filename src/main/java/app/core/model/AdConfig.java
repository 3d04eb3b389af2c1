package app.core.model;

/**
 * One banner source to try: whether ads are on, whether it is the user's own ad, and its type
 * (AdmobAd, FacebookAd or WellaRenAd).
 */
public class AdConfig {
    public boolean enabled;
    public Boolean userAd;
    public String adType;
}
