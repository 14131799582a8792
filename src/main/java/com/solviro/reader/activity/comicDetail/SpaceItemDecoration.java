package com.solviro.reader.activity.comicDetail;

import com.solviro.reader.activity.setting.Hooked.SpacesItemDecoration;

/**
 * The comic grids' spacing: the same left and bottom gap as the Hooked lists.
 */
public class SpaceItemDecoration extends SpacesItemDecoration {

    public SpaceItemDecoration(int space) {
        super(space);
    }
}
