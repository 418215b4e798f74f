/*
 * Simple text row shown as a section header in the bold header text style; a string resource id is
 * resolved through the application context once, when the row is constructed.
 */
package de.lanteto.android.detail.row;

import de.lanteto.android.R;
import de.lanteto.android.app.LantetoApplication;

/**
 * Lanteto Detail view header row.
 */
public class DetailHeaderRow extends DetailSimpleTextRow {

  public DetailHeaderRow(int stringResourceId) {
    super(LantetoApplication.getComponent().context().getApplicationContext()
            .getResources().getString(stringResourceId));
  }

  public DetailHeaderRow(String header) {
    super(header);
  }

  @Override
  protected int getTextStyle() {
    return R.style.LantetoFontHeader_Bold;
  }

  @Override
  public DetailRowViewType getDetailRowViewType() {
    return DetailRowViewType.HEADER_ROW;
  }
}
