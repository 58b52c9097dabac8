package unnamed;

/**
 * A folder met while walking storage, with the size of the files under it.
 */
public class BigFolderBean extends CleanItemBase {
    private String path;
    private String title;
    private boolean folder;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setFolder(boolean folder) {
        this.folder = folder;
    }
}
