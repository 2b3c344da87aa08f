/*
 * Displays one PDF bundled in the app's assets, with a title bar and a back row. The caller passes
 * the asset file name and the title as string extras under PDF_FILE_NAME and TITLE_NAME. If
 * loading fails, a toast is shown and the screen closes.
 */
package com.ralretia.gd145.setting;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralretia.gd145.R;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;

public class PdfActivity extends FragmentActivity implements View.OnClickListener {

	private PDFView pdfView;
	private LinearLayout backLayout;
	private TextView titleTextView;
	/**
	 * Extra keys read in onCreate; HelpActivity fills both when it opens a guide.
	 */
	public static final String PDF_FILE_NAME = "pdf.filename";
	public static final String TITLE_NAME = "title.name";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pdf);
		titleTextView = (TextView) findViewById(R.id.titleView);
		pdfView = (PDFView) findViewById(R.id.pdfView);
		backLayout = (LinearLayout)findViewById(R.id.back_layout);
		backLayout.setOnClickListener(this);
		String titleName = getIntent().getStringExtra(TITLE_NAME);
		titleTextView.setText(titleName);
		String name = getIntent().getStringExtra(PDF_FILE_NAME);
		// onErrorListener is an instance field, so it is already set when it is passed here, even
		// though it is declared below. Pages scroll vertically and open at the first page.
		pdfView.fromAsset(name)
                .enableSwipe(true) // allows to block changing pages using swipe
                .swipeHorizontal(false)
                .enableDoubletap(true)
                .defaultPage(0)
                .onError(onErrorListener)
                .enableAnnotationRendering(false) // render annotations (such as comments, colors or forms)
                .password(null)
                .scrollHandle(null)
                .enableAntialiasing(true) // improve rendering a little bit on low-res screens
                // spacing between pages in dp. To define spacing color, set view background
                .spacing(0)
                .load();
	}
	
	private OnErrorListener onErrorListener = new OnErrorListener() {
        @Override
        public void onError(Throwable t) {
            // On a load failure the user is told and returned to the previous screen, instead of
            // being left with an empty viewer.
            Toast.makeText(PdfActivity.this,R.string.pdf_open_failed, Toast.LENGTH_LONG).show();
            onBackPressed();
        }
    };

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.back_layout:
				onBackPressed();
				break;
		}
	}
}
