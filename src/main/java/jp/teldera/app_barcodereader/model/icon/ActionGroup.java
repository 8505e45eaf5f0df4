/*
 * An action that inherits BaseAction unchanged, so unlike Action it keeps and returns a nested
 * actions list.
 */
package jp.teldera.app_barcodereader.model.icon;

import java.io.Serializable;

public class ActionGroup extends BaseAction implements Serializable
{
	private static final long serialVersionUID = 1220949941647545060L;

	public ActionGroup()
	{

	}

	public ActionGroup(final String action)
	{
		setType(action);
	}
}
