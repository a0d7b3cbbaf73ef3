// Stand-in for ShareSDK's one-key share: show() hands the title, text, link and image to
// Android's share sheet (an ACTION_SEND chooser).
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class OnekeyShare {
    private String title, titleUrl, text, url, site, imagePath;

    public void setTitle(String s) { title = s; }
    public void setTitleUrl(String s) { titleUrl = s; }
    public void setText(String s) { text = s; }
    public void setUrl(String s) { url = s; }
    public void setSite(String s) { site = s; }
    public void setImagePath(String s) { imagePath = s; }

    /**
     * Unlike ShareSDK, whose show() opens its own platform panel, this stub starts Android's
     * chooser, with the link appended to the text unless already there.
     */
    public void show(Context context) {
        Intent send = new Intent(Intent.ACTION_SEND);
        String link = url != null ? url : titleUrl;
        String body = text != null ? text : "";
        if (link != null && !body.contains(link)) body = body.isEmpty() ? link : body + "\n" + link;
        if (title != null) {
            send.putExtra(Intent.EXTRA_SUBJECT, title);
            send.putExtra(Intent.EXTRA_TITLE, title);
        }
        send.putExtra(Intent.EXTRA_TEXT, body);
        File image = imagePath != null ? new File(imagePath) : null;
        if (image != null && image.isFile()) {
            send.setType("image/*");
            send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            send.setType("text/plain");
        }
        Intent chooser = Intent.createChooser(send, title != null ? title : site);
        if (!(context instanceof Activity)) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
