/*
 * Backs a ListView of rank categories in which each row shows a shelf name, an arrow and an icon.
 * One checked position is drawn with a visible arrow, green text and the selected icon, and all
 * other rows get an invisible arrow, the base color and the unselected icon. Icons come from two
 * parallel lists filled by the instance initializer and are indexed by row position.
 * setCheckedPosition moves the highlight and asks the ListView to redraw.
 */
package com.solviro.reader.activity.home.rank;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solviro.reader.R;
import com.solviro.reader.util.BaseShelf;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView 适配器
 */
public class ListViewAdapterRankListSort extends BaseAdapter {
    private List<BaseShelf> shelfList;
    private LayoutInflater inflater;
    /**
     * Starts at 0, so the first row is highlighted until setCheckedPosition is called.
     */
    private int checked_position = 0;

    private List<Integer> unSelectedIcon = new ArrayList<>();//未选中图标的状态
    private List<Integer> selectedIcon = new ArrayList<>();//选中图标的状态

    /**
     * 将id添加进unSelectedIcon list和selectedIcon list中
     * 选中项使用selectedIcon中的图标，其余项使用unSelectedIcon中的图标
     */
    {
        // Add order decides which icon each row position gets: position 0 uses rank_icon_4,
        // position 1 uses rank_icon_0, and so on. Both lists must stay the same length and in the
        // same order.
        selectedIcon.add(R.drawable.rank_icon_4_p);
        unSelectedIcon.add(R.drawable.rank_icon_4_n);

        selectedIcon.add(R.drawable.rank_icon_0_p);
        unSelectedIcon.add(R.drawable.rank_icon_0_n);

        selectedIcon.add(R.drawable.rank_icon_3_p);
        unSelectedIcon.add(R.drawable.rank_icon_3_n);

        selectedIcon.add(R.drawable.rank_icon_5_p);
        unSelectedIcon.add(R.drawable.rank_icon_5_n);

        selectedIcon.add(R.drawable.rank_icon_2_p);
        unSelectedIcon.add(R.drawable.rank_icon_2_n);

        selectedIcon.add(R.drawable.rank_icon_1_p);
        unSelectedIcon.add(R.drawable.rank_icon_1_n);

        selectedIcon.add(R.drawable.rank_icon_6_p);
        unSelectedIcon.add(R.drawable.rank_icon_6_n);
    }

    private Context context;

    /**
     * 构造方法
     * @param context 上下文参数
     * @param shelfList 书架数据 每一项的名称
     */
    public ListViewAdapterRankListSort(Context context, List<BaseShelf> shelfList) {
        this.shelfList = shelfList;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return shelfList.size();
    }

    @Override
    public Object getItem(int position) {
        return shelfList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the position alone, for example 300 for position 3, and does not
        // depend on the row's data.
        return position * 100;
    }

    /**
     * No bounds check is made; a value matching no row leaves every row unhighlighted.
     */
    public void setCheckedPosition(int checked_position) {
        this.checked_position = checked_position;
        this.notifyDataSetChanged();
    }

    /**
     * 以此方法返回View对象
     * @param position 数据集合中的下标
     * @param convertView 可复用的View
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {//第一次加载（缓存为空）
            convertView = inflater.inflate(R.layout.list_item_rank_sort, parent, false);
            viewHolder = new ViewHolder();
            // 名称
            viewHolder.textView_shelfName = (TextView) convertView.findViewById(R.id.textView_rank_list_sort);
            // 箭头
            viewHolder.imageView_arrows = (ImageView) convertView.findViewById(R.id.imageView_rank_list_arrows);
            // 图标
            viewHolder.imageView_image = (ImageView) convertView.findViewById(R.id.imageView_rank_list_sort);
            // The holder is stored as the view's tag so recycled rows skip the findViewById
            // lookups.
            convertView.setTag(viewHolder);
        } else {//缓存条目不为空
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Both branches below set arrow visibility, text color and icon because a recycled view
        // still carries the previous row's state.
        viewHolder.textView_shelfName.setText(shelfList.get(position).shelfName);

        //本界面最终想要实现的效果就是ListView 被选中的 Item 显示的字体颜色和 icon，其它未被选中的显示的颜色和每个 item 的默认图标
        if (checked_position == position) {//选中项
            viewHolder.imageView_arrows.setVisibility(View.VISIBLE);
            viewHolder.textView_shelfName.setTextColor(ContextCompat.getColor(context, R.color.order_text_green));
            // The lists hold seven icons, so for example position 8 of nine rows falls back to
            // index 0.
            if (position < selectedIcon.size())
                viewHolder.imageView_image.setImageResource(selectedIcon.get(position));
            else
                // 超出图标数量时使用第一个图标
                viewHolder.imageView_image.setImageResource(selectedIcon.get(0));
        } else {//未选中项
            // INVISIBLE keeps the arrow's space in the layout, so text stays aligned between
            // selected and unselected rows.
            viewHolder.imageView_arrows.setVisibility(View.INVISIBLE);
            viewHolder.textView_shelfName.setTextColor(ContextCompat.getColor(context, R.color.theme_color_base));
            if (position < unSelectedIcon.size())
                viewHolder.imageView_image.setImageResource(unSelectedIcon.get(position));
            else
                // 超出图标数量时使用第一个图标
                viewHolder.imageView_image.setImageResource(unSelectedIcon.get(0));
        }
        return convertView;
    }

    static class ViewHolder {
        TextView textView_shelfName;// 显示 item 名称
        ImageView imageView_arrows;// 显示箭头
        ImageView imageView_image;// 显示 item 的左侧图片
    }
}
