/*
 * Settings screen with a single switch for personalized recommendations. Its state is kept in
 * shared preferences under content_recommendation_switch and defaults to on. Each tap stores the
 * switch's new checked state at once and shows a non-cancelable wait dialog that a timer dismisses
 * after two seconds; nothing is sent to a server.
 */
package cn.selbelor.hongtaiyang.technician.activity.setting;

import android.app.Dialog;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.dialog.WaitDialog;
import cn.selbelor.hongtaiyang.technician.framework.BaseActivity;
import cn.selbelor.hongtaiyang.technician.utils.SpUtils;

import java.util.Timer;
import java.util.TimerTask;

public class ContentRecommendationActivity extends BaseActivity {




    private RelativeLayout mRlTitle;
    private ImageView mIvBack;
    private TextView mTvTitle;
    private TextView mTvRighttext;
    private ImageView mIvRightImg2;
    private ImageView mIvRightimg;
    private TextView mContentRecommendationText;
    private Switch mContentRecommendationSwitch;
    private TextView mContentRecommendationContent;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_content_recommendation_list);
        setTitlePadding();
        setTitleText("个性化推荐设置");

    }

    @Override
    public void initViews() {
        initView();
    }

    @Override
    public void initData() {

    }

    private void initView() {

        // Read before the views are bound so the switch can start at the stored value; on a first
        // launch, with nothing saved, this yields true.
        boolean contentRecommendation= (boolean) SpUtils.getData(this, "content_recommendation_switch",true);


        mRlTitle = (RelativeLayout) findViewById(R.id.rl_title);
        mIvBack = (ImageView) findViewById(R.id.iv_back);

        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvRighttext = (TextView) findViewById(R.id.tv_righttext);
        mIvRightImg2 = (ImageView) findViewById(R.id.iv_right_img2);
        mIvRightimg = (ImageView) findViewById(R.id.iv_rightimg);

        mContentRecommendationText = (TextView) findViewById(R.id.content_recommendation_text);
        mContentRecommendationSwitch = (Switch) findViewById(R.id.content_recommendation_switch);
        mContentRecommendationContent = (TextView) findViewById(R.id.content_recommendation_content);


        mIvBack.setOnClickListener(v->finish());
        mContentRecommendationSwitch.setChecked(contentRecommendation);
        // A click listener fires only on user taps, so restoring the checked state just above does
        // not write back to preferences, and by the time it runs the switch already shows its
        // toggled state.
        mContentRecommendationSwitch.setOnClickListener(v->{
            final Dialog waitDialog=new WaitDialog(this);
            waitDialog.setCancelable(false);
            // The dismissal is scheduled before show is called; this two-second timer is the only
            // thing that closes the dialog, because the user cannot cancel it.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    waitDialog.dismiss();
                }
            },2000);
            waitDialog.show();
            SpUtils.putData(this, "content_recommendation_switch",mContentRecommendationSwitch.isChecked() );

        });



    }

}
