/*
 * Holds the shared data for actions in public fields, which JSON mapping and Java serialization
 * can reach directly, and keeps nested child actions in the actions list. Every accessor carries
 * JSONHint(ignore = true), so JSON mapping works from the fields rather than through these
 * methods. Action and ActionGroup extend this class, and Action switches off the nested list.
 */
package jp.teldera.app_barcodereader.model.icon;

import java.io.Serializable;
import java.util.ArrayList;

import net.arnx.jsonic.JSONHint;

/**
 * アクションのベース
 */
public class BaseAction implements Serializable
{
	private static final long serialVersionUID = -8328439969924771930L;
	public String type; // アクション種別
	public ArrayList<BaseAction> actions; // アクション内からさらに複数のアクションを実行
	public Params params; // アクションの対象のデータを格納する
	public boolean autoStart; // アクション実行用のフラグ
	public ArrayList<LocalizableData> caption;
	public String image;
	public String actionId;
	public String rev;
	public boolean isNew;

	/**
	 * Stores a copy of the list, so later changes to the caller's list do not show here; a null
	 * argument throws, as the ArrayList copy constructor does.
	 */
	@JSONHint(ignore = true)
	public void setCaption(final ArrayList<LocalizableData> caption)
	{
		this.caption = new ArrayList<LocalizableData>(caption);
	}

	@JSONHint(ignore = true)
	public ArrayList<LocalizableData> getCaption()
	{
		return caption;
	}

	@JSONHint(ignore = true)
	public void setType(final String type)
	{
		this.type = type;
	}

	@JSONHint(ignore = true)
	public String getType()
	{
		return type;
	}

	@JSONHint(ignore = true)
	public void setParams(final Params params)
	{
		this.params = params;
	}

	@JSONHint(ignore = true)
	public Params getParams()
	{
		return params;
	}

	@JSONHint(ignore = true)
	public boolean isAutoStart()
	{
		return autoStart;
	}

	@JSONHint(ignore = true)
	public String getImage()
	{
		return image;
	}

	@JSONHint(ignore = true)
	public void setImage(final String image)
	{
		this.image = image;
	}

	@JSONHint(ignore = true)
	public String getActionId()
	{
		return actionId;
	}

	@JSONHint(ignore = true)
	public void setActionId(final String actionId)
	{
		this.actionId = actionId;
	}

	@JSONHint(ignore = true)
	public String getRev()
	{
		return rev;
	}

	@JSONHint(ignore = true)
	public void setRev(final String rev)
	{
		this.rev = rev;
	}

	@JSONHint(ignore = true)
	public boolean isNew()
	{
		return isNew;
	}

	@JSONHint(ignore = true)
	public void setNew(final boolean isNew)
	{
		this.isNew = isNew;
	}

	@JSONHint(ignore = true)
	public boolean isActionIdExist()
	{
		// True only for a non-null, non-empty id; isRevExist applies the same test to rev.
		return actionId != null && actionId.length() > 0;
	}

	@JSONHint(ignore = true)
	public boolean isRevExist()
	{
		return rev != null && rev.length() > 0;
	}

	/**
	 * Copies the list in the same way as setCaption; Action overrides this method and drops the
	 * argument.
	 */
	@JSONHint(ignore = true)
	public void setActions(final ArrayList<BaseAction> actions)
	{
		this.actions = new ArrayList<BaseAction>(actions);
	}

	@JSONHint(ignore = true)
	public ArrayList<BaseAction> getActions()
	{
		return actions;
	}

	/**
	 * Returns a fresh, empty list typed for BaseAction elements.
	 */
	public static ArrayList<BaseAction> createArrayInstance()
	{
		return new ArrayList<BaseAction>();
	}
}
