/*
 * A leaf action that keeps the type and the other BaseAction fields but refuses nested actions:
 * setActions ignores its argument, getActions always returns null, and JSONHint hides both from
 * JSON mapping.
 */
package jp.teldera.app_barcodereader.model.icon;

import java.io.Serializable;
import java.util.ArrayList;

import net.arnx.jsonic.JSONHint;

/**
 * アクション
 * 各アクションのデータを格納する
 */
public class Action extends BaseAction implements Serializable
{
	private static final long serialVersionUID = 7688126496866466681L;

	public Action()
	{

	}

	public Action(final String action)
	{
		setType(action);
	}

	@JSONHint(ignore = true)
	@Override
	public void setActions(final ArrayList<BaseAction> actions)
	{

	}

	@JSONHint(ignore = true)
	@Override
	public ArrayList<BaseAction> getActions()
	{
		return null;
	}
}
