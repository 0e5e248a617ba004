/*
 * Classifies each record, then buckets it by package size in megabytes into up to seven sections.
 * Six have inclusive upper bounds of 1, 10, 50, 100, 500 and 1024 MB, and one holds anything
 * larger. Each bucket's bound is also its page index, and sections are sorted by descending index,
 * so the largest sizes come first. Items inside a section run from largest to smallest package
 * size.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.SortAppInfo;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PackageSizeGroupBuilder<Data extends SortAppInfo> extends AppGroupBuilder<Data> {
    private final int size1M = 1;
    private final int size10M = 10;
    private final int size50M = 50;
    private final int size100M = 100;
    private final int size500M = 500;
    /**
     * 1024 MB is the 1 GB bound. sizeMore only serves as the page index of the overflow bucket and
     * is never compared against a size.
     */
    private final int size1G = 1024;
    private final int sizeMore = 3072;

    private String label1M,label10M,label50M,label100M,label500M,label1G,labelMore;



    public PackageSizeGroupBuilder(int type, List<Data> items, Context context) {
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
            classify(info);
            // Bounds are checked from the smallest up and are inclusive. For example, 15728640
            // bytes is 15 MB, which fails the 10 test and passes the 50 test, so it goes under the
            // 50 MB label.
            if(toMegabytes(info.getPackageSize())<=size1M){
                addToSection(info,label1M,size1M);
            }else if(toMegabytes(info.getPackageSize())<=size10M){
                addToSection(info,label10M,size10M);
            }else if(toMegabytes(info.getPackageSize())<=size50M){
                addToSection(info,label50M,size50M);
            }else if(toMegabytes(info.getPackageSize())<=size100M){
                addToSection(info,label100M,size100M);
            }else if(toMegabytes(info.getPackageSize())<=size500M){
                addToSection(info,label500M,size500M);
            }else if(toMegabytes(info.getPackageSize())<=size1G){
                addToSection(info,label1G,size1G);
            }else{
                addToSection(info,labelMore,sizeMore);
            }
        }
        Collections.sort(sections, sectionComparator());
        return sections;
    }

    /**
     * Divides bytes by 1048576 (1024*1024) in float arithmetic, so fractional megabytes survive:
     * 1.5 MB stays 1.5 and fails the 1 MB bound.
     */
    private float toMegabytes(float fileSize){
        return fileSize/(1024*1024);
    }

    @Override
    protected Comparator<Data> itemComparator() {
        return new Comparator<Data>() {
            @Override
            public int compare(Data model1, Data model2) {
                return model1.getPackageSize() > model2.getPackageSize() ? -1 : (model1.getPackageSize() < model2.getPackageSize() ? 1 : 0);
            }
        };
    }

    @Override
    protected Comparator<BaseItemList<Data>> sectionComparator() {
        return new Comparator<BaseItemList<Data>>() {
            @Override
            public int compare(BaseItemList<Data> list1, BaseItemList<Data> list2) {
                // The negated difference gives a descending page index: 3072 sorts before 1024,
                // which sorts before 1.
                return -(list1.getPageIndex() - list2.getPageIndex());
            }
        };
    }

}
