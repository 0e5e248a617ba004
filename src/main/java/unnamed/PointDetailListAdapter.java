/*
 * Pages through point-history entries and shows each one as a PointDetailItem. requestPage turns
 * the start offset into a one-based page number and sends a PointDetailRequest that writes results
 * through PointDetailParams. createItem reuses or creates a row, and bindPointItem fills in the
 * time, the content, the signed point value, its colour and a background chosen by the entry's
 * type and its place in the list.
 */
package unnamed;

import android.widget.ListView;

import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

import java.util.List;

public class PointDetailListAdapter extends BaseDataListAdapter<PointDetail>
{

    public PointDetailListAdapter(MarketBaseActivity activity, List<? extends PointDetail> items, ListView listView)
    {
        super(activity, items, listView);
    }

    @Override
    protected int requestPage(List<PointDetail> results, List<LaunchItemInfo> banners, int start, int pageSize)
    {
        PointDetailParams params = new PointDetailParams();
        params.setDetails(results);
        PointDetailRequest detailRequest = new PointDetailRequest(getActivity());
        detailRequest.setPath(OpPathLabels.getPath());
        // The page number is start / pageSize + 1; for example, start 40 with page size 20
        // requests page 3 of 20 entries.
        return detailRequest.setInput(new Object[]{Integer.valueOf(start / pageSize + 1), Integer.valueOf(pageSize)}).setOutput(new Object[]{params}).send();
    }

    @Override
    protected ItemView createItem(int position, ItemView view)
    {
        Object obj = getItem(position);
        PointDetailItem item;
        if(!(obj instanceof PointDetail))
        {
            item = null;
        } else
        {
            PointDetail pointDetail = (PointDetail)obj;
            // A non-null recycled view must be a PointDetailItem, since it is cast and rebound;
            // otherwise a new item is built.
            if(view != null)
            {
                item = (PointDetailItem)view;
                item.setData(pointDetail);
            } else
            {
                item = new PointDetailItem(getActivity(), pointDetail);
            }
            item.setPosition(position);
            bindPointItem(pointDetail, item);
        }
        return item;
    }

    private void bindPointItem(PointDetail pointDetail, PointDetailItem pointItem)
    {
        pointItem.setTime(pointDetail.getTime());
        pointItem.setContent(pointDetail.getContent());
        // Type 1 entries show the value as given; other types get a leading plus, so 15 becomes
        // +15. Each case has its own colour.
        if(pointDetail.getType() == 1)
        {
            String s = (new StringBuilder()).append("").append(pointDetail.getPoint()).toString();
            pointItem.setPoint(getActivity().formatResString(R.string.point_detail_list_item_point, new Object[] {
                    s
            }));
            pointItem.setPointColor(getActivity().getResColor(R.color.general_rule_c_8));
        } else
        {
            String signedPoint = (new StringBuilder()).append("+").append(pointDetail.getPoint()).toString();
            pointItem.setPoint(getActivity().formatResString(R.string.point_detail_list_item_point, new Object[] {
                    signedPoint
            }));
            pointItem.setPointColor(getActivity().getResColor(R.color.general_rule_c_9));
        }
        // Background: a single row uses the whole style, row 0 the first style, the final row the
        // last style, and any other row the middle style. Type 1 picks the decrease set; other
        // types pick the add set.
        int cnt = getDataCount();
        if(cnt== 1)
        {
            if(pointDetail.getType() == 1)
                pointItem.setDivideBackground(getActivity().getResDrawable(R.drawable.item_point_detail_whole_decrease_normal));
            else
                pointItem.setDivideBackground(getActivity().getResDrawable(R.drawable.item_point_detail_whole_add_normal));
        } else
        if(pointItem.getPosition() == 0)
        {
            if(pointDetail.getType() == 1)
                pointItem.setDivideBackground(getActivity().getResDrawable(R.drawable.item_point_detail_first_decrease_normal));
            else
                pointItem.setDivideBackground(getActivity().getResDrawable(R.drawable.item_point_detail_first_add_normal));
        } else
        if(cnt - 1 == pointItem.getPosition() && !canLoadMore())
        {
            if(pointDetail.getType() == 1)
                pointItem.setDivideBackground(getActivity().getResDrawable(R.drawable.item_point_detail_last_decrease_normal));
            else
                pointItem.setDivideBackground(getActivity().getResDrawable(R.drawable.item_point_detail_last_add_normal));
        } else
        if(pointDetail.getType() == 1)
        {
            pointItem.setDivideBackground(getActivity().getResDrawable(R.drawable.item_point_detail_middle_decrease_normal));
        } else
        {
            pointItem.setDivideBackground(getActivity().getResDrawable(R.drawable.item_point_detail_middle_add_normal));
        }
    }
}
