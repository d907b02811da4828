/*
 * Shows a three-column grid of 100 generated UserItem entries through BroadcastAdapter, plus a
 * search field that opens SearchActivity when touched instead of taking input.
 */
package com.quarevex;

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

public class UserBroadcastFragment extends Fragment{
    private final String TAG="UserBroadcastFragment";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.broadcast_activity,container,false);
        DisplayMetrics dm = getResources().getDisplayMetrics();

        GridView gd = (GridView) view.findViewById(R.id.broadcast_gridview);
        ArrayList<UserItem> array = new ArrayList<>();
        // Sample data only: item i is built from i, "image"+i and "user"+i; for example, item 7 is
        // (7, "image7", "user7").
        for (int i = 0; i < 100; i++) {
            UserItem item = new UserItem(i, "image" + i, "user" + i);
            array.add(item);
        }
        BroadcastAdapter ba = new BroadcastAdapter(view.getContext(), gd, array);
        // Each column is a third of the screen width minus one pixel, so three columns fit. For
        // example, a 1080 px screen gives 359 px columns.
        gd.setColumnWidth(dm.widthPixels / 3 - 1);
        gd.setAdapter(ba);



        EditText et = (EditText) view.findViewById(R.id.search_editText);
        et.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 按下时跳转到搜索页并消费该事件
                if(MotionEvent.ACTION_DOWN == event.getAction()){
                    Intent it = new Intent(getActivity(),SearchActivity.class);
                    startActivity(it);
                    return true;
                }
                // Other touch actions are not consumed, so the EditText handles them as usual.
                return false;
            }

        });

        return view;
    }
}
