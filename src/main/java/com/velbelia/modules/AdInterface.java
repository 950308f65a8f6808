package com.velbelia.modules;

/**
 * Ad calls that Java forwards to a registered ad module.
 */
public interface AdInterface {

    enum BannerType {
        BOTTOM,
        TOP,
        FULLSCREEN
    }

    void hideBanner(BannerType aBannerType, String aParameter);

    void loadBanner(BannerType aBannerType, String aParameter);

    void showBanner(BannerType aBannerType, String aParameter);

    void loadVideo(String aParameter);

    void showVideo(String aParameter);

    void requestCoins();

    void showOffersWall();

}
