/*
 * Holds ad settings in eight private fields, each written and read only through its own setter and
 * getter. Nothing checks the values, and unset fields keep Java defaults: 0 for the ints and null
 * for the strings. toString joins every field into one line and puts each value in single quotes,
 * the int ones as well.
 */
package unnamed;

/**
 * Model class for the ads settings.
 */
public class AdsOut {

    /**
     * An int flag. It reads 0 until setIsAdsShow is called.
     */
    private int is_ads_show;
    /**
     * An int returned by getAds. No range is checked.
     */
    private int ads;
    private String ads_type;
    private String ads_of;
    private String ads_package_show;
    /**
     * An int with no unit fixed by this class. Callers must agree on how to read it.
     */
    private int timeout_show;
    /**
     * Stored as given, with no format check, and returned unchanged by getAdsAppId.
     */
    private String ads_app_id;
    private String ads_unit_id;

    public int getTimeoutShow() {
        return timeout_show;
    }
    public void setTimeoutShow(int timeout_show) {
        this.timeout_show = timeout_show;
    }

    public void setAdsType(String ads_type) {
        this.ads_type = ads_type;
    }

    public int getIsAdsShow() {
        return is_ads_show;
    }

    public void setIsAdsShow(int is_ads_show) {
        this.is_ads_show = is_ads_show;
    }

    public void setAdsOf(String ads_of) {
        this.ads_of = ads_of;
    }

    public int getAds() {
        return ads;
    }

    public void setAds(int ads) {
        this.ads = ads;
    }

    public void setAdsPackageShow(String ads_package_show) {
        this.ads_package_show = ads_package_show;
    }

    public String getAdsType() {
        return ads_type;
    }

    public void setAdsAppId(String ads_app_id) {
        this.ads_app_id = ads_app_id;
    }

    public String getAdsOf() {
        return ads_of;
    }

    public void setAdsUnitId(String ads_unit_id) {
        this.ads_unit_id = ads_unit_id;
    }

    public String getAdsPackageShow() {
        return ads_package_show;
    }

    public String getAdsAppId() {
        return ads_app_id;
    }

    public String getAdsUnitId() {
        return ads_unit_id;
    }

    @Override
    public String toString() {
        // For example, with only ads set to 2, the string contains ads='2' and ads_type='null'.
        return "AdsOut{" +
                "is_ads_show='" + is_ads_show + '\'' +
                ", ads='" + ads + '\'' +
                ", ads_type='" + ads_type + '\'' +
                ", ads_of='" + ads_of + '\'' +
                ", ads_package_show='" + ads_package_show + '\'' +
                ", timeout_show='" + timeout_show + '\'' +
                ", ads_app_id='" + ads_app_id + '\'' +
                ", ads_unit_id='" + ads_unit_id + '\'' +
                '}';
    }
}
