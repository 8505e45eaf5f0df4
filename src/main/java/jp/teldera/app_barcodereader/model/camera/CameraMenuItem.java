package jp.teldera.app_barcodereader.model.camera;

/**
 * One camera menu entry: label string id and icon id (boxed; unboxing a null one throws).
 */
public class CameraMenuItem {
    private Integer menuImage;
    private Integer menuTitle;

    public CameraMenuItem(Integer menuTitle, Integer menuImage) {
        this.menuTitle = menuTitle;
        this.menuImage = menuImage;
    }

    public void setMenuImage(Integer menuImage) {
        this.menuImage = menuImage;
    }

    public Integer getImageId() {
        return menuImage;
    }

    public void setMenuTitle(Integer menuTitle) {
        this.menuTitle = menuTitle;
    }

    public Integer getTextId() {
        return menuTitle;
    }
}
