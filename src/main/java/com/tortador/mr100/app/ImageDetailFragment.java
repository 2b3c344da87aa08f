/*
 * Shows the single image file named by the "url" argument in a zoomable view, and finishes the
 * host activity when the image is tapped.
 */
package com.tortador.mr100.app;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tortador.mr100.util.Logger;
import com.tortador.mr100.view.ImageZoomAttacher;
import com.tortador.mr100.view.RecyclerView;
import com.ralretia.gd145.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;

import java.io.File;

public class ImageDetailFragment extends Fragment {
    private String imageUrl;
    private RecyclerView recyclerView;
    private ImageZoomAttacher attacher;
    private String TAG = "ImageDetailFragment";
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The load starts here, after onCreateView has created recyclerView and attacher, both of
        // which it uses. Glide skips its memory and disk caches, so each page reads the file
        // fresh.
        Glide.with(getActivity())
                .load(Uri.fromFile(new File(imageUrl))).skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(new GlideDrawableImageViewTarget(recyclerView){
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        super.onResourceReady(resource, glideAnimation);
                        // update is called once the drawable is set, so the zoom handling works
                        // from the loaded image.
                        attacher.update();
                    }
                });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read once at creation; with no arguments or no "url" entry, imageUrl stays
        // null and only a log line records it.
        imageUrl = getArguments() != null ? getArguments().getString("url") : null;

        if (imageUrl==null)
            Logger.print(TAG," mImageUrl=null");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        // The attacher adds zoom and tap handling to recyclerView; its tap listener closes the
        // whole activity, not just this page.
        attacher = new ImageZoomAttacher(recyclerView);
        attacher.setOnViewTapListener(new ImageZoomAttacher.ViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                getActivity().finish();
            }
        });
        return v;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.print(TAG," onDestroy()");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.print(TAG," onDestroyView()");
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.print(TAG," onPause()");
    }
}
