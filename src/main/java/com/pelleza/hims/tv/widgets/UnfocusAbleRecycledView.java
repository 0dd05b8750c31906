/*
 * A RecyclerView that by default keeps focus requests from reaching its children, with two ways to
 * let them through. One is a one-shot flag that is cleared on first use. The other is a lasting
 * flag that manualSetFocus sets only around its own requestFocus call. It also adds up the
 * horizontal distance passed to smoothScrollBy and exposes the total through getSavedPositionX.
 */
package com.pelleza.hims.tv.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

//Класс позволяет управлять переходом фокуса к дочерним элементам и запоминает горизонтальное смещение прокрутки

public class UnfocusAbleRecycledView extends RecyclerView {
    boolean allowFocusChange = false;
    /**
     * onRequestFocusInDescendants checks this flag first and clears it, so it lets exactly one
     * request through even when allowFocusChange is false.
     */
    boolean allowFocusChangeOnes = false;

    /**
     * Sum of the dx values passed to smoothScrollBy; for example, calls with 300 and then -100
     * give 200. Scrolls made any other way are not counted, and this class never resets it.
     */
    int savedPositionX = 0;

    public UnfocusAbleRecycledView(@NonNull Context context) {
        super(context);
    }

    public UnfocusAbleRecycledView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public UnfocusAbleRecycledView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public void smoothScrollBy(int dx, int dy) {
        savedPositionX += dx;
        super.smoothScrollBy(dx, dy);
    }

    public void setAllowFocusChange( boolean allowFocusChange )
    {
        this.allowFocusChange = allowFocusChange;
    }
    public void setOnesAllowFocusChange( boolean allowFocusChangeOnes )
    {
        this.allowFocusChangeOnes = allowFocusChangeOnes;
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        if( allowFocusChangeOnes ) {  // и запросы делаем только 1 раз
            allowFocusChangeOnes = false;
            return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
        }else if( allowFocusChange ){   // либо - если мы хотим, чтобы фокус запрашивался тогда, когда мы этого захотим
            return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
        }else{
            return true;  // возвращаем true, чтобы фокус не передавался дочерним элементам
        }
    }

    /**
     * The lasting flag is on only during requestFocus, so afterwards requests are blocked again
     * unless the one-shot flag is set.
     */
    public void manualSetFocus(){
        setAllowFocusChange( true );
        requestFocus();
        setAllowFocusChange( false );
    }


    public int getSavedPositionX() {
        return savedPositionX;
    }
}
