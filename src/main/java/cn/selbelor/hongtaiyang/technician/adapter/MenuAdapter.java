/*
 * Feeds a list view of menu rows, each pairing a title from the data list with the icon at the
 * same index in icons. getItemView inflates the row layout, initItemView caches its four child
 * views in a MenuViewHolder, and initItemData fills them for a position. Row 0 differs from the
 * rest: it shows an on/off switch image driven by realSwitchResident in place of the right-hand
 * arrow icon.
 */
package cn.selbelor.hongtaiyang.technician.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.framework.BaseViewHolder;
import cn.selbelor.hongtaiyang.technician.framework.MyBaseAdapter;

import java.util.List;

public class MenuAdapter extends MyBaseAdapter<String> {

    /**
     * Icons are matched to titles only by index, so icons[n] is drawn beside datas.get(n), and
     * reordering either list without the other pairs them wrongly.
     */
    private int[] icons = {R.mipmap.wm8, R.mipmap.jishi_logo, R.mipmap.wm_1, R.mipmap.wm_1, R.mipmap.wm_2, R.mipmap.wm_gerenjianjie
            , R.mipmap.me_contract_manage, R.mipmap.me_deposit_manage, R.mipmap.wm_3, R.mipmap.wm_4
            , R.mipmap.wm_5, R.mipmap.wm_6, R.mipmap.wm_66, R.mipmap.wm_665, R.mipmap.wm_7};


    /**
     * Read only when row 0 is bound, so a new value appears only after that row is bound again.
     */
    public boolean realSwitchResident;

    public MenuAdapter(Context ctx, List<String> datas) {
        super(ctx, datas);
    }

    @Override
    public BaseViewHolder createViewHolder() {
        return new MenuViewHolder();
    }

    @Override
    public void initItemView(BaseViewHolder viewHolder, View convertView) {

        MenuViewHolder holder = (MenuViewHolder) viewHolder;

        holder.tv_menu = (TextView) convertView.findViewById(R.id.tv_menu);
        holder.iv_menu_icon = (ImageView) convertView.findViewById(R.id.iv_menu_icon);
        holder.iv_right_icon = (ImageView) convertView.findViewById(R.id.iv_right_icon);
        holder.iv_position_switch = (ImageView) convertView.findViewById(R.id.iv_position_switch);
    }

    @Override
    public void initItemData(BaseViewHolder viewHolder, int position) {
        MenuViewHolder holder = (MenuViewHolder) viewHolder;

        holder.iv_menu_icon.setImageResource(icons[position]);
        holder.tv_menu.setText(datas.get(position));

        // Both branches set the visibility of both images, so a row view that was bound before at
        // another position never keeps the wrong one.
        if (position == 0) {
            holder.iv_right_icon.setVisibility(View.GONE);
            holder.iv_position_switch.setVisibility(View.VISIBLE);

            holder.iv_position_switch.setImageResource(realSwitchResident ? R.mipmap.switch_open : R.mipmap.switch_close);
        } else {
            holder.iv_right_icon.setVisibility(View.VISIBLE);
            holder.iv_position_switch.setVisibility(View.GONE);
        }

    }

    @Override
    public View getItemView() {
        return View.inflate(ctx, R.layout.listitem_menu, null);
    }


    class MenuViewHolder extends BaseViewHolder {
        TextView tv_menu;
        ImageView iv_menu_icon;
        ImageView iv_right_icon;
        ImageView iv_position_switch;
    }


}
