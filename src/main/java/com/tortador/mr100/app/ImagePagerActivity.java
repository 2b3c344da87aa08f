/*
 * Shows a list of local image files, passed in by path through the launching intent, as swipeable
 * full-screen pages with an "n of total" indicator. onCreate reads the path list and start index,
 * attaches the adapter, wires the indicator to page changes and only then jumps to the start page.
 * The inner adapter builds each page on demand: it inflates the layout, attaches a zoom helper
 * whose tap closes the activity, and has Glide decode the file with no disk cache, fitted to the
 * view. Pages are keyed by their own view, so the pager removes exactly that view when it drops a
 * page.
 */
package com.tortador.mr100.app;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortador.mr100.TachApplication;
import com.tortador.mr100.view.HackyViewPager;
import com.tortador.mr100.view.ImageZoomAttacher;
import com.ralretia.gd145.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;

import java.io.File;
import java.util.ArrayList;

public class ImagePagerActivity extends FragmentActivity {

    private HackyViewPager pager;
    private int startIndex;
    private TextView indicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pager);
        TachApplication.getInstance().addActivity(this);
        // Defaults to the first page when the extra is absent.
        startIndex = getIntent().getIntExtra("image_index", 0);
        // May be null; the adapter then reports zero pages instead of failing.
        final ArrayList<String> urls = getIntent().getStringArrayListExtra("image_urls");
        pager = (HackyViewPager) findViewById(R.id.hacky_view_pager);
        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        final ImagePagerAdapter adapter = new ImagePagerAdapter(urls, screenWidth, screenHeight);
        pager.setAdapter(adapter);

        // indicator
        indicator = (TextView) findViewById(R.id.indicator);

        // The first format argument is the 1-based page number and the second is the page count;
        // page 1 is only the starting text until the jump below updates it.
        CharSequence text = getString(R.string.viewpager_indicator, 1, pager.getAdapter().getCount());
        indicator.setText(text);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // position is 0-based, so the third of ten pages gives the arguments (3, 10).
                CharSequence text = getString(R.string.viewpager_indicator, position + 1, pager.getAdapter().getCount());
                indicator.setText(text);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });
        // Done after the listener is set so that the jump fires onPageSelected: with ten paths and
        // start index 3, the text goes from (1, 10) to (4, 10).
        pager.setCurrentItem(startIndex);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("STATE_POSITION", pager.getCurrentItem());
    }

    /**
     * The object returned for each page is the inflated view itself, which is why isViewFromObject
     * compares by identity and destroyItem casts it back to a View.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        private ArrayList<String> imageUrls;
        private int screenWidth;
        private int screenHeight;
        private ImageZoomAttacher imageAttacher;

        public ImagePagerAdapter(ArrayList<String> imageUrls, int screenWidth, int screenHeight) {
            this.imageUrls = imageUrls;
            this.screenWidth = screenWidth;
            this.screenHeight = screenHeight;
        }

        @Override
        public int getCount() {
            // A null path list yields an empty pager.
            return imageUrls == null ? 0 : imageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated with no parent because the view is added to the container explicitly just
            // before it is returned.
            View v = LayoutInflater.from(ImagePagerActivity.this).inflate(R.layout.item_image_pager, null);
            ImageView titleImg = (ImageView) v.findViewById(R.id.title_img);
            // The field is overwritten for every page built, including the pager's off-screen
            // neighbours, so it ends up holding the most recently created attacher; the final
            // local keeps this page's own.
            final ImageZoomAttacher attacher = imageAttacher = new ImageZoomAttacher(titleImg);
            imageAttacher.setOnViewTapListener(new ImageZoomAttacher.ViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    ImagePagerActivity.this.finish();
                }
            });
            // Each path is turned into a file URI; with no disk cache, the image is decoded from
            // the file again whenever the page is rebuilt.
            Glide.with(ImagePagerActivity.this)
                    .load(Uri.fromFile(new File(imageUrls.get(position))))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .fitCenter()
                    .into(new GlideDrawableImageViewTarget(titleImg){
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation animation) {
                            // Sets the drawable on the view first, so the zoom helper updates
                            // against the new image.
                            super.onResourceReady(resource, animation);
                            // This image's own attacher: the field may by now hold a later page's.
                            attacher.update();
                        }
                    });
            container.addView(v);
            return v;
        }

        /**
         * 销毁时移除对应的页面视图
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

    }
}
