/*
 * Two-column picker: ServiceCate names on the left and the selected category's ChildDataBean
 * entries on the right, with the first category preloaded. Both constructors share one childData
 * list held by childAdapter, which category taps clear and refill in place. The DialogCallback
 * constructor reports (position, child) on a child tap. The OnCateCallback constructor also tracks
 * the tapped category and stores the chosen child's index in its selectChildPos before reporting.
 * showDialog(int) places the top-anchored window vertically.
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
import cn.selbelor.hongtaiyang.technician.adapter.ItemSelectChildAdapter;
import cn.selbelor.hongtaiyang.technician.domain.ServiceCate;
import cn.selbelor.hongtaiyang.technician.framework.BaseDialog;
import cn.selbelor.hongtaiyang.technician.framework.DialogCallback;
import cn.selbelor.hongtaiyang.technician.utils.AtyUtils;
import cn.selbelor.hongtaiyang.technician.utils.MyUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class SelectServiceDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Assigned only by the second constructor, whose listeners use the constructor parameter
     * directly.
     */
    private OnCateCallback mCallback;

    public interface OnCateCallback {
        void onCateCallback(ServiceCate.ChildDataBean cateBean);
    }

    private DialogCallback callback;
    private RecyclerView rv_service_list;
    private RecyclerView rv_item_list;
    private ItemSelectAdapter adapter;
    private ItemSelectChildAdapter childAdapter;
    /**
     * The same list instance is handed to ItemSelectChildAdapter, so it must be changed in place,
     * not replaced, for notifyDataSetChanged to show new rows.
     */
    private List<ServiceCate.ChildDataBean> childData = new ArrayList<>();
    /**
     * Index of the last tapped category. It stays 0 until a tap, which matches the preloaded first
     * category.
     */
    private int catePos;

    /**
     * cateList must be non-empty, because get(0) is read for the initial child list. A null
     * childData simply leaves the right list empty.
     */
    public SelectServiceDialog(Context context, List<ServiceCate> cateList, DialogCallback callback) {
        super(context);
        this.callback = callback;
        List<String> stringList = new ArrayList<>();
        for (int i = 0; i < cateList.size(); i++) {
            stringList.add(cateList.get(i).name);
        }
        adapter = new ItemSelectAdapter(R.layout.recycleritem_service_item, stringList);
        rv_service_list.setAdapter(adapter);
        childData.clear();
        if (cateList.get(0).childData != null) {
            childData.addAll(cateList.get(0).childData);
        }
        childAdapter = new ItemSelectChildAdapter(childData);
        rv_item_list.setAdapter(childAdapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                childData.clear();
                if (cateList.get(position).childData != null) {
                    childData.addAll(cateList.get(position).childData);
                }
                // Refreshes the right list after it has been refilled for the tapped category.
                childAdapter.notifyDataSetChanged();
            }
        });

        childAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // position indexes the current childData, which always reflects the last tapped
                // category.
                callback.onCallBack(position, childData.get(position));
                dismissDialog();
            }
        });
    }


    public SelectServiceDialog(Context context, List<ServiceCate> cateList, OnCateCallback callback) {
        super(context);
        this.mCallback = callback;
        List<String> stringList = new ArrayList<>();
        for (int i = 0; i < cateList.size(); i++) {
            stringList.add(cateList.get(i).name);
        }
        adapter = new ItemSelectAdapter(R.layout.recycleritem_service_item, stringList);
        rv_service_list.setAdapter(adapter);
        MyUtils.log("展示服务分类" + cateList);
        childData.clear();
        //第一个分类默认选择
        if (cateList.get(0).childData != null) {
            childData.addAll(cateList.get(0).childData);
        }
        childAdapter = new ItemSelectChildAdapter(childData);
        rv_item_list.setAdapter(childAdapter);
        adapter.setOnItemClickListener((adapter, view, position) -> {
            // Recorded before refilling, so a later child tap writes selectChildPos onto the
            // category it came from.
            catePos = position;
            childData.clear();
            MyUtils.log("childData=" + cateList.get(position).childData);
            if (cateList.get(position).childData != null) {
                childData.addAll(cateList.get(position).childData);
                childAdapter.notifyDataSetChanged();
            } else {
                if(cateList.get(position).childData!=null && cateList.get(position).childData.get(0)!=null){
                    callback.onCateCallback(cateList.get(position).childData.get(0));
                }
                dismissDialog();
            }

        });

        childAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {

                MyUtils.logMore("点击服务分类" + position + "," + childData + ",bean=" + childData.get(position));
                // Reports the first child whose branddataId equals the tapped one. For example,
                // with ids [a, b, b] and a tap at position 2, the loop matches at i=1, so
                // selectChildPos becomes 1 and entry 1 is reported. The tapped branddataId must
                // not be null, because equals is called on it.
                String clickBrandId = childData.get(position).branddataId;// brandId
                for (int i = 0; i < childData.size(); i++) {
                    MyUtils.log("比对数据,clickBrandId=" + clickBrandId + ",childData.get(i).brandId=" + childData.get(i).branddataId);
                    if (clickBrandId.equals(childData.get(i).branddataId)) {//找到子分类的位置
                        cateList.get(catePos).selectChildPos = i;
                        callback.onCateCallback(childData.get(i));
                        dismissDialog();
                        break;
                    }

                }
            }
        });
    }

    /**
     * Only y is adjusted, and the status bar height is subtracted: for example, y=300 with a
     * 72-pixel status bar gives 228. x keeps its existing value.
     */
    public void showDialog(int y) {
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.y = y - AtyUtils.getStatusHeight(context);
        super.showDialog();
    }

    @Override
    public Dialog initDialog(Context context) {
        View view = View.inflate(context, R.layout.dialog_select_cate, null);
        rv_service_list = (RecyclerView) view.findViewById(R.id.rv_service_list);
        rv_service_list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        rv_item_list = (RecyclerView) view.findViewById(R.id.rv_item_list);
        rv_item_list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // Both lists need their layout managers before the constructors attach adapters to them.
        return initMatchDialog(view, context, Gravity.TOP, android.R.style.Animation_InputMethod);
    }

    @Override
    public void onClick(View v) {
        // Closes the dialog first. Code 1 is reported for tv_sure only when the DialogCallback
        // constructor supplied a callback.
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
