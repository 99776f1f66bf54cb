/*
 * Handles a tapped push notification by reading type and id from the JPush extra JSON. When
 * MainActivity.activity is set, the pair is posted on EventBus; otherwise the splash screen starts
 * in a new task with them as extras.
 */
package cn.selbelor.hongtaiyang.technician.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;
import cn.selbelor.hongtaiyang.technician.activity.MainActivity;
import cn.selbelor.hongtaiyang.technician.activity.SplashActivity;
import cn.selbelor.hongtaiyang.technician.domain.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 点击推送通知：附加字段type、id交给MainActivity（运行中）或启动页
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            JSONObject extra = new JSONObject(intent.getStringExtra(JPushInterface.EXTRA_EXTRA));
            int type = extra.optInt("type");
            // 站内消息（30或50）：运行中的MainActivity按50、启动页之后的initData按30打开消息列表
            if (MainActivity.activity != null) {
                EventBus.getDefault().post(new MessageEvent(type == 30 ? 50 : type, extra.optString("id")));
            } else {
                // NEW_TASK is needed because a receiver's context is not an activity.
                context.startActivity(new Intent(context, SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("id", extra.optString("id")).putExtra("type", type == 50 ? 30 : type));
            }
        } catch (Exception e) {
            // A missing or malformed extra ends up here, and nothing is opened.
            e.printStackTrace();
        }
    }
}
