package unnamed;

/**
 * One known trash file from the cleaning database or the server sync, keyed by its path.
 */
public class TrashInfo {

    private String trashFilePath;

    public String getTrashFilePath() {
        return trashFilePath;
    }

    public void setTrashFilePath(String trashFilePath) {
        this.trashFilePath = trashFilePath;
    }
}
