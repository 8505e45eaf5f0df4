/*
 * Holds one item parsed from a Picasa RSS feed: its media title, its content element and the
 * gphoto fields. The setters for width, height, size and version take raw text and convert it with
 * Integer.parseInt, so empty or non-numeric text throws NumberFormatException. The other fields
 * store strings as given.
 */
package jp.teldera.app_barcodereader.picasa;

public class PicasaItem {
	//RSS
	private String media_title;
	private PicasaContentItem media_content;
	//RSSgphoto
	private String gphoto_id;
	private int gphoto_width;
	private int gphoto_height;
	private String gphoto_timestamp;
	private int gphoto_size;
	private int gphoto_version;
	private String gphoto_access;

	public String getMedia_title() {
		return media_title;
	}
	public void setMedia_title(String media_title) {
		this.media_title = media_title;
	}
	public PicasaContentItem getMedia_content() {
		return media_content;
	}
	public void setMedia_content(PicasaContentItem media_content) {
		this.media_content = media_content;
	}
	public String getGphoto_id() {
		return gphoto_id;
	}
	public void setGphoto_id(String gphoto_id) {
		this.gphoto_id = gphoto_id;
	}
	public int getGphoto_width() {
		return gphoto_width;
	}
	/**
	 * Takes a String rather than an int so the parser can pass nextText() straight in. A value
	 * beyond int range also throws.
	 */
	public void setGphoto_width(String gphoto_width) {
		this.gphoto_width = Integer.parseInt(gphoto_width);
	}
	public int getGphoto_height() {
		return gphoto_height;
	}
	public void setGphoto_height(String gphoto_height) {
		this.gphoto_height = Integer.parseInt(gphoto_height);
	}
	public String getGphoto_timestamp() {
		return gphoto_timestamp;
	}
	public void setGphoto_timestamp(String gphoto_timestamp) {
		this.gphoto_timestamp = gphoto_timestamp;
	}
	public int getGphoto_size() {
		return gphoto_size;
	}
	public void setGphoto_size(String gphoto_size) {
		this.gphoto_size = Integer.parseInt(gphoto_size);
	}
	public int getGphoto_version() {
		return gphoto_version;
	}
	public void setGphoto_version(String gphoto_version) {
		this.gphoto_version = Integer.parseInt(gphoto_version);
	}
	public String getGphoto_access() {
		return gphoto_access;
	}
	public void setGphoto_access(String gphoto_access) {
		this.gphoto_access = gphoto_access;
	}
}
