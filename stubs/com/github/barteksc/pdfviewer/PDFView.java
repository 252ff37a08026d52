// Stand-in for the PDF viewer library's PDFView (a renderer, not served here): it opens the
// document and shows a plain placeholder naming it instead of drawing its pages.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A view that shows a PDF document. Here it shows the document's name and page count on a plain
 * page instead of its rendered pages.
 */
public class PDFView extends FrameLayout {
    private static final String TAG = "PDFView";

    // Each page object of a PDF carries "/Type /Page"; the page tree nodes carry "/Type /Pages".
    private static final Pattern PAGE_OBJECT = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");

    private final TextView placeholder;

    public PDFView(Context context) {
        this(context, null);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Covers what lies beneath, as a page would, unless the layout gives a background.
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }

        placeholder = new TextView(context);
        placeholder.setTextColor(Color.DKGRAY);
        placeholder.setGravity(Gravity.CENTER);
        addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public Configurator fromAsset(String assetName) {
        return new Configurator(assetName);
    }

    /**
     * Names the document to show; load() opens it.
     */
    public class Configurator {
        private final String assetName;

        private Configurator(String assetName) {
            this.assetName = assetName;
        }

        public void load() {
            try (InputStream stream = getContext().getAssets().open(assetName)) {
                String text = new String(stream.readAllBytes(), StandardCharsets.ISO_8859_1);
                int pages = 0;
                for (Matcher matcher = PAGE_OBJECT.matcher(text); matcher.find(); ) {
                    pages++;
                }
                // Pages inside compressed object streams cannot be counted without a PDF reader.
                placeholder.setText(pages > 0 ? assetName + "\n" + pages + (pages == 1 ? " page" : " pages") : assetName);
            } catch (IOException e) {
                Log.e(TAG, "Cannot open " + assetName, e);
                placeholder.setText(assetName + "\ncannot be opened");
            }
        }
    }
}
