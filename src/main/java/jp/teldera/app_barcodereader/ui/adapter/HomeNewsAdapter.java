/*
 * Supplies home-screen cell layouts to the shared news adapter: view type 1 gets the icon layout,
 * and every other type gets the link layout.
 */
package jp.teldera.app_barcodereader.ui.adapter;

import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.connect.IConnectImageResponseV4;

public class HomeNewsAdapter extends NewsAdapter {

    public HomeNewsAdapter(IConnectImageResponseV4 view, HomeNewsEventListener listener) {
        super(view, listener);
    }

    @Override
    protected int getLayoutId(int viewType) {
        int layoutType;
        switch (viewType) {
            case 1:
                layoutType = R.layout.view_home_news_icon;
                break;
            default:
                layoutType = R.layout.view_home_news_link;
                break;
        }
        return layoutType;
    }
}
