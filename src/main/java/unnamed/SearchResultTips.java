package unnamed;

/**
 * The tip a search answer carries: which kind of result it shows and the text.
 */
public class SearchResultTips {
    private int resultForType;
    private String tips;

    public int getResultForType() {
        return resultForType;
    }

    public void setResultForType(int resultForType) {
        this.resultForType = resultForType;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }
}
