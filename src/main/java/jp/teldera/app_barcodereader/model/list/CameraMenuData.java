package jp.teldera.app_barcodereader.model.list;

/**
 * Both boxed fields stay null until set, so unboxing an unset entry throws.
 */
public class CameraMenuData {
    private Integer menuImage;
    private Integer menuTitle;

    public void setMenuImage(Integer menuImage) {
        this.menuImage = menuImage;
    }

    public Integer getMenuImage() {
        return menuImage;
    }

    public void setMenuTitle(Integer menuTitle) {
        this.menuTitle = menuTitle;
    }

    public Integer getMenuTitle() {
        return menuTitle;
    }
}
