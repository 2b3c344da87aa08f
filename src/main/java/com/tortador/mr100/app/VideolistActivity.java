/*
 * Shows a list of guide topics and opens NoviceGuideActivity with a raw video resource when a row
 * is tapped. titleIds and guideRawIds are parallel arrays indexed by list position; setupList
 * turns each title id into a list item, and VideoListAdapter builds each row as a VideoItemView.
 * The back row leaves through onBackPressed.
 */
package com.tortador.mr100.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.tortador.mr100.TachApplication;
import com.tortador.mr100.view.BaseListAdapter;
import com.tortador.mr100.view.ItemView;
import com.tortador.mr100.view.VideoItemView;
import com.ralretia.gd145.R;

import java.util.ArrayList;
import java.util.List;

public class VideolistActivity extends Activity implements View.OnClickListener {

    /**
     * Reassigned on every bindViews, with this screen's context.
     */
    public LayoutInflater inflater;

    private ListView videoList;
    private List<String> items;
    private VideoListAdapter adapter;

    private LinearLayout backLayout;

    /**
     * Row i shows titleIds[i] and opens guideRawIds[i], so both arrays must keep the same length
     * and order; a shorter guideRawIds would throw in onItemClick.
     */
    public static int[] titleIds = {
            R.string.operation,
            R.string.photograph,
            R.string.video,
            R.string.sll,
            R.string.exigency,
            R.string.flashlight,
            R.string.share,
            R.string.battery_function,
            R.string.start
    };
    public static int[] guideRawIds = {
            R.raw.guide1,
            R.raw.guide1,
            R.raw.guide1,
            R.raw.guide1,
            R.raw.guide1,
            R.raw.guide1,
            R.raw.guide1,
            R.raw.guide1,
            R.raw.guide1
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);

        TachApplication.getInstance().addActivity(this);

        bindViews();
        setupList();

    }

    /**
     * Must follow setContentView, since findViewById reads the inflated layout.
     */
    private void bindViews() {
        inflater = LayoutInflater.from(this);
        videoList = (ListView) findViewById(R.id.video_list);

        backLayout = (LinearLayout) findViewById(R.id.back_layout);
        backLayout.setOnClickListener(this);
    }

    /**
     * Each item is the decimal text of a string resource id, not the string itself;
     * R.string.video, for example, becomes its numeric id written as text. Items keep titleIds
     * order, so a row's position equals its index in both arrays.
     */
    private void setupList() {
        items = new ArrayList<>();
        for(int i=0;i<titleIds.length;i++){
            items.add(""+titleIds[i]);
        }
        adapter = new VideoListAdapter(items);
        videoList.setAdapter(adapter);

        videoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                             @Override
                                             public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                 Intent intent = new Intent(VideolistActivity.this,NoviceGuideActivity.class);
                                                 // Passes the raw resource id for the tapped position
                                                 // under the rawid extra.
                                                 intent.putExtra("rawid",guideRawIds[position]);
                                                 startActivity(intent);
                                             }
                                         }
        );
    }

    class VideoListAdapter extends BaseListAdapter<String> {

        public VideoListAdapter(List<String> globalStrings) {
            super(globalStrings);
        }

        @Override
        public ItemView createItemView(int viewType){
            // Every row, whatever its view type, gets a VideoItemView built with that view type.
            return new VideoItemView(viewType);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_layout:
                onBackPressed();
                break;
            default:
                break;
        }
    }
}
