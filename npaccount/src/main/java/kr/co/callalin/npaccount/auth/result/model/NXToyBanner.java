/*
 * A field-only banner record: imgLandURL is where a click on the image leads and landURL where the
 * work-on button leads, and NXBannerManager chooses between them.
 */
package kr.co.callalin.npaccount.auth.result.model;

/**
 * A promotion banner as the server sends it: its page or image, where a click on it leads, and its
 * work-on button (landType 2: no button).
 */
public class NXToyBanner {
    public int sn;
    public String imgURL;
    public int imgLandType;
    public String imgLandURL;
    public String buttonText;
    public int landType;
    public String landURL;
}
