/*
 * List item contract extended with a readable and settable selected flag.
 */
package de.lanteto.android.searchresult;

public interface SelectableSearchResultListItemInterface extends ResultListItemInterface {

    boolean isSelected();

    void setSelected(boolean selected);
}
