package unnamed;

import java.util.ArrayList;

/**
 * A folder of pictures in the gallery picker: its name, first picture (the cover), picture count
 * and the pictures' paths.
 */
public class ImageFolder {

    private String name;
    private String firstImage;
    private int count;
    private ArrayList<String> images;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getFirstImage() { return firstImage; }
    public void setFirstImage(String firstImage) { this.firstImage = firstImage; }
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
    public ArrayList<String> getImages() { return images; }
    public void setImages(ArrayList<String> images) { this.images = images; }
}
