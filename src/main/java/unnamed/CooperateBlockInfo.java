/*
 * Wraps one block of a cooperation page as a BaseModel: a CooperateVideoInfo, a
 * CooperateVideoLineInfo row and the block's index, each null or 0 until its setter runs.
 */
package unnamed;

public class CooperateBlockInfo extends BaseModel {

    private CooperateVideoInfo info;

    private CooperateVideoLineInfo line;
    
    private int index;

    public int getIndex() {
        return index;
    }

    public CooperateVideoInfo getInfo() {
        return info;
    }

    public CooperateVideoLineInfo getLine() {
        return line;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setInfo(CooperateVideoInfo info) {
        this.info = info;
    }

    public void setLine(CooperateVideoLineInfo blocks) {
        line = blocks;
    }

}
