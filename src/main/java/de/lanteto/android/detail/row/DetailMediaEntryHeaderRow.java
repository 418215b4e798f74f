/*
 * Header row for a media entry; its text is the label resource that EntryUtils picks for the given
 * entry, resolved once at construction. It reuses the simple text row layout, then recolours the
 * layout root and applies a bold white text style.
 */
package de.lanteto.android.detail.row;

import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.app.LantetoApplication;
import de.lanteto.android.data.searchresult.SearchResultItemEntry;
import de.lanteto.android.utils.EntryUtils;

/**
 * Lanteto Detail view media entry header row displays the header title for mes.
 */
public class DetailMediaEntryHeaderRow extends DetailSimpleTextRow {

  public DetailMediaEntryHeaderRow(SearchResultItemEntry entry) {
    super(LantetoApplication.getComponent().context().getApplicationContext()
            .getResources().getText(
                    EntryUtils.getMediaEntryLabelResourceId(entry)).toString());
  }

  @Override
  public View getView(
          @NonNull BaseFragmentActivityWeakReference activityWeakReference, View convertView,
          ViewGroup parent) {
    // The colour is applied after the superclass call, on every call, so new and recycled views
    // both get the media-entry title colour. The lookup relies on the simple text layout
    // containing this root id.
    View view = super.getView(activityWeakReference, convertView, parent);
    if (view != null) {
      View rootRelativeLayout = view.findViewById(R.id.detail_view_simple_text_root_relative_layout);
      rootRelativeLayout.setBackgroundColor(ContextCompat.getColor(
              LantetoApplication.getComponent().context().getApplicationContext(),
              R.color.media_entry_title_color));
    }
    return view;
  }


  @Override
  public DetailRowViewType getDetailRowViewType() {
    return DetailRowViewType.MEDIA_ENTRY_HEADER_ROW;
  }

  protected static class ViewHolder {

    final TextView titleTextView;

    ViewHolder(TextView titleTextView) {
      this.titleTextView = titleTextView;
    }
  }

  /**
   * Bold white text, paired with the coloured background set in getView.
   */
  @Override
  protected int getTextStyle() {
    return R.style.LantetoFontDefault_Bold_White;
  }
}
