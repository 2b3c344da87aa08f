/*
 * Displays a PDF from the app's assets, whose file name and title arrive as intent extras, with
 * vertical swipe scrolling and double-tap zoom from the first page. A load error shows a toast and
 * leaves the screen, as does tapping the back area.
 */
package com.tortador.mr100.app;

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
    private TextView titleView;

    private PDFView pdfView;

    private LinearLayout backLayout;

    /**
     * Runs when the viewer fails to open the asset, for example when the name does not exist or
     * the extra is null; the user is told, then the screen closes.
     */
    private OnErrorListener loadErrorListener = new OnErrorListener(){
        @Override
        public void onError(Throwable t) {
            Toast.makeText(PdfActivity.this, R.string.pdf_open_failed, Toast.LENGTH_LONG).show();
            onBackPressed();
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                onBackPressed();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);
        titleView = (TextView) findViewById(R.id.titleView);
        pdfView = (PDFView) findViewById(R.id.pdfView);
        backLayout = (LinearLayout)findViewById(R.id.back_layout);
        backLayout.setOnClickListener(this);
        String title = getIntent().getStringExtra("title.name");
        titleView.setText(title);
        String filename = getIntent().getStringExtra("pdf.filename");
        // Vertical paging from page 0 with no gaps, annotation rendering off and antialiasing on;
        // no password and no scroll handle are supplied.
        pdfView.fromAsset(filename)
                .enableSwipe(true)
                .swipeHorizontal(false)
                .enableDoubletap(true)
                .defaultPage(0)
                .onError(loadErrorListener)
                .enableAnnotationRendering(false)
                .password(null)
                .scrollHandle(null)
                .enableAntialiasing(true)
                .spacing(0)
                .load();
    }
}
