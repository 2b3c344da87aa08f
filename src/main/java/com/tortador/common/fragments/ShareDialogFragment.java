/*
 * Confirmation dialog for sharing a captured photo or video. The caller sets filePath, and
 * optionally a title resource and the network flag, through the setters before the view exists;
 * onCreateView then picks a preview from the path. Send saves the trimmed caption through
 * CacheStore and, for network shares, sets the host's wifiRetry flag and calls its static
 * shareNetwork. Cancel resets the host's share images instead. The MediaMetadataRetriever made for
 * each view is released in onDestroy.
 */
package com.tortador.common.fragments;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortador.mr100.app.H264Activity;
import com.tortador.mr100.util.CacheStore;
import com.ralretia.gd145.R;

import java.io.File;

public class ShareDialogFragment extends DialogFragment implements View.OnClickListener {
	private TextView sendView;// 发送
	private TextView cancelView;// 取消
	private ImageView thumbnailImage;//缩略图显示
	private TextView nameView;// 名字
	private String title;
	private String filePath;
	private Uri uri;
	private MediaMetadataRetriever retriever;
	private EditText shareTextEdit;
	private Drawable drawable;
	private ImageView littlePlayImage;//视频则显示这个图标
	private boolean netShare = false;
	private int titleRes;

	public void setTitleRes(int titleRes) {
		this.titleRes = titleRes;
	}

	/**
	 * Only takes effect if called before onCreateView, which reads filePath once.
	 */
	public void setShareInfo(boolean netShare, String filePath) {
		this.netShare = netShare;
		this.filePath = filePath;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Send_tv_Share:
			CacheStore.setTextTitle(H264Activity.instance, shareTextEdit.getText().toString().trim());
			if (netShare) {
				H264Activity.wifiRetry = true;
				H264Activity.shareNetwork();
			}
			dismiss();
			break;
		case R.id.Cancel_tv:
			H264Activity.resetShareImages();
			dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.sharedialog_fragment, container, false);

		sendView = (TextView) rootView.findViewById(R.id.Send_tv_Share);
		sendView.setOnClickListener(this);

		cancelView = (TextView) rootView.findViewById(R.id.Cancel_tv);
		cancelView.setOnClickListener(this);

		nameView = (TextView) rootView.findViewById(R.id.Share_textname_tv);

		shareTextEdit = (EditText) rootView.findViewById(R.id.share_TEXT_ET);

		thumbnailImage = (ImageView) rootView.findViewById(R.id.thumbnailpath_iv);
		littlePlayImage = (ImageView) rootView.findViewById(R.id.little_play_iv);
		retriever = new MediaMetadataRetriever();
		
		// These are substring matches anywhere in the path, so a path containing both "jpg" and
		// "mp4" takes the image branch. A path containing neither gets no preview, and a null path
		// skips both branches.
		if (filePath != null && filePath.contains("jpg")) {
			thumbnailImage.setImageURI(Uri.fromFile(new File(filePath)));
			littlePlayImage.setVisibility(View.GONE);
		} else if (filePath != null && filePath.contains("mp4")) {
			//显示缩略图和显示
			uri = Uri.parse(filePath);
			retriever.setDataSource(H264Activity.instance, uri);
			Bitmap frameAtTime = retriever.getFrameAtTime(1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
			drawable = new BitmapDrawable(getResources(), frameAtTime);
			thumbnailImage.setImageDrawable(drawable);
			
			littlePlayImage.setVisibility(View.VISIBLE);
		}
		// titleRes 0 means unset; a non-null title is applied second and so replaces it.
		if (titleRes != 0) {
			nameView.setText(titleRes);
		}
		if (title != null) {
			nameView.setText(title);
		}

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The field is nulled after release so that a repeated onDestroy does nothing.
		if(retriever != null){
			try {
				retriever.release();
			} catch (java.io.IOException e) {
				e.printStackTrace();
			}
			retriever = null;
		}
	}

	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);

	}

}
