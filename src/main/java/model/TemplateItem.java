package model;

/**
 * A lock-screen template: from the server ("Server") or one of the user's creations ("Local").
 */
public class TemplateItem {
    public String id;
    public String backgroundImage;
    public String backgroundImageThumb;
    public String foregroundImage;
    public String foregroundImageThumb;
    public String originalImage;
    public String originalImageThumb;
    public String clockColor;
    public String fontStyle;
    public String path;
    public String type;
}
