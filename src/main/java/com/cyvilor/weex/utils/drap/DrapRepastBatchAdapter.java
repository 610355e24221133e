/*
 * Adapts a list of DrapGoodsBean items to RecyclerView cards built from wx_drapview_batch_item,
 * while the list itself and move handling live in the DrapListAdapter base class.
 * onCreateViewHolder inflates a card and ItemViewHolder caches its child views. onBindViewHolder
 * then fills in the image, sales count, status, tag and price range, and showUnused greys the text
 * of unavailable goods. Moves go to the base class except those targeting the last index, and
 * getDataJson serializes the beans still marked visible, in their current order.
 */
package com.cyvilor.weex.utils.drap;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.cyvilor.weex.R;
import com.cyvilor.weex.bean.DrapGoodsBean;
import com.cyvilor.weex.utils.WXUtils;
import com.cyvilor.weex.weight.WxMZBannerView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class DrapRepastBatchAdapter extends DrapListAdapter<DrapGoodsBean, DrapRepastBatchAdapter.ItemViewHolder> {

    public DrapRepastBatchAdapter(List<DrapGoodsBean> items, OnStartDragListener dragStartListener) {
        super(items, dragStartListener);
        init();
    }

    private void init() {
        if (mItems != null && mItems.size() > 0) {
            return;
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wx_drapview_batch_item, parent, false);
        return new ItemViewHolder(view);
    }

    /**
     * Each branch sets every visibility and colour it touches in both directions, because holders
     * are recycled and a card that last showed an unavailable or tagged good would otherwise keep
     * that look. A hidden bean's card keeps its space in the layout (INVISIBLE, not GONE), and
     * none of its views are rebound.
     */
    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
        if (mItems != null && mItems.size() > 0) {
            final DrapGoodsBean bean = mItems.get(position);
            if (bean.isVisible()) {
                holder.itemView.setVisibility(View.VISIBLE);
                RequestBuilder<Drawable> requestBuilder = Glide.with(holder.itemView.getContext())
                        .load(bean.getShow_img());
                RequestOptions options = new RequestOptions()
                        .centerCrop()
                        .placeholder(WXUtils.getDrawableIdByPackage());
                // Centre-cropped, then the corners are rounded by 3 dp.
                requestBuilder.apply(options.transform(new CenterCrop(), new RoundedCorners(WxMZBannerView.dpToPx(3))))
                        .into(holder.ivIcon);
                holder.tvNum.setText("月售 " + bean.getSales_volume() + "份");
                // The two handle views and this position are passed to the base class's
                // bindHandles on every visible bind.
                bindHandles(holder, holder.wx_drap_cb_drap, holder.wx_drap_cb_top, position);
                // A status of "0" is checked first, so a good that also has sellout_status "1"
                // shows the first label. Any other combination hides the label and restores the
                // normal colours.
                if ("0".equals(bean.getStatus())) {
                    holder.tvStatus.setText("已下架");
                    showUnused(holder, true);
                } else if ("1".equals(bean.getSellout_status())) {
                    holder.tvStatus.setText("已售罄");
                    showUnused(holder, true);
                } else {
                    showUnused(holder, false);
                }
                // Only goods_mold "2" shows tvTag and prefixes the title with spaces; every other
                // mold hides the tag and shows the bare name.
                if ("2".equals(bean.getGoods_mold())) {
                    holder.tvTag.setVisibility(View.VISIBLE);
                    holder.tvTitle.setText("         " + bean.getGoods_name());
                } else {
                    holder.tvTag.setVisibility(View.GONE);
                    holder.tvTitle.setText(bean.getGoods_name());
                }
                // tvPrice1 and the start price appear together only when min_price is non-empty;
                // null and "" both hide them.
                if (!TextUtils.isEmpty(bean.getMin_price())) {
                    holder.tvPrice1.setVisibility(View.VISIBLE);
                    holder.tvStartPrice.setVisibility(View.VISIBLE);
                    holder.tvStartPrice.setText(bean.getMin_price());
                } else {
                    holder.tvPrice1.setVisibility(View.GONE);
                    holder.tvStartPrice.setVisibility(View.GONE);
                }
                // tvPrice2, tvPrice3 and the end price depend on max_price alone. A bean with only
                // max_price therefore shows the end of the range without the start.
                if (!TextUtils.isEmpty(bean.getMax_price())) {
                    holder.tvPrice2.setVisibility(View.VISIBLE);
                    holder.tvPrice3.setVisibility(View.VISIBLE);
                    holder.tvEndPrice.setVisibility(View.VISIBLE);
                    holder.tvEndPrice.setText(bean.getMax_price());
                } else {
                    holder.tvPrice2.setVisibility(View.GONE);
                    holder.tvPrice3.setVisibility(View.GONE);
                    holder.tvEndPrice.setVisibility(View.GONE);
                }
            } else {
                holder.itemView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * With visible true, the status label is shown and all seven text views turn 999999. With
     * false, the label is gone, the title and sales count return to 666666, and the five price
     * views return to 333333.
     */
    private void showUnused(ItemViewHolder holder, boolean visible) {
        holder.tvStatus.setVisibility(visible ? View.VISIBLE : View.GONE);
        holder.tvTitle.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), visible ? R.color.wx_color_999999 : R.color.wx_color_666666));
        holder.tvNum.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), visible ? R.color.wx_color_999999 : R.color.wx_color_666666));
        holder.tvStartPrice.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), visible ? R.color.wx_color_999999 : R.color.wx_color_333333));
        holder.tvEndPrice.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), visible ? R.color.wx_color_999999 : R.color.wx_color_333333));
        holder.tvPrice1.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), visible ? R.color.wx_color_999999 : R.color.wx_color_333333));
        holder.tvPrice2.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), visible ? R.color.wx_color_999999 : R.color.wx_color_333333));
        holder.tvPrice3.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), visible ? R.color.wx_color_999999 : R.color.wx_color_333333));
    }

    /**
     * Hidden beans are dropped and the rest keep adapter order; an empty or all-hidden list yields
     * "[]".
     */
    public String getDataJson() {
        List<DrapGoodsBean> list = new ArrayList<>();
        for (DrapGoodsBean bean : mItems) {
            if (bean.isVisible()) {
                list.add(bean);
            }
        }
        return new Gson().toJson(list);
    }

    /**
     * A move to the last index is not forwarded to the base class, yet true is still returned.
     * With five items, a move to 3 is forwarded and a move to 4 is not.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        if (toPosition < mItems.size() - 1) {
            super.onItemMove(fromPosition, toPosition);
        }
        return true;
    }


    /**
     * Looks up each child view once at creation so binds don't repeat findViewById; tvStatus comes
     * from R.id.viewStatus.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView ivIcon;
        TextView tvStatus;
        TextView tvTitle;
        TextView tvNum;
        TextView tvStartPrice;
        TextView tvEndPrice;
        TextView tvTag;
        TextView tvPrice1;
        TextView tvPrice2;
        TextView tvPrice3;
        TextView wx_drap_cb_top;
        TextView wx_drap_cb_drap;

        public ItemViewHolder(View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.ivIcon);
            tvStatus = itemView.findViewById(R.id.viewStatus);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvNum = itemView.findViewById(R.id.tvNum);
            tvStartPrice = itemView.findViewById(R.id.tvStartPrice);
            tvEndPrice = itemView.findViewById(R.id.tvEndPrice);
            tvTag = itemView.findViewById(R.id.tvTag);
            tvPrice1 = itemView.findViewById(R.id.tvPrice1);
            tvPrice2 = itemView.findViewById(R.id.tvPrice2);
            tvPrice3 = itemView.findViewById(R.id.tvPrice3);
            wx_drap_cb_top = itemView.findViewById(R.id.wx_drap_cb_top);
            wx_drap_cb_drap = itemView.findViewById(R.id.wx_drap_cb_drap);
        }
    }

}
