/*
 * Watches SMS content changes and, on each relevant change, reads the newest message and copies
 * its first run of 4 to 6 digits to the clipboard as a verification code. onChange first queries
 * the conversation list sorted by date, and only if that query throws does it read the inbox
 * instead. The enabled flag turns the work off without unregistering the observer.
 */
package app.device;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.telvinex.kfwtapp.MainApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SmsCodeObserver extends ContentObserver {

    public static SmsCodeObserver instance = null;
    public SmsCodeObserver() {
        // new Handler() binds to the constructing thread's Looper, so the observer must be built
        // on a thread that has one, and onChange runs on that thread.
        super(new Handler());
    }

    public boolean enabled = true;


    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);

        if (!enabled) {
            return;
        }
        // 过滤掉短信的其它变动
        if (uri.toString().equals("content://sms/raw") ||
                uri.toString().equals("content://sms?querytype=all")) {
            return;
        }
        // 短信收件箱的uri
        Uri inboxUri = Uri.parse("content://sms/inbox");
        // 会话的uri
        Uri conversations = Uri.parse("content://mms-sms/conversations/");
        String _id = "_id";
        String date = "date";
        String address = "address";
        String body = "body";

        // Both queries use the same four columns, and sorting by date descending makes the first
        // row the newest message.
        String[] projection = new String[] {_id, date, address, body};

        try {
            Cursor cursor2 = MainApplication.instance.getApplicationContext().getContentResolver().query(
                    conversations, projection, null, null, date + " DESC");

            if (cursor2 != null) {
                if (cursor2.moveToFirst()) {

                    String addr = cursor2.getString(cursor2.getColumnIndex(address));
                    String content = cursor2.getString(cursor2.getColumnIndex(body));

                    // On this path a null sender or body stops extraction and shows a long toast
                    // asking the user to allow reading notification-type messages.
                    if (addr == null || content == null) {
                        Toast.makeText(MainApplication.instance.getApplicationContext(), "读取短信验证码失败，请手动开启【允许获取通知类短信】权限", Toast.LENGTH_LONG).show();
                        cursor2.close();
                        return;
                    }
                    Log.i("SMS", "发件人为："+addr);
                    // 正则表达式的规则, 截取4-6位连续数字
                    Pattern pattern = Pattern.compile("(\\d{4,6})");
                    // 正则表达式匹配
                    Matcher matcher = pattern.matcher(content);
                    // find takes the first match, and the greedy quantifier keeps up to 6 digits:
                    // "code 123456 valid" gives "123456", "1234567" also gives "123456", and "12
                    // 34" gives nothing.
                    if (matcher.find()) {
                        String verifyCode = matcher.group(0);
                        Log.i("SMS", "已提取验证码");
                        ClipboardManager cmb = (ClipboardManager) MainApplication.instance.activityContext.getSystemService(Context.CLIPBOARD_SERVICE);
                        // The code replaces the primary clip under the label "text".
                        cmb.setPrimaryClip(ClipData.newPlainText("text", verifyCode));
                    }
                }
                // The cursor is closed whether or not a row was found.
                cursor2.close();
            }
        } catch (Exception e) {
            // 会话读取失败时改读收件箱
            Cursor cursorTmp = MainApplication.instance.getApplicationContext().getContentResolver().query(
                    inboxUri, projection, null, null, date + " DESC");

            // The inbox fallback treats a null body as empty instead of showing a toast, so in
            // that case it finds no code and stays silent.
            if (cursorTmp != null) {
                if (cursorTmp.moveToFirst()) {
                    String addr = cursorTmp.getString(cursorTmp.getColumnIndex(address));
                    String content = cursorTmp.getString(cursorTmp.getColumnIndex(body));
                    Log.i("SMS", "发件人为："+addr);
                    // 正则表达式的规则, 截取4-6位连续数字
                    Pattern pattern = Pattern.compile("(\\d{4,6})");
                    // 正则表达式匹配
                    Matcher matcher = pattern.matcher(content == null ? "" : content);
                    if (matcher.find()) {
                        String verifyCode = matcher.group(0);
                        Log.i("SMS", "已提取验证码");
                        ClipboardManager cmb = (ClipboardManager) MainApplication.instance.activityContext.getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setPrimaryClip(ClipData.newPlainText("text", verifyCode));
                    }
                }
                cursorTmp.close();
            }
        }
    }
}
