/*
 * Fills a grid with 100 placeholder station entries in columns sized from the screen width. A
 * press on the search box opens a separate search screen instead of letting the field take the
 * input.
 */
package com.quarevex;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.activity.SearchActivity;
import com.adapter.BroadcastAdapter;
import com.bean.UserItem;
import com.example.toys.R;

import java.util.ArrayList;

/**
 * 显示资源的Fragment
 */
public class OfficialBroadcastFragment extends Fragment{


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.broadcast_activity,container,false);
        //获取屏幕宽高信息
        DisplayMetrics dm = getResources().getDisplayMetrics();
        GridView gridView = (GridView) view.findViewById(R.id.broadcast_gridview);


        //广播列表
        ArrayList<UserItem> userItemsArrayList = new ArrayList<>();
        // Each placeholder entry takes the index i and strings suffixed with it, such as "image7"
        // for i = 7.
        for(int i = 0;i < 100;i++){
            UserItem userItem = new UserItem(i,"image"+ i,"官方电台"+ i);
            userItemsArrayList.add(userItem);
        }
        //广播的缩略图
        BroadcastAdapter broadcastAdapter = new BroadcastAdapter(view.getContext(),gridView,userItemsArrayList);

        // A third of the screen width less one pixel, so three columns fit: 1080 px gives 359.
        gridView.setColumnWidth(dm.widthPixels/3-1);
        gridView.setAdapter(broadcastAdapter);

        //防键盘弹出,结构抖动
        EditText edittext = (EditText) view.findViewById(R.id.search_editText);
        edittext.setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The search screen opens on the press, and returning true keeps the field's own
                // handling from seeing it. Later events in the gesture return false.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Intent intent = new Intent(getActivity(), SearchActivity.class);
                    startActivity(intent);
                    return true;
                }
                return false;
            }
        });
        return view;
    }


}
