/*
 * Groups app records by the age of their timestamp into sections for today, within a week, within
 * a month and older, after classify has set each record's status. The bucket bounds double as page
 * indices (1, 7, 30, 1000), so the ascending section sort puts the newest bucket first. Items
 * inside a section run newest first.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.SortAppInfo;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class DateGroupBuilder<Data extends SortAppInfo> extends AppGroupBuilder<Data> {
    private final int oneDay = 1;
    private final int weekDays = 7;
    private final int monthDays = 30;
    private final int moreDays = 1000;
    /**
     * Captured once at construction, so every record in one build is measured against the same
     * moment.
     */
    private long referenceTime = System.currentTimeMillis();  //参考时间

    private String labelDay,labelWeek,labelMonth,labelMore;


    public DateGroupBuilder(int type, List<Data> items, Context context) {
        super(type, items, context);
        labelDay = this.context.getString(R.string.group_name_day);
        labelWeek = this.context.getString(R.string.group_name_week);
        labelMonth = this.context.getString(R.string.group_name_month);
        labelMore = this.context.getString(R.string.group_name_more);
    }

    @Override
    public List<BaseItemList<Data>> buildGroups() {
        List<Data> infos = new ArrayList<Data>(items);
        for (Data info : infos) {
            classify(info);
            // Today is tested by calendar date before the day count. A record from 23:00 yesterday
            // seen at 01:00 gives daysSince 0 but is not today, so it lands in the week section.
            if(isToday(info.getTimestamp())){
                addToSection(info,labelDay,oneDay);
            }else if(daysSince(info.getTimestamp())<= weekDays){
                addToSection(info,labelWeek,weekDays);
            }else if(daysSince(info.getTimestamp())<= monthDays){
                addToSection(info,labelMonth,monthDays);
            }else{
                addToSection(info,labelMore,moreDays);
            }
        }
        Collections.sort(sections,sectionComparator());
        return sections;
    }

    /**
     * Compares year, month and day of month from java.util.Date getters, which use the default
     * time zone.
     */
    private boolean isToday(long timestamp){
        Date date = new Date(timestamp);
       final  Date today= new Date(referenceTime);
        return date.getYear()==today.getYear() &&
                date.getMonth()==today.getMonth() &&
                date.getDate() == today.getDate();
    }

    /**
     * Long division truncates to whole days before the float conversion, so 36 hours ago gives
     * 1.0. A future timestamp gives a negative value and falls in the week section unless it is
     * today.
     */
    private float daysSince(long timestamp){
        return (referenceTime-timestamp)/(3600*24*1000);
    }

    @Override
    protected Comparator<Data> itemComparator() {
        return new Comparator<Data>() {
            @Override
            public int compare(Data model1, Data model2) {
                return  Long.compare(model2.getTimestamp(), model1.getTimestamp());
            }
        };
    }
}
