/*
 * Request body carrying a list of BaseIconV4 icons plus the base diagnostics.
 */
package jp.teldera.app_barcodereader.model.json.request;

import java.util.ArrayList;

import jp.teldera.app_barcodereader.model.icon.BaseIconV4;

public class IconRequestV4 extends BaseRequest {
    public ArrayList<BaseIconV4> icons;
}
