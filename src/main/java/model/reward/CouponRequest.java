/*
 * Abstract Flag subtype holding a request's numeric type, title, URL and parameter map. The map is
 * stored and returned by reference, not copied, and title has no getter here.
 */
package model.reward;

import java.util.Map;

import reward.data.Flag;

public abstract class CouponRequest extends Flag {

    private int type;

    private String title;

    private String url;

    private Map params;

    private boolean enabled2 = true;

    public void setType(int _type)
    {
       type = _type;
    }

    public int getType()
    {
        return type;
    }

    public void setUrl(String _url)
    {
        url = _url;
    }

    public String getUrl()

    {
        return url;
    }

    public void setParams(Map _params)
    {
        params = _params;
    }

    public Map getParams()
    {
        return params;
    }

    public void setTitle(String _title)
    {
        title = _title;
    }

}
