/*
 * Buckets records by getSize in megabytes into sections with inclusive upper bounds of 1, 10, 50,
 * 100, 500 and 1024 MB, plus an overflow section, sorted with the largest bucket first. It does
 * not call classify, so in this builder the status groups stay empty and record states are not
 * set.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.SortAppInfo;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SizeGroupBuilder<Data extends SortAppInfo> extends AppGroupBuilder<Data> {
    private final int size1M = 1;
    private final int size10M = 10;
    private final int size50M = 50;
    private final int size100M = 100;
    private final int size500M = 500;
    /**
     * The 1 GB bound in megabytes. sizeMore is only the overflow section's page index.
     */
    private final int size1G = 1024;
    private final int sizeMore = 3072;

    private String label1M,label10M,label50M,label100M,label500M,label1G,labelMore;

    public SizeGroupBuilder(int type, List<Data> items, Context context) {
        super(type, items, context);
        label1M = this.context.getString(R.string.group_name_size_1M);
        label10M = this.context.getString(R.string.group_name_size_10M);
        label50M = this.context.getString(R.string.group_name_size_50M);
        label100M = this.context.getString(R.string.group_name_size_100M);
        label500M = this.context.getString(R.string.group_name_size_500M);
        label1G = this.context.getString(R.string.group_name_size_1G);
        labelMore = this.context.getString(R.string.group_name_size_More);
    }

    @Override
    public List<BaseItemList<Data>> buildGroups() {
        List<Data> infos = new ArrayList<Data>(items);
        for (Data info : infos) {
            // Inclusive bounds are checked smallest first. Exactly 1048576 bytes is 1.0 MB and
            // lands in the 1 MB section, while 1048577 bytes moves to the 10 MB one.
            if(toMegabytes(info.getSize())<=size1M){
                addToSection(info,label1M,size1M);
            }else if(toMegabytes(info.getSize())<=size10M){
                addToSection(info,label10M,size10M);
            }else if(toMegabytes(info.getSize())<=size50M){
                addToSection(info,label50M,size50M);
            }else if(toMegabytes(info.getSize())<=size100M){
                addToSection(info,label100M,size100M);
            }else if(toMegabytes(info.getSize())<=size500M){
                addToSection(info,label500M,size500M);
            }else if(toMegabytes(info.getSize())<=size1G){
                addToSection(info,label1G,size1G);
            }else{
                addToSection(info,labelMore,sizeMore);
            }
        }
        Collections.sort(sections, sectionComparator());
        return sections;
    }

    /**
     * Float division by 1048576 keeps fractions, so sizes just above a bound move to the next
     * bucket.
     */
    private float toMegabytes(float fileSize){
        return fileSize/(1024*1024);
    }

    @Override
    protected Comparator<Data> itemComparator() {
        return new Comparator<Data>() {
            @Override
            public int compare(Data model1, Data model2) {
                // Largest size first; equal sizes compare as 0.
                return model1.getSize() > model2.getSize() ? -1 : (model1.getSize() < model2.getSize() ? 1 : 0);
            }
        };
    }

    @Override
    protected Comparator<BaseItemList<Data>> sectionComparator() {
        return new Comparator<BaseItemList<Data>>() {
            @Override
            public int compare(BaseItemList<Data> list1, BaseItemList<Data> list2) {
                // Descending page index puts the overflow section (3072) first and the 1 MB
                // section (1) last.
                return -(list1.getPageIndex() - list2.getPageIndex());
            }
        };
    }

}
