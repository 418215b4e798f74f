/*
 * Gap row with the sysTransparent background, sized to the map window height and reported with its
 * own MAP_WINDOW_ROW view type.
 */
package de.lanteto.android.detail.row;

import de.lanteto.android.R;
import de.lanteto.android.app.LantetoApplication;
import de.lanteto.android.utils.DeviceUtils;

public class DetailMapWindowRow extends DetailGapRow {


  public DetailMapWindowRow() {
    super(DetailGapRowHeight.MAP_WINDOW_HEIGHT, R.color.sysTransparent);
  }

  /**
   * Takes a quarter of the display height with a dimension-resource floor: a 1920 px display gives
   * 480, unless the minimum dimension is larger.
   */
  public static int getPreferredMapWindowHeight() {
    // 1/4  of display height.
    int preferredFragmentHeight = DeviceUtils.getDisplayHeight() / 4;
    int detailMapWindowMinHeight = LantetoApplication.getComponent().context()
            .getApplicationContext().getResources()
            .getDimensionPixelSize(R.dimen.detail_map_window_min_height);
    return Math.max(preferredFragmentHeight, detailMapWindowMinHeight);
  }

  @Override
  public DetailRowViewType getDetailRowViewType() {
    return DetailRowViewType.MAP_WINDOW_ROW;
  }
}
