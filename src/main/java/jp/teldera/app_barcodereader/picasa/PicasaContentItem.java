package jp.teldera.app_barcodereader.picasa;

/**
 * Picasa RSS の media:content 要素の属性 (文字列のまま)
 */
public class PicasaContentItem {
	private String height;
	private String width;
	private String medium;
	private String type;
	private String url;

	public void setHeight(String height) {
		this.height = height;
	}
	public void setWidth(String width) {
		this.width = width;
	}
	public void setMedium(String medium) {
		this.medium = medium;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
