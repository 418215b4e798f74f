package de.lanteto.android.detail.row;

import android.graphics.drawable.Drawable;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.app.LantetoApplication;
import de.lanteto.android.cdn.CDNTemplateData;
import de.lanteto.android.data.searchresult.SearchResultItemEntry;
import de.lanteto.android.utils.SystemUtils;

/**
 * Document row. It shows the document title, and a tap opens the document from the CDN.
 */
public class DetailPdfRow extends DetailSimpleTextActionRow {

    private final SearchResultItemEntry.EntryPdfs mPdf;

    public DetailPdfRow(SearchResultItemEntry.EntryPdfs pdf) {
        mPdf = pdf;
    }

    @Override
    public String getText() {
        // A document without a title is listed under the section name.
        if (mPdf.title != null) {
            return mPdf.title;
        }
        return LantetoApplication.getComponent().context().getApplicationContext().getString(R.string.detail_title_documents);
    }

    @Override
    public Drawable getIconDrawable() {
        return null;
    }

    @Override
    public void onItemClick(BaseFragmentActivityWeakReference baseFragmentActivityWeakReference) {
        SystemUtils.openUrl(baseFragmentActivityWeakReference, getDocumentUrl());
    }

    /**
     * The document id is a CDN content id, like the ids of photos and logos. Without the size part
     * of an image name the original file is meant: host h and id abc give h/_abc_.pdf. Returns
     * null while the id or the CDN host is unknown.
     */
    private String getDocumentUrl() {
        String cdnHostname = CDNTemplateData.getInstance().getCDNHostname();
        if (mPdf.id == null || cdnHostname == null || cdnHostname.length() == 0) {
            return null;
        }
        StringBuffer buffer = new StringBuffer(cdnHostname);
        if (buffer.charAt(buffer.length() - 1) != '/') {
            buffer.append("/");
        }
        buffer.append("_");
        buffer.append(mPdf.id);
        buffer.append("_.pdf");
        return buffer.toString();
    }

    @Override
    public boolean isEnabled() {
        return mPdf.id != null;
    }
}
