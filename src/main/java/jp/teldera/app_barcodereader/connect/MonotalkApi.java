/*
 * Declares a Retrofit endpoint that looks up goods by JAN code and returns a GoodsResponse.
 */
package jp.teldera.app_barcodereader.connect;

import jp.teldera.app_barcodereader.model.json.response.GoodsResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface MonotalkApi {

    @GET("/api/get_goods_name_v2")
    Call<GoodsResponse> getGoods(@Query("jancode") String jancode);
}
