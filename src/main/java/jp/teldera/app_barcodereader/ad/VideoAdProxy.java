/*
 * Static factories that return one interstitial creator per screen. Each method reads the
 * application-wide adCrash flag at call time. When the flag is set, it returns
 * AdmobInterstitialCreator_empty instead of that screen's own creator, so all placements switch
 * together. Each call builds a new creator, and none are cached.
 */
package jp.teldera.app_barcodereader.ad;

import jp.teldera.app_barcodereader.MyApplication;

public class VideoAdProxy {

    /**
     * ウェブ表示の戻る操作向け広告
     */
    static public VideoAdCreator adCreator_webview_back() {
        VideoAdCreator creator;
        // The flag is read on every call, so a change to adCrash applies to the next creator
        // requested.
        if(MyApplication.getMyApplication().adCrash) {
            creator = new AdmobInterstitialCreator_empty();
        }else {
            creator = new AdmobInterstitialCreator_webview_back();
        }
        return creator;
    }

    /**
     * コメント画面表示向け広告
     */
    static public VideoAdCreator adCreator_aftercomment() {
        VideoAdCreator creator;
        if(MyApplication.getMyApplication().adCrash) {
            creator = new AdmobInterstitialCreator_empty();
        }else {
            creator = new AdmobInterstitialCreator_aftercomment();
        }
        return creator;
    }

    /**
     * 履歴向け広告
     */
    static public VideoAdCreator adCreator_history() {
        VideoAdCreator creator;
        if(MyApplication.getMyApplication().adCrash) {
            creator = new AdmobInterstitialCreator_empty();
        }else {
            creator = new AdmobInterstitialCreator_history();
        }
        return creator;
    }

    /**
     * ポイント消費向け広告
     */
    static public VideoAdCreator adCreator_pointconsume() {
        VideoAdCreator creator;
        if(MyApplication.getMyApplication().adCrash) {
            creator = new AdmobInterstitialCreator_empty();
        }else {
            creator = new AdmobInterstitialCreator_pointcosume();
        }
        return creator;
    }

    /**
     * Creator for the otoku_back placement, with the same adCrash fallback to the empty creator.
     */
    static public VideoAdCreator adCreator_otoku_back() {
        VideoAdCreator creator;
        if(MyApplication.getMyApplication().adCrash) {
            creator = new AdmobInterstitialCreator_empty();
        }else {
            creator = new AdmobInterstitialCreator_otoku_back();
        }
        return creator;
    }

    /**
     * Same adCrash switch as above, for the stamp rally mission screen.
     */
    static public VideoAdCreator adCreator_stamprallymission() {
        VideoAdCreator creator;
        if(MyApplication.getMyApplication().adCrash) {
            creator = new AdmobInterstitialCreator_empty();
        }else {
            creator = new AdmobInterstitialCreator_stamprallymission();
        }
        return creator;
    }

    /**
     * Creator for the scanmission_back placement; under adCrash it also returns the empty creator.
     */
    static public VideoAdCreator adCreator_scanmission_back() {
        VideoAdCreator creator;
        if(MyApplication.getMyApplication().adCrash) {
            creator = new AdmobInterstitialCreator_empty();
        }else {
            creator = new AdmobInterstitialCreator_scanmission_back();
        }
        return creator;
    }

}
