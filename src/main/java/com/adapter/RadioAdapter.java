/*
 * Binds a list of ClassItem entries to rows showing a summary, a name, an image and a collect
 * icon, and handles taps on the icon and on the row. Tapping the icon sends a collect-check POST
 * for that row's item. The asynchronous reply flips the icon and posts a message to the adapter's
 * handler, which then adds or removes the favourite through HttpRequest and shows a toast. Tapping
 * the row refills MainActivity's static play lists with a window of up to 50 items, broadcasts the
 * change and plays the tapped item. It may also show the loading dialog that RadioActivity holds
 * statically.
 */
package com.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.activity.MainActivity;
import com.activity.RadioActivity;
import com.bean.ClassItem;
import com.bean.MediaItem;
import com.dialog.FlippingLoadingDialog;
import com.example.toys.R;
import com.http.HttpRequest;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.main.BaseApplication;
import com.util.LogUtils;

import java.util.ArrayList;

public class RadioAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ClassItem> arrayList;
    private LayoutInflater inflater = null;
    private boolean showDialog = false;
    /**
     * Row of the last tapped collect icon. Each request keeps the row it was sent for and passes
     * it to the handler as the message's arg1.
     */
    private int postion;
    /**
     * Created without a looper, so messages run on the looper of the thread that built the
     * adapter. msg.arg1 carries the row whose item is acted on, and msg.what chooses the action.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // Sent when the check reply is "False": the item was not yet collected, so it is
                // added and the user is told it went into the favourites.
                case 1:
                    HttpRequest.AddCollectList(
                            BaseApplication.RemoteDevice.getDetails().getUuid(),
                            arrayList.get(msg.arg1).getClassId(),
                            arrayList.get(msg.arg1).getClassPath(),
                            context
                    );
                    Toast toast = Toast.makeText(context, "已添加到收藏夹", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    break;
                // Sent when the check reply is "True": the item was already collected, so it is
                // removed and the user is told the favourite was cancelled.
                case 2:
                    HttpRequest.DeleteCollectList(BaseApplication.RemoteDevice.getDetails().getUuid(), arrayList
                            .get(msg.arg1).getClassId(), arrayList.get(msg.arg1).getClassPath(), context);
                    Toast toast2 = Toast.makeText(context, "取消收藏", Toast.LENGTH_SHORT);
                    toast2.setGravity(Gravity.CENTER, 0, 0);
                    toast2.show();
                    break;
            }
        }
    };

    public RadioAdapter(Context context, ArrayList<ClassItem> classItems) {
        this.arrayList = classItems;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Same as the two-argument constructor, but showDialog makes each row tap also show
     * RadioActivity's loading dialog.
     */
    public RadioAdapter(Context context, ArrayList<ClassItem> classItems, boolean showDialog) {
        this.arrayList = classItems;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.showDialog = showDialog;
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Rebuilds both click listeners on every bind, because a recycled view must capture the
     * position of the row it now shows. A listener from a previous bind would act on the wrong
     * item.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ClassViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.radio_item, null);
            holder = new ClassViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.classitem_image);
            holder.name = (TextView) convertView.findViewById(R.id.classitem_name);
            holder.summary = (TextView) convertView.findViewById(R.id.classitem_summary);
            convertView.setTag(holder);
        } else {
            holder = (ClassViewHolder) convertView.getTag();
        }
        holder.summary.setText(arrayList.get(position).getClassSummary());
        // The collect icon is looked up again on every bind rather than being cached when the
        // holder is created.
        holder.mediaCollect = (ImageView) convertView.findViewById(R.id.classitem_love);
        // The initial icon state comes from BaseApplication's local record, keyed by the item's
        // path, not from the server.
        if (BaseApplication.getInstance().isCollected(arrayList.get(position).getClassPath())) {
            holder.mediaCollect.setBackgroundResource(R.drawable.collect1);
        } else {
            holder.mediaCollect.setBackgroundResource(R.drawable.collect);
        }
        LogUtils.e("image", arrayList.get(position).getClassImage());
        BaseApplication.bitmapUtils.display(holder.imageView, arrayList.get(position).getClassImage(), BaseApplication.mConfig);
        holder.mediaCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is sent only when GetUUID returns true. Otherwise the tap does
                // nothing here.
                if (BaseApplication.getInstance().GetUUID(context)) {
                    // Must be set before the request, which keeps it for the handler.
                    postion = position;
                    Test_collect(BaseApplication.RemoteDevice.getDetails().getUuid(),
                            arrayList.get(position).getClassId(),
                            arrayList.get(position).getClassPath(),
                            context, v
                    );
                }

            }
        });
        // Tapping a row builds a play queue around the tapped item and starts it playing.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaItem mediaItem = new MediaItem(arrayList.get(position).getClassId(), arrayList.get(position).getClassName(), arrayList.get(position).getClassPath(), arrayList.get(position).getClassImage(), "", arrayList.get(position).getClassLrc());

                ArrayList<MediaItem> items = new ArrayList<MediaItem>();
                // Copies the range [n, m) into the queue. With 50 or fewer items the whole list is
                // used.
                int n = 0;
                int m = arrayList.size();
                if (arrayList.size() > 50) {
                    // If fewer than 50 items remain from the tapped row, the last 50 are taken
                    // instead. For example, with size 120 and position 100, n = 70 and m = 120.
                    // With position 10, the range is 10 to 59.
                    if (arrayList.size() > 50 && arrayList.size() < (position + 50)) {
                        n = arrayList.size() - 50;
                    } else {
                        n = position;
                        m = position + 50;

                    }
                }
                for (int i = n; i < m; i++) {
                    MediaItem item = new MediaItem(arrayList.get(i).getClassId(),
                            arrayList.get(i).getClassName(),
                            arrayList.get(i).getClassPath(),
                            arrayList.get(i).getClassImage(),
                            "",
                            arrayList.get(i).getClassLrc());

                    items.add(item);
                }
                // The lists are replaced only when the window is non-empty. Both static lists then
                // get the same items before the broadcast tells listeners to pick them up.
                if (items.size() != 0) {
                    MainActivity.urls.clear();
                    MainActivity.urls.addAll(items);

                    MainActivity.appendUrls.clear();
                    MainActivity.appendUrls.addAll(items);
                    Intent intent = new Intent("media_list_append");
                    context.sendBroadcast(intent);
                    MainActivity.isSendList = true;

                }
                // Plays the tapped item whether or not the queue was replaced.
                MainActivity.getinstence().playMedia(mediaItem);
                if (showDialog) {
                    // The dialog is shared through RadioActivity and created at most once here,
                    // then reused on later taps.
                    if (RadioActivity.dialog != null) {
                        RadioActivity.dialog.show();

                    } else {
                        RadioActivity.dialog = new FlippingLoadingDialog(context, "loading...");
                        RadioActivity.dialog.show();
                    }
                }
            }
        });
        // Concatenating with "" means a null name is shown as the text "null" instead of throwing.
        holder.name.setText("" + arrayList.get(position).getClassName());

        return convertView;
    }

    /**
     * Caches the views found when a row is inflated, so a recycled row skips the findViewById
     * calls. mediaCollect is filled in at bind time instead.
     */
    private class ClassViewHolder {
        ImageView imageView;
        TextView name;
        TextView summary;
        ImageView mediaCollect;
    }

    /**
     * 检查收藏状态并切换
     *
     * @param uid      用户id
     * @param fileid   资源的id
     * @param filepath 资源的路径
     */

    public String Test_collect(String uid, String fileid, String filepath, final Context context, final View view) {
        String path = "http://service.example/WebService/RM_Interface.asmx/Collect_check";
        // Copies the shared row index now, so a later tap cannot change which row this reply
        // reports to the handler.
        final int row = postion;
        RequestParams rp = null;
        try {
            rp = new RequestParams();
            rp.addBodyParameter("UUID", uid);
            rp.addBodyParameter("file_id", fileid);
            rp.addBodyParameter("file_url", filepath);
            HttpUtils httpUtils = new HttpUtils();
            // The reply arrives asynchronously through the callback. The method itself always
            // returns "" once the request is queued.
            httpUtils.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, path, rp, new RequestCallBack<String>() {

                @Override
                public void onFailure(HttpException error, String msg) {
                    // A network failure is reported only as an "internet_failed" broadcast. The
                    // icon and favourites stay unchanged.
                    context.sendBroadcast(new Intent("internet_failed"));
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    String result = responseInfo.result;
                    // Only the texts "False", "True" and "2" returned by HttpRequest.subresult
                    // cause an action. Any other reply leaves the icon as it is.
                    if (HttpRequest.subresult(result).equals("False")) {
                        view.setBackgroundResource(R.drawable.collect1);
                        handler.obtainMessage(1, row, 0).sendToTarget();
                    } else if (HttpRequest.subresult(result).equals("True")) {
                        view.setBackgroundResource(R.drawable.collect);
                        handler.obtainMessage(2, row, 0).sendToTarget();
                    } else if (HttpRequest.subresult(result).equals("2")) {
                        handler.sendEmptyMessage(3);
                    }

                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 添加用户收藏
     *
     * @param uid      用户id
     * @param fileid   资源的id
     * @param filepath 资源的路径
     */
    public String collect(String uid, String fileid, String filepath, final Context context, final View view) {
        // Posts to the add endpoint. Its reply is handled exactly like Test_collect's reply,
        // including the follow-up handler message.
        String path = "http://service.example/WebService/RM_Interface.asmx/Collect_add";
        final int row = postion;
        RequestParams rp = null;
        try {
            rp = new RequestParams();
            rp.addBodyParameter("UUID", uid);
            rp.addBodyParameter("file_id", fileid);
            rp.addBodyParameter("file_url", filepath);
            HttpUtils httpUtils = new HttpUtils();
            httpUtils.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, path, rp, new RequestCallBack<String>() {

                @Override
                public void onFailure(HttpException error, String msg) {
                    context.sendBroadcast(new Intent("internet_failed"));

                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    String result = responseInfo.result;
                    if (HttpRequest.subresult(result).equals("False")) {
                        view.setBackgroundResource(R.drawable.collect1);
                        handler.obtainMessage(1, row, 0).sendToTarget();
                    } else if (HttpRequest.subresult(result).equals("True")) {
                        view.setBackgroundResource(R.drawable.collect);
                        handler.obtainMessage(2, row, 0).sendToTarget();
                    } else if (HttpRequest.subresult(result).equals("2")) {
                        handler.sendEmptyMessage(3);
                    }

                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 取消用户收藏
     *
     * @param uid      用户id
     * @param fileid   资源的id
     * @param filepath 资源的路径
     */

    public String collect_del(String uid, String fileid, String filepath, final Context context, final View view) {
        // Posts to the delete endpoint. Its reply is handled exactly like Test_collect's reply.
        String path = "http://service.example/WebService/RM_Interface.asmx/Collect_del";
        final int row = postion;
        RequestParams rp = null;
        try {
            rp = new RequestParams();
            rp.addBodyParameter("UUID", uid);
            rp.addBodyParameter("file_id", fileid);
            rp.addBodyParameter("file_url", filepath);
            HttpUtils httpUtils = new HttpUtils();
            httpUtils.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, path, rp, new RequestCallBack<String>() {

                @Override
                public void onFailure(HttpException error, String msg) {
                    context.sendBroadcast(new Intent("internet_failed"));

                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    String result = responseInfo.result;
                    if (HttpRequest.subresult(result).equals("False")) {
                        view.setBackgroundResource(R.drawable.collect1);
                        handler.obtainMessage(1, row, 0).sendToTarget();
                    } else if (HttpRequest.subresult(result).equals("True")) {
                        view.setBackgroundResource(R.drawable.collect);
                        handler.obtainMessage(2, row, 0).sendToTarget();
                    } else if (HttpRequest.subresult(result).equals("2")) {
                        handler.sendEmptyMessage(3);
                    }

                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
