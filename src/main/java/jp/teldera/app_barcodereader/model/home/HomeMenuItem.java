/*
 * Holds the data for one home-screen menu entry: a string id, one of the four LAYOUT_TYPE_*
 * values, int ids for its text and image, an image color, a badge count and a new flag. Only badge
 * and isNew have setters, so they are the only values that can change after construction; every
 * other value stays as the constructor set it.
 */
package jp.teldera.app_barcodereader.model.home;

public class HomeMenuItem
{
	/** 画像とテキストのレイアウト */
	public static final int LAYOUT_TYPE_IMAGE = 1;
	/** アイコンとテキストのレイアウト */
	public static final int LAYOUT_TYPE_ICON = 2;
	/** ピックアップのレイアウト */
	public static final int LAYOUT_TYPE_PICKUP = 3;
	/** よく使う機能のレイアウト */
	public static final int LAYOUT_TYPE_OFTEN = 4;

	private String menuId;
	/**
	 * Expected to be one of the LAYOUT_TYPE_* constants above, but the constructor stores any int
	 * without checking it.
	 */
	private int layoutType;
	private int textId;
	private int imageId;
	private int imageColor;
	private int badge;
	private boolean isNew;

	public HomeMenuItem(final String menuId, final int layoutType, final int textId, final int imageId, final int imageColor, final int badge, final boolean isNew)
	{
		this.menuId = menuId;
		this.layoutType = layoutType;
		this.textId = textId;
		this.imageId = imageId;
		this.imageColor = imageColor;
		this.badge = badge;
		this.isNew = isNew;
	}

	public String getMenuId()
	{
		return menuId;
	}

	public int getLayoutType()
	{
		return layoutType;
	}

	public int getTextId()
	{
		return textId;
	}

	public int getImageId()
	{
		return imageId;
	}

	public int getImageColor()
	{
		return imageColor;
	}

	public int getBadge()
	{
		return badge;
	}

	/**
	 * Lets callers update the count in place instead of building a new item.
	 */
	public void setBadge(final int badge)
	{
		this.badge = badge;
	}

	public boolean isNew()
	{
		return isNew;
	}

	public void setNew(final boolean isNew)
	{
		this.isNew = isNew;
	}
}
