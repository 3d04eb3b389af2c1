package com.wellaren.metadata;

/**
 * Ad settings read by BannerAdManager.
 */
public class MetadataAppSync {
    /**
     * The User* fields serve UserAdAllocation percent of banners, and the Vendor* fields serve the
     * rest.
     */
    public boolean IsValid;
    public boolean IsShowAd;
    /** Percent of banners that use the user's ad ids rather than the vendor's. */
    public Integer UserAdAllocation;
    public String UserAdType;
    public String UserAdmobIdBanner;
    public String UserFacebookAdId;
    public String VendorAdType;
    public String VendorAdmobIdBanner;
    public String VendorFacebookAdId;
    public String VendorWellaRenAdBannerUri;
    public String VendorWellaRenAdClickUri;
}
