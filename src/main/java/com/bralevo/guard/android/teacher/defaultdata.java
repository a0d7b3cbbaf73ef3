/*
 * Fetches the signed-in teacher's details whenever the service is started and publishes them for
 * messaging. onStartCommand hands the work to a new thread and returns START_NOT_STICKY, so the
 * system does not recreate the service after killing it. The callback copies the name and avatar
 * into MyApplication's static fields, where any screen can read them.
 */
package com.bralevo.guard.android.teacher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.bralevo.guard.android.teacher.utils.HttpUtil;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class defaultdata extends Service {
    public defaultdata() {
    }
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is used only through startService.
        return null;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.d(getClass().getSimpleName(), "______onStartCommand()");
        // Each start spawns its own thread, so every startService call sends another request.
        new Thread(new Runnable() {
            @Override
            public void run() {
                initData();
            }
        }).start();
        return Service.START_NOT_STICKY;//停止后不自动创建
    }
    //加载一次
    private void initData() {

        String url = "http://203.0.113.10:8080/weishi/action//teacher/detail";
        RequestParams params = new RequestParams();

        Log.d("defaultdata.service", "------------initData  :  ");


        HttpUtil.startHttp(defaultdata.this, url, params, new HttpUtil.HttpCallBack() {
            @Override
            public void onOk(final JSONObject obj) {

                final String code = obj.optString("code");
                final String msg = obj.optString("msg");
                JSONObject data = obj.optJSONObject("data");
                if (data!= null) {
                    Log.e("fragment me json", data.toString());
                }
                Log.d("defaultdata.service", "------------onOk    code==  :  " + code);
                // Only a response code of "0" updates the static fields; any other code leaves the
                // previous values in place.
                if (code.equals("0")) {
                    String avatar = data.optString("avatar");
                    String name = data.optString("name");
                    Log.d("defaultdata.service", "------------获取到的教师名字是  :  " + name);
                    Log.d("defaultdata.service", "------------获取到的教师名字是  :  " + name);
                    Log.d("defaultdata.service", "------------获取到的教师名字是  :  " + name);
                    String phone = data.optString("phone");


                    // Stored as statics so other screens can read them without a reference to this
                    // service; they start as "".
                    MyApplication.teachername_formessage = name;
                    MyApplication.teacheravatar_formessage = avatar;


                }
            }



            @Override
            public void onFail() {

                // A failure is only logged, and the fields keep whatever values they had before.
                Log.d("defaultdata.service", "------------onFail  :  ");
                Log.d("defaultdata.service", "------------onFail  :  ");
                Log.d("defaultdata.service", "------------onFail  :  ");
            }
        });
    }





}
