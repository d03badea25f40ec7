/*
 * Recolours the book cover backgrounds of the bookcase rows the layout manager reports as visible.
 * The reset method turns them all black. The highlight method turns yellow the cover whose book id
 * equals HDApplication.currentBookId. Only holders bound on screen are touched, so rows scrolled
 * in later keep whatever the adapter gives them. Calling reset before highlight clears an earlier
 * yellow before the new one is drawn.
 */
package com.example.zb.hongdu.common;

import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.example.zb.hongdu.HDApplication;
import com.example.zb.hongdu.R;
import com.example.zb.hongdu.adapter.BookcaseAdapter;

/**
 * 在书房中，高亮显示当前正在读的书
 */

public class Highlight {

    /**
     * 将书房中可见的书恢复为原本的背景色（黑色）。
     */
    public static void resetBookBgInBookcase() {
        RecyclerView bookcaseRV = (RecyclerView) HDApplication.roomFragmentActivity.findViewById(R.id.rvBooklistInBookcase);
        LinearLayoutManager llm = (LinearLayoutManager) bookcaseRV.getLayoutManager();
        // Both ends are RecyclerView.NO_POSITION (-1) when nothing is visible.
        int firstVisibleItemPosition = llm.findFirstVisibleItemPosition();
        int lastVisibleItemPosition = llm.findLastVisibleItemPosition();
        for (int i = firstVisibleItemPosition; i <= lastVisibleItemPosition; i++) {
            // The visible range comes from the view found by id, but holders are fetched from
            // HDApplication.bookcaseRV.
            RecyclerView.ViewHolder bookCard = HDApplication.bookcaseRV.findViewHolderForLayoutPosition(i);
            // Null when no holder is bound at that layout position.
            if (bookCard != null) {
                ((BookcaseAdapter.BookViewHolder) bookCard).ivBookcoverInBookcase.setBackgroundColor(Color.BLACK);
            }
        }
    }

    /**
     * 将书房中当前正在读的书高亮显示。
     */
    public static void highlightBookCurrentRead() {
        RecyclerView bookcaseRV = (RecyclerView) HDApplication.roomFragmentActivity.findViewById(R.id.rvBooklistInBookcase);
        LinearLayoutManager llm = (LinearLayoutManager) bookcaseRV.getLayoutManager();
        int firstVisibleItemPosition = llm.findFirstVisibleItemPosition();
        int lastVisibleItemPosition = llm.findLastVisibleItemPosition();
        for (int i = firstVisibleItemPosition; i <= lastVisibleItemPosition; i++) {
            RecyclerView.ViewHolder bookCard = HDApplication.bookcaseRV.findViewHolderForLayoutPosition(i);
            if (bookCard != null) {
                // The row's index into booksForBookcase is read back from a hidden TextView;
                // Integer.valueOf throws NumberFormatException if its text is not numeric.
                int tmpPos = Integer.valueOf(((BookcaseAdapter.BookViewHolder) bookCard)
                        .tvHiddenBookPosition.getText().toString());
                // With no current book, nothing is highlighted and the loop only reads positions.
                if (HDApplication.currentBookId != null) {
                    if (HDApplication.booksForBookcase.get(tmpPos).bookId == Integer.valueOf(HDApplication.currentBookId)) {
                        ((BookcaseAdapter.BookViewHolder) bookCard).ivBookcoverInBookcase.setBackgroundColor(Color.YELLOW);
                    }
                }

            }
        }
    }
}
