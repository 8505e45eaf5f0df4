package jp.teldera.app_barcodereader.model.json.request;

import java.util.ArrayList;

import jp.teldera.app_barcodereader.model.icon.BaseIconV4;

/**
 * アイコンを問い合わせる
 */
public class IconInquireRequest extends BaseRequest {

    // アイコン情報
    public ArrayList<BaseIconV4> icons;
}
