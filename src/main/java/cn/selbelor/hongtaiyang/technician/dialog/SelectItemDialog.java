/*
 * Pop-up list of OrderItem texts placed at given screen coordinates. The constructor maps each
 * item's text into the adapter, and tapping a row returns its position and the matching OrderItem
 * through DialogCallback, then closes the dialog. showDialog(int, int) must be called so the
 * window offsets are set before the dialog is shown.
 */
package cn.selbelor.hongtaiyang.technician.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.adapter.ItemSelectAdapter;
import cn.selbelor.hongtaiyang.technician.domain.OrderItem;
import cn.selbelor.hongtaiyang.technician.framework.BaseDialog;
import cn.selbelor.hongtaiyang.technician.framework.DialogCallback;
import cn.selbelor.hongtaiyang.technician.utils.AtyUtils;
import cn.selbelor.hongtaiyang.technician.utils.MyUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class SelectItemDialog extends BaseDialog implements View.OnClickListener {
    private DialogCallback callback;
    private RecyclerView rl_items;
    private ItemSelectAdapter adapter;

    /**
     * rl_items is assigned only in initDialog, so it must already be set when the constructor body
     * runs. orderItems must not be null.
     */
    public SelectItemDialog(Context context, List<OrderItem> orderItems, DialogCallback callback) {
        super(context);
        this.callback = callback;
        List<String> stringList = new ArrayList<>();
        // The strings are built in list order, so an adapter position is also the index into
        // orderItems.
        for (int i = 0; i < orderItems.size(); i++) {
            stringList.add(orderItems.get(i).text);
        }
        adapter = new ItemSelectAdapter(R.layout.recyclerview_select_item, stringList);
        rl_items.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // Unlike onClick, this call does not check for null, so a callback is required
                // whenever a row can be tapped.
                callback.onCallBack(position, orderItems.get(position));
                dismissDialog();
            }
        });
    }

    /**
     * With TOP|START gravity, x and y are offsets from the top-left corner. The status bar height
     * is subtracted from y: for example, y=500 with a 60-pixel status bar gives 440.
     */
    public void showDialog(int x, int y) {
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.x = x;
        layoutParams.y = y - AtyUtils.getStatusHeight(context);
        MyUtils.log("x==" + layoutParams.x);
        MyUtils.log("y==" + layoutParams.y);
        super.showDialog();
    }

    @Override
    public Dialog initDialog(Context context) {
        View view = View.inflate(context, R.layout.dialog_select_item, null);
        rl_items = view.findViewById(R.id.rl_items);
        rl_items.setLayoutManager(new LinearLayoutManager(context));
        // TOP|START gravity is what makes the x/y offsets from showDialog measure from the
        // top-left corner.
        return initWrapDialog3(view, context, Gravity.TOP | Gravity.START, android.R.style.Animation_InputMethod);
    }

    @Override
    public void onClick(View v) {
        // Closes the dialog first, then reports code 1 only for tv_sure.
        dismissDialog();
        switch (v.getId()) {
            case R.id.tv_sure:
                if (null != callback) {
                    callback.onCallBack(1);
                }
                break;
        }
    }
}
