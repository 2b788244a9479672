/*
 * Single callback that implementers receive when back is clicked.
 */
package com.brarilin.letsbehonest.listeners;

public interface OnBackClickedListener {

    void onBackClicked();
}
