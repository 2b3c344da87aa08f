/*
 * Shows the photos and videos stored under the current model's internal and external media folders
 * in one grid, newest first, and lets the user open, delete or share them. Each onResume starts
 * LoadMediaTask, which scans both folders off the UI thread, sorts the results, and in
 * onPostExecute swaps them into imagePaths, videoPaths and allPaths and refills GalleryAdapter.
 * Tapping a cell opens the image pager over imagePaths or the video player. A long press toggles
 * select mode, where taps mark cells and the trash and export buttons act on the marked ones. On
 * pause the current video list is handed to the application object.
 */
package com.tortador.mr100.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortador.mr100.TachApplication;
import com.tortador.mr100.model.MediaModel;
import com.tortador.mr100.model.Photo;
import com.tortador.mr100.util.Logger;
import com.ralretia.gd145.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class GalleryActivity extends Activity implements View.OnClickListener {

    private GalleryAdapter adapter;
    private GridView gridView;
    /**
     * Image paths in the same newest-first order as the grid, so a grid path's index here is its
     * page in the image pager.
     */
    private ArrayList<String> imagePaths;
    private List<String> videoPaths;
    /**
     * Whether taps select cells instead of opening them; toggleSelectMode keeps it in step with
     * the adapter's own flag.
     */
    private boolean selectMode;
    /**
     * All image and video paths together, newest first; the adapter is filled from it.
     */
    private List<String> allPaths;
    private LinearLayout backLayout;
    private LinearLayout trashLayout;
    private LinearLayout cancelLayout;
    private LinearLayout exportLayout;
    private TextView nothingTv;
    private TachApplication app;
    private LinearLayout searchLayout;

    //视频时长
    public static long getVideoDuration(String path) {
        // Returns the length in milliseconds read from the file's metadata. It returns 0 when the
        // file can't be opened, when the retriever fails, or when the duration key is missing and
        // parsing throws. The retriever is released in every case.
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        long duration=0;
        // The file is opened as a stream and its descriptor handed to the retriever;
        // try-with-resources closes the stream once the metadata has been read.
        try (FileInputStream in = new FileInputStream(path)) {
            mmr.setDataSource(in.getFD());
            duration =Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch(RuntimeException e){
            e.printStackTrace();
        } finally {
            try {
                mmr.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return duration;
    }

    /**
     * Asks the media scanner to rescan the file, so the system's media index drops the entry for a
     * file that has just been deleted.
     */
    private void scanMediaFile(File photo) {
        Intent mediaScanner = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri fileUri = Uri.fromFile(photo);
        mediaScanner.setData(fileUri);
        sendBroadcast(mediaScanner);
    }

    /**
     * Rebuilds the three path lists from disk; a new instance is executed on every onResume.
     */
    class LoadMediaTask extends AsyncTask<Void, Void, Integer> {

        // The task fills lists of its own, under the activity's names, and hands them over in
        // onPostExecute, so the UI thread never reads a list while it is being rebuilt.
        private final ArrayList<String> imagePaths = new ArrayList<String>();
        private final List<String> videoPaths = new ArrayList<String>();
        private final List<String> allPaths = new ArrayList<String>();

        @Override
        protected Integer doInBackground(Void... params) {
            Logger.print("GalleryActivity", "doInBackground");
            MediaModel model = MediaModel.getInstance(GalleryActivity.this);
            // The task runs again on every onResume, each time with new lists of its own, so
            // there is nothing to clear first.
            if (MediaModel.hasInternalPath() || MediaModel.hasExternalPath()) {
                if (MediaModel.hasInternalPath()) {
                    File dir = new File(model.getInternalPath() + File.separator + model.getModelName());
                    if (dir != null && dir.exists()) {
                        // listFiles returns null when the path isn't a readable directory, so the
                        // loop runs only on a real listing.
                        if (dir.listFiles() != null) {
                            File[] files = dir.listFiles();
                            for (int i = 0; i < files.length; i++) {
                                Logger.print("GalleryActivity", "internalAvailable:" + files[i].getAbsolutePath());
                                // Files are classed by whether the full path contains ".jpg" or
                                // ".mp4", checked in that order, so a path containing both counts
                                // as an image; other files are left out.
                                if (files[i].getAbsolutePath().contains(".jpg")) {
                                    imagePaths.add(files[i].getAbsolutePath());
                                } else if (files[i].getAbsolutePath().contains(".mp4")) {
                                    videoPaths.add(files[i].getAbsolutePath());
                                }
                            }
                        }
                    }
                }
                if (MediaModel.hasExternalPath()) {
                    // External files join the same lists after the internal ones; the sort below
                    // decides the final order.
                    File dir = new File(model.getExternalPath() + File.separator + model.getModelName());
                    if (dir != null && dir.exists()) {
                        if (dir.listFiles() != null) {
                            File[] files = dir.listFiles();
                            Logger.info("GalleryActivity", "externalAvailable:" + files.length);
                            for (int i = 0; i < files.length; i++) {
                                if (files[i].getAbsolutePath().contains(".jpg")) {
                                    imagePaths.add(files[i].getAbsolutePath());
                                } else if (files[i].getAbsolutePath().contains(".mp4")) {
                                    videoPaths.add(files[i].getAbsolutePath());
                                }
                            }
                        }
                    }
                }
            }
            // allPaths holds images then videos before sorting, so the grid mixes both kinds by
            // time.
            for (int i = 0; i < imagePaths.size(); i++) {
                allPaths.add(imagePaths.get(i));
            }
            for (int i = 0; i < videoPaths.size(); i++) {
                allPaths.add(videoPaths.get(i));
            }
            Logger.info("GalleryActivity", "clear:" + allPaths.size());
            // Newest first by last-modified time; files with equal times compare as equal.
            Comparator<String> newestFirst = new Comparator<String>() {

                @Override
                public int compare(String lhs, String rhs) {
                    // rhs is compared first to get descending order. If lhs was modified at 200
                    // and rhs at 100, Long.compare(100, 200) gives -1, so lhs comes first. A path
                    // whose file is gone reads 0 from File.lastModified and sorts last.
                    return Long.compare(getLastModified(rhs), getLastModified(lhs));
                }
            };
            // imagePaths gets the same order as the images in the grid, which openImagePager
            // relies on when indexOf is used as the pager position.
            Collections.sort(imagePaths, newestFirst);
            Collections.sort(videoPaths, newestFirst);

            Collections.sort(allPaths, newestFirst);
            // The count decides in onPostExecute whether nothingTv is shown.
            return allPaths.size();
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // This runs on the UI thread, so replacing the fields here can't race with click
            // handlers that read them.
            GalleryActivity.this.imagePaths = imagePaths;
            GalleryActivity.this.videoPaths = videoPaths;
            GalleryActivity.this.allPaths = allPaths;
            // With no files the grid is emptied too, so files removed elsewhere leave it.
            adapter.setData(allPaths);
            adapter.notifyDataSetChanged();
            if (result > 0) {
                Logger.info("GalleryActivity", "listAdapter");
                nothingTv.setVisibility(View.INVISIBLE);
                searchLayout.setVisibility(View.INVISIBLE);
            } else {
                Logger.info("GalleryActivity", "nothingTv setVisibility");
                nothingTv.setVisibility(View.VISIBLE);
                searchLayout.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // While scanning, the empty message is hidden and searchLayout shown; onPostExecute
            // hides searchLayout again whatever the result.
            nothingTv.setVisibility(View.INVISIBLE);
            searchLayout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        // Glide's memory cache uses its normal size for the thumbnails in this grid.
        Glide.get(this).setMemoryCategory(MemoryCategory.NORMAL);
        app = TachApplication.getInstance();
        app.addActivity(this);
        // The lists start empty so that onPause and the click handlers have non-null lists before
        // the first scan finishes.
        allPaths = new ArrayList<String>();
        imagePaths = new ArrayList<String>();
        videoPaths = new ArrayList<String>();
        initViews();
    }

    private void initViews() {
        backLayout = (LinearLayout) findViewById(R.id.back_layout);
        backLayout.setOnClickListener(this);
        trashLayout = (LinearLayout) findViewById(R.id.trash_layout);
        trashLayout.setOnClickListener(this);
        cancelLayout = (LinearLayout) findViewById(R.id.cancel_layout);
        cancelLayout.setOnClickListener(this);
        exportLayout = (LinearLayout) findViewById(R.id.export_layout);
        exportLayout.setOnClickListener(this);
        nothingTv = (TextView) findViewById(R.id.nothing_tv);
        searchLayout = (LinearLayout) findViewById(R.id.search_layout);
        gridView = (GridView) findViewById(R.id.gridview);
        // The adapter keeps the application context, which Glide uses for each cell's load.
        adapter = new GalleryAdapter(getApplicationContext());
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In select mode a tap flips the cell's mark and moves the adapter's count by one.
                // It updates that cell's check icon directly instead of rebinding the grid.
                if (selectMode) {
                    Photo photo = adapter.getPhoto(position);
                    photo.toggleSelected();
                    adapter.changeSelectedCount(adapter.getPhoto(position).isSelected());
                    ImageView imageView = (ImageView) view.findViewById(R.id.selet_img);
                    imageView.setImageResource(photo.isSelected() ? R.drawable.select_true : R.drawable.select_false);
                } else {
                    // Outside select mode, a path containing ".jpg" opens the pager at its index
                    // in imagePaths; every other path goes to PlayMp4Activity under the "path"
                    // extra.
                    if (adapter.getPhoto(position).getPath().contains(".jpg")) {
                        Logger.print("GalleryActivity", "position:" + adapter.getPhoto(position).getPath() + " " + "indexOf" + imagePaths.indexOf(adapter.getPhoto(position).getPath()));
                        openImagePager(imagePaths.indexOf(adapter.getPhoto(position).getPath()), imagePaths);
                    } else {
                        Intent intent = new Intent(GalleryActivity.this, PlayMp4Activity.class);
                        intent.putExtra("path", adapter.getPhoto(position).getPath());
                        startActivity(intent);
                    }
                }
            }
        });

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Logger.print("GalleryActivity", "onItemLongClick:");
                // A long press enters select mode, or leaves it if it is already on, clearing
                // marks either way. Returning true consumes the press so no click follows.
                toggleSelectMode();
                return true;
            }
        });
    }

    public void toggleSelectMode() {
        // Entering and leaving both unmark every item and reset the count to 0, so marks never
        // carry across modes. The three action buttons show only while selecting.
        selectMode = !selectMode;
        trashLayout.setVisibility(selectMode ? View.VISIBLE : View.INVISIBLE);
        cancelLayout.setVisibility(selectMode ? View.VISIBLE : View.INVISIBLE);
        exportLayout.setVisibility(selectMode ? View.VISIBLE : View.INVISIBLE);
        adapter.setAllSelected(false);
        adapter.setSelectMode(selectMode);
        adapter.setSelectedCount(0);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Glide.with(this).pauseRequests();
        // The application object receives the current video list each time the screen is left.
        app.setVideoPaths(videoPaths);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Glide.with(this).resumeRequests();
        // A fresh scan on every resume picks up files added or removed while away, for example
        // after the pager or video player closes.
        new LoadMediaTask().execute();
    }

    /**
     * Passes the whole image list as "image_urls" and the start index as "image_index".
     */
    protected void openImagePager(int position, ArrayList<String> imagePaths) {
        Logger.print("GalleryActivity", "position:" + position);
        Intent intent = new Intent(this, ImagePagerActivity.class);
        intent.putExtra("image_urls", imagePaths);
        intent.putExtra("image_index", position);
        startActivity(intent);
    }

    private boolean isImageSuffix(String suffix) {
        // The suffix is compared as given; shareFiles lowercases it first.
        return suffix.equals("jpg") || suffix.equals("jpeg") || suffix.equals("png");
    }

    public void shareFiles(String title, String text, String filepath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (filepath != null && !filepath.equals("")) {
            File file = new File(filepath);
            Logger.debug("testaaa", filepath);
            Logger.debug("testaaa", "low:" + filepath.toLowerCase());
            // The text after the last dot; a path with no dot gives the whole path.
            String suffix = filepath.substring(filepath.lastIndexOf('.') + 1).toLowerCase();
            Logger.debug("testaaa", "suffix:" + suffix);
            // For example, "/x/IMG_1.JPG" yields the suffix "jpg" and is shared as an image.
            if (file != null && file.exists() && file.isFile() && isImageSuffix(suffix)) {
                // type 都是文件类型 （text/plain （也就是txt格式的文本） image/jpg
                // (jpg格式的图片) video/mp4(mp4格式的视频)audio/mp3(mp3格式的音频)audio/amr(amr格式的音频)）
                intent.setType("image/jpg");
                // 添加分享内容
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            } else if (file != null && file.exists() && file.isFile() && suffix.equals("mp4")) {
                intent.setType("video/*");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            }
        } else {
            intent.setType("text/plain");
        }
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(intent, title));
    }

    /**
     * File.lastModified gives 0 for a file that no longer exists or can't be read.
     */
    public long getLastModified(String filePath) {
        File file = new File(filePath);
        return file.lastModified();
    }

    /**
     * Holds the four child views of one grid cell so they can be filled together.
     */
    private static class ViewHolder {

        RelativeLayout bottomLayout;
        TextView timeTv;
        ImageView titleImg;
        ImageView selectImg;

        public ViewHolder(View view) {
            this.bottomLayout = (RelativeLayout) view.findViewById(R.id.bottom_layout);
            this.timeTv = (TextView) view.findViewById(R.id.time_tv);
            this.titleImg = (ImageView) view.findViewById(R.id.title_img);
            this.selectImg = (ImageView) view.findViewById(R.id.selet_img);
        }

        /**
         * Returns the holder stored as the view's tag if there is one; otherwise it looks the
         * children up again.
         */
        public static ViewHolder from(View view) {
            Object tag = view.getTag();
            if (tag instanceof ViewHolder) {
                return (ViewHolder) tag;
            }
            return new ViewHolder(view);
        }

        /**
         * Fills a cell for one path. Glide loads the file itself into titleImg for both kinds,
         * showing a placeholder until it is ready. jpg cells hide the bottom bar, and mp4 cells
         * show it with the duration. The check icon reflects the photo's mark and is visible only
         * in select mode.
         */
        public void bind(Context context, Photo photoInfo, boolean selectMode) {
            Glide.with(context).load(Uri.fromFile(new File(photoInfo.getPath()))).placeholder(R.drawable.wait_for).into(titleImg);
            if (photoInfo.getPath().endsWith("jpg")) {
                bottomLayout.setVisibility(View.INVISIBLE);
            } else if (photoInfo.getPath().endsWith("mp4")) {
                Logger.print("GalleryActivity", "photoInfo.getPath()):" + photoInfo.getPath());
                // Reads metadata on the UI thread for each mp4 cell as it binds, so scrolling pays
                // the cost of opening each video file.
                // Minutes and seconds of the length: a 75000 ms clip shows "01:15", an hour and a
                // half "90:00".
                long duration = getVideoDuration(photoInfo.getPath());
                timeTv.setText(String.format(Locale.US, "%02d:%02d", duration / 60000, duration / 1000 % 60));
                bottomLayout.setVisibility(View.VISIBLE);
            }
            selectImg.setImageResource(photoInfo.isSelected() ? R.drawable.select_true : R.drawable.select_false);
            selectImg.setVisibility(selectMode ? View.VISIBLE : View.INVISIBLE);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                onBackPressed();
                break;
            case R.id.trash_layout:
                // Trash acts only when something is marked. Each marked file that exists is
                // deleted, rescanned, and dropped from imagePaths, videoPaths and the adapter.
                // Marked entries whose file is already gone stay in the grid.
                if (adapter.getSelectedCount() > 0) {
                    for (int i = 0; i < adapter.getCount(); i++) {
                        if (adapter.getPhoto(i).isSelected()) {
                            File f = new File(adapter.getPhoto(i).getPath());
                            if (f.exists()) {
                                f.delete();
                                scanMediaFile(f);
                                imagePaths.remove(adapter.getPhoto(i).getPath());
                                videoPaths.remove(adapter.getPhoto(i).getPath());
                                adapter.removeItem(i);
                                // removeItem shifts later items down one place, so i steps back to
                                // check the item that moved into this slot.
                                i--;
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                    // Leaving select mode also clears any marks that remain and resets the count.
                    toggleSelectMode();
                    if (adapter.getCount() < 1) {
                        nothingTv.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.cancel_layout:
                toggleSelectMode();
                break;
            case R.id.export_layout:
                // Export opens one share chooser per marked file that exists, in grid order, then
                // leaves select mode.
                if (adapter.getSelectedCount() > 0) {
                    for (int i = 0; i < adapter.getCount(); i++) {
                        if (adapter.getPhoto(i).isSelected()) {
                            File f = new File(adapter.getPhoto(i).getPath());
                            if (f.exists()) {
                                shareFiles("share", "", f.getPath());
                            }
                        }
                    }
                    toggleSelectMode();
                    if (adapter.getCount() < 1) {
                        nothingTv.setVisibility(View.VISIBLE);
                    }
                }
                break;
            default:
                break;
        }
    }

    class GalleryAdapter extends BaseAdapter {

        /**
         * One Photo per path in the grid, carrying that cell's selection mark; setData replaces
         * them all, so marks don't survive a rescan.
         */
        private List<Photo> photos = new ArrayList<Photo>();
        private boolean selectMode;
        /**
         * Kept up to date by changeSelectedCount rather than counted from photos; toggleSelectMode
         * sets it back to 0.
         */
        private int selectedCount = 0;
        private Context context;

        public int getSelectedCount() {
            return selectedCount;
        }

        public void setSelectedCount(int selectedCount) {
            this.selectedCount = selectedCount;
        }

        public GalleryAdapter(Context context) {
            super();
            this.context = context;
        }

        /**
         * Rebuilds the items from the given list; an empty list empties the grid. The caller must
         * call notifyDataSetChanged afterwards.
         */
        public void setData(List<String> path) {
            photos.clear();
            for (int i = 0; i < path.size(); i++) {
                Photo item = new Photo();
                item.setPath(path.get(i));
                photos.add(item);
            }
        }

        public void setSelectMode(boolean selectMode) {
            this.selectMode = selectMode;
        }

        /**
         * Doesn't notify; the trash handler notifies once after its loop.
         */
        public void removeItem(int position) {
            photos.remove(position);
        }

        public void setAllSelected(boolean selected) {
            for (int i = 0; i < photos.size(); i++) {
                photos.get(i).setSelected(selected);
            }
        }

        public Photo getPhoto(int position) {
            return photos.get(position);
        }

        public void changeSelectedCount(boolean selected) {
            // Adds 1 when a cell becomes marked and subtracts 1 when it is unmarked: marking two
            // cells and then unmarking one leaves 1.
            selectedCount = selected ? selectedCount + 1 : selectedCount - 1;
        }

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Object getItem(int position) {
            return getPhoto(position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids are positions, so an id changes whenever the items before it change.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            ViewHolder holder = null;
            // A recycled cell reuses its view and holder. A new one is inflated from
            // item_gallery_list, using parent for layout params without attaching to it.
            if (convertView == null) {
                view = getLayoutInflater().inflate(R.layout.item_gallery_list, parent, false);
                holder = new ViewHolder(view);
            } else {
                view = convertView;
                holder = ViewHolder.from(view);
            }
            holder.bind(context, getPhoto(position), selectMode);
            return view;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

    }
}
