/*
 * A mutable box for one string, null until setText runs.
 */
package unnamed;

/**
 * 文本传递的holder
 * 
 */
public class TextHolder {
    
    private String text =null;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
    
}
