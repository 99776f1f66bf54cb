/*
 * Searches place suggestions with the AMap input-tips service and returns the chosen suggestion to
 * another screen. Every text change, and an Enter press limited to once per second, starts an
 * asynchronous tips query. Each result replaces the list with a new adapter, and tapping an item
 * posts that Tip on the default EventBus and closes the activity.
 */
package cn.selbelor.hongtaiyang.technician.activity.mine;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.framework.BaseActivity;
import cn.selbelor.hongtaiyang.technician.utils.AtyUtils;

import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MapSearchActivity extends BaseActivity implements Inputtips.InputtipsListener, View.OnClickListener{

    private RecyclerView mRv;
    private EditText mEdSearch;
    private TextView mTvKong;
    /**
     * Time of the last Enter press that ran a search, used to ignore repeats within 1000 ms.
     */
    private long cacheTime;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_map_search);
        setTitlePadding();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void initViews() {
        mRv = (RecyclerView) findViewById(R.id.rv);
        mEdSearch = (EditText) findViewById(R.id.ed_search);
        mTvKong = (TextView) findViewById(R.id.tv_kong);
        mEdSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Runs a query on every keystroke, so each character typed triggers a network
                // request.
                setSearch(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        mEdSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    // onKey is called for both the key-down and key-up of one press, so this
                    // window also stops the second event from searching again.
                    if (System.currentTimeMillis() - cacheTime < 1000) {
                        return false;
                    }
                    cacheTime = System.currentTimeMillis();
                    AtyUtils.closeSoftInput(mActivity);
                    setSearch(mEdSearch.getText().toString().trim());
                }
                // Returns false in every case so the EditText still handles the key itself.
                return false;
            }
        });
    }
    /**
     * Builds a new query and Inputtips object for each call, with results delivered to
     * onGetInputtips on this activity.
     */
    public void setSearch(String s) {
        InputtipsQuery inputquery = new InputtipsQuery(s, "");
        inputquery.setCityLimit(true);//限制城市范围
        Inputtips inputTips = new Inputtips(mActivity, inputquery);
        inputTips.setInputtipsListener(this);
        inputTips.requestInputtipsAsyn();

    }
    @Override
    public void onGetInputtips(final List<Tip> list, int i) {
        mRv.setVisibility(View.VISIBLE);
        mTvKong.setVisibility(View.GONE);
        mRv.setLayoutManager(new LinearLayoutManager(mActivity));
        MapListAdapter mSouSuoAdapter = new MapListAdapter(R.layout.item_map, list);

        mSouSuoAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The Tip itself is the event, so any subscriber for Tip receives the chosen place
                // before this screen finishes.
                EventBus.getDefault().post(list.get(position));
                finish();

            }
        });

        mRv.setAdapter(mSouSuoAdapter);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {

    }

    private class MapListAdapter extends BaseQuickAdapter<Tip, BaseViewHolder> {

        public MapListAdapter(int layoutResId, List<Tip> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, Tip item) {

            helper.setText(R.id.tv_title, item.getName());
            helper.setText(R.id.tv_content, item.getDistrict()+item.getAddress());

        }
    }

}
