/*
 * Reuses BaseHomeListFragmentNew unchanged and only sets its path to "/paihang/template" right
 * after the base onCreate.
 */
package com.solviro.reader.activity.home.rank;

import android.os.Bundle;

import com.solviro.reader.activity.home.BaseHomeListFragmentNew;

/**
 *  排行页
 */
public class RankFragment extends BaseHomeListFragmentNew {
    @Override
    public void onCreate( Bundle savedInstanceState  )
    {
        super.onCreate( savedInstanceState );
        setUrl( "/paihang/template" );
    }
}
