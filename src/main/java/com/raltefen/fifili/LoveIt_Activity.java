package com.raltefen.fifili;

/**
 * Love It: the Fix It report of something the user loves, type L, photos through
 * LoveImageActivity, no category.
 */
public class LoveIt_Activity extends FixIt_Activity {
    public LoveIt_Activity() {
        super("L", LoveImageActivity.class, "LoveIt1ImagePath", R.string.title_loveit);
    }
}
