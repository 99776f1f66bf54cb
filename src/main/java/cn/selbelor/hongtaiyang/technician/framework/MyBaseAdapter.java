/*
 * ListView adapter over a List that recycles rows with a holder kept in the view tag. For a new
 * row, getView gets a holder and view from the subclass, wires them in initItemView and tags the
 * view. A recycled row reuses its tagged holder. Either way initItemData binds position i.
 */
package cn.selbelor.hongtaiyang.technician.framework;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class MyBaseAdapter<T> extends BaseAdapter {

    public Context ctx;

    public List<T> datas;

    public List<T> getData() {
        return datas;
    }

    /**
     * Only swaps the reference; call notifyDataSetChanged afterwards for the list to redraw.
     */
    public void setData(List<T> datas) {
        this.datas = datas;
    }

    public MyBaseAdapter(Context ctx, List<T> datas) {
        this.datas = datas;
        this.ctx = ctx;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can exist before data arrives.
        if (datas == null) {
            return 0;
        }
        return datas.size();
    }

    @Override
    public Object getItem(int i) {
        return datas.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are plain positions, so an item's id changes when items move.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        BaseViewHolder holder = null;
        View itemView;
        if (convertView == null) {
            holder = createViewHolder();
            itemView = getItemView();
            initItemView(holder, itemView);
            itemView.setTag(holder);
        } else {
            holder = (BaseViewHolder) convertView.getTag();
            itemView = convertView;
        }
        // Set on each bind, new or recycled, so initItemData can reach the row view through the
        // holder.
        holder.convertView = itemView;
        initItemData(holder, i);
        return itemView;
    }

    public abstract BaseViewHolder createViewHolder();

    public abstract View getItemView();

    public abstract void initItemView(BaseViewHolder holder, View view);

    public abstract void initItemData(BaseViewHolder holder, int i);
}
