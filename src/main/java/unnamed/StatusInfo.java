/*
 * Adds a progress value, a label and a hint to BannerEntry. getProgress and setProgress override
 * the base versions and use this class's own progress field, stored as given with no range check.
 */
package unnamed;

public class StatusInfo extends BannerEntry {

    private int progress;
    
    private String label;
    
    private String hint;
    
    @Override
    public int getProgress() {
        return progress;
    }
 
    public String getLabel() {
        return label;
    }
    
    public String getHint() {
        return hint;
    }

    @Override
    public void setProgress(int progress) {
        this.progress = progress;
    }
    
    public void setLabel(String label) {
        this.label = label;
    }
    
    public void setHint(String hint) {
        this.hint = hint;
    }
    
}
