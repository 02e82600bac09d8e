// Stand-in for multispinnerfilter's SingleSpinnerListener.
package com.androidbuts.multispinnerfilter;

public interface SingleSpinnerListener {
    void onItemsSelected(KeyPairBoolData selectedItem);

    void onClear();
}
