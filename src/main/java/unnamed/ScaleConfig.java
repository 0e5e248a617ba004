/*
 * Holds a float scale and an int mode, which the constructor sets to 5.0f and 0 before any setter
 * runs.
 */
package unnamed;

public class ScaleConfig
{

    private float scale;
    private int   mode;

    public ScaleConfig()
    {
        scale = 5.0f;
        mode = 0;
    }

    public float getScale()
    {
        return scale;
    }

    public int getMode()
    {
        return mode;
    }

    public void setScale(float scale)
    {
        this.scale = scale;
    }

    public void setMode(int mode)
    {
        this.mode = mode;
    }

}
