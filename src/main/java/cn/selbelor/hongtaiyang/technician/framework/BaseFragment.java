/*
 * Base for the app's fragments. onCreateView stores the host activity as context and has the
 * subclass inflate its root. onActivityCreated then runs initViews on that root, followed by
 * initData. Helpers mirror BaseActivity's: title padding, refresh setup, date formatting, empty
 * views and the login check, searching the fragment's root view.
 */
package cn.selbelor.hongtaiyang.technician.framework;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.activity.login.LoginActivity;
import cn.selbelor.hongtaiyang.technician.utils.AtyUtils;
import cn.selbelor.hongtaiyang.technician.utils.MyUtils;
import cn.selbelor.hongtaiyang.technician.utils.SpUtils;
import cn.selbelor.hongtaiyang.technician.weidgt.LoadMoreLoadingView;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class BaseFragment extends Fragment {

    /**
     * Host activity captured in onCreateView; it stays null until then, so helpers must not be
     * called earlier.
     */
    public Activity context;

    protected int pageIndex = 1;

    public int index;

    /**
     * Root view from onCreateThisFragment; setTitlePadding and setRefresh search it for
     * R.id.rl_title and R.id.refresh.
     */
    protected View viewFragment;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        viewFragment = onCreateThisFragment(inflater, container);
        return viewFragment;
    }

    public abstract View onCreateThisFragment(LayoutInflater inflater, ViewGroup container);

    /**
     * Runs after onCreateView, so initViews receives the inflated root and initData follows it.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews(viewFragment);
        initData();
    }

    public abstract void initViews(View v);

    public abstract void initData();

    /**
     * Unlike BaseActivity's version, this adds no navigation-bar check.
     */
    protected void setTitlePadding() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            viewFragment.findViewById(R.id.rl_title).setPadding(0, AtyUtils.getStatusHeight(context), 0, 0);
        }
    }

    protected void setRefresh(RefreshListenerAdapter adapter) {
        setRefresh(adapter, false);
    }

    protected void setRefresh(RefreshListenerAdapter adapter, boolean loadmore) {
        TwinklingRefreshLayout refresh = viewFragment.findViewById(R.id.refresh);
        if (refresh == null) return;
        refresh.setHeaderView(new ProgressLayout(context));
        refresh.setBottomView(new LoadMoreLoadingView(context));
        refresh.setOverScrollRefreshShow(false);
        refresh.setEnableLoadmore(loadmore);
        refresh.setOnRefreshListener(adapter);
    }


    public String getUserId() {
        return SpUtils.getString(context, "user_id", "");
    }

    /**
     * Fixed pattern "yyyy/MM/dd HH:mm", unlike BaseActivity.getTimeNYR's default "yyyy-MM-dd".
     */
    public String getTimeNYR(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        return sdf.format(date);
    }

    public View getEmptyView(int img, String text) {
        View view = View.inflate(context, R.layout.layout_empty, null);
        ((ImageView) view.findViewById(R.id.iv_empty_img)).setImageResource(img);
        ((TextView) view.findViewById(R.id.tv_empty_text)).setText(text);
        return view;
    }

    /**
     * Same token rule as BaseActivity.checkLogin; the fragment itself starts LoginActivity and
     * stays in place.
     */
    public boolean checkLogin() {
        if (!TextUtils.isEmpty(SpUtils.getString(context, "access_TOKEN", ""))) {
            return true;
        }
        MyUtils.showToast(context, "请先进行登录");
        startActivity(new Intent(context, LoginActivity.class));
        return false;
    }
}
