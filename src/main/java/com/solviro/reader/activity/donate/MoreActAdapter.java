/*
 * Binds donation records from MoreActBean into rows of activity_more_item, using the
 * BaseQuickAdapter library. For each item it fills the donor's name, donation kind, count, unit
 * and time, and loads the donor's avatar with Universal Image Loader.
 */
package com.solviro.reader.activity.donate;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.solviro.reader.R;
import com.solviro.reader.util.ImageLoaderOptUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MoreActAdapter extends BaseQuickAdapter<MoreActBean.DataBean.ListBean, BaseViewHolder> {

    /**
     * Package-private, so only classes in this package can create it; the layout id tells
     * BaseQuickAdapter which row to inflate for each item.
     */
    MoreActAdapter(@Nullable List<MoreActBean.DataBean.ListBean> data) {
        super(R.layout.activity_more_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MoreActBean.DataBean.ListBean item) {
        helper.setText(R.id.tv_name, item.getUser().getName());
        helper.setText(R.id.tv_what, item.getDonateClazz());
        // The count is joined with an empty string to make text; passing the int directly would be
        // taken as a string resource id.
        helper.setText(R.id.tv_number, item.getCount() + "");
        helper.setText(R.id.tv_unit, item.getDonateUnit());
        helper.setText(R.id.create_time, item.getCreateTime());
        // The avatar URL is handed to the image loader as it is, and the loading runs
        // asynchronously into the row's img_head view.
        ImageLoader.getInstance().displayImage(item.getUser().getIcon(),(ImageView)helper.getView(R.id.img_head), ImageLoaderOptUtils.getHeaderOpt());
    }
}
