/*
 * Sends a multipart form POST carrying image files and three text fields, and returns the response
 * body as text. The request blocks the calling thread, because it runs on the raw HttpClient
 * inside the application's shared AsyncHttpClient, so that client's cookies and settings apply.
 * The URL first passes through HttpUtil.server, so the guard.server setting can send it to another
 * host.
 */
package com.bralevo.guard.android.teacher.utils;

import com.bralevo.guard.android.teacher.MyApplication;
import com.bralevo.guard.android.teacher.activity.MyInfoMyAlbumActivity;
import com.bralevo.guard.android.teacher.framework.AppManager;
import com.bralevo.guard.android.teacher.pic.CustomMultipartEntity;
import com.loopj.android.http.AsyncHttpClient;

import java.io.File;
import java.nio.charset.Charset;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class FileUpload {

    static String BOUNDARY = UUID.randomUUID().toString();
    static String MULTIPART_FROM_DATA = "multipart/form-data";

    public static final String DEFAULT_ENCODING = "UTF-8";
    // 连接超时 以毫秒为单位
    public static final int CONNECTION_TIME_OUT = 30000;
    // so 超时 以毫秒为单位
    public static final int SO_TIMEOUT = 30000;


    public static String post(String url, String schoolID, String address, String content,List<File> files,
                              String charset, final HttpClientUtil.ProgressListener listener) throws Exception {

        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params,CONNECTION_TIME_OUT);
        HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
        AsyncHttpClient httpClient = MyApplication.getInstance().asyncHttpClient;
        HttpPost httppost = new HttpPost(HttpUtil.server(url));

        CustomMultipartEntity multipartEntity = new CustomMultipartEntity();
        multipartEntity.setProgressListener(listener);
        // Adds one part named image per file, in list order; an empty list sends only the text
        // fields.
        for (int i = 0; i < files.size(); i++)
        {
            FileBody file = new FileBody(files.get(i));
            multipartEntity.addPart("image",file );

        }
        // Charset.forName throws if charset is null or unknown, before any request is made.
        StringBody schoolID_s = new StringBody(schoolID,Charset.forName(charset));
        multipartEntity.addPart("schoolID", schoolID_s );

        StringBody content_s = new StringBody(content,Charset.forName(charset));
        multipartEntity.addPart("content", content_s );

        StringBody address_s = new StringBody(address,Charset.forName(charset));
        multipartEntity.addPart("address", address_s );

        httppost.setEntity(multipartEntity);
        HttpResponse response = null;
        try {
            response = httpClient.getHttpClient().execute(httppost);

            // The body is decoded with the same charset that encoded the text parts.
            return EntityUtils.toString(response.getEntity(), charset);
        } catch (Exception e) {
            throw e;
        } finally {
            // Runs on success and on failure alike, so the album activity is closed either way,
            // after the response is read or the error is raised.
            AppManager.getAppManager().finishActivity(MyInfoMyAlbumActivity.class);
        }
    }

}
