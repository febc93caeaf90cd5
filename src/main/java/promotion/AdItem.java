/*
 * Immutable holder of one promoted app's package name, texts and icon address. Every field is set
 * once in the constructor. A field can be null when the list file leaves out that attribute.
 */
package promotion;

/**
 * A promoted app of ToolAppList.xml.
 */
public class AdItem {
    private final String packageName;
    private final String title;
    private final String description;
    /**
     * Shared by every app read from one list; the value comes from the enclosing apps element.
     */
    private final String defaultDescription;
    private final String iconUrl;

    public AdItem(String packageName, String title, String description, String defaultDescription, String iconUrl) {
        this.packageName = packageName;
        this.title = title;
        this.description = description;
        this.defaultDescription = defaultDescription;
        this.iconUrl = iconUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The list's text for an app without a description of its own.
     */
    public String getDefaultDescription() {
        return defaultDescription;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
