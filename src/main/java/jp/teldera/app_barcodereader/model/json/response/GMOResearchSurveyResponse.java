package jp.teldera.app_barcodereader.model.json.response;

/**
 * Field names use underscores to match the JSON keys exactly; renaming one breaks binding. Dates
 * and timestamps stay strings as received.
 */
public class GMOResearchSurveyResponse{
	/** リサーチID */
	public String research_id;
	
	/** エンキューID */
	public String enq_id;
	
	/** ポイント */
	public int point_min;
	
	/** 最大ポイント */
	public int point_max;
	
	/** 回答時間 */
	public int loi;
	
	/** アンケートURL */
	public String survey_url;
	
	/** オーナーフラグ */
	public String own_flag;
	
	/** ポイントタイプ */
	public String point_type;
	
	/** アンケート開始日付 */
	public String survey_start_date_jst;
	
	/** アンケート開始タイムスタンプ */
	public String survey_start_date_timestamp;
	
	/** アンケートステータス */
	public String survey_status;
	
	/** オプティマイズデバイス */
	public String optimize_device;
	
	/** プロモーションタイプ */
	public String promotion_type;
	
	/** GMOのタイトル  */
	public String title;
	
	/** 表示用ポイント */
	public String point_for_display;
	
	/** ページコメント */
	public String page_comment;
}
