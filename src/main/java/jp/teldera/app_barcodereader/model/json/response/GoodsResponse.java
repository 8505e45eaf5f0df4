/*
 * Plain holder of five public string fields describing one goods item.
 */
package jp.teldera.app_barcodereader.model.json.response;

/**
 * Every field starts null until assigned, since none has an initializer.
 */
public class GoodsResponse{
    // 商品名
    public String goods_name;
    // 評価
    public String score;
    // 口コミ
    public String reviews;
    // 食品成分
    public String compositions;
    // アレルゲン
    public String allergen;


}
