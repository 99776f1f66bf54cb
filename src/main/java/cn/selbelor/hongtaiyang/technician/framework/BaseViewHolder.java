/*
 * Holder base whose convertView MyBaseAdapter.getView sets on every bind.
 */
package cn.selbelor.hongtaiyang.technician.framework;

import android.view.View;

public abstract class BaseViewHolder {

    public View convertView;
    public int position;

}
