/*
 * Holds a theme entry: code, name, page address and image address. setCode, setName and setUrl
 * write this class's own fields, and setCode(String) overloads BaseModel's setCode(int) rather
 * than overriding it. BaseModel's getName, getUrl and getCode still read the base fields, not
 * themeName, themeUrl or themeCode.
 */
package unnamed;

public class ThemeItemInfo extends LaunchItemInfo {

    private String themeCode;

    private String themeName;

    private String themeUrl;

    private String imageUrl;

    public String getThemeCode() {
        return themeCode;
    }

    public String getThemeName() {
        return themeName;
    }

    public String getThemeUrl() {
        return themeUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setCode(String code) {
        this.themeCode = code;
    }

    public void setName(String name) {
        this.themeName = name;
    }

    public void setUrl(String url) {
        this.themeUrl = url;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
