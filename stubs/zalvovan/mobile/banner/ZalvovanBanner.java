/*
 * Stand-in for the ad banner (an ad service, not rebuilt): a plain View that keeps the settings it
 * is given and, on loadBanner, shows the first image given as a placeholder. No ad is fetched.
 */
package zalvovan.mobile.banner;

import android.content.Context;
import android.widget.ImageView;

public class ZalvovanBanner extends ImageView {
    private final String serviceCode;
    private int bannerImage;
    private int bookmarkImage;
    private int bannerType;
    private int bookmarkButtonType;
    private int bookmarkButtonPadding;
    private int bannerShowTime;

    public ZalvovanBanner(Context context, String serviceCode) {
        super(context);
        this.serviceCode = serviceCode;
    }

    public void setBookmarkButtonImage(int bannerImage, int bookmarkImage) {
        this.bannerImage = bannerImage;
        this.bookmarkImage = bookmarkImage;
    }

    public void setBannerType(int bannerType) {
        this.bannerType = bannerType;
    }

    public void setBookmarkButtonType(int bookmarkButtonType) {
        this.bookmarkButtonType = bookmarkButtonType;
    }

    public void setBookmarkButtonPadding(int padding) {
        this.bookmarkButtonPadding = padding;
    }

    public void setBannerShowTime(int bannerShowTime) {
        this.bannerShowTime = bannerShowTime;
    }

    public void loadBanner() {
        setPadding(bookmarkButtonPadding, bookmarkButtonPadding, bookmarkButtonPadding, bookmarkButtonPadding);
        setImageResource(bannerImage);
    }
}
