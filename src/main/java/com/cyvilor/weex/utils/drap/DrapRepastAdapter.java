/*
 * Binds each DrapGoodsBean to a row and keeps all per-row state on the bean, so checks, status and
 * order survive view recycling. A bean whose isVisible is false is a spacer. It is drawn blank,
 * skipped by every bulk method, kept by deleteChecked and left out of getDataJson. The bulk
 * methods change the shared list in place, then redraw every row, which also rebinds the position
 * each move-to-top handler captured. Reordering goes through the inherited handles and onItemMove,
 * which here refuses the last slot.
 */
package com.cyvilor.weex.utils.drap;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.cyvilor.weex.R;
import com.cyvilor.weex.bean.DrapGoodsBean;
import com.cyvilor.weex.utils.WXUtils;
import com.cyvilor.weex.weight.WxMZBannerView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Goods list of the repast sort page: rows are checked one by one or all at once, the checked ones
 * can be put on/off sale (changeStatus) or removed (deleteChecked), and rows are reordered by
 * dragging or by the move-to-top button. It mutates the list it was given.
 */
public class DrapRepastAdapter extends DrapListAdapter<DrapGoodsBean, DrapRepastAdapter.ItemViewHolder> {

    public DrapRepastAdapter(List<DrapGoodsBean> items, OnStartDragListener dragStartListener) {
        super(items, dragStartListener);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wx_drapview_item, parent, false);
        return new ItemViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
        final DrapGoodsBean bean = mItems.get(position);
        // The trailing spacer keeps its slot but shows nothing.
        if (!bean.isVisible()) {
            holder.itemView.setVisibility(View.INVISIBLE);
            return;
        }
        // A recycled holder may have shown a spacer, so visibility has to be restored here.
        holder.itemView.setVisibility(View.VISIBLE);
        // The listener is dropped before setChecked so a recycled holder does not write to this bean.
        holder.cbCheck.setOnCheckedChangeListener(null);
        holder.cbCheck.setChecked(bean.isChecked());
        holder.cbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The state lives on the bean, so allChecked, changeStatus and deleteChecked read
                // what the user ticked.
                bean.setChecked(isChecked);
            }
        });
        // The placeholder is the app logo picked by app name. The image is centre-cropped, then
        // rounded with a 3 dp radius.
        Glide.with(holder.itemView.getContext())
                .load(bean.getShow_img())
                .apply(new RequestOptions()
                        .placeholder(WXUtils.getDrawableIdByPackage())
                        .transform(new CenterCrop(), new RoundedCorners(WxMZBannerView.dpToPx(3))))
                .into(holder.ivIcon);
        holder.tvNum.setText("月售 " + bean.getSales_volume() + "份");
        bindHandles(holder, holder.wx_drap_cb_drap, holder.wx_drap_cb_top, position);
        // Off sale ("0") wins over sold out: a bean with status "0" and sellout_status "1" shows
        // only 已下架. Either label turns the row grey. Otherwise the label is hidden and the normal
        // colours return.
        if ("0".equals(bean.getStatus())) {
            holder.tvStatus.setText("已下架");
            showUnused(holder, true);
        } else if ("1".equals(bean.getSellout_status())) {
            holder.tvStatus.setText("已售罄");
            showUnused(holder, true);
        } else {
            showUnused(holder, false);
        }
        // For goods_mold "2" the tag shows and the name gets nine leading spaces. Other molds hide
        // the tag and show the name unchanged.
        if ("2".equals(bean.getGoods_mold())) {
            holder.tvTag.setVisibility(View.VISIBLE);
            holder.tvTitle.setText("         " + bean.getGoods_name());
        } else {
            holder.tvTag.setVisibility(View.GONE);
            holder.tvTitle.setText(bean.getGoods_name());
        }
        // "¥min", or "¥min ~ ¥max" for a price range.
        String price = "¥" + bean.getMin_price();
        // For example, min "12" with max "20" gives "¥12 ~ ¥20", and an empty or null max gives
        // "¥12".
        if (!TextUtils.isEmpty(bean.getMax_price())) {
            price += " ~ ¥" + bean.getMax_price();
        }
        holder.tvPrice.setText(price);
    }

    /**
     * Every branch of onBindViewHolder calls this, so a recycled row never keeps grey text or a
     * stale label. Unused rows use 999999 for all three texts. Normal rows use 666666 for title
     * and count and 333333 for price.
     */
    private void showUnused(ItemViewHolder holder, boolean unused) {
        holder.tvStatus.setVisibility(unused ? View.VISIBLE : View.GONE);
        holder.tvTitle.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), unused ? R.color.wx_color_999999 : R.color.wx_color_666666));
        holder.tvNum.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), unused ? R.color.wx_color_999999 : R.color.wx_color_666666));
        holder.tvPrice.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), unused ? R.color.wx_color_999999 : R.color.wx_color_333333));
    }

    /**
     * Checks or unchecks every visible row.
     */
    public void allChecked(boolean checked) {
        for (DrapGoodsBean bean : mItems) {
            // Spacers are never marked, so they can't be picked up by changeStatus or
            // deleteChecked.
            if (bean.isVisible()) {
                bean.setChecked(checked);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Gives every checked row the status JS sends ("0" off sale, "1" on sale).
     */
    public void changeStatus(String status) {
        for (DrapGoodsBean bean : mItems) {
            // Only the status field changes. The sold-out flag stays, so a row set to "1" that is
            // sold out then shows 已售罄.
            if (bean.isVisible() && bean.isChecked()) {
                bean.setStatus(status);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Removes the checked rows; the trailing spacer stays.
     */
    public void deleteChecked() {
        // Removal goes through the iterator. Calling remove on a standard list during a for-each
        // loop throws ConcurrentModificationException.
        Iterator<DrapGoodsBean> iterator = mItems.iterator();
        while (iterator.hasNext()) {
            DrapGoodsBean bean = iterator.next();
            if (bean.isVisible() && bean.isChecked()) {
                iterator.remove();
            }
        }
        // Several scattered rows may go at once, and the captured positions of the remaining rows
        // shift. A full redraw covers both.
        notifyDataSetChanged();
    }

    /**
     * The visible rows, in the on-screen order, as JSON.
     */
    public String getDataJson() {
        List<DrapGoodsBean> list = new ArrayList<>();
        for (DrapGoodsBean bean : mItems) {
            if (bean.isVisible()) {
                list.add(bean);
            }
        }
        // The list is built fresh, so later edits to its order don't touch mItems. The beans
        // inside are shared.
        return new Gson().toJson(list);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Nothing moves onto the trailing spacer.
        if (toPosition < mItems.size() - 1) {
            super.onItemMove(fromPosition, toPosition);
        }
        return true;
    }

    /**
     * Views are looked up once per inflation and reused on every bind. The top and drag controls
     * are passed to bindHandles.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        CheckBox cbCheck;
        ImageView ivIcon;
        TextView tvStatus;
        TextView tvTitle;
        TextView tvTag;
        TextView tvNum;
        TextView tvPrice;
        TextView wx_drap_cb_top;
        TextView wx_drap_cb_drap;

        public ItemViewHolder(View itemView) {
            super(itemView);
            cbCheck = itemView.findViewById(R.id.wx_drap_cb_check);
            ivIcon = itemView.findViewById(R.id.ivIcon);
            tvStatus = itemView.findViewById(R.id.viewStatus);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvTag = itemView.findViewById(R.id.tvTag);
            tvNum = itemView.findViewById(R.id.tvNum);
            tvPrice = itemView.findViewById(R.id.tvPrice);
            wx_drap_cb_top = itemView.findViewById(R.id.wx_drap_cb_top);
            wx_drap_cb_drap = itemView.findViewById(R.id.wx_drap_cb_drap);
        }
    }
}
