/*
 * Gives each item the same fixed offsets whatever its position; the right and bottom offsets reuse
 * the left and top values, and are left untouched without includeEdge.
 */
package com.selrelor.passwordmanager.util;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Gives every item a left and top spacing; with includeEdge also right and bottom.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int leftSpacing;
    private final int topSpacing;
    private final boolean includeEdge;

    public SpacingItemDecoration(int leftSpacing, int topSpacing, boolean includeEdge) {
        this.leftSpacing = leftSpacing;
        this.topSpacing = topSpacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = leftSpacing;
        outRect.top = topSpacing;
        if (includeEdge) {
            // With left 8 and top 4 each item gets 8, 4, 8, 4, so neighbours in a row end up 16
            // pixels apart.
            outRect.right = leftSpacing;
            outRect.bottom = topSpacing;
        }
    }
}
